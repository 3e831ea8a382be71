/*
 * Turns a duration in milliseconds into a clock string, "mm:ss" below one hour and "hh:mm:ss" from
 * one hour up, padding each part to at least two digits.
 */
package com.elnenor.socialitylib.chat.friendscall.util;

/**
 * 时间格式化工具类
 *
 */
public class DurationFormatter {


    public static String formatDuration(int duration) {
        // 将毫秒转化为时分秒
        int totalSeconds = duration / 1000;
        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        // Example: 3725000 ms gives 3725 s, so hours 1, left 125, minutes 2, seconds 5, giving
        // "01:02:05"; any sub-second remainder is dropped by integer division.
        if (totalSeconds >= 3600) {
            hours = totalSeconds / 3600;
            int left = totalSeconds % 3600;
            if (left != 0) {
                if (left >= 60) {
                    minutes = left / 60;
                    seconds = left % 60;
                    if (seconds != 0) {
                        seconds = left % 60;
                    }
                } else {
                    seconds = left;
                }
            }
        } else {
            // Below an hour, e.g. 59999 ms gives 59 s, so minutes 0 and seconds 59, giving
            // "00:59".
            minutes = totalSeconds / 60;
            seconds = totalSeconds % 60;
            if (seconds != 0) {
                seconds = totalSeconds % 60;
            }
        }
        if (hours == 0) {
            // 00:00、01:00
            return padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        }
        // 00:00:00、10:19:00
        return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
    }


    private static String padTwoDigits(int value) {
        // Only values below 10 get a leading zero, so 125 hours prints as "125".
        return (value < 10 ? "0" : "") + value;
    }
}
