/*
 * Shows a growth report as a pull-to-refresh list, one row per period with quantity, receivable
 * money and a percentage change against the previous row. Filter input arrives as MyEvent posts,
 * is merged into the fragment's filter fields, and setmParame turns it into a FieldFilter array
 * before calling loadData. loadData runs LoadCategoryAnalyseGrowUpReportAsyncTask with that array;
 * its callback stores the rows, fills ringRatios through computeRingRatios and hands the rows to
 * the adapter. Each reload path empties ringRatios first, because that list is appended to and
 * then read by row position. The lifecycle overrides wrap their super calls in NBS tracing calls.
 */
package ue.ykx.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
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
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadCategoryAnalyseCoverReportAsyncTask;
import ue.core.report.asynctask.LoadCategoryAnalyseGrowUpReportAsyncTask;
import ue.core.report.asynctask.LoadManageReportAsyncTask;
import ue.core.report.asynctask.result.LoadCategoryAnalyseGrowUpReportAsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.MyEvent;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;

/**
 * 品类分析
 */
@NBSInstrumented
public class GrowthAnalysisFragment extends BaseActivity.BaseFragment {

    private ScreenManager screenManager;
    private LoadErrorViewManager loadErrorViewManager;

    //筛选使用参数
    private String startTime, endTime;
    /**
     * Date range sent with the report query; setmParame calls getTime on both, so they must be set
     * before it runs. initViews sets them to the current year and onPostingEvent replaces either
     * end only when the event carries it.
     */
    private Date startDate = null, endDate = null;
    /**
     * Last brand, category and goods chosen; a later event that leaves one of them empty keeps the
     * earlier value, so these choices accumulate across events.
     */
    private String brandName, categoryName, goodsId;

    //查询条件参数
    private FieldFilter[] filters;

