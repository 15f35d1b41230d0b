/*
 * Collects a payment from a customer, either against one order (receipt type 21, the single-order
 * title) or spread over several outstanding orders (type 22, the multi-order title). Intent extras
 * choose the mode. onCreate then starts several async loads (settings, customer or order,
 * pre-receipt balance, receipt types, accounts), and each callback writes shared fields such as
 * receivableMoney, feeMoney, preReceiptMoney, preBalance and the selected collections, then
 * refreshes views. Text watchers and selection dialogs recompute the shown total through
 * recalculateReceiptMoney. Confirm runs checkHandOverThenSubmit, then prepareReceipt resolves the
 * account, isNotReceipts validates and builds the detail maps, and a ReceiptAsyncTask submits;
 * success closes the screen and starts a silent data sync.
 */
package ue.ykx.other.receipts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadAccountListAsyncTask;
import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadAccountListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Account;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.LoadCountReceivableMoneyAsyncTask;
import ue.core.biz.asynctask.LoadFeeListAsyncTask;
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.LoadOrderDetailAsyncTask;
import ue.core.biz.asynctask.LoadPreReceiptCountBalanceAsyncTask;
import ue.core.biz.asynctask.LoadReceiptTypeListAsyncTask;
import ue.core.biz.asynctask.LoadReceivableMoneyListAsyncTask;
import ue.core.biz.asynctask.ReceiptAsyncTask;
import ue.core.biz.asynctask.result.LoadCountReceivableMoneyAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadFeeListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOrderDetailAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadPreReceiptCountBalanceAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadReceiptTypeListAsyncTaskResult;
import ue.core.biz.asynctask.result.ReceiptAsyncTaskResult;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Receipt;
import ue.core.biz.vo.FeeVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.PreReceiptVo;
import ue.core.biz.vo.ReceivableMoneyVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.SelectOrderFragment;
import ue.ykx.other.fee.SelectFeeFragment;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.SelectFeeManager;
import ue.ykx.util.SelectOrderManager;
import ue.ykx.util.SelectPreReceiptManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;
import ue.ykx.view.DropdownList;

/**
 * 收款界面
 */
@NBSInstrumented
public class ReceiptsActivity extends BaseActivity implements View.OnClickListener {

    private TextView confirmButton;//确认收款
    private TextView finishButton;//结清收款
    private TextView customerNameView;//客户名称
    private TextView arrearsSumView;//累计欠款
    private TextView arrearsLabelView;//累计欠款
    private TextView customerDebtView;//客户欠款
    private TextView receivableView;//应收欠款
    private TextView receivableLabelView;//应收欠款
    private TextView preBalanceView;//预收余额
    private TextView receiptTypeView;//收款方式
    private TextView accountView;//转账账户/现金账户
    private TextView receiptDateView;//收款日期

    private EditText receivableInput;//本次应收
    private EditText receivableMoneyInput;//本次应收金额
    private EditText preReceiptInput;//预收抵扣金额
    private EditText remarksInput;//单据备注
    private EditText receiptWayInput;//收款方式
    private TextView feeView;//本次费用
    private TextView receiptMoneyView;//本次收款总额

    private EditText discountMoneyInput;//本次抵扣/折让

    private TextView payTreasureButton;//支付宝
    private TextView wechatPayButton;//微信

    private SelectFeeManager feeManager;

    /**
     * Each element's receiptMoney is the part of this receipt assigned to that order. The
     * collection is filled either by the order dialog callback or by recalculateReceivables, and
     * isNotReceipts turns it into receivableDetailList at submit time.
     */
    private Collection<ReceivableMoneyVo> selectedReceivables;//勾选的欠款数据
    private Collection<FeeVo> selectedFees;//勾选的费用对账
    private Collection<PreReceiptVo> selectedPreReceipts;//勾选的预收

    /**
     * These three lists are rebuilt in isNotReceipts just before submission. Each map holds an
     * "id" plus a "current_*" money string, and a list is null when nothing was selected, so stale
     * selections from an earlier attempt are not resent.
     */
    private List<Map<String, String>> receivableDetailList;//应收对账数据
    private List<Map<String, String>> feeDetailList;//费用对账数据
    private List<Map<String, String>> preReceiptList;//预收抵扣款（关联）

    /**
     * Filled only by loadReceivableList, which runs only when the receiptOrders setting is "2".
     * The request sorts by order date descending, and recalculateReceivables allocates money in
     * exactly this list order.
     */
    private List<ReceivableMoneyVo> receivableMoneyList;

    private List<Account> accounts;//账户list

    /**
     * The account lists are built in settingSelectorData from the loaded accounts.
     * accountSelectorIndex decides which one the account row opens.
     */
    private ArrayList<SelectorObject> receiptTypeSelectors;//收款方式
    private ArrayList<SelectorObject> cashAccountSelectors;//现金账户
    private ArrayList<SelectorObject> transferAccountSelectors;//转账账户
    private SelectorObject selectorObject;//收款方式

    /**
     * Index 0 is the cash name and is shown by default. The index the selector returns becomes
     * accountSelectorIndex, so the array order defines which account list and default account
     * apply.
     */
    private static String[] receiptTypeNames;
    /**
     * 0 means the first receipt type name (cash accounts). Any other value means transfer
     * accounts, both for the account selector and for selectDefaultAccount.
     */
    private int accountSelectorIndex;

    /**
     * Read from the "receipt_type" extra with default 0. Values other than 21 or 22 match no case
     * in loadIntentData, so no customer or order data is loaded for them.
     */
    private int receiptType;
    private String customerId;
    private String orderId;
    private OrderVo order;
    /**
     * feeMoney and receivableMoney start as null. recalculateReceiptMoney replaces null with zero
     * before any arithmetic, so it must run before either is used in a sum.
     */
    private BigDecimal feeMoney;//费用金额
    private BigDecimal receivableMoney;//应收金额
    private BigDecimal preReceiptMoney = BigDecimal.ZERO;//预收抵扣款
    private BigDecimal receiptMoney = BigDecimal.ZERO;//本次收款总额

    /**
     * Replaced by the receiptOrders setting. "2" enables typing a lump-sum amount that is
     * auto-allocated over orders; any other value disables that input and leaves the order dialog
     * as the only way to set it.
     */
    private String receiptOrdersMode = "1";//收款参数“多笔订单收款”
    private boolean truckSale = false;

    private String customerName;
    /**
     * Preformatted texts that refreshCustomerInfo copies into the views. They are written by the
     * intent customer, the customer detail load or the order detail load, whichever runs last.
     */
    private String customerDebtMoneyText;
    private String receivableMoneyText;//订单的应收欠款
    /**
     * Set by settingSelectorData (default cash account), selectDefaultAccount and prepareReceipt.
     * It is sent in payMap, and a transfer receipt is refused while it is empty.
     */
    private String accountId;//账户id

    /**
     * Marks that code, not the user, just wrote receivableMoneyInput. The amount watcher sees
     * true, clears it and skips allocation once, which stops the allocation from re-running on its
     * own output. The order dialog callback also reads it to decide whether to restart its sum
     * from zero.
     */
    private boolean  receivableSelected = false;//分摊订单欠款
    /**
     * Becomes true on the first pre-receipt text change and is never reset. The pre-receipt dialog
     * callback only zeroes its sum while this is false.
     */
    private boolean preReceiptSelected = false;

    private SelectPreReceiptManager preReceiptManager;//预收管理
    private SelectOrderManager orderManager;//订单管理
    private DropdownList receiptTypeDropdown;
    private NewLocationUtils locationUtils;//定位工具类
    private MapLocation mapLocation;//百度地图经纬度
    private LoadErrorViewManager loadErrorViewManager;

