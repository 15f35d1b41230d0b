/*
 * Shows one record on a detail screen, either a vehicle scheduling record or a normal order, and
 * leaves loading and mode choice to a controller that calls back through
 * LogisticalOrderDetailActivityInterface. onCreate runs initData, then initView, then initEvent;
 * the views must be bound first because the display methods the controller can call write into
 * fields that initView assigns. Both display modes reuse the same header TextViews and only
 * relabel them. In scheduling mode the deliver button moves a record from created to beginned and
 * then ended through async tasks, and each success asks the controller to reload.
 */
package ue.ykx.logistics_application.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.biz.asynctask.BeginVehicleSchedulingAsyncTask;
import ue.core.biz.asynctask.EndVehicleSchedulingAsyncTask;
import ue.core.biz.entity.VehicleScheduling;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalOrderDetailActivityControllerInterface;
import ue.ykx.logistics_application.controller.LogisticalOrderDetailsActivityController;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
    参考实现
    0、初始化需要的组件和参数
    1、接口实现调用：通过controller调用
    3、接口调用返回
 */
@NBSInstrumented
public class LogisticalOrderDetailActivity extends BaseActivity implements View.OnClickListener,LogisticalOrderDetailActivityInterface{

    public NBSTraceUnit _nbs_trace;

    //中介层接口
    private LogisticalOrderDetailActivityControllerInterface controller;
    //listview
    private PullToRefreshSwipeMenuListView listView                                         ;
    //listView HeaderView
    private View headerView                                                                 ;
    // 启动当前Activity的Intent
    private Intent intent                                                                   ;

    ///////////////////////////////////以下为组件//////////////////////////////////////////////
    private TextView customerName                                                           ;   //客户名
    private TextView orderNo                                                                ;   //订单号
    private TextView status                                                                 ;   //状态
    private TextView orderDate                                                              ;   //订单日期
    private TextView driverLabel                                                            ;   //第3行左组件
    private TextView amount                                                                 ;   //第3行左值
    private TextView deliverymanLabel                                                       ;   //第3行右组件
    private TextView turnoverAmount                                                         ;   //第3行右值
    private TextView feeLabel                                                               ;   //第4行左组件
    private TextView fee                                                                    ;   //第4行左值
    private TextView preReceiptLabel                                                        ;   //第4行右组件
    private TextView preReceiptDeduction                                                    ;   //第4行右值
    private TextView discountLabel                                                          ;   //第5行左组件
    private TextView discountMoney                                                          ;   //第5行左值
    private TextView receiptLabel                                                           ;   //第6行左组件
    private TextView receipt                                                                ;   //第6行左值
    private TextView debtLabel                                                              ;   //第6行右组件
    private TextView debt                                                                   ;   //第6行右值
    private TextView orderTimeLabel                                                         ;   //第7行左组件
    private TextView deliverDate                                                            ;   //第7行左值
    private TextView operatorLabel                                                          ;   //第7行右组件
    private TextView operatorName                                                           ;   //第7行右值
    private TextView line8Label                                                             ;   //第8行左组件
    private TextView switchWarehouse                                                        ;   //切换仓库值
    private TextView line9Label                                                             ;   //第9行左组件
    private TextView unapprovedReasons                                                      ;   //未审核原因
    private TextView remark                                                                 ;   //备注
    private TextView orderListLink                                                          ;   //订单清单标题
    private ImageView updateButton                                                          ;   //修改按钮
    private ImageView printButton                                                           ;   //打印按钮
    private ImageView copyButton                                                            ;   //复制按钮
    private TextView deliverButton                                                          ;   //出车/收车按钮
    private ImageView signatureButton                                                       ;   //签收按钮
    /**
     * showCheLiangDiaoDuOrderInformations sets these four rows to GONE, and nothing in this class
     * sets them visible again.
     */
    private TableRow feePreReceiptRow                                                       ;   //费用/预收抵扣行
    private TableRow line7Row                                                               ;   //第7行组件
    private TableRow signatureRow                                                           ;   //签收行
    private TableRow line9Row                                                               ;   //第9行组件

