/*
 * Shows one fee record, fetched by the "id" extra of the launching Intent, and lets the signed-in
 * user act on it according to the fee's status and the user's login authorization. onCreate binds
 * the views and starts loadFeeDetails. That method's async callback stores the result in fee, sets
 * feeLoaded and calls showFee, which fills the labels and toggles rows, buttons and image slots.
 * Clicks on those views start further async tasks (approve, reject, confirm payment, mark paid,
 * list images) or open the edit screen. Most successful actions set RESULT_OK so the caller can
 * refresh, and some also finish the screen or reload the fee. The lifecycle overrides only add NBS
 * agent tracing around the standard calls.
 */
package ue.ykx.other.fee;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.entity.Image;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ApproveFeeAsyncTask;
import ue.core.biz.asynctask.ConfirmFeeAsyncTask;
import ue.core.biz.asynctask.LoadFeeDetailAsyncTask;
import ue.core.biz.asynctask.PayFeeAsyncTask;
import ue.core.biz.asynctask.ProcessUnApprovedItmeAsyncTask;
import ue.core.biz.asynctask.result.LoadFeeDetailAsyncTaskResult;
import ue.core.biz.entity.Fee;
import ue.core.biz.vo.FeeVo;
import ue.core.biz.vo.UnApprovedItemVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * Serves as the click listener for the views wired in initViews, initPictureViews and showFee, and
 * onClick dispatches on the view id; the NBS annotation and lifecycle overrides feed the NBS
 * agent.
 */
