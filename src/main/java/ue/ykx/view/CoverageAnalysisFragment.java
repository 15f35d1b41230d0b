/*
 * Shows a paged list of coverage rows with three summary counters, loading each page through
 * LoadCategoryAnalyseCoverReportAsyncTask. setmParame turns a date range plus an optional brand,
 * category name and goods id into the fieldFilters array, then restarts at page 0. loadData sends
 * fieldFilters and shipSummaryOrders, and its callback either replaces or appends adapter rows and
 * advances pageIndex. EventBus events reach onPostingEvent, which merges them into the stored
 * criteria and calls setmParame again. Pull-down, pull-up and reaching the last item all lead into
 * loadData, with loadingMore guarding the two paging paths.
 */
package ue.ykx.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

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
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadCategoryAnalyseCoverReportAsyncTask;
import ue.core.report.asynctask.LoadManageReportAsyncTask;
import ue.core.report.asynctask.result.LoadCategoryAnalyseCoverReportAsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseCoverVo;
import ue.core.report.vo.CountVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.report.GoodsSaleCollectActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.MyEvent;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;

/**
 * 代表品项覆盖率分析
 */
@NBSInstrumented
public class CoverageAnalysisFragment extends BaseActivity.BaseFragment {
    public NBSTraceUnit _nbs_trace;
    /**
     * Report range kept between events, so an event with only an end time reuses the stored start.
     * initViews sets each bound to the first or last second of the current year only while it is
     * still null.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Next page to request when paging. It becomes 1 after a page-0 load with rows and goes up by
     * one after each appended page, so it stays one past the last page that returned rows. An
     * empty page leaves it unchanged.
     */
    private int pageIndex = 0;
    /**
     * True while a paging request started by pull-up or by the last item becoming visible is
     * outstanding. Every loadData callback clears it. Pull-down refresh neither checks nor sets
     * it.
     */
    private boolean loadingMore;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<CategoryAnalyseCoverVo> adapter;
    /**
     * Filters for the next request, rebuilt by setmParame. loadData passes whatever array is here
     * when it runs, so it must be set before the first load.
     */
    private FieldFilter[] fieldFilters;
    private FieldOrder[] shipSummaryOrders;
    /**
     * Rows of the latest response only; the accumulated list lives in the adapter.
     */
    private List<CategoryAnalyseCoverVo> categoryVos;

    private TextView transactionNumberText;
    private TextView customerCoverageText;
    private TextView totalCustomersText;
    private CountVo countVo;
    private LoadErrorViewManager loadErrorManager;

    /**
     * Latest non-empty brand, code and id taken from events. They persist, so a later event that
     * omits them keeps filtering by the earlier choice. setmParame receives eventCode as the
     * category name and eventId as the goods id.
     */
    public String brandName;
    private String eventCode;
    private String eventId;

    private ScreenManager screenManager;
    private String startTimeText;
    private String endTimeText;

