/*
 * Shows one salesperson's goods analysis for a date range in two independent panels: a three-row
 * summary of goods, ranked by total money, and a horizontal bar chart of goods sales share.
 * onCreateView binds views and works out the profit flag, then initData reads the dates and
 * salesperson id from the arguments and starts two loads. setmParame leads to
 * loadCustomerAnalysis, which fills the three-row panel, and loadGoodsLists leads to
 * loadSaleReports, which fills the chart. Both paths write values into static FieldFilter objects
 * owned by their task classes and assign the shared fieldFilters field. The tab clicks change
 * fieldOrders and reload only the three-row panel.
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
public class StaffAnalysisGoodsFragment extends BaseActivity.BaseFragment implements View.OnClickListener  {
    public NBSTraceUnit _nbs_trace;
    private HorizontalBarChart chart;
    /**
     * Rows from the latest successful list load, turned into chart items in loadSaleReports.
     */
    private List<SaleReportVo> saleReportVos;
    /**
     * Overlay for the three-row summary area (the R.id.count view); chartErrorManager below covers
     * the chart itself.
     */
    private LoadErrorViewManager countErrorManager;
    private LoadErrorViewManager chartErrorManager;

    /**
     * Latest non-null summary returned by a successful loadCustomerAnalysis call.
     */
    private CustomerAnalysisVo customerAnalysisVo;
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
    /**
     * Report type passed to the summary load; the static ReportType_Goods below holds the same
     * "goods" value and is used for the list load and its task constructor.
     */
    private String ReportType = "goods";
    public static String ReportType_Goods = "goods";
    /**
     * Rebuilt on every load with four filters in fixed order: start date, end date, salesperson
     * id, report type. Both loaders reassign it, and retries read whatever it holds at click time.
     */
    private FieldFilter[]  fieldFilters;
    /**
     * Starts as descending total money, matching the top-three tab that initTopThreeViews
     * highlights first; the after-three tab swaps in the ascending orders.
     */
    private FieldOrder[] fieldOrders = LoadSalemanAnalysisReportAsyncTask.totalMoneyDescOrders;
    private List<SaleReportVo> goodsLists;
    /**
     * Stays false unless initViews finds a profit permission. While false, chart labels include
     * the profit rate.
     */
    private Boolean hasProfitPermission = false;
    /**
     * startDate, endDate and salemanId are set once in initData and reused by the tab clicks.
     */
    private Date startDate;
    private Date endDate;
    private String salemanId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The NBSFragmentSession begin and end calls bracket the whole view creation for the
        // instrumentation library.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.report.StaffAnalysisGoodsFragment",container);
        View view = inflater.inflate(R.layout.fragment_staff_analysis_goods, container, false);
        initViews(view);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.report.StaffAnalysisGoodsFragment");
        return view;
    }

    private void initViews(View view) {
        chart = (HorizontalBarChart) view.findViewById(R.id.chart);
        countErrorManager = new LoadErrorViewManager(getActivity(), view, view.findViewById(R.id.count));
        chartErrorManager = new LoadErrorViewManager(getActivity(), view, chart);
        // The permission scan runs only for management-app logins whose last role is not boss. For
        // every other login the flag keeps its initial false.
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)
                && !EnterpriseUser.Role.boss.equals(PrincipalUtils.getLastRole(getActivity()))) {
            List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
            if (CollectionUtils.isNotEmpty(roleAppPermissionList) && roleAppPermissionList.size() > 0){
                // Any one entry whose code equals the profit code sets the flag; the loop does not
                // stop early, so duplicates are harmless.
                for (RoleAppPermission roleAppPermission : roleAppPermissionList){
                    if (roleAppPermission.getCode().equals(RoleAppPermission.Code.profit)){
                        hasProfitPermission = true;
                    }
                }
            } else {
                // A null or empty permission list leaves the flag false.
                hasProfitPermission = false;
            }
        }
        // The tab views must be bound here before initClick attaches listeners to them.
        initTopThreeViews(view);
        initClick();
    }

    private void initData() {
        // The arguments must hold "mStartDate" and "mEndDate" as serialized Dates and "mSalemanId"
        // as a string. The range is widened to whole days, so a start of 10:30 becomes 00:00:00
        // that day and the end becomes that day's last second.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        salemanId = getArguments().getString("mSalemanId");
        // The summary load and the list load are started back to back and complete in either
        // order.
        setmParame(startDate,endDate,salemanId,ReportType);
        loadGoodsLists(startDate,endDate,salemanId,ReportType_Goods);
    }

    private void initTopThreeViews(View view) {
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
        // Only the color is set here; the background stays as laid out until highlightTab runs.
        topThreeTab.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    /**
     * Resets both tabs to gray text on the normal background, then recolors only the chosen tab's
     * text. The chosen tab's background keeps the normal color.
     */
    private void highlightTab(TextView textView){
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
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Each tab changes only the sort order and reloads the summary panel; the chart keeps its
        // data.
        switch (v.getId()) {
            case R.id.top_three:
                highlightTab(topThreeTab);
                fieldOrders = LoadSalemanAnalysisReportAsyncTask.totalMoneyDescOrders;
                setmParame(startDate,endDate,salemanId,ReportType);
                break;
            case R.id.after_three:
                highlightTab(afterThreeTab);
                fieldOrders = LoadSalemanAnalysisReportAsyncTask.totalMoneyAscOrders;
                setmParame(startDate,endDate,salemanId,ReportType);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    /**
     * The ReportType parameter shadows the field of the same name. startDate and endDate must be
     * non-null because getTime is called on them.
     */
    private void setmParame(Date startDate, Date endDate, String salemanId,String ReportType) {
        fieldFilters = new FieldFilter[4];
        // These filter objects are static on the task class, so each call overwrites values seen
        // by every other user of them; the array only references them.
        LoadSalemanAnalysisReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadSalemanAnalysisReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadSalemanAnalysisReportAsyncTask.salemanIdFieldFilter.setValue(salemanId);
        LoadSalemanAnalysisReportAsyncTask.reportTypeFieldFilter.setValue(ReportType);
        fieldFilters[0] = LoadSalemanAnalysisReportAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadSalemanAnalysisReportAsyncTask.endDateFieldFilter;
        fieldFilters[2] = LoadSalemanAnalysisReportAsyncTask.salemanIdFieldFilter;
        fieldFilters[3] = LoadSalemanAnalysisReportAsyncTask.reportTypeFieldFilter;
        loadCustomerAnalysis();
    }
    /**
     * The callback ignores results once the fragment is detached, and in that case dismissLoading
     * is not called either.
     */
    private void loadCustomerAnalysis() {
        showLoading();
        final LoadSalemanAnalysisReportAsyncTask task = new LoadSalemanAnalysisReportAsyncTask(getActivity(), fieldFilters,fieldOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalemanAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadSalemanAnalysisReportAsyncTaskResult result) {
                if (!isAdded()) return;
                if (result != null) {
                    // On success with a non-null summary, the panel is filled and any earlier
                    // error overlay is hidden. On success with a null summary, the overlay is
                    // shown with the loading_fail text.
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        customerAnalysisVo = result.getCustomerAnalysisVo();
                        if (customerAnalysisVo != null) {
                            fillTopThree(customerAnalysisVo);
                            countErrorManager.hide();
                        } else {
                            showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                        }
                    } else {
                        // On a non-success status, AsyncTaskUtils decides the message and calls
                        // back loadError, which shows the retry overlay.
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showError(message);
                            }
                        });
                    }
                } else {
                    // A null result gets both the retry overlay and a long toast with the same
                    // text.
                    showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                dismissLoading();
            }

            // The retry click reruns loadCustomerAnalysis, which builds a new task from the
            // current fieldFilters and fieldOrders fields.
            private void showError(String message) {
                countErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadCustomerAnalysis();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

     /**
      * Only indices 0 to 2 write to views; any later rows are looped over and ignored. With fewer
      * than three rows, the unfilled slots keep their earlier text. A null list changes nothing,
      * and goodsLists is also left as it was.
      */
     private void fillTopThree(CustomerAnalysisVo customerAnalysisVo) {
      if (customerAnalysisVo.getGoodsLists() != null) {
          goodsLists = customerAnalysisVo.getGoodsLists();
          for (int i=0; i<goodsLists.size(); i++) {
              // For each row, the quantity text joins the large, middle and loose counts in that
              // order, skipping zero counts. An empty unit name falls back to the fixed label in
              // each ternary. For example, luQty 2 with luUnit "case" and qty 5 with an empty unit
              // gives "2case5散".
              String unit = "";
              switch (i) {
                  case 0:
                      if (NumberUtils.isNotZero(goodsLists.get(i).getLuQty())) {
                          unit += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getLuUnit()))?"整":ObjectUtils.toString(goodsLists.get(i).getLuUnit()));
                      }
                      if (NumberUtils.isNotZero(goodsLists.get(i).getMidQty())) {
                          unit += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getMidUnit()))?"中":ObjectUtils.toString(goodsLists.get(i).getMidUnit()));
                      }
                      if (NumberUtils.isNotZero(goodsLists.get(i).getQty())) {
                          unit += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getUnit()))?"散":ObjectUtils.toString(goodsLists.get(i).getUnit()));
                      }
                      topOneGoodName.setText(goodsLists.get(i).getGoodsName());
                      // Money is shown with "元" appended to the span-styled amount from
                      // formatMoney.
                      topOneMoney.setText(formatMoney(goodsLists.get(i).getMoney()).append("元"));
                      // When all three counts are zero the text stays empty, so "0" is shown
                      // instead.
                      topOneNum.setText(StringUtils.isEmpty(unit)?"0":unit);
                      break;
                  case 1:
                      if (NumberUtils.isNotZero(goodsLists.get(i).getLuQty())) {
                          unit += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getLuUnit()))?"整":ObjectUtils.toString(goodsLists.get(i).getLuUnit()));
                      }
                      if (NumberUtils.isNotZero(goodsLists.get(i).getMidQty())) {
                          unit += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getMidUnit()))?"中":ObjectUtils.toString(goodsLists.get(i).getMidUnit()));
                      }
                      if (NumberUtils.isNotZero(goodsLists.get(i).getQty())) {
                          unit += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getUnit()))?"散":ObjectUtils.toString(goodsLists.get(i).getUnit()));
                      }
                    topTwoGoodName.setText(goodsLists.get(i).getGoodsName());
                     topTwoMoney.setText(formatMoney(goodsLists.get(i).getMoney()).append("元"));
                      topTwoNum.setText(StringUtils.isEmpty(unit)?"0":unit);
                      break;
                  case 2:
                      if (NumberUtils.isNotZero(goodsLists.get(i).getLuQty())) {
                          unit += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getLuUnit()))?"整":ObjectUtils.toString(goodsLists.get(i).getLuUnit()));
                      }
                      if (NumberUtils.isNotZero(goodsLists.get(i).getMidQty())) {
                          unit += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getMidUnit()))?"中":ObjectUtils.toString(goodsLists.get(i).getMidUnit()));
                      }
                      if (NumberUtils.isNotZero(goodsLists.get(i).getQty())) {
                          unit += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getUnit()))?"散":ObjectUtils.toString(goodsLists.get(i).getUnit()));
                      }
                      topThreeGoodName.setText(goodsLists.get(i).getGoodsName());
                      topThreeMoney.setText(formatMoney(goodsLists.get(i).getMoney()).append("元"));
                      topThreeNum.setText(StringUtils.isEmpty(unit)?"0":unit);
                      break;
                  default:
                      break;
              }
          }
      }
     }
    /**
     * Same pattern as setmParame but on the list task's static filters, and it replaces the
     * fieldFilters array that the summary path set. It always starts at page 0.
     */
    private void loadGoodsLists(Date startDate, Date endDate, String salemanId, String ReportType) {
        fieldFilters = new FieldFilter[4];
        LoadSalemanAnalysisReportListsAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadSalemanAnalysisReportListsAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadSalemanAnalysisReportListsAsyncTask.salemanIdFieldFilter.setValue(salemanId);
        LoadSalemanAnalysisReportListsAsyncTask.reportTypeFieldFilter.setValue(ReportType);
        fieldFilters[0] = LoadSalemanAnalysisReportListsAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadSalemanAnalysisReportListsAsyncTask.endDateFieldFilter;
        fieldFilters[2] = LoadSalemanAnalysisReportListsAsyncTask.salemanIdFieldFilter;
        fieldFilters[3] = LoadSalemanAnalysisReportListsAsyncTask.reportTypeFieldFilter;
        loadSaleReports(0);
    }

    /**
     * page is passed to the task and is used only to choose toast and overlay behaviour; this
     * fragment only ever requests page 0. Orders are null, so the task's own default ordering
     * applies.
     */
    private void loadSaleReports(final int page) {
        showLoading();
        final LoadSalemanAnalysisReportListsAsyncTask task = new LoadSalemanAnalysisReportListsAsyncTask(
                getActivity(),page, ReportType_Goods, fieldFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalemanAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadSalemanAnalysisReportListsAsyncTaskResult result) {
                if (!isAdded()) return;
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        saleReportVos = result.getSaleReportVos();
                        // An empty or null list shows the no-data toast and replaces the chart
                        // data with an empty list, so earlier bars disappear. The chart overlay is
                        // not hidden in this case.
                        if (CollectionUtils.isEmpty(saleReportVos)) {
                            showNoDataToast(result, page);
                            ArrayList<Item> emptyItems = new ArrayList<>();
                            chart.setData(emptyItems);
                            chart.start(1500);
                        } else {
                            List<Item> items = new ArrayList<>();
                            // Each bar's value is the money rate passed through formatToInteger
                            // and parsed back. Float.parseFloat throws NumberFormatException if
                            // that text isn't plain numeric.
                            for (int i =0; i<saleReportVos.size(); i++)  {
                                // When the flag is false the label includes the profit rate, e.g.
                                // "name(1200元,15.5%)". Otherwise it ends in "元)".
                                if (BooleanUtils.isFalse(hasProfitPermission)) {
                                    // Concatenating the SpannableStringBuilder from formatMoney
                                    // into a String calls toString, so the small-size span it set
                                    // is lost in the chart label.
                                    items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())), saleReportVos.get(i).getGoodsName() + "("+formatMoney(saleReportVos.get(i).getMoney())+"元,"+NumberFormatUtils.formatToGroupDecimal(saleReportVos.get(i).getProfitRate())+"%"+")"));
                                } else{
                                    items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())), saleReportVos.get(i).getGoodsName() + "("+formatMoney(saleReportVos.get(i).getMoney())+"元)"));
                                }
                            }
                            chart.setData(items);
                            chart.start(1500);
                        }
                        // The chart overlay is hidden only when rows arrived.
                        if (CollectionUtils.isNotEmpty(saleReportVos)){
                            chartErrorManager.hide();
                        }
                    } else {
                        // On a non-success status, only page 0 shows the retry overlay; later
                        // pages would fail silently apart from any message handleMessage itself
                        // shows.
                        AsyncTaskUtils.handleMessage(getApplication(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                if (page == 0) {
                                    showLoadError(message);
                                }
                            }
                        });
                    }
                } else {
                    // A null result gives only a long toast; no retry overlay is shown for the
                    // chart.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                dismissLoading();
            }
            // The retry reloads page 0 using whatever fieldFilters holds at click time.
            public void showLoadError(String message) {
                chartErrorManager.show(message, new View.OnClickListener() {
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
    private void showNoDataToast(AsyncTaskResult result, int page) {
        // The first page uses the no_data resource and later pages use no_more_data, each passed
        // with the result to getMessageString.
        if (page == 0)
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_data));
        else
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_more_data));
    }

    /**
     * Formats the amount with formatToInteger. If the text contains the ten_thousand string, only
     * its last character is drawn at the text_small size, which assumes that unit is a single
     * trailing character.
     */
    private SpannableStringBuilder formatMoney(BigDecimal value) {
        String moneyStr = NumberFormatUtils.formatToInteger(value);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(moneyStr);
        if (moneyStr.contains(getString(R.string.ten_thousand))) {
            stringBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    stringBuilder.length() - 1, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return stringBuilder;
    }
    @Override
    public void onCreate(Bundle bundle) {
        // Tracing starts before super.onCreate so the instrumentation library covers the whole
        // creation, and it is closed right after.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }
    @Override
    public void onPause() {
        // The session is paused before super.onPause and passes whether the fragment is still
        // visible.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }
    @Override
    public void onResume() {
        // The begin and end resume calls wrap super.onResume so the library measures only that
        // call.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.report.StaffAnalysisGoodsFragment");
        super.onResume();

        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.report.StaffAnalysisGoodsFragment");
    }
    @Override
    public void onStart() {
        // The start is recorded before super.onStart and closed after it, mirroring the other
        // lifecycle hooks.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.report.StaffAnalysisGoodsFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.report.StaffAnalysisGoodsFragment");
    }
}
