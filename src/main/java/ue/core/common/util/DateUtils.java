/*
 * Computes local-time boundaries of days, months, quarters and years, and turns them into
 * millisecond date filters for reports. Each boundary method builds a fresh Calendar in the
 * default time zone and moves it to the wanted day or month. It then snaps the Calendar either to
 * 00:00:00.000 with toFirstSecondOfDay or to 23:59:59.999 with toLastSecondOfDay, so a range
 * covers the whole of its last day. The filter methods pass those millis to backTime2, which
 * builds the start/end FieldFilter pair, and toDateFieldFilterParameters wraps that pair into
 * parameters labelled with a display name. No state is kept between calls; each call reads the
 * current clock again.
 */
package ue.core.common.util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import ue.core.common.constant.Urls;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;

/**
 * 日期工具类：当前时间、各时间段的第一秒和最后一秒，以及由时间段生成的日期过滤条件。
 * <p>
 * 日期过滤条件使用报表服务的字段 startDate（大于等于）和 endDate（小于等于），值为毫秒数。
 */
public final class DateUtils {

    /** 日期过滤条件的开始字段 */
    private static final String START_DATE = "startDate";
    /** 日期过滤条件的结束字段 */
    private static final String END_DATE = "endDate";
    /** 月份过滤条件的字段 */
    private static final String MONTH_DATE = "month_date";

    /**
     * Display names attached to both parameters of each preset range; backTime passes null
     * instead, so custom ranges carry no name.
     */
    private static final String TODAY = "今天";
    private static final String YESTERDAY = "昨天";
    private static final String SEVEN_DAY = "近七天";
    private static final String THIS_MONTH = "本月";
    private static final String UP_MONTH = "上月";
    private static final String THIS_SEASON = "本季";
    private static final String THIS_YEAR = "本年";

    /** 获取网络时间的超时时间（毫秒） */
    private static final int NET_TIME_TIMEOUT = 3000;

    private DateUtils() {
    }

