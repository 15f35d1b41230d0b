/*
 * Lets a user create or edit a fee application, with customer, fee category, payment way and
 * account, attributed month, brand, date range, amount, text fields and up to three photos, and
 * saves it through an add or update task. onCreate builds the views and reads the intent's mode, 1
 * for add and 2 for edit. It then starts background loads of fee categories, current capital
 * accounts, brands and, in edit mode, the fee itself; their callbacks fill shared list fields and
 * selector items. Clicks open selector activities, date and month pickers, the customer picker or
 * photo sources, and onActivityResult writes each choice back into its view. saveFee reads
 * everything back from the views into the shared fee object, validates it and hands it to addFee
 * or updateFee, whose callbacks leave the screen through resultFeeDetails.
 */
package ue.ykx.other.fee;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.bas.entity.Account;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.biz.asynctask.LoadFeeCategoryListAsyncTask;
import ue.core.biz.asynctask.LoadFeeDetailAsyncTask;
import ue.core.biz.asynctask.SaveFeeAsyncTask;
import ue.core.biz.asynctask.UpdateFeeAsyncTask;
import ue.core.biz.asynctask.result.LoadFeeCategoryListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadFeeDetailAsyncTaskResult;
import ue.core.biz.entity.Fee;
import ue.core.biz.vo.FeeVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.CommonAttributes;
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
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.model.SumOfMoneyReportModel;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

