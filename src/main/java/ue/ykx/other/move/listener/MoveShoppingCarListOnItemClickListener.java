/*
 * Opens an editor for a tapped line of the move cart. Goods that have an available period are
 * edited in a separate activity, which receives the goods, the order and both warehouses. Other
 * goods get a three-unit, two-unit (bulk) or single-unit number keyboard, chosen by sale mode.
 * Keyboard callbacks write the entered quantities into the order's big, center and small detail
 * records, drop details whose quantity is zero, or remove the whole order when every quantity is
 * zero. They then ask the host to refresh the list and the status bar. The order list, keyboard
 * manager and warehouses must be set through the setters before a tap, and a tap beyond the list
 * is ignored.
 */
package ue.ykx.other.move.listener;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.biz.entity.MoveDtl;
import ue.core.common.util.NumberUtils;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.move.MoveAvailablePeriodActivity;
import ue.ykx.other.move.MoveOrder;
import ue.ykx.util.Common;
import ue.ykx.util.MoveOrderUtils;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.ThreeKeyboardFragment;

@NBSInstrumented
public class MoveShoppingCarListOnItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Defaults to an empty list, so a tap before setMoveOrders does nothing. The same list is
     * passed back to the host on each status-bar refresh.
     */
    private List<MoveOrder> moveOrders = new ArrayList<>();
    /**
     * Used on every keyboard path but not on the available-period path, so it must be set before
     * any goods without an available period is tapped.
     */
    private NumberKeyboardManager numberKeyboardManager = null;
    private ReturnResult returnResult;
    private BaseActivity activity = null;
    /**
     * 出货仓库
     */
    private String warehouseOut = "";
    /**
     * 进货仓库
     */
    private String warehouseIn = "";

    public MoveShoppingCarListOnItemClickListener(BaseActivity activity, ReturnResult returnResult) {
        this.activity = activity;
        this.returnResult = returnResult;
    }

    public void setMoveOrders(List<MoveOrder> moveOrders) {
        this.moveOrders = moveOrders;
    }

    public void setmNumberKeyboardManager(NumberKeyboardManager numberKeyboardManager) {
        this.numberKeyboardManager = numberKeyboardManager;
    }

    public void setWarehouseOut(String warehouseOut) {
        this.warehouseOut = warehouseOut;
    }

    public void setWarehouseIn(String warehouseIn) {
        this.warehouseIn = warehouseIn;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // 点击位置在移动单列表范围内
        if (CollectionUtils.isNotEmpty(moveOrders) && moveOrders.size() > position) {
            // 获取移动单
            final MoveOrder moveOrder = moveOrders.get(position);
            // Orders without any detail skip editing entirely, but still reach myCancelEdit below.
            if (moveOrder.haveMoveOrderDtl()) {
                // An existing detail is reused; otherwise one is obtained from MoveOrderUtils for
                // the goods. The details are final or effectively final because the anonymous
                // callbacks below capture them.
                MoveDtl smallDtl = moveOrder.getMoveOrderDtlSmall() != null ? moveOrder.getMoveOrderDtlSmall() : MoveOrderUtils.getMoveOrderDtlSmall(moveOrder.getGoodsVoForMove());
                final MoveDtl bigDtl = moveOrder.getMoveOrderDtlBig() != null ? moveOrder.getMoveOrderDtlBig() : MoveOrderUtils.getMoveOrderDtlBig(moveOrder.getGoodsVoForMove());
                // Goods tracked by available period are edited in MoveAvailablePeriodActivity
                // instead of a keyboard, with the result coming back under
                // Common.REQUEST_PLACE_ORDER_UNIT.
                if (moveOrder.getGoodsVoForMove() != null && moveOrder.getGoodsVoForMove().getAvailablePeriod() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goods", moveOrder.getGoodsVoForMove());
                    bundle.putSerializable("move_order", moveOrder);
                    bundle.putString("warehouse", warehouseOut);
                    bundle.putString("warehouse_in", warehouseIn);
                    // Without an activity, this path launches nothing.
                    if (activity != null) {
                        activity.startActivityForResult(MoveAvailablePeriodActivity.class, bundle, Common.REQUEST_PLACE_ORDER_UNIT, 1);
                    }
                }
                // 三单位销售
                else if (moveOrder.getGoodsVoForMove() != null && moveOrder.getGoodsVoForMove().getSaleMode() != null && moveOrder.getGoodsVoForMove().getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                    // The center detail is only needed for three-unit goods, so it is resolved
                    // only here.
                    MoveDtl centerDtl = moveOrder.getMoveOrderDtlCenter() != null ? moveOrder.getMoveOrderDtlCenter() : MoveOrderUtils.getMoveOrderDtlCenter(moveOrder.getGoodsVoForMove());
                    // The keyboard receives the outgoing warehouse, the goods' luQty and midQty,
                    // and the three current details.
                    numberKeyboardManager.showThreeKeyboard(false,moveOrder.getGoodsVoForMove().getGoodsId(), warehouseOut, moveOrder.getGoodsVoForMove().getLuQty(),moveOrder.getGoodsVoForMove().getMidQty(), bigDtl, centerDtl, smallDtl, new ThreeKeyboardFragment.Callback() {
                        @Override
                        public boolean callback(String big, String center, String small,String restQty) {
                            // The big, center and small fields are all tested for input.
                            if (StringUtils.isNotEmpty(big) || StringUtils.isNotEmpty(center) || StringUtils.isNotEmpty(small)) {
                                // Each field is converted separately. If all three fields are
                                // empty, nothing is changed and only the status bar is refreshed.
                                BigDecimal bigQty = NumberUtils.toBigDecimal(big);
                                BigDecimal centerQty = NumberUtils.toBigDecimal(center);
                                BigDecimal smallQty = NumberUtils.toBigDecimal(small);

                                // 如果大、中、小单位数量都为0，则将该商品从移动单中移除；否则，修改各单位的移动数量
                                if (NumberUtils.isNotZero(bigQty) || NumberUtils.isNotZero(centerQty) || NumberUtils.isNotZero(smallQty)) {
                                    // 如果大单位数量大于0，则设置大单位数量；否则，移除大单位明细
                                    if (NumberUtils.isNotZero(bigQty) && bigQty.compareTo(BigDecimal.ZERO) == 1) {
                                        // Only strictly positive quantities are kept. For example,
                                        // big "2", center "0" and small "5" set the big detail to
                                        // 2, remove the center detail and set the small detail to
                                        // 5.
                                        bigDtl.setMoveQty(bigQty);
                                        moveOrder.setMoveOrderDtlBig(moveOrder.getGoodsVoForMove(), bigDtl);
                                    } else {
                                        moveOrder.removeMoveOrderDtlBig();
                                    }

                                    if (NumberUtils.isNotZero(centerQty) && centerQty.compareTo(BigDecimal.ZERO) == 1) {
                                        centerDtl.setMoveQty(centerQty);
                                        moveOrder.setMoveOrderDtlCenter(moveOrder.getGoodsVoForMove(), centerDtl);
                                    } else {
                                        moveOrder.removeMoveOrderDtlCetner();
                                    }

                                    if (NumberUtils.isNotZero(smallQty) && smallQty.compareTo(BigDecimal.ZERO) == 1) {
                                        smallDtl.setMoveQty(smallQty);
                                        moveOrder.setMoveOrderDtlSmall(moveOrder.getGoodsVoForMove(), smallDtl);
                                    } else {
                                        moveOrder.removeMoveOrderDtlSmall();
                                    }
                                } else {
                                    // When all three quantities are zero, the whole line is
                                    // removed through the host rather than left with no details.
                                    returnResult.myRemoveMoveOrder(moveOrder);
                                }
                                // 刷新列表
                                returnResult.myNotifyDataSetChanged();
                            }
                            // The status bar is refreshed on every callback, including one where
                            // no field was filled in.
                            returnResult.myRefreshStatusBar(moveOrders);
                            return true;
                        }
                    });
                }
                // 散装销售
                else if (moveOrder.getGoodsVoForMove() != null && moveOrder.getGoodsVoForMove().getSaleMode() != null && moveOrder.getGoodsVoForMove().getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                    // Bulk goods use only the big and small fields.
                    numberKeyboardManager.showDoubleKeyboard(false, moveOrder.getGoodsVoForMove().getGoodsId(),null,warehouseOut,moveOrder.getGoodsVoForMove().getLuQty(),bigDtl, smallDtl, new DoubleKeyboardFragment.Callback() {
                        @Override
                        public boolean callback(String big, String small,String restQty) {
                        if (StringUtils.isNotEmpty(big) || StringUtils.isNotEmpty(small)) {
                            BigDecimal bigQty = NumberUtils.toBigDecimal(big);
                            BigDecimal smallQty = NumberUtils.toBigDecimal(small);

                            // 如果大、小单位数量都为0，则将该商品从移动单中移除；否则，修改各单位的移动数量
                            if (NumberUtils.isNotZero(bigQty) || NumberUtils.isNotZero(smallQty)) {
                                // 如果大单位数量不为0，则设置大单位数量；否则，移除大单位明细
                                if(NumberUtils.isNotZero(bigQty)){
                                    bigDtl.setMoveQty(bigQty);
                                    moveOrder.setMoveOrderDtlBig(moveOrder.getGoodsVoForMove(), bigDtl);
                                }else{
                                    moveOrder.removeMoveOrderDtlBig();
                                }

                                if(NumberUtils.isNotZero(smallQty)){
                                    smallDtl.setMoveQty(smallQty);
                                    moveOrder.setMoveOrderDtlSmall(moveOrder.getGoodsVoForMove(), smallDtl);
                                }else{
                                    moveOrder.removeMoveOrderDtlSmall();
                                }
                            } else {
                                returnResult.myRemoveMoveOrder(moveOrder);
                            }
                            // 刷新列表
                            returnResult.myNotifyDataSetChanged();
                        }
                            returnResult.myRefreshStatusBar(moveOrders);
                            return true;
                        }
                    });
                } else {
                    // For single-unit goods, entire-sale mode edits the big detail. Every other
                    // mode, including a null sale mode, edits the small detail.
                    final MoveDtl resultDtl;
                    BigDecimal number = BigDecimal.ZERO;
                    String unit = "";
                    if (moveOrder.getGoodsVoForMove() != null && moveOrder.getGoodsVoForMove().getSaleMode() != null && moveOrder.getGoodsVoForMove().getSaleMode().equals(Goods.SaleMode.entireSales)) {
                        resultDtl = bigDtl;
                        // The keyboard opens pre-filled with that detail's current quantity and
                        // unit.
                        number = resultDtl.getMoveQty();
                        unit = resultDtl.getMoveUnit();
                    } else {
                        resultDtl = smallDtl;
                        number = resultDtl.getMoveQty();
                        unit = resultDtl.getMoveUnit();
                    }

                    // This path passes the order's own goods id rather than the id from its
                    // GoodsVoForMove.
                    numberKeyboardManager.show(false, number,unit,moveOrder.getGoodsId(), null, warehouseOut, new NumberKeyboardFragment.Callback(){
                        @Override
                        public boolean callback(String text, String s) {
                            if (StringUtils.isNotEmpty(text)) {
                                // Because there is only one unit, entering zero removes the whole
                                // line instead of a single detail.
                                if (NumberUtils.isNotZero(text)) {
                                    // The sale-mode test repeats the one above, so the detail
                                    // updated here is the same one that was shown.
                                    if (moveOrder.getGoodsVoForMove() != null && moveOrder.getGoodsVoForMove().getSaleMode() != null && moveOrder.getGoodsVoForMove().getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                        bigDtl.setMoveQty(NumberUtils.toBigDecimal(text));
                                        moveOrder.setMoveOrderDtlBig(moveOrder.getGoodsVoForMove(), bigDtl);
                                    } else {
                                        smallDtl.setMoveQty(NumberUtils.toBigDecimal(text));
                                        moveOrder.setMoveOrderDtlSmall(moveOrder.getGoodsVoForMove(), smallDtl);
                                    }
                                } else {
                                    returnResult.myRemoveMoveOrder(moveOrder);
                                }
                                // 刷新列表
                                returnResult.myNotifyDataSetChanged();
                            }
                            // The status bar is refreshed even when the keyboard returned empty
                            // text.
                            returnResult.myRefreshStatusBar(moveOrders);
                            return true;
                        }
                    });
                }
            }
            // This runs for every in-range tap, after the editor is launched, whether or not the
            // order had details.
            returnResult.myCancelEdit();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Removal and refresh go through the host, so this listener never changes moveOrders itself.
     */
    public interface ReturnResult {
        void myNotifyDataSetChanged();
        void myRemoveMoveOrder(MoveOrder moveOrder);
        void myRefreshStatusBar(List<MoveOrder> moveOrders);
        void myCancelEdit();
    }

}
