/*
 * Lets a user create a new internal fee (intent "type" 1) or edit an existing one (type 2, found
 * by the "id" extra) and send it to the server. initViews fills default form values: the current
 * user, the current time, zero money and the first payment way. It then starts separate async
 * loads of fee categories, goods brands and today's capital accounts, plus the fee detail in edit
 * mode. Each load callback turns its list into SelectorObject lists, which CommonSelectorActivity
 * shows; picks come back through onActivityResult by request code and update the label TextViews.
 * submit reads those labels, paymentWayIndex and the attribution user fields to build the
 * InnerFeeVo, and a successful save or update returns RESULT_OK and closes the screen.
 */
package ue.ykx.other.fee;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.bas.entity.Account;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.LoadInnerFeeCategoryListAsyncTask;
import ue.core.biz.asynctask.LoadInnerFeeDetailAsyncTask;
import ue.core.biz.asynctask.SaveInnerFeeAsyncTask;
import ue.core.biz.asynctask.UpdateInnerFeeAsyncTask;
import ue.core.biz.asynctask.result.LoadInnerFeeCategoryListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadInnerFeeDetailAsyncTaskResult;
import ue.core.biz.entity.InnerFee;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadCurCapitalReportAsyncTask;
import ue.core.report.asynctask.result.LoadCurCapitalReportAsyncTaskResult;
import ue.core.report.vo.CurCapitalVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.model.SumOfMoneyReportModel;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SelectSalesmanManager;
import ue.ykx.util.ToastUtils;

/**
 * 新增/修改内部费用
 */
@NBSInstrumented
public class EditInsideFeeActivity extends BaseActivity implements android.view.View.OnClickListener {
    /**
     * Display names of the three payment ways, rebuilt in initTextViews. Their order (0 receipt
     * deduction, 1 cash, 2 bank transfer) is the index that paymentWayIndex, getPayMode and
     * payModeToString share. The field is static, so every instance of this activity shares it.
     */
    private static String[] paymentWayNames;

