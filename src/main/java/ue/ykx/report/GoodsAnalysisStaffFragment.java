/*
 * Shows, for one goods item and a date range taken from the fragment arguments, how staff compare:
 * three ranking slots (the top three or bottom three by sales money) and a horizontal bar chart of
 * all staff. initData normalises the dates and then starts two independent async loads. setmParame
 * and loadBrandAnalysis fill the three slots through fillTopThree, and loadSalemanLists and
 * loadSaleReportPage feed the chart. Both loads write their filters into the shared fieldFilters
 * field and into static filter objects on the task classes. Each load has its own
 * LoadErrorViewManager whose retry button re-runs that load only.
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
import ue.core.report.asynctask.LoadGoodsAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadGoodsAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadGoodsAnalysisReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadGoodsAnalysisReportListsAsyncTaskResult;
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
 * 报表中心-商品分析（员工）
 */
@NBSInstrumented
public class GoodsAnalysisStaffFragment extends BaseActivity.BaseFragment implements View.OnClickListener{
    public NBSTraceUnit _nbs_trace;
    /**
     * Bar chart fed with one Item per staff row by loadSaleReportPage; it is also the view that
     * chartLoadErrorManager covers on failure.
     */
    private HorizontalBarChart chart;

    private TextView topOneMoney;           //销售金额
    private TextView topOneNum;             //销售数量
    private TextView topOneGoodName;        //员工姓名
    private TextView topTwoMoney;           //销售金额
    private TextView topTwoNum;             //销售数量
    private TextView topTwoGoodName;        //员工姓名
    private TextView topThreeMoney;         //销售金额
    private TextView topThreeNum;           //销售数量
    private TextView topThreeGoodName;      //员工姓名
    private TextView topThreeTab;                  //销售金额前三名
    private TextView afterThreeTab;                //销售金额后三名
    private Date startDate;
    private Date endDate;
    private String goodsId;
    /**
     * Report type value passed to the ranking load; it holds the same string as
     * ReportType_Saleman.
     */
    private String ReportType = "saleman";
    /**
     * Filter array handed to whichever task is built next; setmParame and loadSalemanLists each
     * replace it with a new four-slot array.
     */
    private FieldFilter[] fieldFilters;
    /**
     * Starts as descending by total money, matching the top-three tab that initTopViews highlights
     * first; onClick swaps it between descending and ascending.
     */
    private FieldOrder[] fieldOrders = LoadGoodsAnalysisReportAsyncTask.totalMoneyDescOrders;
    private LoadErrorViewManager countLoadErrorManager; // 下面加载失败的Manager
    private LoadErrorViewManager chartLoadErrorManager; // 图表加载失败的Manager
    /**
     * Rows from the latest chart load, replaced on each successful result.
     */
    private List<SaleReportVo> saleReportVos;
    private String ReportType_Saleman = "saleman";
    /**
     * Rows from the latest ranking load; only indexes 0 to 2 are displayed.
     */
    private List<SaleReportVo> salemanLists;

