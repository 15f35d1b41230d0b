package ue.ykx.order;

import android.view.View;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberUtils;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.OrderUtils;

/**
 * Shows the stock batches of one goods item and, in period mode, spreads the entered order and
 * gift quantities over those batches by production date, writing one row per unit and batch back
 * into billing.
 */
@NBSInstrumented
public class AvailablePeriodActivity extends BaseActivity implements View.OnClickListener {

    private Billing billing;

    private GoodsVo goods;

    /**
     * The rows as entered for each unit. Their quantities are summed in small units and spread
     * over the batches.
     */
    private OrderDtlVo smallUnitDtl;
    private OrderDtlVo bigUnitDtl;
    private OrderDtlVo centerOrderDtl;

    private OrderDtlVo bigGiftDtl;
    private OrderDtlVo centerGiftDtl;
    private OrderDtlVo smallGiftDtl;

    private CommonAdapter<GoodsStockAvailablePeriod> adapter;
    /**
     * When false, allocateStockPeriods only refreshes the batch list and never splits quantities.
     */
    private boolean availablePeriodMode;
    private List<GoodsStockAvailablePeriod> availablePeriods;

    /**
     * Rows per unit and production date, built by the split and written back to billing.
     */
    private List<OrderDtlVo> smallDtlList;
    private List<OrderDtlVo> centerOrderDtls;
    private List<OrderDtlVo> bigDtlList;

    private List<OrderDtlVo> bigGiftDtls;
    private List<OrderDtlVo> centerGiftDtls;
    private List<OrderDtlVo> smallGiftDtls;

