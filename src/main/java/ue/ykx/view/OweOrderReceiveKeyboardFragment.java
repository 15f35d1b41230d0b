/*
 * A numeric keypad fragment with two amount fields, bills and this receipt's money, one of which
 * is active at a time. Initial values come from the setters and are copied into the fields when
 * the base class calls setupKeyboard. Tapping a field's row moves the highlight and the active
 * field. The enter key reports both texts through the Callback, and the collapse key reports two
 * nulls.
 */
package ue.ykx.view;

import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.apache.commons.lang3.StringUtils;

import ue.ykx.R;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

@NBSInstrumented
public class OweOrderReceiveKeyboardFragment extends BaseKeyboardFragment {

    private TextView billsText;
    private TextView thisReceiptMoneyText;

    /**
     * Cached starting values; they reach the screen only if set before setupKeyboard runs, because
     * later calls do not update the TextViews.
     */
    private String bills;
    private String thisReceiptMoney;

    private View layoutBills;
    private View layoutThisReceiptMoney;
    private View layoutDown;

    /**
     * Must be set through setCallback before enter or collapse is pressed, since both dereference
     * it without a check.
     */
    private Callback callback;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_owe_order_receive_keyboard;
    }

    @Override
    protected void setupKeyboard(View view) {
        // The base setup runs first, so these fields are found after the base class has built its
        // own keyboard views.
        super.setupKeyboard(view);

        initInputFields(view);
        initClickLayouts(view);
    }
    /**
     * 初始化输入框，设置当前选中的输入框
     */
    private void initInputFields(View view) {
        billsText = (TextView) view.findViewById(R.id.txt_bills);
        billsText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                // An emptied field shows "0" instead of blank text, so enterClick never reads an
                // empty string from it.
                if (StringUtils.isEmpty(text)) {
                    billsText.setText("0");
                } else {
                    text = FieldLengthLimit.radixPointCheck(text);
                    // When the normalized text exceeds the allowed maximum, the last typed
                    // character is dropped and a toast is shown.
                    if ( FieldLengthLimit.isGreaterThanMax(text)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        text = text.substring(0, text.length() - 1);
                    }
                    billsText.setText(text);
                }
            }
        });
        // Falls back to "0" when no value was supplied.
        billsText.setText(StringUtils.isNotEmpty(bills) ? bills : "0");

        thisReceiptMoneyText = (TextView) view.findViewById(R.id.txt_this_receipt_money);
        thisReceiptMoneyText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                if (StringUtils.isEmpty(text)) {
                    thisReceiptMoneyText.setText("0");
                } else {
                    text = FieldLengthLimit.radixPointCheck(text);
                    if ( FieldLengthLimit.isGreaterThanMax(text)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        text = text.substring(0, text.length() - 1);
                    }
                    thisReceiptMoneyText.setText(text);
                }
            }
        });
        thisReceiptMoneyText.setText(StringUtils.isNotEmpty(thisReceiptMoney) ? thisReceiptMoney : "0");

        // Bills is the active field by default.
        setSelectTv(billsText);
    }

    private void initClickLayouts(View view) {
        layoutBills = view.findViewById(R.id.layout_bills);
        layoutThisReceiptMoney = view.findViewById(R.id.layout_this_receipt_money);
        layoutDown = view.findViewById(R.id.layout_down);

        layoutBills.setOnClickListener(this);
        layoutThisReceiptMoney.setOnClickListener(this);

        // The initial backgrounds match the default selection: bills highlighted, receipt money
        // plain.
        layoutBills.setBackgroundResource(R.drawable.et_select_back);
        layoutThisReceiptMoney.setBackgroundResource(R.color.main_background);
        setSelectTv(billsText);

    }
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The base class handles its own keys first, and the switch then reacts only to the two
        // field rows.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.layout_bills:
                layoutThisReceiptMoney.setBackgroundResource(R.color.main_background);
                layoutBills.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(billsText);
                break;
            case R.id.layout_this_receipt_money:
                layoutBills.setBackgroundResource(R.color.main_background);
                layoutThisReceiptMoney.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(thisReceiptMoneyText);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean enterClick(View Obj) {

        // These locals shadow the cached fields; the values sent back are what is on screen now,
        // not what the setters supplied.
        String bills = billsText.getText().toString();
        String thisReceiptMoney = thisReceiptMoneyText.getText().toString();
        // The callback's boolean is returned to the base class unchanged.
        return callback.callback(bills, thisReceiptMoney);
    }

    @Override
    public boolean packUpClick(View view) {
        // Both arguments are null, so the receiver can tell a collapse apart from a confirmed
        // entry.
        return callback.callback(null, null);
    }

    public interface Callback {
    	boolean callback(String bills, String thisReceiptMoney);
    }

    public void setBills(String bills) {
        if (bills != null) {
            // A null argument keeps the previous value. Any minus sign is removed, so the bill
            // amount is shown as a magnitude.
            this.bills = FieldLengthLimit.omitZero(bills).replace("-", "");
        }
    }

    public void setThisReceiptMoney(String thisReceiptMoney) {
        if (thisReceiptMoney != null) {
            // Unlike setBills, a minus sign is kept here.
            this.thisReceiptMoney = FieldLengthLimit.omitZero(thisReceiptMoney);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

}
