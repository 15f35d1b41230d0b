/*
 * Shows sales analysis for one goods item over a date range, broken down by customer, inside a
 * report screen. On view creation it reads the date range and goods id from the fragment arguments
 * and starts two asynchronous loads. The first load fills the customer count, the coverage rate
 * and three ranked rows; the second fills a horizontal bar chart. Both loads write their
 * parameters into static filter objects owned by the task classes and share the `filters` field.
 * Two tabs switch the sort order of the ranked rows and reload only that first query.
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
 * Fragment whose NBS calls in the lifecycle and click methods bracket the normal Android callbacks
 * with tracing hooks.
 */
@NBSInstrumented
public class GoodsAnalysisCustomerFragment extends BaseActivity.BaseFragment implements View.OnClickListener{
    public NBSTraceUnit _nbs_trace;

	/**
	 * Tabs that choose between the top ranked customers and the lowest ranked ones; clicking
	 * either re-runs the summary query with a different sort order.
	 */
	private TextView topThreeTab;
    private TextView afterThreeTab;
    private TextView customerCountText;
    private TextView customerCoverText;

    /**
     * Each manager overlays its own area with an error message and retry button: one covers the
     * count area, the other covers the chart, so each load fails independently.
     */
    private LoadErrorViewManager countLoadErrorManager;
    private LoadErrorViewManager chartLoadErrorManager;

    /**
     * Rows from the latest chart query; replaced on each successful load and read only while
     * building chart items.
     */
    private List<SaleReportVo> saleReportList;

    /**
     * Last summary result, kept so the success callback can check it for null before rendering.
     */
    private BrandAnalysisVo brandAnalysis;
    public static String ReportType_Customer = "customer";
    /**
     * Both queries in this fragment use the customer report type; the chart query passes the
     * constant directly rather than this field.
     */
    private String reportType = ReportType_Customer;
    /**
     * Holds whichever filter array was prepared last; each prepare method replaces it before
     * starting its task, and any later retry reads the current value.
     */
    private FieldFilter[] filters;
    /**
     * Starts as the descending money order to match the initially highlighted top-three tab; the
     * tab handler swaps it between descending and ascending.
     */
    private FieldOrder[] orders = LoadGoodsAnalysisReportAsyncTask.totalMoneyDescOrders;

    private Date startDate;
    private Date endDate;
    private String goodsId;

    //第一位
    private TextView topOneMoney;
    private TextView topOneNum;
    private TextView topOneGoodName;

    //第二位
    private TextView topTwoMoney;
    private TextView topTwoNum;
    private TextView topTwoGoodName;

    //第三位
    private TextView topThreeMoney;
    private TextView topThreeNum;
    private TextView topThreeGoodName;

    /**
     * Stays false unless initViews finds a profit permission code for a non-boss role under the
     * management app authorization; it selects which label format the chart builds.
     */
    private Boolean hasProfitPermission = false;

    /**
     * The ranked rows from the summary result; only the first three entries are ever shown.
     */
    private List<SaleReportVo> customerList;

