/*
 * Shows one borrow record (its header fields plus a pull-to-refresh list of goods lines) in either
 * "in" (borrow) or other (return) mode, chosen by the "load_type" intent extra. onCreate reads the
 * record id and mode, builds the views, then starts LoadBorrowInOutDetailAsyncTask; its callback
 * stores the header in borrowInOut and the lines in borrowInOutDtls, feeds the adapter and calls
 * refreshView. Those two fields are the shared state read later by the print and edit buttons and
 * by the Bluetooth connect callback. Pull-down, the error view's retry and a successful return
 * from the edit screen all rerun the same load. Price and amount columns show only when
 * hasCostPricePermission is true.
 */
package ue.ykx.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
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

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.LoadBorrowInOutDetailAsyncTask;
import ue.core.biz.asynctask.result.LoadBorrowInOutDetailAsyncTaskResult;
import ue.core.biz.entity.BorrowInOut;
import ue.core.biz.vo.BorrowInOutDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * 借货管理查看详情（借货入库，借货出库）
 */
@NBSInstrumented
public class BorrowingManagementDetailsActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    /** 借货编号 */
    private TextView warehouseNumberView;
    /** 出库类型label */
    private TextView storageTypeLabelView;
    /** 入库类型 */
    private TextView storageTypeView;
    /** 经手人 */
    private TextView responsiblePersonView;
    /** 出库仓库label */
    private TextView storageWarehouseLabelView;
    /** 出库仓库 */
    private TextView storageWarehouseView;
    /** 入库时间 */
    private TextView warehouseEntryTimeView;
    /** 状态 */
    private TextView stateView;
    /** 供应商或客户 */
    private TextView customerView;
    /** 供应商或客户label */
    private TextView projectView;
    /** 备注 */
    private TextView remarkView;
    /** 下方列表 */
    private PullToRefreshSwipeMenuListView listView;
    /** 每一项的适配器，用于填充数据 */
    private CommonAdapter<BorrowInOutDtlVo> adapter;
    /** 错误信息显示及处理（可重新加载） */
    private LoadErrorViewManager loadErrorViewManager;
    /** 借货入库单主表id */
    private String id;
    /** 借货方式 */
    private String type;

    /**
     * Loaded header record; null until a load succeeds, and read by refreshView, the print path
     * and the edit button.
     */
    private BorrowInOut borrowInOut;
    /** 借货入库单明细 */
    private List<BorrowInOutDtlVo> borrowInOutDtls;
    /** 是否有"查看成本价"权限*/
    private Boolean hasCostPricePermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The instrumentation calls here and in the other lifecycle methods bracket the super call
        // to time the screen; they do not change what the activity shows.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrowing_management_detail);
        // Both extras are passed to the async task unchanged; "load_type" must be present, because
        // initView calls type.equals and a missing extra throws.
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("load_type");
        // initView must run before loadingData, since the load callback uses the adapter, listView
        // and loadErrorViewManager that it creates.
        initView();
        showLoading();
        loadingData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        // Only "in" exactly gets the borrow title and keeps the button row; any other value is
        // treated as a return, and its edit and print buttons are hidden.
        if (type.equals("in")) {
            setTitle("借货详情");
        } else {
            setTitle("还货详情");
            findViewById(R.id.layout_button).setVisibility(View.GONE);
        }

        // Only a management-app login can set the flag to true, starting from true and turning
        // false when the loop meets an entry whose code equals RoleAppPermission.Code.costPrice; a
        // salesman login or any other login leaves it false.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
            hasCostPricePermission = true;
            if (CollectionUtils.isNotEmpty(roleAppPermissionList)) {
                if (roleAppPermissionList.size() > 0) {
                    for (RoleAppPermission permission : roleAppPermissionList) {
                        if (permission.getCode().equals(RoleAppPermission.Code.costPrice)) {
                            hasCostPricePermission = false;
                            break;
                        }
                    }
                }
            }
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)){
            hasCostPricePermission  = false;
        }

        //设置有返回键
        showBackKey();
        // Order matters: the adapter must exist before initListView attaches it, and the list must
        // exist before LoadErrorViewManager is built on it.
        initAdapter();
        initListView();
        initTextViews();
        initClick();
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_borrowing_details);
        View headView = View.inflate(this, R.layout.header_borrowing_details, null);
        // The header layout holds the record fields that initTextViews looks up, so it is added
        // before those findViewById calls run.
        listView.addHeaderView(headView);
        listView.setShowBackTop(true);
        // Refresh is pull-from-top only; a pull reloads the whole record, not just more lines.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                showLoading();
                loadingData();
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        adapter = new CommonAdapter<BorrowInOutDtlVo>(this, R.layout.item_borrowing_details) {
            @Override
            public void convert(final int position, ViewHolder viewHolder, final BorrowInOutDtlVo item) {
                // The default icon is set first so a recycled row does not keep the previous
                // item's picture while the URL image loads.
                viewHolder.setImageResource(R.id.iv_icon, R.mipmap.icon_goods_default);
                viewHolder.setImageUrl(R.id.iv_icon, item.getHeaderImageUrl(), item.getId());
                viewHolder.setText(R.id.txt_name, item.getGoodsName());
                if(type != null && type.equals("in")) {
                    if(hasCostPricePermission){
                        viewHolder.setText(R.id.txt_price_colon, formatAmount(item.getInPrice()));
                        viewHolder.setText(R.id.txt_money_colon, formatAmount(item.getInMoney()));
                        viewHolder.setVisibility(R.id.tv_price_colon,View.VISIBLE);
                        viewHolder.setVisibility(R.id.tv_money_colon,View.VISIBLE);
                    } else {
                        viewHolder.setText(R.id.txt_price_colon, "");
                        viewHolder.setVisibility(R.id.tv_price_colon,View.INVISIBLE);
                        viewHolder.setText(R.id.txt_money_colon, "");
                        viewHolder.setVisibility(R.id.tv_money_colon,View.INVISIBLE);
                    }
                    // Quantity is the grouped-decimal number with the unit appended directly, with
                    // no space between them.
                    viewHolder.setText(R.id.txt_inventory_quantity, NumberFormatUtils.formatToGroupDecimal(item.getInQty()) + item.getInUnit());
                    String qtyText = "/剩余:";
                    // The remaining amount is built by OrderUtils from the sale mode and the three
                    // unit levels (lu, mid and base) with their quantities, and is appended after
                    // the "/剩余:" prefix.
                    qtyText += OrderUtils.getOrderQtyUnitText(item.getSaleMode(), item.getOtherQty(), item.getLuQty(), item.getMidQty(), item.getLuUnit(), item.getMidUnit(), item.getUnit());
                    viewHolder.setText(R.id.txt_remaining_quantity, qtyText);
                } else {
                    if(hasCostPricePermission){
                        viewHolder.setText(R.id.txt_price_colon, formatAmount(item.getOutPrice()));
                        viewHolder.setText(R.id.txt_money_colon, formatAmount(item.getOutMoney()));
                        viewHolder.setVisibility(R.id.tv_price_colon,View.VISIBLE);
                        viewHolder.setVisibility(R.id.tv_money_colon,View.VISIBLE);
                    } else {
                        viewHolder.setText(R.id.txt_price_colon, "");
                        viewHolder.setText(R.id.txt_money_colon, "");
                        viewHolder.setVisibility(R.id.tv_price_colon,View.INVISIBLE);
                        viewHolder.setVisibility(R.id.tv_money_colon,View.INVISIBLE);
                    }
                    viewHolder.setText(R.id.txt_inventory_quantity, NumberFormatUtils.formatToGroupDecimal(item.getOutQty()) + item.getOutUnit());
                }
            }
        };
    }

    /**
     * 初始化文本
     */
    private void initTextViews() {
        warehouseNumberView = (TextView) findViewById(R.id.txt_warehouse_number);
        storageTypeView = (TextView) findViewById(R.id.txt_storage_type);
        storageTypeLabelView = (TextView)findViewById(R.id.tv_storage_type);
        responsiblePersonView = (TextView) findViewById(R.id.txt_responsible_person);
        storageWarehouseView  = (TextView) findViewById(R.id.txt_storage_warehouse);
        storageWarehouseLabelView = (TextView)findViewById(R.id.tv_storage_warehouse);
        warehouseEntryTimeView = (TextView) findViewById(R.id.txt_warehouse_entry_time);
        stateView = (TextView) findViewById(R.id.txt_state);
        customerView = (TextView) findViewById(R.id.txt_current_customers_colon);
        projectView = (TextView) findViewById(R.id.txt_project_colon);
        remarkView = (TextView)findViewById(R.id.txt_remark);
    }

    /**
     * 初始化点击事件
     */
    private void initClick() {
        setViewClickListener(R.id.iv_update, this);
        setViewClickListener(R.id.iv_print, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_print:
                if(PrintManager.isBluetoothConnection()) {
                    // Printing needs both a loaded header and at least one line; otherwise the tap
                    // does nothing while connected.
                    if (borrowInOut != null && CollectionUtils.isNotEmpty(borrowInOutDtls)) {
                        PrintManager.borrowingManagementDetailsPrint(borrowInOut, borrowInOutDtls, type);
                    }
                } else if (PrintManager.isEnable(this)){
                    // With no live connection, the device picker is opened; onActivityResult
                    // connects to the chosen device and then prints.
                    this.startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                }
                break;
            case R.id.iv_update:
                // Editing is allowed only when the state label reads exactly this text, which
                // refreshView sets from Utils.getBorrowInOutStatus, so any other status, or the
                // label text before a load, takes the toast branch.
                if (stateView.getText().toString().equals("【新建】")){
                    Bundle bundle = new Bundle();
                    bundle.putString("borrow_type", type);
                    bundle.putSerializable("inside_type", "1");
                    // All values go into the bundle as Serializable, so the detail list is cast;
                    // the edit screen gets the current header and lines rather than reloading
                    // them.
                    bundle.putSerializable("supplier_id", borrowInOut.getContact());
                    bundle.putSerializable("borrowinout", borrowInOut);
                    bundle.putSerializable("borrowinout_dtls", (Serializable) borrowInOutDtls);
                    // Request code 2 is matched in onActivityResult, where an OK result reloads
                    // this record.
                    startActivityForResult(BorrowingManagementActivity.class,bundle,  2);
                }else {
                    ToastUtils.showLong("本单已经是完成状态，无法修改！");
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 加载数据
     */
    private void loadingData() {
        // A new task is made on every call, so pull-to-refresh, retry and post-edit reloads each
        // run a fresh request with the same id and type.
        LoadBorrowInOutDetailAsyncTask loadBorrowInOutDetailAsyncTask = new LoadBorrowInOutDetailAsyncTask(this, id, type);
        loadBorrowInOutDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBorrowInOutDetailAsyncTaskResult>() {
            @Override
            public void action(LoadBorrowInOutDetailAsyncTaskResult loadBorrowInOutDetailAsyncTaskResult) {
                if (loadBorrowInOutDetailAsyncTaskResult != null) {
                    // Any non-success status goes to AsyncTaskUtils with Common.LOAD; only the
                    // error path it reports through loadError shows the retry view.
                    if (loadBorrowInOutDetailAsyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(BorrowingManagementDetailsActivity.this, loadBorrowInOutDetailAsyncTaskResult,
                                Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String message) {
                                        showLoadError(message);
                                    }
                                });
                    } else {
                        borrowInOut = loadBorrowInOutDetailAsyncTaskResult.getBorrowInOut();
                        if (borrowInOut != null) {
                            // The total is replaced by a BigDecimal parsed back from
                            // NumberFormatUtils' four-decimal text, so the stored value and what
                            // later reads it use that precision.
                            borrowInOut.setTotalMoney(new BigDecimal(NumberFormatUtils.formatToDecimal(borrowInOut.getTotalMoney(), 4)));
                        }
                        borrowInOutDtls = loadBorrowInOutDetailAsyncTaskResult.getBorrowInOutDtls();
                        // An empty or null line list clears the adapter with null, so stale rows
                        // from an earlier load do not stay visible.
                        if (CollectionUtils.isEmpty(borrowInOutDtls)) {
                            adapter.notifyDataSetChanged(null);
                            listView.onRefreshComplete();
                        } else {
                            adapter.notifyDataSetChanged(borrowInOutDtls);
                        }
                        // The error view is hidden only when lines exist; a record with a header
                        // but no lines keeps any error view shown earlier.
                        if (CollectionUtils.isNotEmpty(borrowInOutDtls)) {
                            loadErrorViewManager.hide();
                        }
                        // A missing header counts as a load failure even when the status was
                        // success.
                        if (borrowInOut != null) {
                            refreshView();
                        } else {
                            showLoadError(AsyncTaskUtils.getMessageString(BorrowingManagementDetailsActivity.this, null, R.string.loading_fail));
                        }
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(BorrowingManagementDetailsActivity.this, null, R.string.loading_fail));
                }
                // This runs on every path (success, error or null result), so the pull spinner and
                // the loading dialog always close.
                listView.onRefreshComplete();
                dismissLoading();
            }

            /**
             * 显示加载错误（点击重新加载）
             */
            private void showLoadError(String message) {
                // The retry click reruns the full load with the same id and type, showing the
                // loading dialog first.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadingData();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadBorrowInOutDetailAsyncTask.execute();
    }

    /**
     * 刷新控件
     */
    private void refreshView() {
        // Needs initTextViews to have run; the callback calls this only when borrowInOut is
        // non-null, and the check repeats that rule.
        if (borrowInOut != null) {

            // Non-"in" mode relabels the type and warehouse captions and shows the out date; "in"
            // mode keeps the layout's own captions and shows the in date.
            if(!type.equals("in")){
                storageTypeLabelView.setText("出库类型:");
                storageWarehouseLabelView.setText("出库仓库:");
                // A null date leaves the time field as it was, which after a reload can be the
                // previous value.
                if(borrowInOut.getOutDate() != null) {
                    String outDate = new SimpleDateFormat("yyyy-MM-dd").format(borrowInOut.getOutDate());
                    warehouseEntryTimeView.setText(outDate);
                }
            } else {
                if(borrowInOut.getInDate() != null) {
                    String inDate = new SimpleDateFormat("yyyy-MM-dd").format(borrowInOut.getInDate());
                    warehouseEntryTimeView.setText(inDate);
                }
            }

            warehouseNumberView.setText(borrowInOut.getCode());
            storageTypeView.setText(borrowInOut.getInoutTypeName());
            responsiblePersonView.setText(borrowInOut.getOperatorName());
            storageWarehouseView.setText(borrowInOut.getWarehouse());
            stateView.setText(Utils.getBorrowInOutStatus(this,borrowInOut.getStatus()));
            // Only a contact type equal to customer shows the customer name; null or any other
            // type falls to the supplier name and caption.
            if (borrowInOut.getContactType() != null && borrowInOut.getContactType().equals(BorrowInOut.ContactType.customer)) {
                customerView.setText(borrowInOut.getCustomerName());
                projectView.setText("客户");
            } else {
                customerView.setText(borrowInOut.getSupplierName());
                projectView.setText("供应商");
            }
            // A null remark is skipped rather than cleared, so a reload does not blank a remark
            // already shown.
            if (borrowInOut.getRemark() != null) {
                remarkView.setText(borrowInOut.getRemark());
            }
        }
    }

    /**
     * 格式化并在最后一位"万"字体变小，可直接显示在TextView上
     *
     * @param amount 金额
     * @return 金额
     */
    private SpannableStringBuilder formatAmount(BigDecimal amount) {
        // The span is applied only when the formatted text contains the ten-thousand unit string,
        // and it always covers just the final character, so the unit is expected to be the last
        // character; for a five-character result the span runs over [4, 5).
        String str = NumberFormatUtils.formatToSmartGroupThousandDecimal(amount);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
        if (str.contains(getString(R.string.ten_thousand))) {
            spannableString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every case below runs only for RESULT_OK, so a cancelled edit or device pick does
        // nothing here.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case 2:
                    // The edit screen returned OK, so the record is reloaded to pick up the saved
                    // changes.
                    loadingData();
                    break;
                case PrintManager.REQUEST_CONNECT_DEVICE:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // The picker returns the chosen device's address in the extras under
                        // BluetoothListActivity.EXTRA_DEVICE_ADDRESS.
                        String address = data.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
                        //连接打印机蓝牙设备
                        showLoading(R.string.connecting_device);
                        // Printing waits for the async connect; a failed connect only closes the
                        // dialog, and a successful one prints the data loaded before the picker
                        // opened.
                        PrintManager.connect(address, new PrintManager.PrintCallback() {
                            @Override
                            public void callback(boolean result) {
                                if (result) {
                                    if (borrowInOut != null && CollectionUtils.isNotEmpty(borrowInOutDtls)){
                                        PrintManager.borrowingManagementDetailsPrint(borrowInOut, borrowInOutDtls, type);
                                    } else {
                                        ToastUtils.showLong("没有数据！");
                                    }
                                }
                                dismissLoading();
                            }
                        });

                    }
                    break;
                case PrintManager.REQUEST_ENABLE_BT:
                    if(resultCode == Activity.RESULT_OK){
                        //打开蓝牙
                        startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                    } else {
                        ToastUtils.showShort(R.string.bluetooth_open_failed);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press for instrumentation and then keeps the base activity's key
        // handling unchanged.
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
        // Start and stop are reported to the application state monitor, which tracks when the
        // screen is started and stopped.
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
