/*
 * Runs the logistics order list screen. It inflates a layout with a search box, scan and screen
 * buttons and a pull-to-refresh swipe-menu list, then builds a controller and passes itself in as
 * the view interface. The controller drives the list through that interface (adapter, listeners,
 * visibility, refresh end), while the fragment only routes clicks and lifecycle events to it. A
 * receiver registered in onCreateView starts a silent sync when a finished order is broadcast, and
 * a successful sync makes the controller reload the default order data. Views must be found before
 * the controller's setup calls run in initEvent.
 */
package ue.ykx.logistics_application.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.adapter.LogisticalOrderFragmentListViewAdapter;
import ue.ykx.logistics_application.controller.LogisticalOrderFragmentController;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

/**
 * 订单Fragment
 */
public class LogisticalOrderFragment extends BaseActivity.BaseFragment implements View.OnClickListener, LogisticalOrderFragmentInterface {
    /**
     * 自定义控件
     */
    private PullToRefreshSwipeMenuListView orderListView;
    /**
     * Registered with this fragment as click listener, but onClick has no case for its id, and
     * initEvent asks the controller to hide it.
     */
    private OrderButton orderButton;
    private OrderButton screenButton;
    private EditText searchEditText;
    private ImageView cancelIcon;
    private ImageView scanIcon;

