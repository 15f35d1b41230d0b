/*
 * Drives a keyboard fragment for editing the quantity and unit price of one item in three units:
 * big, center and small. Callers first pass values through setOrderDtl, setNum or setPrice, which
 * only store strings. setupKeyboard later copies those strings into six text views, whose watchers
 * clean each edit. Tapping a row's layout frames that text view and makes it the input target
 * through setSelectTv. Confirming hands the six current texts to the Callback, and packing up
 * hands it six nulls, so setCallback must be called before either.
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
 * 三单位明细键盘
 */
@NBSInstrumented
public class ThreeDetailsKeyboardFragment extends BaseKeyboardFragment {

    /**
     * The row containers are the click targets, and each paired TextView holds the text that the
     * keyboard edits.
     */
    private View numBigLayout;
    private TextView bigNumView;
    private View numCenterLayout;
    private TextView centerNumView;
    private View numSmallLayout;
    private TextView smallNumView;
    private View priceBigLayout;
    private TextView bigPriceView;
    private View priceCenterLayout;
    private TextView centerPriceView;
    private View priceSmallLayout;
    private TextView smallPriceView;

    /**
     * These pending values are stored by setNum and setPrice and read only while the views are
     * built, so later calls do not change text already on screen.
     */
    private String bigNum;
    private String centerNum;
    private String smallNum;
    private String bigPrice;
    private String centerPrice;
    private String smallPrice;
    /**
     * These details come from setOrderDtl; the first non-null one, checked in big, center, small
     * order, supplies the name, spec, code and unit labels.
     */
    private OrderDtlVo bigOrderDtl;
    private OrderDtlVo centerOrderDtl;
    private OrderDtlVo smallOrderDtl;
    private Callback callback;

    @Override
    protected void setupKeyboard(View view) {
        // The text views are filled and the small quantity is selected before the row layouts get
        // their click listeners.
        super.setupKeyboard(view);
        initNumAndPriceViews(view);
        bindLayoutViews(view);
    }

    /**
     * 绑定布局视图
     * @param view root view
     */
    private void bindLayoutViews(View view) {
        numBigLayout = view.findViewById(R.id.layout_num_big);
        priceBigLayout = view.findViewById(R.id.layout_price_big);
        numCenterLayout = view.findViewById(R.id.layout_num_center);
        priceCenterLayout = view.findViewById(R.id.layout_price_center);
        numSmallLayout = view.findViewById(R.id.layout_num_small);
        priceSmallLayout = view.findViewById(R.id.layout_price_small);

        numBigLayout.setOnClickListener(this);
        priceBigLayout.setOnClickListener(this);
        numCenterLayout.setOnClickListener(this);
        priceCenterLayout.setOnClickListener(this);
        numSmallLayout.setOnClickListener(this);
        priceSmallLayout.setOnClickListener(this);
    }

