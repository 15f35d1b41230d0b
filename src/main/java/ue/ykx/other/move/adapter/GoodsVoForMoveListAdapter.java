/*
 * Binds a list of goods for a stock move order and lets the user enter move quantities for each
 * goods, through a number keyboard or a separate period screen. For each row, convert fills in the
 * name, code, stock and sales quantities and prices according to the goods' sale mode.
 * bindNumViews then shows any quantities already entered, read from the shared list of MoveOrder
 * objects matched by goods id. Tapping a row's quantity area opens a one-, two- or three-unit
 * keyboard, whose callback builds MoveDtl lines, optionally checks them against the stock figure
 * the keyboard returns, stores the order in that list and reports to the host through Callback.
 * setParameter, setInterface and setEditStatusManager must be called before rows are bound or
 * tapped, because activity, keyboardManager, callback and editStatusManager are used without null
 * checks.
 */
package ue.ykx.other.move.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsMoveSelectType;
import ue.core.bas.vo.GoodsVoForMove;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.entity.MoveDtl;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.other.move.EditMoveOrderActivity;
import ue.ykx.other.move.MoveAvailablePeriodActivity;
import ue.ykx.other.move.MoveOrder;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.MoveOrderUtils;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.ThreeKeyboardFragment;

/**
 * 调拨商品列表适配器
 */

public class GoodsVoForMoveListAdapter extends CommonAdapter<GoodsVoForMove> {
    /**
     * Host hooks that own removing orders, refreshing the list and recalculating totals; set
     * through setInterface, and needed as soon as any keyboard entry is confirmed.
     */
    private Callback callback;
    private boolean combineCodeSpec = false;    //组合商品编码和规格
    private boolean preferCode = false;  //优先显示商品编号
    private boolean isReturn = false;  //是否是退货模式

    /**
     * Host screen, set by setParameter; used for the login and role checks, for colour resources
     * in bindNumViews and for starting the period screen.
     */
    private EditMoveOrderActivity activity = null;

    /**
     * Orders entered so far, at most one found per goods id by findMoveOrder. setMoveOrders stores
     * the caller's list itself, so the additions made by saveMoveOrder also appear in that
     * caller-owned list.
     */
    private List<MoveOrder> moveOrders = new ArrayList<>();//存放选择的订单
    /**
     * Source warehouse handed to each keyboard and to the period screen; it stays empty until
     * setWarehouseOut is called.
     */
    private String warehouseOut = "";
    /**
     * Target warehouse; only the period screen bundle receives it.
     */
    private String warehouseIn = "";

    /**
     * Shared edit-state holder whose cancelEdit runs before every editor opens, so it must be set
     * before a row is tapped.
     */
    private EditStatusManager editStatusManager;

    /**
     * Shows the three kinds of keyboard; set by setParameter.
     */
    private NumberKeyboardManager keyboardManager;
    /**
     * Current goods filter; it picks the shipper's quantity label in convert and decides whether a
     * package promotion is copied onto new MoveDtl lines.
     */
    private GoodsMoveSelectType goodsMoveSelectType = GoodsMoveSelectType.all;
    /**
     * When true, each keyboard entry is compared with the stock quantity the keyboard reports, and
     * the entry is rejected if it is larger.
     */
    private boolean needCompareStock;

    /**
     * The stock-check flag is fixed at construction; every other setting arrives through the
     * setters.
     */
    public GoodsVoForMoveListAdapter(Context context, int layoutId, boolean needCompareStock) {
        super(context, layoutId);
        this.needCompareStock = needCompareStock;
    }

    public void setInterface(Callback callback) {
        this.callback = callback;
    }

    /**
     * Keeps the given list reference rather than copying it, then rebinds so the row badges
     * reflect the new orders.
     */
    public void setMoveOrders(List<MoveOrder> moveOrders) {
        this.moveOrders = moveOrders;
        notifyDataSetChanged();
    }

    /**
     * Rebinds the rows, although the warehouse is only read when a row is tapped.
     */
    public void setWarehouseOut(String warehouseOut) {
        this.warehouseOut = warehouseOut;
        notifyDataSetChanged();
    }

    /**
     * Same as setWarehouseOut: rebinds the rows, but the value is only used by the period screen.
     */
    public void setWarehouseIn(String warehouseIn) {
        this.warehouseIn = warehouseIn;
        notifyDataSetChanged();
    }

    public void setEditStatusManager(EditStatusManager editStatusManager) {
        this.editStatusManager = editStatusManager;
    }

