package com.elnenor.camera;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.support.annotation.IntRange;
import android.support.annotation.MainThread;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.garmevio.tianutils.ShareData;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.widget.MusicScriptView;
import com.elnenor.camera.widget.MusicView;
import com.elnenor.camera21.R;
import com.elnenor.cameralib.camera.CameraCallback;
import com.elnenor.cameralib.camera.CameraPreviewCallback;
import com.elnenor.cameralib.render.FaceDataCallback;
import com.elnenor.cameralib.render.RenderStateCallback;
import com.elnenor.face.IFace;
import com.elnenor.framework.FrameworkUtils;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gldraw.GLDrawer;
import com.elnenor.render.BaseRender;
import com.elnenor.render.GLTask;
import com.elnenor.render.RenderThread;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.IFilterRes;
import com.elnenor.resource.MusicRes2;
import com.elnenor.resource.ThemeMusicRes;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimationClickListener;
import com.elnenor.utils.ColorUtils2;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.DrawableUtils;
import com.elnenor.utils.FileUtils;
import com.elnenor.video.MediaPlayerHelper;
import com.elnenor.video.VideoRecordManager;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.model.VideoClipInfo;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("ViewConstructor")
public class CameraPageV2 extends AbsCameraPage implements CameraPageListener,
        CameraCallback, CameraPreviewCallback, FaceDataCallback<IFace>, RenderStateCallback {

    protected int pageMode = 1;
    protected int defaultPreviewZoom = 3;
    protected int cameraIndex2 = PatchPrefs.getCameraId();
    protected int defaultOrientation = PatchPrefs.getOrientation();
    protected int rotationDegrees = 90, displayRotation = 90;
    protected CameraBottomController bottomController;

    protected BeautyRenderTask beautyTask;
    protected int previewOffsetX;

    protected int lineSiteId;

    protected float zoom = 0.0f;
    protected boolean capturing = false;
    protected boolean isCameraReady = false;

    protected volatile boolean isCapturing = false;
    protected FilterRes2 currentFilter;
    protected AtomicBoolean busyFlag = new AtomicBoolean(false);
    protected boolean cameraPaused = false;
    protected AtomicBoolean canRecord = new AtomicBoolean(true);
    protected boolean hasCameraPreview = false;
    protected AtomicBoolean capturing2 = new AtomicBoolean(false);

    protected AtomicBoolean isFinishing = new AtomicBoolean(false);

    protected boolean isMusicShowing = false;
    protected boolean exiting = false;
    protected boolean faceDetectOn = true;

    protected int cameraIndex = 0;

    private boolean musicPanelOpen;
    private LinearLayout leftBar;
    private LinearLayout scriptButton;
    private TextView countdownText;
    private MusicRes2 musicRes;
    private ThemeMusicRes themeMusic;
    private boolean hasSubtitle;
    private boolean musicScriptPending;
    private CameraMusicScriptCallback cameraCallback;
    private MusicScriptView musicScriptView;
    private MusicView musicView;

    private int musicOffset;
    private int musicDuration;
    private String musicScriptText;


    protected int videoSection = 4;
    protected int captureMode = 1;
    private int recordState = 0;

    private ArrayList<VideoBean> videoBeans = new ArrayList<>();
    /**
     * -1 means no recorded clips; otherwise it is the index of the last clip.
     */
    private int currentVideoIndex = -1;
    protected VideoRecordManager videoRecorder;

    private boolean countdownDone = false;

    private int recordWidth, recordHeight, rotation;
    private volatile boolean isUpdatingList = false;
    private boolean autoAdvance;
    protected int mCaptureCount;
    protected int mTakeMode;


    private MediaPlayerHelper mediaPlayerHelper;
    protected int videoRatio = 1;

    /**
     * -1 means no clip has set a rotation yet.
     */
    private int lastRotation = -1;
    protected int maxRecordSeconds = 10;
    private AnimationClickListener clickListener;
    private CameraMusicUICallback cameraListener;


    /**
     * Static, so the selection is shared by every instance of this page; -1 means none.
     */
    protected static int selectedMusicId = -1;

    /**
     * Each subclass sends one drawer setting to the render thread and reports its own type
     * constant.
     */
    private abstract static class RenderTask implements GLTask<GLDrawer> {}

    private static final class ShapeRenderTask extends RenderTask {
        IShapeData shapeData;

        private ShapeRenderTask() {
            super();
        }

        @Override
        public void run(RenderThread thread, BaseRender render) {
            apply(thread, (GLDrawer) render);
        }

        public void apply(RenderThread thread, GLDrawer drawer) {
            // A null drawer makes the task a no-op.
            if (drawer != null) {
                drawer.setShapeData(shapeData);
            }
        }

        public int getType() {
            return 4;
        }
    }

    private static final class BeautyRenderTask extends RenderTask {
        IBeautyData beautyData;

        private BeautyRenderTask() {
            super();
        }

        @Override
        public void run(RenderThread thread, BaseRender render) {
            apply(thread, (GLDrawer) render);
        }

        public void apply(RenderThread thread, GLDrawer drawer) {
            if (drawer != null) {
                drawer.setBeautyData(beautyData);
            }
        }

        public int getType() {
            return 3;
        }
    }

    protected static class FilterAlphaRenderTask extends RenderTask {
        /**
         * Filter strength runs from 0 to 100.
         */
        @IntRange(from = 0L, to = 100L)
        public int alpha;

        protected FilterAlphaRenderTask() {
            super();
        }

        @Override
        public void run(RenderThread thread, BaseRender render) {
            apply(thread, (GLDrawer) render);
        }

        public void apply(RenderThread thread, GLDrawer drawer) {
            if (drawer != null) {
                drawer.setFilterAlpha(alpha);
            }
        }

        public int getType() {
            return 2;
        }
    }

    private static class ColorFilterRenderTask extends RenderTask {
        public IColorFilterRes filterRes;

        private ColorFilterRenderTask() {
            super();
        }

        @Override
        public void run(RenderThread thread, BaseRender render) {
            apply(thread, (GLDrawer) render);
        }

        public void apply(RenderThread thread, GLDrawer drawer) {
            if (drawer != null) {
                drawer.setColorFilter(filterRes);
                // blur only applies to full filter resources
                drawer.setBlurEnabled(filterRes instanceof IFilterRes && ((IFilterRes) filterRes).getBlur());
            }
        }

        public int getType() {
            return 1;
        }
    }

    private static class ScaleRenderTask extends RenderTask {
        /**
         * Volatile because the scale can be written from another thread and is read when the task
         * runs on the render thread.
         */
        public volatile float scale;

        private ScaleRenderTask() {
            super();
        }

        @Override
        public void run(RenderThread thread, BaseRender render) {
            apply(thread, (GLDrawer) render);
        }

        public void apply(RenderThread thread, GLDrawer drawer) {
            if (drawer != null) {
                drawer.setScale(scale);
            }
        }

        public int getType() {
            return 10;
        }
    }

    private interface BitmapCallback {
        @MainThread
        void onFailed();

        @MainThread
        void onBitmap(Bitmap bitmap);
    }

    private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {}
    }

    private interface ExtendedViewCallback extends CameraViewCallback {
        void onStateChanged(int state);
    }

    private void attachVideoRecorder(RenderThread thread, GLDrawer drawer) {
        // The recording flag is cleared before the recorder is handed to the render thread.
        // Nothing happens without a thread.
        if (thread != null) {
            drawer.setRecording(false);
            thread.setVideoRecorder(videoRecorder);
            thread.sendMessage(0);
            thread.sendMessage(6);
        }
    }

    private void startRecording() {
        // recordState is 0 when idle, 1 while starting and 5 once the recorder runs. 7 makes pause
        // and stop skip the player stop and segment finish.
        recordState = 1;

        if (musicRes != null && (captureMode == 2 || captureMode == 3)) {
            mediaPlayerHelper.play(musicDuration, musicOffset);
        }
        // Recording is abandoned at once while the music panel covers the page or capture is off.
        if (isMusicPanelShowing() || !capturing) {
            stopRecording();
            return;
        }
        if (isUpdatingList) {
            pauseRecording();
        }
        if (recordState == 1) {
            rotation = 0;
            if (rotation % 90 != 0) {
                rotation = (4 - previewOffsetX) * 90 % 360;
            }
            try {
                videoRecorder.setRotation(rotation);
                videoRecorder.start();
                recordState = 5;
            } catch (Exception e) {
                e.printStackTrace();
                // If the recorder fails to start, the state returns to idle so the next attempt
                // starts again from the beginning.
                recordState = 0;
            }
        }
    }

    private void pauseRecording() {
        countdownDone = false;
        if (recordState != 0 && videoRecorder != null) {
            videoRecorder.pause();
            if (recordState != 7) {
                mediaPlayerHelper.stop();
                finishSegment(0, null, true);
            }
            recordState = 0;
        }
    }

    private void stopRecording() {
        countdownDone = false;
        if (recordState != 0 && videoRecorder != null) {
            if (recordState != 7) {
                videoRecorder.stop();
                mediaPlayerHelper.stop();
                finishSegment(0, null, true);
            }
            recordState = 0;
        }
    }

    private void finishSegment(long recordTime, String path, boolean pauseOrStop) {
        countdownDone = false;
        // A clip is kept only with a positive time and a path. Pause and stop pass 0 and null, so
        // they only refresh the bar and return to idle.
        if (recordTime > 0 && path != null) {
            resetFocus();
            float progress;
            long duration;
            if (videoSection == 1) {
                progress = bottomController.recordProgressBar.getProgress(currentVideoIndex + 1);
                // The progress fraction scales the full length; 0.3 of 10 s gives 3000 ms.
                duration = (long) ((maxRecordSeconds * 1000) * progress);
            } else {
                // Each section is an equal share of the bar; 4 sections give 0.25 per clip.
                progress = 1.0f / getSectionCount(bottomController.sectionProgressView.getSection());
                duration = videoRecorder.getLeftDuration();
            }

            addVideoBean(duration, path);
            updateSectionFull();
            if (autoAdvance) {
                exiting = true;
            }
            bottomController.showEditButtons(true);
            int animTime = bottomController.recordProgressBar.getAnimTime();
            bottomController.sectionProgressView.addProgress(progress, true, animTime);
            if (videoBeans != null) {
                // Statistics switch pages when the first clip is recorded and switch back when no
                // clips remain.
                if (!pauseOrStop && videoBeans.size() == 1) {
                    MyBeautyStat.onPageEndByRes(R.string.拍照_视频页_主页面);
                    MyBeautyStat.onPageStartByRes(R.string.拍照_视频拍摄中页_主页面);
                } else if (pauseOrStop && videoBeans.size() == 0) {
                    MyBeautyStat.onPageEndByRes(R.string.拍照_视频拍摄中页_主页面);
                    MyBeautyStat.onPageStartByRes(R.string.拍照_视频页_主页面);
                }

            }
        } else {
            bottomController.recordProgressBar.refresh(false);
            recordState = 0;
        }
        setRecordingMode(false);
    }

    private void updateSectionFull() {
        // The && pairs bind tighter than ||, so the list is full either when single-section mode
        // has no time left or when the segment count equals the section count.
        if (videoSection == 1 && videoRecorder != null && videoRecorder.getLeftDuration() == 0 ||
                videoSection != 1 && videoBeans.size() == getSectionCount(videoSection)) {
            autoAdvance = true;
        } else {
            autoAdvance = false;
        }
    }

    /**
     * The parameter is returned as-is for unlisted values. Case 0 returns the number of tips in
     * the script's last node only for script music with a node that has tips, and returns 0
     * otherwise.
     */
    private int getSectionCount(int videoSection) {
        switch (videoSection) {
            case -1:
                videoSection = -1;
                break;
            case 0:
                if (captureMode == 2 && musicRes != null) {
                    MusicRes2.MusicNode node = musicRes.getNodeByTime(musicRes.m_duration);
                    if (node != null && node.tips != null) {
                        videoSection = node.tips.size();
                    }
                }
                break;
            case 1:
                videoSection = 1;
                break;
            case 2:
                videoSection = 2;
                break;
            case 4:
                videoSection = 4;
                break;
            case 6:
                videoSection = 6;
                break;
        }
        return videoSection;
    }

    private void addVideoBean(long duration, String path) {
        VideoBean videoBean = createVideoBean();
        videoBean.path = path;
        videoBean.duration = duration;
        ShapeData2 data;
        // The beauty data is cloned so later edits do not change the stored clip.
        if (beautyTask != null && beautyTask.beautyData instanceof ShapeData2) {
            data = ((ShapeData2) beautyTask.beautyData).Clone();
        } else {
            data = BeautyShapeManager.getInstance().getShapeData();
            if (data != null) {
                BeautyShapeManager.getInstance().saveShapeData(BeautyShapeManager.getInstance().getShapeId(), data);
                data.Clone();
            }
        }
        videoBean.mBeautyData = data;
        if (currentFilter != null) {
            videoBean.alpha = currentFilter.getAlpha();
            videoBean.filterID = currentFilter.m_id;
        }
        if (videoSection == 1) {
            int left = (int) (videoRecorder.getLeftDuration() - duration);
            videoRecorder.setLeftDuration(left);
        }
        if (musicRes != null && musicRes.m_mp3_res != null &&
                (captureMode == 2 || captureMode == 3)) {
            videoBean.musicID = musicRes.m_id;
            videoBean.musicThemeID = musicRes.getThemeId();
            videoBean.musicPath = musicRes.m_mp3_res;
            videoBean.musicStartTime = musicOffset;
            videoBean.musicDuration = musicDuration;
        }

        // This overwrites the value set in createVideoBean, which was read before this clip's time
        // was subtracted.
        videoBean.leftDuration = videoRecorder.getLeftDuration();

        videoBean.data = new VideoClipInfo();
        videoBean.data.path = path;
        videoBean.data.duration = duration;
        videoBean.data.width = recordWidth;
        videoBean.data.height = recordHeight;
        videoBean.data.rotation = rotation;
        addVideoBean(videoBean);

        lastRotation = rotation;
    }

    private VideoBean createVideoBean() {
        VideoBean videoBean = new VideoBean();
        videoBean.videoDuration = maxRecordSeconds;
        videoBean.video_ratio = videoRatio;
        videoBean.videoSection = videoSection;
        videoBean.leftDuration = videoRecorder.getLeftDuration();
        return videoBean;
    }

    private void deleteLastSegment() {
        // Deletion waits for the section bar animation to finish so that the bar and the list stay
        // in step.
        if (bottomController.sectionProgressView.getIsInAnm()) {
            return;
        }
        // While this flag is set, startRecording pauses instead of recording.
        isUpdatingList = true;
        if (videoBeans != null && videoBeans.size() > currentVideoIndex) {
            VideoBean videoBean = videoBeans.remove(currentVideoIndex);
            FileUtils.deleteFile(videoBean.path);
            currentVideoIndex = getVideoIndexByList();
            if (currentVideoIndex == -1) {
                lastRotation = -1;
            }
            if (videoSection == 1) {
                if (currentVideoIndex == -1) {
                    // Deleting down to no clips restores the full length; otherwise the time left
                    // after the new last clip is restored.
                    videoRecorder.setLeftDuration((long) (maxRecordSeconds * 1000));
                } else {
                    videoRecorder.setLeftDuration(videoBeans.get(currentVideoIndex).leftDuration);
                }
            }
            if (autoAdvance) {
                // Removing a clip means the sections are no longer full, so auto-advance is turned
                // off.
                autoAdvance = false;
                setRecordingUi(false);
            }
            updateMusicTiming();
            setSubtitleShown(true, true);
        }
        if (videoBeans != null && videoBeans.size() == 0) {
            MyBeautyStat.onPageEndByRes(R.string.拍照_视频拍摄中页_主页面);
            MyBeautyStat.onPageStartByRes(R.string.拍照_视频页_主页面);
        }

        bottomController.sectionProgressView.refresh(true);

        if (videoSection == 1) {
            bottomController.recordProgressBar.refresh(true);
        }

        if (videoBeans.size() == 0) {
            bottomController.updateRecordControls(captureMode, videoSection, View.GONE);
        } else {
            bottomController.updateRecordControls(captureMode, videoSection, View.VISIBLE);
        }
        isUpdatingList = false;
    }

    private void clearSegments() {
        // This does nothing when there are no clips. Otherwise it deletes every clip file and
        // returns the list and indices to the empty state.
        if (videoBeans == null || videoBeans.size() <= 0) {
            return;
        }
        for (VideoBean videoBean : videoBeans) {
            if (videoBean != null) {
                FileUtils.deleteFile(videoBean.path);
            }
        }
        lastRotation = -1;
        currentVideoIndex = -1;
        videoBeans.clear();
    }

    private void releaseRecorder() {
        if (videoRecorder != null) {
            videoRecorder.cancel();
            // The handler and listener are detached before release so no recorder callback reaches
            // this page afterwards.
            videoRecorder.setHandler((Handler) null);
            videoRecorder.setOnRecordListener(null);
            videoRecorder.release();
            videoRecorder = null;
        }
    }

    private void initMediaPlayer() {
        if (mediaPlayerHelper == null) {
            mediaPlayerHelper = new MediaPlayerHelper(getContext());
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayerHelper != null) {
            mediaPlayerHelper.release();
            mediaPlayerHelper = null;
        }
    }


    private void initMusicCallback() {
        if (cameraListener == null) {
            cameraListener = new CameraMusicUICallback() {
                @Override
                public void onMusicSelected(MusicRes2 data, ThemeMusicRes themeData) {
                    hideMusicPanel();
                    // Existing music is reset first; otherwise applyMusic would save the previous
                    // music's settings as the ones to restore.
                    if (hasSubtitle) {
                        resetMusic();
                    }

                    applyMusic(data, themeData);
                }

                @Override
                public void onMusicReset() {
                    resetMusic();
                }

                @Override
                public void onMusicViewClosed() {
                    if (musicView != null) musicView.setVisibility(View.GONE);
                    onResume();
                }

                @Override
                public void onShowMusicScript(MusicRes2 data) {
                    showMusicScript(data);
                }
            };
        }
    }

    private void showMusicPanel() {
        faceDetectOn = false;
        musicPanelOpen = true;
        // The camera pauses while the panel is open; onMusicViewClosed resumes it.
        onPause();
        initScriptTip();
        // The listener must exist before the view is created, because it is handed to the view
        // only once.
        initMusicCallback();

        // The panel is created once, full screen, and reused after that.
        if (musicView == null) {
            musicView = new MusicView(getContext());
            musicView.setMediaPlayerHelper(mediaPlayerHelper);
            musicView.setCameraMusicUICallback(cameraListener);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            addView(musicView, layoutParams);
        }
        musicView.setSelectedMusic(themeMusic, musicRes);
        musicView.setVisibility(View.VISIBLE);
        musicView.setUiLock(false);
        musicView.slideMusicPanel(true);

        if (pageMode == 2) {
            MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_打开音乐列表);
        }
    }


    private void hideMusicPanel() {
        if (musicView != null && musicView.getVisibility() == View.VISIBLE) {
            // Hide requests are ignored while the panel is sliding.
            if (musicView.getIsInAnm()) {
                return;
            }
            musicView.slideMusicPanel(false);
        }
    }

    private boolean isMusicPanelShowing() {
        return musicView != null && musicView.getVisibility() == View.VISIBLE;
    }

    private void updateMusicTiming() {
        if (captureMode == 2) {
            if (musicRes == null) {
                return;
            }
            if (mediaPlayerHelper != null) {
                if (!mediaPlayerHelper.getMusicPath().equals(musicRes.m_mp3_res)) {
                    mediaPlayerHelper.setMusicPath(musicRes.m_mp3_res);
                }
            }

            MusicRes2.MusicNode node = musicRes.getNodeByTime(musicRes.m_duration);
            if (node == null) {
                return;
            }

            // The tip for the next clip sits at currentVideoIndex + 1, so with no clips the first
            // tip is used.
            if (currentVideoIndex + 1 < node.duration && node.tips.get(currentVideoIndex + 1) != null) {
                MusicRes2.MusicNode.MusicNodeTip tip = node.tips.get(currentVideoIndex + 1);
                if (tip != null) {
                    // Tip times are in seconds and are stored in milliseconds; 1.5 becomes 1500.
                    musicOffset = (int) (tip.delayTime * 1000);
                    musicDuration = (int) (tip.startTime * 1000);
                    if (tip.text != null) {
                        // The escaped break marker in tip text becomes a real line break for
                        // display.
                        musicScriptText = tip.text.replaceAll("&lt;br rel=auto&gt;", "\n");
                    }
                }
                setRecordManagerDuration(musicDuration);
            }
        } else if (captureMode == 3) {
            if (musicRes != null) {
                if (mediaPlayerHelper != null) {
                    if (!mediaPlayerHelper.getMusicPath().equals(musicRes.m_mp3_res)) {
                        mediaPlayerHelper.setMusicPath(musicRes.m_mp3_res);
                    }
                }
            }

            if (videoSection == 1) {
                if (currentVideoIndex == -1) {
                    musicOffset = 0;
                    musicDuration = maxRecordSeconds * 1000;

                    setRecordManagerDuration(musicDuration);
                } else {
                    if (videoRecorder != null) {
                        // The offset is the time already recorded; with 10 s total and 7000 ms
                        // left, music resumes at 3000 ms.
                        musicOffset = (int) ((maxRecordSeconds * 1000) - videoRecorder.getLeftDuration());
                        musicDuration = maxRecordSeconds * 1000;
                        setRecordManagerDuration(videoRecorder.getLeftDuration());
                    }
                }
            } else if (videoSection == 2 || videoSection == 4 ||
                    videoSection == 6) {
                float progress = 1.0f / getSectionCount(bottomController.sectionProgressView.getSection());
                if (currentVideoIndex == -1) {
                    musicOffset = 0;
                    // Each section gets an equal slice of music; 4 sections of 10 s give 2500 ms.
                    musicDuration = (int) (progress * maxRecordSeconds * 1000);

                    setRecordManagerDuration(maxRecordSeconds * 1000);
                } else {
                    int duration = 0;
                    if (videoBeans != null && videoBeans.size() > 0) {
                        for (VideoBean videoBean : videoBeans) {
                            duration += videoBean.leftDuration;
                        }
                    }
                    musicOffset = duration;
                    musicDuration = (int) (progress * maxRecordSeconds * 1000);

                    setRecordManagerDuration(maxRecordSeconds * 1000);
                }
            }
        }
    }

    private void applyMusic(MusicRes2 data, ThemeMusicRes themeData) {
        if (data != null) {
            hasSubtitle = true;
            musicRes = data;
            themeMusic = themeData;
            selectedMusicId = data.m_id;
            // The current length and section type are saved so resetMusic can restore them; script
            // music then replaces both.
            mTakeMode = maxRecordSeconds;
            mCaptureCount = videoSection;
            maxRecordSeconds = data.m_is_script ? data.m_duration : maxRecordSeconds;
            videoSection = data.m_is_script ? 0 : videoSection;
            // Script music uses mode 2, with its own length and sections taken from tips; other
            // music uses mode 3 and keeps the user's length and sections.
            captureMode = data.m_is_script ? 2 : 3;


            initScriptTip();
            showToast(getContext().getString(R.string.camera_record_sound_tip));

            updateBottomPanel(true);
            updateRecorderSupport();
        }
    }

    /**
     * Same as applyMusic, without the toast or the recorder update.
     */
    private void applyMusicSilently(MusicRes2 data, ThemeMusicRes themeData) {
        if (data != null) {
            hasSubtitle = true;
            musicRes = data;
            themeMusic = themeData;
            selectedMusicId = data.m_id;
            mTakeMode = maxRecordSeconds;
            mCaptureCount = videoSection;
            maxRecordSeconds = data.m_is_script ? data.m_duration : maxRecordSeconds;
            videoSection = data.m_is_script ? 0 : videoSection;
            captureMode = data.m_is_script ? 2 : 3;
            initScriptTip();

            updateBottomPanel(true);
        }
    }


    private void resetMusic() {
        hasSubtitle = false;
        musicScriptPending = false;
        musicRes = null;
        themeMusic = null;
        selectedMusicId = -1;
        maxRecordSeconds = mTakeMode;
        videoSection = mCaptureCount;
        // -1 marks that no pre-music settings are held.
        mTakeMode = -1;
        mCaptureCount = -1;
        captureMode = 1;

        updateBottomPanel(false);
        updateRecorderSupport();

    }

    private void toggleMusicPlayback() {
        // This only stops playback; it does nothing when no music plays, and prefers the panel so
        // that all of its players stop.
        if (!isMusicPlaying()) {
            return;
        }
        if (musicView != null) {
            musicView.stopAllMusic();
        } else if (mediaPlayerHelper != null) {
            mediaPlayerHelper.stop();
        }
    }


    /**
     * Only while non-script music is active does a length change go into the saved value, so it
     * survives removing the music.
     */
    private void setSavedDuration(int duration) {
        if (hasSubtitle && pageMode == 2 && captureMode == 3) {
            mTakeMode = duration;
        }
    }

    private void setSavedSectionType(int type) {
        if (hasSubtitle && pageMode == 2 && captureMode == 3) {
            mCaptureCount = type;
        }
    }

    private void initMusicScriptCallback() {
        if (cameraCallback == null) {
            cameraCallback = new CameraMusicScriptCallback() {
                @Override
                public void onClose() {
                    exiting = false;
                    FrameworkUtils.closeView(getContext());
                }
            };
        }
    }

    private void showMusicScript(MusicRes2 data) {
        // The callback is prepared even when data is null, so later calls find it ready.
        initMusicScriptCallback();
        if (data == null) {
            return;
        }
        if (musicScriptView == null) {
            musicScriptView = new MusicScriptView(getContext());
            musicScriptView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        musicScriptView.setMusicScript(data);
        musicScriptView.setCameraMusicScriptCallback(cameraCallback);

        FrameworkUtils.showView(getContext(), musicScriptView, (FrameLayout.LayoutParams) musicScriptView.getLayoutParams());
        // The flag stays set while the script view is shown; its close callback clears it.
        exiting = true;
    }

    private void initScriptTip() {
        // The tip bar is built only once; leftBar being null is the guard.
        if (leftBar == null) {
            leftBar = new LinearLayout(getContext());
            leftBar.setOrientation(LinearLayout.VERTICAL);
            leftBar.setGravity(Gravity.CENTER_HORIZONTAL);
            leftBar.setVisibility(View.GONE);
            // -2 is WRAP_CONTENT and -1 is MATCH_PARENT in these layout params.
            FrameLayout.LayoutParams leftBarParams = new FrameLayout.LayoutParams(-2, -2);
            leftBarParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // On notched screens the status bar height is added so the tip clears the notch.
            leftBarParams.topMargin = DimenUtils.scaleSize(178) + (ShareData.m_HasNotch ? ShareData.m_realStatusBarHeight : 0);
            addView(leftBar, leftBarParams);

            scriptButton = new LinearLayout(getContext());
            scriptButton.setId(View.generateViewId());
            scriptButton.setClickable(true);
            scriptButton.setOrientation(LinearLayout.HORIZONTAL);
            scriptButton.setGravity(Gravity.CENTER);
            scriptButton.setOnTouchListener(clickListener);
            LinearLayout.LayoutParams scriptButtonParams = new LinearLayout.LayoutParams(-2, DimenUtils.scaleSize(90));
            leftBar.addView(scriptButton, scriptButtonParams);

            TextView tv_tips = new TextView(getContext());
            tv_tips.setBackground(DrawableUtils.createRoundDrawable(ColorUtils2.getColor(getContext(), R.color.page_camera_383838), DimenUtils.scaleWidth(36)));
            tv_tips.setText(getContext().getString(R.string.camera_music_script_tip));
            tv_tips.setTextColor(0xFFFFFFFF);
            tv_tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv_tips.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams tvTipParams = new LinearLayout.LayoutParams(DimenUtils.scaleWidth(210), DimenUtils.scaleHeight(72));
            scriptButton.addView(tv_tips, tvTipParams);

            ImageView iv_show_music_script = new ImageView(getContext());
            iv_show_music_script.setId(R.id.iv_show_music_script);
            iv_show_music_script.setPadding(DimenUtils.scaleWidth(8), 0, 0, 0);
            iv_show_music_script.setImageResource(R.drawable.ic_show_music_script);
            LinearLayout.LayoutParams showScriptImageParams = new LinearLayout.LayoutParams(-2, -2);
            scriptButton.addView(iv_show_music_script, showScriptImageParams);
            countdownText = new TextView(getContext());
            countdownText.setId(R.id.tv_music_tip);
            countdownText.setGravity(Gravity.CENTER);
            countdownText.setMaxWidth(DimenUtils.scaleWidth(1000));
            countdownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            countdownText.getPaint().setFakeBoldText(true);
            countdownText.setLineSpacing(DimenUtils.scaleHeight(16), 1.0f);
            applyTextStyle(videoRatio);
            LinearLayout.LayoutParams tipTextParams = new LinearLayout.LayoutParams(-2, -2);
            tipTextParams.topMargin = DimenUtils.scaleHeight(8);
            leftBar.addView(countdownText, tipTextParams);
        }

    }

}
