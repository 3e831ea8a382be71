/*
 * Sets up an audio decoder and an AVInfo at construction and keeps a playback status that starts
 * at idle, along with two lock objects and a slot for a status listener.
 */
package com.elnenor.videotemplatelibs.rhythm.player;

import com.elnenor.media.AVAudioDecoder;
import com.elnenor.media.AVInfo;
import com.elnenor.videotemplatelibs.rhythm.Status;

public class PlaybackController {
    private final Object lock = new Object();
    private final Object stateLock = new Object();
    /**
     * Volatile, so a status written on one thread is seen by reads on other threads without taking
     * a lock.
     */
    private volatile Status status = Status.idle;

    private AVAudioDecoder audioDecoder;
    private StatusListener statusListener;
    private AVInfo audioInfo;

    public PlaybackController() {
        audioDecoder = new AVAudioDecoder();
        audioInfo = new AVInfo();
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public interface StatusListener{
    }
}