    /**
     * Rebinds because convert picks the shipper's quantity label from this value; in convert, null
     * falls back to the sales quantity label.
     */
    public void setGoodsMoveSelectType(GoodsMoveSelectType goodsMoveSelectType){
        this.goodsMoveSelectType = goodsMoveSelectType;
        notifyDataSetChanged();
    }

    /**
     * Must run before the first bind, since convert and bindNumViews read activity, and the
     * keyboard methods read keyboardManager.
     */
    public void setParameter(EditMoveOrderActivity activity,
                             boolean combineCodeSpec, boolean preferCode, NumberKeyboardManager numberKeyboardManager) {
        this.activity = activity;
        this.combineCodeSpec = combineCodeSpec;
        this.preferCode = preferCode;
        this.keyboardManager = numberKeyboardManager;
    }

    /**
     * Only changes the quantity labels chosen in convert, and does not rebind, so the labels
     * change on the next bind.
     */
    public void setReturn(boolean isReturn) {
        this.isReturn = isReturn;
    }

    /**
     * Fills one row. The code line takes the code or the barcode depending on preferCode, falling
     * back to the other one when the preferred one is empty. With combineCodeSpec it appends the
     * spec after a slash when both parts are present. For example, an empty code, barcode "B7",
     * spec "500g" and preferCode true gives "B7/500g".
     */
    @Override
    public void convert(final int position, final ViewHolder helper, final GoodsVoForMove goodsVo) {
        helper.setText(R.id.txt_goods_name, goodsVo.getName());
        // The tip marks goods that have an availability period; tapping such a row opens the
        // period screen instead of a keyboard.
        if (goodsVo.getAvailablePeriod() != null) {
            helper.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_goods_name_tips).setVisibility(View.GONE);
        }
        String text = "";
        if (combineCodeSpec) {
            String code = "";
            if (StringUtils.isNotEmpty(goodsVo.getCode()) || StringUtils.isNotEmpty(goodsVo.getBarcode())) {
                if (preferCode) {
                    if (StringUtils.isNotEmpty(goodsVo.getCode())) {
                        code = goodsVo.getCode();
                    } else {
                        code = ObjectUtils.toString(goodsVo.getBarcode());
                    }
                } else {
                    if (StringUtils.isNotEmpty(goodsVo.getBarcode())) {
                        code = goodsVo.getBarcode();
                    } else {
                        code = ObjectUtils.toString(goodsVo.getCode());
                    }
                }
            }
            if (StringUtils.isNotEmpty(code) && StringUtils.isNotEmpty(goodsVo.getSpec())) {
                text = code + "/" + ObjectUtils.toString(goodsVo.getSpec());
            } else {
                text = ObjectUtils.toString(code) + ObjectUtils.toString(goodsVo.getSpec());
            }
        } else {
            if (preferCode) {
                if (StringUtils.isNotEmpty(goodsVo.getCode())) {
                    text = goodsVo.getCode();
                } else {
                    text = ObjectUtils.toString(goodsVo.getBarcode());
                }
            } else {
                if (StringUtils.isNotEmpty(goodsVo.getBarcode())) {
                    text = goodsVo.getBarcode();
                } else {
                    text = ObjectUtils.toString(goodsVo.getCode());
                }
            }
        }
        helper.setText(R.id.txt_code_spec, text);