    public static Date now() {
        return new Date();
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 获取服务器的时间（响应头Date），获取失败时返回本机时间。
     */
    public static Date getNetTime() {
        // Takes the server's clock from the Date header of a plain connection to
        // Urls.SCHEME_AUTHORITY; the 3000 ms connect and read timeouts bound how long a caller can
        // block.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Urls.SCHEME_AUTHORITY).openConnection();
            connection.setConnectTimeout(NET_TIME_TIMEOUT);
            connection.setReadTimeout(NET_TIME_TIMEOUT);
            connection.connect();
            // getDate returns 0 when the response has no Date header, so only a positive value is
            // used; otherwise control falls through to the local clock.
            long date = connection.getDate();
            if (date > 0) {
                return new Date(date);
            }
        } catch (Exception e) {
            // Any failure, such as no network or a timeout, is logged and ends in the local-time
            // fallback below instead of an exception.
            LogUtils.e("Failed to get the network time.", e);
        } finally {
            // This runs on every path, including the early return, so the connection is released
            // on success as well as on failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return now();
    }

    public static int currentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 当前月份，1到12。
     */
    public static int currentMonth() {
        // Calendar.MONTH counts from 0, so January reads as 0 and is shifted to 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * 按给定格式解析日期，解析失败时抛出ParseException。
     */
    public static Date parseDate(String str, String... parsePatterns) throws ParseException {
        // Delegates to Apache Commons Lang's strict parse, which tries each pattern in turn
        // without lenient rollover, so a day such as the 32nd is rejected instead of spilling into
        // the next month.
        return org.apache.commons.lang3.time.DateUtils.parseDateStrictly(str, parsePatterns);
    }

    /**
     * 解析yyyy-MM-dd格式的日期，解析失败时返回null。
     */
    public static Date getTheDay(String day) {
        try {
            // A null day makes the Commons Lang call throw IllegalArgumentException, which the
            // RuntimeException branch turns into a null result, the same as a bad format.
            return parseDate(day, "yyyy-MM-dd");
        } catch (ParseException | RuntimeException e) {
            LogUtils.e("Failed to parse the day ( " + day + " ).", e);
            return null;
        }
    }

    /************************* 某天 *************************/

    public static Calendar getFirstSecondOfTheDayReturnCalendar(Date date) {
        // A null date leaves the calendar at the current moment, so null means today;
        // getLastSecondOfTheDay and getCustomDayFieldFilterParameter follow the same rule.
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        toFirstSecondOfDay(calendar);
        return calendar;
    }

    public static Date getFirstSecondOfTheDay(Date date) {
        return getFirstSecondOfTheDayReturnCalendar(date).getTime();
    }

    public static Date getLastSecondOfTheDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        toLastSecondOfDay(calendar);
        return calendar.getTime();
    }

    public static Date getFirstSecondOfToday() {
        return getFirstSecondOfTheDay(now());
    }

    public static Date getLastSecondOfToday() {
        return getLastSecondOfTheDay(now());
    }

    public static Date getFirstSecondOfYesterday() {
        return getFirstSecondOfAnyDay(1);
    }

    public static Date getLastSecondOfYesterday() {
        Calendar calendar = Calendar.getInstance();
        // Subtracting one DAY_OF_MONTH rolls across month and year ends, e.g. on the 1st of a
        // month it lands on the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        toLastSecondOfDay(calendar);
        return calendar.getTime();
    }

    /**
     * 近七天（含今天）的第一秒。
     */
    public static Date getFirstSecondOfSevenDay() {
        // Six days back plus today gives seven calendar days; with getLastSecondOfToday as the
        // end, getSevenDayFieldFilter spans exactly those seven days.
        return getFirstSecondOfAnyDay(6);
    }

    /**
     * days天前那一天的第一秒，0为今天。
     */
    public static Date getFirstSecondOfAnyDay(int days) {
        Calendar calendar = Calendar.getInstance();
        // days is subtracted, so a negative value moves into the future.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        toFirstSecondOfDay(calendar);
        return calendar.getTime();
    }

    /************************* 月 *************************/

    public static Date getFirstSecondOfThisMonth() {
        return getFirstSecondOfMonth(0);
    }

    public static Date getLastSecondOfThisMonth() {
        return getLastSecondOfMonth(0);
    }

    public static Date getFirstSecondOfUpMonth() {
        return getFirstSecondOfMonth(-1);
    }

    public static Date getLastSecondOfUpMonth() {
        return getLastSecondOfMonth(-1);
    }

    public static Date getLastSecondOfNextMonth() {
        return getLastSecondOfMonth(1);
    }

    /**
     * 最近两个月（上月和本月）的第一秒，即上月的第一秒。
     */
    public static Date getFirstSecondOfSecondMonth() {
        return getFirstSecondOfMonth(-1);
    }

    /**
     * 最近七个月（含本月）的第一秒。
     */
    public static Date getFirstSecondOfSevenMonth() {
        // Offset -6 plus the current month gives seven months.
        return getFirstSecondOfMonth(-6);
    }

    /************************* 季度 *************************/

    public static Date getFirstSecondOfThisSeason() {
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before the month changes, so that a day like the 31st cannot
        // overflow into the following month when the target month is shorter.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Integer division maps months 0-11 to the first month of their quarter: May is 4, and 4 /
        // 3 * 3 = 3, which is April.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) / 3 * 3);
        toFirstSecondOfDay(calendar);
        return calendar.getTime();
    }

    public static Date getLastSecondOfThisSeason() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Adding 2 gives the quarter's last month: for May, 3 + 2 = 5, which is June, and
        // getActualMaximum then yields 30 for it.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) / 3 * 3 + 2);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        toLastSecondOfDay(calendar);
        return calendar.getTime();
    }

    /************************* 年 *************************/

