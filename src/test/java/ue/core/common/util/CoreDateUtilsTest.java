/*
 * Checks the range helpers of DateUtils against values rebuilt with Calendar, the
 * FieldFilterParameter arrays built from those ranges, and the parse and format round trips of
 * DateUtils and DateFormatUtils. Each range is closed: it starts at midnight of its first day and
 * ends one millisecond before the next range starts. The tests read the clock several times, so a
 * run that crosses midnight or a month boundary between two calls can compare values from
 * different days.
 */
package ue.core.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;

/**
 * The date ranges the screens and reports filter by, and the filters built from them.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreDateUtilsTest {

    @Test
    public void monthSeasonAndYearRangesCoverWholeDays() {
        Calendar first = calendar(DateUtils.getFirstSecondOfThisMonth());
        assertEquals(1, first.get(Calendar.DAY_OF_MONTH));
        assertStartOfDay(first);
        // Adding one month to the first instant and then subtracting 1 ms gives the last
        // millisecond of this month, whatever the month's length.
        Calendar nextMonth = calendar(DateUtils.getFirstSecondOfThisMonth());
        nextMonth.add(Calendar.MONTH, 1);
        assertEquals(nextMonth.getTimeInMillis() - 1, DateUtils.getLastSecondOfThisMonth().getTime());

        Calendar upMonth = calendar(DateUtils.getFirstSecondOfThisMonth());
        upMonth.add(Calendar.MONTH, -1);
        assertEquals(upMonth.getTime(), DateUtils.getFirstSecondOfUpMonth());
        // The previous month ends exactly 1 ms before this month starts.
        assertEquals(DateUtils.getFirstSecondOfThisMonth().getTime() - 1, DateUtils.getLastSecondOfUpMonth().getTime());
        // Going back five more months gives six months before this month's start, so together with
        // this month the range spans seven months.
        upMonth.add(Calendar.MONTH, -5);
        assertEquals(upMonth.getTime(), DateUtils.getFirstSecondOfSevenMonth());

        Calendar season = calendar(DateUtils.getFirstSecondOfThisSeason());
        // Seasons are calendar quarters that start in months 0, 3, 6 or 9. month / 3 identifies
        // the quarter: May (4) falls in quarter 1, which starts in April (3).
        assertEquals(0, season.get(Calendar.MONTH) % 3);
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) / 3, season.get(Calendar.MONTH) / 3);
        season.add(Calendar.MONTH, 3);
        assertEquals(season.getTimeInMillis() - 1, DateUtils.getLastSecondOfThisSeason().getTime());

        Calendar year = calendar(DateUtils.getFirstSecondOfThisYear());
        assertEquals(1, year.get(Calendar.DAY_OF_YEAR));
        assertEquals(DateUtils.currentYear(), year.get(Calendar.YEAR));
        // Last year ends 1 ms before January 1 of this year.
        assertEquals(DateUtils.getFirstSecondOfThisYear().getTime() - 1, DateUtils.getLastSecondOfLastYear().getTime());

        Calendar sevenDay = calendar(DateUtils.getFirstSecondOfToday());
        // The seven days include today, so the range starts at today's midnight minus six days.
        sevenDay.add(Calendar.DAY_OF_MONTH, -6);
        assertEquals(sevenDay.getTime(), DateUtils.getFirstSecondOfSevenDay());
        assertEquals(DateUtils.getFirstSecondOfToday().getTime() - 1, DateUtils.getLastSecondOfYesterday().getTime());
    }

    @Test
    public void presetRangesBecomeStartAndEndDateParameters() {
        // A preset month gives two parameters: a ge filter on startDate and a le filter on
        // endDate, each holding epoch milliseconds rather than a Date.
        FieldFilterParameter[] month = DateUtils.getThisMonthFieldFilterParameter();
        assertEquals(2, month.length);
        assertParameter(month[0], "startDate", FieldFilter.Operator.ge, DateUtils.getFirstSecondOfThisMonth());
        assertParameter(month[1], "endDate", FieldFilter.Operator.le, DateUtils.getLastSecondOfThisMonth());
        // The label shown for the whole preset is carried by the first parameter.
        assertEquals("本月", month[0].getDisplayName());

        // backTime passes custom millisecond bounds through unchanged, under the same startDate
        // and endDate codes.
        FieldFilterParameter[] custom = DateUtils.backTime(10L, 20L);
        assertEquals("startDate", custom[0].getDisplayCode());
        assertEquals(10L, custom[0].getFieldFilters()[0].getValue());
        assertEquals(20L, custom[1].getFieldFilters()[0].getValue());

        FieldFilter[] today = DateUtils.getTodayFieldFilter();
        assertEquals(DateUtils.getFirstSecondOfToday().getTime(), today[0].getValue());
        assertEquals(DateUtils.getLastSecondOfToday().getTime(), today[1].getValue());
    }

    @Test
    public void pickedMonthBecomesMonthDateParameters() throws ParseException {
        Date picked = DateUtils.parseDate("2019-02-14 10:30", "yyyy-MM-dd HH:mm");
        // A moment in mid February 2019 becomes month_date bounds from February 1 midnight to 1 ms
        // before March 1. Because that year is not a leap year, the end falls on February 28 at
        // 23:59:59.999.
        FieldFilterParameter[] month = DateUtils.backMonthTime(picked.getTime());

        // The parameter name is month_date, and the display codes add begin_date or end_date to
        // it.
        assertEquals("month_datebegin_date", month[0].getName() + "begin_date");
        assertEquals("month_dateend_date", month[1].getDisplayCode());
        FieldFilter begin = month[0].getFieldFilters()[0];
        assertEquals("month_date", begin.getField());
        assertEquals(DateUtils.parseDate("2019-02-01", "yyyy-MM-dd").getTime(), begin.getValue());
        assertEquals(DateUtils.parseDate("2019-03-01", "yyyy-MM-dd").getTime() - 1,
                month[1].getFieldFilters()[0].getValue());
    }

    @Test
    public void shownDatesParseBack() throws ParseException {
        // 2020 is a leap year, so February 29 parses.
        Date day = DateUtils.parseDate("2020-02-29", "yyyy-MM-dd");
        assertEquals("2020-02-29", DateFormatUtils.format(day));
        // Text formatted with this pattern parses back through getTheDay to that day's midnight,
        // dropping the extra 5 seconds. For a time of 0, format returns the pattern text itself.
        assertEquals(day, DateUtils.getTheDay(DateFormatUtils.format(day.getTime() + 5000L, "----:--:--")));
        assertEquals("----:--:--", DateFormatUtils.format(0L, "----:--:--"));
        // A null Date formats as the empty string rather than throwing.
        assertEquals("", DateFormatUtils.format((Date) null));
        assertEquals("202002", DateFormatUtils.format(day, DateFormatUtils.yyyyMM));
        // getTheDay returns null for February 30 rather than a rolled-over date, while parseDate
        // throws on an impossible month, as the next test shows.
        assertNull(DateUtils.getTheDay("2019-02-30"));
    }

    @Test(expected = ParseException.class)
    public void impossibleDateIsRejected() throws ParseException {
        DateUtils.parseDate("2019-13-01", "yyyy-MM-dd");
    }

    /**
     * The name doubles as the parameter name, the display code and the filtered field. Values are
     * compared as epoch milliseconds because that is what the filters hold.
     */
    private static void assertParameter(FieldFilterParameter parameter, String name, FieldFilter.Operator operator, Date value) {
        assertEquals(name, parameter.getName());
        assertEquals(name, parameter.getDisplayCode());
        FieldFilter filter = parameter.getFieldFilters()[0];
        assertEquals(name, filter.getField());
        assertEquals(operator, filter.getOperator());
        assertEquals(value.getTime(), filter.getValue());
    }

    private static void assertStartOfDay(Calendar calendar) {
        assertEquals(0, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, calendar.get(Calendar.MINUTE));
        assertEquals(0, calendar.get(Calendar.SECOND));
        assertEquals(0, calendar.get(Calendar.MILLISECOND));
    }

    /**
     * Fields are read in the default time zone, so a start of day here means local midnight.
     */
    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