    //数据加载用到的成员变量
    private List<CategoryAnalyseGrowUpVo> categoryVos;
    /**
     * Percentage change per row, parallel to categoryVos: index i holds the change of row i over
     * row i-1, and index 0 holds a zero placeholder. It is only ever appended to, so it must be
     * emptied before each load.
     */
    private List<BigDecimal> ringRatios = new ArrayList<>();
    /**
     * Binds each CategoryAnalyseGrowUpVo to item_category_analyse and reads ringRatios at the same
     * row position.
     */
    private CommonAdapter<CategoryAnalyseGrowUpVo> adapter;
    private PullToRefreshSwipeMenuListView listView;
    public NBSTraceUnit _nbs_trace;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "ue.ykx.view.GrowthAnalysisFragment", container);
        final View view = inflater.inflate(R.layout.fragment_growth_analysis, container, false);
        initViews(view);
        // initViews has already started a load through setmParame with the current-year range;
        // this call starts another with the same filters.
        loadData();
        // Undone in onDestroyView, so events are received only while the view exists, and each new
        // view registers again here.
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "ue.ykx.view.GrowthAnalysisFragment");
        return view;
    }

    /**
     * 接收来自筛选栏的数据
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPostingEvent(MyEvent event) {
        // Each field is overwritten only when the event carries a non-empty value; an event
        // carrying just a brand keeps the previous dates, category and goods.
        if (StringUtils.isNotEmpty(event.getStartTime())) {
            startTime = event.getStartTime();
            // The start string is parsed with the Date(String) constructor and moved to the first
            // second of that day, so the whole start day is inside the range.
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(new Date(startTime)).getTime();
        }
        if (StringUtils.isNotEmpty(event.getEndTime())) {
            endTime = event.getEndTime();
            // The end is moved to the last second of its day, so everything on the end date is
            // included.
            endDate = DateUtils.getLastSecondOfTheDay(new Date(endTime));
        }
        if (StringUtils.isNotEmpty(event.getBrandName())) {
            brandName = event.getBrandName();
        }
        if (StringUtils.isNotEmpty(event.getCode())) {
            // The event's code is what gets stored as the category and later set as the
            // category-name filter value.
            categoryName = event.getCode();
        }
        if (StringUtils.isNotEmpty(event.getId())) {
            goodsId = event.getId();
        }
        // Passes the merged values, including those kept from earlier events, and thereby starts a
        // reload.
        setmParame(startDate, endDate, brandName, categoryName, goodsId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initViews(View view) {
        screenManager = new ScreenManager(getActivity());
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_category_analysis_report);//数据显示界面的ListView
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view, listView);
        // Default range is the current calendar year until a screening event changes it.
        startDate = DateUtils.getFirstSecondOfThisYear();
        endDate = DateUtils.getLastSecondOfThisYear();//默认显示本年度
        // Starts the first load before initAdapter runs; the load's callback uses adapter, which
        // is assigned on the next line.
        setmParame(startDate, endDate, null, null, null);
        initAdapter();
        initListView();
    }

    private void initAdapter() {
        // The ring ratio column shows "-" when the row's receivable money is zero, for the first
        // row, or when the stored ratio is zero; otherwise the ratio followed by the per_cent
        // string, so 25.00 is shown with that suffix.
        adapter = new CommonAdapter<CategoryAnalyseGrowUpVo>(getApplication(), R.layout.item_category_analyse) {
            @Override
            public void convert(int position, ViewHolder holder, CategoryAnalyseGrowUpVo categoryAnalyseGrowUpVo) {
                holder.setText(R.id.tv_period, categoryAnalyseGrowUpVo.getPeriod());
                holder.setText(R.id.tv_total_luqty, categoryAnalyseGrowUpVo.getTotalLuQty());
                holder.setText(R.id.tv_receivable_money, categoryAnalyseGrowUpVo.getReceivableMoney());

                if (NumberUtils.isNotZero(categoryAnalyseGrowUpVo.getReceivableMoney())) {
                    // Row 0 has no previous period, matching the zero placeholder
                    // computeRingRatios stores at index 0.
                    if (position == 0){
                        holder.setText(R.id.tv_ring_ratio, "-");
                    }else {
                        for (int i = 0; i < ringRatios.size(); i++) {
                            // Looks the ratio up by row position, which relies on ringRatios
                            // having been rebuilt for the current categoryVos.
                            if (NumberUtils.isNotZero(ringRatios.get(position))) {
                                holder.setText(R.id.tv_ring_ratio, ringRatios.get(position) + getString(R.string.per_cent));
                            } else {
                                holder.setText(R.id.tv_ring_ratio, "-");
                            }
                        }
                    }
                } else {
                    holder.setText(R.id.tv_ring_ratio, "-");
                }
            }
        };
        listView.setAdapter(adapter);

    }

    private void initListView() {
        // Mode BOTH enables pull-down and pull-up; both handlers in refreshListener reload the
        // whole report with the same filters.
        listView.setMode(PullToRefreshBase.Mode.BOTH);//设置为任何方向都可以拉动刷新
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);//刷新的监听事件
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showLoading();
                // Emptied before reloading because computeRingRatios appends; old entries left in
                // place would make row positions read ratios from an earlier load.
                ringRatios.removeAll(ringRatios);
                loadData();
            }
        });
    }

    private void loadData() {
        // Passes the current filters array, whose elements are the shared static filter objects
        // holding the values setmParame last set.
        LoadCategoryAnalyseGrowUpReportAsyncTask asyncTask = new LoadCategoryAnalyseGrowUpReportAsyncTask(getApplication(), filters);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalyseGrowUpReportAsyncTaskResult>() {
            @Override
            public void action(LoadCategoryAnalyseGrowUpReportAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        // Each successful load replaces categoryVos outright.
                        categoryVos = result.getCategoryAnalyseGrowUpVos();
                        if (categoryVos != null) {
                            // Ratios are computed before the adapter is notified so that rows
                            // bound by convert find their entries.
                            computeRingRatios();
                        }
                        // A null or empty result clears the list through
                        // notifyDataSetChanged(null); the error view is hidden only when rows
                        // arrive.
                        if (CollectionUtils.isEmpty(categoryVos)) {
                            adapter.notifyDataSetChanged(null);
                            listView.onRefreshComplete();
                        } else {
                            adapter.notifyDataSetChanged(categoryVos);
                        }
                        if (CollectionUtils.isNotEmpty(categoryVos)) {
                            loadErrorViewManager.hide();
                        }
                    } else {
                        // A non-success status goes to AsyncTaskUtils.handleMessage with the LOAD
                        // action; its ErrorCallback shows the error view with a retry click
                        // handler.
                        AsyncTaskUtils.handleMessage(getApplication(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showLoadError(message);
                            }
                        });
                    }
                } else {
                    // With no result there is no status to inspect, so only a toast with the
                    // loading_fail text is shown.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // Runs after every outcome, ending the pull gesture and hiding the loading
                // indicator the reload paths showed.
                listView.onRefreshComplete();
                dismissLoading();
            }

            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Retry reruns loadData with the filters in effect when the load failed.
                        showLoading();
                        loadData();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        asyncTask.execute();
    }

    /**
     * 计算环比率
     */
    private void computeRingRatios() {
        // Zero placeholder for the first period keeps ringRatios aligned index for index with
        // categoryVos; for an empty list this is the only entry added.
        ringRatios.add(BigDecimal.valueOf(0));
        for (int i = 1; i < categoryVos.size(); i++) {
            // Change is measured against the size of the previous amount, so the sign follows the
            // direction of change even when the previous amount is negative: previous -100 and
            // current 50 give a difference of 150 over 100, which becomes 150.00 if divide returns
            // 1.5.
            BigDecimal a = categoryVos.get(i - 1).getReceivableMoney().abs();//上期应收金额的绝对值
            BigDecimal b = NumberUtils.subtract(categoryVos.get(i).getReceivableMoney(), categoryVos.get(i - 1).getReceivableMoney());//本期与上期应收金额之差
            BigDecimal ringCompision = NumberUtils.divide(b, a);//差值/上期应收金额的绝对值
            // Example: previous 200 and current 250 give b = 50 and a = 200; if divide returns
            // 0.25, times 100 is 25, rounded half up to two places as 25.00.
            BigDecimal ringCompision2 = ringCompision.multiply(new BigDecimal(100));//换算成百分比

            //保留两位小数
            BigDecimal ringCompision3 = new BigDecimal(String.valueOf(ringCompision2)).setScale(2, BigDecimal.ROUND_HALF_UP);
            // Appended at index i, the same index as the row it describes.
            ringRatios.add(ringCompision3);
        }
    }

    //根据筛选参数组装查询条件并重新加载数据
    public void setmParame(Date startDate, Date endDate, String brandName, String categoryName, String goodsId) {
        // A set category takes precedence, and goodsId is then ignored. Choosing 全部品牌 leaves the
        // brand filter out. Each branch sets values on shared static FieldFilter objects, stores
        // those objects in a new array, empties ringRatios and calls loadData.
        if (StringUtils.isNotEmpty(categoryName)) {
            if (StringUtils.isNotEmpty(brandName)) {
                // Category with 全部品牌 yields three filters: start date, end date, category name.
                if (brandName.equals("全部品牌")) {
                    filters = new FieldFilter[3];
                    LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                    LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                    LoadCategoryAnalyseCoverReportAsyncTask.goodsCategoryNameFieldFilter.setValue(categoryName);
                    filters[0] = LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter;
                    filters[1] = LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter;
                    filters[2] = LoadCategoryAnalyseCoverReportAsyncTask.goodsCategoryNameFieldFilter;
                    ringRatios.removeAll(ringRatios);
                    loadData();
                } else {
                    // A specific brand adds the brand filter, giving four in the order start, end,
                    // brand, category.
                    filters = new FieldFilter[4];
                    LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                    LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                    LoadCategoryAnalyseCoverReportAsyncTask.brandNamesFieldFilter.setValue(brandName);
                    LoadCategoryAnalyseCoverReportAsyncTask.goodsCategoryNameFieldFilter.setValue(categoryName);
                    filters[0] = LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter;
                    filters[1] = LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter;
                    filters[2] = LoadCategoryAnalyseCoverReportAsyncTask.brandNamesFieldFilter;
                    filters[3] = LoadCategoryAnalyseCoverReportAsyncTask.goodsCategoryNameFieldFilter;
                    ringRatios.removeAll(ringRatios);
                    loadData();
                }
            } else {
                // With no brand, the date filters come from LoadManageReportAsyncTask, while the
                // category filter is still the one from LoadCategoryAnalyseCoverReportAsyncTask.
                filters = new FieldFilter[3];
                LoadManageReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                LoadManageReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                LoadCategoryAnalyseCoverReportAsyncTask.goodsCategoryNameFieldFilter.setValue(categoryName);
                filters[0] = LoadManageReportAsyncTask.startDateFieldFilter;
                filters[1] = LoadManageReportAsyncTask.endDateFieldFilter;
                filters[2] = LoadCategoryAnalyseCoverReportAsyncTask.goodsCategoryNameFieldFilter;
                ringRatios.removeAll(ringRatios);
                loadData();
            }
        } else {
            // Reached only when no category is set; the same brand rules apply with the goods id
            // filter in place of the category filter.
            if (StringUtils.isNotEmpty(goodsId)) {//按商品筛选
                if (StringUtils.isNotEmpty(brandName)) {//指定了品牌
                    if (brandName.equals("全部品牌")) {
                        filters = new FieldFilter[3];
                        LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                        LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                        LoadCategoryAnalyseCoverReportAsyncTask.goodsIdFieldFilter.setValue(goodsId);
                        filters[0] = LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter;
                        filters[1] = LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter;
                        filters[2] = LoadCategoryAnalyseCoverReportAsyncTask.goodsIdFieldFilter;
                        ringRatios.removeAll(ringRatios);
                        loadData();
                    } else {//具体品牌
                        filters = new FieldFilter[4];
                        LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                        LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                        LoadCategoryAnalyseCoverReportAsyncTask.brandNamesFieldFilter.setValue(brandName);
                        LoadCategoryAnalyseCoverReportAsyncTask.goodsIdFieldFilter.setValue(goodsId);
                        filters[0] = LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter;
                        filters[1] = LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter;
                        filters[2] = LoadCategoryAnalyseCoverReportAsyncTask.brandNamesFieldFilter;
                        filters[3] = LoadCategoryAnalyseCoverReportAsyncTask.goodsIdFieldFilter;
                        ringRatios.removeAll(ringRatios);
                        loadData();
                    }
                } else {//未指定品牌
                    filters = new FieldFilter[3];
                    LoadManageReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                    LoadManageReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                    LoadCategoryAnalyseCoverReportAsyncTask.goodsIdFieldFilter.setValue(goodsId);
                    filters[0] = LoadManageReportAsyncTask.startDateFieldFilter;
                    filters[1] = LoadManageReportAsyncTask.endDateFieldFilter;
                    filters[2] = LoadCategoryAnalyseCoverReportAsyncTask.goodsIdFieldFilter;
                    ringRatios.removeAll(ringRatios);
                    loadData();
                }
            } else {//未指定商品，只按品牌筛选
                if (StringUtils.isNotEmpty(brandName)) {//指定了品牌
                    if (brandName.equals("全部品牌")) {//查询出所有品牌的品类分析报表信息
                        // Neither category nor goods: the query carries only the two date filters
                        // from LoadCategoryAnalyseCoverReportAsyncTask.
                        filters = new FieldFilter[2];
                        LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                        LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                        filters[0] = LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter;
                        filters[1] = LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter;
                        ringRatios.removeAll(ringRatios);
                        loadData();
                    } else {//具体品牌
                        filters = new FieldFilter[3];
                        LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                        LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                        LoadCategoryAnalyseCoverReportAsyncTask.brandNamesFieldFilter.setValue(brandName);//只展示该品牌的信息
                        filters[0] = LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter;
                        filters[1] = LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter;
                        filters[2] = LoadCategoryAnalyseCoverReportAsyncTask.brandNamesFieldFilter;
                        ringRatios.removeAll(ringRatios);
                        loadData();
                    }
                } else {//筛选参数为空，默认品类分析刷新全部数据
                    // With no brand either, the query is the date range alone from the
                    // LoadManageReportAsyncTask filters; initViews reaches this branch with its
                    // null arguments.
                    filters = new FieldFilter[2];
                    LoadManageReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                    LoadManageReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                    filters[0] = LoadManageReportAsyncTask.startDateFieldFilter;
                    filters[1] = LoadManageReportAsyncTask.endDateFieldFilter;
                    ringRatios.removeAll(ringRatios);
                    loadData();
                }
            }
        }
    }

    /**
     * Pull-down and pull-up run identical reloads with the current filters after emptying
     * ringRatios.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            ringRatios.removeAll(ringRatios);
            loadData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            ringRatios.removeAll(ringRatios);
            loadData();
        }
    };

    /**
     * Item clicks only pass through the NBS enter and exit calls; tapping a row triggers nothing
     * else.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after it, the same bracket used in
        // onResume and onStart; onPause reports the pause before calling super.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.view.GrowthAnalysisFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.view.GrowthAnalysisFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.view.GrowthAnalysisFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.view.GrowthAnalysisFragment");
    }
}
