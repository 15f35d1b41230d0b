/*
 * Keypad pop-up for editing one order line's quantity and unit price. The caller supplies the line
 * through setOrderDtl (or setNum/setPrice) and a Callback before the view is built. setupKeyboard
 * then fills the two fields and the goods header and makes quantity the active field. Text
 * watchers clean every edit. Tapping a field's layout switches the active field, except that price
 * is locked for package-promotion lines. Enter hands both texts to the Callback, and collapsing
 * hands it two nulls.
 */
package ue.ykx.view;

import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

@NBSInstrumented
public class DetailsKeyboardFragment extends BaseKeyboardFragment {

    /**
     * Receives the quantity and price texts on confirm, or null for both when the keyboard is
     * collapsed; its boolean return becomes the result of enterClick or packUpClick.
     */
    public interface Callback {
        boolean callback(String num, String price);
    }

    private Callback callback;
    /**
     * The initial quantity and price texts, read only once when initViews fills the fields; later
     * edits live in the TextViews.
     */
    private String num;
    private String price;
    private TextView numView;
    private TextView priceView;
    private OrderDtlVo orderDtl;

    private View numLayout;
    private View priceLayout;


    @Override
    protected void setupKeyboard(final View root) {
        super.setupKeyboard(root);
        initViews(root);
        initClickListeners(root);
    }

    private void initClickListeners(View container) {
        numLayout = container.findViewById(R.id.layout_num);
        priceLayout = container.findViewById(R.id.layout_price);
        numLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
    }


    private void initViews(View root) {

        numView = (TextView) root.findViewById(R.id.txt_bind_num);
        // Rewrites every change: empty text becomes "0", minus signs are removed, decimal places
        // are trimmed by radixPointCheck, and input over the maximum loses its last character with
        // a toast.
        numView.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String input, int start, int before, int count) {

                if (StringUtils.isEmpty(input)) {
                    numView.setText("0");
                    return;
                }

                if (input.contains("-")) {
                    input = input.replace("-", "");
                }
                input = FieldLengthLimit.radixPointCheck(input);
                if (FieldLengthLimit.isGreaterThanMax(input)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    input = input.substring(0, input.length() - 1);
                }
                numView.setText(input);
            }
        });
        // Set after the watcher is attached, so the initial value passes through the same
        // cleaning.
        numView.setText(StringUtils.isNotEmpty(num) ? num : "0");
        priceView = (TextView) root.findViewById(R.id.txt_price);
        priceView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String input, int start, int before, int count) {
                if (StringUtils.isEmpty(input)) {
                    priceView.setText("0");
                    return;
                }
                // Price keeps up to UNIT_PRICE_SCALE decimal places and, unlike quantity, keeps a
                // minus sign.
                input = FieldLengthLimit.radixPointCheck(input, FieldLengthLimit.UNIT_PRICE_SCALE);
                if (FieldLengthLimit.isGreaterThanMax(input)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    input = input.substring(0, input.length() - 1);
                }
                priceView.setText(input);
            }
        });
        priceView.setText(StringUtils.isNotEmpty(price) ? price : "0");
        setSelectTv(numView);
        TextView name = (TextView) root.findViewById(R.id.txt_name);
        TextView spec = (TextView) root.findViewById(R.id.txt_spec);
        TextView code = (TextView) root.findViewById(R.id.txt_code);
        TextView unit = (TextView) root.findViewById(R.id.txt_unit);

        if (orderDtl != null) {
            name.setText(StringUtils.trimToEmpty(orderDtl.getGoodsName()));
            spec.setText(StringUtils.trimToEmpty(orderDtl.getSpec()));

            // Shows the barcode when present and otherwise falls back to the goods code.
            if (StringUtils.isNotEmpty(orderDtl.getBarcode())) {
                code.setText(StringUtils.trimToEmpty(orderDtl.getBarcode()));
            } else {
                code.setText(StringUtils.trimToEmpty(orderDtl.getCode()));
            }

            // Unit label is the currency unit followed by "/unit": lines sold in entireSales mode
            // use the large unit from getLuUnit, and all others use getUnit.
            unit.setText(R.string.yuan);
            if (orderDtl.getSaleMode() != null && orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                if (StringUtils.isNotEmpty(orderDtl.getLuUnit())) {
                    unit.append("/" + orderDtl.getLuUnit());
                }
            } else {
                if (StringUtils.isNotEmpty(orderDtl.getUnit())) {
                    unit.append("/" + orderDtl.getUnit());
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_num:
                priceView.setBackgroundResource(R.drawable.et_background);
                numView.setBackgroundResource(R.drawable.et_frame);
                setSelectTv(numView);
                break;
            case R.id.layout_price:
                // Package-promotion lines keep quantity as the active field and show a toast
                // instead of allowing the price to be edited.
                if (orderDtl != null && StringUtils.isNotEmpty(orderDtl.getPackagePromotion())) {
                    ToastUtils.showLong("组合促销商品，不允许修改折让单价。");
                    break;
                }
                numView.setBackgroundResource(R.drawable.et_background);
                priceView.setBackgroundResource(R.drawable.et_frame);
                setSelectTv(priceView);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * Sends the current field texts, not the initial num and price fields, and requires
     * setCallback to have been called.
     */
    @Override
    public boolean enterClick(View view) {
        String num = numView.getText().toString();
        String price = priceView.getText().toString();
        return callback.callback(num, price);
    }

    @Override
    public boolean packUpClick(View view) {
        return callback.callback(null, null);
    }


    /**
     * Must be called with a non-null line before the view is set up, because it reads the line at
     * once and initViews uses the stored copy. Quantity drops its sign; price is formatted to
     * UNIT_PRICE_SCALE places.
     */
    public void setOrderDtl(OrderDtlVo orderDtl) {
        this.orderDtl = orderDtl;
        setNum(NumberFormatUtils.formatToDecimal(orderDtl.getSaleQty()));
        setPrice(NumberFormatUtils.formatToDecimal(orderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
    }

    /**
     * A null argument is ignored and the earlier value is kept. Otherwise the text goes through
     * omitZero and loses any minus sign, so a quantity of -3 is shown as 3.
     */
    public void setNum(String num) {
        if (num != null) {
            this.num = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    public void setPrice(String price) {
        if (price != null)
            this.price = FieldLengthLimit.omitZero(price);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_details_keyboard;
    }
}
