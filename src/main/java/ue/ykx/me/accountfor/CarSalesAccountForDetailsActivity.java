/*
 * Shows a salesman's truck-sale totals for a date range, and either submits a new hand-over or
 * confirms an existing one. onCreate picks the mode from the id extra and fixes the start and end
 * dates. It then starts two independent loads: loadReport fills reportVo and the amount views, and
 * loadAccounts builds the list of cash pay accounts. The chosen inner fees and pay accounts are
 * kept in fields that getActualPayIn, the submit tasks and print all read. A new hand-over goes
 * through selectPayAccounts, a confirmation dialog and saveHandOver. An existing one goes straight
 * to the dialog and confirmHandOver.
 */
package ue.ykx.me.accountfor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadAccountListAsyncTask;
import ue.core.bas.asynctask.result.LoadAccountListAsyncTaskResult;
import ue.core.bas.entity.Account;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ConfirmHandOverAccountsAsyncTask;
import ue.core.biz.asynctask.SaveHandOverAccountsAsyncTask;
import ue.core.biz.entity.HandOverPayAccounts;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.report.asynctask.LoadTruckSaleReportAsyncTask;
import ue.core.report.asynctask.result.LoadTruckSaleReportAsyncTaskResult;
import ue.core.report.vo.ReceiptTotalOrderVo;
import ue.core.report.vo.SaleGoodsVo;
import ue.core.report.vo.SaleTotalOrderVo;
import ue.core.report.vo.TruckSaleReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.carsalesdaily.TruckSalePrintLoader;
import ue.ykx.other.fee.SelectInnerFeeFragment;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.PrintManager;
import ue.ykx.util.SelectAccountManager;
import ue.ykx.util.SelectFeeManager;
import ue.ykx.util.ToastUtils;

/**
 * 车销交账单：
 * 没有 id 时新建交账（从上次交账之后到所选日期），选择内部费用抵扣和缴款账户后提交；
 * 有 id 时查看该交账单，后勤、管理端可以确认。
 * <p>
 * extras: id（交账单ID）、begin_date（上次交账时间，或该交账单的交账时间）、saleman_id、name。
 */
public class CarSalesAccountForDetailsActivity extends BaseActivity implements View.OnClickListener {

    private String handOverAccountsId;
    private String salesmanId;
    private String salesmanName;
    private Date startDate;
    private Date endDate;
    /**
     * Time of the previous hand-over, from begin_date. For an existing hand-over it is that
     * hand-over's own time and becomes endDate.
     */
    private Date lastHandOverDate;

    private TruckSaleReportVo reportVo;
    /**
     * Sum of the chosen inner fees, or the hand-over's own fee amount once an existing hand-over's
     * report loads. getActualPayIn subtracts it.
     */
    private BigDecimal innerFeeTotal = BigDecimal.ZERO;
    private Collection<InnerFeeVo> innerFees;
    /**
     * Ids of the chosen fees. For an existing hand-over it stays null, because the fee row never
     * gets a click listener, so getInnerFeeIds sends null there.
     */
    private ArrayList<String> innerFeeIds;
    /**
     * Cash accounts from loadAccounts, null until that load succeeds. A non-null payMoney marks
     * the default account.
     */
    private List<HandOverPayAccounts> allPayAccounts;
    /**
     * Accounts and amounts to send. For a new hand-over they are chosen in selectPayAccounts; for
     * an existing one they are taken from the loaded report.
     */
    private List<HandOverPayAccounts> payAccounts = new ArrayList<>();

    private TextView dateView;
    private TextView actualPayInView;
    private TextView innerFeeView;
    private TextView payAccountsView;

