package com.elnenor.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.support.annotation.IntRange;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import cn.garmevio.tianutils.ShareData;
import com.elnenor.album.ui.AlbumDialog;
import com.elnenor.camera.helper.FilterHelper;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterPager;
import com.elnenor.camera.site.CameraPreviewSite;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.widget.CameraPermissionTip;
import com.elnenor.camera.widget.MusicView;
import com.elnenor.cameralib.callback.CameraCallback;
import com.elnenor.cameralib.callback.CameraStateCallback;
import com.elnenor.cameralib.render.DetectCallback;
import com.elnenor.cameralib.render.RenderCallback;
import com.elnenor.cameralib.thread.CameraThread;
import com.elnenor.face.IFace;
import com.elnenor.framework.FrameworkUtils;
import com.elnenor.framework.MyApplication;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gldraw.FilterDrawer;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.record.RecordManager;
import com.elnenor.render.RenderContext;
import com.elnenor.camera.RenderTask;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.IFilterRes;
import com.elnenor.resource.TeachLineRes2;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimatorUtils;
import com.elnenor.video.VideoRecorder;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.utils.VideoUtils;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 相机页 V2
 */
@SuppressLint("ViewConstructor")
public class CameraPageV2 extends AbsCameraPage
    implements CameraPageListener, CameraCallback, CameraStateCallback, DetectCallback<IFace>,
    RenderCallback {

    protected static int selectedMusicId = -1;
    public static boolean dialogDismissed;
    protected int pageMode = 1;
    protected static int REQUEST_CODE_ALBUM = 50445;

    protected int beautyStyle = -1;
    protected int lastFilterIndex = -1;
    protected int previewWidth, previewHeight;
    protected int lastShapeIndex = -1;
    private int beautyShapeState = -1;
    protected int lastMusicIndex = -1;
    protected int layoutBottom;
    protected MyCameraRenderView renderView;
    protected float aspectRatio;
    private float lastScale;
    protected VideoRecorder videoRecorder;
    protected String recordPath;
    protected Timer timer;
    protected CameraPermissionTip permissionTip;
    protected CameraBottomHelper cameraBottomHelper;
    protected CameraHeadController headController;
    protected CameraBottomController bottomController;
    private MusicView musicView;
    protected FilterPager filterAdapter;
    protected ArrayList<FilterAdapter.ItemInfo> filterItems; // 滤镜列表数据
    protected FilterRes2 currentFilter; // 当前选中的滤镜数据
    protected boolean flagFlipped;
    protected boolean blurEnabled; // 模糊开关
    protected int filterIndex;

    protected CameraCore cameraCore;
    private RecordManager.PageRecordListener pageRecordListener;
    private SpecialDetailBean.DataBean.ResultBean.ArticleListBean articleBean;
    private int themeId = -1; // 模板 id

    protected int cameraIndex2 = PatchPrefs.getCameraId();
    protected int lineSiteId;
    protected int rotationDegrees = 90;
    protected AlbumDialog albumDialog;
    protected int backTarget = -1;
    protected float zoom = 0f;
    protected boolean capturing = false;
    protected AtomicBoolean busyFlag = new AtomicBoolean(false);
    protected boolean cameraPaused = false;
    protected AtomicBoolean isFinishing = new AtomicBoolean(false);
    protected boolean exiting = false; // 是否正在退出中
    protected boolean backPending = false;
    protected boolean faceDetected = false;
    protected boolean dataReady = false;
    protected boolean faceDetectOn = true;
    protected boolean hasTeachLine = false;
    protected boolean hasMusic = false;
    protected boolean isTakingPhoto = false;
    protected int lastPendingMode = -1;
    protected MainHandler uiHandler;
    private boolean musicPanelOpen;
    private boolean autoAdvance;

    private ArrayList<VideoBean> videoBeans = new ArrayList<>();
    private AudioManager audioManager; // 音量
    private boolean countdownDone = false;

    protected int videoSection = 4;
    protected Bitmap previewBitmap;

    private int statusBarState = -1;
    private int savedUiVisibility = -1;
    private boolean isMirrored = false;
    private int minDuration = 500;

    private abstract static class FilterTask implements RenderTask<FilterDrawer> {}

    private static final class ShapeTask extends FilterTask {
        IShapeData shapeData;

        private ShapeTask() {
            super();
        }

        /**
         * Each task checks the drawer for null before applying its data, and each subclass reports
         * its own constant type.
         */
        @Override
        public void run(RenderContext context, FilterDrawer drawer) {
            if (drawer != null) {
                drawer.setShapeData(shapeData);
            }
        }

        public int getType() {
            return 4;
        }
    }

    private static final class BeautyTask extends FilterTask {
        IBeautyData beautyData;

        private BeautyTask() {
            super();
        }

        @Override
        public void run(RenderContext context, FilterDrawer drawer) {
            if (drawer != null) {
                drawer.setBeautyData(beautyData);
            }
        }

        public int getType() {
            return 3;
        }
    }

    protected static class StrengthTask extends FilterTask {
        /**
         * The annotation limits strength to 0..100 inclusive.
         */
        @IntRange(from = 0L, to = 100L)
        public int strength;

        protected StrengthTask() {
            super();
        }

        @Override
        public void run(RenderContext context, FilterDrawer drawer) {
            if (drawer != null) {
                drawer.setFilterStrength(strength);
            }
        }

        public int getType() {
            return 2;
        }
    }

    private static class ColorFilterTask extends FilterTask {
        public IColorFilterRes filterRes;

        private ColorFilterTask() {
            super();
        }

        @Override
        public void run(RenderContext context, FilterDrawer drawer) {
            if (drawer != null) {
                drawer.setColorFilter(filterRes);
                // Blur is on only when the resource is an IFilterRes that reports blur. Any other
                // resource, including null, turns blur off, because instanceof is false for null.
                drawer.setBlur(filterRes instanceof IFilterRes && ((IFilterRes) filterRes).getBlur());
            }
        }

        public int getType() {
            return 1;
        }
    }

    private static class AdjustTask extends FilterTask {
        /**
         * volatile makes a write from another thread visible to run without extra locking.
         */
        public volatile float value;

        private AdjustTask() {
            super();
        }

        @Override
        public void run(RenderContext context, FilterDrawer drawer) {
            if (drawer != null) {
                drawer.setAdjustValue(value);
            }
        }

        public int getType() {
            return 10;
        }
    }

    private interface BitmapCallback {
        @MainThread
        void onFail();

        @MainThread
        void onBitmap(Bitmap bitmap);
    }

    private interface IndexCallback extends PageCallback {
        void onIndexChanged(int index);
    }

    @Override
    public void onPause() {
        super.onPause();

        stopCountdown();

        setActive(false);
        hideToast();

        capturing = false;
        countdownDone = false;

        if (cameraCore != null) {
            // Message 33 is dropped before pausing so it cannot fire against a paused camera.
            removeHandlerMessage(33);
            cameraPaused = false;
            cameraCore.pause();
        }
        if (renderView != null) {
            renderView.pausePreview();
        }
        if (cameraBottomHelper != null) {
            cameraBottomHelper.pause();
        }
        // With the music panel open, only the flag is cleared and the music view is not suspended.
        if (musicPanelOpen) {
            musicPanelOpen = false;
        } else if (musicView != null) {
            musicView.suspend();
        }
        if (albumDialog != null) {
            albumDialog.dismiss();
            // Dismissing the album dialog also clears backTarget.
            backTarget = -1;
        }

        abandonAudioFocus();
        stopRecording();
        runBeautyInitAsync();
        if (faceDetectOn) applyStatusBar(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        setActive(true);
        refreshState();

        if (isMusicPanelShowing()) return;

        faceDetectOn = true;
        if (cameraCore != null) {
            cameraCore.resume();
        }
        // compareAndSet clears the flag as it tests it, so the bottom bar refreshes once per time
        // the flag is set, however many resumes follow.
        if (isFinishing.compareAndSet(true, false)) {
            cameraBottomHelper.refresh(true);
        }
        // The bars are hidden only when no mode is pending and this page is the current one.
        if (lastPendingMode == -1 && FrameworkUtils.getCurrentPage(getContext()) instanceof CameraPageV2) {
            applyStatusBar(View.GONE);
        }

        // The patch flow resumes only when no permission tip is shown, music is set and there is
        // no preview bitmap.
        if (permissionTip == null && hasMusic && previewBitmap == null) {
            if (isTakingPhoto && isPatchMode()) {
                removeHandlerMessage(18);
                sendHandlerMessage(18, 1000L);
            } else if (lastPendingMode == 2 || lastPendingMode == 5) {
                // This maps 2 to 0 and 5 to 3 before showing the patch view. The new value is
                // neither 2 nor 5, so a later resume does not reopen the view through this branch.
                lastPendingMode -= 2;
                showPatchView(lastPendingMode);
            }
        }

        // 重启预览，高于 16:9 的屏幕按 16:9 计算预览高度
        if (renderView != null) {
            int w = previewWidth;
            int h = previewHeight;
            // Screens taller than 16:9 render at a 16:9 height taken from the width. For example,
            // w=1080 with aspectRatio 2.0 gives renderH = round(1080 × 1.7777778) = 1920; at 16:9
            // or lower, previewHeight is used unchanged.
            int renderH = aspectRatio > 1.7777778f ? Math.round(w * 1.7777778f) : h;
            renderView.setPreviewSize(w, renderH, cameraIndex2);
            renderView.startPreview();

            CameraThread ct = getCameraThread();
            if (ct != null) {
                ct.setStateCallback((CameraStateCallback) this);
            }
        }

        if (cameraBottomHelper != null)
        {
            cameraBottomHelper.resume();
        }

        if (musicView != null) {
            musicView.resume();
        }

        refreshRenderState();

        applyFilter(currentFilter, true);
        // 标记为非退出状态
        exiting = false;
    }

    @Override
    public void onClose() {
        // closed makes this method run at most once; every later call returns here.
        if (closed) return;
        super.onClose();
        closed = true;
        runBeautyInitAsync();
        StatService.onPageEnd(MyApplication.getInstance(),
            getResources().getResourceEntryName(com.elnenor.camera21.R.integer.拍摄页));
        if (pageMode == 1) {
            MyBeautyStat.onPageEnd(com.elnenor.camera21.R.string.拍照_拍照页_主页面);
        } else if (pageMode == 2) {
            if (videoBeans != null && videoBeans.size() > 0) {
                MyBeautyStat.onPageEnd(com.elnenor.camera21.R.string.拍照_视频拍摄中页_主页面);
            } else {
                MyBeautyStat.onPageEnd(com.elnenor.camera21.R.string.拍照_视频页_主页面);
            }
        }
        setActive(false);
        // If no data came back, the status bar, the system UI flags and the status bar colour are
        // restored before the page goes away.
        if (!dataReady) {
            applyStatusBar(View.VISIBLE);
            ((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(0);
            ShareData.setStatusBarColor(getContext(), 0);
        }
        if (resetMusicOnClose) {
            selectedMusicId = -1;
        }
        // This is true when the site's runtime class is CameraPreviewSite or a supertype of it.
        // The music id is handed back as a param before being cleared. If resetMusicOnClose
        // already ran, the value passed is -1.
        if (site != null && site.getClass().isAssignableFrom(CameraPreviewSite.class)) {
            putParam("camera_preview_select_music_id", selectedMusicId);
            selectedMusicId = -1;
        }

        stopCountdown();
        releaseAudioManager();

        releaseRecorder();
        releaseMediaPlayer();
        releaseResources();
        clearFilterItems();
        VideoUtils.release();

        // Each member is released and then set to null, so the null checks elsewhere see a closed
        // page.
        if (cameraCore != null) {
            cameraCore.release();
            cameraCore = null;
        }

        if (permissionTip != null) {
            permissionTip.setCameraPermissionCallback(null);
            permissionTip = null;
        }

        if (renderView != null) {
            renderView.pausePreview();
            renderView.release();
            renderView = null;
        }

        if (cameraBottomHelper != null) {
            cameraBottomHelper.release();
            cameraBottomHelper = null;
        }

        if (uiHandler != null) {
            // A null token removes every pending message and posted runnable, including the
            // delayed ones queued by this page.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        if (albumDialog != null) {
            albumDialog.setOnDismissListener(null);
            albumDialog = null;
        }
        RecordManager.removePageRecordListener(pageRecordListener);
        Glide.get(getContext()).clearMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void clearFilterItems() {
        if (filterItems != null) filterItems.clear();
        if (filterAdapter != null) {
            filterAdapter.release();
        }
    }

    private void startSwitchThread(boolean useFrontCamera) {
        // Filter items are loaded off the main thread. The result and the camera flag (1 or 0) are
        // then delivered as message 20.
        new Thread(() -> sendCaptureMessage(useFrontCamera)).start();
    }

    private void sendCaptureMessage(boolean useFrontCamera) {
        sendDelayedMessage(20, useFrontCamera ? 1 : 0, 0,
            FilterHelper.loadFilterItems(getContext(), true, true, true), 0L);
    }

    private void applyFilterFlags() {
        if (filterItems != null && filterItems.size() > 0) {
            // The flags are copied only when the item with id -13 exists and is a NormalItemInfo.
            FilterAdapter.ItemInfo item = FilterHelper.findItem(getContext(), filterItems, -13);
            if (item instanceof FilterAdapter.NormalItemInfo) {
                FilterAdapter.NormalItemInfo normalItem = (FilterAdapter.NormalItemInfo) item;
                normalItem.blurEnabled = blurEnabled;
                normalItem.flagFlipped = flagFlipped;
            }
        }
    }

    private boolean closed;

    @Override
    public void onPageResume() {
        super.onPageResume();
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
    }

    @Override
    public void onPageResult(int nextPageId, HashMap<String, Object> params) {
        super.onPageResult(nextPageId, params);
        if (nextPageId == 44 || nextPageId == 45 || nextPageId == 20) {
            // After these pages return, the next applyStatusBar call is forced through instead of
            // being skipped as unchanged.
            savedUiVisibility = -1;
        }
        // The page runs its own resume pass before handling the result, and dataReady is cleared
        // after it.
        onResume();
        dataReady = false;
        switch (nextPageId) {
            case 44:
            case 45:
                int lineTo = 0;
                TeachLineRes2 selectLine = null;
                lineSiteId = nextPageId;
                clearFirstPatchFlag();
                if (params != null) {
                    Object lineToObj = params.get("key_line_to");
                    if (lineToObj != null && lineToObj instanceof Integer) {
                        lineTo = (int) lineToObj;
                    } else {
                        lineTo = 0;
                    }
                    Object selectLineObj = params.get("key_select_line");
                    if (selectLineObj != null && selectLineObj instanceof TeachLineRes2) {
                        selectLine = (TeachLineRes2) selectLineObj;
                    }
                    // A lineTo of 1 applies the line. A lineTo of 2 shows the line view first and
                    // then applies it. A lineTo of 0 only records the theme id, and only if a line
                    // was passed.
                    if (lineTo == 1) {
                        applyTeachLine(selectLine, true);
                    } else if (lineTo == 2) {
                        setTeachLineShown(true);
                        applyTeachLine(selectLine, true);
                    } else if (lineTo == 0 && selectLine != null) {
                        themeId = selectLine.getThemeId();
                    }
                }
                break;
            case 57:
                if (params != null) {
                    Object videoObj = params.get("key_video_bean");
                    if (videoObj != null && videoObj instanceof VideoBean) {
                        VideoBean videoBean = (VideoBean) videoObj;
                        if (videoSection == 1) {
                            // In section mode 1 the recorder keeps only what is left after this
                            // clip. If that remainder is under minDuration (500 ms), the clip
                            // takes the whole recorded time and the recorder drops to 0. For
                            // example, 10000 − 9700 = 300 gives the clip 10000 and the recorder 0,
                            // while 10000 − 6000 leaves 4000 on the recorder. This path needs
                            // videoRecorder to be non-null.
                            long duration = videoRecorder.getDuration() - videoBean.duration;
                            if (duration < minDuration) {
                                videoBean.duration = videoRecorder.getDuration();
                                videoRecorder.setDuration(0);
                            } else {
                                videoRecorder.setDuration(duration);
                            }
                        } else {
                            videoBean.duration = videoRecorder.getDuration();
                        }
                        // This reads the duration after the adjustment above: the remainder (or 0)
                        // in section mode 1, and the full recorded time otherwise.
                        videoBean.leftDuration = videoRecorder.getDuration();
                        videoBean.isFromCamera = true;
                        videoBean.isFinish = false;
                        addVideoBean(videoBean);
                        refreshVideoProgress();
                        // The stats page switch happens only when the first clip is added.
                        if (videoBeans != null && videoBeans.size() == 1) {
                            MyBeautyStat.onPageEnd(com.elnenor.camera21.R.string.拍照_视频页_主页面);
                            MyBeautyStat.onPageStart(com.elnenor.camera21.R.string.拍照_视频拍摄中页_主页面);
                        }
                        // exiting blocks the back key and intercepts touches until recording
                        // starts. Recording is started 20 ms later through the handler.
                        if (autoAdvance) {
                            exiting = true;
                            postHandlerTask(() -> reloadLines(), 20);
                        }
                    }
                }
                break;
            case 74:
            case 73: {
                boolean needRefresh = false;
                int selectThemeId = -1;
                if (params != null) {
                    Object needRefreshObj = params.get("need_refresh");
                    if (needRefreshObj != null && needRefreshObj instanceof Boolean) {
                        needRefresh = (boolean) needRefreshObj;
                    }
                    Object selectThemeIdObj = params.get("key_theme_art_id");
                    if (selectThemeIdObj != null && selectThemeIdObj instanceof Integer) {
                        selectThemeId = (int) selectThemeIdObj;
                    }
                }
                // Items are reloaded only on request. The adapter is created lazily, or reset
                // before it gets the new list.
                if (needRefresh) {
                    filterItems = FilterHelper.loadFilterItems(getContext(), false, true, true);
                    if (filterAdapter == null) {
                        filterAdapter = new FilterPager();
                        filterAdapter.setItems(filterItems);
                    } else {
                        filterAdapter.reset();
                        filterAdapter.setItems(filterItems);
                    }

                    filterIndex = filterAdapter.findPosition(REQUEST_CODE_ALBUM);
                    if (filterItems != null && filterItems.size() > 0) {
                        FilterAdapter.ItemInfo item = filterItems.get(0);
                        if (item instanceof FilterAdapter.NormalItemInfo) {
                            // Here the blur and flip flags go to the first item; applyFilterFlags
                            // targets item -13 instead.
                            FilterAdapter.NormalItemInfo normalItem = (FilterAdapter.NormalItemInfo) item;
                            normalItem.blurEnabled = blurEnabled;
                            normalItem.flagFlipped = flagFlipped;
                        }
                    }
                    if (bottomController != null && bottomController.filterPanel != null) {
                        bottomController.filterPanel.setData(filterItems);
                        if (selectThemeId != -1) {
                            // selectThemeId is copied to a local for the lambda. Selection waits
                            // 200 ms after setData.
                            int themeId = selectThemeId;
                            postDelayed(() -> selectLineItem(themeId), 200);
                        }
                    }
                }
                break;
            }
        }
    }

    private void reloadLines() {
        startVideoRecord(false);
    }

    private void selectLineItem(int itemId) {
        // bottomController is dereferenced without a check, so it must be non-null when this runs.
        if (bottomController.filterPanel != null && bottomController.filterPanel.filterList != null) {
            bottomController.filterPanel.filterList.CancelSelect();
            bottomController.filterPanel.filterList.SetSelectByUri(itemId, 1);
        }
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is swallowed while a pending mode is set with no permission tip. While
                // exiting it is consumed without calling onBack, so back never reaches the
                // activity here.
                if (lastPendingMode != -1 && permissionTip == null) return true;
                if (!exiting) onBack();
                return true;
            default:
                break;
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // In photo mode during capture, these keys only close popups and are consumed. In
                // video mode (pageMode 2) they change the music volume instead.
                if (capturing && renderView != null && !exiting && lastPendingMode == -1 && pageMode != 2) {
                    headController.closePopups();
                    updateBottomState();
                    return true;
                }
                if (pageMode == 2) {
                    initAudioManager();
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE :
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    showVolumeProgress();
                    return true;
                }
                break;
        }
        return super.onActivityKeyDown(keyCode, event);
    }

    /**
     * 相机页 activity onActivityResult
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!(FrameworkUtils.getCurrentPage(getContext()) instanceof CameraPageV2)) {
            return super.onActivityResult(requestCode, resultCode, data);
        }
        return super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While exiting, or once a face is detected, every touch is taken from the children.
        return exiting || faceDetected || super.onInterceptTouchEvent(ev);
    }

    /**
     * This returns true in patch mode, or exactly once after dialogDismissed was set. The flag is
     * cleared here, so whichever of the visibility or focus callbacks runs first consumes it.
     */
    private boolean shouldSkipWindow() {
        if (isPatchMode()) {
            return true;
        }
        if (dialogDismissed) {
            dialogDismissed = false;
            return true;
        }
        return false;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // 窗口隐藏时显示状态栏和导航栏，窗口显示时隐藏
        if (shouldSkipWindow()) {
            applyStatusBar(visibility == View.GONE ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && shouldSkipWindow()) {
            // Clearing the saved value makes the hide go through even if GONE was the last value
            // recorded.
            savedUiVisibility = -1;
            applyStatusBar(View.GONE);
        }
    }

    private void applyStatusBar(int visibility) {
        // A repeated request for the visibility already applied is skipped. Setting
        // savedUiVisibility to -1 is the only way to force the same value through again.
        if (visibility != savedUiVisibility) {
            int state = ShareData.showOrHideStatusAndNavigation(getContext(), visibility == View.VISIBLE,
                statusBarState, visibility == View.VISIBLE, ShareData.m_HasNotch);
            // Only the first hide records the state returned by ShareData. Later calls pass that
            // stored state back in, so it is not overwritten.
            if (statusBarState == -1 && visibility == View.GONE) {
                statusBarState = state;
            }
            savedUiVisibility = visibility;
        }
    }

    private void setTeachLineShown(boolean teachLineShown) {
        if (teachLineShown) {
            backPending = true;
            if (headController != null) headController.setItemVisible(true, 11);
        } else {
            backPending = false;
            if (headController != null) {
                headController.setItemVisible(false, 11);
                headController.topBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setRecordingMode(boolean isRecording) {
        if (isRecording) {
            if (videoSection == 1) {
                bottomController.recordButton.startProgress(2, 0.0f, 1.0f);
                bottomController.setItemVisible(false, 2);
            } else {
                bottomController.recordButton.startProgress(3, 0.0f, 1.0f);
                bottomController.setItemVisible(true, 1);
            }
            ArrayList<View> views = new ArrayList<>();
            // Only bars that are currently visible are faded out. They are set to GONE when the
            // 200 ms fade ends, so they stay hidden after the alpha reaches 0.
            if (headController.getVisibility() == View.VISIBLE) {
                views.add(headController);
            }
            if (bottomController.modeBar.getVisibility() == View.VISIBLE) {
                views.add(bottomController.modeBar);
            }
            if (bottomController.tipView != null && bottomController.tipView.getVisibility() == View.VISIBLE) {
                views.add(bottomController.tipView);
            }
            if (bottomController.shutterBar != null && bottomController.shutterBar.getVisibility() == View.VISIBLE) {
                views.add(bottomController.shutterBar);
            }
            if (bottomController.isSideShown()) {
                if (bottomController.leftView != null && bottomController.leftView.getVisibility() == View.VISIBLE) {
                    views.add(bottomController.leftView);
                }
                if (bottomController.rightView != null && bottomController.rightView.getVisibility() == View.VISIBLE) {
                    views.add(bottomController.rightView);
                }
            }
            AnimatorSet animatorSet = AnimatorUtils.alphaAnimator(views.toArray(new View[views.size()]),
                new float[]{1f, 0f});
            if (animatorSet != null) {
                animatorSet.setDuration(200);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        for (View v : views) {
                            if (v != null) v.setVisibility(View.GONE);
                        }
                    }
                });
                animatorSet.start();
            }
            updateMusicTiming();
            updateSubtitleBar(false);
            // The recorder reports milliseconds; for example, 12500 is formatted from 12.5
            // seconds.
            bottomController.setRecordTime(VideoUtils.formatSeconds(videoRecorder.getDuration() * 1.0f / 1000));
        } else {
            bottomController.recordButton.reset();
            ArrayList<View> views = new ArrayList<>();
            // Only hidden bars are faded in. They are made VISIBLE when the fade starts so that
            // the alpha change can be seen.
            if (headController.getVisibility() != View.VISIBLE) {
                views.add(headController);
            }
            if (bottomController.modeBar.getVisibility() != View.VISIBLE) {
                views.add(bottomController.modeBar);
            }
            if (bottomController.shutterBar != null && bottomController.shutterBar.getVisibility() != View.VISIBLE) {
                views.add(bottomController.shutterBar);
            }
            AnimatorSet animatorSet = AnimatorUtils.alphaAnimator(views.toArray(new View[views.size()]),
                new float[]{0f, 1f});
            if (animatorSet != null) {
                animatorSet.setDuration(200);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        for (View v : views) {
                            if (v != null) v.setVisibility(View.VISIBLE);
                        }
                    }
                });
                animatorSet.start();
            }
            if (bottomController.hintView != null) bottomController.hintView.setVisibility(View.GONE);
            // With no clips, the album, mode, filter and beauty entries return. Once a clip exists
            // they stay hidden and item 2 is shown.
            if (videoBeans.size() == 0) {
                bottomController.setItemVisible(false, 1);
                bottomController.setAlbumVisible(true);
                bottomController.setModeVisible(true);
                if (bottomController.hasFilterEntry()) bottomController.setFilterEntryVisible(true);
                if (bottomController.hasBeautyEntry()) bottomController.setBeautyEntryVisible(true);
            } else {
                bottomController.setItemVisible(true, 2);
                bottomController.setItemEnabled(true, 5);
                bottomController.setAlbumVisible(false);
                bottomController.setModeVisible(false);
                if (bottomController.hasFilterEntry()) bottomController.setFilterEntryVisible(false);
                if (bottomController.hasBeautyEntry()) bottomController.setBeautyEntryVisible(false);
            }
            updateMusicTiming();
            updateSubtitleBar(true);
        }
    }

    @Nullable
    private TeachLineRes2 buildTeachLine() {
        // Returns null when there is no article or no composition line.
        if (articleBean == null || articleBean.getComposition_line() == null) {
            return null;
        }
        TeachLineRes2 teachLine = new TeachLineRes2();
        teachLine.m_id = 0;
        teachLine.m_ratio = articleBean.getComposition_line().getScale();
        // Any ratio other than 1:1, 3:4 or 9:16 sets isMirrored. A null ratio leaves it unchanged,
        // and nothing here resets it.
        if (teachLine.m_ratio != null && !teachLine.m_ratio.equals("1:1") &&
            !teachLine.m_ratio.equals("3:4") && !teachLine.m_ratio.equals("9:16")) {
            isMirrored = true;
        }
        teachLine.m_source = articleBean.getComposition_line().getMaterialImg();
        teachLine.m_cover = articleBean.getComposition_line().getComposeImg();
        return teachLine;
    }

}
