/*
 * Shows the details of one receipt, loaded by the intent's "id" through
 * LoadReceiptDetailAsyncTask, and lets users who hold the mgmtApp login authorization confirm it.
 * initViews looks up the views, sets the confirm row's first visibility from that authorization
 * and starts loadReceiptsDetails. The load callback stores the result in receiptVo and fills the
 * screen through initReceiptInfo, whose status lookup also shows or hides the confirm row. If
 * loading fails, an error view is shown over the scroll view, and clicking it retries the load.
 * Confirming first asks in a dialog, then runs ConfirmReceiptAsyncTask on receiptVo's id and
 * starts a new load straight away.
 */
package ue.ykx.other.receipts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ConfirmReceiptAsyncTask;
import ue.core.biz.asynctask.LoadReceiptDetailAsyncTask;
import ue.core.biz.asynctask.result.LoadReceiptDetailAsyncTaskResult;
import ue.core.biz.entity.Receipt;
import ue.core.biz.vo.ReceiptVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

//收款单详情
@NBSInstrumented
public class ReceiptsDetailsActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Controls the error overlay for the details scroll view. It is shown when a load fails and
     * hidden when a load succeeds.
     */
    private LoadErrorViewManager loadErrorViewManager;
    private TextView statusText;//单据状态 created(正常)/finished(确认)
    private TextView customerNameText;//客户名称
    private TextView deductionFeeText;//扣率费用
    private TextView discountMoneyText;//优惠金额
    private TextView preReceiptMoneyText;//预收金额
    private TextView receivableText;//应收金额
    private TextView receiptMoneyText;//收款金额
    private TextView receiptDateText;//收款日期
    private TextView operatorText;//经办人
    private TextView receiptTypeText;//收款方式
    private TextView accountText;//交款账户
    private TextView payWayText;//付款方式
    private TextView remarksText;//备注
    private LinearLayout confirmLayout;//确认 单据状态为未确认时 显示
    /**
     * Read from the "if_on_line" extra, false when the extra is absent, and passed unchanged to
     * the detail load task.
     */
    private boolean onLine = false;
    /**
     * The last receipt that loaded successfully. It stays null until a load succeeds, and the
     * confirm dialog does nothing while it is null.
     */
    private ReceiptVo receiptVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipts_details);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    public void initViews() {
        setTitle(R.string.receipts_details);
        showBackKey();
        onLine = getIntent().getBooleanExtra("if_on_line", false);
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_receipts_details));//scroll view
        statusText = (TextView) findViewById(R.id.txt_status);
        customerNameText = (TextView) findViewById(R.id.txt_customer_name);
        deductionFeeText = (TextView) findViewById(R.id.txt_deduction_fee);
        discountMoneyText = (TextView) findViewById(R.id.txt_discount_money);
        preReceiptMoneyText = (TextView) findViewById(R.id.txt_pre_receipt_money);
        receivableText = (TextView) findViewById(R.id.txt_receivable);
        receiptDateText = (TextView) findViewById(R.id.txt_receipts_date);
        receiptMoneyText = (TextView) findViewById(R.id.txt_receipts);
        operatorText = (TextView) findViewById(R.id.txt_operator);
        receiptTypeText = (TextView) findViewById(R.id.txt_receipts_type);
        accountText = (TextView) findViewById(R.id.txt_receipts_account);
        payWayText = (TextView) findViewById(R.id.txt_receipts_way);
        remarksText = (TextView) findViewById(R.id.txt_remarks);
        confirmLayout = (LinearLayout) findViewById(R.id.ll_confirm);

        // Before any data arrives, the confirm row depends only on authorization. Once a receipt
        // loads, getStatusResId sets it again by status.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            confirmLayout.setVisibility(View.VISIBLE);
            setViewClickListener(R.id.ll_confirm, this);//确认点击事件
        } else {
            confirmLayout.setVisibility(View.GONE);
        }
        showLoading();
        loadReceiptsDetails();//初始化数据
    }

    //初始化收款单
    public void loadReceiptsDetails() {
        String id = getIntent().getStringExtra("id");
        LoadReceiptDetailAsyncTask task = new LoadReceiptDetailAsyncTask(this, id, onLine);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceiptDetailAsyncTaskResult>() {
            @Override
            public void action(LoadReceiptDetailAsyncTaskResult result) {
                // A null result gets both the retryable error view and a long toast.
                // AsyncTaskUtils is given R.string.loading_fail as the fallback text.
                if (result == null) {
                    showLoadError(AsyncTaskUtils.getMessageString(ReceiptsDetailsActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(ReceiptsDetailsActivity.this, result, R.string.loading_fail));
                } else {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        receiptVo = result.getReceipt();
                        // A successful result with no receipt leaves the fields as they were, but
                        // still hides the error view.
                        if (receiptVo != null) {
                            initReceiptInfo(receiptVo);
                        }
                        loadErrorViewManager.hide();
                    } else {
                        // Statuses other than success go to AsyncTaskUtils with the LOAD kind. Its
                        // callback is how a message reaches the error view with its retry click.
                        AsyncTaskUtils.handleMessage(ReceiptsDetailsActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showLoadError(message);
                            }
                        });
                    }
                }
                // Reached for both null and non-null results, so the loading indicator is
                // dismissed whatever the outcome.
                dismissLoading();
            }

            // The retry click repeats the whole load with the same intent id. Each failure shows
            // the error view again, with its retry.
            private void showLoadError(String loadingError) {
                loadErrorViewManager.show(loadingError, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v,this);
                        showLoading();
                        loadReceiptsDetails();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

        });
        task.execute();
        // The indicator is requested again after the task starts. The dismissLoading in the
        // callback is the matching close.
        showLoading();
    }

    //更新页面上的收款详情
    public void initReceiptInfo(ReceiptVo vo) {
        Receipt.Status status = vo.getStatus();
        // The status label is put between "[ " and " ]". For example, a created receipt shows the
        // created_receipt string inside the brackets.
        statusText.setText("[ " + getString(getStatusResId(status)) + " ]");//订单状态
        customerNameText.setText(ObjectUtils.toString(vo.getCustomerName()));//客户名称
        receivableText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getReceivableMoney()));//应收金额
        deductionFeeText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getFeeMoney()));//扣率费用
        discountMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getDiscountMoney()));//优惠金额
        receiptMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getReceiptMoney()));//收款金额
        // The receipt date is shown as year-month-day with 24-hour time to the second.
        receiptDateText.setText(DateFormatUtils.format(vo.getReceiptDate(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss")));//收款日期
        operatorText.setText(ObjectUtils.toString(vo.getOperatorName()));//经办人
        // The pay mode is turned into localized text. A null or unlisted mode gives an empty
        // string.
        receiptTypeText.setText(ObjectUtils.toString(getPayModeText(vo.getPayMode())));//收款方式
        accountText.setText(ObjectUtils.toString(vo.getAccount()));//收款账户
        payWayText.setText(ObjectUtils.toString(vo.getType()));//付款方式
        remarksText.setText(ObjectUtils.toString(vo.getRemark()));//备注
        preReceiptMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getPreReceiptMoney()));//预收金额


    }

    //状态（待确认，已确认）
    private int getStatusResId(Receipt.Status status) {
        // Besides returning the label, this sets the confirm row for mgmtApp users: created shows
        // it and finished hides it. For other users the row stays hidden, as initViews left it. A
        // null status or any other value returns 0.
        if (status != null) {
            switch (status) {
                case created:
                    if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                        confirmLayout.setVisibility(View.VISIBLE);
                    }
                     return R.string.created_receipt;
                case finished:
                    if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                        confirmLayout.setVisibility(View.GONE);
                    }
                    return R.string.finished_receipt;
            }
        }
        return 0;
    }

    //收款方式（现金收款，银行转账）
    private String getPayModeText(Receipt.PayMode payMode) {
        // Only cash and transfer have labels. Null and any other mode give an empty string.
        if (payMode != null) {
            switch (payMode) {
                case cash:
                    return getString(R.string.cash_receipt);
                case transfer:
                    return getString(R.string.bank_transfer);
                default:
                    break;
            }
        }
        return "";
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        switch (v.getId()) {
            case R.id.ll_confirm:
                DialogUtils.showDialog(getContext(), R.string.confirm,
                        getString(R.string.dialog_title_order_move_confirm),
                        R.string.yes,
                        R.string.deny,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Guards against confirming before the first successful load, when
                                // there is no id to send.
                                if (receiptVo == null) {
                                    return;
                                }
                                showLoading();
                                // The reload starts right after the confirm task starts, not from
                                // its callback, so both tasks run at the same time.
                                confirmReceipt(receiptVo.getId());
                                loadReceiptsDetails();

                            }
                        });
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    //确认收款
    private void confirmReceipt(String receiptId) {
        ConfirmReceiptAsyncTask task = new ConfirmReceiptAsyncTask(this, receiptId);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                // Every status handled here ends with dismissLoading. A null result skips it,
                // which leaves the indicator to the reload's callback.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            ToastUtils.showLong(R.string.confirm_success);

                            break;
                        // ERROR_ONHAND_NUM gets a long toast with the task's message, with
                        // db_error_confirm_fail as the fallback text.
                        case AsyncTaskResult.ERROR_ONHAND_NUM:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getContext(), result, R.string.db_error_confirm_fail));
                            break;
                        default:
                            // Other statuses go to AsyncTaskUtils with the SAVE kind and the
                            // application context.
                            AsyncTaskUtils.handleMessage(getApplication(), result, Common.SAVE);
                            break;
                    }
                    dismissLoading();
                }
            }
        });

        task.execute();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // These lifecycle overrides only wrap the super call in NBS tracing hooks and add no
        // screen behaviour.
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
