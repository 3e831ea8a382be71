/*
 * Formats a millisecond duration as mm:ss, or as hh:mm:ss once it reaches an hour.
 */
package app.util.time;

import java.util.Formatter;

public class TimeFormat {

    private static StringBuilder builder;
    private static Formatter formatter;

    public static void reset(){
        builder = null;
        formatter = null;
    }

    public static String formatDuration(long msec) {
        // Milliseconds are truncated, so 1999 becomes 00:01.
        int seconds = (int) (msec / 1000);

        int hours = 0;
        int minutes = 0;
        // E.g. 3723000 ms is 3723 s: 1 hour with 123 s left, then 2 minutes and 3 seconds, giving
        // 01:02:03.
        if (seconds >= 3600) {
            hours = seconds / 3600;
            seconds %= 3600;
            if (seconds != 0) {
                if (seconds >= 60) {
                    minutes = seconds / 60;
                    seconds %= 60;
                }
                if (seconds == 0) {
                    seconds = 0;
                }
            } else
                seconds = 0;
        } else {
            // Below an hour minutes stay under 60, e.g. 125000 ms gives 02:05.
            minutes = seconds / 60;
            seconds = seconds % 60;
            if (seconds == 0) {
                seconds = 0;
            }
        }
        String time;
        if (hours == 0) {
            time = padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
            return time;
        } else {
            time = padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
            return time;
        }
    }

    private static String padTwoDigits(int n) {
        // Pads only single digits; an hour count of 100 or more prints in full.
        return (n < 10) ? "0" + n : n + "";
    }

}
