/*
 * Pulls frames by time from two segment lists of a SegmentTimeline: template (fg) and source (bg).
 * Each nextEntry call fills one reused FrameQueue with one frame per non-empty list, source first,
 * then template, and advances position by stepMs. A shared silent frame fills gaps where no
 * segment covers the position. seek clamps near the end, seeks the covering segments and resets
 * all others; reset releases every decoder. Public methods that touch position are synchronized.
 */
package com.elnenor.videotemplatelibs.rhythm.provider;

import app.video.decode.SilenceSource;

import com.elnenor.videotemplatelibs.player.entry.FrameQueue;
import com.elnenor.videotemplatelibs.player.entry.MediaFrame;
import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.rhythm.provider.data.SegmentTimeline;

import java.util.ArrayList;
import java.util.List;

/**
 * 按时间从模板片段与素材片段中取出帧
 */

public class SegmentPlayer {
    private List<FrameSegment> templateSegments;
    private List<FrameSegment> sourceSegments;
    private int position, duration, sampleRate, channels;
    private MediaFrame cachedItem;
    private boolean hasSourceSegments = false, hasTemplateSegments = false;
    private int stepMs;
    /**
     * A single FrameQueue reused for every call, so callers receive the same object and its frames
     * are overwritten on the next call.
     */
    private FrameQueue entry;

    /**
     * 跳到指定时间
     */
    public synchronized boolean seek(int tick) {
        boolean result = false;
        int correct = 100;//校正时间
        // Example: for duration 10000, ticks at or above 9950 clamp to 9900.
        if (tick >= getDuration() - correct / 2) {
            tick = getDuration() - correct;
        }
        this.position = tick;
        // Both lists are always seeked; the result is true if either covering segment seeked
        // successfully.
        result |= seekSegments(templateSegments, tick);
        result |= seekSegments(sourceSegments, tick);
        return result;
    }

    /**
     * 初始化
     */
    public void setup(SegmentTimeline timeline) {
        if (timeline != null) {
            // sampleRate is read from the timeline's offsetMs and channels from its paddingMs. The
            // defaults below replace non-positive values, including when the timeline is null.
            this.sampleRate = timeline.offsetMs;
            this.channels = timeline.paddingMs;
            this.templateSegments = timeline.fgSegments;
            this.sourceSegments = timeline.bgSegments;
            this.duration = timeline.getDuration();
            this.hasSourceSegments = sourceSegments == null || sourceSegments.size() <= 0 ? false : true;
            this.hasTemplateSegments = templateSegments == null || templateSegments.size() <= 0 ? false : true;
        }
        sampleRate = sampleRate > 0 ? sampleRate : 44100;
        channels = channels > 0 ? channels : 2;
        // Integer math: 1000 / (44100 / 1024) = 1000 / 43 = 23 ms. Below 1024 the divisor is held
        // at 1.
        stepMs = 1000 / Math.max(1, sampleRate / 1024);
    }

    public int getDuration() {
        return duration;
    }

    /**
     * 取得音视频帧实体
     */
    public synchronized FrameQueue nextEntry() {
        return fetchEntry(-1);
    }

    /**
     * 取得指定时间的音视频帧实体
     */
    public synchronized FrameQueue fetchEntry(int tick) {
        // nextEntry passes -1 to continue from the current position. A non-negative tick jumps
        // position without seeking any decoder.
        if (tick >= 0) {
            this.position = tick;
        }
        FrameSegment fg = findSegment(templateSegments, this.position);
        FrameSegment bg = findSegment(sourceSegments, this.position);
        // When no segment covers the position, the method returns null and position does not
        // advance, so later calls keep returning null.
        if (fg == null && bg == null) {
            return null;
        }

        if (entry == null) {
            entry = new FrameQueue();
            entry.frames = new ArrayList<>();
        } else {
            if (entry.frames != null) {
                entry.frames.clear();
            }
        }
        // An empty list contributes no frame. A non-empty list with no segment at this position
        // contributes the silent frame.
        if (hasSourceSegments) {
            addEntry(bg, true, tick == -1);
        }
        if (hasTemplateSegments) {
            addEntry(fg, false, tick == -1);
        }

        entry.timestamp = position;
        // Stamps the entry and then advances. With stepMs 23, timestamps run 0, 23, 46, and end
        // turns true once position reaches duration.
        entry.end = position >= duration ? true : false;
        position += stepMs;
        return entry;
    }

    private void addEntry(FrameSegment segment, boolean bg, boolean isFirst) {
        MediaFrame item = null;
        if (segment == null) {
            item = obtainItem();
            // The sequence is overwritten by each addEntry, so when both lists are present the
            // template segment's index wins.
            entry.setSequence(0);
        } else {
            Frame frame = segment.getFrame();
            // A null frame or a frame that is not a MediaFrame is replaced by the shared silent
            // frame.
            item = frame instanceof MediaFrame ? (MediaFrame) frame : obtainItem();
            entry.setSequence(segment.getIndex());
        }
        if (item != null) {
            // The source label is set only on the nextEntry path. When the item is the shared
            // silent frame, the label stays on it for later calls.
            if (isFirst) {
                if (bg) {
                    item.source = "source";
                } else {
                    item.source = "template";
                }
            }
        }
        if (entry.frames != null) {
            entry.frames.add(item);
        }
    }

    /**
     * 取得空帧
     */
    private MediaFrame obtainItem() {
        // One silent frame is created lazily and reused; reset drops it so it is rebuilt with the
        // current rate and channels.
        if (cachedItem == null) {
            cachedItem = SilenceSource.createFrame(sampleRate, channels);
        }
        return cachedItem;
    }

    /**
     * Returns the first segment in list order that contains tick, and records its list index on it
     * as a side effect.
     */
    private FrameSegment findSegment(List<FrameSegment> segments, int tick) {
        FrameSegment result = null;
        if (segments != null && segments.size() > 0) {
            for (int i = 0; i < segments.size(); i++) {
                FrameSegment segment = segments.get(i);
                if (segment.contains(tick)) {
                    result = segment;
                    result.setIndex(i);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 跳到指定位置
     */
    private boolean seekSegments(List<FrameSegment> segments, int tick) {
        FrameSegment src = findSegment(segments, tick);
        boolean result = false;
        if (src != null) {
            // Example: for a segment covering 2000 to 5000 and tick 3500, the segment seeks 1500
            // into its decoder.
            result = src.seek(tick - src.getStart());
        }
        if (segments != null && segments.size() > 0) {
            // Every other segment is reset so it starts from its beginning when playback reaches
            // it.
            for (FrameSegment segment : segments) {
                if (segment != null && segment != src) {
                    segment.reset();
                }
            }
        }
        return result;
    }

    /**
     * 重置
     */
    public synchronized void reset() {
        // Releases all decoders but keeps the segment lists; the frame queue and silent frame are
        // dropped and rebuilt on the next fetch.
        position = 0;
        cachedItem = null;
        if (entry != null) {
            entry.reset();
            entry = null;
        }
        releaseSegments(templateSegments);
        releaseSegments(sourceSegments);
    }

    /**
     * 释放解码器
     */
    private void releaseSegments(List<FrameSegment> segments) {
        if (segments != null && segments.size() > 0) {
            for (FrameSegment segment : segments) {
                segment.release();
            }
        }
    }

}
