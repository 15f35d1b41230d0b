/*
 * Shows a keypad for entering a stock count in up to three units (big, center and small), with one
 * number field and unit label per unit. The caller sets the goods, the starting numbers and the
 * callback, and then the view is built. Building fills the fields and labels, then picks which
 * rows show and which is highlighted from a saved preference and the goods' sale mode. Tapping a
 * row highlights it and hands its field to setSelectTv. The enter key turns each field's text into
 * a plain number and passes all three to the callback, while the pack-up key passes three nulls.
 */
package ue.ykx.view;

import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsStockVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

@NBSInstrumented
public class CheckStockKeyboardFragment extends BaseKeyboardFragment {
    private TextView txtNumBig;
    private TextView txtNumCenter;
    private TextView txtNumSmall;
    private View layoutBig, layoutCenter, layoutSmall;
    private View layoutDown;

    private GoodsStockVo goodsStockVo;
    /**
     * Starting texts for the three fields, with minus signs removed by the setters. They are read
     * only in initNumberViews, so they must be set before the view is built.
     */
    private String numBig, numCenter, numSmall;
    /**
     * Called by enterClick and packUpClick with no null check, so it must be set before either key
     * is pressed.
     */
    private Callback resultCallback;

    @Override
    protected void setupKeyboard(View view) {
        super.setupKeyboard(view);

        // Number views go first because initLayoutsAndSaleMode calls setSelectTv with txtNumBig
        // and txtNumSmall, which must already be found.
        initNumberViews(view);
        initLayoutsAndSaleMode(view);
    }

