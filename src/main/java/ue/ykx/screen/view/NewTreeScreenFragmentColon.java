/*
 * A filter panel is shown as a fragment pinned to the right edge below the status bar. Its list's
 * adapter and item-click handler are installed by a NewTreeScreenFragmentController through
 * INewTreeScreenFragment. Callers configure it through setAsyncClass, setParams, setCallback and
 * setFragmentAction. The first two must be called before the view is created, because onCreateView
 * passes them to the controller. The finish button takes the controller's final result, hands it
 * to the callback and hides the panel. Back only hides it, the clear footer resets the
 * controller's selection, and cancel returns the starting params marked as cancelled.
 */
package ue.ykx.screen.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.query.FieldFilterParameter;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.base.FragmentAction;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.controller.NewTreeScreenFragmentController;
import ue.ykx.util.ScreenInfo;

@NBSInstrumented
public class NewTreeScreenFragmentColon extends BaseActivity.BaseFragment implements View.OnClickListener, INewTreeScreenFragment {
    public NBSTraceUnit _nbs_trace;
    private ListView listView;
    private FragmentAction fragmentAction;
    private ScreenCallback callback;
    /**
     * Task type handed to the controller in initEvent; it must be set through setAsyncClass before
     * the view is created, or the controller receives null.
     */
    private Class<? extends LoadFieldFilterParameterListAsyncTask> asyncTaskClass;
    private String salesmanId;
    /**
     * Filter values the screen opens with. They go to the controller as its old params, and cancel
     * also uses them to rebuild the result it hands back.
     */
    private FieldFilterParameter[] mParams;
    private int type;
    private NewTreeScreenFragmentController controller;
    private BaseActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "ue.ykx.screen.view.NewTreeScreenFragmentColon", container);
        // Inflated against the container without attaching, so the root gets layout params
        // generated for that container, which setSize then edits.
        View layout = inflater.inflate(R.layout.fragment_new_screen, container, false);
        // Views come first because the controller built in initData calls back into
        // setListViewAdapter during initEvent, which needs listView to exist already.
        setupViews(layout);        //初始化
        initData();
        initEvent();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "ue.ykx.screen.view.NewTreeScreenFragmentColon");
        return layout;
    }

    private void setupViews(View layout) {
        setTitle(layout, R.string.screen);
        showBackKey(layout, this);
        setSize(layout);
        setViewClickListener(R.id.tv_finish, layout, this);
        initListView(layout);
    }

    private void initData() {
        activity = (BaseActivity) getActivity();
        controller = new NewTreeScreenFragmentController(activity, this);
    }

    private void initEvent() {
        // Adapter and listener are wired first, then the task class and old params are handed
        // over, so loadingClassOneDate starts only after the controller holds both.
        controller.createAndSetListViewAdapterAndItemClickListener();
        controller.setAsyncTaskClass(asyncTaskClass);
        controller.setOldParams(mParams);
        controller.loadingClassOneDate();
    }

    public void setSize(View layout) {
        // The cast assumes the root has margin-capable params; they are null when inflation had no
        // container.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        // The top margin of the status bar height keeps content below it. The panel is then pinned
        // right with whichever rule the parent layout type supports, and any other parent type
        // keeps only the margin.
        marginLayoutParams.setMargins(0, ScreenInfo.STATUS_BAR_HEIGHT, 0, 0);
        if (marginLayoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) marginLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (marginLayoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) marginLayoutParams).gravity = Gravity.RIGHT;
        } else if (marginLayoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) marginLayoutParams).gravity = Gravity.RIGHT;
        }
        // Reassigning the params makes the view request a new layout with the edited values.
        layout.setLayoutParams(marginLayoutParams);
    }

    private void initListView(View layout) {
        listView = (ListView) layout.findViewById(R.id.lv_screen);
        View footerClearView = View.inflate(getActivity(), R.layout.footer_screen_clear, null);
        // The footer is added here, before the controller sets the adapter in initEvent, which
        // ListView requires on older platform levels for footers to be accepted.
        listView.addFooterView(footerClearView);
        View tvClear = footerClearView.findViewById(R.id.tv_clear);
        // Taps on the clear text reach onClick under the tv_clear id.
        tvClear.setOnClickListener(this);
    }

    public void setAsyncClass(Class<? extends LoadFieldFilterParameterListAsyncTask> loadFieldFilterParameterListAsyncTask) {
        asyncTaskClass = loadFieldFilterParameterListAsyncTask;
    }

    public void setParams(FieldFilterParameter[] params) {
        mParams = params;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            // The result is taken from the controller and delivered before hiding. fragmentAction
            // is used without a null check, so setFragmentAction must already have run.
            case R.id.tv_finish: {
                ScreenResult screenResult = controller.getFinalScreenResult();
                if (callback != null) {
                    callback.callback(screenResult);
                }
                fragmentAction.hide(false);
                break;
            }
            // Back hides without delivering anything; only finish and cancel ever reach the
            // callback.
            case R.id.iv_back: {
                fragmentAction.hide(true);
                break;
            }
            // Clearing resets the controller's selection but leaves the panel open.
            case R.id.tv_clear: {
                controller.cleanScreenResult();
                break;
            }
            default: {
                break;
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void cancel() {
        if (callback != null) {
            // Built from mParams, the params set before opening, so the caller gets its starting
            // filter back with RESULT_CANCEL status. Unlike finish, this does not hide the
            // fragment.
            ScreenResult restoreResult = new ScreenResult(mParams);
            restoreResult.setStatus(ScreenResult.RESULT_CANCEL);
            callback.callback(restoreResult);
        }
    }

    @Override
    public void setFragmentAction(FragmentAction fragmentAction) {
        this.fragmentAction = fragmentAction;
    }

    public void setCallback(ScreenCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives the finish result, or the cancelled result built by cancel.
     */
    public interface ScreenCallback {
        void callback(ScreenResult screenResult);
    }

    @Override
    public void setListViewAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public void setListViewOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setMSalesmanId(String mSalesmanId) {
        this.salesmanId = mSalesmanId;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lifecycle overrides below only wrap the superclass call with tracing hooks: begin
        // and start hooks run before super, end hooks after.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "ue.ykx.screen.view.NewTreeScreenFragmentColon");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "ue.ykx.screen.view.NewTreeScreenFragmentColon");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.screen.view.NewTreeScreenFragmentColon");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.screen.view.NewTreeScreenFragmentColon");
    }
}
