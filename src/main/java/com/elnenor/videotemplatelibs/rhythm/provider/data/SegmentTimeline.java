/*
 * Holds the foreground and background segment lists plus offset and padding values, and derives
 * the timeline length from the segments.
 */
package com.elnenor.videotemplatelibs.rhythm.provider.data;

import com.elnenor.videotemplatelibs.rhythm.provider.FrameSegment;

import java.util.List;

public class SegmentTimeline {

    /**
     * 前景的Segments
     */
    public List<FrameSegment> fgSegments;

    /**
     * 后景的Segments
     */
    public List<FrameSegment> bgSegments;

    public int offsetMs;

    public int paddingMs;

    /**
     * Takes the end of the last segment in each list, which assumes each list is ordered by time,
     * and returns the larger one, never below 0. Example: foreground ends at 4000 and background
     * at 5200, so the result is 5200. Both lists null or empty give 0.
     */
    public int getDuration() {
        int duration = 0;
        if (fgSegments != null && fgSegments.size() > 0) {
            duration = Math.max(fgSegments.get(fgSegments.size() - 1).getEnd(), 0);
        }
        if (bgSegments != null && bgSegments.size() > 0) {
            duration = Math.max(bgSegments.get(bgSegments.size() - 1).getEnd(), duration);
        }
        return duration;
    }

    public boolean hasSegments() {
        return hasBgSegments() || hasFgSegments();
    }

    public boolean hasBgSegments() {
        return bgSegments != null && !bgSegments.isEmpty();
    }

    public boolean hasFgSegments() {
        return fgSegments != null && !fgSegments.isEmpty();
    }

}