    private void initNumberViews(View view) {
        txtNumBig = (TextView) view.findViewById(R.id.txt_num_big);
        txtNumBig.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                // A cleared field is reset to "0" rather than left blank, so enterClick never sees
                // an empty field.
                if (StringUtils.isEmpty(s)) {
                    txtNumBig.setText("0");
                    return;
                }
                // With a "+" present, only the part from the "+" onward goes through
                // radixPointCheck, so the first addend stays as typed. For "3+2.55" the head "3"
                // is kept and "+2.55" is checked.
                if (s.contains("+"))
                    s = s.substring(0, s.indexOf("+")) + FieldLengthLimit.radixPointCheck(
                            s.substring(s.indexOf("+"), s.length()));
                else
                    s = FieldLengthLimit.radixPointCheck(s);
                // The last character is taken to be the one that pushed the value past the limit,
                // so it is dropped after the toast.
                if (FieldLengthLimit.isGreaterThanMax(s)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    s = s.substring(0, s.length() - 1);
                }
                txtNumBig.setText(s);
            }
        });
        // With no starting number set, the field shows "0".
        txtNumBig.setText(StringUtils.isNotEmpty(numBig) ? numBig : "0");
        txtNumCenter = (TextView) view.findViewById(R.id.txt_num_center);
        txtNumCenter.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    txtNumCenter.setText("0");
                    return;
                }
                if (s.contains("+"))
                    s = s.substring(0, s.indexOf("+")) + FieldLengthLimit.radixPointCheck(
                            s.substring(s.indexOf("+"), s.length()));
                else
                    s = FieldLengthLimit.radixPointCheck(s);
                if (FieldLengthLimit.isGreaterThanMax(s)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    s = s.substring(0, s.length() - 1);
                }
                txtNumCenter.setText(s);
            }
        });
        txtNumCenter.setText(StringUtils.isNotEmpty(numCenter) ? numCenter : "0");
        txtNumSmall = (TextView) view.findViewById(R.id.txt_num_small);
        txtNumSmall.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    txtNumSmall.setText("0");
                    return;
                }
                if (s.contains("+"))
                    s = s.substring(0, s.indexOf("+")) + FieldLengthLimit.radixPointCheck(
                            s.substring(s.indexOf("+"), s.length()));
                else
                    s = FieldLengthLimit.radixPointCheck(s);
                if (FieldLengthLimit.isGreaterThanMax(s)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    s = s.substring(0, s.length() - 1);
                }
                txtNumSmall.setText(s);
            }
        });
        txtNumSmall.setText(StringUtils.isNotEmpty(numSmall) ? numSmall : "0");

        TextView txtUnitBig = (TextView) view.findViewById(R.id.txt_unit_big);
        TextView txtUnitCenter = (TextView) view.findViewById(R.id.txt_unit_center);
        TextView txtUnitSmall = (TextView) view.findViewById(R.id.txt_unit_small);
        // A unit name that is empty leaves the label's layout text in place.
        if (goodsStockVo != null) {
            if (StringUtils.isNotEmpty(goodsStockVo.getLuUnit()))
                txtUnitBig.setText(goodsStockVo.getLuUnit());
            if (StringUtils.isNotEmpty(goodsStockVo.getMidUnit()))
                txtUnitCenter.setText(goodsStockVo.getMidUnit());
            if (StringUtils.isNotEmpty(goodsStockVo.getUnit()))
                txtUnitSmall.setText(goodsStockVo.getUnit());
        }

        // This choice can be replaced by the preference and sale mode checks that run next in
        // initLayoutsAndSaleMode.
        setSelectTv(txtNumBig);
    }

    private void initLayoutsAndSaleMode(View view) {
        layoutBig = view.findViewById(R.id.layout_big);
        layoutCenter = view.findViewById(R.id.layout_center);
        layoutSmall = view.findViewById(R.id.layout_small);
        layoutDown = view.findViewById(R.id.layout_down);

        layoutBig.setOnClickListener(this);
        layoutCenter.setOnClickListener(this);
        layoutSmall.setOnClickListener(this);

        // The saved flag, true when absent, decides whether the big or the small row starts
        // highlighted. The center row's background is left as the layout sets it.
        if (SharedPreferencesUtils.getBoolean(getActivity(), "user",
                "is_default_big_num_print", true)) {
            layoutBig.setBackgroundResource(R.drawable.et_select_back);
            layoutSmall.setBackgroundResource(R.color.main_background);
            setSelectTv(txtNumBig);
        } else {
            layoutBig.setBackgroundResource(R.color.main_background);
            layoutSmall.setBackgroundResource(R.drawable.et_select_back);
            setSelectTv(txtNumSmall);
        }

        // The sale mode narrows the rows after the preference. Three-unit sales keep all three
        // rows and hide only layoutDown. Bulk sales hide the center row but keep the preference's
        // highlight. Entire sales keep only the big row. Any other mode keeps only the small row.
        // With no goods or no sale mode, all rows stay.
        if (goodsStockVo != null && goodsStockVo.getSaleMode() != null) {
            if (goodsStockVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                layoutDown.setVisibility(View.GONE);
            } else if (goodsStockVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                layoutCenter.setVisibility(View.GONE);
                view.findViewById(R.id.v_line_center).setVisibility(View.GONE);
            } else if (goodsStockVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                layoutCenter.setVisibility(View.GONE);
                layoutSmall.setVisibility(View.GONE);
                view.findViewById(R.id.v_line_center).setVisibility(View.GONE);
                view.findViewById(R.id.v_line_small).setVisibility(View.GONE);
                layoutBig.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(txtNumBig);
            } else {
                layoutBig.setVisibility(View.GONE);
                layoutCenter.setVisibility(View.GONE);
                view.findViewById(R.id.v_line_big).setVisibility(View.GONE);
                view.findViewById(R.id.v_line_center).setVisibility(View.GONE);
                layoutSmall.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(txtNumSmall);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_check_stock_keyboard;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        // Each row's click clears the other two backgrounds before highlighting itself, so only
        // one row looks selected at a time.
        switch (v.getId()) {
            case R.id.layout_big:
                layoutCenter.setBackgroundResource(R.color.main_background);
                layoutSmall.setBackgroundResource(R.color.main_background);
                layoutBig.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(txtNumBig);
                break;
            case R.id.layout_center:
                layoutBig.setBackgroundResource(R.color.main_background);
                layoutSmall.setBackgroundResource(R.color.main_background);
                layoutCenter.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(txtNumCenter);
                break;
            case R.id.layout_small:
                layoutBig.setBackgroundResource(R.color.main_background);
                layoutCenter.setBackgroundResource(R.color.main_background);
                layoutSmall.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(txtNumSmall);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean enterClick(View v) {
        String big = txtNumBig.getText().toString();
        String center = txtNumCenter.getText().toString();
        String small = txtNumSmall.getText().toString();

        // An entry with one "+" is summed as BigDecimals: "3+2" becomes "5". Since split drops
        // trailing empties, "3+" yields one part and becomes "3". Any other split count just has
        // its plus signs removed.
        if (StringUtils.isNotEmpty(big)) {
            String[] result = big.split("[+]");
            if (result != null && result.length == 2)
                big = NumberUtils.add(NumberUtils.toBigDecimal(result[0]),
                        NumberUtils.toBigDecimal(result[1])).toString();
            else
                big = big.replace("+", "");
        }
        if (StringUtils.isNotEmpty(center)) {
            String[] result = center.split("[+]");
            if (result != null && result.length == 2)
                center = NumberUtils.add(NumberUtils.toBigDecimal(result[0]),
                        NumberUtils.toBigDecimal(result[1])).toString();
            else
                center = center.replace("+", "");
        }
        if (StringUtils.isNotEmpty(small)) {
            String[] result = small.split("[+]");
            if (result != null && result.length == 2)
                small = NumberUtils.add(NumberUtils.toBigDecimal(result[0]),
                        NumberUtils.toBigDecimal(result[1])).toString();
            else
                small = small.replace("+", "");
        }
        // The callback's return value is passed back as this key's result.
        return resultCallback.callback(big, center, small);
    }

    @Override
    public boolean packUpClick(View v) {
        // Three nulls tell the callback that the keypad was closed without entering a count.
        return resultCallback.callback(null, null, null);
    }

    public void setGoodsStockVo(GoodsStockVo goodsStockVo) {
        this.goodsStockVo = goodsStockVo;
    }

    public void setNumBig(String bigNum) {
        // A null argument keeps the previous value. Otherwise the number goes through
        // FieldLengthLimit.omitZero and loses its minus sign, so a stored "-5" shows as 5.
        if (bigNum != null)
            this.numBig = FieldLengthLimit.omitZero(bigNum).replace("-", "");
    }

    public void setNumCenter(String centerNum) {
        if (centerNum != null)
            this.numCenter = FieldLengthLimit.omitZero(centerNum).replace("-", "");
    }

    public void setNumSmall(String smallNum) {
        if (smallNum != null)
            this.numSmall = FieldLengthLimit.omitZero(smallNum).replace("-", "");
    }

    public void setCallback(Callback callback) {
        this.resultCallback = callback;
    }

    /**
     * Takes the three counts as strings after "+" sums are worked out, or three nulls on pack-up.
     * Its boolean becomes the key handler's result.
     */
    public interface Callback {
        boolean callback(String numBig, String numCenter, String numSmall);
    }
}
