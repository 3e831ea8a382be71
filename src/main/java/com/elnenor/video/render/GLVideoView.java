package com.elnenor.video.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.resource.FilterRes2;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.save.SaveParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GL video player of the old video pages (no GL renderer here): it draws no
 * frames, but keeps the clips, their render settings, the play state and a clock that runs
 * through the clips one after another, and reports starts, ends and progress as the player does.
 * The canvas adjustments of the video editor (scale, move, rotate) are kept as the first clip's
 * render info and mvpMatrix.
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
    private int surfaceWidth, surfaceHeight;
    private final List<PlayerEvents.PlayStateListener> playListeners = new ArrayList<>();
    private boolean looping = true;
    private boolean startedOnce;
    private boolean canvasEditing;
    /** The model matrix the first clip is drawn with. */
    public float[] mvpMatrix = identity();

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
                if (!looping) {
                    pausePlay();
                    return;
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
        return getHeight();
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
        for (PlayerEvents.PlayStateListener listener : new ArrayList<>(playListeners)) {
            if (startedOnce) listener.onPlayResume();
            else listener.onPlayStart();
        }
        startedOnce = true;
    }

    public void pausePlay() {
        boolean wasPlaying = playing;
        playing = false;
        handler.removeCallbacks(tick);
        if (wasPlaying) {
            for (PlayerEvents.PlayStateListener listener : new ArrayList<>(playListeners)) {
                listener.onPlayStop();
            }
        }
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
        playListeners.clear();
    }

    public void removeOnProgressListener(PlayerEvents.ProgressListener listener) {
        progressListeners.remove(listener);
    }

    public void addOnPlayListener(PlayerEvents.PlayStateListener listener) {
        playListeners.add(listener);
    }

    public void removeOnPlayListener(PlayerEvents.PlayStateListener listener) {
        playListeners.remove(listener);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** Moves the clock to the start of the clip at index. */
    public void setPlayIndex(int index) {
        long start = 0;
        for (int i = 0; i < index && i < clips.size(); i++) {
            start += clips.get(i).duration;
        }
        seekTo(start);
    }

    /** The area the picture is drawn in. */
    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /** The drawn picture's left inside this view (the whole view here). */
    public int getSurfaceLeft() {
        return 0;
    }

    public void setFilter(FilterRes2 filter) {
        for (RenderInfo info : infos) {
            info.filterRes = filter;
        }
    }

    public void setBeautyData(IBeautyData data) {
        for (RenderInfo info : infos) {
            info.beautyData = data;
        }
    }

    public void startCanvasEdit() {
        canvasEditing = true;
    }

    public void endCanvasEdit() {
        canvasEditing = false;
    }

    /** Moves the picture by the given pixels while the canvas is edited. */
    public void translate(float dx, float dy) {
        RenderInfo info = firstInfo();
        if (info == null || !canvasEditing) return;
        info.data.translateX += dx;
        info.data.translateY += dy;
        refreshFrame();
    }

    /** At the end of a move the picture is kept over the surface: it moves at most by its overhang. */
    public void endTranslate(float dx, float dy) {
        RenderInfo info = firstInfo();
        if (info == null) return;
        float maxX = Math.max(0, (info.curScale / info.fitScale - 1) * surfaceWidth / 2f);
        float maxY = Math.max(0, (info.curScale / info.fitScale - 1) * surfaceHeight / 2f);
        info.data.translateX = Math.max(-maxX, Math.min(maxX, info.data.translateX));
        info.data.translateY = Math.max(-maxY, Math.min(maxY, info.data.translateY));
        refreshFrame();
    }

    /** Scales the picture by the factor, between half and four times its fitting scale. */
    public void scale(float focusX, float focusY, float factor) {
        RenderInfo info = firstInfo();
        if (info == null || !canvasEditing) return;
        info.curScale = Math.max(info.fitScale * 0.5f, Math.min(info.fitScale * 4f, info.curScale * factor));
        refreshFrame();
    }

    /** A picture left smaller than the surface grows back to fit it. */
    public void onScaleFinished() {
        RenderInfo info = firstInfo();
        if (info != null && info.curScale < info.fitScale) {
            info.curScale = info.fitScale;
            endTranslate(0, 0);
        }
    }

    /** Back to the fitting scale, centred. */
    public void shrinkVideo() {
        RenderInfo info = firstInfo();
        if (info == null) return;
        info.curScale = info.fitScale;
        centerVideo();
    }

    public void centerVideo() {
        RenderInfo info = firstInfo();
        if (info == null) return;
        info.data.translateX = 0;
        info.data.translateY = 0;
        refreshFrame();
    }

    /** Turns the picture a quarter, clockwise or not. */
    public void rotate(boolean clockwise) {
        RenderInfo info = firstInfo();
        if (info == null) return;
        info.data.rotation = ((info.data.rotation + (clockwise ? 90 : -90)) % 360 + 360) % 360;
        refreshFrame();
    }

    /** Builds the model matrix from the first clip's scale, move and rotation. */
    public void refreshFrame() {
        RenderInfo info = firstInfo();
        float[] m = identity();
        if (info != null) {
            if (surfaceWidth > 0 && surfaceHeight > 0) {
                Matrix.translateM(m, 0, info.data.translateX * 2f / surfaceWidth, -info.data.translateY * 2f / surfaceHeight, 0);
            }
            Matrix.rotateM(m, 0, -info.data.rotation, 0, 0, 1);
            Matrix.scaleM(m, 0, info.curScale, info.curScale, 1);
            info.mvpMatrix = m;
        }
        mvpMatrix = m;
        invalidate();
    }

    private RenderInfo firstInfo() {
        return infos.isEmpty() ? null : infos.get(0);
    }

    private static float[] identity() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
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
