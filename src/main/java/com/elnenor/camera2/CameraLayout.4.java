package com.elnenor.camera2;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.media.camera.callback.CameraCallback;
import lib.media.camera.callback.PreviewCallback;
import app.camera.engine.CameraThread;
import app.media.RecordController;
import app.media.RecordListener;
import app.media.encoder.RecordFile;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera.CameraConfig;
import com.elnenor.camera.CameraControllerGroup;
import com.elnenor.camera.CameraLayoutUtils;
import com.elnenor.camera.CameraMaskController;
import com.elnenor.camera.LifecycleCallback;
import com.elnenor.camera.OrientationSensor;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.beautyShape.BeautyShapeView2;
import com.elnenor.camera.beautyShape.ShapeSPConfig;
import com.elnenor.camera.settings.CameraParams;
import com.elnenor.camera.site.CameraPageSite;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.VLogAlbumView;
import com.elnenor.cameralib.render.FaceDetectCallback;
import com.elnenor.cameralib.render.ScreenShotCallback;
import com.elnenor.edit.widget.face.FaceFeatureCache;
import com.elnenor.framework.PageHost;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.gldraw.RenderManager;
import com.elnenor.render.CameraSurfaceView;
import com.elnenor.render.RenderThread;
import com.elnenor.resource.AbsBaseRes;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource2.TeachLineRes;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.AppDirs;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ToastUtils;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.vlog.track.FaceTrackThread;
import com.elnenor.vlog.widget.MediaHandleDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CameraLayout extends FrameLayout implements
        CameraCallback, PreviewCallback, LifecycleCallback, FaceDetectCallback, ScreenShotCallback {

    /**
     * Static fields keep the mode index, camera id, flash modes and filter id across layout
     * instances.
     */
    protected static int cameraModeIndex;
    protected static int cameraId = 1;
    protected static String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    protected static String flashModeFront = Camera.Parameters.FLASH_MODE_OFF;
    protected static int filterId;
    protected int captureMode;
    protected int previewWidth2;
    protected int previewHeight;
    protected RecordController recorder;
    protected int captureDelay;
    protected int bottomBarHeight;
    protected int bottomMaskHeight;
    protected int leftMaskWidth;
    protected int previewWidth;
    protected LayoutHandler handler;
    private boolean gestureHandled;
    protected int beautyLevel;
    protected MyCameraRenderView renderView;
    protected ImageView flashIcon;
    protected ImageView bottomIconView;
    private AudioManager audioManager;
    private boolean audioFocusLost;
    protected CameraControllerGroup cameraController;
    private AudioFocusListener audioFocusListener;
    protected CameraMaskController maskController;
    private int audioState;
    protected CameraBottomController bottomController;
    protected String selectedLineName;
    private float previewRatio;
    protected BeautyDataApplier beautyFilterItem;
    private OrientationSensor backgroundTask;
    protected ShapeDataOp shapeFilterItem;
    private GestureDetector gestureDetector;
    protected String selectedLineInfo;
    protected FilterRes2 currentFilter;
    protected boolean lineMaskShown;
    protected boolean vignetteEnabled;
    protected boolean blurEnabled;
    protected int mOrientation;
    public boolean hideAlbumPicker;
    public boolean hideVideoAdd;
    public boolean hideFastTaken;
    private int cameraState;
    private BeautyState beautyState;
    public boolean fullscreenDisabled;
    private int pendingAction;
    private FaceTrackThread musicTrackLoader;
    private TeachLineRes teachLine;
    private MediaHandleDialog vlogWidget;
    private ProgressDialog progressDialog;
    @Nullable
    private HashMap<String, Object> pendingParams;
    private boolean hasPendingParams;
    protected String deviceModel;
    protected String deviceManufacturer;
    protected boolean capturing;
    protected float zoomRatio;
    private FloatTask brightnessEffect;
    private float lastLeftY;
    public boolean isCapturing = false;
    public int cameraType = -1;
    protected boolean longScreen = false;
    protected boolean autoSave = true;
    protected boolean isPreviewReady = true;
    protected boolean enableOrientation = true;
    protected boolean isAutoFocus = true;
    protected boolean isTouchLocked = false;
    protected boolean fastCapture = false;
    protected boolean firstPatch = true;
    protected boolean beautyEnabled = false;
    protected boolean flashEnabled = true;
    protected int cameraMode = 2;
    protected int lastCameraMode = 2;
    protected int supportedModes = 3;
    protected int beautyShapeType = -1;
    protected int selectedLineId = -1;
    protected int cameraFacing = 1;
    protected int defaultCaptureAngle = 90;
    protected boolean captureEnabled = false;
    protected boolean cameraReady = false;
    protected boolean hasMoved = false;
    protected boolean exiting = false;
    protected boolean switchCameraDisabled = false;
    protected boolean animating = false;
    protected boolean hasPendingAction = false;
    protected boolean hideNewLine = false;
    protected int videoRatioType = 1;
    protected int filterAlpha = -1;
    private boolean isFilterLoading = false;
    private int frameCount = 0;
    private int frameHeight = 0;
    private boolean isFrontFlash = false;
    private boolean dragHandled = false;
    private boolean isAutoRotate = false;
    private int recordState = 0;
    ArrayList<VideoBean> tempVideoList = new ArrayList<>();
    boolean isAnimating = false;
    boolean isBusyFlag = false;
    private boolean isFrontCamera = false;
    private int minRecordDuration = 500;
    private int selectedIndex = -1;
    private DialogInterface.OnDismissListener loadingDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // The dismissal is recorded in a static flag on CameraPageV3.
            CameraPageV3.loadingDialogDismissed = true;
        }
    };
    @NonNull
    private PageHost<CameraPageSite> pageManager;

    private static final class ShapeDataOp extends EffectTask {
        IShapeData shapeData;
        private ShapeDataOp() {
            super();
        }
        @Override
        public void apply(RenderThread renderThread, RenderManager renderManager) {
            // With no render manager the task does nothing.
            if (renderManager != null) {
                renderManager.setShapeData2(shapeData);
            }
        }
        public int getLayer() {
            return 4;
        }
    }

    private static final class BeautyDataApplier extends EffectTask {
        IBeautyData beautyData;
        private BeautyDataApplier() {
            super();
        }
        @Override
        public void apply(RenderThread renderThread, RenderManager renderManager) {
            if (renderManager != null) {
                renderManager.setBeautyData(beautyData);
            }
        }
        public int getLayer() {
            return 3;
        }
    }

    protected static class IntensityEffect extends EffectTask {
        /**
         * Alpha level for the filter, limited to 0..100.
         */
        @IntRange(from = 0, to = 100)
        public int level;

        protected IntensityEffect() {
            super();
        }

        @Override
        public void apply(RenderThread renderThread, RenderManager renderManager) {
            if (renderManager != null)
                renderManager.setFilterResAlpha(level);
        }

        public int getLayer() {
            return 2;
        }
    }

    /**
     * Each task is posted at its own layer, 3 for beauty and 4 for shape; IntensityEffect uses 2.
     */
    private void applyFiltersToRenderView() {
        if (beautyFilterItem != null && renderView != null)
            renderView.postTaskAt(beautyFilterItem.getLayer(), beautyFilterItem);
        if (shapeFilterItem != null && renderView != null)
            renderView.postTaskAt(shapeFilterItem.getLayer(), shapeFilterItem);
    }

    private void handleTap(float touchX, float touchY) {
        boolean busy = isBusy();
        // While auto-rotating or busy the tap is ignored, but the tail below still runs and clears
        // the one-shot flags.
        if (!isAutoRotate && !busy) {
            // Touch capture applies only outside video mode. Taps within 25 scaled units of either
            // side edge do nothing.
            if (isTouchLocked && cameraMode != 2) {
                // 触屏拍照：避开左右边缘
                if (touchX > DimensionScaler.fitHeight1080(25)
                        && touchX < DisplayUtils.screenWidth - DimensionScaler.fitHeight1080(25)) {
                    if (!captureEnabled || exiting) {
                        return;
                    }
                    handleShutterState();
                }
            } else {
                // Setting hasMoved stops the orientation sensor from scheduling message 33 again.
                hasMoved = true;
                if (handler != null) {
                    // Both messages are cleared and 23 is re-sent after 250 ms, so repeated taps
                    // restart the timer instead of stacking it.
                    removeMessages(23);
                    removeMessages(33);
                }
                if (!isFrontFlash && !dragHandled) {
                    // The flash indicator appears only for camera id 0.
                    if (cameraId == 0) {
                        flashIcon.setVisibility(View.VISIBLE);
                        animateLeftIndicator(touchX, touchY);
                    } else {
                        flashIcon.setVisibility(View.GONE);
                    }
                    bottomIconView.setVisibility(View.VISIBLE);
                    animateRightIndicator(touchX, touchY);
                }
                initBrightnessRange();
                sendDelayedMessage(23, 250L);
            }
        }
        refreshBrightnessBar();
        animateHintIcons();
        // These flags are one-shot: each suppresses handling for the next tap only and is cleared
        // after every tap.
        isFrontFlash = false;
        dragHandled = false;
        isAutoRotate = false;
    }

    private void initCameraState() {
        deviceManufacturer = Build.MANUFACTURER.toUpperCase(Locale.ENGLISH);
        deviceModel = Build.MODEL.toUpperCase(Locale.ENGLISH);
        // The test is strict, so an exact 16:9 screen such as 1920x1080 is not a long screen.
        // zoomRatio is stored either way.
        if (DisplayUtils.screenHeight * 1f / DisplayUtils.screenWidth > 16 / 9f) {
            longScreen = true;
        }
        zoomRatio = DisplayUtils.screenHeight * 1f / DisplayUtils.screenWidth;
        SettingInfo settings = SettingStorage.getSettings();
        autoSave = settings.isAutoSave();
        isPreviewReady = settings.isPreviewReady();
        enableOrientation = !settings.isOrientationDisabled();
        isAutoFocus = settings.isAutoFocus();
        isTouchLocked = CameraConfig.getBoolean(getContext(), "cameraTouchTakenPic");
        fastCapture = CameraConfig.getBoolean(getContext(), "cameraFastTaken");
        firstPatch = CameraConfig.getBoolean(getContext(), "cameraIsFirstPatch");
        tempVideoList = new ArrayList<>();
        FaceFeatureCache.release();

        AppUserMode userMode = pageManager.getAppuserMode();
        // A user mode saved by saveCameraState under this key overrides the page host's mode, so a
        // re-created page keeps its previous beauty mode.
        Object tmpUserMode = getSiteValue("camera_preview_temp_app_user_mode");
        if (tmpUserMode instanceof AppUserMode) userMode = (AppUserMode) tmpUserMode;


        BeautyShapeManager.getInstance().init(getContext(), userMode);
        // The makeup shadow type is restored only in female mode.
        if (userMode == AppUserMode.female) {
            BeautyShapeManager.getInstance().setMakeUpsType(ShapeSPConfig.getInstance(getContext()).getMakeupShadowId());
        }
        initGestureDetector();
        initListeners();
        handler = new LayoutHandler();
        backgroundTask = new OrientationSensor(getContext()) {
            @Override
            public void onAngleChanged() {
                // The orientation hint is scheduled only when the camera is ready, the user has
                // not tapped yet and camera id 0 is active. Removing message 33 first keeps at
                // most one pending.
                if (cameraReady && !hasMoved) {
                    CameraThread camera = getCameraThread();
                    if (camera != null && camera.getCameraId() == 0) {
                        removeMessages(33);
                        sendDelayedMessage(33, 1500L);
                    }
                }
            }
        };
        initVideoSettings();
    }

    private void stopPreview() {
        if (cameraController != null) {
            cameraController.stop();
        }
        updateRecordState(false);
    }

    private void savePatchState() {
        // Patch values are stored per camera id; ids other than 0 and 1 store nothing but still
        // save the config.
        if (cameraId == 0) {
            CameraConfig.putInt(getContext(), "previewPatch_0", frameCount);
            CameraConfig.putInt(getContext(), "picturePatch_0", frameHeight);
        } else if (cameraId == 1) {
            CameraConfig.putInt(getContext(), "previewPatch_1", frameCount);
            CameraConfig.putInt(getContext(), "picturePatch_1", frameHeight);
        }
        CameraConfig.getInstance().save(getContext());
    }

    private void resetSelectedLine() {
        showToastRes(com.elnenor.camera21.R.string.拍摄页_构图线_退出选择构图);
        showToastRes(com.elnenor.camera21.R.string.拍摄页_拍照页_取消构图线);
        // 退出选择重置
        teachLine = null;
        selectedLineId = -1;
        hasPendingAction = false;
        lineMaskShown = false;
        selectedLineName = null;
        selectedLineInfo = null;

        setLineModeUi(false);

        // 清空保存的线图信息
        pageManager.setPageValue("camera_preview_selected_line_id", 0);
        pageManager.setPageValue("camera_line_page_result_site_id", 0);
    }

    private void handleVideoSaved(final String path) {
        // An empty path is ignored and leaves isBusyFlag untouched.
        if (TextUtils.isEmpty(path)) return;
        // In the blocking branch the flag is cleared after the 2 s delay together with the dialog.
        isBusyFlag = true;
        if (isSettingBlocking()) {
            showLoadingDialog();
            postDelayedOnUi(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    NetworkUtils.handleSavedFile(getContext(), path);
                    isBusyFlag = false;
                    // The saved file is handled even when there is no site to open the preview
                    // editor.
                    if (pageManager.getSite() != null) {
                        HashMap<String, Object> obj = new HashMap<>();
                        obj.put("video_save_path", path);
                        pageManager.getSite().openVlogPreviewEdit(getContext(), obj);
                    }
                }
            }, 2000L);
        } else {
            if (bottomController != null && bottomController.vlogAlbumView != null) {
                bottomController.vlogAlbumView.addLoadingItem(path);
            }

            postDelayedOnUi(new SaveVideoTask(this, path), 2000L);
        }
    }

    private void resetTouchFlags() {
        isFrontFlash = false;
        dragHandled = false;
        isAutoRotate = false;
    }

    private void initGestureDetector() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    CameraLayout layout = CameraLayout.this;
                    int mode = layout.cameraMode;
                    // In photo mode a double tap honours switchCameraDisabled. In video mode it is
                    // blocked only while animating, and it also shows a hint toast.
                    if (mode == 1) {
                        if (!layout.switchCameraDisabled) {
                            layout.switchCamera();
                        }
                    } else if (mode == 2 && !layout.isAnimating) {
                        CameraLayout.this.switchCamera();
                        CameraLayout.this.showToastRes(com.elnenor.camera21.R.string.拍摄页_拍视频主页面_双击切换前后镜头);
                    }
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
                    CameraLayout.this.handleScroll(moveEvent.getX(), moveEvent.getY(), distanceX, distanceY);
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    CameraLayout.this.handleTap(event.getX(), event.getY());
                    return true;
                }
            });
        }
    }

    private void applyMirrorSetting(RenderThread renderThread, RenderManager renderManager) {
        if (renderManager != null) {
            // The recording mirror is on only for camera id 1 with auto focus disabled.
            if (!isAutoFocus && cameraId == 1) {
                renderManager.setRecordMirror2(1);
            } else {
                renderManager.setRecordMirror2(0);
            }
            renderManager.setSmoothEnabled(capturing);
        }
    }

    private void saveCameraState() {
        saveFilterId();
        saveFirstPatch();
        saveBeautyState();
        saveTakenTouch();
        savePreviewRatio();
        saveVideoRatio();
        saveCameraSettings();
        clearCameraCache();
        // Temporary filter, shape and beauty values are stored only while animating. When no
        // filter is selected, the alpha falls back to filterAlpha.
        if (animating) {
            FilterRes2 backFilter = currentFilter;
            putPageParam("camera_preview_back_filter_alpha", backFilter != null ? backFilter.getAlpha() : filterAlpha);
            putPageParam("camera_preview_back_filter_isDark", currentFilter != null && currentFilter.m_vignette);
            putPageParam("camera_preview_back_filter_isBlur", currentFilter != null && currentFilter.m_blur);

            putPageParam("camera_preview_temp_data_style", BeautyShapeManager.getInstance().getSelectedShapeType());
            putPageParam("camera_preview_temp_shape_data", BeautyShapeManager.getInstance().getTempShapeData());
            putPageParam("camera_preview_temp_makeups", BeautyShapeManager.getInstance().getTempMakeUpsData());
            putPageParam("camera_preview_temp_makeups_shadow_style", BeautyShapeManager.getInstance().getMakeUpsType());
            putPageParam("camera_preview_temp_app_user_mode", BeautyShapeManager.getInstance().getUserMode());

            putPageParam("camera_line_mask_is_show", lineMaskShown);
            if (bottomController != null && bottomController.beautyShapeView != null) {
                putPageParam("camera_preview_temp_show_shape_type", bottomController.beautyShapeView.getCurrentSelShapeType());
                // -1 marks "no beauty style selected". The seek bar values are stored only for a
                // selected style and only when non-null.
                if (bottomController.beautyShapeView.getCurrentStyleSel() == -1) {
                    putPageParam("camera_preview_temp_beauty_style", -1);
                } else {
                    putPageParam("camera_preview_temp_beauty_style", bottomController.beautyShapeView.getCurrentStyleId());
                    float[] values = bottomController.beautyShapeView.getCurrentStyleFrameSeekBarUI();
                    if (values != null) {
                        putPageParam("camera_preview_temp_beauty_style_ui_values", values);
                    }
                }
            } else {
                putPageParam("camera_preview_temp_beauty_style", beautyShapeType);
            }
        }
    }

    private void resetRecordState() {
        isAnimating = false;
        int state = recordState;
        // State 7 is set by onRecordCancelled, which has already called finishRecord, so only
        // other non-idle states are reset here. With no recorder the state stays non-zero.
        if (state != 0) {
            if (recorder != null) {
                if (state != 7) {
                    recorder.reset();
                    finishRecord(0L, null, true);
                }
                recordState = 0;
            }
        }
    }

    private void initRecorder() {
        // The recorder is created once. It takes handler as it stands at this point, which
        // initCameraState creates.
        if (recorder == null) {
            recorder = new RecordController(getContext());
            recorder.setSaveDir(AppDirs.getVideoDir());
            recorder.setFilePrefix("Camera21_");
            recorder.setMinDuration(minRecordDuration);
            recorder.setHandler(handler);
            recorder.setOnRecordListener(new RecordListener() {
                private void handlePrepared() {
                    CameraLayout.this.startRecording();
                }

                @Override
                public void onRecordCancelled(boolean hasFile, long duration, String path) {
                    // recordState values: 0 idle, 3 recording, 7 cancelled.
                    CameraLayout.this.recordState = 7;
                    if (hasFile) {
                        CameraLayout.this.finishRecord(duration, path, false);
                    } else {
                        CameraLayout.this.finishRecord(0L, null, false);
                    }
                    CameraLayout.this.isAnimating = false;
                    CameraLayout.this.removeMessages(41);
                }

                @Override
                public void onFileReady(RecordFile file) {
                    CameraLayout.this.onRecordFileReady();
                }

                @Override
                public void onRecordFinished(long duration, String path) {
                    CameraLayout.this.recordState = 0;
                    CameraLayout.this.isAnimating = false;
                    CameraLayout.this.handleVideoSaved(path);
                    CameraLayout.this.removeMessages(41);
                }

                @Override
                public void onRecordStarted(RecordFile file) {
                    CameraLayout.this.recordState = 3;
                    RecordController controller = CameraLayout.this.recorder;
                    if (controller != null) {
                        controller.setVideoOffset(CameraLayout.this.captureDelay);
                        CameraLayout.this.recorder.setRecordState(3);
                    }
                    CameraLayout.this.removeMessages(41);
                    // Message 41 is cleared before sending, and every terminal callback clears it,
                    // so at most one is pending.
                    CameraLayout.this.sendDelayedMessageWithArgs(41, 1, 0, null, 0L);
                }

                @Override
                public void onError() {
                    CameraLayout.this.recordState = 0;
                    CameraLayout.this.finishRecord(0L, null, false);
                    CameraLayout.this.removeMessages(41);
                }

                @Override
                public void onPrepared() {
                    // startRecording is deferred through postDelayedOnUi with no delay rather than
                    // called inside the callback.
                    CameraLayout.this.postDelayedOnUi(() -> handlePrepared(), 0L);
                }

                @Override
                public void onStopped() {
                    CameraLayout.this.removeMessages(41);
                }

                @Override
                public void onProgress(float progress) {}
            });
        }
        // The audio setting is refreshed on every call, even for an existing recorder.
        recorder.setRecordAudio(isRecordAudioEnabled());
    }

    private void restartPreview() {
        postReset();
    }

    private void setFilter(FilterRes2 filter, boolean updateTag) {
        // A null filter changes nothing.
        if (filter != null) {
            AbsBaseRes previous = currentFilter;
            // With no previous filter the theme id is 0. Tips then appear only in photo mode for a
            // filter with tips whose theme differs.
            int previousClassId = previous != null ? previous.getThemeId() : 0;
            currentFilter = filter;
            filterAlpha = filter.getAlpha();
            blurEnabled = filter.m_blur;
            vignetteEnabled = filter.m_vignette;
            // filterId is static and shared by all instances, like the other static camera
            // settings.
            filterId = filter.m_id;
            saveFilterId();
            clearCameraCache();
            if (updateTag) {
                if (!TextUtils.isEmpty(filter.m_name)) {
                    showMaskHint(filter.m_name);
                    if (cameraMode == 1 && filter.m_has_tips && previousClassId != filter.getThemeId()) {
                        postDelayedOnUi(() -> showFilterTips(), 300L);
                    }
                }
            }
            applyFilterRes(filter);
        }
    }

    private void updateBottomBarMode(int ratioType) {
        if (bottomController != null) {
            // In video mode the ratioType argument is ignored and derived from previewRatio. Ratio
            // types 1, 2 and 6 map to 0, 4 maps to 2, and anything else maps to 1.
            if (cameraMode == 2) {
                int ratio = resolveRatioType(previewRatio);
                if (ratio == 1 || ratio == 6) {
                    ratioType = 0;
                } else if (ratio == 4) {
                    ratioType = 2;
                } else if (ratio != 2) {
                    ratioType = 1;
                } else {
                    ratioType = 0;
                }
            }
            bottomController.updateFilterMask(ratioType);
        }
    }

    private void applyCameraConfig() {
        int modes = 0;
        if (hideNewLine) {
            CameraBottomController controller = bottomController;
            if (controller != null) {
                controller.setSupportShowNewLine(false);
            }
        }
        if (hideFastTaken) {
            fastCapture = false;
        }
        // Capturing mode overrides whatever the hideFastTaken check above decided. Fast capture is
        // always off while isCapturing is set.
        if (isCapturing) {
            hideFastTaken = true;
            fastCapture = false;
        }
        CameraParams params = new CameraParams(getContext());
        // 只保留 1（拍照）和 2（视频）两个模式位
        int supported = supportedModes;
        // Only bits 1 (photo) and 2 (video) survive. For example, supportedModes 7 becomes 3 and 4
        // becomes 0; the result overwrites supportedModes below.
        if ((supported & 1) != 0) {
            modes = 1;
        }
        if ((supported & 2) != 0) {
            modes |= 2;
        }
        int mode = cameraMode;
        // If the current mode's bit is not in the masked set, fall back to the other mode when it
        // is allowed. lastCameraMode is then synced, so no stale value remains to return to. If
        // neither bit is set, cameraMode stays unchanged.
        if ((modes & mode) == 0) {
            if (mode == 1 && (modes & 2) != 0) {
                cameraMode = 2;
            } else if (mode == 2 && (modes & 1) != 0) {
                cameraMode = 1;
            }
            lastCameraMode = cameraMode;
        }
        supportedModes = modes;
        params.setFirstPatch(firstPatch);
        params.setShowFastTaken(!hideFastTaken);
        params.setFastTaken(fastCapture);
        params.setTouchTaken(isTouchLocked);
        params.setFullscreenEnabled(!fullscreenDisabled);
        params.setModeIndex(cameraModeIndex);
        params.setFlashMode(1, flashMode);
        params.setFlashMode(2, flashModeFront);
        // These must be forced before setShowAlbum/setShowVideoAdd read them, so capturing mode
        // never shows the album or video-add entry.
        if (isCapturing) {
            hideAlbumPicker = true;
            hideVideoAdd = true;
        }
        params.setShowAlbum(!hideAlbumPicker);
        params.setShowVideoAdd(!hideVideoAdd);
        params.setVideoRatioType(videoRatioType);
        params.setCapturing(isCapturing);
        params.setCameraType(cameraType);
        CameraParams builtParams = params.build(getContext());
        // All setters run before init(), which is expected to read the long-screen flag, id, mode
        // and built params.
        cameraController.setLongScreen(longScreen);
        cameraController.setCameraId(cameraId);
        cameraController.setCameraMode(cameraMode);
        cameraController.setParams(builtParams);
        cameraController.init();
        refreshCameraUi();
        if (cameraMode == 1) {
            showErrorRes(com.elnenor.camera21.R.string.拍照_拍照页_主页面);
        } else if (cameraMode == 2) {
            showErrorRes(com.elnenor.camera21.R.string.拍照_视频页_主页面);
        }
    }

    private void showPreviewFailToast() {
        ToastUtils.show(getContext(), getResources().getString(com.elnenor.camera21.R.string.camera_open_preview_fail), 1);
    }

    private void updatePreviewLayout() {
        // Unsupported devices fall back to ratio type 1 (4:3).
        if (!isSupported()) {
            cameraFacing = 1;
        }

        // cameraFacing is used as the ratio type here. Type 0 gives 16:9, or the full screen ratio
        // on long screens (2340x1080 gives about 2.167). Type 2 gives square. Any other type gives
        // 4:3.
        float ratio = 4f / 3f;
        int ratioType = cameraFacing;
        if (ratioType == 0) {
            ratio = longScreen ? zoomRatio : 16f / 9f;
        }
        float targetRatio;
        // For the square type, applyPreviewRatio still receives 4/3 as the first ratio, and only
        // the target is 1.
        if (ratioType == 2) {
            targetRatio = 1f;
        } else {
            targetRatio = ratio;
        }
        applyPreviewRatio(ratio, targetRatio);

        Rect previewRect = CameraLayoutUtils.getPreviewRect(targetRatio);
        // Sizes come from the rect for the target ratio. For example, top 200 and bottom 1640 on a
        // 2340 screen give bottomBarHeight 200 and bottomMaskHeight 700.
        previewWidth2 = previewRect.right - previewRect.left;
        previewHeight = previewRect.bottom - previewRect.top;
        // captureDelay is later handed to the recorder as the video offset in onRecordStarted.
        captureDelay = previewRect.top - leftMaskWidth;
        maskController.ratioMaskView.setRatio(targetRatio);
        bindPreviewCallback();
        bottomBarHeight = previewRect.top;
        bottomMaskHeight = DisplayUtils.screenHeight - previewRect.bottom;
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) maskController.maskContainer.getLayoutParams();
        // The container may not have layout params yet; then the mask sizes are left as they were.
        if (containerParams != null) {
            containerParams.width = previewWidth2;
            containerParams.height = previewHeight;
            containerParams.setMargins(previewRect.left, previewRect.top, previewRect.right, previewRect.bottom);
            maskController.maskContainer.requestLayout();
            maskController.centerImage.requestLayout();
        }
        // Leftover bottom padding is cleared only when present, which avoids a needless layout
        // pass.
        if (bottomController.getPaddingBottom() != 0) {
            bottomController.setPadding(0, 0, 0, 0);
        }

        if (cameraController != null) {
            cameraController.setMaskHeights(bottomBarHeight, bottomMaskHeight);
            cameraController.setRatioType(cameraFacing);
        }

        updateBottomBarMode(cameraFacing);
        ((CameraPageV3) pageManager.getIPageImpl()).refreshTabStates();
        resetPageLayout();
    }

    private void turnOffFlash() {
        setCameraFlashMode(false);
    }

    /**
     * The line button is shown only in photo mode with a pending action. Disabling always hides
     * it.
     */
    private void setBottomBarEnabled(boolean enabled) {
        if (enabled) {
            if (cameraMode == 1 && hasPendingAction) {
                if (bottomController != null)
                    bottomController.updateLineShowButton(true);
            }
        } else {
            if (bottomController != null)
                bottomController.updateLineShowButton(false);
        }
    }
}
