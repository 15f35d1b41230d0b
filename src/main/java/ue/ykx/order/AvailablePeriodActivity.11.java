package ue.ykx.order;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.ToastUtils;

/**
 * 订货-选择数量，*有效期
 */
@NBSInstrumented
public class AvailablePeriodActivity extends BaseActivity implements View.OnClickListener {
    private Billing billing;        /** 订货单 */

    private OrderDtlVo bigUnitDtl;      /** 订货-大单位明细 */
    private OrderDtlVo centerOrderDtl;      /** 订货-中单位明细 */
    private OrderDtlVo smallUnitDtl;     /** 订货-小单位明细 */

    private List<OrderDtlVo> bigDtlList;        /** 订货列表-大单位明细 */
    private List<OrderDtlVo> centerOrderDtls;        /** 订货列表-中单位明细 */
    private List<OrderDtlVo> smallDtlList;       /** 订货列表-小单位明细 */

    private OrderDtlVo bigGiftDtl;        /** 赠送-大单位明细 */
    private OrderDtlVo centerGiftDtl;        /** 赠送-中单位明细 */
    private OrderDtlVo smallGiftDtl;        /** 赠送-小单位明细 */

    private List<OrderDtlVo> bigGiftDtls;        /** 赠送列表-大单位明细 */
    private List<OrderDtlVo> centerGiftDtls;        /** 赠送列表-中单位明细 */
    private List<OrderDtlVo> smallGiftDtls;              /** 赠送列表-小单位明细 */

    private TextView returnReasonView;  /** 退货原因 */
    private EditText remarkEdit;        /** 备注 */
    private EditText discountEditText;  /** 折扣率 */

    private boolean isBillingReturn = false;     /** 是否退货 */
    private boolean isModified = false;
    /**
     * Order type code. 41 together with isBillingReturn enables the return-reason handling, and 2
     * widens the car-stock cap in confirm().
     */
    private int orderType2;         /** 单据类型2 */

    private GoodsVo goods;       /** 商品信息 */
    /**
     * Sellable quantity in small units, used as the upper bound for non-car-sale orders when
     * non-zero.
     */
    private BigDecimal availableQty;     /** 可销售量 - 小单位 */
    /**
     * Selects car-sale validation in confirm(): the goods qty cap instead of the availableQty cap.
     */
    private boolean availablePeriodMode;        /** 有效期模式 */
    private boolean allowBeyondApQty;       /** 是否允许超出车销数量 */
    private boolean allowBeyondSaleQty;         /** 是否允许超出最大上限 */
    /**
     * Starts at 100, which lies inside the 1 to 200 range confirm() accepts.
     */
    private BigDecimal currentDiscountRate = new BigDecimal(100);     /** 当前折扣率 */

    private TextView giftTypeView;      /** 赠送类型 */


