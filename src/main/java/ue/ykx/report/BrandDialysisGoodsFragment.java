/*
 * Shows a brand's goods-level sales analysis: a top-three summary of goods and a horizontal bar
 * chart with one bar per goods row. When the view is created, the date range and brand name are
 * read from the fragment arguments, and two independent async loads start: one fills the three
 * summary slots, sorted by total money in the direction the two sort tabs select, and one fills
 * the chart. Both loads put their values into static filter objects on their task classes and
 * store an array of them in the shared filters field just before the task is built. Each load has
 * its own retry view that reruns only that load, and each callback returns early once the fragment
 * is detached. The lifecycle overrides wrap the superclass calls in NBS session instrumentation.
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
 * 品牌分析——商品标签
 */
@NBSInstrumented
public class BrandDialysisGoodsFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    /**
     * Report type passed to loadLists and to the list task; it holds the same text as the instance
     * field ReportType, which the summary load sends.
     */
    public static String ReportType_Goods = "goods";
    public NBSTraceUnit _nbs_trace;

    /**
     * Each rank has three text slots (money, quantity, goods name), and showBrandAnalysis fills
     * them from the first three goods rows.
     */
    private TextView topOneMoney, topOneNum, topOneGoodName;
    private TextView topTwoMoney, topTwoNum, topTwoGoodName;
    private TextView topThreeMoney, topThreeNum, topThreeGoodName;
    /**
     * These are the sort tabs: topThree selects descending total money and afterThree ascending,
     * and highlightTop keeps only the selected one dark blue.
     */
    private TextView topThree, afterThree;

    private HorizontalBarChart chart;
    /**
     * The two retry views cover separate areas: chartLoadError wraps the chart and is driven by
     * the list load, while countLoadError wraps the count area and is driven by the summary load.
     */
    private LoadErrorViewManager chartLoadError;
    private LoadErrorViewManager countLoadError;


    private BrandAnalysisVo brandAnalysisVo;
    /**
     * Holds the goods rows of the last successful summary result; only indexes 0 to 2 are
     * displayed.
     */
    private List<SaleReportVo> goodsList;

    /**
     * Holds the rows of the last successful list result, with one chart bar per row.
     */
    private List<SaleReportVo> saleReports;

    /**
     * Sort order for the summary load only. It starts descending, to match topThree being
     * highlighted in initTopViews, and onClick swaps it.
     */
    private FieldOrder[] orders = LoadBrandAnalysisReportAsyncTask.totalMoneyDescOrders;
    /**
     * Reassigned by both setParams and loadLists. Each task reads it when constructed, and the
     * summary retry reads it again at click time, so a retry gets whichever of the two arrays was
     * assigned last.
     */
    private FieldFilter[] filters;
    private String ReportType = "goods";
    private String brandName;
    private Date startDate;
    private Date endDate;

    /**
     * The flag stays false for boss users and for logins without the management-app authorization,
     * so their chart labels carry the profit rate.
     */
    private Boolean profitVisible = false; //为 true 时图表不显示毛利率

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.report.BrandDialysisGoodsFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_brand_dialysis_goods, container, false);

        // initViews must run first, because the loads started by initData have callbacks that
        // write into the views and retry managers created there.
        initViews(rootView);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.report.BrandDialysisGoodsFragment");
        return rootView;
    }


    private void initViews(View rootView) {

        chart = (HorizontalBarChart) rootView.findViewById(R.id.chart);
        countLoadError = new LoadErrorViewManager(getActivity(), rootView, rootView.findViewById(R.id.count));
        // Both managers take rootView, and each wraps one area so that only that area is swapped
        // for an error view.
        chartLoadError = new LoadErrorViewManager(getActivity(), rootView, chart);

        // 非老板的管理端用户，按角色权限设置毛利标记
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp) && !EnterpriseUser.Role.boss.equals(PrincipalUtils.getLastRole(getActivity()))) {
            // The flag is set only when a non-boss management-app user holds the profit
            // permission.
            List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
            if (CollectionUtils.isNotEmpty(roleAppPermissionList) && roleAppPermissionList.size() > 0) {
                // Any entry whose code equals the profit code sets the flag. The loop does not
                // stop early, so duplicate entries change nothing.
                for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
                    if (roleAppPermission.getCode().equals(RoleAppPermission.Code.profit)) {
                        profitVisible = true;
                    }
                }
            } else {
                // A null or empty permission list keeps the flag false, so the chart labels keep
                // the profit rate.
                profitVisible = false;
            }
        }

        initTopViews(rootView);
        initClick();
    }

    private void initData() {
        // The start is moved to the first second of its day and the end to the last second, so a
        // one-day range covers the whole day. The arguments must hold Date values under mStartDate
        // and mEndDate, because getArguments() is dereferenced directly.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        brandName = getArguments().getString("mBrandName");

        // Two independent requests start here: first the summary with the current sort, then page
        // 0 of the chart list.
        setParams(startDate, endDate, brandName, ReportType);
        loadLists(startDate, endDate, brandName, ReportType_Goods);
    }

    private void initTopViews(View rootView) {
        topOneMoney = (TextView) rootView.findViewById(R.id.top_one_money);
        topOneNum = (TextView) rootView.findViewById(R.id.top_one_num);
        topOneGoodName = (TextView) rootView.findViewById(R.id.top_one_good_name);

        topTwoMoney = (TextView) rootView.findViewById(R.id.top_two_money);
        topTwoNum = (TextView) rootView.findViewById(R.id.top_two_num);
        topTwoGoodName = (TextView) rootView.findViewById(R.id.top_two_good_name);

        topThreeMoney = (TextView) rootView.findViewById(R.id.top_three_money);
        topThreeNum = (TextView) rootView.findViewById(R.id.top_three_num);
        topThreeGoodName = (TextView) rootView.findViewById(R.id.top_three_good_name);

        topThree = (TextView) rootView.findViewById(R.id.top_three);
        afterThree = (TextView) rootView.findViewById(R.id.after_three);

        // The initial highlight matches the default descending orders field.
        topThree.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    /**
     * 根据点击选中，改变排序显示
     *
     * @param select 选中的排序按钮
     */
    private void highlightTop(TextView select) {
        // Both tabs are reset to gray text and the normal background before the selected tab is
        // recoloured, so only one tab ever appears active.
        topThree.setTextColor(getResources().getColor(R.color.gray_text));
        afterThree.setTextColor(getResources().getColor(R.color.gray_text));

        topThree.setBackgroundResource(R.color.normality_color);
        afterThree.setBackgroundResource(R.color.normality_color);

        select.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    private void initClick() {
        topThree.setOnClickListener(this);
        afterThree.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // A tab click reloads only the summary slots with the new sort. The chart list is
        // requested without orders and is not reloaded.
        switch (view.getId()) {

            // 默认由高到低倒序
            case R.id.top_three:
                highlightTop(topThree);
                orders = LoadBrandAnalysisReportAsyncTask.totalMoneyDescOrders;
                setParams(startDate, endDate, brandName, ReportType);
                break;
            // 由低到高正序
            case R.id.after_three:
                highlightTop(afterThree);
                orders = LoadBrandAnalysisReportAsyncTask.totalMoneyAscOrders;
                setParams(startDate, endDate, brandName, ReportType);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void setParams(Date startDate, Date endDate, String brandName, String ReportType) {
        // The four filter objects are static fields on the task class, so setValue changes shared
        // instances and the new array only references them. Their order in the array is start
        // date, end date, brand name, report type.
        filters = new FieldFilter[4];
        LoadBrandAnalysisReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());// 起始日期
        LoadBrandAnalysisReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());// 终止日期
        LoadBrandAnalysisReportAsyncTask.brandNamesFieldFilter.setValue(brandName);//品牌名称
        LoadBrandAnalysisReportAsyncTask.reportTypeFieldFilter.setValue(ReportType);//标签
        filters[0] = LoadBrandAnalysisReportAsyncTask.startDateFieldFilter;
        filters[1] = LoadBrandAnalysisReportAsyncTask.endDateFieldFilter;
        filters[2] = LoadBrandAnalysisReportAsyncTask.brandNamesFieldFilter;
        filters[3] = LoadBrandAnalysisReportAsyncTask.reportTypeFieldFilter;

        loadBrandAnalysis();
    }

    private void loadBrandAnalysis() {
        // The task is built from the filters and orders fields as they stand at this moment.
        LoadBrandAnalysisReportAsyncTask loadBrandAnalysisAsyncTask = new LoadBrandAnalysisReportAsyncTask(getActivity(), filters, orders);
        loadBrandAnalysisAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadBrandAnalysisReportAsyncTaskResult loadBrandAnalysisAsyncTaskResult) {
                // A result that arrives after the fragment is detached is dropped before any view
                // or getActivity() is touched; dismissLoading is skipped in that case.
                if (!isAdded()) return;
                // While attached, every branch ends in dismissLoading. A null result shows both the
                // retry view and a long toast; a non-zero status is routed through handleMessage to
                // the same retry view.
                if (loadBrandAnalysisAsyncTaskResult != null) {
                    if (loadBrandAnalysisAsyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), loadBrandAnalysisAsyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showError(message);
                            }
                        });
                    } else {
                        // A success that carries a null value object is handled as a failure and
                        // gets the loading_fail message.
                        brandAnalysisVo = loadBrandAnalysisAsyncTaskResult.getBrandAnalysisVo();
                        if (brandAnalysisVo != null) {
                            showBrandAnalysis(brandAnalysisVo);
                            // Hiding the retry view here clears an earlier error once a retry
                            // succeeds.
                            countLoadError.hide();
                        } else {
                            String message = AsyncTaskUtils.getMessageString(getActivity(), loadBrandAnalysisAsyncTaskResult, R.string.loading_fail);
                            showError(message);
                        }
                    }
                } else {
                    String message = AsyncTaskUtils.getMessageString(getActivity(), loadBrandAnalysisAsyncTaskResult, R.string.loading_fail);
                    showError(message);
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), loadBrandAnalysisAsyncTaskResult, R.string.loading_fail));
                }
                dismissLoading();
            }

            private void showError(String message) {
                // 为当前页添加加载失败提示
                countLoadError.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        // The retry shows the loading indicator again because the callback
                        // dismisses it. It reruns loadBrandAnalysis with the current filters and
                        // orders fields.
                        showLoading();
                        loadBrandAnalysis();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadBrandAnalysisAsyncTask.execute();
    }

    /**
     * Fills at most three slots from getGoodsLists in list order, which follows the orders sent
     * with the request; rows past index 2 fall into the default branch. With fewer than three
     * rows, the unused slots keep their earlier text, and a null list leaves every slot unchanged.
     */
    private void showBrandAnalysis(BrandAnalysisVo brandAnalysisVo) {
        String countText = "";
        if (brandAnalysisVo.getGoodsLists() != null) {
            goodsList = brandAnalysisVo.getGoodsLists();
            for (int i = 0; i < goodsList.size(); i++) {
                switch (i) {
                    case 0:
                        // The quantity text joins the large, middle and small quantities and skips
                        // any that are zero. An empty unit name falls back to 整, 中 or 散. For
                        // example, large 2 with unit 箱, middle 0 and small 5 with an empty unit
                        // gives the formatted 2 plus 箱, then the formatted 5 plus 散.
                        countText = "";
                        if (NumberUtils.isNotZero(goodsList.get(i).getLuQty())) {
                            countText += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsList.get(i).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsList.get(i).getLuUnit())) ? "整" : ObjectUtils.toString(goodsList.get(i).getLuUnit()));
                        }

                        if (NumberUtils.isNotZero(goodsList.get(i).getMidQty())) {
                            countText += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsList.get(i).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsList.get(i).getMidUnit())) ? "中" : ObjectUtils.toString(goodsList.get(i).getMidUnit()));
                        }
                        if (NumberUtils.isNotZero(goodsList.get(i).getQty())) {
                            countText += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsList.get(i).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsList.get(i).getUnit())) ? "散" : ObjectUtils.toString(goodsList.get(i).getUnit()));
                        }
                        topOneGoodName.setText(goodsList.get(i).getGoodsName());
                        topOneMoney.setText(formatMoneyText(goodsList.get(i).getMoney()) + "元");
                        // When all three quantities are zero the text stays empty, so 0 is shown
                        // instead.
                        topOneNum.setText(StringUtils.isEmpty(countText) ? "0" : countText);
                        break;
                    case 1:
                        // Cases 1 and 2 repeat case 0 for the second and third slots. countText is
                        // reset in each case because it accumulates across appends.
                        countText = "";
                        if (NumberUtils.isNotZero(goodsList.get(i).getLuQty())) {
                            countText += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsList.get(i).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsList.get(i).getLuUnit())) ? "整" : ObjectUtils.toString(goodsList.get(i).getLuUnit()));
                        }
                        if (NumberUtils.isNotZero(goodsList.get(i).getMidQty())) {
                            countText += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsList.get(i).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsList.get(i).getMidUnit())) ? "中" : ObjectUtils.toString(goodsList.get(i).getMidUnit()));
                        }
                        if (NumberUtils.isNotZero(goodsList.get(i).getQty())) {
                            countText += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsList.get(i).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsList.get(i).getUnit())) ? "散" : ObjectUtils.toString(goodsList.get(i).getUnit()));
                        }
                        topTwoGoodName.setText(goodsList.get(i).getGoodsName());
                        topTwoMoney.setText(formatMoneyText(goodsList.get(i).getMoney()) + "元");
                        topTwoNum.setText(StringUtils.isEmpty(countText) ? "0" : countText);
                        break;
                    case 2:
                        countText = "";
                        if (NumberUtils.isNotZero(goodsList.get(i).getLuQty())) {
                            countText += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsList.get(i).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsList.get(i).getLuUnit())) ? "整" : ObjectUtils.toString(goodsList.get(i).getLuUnit()));
                        }
                        if (NumberUtils.isNotZero(goodsList.get(i).getMidQty())) {
                            countText += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsList.get(i).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsList.get(i).getMidUnit())) ? "中" : ObjectUtils.toString(goodsList.get(i).getMidUnit()));
                        }
                        if (NumberUtils.isNotZero(goodsList.get(i).getQty())) {
                            countText += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsList.get(i).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsList.get(i).getUnit())) ? "散" : ObjectUtils.toString(goodsList.get(i).getUnit()));
                        }
                        topThreeGoodName.setText(goodsList.get(i).getGoodsName());
                        topThreeMoney.setText(formatMoneyText(goodsList.get(i).getMoney()) + "元");
                        topThreeNum.setText(StringUtils.isEmpty(countText) ? "0" : countText);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void loadLists(Date startDate, Date endDate, String brandName, String ReportType) {
        // Follows the same pattern as setParams but uses the list task's own static filter
        // objects; it also overwrites the shared filters field that the summary retry reads.
        filters = new FieldFilter[4];
        LoadBrandAnalysisReportListsAsyncTask.startDateFieldFilter.setValue(startDate.getTime());// 起始日期
        LoadBrandAnalysisReportListsAsyncTask.endDateFieldFilter.setValue(endDate.getTime());// 终止日期
        LoadBrandAnalysisReportListsAsyncTask.brandNamesFieldFilter.setValue(brandName);//品牌名称
        LoadBrandAnalysisReportListsAsyncTask.reportTypeFieldFilter.setValue(ReportType);//标签

        filters[0] = LoadBrandAnalysisReportListsAsyncTask.startDateFieldFilter;
        filters[1] = LoadBrandAnalysisReportListsAsyncTask.endDateFieldFilter;
        filters[2] = LoadBrandAnalysisReportListsAsyncTask.brandNamesFieldFilter;
        filters[3] = LoadBrandAnalysisReportListsAsyncTask.reportTypeFieldFilter;

        // Both the first load and the chart retry request page 0.
        loadListsPage(0);
    }

    private void loadListsPage(final int page) {

        // Orders are null, so the row order is left to the task, and the sort tabs do not affect
        // the chart.
        LoadBrandAnalysisReportListsAsyncTask loadBrandAnalysisAsyncTask = new LoadBrandAnalysisReportListsAsyncTask(getActivity(), page, ReportType_Goods, filters, null);
        loadBrandAnalysisAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadBrandAnalysisReportListsAsyncTaskResult loadBrandAnalysisAsyncTaskResult) {
                if (!isAdded()) return;
                if (loadBrandAnalysisAsyncTaskResult != null) {
                    if (loadBrandAnalysisAsyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getApplication(), loadBrandAnalysisAsyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                // The retry view is shown only when the failed request was for the
                                // first page.
                                if (page == 0) {
                                    showLoadError(message);
                                }
                            }
                        });
                    } else {
                        saleReports = loadBrandAnalysisAsyncTaskResult.getSaleReportVos();

                        //列表数据为空
                        if (CollectionUtils.isEmpty(saleReports)) {
                            showEmptyToast(loadBrandAnalysisAsyncTaskResult, page);
                            List<Item> itemList = new ArrayList<>();
                            chart.setData((itemList));
                            chart.start(1500);
                        } else {
                            List<Item> itemList = new ArrayList<>();
                            for (int i = 0; i < saleReports.size(); i++) {
                                // 标记为 false 时标签带毛利率百分数
                                if (BooleanUtils.isFalse(profitVisible)) {
                                    // The bar value is the money rate formatted to integer text
                                    // and parsed back into a float. The label is the goods name
                                    // with the money in 元, plus the profit rate and a percent sign
                                    // when profitVisible is false.
                                    itemList.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReports.get(i).getMoneyRate())), saleReports.get(i).getGoodsName() + "(" + formatMoneyText(saleReports.get(i).getMoney()) + "元," + NumberFormatUtils.formatToGroupDecimal(saleReports.get(i).getProfitRate()) + "%)"));
                                } else {
                                    itemList.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReports.get(i).getMoneyRate())), saleReports.get(i).getGoodsName() + "(" + formatMoneyText(saleReports.get(i).getMoney()) + "元)"));
                                }
                            }
                            chart.setData((itemList));
                            // Both branches call start with 1500, so the chart is redrawn whether
                            // or not there is data.
                            chart.start(1500);
                        }
                        // chartLoadError is hidden on every successful load, with data or without.
                        chartLoadError.hide();
                    }
                } else {
                    // A null result gets only a long toast; no retry view is shown on this path.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), loadBrandAnalysisAsyncTaskResult, R.string.loading_fail));
                }
                // This runs on every attached path, including errors, so the indicator shown by a
                // retry is cleared.
                dismissLoading();
            }

            // The retry restarts from page 0, using the filters field as it stands at click time.
            public void showLoadError(String message) {
                chartLoadError.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        showLoading();
                        loadListsPage(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadBrandAnalysisAsyncTask.execute();
    }

    private void showEmptyToast(AsyncTaskResult result, int page) {
        // Page 0 means the query returned no rows at all, while a later page means the list has
        // run out.
        if (page == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_more_data));
        }
    }

    /**
     * Formats the money as integer text. When that text contains the ten_thousand string, the
     * final character is shrunk to text_small. The span covers only the last character, so the
     * unit is expected at the end of the text.
     */
    private SpannableStringBuilder formatMoneyText(BigDecimal money) {
        String text = NumberFormatUtils.formatToInteger(money);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        if (text.contains(getString(R.string.ten_thousand))) {
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), spannableStringBuilder.length() - 1, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the end is recorded after it, so the traced
        // span covers the superclass work.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // The pause is recorded with the current visibility before the superclass pauses.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Begin and end markers bracket super.onResume, so the resume time covers the superclass
        // work.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.report.BrandDialysisGoodsFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.report.BrandDialysisGoodsFragment");
    }

    @Override
    public void onStart() {
        // The start is recorded before and after super.onStart, matching the bracketing used in
        // onCreate and onResume.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.report.BrandDialysisGoodsFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.report.BrandDialysisGoodsFragment");
    }

}
