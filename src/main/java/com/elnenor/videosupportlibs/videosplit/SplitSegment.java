/*
 * Plain record of one inserted segment: its adapter index, the time it was split at, and its pixel
 * span on the scroll axis. The two-argument constructor leaves start, end and width at 0.
 */
package com.elnenor.videosupportlibs.videosplit;

public class SplitSegment {
    public int index;
    public long time;
    public int start;
    public int end;public int width;

    public SplitSegment(int index, long time) {
        this.index = index;
        this.time = time;
    }

    public SplitSegment(int index, long time, int start, int end) {
        this.index = index;
        this.time = time;
        this.start = start;
        this.end = end;
    }
}
