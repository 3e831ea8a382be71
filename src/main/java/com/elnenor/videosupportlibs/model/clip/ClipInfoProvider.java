package com.elnenor.videosupportlibs.model.clip;

/** A video clip as the clip and split views see it: its paths, clip range and selection (ms). */
public interface ClipInfoProvider {
    String getPath();

    String getClipPath();

    void setThumbFrameCount(int count);

    int getThumbFrameCount();

    int getClipStartTime();

    int getClipEndTime();

    int getMaxClipDuration();

    int getClipDuration();

    int getSelectStartTime();

    int getSelectEndTime();

    int getSelectDuration();
}
