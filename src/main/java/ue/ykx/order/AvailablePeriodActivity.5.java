package ue.ykx.order;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.YkxTextWatcher;

/**
 * Edits one order line in big, center and small units. The amount, unit prices, quantities, gifts
 * and discount each rewrite the others as they change.
 */
@NBSInstrumented
public class AvailablePeriodActivity extends BaseActivity implements View.OnClickListener {
    /**金额输入框*/
    private EditText batchInput;
    /**大单位售价*/
    private EditText bigPriceEdit;
    /**中单位售价*/
    private EditText centerPriceEdit;
    /**小单位售价*/
    private EditText partSalePriceEdit;
    /**大单位赠品/大单位数量*/
    private EditText bigGiftEditText, bigBindNumEditText;
    /**中单位赠品*/
    private EditText centerGiftEditText;
    /**小单位赠品*/
    private EditText smallGiftEditText;
    /**备注*/
    private EditText remarkEdit;
    /**中单位数量*/
    private EditText centerBindNumEditText;
    /**小单位数量*/
    private EditText smallBindNumEditText;
    /**折扣*/
    private EditText discountEditText;
    /**
     * Sale details for each unit level. Money, price, quantity and discount are kept here.
     */
    private OrderDtlVo bigUnitDtl;
    private OrderDtlVo centerOrderDtl;
    private OrderDtlVo smallUnitDtl;

    /**
     * Gift details for each unit level. They share the sale prices, and their rate comes from the
     * discount or from hundred.
     */
    private OrderDtlVo bigGiftDtl;
    private OrderDtlVo centerGiftDtl;
    private OrderDtlVo smallGiftDtl;

    /**订单类型*/
    private int orderType2;
    private boolean isBillingReturn = false;
    /**
     * isFirst must be cleared after the fields are filled. Until then every watcher below ignores
     * changes.
     */
    private boolean canChangePrice = true, isFirst = true;
    /**
     * The current discount percent, 100 by default. Gifts also use it as their discount.
     */
    private BigDecimal hundred = new BigDecimal(100);
    private String priceType;
    /**
     * Conversion to base units. Both are 1 by default, so each unit then counts as one base unit.
     */
    private BigDecimal bigUnitRatio = BigDecimal.ONE, baseRatio = BigDecimal.ONE;
    private boolean hasPriceType = false;

