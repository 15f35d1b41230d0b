package ue.ykx.logistics_application.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.ArrayList;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.goods.GoodsPriceSelectActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ToastUtils;

/**
 * 保质期物流配送
 */
@NBSInstrumented
public class LogisticalAvailablePeriodDeliveryActivity
        extends BaseActivity implements View.OnClickListener {

    private TextView bigUnitText,centerUnitView,
            orderDateText, bigPriceText,
            middlePriceText, entireRowTitle;
    private TextView deliveryDateText;
    private TextView giftTypeView;
    private GoodsVo goodsVo;
    private EditText bigPriceEdit;
    private EditText amountEdit;
    private ArrayList<SelectorObject> deliverySelectorList;
    private ArrayList<SelectorObject> giftTypeOptions;
    /**
     * Read by the price-box click handler; when false, price edits only raise the toast.
     */
    private boolean isFirst = true;

    /**
     * 大包转散件比率
     */
    private BigDecimal bigToSmallRatio = BigDecimal.ONE;
    /**
     * 中包转散件比率
     */
    private BigDecimal centerToSmallRatio = BigDecimal.ONE;

    private int billType;//单据类别
    /**
     * When true, the price limit checks are skipped the same way as for billType 41.
     */
    private boolean billingReturn = false;
    /**
     * Together with customerName "1", marks the price as locked against editing.
     */
    private boolean hasPriceType = false;

    private OrderDtlVo bigOrderDtl;
    private OrderDtlVo centerOrderDtl;
    private OrderDtlVo smallOrderDtl;
    private String customerName;
    /**
     * Price limits are only enforced once this is true.
     */
    private boolean isSaved = false;
    private boolean isNewOrder = true;
    /**
     * "1" blocks orders outside the price limits, "0" only warns, any other value skips the check.
     */
    private String customerCode;
    /**
     * 商品价格查询界面参数:客商Id
     */
    private String customerId;
    /**
     * 商品价格查询界面参数:商品Id
     */
    private String goodsId;
    /**
     * 商品价格查询界面参数:商品价格来源
     */
    private String priceSource;

    /**
     * Text for a numeric edit box. Zero yields an empty string instead of "0". Grouping commas are
     * stripped so the text is plain digits. precisions is passed through to the formatter
     * unchanged.
     */
    public String getEtText(BigDecimal value, int... precisions) {
        if (NumberUtils.isNotZero(value)) {
            return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(value, precisions).replaceAll(",", "");
        }
        return "";
    }

    /**
     * String form of the same rule: commas removed, zero gives "". value must not be null, since
     * replaceAll is called on it directly.
     */
    public String getEtText(String value) {
        String trimNumber = value.replaceAll(",", "");
        if (NumberUtils.isNotZero(trimNumber)) {
            return trimNumber;
        }
        return "";
    }

    /**
     * Joins category, brand and spec with "/", skipping empty parts. With category "A", brand "B"
     * and no spec, the trailing slash is dropped and the result is "A/B". All empty gives "".
     * goodsVo must be set.
     */
    public String getTypeBrandSpec() {
        String typeBrandSpec = "";
        if (StringUtils.isNotEmpty(goodsVo.getCategoryName())) {
            typeBrandSpec = goodsVo.getCategoryName() + "/";
        }
        if (StringUtils.isNotEmpty(goodsVo.getBrandName())) {
            typeBrandSpec = typeBrandSpec + goodsVo.getBrandName() + "/";
        }
        if (StringUtils.isNotEmpty(goodsVo.getSpec())) {
            typeBrandSpec = typeBrandSpec + goodsVo.getSpec();
        } else if (typeBrandSpec.length() > 0) {
            typeBrandSpec = typeBrandSpec.substring(0, typeBrandSpec.length() - 1);
        }
        return typeBrandSpec;
    }

    /**
     * An empty unit name leaves both labels for that unit as they were, so a goods item without a
     * center unit keeps whatever the center labels already showed. The small unit's price label
     * goes to orderDateText and its name to entireRowTitle.
     */
    public void setShowPriceUnit(String bigUnitName, String centerUnitName, String smallUnitName) {
        // 销售价单位
        if (StringUtils.isNotEmpty(bigUnitName)) {
            bigPriceText.setText(getString(R.string.yuan) + "/" + bigUnitName);
            bigUnitText.setText(bigUnitName + "(大)");
        }
        if (StringUtils.isNotEmpty(centerUnitName)) {
            middlePriceText.setText(getString(R.string.yuan) + "/" + centerUnitName);
            centerUnitView.setText(centerUnitName + "(中)");
        }
        if (StringUtils.isNotEmpty(smallUnitName)) {
            orderDateText.setText(getString(R.string.yuan) + "/" + smallUnitName);
            entireRowTitle.setText(smallUnitName + "(小)");
        }
    }

    @Override
    public void onClick(View view) {
        // The instrumentation enter/exit calls bracket the whole handler. Every branch must fall
        // through to the exit call, so no case may return early.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.tr_return_goods_reason://退货原因选择
                // The current text is passed as the preselected entry. Request code 83 identifies
                // the reason pick.
                startSelectorActivity(R.string.title_select_return_goods_reason, deliveryDateText.getText().toString(), deliverySelectorList, 83);
                break;
            case R.id.et_price_big:
            case R.id.et_price_center:
            case R.id.et_price_small:
                // Price edit boxes only react with a toast when the price may not be changed. That
                // happens when this is not the first entry, when price change is switched off, or
                // when hasPriceType is set with customerName "1". BooleanUtils.isFalse treats a
                // null setting as not false, so null does not block.
                if (!isFirst || BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this)) ||
                        (hasPriceType && StringUtils.isNotEmpty(customerName) && customerName.equals("1"))) {
                    ToastUtils.showLong(R.string.toast_this_goods_not_update_price);
                }
                break;
            case R.id.tv_price_type:
                    Bundle bundle = new Bundle();
                    bundle.putString("customer_id", customerId);
                    bundle.putString("goods_id", goodsId);
                    // Entire-sale goods preselect the big-unit price. Everything else, including a
                    // null goodsVo or sale mode, preselects the value in amountEdit.
                    if(goodsVo!=null&&goodsVo.getSaleMode()!=null&&goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)){
                    bundle.putString("select_value",ObjectUtils.toString(bigPriceEdit.getText().toString()));
                    }else{
                        bundle.putString("select_value",ObjectUtils.toString(amountEdit.getText().toString()));
                    }
                    bundle.putString("price_source", priceSource);
                    // Request code 0x21 tells the price-pick result apart from the selector
                    // results (83 and 0x80).
                    startActivityForResult(GoodsPriceSelectActivity.class, bundle, 0x21);
                break;

            case R.id.tr_gift_type://赠品类型
                startSelectorActivity(R.string.title_select_gift_type, giftTypeView.getText().toString(), giftTypeOptions, 0x80);
                break;
            case R.id.tv_confirm:
                checkPriceLimitThenConfirm();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Confirms only after the price limits allow it. Returns (billType 41) and billingReturn skip
     * every check. A saved order with customerCode "1" that is new is blocked outright when a
     * limit is broken. A saved order with customerCode "0" only warns and lets the user go on.
     * Every other case confirms directly.
     */
    private void checkPriceLimitThenConfirm() {
        if (billType == 41 || billingReturn) {
            confirm();
        } else {
            BigDecimal currentPrice, minSalePrice, maxSalePrice;
            if (isSaved && StringUtils.isNotEmpty(customerCode) && customerCode.equals("1") && BooleanUtils.isTrue(isNewOrder)) {
                // Only the first unit with a non-zero quantity is checked, in the order big,
                // center, small. A line with big and small quantities has its small price left
                // unchecked.
                if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
                    // A missing sale price counts as zero, so any set lower limit is broken and a
                    // null price can never pass a lower bound.
                    currentPrice = bigOrderDtl.getSalePrice() != null ? bigOrderDtl.getSalePrice() : BigDecimal.ZERO;
                    minSalePrice = bigOrderDtl.getMinSalePrice();
                    maxSalePrice = bigOrderDtl.getMaxSalePrice();

                    // A null limit means that bound is not enforced. BigDecimal.compareTo ignores
                    // scale, so 10 and 10.00 count as equal and do not trip the check.
                    if (minSalePrice != null && currentPrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() +
                                        "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int id) {
                                        // Blocking dialog: neither button calls confirm(), so the
                                        // order cannot be placed from here. Only the confirm
                                        // button clears the loading state.
                                        if (id == R.id.tv_yes) {
                                            dismissLoading();
                                        }
                                    }
                                });
                    } else if (maxSalePrice != null && currentPrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() +
                                        "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int id) {
                                        if (id == R.id.tv_yes) {
                                            dismissLoading();
                                        }
                                    }
                                });
                    } else {
                        confirm();
                    }
                } else if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty())) {
                    currentPrice = centerOrderDtl.getSalePrice() != null ? centerOrderDtl.getSalePrice() : BigDecimal.ZERO;
                    minSalePrice = centerOrderDtl.getMinSalePrice();
                    maxSalePrice = centerOrderDtl.getMaxSalePrice();
                    if (minSalePrice != null) {
                        // Limits are held per big unit, so they are scaled to a center pack
                        // through the small unit. With a limit of 120, bigToSmallRatio 24 and
                        // centerToSmallRatio 6, the limit becomes 120 / 24 = 5 per small unit,
                        // times 6 = 30 per center pack. With both ratios at their default of ONE
                        // the limit is unchanged.
                        minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, bigToSmallRatio), centerToSmallRatio);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, bigToSmallRatio), centerToSmallRatio);
                    }

                    if (minSalePrice != null && currentPrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() +
                                        "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int id) {
                                        if (id == R.id.tv_yes) {
                                            dismissLoading();
                                        }
                                    }
                                });
                    } else if (maxSalePrice != null && currentPrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() +
                                        "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int id) {
                                        if (id == R.id.tv_yes) {
                                            dismissLoading();
                                        }
                                    }
                                });
                    } else {
                        confirm();
                    }
                } else if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
                    currentPrice = smallOrderDtl.getSalePrice() != null ? smallOrderDtl.getSalePrice() : BigDecimal.ZERO;
                    minSalePrice = smallOrderDtl.getMinSalePrice();
                    maxSalePrice = smallOrderDtl.getMaxSalePrice();
                    if (minSalePrice != null) {
                        // Same per-big-unit limit brought down to one small unit. 120 with
                        // bigToSmallRatio 24 gives 5.
                        minSalePrice = NumberUtils.divide(minSalePrice, bigToSmallRatio);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, bigToSmallRatio);
                    }

                    if (minSalePrice != null && currentPrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName() +
                                        "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int id) {
                                        if (id == R.id.tv_yes) {
                                            dismissLoading();
                                        }
                                    }
                                });
                    } else if (maxSalePrice != null && currentPrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName() +
                                        "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int id) {
                                        if (id == R.id.tv_yes) {
                                            dismissLoading();
                                        }
                                    }
                                });
                    } else {
                        confirm();
                    }
                } else {
                    // No unit has a quantity, so there is nothing to check.
                    confirm();
                }
            } else if (isSaved && StringUtils.isNotEmpty(customerCode) && customerCode.equals("0")) {
                if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
                    currentPrice = bigOrderDtl.getSalePrice() != null ? bigOrderDtl.getSalePrice() : BigDecimal.ZERO;
                    minSalePrice = bigOrderDtl.getMinSalePrice();
                    maxSalePrice = bigOrderDtl.getMaxSalePrice();

                    if (minSalePrice != null && currentPrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() +
                                "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" +
                                "  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                // Warning dialog: yes goes on to confirm() despite the broken
                                // limit, no only clears the loading state.
                                switch (id) {
                                    case R.id.tv_yes:
                                        confirm();
                                        break;
                                    case R.id.tv_no:
                                        dismissLoading();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    } else if (maxSalePrice != null && currentPrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() +
                                "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" +
                                "  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                switch (id) {
                                    case R.id.tv_yes:
                                        confirm();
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
                        confirm();
                    }
                } else if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty())) {
                    currentPrice = centerOrderDtl.getSalePrice() != null ? centerOrderDtl.getSalePrice() : BigDecimal.ZERO;
                    minSalePrice = centerOrderDtl.getMinSalePrice();
                    maxSalePrice = centerOrderDtl.getMaxSalePrice();
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, bigToSmallRatio), centerToSmallRatio);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, bigToSmallRatio), centerToSmallRatio);
                    }

                    if (minSalePrice != null && currentPrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() +
                                "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" +
                                "  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                switch (id) {
                                    case R.id.tv_yes:
                                        confirm();
                                        break;
                                    case R.id.tv_no:
                                        dismissLoading();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    } else if (maxSalePrice != null && currentPrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() +
                                "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" +
                                "  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                switch (id) {
                                    case R.id.tv_yes:
                                        confirm();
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
                        confirm();
                    }
                } else if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
                    currentPrice = smallOrderDtl.getSalePrice() != null ? smallOrderDtl.getSalePrice() : BigDecimal.ZERO;
                    minSalePrice = smallOrderDtl.getMinSalePrice();
                    maxSalePrice = smallOrderDtl.getMaxSalePrice();
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.divide(minSalePrice, bigToSmallRatio);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, bigToSmallRatio);
                    }

                    if (minSalePrice != null && currentPrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName() +
                                "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" +
                                "  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                switch (id) {
                                    case R.id.tv_yes:
                                        confirm();
                                        break;
                                    case R.id.tv_no:
                                        dismissLoading();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    } else if (maxSalePrice != null && currentPrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName() +
                                "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" +
                                "  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                switch (id) {
                                    case R.id.tv_yes:
                                        confirm();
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
                        confirm();
                    }
                } else {
                    confirm();
                }
            } else {
                confirm();
            }
        }
    }

    /**
     * The list travels as a Serializable extra, so every SelectorObject in it must serialize. The
     * title is sent as a resource id, not as text.
     */
    private void startSelectorActivity(
            int titleResId,
            String preSelectStr,
            ArrayList<SelectorObject> selectorList,
            int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", titleResId);
        intent.putExtra("name", preSelectStr);
        intent.putExtra("selector", selectorList);
        startActivityForResult(intent, requestCode);
    }
}
