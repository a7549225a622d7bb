package cn.zalvotec.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts times between UTC, as the server keeps them, and the phone's time zone. fmt is the
 * pattern of the given time, "yyyy-MM-dd HH:mm:ss" when empty; the result has that default pattern.
 */
public class TimeZoneUtil {

    private static final String DEFAULT = "yyyy-MM-dd HH:mm:ss";

    public static String GetGMTStrFromUTCStr(String utc, String fmt) {
        return convert(utc, fmt, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
    }

    public static String GetUTCStrFromGTMStr(String local, String fmt) {
        return convert(local, fmt, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
    }

    private static String convert(String time, String fmt, TimeZone from, TimeZone to) {
        SimpleDateFormat in = new SimpleDateFormat(fmt == null || fmt.isEmpty() ? DEFAULT : fmt, Locale.US);
        in.setTimeZone(from);
        SimpleDateFormat out = new SimpleDateFormat(DEFAULT, Locale.US);
        out.setTimeZone(to);
        try {
            return out.format(in.parse(time));
        } catch (ParseException | NullPointerException e) {
            return time;
        }
    }
}