        // Only a shipper signed in to the logistics app gets a label chosen by the select type.
        // Signed difference shows the way quantity, while returned goods and every other type show
        // the sales quantity under different labels.
        if (PrincipalUtils.isLoginAuthorizationIn(activity, LoginAuthorization.logisticsApp) && EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(activity))) {// 物流端配送商
            if (goodsMoveSelectType != null && goodsMoveSelectType.equals(GoodsMoveSelectType.signedDifference)) {// 签收差异
                helper.setText(R.id.tv_previous_sales_qty, R.string.signed_difference_colon);
                // The way quantity is split with the goods' big and middle ratios and unit names
                // through OrderUtils, not through getQtyText.
                helper.setText(R.id.txt_previous_sales_qty, OrderUtils.getQtyUnitText(goodsVo.getSaleMode(), goodsVo.getWayQty(), goodsVo.getLuQty(), goodsVo.getMidQty(), goodsVo.getLuUnit(), goodsVo.getMidUnit(), goodsVo.getUnit()));
            } else if (goodsMoveSelectType != null && goodsMoveSelectType.equals(GoodsMoveSelectType.returnedGoods)) {
                helper.setText(R.id.tv_previous_sales_qty, R.string.returned_number_colon);
                helper.setText(R.id.txt_previous_sales_qty, getQtyText(goodsVo, R.id.txt_previous_sales_qty));
            } else {
                helper.setText(R.id.tv_previous_sales_qty, R.string.previous_sales_qty_colon);
                helper.setText(R.id.txt_previous_sales_qty, getQtyText(goodsVo, R.id.txt_previous_sales_qty));
            }
        } else {
            helper.setText(R.id.tv_previous_sales_qty, R.string.previous_sales_qty_colon);
            helper.setText(R.id.txt_previous_sales_qty, getQtyText(goodsVo, R.id.txt_previous_sales_qty));
        }

        // The move column shows the OutStock quantities and the car column the Stock quantities;
        // see getQtyText for how each string is built.
        helper.setText(R.id.txt_move_qty, getQtyText(goodsVo, R.id.txt_move_qty));
        helper.setText(R.id.txt_this_car_qty, getQtyText(goodsVo, R.id.txt_this_car_qty));

        // Salesman-app users get a single label that depends on return mode. Other users get both
        // labels, swapped when isReturn is true, so the two quantity columns change meaning with
        // the mode.
        if (PrincipalUtils.isLoginAuthorizationIn(activity, LoginAuthorization.salesmanApp)) {
            if (isReturn) {
                helper.setText(R.id.tv_move_qty, R.string.return_qty_colon);
            } else {
                helper.setText(R.id.tv_move_qty, R.string.move_qty_colon);
            }
        } else {
            if (isReturn) {
                helper.setText(R.id.tv_move_qty, R.string.transferred_to_warehouse);
                helper.setText(R.id.tv_this_car_qty, R.string.bring_up_warehouse);
            } else {
                helper.setText(R.id.tv_move_qty, R.string.bring_up_warehouse);
                helper.setText(R.id.tv_this_car_qty, R.string.transferred_to_warehouse);
            }
        }

        // One price line is shown per unit the sale mode uses: three-unit shows big, middle and
        // small; bulk shows big and small; entire shows big only; any other mode shows only the
        // small price. A unit name such as "box" adds "/box" after 元, and an empty unit name adds
        // nothing.
        if (Goods.SaleMode.threeUnitSales.equals(goodsVo.getSaleMode())) {
            helper.setVisibility(R.id.txt_big_price, View.VISIBLE);
            helper.setVisibility(R.id.txt_center_price, View.VISIBLE);
            helper.setVisibility(R.id.txt_small_price, View.VISIBLE);
            helper.setText(R.id.txt_big_price, NumberFormatUtils.formatToGroupDecimal(goodsVo.getLuPrice()) + "元" + (StringUtils.isNotEmpty(goodsVo.getLuUnit()) ? "/" + goodsVo.getLuUnit() : ""));
            helper.setText(R.id.txt_center_price, NumberFormatUtils.formatToGroupDecimal(goodsVo.getMidPrice()) + "元" + (StringUtils.isNotEmpty(goodsVo.getMidUnit()) ? "/" + goodsVo.getMidUnit() : ""));
            helper.setText(R.id.txt_small_price, NumberFormatUtils.formatToGroupDecimal(goodsVo.getPrice()) + "元" + (StringUtils.isNotEmpty(goodsVo.getUnit()) ? "/" + goodsVo.getUnit() : ""));
        } else if (Goods.SaleMode.bulkSales.equals(goodsVo.getSaleMode())) {
            helper.setVisibility(R.id.txt_big_price, View.VISIBLE);
            helper.setVisibility(R.id.txt_center_price, View.GONE);
            helper.setVisibility(R.id.txt_small_price, View.VISIBLE);
            helper.setText(R.id.txt_big_price, NumberFormatUtils.formatToGroupDecimal(goodsVo.getLuPrice()) + "元" + (StringUtils.isNotEmpty(goodsVo.getLuUnit()) ? "/" + goodsVo.getLuUnit() : ""));
            helper.setText(R.id.txt_small_price, NumberFormatUtils.formatToGroupDecimal(goodsVo.getPrice()) + "元" + (StringUtils.isNotEmpty(goodsVo.getUnit()) ? "/" + goodsVo.getUnit() : ""));
        } else if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
            helper.setVisibility(R.id.txt_big_price, View.VISIBLE);
            helper.setVisibility(R.id.txt_center_price, View.GONE);
            helper.setVisibility(R.id.txt_small_price, View.GONE);
            helper.setText(R.id.txt_big_price, NumberFormatUtils.formatToGroupDecimal(goodsVo.getLuPrice()) + "元" + (StringUtils.isNotEmpty(goodsVo.getLuUnit()) ? "/" + goodsVo.getLuUnit() : ""));
        } else {
            helper.setVisibility(R.id.txt_big_price, View.GONE);
            helper.setVisibility(R.id.txt_center_price, View.GONE);
            helper.setVisibility(R.id.txt_small_price, View.VISIBLE);
            helper.setText(R.id.txt_small_price, NumberFormatUtils.formatToGroupDecimal(goodsVo.getPrice()) + "元" + (StringUtils.isNotEmpty(goodsVo.getUnit()) ? "/" + goodsVo.getUnit() : ""));
        }
        // The badges and background come from the MoveOrder for this goods id, or from a blank
        // order when none exists yet.
        bindNumViews(helper, goodsVo.getGoodsId());

        // A new listener is attached on every bind, so it always captures the goodsVo of the row
        // currently shown.
        helper.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Ends the edit state held by the shared edit manager before another editor opens.
                editStatusManager.cancelEdit();
                SharedPreferencesUtils.putInt(mContext, "num", "discount", 0);
                // Goods with an availability period are edited on MoveAvailablePeriodActivity. The
                // goods, its current or new blank order, both warehouses and the stock-check flag
                // travel in the bundle; nothing in this adapter reads the result.
                if (goodsVo != null && goodsVo.getAvailablePeriod() != null) {
                    MoveOrder moveOrder = getOrCreateMoveOrder(goodsVo.getGoodsId());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goods", goodsVo);
                    bundle.putSerializable("move_order", moveOrder);
                    bundle.putString("warehouse", warehouseOut);
                    bundle.putString("warehouse_in", warehouseIn);
                    bundle.putBoolean("need_to_compare_with_stock", needCompareStock);
                    activity.startActivityForResult(MoveAvailablePeriodActivity.class, bundle, Common.REQUEST_PLACE_ORDER_UNIT, 1);
                } else {
                    // Other goods get a keyboard with as many fields as the sale mode has units.
                    // Entire sales and any other mode share the single-field keyboard.
                    if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        showThreeUnitKeyboard(getOrCreateMoveOrder(goodsVo.getGoodsId()), goodsVo);
                    } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                        showDoubleUnitKeyboard(getOrCreateMoveOrder(goodsVo.getGoodsId()), goodsVo);
                    } else {
                        showSingleKeyboard(getOrCreateMoveOrder(goodsVo.getGoodsId()), goodsVo);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * For an order with lines, shows each unit line's text and hides units that have no line. With
     * no lines, only the small badge is shown, as a gray "0". Each branch sets the visibility of
     * every badge, so none keeps a state from an earlier bind.
     */
    private void bindNumViews(ViewHolder helper, String goodsId) {
        MoveOrder moveOrder = getOrCreateMoveOrder(goodsId);
        if (moveOrder.haveMoveOrderDtl()) {
            if (moveOrder.getMoveOrderDtlSmall() != null) {
                helper.setVisibility(R.id.txt_num_small, View.VISIBLE);
                helper.setText(R.id.txt_num_small, OrderUtils.getMoveNumText(moveOrder.getMoveOrderDtlSmall()));
                helper.setTextColor(R.id.txt_num_small, activity.getResources().getColor(R.color.num_text));
            } else {
                helper.setVisibility(R.id.txt_num_small, View.GONE);
            }
            if (moveOrder.getMoveOrderDtlCenter() != null) {
                helper.setVisibility(R.id.txt_num_center, View.VISIBLE);
                helper.setText(R.id.txt_num_center, OrderUtils.getMoveNumText(moveOrder.getMoveOrderDtlCenter()));
                helper.setTextColor(R.id.txt_num_center, activity.getResources().getColor(R.color.num_text));
            } else {
                helper.setVisibility(R.id.txt_num_center, View.GONE);
            }
            if (moveOrder.getMoveOrderDtlBig() != null) {
                helper.setVisibility(R.id.txt_num_big, View.VISIBLE);
                helper.setText(R.id.txt_num_big, OrderUtils.getMoveNumText(moveOrder.getMoveOrderDtlBig()));
                helper.setTextColor(R.id.txt_num_big, activity.getResources().getColor(R.color.num_text));
            } else {
                helper.setVisibility(R.id.txt_num_big, View.GONE);
            }
        } else {
            helper.setVisibility(R.id.txt_num_small, View.VISIBLE);
            helper.setVisibility(R.id.txt_num_center, View.GONE);
            helper.setVisibility(R.id.txt_num_big, View.GONE);
            helper.setText(R.id.txt_num_small, "0");
            helper.setTextColor(R.id.txt_num_small, activity.getResources().getColor(R.color.common_gray_text));
        }
        updateItemBackground(helper, moveOrder);
    }

    /**
     * Rows carrying move lines get the selected colour; all other rows get the selector drawable
     * back.
     */
    private void updateItemBackground(ViewHolder helper, MoveOrder moveOrder) {
        if (moveOrder.haveMoveOrderDtl()) {
            helper.setBackground(R.id.layout_item, R.color.selected_order);
        } else {
            helper.setBackground(R.id.layout_item, R.drawable.item_order_selector);
        }
    }

    /**
     * Builds a quantity string from the group of getters chosen by viewId: OutStock for the move
     * column, Sale for the sales column and Stock for the car column. Each amount is followed by
     * its unit name, and only the units of the sale mode appear. For example, a bulk item with 2
     * big and 3 small, units box and bottle, gives the formatted 2, "box", the formatted 3 and
     * "bottle" joined with no separator. Any other viewId returns an empty string.
     */
    private String getQtyText(GoodsVoForMove goods, int viewId) {
        String text = "";
        switch (viewId) {
            case R.id.txt_move_qty://调出库存
                if (Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())) {
                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockLuQty()) + ObjectUtils.toString(goods.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockMidQty()) + ObjectUtils.toString(goods.getMidUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockQty()) + ObjectUtils.toString(goods.getUnit());
                } else if (Goods.SaleMode.bulkSales.equals(goods.getSaleMode())) {
                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockLuQty()) + ObjectUtils.toString(goods.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockQty()) + ObjectUtils.toString(goods.getUnit());
                } else if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockLuQty()) + ObjectUtils.toString(goods.getLuUnit());
                } else {
                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockQty()) + ObjectUtils.toString(goods.getUnit());
                }
                break;
            case R.id.txt_previous_sales_qty:// 销售数量
                if (Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())) {
                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleLuQty()) + ObjectUtils.toString(goods.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleMidQty()) + ObjectUtils.toString(goods.getMidUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleQty()) + ObjectUtils.toString(goods.getUnit());
                } else if (Goods.SaleMode.bulkSales.equals(goods.getSaleMode())) {
                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleLuQty()) + ObjectUtils.toString(goods.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleQty()) + ObjectUtils.toString(goods.getUnit());
                } else if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleLuQty()) + ObjectUtils.toString(goods.getLuUnit());
                } else {
                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleQty()) + ObjectUtils.toString(goods.getUnit());
                }
                break;
            case R.id.txt_this_car_qty:// 本车库存
                if (Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())) {
                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockLuQty()) + ObjectUtils.toString(goods.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockMidQty()) + ObjectUtils.toString(goods.getMidUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockQty()) + ObjectUtils.toString(goods.getUnit());
                } else if (Goods.SaleMode.bulkSales.equals(goods.getSaleMode())) {
                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockLuQty()) + ObjectUtils.toString(goods.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockQty()) + ObjectUtils.toString(goods.getUnit());
                } else if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockLuQty()) + ObjectUtils.toString(goods.getLuUnit());
                } else {
                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockQty()) + ObjectUtils.toString(goods.getUnit());
                }
                break;
        }
        return text;
    }

    /**
     * Opens the three-field keyboard, seeding each field from the order's existing line for that
     * unit, or from a line built by MoveOrderUtils when that unit has none yet.
     */
    private void showThreeUnitKeyboard(final MoveOrder moveOrder, final GoodsVoForMove goodsVo) {
        MoveDtl moveDtlBig = moveOrder.getMoveOrderDtlBig() != null ? moveOrder.getMoveOrderDtlBig() : MoveOrderUtils.getMoveOrderDtlBig(goodsVo);
        MoveDtl moveDtlCenter = moveOrder.getMoveOrderDtlCenter() != null ? moveOrder.getMoveOrderDtlCenter() : MoveOrderUtils.getMoveOrderDtlCenter(goodsVo);
        MoveDtl moveDtlSmall = moveOrder.getMoveOrderDtlSmall() != null ? moveOrder.getMoveOrderDtlSmall() : MoveOrderUtils.getMoveOrderDtlSmall(goodsVo);
        keyboardManager.showThreeKeyboard(false, goodsVo.getGoodsId(), warehouseOut, goodsVo.getLuQty(), goodsVo.getMidQty(), moveDtlBig, moveDtlCenter, moveDtlSmall, new ThreeKeyboardFragment.Callback() {
            @Override
            public boolean callback(String bigNum, String centerNum, String smallNum, String stockQty) {
                // Grouping commas are removed so that stock text such as "1,200" parses as 1200.
                if (StringUtils.isNotEmpty(stockQty)) {
                    stockQty = stockQty.replace(",", "");
                }
                // Any of the three fields gates the update; an entry with all fields blank skips
                // the save and removal below and only recalculates the total.
                if (StringUtils.isNotEmpty(bigNum) || StringUtils.isNotEmpty(centerNum) || StringUtils.isNotEmpty(smallNum)) {
                    BigDecimal bigDecimal = NumberUtils.toBigDecimal(bigNum);
                    BigDecimal centerDecimal = NumberUtils.toBigDecimal(centerNum);
                    BigDecimal smallDecimal = NumberUtils.toBigDecimal(smallNum);

                    // A confirmed entry whose three numbers all parse to zero drops the whole
                    // order through the host.
                    if (!NumberUtils.isNotZero(bigDecimal) && !NumberUtils.isNotZero(centerDecimal) && !NumberUtils.isNotZero(smallDecimal)) {
                        callback.mRemoveMoveOrder(moveOrder);
                    } else {
                        // Converts the entry to small units: big times getLuQty, plus middle times
                        // getMidQty, plus small. With ratios 24 and 6 and an entry of 1, 2, 3 this
                        // is 24 + 12 + 3 = 39. A stock of 38 then shows the toast and returns
                        // false before the order is touched.
                        if (needCompareStock) {
                            BigDecimal bigRatio = goodsVo.getLuQty();
                            BigDecimal centerRatio = goodsVo.getMidQty();
                            BigDecimal qty = BigDecimal.ZERO;

                            if (NumberUtils.isNotZero(bigNum)) {
                                BigDecimal stockDecimal = NumberUtils.toBigDecimal(bigNum);
                                qty = NumberUtils.multiply(stockDecimal, bigRatio);
                            }

                            if (NumberUtils.isNotZero(centerNum)) {
                                BigDecimal stockDecimal = NumberUtils.toBigDecimal(centerNum);
                                BigDecimal tempCenter = NumberUtils.multiply(stockDecimal, centerRatio);
                                qty = NumberUtils.add(qty, tempCenter);
                            }

                            if (NumberUtils.isNotZero(smallNum)) {
                                BigDecimal stockDecimal = NumberUtils.toBigDecimal(smallNum);
                                qty = NumberUtils.add(qty, stockDecimal);
                            }

                            BigDecimal maxNum = NumberUtils.toBigDecimal(stockQty);
                            if (qty.compareTo(maxNum) == 1) {
                                ToastUtils.showLong(R.string.yao_huo_shu_liang_bu_neng_da_yu_ke_xiao_yao_huo_cang_cun);
                                return false;
                            }
                        }

                        // Each unit is handled on its own: a positive value replaces that unit's
                        // line with a new MoveDtl, while zero or a negative value removes that
                        // unit's line. Clearing one field therefore keeps the other units' lines.
                        if (NumberUtils.isNotZero(bigDecimal) && bigDecimal.compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl bigMoveDtl = new MoveDtl();
                            bigMoveDtl.setGoods(goodsVo.getGoodsId());
                            // A package promotion is copied only when the promotion filter is
                            // active and the goods carries one.
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                                bigMoveDtl.setPackagePromotion(goodsVo.getPackagePromotion());
                            }
                            bigMoveDtl.setMoveUnit(goodsVo.getLuUnit());
                            bigMoveDtl.setMoveQty(bigDecimal);
                            moveOrder.setMoveOrderDtlBig(goodsVo, bigMoveDtl);
                            // saveMoveOrder adds the order to the list only once, however many
                            // units are saved in one entry.
                            saveMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlBig();
                        }

                        if (NumberUtils.isNotZero(centerDecimal) && centerDecimal.compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl centerMoveDtl = new MoveDtl();
                            centerMoveDtl.setGoods(goodsVo.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                                centerMoveDtl.setPackagePromotion(goodsVo.getPackagePromotion());
                            }
                            centerMoveDtl.setMoveUnit(goodsVo.getMidUnit());
                            centerMoveDtl.setMoveQty(centerDecimal);
                            moveOrder.setMoveOrderDtlCenter(goodsVo, centerMoveDtl);
                            saveMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlCetner();
                        }

                        if (NumberUtils.isNotZero(smallDecimal) && smallDecimal.compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl smallMoveDtl = new MoveDtl();
                            smallMoveDtl.setGoods(goodsVo.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                                smallMoveDtl.setPackagePromotion(goodsVo.getPackagePromotion());
                            }
                            smallMoveDtl.setMoveUnit(goodsVo.getUnit());
                            smallMoveDtl.setMoveQty(smallDecimal);
                            moveOrder.setMoveOrderDtlSmall(goodsVo, smallMoveDtl);
                            saveMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlSmall();
                        }
                    }
                    // Runs only for non-blank entries, whereas the total below is recalculated for
                    // every accepted entry.
                    callback.mNotifyDataSetChanged();
                }
                callback.mCalculateTotal();
                // True accepts the entry; only the stock check returns false.
                return true;
            }
        });
    }

    /**
     * Two-unit version for bulk goods: a big field and a small field, with the big count converted
     * through getLuQty.
     */
    private void showDoubleUnitKeyboard(final MoveOrder moveOrder, final GoodsVoForMove goodsVo) {
        MoveDtl moveDtlBig = moveOrder.getMoveOrderDtlBig() != null ? moveOrder.getMoveOrderDtlBig() : MoveOrderUtils.getMoveOrderDtlBig(goodsVo);
        MoveDtl moveDtlSmall = moveOrder.getMoveOrderDtlSmall() != null ? moveOrder.getMoveOrderDtlSmall() : MoveOrderUtils.getMoveOrderDtlSmall(goodsVo);
        keyboardManager.showDoubleKeyboard(false, goodsVo.getGoodsId(), null, warehouseOut, goodsVo.getLuQty(), moveDtlBig, moveDtlSmall, new DoubleKeyboardFragment.Callback() {
            @Override
            public boolean callback(String bigNum, String smallNum, String stockQty) {
                if (StringUtils.isNotEmpty(stockQty)) {
                    stockQty = stockQty.replace(",", "");
                }
                if (StringUtils.isNotEmpty(bigNum) || StringUtils.isNotEmpty(smallNum)) {
                    BigDecimal bigDecimal = NumberUtils.toBigDecimal(bigNum);
                    // centerDecimal is parsed from smallNum and is later stored as the small-unit
                    // line.
                    BigDecimal centerDecimal = NumberUtils.toBigDecimal(smallNum);
                    // The check uses double arithmetic and adds only the fields that are not
                    // empty. With getLuQty 12 and an entry of 2 and 5, qty is 2 × 12 + 5 = 29,
                    // which is rejected when the stock is below 29.
                    if (needCompareStock) {
                        BigDecimal bigRatio = goodsVo.getLuQty();
                        double qty = 0d;

                        if (StringUtils.isNotEmpty(bigNum)) {
                            qty = NumberUtils.multiply(bigDecimal, bigRatio).doubleValue();
                        }

                        if (StringUtils.isNotEmpty(smallNum)) {
                            double smallCount = NumberUtils.toDouble(centerDecimal);
                            qty = NumberUtils.add(qty, smallCount).doubleValue();
                        }

                        if (qty > NumberUtils.toDouble(stockQty)) {
                            ToastUtils.showLong(R.string.yao_huo_shu_liang_bu_neng_da_yu_ke_xiao_yao_huo_cang_cun);
                            return false;
                        }
                    }

                    // When both values are zero, the else branch removes the whole order.
                    // Otherwise each unit is set or removed on its own, as with the three-unit
                    // keyboard.
                    if (NumberUtils.isNotZero(bigDecimal) || NumberUtils.isNotZero(centerDecimal)) {
                        if (NumberUtils.isNotZero(bigDecimal) && bigDecimal.compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl bigMoveDtl = new MoveDtl();
                            bigMoveDtl.setGoods(goodsVo.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                                bigMoveDtl.setPackagePromotion(goodsVo.getPackagePromotion());
                            }
                            bigMoveDtl.setMoveUnit(goodsVo.getLuUnit());
                            bigMoveDtl.setMoveQty(bigDecimal);
                            moveOrder.setMoveOrderDtlBig(goodsVo, bigMoveDtl);
                            saveMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlBig();
                        }

                        if (NumberUtils.isNotZero(centerDecimal) && centerDecimal.compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl centerMoveDtl = new MoveDtl();
                            centerMoveDtl.setGoods(goodsVo.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                                centerMoveDtl.setPackagePromotion(goodsVo.getPackagePromotion());
                            }
                            // The small field becomes the order's small line, carrying the goods'
                            // base unit.
                            centerMoveDtl.setMoveUnit(goodsVo.getUnit());
                            centerMoveDtl.setMoveQty(centerDecimal);
                            moveOrder.setMoveOrderDtlSmall(goodsVo, centerMoveDtl);
                            saveMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlSmall();
                        }
                    } else {
                        callback.mRemoveMoveOrder(moveOrder);
                    }
                    callback.mNotifyDataSetChanged();
                }
                callback.mCalculateTotal();
                return true;
            }
        });
    }

    /**
     * Single-field keyboard for entire-sales goods, counted in the big unit, and for every other
     * mode that reaches it, counted in the base unit.
     */
    private void showSingleKeyboard(final MoveOrder moveOrder, final GoodsVoForMove goodsVo) {
        BigDecimal oldNum = BigDecimal.ZERO;
        String stockUnit = "";
        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            // The keyboard is seeded with the quantity and unit of the matching existing line, so
            // reopening it shows what was entered before.
            oldNum = moveOrder.getBigMoveQty();
            stockUnit = moveOrder.getBigMoveUnit();
        } else {
            oldNum = moveOrder.getSmallMoveQty();
            stockUnit = moveOrder.getSmallMoveUnit();
        }
        keyboardManager.show(false, oldNum, stockUnit, goodsVo.getGoodsId(), null, warehouseOut, new NumberKeyboardFragment.Callback() {
            @Override
            public boolean callback(String num, String stockQty) {
                if (StringUtils.isNotEmpty(stockQty)) {
                    stockQty = stockQty.replace(",", "");
                }
                // A blank entry changes only the total; a zero entry removes the order; any other
                // value replaces the order's big or small line.
                if (StringUtils.isNotEmpty(num)) {
                    if (NumberUtils.isNotZero(num)) {
                        MoveDtl moveDtl = new MoveDtl();
                        moveDtl.setGoods(goodsVo.getGoodsId());
                        if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                            moveDtl.setPackagePromotion(goodsVo.getPackagePromotion());
                        }
                        // Compares the typed number directly with the stock text, without any
                        // ratio; for example, 5 against "4" is rejected.
                        if (needCompareStock) {
                            BigDecimal qty = NumberUtils.toBigDecimal(num);
                            BigDecimal maxQty = NumberUtils.toBigDecimal(stockQty);
                            if (qty.compareTo(maxQty) == 1) {
                                ToastUtils.showLong(R.string.yao_huo_shu_liang_bu_neng_da_yu_ke_xiao_yao_huo_cang_cun);
                                return false;
                            }
                        }
                        // Only the line for the goods' own unit is written; the other unit line,
                        // if any, is left as it was.
                        if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                            moveDtl.setMoveUnit(goodsVo.getLuUnit());
                            moveDtl.setMoveQty(NumberUtils.toBigDecimal(num));
                            moveOrder.setMoveOrderDtlBig(goodsVo, moveDtl);
                        } else {
                            moveDtl.setMoveUnit(goodsVo.getUnit());
                            moveDtl.setMoveQty(NumberUtils.toBigDecimal(num));
                            moveOrder.setMoveOrderDtlSmall(goodsVo, moveDtl);
                        }
                        saveMoveOrder(moveOrder);
                    } else {
                        callback.mRemoveMoveOrder(moveOrder);
                    }
                    callback.mNotifyDataSetChanged();
                }
                callback.mCalculateTotal();
                return true;
            }
        });
    }

    /**
     * Adds the order to the shared list unless contains, which relies on MoveOrder's equals,
     * already finds it. The order is then passed to the host on every call, even when it was
     * already listed.
     */
    private void saveMoveOrder(MoveOrder moveOrder) {
        if (!moveOrders.contains(moveOrder)) {
            moveOrders.add(moveOrder);
        }
        callback.mSetMoveOrders(moveOrder);
    }

    /**
     * A newly created order is not added to the list. It joins moveOrders only when saveMoveOrder
     * runs after a positive entry, so binding rows never grows the list.
     */
    private MoveOrder getOrCreateMoveOrder(String goodsId) {
        MoveOrder moveOrder = findMoveOrder(goodsId);
        if (moveOrder == null) {
            moveOrder = new MoveOrder();
        }
        return moveOrder;
    }

    /**
     * Linear search that returns the first order whose goods id matches by StringUtils.equals,
     * which treats two nulls as equal. A null or empty list gives null, and later orders with the
     * same goods id are never found.
     */
    private MoveOrder findMoveOrder(String goodsId) {
        if (CollectionUtils.isNotEmpty(moveOrders)) {
            for (MoveOrder orderItem : moveOrders) {
                if (StringUtils.equals(orderItem.getGoodsId(), goodsId)) {
                    return orderItem;
                }
            }
        }
        return null;
    }

    /**
     * Implemented by the host. The adapter never removes from moveOrders itself, so removal
     * happens only through mRemoveMoveOrder. mSetMoveOrders receives each saved order,
     * mNotifyDataSetChanged follows each non-blank keyboard entry, and mCalculateTotal follows
     * every accepted entry.
     */
    public interface Callback {
        void mRemoveMoveOrder(MoveOrder moveOrder);

        void mNotifyDataSetChanged();

        void mSetMoveOrders(MoveOrder moveOrder);

        void mCalculateTotal();
    }
}
