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
 * This is the order-entry activity. Before the quantity keyboard opens for a goods item, it checks
 * the sale price against the configured minimum and maximum, and either blocks the order, asks
 * whether to continue, or goes straight on.
 */
@NBSInstrumented
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl{
	/**
	 * This is the discount percentage stored when the goods item has no recent discount. 100 means
	 * the full price.
	 */
	private BigDecimal defaultDiscountRate = new BigDecimal(100);// 默认折扣百分数
	/**
	 * When false, no price-range check runs in any sale mode, and the keyboard opens directly.
	 */
	private boolean manualApproveUnnormalPrice = false;// 手工审批未按价格控制的销售单
	/**
	 * "1" blocks orders with out-of-range prices, and "0" asks whether to continue. Any other
	 * value, including null or empty, skips the check.
	 */
	private String approveUnnormalPriceControl;// 未按价格控制的审批方式
	/**
	 * This flag is read only by the blocking mode "1". It starts as true.
	 */
	private boolean priceControl = true;

    /**
     * This method stores the discount to use, then picks a keyboard from the sale mode. Before
     * showing it, the method may run a price check. The keyboard opens at most once per call,
     * either directly or from a dialog's "yes" button.
     */
    private void checkPriceAndShowKeyboard(final Billing billing, final GoodsVo goodsVo) {
        // 保存折扣
        if (goodsVo.getRecentDiscountRate() != null) {
            // intValue drops any fraction of the discount rate, so 95.5 is stored as 95. The value
            // is written on every call before any price check, even when the order is then
            // blocked.
            SharedPreferencesUtils.putInt(this, "num", "discount", goodsVo.getRecentDiscountRate().intValue());
        } else {
            // Without a recent discount for this goods item, 100 is stored, which means no
            // discount.
            SharedPreferencesUtils.putInt(this, "num", "discount", defaultDiscountRate.intValue());
        }
        // goodsVo and its sale mode must not be null here, because getSaleMode().equals is called
        // on them directly. Three-unit goods go to the three-part keyboard, bulk goods to the
        // two-part keyboard, and all others to the number keyboard.
        if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {// 三单位销售
            // Mode "1" blocks the order when a price is out of range. It applies only when manual
            // approval is on and priceControl is true. Mode "0" below does not look at
            // priceControl.
            if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("1") && BooleanUtils.isTrue(priceControl)) {// 超出价格范围时不能下单
                // A line already on the billing wins. Otherwise a default line is built from the
                // goods, so the check also runs before the user has entered anything.
                final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
                final OrderDtlVo orderDtlCenter = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goodsVo);
                final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
                BigDecimal luQty = goodsVo.getLuQty();
                BigDecimal midQty = goodsVo.getMidQty();
                // Only the first non-null line in the order big, center, small is checked. If a
                // whole-piece line exists, the middle-pack and loose-piece prices are not checked
                // at all, even when they are out of range.
                if (orderDtlBig != null) {
                    // A missing sale price counts as zero. With any nonzero lower bound, a line
                    // without a price therefore always fails the lower-bound check.
                    BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
                    // A bound of zero means no limit in that direction. Because compareTo must
                    // return exactly -1, a price equal to the bound passes. The upper bound is
                    // checked only when the lower one passes, so at most one dialog is shown.
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        // In blocking mode the dialog passes false where the asking dialogs pass
                        // true. Its confirm button only dismisses the loading indicator, and no
                        // keyboard is opened from this path.
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                // Only the confirm button is handled. Any other view id leaves the
                                // loading indicator as it is.
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        // The price is in range, or no limit applies, so entry continues.
                        showThreeKeyboard(billing, goodsVo);
                    }
                } else if (orderDtlCenter != null) {
                    BigDecimal salePrice = orderDtlCenter.getSalePrice() != null ? orderDtlCenter.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlCenter.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlCenter.getMaxSalePrice();
                    if (minSalePrice != null) {
                        // Middle-pack bounds are derived from this line's stored bounds by
                        // dividing by luQty and multiplying by midQty. For example, a bound of 120
                        // with luQty 24 and midQty 6 gives 120 / 24 = 5, then 5 × 6 = 30, and the
                        // price is compared against 30. The result, not the stored value, is what
                        // the dialog shows.
                        minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, luQty), midQty);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, luQty), midQty);
                    }
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        showThreeKeyboard(billing, goodsVo);
                    }
                } else if (orderDtlSmall != null) {
                    BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    if (minSalePrice != null) {
                        // Loose-piece bounds are this line's stored bounds divided by luQty. For
                        // example, a bound of 120 with luQty 24 gives 5, and salePrice is compared
                        // against 5. midQty plays no part here, even in three-unit mode.
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        showThreeKeyboard(billing, goodsVo);
                    }
                } else {
                    // With no big, center or small line available, the three-part keyboard opens
                    // without a check.
                    showThreeKeyboard(billing, goodsVo);
                }
            } else if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && "0".equals(approveUnnormalPriceControl)) {// 超出价格范围时询问是否继续
                final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
                final OrderDtlVo orderDtlCenter = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goodsVo);
                final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
                BigDecimal luQty = goodsVo.getLuQty();
                BigDecimal midQty = goodsVo.getMidQty();
                if (orderDtlBig != null) {
                    BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        // The dialog text puts two single spaces between the bound and the
                        // question. "Yes" goes on to the keyboard exactly as an in-range price
                        // would.
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showThreeKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showThreeKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        showThreeKeyboard(billing, goodsVo);
                    }
                } else if (orderDtlCenter != null) {
                    BigDecimal salePrice = orderDtlCenter.getSalePrice() != null ? orderDtlCenter.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlCenter.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlCenter.getMaxSalePrice();
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, luQty), midQty);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, luQty), midQty);
                    }
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showThreeKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showThreeKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        showThreeKeyboard(billing, goodsVo);
                    }
                } else if (orderDtlSmall != null) {
                    BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showThreeKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showThreeKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        showThreeKeyboard(billing, goodsVo);
                    }
                } else {
                    showThreeKeyboard(billing, goodsVo);
                }
            } else {
                showThreeKeyboard(billing, goodsVo);
            }
        } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {// 散装销售
            // This is the same blocking rule as in three-unit mode. approveUnnormalPriceControl
            // must be "1", manual approval must be on, and priceControl must be true.
            if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && "1".equals(approveUnnormalPriceControl) && BooleanUtils.isTrue(priceControl)) {// 超出价格范围时不能下单
                final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
                final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
                BigDecimal luQty = goodsVo.getLuQty();
                if (orderDtlBig != null) {
                    BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        showDoubleKeyboard(billing, goodsVo);
                    }
                } else if (orderDtlSmall != null) {
                    BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    if (minSalePrice != null) {
                        // This is the same scaling as in three-unit mode. A bound of 120 with
                        // luQty 24 is compared as 5.
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        showDoubleKeyboard(billing, goodsVo);
                    }
                } else {
                    // With neither line present, nothing is checked and the two-part keyboard
                    // opens.
                    showDoubleKeyboard(billing, goodsVo);
                }
            } else if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && "0".equals(approveUnnormalPriceControl)) {// 超出价格范围时询问是否继续
                final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
                final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
                BigDecimal luQty = goodsVo.getLuQty();
                if (orderDtlBig != null) {
                    BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showDoubleKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showDoubleKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        showDoubleKeyboard(billing, goodsVo);
                    }
                } else if (orderDtlSmall != null) {
                    BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showDoubleKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showDoubleKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        showDoubleKeyboard(billing, goodsVo);
                    }
                } else {
                    showDoubleKeyboard(billing, goodsVo);
                }
            } else {
                showDoubleKeyboard(billing, goodsVo);
            }
        } else {// 其他销售方式（整件销售、配件销售等）
            if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && "1".equals(approveUnnormalPriceControl) && BooleanUtils.isTrue(priceControl)) {// 超出价格范围时不能下单
                OrderDtlVo orderDtlVo = null;
                // The null tests on goodsVo and its sale mode here come after getSaleMode().equals
                // has already run above. They only choose which line to check.
                if (goodsVo != null && goodsVo.getSaleMode() != null && Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                    orderDtlVo = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
                } else if (goodsVo != null && goodsVo.getSaleMode() != null && Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode())) {
                    orderDtlVo = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
                }
                if (orderDtlVo != null) {
                    BigDecimal salePrice = orderDtlVo.getSalePrice() != null ? orderDtlVo.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlVo.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlVo.getMaxSalePrice();
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlVo.getGoodsName() + "的销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlVo.getGoodsName() + "的销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        // The price is within range for entire or spare-parts sale, so the number
                        // keyboard opens.
                        showNumberKeyboard(billing, goodsVo);
                    }
                } else {
                    // No line to check means the number keyboard opens without any price dialog.
                    showNumberKeyboard(billing, goodsVo);
                }
            } else if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && "0".equals(approveUnnormalPriceControl)) {// 超出价格范围时询问是否继续
                OrderDtlVo orderDtlVo = null;
                if (goodsVo != null && goodsVo.getSaleMode() != null && Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                    orderDtlVo = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
                } else if (goodsVo != null && goodsVo.getSaleMode() != null && Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode())) {
                    orderDtlVo = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
                }
                if (orderDtlVo != null) {
                    BigDecimal salePrice = orderDtlVo.getSalePrice() != null ? orderDtlVo.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlVo.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlVo.getMaxSalePrice();
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlVo.getGoodsName() + "的销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showNumberKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlVo.getGoodsName() + "的销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showNumberKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        showNumberKeyboard(billing, goodsVo);
                    }
                } else {
                    showNumberKeyboard(billing, goodsVo);
                }
            } else {
                showNumberKeyboard(billing, goodsVo);
            }
        }
    }
}
