package ue.ykx.logistics_application.view;
import android.view.View;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberUtils;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;

@NBSInstrumented
public class LogisticalAvailablePeriodDeliveryActivity extends BaseActivity implements View.OnClickListener {

    private GoodsVo goodsVo;                            // 商品资料
    private List<OrderDtlVo> allDtlList;                // 小单行列表
    private List<OrderDtlVo> addedDtlList;              // 中单列表
    private List<OrderDtlVo> bigDtlList;                // 大单列表
    private List<OrderDtlVo> deletedDtlList;            // 赠品小单行列表
    private List<OrderDtlVo> giftCenter;                // 赠品中单列表
    private List<OrderDtlVo> confirmedDtlList;          // 赠品大单列表
    private Billing billing;                        //订单完整数据
    /**
     * This is 100 on the percent scale used by the money formula, so dividing by 100 gives a
     * factor of 1.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);// 默认折扣率

    /**
     * 按生产日更新大单、小单及赠品的配送量和金额
     *
     * @param productionDate    生产日
     * @param bigShipQty        大单配送量
     * @param smallShipQty      小单配送量
     * @param giftBigShipQty    赠品大单配送量
     * @param giftSmallShipQty  赠品小单配送量
     */
    private void updateShipQtyForDate(String productionDate, BigDecimal bigShipQty,
                                      BigDecimal smallShipQty, BigDecimal giftBigShipQty,
                                      BigDecimal giftSmallShipQty) {
        if (CollectionUtils.isNotEmpty(bigDtlList) && CollectionUtils.isNotEmpty(allDtlList)) {
            OrderDtlVo bigDtl = null;
            OrderDtlVo smallDtl = null;
            for (OrderDtlVo b : bigDtlList) { // 获取大单中指定生产日的销售数量
                if (b != null && b.getProductionDate().equals(productionDate)) {
                    bigDtl = b;
                    break;
                }
            }
            for (OrderDtlVo s : allDtlList) { // 获取小单中指定生产日的销售数量
                if (s != null && s.getProductionDate().equals(productionDate)) {
                    smallDtl = s;
                    break;
                }
            }
            // Both lines for this production date having a non-zero sale quantity means each unit
            // is sold separately. Each gets its own quantity in its own sale unit. If only one
            // line has sales, the other unit's quantity is folded into it.
            if (bigDtl != null && NumberUtils.isNotZero(bigDtl.getSaleQty())
                    && smallDtl != null && NumberUtils.isNotZero(smallDtl.getSaleQty())) { // 按生产日项的大单是否混单
                // 大单　非混单
                bigDtl.setShipQty(bigShipQty); // 先设置配送量
                bigDtl.setShipUnit(bigDtl.getSaleUnit()); // 再指定计量单位
                BigDecimal money = NumberUtils.multiply(bigDtl.getSalePrice(), bigShipQty);
                // Money is salePrice × quantity × discountRate / 100, with the rate on a percent
                // scale. For example, 10 × 3 × 50 / 100 = 15.
                money = NumberUtils.multiply(money, NumberUtils.divide(bigDtl.getDiscountRate(),
                        new BigDecimal(100))); // 按指定折扣率处理
                bigDtl.setMoney(money); // 设置处理
                // 小单
                smallDtl.setShipQty(smallShipQty); // 先设置配送量
                smallDtl.setShipUnit(smallDtl.getSaleUnit()); // 再指定计量单位
                money = NumberUtils.multiply(smallDtl.getSalePrice(), smallShipQty);
                money = NumberUtils.multiply(money, NumberUtils.divide(smallDtl.getDiscountRate(),
                        new BigDecimal(100))); // 按指定折扣率处理
                smallDtl.setMoney(money); // 设置处理
            } else if (bigDtl != null && NumberUtils.isNotZero(bigDtl.getSaleQty())) { // 表体大单销售量
                // 大单　混单
                BigDecimal salePrice = NumberUtils.divide(bigDtl.getSalePrice(), goodsVo.getLuQty()); // 计算单价
                BigDecimal shipQty = NumberUtils.multiply(bigShipQty, goodsVo.getLuQty()); // 大单配送量转换到小单
                shipQty = NumberUtils.add(shipQty, smallShipQty); // 加小单配送量
                // Folds both quantities into small units and splits them back into whole big units
                // plus leftover small units. For example, with getLuQty 12, big 2 and small 5, the
                // total is 29, giving [2, 5]. A zero getLuQty divides by one instead.
                BigDecimal[] results = shipQty.divideAndRemainder(NumberUtils.isNotZero(goodsVo
                        .getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE); // 转换成大小单位
                // A leftover means the total can't be shipped in whole big units. The line then
                // ships the full small-unit total in goodsVo.getUnit() at the per-small-unit
                // price: 29 units at salePrice/12.
                if (NumberUtils.isNotZero(results[1])) { // 有余数
                    bigDtl.setShipQty(shipQty); // 先设置配送量
                    bigDtl.setShipUnit(goodsVo.getUnit()); // 再指定计量单位
                    BigDecimal money = NumberUtils.multiply(salePrice, shipQty); // 计算金额
                    money = NumberUtils.multiply(money, NumberUtils.divide(bigDtl.getDiscountRate(),
                            new BigDecimal(100))); // 按指定折扣率处理
                    bigDtl.setMoney(money); // 设置处理
                } else {
                    bigDtl.setShipQty(results[0]); // 先设置配送量
                    bigDtl.setShipUnit(bigDtl.getSaleUnit()); // 再指定计量单位
                    BigDecimal money = NumberUtils.multiply(bigDtl.getSalePrice(), results[0]); // 计算金额
                    money = NumberUtils.multiply(money, NumberUtils.divide(bigDtl.getDiscountRate(),
                            new BigDecimal(100))); // 按指定折扣率处理
                    bigDtl.setMoney(money); // 设置处理
                }
            } else if (smallDtl != null && NumberUtils.isNotZero(smallDtl.getSaleQty())) {  // 表体小单销售量
                // 小单
                BigDecimal shipQty = NumberUtils.multiply(bigShipQty, goodsVo.getLuQty()); // 大单转换到小单
                shipQty = NumberUtils.add(shipQty, smallShipQty);// 加小单
                smallDtl.setShipQty(shipQty); // 先设置配送量
                smallDtl.setShipUnit(smallDtl.getSaleUnit()); // 再指定计量单位
                BigDecimal money = NumberUtils.multiply(smallDtl.getSalePrice(), shipQty);
                money = NumberUtils.multiply(money, NumberUtils.divide(smallDtl.getDiscountRate(),
                        new BigDecimal(100))); // 按指定折扣率处理
                smallDtl.setMoney(money); // 设置处理
            }
            // The line found above is stored back at the first position with the same production
            // date. The whole list is then set on billing.
            if (bigDtl != null) { // 更新销售表体大单中的指定生产日数据
                for (int i = 0, length = bigDtlList.size(); i < length; i++) {
                    OrderDtlVo b = bigDtlList.get(i);
                    if (b != null && b.getProductionDate().equals(productionDate)) {
                        bigDtlList.set(i, bigDtl);
                        break;
                    }
                }
                billing.setOrderDtlBig(bigDtlList);
            }
            if (smallDtl != null) { // 更新销售表体小单中的指定生产日数据
                for (int i = 0, length = allDtlList.size(); i < length; i++) {
                    OrderDtlVo s = allDtlList.get(i);
                    if (s != null && s.getProductionDate().equals(productionDate)) {
                        allDtlList.set(i, smallDtl);
                        break;
                    }
                }
                billing.setOrderDtlSmall(allDtlList);
            }
        } else if (CollectionUtils.isNotEmpty(bigDtlList)) { // 表体大单销售量
            for (int i = 0, length = bigDtlList.size(); i < length; i++) {
                OrderDtlVo b = bigDtlList.get(i);
                if (b != null && b.getProductionDate().equals(productionDate)) {
                    // 大单
                    BigDecimal salePrice = NumberUtils.divide(b.getSalePrice(), goodsVo.getLuQty()); // 计算单价
                    BigDecimal shipQty = NumberUtils.multiply(bigShipQty, goodsVo.getLuQty()); // 大单配送量转换到小单
                    shipQty = NumberUtils.add(shipQty, smallShipQty); // 加小单配送量
                    BigDecimal[] results = shipQty.divideAndRemainder(NumberUtils.isNotZero(goodsVo
                            .getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE); // 转换成大小单位
                    if (NumberUtils.isNotZero(results[1])) { // 有余数
                        bigDtlList.get(i).setShipQty(shipQty); // 先设置配送量
                        bigDtlList.get(i).setShipUnit(goodsVo.getUnit()); // 再指定计量单位
                        BigDecimal money = NumberUtils.multiply(salePrice, shipQty); // 计算金额
                        money = NumberUtils.multiply(money, NumberUtils.divide(b.getDiscountRate(),
                                new BigDecimal(100))); // 按指定折扣率处理
                        bigDtlList.get(i).setMoney(money); // 设置处理
                    } else {
                        bigDtlList.get(i).setShipQty(results[0]); // 先设置配送量
                        bigDtlList.get(i).setShipUnit(bigDtlList.get(i).getSaleUnit()); // 再指定计量单位
                        BigDecimal money = NumberUtils.multiply(b.getSalePrice(), results[0]); // 计算金额
                        money = NumberUtils.multiply(money, NumberUtils.divide(b.getDiscountRate(),
                                new BigDecimal(100))); // 按指定折扣率处理
                        bigDtlList.get(i).setMoney(money); // 设置处理
                    }
                    break;
                }
            }
            billing.setOrderDtlBig(bigDtlList);
        } else if (CollectionUtils.isNotEmpty(allDtlList)) { // 表体小单销售量
            for (int i = 0, length = allDtlList.size(); i < length; i++) {
                OrderDtlVo s = allDtlList.get(i);
                if (s != null && s.getProductionDate().equals(productionDate)) {
                    // 小单
                    allDtlList.get(i).setShipQty(smallShipQty); // 先设置配送量
                    BigDecimal money = NumberUtils.multiply(s.getSalePrice(), smallShipQty);
                    money = NumberUtils.multiply(money, NumberUtils.divide(s.getDiscountRate(),
                            new BigDecimal(100))); // 按指定折扣率处理
                    allDtlList.get(i).setMoney(money); // 设置处理
                    break;
                }
            }
            billing.setOrderDtlSmall(allDtlList);
        }

        // Gift lines follow the same unit and merge rules as the sale lines. They only receive
        // ship quantity and unit, never money.
        if (CollectionUtils.isNotEmpty(confirmedDtlList) && CollectionUtils.isNotEmpty(deletedDtlList)) {
            // 赠品混单
            OrderDtlVo giftBigDtl = null;
            OrderDtlVo giftSmallDtl = null;
            for (OrderDtlVo b : confirmedDtlList) { // 获取赠品大单中指定生产日的销售数量
                if (b != null && b.getProductionDate().equals(productionDate)) {
                    giftBigDtl = b;
                    break;
                }
            }
            for (OrderDtlVo s : deletedDtlList) { // 获取赠品小单中指定生产日的销售数量
                if (s != null && s.getProductionDate().equals(productionDate)) {
                    giftSmallDtl = s;
                    break;
                }
            }
            if (giftBigDtl != null && NumberUtils.isNotZero(giftBigDtl.getSaleQty())
                    && giftSmallDtl != null && NumberUtils.isNotZero(giftSmallDtl.getSaleQty())) { // 按生产日项的大单是否混单
                // 赠品大单　非混单
                giftBigDtl.setShipQty(giftBigShipQty); // 先设置配送量
                giftBigDtl.setShipUnit(giftBigDtl.getSaleUnit()); // 再指定计量单位
                // 赠品小单
                giftSmallDtl.setShipQty(giftSmallShipQty); // 先设置配送量
                giftSmallDtl.setShipUnit(giftSmallDtl.getSaleUnit()); // 再指定计量单位
            } else if (giftBigDtl != null && NumberUtils.isNotZero(giftBigDtl.getSaleQty())) {
                // 赠品大单　混单
                BigDecimal shipQty = NumberUtils.multiply(giftBigShipQty, goodsVo.getLuQty()); // 大单配送量转换到小单
                shipQty = NumberUtils.add(shipQty, giftSmallShipQty); // 加小单配送量
                BigDecimal[] results = shipQty.divideAndRemainder(NumberUtils.isNotZero(goodsVo
                        .getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE); // 转换成大小单位
                if (NumberUtils.isNotZero(results[1])) { // 有余数
                    giftBigDtl.setShipQty(shipQty); // 先设置配送量
                    giftBigDtl.setShipUnit(goodsVo.getUnit()); // 再指定计量单位
                } else {
                    giftBigDtl.setShipQty(results[0]); // 先设置配送量
                    giftBigDtl.setShipUnit(giftBigDtl.getSaleUnit()); // 再指定计量单位
                }
            } else if (giftSmallDtl != null && NumberUtils.isNotZero(giftSmallDtl.getSaleQty())) {
                // 赠品小单
                BigDecimal shipQty = NumberUtils.multiply(giftBigShipQty, goodsVo.getLuQty()); // 大单转换到小单
                shipQty = NumberUtils.add(shipQty, giftSmallShipQty); // 加小单
                giftSmallDtl.setShipQty(shipQty); // 先设置配送量
                giftSmallDtl.setShipUnit(giftSmallDtl.getSaleUnit()); // 再指定计量单位
            }
            // The matched gift line is written back at the first position with the same production
            // date. The list is then set on billing.
            if (giftBigDtl != null) { // 更新赠品大单中的指定生产日数据
                for (int i = 0, size = confirmedDtlList.size(); i < size; i++) {
                    OrderDtlVo b = confirmedDtlList.get(i);
                    if (b != null && b.getProductionDate().equals(productionDate)) {
                        confirmedDtlList.set(i, giftBigDtl);
                        break;
                    }
                }
                billing.setGiftBig(confirmedDtlList);
            }
            if (giftSmallDtl != null) { // 更新赠品小单中的指定生产日数据
                for (int i = 0, size = deletedDtlList.size(); i < size; i++) {
                    OrderDtlVo s = deletedDtlList.get(i);
                    if (s != null && s.getProductionDate().equals(productionDate)) {
                        deletedDtlList.set(i, giftSmallDtl);
                        break;
                    }
                }
                billing.setGiftSmall(deletedDtlList);
            }
        } else if (CollectionUtils.isNotEmpty(confirmedDtlList)) { // 赠品表体大单配送量
            for (int i = 0, size = confirmedDtlList.size(); i < size; i++) {
                OrderDtlVo b = confirmedDtlList.get(i);
                if (b != null && b.getProductionDate().equals(productionDate)) {
                    // 赠品大单
                    BigDecimal shipQty = NumberUtils.multiply(giftBigShipQty, goodsVo.getLuQty()); // 大单配送量转换到小单
                    shipQty = NumberUtils.add(shipQty, giftSmallShipQty); // 加小单配送量
                    BigDecimal[] results = shipQty.divideAndRemainder(NumberUtils.isNotZero(goodsVo
                            .getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE); // 转换成大小单位
                    if (NumberUtils.isNotZero(results[1])) { // 有余数
                        confirmedDtlList.get(i).setShipQty(shipQty); // 先设置配送量
                        confirmedDtlList.get(i).setShipUnit(goodsVo.getUnit()); // 再指定计量单位
                    } else {
                        confirmedDtlList.get(i).setShipQty(results[0]); // 先设置配送量
                        confirmedDtlList.get(i).setShipUnit(confirmedDtlList.get(i).getSaleUnit()); // 再指定计量单位
                    }
                    break;
                }
            }
            billing.setGiftBig(confirmedDtlList);
        } else if (CollectionUtils.isNotEmpty(deletedDtlList)) {// 赠品表体小单配送量
            for (int i = 0, size = deletedDtlList.size(); i < size; i++) {
                OrderDtlVo s = deletedDtlList.get(i);
                if (s != null && s.getProductionDate().equals(productionDate)) {
                    // 赠品小单
                    deletedDtlList.get(i).setShipQty(giftSmallShipQty); // 先设置配送量
                    break;
                }
            }
            billing.setGiftSmall(deletedDtlList);
        }
    }

    /**
     * 按生产日更新大、中、小单及赠品的配送量（赠品折扣率置为默认值）
     */
    private void updateAllShipQtyForDate(String productionDate, BigDecimal bigQty, BigDecimal centerQty, BigDecimal smallQty, BigDecimal giftBigQty, BigDecimal giftCenterQty, BigDecimal giftSmallQty) {
        if (CollectionUtils.isNotEmpty(bigDtlList)) {
            for (int i = 0, length = bigDtlList.size(); i < length; i++) {
                OrderDtlVo b = bigDtlList.get(i);
                if (b != null && b.getProductionDate().equals(productionDate)) {
                    bigDtlList.get(i).setShipQty(bigQty);
                    BigDecimal money = NumberUtils.multiply(b.getSalePrice(), bigQty);
                    money = NumberUtils.multiply(money, NumberUtils.divide(b.getDiscountRate(),
                            new BigDecimal(100))); // 按指定折扣率处理
                    bigDtlList.get(i).setMoney(money); // 设置处理
                    break;
                }
            }
            billing.setOrderDtlBig(bigDtlList);
        }

        // Center lines exist only here, and the three-quantity update above never touches them.
        if (CollectionUtils.isNotEmpty(addedDtlList)) {
            for (int i = 0, length = addedDtlList.size(); i < length; i++) {
                OrderDtlVo b = addedDtlList.get(i);
                if (b != null && b.getProductionDate().equals(productionDate)) {
                    addedDtlList.get(i).setShipQty(centerQty);
                    BigDecimal money = NumberUtils.multiply(b.getSalePrice(), centerQty);
                    money = NumberUtils.multiply(money, NumberUtils.divide(b.getDiscountRate(),
                            new BigDecimal(100))); // 按指定折扣率处理
                    addedDtlList.get(i).setMoney(money); // 设置处理
                    break;
                }
            }
            billing.setOrderDtlCenter(addedDtlList);
        }
        if (CollectionUtils.isNotEmpty(allDtlList)) {
            for (int i = 0, length = allDtlList.size(); i < length; i++) {
                OrderDtlVo b = allDtlList.get(i);
                if (b != null && b.getProductionDate().equals(productionDate)) {
                    allDtlList.get(i).setShipQty(smallQty);
                    BigDecimal money = NumberUtils.multiply(b.getSalePrice(), smallQty);
                    money = NumberUtils.multiply(money, NumberUtils.divide(b.getDiscountRate(),
                            new BigDecimal(100))); // 按指定折扣率处理
                    allDtlList.get(i).setMoney(money); // 设置处理
                    break;
                }
            }
            billing.setOrderDtlSmall(allDtlList);
        }

        // Gift lines get their ship quantity and defaultDiscountRate, but their money is left as
        // it is.
        if (CollectionUtils.isNotEmpty(confirmedDtlList)) {
            for (int i = 0, size = confirmedDtlList.size(); i < size; i++) {
                OrderDtlVo b = confirmedDtlList.get(i);
                if (b != null && b.getProductionDate().equals(productionDate)) {
                    confirmedDtlList.get(i).setShipQty(giftBigQty);
                    confirmedDtlList.get(i).setDiscountRate(defaultDiscountRate);
                    break;
                }
            }
            billing.setGiftBig(confirmedDtlList);
        }

        if (CollectionUtils.isNotEmpty(giftCenter)) { // 更新赠品中单中的指定生产日数据
            for (int i = 0, size = giftCenter.size(); i < size; i++) {
                OrderDtlVo b = giftCenter.get(i);
                if (b != null && b.getProductionDate().equals(productionDate)) {
                    giftCenter.get(i).setShipQty(giftCenterQty);
                    giftCenter.get(i).setDiscountRate(defaultDiscountRate);
                    break;
                }
            }
            billing.setGiftCenter(giftCenter);
        }

        if (CollectionUtils.isNotEmpty(deletedDtlList)) { // 更新赠品小单中的指定生产日数据
            for (int i = 0, size = deletedDtlList.size(); i < size; i++) {
                OrderDtlVo s = deletedDtlList.get(i);
                if (s != null && s.getProductionDate().equals(productionDate)) {
                    deletedDtlList.get(i).setShipQty(giftSmallQty);
                    deletedDtlList.get(i).setDiscountRate(defaultDiscountRate);
                    break;
                }
            }
            billing.setGiftSmall(deletedDtlList);
        }

    }
}
