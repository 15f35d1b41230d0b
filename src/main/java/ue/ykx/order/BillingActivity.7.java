package ue.ykx.order;
import android.view.View;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.OrderUtils;

/**
 * This activity implements View.OnClickListener and EditListHandler.ActionControl. The method
 * shown checks a line's sale price against its limits before opening the entry keyboard that
 * matches the goods' sale mode.
 */
@NBSInstrumented
public class BillingActivity extends BaseActivity implements View.OnClickListener,
        EditListHandler.ActionControl {

    /**
     * This rate is stored as the discount when goods has no recent rate. Its intValue is 100.
     */
    private BigDecimal decimalDefaultDiscountRate = new BigDecimal(100);

    /**
     * While this is false, no limit check runs for any sale mode, and the keyboard opens directly.
     */
    private boolean manualApproveUnnormalPrice = false; // 是否启用手动审批不合理价格
    /**
     * This flag is consulted only when orderRemark is "1". When it is false there, no check runs
     * at all.
     */
    private boolean isEnabled = true;
    /**
     * "1" refuses prices outside the limits, and "0" asks whether to continue. Null, empty or any
     * other value skips the check.
     */
    private String orderRemark;

    /**
     * 校验销售价格上下限，通过后按销售模式显示对应的键盘
     *
     * @param billing
     * @param goods
     */
    private void checkPriceAndShowKeyboard(final Billing billing, final GoodsVo goods) {
        // Preconditions: goods must not be null, and neither must its sale mode, because both are
        // dereferenced before any null check below. The discount is written to preferences first,
        // so it is stored on every path, including the ones where a dialog stops the keyboard from
        // opening.
        if (goods.getRecentDiscountRate() != null) {
            // intValue drops the fraction, so a recent rate of 95.5 is stored as 95.
            SharedPreferencesUtils.putInt(this, "num",
                    "discount",
                    goods.getRecentDiscountRate().intValue());
        } else {
            // If goods has no recent rate, 100 from decimalDefaultDiscountRate is stored instead.
            SharedPreferencesUtils.putInt(this, "num",
                    "discount",
                    decimalDefaultDiscountRate.intValue());
        }
        // The sale mode picks the keyboard. threeUnitSales uses showThreeKeyboard, bulkSales uses
        // showDoubleKeyboard, and every other mode uses showNumverKeyboard. This call throws if
        // getSaleMode() returns null.
        if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            // 三级销售
            if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(orderRemark) && "1".equals(orderRemark)
                    && BooleanUtils.isTrue(isEnabled)) {
                // 超出价格上下限时不能下单
                OrderDtlVo orderDtlBig = null;
                // A line already held by billing takes precedence. Only when billing has none is
                // one built from goods through OrderUtils. The same rule applies to the centre and
                // small lines below.
                if (billing.getOrderDtlBig() != null) {
                    orderDtlBig = billing.getOrderDtlBig();
                } else {
                    orderDtlBig = OrderUtils.getOrderDtlBig(goods);
                }
                OrderDtlVo orderDtlCenter = null;
                if (billing.getOrderDtlCenter() != null) {
                    orderDtlCenter = billing.getOrderDtlCenter();
                } else {
                    orderDtlCenter = OrderUtils.getOrderDtlCenter(goods);
                }
                OrderDtlVo orderDtlSmall = null;
                if (billing.getOrderDtlSmall() != null) {
                    orderDtlSmall = billing.getOrderDtlSmall();
                } else {
                    orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
                }

                // luQty and midQty are read here for every line, but only the centre and small
                // branches use them, to scale the limits.
                BigDecimal luQty = goods.getLuQty();
                BigDecimal midQty = goods.getMidQty();
                // Only the first non-null line is checked, in the order big, centre, small. When a
                // big line exists, the centre and small lines are never compared, even if they are
                // out of range.
                if (orderDtlBig != null) {
                    // 整件的销售价格下限和上限
                    BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig
                            .getSalePrice() : BigDecimal.ZERO;
                    // salePrice above falls back to zero when the line has none. With any positive
                    // minimum, an unpriced line therefore always gets the lower-limit dialog.
                    BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
                    // compareTo ignores scale, so 10.00 equals 10. A price equal to a limit
                    // passes, and a null limit skips that side. The lower limit is tested first.
                    // If the minimum is above the maximum, a price outside both gets only the
                    // lower-limit dialog.
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    // In blocking mode only tv_yes is handled, and it just calls
                                    // dismissLoading. Every other id does nothing. The keyboard is
                                    // never opened on this path, and that is what stops the order.
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;

                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else {
                        // This is reached when the price lies within both limits or neither limit
                        // is set.
                        showThreeKeyboard(billing, goods);
                    }
                } else if (orderDtlCenter != null) {
                    // 中包的销售价格下限和上限
                    BigDecimal salePrice = orderDtlCenter.getSalePrice() != null ? orderDtlCenter
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlCenter.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlCenter.getMaxSalePrice();
                    // 转换成中包的价格
                    if (minSalePrice != null) { // 中包单位的销售价格下限
                        // The centre line's limits are scaled by dividing by luQty and then
                        // multiplying by midQty. With a stored minimum of 120, luQty 24 and midQty
                        // 6, the bound becomes 120 / 24 = 5, then 5 × 6 = 30. The dialog shows
                        // this scaled value, not the stored one.
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                        minSalePrice = NumberUtils.multiply(minSalePrice, midQty);
                    }
                    if (maxSalePrice != null) { // 中包单位的销售价格上限
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                        maxSalePrice = NumberUtils.multiply(maxSalePrice, midQty);
                    }
                    // The sale price is compared with the scaled limits, with the same strict
                    // comparison and lower-first order as the big line.
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {
                                    // Blocking dialog: only tv_yes reacts, by calling
                                    // dismissLoading. The keyboard stays closed.
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });
                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else {
                        showThreeKeyboard(billing, goods);
                    }
                } else if (orderDtlSmall != null) {
                    // 散件的销售价格下限和上限
                    BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    // 转换成散件的价格
                    if (minSalePrice != null) { // 散件单位的销售价格下限
                        // The small line's limits are only divided by luQty. A stored minimum of
                        // 120 with luQty 24 becomes 120 / 24 = 5. midQty plays no part here.
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) { // 散件单位的销售价格上限
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }
                    // The sale price is compared with the limits already divided by luQty.
                    // Equality passes, and a null limit skips that side.
                    if (minSalePrice != null
                            && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    // Blocking dialog: only tv_yes reacts, by calling
                                    // dismissLoading. The keyboard stays closed.
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else {
                        showThreeKeyboard(billing, goods);
                    }
                } else {
                    // When there is no big, centre or small line at all, no price can be checked,
                    // so the keyboard opens directly.
                    showThreeKeyboard(billing, goods);
                }
            } else if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(orderRemark) && "0".equals(orderRemark)) {
                // 超出价格上下限时询问是否继续
                OrderDtlVo orderDtlBig = null;
                // Lines are resolved as in the blocking branch: billing's line first, otherwise
                // OrderUtils builds one from goods.
                if (billing.getOrderDtlBig() != null) {
                    orderDtlBig = billing.getOrderDtlBig();
                } else {
                    orderDtlBig = OrderUtils.getOrderDtlBig(goods);
                }
                OrderDtlVo orderDtlCenter = null;
                if (billing.getOrderDtlCenter() != null) {
                    orderDtlCenter = billing.getOrderDtlCenter();
                } else {
                    orderDtlCenter = OrderUtils.getOrderDtlCenter(goods);
                }
                OrderDtlVo orderDtlSmall = null;
                if (billing.getOrderDtlSmall() != null) {
                    orderDtlSmall = billing.getOrderDtlSmall();
                } else {
                    orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
                }

                BigDecimal luQty = goods.getLuQty();
                BigDecimal midQty = goods.getMidQty();
                // As in the blocking branch, only the first non-null line among big, centre and
                // small is checked.
                if (orderDtlBig != null) {
                    // 整件的销售价格下限和上限
                    BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    // In ask mode tv_yes opens the keyboard even though the price
                                    // is outside the limit. tv_no only calls dismissLoading, and
                                    // any other id does nothing. The button texts and the boolean
                                    // argument differ from the blocking dialogs.
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                showThreeKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                showThreeKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else {
                        showThreeKeyboard(billing, goods);
                    }
                } else if (orderDtlCenter != null) {
                    // 中包的销售价格下限和上限
                    BigDecimal salePrice = orderDtlCenter.getSalePrice() != null ? orderDtlCenter
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlCenter.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlCenter.getMaxSalePrice();
                    // 转换成中包的价格
                    if (minSalePrice != null) { // 中包单位的销售价格下限
                        // Same scaling as the blocking branch. For example, 120 / 24 × 6 = 30.
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                        minSalePrice = NumberUtils.multiply(minSalePrice, midQty);
                    }
                    if (maxSalePrice != null) { // 中包单位的销售价格上限
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                        maxSalePrice = NumberUtils.multiply(maxSalePrice, midQty);
                    }

                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                showThreeKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                showThreeKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else {
                        showThreeKeyboard(billing, goods);
                    }
                } else if (orderDtlSmall != null) {
                    // 散件的销售价格下限和上限
                    BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    // 转换成散件的价格
                    if (minSalePrice != null) { // 散件单位的销售价格下限
                        // Same scaling as the blocking branch. For example, 120 / 24 = 5.
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) { // 散件单位的销售价格上限
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }
                    if (minSalePrice != null
                            && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                // On confirmation the three-unit keyboard opens
                                                // despite the limit.
                                                showThreeKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                showThreeKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else {
                        showThreeKeyboard(billing, goods);
                    }
                } else {
                    showThreeKeyboard(billing, goods);
                }
            } else {
                // The check is skipped here when manualApproveUnnormalPrice is false, or when
                // orderRemark is null, empty or anything other than "1" or "0". It is also skipped
                // when orderRemark is "1" but isEnabled is false, because the "0" test above fails
                // too.
                showThreeKeyboard(billing, goods);
            }
        } else if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            // 散装销售
            if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(orderRemark) && "1".equals(orderRemark)
                    && BooleanUtils.isTrue(isEnabled)) {
                // 超出价格上下限时不能下单
                OrderDtlVo orderDtlBig = null;
                // Bulk sales look up only the big and small lines. There is no centre line, so
                // midQty is never read in this branch.
                if (billing.getOrderDtlBig() != null) {
                    orderDtlBig = billing.getOrderDtlBig();
                } else {
                    orderDtlBig = OrderUtils.getOrderDtlBig(goods);
                }
                OrderDtlVo orderDtlSmall = null;
                if (billing.getOrderDtlSmall() != null) {
                    orderDtlSmall = billing.getOrderDtlSmall();
                } else {
                    orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
                }

                BigDecimal luQty = goods.getLuQty();
                // The big line is checked first, and the small line only when there is no big
                // line.
                if (orderDtlBig != null) {
                    // 整件的销售价格下限和上限
                    BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    // Blocking dialog: the double keyboard is not opened from
                                    // here.
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else {
                        showDoubleKeyboard(billing, goods);
                    }

                } else if (orderDtlSmall != null) {
                    // 散件的销售价格下限和上限
                    BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    // 转换成散件的价格
                    if (minSalePrice != null) { // 散件单位的销售价格下限
                        // The small limits are divided by luQty here, as in the three-unit branch.
                        // For example, 120 / 24 = 5.
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) { // 散件单位的销售价格上限
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }
                    if (minSalePrice != null
                            && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else {
                        showDoubleKeyboard(billing, goods);
                    }
                } else {
                    // Neither a big nor a small line exists, so the keyboard opens unchecked.
                    showDoubleKeyboard(billing, goods);
                }
            } else if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(orderRemark) && "0".equals(orderRemark)) {
                // 超出价格上下限时询问是否继续
                OrderDtlVo orderDtlBig = null;
                if (billing.getOrderDtlBig() != null) {
                    orderDtlBig = billing.getOrderDtlBig();
                } else {
                    orderDtlBig = OrderUtils.getOrderDtlBig(goods);
                }

                OrderDtlVo orderDtlSmall = null;
                if (billing.getOrderDtlSmall() != null) {
                    orderDtlSmall = billing.getOrderDtlSmall();
                } else {
                    orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
                }

                // luQty is used only if the check falls through to the small line.
                BigDecimal luQty = goods.getLuQty();
                if (orderDtlBig != null) {
                    // 整件的销售价格下限和上限
                    BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                // On confirmation the double keyboard opens despite
                                                // the limit.
                                                showDoubleKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                showDoubleKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else {
                        showDoubleKeyboard(billing, goods);
                    }
                } else if (orderDtlSmall != null) {
                    // 散件的销售价格下限和上限
                    BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    // 转换成散件的价格
                    if (minSalePrice != null) { // 散件单位的销售价格下限
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) { // 散件单位的销售价格上限
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }
                    if (minSalePrice != null
                            && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                showDoubleKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                showDoubleKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else {
                        showDoubleKeyboard(billing, goods);
                    }
                } else {
                    showDoubleKeyboard(billing, goods);
                }
            } else {
                // This branch is reached by the same cases as the three-unit fallback: the gate is
                // off, the remark is unrecognised, or the remark is "1" while isEnabled is false.
                showDoubleKeyboard(billing, goods);
            }
        } else {
            // Every sale mode other than threeUnitSales and bulkSales lands here. Only one line is
            // checked, chosen by the mode.
            if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(orderRemark) && "1".equals(orderRemark)
                    && BooleanUtils.isTrue(isEnabled)) {
                // 超出价格上下限时不能下单
                OrderDtlVo orderDtl = null;
                // entireSales checks the big line and sparePartsSales checks the small line. Any
                // other mode leaves orderDtl null, so the keyboard opens without a check.
                if (goods != null && goods.getSaleMode() != null && Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                    if (billing.getOrderDtlBig() != null) {
                        orderDtl = billing.getOrderDtlBig();
                    } else {
                        orderDtl = OrderUtils.getOrderDtlBig(goods);
                    }
                } else if (goods != null && goods.getSaleMode() != null
                        && Goods.SaleMode.sparePartsSales.equals(goods.getSaleMode())) {
                    if (billing.getOrderDtlSmall() != null) {
                        orderDtl = billing.getOrderDtlSmall();
                    } else {
                        orderDtl = OrderUtils.getOrderDtlSmall(goods);
                    }
                }

                // This branch compares the limits exactly as stored. Unlike the three-unit and
                // bulk branches, the small line chosen for sparePartsSales is not divided by
                // luQty.
                if (orderDtl != null) {
                    // 销售价格下限和上限
                    BigDecimal salePrice = orderDtl.getSalePrice() != null ? orderDtl
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtl.getMaxSalePrice();
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtl.getGoodsName() + "的销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    // Blocking dialog: showNumverKeyboard is not reached from this
                                    // path.
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtl.getGoodsName() + "的销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else {
                        showNumverKeyboard(billing, goods);
                    }
                } else {
                    // No line was found, either because the mode is neither entireSales nor
                    // sparePartsSales or because OrderUtils returned none.
                    showNumverKeyboard(billing, goods);
                }
            } else if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(orderRemark) && "0".equals(orderRemark)) {
                // 超出价格上下限时询问是否继续
                OrderDtlVo orderDtl = null;
                // The line is selected as in the blocking branch above, with billing's line
                // preferred over one built by OrderUtils.
                if (goods != null && goods.getSaleMode() != null && Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                    if (billing.getOrderDtlBig() != null) {
                        orderDtl = billing.getOrderDtlBig();
                    } else {
                        orderDtl = OrderUtils.getOrderDtlBig(goods);
                    }
                } else if (goods != null && goods.getSaleMode() != null
                        && Goods.SaleMode.sparePartsSales.equals(goods.getSaleMode())) {
                    if (billing.getOrderDtlSmall() != null) {
                        orderDtl = billing.getOrderDtlSmall();
                    } else {
                        orderDtl = OrderUtils.getOrderDtlSmall(goods);
                    }
                }

                if (orderDtl != null) {
                    // 销售价格下限和上限
                    BigDecimal salePrice = orderDtl.getSalePrice() != null ? orderDtl
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtl.getMaxSalePrice();
                    // The limits are compared unscaled, as in the blocking branch. Equality passes
                    // and a null limit is skipped.
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtl.getGoodsName() + "的销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                // On confirmation the number keyboard opens despite
                                                // the limit.
                                                showNumverKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtl.getGoodsName() + "的销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                showNumverKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else {
                        showNumverKeyboard(billing, goods);
                    }
                } else {
                    showNumverKeyboard(billing, goods);
                }
            } else {
                // No check runs here. The keyboard opens whatever the price is.
                showNumverKeyboard(billing, goods);
            }
        }

    }



}
