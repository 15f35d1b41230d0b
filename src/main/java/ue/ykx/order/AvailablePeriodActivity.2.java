package ue.ykx.order;
import android.view.View;
import android.widget.AdapterView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.AvailablePeriodKeyboardFragment;

/**
 * This screen lists a goods item's stock per production date. It lets the user enter sale and gift
 * quantities in big, center and small units for each batch.
 */
@NBSInstrumented
public class AvailablePeriodActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This flag turns on regrouping of entered counts into larger units.
     */
    private boolean showDetails = true;
    /**
     * Together with approveGiftControl "1", a saved order makes the keyboard read-only.
     */
    private boolean isSaved = false;
    private GoodsVo goods;
    private OrderDtlVo bigUnitDtl;//大单位
    private OrderDtlVo centerOrderDtl;//中单位
    private OrderDtlVo smallUnitDtl;//小单位
    private List<OrderDtlVo> bigDtlList;//大单位
    private List<OrderDtlVo> centerOrderDtls;//中单位
    private List<OrderDtlVo> smallDtlList;//小单位
    private List<OrderDtlVo> smallGiftDtls;//小单位赠品
    private List<OrderDtlVo> centerGiftDtls;//中单位赠品
    private List<OrderDtlVo> bigGiftDtls;//大单位赠品
    private String deliveryWarehouse;//交货仓库
    private CommonAdapter<GoodsStockAvailablePeriod> adapter;
    private boolean availablePeriodMode;//是否ap模式
    private Order.Type orderType;//订单类型
    private boolean allowBeyondSaleQty;//是否允许超出可售数量下单
    private boolean allowBeyondApQty;//是否允许超出ap库存下单
    /**
     * The value 2 makes already-saved quantities count toward the batch stock limit.
     */
    private int orderType2;
    private String approveGiftControl;//赠品是否审核


    private NumberKeyboardManager keyboardManager;

    /**
     * Clicking a batch row opens the quantity keyboard for that production date. The details shown
     * come from the lists when a line already exists for the date, otherwise from fresh lines
     * built by OrderUtils.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This call is paired with onItemClickExit at the end. The callback runs later, so its
            // early returns do not skip the exit.
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            GoodsStockAvailablePeriod stock = adapter.getItem(position);
            String productionDate = stock.getProductionDate();
            OrderDtlVo bigDtl = OrderUtils.getOrderDtlBig(goods);//获取大单位
            OrderDtlVo centerDtl = OrderUtils.getOrderDtlCenter(goods);//获取中单位
            OrderDtlVo smallDtl = OrderUtils.getOrderDtlSmall(goods);//获取小单位
            OrderDtlVo bigGiftDtlTemp = OrderUtils.getGiftBig(goods);//获取大单位 赠品
            OrderDtlVo centerGiftDtlTemp = OrderUtils.getGiftCenter(goods);//获取中单位赠品
            OrderDtlVo smallGiftDtlTemp = OrderUtils.getGiftSmall(goods);//获取小单位 赠品

            // The first line whose production date equals the row's date is used. Each line in
            // these lists must have a non-null production date, or equals throws. A null or empty
            // list keeps the fallback line.
            if (CollectionUtils.isNotEmpty(bigDtlList)) {
                for (OrderDtlVo dtl : bigDtlList) {
                    if (dtl.getProductionDate().equals(productionDate)) {
                        bigDtl = dtl;
                        break;
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(centerOrderDtls)) {
                for (OrderDtlVo dtl : centerOrderDtls) {
                    if (dtl.getProductionDate().equals(productionDate)) {
                        centerDtl = dtl;
                        break;
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(smallDtlList)) {
                for (OrderDtlVo dtl : smallDtlList) {
                    if (dtl.getProductionDate().equals(productionDate)) {
                        smallDtl = dtl;
                        break;
                    }
                }
            }


            // Gift lines are matched by date the same way as sale lines.
            if (CollectionUtils.isNotEmpty(bigGiftDtls)) {
                for (OrderDtlVo dtl : bigGiftDtls) {
                    if (dtl.getProductionDate().equals(productionDate)) {
                        bigGiftDtlTemp = dtl;
                        break;
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(centerGiftDtls)) {
                for (OrderDtlVo dtl : centerGiftDtls) {
                    if (dtl.getProductionDate().equals(productionDate)) {
                        centerGiftDtlTemp = dtl;
                        break;
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(smallGiftDtls)) {
                for (OrderDtlVo dtl : smallGiftDtls) {
                    if (dtl.getProductionDate().equals(stock.getProductionDate())) {
                        smallGiftDtlTemp = dtl;
                        break;
                    }
                }
            }

            //已保存且赠品需审核("1")时不可编辑
            boolean isBeanEdit = !(isSaved && StringUtils.isNotEmpty(approveGiftControl) && approveGiftControl.equals("1"));

            //orderType2 为 2 时需将已填写的数量算上
            BigDecimal supSaleQty = BigDecimal.ZERO;
            // When orderType2 is 2, the quantities already saved for this batch (sale and gift,
            // each as stored) are added up. They are later added to apQty, so re-editing an entry
            // does not count its own earlier quantity against the batch stock.
            if (orderType2 == 2) {
                if (bigDtl != null && NumberUtils.isNotZero(bigDtl.getQty())) {
                    supSaleQty = bigDtl.getQty();
                }
                if (centerDtl != null && NumberUtils.isNotZero(centerDtl.getQty())) {
                    supSaleQty = NumberUtils.add(supSaleQty, centerDtl.getQty());
                }
                if (smallDtl != null && NumberUtils.isNotZero(smallDtl.getQty())) {
                    supSaleQty = NumberUtils.add(supSaleQty, smallDtl.getQty());
                }
                //赠品
                if (bigGiftDtlTemp != null && NumberUtils.isNotZero(bigGiftDtlTemp.getQty())) {
                    supSaleQty = NumberUtils.add(supSaleQty, bigGiftDtlTemp.getQty());
                }
                if (centerGiftDtlTemp != null && NumberUtils.isNotZero(centerGiftDtlTemp.getQty())) {
                    supSaleQty = NumberUtils.add(supSaleQty, centerGiftDtlTemp.getQty());
                }
                if (smallGiftDtlTemp != null && NumberUtils.isNotZero(smallGiftDtlTemp.getQty())) {
                    supSaleQty = NumberUtils.add(supSaleQty, smallGiftDtlTemp.getQty());
                }
            }
            // This is a final copy so the anonymous callback can capture it.
            final BigDecimal filledSaleQty = supSaleQty;
            keyboardManager.showAvailableKeyboard(isBeanEdit, availablePeriodMode, goods.getSaleMode(), goods.getId(), deliveryWarehouse, productionDate,
                    goods.getLuQty(), goods.getMidQty(), bigDtl, centerDtl, smallDtl, bigGiftDtlTemp, centerGiftDtlTemp, smallGiftDtlTemp, new AvailablePeriodKeyboardFragment.Callback() {
                        @Override
                        public boolean callback(String bigNum, String centerNum, String smallNum, String giftBigNum, String giftCenterNum, String giftSmallNum, String availableNum) {
                            // Thousands separators are removed so the number can be parsed.
                            availableNum = StringUtils.isNotEmpty(availableNum) ? availableNum.replace(",", "") : availableNum;//清除千位分隔符

                            // If all six inputs are empty, nothing is checked or changed and the
                            // callback still returns true.
                            if (StringUtils.isNotEmpty(bigNum) || StringUtils.isNotEmpty(centerNum) || StringUtils.isNotEmpty(smallNum)
                                    || StringUtils.isNotEmpty(giftBigNum) || StringUtils.isNotEmpty(giftCenterNum) || StringUtils.isNotEmpty(giftSmallNum)) {

                                //判断价格
                                if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    //大单位订货数量不为零且大单位价格为零时提示
                                    if (NumberUtils.isNotZero(bigNum) && !NumberUtils.isNotZero(bigUnitDtl.getSalePrice())) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_lu_price_zero1));
                                        return false;
                                    }
                                    //中单位订货数量不为零且中单位价格为零时提示
                                    if (NumberUtils.isNotZero(centerNum) && !NumberUtils.isNotZero(centerOrderDtl.getSalePrice())) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_center_price_zero1));
                                        return false;
                                    }
                                    //小单位订货数量不为零且小单位价格为零时提示
                                    if (NumberUtils.isNotZero(smallNum) && !NumberUtils.isNotZero(smallUnitDtl.getSalePrice())) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_price_zero1));
                                        return false;
                                    }
                                } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                    //大单位订货数量不为零且大单位价格为零时提示
                                    if (NumberUtils.isNotZero(bigNum) && !NumberUtils.isNotZero(bigUnitDtl.getSalePrice())) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_lu_price_zero1));
                                        return false;
                                    }
                                    //小单位订货数量不为零且小单位价格为零时提示
                                    if (NumberUtils.isNotZero(smallNum) && !NumberUtils.isNotZero(smallUnitDtl.getSalePrice())) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_price_zero1));
                                        return false;
                                    }
                                } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    //大单位订货数量不为零且大单位价格为零时提示
                                    if (NumberUtils.isNotZero(bigNum) && !NumberUtils.isNotZero(bigUnitDtl.getSalePrice())) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_goods_price_zero1));
                                        return false;
                                    }
                                } else {
                                    //小单位订货数量不为零且小单位价格为零时提示
                                    if (NumberUtils.isNotZero(smallNum) && !NumberUtils.isNotZero(smallUnitDtl.getSalePrice())) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_goods_price_zero1));
                                        return false;
                                    }
                                }
                                // Both ratios are read from the small-unit line, so they count
                                // small units per big unit and per center unit.
                                BigDecimal bigUnitQty = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                                BigDecimal centerUnitQty = OrderUtils.getOrderDtlSmall(goods).getMidQty();
                                String centerNum2 = centerNum;
                                String smallNum2 = smallNum;
                                String bigNum2 = bigNum;
                                String giftBigNum2 = giftBigNum;
                                String giftCenterNum2 = giftCenterNum;
                                String giftSmallNum2 = giftSmallNum;
                                //按大、中单位换算订货数量
                                if (showDetails && (NumberUtils.isNotZero(centerNum) || NumberUtils.isNotZero(smallNum))) {
                                    BigDecimal saleQty = BigDecimal.ZERO;

                                    if (NumberUtils.isNotZero(bigNum)) {
                                        saleQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigNum), bigUnitQty);
                                    }
                                    if (NumberUtils.isNotZero(centerNum)) {
                                        saleQty = NumberUtils.add(saleQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centerNum), centerUnitQty));
                                    }
                                    if (NumberUtils.isNotZero(smallNum)) {
                                        saleQty = NumberUtils.add(saleQty, NumberUtils.toBigDecimal(smallNum));
                                    }

                                    // The split runs only for threeUnitSales and bulkSales. The
                                    // nonzero bigUnitQty guard keeps divideAndRemainder from
                                    // throwing ArithmeticException. Otherwise the typed strings
                                    // are kept as they are.
                                    if (goods != null && goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) && NumberUtils.isNotZero(bigUnitQty)) {
                                        BigDecimal[] result = saleQty.divideAndRemainder(bigUnitQty);
                                        bigNum2 = ObjectUtils.toString(result[0]);
                                        if (NumberUtils.isNotZero(centerUnitQty)) {
                                            result = result[1].divideAndRemainder(centerUnitQty);
                                            centerNum2 = ObjectUtils.toString(result[0]);
                                            smallNum2 = ObjectUtils.toString(result[1]);
                                        } else {
                                            smallNum2 = ObjectUtils.toString(result[1]);
                                        }
                                        //销售数量换算成三级商品结束
                                    }
                                }

                                // Gift counts are regrouped the same way as sale counts,
                                // independently of them.
                                if (showDetails && (NumberUtils.isNotZero(giftCenterNum) || NumberUtils.isNotZero(giftSmallNum))) {
                                    BigDecimal giftSaleQty = BigDecimal.ZERO;
                                    if (NumberUtils.isNotZero(giftBigNum)) {
                                        giftSaleQty = NumberUtils.multiply(NumberUtils.toBigDecimal(giftBigNum), bigUnitQty);
                                    }
                                    if (NumberUtils.isNotZero(giftCenterNum)) {
                                        giftSaleQty = NumberUtils.add(giftSaleQty, NumberUtils.multiply(NumberUtils.toBigDecimal(giftCenterNum), centerUnitQty));
                                    }
                                    if (NumberUtils.isNotZero(giftSmallNum)) {
                                        giftSaleQty = NumberUtils.add(giftSaleQty, NumberUtils.toBigDecimal(giftSmallNum));
                                    }
                                    //按大、中单位换算赠品数量
                                    if (goods != null && goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) && NumberUtils.isNotZero(bigUnitQty)) {
                                        BigDecimal[] result = giftSaleQty.divideAndRemainder(bigUnitQty);
                                        giftBigNum2 = ObjectUtils.toString(result[0]);
                                        if (NumberUtils.isNotZero(centerUnitQty)) {
                                            result = result[1].divideAndRemainder(centerUnitQty);
                                            giftCenterNum2 = ObjectUtils.toString(result[0]);
                                            giftSmallNum2 = ObjectUtils.toString(result[1]);
                                        } else {
                                            giftSmallNum2 = ObjectUtils.toString(result[1]);
                                        }
                                    }
                                }

                                // Return orders store every count as negative and never check
                                // stock.
                                if (orderType != null && orderType.equals(Order.Type.returnOrder)) {
                                    BigDecimal bigQty = NumberUtils.toMinusBigDecimal(bigNum2);
                                    BigDecimal centerQty = NumberUtils.toMinusBigDecimal(centerNum2);
                                    BigDecimal smallQty = NumberUtils.toMinusBigDecimal(smallNum2);
                                    BigDecimal giftBigQty = NumberUtils.toMinusBigDecimal(giftBigNum2);
                                    BigDecimal giftCenterQty = NumberUtils.toMinusBigDecimal(giftCenterNum2);
                                    BigDecimal giftSmallQty = NumberUtils.toMinusBigDecimal(giftSmallNum2);
                                    updateProductionDateQtys(productionDate, bigQty, centerQty, smallQty, giftBigQty, giftCenterQty, giftSmallQty);
                                    showSaleQtyTotals();

                                } else {
                                    BigDecimal bigQty = NumberUtils.toBigDecimal(bigNum2);
                                    BigDecimal centerQty = NumberUtils.toBigDecimal(centerNum2);
                                    BigDecimal smallQty = NumberUtils.toBigDecimal(smallNum2);
                                    BigDecimal giftBigQty = NumberUtils.toBigDecimal(giftBigNum2);
                                    BigDecimal giftCenterQty = NumberUtils.toBigDecimal(giftCenterNum2);
                                    BigDecimal giftSmallQty = NumberUtils.toBigDecimal(giftSmallNum2);

                                    // apQty is the stock of this production-date batch.
                                    // saleQtyTemp is the available number passed back by the
                                    // keyboard.
                                    BigDecimal apQty = stock.getQty();
                                    BigDecimal saleQtyTemp = NumberUtils.toBigDecimal(availableNum);

                                    //三级商品 销售数量
                                    BigDecimal saleQty = smallQty;
                                    BigDecimal giftSaleQty = giftSmallQty;//赠品总数量
                                    if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                        saleQty = NumberUtils.add(smallQty, NumberUtils.add(NumberUtils.multiply(bigQty, bigUnitQty), NumberUtils.multiply(centerQty, centerUnitQty)));

                                        giftSaleQty = NumberUtils.add(giftSmallQty, NumberUtils.add(NumberUtils.multiply(giftBigQty, bigUnitQty), NumberUtils.multiply(giftCenterQty, centerUnitQty)));

                                    } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                        saleQty = NumberUtils.add(smallQty, NumberUtils.multiply(bigQty, bigUnitQty));
                                        giftSaleQty = NumberUtils.add(giftSmallQty, NumberUtils.multiply(giftBigQty, bigUnitQty));

                                    } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                        saleQty = bigQty;
                                        giftSaleQty = giftBigQty;
                                    }

                                    // Gifts use up the same stock as sales, so the limits are
                                    // checked against their sum.
                                    BigDecimal sumSaleQty = NumberUtils.add(saleQty, giftSaleQty);//标品数量+赠品数量 = 本笔销售数量

                                    //欠货单不校验数量
                                    if (orderType != null && !orderType.equals(Order.Type.oweGoodsOrder)) {
                                        //orderType2 为 2 时加上已填写的数量
                                        if (orderType2 == 2) {
                                            // The batch stock is raised by the quantity this entry
                                            // already holds.
                                            apQty = NumberUtils.add(apQty, filledSaleQty);
                                        }
                                        //如果不是ap模式 且 系统设置不允许超出可售数量下单
                                        if (!availablePeriodMode && !allowBeyondSaleQty && NumberUtils.toDouble(sumSaleQty) > NumberUtils.toDouble(saleQtyTemp)) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                        }
                                        //如果ap模式 且 系统设置不允许超出ap库存下单
                                        if (availablePeriodMode && !allowBeyondApQty && NumberUtils.toDouble(sumSaleQty) > NumberUtils.toDouble(apQty)) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_ap_qty);
                                            return false;
                                        }
                                    }
                                    // Quantities are written for this date before the totals are
                                    // recomputed, so the totals include the new entry.
                                    updateProductionDateQtys(productionDate, bigQty, centerQty, smallQty, giftBigQty, giftCenterQty, giftSmallQty);
                                    showSaleQtyTotals();
                                }
                                // Both the return and sale branches reach this refresh, so the
                                // rows show the new quantities.
                                adapter.notifyDataSetChanged();
                            }
                            return true;
                        }
                    });
            NBSActionInstrumentation.onItemClickExit();
        }
    };
}
