/*
 * Holds the two decoders and six AVPluginPlayer callbacks that make up a Player; setters store
 * each piece and the Player getters return it. Every field starts null until its setter runs.
 * release() shuts down the decoders and the FrameOutput, then notifies the SurfaceSink. After that
 * it clears the four listener fields. attach(Context) does nothing.
 */
package com.elnenor.videotemplatelibs.player.impl;

import android.content.Context;

import com.elnenor.videotemplatelibs.player.AVPluginPlayer;
import com.elnenor.videotemplatelibs.player.port.AudioDecoder;
import com.elnenor.videotemplatelibs.player.port.Player;
import com.elnenor.videotemplatelibs.player.port.VideoDecoder;

public class PlayerImpl
        implements Player {
    /**
     * The fields are volatile so that a setter called on one thread is seen by the getters and by
     * release() on another thread.
     */
    private volatile VideoDecoder videoDecoder;
    private volatile AudioDecoder audioDecoder;
    private volatile AVPluginPlayer.SurfaceSink lifecycle;
    private volatile AVPluginPlayer.FrameOutput controller;
    private volatile AVPluginPlayer.PlaybackListener timing;
    private volatile AVPluginPlayer.ConnectionListener output;
    private volatile AVPluginPlayer.SeekListener settings;
    private volatile AVPluginPlayer.ErrorListener events;

    public PlayerImpl() {
    }

    @Override
    public VideoDecoder getVideoDecoder() {
        return videoDecoder;
    }

    @Override
    public AudioDecoder getAudioDecoder() {
        return audioDecoder;
    }

    @Override
    public AVPluginPlayer.FrameOutput getController() {
        return controller;
    }

    @Override
    public AVPluginPlayer.ConnectionListener getOutput() {
        return output;
    }

    @Override
    public AVPluginPlayer.ErrorListener getEvents() {
        return events;
    }

    @Override
    public AVPluginPlayer.PlaybackListener getTiming() {
        return timing;
    }

    @Override
    public AVPluginPlayer.SurfaceSink getLifecycle() {
        return lifecycle;
    }

    @Override
    public AVPluginPlayer.SeekListener getSettings() {
        return settings;
    }

    public void setVideoDecoder(VideoDecoder videoDecoder) {
        this.videoDecoder = videoDecoder;
    }

    public void setController(AVPluginPlayer.FrameOutput controller) {
        this.controller = controller;
    }

    public void setOutput(AVPluginPlayer.ConnectionListener output) {
        this.output = output;
    }

    @Override
    public void release() {
        // Each collaborator is released only if it was set, so calling release() on a new instance
        // only clears the listener fields.
        if (videoDecoder != null) videoDecoder.release();
        if (audioDecoder != null) audioDecoder.release();
        if (controller != null) {
            controller.release();
        }
        if (lifecycle != null) {
            lifecycle.onRelease();
        }
        // Only these four listener fields are cleared. The decoders, controller and lifecycle keep
        // their references after release(), so their getters still return the released objects.
        timing = null;
        output = null;
        settings = null;
        events = null;
    }

    /**
     * The body is empty, so the Context is neither stored nor used.
     */
    @Override
    public void attach(Context context) {
    }

    public void setTiming(AVPluginPlayer.PlaybackListener timing) {
        this.timing = timing;
    }

    public void setLifecycle(AVPluginPlayer.SurfaceSink lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void setSettings(AVPluginPlayer.SeekListener settings) {
        this.settings = settings;
    }

    public void setAudioDecoder(AudioDecoder audioDecoder) {
        this.audioDecoder = audioDecoder;
    }
}
