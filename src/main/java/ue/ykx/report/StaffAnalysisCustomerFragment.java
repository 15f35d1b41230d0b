/*
 * Shows a salesperson's customer analysis for a date range in two parts that load separately: a
 * summary with customer count, coverage rate and three ranked customers, and a horizontal bar
 * chart of customers. onCreateView sets up the views, then initData reads the range and
 * salesperson from the fragment arguments and starts both loads. The summary goes through
 * setmParame and loadReport; the chart goes through prepareListsParams and loadSaleReportLists.
 * Both paths fill the shared filters field with static FieldFilter objects owned by the two task
 * classes, setting their values in place. The two ranking tabs only change the sort order and
 * reload the summary, and each part has its own error view whose retry reloads just that part.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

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
import ue.core.report.asynctask.LoadSalemanAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadSalemanAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadSalemanAnalysisReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSalemanAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisVo;
import ue.core.report.vo.SaleReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.Item;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.HorizontalBarChart;

@NBSInstrumented
public class StaffAnalysisCustomerFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    /**
     * Report type passed to the chart list request, both through its filter and directly to the
     * task constructor; it holds the same value as the ReportType field used by the summary.
     */
    public static String ReportType_Customer = "customer";

    /**
     * Three groups of money, quantity and name views for ranks one to three, filled by
     * showCustomerAnalysis from the first three list entries.
     */
    private TextView topOneMoneyView;
    private TextView topOneNumView;
    private TextView topOneGoodNameView;
    private TextView topTwoMoneyView;
    private TextView topTwoNumView;
    private TextView topTwoGoodNameView;
    private TextView topThreeMoneyView;
    private TextView topThreeNumView;
    private TextView topThreeGoodNameView;
    private TextView topThreeTabView;
    private TextView afterThreeTabView;
    private TextView customerCountView;
    private TextView customerCoverageView;

    private String ReportType = "customer";
    /**
     * Filters for whichever task is built next. Both setmParame and prepareListsParams replace
     * this array, and each builds its task synchronously right after filling it.
     */
    private FieldFilter[] filters;
    private Date startDate;
    private Date endDate;
    private String salemanId;
    private HorizontalBarChart barChart;
    private LoadErrorViewManager countErrorView;
    private LoadErrorViewManager chartErrorView;
    private CustomerAnalysisVo customerAnalysis;
    /**
     * Sort order of the summary request. It starts with the descending constant to match the tab
     * highlighted in findTextViews, and onClick swaps it.
     */
    private FieldOrder[] orders = LoadSalemanAnalysisReportAsyncTask.totalMoneyDescOrders;
    /**
     * Stays false unless initViews finds a profit permission; it decides which label format
     * loadSaleReportLists builds for each bar.
     */
    private Boolean profitAuthorized = false;
    /**
     * customerList and saleReportList hold the last lists received by the summary and chart loads;
     * each successful load replaces its list.
     */
    private List<SaleReportVo> customerList;
    private List<SaleReportVo> saleReportList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_staff_analysis_customer, container, false);
        // Views must be found before initData, because initData starts the loads whose callbacks
        // write to these views.
        initViews(view);
        initData();
        return view;
    }

    private void initViews(View view) {
        barChart = (HorizontalBarChart) view.findViewById(R.id.chart);
        // countErrorView covers the summary block with id count, and chartErrorView covers the
        // chart, so a failure in one load leaves the other part visible.
        countErrorView = new LoadErrorViewManager(getActivity(), view, view.findViewById(R.id.count));
        chartErrorView = new LoadErrorViewManager(getActivity(), view, barChart);

        // Profit permission is looked up only for a management-app login whose last role is not
        // boss; in every other case, including a boss, profitAuthorized keeps its false default.
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) {
            if (!EnterpriseUser.Role.boss.equals(PrincipalUtils.getLastRole(getActivity()))) {
                //保存的员工权限里面是否有利润权限
                List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
                if (CollectionUtils.isNotEmpty(roleAppPermissionList)) {
                    if (roleAppPermissionList.size() > 0) {
                        // Any entry whose code equals the profit code sets the flag; the loop does
                        // not stop early, and further matching entries change nothing.
                        for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
                            if (roleAppPermission.getCode().equals(RoleAppPermission.Code.profit)) {
                                profitAuthorized = true;
                            }
                        }
                    }
                } else {
                    profitAuthorized = false;
                }
            }
        }
        findTextViews(view);
        initClick();
    }

    private void initData() {
        // Widens the range to whole days: the start moves to the first second of its day and the
        // end to the last second of its day, so a one-day range covers that full day.
        // getArguments() must carry mStartDate and mEndDate as Date values and mSalemanId as a
        // String.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        salemanId = getArguments().getString("mSalemanId");

        // The summary task is built inside setmParame before prepareListsParams overwrites
        // filters, so each task gets its own filter set. Neither load waits for the other, and
        // both show and dismiss the same loading indicator.
        setmParame(startDate, endDate, salemanId, ReportType);
        prepareListsParams(startDate, endDate, salemanId, ReportType_Customer);
    }

    private void findTextViews(View view) {
        topOneMoneyView = (TextView) view.findViewById(R.id.top_one_money);
        topOneNumView = (TextView) view.findViewById(R.id.top_one_num);
        topOneGoodNameView = (TextView) view.findViewById(R.id.top_one_good_name);
        topTwoMoneyView = (TextView) view.findViewById(R.id.top_two_money);
        topTwoNumView = (TextView) view.findViewById(R.id.top_two_num);
        topTwoGoodNameView = (TextView) view.findViewById(R.id.top_two_good_name);
        topThreeMoneyView = (TextView) view.findViewById(R.id.top_three_money);
        topThreeNumView = (TextView) view.findViewById(R.id.top_three_num);
        topThreeGoodNameView = (TextView) view.findViewById(R.id.top_three_good_name);
        topThreeTabView = (TextView) view.findViewById(R.id.top_three);
        afterThreeTabView = (TextView) view.findViewById(R.id.after_three);
        customerCountView = (TextView) view.findViewById(R.id.txt_number_of_customers);//覆盖客户
        customerCoverageView = (TextView) view.findViewById(R.id.txt_customer_coverage);//客户覆盖率
        //默认选中金额前三
        topThreeTabView.setTextColor(getResources().getColor(R.color.dark_blue));//改变选中字体颜色

    }

    /**
     * Resets both tabs to gray text and the normal background, then recolours only the chosen tab,
     * so one tab looks selected after each click.
     */
    private void highlightTab(TextView txtView) {
        topThreeTabView.setTextColor(getResources().getColor(R.color.gray_text));//改变选中字体颜色
        afterThreeTabView.setTextColor(getResources().getColor(R.color.gray_text));
        topThreeTabView.setBackgroundResource(R.color.normality_color);//改变选中背景色
        afterThreeTabView.setBackgroundResource(R.color.normality_color);
        txtView.setTextColor(getResources().getColor(R.color.dark_blue));//改变选中字体颜色
    }

    private void initClick() {
        topThreeTabView.setOnClickListener(this);
        afterThreeTabView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tab sets the sort order and reloads only the summary. The chart request takes no
        // order and is not reloaded here.
        switch (v.getId()) {
            case R.id.top_three: {
                highlightTab(topThreeTabView);
                orders = LoadSalemanAnalysisReportAsyncTask.totalMoneyDescOrders;
                setmParame(startDate, endDate, salemanId, ReportType);
                break;
            }
            case R.id.after_three: {
                highlightTab(afterThreeTabView);
                // Only orders differs from the first tab; dates, salesperson and report type are
                // the same values read in initData.
                orders = LoadSalemanAnalysisReportAsyncTask.totalMoneyAscOrders;
                setmParame(startDate, endDate, salemanId, ReportType);
                break;
            }
        }
    }

    /**
     * Writes the values into the static filter objects of LoadSalemanAnalysisReportAsyncTask, so
     * those objects keep whatever values were last set by any caller. The array holds them in the
     * order start date, end date, salesperson, report type.
     */
    private void setmParame(Date mStartDate, Date mEndDate, String mSalemanId, String reportType) {
        filters = new FieldFilter[4];
        LoadSalemanAnalysisReportAsyncTask.startDateFieldFilter.setValue(mStartDate.getTime());//开始日期
        LoadSalemanAnalysisReportAsyncTask.endDateFieldFilter.setValue(mEndDate.getTime());//结束日期
        LoadSalemanAnalysisReportAsyncTask.salemanIdFieldFilter.setValue(mSalemanId);//业务员
        LoadSalemanAnalysisReportAsyncTask.reportTypeFieldFilter.setValue(reportType);//报表类型
        filters[0] = LoadSalemanAnalysisReportAsyncTask.startDateFieldFilter;
        filters[1] = LoadSalemanAnalysisReportAsyncTask.endDateFieldFilter;
        filters[2] = LoadSalemanAnalysisReportAsyncTask.salemanIdFieldFilter;
        filters[3] = LoadSalemanAnalysisReportAsyncTask.reportTypeFieldFilter;
        loadReport();
    }

    /**
     * Shows the loader and runs the summary task with the current filters and orders. The callback
     * dismisses the loader after every outcome.
     */
    private void loadReport() {
        showLoading();
        LoadSalemanAnalysisReportAsyncTask task = new LoadSalemanAnalysisReportAsyncTask(getActivity(), filters, orders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalemanAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadSalemanAnalysisReportAsyncTaskResult result) {
                // There are three outcomes. A non-success status goes through
                // AsyncTaskUtils.handleMessage, which reports back through loadError. Success with
                // a null CustomerAnalysisVo is treated as a load failure. A null result shows the
                // error view and also a long toast.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String msg) {
                                showError(msg);
                            }
                        });
                    } else {
                        customerAnalysis = result.getCustomerAnalysisVo();
                        if (customerAnalysis != null) {
                            showCustomerAnalysis(customerAnalysis);
                            // The error view is hidden only after a successful draw, so an earlier
                            // error stays visible until a load succeeds.
                            countErrorView.hide();
                        } else {
                            String message = AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail);
                            showError(message);
                        }
                    }
                } else {
                    String message = AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail);
                    showError(message);
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }

                dismissLoading();
            }

            // Retry reloads only the summary through loadReport, using whatever filters and orders
            // hold at the moment of the click.
            private void showError(String msg) {
                countErrorView.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadReport();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Fills the count and coverage text, then the three ranked slots from list entries 0 to 2.
     * Entries after index 2 are ignored. With fewer than three entries the unused slots keep their
     * earlier text, and a null list leaves all three slots unchanged.
     */
    private void showCustomerAnalysis(CustomerAnalysisVo customerAnalysis) {
        customerCountView.setText(NumberFormatUtils.formatToInteger(customerAnalysis.getCustomerAchieveNums()));
        // Coverage is formatted as a grouped decimal with a percent sign appended; the rate is
        // shown as received, not multiplied by 100.
        customerCoverageView.setText(NumberFormatUtils.formatToGroupDecimal(customerAnalysis.getCustomerCoverRate()) + "%");
        if (customerAnalysis.getCustomerLists() != null) {
            customerList = customerAnalysis.getCustomerLists();
            for (int i = 0; i < customerList.size(); i++) {
                // qty is rebuilt for each entry by appending the large, middle and base quantities
                // in that order. Each is followed by its unit, or by a fixed fallback label when
                // the unit is empty, and any zero quantity is skipped. Example: luQty 2 with unit
                // box, midQty 0, qty 5 with unit bag gives 2box5bag. If all three are zero the
                // string stays empty and 0 is shown.
                String qty = "";
                switch (i) {
                    case 0:
                        if (NumberUtils.isNotZero(customerList.get(i).getLuQty())) {
                            qty = qty + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getLuQty());
                            qty = qty + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(i).getLuUnit()))
                                    ? "\u6574" : ObjectUtils.toString(customerList.get(i).getLuUnit()));
                        }
                        if (NumberUtils.isNotZero(customerList.get(i).getMidQty())) {
                            qty = qty + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getMidQty());
                            qty = qty + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(i).getMidUnit()))
                                    ? "\u4e2d" : ObjectUtils.toString(customerList.get(i).getMidUnit()));
                        }
                        if (NumberUtils.isNotZero(customerList.get(i).getQty())) {
                            qty = qty + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getQty());
                            qty = qty + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(i).getUnit()))
                                    ? "\u6563" : ObjectUtils.toString(customerList.get(i).getUnit()));
                        }
                        topOneGoodNameView.setText(customerList.get(i).getName());
                        // Money is formatted as an integer with a fixed suffix appended; the
                        // quantity view falls back to 0 when no quantity part was added.
                        topOneMoneyView.setText(NumberFormatUtils.formatToInteger(customerList.get(i).getMoney()) + "\u5143");
                        topOneNumView.setText(StringUtils.isEmpty(qty) ? "0" : qty);
                        break;
                    // Same quantity assembly as the first slot, written to the second-place views.
                    case 1:
                        if (NumberUtils.isNotZero(customerList.get(i).getLuQty())) {
                            qty = qty + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getLuQty());
                            qty = qty + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(i).getLuUnit()))
                                    ? "\u6574" : ObjectUtils.toString(customerList.get(i).getLuUnit()));
                        }
                        if (NumberUtils.isNotZero(customerList.get(i).getMidQty())) {
                            qty = qty + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getMidQty());
                            qty = qty + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(i).getMidUnit()))
                                    ? "\u4e2d" : ObjectUtils.toString(customerList.get(i).getMidUnit()));
                        }
                        if (NumberUtils.isNotZero(customerList.get(i).getQty())) {
                            qty = qty + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getQty());
                            qty = qty + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(i).getUnit()))
                                    ? "\u6563" : ObjectUtils.toString(customerList.get(i).getUnit()));
                        }
                        topTwoGoodNameView.setText(customerList.get(i).getName());
                        topTwoMoneyView.setText(NumberFormatUtils.formatToInteger(customerList.get(i).getMoney()) + "\u5143");
                        topTwoNumView.setText(StringUtils.isEmpty(qty) ? "0" : qty);
                        // The break ends the second slot; case 2 then fills the third-place views
                        // the same way.
                        break; case 2:
                        if (NumberUtils.isNotZero(customerList.get(i).getLuQty())) {
                            qty = qty + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getLuQty());
                            qty = qty + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(i).getLuUnit()))
                                    ? "\u6574" : ObjectUtils.toString(customerList.get(i).getLuUnit()));
                        }
                        if (NumberUtils.isNotZero(customerList.get(i).getMidQty())) {
                            qty = qty + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getMidQty());
                            qty = qty + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(i).getMidUnit()))
                                    ? "\u4e2d" : ObjectUtils.toString(customerList.get(i).getMidUnit()));
                        }
                        if (NumberUtils.isNotZero(customerList.get(i).getQty())) {
                            qty = qty + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getQty());
                            qty = qty + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(i).getUnit()))
                                    ? "\u6563" : ObjectUtils.toString(customerList.get(i).getUnit()));
                        }
                        topThreeGoodNameView.setText(customerList.get(i).getName());
                        topThreeMoneyView.setText(NumberFormatUtils.formatToInteger(customerList.get(i).getMoney()) + "\u5143");
                        topThreeNumView.setText(StringUtils.isEmpty(qty) ? "0" : qty);
                        break;
                }
            }
        }
    }

    /**
     * Mirrors setmParame for the chart task: it fills the static filters of
     * LoadSalemanAnalysisReportListsAsyncTask, replaces the shared filters array and starts page
     * 0. The ReportType parameter shadows the field of the same name, so the value passed in is
     * the one sent.
     */
    private void prepareListsParams(Date mStartDate, Date mEndDate, String saleManID, String ReportType) {
        filters = new FieldFilter[4];
        LoadSalemanAnalysisReportListsAsyncTask.startDateFieldFilter.setValue(mStartDate.getTime());//开始日期
        LoadSalemanAnalysisReportListsAsyncTask.endDateFieldFilter.setValue(mEndDate.getTime());//结束日期
        LoadSalemanAnalysisReportListsAsyncTask.salemanIdFieldFilter.setValue(saleManID);//业务员
        LoadSalemanAnalysisReportListsAsyncTask.reportTypeFieldFilter.setValue(ReportType);//报表类型
        filters[0] = LoadSalemanAnalysisReportListsAsyncTask.startDateFieldFilter;
        filters[1] = LoadSalemanAnalysisReportListsAsyncTask.endDateFieldFilter;
        filters[2] = LoadSalemanAnalysisReportListsAsyncTask.salemanIdFieldFilter;
        filters[3] = LoadSalemanAnalysisReportListsAsyncTask.reportTypeFieldFilter;
        loadSaleReportLists(0);
    }

    /**
     * Loads one page of customer rows for the chart. Every shown caller passes page 0, and
     * pageIndex only selects the toast message and whether errors are shown.
     */
    private void loadSaleReportLists(final int pageIndex) {
        showLoading();
        LoadSalemanAnalysisReportListsAsyncTask task = new LoadSalemanAnalysisReportListsAsyncTask(getActivity(), pageIndex, ReportType_Customer, filters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalemanAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadSalemanAnalysisReportListsAsyncTaskResult result) {
                // Stops once the fragment is detached, because the code below touches views and
                // resources; the loader is not dismissed in that case.
                if (!isAdded()) return;
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        saleReportList = result.getSaleReportVos();
                        // An empty or null list still resets the chart with no items, so bars from
                        // an earlier load disappear, but the chart error view is left as it was.
                        if (CollectionUtils.isEmpty(saleReportList)) {
                            showNoDataToast(result, pageIndex);
                            List<Item> items = new ArrayList<>();
                            barChart.setData(items);
                            barChart.start(1500);
                        } else {
                            List<Item> items = new ArrayList<>();
                            // Each row becomes one bar. Its value is the row's money rate
                            // formatted as an integer and parsed back to a float, so a rate
                            // formatted as 37 gives 37.0. Its label is the name, followed in
                            // parentheses by the money text from formatMoneySpan and a fixed
                            // suffix.
                            for (int i = 0; i < saleReportList.size(); i++) {
                                // With profitAuthorized false the label also carries the profit
                                // rate with a percent sign; with it true the label ends right
                                // after the money suffix.
                                if (BooleanUtils.isFalse(profitAuthorized)) {
                                    items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportList.get(i).getMoneyRate())), saleReportList.get(i).getName() + "(" + String.valueOf(formatMoneySpan(saleReportList.get(i).getMoney())) + "\u5143," + NumberFormatUtils.formatToGroupDecimal(saleReportList.get(i).getProfitRate()) + "%)"));
                                } else {
                                    items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportList.get(i).getMoneyRate())), saleReportList.get(i).getName() + "(" + String.valueOf(formatMoneySpan(saleReportList.get(i).getMoney())) + "\u5143,)"));
                                }
                            }
                            barChart.setData(items);
                            barChart.start(1500);
                        }
                        // The chart error view is hidden only when rows arrived, so an empty
                        // success does not clear an earlier error.
                        if (CollectionUtils.isNotEmpty(saleReportList)) {
                            chartErrorView.hide();
                        }
                    } else {
                        // Errors reach the screen only for page 0. handleMessage is given the
                        // application context here rather than the activity.
                        AsyncTaskUtils.handleMessage(getApplication(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String msg) {
                                if (pageIndex == 0) {
                                    showLoadError(msg);
                                }
                            }
                        });
                    }
                } else {
                    // A null result only shows a long toast; unlike loadReport, the chart error
                    // view is not shown.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                dismissLoading();
            }

            // Retry always restarts from page 0 with whatever the filters array holds at the
            // moment of the click.
            public void showLoadError(String msg) {
                chartErrorView.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadSaleReportLists(0);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Page 0 with no rows means there is no data at all, while a later page means the list has run
     * out, so each case gets its own message.
     */
    private void showNoDataToast(AsyncTaskResult result, int pageIndex) {
        if (pageIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_more_data));
        }
    }

    /**
     * Formats the amount as an integer string. When that text contains the ten_thousand string,
     * its final character is drawn at text_small size; otherwise the span carries no styling.
     */
    private SpannableStringBuilder formatMoneySpan(BigDecimal bigDecimal) {
        String text = NumberFormatUtils.formatToInteger(bigDecimal);
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        // The span covers the range from length minus one to length, which is the final character
        // only.
        if (text.contains(getString(R.string.ten_thousand))) {
            span.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), span.length() - 1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
