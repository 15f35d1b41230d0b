package ue.ykx.logistics_application.view;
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
 * 物流可用期限-出货账单
 */

@NBSInstrumented
public class LogisticalAvailablePeriodDeliveryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One main line and one gift line for each of the big, center and small unit levels. The gift
     * lines take the same prices as their main lines when unit prices are derived from the total.
     */
    private OrderDtlVo bigOrderDtl, centerOrderDtl, smallOrderDtl, bigGiftDtl, centerGiftDtl, giftSmallOrderDtl;
    private EditText bigShipQtyEdit, centerShipQtyEdit, freightEdit;
    private EditText giftBigShipQtyEdit, depositEdit, giftQtySmallInput;
    private EditText discountEditText;
    private boolean billingReturn = false;
    private boolean priceChangeEnabled = true;
    /**
     * Discount rate in percent, where 100 means no discount. Gift lines take it, and the discount
     * field writes it to the main lines.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    /**
     * Number of small units in one big unit. Together with centerToSmallRatio it converts
     * quantities and prices between levels. Both stay 1 until set, which treats every level as a
     * small unit.
     */
    private BigDecimal bigToSmallRatio = BigDecimal.ONE;
    private BigDecimal centerToSmallRatio = BigDecimal.ONE;
    private int billType;
    private boolean isFirst = true;

    private EditText
            bigPriceEdit, centerPriceEdit, amountEdit,
            remarkEdit, discountRateEdit;
    private String customerName;

    private boolean hasPriceType = false;

    /**
     * Finds the edit fields and wires their listeners. Edits to the total, the three unit prices,
     * the three ship quantities and the discount field each recalculate the order lines.
     */
    private void initEditText() {
        this.remarkEdit = (EditText) this.findViewById(R.id.et_remark);

        //总价改变事件
        this.discountRateEdit = (EditText) this.findViewById(R.id.et_money);
        this.discountRateEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                // Every watcher in this method does nothing while isFirst is true, so filling the
                // fields from code does not start a recalculation.
                if (!isFirst) {
                    // An emptied total zeroes the money of all three main lines. The branch
                    // decides whether the discount rate or the unit prices are zeroed with it, and
                    // matches the branch taken for a non-empty total below.
                    if (inputText.length() <= 0) {
                        // Changing prices needs both the local priceChangeEnabled flag and the
                        // principal's enable-price-change setting.
                        if (priceChangeEnabled && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(LogisticalAvailablePeriodDeliveryActivity.this))) {
                            // hasPriceType together with customerName equal to "1" selects the
                            // controlled-price branch. There the total changes only the discount
                            // rate, and the unit prices stay as they are.
                            if (hasPriceType && StringUtils.isNotEmpty(customerName) && customerName.equals("1")) {
                                discountRateEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigOrderDtl.setMoney(BigDecimal.ZERO);
                                bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                smallOrderDtl.setMoney(BigDecimal.ZERO);
                                smallOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            } else {
                                discountRateEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                centerPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                amountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigOrderDtl.setMoney(BigDecimal.ZERO);
                                bigOrderDtl.setSalePrice(BigDecimal.ZERO);
                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setSalePrice(BigDecimal.ZERO);
                                smallOrderDtl.setMoney(BigDecimal.ZERO);
                                smallOrderDtl.setSalePrice(BigDecimal.ZERO);
                            }
                        } else {
                            discountRateEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            bigOrderDtl.setMoney(BigDecimal.ZERO);
                            bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            centerOrderDtl.setMoney(BigDecimal.ZERO);
                            centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            smallOrderDtl.setMoney(BigDecimal.ZERO);
                            smallOrderDtl.setDiscountRate(BigDecimal.ZERO);
                        }
                        // Puts the caret back at the end after the text was replaced from code.
                        discountRateEdit.setSelection(discountRateEdit.getText().toString().length());
                        return;
                    }

                    // Negative input is accepted only when billType is 41, or 2 with
                    // billingReturn, and the same condition is passed to every formatEditTextData
                    // call below. A lone "-" is kept in that case so the number can still be
                    // typed, and is cleared otherwise.
                    if (StringUtils.isNotEmpty(inputText) && inputText.equals("-")) {
                        if (billType == 41 || (billType == 2 && billingReturn)) {
                            return;
                        } else {
                            //非销售单，处于反审核状态，不能输入“-”的时候自动将编辑框数值清除
                            discountRateEdit.setText("");
                            return;
                        }
                    }

                    // The total is parsed with the unit-price scale.
                    BigDecimal total = formatEditTextData(discountRateEdit, inputText, billType == 41 || (billType == 2 && billingReturn), FieldLengthLimit.UNIT_PRICE_SCALE);

                    //计算数量
                    BigDecimal bigNum = formatEditTextData(bigShipQtyEdit, ObjectUtils.toString(bigShipQtyEdit.getText().toString()), billType == 41 || (billType == 2 && billingReturn));
                    // Quantities are read back from the displayed fields, not from the order
                    // lines.
                    BigDecimal centerNum = formatEditTextData(centerShipQtyEdit, ObjectUtils.toString(centerShipQtyEdit.getText().toString()), billType == 41 || (billType == 2 && billingReturn));
                    BigDecimal smallNum = formatEditTextData(freightEdit, ObjectUtils.toString(freightEdit.getText().toString()), billType == 41 || (billType == 2 && billingReturn));

                    // Everything is counted in small units. Example: 2 big at ratio 12, 1 center
                    // at ratio 6 and 3 small give 24 + 6 + 3 = 33.
                    BigDecimal totalNum = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigNum, bigToSmallRatio), NumberUtils.multiply(centerNum, centerToSmallRatio)), smallNum);
                    // Both values must be non-zero. totalNum is the divisor in the unit-price path
                    // and a factor of the divisor in the discount path.
                    if (NumberUtils.isNotZero(total) && NumberUtils.isNotZero(totalNum)) {
                        //不是销售单，处于反审核状态
                        if (!(billType == 41 || (billType == 2 && billingReturn))) {
                            if (priceChangeEnabled && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(LogisticalAvailablePeriodDeliveryActivity.this))) {
                                if (hasPriceType && StringUtils.isNotEmpty(customerName) && customerName.equals("1")) {
                                    //管控价
                                    BigDecimal salePrice = NumberUtils.multiply(totalNum, smallOrderDtl.getSalePrice());
                                    // The discount rate in percent is the entered total divided by
                                    // the list value of all units. Example: a total of 66 for 33
                                    // small units at sale price 2.5 gives 66 / 82.5 × 100 = 80.
                                    BigDecimal discountRate = NumberUtils.multiply(NumberUtils.divide(total, salePrice), new BigDecimal(100));
                                    discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRate));
                                    smallOrderDtl.setDiscountRate(discountRate);
                                    centerOrderDtl.setDiscountRate(discountRate);
                                    bigOrderDtl.setDiscountRate(discountRate);
                                } else {
                                    //非管控价
                                    BigDecimal smallPrice = NumberUtils.divide(total, totalNum);
                                    // The total is spread evenly over the small units and scaled
                                    // up by the unit ratios. Example: 66 over 33 small units gives
                                    // 2 per small unit, so a center unit at ratio 6 costs 12 and a
                                    // big unit at ratio 12 costs 24, and the discount rate goes
                                    // back to 100.
                                    BigDecimal centerPrice = NumberUtils.multiply(smallPrice, centerToSmallRatio);
                                    BigDecimal bigPrice = NumberUtils.multiply(smallPrice, bigToSmallRatio);
                                    // amountEdit holds the small-unit price.
                                    amountEdit.setText(NumberFormatUtils.formatToDecimal(smallPrice));
                                    smallOrderDtl.setSalePrice(smallPrice);
                                    smallOrderDtl.setDiscountRate(new BigDecimal(100));
                                    //组合物-赠品
                                    giftSmallOrderDtl.setSalePrice(smallPrice);
                                    giftSmallOrderDtl.setDiscountRate(new BigDecimal(100));
                                    centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(centerPrice));
                                    centerOrderDtl.setSalePrice(centerPrice);
                                    centerOrderDtl.setDiscountRate(new BigDecimal(100));
                                    //组合物-赠品
                                    centerGiftDtl.setSalePrice(centerPrice);
                                    centerGiftDtl.setDiscountRate(new BigDecimal(100));
                                    bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice));
                                    bigOrderDtl.setSalePrice(bigPrice);
                                    bigOrderDtl.setDiscountRate(new BigDecimal(100));
                                    //组合物-赠品
                                    bigGiftDtl.setSalePrice(bigPrice);
                                    bigGiftDtl.setDiscountRate(new BigDecimal(100));
                                    discountEditText.setText("100");
                                }
                            } else {
                                // Without price-change rights the total is expressed as a discount
                                // rate on all six lines, gift lines included. The controlled-price
                                // branch above leaves the gift rates alone.
                                BigDecimal salePrice = NumberUtils.multiply(totalNum, smallOrderDtl.getSalePrice());
                                BigDecimal discountRate = NumberUtils.multiply(NumberUtils.divide(total, salePrice), new BigDecimal(100));
                                discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRate));
                                smallOrderDtl.setDiscountRate(discountRate);
                                centerOrderDtl.setDiscountRate(discountRate);
                                bigOrderDtl.setDiscountRate(discountRate);
                                //组合物-赠品
                                giftSmallOrderDtl.setDiscountRate(discountRate);
                                centerGiftDtl.setDiscountRate(discountRate);
                                bigGiftDtl.setDiscountRate(discountRate);
                            }
                        } else {
                            // When negatives are allowed, the total always becomes unit prices,
                            // whatever the price-change setting is.
                            BigDecimal smallPrice = NumberUtils.divide(total, totalNum);
                            BigDecimal centerPrice = NumberUtils.multiply(smallPrice, centerToSmallRatio);
                            BigDecimal bigPrice = NumberUtils.multiply(smallPrice, bigToSmallRatio);
                            amountEdit.setText(NumberFormatUtils.formatToDecimal(smallPrice));
                            smallOrderDtl.setSalePrice(smallPrice);
                            smallOrderDtl.setDiscountRate(new BigDecimal(100));
                            //组合物-赠品
                            giftSmallOrderDtl.setSalePrice(smallPrice);
                            giftSmallOrderDtl.setDiscountRate(new BigDecimal(100));
                            centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(centerPrice));
                            centerOrderDtl.setSalePrice(centerPrice);
                            centerOrderDtl.setDiscountRate(new BigDecimal(100));
                            //组合物-赠品
                            centerGiftDtl.setSalePrice(centerPrice);
                            centerGiftDtl.setDiscountRate(new BigDecimal(100));
                            bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice));
                            bigOrderDtl.setSalePrice(bigPrice);
                            bigOrderDtl.setDiscountRate(new BigDecimal(100));
                            //组合物-赠品
                            bigGiftDtl.setSalePrice(bigPrice);
                            bigGiftDtl.setDiscountRate(new BigDecimal(100));
                            discountEditText.setText("100");
                        }
                        //金额
                        BigDecimal newSmallMoney = NumberUtils.multiply(NumberUtils.multiply(smallOrderDtl.getSalePrice(), smallOrderDtl.getSaleQty()), NumberUtils.divide(smallOrderDtl.getDiscountRate(), new BigDecimal(100)));
                        // Line money is sale price × sale quantity × discount rate / 100, using
                        // each line's saleQty. Example: 2 × 10 × 80 / 100 = 16.
                        smallOrderDtl.setMoney(newSmallMoney);
                        BigDecimal newCenterMoney = NumberUtils.multiply(NumberUtils.multiply(centerOrderDtl.getSalePrice(), centerOrderDtl.getSaleQty()), NumberUtils.divide(centerOrderDtl.getDiscountRate(), new BigDecimal(100)));
                        centerOrderDtl.setMoney(newCenterMoney);
                        BigDecimal newBigMoney = NumberUtils.multiply(NumberUtils.multiply(bigOrderDtl.getSalePrice(), bigOrderDtl.getSaleQty()), NumberUtils.divide(bigOrderDtl.getDiscountRate(), new BigDecimal(100)));
                        bigOrderDtl.setMoney(newBigMoney);

                        // Runs only after all three lines hold their new money.
                        recalculatePrices(discountRateEdit);
                    } else {
                        if (priceChangeEnabled && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(LogisticalAvailablePeriodDeliveryActivity.this))) {
                            if (hasPriceType && StringUtils.isNotEmpty(customerName) && customerName.equals("1")) {
                                discountRateEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                smallOrderDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                bigOrderDtl.setMoney(BigDecimal.ZERO);
                                discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                smallOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            } else {
                                discountRateEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                smallOrderDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                bigOrderDtl.setMoney(BigDecimal.ZERO);
                                bigPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                centerPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                amountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigOrderDtl.setSalePrice(BigDecimal.ZERO);
                                centerOrderDtl.setSalePrice(BigDecimal.ZERO);
                                smallOrderDtl.setSalePrice(BigDecimal.ZERO);
                                //组合物-赠品
                                bigGiftDtl.setSalePrice(BigDecimal.ZERO);
                                centerGiftDtl.setSalePrice(BigDecimal.ZERO);
                                giftSmallOrderDtl.setSalePrice(BigDecimal.ZERO);
                            }
                        } else {
                            discountRateEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            smallOrderDtl.setMoney(BigDecimal.ZERO);
                            centerOrderDtl.setMoney(BigDecimal.ZERO);
                            bigOrderDtl.setMoney(BigDecimal.ZERO);
                            discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            smallOrderDtl.setDiscountRate(BigDecimal.ZERO);
                        }
                        discountRateEdit.setSelection(discountRateEdit.getText().toString().length());
                    }
                }
            }
        });
        //单价
        this.bigPriceEdit = (EditText) this.findViewById(R.id.et_price_big);
        this.bigPriceEdit.setOnClickListener(this);
        this.bigPriceEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if (!isFirst) {
                    // An emptied price zeroes this level's price and money and resets the total
                    // field to 0, which also runs that field's watcher.
                    if (inputText.length() <= 0) {
                        discountRateEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigOrderDtl.setMoney(BigDecimal.ZERO);
                        bigOrderDtl.setSalePrice(BigDecimal.ZERO);
                        recalculatePrices(bigPriceEdit);
                        return;
                    }
                    if (billType == 41 || (billType == 2 && billingReturn) || !inputText.substring(0, 1).equals("-")) {
                        inputText = inputText.replace("-", "");
                        bigPriceEdit.setText(ObjectUtils.toString(inputText));
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());
                    }
                    BigDecimal price = formatEditTextData(bigPriceEdit, inputText, FieldLengthLimit.UNIT_PRICE_SCALE);
                    bigOrderDtl.setSalePrice(price);

                    recalculatePrices(bigPriceEdit);
                }
            }
        });

        this.centerPriceEdit = (EditText) this.findViewById(R.id.et_price_center);
        this.centerPriceEdit.setOnClickListener(this);
        this.centerPriceEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if (!isFirst) {
                    if (inputText.length() <= 0) {
                        discountRateEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        centerOrderDtl.setMoney(BigDecimal.ZERO);
                        centerOrderDtl.setSalePrice(BigDecimal.ZERO);
                        recalculatePrices(centerPriceEdit);
                        return;
                    }
                    if (billType == 41 || (billType == 2 && billingReturn) || !inputText.substring(0, 1).equals("-")) {
                        inputText = inputText.replace("-", "");
                        centerPriceEdit.setText(ObjectUtils.toString(inputText));
                        centerPriceEdit.setSelection(centerPriceEdit.getText().toString().length());
                    }
                    BigDecimal price = formatEditTextData(centerPriceEdit, inputText, FieldLengthLimit.UNIT_PRICE_SCALE);
                    centerOrderDtl.setSalePrice(price);

                    recalculatePrices(centerPriceEdit);
                }
            }
        });

        this.amountEdit = (EditText) this.findViewById(R.id.et_price_small);
        this.amountEdit.setOnClickListener(this);
        this.amountEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if (!isFirst) {
                    if (inputText.length() <= 0) {
                        discountRateEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        smallOrderDtl.setMoney(BigDecimal.ZERO);
                        smallOrderDtl.setSalePrice(BigDecimal.ZERO);
                        recalculatePrices(amountEdit);
                        return;
                    }
                    if (billType == 41 || (billType == 2 && billingReturn) || !inputText.substring(0, 1).equals("-")) {
                        inputText = inputText.replace("-", "");
                        amountEdit.setText(ObjectUtils.toString(inputText));
                        amountEdit.setSelection(amountEdit.getText().toString().length());
                    }
                    BigDecimal price = formatEditTextData(amountEdit, inputText, FieldLengthLimit.UNIT_PRICE_SCALE);
                    smallOrderDtl.setSalePrice(price);

                    recalculatePrices(amountEdit);
                }
            }
        });
        //销售数量
        this.bigShipQtyEdit = (EditText) this.findViewById(R.id.et_ship_num_big);
        // The ship quantity fields cannot take focus and are drawn as read-only, so they change
        // only from code. Their watchers still update the line and recalculate.
        this.bigShipQtyEdit.setFocusable(false);
        this.bigShipQtyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
        this.bigShipQtyEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if (!isFirst) {
                    if (inputText.length() <= 0) {
                        discountRateEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigOrderDtl.setMoney(BigDecimal.ZERO);
                        bigOrderDtl.setShipQty(BigDecimal.ZERO);
                        recalculatePrices(bigShipQtyEdit);
                        return;
                    }
                    BigDecimal num = formatEditTextData(bigShipQtyEdit, inputText, billType == 41 || (billType == 2 && billingReturn));
                    bigOrderDtl.setShipQty(num);

                    recalculatePrices(bigShipQtyEdit);
                }
            }
        });
        this.centerShipQtyEdit = (EditText) this.findViewById(R.id.et_ship_num_center);
        this.centerShipQtyEdit.setFocusable(false);
        this.centerShipQtyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
        this.centerShipQtyEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if (!isFirst) {
                    if (inputText.length() <= 0) {
                        discountRateEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        centerOrderDtl.setMoney(BigDecimal.ZERO);
                        centerOrderDtl.setShipQty(BigDecimal.ZERO);
                        recalculatePrices(centerShipQtyEdit);
                        return;
                    }
                    BigDecimal num = formatEditTextData(centerShipQtyEdit, inputText, billType == 41 || (billType == 2 && billingReturn));
                    centerOrderDtl.setShipQty(num);

                    recalculatePrices(centerShipQtyEdit);
                }
            }
        });
        this.freightEdit = (EditText) this.findViewById(R.id.et_ship_num_small);
        this.freightEdit.setFocusable(false);
        this.freightEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
        this.freightEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if (!isFirst) {
                    if (inputText.length() <= 0) {
                        discountRateEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        smallOrderDtl.setMoney(BigDecimal.ZERO);
                        smallOrderDtl.setShipQty(BigDecimal.ZERO);
                        recalculatePrices(freightEdit);
                        return;
                    }
                    BigDecimal price = formatEditTextData(freightEdit, inputText, billType == 41 || (billType == 2 && billingReturn));
                    smallOrderDtl.setShipQty(price);

                    recalculatePrices(freightEdit);
                }
            }
        });

        //赠品
        this.giftBigShipQtyEdit = (EditText) this.findViewById(R.id.et_ship_gift_num_big);
        this.giftBigShipQtyEdit.setFocusable(false);
        this.giftBigShipQtyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
        this.giftBigShipQtyEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if (!isFirst) {
                    // Grouping commas from the formatted display are removed before the length
                    // check and the parse.
                    String text = inputText.replaceAll(",", "");
                    if (text.length() <= 0) {
                        // Emptying a gift quantity detaches the gift from its main line and zeroes
                        // the gift's ship quantity.
                        bigOrderDtl.setGift(null);
                        bigGiftDtl.setShipQty(BigDecimal.ZERO);
                        return;
                    }
                    BigDecimal qty = formatEditTextData(giftBigShipQtyEdit, text, billType == 41 || (billType == 2 && billingReturn));
                    bigGiftDtl.setShipQty(qty);
                    // A gift line takes the discount rate in force when its quantity is typed.
                    // Later edits in the discount field change only the three main lines, not the
                    // gifts.
                    bigGiftDtl.setDiscountRate(defaultDiscountRate);
                }
            }
        });
        this.depositEdit = (EditText) this.findViewById(R.id.et_ship_gift_num_center);
        this.depositEdit.setFocusable(false);
        this.depositEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
        this.depositEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if (!isFirst) {
                    String text = inputText.replaceAll(",", "");
                    if (text.length() <= 0) {
                        centerOrderDtl.setGift(null);
                        centerGiftDtl.setShipQty(BigDecimal.ZERO);
                        return;
                    }
                    BigDecimal qty2 = formatEditTextData(depositEdit, text, billType == 41 || (billType == 2 && billingReturn));
                    centerGiftDtl.setShipQty(qty2);
                    centerGiftDtl.setDiscountRate(defaultDiscountRate);
                }
            }
        });
        this.giftQtySmallInput = (EditText) this.findViewById(R.id.et_ship_gift_num_small);
        this.giftQtySmallInput.setFocusable(false);
        this.giftQtySmallInput.setBackgroundResource(R.drawable.et_frame_not_edit);
        this.giftQtySmallInput.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if (!isFirst) {
                    String text = inputText.replaceAll(",", "");
                    if (text.length() <= 0) {
                        smallOrderDtl.setGift(null);
                        giftSmallOrderDtl.setShipQty(BigDecimal.ZERO);
                        return;
                    }
                    BigDecimal qty3 = formatEditTextData(giftQtySmallInput, text, billType == 41 || (billType == 2 && billingReturn));
                    giftSmallOrderDtl.setShipQty(qty3);
                    giftSmallOrderDtl.setDiscountRate(defaultDiscountRate);
                }
            }
        });

        this.discountEditText = (EditText) this.findViewById(R.id.et_discount);
        this.discountEditText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if (!isFirst) {
                    if (inputText.length() <= 0) {
                        return;
                    } else {
                        // defaultDiscountRate is assigned before the range check. A value outside
                        // 1 to 100 stays in it, not applied to the lines, until focus leaves the
                        // field.
                        defaultDiscountRate = formatEditTextData(discountEditText, inputText, FieldLengthLimit.UNIT_PRICE_SCALE);
                        // Only rates from 1 to 100 inclusive are pushed to the three main lines
                        // while typing.
                        if ((defaultDiscountRate.compareTo(BigDecimal.ONE) == 1 || defaultDiscountRate.compareTo(BigDecimal.ONE) == 0) && (defaultDiscountRate.compareTo(new BigDecimal(100)) == -1 || defaultDiscountRate.compareTo(new BigDecimal(100)) == 0)) {
                            bigOrderDtl.setDiscountRate(defaultDiscountRate);
                            centerOrderDtl.setDiscountRate(defaultDiscountRate);
                            smallOrderDtl.setDiscountRate(defaultDiscountRate);

                            recalculatePrices(discountEditText);
                        }
                    }
                }
            }
        });
        this.discountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the rate is clamped: empty gives 100, below 1 gives 1 and above
                // 100 gives 100. A value in range keeps what the text watcher stored. The result
                // is applied to all three main lines and recalculated even if it did not change.
                if (!hasFocus) {
                    if (discountEditText.getText().toString().trim().length() <= 0) {
                        defaultDiscountRate = new BigDecimal(100);
                        setRemarkText(R.string.hundred);
                    } else {
                        if (NumberUtils.toBigDecimal(discountEditText.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1) {
                            defaultDiscountRate = BigDecimal.ONE;
                            setRemarkText(R.string.keyboard_one);
                        } else if (NumberUtils.toBigDecimal(discountEditText.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1) {
                            defaultDiscountRate = new BigDecimal(100);
                            setRemarkText(R.string.hundred);
                        }
                    }
                    bigOrderDtl.setDiscountRate(defaultDiscountRate);
                    centerOrderDtl.setDiscountRate(defaultDiscountRate);
                    smallOrderDtl.setDiscountRate(defaultDiscountRate);

                    recalculatePrices(discountEditText);
                }
            }
        });

        // Shows the keyboard for freightEdit once, 200 ms later, from the Timer's own background
        // thread rather than the UI thread.
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        freightEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(freightEdit, 0);
            }
        }, 200);
    }

}
