/*
 * A PlaybackHandler for one track of a MultiPlayerController, passing true as the handler's second
 * constructor flag. It fetches that track's SinglePlayerController by index once, at construction.
 * It exposes that controller as the player port, along with its duration and the index it was
 * built for.
 */
package com.elnenor.videotemplatelibs.v3.player.decode;

import android.os.Looper;

import com.elnenor.videotemplatelibs.player.control.MultiPlayerController;
import com.elnenor.videotemplatelibs.player.control.SinglePlayerController;
import com.elnenor.videotemplatelibs.player.port.VideoDecoder;
import com.elnenor.videotemplatelibs.v3.player.FrameBarrier;
import com.elnenor.videotemplatelibs.v3.player.PlaybackClock;

public class PreloadDecoder extends PlaybackHandler {

    private final int index;
    private final SinglePlayerController decoder;

    public PreloadDecoder(Looper looper, MultiPlayerController decoder, int index, PlaybackClock options, FrameBarrier listener, PlaybackListener callback) {
        super(looper, true, options, listener, callback);
        this.index = index;
        this.decoder = decoder.getController(index);
    }

    @Override
    public VideoDecoder getPlayerPort() {
        return decoder;
    }

    public int getVideoDuration() {
        return decoder.getDuration();
    }

    public int getIndex() {
        return index;
    }
}
