/*
 * Lets the user split a goods item's warehouse move across production dates. It loads the item's
 * stock per production date for the outgoing warehouse into a pull-to-refresh list, and tapping a
 * row opens a quantity keyboard for that date. Entered quantities are kept in three per-date
 * detail lists, one each for the big, center and base unit, which the row renderer, the save step
 * and the totals all share. After each save the lists are summed into three single-unit details
 * and the total fields. Confirm copies those details into the MoveOrder and returns it to the
 * caller.
 */
package ue.ykx.other.move;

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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVoForMove;
import ue.core.biz.asynctask.LoadGoodsStockAvailablePeriodListAsyncTask;
import ue.core.biz.asynctask.result.LoadGoodsStockAvailablePeriodListAsyncTaskResult;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.entity.MoveDtl;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.MoveOrderUtils;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.AvailablePeriodKeyboardFragment;

/**
 * 可用生产日期页面
 */
@NBSInstrumented
public class MoveAvailablePeriodActivity extends BaseActivity implements View.OnClickListener {

    private TextView confirmText;// 确认
    private TextView goodsNameText; // 商品名称
    private TextView typeBrandSpecText; // 类别/品牌/规格
    private TextView bigUnitText; // 大单位
    private TextView centerUnitText; // 中单位
    private TextView smallUnitText; // 基本单位
    private TextView stockBigQtyText; // 仓存大单位数量
    private TextView stockCenterQtyText; // 仓存中单位数量
    private TextView stockSmallQtyText; // 仓存基本单位数量
    private TextView outStockBigQtyText; // 出库仓存大单位数量
    private TextView outStockCenterQtyText; // 出库仓存中单位数量
    private TextView outStockSmallQtyText; // 出库仓存基本单位数量
    private TextView outWarehouseText; // 调出仓库
    private TextView inWarehouseText; // 调入仓库
    private TextView moveQtyBigText; // 大单位调拨数量
    private TextView moveQtyCenterText; // 中单位调拨数量
    private TextView moveQtySmallText; // 基本单位调拨数量
    /**
     * Rows are production-date stock entries; both pull directions reload the same request.
     */
    private PullToRefreshSwipeMenuListView availablePeriodListView;
    private CommonAdapter<GoodsStockAvailablePeriod> periodAdapter;
    private NumberKeyboardManager keyboardManager;

    private String goodsId; // 商品id
    /**
     * Goods being moved, taken from the "goods" extra; it supplies the sale mode, unit names,
     * conversion factors and stock figures used throughout the screen.
     */
    private GoodsVoForMove goodsVo;
    private String warehouseName = ""; // 调出仓库
    private String inWarehouseName = ""; // 调入仓库
    /**
     * Order that is filled in here and handed back on confirm; the "move_order" extra replaces the
     * empty instance created in onCreate.
     */
    private MoveOrder moveOrder;

