/*
 * Supplies the frame-fetching steps that the base AbsDecodeTask calls. decodeFirstFrame seeks to
 * time 0 and configures the control's buffer from the result, and decodeNextFrame pulls the next
 * key frame and reports its position to the control. Both get the decoder through getDecoder,
 * which subclasses override to pick a per-stream decoder.
 */
package com.elnenor.videotemplatelibs.player;

import android.os.Looper;
import android.util.Log;

import com.elnenor.videotemplatelibs.player.port.Decoder;
import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.player.port.PlayerControl;
import com.elnenor.videotemplatelibs.player.port.DecoderPair;
import com.elnenor.videotemplatelibs.player.port.AudioDecoder;

import java.util.concurrent.atomic.AtomicBoolean;

public class VideoDecodeTask extends AbsDecodeTask {

    VideoDecodeTask(Looper displayLooper, AVPluginPlayer player, PlayerControl control,
                    DecodeCallback callback) {
        super(false,displayLooper, player, control, callback);
    }

    @Override
    protected Frame decodeNextFrame(PlayerControl control, AtomicBoolean complete) {
        Frame frame = null;
        // With no decoder the method returns null and leaves complete untouched.
        Decoder decoder = getDecoder();
        if (decoder != null) {
            try {
                boolean end = false;
                // Without a control, -1 is passed as the buffered count. The end flag is read
                // before decoding, so the frame fetched in a call where the control already
                // reports end is the one marked as last.
                int buffered = -1;
                if (control != null) {
                    buffered = control.getBufferedCount(false);
                    end = control.isEnd();
                }
                long time = System.currentTimeMillis();
                frame = decoder.getKeyFrame(buffered);
                // Each delivered frame moves the control's position to its timestamp and unmutes
                // it.
                if (control != null && frame != null) {
                    control.setPosition(frame.getTimestamp());
                    control.setMuted(false);
                }
                if (frame != null && end) {
                    frame.setEnd(true);
                }
                // Reached only when no NullPointerException was thrown, so complete keeps its
                // previous value when the decoder fails that way.
                complete.set(true);
            } catch (NullPointerException e) {
                Log.e("VideoDecodeTask", "handleMessage: play decoder is null");
                e.printStackTrace();
            }
        }
        return frame;
    }

    @Override
    protected Frame decodeFirstFrame(PlayerControl control) {
        Frame frame = null;
        try {
            Decoder decoder = getDecoder();
            if (decoder != null) {
                frame = decoder.seekFrame(0);
                if (control != null) {
                    // A missing first frame configures the buffer at position 0.
                    control.configureBuffer(false, (frame != null) ? frame.getTimestamp() : 0);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return frame;
    }

    @Override
    protected AudioDecoder getDecoder() {
        DecoderPair p = getPlayerController();
        if (p != null) {
            return p.getAudioDecoder();
        }
        return null;
    }
}
