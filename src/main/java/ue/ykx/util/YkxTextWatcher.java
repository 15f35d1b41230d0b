/*
 * Base TextWatcher that passes each text change to the subclass's input method, guarded against
 * re-entry. formatEditTextData tidies typed numbers, applies the decimal and maximum limits, and
 * returns the value as a BigDecimal.
 */
package ue.ykx.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;

public abstract  class YkxTextWatcher implements TextWatcher{

	/**
	 * This flag is static, so while any watcher is inside input, changes to every watched field
	 * are not forwarded. That includes setText calls made by input itself.
	 */
	private static  boolean inputting = false;

	/**
	 * Per-instance value restored when input exceeds the maximum. It starts empty.
	 */
	private String lastValidText = "";

	public YkxTextWatcher(){
	}
	
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	if(inputting)
    		return;
    	inputting =true;
    	input(ObjectUtils.toString(s),start,before,count);
    	inputting =false;
    }

    public abstract void input(String s, int start, int before, int count);

	public BigDecimal formatEditTextData(EditText editText, String newVal, int ... limitInt){
		return formatEditTextData(editText,newVal,false,limitInt);
	}

	public BigDecimal formatEditTextData(EditText editText, String newVal, boolean isMinusNum, int ... limitInt) {
		if ("00".equals(newVal)) {
			newVal = "0";
			editText.setText("0");
			editText.setSelection("0".length());
		}

		if (hasLeadingZeros(newVal)) {
			// Removing the zeros turns 05 into 5 and -05 into -5.
			newVal = newVal.replace("0", "");
			editText.setText(newVal);
			editText.setSelection(newVal.length());
		}

		if (".".equals(newVal)) {
			newVal = "0.";
			editText.setText("0.");
			editText.setSelection("0.".length());
		}

		newVal = FieldLengthLimit.radixPointCheck(editText, newVal, limitInt);
		// Above the maximum, the field reverts to the last accepted text, or is cleared if no
		// value was accepted yet.
		if (FieldLengthLimit.isGreaterThanMax(newVal)) {
			ToastUtils.showShort(R.string.toast_beyond_max);
			newVal = lastValidText;
			editText.setText(lastValidText);
			editText.setSelection(lastValidText.length());
		} else {
			lastValidText = newVal;
		}

		// When a negative value is wanted and no minus was typed, the value is negated, so 12
		// becomes -12. Empty text gives zero.
		if(isMinusNum && !newVal.contains("-")){
			if(StringUtils.isEmpty(newVal)){
				return BigDecimal.ZERO;
			}else{
				return new BigDecimal("-" + newVal);
			}
		}
		// A lone minus sign yields zero while the field keeps showing it.
		if("-".equals(newVal)){
			return BigDecimal.ZERO;
		}
		return StringUtils.isEmpty(newVal) ? BigDecimal.ZERO : NumberUtils.toBigDecimal(newVal);
	}

	/**
	 * 是否有无用的0
	 */
	private boolean hasLeadingZeros(String val) {

		// Matches two characters without a point that start with 0, such as 05.
		if (val.length() == 2 && !val.contains(".")) {
			return val.charAt(0) == '0';
		}

		// Matches three characters without a point that contain a minus followed by a zero, such
		// as -05.
		if (val.length() == 3 && !val.contains(".")) {
			return val.contains("-0");
		}

		return false;
	}
}
