/*
 * Shows a daily sales report for a date range. initViews reads start and end dates from the
 * fragment arguments and widens them to whole days, using today when they are null. It writes them
 * into the two static date filters of LoadSalesReportAsyncTask and starts the load. On success,
 * fillSalesReport writes each money figure into its TextView, derives the settlement and
 * actual-receipt totals, and lists per-account amounts. Clicking one of eleven figures posts an
 * EventSalesJournal on the default EventBus with the range, a status label and a type group. A
 * failed load shows an error view whose retry reloads with the same filter array.
 */
package ue.ykx.view;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadSalesReportAsyncTask;
import ue.core.report.asynctask.result.LoadSalesReportAsyncTaskResult;
import ue.core.report.vo.SalesReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.EventSalesJournal;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.WrapContentListView;

/**
 * 销售日报
 */
@NBSInstrumented
public class SalesJournalDailyFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    /**
     * Public field for the NBS instrumentation; nothing in this class reads or writes it.
     */
    public NBSTraceUnit _nbs_trace;
    /**
     * The sixteen TextViews here are bound in findTextViews and written by fillSalesReport. Only
     * the first eleven get click listeners. The last five (settlement, the three deductions and
     * actual receipts) are display-only.
     */
    private TextView billingText;//开单
    private TextView purchaseMoneyText;//订货款
    private TextView reviewedNotStockRemovalText;//审核未出库
    private TextView haveOutboundText;//已出库
    private TextView stockRemovalText;//出库
    private TextView notSignText;//未签收
    private TextView signUncollectedFundsText;//签收未收款
    private TextView finishedReceiptOweOrderReceiveText;//已收款
    private TextView preReceiptText;//预收款
    private TextView deliveryAndCollectionDayText;//当天出库收款
    private TextView liquidationText;//清欠
    private TextView settlementText;//本日结算
    private TextView preReceiptDeductionText;//预收款抵扣
    private TextView reportFeeDeductionText;//报损费抵扣
    private TextView receiptDeductionsText;//收欠敞
    private TextView officialReceiptsText;//实收款

    /**
     * Report range, set in initViews and copied unchanged into every click event, so the
     * drill-down always uses the same bounds as the figures.
     */
    private Date startDate = null;
    private Date endDate = null;

    /**
     * Holds the two static filter objects from LoadSalesReportAsyncTask, not copies. Each load,
     * including a retry, reads whatever values those shared filters hold at that moment.
     */
    private FieldFilter[] fieldFilters;

    /**
     * Report from the latest successful load that returned one. A successful load without a report
     * leaves the previous value in place.
     */
    private SalesReportVo salesReport;
    private WrapContentListView listView;
    /**
     * Swaps the sv_business_report area for an error message with a retry action; it is hidden
     * again after a successful fill.
     */
    private LoadErrorViewManager loadErrorViewManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.view.SalesJournalDailyFragment",
                container);
        View rootView = inflater.inflate(R.layout.fragment_sales_journal_daily, container, false);
        // initViews also starts the first network load, so the report request goes out while the
        // view is still being created.
        initViews(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.view.SalesJournalDailyFragment");
        return rootView;
    }

    private void initViews(View rootView) {
        listView = (WrapContentListView) rootView.findViewById(R.id.listView);
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), rootView.findViewById(R.id.sv_business_report));
        // getArguments() is dereferenced without a check, so the fragment must be created with
        // arguments. The start moves to the first second of its day and the end to the last second
        // of its day, so 09:30 to 15:00 on one date covers the whole date.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("noConfirmStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("noConfirmEndDate"));
        // Null bounds fall back to today's first and last second.
        if (startDate == null) {
            startDate = DateUtils.getFirstSecondOfToday();
        }
        if (endDate == null) {
            endDate = DateUtils.getLastSecondOfToday();
        }
        // Starts the load before the TextViews are looked up on the next line. The result callback
        // writes into those views, so it must not run before findTextViews has returned.
        applyDateFilters(startDate, endDate);
        findTextViews(rootView);
        bindClickListeners(rootView);
    }

    private void findTextViews(View rootView) {
        billingText = (TextView) rootView.findViewById(R.id.txt_billing);
        purchaseMoneyText = (TextView) rootView.findViewById(R.id.txt_purchase_money);
        reviewedNotStockRemovalText = (TextView) rootView.findViewById(R.id.txt_reviewed_not_stock_removal);
        haveOutboundText = (TextView) rootView.findViewById(R.id.txt_have_outbound);
        stockRemovalText = (TextView) rootView.findViewById(R.id.txt_stock_removal);
        notSignText = (TextView) rootView.findViewById(R.id.txt_not_sign);
        signUncollectedFundsText = (TextView) rootView.findViewById(R.id.txt_sign_un_collected_funds);
        finishedReceiptOweOrderReceiveText = (TextView) rootView.findViewById(R.id.txt_finishedReceipt_owe_order_receive);
        preReceiptText = (TextView) rootView.findViewById(R.id.txt_pre_receipt);
        deliveryAndCollectionDayText = (TextView) rootView.findViewById(R.id.txt_the_day_of_delivery_and_collection);
        liquidationText = (TextView) rootView.findViewById(R.id.txt_liquidation);
        settlementText = (TextView) rootView.findViewById(R.id.txt_settlement);
        preReceiptDeductionText = (TextView) rootView.findViewById(R.id.txt_pre_receipt_deduction);
        reportFeeDeductionText = (TextView) rootView.findViewById(R.id.txt_report_fee_deduction);
        receiptDeductionsText = (TextView) rootView.findViewById(R.id.txt_receipt_deductions);
        officialReceiptsText = (TextView) rootView.findViewById(R.id.txt_official_receipts);
    }

    /**
     * Registers this fragment as the click listener for the eleven drill-down figures; the
     * settlement and deduction totals stay unclickable.
     */
    private void bindClickListeners(View rootView) {
        setViewClickListener(R.id.txt_billing, rootView, this);
        setViewClickListener(R.id.txt_purchase_money, rootView, this);
        setViewClickListener(R.id.txt_reviewed_not_stock_removal, rootView, this);
        setViewClickListener(R.id.txt_have_outbound, rootView, this);
        setViewClickListener(R.id.txt_stock_removal, rootView, this);
        setViewClickListener(R.id.txt_not_sign, rootView, this);
        setViewClickListener(R.id.txt_sign_un_collected_funds, rootView, this);
        setViewClickListener(R.id.txt_finishedReceipt_owe_order_receive, rootView, this);
        setViewClickListener(R.id.txt_pre_receipt, rootView, this);
        setViewClickListener(R.id.txt_the_day_of_delivery_and_collection, rootView, this);
        setViewClickListener(R.id.txt_liquidation, rootView, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Every branch posts a new EventSalesJournal with the current range, differing only in
        // label and type. Type 1 holds the order-stage figures (all, unreviewed, reviewed not
        // shipped, shipped). Type 2 holds the outbound-stage ones (all outbound, unsigned, signed
        // unpaid, paid). Type 3 holds the receipt ones (advance receipts, same-day collection,
        // debt clearing). A view id without a case posts nothing.
        switch (v.getId()) {
            case R.id.txt_billing://点击开单
                EventSalesJournal msg = new EventSalesJournal();
                msg.setmStartDate(startDate);
                msg.setmEndDate(endDate);
                // The label 全部 is used here with type 1 and again for the outbound figure with
                // type 2, so only the type tells those two events apart.
                msg.setmProjectColon("全部");
                msg.setmType(1);
                EventBus.getDefault().post(msg);
                break;
            case R.id.txt_purchase_money://点击订货款
                EventSalesJournal msg1 = new EventSalesJournal();
                msg1.setmStartDate(startDate);
                msg1.setmEndDate(endDate);
                msg1.setmProjectColon("未审核");
                msg1.setmType(1);
                EventBus.getDefault().post(msg1);
                break;
            case R.id.txt_reviewed_not_stock_removal://点击审核未出库
                EventSalesJournal msg2 = new EventSalesJournal();
                msg2.setmStartDate(startDate);
                msg2.setmEndDate(endDate);
                msg2.setmProjectColon("审核未出库");
                msg2.setmType(1);
                EventBus.getDefault().post(msg2);
                break;
            case R.id.txt_have_outbound://点击已出库
                EventSalesJournal msg3 = new EventSalesJournal();
                msg3.setmStartDate(startDate);
                msg3.setmEndDate(endDate);
                msg3.setmProjectColon("已出库");
                msg3.setmType(1);
                EventBus.getDefault().post(msg3);
                break;
            case R.id.txt_stock_removal://点击出库
                EventSalesJournal msg4 = new EventSalesJournal();
                msg4.setmStartDate(startDate);
                msg4.setmEndDate(endDate);
                msg4.setmProjectColon("全部");
                msg4.setmType(2);
                EventBus.getDefault().post(msg4);
                break;
            case R.id.txt_not_sign://点击未签收
                EventSalesJournal msg5 = new EventSalesJournal();
                msg5.setmStartDate(startDate);
                msg5.setmEndDate(endDate);
                msg5.setmProjectColon("未签收");
                msg5.setmType(2);
                EventBus.getDefault().post(msg5);
                break;
            case R.id.txt_sign_un_collected_funds://点击签收未收款
                EventSalesJournal msg6 = new EventSalesJournal();
                msg6.setmStartDate(startDate);
                msg6.setmEndDate(endDate);
                msg6.setmProjectColon("签收未收款");
                msg6.setmType(2);
                EventBus.getDefault().post(msg6);
                break;
            case R.id.txt_finishedReceipt_owe_order_receive://点击完成收款当欠货收款
                EventSalesJournal msg7 = new EventSalesJournal();
                msg7.setmStartDate(startDate);
                msg7.setmEndDate(endDate);
                msg7.setmProjectColon("已收款");
                msg7.setmType(2);
                EventBus.getDefault().post(msg7);
                break;
            case R.id.txt_pre_receipt://点击预收款
                EventSalesJournal msg8 = new EventSalesJournal();
                msg8.setmStartDate(startDate);
                msg8.setmEndDate(endDate);
                msg8.setmProjectColon("预收款项");
                msg8.setmType(3);
                EventBus.getDefault().post(msg8);
                break;
            case R.id.txt_the_day_of_delivery_and_collection://点击当天出库收款
                EventSalesJournal msg9 = new EventSalesJournal();
                msg9.setmStartDate(startDate);
                msg9.setmEndDate(endDate);
                msg9.setmProjectColon("当天出库收款");
                msg9.setmType(3);
                EventBus.getDefault().post(msg9);
                break;
            case R.id.txt_liquidation://点击清欠
                EventSalesJournal msg10 = new EventSalesJournal();
                msg10.setmStartDate(startDate);
                msg10.setmEndDate(endDate);
                msg10.setmProjectColon("清欠");
                msg10.setmType(3);
                EventBus.getDefault().post(msg10);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Stores the bounds as epoch milliseconds on the static filters, wraps them in a fresh
     * two-element array and starts a load. The values stay on the static filters after this
     * fragment is gone.
     */
    private void applyDateFilters(Date startDate, Date endDate) {
        fieldFilters = new FieldFilter[2];
        LoadSalesReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadSalesReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        fieldFilters[0] = LoadSalesReportAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadSalesReportAsyncTask.endDateFieldFilter;
        loadSalesReport();
    }

    /**
     * Builds a new task on every call, including each retry from the error view. The callback
     * below handles both success and failure and always ends by dismissing the loading indicator.
     */
    private void loadSalesReport() {
        LoadSalesReportAsyncTask asyncTask = new LoadSalesReportAsyncTask(getApplication(), fieldFilters);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalesReportAsyncTaskResult>() {
            @Override
            public void action(LoadSalesReportAsyncTaskResult result) {
                // A null result is treated as a generic failure. It shows the error view with the
                // loading_fail text and also a long toast.
                if (result != null) {
                    // For any non-success status, AsyncTaskUtils.handleMessage decides the message
                    // for the LOAD context. Its ErrorCallback puts that message on the error view
                    // with a retry.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getApplication(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                showLoadError(errorMessage);
                            }
                        });
                    } else {
                        salesReport = result.getSalesReportVo();
                        // A success without a report neither fills the views nor hides the error
                        // view, so an earlier error stays visible.
                        if (salesReport != null) {
                            fillSalesReport();
                            // The error view is hidden only after every figure and the account
                            // list have been filled.
                            loadErrorViewManager.hide();
                        }
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(getApplication(), null, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // Runs on the null, failure and success paths alike, so the indicator from
                // showLoading is dismissed however the load ends.
                dismissLoading();
            }

            // Defined on the callback so both the failure branch and the null-result branch can
            // share it. The retry shows the indicator and calls loadSalesReport again with the
            // same fieldFilters array.
            public void showLoadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadSalesReport();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        asyncTask.execute();
        // The loading indicator is shown right after the task is started; the callback's
        // dismissLoading clears it.
        showLoading();
    }

    /**
     * Writes the eleven raw figures straight from the report, then computes two derived totals.
     * Both the paid figure and the same-day collection figure are taken from getCashReceiptMoney.
     */
    private void fillSalesReport() {
        // Guards direct calls; the load callback only calls this once salesReport is non-null.
        if (salesReport == null) {
            return;
        }
        //开单
        billingText.setText(formatMoney(salesReport.getSaleMoney()));
        //订货款
        purchaseMoneyText.setText(formatMoney(salesReport.getSaleCreateMoney()));
        //审核未出库
        reviewedNotStockRemovalText.setText(formatMoney(salesReport.getSaleApprovedMoney()));
        //已出库
        haveOutboundText.setText(formatMoney(salesReport.getSaleShippedMoney()));
        //出库
        stockRemovalText.setText(formatMoney(salesReport.getSaleOutMoney()));
        //未签收
        notSignText.setText(formatMoney(salesReport.getSaleUnSignedMoney()));
        //签收未收款
        signUncollectedFundsText.setText(formatMoney(salesReport.getUnReceiptMoney()));
        //完成收款当欠货收款
        finishedReceiptOweOrderReceiveText.setText(formatMoney(salesReport.getCashReceiptMoney()));
        //预收款
        preReceiptText.setText(formatMoney(salesReport.getPreReceiptReceiptMoney()));
        //当天出库收款
        deliveryAndCollectionDayText.setText(formatMoney(salesReport.getCashReceiptMoney()));
        //清欠
        liquidationText.setText(formatMoney(salesReport.getClearReceiptMoney()));
        //本日结算
        BigDecimal dayAccount = NumberUtils.add(salesReport.getCashReceiptMoney(),
                salesReport.getClearReceiptMoney());
        // Settlement is cash receipts plus debt clearing, added with NumberUtils.add. For example,
        // 1,200 collected and 300 cleared give 1,500.
        settlementText.setText(formatMoney(dayAccount));
        //预收款抵扣
        preReceiptDeductionText.setText(formatMoney(salesReport.getPreReceiptMoney()));
        //报损费抵扣
        reportFeeDeductionText.setText(formatMoney(salesReport.getFeeMoney()));
        //收欠敞
        receiptDeductionsText.setText(formatMoney(salesReport.getDiscountMoney()));
        //实收款
        BigDecimal realPayments = NumberUtils.subtract(NumberUtils.subtract(
                NumberUtils.subtract(NumberUtils.add(salesReport.getPreReceiptReceiptMoney(), dayAccount),
                        salesReport.getPreReceiptMoney()), salesReport.getFeeMoney()), salesReport.getDiscountMoney());
        // Actual receipts are advance receipts plus settlement, minus advance-receipt deductions,
        // damage-fee deductions and discounts, applied in that order. Example: 500 + 1,500 − 200 −
        // 50 − 30 = 1,720.
        officialReceiptsText.setText(formatMoney(realPayments));
        // The account rows are rebuilt from scratch on each fill, and each money value is
        // formatted before it is put in the row map.
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> dailyList = salesReport.getAccountsMoney();
        // A null account list still produces an adapter over an empty list, so rows from a
        // previous fill are cleared.
        if (dailyList != null) {
            for (int i = 0; i < dailyList.size(); i++) {
                Map<String, Object> daily = dailyList.get(i);
                Map<String, Object> map = new HashMap<String, Object>();
                String dailyName = (String) daily.get("name");
                // Each entry must hold a String under name and a BigDecimal under accountMoney;
                // any other type throws ClassCastException at these casts.
                BigDecimal dailyMoney = (BigDecimal) daily.get("accountMoney");
                map.put("name", dailyName);
                map.put("accountMoney", formatMoney(dailyMoney));
                data.add(map);
            }
        }
        // Keys and view ids pair by array position: name goes to txt_daily_name and accountMoney
        // to txt_daily_money in item_sales_journal_daily.
        SimpleAdapter entityAdapter = new SimpleAdapter(getActivity(),
                data, R.layout.item_sales_journal_daily, new String[]{"name",
                "accountMoney"}, new int[]{R.id.txt_daily_name,
                R.id.txt_daily_money});
        listView.setAdapter(entityAdapter);
    }

    private SpannableStringBuilder formatMoney(BigDecimal value) {
        // Every figure in the report, both in the TextViews and in the account rows, goes through
        // this one formatter call with the argument 4.
        String stringValue = NumberFormatUtils.formatToSmartGroupThousandDecimalS(value, 4);
        SpannableStringBuilder sp = new SpannableStringBuilder(stringValue);
        // When the text contains the ten_thousand string, only the final character is shrunk to
        // text_small. The span runs from length − 1 to length, for example 5 to 6 for a
        // six-character result.
        if (stringValue.contains(getString(R.string.ten_thousand))) {
            sp.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    sp.length() - 1, sp.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Brackets super.onCreate between the NBS tracing start call and the fragment create-end
        // call.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // Reports the pause and the current visibility to the NBS session before the base onPause
        // runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Brackets super.onResume between the NBS resume-begin and resume-end calls, both under
        // this class name.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.view.SalesJournalDailyFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.view.SalesJournalDailyFragment");
    }

    @Override
    public void onStart() {
        // Marks the session as started before super.onStart, with the start-end call after it.
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.view.SalesJournalDailyFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.view.SalesJournalDailyFragment");
    }
}
