package com.elnenor.video.page;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.utils.DimenUtils;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.render.GLVideoView;
import com.elnenor.video.sequenceMosaics.VideoInfo;

import java.util.ArrayList;

/**
 * Playback of the video editor: hands the clips to the player view, plays, pauses and seeks it,
 * shows the play icon while paused, and keeps the editing state (mode, seeking, modified).
 */
public class VideoPlayController {
    /** The video surface: as high as the space above the editor's bottom panel allows. */
    public int surfaceHeight;
    public int surfaceTop;
    public ArrayList<VideoInfo> videoInfoList = new ArrayList<>();
    public VideoInfo currentVideo;
    public GLVideoView playerView;
    public ImageView playIcon;
    public boolean prepared;
    public boolean started;
    /** Whether anything was changed since the editor opened. */
    public boolean modified;

    private ProcessMode processMode;
    private boolean seeking;
    private VideoBean videoBean;
    private int ratio = -1;

    public VideoPlayController() {
        int free = ShareData.m_screenRealHeight - DimenUtils.scaleHeight(707);
        surfaceHeight = Math.max(0, Math.min(ShareData.m_screenRealWidth * 16 / 9, free));
        surfaceTop = Math.max(0, (free - surfaceHeight) / 2);
    }

    public void setVideoInfos(ArrayList<VideoInfo> infos, int ratio) {
        videoInfoList.clear();
        if (infos != null) {
            videoInfoList.addAll(infos);
        }
        this.ratio = ratio;
        if (currentVideo == null && !videoInfoList.isEmpty()) {
            currentVideo = videoInfoList.get(0);
        }
        loadClips();
    }

    public void setVideoBean(VideoBean bean) {
        this.videoBean = bean;
    }

    public void initPlayer(Context context) {
        if (playerView != null) {
            playerView.setAutoPlay(false);
        }
    }

    /** Once the views are laid out the player gets the clips it has not had yet. */
    public void onLayoutReady(Context context) {
        if (playerView != null && playerView.getTotalDuration() == 0) {
            loadClips();
        }
    }

    private void loadClips() {
        if (playerView == null || videoInfoList.isEmpty()) {
            return;
        }
        VideoBean[] beans = new VideoBean[videoInfoList.size()];
        for (int i = 0; i < beans.length; i++) {
            VideoInfo info = videoInfoList.get(i);
            VideoBean bean = new VideoBean();
            bean.path = info.mClipPath != null ? info.mClipPath : info.mPath;
            bean.duration = info.mDuration;
            beans[i] = bean;
        }
        playerView.setVideoInfoList(beans);
        if (ratio != -1) {
            playerView.setPlayRatio(ratio);
        }
    }

    public ProcessMode getProcessMode() {
        return processMode;
    }

    public void setProcessMode(ProcessMode mode) {
        this.processMode = mode;
    }

    /** Set while the user drags a handle or the seek bar. */
    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    public boolean isPlaying() {
        return playerView != null && playerView.isVideoPlaying();
    }

    /** Plays on; fromStart first goes back to the start of the selection. */
    public void play(boolean fromStart) {
        if (playerView == null) {
            return;
        }
        if (fromStart && currentVideo != null) {
            playerView.seekTo(currentVideo.mSelectStartTime);
        }
        playerView.startPlay();
    }

    public void pause() {
        if (playerView != null) {
            playerView.pausePlay();
        }
    }

    public void seekTo(long timeMs) {
        seekTo(timeMs, false);
    }

    /** Moves the clock to the time; this player always lands on the exact time. */
    public void seekTo(long timeMs, boolean exact) {
        if (playerView != null) {
            playerView.seekTo(timeMs);
        }
    }

    /** The length (ms) all clips take in the video being made. */
    public long getUsedDuration() {
        long used = 0;
        for (VideoInfo info : videoInfoList) {
            used += info.GetClipTime();
        }
        return used;
    }

    public void onPlayStarted() {
        if (playIcon != null) {
            playIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void onPlayStopped() {
        if (playIcon != null) {
            playIcon.setVisibility(View.VISIBLE);
        }
    }

    public void onPause() {
        pause();
    }

    public void release() {
        pause();
        prepared = false;
        started = false;
    }
}