    public static Date getFirstSecondOfThisYear() {
        return getFirstSecondOfYear(0);
    }

    public static Date getLastSecondOfThisYear() {
        return getLastSecondOfYear(0);
    }

    public static Date getFirstSecondOfLastYear() {
        return getFirstSecondOfYear(-1);
    }

    public static Date getLastSecondOfLastYear() {
        return getLastSecondOfYear(-1);
    }

    /************************* 日期过滤条件 *************************/

    public static FieldFilter[] getTodayFieldFilter() {
        // Today runs from 00:00:00.000 to 23:59:59.999 of the current day, passed on as epoch
        // milliseconds.
        return backTime2(getFirstSecondOfToday().getTime(), getLastSecondOfToday().getTime());
    }

    public static FieldFilter[] getYesterdayFieldFilter() {
        return backTime2(getFirstSecondOfYesterday().getTime(), getLastSecondOfYesterday().getTime());
    }

    public static FieldFilter[] getSevenDayFieldFilter() {
        return backTime2(getFirstSecondOfSevenDay().getTime(), getLastSecondOfToday().getTime());
    }

    public static FieldFilter[] getThisMonthFieldFilter() {
        return backTime2(getFirstSecondOfThisMonth().getTime(), getLastSecondOfThisMonth().getTime());
    }

    public static FieldFilter[] getUpMonthFieldFilter() {
        return backTime2(getFirstSecondOfUpMonth().getTime(), getLastSecondOfUpMonth().getTime());
    }

    public static FieldFilter[] getThisSeasonFieldFilter() {
        return backTime2(getFirstSecondOfThisSeason().getTime(), getLastSecondOfThisSeason().getTime());
    }

    public static FieldFilter[] getThisYearFieldFilter() {
        return backTime2(getFirstSecondOfThisYear().getTime(), getLastSecondOfThisYear().getTime());
    }

    /**
     * 由开始、结束时间生成日期过滤条件：startDate大于等于开始时间，endDate小于等于结束时间。
     */
    public static FieldFilter[] backTime2(long startTime, long endTime) {
        // The order is fixed: index 0 is the startDate lower bound and index 1 the endDate upper
        // bound, and toDateFieldFilterParameters reads them by position.
        return new FieldFilter[]{FieldFilter.ge(START_DATE, startTime), FieldFilter.le(END_DATE, endTime)};
    }

    public static FieldFilterParameter[] getTodayFieldFilterParameter() {
        return toDateFieldFilterParameters(getTodayFieldFilter(), TODAY);
    }

    public static FieldFilterParameter[] getYesterdayFieldFilterParameter() {
        return toDateFieldFilterParameters(getYesterdayFieldFilter(), YESTERDAY);
    }

    public static FieldFilterParameter[] getSevenDayFieldFilterParameter() {
        return toDateFieldFilterParameters(getSevenDayFieldFilter(), SEVEN_DAY);
    }

    public static FieldFilterParameter[] getThisMonthFieldFilterParameter() {
        return toDateFieldFilterParameters(getThisMonthFieldFilter(), THIS_MONTH);
    }

    public static FieldFilterParameter[] getUpMonthFieldFilterParameter() {
        return toDateFieldFilterParameters(getUpMonthFieldFilter(), UP_MONTH);
    }

    public static FieldFilterParameter[] getThisSeasonFieldFilterParameter() {
        return toDateFieldFilterParameters(getThisSeasonFieldFilter(), THIS_SEASON);
    }

    public static FieldFilterParameter[] getThisYearFieldFilterParameter() {
        return toDateFieldFilterParameters(getThisYearFieldFilter(), THIS_YEAR);
    }

    /**
     * 从开始日期的第一秒到结束日期的最后一秒。
     */
    public static FieldFilterParameter[] getCustomDayFieldFilterParameter(Date beginDate, Date endDate) {
        // Null dates fall back to today through getFirstSecondOfTheDayReturnCalendar; an end
        // before the begin is passed on unchanged.
        return backTime(getFirstSecondOfTheDay(beginDate).getTime(), getLastSecondOfTheDay(endDate).getTime());
    }