    /**
     * Inflated once per onCreateView; every id lookup, including hideView and showView, searches
     * this view, so none may run before onCreateView.
     */
    private View rootView;
    /**
     * Created in initData; onClick and onResume dereference it, so both rely on onCreateView
     * having run first.
     */
    private LogisticalOrderFragmentController controller;
    private BaseActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Throws ClassCastException if the hosting activity is not a BaseActivity.
        activity = (BaseActivity) getActivity();
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_order, container, false);
        initBroadcast();
        // Must precede initEvent: the interface methods the controller may call dereference
        // orderListView and searchEditText, which stay null until here.
        initView();
        initData();
        initEvent();
        return rootView;
    }

    private void initPlaceholder() {}

    private void initBroadcast() {
        // Stays registered until onDestroy, so finish broadcasts are still handled while the
        // fragment's view is in the background.
        BroadcastManager.registerReceiver(finishReceiver, "ue.ykx.broadcast.order.finish", BroadcastManager.getShowFragmentAction(this));
    }

    private void initView() {
        findTopViews();
        initListView();
        setClickListeners();
    }

    /**
     * 元件实例化
     */
    private void findTopViews() {
        searchEditText = (EditText) rootView.findViewById(R.id.et_find);
        cancelIcon = (ImageView) rootView.findViewById(R.id.iv_cancel);
        scanIcon = (ImageView) rootView.findViewById(R.id.iv_scan);
        orderButton = (OrderButton) rootView.findViewById(R.id.ob_order);
        screenButton = (OrderButton) rootView.findViewById(R.id.ob_screen);
    }

    /**
     * 初始化订单列表控件属性
     */
    private void initListView() {
        orderListView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.lv_order);
        // BOTH enables pull-down and pull-up gestures, so the OnRefreshListener2 the controller
        // installs can receive both callbacks.
        orderListView.setMode(PullToRefreshBase.Mode.BOTH);
        orderListView.setShowBackTop(true);
    }

    /**
     * All four controls share one listener; onClick tells them apart by view id.
     */
    private void setClickListeners() {
        cancelIcon.setOnClickListener(this);
        scanIcon.setOnClickListener(this);
        screenButton.setOnClickListener(this);
        orderButton.setOnClickListener(this);
    }

    private void initData() {
        // The controller gets this fragment only as LogisticalOrderFragmentInterface, so it
        // changes widgets through those methods rather than through the fields.
        controller = new LogisticalOrderFragmentController(activity,this);
    }

    private void initEvent() {
        controller.createProcessorsForListView();
        controller.createProcessorsForEditText();
        // Loads the default order data once at view creation; onResume and a successful sync
        // trigger further loads.
        controller.loadAcquiescentOrderMessage();
        controller.hideView(R.id.ob_order);
        initPlaceholder();
        controller.setSwipeMenuUseful();
    }

    /**
     * 控件点击事件的Listener
     */
    @Override
    public void onClick(View v) {
        // Any id without a case, including ob_order, does nothing.
        switch (v.getId()) {
            case R.id.iv_cancel:
                controller.cleanTheSearchsTexts();
                break;
            case R.id.iv_scan:
                controller.findOrderByScanCode();
                break;
            case R.id.ob_screen:
                controller.dressingByScreening();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreateView.
        controller.refreshListViewMessage();
    }

    /**
     * Initialized when the fragment instance is constructed, so it exists before initBroadcast
     * registers it.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action so that other actions delivered to this receiver are ignored.
            if ("ue.ykx.broadcast.order.finish".equals(intent.getAction())) {
                OrderVo o = (OrderVo) intent.getSerializableExtra("serializable");
                // Syncs only when the extra is a non-null OrderVo; passing false keeps the sync
                // silent: no loading dialog and no success toast.
                if (o != null) {
                    syncData(false);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // 取消订单广播
        super.onDestroy();
        // Pairs with the registration in initBroadcast.
        BroadcastManager.unregisterReceiver(finishReceiver);
    }

    @Override
    public void hideView(int id) {
        // An id with no view under rootView is silently ignored rather than throwing.
        if (rootView.findViewById(id) != null)
            rootView.findViewById(id).setVisibility(View.GONE);
    }

    @Override
    public void showView(int id) {
        if (rootView.findViewById(id) != null)
            rootView.findViewById(id).setVisibility(View.VISIBLE);
    }

    @Override
    public void setListViewAdapeter(LogisticalOrderFragmentListViewAdapter orderListViewAdapter) {
        orderListView.setAdapter(orderListViewAdapter);
    }

    @Override
    public void cleanKeyword() {
        // setText runs the registered text watchers, so clearing the box also notifies the keyword
        // listener set through setEditTextKeywordTextListener.
        searchEditText.setText("");
    }

    @Override
    public void setListViewOnItemClickListner(AdapterView.OnItemClickListener listener) {
        orderListView.setOnItemClickListener(listener);
    }

    @Override
    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        orderListView.setMenuCreator(creator);
    }

    @Override
    public void setListViewOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
        orderListView.setOnMenuItemClickListener(listener);
    }

    @Override
    public void setListViewOnRefreshListener(PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> listener) {
        orderListView.setOnRefreshListener(listener);
    }

    @Override
    public void setEditTextKeywordTextListener(SearchKeyWordListener listener) {
        // addTextChangedListener adds to a list of watchers, so calling this twice leaves both
        // listeners active.
        searchEditText.addTextChangedListener(listener);
    }

    @Override
    public void onRefreshComplete() {
        // Ends the refreshing state that a pull gesture started; until it is called the list keeps
        // showing its refresh indicator.
        orderListView.onRefreshComplete();
    }

    /**
     * isShow picks the visible or silent mode. For example, syncData(false) from the receiver
     * shows no dialog, logs and reloads on SUCCESS, and on ERROR shows the toast_sync_error
     * message rather than toast_sync_fail.
     */
    public void syncData(boolean isShow) {
        if (isShow) {
            showLoading(R.string.common_sync_data);
        }
        updateLoadingMessage(R.string.common_sync_data_slow);
        // Syncs the frequently used tables together with the image fields of biz_order and
        // bas_image.
        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(getActivity(), TableFieldConfiguration.getImageFileFields("biz_order", "bas_image"),
                TableFieldConfiguration.FREQUENT_TABLES);
        // Copied into a final local so the anonymous callback can read it.
        final boolean isShowToast = isShow;
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                // status codes of AsyncTaskResult
                switch (result.getStatus()) {
                    // Success reloads the default order data and the unit price scale in both
                    // modes; only the toast depends on isShowToast.
                    case AsyncTaskResult.SUCCESS:
                        if (isShowToast) {
                            setLoadingMessage(R.string.common_loading);
                            ToastUtils.showShort(R.string.sync_success);
                        }
                        LogUtils.i("静默同步成功");
                        controller.loadAcquiescentOrderMessage();
                        FieldLengthLimit.loadUnitPriceScale(getActivity());
                        break;
                    // The ERROR and ERROR_NETWORK branches dismiss the loading dialog before
                    // toasting. A status with no case is ignored.
                    case AsyncTaskResult.ERROR:
                        dismissLoading();
                        if (isShowToast) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.toast_sync_fail));
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.toast_sync_error));
                        }
                        break;
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.dialog_login_by_lose_efficacy));
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        dismissLoading();
                        if (isShowToast) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.toast_network_error));
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.toast_sync_error));
                        }
                        break;
                }
            }
        });
        // Runs in the background; the callback above fires later with the result.
        syncAsyncTask.execute();
    }
}
