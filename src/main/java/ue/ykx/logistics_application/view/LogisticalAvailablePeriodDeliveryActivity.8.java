package ue.ykx.logistics_application.view;

import android.view.View;
import android.widget.EditText;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;

@NBSInstrumented
public class LogisticalAvailablePeriodDeliveryActivity extends BaseActivity implements View.OnClickListener {

    private CommonAdapter<GoodsStockAvailablePeriod> periodAdapter;
    private GoodsVo goodsVo;
    private OrderDtlVo bigOrderDtl; // 大单位对应的订单详情
    private OrderDtlVo centerOrderDtl; // 中单位对应的订单详情
    private OrderDtlVo smallOrderDtl;// 小单位对应的的订单详情
    private List<OrderDtlVo> allDtlList;
    private List<OrderDtlVo> addedDtlList;
    private List<OrderDtlVo> bigDtlList;
    private List<OrderDtlVo> deletedDtlList;
    private List<OrderDtlVo> giftCenter;
    private List<OrderDtlVo> confirmedDtlList;
    private List<GoodsStockAvailablePeriod> availablePeriodList;
    private OrderDtlVo giftBigOrderDtl; // 大单位赠品详情
    private OrderDtlVo giftCenterOrderDtl; // 中单位赠品详情
    private OrderDtlVo giftSmallOrderDtl;// 小单位赠品详情
    private Billing billing = null;
    private EditText bigPriceEdit; // 大单位售价editText文本控件
    private EditText centerPriceEdit; // 中单位售价editText文本控件
    private EditText amountEdit; // 数量单位售价editText文本控件
    private EditText discountRateEdit; // 货款总额editText文本控件
    private EditText discountEditText;  // 备注editText文本控件
    private boolean isTaxIncluded = false;
    private BigDecimal bigToSmallRatio = BigDecimal.ONE; // 大单位和小单位的换算比例
    private BigDecimal centerToSmallRatio = BigDecimal.ONE; // 中单位和小单位的换算比例