    /**
     * Checks the entered quantities, prices and discount, writes the form fields onto every
     * detail, stores the details on the billing, and returns it to the caller. Any failed check
     * shows a toast and returns early, leaving the screen open and the result unset.
     */
    private void confirm() {
        // 有订货数量时单价不能为零
        if (smallUnitDtl != null && NumberUtils.isNotZero(smallUnitDtl.getSaleQty()) && !NumberUtils.isNotZero(smallUnitDtl.getSalePrice())) {
            ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(smallUnitDtl.getGoodsName()) + "\u201d"
                    + getString(R.string.dialog_price_zero1));
            return;
        } else if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty()) && !NumberUtils.isNotZero(centerOrderDtl.getSalePrice())) {
            ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(bigUnitDtl.getGoodsName()) + "\u201d"
                    + getString(R.string.dialog_center_price_zero1));
            return;
        } else if (bigUnitDtl != null && NumberUtils.isNotZero(bigUnitDtl.getSaleQty()) && !NumberUtils.isNotZero(bigUnitDtl.getSalePrice())) {
            ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(bigUnitDtl.getGoodsName()) + "\u201d"
                    + getString(R.string.dialog_lu_price_zero1));
            return;
        }

        // The return reason is copied only when orderType2 is 41 and this is a return. It is
        // required only if isModified is set.
        if (orderType2 == 41 && isBillingReturn) {  // 退货
            if (BooleanUtils.isTrue(isModified) && orderType2 == 41
                    && StringUtils.isEmpty(returnReasonView.getText().toString())) {
                ToastUtils.showLong("退货原因不能为空!");
                return;
            }
            if (bigUnitDtl != null) {
                bigUnitDtl.setReturnReason(ObjectUtils.toString(returnReasonView.getText().toString()));
            }
            if (centerOrderDtl != null) {
                centerOrderDtl.setReturnReason(ObjectUtils.toString(returnReasonView.getText().toString()));
            }
            if (smallUnitDtl != null) {
                smallUnitDtl.setReturnReason(ObjectUtils.toString(returnReasonView.getText().toString()));
            }

            if (bigGiftDtl != null) {
                bigGiftDtl.setReturnReason(ObjectUtils.toString(returnReasonView.getText().toString()));
            }
            if (centerGiftDtl != null) {
                centerGiftDtl.setReturnReason(ObjectUtils.toString(returnReasonView.getText().toString()));
            }
            if (smallGiftDtl != null) {
                smallGiftDtl.setReturnReason(ObjectUtils.toString(returnReasonView.getText().toString()));
            }
        }

        // 折扣率须在 1 到 200 之间
        if (NumberUtils.toBigDecimal(discountEditText.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1
                || NumberUtils.toBigDecimal(discountEditText.getText().toString().trim()).compareTo(new BigDecimal(200)) == 1) {
            ToastUtils.showShort(R.string.discount_tips_two);
            return;
        }

        // The same remark goes onto all six details that exist.
        if (bigUnitDtl != null) {
            bigUnitDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (centerOrderDtl != null) {
            centerOrderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (smallUnitDtl != null) {
            smallUnitDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }

        if (bigGiftDtl != null) {
            bigGiftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (centerGiftDtl != null) {
            centerGiftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (smallGiftDtl != null) {
            smallGiftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }


        // 设置赠品类型
        if (bigGiftDtl != null) {
            bigGiftDtl.setGiftType(ObjectUtils.toString(giftTypeView.getText().toString()));
        }
        if (centerGiftDtl != null) {
            centerGiftDtl.setGiftType(ObjectUtils.toString(giftTypeView.getText().toString()));
        }
        if (smallGiftDtl != null) {
            smallGiftDtl.setGiftType(ObjectUtils.toString(giftTypeView.getText().toString()));
        }

        //判断销售折扣率的值是否已经更改
        if (bigUnitDtl.getDiscountRate() != null) {
            if (NumberUtils.isNotZero(currentDiscountRate) && currentDiscountRate.compareTo(bigUnitDtl.getDiscountRate()) != 0) {
                bigUnitDtl.setIsUpateDiscountRate(true);
                centerOrderDtl.setIsUpateDiscountRate(true);
                smallUnitDtl.setIsUpateDiscountRate(true);
            }
        } else if (centerOrderDtl.getDiscountRate() != null) {
            if (NumberUtils.isNotZero(currentDiscountRate) && currentDiscountRate.compareTo(centerOrderDtl.getDiscountRate()) != 0) {
                bigUnitDtl.setIsUpateDiscountRate(true);
                centerOrderDtl.setIsUpateDiscountRate(true);
                smallUnitDtl.setIsUpateDiscountRate(true);
            }
        } else {
            if (smallUnitDtl.getDiscountRate() != null) {
                if (NumberUtils.isNotZero(currentDiscountRate) && currentDiscountRate.compareTo(smallUnitDtl.getDiscountRate()) != 0) {
                    bigUnitDtl.setIsUpateDiscountRate(true);
                    centerOrderDtl.setIsUpateDiscountRate(true);
                    smallUnitDtl.setIsUpateDiscountRate(true);
                }
            }
        }

        // Runs after remarks, reasons and gift types are written, so the details stored on the
        // billing already carry them. It also runs before the totals are taken and before the
        // later checks can return, so the billing is updated even when confirm() stops early.
        updateBilling();

        // orderSaleQty sums saleQty over the six single details. giftSaleQty sums saleQty over the
        // period-detail lists, and orderQtySum sums their qty.
        BigDecimal orderSaleQty = BigDecimal.ZERO;      /** 订货数量 */
        BigDecimal giftSaleQty = BigDecimal.ZERO;       /** 效期明细订货数量 */

        BigDecimal orderQtySum = BigDecimal.ZERO;        /** 记录订货中每个记录的明细数量 */

        BigDecimal luQty = goods != null ? goods.getLuQty() : BigDecimal.ZERO;          /** 路 */
        BigDecimal midQty = goods != null ? goods.getMidQty() : BigDecimal.ZERO;        /** 中包装 */

        // 汇总订货数量和效期明细数量
        if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            // 计算单据的订货数量
            if (NumberUtils.isNotZero(luQty) && bigUnitDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, bigUnitDtl.getSaleQty());
            }
            if (NumberUtils.isNotZero(luQty) && bigGiftDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, bigGiftDtl.getSaleQty());
            }
            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(bigDtlList)) {
                for (OrderDtlVo orderDtl : bigDtlList) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(bigGiftDtls)) {
                for (OrderDtlVo orderDtl : bigGiftDtls) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }

            if (NumberUtils.isNotZero(midQty) && centerOrderDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, centerOrderDtl.getSaleQty());
            }
            if (NumberUtils.isNotZero(midQty) && centerGiftDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, centerGiftDtl.getSaleQty());
            }
            if (NumberUtils.isNotZero(midQty) && CollectionUtils.isNotEmpty(centerOrderDtls)) {
                for (OrderDtlVo orderDtl : centerOrderDtls) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
            if (NumberUtils.isNotZero(midQty) && CollectionUtils.isNotEmpty(centerGiftDtls)) {
                for (OrderDtlVo orderDtl : centerGiftDtls) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }

            if (smallUnitDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, smallUnitDtl.getSaleQty());
            }
            if (smallGiftDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, smallGiftDtl.getSaleQty());
            }
            if (CollectionUtils.isNotEmpty(smallDtlList)) {
                for (OrderDtlVo orderDtl : smallDtlList) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
            if (CollectionUtils.isNotEmpty(smallGiftDtls)) {
                for (OrderDtlVo orderDtl : smallGiftDtls) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
        } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            // 计算单据的订货数量
            if (NumberUtils.isNotZero(luQty) && bigUnitDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, bigUnitDtl.getSaleQty());
            }
            if (NumberUtils.isNotZero(luQty) && bigGiftDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, bigGiftDtl.getSaleQty());
            }
            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(bigDtlList)) {
                for (OrderDtlVo orderDtl : bigDtlList) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(bigGiftDtls)) {
                for (OrderDtlVo orderDtl : bigGiftDtls) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }

            if (smallUnitDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, smallUnitDtl.getSaleQty());
            }
            if (smallGiftDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, smallGiftDtl.getSaleQty());
            }
            if (CollectionUtils.isNotEmpty(smallDtlList)) {
                for (OrderDtlVo orderDtl : smallDtlList) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
            if (CollectionUtils.isNotEmpty(smallGiftDtls)) {
                for (OrderDtlVo orderDtl : smallGiftDtls) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
        } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            // 计算单据的订货数量
            if (bigUnitDtl != null) {
                orderSaleQty = bigUnitDtl.getSaleQty();
            }
            if (bigGiftDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, bigGiftDtl.getSaleQty());
            }
            if (CollectionUtils.isNotEmpty(bigDtlList)) {
                for (OrderDtlVo orderDtl : bigDtlList) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
            if (CollectionUtils.isNotEmpty(bigGiftDtls)) {
                for (OrderDtlVo orderDtl : bigGiftDtls) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
        } else {
            // 计算单据的订货数量
            if (smallUnitDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, smallUnitDtl.getSaleQty());
            }
            if (smallGiftDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, smallGiftDtl.getSaleQty());
            }
            if (CollectionUtils.isNotEmpty(smallDtlList)) {
                for (OrderDtlVo orderDtl : smallDtlList) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
            if (CollectionUtils.isNotEmpty(smallGiftDtls)) {
                for (OrderDtlVo orderDtl : smallGiftDtls) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
        }

        // 有效期明细有数量的情况下，校验数量
        if (NumberUtils.isNotZero(giftSaleQty)) {
            if (availablePeriodMode) {
                // Once any period detail holds a quantity, the unit-level order total must match
                // the period-detail total exactly. For example, 3 big plus 2 small against period
                // lists summing to 5 passes, but 6 fails.
                if (orderSaleQty.compareTo(giftSaleQty) != 0) {            // 商品订量和效期订量必须相等
                    ToastUtils.showShort("输入的商品订量和效期订量不相等，请调整后在提交");
                    return;
                }

                // Car-sale stock check: the order total may not exceed goods qty unless
                // allowBeyondApQty is set.
                if (availablePeriodMode && !allowBeyondApQty) {          // 车销商品，且不允许超出可销数量
                    BigDecimal qty = goods.getQty();

                    // For orderType2 2, the quantities already on the period-detail lists are
                    // added back to the stock cap. For example, goods qty 10 and orderQtySum 4
                    // allow up to 14, so 15 is rejected. Every other order type is capped at goods
                    // qty alone.
                    if (orderSaleQty.compareTo(orderType2 == 2 ? NumberUtils.add(qty, orderQtySum) : qty) == 1) {      // 可订货数量不够
                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                        return;
                    }
                }
            } else {        // 非车销
                if (!availablePeriodMode && orderSaleQty.compareTo(giftSaleQty) != 0) {            // 商品订量和效期订量必须相等
                    ToastUtils.showShort("输入的商品订量和效期订量不相等，请调整后在提交");
                    return;
                }

                // A zero availableQty is treated as "no limit" rather than "nothing available", so
                // this cap only applies when a non-zero sellable quantity is known.
                if (!availablePeriodMode && !allowBeyondSaleQty && NumberUtils.isNotZero(availableQty)) {     // 非车销商品，订货量不能超过可销售量
                    if (orderSaleQty.compareTo(availableQty) == 1) {
                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                        return;
                    }
                }
            }
        } else {        // 没有效期明细的情况下
            // With no period-detail quantity, the stock caps are only checked when something was
            // actually ordered.
            if (NumberUtils.isNotZero(orderSaleQty)) {
                if (availablePeriodMode && !allowBeyondApQty) {          // 车销商品，且不允许超出可销数量
                    if (orderSaleQty.compareTo(goods.getQty()) == 1) {        // 可订货数量不够
                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                        return;
                    }
                }
                if (!availablePeriodMode && !allowBeyondSaleQty && NumberUtils.isNotZero(availableQty)) {     // 非车销商品，订货量不能超过可销售量
                    if (orderSaleQty.compareTo(availableQty) == 1) {
                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                        return;
                    }
                }
            }
        }

        // The result travels back on the launching intent under the key "billing".
        Intent intent = getIntent();
        intent.putExtra("billing", billing);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Copies each detail onto the billing only if its saleQty is non-zero, and removes the slot
     * otherwise. This way the caller never receives empty lines.
     */
    private void updateBilling() {
        BigDecimal orderSaleQty = BigDecimal.ZERO;       /** 订货数量*/

        if (bigUnitDtl != null && NumberUtils.isNotZero(bigUnitDtl.getSaleQty())) {
            if (goods != null && goods.getSaleMode() != null
                    && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                    || goods.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                orderSaleQty =  bigUnitDtl.getSaleQty();
            } else {
                orderSaleQty =  bigUnitDtl.getSaleQty();
            }
        }

        if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty()) && goods != null && goods.getSaleMode()!=null
                && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            orderSaleQty = NumberUtils.add(orderSaleQty, centerOrderDtl.getSaleQty());
        }

        if (smallUnitDtl != null && NumberUtils.isNotZero(smallUnitDtl.getSaleQty())) {
            NumberUtils.add(orderSaleQty, smallUnitDtl.getSaleQty());
        }

        BigDecimal giftSaleQty = BigDecimal.ZERO;       /** 赠送数量*/

        if (bigGiftDtl != null && NumberUtils.isNotZero(bigGiftDtl.getSaleQty())) {
            if (goods != null && goods.getSaleMode() != null
                    && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                    || goods.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                giftSaleQty =  bigGiftDtl.getSaleQty();
            } else {
                giftSaleQty =  bigGiftDtl.getSaleQty();
            }
        }

        if (centerGiftDtl != null && NumberUtils.isNotZero(centerGiftDtl.getSaleQty()) && goods != null && goods.getSaleMode()!=null
                && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            giftSaleQty = NumberUtils.add(giftSaleQty, centerGiftDtl.getSaleQty());
        }

        if (smallGiftDtl != null && NumberUtils.isNotZero(smallGiftDtl.getSaleQty())) {
            NumberUtils.add(giftSaleQty, smallGiftDtl.getSaleQty());
        }

        // Discount rates are synced before the details are stored on the billing.
        syncDiscountRates();
        // 保存当前单据的明细，以方便在外部获取此单据
        if (NumberUtils.isNotZero(bigUnitDtl.getSaleQty())) {
            billing.setOrderDtlBig(bigUnitDtl);           // 大单位订货
        } else {
            billing.removeOrderDtlBig();
        }

        if (NumberUtils.isNotZero(centerOrderDtl.getSaleQty())) {
            billing.setOrderDtlCenter(centerOrderDtl);     // 中单位订货
        } else {
            billing.removeOrderDtlCenter();
        }

        if (NumberUtils.isNotZero(smallUnitDtl.getSaleQty())) {
            billing.setOrderDtlSmall(smallUnitDtl);         // 小单位订货
        } else {
            billing.removeOrderDtlSmall();
        }

        if (bigGiftDtl != null && NumberUtils.isNotZero(bigGiftDtl.getSaleQty())) {
            billing.setGiftBig(bigGiftDtl);           // 大单位赠送
        } else {
            billing.removeGiftBig();
        }

        if (centerGiftDtl != null && NumberUtils.isNotZero(centerGiftDtl.getSaleQty())) {
            billing.setGiftCenter(centerGiftDtl);     // 中单位赠送
        } else {
            billing.removeGiftCenter();
        }

        if (smallGiftDtl != null && NumberUtils.isNotZero(smallGiftDtl.getSaleQty())) {
            billing.setGiftSmall(smallGiftDtl);         // 小单位赠送
        } else {
            billing.removeGiftSmall();
        }
    }

}
