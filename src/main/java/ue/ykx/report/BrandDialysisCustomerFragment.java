/*
 * Shows the customer side of a brand analysis for one brand over a date range: a summary card with
 * customer count, coverage rate and three ranked customers, plus a horizontal bar chart of
 * per-customer sales. initData reads the dates and brand name from the fragment arguments and
 * starts two independent async loads. setmParame fills the summary task's static filters and calls
 * loadBrandAnalysis; loadReportLists does the same for the list task and calls loadSaleReports.
 * Both write the single fieldFilters field and read it when they build their task, so a retry uses
 * whichever array was built last. The two tabs only change sortOrders and rerun the summary load,
 * and each load reports failure through its own LoadErrorViewManager with a retry click.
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
 * 品牌分析页文件
 */
@NBSInstrumented
public class BrandDialysisCustomerFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    private HorizontalBarChart barChart;

    /**
     * countLoadErrorManager covers the summary area (R.id.count) and chartLoadErrorManager covers
     * the chart; each is hidden only after its own successful load.
     */
    private LoadErrorViewManager countLoadErrorManager,chartLoadErrorManager;
    /**
     * Report type for customer statistics. The list task receives it both through its report-type
     * filter and as a constructor argument.
     */
    public static String ReportType_Customer = "customer";//客户统计
    /**
     * Holds the same value as ReportType_Customer; this field is the one setmParame receives for
     * the summary query.
     */
    private  String ReportType = "customer";
    private BrandAnalysisVo brandAnalysisVo;//统计结果
    /**
     * Starts as descending by total money to match the top-three tab, which bindTopViews
     * highlights first; onClick switches it between the descending and ascending orders.
     */
    private FieldOrder[] sortOrders = LoadBrandAnalysisReportAsyncTask.totalMoneyDescOrders;

    private Date startDate;//开始时间
    private Date endDate;//结束时间
    private String brandName;//品牌名称

    /**
     * customerLists holds the ranked rows of the last summary result, and saleReportVos holds the
     * rows of the last chart page.
     */
    private List<SaleReportVo> customerLists;
    private List<SaleReportVo> saleReportVos;
    /**
     * Filter array from the most recent query build. setmParame and loadReportLists each replace
     * it with a new four-slot array in the same slot order: start, end, brand, type.
     */
    private FieldFilter[] fieldFilters;

    private TextView topOneMoneyText,topOneNumText,topOneGoodNameText;//第一条数据
    private TextView topTwoMoneyText,topTwoNumText,topTwoGoodNameText;//第二条数据
    private TextView topThreeMoneyText,topThreeNumText,topThreeGoodNameText;//第三条数据

    private TextView topThreeTab,afterThreeTab;//前三 后三

    private TextView customerNumberText,customerCoverageText;//客户数量 客户覆盖率

    /**
     * Set to true only when the user has the management-app authorization, the last role is not
     * boss, and the role permission list holds the profit code; otherwise it stays false.
     * loadSaleReports picks the bar label format from it.
     */
    private Boolean hasProfitPermission = false;

    public NBSTraceUnit _nbs_trace;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before initData because initData starts the loads whose callbacks write
        // into those views; the NBS calls bracket the work for the monitoring agent.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"ue.ykx.report.BrandDialysisCustomerFragment",container);
        View rootView = inflater.inflate(R.layout.fragment_brand_dialysis_customer, container, false);
        initView(rootView);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"ue.ykx.report.BrandDialysisCustomerFragment");
        return rootView;
    }

    private void initView(View rootView) {
        barChart = (HorizontalBarChart) rootView.findViewById(R.id.chart);

        countLoadErrorManager = new LoadErrorViewManager(getActivity(),rootView,rootView.findViewById(R.id.count));
        chartLoadErrorManager = new LoadErrorViewManager(getActivity(),rootView,barChart);

        // Any matching permission entry sets the flag. The loop does not stop early, and a
        // non-matching entry never clears the flag.
        if(PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) {
            if(!EnterpriseUser.Role.boss.equals(PrincipalUtils.getLastRole(getActivity()))){
                List<RoleAppPermission> mRoleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
                if(CollectionUtils.isNotEmpty(mRoleAppPermissionList)&&mRoleAppPermissionList.size()>0){
                    for(RoleAppPermission mRoleAppPermission:mRoleAppPermissionList){
                        if(mRoleAppPermission.getCode().equals(RoleAppPermission.Code.profit)){
                            hasProfitPermission = true;
                        }
                    }
                }else {
                    hasProfitPermission = false;
                }
            }
        }

        bindTopViews(rootView);
        initClick();
    }
    private void initData() {
        // Widens the range to whole days: the start moves to the first second of its day and the
        // end to the last second of its day, so picking a single day covers all of it. The
        // arguments mStartDate, mEndDate and mBrandName must be set by whoever creates the
        // fragment.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        brandName = getArguments().getString("mBrandName");

        // The summary and chart loads start one after the other and run independently. The first
        // task is given its array reference before loadReportLists builds a new one, so the second
        // build does not replace that reference.
        setmParame(startDate,endDate,brandName,ReportType);
        loadReportLists(startDate,endDate,brandName,ReportType_Customer);

    }

    private void bindTopViews(View view) {
        topOneMoneyText = (TextView) view.findViewById(R.id.top_one_money);
        topOneNumText = (TextView) view.findViewById(R.id.top_one_num);
        topOneGoodNameText = (TextView) view.findViewById(R.id.top_one_good_name);

        topTwoMoneyText = (TextView) view.findViewById(R.id.top_two_money);
        topTwoNumText = (TextView) view.findViewById(R.id.top_two_num);
        topTwoGoodNameText = (TextView) view.findViewById(R.id.top_two_good_name);

        topThreeMoneyText = (TextView) view.findViewById(R.id.top_three_money);
        topThreeNumText = (TextView) view.findViewById(R.id.top_three_num);
        topThreeGoodNameText = (TextView) view.findViewById(R.id.top_three_good_name);

        topThreeTab = (TextView) view.findViewById(R.id.top_three);
        afterThreeTab = (TextView) view.findViewById(R.id.after_three);

        customerNumberText = (TextView) view.findViewById(R.id.txt_number_of_customers);
        customerCoverageText = (TextView) view.findViewById(R.id.txt_customer_coverage);

        // This initial highlight matches the default descending sortOrders.
        topThreeTab.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    /**
     * Resets both tabs to gray text on the normal background, then recolors only the chosen tab's
     * text; its background stays the normal one.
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
        // Both tabs keep the same dates, brand and type and reload only the summary card with the
        // new order; the chart is not reloaded. With ascending money order, the three slots show
        // the smallest customers.
        switch (v.getId()) {
            case R.id.top_three:
                highlightTab(topThreeTab);
                sortOrders = LoadBrandAnalysisReportAsyncTask.totalMoneyDescOrders;
                setmParame(startDate,endDate,brandName,ReportType);
                break;
            case R.id.after_three:
                highlightTab(afterThreeTab);
                sortOrders = LoadBrandAnalysisReportAsyncTask.totalMoneyAscOrders;
                setmParame(startDate,endDate,brandName,ReportType);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private  void setmParame(Date mStartDate,Date mEndDate,String brand,String type){
        //构建查询条件
        fieldFilters = new FieldFilter[4];
        // These filters are static fields of the task class, so every call overwrites their values
        // in place and any other user of those fields sees the change. Dates go in as epoch
        // milliseconds.
        LoadBrandAnalysisReportAsyncTask.startDateFieldFilter.setValue(mStartDate.getTime());
        LoadBrandAnalysisReportAsyncTask.endDateFieldFilter.setValue(mEndDate.getTime());
        LoadBrandAnalysisReportAsyncTask.brandNamesFieldFilter.setValue(brand);
        LoadBrandAnalysisReportAsyncTask.reportTypeFieldFilter.setValue(type);
        fieldFilters[0] = LoadBrandAnalysisReportAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadBrandAnalysisReportAsyncTask.endDateFieldFilter;
        fieldFilters[2] = LoadBrandAnalysisReportAsyncTask.brandNamesFieldFilter;
        fieldFilters[3] = LoadBrandAnalysisReportAsyncTask.reportTypeFieldFilter;

        loadBrandAnalysis();
    }

    /**加载品牌分析报表**/
    private void loadBrandAnalysis(){
        // The task takes the current fieldFilters and sortOrders when it is constructed. The retry
        // in showError calls this method again, so it uses whatever those fields hold at click
        // time.
        final LoadBrandAnalysisReportAsyncTask loadBrandAnalysisReportAsyncTask = new LoadBrandAnalysisReportAsyncTask(getActivity(), fieldFilters,sortOrders);
        loadBrandAnalysisReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadBrandAnalysisReportAsyncTaskResult loadBrandAnalysisReportAsyncTaskResult) {

                // Three outcomes reach the summary error view: a non-success status (through
                // handleMessage's callback), a success without a BrandAnalysisVo, and a null
                // result, which also shows a long toast. dismissLoading runs after every outcome.
                if (loadBrandAnalysisReportAsyncTaskResult != null) {
                    if (loadBrandAnalysisReportAsyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), loadBrandAnalysisReportAsyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showError(message);
                            }
                        });

                    } else {
                        brandAnalysisVo = loadBrandAnalysisReportAsyncTaskResult.getBrandAnalysisVo();
                        if(brandAnalysisVo != null) {
                            showBrandAnalysis(brandAnalysisVo);
                            countLoadErrorManager.hide();
                        }else {
                            showError(AsyncTaskUtils.getMessageString(getActivity(),loadBrandAnalysisReportAsyncTaskResult, R.string.loading_fail));
                        }
                    }
                } else {
                    showError(AsyncTaskUtils.getMessageString(getActivity(),loadBrandAnalysisReportAsyncTaskResult, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(),loadBrandAnalysisReportAsyncTaskResult, R.string.loading_fail));
                }
                dismissLoading();
            }

            private void showError(String message){
                // Retry shows the loading indicator first; dismissLoading in the new load's
                // callback hides it again.
                countLoadErrorManager.show(message, new View.OnClickListener() {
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
        loadBrandAnalysisReportAsyncTask.execute();
    }


    private void showBrandAnalysis(BrandAnalysisVo brandAnalysisVo) {
        customerNumberText.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getCustomerAchieveNums()));
        customerCoverageText.setText(NumberFormatUtils.formatToGroupDecimal(brandAnalysisVo.getCustomerCoverRate())+"%");

        // Only the first three rows fill the three slots, and later rows are visited but matched
        // by no case. With fewer than three rows, the unfilled slots keep their earlier text.
        if( brandAnalysisVo.getCustomerLists() != null){
            customerLists = brandAnalysisVo.getCustomerLists();
            for(int i = 0;i < customerLists.size();i++){//前三条数据分别显示
                // The quantity text joins the whole, middle and loose parts. Each part is added
                // only when non-zero and is followed by its unit name, or by 整, 中 or 散 when that
                // unit is blank. For example, a row with non-zero whole and loose quantities, zero
                // middle quantity and blank units reads as the whole number then 整, then the loose
                // number then 散. A row with all quantities zero shows 0.
                String mContent = "";//数量文字，整中散
                switch (i){
                    case 0:
                        if (NumberUtils.isNotZero(customerLists.get(i).getLuQty())) mContent = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getLuQty())+(StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(0).getLuUnit()))?"整":ObjectUtils.toString(customerLists.get(0).getLuUnit()));
                        if (NumberUtils.isNotZero(customerLists.get(i).getMidQty())) mContent += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getMidQty())+(StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(0).getMidUnit()))?"中":ObjectUtils.toString(customerLists.get(0).getMidUnit()));
                        if (NumberUtils.isNotZero(customerLists.get(i).getQty())) mContent += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getQty())+(StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(0).getUnit()))?"散":ObjectUtils.toString(customerLists.get(0).getUnit()));
                        topOneGoodNameText.setText(customerLists.get(i).getName());
                        topOneMoneyText.setText(NumberFormatUtils.formatToInteger(customerLists.get(i).getMoney())+"元");
                        topOneNumText.setText(StringUtils.isEmpty(mContent)?"0":mContent);
                        break;
                    case 1:
                        if (NumberUtils.isNotZero(customerLists.get(i).getLuQty())) mContent = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getLuQty())+(StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getLuUnit()))?"整":ObjectUtils.toString(customerLists.get(i).getLuUnit()));
                        if (NumberUtils.isNotZero(customerLists.get(i).getMidQty())) mContent += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getMidQty())+(StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getMidUnit()))?"中":ObjectUtils.toString(customerLists.get(i).getMidUnit()));
                        if (NumberUtils.isNotZero(customerLists.get(i).getQty())) mContent += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getQty())+(StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getUnit()))?"散":ObjectUtils.toString(customerLists.get(i).getUnit()));
                        topTwoGoodNameText.setText(customerLists.get(i).getName());
                        topTwoMoneyText.setText(NumberFormatUtils.formatToInteger(customerLists.get(i).getMoney())+"元");
                        topTwoNumText.setText(StringUtils.isEmpty(mContent)?"0":mContent);
                        break;
                    case 2:
                        if (NumberUtils.isNotZero(customerLists.get(i).getLuQty())) mContent = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getLuQty())+(StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getLuUnit()))?"整":ObjectUtils.toString(customerLists.get(i).getLuUnit()));
                        if (NumberUtils.isNotZero(customerLists.get(i).getMidQty())) mContent += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getMidQty())+(StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getMidUnit()))?"中":ObjectUtils.toString(customerLists.get(i).getMidUnit()));
                        if (NumberUtils.isNotZero(customerLists.get(i).getQty())) mContent += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getQty())+(StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getUnit()))?"散":ObjectUtils.toString(customerLists.get(i).getUnit()));
                        topThreeGoodNameText.setText(customerLists.get(i).getName());
                        topThreeMoneyText.setText(NumberFormatUtils.formatToInteger(customerLists.get(i).getMoney())+"元");
                        topThreeNumText.setText(StringUtils.isEmpty(mContent)?"0":mContent);
                }
            }
        }
    }

    private void loadReportLists(Date mStartDate,Date mEndDate,String brandName,String type) {
        fieldFilters = new FieldFilter[4];
        LoadBrandAnalysisReportListsAsyncTask.startDateFieldFilter.setValue(mStartDate.getTime());
        LoadBrandAnalysisReportListsAsyncTask.endDateFieldFilter.setValue(mEndDate.getTime());
        LoadBrandAnalysisReportListsAsyncTask.brandNamesFieldFilter.setValue(brandName);
        LoadBrandAnalysisReportListsAsyncTask.reportTypeFieldFilter.setValue(type);
        fieldFilters[0] = LoadBrandAnalysisReportListsAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadBrandAnalysisReportListsAsyncTask.endDateFieldFilter;
        fieldFilters[2] = LoadBrandAnalysisReportListsAsyncTask.brandNamesFieldFilter;
        fieldFilters[3] = LoadBrandAnalysisReportListsAsyncTask.reportTypeFieldFilter;
        loadSaleReports(0);
    }

    private void loadSaleReports(final int pageIndex) {
        final LoadBrandAnalysisReportListsAsyncTask loadBrandAnalysisReportListsAsyncTask = new LoadBrandAnalysisReportListsAsyncTask(getActivity(),pageIndex,ReportType_Customer,fieldFilters,null);
        loadBrandAnalysisReportListsAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadBrandAnalysisReportListsAsyncTaskResult loadBrandAnalysisReportListsAsyncTaskResult) {
                // Stops before any view work once the fragment is detached; dismissLoading is
                // skipped in that case too.
                if (!isAdded()) return;
                if (loadBrandAnalysisReportListsAsyncTaskResult != null) {
                    if (loadBrandAnalysisReportListsAsyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getApplication(), loadBrandAnalysisReportListsAsyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                // Only a failed first page shows the chart error view; for later
                                // pages this callback does nothing beyond what handleMessage does.
                                if (pageIndex == 0) {
                                    showLoadError(message);
                                }

                            }
                        });
                    }else {
                        saleReportVos = loadBrandAnalysisReportListsAsyncTaskResult.getSaleReportVos();
                        // An empty page still feeds the chart an empty item list and restarts its
                        // 1500 animation.
                        if(CollectionUtils.isEmpty(saleReportVos)){
                            showNoDataToast(loadBrandAnalysisReportListsAsyncTaskResult,pageIndex);
                            ArrayList<Item> items = new ArrayList<>();
                            barChart.setData(items);
                            barChart.start(1500);
                        }else {
                            List<Item> items = new ArrayList<>();
                            // Each bar's length is the row's money rate, formatted to an integer
                            // string and parsed back to a float. The label is the customer name
                            // followed by the money and, when hasProfitPermission is false, the
                            // profit rate in percent.
                            for (int i = 0; i < saleReportVos.size(); i++) {
                                if(BooleanUtils.isFalse(hasProfitPermission)){
                                    items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())), saleReportVos.get(i).getName() + "(" + formatMoneyWithUnit(saleReportVos.get(i).getMoney())+"元,"+NumberFormatUtils.formatToGroupDecimal(saleReportVos.get(i).getProfitRate())+"%)"));
                                }else {
                                    // This is the same label without the profit rate:
                                    // name(money元).
                                    items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())), saleReportVos.get(i).getName() + "(" + formatMoneyWithUnit(saleReportVos.get(i).getMoney())+"元)"));
                                }
                            }

                            barChart.setData(items);
                            barChart.start(1500);

                        }
                       // The chart's error view is hidden on every successful load, with rows or
                       // without.
                       chartLoadErrorManager.hide();
                    }
                } else {
                    // A null result only shows a toast; the chart error view and its retry are not
                    // shown.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(),loadBrandAnalysisReportListsAsyncTaskResult, R.string.loading_fail));
                }
                dismissLoading();
            }
            public void showLoadError(String message){
                chartLoadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v,this);
                        showLoading();
                        loadSaleReports(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadBrandAnalysisReportListsAsyncTask.execute();
    }

    /**
     * pageIndex 0 means the first page had no rows and shows no_data, while later pages show
     * no_more_data. Both calls of loadSaleReports in this class pass 0.
     */
    private void showNoDataToast(AsyncTaskResult result,int pageIndex){
        if(pageIndex == 0){
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(),result, R.string.no_data));
        }else{
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(),result, R.string.no_more_data));
        }
    }

    /**
     * When the formatted amount contains the ten-thousand unit string, only its final character is
     * set to the text_small size; any other amount comes back without spans.
     */
    private SpannableStringBuilder formatMoneyWithUnit(BigDecimal bigDecimal) {
        String moneyStr = NumberFormatUtils.formatToInteger(bigDecimal);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(moneyStr);
        if(moneyStr.contains(getString(R.string.ten_thousand))){
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), spannableStringBuilder.length() - 1, spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Monitoring agent hooks wrap each lifecycle call: tracing starts before super.onCreate,
        // and the session end mark follows it.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),isVisible());
        super.onPause();

    }
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"ue.ykx.report.BrandDialysisCustomerFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"ue.ykx.report.BrandDialysisCustomerFragment");

    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"ue.ykx.report.BrandDialysisCustomerFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"ue.ykx.report.BrandDialysisCustomerFragment");
    }
}
