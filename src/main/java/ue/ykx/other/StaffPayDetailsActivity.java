/*
 * Shows one staff payment record, identified by the "id" extra of the launching Intent, by loading
 * it asynchronously and copying its fields into text views. onCreate binds the views and click
 * handlers, then starts the first load. Each successful load stores the value object in
 * innerPreReceiptVo, and the edit, confirm and delete actions read it from there. Users with the
 * mgmtApp authorization get an action row to confirm or delete the record. Editing opens another
 * screen with request code 2, and a successful return or confirm reloads the record, while a
 * successful delete closes this screen with RESULT_OK.
 */
package ue.ykx.other;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ConfirmInnerPreReceiptAsyncTask;
import ue.core.biz.asynctask.DeleteInnerPreReceiptAsyncTask;
import ue.core.biz.asynctask.LoadInnerPreReceiptDetailAsyncTask;
import ue.core.biz.asynctask.result.LoadInnerPreReceiptDetailAsyncTaskResult;
import ue.core.biz.entity.InnerPreReceipt;
import ue.core.biz.vo.InnerPreReceiptVo;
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

@NBSInstrumented
public class StaffPayDetailsActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Trace unit for the instrumentation agent; nothing in this class reads or writes it.
     */
    public NBSTraceUnit _nbs_trace;
    /**
     * Wraps the scroll view R.id.sv_fee_details, so a failed load can swap the content for an
     * error message with a retry action; each successful load hides it again.
     */
    private LoadErrorViewManager loadErrorViewManager;
    private TextView moneyText;
    /**
     * Last record delivered by a successful load, and null before that or when the result carried
     * none. The edit bundle and both dialogs read it; the dialogs do nothing while it is null or
     * its id is empty.
     */
    private InnerPreReceiptVo innerPreReceiptVo;
    private TextView statusText;
    private TextView payTypeText;
    private TextView cashPayText;
    private TextView alipayText;
    private TextView wechatPayText;
    private TextView salesmanNameText;
    private TextView payTimeText;
    private TextView remarksText;
    private TextView staffCodeText;
    private TextView receiptsTypeText;
    private ImageView updateImage;
    private TextView rejectText;
    /**
     * When true, both dialogs close the activity instead of sending a confirm or delete request;
     * it starts out false.
     */
    private boolean readOnly = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after initView, so the traced span covers
        // layout inflation, view lookup and the start of the first load.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_pay_details);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Views must be looked up before the load starts, because the load callback writes straight
     * into these fields.
     */
    private void initView(){
        setTitle("缴款详情");
        // The manager is built here, ahead of the load whose callbacks call its show and hide.
        loadErrorViewManager = new LoadErrorViewManager(this,findViewById(R.id.sv_fee_details));
        updateImage = (ImageView)findViewById(R.id.iv_update);
        moneyText = (TextView)findViewById(R.id.txt_money);
        cashPayText = (TextView)findViewById(R.id.txt_pay_cash);
        alipayText = (TextView)findViewById(R.id.txt_pay_treasure);
        wechatPayText = (TextView)findViewById(R.id.txt_WeChat_pay);
        salesmanNameText = (TextView)findViewById(R.id.txt_pay_staff_name);
        payTimeText = (TextView)findViewById(R.id.txt_staff_pay_time);
        remarksText = (TextView)findViewById(R.id.txt_remarks);
        payTypeText = (TextView)findViewById(R.id.txt_staff_pay_type);
        statusText = (TextView)findViewById(R.id.txt_status);
        staffCodeText = (TextView)findViewById(R.id.txt_pay_staff_code);
        receiptsTypeText = (TextView)findViewById(R.id.txt_receipts_type);
        rejectText = (TextView)findViewById(R.id.tv_reject);
        this.showBackKey();
        initClick();
        // The loading indicator is shown before the request; loadStaffPayDetails shows it again
        // after execute, and the callback dismisses it.
        showLoading();
        loadStaffPayDetails();
    }

    /**
     * Reads the id extra on every call, so a retry reloads the same record. The callback has three
     * outcomes: a null result shows the error view and a long toast; a non-success status goes to
     * AsyncTaskUtils.handleMessage with Common.LOAD, whose error callback shows the error view;
     * success stores the value object, fills the views when it is non-null, and hides the error
     * view. dismissLoading runs after every outcome.
     */
    private void loadStaffPayDetails() {
        String id = getIntent().getStringExtra("id");
        LoadInnerPreReceiptDetailAsyncTask task = new LoadInnerPreReceiptDetailAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerPreReceiptDetailAsyncTaskResult>() {
            @Override
            public void action(LoadInnerPreReceiptDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(StaffPayDetailsActivity.this, result, Common.LOAD,new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                showError(errorMessage);
                            }
                        });
                    } else {
                        // Assigned even when null; the views then keep their old text, but the
                        // cleared field makes later dialog taps do nothing.
                        innerPreReceiptVo = result.getInnerPreReceiptVo();
                        if(innerPreReceiptVo !=null) {
                            initStaffPayInfo(innerPreReceiptVo);
                        }
                        loadErrorViewManager.hide();
                    }
                } else {
                    // The null result and the loading_fail resource go to the message helper, and
                    // the same text feeds both the error view and the toast.
                    showError(AsyncTaskUtils.getMessageString(StaffPayDetailsActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(StaffPayDetailsActivity.this,result,R.string.loading_fail));
                }
                dismissLoading();
            }

            // Lives inside the callback so the retry listener can show the loading indicator and
            // start a fresh loadStaffPayDetails call with a new task.
            private void showError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadStaffPayDetails();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
        showLoading();
    }




    /**
     * Copies every displayed field from vo. Amounts go through formatToGroupDecimal and text
     * fields through ObjectUtils.toString. The date pattern ends with a space, so the rendered
     * time also ends with one. The edit icon and the action row are then switched from status and
     * authorization.
     */
    public void initStaffPayInfo(InnerPreReceiptVo vo) {
        InnerPreReceipt.Status status = vo.getStatus();
        // Wrapped in brackets; a null or unlisted status gives an empty label, so the text becomes
        // "[  ]".
        statusText.setText("[ "+getStatusLabel(status)+" ]");
        InnerPreReceipt.Type type = vo.getType();
        payTypeText.setText(getTypeLabel(type));
        moneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getInnerPreReceiptMoney()));
        salesmanNameText.setText(ObjectUtils.toString(vo.getSalesmanName()));
        payTimeText.setText(DateFormatUtils.format(vo.getInnerPreReceiptDate(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss ")));
        remarksText.setText(ObjectUtils.toString(vo.getRemark()));
        staffCodeText.setText(ObjectUtils.toString(vo.getCode()));
        cashPayText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getAccountMoney()));
        wechatPayText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getWechatPayMoney()));
        alipayText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getAlipayMoney()));
        // Only a non-null cash mode gets the first label; null and every other mode fall through
        // to the second.
        if(vo.getReceiptMode()!=null && vo.getReceiptMode().equals(InnerPreReceipt.ReceiptMode.cash)){
            receiptsTypeText.setText("现金");
        }else {
            receiptsTypeText.setText("银行转账");
        }

        // The edit icon is visible only for the created status; null and finished both hide it.
        if(vo.getStatus()!=null && InnerPreReceipt.Status.created.equals(vo.getStatus())){
            updateImage.setVisibility(View.VISIBLE);
        }else {
            updateImage.setVisibility(View.GONE);
        }

        // Both visible branches need mgmtApp authorization. Created shows the row as the layout
        // defines it; finished shows the row but hides the approve button and relabels the reject
        // button as delete. Any other case, including a null status or a missing authorization,
        // hides the row.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) && vo.getStatus() != null && InnerPreReceipt.Status.created.equals(vo.getStatus())) {
            findViewById(R.id.tr_approved).setVisibility(View.VISIBLE);
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) && vo.getStatus() != null && InnerPreReceipt.Status.finished.equals(vo.getStatus())) {
            findViewById(R.id.tr_approved).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_approve).setVisibility(View.GONE);
            rejectText.setText(R.string.delete);
        } else {
            findViewById(R.id.tr_approved).setVisibility(View.GONE);
        }
    }

    /**
     * All three views route to this activity's onClick.
     */
    private void initClick(){
        setViewClickListener(R.id.iv_update,this);
        setViewClickListener(R.id.tv_approve,this);
        setViewClickListener(R.id.tv_reject,this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_update:
                // Arguments for the edit screen: type 2, the record id, the current receipt-mode
                // label under "account_number", and "account" only when the loaded record has an
                // account. The request code 2 is what onActivityResult checks before reloading.
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                bundle.putString("id",getIntent().getStringExtra("id"));
                bundle.putString("account_number",receiptsTypeText.getText().toString());
                if(innerPreReceiptVo!=null && innerPreReceiptVo.getAccount()!=null){
                    bundle.putString("account",innerPreReceiptVo.getAccountName());
                }
                startActivityForResult(EditStaffPayActivity.class, bundle, 2);
                break;
            case R.id.tv_approve:
                // The approve button only opens a dialog; the request is sent from the dialog
                // listener.
                showConfirmDialog();
                break;
            case R.id.tv_reject:
                showDeleteDialog();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * The listener acts only when a record with a non-empty id is loaded, then either closes the
     * screen in read-only mode or sends the confirm request.
     */
    private void showConfirmDialog() {
        DialogUtils.showDialog(this, R.string.dialog_title_staff_pay_confirm, getString(R.string.dialog_title_staff_pay_confirm_tips), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (innerPreReceiptVo != null && StringUtils.isNotEmpty(innerPreReceiptVo.getId())) {
                    if (readOnly) {
                        finish();
                    } else {
                        confirmStaffPay();
                    }
                }
            }
        });
    }

    /**
     * Same guard as the confirm dialog, but the request it sends is a delete.
     */
    private void showDeleteDialog() {
        DialogUtils.showDialog(this, R.string.dialog_title_staff_pay_delete, getString(R.string.dialog_title_staff_pay_delete_tips), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (innerPreReceiptVo != null && StringUtils.isNotEmpty(innerPreReceiptVo.getId())) {
                    if (readOnly) {
                        finish();
                    } else {
                        deleteStaffPay();
                    }
                }
            }
        });
    }

    /**
     * Runs only from the confirm dialog, which has already checked that innerPreReceiptVo and its
     * id are present. On success it shows a short toast and reloads, so the status text, edit icon
     * and action row pick up the new status. Failures go to handleMessage with Common.SAVE.
     */
    private void confirmStaffPay(){
        ConfirmInnerPreReceiptAsyncTask task = new ConfirmInnerPreReceiptAsyncTask(this,innerPreReceiptVo.getId());
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                // dismissLoading runs before the branch, so the indicator is cleared on both
                // success and failure.
                dismissLoading();
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(StaffPayDetailsActivity.this, result, Common.SAVE);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(StaffPayDetailsActivity.this,result,R.string.save_success));
                        loadInnerFeeDetails();
                }
            }
        });
        task.execute();
    }

    /**
     * Runs only from the delete dialog. On success it sets RESULT_OK and finishes, so the calling
     * screen can react; a failure is reported with Common.REJECTED and the screen stays open with
     * the record unchanged.
     */
    public void deleteStaffPay(){
        DeleteInnerPreReceiptAsyncTask task = new DeleteInnerPreReceiptAsyncTask(this,innerPreReceiptVo.getId());
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(StaffPayDetailsActivity.this, result, Common.REJECTED);
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(StaffPayDetailsActivity.this,result,R.string.rejected_success));
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        task.execute();
    }



    /**
     * Repeats the flow of loadStaffPayDetails: same id extra, same three outcomes, same view
     * updates. Its retry listener calls this method again. It runs after a successful confirm and
     * after a successful return from the edit screen.
     */
    public void loadInnerFeeDetails() {
        String id = getIntent().getStringExtra("id");
        LoadInnerPreReceiptDetailAsyncTask task = new LoadInnerPreReceiptDetailAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerPreReceiptDetailAsyncTaskResult>() {
            @Override
            public void action(LoadInnerPreReceiptDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(StaffPayDetailsActivity.this, result, Common.LOAD,new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                showError(errorMessage);
                            }
                        });
                    } else {
                        innerPreReceiptVo = result.getInnerPreReceiptVo();
                        if(innerPreReceiptVo !=null) {
                            initStaffPayInfo(innerPreReceiptVo);
                        }
                        loadErrorViewManager.hide();
                    }
                } else {
                    showError(AsyncTaskUtils.getMessageString(StaffPayDetailsActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(StaffPayDetailsActivity.this,result,R.string.loading_fail));
                }
                dismissLoading();
            }

            private void showError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadInnerFeeDetails();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
        showLoading();
    }


    /**
     * Only created and finished have labels; null or any other constant returns an empty string.
     */
    private String getStatusLabel(InnerPreReceipt.Status status) {
        if (status != null) {
            switch (status) {
                case created:
                    return getString(R.string.created_staff_pay);
                case finished:
                    return getString(R.string.finished_staff_pay);
            }
        }
        return StringUtils.EMPTY;
    }

    /**
     * Maps the three known types to their resource labels; null or any other constant returns an
     * empty string.
     */
    private String getTypeLabel(InnerPreReceipt.Type type) {
        if (type != null) {
            switch (type) {
                case handOverAccounts:
                    return getString(R.string.handOverAccounts_staff_pay_type);
                case deliveryAccounts:
                    return getString(R.string.deliveryAccounts_staff_pay_type);
                case other:
                    return getString(R.string.other_staff_pay_type);
            }
        }
        return StringUtils.EMPTY;
    }

    /**
     * Reloads only when the edit screen started with request code 2 returns RESULT_OK; a cancelled
     * edit leaves the shown data as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == 2){
            loadInnerFeeDetails();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key press is recorded first, then handled by the superclass, whose return value is
        // passed through unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Restart and resume are wrapped in begin and end hooks around the superclass call, so
        // each traced span covers exactly that call.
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
        // The start and stop hooks report the activity to the application state monitor before the
        // superclass runs; only onStart also records an end hook afterwards.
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
