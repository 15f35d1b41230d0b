/*
 * Inflates the fragment_me layout and otherwise only reports each lifecycle step to the tracing
 * agent, passing this class's full name as the fragment path. It keeps the host activity and root
 * view from onCreateView but uses neither anywhere else.
 */
package ue.ykx.logistics_application.view;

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

/**
 * 第三派我的界面
 */

@NBSInstrumented
public class LogisticalMeFragment extends BaseActivity.BaseFragment {
    public NBSTraceUnit _nbs_trace;
    View rootView;
    BaseActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //埋点
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.logistics_application.view.LogisticalMeFragment", container);
        // The cast requires the host to be a BaseActivity, and any other host throws
        // ClassCastException here.
        activity = (BaseActivity) getActivity();
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_me, container, false);
        //埋点
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.logistics_application.view.LogisticalMeFragment");
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //埋点
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());

        super.onCreate(savedInstanceState);
        //埋点
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        //埋点
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        //埋点
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.logistics_application.view.LogisticalMeFragment");
        // The resume begin and end calls bracket super.onResume in the same way as start and
        // create.
        super.onResume();
        //埋点
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.logistics_application.view.LogisticalMeFragment");
    }

    @Override
    public void onStart() {
        //埋点
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.logistics_application.view.LogisticalMeFragment"); // 在 fragment 的各种声明周期的方法的第一行埋下此代码,最后一个参数为该fragment 的全路径名
        super.onStart();
        //埋点
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.logistics_application.view.LogisticalMeFragment");
    }
}
