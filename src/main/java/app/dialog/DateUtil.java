package app.dialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates of chat messages and records; times are in seconds (milliseconds are taken as such). */
public class DateUtil {

    private static long toMillis(long time) {
        return time > 100000000000L ? time : time * 1000L;
    }

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(toMillis(time)));
    }

    /**
     * A divider text for a chat time: "HH:mm" today, "Yesterday HH:mm", "MM-dd HH:mm" this year,
     * "yyyy-MM-dd HH:mm" before. Empty for no time.
     */
    public static String formatTime(long time) {
        if (time <= 0) {
            return "";
        }
        long ms = toMillis(time);
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(ms);
        boolean sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        int dayDiff = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (sameYear && dayDiff == 0) {
            return format(time, "HH:mm");
        }
        if (sameYear && dayDiff == 1) {
            return "Yesterday " + format(time, "HH:mm");
        }
        if (sameYear) {
            return format(time, "MM-dd HH:mm");
        }
        return format(time, "yyyy-MM-dd HH:mm");
    }
}
