/*
 * Holds playback flags and the current Frame in volatile fields, so a write on one thread is seen
 * by reads on another. There is no locking, so an update that touches several fields is not
 * atomic.
 */
package com.elnenor.videotemplatelibs.player;

import com.elnenor.videotemplatelibs.player.port.Frame;

class PlayerState implements Cloneable {
    private volatile Frame source;

    private volatile boolean active;
    private volatile boolean buffering;
    private volatile boolean paused;
    private volatile int seekPosition;

    /**
     * Leaves buffering and seekPosition unchanged.
     */
    public void reset() {
        active = false;
        paused = false;
        source = null;
    }

    public Frame getSource() {
        return source;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setBuffering(boolean buffering) {
        this.buffering = buffering;
    }

    public void setSource(Frame source) {
        this.source = source;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setSeekPosition(int seekPosition) {
        this.seekPosition = seekPosition;
    }
}
