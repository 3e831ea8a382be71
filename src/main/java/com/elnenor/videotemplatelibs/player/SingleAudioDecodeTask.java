/*
 * Audio decode task bound to one stream index, so that when the player's video decoder is a
 * MultiPlayerController it decodes through that index's controller instead of the shared decoder.
 * releaseAll pauses and then restarts the frame source before the base class releases the task.
 */
package com.elnenor.videotemplatelibs.player;

import android.os.Looper;

import com.elnenor.videotemplatelibs.player.control.MultiPlayerController;
import com.elnenor.videotemplatelibs.player.port.VideoDecoder;
import com.elnenor.videotemplatelibs.player.port.DecoderPair;
import com.elnenor.videotemplatelibs.player.port.PlayerControl;

public class SingleAudioDecodeTask extends AudioDecodeTask {
    private final int streamIndex;

    SingleAudioDecodeTask(int streamIndex, Looper displayLooper, AVPluginPlayer player, PlayerControl control,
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
    protected VideoDecoder getDecoder() {
        // Returns null when there is no decoder pair; with a plain decoder every stream index gets
        // the same instance.
        DecoderPair p = getPlayerController();
        if (p != null) {
            if (p.getVideoDecoder() instanceof MultiPlayerController) {
                return ((MultiPlayerController) p.getVideoDecoder()).getController(streamIndex);
            } else {
                return p.getVideoDecoder();
            }
        }
        return null;
    }

    public int getStreamIndex() {
        return streamIndex;
    }
}
