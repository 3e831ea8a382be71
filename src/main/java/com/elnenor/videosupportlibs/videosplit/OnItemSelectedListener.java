/*
 * Tracks the horizontal scroll of a timeline RecyclerView and maps it to a playback time. Pixels
 * taken up by inserted split segments do not count toward that time. addSegment and removeSegment
 * shift the later segments, the total width and the scroll offset. onScrolled accumulates dx, then
 * either reports the time together with whether a split is allowed there, or reports that the
 * offset lies inside a segment.
 */
package com.elnenor.videosupportlibs.videosplit;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class OnItemSelectedListener extends RecyclerView.OnScrollListener {
    private int scrollOffset;// 实时记录的距离
    private List<SplitSegment> segments = new ArrayList<>();
    private SplitSegment currentSegment;
    private long currentTime;
    private int basePixels;//宽度
    private int totalPixels;//tatolwidth
    private long totalDuration;
    private float msPerPixel;//每像素对应的时长
    private int snapThreshold;// 停止距离 范围

    public OnItemSelectedListener(int pixels, long duration, int threshold) {
        this.basePixels = pixels;
        this.totalPixels = pixels;
        this.totalDuration = duration;
        // Example: 10000 ms over 1000 px gives 10 ms per pixel.
        this.msPerPixel = duration * 1.0f / pixels;
        this.snapThreshold = threshold;
    }

    private void updateTime() {
        int scroll = getRealScroll();
        // Adding 0.5 rounds to the nearest millisecond before the time is clamped to
        // 0..totalDuration.
        currentTime = (long) (scroll * msPerPixel + 0.5f);
        if (currentTime < 0) {
            currentTime = 0;
        } else if (currentTime > totalDuration) {
            currentTime = totalDuration;
        }
    }

    private int getRealScroll() {
        int scroll=0;
        for (SplitSegment segment : segments) {
            // Only segments ending at or before the offset are subtracted. With offset 500 and one
            // segment 200–260, this gives 440, which is 4400 ms at 10 ms/px.
            if (segment.end <= scrollOffset) {
                scroll = segment.end - segment.start+scroll;
            }
        }
        return scrollOffset-scroll;
    }

    /**
     * 添加一个
     * @param width     宽度
     * @param adapterPosition   角标
     * @param time  时间
     */
    public void addSegment(int width, int adapterPosition, long time) {
        int decreasedWidth = 0;
        for (SplitSegment segment : segments) {
            // Segments at or after the insertion index move up by 2 indices and right by width;
            // earlier segments add their widths to the new start.
            if (segment.index >= adapterPosition) {
                segment.index += 2;
                segment.start += width;
                segment.end += width;
            } else if (segment.index < adapterPosition) {
                decreasedWidth += segment.end - segment.start;
            }
        }
        // The start is the time's share of basePixels plus the earlier segment widths. With time
        // 3000 of 10000, basePixels 1000 and no earlier segment, s is 300.
        int s = (int) ((time * 1.0f / (totalDuration)) * basePixels + decreasedWidth + 0.5f);
        SplitSegment segment = new SplitSegment(adapterPosition, time, s, s + width);
        segment.width = width;
        segments.add(segment);
        totalPixels += width;
        scrollOffset += width;
    }

    public int getBasePixels() {
        return basePixels;
    }

    public int getCurrentSegmentEnd() {
        for (SplitSegment segment : segments) {
            // Start is inclusive and end exclusive. A match also sets currentSegment, and -1 means
            // the offset is outside every segment.
            if (segment.start <= scrollOffset && scrollOffset < segment.end) {
                currentSegment = segment;
                return segment.end;
            }
        }
        return -1;
    }

    /**
     * With check false, the currentTime from the last update is used.
     */
    public boolean isPositionValid(boolean check) {
        if(check){
            updateTime();
        }
        boolean match1 = true, match2;
        for (SplitSegment segment : segments) {
            // Times strictly within snapThreshold ms of any segment's time are rejected. With
            // threshold 500 and a split at 3000, times from 2501 to 2499 around it, that is
            // 2501–3499, are invalid.
            if (currentTime > segment.time - snapThreshold && currentTime < segment.time + snapThreshold) {
                match1 = false;
                break;
            }
        }
        // The time must also be at least snapThreshold from both ends. With 500 and 10000, times
        // 400 and 9600 fail.
        match2 = currentTime >= snapThreshold && currentTime <= totalDuration - snapThreshold;
        return match1 && match2;
    }

    /**
     * 移除 一个
     */
    public void removeSegment(int width, int adapterPosition, int offset) {
        SplitSegment toRemove = null;
        for (SplitSegment segment : segments) {
            if (segment.index > adapterPosition) {
                segment.index -= 2;
                // Width is added, not subtracted, both here and to totalPixels, so moving later
                // segments left takes a negative width.
                segment.start += width;
                segment.end += width;
            } else if (segment.index == adapterPosition) {
                toRemove = segment;
            }
        }
        if (toRemove != null) {
            segments.remove(toRemove);
        }

        totalPixels += width;
        scrollOffset += offset;
        scrollOffset = scrollOffset < 0 ? 0 : scrollOffset;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dx != 0) {
            scrollOffset += dx;
            // The offset is clamped to 0..totalPixels before it is mapped to a time.
            scrollOffset = scrollOffset < 0 ? 0 : scrollOffset > totalPixels ? totalPixels : scrollOffset;
            Log.i("scrollX", scrollOffset + "");
            if (getCurrentSegmentEnd() == -1) {
                updateTime();
                onTimeChanged(false, currentTime);
                if(isPositionValid(false)){
                    onSnapChanged(true);
                }else{
                    onSnapChanged(false);
                }
            } else {
                // Inside a segment, currentTime is not recomputed, so the last time is reported
                // with inSegment set to true.
                onSnapChanged(false);
                onTimeChanged(true, currentTime);
            }
        }
    }



    /**
     * 计算 拖拽的位置
     */
    protected abstract void onTimeChanged(boolean inSegment, long currentTime);

    protected abstract void onSnapChanged(boolean snappedOrOut);
}