    /**
     * Trace unit used by the NBS instrumentation.
     */
    public NBSTraceUnit _nbs_trace;
    /**
     * Screen mode from the "type" intent extra: 1 creates a fee, 2 edits the fee named by feeId.
     * It stays 0 when the extra is absent.
     */
    private int type;
    private LoadErrorViewManager loadErrorViewManager;
    private List<String> goodsBrandNames;
    private List<String> feeCategoryNames;
    private TextView paymentWayText;
    private EditText moneyEditText;
    private EditText remarkEditText;
    /**
     * Scratch field reused by every loop that builds selector lists; after a loop it holds only
     * the last item built.
     */
    private SelectorObject selectorObject;
    /**
     * Chosen payment way as 0..2. It is set by the payment-way selector result, by payModeToString
     * when a fee loads, and reset to 0 in initTextViews; getPayMode reads it on submit.
     */
    private int paymentWayIndex;
    /**
     * In edit mode, the loaded fee, which submit updates in place; for a new fee submit creates an
     * empty one and fills it.
     */
    private InnerFeeVo innerFeeVo;
    private TextView feeCategoryNameText;
    private TextView goodsBrandNameText;
    private TextView applicantNameText;
    private TextView applicantDateText;
    private ArrayList<SelectorObject> paymentWaySelectors;
    private ArrayList<SelectorObject> feeCategorySelectors;
    private ArrayList<SelectorObject> goodsBrandSelectors;
    private SelectSalesmanManager selectSalesmanManager;
    /**
     * Attribution user, defaulting to the logged-in user. The loaded fee or the salesman picker
     * replaces it, and submit sends it.
     */
    private String enterpriseUserId;
    private String enterpriseUserName;
    private TextView attributionUserText;
    private String feeId;
    /**
     * Today's capital report rows. They feed the account selectors, and submit uses them to map
     * the chosen account name back to an account id.
     */
    private List<CurCapitalVo> curCapitalVos;
    /**
     * Start empty; classifyCapitalAccounts appends to these lists rather than replacing them.
     */
    private List<SumOfMoneyReportModel> cashModels = new ArrayList<>();
    private List<SumOfMoneyReportModel> transferModels = new ArrayList<>();
    /**
     * Each account selector list stays null until its source list has at least one entry.
     */
    private ArrayList<SelectorObject> cashAccountSelectors;
    private ArrayList<SelectorObject> transferAccountSelectors;
    private ArrayList<SelectorObject> allAccountSelectors;
    /**
     * Chosen account name for any payment way; it is cleared whenever the payment way changes.
     */
    private TextView cashAccountText;
    /**
     * Date range passed to the capital report task, filled in initViews.
     */
    private FieldFilter[] filters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the matching end call runs only after all views
        // are set up.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_inside_fee);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void initViews() {
        // Error view over the form's scroll view; load callbacks show it with a retry click.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_edit_pre_receipt));
        selectSalesmanManager = new SelectSalesmanManager(this, false, true);
        filters = new FieldFilter[2];
        // These filters are static fields of LoadCurCapitalReportAsyncTask, so this writes today's
        // range (first to last second) into shared objects before the array refers to them.
        LoadCurCapitalReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfToday());
        LoadCurCapitalReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfToday());
        filters[0] = LoadCurCapitalReportAsyncTask.startDateFieldFilter;
        filters[1] = LoadCurCapitalReportAsyncTask.endDateFieldFilter;

        // The views and edit texts must exist before initIntentData, because edit mode starts the
        // detail load, whose callback writes into them. The three loads after it run concurrently
        // and may finish in any order.
        showBackKey();
        initTextViews();
        initEditText();
        initIntentData();
        initClick();
        loadCostCategory();
        loadCurCapitalReport();
        loadGoodsBrand();
    }

    private void loadCurCapitalReport() {
        LoadCurCapitalReportAsyncTask task = new LoadCurCapitalReportAsyncTask(this, filters);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCurCapitalReportAsyncTaskResult>() {
            @Override
            public void action(LoadCurCapitalReportAsyncTaskResult result) {
                // A null result shows both a toast and the retry error view.
                if (result != null) {
                    switch (result.getStatus()) {
                        // On success, the rows are kept for the account lookup in submit and the
                        // account selector lists are built.
                        case AsyncTaskResult.SUCCESS:
                            curCapitalVos = result.getCurCapitalVos();
                            classifyCapitalAccounts();
                            break;
                        // ERROR only toasts. Any other status goes to
                        // AsyncTaskUtils.handleMessage, which is given showError to call when it
                        // reports a load error.
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditInsideFeeActivity.this, result, R.string.loading_fail));
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(EditInsideFeeActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showError(message);
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditInsideFeeActivity.this, result, R.string.loading_fail));
                    showError(AsyncTaskUtils.getMessageString(EditInsideFeeActivity.this, result, R.string.loading_fail));
                }
                // Loading is dismissed for every outcome, including after a retry started with
                // showLoading.
                dismissLoading();
            }

            // The retry click shows loading and calls loadCurCapitalReport again, which builds a
            // new task with the same filters.
            private void showError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadCurCapitalReport();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        // The task takes no parameters, so an empty Void array is passed.
        task.execute(new Void[0]);
    }

    /**
     * Splits report rows by account type into cashModels and transferModels, then builds name-only
     * selector lists for cash accounts, transfer accounts and all accounts. Rows of any other type
     * appear only in the all-accounts list. The selector hands back just a name, which is why
     * submit searches curCapitalVos by name to get the id.
     */
    private void classifyCapitalAccounts() {
        if (CollectionUtils.isNotEmpty(curCapitalVos)) {
            for (int i = 0; i < curCapitalVos.size(); i++) {
                // Rows whose type is neither cash nor transfer are skipped in this loop.
                if (curCapitalVos.get(i).getType() == Account.Type.cash) {
                    CurCapitalVo vo = curCapitalVos.get(i);
                    if (vo != null) {
                        SumOfMoneyReportModel model = new SumOfMoneyReportModel(vo);
                        cashModels.add(model);
                    }
                } else if (curCapitalVos.get(i).getType() == Account.Type.transfer) {
                    CurCapitalVo vo = curCapitalVos.get(i);
                    if (vo != null) {
                        SumOfMoneyReportModel model = new SumOfMoneyReportModel(vo);
                        transferModels.add(model);
                    }
                }
            }
        }

        // A list is rebuilt only when its source is non-empty; with no cash rows,
        // cashAccountSelectors keeps its previous value, which starts as null.
        if (CollectionUtils.isNotEmpty(cashModels)) {
            cashAccountSelectors = new ArrayList<>();
            for (int i = 0; i < cashModels.size(); i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(cashModels.get(i).getName());
                cashAccountSelectors.add(selectorObject);
            }
        }

        if (CollectionUtils.isNotEmpty(transferModels)) {
            transferAccountSelectors = new ArrayList<>();
            for (int i = 0; i < transferModels.size(); i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(transferModels.get(i).getName());
                transferAccountSelectors.add(selectorObject);
            }
        }

        // The all-accounts list keeps the report's row order and includes every type.
        if (CollectionUtils.isNotEmpty(curCapitalVos)) {
            allAccountSelectors = new ArrayList<>();
            for (int i = 0; i < curCapitalVos.size(); i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(curCapitalVos.get(i).getName());
                allAccountSelectors.add(selectorObject);
            }
        }
    }

    private void initTextViews() {
        // The save icon is hidden by default in the layout handling here and made visible; its
        // click runs submit.
        findViewById(R.id.iv_save).setVisibility(View.VISIBLE);

        feeCategoryNameText = (TextView) findViewById(R.id.txt_fee_category_name);
        paymentWayText = (TextView) findViewById(R.id.txt_payment_way);
        goodsBrandNameText = (TextView) findViewById(R.id.txt_goods_brand_name);
        applicantNameText = (TextView) findViewById(R.id.txt_applicant_person_name);
        applicantDateText = (TextView) findViewById(R.id.txt_applicant_date);
        // The applicant date defaults to now, shown with the "yyyy-MM-dd HH:mm:ss" pattern;
        // initInnerFeeInfo overwrites it with the fee's apply date in edit mode.
        applicantDateText.setText(DateFormatUtils.format(DateUtils.now(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss")));
        applicantNameText.setText(ObjectUtils.toString(PrincipalUtils.getName(this)));
        attributionUserText = (TextView) findViewById(R.id.txt_attribution_enterprise_user);
        // The attribution user defaults to the logged-in user's id and name.
        enterpriseUserId = PrincipalUtils.getId(this);
        enterpriseUserName = PrincipalUtils.getName(this);
        attributionUserText.setText(ObjectUtils.toString(enterpriseUserName));
        cashAccountText = (TextView) findViewById(R.id.txt_cash_account);
        // Only users with mgmtApp authorization get the arrow and a click listener on the
        // attribution row, so only they can open the salesman picker.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            Drawable drawable = getResources().getDrawable(R.mipmap.green_arrows_right);
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
            // minimum size first; without this the arrow would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            attributionUserText.setCompoundDrawables(null, null, drawable, null);
            attributionUserText.setOnClickListener(this);
        }

        // The order here fixes the index meaning used by getPayMode: picking "cash" returns index
        // 1, which becomes InnerFee.PayMode.cash.
        paymentWayNames = new String[]{getString(R.string.receipt_deductions), getString(R.string.cash), getString(R.string.bank_transfer)};
        // The default is index 0, receipt deduction, which getPayMode maps to goodsPayment.
        paymentWayText.setText(ObjectUtils.toString(paymentWayNames[0]));
        paymentWayIndex = 0;
        paymentWaySelectors = new ArrayList<>();
        for (int i = 0; i < paymentWayNames.length; i++) {
            selectorObject = new SelectorObject();
            selectorObject.setName(paymentWayNames[i]);
            paymentWaySelectors.add(selectorObject);
        }
    }

    private void initEditText() {
        moneyEditText = (EditText) findViewById(R.id.et_fee_money);
        remarkEditText = (EditText) findViewById(R.id.et_remarks);
        FieldLengthLimit.setPriceInput(moneyEditText);
        // Money starts as a formatted zero, so submitting without typing an amount fails the
        // non-zero check.
        moneyEditText.setText(NumberFormatUtils.formatToDecimal(BigDecimal.ZERO));
    }

    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing "type" extra gives 0, which sets no title.
            type = intent.getIntExtra("type", 0);
            switch (type) {
                case 1:
                    setTitle(R.string.title_fee_proposer);
                    break;
                case 2:
                    setTitle(R.string.title_update_fee);
                    // Edit mode reads the fee id and loads its detail at once; the id is kept for
                    // the retry click.
                    feeId = intent.getStringExtra("id");
                    loadInnerFeeDetail(feeId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The attribution row is not listed here; initTextViews registers it only for authorized
     * users.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.tr_fee_category_name, this);
        setViewClickListener(R.id.tr_payment_way, this);
        setViewClickListener(R.id.tr_goods_brand_name, this);
        setViewClickListener(R.id.tr_cash_account, this);
    }

    /**
     * 加载费用类别列表
     */
    public void loadCostCategory() {
        // A non-success status goes to handleMessage. On success, the names are stored, but the
        // selectors are rebuilt only when the list has entries.
        LoadInnerFeeCategoryListAsyncTask task = new LoadInnerFeeCategoryListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerFeeCategoryListAsyncTaskResult>() {
            @Override
            public void action(LoadInnerFeeCategoryListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditInsideFeeActivity.this, result, Common.LOAD);
                } else {
                    feeCategoryNames = result.getInnerFeeCategories();
                    if (CollectionUtils.isNotEmpty(feeCategoryNames)) {
                        settingSelectorData();
                    }
                }
            }
        });
        task.execute(new Void[0]);
    }

    /**
     * Called from both the category and the brand callbacks, in whichever order they finish. It
     * rebuilds both selector lists from whatever name lists exist at that moment, so the second
     * call covers both. In edit mode it re-applies the loaded fee's names if the detail has
     * already arrived; if the detail arrives later, initInnerFeeInfo sets them instead.
     */
    public void settingSelectorData() {
        if (CollectionUtils.isNotEmpty(feeCategoryNames)) {
            feeCategorySelectors = new ArrayList<>();
            for (int i = 0; i < feeCategoryNames.size(); i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(feeCategoryNames.get(i));
                feeCategorySelectors.add(selectorObject);
            }
            if (type == 2 && innerFeeVo != null) {
                feeCategoryNameText.setText(ObjectUtils.toString(innerFeeVo.getInnerCategoryName()));
            }
        }

        if (CollectionUtils.isNotEmpty(goodsBrandNames)) {
            goodsBrandSelectors = new ArrayList<>();
            for (int i = 0; i < goodsBrandNames.size(); i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(goodsBrandNames.get(i));
                goodsBrandSelectors.add(selectorObject);
            }
            if (type == 2 && innerFeeVo != null) {
                goodsBrandNameText.setText(ObjectUtils.toString(innerFeeVo.getGoodsBrandName()));
            }
        }
    }

    public void loadGoodsBrand() {
        LoadGoodsBrandListAsyncTask task = new LoadGoodsBrandListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsBrandListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditInsideFeeActivity.this, result, Common.LOAD);
                } else {
                    // The brand list is stored even when empty; settingSelectorData then leaves
                    // goodsBrandSelectors unchanged.
                    goodsBrandNames = result.getGoodsBrands();
                    settingSelectorData();
                }
            }
        });
        task.execute(new Void[0]);
    }

    /**
     * Loads one fee for edit mode. Success with a fee fills the form. Success without a fee, or a
     * null result, shows the retry error view, which reloads the same id.
     */
    private void loadInnerFeeDetail(final String feeId) {
        LoadInnerFeeDetailAsyncTask task = new LoadInnerFeeDetailAsyncTask(this, feeId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerFeeDetailAsyncTaskResult>() {
            @Override
            public void action(LoadInnerFeeDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(EditInsideFeeActivity.this, result, Common.LOAD);
                    } else {
                        // The loaded object is kept, so submit changes and sends this same
                        // instance to the update task.
                        innerFeeVo = result.getInnerFee();
                        if (innerFeeVo != null) {
                            initInnerFeeInfo(innerFeeVo);
                        } else {
                            showError(AsyncTaskUtils.getMessageString(EditInsideFeeActivity.this, result, R.string.loading_fail));
                        }
                    }
                } else {
                    showError(AsyncTaskUtils.getMessageString(EditInsideFeeActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditInsideFeeActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }

            private void showError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadInnerFeeDetail(feeId);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute(new Void[0]);
    }

    /**
     * Copies the loaded fee into the form and the attribution fields. Through payModeToString it
     * also sets paymentWayIndex, so submitting unchanged sends the same pay mode back. Money is
     * formatted for display and parsed again with NumberUtils.toBigDecimal on submit.
     */
    private void initInnerFeeInfo(InnerFeeVo vo) {
        if (vo == null) {
            return;
        }
        enterpriseUserId = vo.getEnterpriseUser();
        enterpriseUserName = vo.getEnterpriseUserName();

        paymentWayText.setText(ObjectUtils.toString(payModeToString(vo.getPayMode())));
        feeCategoryNameText.setText(ObjectUtils.toString(vo.getInnerCategoryName()));
        goodsBrandNameText.setText(ObjectUtils.toString(vo.getGoodsBrandName()));
        moneyEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getMoney()));
        applicantNameText.setText(ObjectUtils.toString(vo.getApplicantName()));
        attributionUserText.setText(ObjectUtils.toString(enterpriseUserName));
        applicantDateText.setText(DateFormatUtils.format(vo.getApplyDate(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss")));
        remarkEditText.setText(ObjectUtils.toString(vo.getRemark()));
        cashAccountText.setText(vo.getAccountName());
    }

    /**
     * Maps a pay mode to its label and, as a side effect, sets paymentWayIndex. For example,
     * transfer gives index 2 and the bank_transfer label. A null pay mode returns "" and leaves
     * the index as it was, 0 by default.
     */
    private String payModeToString(InnerFee.PayMode payMode) {
        if (payMode != null) {
            switch (payMode) {
                case goodsPayment:
                    paymentWayIndex = 0;
                    return ObjectUtils.toString(getString(R.string.receipt_deductions));
                case cash:
                    paymentWayIndex = 1;
                    return ObjectUtils.toString(getString(R.string.cash));
                case transfer:
                    paymentWayIndex = 2;
                    return ObjectUtils.toString(getString(R.string.bank_transfer));
            }
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            // The save icon validates the form and sends it.
            case R.id.iv_save:
                submit();
                break;
            case R.id.tr_cash_account:
                // The account list offered depends on the payment-way label, compared with fixed
                // literal texts. The cash literal offers cash accounts under CASH_ACCOUNT, and the
                // bank-transfer literal offers transfer accounts under BANK_ACCOUNT. Any other
                // label, such as receipt deduction, offers all accounts under ALL_ACCOUNT.
                if (paymentWayText.getText().equals("现金支付")) {
                    startSelector(R.string.title_select_cash_account, cashAccountText.getText().toString(), cashAccountSelectors, Common.CASH_ACCOUNT);
                } else if (paymentWayText.getText().equals("银行转账")) {
                    startSelector(R.string.title_select_bank_account, cashAccountText.getText().toString(), transferAccountSelectors, Common.BANK_ACCOUNT);
                } else {
                    startSelector(R.string.title_select_account, cashAccountText.getText().toString(), allAccountSelectors, Common.ALL_ACCOUNT);
                }
                break;
            case R.id.tr_fee_category_name:
                startSelector(R.string.title_select_fee_category, feeCategoryNameText.getText().toString(), feeCategorySelectors, Common.FEE_CATEGORY);
                break;
            case R.id.tr_goods_brand_name:
                startSelector(R.string.title_select_goods_brand_name, goodsBrandNameText.getText().toString(), goodsBrandSelectors, Common.GOODS_BRAND_NAME);
                break;
            case R.id.tr_payment_way:
                startSelector(R.string.title_select_payment_way, paymentWayText.getText().toString(), paymentWaySelectors, Common.PAYMENT_WAY);
                break;
            // In edit mode the view is first tagged with the end-of-day millis of the shown date,
            // as a String, and a parse failure is only printed. A date picked in the dialog then
            // replaces the tag with the picked day's end-of-day millis and the text with the
            // formatted date.
            case R.id.txt_applicant_date:
                if (type == 2) {
                    try {
                        v.setTag(DateUtils.getLastSecondOfTheDay(DateUtils.parseDate(ObjectUtils.toString(applicantDateText.getText()), "yyyy-MM-dd")).getTime() + "");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                DialogUtils.dateDialog(this, (TextView) v, new DialogUtils.YkxDatePickerLinster() {
                    @Override
                    public void onClick(Date date, TextView textView) {
                        textView.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
                        textView.setText(DateFormatUtils.format(date));
                    }
                });
                break;
            case R.id.txt_attribution_enterprise_user:
                // A picked salesman replaces the attribution id and name; a null pick leaves them
                // unchanged.
                selectSalesmanManager.show(new SelectSalesmanFragment.SelectSalesmanCallback() {
                    @Override
                    public boolean callback(EnterpriseUserVo vo) {
                        if (vo != null) {
                            enterpriseUserId = vo.getId();
                            enterpriseUserName = vo.getName();
                            attributionUserText.setText(ObjectUtils.toString(enterpriseUserName));
                        }
                        return true;
                    }
                });
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Opens the common selector with a title resource id, the currently shown name and the list,
     * which is still null if its load has not filled it. The request code tells onActivityResult
     * which label to update.
     */
    private void startSelector(int title, String name, ArrayList<SelectorObject> selector, int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("selector", selector);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and a null "name" extra leaves every label as it was.
        if (resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            if (requestCode == Common.FEE_CATEGORY) {
                if (name != null) {
                    feeCategoryNameText.setText(name);
                }
            } else if (requestCode == Common.PAYMENT_WAY) {
                if (name != null) {
                    paymentWayText.setText(name);
                    paymentWayIndex = data.getIntExtra("index", 0);
                    cashAccountText.setText("");
                }
            } else if (requestCode == Common.GOODS_BRAND_NAME) {
                if (name != null) {
                    goodsBrandNameText.setText(name);
                }
            } else if (requestCode == Common.CASH_ACCOUNT) {
                if (name != null) {
                    cashAccountText.setText(name);
                }
            } else if (requestCode == Common.BANK_ACCOUNT) {
                if (name != null) {
                    cashAccountText.setText(name);
                }
            } else if (requestCode == Common.ALL_ACCOUNT) {
                if (name != null) {
                    cashAccountText.setText(name);
                }
            }
        }
    }

    /**
     * Reuses the loaded fee or creates a new one, then resolves the account id from the chosen
     * name. It validates the form, fills the fee, disables save and sends the fee with the save
     * task for type 1 or the update task for type 2.
     */
    private void submit() {
        if (innerFeeVo == null) {
            innerFeeVo = new InnerFeeVo();
        }
        String accountName = cashAccountText.getText().toString();
        String account = null;
        // Linear search by account name. If names repeat, the last matching row wins. With no
        // report or no match, the id stays null while the name is still sent.
        if (curCapitalVos != null) {
            for (int i = 0; i < curCapitalVos.size(); i++) {
                if (cashAccountText.getText().equals(curCapitalVos.get(i).getName())) {
                    account = curCapitalVos.get(i).getAccountId();
                }
            }
        }
        BigDecimal money = NumberUtils.toBigDecimal(ObjectUtils.toString(moneyEditText.getText()));
        String feeCategoryName = ObjectUtils.toString(feeCategoryNameText.getText());
        String goodsBrandName = ObjectUtils.toString(goodsBrandNameText.getText());
        String remark = ObjectUtils.toString(remarkEditText.getText());

        // Checks run in order: money must be non-zero and a fee category is required. An account
        // is required only for the cash-literal label or the bank_transfer resource label. Goods
        // brand and remark may be empty.
        if (!NumberUtils.isNotZero(money)) {
            ToastUtils.showLong(R.string.money_not_null);
            return;
        } else if (StringUtils.isEmpty(feeCategoryName)) {
            ToastUtils.showLong(R.string.fee_category_not_null);
            return;
        } else if (paymentWayText.getText().equals("现金支付") && StringUtils.isEmpty(accountName)) {
            ToastUtils.showLong("现金/银行账号不能为空！");
            return;
        } else if (paymentWayText.getText().equals(getString(R.string.bank_transfer)) && StringUtils.isEmpty(accountName)) {
            ToastUtils.showLong("现金/银行账号不能为空！");
            return;
        }

        innerFeeVo.setMoney(money);
        innerFeeVo.setInnerCategoryName(feeCategoryName);
        innerFeeVo.setGoodsBrandName(goodsBrandName);
        // Applicant is set only when creating; in edit mode the loaded applicant is kept.
        if (type == 1) {
            innerFeeVo.setApplicant(PrincipalUtils.getId(this));
            innerFeeVo.setApplicantName(PrincipalUtils.getName(this));
        }
        innerFeeVo.setPayMode(getPayMode());
        innerFeeVo.setEnterpriseUser(enterpriseUserId);
        innerFeeVo.setEnterpriseUserName(enterpriseUserName);
        innerFeeVo.setRemark(remark);
        innerFeeVo.setAccountName(accountName);
        innerFeeVo.setAccount(account);
        // Save stays disabled until the save or update callback re-enables it, so repeated taps
        // cannot send the fee twice.
        findViewById(R.id.iv_save).setEnabled(false);


        switch (type) {
            case 1:
                showLoading(R.string.in_process_of_save);
                saveFee(innerFeeVo);
                break;
            case 2:
                showLoading(R.string.in_process_of_update);
                updateFee(innerFeeVo);
                break;
        }
    }

    /**
     * Maps paymentWayIndex to the enum; any value outside 0..2 falls back to goodsPayment.
     */
    private InnerFee.PayMode getPayMode() {
        switch (paymentWayIndex) {
            case 0:
                return InnerFee.PayMode.goodsPayment;
            case 1:
                return InnerFee.PayMode.cash;
            case 2:
                return InnerFee.PayMode.transfer;
        }
        return InnerFee.PayMode.goodsPayment;
    }

    /**
     * On success the screen returns RESULT_OK and closes; otherwise handleMessage reports the
     * result under Common.SAVE. In both cases save is re-enabled and loading dismissed.
     */
    private void saveFee(InnerFeeVo vo) {
        SaveInnerFeeAsyncTask task = new SaveInnerFeeAsyncTask(this, vo);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditInsideFeeActivity.this, result, Common.SAVE);
                } else {
                    resultFeeDetails();
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditInsideFeeActivity.this, result, R.string.add_success));
                }
                findViewById(R.id.iv_save).setEnabled(true);
                dismissLoading();
            }
        });
        task.execute(new Void[0]);
    }

    /**
     * Same flow as saveFee, using the update task and Common.UPDATE for errors.
     */
    private void updateFee(InnerFeeVo vo) {
        UpdateInnerFeeAsyncTask task = new UpdateInnerFeeAsyncTask(this, vo);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditInsideFeeActivity.this, result, Common.UPDATE);
                } else {
                    resultFeeDetails();
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditInsideFeeActivity.this, result, R.string.update_success));
                }
                findViewById(R.id.iv_save).setEnabled(true);
                dismissLoading();
            }
        });
        task.execute(new Void[0]);
    }

    /**
     * Tells the calling screen through RESULT_OK, with no data, that the fee changed, then closes.
     */
    public void resultFeeDetails() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key press is recorded for instrumentation and then handled normally.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Each lifecycle hook below brackets the super call with NBS begin and end calls so the
        // instrumentation can time it.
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
