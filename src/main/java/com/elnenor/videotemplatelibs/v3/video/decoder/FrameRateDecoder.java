/*
 * Resamples FrameDecoder output to a fixed rate with a target timestamp that advances one interval
 * per call. A decoded frame near the target is reused, a late one is caught up by decoding ahead,
 * an early one is repeated. Every call returns a frame stamped with the target time; a cached
 * blank frame stands in when nothing was decoded.
 */
package com.elnenor.videotemplatelibs.v3.video.decoder;

import android.content.Context;

import app.video.decode.FrameData;

import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.utils.DebugLog;

public class FrameRateDecoder extends FrameDecoder {
    private final int targetFps;
    private final double frameIntervalMs;
    private int  frameCounter;
    private Frame pendingFrame;     // 最近一次解码得到的帧
    private double decodePts = -1;  // 当前解码时间戳
    private double targetPts = -1;
    private FrameData blankFrame = null;

    public FrameRateDecoder(Context context, int i) {
        super(context);
        // Non-positive rates fall back to 30, giving an interval of 1000/30 ≈ 33.33 ms.
        if (i <= 0) {
            i = 30;
        }
        this.targetFps = i;
        this.frameIntervalMs = 1000f / i;
    }

    /**
     * The same pendingFrame object can be returned several times and is re-stamped each time, so a
     * frame returned earlier sees its timestamp change. The blank frame is built once and kept
     * until a decoded frame arrives.
     */
    private Frame stampFrame(Frame framedata) {
        if (framedata != null) {
            framedata.setTimestamp((int) this.targetPts);
            framedata.setEnd(false);
            this.blankFrame = null;
        } else {
            if (this.blankFrame == null) {
                this.blankFrame = this.createBlankFrame();
            }
            framedata = this.blankFrame;
            framedata.setTimestamp((int) this.targetPts);
            framedata.setEnd(false);
        }
        return framedata;
    }

    /**
     * Clears the held frame and both timestamps so matching restarts from the next decoded frame.
     */
    @Override
    public boolean seek(int i) {
        this.pendingFrame = null;
        this.decodePts = -1.0;
        this.targetPts = -1.0;
        return super.seek(i);
    }

    @Override
    public Frame nextFrame() {
        Frame framedata = null;
        // The first call after construction, seek or reset, and any call while nothing has been
        // decoded, takes the else path, which aligns the target to the decoded time.
        if((this.pendingFrame != null) && (this.targetPts != -1.0) && (this.decodePts != -1.0)) {
            //step1 目标时间戳递增一个帧间隔
            this.targetPts += this.frameIntervalMs;
            //step2 比较当前解码帧与目标时间戳
            //解码时间戳与目标时间戳相差小于帧间隔的 1/3，直接复用当前帧
            if (Math.abs(this.decodePts - this.targetPts) < frameIntervalMs / 3) {
                framedata = this.pendingFrame;
            }
            // 解码时间戳落后于目标时间戳：继续解码追帧（最多 6 次）
            else if (this.decodePts < this.targetPts) {
                int c = 0;
                // Target 30 fps, source 60 fps: from decode 0 the target becomes 33.33; decoding
                // 16.67 is still more than a third of an interval behind, decoding 33.33 is within
                // it and breaks, so c is 2 and a dropped frame is logged. A failed decode advances
                // decodePts by one interval, so the loop still ends.
                for(int counter = 0; counter < 6; ++counter ) {
                    ++c;
                    framedata = super.nextFrame();
                    if (framedata != null) {
                        this.decodePts = framedata.getTimestamp();
                        this.pendingFrame = framedata;
                    } else {
                        this.decodePts += this.frameIntervalMs;
                    }
                    if (this.decodePts - this.targetPts > -(this.frameIntervalMs / 3)) {
                        break;
                    }
                }
                // If the last decode failed, the newest good frame is shown instead.
                if (framedata == null) {
                    framedata = this.pendingFrame;
                }
                if (c > 1) {
                    DebugLog.logDefault("丢帧 mDecodePts: " + decodePts + " mTargetDecodePts: " + targetPts + " c: " + c);
                }
            }
            // 解码时间戳超前于目标时间戳：重复上一帧
            else {
                DebugLog.logDefault("补帧 mDecodePts: " + decodePts + " mTargetDecodePts: " + targetPts);
                framedata = this.pendingFrame;
            }
        }
        else {
            framedata = super.nextFrame();
            if (framedata != null) {
                this.decodePts = this.targetPts = (double)framedata.getTimestamp();
                this.pendingFrame = framedata;
            }
        }

        return stampFrame(framedata);
    }

    @Override
    public void setSource(Config mConfig) {
        super.setSource(mConfig);
        this.frameCounter = 0;
    }

    @Override
    public boolean reset() {
        this.decodePts = -1.0;
        this.targetPts = -1.0;
        return super.reset();
    }
}
