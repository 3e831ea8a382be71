/*
 * Holds playback timing: a timestamp, a looping flag and a duration, all volatile so other threads
 * read the latest written values.
 */
package com.elnenor.videotemplatelibs.rhythm;

public final class PlaybackClock {
    private final Object lock = new Object();
    private volatile long timestamp;
    private volatile boolean looping;
    private volatile long duration;

    public PlaybackClock(boolean looping, long duration) {
        this.looping = looping;
        this.duration = duration;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
