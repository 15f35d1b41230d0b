/*
 * Static helpers for numeric text input, mainly money amounts held between MIN and MAX and cut to
 * a limited number of decimal places, plus checks for user names, mobile numbers and e-mail
 * addresses. setPriceInput attaches a watcher that first removes a repeated decimal point, then
 * hands the text and scales to formatEditTextData. UNIT_PRICE_SCALE is mutable shared state: it
 * starts at 2 and is overwritten only when loadUnitPriceScale gets a successful result, so any
 * read before that returns still sees 2.
 */
package ue.ykx.util;

import android.content.Context;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ValidationUtils;
import ue.ykx.R;

public class FieldLengthLimit {
    /**
     * Serves as the starting value of UNIT_PRICE_SCALE and as the argument to getIntegerValue when
     * the loaded setting is read.
     */
    public static final int PRICE = 2;
    public static final double MAX = 9999999999999.99d;
    public static final double MIN = -9999999999999.99d;

    //单价小数位数
    public static int UNIT_PRICE_SCALE = FieldLengthLimit.PRICE;

    /**
     * 指某个字符串是否超过他的最大长度
     */
    public static boolean isGreaterThanMax(String text) {
        // Null or empty text is treated as "0", which is never above MAX. Non-numeric text prints
        // the parse error and also returns false.
        if (StringUtils.isEmpty(text)) {
            text = "0";
        }
        try {
            return Double.parseDouble(text) > MAX;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean priceSize(String text) {
        // Unlike isGreaterThanMax(String), this has no guard: null text throws
        // NullPointerException, and non-numeric text throws NumberFormatException.
        return Double.parseDouble(text) <= MAX;
    }

    public static BigDecimal saveDecimalPoint(BigDecimal price) {
        // Only the upper bound is clamped, and values below MIN pass through. new
        // BigDecimal(double) takes the exact binary value of MAX, and the format step then rounds
        // it for display.
        if (price.doubleValue() > MAX) {
            price = new BigDecimal(MAX);
        }
        price = NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(price));
        return price;
    }

    public static boolean isUserExist(String name, List<EnterpriseUser> datas) {
        if (datas == null) {
            return false;
        }
        // Matching is exact and case-sensitive on the name. A null list means no user exists.
        for (EnterpriseUser user : datas) {
            if (user.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 对小数点后的位数进行限制
     */
    public static String radixPointCheck(EditText editText, String text, int... length) {
        // With no length argument, 2 decimals are allowed. For example, "12.3456" with len 2
        // leaves str "3456", so 4 - 2 = 2 characters are cut to give "12.34", and the caret moves
        // to the end.
        if (text.contains(".")) {
            int len = 2;
            if (length != null && length.length > 0) {
                len = length[0];
            }
            String str = text.substring(text.indexOf(".") + 1);
            if (str.length() > len) {
                text = text.substring(0, text.length() - (str.length() - len));
                editText.setText(text);
                editText.setSelection(text.length());
            }
        }
        return text;
    }

    /**
     * Does the same cut as the EditText form but only returns the text, so the caller must apply
     * it.
     */
    public static String radixPointCheck(String text, int... length) {
        if (text.contains(".")) {
            int len = 2;
            if (length != null && length.length > 0) {
                len = length[0];
            }
            String str = text.substring(text.indexOf(".") + 1);
            if (str.length() > len) {
                text = text.substring(0, text.length() - (str.length() - len));
            }
        }
        return text;
    }


    /**
     * 监听金额和单价数据输入
     */
    public static void setPriceInput(final EditText editText, final int... scales) {
        editText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                if (StringUtils.isNotEmpty(text)) {
                    if (text.length() <= 0) {
                        return;
                    }
                    //不允许输入两个小数点
                    if (editText.getText().toString().indexOf(".") >= 0) {// 先去找第一个 . 的位置
                        // A second dot is found by searching from just after the first; the newly
                        // typed dot is then removed.
                        if (editText.getText().toString().indexOf(".", editText.getText().toString().indexOf(".") + 1) > 0) {// 找到第一个 . 后从它的下一个字符开始找 .'
                            ToastUtils.showLong("已经输入\".\"不能重复输入");
                            String current = editText.getText().toString();
                            // The removed dot is the one at the typing position when that is a
                            // dot. Otherwise the last character goes. For example, typing "."
                            // after "1.5" gives "1.5." with start 3, so pos 3 and the text returns
                            // to "1.5".
                            int pos = (start < current.length() && current.charAt(start) == '.') ? start : current.length() - 1;
                            editText.setText(current.substring(0, pos) + current.substring(pos + 1));
                            editText.setSelection(pos);
                        }
                    }
                    // Formatting runs after the dot check, so the decimals are cut only once a
                    // second dot is gone.
                    formatEditTextData(editText, editText.getText().toString(), scales);
                }
            }
        });
    }

    public static boolean judgePrice(BigDecimal price) {
        // True for any value at or above MIN. There is no upper-bound check here.
        return price.doubleValue() >= MIN;
    }

    public static boolean isGreaterThanMax(double price) {
        return price > MAX;
    }

    public static boolean isLessThanMin(double price) {
        return price < MIN;
    }

    /**
     * 验证是否为手机号码
     */
    public static boolean isMobile(String mobile) {
        // Blank input after trimming counts as valid, so an empty optional field passes. Otherwise
        // ValidationUtils decides.
        if ("".equals(mobile.trim())) {
            return true;
        } else if (ValidationUtils.isMobile(mobile)) {
            return true;
        }
        return false;
    }

    /**
     * 验证是否为电子邮件
     */
    public static boolean isEmail(String email) {
        // As with isMobile, blank input is accepted and only non-blank text goes to
        // ValidationUtils.
        if ("".equals(email.trim())) {
            return true;
        } else if (ValidationUtils.isEmail(email)) {
            return true;
        }
        return false;
    }

    /**
     * 去掉末尾多余的0及随后留在末尾的小数点
     */
    public static String omitZero(String frontPart) {
        if (!frontPart.contains(".")) {
            return frontPart;
        }
        int length = frontPart.length();
        // Scans from the end to the first non-zero character. "12.500" stops at '5' and returns
        // "12.5". "12.00" stops at '.' and returns "12". Text without a dot, such as "100", is
        // returned unchanged by the check above.
        for (int i = 0; i < length; i++) {
            if (frontPart.charAt(length - 1 - i) != '0') {
                if (frontPart.charAt(length - 1 - i) == '.') {
                    return frontPart.substring(0, length - 1 - i);
                } else {
                    return frontPart.substring(0, length - i);
                }
            }
        }
        return frontPart;
    }

    /**
     * 加载单价小数位数
     */
    public static void loadUnitPriceScale(final Context context) {
        LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(context, Setting.Code.unitPriceScale);
        loadSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                // On success with a setting, the shared scale is overwritten. A failed status goes
                // to handleMessage and a null result shows a load-failure toast. In both of those
                // cases the previous scale is kept.
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Setting setting = result.getSetting();
                        if (setting != null) {
                            UNIT_PRICE_SCALE = setting.getIntegerValue(PRICE);
                        }
                    } else {
                        AsyncTaskUtils.handleMessage(context, result, Common.LOAD);
                        return;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(context, null, R.string.loading_user_fail));
                    return;
                }
            }
        });
        // The load runs asynchronously, so UNIT_PRICE_SCALE changes only later, inside the
        // callback.
        loadSettingDetailAsyncTask.execute();
    }
}
