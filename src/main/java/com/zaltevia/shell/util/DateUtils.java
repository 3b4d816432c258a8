package com.zaltevia.shell.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting and arithmetic; server times are milliseconds.
 */
public class DateUtils {

    private static String format(String pattern, long millis) {
        // A new SimpleDateFormat is made per call because instances are not thread-safe. It uses
        // the device's default time zone and locale.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * To the minute, e.g. 2017-05-12 09:30 (coin records, booking times)
     */
    public static String time(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    /**
     * Date only, e.g. 2017-05-12 (collected activities)
     */
    public static String times(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    /**
     * To the second, e.g. 2017-05-12 09:30:05 (orders, comments)
     */
    public static String timess(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /**
     * As timess(long); empty for null
     */
    public static String timess(Long millis) {
        return millis == null ? "" : timess(millis.longValue());
    }

    /**
     * Milliseconds as a string to a date, e.g. "1494547200000" is 2017-05-12 (child birthdays)
     */
    public static String timesOne(String millis) {
        // Throws NumberFormatException for an empty or non-numeric string, and
        // NullPointerException for null.
        return times(Long.parseLong(millis.trim()));
    }

    /**
     * A picked date as yyyy-MM-dd
     */
    public static String getTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Rounds half up to scale decimals
     */
    public static double roundDouble(double value, int scale) {
        // Double.toString avoids the binary expansion: roundDouble(2.675, 2) is 2.68.
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Age in full years; 0 for a birthday after today
     */
    public static int getAgeByBirthday(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        if (birth.after(now)) {
            return 0;
        }
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Subtract a year until this year's birthday has arrived. Someone born on 15 June, asked
        // on 14 June ten years later, is 9.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
