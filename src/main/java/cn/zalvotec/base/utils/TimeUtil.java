/*
 * Formats the current moment, moments shifted by days or hours, and week boundaries as strings or
 * Dates. Every string goes through getStringFromDate, which builds a new US-locale
 * SimpleDateFormat on each call, so no formatter is shared. The "now" and shifted helpers use the
 * minute pattern. getShowTime parses a seconds-precision string and compares its day with today's
 * short date to decide whether to drop the date part.
 */
package cn.zalvotec.base.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show and send them; "date time" strings are "yyyy-MM-dd HH:mm".
 */
public class TimeUtil {

    /**
     * The pattern of every string returned by the now and shifted helpers, precise to the minute.
     */
    private static final String MINUTES = "yyyy-MM-dd HH:mm";

    public static String getCurrentTime(String pattern) {
        return getStringFromDate(new Date(), pattern);
    }

    public static String getNowTime() {
        return getCurrentTime(MINUTES);
    }

    public static String getSevralDaysAgoTime(int days) {
        // The amount is negated, so days 90 moves the calendar back 90 days; a negative days value
        // moves it forward instead.
        return shifted(Calendar.DAY_OF_YEAR, -days);
    }

    public static String get90DaysAgoTime() {
        return getSevralDaysAgoTime(90);
    }

    public static String getYestodayTime() {
        return getSevralDaysAgoTime(1);
    }

    public static String getSevralHoursLaterTime(int hours) {
        return shifted(Calendar.HOUR_OF_DAY, hours);
    }

    public static String getStringNow() {
        return getNowTime();
    }

    public static String getStringDateShort() {
        return getCurrentTime("yyyy-MM-dd");
    }

    /**
     * Shifts the current local time by amount units of field; Calendar.add carries into larger
     * fields, so going back 1 day from the first of a month lands on the previous month's last
     * day.
     */
    private static String shifted(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return getStringFromDate(calendar.getTime(), MINUTES);
    }

    /**
     * Monday 00:00 of this week.
     */
    public static Date getBeginDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday as 1, Monday as 2 and Saturday as 7. Wednesday (4) gives 2 - 4 =
        // -2 days. Sunday would give +1, the next Monday, so it is forced to -6 to stay in a
        // Monday-started week.
        calendar.add(Calendar.DAY_OF_YEAR, dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek);
        return calendar.getTime();
    }

    public static Date getBeginDayOfLastWeek() {
        // Seven whole 24-hour days in milliseconds; the 1000L makes the product a long.
        return new Date(getBeginDayOfWeek().getTime() - 7 * 24 * 3600 * 1000L);
    }

    /**
     * The last second of last Sunday.
     */
    public static Date getEndDayOfLastWeek() {
        return new Date(getBeginDayOfWeek().getTime() - 1000L);
    }

    public static String getStringFromDate(Date date, String pattern) {
        // Locale.US keeps the digits and names the same whatever language the phone uses.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String getStringFromLong(long millis) {
        return getStringFromDate(new Date(millis), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * month is 1 to 12.
     */
    public static int getMonthDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() zeroes the time fields, and Calendar months start at 0, so month 2 becomes
        // February and a leap year gives 29.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" time as shown: the time alone when it is today, else the whole.
     */
    public static String getShowTime(Context context, String time) {
        try {
            // A null time or a string that does not start with this pattern lands in the catch, is
            // logged, and is returned as given.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
            // Both sides are formatted in the phone's zone, so "today" means the local calendar
            // day.
            if (getStringFromDate(date, "yyyy-MM-dd").equals(getStringDateShort())) {
                return getStringFromDate(date, "HH:mm:ss");
            }
        } catch (ParseException | NullPointerException e) {
            LogUtil.e("getShowTime " + time);
        }
        return time;
    }
}
