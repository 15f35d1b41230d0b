/*
 * Shows one of four kinds of order records (purchase, shipment, transfer or return) in a
 * pull-to-refresh list, chosen by the string extra "type" on the launching intent. initView maps
 * that extra to a title and a TYPE_ constant, starts the first load, then builds the one adapter
 * for that kind and attaches it to the list. loadingData runs LoadReportWhkeeperJointAsyncTask,
 * and its callback either replaces or appends rows depending on whether the load mode is 0,
 * keeping pageIndex as the next page to request. Failures go to a toast, or on a first-page load
 * to a full-screen error view with a retry action. The lifecycle overrides wrap the superclass
 * calls with monitoring hooks.
 */
package ue.ykx.logistics_application.view;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.vo.MoveVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.PurchaseVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadReportWhkeeperJointAsyncTask;
import ue.core.report.asynctask.result.LoadReportWhkeeperJointAsyncTaskResult;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * Description : 今日入库、发货、调拨、退货单据
 */
@NBSInstrumented
public class InventoryOrderActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Next page number to request on pull-up, where 0 means no page has loaded yet. A non-empty
     * first-page load sets it to 1 and each non-empty appended page adds one, so after a refresh
     * the first pull-up passes 1 and the next passes 2. An empty or failed page leaves it
     * unchanged, so the same page is requested again.
     */
    private int pageIndex = 0;
    /**
     * Raw intent extra that picks the title, which adapter is built and attached, and which result
     * list the callback reads.
     */
    private String mType;
    /**
     * Latest lists from the task result. Each success overwrites all three, and only the one
     * matching mType is shown.
     */
    private List<OrderVo> orderVos;
    private List<PurchaseVo> purchaseVos;
    private List<MoveVo> moveVos;
    /**
     * Values passed to the task to name which kind of record to load, and initView chooses one
     * from mType. They are public and not final.
     */
    public static String TYPE_PURCHASE = "purchase";//入库
    public static String TYPE_SHIP = "ship";//发货
    public static String TYPE_RETURN = "return";//退货
    public static String TYPE_MOVE = "move";//调拨
    private PullToRefreshSwipeMenuListView listView;
    /**
     * One of the TYPE_ constants, set from mType in initView. It stays null if the extra matches
     * no case.
     */
    private String type;
    /**
     * Only the adapter matching mType is created; the others stay null.
     */
    private CommonAdapter<OrderVo> shipOrderAdapter, returnOrderAdapter;
    private CommonAdapter<PurchaseVo> purchaseAdapter;
    private CommonAdapter<MoveVo> moveAdapter;
    private ImageView cancelView;
    private LoadErrorViewManager loadErrorViewManager;
    private View rootView;
    private EditText searchEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The monitoring begin call comes before super.onCreate and the end call comes last, so
        // together they bracket all setup.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_keeper);
        // hideOrderViews reads rootView during initView, so rootView must be set first.
        rootView = getWindow().getDecorView();
        initView();
        // The error view manager is given the list view that initView found.
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        // Default title, which the switch below replaces for a recognized type.
        setTitle(R.string.today_put_in);
        showBackKey();
        initCancelView();
        hideOrderViews();
        initEditText();
        initClickListeners();
        // The switch needs a non-null extra, because switching on a null String throws
        // NullPointerException. A value matching no case leaves type null, starts no load and
        // builds no adapter.
        mType = getIntent().getStringExtra("type");
        switch (mType) {
            case "jin_ri_ri_ku":
                setTitle(R.string.today_put_in);
                type = TYPE_PURCHASE;
                // The first load starts here, before initAdapters and initListView have run. The
                // callback reads the adapter and list fields only when it fires.
                loadingData(0);
                break;
            case "jin_ri_fa_huo":
                setTitle(R.string.today_deliver);
                type = TYPE_SHIP;
                loadingData(0);
                break;
            case "jin_ri_diao_bo":
                setTitle(R.string.today_in_allocating);
                type = TYPE_MOVE;
                loadingData(0);
                break;
            case "jin_ri_tui_huo":
                setTitle(R.string.today_return);
                type = TYPE_RETURN;
                loadingData(0);
                break;
        }
        // The adapters must exist before initListView attaches the one matching mType.
        initAdapters();
        initListView();
    }

    private void initClickListeners() {
        cancelView.setOnClickListener(this);
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order_inventory);
        // BOTH enables pull-down, which reloads from page 0, and pull-up, which fetches the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Mode 0 makes the callback replace the rows and reset pageIndex to 1.
                loadingData(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // pageIndex is passed as the load mode, so any nonzero value means append.
                loadingData(pageIndex);
            }
        });
        // Uses the same four keys as initView, and each attaches the adapter that initAdapters
        // built for it.
        switch (mType) {
            case "jin_ri_ri_ku":
                listView.setAdapter(purchaseAdapter);
                break;
            case "jin_ri_diao_bo":
                listView.setAdapter(moveAdapter);
                break;
            case "jin_ri_fa_huo":
                listView.setAdapter(shipOrderAdapter);
                break;
            case "jin_ri_tui_huo":
                listView.setAdapter(returnOrderAdapter);
                break;
        }
    }

    private void initEditText() {
        searchEditText = (EditText) findViewById(R.id.et_find);

    }

    /**
     * Hides the ob_order and ob_screen views of the shared layout, looking them up under rootView.
     */
    private void hideOrderViews() {
        setViewVisibity(R.id.ob_order, rootView, View.GONE);
        setViewVisibity(R.id.ob_screen, rootView, View.GONE);

    }

    private void initCancelView() {
        cancelView = (ImageView) findViewById(R.id.iv_cancel);
    }

    /**
     * The cancel image registered in initClickListeners lands here, and only the monitoring enter
     * and exit hooks run.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Builds the single adapter for mType. Each convert copies one record's fields into its row
     * layout.
     */
    private void initAdapters() {
        switch (mType) {
            case "jin_ri_ri_ku":
                purchaseAdapter = new CommonAdapter<PurchaseVo>(this, R.layout.item_inventory_purchase) {

                    @Override
                    public void convert(int i, ViewHolder holder, PurchaseVo vo) {
                        holder.setText(R.id.txt_inventory_name, vo.getSupplierName());
                        holder.setText(R.id.txt_inventory_order_num, vo.getCode());
                        // Utils returns the status text already styled, so it is set as a
                        // SpannableStringBuilder rather than a plain string.
                        SpannableStringBuilder status = Utils.getPurchaseStatus(InventoryOrderActivity.this, vo.getStatus());
                        holder.setText(R.id.txt_status, status);
                        // A null date leaves that text view as it was. Otherwise the date is
                        // formatted as yyyy-MM-dd, so the month and day are zero-padded, as in 05.
                        if (vo.getPurchaseDate() != null)
                            holder.setText(R.id.txt_inventory_order_date, new SimpleDateFormat("yyyy-MM-dd").format(vo.getPurchaseDate()));
                        if (vo.getInDate() != null)
                            holder.setText(R.id.txt_inventory_in_date, new SimpleDateFormat("yyyy-MM-dd").format(vo.getInDate()));
                        holder.setText(R.id.txt_inventory_salesman_name, vo.getOperatorName());
                        holder.setText(R.id.txt_inventory_turnover_amount, vo.getPayableMoney());
                        holder.setPadding(4, getCount());
                    }
                };
                break;
            case "jin_ri_fa_huo":
                shipOrderAdapter = new CommonAdapter<OrderVo>(this, R.layout.item_inventory_order) {

                    @Override
                    public void convert(int i, ViewHolder holder, OrderVo vo) {
                        holder.setText(R.id.txt_inventory_order_salesman_name, vo.getCustomerName());
                        if (vo.getOrderDate() != null)
                            holder.setText(R.id.txt_inventory_move_date, new SimpleDateFormat("yyyy-MM-dd").format(vo.getOrderDate()));
                        SpannableStringBuilder status = Utils.getOrderStatus(InventoryOrderActivity.this, vo.getStatus());
                        holder.setText(R.id.txt_status, status);
                        // The code text is built by Utils.addTag from the whole record, not only
                        // its code field.
                        holder.setText(R.id.txt_inventory_order_code, Utils.addTag(InventoryOrderActivity.this, vo));
                        holder.setText(R.id.txt_inventory_order_amount, vo.getTotalQty());
                        holder.setText(R.id.txt_inventory_order_sum_of_moneys, vo.getTotalMoney());
                        holder.setText(R.id.txt_inventory_order_turnover_amount, vo.getReceivableMoney());
                        holder.setPadding(4, getCount());
                    }
                };
                break;
            case "jin_ri_diao_bo":
                moveAdapter = new CommonAdapter<MoveVo>(this, R.layout.item_inventory_move) {

                    @Override
                    public void convert(int i, ViewHolder holder, MoveVo vo) {
                        holder.setText(R.id.txt_inventory_move_salesman_name, vo.getOperatorName());
                        holder.setText(R.id.txt_inventory_move_order_num, vo.getCode());
                        if (vo.getMoveDate() != null)
                            holder.setText(R.id.txt_inventory_move_date, new SimpleDateFormat("yyyy-MM-dd").format(vo.getMoveDate()));
                        SpannableStringBuilder status = Utils.getMoveStatus(InventoryOrderActivity.this, vo.getStatus());
                        holder.setText(R.id.txt_status, status);
                        // Builds a combined quantity label by appending each nonzero quantity with
                        // its unit character. For example, lu 2, mid 0 and qty 5 give "2整5散".
                        String detailQty = "";
                        if (NumberUtils.isNotZero(vo.getTotalLuQty()))
                            detailQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getTotalLuQty())+ "整";
                        if (NumberUtils.isNotZero(vo.getTotalMidQty()))
                            detailQty += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getTotalMidQty()) + "中";
                        if (NumberUtils.isNotZero(vo.getTotalQty()))
                            detailQty += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getTotalQty()) + "散";
                        // When every quantity is zero the label stays empty, and "0" is shown
                        // instead.
                        holder.setText(R.id.txt_inventory_move_total, !StringUtils.isNotEmpty(detailQty) ? "0" : detailQty);
                        holder.setText(R.id.txt_inventory_move_amount, vo.getTotalMoney());
                        holder.setText(R.id.txt_inventory_move_warehouse_out, vo.getWarehouseOut());
                        holder.setText(R.id.txt_inventory_move_warehouse_in, vo.getWarehouseIn());
                        holder.setPadding(4, getCount());
                    }
                };
                break;
            case "jin_ri_tui_huo":
                // Binds the same fields as the shipment row, using the return layout's own view
                // ids.
                returnOrderAdapter = new CommonAdapter<OrderVo>(this, R.layout.item_inventory_return_order) {

                    @Override
                    public void convert(int i, ViewHolder holder, OrderVo vo) {
                        holder.setText(R.id.txt_inventory_return_order_salesman_name, vo.getCustomerName());
                        if (vo.getOrderDate() != null)
                            holder.setText(R.id.txt_inventory_return_order_date, new SimpleDateFormat("yyyy-MM-dd").format(vo.getOrderDate()));
                        SpannableStringBuilder status = Utils.getOrderStatus(InventoryOrderActivity.this, vo.getStatus());
                        holder.setText(R.id.txt_status, status);
                        holder.setText(R.id.txt_inventory_return_order_code, Utils.addTag(InventoryOrderActivity.this, vo));
                        holder.setText(R.id.txt_inventory_return_order_amount, vo.getTotalQty());
                        holder.setText(R.id.txt_inventory_return_order_sum_of_moneys, vo.getTotalMoney());
                        holder.setText(R.id.txt_inventory_return_order_turnover_amount, vo.getReceivableMoney());
                        holder.setPadding(4, getCount());
                    }
                };
                break;
        }
    }

    /**
     * loadMode is 0 for a full reload and otherwise the page number to append. It is passed to the
     * task and checked again in the callback to choose between replacing and appending.
     */
    private void loadingData(final int loadMode) {
        LoadReportWhkeeperJointAsyncTask task = new LoadReportWhkeeperJointAsyncTask(InventoryOrderActivity.this, loadMode, type, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReportWhkeeperJointAsyncTaskResult>() {
            @Override
            public void action(LoadReportWhkeeperJointAsyncTaskResult asyncTaskResult) {

                // A null result skips to the long failure toast below.
                if (asyncTaskResult != null) {
                    if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        // Non-success results go to AsyncTaskUtils.handleMessage. Its error
                        // callback shows the full-screen error view only for a first-page load, so
                        // a failed pull-up keeps the current rows.
                        AsyncTaskUtils.handleMessage(InventoryOrderActivity.this.getApplication(), asyncTaskResult, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String errorMsg) {
                                        if (loadMode == 0) {
                                            showLoadError(errorMsg);
                                        }
                                    }
                                });
                    } else {
                        // All three lists are taken from the result, but the switch reads only the
                        // one for mType. Shipments and returns both use orderVos.
                        orderVos = asyncTaskResult.getOrderVos();
                        purchaseVos = asyncTaskResult.getPurchaseVos();
                        moveVos = asyncTaskResult.getMoveVos();
                        switch (mType) {
                            case "jin_ri_ri_ku":
                                // On an empty result, a toast is shown and a reload clears the
                                // adapter with null. On a pull-up nothing changes and pageIndex
                                // stays put, so the next pull-up asks for the same page.
                                if (CollectionUtils.isEmpty(purchaseVos)) {
                                    showNoDataToast(asyncTaskResult, loadMode);
                                    if (loadMode == 0) {
                                        purchaseAdapter.notifyDataSetChanged(null);
                                        listView.onRefreshComplete(); // 停止刷新
                                    }
                                } else {
                                    // A reload replaces the rows and sets pageIndex to 1. An
                                    // append adds rows and advances pageIndex, for example from 1
                                    // to 2.
                                    if (loadMode == 0) {
                                        purchaseAdapter.notifyDataSetChanged(purchaseVos);
                                        pageIndex = 1;
                                    } else {
                                        purchaseAdapter.addItems(purchaseVos);
                                        pageIndex++;
                                    }
                                }
                                // The error view is hidden only when rows arrived, so an empty
                                // reload leaves it as it was.
                                if (CollectionUtils.isNotEmpty(purchaseVos)) {
                                    loadErrorViewManager.hide();
                                }
                                break;
                            case "jin_ri_fa_huo":
                                // Same replace-or-append rules as the purchase case, applied to
                                // orderVos and the shipment adapter.
                                if (CollectionUtils.isEmpty(orderVos)) {
                                    showNoDataToast(asyncTaskResult, loadMode);
                                    if (loadMode == 0) {
                                        shipOrderAdapter.notifyDataSetChanged(null);
                                        listView.onRefreshComplete(); // 停止刷新
                                    }
                                } else {
                                    if (loadMode == 0) {
                                        shipOrderAdapter.notifyDataSetChanged(orderVos);
                                        pageIndex = 1;
                                    } else {
                                        shipOrderAdapter.addItems(orderVos);
                                        pageIndex++;
                                    }
                                }
                                if (CollectionUtils.isNotEmpty(orderVos)) {
                                    loadErrorViewManager.hide();
                                }
                                break;
                            case "jin_ri_diao_bo":
                                // Same replace-or-append rules, applied to moveVos and the
                                // transfer adapter.
                                if (CollectionUtils.isEmpty(moveVos)) {
                                    showNoDataToast(asyncTaskResult, loadMode);
                                    if (loadMode == 0) {
                                        moveAdapter.notifyDataSetChanged(null);
                                        listView.onRefreshComplete(); // 停止刷新
                                    }
                                } else {
                                    if (loadMode == 0) {
                                        moveAdapter.notifyDataSetChanged(moveVos);
                                        pageIndex = 1;
                                    } else {
                                        moveAdapter.addItems(moveVos);
                                        pageIndex++;
                                    }
                                }
                                if (CollectionUtils.isNotEmpty(moveVos)) {
                                    loadErrorViewManager.hide();
                                }
                                break;
                            case "jin_ri_tui_huo":
                                // Same rules as shipments, reading the same orderVos list but
                                // filling the return adapter.
                                if (CollectionUtils.isEmpty(orderVos)) {
                                    showNoDataToast(asyncTaskResult, loadMode);
                                    if (loadMode == 0) {
                                        returnOrderAdapter.notifyDataSetChanged(null);
                                        listView.onRefreshComplete(); // 停止刷新
                                    }
                                } else {
                                    if (loadMode == 0) {
                                        returnOrderAdapter.notifyDataSetChanged(orderVos);
                                        pageIndex = 1;
                                    } else {
                                        returnOrderAdapter.addItems(orderVos);
                                        pageIndex++;
                                    }
                                }
                                if (CollectionUtils.isNotEmpty(orderVos)) {
                                    loadErrorViewManager.hide();
                                }
                                break;
                        }
                    }
                } else {
                    // This branch is reached only when the result itself is null.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(InventoryOrderActivity.this.getApplication(), asyncTaskResult, R.string.loading_fail));// 处理了异常，吐丝
                }
                // These calls run after every outcome, so the pull indicator and the loading
                // dialog always close.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry handler shows the loading dialog and reloads from page 0. The callback's
            // final dismissLoading closes the dialog again.
            public void showLoadError(String errorMsg) {//出现异常时展示异常界面的方法
                loadErrorViewManager.show(errorMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        InventoryOrderActivity.this.showLoading();
                        loadingData(0);//刷新数据
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Chooses the fallback message by mode: no_data for a reload and no_more_data for a pull-up.
     * AsyncTaskUtils.getMessageString receives both the result and that resource.
     */
    private void showNoDataToast(AsyncTaskResult asyncTaskResult, int loadMode) {
        if (loadMode == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(InventoryOrderActivity.this.getApplication(), asyncTaskResult, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(InventoryOrderActivity.this.getApplication(), asyncTaskResult, R.string.no_more_data));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key to the monitoring agent, then returns the superclass result unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // The begin hook runs before super and the end hook after it, bracketing the superclass
        // restart.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        // The begin hook runs before super and the end hook after it, bracketing the superclass
        // resume.
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // The start is reported to the application state monitor before super runs, and the end
        // hook runs after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // The stop is reported to the application state monitor before super runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
