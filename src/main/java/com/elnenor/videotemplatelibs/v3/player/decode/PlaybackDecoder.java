/*
 * A PlaybackHandler for one track. At construction it looks up that track's ResettablePlayer from
 * the MultiPlayerManager by index and passes false as the handler's second flag. The handler base
 * does the decoding work, and this class only exposes the player and its duration.
 */
package com.elnenor.videotemplatelibs.v3.player.decode;

import android.os.Looper;

import com.elnenor.videotemplatelibs.player.control.MultiPlayerManager;
import com.elnenor.videotemplatelibs.player.control.ResettablePlayer;
import com.elnenor.videotemplatelibs.v3.player.FrameBarrier;
import com.elnenor.videotemplatelibs.v3.player.PlaybackClock;

public class PlaybackDecoder extends PlaybackHandler {

    private final int index;
    private final ResettablePlayer decoder;

    public PlaybackDecoder(Looper looper, MultiPlayerManager manager, int index, PlaybackClock options, FrameBarrier listener, PlaybackListener callback) {
        super(looper, false, options, listener, callback);
        this.index = index;
        this.decoder = manager.getController(index);
    }

    @Override
    public ResettablePlayer getPlayerPort() {
        return decoder;
    }

    public int getVideoDuration() {
        return decoder.getDuration();
    }
}
