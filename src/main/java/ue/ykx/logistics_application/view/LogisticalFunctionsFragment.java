/*
 * A fragment showing the more-functions list, with all list behaviour delegated to a
 * LogisticalFunctionsFragmentController. The fragment finds the ListView and creates the
 * controller with itself. The controller then sets the adapter and item-click listener back
 * through the interface methods, and the back key is routed through the controller to the host
 * activity's onBackPressed. The NBS calls wrap the creation, start, resume and pause lifecycle
 * methods so the instrumentation can trace them.
 */
package ue.ykx.logistics_application.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalFunctionsFragmentController;
import ue.ykx.logistics_application.controller.LogisticalFunctionsFragmentControllerInterface;

/**
 * 物流版的更多功能
 */
@NBSInstrumented
public class LogisticalFunctionsFragment extends BaseActivity.BaseFragment implements View.OnClickListener, LogisticalFunctionsFragmentInterface {
    /**
     * Tracing handle for the NBS instrumentation.
     */
    public NBSTraceUnit _nbs_trace;
    /**
     * Created in initData; public, so it is reachable from outside the fragment.
     */
    public LogisticalFunctionsFragmentControllerInterface mController;
    View rootView;
    private ListView functionListView;
    private BaseActivity baseActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.logistics_application.view.LogisticalFunctionsFragment",container);
        // Inflates with the application context rather than the supplied inflater. The container
        // supplies layout parameters, and attachToRoot is false so the system attaches the
        // returned view itself.
        rootView = LayoutInflater.from(YkxApplication.getContext()).inflate(R.layout.fragment_select_more_function, container, false);
        // The host activity must be a BaseActivity, or this cast throws ClassCastException. The
        // controller and processBackPress both use it.
        baseActivity = (BaseActivity) getActivity();
        // initView must run first, because the controller's adapter and listener calls in
        // initEvent go to functionListView, which would still be null otherwise.
        initView();
        initData();
        initEvent();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.logistics_application.view.LogisticalFunctionsFragment");
        return rootView;
    }

    private void initView() {
        functionListView = (ListView) rootView.findViewById(R.id.ll_funcition_list);
    }

    private void initData() {
        mController = new LogisticalFunctionsFragmentController(baseActivity, this);
    }

    private void initEvent() {
        setTitle(rootView, "更多功能");
        showBackKey(rootView, this);
        // The adapter and click listener are set before the functions are fetched and shown.
        mController.setListViewAdapter();
        mController.setOnItemClickListener();
        mController.getFunctions();
        mController.showFunctions();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_back:
                // The back key goes through the controller rather than straight to the activity.
                mController.processBackPress();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void setGirdViewOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        functionListView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void setGirdViewAdapter(BaseAdapter baseAdapter) {
        functionListView.setAdapter(baseAdapter);
    }

    @Override
    public void processBackPress() {
        baseActivity.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the whole creation is recorded.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.logistics_application.view.LogisticalFunctionsFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.logistics_application.view.LogisticalFunctionsFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.logistics_application.view.LogisticalFunctionsFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.logistics_application.view.LogisticalFunctionsFragment");
    }
}