    private List<GoodsStockAvailablePeriod> periodList;
    /**
     * The three single-unit details hold the summed quantity across all production dates for their
     * unit. showMoveQty keeps them current, and confirm reads them.
     */
    private MoveDtl moveDtlBig; // 大单位调拨明细
    /**
     * Each entry pairs one production date with a quantity for this unit. saveMoveQty updates an
     * entry in place or appends one per date, and the adapter and totals read the list back.
     * Entries are expected to carry a production date, because saveMoveQty dereferences it
     * directly.
     */
    private List<MoveDtl> moveDtlBigList; // 大单位调拨明细列表（有生产日期）
    private MoveDtl moveDtlCenter; // 中单位调拨明细
    private List<MoveDtl> moveDtlCenterList; // 中单位调拨明细列表（有生产日期）
    private MoveDtl moveDtlSmall; // 基本单位调拨明细
    private List<MoveDtl> moveDtlSmallList; // 基本单位调拨明细列表（有生产日期）
    /**
     * These stay ONE only until initData copies goodsVo's factors. They are passed to the keyboard
     * for the tapped row.
     */
    private BigDecimal luQty = BigDecimal.ONE; // 大单位和基本单位的换算基数
    private BigDecimal midQty = BigDecimal.ONE; // 中单位和基本单位的换算基数
    /**
     * Read from the "type" extra, with -1 when it is absent. A value of 2 makes saveMoveQty keep
     * or create an entry even when the entered quantity is zero.
     */
    private int sourceType;
    /**
     * When true, the keyboard callback rejects an entry whose converted quantity exceeds the stock
     * figure the keyboard reports.
     */
    private boolean needCompareWithStock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_available_period);
        // The keyboard manager and the default order must exist before initData runs, because
        // initData may replace the order and the item click handler uses the keyboard.
        keyboardManager = new NumberKeyboardManager(this);
        moveOrder = new MoveOrder();
        // initView must run before initData. initData calls refreshView and loadingData, which
        // write to the text views, the adapter and the list view that initView creates.
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        setTitle(R.string.title_available_period);
        showBackKey();
        initAdapter();
        initListView();
        initViews();
        initClick();
    }

    private void initData() {
        Intent intent = getIntent();
        // The "type" extra defaults to -1, which never equals 2, so in that case zero quantities
        // remove per-date entries instead of being kept.
        sourceType = intent.getIntExtra("type", -1);
        goodsVo = (GoodsVoForMove) intent.getSerializableExtra("goods");
        // The order from the caller replaces the default only when that extra is present, so
        // moveOrder is never left null.
        if (intent.getSerializableExtra("move_order") != null) {
            moveOrder = (MoveOrder) intent.getSerializableExtra("move_order");
        }
        needCompareWithStock = intent.getBooleanExtra("need_to_compare_with_stock", false);
        if (null != moveOrder) {
            if (moveOrder.getMoveOrderDtlBig() != null) {
                moveDtlBig = moveOrder.getMoveOrderDtlBig();
            }
            if (moveOrder.getMoveOrderDtlCenter() != null) {
                moveDtlCenter = moveOrder.getMoveOrderDtlCenter();
            }
            if (moveOrder.getMoveOrderDtlSmall() != null) {
                moveDtlSmall = moveOrder.getMoveOrderDtlSmall();
            }
            // Per-date lists are taken only when they are non-empty. Otherwise the fields stay
            // null, and saveMoveQty creates the list on the first non-zero entry.
            if (CollectionUtils.isNotEmpty(moveOrder.getMoveOrderDtlBigList())) {
                moveDtlBigList = moveOrder.getMoveOrderDtlBigList();
            }
            if (CollectionUtils.isNotEmpty(moveOrder.getMoveOrderDtlCenterList())) {
                moveDtlCenterList = moveOrder.getMoveOrderDtlCenterList();
            }
            if (CollectionUtils.isNotEmpty(moveOrder.getMoveOrderDtlSmallList())) {
                moveDtlSmallList = moveOrder.getMoveOrderDtlSmallList();
            }
        }
        warehouseName = intent.getStringExtra("warehouse");
        inWarehouseName = intent.getStringExtra("warehouse_in");
        // When goods are present, the single-unit details are rebuilt fresh from goodsVo,
        // replacing any taken from the order. Their quantities are then refilled from the per-date
        // list totals through refreshView, updateMoveQtyTotals and showMoveQty.
        if (goodsVo != null) {
            goodsId = goodsVo.getGoodsId();
            luQty = goodsVo.getLuQty();
            midQty = goodsVo.getMidQty();
            moveDtlBig = MoveOrderUtils.getMoveOrderDtlBig(goodsVo);
            moveDtlCenter = MoveOrderUtils.getMoveOrderDtlCenter(goodsVo);
            moveDtlSmall = MoveOrderUtils.getMoveOrderDtlSmall(goodsVo);
        }
        // The stock list loads asynchronously. refreshView fills the header and totals right away
        // from the intent data, without waiting for that load.
        loadingData();
        refreshView();
    }

    private void initAdapter() {
        // Renders one production-date row. It shows the date (or the placeholder text when the
        // date is empty), the stock at that date in unit text, and the quantity already entered
        // for that date in each unit.
        periodAdapter = new CommonAdapter<GoodsStockAvailablePeriod>(this, R.layout.item_move_available_period) {

            @Override
            public void convert(int position, ViewHolder viewHolder, GoodsStockAvailablePeriod item) {
                String productionDate = item.getProductionDate();
                viewHolder.setText(R.id.txt_production_date, StringUtils.isEmpty(productionDate) ? "xxxx-xx-xx" : productionDate);
                // Stock is formatted from a single quantity and the item's conversion factors and
                // unit names according to the sale mode. "0" is shown when there are no goods.
                viewHolder.setText(R.id.txt_qty, goodsVo != null ? OrderUtils.getQtyUnitText(goodsVo.getSaleMode(), item.getQty(), goodsVo.getLuQty(), goodsVo.getMidQty(), goodsVo.getLuUnit(), goodsVo.getMidUnit(), goodsVo.getUnit()) : "0");
                String moveNum = "0";
                BigDecimal bigQty = BigDecimal.ZERO;
                // This local midQty shadows the conversion-factor field of the same name and holds
                // only this row's center-unit move quantity.
                BigDecimal midQty = BigDecimal.ZERO;
                BigDecimal smallQty = BigDecimal.ZERO;

                // All entries whose date equals the row's date are added up, not just the first.
                // For example, two small-unit entries for date D with 3 and 2 give smallQty 5 on
                // row D. Entries with an empty date never match, so a row whose own date is empty
                // shows zero moved.
                if (CollectionUtils.isNotEmpty(moveDtlSmallList)) {
                    int size = moveDtlSmallList.size();
                    for (int i = 0; i < size; i++) {
                        if (moveDtlSmallList.get(i) != null && StringUtils.isNotEmpty(moveDtlSmallList.get(i).getProductionDate())) {
                            if (moveDtlSmallList.get(i).getProductionDate().equals(item.getProductionDate())) {
                                smallQty = NumberUtils.add(smallQty, moveDtlSmallList.get(i).getMoveQty());
                            }
                        }
                    }
                }
                if (CollectionUtils.isNotEmpty(moveDtlCenterList)) {
                    int size = moveDtlCenterList.size();
                    for (int i = 0; i < size; i++) {
                        if (moveDtlCenterList.get(i) != null && StringUtils.isNotEmpty(moveDtlCenterList.get(i).getProductionDate())) {
                            if (moveDtlCenterList.get(i).getProductionDate().equals(item.getProductionDate())) {
                                midQty = NumberUtils.add(midQty, moveDtlCenterList.get(i).getMoveQty());
                            }
                        }
                    }
                }

                if (CollectionUtils.isNotEmpty(moveDtlBigList)) {
                    int size = moveDtlBigList.size();
                    for (int i = 0; i < size; i++) {
                        if (moveDtlBigList.get(i) != null && StringUtils.isNotEmpty(moveDtlBigList.get(i).getProductionDate())) {
                            if (moveDtlBigList.get(i).getProductionDate().equals(item.getProductionDate())) {
                                bigQty = NumberUtils.add(bigQty, moveDtlBigList.get(i).getMoveQty());
                            }
                        }
                    }
                }

                // The three per-unit amounts are passed separately here, unlike the stock text,
                // which starts from one quantity. When the goods or sale mode are missing, the
                // literal "0" is shown.
                viewHolder.setText(R.id.txt_move_num, goodsVo != null && goodsVo.getSaleMode() != null ? OrderUtils.getQtyUnitText2(goodsVo.getSaleMode(), bigQty, midQty, smallQty, goodsVo.getLuUnit(), goodsVo.getMidUnit(), goodsVo.getUnit()) : moveNum);
            }
        };
    }

    private void initListView() {
        availablePeriodListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_available_period);
        availablePeriodListView.setShowBackTop(true);
        availablePeriodListView.setOnItemClickListener(onItemClickListener);
        // BOTH enables pull-down and pull-up. Either gesture runs the same full reload through
        // loadingData, which replaces the whole list.
        availablePeriodListView.setMode(PullToRefreshBase.Mode.BOTH);
        availablePeriodListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                // A loading indicator is shown only for pull refreshes. The first load from
                // initData runs without it, but the callback dismisses it in every case.
                showLoading();
                // 加载数据
                loadingData();
            }
        });
        availablePeriodListView.setAdapter(periodAdapter);

    }

    private void initViews() {
        confirmText = (TextView) findViewById(R.id.tv_confirm);
        confirmText.setVisibility(View.VISIBLE);

        goodsNameText = (TextView) findViewById(R.id.txt_goods_name);
        typeBrandSpecText = (TextView) findViewById(R.id.txt_type_brand_spec);
        outWarehouseText = (TextView) findViewById(R.id.txt_out_warehouse);
        inWarehouseText = (TextView) findViewById(R.id.txt_in_warehouse);
        bigUnitText = (TextView) findViewById(R.id.txt_big_unit);
        centerUnitText = (TextView) findViewById(R.id.txt_center_unit);
        smallUnitText = (TextView) findViewById(R.id.txt_small_unit);
        stockBigQtyText = (TextView) findViewById(R.id.txt_qty1_big);
        stockCenterQtyText = (TextView) findViewById(R.id.txt_qty1_center);
        stockSmallQtyText = (TextView) findViewById(R.id.txt_qty1_small);
        outStockBigQtyText = (TextView) findViewById(R.id.txt_qty2_big);
        outStockCenterQtyText = (TextView) findViewById(R.id.txt_qty2_center);
        outStockSmallQtyText = (TextView) findViewById(R.id.txt_qty2_small);
        moveQtyBigText = (TextView) findViewById(R.id.txt_move_qty_big);
        moveQtyCenterText = (TextView) findViewById(R.id.txt_move_qty_center);
        moveQtySmallText = (TextView) findViewById(R.id.txt_move_qty_small);
    }

    private void initClick() {
        setViewClickListener(R.id.tv_confirm, this);
    }

    private void loadingData() {
        // The query uses the goods id and the outgoing warehouse name, so the rows reflect stock
        // in the warehouse the goods are moved out of.
        LoadGoodsStockAvailablePeriodListAsyncTask task = new LoadGoodsStockAvailablePeriodListAsyncTask(this, 0, null, true, goodsId, warehouseName, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockAvailablePeriodListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsStockAvailablePeriodListAsyncTaskResult result) {
                if (result != null) {
                    int status = result.getStatus();
                    // On failure, a network error and any other error show different fallback
                    // messages. The text comes from AsyncTaskUtils, which is given the result and
                    // the fallback string id.
                    if (status != AsyncTaskResult.SUCCESS) {
                        if (status != AsyncTaskResult.ERROR_NETWORK) {//fail(系统有错，无法处理当前的请求)
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(MoveAvailablePeriodActivity.this, result, R.string.loading_fail));
                        } else {//fail（与服务器之间联网失败）
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(MoveAvailablePeriodActivity.this, result, R.string.toast_network_error));
                        }
                    } else {//success
                        periodList = result.getGoodsStockAvailablePeriod();
                        // A null list from the server is treated as empty. An empty list then gets
                        // one placeholder row dated "xxxx-xx-xx", so the user still has a row to
                        // tap and enter quantities against. Quantities saved on that row are
                        // stored under that placeholder date.
                        if (periodList == null) {
                            periodList = new ArrayList<>();
                        }
                        if (CollectionUtils.isEmpty(periodList)) {
                            GoodsStockAvailablePeriod availablePeriod = new GoodsStockAvailablePeriod();
                            availablePeriod.setProductionDate("xxxx-xx-xx");
                            periodList.add(availablePeriod);
                        }
                        periodAdapter.notifyDataSetChanged(periodList);
                    }
                }
                // The refresh state and loading indicator are cleared after every outcome,
                // including a null result, so a failed load never leaves the list stuck
                // refreshing.
                availablePeriodListView.onRefreshComplete();
                dismissLoading();
            }
        });
        task.execute();
    }

    private void refreshView() {
        if (goodsVo != null) {
            goodsNameText.setText(ObjectUtils.toString(goodsVo.getName()));
            typeBrandSpecText.setText(getTypeBrandSpec());
        }
        outWarehouseText.setText(warehouseName);
        inWarehouseText.setText(inWarehouseName);
        // Each sale mode shows only the unit columns it uses and hides the rest. Three-unit shows
        // big, center and base. Bulk shows big and base. Entire shows big only. The final branch,
        // taken for any other or missing sale mode, shows base only.
        if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            stockBigQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVo.getStockLuQty()));
            stockCenterQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVo.getStockMidQty()));
            stockSmallQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVo.getStockQty()));
            outStockBigQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVo.getOutStockLuQty()));
            outStockCenterQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVo.getOutStockMidQty()));
            outStockSmallQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVo.getOutStockQty()));
            bigUnitText.setText(StringUtils.isNotEmpty(goodsVo.getLuUnit()) ? goodsVo.getLuUnit() : "");
            centerUnitText.setText(StringUtils.isNotEmpty(goodsVo.getMidUnit()) ? goodsVo.getMidUnit() : "");
            smallUnitText.setText(StringUtils.isNotEmpty(goodsVo.getUnit()) ? goodsVo.getUnit() : "");
        } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            stockBigQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVo.getStockLuQty()));
            stockSmallQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVo.getStockQty()));
            outStockBigQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVo.getOutStockLuQty()));
            outStockSmallQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVo.getOutStockQty()));
            bigUnitText.setText(StringUtils.isNotEmpty(goodsVo.getLuUnit()) ? goodsVo.getLuUnit() : "");
            smallUnitText.setText(StringUtils.isNotEmpty(goodsVo.getUnit()) ? goodsVo.getUnit() : "");
            stockCenterQtyText.setVisibility(View.GONE);
            outStockCenterQtyText.setVisibility(View.GONE);
            centerUnitText.setVisibility(View.GONE);
        } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            stockBigQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVo.getStockLuQty()));
            outStockBigQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVo.getOutStockLuQty()));
            bigUnitText.setText(StringUtils.isNotEmpty(goodsVo.getLuUnit()) ? goodsVo.getLuUnit() : "");
            stockCenterQtyText.setVisibility(View.GONE);
            stockSmallQtyText.setVisibility(View.GONE);
            outStockCenterQtyText.setVisibility(View.GONE);
            outStockSmallQtyText.setVisibility(View.GONE);
            centerUnitText.setVisibility(View.GONE);
            smallUnitText.setVisibility(View.GONE);
        } else {
            stockSmallQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVo.getStockQty()));
            outStockSmallQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVo.getOutStockQty()));
            smallUnitText.setText(StringUtils.isNotEmpty(goodsVo.getUnit()) ? goodsVo.getUnit() : "");
            stockBigQtyText.setVisibility(View.GONE);
            stockCenterQtyText.setVisibility(View.GONE);
            outStockBigQtyText.setVisibility(View.GONE);
            outStockCenterQtyText.setVisibility(View.GONE);
            bigUnitText.setVisibility(View.GONE);
            centerUnitText.setVisibility(View.GONE);
        }
        // Move totals are recomputed from the per-date lists that came with the order, so
        // reopening the screen shows previously entered quantities.
        updateMoveQtyTotals();
    }

    // 类别/品牌/规格
    public String getTypeBrandSpec() {
        String str = "";
        if (StringUtils.isNotEmpty(goodsVo.getCategoryName())) {
            str += goodsVo.getCategoryName() + "/";
        }
        if (StringUtils.isNotEmpty(goodsVo.getBrandName())) {
            str += goodsVo.getBrandName() + "/";
        }
        if (StringUtils.isNotEmpty(goodsVo.getSpec())) {
            str += goodsVo.getSpec();
        } else if (str.length() > 0) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            GoodsStockAvailablePeriod period = periodAdapter.getItem(position);
            String productionDate = period.getProductionDate();
            // Each unit starts from a fresh detail built from goodsVo. The loops below swap in the
            // first list entry with the same production date, so the keyboard opens with the
            // quantity already entered for that date.
            MoveDtl tmpBigDtl = MoveOrderUtils.getMoveOrderDtlBig(goodsVo);
            MoveDtl tmpCenterDtl = MoveOrderUtils.getMoveOrderDtlCenter(goodsVo);
            MoveDtl tmpSmallDtl = MoveOrderUtils.getMoveOrderDtlSmall(goodsVo);
            if (CollectionUtils.isNotEmpty(moveDtlBigList)) {
                for (MoveDtl dtl : moveDtlBigList) {
                    if (dtl != null && StringUtils.isNotEmpty(dtl.getProductionDate())) {
                        if (dtl.getProductionDate().equals(productionDate)) {
                            tmpBigDtl = dtl;
                            break;
                        }
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(moveDtlCenterList)) {
                for (MoveDtl dtl : moveDtlCenterList) {
                    if (dtl != null && StringUtils.isNotEmpty(dtl.getProductionDate())) {
                        if (dtl.getProductionDate().equals(productionDate)) {
                            tmpCenterDtl = dtl;
                            break;
                        }
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(moveDtlSmallList)) {
                for (MoveDtl dtl : moveDtlSmallList) {
                    if (dtl != null && StringUtils.isNotEmpty(dtl.getProductionDate())) {
                        if (dtl.getProductionDate().equals(productionDate)) {
                            tmpSmallDtl = dtl;
                            break;
                        }
                    }
                }
            }

            if (goodsVo != null) {
                // The keyboard receives the sale mode, warehouse, date, conversion factors and the
                // three starting details. It reports back strings per unit plus a stock figure,
                // and this callback decides whether to accept them.
                keyboardManager.showMoveAvailableKeyboard(false, false, goodsVo.getSaleMode(), goodsId, warehouseName,
                        productionDate, luQty, midQty, tmpBigDtl, tmpCenterDtl, tmpSmallDtl, new AvailablePeriodKeyboardFragment.Callback() {
                            @Override
                            public boolean callback(String bigQty, String midQty, String smallQty, String bigProductionDate, String midProductionDate, String smallProductionDate, String stockQty) {
                                // The callback does nothing and accepts when every quantity and
                                // date string is empty. The three date strings take part only in
                                // this emptiness test.
                                if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(midQty) || StringUtils.isNotEmpty(smallQty)
                                        || StringUtils.isNotEmpty(bigProductionDate) || StringUtils.isNotEmpty(midProductionDate) || StringUtils.isNotEmpty(smallProductionDate)) {
                                    // Locals here shadow the conversion fields and the midQty
                                    // parameter, hence the numbered names. midQty2 is the
                                    // center-unit factor, and midQty3 is the entered center
                                    // quantity.
                                    BigDecimal luQty = goodsVo.getLuQty();
                                    BigDecimal midQty2 = goodsVo.getMidQty();
                                    BigDecimal bigQty2 = NumberUtils.toBigDecimal(bigQty);
                                    BigDecimal midQty3 = NumberUtils.toBigDecimal(midQty);
                                    BigDecimal smallQty2 = NumberUtils.toBigDecimal(smallQty);
                                    if (needCompareWithStock) {
                                        // Grouping commas are stripped so a formatted stock figure
                                        // such as "1,200" parses as 1200.
                                        stockQty = StringUtils.isNotEmpty(stockQty) ? stockQty.replace(",", "") : stockQty;
                                        BigDecimal compareQty = BigDecimal.ZERO;
                                        // The entry is converted to the unit the stock figure is
                                        // compared in. In three-unit mode with luQty 12 and midQty
                                        // 6, entering 1 big, 2 center and 3 base gives 3 + 1×12 +
                                        // 2×6 = 27 base units. Bulk mode adds only big×luQty to
                                        // base. Entire mode compares the big count alone, and any
                                        // other mode compares the base count alone.
                                        if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                            compareQty = NumberUtils.add(smallQty2, NumberUtils.add(NumberUtils.multiply(bigQty2, luQty), NumberUtils.multiply(midQty3, midQty2)));
                                        } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                            compareQty = NumberUtils.add(smallQty2, NumberUtils.multiply(bigQty2, luQty));
                                        } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            compareQty = bigQty2;
                                        } else {
                                            compareQty = smallQty2;
                                        }

                                        int compare = compareQty.compareTo(NumberUtils.toBigDecimal(stockQty));
                                        // BigDecimal.compareTo returns 1 only when the entry is
                                        // strictly greater, so an entry equal to stock is
                                        // accepted. Too large an entry shows a toast and returns
                                        // false before anything is saved.
                                        switch (compare) {
                                            case 1:
                                                ToastUtils.showLong(R.string.yao_huo_shu_liang_bu_neng_da_yu_ke_xiao_yao_huo_cang_cun);
                                                return false;
                                            default:
                                                break;
                                        }
                                    }
                                    // 保存移仓数量
                                    saveMoveQty(productionDate, bigQty2, midQty3, smallQty2);
                                    // The rows are redrawn so the tapped row's per-date move text
                                    // reflects the saved quantities, which saveMoveQty has already
                                    // summed into the header totals.
                                    periodAdapter.notifyDataSetChanged();

                                }
                                return true;
                            }
                        });
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 保存移仓数量
     */
    private void saveMoveQty(String productionDate, BigDecimal bigQty, BigDecimal midQty, BigDecimal smallQty) {
        // For each unit, a non-zero quantity (or any quantity when sourceType is 2) upserts the
        // entry for this production date: a null quantity becomes zero, the first matching entry
        // is updated, and otherwise a new entry built from goodsVo is appended. A zero quantity
        // removes the first matching entry instead. For example, with an entry of 2 for date D,
        // entering 0 removes it, unless sourceType is 2, when it is kept at 0.
        if (NumberUtils.isNotZero(bigQty) || sourceType == 2) {
            if (bigQty == null) {
                bigQty = BigDecimal.ZERO;
            }

            if (CollectionUtils.isNotEmpty(moveDtlBigList)) {
                boolean hasSame = false;
                int size = moveDtlBigList.size();
                for (int i = 0; i < size; i++) {
                    if (moveDtlBigList.get(i) != null && moveDtlBigList.get(i).getProductionDate().equals(productionDate)) {
                        hasSame = true;
                        moveDtlBigList.get(i).setMoveQty(bigQty);
                        break;
                    }
                }

                if (!hasSame) {
                    MoveDtl moveDtl = MoveOrderUtils.getMoveOrderDtlBig(goodsVo);
                    moveDtl.setMoveQty(bigQty);
                    moveDtl.setProductionDate(productionDate);
                    moveDtlBigList.add(moveDtl);
                }
            } else {
                MoveDtl moveDtl = MoveOrderUtils.getMoveOrderDtlBig(goodsVo);
                moveDtl.setMoveQty(bigQty);
                moveDtl.setProductionDate(productionDate);
                moveDtlBigList = new ArrayList<>();
                moveDtlBigList.add(moveDtl);
            }
            // The updated list is handed to the order through the list-taking setter, which keeps
            // the order's per-date lists in step with this screen's fields.
            moveOrder.setMoveOrderDtlBig(moveDtlBigList);
        } else {
            // Only the first entry with this date is removed, and the loop stops at once, so
            // removing during the indexed loop never skips or overruns an index.
            if (CollectionUtils.isNotEmpty(moveDtlBigList)) {
                int size = moveDtlBigList.size();
                for (int i = 0; i < size; i++) {
                    if (moveDtlBigList.get(i) != null && moveDtlBigList.get(i).getProductionDate().equals(productionDate)) {
                        moveDtlBigList.remove(moveDtlBigList.get(i));
                        moveOrder.setMoveOrderDtlBig(moveDtlBigList);
                        break;
                    }
                }
            }
        }

        if (NumberUtils.isNotZero(midQty) || sourceType == 2) {
            if (midQty == null) {
                midQty = BigDecimal.ZERO;
            }

            if (CollectionUtils.isNotEmpty(moveDtlCenterList)) {
                boolean hasSame = false;
                int size = moveDtlCenterList.size();
                for (int i = 0; i < size; i++) {
                    if (moveDtlCenterList.get(i) != null && moveDtlCenterList.get(i).getProductionDate().equals(productionDate)) {
                        hasSame = true;
                        moveDtlCenterList.get(i).setMoveQty(midQty);
                        moveOrder.setMoveOrderDtlCenter(moveDtlCenterList);
                        break;
                    }
                }

                if (!hasSame) {
                    MoveDtl moveDtl = MoveOrderUtils.getMoveOrderDtlCenter(goodsVo);
                    moveDtl.setMoveQty(midQty);
                    moveDtl.setProductionDate(productionDate);
                    moveDtlCenterList.add(moveDtl);
                }
            } else {
                MoveDtl moveDtl = MoveOrderUtils.getMoveOrderDtlCenter(goodsVo);
                moveDtl.setMoveQty(midQty);
                moveDtl.setProductionDate(productionDate);
                moveDtlCenterList = new ArrayList<>();
                moveDtlCenterList.add(moveDtl);
            }
            moveOrder.setMoveOrderDtlCenter(moveDtlCenterList);
        } else {
            if (CollectionUtils.isNotEmpty(moveDtlCenterList)) {
                int size = moveDtlCenterList.size();
                for (int i = 0; i < size; i++) {
                    if (moveDtlCenterList.get(i) != null && moveDtlCenterList.get(i).getProductionDate().equals(productionDate)) {
                        moveDtlCenterList.remove(moveDtlCenterList.get(i));
                        moveOrder.setMoveOrderDtlCenter(moveDtlCenterList);
                        break;
                    }
                }
            }
        }

        // The base-unit pass follows the same upsert-or-remove rule as the big and center passes,
        // keyed by the same production date.
        if (NumberUtils.isNotZero(smallQty) || sourceType == 2) {
            if (smallQty == null) {
                smallQty = BigDecimal.ZERO;
            }

            if (CollectionUtils.isNotEmpty(moveDtlSmallList)) {
                boolean hasSame = false;
                int size = moveDtlSmallList.size();
                for (int i = 0; i < size; i++) {
                    if (moveDtlSmallList.get(i) != null && moveDtlSmallList.get(i).getProductionDate().equals(productionDate)) {
                        hasSame = true;
                        moveDtlSmallList.get(i).setMoveQty(smallQty);
                        break;
                    }
                }

                if (!hasSame) {
                    MoveDtl moveDtl = MoveOrderUtils.getMoveOrderDtlSmall(goodsVo);
                    moveDtl.setMoveQty(smallQty);
                    moveDtl.setProductionDate(productionDate);
                    moveDtlSmallList.add(moveDtl);
                }
            } else {
                MoveDtl moveDtl = MoveOrderUtils.getMoveOrderDtlSmall(goodsVo);
                moveDtl.setMoveQty(smallQty);
                moveDtl.setProductionDate(productionDate);
                moveDtlSmallList = new ArrayList<>();
                moveDtlSmallList.add(moveDtl);
            }
            moveOrder.setMoveOrderDtlSmall(moveDtlSmallList);
        } else {
            if (CollectionUtils.isNotEmpty(moveDtlSmallList)) {
                int size = moveDtlSmallList.size();
                for (int i = 0; i < size; i++) {
                    if (moveDtlSmallList.get(i) != null && moveDtlSmallList.get(i).getProductionDate().equals(productionDate)) {
                        moveDtlSmallList.remove(moveDtlSmallList.get(i));
                        moveOrder.setMoveOrderDtlSmall(moveDtlSmallList);
                        break;
                    }
                }
            }
        }
        // Totals are recomputed after all three units are saved, so the header and single-unit
        // details always match the lists.
        updateMoveQtyTotals();
    }

    // 汇总各单位调拨数量
    private void updateMoveQtyTotals() {
        BigDecimal bigTotal = BigDecimal.ZERO;
        BigDecimal midTotal = BigDecimal.ZERO;
        BigDecimal smallTotal = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(moveDtlBigList)) {
            for (MoveDtl dtl : moveDtlBigList) {
                bigTotal = NumberUtils.add(bigTotal, dtl.getMoveQty());
            }
        }

        if (CollectionUtils.isNotEmpty(moveDtlCenterList)) {
            for (MoveDtl dtl : moveDtlCenterList) {
                midTotal = NumberUtils.add(midTotal, dtl.getMoveQty());
            }
        }

        if (CollectionUtils.isNotEmpty(moveDtlSmallList)) {
            for (MoveDtl dtl : moveDtlSmallList) {
                smallTotal = NumberUtils.add(smallTotal, dtl.getMoveQty());
            }
        }
        showMoveQty(bigTotal, midTotal, smallTotal);
    }

    // 显示调拨数量总和
    private void showMoveQty(BigDecimal bigQty, BigDecimal midQty, BigDecimal smallQty) {
        // Only the units used by the sale mode are displayed and written into the single-unit
        // details. Details for unused units keep whatever quantity they already had. Commas are
        // stripped from the formatted totals, so 1,200 shows as "1200". The single-unit details
        // for the used units must be non-null here.
        if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            moveQtyBigText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQty).replace(",", ""));
            moveQtyCenterText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midQty).replace(",", ""));
            moveQtySmallText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallQty).replace(",", ""));
            moveDtlBig.setMoveQty(bigQty);
            moveDtlCenter.setMoveQty(midQty);
            moveDtlSmall.setMoveQty(smallQty);
        } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            moveQtyBigText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQty).replace(",", ""));
            moveQtySmallText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallQty).replace(",", ""));
            moveQtyCenterText.setVisibility(View.GONE);
            moveDtlBig.setMoveQty(bigQty);
            moveDtlSmall.setMoveQty(smallQty);
        } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            moveQtyBigText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQty).replace(",", ""));
            moveQtyCenterText.setVisibility(View.GONE);
            moveQtySmallText.setVisibility(View.GONE);
            moveDtlBig.setMoveQty(bigQty);
        } else {
            moveQtySmallText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallQty).replace(",", ""));
            moveQtyBigText.setVisibility(View.GONE);
            moveQtyCenterText.setVisibility(View.GONE);
            moveDtlSmall.setMoveQty(smallQty);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.tv_confirm) {// 确认
            confirm();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 确认
     */
    private void confirm() {

        // A unit with a non-zero total is written into the order together with the goods.
        // Otherwise the order's detail for that unit is cleared, and the goods-taking setter is
        // also called with null when the order held a detail for that unit.
        if (moveDtlBig != null && NumberUtils.isNotZero(moveDtlBig.getMoveQty())) {
            moveOrder.setMoveOrderDtlBig(goodsVo, moveDtlBig);
        } else {
            if (moveOrder.getMoveOrderDtlBig() != null) {
                moveOrder.setMoveOrderDtlBig(goodsVo, null);
            }
            moveOrder.setMoveOrderDtlBig(null);
        }

        if (moveDtlCenter != null && NumberUtils.isNotZero(moveDtlCenter.getMoveQty())) {
            moveOrder.setMoveOrderDtlCenter(goodsVo, moveDtlCenter);
        } else {
            if (moveOrder.getMoveOrderDtlCenter() != null) {
                moveOrder.setMoveOrderDtlCenter(goodsVo, null);
            }
            moveOrder.setMoveOrderDtlCenter(null);
        }

        if (moveDtlSmall != null && NumberUtils.isNotZero(moveDtlSmall.getMoveQty())) {
            moveOrder.setMoveOrderDtlSmall(goodsVo, moveDtlSmall);
        } else {
            if (moveOrder.getMoveOrderDtlSmall() != null) {
                moveOrder.setMoveOrderDtlSmall(goodsVo, null);
            }
            moveOrder.setMoveOrderDtlSmall(null);
        }
        // The launching intent is reused, so its original extras go back along with the updated
        // "move_order", and RESULT_OK tells the caller the order changed.
        Intent intent = getIntent();
        intent.putExtra("move_order", moveOrder);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each of these lifecycle and key overrides only brackets the framework call with the NBS
        // instrumentation hooks and adds no screen behaviour.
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

    public NBSTraceUnit _nbs_trace;
}
