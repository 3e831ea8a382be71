/*
 * Video decode task tied to one stream index, which MultiVideoDecodeTaskProxy assigns from the
 * slot position. getDecoder asks a MultiPlayerManager audio decoder for the controller of that
 * index and otherwise returns the pair's decoder unchanged, and releaseAll pauses and then
 * restarts the frame source before the base class releases the task.
 */
package com.elnenor.videotemplatelibs.player;

import android.os.Looper;

import com.elnenor.videotemplatelibs.player.port.DecoderPair;
import com.elnenor.videotemplatelibs.player.port.PlayerControl;
import com.elnenor.videotemplatelibs.player.port.AudioDecoder;
import com.elnenor.videotemplatelibs.player.control.MultiPlayerManager;

public class SingleVideoDecodeTask extends VideoDecodeTask {
    private final int streamIndex;

    SingleVideoDecodeTask(int streamIndex, Looper displayLooper, AVPluginPlayer player, PlayerControl control,
                          DecodeCallback callback) {
        super(displayLooper, player, control, callback);

        this.streamIndex = streamIndex;
    }

    @Override
    public synchronized void releaseAll() {
        if (this.frameSource != null) {
            this.frameSource.pause();
            this.frameSource.start();
        }
        super.releaseAll();
    }

    @Override
    protected AudioDecoder getDecoder() {
        // Null when the player has no decoder pair, in which case decodeNextFrame and
        // decodeFirstFrame return null frames.
        DecoderPair p = getPlayerController();
        if (p != null) {
            if (p.getAudioDecoder() instanceof MultiPlayerManager) {
                return ((MultiPlayerManager) p.getAudioDecoder()).getController(streamIndex);
            } else {
                return p.getAudioDecoder();
            }
        }
        return null;
    }
}
