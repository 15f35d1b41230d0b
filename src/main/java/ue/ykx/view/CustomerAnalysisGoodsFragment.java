/*
 * Shows a customer's sales analysis for a date range: a panel of the top three or bottom three
 * goods with money and quantities, and a horizontal bar chart ranking goods or brands.
 * onCreateView binds the views, works out the profit flag from the login's role permissions, then
 * initData reads the range and customer from the arguments and starts two loads: setmParame with
 * loadCustomerAnalysis for the panel, and loadReportLists for the chart. Both loads fill the
 * shared filters field from static filter objects held by the async-task classes, so the field
 * holds whichever array was built last. Tab clicks rerun one of the two loads with a new sort
 * order or report type. Each callback fills its views or shows an error view with a retry action,
 * and lifecycle methods wrap the superclass calls in tracing-session hooks.
 */
package ue.ykx.view;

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
import ue.core.report.asynctask.LoadCustomerAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadCustomerAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.BrandRankVo;
import ue.core.report.vo.CustomerAnalysisVo;
import ue.core.report.vo.SaleRankVo;
import ue.core.report.vo.SaleReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.Item;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * The class is its own click listener, so the four tab views share one onClick handler that
 * dispatches on the view id.
 */
@NBSInstrumented
public class CustomerAnalysisGoodsFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;

    /**
     * Set once in initData to the first second of the start day, and reused unchanged by every tab
     * click and retry.
     */
    private Date startDate;
    /**
     * The last second of the end day, so records from anywhere in that day fall inside the range.
     */
    private Date endDate;
    private String customerId;
    /**
     * Shared by both loads: setmParame stores a four-entry array and loadReportLists a three-entry
     * one, and each task is built from whatever this field holds at that moment.
     */
    private FieldFilter[] filters;
    /**
     * Defaults to total money descending, which matches the top-three tab that bindTopViews
     * highlights first; the after-three tab swaps in the ascending orders.
     */
    private FieldOrder[] sortOrders = LoadCustomerAnalysisReportAsyncTask.totalMoneyDescOrders;

    /**
     * Selects the goods chart in loadReportLists; both this and ReportType hold "goods" and are
     * public, static and non-final.
     */
    public static String ReportType_Goods = "goods";//商品
    /**
     * Passed as the report-type filter value for the top panel on every panel reload.
     */
    public static String ReportType = "goods";//商品上方三合一排行
    private String ReportType_Brand = "brand";//品牌

    private HorizontalBarChart chart;
    private LoadErrorViewManager chartLoadErrorManager;
    private TextView topOneMoney, topOneNum, topOneGoodName;
    private TextView topTwoMoney, topTwoNum, topTwoGoodName;
    private TextView topThreeMoney, topThreeNum, topThreeGoodName;
    private TextView topThreeTab, afterThreeTab;
    private TextView goodsTab, brandTab;
    /**
     * Covers the panel view with id count, while chartLoadErrorManager covers the chart, so a
     * failure in one load does not hide the other's content.
     */
    private LoadErrorViewManager countLoadErrorManager;
    private CustomerAnalysisVo customerAnalysisVo;
    private List<SaleReportVo> goodsLists;
    private List<SaleRankVo> saleRankVos;      //图表-商品信息商品转化
    private List<BrandRankVo> brandRankVos;    //图表-商品信息品牌信息
    /**
     * Becomes true only in initViews, for a management-app login whose role is not boss and holds
     * a profit permission; the chart callbacks read it to pick the label format.
     */
    private Boolean showProfit=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The begin and end tracing calls bracket inflation and both initial loads.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.view.CustomerAnalysisGoodsFragment", container);
        View view = inflater.inflate(R.layout.fragment_customer_analysis_goods, container, false);
        // initViews must run before initData, because the load callbacks write to views and error
        // managers that only initViews creates.
        initViews(view);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.view.CustomerAnalysisGoodsFragment");
        return view;
    }

    private void initViews(View view) {
        chart = (HorizontalBarChart) view.findViewById(R.id.chart);
        countLoadErrorManager = new LoadErrorViewManager(getActivity(), view, view.findViewById(R.id.count));
        chartLoadErrorManager = new LoadErrorViewManager(getActivity(), view, chart);
        // For a boss role or a login without this authorization the flag keeps its default false.
        // Example: a non-boss role whose permission list holds a profit entry sets it true, and an
        // empty list sets it false.
        if(PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) {
            if(!EnterpriseUser.Role.boss.equals(PrincipalUtils.getLastRole(getActivity()))) {
                List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
                if(CollectionUtils.isNotEmpty(roleAppPermissionList) && roleAppPermissionList.size()>0){
                    // The loop does not stop at the first match, so duplicate profit entries just
                    // set true again; an entry with any other code leaves the flag unchanged.
                    for(RoleAppPermission roleAppPermission:roleAppPermissionList){
                        if(roleAppPermission.getCode().equals(RoleAppPermission.Code.profit)){
                            showProfit=true;
                        }
                    }
                }else{
                    showProfit=false;
                }
            }
        }
        // bindTopViews has to come first, since initClick attaches listeners to the tab views it
        // finds.
        bindTopViews(view);
        initClick();
    }


    private void initData() {
        // The fragment needs arguments holding mStartDate and mEndDate as Date values and an
        // mCustomerId string. A start at mid-afternoon is widened to 00:00:00 of that day, and the
        // end is widened to 23:59:59 of its day.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        customerId = getArguments().getString("mCustomerId");
        // setmParame builds its task before returning, so the loadReportLists call below can
        // replace the filters field without changing the array the panel request already took.
        setmParame(startDate, endDate, customerId, ReportType);
        loadReportLists(startDate, endDate, customerId, ReportType_Goods);
    }

    private void bindTopViews(View view) {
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
        goodsTab = (TextView) view.findViewById(R.id.goods);
        brandTab = (TextView) view.findViewById(R.id.brand);
        // The starting highlights match the default state: top three with descending sort, and the
        // goods chart.
        topThreeTab.setTextColor(getResources().getColor(R.color.dark_blue));
        goodsTab.setTextColor(getResources().getColor(R.color.bottle_green));

    }

    /**
     * Resets both ranking tabs to gray text and the normal background, then colours only the
     * chosen tab dark blue; the chosen tab keeps the normal background.
     */
    private void switchTopTab(TextView textView) {
        topThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        afterThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        topThreeTab.setBackgroundResource(R.color.normality_color);
        afterThreeTab.setBackgroundResource(R.color.normality_color);
        textView.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    /**
     * Same pattern as switchTopTab for the goods and brand tabs, using bottle green as the
     * selected colour.
     */
    private void switchMainTab(TextView textView) {
        goodsTab.setTextColor(getResources().getColor(R.color.gray_text));
        brandTab.setTextColor(getResources().getColor(R.color.gray_text));
        goodsTab.setBackgroundResource(R.color.normality_color);
        brandTab.setBackgroundResource(R.color.normality_color);
        textView.setTextColor(getResources().getColor(R.color.bottle_green));
    }

    private void initClick() {
        topThreeTab.setOnClickListener(this);
        afterThreeTab.setOnClickListener(this);
        goodsTab.setOnClickListener(this);
        brandTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The ranking tabs change only the sort order and reload the panel, while the goods and
        // brand tabs reload only the chart; the two reloads share only the filters field.
        switch (v.getId()) {
            case R.id.top_three:
                switchTopTab(topThreeTab);
                // This must be assigned before setmParame, because loadCustomerAnalysis reads the
                // sortOrders field when it builds the task.
                sortOrders = LoadCustomerAnalysisReportAsyncTask.totalMoneyDescOrders;
                setmParame(startDate, endDate, customerId, ReportType);
                break;
            case R.id.after_three:
                switchTopTab(afterThreeTab);
                sortOrders = LoadCustomerAnalysisReportAsyncTask.totalMoneyAscOrders;
                setmParame(startDate, endDate, customerId, ReportType);
                break;
            case R.id.goods:
                switchMainTab(goodsTab);
                loadReportLists(startDate, endDate, customerId, ReportType_Goods);
                break;
            case R.id.brand:
                switchMainTab(brandTab);
                loadReportLists(startDate, endDate, customerId, ReportType_Brand);
                break;

        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * Writes the range, customer and report type into the static filter objects of the panel task
     * class, then collects those same objects in a new array. The array therefore holds references
     * to shared static objects rather than fresh ones. The load starts straight away.
     */
    private void setmParame(Date startDate, Date endDate, String customerId, String reportType) {
        // Four entries in a fixed order: start, end, customer, report type.
        filters = new FieldFilter[4];
        LoadCustomerAnalysisReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadCustomerAnalysisReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadCustomerAnalysisReportAsyncTask.customerIdFieldFilter.setValue(customerId);
        LoadCustomerAnalysisReportAsyncTask.reportTypeFieldFilter.setValue(reportType);
        filters[0] = LoadCustomerAnalysisReportAsyncTask.startDateFieldFilter;
        filters[1] = LoadCustomerAnalysisReportAsyncTask.endDateFieldFilter;
        filters[2] = LoadCustomerAnalysisReportAsyncTask.customerIdFieldFilter;
        filters[3] = LoadCustomerAnalysisReportAsyncTask.reportTypeFieldFilter;
        loadCustomerAnalysis();
    }

    private void loadCustomerAnalysis() {
        // Captures the array this request used, so a retry can reuse it even after loadReportLists
        // has replaced the field.
        final FieldFilter[] requestFilters = filters;
        // The task receives the filters and sortOrders fields as they stand at this call.
        LoadCustomerAnalysisReportAsyncTask loadCustomerAnalysisReportAsyncTask = new LoadCustomerAnalysisReportAsyncTask(getActivity(), filters, sortOrders);
        loadCustomerAnalysisReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerAnalysisReportAsyncTaskResult asyncTaskResult) {
                // A null result and a non-success status both end in showError; for a non-success
                // status handleMessage chooses the message and passes it to loadError.
                if (asyncTaskResult != null) {
                    if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), asyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String messageString) {
                                showError(messageString);
                            }
                        });
                    } else {
                        customerAnalysisVo = asyncTaskResult.getCustomerAnalysisVo();
                        // A successful status with no analysis object is treated as a failure,
                        // with loading_fail supplied as the fallback message.
                        if(customerAnalysisVo == null) {
                            showError(AsyncTaskUtils.getMessageString(getActivity(), asyncTaskResult, R.string.loading_fail));
                        }else {
                            fillTopThree(customerAnalysisVo);
                            // The panel's error view is hidden only after the rows have been
                            // filled from a non-null result.
                            countLoadErrorManager.hide();
                        }
                    }
                } else {
                    // For a null result the same message is shown twice: in the panel's error view
                    // and in a long toast.
                    showError(AsyncTaskUtils.getMessageString(getActivity(), asyncTaskResult, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), asyncTaskResult, R.string.loading_fail));
                }
                // dismissLoading runs on every branch, including failures, once the error view or
                // data is in place.
                dismissLoading();
            }

            private void showError(String messagrString) {
                // Retry reruns with the filters of the failed request and the sortOrders field as
                // it is at click time; the shared filters field is restored afterwards.
                countLoadErrorManager.show(messagrString, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        FieldFilter[] currentFilters = filters;
                        filters = requestFilters;
                        // loadCustomerAnalysis reads filters synchronously when it builds the
                        // task, so swapping the field around this single call is enough to send
                        // the old filters.
                        loadCustomerAnalysis();
                        filters = currentFilters;
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadCustomerAnalysisReportAsyncTask.execute();
    }

    /**
     * Only list positions 0, 1 and 2 reach a case, and later entries are skipped. With fewer than
     * three entries, the rows not reached keep their earlier text, and a null or empty list leaves
     * all three rows untouched.
     */
    private void fillTopThree(CustomerAnalysisVo customerAnalysisVo) {
        if(CollectionUtils.isNotEmpty(customerAnalysisVo.getGoodsLists())){
            goodsLists = customerAnalysisVo.getGoodsLists();

            // Each row's quantity text joins large, middle and base quantities, and each part is
            // added only if it is non-zero. An empty unit name falls back to 整, 中 or 散. Example: 2
            // large in 箱 and 5 base with no unit name give the formatted 2, then 箱, then the
            // formatted 5, then 散.
            for(int i = 0; i < goodsLists.size(); i++){
                String message = "";
                switch (i) {
                    case 0:
                        if(NumberUtils.isNotZero(goodsLists.get(i).getLuQty())) {
                            message += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getLuUnit()))?"整":ObjectUtils.toString(goodsLists.get(i).getLuUnit()));
                        }
                        if(NumberUtils.isNotZero(goodsLists.get(i).getMidQty())) {
                            message += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getMidUnit()))?"中":ObjectUtils.toString(goodsLists.get(i).getMidUnit()));
                        }
                        if(NumberUtils.isNotZero(goodsLists.get(i).getQty())) {
                            message += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getUnit()))?"散":ObjectUtils.toString(goodsLists.get(i).getUnit()));
                        }
                        topOneGoodName.setText(goodsLists.get(i).getName());
                        // Money is shown through formatToInteger with 元 appended.
                        topOneMoney.setText(NumberFormatUtils.formatToInteger(goodsLists.get(i).getTotalMoney()) +"元");
                        // When all three quantities are zero, the message stays empty and the row
                        // shows "0".
                        topOneNum.setText(StringUtils.isEmpty(message)?"0":message);
                        break;
                    case 1:
                        if(NumberUtils.isNotZero(goodsLists.get(i).getLuQty())) {
                            message += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getLuUnit()))?"整":ObjectUtils.toString(goodsLists.get(i).getLuUnit()));
                        }
                        if(NumberUtils.isNotZero(goodsLists.get(i).getMidQty())) {
                            message += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getMidUnit()))?"中":ObjectUtils.toString(goodsLists.get(i).getMidUnit()));
                        }
                        if(NumberUtils.isNotZero(goodsLists.get(i).getQty())) {
                            message += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getUnit()))?"散":ObjectUtils.toString(goodsLists.get(i).getUnit()));
                        }
                        // goodsLists and getGoodsLists() refer to the same list here, so rows two
                        // and three read the same entries as the message code above.
                        topTwoGoodName.setText(customerAnalysisVo.getGoodsLists().get(i).getName());
                        topTwoMoney.setText(NumberFormatUtils.formatToInteger(customerAnalysisVo.getGoodsLists().get(i).getTotalMoney()) + "元");
                        topTwoNum.setText(StringUtils.isEmpty(message)?"0":message);
                        break;
                    case 2:
                        if(NumberUtils.isNotZero(goodsLists.get(i).getLuQty())) {
                            message += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getLuUnit()))?"整":ObjectUtils.toString(goodsLists.get(i).getLuUnit()));
                        }
                        if(NumberUtils.isNotZero(goodsLists.get(i).getMidQty())) {
                            message += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getMidUnit()))?"中":ObjectUtils.toString(goodsLists.get(i).getMidUnit()));
                        }
                        if(NumberUtils.isNotZero(goodsLists.get(i).getQty())) {
                            message += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getUnit()))?"散":ObjectUtils.toString(goodsLists.get(i).getUnit()));
                        }
                        topThreeGoodName.setText(customerAnalysisVo.getGoodsLists().get(i).getName());
                        topThreeMoney.setText(NumberFormatUtils.formatToInteger(customerAnalysisVo.getGoodsLists().get(i).getTotalMoney()) + "元");
                        topThreeNum.setText(StringUtils.isEmpty(message)?"0":message);
                        break;
                }
            }
        }
    }

    /**
     * Builds a three-entry filter array without a report type, because the chart task takes the
     * report type as a constructor argument. Any value other than "goods" loads the brand ranking,
     * and both paths start at page 0.
     */
    private void loadReportLists(Date startDate_date, Date endDate_date, String customerId, String reportType) {
        filters = new FieldFilter[3];
        // These setValue calls target the chart task class's own static filter objects, which are
        // separate from the ones setmParame fills.
        LoadCustomerAnalysisReportListsAsyncTask.startDateFieldFilter.setValue(startDate_date.getTime());
        LoadCustomerAnalysisReportListsAsyncTask.endDateFieldFilter.setValue(endDate_date.getTime());
        LoadCustomerAnalysisReportListsAsyncTask.customerIdFieldFilter.setValue(customerId);
        filters[0] = LoadCustomerAnalysisReportListsAsyncTask.startDateFieldFilter;
        filters[1] = LoadCustomerAnalysisReportListsAsyncTask.endDateFieldFilter;
        filters[2] = LoadCustomerAnalysisReportListsAsyncTask.customerIdFieldFilter;
        if(reportType.equals("goods")) {
            loadGoodsRank(0);
        } else {
            loadBrandRank(0);
        }
    }


    /**
     * Only page 0 is requested in this class. For a later page a failed load shows no error view,
     * and an empty result toasts no_more_data instead of no_data.
     */
    private void loadBrandRank(final int page) {
        // Sort orders are passed as null, and the task takes the filters field as it stands when
        // this method runs.
        LoadCustomerAnalysisReportListsAsyncTask loadCustomerAnalysisReportListsAsyncTask = new LoadCustomerAnalysisReportListsAsyncTask(getActivity(), page, ReportType_Brand, filters, null);
        loadCustomerAnalysisReportListsAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerAnalysisReportListsAsyncTaskResult asyncTaskResult) {
                // The callback can arrive after the fragment has been detached; returning here
                // skips every view update and the dismissLoading call.
                if (!isAdded()) return;
                if (asyncTaskResult != null) {
                    if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getApplication(), asyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String messageString) {
                                if(page == 0) {
                                    showLoadError(messageString);
                                }
                            }
                        });
                    } else {
                        brandRankVos = asyncTaskResult.getBrandRankVos();
                        // An empty or null list toasts through showEmptyMessage, then clears the
                        // chart by animating an empty item list over 1500.
                        if(CollectionUtils.isEmpty(brandRankVos)) {
                            showEmptyMessage(asyncTaskResult, page);
                            List<Item> items = new ArrayList<>();
                            chart.setData(items);
                            chart.start(1500);
                        } else {
                            List<Item> items = new ArrayList<>();
                            // One bar per brand, in the order the result lists them. The bar value
                            // is moneyRate run through formatToInteger and parsed back to a float,
                            // and the label joins the name, formatMoneyWithUnit's text and 元.
                            for(int i=0;i<brandRankVos.size();i++){
                                // The label carries the profit rate only in the branch where
                                // showProfit is false; the other branch ends after the
                                // money.
                                if(BooleanUtils.isFalse(showProfit)) {
                                    items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(brandRankVos.get(i).getMoneyRate())), brandRankVos.get(i).getName() + "(" + formatMoneyWithUnit(brandRankVos.get(i).getTotalMoney()) + "元," + NumberFormatUtils.formatToGroupDecimal(brandRankVos.get(i).getTotalPofitRate()) + "%)"));
                                } else{
                                    items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(brandRankVos.get(i).getMoneyRate())), brandRankVos.get(i).getName() + "(" + formatMoneyWithUnit(brandRankVos.get(i).getTotalMoney()) + "元)"));
                                }
                            }
                            chart.setData(items);
                            chart.start(1500);
                        }
                        // The chart's error view is hidden only when brands arrived, so an empty
                        // success leaves any earlier error view in place.
                        if(CollectionUtils.isNotEmpty(brandRankVos)) {
                            chartLoadErrorManager.hide();
                        }
                    }
                } else {
                    // A null result only shows a toast, and the chart's error view is not shown
                    // for it.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), asyncTaskResult, R.string.loading_fail));
                }
                // While attached, dismissLoading runs on every path, so the loading indicator never
                // outlives a callback.
                dismissLoading();
            }

            // The retry action always reloads page 0 and shows the loading indicator first.
            // loadBrandRank reads the filters field at click time, so it sends whichever array was
            // built last.
            public void showLoadError(String messageString) {
                    chartLoadErrorManager.show(messageString, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            showLoading();
                            loadBrandRank(0);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
            }
        });
        loadCustomerAnalysisReportListsAsyncTask.execute();
    }

    /**
     * Mirrors loadBrandRank, but fills saleRankVos from the result and asks the task for the goods
     * report type.
     */
    private void loadGoodsRank(final int page) {
        LoadCustomerAnalysisReportListsAsyncTask loadCustomerAnalysisReportListsAsyncTask = new LoadCustomerAnalysisReportListsAsyncTask(getActivity(), page, ReportType_Goods, filters, null);
        loadCustomerAnalysisReportListsAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerAnalysisReportListsAsyncTaskResult asyncTaskResult) {
                if (!isAdded()) return;
                if (asyncTaskResult != null) {
                    if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getApplication(), asyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String messageString) {
                                if(page == 0) {
                                    showLoadError(messageString);
                                }
                            }
                        });
                    } else {
                        // Stored in the field, so the list survives after the callback returns.
                        saleRankVos = asyncTaskResult.getSaleRankVos();
                        if(CollectionUtils.isEmpty(saleRankVos)) {
                            showEmptyMessage(asyncTaskResult, page);
                            List<Item> items = new ArrayList<>();
                            chart.setData(items);
                            chart.start(1500);
                        } else {
                            List<Item> items = new ArrayList<>();
                            for(int i=0;i<saleRankVos.size();i++){
                                if(BooleanUtils.isFalse(showProfit)) {
                                    // The profit rate is formatted with formatToGroupDecimal and
                                    // gets a percent sign; it is added only on the
                                    // showProfit-false branch, matching the brand chart.
                                    String profit = NumberFormatUtils.formatToGroupDecimal(saleRankVos.get(i).getTotalPofitRate()) + "%";
                                    items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleRankVos.get(i).getMoneyRate())), saleRankVos.get(i).getName() + "(" + formatMoneyWithUnit(saleRankVos.get(i).getTotalMoney()) + "元," + profit + ")"));
                                } else{
                                    items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleRankVos.get(i).getMoneyRate())), saleRankVos.get(i).getName() + "(" + formatMoneyWithUnit(saleRankVos.get(i).getTotalMoney()) + "元)"));
                                }
                            }
                            chart.setData(items);
                            chart.start(1500);
                        }
                        // Same rule as the brand chart: the error view is hidden only when goods
                        // arrived.
                        if(CollectionUtils.isNotEmpty(saleRankVos)) {
                            chartLoadErrorManager.hide();
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), asyncTaskResult, R.string.loading_fail));
                }

                // Runs on every branch once the fragment is still attached.
                dismissLoading();
            }

            // Retries page 0 of the goods ranking and reads the filters field at click time.
            public void showLoadError(String messageString) {
                    chartLoadErrorManager.show(messageString, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            showLoading();
                            loadGoodsRank(0);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
            }
        });
        loadCustomerAnalysisReportListsAsyncTask.execute();
    }



    /**
     * Page 0 uses the no_data text and any later page uses no_more_data; in both cases the
     * resource is passed to getMessageString together with the result.
     */
    private void showEmptyMessage(AsyncTaskResult asyncTaskResult, int page) {
        if(page == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), asyncTaskResult, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), asyncTaskResult, R.string.no_more_data));
        }
    }

    /**
     * Formats the amount with formatToInteger. If the text contains the ten_thousand string
     * resource, only its last character is drawn at the text_small size; otherwise the text has no
     * span. This assumes the unit is the final single character.
     */
    private SpannableStringBuilder formatMoneyWithUnit(BigDecimal money) {
        String amountStr = NumberFormatUtils.formatToInteger(money);
        SpannableStringBuilder style = new SpannableStringBuilder(amountStr);
        if (amountStr.contains(getString(R.string.ten_thousand))) {
            style.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), style.length() - 1, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and is marked ended after it, so the tracing covers
        // the superclass's creation work.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // The pause hook records whether the fragment is visible before the superclass pauses it.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // The begin and end resume hooks bracket super.onResume.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.view.CustomerAnalysisGoodsFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.view.CustomerAnalysisGoodsFragment");
    }

    @Override
    public void onStart() {
        // The start hooks bracket super.onStart in the same way as the resume hooks.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.view.CustomerAnalysisGoodsFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.view.CustomerAnalysisGoodsFragment");
    }

}
