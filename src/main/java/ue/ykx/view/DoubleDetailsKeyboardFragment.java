/*
 * A keyboard fragment for editing one order line's quantity and unit price, in both a big and a
 * small unit. Callers set the values and a callback before the view is built, because
 * setupKeyboard reads the stored strings only once, to fill four text fields. Each field gets a
 * watcher that cleans typed input. Tapping one of the four rows highlights its field and makes it
 * the keyboard's target. Confirm passes the four current texts to the callback, and collapsing
 * passes four nulls.
 */
package ue.ykx.view;

import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.apache.commons.lang3.StringUtils;

import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * 修改订单明细大小单位数量和单价的键盘
 */
@NBSInstrumented
public class DoubleDetailsKeyboardFragment extends BaseKeyboardFragment {
    /**
     * Called without a null check from both enterClick and packUpClick, so it must be set before
     * the keyboard is used.
     */
    private Callback resultCallback;
    /**
     * These four strings only seed the fields when the view is set up; calling a setter afterwards
     * does not change what is shown.
     */
    private String numBig;
    private String numSmall;
    private String priceBig;
    private String priceSmall;
    private View layoutNumBig;
    private View layoutNumSmall;
    private View layoutPriceBig;
    private View layoutPriceSmall;
    private TextView txtNumBig;
    private TextView txtNumSmall;
    private TextView txtPriceBig;
    private TextView txtPriceSmall;
    /**
     * These lines feed only the goods header and the values that setOrderDtl derives; the big line
     * is used for the header when both are present.
     */
    private OrderDtlVo orderDtlBig;
    private OrderDtlVo orderDtlSmall;

    @Override
    protected void setupKeyboard(View view) {
        super.setupKeyboard(view);
        initInputViews(view);
        initLayoutListeners(view);
    }

    /**
     * Each of the four rows sends its click to this fragment's onClick, which maps the row id to
     * its text field.
     */
    private void initLayoutListeners(View view) {
        layoutNumBig = view.findViewById(R.id.layout_num_big);
        layoutPriceBig = view.findViewById(R.id.layout_price_big);
        layoutNumSmall = view.findViewById(R.id.layout_num_small);
        layoutPriceSmall = view.findViewById(R.id.layout_price_small);
        layoutNumBig.setOnClickListener(this);
        layoutPriceBig.setOnClickListener(this);
        layoutNumSmall.setOnClickListener(this);
        layoutPriceSmall.setOnClickListener(this);
    }

