/*
 * Shows a paged, searchable goods report in which each row gives a goods item's start, end, input
 * and output quantities, loaded by LoadInOutStockTotalAsyncTask. The filter array mParams starts
 * as a current-month date range. The screen dialog rebuilds it, and it travels with the search
 * keyword and selected warehouse name into every load. Page 0 replaces the list and any other page
 * appends to it; pageIndex holds the next page to ask for, and isLoadingMore stops a second
 * further-page load from overlapping the first. Tapping a row opens a detail screen with the goods
 * and date range, and a long press shows a goods info dialog.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.GoodsVo;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateUtils;
import ue.core.report.asynctask.LoadInOutStockTotalAsyncTask;
import ue.core.report.asynctask.LoadInOutStockTotalFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.result.LoadInOutStockTotalAsyncTaskResult;
import ue.core.report.vo.CarInOutStockVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.view.NewTreeScreenFragmentColon;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * Description: 商品进销存
 */
@NBSInstrumented
public class InOutStockTotalCollectReportActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    /**
     * Receives each loaded page: a page-0 result replaces its contents and a later page is
     * appended.
     */
    private CommonAdapter<CarInOutStockVo> adapter;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * The next page to request. It is set to 1 after a page-0 load and incremented after each
     * appended page, so pull-up and last-item loads continue from here.
     */
    private int pageIndex;
    private ScreenManager screenManager;
    /**
     * The active filters. The begin-date and end-date parameters, found by display code, always
     * come first, followed by warehouse, brand and category in that order when present.
     */
    private FieldFilterParameter[] mParams;
    /**
     * The search text from the find box; it is null until the user types, and it is passed to
     * every load.
     */
    private String mKeyword;
    private OrderButton screenButton;
    private OrderButton orderButton;
    private LoadErrorViewManager loadErrorViewManager;
    private EditStatusManager editStatusManager;
    /**
     * The display name of the warehouse picked in the screen dialog, or null when none is picked.
     * It is sent both to the load task and to the detail screen.
     */
    private String warehouseName;
    /**
     * True while a load for a page other than 0 is running. Page-0 loads ignore and never set it.
     */
    private boolean isLoadingMore;

    /**
     * 条目点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            editStatusManager.cancelEdit();
            Bundle bundle = new Bundle();
            CarInOutStockVo carInOutStockVo = adapter.getItem(position);
            bundle.putString("goods_id", carInOutStockVo.getId());
            bundle.putString("goods_name", carInOutStockVo.getGoodsName());
            bundle.putString("warehouse", warehouseName);
            // Looks up the begin and end filters by display code, not by position. The cast to
            // Long relies on the first FieldFilter holding a boxed long; the defaults from
            // initParams store epoch milliseconds from getTime().
            if (mParams != null && mParams.length > 0) {
                for (int i = 0, length = mParams.length; i < length; i++) {
                    if (StringUtils.isNotEmpty(mParams[i].getDisplayCode()) && mParams[i].getDisplayCode().equals("time_datebegin_date")) {
                        bundle.putLong("start_date", (Long) mParams[i].getFieldFilters()[0].getValue());
                    } else if (StringUtils.isNotEmpty(mParams[i].getDisplayCode()) && mParams[i].getDisplayCode().equals("time_dateend_date")) {
                        bundle.putLong("end_date", (Long) mParams[i].getFieldFilters()[0].getValue());
                    }
                }
            }

            // Request code 0 is the only code this screen uses.
            startActivityForResult(InOutStockTotalCollectDetailActivity.class, bundle, 0);
            NBSActionInstrumentation.onItemClickExit();
        }
    };
    /**
     * Builds a GoodsVo from the row's id, name, spec and code, just enough for the info dialog.
     * Returning true consumes the long press, so the normal item click does not also fire.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();
            GoodsVo goodsVo = new GoodsVo();
            goodsVo.setId(adapter.getItem(position).getId());
            goodsVo.setName(adapter.getItem(position).getGoodsName());
            goodsVo.setSpec(adapter.getItem(position).getSpec());
            goodsVo.setCode(adapter.getItem(position).getCode());
            DialogUtils.showGoodsInfoDialog(InOutStockTotalCollectReportActivity.this, goodsVo);
            return true;
        }
    };
    /**
     * Pull-down reloads from the first page; pull-up asks for the page held in the pageIndex
     * field.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(pageIndex);
        }
    };

    /**
     * Order matters: the filters must exist before the first load, and initView must create the
     * list, adapter and error view before loadingData(0) runs, because its callback uses all
     * three.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_this_car_invoicing);
        initScreenManager();
        initParams();
        initView();
        showLoading();
        loadingData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initScreenManager() {
        screenManager = new ScreenManager(this);
    }

    private void initParams() {
        // Both date filters share the group name "time_date" and are told apart only by display
        // code. The begin filter is a ge bound at the first second of this month and the end
        // filter is an le bound at its last second; the label reads "this month".
        FieldFilterParameter filterParameterFroBegin = new FieldFilterParameter("time_date","time_datebegin_date", "本月", FieldFilter.ge("startDate", DateUtils.getFirstSecondOfThisMonth().getTime()));
        FieldFilterParameter filterParameterFroEnd = new FieldFilterParameter("time_date","time_dateend_date", "本月", FieldFilter.le("endDate", DateUtils.getLastSecondOfThisMonth().getTime()));
        mParams = new FieldFilterParameter[]{filterParameterFroBegin, filterParameterFroEnd};
    }

    /**
     * Hides the print icon and the order button and shows only the screen button, so the screen
     * dialog is the only filter control here.
     */
    private void initView() {
        setTitle(R.string.in_out_stock_collect);
        findViewById(R.id.iv_print).setVisibility(View.GONE);
        showBackKey();
        goneOrder();
        // The adapter and list must exist before initEditText, because the EditStatusManager and
        // LoadErrorViewManager are both built around listView.
        initAdapter();
        initListView();
        initEditText();
        initClick();
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
        screenButton = (OrderButton) findViewById(R.id.ob_screen);
        screenButton.setText(R.string.screen);
        orderButton = (OrderButton) findViewById(R.id.ob_order);
        orderButton.setVisibility(View.GONE);
        screenButton.setVisibility(View.VISIBLE);
    }

    private void initEditText() {
        EditText etFind = (EditText) findViewById(R.id.et_find);
        // Each keyword reported by the listener is stored and starts a fresh page-0 load without
        // the loading dialog, so typing refreshes the list in place.
        etFind.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                mKeyword = keyWord;
                loadingData(0);
            }
        });
        etFind.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, etFind, listView);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<CarInOutStockVo>(this, R.layout.item_in_out_stock_collect) {
            @Override
            public void convert(int position, ViewHolder holder, CarInOutStockVo value) {
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_goods_default);
                holder.setImageUrl(R.id.iv_icon, value.getHeaderImageUrl(), value.getId());
                holder.setText(R.id.txt_name, value.getGoodsName());
                holder.setText(R.id.txt_code, value.getCode());
                // All four quantities are formatted with the same sale mode, large and middle unit
                // sizes and unit names, so they are shown in the same units.
                holder.setText(R.id.txt_start_qty, OrderUtils.getQtyUnitText(value.getSaleMode(), value.getStartQty(), value.getLuQty(), value.getMidQty(), value.getLuUnit(), value.getMidUnit(), value.getUnit()));
                holder.setText(R.id.txt_end_qty, OrderUtils.getQtyUnitText(value.getSaleMode(), value.getEndQty(), value.getLuQty(), value.getMidQty(), value.getLuUnit(), value.getMidUnit(), value.getUnit()));
                holder.setText(R.id.txt_input, OrderUtils.getQtyUnitText(value.getSaleMode(), value.getInQty(), value.getLuQty(), value.getMidQty(), value.getLuUnit(), value.getMidUnit(), value.getUnit()));
                holder.setText(R.id.txt_output, OrderUtils.getQtyUnitText(value.getSaleMode(), value.getOutQty(), value.getLuQty(), value.getMidQty(), value.getLuUnit(), value.getMidUnit(), value.getUnit()));
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_this_car_invoicing);
        listView.setAdapter(adapter);
        // BOTH enables pull-down refresh and pull-up paging; the last-item listener below also
        // pages when the user scrolls to the end.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // This listener can fire together with pull-up; loadingData skips a second request
                // for a further page while one is still in progress.
                loadingData(pageIndex);
            }
        });
    }

    private void initClick() {
        setViewClickListener(R.id.iv_print, this);
        setViewClickListener(R.id.ob_screen, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Ends any edit state of the search field before handling the click, as the item click
        // handlers also do.
        editStatusManager.cancelEdit();
        if (v.getId() == R.id.ob_screen) {
            // Opens the tree screen dialog seeded with the current filters. Its callback rebuilds
            // mParams and reloads only when a non-null result differs from the current filters, as
            // judged by screenManager.compare.
            screenManager.showNewTreeScreenFragment(LoadInOutStockTotalFieldFilterParameterListAsyncTask.class, mParams, "goods", new NewTreeScreenFragmentColon.ScreenCallback() {
                @Override
                public void callback(ScreenResult result) {
                    if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                        // Records whether the result named a warehouse, so that a previously
                        // chosen warehouse name is cleared when the new result drops it.
                        boolean hasWarehouse = false;
                        if (result.getParams() != null && result.getParams().length > 0) {
                            FieldFilterParameter warehouseParams = null;
                            FieldFilterParameter brandParams = null;
                            FieldFilterParameter goodsCategoryParams = null;

                            FieldFilterParameter filterParameterFroSearchBegin = null;
                            FieldFilterParameter filterParameterFroSearchean = null;

                            // Sorts each returned parameter into a slot. Warehouse, brand and
                            // category match on name, and the dates match on display code. The
                            // warehouse test comes first, so a parameter named warehouse is never
                            // taken as a date. Any parameter matching none of the five is dropped
                            // from the new filter set.
                            for (int i = 0, length = result.getParams().length; i < length; i++) {
                                if ("warehouse".equals(result.getParams()[i].getName())) {
                                    warehouseParams = result.getParams()[i];
                                    warehouseName = result.getParams()[i].getDisplayName();
                                    hasWarehouse = true;
                                } else if (StringUtils.isNotEmpty(result.getParams()[i].getDisplayCode()) && result.getParams()[i].getDisplayCode().equals("time_datebegin_date")) {
                                    filterParameterFroSearchBegin = result.getParams()[i];
                                } else if (StringUtils.isNotEmpty(result.getParams()[i].getDisplayCode()) && result.getParams()[i].getDisplayCode().equals("time_dateend_date")) {
                                    filterParameterFroSearchean = result.getParams()[i];
                                } else if ("brand_name".equals(result.getParams()[i].getName())) {
                                    brandParams = result.getParams()[i];
                                } else if ("goods_category_name".equals(result.getParams()[i].getName())) {
                                    goodsCategoryParams = result.getParams()[i];
                                }
                            }
                            // With both dates present, the chain below keeps the dates first and
                            // then whichever of warehouse, brand and category are non-null, in
                            // that order. For example, begin, end and brand give [begin, end,
                            // brand]. The chain covers all eight combinations.
                            if ((filterParameterFroSearchBegin != null) && (filterParameterFroSearchean != null)) {
                                if (filterParameterFroSearchBegin != null && filterParameterFroSearchean != null && warehouseParams != null && brandParams != null && goodsCategoryParams != null) {
                                    mParams = new FieldFilterParameter[]{filterParameterFroSearchBegin, filterParameterFroSearchean, warehouseParams, brandParams, goodsCategoryParams};
                                } else if (filterParameterFroSearchBegin != null && filterParameterFroSearchean != null && warehouseParams != null && brandParams != null) {
                                    mParams = new FieldFilterParameter[]{filterParameterFroSearchBegin, filterParameterFroSearchean, warehouseParams, brandParams};
                                } else if (filterParameterFroSearchBegin != null && filterParameterFroSearchean != null && warehouseParams != null && goodsCategoryParams != null) {
                                    mParams = new FieldFilterParameter[]{filterParameterFroSearchBegin, filterParameterFroSearchean, warehouseParams, goodsCategoryParams};
                                } else if (filterParameterFroSearchBegin != null && filterParameterFroSearchean != null && brandParams != null && goodsCategoryParams != null) {
                                    mParams = new FieldFilterParameter[]{filterParameterFroSearchBegin, filterParameterFroSearchean, brandParams, goodsCategoryParams};
                                } else if (filterParameterFroSearchBegin != null && filterParameterFroSearchean != null && warehouseParams != null) {
                                    mParams = new FieldFilterParameter[]{filterParameterFroSearchBegin, filterParameterFroSearchean, warehouseParams};
                                } else if (filterParameterFroSearchBegin != null && filterParameterFroSearchean != null && brandParams != null) {
                                    mParams = new FieldFilterParameter[]{filterParameterFroSearchBegin, filterParameterFroSearchean, brandParams};
                                } else if (filterParameterFroSearchBegin != null && filterParameterFroSearchean != null && goodsCategoryParams != null) {
                                    mParams = new FieldFilterParameter[]{filterParameterFroSearchBegin, filterParameterFroSearchean, goodsCategoryParams};
                                } else if (filterParameterFroSearchBegin != null && filterParameterFroSearchean != null) {
                                    mParams = new FieldFilterParameter[]{filterParameterFroSearchBegin, filterParameterFroSearchean};
                                }
                            } else {
                                // If either date is missing, both are replaced by fresh
                                // current-month bounds rather than keeping a half range. The same
                                // order rule then applies to warehouse, brand and category.
                                FieldFilterParameter filterParameterFroBegin = new FieldFilterParameter("time_date","time_datebegin_date", "本月", FieldFilter.ge("startDate", DateUtils.getFirstSecondOfThisMonth().getTime()));
                                FieldFilterParameter filterParameterFroEnd = new FieldFilterParameter("time_date","time_dateend_date", "本月", FieldFilter.le("endDate", DateUtils.getLastSecondOfThisMonth().getTime()));
                                if (warehouseParams != null && brandParams != null && goodsCategoryParams != null) {
                                    mParams = new FieldFilterParameter[]{filterParameterFroBegin, filterParameterFroEnd, warehouseParams, brandParams, goodsCategoryParams};
                                } else if (brandParams != null && goodsCategoryParams != null) {
                                    mParams = new FieldFilterParameter[]{filterParameterFroBegin, filterParameterFroEnd, brandParams, goodsCategoryParams};
                                } else if (warehouseParams != null && brandParams != null) {
                                    mParams = new FieldFilterParameter[]{filterParameterFroBegin, filterParameterFroEnd, warehouseParams, brandParams};
                                } else if (warehouseParams != null && goodsCategoryParams != null) {
                                    mParams = new FieldFilterParameter[]{filterParameterFroBegin, filterParameterFroEnd, warehouseParams, goodsCategoryParams};
                                } else if (warehouseParams != null) {
                                    mParams = new FieldFilterParameter[]{filterParameterFroBegin, filterParameterFroEnd, warehouseParams};
                                } else if (brandParams != null) {
                                    mParams = new FieldFilterParameter[]{filterParameterFroBegin, filterParameterFroEnd, brandParams};
                                } else if (goodsCategoryParams != null) {
                                    mParams = new FieldFilterParameter[]{filterParameterFroBegin, filterParameterFroEnd, goodsCategoryParams};
                                } else {
                                    mParams = new FieldFilterParameter[]{filterParameterFroBegin, filterParameterFroEnd};
                                }
                            }
                        } else {
                            // An empty or null parameter list resets the filters to the
                            // current-month defaults.
                            initParams();
                        }
                        // Clearing the name means neither the next load nor the detail screen
                        // receives a stale warehouse.
                        if (!hasWarehouse){
                            warehouseName = null;
                        }
                        // Any filter change restarts from page 0 with the loading indicator shown.
                        showLoading();
                        loadingData(0);
                    }
                }
            });
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The parameter shadows the pageIndex field. It is the page to fetch, and 0 means replace the
     * list. A further-page request is dropped while another is in flight, which stops the pull-up
     * and last-item listeners from loading the same page twice.
     */
    private void loadingData(final int pageIndex) {
        if (pageIndex != 0) {
            if (isLoadingMore) {
                return;
            }
            isLoadingMore = true;
        }
        // The task receives the current keyword, warehouse name and filters as they are at the
        // moment of the call; the null final argument is passed as given.
        LoadInOutStockTotalAsyncTask asyncTask = new LoadInOutStockTotalAsyncTask(InOutStockTotalCollectReportActivity.this, pageIndex, mKeyword, warehouseName, mParams, null);
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadInOutStockTotalAsyncTaskResult, CarInOutStockVo>(InOutStockTotalCollectReportActivity.this, pageIndex) {
            @Override
            public void callback(List<CarInOutStockVo> value, int count) {
                // The flag is released before the adapter is updated, and only by the kind of load
                // that set it.
                if (pageIndex != 0) {
                    isLoadingMore = false;
                }
                // Example: a page-0 load sets the field to 1 and the next two pull-ups fetch pages
                // 1 and 2, leaving it at 3. Any page-0 load, whether from search, refresh, filters
                // or retry, resets the count.
                if (pageIndex == 0) {
                    adapter.notifyDataSetChanged(value);
                    InOutStockTotalCollectReportActivity.this.pageIndex = 1;
                } else {
                    adapter.addItems(value);
                    InOutStockTotalCollectReportActivity.this.pageIndex++;
                }
                // The error view is hidden only when rows arrive; an empty page leaves its current
                // state.
                if (CollectionUtils.isNotEmpty(value)) {
                    loadErrorViewManager.hide();
                }
                // Stops the pull-to-refresh animation and the loading dialog after either kind of
                // load.
                listView.onRefreshComplete();
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // Shows the message with a retry action that reloads from page 0 and shows the
                // loading indicator again.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        asyncTask.execute();
    }

    /**
     * This override and the lifecycle overrides below only wrap the superclass calls with
     * instrumentation enter and exit calls; they do not change the screen's behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // The start and stop hooks report the activity name to the application state monitor
        // before calling super.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