    /**
     * Spreads the price typed in one unit field to the other units and their gift details, then
     * refreshes the rates and totals. Prices only move when they include tax and the ratio used is
     * positive. For example, a large price of 24 with bigToSmallRatio 12 gives a small price of 2,
     * and with centerToSmallRatio 6 a center price of 12.
     */
    private void recalculatePrices(EditText editText) {
        switch (editText.getId()) {
            /* 当编辑的售价控件对象是大单位售价控件 */
            case R.id.et_price_big:
                // Only three-unit and bulk goods have a large unit that is tied to the small
                // price.
                if (goodsVo != null && goodsVo.getSaleMode() != null
                        && (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                        || goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                    if (isTaxIncluded) {
                        BigDecimal smallUnitPrice = BigDecimal.ZERO;
                        // 对应的数量单位售价 = 大单位售价 / 大单位换算比例
                        if (bigOrderDtl != null && bigToSmallRatio.compareTo(BigDecimal.ZERO) == 1) {
                            smallUnitPrice = NumberUtils.divide(bigOrderDtl.getSalePrice(), bigToSmallRatio);
                            if (smallOrderDtl != null) {
                                smallOrderDtl.setSalePrice(smallUnitPrice);
                            }
                            if (giftSmallOrderDtl != null) {
                                giftSmallOrderDtl.setSalePrice(smallUnitPrice);
                            }
                            if (giftBigOrderDtl != null) {
                                giftBigOrderDtl.setSalePrice(bigOrderDtl.getSalePrice());
                            }
                            // The small price is shown in the quantity-unit price field, rounded
                            // to the unit price scale. The details keep the unrounded value.
                            amountEdit.setText(NumberFormatUtils.formatToDecimal(smallUnitPrice,
                                    FieldLengthLimit.UNIT_PRICE_SCALE));

                            if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                if (smallOrderDtl != null && NumberUtils.isNotZero(centerToSmallRatio)
                                        && centerToSmallRatio.compareTo(BigDecimal.ZERO) == 1) {
                                    // The center price is built from the small price just set, so
                                    // it only follows a large-unit edit when smallOrderDtl is
                                    // non-null.
                                    BigDecimal centerUnitPrice = NumberUtils.multiply(smallOrderDtl.getSalePrice(), centerToSmallRatio);
                                    if (centerOrderDtl != null) {
                                        centerOrderDtl.setSalePrice(centerUnitPrice);
                                    }
                                    if (giftCenterOrderDtl != null) {
                                        giftCenterOrderDtl.setSalePrice(centerUnitPrice);
                                    }
                                    centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(centerUnitPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.et_price_center:
                // Only three-unit goods have a center unit.
                if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                    if (isTaxIncluded) {
                        BigDecimal smallUnitPrice = BigDecimal.ZERO;
                        // 对应的数量单位售价 = 中单位售价 / 中单位换算比例
                        if (centerOrderDtl != null && NumberUtils.isNotZero(centerToSmallRatio) && centerToSmallRatio.compareTo(BigDecimal.ZERO) == 1) {
                            // For example, a center price of 12 with centerToSmallRatio 6 gives a
                            // small price of 2.
                            smallUnitPrice = NumberUtils.divide(centerOrderDtl.getSalePrice(), centerToSmallRatio);
                            if (smallOrderDtl != null) {
                                smallOrderDtl.setSalePrice(smallUnitPrice);
                            }
                            if (giftCenterOrderDtl != null) {
                                giftCenterOrderDtl.setSalePrice(centerOrderDtl.getSalePrice());
                            }
                            amountEdit.setText(NumberFormatUtils.formatToDecimal(smallUnitPrice,
                                    FieldLengthLimit.UNIT_PRICE_SCALE));

                            // The large price is rebuilt from the new small price. For example, 2
                            // × 12 = 24, so an edit to the center price also moves the large
                            // price.
                            if (smallOrderDtl != null && NumberUtils.isNotZero(bigToSmallRatio) && bigToSmallRatio.compareTo(BigDecimal.ZERO) == 1) {
                                BigDecimal bigUnitPrice = NumberUtils.multiply(smallOrderDtl.getSalePrice(), bigToSmallRatio);
                                if (bigOrderDtl != null) {
                                    bigOrderDtl.setSalePrice(bigUnitPrice);
                                }
                                if (giftBigOrderDtl != null) {
                                    giftBigOrderDtl.setSalePrice(bigUnitPrice);
                                }
                                bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigUnitPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                            }
                        }
                    }
                }
                break;
            case R.id.et_price_small:
                if (isTaxIncluded) {
                    // bigToSmallRatio must be positive even for the center update below. Otherwise
                    // a small-price edit changes no other unit.
                    if (smallOrderDtl != null && bigToSmallRatio.compareTo(BigDecimal.ZERO) == 1) {
                        if (goodsVo != null && goodsVo.getSaleMode() != null
                                && (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                                || goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                            // 大单位对应的售价 = 数量单位售价 * 大单位换算比例
                            BigDecimal bigUnitPrice = NumberUtils.multiply(smallOrderDtl.getSalePrice(), bigToSmallRatio);
                            if (bigOrderDtl != null) {
                                bigOrderDtl.setSalePrice(bigUnitPrice);
                            }
                            if (giftBigOrderDtl != null) {
                                giftBigOrderDtl.setSalePrice(bigUnitPrice);
                            }
                            if (giftSmallOrderDtl != null) {
                                giftSmallOrderDtl.setSalePrice(smallOrderDtl.getSalePrice());
                            }
                            bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigUnitPrice,
                                    FieldLengthLimit.UNIT_PRICE_SCALE));
                        }

                        if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            if (smallOrderDtl != null && NumberUtils.isNotZero(centerToSmallRatio) && centerToSmallRatio.compareTo(BigDecimal.ZERO) == 1) {
                                BigDecimal centerUnitPrice = NumberUtils.multiply(smallOrderDtl.getSalePrice(), centerToSmallRatio);
                                if (centerOrderDtl != null) {
                                    centerOrderDtl.setSalePrice(centerUnitPrice);
                                }
                                if (giftCenterOrderDtl != null) {
                                    giftCenterOrderDtl.setSalePrice(centerUnitPrice);
                                }
                                centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(centerUnitPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        // The lists take the prices of the single details even when isTaxIncluded is false and
        // nothing above changed. bigOrderDtl, centerOrderDtl and smallOrderDtl must be non-null
        // whenever the matching list has entries.
        if (CollectionUtils.isNotEmpty(bigDtlList)) {
            for (int i = 0, len = bigDtlList.size(); i < len; i++) {
                bigDtlList.get(i).setSalePrice(bigOrderDtl.getSalePrice()); // 更新明细
            }
        }
        if (CollectionUtils.isNotEmpty(addedDtlList)) {
            for (int i = 0, len = addedDtlList.size(); i < len; i++) {
                addedDtlList.get(i).setSalePrice(centerOrderDtl.getSalePrice()); // 更新明细
            }
        }
        if (CollectionUtils.isNotEmpty(allDtlList)) {
            for (int i = 0, len = allDtlList.size(); i < len; i++) {
                allDtlList.get(i).setSalePrice(smallOrderDtl.getSalePrice()); // 更新明细
            }
        }
        // Rates are synced before the totals are rebuilt, so every line below is priced with the
        // shared discount rate.
        syncDiscountRate();
        // updateTotalMoney rewrites discountRateEdit, so it is skipped when that field is the one
        // being edited, and the typed text stays as entered.
        if (editText.getId() != discountRateEdit.getId()) {
            updateTotalMoney();
        }
    }

    private void updateTotalMoney() {
        BigDecimal bigUnitTotalMoney = BigDecimal.ZERO; // 大单位金额
        BigDecimal centerUnitTotalMoney = BigDecimal.ZERO; // 中单位商品金额
        BigDecimal smallUnitTotalMoney = BigDecimal.ZERO; // 数量单位商品金额

        // When production-date periods exist, the per-line lists are priced and summed. Otherwise
        // only the three single details are priced.
        if (CollectionUtils.isNotEmpty(availablePeriodList)) {
            if (CollectionUtils.isNotEmpty(bigDtlList)) {
                for (int i = 0, len = bigDtlList.size(); i < len; i++) {
                    BigDecimal money = BigDecimal.ZERO;
                    /* 如果配送时当前选择的是大单位 */
                    if (bigDtlList.get(i).getShipUnit().equals(goodsVo.getLuUnit())) { // 大单位=售批计量单位
                        money = NumberUtils.multiply(bigDtlList.get(i).getSalePrice(), bigDtlList.get(i).getShipQty());// 本单位总价（明细）= 本单位零售价 * 本单位数量

                    } else if (bigDtlList.get(i).getShipUnit().equals(goodsVo.getUnit())) { // 大单位=计量单位
                        // For example, price 50 per large unit with luQty 25 and ship quantity 4
                        // gives 50 / 25 × 4 = 8. A null or zero luQty counts as 1.
                        if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                            /**
                             大散商品：
                             本单位零售价 = 售批计量单位零售价 / 售批计量单位与计量单位的倍率
                             本单位数量 = 计量数量
                             本单位总价（明细）= 本单位零售价 * 本单位数量
                             */
                            money = NumberUtils.multiply(NumberUtils.divide(bigDtlList.get(i).getSalePrice(),
                                    // 大单位与标准库存单位的转换比率为空或零返回1
                                    goodsVo.getLuQty() == null || !NumberUtils.isNotZero(goodsVo.getLuQty()) ? BigDecimal.ONE : goodsVo.getLuQty()), bigDtlList.get(i).getShipQty());

                        }
                    } else if (bigDtlList.get(i).getShipUnit().equals(goodsVo.getMidUnit())) {
                        // For example, price 60 with luQty 12, midQty 6 and ship quantity 2 gives
                        // 60 / 12 × 6 × 2 = 60. midQty has no fallback for null or zero.
                        if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            /*
                             * 三单位商品：
                             *  本单位零售价 = 售批计量单位零售价 / 售批计量单位与计量单位的倍率 * 中单位数量与大单位数量的倍率
                             *  本单位数量 = 计量数量
                             *  本单位总价（明细）= 本单位零售价 * 本单位数量
                             */
                            money = NumberUtils.multiply(NumberUtils.multiply(
                                    NumberUtils.divide(bigDtlList.get(i).getSalePrice(),
                                            goodsVo.getLuQty() == null || !NumberUtils.isNotZero(goodsVo.getLuQty()) ? BigDecimal.ONE : goodsVo.getLuQty()),
                                    goodsVo.getMidQty()), bigDtlList.get(i).getShipQty());

                        }
                    }

                    /* 按折扣率（百分比）折算金额，折扣率为零时按100计 */
                    money = NumberUtils.multiply(money, NumberUtils.divide(NumberUtils.isNotZero(bigDtlList.get(i).getDiscountRate())
                            ? bigDtlList.get(i).getDiscountRate() : new BigDecimal(100), new BigDecimal(100)));

                    // The rate is a percentage, so 90 turns 30 into 27. A zero rate counts as 100,
                    // which keeps the line at full price.
                    bigDtlList.get(i).setMoney(money);
                    bigUnitTotalMoney = NumberUtils.add(bigUnitTotalMoney, money);
                }

            }

            /* 累加中单位总价（明细） */
            if (CollectionUtils.isNotEmpty(addedDtlList)) {
                for (int i = 0, len = addedDtlList.size(); i < len; i++) {
                    BigDecimal money = NumberUtils.multiply(NumberUtils.multiply(addedDtlList.get(i).getSalePrice(),
                            addedDtlList.get(i).getShipQty()), NumberUtils.divide(NumberUtils.isNotZero(addedDtlList.get(i).getDiscountRate()) ? addedDtlList.get(i).getDiscountRate() : new BigDecimal(100), new BigDecimal(100)));
                    addedDtlList.get(i).setMoney(money);

                    centerUnitTotalMoney = NumberUtils.add(centerUnitTotalMoney, money);
                }

            }
            /* 累加小单位总价（明细） */
            if (CollectionUtils.isNotEmpty(allDtlList)) {
                for (int i = 0, len = allDtlList.size(); i < len; i++) {
                    BigDecimal money = NumberUtils.multiply(NumberUtils.multiply(allDtlList.get(i).getSalePrice(),
                            allDtlList.get(i).getShipQty()), NumberUtils.divide(NumberUtils.isNotZero(allDtlList.get(i).getDiscountRate()) ? allDtlList.get(i).getDiscountRate() : new BigDecimal(100), new BigDecimal(100)));
                    allDtlList.get(i).setMoney(money);

                    smallUnitTotalMoney = NumberUtils.add(smallUnitTotalMoney, money);
                }

            }
        } else {
            // 大单位订单详情不为空
            if (bigOrderDtl != null) {
                BigDecimal money = BigDecimal.ZERO; // 金额
                // This is the same unit-by-unit pricing as the list branch, applied to the single
                // large-unit detail.
                if (bigOrderDtl.getShipUnit().equals(goodsVo.getLuUnit())) { // 大单位=售批计量单位
                    money = NumberUtils.multiply(bigOrderDtl.getSalePrice(), bigOrderDtl.getShipQty());// 本单位总价（明细）= 本单位零售价 * 本单位数量

                } else if (bigOrderDtl.getShipUnit().equals(goodsVo.getUnit())) { // 大单位=计量单位
                    if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                        /**
                        大散商品：
                        本单位零售价 = 售批计量单位零售价 / 售批计量单位与计量单位的倍率
                        本单位数量 = 计量数量
                        本单位总价（明细）= 本单位零售价 * 本单位数量
                         */
                        money = NumberUtils.multiply(NumberUtils.divide(bigOrderDtl.getSalePrice(),
                                // 大单位与标准库存单位的转换比率为空或零返回1
                                goodsVo.getLuQty() == null || !NumberUtils.isNotZero(goodsVo.getLuQty()) ? BigDecimal.ONE : goodsVo.getLuQty()), bigOrderDtl.getShipQty());

                    }
                } else if (bigOrderDtl.getShipUnit().equals(goodsVo.getMidUnit())) {
                    if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        /*
                         * 三单位商品：
                         *  本单位零售价 = 售批计量单位零售价 / 售批计量单位与计量单位的倍率 * 中单位数量与大单位数量的倍率
                         *  本单位数量 = 计量数量
                         *  本单位总价（明细）= 本单位零售价 * 本单位数量
                         */
                        money = NumberUtils.multiply(NumberUtils.multiply(
                                NumberUtils.divide(bigOrderDtl.getSalePrice(),
                                        goodsVo.getLuQty() == null || !NumberUtils.isNotZero(goodsVo.getLuQty()) ? BigDecimal.ONE : goodsVo.getLuQty()),
                                goodsVo.getMidQty()), bigOrderDtl.getShipQty());

                    }
                }
                /* 按折扣率（百分比）折算金额，折扣率为零时按100计 */
                money = NumberUtils.multiply(money, NumberUtils.divide(NumberUtils.isNotZero(bigOrderDtl.getDiscountRate())
                        ? bigOrderDtl.getDiscountRate() : new BigDecimal(100), new BigDecimal(100)));
                bigOrderDtl.setMoney(money);
                bigUnitTotalMoney = NumberUtils.add(bigUnitTotalMoney, money);

            }
            // 中单位订单详情不为空
            if (centerOrderDtl != null) {
                BigDecimal money = NumberUtils.multiply(NumberUtils.multiply(centerOrderDtl.getSalePrice(), centerOrderDtl.getShipQty()),
                        NumberUtils.divide(NumberUtils.isNotZero(centerOrderDtl.getDiscountRate()) ? centerOrderDtl.getDiscountRate() : new BigDecimal(100), new BigDecimal(100)));// 本单位总价（明细）= 本单位零售价 * 本单位数量
                centerOrderDtl.setMoney(money);
                centerUnitTotalMoney = NumberUtils.add(centerUnitTotalMoney, money);


            }

            // 小单位订单详情不为空
            if (smallOrderDtl != null) {
                BigDecimal money = NumberUtils.multiply(NumberUtils.multiply(smallOrderDtl.getSalePrice(), smallOrderDtl.getShipQty()),
                        NumberUtils.divide(NumberUtils.isNotZero(smallOrderDtl.getDiscountRate()) ? smallOrderDtl.getDiscountRate() : new BigDecimal(100), new BigDecimal(100)));// 本单位总价（明细）= 本单位零售价 * 本单位数量
                smallOrderDtl.setMoney(money);
                smallUnitTotalMoney = NumberUtils.add(smallUnitTotalMoney, money);
            }
        }
        BigDecimal total = NumberUtils.add(NumberUtils.add(bigUnitTotalMoney, centerUnitTotalMoney),
                smallUnitTotalMoney);
        // On overflow the method returns before the total is shown and before the three details
        // get their unit totals, but the per-line money set above has already been written.
        if (FieldLengthLimit.isGreaterThanMax(total.doubleValue())) {
            ToastUtils.showShort(R.string.toast_money_beyond_max);
            return;
        }

        // The total is shown with digit grouping, and the cursor is moved to the end so further
        // typing appends.
        discountRateEdit.setText(NumberFormatUtils.formatToGroupDecimal(total)); // 显示货款总额
        discountRateEdit.setSelection(discountRateEdit.getText().length()); // 光标移至最后
        // These overwrite the money set on the single details. In the fallback branch the values
        // are the same; in the list branch each detail gets the sum of its list. All three details
        // must be non-null here.
        bigOrderDtl.setMoney(bigUnitTotalMoney); // 更新大单位详情金额
        centerOrderDtl.setMoney(centerUnitTotalMoney); // 更新中单位详情金额
        smallOrderDtl.setMoney(smallUnitTotalMoney); // 更新小单位详情金额
    }

    /**
     * 更新整张订单的折扣率
     */
    private void syncDiscountRate() {
        // The first non-zero rate, in the order big, center, small, is copied to the other two. If
        // all three are zero, all become 100. All three details must be non-null.
        if (NumberUtils.isNotZero(bigOrderDtl.getDiscountRate()) || NumberUtils.isNotZero(centerOrderDtl.getDiscountRate())
                || NumberUtils.isNotZero(smallOrderDtl.getDiscountRate())) {
            if (NumberUtils.isNotZero(bigOrderDtl.getDiscountRate())) {
                centerOrderDtl.setDiscountRate(bigOrderDtl.getDiscountRate());
                smallOrderDtl.setDiscountRate(bigOrderDtl.getDiscountRate());

            } else if (NumberUtils.isNotZero(centerOrderDtl.getDiscountRate())) {
                bigOrderDtl.setDiscountRate(centerOrderDtl.getDiscountRate());
                smallOrderDtl.setDiscountRate(centerOrderDtl.getDiscountRate());

            } else if (NumberUtils.isNotZero(smallOrderDtl.getDiscountRate())) {
                bigOrderDtl.setDiscountRate(smallOrderDtl.getDiscountRate());
                centerOrderDtl.setDiscountRate(smallOrderDtl.getDiscountRate());

            }
        } else {
            bigOrderDtl.setDiscountRate(new BigDecimal(100));
            centerOrderDtl.setDiscountRate(new BigDecimal(100));
            smallOrderDtl.setDiscountRate(new BigDecimal(100));

        }

    }

    /**
     * The cursor is placed after the new remark text.
     */
    private void setRemarkText(int resId) {
        discountEditText.setText(getString(resId));
        discountEditText.setSelection(discountEditText.getText().toString().length());
    }

    /**
     * Loads the sale and gift lists from billing and builds one available-period entry for each
     * distinct production date found in them.
     */
    private void loadAvailablePeriods() {
        /*1、生成商品零售明细、赠品零售明细列表*/
        if (billing != null) {
            // Absent or empty billing lists are replaced by new empty lists, so every list field
            // is non-null after this block.
            allDtlList = CollectionUtils.isNotEmpty(billing.getOrderDtlSmallList()) ? billing
                    .getOrderDtlSmallList() : new ArrayList<OrderDtlVo>();
            addedDtlList = CollectionUtils.isNotEmpty(billing.getOrderDtlCenterList()) ? billing
                    .getOrderDtlCenterList() : new ArrayList<OrderDtlVo>();
            bigDtlList = CollectionUtils.isNotEmpty(billing.getOrderDtlBigList()) ? billing
                    .getOrderDtlBigList() : new ArrayList<OrderDtlVo>();
            deletedDtlList = CollectionUtils.isNotEmpty(billing.getGiftSmallList()) ? billing
                    .getGiftSmallList() : new ArrayList<OrderDtlVo>();
            giftCenter = CollectionUtils.isNotEmpty(billing.getGiftCenterList()) ? billing
                    .getGiftCenterList() : new ArrayList<OrderDtlVo>();
            confirmedDtlList = CollectionUtils.isNotEmpty(billing.getGiftBigList()) ? billing
                    .getGiftBigList() : new ArrayList<OrderDtlVo>();

        } else {
            allDtlList = new ArrayList<OrderDtlVo>();
            addedDtlList = new ArrayList<OrderDtlVo>();
            bigDtlList = new ArrayList<OrderDtlVo>();
            deletedDtlList = new ArrayList<OrderDtlVo>();
            giftCenter = new ArrayList<OrderDtlVo>();
            confirmedDtlList = new ArrayList<OrderDtlVo>();


        }
        /*2、收集生产日期并过滤重复数据*/
        List<String> dateList = new ArrayList<String>();
        if (CollectionUtils.isNotEmpty(allDtlList)) {
            for (OrderDtlVo dtl : allDtlList) {
                // Null entries and entries without a production date are skipped.
                if (dtl != null && StringUtils.isNotEmpty(dtl.getProductionDate())) {
                    dateList.add(dtl.getProductionDate());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(addedDtlList)) {
            for (OrderDtlVo dtl : addedDtlList) {
                if (dtl != null && StringUtils.isNotEmpty(dtl.getProductionDate())) {
                    if (dtl != null && StringUtils.isNotEmpty(dtl.getProductionDate())) {
                        dateList.add(dtl.getProductionDate());
                    }
                }
            }
        }
        if (CollectionUtils.isNotEmpty(bigDtlList)) {
            for (OrderDtlVo dtl : bigDtlList) {
                if (dtl != null && StringUtils.isNotEmpty(dtl.getProductionDate())) {
                    dateList.add(dtl.getProductionDate());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(deletedDtlList)) {
            for (OrderDtlVo dtl : deletedDtlList) {
                if (dtl != null && StringUtils.isNotEmpty(dtl.getProductionDate())) {
                    dateList.add(dtl.getProductionDate());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(giftCenter)) {
            for (OrderDtlVo dtl : giftCenter) {
                if (dtl != null && StringUtils.isNotEmpty(dtl.getProductionDate())) {
                    dateList.add(dtl.getProductionDate());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(confirmedDtlList)) {
            for (OrderDtlVo dtl : confirmedDtlList) {
                if (dtl != null && StringUtils.isNotEmpty(dtl.getProductionDate())) {
                    dateList.add(dtl.getProductionDate());
                }
            }
        }
        // 如果列表不为空
        if (CollectionUtils.isNotEmpty(dateList)) {
            // Keeps the first occurrence of each date in list order. Dates are compared as exact
            // strings, so two spellings of the same day stay separate.
            Set set = new HashSet();
            List newLists = new ArrayList();
            for (Object aLists : dateList) {
                // HashSet的add方法：当Set中尚未存在相同元素时，返回true
                // 当Set中已经有相同元素时，返回false
                // 那么当Set中没有此list元素时，在将元素添加到Set的同时，将该元素加入newLists，
                // 如果已经有此list元素，也就不会将该元素加入到newLists了
                if (set.add(aLists)) {
                    newLists.add(aLists);
                }
            }
            dateList.clear();
            dateList.addAll(newLists);
        }
        /*3、整理产品生产日期*/
        if (CollectionUtils.isNotEmpty(dateList)) {
            //产品生产日期列表
            availablePeriodList = new ArrayList<GoodsStockAvailablePeriod>();
            // If no dates are found, availablePeriodList and the adapter keep their previous
            // contents. While the list is still null, updateTotalMoney prices the single details
            // instead.
            for (String productionDate : dateList) {
                GoodsStockAvailablePeriod availablePeriod = new GoodsStockAvailablePeriod();
                availablePeriod.setProductionDate(productionDate);
                availablePeriodList.add(availablePeriod);
            }

            // periodAdapter must already exist when this runs.
            periodAdapter.notifyDataSetChanged(availablePeriodList);
        }
    }
}
