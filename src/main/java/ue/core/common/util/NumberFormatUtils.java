/*
 * Turns numbers into display strings through DecimalFormat patterns and returns a fixed zero
 * string when the source is null. Most public methods end in the three-argument format, which
 * checks for null and then hands the value to the chosen DecimalFormat. When a decimal-place count
 * is given, a new pattern is built from the first element of that array. The ten-thousand methods
 * parse the source's toString into a double, divide by 10000 and append the static thousandUnit
 * suffix, which setThousand replaces for every later call.
 */
package ue.core.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.apache.commons.lang3.ArrayUtils;

public class NumberFormatUtils {

    /** 默认分组整数格式 */
    public static final String DEFAULT_GROUP_INTEGER       = "0";

    /** 分组整数格式 */
    public static final String GROUP_INTEGER_FORMAT        = "###,###,###,###,###,##0";

    /** 万元默认单位 */
    private static String       thousandUnit               = "万";

    /** 数字处理默认取舍方式 */
    private static final RoundingMode roundingMode           = RoundingMode.HALF_UP;

    /** 整数格式 */
    public static final DecimalFormat  INTEGER_FORMAT         = new DecimalFormat("#0");

    /** 默认整数 */
    public static final String         DEFAULT_INTEGER        = INTEGER_FORMAT.format(0);

    /** 小数格式 */
    public static final DecimalFormat  DECIMAL_FORMAT         = new DecimalFormat("#0.00");

    /** 默认小数 */
    public static final String         DEFAULT_DECIMAL        = DECIMAL_FORMAT.format(0);

    /** 分组小数格式 */
    public static final DecimalFormat  GROUP_DECIMAL_FORMAT          = new DecimalFormat(
            "###,###,###,###,###,##0.00");

    /** 默认分组小数 */
    public static final String         DEFAULT_GROUP_DECIMAL         = GROUP_DECIMAL_FORMAT.format(0);

    /** 分组小数，万为单位格式 */
    public static final DecimalFormat  GROUP_DECIMAL_THOUSAND_FORMAT = new DecimalFormat(
                                                                             "###,###,###,###,###,##0.00");

    /** 默认分组小数，万为单位 */
    public static final String         DEFAULT_GROUP_DECIMAL_THOUSAND = GROUP_DECIMAL_THOUSAND_FORMAT
                                                                              .format(0);

    /** 默认格式 */
    public static final DecimalFormat  DEFAULT_FORMAT         = GROUP_DECIMAL_FORMAT;

    /** 默认为0格式 */
    private static final String        DEFAULT_FORMAT_ZERO    = DEFAULT_FORMAT.format(0);

    static {
        // The four shared formats get HALF_UP here, and each format built per call sets HALF_UP on
        // itself, except the one in formatToSmartGroupNoDecimalPlaceDecimal.
        INTEGER_FORMAT.setRoundingMode(roundingMode);
        DECIMAL_FORMAT.setRoundingMode(roundingMode);
        GROUP_DECIMAL_FORMAT.setRoundingMode(roundingMode);
        GROUP_DECIMAL_THOUSAND_FORMAT.setRoundingMode(roundingMode);
    }
    private NumberFormatUtils() {
        super();
    }

    /**
     * thousandUnit is static, so the new suffix applies to all later ten-thousand formatting
     * calls, not just the caller's.
     */
    public static void setThousand(String thousand) {
        thousandUnit = thousand;
    }

    /**
     * DecimalFormat.format(Object) accepts only Number instances, so a String source throws
     * IllegalArgumentException instead of being parsed.
     */
    public static String format(Object source) {
        return format(source, DEFAULT_FORMAT_ZERO, DEFAULT_FORMAT);
    }

    /**
     * With "#0" and HALF_UP, 2.5 becomes "3" and 1.49 becomes "1"; a null source gives "0".
     */
    public static String formatToInteger(Object source) {
        return format(source, DEFAULT_INTEGER, INTEGER_FORMAT);
    }

    /**
     * Only decimalPlaceCount[0] is read: 3 builds "#0.000", while 0 or a negative count builds
     * "#0" with no decimal point because the loop never runs.
     */
    public static String formatToDecimal(Object source, int... decimalPlaceCount) {
        DecimalFormat pDecimalFormat = DECIMAL_FORMAT;
        if (ArrayUtils.isNotEmpty(decimalPlaceCount)) {
            int count = decimalPlaceCount[0];
            String format = "#0";
            if (count > 0) {
                format += ".";
            }
            for (int i = 0; i < count; i++) {
                format += "0";
            }
            pDecimalFormat = new DecimalFormat(format);
            pDecimalFormat.setRoundingMode(roundingMode);
        }
        return format(source, DEFAULT_DECIMAL, pDecimalFormat);
    }

    /**
     * A count of 1 builds the grouped pattern ending in "0.0", so 1234567.25 becomes "1,234,567.3"
     * under HALF_UP.
     */
    public static String formatToGroupDecimal(Object source, int... decimalPlaceCount) {
        DecimalFormat pDecimalFormat = GROUP_DECIMAL_FORMAT;
        if (ArrayUtils.isNotEmpty(decimalPlaceCount)) {
            int count = decimalPlaceCount[0];
            String format = "###,###,###,###,###,##0";
            if (count > 0) {
                format += ".";
            }
            for (int i = 0; i < count; i++) {
                format += "0";
            }
            pDecimalFormat = new DecimalFormat(format);
            pDecimalFormat.setRoundingMode(roundingMode);
        }
        return format(source, DEFAULT_GROUP_DECIMAL, pDecimalFormat);
    }

