/*
 * Shows a customer-side category analysis: a summary with customer count, coverage and three
 * ranked customers, plus a horizontal bar chart of customer shares. onCreateView builds the views
 * and works out the profit-permission flag. initData then normalizes the date range from the
 * arguments and starts two independent asynchronous loads, one for the summary and one for the
 * chart list. Each load has its own error overlay with a retry button, and the two tabs only
 * re-run the summary load with a different sort order. Both loaders read the shared fieldFilters
 * field when they start, so any load or retry sends whichever filter set setmParame or
 * setListParams built last.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadCategoryAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadCategoryAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadCategoryAnalysisReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCategoryAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;
import ue.core.report.vo.SaleReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.Item;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.HorizontalBarChart;

/**
 * The host passes mStartDate and mEndDate as serializable Dates and mId as the category name
 * through the arguments. initData reads all three with no fallback, so the host must always supply
 * them.
 */
@NBSInstrumented
public class CategoryAnalysisCustomerFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private LoadErrorViewManager countLoadErrorViewManager;
    private LoadErrorViewManager chartLoadErrorViewManager;
    /**
     * Last summary received; it is replaced only by a successful load that returns a non-null
     * summary.
     */
    private BrandAnalysisVo brandAnalysisVo;
    private TextView topOneMoney;
    private TextView topOneNum;
    private TextView topOneGoodName;
    private TextView topTwoMoney;
    private TextView topTwoNum;
    private TextView topTwoGoodName;
    private TextView topThreeMoney;
    private TextView topThreeNum;
    private TextView topThreeGoodName;
    private TextView topThreeTab;
    private TextView afterThreeTab;
    private TextView customerNumText;
    private TextView customerCoverageText;
    private HorizontalBarChart chart;
    /**
     * Rows from the last successful chart-list load, replaced on each one.
     */
    private List<SaleReportVo> saleReportVos;
    /**
     * Normalized once in initData and reused by every tab click, so the range never changes after
     * creation.
     */
    private Date startDate, endDate;
    private String goodsCategoryName;
    private FieldFilter[] fieldFilters;
    /**
     * Report type sent with the summary query; it holds the same value as ReportType_Customer,
     * which the list query uses.
     */
    private String ReportType = "customer";
    /**
     * Starts as the descending-money order so that the first load matches the top-three tab
     * highlighted in initTextViews.
     */
    private FieldOrder[] sortOrders = LoadCategoryAnalysisReportAsyncTask.totalMoneyDescOrders;
    /**
     * Customer rows from the last summary; showBrandAnalysis uses at most the first three.
     */
    private List<SaleReportVo> customerLists;
    public String ReportType_Customer="customer";
    /**
     * Set only in initViews and never reset later. It stays false for users without the
     * management-app authorization and for the boss role, whatever their permissions. loadLists
     * uses it to choose the chart label format.
     */
    private  Boolean hasProfitPermission=false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(CategoryAnalysisCustomerFragment.this.getClass().getName(),"ue.ykx.report.CategoryAnalysisCustomerFragment",container);
        View contentView = inflater.inflate(R.layout.fragment_category_analysis_customer, container, false);
        initViews(contentView);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(CategoryAnalysisCustomerFragment.this.getClass().getName(),"ue.ykx.report.CategoryAnalysisCustomerFragment");
        return contentView;
    }

    private void initViews(View contentView) {
        chart = (HorizontalBarChart) contentView.findViewById(R.id.chart);
        countLoadErrorViewManager = new LoadErrorViewManager(getActivity(), contentView, contentView.findViewById(R.id.count));
        chartLoadErrorViewManager = new LoadErrorViewManager(getActivity(), contentView, chart);
        // Only non-boss users logged into the management app are checked; for everyone else the
        // flag keeps its false default.
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp) && !EnterpriseUser.Role.boss.equals(PrincipalUtils.getLastRole(getActivity()))) {
            List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
            // Any single profit entry sets the flag. The loop does not stop early, and later
            // entries cannot clear it.
            if (CollectionUtils.isNotEmpty(roleAppPermissionList) && roleAppPermissionList.size() > 0) {
                for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
                    if (roleAppPermission.getCode().equals(RoleAppPermission.Code.profit)) {
                        hasProfitPermission = true;
                    }
                }
            } else {
                hasProfitPermission = false;
            }
        }
        initTextViews(contentView);
        initClick();
    }

    private void initData() {
        // Start is moved to the first second of its day and end to the last second of its day, so
        // choosing a single day covers all of it.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        goodsCategoryName = getArguments().getString("mId");
        // The summary task is built before setListParams runs. setListParams assigns a new array
        // rather than editing this one, so the summary task keeps the filters it was given.
        setmParame(startDate, endDate, goodsCategoryName,ReportType);
        setListParams(startDate, endDate, goodsCategoryName,ReportType_Customer);
    }

    private void initTextViews(View contentView) {
        topOneMoney = (TextView) contentView.findViewById(R.id.top_one_money);
        topOneNum = (TextView) contentView.findViewById(R.id.top_one_num);
        topOneGoodName = (TextView) contentView.findViewById(R.id.top_one_good_name);
        topTwoMoney = (TextView) contentView.findViewById(R.id.top_two_money);
        topTwoNum = (TextView) contentView.findViewById(R.id.top_two_num);
        topTwoGoodName = (TextView) contentView.findViewById(R.id.top_two_good_name);
        topThreeMoney = (TextView) contentView.findViewById(R.id.top_three_money);
        topThreeNum = (TextView) contentView.findViewById(R.id.top_three_num);
        topThreeGoodName = (TextView) contentView.findViewById(R.id.top_three_good_name);
        topThreeTab = (TextView) contentView.findViewById(R.id.top_three);
        afterThreeTab = (TextView) contentView.findViewById(R.id.after_three);
        customerNumText = (TextView) contentView.findViewById(R.id.txt_number_of_customers);
        customerCoverageText = (TextView) contentView.findViewById(R.id.txt_customer_coverage);
        // Only the text colour is set here; both tabs keep their layout background until the first
        // click calls highlightTab.
        topThreeTab.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    /**
     * Resets both tabs to gray text and the normal background, then colours only the chosen tab's
     * text dark blue; its background stays normal.
     */
    private void highlightTab(TextView textView) {
        topThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        afterThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        topThreeTab.setBackgroundResource(R.color.normality_color);
        afterThreeTab.setBackgroundResource(R.color.normality_color);
        textView.setTextColor(getResources().getColor(R.color.dark_blue));

    }

    private void initClick() {
        topThreeTab.setOnClickListener(this);
        afterThreeTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        // Each tab sets a new sortOrders and reloads only the summary. The chart list is loaded
        // with no sort order, so it is left as it is.
        switch (v.getId()) {
            case R.id.top_three:
                highlightTab(topThreeTab);
                sortOrders = LoadCategoryAnalysisReportAsyncTask.totalMoneyDescOrders;
                setmParame(startDate, endDate, goodsCategoryName,ReportType);
                break;
            case R.id.after_three:
                highlightTab(afterThreeTab);
                sortOrders = LoadCategoryAnalysisReportAsyncTask.totalMoneyAscOrders;
                setmParame(startDate, endDate, goodsCategoryName,ReportType);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Builds a fresh four-filter array: start and end as epoch-millisecond bounds, then category
     * name and report type. It then starts the summary load at once, so every call also triggers a
     * network load.
     */
    private void setmParame(Date startDate, Date endDate, String goodsCategoryName,String ReportType) {
        fieldFilters = new FieldFilter[4];
        // The filters are this fragment's own, so another category analysis does not change its
        // query.
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("goodsCategoryName", goodsCategoryName);
        fieldFilters[3] = FieldFilter.eq("reportType", ReportType);
        loadBrandAnalysis();
    }

    /**
     * Shows the loading indicator and runs the summary task with the current fieldFilters and
     * sortOrders; the callback decides between showing data and the count overlay.
     */
    private void loadBrandAnalysis() {
        showLoading();
        LoadCategoryAnalysisReportAsyncTask loadCountAsyncTask = new LoadCategoryAnalysisReportAsyncTask(getActivity(), fieldFilters, sortOrders);
        loadCountAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(final LoadCategoryAnalysisReportAsyncTaskResult result) {
                // Three outcomes. A failure status goes through AsyncTaskUtils.handleMessage,
                // whose error callback shows the overlay. Success with a summary fills the views
                // and hides the overlay. Success without a summary, or a null result, shows the
                // overlay with the load-fail text; a null result also shows a long toast.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                showError(errorMessage);
                            }
                        });
                    } else {
                        brandAnalysisVo = result.getBrandAnalysisVo();
                        if (brandAnalysisVo != null) {
                            showBrandAnalysis(brandAnalysisVo);
                            countLoadErrorViewManager.hide();
                        } else {
                            showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                        }
                    }
                } else {
                    showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                // Runs on every path, errors included, so the indicator shown at the start is
                // always dismissed.
                dismissLoading();
            }

            // The retry rebuilds no filters: it calls loadBrandAnalysis again with whatever
            // fieldFilters holds at click time.
            private void showError(String errorMessage) {
                countLoadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v,this);
                        showLoading();
                        loadBrandAnalysis();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

        });
        loadCountAsyncTask.execute();
    }

    /**
     * Fills the count and coverage texts, then the three ranked slots from customerLists. Slots
     * with no matching entry keep their previous text, entries past the third fall through the
     * switch untouched, and a null list leaves all slots unchanged.
     */
    private void showBrandAnalysis(BrandAnalysisVo brandAnalysisVo) {
        customerNumText.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getCustomerAchieveNums()));
        customerCoverageText.setText(NumberFormatUtils.formatToGroupDecimal(brandAnalysisVo.getCustomerCoverRate()) + "%");
            if (brandAnalysisVo.getCustomerLists() != null) {
                customerLists = brandAnalysisVo.getCustomerLists();
                for (int i = 0; i < customerLists.size(); i++) {
                    // Each non-zero large, middle and loose quantity is appended with its unit
                    // name, or with 整, 中 or 散 when that name's string form is empty. For example,
                    // luQty 2 with unit 箱, midQty 0 and qty 5 with no unit gives 2箱5散, if the
                    // formatter writes 2 and 5 plainly. If all three quantities are zero, the slot
                    // shows 0.
                    String number = "";
                    switch (i) {
                        case 0:
                            // Unit labels and quantities both come from entry i.
                            if (NumberUtils.isNotZero(customerLists.get(i).getLuQty())) {
                                number=NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getLuQty())+ (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(0).getLuUnit()))?"整":ObjectUtils.toString(customerLists.get(0).getLuUnit()));
                            }
                            if (NumberUtils.isNotZero(customerLists.get(i).getMidQty())) {
                                number+=NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getMidQty())+(StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(0).getMidUnit()))?"中":ObjectUtils.toString(customerLists.get(0).getMidUnit()));
                            }
                            if (NumberUtils.isNotZero(customerLists.get(i).getQty())) {
                                number+=NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getQty())+(StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(0).getUnit()))?"散":ObjectUtils.toString(customerLists.get(0).getUnit()));
                            }
                            topOneGoodName.setText(customerLists.get(i).getName());
                            // Money is shown as an integer string followed by 元.
                            topOneMoney.setText(NumberFormatUtils.formatToInteger(customerLists.get(i).getMoney()) + "元");
                            topOneNum.setText(StringUtils.isEmpty(number)?"0":number);
                            break;
                        case 1:
                            // Same steps as the first slot, filling the second row of views from
                            // entry 1.
                            if (NumberUtils.isNotZero(customerLists.get(i).getLuQty())) {
                                number=NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getLuQty())+ (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getLuUnit()))?"整":ObjectUtils.toString(customerLists.get(i).getLuUnit()));
                            }
                            if (NumberUtils.isNotZero(customerLists.get(i).getMidQty())) {
                                number+=NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getMidQty())+(StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getMidUnit()))?"中":ObjectUtils.toString(customerLists.get(i).getMidUnit()));
                            }
                            if (NumberUtils.isNotZero(customerLists.get(i).getQty())) {
                                number+=NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getQty())+(StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getUnit()))?"散":ObjectUtils.toString(customerLists.get(i).getUnit()));
                            }
                            topTwoGoodName.setText(customerLists.get(i).getName());
                            topTwoMoney.setText(NumberFormatUtils.formatToInteger(customerLists.get(i).getMoney()) + "元");
                            topTwoNum.setText(StringUtils.isEmpty(number)?"0":number);
                            break;
                        case 2:
                            // Same steps again, filling the third row of views from entry 2.
                            if (NumberUtils.isNotZero(customerLists.get(i).getLuQty())) {
                                number=NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getLuQty())+ (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getLuUnit()))?"整":ObjectUtils.toString(customerLists.get(i).getLuUnit()));
                            }
                            if (NumberUtils.isNotZero(customerLists.get(i).getMidQty())) {
                                number+=NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getMidQty())+(StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getMidUnit()))?"中":ObjectUtils.toString(customerLists.get(i).getMidUnit()));
                            }
                            if (NumberUtils.isNotZero(customerLists.get(i).getQty())) {
                                number+=NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getQty())+(StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getUnit()))?"散":ObjectUtils.toString(customerLists.get(i).getUnit()));
                            }
                            topThreeGoodName.setText(customerLists.get(i).getName());
                            topThreeMoney.setText(NumberFormatUtils.formatToInteger(customerLists.get(i).getMoney()) + "元");
                            topThreeNum.setText(StringUtils.isEmpty(number)?"0":number);
                            break;
                    }
                }
            }
        }

    /**
     * Uses the same date and category filters as setmParame. The fourth slot is the static
     * reportTypeFieldFilter of the list task, set to the given type first. Because that object is
     * static, every holder of it sees the new value. Then page 0 is loaded.
     */
    private void setListParams(Date startDate, Date endDate, String goodsCategoryName,String ReportType) {
        fieldFilters = new FieldFilter[4];
        // The date and category filters are this fragment's own; the task swaps the shared
        // report-type filter for its own.
        LoadCategoryAnalysisReportListsAsyncTask.reportTypeFieldFilter.setValue(ReportType);
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("goodsCategoryName", goodsCategoryName);
        fieldFilters[3] = LoadCategoryAnalysisReportListsAsyncTask.reportTypeFieldFilter;

        loadLists(0);
    }

    /**
     * Loads one page of chart rows with no sort order. In the code here only page 0 is ever
     * requested, first from setListParams and then from the retry button.
     */
    private void loadLists(final int pageIndex) {
        showLoading();
        LoadCategoryAnalysisReportListsAsyncTask loadCategoryAnalysisReportListsAsyncTask = new LoadCategoryAnalysisReportListsAsyncTask(getActivity(), pageIndex, ReportType_Customer, fieldFilters, null);
        loadCategoryAnalysisReportListsAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalysisReportListsAsyncTaskResult>() {

            @Override
            public void action(LoadCategoryAnalysisReportListsAsyncTaskResult result) {
                // Once the fragment is detached, the callback returns at once. It touches no views
                // and also skips dismissLoading.
                if (!isAdded()) return;
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getApplication(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                // The error overlay is shown only for the first page; errors on
                                // later pages leave the chart as it was.
                                if (pageIndex == 0) {
                                    showLoadError(errorMessage);
                                }
                            }

                        });
                    } else {
                        saleReportVos = result.getSaleReportVos();

                        // An empty list still redraws the chart with no items, clearing the
                        // previous bars after the toast.
                        if (CollectionUtils.isEmpty(saleReportVos)) {
                            //另外无数据的处理
                            showNoDataToast(result, pageIndex);
                            List<Item> items = new ArrayList<>();
                            chart.setData(items);
                            chart.start(1500);
                        } else {
                            List<Item> items = new ArrayList<>();

                            // Each row becomes one bar. Its value is moneyRate formatted as an
                            // integer string and parsed back to a float; its label is the name
                            // followed by the money in 元.
                            for (int i = 0; i < saleReportVos.size(); i++) {
                                // With hasProfitPermission false, the label also carries the
                                // profit rate as a percentage; with it true, only the money is
                                // shown. For example, name 张三 gives 张三(1200元,12.5%) in the first
                                // case and 张三(1200元) in the second, if the formatters give 1200
                                // and 12.5.
                                if (BooleanUtils.isFalse(hasProfitPermission)) {
                                    items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())), saleReportVos.get(i).getName() + "(" + formatMoney(saleReportVos.get(i).getMoney()) + "元,"
                                            + NumberFormatUtils.formatToGroupDecimal(saleReportVos.get(i).getProfitRate()) + "%)"));
                                } else {
                                    items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())), saleReportVos.get(i).getName() + "(" + formatMoney(saleReportVos.get(i).getMoney()) + "元)"));
                                }

                            }
                            chart.setData(items);
                            chart.start(1500);
                        }
                        // The error overlay is hidden on every successful load, with data or
                        // without.
                        chartLoadErrorViewManager.hide();
                    }
                } else {
                    // A null result only raises a toast; the overlay and the chart are left
                    // unchanged.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                dismissLoading();
            }

            // The retry always reloads page 0 with whatever fieldFilters holds at click time.
            public void showLoadError(String errorMessage) {
                chartLoadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v,this);
                        showLoading();
                        loadLists(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

        });
        loadCategoryAnalysisReportListsAsyncTask.execute();
    }


    /**
     * Page 0 toasts the no-data text and later pages the no-more-data text, each through
     * getMessageString, which may take its message from the result.
     */
    private void showNoDataToast(AsyncTaskResult result, int pageIndex) {
        if (pageIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_more_data));
        }
    }

    /**
     * Formats the money as an integer string. When that string contains the ten-thousand resource
     * text, the last character is shrunk to text_small, on the assumption that the marker sits at
     * the end.
     */
    private SpannableStringBuilder formatMoney(BigDecimal money) {
        String moneyStr = NumberFormatUtils.formatToInteger(money);
        SpannableStringBuilder moneyStrSSB = new SpannableStringBuilder(moneyStr);
        if (moneyStr.contains(getString(R.string.ten_thousand))) {
            moneyStrSSB.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), moneyStrSSB.length() - 1, moneyStrSSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return moneyStrSSB;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing hooks bracket the super call: tracing starts before super.onCreate and the
        // create event is closed after it.
        NBSTraceEngine.startTracingInFragment(CategoryAnalysisCustomerFragment.this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(CategoryAnalysisCustomerFragment.this.getClass().getName());
    }

    @Override
    public void onPause() {
        // The pause is reported, with the current visibility, before super.onPause runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(CategoryAnalysisCustomerFragment.this.getClass().getName(),isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // The resume begin and end hooks wrap super.onResume so the traced span covers it.
        NBSFragmentSession.fragmentSessionResumeBegin(CategoryAnalysisCustomerFragment.this.getClass().getName(),"ue.ykx.report.CategoryAnalysisCustomerFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(CategoryAnalysisCustomerFragment.this.getClass().getName(),"ue.ykx.report.CategoryAnalysisCustomerFragment");
    }

    @Override
    public void onStart() {
        // The start is reported before super.onStart and closed after it, matching the other
        // lifecycle hooks.
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"ue.ykx.report.CategoryAnalysisCustomerFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(CategoryAnalysisCustomerFragment.this.getClass().getName(),"ue.ykx.report.CategoryAnalysisCustomerFragment");
    }
}
