package com.elnenor.camera2;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.IntRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.media.camera.callback.CameraCallback;
import app.media.camera.callback.PreviewCallback;
import app.media.camera.device.CameraHandler;
import app.media.camera.device.CameraInstance;
import app.media.RecordController;
import app.util.time.TimeFormat;

import com.elnenor.camera.CameraConfig;
import com.elnenor.camera.CameraControllerGroup;
import com.elnenor.camera.CameraMaskController;
import com.elnenor.camera.LifecycleCallback;
import com.elnenor.camera.OrientationSensor;
import com.elnenor.camera.PanelCallback;
import com.elnenor.camera.filter.FilterBuilder;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.PositionIndexMap;
import com.elnenor.camera.site.CameraPageSite;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.ui.VLogAlbumView;
import com.elnenor.camera.widget.BrightnessBar;
import com.elnenor.camera.widget.CameraFilterView;
import com.elnenor.camera.widget.CameraPermissionTip;
import com.elnenor.cameralib.render.FaceDetectCallback;
import com.elnenor.cameralib.render.PixelBufferCallback;
import com.elnenor.framework.MyApplication;
import com.elnenor.framework.PageHost;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.gldraw.RenderManager;
import com.elnenor.image.ImageFrame;
import com.elnenor.render.CameraSurfaceView;
import com.elnenor.render.RenderTask;
import com.elnenor.render.RenderThread;
import com.elnenor.resource.ResType;
import com.elnenor.resource.ResourceInitializer;
import com.elnenor.resource2.TeachLineRes;
import com.elnenor.resource2.manager.ResManager;
import com.elnenor.setting.AppUserMode;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.TimeLogger;
import com.elnenor.video.bean.VideoBean;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 相机主页面 - 相机控制布局
 *
 * 管理相机预览、拍照、录像等核心功能
 */
public class CameraLayout extends FrameLayout implements CameraCallback, PreviewCallback, LifecycleCallback, FaceDetectCallback, PixelBufferCallback {
    /**
     * Static, so the chosen camera id is shared across instances. The value 1 selects the mirror
     * handling in createBitmapFromBuffer.
     */
    protected static int sCameraFp = 1;
    protected static String sFlashMode = "off";
    //用户选择的滤镜的id
    protected static int filterId;
    protected RecordController recorder;
    protected int previewTopOffset;
    protected Timer countdownTimer;
    protected int pictureMode;
    protected LayoutHandler handler;
    protected MyCameraRenderView mPreviewSurface;
    protected BrightnessBar brightnessBar;
    private AudioManager audioManager;
    protected CameraPermissionTip permissionTip;
    protected CameraControllerGroup cameraController;
    protected CameraMaskController maskController;
    protected CameraHeadController headController;
    protected CameraBottomController bottomController;
    private OrientationSensor backgroundTask;
    private GestureDetector m_GestureDetector;
    protected PositionIndexMap filterAdapter;
    protected ArrayList<FilterAdapter.ItemInfo> filterItems;
    private PanelCallback panelCallback;
    protected boolean vignetteEnabled;
    private View.OnTouchListener touchListener;
    protected int mSiteId;
    protected boolean blurEnabled;
    protected int beautyLevel;
    long startTime;
    private int mOrientation;
    private BeautyState beautyState;
    private TeachLineRes teachLine;
    private boolean hasPendingParams;
    protected boolean capturing;
    private float lastLeftY;
    public boolean isCapturing = false;
    protected boolean isRecording = false;
    protected boolean autoSave = true;
    protected boolean enableOrientation = true;
    protected boolean keepFrontMirror = true;
    protected int captureAngle = 90;
    /**
     * 1 and 2 select the photo and video paths, matching the tab toasts in setCameraMode.
     */
    protected int cameraMode = 2;
    protected int previousCameraMode = 2;
    protected int pictureRatioType = 1;
    protected boolean captureEnabled = false;
    protected AtomicBoolean frameBusy = new AtomicBoolean(false);
    protected boolean cameraReady = false;
    protected AtomicBoolean readyFlag = new AtomicBoolean(true);
    protected AtomicBoolean isFocusing = new AtomicBoolean(false);
    protected AtomicBoolean isFlashPending = new AtomicBoolean(false);
    protected boolean exiting = false;
    protected boolean pictureTaken = false;
    protected boolean animating = false;
    protected boolean hasPendingAction = false;
    protected boolean faceTrackPaused = false;
    protected boolean isMusicReady = false;
    /**
     * -1 means no capture in progress, and the shutter, face tracking and mode switching all check
     * for it.
     */
    protected int captureState = -1;
    protected int videoRatioType = 1;
    /**
     * -1 means no countdown is running.
     */
    protected int countdownSeconds = -1;
    protected HashMap<String, Object> extraParams = new HashMap<>();
    protected int filterAlpha = -1;
    private int filterValue = -1;
    private int bufferIndex = 0;
    private volatile boolean isAppPaused = false;
    private int frameHeight = 0;
    private boolean isAnimation = false;
    private int defaultAlpha = 25;
    private int recordState = 0;
    ArrayList<VideoBean> tempVideoList = new ArrayList<>();
    boolean isAnimating = false;
    private int lastOrientationAngle = 0;
    private boolean needReloadResources = false;
    private int defaultDelay = 500;
    @NonNull
    private PageHost<CameraPageSite> pageManager;
    private boolean isDestroyed;