@NBSInstrumented
public class FeeDetailsActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;

    private ImageView updateView;
    private TextView paidView;
    private TextView statusView;
    private TextView customerNameView;
    private TextView feeCategoryView;
    private TextView moneyView;
    private TextView payWayView;
    private TextView feeAttributionView;
    private TextView goodsBrandNameView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView feeDetailsView;
    private TextView remarksView;

    private TextView proposerView;
    private TextView proposerTimeView;

    private TextView approvePersonView;
    private TextView approveTimeView;

    private TextView receivedPersonView;// 收款人
    private TextView receivedDateView;// 收款时间

    private TextView paymentPersonView;// 付款人
    private TextView paymentTimeView;// 付款时间

    private TextView cashAccountView;
    private TextView balanceView;

    private TextView customerAgreementNoView;// 客户核销协议号
    private TextView prepayAgreementNoView;// 厂商垫款协议号

    private TextView payButtonView;

    private LinearLayout approveLayout;
    private Button rebutButton;
    private Button agreeButton;

    /**
     * Read from the "id" Intent extra. The approve, reject, confirm and post-action reloads use
     * this value, while the mark-paid, edit and image actions use fee.getId() instead.
     */
    private String feeId;
    /**
     * Holds the fee from the latest success result. It is replaced by whatever that result
     * carries, so it can be null after a success that has no fee, and it keeps the previous fee
     * after a failed load.
     */
    private FeeVo fee;

    // 费用图片信息
    private LinearLayout feePictureLayout;
    private ImageView picAView;
    private ImageView picBView;
    private ImageView picCView;

    /**
     * Set true when a load shows a fee, and false when a load reports an error or has no fee; a
     * null task result leaves it unchanged. The edit click checks it before reading fee.
     */
    private boolean feeLoaded;

    /**
     * Replaces the scroll view sv_fee_details with an error message and a retry action, and is
     * hidden again after a successful load.
     */
    private LoadErrorViewManager loadErrorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_details);

        // Read before initViews and the first load. If the extra is absent, feeId is null and is
        // passed to the load task as is.
        feeId = getIntent().getStringExtra("id");

        initViews();

        // loadFeeDetails calls showLoading again after starting its task; the callback's
        // dismissLoading closes the indicator.
        showLoading();
        loadFeeDetails(feeId);
        NBSAppInstrumentation.activityCreateEndIns();
    }


    /**
     * Looks up each view once and attaches click listeners to the update icon, the paid label, the
     * agree and rebut buttons and the picture slots. The consent, reject and pay buttons get their
     * listeners later in showFee, because they depend on status and authorization.
     */
    public void initViews() {

        this.setTitle(R.string.title_fee_details);

        this.showBackKey();

        // Must exist before any load callback can call show or hide on it.
        loadErrorManager = new LoadErrorViewManager(this, findViewById(R.id.sv_fee_details));

        updateView = (ImageView) findViewById(R.id.iv_update);
        updateView.setOnClickListener(this);

        paidView = (TextView) findViewById(R.id.tv_paid);
        paidView.setOnClickListener(this);

        statusView = (TextView) findViewById(R.id.txt_status);
        customerNameView = (TextView) findViewById(R.id.txt_customer_name);
        feeCategoryView = (TextView) findViewById(R.id.txt_fee_category);
        moneyView = (TextView) findViewById(R.id.txt_money);
        payWayView = (TextView) findViewById(R.id.txt_payment_way);
        feeAttributionView = (TextView) findViewById(R.id.txt_fee_attribution);
        goodsBrandNameView = (TextView) findViewById(R.id.txt_goods_brand_name);
        startTimeView = (TextView) findViewById(R.id.txt_start_time);
        endTimeView = (TextView) findViewById(R.id.txt_end_time);
        feeDetailsView = (TextView) findViewById(R.id.txt_fee_details);
        remarksView = (TextView) findViewById(R.id.txt_remarks);
        proposerView = (TextView) findViewById(R.id.txt_proposer);
        proposerTimeView = (TextView) findViewById(R.id.txt_proposer_time);

        approvePersonView = (TextView) findViewById(R.id.txt_approve_person);
        approveTimeView = (TextView) findViewById(R.id.txt_approve_time);

        receivedPersonView = (TextView) findViewById(R.id.txt_received_person);
        receivedDateView = (TextView) findViewById(R.id.txt_received_data);

        paymentPersonView = (TextView) findViewById(R.id.txt_payment_person);
        paymentTimeView = (TextView) findViewById(R.id.txt_payment_time);
        cashAccountView = (TextView) findViewById(R.id.txt_cash_account);

        payButtonView = (TextView) findViewById(R.id.tv_button_pay);

        balanceView = (TextView) findViewById(R.id.txt_balance);
        customerAgreementNoView = (TextView) findViewById(R.id.txt_customer_agreement_no);
        prepayAgreementNoView = (TextView) findViewById(R.id.txt_manufacturer_pad_agreement_no);
        approveLayout = (LinearLayout) findViewById(R.id.layout_fee_approve);
        rebutButton = (Button) findViewById(R.id.btn_rebut);
        agreeButton = (Button) findViewById(R.id.btn_agree);
        rebutButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);

        // 费用单图片信息
        initPictureViews();

    }

    /**
     * showFee fills or disables these three slots for each fee. A click on any enabled slot opens
     * the fee's whole image list, not only that slot's picture.
     */
    private void initPictureViews() {
        // 费用单图片信息
        feePictureLayout = (LinearLayout) findViewById(R.id.ll_fee_picture);
        picAView = (ImageView) findViewById(R.id.iv_pic_a);
        picBView = (ImageView) findViewById(R.id.iv_pic_b);
        picCView = (ImageView) findViewById(R.id.iv_pic_c);
        picAView.setOnClickListener(this);
        picBView.setOnClickListener(this);
        picCView.setOnClickListener(this);
    }

    /**
     * Starts an async load of the fee with this id. The callback handles three outcomes: a failed
     * status, a success with or without a fee, and a null result. Every outcome ends in
     * dismissLoading. The id is captured so the retry button reloads the same fee.
     */
    public void loadFeeDetails(final String id) {

        LoadFeeDetailAsyncTask task = new LoadFeeDetailAsyncTask(FeeDetailsActivity.this, id);

        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadFeeDetailAsyncTaskResult>() {

            @Override
            public void action(LoadFeeDetailAsyncTaskResult result) {

                if (result != null) {

                    // A failed status goes through AsyncTaskUtils.handleMessage, which hands a
                    // message to the ErrorCallback; that callback is where feeLoaded is cleared on
                    // a failed status.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(FeeDetailsActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {

                            @Override
                            public void loadError(String message) {

                                showError(message);
                                feeLoaded = false;
                            }
                        });
                    } else {
                        // Assigned before the null check below, so a success without a fee leaves
                        // fee null.
                        fee = result.getFee();

                        // A zero status without a fee is still shown as a load failure. In that
                        // case feeLoaded is cleared.
                        if (fee != null) {
                            showFee(fee);
                            feeLoaded = true;
                            // Removes any error view left from an earlier failed attempt once a
                            // fee is on screen.
                            loadErrorManager.hide();
                        } else {
                            showError(AsyncTaskUtils.getMessageString(FeeDetailsActivity.this, result, R.string.loading_fail));
                            feeLoaded = false;
                        }
                    }

                } else {
                    // A null result shows both the error view and a long toast. feeLoaded is not
                    // touched here, so it keeps the value from the previous load.
                    showError(AsyncTaskUtils.getMessageString(FeeDetailsActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(FeeDetailsActivity.this, result, R.string.loading_fail));
                }

                dismissLoading();

            }

            // Puts the message in the error view with a retry listener that calls showLoading and
            // reruns loadFeeDetails for the same id, so each retry starts a new task and callback.
            private void showError(String error) {

                loadErrorManager.show(error, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        showLoading();
                        loadFeeDetails(id);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });

        task.execute();
        // Runs after task.execute(), so the indicator is requested for every load, including
        // retries and the reloads after approve or pay.
        showLoading();
    }

    /**
     * Fills every label from the fee, then decides visibility for the edit icon, the manager's
     * buttons, the approver, receiver and payer rows, the salesman's paid label and the picture
     * slots. Rows are only switched to VISIBLE here, never back, so a row shown after one load
     * stays shown after a reload on the same screen.
     */
    private void showFee(FeeVo fee) {

        if (fee == null) return;

        Fee.Status status = fee.getStatus();

        // The status label is wrapped in brackets, for example "[ " + the created_fee text + " ]".
        // statusToStringRes returns 0 for a null or unlisted status.
        statusView.setText("[ " + getString(statusToStringRes(status)) + " ]");
        customerNameView.setText(fee.getCustomerName());
        feeCategoryView.setText(fee.getCategoryName());
        moneyView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(fee.getMoney()));
        // payModeToStringRes falls back to R.string.no for a null or unlisted mode. This displayed
        // text is compared against literals further down.
        payWayView.setText(payModeToStringRes(fee.getPayMode()));
        // The fee month shows year and month only. The begin, end and receive dates use
        // "yyyy-MM-dd", while the apply, approve and pay dates use DateFormatUtils' default
        // format.
        feeAttributionView.setText(DateFormatUtils.format(fee.getMonth(), FastDateFormat.getInstance("yyyy-MM")));
        goodsBrandNameView.setText(fee.getGoodsBrandName());
        startTimeView.setText(DateFormatUtils.format(fee.getBeginDate(), FastDateFormat.getInstance("yyyy-MM-dd")));
        endTimeView.setText(DateFormatUtils.format(fee.getEndDate(), FastDateFormat.getInstance("yyyy-MM-dd")));
        feeDetailsView.setText(fee.getDescription());
        remarksView.setText(fee.getRemark());
        proposerView.setText(fee.getApplicantName());
        proposerTimeView.setText(DateFormatUtils.format(fee.getApplyDate()));
        approvePersonView.setText(fee.getApproverName());
        approveTimeView.setText(DateFormatUtils.format(fee.getApproveDate()));
        receivedPersonView.setText(fee.getReceiverName());
        receivedDateView.setText(DateFormatUtils.format(fee.getReceiveDate(), FastDateFormat.getInstance("yyyy-MM-dd")));

        paymentPersonView.setText(fee.getPayerName());
        paymentTimeView.setText(DateFormatUtils.format(fee.getPayDate()));

        cashAccountView.setText(fee.getAccountName());

        balanceView.setText(NumberFormatUtils.formatToGroupDecimal(fee.getBalance()));

        customerAgreementNoView.setText(ObjectUtils.toString(fee.getCustomerAgreementNumber()));
        prepayAgreementNoView.setText(ObjectUtils.toString(fee.getPrepayAgreementNumber()));

        // The edit icon is shown only for created fees, although the click handler also accepts
        // paid ones.
        if (status.equals(Fee.Status.created)) findViewById(R.id.iv_update).setVisibility(View.VISIBLE);
        else findViewById(R.id.iv_update).setVisibility(View.GONE);

        // Manager-app users get action buttons: consent and reject for a created fee, or the pay
        // button for an approved fee.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            setTitle(R.string.title_fee_details);
            if (Fee.Status.created.equals(fee.getStatus())) {
                findViewById(R.id.layout_button).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_consent).setOnClickListener(this);
                findViewById(R.id.tv_reject).setOnClickListener(this);
            } else if (Fee.Status.approved.equals(fee.getStatus())) {
                // Compares the pay-mode text set above with two literal labels, cash payment and
                // transfer payment, and gives the button a collect label for cash or a pay label
                // for transfer. If the text matches neither label, layout_button_pay keeps its
                // layout visibility, but the pay listener below is still attached.
                if("现金支付".equals(payWayView.getText())) {
                    findViewById(R.id.layout_button_pay).setVisibility(View.VISIBLE);
                    payButtonView.setText("领取");
                } else if ("转账支付".equals(payWayView.getText())){
                    findViewById(R.id.layout_button_pay).setVisibility(View.VISIBLE);
                    payButtonView.setText("支付");
                }
                findViewById(R.id.tv_button_pay).setOnClickListener(this);
            }
        }

        // Approver name and time apply once a decision exists: approved, unapproved, paid or
        // received.
        if (Fee.Status.approved.equals(status) || Fee.Status.unapproved.equals(status) || Fee.Status.paid.equals(status) || Fee.Status.received.equals(status)) {
            findViewById(R.id.tr_approve_person).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_approve_time).setVisibility(View.VISIBLE);
        }
        // && binds tighter than ||, so this reads received || (paid && cash). A received fee shows
        // the receiver rows for any pay mode. A paid fee shows them only when it was paid in cash,
        // so a paid transfer fee does not.
        if (Fee.Status.received.equals(status) || Fee.Status.paid.equals(status) && Fee.PayMode.cash.equals(fee.getPayMode())) {
            findViewById(R.id.tr_received_person).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_received_data).setVisibility(View.VISIBLE);
        }

        // Payer rows appear only for paid fees.
        if (Fee.Status.paid.equals(status)) {
            findViewById(R.id.tr_payment_person).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_payment_time).setVisibility(View.VISIBLE);
        }

        // Salesman-app users can mark a received cash fee as paid; onClick checks the received
        // status again before calling feePaid.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
            if (Fee.Status.received.equals(status) && Fee.PayMode.cash.equals(fee.getPayMode())) paidView.setVisibility(View.VISIBLE);

        }

        // The picture area is hidden only when all three URLs are empty. Otherwise each slot loads
        // its own URL, or shows the default icon and is disabled, so it delivers no clicks.
        // Example: only feeImageUrl1 set → area shown, slot B loads, A and C show the placeholder
        // and stay disabled.
        if (!StringUtils.isNotEmpty(fee.getFeeImageUrl()) && !StringUtils.isNotEmpty(fee.getFeeImageUrl1()) && !StringUtils.isNotEmpty(fee.getFeeImageUrl2())) {
            feePictureLayout.setVisibility(View.GONE);
        } else {
            feePictureLayout.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(fee.getFeeImageUrl())) {
                ImageLoaderUtils.loadImage(picAView, fee.getFeeImageUrl(), fee.getCustomer());
                picAView.setEnabled(true);
            } else {
                picAView.setImageResource(R.mipmap.icon_customer_default);
                picAView.setEnabled(false);
            }
            if (StringUtils.isNotEmpty(fee.getFeeImageUrl1())) {
                ImageLoaderUtils.loadImage(picBView, fee.getFeeImageUrl1(), fee.getCustomer());
                picBView.setEnabled(true);
            } else {
                picBView.setImageResource(R.mipmap.icon_customer_default);
                picBView.setEnabled(false);
            }
            if (StringUtils.isNotEmpty(fee.getFeeImageUrl2())) {
                ImageLoaderUtils.loadImage(picCView, fee.getFeeImageUrl2(), fee.getCustomer());
                picCView.setEnabled(true);
            } else {
                picCView.setImageResource(R.mipmap.icon_customer_default);
                picCView.setEnabled(false);
            }
        }
    }

    /**
     * The null check comes first because switching on a null enum throws NullPointerException. A
     * null mode and any mode not listed both return R.string.no.
     */
    private int payModeToStringRes(Fee.PayMode payMode) {
        if (payMode != null) switch (payMode) {
            case goodsPayment:
                return R.string.goodsPayment;

            case cash:
                return R.string.cash;

            case transfer:
                return R.string.transfer;
        }
        return R.string.no;

    }

    /**
     * Maps the six listed statuses to their label resources; a null or unlisted status returns 0.
     */
    private int statusToStringRes(Fee.Status status) {
        if (status != null) {
            switch (status) {
                case created:
                    return R.string.created_fee;

                case approved:
                    return R.string.approved_fee;

                case received:
                    return R.string.received_fee;
                case paid:
                    return R.string.paid_fee;

                case unapproved:
                    return R.string.unapproved_fee;

                case discard:
                    return R.string.discard_fee;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);

        // Dispatches on view id. The NBS enter and exit calls bracket the whole switch, including
        // the branches that only open a dialog.
        int id = view.getId();
        switch (id) {
            case R.id.btn_agree:
                feeApprove(feeId, true);
                break;
            case R.id.btn_rebut:
                feeApprove(feeId, false);
                break;
            // Any of the three slots opens the full image list. The showLoading here is dismissed
            // in the loadFeeImages callback.
            case R.id.iv_pic_a:
            case R.id.iv_pic_b:
            case R.id.iv_pic_c:
                showLoading();
                loadFeeImages();
                break;
            case R.id.iv_update:
                // feeLoaded is tested first, so fee is non-null when its status is read. Request
                // code 2 matches onActivityResult, which reloads only for that code. The bundle
                // passes type 2 and the fee id to EditFeeActivity.
                if (feeLoaded && (Fee.Status.created.equals(fee.getStatus()) || Fee.Status.paid.equals(fee.getStatus())) ) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 2);
                    bundle.putString("id", fee.getId());
                    startActivityForResult(EditFeeActivity.class, bundle, 2);
                }
                break;

            case R.id.tv_button_pay:
                // confirmFee runs only from the dialog's listener, after the user answers the
                // confirmation.
                DialogUtils.showDialog(getContext(), R.string.pay, getString(R.string.dialog_pay), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmFee();
                    }
                });
                break;

            case R.id.tv_consent:
                DialogUtils.showDialog(getContext(), R.string.consent, getString(R.string.dialog_consent), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The literal "approve" or "reject" is passed to
                        // ProcessUnApprovedItmeAsyncTask as the decision for this fee application.
                        processUnApprovedItem("approve");
                    }
                });
                break;

            case R.id.tv_paid:
                // paidView is made visible only by showFee, so a fee has been shown at least once
                // when this runs; the received check guards the call again.
                if (Fee.Status.received.equals(fee.getStatus())) feePaid(fee.getId());
                break;
            case R.id.tv_reject:
                DialogUtils.showDialog(getContext(), R.string.reject, getString(R.string.dialog_rejected), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        processUnApprovedItem("reject");
                    }
                });
                break;
        }

        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Sends the confirm request for feeId. On success it shows a toast, sets RESULT_OK so the
     * caller can refresh, and closes this screen. On failure handleMessage reports the error and
     * the screen stays open.
     */
    private void confirmFee() {
        ConfirmFeeAsyncTask task = new ConfirmFeeAsyncTask(this, feeId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(FeeDetailsActivity.this, result, Common.LOAD);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeDetailsActivity.this, result, R.string.operation_complete));
                    //refresh initiate activity
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        task.execute();
    }

    /**
     * Uses the same success and failure handling as confirmFee, but records the manager's decision
     * on the fee application with the given status string.
     */
    private void processUnApprovedItem(String status){
        ProcessUnApprovedItmeAsyncTask task = new ProcessUnApprovedItmeAsyncTask(this, feeId, UnApprovedItemVo.Type.feeApply, status);
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(FeeDetailsActivity.this, result, Common.LOAD);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeDetailsActivity.this, result, R.string.operation_complete));
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        task.execute();
    }


    /**
     * 费用审批结果
     *
     * @param feeId
     * @param needGo true=通过，false=驳回
     */
    public void feeApprove(String feeId, final boolean needGo) {

        // On success a toast appears, approveLayout is hidden and RESULT_OK is set, but the screen
        // stays open. A database error gets its own long toast, and any other status goes to
        // handleMessage.
        ApproveFeeAsyncTask task = new ApproveFeeAsyncTask(this, feeId, needGo);

        task.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                FeeDetailsActivity.this, result,
                                R.string.approved_success));
                        approveLayout.setVisibility(View.GONE);
                        setResult(RESULT_OK);
                        break;

                    case AsyncTaskResult.ERROR_DB:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                FeeDetailsActivity.this, result,
                                R.string.db_error_approved_fail));
                        break;

                    default:
                        AsyncTaskUtils.handleMessage(FeeDetailsActivity.this,
                                result, Common.LOAD);
                }
            }
        });
        task.execute();
        // This reload starts right after the approve task starts, not from its callback, so it is
        // not ordered after the approval completes. It uses the field feeId, not the parameter.
        loadFeeDetails(this.feeId);
    }

    /**
     * 费用付款
     *
     * @param feeId
     */
    public void feePaid(String feeId) {

        // Marks the fee paid. On success it hides the paid label and sets RESULT_OK, a database
        // error gets a specific long toast, and other statuses go to handleMessage.
        PayFeeAsyncTask task = new PayFeeAsyncTask(this, feeId);

        task.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                FeeDetailsActivity.this, result,
                                R.string.paid_success));
                        paidView.setVisibility(View.GONE);
                        setResult(RESULT_OK);
                        break;

                    case AsyncTaskResult.ERROR_DB:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                FeeDetailsActivity.this, result,
                                R.string.db_error_paid_fail));
                        break;

                    default:
                        AsyncTaskUtils.handleMessage(FeeDetailsActivity.this,
                                result, Common.LOAD);
                }
            }
        });
        task.execute();
        // As in feeApprove, this reload starts alongside the pay task rather than after its result
        // arrives.
        loadFeeDetails(this.feeId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit screen's request code 2 with RESULT_OK triggers a reload, and RESULT_OK is
        // passed on so this screen's caller also refreshes. fee is non-null here because the edit
        // screen is opened only after feeLoaded.
        if (RESULT_OK == resultCode && 2 == requestCode) {
            loadFeeDetails(fee.getId());
            setResult(RESULT_OK);
        }
    }


    /**
     * Lists the fee's images by fee.getId() and opens the viewer with each non-empty source URL.
     * Every branch ends in dismissLoading, closing the indicator shown in onClick.
     */
    private void loadFeeImages() {
        final String feeId = fee.getId();

        LoadImageListAsyncTask task = new LoadImageListAsyncTask(this, true, feeId);

        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {

            @Override
            public void action(LoadImageListAsyncTaskResult result) {

                if (result != null) {
                    // handleMessage gets a null ErrorCallback here, so a failed status is reported
                    // only through its default handling.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) AsyncTaskUtils.handleMessage(FeeDetailsActivity.this, result, Common.LOAD, null);
                    else {

                            ArrayList<String> images = new ArrayList<String>();
                            List<Image> imageSourceList = result.getImageList();
                            if (CollectionUtils.isNotEmpty(imageSourceList)) {
                                ArrayList<String> imageUrls = new ArrayList<String>();
                                // Example: three images, one with an empty source URL → two URLs
                                // go to the viewer. If every URL is empty, or the list is empty, a
                                // no-image toast appears instead.
                                for (int i = 0, size = imageSourceList.size(); i < size; i++) {
                                    String imageUrl = imageSourceList.get(i).getSourceUrl();
                                    if (StringUtils.isNotEmpty(imageUrl)) imageUrls.add(imageUrl);
                                }
                                if (CollectionUtils.isNotEmpty(imageUrls)) selectLargeImage(imageUrls);
                                else ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeDetailsActivity.this, result, R.string.no_image_data));
                            } else ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeDetailsActivity.this, result, R.string.no_image_data));

                    }
                } else ToastUtils.showLong(AsyncTaskUtils.getMessageString(FeeDetailsActivity.this, result, R.string.loading_fail));

                dismissLoading();
            }
        });

        task.execute();
    }


    /**
     * 进入图片浏览界面
     */
    private void selectLargeImage(ArrayList<String> imageUrls) {
        // Passes the URL list under the "goods_image_url" key to SelectGoodsImageActivity; no
        // request code is given and no result is handled here.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("goods_image_url", imageUrls);
        startActivityForResult(SelectGoodsImageActivity.class, bundle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press for the NBS agent, then keeps the default key handling and its
        // return value.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // The NBS begin and end calls bracket super.onRestart; onResume follows the same pattern.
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
        // Reports the start to the NBS state monitor before the standard onStart, then marks the
        // end of the start for tracing.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // Reports the stop to the NBS state monitor before the standard onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
