/*
 * Shows a pageable list of orders whose signed quantity differs from the created quantity, and
 * lets the user search, filter, sort, select orders not yet returned to the warehouse and submit
 * them as returned. Every list load goes through loadingData, which builds a task from the shared
 * keyword, filter parameters, sort order and page. Its callback either replaces or appends adapter
 * rows and moves pageIndex forward. Selection lives in selectedOrders, keyed by order id. The
 * adapter reads it to draw checkboxes, and the confirm button reads it to collect ids for saving.
 * A successful save clears the selection and reloads from page 0.
 */
package ue.ykx.other.move;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.asynctask.LoadSignDifferenceFieldFilerParameterOrderListAsyncTask;
import ue.core.biz.asynctask.LoadSignDifferenceOrderListAsyncTask;
import ue.core.biz.asynctask.SaveSignDifferenceOrderListAsyncTask;
import ue.core.biz.asynctask.result.LoadSignDifferenceOrderListAsyncTaskResult;
import ue.core.biz.vo.SignedDifferenceOrderVO;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.OrderDetailsActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 *
 * 签收差异Activity
 */
@NBSInstrumented
public class SignedDifferenceActivity extends BaseActivity implements
        View.OnClickListener {

    public NBSTraceUnit _nbs_trace;

    /**
     * 已选中订单
     **/
    private Map<String, SignedDifferenceOrderVO> selectedOrders;

    /**
     * 未返仓订单
     */
    private Map<String, SignedDifferenceOrderVO> enabledOrders;

    /**
     * 已返仓订单
     */
    private Map<String, SignedDifferenceOrderVO> disabledOrders;

    /**
     * 返仓button
     */
    private TextView tvConfirm;

    /**
     * 当前排序条件
     **/
    private FieldOrder[] currentOrders;
    /**
     * 订单时间button
     */
    private OrderButton orderDateButton;

    /**
     * 签收时间button
     */
    private OrderButton signDateButton;
    /**
     * 签收差异数button
     */
    private OrderButton signedDifferenceNumButton;

    /**
     * 排序条件列表
     **/
    private View orderLayout;
    /**
     * 当前选中的排序按钮
     **/
    private OrderButton selectedOrderButton;

    /**
     * 筛选条件
     */
    private FieldFilterParameter[] mParams = null;
    /**
     * 搜索关键字
     */
    private String mKeyword;

    /***
     * 签收差异适配器
     */
    private CommonAdapter<SignedDifferenceOrderVO> adapter;
    /**
     * 下拉刷新列表
     */
    private PullToRefreshSwipeMenuListView listView;
    /**
     * 页数
     **/
    private int pageIndex;
    /**
     * 筛选事件管理类
     */
    private ScreenManager screenManager;

    /*** 排序条件处理 */
    private OrderViewAnimation orderViewAnimation;

    /*** 最近一次加载的签收差异订单 */
    private List<SignedDifferenceOrderVO> signedDifferenceOrderList;

    /**
     * 刷新事件监听
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        // Pulling down restarts at page 0, which replaces the list. Pulling up requests pageIndex,
        // the page after those already shown, and loadingData appends it.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(pageIndex);
        }
    };
    /**
     * 编辑状态处理类
     */
    private EditStatusManager editStatusManager;

    /**
     * 加载错误管理类
     **/
    private LoadErrorViewManager loadErrorViewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and is closed after the first load is queued, so
        // the traced span covers view setup.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signed_difference);
        initViews();
        // Must follow initViews, because the load reads currentOrders set in initOrderButtons and
        // its callback uses adapter, listView and loadErrorViewManager.
        loadingData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        screenManager = new ScreenManager(this);
        // The three maps are created only while still null, so calling initViews again keeps any
        // existing selection.
        if(selectedOrders == null){
            selectedOrders = new HashMap<String, SignedDifferenceOrderVO>();
        }
        if(enabledOrders == null){
            enabledOrders = new HashMap<String, SignedDifferenceOrderVO>();
        }
        if(disabledOrders == null){
            disabledOrders = new HashMap<String, SignedDifferenceOrderVO>();
        }
        // The error manager is bound to the list view looked up by id, because the listView field
        // is not assigned until initListView runs.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_signed_difference_list));
        setTitle(R.string.signed_difference);
        showBackKey();
        // Order matters here. initAdapter precedes initListView, which sets the adapter on the
        // list. initListView precedes initEditText, whose EditStatusManager receives listView.
        initAdapter();
        initListView();
        initEditText();
        initOrderLayout();
        initOrderButtons();
        initClick();
    }


    private void initClick() {
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        // The shared confirm view is made visible and relabelled as the return-to-warehouse action
        // for this screen.
        tvConfirm.setVisibility(View.VISIBLE);
        tvConfirm.setText("返仓");
        // All six views route to this activity's onClick, which dispatches on view id.
        setViewClickListener(R.id.tv_confirm, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.order_date, this);
        setViewClickListener(R.id.ob_sign_date, this);
        setViewClickListener(R.id.ob_signed_difference_num, this);
        setViewClickListener(R.id.ob_screen, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.ob_order:
                // The sort-panel animation is created on the first tap, bound to orderLayout,
                // listView and the tapped button, and then reused.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView,
                            (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                screenManager.show(LoadSignDifferenceFieldFilerParameterOrderListAsyncTask.class,
                        mParams, new ScreenFragment.ScreenCallback() {
                            @Override
                            public void callback(ScreenResult result) {
                                // The filter screen opens with the current parameters. A reload
                                // from page 0 happens only when a result comes back and
                                // ScreenManager.compare reports it differs from mParams, so
                                // closing with unchanged filters sends no request.
                                if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                                    mParams = result.getParams();
                                    loadingData(0);
                                }
                            }
                        });
                break;
            case R.id .ob_sign_date:
                // Each sort button goes through switchOrder, which picks the field and direction
                // and then reloads.
                switchOrder(signDateButton);
                break;
            case R.id.order_date:
                switchOrder(orderDateButton);
                break;
            case R.id.ob_signed_difference_num:
                switchOrder(signedDifferenceNumButton);
                break;
            case R.id.tv_confirm:
                // Ids come from the map values, so each order appears at most once. An empty
                // selection only shows a toast.
                List<SignedDifferenceOrderVO> selectedOrderList = new ArrayList<SignedDifferenceOrderVO>(selectedOrders.values());
                if (CollectionUtils.isNotEmpty(selectedOrderList)) {
                    List<String> ids = new ArrayList<String>();
                    for (int i = 0; i < selectedOrderList.size(); i++) {
                        SignedDifferenceOrderVO orderVO = selectedOrderList.get(i);
                        ids.add(orderVO.getId());
                    }
                    saveSignedDifferenceOrders(ids);
                }else {
                    ToastUtils.showLong("请选择订单！！");
                }
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void initAdapter() {
        adapter = new CommonAdapter<SignedDifferenceOrderVO>(this, R.layout.item_signed_difference) {
            @Override
            public void convert(final int position, ViewHolder holder, SignedDifferenceOrderVO signedDifferenceOrderVO) {
                // Binds one row; position is captured by the click listeners below to fetch the
                // row's item from the adapter.
                holder.setText(R.id.txt_salesman_name, signedDifferenceOrderVO.getCustomer());
                holder.setText(R.id.txt_code,signedDifferenceOrderVO.getCode());
                // A new formatter is built per bound row. The pattern puts spaces around the
                // hyphens, and the same instance formats both the order date and the consign date.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy - MM - dd");
                holder.setText(R.id.txt_order_date, sdf.format(signedDifferenceOrderVO.getOrderDate()));
                holder.setText(R.id.txt_this_sign_time, sdf.format(signedDifferenceOrderVO.getConsignDate()));
                // Created, signed and difference quantities are shown as integers; the difference
                // column uses getWayQty.
                holder.setText(R.id.txt_sale_num,NumberFormatUtils.formatToInteger(signedDifferenceOrderVO.getCreatedTotalQty()));
                holder.setText(R.id.txt_receipt_num,NumberFormatUtils.formatToInteger(signedDifferenceOrderVO.getSignedTotalQty()));
                holder.setText(R.id.txt_signed_difference_num, NumberFormatUtils.formatToInteger(signedDifferenceOrderVO.getWayQty()));
                //设置是否返仓状态与选中状态
                if (signedDifferenceOrderVO.getIsBackWarehouse() == 1) {
                    // Orders flagged 1 get the returned label and the default checkbox image,
                    // whatever selectedOrders holds. Other orders show the not-returned label and
                    // a checked or unchecked box according to membership in selectedOrders.
                    holder.setText(R.id.txt_status,"【已返仓】");
                    holder.setTextColor(R.id.txt_status,getColorValue(R.color.screen_txt_select));
                    holder.setImageResource(R.id.iv_customer_default, R.mipmap.square_checkbox_default);
                }else {
                    holder.setText(R.id.txt_status, "【未返仓】");
                    holder.setTextColor(R.id.txt_status, getColorValue(R.color.delete_back));
                    if (selectedOrders.containsKey(signedDifferenceOrderVO.getId()))
                        holder.setImageResource(R.id.iv_customer_default, R.mipmap.square_checkbox_checked);
                    else
                        holder.setImageResource(R.id.iv_customer_default, R.mipmap.square_checkbox_unchecked);
                }
                //ll_left点击进入订单详情
                holder.getView(R.id.ll_left).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // The detail screen is started even when the item is null, and then it
                        // gets an empty bundle. Otherwise the bundle carries the order id and
                        // if_on_line set to true.
                        Bundle bundle = new Bundle();
                        SignedDifferenceOrderVO item = adapter.getItem(position);
                        if (item != null) {
                            bundle.putString("id", item.getId());
                            bundle.putBoolean("if_on_line", true);
                        }
                        startActivity(OrderDetailsActivity.class, bundle);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                //ll_right点击切换选中状态
                holder.getView(R.id.ll_right).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Any search edit is ended first. Then a returned order is refused with a
                        // toast, and any other order has its id added to selectedOrders if absent,
                        // or removed if present, subject to the disabledOrders and enabledOrders
                        // checks.
                        editStatusManager.cancelEdit();
                        SignedDifferenceOrderVO item = adapter.getItem(position);
                        if(item != null && item.getIsBackWarehouse() == 1){
                            ToastUtils.showLong("已返仓, 不能重复返仓！！");
                        }else if(!disabledOrders.containsKey(item.getId())){
                            if (selectedOrders.containsKey(item.getId()))
                                selectedOrders.remove(item.getId());
                            else
                                selectedOrders.put(item.getId(),item);

                        }else if(enabledOrders.containsKey(item.getId())){
                            if (selectedOrders.containsKey(item.getId()))
                                selectedOrders.remove(item.getId());
                            else
                                selectedOrders.put(item.getId(),item);
                        }
                        // Redraws all rows so convert repaints each checkbox from the updated
                        // selectedOrders.
                        adapter.notifyDataSetChanged();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

            }
        };
    }

    private void initEditText() {
        EditText etFind = (EditText) findViewById(R.id.et_find);
        etFind.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyword) {
                // Each keyword replaces mKeyword and reloads from page 0, so the next request
                // combines search, filter and the current sort.
                mKeyword = keyword;
                loadingData(0);
            }
        });
        etFind.setOnFocusChangeListener(new YkxFocusChangeListener());
        // EditStatusManager receives listView, which is why initListView must run before this
        // method.
        editStatusManager = new EditStatusManager(this, etFind, listView);
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_signed_difference_list);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        // BOTH enables pull-down and pull-up, and both are handled by refreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }
    /**
     * 初始化排序按钮
     */
    private void initOrderButtons() {
        orderDateButton = (OrderButton) findViewById(R.id.order_date);
        signDateButton = (OrderButton) findViewById(R.id.ob_sign_date);
        signedDifferenceNumButton = (OrderButton) findViewById(R.id.ob_signed_difference_num);

        //必有默认排序对象
        currentOrders = LoadSignDifferenceOrderListAsyncTask.orderDateDescOrders;
        OrderButton ob = (OrderButton) findViewById(R.id.order_date);
        ob.orderSelectOn(R.mipmap.arrow_desc);
        ob.setChecked(true);
        selectedOrderButton = ob;
    }

    /**
     * 条件切换
     */
    private void switchOrder(OrderButton v) {
        int arrowResId = R.mipmap.arrow_desc;
        // The button's checked state picks the direction: checked maps to that field's descending
        // order, unchecked to its ascending order. For example, an unchecked sign-date button sets
        // consignDateAscOrders and the arrow_asc image.
        if (v.isChecked()) {
            arrowResId = R.mipmap.arrow_desc;
            switch (v.getId()) {
                case R.id.order_date:
                    currentOrders = LoadSignDifferenceOrderListAsyncTask.orderDateDescOrders;
                    break;
                case R.id.ob_sign_date:
                    currentOrders = LoadSignDifferenceOrderListAsyncTask.consignDateDescOrders;
                    break;
                case R.id.ob_signed_difference_num:
                    currentOrders = LoadSignDifferenceOrderListAsyncTask.wayQtyDescOrders;
                    break;
                default:
                    break;
            }
        } else {
            arrowResId = R.mipmap.arrow_asc;
            switch (v.getId()) {
                case R.id.order_date:
                    currentOrders = LoadSignDifferenceOrderListAsyncTask.orderDateAscOrders;
                    break;
                case R.id.ob_sign_date:
                    currentOrders = LoadSignDifferenceOrderListAsyncTask.consignDateAscOrders;
                    break;
                case R.id.ob_signed_difference_num:
                    currentOrders = LoadSignDifferenceOrderListAsyncTask.wayQtyAscOrders;
                    break;
                default:
                    break;
            }
        }

        // The previous button is switched off only when it differs from the tapped one. The tapped
        // one is then marked, and the list reloads from page 0 under the new order.
        if (selectedOrderButton != null && !selectedOrderButton.equals(v)) {
            selectedOrderButton.orderSelectOff();
        }
        v.orderSelectOn(arrowResId);
        selectedOrderButton = v;
        loadingData(0);
    }


    /**
     * 加载数据
     */
    private void loadingData(final int page) {
        // The task receives the keyword, filter parameters, sort order and page as they stand at
        // the moment of the call.
        showLoading();
        LoadSignDifferenceOrderListAsyncTask task = new LoadSignDifferenceOrderListAsyncTask(this, mKeyword, mParams, currentOrders, page);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSignDifferenceOrderListAsyncTaskResult>() {
            @Override
            public void action(LoadSignDifferenceOrderListAsyncTaskResult result) {
                if (result != null) {
                    signedDifferenceOrderList = result.getSignedDifferenceOrderVOList();
                    // Page 0 replaces the adapter contents and sets pageIndex to 1. Any other page
                    // appends and adds 1. Trace: the first load sets 1, a pull-up requests page 1
                    // and on return sets 2, and the next pull-up requests page 2.
                    if (page == 0) {
                        adapter.notifyDataSetChanged(signedDifferenceOrderList);
                        pageIndex = 1;
                    } else {
                        adapter.addItems(signedDifferenceOrderList);
                        pageIndex += 1;
                    }
                    // The error view is hidden only when this load returned at least one order.
                    if (CollectionUtils.isNotEmpty(signedDifferenceOrderList)) {
                        loadErrorViewManager.hide();
                    }
                }
                // Runs on a null result as well, so the refresh indicator and loading dialog close
                // on both outcomes.
                listView.onRefreshComplete();
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 保存对应签收差异订单
     * @param ids
     */
    private void saveSignedDifferenceOrders(List<String> ids) {
        showLoading();
        SaveSignDifferenceOrderListAsyncTask asyncTask = new SaveSignDifferenceOrderListAsyncTask(this,ids);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                // Non-success statuses are passed to AsyncTaskUtils.handleMessage with the save
                // context. On success the selection is cleared before reloading page 0, so the
                // reloaded rows draw unchecked.
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(SignedDifferenceActivity.this, result, Common.SAVE);
                } else {
                    ToastUtils.showLong("保存成功！");
                    selectedOrders.clear();
                    loadingData(0);
                }
                // Called on both the failure and success paths of the save.
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key press is recorded by instrumentation before the default handling decides the
        // return value.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // This and the following lifecycle overrides only bracket the super call with
        // instrumentation markers and add no screen behaviour.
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
        // The stop is reported to the application state monitor before the default stop handling
        // runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
