/*
 * Shows a paged list of stock in/out detail rows for one goods item, filtered by a date range and
 * a warehouse name. onCreate reads the goods, dates and warehouse from the Intent, builds the date
 * filters in mParams, wires up the list and header views, starts the warehouse-name load for the
 * selector and loads the first page. The scan button rebuilds mParams from the shown date texts
 * and reloads from index 0. A warehouse picked in the selector only changes warehouseName, which
 * the next load reads. Pull-down, pull-up and the last-item listener all go through loadingData,
 * which shares pageIndex and isLoadingMore with them.
 */
package ue.ykx.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadInOutStockDetailAsyncTask;
import ue.core.report.asynctask.result.LoadInOutStockDetailAsyncTaskResult;
import ue.core.report.vo.InOutStockDetailVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

@NBSInstrumented
public class InOutStockTotalCollectDetailActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<InOutStockDetailVo> adapter;
    private TextView goodsNameView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView warehouseView;
    private String goodsName;
    private String goodsId;
    private String startDate;
    private String endDate;
    private String warehouseName;
    /**
     * Start index for the next append load: set to 1 after every index-0 load and grown by each
     * appended result's size.
     */
    private int pageIndex;
    /**
     * Set while a non-zero index load runs, so that a second pull-up or last-item trigger is
     * dropped instead of starting another append.
     */
    private boolean isLoadingMore;
    /**
     * The two date filters sent with every load, first built from the Intent values and rebuilt by
     * the scan button.
     */
    private FieldFilterParameter[] mParams;
    private LoadErrorViewManager loadErrorViewManager;
    private ArrayList<String> warehouseNames;//车销仓库
    private SelectorObject selectorObject;
    /**
     * One selector entry per loaded warehouse name; stays null until a warehouse load succeeds
     * with at least one name.
     */
    private ArrayList<SelectorObject> selectorList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_out_stock_total_collect_detail);
        // readIntentExtras must run before initView, because bindViews shows the names and dates
        // it reads, and loadingData(0) needs mParams, listView and the error manager to exist.
        readIntentExtras();
        initView();
        loadCarSalesWarehouse();
        showLoading();
        loadingData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        goodsId = intent.getStringExtra("goods_id");
        goodsName = intent.getStringExtra("goods_name");
        // A missing extra defaults to the current time, so without extras both dates show today.
        long startDate = intent.getLongExtra("start_date", DateUtils.now().getTime());
        long endDate = intent.getLongExtra("end_date", DateUtils.now().getTime());
        // The fixed-width yyyy-MM-dd text is what validateDateRange later compares as plain
        // strings.
        this.startDate = DateFormatUtils.format(new Date(startDate), FastDateFormat.getInstance("yyyy-MM-dd"));
        this.endDate = DateFormatUtils.format(new Date(endDate), FastDateFormat.getInstance("yyyy-MM-dd"));
        warehouseName = intent.getStringExtra("warehouse");

        // These first filters use the raw millisecond values from the Intent, while the scan path
        // widens the range to the first and last second of each day.
        mParams = new FieldFilterParameter[]{
                new FieldFilterParameter("time_date"
                        , "time_datebegin_date", null
                        , FieldFilter.ge("startDate", startDate)),
                new FieldFilterParameter("time_date"
                        , "time_dateend_date", null
                        , FieldFilter.le("endDate", endDate))};
    }

    private void initView() {
        setTitle(R.string.in_out_stock_detail);
        showBackKey();
        goneOrder();

        initAdapter();
        initListView();
        bindViews();
        initClick();

        // Built last because it needs the list view created in initListView.
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void bindViews() {
        goodsNameView = (TextView) findViewById(R.id.txt_goods_name);
        startTimeView = (TextView) findViewById(R.id.txt_start_time);
        endTimeView = (TextView) findViewById(R.id.txt_end_time);
        warehouseView = (TextView) findViewById(R.id.txt_warehouse);

        goodsNameView.setText(ObjectUtils.toString(goodsName));
        startTimeView.setText(ObjectUtils.toString(startDate));
        endTimeView.setText(ObjectUtils.toString(endDate));
        warehouseView.setText(ObjectUtils.toString(warehouseName));
    }

    private void initAdapter() {
        adapter = new CommonAdapter<InOutStockDetailVo>(this, R.layout.item_in_out_stock_collect_detail) {
            @Override
            public void convert(int position, ViewHolder holder, InOutStockDetailVo item) {
                // Each of the three quantity columns formats one quantity with the item's sale
                // mode and its three units through OrderUtils.
                holder.setDate(R.id.txt_time, item.getCreateDate());
                holder.setText(R.id.txt_code, item.getCode());
                holder.setText(R.id.txt_order_type, Utils.getInOutWarehousesType(
                        InOutStockTotalCollectDetailActivity.this, item.getType() ));
                holder.setText(R.id.txt_in_qty, OrderUtils.getQtyUnitText(item.getSaleMode(), item.getInQty(), item.getLuQty(),
                        item.getMidQty(), item.getLuUnit(), item.getMidUnit(), item.getUnit()));
                holder.setText(R.id.txt_out_qty, OrderUtils.getQtyUnitText(item.getSaleMode(), item.getOutQty(), item.getLuQty(),
                        item.getMidQty(), item.getLuUnit(), item.getMidUnit(), item.getUnit()));
                holder.setText(R.id.txt_balance_qty, OrderUtils.getQtyUnitText(item.getSaleMode(), item.getSettleQty(), item.getLuQty(),
                        item.getMidQty(), item.getLuUnit(), item.getMidUnit(), item.getUnit()));
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_in_out_stock_total_collect_detail);
        View headView = View.inflate(this, R.layout.header_in_out_stock_collect_details, null);
        // The header takes list position 0, so item click positions are one higher than adapter
        // indexes.
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
        // BOTH enables pull-down to reload and pull-up to load more.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last row also asks for the next page, so this and pull-up can fire
        // together; isLoadingMore drops the later call.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });
    }

    private void initClick() {
        setViewClickListener(R.id.iv_print, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.txt_start_time, this);
        setViewClickListener(R.id.txt_end_time, this);
        setViewClickListener(R.id.txt_warehouse, this);
        setViewClickListener(R.id.tv_scan, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.txt_start_time:
            case R.id.txt_end_time:
                // Both date fields share one picker: the chosen day's last second goes into the
                // tag, the text is replaced, and the range is checked. A bad range only shows a
                // toast and leaves the new text in place.
                DialogUtils.dateDialog(this, (TextView) v, new DialogUtils.YkxDatePickerLinster() {
                    @Override
                    public void onClick(Date date, TextView textView) {
                        textView.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
                        textView.setText(DateFormatUtils.format(date));
                        validateDateRange(textView);
                    }
                });
                break;
            case R.id.tv_scan:
                // Passing startTimeView picks the start-date message; the check itself rejects any
                // start text that sorts after the end text.
                if (validateDateRange(startTimeView)) {
                    // Rebuilt from the shown texts as whole days, from the first second of the
                    // start day to the last second of the end day, so equal start and end dates
                    // still cover that full day.
                    mParams = new FieldFilterParameter[]{
                            new FieldFilterParameter("time_date"
                                    , "time_datebegin_date", null
                                    , FieldFilter.ge("startDate"
                                    , DateUtils.getFirstSecondOfTheDay(
                                    DateUtils.getTheDay(startTimeView.getText().toString())).getTime())),
                            new FieldFilterParameter("time_date"
                                    , "time_dateend_date", null
                                    , FieldFilter.le("endDate"
                                    , DateUtils.getLastSecondOfTheDay(
                                    DateUtils.getTheDay(endTimeView.getText().toString())).getTime()))};
                    showLoading();
                    loadingData(0);
                }
                break;
            case R.id.txt_warehouse:
                // The selector always begins with an entry named "全部", followed by any loaded
                // warehouse names.
                selectorObject = new SelectorObject();
                selectorObject.setName("全部");
                ArrayList<SelectorObject> selectorObjects = new ArrayList<>();
                selectorObjects.add(selectorObject);
                // the warehouse list may not be loaded yet or may be empty
                if (selectorList != null) {
                    selectorObjects.addAll(selectorList);
                }
                // The request code comes back to onActivityResult, which matches it against the
                // same key.
                openWarehouseSelector(R.string.title_select_warehouse, warehouseView.getText().toString(), selectorObjects
                        , Common.WAREHOUSE_KEY, Common.WAREHOUSE_KEY);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 调用公用选择器
     *
     * @param titleStringId 选择器的标题
     * @param name          被选中的name
     */
    private void openWarehouseSelector(int titleStringId, String name, ArrayList<SelectorObject> getSelectorObjects
            , int requestCode, int type) {
        // The selector gets its kind, title, the currently shown name and the entry list as
        // extras.
        Intent intent = new Intent(InOutStockTotalCollectDetailActivity.this, CommonSelectorActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", titleStringId);
        intent.putExtra("name", name);
        intent.putExtra("selector", getSelectorObjects);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 验证从日期时间是否早于到日期时间
     *
     * @param textView 当前时间选择框
     */
    private boolean validateDateRange(TextView textView) {
        // Both branches reject the same case, start text after end text; the text view passed in
        // only picks which toast is shown. Equal texts pass.
        String startTime = startTimeView.getText().toString();
        String endTime = endTimeView.getText().toString();
        int i = startTime.compareTo(endTime);
        if (textView.equals(startTimeView)) {
            if (i > 0) {
                ToastUtils.showShort(R.string.screening_sdate_gt_edate_info);
                return false;
            }
        } else {
            if (i > 0) {
                ToastUtils.showShort(R.string.screening_edate_lt_sdate_info);
                return false;
            }
        }

        return true;
    }


    /**
     * Index 0 replaces the adapter data and resets pageIndex to 1. Any other index appends and
     * moves pageIndex on by the returned size. Pull up and the last row pass another index.
     */
    private void loadingData(final int index) {
        // Only append loads are guarded; an index-0 refresh always runs, even while an append is
        // still pending.
        if (index != 0) {
            if (isLoadingMore) {
                return;
            }
            isLoadingMore = true;
        }
        // warehouseName and mParams are read when the task is built, so a new warehouse or date
        // range applies from the next load on.
        LoadInOutStockDetailAsyncTask task = new LoadInOutStockDetailAsyncTask(this, index, null, goodsId,
                warehouseName,mParams, null, null);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadInOutStockDetailAsyncTaskResult, InOutStockDetailVo>(this, index) {
            @Override
            public void callback(List<InOutStockDetailVo> vos, int size) {
                // Only append loads set the flag, so only they clear it here.
                if (index != 0) {
                    isLoadingMore = false;
                }
                // Example: a refresh sets pageIndex to 1; a pull-up then calls loadingData(1), and
                // an append of size 20 moves pageIndex to 21 for the next page.
                if (index == 0) {
                    adapter.notifyDataSetChanged(vos);
                    pageIndex = 1;
                } else {
                    adapter.addItems(vos);
                    pageIndex += size;
                }
                // The error view is hidden only when rows arrive; an empty result leaves it as it
                // was.
                if (CollectionUtils.isNotEmpty(vos)) {
                    loadErrorViewManager.hide();
                }
                // Ends the pull spinner and the loading dialog for both refreshes and appends.
                listView.onRefreshComplete(); //刷新完成
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The retry action on the error view shows the loading dialog and reloads from
                // index 0.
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
        task.execute();
    }


    /**
     * A failed result is handed to AsyncTaskUtils with the load code; a successful one copies the
     * names and builds the selector entries.
     */
    public void loadCarSalesWarehouse() {
        LoadWarehouseListAsyncTask task = new LoadWarehouseListAsyncTask(this, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
            @Override
            public void action(LoadWarehouseListAsyncTaskResult loadWarehouseListAsyncTaskResult) {
                if (loadWarehouseListAsyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(InOutStockTotalCollectDetailActivity.this, loadWarehouseListAsyncTaskResult, Common.LOAD);
                } else {
                    List<String> warehouseNameList = loadWarehouseListAsyncTaskResult.getWarehouses();
                    // A new list is made even when no names come back; settingSelector then leaves
                    // selectorList unchanged.
                    warehouseNames = new ArrayList<>();
                    if (CollectionUtils.isNotEmpty(warehouseNameList)) {
                        int warehouseNamesSize = warehouseNameList.size();
                        for (int i = 0; i < warehouseNamesSize; i++) {
                            warehouseNames.add(warehouseNameList.get(i));
                        }
                    }
                    settingSelector();
                }
            }
        });
        task.execute();
    }


    /**
     * Builds a fresh selectorList only when there are names, reusing the selectorObject field as
     * the entry being filled.
     */
    public void settingSelector() {
        if (CollectionUtils.isNotEmpty(warehouseNames)) {
            selectorList = new ArrayList<>();
            int size = warehouseNames.size();
            for (int i = 0; i < size; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(warehouseNames.get(i));
                selectorList.add(selectorObject);
            }
        }
    }

    /**
     * Routes the two pull gestures to loadingData: pull-down reloads from index 0, and pull-up
     * appends from pageIndex.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull down reloads from index 0; pull up loads the next page.
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(pageIndex);
        }
    };

    /**
     * Item clicks only report to the instrumentation and do nothing else.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only an OK result with a non-null name updates the shown warehouse and warehouseName.
        // Nothing reloads here; the new warehouse is used by the next scan, pull or retry.
        if (resultCode == RESULT_OK) {
            String newName = intent.getStringExtra("name");
            switch (requestCode) {
                case Common.WAREHOUSE_KEY:
                    if (newName != null) {
                        warehouseView.setText(newName);
                        warehouseName=newName;
                        break;
                    }

            }
        }
    }

    /**
     * The key and lifecycle overrides below only wrap the superclass calls with NBS
     * instrumentation begin and end calls.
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
