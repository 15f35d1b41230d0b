/*
 * Shows the detail of one customer receipt. onCreate reads the "rank_type" and "id" extras, binds
 * the text views, then loadDetail starts an async load for that id. On success the callback stores
 * the result in receipt and showReceipt fills the views. On failure an error view with a retry
 * button covers the content, and the retry click calls loadDetail again. The loading dialog opens
 * when a load starts and is dismissed at the end of every callback path.
 */
package ue.ykx.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.biz.vo.ReceiptVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadCustomerGatheringDetailAsyncTask;
import ue.core.report.asynctask.result.LoadCustomerGatheringDetailAsyncTaskResult;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 客户回款详情
 */
@NBSInstrumented
public class CustomerReceiptDetailActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    private String receiptId;// 详情ID
    /**
     * Last successfully loaded receipt. It is set only in the success branch of loadDetail's
     * callback and read by showReceipt, so it stays null until the first load succeeds.
     */
    private ReceiptVo receipt;
    /** 应收款 */
    private TextView receivableView;
    /** 扣点费用 */
    private TextView deductionFeeView;
    /** 优惠金额 */
    private TextView discountMoneyView;
    /** 预收款 */
    private TextView preReceiptMoneyView;
    /** 回款 */
    private TextView receiptsView;
    /** 回款日期 */
    private TextView receiptsDateView;
    /** 客户名称 */
    private TextView customerNameView;
    /** 操作人 */
    private TextView operatorView;
    /** 回款方式 */
    private TextView receiptsWayView;
    /**备注*/
    private TextView remarksView;
    /**
     * Read from the "rank_type" extra, defaulting to 0 when absent, and passed to setTitle in
     * initView.
     */
    private int rankType;//详情类型

    private LoadErrorViewManager loadErrorViewManager;// 加载错误管理器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends with activityCreateEndIns at the end, so
        // the traced span covers layout inflation and the first load request.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_receipt_detail_new);

        Intent intent = getIntent();
        rankType = intent.getIntExtra("rank_type",0);
        // receiptId is null if the "id" extra is missing; it is handed to the load task unchanged.
        receiptId = intent.getStringExtra("id");
        // initView must run before loadDetail, because the load callback uses loadErrorViewManager
        // and the bound views.
        initView();
        loadDetail();// 显示详情
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        showBackKey();
        setTitle(rankType);
        findViews();// 绑定已定义的界面对象

        // The manager wraps the detail scroll view, so load errors appear in place of the receipt
        // content.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_customer_details));
    }

    private void findViews() {
        customerNameView = (TextView) findViewById(R.id.txt_customer_name);
        receivableView = (TextView) findViewById(R.id.txt_receivable);
        deductionFeeView = (TextView) findViewById(R.id.txt_deduction_fee);
        discountMoneyView = (TextView) findViewById(R.id.txt_discount_money);
        preReceiptMoneyView = (TextView) findViewById(R.id.txt_pre_receipt_money);
        receiptsView = (TextView) findViewById(R.id.txt_receipts);
        receiptsDateView = (TextView) findViewById(R.id.txt_receipts_date);
        operatorView = (TextView) findViewById(R.id.txt_operator);
        receiptsWayView = (TextView) findViewById(R.id.txt_receipts_way);
        remarksView = (TextView) findViewById(R.id.txt_remarks);
    }

    private void loadDetail() {
        // A new task is built on every call, including retries, because the retry listener calls
        // loadDetail again.
        LoadCustomerGatheringDetailAsyncTask loadCustomerGatheringDetailAsyncTask = new LoadCustomerGatheringDetailAsyncTask(this, receiptId,
                true);
        loadCustomerGatheringDetailAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerGatheringDetailAsyncTaskResult>() {
                    @Override
                    public void action(LoadCustomerGatheringDetailAsyncTaskResult result) {
                        // A null result skips the status check and shows the generic loading_fail
                        // message, both in the error view and as a long toast.
                        if (result != null) {
                            if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                                receipt = result.getReceipt(); // 获取客户回款详情所有数据
                                showReceipt(receipt); // 显示客户回款详情

                                loadErrorViewManager.hide();// 隐藏加载错误
                            } else {
                                // Non-success statuses go through handleMessage with Common.LOAD.
                                // The error view appears only if handleMessage calls loadError.
                                AsyncTaskUtils.handleMessage(CustomerReceiptDetailActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String message) {
                                        showLoadError(message);
                                    }
                                });
                            }
                        } else {// 显示消息
                            showLoadError(AsyncTaskUtils.getMessageString(CustomerReceiptDetailActivity.this, result, R.string.loading_fail));
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(CustomerReceiptDetailActivity.this, result,
                                    R.string.loading_fail));
                        }
                        // Runs on every branch, so the dialog opened by loadDetail or by a retry
                        // click is closed once the response arrives.
                        dismissLoading(); // 关闭加载对话框
                    }

                    private void showLoadError(String message) {
                        loadErrorViewManager.show(message, new View.OnClickListener() { // 重新尝试加载数据
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                // Retry reloads with the same receiptId; loadDetail itself calls
                                // showLoading again after starting the task.
                                showLoading();
                                loadDetail();
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    }
                });
        loadCustomerGatheringDetailAsyncTask.execute();// 执行加载客户回款详情
        // The dialog is shown after execute. The callback is delivered later on the main thread,
        // so its dismissLoading still runs after this call.
        showLoading();// 显示加载对话框
    }

    // 显示客户回款详情
    private void showReceipt(ReceiptVo vo) {
        // Tests the field receipt rather than the parameter; from the load callback both refer to
        // the same object.
        if (receipt != null) {
            // An empty customer name leaves the view's current text in place, while every other
            // field below is overwritten on each call.
            if (StringUtils.isNotEmpty(receipt.getCustomerName())) {
                customerNameView.setText(receipt.getCustomerName());
            }
            vo.getStatus();
            receivableView.setText(NumberFormatUtils.formatToGroupDecimal(vo.getReceivableMoney()));
            deductionFeeView.setText(NumberFormatUtils.formatToGroupDecimal(vo.getFeeMoney()));
            discountMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(vo.getDiscountMoney()));
            receiptsView.setText(NumberFormatUtils.formatToGroupDecimal(vo.getReceiptMoney()));
            // Uses the pattern yyyy-MM-dd HH:mm:ss, so the receipt time is shown down to the
            // second.
            receiptsDateView.setText(DateFormatUtils.format(vo.getReceiptDate(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss")));
            operatorView.setText(ObjectUtils.toString(vo.getOperatorName()));
            receiptsWayView.setText(ObjectUtils.toString(vo.getType()));
            remarksView.setText(ObjectUtils.toString(vo.getRemark()));

            preReceiptMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(vo.getPreReceiptMoney()));
        } else {
            // With no receipt the views keep their layout defaults and only a short no_data toast
            // is shown.
            ToastUtils.showShort(R.string.no_data);
        }
    }

    /**
     * This override and the lifecycle overrides below only wrap the super call with the monitoring
     * agent's hooks; the super call has to stay between the begin and end hooks.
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
