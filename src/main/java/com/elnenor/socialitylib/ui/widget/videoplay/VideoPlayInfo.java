package com.elnenor.socialitylib.ui.widget.videoplay;

import java.io.Serializable;

/**
 * What the full-screen player (AutoPlayActivity, extra VIDEOINFO) needs: the video, its first
 * frame, size and rotation, and where the tapped view sat on screen, to grow from it.
 */
public class VideoPlayInfo implements Serializable {
    public String mVideoPath;
    public String mFirstFramePath;
    public int mVideoWidth;
    public int mVideoHeight;
    public int mVideoRotation;
    public int mViewWidth;
    public int mViewHeight;
    public int[] mViewLocation;
    public boolean mVoiceVisible = true;
}