    protected static class IntensityEffect extends EffectTask {
        @IntRange(from = 0, to = 100)
        public int level;

        protected IntensityEffect() {
            super();
        }

        /**
         * Runs on the render thread. The level is in the range 0 to 100, and nothing happens
         * without a manager.
         */
        @Override
        public void apply(RenderThread thread, RenderManager manager) {
            if (manager != null) {
                manager.setFilterResAlpha(level);
            }
        }

        public int getFilterType() {
            return 2;
        }
    }

    private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    }

    private interface BitmapCallback {
        @MainThread
        void onBitmap(Bitmap bitmap);

        @MainThread
        void prepare();
    }

    /**
     * Drops entries whose file no longer exists. Returns true only if at least one clip survives.
     * A null or empty list returns false without showing the dialog.
     */
    private boolean removeMissingVideos() {
        if (tempVideoList != null && !tempVideoList.isEmpty()) {
            int videoListSize = tempVideoList.size();
            Iterator<VideoBean> iterator = tempVideoList.iterator();
            int deleteSize = 0;
            while (iterator.hasNext()) {
                VideoBean next = iterator.next();
                if (!(FileUtil.isExistingFile(next.path))) {
                    deleteSize++;
                    iterator.remove();
                }
            }
            // When every clip is gone, the list is cleared at once and the dialog runs later on
            // the UI thread.
            if (videoListSize == deleteSize) {
                post(this::showConfirmDialog);
                //清除临时数据
                clearTempVideos();
                return false;
            }
            return true;
        }
        return false;
    }

    private void openLineSite() {
        // Requires a chosen teach line. Restoring the UI on resume is turned off before the camera
        // pauses.
        if (pageManager.getSite() != null && teachLine != null) {
            getIPageImpl().restoreUiOnResume = false;
            showToastRes(com.elnenor.camera21.R.string.拍摄页_拍照页_选择构图线);
            pauseCamera();
            HashMap<String, Object> params = new HashMap<>();
            pageManager.getSite().openLineImage(getContext(), params);
        }
    }

    private ImageFrame buildImageFrame(int dataType, byte[] data, @NonNull Point size) {
        ImageFrame frame = new ImageFrame();
        frame.dataType = dataType;
        frame.data = data;
        frame.width = size.x;
        frame.height = size.y;
        frame.rotation = getPictureRotate();
        frame.flip = getPictureFlip();
        frame.ratio = getPictureRatio();
        frame.offsetY = getPictureOffsetY();
        frame.screenRotation = getPictureScreenRotate();
        frame.mode = pictureMode;
        return frame;
    }

    private void releaseAudio() {
        releaseAudioFocus();
        if (audioManager != null) {
            audioManager = null;
        }
    }

    private void openCompositionSite() {
        if (pageManager.getSite() != null) {
            getIPageImpl().restoreUiOnResume = false;
            showToastRes(com.elnenor.camera21.R.string.拍摄页_拍照页_选择构图线);
            showErrorRes(com.elnenor.camera21.R.string.拍照_拍照页_选择构图);
            pauseCamera();
            HashMap<String, Object> params = new HashMap<>();
            pageManager.getSite().openCameraLine(getContext(), params);
        }
    }

    /**
     * Converts a read-back pixel buffer into a capture Bitmap, or returns null when the buffer is
     * null or either side is zero. The crop rectangle is taken in source rows before the matrix is
     * applied, so cropY counts from the first row of the buffer.
     */
    @Nullable
    private Bitmap createBitmapFromBuffer(IntBuffer buffer, int width, int height) {
        Bitmap bitmap;
        if (buffer != null && width != 0 && height != 0) {
            System.gc();
            ((Buffer) buffer).rewind();
            Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            source.copyPixelsFromBuffer(buffer);
            Matrix matrix = new Matrix();
            // 垂直翻转，条件满足时同时水平翻转
            if (!keepFrontMirror && sCameraFp == 1) {
                matrix.postScale(-1.0F, -1.0F);
            } else {
                matrix.postScale(1.0F, -1.0F);
            }
            int cropY = 0;
            int cropHeight;
            if (pictureRatioType == 2) {
                // 扣除顶部偏移后，裁成不高于宽度的区域
                int offset = previewTopOffset;
                // Crops to a region no taller than the width after removing the top offset. With
                // width 1080, height 1920 and offset 200, cropHeight is 1080 and cropY is 1920 -
                // 200 - 1080 = 640. With height 1200 and offset 200, cropHeight is 1000 and cropY
                // is 0.
                if (height - offset < width) {
                    cropHeight = height - offset;
                } else {
                    cropHeight = width;
                }
                int y = height - offset - cropHeight;
                // A negative start would make createBitmap throw, so cropY then stays at 0.
                if (y >= 0) {
                    cropY = y;
                }
            } else {
                cropHeight = height;
            }
            if (captureState == -1) {
                int angle = captureAngle;
                // An angle of 90 adds no rotation. For 270 the turn is 180. For 0 or 180 the turn
                // is the angle + 90 on the unmirrored sCameraFp 1 path, where both axes are
                // already flipped, and the angle - 90 otherwise, so 0 becomes 90 there and -90
                // elsewhere.
                if (angle == 0 || angle == 180 || angle == 270) {
                    matrix.postRotate(!keepFrontMirror && sCameraFp == 1 && angle % 180 == 0 ? angle + 90 : angle - 90);
                }
            }
            bitmap = Bitmap.createBitmap(source, 0, cropY, width, cropHeight, matrix, true);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    private void showContrastTip() {
        String txt = getResources().getString(com.elnenor.camera21.R.string.page_camera_filter_user_contrast_tips);
        showCenterTip(txt);
    }

    private void onTipDismissed(DialogInterface dialogInterface) {
        if (headController != null && headController.getPatchCameraTipView() != null) {
            View view = headController.getPatchCameraTipView();
            Object tag = view.getTag();
            // Only a Boolean tag restores visibility. Any other tag leaves the view as it is.
            if (tag instanceof Boolean) {
                view.setVisibility((boolean) tag ? View.VISIBLE : View.GONE);
            }
        }
        CameraPageV3.backPressPending = true;
    }

    private void clearFilterList() {
        filterItems = null;
        if (filterAdapter != null) {
            filterAdapter.release();
        }
    }

    private void openThemeSite() {
        if (pageManager.getSite() != null) {
            if (extraParams != null && extraParams.containsKey("key_theme_art_id")) {
                pageManager.getSite().openResourceShop(getContext(), extraParams);
            }
        }
    }

    @Nullable
    private Object getPageParam(String key) {
        return pageManager.getExtra(key);
    }

    private void releaseRecorder() {
        // Callbacks are detached before release so the stopped recorder reports nothing back here.
        if (recorder != null) {
            recorder.stopRecord();
            recorder.setCallback(null);
            recorder.setOnRecordListener(null);
            recorder.release();
            recorder = null;
        }
    }

    private void openFilterSite() {
        if (pageManager.getSite() != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("key_res_type", ResType.FILTER);
            pageManager.getSite().openResourceShopLite(getContext(), params);
        }
    }

    @Override
    public ArrayList detectFaces(byte[] yuvData, int width, int height, int rotation, boolean mirror, int screenW, int screenH) {
        if (!faceTrackPaused && !isMusicReady && captureState == -1) {
            return PocoFaceTracker.getInstance().trackFaces2(yuvData, width, height, rotation, mirror, screenW, screenH);
        }
        return null;
    }

    /**
     * 返回true表示切换成功
     */
    public boolean setCameraMode(int mode) {
        headController.hideMenu();
        cancelCountdown();
        if (cameraMode == mode) return false;
        if (mode == 2) {
            // Video mode is refused while music is ready or a capture is in progress, and the tab
            // strip is set back to the current mode.
            if (isMusicReady || captureState != -1) {
                ((CameraPageV3) pageManager.getIPageImpl()).setTabStripTab(cameraMode);
                //不能切换到拍视频
                return false;
            }
            showMaskHint(getResources().getString(com.elnenor.camera21.R.string.camera_page_tab_tape_video));
        } else if (mode == 1) {
            showMaskHint(getResources().getString(com.elnenor.camera21.R.string.camera_page_tab_tape_photo));
        }
        boolean iCloseFromCapture = false;
        // This must be computed before previousCameraMode is overwritten below.
        if (isCapturing && previousCameraMode == cameraMode) {
            iCloseFromCapture = true;
        }

        previousCameraMode = cameraMode;
        cameraMode = mode;

        //保存上次的摄像头id
        if (previousCameraMode == 2) {
            CameraConfig.putInt(getContext(), "video_lastCameraId", sCameraFp);
        } else if (previousCameraMode == 1) {
            CameraConfig.putInt(getContext(), "lastCameraId", sCameraFp);
        }

        if (cameraMode == 2) {
            sCameraFp = CameraConfig.getInt(getContext(), "video_lastCameraId");

            // Leaving a capture forces camera id 1 and ignores the saved value.
            if (iCloseFromCapture) {
                sCameraFp = 1;
            }
        } else if (cameraMode == 1) {
            sCameraFp = CameraConfig.getInt(getContext(), "lastCameraId");

            if (iCloseFromCapture) {
                sCameraFp = 1;
            }
        }

        return true;
    }

    public void clearTempVideos() {
        if (tempVideoList != null) {
            tempVideoList.clear();
        }
        resetBottomPanel();
    }

    @Override
    public void onPreviewSizeChanged(int previewWidth, int previewHeight) {
        PocoFaceTracker.getInstance().resetTracker(previewWidth, previewHeight);
    }

    /**
     * Returns true when the key is consumed. Back is swallowed only while a capture is in progress
     * and no permission tip is held.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (captureState != -1 && permissionTip == null) {
                return true;
            }

            return false;
        }

        // In photo mode these keys act as the shutter once capture is enabled. In video mode they
        // change the music volume, and the camera key lowers it because only volume-up raises it.
        // Otherwise they are passed on.
        if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (captureEnabled && mPreviewSurface != null && !exiting && captureState == -1 && cameraMode != 2) {
                headController.hideMenu();
                handleShutterState();
                return true;
            }
            if (cameraMode == 2) {
                ensureAudioManager();
                final int direction = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
                final int flags = AudioManager.FLAG_PLAY_SOUND;
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, flags);
                onVolumeChanged();
                return true;
            }
        }

        return false;
    }

    public void onUserModeChanged(@Nullable AppUserMode oldMode, @NonNull AppUserMode newMode) {
        // Runs when the mode changes or when a reload was forced. The force flag is cleared first,
        // so it applies only once.
        if (oldMode != newMode || needReloadResources) {
            needReloadResources = false;
            showLoading(true);
            if (cameraController != null) {
                cameraController.reset();
            }
            // Resources are switched to the new mode before the filter list is rebuilt by the
            // posted reload. The old list and adapter are dropped first so nothing reads stale
            // entries.
            ResourceInitializer.init(MyApplication.getInstance().getApplicationContext(), newMode);
            ResManager.switchUserMode(MyApplication.getInstance(), newMode);
            if (filterItems != null) {
                filterItems.clear();
                filterItems = null;
            }
            if (filterAdapter != null) {
                filterAdapter.release();
                filterAdapter = null;
            }
            postRunnable(() -> reloadFilterList());
            // Each user mode keeps its own saved filter id.
            if (newMode == AppUserMode.female) {
                filterId = CameraConfig.getInt(getContext(), "cameraFilterId");
            } else {
                filterId = CameraConfig.getInt(getContext(), "male_cameraFilterId");
            }
            applyFilter(true, filterId);
            RenderThread renderThread = getRenderThread();
            if (renderThread != null) {
                renderThread.queueEvent((RenderTask<RenderManager>) (thread, manager) -> applyUserModeOnRender(newMode, thread, manager));
            }
            postRunnable(() -> updateUiForUserMode(newMode));
            postRunnable(() -> refreshAfterUserModeChange());
            postDelayedOnUi(() -> finishUserModeChange(), 600L);
        }
    }

    /**
     * Called off the UI thread. Zero-sized or null reads are dropped, and the rest are posted to
     * the UI thread.
     */
    @Override
    public void onPixelsRead(IntBuffer buffer, int width, int height) {
        if (buffer != null && width != 0 && height != 0) {
            postDelayedOnUi(() -> handlePixelBuffer(buffer, width, height), 0L);
        }
    }

    /**
     * Returns true only when the page should exit, and exiting is set at that point. Each earlier
     * false means back was used up by a panel, the clip list, recording, a pending site jump or a
     * running countdown, in that order.
     */
    public boolean onBack() {
        if (interceptBackByPanel()) {
            return false;
        }
        if (interceptBackByVideos()) {
            return false;
        }
        if (recordState != 0) {
            return false;
        }
        if (hasPendingAction) {
            if (cameraMode == 1) {
                int siteId = mSiteId;
                // Sites 44 and 45 reopen their line picker only in photo mode. In any case the
                // pending action is cleared once.
                if (siteId == 44) {
                    openCompositionSite();
                    clearPendingAction();
                    return false;
                }
                if (siteId == 45) {
                    openLineSite();
                    clearPendingAction();
                    return false;
                }
            }
            clearPendingAction();
        }
        if (countdownTimer != null && countdownSeconds != -1) {
            cancelCountdown();
            return false;
        }
        if (cameraMode == 1) {
            showToastRes(com.elnenor.camera21.R.string.拍摄页_拍照页_退出拍照页);
        } else if (cameraMode == 2) {
            showToastRes(com.elnenor.camera21.R.string.拍摄页_拍视频主页面_退出拍视频页);
        }
        exiting = true;
        return true;
    }

    /**
     * The list is removed from params so a later call with the same map does not add the clips
     * twice.
     */
    public void restoreTempVideos(int siteId, HashMap<String, Object> params) {
        if (params != null) {
            Object object = params.remove("camera_preview_temp_video_list");
            if (object instanceof ArrayList) {
                ArrayList<VideoBean> list = (ArrayList<VideoBean>) object;
                tempVideoList.addAll(list);
            }
        }

        if (!tempVideoList.isEmpty()) {
            VLogAlbumView vlogAlbumView = bottomController.vlogAlbumView;
            if (vlogAlbumView != null) {
                vlogAlbumView.setNum(tempVideoList.size());
            }
        }
    }

    /**
     * Idempotent: only the first call tears down. The handler is cleared last, so messages queued
     * by the steps above are dropped.
     */
    public void release() {
        if (isDestroyed) return;
        isDestroyed = true;
        isAppPaused = false;
        updateBeautyShape();
        if (cameraMode == 1) {
            showPageTitle(com.elnenor.camera21.R.string.拍照_拍照页_主页面);
        } else if (cameraMode == 2) {
            showPageTitle(com.elnenor.camera21.R.string.拍照_视频页_主页面);
        }
        cancelCountdown();
        releaseAudio();
        releaseRecorder();
        saveCameraState();
        clearFilterList();

        TimeFormat.reset();

        if (backgroundTask != null) {
            backgroundTask.release();
            backgroundTask = null;
        }
        if (permissionTip != null) {
            permissionTip.setCameraPermissionCallback(null);
            permissionTip = null;
        }

        if (mPreviewSurface != null) {
            mPreviewSurface.pause();
            mPreviewSurface.stopRendering();
            mPreviewSurface = null;
        }

        if (cameraController != null) {
            cameraController.startAll();
            cameraController = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void showPageTitle(@StringRes int resId) {
        pageManager.getIPageImpl().showToastLong(resId);
    }

    /**
     * States 1 and 4 block normal picture handling in onPictureTaken.
     */
    protected boolean isCaptureLocked() {
        return captureState == 1 || captureState == 4;
    }

    /**
     * Sites 44, 45 and 20 also reset UI visibility. The camera resumes for every site.
     */
    public void handlePageResult(int siteId, HashMap<String, Object> params) {
        if (siteId == 44 || siteId == 45 || siteId == 20) {
            getIPageImpl().resetUiVisibility();
        }
        resumeCamera();
        animating = false;
        if (siteId == 44 || siteId == 45) {
            if (siteId == 44) {

                showPageTitle(com.elnenor.camera21.R.string.拍照_拍照页_选择构图);
            }
            mSiteId = siteId;
            restoreLineUi();
            if (params != null) {
                int lineTo = 0;
                TeachLineRes select = null;
                Object key_line_to = params.get("key_line_to");
                if (key_line_to instanceof Integer) {
                    lineTo = (int) key_line_to;
                }
                Object key_line_style = params.get("key_select_line");
                if (key_line_style instanceof TeachLineRes) {
                    select = (TeachLineRes) key_line_style;
                }
                // lineTo 1 applies the chosen line, 2 also sets the head controller state, and 0
                // only remembers the theme id of the selection.
                if (lineTo == 1) {
                    applyTeachLine(select, true);
                } else if (lineTo == 2) {
                    setHeadControllerState(true);
                    applyTeachLine(select, true);
                } else if (lineTo == 0) {
                    if (select != null) {
                        filterValue = select.getThemeId();
                    }
                }
            }
        } else if (siteId == 73 || siteId == 74) {
            boolean needRefresh = false;
            int select = -1;
            if (params != null) {
                Object obj = params.get("need_refresh");
                if (obj instanceof Boolean) {
                    needRefresh = (boolean) obj;
                }
                Object selectObj = params.get("key_theme_art_id");
                if (selectObj instanceof Integer) {
                    select = (int) selectObj;
                }
            }
            // Rebuilds the filter list and index map. beautyLevel becomes the map key that holds
            // filterId.
            if (needRefresh) {
                filterItems = FilterBuilder.buildItemList(getContext(), pageManager.getAppuserMode(), false, true, true);
                if (filterAdapter == null) {
                    filterAdapter = new PositionIndexMap();
                    filterAdapter.buildFromItems(filterItems);
                } else {
                    filterAdapter.reset();
                    filterAdapter.buildFromItems(filterItems);
                }
                beautyLevel = filterAdapter.findKeyByValue(filterId);
                if (filterItems != null && filterItems.size() > 0) {
                    FilterAdapter.ItemInfo head = filterItems.get(0);
                    if (head instanceof FilterAdapter.HeadItemInfo) {
                        ((FilterAdapter.HeadItemInfo) head).isSelectBlur = blurEnabled;
                        ((FilterAdapter.HeadItemInfo) head).isSelectDark = vignetteEnabled;
                    }
                }
                if (bottomController != null) {
                    CameraFilterView filterView = bottomController.filterView;
                    if (filterView != null) {
                        filterView.filterAdapter.resetData();
                        bottomController.filterView.setData(filterItems);
                        // The requested item is refreshed 200 ms after setData, and the current
                        // filter is selected otherwise.
                        if (select != -1) {
                            int selectId = select;
                            postDelayed(() -> refreshFilterItem(selectId), 200L);
                        } else {
                            bottomController.filterView.selectFilter(filterId, false);
                        }
                    }
                }
            }
        }
    }

    public boolean isBrightnessBarVisible() {
        View view = brightnessBar;
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Repeated calls do nothing until isAppPaused is cleared. Capture and readiness are turned off
     * before the preview pauses.
     */
    public void pauseCamera() {
        if (isAppPaused) return;
        isAppPaused = true;
        cancelCountdown();
        resetStateOnPause();
        captureEnabled = false;
        isAnimating = false;
        if (backgroundTask != null) {
            removeHandlerMessage(33);
            cameraReady = false;
            backgroundTask.stop();
        }
        CameraSurfaceView view = mPreviewSurface;
        if (view != null) {
            view.pause();
        }
        CameraHandler cameraHandler = getCameraHandler();
        if (cameraHandler != null) {
            CameraInstance camera = (CameraInstance) cameraHandler.getCamera();
            // Clearing the preview callback stops frames from reaching onPreviewFrame while
            // paused.
            if (camera != null) {
                camera.setPreviewCallback(null);
            }
        }
        if (cameraController != null) {
            cameraController.pauseAll();
        }
        releaseAudioFocus();
        onCameraPaused();
        updateBeautyShape();
    }

    @Override
    public void onPictureTaken(byte[] data, int width, int height) {
        pictureTaken = true;
        if (!faceTrackPaused && !isCaptureLocked()) {
            TimeLogger.log("onTakenPicture");
            if (autoSave) {
                processPicture(data, createPictureCallback(true));
            }
            return;
        }
        new Thread(() -> handlePictureBytes(data)).start();
    }

    @Override
    public void onCameraError(int code) {
        // Codes 1, 2 and 200 report an open error, code 3 reports a service error, and any other
        // code is ignored. Both reports disable capture first and run on the UI thread.
        if (code != 1 && code != 2) {
            if (code == 3) {
                captureEnabled = false;
                postDelayedOnUi(() -> onCameraServiceError(), 0L);
                return;
            }
            if (code != 200) {
                return;
            }
        }
        captureEnabled = false;
        postDelayedOnUi(() -> onCameraOpenError(), 0L);
    }

    @Override
    public void onCaptureReset() {
        captureEnabled = false;
        cameraReady = false;
    }

    /**
     * Runs for every preview frame. Each flag below is consumed with compareAndSet, so its block
     * runs once per time the flag is set, even if frames arrive concurrently.
     */
    @Override
    public void onPreviewFrame(byte[] data) {
        captureEnabled = true;

        if (frameBusy.compareAndSet(false, true)) {
            RenderThread renderThread = getRenderThread();
            if (renderThread != null) {
                int gpuLevel = renderThread.getGpuLevel();
                // The default filter alpha depends on the GPU level: below 2 gives 25, exactly 2
                // gives 18, and 3 or more gives 15.
                if (gpuLevel < 2) {
                    defaultAlpha = 25;
                } else if (gpuLevel < 3) {
                    defaultAlpha = 18;
                } else {
                    defaultAlpha = 15;
                }
            }
            restartPreview();
            postDelayedOnUi(this::applyFilterName, 1000L);
            postDelayedOnUi(this::markNeedRefresh, 1000L);
            sendDelayedMessage(17, 0L);
            postDelayedOnUi(this::checkPatchReset, 0L);
        }

        // 首次预览帧
        if (readyFlag.compareAndSet(true, false)) {
            cameraReady = true;
            sendDelayedMessage(33, 200L);
            postDelayedOnUi(new Runnable() {
                @Override
                public void run() {
                    maskController.ratioMaskView.onPreviewReady();
                }
            }, 0L);
        }
        // A pending focus request turns this frame into a one-shot capture. autoSave only chooses
        // the boolean passed to the processing call.
        if (isFocusing.compareAndSet(true, false)) {
            isFlashPending.set(true);
            Point previewSize = getCameraPreviewSize();
            if (autoSave) {
                processPictureWithCallback(data, previewSize, true);
            } else {
                processPictureWithCallback(data, previewSize, false);
            }
        }
    }
}
