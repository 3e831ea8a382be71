/*
 * A read-only view of the player's components, seeking flag, current timestamp and render target.
 * PlayerController implements it and passes itself to the decoder pools and clock it builds.
 */
package com.elnenor.videotemplatelibs.v3.player;

import com.elnenor.videotemplatelibs.player.r.a.MultiTrackAudioPlayer;
import com.elnenor.videotemplatelibs.player.control.MultiPlayerController;
import com.elnenor.videotemplatelibs.player.control.MultiPlayerManager;

import java.util.concurrent.atomic.AtomicBoolean;

public interface PlayerAccess {
    MultiPlayerManager getAudioComponent();
    AtomicBoolean getSeekingFlag();
    int getCurrentTimestamp();

    MultiPlayerController getVideoComponent();

    MultiTrackAudioPlayer getFrameBuffer();

    GlRenderController getRenderTarget();
}
