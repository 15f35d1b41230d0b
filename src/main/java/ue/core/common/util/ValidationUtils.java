/*
 * Checks mobile numbers, e-mail addresses and yyyy-MM-dd dates against regular expressions; each
 * check returns false for null.
 */
package ue.core.common.util;

import java.text.ParseException;
import java.util.regex.Pattern;

/**
 * 输入校验工具类。
 */
public final class ValidationUtils {

    /** 手机号：1开头的11位数字 */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("1\\d{10}");
    /** 电子邮箱 */
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("[\\w.%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    /** 日期：yyyy-MM-dd */
    private static final Pattern DATE_PATTERN = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    private ValidationUtils() {
    }

    public static boolean isMobile(String value) {
        // Requires exactly 11 digits starting with 1; spaces or a leading + make it fail.
        return value != null && MOBILE_PATTERN.matcher(value).matches();
    }

    public static boolean isEmail(String value) {
        return value != null && EMAIL_PATTERN.matcher(value).matches();
    }

    /**
     * 是否是yyyy-MM-dd格式的有效日期。
     */
    public static boolean isDate(String value) {
        // The regex fixes the shape first, so a single-digit month or day fails here even if
        // parsing could accept it.
        if (value == null || !DATE_PATTERN.matcher(value).matches()) {
            return false;
        }
        try {
            // The strict parse then rejects values that fit the shape but are not real days, such
            // as month 13 or day 30 of February.
            DateUtils.parseDate(value, "yyyy-MM-dd");
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
