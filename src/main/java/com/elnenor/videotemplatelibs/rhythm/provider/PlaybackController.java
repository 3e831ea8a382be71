/*
 * A thin playback wrapper around SegmentPlayer. prepare builds a new player from a timeline and
 * seeks it; the other methods delegate to that player. Before a successful prepare they return
 * false, null or 0.
 */
package com.elnenor.videotemplatelibs.rhythm.provider;

import com.elnenor.videotemplatelibs.player.entry.FrameQueue;
import com.elnenor.videotemplatelibs.rhythm.provider.data.SegmentTimeline;

/**
 * 播放逻辑
 */

public class PlaybackController {

    private SegmentPlayer player;

    public PlaybackController() {
    }

    /**
     * 准备播放
     *
     * @param tick     当前时间毫秒
     */
    public boolean prepare(SegmentTimeline timeline, int tick) {
        // A null timeline returns false and creates no player.
        boolean result = timeline == null ? false : true;
        if (result) {
            player = new SegmentPlayer();
            player.setup(timeline);
            // The seek result is discarded; prepare reports success only when the timeline has
            // segments.
            seek(tick);
            result = timeline.hasSegments();
        }
        return result;
    }

    /**
     * 跳到指定位置
     */
    public boolean seek(int tick) {
        boolean result = false;
        if (player != null) {
            result = player.seek(tick);
        }
        return result;
    }

    /**
     * 重置
     */
    public void reset() {
        if (player != null) {
            player.reset();
        }
    }

    /**
     * 取得当前指定位置的音视频帧
     */
    public FrameQueue getPlayerEntry() {
        FrameQueue result = null;
        if (player != null) {
            // Each call advances the player's position by one step.
            result = player.nextEntry();
        }
        return result;
    }

    /**
     * 取得播放总时长
     */
    public int getDuration() {
        int result = 0;
        if (player != null) {
            result = player.getDuration();
        }
        return result;
    }
}
