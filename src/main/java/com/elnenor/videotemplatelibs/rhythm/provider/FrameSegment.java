/*
 * A half-open time range [start, end) backed by an optional MediaSource2 decoder. SegmentPlayer
 * finds a segment with contains, reads frames from it with getFrame, and seeks, resets or releases
 * its decoder. Every decoder call is skipped when the decoder is null.
 */
package com.elnenor.videotemplatelibs.rhythm.provider;

import app.video.decode.MediaSource2;

import com.elnenor.videotemplatelibs.player.port.Frame;

/**
 * 素材片段
 */

public class FrameSegment {
    public String label;
    public int startFrame, endFrame;
    public int step, offset, length;
    public boolean enabled;
    private int start, end;
    private MediaSource2 decoder;
    /**
     * Set by SegmentPlayer.findSegment to the segment's position in its list, and reported as the
     * frame queue's sequence.
     */
    private int index;

    /**
     * 初始化
     */
    public FrameSegment(int start, int end, MediaSource2 decoder) {
        this.decoder = decoder;
        this.start = start;
        this.end = end;
    }

    /**
     * 取得索引
     */
    public int getIndex() {
        return index;
    }

    /**
     * 设置索引
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 取得开始时间
     */
    public int getStart() {
        return start;
    }

    /**
     * 取得结束时间
     */
    public int getEnd() {
        return end;
    }

    /**
     * 是否包含指定时间
     */
    public boolean contains(int tick) {
        // end is exclusive, so adjacent segments never both match. Example: for start 0 and end
        // 1000, tick 999 is inside and tick 1000 is not.
        return tick >= start && tick < end ? true : false;
    }

    /**
     * 取得片段音视频帧
     */
    public Frame getFrame() {
        // Returns null when there is no decoder or the decoder has no frame.
        Frame result = null;
        if (decoder != null) {
            result = decoder.nextFrame();
        }
        return result;
    }

    /**
     * 释放资源
     */
    public void release() {
        if (decoder != null) {
            decoder.release();
        }
    }

    /**
     * 重置
     */
    public void reset() {
        if (decoder != null) {
            decoder.reset();
        }
    }

    /**
     * 跳到指定时间
     */
    public boolean seek(int tick) {
        // tick is relative to this segment's start and is added to the decoder's own start
        // position. Returns false when there is no decoder.
        boolean result = false;
        if (decoder != null) {
            result = decoder.seek(decoder.getStartPos() + tick);
        }
        return result;
    }
}
