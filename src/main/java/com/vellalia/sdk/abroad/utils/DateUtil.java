/*
 * Date and time helpers based on the device's default time zone: a clock-window test, digit-only
 * timestamp strings, a readable duration in Chinese units, whole-day gaps counted from midnight to
 * midnight, and a random string of lowercase letters and digits.
 */
package com.vellalia.sdk.abroad.utils;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class DateUtil {

    /**
     * 判定当前时间是否在指定时间段内
     *
     * @param startHour   开始小时
     * @param startMinute 开始分钟
     * @param endHour     结束小时
     * @param endMinute   结束分钟
     * @return true 在，false 不在
     */
    public static boolean atTheCurrentTime(int startHour, int startMinute, int endHour, int endMinute) {
        // Start and end are copied from now, so they share today's date and the current second;
        // only the hour and minute are replaced.
        long now = System.currentTimeMillis();
        Time nowTime = new Time();
        nowTime.set(now);

        Time tStartTime = new Time();
        tStartTime.set(now);
        tStartTime.hour = startHour;
        tStartTime.minute = startMinute;

        Time tEndTime = new Time();
        tEndTime.set(now);
        tEndTime.hour = endHour;
        tEndTime.minute = endMinute;
        // A start that is not before the end is handled as a window that crosses midnight, and
        // this includes equal start and end.
        if (tStartTime.before(tEndTime)) {
            if (nowTime.before(tStartTime) || nowTime.after(tEndTime)) {
                return false;
            }
        } else {
            // 跨天的时间段：开始时间取前一天
            tStartTime.set(tStartTime.toMillis(true) - 86400000L);
            boolean isBeforeStart = nowTime.before(tStartTime);
            boolean isAfterEnd = nowTime.after(tEndTime);
            // Example for 22:00-06:00: at 03:00, now lies between yesterday 22:00 and today 06:00,
            // so the result is true. At 23:00, now is after 06:00, start moves back to today 22:00
            // and now is not before it, so true. At 12:00, now is before today 22:00, so false.
            // Equal times such as 08:00-08:00 therefore return true all day.
            if (isBeforeStart || isAfterEnd) {
                tStartTime.set(tStartTime.toMillis(true) + 86400000L);
                boolean isBeforeTodayStart = nowTime.before(tStartTime);
                if (isBeforeTodayStart) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取当前时间
     */
    public static String getCurrTimes() {
        // A new SimpleDateFormat is built on each call because the class is not thread-safe; the
        // result is 14 digits in local time.
        Date date = new Date();
        SimpleDateFormat currTimes = new SimpleDateFormat("yyyyMMddHHmmss");
        return currTimes.format(date);
    }

    public static String getFormatTime(int totalSec) {
        StringBuilder sb = new StringBuilder();
        // Over one hour gives hours plus whole minutes and drops the leftover seconds, so 3700
        // gives 1小时1分. Exactly 3600 falls to the minute branch as 60分, 60 falls to the last branch
        // as 60秒, and 90 gives 1分30秒.
        if (totalSec > 3600) {
            int hours = totalSec / 3600;
            int remain = totalSec % 3600;
            sb.append(hours + "小时");
            if (remain >= 60) {
                int mins = remain / 60;
                int sec = remain % 60;
                sb.append(mins + "分");
            }
        } else if (totalSec > 60) {
            int mins = totalSec / 60;
            int sec = totalSec % 60;
            sb.append(mins + "分");
            if (sec > 0) {
                sb.append(sec + "秒");
            }
        } else {
            sb.append(totalSec + "秒");
        }
        return sb.toString();
    }

    /**
     * 计算开始时间到结束时间之间的天数
     *
     * @param from 开始时间
     * @param to   结束时间
     * @return 天数
     */
    public static int getGapCount(Date from, Date to) {

        // Both dates are cut back to local midnight so only calendar days count. For example,
        // 23:59 one day to 00:01 the next gives 1, and a to earlier than from gives a negative
        // count.
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(from);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(to);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);

        // Rounded, since a day across a daylight-saving change is an hour short or long.
        return (int) Math.round((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24.0));
    }

    /**
     * 获取 年月
     */
    public static String getTimeForYM() {
        Date date = new Date();
        SimpleDateFormat currTimes = new SimpleDateFormat("yyyyMM");
        return currTimes.format(date);
    }

    /**
     * 获取 年月日
     */
    public static String getTimeForYMD() {
        Date date = new Date();
        SimpleDateFormat currTimes = new SimpleDateFormat("yyyyMMdd");
        return currTimes.format(date);
    }

    /**
     * 获取当前时间戳 年月日时分秒毫秒
     */
    public static String getTimestamp() {
        // 17 digits: the 14 of getCurrTimes plus three millisecond digits.
        Date date = new Date();
        SimpleDateFormat currTimes = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return currTimes.format(date);
    }

    /**
     * 随机一定长度的字符串
     *
     * @param length 长度
     */
    public static String getRandomStringByLength(int length) {
        // Each character is drawn uniformly from 36 symbols; a length of zero or less returns "".
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < length; i++) {
            sb.append(base.charAt(random.nextInt(base.length())));
        }
        return sb.toString();
    }


    /**
     * 计算指定时间和当前时间的天数间隔
     *
     * @param from 开始时间
     * @return 天数
     */
    public static int getGapCount(Date from) {
        Date currTimes = new Date();
        // Formatting now and parsing it back yields today's local midnight; the steps below then
        // match the two-argument getGapCount, with today as the end date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = sdf.format(currTimes);
        Date to = null;
        try {
            to = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(from);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(to);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);

        // Rounded, since a day across a daylight-saving change is an hour short or long.
        return (int) Math.round((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24.0));
    }

}