    private LoadErrorViewManager loadErrorViewManager;
    private SelectAccountManager selectAccountManager;
    private SelectFeeManager selectFeeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_sales_account_for_details);
        setTitle(R.string.handOverAccounts_staff_pay_type);
        showBackKey();
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.layout_main));
        selectAccountManager = new SelectAccountManager(this);
        selectFeeManager = new SelectFeeManager(this);
        dateView = (TextView) findViewById(R.id.txt_date);
        actualPayInView = (TextView) findViewById(R.id.txt_actual_pay_in);
        innerFeeView = (TextView) findViewById(R.id.txt_inner_fee_money);
        payAccountsView = (TextView) findViewById(R.id.txt_pay_accounts);

        Intent intent = getIntent();
        handOverAccountsId = intent.getStringExtra("id");
        salesmanId = intent.getStringExtra("saleman_id");
        salesmanName = intent.getStringExtra("name");
        // Without a salesman_id extra, a salesman login uses its own id and name. Other logins
        // keep the empty id, which drops the salesman filter and hides the print icon.
        if (StringUtils.isEmpty(salesmanId) && PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
            salesmanId = PrincipalUtils.getId(this);
            salesmanName = PrincipalUtils.getName(this);
        }
        lastHandOverDate = (Date) intent.getSerializableExtra("begin_date");

        TextView confirmView = (TextView) findViewById(R.id.tv_confirm);
        if (StringUtils.isEmpty(handOverAccountsId)) {
            // 新交账：从上次交账之后开始，截止到今天，截止日期可以选择
            if (lastHandOverDate == null) {
                // new Date(1900) is 1900 milliseconds after the epoch, so the range has no
                // practical lower bound.
                startDate = new Date(1900);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(lastHandOverDate);
                // Starts one millisecond after the previous hand-over, so that hand-over's last
                // moment is not counted again.
                calendar.add(Calendar.MILLISECOND, 1);
                startDate = calendar.getTime();
            }
            endDate = DateUtils.now();
            confirmView.setText(R.string.account_for);
            findViewById(R.id.iv_time_select).setVisibility(View.VISIBLE);
            setViewClickListener(R.id.iv_time_select, this);
            setViewClickListener(R.id.tr_customer_cost, this);
        } else {
            // 已有交账单：业务员只能查看，其他角色可以确认
            startDate = new Date(1900);
            endDate = lastHandOverDate != null ? lastHandOverDate : DateUtils.now();
            confirmView.setText(R.string.confirm);
            if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
                confirmView.setVisibility(View.GONE);
            }
        }
        // 打印要按业务员加载清单
        findViewById(R.id.iv_print).setVisibility(StringUtils.isNotEmpty(salesmanId) ? View.VISIBLE : View.GONE);
        setViewClickListener(R.id.tv_confirm, this);
        setViewClickListener(R.id.iv_print, this);
        // Dates are shown before the loads start. loadReport may later replace startDate for an
        // existing hand-over.
        showDateRange();
        loadReport();
        loadAccounts();
    }

    private void showDateRange() {
        String start = DateFormatUtils.format(startDate);
        String end = DateFormatUtils.format(endDate);
        // Example: if both dates format to the same day, that day shows once; otherwise the two
        // are joined with "至".
        dateView.setText(StringUtils.equals(start, end) ? start : start + "至" + end);
    }

    private FieldFilter[] reportFilters() {
        // These filter objects are static fields of the task class, so their values are
        // overwritten on every build. The returned array only picks which of them to send.
        LoadTruckSaleReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadTruckSaleReportAsyncTask.endDateFieldFilter.setValue(reportEndTime());
        LoadTruckSaleReportAsyncTask.enterpriseUserFieldFilter.setValue(salesmanId);
        // Without a salesman id, only the two date filters are sent.
        if (StringUtils.isEmpty(salesmanId)) {
            return new FieldFilter[]{LoadTruckSaleReportAsyncTask.startDateFieldFilter, LoadTruckSaleReportAsyncTask.endDateFieldFilter};
        }
        return new FieldFilter[]{LoadTruckSaleReportAsyncTask.startDateFieldFilter, LoadTruckSaleReportAsyncTask.endDateFieldFilter,
                LoadTruckSaleReportAsyncTask.enterpriseUserFieldFilter};
    }

    /**
     * 截止到今天时取当前时间，其它日期取当天最后一秒
     */
    private long reportEndTime() {
        // Example: with endDate on today, the report runs up to endDate itself, which is the time
        // it was picked or the screen opened. With endDate on an earlier day, it runs to that
        // day's last second.
        if (DateUtils.getFirstSecondOfTheDay(DateUtils.now()).getTime() == DateUtils.getFirstSecondOfTheDay(endDate).getTime()) {
            return endDate.getTime();
        }
        return DateUtils.getLastSecondOfTheDay(endDate).getTime();
    }

    private void loadReport() {
        showLoading();
        // handOverAccountsId is passed too, and it is null for a new hand-over.
        LoadTruckSaleReportAsyncTask task = new LoadTruckSaleReportAsyncTask(this, handOverAccountsId, reportFilters());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadTruckSaleReportAsyncTaskResult>() {
            @Override
            public void action(LoadTruckSaleReportAsyncTaskResult result) {
                dismissLoading();
                if (result != null && result.getStatus() == AsyncTaskResult.SUCCESS) {
                    loadErrorViewManager.hide();
                    reportVo = result.getTruckSaleReportVo();
                    if (reportVo != null) {
                        if (StringUtils.isNotEmpty(handOverAccountsId)) {
                            // 已有交账单的开始时间以服务器为准，缴款账户和内部费用也取交账单上的
                            if (reportVo.getStartDate() != null) {
                                startDate = reportVo.getStartDate();
                                showDateRange();
                            }
                            innerFeeTotal = reportVo.getInnerFeeMoney();
                            if (reportVo.getHandOverPayAccounts() != null) {
                                // Copied into a new list, so later changes to payAccounts do not
                                // touch the report's own list.
                                payAccounts = new ArrayList<>(reportVo.getHandOverPayAccounts());
                            }
                        }
                        // A success with no report object leaves the previous values on screen.
                        showReport(reportVo);
                    }
                } else {
                    // On failure the error view offers a retry, which simply calls loadReport
                    // again.
                    AsyncTaskUtils.handleMessage(CarSalesAccountForDetailsActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                        @Override
                        public void loadError(String errorMsg) {
                            loadErrorViewManager.show(errorMsg, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadReport();
                                }
                            });
                        }
                    });
                }
            }
        });
        task.execute();
    }

    private void showReport(TruckSaleReportVo vo) {
        setMoney(R.id.txt_order_money, vo.getTodayOrderMoney());
        setMoney(R.id.txt_allowance_money, vo.getAllowancesMoney());
        setMoney(R.id.txt_return_money, vo.getReturnMoney());
        setMoney(R.id.txt_cash_receipt_money, vo.getCashReceiptMoney());
        setMoney(R.id.txt_clear_receipt_money, vo.getClearReceiptMoney());
        setMoney(R.id.txt_debt_money, vo.getDebtOrderMoney());
        setMoney(R.id.txt_fee_money, vo.getFeeMoney());
        setMoney(R.id.txt_receipt_money, vo.getTodayReceiptMoney());
        setMoney(R.id.txt_discount_money, vo.getDiscountMoney());
        setMoney(R.id.txt_pre_receipt_money, vo.getPreReceiptReceiptMoney());
        setMoney(R.id.txt_pre_receipt_deduction_money, vo.getPreReceiptMoney());
        // Totals and accounts are redrawn after the amounts, because both depend on the report
        // just stored.
        calculateTotal();
        showPayAccounts();
    }

    private void setMoney(int viewId, BigDecimal money) {
        ((TextView) findViewById(viewId)).setText(NumberFormatUtils.formatToGroupDecimal(money));
    }

    /**
     * 实缴 = 订单收款 + 预收款 - 内部费用
     */
    private BigDecimal getActualPayIn() {
        if (reportVo == null) {
            return BigDecimal.ZERO;
        }
        // Example: order receipts 500 plus pre-receipts 200 minus inner fees 50 gives 650. Before
        // any report has loaded, it is zero.
        return NumberUtils.subtract(NumberUtils.add(reportVo.getTodayReceiptMoney(), reportVo.getPreReceiptReceiptMoney()), innerFeeTotal);
    }

    private void calculateTotal() {
        // Called again whenever the fee selection changes, so the actual pay-in shown follows
        // innerFeeTotal.
        innerFeeView.setText(NumberFormatUtils.formatToGroupDecimal(innerFeeTotal));
        actualPayInView.setText(NumberFormatUtils.formatToGroupDecimal(getActualPayIn()));
    }

    /**
     * Builds one "name：amount" line per account, joined by newlines. An empty or null list clears
     * the text.
     */
    private void showPayAccounts() {
        StringBuilder text = new StringBuilder();
        if (CollectionUtils.isNotEmpty(payAccounts)) {
            for (HandOverPayAccounts account : payAccounts) {
                if (text.length() > 0) {
                    text.append("\n");
                }
                text.append(ObjectUtils.toString(account.getName())).append("：")
                        .append(NumberFormatUtils.formatToGroupDecimal(account.getPayMoney()));
            }
        }
        payAccountsView.setText(text.toString());
    }

    /**
     * 缴款账户：现金类账户，默认账户先填上实缴金额
     */
    private void loadAccounts() {
        // A failure only shows a message and leaves allPayAccounts null.
        LoadAccountListAsyncTask task = new LoadAccountListAsyncTask(this, 0, null, null, LoadAccountListAsyncTask.createDateAscOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadAccountListAsyncTaskResult>() {
            @Override
            public void action(LoadAccountListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(CarSalesAccountForDetailsActivity.this, result, Common.LOAD);
                    return;
                }
                allPayAccounts = new ArrayList<>();
                if (CollectionUtils.isNotEmpty(result.getAccount())) {
                    for (Account account : result.getAccount()) {
                        // Skips null entries, non-cash accounts and accounts without an id.
                        if (account == null || !Account.Type.cash.equals(account.getType()) || StringUtils.isEmpty(account.getId())) {
                            continue;
                        }
                        HandOverPayAccounts payAccount = new HandOverPayAccounts();
                        payAccount.setId(account.getId());
                        payAccount.setName(account.getName());
                        if (BooleanUtils.isTrue(account.getIsDefault())) {
                            // Zero only marks the default account here. selectPayAccounts replaces
                            // it with the actual pay-in.
                            payAccount.setPayMoney(BigDecimal.ZERO);
                        }
                        allPayAccounts.add(payAccount);
                    }
                }
            }
        });
        task.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_time_select:
                // The picker starts at the current endDate. An accepted date updates the shown
                // range and reloads the report.
                DialogUtils.dateDialog(this, endDate.getTime(), new DialogUtils.IDatePickerLinster() {
                    @Override
                    public void onClick(Date date) {
                        // The formatted day strings are compared with compareTo, so a date on the
                        // same day as the last hand-over is accepted. The date must also fall no
                        // later than the last second of today.
                        if (ObjectUtils.toString(DateFormatUtils.format(lastHandOverDate)).compareTo(ObjectUtils.toString(DateFormatUtils.format(date))) <= 0
                                && date.getTime() <= DateUtils.getLastSecondOfToday().getTime()) {
                            endDate = date;
                            showDateRange();
                            loadReport();
                        } else {
                            ToastUtils.showShort("本次交账日期必须晚于上次交账日期");
                        }
                    }
                });
                break;
            case R.id.tr_customer_cost:
                // The current selection is handed back to the picker, together with endDate and
                // the salesman id.
                selectFeeManager.showInnerFee(new SelectInnerFeeFragment.SelectInnerFeeCallback() {
                    @Override
                    public void callback(Collection<InnerFeeVo> collection) {
                        innerFees = collection;
                        innerFeeIds = new ArrayList<>();
                        // The total and the ids are rebuilt from the whole new selection rather
                        // than adjusted. A null selection resets them to zero and an empty list.
                        innerFeeTotal = BigDecimal.ZERO;
                        if (collection != null) {
                            for (InnerFeeVo fee : collection) {
                                innerFeeTotal = NumberUtils.add(innerFeeTotal, fee.getMoney());
                                innerFeeIds.add(fee.getId());
                            }
                        }
                        calculateTotal();
                    }
                }, innerFees, endDate, salesmanId, false);
                break;
            case R.id.tv_confirm:
                // Blocks both submit and confirm when the report is missing or every amount that
                // hasAccountData checks is zero.
                if (reportVo == null || !hasAccountData(reportVo)) {
                    ToastUtils.showLong("没有交账数据，无法交账，请核对数据后再提交。");
                    break;
                }
                if (StringUtils.isEmpty(handOverAccountsId)) {
                    selectPayAccounts();
                } else {
                    showConfirmDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirmHandOver();
                        }
                    });
                }
                break;
            case R.id.iv_print:
                // With a printer connected, it prints now. Otherwise, if PrintManager.isEnable
                // allows, the device list opens and onActivityResult connects and prints.
                if (PrintManager.isBluetoothConnection()) {
                    print();
                } else if (PrintManager.isEnable(this)) {
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                }
                break;
        }
    }

    private boolean hasAccountData(TruckSaleReportVo vo) {
        // True when any of the five report amounts or the chosen inner fees is non-zero. For
        // example, a range with only a discount still counts.
        return NumberUtils.isNotZero(vo.getTodayReceiptMoney()) || NumberUtils.isNotZero(vo.getPreReceiptReceiptMoney())
                || NumberUtils.isNotZero(vo.getTodayOrderMoney()) || NumberUtils.isNotZero(vo.getFeeMoney())
                || NumberUtils.isNotZero(vo.getDiscountMoney()) || NumberUtils.isNotZero(innerFeeTotal);
    }

    private void selectPayAccounts() {
        // Captured before the picker opens, and the callback compares the chosen total against
        // this same value.
        final BigDecimal actualPayIn = getActualPayIn();
        List<HandOverPayAccounts> selected = new ArrayList<>();
        if (allPayAccounts != null) {
            for (HandOverPayAccounts account : allPayAccounts) {
                // Accounts with a payMoney set are preselected with the full amount. After
                // loadAccounts, that means the default account.
                if (account.getPayMoney() != null) {
                    // 默认账户缴全部实缴金额
                    account.setPayMoney(actualPayIn);
                    selected.add(account);
                }
            }
        }
        selectAccountManager.show(new SelectAccountFragment.SelectAccountCallback() {
            @Override
            public void callback(Collection<HandOverPayAccounts> accounts) {
                payAccounts = new ArrayList<>();
                BigDecimal total = BigDecimal.ZERO;
                if (accounts != null) {
                    for (HandOverPayAccounts account : accounts) {
                        // Entries without an id are dropped before summing.
                        if (account != null && account.getId() != null) {
                            payAccounts.add(account);
                            total = NumberUtils.add(total, account.getPayMoney());
                        }
                    }
                }
                showPayAccounts();
                // BigDecimal.compareTo ignores scale, so 650.00 and 650 match. Any other total
                // only shows a toast and keeps the new payAccounts without saving.
                if (total.compareTo(actualPayIn) == 0) {
                    showConfirmDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveHandOver();
                        }
                    });
                } else {
                    ToastUtils.showLong("“缴款账户”支付金额总和不等于实缴金额！");
                }
            }
        }, allPayAccounts, selected, actualPayIn, true);
    }

    private void showConfirmDialog(DialogInterface.OnClickListener listener) {
        // The message ends with the formatted endDate. The negative button has an empty listener.
        DialogUtils.showDialog(this, R.string.dialog_title_hand_over_accounts_confirm,
                getString(R.string.dialog_title_hand_over_accounts_confirm_tips1) + DateFormatUtils.format(endDate),
                listener, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    private List<Map<String, String>> getAccountMaps() {
        List<Map<String, String>> maps = new ArrayList<>();
        for (HandOverPayAccounts account : payAccounts) {
            Map<String, String> map = new HashMap<>();
            map.put("id", account.getId());
            map.put("name", account.getName());
            // Amounts are sent as formatted decimal strings, under the keys id, name and payMoney.
            map.put("payMoney", NumberFormatUtils.formatToDecimal(account.getPayMoney()));
            maps.add(map);
        }
        return maps;
    }

    private String[] getInnerFeeIds() {
        // Sends null rather than an empty array when no fee was chosen.
        return CollectionUtils.isEmpty(innerFeeIds) ? null : innerFeeIds.toArray(new String[innerFeeIds.size()]);
    }

    private void saveHandOver() {
        showCancelableLoading();
        // 管理端直接交账即为已确认；业务员交账后等后勤确认
        boolean isConfirm = PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp);
        // Uses the same end time as the report, so the saved hand-over covers the range that was
        // shown.
        SaveHandOverAccountsAsyncTask task = new SaveHandOverAccountsAsyncTask(this, salesmanId, reportEndTime(), isConfirm,
                getAccountMaps(), getInnerFeeIds());
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult result) {
                dismissLoading();
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(CarSalesAccountForDetailsActivity.this, result, Common.SAVE);
                } else {
                    ToastUtils.showShort(R.string.a16_hand_over_success);
                    // RESULT_OK is set before any printing, so the caller sees success even when
                    // the print path closes the screen later. The is_account_print preference
                    // counts as true when it was never set.
                    setResult(RESULT_OK);
                    // 勾选了交账后打印且打印机已连接时，打印完再关闭
                    if (SharedPreferencesUtils.getBoolean(CarSalesAccountForDetailsActivity.this, "user", "is_account_print", true)
                            && PrintManager.isBluetoothConnection()) {
                        print(true);
                    } else {
                        finish();
                    }
                }
            }
        });
        task.execute();
    }

    private void confirmHandOver() {
        showCancelableLoading();
        // Sends endDate as the hand-over time, with the accounts taken from the loaded report and
        // null fee ids.
        ConfirmHandOverAccountsAsyncTask task = new ConfirmHandOverAccountsAsyncTask(this, handOverAccountsId, endDate.getTime(),
                getAccountMaps(), getInnerFeeIds());
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult result) {
                dismissLoading();
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(CarSalesAccountForDetailsActivity.this, result, Common.UPDATE);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(CarSalesAccountForDetailsActivity.this, result, R.string.confirm_success));
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        task.execute();
    }

    /**
     * 打印交账单
     */
    private void print() {
        print(false);
    }

    private void print(final boolean finishAfter) {
        if (reportVo == null) {
            ToastUtils.showShort(R.string.no_data);
            return;
        }
        // Everything the printout needs is captured before the asynchronous load, and the accounts
        // are copied. A reload or a new selection in the meantime therefore does not change what
        // is printed.
        final TruckSaleReportVo printReport = reportVo;
        final BigDecimal printInnerFee = innerFeeTotal;
        final List<HandOverPayAccounts> printAccounts = new ArrayList<>(payAccounts);
        final String start = DateFormatUtils.format(startDate);
        final String end = DateFormatUtils.format(endDate);
        // The detail lists are loaded for the salesman over the same start and end times that the
        // report used.
        new TruckSalePrintLoader(this, salesmanId, startDate.getTime(), reportEndTime()).load(new TruckSalePrintLoader.Callback() {
            @Override
            public void loaded(List<SaleTotalOrderVo> saleOrders, List<ReceiptTotalOrderVo> dueReceipts,
                               List<SaleGoodsVo> saleGoods, List<SaleGoodsVo> giftGoods, List<PreReceiptVo> preReceipts) {
                PrintManager.printOverdueFor(true, salesmanName, start, end, printReport, printInnerFee, printAccounts,
                        saleOrders, dueReceipts, saleGoods, giftGoods, preReceipts);
                // After a save, the screen closes only once the data has been handed to the
                // printer.
                if (finishAfter) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chosen device is connected, and on success the hand-over is printed. A failed
        // connection only closes the indicator.
        if (requestCode == PrintManager.REQUEST_CONNECT_DEVICE && resultCode == RESULT_OK && data != null) {
            String address = data.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
            showLoading(R.string.connecting_device);
            PrintManager.connect(address, new PrintManager.PrintCallback() {
                @Override
                public void callback(boolean isConnect) {
                    dismissLoading();
                    if (isConnect) {
                        print();
                    }
                }
            });
        } else if (requestCode == PrintManager.REQUEST_ENABLE_BT) {
            // Once Bluetooth is switched on, the device list opens. A refusal only shows a toast.
            if (resultCode == RESULT_OK) {
                startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
            } else {
                ToastUtils.showShort(R.string.bluetooth_open_failed);
            }
        }
    }
}