    /**
     * 初始化EditText输入框
     */
    private void initEditText() {
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        batchInput = (EditText) findViewById(R.id.et_money);
        // Without price-change rights the amount field cannot take focus and shows the
        // non-editable frame. Its watcher still runs when the text is set by code.
        if (BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))) {
            batchInput.setBackgroundResource(R.drawable.et_frame_not_edit);
            batchInput.setFocusable(false);
        }
        batchInput.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String _s, int start, int before, int count) {
                // Every watcher does nothing while isFirst is true. This keeps the fields filled
                // during setup from starting a recalculation.
                if (!isFirst) {// 前面所有title初始化完成，之后开始正常执行；
                    // An empty amount resets to 0. With price-change rights and price type "1", or
                    // without price-change rights, the discount is zeroed. Otherwise the three
                    // unit prices are zeroed.
                    if (_s.length() <= 0) {
                        if (canChangePrice && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(AvailablePeriodActivity.this))) {
                            if (hasPriceType && StringUtils.isNotEmpty(priceType) && priceType.equals("1")) {
                                batchInput.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigUnitDtl.setMoney(BigDecimal.ZERO);
                                bigUnitDtl.setDiscountRate(BigDecimal.ZERO);
                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                smallUnitDtl.setMoney(BigDecimal.ZERO);
                                smallUnitDtl.setDiscountRate(BigDecimal.ZERO);
                            } else {
                                batchInput.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                centerPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                partSalePriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));

                                bigUnitDtl.setMoney(BigDecimal.ZERO);
                                bigUnitDtl.setSalePrice(BigDecimal.ZERO);

                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setSalePrice(BigDecimal.ZERO);

                                smallUnitDtl.setMoney(BigDecimal.ZERO);
                                smallUnitDtl.setSalePrice(BigDecimal.ZERO);

                            }
                        } else {
                            batchInput.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));

                            bigUnitDtl.setMoney(BigDecimal.ZERO);
                            bigUnitDtl.setDiscountRate(BigDecimal.ZERO);

                            centerOrderDtl.setMoney(BigDecimal.ZERO);
                            centerOrderDtl.setDiscountRate(BigDecimal.ZERO);

                            smallUnitDtl.setMoney(BigDecimal.ZERO);
                            smallUnitDtl.setDiscountRate(BigDecimal.ZERO);

                        }
                        // setText puts the cursor at the start, so it is moved back to the end of
                        // the text.
                        batchInput.setSelection(batchInput.getText().toString().length());
                        return;
                    } else if (StringUtils.isNotEmpty(_s) && _s.equals("-") && (orderType2 == 41 || orderType2 == 2 && isBillingReturn)) {
                        return;
                    } else if (StringUtils.isNotEmpty(_s) && _s.equals("-") && orderType2 != 41 && (orderType2 != 2 || !isBillingReturn)) {
                        batchInput.setText("");
                        return;
                    }
                    // The flag lets the amount go negative for the same return cases that allow a
                    // lone "-".
                    BigDecimal amount = this.formatEditTextData(batchInput, _s, (orderType2 == 41 || (orderType2 == 2 && isBillingReturn)), FieldLengthLimit.UNIT_PRICE_SCALE);
                    // The quantities are read again from their fields, not from the details, so
                    // the total follows what is on screen right now.
                    BigDecimal bigUnitDtl_bind_qty = this.formatEditTextData(bigBindNumEditText, ObjectUtils.toString(bigBindNumEditText.getText().toString()), (orderType2 == 41 || (orderType2 == 2 && isBillingReturn) || (orderType2 == 1 && isBillingReturn)));
                    BigDecimal centerOrderBindQty = this.formatEditTextData(centerBindNumEditText, ObjectUtils.toString(centerBindNumEditText.getText().toString()),
                            (orderType2 == 41 || (orderType2 == 2 && isBillingReturn) || (orderType2 == 1 && isBillingReturn)));
                    BigDecimal smallUnitDtl_bind_qty = this.formatEditTextData(smallBindNumEditText, ObjectUtils.toString(smallBindNumEditText.getText().toString()),
                            (orderType2 == 41 || (orderType2 == 2 && isBillingReturn) || (orderType2 == 1 && isBillingReturn)));
                    // The total is in base (small) units: big × bigUnitRatio + center × baseRatio
                    // + small. With ratios 12 and 6 and quantities 2, 1 and 3, the total is 24 + 6
                    // + 3 = 33.
                    BigDecimal totalQty = NumberUtils
                            .add(NumberUtils.add(NumberUtils.multiply(bigUnitDtl_bind_qty, bigUnitRatio), NumberUtils.multiply(centerOrderBindQty, baseRatio)), smallUnitDtl_bind_qty);
                    // Both the amount and the total base quantity must be non-zero before
                    // dividing. Otherwise the branch below zeroes the money and either the
                    // discount or the unit prices.
                    if (NumberUtils.isNotZero(amount) && NumberUtils.isNotZero(totalQty)) {
                        if (orderType2 == 41 || (orderType2 == 2 && isBillingReturn)) {
                            // A return-type order always turns the amount into unit prices at rate
                            // 100, whatever the price-change setting. With an amount of 66 and a
                            // total of 33, the small price is 2, the center price is 12 and the
                            // big price is 24.
                            BigDecimal unitPrice = NumberUtils.divide(amount, totalQty);
                            BigDecimal centerOrderSalePrice = NumberUtils.multiply(unitPrice, baseRatio);
                            BigDecimal bigUnitDtl_sale_price = NumberUtils.multiply(unitPrice, bigUnitRatio);
                            partSalePriceEdit.setText(NumberFormatUtils.formatToDecimal(unitPrice));

                            smallUnitDtl.setSalePrice(unitPrice);
                            smallUnitDtl.setDiscountRate(new BigDecimal("100"));
                            smallGiftDtl.setSalePrice(unitPrice);
                            smallGiftDtl.setDiscountRate(new BigDecimal("100"));

                            centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(centerOrderSalePrice));
                            centerOrderDtl.setSalePrice(centerOrderSalePrice);
                            centerOrderDtl.setDiscountRate(new BigDecimal("100"));
                            centerGiftDtl.setSalePrice(centerOrderSalePrice);
                            centerGiftDtl.setDiscountRate(new BigDecimal("100"));

                            bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigUnitDtl_sale_price));
                            bigUnitDtl.setSalePrice(bigUnitDtl_sale_price);
                            bigUnitDtl.setDiscountRate(new BigDecimal("100"));
                            bigGiftDtl.setSalePrice(bigUnitDtl_sale_price);
                            bigGiftDtl.setDiscountRate(new BigDecimal("100"));

                            discountEditText.setText("100");
                        } else {
                            if (canChangePrice && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(AvailablePeriodActivity.this))) {
                                // With price type "1", the unit prices stay as they are and the
                                // amount is turned into a discount rate instead.
                                if (hasPriceType && StringUtils.isNotEmpty(priceType) && priceType.equals("1")) {
                                    // The rate is the amount over the list value at the small-unit
                                    // price, as a percent. An amount of 60 with 30 base units at
                                    // 2.5 gives 60 / 75 × 100 = 80.
                                    BigDecimal totalDiscountRate = NumberUtils.multiply(
                                            NumberUtils.divide(amount, NumberUtils.multiply(totalQty, smallUnitDtl.getSalePrice())), new BigDecimal("100"));
                                    discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(totalDiscountRate));

                                    smallUnitDtl.setDiscountRate(totalDiscountRate);
                                    centerOrderDtl.setDiscountRate(totalDiscountRate);
                                    bigUnitDtl.setDiscountRate(totalDiscountRate);
                                } else {// 金额 除以订单总基本数量
                                    BigDecimal unitPrice = NumberUtils.divide(amount, totalQty);
                                    BigDecimal centerOrderSalePrice = NumberUtils.multiply(unitPrice, baseRatio);
                                    BigDecimal bigUnitDtl_sale_price = NumberUtils.multiply(unitPrice, bigUnitRatio);
                                    partSalePriceEdit.setText(NumberFormatUtils.formatToDecimal(unitPrice));

                                    smallUnitDtl.setSalePrice(unitPrice);
                                    smallUnitDtl.setDiscountRate(new BigDecimal(100));
                                    smallGiftDtl.setSalePrice(unitPrice);
                                    smallGiftDtl.setDiscountRate(new BigDecimal(100));

                                    centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(centerOrderSalePrice));
                                    centerOrderDtl.setSalePrice(centerOrderSalePrice);
                                    centerOrderDtl.setDiscountRate(new BigDecimal(100));
                                    centerGiftDtl.setSalePrice(centerOrderSalePrice);
                                    centerGiftDtl.setDiscountRate(new BigDecimal(100));

                                    bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigUnitDtl_sale_price));
                                    bigUnitDtl.setSalePrice(bigUnitDtl_sale_price);
                                    bigUnitDtl.setDiscountRate(new BigDecimal(100));
                                    bigGiftDtl.setSalePrice(bigUnitDtl_sale_price);
                                    bigGiftDtl.setDiscountRate(new BigDecimal(100));

                                    discountEditText.setText("100");
                                }
                            } else {
                                // Without price-change rights the prices are fixed, so the amount
                                // can only move the discount. Here the rate is copied to the gift
                                // details as well.
                                BigDecimal totalDiscountRate = NumberUtils.multiply(
                                        NumberUtils.divide(amount, NumberUtils.multiply(totalQty, smallUnitDtl.getSalePrice())), new BigDecimal("100"));
                                discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(totalDiscountRate));
                                smallUnitDtl.setDiscountRate(totalDiscountRate);
                                centerOrderDtl.setDiscountRate(totalDiscountRate);
                                bigUnitDtl.setDiscountRate(totalDiscountRate);

                                smallGiftDtl.setDiscountRate(totalDiscountRate);
                                centerGiftDtl.setDiscountRate(totalDiscountRate);
                                bigGiftDtl.setDiscountRate(totalDiscountRate);
                            }
                        }

                        // Money per unit is price × qty × rate / 100, rounded half-up (mode 4) to
                        // 2 places. A price of 2.345 with qty 3 at rate 100 gives 7.035, which
                        // rounds to 7.04.
                        smallUnitDtl.setMoney(NumberUtils.multiply(NumberUtils.multiply(smallUnitDtl.getSalePrice(), smallUnitDtl.getSaleQty()), NumberUtils.divide(smallUnitDtl.getDiscountRate(), new BigDecimal("100"))).setScale(2,
                                4));
                        centerOrderDtl.setMoney(NumberUtils.multiply(NumberUtils.multiply(centerOrderDtl.getSalePrice(), centerOrderDtl.getSaleQty()), NumberUtils.divide(centerOrderDtl.getDiscountRate(), new BigDecimal("100"))).setScale(2,
                                4));
                        bigUnitDtl.setMoney(NumberUtils.multiply(NumberUtils.multiply(bigUnitDtl.getSalePrice(), bigUnitDtl.getSaleQty()), NumberUtils.divide(bigUnitDtl.getDiscountRate(), new BigDecimal("100"))).setScale(2,
                                4));
                        recalculatePrices(batchInput);
                    } else {
                        // When the amount or the total quantity is zero, the same resets as for an
                        // empty amount apply. In the unit-price case the gift prices are zeroed as
                        // well.
                        if (canChangePrice && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(AvailablePeriodActivity.this))) {
                            if (hasPriceType && StringUtils.isNotEmpty(priceType) && priceType.equals("1")) {
                                batchInput.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                smallUnitDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                bigUnitDtl.setMoney(BigDecimal.ZERO);
                                discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigUnitDtl.setDiscountRate(BigDecimal.ZERO);
                                centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                smallUnitDtl.setDiscountRate(BigDecimal.ZERO);
                            } else {
                                batchInput.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                smallUnitDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                bigUnitDtl.setMoney(BigDecimal.ZERO);
                                bigPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                centerPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                partSalePriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigUnitDtl.setSalePrice(BigDecimal.ZERO);
                                centerOrderDtl.setSalePrice(BigDecimal.ZERO);
                                smallUnitDtl.setSalePrice(BigDecimal.ZERO);

                                bigGiftDtl.setSalePrice(BigDecimal.ZERO);
                                centerGiftDtl.setSalePrice(BigDecimal.ZERO);
                                smallGiftDtl.setSalePrice(BigDecimal.ZERO);

                            }
                        } else {
                            batchInput.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            smallUnitDtl.setMoney(BigDecimal.ZERO);
                            centerOrderDtl.setMoney(BigDecimal.ZERO);
                            bigUnitDtl.setMoney(BigDecimal.ZERO);
                            discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            bigUnitDtl.setDiscountRate(BigDecimal.ZERO);
                            centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            smallUnitDtl.setDiscountRate(BigDecimal.ZERO);
                        }
                        batchInput.setSelection(batchInput.getText().toString().length());
                    }
                }
            }
        });
        bigPriceEdit = (EditText) findViewById(R.id.et_price_big);
        bigPriceEdit.setOnClickListener(this);
        bigPriceEdit.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String _s, int start, int before, int count) {
                if (!isFirst) {
                    // An empty price sets the amount text to 0 and zeroes this unit's money and
                    // price before recalculating.
                    if (_s.length() <= 0) {
                        batchInput.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigUnitDtl.setMoney(BigDecimal.ZERO);
                        bigUnitDtl.setSalePrice(BigDecimal.ZERO);
                        recalculatePrices(bigPriceEdit);
                        return;

                    }
                    if (orderType2 == 41 || (orderType2 == 2 && isBillingReturn) || !_s.substring(0, 1).equals("-")) {
                        _s = _s.replace("-", "");
                        bigPriceEdit.setText(ObjectUtils.toString(_s));
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());
                    }
                    BigDecimal price = this.formatEditTextData(bigPriceEdit, _s, FieldLengthLimit.UNIT_PRICE_SCALE);
                    bigUnitDtl.setSalePrice(price);
                    recalculatePrices(bigPriceEdit);
                }
            }
        });
        centerPriceEdit = (EditText) findViewById(R.id.et_price_center);
        centerPriceEdit.setOnClickListener(this);
        centerPriceEdit.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String _s, int start, int before, int count) {
                if (!isFirst) {
                    if (_s.length() <= 0) {
                        batchInput.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        centerOrderDtl.setMoney(BigDecimal.ZERO);
                        centerOrderDtl.setSalePrice(BigDecimal.ZERO);
                        recalculatePrices(centerPriceEdit);
                        return;
                    }
                    if (orderType2 == 41 || (orderType2 == 2 && isBillingReturn) || !_s.substring(0, 1).equals("-")) {
                        _s = _s.replace("-", "");
                        centerPriceEdit.setText(ObjectUtils.toString(_s));
                        centerPriceEdit.setSelection(centerPriceEdit.getText().toString().length());
                    }
                    BigDecimal price = this.formatEditTextData(centerPriceEdit, _s, FieldLengthLimit.UNIT_PRICE_SCALE);
                    centerOrderDtl.setSalePrice(price);
                    recalculatePrices(centerPriceEdit);
                }
            }
        });
        partSalePriceEdit = (EditText) findViewById(R.id.et_price_small);
        partSalePriceEdit.setOnClickListener(this);
        partSalePriceEdit.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String _s, int start, int before, int count) {
                if (!isFirst) {
                    if (_s.length() <= 0) {
                        batchInput.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        smallUnitDtl.setMoney(BigDecimal.ZERO);
                        smallUnitDtl.setSalePrice(BigDecimal.ZERO);
                        recalculatePrices(partSalePriceEdit);
                        return;
                    }
                    if (orderType2 == 41 || (orderType2 == 2 && isBillingReturn) || !_s.substring(0, 1).equals("-")) {
                        _s = _s.replace("-", "");
                        partSalePriceEdit.setText(ObjectUtils.toString(_s));
                        partSalePriceEdit.setSelection(partSalePriceEdit.getText().toString().length());
                    }
                    BigDecimal price = this.formatEditTextData(partSalePriceEdit, _s, FieldLengthLimit.UNIT_PRICE_SCALE);
                    smallUnitDtl.setSalePrice(price);
                    recalculatePrices(partSalePriceEdit);
                }
            }
        });
        bigBindNumEditText = (EditText) findViewById(R.id.et_bind_num_big);
        bigBindNumEditText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String _s, int start, int before, int count) {
                if (!isFirst) {
                    // An empty quantity zeroes this unit's money and quantity. The amount text is
                    // reset to 0.
                    if (_s.length() <= 0) {
                        batchInput.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigUnitDtl.setMoney(BigDecimal.ZERO);
                        bigUnitDtl.setSaleQty(BigDecimal.ZERO);
                        recalculatePrices(bigBindNumEditText);
                        return;
                    }
                    // Negative quantities are allowed for type 41, and for types 2 and 1 as
                    // billing returns.
                    BigDecimal bind_qty = this.formatEditTextData(bigBindNumEditText, _s,
                            (orderType2 == 41 || (orderType2 == 2 && isBillingReturn) || (orderType2 == 1 && isBillingReturn)));
                    bigUnitDtl.setSaleQty(bind_qty);
                    recalculatePrices(bigBindNumEditText);
                }
            }
        });
        centerBindNumEditText = (EditText) findViewById(R.id.et_bind_num_center);
        centerBindNumEditText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String _s, int start, int before, int count) {
                if (!isFirst) {
                    if (_s.length() <= 0) {
                        batchInput.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        centerOrderDtl.setMoney(BigDecimal.ZERO);
                        centerOrderDtl.setSaleQty(BigDecimal.ZERO);
                        recalculatePrices(centerBindNumEditText);
                        return;
                    }
                    BigDecimal bind_qty = this.formatEditTextData(centerBindNumEditText, _s, (orderType2 == 41 || (orderType2 == 2 && isBillingReturn)));
                    centerOrderDtl.setSaleQty(bind_qty);
                    recalculatePrices(centerBindNumEditText);
                }
            }
        });
        smallBindNumEditText = (EditText) findViewById(R.id.et_bind_num_small);
        smallBindNumEditText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String _s, int start, int before, int count) {
                if (!isFirst) {
                    if (_s.length() <= 0) {
                        batchInput.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        smallUnitDtl.setMoney(BigDecimal.ZERO);
                        smallUnitDtl.setSaleQty(BigDecimal.ZERO);
                        recalculatePrices(smallBindNumEditText);
                        return;
                    }
                    BigDecimal bind_qty = this
                                    .formatEditTextData(
                                            smallBindNumEditText,
                                            _s,
                                            (orderType2 == 41 || (orderType2 == 2 && isBillingReturn) || (orderType2 == 1 && isBillingReturn)));
                    smallUnitDtl.setSaleQty(bind_qty);
                    recalculatePrices(smallBindNumEditText);
                }
            }
        });
        bigGiftEditText = (EditText) findViewById(R.id.et_gift_big);
        bigGiftEditText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String _s, int start, int before, int count) {
                if (!isFirst) {
                    // Grouping commas are removed before the empty check and parsing, so grouped
                    // text such as "1,000" is read as 1000.
                    _s = _s.replaceAll(",", "");
                    if (_s.length() <= 0) {
                        // Clearing a gift field clears the unit detail's gift and sets the gift
                        // quantity to zero.
                        bigUnitDtl.setGift(null);
                        bigGiftDtl.setSaleQty(BigDecimal.ZERO);
                        return;
                    }
                    BigDecimal saleQty = this.formatEditTextData(bigGiftEditText, _s,
                            (orderType2 == 41 || (orderType2 == 2 && isBillingReturn) || (orderType2 == 1 && isBillingReturn)));
                    bigGiftDtl.setSaleQty(saleQty); // 保存赠品数量
                    // A gift detail takes the current value of hundred as its discount. That value
                    // changes whenever a discount is typed or clamped.
                    bigGiftDtl.setDiscountRate(hundred);// 保存赠品折扣
                }
            }
        });
        centerGiftEditText = (EditText) findViewById(R.id.et_gift_center);
        centerGiftEditText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String _s, int start, int before, int count) {
                if (!isFirst) {
                    _s = _s.replaceAll(",", "");
                    if (_s.length() <= 0) {
                        centerOrderDtl.setGift(null);
                        centerGiftDtl.setSaleQty(BigDecimal.ZERO);
                        return;
                    }
                    BigDecimal saleQty = this.formatEditTextData(centerGiftEditText, _s,
                                    (orderType2 == 41 || (orderType2 == 2 && isBillingReturn)));
                    centerGiftDtl.setSaleQty(saleQty); // 保存赠品数量
                    centerGiftDtl.setDiscountRate(hundred);// 保存赠品折扣
                }
            }
        });
        smallGiftEditText = (EditText) findViewById(R.id.et_gift_small);
        smallGiftEditText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String _s, int start, int before, int count) {
                if (!isFirst) {
                    _s = _s.replaceAll(",", "");
                    if (_s.length() <= 0) {
                        smallUnitDtl.setGift(null);
                        smallGiftDtl.setSaleQty(BigDecimal.ZERO);
                        return;
                    }
                    BigDecimal saleQty = this.formatEditTextData(smallGiftEditText, _s,(orderType2 == 41 || (orderType2 == 2 && isBillingReturn)));
                    smallGiftDtl.setSaleQty(saleQty); // 保存赠品数量
                    smallGiftDtl.setDiscountRate(hundred);// 保存赠品折扣
                }
            }
        });
        discountEditText = (EditText) findViewById(R.id.et_discount);
        discountEditText.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String _s, int start, int before, int count) {
                if (!isFirst) {
                    if (_s.length() <= 0) {
                        return;
                    }
                    // hundred takes the typed value before the range check. A value the check
                    // rejects still stays in hundred, and the gift watchers store hundred as the
                    // gift discount.
                    hundred = this.formatEditTextData(discountEditText, _s, FieldLengthLimit.UNIT_PRICE_SCALE);
                    // Only rates from 1 to 200, both included, are applied while typing. Anything
                    // outside that range waits for the focus-loss clamp below.
                    if (!((hundred.compareTo(BigDecimal.ONE) == 1 || hundred.compareTo(BigDecimal.ONE) == 0) && (hundred.compareTo(new BigDecimal(200)) == -1 || hundred.compareTo(new BigDecimal(200)) == 0))) {
                        return;
                    }
                    bigUnitDtl.setDiscountRate(hundred);
                    centerOrderDtl.setDiscountRate(hundred);
                    smallUnitDtl.setDiscountRate(hundred);
                    recalculatePrices(discountEditText);
                }
            }
        });
        discountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus is lost, the rate is clamped: empty becomes 100, below 1 becomes 1,
                // above 200 becomes 200, and a tip is shown. The field text itself is not
                // rewritten.
                if (!hasFocus) {
                    if (discountEditText.getText().toString().trim().length() <= 0) {
                        hundred = new BigDecimal(100);
                        setTipText(R.string.hundred);
                    } else {
                        if (NumberUtils.toBigDecimal(discountEditText.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1) {
                            hundred = BigDecimal.ONE;
                            setTipText(R.string.keyboard_one);
                        } else if (NumberUtils.toBigDecimal(discountEditText.getText().toString().trim()).compareTo(new BigDecimal(200)) == 1) {
                            hundred = new BigDecimal(200);
                            setTipText(R.string.two_hundred);
                        }
                    }
                    // The rate is applied on every focus loss, including values already in range,
                    // so the details always end up with hundred.
                    bigUnitDtl.setDiscountRate(hundred);
                    centerOrderDtl.setDiscountRate(hundred);
                    smallUnitDtl.setDiscountRate(hundred);
                    recalculatePrices(discountEditText);
                }
            }
        });
        // Opens the soft keyboard on the small-unit quantity field after a 200 ms delay.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) smallBindNumEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(smallBindNumEditText, 0);
            }
        }, 200);

    }

}
