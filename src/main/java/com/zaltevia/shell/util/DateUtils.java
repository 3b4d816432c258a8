package com.zaltevia.shell.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式化与计算：服务器的时间都是毫秒数
 */
public class DateUtils {

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * 精确到分钟，例如 2017-05-12 09:30（贝壳币明细、预约时间）
     */
    public static String time(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    /**
     * 只有日期，例如 2017-05-12（收藏的活动）
     */
    public static String times(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    /**
     * 精确到秒，例如 2017-05-12 09:30:05（订单、评论）
     */
    public static String timess(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /**
     * 同 timess(long)；没有时间（null）时为空串
     */
    public static String timess(Long millis) {
        return millis == null ? "" : timess(millis.longValue());
    }

    /**
     * 毫秒数的字符串转为日期，例如 "1494547200000" 为 2017-05-12（孩子生日）
     */
    public static String timesOne(String millis) {
        return times(Long.parseLong(millis.trim()));
    }

    /**
     * 选择的日期，格式 yyyy-MM-dd
     */
    public static String getTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 四舍五入保留 scale 位小数
     */
    public static double roundDouble(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 周岁：今年的生日还没到就少一岁；生日在今天之后为 0
     */
    public static int getAgeByBirthday(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        if (birth.after(now)) {
            return 0;
        }
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
