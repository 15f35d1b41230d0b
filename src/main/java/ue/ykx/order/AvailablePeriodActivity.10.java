package ue.ykx.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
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

@NBSInstrumented
public class AvailablePeriodActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The request codes must stay distinct so that returned results can be routed to the gift-type
     * selector, the return-reason selector or the price selector.
     */
    private static final int GIFT_TYPE_REQUEST = 128;
    private static final int RETURN_GOODS_REASON_REQUEST = 83;

    private static final int REQUEST_GOODS_PRICE_CODE = 33;

    /**
     * Both ratios start at one, so the limit scaling in checkAndConfirm leaves values unchanged
     * and does not divide by zero until real ratios are set.
     */
    private BigDecimal bigUnitRatio = BigDecimal.ONE;
    private BigDecimal baseRatio = BigDecimal.ONE;
    private Date currentDate = DateUtils.now();
    private GoodsVo goods;
    //商品id
    private String goodsId;
    /**
     * Compared as the string "1" to lock manual price edits when a price type is set.
     */
    private String approveModifiedPriceControl;
    /**
     * "1" means out-of-limit prices block the order, and "0" means they only warn.
     */
    private String approveUnnormalPriceControl;
    private boolean continueAllowed = true;
    private boolean isValidated = false;
    private boolean isBillingReturn = false;
    private boolean canChangePrice = true;
    //商品价格来源
    private String goodsCode;
    private EditText countInput2;
    //单位价格栏
    private EditText bigPriceEdit;
    private EditText partSalePriceEdit;
    private int orderType2;
    //客户
    private String customerId;

    private TextView returnReasonView;
    private ArrayList<SelectorObject> reasonOptions;
    private TextView giftTypeView;
    private ArrayList<SelectorObject> giftTypeList;

    private OrderDtlVo bigUnitDtl, smallUnitDtl, centerOrderDtl;

    private boolean hasPriceType = false;

    private Dialog dialog;

    @Override
    public void onClick(View v) {
        // Every branch breaks instead of returning, so the matching exit call at the end of the
        // method always runs after this enter call.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_cancel:
                dialog.cancel();
                break;
            case R.id.btn_confirm:
                onDialogConfirm();
                break;
            case R.id.et_price_big:
            case R.id.et_price_center:
            case R.id.et_price_small:
                // These fields only show a warning when a price change is not allowed. That is
                // when canChangePrice is false, when the principal flag is explicitly false, or
                // when a price type is chosen and approveModifiedPriceControl is "1". A null
                // principal flag does not block.
                if (!canChangePrice || BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this)) || (hasPriceType && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1"))) {
                    ToastUtils.showLong(R.string.toast_this_goods_not_update_price);
                }
                break;
            case R.id.iv_date_select:
                // The picker opens at currentDate, and the chosen date is stored back, so the next
                // picker starts from the last pick.
                DialogUtils.dateDialog(this, currentDate.getTime(), new DialogUtils.IDatePickerLinster() {
                    @Override
                    public void onClick(Date date) {
                        countInput2.setText(ObjectUtils.toString(DateFormatUtils.format(date)));
                        currentDate = date;
                    }
                });
                break;
            case R.id.tr_gift_type: // 赠品类型
                startSelector(R.string.title_select_gift_type, giftTypeView.getText().toString(), giftTypeList, GIFT_TYPE_REQUEST);
                break;
            case R.id.tr_return_goods_reason:
                startSelector(R.string.title_select_return_goods_reason, returnReasonView.getText().toString(), reasonOptions, RETURN_GOODS_REASON_REQUEST);
                break;
            case R.id.tv_add:  //添加商品明细
                // Resetting currentDate before adding a line means a new detail starts from today,
                // not from a date picked for an earlier line.
                currentDate = DateUtils.now();
                addOrderDetail();
                break;
            case R.id.tv_confirm:
                checkAndConfirm();
                break;
            case R.id.tv_price_type: // 价格类型选择
                Bundle data = new Bundle();
                data.putString("customer_id", customerId);
                data.putString("goods_id", goodsId);
                // Goods sold only as whole units pass the big-unit price as the current selection.
                // Any other sale mode, including a null one, passes the part-sale price.
                if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                    data.putString("select_value", ObjectUtils.toString(bigPriceEdit.getText().toString()));
                } else {
                    data.putString("select_value", ObjectUtils.toString(partSalePriceEdit.getText().toString()));
                }
                // goodsCode is sent as the price source, and the result comes back under
                // REQUEST_GOODS_PRICE_CODE.
                data.putString("price_source", goodsCode);
                startActivityForResult(GoodsPriceSelectActivity.class, data, REQUEST_GOODS_PRICE_CODE);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Opens the shared selector with a title, the currently shown text as the preselected name,
     * and the options. The choice comes back with the given request code.
     */
    private void startSelector(int titleStr, String str2, ArrayList<SelectorObject> list, int code) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", titleStr);
        intent.putExtra("name", str2);
        intent.putExtra("selector", list);
        startActivityForResult(intent, code);
    }

    // 校验销售价上下限后再确认
    private void checkAndConfirm() {
        // Price limits are never checked when orderType2 is 41 or the order is a billing return;
        // both cases go straight to confirm().
        if(orderType2 != 41 && !isBillingReturn) {
            // Setting "1" with continueAllowed blocks the order: the dialog below never calls
            // confirm() and only clears the loading state. Setting "0" in the next branch lets the
            // user go on anyway. Any other value, or a state that is not validated, confirms
            // without checking.
            if (isValidated && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("1") && BooleanUtils.isTrue(continueAllowed)) {
                // Only the first detail with a non-zero quantity is checked, in the order big,
                // centre, small. Once one matches, the other units are not compared.
                if (bigUnitDtl != null && NumberUtils.isNotZero(bigUnitDtl.getSaleQty())) {
                    BigDecimal salePrice = bigUnitDtl.getSalePrice() != null ? bigUnitDtl.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = bigUnitDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = bigUnitDtl.getMaxSalePrice();
                    // A limit of zero counts as no limit, and compareTo ignores scale, so 0.00 is
                    // also skipped. A null sale price was set to zero above, so it fails any
                    // non-zero lower limit.
                    if (minSalePrice != null && (salePrice.compareTo(minSalePrice) == -1) && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        // The blocking dialog offers confirm and cancel, but only tv_yes is
                        // handled, and it just dismisses the loading state.
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigUnitDtl.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                if (id == R.id.tv_yes) {
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigUnitDtl.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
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
                    BigDecimal salePrice = centerOrderDtl.getSalePrice() != null ? centerOrderDtl.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = centerOrderDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = centerOrderDtl.getMaxSalePrice();
                    if (minSalePrice != null) {
                        // The centre-unit limits are divided by bigUnitRatio and then multiplied
                        // by baseRatio before the compare. For example, 120 with bigUnitRatio 12
                        // and baseRatio 6 gives 60, and the dialog shows that scaled value.
                        minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, bigUnitRatio), baseRatio);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, bigUnitRatio), baseRatio);
                    }
                    if (minSalePrice != null && (salePrice.compareTo(minSalePrice) == -1) && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() + "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                if (id == R.id.tv_yes) {
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() + "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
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
                } else if (smallUnitDtl != null && NumberUtils.isNotZero(smallUnitDtl.getSaleQty())) {
                    BigDecimal salePrice = smallUnitDtl.getSalePrice() != null ? smallUnitDtl.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = smallUnitDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = smallUnitDtl.getMaxSalePrice();
                    if (minSalePrice != null) {
                        // The small-unit limits are only divided by bigUnitRatio. For example, 120
                        // with bigUnitRatio 12 gives 10. The big-unit branch compares the stored
                        // limits unscaled.
                        minSalePrice = NumberUtils.divide(minSalePrice, bigUnitRatio);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, bigUnitRatio);
                    }
                    if (minSalePrice != null && (salePrice.compareTo(minSalePrice) == -1) && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + smallUnitDtl.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                if (id == R.id.tv_yes) {
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + smallUnitDtl.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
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
                    // With no unit quantity above zero there is nothing to compare, so the order
                    // is confirmed directly.
                    confirm();
                }
            } else if (isValidated && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("0")) {
                if (bigUnitDtl != null && NumberUtils.isNotZero(bigUnitDtl.getSaleQty())) {
                    BigDecimal salePrice = bigUnitDtl.getSalePrice() != null ? bigUnitDtl.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = bigUnitDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = bigUnitDtl.getMaxSalePrice();
                    if (minSalePrice != null && (salePrice.compareTo(minSalePrice) == -1) && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigUnitDtl.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                if (id == R.id.tv_yes) {
                                    confirm();
                                } else if (id == R.id.tv_no) {
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigUnitDtl.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                if (id == R.id.tv_yes) {
                                    confirm();
                                } else if (id == R.id.tv_no) {
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        confirm();
                    }
                } else if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty())) {
                    // Same scaling as the blocking branch: divide by bigUnitRatio, then multiply
                    // by baseRatio.
                    BigDecimal salePrice = centerOrderDtl.getSalePrice() != null ? centerOrderDtl.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = centerOrderDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = centerOrderDtl.getMaxSalePrice();
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, bigUnitRatio), baseRatio);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, bigUnitRatio), baseRatio);
                    }
                    if (minSalePrice != null && (salePrice.compareTo(minSalePrice) == -1) && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() + "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                if (id == R.id.tv_yes) {
                                    confirm();
                                } else if (id == R.id.tv_no) {
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() + "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                if (id == R.id.tv_yes) {
                                    confirm();
                                } else if (id == R.id.tv_no) {
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        confirm();
                    }
                } else if (smallUnitDtl != null && NumberUtils.isNotZero(smallUnitDtl.getSaleQty())) {
                    BigDecimal salePrice = smallUnitDtl.getSalePrice() != null ? smallUnitDtl.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = smallUnitDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = smallUnitDtl.getMaxSalePrice();
                    // Same small-unit scaling as the blocking branch: divide by bigUnitRatio only.
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.divide(minSalePrice, bigUnitRatio);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, bigUnitRatio);
                    }
                    if (minSalePrice != null && (salePrice.compareTo(minSalePrice) == -1) && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + smallUnitDtl.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                if (id == R.id.tv_yes) {
                                    confirm();
                                } else if (id == R.id.tv_no) {
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + smallUnitDtl.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                if (id == R.id.tv_yes) {
                                    confirm();
                                } else if (id == R.id.tv_no) {
                                    dismissLoading();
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
                // Reached when validation has not run, or when the price control setting is empty
                // or neither "0" nor "1"; no limits are checked.
                confirm();
            }
        } else {
            confirm();
        }
    }
}