    /**
     * 由开始、结束时间生成日期筛选参数，参数的名称和显示编码分别是startDate和endDate。
     */
    public static FieldFilterParameter[] backTime(long startTime, long endTime) {
        // The null display name marks the range as custom rather than one of the named presets.
        return toDateFieldFilterParameters(backTime2(startTime, endTime), null);
    }

    /**
     * 给定时间所在月份的月份筛选参数。
     */
    public static FieldFilterParameter[] backMonthTime(long time) {
        Calendar calendar = Calendar.getInstance();
        // Both bounds come from the same calendar: first the 1st at 00:00:00.000, then the same
        // month's last day at 23:59:59.999; for a time on the 20th of a 30-day month that is the
        // 1st to the 30th.
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        toFirstSecondOfDay(calendar);
        long startTime = calendar.getTimeInMillis();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        toLastSecondOfDay(calendar);
        return backMonthTime(startTime, calendar.getTimeInMillis());
    }

    /**
     * 由开始、结束时间生成月份（month_date）筛选参数，显示编码为month_datebegin_date和month_dateend_date。
     */
    public static FieldFilterParameter[] backMonthTime(long startTime, long endTime) {
        // Unlike the startDate/endDate pair, both parameters share the name month_date and differ
        // only by the suffix of their display code.
        return new FieldFilterParameter[]{
                new FieldFilterParameter(MONTH_DATE, MONTH_DATE + "begin_date", null, FieldFilter.ge(MONTH_DATE, startTime)),
                new FieldFilterParameter(MONTH_DATE, MONTH_DATE + "end_date", null, FieldFilter.le(MONTH_DATE, endTime))};
    }

    private static FieldFilterParameter[] toDateFieldFilterParameters(FieldFilter[] dateFilters, String displayName) {
        // Each parameter uses the field name as both name and display code and shares one display
        // name; dateFilters must hold at least two elements in start-end order.
        return new FieldFilterParameter[]{
                new FieldFilterParameter(START_DATE, START_DATE, displayName, dateFilters[0]),
                new FieldFilterParameter(END_DATE, END_DATE, displayName, dateFilters[1])};
    }

    private static Date getFirstSecondOfMonth(int monthOffset) {
        Calendar calendar = Calendar.getInstance();
        // Day 1 is set before adding months, so the move never clamps or overflows: from the 31st
        // of a month, offset -1 still lands on the 1st of the previous month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, monthOffset);
        toFirstSecondOfDay(calendar);
        return calendar.getTime();
    }

    private static Date getLastSecondOfMonth(int monthOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, monthOffset);
        // getActualMaximum is read after the month move, so it reflects the target month, e.g. 28
        // or 29 for February depending on the year.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        toLastSecondOfDay(calendar);
        return calendar.getTime();
    }

    private static Date getFirstSecondOfYear(int yearOffset) {
        Calendar calendar = Calendar.getInstance();
        // Day 1 of the year is set first and the year shifted after; for yearOffset -1 the result
        // is the first day of the previous year.
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.add(Calendar.YEAR, yearOffset);
        toFirstSecondOfDay(calendar);
        return calendar.getTime();
    }

    private static Date getLastSecondOfYear(int yearOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.add(Calendar.YEAR, yearOffset);
        // December 31 is set explicitly, which is the last day of every Gregorian year.
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        toLastSecondOfDay(calendar);
        return calendar.getTime();
    }

    private static void toFirstSecondOfDay(Calendar calendar) {
        // HOUR_OF_DAY is used rather than HOUR, so the result is midnight regardless of AM/PM.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private static void toLastSecondOfDay(Calendar calendar) {
        // Ending at 999 milliseconds makes a less-or-equal filter include the whole final second.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }
}