    /**
     * Written only in loadSettingDetail's callback from the switchWarehouse setting, with false as
     * the fallback passed to getBooleanValue; true shows the tr_switch_warehouse row.
     */
    private boolean switchWarehouseEnabled                                                  ;   //设置-切换仓库

    /**
     *  重写父类方法，设置当前Activity layout，定义全局数据变量，初始化全局控件
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {//启动跟踪服务
        // Tracing starts before super.onCreate so the whole creation is measured, up to the
        // matching activityCreateEndIns call below.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        // The order matters: initData creates the controller, initView binds every field, and only
        // then does initEvent let the controller fill them.
        initData();
        initView();
        initEvent();

        NBSAppInstrumentation.activityCreateEndIns();

    }

    /**
     *  定义全局控件
     */
    private void initView() {
        showBackKey();
        initTopButtons();
        initHeaderView();
        initListView();
        initHeaderRows();

    }

    /**
     * Must run after initHeaderView, because these rows are looked up inside headerView, which is
     * inflated there; the copy button is always hidden on this screen.
     */
    private void initHeaderRows() {
        feePreReceiptRow = (TableRow) headerView.findViewById(R.id.tr_fee_pre_receipt_deduction);
        line7Row = (TableRow) headerView.findViewById(R.id.tr_line7);
        signatureRow = (TableRow) headerView.findViewById(R.id.tr_signature);
        line9Row = (TableRow) headerView.findViewById(R.id.tr_line9);
        copyButton = (ImageView)headerView.findViewById(R.id.iv_copy);
        copyButton.setVisibility(View.GONE);
    }

    /**
     * Only the update icon is routed to onClick here; its visibility is later switched by
     * updateActionsByStatus.
     */
    private void initTopButtons() {
        updateButton = (ImageView)findViewById(R.id.iv_update);
        updateButton.setOnClickListener(this);
        printButton = (ImageView)findViewById(R.id.iv_print);
        signatureButton = (ImageView)findViewById(R.id.iv_signature);
    }