    /**
     * Only ever 1 or 2 in this class. It is 2 when a non-zero pre-receipt deduction is in effect,
     * and submitSingleOrderReceipt passes preReceiptList to the server only in that case.
     */
    private int type = 1;
    /**
     * recalculateReceiptMoney runs many times, but the discount watcher must be registered once.
     * Without this guard each call would stack another listener on the same field.
     */
    private boolean discountWatcherAdded = false;
    public NBSTraceUnit _nbs_trace;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the create trace, which is paired with activityCreateEndIns at the end of this
        // method.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipts);
        // The location helper is created here, but updates only start later, when the
        // canAppLocation setting comes back true. Until a fix arrives, mapLocation stays null and
        // is submitted as null.
        locationUtils = new NewLocationUtils(this);
        initLocation();
        // The discount setting is requested only for salesman-app logins. For other logins the
        // discount row keeps its layout default visibility.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
            loadSettingDetail(Setting.Code.canSaleManReceiptUseDiscount);
        }

        // Each loadSettingDetail call is its own async task, so the results may arrive in any
        // order relative to each other and to the data loads started in initViews.
        loadSettingDetail(Setting.Code.canAppLocation);

        // initViews needs the content view set above, because every step it runs looks up views by
        // id.
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }
    //开启定位
    private void initLocation() {
        // The callback stores the first fix for later submission, then stops updates after either
        // a success or a failure, so at most one location is taken per start.
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void succeed(BDLocation location, MapLocation mapLocation) {
                ReceiptsActivity.this.mapLocation = mapLocation;
                locationUtils.stop();
            }

            @Override
            public void failed(String desc) {
                locationUtils.stop();
            }
        });
    }

    /**
     * The managers and the error view are created first because later steps and callbacks use
     * them. bindTextViews must precede initEditText, whose recalculateReceiptMoney writes
     * receiptMoneyView. loadIntentData comes after both because refreshCustomerInfo writes those
     * views and inputs.
     */
    public void initViews() {
        orderManager = new SelectOrderManager(this);
        preReceiptManager = new SelectPreReceiptManager(this);
        feeManager = new SelectFeeManager(this);
        // On a load failure, the error view replaces the customer details scroll area and offers a
        // retry.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_customer_details));

        showBackKey();
        bindTextViews();
        initEditText();
        loadIntentData();
        initClick();
        loadReceiptTypes();
        loadAccountData();
    }

    private void bindTextViews() {
        finishButton = (TextView) findViewById(R.id.tv_finish);
        customerNameView = (TextView) findViewById(R.id.txt_customer_name);
        arrearsLabelView = (TextView) findViewById(R.id.tv_arrears_sum);
        arrearsSumView = (TextView) findViewById(R.id.txt_arrears_sum);
        receivableLabelView = (TextView) findViewById(R.id.tv_receivable);
        receivableView = (TextView) findViewById(R.id.txt_receivable);
        customerDebtView = (TextView) findViewById(R.id.txt_customer_debt_money);
        feeView = (TextView) findViewById(R.id.txt_this_fee);
        preBalanceView = (TextView) findViewById(R.id.txt_pre_balance);
        receiptMoneyView = (TextView) findViewById(R.id.txt_receipt_money);
        receiptTypeView = (TextView) findViewById(R.id.txt_receipt_type);
        accountView = (TextView) findViewById(R.id.txt_account);
        receiptDateView = (TextView) findViewById(R.id.txt_receipts_date);
        confirmButton = (TextView) findViewById(R.id.tv_receipt_confirm);
        payTreasureButton = (TextView) findViewById(R.id.tv_pay_treasure);
        wechatPayButton = (TextView) findViewById(R.id.tv_WeChat_pay);
        // preBalance is initialised with the object, so this shows zero until
        // loadPreReceiptBalance replaces it.
        preBalanceView.setText(NumberFormatUtils.formatToGroupDecimal(preBalance));

        // The order matters: index 0 is cash and is the default shown type. prepareReceipt
        // switches to transfer mode only by comparing the shown text with a fixed literal.
        receiptTypeNames = new String[]{getString(R.string.cash_receipt), getString(R.string.bank_transfer)};
        receiptTypeView.setText(ObjectUtils.toString(receiptTypeNames[0]));

    }

    // 设置EditText属性和默认值
    private void initEditText() {
        receivableMoneyInput = (EditText) findViewById(R.id.et_this_receivable_money);
        receivableInput = (EditText) findViewById(R.id.et_this_receivable);
        discountMoneyInput = (EditText) findViewById(R.id.et_discount_money);
        preReceiptInput = (EditText) findViewById(R.id.et_pre_receipt);
        remarksInput = (EditText) findViewById(R.id.et_remarks);
        receiptWayInput = (EditText) findViewById(R.id.et_receipts_way);

        // The amount and discount fields start with the text from formatToDecimal(null). The
        // discount focus listener restores the same text when the field is left empty.
        receivableMoneyInput.setText(NumberFormatUtils.formatToDecimal(null));
        discountMoneyInput.setText(NumberFormatUtils.formatToDecimal(null));

        preReceiptInput.setText(NumberFormatUtils.formatToDecimal(null));
        // The user cannot type into the deduction field; it is only written by the pre-receipt
        // dialog callback and the discount watcher. Its text watcher still fires on those writes.
        preReceiptInput.setFocusable(false);
        preReceiptInput.setFocusableInTouchMode(false);


        // Restricts these three fields to price-style input through the shared length-limit
        // helper.
        FieldLengthLimit.setPriceInput(receivableMoneyInput);
        FieldLengthLimit.setPriceInput(receivableInput);
        FieldLengthLimit.setPriceInput(discountMoneyInput);

        // The listeners are attached before the first recalculation, which also registers the
        // one-time discount watcher.
        addEditTextListeners();
        recalculateReceiptMoney();

    }

    private void addEditTextListeners() {
        // In single-order mode, every edit of this amount recomputes the total. In multi-order
        // mode the field is ignored here and validated only at submit.
        receivableInput.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                if (receiptType == 21) {
                    recalculateReceiptMoney();
                }
            }
        });
        receivableMoneyInput.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                // An empty value or a lone "-" is skipped, so the user can start typing a negative
                // amount without it being parsed.
                if (StringUtils.isEmpty(keyWord) || (StringUtils.isNotEmpty(keyWord) && keyWord.equals("-"))) {
                } else {
                    // Auto-allocation only applies when the receiptOrders setting is "2" and the
                    // screen is in multi-order mode.
                    if (receiptOrdersMode.equals("2") && receiptType == 22) {
                        // A true flag means recalculateReceivables just wrote this text. It is
                        // consumed here so the write does not trigger another allocation.
                        if (receivableSelected) {
                            receivableSelected = false;
                        } else {
                            // The debt is parsed from the displayed text after removing group
                            // commas, so it reflects the latest loadCustomerDebtMoney result.
                            BigDecimal customerDebt = NumberUtils.toBigDecimal(ObjectUtils.toString(customerDebtView.getText().
                                    toString().replace(",", "")));
                            BigDecimal receiptMoney = NumberUtils.toBigDecimal(keyWord);
                            // The typed amount is accepted when it lies between zero and the debt,
                            // on the debt's side. With a debt of 500, typing 300 allocates and
                            // typing 600 is rejected. With a debt of -200, typing -150 allocates
                            // and typing -300 is rejected.
                            if (customerDebt.compareTo(BigDecimal.ZERO) != -1 && customerDebt.compareTo(receiptMoney) != -1) {
                                recalculateReceivables();
                            } else if (customerDebt.compareTo(BigDecimal.ZERO) == -1 && customerDebt.compareTo(receiptMoney) != 1) {
                                recalculateReceivables();
                            } else if (customerDebt.compareTo(BigDecimal.ZERO) == 0 && receiptMoney.compareTo(BigDecimal.ZERO) == 0) {
                                recalculateReceivables();
                            } else {
                                // On rejection the field is reset to the full debt and the cursor
                                // moves to the end. The reset text fires this watcher again with
                                // the capped value.
                                receivableMoneyInput.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerDebt));
                                receivableMoneyInput.setSelection(receivableMoneyInput.getText().toString().length());
                                ToastUtils.showLong("本次收款金额不能超出应收欠款金额");
                            }
                        }
                    }
                }
            }
        });
        // Leaving the single-order amount field empty refills it with the displayed order
        // receivable, so the total is never computed from blank input.
        receivableInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && (receivableInput.getText().toString() == null || "".trim().equals(receivableInput.getText().toString()))) {
                    receivableInput.setText(NumberFormatUtils.formatToDecimal(NumberUtils.toBigDecimal(ObjectUtils.toString(receivableView.getText()))));
                }
            }
        });

        // type is reset to 1 first, so a rejected value leaves type at 1 while preReceiptMoney
        // keeps its previous amount and the total is not recomputed.
        preReceiptInput.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                type = 1;
                BigDecimal preReceiptInput = BigDecimal.ZERO;
                if (StringUtils.isNotEmpty(keyWord)) {
                    preReceiptInput = NumberUtils.toBigDecimal(keyWord);
                    // The deduction may not exceed the rounded pre-receipt balance. With a balance
                    // of 100, typing 150 shows a toast and changes nothing.
                    if (preReceiptInput.compareTo(preBalance) == 1) {
                        ToastUtils.showShort(R.string.not_pre_receipt);
                        return;
                    }

                    BigDecimal receivableInput = NumberUtils.toBigDecimal(ObjectUtils.toString(ReceiptsActivity.this.receivableInput.getText().toString().replace(",", "")));
                    // The deduction must have the same sign as the receivable input. A positive
                    // receivable with a negative deduction is refused, and so is the reverse.
                    if (receivableInput.compareTo(BigDecimal.ZERO) == 1 && preReceiptInput.compareTo(BigDecimal.ZERO) == -1) {
                        ToastUtils.showShort("预收抵扣金额不能小于0");
                        return;
                    }

                    if (receivableInput.compareTo(BigDecimal.ZERO) == -1 && preReceiptInput.compareTo(BigDecimal.ZERO) == 1) {
                        ToastUtils.showShort("预收抵扣金额不能大于0");
                        return;
                    }
                }
                if (!preReceiptSelected) {
                    preReceiptSelected = true;
                }
                // Only a non-zero deduction switches single-order submission to pass the
                // pre-receipt detail list.
                type = NumberUtils.isNotZero(preReceiptInput) ? 2 : 1;
                preReceiptMoney = preReceiptInput;
                recalculateReceiptMoney();

            }
        });

    }

    // 按输入的本次收款金额依次分摊到欠款订单
    private void recalculateReceivables() {
        // The typed total is parsed without group commas. The customer debt is read as a double
        // only for the zero test in the last branch.
        BigDecimal receivable = NumberUtils.toBigDecimal(ObjectUtils.toString(receivableMoneyInput.getText().toString()).replace(",", ""));
        double customerDebt = NumberUtils.toDouble(ObjectUtils.toString(customerDebtView.getText().toString().replace(",", "")));
        // Nothing happens until loadReceivableList has returned, because that list is loaded
        // asynchronously and only in receiptOrders mode "2".
        if (CollectionUtils.isNotEmpty(receivableMoneyList)) {
            // For a positive amount, the loop walks the orders in list order. It pays each debt in
            // full while the remainder exceeds it, and the order where the remainder runs out gets
            // what is left. Example: typing 250 over debts 100 and 200 gives 100 to the first and
            // 150 to the second, then stops.
            if (receivable.compareTo(BigDecimal.ZERO) > 0) {
                selectedReceivables = new ArrayList<ReceivableMoneyVo>();
                for (int i = 0, size = receivableMoneyList.size(); i < size; i++) {
                    ReceivableMoneyVo receivableMoneyVo = receivableMoneyList.get(i);
                    BigDecimal debtMoney = NumberUtils.toBigDecimal(ObjectUtils.toString(receivableMoneyList.get(i).getDebtMoney()));
                    if (receivable.compareTo(debtMoney) > 0) {
                        receivableMoneyVo.setReceiptMoney(receivableMoneyList.get(i).getDebtMoney());
                        selectedReceivables.add(receivableMoneyVo);//勾选的欠款数据
                        receivable = receivable.subtract(debtMoney);
                    } else {
                        receivableMoneyVo.setReceiptMoney(receivable);
                        selectedReceivables.add(receivableMoneyVo);
                        break;
                    }
                }
            } else if (receivable.compareTo(BigDecimal.ZERO) < 0) {
                receivableMoney = receivable;
                selectedReceivables = new ArrayList<ReceivableMoneyVo>();
                for (int i = 0, size = receivableMoneyList.size(); i < size; i++) {
                    ReceivableMoneyVo receivableMoneyVo = receivableMoneyList.get(i);
                    BigDecimal debtMoney = NumberUtils.toBigDecimal(ObjectUtils.toString(receivableMoneyList.get(i).getDebtMoney()));
                    if (debtMoney.compareTo(BigDecimal.ZERO) < 0) { //只分摊到欠款为负数的单据
                        if (receivable.compareTo(debtMoney) < 0) {
                            receivableMoneyVo.setReceiptMoney(receivableMoneyList.get(i).getDebtMoney());
                            selectedReceivables.add(receivableMoneyVo);
                            receivable = receivable.subtract(debtMoney);
                        } else {
                            receivableMoneyVo.setReceiptMoney(receivable);
                            selectedReceivables.add(receivableMoneyVo);
                            break;
                        }
                    }
                }
            } else {
                // A zero amount with a zero customer debt selects every order at its full debt.
                // Any other zero case clears the previous selection.
                if (customerDebt == 0 && receivable.compareTo(BigDecimal.ZERO) == 0) {
                    selectedReceivables = new ArrayList<ReceivableMoneyVo>();
                    for (int i = 0, size = receivableMoneyList.size(); i < size; i++) {
                        ReceivableMoneyVo receivableMoneyVo = receivableMoneyList.get(i);
                        receivableMoneyVo.setReceiptMoney(receivableMoneyList.get(i).getDebtMoney());
                        selectedReceivables.add(receivableMoneyVo);
                    }
                } else {
                    if (CollectionUtils.isNotEmpty(selectedReceivables)) {
                        selectedReceivables.clear();
                    }
                }
            }
            // The input is rewritten with the sum actually allocated. If the typed amount exceeded
            // all debts, the surplus is dropped. The flag is set before setText so the amount
            // watcher skips this write. An empty selection leaves the input untouched and skips
            // the recalculation.
            receivableMoney = BigDecimal.ZERO;
            if (CollectionUtils.isNotEmpty(selectedReceivables)) {
                for (ReceivableMoneyVo vo : selectedReceivables) {
                    receivableMoney = NumberUtils.add(receivableMoney, vo.getReceiptMoney());
                }
                receivableSelected = true;
                receivableMoneyInput.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(receivableMoney));
                receivableMoneyInput.setSelection(receivableMoneyInput.getText().toString().length());
                recalculateReceiptMoney();
            }
        }


    }

    private void loadIntentData() {
        // Both pre-receipt rows start hidden and are shown again by either known receipt type.
        findViewById(R.id.tr_pre_balance).setVisibility(View.GONE);
        findViewById(R.id.tr_pre_receipt).setVisibility(View.GONE);

        Intent intent = getIntent();
        receiptType = intent.getIntExtra("receipt_type", 0);
        customerId = intent.getStringExtra("customer_id");
        orderId = intent.getStringExtra("order_id");
        // A serialized customer extra takes precedence over the "customer_id" extra and fills the
        // header at once, before any network data arrives.
        Customer customer = (Customer) intent.getSerializableExtra("customer");
        if (customer != null) {
            customerId = customer.getId();
            customerName = customer.getName();
            customerDebtMoneyText = NumberFormatUtils.formatToDecimal(customer.getDebtMoney());
            receivableMoneyText = NumberFormatUtils.formatToDecimal(customer.getReceivableMoney());
            refreshCustomerInfo();
        }
        switch (receiptType) {
            // Single-order mode shows the amount row and hides the multi-order rows. Customer name
            // and receivable then come from the order detail, which also triggers the balance
            // load.
            case 21:
                setTitle(R.string.single_order_receipts);
                receivableLabelView.setText(R.string.order_receivable);
                findViewById(R.id.tr_arrears).setVisibility(View.GONE);
                findViewById(R.id.tr_this_receivable).setVisibility(View.GONE);
                findViewById(R.id.tr_this_receivable_money).setVisibility(View.VISIBLE);
                findViewById(R.id.tr_pre_balance).setVisibility(View.VISIBLE);
                findViewById(R.id.tr_pre_receipt).setVisibility(View.VISIBLE);

                showLoading();
                loadOrderDetail(orderId);
                break;
            // Multi-order mode starts three independent loads: the receiptOrders setting, the
            // customer detail and the pre-receipt balance. Their callbacks update different
            // fields, so they may complete in any order.
            case 22:
                findViewById(R.id.tr_pre_balance).setVisibility(View.VISIBLE);
                findViewById(R.id.tr_pre_receipt).setVisibility(View.VISIBLE);
                setTitle(R.string.multi_pen_order_receipts);
                findViewById(R.id.tr_this_receivable_money).setVisibility(View.GONE);
                findViewById(R.id.tr_customer_debt_money).setVisibility(View.VISIBLE);
                loadSettingDetail(Setting.Code.receiptOrders);

                arrearsLabelView.setText(R.string.customer_arrears);
                receivableLabelView.setText(R.string.customer_receivable);

                showLoading();
                loadCustomerData(customerId);
                loadPreReceiptBalance(customerId);
                break;
        }
    }

    public void loadCustomerData(String id) {
        // A non-success status goes through the shared message handler, which may call back into
        // showError. A null result shows the error view and a long toast. Every path ends by
        // dismissing the loading indicator.
        LoadCustomerDetailAsyncTask task = new LoadCustomerDetailAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(ReceiptsActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String desc) {
                                showError(desc);
                            }
                        });
                    } else {
                        if (result.getCustomer() != null) {
                            // refreshCustomerInfo also resets the amount input, the fee text and
                            // the total, so any edits made before this load finishes are
                            // overwritten.
                            customerName = result.getCustomer().getName();
                            customerDebtMoneyText = NumberFormatUtils.formatToDecimal(result.getCustomer().getDebtMoney());
                            receivableMoneyText = NumberFormatUtils.formatToDecimal(result.getCustomer().getReceivableMoney());
                            refreshCustomerInfo();
                        }
                        loadErrorViewManager.hide();
                    }
                } else {
                    showError(AsyncTaskUtils.getMessageString(ReceiptsActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(ReceiptsActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }

            private void showError(String desc) {
                loadErrorViewManager.show(desc, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        showLoading();
                        // The retry reads the "customer_id" extra again rather than the customerId
                        // field.
                        Intent intent = getIntent();
                        String customerId = intent.getStringExtra("customer_id");
                        loadCustomerData(customerId);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
        showLoading();
    }

    // 加载订单明细，并获取订单客户的预收余额
    private void loadOrderDetail(String id) {
        // The order detail gives the name, the order debt and the customer used for the balance
        // lookup in single-order mode.
        LoadOrderDetailAsyncTask task = new LoadOrderDetailAsyncTask(this, id, true, false, false);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderDetailAsyncTaskResult>() {
            @Override
            public void action(LoadOrderDetailAsyncTaskResult result) {
                if (result != null) {
                    int status = result.getStatus();
                    switch (status) {
                        case AsyncTaskResult.SUCCESS:
                            // 加载订单明细成功
                            order = result.getOrder();
                            // A missing order, or one whose debt is zero, only shows a toast and
                            // leaves the header empty. prepareReceipt checks the same condition
                            // again and blocks submission.
                            if (order == null || !NumberUtils.isNotZero(order.getDebtMoney())) {
                                ToastUtils.showLong(R.string.not_order_receipt);

                            } else {
                                loadPreReceiptBalance(order.getCustomer());
                                customerName = result.getOrder().getCustomerName();
                                receivableMoneyText = NumberFormatUtils.formatToDecimal(result.getOrder().getDebtMoney());
                                truckSale = BooleanUtils.isTrue(result.getOrder().getIsTruckSale());
                                refreshCustomerInfo();
                            }
                            break;
                        // Network errors go straight to the error view with a retry. Other
                        // statuses pass through the shared handler, which may also invoke
                        // showLoadError.
                        case AsyncTaskResult.ERROR_NETWORK:
                            showLoadError(AsyncTaskUtils.getMessageString(ReceiptsActivity.this, result, R.string.toast_network_error2));
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(ReceiptsActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String desc) {
                                    showLoadError(desc);
                                }
                            });
                            break;
                    }
                } else {
                    // 加载订单明细失败
                    showLoadError(AsyncTaskUtils.getMessageString(ReceiptsActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }


            private void showLoadError(String desc) {
                loadErrorViewManager.show(desc, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        showLoading();
                        // The retry reloads the same orderId taken from the intent.
                        loadOrderDetail(orderId);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

        });
        task.execute();
    }


    // 获取预收余额并显示
    private void loadPreReceiptBalance(String customerId) {
        LoadPreReceiptCountBalanceAsyncTask task = new LoadPreReceiptCountBalanceAsyncTask(this, customerId, true, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadPreReceiptCountBalanceAsyncTaskResult>() {
            @Override
            public void action(LoadPreReceiptCountBalanceAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        // A failed balance load only shows a message, and preBalance keeps its
                        // previous value (zero if nothing loaded).
                        AsyncTaskUtils.handleMessage(ReceiptsActivity.this, result, Common.LOAD);
                    } else {
                        /**
                         * 因为结余余额，可能会产生系统的精度问题，只取保留两位
                         */
                        preBalance = result.getcBalance();
                        // HALF_DOWN rounds a tie toward zero: 12.345 becomes 12.34 and 12.346
                        // becomes 12.35. Both the deduction watcher and isNotReceipts compare
                        // against this rounded value.
                        preBalance = preBalance.setScale(2, BigDecimal.ROUND_HALF_DOWN);

                        preBalanceView.setText(NumberFormatUtils.formatToGroupDecimal(preBalance));
                    }
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    private void refreshCustomerInfo() {
        // Writing receivableInput here fires its watcher, which recomputes the total in
        // single-order mode. The receipt date shown is always the moment of this refresh.
        customerNameView.setText(ObjectUtils.toString(customerName));
        arrearsSumView.setText(customerDebtMoneyText);
        receivableView.setText(receivableMoneyText);
        receivableInput.setText(NumberFormatUtils.formatToDecimal(NumberUtils.toBigDecimal(receivableMoneyText)));//本次应收=订单的应收欠款
        receiptDateView.setText(DateFormatUtils.format(DateUtils.now()));
        feeView.setText(NumberFormatUtils.formatToDecimal(null));
        // Single-order mode starts the total at the full order receivable. Multi-order mode starts
        // at the formatted zero until orders or fees are chosen.
        switch (receiptType) {
            case 21:

                receiptMoneyView.setText(receivableMoneyText);
                break;
            case 22:

                receiptMoneyView.setText(NumberFormatUtils.formatToDecimal(null));
                break;
        }

    }


    private void initClick() {
        // Every row and button routes to onClick in this activity, which switches on the view id.
        setViewClickListener(R.id.tv_receipt_confirm, this);
        setViewClickListener(R.id.tv_pay_treasure, this);
        setViewClickListener(R.id.tv_WeChat_pay, this);
        setViewClickListener(R.id.tr_this_receivable, this);
        setViewClickListener(R.id.tr_this_fee, this);
        setViewClickListener(R.id.tr_pre_receipt, this);
        setViewClickListener(R.id.tr_receipt_type, this);
        setViewClickListener(R.id.tr_account, this);
        setViewClickListener(R.id.tv_finish, this);
    }

    private void loadReceiptTypes() {
        // On success the loaded type names feed the free-text "receipt way" dropdown. A failure
        // only shows a message, and the field stays plain text.
        LoadReceiptTypeListAsyncTask task = new LoadReceiptTypeListAsyncTask(this, true);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceiptTypeListAsyncTaskResult>() {
            @Override
            public void action(LoadReceiptTypeListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(ReceiptsActivity.this, result, Common.LOAD);
                } else {
                    setReceiptTypes(result.getReceiptTypes());
                }
            }
        });
        task.execute();
    }

    public void setReceiptTypes(List<String> receiptTypes) {
        // The watcher is attached only after the dropdown exists, so it never runs against a null
        // dropdown.
        receiptTypeDropdown = new DropdownList(this, receiptWayInput, receiptTypes);
        addReceiptWayWatcher();
    }

    // 输入框为空时弹出收款方式下拉列表
    private void addReceiptWayWatcher() {
        receiptWayInput.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                // Passes whether the field is now empty, so clearing the text brings the list
                // back.
                receiptTypeDropdown.show(text.length() == 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The click is wrapped in tracing enter/exit calls around the id switch.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            // 选择预收抵扣款
            case R.id.tr_pre_receipt:
                //键盘隐藏
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The sum is zeroed before the dialog opens, so the callback totals only the
                // current selection. For example, choosing 30 and 20 gives 50. Writing
                // preReceiptInput then fires its watcher, which re-validates the amount and sets
                // type and preReceiptMoney from the text.
                preReceiptMoney = BigDecimal.ZERO;
                preReceiptManager.show(new SelectPreReceiptFragment.SelectPreReceiptCallback() {
                    @Override
                    public void callback(Collection<PreReceiptVo> preReceiptVos) {
                        type = 2;
                        if (!preReceiptSelected) {
                            preReceiptMoney = BigDecimal.ZERO;
                        }

                        selectedPreReceipts = preReceiptVos;
                        for (PreReceiptVo preReceiptVo : preReceiptVos) {
                            preReceiptMoney = preReceiptMoney.add(preReceiptVo.getPreReceiptMoney());
                        }
                        preReceiptInput.setText(NumberFormatUtils.formatToDecimal(preReceiptMoney));
                        recalculateReceiptMoney();
                    }
                }, selectedPreReceipts, customerId);
                break;

            case R.id.tr_this_fee:
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The shared static filter object is changed in place to this customer and
                // appended to the approved goods-payment filters. ArrayUtils.add returns a new
                // array, so the static filter array itself is not extended.
                FieldFilter customerIdFieldFilter = LoadFeeListAsyncTask.customerIdFieldFilter;
                customerIdFieldFilter.setValue(customerId);
                FieldFilter[] filters = ArrayUtils.add(LoadFeeListAsyncTask.approvedPayModeGoodsPaymentFielters, customerIdFieldFilter);
                // Zeroed before the dialog so the callback sum covers only the fees chosen this
                // time.
                feeMoney = BigDecimal.ZERO;
                feeManager.show(new SelectFeeFragment.SelectFeeCallback() {
                    @Override
                    public void callback(Collection<FeeVo> feeVos) {
                        selectedFees = feeVos;
                        for (FeeVo vo : feeVos) {
                            feeMoney = NumberUtils.add(feeMoney, vo.getMoney());
                        }
                        feeView.setText(NumberFormatUtils.formatToDecimal(feeMoney));
                        recalculateReceiptMoney();
                    }
                }, selectedFees, filters);
                break;
            case R.id.tr_this_receivable:
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Single-order mode hides this row, so this branch serves multi-order receipts.
                // The shared static filter is again set to the current customer.
                FieldFilter orderIdFieldFilter = LoadReceivableMoneyListAsyncTask.customerIdFieldFilter;
                orderIdFieldFilter.setValue(customerId);
                receivableMoney = BigDecimal.ZERO;//应收打开时置0

                orderManager.show(new SelectOrderFragment.SelectOrderCallback() {
                    @Override
                    public void callback(Collection<ReceivableMoneyVo> receivableMoneyVos) {
                        if (!receivableSelected) {
                            receivableMoney = BigDecimal.ZERO;
                        }

                        selectedReceivables = receivableMoneyVos;
                        for (ReceivableMoneyVo vo : receivableMoneyVos) {
                            receivableMoney = receivableMoney.add(vo.getReceiptMoney());
                        }
                        // The flag is set before setText so the amount watcher does not
                        // re-allocate the sum the user just picked in the dialog.
                        receivableSelected = true;
                        receivableMoneyInput.setText(NumberFormatUtils.formatToDecimal(receivableMoney));
                        recalculateReceiptMoney();
                    }
                }, selectedReceivables, receiptOrdersMode, orderIdFieldFilter);
                break;
            // 选择收款方式
            case R.id.tr_receipt_type:
                // The receipt type can be changed only while no last warehouse is stored for the
                // user. Otherwise a toast explains and the type stays as shown, which is cash
                // unless changed earlier.
                if (StringUtils.isEmpty(PrincipalUtils.getLastWarehouse(this))) {
                    receiptTypeSelectors = new ArrayList<SelectorObject>();
                    for (int i = 0; i < receiptTypeNames.length; i++) {
                        selectorObject = new SelectorObject();
                        selectorObject.setName(receiptTypeNames[i]);
                        receiptTypeSelectors.add(selectorObject);
                    }
                    // Request code 13 is matched in onActivityResult to apply the chosen type and
                    // its default account.
                    startSelector(R.string.title_select_receipt_way, ObjectUtils.toString(receiptTypeView.getText()), receiptTypeSelectors, 13);
                } else {
                    ToastUtils.showLong("车销业务员收款只能“现金”收款。");
                }
                break;
            case R.id.tr_account:
                // Cash or transfer accounts are offered according to the chosen receipt type
                // index. The result comes back under Common.ACCOUNT_KEY.
                if (accountSelectorIndex == 0) {
                    startSelector(R.string.title_select_account, accountView.getText().toString(), cashAccountSelectors, Common.ACCOUNT_KEY);
                } else {
                    startSelector(R.string.title_select_account, accountView.getText().toString(), transferAccountSelectors, Common.ACCOUNT_KEY);
                }
                break;
            case R.id.tv_finish:
            case R.id.tv_receipt_confirm:
                // Both buttons take the same path. Validation failures re-enable them, and they
                // are disabled only right before an actual submission.
                checkHandOverThenSubmit();
                break;

            case R.id.tv_pay_treasure:
                // The payment buttons only show a toast.
                ToastUtils.showShort(R.string.need_use_contact_customer_service);
                break;
            case R.id.tv_WeChat_pay:
                ToastUtils.showShort(R.string.need_use_contact_customer_service);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void checkHandOverThenSubmit() {
        // Fetches the first page of hand-over records for the logged-in user before anything is
        // validated or sent.
        LoadHandOverAccountsListAsyncTask task = new LoadHandOverAccountsListAsyncTask(this, 0, PrincipalUtils.getId(this), null, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    confirmButton.setEnabled(true);
                    finishButton.setEnabled(true);
                    dismissLoading();
                    AsyncTaskUtils.handleMessage(ReceiptsActivity.this, result, Common.LOAD);
                } else {
                    if (result != null) {
                        List<HandOverAccounts> userHandOverRecords = result.getHandOverAccounts();
                        // Only the first record is checked. If its last hand-over date is later
                        // than now, the receipt is refused and the buttons are re-enabled;
                        // otherwise preparation continues.
                        if (CollectionUtils.isNotEmpty(userHandOverRecords)
                                && userHandOverRecords.get(0).getLastHandOverDate() != null
                                && DateUtils.now().before(userHandOverRecords.get(0).getLastHandOverDate())) {
                            ToastUtils.showLong("您今天已经交过账了，无法再继续收款，如需继续收款，请联系后勤人员取消交账。");
                            confirmButton.setEnabled(true);
                            finishButton.setEnabled(true);
                        } else {
                            prepareReceipt();
                        }
                    }
                }
            }
        });
        task.execute();
    }

    private void prepareReceipt() {
        // The pay mode defaults to cash. It becomes transfer only when the shown type text equals
        // the fixed literal compared here.
        String receiptTypeText = receiptTypeView.getText().toString();
        String accountText = accountView.getText().toString();
        Receipt.PayMode mode = Receipt.PayMode.cash;
        if (StringUtils.isNotEmpty(receiptTypeText) && receiptTypeText.equals("银行转账")) {
            mode = Receipt.PayMode.transfer;
            // For transfer, an account whose name equals the shown account text wins. With no
            // account text, the first default transfer account is used, and with no accounts
            // accountId keeps its earlier value.
            if (CollectionUtils.isNotEmpty(accounts) && StringUtils.isNotEmpty(accountText)) {
                for (Account account : accounts) {
                    if (accountText.equals(account.getName())) {
                        accountId = account.getId();
                        break;
                    }
                }
            } else if (CollectionUtils.isNotEmpty(accounts)) {
                for (Account account : accounts) {
                    if (BooleanUtils.isTrue(account.getIsDefault()) && account.getType().equals(Account.Type.transfer)) {
                        accountId = account.getId();
                        break;
                    }
                }
            }
        } else {
            // For cash, accountId changes only when an account name matches the shown text.
            // Otherwise it keeps the value set by settingSelectorData or selectDefaultAccount.
            if (CollectionUtils.isNotEmpty(accounts) && StringUtils.isNotEmpty(accountText)) {
                if (CollectionUtils.isNotEmpty(accounts) && StringUtils.isNotEmpty(accountText)) {
                    for (Account account : accounts) {
                        if (accountText.equals(account.getName())) {
                            accountId = account.getId();
                            break;
                        }
                    }
                } else {
                    for (Account account : accounts) {
                        if (BooleanUtils.isTrue(account.getIsDefault()) && account.getType().equals(Account.Type.cash)) {
                            accountId = account.getId();
                            break;
                        }
                    }
                }
            }
        }

        // Single-order receipts repeat the order debt check from loadOrderDetail, since the order
        // may have failed to load or have no debt.
        if (receiptType == 21) {
            if (order == null || !NumberUtils.isNotZero(order.getDebtMoney())) {
                ToastUtils.showLong(R.string.not_order_receipt);
                confirmButton.setEnabled(true);
                finishButton.setEnabled(true);
            } else {
                isNotReceipts(mode);
            }
        } else {
            isNotReceipts(mode);
        }

    }

    /**
     * The title resource id, the current text (so the selector can mark it) and the option list
     * are passed as extras. The choice returns through onActivityResult under requestCode.
     */
    private void startSelector(int title, String name, ArrayList<SelectorObject> list, int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("selector", list); //对应的选择模式结构体
        startActivityForResult(intent, requestCode);
    }

    /**
     * Declared here but initialised at construction like any field initialiser. It stays zero
     * until the balance loads, and while it is zero isNotReceipts refuses any positive deduction.
     */
    private BigDecimal preBalance = BigDecimal.ZERO;//预收余额

    //本次收款总额计算汇总:应收-费用-折让-预收抵扣
    private void recalculateReceiptMoney() {
        // Both amounts may still be null on the first call from initEditText. Zero keeps the
        // subtraction below from failing.
        if (receivableMoney == null) {
            receivableMoney = BigDecimal.ZERO;
        }
        if (feeMoney == null) {
            feeMoney = BigDecimal.ZERO;
        }
        // In single-order mode the receivable comes from the typed amount and must stay between
        // zero and the shown order receivable, on its side. With 300 shown, typing 350 shows a
        // toast and returns without updating the total. With -80 shown, typing -100 is refused in
        // the same way.
        if (receiptType == 21) {
            receivableMoney = NumberUtils.toBigDecimal(ObjectUtils.toString(receivableInput.getText()));//输入框已输入的金额
            if (NumberUtils.toBigDecimal(ObjectUtils.toString(receivableView.getText())).compareTo(BigDecimal.ZERO) == -1) { //应收欠款
                if (receivableMoney.compareTo(BigDecimal.ZERO) == 1) {
                    ToastUtils.showLong("本次收款不能大于0");
                    return;
                }
                if (receivableMoney.compareTo(NumberUtils.toBigDecimal(ObjectUtils.toString(receivableView.getText()))) == -1) {
                    ToastUtils.showShort(R.string.not_receivable);
                    return;
                }
            } else {
                if (receivableMoney.compareTo(BigDecimal.ZERO) == -1) {
                    ToastUtils.showLong("本次收款不能小于0");
                    return;
                }
                if (receivableMoney.compareTo(NumberUtils.toBigDecimal(ObjectUtils.toString(receivableView.getText()))) == 1) {
                    ToastUtils.showShort(R.string.not_receivable);
                    return;
                }
            }
        }

        // The total is receivable minus fee minus discount, and the pre-receipt deduction is
        // subtracted below. Example: 300 - 20 - 10 = 270, then minus a deduction of 50 gives 220.
        receiptMoney = receivableMoney.subtract(feeMoney).subtract(NumberUtils.toBigDecimal(ObjectUtils.toString(discountMoneyInput.getText())));
        if (!discountWatcherAdded) {
        discountWatcherAdded = true;
        // The discount watcher repeats the single-order range checks. It then discards any
        // pre-receipt deduction by writing "0" and clearing preReceiptMoney, and shows the total
        // without a deduction.
        discountMoneyInput.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                if (receiptType == 21) {
                    receivableMoney = NumberUtils.toBigDecimal(ObjectUtils.toString(receivableInput.getText()));
                    if (NumberUtils.toBigDecimal(ObjectUtils.toString(receivableView.getText())).compareTo(BigDecimal.ZERO) == -1) { //应收欠款
                        if (receivableMoney.compareTo(BigDecimal.ZERO) == 1) {
                            ToastUtils.showLong("本次收款不能大于0");
                            return;
                        }
                        if (receivableMoney.compareTo(NumberUtils.toBigDecimal(ObjectUtils.toString(receivableView.getText()))) == -1) {
                            ToastUtils.showShort(R.string.not_receivable);
                            return;
                        }
                    } else {
                        if (receivableMoney.compareTo(BigDecimal.ZERO) == -1) {
                            ToastUtils.showLong("本次收款不能小于0");
                            return;
                        }
                        if (receivableMoney.compareTo(NumberUtils.toBigDecimal(ObjectUtils.toString(receivableView.getText()))) == 1) {
                            ToastUtils.showShort(R.string.not_receivable);
                            return;
                        }
                    }
                }

                // EditText控制小数点后两位
                if (keyWord != null) {
                    // Cuts the value used in the calculation to two decimals. "12.345" has its
                    // point at index 2 and 3 digits after it, so it becomes "12.34". The field
                    // text itself is not changed.
                    if (keyWord.contains(".") && keyWord.length() - 1 - keyWord.indexOf(".") > 2) {
                        keyWord = keyWord.subSequence(0,
                                keyWord.indexOf(".") + 3).toString();
                    }
                }

                preReceiptInput.setText("0");
                preReceiptMoney = BigDecimal.ZERO;
                receiptMoney = receivableMoney.subtract(feeMoney).subtract(NumberUtils.toBigDecimal(keyWord));

                receiptMoneyView.setText(NumberFormatUtils.formatToDecimal(receiptMoney));

            }
        });
        }
        // Both known modes subtract the deduction. Any other receipt type would show the total
        // without it.
        switch (receiptType) {
            case 21:
            case 22:
                receiptMoney = NumberUtils.subtract(receiptMoney, preReceiptMoney);

                break;
        }
        receiptMoneyView.setText(NumberFormatUtils.formatToDecimal(receiptMoney));

        // Restores the default text when the discount field loses focus empty. Each call replaces
        // the previous focus listener, so only one is active.
        discountMoneyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && (discountMoneyInput.getText().toString() == null || "".trim().equals(discountMoneyInput.getText().toString()))) {
                    discountMoneyInput.setText(NumberFormatUtils.formatToDecimal(null));
                }
            }
        });
    }

    //校验并提交收款
    public void isNotReceipts(Receipt.PayMode mode) {
        // Every amount is re-read from the views rather than from the fields, so the values shown
        // on screen are what gets validated and sent.
        BigDecimal receivableMoneyInputText = NumberUtils.toBigDecimal(ObjectUtils.toString(receivableMoneyInput.getText()));
        BigDecimal receivableInputText = NumberUtils.toBigDecimal(ObjectUtils.toString(receivableInput.getText()));
        BigDecimal feeViewText = NumberUtils.toBigDecimal(ObjectUtils.toString(feeView.getText()));
        BigDecimal discountText = NumberUtils.toBigDecimal(ObjectUtils.toString(discountMoneyInput.getText()));
        BigDecimal preReceiptText = NumberUtils.toBigDecimal(ObjectUtils.toString(preReceiptInput.getText()));
        BigDecimal receiptMoneyText = NumberUtils.toBigDecimal(ObjectUtils.toString(receiptMoneyView.getText()));
        // A transfer receipt needs both a resolved accountId and a non-empty account text.
        if (mode.equals(Receipt.PayMode.transfer) && (StringUtils.isEmpty(accountId) || StringUtils.isEmpty(accountView.getText().toString()))) {
            ToastUtils.showLong(R.string.receipt_account_not_null);
            confirmButton.setEnabled(true);
            finishButton.setEnabled(true);
            return;
        }
        // The displayed total must pass the shared price rule, otherwise a "receipt money" minimum
        // message is shown.
        if (!FieldLengthLimit.judgePrice(receiptMoneyText)) {
            ToastUtils.showShort(getString(R.string.receipt_money) + getString(R.string.no_lt_min));
            confirmButton.setEnabled(true);
            finishButton.setEnabled(true);
            return;
        }
        switch (receiptType) {
            case 21:
            case 22:
                // A positive deduction is refused while the loaded balance is zero.
                if (preBalance.compareTo(BigDecimal.ZERO) == 0 && preReceiptText.compareTo(BigDecimal.ZERO) == 1) {
                    ToastUtils.showLong(R.string.toast_not_use_pre_receipt);
                    confirmButton.setEnabled(true);
                    finishButton.setEnabled(true);
                    return;
                } else {
                    if (receivableInputText.compareTo(BigDecimal.ZERO) == 1 && preReceiptText.compareTo(BigDecimal.ZERO) == -1) {
                        ToastUtils.showShort("预收抵扣金额不能小于0");
                        confirmButton.setEnabled(true);
                        finishButton.setEnabled(true);
                        return;
                    }
                    // The net amount before deduction is receivable minus fee minus discount. The
                    // deduction is then checked against it.
                    BigDecimal receiptMoneyInput = NumberUtils.subtract(NumberUtils.subtract(receivableInputText, feeViewText), discountText);
                    if (receiptMoneyInput != null) {
                        // For a negative receivable: a net below zero refuses a positive
                        // deduction, and a non-zero deduction must not be below the net. With a
                        // net of -50, a deduction of -60 is refused and -40 passes.
                        if (NumberUtils.toBigDecimal(ObjectUtils.toString(receivableView.getText())).compareTo(BigDecimal.ZERO) == -1) { //应收欠款
                            if (receivableInputText.compareTo(BigDecimal.ZERO) == 1) {
                                ToastUtils.showLong("本次收款不能大于0");
                                confirmButton.setEnabled(true);
                                finishButton.setEnabled(true);
                                return;
                            } else {

                                if (receiptMoneyInput.compareTo(BigDecimal.ZERO) == -1 && preReceiptText.compareTo(BigDecimal.ZERO) == 1) {
                                    ToastUtils.showShort("预收抵扣金额不能大于0");
                                    confirmButton.setEnabled(true);
                                    finishButton.setEnabled(true);
                                    return;
                                }
                                if (NumberUtils.isNotZero(preReceiptText)) {
                                    if (preReceiptText.compareTo(receiptMoneyInput) == -1) {
                                        ToastUtils.showLong(R.string.not_pre_receipts);
                                        confirmButton.setEnabled(true);
                                        finishButton.setEnabled(true);
                                        return;
                                    }
                                }
                            }
                        } else {
                            // For a non-negative receivable, a non-zero deduction must not exceed
                            // the net. With a net of 200, 250 is refused and 150 passes.
                            if (receivableInputText.compareTo(BigDecimal.ZERO) == -1) {
                                ToastUtils.showLong("本次收款不能小于0");
                                confirmButton.setEnabled(true);
                                finishButton.setEnabled(true);
                                return;
                            } else {
                                if (NumberUtils.isNotZero(preReceiptText)) {
                                    if (receiptMoneyInput.compareTo(preReceiptText) == -1) {
                                        ToastUtils.showLong(R.string.not_pre_receipts);
                                        confirmButton.setEnabled(true);
                                        finishButton.setEnabled(true);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
        // The receipt time is taken at submission, not from the date shown by refreshCustomerInfo.
        Date receiptTime = DateUtils.now();
        String receiptWay = ObjectUtils.toString(receiptWayInput.getText());
        String remark = ObjectUtils.toString(remarksInput.getText());
        // Fee details pair each selected fee id with its amount as a string.
        if (CollectionUtils.isNotEmpty(selectedFees)) {
            feeDetailList = new ArrayList<>();
            for (FeeVo feeVo : selectedFees) {
                Map<String, String> feeDetail = new HashMap<>();
                feeDetail.put("id", feeVo.getId());
                feeDetail.put("current_fee_money", ObjectUtils.toString(feeVo.getMoney()));
                feeDetailList.add(feeDetail);
            }
        } else {
            feeDetailList = null;
        }
        Map<String, String> payMap = new HashMap<>();
        String accountText = accountView.getText().toString();
        // The account name is compared with two fixed literals. A match sends the wechatPay or
        // alipay keys; any other name sends the generic account keys. All three carry accountId
        // and the displayed total.
        if (StringUtils.isNotEmpty(accountText) && accountText.equals("微信")) {
            payMap.put("wechatPayAccount", accountId);
            payMap.put("wechatPayMoney", receiptMoneyText.toString());
        } else if (StringUtils.isNotEmpty(accountText) && accountText.equals("支付宝")) {
            payMap.put("alipayAccount", accountId);
            payMap.put("alipayMoney", receiptMoneyText.toString());
        } else {
            payMap.put("account", accountId);
            payMap.put("accountMoney", receiptMoneyText.toString());
        }
        switch (receiptType) {
            case 21:
                // With an orderId, the amount is checked again against the shown receivable, then
                // the pre-receipt details are built and submitted.
                if (StringUtils.isNotEmpty(orderId)) {
                    if (NumberUtils.toBigDecimal(ObjectUtils.toString(receivableView.getText())).compareTo(BigDecimal.ZERO) == -1) {
                        if (receivableInputText.compareTo(BigDecimal.ZERO) == 1) {
                            ToastUtils.showLong("本次收款不能大于0");
                            confirmButton.setEnabled(true);
                            finishButton.setEnabled(true);
                            return;
                        } else {
                            if (receivableInputText.compareTo(NumberUtils.toBigDecimal(ObjectUtils.toString(receivableView.getText()))) == -1) {
                                ToastUtils.showShort(R.string.not_receivable);
                                confirmButton.setEnabled(true);
                                finishButton.setEnabled(true);
                                return;
                            }
                        }
                    } else {
                        if (receivableInputText.compareTo(BigDecimal.ZERO) == -1) {
                            ToastUtils.showLong("本次收款不能小于0");
                            confirmButton.setEnabled(true);
                            finishButton.setEnabled(true);
                            return;
                        } else {
                            if (receivableInputText.compareTo(NumberUtils.toBigDecimal(ObjectUtils.toString(receivableView.getText()))) == 1) {
                                ToastUtils.showShort(R.string.not_receivable);
                                confirmButton.setEnabled(true);
                                finishButton.setEnabled(true);
                                return;
                            }
                        }
                    }

                    if (CollectionUtils.isNotEmpty(selectedPreReceipts)) {
                        preReceiptList = new ArrayList<>();
                        for (PreReceiptVo preReceiptVo : selectedPreReceipts) {
                            Map<String, String> detail = new HashMap<String, String>();
                            detail.put("id", preReceiptVo.getId());
                            detail.put("current_pre_receipt_money",
                                    ObjectUtils.toString(preReceiptVo.getPreReceiptMoney()));
                            preReceiptList.add(detail);
                        }
                    } else {
                        preReceiptList = null;

                    }
                    // The buttons are disabled only now, so a double tap cannot start a second
                    // submission. handleReceiptResult re-enables them on failure.
                    showCancelableLoading(R.string.in_process_of_receipts);
                    confirmButton.setEnabled(false);
                    finishButton.setEnabled(false);
                    submitSingleOrderReceipt(receiptMoneyText, receivableInputText, feeViewText, discountText, preReceiptText, receiptTime, receiptWay, mode, payMap, remark);

                } else if (NumberUtils.isNotZero(feeViewText)) {
                    showCancelableLoading(R.string.in_process_of_receipts);
                    confirmButton.setEnabled(false);
                    finishButton.setEnabled(false);
                    submitSingleOrderReceipt(receiptMoneyText, receivableInputText, feeViewText, discountText, preReceiptText, receiptTime, receiptWay, mode, payMap, remark);
                } else {
                    ToastUtils.showLong("请您选择订单或者抵扣费用！");
                }
                break;
            // 多笔欠款收款

            case 22:
                // Each selected order contributes its order id and allocated amount.
                if (CollectionUtils.isNotEmpty(selectedReceivables)) {
                    receivableDetailList = new ArrayList<>();
                    for (ReceivableMoneyVo detail : selectedReceivables) {
                        Map<String, String> receivableDetail = new HashMap<>();
                        receivableDetail.put("id", detail.getOrderId());
                        receivableDetail.put("current_receipt_money",
                                ObjectUtils.toString(detail.getReceiptMoney()));
                        receivableDetailList.add(receivableDetail);
                    }
                } else {
                    receivableDetailList = null;

                }
                if (CollectionUtils.isNotEmpty(selectedPreReceipts)) {
                    preReceiptList = new ArrayList<>();
                    for (PreReceiptVo preReceiptVo : selectedPreReceipts) {
                        Map<String, String> detail = new HashMap<String, String>();
                        detail.put("id", preReceiptVo.getId());
                        detail.put("current_pre_receipt_money", ObjectUtils.toString(preReceiptVo.getPreReceiptMoney()));
                        preReceiptList.add(detail);
                    }

                } else {
                    preReceiptList = null;

                }
                // The typed amount must equal the sum of the per-order amounts after both are
                // formatted. BigDecimal.compareTo ignores scale, so 150.50 typed against orders of
                // 100 and 50.5 passes.
                if (CollectionUtils.isNotEmpty(receivableDetailList)) {
                    BigDecimal receivableMoneyTotal = BigDecimal.ZERO;
                    for (ReceivableMoneyVo detail : selectedReceivables) {
                        //统计上面选中的本次收款金额
                        receivableMoneyTotal = receivableMoneyTotal.add(detail.getReceiptMoney());

                    }
                    if (receivableMoneyInputText.compareTo(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(receivableMoneyTotal))) != 0) {
                        ToastUtils.showLong("本次收款金额与所选订单金额总和不符，请修改");
                        confirmButton.setEnabled(true);
                        finishButton.setEnabled(true);
                        return;
                    }
                    showCancelableLoading(R.string.in_process_of_receipts);
                    confirmButton.setEnabled(false);
                    finishButton.setEnabled(false);
                    submitMultiOrderReceipt(receiptMoneyText, receivableMoneyInputText, feeViewText, discountText, preReceiptText, receiptTime, receiptWay, mode, payMap, remark);
                } else if (NumberUtils.isNotZero(feeViewText)) {
                    showCancelableLoading(R.string.in_process_of_receipts);
                    confirmButton.setEnabled(false);
                    finishButton.setEnabled(false);
                    submitMultiOrderReceipt(receiptMoneyText, receivableMoneyInputText, feeViewText, discountText, preReceiptText, receiptTime, receiptWay, mode, payMap, remark);
                } else {
                    ToastUtils.showLong("请您选择订单或者抵扣费用！");
                }
                break;
        }
    }

    /**
     * 提交多笔欠款的收款单
     */
    private void submitMultiOrderReceipt(BigDecimal receiptMoneyText, BigDecimal receivableInputText, BigDecimal feeViewText,
                                         BigDecimal discountText, BigDecimal preReceiptText, Date receiptTime, String receiptWay,
                                         Receipt.PayMode mode, Map<String, String> payMap, String remark) {
        // Sends the per-order, pre-receipt and fee lists together with the totals and mapLocation.
        // The fourth list argument is always null here.
        ReceiptAsyncTask receiptAsyncTask = new ReceiptAsyncTask(this, true, customerId, receivableDetailList, preReceiptList, null, feeDetailList,
                receiptMoneyText, receivableInputText, preReceiptText, feeViewText, discountText, receiptTime, receiptWay, mode, payMap, mapLocation, remark);

        receiptAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<ReceiptAsyncTaskResult>() {
            @Override
            public void action(ReceiptAsyncTaskResult result) {
                handleReceiptResult(result, mode);
            }
        });
        receiptAsyncTask.execute();
    }

    /**
     * 提交单笔欠款收款单
     */
    private void submitSingleOrderReceipt(BigDecimal receiptMoneyText, BigDecimal receivableInputText, BigDecimal feeViewText,
                                          BigDecimal discountText, BigDecimal preReceiptText, Date receiptTime, String receiptWay,
                                          Receipt.PayMode mode, Map<String, String> payMap, String remark) {
        // Sends one detail entry built from the intent orderId and the typed amount. In the
        // fee-only path that id is null.
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> singleReceivable = new HashMap<>();
        singleReceivable.put("id", orderId);
        singleReceivable.put("current_receipt_money", receivableInputText.toString());
        list.add(singleReceivable);
        // type is only ever 1 or 2, so one branch always runs. Type 1 omits the pre-receipt list
        // and type 2 includes it.
        switch (type) {
            case 1:
                ReceiptAsyncTask receiptAsyncTask1 = new ReceiptAsyncTask(this, true, customerId,
                        list, null, null, feeDetailList, receiptMoneyText, receivableInputText, preReceiptText, feeViewText, discountText,
                        receiptTime, receiptWay, mode, payMap, mapLocation, remark);
                receiptAsyncTask1.setAsyncTaskCallback(new AsyncTaskCallback<ReceiptAsyncTaskResult>() {
                    @Override
                    public void action(ReceiptAsyncTaskResult result) {
                        handleReceiptResult(result, mode);
                    }
                });
                receiptAsyncTask1.execute();
                break;
            case 2:
                ReceiptAsyncTask receiptAsyncTask2 = new ReceiptAsyncTask(this, true, customerId,
                        list, preReceiptList, null, feeDetailList, receiptMoneyText, receivableInputText, preReceiptText, feeViewText, discountText,
                        receiptTime, receiptWay, mode, payMap, mapLocation, remark);
                receiptAsyncTask2.setAsyncTaskCallback(new AsyncTaskCallback<ReceiptAsyncTaskResult>() {
                    @Override
                    public void action(ReceiptAsyncTaskResult result) {
                        handleReceiptResult(result, mode);
                    }
                });
                receiptAsyncTask2.execute();
                break;
        }

    }

    private void handleReceiptResult(ReceiptAsyncTaskResult result, Receipt.PayMode mode) {
        // On success the caller gets RESULT_OK. If the server returned a code URL, a QR screen
        // opens with receipt_type 25 for the wechatpay mode and 24 otherwise; if not, a success
        // toast is shown.
        switch (result.getStatus()) {
            case AsyncTaskResult.SUCCESS:
                setResult(RESULT_OK);
                if (StringUtils.isNotEmpty(result.getCodeUrl())) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("receipt_type", mode.equals(Receipt.PayMode.wechatpay) ? 25 : 24);
                    bundle.putString("qr_code_url", result.getCodeUrl());
                    startActivityForResult(ReceiptQRcodeActivity.class, bundle);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceiptsActivity.this, result, R.string.receipt_success));
                }
                // finish() only schedules closing, so the sync below still starts.
                finish();
                synchronizationData();
                break;
            // Database failures get their own message. Every failure re-enables both buttons so
            // the user can retry.
            case AsyncTaskResult.ERROR_DB:
                ToastUtils.showLong(AsyncTaskUtils.getMessageString(ReceiptsActivity.this, result, R.string.db_error_receipt_fail));
                confirmButton.setEnabled(true);
                finishButton.setEnabled(true);
                break;
            default:
                AsyncTaskUtils.handleMessage(this, result, Common.LOAD);
                confirmButton.setEnabled(true);
                finishButton.setEnabled(true);
                break;
        }
        // The loading dialog is dismissed on every outcome.
        dismissLoading();
    }

    // 收款成功后静默同步订单和收款相关数据
    public void synchronizationData() {
        // Syncs the image fields of the order, order-receipt and receipt tables plus the frequent
        // tables. Success is only logged, and failures are ignored.
        SyncAsyncTask task = new SyncAsyncTask(this, TableFieldConfiguration.getImageFileFields("biz_order", "biz_order_receipt", "biz_receipt"), TableFieldConfiguration.FREQUENT_TABLES);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                    LogUtils.i("静默同步成功");
                }
            }

        });
        task.execute();
    }

    /**
     * 根据编码，加载各个企业信息设置
     */
    private void loadSettingDetail(Setting.Code code) {
        // Each setting request shows its own cancelable loading dialog, which the callback
        // dismisses whatever the outcome.
        showCancelableLoading(R.string.load_setting_detail);

        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(ReceiptsActivity.this, result, Common.LOAD);
                    } else {
                        Setting setting = result.getSetting();
                        if (setting != null) {
                            // Switches on the requested code, not on the returned setting, to
                            // decide which part of the screen to update.
                            switch (code) {
                                case receiptOrders:
                                    receiptOrdersMode = setting.getStringValue();
                                    // Mode "2" shows the customer debt row, enables typing an
                                    // amount, and loads both the debt total and the first page of
                                    // receivables used for allocation. Any other value hides the
                                    // row and disables the input.
                                    if(StringUtils.isNotEmpty(receiptOrdersMode)&&receiptOrdersMode.equals("2")){
                                        findViewById(R.id.tr_customer_debt_money).setVisibility(View.VISIBLE);
                                        receivableMoneyInput.setEnabled(true);
                                        loadCustomerDebtMoney();
                                        loadReceivableList(0);
                                    }else {
                                        findViewById(R.id.tr_customer_debt_money).setVisibility(View.GONE);
                                        receivableMoneyInput.setEnabled(false);
                                    }
                                    break;
                                case canSaleManReceiptUseDiscount:
                                    // The discount row is shown or hidden to follow the setting's
                                    // boolean value.
                                    if (setting.getBooleanValue(true)) {
                                        findViewById(R.id.tr_receipt_discount).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.tr_receipt_discount).setVisibility(View.GONE);
                                    }
                                    break;
                                case canAppLocation:
                                    // When location is enabled, permissions are requested and
                                    // updates start. The callback from initLocation keeps the
                                    // first fix.
                                    if (setting.getBooleanValue(false)) {
                                        fineLocationPermissions();
                                        locationUtils.start();
                                    }
                                    break;
                            }
                        }
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceiptsActivity.this, result, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    private void loadCustomerDebtMoney() {
        LoadCountReceivableMoneyAsyncTask task = new LoadCountReceivableMoneyAsyncTask(this, customerId, true, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCountReceivableMoneyAsyncTaskResult>() {
            @Override
            public void action(LoadCountReceivableMoneyAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        // On failure the debt shows as zero. The amount watcher then accepts only
                        // amounts between zero and zero, which triggers allocation only for a zero
                        // amount.
                        customerDebtView.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO));
                    } else {
                        customerDebtView.setText(NumberFormatUtils.formatToGroupDecimal(result.getcDebtMoney()));
                    }
                } else {
                    customerDebtView.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO));
                }
            }
        });
        task.execute();
    }

    /**
     * Only page 0 is loaded, so allocation covers just the orders on that page, newest first.
     */
    private void loadReceivableList(int currentPage) {
        LoadReceivableMoneyListAsyncTask loadReceivableMoneyListAsyncTask = new LoadReceivableMoneyListAsyncTask(this, currentPage, customerId, null, true, null,
                LoadReceivableMoneyListAsyncTask.orderDateDescOrders);
        loadReceivableMoneyListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadFeeListAsyncTaskResult, ReceivableMoneyVo>(this, currentPage) {
            @Override
            public void callback(List<ReceivableMoneyVo> data, int operation) {
                // The list is replaced by whatever the callback delivers, so a later load discards
                // the previous orders.
                receivableMoneyList = new ArrayList<ReceivableMoneyVo>();
                receivableMoneyList = data;
            }
        });
        loadReceivableMoneyListAsyncTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            // A receipt-type result updates the shown type and its index, then picks the default
            // account for that type. An account result only changes the shown name; prepareReceipt
            // later maps that name back to an id.
            if (requestCode == 13) {
                if (name != null) {
                    receiptTypeView.setText(name);
                    accountSelectorIndex = data.getIntExtra("index", 0);
                    selectDefaultAccount();
                }
            } else if (requestCode == Common.ACCOUNT_KEY) {
                if (name != null) {
                    accountView.setText(name);
                }
            }
        }
    }

    // 从账户列表中选择默认的账户信息
    private void selectDefaultAccount() {
        // Index 0 takes the first default cash account, with no fallback. Other indexes take the
        // first default transfer account, or else the first transfer account. With no match, the
        // account text and accountId keep their previous values.
        boolean defaultSelected = false;
        if (accountSelectorIndex == 0) {
            if (CollectionUtils.isNotEmpty(accounts)) {
                for (Account account : accounts) {
                    if (BooleanUtils.isTrue(account.getIsDefault()) && account.getType().equals(Account.Type.cash)) {
                        accountView.setText(ObjectUtils.toString(account.getName()));
                        accountId = account.getId();
                        defaultSelected = true;
                        break;
                    }
                }
            }
        } else {
            if (CollectionUtils.isNotEmpty(accounts)) {
                for (Account account : accounts) {
                    if (BooleanUtils.isTrue(account.getIsDefault()) && account.getType().equals(Account.Type.transfer)) {
                        accountView.setText(ObjectUtils.toString(account.getName()));
                        accountId = account.getId();
                        defaultSelected = true;
                        break;
                    }
                }
                if (!defaultSelected) {
                    for (Account account : accounts) {
                        if (account.getType().equals(Account.Type.transfer)) {
                            accountView.setText(ObjectUtils.toString(account.getName()));
                            accountId = account.getId();
                            break;
                        }
                    }
                }
            }
        }
    }

    public void loadAccountData() {
        // Loads page 0 of accounts with no filters. The result feeds both selector lists and the
        // initial default account.
        LoadAccountListAsyncTask loadAccountListAsyncTask = new LoadAccountListAsyncTask(this, 0, null, null, null);
        loadAccountListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadAccountListAsyncTaskResult>() {
            @Override
            public void action(LoadAccountListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(ReceiptsActivity.this, result, Common.LOAD);
                } else {
                    accounts = result.getAccount();
                    settingSelectorData();
                }
            }
        });
        loadAccountListAsyncTask.execute();
    }

    /**
     * Each account goes into the cash or transfer list by its type. The last default cash account
     * in list order becomes the shown account and accountId. With no accounts, both selector lists
     * stay null.
     */
    public void settingSelectorData() {
        if (CollectionUtils.isNotEmpty(accounts)) {
            transferAccountSelectors = new ArrayList<SelectorObject>();
            cashAccountSelectors = new ArrayList<SelectorObject>();
            for (Account account : accounts) {
                selectorObject = new SelectorObject();
                if (account != null && account.getType() != null && account.getType().equals(Account.Type.cash)) {
                    selectorObject.setName(account.getName());
                    cashAccountSelectors.add(selectorObject);
                }
                if (account != null && account.getType() != null && account.getType().equals(Account.Type.transfer)) {
                    selectorObject.setName(account.getName());
                    transferAccountSelectors.add(selectorObject);
                }
                if (BooleanUtils.isTrue(account.getIsDefault()) && account.getType().equals(Account.Type.cash)) {
                    accountView.setText(ObjectUtils.toString(account.getName()));
                    accountId = account.getId();
                }
            }


        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press for tracing and keeps the default key handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onRestart() {
        // The lifecycle overrides from here on only wrap the superclass call in tracing hooks and
        // change no behaviour.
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