    private void initInputViews(View view) {
        txtNumBig = (TextView) view.findViewById(R.id.txt_num_big);
        // A cleared field is reset to "0", so it is never blank. Otherwise minus signs are
        // stripped and the decimal part is checked; if the value is over the limit, a toast shows
        // and the last character is dropped. For example "12-3" becomes "123".
        txtNumBig.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String value, int start, int before, int count) {
                if (StringUtils.isEmpty(value)) {
                    txtNumBig.setText("0");
                } else {
                    //添加负号判断
                    if (value.contains("-")) {
                        value = value.replace("-", "");
                    }
                    value = FieldLengthLimit.radixPointCheck(value);
                    boolean flag = FieldLengthLimit.isGreaterThanMax(value);
                    if (flag) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        value = value.substring(0, value.length() - 1);
                    }
                    txtNumBig.setText(value);
                }
            }
        });
        // The seed text is set after the watcher is attached, so it passes through the same
        // cleaning as typed input.
        txtNumBig.setText(StringUtils.isNotEmpty(numBig) ? numBig : "0");

        txtNumSmall = (TextView) view.findViewById(R.id.txt_num_small);
        txtNumSmall.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String value, int start, int before, int count) {
                if (StringUtils.isEmpty(value)) {
                    txtNumSmall.setText("0");
                } else {
                    //添加负号判断
                    if (value.contains("-")) {
                        value = value.replace("-", "");
                    }
                    value = FieldLengthLimit.radixPointCheck(value);
                    boolean flag = FieldLengthLimit.isGreaterThanMax(value);
                    if (flag) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        value = value.substring(0, value.length() - 1);
                    }
                    txtNumSmall.setText(value);
                }
            }
        });
        txtNumSmall.setText(StringUtils.isNotEmpty(numSmall) ? numSmall : "0");

        txtPriceBig = (TextView) view.findViewById(R.id.txt_price_big);
        // The price watchers differ from the quantity ones: they keep a minus sign and check
        // decimals at UNIT_PRICE_SCALE.
        txtPriceBig.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String value, int start, int before, int count) {
                if (StringUtils.isEmpty(value)) {
                    txtPriceBig.setText("0");
                } else {
                    value = FieldLengthLimit.radixPointCheck(value, FieldLengthLimit.UNIT_PRICE_SCALE);
                    boolean flag = FieldLengthLimit.isGreaterThanMax(value);
                    if (flag) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        value = value.substring(0, value.length() - 1);
                    }
                    txtPriceBig.setText(value);
                }
            }
        });
        txtPriceBig.setText(StringUtils.isNotEmpty(priceBig) ? priceBig : "0");

        txtPriceSmall = (TextView) view.findViewById(R.id.txt_price_small);
        txtPriceSmall.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String value, int start, int before, int count) {
                if (StringUtils.isEmpty(value)) {
                    txtPriceSmall.setText("0");
                } else {
                    value = FieldLengthLimit.radixPointCheck(value, FieldLengthLimit.UNIT_PRICE_SCALE);
                    boolean flag = FieldLengthLimit.isGreaterThanMax(value);
                    if (flag) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        value = value.substring(0, value.length() - 1);
                    }
                    txtPriceSmall.setText(value);

                }
            }
        });
        txtPriceSmall.setText(StringUtils.isNotEmpty(priceSmall) ? priceSmall : "0");
        // The small-unit quantity starts as the keyboard's target, although no row is highlighted
        // yet.
        setSelectTv(txtNumSmall);
        // The header shows the big line's goods when it is present, and falls back to the small
        // line.
        if (orderDtlBig != null) {
            fillGoodsInfo(view, orderDtlBig);
        } else if (orderDtlSmall != null) {
            fillGoodsInfo(view, orderDtlSmall);
        }
    }

    /**
     * 填充商品信息
     * @param view
     */
    private void fillGoodsInfo(View view, OrderDtlVo orderDtlVo) {
        TextView txtName = (TextView) view.findViewById(R.id.txt_name);
        TextView txtSpec = (TextView) view.findViewById(R.id.txt_spec);
        TextView txtCode = (TextView) view.findViewById(R.id.txt_code);
        TextView txtUnitBig = (TextView) view.findViewById(R.id.txt_unit_big);
        TextView txtUnitSmall = (TextView) view.findViewById(R.id.txt_unit_small);
        txtName.setText(StringUtils.trimToEmpty(orderDtlVo.getGoodsName()));
        txtSpec.setText(StringUtils.trimToEmpty(orderDtlVo.getSpec()));
        // A non-empty barcode is shown in place of the goods code.
        if (StringUtils.isNotEmpty(orderDtlVo.getBarcode())) {
            txtCode.setText(StringUtils.trimToEmpty(orderDtlVo.getBarcode()));
        } else {
            txtCode.setText(StringUtils.trimToEmpty(orderDtlVo.getCode()));
        }
        // Each unit label is the yuan string plus "/unit" when a unit is known, such as yuan then
        // "/box"; without a unit only the yuan text remains.
        txtUnitBig.setText(R.string.yuan);
        if (StringUtils.isNotEmpty(orderDtlVo.getLuUnit())) {
            txtUnitBig.append("/" + orderDtlVo.getLuUnit());
        }
        txtUnitSmall.setText(R.string.yuan);
        if (StringUtils.isNotEmpty(orderDtlVo.getUnit())) {
            txtUnitSmall.append("/" + orderDtlVo.getUnit());
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The base class handles the click first; ids outside the four rows fall through the
        // switch with no effect.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_num_big:
                highlightSelectedBox(txtNumBig);
                setSelectTv(txtNumBig);
                break;
            case R.id.layout_price_big:
                highlightSelectedBox(txtPriceBig);
                setSelectTv(txtPriceBig);
                break;
            case R.id.layout_num_small:
                highlightSelectedBox(txtNumSmall);
                setSelectTv(txtNumSmall);
                break;
            case R.id.layout_price_small:
                highlightSelectedBox(txtPriceSmall);
                setSelectTv(txtPriceSmall);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * All four fields are reset to the plain background and then the chosen one gets the frame, so
     * only one field is framed at a time.
     */
    private void highlightSelectedBox(View view) {
        txtPriceBig.setBackgroundResource(R.drawable.et_background);
        txtNumBig.setBackgroundResource(R.drawable.et_background);
        txtPriceSmall.setBackgroundResource(R.drawable.et_background);
        txtNumSmall.setBackgroundResource(R.drawable.et_background);
        view.setBackgroundResource(R.drawable.et_frame);
    }

	@Override
	public boolean enterClick(View view) {
		// These locals hide the fields of the same name and hold the texts as displayed, in the
		// order big quantity, big price, small quantity, small price.
		String numBig = txtNumBig.getText().toString();
		String priceBig = txtPriceBig.getText().toString();
		String numSmall = txtNumSmall.getText().toString();
		String priceSmall = txtPriceSmall.getText().toString();
		return resultCallback.callback(numBig, priceBig, numSmall, priceSmall);
	}
	
	@Override
	public boolean packUpClick(View v) {
		// Four nulls tell the caller the keyboard was closed without confirming.
		return resultCallback.callback(null, null, null, null);
	}

    /**
     * Both lines must be non-null, because each one's quantity and price are read. Prices are
     * formatted at UNIT_PRICE_SCALE, and both kinds of value then go through setNum and setPrice.
     */
    public void setOrderDtl(OrderDtlVo orderDtlBig,OrderDtlVo orderDtlSmall){
        this.orderDtlBig = orderDtlBig;
        this.orderDtlSmall = orderDtlSmall;
        setNum(NumberFormatUtils.formatToDecimal(orderDtlBig.getSaleQty()),NumberFormatUtils.formatToDecimal(orderDtlSmall.getSaleQty()));
        setPrice(NumberFormatUtils.formatToDecimal(orderDtlBig.getSalePrice(),FieldLengthLimit.UNIT_PRICE_SCALE),NumberFormatUtils.formatToDecimal(orderDtlSmall.getSalePrice(),FieldLengthLimit.UNIT_PRICE_SCALE));
    }

    /**
     * A null argument keeps the previous value. Quantities lose any minus sign after omitZero, so
     * a stored -3 is seeded as 3.
     */
    public void setNum(String numBig, String numSmall) {
        if (numBig != null) {
            this.numBig = FieldLengthLimit.omitZero(numBig).replace("-", "");
        }
        if (numSmall != null) {
            this.numSmall = FieldLengthLimit.omitZero(numSmall).replace("-", "");
        }
    }

    /**
     * Unlike quantities, prices keep their sign.
     */
    public void setPrice(String priceBig, String priceSmall) {
        if (priceBig != null) {
            this.priceBig = FieldLengthLimit.omitZero(priceBig);
        }
        if (priceSmall != null) {
            this.priceSmall = FieldLengthLimit.omitZero(priceSmall);
        }
    }

	public void setCallback(Callback callback) {
		this.resultCallback = callback;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_double_details_keyboard;
	}

    /**
     * The argument order mixes units, with big quantity and price first and then the small pair;
     * confirm sends field texts, and pack-up sends all nulls.
     */
    public interface Callback {
		boolean callback(String numBig, String priceBig, String numSmall, String priceSmall);
	}
}