    private void initNumAndPriceViews(View view) {
        bigNumView = (TextView) view.findViewById(R.id.txt_num_big);
        // For a quantity, an empty field is reset to "0". Otherwise every minus sign is stripped,
        // the decimal part is checked at the default scale, and an over-long result triggers a
        // toast and loses its last character, so "123456" would become "12345" if it were over the
        // limit. The cleaned string is then written back into the same view.
        bigNumView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String str, int start, int before, int count) {
                if (StringUtils.isEmpty(str)) {
                    bigNumView.setText("0");
                } else {
                    if (str.contains("-")) {
                        str = str.replace("-", "");
                    }
                    String checkedNum = FieldLengthLimit.radixPointCheck(str);
                    // 判断长度
                    if (FieldLengthLimit.isGreaterThanMax(checkedNum)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        checkedNum = checkedNum.substring(0, checkedNum.length() - 1);
                    }
                    bigNumView.setText(checkedNum);
                }
            }
        });
        // The watcher is registered before this setText, so the starting text is also a change it
        // observes; with no stored value the field starts at "0".
        bigNumView.setText(StringUtils.isNotEmpty(bigNum) ? bigNum : "0");
        centerNumView = (TextView) view.findViewById(R.id.txt_num_center);
        // This is the same quantity cleaning as the big row, applied to the center quantity.
        centerNumView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String str, int start, int before, int count) {
                if (StringUtils.isEmpty(str)) {
                    centerNumView.setText("0");
                } else {
                    if (str.contains("-")) {
                        str = str.replace("-", "");
                    }
                    String checkedNum = FieldLengthLimit.radixPointCheck(str);
                    // 判断长度
                    if (FieldLengthLimit.isGreaterThanMax(checkedNum)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        checkedNum = checkedNum.substring(0, checkedNum.length() - 1);
                    }
                    centerNumView.setText(checkedNum);
                }
            }
        });
        centerNumView.setText(StringUtils.isNotEmpty(centerNum) ? centerNum : "0");
        smallNumView = (TextView) view.findViewById(R.id.txt_num_small);
        // This is the same quantity cleaning again, for the small quantity.
        smallNumView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String str, int start, int before, int count) {
                if (StringUtils.isEmpty(str)) {
                    smallNumView.setText("0");
                } else {
                    if (str.contains("-")) {
                        str = str.replace("-", "");
                    }
                    String checkedNum = FieldLengthLimit.radixPointCheck(str);
                    // 判断长度
                    if (FieldLengthLimit.isGreaterThanMax(checkedNum)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        checkedNum = checkedNum.substring(0, checkedNum.length() - 1);
                    }
                    smallNumView.setText(checkedNum);
                }
            }
        });
        smallNumView.setText(StringUtils.isNotEmpty(smallNum) ? smallNum : "0");
        bigPriceView = (TextView) view.findViewById(R.id.txt_price_big);
        // Price cleaning differs from quantity cleaning in two ways: minus signs are kept, and the
        // decimal check uses UNIT_PRICE_SCALE instead of the default scale. An empty field still
        // becomes "0", and over-long text still loses its last character after a toast.
        bigPriceView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String str, int start, int before, int count) {
                if (StringUtils.isEmpty(str)) {
                    bigPriceView.setText("0");
                } else {
                    String checkedPrice = FieldLengthLimit.radixPointCheck(str, FieldLengthLimit.UNIT_PRICE_SCALE);
                    // 判断长度
                    if (FieldLengthLimit.isGreaterThanMax(checkedPrice)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        checkedPrice = checkedPrice.substring(0, checkedPrice.length() - 1);
                    }
                    bigPriceView.setText(checkedPrice);
                }
            }
        });
        bigPriceView.setText(StringUtils.isNotEmpty(bigPrice) ? bigPrice : "0");
        centerPriceView = (TextView) view.findViewById(R.id.txt_price_center);
        // This is the same price cleaning, for the center price.
        centerPriceView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String str, int start, int before, int count) {
                if (StringUtils.isEmpty(str)) {
                    centerPriceView.setText("0");
                } else {
                    String checkedPrice = FieldLengthLimit.radixPointCheck(str, FieldLengthLimit.UNIT_PRICE_SCALE);
                    // 判断长度
                    if (FieldLengthLimit.isGreaterThanMax(checkedPrice)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        checkedPrice = checkedPrice.substring(0, checkedPrice.length() - 1);
                    }
                    centerPriceView.setText(checkedPrice);
                }
            }
        });
        centerPriceView.setText(StringUtils.isNotEmpty(centerPrice) ? centerPrice : "0");
        smallPriceView = (TextView) view.findViewById(R.id.txt_price_small);
        // This is the same price cleaning, for the small price.
        smallPriceView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String str, int start, int before, int count) {
                if (StringUtils.isEmpty(str)) {
                    smallPriceView.setText("0");
                } else {
                    String checkedPrice = FieldLengthLimit.radixPointCheck(str, FieldLengthLimit.UNIT_PRICE_SCALE);
                    // 判断长度
                    if (FieldLengthLimit.isGreaterThanMax(checkedPrice)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        checkedPrice = checkedPrice.substring(0, checkedPrice.length() - 1);
                    }
                    smallPriceView.setText(checkedPrice);
                }
            }
        });
        smallPriceView.setText(StringUtils.isNotEmpty(smallPrice) ? smallPrice : "0");

        // The small quantity is the default input target. highlightSelected is not called here, so
        // no field shows the frame until a row is tapped.
        setSelectTv(smallNumView);
        // If all three details are null, the name, spec, code and unit labels keep whatever text
        // the layout gives them.
        if (bigOrderDtl != null) {
            bindGoodsInfo(view, bigOrderDtl);
        } else if (centerOrderDtl != null) {
            bindGoodsInfo(view, centerOrderDtl);
        } else if (smallOrderDtl != null) {
            bindGoodsInfo(view, smallOrderDtl);
        }
    }

    /**
     * Fills the header from one detail. Name and spec are trimmed to empty, and the barcode is
     * preferred over the item code when it is non-empty. Each unit label is the yuan string
     * followed by "/unit" when that unit is set; for example, a big unit of "box" yields the yuan
     * text plus "/box". Big reads getLuUnit, center reads getMidUnit and small reads getUnit.
     */
    private void bindGoodsInfo(View view, OrderDtlVo orderDtl) {
        TextView goodsNameView = (TextView) view.findViewById(R.id.txt_name);
        TextView goodsSpecView = (TextView) view.findViewById(R.id.txt_spec);
        TextView goodsCodeView = (TextView) view.findViewById(R.id.txt_code);
        TextView bigUnitView = (TextView) view.findViewById(R.id.txt_unit_big);
        TextView centerUnitView = (TextView) view.findViewById(R.id.txt_unit_center);
        TextView smallUnitView = (TextView) view.findViewById(R.id.txt_unit_small);

        goodsNameView.setText(StringUtils.trimToEmpty(orderDtl.getGoodsName()));
        goodsSpecView.setText(StringUtils.trimToEmpty(orderDtl.getSpec()));
        if (StringUtils.isNotEmpty(orderDtl.getBarcode())) {
            goodsCodeView.setText(StringUtils.trimToEmpty(orderDtl.getBarcode()));
        } else {
            goodsCodeView.setText(StringUtils.trimToEmpty(orderDtl.getCode()));
        }
        bigUnitView.setText(R.string.yuan);
        if (StringUtils.isNotEmpty(orderDtl.getLuUnit())) {
            bigUnitView.append("/" + orderDtl.getLuUnit());
        }
        centerUnitView.setText(R.string.yuan);
        if (StringUtils.isNotEmpty(orderDtl.getMidUnit())) {
            centerUnitView.append("/" + orderDtl.getMidUnit());
        }
        smallUnitView.setText(R.string.yuan);
        if (StringUtils.isNotEmpty(orderDtl.getUnit())) {
            smallUnitView.append("/" + orderDtl.getUnit());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // Instrumentation hooks bracket the whole handler, and the base class's click handling
        // runs before the row switch.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
        // Each row tap frames its TextView and routes keyboard input to it; any other id falls to
        // the default branch and changes nothing here.
        case R.id.layout_num_big:
            highlightSelected(bigNumView);
            setSelectTv(bigNumView);
            break;
        case R.id.layout_price_big:
            highlightSelected(bigPriceView);
            setSelectTv(bigPriceView);
            break;
        case R.id.layout_num_center:
            highlightSelected(centerNumView);
            setSelectTv(centerNumView);
            break;
        case R.id.layout_price_center:
            highlightSelected(centerPriceView);
            setSelectTv(centerPriceView);
            break;
        case R.id.layout_num_small:
            highlightSelected(smallNumView);
            setSelectTv(smallNumView);
            break;
        case R.id.layout_price_small:
            highlightSelected(smallPriceView);
            setSelectTv(smallPriceView);
            break;
        default:
            break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * All six backgrounds are reset before the chosen view is framed, so exactly one field shows
     * et_frame after each row tap.
     */
    private void highlightSelected(View view) {
        // 先全部置空背景
        bigPriceView.setBackgroundResource(R.drawable.et_background);
        bigNumView.setBackgroundResource(R.drawable.et_background);
        centerPriceView.setBackgroundResource(R.drawable.et_background);
        centerNumView.setBackgroundResource(R.drawable.et_background);
        smallPriceView.setBackgroundResource(R.drawable.et_background);
        smallNumView.setBackgroundResource(R.drawable.et_background);
        view.setBackgroundResource(R.drawable.et_frame);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean enterClick(View view) {
        // The six texts are read as shown, already cleaned by the watchers. They are passed in
        // big, center, small order, with quantity before price, and the callback's boolean becomes
        // this method's result.
        String curBigNum = bigNumView.getText().toString();
        String curBigPrice = bigPriceView.getText().toString();
        String curCenterNum = centerNumView.getText().toString();
        String curCenterPrice = centerPriceView.getText().toString();
        String curSmallNum = smallNumView.getText().toString();
        String curSmallPrice = smallPriceView.getText().toString();

        return callback.callback(curBigNum, curBigPrice, curCenterNum, curCenterPrice, curSmallNum, curSmallPrice);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean packUpClick(View view) {
        // Pack-up reports six nulls, while confirm passes the field texts, which the watchers
        // reset to "0" whenever a field is emptied.
        return callback.callback(null, null, null, null, null, null);
    }

    @Override
    public int getLayoutId() {
        // The layout must contain every id that this fragment looks up in setupKeyboard and its
        // helpers.
        return R.layout.fragment_three_details_keyboard;
    }


    /**
     * 设置商品数据
     * @param bigOrderDtl        大单位明细
     * @param centerOrderDtl     中单位明细
     * @param smallOrderDtl      小单位明细
     */
    public void setOrderDtl(OrderDtlVo bigOrderDtl, OrderDtlVo centerOrderDtl, OrderDtlVo smallOrderDtl) {
        // All three details are stored, and then display strings are derived: quantities through
        // formatToDecimal at its default scale and prices at UNIT_PRICE_SCALE. Each detail is
        // dereferenced, so all three must be non-null here. This must run before the views are
        // built for the values to appear.
        this.bigOrderDtl = bigOrderDtl;
        this.centerOrderDtl = centerOrderDtl;
        this.smallOrderDtl = smallOrderDtl;

        setNum(NumberFormatUtils.formatToDecimal(bigOrderDtl.getSaleQty()),     // 大单位数量
                NumberFormatUtils.formatToDecimal(centerOrderDtl.getSaleQty()),      // 中单位数量
                NumberFormatUtils.formatToDecimal(smallOrderDtl.getSaleQty()));       // 小单位数量

        setPrice(NumberFormatUtils.formatToDecimal(bigOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE),      // 大单位单价
                NumberFormatUtils.formatToDecimal(centerOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE),       // 中单位单价
                NumberFormatUtils.formatToDecimal(smallOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));        // 小单位单价
    }

    /**
     * 设置数量
     * @param bigNum       大单位数量
     * @param centerNum    中单位数量
     * @param smallNum     小单位数量
     */
    public void setNum(String bigNum, String centerNum, String smallNum) {
        if (bigNum != null) {
            // omitZero runs first and then every minus sign is removed, so a stored quantity never
            // holds a minus sign; a null argument leaves the earlier value in place.
            this.bigNum = FieldLengthLimit.omitZero(bigNum).replace("-", "");
        }
        if (centerNum != null) {
            this.centerNum = FieldLengthLimit.omitZero(centerNum).replace("-", "");
        }
        if (smallNum != null) {
            this.smallNum = FieldLengthLimit.omitZero(smallNum).replace("-", "");
        }
    }

    /**
     * 设置价格
     * @param bigPrice     大单位单价
     * @param centerPrice  中单位单价
     * @param smallPrice   小单位单价
     */
    public void setPrice(String bigPrice, String centerPrice, String smallPrice) {
        if (bigPrice != null) {
            // Prices keep their sign, with only omitZero applied, and a null argument leaves the
            // previous price.
            this.bigPrice = FieldLengthLimit.omitZero(bigPrice);
        }
        if (centerPrice != null) {
            this.centerPrice = FieldLengthLimit.omitZero(centerPrice);
        }
        if (smallPrice != null) {
            this.smallPrice = FieldLengthLimit.omitZero(smallPrice);
        }
    }

    /**
     * 设置键盘回调
     * @param callback callback
     */
    public void setCallback(Callback callback) {
        // The callback must be set before enter or pack-up, because both call it without a null
        // check.
        this.callback = callback;
    }

    /**
     * Receives the six field values on confirm, or six nulls on pack-up, and its return value is
     * passed back as the result of enterClick and packUpClick.
     */
    public interface Callback {
        /**
         * 三单位明细键盘回调
         * @param bigNum         大单位数量
         * @param bigPrice       大单位单价
         * @param centerNum      中单位数量
         * @param centerPrice    中单位单价
         * @param smallNum       小单位数量
         * @param smallPrice     小单位单价
         */
        boolean callback(String bigNum, String bigPrice, String centerNum, String centerPrice, String smallNum, String smallPrice);
    }
}