    private HorizontalBarChart chart;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "ue.ykx.report.GoodsAnalysisCustomerFragment", container);
		View view = inflater.inflate(R.layout.fragment_goods_analysis_customer, container, false);

        initViews(view);
        initData();

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.report.GoodsAnalysisCustomerFragment");
		return view;
	}
    /**
     * Creates the chart and both error managers, decides the profit flag, then binds the text
     * views and click listeners.
     */
    private void initViews(View view) {
        chart = (HorizontalBarChart) view.findViewById(R.id.chart);
        countLoadErrorManager = new LoadErrorViewManager(getActivity(), view, view.findViewById(R.id.count));
        chartLoadErrorManager = new LoadErrorViewManager(getActivity(), view, chart);

        // The permission scan runs only under the management app authorization and only when the
        // last role is not boss; in every other case the flag keeps its default false.
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(),
                LoginAuthorization.mgmtApp)) {
            if(!EnterpriseUser.Role.boss.equals(PrincipalUtils.getLastRole(getActivity()))){
                List<RoleAppPermission> list = PrincipalUtils.getRoleAppPermissionList();
                if(CollectionUtils.isNotEmpty(list) && list.size()>0) {
                    // Any entry whose code equals the profit code sets the flag; later entries
                    // never set it back to false, so one match is enough.
                    for (RoleAppPermission p : list) {
                        if (p.getCode().equals(RoleAppPermission.Code.profit)) {
                            hasProfitPermission = true;
                        }
                    }
                } else {
                    // An empty or null permission list explicitly leaves the flag false.
                    hasProfitPermission = false;
                }
            }
        }

        initTextViews(view);
        initClick();
    }

    /**
     * Requires arguments holding Date values under "mStartDate" and "mEndDate" and a goods id
     * under "mId". The start is widened to the first second of its day and the end to the last
     * second of its day, so both boundary days are fully covered. It then fires the summary query
     * and the chart query in that order.
     */
    private void initData(){
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date)getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date)getArguments().getSerializable("mEndDate"));
        goodsId = getArguments().getString("mId");

        prepareBrandAnalysisFilters(startDate,endDate,goodsId,reportType);
        // This replaces the `filters` field, but the summary task has already been built with the
        // earlier array, so its in-flight request keeps the summary filters.
        prepareSaleReportFilters(startDate,endDate,goodsId,ReportType_Customer);
    }

    private void initTextViews(View view) {
        topOneMoney = (TextView)view.findViewById(R.id.top_one_money);
        topOneNum = (TextView)view.findViewById(R.id.top_one_num);
        topOneGoodName = (TextView)view.findViewById(R.id.top_one_good_name);

        topTwoMoney = (TextView)view.findViewById(R.id.top_two_money);
        topTwoNum = (TextView)view.findViewById(R.id.top_two_num);
        topTwoGoodName = (TextView)view.findViewById(R.id.top_two_good_name);

        topThreeMoney = (TextView)view.findViewById(R.id.top_three_money);
        topThreeNum = (TextView)view.findViewById(R.id.top_three_num);
        topThreeGoodName = (TextView)view.findViewById(R.id.top_three_good_name);

        topThreeTab = (TextView) view.findViewById(R.id.top_three);
        afterThreeTab = (TextView) view.findViewById(R.id.after_three);

        customerCountText = (TextView)view.findViewById(R.id.txt_number_of_customers);
        customerCoverText = (TextView)view.findViewById(R.id.txt_customer_coverage);

        // Highlights the top-three tab at start to match the default descending order.
        topThreeTab.setTextColor(getResources().getColor(R.color.dark_blue));

    }

    /**
     * Resets both tabs to gray text on the normal background, then colors only the chosen tab dark
     * blue, so exactly one tab appears selected.
     */
    private void selectTab(TextView selectedTab) {
        topThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        afterThreeTab.setTextColor(getResources().getColor(R.color.gray_text));

        topThreeTab.setBackgroundResource(R.color.normality_color);
        afterThreeTab.setBackgroundResource(R.color.normality_color);

        selectedTab.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    private void initClick() {
        topThreeTab.setOnClickListener(this);
        afterThreeTab.setOnClickListener(this);
    }

    /**
     * Either tab re-runs the summary query with the new order; the chart is not reloaded, so it
     * keeps its earlier data.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.top_three:
                selectTab(topThreeTab);
                orders = LoadGoodsAnalysisReportAsyncTask.totalMoneyDescOrders;
                prepareBrandAnalysisFilters(startDate,endDate,goodsId,reportType);
                break;
            case R.id.after_three:
                selectTab(afterThreeTab);
                orders = LoadGoodsAnalysisReportAsyncTask.totalMoneyAscOrders;
                prepareBrandAnalysisFilters(startDate,endDate,goodsId,reportType);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

	/**
	 * Writes the values into static filter instances on the task class and then collects them in a
	 * fixed order: start, end, goods id, report type. Dates are sent as epoch milliseconds.
	 * Because the filter objects are static, the values persist on them after this call returns.
	 */
	private void prepareBrandAnalysisFilters(Date startDate, Date endDate, String goodsId,
			String reportType2) {
		filters = new FieldFilter[4];
		
		LoadGoodsAnalysisReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
		LoadGoodsAnalysisReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
		LoadGoodsAnalysisReportAsyncTask.goodsIdFieldFilter.setValue(goodsId);
		LoadGoodsAnalysisReportAsyncTask.reportTypeFieldFilter.setValue(reportType2);
		
		filters[0] = LoadGoodsAnalysisReportAsyncTask.startDateFieldFilter;
		filters[1] = LoadGoodsAnalysisReportAsyncTask.endDateFieldFilter;
		filters[2] = LoadGoodsAnalysisReportAsyncTask.goodsIdFieldFilter;
		filters[3] = LoadGoodsAnalysisReportAsyncTask.reportTypeFieldFilter;
		
		// Loading starts right away, so every call to this method also issues a request.
		loadBrandAnalysis();
	}

    /**
     * Shows the progress indicator, builds a summary task from the current `filters` and `orders`,
     * and renders or reports errors in the callback. Every branch of the callback ends by
     * dismissing the indicator.
     */
    private void loadBrandAnalysis() {
        showLoading();

        LoadGoodsAnalysisReportAsyncTask task = new LoadGoodsAnalysisReportAsyncTask(getActivity(), filters, orders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAnalysisReportAsyncTaskResult result) {
                // A null result skips the status check and goes straight to the error view, plus a
                // long toast with the fallback loading-failure text.
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        brandAnalysis = result.getBrandAnalysisVo();
                        // A successful status with no payload is still treated as a failure, so
                        // the count area never renders from a null object.
                        if(brandAnalysis != null){
                        	showBrandAnalysis(brandAnalysis);
                        	countLoadErrorManager.hide();
                        } else {
                        	showBrandError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                        }
                    } else {
                        // Non-success results go through the shared handler, which reports any
                        // load error through the callback to this fragment's error view.
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            public void loadError(String message) {
                                showBrandError(message);
                            }
                        });
                    }
                } else {
                    showBrandError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }

                dismissLoading();
            }

            // The retry button rebuilds the task from the `filters` and `orders` fields as they
            // are at click time, not from the values of the failed request.
            private void showBrandError(String message) {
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
	 * Fills the count and coverage texts, then the ranked rows. Coverage is formatted as a grouped
	 * decimal with "%" appended. Only list positions 0, 1 and 2 map to rows; extra entries are
	 * skipped. With fewer than three entries, the unused rows keep their previous text.
	 */
	private void showBrandAnalysis(BrandAnalysisVo brandAnalysis) {
    	customerCountText.setText(NumberFormatUtils.formatToInteger(brandAnalysis.getCustomerAchieveNums()));
    	customerCoverText.setText(NumberFormatUtils.formatToGroupDecimal(brandAnalysis.getCustomerCoverRate())+"%");

        if(brandAnalysis.getCustomerLists() != null){
            customerList = brandAnalysis.getCustomerLists();

            // Each pass starts with an empty quantity string, so one row's quantity never leaks
            // into the next.
            for(int i = 0; i < customerList.size(); i ++){
                String totalNum = "";

                switch (i){
                    case 0:
                        // The quantity text joins up to three parts in a fixed order: large,
                        // middle, loose. A part is added only when its quantity is non-zero, and
                        // each is followed by its unit or by the fallback label "整", "中" or "散"
                        // when the unit text is empty. For example, a large part of 2 and a loose
                        // part of 5 with no middle part yield the formatted 2, the large unit, the
                        // formatted 5 and the loose unit, with no separators.
                        if(NumberUtils.isNotZero(customerList.get(i).getLuQty())){
                            totalNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(0).getLuUnit())) ? "整" :ObjectUtils.toString(customerList.get(0).getLuUnit()));
                        }
                        if(NumberUtils.isNotZero(customerList.get(i).getMidQty())){
                            totalNum = totalNum + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(0).getMidUnit())) ? "中" :ObjectUtils.toString(customerList.get(0).getMidUnit()));
                        }
                        if(NumberUtils.isNotZero(customerList.get(i).getQty())){
                            totalNum = totalNum + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(0).getUnit())) ? "散" :ObjectUtils.toString(customerList.get(0).getUnit()));
                        }

                        topOneGoodName.setText(customerList.get(i).getName());
                        // Money is formatted as an integer with "元" appended.
                        topOneMoney.setText(NumberFormatUtils.formatToInteger(customerList.get(i).getMoney()) + "元");
                        // When all three quantities are zero the string stays empty, and "0" is
                        // shown instead of a blank.
                        topOneNum.setText(StringUtils.isEmpty(totalNum)?"0":totalNum);
                        break;
                    case 1:
                        // Same quantity-building rules as the first row, written into the second
                        // row's views.
                        if(NumberUtils.isNotZero(customerList.get(i).getLuQty())){
                            totalNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(0).getLuUnit())) ? "整" :ObjectUtils.toString(customerList.get(0).getLuUnit()));
                        }
                        if(NumberUtils.isNotZero(customerList.get(i).getMidQty())){
                            totalNum = totalNum + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(0).getMidUnit())) ? "中" :ObjectUtils.toString(customerList.get(0).getMidUnit()));
                        }
                        if(NumberUtils.isNotZero(customerList.get(i).getQty())){
                            totalNum = totalNum + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(0).getUnit())) ? "散" :ObjectUtils.toString(customerList.get(0).getUnit()));
                        }

                        topTwoGoodName.setText(customerList.get(i).getName());
                        topTwoMoney.setText(NumberFormatUtils.formatToInteger(customerList.get(i).getMoney()) + "元");
                        topTwoNum.setText(StringUtils.isEmpty(totalNum)?"0":totalNum);
                        break;
                    case 2:
                        // Same quantity-building rules again, written into the third row's views.
                        if(NumberUtils.isNotZero(customerList.get(i).getLuQty())){
                            totalNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(0).getLuUnit())) ? "整" :ObjectUtils.toString(customerList.get(0).getLuUnit()));
                        }
                        if(NumberUtils.isNotZero(customerList.get(i).getMidQty())){
                            totalNum = totalNum + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(0).getMidUnit())) ? "中" :ObjectUtils.toString(customerList.get(0).getMidUnit()));
                        }
                        if(NumberUtils.isNotZero(customerList.get(i).getQty())){
                            totalNum = totalNum + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(0).getUnit())) ? "散" :ObjectUtils.toString(customerList.get(0).getUnit()));
                        }

                        topThreeGoodName.setText(customerList.get(i).getName());
                        topThreeMoney.setText(NumberFormatUtils.formatToInteger(customerList.get(i).getMoney()) + "元");
                        topThreeNum.setText(StringUtils.isEmpty(totalNum)?"0":totalNum);
                        break;
                }
            }
        }
    }

    /**
     * Mirrors the summary preparation, but uses the static filters of the list task class, and it
     * also replaces the shared `filters` field. It always starts from the first page.
     */
    private void prepareSaleReportFilters(Date startDate, Date endDate, String goodsId,
                                         String reportType2) {
        filters = new FieldFilter[4];

        LoadGoodsAnalysisReportListsAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadGoodsAnalysisReportListsAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadGoodsAnalysisReportListsAsyncTask.goodsIdFieldFilter.setValue(goodsId);
        LoadGoodsAnalysisReportListsAsyncTask.reportTypeFieldFilter.setValue(reportType2);

        filters[0] = LoadGoodsAnalysisReportListsAsyncTask.startDateFieldFilter;
        filters[1] = LoadGoodsAnalysisReportListsAsyncTask.endDateFieldFilter;
        filters[2] = LoadGoodsAnalysisReportListsAsyncTask.goodsIdFieldFilter;
        filters[3] = LoadGoodsAnalysisReportListsAsyncTask.reportTypeFieldFilter;

        loadSaleReports(0);
    }

    /**
     * Requests one page of customer rows with no sort order and turns them into chart bars. Every
     * shown call passes page 0, so the later-page branches apply only to callers that pass a
     * higher index.
     */
    private void loadSaleReports(final int pageIndex) {
        showLoading();

        LoadGoodsAnalysisReportListsAsyncTask task = new LoadGoodsAnalysisReportListsAsyncTask(getActivity(),
                pageIndex, ReportType_Customer, filters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAnalysisReportListsAsyncTaskResult result) {
                // The callback can arrive after the fragment is detached, when its views and
                // resources are no longer usable, so it returns early and leaves the indicator as
                // it is.
                if (!isAdded()) return;
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        saleReportList = result.getSaleReportVos();
                        // An empty page shows a toast and resets the chart with an empty list; the
                        // chart still animates for 1500 ms, so the old bars are cleared visibly.
                        if (CollectionUtils.isEmpty(saleReportList)) {
                            showEmptyMessage(result, pageIndex);

                            List<Item> items = new ArrayList<Item>();
                            chart.setData(items);
                            chart.start(1500);
                        } else {
                            List<Item> items = new ArrayList<Item>();
                            for (int i = 0; i < saleReportList.size(); i++) {
                                // Each bar's value is the money rate, formatted to an integer and
                                // parsed as a float. The label holds the name and formatted money;
                                // when the flag is false it also holds the profit rate with "%".
                                if(BooleanUtils.isFalse(hasProfitPermission)){
                                    items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportList.get(i).getMoneyRate())), saleReportList.get(i).getName()  + "(" + formatMoneyWithUnit(saleReportList.get(i).getMoney()) + "元," + NumberFormatUtils.formatToGroupDecimal(saleReportList.get(i).getProfitRate()) + "%)"));
                                } else {
                                    items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportList.get(i).getMoneyRate())), saleReportList.get(i).getName()  + "(" + formatMoneyWithUnit(saleReportList.get(i).getMoney()) + "元," + ")"));
                                }
                            }
                            chart.setData(items);
                            chart.start(1500);
                        }

                        // The chart error view is hidden only when rows arrived, so an empty
                        // result leaves any earlier error view in place.
                        if (CollectionUtils.isNotEmpty(saleReportList)) {
                            chartLoadErrorManager.hide();
                        }
                    } else {
                        // Errors here are resolved with the application context, and only a
                        // first-page failure replaces the chart with the retry view.
                        AsyncTaskUtils.handleMessage(getApplication(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            public void loadError(String message) {
                                if (pageIndex == 0) {
                                    showLoadError(message);
                                }
                            }
                        });
                    }
                } else {
                    // A null result shows only a toast: no retry view is offered and the chart
                    // keeps its previous data.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }

                dismissLoading();
            }

            // Retrying always reloads page 0, using whatever `filters` holds when the button is
            // pressed.
            public void showLoadError(String message) {
                chartLoadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadSaleReports(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Chooses the fallback text by page: no data for the first page, no more data for later pages.
     * The result is passed along with it so the shared utility can build the message.
     */
    private void showEmptyMessage(AsyncTaskResult result, int pageIndex) {
        if (pageIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_more_data));
        }
    }

    /**
     * Formats money as an integer string. If that string contains the localized ten-thousand unit,
     * the span shrinks exactly one character, the last one, to the small text size. This assumes
     * the unit is a single character at the end of the string; otherwise a different character is
     * resized.
     */
    private SpannableStringBuilder formatMoneyWithUnit(BigDecimal money) {
        String moneyStr = NumberFormatUtils.formatToInteger(money);
        SpannableStringBuilder builder = new SpannableStringBuilder(moneyStr);
        if (moneyStr.contains(getString(R.string.ten_thousand))) {
            builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), builder.length() - 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before the superclass callback so the whole creation is measured, and it
        // ends after.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // The session pause is recorded before the superclass pause, along with whether the
        // fragment is currently visible.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Begin and end hooks wrap the superclass resume so the time spent resuming is measured.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "ue.ykx.report.GoodsAnalysisCustomerFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.report.GoodsAnalysisCustomerFragment");
    }

    @Override
    public void onStart() {
        // The start hooks wrap the superclass onStart in the same way as resume.
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.report.GoodsAnalysisCustomerFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.report.GoodsAnalysisCustomerFragment");
    }

}