@NBSInstrumented
public class EditFeeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Labels shown for the payment ways: position 0 is goods payment, 1 is cash and 2 is transfer.
     * payModeIndex, getPayModeLabelRes and saveFee use the same numbering, so the array order must
     * not change.
     */
    private static String[] paymentWayNames;
    public NBSTraceUnit _nbs_trace;
    private TextView startTimeView;
    private TextView endTimeView;
    private EditText moneyEdit, feeDetailsEdit, remarksEdit, customerAgreementEdit, prepayAgreementEdit;
    private String customerId;
    /**
     * The fee being edited. The detail load sets it in edit mode; otherwise saveFee creates it.
     * Every save attempt fills it again from the views.
     */
    private FeeVo fee;
    private List<String> goodsBrandNames;
    private TextView customerNameView, feeCategoryView, paymentWayView, feeAttributionView,
            goodsBrandNameView, cashAccountView;
    private TextView proposerView, proposerTimeView;
    /**
     * Year and zero-based month (the Calendar.MONTH convention) of the fee attribution, passed as
     * the starting point of the month picker.
     */
    private int selectedYear, month;
    /**
     * Read from the intent extra. The values 1 and 2 choose the add or update paths in saveFee,
     * settingSelectorData and resultFeeDetails; for any other value saveFee starts no task.
     */
    private int type; //add or edit
    /**
     * Position of the chosen payment way in paymentWayNames. It starts at 0 (goods payment) and is
     * updated from the loaded fee or from the selector's "index" extra.
     */
    private int payModeIndex;
    private boolean fromVisit = false;// 客户管理-访问 页面常见费用申请标识
    /**
     * Image paths for photo slots a, b and c, in that order. A null or empty path means the slot
     * is cleared, and saveFee then nulls the fee's image fields for that slot.
     */
    private String feeImageUrl, feeImageUrl1, feeImageUrl2;
    /**
     * Name-only items passed to CommonSelectorActivity. Each list stays null until its source data
     * arrives non-empty.
     */
    private ArrayList<SelectorObject> feeCategorySelectorItems, paymentWaySelectorItems, goodsBrandSelectorItems,
            allAccountSelectorItems,transferSelectorItems,cashSelectorItems;
    /**
     * Start and end date filters passed to the capital report load; both hold today's first and
     * last second.
     */
    private FieldFilter[] dateFilters;
    private List<CurCapitalVo> curCapitalVos;
    /**
     * Scratch item reused by every loop that builds selector items; after a loop it holds only the
     * last item created.
     */
    private SelectorObject selectorItem;
    private List<String> feeCategoryNames;
    private RelativeLayout picture1Layout, picture2Layout, picture3Layout;
    private ImageView picture1ImageView, picture2ImageView, picture3ImageView;
    private ImageView picture1DeleteView, picture2DeleteView, picture3DeleteView;
    /**
     * Image and delete views of the slot the current photo pick was started from. onActivityResult
     * reads them to know where the picture goes.
     */
    private ImageView currentPictureView, currentDeleteView;
    private Format monthFormat;
    private LoadErrorViewManager loadErrorManager;
    private SelectCustomerManager selectCustomerManager;
    private Customer selectedCustomer;
    private boolean multiSelectCustomer = false;
    /**
     * Cash and transfer accounts split out of curCapitalVos by buildAccountSelectors. They are
     * only appended to and never cleared.
     */
    private List<SumOfMoneyReportModel> cashReportModels = new ArrayList<>();
    private List<SumOfMoneyReportModel> transferReportModels = new ArrayList<>();
    /**
     * Name of the chosen customer, kept alongside the view text. Photo slots stay locked while
     * this or customerId is empty, and saving an image passes this name.
     */
    private String customerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the instrumentation covers the whole creation;
        // activityCreateEndIns closes it once the views are built.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_fee);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    //初始化控件
    public void initViews() {
        // Order matters here. initEditText runs before initDefaultValues because the latter puts a
        // price input limit on moneyEdit. initDefaultValues runs before handleIntentExtras because
        // handleIntentExtras writes the customer name into a view that initDefaultValues looks up.
        selectCustomerManager = new SelectCustomerManager(this, false);
        loadErrorManager = new LoadErrorViewManager(this, findViewById(R.id.sv_edit_fee));
        dateFilters = new FieldFilter[2];
        // Today's first and last second are written into the report task's static filters, and the
        // array then holds those same filter objects, so the capital report covers today only.
        LoadCurCapitalReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfToday());
        LoadCurCapitalReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfToday());
        dateFilters[0] = LoadCurCapitalReportAsyncTask.startDateFieldFilter;
        dateFilters[1] = LoadCurCapitalReportAsyncTask.endDateFieldFilter;
        showBackKey();
        initEditText();
        initDefaultValues();
        initPictureViews();
        initClick();
        handleIntentExtras();
        loadCostCategory();
        loadCurCapitalReport();
        // Factory salesmen get a fixed brand from the principal in initDefaultValues, so the brand
        // list is loaded only for other roles.
        if (!EnterpriseUser.Role.factorySalesman.equals(PrincipalUtils.getLastRole(this))) {
            loadGoodsBrand();
        }
    }

    private void loadCurCapitalReport() {
        // The task receives the date filters, and its callback is registered before execute so no
        // result is missed.
        LoadCurCapitalReportAsyncTask loadCurCapitalReportAsyncTask = new LoadCurCapitalReportAsyncTask(this, dateFilters);
        loadCurCapitalReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCurCapitalReportAsyncTaskResult>() {

            @Override
            public void action(LoadCurCapitalReportAsyncTaskResult result) {
                if (result != null) {
                    // Three outcomes are handled. Success stores the rows and builds the
                    // selectors, ERROR only shows a toast, and any other status goes to
                    // AsyncTaskUtils.handleMessage, which may call loadError to show the retry
                    // view.
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // The rows are kept because saveFee later looks up the chosen
                            // account's id by name among them.
                            curCapitalVos = result.getCurCapitalVos();

                            buildAccountSelectors();
                            break;
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                    EditFeeActivity.this, result, R.string.loading_fail));
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(
                                    EditFeeActivity.this, result,
                                    Common.LOAD,
                                    new AsyncTaskUtils.ErrorCallback() {

                                        @Override
                                        public void loadError(String message) {
                                            showLoadError(message);
                                        }
                                    }
                            );
                            break;
                    }
                } else {
                    // A null result both shows a toast and shows the retry view, each with the
                    // fallback loading_fail message.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                            EditFeeActivity.this, result, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(EditFeeActivity.this, result, R.string.loading_fail));
                }
                // The loading indicator is dismissed on every outcome, including loads started
                // from the retry button.
                dismissLoading();
            }

            private void showLoadError(String message) {
                // The retry button shows loading and runs this same capital load again; the
                // callback's dismissLoading ends the progress display.
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        showLoading();
                        loadCurCapitalReport();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadCurCapitalReportAsyncTask.execute();
    }

    /**
     * Sorts each capital row by account type: cash rows go to cashReportModels, transfer rows to
     * transferReportModels, and rows of any other type to neither. It then builds name-only
     * selector items for cash, transfer and all accounts. For example, rows [cash A, transfer B,
     * other C] give cash items [A], transfer items [B] and all-account items [A, B, C]. A selector
     * list whose source is empty is not assigned, so it keeps its previous value, which is null on
     * the first call.
     */
    private void buildAccountSelectors() {
        if (CollectionUtils.isNotEmpty(curCapitalVos)) {
            for (int i = 0; i < curCapitalVos.size(); i++) {
                if (curCapitalVos.get(i).getType() == Account.Type.cash){
                    CurCapitalVo curCapitalVo = curCapitalVos.get(i);
                    if (curCapitalVo != null){
                        // Each kept row is wrapped in a report model, and only the model's name is
                        // then used for the selector item.
                        SumOfMoneyReportModel reportModel = new SumOfMoneyReportModel(curCapitalVo);
                        cashReportModels.add(reportModel);
                    }
                }else if(curCapitalVos.get(i).getType() == Account.Type.transfer){
                    CurCapitalVo curCapitalVo = curCapitalVos.get(i);
                    if (curCapitalVo != null){
                        SumOfMoneyReportModel reportModel = new SumOfMoneyReportModel(curCapitalVo);
                        transferReportModels.add(reportModel);
                    }
                }
            }
        }

        if(CollectionUtils.isNotEmpty(cashReportModels)){
            cashSelectorItems = new ArrayList<>();
            for (int i = 0; i < cashReportModels.size(); i++) {
                selectorItem = new SelectorObject();
                selectorItem.setName(cashReportModels.get(i).getName());
                cashSelectorItems.add(selectorItem);
            }
        }

        if(CollectionUtils.isNotEmpty(transferReportModels)){
            transferSelectorItems = new ArrayList<>();
            for (int i = 0; i < transferReportModels.size(); i++) {
                selectorItem = new SelectorObject();
                selectorItem.setName(transferReportModels.get(i).getName());
                transferSelectorItems.add(selectorItem);
            }
        }

        if (CollectionUtils.isNotEmpty(curCapitalVos)) {
            allAccountSelectorItems = new ArrayList<>();
            for (int i = 0; i < curCapitalVos.size(); i++) {
                selectorItem = new SelectorObject();
                selectorItem.setName(curCapitalVos.get(i).getName());
                allAccountSelectorItems.add(selectorItem);
            }
        }
    }

    /**
     * Each slot layout contains the same child ids, so the image and delete views are looked up
     * inside their own layout. Delete buttons start hidden until the slot holds a photo. All six
     * views route to onClick, which tells slots apart by layout id and delete buttons by object
     * identity.
     */
    private void initPictureViews() {
        picture1Layout = (RelativeLayout) findViewById(R.id.rl_picture_a);
        picture1ImageView = (ImageView) picture1Layout.findViewById(R.id.iv_image);
        picture1DeleteView = (ImageView) picture1Layout.findViewById(R.id.iv_delete);
        picture1DeleteView.setVisibility(View.GONE);
        picture2Layout = (RelativeLayout) findViewById(R.id.rl_picture_b);
        picture2ImageView = (ImageView) picture2Layout.findViewById(R.id.iv_image);
        picture2DeleteView = (ImageView) picture2Layout.findViewById(R.id.iv_delete);
        picture2DeleteView.setVisibility(View.GONE);
        picture3Layout = (RelativeLayout) findViewById(R.id.rl_picture_c);
        picture3ImageView = (ImageView) picture3Layout.findViewById(R.id.iv_image);
        picture3DeleteView = (ImageView) picture3Layout.findViewById(R.id.iv_delete);
        picture3DeleteView.setVisibility(View.GONE);
        picture1Layout.setOnClickListener(this);
        picture2Layout.setOnClickListener(this);
        picture3Layout.setOnClickListener(this);
        picture1DeleteView.setOnClickListener(this);
        picture2DeleteView.setOnClickListener(this);
        picture3DeleteView.setOnClickListener(this);
    }

    //处理intent-extras
    private void handleIntentExtras() {
        Intent intent = getIntent();
        // Customer extras preset the customer for a new fee, and the "visit" flag picks which
        // customer-picker variant onClick opens.
        customerId = intent.getStringExtra("customer_id");
        customerName = intent.getStringExtra("customer_name");
        fromVisit = intent.getBooleanExtra("visit", false);
        if (StringUtils.isNotEmpty(customerName)) {
            customerNameView.setText(customerName);
        }
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            // Mode 1 focuses the amount field for a new application. Mode 2 shows loading and
            // fetches the fee by its "id" extra, and showFee later overwrites the defaults. Any
            // other value leaves the defaults and the title untouched.
            switch (type) {
                case 1:// 添加费用申请
                    setTitle(R.string.title_fee_proposer);
                    moneyEdit.requestFocus();
                    break;
                case 2:// 更新费用
                    setTitle(R.string.title_update_fee);
                    String feeId = intent.getStringExtra("id");
                    showLoading();
                    loadCostDetails(feeId);
                    break;
                default:
                    break;
            }
        }
    }

    //初始化EdittText
    private void initEditText() {
        moneyEdit = (EditText) findViewById(R.id.et_money);
        feeDetailsEdit = (EditText) findViewById(R.id.et_fee_details);
        remarksEdit = (EditText) findViewById(R.id.et_remarks);
        customerAgreementEdit = (EditText) findViewById(R.id.et_customer_agreement_no);
        prepayAgreementEdit = (EditText) findViewById(R.id.et_manufacturer_pad_agreement_no);
    }

    //初始化TextView的默认值
    private void initDefaultValues() {

        // The "00" pattern pads one-digit months, so month 3 is formatted as "03" in the
        // attribution text.
        monthFormat = new DecimalFormat("00");
        findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
        selectedYear = DateUtils.currentYear();
        // currentMonth is reduced by one so that month matches the zero-based Calendar.MONTH
        // values that showFee and showDateDialog store.
        month = DateUtils.currentMonth() - 1;
        paymentWayNames = new String[]{getString(R.string.goodsPayment), getString(R.string.cash), getString(R.string.transfer)};
        customerNameView = (TextView) findViewById(R.id.txt_customer_name);
        feeCategoryView = (TextView) findViewById(R.id.txt_fee_category);
        paymentWayView = (TextView) findViewById(R.id.txt_payment_way);
        startTimeView = (TextView) findViewById(R.id.txt_start_time);
        endTimeView = (TextView) findViewById(R.id.txt_end_time);
        feeAttributionView = (TextView) findViewById(R.id.txt_fee_attribution);
        goodsBrandNameView = (TextView) findViewById(R.id.txt_goods_brand_name);
        // A new fee defaults to the current year-month for attribution, and its date range
        // defaults to today's first and last second.
        feeAttributionView.setText(DateFormatUtils.format(DateUtils.now(),
                FastDateFormat.getInstance("yyyy-MM")));
        proposerView = (TextView) findViewById(R.id.txt_proposer);
        proposerView.setText(PrincipalUtils.getName(this));
        proposerTimeView = (TextView) findViewById(R.id.txt_proposer_time);
        cashAccountView = (TextView) findViewById(R.id.txt_cash_account);
        // The payment way defaults to the first name, goods payment, which matches payModeIndex's
        // initial 0.
        paymentWayView.setText(paymentWayNames[0]);
        proposerTimeView.setText(DateFormatUtils.format(DateUtils.now()));
        Date startDate = DateUtils.getFirstSecondOfToday();
        Date endDate = DateUtils.getLastSecondOfToday();
        startTimeView.setText(DateFormatUtils.format(startDate));
        endTimeView.setText(DateFormatUtils.format(endDate));
        FieldLengthLimit.setPriceInput(moneyEdit);
        // For factory salesmen the brand is preset from the principal and the row's arrow drawable
        // is removed; initClick also leaves that row without a listener, so the brand cannot be
        // changed.
        if (EnterpriseUser.Role.factorySalesman.equals(PrincipalUtils.getLastRole(this))) {
            goodsBrandNameView.setText(ObjectUtils.toString(PrincipalUtils.getLastBrand(this)));
            goodsBrandNameView.setCompoundDrawables(null, null, null, null);
        }
    }

    //初始化点击监听
    private void initClick() {
        // Every row and date view routes to onClick. The brand row gets a listener only for roles
        // other than factory salesman.
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.tr_customer_name, this);
        setViewClickListener(R.id.tr_fee_category, this);
        setViewClickListener(R.id.tr_payment_way, this);
        setViewClickListener(R.id.tr_fee_attribution, this);
        setViewClickListener(R.id.tr_cash_account, this);
        if (!EnterpriseUser.Role.factorySalesman.equals(PrincipalUtils.getLastRole(this))) {
            setViewClickListener(R.id.tr_goods_brand_name, this);
        }
        setViewClickListener(R.id.txt_start_time, this);
        setViewClickListener(R.id.txt_end_time, this);
    }

    //获取费用申请详情
    public void loadCostDetails(final String feeId) {
        // Fetches one fee for editing. A success that returns a fee calls showFee. A success
        // without a fee, or a null result, shows a retry view. Any other status goes to
        // handleMessage without a retry button. Loading is dismissed in every case.
        LoadFeeDetailAsyncTask loadCostDetailsAsyncTask = new LoadFeeDetailAsyncTask(this, feeId);
        loadCostDetailsAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadFeeDetailAsyncTaskResult>() {
                    @Override
                    public void action(LoadFeeDetailAsyncTaskResult result) {
                        if (result != null) {
                            if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                                fee = result.getFee();
                                if (fee != null) {
                                    showFee(fee);
                                } else {
                                    showLoadError(AsyncTaskUtils.getMessageString(EditFeeActivity.this, result, R.string.loading_fail));
                                }
                            } else {
                                AsyncTaskUtils.handleMessage(
                                        EditFeeActivity.this, result,
                                        Common.LOAD);
                            }
                        } else {
                            showLoadError(AsyncTaskUtils.getMessageString(EditFeeActivity.this, result, R.string.loading_fail));
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                    EditFeeActivity.this, result,
                                    R.string.loading_fail));
                        }
                        dismissLoading();
                    }

                    private void showLoadError(String message) {
                        // The retry listener reloads the same fee id, which is captured as a final
                        // parameter.
                        loadErrorManager.show(message, new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                NBSActionInstrumentation.onClickEventEnter(view, this);
                                showLoading();
                                loadCostDetails(feeId);
                                NBSActionInstrumentation.onClickEventExit();
                            }

                        });

                    }

                });
        loadCostDetailsAsyncTask.execute();
    }

    //显示费用申请
    private void showFee(FeeVo fee) {    //如果费用已经核销提交，不能进行编辑
        if (fee == null)
            return;
        // For a paid fee, every selectable row, both date views and every text field are disabled,
        // and the arrow and pen icons are replaced with gray versions so the fields look
        // read-only.
        if (Fee.Status.paid.equals(fee.getStatus())) {
            findViewById(R.id.tr_customer_name).setEnabled(false);
            findViewById(R.id.tr_fee_category).setEnabled(false);
            findViewById(R.id.tr_payment_way).setEnabled(false);
            findViewById(R.id.tr_fee_attribution).setEnabled(false);
            findViewById(R.id.tr_cash_account).setEnabled(false);
            findViewById(R.id.tr_goods_brand_name).setEnabled(false);
            findViewById(R.id.txt_start_time).setEnabled(false);
            findViewById(R.id.txt_end_time).setEnabled(false);
            findViewById(R.id.et_money).setEnabled(false);
            findViewById(R.id.et_fee_details).setEnabled(false);
            findViewById(R.id.et_remarks).setEnabled(false);
            findViewById(R.id.et_customer_agreement_no).setEnabled(false);
            findViewById(R.id.et_manufacturer_pad_agreement_no).setEnabled(false);

            // Both icons take the arrow's minimum size as bounds, because setCompoundDrawables
            // draws nothing for a drawable whose bounds are unset. The pen goes at the end
            // position of the edit texts, like the arrow on the rows.
            Drawable drawableRight = getResources().getDrawable(R.mipmap.gray_arrows_right);
            Drawable drawableLeft = getResources().getDrawable(R.mipmap.gray_pen);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            drawableLeft.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            customerNameView.setCompoundDrawables(null, null, drawableRight, null);
            paymentWayView.setCompoundDrawables(null, null, drawableRight, null);
            feeAttributionView.setCompoundDrawables(null, null, drawableRight, null);
            goodsBrandNameView.setCompoundDrawables(null, null, drawableRight, null);
            startTimeView.setCompoundDrawables(null, null, drawableRight, null);
            endTimeView.setCompoundDrawables(null, null, drawableRight, null);

            proposerView.setCompoundDrawables(null, null, drawableRight, null);
            customerNameView.setCompoundDrawables(null, null, drawableRight, null);
            cashAccountView.setCompoundDrawables(null, null, drawableRight, null);
            feeCategoryView.setCompoundDrawables(null, null, drawableRight, null);

            moneyEdit.setCompoundDrawables(null, null, drawableLeft, null);
            remarksEdit.setCompoundDrawables(null, null, drawableLeft, null);
            customerAgreementEdit.setCompoundDrawables(null, null, drawableLeft, null);
            prepayAgreementEdit.setCompoundDrawables(null, null, drawableLeft, null);
        }
        // The attribution month is split into selectedYear and a zero-based month so the month
        // picker opens on the fee's own month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fee.getMonth());
        selectedYear = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        customerId = fee.getCustomer();
        customerName = fee.getCustomerName();
        customerNameView.setText(fee.getCustomerName());
        // The caret is placed after the formatted amount, so further typing appends to it.
        moneyEdit.setText(NumberFormatUtils.formatToDecimal(fee.getMoney()));
        moneyEdit.setSelection(NumberFormatUtils.formatToDecimal(fee.getMoney()).length());
        // getPayModeLabelRes also sets payModeIndex, so a later save keeps the loaded pay mode
        // unless the user picks another.
        paymentWayView.setText(getPayModeLabelRes(fee.getPayMode()));
        feeAttributionView.setText(DateFormatUtils.format(fee.getMonth(), FastDateFormat.getInstance("yyyy-MM")));
        goodsBrandNameView.setText(fee.getGoodsBrandName());
        feeCategoryView.setText(ObjectUtils.toString(fee.getCategoryName()));
        startTimeView.setText(DateFormatUtils.format(fee.getBeginDate(), FastDateFormat.getInstance("yyyy-MM-dd")));
        endTimeView.setText(DateFormatUtils.format(fee.getEndDate(), FastDateFormat.getInstance("yyyy-MM-dd")));
        feeDetailsEdit.setText(fee.getDescription());
        remarksEdit.setText(fee.getRemark());
        proposerView.setText(fee.getApplicantName());
        proposerTimeView.setText(DateFormatUtils.format(fee.getApplyDate()));
        cashAccountView.setText(fee.getAccountName());
        customerAgreementEdit.setText(ObjectUtils.toString(fee.getCustomerAgreementNumber()));
        prepayAgreementEdit.setText(ObjectUtils.toString(fee.getPrepayAgreementNumber()));
        // Each stored image path is kept in its slot field, previewed under the customer id and
        // given a visible delete button. An empty path leaves that slot in its initial empty
        // state.
        if(StringUtils.isNotEmpty(fee.getFeeImageUrl())){
            feeImageUrl = fee.getFeeImageUrl();
            ImageLoaderUtils.loadPreview(picture1ImageView,fee.getFeeImageUrl(),customerId);
            picture1DeleteView.setVisibility(View.VISIBLE);
        }
        if(StringUtils.isNotEmpty(fee.getFeeImageUrl1())){
            feeImageUrl1 = fee.getFeeImageUrl1();
            ImageLoaderUtils.loadPreview(picture2ImageView,fee.getFeeImageUrl1(),customerId);
            picture2DeleteView.setVisibility(View.VISIBLE);
        }
        if(StringUtils.isNotEmpty(fee.getFeeImageUrl2())){
            feeImageUrl2 = fee.getFeeImageUrl2();
            ImageLoaderUtils.loadPreview(picture3ImageView,fee.getFeeImageUrl2(),customerId);
            picture3DeleteView.setVisibility(View.VISIBLE);
        }
    }

    //根据支付方式，设置对应的支付方式的索引，并返回支付方式的string文件值
    private int getPayModeLabelRes(Fee.PayMode payMode) {
        // Maps a pay mode to its label resource and, as a side effect, to payModeIndex:
        // goodsPayment gives 0, cash 1 and transfer 2. An unlisted mode returns 0 and leaves the
        // index unchanged.
        switch (payMode) {
            case goodsPayment:
                payModeIndex = 0;
                return R.string.goodsPayment;
            case cash:
                payModeIndex = 1;
                return R.string.cash;
            case transfer:
                payModeIndex = 2;
                return R.string.transfer;
            default:
                return 0;
        }
    }

    //加载费用类别
    public void loadCostCategory() {
        // Loads the fee category names. A non-success status goes to handleMessage; a non-empty
        // list becomes selector items through settingSelectorData.
        LoadFeeCategoryListAsyncTask loadCostCategoryAsyncTask = new LoadFeeCategoryListAsyncTask(this);
        loadCostCategoryAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadFeeCategoryListAsyncTaskResult>() {
                    @Override
                    public void action(LoadFeeCategoryListAsyncTaskResult result) {
                        if (result.getStatus() != AsyncTaskResult.SUCCESS)
                            AsyncTaskUtils.handleMessage(EditFeeActivity.this, result,
                                    Common.LOAD);
                        else {
                            feeCategoryNames = result.getFeeCategories();
                            if (CollectionUtils.isNotEmpty(feeCategoryNames)) {
                                settingSelectorData();
                            }

                        }
                    }
                });
        loadCostCategoryAsyncTask.execute();
    }

    //加载商品牌子
    public void loadGoodsBrand() {
        // Loads the brand names and passes them to settingSelectorData. An empty list leaves the
        // brand selector items as they were.
        LoadGoodsBrandListAsyncTask loadGoodsBrandsAsyncTask = new LoadGoodsBrandListAsyncTask(
                this);
        loadGoodsBrandsAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {
                    @Override
                    public void action(LoadGoodsBrandListAsyncTaskResult result) {
                        if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                            AsyncTaskUtils.handleMessage(EditFeeActivity.this, result,
                                    Common.LOAD);
                        } else {
                            goodsBrandNames = result.getGoodsBrands();
                            settingSelectorData();
                        }
                    }
                });
        loadGoodsBrandsAsyncTask.execute();
    }

    //设置对应选择器的数据
    public void settingSelectorData() {
        // Both the category load and the brand load call this, so each call rebuilds whichever
        // lists have arrived so far; a list that is already built is rebuilt from its unchanged
        // names. In edit mode with the fee already loaded, the view text is reset to the fee's
        // category or brand name.
        if (CollectionUtils.isNotEmpty(feeCategoryNames)) {
            feeCategorySelectorItems = new ArrayList<>();
            for (int i = 0; i < feeCategoryNames.size(); i++) {
                selectorItem = new SelectorObject();
                selectorItem.setName(feeCategoryNames.get(i));
                feeCategorySelectorItems.add(selectorItem);
            }
            if (type == 2 && fee != null) {
                feeCategoryView.setText(ObjectUtils.toString(fee.getCategoryName()));
            }
        }

        if (CollectionUtils.isNotEmpty(goodsBrandNames)) {
            goodsBrandSelectorItems = new ArrayList<>();
            for (int i = 0; i < goodsBrandNames.size(); i++) {
                selectorItem = new SelectorObject();
                selectorItem.setName(goodsBrandNames.get(i));
                goodsBrandSelectorItems.add(selectorItem);
            }
            if (type == 2 && fee != null) {
                goodsBrandNameView.setText(ObjectUtils.toString(fee.getGoodsBrandName()));
            }
        }
    }

    //对控件的点击事件进行处理
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The keyboard is hidden on every click before the action runs, so pickers and selectors
        // do not open underneath it.
        Utils.hideSoftInput(this, moneyEdit);
        switch (v.getId()) {
            case R.id.rl_picture_a:
                // A photo needs a chosen customer, because saving an image passes customerName and
                // the preview uses customerId. Without the storage permission, only the permission
                // request runs and the user must tap again. With it, the slot's views are recorded
                // for onActivityResult before the source dialog opens.
                if(StringUtils.isEmpty(customerId) || StringUtils.isEmpty(customerName)){
                    ToastUtils.showLocation("请先选择客户");
                }else {
                    if(!reqWriteExternalStoragePermissions()){
                        openWriteExternalStoragePermissions();
                    }else{
                        currentPictureView = picture1ImageView;
                        currentDeleteView = picture1DeleteView;
                        showPictureSourceDialog();
                    }
                }
                break;
            case R.id.rl_picture_b:
                if(StringUtils.isEmpty(customerId) || StringUtils.isEmpty(customerName)){
                    ToastUtils.showLocation("请先选择客户");
                }else{
                    if(!reqWriteExternalStoragePermissions()){
                        openWriteExternalStoragePermissions();
                    }else{
                        currentPictureView = picture2ImageView;
                        currentDeleteView = picture2DeleteView;
                        showPictureSourceDialog();
                    }
                }
                break;
            case R.id.rl_picture_c:
                if(StringUtils.isEmpty(customerId) || StringUtils.isEmpty(customerName)){
                    ToastUtils.showLocation("请先选择客户");
                }else{
                    if(!reqWriteExternalStoragePermissions()){
                        openWriteExternalStoragePermissions();
                    }else{
                        currentPictureView = picture3ImageView;
                        currentDeleteView = picture3DeleteView;
                        showPictureSourceDialog();
                    }
                }
                break;
            // All three delete buttons share one id, so the clicked view's identity decides which
            // image is cleared.
            case R.id.iv_delete:
                if(v == picture1DeleteView) {
                    confirmDeletePhoto(picture1ImageView,v);
                }else if(v == picture2DeleteView){
                    confirmDeletePhoto(picture2ImageView,v);
                }else if(v == picture3DeleteView){
                    confirmDeletePhoto(picture3ImageView,v);
                }
                break;
            // 点击保存时，首先获取所有的值，然后校验并提交
            case R.id.iv_save:
                saveFee();
                break;
            case R.id.tr_customer_name:
                // Coming from the visit page, the picker is shown with -1, true and
                // multiSelectCustomer; otherwise it is shown with 66. Both callbacks store the id,
                // name and Customer and update the view. A null selection changes nothing, and
                // both callbacks return true.
                if( BooleanUtils.isTrue(fromVisit)){
                    selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                        @Override
                        public boolean callback(Customer selectedItem) {
                            if (selectedItem != null) {
                                customerId = selectedItem.getId();
                                customerName = selectedItem.getName();
                                customerNameView.setText(selectedItem.getName());
                                selectedCustomer = selectedItem;
                            }
                            return true;
                        }
                    }, -1, true, multiSelectCustomer);
                }else {
                    selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                        @Override
                        public boolean callback(Customer selectedItem) {

                            if (selectedItem != null) {
                                customerId = selectedItem.getId();
                                customerName = selectedItem.getName();
                                customerNameView.setText(selectedItem.getName());
                                selectedCustomer = selectedItem;
                            }
                            return true;

                        }

                    }, 66);
                }
                break;
            case R.id.tr_fee_category:
                // 处理费用类别
                startSelector(R.string.title_select_fee_category, feeCategoryView.getText().toString(),
                        feeCategorySelectorItems, Common.FEE_CATEGORY);
                break;
            case R.id.tr_payment_way:
                // The payment-way items are rebuilt from paymentWayNames on each click. The
                // selector returns the chosen position as the "index" extra, which
                // onActivityResult reads.
                paymentWaySelectorItems = new ArrayList<>();
                for (int i = 0; i < paymentWayNames.length; i++) {
                    selectorItem = new SelectorObject();
                    selectorItem.setName(paymentWayNames[i]);
                    paymentWaySelectorItems.add(selectorItem);
                }

                startSelector(R.string.title_select_payment_way, paymentWayView.getText().toString(),
                        paymentWaySelectorItems, Common.PAYMENT_WAY);
                break;
            case R.id.tr_fee_attribution:
                // 处理费用归属
                showDateDialog();
                break;
            case R.id.tr_goods_brand_name:
                // 处理商品牌子
                startSelector(R.string.title_select_goods_brand_name, goodsBrandNameView.getText().toString(),
                        goodsBrandSelectorItems, Common.GOODS_BRAND_NAME);
                break;
            case R.id.tr_cash_account:
                // 处理现金/银行账户
                if(paymentWayView.getText().equals("现金支付")){
                    startSelector(R.string.title_select_cash_account, cashAccountView.getText().toString(),
                            cashSelectorItems, Common.CASH_ACCOUNT);
                } else if (paymentWayView.getText().equals("转账支付")) {
                    startSelector(R.string.title_select_bank_account, cashAccountView.getText().toString(),
                            transferSelectorItems, Common.BANK_ACCOUNT);
                }else {
                    startSelector(R.string.title_select_account, cashAccountView.getText().toString(),
                            allAccountSelectorItems, Common.ALL_ACCOUNT);
                }
                break;
            case R.id.txt_start_time:
            case R.id.txt_end_time:
                // In edit mode, before the picker opens, the view's tag is set to the millisecond
                // value, as a string, of the last second of the day it currently shows. If the
                // text cannot be parsed, the tag keeps its old value and only the stack trace is
                // printed.
                if (type == 2) {
                    try {
                        //编辑时时间控件的最大最小值修改
                        if (v.getId() == R.id.txt_start_time)
                            v.setTag(DateUtils.getLastSecondOfTheDay(DateUtils.parseDate(ObjectUtils.toString(startTimeView.getText()), "yyyy-MM-dd")).getTime() + "");
                        else
                            v.setTag(DateUtils.getLastSecondOfTheDay(DateUtils.parseDate(ObjectUtils.toString(endTimeView.getText()), "yyyy-MM-dd")).getTime() + "");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // On a pick, the tag becomes the picked day's last-second millis as a Long and the
                // text becomes the formatted date. checkDateRange only shows a toast when the
                // start is after the end; it does not undo the choice, so saveFee checks the range
                // again.
                DialogUtils.dateDialog(this, (TextView) v, new DialogUtils.YkxDatePickerLinster() {
                    @Override
                    public void onClick(Date date, TextView datetypeTextView) {
                        datetypeTextView.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
                        datetypeTextView.setText(DateFormatUtils.format(date));
                        checkDateRange(datetypeTextView);
                    }

                });
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void confirmDeletePhoto(final View photoView, final View deleteView) {
        DialogUtils.commonDialog(getContext(), R.string.delete, R.string.dialog_delete_photo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // INVISIBLE rather than GONE keeps the image's space in the slot layout. Nulling
                // the slot's path makes saveFee clear the fee's image fields for that slot.
                photoView.setVisibility(View.INVISIBLE);
                deleteView.setVisibility(View.GONE);
                if(photoView == picture1ImageView){
                    feeImageUrl = null;
                }else if(photoView == picture2ImageView){
                    feeImageUrl1 = null;
                }else if(photoView == picture3ImageView){
                    feeImageUrl2 = null;
                }
            }
        });
    }

    /**
     * 选择拍照的方式或者是从图库选择一个图片
     */
    private void showPictureSourceDialog() {
        // There are two fixed options: position 0 takes a photo with the camera and position 1
        // picks one from the gallery. The dialog closes after either.
        final List<String> items = Arrays.asList(new String[]{
                "拍摄一张新图片",
                "从图库选择一张图片"});
        AlertDialog.Builder builder = new AlertDialog.Builder(EditFeeActivity.this, R.style.Theme_Transparent);
        final View dialogView = View.inflate(EditFeeActivity.this, R.layout.dialog_user_defined_selected, null);
        builder.setView(dialogView);
        final Dialog dialog = builder.create();
        TextView titleTextView = (TextView) dialogView.findViewById(R.id.tv_title);
        titleTextView.setText(R.string.select_the_way_of_create_new_picture);
        ListView menuListView = (ListView) dialogView.findViewById(R.id.lv_items);
        // Adapter over the two options. Each row is freshly inflated without reusing convertView,
        // and the icon and add label are hidden so only the option text shows.
        menuListView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                if (items != null) {
                    return items.size();
                }
                return 0;
            }

            @Override
            public Object getItem(int position) {
                if (items != null) {
                    return items.get(position);
                }
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                convertView = LayoutInflater.from(EditFeeActivity.this)
                        .inflate(R.layout.item_select_function, parent,
                                false);
                ImageView functionIconView = (ImageView) convertView.findViewById(R.id.iv_function_icon);
                functionIconView.setVisibility(View.GONE);
                TextView unAddedFunctionView = (TextView) convertView.findViewById(R.id.tv_add_function);
                unAddedFunctionView.setVisibility(View.GONE);
                TextView functionNameView = (TextView) convertView.findViewById(R.id.tv_function_name);
                functionNameView.setText(items.get(position));
                return convertView;
            }

        });
        menuListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        NBSActionInstrumentation.onItemClickEnter(view, position, this);
                        switch (position) {
                            case 0:
                                takePhoto();
                                dialog.dismiss();
                                break;
                            case 1:
                                pickImageFromGallery();
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                        NBSActionInstrumentation.onItemClickExit();
                    }

                });
        dialog.show();
    }

    private void pickImageFromGallery() {
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 201 sends the result to the gallery branch of onActivityResult.
        startActivityForResult(openAlbumIntent, 201);
    }

    /**
     * 调用系统照相机来完成相片的拍摄，将拍摄的原始图片保存
     */
    private void takePhoto() {
        //判断相机权限是否打开
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6 and later the camera needs a runtime grant. If it is not granted and no
            // rationale is due, the permission is requested; if a rationale is due, the user is
            // sent to the settings screen. Either way the call returns without opening the camera,
            // so the user must choose the option again after granting.
            if ((this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                // 申请权限
                boolean isTrue = this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                if (!isTrue) {
                    this.requestPermissions(new String[]{Manifest.permission.CAMERA}, Common.REQUEST_CODE_ASK_PERMISSIONS);
                } else {//第一次没有允许后 走这里
                    //跳转到系统设置界面
                    String tip = "相机";
                    goSettingPermissions(tip);
                }
                return;
            }
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The camera writes its image to the URI returned by getUri, and request code 1 sends the
        // result to the camera branch of onActivityResult.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri());
        startActivityForResult(intent, 1);

    }

    /**
     * 根据{@code view}判断是开始日期还是结束日期，
     * 判断开始日期不得大于结束日期，结束日期不得小于开始日期
     *
     * @param datetypeTextView
     * @return {@code true}日期未越界；{@code false}日期越界
     */
    private boolean checkDateRange(TextView datetypeTextView) {
        // The two displayed texts are compared as strings, so the result follows date order only
        // while both use the same zero-padded, year-first format. Both branches test for start
        // greater than end, and only the message differs depending on which view changed. Equal
        // dates pass.
        int compareValue = startTimeView.getText().toString().compareTo(endTimeView.getText().toString());
        if (datetypeTextView.equals(startTimeView)) {
            if (compareValue > 0) {
                ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                return false;
            }
        } else {
            if (compareValue > 0) {
                ToastUtils.showShort(R.string.screening_etime_lt_stime_info);
                return false;
            }
        }
        return true;
    }

    private void startSelector(int titleRes, String name, ArrayList<SelectorObject> selectorItems, int requestcode) {
        // Opens the common selector with a title, the currently shown name and the items. The
        // request code is also sent as the "type" extra, and it selects the branch in
        // onActivityResult that writes the returned "name" back.
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", titleRes);
        intent.putExtra("name", name);
        intent.putExtra("selector", selectorItems);
        intent.putExtra("type", requestcode);
        startActivityForResult(intent, requestcode);
    }

    /**
     * 提供费用归属的时间日期选择，精确到月份
     */
    public void showDateDialog() {

        // The picker opens on selectedYear and month. A selectedTime of 0 is ignored. Otherwise
        // the attribution text is rebuilt from the year and the padded one-based month, so a
        // zero-based month 10 in year Y shows as "Y-11", and the zero-based values are stored for
        // the next opening.
        DialogUtils.showSelectMonth(this,selectedYear,month, new DialogUtils.SelectMonthCallback() {
            @Override
            public void callback(long selectedTime) {
                if (selectedTime != 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(selectedTime);
                    calendar.get(Calendar.YEAR);
                    int year = calendar.get(Calendar.YEAR);
                    int monthSelected = calendar.get(Calendar.MONTH);
                    feeAttributionView.setText(year + "-" + monthFormat.format(monthSelected + 1));
                    selectedYear = year;
                    month = monthSelected;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled camera or selector, leave the screen
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                try {
                    // The camera branch asks ImageLoaderUtils to save the image from the image
                    // directory's "img" path, passing the customer name. It then shows the picture
                    // in the recorded slot and stores the returned path in that slot's field. Any
                    // failure only prints the stack trace.
                    String imgUrl = ImageLoaderUtils.saveImageBackUrl(this, CommonAttributes.IMAGE_DIRECTORY + "/img", customerName, false);
                    currentPictureView.setVisibility(View.VISIBLE);
                    currentDeleteView.setVisibility(View.VISIBLE);
                    ImageLoaderUtils.loadPreview(currentPictureView, imgUrl, customerId);
                    if(currentPictureView == picture1ImageView){
                        feeImageUrl = imgUrl;
                    }else if(currentPictureView == picture2ImageView){
                        feeImageUrl1 = imgUrl;
                    }else if(currentPictureView == picture3ImageView){
                        feeImageUrl2 = imgUrl;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (requestCode == 201) {
                try {
                    // The gallery branch turns the picked URI into a file path. A URI with an
                    // authority is queried for the MediaStore DATA column; one without an
                    // authority is used as a plain path. The path is then saved and shown as in
                    // the camera branch. Any exception is dropped silently, and the slot stays
                    // unchanged.
                    String uriPath = "";
                    if (data != null) {
                        Uri uri = data.getData();
                        if (StringUtils.isNotEmpty(uri.getAuthority())) {
                            Cursor cursor = getContentResolver().query(uri,
                                    new String[]{MediaStore.Images.Media.DATA},
                                    null, null, null);
                            if (cursor != null) {
                                try {
                                    cursor.moveToFirst();
                                    uriPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                } finally {
                                    // The finally block closes the cursor even when reading the
                                    // column throws.
                                    cursor.close();
                                }
                            }
                        } else {
                            uriPath = uri.getPath();
                        }
                        String imgUrl = ImageLoaderUtils.saveImageBackUrl(this, uriPath, customerName,false);
                        currentPictureView.setVisibility(View.VISIBLE);
                        currentDeleteView.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.loadPreview(currentPictureView, imgUrl, customerId);
                        if(currentPictureView == picture1ImageView){
                            feeImageUrl = imgUrl;
                        }else if(currentPictureView == picture2ImageView){
                            feeImageUrl1 = imgUrl;
                        }else if(currentPictureView == picture3ImageView){
                            feeImageUrl2 = imgUrl;
                        }
                    }
                } catch (Exception e) {
                }
            }else {
                // The remaining request codes all come from selectors and return the chosen text
                // as "name". A null name leaves the matching view as it was.
                String strResult = data.getStringExtra("name");
                // Request code 26 writes only the customer name view; customerId is not changed
                // here.
                if (requestCode == 26) {
                    if (strResult != null) {
                        customerNameView.setText(strResult);
                    }
                } else if (requestCode == Common.FEE_CATEGORY) {
                    if (strResult != null) {
                        feeCategoryView.setText(strResult);
                    }
                } else if (requestCode == Common.PAYMENT_WAY) {
                    if (strResult != null) {
                        paymentWayView.setText(strResult);
                        // Changing the payment way clears the account, because the account list
                        // offered depends on the way. The chosen position becomes the new
                        // payModeIndex.
                        payModeIndex = data.getIntExtra("index", 0);
                        cashAccountView.setText("");
                    }
                } else if (requestCode == Common.GOODS_BRAND_NAME) {
                    if (strResult != null) {
                        goodsBrandNameView.setText(strResult);
                    }
                } else if (requestCode == Common.CASH_ACCOUNT) {
                    // The cash, bank and all-account selectors all write the same account view;
                    // saveFee later resolves the name to an account id.
                    if (strResult != null) {
                        cashAccountView.setText(strResult);
                    }
                } else if (requestCode == Common.BANK_ACCOUNT) {
                    if (strResult != null) {
                        cashAccountView.setText(strResult);
                    }
                } else if (requestCode == Common.ALL_ACCOUNT) {
                    if (strResult != null) {
                        cashAccountView.setText(strResult);
                    }
                }
            }
        }
    }

    /**
     * Reads every field back from the views into fee, reusing the loaded fee in edit mode and
     * creating one otherwise, then validates it and starts the add or update task. The values are
     * copied into fee before validation, so a rejected attempt still leaves them on the object.
     */
    public void saveFee() {
        if (fee == null) {
            fee = new FeeVo();
        }
        String cashAccount = cashAccountView.getText().toString();
        String accountId = null;
        // The account id is looked up by name among the loaded capital rows, and the last row with
        // a matching name wins. A name with no match, or accounts not yet loaded, leaves the id
        // null.
        if(curCapitalVos != null){
            for(int i = 0;i < curCapitalVos.size();i++){
                if(cashAccountView.getText().equals(curCapitalVos.get(i).getName())){
                    accountId = curCapitalVos.get(i).getAccountId();
                }
            }
        }

        String customerName = ObjectUtils.toString(customerNameView.getText());
        String feeCategory = ObjectUtils.toString(feeCategoryView.getText());
        String goodsBrandName = ObjectUtils.toString(goodsBrandNameView.getText());
        Date monthDate = null, beginDate = null, endDate = null;
        // A text that does not parse leaves its date null. The failure is only printed, and the
        // null date goes into the fee.
        try {
            monthDate = DateUtils.parseDate(ObjectUtils.toString(feeAttributionView.getText()), "yyyy-MM");
            beginDate = DateUtils.parseDate(ObjectUtils.toString(startTimeView.getText()), "yyyy-MM-dd");
            endDate = DateUtils.parseDate(ObjectUtils.toString(endTimeView.getText()), "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The amount text is converted by NumberUtils, and the validation below compares the
        // result with zero.
        java.math.BigDecimal money = NumberUtils.toBigDecimal(ObjectUtils.toString(moneyEdit
                .getText()));
        String feeDetails = ObjectUtils.toString(feeDetailsEdit.getText());
        String remark = ObjectUtils.toString(remarksEdit.getText());
        String proposer = ObjectUtils.toString(proposerView.getText());
        String customerAgreement = ObjectUtils.toString(customerAgreementEdit.getText());
        String prepayAgreement = ObjectUtils.toString(prepayAgreementEdit.getText());
        Fee.PayMode payMode = null;
        // payModeIndex values 0, 1 and 2 map to goods payment, cash and transfer. Any other value
        // leaves payMode null, which validation rejects.
        switch (payModeIndex) {
            case 0:
                payMode = Fee.PayMode.goodsPayment;
                break;
            case 1:
                payMode = Fee.PayMode.cash;
                break;
            case 2:
                payMode = Fee.PayMode.transfer;
                break;
        }

        fee.setCustomer(customerId);
        fee.setCustomerName(customerName);
        fee.setCategoryName(feeCategory);
        fee.setMoney(money);
        fee.setDescription(feeDetails);
        fee.setRemark(remark);
        fee.setPayMode(payMode);
        fee.setMonth(monthDate);
        fee.setGoodsBrandName(goodsBrandName);
        fee.setBeginDate(beginDate);
        fee.setEndDate(endDate);
        fee.setApplicant(proposer);
        fee.setAccountName(cashAccount);
        fee.setAccount(accountId);
        fee.setCustomerAgreementNumber(customerAgreement);
        fee.setPrepayAgreementNumber(prepayAgreement);
        // A new fee gets the current time as its application date. An update writes back the date
        // already on the loaded fee, so it stays the same. Other modes set nothing.
        switch (type) {
            case 1:
                fee.setApplyDate(DateUtils.now());
                break;
            case 2:
                fee.setApplyDate(fee.getApplyDate());
                break;
        }

        // An empty slot path clears both the fee's image path and its image field, so a photo
        // deleted on screen is also removed from the saved fee.
        if(StringUtils.isNotEmpty(feeImageUrl)){
            fee.setFeeImageUrl(feeImageUrl);
        }else{
            fee.setFeeImageUrl(null);
            fee.setFeeImage(null);
        }

        if(StringUtils.isNotEmpty(feeImageUrl1)){
            fee.setFeeImageUrl1(feeImageUrl1);
        }else{
            fee.setFeeImageUrl1(null);
            fee.setFeeImage1(null);
        }

        if(StringUtils.isNotEmpty(feeImageUrl2)){
            fee.setFeeImageUrl2(feeImageUrl2);
        }else {
            fee.setFeeImageUrl2(null);
            fee.setFeeImage2(null);
        }

        // Checks run in order and only the first failure is shown: customer name, category, pay
        // mode, a non-zero amount, then an account for cash or transfer payment. The amount test
        // uses compareTo, which ignores scale, so "0.00" counts as zero just like "0".
        if (customerName.isEmpty()) {
            ToastUtils.showLong(R.string.customer_not_null);
        } else if (feeCategory.isEmpty()) {
            ToastUtils.showLong(R.string.fee_category_not_null);
        } else if (payMode == null) {
            ToastUtils.showLong(R.string.pay_mode_not_null);
        }else if( money.compareTo(NumberUtils.toBigDecimal(ObjectUtils.toString(0))) == 0){
            ToastUtils.showLong(R.string.money_not_null);
        }else if (paymentWayView.getText().equals("现金支付") && StringUtils.isEmpty(cashAccount)) {
            ToastUtils.showLong("现金/银行账号不能为空！");
        }else if (paymentWayView.getText().equals("转账支付") && StringUtils.isEmpty(cashAccount)) {
            ToastUtils.showLong("现金/银行账号不能为空！");
        }else {
            // 如果几个都非空，接下来判断费用申请时间区间的合法性
            if (!checkDateRange(startTimeView))
                return;
            // The save button stays disabled until the task callback enables it again, which
            // blocks a second submission while the request runs.
            findViewById(R.id.iv_save).setEnabled(false);
            switch (type) {
                case 1:
                    showLoading(R.string.in_process_of_save);
                    addFee(fee);
                    break;
                case 2:
                    showLoading(R.string.in_process_of_update);
                    updateFee(fee);
                    break;
            }
        }
    }

    public void addFee(FeeVo fee){
        // Sends a new fee. On success, resultFeeDetails leaves the screen and a success toast
        // shows; otherwise handleMessage reports the failure. The button and the loading display
        // are restored in both cases.
        SaveFeeAsyncTask saveFeeAsyncTask = new SaveFeeAsyncTask(this, fee);
        saveFeeAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                    resultFeeDetails();
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditFeeActivity.this, result, R.string.add_success));
                } else {
                    AsyncTaskUtils.handleMessage(EditFeeActivity.this, result, Common.SAVE);
                }
                findViewById(R.id.iv_save).setEnabled(true);
                dismissLoading();
            }
        });
        saveFeeAsyncTask.execute();
    }

    public void updateFee(FeeVo fee) {
        // Works like addFee but runs the update task and shows the update messages; success leaves
        // through resultFeeDetails.
        UpdateFeeAsyncTask updateCostAsyncTask = new UpdateFeeAsyncTask(this, fee);
        updateCostAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback() {
                    @Override
                    public void action(AsyncTaskResult result) {

                        if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                            resultFeeDetails();
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                    EditFeeActivity.this, result, R.string.update_success));
                        } else {
                            AsyncTaskUtils.handleMessage(EditFeeActivity.this, result,
                                    Common.UPDATE);
                        }
                        findViewById(R.id.iv_save).setEnabled(true);
                        dismissLoading();
                    }
                });
        updateCostAsyncTask.execute();
    }

    public void resultFeeDetails() {
        // In edit mode the caller gets RESULT_OK and the screen closes. In add mode this happens
        // only when the fee object carries an id after saving: the launching intent, with all its
        // extras, is retargeted to FeeDetailsActivity with that id, a broadcast carries the fee to
        // listeners, and the screen closes. Without an id the screen stays open.
        if (type == 2) {
            setResult(RESULT_OK);
            finish();
        } else if (type == 1) {
            if (StringUtils.isNotEmpty(fee.getId())) {
                //如果添加成功直接跳转到该费用申请详情页面
                Intent intent = getIntent();
                intent.setClass(this, FeeDetailsActivity.class);
                intent.putExtra("id", fee.getId());
                EditFeeActivity.this.setResult(RESULT_OK);
                startActivity(intent);
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.add.fee", fee);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key press is reported to the instrumentation before normal handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // The restart, resume, start and stop overrides only wrap the superclass calls with the
        // instrumentation's begin and end hooks.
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
