/*
 * Supplies the goods-price view of a brand report as a fragment: onCreateView inflates its layout
 * and hands the view to initView and then initData, while each lifecycle callback is wrapped in
 * tracing-session calls keyed by the class name.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import ue.ykx.R;
import ue.ykx.base.BaseActivity;

@NBSInstrumented
public class BrandDialysisGoodsPriceFragment extends BaseActivity.BaseFragment {
    /**
     * Trace unit field kept for the tracing library; nothing in this class reads or writes it.
     */
    public NBSTraceUnit _nbs_trace;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The begin and end session calls bracket inflation and setup so the traced span covers
        // the whole view creation; the string argument repeats the class name literally.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "ue.ykx.report.BrandDialysisGoodsPriceFragment", container);
        View view = inflater.inflate(R.layout.fragment_brand_dialysis_goods_price, container, false);
        initView(view);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "ue.ykx.report.BrandDialysisGoodsPriceFragment");
        return view;
    }

    private void initView(View view){

    }

    private void initData(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the span includes the base fragment's own
        // creation work.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // The pause is reported before super.onPause, passing whether the fragment is visible at
        // that moment.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "ue.ykx.report.BrandDialysisGoodsPriceFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "ue.ykx.report.BrandDialysisGoodsPriceFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.report.BrandDialysisGoodsPriceFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.report.BrandDialysisGoodsPriceFragment");
    }

}
