/*
 * Loads one supplier by the "id" extra and fills a read-only details screen. It offers buttons to
 * view purchases, edit, text or call. The current record lives in supplierVo, which the load
 * callback and edit results replace, and which refreshView and the click handlers read. On a
 * failed or empty load it shows an error view whose retry starts the load again. When the edit
 * screen returns code 4, this screen passes 4 back to its caller and closes.
 */
package ue.ykx.supplier;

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

import ue.core.bas.asynctask.LoadSupplierDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSupplierDetailAsyncTaskResult;
import ue.core.bas.vo.SupplierVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.CommunicationUtils;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.RoundAngleImage;

/**
 * 供应商详情
 */
@NBSInstrumented
public class SupplierDetailsActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    // 头像
    private RoundAngleImage iconView;
    // 供应商名称
    private TextView nameView;
    // 编码
    private TextView codeView;
    // 手机
    private TextView mobileView;
    // 电话
    private TextView phoneView;
    // qq/email
    private TextView qqEmailView;
    // 地址
    private TextView addressView;
    // 备注
    private TextView remarksView;
    // 联系人
    private TextView contactPersonView;
    // 归档日期
    private TextView archivingTimeView;
    // 最近交易时间
    private TextView newlyTradingTimeView;
    // 采购员
    private TextView purchaserView;
    //欠款金额
    private TextView debtView;
    //采购单数量
    private TextView orderNumView;
    //采购总金额
    private TextView tradeMoneySumView;

    private LoadErrorViewManager loadErrorViewManager;

    /**
     * Record being shown. It starts empty in loadingData and is replaced on a successful load or
     * when an edit returns a supplier.
     */
    private SupplierVo supplierVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Trace hooks bracket the super calls here and in the other lifecycle overrides.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_details);
        initView();
        loadingData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        setTitle(R.string.supplier_details);
        showBackKey();
        initTextViews();
        initIconView();
        initClick();
        // The error view is tied to the details scroll view.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_supplier_details));
    }

    private void initIconView() {
        iconView = (RoundAngleImage) findViewById(R.id.iv_icon);
    }

    private void initTextViews() {
        nameView = (TextView) findViewById(R.id.txt_name);
        codeView = (TextView) findViewById(R.id.txt_code);
        mobileView = (TextView) findViewById(R.id.txt_mobile);
        phoneView = (TextView) findViewById(R.id.txt_phone);
        qqEmailView = (TextView) findViewById(R.id.txt_qq_email);
        addressView = (TextView) findViewById(R.id.txt_address);
        remarksView = (TextView) findViewById(R.id.txt_remarks);
        contactPersonView = (TextView) findViewById(R.id.txt_contact_person);
        purchaserView = (TextView) findViewById(R.id.txt_purchaser);
        tradeMoneySumView = (TextView) findViewById(R.id.txt_trade_money_sum);
        debtView = (TextView) findViewById(R.id.txt_debt);
        orderNumView = (TextView) findViewById(R.id.txt_order_num);
        archivingTimeView = (TextView) findViewById(R.id.txt_archiving_time);
        newlyTradingTimeView = (TextView) findViewById(R.id.txt_newly_trading_time);
    }

    private void initClick() {
        // Each of these views is dispatched by id in onClick.
        setViewClickListener(R.id.tv_purchase_detail, this);
        // 修改
        setViewClickListener(R.id.iv_update, this);
        // 短信
        setViewClickListener(R.id.iv_sms, this);
        // 电话
        setViewClickListener(R.id.iv_phone, this);
    }

    private void loadingData() {
        // Reset to an empty object before each load, so click handlers read an empty record rather
        // than a stale one until the load completes.
        supplierVo = new SupplierVo();
        // The id comes from the "id" extra put by the supplier list.
        String supplierId = getIntent().getStringExtra("id");
        LoadSupplierDetailAsyncTask task = new LoadSupplierDetailAsyncTask(this, supplierId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSupplierDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSupplierDetailAsyncTaskResult loadSupplierDetailAsyncTaskResult) {
                // Three outcomes: a non-success status, success with or without a supplier, and a
                // null result.
                if (loadSupplierDetailAsyncTaskResult != null) {
                    // On a non-success status, handleMessage decides how to report it, and its
                    // error callback shows the retry view.
                    if (loadSupplierDetailAsyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(SupplierDetailsActivity.this, loadSupplierDetailAsyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String error) {
                                showError(error);
                            }
                        });
                    }else {
                        supplierVo = loadSupplierDetailAsyncTaskResult.getSuppliers();
                        if (supplierVo != null) {
                            refreshView();
                            loadErrorViewManager.hide();
                        } else {
                            // A success with no supplier is treated as a load failure.
                            showError(AsyncTaskUtils.getMessageString(SupplierDetailsActivity.this, loadSupplierDetailAsyncTaskResult, R.string.loading_fail));
                        }
                    }
                } else {
                    showError(AsyncTaskUtils.getMessageString(SupplierDetailsActivity.this, null, R.string.loading_fail));
                }
                // The spinner is dismissed on every branch.
                dismissLoading();
            }

            // The retry shows the spinner and calls loadingData again, which also resets
            // supplierVo.
            private void showError(String error) {
                loadErrorViewManager.show(error, new View.OnClickListener() {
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
        // The task runs asynchronously and the spinner shows at once. The callback dismisses it
        // later.
        task.execute();
        showLoading();
    }

    private void refreshView() {
        ImageLoaderUtils.loadImage(iconView, supplierVo.getHeaderImageUrl(), supplierVo.getId());
        // trimToEmpty turns null into an empty string, so missing fields show as blank.
        nameView.setText(StringUtils.trimToEmpty(supplierVo.getName()));
        codeView.setText(StringUtils.trimToEmpty(supplierVo.getCode()));
        mobileView.setText(StringUtils.trimToEmpty(supplierVo.getMobile()));
        phoneView.setText(StringUtils.trimToEmpty(supplierVo.getPhone()));
        qqEmailView.setText(StringUtils.trimToEmpty(supplierVo.getEmail()));
        addressView.setText(StringUtils.trimToEmpty(supplierVo.getAddress()));
        remarksView.setText(StringUtils.trimToEmpty(supplierVo.getRemark()));
        contactPersonView.setText(StringUtils.trimToEmpty(supplierVo.getContactPerson()));
        purchaserView.setText(StringUtils.trimToEmpty(supplierVo.getPurchaserName()));
        tradeMoneySumView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(supplierVo.getTradeMoneySum()));
        debtView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(supplierVo.getDebtMoney()));
        // The order-count view is filled from getDebtBills.
        orderNumView.setText(NumberFormatUtils.formatToInteger(supplierVo.getDebtBills()));
        archivingTimeView.setText(DateFormatUtils.format(supplierVo.getCreateDate()));
        // The latest-trading view shows getLastPayDate, not the last trade date used by the list.
        newlyTradingTimeView.setText(DateFormatUtils.format(supplierVo.getLastPayDate()));
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            // 购买详情
            case R.id.tv_purchase_detail:
                // The purchase screen gets the id and name of the current record.
                bundle.putString("id", supplierVo.getId());
                bundle.putString("name", supplierVo.getName());
                startActivityForResult(PurchaseActivity.class, bundle);
                break;
            // 修改
            case R.id.iv_update:
                // The edit screen receives the whole record under "serializable" with request code
                // 2.
                bundle.putSerializable("serializable", supplierVo);
                startActivityForResult(EditSupplierActivity.class, bundle, 2);
                break;
            // 短信
            case R.id.iv_sms:
                // isEmpty treats both null and "" as missing, and shows a toast instead of
                // sending.
                if (StringUtils.isEmpty(supplierVo.getMobile())) {
                    ToastUtils.showShort(R.string.mobile_null);
                } else {
                    CommunicationUtils.sendSMS(this, supplierVo.getMobile());
                }
                break;
            // 电话
            case R.id.iv_phone:
                if (StringUtils.isEmpty(supplierVo.getMobile())) {
                    ToastUtils.showShort(R.string.mobile_null);
                } else {
                    // Calls use the mobile number, not the phone field.
                    CommunicationUtils.call(this, supplierVo.getMobile());
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For any request code, a RESULT_OK carrying a SupplierVo replaces the record and redraws
        // it.
        if (resultCode == RESULT_OK && data != null) {
            SupplierVo returnVo = (SupplierVo) data.getSerializableExtra("serializable");
            if (returnVo != null) {
                supplierVo = returnVo;
                refreshView();
            }
        } else if (requestCode == 2 && resultCode == 4) {
            // Passes code 4 up to the list, whose request 3 handler then reloads from page 0, and
            // closes this screen.
            setResult(4);
            finish();
        }
    }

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
