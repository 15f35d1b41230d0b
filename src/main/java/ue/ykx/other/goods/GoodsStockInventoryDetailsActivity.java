/*
 * Shows one stock-check record: a header with code, status, date, warehouse, operator, checker and
 * remark, above a pull-to-refresh list of detail lines. Each line shows the system quantity, the
 * counted quantity and the difference, split across the goods' unit levels. onCreate reads the
 * record id and a hide-stock preference, builds the views, then loadingData fetches the record
 * asynchronously and refreshView fills the header and sets the edit and finish buttons. Edit
 * reloads the record and opens GoodsStockInventoryActivity; finish confirms, then approves.
 * Returning from the editor or a successful approval reloads, overwriting the shared checkStock
 * and checkStockDtls fields.
 */
package ue.ykx.other.goods;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ApproveCheckStockAsyncTask;
import ue.core.biz.asynctask.LoadCheckStockDetailAsyncTask;
import ue.core.biz.asynctask.result.LoadCheckStockDetailAsyncTaskResult;
import ue.core.biz.entity.CheckStock;
import ue.core.biz.vo.CheckStockDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * 盘点详情
 */
@NBSInstrumented
public class GoodsStockInventoryDetailsActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;

    /**
     * Read once from the intent extra "id" in onCreate and reused by every load task; it is not
     * changed afterwards.
     */
    private String checkStockId;                 // 盘点ID
    /**
     * Header of the last successful load; null until then. refreshView and approval read it, and
     * the buttons that reach them only become visible after a load sets it.
     */
    private CheckStock checkStock;
    /**
     * Detail lines of the last load, also handed to the adapter and, for editing, to the
     * application object.
     */
    private List<CheckStockDtlVo> checkStockDtls;
    /**
     * Taken from the "user" shared preferences; when true, every row hides its difference row
     * tr_difference.
     */
    private boolean hideStock = false;

    private TextView codeView;
    private TextView statusView;
    private TextView dateView;
    private TextView warehouseView;
    private TextView operatorNameView;
    private TextView checkerNameView;
    private TextView remarkView;

    private CommonAdapter<CheckStockDtlVo> adapter;
    private PullToRefreshSwipeMenuListView stockListView;

    private LoadErrorViewManager loadErrorViewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // initView must run before loadingData, because the load callback uses the adapter,
        // stockListView and loadErrorViewManager it creates.
        setContentView(R.layout.activity_stock_inventory_details);
        checkStockId = getIntent().getStringExtra("id");
        hideStock = SharedPreferencesUtils.getBoolean(this, "user", "is_app_check_stock_hide_stock", false);
        initView();
        showLoading();
        loadingData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        // Both action buttons start hidden; refreshView decides their visibility once the record's
        // status is known.
        findViewById(R.id.iv_update).setVisibility(View.GONE);
        findViewById(R.id.iv_print).setVisibility(View.GONE);
        setTitle(R.string.title_stock_inventory_details);
        showBackKey();
        initAdapter();
        initListView();
        initHeaderViews();
        initClick();
        // Created last, since it wraps stockListView, which initListView assigns.
        loadErrorViewManager = new LoadErrorViewManager(this, stockListView);
    }

    private void initAdapter() {

        // Binds one detail line per row; the quantity text depends on the goods' sale mode, and
        // the difference colour marks whether the count matched.
        adapter = new CommonAdapter<CheckStockDtlVo>(this, R.layout.item_stock_inventory_details) {
            @Override
            public void convert(int index, ViewHolder holder, final CheckStockDtlVo result) {

                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_goods_default);
                // The default icon is set first, then the image URL is loaded for this line's id,
                // so a row without a loaded image still shows a placeholder.
                holder.setImageUrl(R.id.iv_icon, result.getHeaderImageUrl(), result.getId());
                holder.setText(R.id.txt_name, result.getGoodsName());
                //隐藏库存
                if (BooleanUtils.isTrue(hideStock)) {
                    holder.getView(R.id.tr_difference).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.tr_difference).setVisibility(View.VISIBLE);
                }
                // Barcode shown is the first non-empty of goods barcode, large-unit barcode and
                // middle-unit barcode; if all are empty the goods code is shown instead.
                String barcode = "";
                if (StringUtils.isNotEmpty(result.getGoodsBarcode())) {
                    barcode = result.getGoodsBarcode();
                } else if (StringUtils.isNotEmpty(result.getLuBarcode())) {
                    barcode = result.getLuBarcode();
                } else if (StringUtils.isNotEmpty(result.getMidBarcode())) {
                    barcode = result.getMidBarcode();
                }
                if (StringUtils.isEmpty(barcode)) {
                    barcode = result.getGoodsCode();
                }
                holder.setText(R.id.txt_barcode, ObjectUtils.toString(barcode));
                // The spec gets a "/" prefix only when something is shown before it; barcode "123"
                // and spec "500ml" give "/500ml", an empty barcode and code give "500ml", an empty
                // spec gives "".
                holder.setText(R.id.txt_spec, StringUtils.isNotEmpty(barcode) && StringUtils.isNotEmpty(result.getGoodsSpec()) ? "/" + result.getGoodsSpec() : (StringUtils.isEmpty(result.getGoodsSpec()) ? "" : result.getGoodsSpec()));
                String currentQty = "";
                String actualQty = "";
                String qtyDifference = "";
                // Three-level goods: quantities use large, middle and base units.
                if (result.getGoodsSaleMode() != null && Goods.SaleMode.threeUnitSales.equals(result.getGoodsSaleMode())) {
                    //三级销售

                    currentQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result.getCurrentLuQty()) + result.getGoodsLuUnit()
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result.getCurrentMidQty()) + result.getGoodsMidUnit()
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result.getCurrentQty()) + result.getGoodsUnit();

                    // Current and actual quantities are concatenated level by level as stored,
                    // without normalising; only the difference below is recombined.
                    actualQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result.getActualLuQty()) + result.getGoodsLuUnit()
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result.getActualMidQty()) + result.getGoodsMidUnit()
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result.getActualQty()) + result.getGoodsUnit();

                    // The difference is converted to base units, using getGoodsLuQty and
                    // getGoodsMidQty as base units per large and middle unit, then split again.
                    // Example: factors 24 and 6, differences 1 large, -1 middle, 2 base give
                    // 24-6+2=20; 20 divided by 24 gives 0 remainder 20; 20 divided by 6 gives 3
                    // remainder 2, shown as 0 large, 3 middle, 2 base. Both factors must be
                    // non-zero, since BigDecimal division by zero throws.
                    java.math.BigDecimal[] qtyDiffValues = result.getLuQtyDifference().multiply(result.getGoodsLuQty())
                            .add(result.getMidQtyDifference().multiply(result.getGoodsMidQty()))
                            .add(result.getQtyDifference()).divideAndRemainder(result.getGoodsLuQty());
                    // The remainder carries the sign of the dividend, so a negative total yields
                    // negative parts at every level.
                    java.math.BigDecimal[] restQtyDiffValues = qtyDiffValues[1].divideAndRemainder(result.getGoodsMidQty());
                    qtyDifference = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyDiffValues[0]) + result.getGoodsLuUnit()
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(restQtyDiffValues[0]) + result.getGoodsMidUnit()
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(restQtyDiffValues[1]) + result.getGoodsUnit();

                } else if (result.getGoodsSaleMode() != null && Goods.SaleMode.bulkSales.equals(result.getGoodsSaleMode())) {
                    currentQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result.getCurrentLuQty()) + result.getGoodsLuUnit()
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result.getCurrentQty()) + result.getGoodsUnit();

                    actualQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result.getActualLuQty()) + result.getGoodsLuUnit()
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result.getActualQty()) + result.getGoodsUnit();

                    // Two-level goods: large and base differences are merged into base units and
                    // split by the large factor. Example: factor 12, -1 large and 3 base give
                    // -12+3=-9, shown as 0 large and -9 base.
                    java.math.BigDecimal[] qtyDiffValues = result.getLuQtyDifference().multiply(result.getGoodsLuQty())
                            .add(result.getQtyDifference()).divideAndRemainder(result.getGoodsLuQty());
                    qtyDifference = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyDiffValues[0]) + result.getGoodsLuUnit()
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyDiffValues[1]) + result.getGoodsUnit();

                } else if (result.getGoodsSaleMode() != null && Goods.SaleMode.entireSales.equals(result.getGoodsSaleMode())) {
                    //整包装

                    currentQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result.getCurrentLuQty()) + result.getGoodsLuUnit();
                    // Whole-package goods use only the large-unit fields; base and middle fields
                    // are ignored.
                    actualQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result.getActualLuQty()) + result.getGoodsLuUnit();
                    qtyDifference = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result.getLuQtyDifference()) + result.getGoodsLuUnit();

                } else {
                    // Any other sale mode, including a null one, shows base-unit quantities only.
                    currentQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result.getCurrentQty()) + result.getGoodsUnit();
                    actualQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result.getActualQty()) + result.getGoodsUnit();
                    qtyDifference = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result.getQtyDifference()) + result.getGoodsUnit();

                }
                holder.setText(R.id.txt_current_qty, ObjectUtils.toString(currentQty));
                holder.setText(R.id.txt_actual_qty, ObjectUtils.toString(actualQty));
                holder.setText(R.id.txt_difference, ObjectUtils.toString(qtyDifference));
                // The difference text uses num_text if any of the three level differences is
                // non-zero, otherwise gray_text; all three zero means the count matched.
                if (NumberUtils.isNotZero(result.getLuQtyDifference()) || NumberUtils.isNotZero(result.getMidQtyDifference()) || NumberUtils.isNotZero(result.getQtyDifference())) {
                    holder.setTextColor(R.id.txt_difference, getResources().getColor(R.color.num_text));
                } else {
                    holder.setTextColor(R.id.txt_difference, getResources().getColor(R.color.gray_text));
                }
            }
        };
    }

    private void initListView() {
        stockListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_stock_inventory_details);
        View headerView = View.inflate(this, R.layout.header_stock_inventory_details, null);
        // The header occupies list position 0, so every adapter index is one less than the list
        // position, which the item click listener relies on.
        stockListView.addHeaderView(headerView);
        stockListView.setShowBackTop(true);

        stockListView.setOnItemClickListener(itemClickListener);
        // Only pulling from the top is enabled; a pull reruns the full load, whose callback ends
        // the refresh.
        stockListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        stockListView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                        showLoading();
                        loadingData();
                    }
                });
        stockListView.setAdapter(adapter);
    }

    private void initHeaderViews() {
        codeView = (TextView) findViewById(R.id.txt_inventory_code);
        statusView = (TextView) findViewById(R.id.txt_status);
        dateView = (TextView) findViewById(R.id.txt_inventory_date);
        warehouseView = (TextView) findViewById(R.id.txt_inventory_warehouse);
        operatorNameView = (TextView) findViewById(R.id.txt_operator_name);
        checkerNameView = (TextView) findViewById(R.id.txt_inventory_person);
        remarkView = (TextView) findViewById(R.id.txt_remark);
    }

    /**
     * Loads the record asynchronously by checkStockId and updates header and list; every outcome
     * ends the pull refresh and dismisses the loading indicator.
     */
    private void loadingData() {

        LoadCheckStockDetailAsyncTask asyncTask = new LoadCheckStockDetailAsyncTask(this, checkStockId);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCheckStockDetailAsyncTaskResult>() {
            @Override
            public void action(LoadCheckStockDetailAsyncTaskResult result) {
                if (result != null) {
                    // A non-success status is passed to AsyncTaskUtils.handleMessage with the load
                    // action, which can call back into showLoadError with a message.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(GoodsStockInventoryDetailsActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String msg) {
                                showLoadError(msg);
                            }
                        });
                    } else {
                        checkStock = result.getCheckStock();
                        if (checkStock != null) {
                            // refreshView reads the checkStock field, so it runs only after the
                            // field is assigned and known to be non-null.
                            refreshView();
                            checkStockDtls = result.getCheckStockDtls();
                            adapter.notifyDataSetChanged(checkStockDtls);
                            loadErrorViewManager.hide();
                        } else {
                            // A successful result without a header is treated as a failed load and
                            // shows the retry view.
                            showLoadError(AsyncTaskUtils.getMessageString(GoodsStockInventoryDetailsActivity.this, null, R.string.loading_fail));
                        }
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(GoodsStockInventoryDetailsActivity.this, null, R.string.loading_fail));
                }
                // Runs on every branch, including failures, so the pull indicator and loading
                // dialog never stay open.
                stockListView.onRefreshComplete();
                dismissLoading();
            }

            // Shows the error view over the list; tapping it shows loading and repeats
            // loadingData, so retries can be repeated indefinitely.
            private void showLoadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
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
        asyncTask.execute();
    }

    /**
     * Fills the header from checkStock, which must be non-null, and sets the two action buttons by
     * status.
     */
    public void refreshView() {
        codeView.setText(ObjectUtils.toString(checkStock.getCode()));
        statusView.setText(Utils.getCheckStockStatus(this, checkStock.getStatus()));
        dateView.setText(DateFormatUtils.format(checkStock.getCheckDate(), DateFormatUtils.yyyyMmDdHhMm));
        warehouseView.setText(ObjectUtils.toString(checkStock.getWarehouse()));
        operatorNameView.setText(ObjectUtils.toString(checkStock.getOperatorName()));
        checkerNameView.setText(ObjectUtils.toString(checkStock.getCheckerName()));
        remarkView.setText(StringUtils.trimToEmpty(checkStock.getRemark()));

        // 已完成不显示编辑和完成按钮；未完成时显示编辑按钮，完成按钮仅在有管理端授权时显示
        if (CheckStock.Status.finished.equals(checkStock.getStatus())) {
            findViewById(R.id.iv_update).setVisibility(View.GONE);
            findViewById(R.id.iv_print).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_update).setVisibility(View.VISIBLE);
            // The iv_print view is reused as the finish button and gets the finish icon; it needs
            // the management-app login authorization.
            if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                findViewById(R.id.iv_print).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.iv_print)).setImageResource(R.mipmap.icon_finish);
            } else {
                findViewById(R.id.iv_print).setVisibility(View.GONE);
            }
            // 更新/完成按钮可用
            findViewById(R.id.iv_update).setEnabled(true);
            // Re-enables both buttons, since the edit click disables the edit button until its
            // load completes.
            findViewById(R.id.iv_print).setEnabled(true);
        }
    }

    private void initClick() {
        setViewClickListener(R.id.iv_update, this);
        setViewClickListener(R.id.iv_print, this);    // 完成按钮
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {

            case R.id.iv_update: // 编辑盘点
                // Disabled so repeated taps cannot start parallel edit loads; loadForEdit's
                // callback re-enables it on every path.
                findViewById(R.id.iv_update).setEnabled(false);    // 更新按钮不可用
                loadForEdit();
                break;
            case R.id.iv_print: // 完成
                showApproveDialog();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Reloads the record before editing, so the editability check uses fresh data rather than what
     * the screen last showed.
     */
    private void loadForEdit() {
        LoadCheckStockDetailAsyncTask asyncTask = new LoadCheckStockDetailAsyncTask(this, checkStockId);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCheckStockDetailAsyncTaskResult>() {
            @Override
            public void action(LoadCheckStockDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        // A failed reload only shows a toast; the screen keeps its previous data.
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(GoodsStockInventoryDetailsActivity.this, result, R.string.loading_fail));
                    } else {
                        CheckStock loadedCheckStock = result.getCheckStock();
                        if (loadedCheckStock != null) {
                            checkStock = loadedCheckStock;
                            checkStockDtls = result.getCheckStockDtls();
                            // Only a record still in created status with at least one detail line
                            // may be edited.
                            if (CheckStock.Status.created.equals(checkStock.getStatus()) && CollectionUtils.isNotEmpty(checkStockDtls)) {
                                Bundle bundle = new Bundle();
                                // 盘点单主体信息
                                bundle.putSerializable("check_stock", checkStock);
                                // 仓库
                                bundle.putString("warehouse", checkStock.getWarehouse());
                                ((YkxApplication) getApplication()).setCheckStockDetailsList(checkStockDtls);
                                // The details list travels through the application object, while
                                // the header and warehouse go in the bundle; request code 2 is not
                                // inspected on return.
                                startActivityForResult(GoodsStockInventoryActivity.class, bundle, 2);
                            } else {
                                ToastUtils.showLong("“完成”状态或“盘点清单”为空的单不能编辑。");
                                // Not editable: the freshly loaded header and lines are shown so
                                // the screen reflects the current status, for example hiding the
                                // buttons once finished.
                                refreshView();
                                checkStockDtls = result.getCheckStockDtls();
                                adapter.notifyDataSetChanged(checkStockDtls);
                                loadErrorViewManager.hide();
                            }
                        }
                    }
                }
                // Reached on every path, including a null result or a missing header, so the edit
                // button is never left disabled.
                findViewById(R.id.iv_update).setEnabled(true);
                dismissLoading();
            }
        });
        asyncTask.execute();
    }


    // 完成
    private void showApproveDialog() {
        // Asks for confirmation before finishing; approval starts only if the loaded record has a
        // non-empty id.
        DialogUtils.showDialog(this,
                R.string.dialog_title_checker_stock_confirm,
                R.string.dialog_title_checker_stock_confirm_tips,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (StringUtils.isNotEmpty(checkStock.getId())) {
                            approveCheckStock();
                        }
                    }
                });
    }

    private void approveCheckStock() {

        // Approves the record by id; on success a reload follows, and refreshView then hides both
        // buttons once the status is finished.
        ApproveCheckStockAsyncTask asyncTask = new ApproveCheckStockAsyncTask(this, checkStock.getId());
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    // Failures are reported through AsyncTaskUtils with the save action; the
                    // record is not reloaded.
                    AsyncTaskUtils.handleMessage(GoodsStockInventoryDetailsActivity.this, result, Common.SAVE);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsStockInventoryDetailsActivity.this, result, R.string.save_success));
                    loadingData();
                }
                dismissLoading();
            }
        });
        asyncTask.execute();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from a started activity triggers a reload, whatever the request or result
        // code, so edits made in the editor appear here.
        loadingData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key press is reported to the instrumentation first, then handled normally by the
        // base class.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a goods info dialog for the tapped line; tapping the header does nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Position 0 is the header view, so detail lines start at position 1 and map to
            // adapter index position-1.
            if (position > 0) {
                CheckStockDtlVo dtl = adapter.getItem(position - 1);
                // Uses the same barcode order as the rows but without the goods-code fallback,
                // since the code is passed to the dialog separately.
                String showBarcode = "";
                if (dtl != null && StringUtils.isNotEmpty(dtl.getGoodsBarcode())) {
                    showBarcode = dtl.getGoodsBarcode();
                } else if (dtl != null && StringUtils.isNotEmpty(dtl.getLuBarcode())) {
                    showBarcode = dtl.getLuBarcode();
                } else if (dtl != null && StringUtils.isNotEmpty(dtl.getMidBarcode())) {
                    showBarcode = dtl.getMidBarcode();
                }
                GoodsVo goodsVo = new GoodsVo();
                goodsVo.setName(dtl.getGoodsName());
                goodsVo.setSpec(dtl.getGoodsSpec());
                goodsVo.setCode(dtl.getGoodsCode());
                goodsVo.setBarcode(showBarcode);
                DialogUtils.showGoodsInfoDialog(GoodsStockInventoryDetailsActivity.this, goodsVo);
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * The lifecycle overrides only wrap the base class calls with instrumentation begin and end
     * markers, adding no behaviour of their own.
     */
    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
