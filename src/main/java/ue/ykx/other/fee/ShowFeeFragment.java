/*
 * A dialog-sized fragment that lists fee report rows with their amount and their share of a sale
 * amount, and closes when tapped. The host must call setFeeData and setSalePurityMoney before the
 * view is created, because the list is filled and the ratios are worked out from those fields
 * while the view is built. Each row shows the grouped amount and formatRatio's percentage, and
 * both the back key and the finish button hide the fragment.
 */
package ue.ykx.other.fee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.vo.FeeReportVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;

@NBSInstrumented
public class ShowFeeFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    private ShowFeeCallback callback;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<FeeReportVo> adapter;
    private List<FeeReportVo> feeList;
    /**
     * Divisor for each row's percentage. When it is zero or missing, formatRatio shows zero for
     * every row.
     */
    private BigDecimal salePurityMoney;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.other.fee.ShowFeeFragment", container);
        View view = inflater.inflate(R.layout.fragment_show_fee, container, false);
        initViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.other.fee.ShowFeeFragment");
        return view;
    }

    private void initViews(View view) {
        setTitle(view, R.string.fee_detail);
        showBackKey(view, this);
        goneOrder(view);
        setSize(view, 0.9f, 0.7f);
        initClickListeners(view);
        initAdapter();
        initListView(view);
    }

    private void initClickListeners(View view) {
        setViewClickListener(R.id.iv_finish, view, this);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<FeeReportVo>(getActivity(), R.layout.item_show_fee) {
            @Override
            public void convert(int position, ViewHolder viewHolder, FeeReportVo item) {
                viewHolder.setText(R.id.txt_fee_name, item.getName());
                // formatToGroupDecimal is called without an explicit scale here, unlike the ratio
                // column, which always uses two decimals.
                viewHolder.setText(R.id.txt_money, NumberFormatUtils.formatToGroupDecimal(item.getFeeMoney()));
                viewHolder.setText(R.id.txt_money_ratio, formatRatio(item.getFeeMoney()));
            }
        };

    }

    /**
     * The ratio is fee divided by salePurityMoney, times 100, shown with two decimals and the
     * per-cent string. For example, a fee of 50 against 200 gives 25.00. When isNotZero is false,
     * the zero branch returns 0.00 instead, so no division takes place.
     */
    private String formatRatio(BigDecimal feeMoney) {
        if(NumberUtils.isNotZero(salePurityMoney)){
            BigDecimal ratio = NumberUtils.multiply(NumberUtils.divide(feeMoney, salePurityMoney), new BigDecimal(100));
            return NumberFormatUtils.formatToGroupDecimal(ratio, 2) + getString(R.string.per_cent);
        }
        return NumberFormatUtils.formatToGroupDecimal(0, 2) + getString(R.string.per_cent);
    }

    private void initListView(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_select_fee);
        // feeList is read only here, so data set through setFeeData after the view is built does
        // not reach the list. An empty or null list leaves the adapter empty.
        if(CollectionUtils.isNotEmpty(feeList)) {
            adapter.notifyDataSetChanged(feeList);
        }
        listView.setAdapter(adapter);
    }

    /**
     * Stores the reference only; the list is shown once onCreateView runs.
     */
    public void setFeeData(List<FeeReportVo> feeData) {
        feeList = feeData;
    }

    public void setSalePurityMoney(BigDecimal salePurityMoney) {
        this.salePurityMoney = salePurityMoney;
    }

    public void setCallback(ShowFeeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Every click registered to this fragment, whether the back key or the finish button,
        // hides it the same way.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        hideFragment(false);
        NBSActionInstrumentation.onClickEventExit();
    }

    public interface ShowFeeCallback {
        /**
         * 接口回调方法
         */
        void callback();
    }
    /**
     * A simple {@link Fragment} subclass.
     */
    public ShowFeeFragment() {
        // Required empty public constructor
    }
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }
    @Override
    public void onResume() {
            NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"ue.ykx.other.fee.ShowFeeFragment");
        super.onResume();
            NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"ue.ykx.other.fee.ShowFeeFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"ue.ykx.other.fee.ShowFeeFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"ue.ykx.other.fee.ShowFeeFragment");
    }
}
