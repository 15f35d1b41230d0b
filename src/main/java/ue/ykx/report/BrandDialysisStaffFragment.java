/*
 * Shows a brand's sales broken down by staff member, in two parts that load independently. The
 * top-three panel lists three ranked staff rows from the brand-analysis task, with the order
 * switched by the top_three and after_three tabs. The horizontal bar chart shows every staff row
 * from the report-lists task. Both loaders take their dates, brand and report type from the
 * fragment arguments, read in initData. They also set values on static FieldFilter objects owned
 * by their task classes, so the shared filters field always holds whichever loader ran last.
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
import ue.core.report.asynctask.LoadBrandAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadBrandAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadBrandAnalysisReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadBrandAnalysisReportListsAsyncTaskResult;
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
 * 品牌分析的员工占比界面
 */
@NBSInstrumented
public class BrandDialysisStaffFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    /**
     * Trace handle kept public for the instrumentation agent; the fragment itself never reads it.
     */
    public NBSTraceUnit _nbs_trace;
    private HorizontalBarChart chart;
    private LoadErrorViewManager chartLoadErrorManager;
    /**
     * Report type sent with the top-three query; it holds the same string as ReportType_Saleman,
     * which the chart query uses.
     */
    private String ReportType = "saleman";
    private String ReportType_Saleman = "saleman";
    /**
     * Sort order for the top-three query. It starts descending by total money, matching the tab
     * that initTopViews highlights first, and onClick swaps it between the descending and
     * ascending arrays.
     */
    private FieldOrder[] orders = LoadBrandAnalysisReportAsyncTask.totalMoneyDescOrders;
    private Date startDate;
    private Date endDate;
    /**
     * Filter array rebuilt by both setmParame and loadSaleReports. A retry click reuses whatever
     * array was assigned most recently.
     */
    private FieldFilter[] filters;
    private String brandName;
    private TextView topOneMoney;
    private TextView topOneNum;
    private TextView topOneGoodName;
    private TextView topTwoMoney;
    private TextView topTwoNum;
    private TextView topTwoGoodName;
    private TextView topThreeMoney;
    private TextView topThreeNum;
    private TextView topThreeGoodName;
    private TextView topThree;
    private TextView afterThree;
    private BrandAnalysisVo brandAnalysisVo;
    private List<SaleReportVo> salemanList;
    private List<SaleReportVo> saleReportList;
    /**
     * Stays false unless initView finds a profit permission for a management-app login whose last
     * role is not boss; the chart labels choose their format from this flag.
     */
    private Boolean hasProfitPermission = false;
    /**
     * Error overlay for the top-three area, attached to the view with id count;
     * chartLoadErrorManager plays the same role for the chart.
     */
    private LoadErrorViewManager countLoadErrorManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The instrumentation begin and end calls bracket the inflate and setup so the agent can
        // time view creation; the class name strings passed must stay in step with the class.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.report.BrandDialysisStaffFragment",
                container);
        View view = inflater.inflate(R.layout.fragment_brand_dialysis_staff, container, false);
        // initView must run before initData, because initData starts the loads whose callbacks
        // write into the views and error managers created here.
        initView(view);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.report.BrandDialysisStaffFragment");
        return view;
    }

    /**
     * Finds the chart and builds two error managers, one for the count area and one for the chart,
     * so each load can show and retry its own failure. Then it works out the profit flag and wires
     * the top-three tabs.
     */
    private void initView(View view) {
        chart = (HorizontalBarChart) view.findViewById(R.id.chart);
        countLoadErrorManager = new LoadErrorViewManager(getActivity(), view, view.findViewById(R.id.count));
        chartLoadErrorManager = new LoadErrorViewManager(getActivity(), view, chart);
        // The permission scan only runs for a management-app authorization when the last role is
        // not boss; for any other login the flag keeps its default of false.
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp) &&
                !EnterpriseUser.Role.boss.equals(PrincipalUtils.getLastRole(getActivity()))) {
            List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
            // Any entry whose code equals the profit code sets the flag. The loop has no break, so
            // duplicates or later entries cannot turn it back off. An empty or null list sets it
            // false explicitly.
            if (CollectionUtils.isNotEmpty(roleAppPermissionList) && roleAppPermissionList.size() > 0) {
                for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
                    if (roleAppPermission.getCode().equals(RoleAppPermission.Code.profit)){
                        hasProfitPermission = true;
                    }
                }
            }else{
                hasProfitPermission = false;
            }
        }
        initTopViews(view);
        initClick();
    }

    /**
     * Needs the arguments bundle to carry mStartDate, mEndDate and mBrandName. The dates are cast
     * straight from Serializable, so they must be Date instances.
     */
    private void initData() {
        Date initStartDate = (Date) getArguments().getSerializable("mStartDate");
        Date initEndDate = (Date) getArguments().getSerializable("mEndDate");
        // Widens the range to whole days: the start moves to the first second of its day and the
        // end to the last second of its day, so a single-day range covers that full day.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(initStartDate).getTime();
        endDate = DateUtils.getLastSecondOfTheDay(initEndDate);
        brandName = getArguments().getString("mBrandName");
        // Starts the top-three query. The chart query below then assigns its own array to filters;
        // both tasks already hold their arrays by the time they are constructed.
        setmParame(startDate, endDate, brandName, ReportType);

        loadSaleReports(startDate, endDate, brandName, ReportType_Saleman);
    }

    /**
     * Binds the three rank slots, each with money, quantity and name views, plus the two tabs. The
     * first tab starts highlighted to match the default descending order.
     */
    private void initTopViews(View view) {
        topOneMoney = (TextView) view.findViewById(R.id.top_one_money);
        topOneNum = (TextView) view.findViewById(R.id.top_one_num);
        topOneGoodName = (TextView) view.findViewById(R.id.top_one_good_name);

        topTwoMoney = (TextView) view.findViewById(R.id.top_two_money);
        topTwoNum = (TextView) view.findViewById(R.id.top_two_num);
        topTwoGoodName = (TextView) view.findViewById(R.id.top_two_good_name);

        topThreeMoney = (TextView) view.findViewById(R.id.top_three_money);
        topThreeNum = (TextView) view.findViewById(R.id.top_three_num);
        topThreeGoodName = (TextView) view.findViewById(R.id.top_three_good_name);

        topThree = (TextView) view.findViewById(R.id.top_three);
        afterThree = (TextView) view.findViewById(R.id.after_three);
        topThree.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    /**
     * Resets both tabs to gray text and the normal background first, then colors only the chosen
     * one. So exactly one tab looks selected no matter which was active before.
     */
    private void highlightTop(TextView view) {
        topThree.setTextColor(getResources().getColor(R.color.gray_text));
        afterThree.setTextColor(getResources().getColor(R.color.gray_text));
        topThree.setBackgroundResource(R.color.normality_color);
        afterThree.setBackgroundResource(R.color.normality_color);
        view.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    private void initClick() {
        topThree.setOnClickListener(this);
        afterThree.setOnClickListener(this);
    }


    /**
     * Each tab click updates the highlight, swaps the sort order and re-runs the top-three query
     * with the same dates, brand and type. The chart is not reloaded.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.top_three:
                highlightTop(topThree);
                // Descending by total money puts the highest-selling staff in the three slots.
                orders = LoadBrandAnalysisReportAsyncTask.totalMoneyDescOrders;
                setmParame(startDate, endDate, brandName, ReportType);
                break;
            case R.id.after_three:
                highlightTop(afterThree);
                // Ascending order fills the same three slots with the lowest-selling staff
                // instead.
                orders = LoadBrandAnalysisReportAsyncTask.totalMoneyAscOrders;
                setmParame(startDate, endDate, brandName, ReportType);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Writes the values into the task class's static filters rather than new instances, so any
     * other holder of those objects sees the new values. It then groups them in a fresh array in
     * the order start, end, brand, type, and starts the load right away.
     */
    private void setmParame(Date startDate, Date endDate, String brandName, String ReportType) {
        filters = new FieldFilter[4];
        LoadBrandAnalysisReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadBrandAnalysisReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadBrandAnalysisReportAsyncTask.brandNamesFieldFilter.setValue(brandName);
        LoadBrandAnalysisReportAsyncTask.reportTypeFieldFilter.setValue(ReportType);
        filters[0] = LoadBrandAnalysisReportAsyncTask.startDateFieldFilter;
        filters[1] = LoadBrandAnalysisReportAsyncTask.endDateFieldFilter;
        filters[2] = LoadBrandAnalysisReportAsyncTask.brandNamesFieldFilter;
        filters[3] = LoadBrandAnalysisReportAsyncTask.reportTypeFieldFilter;
        loadBrandAnalysis();
    }

    /**
     * Runs the top-three query with the current filters and orders. The callback reports failures
     * through the count error view, fills the slots on success, and always ends by dismissing the
     * loading indicator.
     */
    private void loadBrandAnalysis() {
        LoadBrandAnalysisReportAsyncTask task = new LoadBrandAnalysisReportAsyncTask(getActivity(), filters, orders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadBrandAnalysisReportAsyncTaskResult asyncTaskResult) {
                if (asyncTaskResult != null) {
                    // A non-success status goes to AsyncTaskUtils.handleMessage, which calls back
                    // into showError with the message it chooses.
                    if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), asyncTaskResult, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String message) {
                                        showError(message);
                                    }
                                });
                    } else {
                        brandAnalysisVo = asyncTaskResult.getBrandAnalysisVo();
                        // A success with no analysis object is still treated as a failure and
                        // shows the generic loading_fail text.
                        if (brandAnalysisVo != null) {
                            showTopThree(brandAnalysisVo);
                            countLoadErrorManager.hide();
                        } else {
                            showError(AsyncTaskUtils.getMessageString(getActivity(), asyncTaskResult, R.string.loading_fail));
                        }
                    }
                } else {
                    // A null result both shows the error overlay and pops a long toast with the
                    // same message.
                    showError(AsyncTaskUtils.getMessageString(getActivity(), asyncTaskResult, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), asyncTaskResult, R.string.loading_fail));
                }
                dismissLoading();
            }

            // The retry button shows the loading indicator and calls loadBrandAnalysis again. That
            // call reads the filters field as it is at click time.
            private void showError(String message) {
                countLoadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadBrandAnalysis();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Fills only the first three rows of the saleman list; later rows are ignored. With fewer than
     * three rows, the slots with no row keep whatever text they had before. A null list changes
     * nothing.
     */
    private void showTopThree(BrandAnalysisVo brandAnalysisVo) {
        if (brandAnalysisVo.getSalemanLists() != null) {
            salemanList = brandAnalysisVo.getSalemanLists();

            for (int i = 0; i < salemanList.size(); i++) {
                // Builds a quantity string from up to three parts: large units, middle units and
                // loose units. Each part is added only when its quantity is non-zero, followed by
                // the unit name or a fallback character when the unit is empty. For example, luQty
                // 2, midQty 0 and qty 5 with empty units give the 整 and 散 fallbacks after the
                // numbers, and the middle part is skipped.
                String number = "";
                switch (i) {
                    case 0:
                        if (NumberUtils.isNotZero(salemanList.get(i).getLuQty())) {
                            number = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanList.get(i).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanList.get(0).getLuUnit())) ? "整" : ObjectUtils.toString(salemanList.get(0).getLuUnit()));
                        }
                        if (NumberUtils.isNotZero(salemanList.get(i).getMidQty())) {
                            number += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanList.get(i).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanList.get(0).getMidUnit())) ? "中" : ObjectUtils.toString(salemanList.get(0).getMidUnit()));
                        }
                        if (NumberUtils.isNotZero(salemanList.get(i).getQty())) {
                            number += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanList.get(i).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanList.get(0).getUnit())) ? "散" : ObjectUtils.toString(salemanList.get(0).getUnit()));
                        }
                        topOneGoodName.setText(salemanList.get(i).getOperatorName());
                        // Money is formatted as an integer and followed by the yuan character.
                        topOneMoney.setText(NumberFormatUtils.formatToInteger(salemanList.get(i).getMoney()) + "元");
                        // When every quantity is zero, number stays empty and the slot shows "0"
                        // instead of a blank.
                        topOneNum.setText(StringUtils.isEmpty(number) ? "0" : number);
                        break;
                    case 1:
                        if (NumberUtils.isNotZero(salemanList.get(i).getLuQty())) {
                            number = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanList.get(i).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanList.get(i).getLuUnit())) ? "整" : ObjectUtils.toString(salemanList.get(i).getLuUnit()));
                        }
                        if (NumberUtils.isNotZero(salemanList.get(i).getMidQty())) {
                            number += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanList.get(i).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanList.get(i).getMidUnit())) ? "中" : ObjectUtils.toString(salemanList.get(i).getMidUnit()));
                        }
                        if (NumberUtils.isNotZero(salemanList.get(i).getQty())) {
                            number += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanList.get(i).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanList.get(i).getUnit())) ? "散" : ObjectUtils.toString(salemanList.get(i).getUnit()));
                        }
                        topTwoGoodName.setText(salemanList.get(i).getOperatorName());
                        topTwoMoney.setText(NumberFormatUtils.formatToInteger(salemanList.get(i).getMoney()) + "元");
                        topTwoNum.setText(StringUtils.isEmpty(number) ? "0" : number);
                        break;
                    case 2:
                        if (NumberUtils.isNotZero(salemanList.get(i).getLuQty())) {
                            number = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanList.get(i).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanList.get(i).getLuUnit())) ? "整" : ObjectUtils.toString(salemanList.get(i).getLuUnit()));
                        }
                        if (NumberUtils.isNotZero(salemanList.get(i).getMidQty())) {
                            number += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanList.get(i).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanList.get(i).getMidUnit())) ? "中" : ObjectUtils.toString(salemanList.get(i).getMidUnit()));
                        }
                        if (NumberUtils.isNotZero(salemanList.get(i).getQty())) {
                            number += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanList.get(i).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanList.get(i).getUnit())) ? "散" : ObjectUtils.toString(salemanList.get(i).getUnit()));
                        }
                        topThreeGoodName.setText(salemanList.get(i).getOperatorName());
                        topThreeMoney.setText(NumberFormatUtils.formatToInteger(salemanList.get(i).getMoney()) + "元");
                        topThreeNum.setText(StringUtils.isEmpty(number) ? "0" : number);
                        break;
                }
            }
        }
    }
    /**
     * Same filter setup as setmParame, but on the report-lists task's static filters, and it
     * always loads from page 0.
     */
    private void loadSaleReports(Date startDate, Date endDate, String brandName, String reportType) {
        filters = new FieldFilter[4];
        LoadBrandAnalysisReportListsAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadBrandAnalysisReportListsAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadBrandAnalysisReportListsAsyncTask.brandNamesFieldFilter.setValue(brandName);
        LoadBrandAnalysisReportListsAsyncTask.reportTypeFieldFilter.setValue(reportType);
        filters[0] = LoadBrandAnalysisReportListsAsyncTask.startDateFieldFilter;
        filters[1] = LoadBrandAnalysisReportListsAsyncTask.endDateFieldFilter;
        filters[2] = LoadBrandAnalysisReportListsAsyncTask.brandNamesFieldFilter;
        filters[3] = LoadBrandAnalysisReportListsAsyncTask.reportTypeFieldFilter;
        loadSaleReportPage(0);
    }
    /**
     * Loads one page of staff rows for the chart. The page number only changes how errors and
     * empty results are reported: errors show the retry overlay on page 0 only, and an empty page
     * 0 toasts no_data while later pages toast no_more_data.
     */
    private void loadSaleReportPage(final int page) {
        LoadBrandAnalysisReportListsAsyncTask task = new LoadBrandAnalysisReportListsAsyncTask(getActivity(), page, ReportType_Saleman, filters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadBrandAnalysisReportListsAsyncTaskResult asyncTaskResult) {
                // The callback can arrive after the fragment is detached. Returning early avoids
                // touching resources and views that no longer belong to an activity.
                if (!isAdded()) return;
                if (asyncTaskResult != null) {
                    if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getApplication(), asyncTaskResult, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String message) {
                                        if (page == 0) {
                                            showLoadError(message);
                                        }
                                    }
                                });
                    } else {
                        saleReportList = asyncTaskResult.getSaleReportVos();
                        // An empty or null list still hides the error overlay and gives the chart
                        // an empty data list, so any earlier bars are replaced rather than left on
                        // screen.
                        if (CollectionUtils.isEmpty(saleReportList)) {
                            showResultToast(asyncTaskResult, page);
                            ArrayList<Item> list = new ArrayList<Item>();
                            chartLoadErrorManager.hide();
                            chart.setData(list);
                            chart.start(1500);
                        } else {
                            List<Item> lists = new ArrayList<Item>();
                            // Each bar's value is the money rate formatted to an integer string
                            // and then parsed as a float, so the formatter's output must be
                            // something Float.parseFloat accepts. The label is the operator name
                            // plus the formatted money in parentheses. Which branch adds the
                            // profit rate percentage depends on the flag.
                            for (int i = 0; i < saleReportList.size(); i++) {
                                if (BooleanUtils.isFalse(hasProfitPermission)) {
                                    lists.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportList.get(i).getMoneyRate())), saleReportList.get(i).getOperatorName() + "(" + formatMoney(saleReportList.get(i).getMoney()) + "元," + NumberFormatUtils.formatToGroupDecimal(saleReportList.get(i).getProfitRate()) + "%)"));
                                } else {
                                    lists.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportList.get(i).getMoneyRate())), saleReportList.get(i).getOperatorName() + "(" + formatMoney(saleReportList.get(i).getMoney()) + "元)"));
                                }
                            }
                            chart.setData(lists);
                            chart.start(1500);
                        }
                        // The chart error view is hidden here when rows arrived. After an empty
                        // result it was already hidden above.
                        if (CollectionUtils.isNotEmpty(saleReportList)) {
                            chartLoadErrorManager.hide();
                        }
                    }
                } else {
                    // A null result only toasts. The chart error overlay is not shown, so no retry
                    // button appears in this case.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), asyncTaskResult, R.string.loading_fail));
                }
                dismissLoading();
            }

            // Retry reloads page 0 with the current filters field, after showing the loading
            // indicator.
            public void showLoadError(String error) {
                chartLoadErrorManager.show(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadSaleReportPage(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }
    /**
     * Page 0 gets the no_data message and any other page gets no_more_data; the task result's own
     * message is passed through AsyncTaskUtils in both cases.
     */
    private void showResultToast(AsyncTaskResult result, int page) {
        if (page == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_more_data));
        }
    }
    /**
     * Formats money as an integer string. When the text contains the ten_thousand string resource,
     * the last character is drawn at the text_small size. For an 8-character text, the span covers
     * index 7 to 8, so only the unit at the end shrinks and the digits keep the normal size.
     */
    private SpannableStringBuilder formatMoney(BigDecimal money) {
        String moneyText = NumberFormatUtils.formatToInteger(money);
        SpannableStringBuilder styledText = new SpannableStringBuilder(moneyText);
        if (moneyText.contains(getString(R.string.ten_thousand))) {
            styledText.setSpan(new AbsoluteSizeSpan(getResources().
                            getDimensionPixelSize(R.dimen.text_small)),
                    styledText.length() - 1,
                    styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styledText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the agent's measurement includes the base
        // fragment's creation; the end marker follows it.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // Reports the pause together with the current visibility, before the base class handles
        // it.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // The begin and end calls wrap super.onResume so the agent records how long resuming
        // takes.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.report.BrandDialysisStaffFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.report.BrandDialysisStaffFragment");
    }

    @Override
    public void onStart() {
        // Marks the session as started before super.onStart; fragmentStartEnd afterward closes the
        // measurement.
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.report.BrandDialysisStaffFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.report.BrandDialysisStaffFragment");
    }
}