    /**
     * initViews already starts the first load before EventBus registration, and the matching
     * unregister is in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.view.CoverageAnalysisFragment",
                container);
        View view = inflater.inflate(R.layout.fragment_coverage_analysis, container, false);
        initViews(view);
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.view.CoverageAnalysisFragment");

        return view;
    }

    private void initViews(View view) {
        screenManager = new ScreenManager(this.getActivity());
        // The list view is looked up first, so the error manager receives this view's list.
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_category_analysis_report);
        loadErrorManager = new LoadErrorViewManager(getActivity(), view, listView);

        transactionNumberText = (TextView) view.findViewById(R.id.txt_customer_transaction_number);
        customerCoverageText = (TextView) view.findViewById(R.id.txt_customer_coverage);
        totalCustomersText = (TextView) view.findViewById(R.id.txt_total_number_customers);

        // One fixed sort order, taken from a static field of the task class, is used for every
        // page request.
        shipSummaryOrders = LoadCategoryAnalyseCoverReportAsyncTask.shipSummaryDescOrders;

        // The null checks keep dates chosen earlier when the view is recreated on the same
        // fragment instance.
        if (startDate == null) {
            startDate = DateUtils.getFirstSecondOfThisYear();
        }
        if (endDate == null) {
            endDate = DateUtils.getLastSecondOfThisYear();
        }

        // First load with no brand, category or goods id, which takes the last branch of
        // setmParame and sends the two date filters only.
        setmParame(startDate, endDate, null, null, null);
        initAdapter();
        initListView();
    }

    /**
     * Each criterion changes only when the event carries a non-empty value; empty values keep the
     * previous ones.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPostingEvent(MyEvent event) {

        if (StringUtils.isNotEmpty(event.getStartTime())) {
            startTimeText = event.getStartTime();
            // The start is moved to the first second of its day and the end to the last second of
            // its day, so a one-day range covers that whole day.
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(new Date(startTimeText)).getTime();
        }
        if (StringUtils.isNotEmpty(event.getEndTime())) {
            endTimeText = event.getEndTime();
            endDate = DateUtils.getLastSecondOfTheDay(new Date(endTimeText));
        }
        if (StringUtils.isNotEmpty(event.getBrandName())) {

            brandName = event.getBrandName();
        }
        if (StringUtils.isNotEmpty(event.getCode())) {
            eventCode = event.getCode();
        }
        if (StringUtils.isNotEmpty(event.getId())) {
            eventId = event.getId();
        }

        Log.i("测试接受eventbus", "" + event.toString());
        // Reloads from page 0 with the merged criteria even when the event changed nothing.
        setmParame(startDate, endDate, brandName, eventCode, eventId);
    }


    private void initListView() {
        // BOTH turns on the pull-down and pull-up gestures, handled by refreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        // Shares the loadingMore guard with pull-up, so only one paging request from these two
        // paths runs at a time.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                showLoading();
                // pageIndex is still 0 if no page has returned rows yet, so this can request page
                // 0 again, and that response replaces the list.
                loadData(pageIndex);
            }
        });
    }

    private void initAdapter() {
        adapter = new CommonAdapter<CategoryAnalyseCoverVo>(getApplication(), R.layout.item_coverage_analysis) {

            @Override
            public void convert(int position, ViewHolder holder, CategoryAnalyseCoverVo categoryAnalyseCoverVo) {
                // A row with an empty name leaves the name, separator and code views untouched and
                // sets only the two summary fields.
                if (StringUtils.isNotEmpty(categoryAnalyseCoverVo.getName())) {

                    holder.setText(R.id.tv_customer_name, categoryAnalyseCoverVo.getName());
                    holder.setText(R.id.tv_colon, "/");
                    holder.setText(R.id.tv_barcode, categoryAnalyseCoverVo.getCode());

                }

                holder.setText(R.id.tv_ship_summary, categoryAnalyseCoverVo.getShipSummary());
                // The rate is the formatted decimal followed by the per_cent string resource.
                holder.setText(R.id.tv_ship_summary_rate, NumberFormatUtils.formatToDecimal(categoryAnalyseCoverVo.getShipSummaryRate()) + CoverageAnalysisFragment.this.getString(R.string.per_cent));
                holder.setPadding(4, getCount());
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 加载数据
     */
    private void loadData(final int page) {
        // page is final so the callback can tell a first-page load from an append and retry the
        // right case.
        LoadCategoryAnalyseCoverReportAsyncTask asyncTask = new LoadCategoryAnalyseCoverReportAsyncTask(getApplication(), page, null, fieldFilters, shipSummaryOrders);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalyseCoverReportAsyncTaskResult>() {
            @Override
            public void action(LoadCategoryAnalyseCoverReportAsyncTaskResult result) {
                // A null result only shows a failure toast and leaves the list and counters as
                // they were.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        // An error shows the retry view only for page 0. A failed later page keeps
                        // the rows already loaded.
                        AsyncTaskUtils.handleMessage(getApplication(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {

                            @Override
                            public void loadError(String error) {
                                if (page == 0) {
                                    showLoadError(error);
                                }
                            }
                        });
                    } else {
                        categoryVos = result.getCategoryAnalyseCoverVos();
                        countVo = result.getCountVo();
                        // An empty page 0 clears the list and resets all three counters to zero.
                        // An empty later page only shows the no-more-data toast.
                        if (CollectionUtils.isEmpty(categoryVos)) {
                            showEmptyMessage(result, page);
                            if (page == 0) {
                                adapter.notifyDataSetChanged(null);
                                listView.onRefreshComplete();
                                transactionNumberText.setText("0");
                                customerCoverageText.setText("0%");
                                totalCustomersText.setText("0");
                            }
                        } else {
                            if (page == 0) {
                                adapter.notifyDataSetChanged(categoryVos);
                                // After a first page with rows, the next paging request asks for
                                // page 1.
                                pageIndex = 1;
                            } else {
                                adapter.addItems(categoryVos);
                                pageIndex++;
                            }
                        }
                        // Counts from the response overwrite the zeros just written: an empty page
                        // 0 with a non-null countVo still shows its totals.
                        if (countVo != null) {
                            showCounts(countVo);
                        }
                        // The error view is hidden only when this response carried rows.
                        if (CollectionUtils.isNotEmpty(categoryVos)) {
                            loadErrorManager.hide();
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // Every outcome reaches these lines, so the paging guard, the pull gesture and the
                // loading dialog are released after each request.
                loadingMore = false;
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry button reloads page 0 with the filters current at click time.
            public void showLoadError(String error) {
                loadErrorManager.show(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        asyncTask.execute();
    }

    /**
     * The achieved and enabled customer counts are formatted with 0 decimal places. The coverage
     * rate uses the formatter's default and gets the per_cent suffix.
     */
    private void showCounts(CountVo countVo) {
        if (countVo != null) {
            transactionNumberText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getCustomerAchieveNums(), 0));
            totalCustomersText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getEnabledCustomerNums(), 0));
            customerCoverageText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getCustomerCoverRate()) + getString(R.string.per_cent));
        }
    }

