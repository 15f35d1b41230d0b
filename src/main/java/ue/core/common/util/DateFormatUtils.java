/*
 * Formats dates into text with shared FastDateFormat patterns. Every public overload ends in the
 * private three-argument format, which turns a null date into a default text. The millis overloads
 * first convert through TypeUtils.toDate and then take the same path.
 */
package ue.core.common.util;

import org.apache.commons.lang3.time.FastDateFormat;

import java.util.Date;

/**
 * 日期格式化工具类。未指定格式时使用yyyy-MM-dd，与{@link DateUtils#getTheDay(String)}的解析格式一致。
 */
public final class DateFormatUtils {

    /** yyyy-MM-dd */
    public static final FastDateFormat yyyyMmDd = FastDateFormat.getInstance("yyyy-MM-dd");
    /** yyyy-MM-dd HH:mm */
    public static final FastDateFormat yyyyMmDdHhMm = FastDateFormat.getInstance("yyyy-MM-dd HH:mm");
    /** yyyyMM */
    public static final FastDateFormat yyyyMM = FastDateFormat.getInstance("yyyyMM");
    /** yyMMdd */
    public static final FastDateFormat yyMMdd = FastDateFormat.getInstance("yyMMdd");

    private DateFormatUtils() {
    }

    /**
     * 按yyyy-MM-dd格式化，date为null时返回空字符串。
     */
    public static String format(Date date) {
        return format(date, yyyyMmDd, "");
    }

    /**
     * 按yyyy-MM-dd格式化，date为null时返回defaultText。
     */
    public static String format(Date date, String defaultText) {
        return format(date, yyyyMmDd, defaultText);
    }

    /**
     * 按给定格式格式化，date为null时返回空字符串。
     */
    public static String format(Date date, FastDateFormat format) {
        return format(date, format, "");
    }

    /**
     * 按yyyy-MM-dd格式化毫秒时间，不大于0时返回空字符串。
     */
    public static String format(long millis) {
        // Whatever TypeUtils.toDate returns for the given millis decides the output; a null result
        // yields the empty string.
        return format(TypeUtils.toDate(millis));
    }

    /**
     * 按yyyy-MM-dd格式化毫秒时间，不大于0时返回defaultText。
     */
    public static String format(long millis, String defaultText) {
        return format(TypeUtils.toDate(millis), defaultText);
    }

    /**
     * 按给定格式格式化毫秒时间，不大于0时返回空字符串。
     */
    public static String format(long millis, FastDateFormat format) {
        return format(TypeUtils.toDate(millis), format);
    }

    private static String format(Date date, FastDateFormat format, String defaultText) {
        // Only null triggers the default text; any non-null date is formatted using the default
        // time zone and locale that getInstance(pattern) picked up.
        return date == null ? defaultText : format.format(date);
    }
}
