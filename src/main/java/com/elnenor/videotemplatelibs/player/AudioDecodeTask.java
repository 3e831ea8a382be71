/*
 * Supplies the audio-side decode steps for the AbsDecodeTask message loop, and is always built as
 * primary. A decode step requests a key frame sized by the control's buffered count, seeks the
 * control to that frame's time and flags end of stream. The first frame comes from seeking the
 * decoder to 0. The decoder used is the one the player controller returns from getVideoDecoder.
 */
package com.elnenor.videotemplatelibs.player;

import android.os.Looper;

import com.elnenor.videotemplatelibs.player.port.Decoder;
import com.elnenor.videotemplatelibs.player.port.DecoderPair;
import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.player.port.PlayerControl;
import com.elnenor.videotemplatelibs.player.port.VideoDecoder;
import com.elnenor.videotemplatelibs.utils.DebugLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class AudioDecodeTask extends AbsDecodeTask {

    public AudioDecodeTask(Looper looper, AVPluginPlayer player, PlayerControl frameSource, DecodeCallback callback) {
        super(true, looper, player, frameSource, callback);
    }

    @Override
    protected Frame decodeNextFrame(PlayerControl control, AtomicBoolean decodeDone) {
        Frame frame = null;
        Decoder decoder = getDecoder();
        if (decoder != null) {
            try {
                // −1 is passed to getKeyFrame when there is no control to report a buffered count.
                int bufferSize = -1;
                boolean isEnd = false;
                if (control != null){
                    bufferSize = control.getBufferedCount(true);
                }

                frame = decoder.getKeyFrame(bufferSize);
                if (control != null) {
                    if (frame != null) {
                        control.seekToTime(frame.getTimestamp());
                        // setMuted is timed, and calls that take over 40 ms are logged.
                        long s = System.currentTimeMillis();
                        control.setMuted(true);
                        long e = System.currentTimeMillis();
                        long eachTT = e - s;
                        if (eachTT > 40) {
                            DebugLog.logVerbose("A onPlay TTTT  time:" + eachTT);
                        }
                    }
                    isEnd = control.isEnd();
                }
                // A frame is marked as the end only when the control reports that it has reached
                // the end.
                if (frame != null && isEnd) {
                    frame.setEnd(true);
                }
                // Set even when the frame is null, so onFrameReady can receive null. If a
                // NullPointerException is caught, this flag stays false and nothing is reported.
                decodeDone.set(true);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            // With no decoder, the step still completes with a null frame and the control is
            // stopped.
            decodeDone.set(true);
            if (control != null) {
                control.stop();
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
                // The buffer is configured at the first frame's timestamp, or at 0 when the seek
                // returns null.
                frame = decoder.seekFrame(0);
                if (control != null)
                    control.configureBuffer(true, frame != null ? frame.getTimestamp() : 0);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return frame;
    }


    @Override
    protected VideoDecoder getDecoder() {
        // Returns null once releaseAll has cleared the player.
        DecoderPair pair = getPlayerController();
        if (pair != null) {
            return pair.getVideoDecoder();
        }
        return null;
    }
}
