/*
 * Shows OweOrderReceive records in a pull-to-refresh list with swipe menus, a keyword search box
 * and sort, screen and receive-date buttons. The activity only finds views and forwards events. It
 * builds a LogisticalQianDanmanageController with itself as the view, then asks the controller to
 * create and install the adapter, the item, swipe-menu, refresh and text listeners, and to load
 * the default data. The controller reaches back through LogisticalQianDanManageActivityInterface,
 * whose methods here act on the list, search box and buttons found during setup, so those views
 * must exist before the controller is wired.
 */
package ue.ykx.logistics_application.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import ue.core.biz.entity.OweOrderReceive;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalQianDanManageControllerInterface;
import ue.ykx.logistics_application.controller.LogisticalQianDanmanageController;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.view.OrderButton;

@NBSInstrumented
public class LogisticalQianDanManageActivity extends BaseActivity implements View.OnClickListener, LogisticalQianDanManageActivityInterface{

    public NBSTraceUnit _nbs_trace;
    private ImageView cancelImageView;
    private OrderButton receiveDateOrderButton;
    private OrderButton orderButton;
    private OrderButton screenButton;
    private EditText searchEditText;
    private PullToRefreshSwipeMenuListView listView;
    private ImageView addImageView;
    private ImageView backImageView;
    /**
     * Created in initData and used by every click and by onActivityResult; it is null until
     * onCreate has run initData.
     */
    LogisticalQianDanManageControllerInterface controller;
    /**
     * Filled lazily by getAnimationView on the first request and null until then.
     */
    private View animationView;

    private EditStatusManager editStatusManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owe_order_receive_list);
        // initView must run before initData and initEvent, because the controller's setup steps
        // end up in the interface methods below, which dereference listView and searchEditText.
        initView();
        initData();
        initEvent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        setTitle("欠单管理");
        showBackKey();
        addImageView = (ImageView)findViewById(R.id.iv_add);
        backImageView = (ImageView)findViewById(R.id.iv_back);
        // findControls must come before initListView and initButtons. EditStatusManager receives
        // searchEditText, and initButtons attaches listeners to cancelImageView, orderButton and
        // screenButton, so a different order would hand them null.
        findControls();
        initListView();
        initButtons();
    }

    private void initButtons() {
        addImageView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        cancelImageView.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        screenButton.setOnClickListener(this);

        // The receive-date button is looked up here rather than in findControls. It starts with
        // the ascending arrow, and its clicks go to controller.startPaiXu.
        receiveDateOrderButton = (OrderButton)findViewById(R.id.ob_receive_date);
        receiveDateOrderButton.orderSelectOn(R.mipmap.arrow_asc);
        receiveDateOrderButton.setOnClickListener(this);
    }

    private void findControls() {
        searchEditText = (EditText)findViewById(R.id.et_find);
        cancelImageView = (ImageView)findViewById(R.id.iv_cancel);
        orderButton = (OrderButton)findViewById(R.id.ob_order);
        screenButton = (OrderButton)findViewById(R.id.ob_screen);
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView)findViewById(R.id.lv_owe_order_receive_list);
        // Receives this activity, the search box and the list, with false as its last argument.
        // searchEditText must already be set, which findControls does first.
        editStatusManager = new EditStatusManager(this,searchEditText, listView, false);
    }

    private void initData() {
        // The activity is passed for both constructor arguments, and the controller calls back
        // into it through the methods in the interface section below.
        controller = new LogisticalQianDanmanageController(this, this);
    }

    private void initEvent() {
        // Runs the controller's setup steps in this order and ends with the first data load. The
        // load is therefore requested only after the adapter and listeners have been requested.
        // The crate spelling is the name as declared on the controller interface.
        controller.crateListViewAdapter();
        controller.createListViewOnItemClickListener();
        controller.createSlipMenuManager();
        controller.createSwipeMenuItemClickListener();
        controller.createPullDownAndPullUpListener();
        controller.createEditTextChangeListener();
        controller.loadingDefaultOweOrdersData();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Each id maps to one controller action, except iv_back, which closes the screen. An id
        // with no case does nothing, and the exit hook still runs.
        switch(v.getId()){
            case R.id.iv_cancel:
                controller.cleanUpKeyWord();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add :
                controller.crateNewOweOrder();
                break;
            case R.id.ob_order:
                controller.beginToSort();
                break;
            case R.id.ob_screen:
                controller.beginToScreen();
                break;
            case R.id.ob_receive_date:
                controller.startPaiXu();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK reloads the default data. Cancelled returns and other
        // request codes leave the list as it is.
        if(resultCode == RESULT_OK && requestCode==1){
            controller.loadingDefaultOweOrdersData();
        }
    }

    //implementes interface
    @Override
    public void setSwipeMenuCreator(SwipeMenuCreator swipeMenuCreator) {
        // The interface setters below only pass the controller's objects on to the list view or
        // search box and keep no state of their own.
        listView.setMenuCreator(swipeMenuCreator);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void setAdapter(CommonAdapter<OweOrderReceive> commonAdapter) {
        listView.setAdapter(commonAdapter);
    }

    @Override
    public void setEditTextListner(SearchKeyWordListener searchKeyWordListener){
        // addTextChangedListener adds to the box's watchers rather than replacing them, so each
        // call registers one more listener.
        searchEditText.addTextChangedListener(searchKeyWordListener);
    }

    @Override
    public void hideCancelView(){
        cancelImageView.setVisibility(View.GONE);
    }

    @Override
    public void showCancelView(){
        cancelImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSwipeMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener){
        listView.setOnMenuItemClickListener(onMenuItemClickListener);
    }

    @Override
    public void setPutToRefreshListener(PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener){
        listView.setOnRefreshListener(onRefreshListener);
    }

    @Override
    public void onRefreshComplete(){
        // Stops the list's refresh indicator that a pull-down or pull-up gesture started.
        listView.onRefreshComplete();
    }


    @Override
    public LoadErrorViewManager getErrorViewManager(){
        // Builds a new LoadErrorViewManager over the list on every call. Unlike getAnimationView
        // nothing is cached, so a caller that needs the same instance must keep it.
        return new LoadErrorViewManager(this, listView);
    }

    @Override
    public void cleanEditTextViewText(){
        // Setting null empties the box. The SearchKeyWordListener registered through
        // setEditTextListner sees this like any other edit.
        searchEditText.setText(null);
    }

    @Override
    public View getAnimationView(){
        // The view is looked up once and kept in animationView, so later calls return the same
        // view.
        if(animationView == null){
            animationView = this.findViewById(R.id.layout_order);
        }
        return animationView;
    }

    @Override
    public PullToRefreshSwipeMenuListView getListView(){
        return listView;
    }

    @Override
    public View getPaiXuButton(){
        // Hands out the ob_order button, typed only as View.
        return orderButton;
    }

    @Override
    public OrderButton getKaiShiPaiXuOrderButton(){
        // Hands out the receive-date button found in initButtons.
        return receiveDateOrderButton;
    }

    /**
     * This override and the lifecycle ones below only surround the superclass call with
     * instrumentation hooks, so behaviour stays that of BaseActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
