/*
 * Prints millisecond times either as seconds with one decimal or as zero-padded minutes and
 * seconds. The Locale.US formats keep a dot as the decimal mark in every locale.
 */
package com.elnenor.videosupportlibs.utils;

import com.elnenor.videosupportlibs.videoclip.configuration.TimeDurationFormat;

import java.util.Locale;

/** Prints clip times (ms) for the clip and split views. */
public class TimeFormatter {
    /** "mm:ss" */
    public static String format(long ms) {
        return format(TimeDurationFormat.InterPhotoStyle, ms);
    }

    public static String format(TimeDurationFormat style, long ms) {
        // Negative times print as zero.
        ms = Math.max(0, ms);
        if (style == TimeDurationFormat.SecondsStyle) {
            return String.format(Locale.US, "%.1fs", ms / 1000f);
        }
        // Seconds are rounded, and minutes are not capped at 59. Example: 59 500 ms becomes 60 s,
        // printed "01:00", and 3 600 000 ms prints "60:00".
        long seconds = Math.round(ms / 1000.0);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatTime(long ms) {
        return format(ms);
    }

    /** A clip's length in seconds, "10.0s". */
    public static String formatDuration(long ms) {
        return format(TimeDurationFormat.SecondsStyle, ms);
    }
}
