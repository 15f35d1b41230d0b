package ue.ykx.logistics_application.view;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.ToastUtils;

/**
 * Edits one goods entry of a billing across its big, centre and small sale lines and their gift
 * lines, and passes the billing back as the activity result.
 */
@NBSInstrumented
public class LogisticalAvailablePeriodDeliveryActivity extends BaseActivity implements View.OnClickListener {

    private List<OrderDtlVo> allDtlList;            // 小件出货明细
    private List<OrderDtlVo> deletedDtlList;        // 小件赠品出货明细
    private Billing billing;

    private EditText amountEdit;                // 单价
    private EditText bigPriceEdit;              // 整件单价
    private EditText centerPriceEdit;           // 中包单价

    private EditText discountEditText;

    private TextView deliveryDateText;             // 退货原因
    private TextView giftTypeView;                 // 赠品类型
    private EditText remarkEdit;                   // 行备注
    private GoodsVo goodsVo;

    private OrderDtlVo bigOrderDtl;             // 整件订货明细
    private OrderDtlVo centerOrderDtl;          // 中包销售明细
    private OrderDtlVo smallOrderDtl;           // 小件订货明细

    private OrderDtlVo bigGiftDtl;              // 整件的赠品明细
    private OrderDtlVo centerGiftDtl;           // 中包的赠品明细
    private OrderDtlVo giftSmallOrderDtl;         // 小件的赠品明细

    private List<OrderDtlVo> confirmedDtlList;       // 整件赠品出货明细

    private List<OrderDtlVo> giftCenter;             // 中包赠品出货明细

    private List<OrderDtlVo> addedDtlList;           // 中包出货明细

    private List<OrderDtlVo> bigDtlList;            // 整件出货明细

    /**
     * 价格来源
     */
    private String priceSource;

    private int billType;

    private boolean billingReturn = false;

    /**
     * Holds the discount as a number from 1 to 100. It starts at 100, and confirm compares it with
     * the lines' stored discount rates.
     */
    private BigDecimal currentDiscountRate = new BigDecimal(100);

