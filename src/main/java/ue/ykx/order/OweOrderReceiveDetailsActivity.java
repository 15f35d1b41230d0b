/*
 * Displays one owe-order receive document, fetched by the "id" intent extra, as a header of
 * summary fields above a pull-to-refresh list of the orders it covers. onCreate builds the views
 * and calls loadingData. The load callback stores oweOrderReceive and the order rows, and
 * refreshView fills the header and sets up the iv_update action button. That button approves a
 * created document or confirms an approved one, and each success reloads everything through
 * loadingData. Swiping an order row loads that order and, if it is receivable, opens
 * ReceiptsActivity; returning from it reloads again.
 */
package ue.ykx.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ApproveOweOrderReceiveAsyncTask;
import ue.core.biz.asynctask.ConfirmOweOrderReceiveAsyncTask;
import ue.core.biz.asynctask.LoadOrderDetailAsyncTask;
import ue.core.biz.asynctask.LoadOweOrderReceiveOrderAsyncTask;
import ue.core.biz.asynctask.result.LoadOrderDetailAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOweOrderReceiveOrderAsyncTaskResult;
import ue.core.biz.entity.OweOrderReceive;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.OweOrderReceiveOrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * 欠款收入详情Activity
 */
@NBSInstrumented
public class OweOrderReceiveDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Trace unit field for the instrumentation agent; nothing in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Holds an inflated header view as its first row, so the item click listener has to map list
     * positions to adapter positions.
     */
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<OweOrderReceiveOrderVo> orderAdapter;    // 订单vo的适配器
    /**
     * Order rows from the latest successful load; each reload replaces them instead of appending.
     */
    private List<OweOrderReceiveOrderVo> oweOrderReceiveOrders;
    /**
     * Document currently shown; null until the first successful load. onClick and the dialog
     * callbacks read it without a null check, relying on iv_update staying hidden until
     * refreshView has run.
     */
    private OweOrderReceive oweOrderReceive;

    /**
     * Value of the "id" extra, handed to LoadOweOrderReceiveOrderAsyncTask on the first load and
     * on every reload.
     */
    private String orderId;
    private TextView receivePersonView;  //收款人
    private TextView receiveDateView;    // 收款日期
    private TextView receiveTotalMoneyView; //收款总额
    private TextView salesmanNameView; //业务员
    private TextView statusView; // 收款单状态
    private TextView receiveBillsView; //收款笔数
    private TextView remarkView; // 备注
    /**
     * Swaps the list for an error view with a retry handler when loading fails; hide() brings the
     * list back after a successful load.
     */
    private LoadErrorViewManager loadErrorViewManager;

    // listView侧滑菜单
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, int position) {
            // Builds a single receipts item for every row, so the menu click listener ignores the
            // index it receives.
            SwipeMenuItem item;
            // 创建"收款"菜单项
            item = new SwipeMenuItem(
                    getApplicationContext());
            item.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            item.setTitle(R.string.receipts);
            item.setTitleSize(Common.SWIPE_SIZE);
            item.setTitleColor(Color.WHITE);
            item.setBackground(R.color.main_color);
            menu.addMenuItem(item);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the instrumentation trace before anything else; activityCreateEndIns closes it
        // only after the first load has been started.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_details);

        // 获取传递过来的orderId
        Intent intent = getIntent();
        // getStringExtra returns null when the caller passed no "id"; the value goes to the load
        // task unchanged.
        orderId = intent.getStringExtra("id");

        initView();
        // The loading indicator shown here is dismissed by the load callback on every outcome.
        showLoading();
        loadingData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        // Both toolbar buttons start hidden; refreshView later reveals iv_update only for statuses
        // that have an action, and iv_print is not shown anywhere in this class.
        findViewById(R.id.iv_update).setVisibility(View.GONE);
        findViewById(R.id.iv_print).setVisibility(View.GONE);
        setTitle(R.string.title_owe_order_receive_details);
        showBackKey();

        // The adapter must exist before initListView attaches it, and the list must exist before
        // LoadErrorViewManager wraps it, so this order matters.
        initAdapter();
        initListView();
        initTextViews();
        initClick();
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void initAdapter() {
        // Each row shows one order of the document: customer, order status, code, order date, bill
        // count, and the receivable, debt and currently received amounts as grouped decimals.
        orderAdapter = new CommonAdapter<OweOrderReceiveOrderVo>(this, R.layout.item_owe_order_receive_details) {
            @Override
            public void convert(int pos, ViewHolder holder, OweOrderReceiveOrderVo item) {
                holder.setText(R.id.txt_customer_name, ObjectUtils.toString(item.getCustomerName()));
                // Uses the order-level status mapper, which is separate from
                // getOweOrderReceiveStatus used for the header's status.
                holder.setText(R.id.txt_status, Utils.getOweOrderReceiveOrderStatus(OweOrderReceiveDetailsActivity.this, item.getStatus()));
                holder.setText(R.id.txt_code, ObjectUtils.toString(item.getCode()));
                holder.setDate(R.id.txt_order_date, item.getOrderDate());
                holder.setText(R.id.txt_bills, NumberFormatUtils.formatToInteger(item.getBills()));
                holder.setText(R.id.txt_receivable_money, NumberFormatUtils.formatToGroupDecimal(item.getReceivableMoney()));
                holder.setText(R.id.txt_debt_money, NumberFormatUtils.formatToGroupDecimal(item.getDebtMoney()));
                holder.setText(R.id.txt_receipt_money, NumberFormatUtils.formatToGroupDecimal(item.getCurrentReceiptMoney()));
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_common_details);

        // The header layout is inflated and added before setAdapter, and it then scrolls with the
        // rows.
        View view = View.inflate(this, R.layout.header_owe_order_receive_details, null);
        listView.addHeaderView(view);
        listView.setShowBackTop(true);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnMenuItemClickListener(menuItemClickListener);
        listView.setOnItemClickListener(itemClickListener);
        // 设置listView下拉刷新
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                // Shows the loading indicator; loadingData's callback both completes the pull
                // gesture and dismisses it.
                showLoading();
                loadingData();
            }
        });
        listView.setAdapter(orderAdapter);
    }

    // 右滑点击监视
    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // Takes the adapter item at the menu position and starts a receipt for that row's
            // order id.
            OweOrderReceiveOrderVo vo = orderAdapter.getItem(position);
            startReceiptForOrder(vo.getOrder());
            // Returning false lets the swipe menu close after the click.
            return false;
        }
    };

    // 点击列表项
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Position 0 is the header view, so taps on it do nothing. A tap on the first order
            // row arrives as position 1 and maps to adapter item 0.
            if (position > 0) {
                OweOrderReceiveOrderVo vo = orderAdapter.getItem(position - 1);
                if (vo != null) {
                    // Opens the order's details with its id under "id" and "if_on_line" set to
                    // true.
                    Bundle bundle = new Bundle();
                    bundle.putString("id", vo.getOrder());
                    bundle.putBoolean("if_on_line", true);
                    startActivity(OrderDetailsActivity.class, bundle);
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Looks up the header fields once; refreshView writes to them after each successful load.
     */
    private void initTextViews(){
        receivePersonView = (TextView) findViewById(R.id.txt_receive_person);
        receiveDateView = (TextView) findViewById(R.id.txt_receive_date);
        receiveTotalMoneyView = (TextView) findViewById(R.id.txt_receive_total_money);
        salesmanNameView = (TextView) findViewById(R.id.txt_salesman_name);
        receiveBillsView = (TextView) findViewById(R.id.txt_receive_bills);
        statusView = (TextView) findViewById(R.id.txt_status);
        remarkView = (TextView) findViewById(R.id.txt_remark);
    }

    /**
     * Fetches the document and its order rows for orderId. Called from onCreate, pull-to-refresh,
     * the retry button, after approve or confirm succeeds, and from onActivityResult.
     */
    private void loadingData() {
        LoadOweOrderReceiveOrderAsyncTask loadOweOrderReceiveOrderAsyncTask = new LoadOweOrderReceiveOrderAsyncTask(this, orderId);
        loadOweOrderReceiveOrderAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadOweOrderReceiveOrderAsyncTaskResult>() {
            @Override
            public void action(LoadOweOrderReceiveOrderAsyncTaskResult result) {
                // Three paths end in the error view: a null result, a non-success status (message
                // supplied through handleMessage), or success that carries no document.
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        oweOrderReceive = result.getOweOrderReceive();
                        if (oweOrderReceive != null) {
                            // Fills the header first, then replaces the adapter's data with the
                            // new rows and hides the error view.
                            refreshView();
                            oweOrderReceiveOrders = result.getOweOrderReceiveOrders();
                            orderAdapter.notifyDataSetChanged(oweOrderReceiveOrders);
                            loadErrorViewManager.hide();
                        } else {
                            showLoadError(AsyncTaskUtils.getMessageString(OweOrderReceiveDetailsActivity.this, null, R.string.loading_fail));
                        }
                    } else {
                        // 加载失败
                        AsyncTaskUtils.handleMessage(OweOrderReceiveDetailsActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                showLoadError(errorMessage);
                            }
                        });
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(OweOrderReceiveDetailsActivity.this, null, R.string.loading_fail));
                }
                // Runs on every outcome so neither the pull spinner nor the loading indicator
                // stays up.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry button shows the loading indicator and calls loadingData again with the
            // same orderId.
            private void showLoadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadingData();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadOweOrderReceiveOrderAsyncTask.execute();
    }

    /**
     * 刷新视图
     */
    public void refreshView() {
        receivePersonView.setText(ObjectUtils.toString(oweOrderReceive.getReceiverName()));
        statusView.setText(Utils.getOweOrderReceiveStatus(this, oweOrderReceive.getStatus()));
        // Formats the receive date with the yyyyMmDdHhMm pattern from DateFormatUtils.
        receiveDateView.setText(DateFormatUtils.format(oweOrderReceive.getReceiveDate(), DateFormatUtils.yyyyMmDdHhMm));
        salesmanNameView.setText(ObjectUtils.toString(oweOrderReceive.getSalesmanName()));
        receiveTotalMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(oweOrderReceive.getReceiveMoney()));
        receiveBillsView.setText(NumberFormatUtils.formatToInteger(oweOrderReceive.getReceiveBills()));
        // trimToEmpty shows a null remark as an empty string and strips surrounding whitespace.
        remarkView.setText(StringUtils.trimToEmpty(oweOrderReceive.getRemark()));

        // iv_update is shown only for created or approved documents, and only to users with
        // mgmtApp authorization. Created shows the approve icon, approved shows the finish icon,
        // and any other status hides the button. For example, an approved document viewed without
        // mgmtApp keeps it hidden.
        if (OweOrderReceive.Status.created.equals(oweOrderReceive.getStatus())) {
            if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                findViewById(R.id.iv_update).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.iv_update)).setImageResource(R.mipmap.icon_approved);
            } else {
                findViewById(R.id.iv_update).setVisibility(View.GONE);
            }
            // The button is enabled even when hidden; hidden views receive no clicks, so
            // visibility alone gates the action.
            findViewById(R.id.iv_update).setEnabled(true);
        } else if (OweOrderReceive.Status.approved.equals(oweOrderReceive.getStatus())) {
            if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                findViewById(R.id.iv_update).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.iv_update)).setImageResource(R.mipmap.icon_finish);
            } else {
                findViewById(R.id.iv_update).setVisibility(View.GONE);
            }
            findViewById(R.id.iv_update).setEnabled(true);
        } else {
            // Other statuses hide the button, so when onClick runs the status checked there is
            // created or approved.
            findViewById(R.id.iv_update).setVisibility(View.GONE);
        }
    }

    /**
     * 设置监听
     */
    private void initClick() {
        // iv_update is the only view routed to this activity's onClick.
        setViewClickListener(R.id.iv_update, this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Dispatches on the current status to match the icon refreshView chose: created opens the
        // approve dialog, approved opens the confirm dialog.
        if (v.getId() == R.id.iv_update) {
            if (OweOrderReceive.Status.created.equals(oweOrderReceive.getStatus())) {
                showApproveDialog();
            } else if (OweOrderReceive.Status.approved.equals(oweOrderReceive.getStatus())) {
                showConfirmDialog();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 显示批准单据的信息提示框
     */
    private void showApproveDialog() {
        // The dialog's handler checks for a non-empty document id before sending the approval.
        DialogUtils.commonDialog(this, R.string.dialog_title_owe_order_receive_approve, R.string.dialog_title_owe_order_receive_approve_tips,
                R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (StringUtils.isNotEmpty(oweOrderReceive.getId())) {
                            approveOrder();
                        }
                    }
                });
    }

    /**
     * 异步请求批准单据
     */
    private void approveOrder() {
        // Sends the approve request for the loaded document's id. On success it shows a toast and
        // reloads, so the status, button icon and rows show the new state. On failure it reports
        // through handleMessage in the SAVE context.
        ApproveOweOrderReceiveAsyncTask approveOweOrderReceiveAsyncTask = new ApproveOweOrderReceiveAsyncTask(this, oweOrderReceive.getId());
        approveOweOrderReceiveAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(OweOrderReceiveDetailsActivity.this, result, R.string.approved_success));
                    loadingData(); // 重新刷新界面
                } else {
                    AsyncTaskUtils.handleMessage(OweOrderReceiveDetailsActivity.this, result, Common.SAVE);
                }
                // Runs on both outcomes to clear any loading indicator.
                dismissLoading();
            }
        });
        approveOweOrderReceiveAsyncTask.execute();
    }

    /**
     * 显示确认单据的信息提示框
     */
    private void showConfirmDialog() {
        // Same flow as approval, but it uses showDialog and leads to the confirm task.
        DialogUtils.showDialog(this, R.string.dialog_title_owe_order_receive_confirm, R.string.dialog_title_owe_order_receive_confirm_tips,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (StringUtils.isNotEmpty(oweOrderReceive.getId())) {
                            confirmOrder();
                        }
                    }
                });
    }

    /**
     * 异步请求确认单据
     */
    private void confirmOrder() {
        // On success shows the save-success message and reloads; on failure reports through
        // handleMessage in the SAVE context.
        ConfirmOweOrderReceiveAsyncTask confirmOweOrderReceiveAsyncTask = new ConfirmOweOrderReceiveAsyncTask(this, oweOrderReceive.getId());
        confirmOweOrderReceiveAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(OweOrderReceiveDetailsActivity.this, result, R.string.save_success));
                    loadingData(); // 重新刷新界面
                } else {
                    AsyncTaskUtils.handleMessage(OweOrderReceiveDetailsActivity.this, result, Common.SAVE);
                }
                dismissLoading();
            }
        });
        confirmOweOrderReceiveAsyncTask.execute();
    }

    /**
     * 开始收款
     */
    private void startReceiptForOrder(final String orderId) {
        // Loads the order before opening receipts, because the decision depends on the loaded
        // OrderVo's receivable flag.
        LoadOrderDetailAsyncTask loadOrderDetailAsyncTask = new LoadOrderDetailAsyncTask(this, orderId, true, true, false);
        loadOrderDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderDetailAsyncTaskResult>() {
            @Override
            public void action(LoadOrderDetailAsyncTaskResult result) {

                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        // 获取订单信息
                        OrderVo orderVo = result.getOrder();
                        // A null order, a failed status or a null result each show the same
                        // loading-failure toast and open nothing.
                        if (orderVo != null) {
                            // 判断该订单是否可以收款
                            if (BooleanUtils.isTrue(orderVo.isReceivable())) {
                                Bundle bundle = new Bundle();
                                // ReceiptsActivity receives the receipt type code, order id and
                                // customer id. It is started for result with ORDER_RECEIPTS, so
                                // onActivityResult reloads this screen afterward.
                                bundle.putInt("receipt_type", 21);
                                bundle.putString("order_id", orderVo.getId());
                                bundle.putString("customer_id", orderVo.getCustomer());
                                startActivityForResult(ReceiptsActivity.class, bundle, Common.ORDER_RECEIPTS);

                            } else {
                                // Reached when isReceivable() is false or null, since
                                // BooleanUtils.isTrue treats null as false.
                                ToastUtils.showLong("该订单不能收款，请检查后再操作。");
                            }
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(OweOrderReceiveDetailsActivity.this, null, R.string.loading_fail));
                        }
                    } else {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(OweOrderReceiveDetailsActivity.this, null, R.string.loading_fail));
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(OweOrderReceiveDetailsActivity.this, null, R.string.loading_fail));
                }
                // Dismisses the loading indicator on every outcome.
                dismissLoading();
            }
        });
        loadOrderDetailAsyncTask.execute();
    }

    /**
     * 返回方法，并刷新界面
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for any request and result code, including a receipt screen closed without
        // saving.
        loadingData(); // 重新刷新界面
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key event to the instrumentation agent, then leaves handling to the
        // superclass.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Begin and end markers bracket super.onRestart; onResume follows the same pattern.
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
        // Tells the state monitor the activity started; onStop reports the matching stop before
        // calling super.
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