    /**
     * Read by loadSaleReportPage to choose which label format each chart bar gets.
     */
    private Boolean profitVisible = false;//是否有利润权限，默认没有
    /**
     * Latest ranking result; a null result makes the callback show the error view instead of
     * filling slots.
     */
    private BrandAnalysisVo brandAnalysisVo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // networkbench agent timing hooks bracket the inflate and setup work so the whole view
        // creation is measured.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.report.GoodsAnalysisStaffFragment",
                container);
        View view = inflater.inflate(R.layout.fragment_goods_analysis_staff, container, false);

        // Views and the permission flag must exist before initData, because both loads it starts
        // write into these views and read profitVisible.
        initViews(view);
        initData();

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.report.GoodsAnalysisStaffFragment");
        return view;
    }


    /**
     * Binds the chart and error managers, works out profitVisible, and then binds the ranking
     * views and the tab clicks. profitVisible becomes true only when the login carries mgmtApp,
     * the last role is not boss, and one of the permissions has the profit code. Every other case,
     * including boss, leaves it false.
     */
    private void initViews(View view) {
        chart = (HorizontalBarChart) view.findViewById(R.id.chart);
        countLoadErrorManager = new LoadErrorViewManager(getActivity(), view, view.findViewById(R.id.count));
        chartLoadErrorManager = new LoadErrorViewManager(getActivity(), view, chart);


        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) {
            if (!EnterpriseUser.Role.boss.equals(PrincipalUtils.getLastRole(getActivity()))) {
                List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();

                //判断是否有利润权限
                if (CollectionUtils.isNotEmpty(roleAppPermissionList) && roleAppPermissionList.size() > 0) {
                    for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
                        if (roleAppPermission.getCode().equals(RoleAppPermission.Code.profit)) {
                            profitVisible = true;
                        }
                    }
                } else {
                    profitVisible = false;
                }
            }
        }

        // initClick runs after initTopViews, because it attaches listeners to the tab views that
        // initTopViews looks up.
        initTopViews(view);
        initClick();
    }

    /**
     * Expects the arguments "mStartDate" and "mEndDate" as Date values and "mId" as the goods id.
     * The ranking load and the chart load both start here and are not ordered relative to each
     * other.
     */
    private void initData() {
        startDate = (Date) getArguments().getSerializable("mStartDate");
        endDate = (Date) getArguments().getSerializable("mEndDate");
        goodsId = getArguments().getString("mId");
        // Widens the range to whole days, from the first second of the start day to the last
        // second of the end day. Picking the same day twice therefore queries that entire day
        // rather than an empty instant.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
        endDate = DateUtils.getLastSecondOfTheDay(endDate);
        // Leaves fieldFilters holding the ranking filters only until the next line replaces them
        // with the list filters.
        setmParame(startDate,endDate,goodsId,ReportType);
        loadSalemanLists(startDate,endDate,goodsId,ReportType_Saleman);
    }

    /**
     * Looks up the three name, money and quantity slots and the two tabs. It then colours the
     * top-three tab as selected so it matches the default descending order.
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

        topThreeTab = (TextView) view.findViewById(R.id.top_three);
        afterThreeTab = (TextView) view.findViewById(R.id.after_three);

        // Only the text colour is set here. highlightTab later also resets both tab backgrounds.
        topThreeTab.setTextColor(getResources().getColor(R.color.dark_blue));
    }
    /**
     * 高亮显示当前选择的Tab
     */
    private void highlightTab(TextView textView) {
        // Both tabs are reset to gray text and the normal background first, so that after any
        // click only the chosen tab stays dark blue.
        topThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        afterThreeTab.setTextColor(getResources().getColor(R.color.gray_text));

        topThreeTab.setBackgroundResource(R.color.normality_color);
        afterThreeTab.setBackgroundResource(R.color.normality_color);

        textView.setTextColor(getResources().getColor(R.color.dark_blue));
    }
    /**
     * 点击事件
     */
    private void initClick() {
        topThreeTab.setOnClickListener(this);
        afterThreeTab.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        // The networkbench click hooks wrap the whole switch; ids other than the two tabs pass
        // through without action.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.top_three:
                highlightTab(topThreeTab);
                // The top-three tab orders by money descending and re-runs the ranking load with
                // the stored dates, goods id and report type.
                fieldOrders = LoadGoodsAnalysisReportAsyncTask.totalMoneyDescOrders;
                setmParame(startDate, endDate, goodsId, ReportType);
                break;
            case R.id.after_three:
                highlightTab(afterThreeTab);
                // The bottom-three tab orders by money ascending. The same three slots then show
                // the lowest sellers in the order the server returns them.
                fieldOrders = LoadGoodsAnalysisReportAsyncTask.totalMoneyAscOrders;
                setmParame(startDate, endDate, goodsId, ReportType);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * Writes the dates as epoch milliseconds, the goods id and the report type into the static
     * filter objects of LoadGoodsAnalysisReportAsyncTask. It collects them into a new array and
     * loads the ranking.
     */
    private void setmParame(Date startTime, Date endTime, String goodsId, String ReportType) {
        fieldFilters = new FieldFilter[4];

        // The filter objects are reached through the class name, so every user of these static
        // filters sees the values set here until the next call overwrites them.
        LoadGoodsAnalysisReportAsyncTask.startDateFieldFilter.setValue(startTime.getTime());
        LoadGoodsAnalysisReportAsyncTask.endDateFieldFilter.setValue(endTime.getTime());
        LoadGoodsAnalysisReportAsyncTask.goodsIdFieldFilter.setValue(goodsId);
        LoadGoodsAnalysisReportAsyncTask.reportTypeFieldFilter.setValue(ReportType);

        fieldFilters[0] = LoadGoodsAnalysisReportAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadGoodsAnalysisReportAsyncTask.endDateFieldFilter;
        fieldFilters[2] = LoadGoodsAnalysisReportAsyncTask.goodsIdFieldFilter;
        fieldFilters[3] = LoadGoodsAnalysisReportAsyncTask.reportTypeFieldFilter;

        // The load reads fieldFilters and fieldOrders from the fields at call time, so both must
        // be assigned before this call.
        loadBrandAnalysis();
    }

    //载入销售排名前三名或后三名的数据
    private void loadBrandAnalysis() {
        // Shows the loading indicator; every path through the callback ends in dismissLoading.
        showLoading();
        LoadGoodsAnalysisReportAsyncTask loadGoodsAnalysisReportAsyncTask =
                new LoadGoodsAnalysisReportAsyncTask(getActivity(), fieldFilters, fieldOrders);
        loadGoodsAnalysisReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAnalysisReportAsyncTaskResult result) {
                // A non-null result with a failed status goes to AsyncTaskUtils.handleMessage, and
                // only its loadError callback puts the message on the error view.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String msg) {
                                showError(msg);
                            }
                        });
                    } else {
                        // The slots are filled and the error view hidden only when the result
                        // carries a BrandAnalysisVo. A successful status with no VO is shown as a
                        // load failure.
                        brandAnalysisVo = result.getBrandAnalysisVo();
                        if (brandAnalysisVo != null) {
                            fillTopThree(brandAnalysisVo);
                            countLoadErrorManager.hide();
                        }
                        else {
                            showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                        }

                    }
                } else {
                    // A null result both shows the error view and raises a long toast with the
                    // fallback loading_fail text.
                    showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                // Runs after every branch, including errors, so the indicator set by showLoading
                // is always cleared.
                dismissLoading();
            }

            // The retry button on the count area re-runs loadBrandAnalysis with whatever
            // fieldFilters and fieldOrders hold at click time.
            private void showError(String msg) {
                countLoadErrorManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // loadBrandAnalysis calls showLoading itself as well, so the indicator is
                        // requested twice on retry.
                        showLoading();
                        loadBrandAnalysis();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadGoodsAnalysisReportAsyncTask.execute();
    }

    /**
     * 底下统计数字
     *
     * @param brandAnalysisVo 包含员工销售排名的数据
     */
    private void fillTopThree(BrandAnalysisVo brandAnalysisVo) {
        // A null list leaves every slot unchanged. Likewise, a list shorter than three leaves the
        // remaining slots showing their earlier text.
        if (brandAnalysisVo.getSalemanLists() != null) {
            salemanLists = brandAnalysisVo.getSalemanLists();

            // Only indexes 0, 1 and 2 match a case, so any rows after the third are skipped.
            for (int i = 0; i < salemanLists.size(); i++) {
                String qtyString = "";
                switch (i) {
                    case 0:
                        // The quantity text is built from whole, middle and loose parts, and zero
                        // parts are omitted. A part with an empty unit name falls back to 整, 中 or
                        // 散. For example, quantities 2, 0 and 5 with units 箱, 盒 and 瓶 give 2箱5瓶,
                        // assuming the formatter prints them as 2 and 5.
                        if (NumberUtils.isNotZero(salemanLists.get(i).getLuQty())) {
                            qtyString = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getLuQty())
                                    + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getLuUnit())) ? "整" : ObjectUtils.toString(salemanLists.get(0).getLuUnit()));
                        }

                        if (NumberUtils.isNotZero(salemanLists.get(i).getMidQty())) {
                            qtyString = qtyString + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getMidQty())
                                    + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getMidUnit())) ? "中" : ObjectUtils.toString(salemanLists.get(0).getMidUnit()));
                        }

                        if (NumberUtils.isNotZero(salemanLists.get(i).getQty())) {
                            qtyString = qtyString + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getQty())
                                    + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getUnit())) ? "散" : ObjectUtils.toString(salemanLists.get(0).getUnit()));
                        }
                        // The name slot gets the operator name and the money slot gets the
                        // integer-formatted money followed by 元.
                        topOneGoodName.setText(salemanLists.get(i).getOperatorName());
                        topOneMoney.setText(NumberFormatUtils.formatToInteger(salemanLists.get(i).getMoney()) + "元");

                        // When all three quantity parts are zero, qtyString stays empty and the
                        // slot shows 0.
                        topOneNum.setText(StringUtils.isEmpty(qtyString) ? "0" : qtyString);
                        break;
                    // The second slot uses the same quantity rules as the first slot, applied to
                    // row 1.
                    case 1:
                        if (NumberUtils.isNotZero(salemanLists.get(i).getLuQty())) {
                            qtyString = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getLuQty())
                                    + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getLuUnit())) ? "整" : ObjectUtils.toString(salemanLists.get(0).getLuUnit()));
                        }

                        if (NumberUtils.isNotZero(salemanLists.get(i).getMidQty())) {
                            qtyString = qtyString + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getMidQty())
                                    + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getMidUnit())) ? "中" : ObjectUtils.toString(salemanLists.get(0).getMidUnit()));
                        }

                        if (NumberUtils.isNotZero(salemanLists.get(i).getQty())) {
                            qtyString = qtyString + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getQty())
                                    + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getUnit())) ? "散" : ObjectUtils.toString(salemanLists.get(0).getUnit()));
                        }

                        topTwoGoodName.setText(salemanLists.get(i).getOperatorName());
                        topTwoMoney.setText(NumberFormatUtils.formatToInteger(salemanLists.get(i).getMoney()) + "元");

                        topTwoNum.setText(StringUtils.isEmpty(qtyString) ? "0" : qtyString);

                        break;
                    case 2:
                        if (NumberUtils.isNotZero(salemanLists.get(i).getLuQty())) {
                            qtyString = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getLuQty())
                                    + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getLuUnit())) ? "整" : ObjectUtils.toString(salemanLists.get(0).getLuUnit()));
                        }

                        if (NumberUtils.isNotZero(salemanLists.get(i).getMidQty())) {
                            qtyString = qtyString + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getMidQty())
                                    + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getMidUnit())) ? "中" : ObjectUtils.toString(salemanLists.get(0).getMidUnit()));
                        }

                        if (NumberUtils.isNotZero(salemanLists.get(i).getQty())) {
                            qtyString = qtyString + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getQty())
                                    + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getUnit())) ? "散" : ObjectUtils.toString(salemanLists.get(0).getUnit()));
                        }

                        topThreeGoodName.setText(salemanLists.get(i).getOperatorName());
                        topThreeMoney.setText(NumberFormatUtils.formatToInteger(salemanLists.get(i).getMoney()) + "元");

                        topThreeNum.setText(StringUtils.isEmpty(qtyString) ? "0" : qtyString);
                        break;
                }
            }
        }
    }

    //载入图表
    private void loadSalemanLists(Date startTime, Date endTime, String goodsId, String ReportType) {
        // Same pattern as setmParame but on the static filters of
        // LoadGoodsAnalysisReportListsAsyncTask. This replaces fieldFilters, which the ranking
        // retry also reads.
        fieldFilters = new FieldFilter[4];

        LoadGoodsAnalysisReportListsAsyncTask.startDateFieldFilter.setValue(startTime.getTime());
        LoadGoodsAnalysisReportListsAsyncTask.endDateFieldFilter.setValue(endTime.getTime());
        LoadGoodsAnalysisReportListsAsyncTask.goodsIdFieldFilter.setValue(goodsId);
        LoadGoodsAnalysisReportListsAsyncTask.reportTypeFieldFilter.setValue(ReportType);

        fieldFilters[0] = LoadGoodsAnalysisReportListsAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadGoodsAnalysisReportListsAsyncTask.endDateFieldFilter;
        fieldFilters[2] = LoadGoodsAnalysisReportListsAsyncTask.goodsIdFieldFilter;
        fieldFilters[3] = LoadGoodsAnalysisReportListsAsyncTask.reportTypeFieldFilter;
        // Only the first page is ever requested here.
        loadSaleReportPage(0);
    }

    /**
     * page is final so the callback can tell a first-page load from a later one when reporting
     * errors or empty data.
     */
    private void loadSaleReportPage(final int page) {

        showLoading();
        // The report type is always ReportType_Saleman and no field orders are passed, so row
        // order is whatever the task returns.
        LoadGoodsAnalysisReportListsAsyncTask asyncTask = new LoadGoodsAnalysisReportListsAsyncTask(getActivity(), page,
                ReportType_Saleman, fieldFilters, null);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAnalysisReportListsAsyncTaskResult result) {
                // The result can arrive after the fragment is detached; returning early avoids
                // touching views and resources that are no longer attached.
                if (!isAdded()) return;
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getApplication(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String msg) {
                                // On failure only page 0 shows the chart error view; later pages
                                // would rely on handleMessage alone.
                                if (page == 0) {
                                    showLoadError(msg);
                                }
                            }
                        });
                    } else {
                        saleReportVos = result.getSaleReportVos();
                        // An empty or null list gives a no-data toast and still resets the chart
                        // with an empty item list, so bars from an earlier load disappear.
                        if (CollectionUtils.isEmpty(saleReportVos)) {
                            showEmptyToast(result, page);
                            List<Item> items = new ArrayList<>();
                            // The chart error view is not hidden on this empty path; it keeps
                            // whatever state it had.
                            chart.setData(items);
                            chart.start(1500);
                        } else {
                            List<Item> items = new ArrayList<>();
                            // Each row becomes one bar. The bar value is the money rate, formatted
                            // as an integer string and parsed back to a float, and the label is
                            // built from the operator name and the formatted money.
                            for (int i = 0; i < saleReportVos.size(); i++) {
                                // profitVisible picks between two label formats: one appends the
                                // formatted profit rate and a percent sign after the money, and
                                // the other closes the brackets after the money.
                                if (BooleanUtils.isFalse(profitVisible)) {
                                    items.add(new Item(Float.parseFloat(NumberFormatUtils.
                                            formatToInteger(saleReportVos.get(i).getMoneyRate())),
                                            saleReportVos.get(i).getOperatorName() + "(" +
                                                    formatMoneyWithUnit(saleReportVos.get(i).getMoney()) + "元," +
                                                    NumberFormatUtils.formatToGroupDecimal(saleReportVos.get(i).getProfitRate()) + "%)"));
                                } else {
                                    items.add(new Item(Float.parseFloat(NumberFormatUtils.
                                            formatToInteger(saleReportVos.get(i).getMoneyRate())),
                                            saleReportVos.get(i).getOperatorName() + "(" +
                                                    formatMoneyWithUnit(saleReportVos.get(i).getMoney()) + "元," +
                                                    ")"));
                                }
                            }
                            // start is called after setData with the same argument as on the empty
                            // path.
                            chart.setData(items);
                            chart.start(1500);
                        }

                        // The chart error view is hidden only when rows were found.
                        if (CollectionUtils.isNotEmpty(saleReportVos)) {
                            chartLoadErrorManager.hide();
                        }

                    }
                } else {
                    // A null result only toasts; the chart and its error view keep their previous
                    // state.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                dismissLoading();
            }

            // The retry button on the chart error view always reloads page 0 and calls showLoading
            // before the reload does so again.
            public void showLoadError(String msg) {
                chartLoadErrorManager.show(msg, new View.OnClickListener() {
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

        asyncTask.execute();
    }
    /**
     * 显示无数据或无更多数据的Toast
     */
    private void showEmptyToast(AsyncTaskResult result, int page) {
        // Page 0 shows the no_data text and any later page shows no_more_data. Either way, a
        // message carried in the result may take precedence through getMessageString.
        if (page == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_more_data));
        }
    }

    /**
     * 缩小金额末尾"万"单位的字号
     */
    private SpannableStringBuilder formatMoneyWithUnit(BigDecimal number) {
        // The money is formatted as an integer string, and a shrinking span is added only when
        // that string contains the ten_thousand resource text.
        String numberString = NumberFormatUtils.formatToInteger(number);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(numberString);
        // The span covers just the final character, so the unit is expected to be the last and
        // single character. For example, a string such as 12万 gets only 万 reduced to text_small.
        if (numberString.contains(getString(R.string.ten_thousand))) {
            AbsoluteSizeSpan unitSizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small));
            // The span is exclusive at both ends, so text appended after this builder does not
            // inherit the small size.
            spannableStringBuilder.setSpan(unitSizeSpan, spannableStringBuilder.length() - 1, spannableStringBuilder.length(), Spanned
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableStringBuilder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the fragment's own creation falls inside the
        // traced session.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // The pause hook records whether the fragment was visible before super.onPause runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.report.GoodsAnalysisStaffFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.report.GoodsAnalysisStaffFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.report.GoodsAnalysisStaffFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.report.GoodsAnalysisStaffFragment");
    }
}
