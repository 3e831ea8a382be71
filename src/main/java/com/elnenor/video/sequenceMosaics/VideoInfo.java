package com.elnenor.video.sequenceMosaics;

import com.elnenor.video.page.ProcessMode;

import java.io.Serializable;

/**
 * One clip of the old video editor: its file, its length and the part of it that is selected.
 * Times are in milliseconds on the clip's own time line.
 */
public class VideoInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mPath;
    /** The file the editor plays and cuts: the clip itself until a cut writes a new one. */
    public String mClipPath;
    public long mDuration;
    public long mSelectStartTime;
    public long mSelectEndTime;

    /** The longest clip the editor allows; 0 means the whole video. */
    private long maxClipTime;
    /** The length of the selection; 0 until the user or the page sets one. */
    private long clipTime;
    /** The selection a left-aligned time line starts with; 0 means the longest allowed. */
    private long defaultTime;

    public VideoInfo() {
    }

    public VideoInfo(String path, long duration) {
        mPath = path;
        mClipPath = path;
        mDuration = duration;
        mSelectEndTime = duration;
    }

    /** The longest clip the spec allows, which can be longer than this video. */
    public long GetSpecMaxClipTime() {
        return maxClipTime > 0 ? maxClipTime : mDuration;
    }

    /** The longest clip of this video: the spec's longest, at most the whole video. */
    public long GetMaxClipTime() {
        return Math.min(GetSpecMaxClipTime(), mDuration);
    }

    public void setMaxClipTime(long maxClipTime) {
        this.maxClipTime = maxClipTime;
    }

    public long GetClipTime() {
        return clipTime > 0 ? clipTime : (defaultTime > 0 ? Math.min(defaultTime, GetMaxClipTime()) : GetMaxClipTime());
    }

    public void setClipTime(long clipTime) {
        this.clipTime = clipTime;
    }

    public long getDefaultTime() {
        return defaultTime > 0 ? Math.min(defaultTime, GetMaxClipTime()) : GetMaxClipTime();
    }

    public void setDefaultTime(long defaultTime) {
        this.defaultTime = defaultTime;
    }

    /**
     * The length the mode works on: cutting works on the whole video, the other modes on the
     * selected part.
     */
    public long getVideoTime(ProcessMode mode) {
        if (mode == ProcessMode.CLIP || mode == ProcessMode.Edit || mSelectEndTime <= mSelectStartTime) {
            return mDuration;
        }
        return mSelectEndTime - mSelectStartTime;
    }
}