    /**
     * Validates the edits, writes the shared fields onto each line, checks shipped against sold
     * quantities, and returns the billing to the caller under the extra "billing". Any failed
     * check shows a toast and leaves the screen open with the earlier writes already applied.
     */
    private void confirm() {
        // For billType 41 or a return billing, the text of deliveryDateText is copied to every
        // existing line as its return reason, and the zero-price check is skipped.
        if (billType == 41 || billingReturn) {
            if (bigOrderDtl != null) {
                bigOrderDtl.setReturnReason(ObjectUtils.toString(deliveryDateText.getText().toString()));
            }
            if (centerOrderDtl != null) {
                centerOrderDtl.setReturnReason(ObjectUtils.toString(deliveryDateText.getText().toString()));
            }
            if (smallOrderDtl != null) {
                smallOrderDtl.setReturnReason(ObjectUtils.toString(deliveryDateText.getText().toString()));
            }
            if (bigGiftDtl != null) {
                bigGiftDtl.setReturnReason(ObjectUtils.toString(deliveryDateText.getText().toString()));
            }
            if (centerGiftDtl != null) {
                centerGiftDtl.setReturnReason(ObjectUtils.toString(deliveryDateText.getText().toString()));
            }
            if (giftSmallOrderDtl != null) {
                giftSmallOrderDtl.setReturnReason(ObjectUtils.toString(deliveryDateText.getText().toString()));
            }
        } else {
            // Only the first line with a nonzero quantity and a zero price is reported, checked in
            // the order small, centre, big. The method then returns without saving anything.
            if (smallOrderDtl != null && (NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) && !NumberUtils.isNotZero(smallOrderDtl.getSalePrice())) {
                ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(smallOrderDtl.getGoodsName()) + "\u201d" + getString(R.string.dialog_price_zero1));
                return;
            } else if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty()) && !NumberUtils.isNotZero(centerOrderDtl.getSalePrice())) {
                ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(centerOrderDtl.getGoodsName()) + "\u201d" + getString(R.string.dialog_center_price_zero1));
                return;
            } else if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty()) && !NumberUtils.isNotZero(bigOrderDtl.getSalePrice())) {
                ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(bigOrderDtl.getGoodsName()) + "\u201d" + getString(R.string.dialog_lu_price_zero1));
                return;
            }
        }
        // The discount must lie between 1 and 100 inclusive. A value outside that range shows a
        // toast and stops before any remark, gift type or quantity is written.
        if (NumberUtils.toBigDecimal(discountEditText.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1 || NumberUtils.toBigDecimal(discountEditText.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1) {
            ToastUtils.showShort(R.string.discount_tips);
            return;
        }
        // Remarks go to every line that exists, sale and gift alike. The gift type goes only to
        // the gift lines.
        if (bigOrderDtl != null) {
            bigOrderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (centerOrderDtl != null) {
            centerOrderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (smallOrderDtl != null) {
            smallOrderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (bigGiftDtl != null) {
            bigGiftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (centerGiftDtl != null) {
            centerGiftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (giftSmallOrderDtl != null) {
            giftSmallOrderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (bigGiftDtl != null) {
            bigGiftDtl.setGiftType(ObjectUtils.toString(giftTypeView.getText().toString()));
        }
        if (centerGiftDtl != null) {
            centerGiftDtl.setGiftType(ObjectUtils.toString(giftTypeView.getText().toString()));
        }
        if (giftSmallOrderDtl != null) {
            giftSmallOrderDtl.setGiftType(ObjectUtils.toString(giftTypeView.getText().toString()));
        }
        // The current rate is compared with the first non-null rate, tried in the order big,
        // centre, small. When it differs, all three lines are flagged together. A current rate of
        // zero never sets the flag.
        if (bigOrderDtl.getDiscountRate() != null) {
            if (NumberUtils.isNotZero(currentDiscountRate)) {//若折扣不为0
                if (currentDiscountRate.compareTo(bigOrderDtl.getDiscountRate()) != 0) {//与原来的折扣不一致时
                    bigOrderDtl.setIsUpateDiscountRate(true);
                    centerOrderDtl.setIsUpateDiscountRate(true);
                    smallOrderDtl.setIsUpateDiscountRate(true);
                }
            }
        } else if (centerOrderDtl.getDiscountRate() != null) {
            if (NumberUtils.isNotZero(currentDiscountRate)) {//若折扣不为0
                if (currentDiscountRate.compareTo(centerOrderDtl.getDiscountRate()) != 0) {//与原来的折扣不一致时
                    bigOrderDtl.setIsUpateDiscountRate(true);
                    centerOrderDtl.setIsUpateDiscountRate(true);
                    smallOrderDtl.setIsUpateDiscountRate(true);
                }
            }
        } else if (smallOrderDtl.getDiscountRate() != null) {
            if (NumberUtils.isNotZero(currentDiscountRate)) {//若折扣不为0
                if (currentDiscountRate.compareTo(smallOrderDtl.getDiscountRate()) != 0) {//与原来的折扣不一致时
                    bigOrderDtl.setIsUpateDiscountRate(true);
                    centerOrderDtl.setIsUpateDiscountRate(true);
                    smallOrderDtl.setIsUpateDiscountRate(true);
                }
            }
        }

        BigDecimal saleQty = BigDecimal.ZERO;        // 销售数量
        BigDecimal giftSaleQty = BigDecimal.ZERO;    // 赠品销售数量
        BigDecimal shipQty = BigDecimal.ZERO;        // 出货数量
        BigDecimal giftShipQty = BigDecimal.ZERO;    // 赠品出货数量

        BigDecimal luQty;
        if (goodsVo != null) {
            luQty = goodsVo.getLuQty();
        } else {
            luQty = BigDecimal.ZERO;
        }

        BigDecimal midQty;
        if (goodsVo != null) {
            midQty = goodsVo.getMidQty();
        } else {
            midQty = BigDecimal.ZERO;
        }

        // Every sale and ship quantity is brought to the base unit before comparing. For example,
        // with luQty 24 and midQty 6, sale rows of 2 large, 3 middle and 5 base give saleQty 2*24
        // + 3*6 + 5 = 71.
        if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            // 三单位商品
            // 整件销售数量 = 整件销售数量 * 整件换算数量
            if (NumberUtils.isNotZero(luQty) && bigOrderDtl != null) {
                saleQty = NumberUtils.add(saleQty, NumberUtils.multiply(bigOrderDtl.getSaleQty(), luQty));
            }
            // 整件赠品销售数量 = 整件赠品销售数量 * 整件换算数量
            if (NumberUtils.isNotZero(luQty) && bigGiftDtl != null) {
                giftSaleQty = NumberUtils.add(giftSaleQty, NumberUtils.multiply(bigGiftDtl.getSaleQty(), luQty));
            }
            // 整件出货数量之和 = 所有整件出货数量之和 * 整件换算数量
            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(bigDtlList)) {
                for (OrderDtlVo dtl : bigDtlList) {
                    shipQty = NumberUtils.add(shipQty, NumberUtils.multiply(dtl.getShipQty(), luQty));
                }
            }
            // 整件赠品出货数量之和 = 所有整件赠品出货数量之和 * 整件换算数量
            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(confirmedDtlList)) {
                for (OrderDtlVo dtl : confirmedDtlList) {
                    giftShipQty = NumberUtils.add(giftShipQty, NumberUtils.multiply(dtl.getShipQty(), luQty));
                }
            }
            // 中包销售数量 = 中包销售数量 * 中包数量
            if (NumberUtils.isNotZero(midQty) && centerOrderDtl != null) {
                saleQty = NumberUtils.add(saleQty, NumberUtils.multiply(centerOrderDtl.getSaleQty(), midQty));
            }
            // 中包赠品销售数量 = 中包赠品销售数量 * 中包数量
            if (NumberUtils.isNotZero(midQty) && centerGiftDtl != null) {
                giftSaleQty = NumberUtils.add(giftSaleQty, NumberUtils.multiply(centerGiftDtl.getSaleQty(), midQty));
            }
            // 中包出货数量之和 = 所有中包出货数量之和 * 中包数量
            if (NumberUtils.isNotZero(midQty) && CollectionUtils.isNotEmpty(addedDtlList)) {
                for (OrderDtlVo dtl : addedDtlList) {
                    shipQty = NumberUtils.add(shipQty, NumberUtils.multiply(dtl.getShipQty(), midQty));
                }
            }
            // 中包赠品出货数量之和 = 所有中包赠品出货数量之和 * 中包数量
            if (NumberUtils.isNotZero(midQty) && CollectionUtils.isNotEmpty(giftCenter)) {
                for (OrderDtlVo dtl : giftCenter) {
                    giftShipQty = NumberUtils.add(giftShipQty, NumberUtils.multiply(dtl.getShipQty(), midQty));
                }
            }
            // 小件销售数量
            if (smallOrderDtl != null) {
                saleQty = NumberUtils.add(saleQty, smallOrderDtl.getSaleQty());
            }
            // 小件赠品销售数量
            if (giftSmallOrderDtl != null) {
                giftSaleQty = NumberUtils.add(giftSaleQty, giftSmallOrderDtl.getSaleQty());
            }
            // 小件出货数量之和
            if (CollectionUtils.isNotEmpty(allDtlList)) {
                for (OrderDtlVo dtl : allDtlList) {
                    shipQty = NumberUtils.add(shipQty, dtl.getShipQty());
                }
            }
            // 小件赠品出货数量之和
            if (CollectionUtils.isNotEmpty(deletedDtlList)) {
                for (OrderDtlVo dtl : deletedDtlList) {
                    giftShipQty = NumberUtils.add(giftShipQty, dtl.getShipQty());
                }
            }
        } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            // 两单位商品
            // 整件销售数量 = 整件销售数量 * 整件换算数量
            if (NumberUtils.isNotZero(luQty) && bigOrderDtl != null) {
                saleQty = NumberUtils.add(saleQty, NumberUtils.multiply(bigOrderDtl.getSaleQty(), luQty));
            }
            // 赠品整件销售数量
            if (NumberUtils.isNotZero(luQty) && bigGiftDtl != null) {
                giftSaleQty = NumberUtils.add(giftSaleQty, NumberUtils.multiply(bigGiftDtl.getSaleQty(), luQty));
            }
            // 整件出货数量之和，按出货单位换算
            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(bigDtlList)) {
                // In two-unit mode each ship row is converted by its own ship unit. A row of 3 in
                // the large unit with luQty 12 adds 36, and a row of 3 in the base unit adds 3.
                // Rows whose unit matches neither, or is empty, are ignored.
                for (OrderDtlVo dtl : bigDtlList) {
                    if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getLuUnit())) {
                        shipQty = NumberUtils.add(shipQty, NumberUtils.multiply(dtl.getShipQty(), luQty));
                    } else if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getUnit())) {
                        shipQty = NumberUtils.add(shipQty, dtl.getShipQty());
                    }
                }
            }
            // 整件赠品出货数量之和，按出货单位换算
            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(confirmedDtlList)) {
                for (OrderDtlVo dtl : confirmedDtlList) {
                    if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getLuUnit())) {
                        giftShipQty = NumberUtils.add(giftShipQty, NumberUtils.multiply(dtl.getShipQty(), luQty));
                    } else if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getUnit())) {
                        giftShipQty = NumberUtils.add(giftShipQty, dtl.getShipQty());
                    }
                }
            }
            // 小件销售数量
            if (smallOrderDtl != null) {
                saleQty = NumberUtils.add(saleQty, smallOrderDtl.getSaleQty());
            }
            // 小件赠品销售数量
            if (giftSmallOrderDtl != null) {
                giftSaleQty = NumberUtils.add(giftSaleQty, giftSmallOrderDtl.getSaleQty());
            }
            // 小件出货数量之和
            if (CollectionUtils.isNotEmpty(allDtlList)) {
                for (OrderDtlVo dtl : allDtlList) {
                    shipQty = NumberUtils.add(shipQty, dtl.getShipQty());
                }
            }
            // 小件赠品出货数量之和
            if (CollectionUtils.isNotEmpty(deletedDtlList)) {
                for (OrderDtlVo dtl : deletedDtlList) {
                    giftShipQty = NumberUtils.add(giftShipQty, dtl.getShipQty());
                }
            }
        } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            // 整件销售商品
            // 整件销售数量
            if (bigOrderDtl != null) {
                saleQty = bigOrderDtl.getSaleQty();
            }
            // 整件赠送数量
            if (bigGiftDtl != null) {
                giftSaleQty = NumberUtils.add(giftSaleQty, bigGiftDtl.getSaleQty());
            }
            // 整件出货数量之和
            if (CollectionUtils.isNotEmpty(bigDtlList)) {
                for (OrderDtlVo dtl : bigDtlList) {
                    shipQty = NumberUtils.add(shipQty, dtl.getShipQty());
                }
            }
            // 整件赠品出货数量之和
            if (CollectionUtils.isNotEmpty(confirmedDtlList)) {
                for (OrderDtlVo dtl : confirmedDtlList) {
                    giftShipQty = NumberUtils.add(giftShipQty, dtl.getShipQty());
                }
            }
        } else {
            // 销售数量
            if (smallOrderDtl != null) {
                saleQty = NumberUtils.add(saleQty, smallOrderDtl.getSaleQty());
            }
            // 赠送数量
            if (giftSmallOrderDtl != null) {
                giftSaleQty = NumberUtils.add(giftSaleQty, giftSmallOrderDtl.getSaleQty());
            }
            // 出货数量之和
            if (CollectionUtils.isNotEmpty(allDtlList)) {
                for (OrderDtlVo dtl : allDtlList) {
                    shipQty = NumberUtils.add(shipQty, dtl.getShipQty());
                }
            }
            // 赠品出货数量之和
            if (CollectionUtils.isNotEmpty(deletedDtlList)) {
                for (OrderDtlVo dtl : deletedDtlList) {
                    giftShipQty = NumberUtils.add(giftShipQty, dtl.getShipQty());
                }
            }
        }
        // 判断出货数量大于销售数量
        if (shipQty.doubleValue() > saleQty.doubleValue()) {
            ToastUtils.showShort(R.string.toast_ship_num_beyond_sale_num);
            return;
        }
        // 判断赠品出货数量大于赠品销售数量
        if (giftShipQty.doubleValue() > giftSaleQty.doubleValue()) {
            ToastUtils.showShort(R.string.toast_gift_ship_num_beyond_gift_sale_num);
            return;
        }
        // Called only after both quantity checks pass, so the billing returned to the caller
        // always reflects quantities that passed validation.
        updateBillingShipQty();
        // 设置结果并关闭当前界面
        Intent intent = getIntent();
        intent.putExtra("billing", billing);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void updateBillingShipQty() {
        // Runs only for two-unit goods with a billing present. Ship rows from both the big and
        // small lists are regrouped by their own ship unit, so a row in the big list shipped in
        // the base unit counts toward the base total, and vice versa.
        if (billing != null && goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            BigDecimal luShipQty = BigDecimal.ZERO;
            BigDecimal shipQty = BigDecimal.ZERO;
            if (CollectionUtils.isNotEmpty(billing.getOrderDtlBigList())) {
                for (OrderDtlVo dtl : billing.getOrderDtlBigList()) {
                    if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getUnit())) {
                        shipQty = NumberUtils.add(shipQty, dtl.getShipQty());
                    } else if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getLuUnit())) {
                        luShipQty = NumberUtils.add(luShipQty, dtl.getShipQty());
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(billing.getOrderDtlSmallList())) {
                for (OrderDtlVo dtl : billing.getOrderDtlSmallList()) {
                    if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getUnit())) {
                        shipQty = NumberUtils.add(shipQty, dtl.getShipQty());
                    } else if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getLuUnit())) {
                        luShipQty = NumberUtils.add(luShipQty, dtl.getShipQty());
                    }
                }
            }

            // With both lines present, the big line gets the large-unit total and the small line
            // gets the base-unit total, each stamped with its unit. The totals are not converted
            // between units.
            if (billing.getOrderDtlBig() != null && billing.getOrderDtlSmall() != null) {
                billing.getOrderDtlBig().setShipQty(luShipQty);
                billing.getOrderDtlBig().setShipUnit(goodsVo.getLuUnit());
                billing.getOrderDtlSmall().setShipQty(shipQty);
                billing.getOrderDtlSmall().setShipUnit(goodsVo.getUnit());
            } else if (billing.getOrderDtlBig() != null && billing.getOrderDtlSmall() == null) {
                if (NumberUtils.isNotZero(luShipQty)) {
                    billing.getOrderDtlBig().setShipQty(luShipQty);
                    billing.getOrderDtlBig().setShipUnit(goodsVo.getLuUnit());
                } else if (NumberUtils.isNotZero(shipQty)) {
                    billing.getOrderDtlBig().setShipQty(shipQty);
                    billing.getOrderDtlBig().setShipUnit(goodsVo.getUnit());
                }
            } else if (billing.getOrderDtlBig() == null && billing.getOrderDtlSmall() != null) {
                if (NumberUtils.isNotZero(luShipQty)) {
                    billing.getOrderDtlSmall().setShipQty(luShipQty);
                    billing.getOrderDtlSmall().setShipUnit(goodsVo.getLuUnit());
                } else if (NumberUtils.isNotZero(shipQty)) {
                    billing.getOrderDtlSmall().setShipQty(shipQty);
                    billing.getOrderDtlSmall().setShipUnit(goodsVo.getUnit());
                }
            }

            // Gift lines follow the same regrouping and assignment rules as the sale lines above.
            BigDecimal giftLuShipQty = BigDecimal.ZERO;
            BigDecimal giftShipQty = BigDecimal.ZERO;
            if (CollectionUtils.isNotEmpty(billing.getGiftBigList())) {
                for (OrderDtlVo dtl : billing.getGiftBigList()) {
                    if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getUnit())) {
                        giftShipQty = NumberUtils.add(giftShipQty, dtl.getShipQty());
                    } else if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getLuUnit())) {
                        giftLuShipQty = NumberUtils.add(giftLuShipQty, dtl.getShipQty());
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(billing.getGiftSmallList())) {
                for (OrderDtlVo dtl : billing.getGiftSmallList()) {
                    if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getUnit())) {
                        giftShipQty = NumberUtils.add(giftShipQty, dtl.getShipQty());
                    } else if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getLuUnit())) {
                        giftLuShipQty = NumberUtils.add(giftLuShipQty, dtl.getShipQty());
                    }
                }
            }

            if (billing.getGiftBig() != null && billing.getGiftSmall() != null) {
                billing.getGiftBig().setShipQty(giftLuShipQty);
                billing.getGiftBig().setShipUnit(goodsVo.getLuUnit());
                billing.getGiftSmall().setShipQty(giftShipQty);
                billing.getGiftSmall().setShipUnit(goodsVo.getUnit());

            } else if (billing.getGiftBig() != null && billing.getGiftSmall() == null) {
                if (NumberUtils.isNotZero(giftLuShipQty)) {
                    billing.getGiftBig().setShipQty(giftLuShipQty);
                    billing.getGiftBig().setShipUnit(goodsVo.getLuUnit());
                } else if (NumberUtils.isNotZero(giftShipQty)) {
                    billing.getGiftBig().setShipQty(giftShipQty);
                    billing.getGiftBig().setShipUnit(goodsVo.getUnit());
                }
            } else if (billing.getGiftBig() == null && billing.getGiftSmall() != null) {
                if (NumberUtils.isNotZero(giftLuShipQty)) {
                    billing.getGiftSmall().setShipQty(giftLuShipQty);
                    billing.getGiftSmall().setShipUnit(goodsVo.getLuUnit());
                } else if (NumberUtils.isNotZero(giftShipQty)) {
                    billing.getGiftSmall().setShipQty(giftShipQty);
                    billing.getGiftSmall().setShipUnit(goodsVo.getUnit());
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than RESULT_OK are ignored. For request codes 83 and 128, a null "name"
        // extra leaves the field's current text in place.
        if (resultCode == Activity.RESULT_OK) {
            String activityName = intent.getStringExtra("name");
            if (requestCode == 83) { // 退货原因
                if (activityName != null) {
                    deliveryDateText.setText(activityName);
                }
            } else if (requestCode == 128) { // 赠品类型
                if (activityName != null) {
                    giftTypeView.setText(activityName);
                }
            } else if (requestCode == 33) { // 商品
                // This local goodsVo hides the field. The field, which confirm and
                // updateBillingShipQty read, is not changed by this result.
                GoodsVo goodsVo = (GoodsVo) intent.getSerializableExtra("goods");
                if (goodsVo != null) {
                    // priceSource is set only when a goods result arrives, and only before the
                    // price fields are refilled for the returned sale mode.
                    priceSource = goodsVo.getPriceSource().toString();
                    /**
                     * 三单位商品：
                     * 单价取小件的金额
                     * 中包单价取中包的金额
                     * 整件单价取整件的金额
                     */
                    if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        amountEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getPrice())));
                        centerPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getMidPrice())));
                        bigPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice())));
                        // The cursor is moved to the end of each refilled field so that typing
                        // continues after the filled-in price.
                        amountEdit.setSelection(amountEdit.getText().toString().length());
                        centerPriceEdit.setSelection(centerPriceEdit.getText().toString().length());
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());

                    } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                        /**
                         * 两单位商品：
                         * 单价取小件的金额
                         * 整件单价取整件的金额
                         */
                        amountEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getPrice())));
                        bigPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice())));
                        amountEdit.setSelection(amountEdit.getText().toString().length());
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());

                    } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                        /**
                         * 整件销售商品：
                         * 整件单价取整件的金额
                         */
                        bigPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice())));
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());

                    } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                        /**
                         * 散件销售商品：
                         * 单价取整件价格字段的金额
                         */
                        amountEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice())));
                        amountEdit.setSelection(amountEdit.getText().toString().length());
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int kc, KeyEvent e) {
        // Reports the key press to the instrumentation agent before the default key handling runs.
        NBSActionInstrumentation.onKeyDownAction(kc, this.getClass().getName());
        return super.onKeyDown(kc, e);
    }

    @Override
    protected void onRestart() {
        // The begin and end hooks bracket the super call so that the agent measures only the
        // restart itself.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        // The resume is measured the same way, with super.onResume kept between the begin and end
        // hooks.
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
}
