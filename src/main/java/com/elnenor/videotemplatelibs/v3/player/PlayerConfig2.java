/*
 * Carries everything CONFIG needs in one message: the video and audio components, the
 * MultiTrackAudioPlayer frame buffer, the SurfaceSink given to the render target, and the
 * PlayerListener. CONFIG copies each of these into CommandHandler. PrepareRequest is the payload
 * of PREPARE and holds the two MediaSource2 sources and the start time both pools begin from.
 */
package com.elnenor.videotemplatelibs.v3.player;

import com.elnenor.videotemplatelibs.player.AVPluginPlayer;
import com.elnenor.videotemplatelibs.player.r.a.MultiTrackAudioPlayer;
import com.elnenor.videotemplatelibs.player.control.MultiPlayerController;
import com.elnenor.videotemplatelibs.player.control.MultiPlayerManager;
import com.elnenor.videotemplatelibs.player.port.MediaSource2;

public class PlayerConfig2 {
    private MultiPlayerController videoComponent;
    private MultiTrackAudioPlayer frameBuffer;
    private PlayerHandler.PlayerListener listener;
    private AVPluginPlayer.SurfaceSink options;
    private MultiPlayerManager audioComponent;

    public MultiPlayerController getVideoComponent() {
        return videoComponent;
    }

    public MultiTrackAudioPlayer getFrameBuffer() {
        return frameBuffer;
    }

    public PlayerHandler.PlayerListener getListener() {
        return listener;
    }

    public AVPluginPlayer.SurfaceSink getOptions() {
        return options;
    }

    public MultiPlayerManager getAudioComponent() {
        return audioComponent;
    }

    /**
     * This takes effect only when a CONFIG carrying this object is handled, because CommandHandler
     * keeps its own copy of the listener.
     */
    public void setOnPlayerListener(PlayerHandler.PlayerListener listener) {
        this.listener = listener;
    }

    public static class PrepareRequest {
        private MediaSource2 videoSource;
        private long startTime;
        private MediaSource2 audioSource;

        public MediaSource2 getVideoSource() {
            return videoSource;
        }

        /**
         * Narrowed to int before it reaches the pools and the onPrepared callback.
         */
        public long getStartTime() {
            return startTime;
        }

        public MediaSource2 getAudioSource() {
            return audioSource;
        }
    }
}
