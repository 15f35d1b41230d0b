/*
 * Shows a paged, searchable and filterable list of order-goods records, and sends the user on to
 * each record's details, delivery, pre-receipt and new-order screens. Creation reads the role
 * permissions, builds the views in a fixed order and loads offset 0. Every reload path (search
 * text, filter, sort, pull-down, retry, or a return with request code 1) calls loadOrders(0),
 * while reaching the last row or pulling up calls loadOrders(page). The page and loading fields
 * are the shared paging state: loading is set before a list task runs and cleared in its callback,
 * and page advances only when a request returns rows. mParams, orderSorts and searchKeyWord are
 * read into every list request.
 */
package ue.ykx.other.ordergoods;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.LoadOrderPlacingFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadOrderPlacingListAsyncTask;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOrderPlacingListAsyncTaskResult;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.biz.vo.OrderPlacingVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.other.prereceipt.EditPreReceiptActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 订货单列表Activity
 */
@NBSInstrumented
public class OrderGoodsListActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Opens the filter screen and compares filter arrays, so an unchanged filter does not trigger
     * a reload.
     */
    private ScreenManager screenManager;
    //关键字
    private String searchKeyWord;
    /**
     * Offset of the next page to request. It is 0 before any rows arrive, becomes 1 after a first
     * page with rows, and goes up by one after each appended page. An empty result leaves it
     * unchanged.
     */
    private int page;
    /**
     * True from just before a list task executes until its callback runs; the last-row and pull-up
     * handlers check it so they don't start a second page request.
     */
    private boolean loading;
    private PullToRefreshSwipeMenuListView pullToRefreshListView;
    private CommonAdapter<OrderPlacingVo> orderAdapter;
    private OrderViewAnimation orderViewAnimation;
    private EditStatusManager editStatusManager;
    private SelectCustomerManager selectCustomerManager;
    private View orderLayout;
    private LoadErrorViewManager loadErrorViewManager;
    //普通查询参数
    private FieldFilterParameter[] mParams;
    /**
     * Sort order for list requests. It starts as order-date descending in initOrderTimeButton and
     * is switched only when the order-date button is clicked.
     */
    private FieldOrder[] orderSorts;

    /**
     * The sort button currently highlighted, kept so that sortByButton can switch it off when a
     * different one is chosen.
     */
    private OrderButton selectedOrderButton;
    //拥有“仅本人开单”权限时为false，传给选择客户页面
    private boolean canAddOrder = true;

    /**
     * The permission scan stops at the first entry whose code equals billingOnlyMy. Null entries
     * and null codes are skipped, and a null or empty list leaves canAddOrder true. Both managers
     * are built before initViews because the click handlers registered there use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        screenManager = new ScreenManager(this);
        selectCustomerManager = new SelectCustomerManager(this, false);
        List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
        if (CollectionUtils.isNotEmpty(roleAppPermissionList)) {
            for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
                if (roleAppPermission == null || roleAppPermission.getCode() == null) {
                    continue;
                }
                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.billingOnlyMy)) {
                    canAddOrder = false;
                    break;
                }
            }
        }
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The order matters. The adapter must exist before initListView binds it, and initListView
     * must run before initEditText, which hands pullToRefreshListView to EditStatusManager. The
     * error view manager is created first because the closing loadOrders(0) may report into it.
     */
    public void initViews() {
        setTitle(R.string.title_pre_order_goods_order_list);
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_common_list));
        showBackKey();
        //初始化adapter
        initAdapter();
        initOrderLayout();
        initOrderTimeButton();
        //初始化ListView
        initListView();
        //搜索框相关
        initEditText();
        initClick();
        showLoading();
        loadOrders(0);
    }

    /**
     * 获得排序布局
     */
    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    /**
     * 初始化订货日期按钮
     */
    private void initOrderTimeButton() {
        // Makes order-date descending the default sort and marks this button as selected, matching
        // the state that sortByButton later reads and toggles.
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_order_goods_time);
        orderSorts = LoadOrderPlacingListAsyncTask.orderDateDescOrders;
        orderButton.setRightImage(R.mipmap.arrow_desc);
        orderButton.setTextColor(getResources().getColor(R.color.main_color));
        orderButton.setBackgroundResource(R.drawable.underline_green_bottom);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    /**
     * All four views share this activity's onClick; the order-date button has no case of its own
     * and reaches the default branch there.
     */
    private void initClick() {
        //加号
        setViewClickListener(R.id.iv_add, this);
        //筛选
        setViewClickListener(R.id.ob_screen, this);
        //排序
        setViewClickListener(R.id.ob_order, this);
        //订货日期
        setViewClickListener(R.id.ob_order_goods_time, this);
    }


    /**
     * Mode BOTH enables pull-down, which reloads from offset 0, and pull-up, which loads the next
     * page. The last-row listener also loads the next page, so paging can start from either path.
     */
    private void initListView() {
        // 设置listview属性
        pullToRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_common_list);
        pullToRefreshListView.setAdapter(orderAdapter);
        pullToRefreshListView.setOnItemClickListener(itemClickListener);
        pullToRefreshListView.setShowBackTop(true);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Fires each time the last row becomes visible; skipped while a request is
                // already in flight so the same page is not requested and appended twice.
                if (loading) {
                    return;
                }
                showLoading();
                loadOrders(page);
            }
        });
    }

    //列表项点击监听
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Opens the details screen with only the record id; the clicked position maps straight to
        // the adapter row.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // 取消编辑模式
            editStatusManager.cancelEdit();
            // 跳到订货单详细界面获得选中项;
            OrderPlacingVo selectOrder = orderAdapter.getItem(position);
            Bundle data = new Bundle();
            data.putString("id", selectOrder.getId());
            startActivityForResult(OrderGoodsDetailsActivity.class, data);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Each keyword reported by SearchKeyWordListener replaces searchKeyWord and reloads from
     * offset 0, without the loading dialog the other reloads show. The keyword then stays in every
     * later request, paging included.
     */
    private void initEditText() {
        // 查找框
        EditText editText = (EditText) findViewById(R.id.et_find);
        // 查找框文字变化监听
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                searchKeyWord = keyWord;
                loadOrders(0);
            }
        });
        // 查找框获得焦点监听
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Links the search box with the list; onClick and item clicks call cancelEdit on it before
        // acting.
        editStatusManager = new EditStatusManager(this, editText, pullToRefreshListView);
    }

    private void initAdapter() {
        orderAdapter = new CommonAdapter<OrderPlacingVo>(this, R.layout.item_order_goods) {

            // Binds one row, sending money values through formatToGroupDecimal and text fields
            // through ObjectUtils.toString. Both button listeners are set again on every bind and
            // capture this row's orderVo, so a recycled view acts on the record it currently
            // shows.
            @Override
            public void convert(final int position, ViewHolder viewHolder, final OrderPlacingVo orderVo) {
                viewHolder.setText(R.id.txt_customer_name, ObjectUtils.toString(orderVo.getCustomerName()));
                viewHolder.setDate(R.id.txt_order_goods_date, orderVo.getOrderDate());
                viewHolder.setText(R.id.txt_order_goods_code, ObjectUtils.toString(orderVo.getCode()));
                viewHolder.setText(R.id.txt_order_goods_money, NumberFormatUtils.formatToGroupDecimal(orderVo.getTotalMoney()));
                viewHolder.setText(R.id.txt_goods_brand_name, ObjectUtils.toString(orderVo.getGoodsBrandName()));
                viewHolder.setText(R.id.txt_sum_pre_receipt_money, NumberFormatUtils.formatToGroupDecimal(orderVo.getReceiptMoney()));
                //底部空白，用于显示加号
                viewHolder.setPadding(Common.ITEM_PADDING, getCount());
                viewHolder.getView(R.id.tv_deliver_goods).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Online, delivery first checks the user's handover state in deliverOrder;
                        // offline, it opens the delivery screen directly without that check.
                        if (NetworkUtils.isAvailable(OrderGoodsListActivity.this)) {
                            deliverOrder(orderVo);
                        } else {
                            openDeliveryOrder(orderVo);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                viewHolder.getView(R.id.tv_pre_receipts).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        Bundle d = new Bundle();
                        // Request code 1 makes a successful return reload the list from offset 0
                        // in onActivityResult. The bundle carries the order's id, code, customer,
                        // brand and both money totals.
                        d.putInt("tag", 141);
                        d.putString("order_goods_id", orderVo.getId());//订货单id
                        d.putString("pre_order_goods_code", orderVo.getCode());//订货单号
                        d.putString("customer_id", orderVo.getCustomer());
                        d.putString("customer_name", orderVo.getCustomerName());
                        d.putString("brand_name", orderVo.getGoodsBrandName());
                        d.putSerializable("this_order_goods_money", orderVo.getTotalMoney());
                        d.putSerializable("sum_receipt_money", orderVo.getReceiptMoney());
                        startActivityForResult(EditPreReceiptActivity.class, d, 1);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        };
    }

    /**
     * Loads the current user's handover-account records and opens the delivery screen unless the
     * first record's last handover date is later than now, in which case a toast refuses. For
     * example, a last handover date of tomorrow 00:00 checked at 15:00 today blocks the order. A
     * failed status shows the task message and opens nothing, while a null result or an empty list
     * opens the screen.
     */
    private void deliverOrder(final OrderPlacingVo orderVo) {
        showLoading();
        LoadHandOverAccountsListAsyncTask task = new LoadHandOverAccountsListAsyncTask(this,
                0, PrincipalUtils.getId(this), null, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {

            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult result) {
                if (null != result) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(OrderGoodsListActivity.this, result, Common.LOAD);
                    } else {
                        List<HandOverAccounts> salesHandoverAccountsList = result.getHandOverAccounts();
                        if (CollectionUtils.isNotEmpty(salesHandoverAccountsList)) {
                            Date lastHandoverDate = salesHandoverAccountsList.get(0).getLastHandOverDate();
                            if (null != lastHandoverDate && DateUtils.now().before(lastHandoverDate)) {
                                ToastUtils.showLong("您今天已经交过账了，无法再继续开单，如需继续开单，请联系后勤人员取消交账。");
                            } else {
                                openDeliveryOrder(orderVo);
                            }
                        } else {
                            openDeliveryOrder(orderVo);
                        }
                    }
                } else {
                    openDeliveryOrder(orderVo);
                }
                // Runs on every branch, closing the dialog opened by the showLoading at the top.
                dismissLoading();
            }
        }
        );
        task.execute();
    }

    /**
     * not_used_money is the receipt money minus the money already delivered: 500 received and 200
     * delivered passes 300. Request code 1 reloads the list when the delivery screen returns OK.
     */
    private void openDeliveryOrder(OrderPlacingVo orderVo) {
        Bundle bundle = new Bundle();
        bundle.putString("order_goods_id", orderVo.getId());
        bundle.putString("customer_id", orderVo.getCustomer());
        bundle.putSerializable("not_used_money",
                NumberUtils.subtract(orderVo.getReceiptMoney(), orderVo.getDeliverMoney()));
        startActivityForResult(OrderGoodsDeliveryOrderActivity.class, bundle, 1);
    }

    /**
     * 加载列表数据
     *
     * @param offset 页码，0为首页
     */
    private void loadOrders(final int offset) {
        // Pass 0 to reload from the top or page to append the next page. searchKeyWord, mParams
        // and orderSorts are read when the task is created, so callers update them before calling.
        LoadOrderPlacingListAsyncTask loadOrdersTask =
                new LoadOrderPlacingListAsyncTask(this, offset, searchKeyWord, mParams, orderSorts);
        loadOrdersTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderPlacingListAsyncTaskResult>() {
            @Override
            public void action(LoadOrderPlacingListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        // A failed status shows the error view only while nothing has been paged
                        // yet or a keyword is active. A later page failure with no keyword leaves
                        // the current rows on screen.
                        AsyncTaskUtils.handleMessage(OrderGoodsListActivity.this, result,
                                Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String msg) {
                                        // 向加载错误视图添加加载失败信息
                                        if (page == 0 || StringUtils.isNotEmpty(searchKeyWord)) {
                                            showLoadError(msg);
                                        }
                                    }

                                });
                    } else {
                        List<OrderPlacingVo> orderPlacingVos = result.getOrderPlacingVos();
                        if (CollectionUtils.isEmpty(orderPlacingVos)) {
                            // An empty first page clears the adapter with null and reports no
                            // data. An empty later page only reports no more data, and page stays
                            // as it is, so the next scroll asks for the same offset again.
                            if (offset == 0) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                        OrderGoodsListActivity.this, result, R.string.no_data));
                                orderAdapter.notifyDataSetChanged(null);
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                        OrderGoodsListActivity.this, result, R.string.no_more_data));
                            }
                        } else {
                            //加载首页时，替换原数据，否则直接添加
                            if (offset == 0) {
                                orderAdapter.notifyDataSetChanged(orderPlacingVos);
                                page = 1;
                            } else {
                                orderAdapter.addItems(orderPlacingVos);
                                page++;
                            }
                        }
                        // The error view is hidden only when rows arrived, so an empty first page
                        // leaves an earlier error view in place.
                        if (CollectionUtils.isNotEmpty(orderPlacingVos)) {
                            loadErrorViewManager.hide();
                        }
                    }
                } else {
                    // A null result counts as a load failure and shows the error view only before
                    // any page has loaded.
                    if (page == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(OrderGoodsListActivity.this, null,
                                R.string.loading_fail));
                    }
                }
                // These run for every outcome, so the paging lock is released and both the pull
                // indicator and the loading dialog close even on failure.
                loading = false;
                pullToRefreshListView.onRefreshComplete();
                dismissLoading();
            }

            //显示加载错误视图
            void showLoadError(String message) {
                //向加载错误视图添加加载失败信息
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        //重新加载
                        showLoading();
                        loadOrders(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        // Set before execute so that a last-row or pull-up event arriving while the task runs is
        // ignored.
        loading = true;
        loadOrdersTask.execute();
    }

    /**
     * Every click first cancels search edit mode. The plus button opens customer selection and
     * passes canAddOrder to it; a chosen customer opens the add-order screen with request code 1,
     * so saving there reloads this list.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        //取消编辑模式
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.iv_add:
                //加号,显示选择客户页面
                selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                    @Override
                    public boolean callback(Customer result) {
                        if (result != null) {
                            //显示订货单添加界面
                            Bundle data = new Bundle();
                            data.putString("customer_id", result.getId());
                            data.putString("customer_name", result.getName());
                            data.putString("warehouse", result.getDeliveryWarehouse());
                            data.putString("load_type", "add");
                            startActivityForResult(EditOrderGoodsActivity.class, data, 1);
                        }
                        return true;
                    }
                }, -1, true, canAddOrder);
                break;
            case R.id.ob_screen:
                //筛选
                screenManager.show(LoadOrderPlacingFieldFilterParameterListAsyncTask.class, mParams,
                        new ScreenFragment.ScreenCallback() {
                            @Override
                            public void callback(ScreenResult result) {
                                // Reloads only when the filter screen returns params that
                                // screenManager.compare judges different from mParams, so closing
                                // it unchanged costs no request.
                                if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                                    mParams = result.getParams();
                                    // 刷新界面
                                    showLoading();
                                    loadOrders(0);
                                }
                            }
                        });
                break;
            case R.id.ob_order:
                //排序
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(this.orderLayout, pullToRefreshListView,
                            (OrderButton) v);
                }
                // 切换显示隐藏
                orderViewAnimation.switchVisility();
                break;
            default:
                //排序按钮
                if (v instanceof OrderButton) {
                    OrderButton orderButton = (OrderButton) v;
                    sortByButton(orderButton);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 排序按钮点击事件响应的方法
     */
    private void sortByButton(OrderButton orderButton) {
        // Checked means a descending arrow and, for the order-date button, the date-descending
        // sort; unchecked means an ascending arrow and sort. Other buttons change only the arrow
        // and the highlight, while orderSorts keeps its value. The previous button is switched off
        // only when it differs from the clicked one, and then the list reloads from offset 0.
        int rightImageId = R.mipmap.arrow_desc;
        if (orderButton.isChecked()) {
            //降序箭头
            rightImageId = R.mipmap.arrow_desc;
            //根据按钮显示获取不同的排序数组
            if (orderButton.getId() == R.id.ob_order_goods_time) {
                orderSorts = LoadOrderPlacingListAsyncTask.orderDateDescOrders;
            }
        } else {
            //升序箭头
            rightImageId = R.mipmap.arrow_asc;
            //根据按钮显示获取不同的排序数组
            if (orderButton.getId() == R.id.ob_order_goods_time) {
                orderSorts = LoadOrderPlacingListAsyncTask.orderDateAscOrders;
            }
        }
        if (null != selectedOrderButton && !orderButton.equals(selectedOrderButton)) {
            //关闭原来的选中的按钮
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(rightImageId);
        selectedOrderButton = orderButton;
        showLoading();
        loadOrders(0);
    }



    /**
     * Pull-down always reloads from offset 0 with the loading dialog, without checking the loading
     * flag.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener =
            new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                    showLoading();
                    loadOrders(0);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                    // Pull-up asks for the next page without the loading dialog, unlike pull-down,
                    // which reloads from page 0. While a request is in flight its callback
                    // completes the refresh indicator.
                    if (loading) {
                        return;
                    }
                    loadOrders(page);
                }
            };

    /**
     * Acts only on RESULT_OK with non-null data. Request code 1, used by the add-order, delivery
     * and pre-receipt screens, reloads the list. Any other request code passes the same data back
     * to this activity's caller and closes the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    //刷新本界面订货单列表
                    showLoading();
                    loadOrders(0);
                    break;
                default:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
    }



    /**
     * This override and the lifecycle overrides below only wrap the superclass calls with
     * instrumentation begin and end hooks.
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

    /**
     * Start and stop are reported to the application state monitor before the superclass call.
     */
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