    /**
     * The header is inflated with no parent and attached to the list before initEvent lets the
     * controller set an adapter, so it scrolls together with the list rows.
     */
    private void initHeaderView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order_details);

        headerView = View.inflate(this, R.layout.header_order_details, null);
        listView.addHeaderView(headerView);


        listView.setShowBackTop(true);


        deliverButton = (TextView) headerView.findViewById(R.id.tv_deliver);
        deliverButton.setOnClickListener(this);

        customerName = (TextView) headerView.findViewById(R.id.txt_customer_name);
        orderNo = (TextView) headerView.findViewById(R.id.txt_no);
        orderDate = (TextView) headerView.findViewById(R.id.txt_orders_date);
        status = (TextView) headerView.findViewById(R.id.txt_status);
        driverLabel = (TextView) headerView.findViewById(R.id.tv_line3_left);
        amount = (TextView) headerView.findViewById(R.id.txt_amount);
        deliverymanLabel = (TextView) headerView.findViewById(R.id.tv_line3_right);
        turnoverAmount = (TextView) headerView.findViewById(R.id.txt_turnover_amount);
        feeLabel = (TextView) headerView.findViewById(R.id.tv_line4_left);
        fee = (TextView) headerView.findViewById(R.id.txt_fee);
        preReceiptLabel = (TextView) headerView.findViewById(R.id.tv_line4_right);
        preReceiptDeduction = (TextView) headerView.findViewById(R.id.txt_pre_receipt_deduction);
        discountLabel = (TextView) headerView.findViewById(R.id.tv_line5_left);
        discountMoney = (TextView) headerView.findViewById(R.id.txt_discount_money);
        receiptLabel = (TextView) headerView.findViewById(R.id.tv_line6_left);
        receipt = (TextView) headerView.findViewById(R.id.txt_receipt);
        debtLabel = (TextView) headerView.findViewById(R.id.tv_line6_right);
        debt = (TextView) headerView.findViewById(R.id.txt_debt);
        orderTimeLabel = (TextView) headerView.findViewById(R.id.tv_line7_left);
        deliverDate = (TextView) headerView.findViewById(R.id.txt_deliver_date);
        operatorLabel = (TextView) headerView.findViewById(R.id.tv_line7_right);
        operatorName = (TextView) headerView.findViewById(R.id.txt_operator);
        line8Label = (TextView) headerView.findViewById(R.id.tv_line8_left);
        line9Label = (TextView) headerView.findViewById(R.id.tv_line9_left);
        unapprovedReasons = (TextView) headerView.findViewById(R.id.txt_unapproved_reasons);
        switchWarehouse = (TextView) headerView.findViewById(R.id.txt_switch_warehouse);
        remark = (TextView) headerView.findViewById(R.id.txt_remark);
        orderListLink = (TextView) headerView.findViewById(R.id.tv_order_inventory);

        // tb_more and tb_remark are looked up in the activity layout, not in the header.
        findViewById(R.id.tb_more).setVisibility(View.GONE);
        findViewById(R.id.tb_remark).setVisibility(View.VISIBLE);
    }

    /**
     * 主要功能{1}：定义当前Activity的相关数据还有全局变量
     */
    private void initData() {
        // The activity is passed twice, since it is both the context and the view interface the
        // controller reports back to.
        controller = new LogisticalOrderDetailsActivityController(this,this);
        intent = this.getIntent();
    }

    /**
     * 主要功能{1}：调用中介层接口
     * 事件点{1}：实现调用接口事件点
     */
    private void initEvent() {
        // The adapter is created first, then processIntent reads the Intent, and loading runs
        // last; getType and getOrderId, used later in onClick, return what the controller holds.
        controller.createListViewAdapter();
        controller.processIntent(intent);         //中介层调用接口,将Intent里面的数据提取出来
        controller.loadingOrdersData();           //执行查询订单操作
    }


    /**
     * 主要功能{2}：接口方法
     * @param idString 标题
     */
    @Override
    public void setTextViewText(String idString) {
        setTitle(idString);
    }

    @Override
    public void setCheLiangDiaoDuOrderDetailListViewAdapter(CommonAdapter<OrderVo> orderInventoryListViewAdapter) {
        // Both adapter setters replace the adapter of the same list, so whichever mode was set
        // last decides what the list shows.
        listView.setAdapter(orderInventoryListViewAdapter);
    }

    @Override
    public void showCheLiangDiaoDuOrderInformations(VehicleSchedulingVo order) {
        // In scheduling mode the customer-name field shows the plate number and the number field
        // shows the record code.
        customerName.setText(order.getPlateNumber());
        orderNo.setText(order.getCode());
        // A null status shows an empty string, and updateActionsByStatus then leaves the button
        // and update icon as they were.
        status.setText(order.getStatus() != null ? Utils.getVehicleSchedulingStatus(LogisticalOrderDetailActivity.this, order.getStatus().toString()) : "");
        updateActionsByStatus(order.getStatus());
        driverLabel.setText("司机:");
        amount.setText(order.getDriver());
        deliverymanLabel.setText("配送员:");
        turnoverAmount.setText(order.getPrincipals());
        discountLabel.setText("派车时间:");
        // The send date appears under the discount label, formatted with the yyyyMmDdHhMm pattern.
        discountMoney.setText(DateFormatUtils.format(order.getSendDate(), DateFormatUtils.yyyyMmDdHhMm));
        receiptLabel.setText("本车容积:");
        receipt.setText(NumberFormatUtils.format(order.getVolume()));
        debtLabel.setText("订单总体积:");
        debt.setText(NumberFormatUtils.format(order.getTotalVolume()));
        switchWarehouse.setText(ObjectUtils.toString(order.getSwitchWarehouse()));
        remark.setText(order.getRemark());


        feePreReceiptRow.setVisibility(View.GONE);
        line7Row.setVisibility(View.GONE);
        signatureRow.setVisibility(View.GONE);
        line9Row.setVisibility(View.GONE);

        orderListLink.setText("订单清单");
    }

    /**
     * Maps scheduling status to actions: created shows the out_car button and the update icon,
     * beginned shows in_car and hides the icon, and ended or finished hide both. A null status
     * changes nothing. The R.id.iv_update lookup returns the same view as updateButton.
     */
    private void updateActionsByStatus(VehicleScheduling.Status status) {
        if (status != null) {
            switch (status) {
                case created:
                    deliverButton.setText(R.string.out_car);
                    deliverButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_update).setVisibility(View.VISIBLE);
                    break;
                case beginned:
                    deliverButton.setText(R.string.in_car);
                    deliverButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_update).setVisibility(View.GONE);
                    break;
                case ended:
                    deliverButton.setVisibility(View.GONE);
                    findViewById(R.id.iv_update).setVisibility(View.GONE);
                    break;
                case finished:
                    deliverButton.setVisibility(View.GONE);
                    findViewById(R.id.iv_update).setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void showNormalOrderInformations(OrderVo order) {
        customerName.setText(order.getCustomerName());
        // The number field shows the order id here, not a code.
        orderNo.setText(order.getId());
        orderDate.setText(DateFormatUtils.format(order.getOrderDate()));
        status.setText(Utils.getOrderStatus(this, order.getStatus()));
        driverLabel.setText("总额:");
        amount.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney()));
        deliverymanLabel.setText("成交额:");
        turnoverAmount.setText(NumberFormatUtils.formatToGroupDecimal(order.getReceivableMoney()));
        feeLabel.setText("费用");
        // The fee line shows the preferential amount, the same value that is subtracted from the
        // receipt below.
        fee.setText(NumberFormatUtils.formatToGroupDecimal(order.getPreferential()));
        preReceiptLabel.setText("预收抵扣:");
        preReceiptDeduction.setText(NumberFormatUtils.formatToGroupDecimal(order.getPreReceiptMoney()));
        discountLabel.setText("折扣金额:");
        discountMoney.setText(NumberFormatUtils.formatToGroupDecimal(order.getDiscountMoney()));
        receiptLabel.setText("实收:");
        // The displayed receipt is receiptMoney minus preferential minus preReceiptMoney minus
        // discountMoney, e.g. 100 - 5 - 20 - 10 = 65.
        BigDecimal receiptAmount = NumberUtils.subtract(order.getReceiptMoney(), order.getPreferential());
        receiptAmount = NumberUtils.subtract(receiptAmount, order.getPreReceiptMoney());
        receiptAmount = NumberUtils.subtract(receiptAmount, order.getDiscountMoney());
        receipt.setText(NumberFormatUtils.formatToGroupDecimal(receiptAmount));
        debtLabel.setText("欠款:");
        debt.setText(NumberFormatUtils.formatToGroupDecimal(order.getDebtMoney()));
        orderTimeLabel.setText("订单时间:");
        deliverDate.setText(DateFormatUtils.format(order.getShipDate()));
        operatorLabel.setText("业务员:");
        // trimToEmpty turns a null operator name or remark into an empty string, so the field is
        // cleared rather than left with old text.
        operatorName.setText(StringUtils.trimToEmpty(order.getOperatorName()));
        remark.setText(StringUtils.trimToEmpty(order.getRemark()));
        orderListLink.setText("订单列表:");
    }

    @Override
    public void setNormalOrderDtlListViewAdapter(CommonAdapter<OrderDtlVo> adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public void hideView(int viewId) {
        // The id is looked up in the whole activity view tree, not only in headerView.
        findViewById(viewId).setVisibility(View.GONE);
    }


    /**
     * The NBS enter and exit calls bracket the whole click handling.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view,this);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_update:
                // Editing applies only to che_liang_diao_du mode and only while the record is
                // still created; in normal mode a tap does nothing.
                if ("che_liang_diao_du".equals(controller.getType())) {
                    VehicleSchedulingVo vehicleSchedulingVo = controller.getVehicleSchedulingVo();
                    if (vehicleSchedulingVo != null && vehicleSchedulingVo.getStatus() != null && vehicleSchedulingVo.getStatus().equals(VehicleScheduling.Status.created)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", controller.getOrderId());
                        // Request code 0x002 is matched in onActivityResult, which reloads the
                        // data when the editor returns RESULT_OK.
                        startActivityForResult(VehicleSchedulingActivity.class, bundle, 0x002);
                    } else {
                        ToastUtils.showLong("已出车，不能修改");
                    }
                }
                break;
            case R.id.tv_deliver:
                if ("che_liang_diao_du".equals(controller.getType())) {
                    VehicleSchedulingVo vehicleSchedulingVo = controller.getVehicleSchedulingVo();
                    if (vehicleSchedulingVo != null) {
                        // Only created and beginned lead to an action; ended and finished fall
                        // through, which matches the button being hidden for those states.
                        switch (vehicleSchedulingVo.getStatus()) {
                            case created:
                                // The button is disabled before the task starts so a second tap
                                // cannot send the same transition twice; the task callback turns
                                // it back on.
                                deliverButton.setEnabled(false);
                                beginScheduling(controller.getOrderId());
                                break;
                            case beginned:
                                deliverButton.setEnabled(false);
                                endScheduling(controller.getOrderId());
                                break;
                        }
                    }
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from request 0x002 triggers a reload; other results and codes are
        // ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0x002:
                    controller.loadingOrdersData();
                    break;
            }
        }
    }

    /**
     * Starts the out-car transition asynchronously. On SUCCESS a short toast is shown and the
     * controller reloads, which refreshes the status and the button text; ERROR_ONHAND_NUM and any
     * other status show a long failure toast. In every case the callback enables the deliver
     * button again and dismisses the loading indicator.
     */
    private void beginScheduling(String vehicleSchedulingId) {
        BeginVehicleSchedulingAsyncTask beginVehicleSchedulingAsyncTask = new BeginVehicleSchedulingAsyncTask(this, vehicleSchedulingId);
        beginVehicleSchedulingAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(LogisticalOrderDetailActivity.this, result, R.string.out_car_success));
                        controller.loadingOrdersData();
                        break;
                    case AsyncTaskResult.ERROR_ONHAND_NUM:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(LogisticalOrderDetailActivity.this, result, R.string.out_car_fail));
                        break;
                    default:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(LogisticalOrderDetailActivity.this, result, R.string.db_error_out_car_fail));
                        break;
                }
                deliverButton.setEnabled(true);
                dismissLoading();
            }
        });
        beginVehicleSchedulingAsyncTask.execute();
    }

    /**
     * Mirrors beginScheduling for the in-car transition, with the in_car messages; a successful
     * reload makes updateActionsByStatus hide the button for the ended state.
     */
    private void endScheduling(String vehicleSchedulingId) {
        EndVehicleSchedulingAsyncTask endVehicleSchedulingAsyncTask = new EndVehicleSchedulingAsyncTask(this, vehicleSchedulingId);
        endVehicleSchedulingAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(LogisticalOrderDetailActivity.this, result, R.string.in_car_success));
                        controller.loadingOrdersData();
                        break;
                    case AsyncTaskResult.ERROR_ONHAND_NUM:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(LogisticalOrderDetailActivity.this, result, R.string.in_car_fail));
                        break;
                    default:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(LogisticalOrderDetailActivity.this, result, R.string.db_error_in_car_fail));
                        break;
                }
                deliverButton.setEnabled(true);
                dismissLoading();
            }
        });
        endVehicleSchedulingAsyncTask.execute();
    }

    @Override
    public void loadSettingDetail(final Setting.Code code) {
        // The callback handles only Setting.Code.switchWarehouse; a successful result for any
        // other code changes nothing but still dismisses loading.
        LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(this, code);
        loadSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Setting setting = result.getSetting();
                        switch (code) {
                            case switchWarehouse:
                                // A successful result without a Setting leaves the warehouse row
                                // and the flag as they were.
                                if (setting != null) {
                                    switchWarehouseEnabled = setting.getBooleanValue(false);
                                    if (switchWarehouseEnabled) {
                                        findViewById(R.id.tr_switch_warehouse).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.tr_switch_warehouse).setVisibility(View.GONE);
                                    }
                                }
                                break;
                        }
                    } else {
                        // A failed status is passed to handleMessage with Common.LOAD, while a
                        // null result shows the generic loading_fail toast.
                        AsyncTaskUtils.handleMessage(LogisticalOrderDetailActivity.this, result, Common.LOAD);
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(LogisticalOrderDetailActivity.this, null, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        loadSettingDetailAsyncTask.execute();
    }



    private void initListView() {

    }

    /**
     * This and the lifecycle overrides below only wrap the super call with NBS instrumentation
     * hooks and add no screen behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