    /**
     * Values strictly between -10000 and 10000 are formatted unscaled; a Number source keeps its
     * own type and any other source is passed as the parsed double. Larger magnitudes are divided
     * by 10000, so 123456 with the default two places gives "12.35" followed by the unit.
     */
    public static String formatToSmartGroupThousandDecimal(Object source, int... decimalPlaceCount) {
        if(null == source){
            return DEFAULT_GROUP_DECIMAL_THOUSAND;
        }

        // A source whose text is not numeric makes parseDouble throw NumberFormatException before
        // any formatting.
        double num = Double.parseDouble(source.toString());
        DecimalFormat pDecimalFormat=GROUP_DECIMAL_THOUSAND_FORMAT;

        if (ArrayUtils.isNotEmpty(decimalPlaceCount)) {
            int count = decimalPlaceCount[0];
            String format = "###,###,###,###,###,##0";
            if (count > 0) {
                format += ".";
            }
            for (int i = 0; i < count; i++) {
                format += "0";
            }
            pDecimalFormat = new DecimalFormat(format);
            pDecimalFormat.setRoundingMode(roundingMode);
        }
        if (num < 10000 && num > -10000) {
            return format(source instanceof Number ? source : num, DEFAULT_GROUP_DECIMAL_THOUSAND, pDecimalFormat);
        } else {
            return format(num / 10000, DEFAULT_GROUP_DECIMAL_THOUSAND, pDecimalFormat) + thousandUnit;
        }
    }
    /**
     * The small-value branch passes the two-place shared format, not pDecimalFormat, so with a
     * count of 0 an input of 5 gives "5.00" while 50000 gives "5" followed by the unit.
     */
    public static String formatToSmartGroupThousandDecimalS(Object source, int... decimalPlaceCount) {
        if(null == source){
            return DEFAULT_GROUP_DECIMAL_THOUSAND;
        }

        double num = Double.parseDouble(source.toString());
        DecimalFormat pDecimalFormat=GROUP_DECIMAL_THOUSAND_FORMAT;

        if (ArrayUtils.isNotEmpty(decimalPlaceCount)) {
            int count = decimalPlaceCount[0];
            String format = "###,###,###,###,###,##0";
            if (count > 0) {
                format += ".";
            }
            for (int i = 0; i < count; i++) {
                format += "0";
            }
            pDecimalFormat = new DecimalFormat(format);
            pDecimalFormat.setRoundingMode(roundingMode);
        }
        if (num < 10000 && num > -10000) {
            return format(source instanceof Number ? source : num, DEFAULT_GROUP_DECIMAL_THOUSAND, GROUP_DECIMAL_THOUSAND_FORMAT);
        } else {
            return format(num / 10000, DEFAULT_GROUP_DECIMAL_THOUSAND, pDecimalFormat) + thousandUnit;
        }
    }

    /**
     * The value is divided by 10000 whatever its size, so 5000 with the default pattern gives
     * "0.50", and the unit is appended only when isKeepUnit is true.
     */
    public static String formatToGroupThousandDecimal(Object source, boolean isKeepUnit,int... decimalPlaceCount) {
        if(null == source){
            return DEFAULT_GROUP_DECIMAL_THOUSAND;
        }

        double num = Double.parseDouble(source.toString());
        DecimalFormat pDecimalFormat=GROUP_DECIMAL_THOUSAND_FORMAT;

        if (ArrayUtils.isNotEmpty(decimalPlaceCount)) {
            int count = decimalPlaceCount[0];
            String format = "###,###,###,###,###,##0";
            if (count > 0) {
                format += ".";
            }
            for (int i = 0; i < count; i++) {
                format += "0";
            }
            pDecimalFormat = new DecimalFormat(format);
            pDecimalFormat.setRoundingMode(roundingMode);
        }

        String result;
        result = format(num / 10000, DEFAULT_GROUP_DECIMAL_THOUSAND, pDecimalFormat);

        if(isKeepUnit){
            result += thousandUnit;
        }

        return result;
    }

    /**
     * '#' digits print only when nonzero, so with the default count of 2, 1234.5 gives "1,234.5"
     * and 1234.0 gives "1,234". No rounding mode is set here, so DecimalFormat's default HALF_EVEN
     * applies.
     */
    public static String formatToSmartGroupNoDecimalPlaceDecimal(Object source, int... decimalPlaceCount) {
        String format = "###,###,###,###,###,##0";
        int count = 2;

        if (ArrayUtils.isNotEmpty(decimalPlaceCount)) {
            count = decimalPlaceCount[0];
        }

        if (count > 0) {
            format += ".";
        }
        for (int i = 0; i < count; i++) {
            // 代表 有有效数字才显示 没有就不显示
            format += "#";
        }

        return format(source, DEFAULT_GROUP_INTEGER, new DecimalFormat(format));
    }

    /**
     * A null source returns defaultValue unchanged; any other source is formatted by the given
     * DecimalFormat.
     */
    public static String format(Object source, String defaultValue, DecimalFormat format) {
        if (source == null) {
            return defaultValue;
        }
        return format.format(source);
    }

    /**
     * Null returns the empty string; stripTrailingZeros turns 1.500 into "1.5", and toPlainString
     * keeps 100 as "100" instead of the "1E+2" that toString would give after stripping.
     */
    public static String formatToDefaultString(BigDecimal value){
        String strValue = "";
        if(null == value){
            return strValue;
        }

        return value.stripTrailingZeros().toPlainString();
    }

}
