/*
 * Shows a per-staff sales breakdown for one goods category over a date range. On creation it reads
 * the range and category from the fragment arguments and starts two separate async loads. One load
 * fetches the top or bottom three staff and fills three fixed summary slots. The other fetches the
 * full staff list and feeds a horizontal bar chart. The two tabs re-run only the first load, with
 * a descending or ascending money order. Both loads read the shared fieldFilters field, which
 * setmParame and prepareSaleReports each replace before their load starts, and each load has its
 * own error view whose retry reloads only that part.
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
import ue.core.report.asynctask.LoadGoodsAnalysisReportAsyncTask;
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
 * 品类分析—品类员工分析
 */
public class CategoryAnalysisStaffFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    /**
     * Name, money and quantity views for the first three staff entries, filled by showTopThree by
     * list position (One, Two, Three map to indexes 0, 1, 2).
     */
    private TextView topOneMoney;
    private TextView topOneNum;
    private TextView topOneGoodName;
    private TextView topTwoMoney;
    private TextView topTwoNum;
    private TextView topTwoGoodName;
    private TextView topThreeMoney;
    private TextView topThreeNum;
    private TextView topThreeGoodName;
    /**
     * Filters for whichever query was built last; setmParame and prepareSaleReports each replace
     * the whole array rather than editing it.
     */
    private FieldFilter[] fieldFilters;
    /**
     * Staff entries from the last successful top-three result; only its first three elements are
     * ever shown.
     */
    private List<SaleReportVo> salemanLists;
    private Date startDate;
    private Date endDate;
    private String id;
    private BrandAnalysisVo brandAnalysisVo;
    /**
     * Order sent with the top-three query; it starts as descending by total money and the two tabs
     * swap it between descending and ascending.
     */
    private FieldOrder[] sortOrders = LoadCategoryAnalysisReportAsyncTask.totalMoneyDescOrders;
    /**
     * Error view for the top-three summary area; chartLoadErrorManager below does the same for the
     * chart, so a failure in one load leaves the other part visible.
     */
    private LoadErrorViewManager countLoadErrorManager;
    private LoadErrorViewManager chartLoadErrorManager;
    private HorizontalBarChart chart;
    private List<SaleReportVo> saleReportVos;
    /**
     * Both values are "saleman": ReportType goes into the top-three filter and ReportType_Saleman
     * into the staff-list query.
     */
    private String ReportType_Saleman = "saleman";
    private String ReportType = "saleman";
    private TextView topThreeView;
    private TextView afterThreeView;
    /**
     * Chooses between the two chart label formats in loadSaleReports; it stays false unless
     * initView finds the profit permission.
     */
    private Boolean hasProfitPermission = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view itself and the framework
        // attaches it.
        View view = inflater.inflate(R.layout.fragment_category_analysis_staff, container, false);
        // initView must run before initData, because initData starts loads whose callbacks use the
        // chart and the error managers created in initView.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        chart = (HorizontalBarChart) view.findViewById(R.id.chart);
        // 初始化加载错误控制器
        countLoadErrorManager = new LoadErrorViewManager(getActivity(), view, view.findViewById(R.id.count));
        chartLoadErrorManager = new LoadErrorViewManager(getActivity(), view, chart);
        //是否有利润模块的权限
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp) && !EnterpriseUser.Role.boss.equals(PrincipalUtils.getLastRole(getActivity()))) {
            List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
            if (CollectionUtils.isNotEmpty(roleAppPermissionList) && roleAppPermissionList.size() > 0) {
                for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
                    // Any entry with the profit code sets the flag, and later entries cannot clear
                    // it; an empty or null list leaves it false.
                    if (roleAppPermission.getCode().equals(RoleAppPermission.Code.profit)) {
                        hasProfitPermission = true;
                    }
                }
            } else {
                hasProfitPermission = false;
            }
        }
        // initTopViews must come before initClick, because the listeners attach to the tab views
        // it looks up.
        initTopViews(view);
        initClick();

    }

    private void initData() {
        // The arguments must hold mStartDate, mEndDate and mId; the dates are read as serialized
        // Date objects.
        Bundle bundle = getArguments();
        startDate = (Date) bundle.getSerializable("mStartDate");
        // Widening the range to the first second of the start day and the last second of the end
        // day makes a one-day range cover the whole day.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
        endDate = (Date) bundle.getSerializable("mEndDate");
        endDate = DateUtils.getLastSecondOfTheDay(endDate);
        id = bundle.getString("mId");
        // Both loads start here, one after the other; each calls showLoading itself and dismisses
        // it when its own callback finishes.
        setmParame(startDate, endDate, id, ReportType);
        prepareSaleReports(startDate, endDate, id, ReportType_Saleman);
    }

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
        topThreeView = (TextView) view.findViewById(R.id.top_three);
        afterThreeView = (TextView) view.findViewById(R.id.after_three);
        // The top-three tab starts highlighted, which matches the descending sortOrders default.
        topThreeView.setTextColor(getResources().getColor(R.color.dark_blue));

    }

    /**
     * Resets both tabs to gray text on the normal background, then gives only the chosen tab dark
     * blue text.
     */
    private void selectTab(TextView view) {
        topThreeView.setTextColor(getResources().getColor(R.color.gray_text));
        afterThreeView.setTextColor(getResources().getColor(R.color.gray_text));
        topThreeView.setBackgroundResource(R.color.normality_color);
        afterThreeView.setBackgroundResource(R.color.normality_color);
        view.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    private void initClick() {
        topThreeView.setOnClickListener(this);
        afterThreeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_three:
                selectTab(topThreeView);
                // Descending by money puts the highest-selling staff in the three slots.
                sortOrders = LoadGoodsAnalysisReportAsyncTask.totalMoneyDescOrders;
                setmParame(startDate, endDate, id, ReportType);
                break;
            case R.id.after_three:
                selectTab(afterThreeView);
                // Ascending order fills the same three slots with the lowest-selling staff
                // instead.
                sortOrders = LoadGoodsAnalysisReportAsyncTask.totalMoneyAscOrders;
                setmParame(startDate, endDate, id, ReportType);
                break;
            default:
                break;
        }
    }

    /**
     * The brand parameter carries the report type and becomes the fourth filter. Each call ends by
     * starting a new top-three load.
     */
    private void setmParame(Date startDate, Date endDate, String id, String brand) {
        fieldFilters = new FieldFilter[4];
        // The filters are this fragment's own, so another category analysis does not change its
        // query. All four are set before loadData builds the task.
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        // The category is matched by name through the id taken from the arguments.
        fieldFilters[2] = FieldFilter.eq("goodsCategoryName", id);
        fieldFilters[3] = FieldFilter.eq("reportType", brand);
        loadData();
    }

    private void loadData() {
        // Every path through the callback ends in dismissLoading, so the indicator shown here is
        // always cleared once the task reports back.
        showLoading();
        LoadCategoryAnalysisReportAsyncTask loadCategoryAnalysisReportAsyncTask = new LoadCategoryAnalysisReportAsyncTask(getActivity(), fieldFilters, sortOrders);
        loadCategoryAnalysisReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadCategoryAnalysisReportAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String message) {
                                        showError(message);
                                    }
                                });
                    } else {
                        // A successful status with a null analysis object is still treated as a
                        // failure and shows the error view.
                        brandAnalysisVo = result.getBrandAnalysisVo();
                        if (brandAnalysisVo != null) {
                            showTopThree(brandAnalysisVo);
                            countLoadErrorManager.hide();
                        } else {
                            showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                        }
                    }
                } else {
                    // A null result gets both the error view and a long toast, each built from the
                    // loading_fail string.
                    showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                dismissLoading();
            }

            // The retry calls loadData directly, so it reuses the current fieldFilters and
            // sortOrders without rebuilding them.
            private void showError(String message) {
                countLoadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadData();
                    }
                });
            }
        });
        loadCategoryAnalysisReportAsyncTask.execute();
    }

    /**
     * The money text is the formatted integer followed by 元. The quantity text joins large, middle
     * and loose amounts, skipping each zero one; an empty unit falls back to 整, 中 or 散.
     */
    private void showTopThree(BrandAnalysisVo brandAnalysisVo) {
        // A null staff list leaves all three slots showing whatever they held before.
        if (brandAnalysisVo.getSalemanLists() != null) {
            salemanLists = brandAnalysisVo.getSalemanLists();
            // Only indexes 0 to 2 update the UI; if fewer than three entries come back, the unused
            // slots keep their previous text.
            for (int i = 0; i < salemanLists.size(); i++) {
                String goodNum = "";
                switch (i) {
                    case 0:
                        if (NumberUtils.isNotZero(salemanLists.get(i).getLuQty())) {
                            // Example: if luQty formats as 2 with unit 箱, midQty is zero, and qty
                            // formats as 5 with an empty unit, the text becomes 2箱5散.
                            goodNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getLuUnit())) ? "整" : ObjectUtils.toString(salemanLists.get(0).getLuUnit()));
                        }
                        if (NumberUtils.isNotZero(salemanLists.get(i).getMidQty())) {
                            goodNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getMidUnit())) ? "中" : ObjectUtils.toString(salemanLists.get(0).getMidUnit()));
                        }
                        if (NumberUtils.isNotZero(salemanLists.get(i).getQty())) {
                            goodNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getUnit())) ? "散" : ObjectUtils.toString(salemanLists.get(0).getUnit()));
                        }
                        topOneGoodName.setText(salemanLists.get(i).getOperatorName());
                        topOneMoney.setText(NumberFormatUtils.formatToInteger(salemanLists.get(i).getMoney()) + "元");
                        // When all three quantities are zero, the string stays empty and the slot
                        // shows 0.
                        topOneNum.setText(StringUtils.isEmpty(goodNum) ? "0" : goodNum);
                        break;
                    case 1:
                        if (NumberUtils.isNotZero(salemanLists.get(i).getLuQty())) {
                            goodNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(i).getLuUnit())) ? "整" : ObjectUtils.toString(salemanLists.get(i).getLuUnit()));
                        }
                        if (NumberUtils.isNotZero(salemanLists.get(i).getMidQty())) {
                            goodNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(i).getMidUnit())) ? "中" : ObjectUtils.toString(salemanLists.get(i).getMidUnit()));
                        }
                        if (NumberUtils.isNotZero(salemanLists.get(i).getQty())) {
                            goodNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(i).getUnit())) ? "散" : ObjectUtils.toString(salemanLists.get(i).getUnit()));
                        }
                        topTwoGoodName.setText(salemanLists.get(i).getOperatorName());
                        topTwoMoney.setText(NumberFormatUtils.formatToInteger(salemanLists.get(i).getMoney()) + "元");
                        topTwoNum.setText(StringUtils.isEmpty(goodNum) ? "0" : goodNum);
                        break;
                    case 2:
                        if (NumberUtils.isNotZero(salemanLists.get(i).getLuQty())) {
                            goodNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(i).getLuUnit())) ? "整" : ObjectUtils.toString(salemanLists.get(i).getLuUnit()));
                        }
                        if (NumberUtils.isNotZero(salemanLists.get(i).getMidQty())) {
                            goodNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(i).getMidUnit())) ? "中" : ObjectUtils.toString(salemanLists.get(i).getMidUnit()));
                        }
                        if (NumberUtils.isNotZero(salemanLists.get(i).getQty())) {
                            goodNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(i).getUnit())) ? "散" : ObjectUtils.toString(salemanLists.get(i).getUnit()));
                        }
                        topThreeGoodName.setText(salemanLists.get(i).getOperatorName());
                        topThreeMoney.setText(NumberFormatUtils.formatToInteger(salemanLists.get(i).getMoney()) + "元");
                        topThreeNum.setText(StringUtils.isEmpty(goodNum) ? "0" : goodNum);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 加载图表数据
     */
    private void prepareSaleReports(Date startDate, Date endDate, String id, String type) {
        // The list query gets a fresh array in the shared field, replacing the array setmParame
        // built.
        fieldFilters = new FieldFilter[4];
        // New filters, separate from the ones setmParame built, so the top-three query's filter
        // values stay unchanged; the list task swaps the shared report-type filter for its own.
        LoadCategoryAnalysisReportListsAsyncTask.reportTypeFieldFilter.setValue(type);
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("goodsCategoryName", id);
        fieldFilters[3] = LoadCategoryAnalysisReportListsAsyncTask.reportTypeFieldFilter;
        // The chart is always loaded from page 0 here; the page number only decides which toast
        // and error handling apply.
        loadSaleReports(0);
    }

    private void loadSaleReports(final int page) {
        showLoading();
        // A null order passes no sorting, so the list comes back in whatever order the task
        // supplies.
        LoadCategoryAnalysisReportListsAsyncTask loadCategoryAnalysisReportListsAsyncTask = new LoadCategoryAnalysisReportListsAsyncTask(getActivity(), page, ReportType_Saleman, fieldFilters, null);
        loadCategoryAnalysisReportListsAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadCategoryAnalysisReportListsAsyncTaskResult result) {
                // Stops here if the fragment is no longer attached, because the code below uses
                // the activity context, resources and views.
                if (!isAdded()) return;
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getApplication(), result, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String message) {
                                        // Only a failed first page shows the chart error view;
                                        // failures on later pages are reported by handleMessage
                                        // alone.
                                        if (page == 0) {
                                            showLoadError(message);
                                        }
                                    }
                                });
                    } else {
                        saleReportVos = result.getSaleReportVos();
                        // An empty result gives an empty item list, which is still animated, so
                        // bars from an earlier load are cleared.
                        if (CollectionUtils.isEmpty(saleReportVos)) {
                            showNoDataToast(result, page);
                            List<Item> items = new ArrayList<>();
                            chart.setData(items);
                            chart.start(1500L);

                        } else {
                            List items = new ArrayList<>();
                            for (int i = 0; i < saleReportVos.size(); i++) {
                                if (BooleanUtils.isFalse(hasProfitPermission)) {
                                    // The bar value is the money rate rounded by formatToInteger
                                    // and parsed back to a float. Example: operator A with money
                                    // formatted as 1200 and profit rate formatted as 12.5 gives
                                    // the label A(1200元,12.5%); the other branch gives A(1200元,).
                                    items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())), saleReportVos.get(i).getOperatorName() + "(" + String.valueOf(formatMoney(saleReportVos.get(i).getMoney())) + "元" + "," + NumberFormatUtils.formatToGroupDecimal(saleReportVos.get(i).getProfitRate()) + "%)"));
                                } else {
                                    items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())), saleReportVos.get(i).getOperatorName() + "(" + String.valueOf(formatMoney(saleReportVos.get(i).getMoney())) + "元" + "," + ")"));
                                }
                            }
                            chart.setData(items);
                            chart.start(1500L);
                        }
                        // The chart error view is hidden on every successful load, with data or
                        // without.
                        chartLoadErrorManager.hide();
                    }

                } else {
                    // A null result only shows a toast; the chart and its error view keep their
                    // previous state.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }

                dismissLoading();
            }

            // The retry reloads from page 0 with the current fieldFilters field, without
            // rebuilding it.
            public void showLoadError(String message) {
                chartLoadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadSaleReports(0);
                    }
                });
            }
        });
        loadCategoryAnalysisReportListsAsyncTask.execute();
    }


    /**
     * Page 0 shows the no_data message and any later page shows no_more_data, in both cases
     * through the result's message lookup.
     */
    private void showNoDataToast(AsyncTaskResult result, int page) {
        if (page == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_more_data));
        }
    }

    /**
     * 对大于1万的金额字符添加绝对大小样式
     */
    private SpannableStringBuilder formatMoney(BigDecimal money) {
        // Only the last character is resized, and only when the formatted text contains the
        // ten_thousand string; the span covers the single character from length minus 1 to length.
        String str = NumberFormatUtils.formatToInteger(money);
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        if (str.contains(getString(R.string.ten_thousand))) {
            style.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), style.length() - 1, style.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }
}
