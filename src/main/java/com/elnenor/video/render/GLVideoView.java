package com.elnenor.video.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.save.SaveParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GL video player of the old video pages (no GL renderer here): it draws no
 * frames, but keeps the clips, their render settings, the play state and a clock that runs
 * through the clips one after another, and reports starts, ends and progress as the player does.
 */
public class GLVideoView extends FrameLayout {

    public interface PlayCallback {
        void onVideoStart(int curId);

        void onVideoEnd(int lastId);

        void onSeek(int index, long timeInIndex);
    }

    public interface SurfaceCreatedListener {
        void onSurfaceCreated();
    }

    private static final long TICK = 40;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<VideoBean> clips = new ArrayList<>();
    private final List<RenderInfo> infos = new ArrayList<>();
    private final List<PlayerEvents.ProgressListener> progressListeners = new ArrayList<>();
    private PlayCallback playCallback;
    private SurfaceCreatedListener surfaceListener;
    private boolean autoPlay;
    private boolean playing;
    private long position;
    private int currentIndex = -1;
    private int playRatio;
    private int videoWidth, videoHeight;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            long total = getTotalDuration();
            position += TICK;
            if (position >= total) {
                position = total;
                if (playCallback != null) {
                    playCallback.onVideoEnd(clips.size() - 1);
                }
                position = 0;
            }
            updateIndex();
            notifyProgress(false);
            handler.postDelayed(this, TICK);
        }
    };

    public GLVideoView(Context context, boolean autoPlay) {
        super(context);
        this.autoPlay = autoPlay;
        post(new Runnable() {
            @Override
            public void run() {
                if (surfaceListener != null) {
                    surfaceListener.onSurfaceCreated();
                }
            }
        });
    }

    public void setPlayCallBack(PlayCallback callback) {
        this.playCallback = callback;
    }

    public void setonCreateSurfaceListener(SurfaceCreatedListener listener) {
        this.surfaceListener = listener;
    }

    public void addOnProgressListener(PlayerEvents.ProgressListener listener) {
        progressListeners.add(listener);
    }

    public void setPlayRatio(int ratio) {
        this.playRatio = ratio;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public void setVideoInfoList(VideoBean[] beans) {
        clips.clear();
        infos.clear();
        for (VideoBean bean : beans) {
            clips.add(bean);
            infos.add(new RenderInfo());
        }
        position = 0;
        currentIndex = -1;
        if (autoPlay) {
            startPlay();
        }
    }

    public List<RenderInfo> getVideoInfos() {
        return infos;
    }

    /** The drawn picture's top inside this view and its height (the whole view here). */
    public int getSurfaceTop() {
        return 0;
    }

    public int getSurfaceHeight() {
        return videoHeight;
    }

    /** Where the picture sits in the view, as parts of the view's width and height. */
    public float getLeftRatio() {
        return 0;
    }

    public float getTopRatio() {
        return 0;
    }

    /** The frame on screen; none is drawn here. */
    public Bitmap getFrame() {
        return null;
    }

    public long getTotalDuration() {
        long total = 0;
        for (VideoBean bean : clips) {
            total += bean.duration;
        }
        return total;
    }

    public long getCurrentPosition() {
        return position;
    }

    public boolean isVideoPlaying() {
        return playing;
    }

    public void startPlay() {
        if (playing || clips.isEmpty()) {
            return;
        }
        playing = true;
        updateIndex();
        handler.postDelayed(tick, TICK);
    }

    public void pausePlay() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void stopPlay() {
        pausePlay();
        position = 0;
        currentIndex = -1;
    }

    public void seekTo(long time) {
        position = Math.max(0, Math.min(time, getTotalDuration()));
        long start = 0;
        for (int i = 0; i < clips.size(); i++) {
            long duration = clips.get(i).duration;
            if (position < start + duration || i == clips.size() - 1) {
                if (playCallback != null) {
                    playCallback.onSeek(i, position - start);
                }
                break;
            }
            start += duration;
        }
        updateIndex();
        notifyProgress(true);
    }

    public SaveParams getOutputParams() {
        SaveParams params = new SaveParams();
        params.renderInfos = infos;
        params.width = videoWidth;
        params.height = videoHeight;
        return params;
    }

    public void release() {
        pausePlay();
        clips.clear();
        infos.clear();
        progressListeners.clear();
    }

    private void updateIndex() {
        long start = 0;
        for (int i = 0; i < clips.size(); i++) {
            start += clips.get(i).duration;
            if (position < start || i == clips.size() - 1) {
                if (i != currentIndex) {
                    currentIndex = i;
                    if (playCallback != null) {
                        playCallback.onVideoStart(i);
                    }
                }
                return;
            }
        }
    }

    private void notifyProgress(boolean fromUser) {
        long total = getTotalDuration();
        float ratio = total > 0 ? position * 1f / total : 0;
        for (PlayerEvents.ProgressListener listener : progressListeners) {
            listener.onChanged(ratio, fromUser);
        }
    }
}
