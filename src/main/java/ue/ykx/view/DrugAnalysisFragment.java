/*
 * Shows a paged, pull-to-refresh list of report rows about goods with no recent orders, filtered
 * by brand, category code or goods id. Those three values arrive through EventBus events.
 * setmParame turns them into the shared filters array and reloads page 0. loadData runs the report
 * task and, in its callback, either replaces the adapter rows for page 0 or appends rows for later
 * pages, advancing pageIndex. pageIndex and the loadingMore flag are shared by the pull-up
 * handler, the last-item handler and that callback, so only one next-page load is requested at a
 * time. Lifecycle overrides wrap their super calls in performance-tracing calls.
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

import java.text.SimpleDateFormat;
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
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadCategoryAnalyseUnsalableReportAsyncTask;
import ue.core.report.asynctask.result.LoadCategoryAnalyseUnsalableReportAsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseUnsalableVo;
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
 * 商品分析Fragment
 */
@NBSInstrumented
public class DrugAnalysisFragment extends BaseActivity.BaseFragment {
    /**
     * 商品分析列表
     */
    private PullToRefreshSwipeMenuListView pullToRefreshListView;
    /**
     * 商品分析列表适配器
     */
    private CommonAdapter<CategoryAnalyseUnsalableVo> adapter;
    /**
     * 商品分析JavaBean
     */
    private List<CategoryAnalyseUnsalableVo> unsalableVos;
    /**
     * 页码
     */
    private int pageIndex = 0;
    /**
     * True while a next-page load is in flight. It is set by the pull-up and last-item handlers
     * and cleared at the end of every loadData callback, whether the load succeeded, failed or
     * returned null.
     */
    private boolean loadingMore;
    /**
     * 取数过滤条件
     */
    private FieldFilter[] filters;
    /**
     * 取数排序条件
     */
    private FieldOrder[] orders = LoadCategoryAnalyseUnsalableReportAsyncTask.noOrderDaysDescOrders;
    /**
     * 载入异常视图管理器
     */
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * 屏幕辅助对象
     */
    private ScreenManager screenManager;
    /**
     * 品牌名
     */
    public String brandName;
    /**
     * 类别名称
     */
    private String goodsCode;
    /**
     * 商品Id
     */
    private String goodsId;
    /**
     * 性能监控追踪单元
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * 列表项点击
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        // Clicking a row does nothing beyond the tracing enter/exit pair.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The enter and exit tracing calls must stay paired around any click handling added
            // between them.
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 列表下拉刷新事件
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down ignores loadingMore, so a refresh of page 0 can run while a next-page load
            // is still pending.
            showLoading();
            // Page 0 makes the callback replace the rows and reset pageIndex to 1, rather than
            // append.
            loadData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Drops repeated pull-ups until the pending callback clears the flag, so the same
            // pageIndex is not requested twice.
            if (loadingMore) {
                return;
            }
            loadingMore = true;
            showLoading();
            // pageIndex is always the next page to fetch. After the first page loads it is 1, so
            // this requests page 1.
            loadData(pageIndex);
        }
    };

    /**
     * 创建视图
     *
     * @param inflater           InflaterView
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The begin and end tracing calls bracket inflation, initViews and the EventBus
        // registration.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.view.DrugAnalysisFragment", container);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_drug_analysis, container, false);
        // 初始化控件
        initViews(view);
        // 注册事件
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.view.DrugAnalysisFragment");
        return view;
    }

    /***
     * 接收事件
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPostingEvent(MyEvent event)
    {
        // A null or empty value leaves the stored field as it was, so an event can change one of
        // brand, code or id and keep the other two from earlier events.
        if(StringUtils.isNotEmpty(event.getBrandName())) {
            // Keeps the last non-empty brand, which the next setmParame call reuses.
            brandName = event.getBrandName();
        }
        if(StringUtils.isNotEmpty(event.getCode())) {
            goodsCode = event.getCode();
        }
        if(StringUtils.isNotEmpty(event.getId())) {
            // goodsCode is never cleared once set, so setmParame keeps choosing the category
            // filter over goodsId even when a later event carries only an id.
            goodsId = event.getId();
        }
        // 刷新数据
        setmParame(brandName,goodsCode,goodsId);
    }
    /**
     * 初始化控件
     *
     * @param view View
     */
    private void initViews(View view) {
        // 初始化屏幕辅助对象
        screenManager = new ScreenManager(getActivity());
        // 初始化载入异常视图管理器
        pullToRefreshListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_drug_analysis_report);
        // The error view manager is built with the list view, and loadData's callback later calls
        // its show and hide.
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view, pullToRefreshListView);
        // 加载数据
        setmParame(null,null,null);
        // 初始化列表适配器
        initAdapter();
        // 初始化列表
        initListView();
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        // 设置支持的刷新模式
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置返回顶部按钮
        pullToRefreshListView.setShowBackTop(true);
        // 设置列表项点击事件
        pullToRefreshListView.setOnItemClickListener(onItemClickListener);
        // 设置列表刷新事件
        pullToRefreshListView.setOnRefreshListener(onRefreshListener);
        // 设置列表滚动事件
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            // Reaching the last row loads the next page, under the same loadingMore guard as
            // pull-up.
            @Override
            public void onLastItemVisible() {
                // Without this guard, scroll callbacks arriving before the response would each
                // start a load of the same page.
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                showLoading();
                loadData(pageIndex);
            }
        });
    }

    /**
     * 初始化列表适配器
     */
    private void initAdapter() {
        // Rows are bound from each CategoryAnalyseUnsalableVo. The counts go through
        // formatToInteger, and the quantities get a unit suffix.
        adapter = new CommonAdapter<CategoryAnalyseUnsalableVo>(getApplication(), R.layout.item_drug_analysis) {
            @Override
            public void convert(int position, ViewHolder holder, CategoryAnalyseUnsalableVo item) {
                // 品名
                holder.setText(R.id.txt_drug_name, item.getName());
                // 未动销天数
                holder.setText(R.id.txt_drug_analysis_date, NumberFormatUtils.formatToInteger(item.getNoOrderDays()));
                // 最近订货日期
                if (item.getOrderDate() != null) {
                    // A new yyyy-MM-dd formatter is created for each bound row with a date.
                    holder.setText(R.id.txt_recently_order_date, new SimpleDateFormat("yyyy-MM-dd").format(item.getOrderDate()));
                } else {
                    // Setting empty text on a row with no order date stops a recycled row from
                    // showing the previous item's date.
                    holder.setText(R.id.txt_recently_order_date, "");
                }
                // 最近订货客户
                holder.setText(R.id.txt_recent_order_customer, item.getCustomerName());
                // 最近订货数量
                holder.setText(R.id.txt_recent_order_quantity, NumberFormatUtils.formatToInteger(item.getOrderQty()) + getString(R.string.piece));
                // 最近订货金额
                holder.setText(R.id.txt_recently_order_money, item.getOrderMoney());
                // 入库件数
                holder.setText(R.id.txt_stock_in_pieces, NumberFormatUtils.formatToInteger(item.getLuQty()));
                // 基本单位数量
                holder.setText(R.id.txt_base_quantity_of_inventory, NumberFormatUtils.formatToInteger(item.getQty()) + item.getUnit());

                // Called on every bind with the adapter's current item count.
                holder.setPadding(4, getCount());
            }
        };
        // The list shows whatever rows the loadData callback later hands this adapter.
        pullToRefreshListView.setAdapter(adapter);
    }

    /***
     * 取数
     * @param page
     */
    private void loadData(final int page) {
        // The task is built with the current filters array and orders. orders defaults to the
        // no-order-days descending order and is never reassigned.
        LoadCategoryAnalyseUnsalableReportAsyncTask task = new LoadCategoryAnalyseUnsalableReportAsyncTask(getApplication(), page, null, filters, orders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalyseUnsalableReportAsyncTaskResult>() {
            @Override
            public void action(LoadCategoryAnalyseUnsalableReportAsyncTaskResult asyncTaskResult) {
                if (asyncTaskResult != null) {
                    if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getApplication(), asyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                // The error view replaces the list only when the first page fails.
                                // A failing later page leaves the rows already shown and pageIndex
                                // unchanged.
                                if (page == 0) {
                                    // 显示载入错误视图
                                    showLoadError(message);
                                }
                            }
                        });
                    } else {
                        // 保存从服务器获取的数据
                        unsalableVos = asyncTaskResult.getCategoryAnalyseUnsalableVos();
                        // An empty or null page shows a toast. For later pages pageIndex is not
                        // advanced, so the next pull-up asks for the same page again.
                        if (CollectionUtils.isEmpty(unsalableVos)) {
                            showNoDataToast(asyncTaskResult, page);
                            if (page == 0) {
                                // An empty first page passes null in place of a list, so rows from
                                // an earlier filter are not kept.
                                adapter.notifyDataSetChanged(null);
                                pullToRefreshListView.onRefreshComplete();
                            }
                        } else {
                            if (page == 0) {
                                // 绑定并更新列表适配器
                                adapter.notifyDataSetChanged(unsalableVos);
                                // After page 0 loads, the next page to request is 1, whatever
                                // pageIndex was before.
                                pageIndex = 1;
                            } else {
                                // 添加至列表适配器中
                                adapter.addItems(unsalableVos);
                                // Example: page 2 returns rows, appends them, and moves pageIndex
                                // from 2 to 3.
                                pageIndex++;
                            }
                        }

                        if (CollectionUtils.isNotEmpty(unsalableVos)) {
                            // The error view is hidden only when rows arrived. An empty first page
                            // after an error leaves the error view in place.
                            loadErrorViewManager.hide();
                        }
                    }
                } else {
                    // getMessageString is given the loading_fail resource as the text to fall back
                    // on.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), asyncTaskResult, R.string.loading_fail));
                }
                // This cleanup runs on every path, success, failure or null, so loadingMore is
                // always released and the spinners stop.
                loadingMore = false;
                pullToRefreshListView.onRefreshComplete();
                dismissLoading();
            }

            // Defined on the anonymous callback and reached only through loadError for page 0.
            public void showLoadError(String message) {
                // The retry click reloads page 0 with whatever filters are current at click time.
                loadErrorViewManager.show(message, new View.OnClickListener() {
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
        // Returns at once. The callback above runs when the task completes.
        task.execute();
    }

    /**
     * 当连接服务器获取不到数据时显示无数据提示
     *
     * @param asyncTaskResult AsyncTaskResult
     * @param page            int
     */
    private void showNoDataToast(AsyncTaskResult asyncTaskResult, int page) {
        // page 0 picks the no_data resource and later pages pick no_more_data. Each is passed to
        // getMessageString with the result.
        if (page == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), asyncTaskResult, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), asyncTaskResult, R.string.no_more_data));
        }
    }

    /**
     * Rebuilds the filters and always reloads from page 0. A non-empty classCode takes precedence
     * over goodsId. A brandName of "全部品牌" adds no brand filter. Each filter entry is a shared
     * static instance whose value is set here, so it holds whatever was set last.
     */
    public void setmParame(String brandName,String classCode,String goodsId) {
        if(StringUtils.isNotEmpty(classCode)){
            // 加载品牌品类数据
            if(StringUtils.isNotEmpty(brandName)){
                // "全部品牌" is compared exactly. Any other non-empty brand becomes a brand filter
                // placed before the category filter.
                if(brandName.equals("全部品牌")) {
                    filters = new FieldFilter[1];
                    // The static filter's value is overwritten before it is put in the array, so
                    // an earlier array holding the same instance now carries this value too.
                    LoadCategoryAnalyseUnsalableReportAsyncTask.goodsCategoryNameFieldFilter.setValue(classCode);
                    filters[0] = LoadCategoryAnalyseUnsalableReportAsyncTask.goodsCategoryNameFieldFilter;
                    loadData(0);
                }else{
                    filters = new FieldFilter[2];
                    LoadCategoryAnalyseUnsalableReportAsyncTask.brandNamesFieldFilter.setValue(brandName);
                    LoadCategoryAnalyseUnsalableReportAsyncTask.goodsCategoryNameFieldFilter.setValue(classCode);
                    filters[0] = LoadCategoryAnalyseUnsalableReportAsyncTask.brandNamesFieldFilter;
                    filters[1] = LoadCategoryAnalyseUnsalableReportAsyncTask.goodsCategoryNameFieldFilter;
                    loadData(0);
                }
            }else{
                // With a category code and no brand, only the category filter is sent.
                filters = new FieldFilter[1];
                LoadCategoryAnalyseUnsalableReportAsyncTask.goodsCategoryNameFieldFilter.setValue(classCode);
                filters[0] = LoadCategoryAnalyseUnsalableReportAsyncTask.goodsCategoryNameFieldFilter;
                loadData(0);
            }
        }else{
            // 加载品牌品类数据
            if(StringUtils.isNotEmpty(goodsId)){
                // Example: brand empty and goodsId set gives a one-entry goods-id filter. A brand
                // such as a real brand name gives two entries, brand first and then goods id.
                if(StringUtils.isNotEmpty(brandName)){
                    if(brandName.equals("全部品牌")){
                        filters = new FieldFilter[1];
                        LoadCategoryAnalyseUnsalableReportAsyncTask.goodsIdFieldFilter.setValue(goodsId);
                        filters[0] = LoadCategoryAnalyseUnsalableReportAsyncTask.goodsIdFieldFilter;
                        loadData(0);
                    }else{
                        filters = new FieldFilter[2];
                        LoadCategoryAnalyseUnsalableReportAsyncTask.brandNamesFieldFilter.setValue(brandName);
                        LoadCategoryAnalyseUnsalableReportAsyncTask.goodsIdFieldFilter.setValue(goodsId);
                        filters[0] = LoadCategoryAnalyseUnsalableReportAsyncTask.brandNamesFieldFilter;
                        filters[1] = LoadCategoryAnalyseUnsalableReportAsyncTask.goodsIdFieldFilter;
                        loadData(0);
                    }
                }else {

                    // With no brand, only the goods-id filter is used.
                    filters = new FieldFilter[1];
                    LoadCategoryAnalyseUnsalableReportAsyncTask.goodsIdFieldFilter.setValue(goodsId);
                    filters[0] = LoadCategoryAnalyseUnsalableReportAsyncTask.goodsIdFieldFilter;
                    loadData(0);
                }

            }else{
                if(StringUtils.isNotEmpty(brandName)){
                    if(brandName.equals("全部品牌")){
                        // All brands with no code or id sends the request with no filters at all.
                        filters = null;
                        loadData(0);
                    }else{
                        // A brand alone gives a single brand filter.
                        filters = new FieldFilter[1];
                        LoadCategoryAnalyseUnsalableReportAsyncTask.brandNamesFieldFilter.setValue(brandName);
                        filters[0] = LoadCategoryAnalyseUnsalableReportAsyncTask.brandNamesFieldFilter;
                        loadData(0);
                    }
                }else {

                    // 获取数据
                    loadData(0);
                }
            }
        }

    }
    /**
     * 销毁视图时反注册事件
     */
    @Override
    public void onDestroyView() {
        // Unregistering here matches the registration in onCreateView, so each view lifetime
        // registers once and stops receiving events once its view is gone.
        super.onDestroyView();
        // 反注册事件
        EventBus.getDefault().unregister(this);
    }

    /**
     * 性能监控埋点
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        // Tracing starts before super.onCreate so the tracing covers the base class's creation
        // work.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }
    /**
     * 性能监控埋点
     */
    @Override
    public void onPause(){
        // Reports the pause along with whether the fragment is visible at that moment, before the
        // base class pauses.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), isVisible());
        super.onPause();
    }

    /**
     * 性能监控埋点
     */
    @Override
    public void onResume(){
        // The begin and end calls bracket super.onResume so the tracing measures only the base
        // class's resume work.
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "ue.ykx.view.DrugAnalysisFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "ue.ykx.view.DrugAnalysisFragment");
    }

    /**
     * 性能监控埋点
     */
    @Override
    public void onStart(){
        // The session-start and start-end calls bracket super.onStart in the same way as the
        // resume pair.
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "ue.ykx.view.DrugAnalysisFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "ue.ykx.view.DrugAnalysisFragment");

    }

}