    /**
     * Opens GoodsSaleCollectActivity for the tapped row. It passes the row's customer id and name,
     * the current date range and a fixed id of "1", and does nothing if the adapter has no item at
     * that position.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            CategoryAnalyseCoverVo categoryAnalyseCoverVo = adapter.getItem(position);

            if (categoryAnalyseCoverVo != null) {
                Bundle bundle = new Bundle();
                bundle.putString("customer_id", categoryAnalyseCoverVo.getCustomerId());
                bundle.putString("customer_name", categoryAnalyseCoverVo.getName());
                bundle.putSerializable("start_date", startDate);
                bundle.putSerializable("end_date", endDate);
                bundle.putString("id", "1");
                startActivityForResult(GoodsSaleCollectActivity.class, bundle);
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };
    /**
     * Pull-down always reloads page 0 and replaces the list, even while a paging request is still
     * running. Pull-up appends pageIndex unless loadingMore is set.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            if (loadingMore) {
                return;
            }
            loadingMore = true;
            showLoading();
            loadData(pageIndex);
        }
    };

    /**
     * Page 0 uses the no_data resource and later pages use no_more_data.
     * AsyncTaskUtils.getMessageString builds the text from the result and that resource.
     */
    private void showEmptyMessage(AsyncTaskResult result, int page) {
        if (page == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.no_more_data));
        }
    }

    /**
     * Chooses one of nine filter sets: category name, else goods id, else neither, crossed with
     * brand empty, exactly "全部品牌", or any other brand. "全部品牌" adds no brand filter. Each branch
     * writes values into static filter objects held by the task classes and puts those same
     * objects in the array, so a later call overwrites them. Example: goods id set and brand "X"
     * give four filters: start, end, brand and goods id. Every branch ends in loadData(0).
     */
    public void setmParame(Date start, Date end, String brandName1, String goodsCategoryName, String goodsId) {

        // Any non-empty category name selects this branch, so goodsId is ignored whenever a
        // category name is passed.
        if (StringUtils.isNotEmpty(goodsCategoryName)) {
            //指定了商品类别名称，按类别过滤
            if (StringUtils.isNotEmpty(brandName1)) {
                if (brandName1.equals("全部品牌")) {
                    fieldFilters = new FieldFilter[3];
                    // getTime() passes epoch milliseconds; start and end must be non-null here or
                    // this throws NullPointerException.
                    LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter.setValue(start.getTime());
                    LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter.setValue(end.getTime());
                    LoadCategoryAnalyseCoverReportAsyncTask.goodsCategoryNameFieldFilter.setValue(goodsCategoryName);
                    fieldFilters[0] = LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter;
                    fieldFilters[1] = LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter;
                    fieldFilters[2] = LoadCategoryAnalyseCoverReportAsyncTask.goodsCategoryNameFieldFilter;
                    loadData(0);

                } else {

                    fieldFilters = new FieldFilter[4];
                    LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter.setValue(start.getTime());
                    LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter.setValue(end.getTime());
                    LoadCategoryAnalyseCoverReportAsyncTask.brandNamesFieldFilter.setValue(brandName1);
                    LoadCategoryAnalyseCoverReportAsyncTask.goodsCategoryNameFieldFilter.setValue(goodsCategoryName);
                    fieldFilters[0] = LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter;
                    fieldFilters[1] = LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter;
                    fieldFilters[2] = LoadCategoryAnalyseCoverReportAsyncTask.brandNamesFieldFilter;
                    fieldFilters[3] = LoadCategoryAnalyseCoverReportAsyncTask.goodsCategoryNameFieldFilter;
                    loadData(0);

                }


            } else {
                // With no brand, the date filters come from LoadManageReportAsyncTask's static
                // fields, while the category filter still comes from
                // LoadCategoryAnalyseCoverReportAsyncTask.
                fieldFilters = new FieldFilter[3];
                LoadManageReportAsyncTask.startDateFieldFilter.setValue(start.getTime());
                LoadManageReportAsyncTask.endDateFieldFilter.setValue(end.getTime());
                LoadCategoryAnalyseCoverReportAsyncTask.goodsCategoryNameFieldFilter.setValue(goodsCategoryName);
                fieldFilters[0] = LoadManageReportAsyncTask.startDateFieldFilter;
                fieldFilters[1] = LoadManageReportAsyncTask.endDateFieldFilter;
                fieldFilters[2] = LoadCategoryAnalyseCoverReportAsyncTask.goodsCategoryNameFieldFilter;
                loadData(0);
            }

        } else if (StringUtils.isNotEmpty(goodsId)) {
            //未指定商品类别，按商品 id 过滤
            if (StringUtils.isNotEmpty(brandName1)) {
                if (brandName1.equals("全部品牌")) {
                    fieldFilters = new FieldFilter[3];
                    LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter.setValue(start.getTime());
                    LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter.setValue(end.getTime());
                    LoadCategoryAnalyseCoverReportAsyncTask.goodsIdFieldFilter.setValue(goodsId);
                    fieldFilters[0] = LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter;
                    fieldFilters[1] = LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter;
                    fieldFilters[2] = LoadCategoryAnalyseCoverReportAsyncTask.goodsIdFieldFilter;
                    loadData(0);

                } else {

                    fieldFilters = new FieldFilter[4];
                    LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter.setValue(start.getTime());
                    LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter.setValue(end.getTime());
                    LoadCategoryAnalyseCoverReportAsyncTask.brandNamesFieldFilter.setValue(brandName1);
                    LoadCategoryAnalyseCoverReportAsyncTask.goodsIdFieldFilter.setValue(goodsId);
                    fieldFilters[0] = LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter;
                    fieldFilters[1] = LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter;
                    fieldFilters[2] = LoadCategoryAnalyseCoverReportAsyncTask.brandNamesFieldFilter;
                    fieldFilters[3] = LoadCategoryAnalyseCoverReportAsyncTask.goodsIdFieldFilter;
                    loadData(0);

                }

            } else {
                // Same date-filter source as the no-brand category branch, paired with the goods
                // id filter.
                fieldFilters = new FieldFilter[3];
                LoadManageReportAsyncTask.startDateFieldFilter.setValue(start.getTime());
                LoadManageReportAsyncTask.endDateFieldFilter.setValue(end.getTime());
                LoadCategoryAnalyseCoverReportAsyncTask.goodsIdFieldFilter.setValue(goodsId);
                fieldFilters[0] = LoadManageReportAsyncTask.startDateFieldFilter;
                fieldFilters[1] = LoadManageReportAsyncTask.endDateFieldFilter;
                fieldFilters[2] = LoadCategoryAnalyseCoverReportAsyncTask.goodsIdFieldFilter;
                loadData(0);
            }

        } else {
            //未指定商品类别和商品，只按日期和品牌过滤
            if (StringUtils.isNotEmpty(brandName1)) {
                if (brandName1.equals("全部品牌")) {
                    // Only the date filters are sent. The category and goods filter objects keep
                    // their last values but are not put in the array, so they do not reach the
                    // request.
                    fieldFilters = new FieldFilter[2];

                    LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter.setValue(start.getTime());
                    LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter.setValue(end.getTime());
                    fieldFilters[0] = LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter;
                    fieldFilters[1] = LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter;
                    loadData(0);

                } else {

                    fieldFilters = new FieldFilter[3];
                    LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter.setValue(start.getTime());
                    LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter.setValue(end.getTime());
                    LoadCategoryAnalyseCoverReportAsyncTask.brandNamesFieldFilter.setValue(brandName1);
                    fieldFilters[0] = LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter;
                    fieldFilters[1] = LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter;
                    fieldFilters[2] = LoadCategoryAnalyseCoverReportAsyncTask.brandNamesFieldFilter;
                    loadData(0);

                }

            } else {
                // No brand, category or goods id: two date filters from LoadManageReportAsyncTask.
                // This is the case the first load in initViews takes.
                fieldFilters = new FieldFilter[2];
                LoadManageReportAsyncTask.startDateFieldFilter.setValue(start.getTime());
                LoadManageReportAsyncTask.endDateFieldFilter.setValue(end.getTime());
                fieldFilters[0] = LoadManageReportAsyncTask.startDateFieldFilter;
                fieldFilters[1] = LoadManageReportAsyncTask.endDateFieldFilter;
                loadData(0);
            }
        }

    }

    /**
     * Pairs with the register in onCreateView. Without it, the next onCreateView on the same
     * instance would register an already registered subscriber, which EventBus rejects with an
     * exception.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The lifecycle overrides from here down only wrap each super call in NBS tracing and session
     * calls, and this class reads none of their results.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // Reports the fragment's current isVisible() value to the session before super.onPause
        // runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.view.CoverageAnalysisFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.view.CoverageAnalysisFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.view.CoverageAnalysisFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.view.CoverageAnalysisFragment");
    }

}