    /**
     * Splits the ordered and gift quantities over the stock batches by production date,
     * filling each batch's quantity with gifts first, then with ordered goods.
     */
    private void allocateStockPeriods() {

        if (CollectionUtils.isNotEmpty(availablePeriods)) {
            if (billing != null) {
                // Existing lists are used only when non-empty; an empty one is replaced by a new
                // list, so billing sees the result only through the setters below.
                smallDtlList = CollectionUtils.isNotEmpty(billing.getOrderDtlSmallList()) ? billing.getOrderDtlSmallList() : new ArrayList<OrderDtlVo>();
                centerOrderDtls = CollectionUtils.isNotEmpty(billing.getOrderDtlCenterList()) ? billing.getOrderDtlCenterList() : new ArrayList<OrderDtlVo>();
                bigDtlList = CollectionUtils.isNotEmpty(billing.getOrderDtlBigList()) ? billing.getOrderDtlBigList() : new ArrayList<OrderDtlVo>();
                smallGiftDtls = CollectionUtils.isNotEmpty(billing.getGiftSmallList()) ? billing.getGiftSmallList() : new ArrayList<OrderDtlVo>();
                centerGiftDtls = CollectionUtils.isNotEmpty(billing.getGiftCenterList()) ? billing.getGiftCenterList() : new ArrayList<OrderDtlVo>();
                bigGiftDtls = CollectionUtils.isNotEmpty(billing.getGiftBigList()) ? billing.getGiftBigList() : new ArrayList<OrderDtlVo>();
            } else {
                smallDtlList = new ArrayList<>();
                centerOrderDtls = new ArrayList<>();
                bigDtlList = new ArrayList<>();
                smallGiftDtls = new ArrayList<>();
                centerGiftDtls = new ArrayList<>();
                bigGiftDtls = new ArrayList<>();
            }
            // Allocation only runs once, when period mode is on and all six lists are still empty;
            // any existing row means the split was already made, so the batches are only
            // redisplayed. This return also skips the write-back to billing and the totals refresh
            // at the end.
            if (!availablePeriodMode || CollectionUtils.isNotEmpty(smallDtlList) || CollectionUtils.isNotEmpty(centerOrderDtls) ||
                    CollectionUtils.isNotEmpty(bigDtlList) || CollectionUtils.isNotEmpty(smallGiftDtls) ||
                    CollectionUtils.isNotEmpty(centerGiftDtls) || CollectionUtils.isNotEmpty(bigGiftDtls)) {
                adapter.notifyDataSetChanged(availablePeriods);
                return;
            }
            // luQty and midQty convert big and center quantities to small units. Without goods
            // both stay zero, which sends the later splits down the small-unit paths.
            BigDecimal luQty = BigDecimal.ZERO;
            BigDecimal midQty = BigDecimal.ZERO;
            if (goods != null) {
                luQty = goods.getLuQty();
                midQty = goods.getMidQty();
            }
            BigDecimal orderQty = BigDecimal.ZERO;
            BigDecimal giftQty = BigDecimal.ZERO;
            if (smallUnitDtl != null && NumberUtils.isNotZero(smallUnitDtl.getSaleQty())) {
                orderQty = smallUnitDtl.getSaleQty();
            }
            // Center-unit quantities are counted only for three-unit sales. goods must be non-null
            // here whenever the center row has a quantity, because getSaleMode is called without
            // the null check used for luQty and midQty.
            if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty()) &&
                    goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                orderQty = NumberUtils.add(orderQty, NumberUtils.multiply(centerOrderDtl.getSaleQty(), midQty));
            }
            // Big units are converted with luQty only in three-unit and bulk modes. In any other
            // mode the big quantity is added one to one. Example for three-unit sales: luQty 24,
            // midQty 6, big 2, center 3, small 5 gives 2*24 + 3*6 + 5 = 71 small units.
            if (bigUnitDtl != null && NumberUtils.isNotZero(bigUnitDtl.getSaleQty())) {
                if (goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) ||
                        goods.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                    orderQty = NumberUtils.add(orderQty, NumberUtils.multiply(bigUnitDtl.getSaleQty(), luQty));
                } else {
                    orderQty = NumberUtils.add(orderQty, bigUnitDtl.getSaleQty());
                }
            }

            if (smallGiftDtl != null && NumberUtils.isNotZero(smallGiftDtl.getSaleQty())) {
                giftQty = smallGiftDtl.getSaleQty();
            }
            if (centerGiftDtl != null && NumberUtils.isNotZero(centerGiftDtl.getSaleQty()) &&
                    goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                giftQty = NumberUtils.add(giftQty, NumberUtils.multiply(centerGiftDtl.getSaleQty(), midQty));
            }
            if (bigGiftDtl != null && NumberUtils.isNotZero(bigGiftDtl.getSaleQty())) {
                if (goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) ||
                        goods.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                    giftQty = NumberUtils.add(giftQty, NumberUtils.multiply(bigGiftDtl.getSaleQty(), luQty));
                } else {
                    giftQty = NumberUtils.add(giftQty, bigGiftDtl.getSaleQty());
                }
            }
            // Total still to be placed, in small units. If it is zero, the loop breaks on its
            // first pass and no rows are built.
            BigDecimal remainingQty = NumberUtils.add(orderQty, giftQty);
            // The size is read once; the loop never changes availablePeriods.
            for (int i = 0, size = availablePeriods.size(); i < size; i++) {
                if (NumberUtils.isNotZero(remainingQty)) {
                    // Each batch gets its own set of six rows, so a row's production date and
                    // quantity always refer to a single batch.
                    OrderDtlVo orderDtlSmall = OrderUtils.getOrderDtlSmall(smallUnitDtl);
                    OrderDtlVo orderDtlCenter = OrderUtils.getOrderDtlCenter(centerOrderDtl);
                    OrderDtlVo orderDtlBig = OrderUtils.getOrderDtlBig(bigUnitDtl);

                    OrderDtlVo giftSmall = OrderUtils.getGiftSmall(smallGiftDtl);
                    OrderDtlVo giftCenter = OrderUtils.getGiftCenter(centerGiftDtl);
                    OrderDtlVo giftBig = OrderUtils.getGiftBig(bigGiftDtl);
                    String productionDate = availablePeriods.get(i).getProductionDate();

                    BigDecimal qty;
                    // A batch with no quantity counts as zero stock.
                    if (NumberUtils.isNotZero(availablePeriods.get(i).getQty())) {
                        qty = availablePeriods.get(i).getQty();
                    } else {
                        qty = BigDecimal.ZERO;
                    }
                    // BigDecimal.compareTo returns -1, 0 or 1 and ignores scale, so this reads
                    // "remaining <= batch stock". When it holds, everything still owed fits in
                    // this batch and is written to it in one step.
                    if (remainingQty.compareTo(qty) != 1) {
                        if (goods != null && goods.getSaleMode() != null) {
                            if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                // A zero luQty would make divideAndRemainder throw
                                // ArithmeticException, so the whole amount stays in small units.
                                if (!NumberUtils.isNotZero(luQty)) {
                                    orderDtlSmall.setProductionDate(productionDate);
                                    orderDtlSmall.setSaleQty(orderQty);

                                    giftSmall.setProductionDate(productionDate);
                                    giftSmall.setSaleQty(giftQty);

                                } else {
                                    // Splits the small-unit total back into units. With luQty 24
                                    // and midQty 6, 71 gives 71 / 24 = 2 remainder 23, then 23 / 6
                                    // = 3 remainder 5, so big 2, center 3, small 5.
                                    BigDecimal[] orderSplit = orderQty.divideAndRemainder(luQty);
                                    BigDecimal[] giftSplit = giftQty.divideAndRemainder(luQty);

                                    // A zero midQty would also throw on division. The center rows
                                    // are then set to zero and the remainder after big units goes
                                    // to the small rows.
                                    if (NumberUtils.isNotZero(midQty)) {
                                        BigDecimal[] orderMidSplit = orderSplit[1].divideAndRemainder(midQty);

                                        orderDtlBig.setProductionDate(productionDate);
                                        orderDtlCenter.setProductionDate(productionDate);
                                        orderDtlSmall.setProductionDate(productionDate);
                                        orderDtlBig.setSaleQty(orderSplit[0]);
                                        orderDtlCenter.setSaleQty(orderMidSplit[0]);
                                        orderDtlSmall.setSaleQty(orderMidSplit[1]);

                                        BigDecimal[] giftMidSplit = giftSplit[1].divideAndRemainder(midQty);

                                        giftBig.setProductionDate(productionDate);
                                        giftCenter.setProductionDate(productionDate);
                                        giftSmall.setProductionDate(productionDate);
                                        giftBig.setSaleQty(giftSplit[0]);
                                        giftCenter.setSaleQty(giftMidSplit[0]);
                                        giftSmall.setSaleQty(giftMidSplit[1]);
                                    } else {
                                        orderDtlBig.setProductionDate(productionDate);
                                        orderDtlCenter.setProductionDate(productionDate);
                                        orderDtlSmall.setProductionDate(productionDate);
                                        orderDtlBig.setSaleQty(orderSplit[0]);
                                        orderDtlCenter.setSaleQty(BigDecimal.ZERO);
                                        orderDtlSmall.setSaleQty(orderSplit[1]);

                                        giftBig.setProductionDate(productionDate);
                                        giftCenter.setProductionDate(productionDate);
                                        giftSmall.setProductionDate(productionDate);
                                        giftBig.setSaleQty(giftSplit[0]);
                                        giftCenter.setSaleQty(BigDecimal.ZERO);
                                        giftSmall.setSaleQty(giftSplit[1]);
                                    }
                                }
                            } else if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                if (!NumberUtils.isNotZero(luQty)) {
                                    orderDtlSmall.setProductionDate(productionDate);
                                    orderDtlSmall.setSaleQty(orderQty);

                                    giftSmall.setProductionDate(productionDate);
                                    giftSmall.setSaleQty(giftQty);

                                } else {
                                    BigDecimal[] orderSplit = orderQty.divideAndRemainder(luQty);

                                    orderDtlBig.setProductionDate(productionDate);
                                    orderDtlSmall.setProductionDate(productionDate);
                                    orderDtlBig.setSaleQty(orderSplit[0]);
                                    orderDtlSmall.setSaleQty(orderSplit[1]);

                                    BigDecimal[] giftSplit = giftQty.divideAndRemainder(luQty);

                                    giftBig.setProductionDate(productionDate);
                                    giftSmall.setProductionDate(productionDate);
                                    giftBig.setSaleQty(giftSplit[0]);
                                    giftSmall.setSaleQty(giftSplit[1]);
                                }
                            } else if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                // In entire sales the totals were summed one to one from the big
                                // rows, so the whole amount is written back to the big rows
                                // without conversion.
                                orderDtlBig.setProductionDate(productionDate);
                                orderDtlBig.setSaleQty(orderQty);

                                giftBig.setProductionDate(productionDate);
                                giftBig.setSaleQty(giftQty);

                            } else {
                                orderDtlSmall.setProductionDate(productionDate);
                                orderDtlSmall.setSaleQty(orderQty);

                                giftSmall.setProductionDate(productionDate);
                                giftSmall.setSaleQty(giftQty);

                            }
                        } else {
                            orderDtlSmall.setProductionDate(productionDate);
                            orderDtlSmall.setSaleQty(orderQty);
                        }
                        // Everything is placed, so the next pass breaks out of the loop.
                        remainingQty = BigDecimal.ZERO;
                    } else {
                        if (goods != null && goods.getSaleMode() != null) {
                            if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                if (!NumberUtils.isNotZero(luQty)) {
                                    // Stock in a partly covering batch goes to gifts first. If the
                                    // gifts fit, they are placed in full and only the remainder of
                                    // the batch is left for ordered goods. Otherwise the gifts use
                                    // up the whole batch and the order gets nothing from it.
                                    if (NumberUtils.isNotZero(giftQty)) {
                                        if (giftQty.compareTo(qty) != 1) {
                                            giftSmall.setProductionDate(productionDate);
                                            giftSmall.setSaleQty(giftQty);

                                            qty = NumberUtils.subtract(qty, giftQty);

                                        } else {
                                            giftSmall.setProductionDate(productionDate);
                                            giftSmall.setSaleQty(qty);

                                            qty = BigDecimal.ZERO;

                                        }
                                    } else {
                                        giftSmall.setProductionDate(productionDate);
                                        giftSmall.setSaleQty(BigDecimal.ZERO);
                                    }
                                    orderDtlSmall.setProductionDate(productionDate);
                                    orderDtlSmall.setSaleQty(qty);
                                    // Deducts what this batch took, keeping orderQty and giftQty
                                    // as the amounts still to place in later batches.
                                    giftQty = NumberUtils.subtract(giftQty, giftSmall.getSaleQty());
                                    orderQty = NumberUtils.subtract(orderQty, orderDtlSmall.getSaleQty());

                                } else {
                                    if (NumberUtils.isNotZero(midQty)) {
                                        // The batch quantity is split up front because it is used
                                        // only when the gifts exceed this batch. Then the gift
                                        // rows take the whole batch, expressed in big, center and
                                        // small units.
                                        BigDecimal[] qtySplit = qty.divideAndRemainder(luQty);
                                        BigDecimal[] qtyMidSplit = qtySplit[1].divideAndRemainder(midQty);

                                        BigDecimal[] giftSplit = giftQty.divideAndRemainder(luQty);
                                        BigDecimal[] giftMidSplit = giftSplit[1].divideAndRemainder(midQty);
                                        if (NumberUtils.isNotZero(giftQty)) {
                                            if (giftQty.compareTo(qty) != 1) {
                                                giftBig.setProductionDate(productionDate);
                                                giftBig.setSaleQty(giftSplit[0]);
                                                giftCenter.setProductionDate(productionDate);
                                                giftCenter.setSaleQty(giftMidSplit[0]);
                                                giftSmall.setProductionDate(productionDate);
                                                giftSmall.setSaleQty(giftMidSplit[1]);

                                                qty = NumberUtils.subtract(qty, giftQty);

                                            } else {
                                                // The gifts exceed the batch, so they take the
                                                // entire batch and nothing is left for ordered
                                                // goods.
                                                giftBig.setProductionDate(productionDate);
                                                giftBig.setSaleQty(qtySplit[0]);
                                                giftCenter.setProductionDate(productionDate);
                                                giftCenter.setSaleQty(qtyMidSplit[0]);
                                                giftSmall.setProductionDate(productionDate);
                                                giftSmall.setSaleQty(qtyMidSplit[1]);

                                                qty = BigDecimal.ZERO;

                                            }
                                        } else {
                                            giftBig.setProductionDate(productionDate);
                                            giftBig.setSaleQty(BigDecimal.ZERO);
                                            giftCenter.setProductionDate(productionDate);
                                            giftCenter.setSaleQty(BigDecimal.ZERO);
                                            giftSmall.setProductionDate(productionDate);
                                            giftSmall.setSaleQty(BigDecimal.ZERO);
                                        }

                                        // Whatever batch stock is left after the gifts goes to the
                                        // ordered goods, split into units the same way. Example:
                                        // batch 30, gifts 10, order 61. The gifts take center 1
                                        // and small 4, leaving 20, and the order gets 20 / 24 = 0
                                        // remainder 20, then 20 / 6 = 3 remainder 2, so center 3
                                        // and small 2. That leaves giftQty 0 and orderQty 61 - 20
                                        // = 41.
                                        if (NumberUtils.isNotZero(qty)) {
                                            BigDecimal[] remainderSplit = qty.divideAndRemainder(luQty);
                                            BigDecimal[] remainderMidSplit = remainderSplit[1].divideAndRemainder(midQty);

                                            orderDtlBig.setProductionDate(productionDate);
                                            orderDtlCenter.setProductionDate(productionDate);
                                            orderDtlSmall.setProductionDate(productionDate);
                                            orderDtlBig.setSaleQty(remainderSplit[0]);
                                            orderDtlCenter.setSaleQty(remainderMidSplit[0]);
                                            orderDtlSmall.setSaleQty(remainderMidSplit[1]);

                                        } else {
                                            orderDtlBig.setProductionDate(productionDate);
                                            orderDtlCenter.setProductionDate(productionDate);
                                            orderDtlSmall.setProductionDate(productionDate);
                                            orderDtlBig.setSaleQty(BigDecimal.ZERO);
                                            orderDtlCenter.setSaleQty(BigDecimal.ZERO);
                                            orderDtlSmall.setSaleQty(BigDecimal.ZERO);
                                        }
                                    } else {
                                        // Same as above, but without a center unit. The center
                                        // rows are always zero, so the midQty terms in the
                                        // deduction below contribute nothing.
                                        BigDecimal[] giftSplit = giftQty.divideAndRemainder(luQty);
                                        BigDecimal[] qtySplit = qty.divideAndRemainder(luQty);

                                        if (NumberUtils.isNotZero(giftQty)) {
                                            if (giftQty.compareTo(qty) != 1) {
                                                giftBig.setProductionDate(productionDate);
                                                giftBig.setSaleQty(giftSplit[0]);
                                                giftCenter.setProductionDate(productionDate);
                                                giftCenter.setSaleQty(BigDecimal.ZERO);
                                                giftSmall.setProductionDate(productionDate);
                                                giftSmall.setSaleQty(giftSplit[1]);

                                                qty = NumberUtils.subtract(qty, giftQty);

                                            } else {
                                                giftBig.setProductionDate(productionDate);
                                                giftBig.setSaleQty(qtySplit[0]);
                                                giftCenter.setProductionDate(productionDate);
                                                giftCenter.setSaleQty(BigDecimal.ZERO);
                                                giftSmall.setProductionDate(productionDate);
                                                giftSmall.setSaleQty(qtySplit[1]);

                                                qty = BigDecimal.ZERO;

                                            }
                                        } else {
                                            giftBig.setProductionDate(productionDate);
                                            giftBig.setSaleQty(BigDecimal.ZERO);
                                            giftCenter.setProductionDate(productionDate);
                                            giftCenter.setSaleQty(BigDecimal.ZERO);
                                            giftSmall.setProductionDate(productionDate);
                                            giftSmall.setSaleQty(BigDecimal.ZERO);
                                        }

                                        if (NumberUtils.isNotZero(qty)) {
                                            BigDecimal[] remainderSplit = qty.divideAndRemainder(luQty);

                                            orderDtlBig.setProductionDate(productionDate);
                                            orderDtlCenter.setProductionDate(productionDate);
                                            orderDtlSmall.setProductionDate(productionDate);
                                            orderDtlBig.setSaleQty(remainderSplit[0]);
                                            orderDtlCenter.setSaleQty(BigDecimal.ZERO);
                                            orderDtlSmall.setSaleQty(remainderSplit[1]);

                                        } else {
                                            orderDtlBig.setProductionDate(productionDate);
                                            orderDtlCenter.setProductionDate(productionDate);
                                            orderDtlSmall.setProductionDate(productionDate);
                                            orderDtlBig.setSaleQty(BigDecimal.ZERO);
                                            orderDtlCenter.setSaleQty(BigDecimal.ZERO);
                                            orderDtlSmall.setSaleQty(BigDecimal.ZERO);
                                        }
                                    }

                                    // Converts the placed gift rows back to small units to find
                                    // what is still owed. With luQty 24 and midQty 6, a gift of
                                    // big 0, center 1, small 4 counts 0*24 + 1*6 + 4 = 10.
                                    // divideAndRemainder makes big*luQty + center*midQty + small
                                    // equal the split amount exactly, so nothing is lost or
                                    // counted twice.
                                    giftQty = NumberUtils.subtract(giftQty,
                                            NumberUtils.add(NumberUtils.add(NumberUtils.multiply(giftBig.getSaleQty(), luQty),
                                                    NumberUtils.multiply(giftCenter.getSaleQty(), midQty)), giftSmall.getSaleQty()));

                                    orderQty = NumberUtils.subtract(orderQty,
                                            NumberUtils.add(NumberUtils.add(NumberUtils.multiply(orderDtlBig.getSaleQty(), luQty),
                                                    NumberUtils.multiply(orderDtlCenter.getSaleQty(), midQty)), orderDtlSmall.getSaleQty()));

                                }
                            } else if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                if (!NumberUtils.isNotZero(luQty)) {

                                    if (NumberUtils.isNotZero(giftQty)) {
                                        if (giftQty.compareTo(qty) != 1) {
                                            giftSmall.setProductionDate(productionDate);
                                            giftSmall.setSaleQty(giftQty);

                                            qty = NumberUtils.subtract(qty, giftQty);

                                        } else {
                                            giftSmall.setProductionDate(productionDate);
                                            giftSmall.setSaleQty(qty);

                                            qty = BigDecimal.ZERO;

                                        }
                                    } else {
                                        giftSmall.setProductionDate(productionDate);
                                        giftSmall.setSaleQty(BigDecimal.ZERO);
                                    }
                                    orderDtlSmall.setProductionDate(productionDate);
                                    orderDtlSmall.setSaleQty(qty);

                                    giftQty = NumberUtils.subtract(giftQty, giftSmall.getSaleQty());
                                    orderQty = NumberUtils.subtract(orderQty, orderDtlSmall.getSaleQty());

                                } else {
                                    // Bulk sales use only big and small units, with luQty small
                                    // units per big unit.
                                    BigDecimal[] giftSplit = giftQty.divideAndRemainder(luQty);
                                    BigDecimal[] qtySplit = qty.divideAndRemainder(luQty);

                                    if (NumberUtils.isNotZero(giftQty)) {
                                        if (giftQty.compareTo(qty) != 1) {
                                            giftBig.setProductionDate(productionDate);
                                            giftBig.setSaleQty(giftSplit[0]);
                                            giftSmall.setProductionDate(productionDate);
                                            giftSmall.setSaleQty(giftSplit[1]);

                                            qty = NumberUtils.subtract(qty, giftQty);

                                        } else {
                                            giftBig.setProductionDate(productionDate);
                                            giftBig.setSaleQty(qtySplit[0]);
                                            giftSmall.setProductionDate(productionDate);
                                            giftSmall.setSaleQty(qtySplit[1]);

                                            qty = BigDecimal.ZERO;

                                        }
                                    } else {
                                        giftBig.setProductionDate(productionDate);
                                        giftBig.setSaleQty(BigDecimal.ZERO);
                                        giftSmall.setProductionDate(productionDate);
                                        giftSmall.setSaleQty(BigDecimal.ZERO);
                                    }

                                    if (NumberUtils.isNotZero(qty)) {
                                        BigDecimal[] remainderSplit = qty.divideAndRemainder(luQty);

                                        orderDtlBig.setProductionDate(productionDate);
                                        orderDtlSmall.setProductionDate(productionDate);
                                        orderDtlBig.setSaleQty(remainderSplit[0]);
                                        orderDtlSmall.setSaleQty(remainderSplit[1]);
                                    } else {
                                        orderDtlBig.setProductionDate(productionDate);
                                        orderDtlSmall.setProductionDate(productionDate);
                                        orderDtlBig.setSaleQty(BigDecimal.ZERO);
                                        orderDtlSmall.setSaleQty(BigDecimal.ZERO);
                                    }

                                    // Converts the placed big and small rows back to small units.
                                    // Example: luQty 12 with big 1 and small 3 deducts 15.
                                    giftQty = NumberUtils.subtract(giftQty,
                                            NumberUtils.add(NumberUtils.multiply(giftBig.getSaleQty(), luQty), giftSmall.getSaleQty()));
                                    orderQty = NumberUtils.subtract(orderQty,
                                            NumberUtils.add(NumberUtils.multiply(orderDtlBig.getSaleQty(), luQty), orderDtlSmall.getSaleQty()));

                                }
                            } else if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {

                                if (NumberUtils.isNotZero(giftQty)) {
                                    if (giftQty.compareTo(qty) != 1) {
                                        giftBig.setProductionDate(productionDate);
                                        giftBig.setSaleQty(giftQty);

                                        qty = NumberUtils.subtract(qty, giftQty);

                                    } else {
                                        giftBig.setProductionDate(productionDate);
                                        giftBig.setSaleQty(qty);

                                        qty = BigDecimal.ZERO;

                                    }
                                } else {
                                    giftBig.setProductionDate(productionDate);
                                    giftBig.setSaleQty(BigDecimal.ZERO);
                                }
                                orderDtlBig.setProductionDate(productionDate);
                                orderDtlBig.setSaleQty(qty);

                                giftQty = NumberUtils.subtract(giftQty, giftBig.getSaleQty());
                                orderQty = NumberUtils.subtract(orderQty, orderDtlBig.getSaleQty());

                            } else {
                                if (NumberUtils.isNotZero(giftQty)) {
                                    if (giftQty.compareTo(qty) != 1) {
                                        giftSmall.setProductionDate(productionDate);
                                        giftSmall.setSaleQty(giftQty);

                                        qty = NumberUtils.subtract(qty, giftQty);

                                    } else {
                                        giftSmall.setProductionDate(productionDate);
                                        giftSmall.setSaleQty(qty);
                                        qty = BigDecimal.ZERO;

                                    }
                                } else {
                                    giftSmall.setProductionDate(productionDate);
                                    giftSmall.setSaleQty(BigDecimal.ZERO);
                                }
                                orderDtlSmall.setProductionDate(productionDate);
                                orderDtlSmall.setSaleQty(qty);

                                giftQty = NumberUtils.subtract(giftQty, giftSmall.getSaleQty());
                                orderQty = NumberUtils.subtract(orderQty, orderDtlSmall.getSaleQty());

                            }
                        } else {
                            if (NumberUtils.isNotZero(giftQty)) {
                                if (giftQty.compareTo(qty) != 1) {
                                    giftSmall.setProductionDate(productionDate);
                                    giftSmall.setSaleQty(giftQty);

                                    qty = NumberUtils.subtract(qty, giftQty);
                                } else {
                                    giftSmall.setProductionDate(productionDate);
                                    giftSmall.setSaleQty(qty);

                                    qty = BigDecimal.ZERO;

                                }
                            } else {
                                giftSmall.setProductionDate(productionDate);
                                giftSmall.setSaleQty(BigDecimal.ZERO);
                            }

                            orderDtlSmall.setProductionDate(productionDate);
                            orderDtlSmall.setSaleQty(qty);

                            giftQty = NumberUtils.subtract(giftQty, giftSmall.getSaleQty());
                            orderQty = NumberUtils.subtract(orderQty, orderDtlSmall.getSaleQty());

                        }

                        // With a zero-stock batch nothing is placed, so remainingQty is unchanged
                        // and the next batch is tried.
                        remainingQty = NumberUtils.add(orderQty, giftQty);
                    }

                    // Only rows with a non-zero quantity are kept. A batch whose stock all went to
                    // gifts therefore adds no order row, and a zero-stock batch adds nothing.
                    if (orderDtlSmall != null && NumberUtils.isNotZero(orderDtlSmall.getSaleQty())) {
                        smallDtlList.add(orderDtlSmall);
                    }
                    if (orderDtlCenter != null && NumberUtils.isNotZero(orderDtlCenter.getSaleQty())) {
                        centerOrderDtls.add(orderDtlCenter);
                    }
                    if (orderDtlBig != null && NumberUtils.isNotZero(orderDtlBig.getSaleQty())) {
                        bigDtlList.add(orderDtlBig);
                    }
                    if (giftSmall != null && NumberUtils.isNotZero(giftSmall.getSaleQty())) {
                        smallGiftDtls.add(giftSmall);
                    }
                    if (giftCenter != null && NumberUtils.isNotZero(giftCenter.getSaleQty())) {
                        centerGiftDtls.add(giftCenter);
                    }
                    if (giftBig != null && NumberUtils.isNotZero(giftBig.getSaleQty())) {
                        bigGiftDtls.add(giftBig);
                    }
                } else {
                    // Later batches are never touched once everything is placed.
                    break;
                }
            }
        }

        // Reached after allocation and also when availablePeriods is empty; in that case the lists
        // written back are whatever the fields already hold.
        billing.setOrderDtlSmall(smallDtlList);
        billing.setOrderDtlCenter(centerOrderDtls);
        billing.setOrderDtlBig(bigDtlList);

        billing.setGiftSmall(smallGiftDtls);
        billing.setGiftCenter(centerGiftDtls);
        billing.setGiftBig(bigGiftDtls);
        adapter.notifyDataSetChanged(availablePeriods);
        showSaleQtyTotals();
    }
}
