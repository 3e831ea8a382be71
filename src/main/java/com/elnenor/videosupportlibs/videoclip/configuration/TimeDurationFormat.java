package com.elnenor.videosupportlibs.videoclip.configuration;

/** How the clip views print a duration. */
public enum TimeDurationFormat {
    /** Seconds with one decimal, e.g. "3.5s". */
    SecondsStyle,
    /** Minutes and seconds, e.g. "01:05". */
    InterPhotoStyle
}
