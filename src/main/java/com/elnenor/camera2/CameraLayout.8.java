package com.elnenor.camera2;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import core.media.camera.callback.CameraCallback;
import core.media.camera.callback.StateCallback;
import app.camera.engine.RenderSource;
import app.media.RecordController;
import app.util.time.TimeFormat;
import cn.garmevio.framework.EventHub;
import cn.garmevio.tianutils.BitmapScaler;

import com.elnenor.album.storage.ImageSaveHelper;
import com.elnenor.camera.CameraControllerGroup;
import com.elnenor.camera.CameraMaskController;
import com.elnenor.camera.LifecycleCallback;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.beautyShape.recycler.CircleBitmapMaker;
import com.elnenor.camera.filter.FilterBuilder;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.PositionIndexMap;
import com.elnenor.camera.site.CameraPageSite;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.widget.BrightnessBar;
import com.elnenor.camera.widget.CameraFilterView;
import com.elnenor.camera2.widget.SlidingTabLayout;
import com.elnenor.camera21.R;
import com.elnenor.cameralib.render.FaceDetectCallback;
import com.elnenor.cameralib.render.ScreenShotCallback;
import com.elnenor.framework.AppCore;
import com.elnenor.framework.MyApplication;
import com.elnenor.framework.PageHost;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.gldraw.RenderManager;
import com.elnenor.render.CameraSurfaceView;
import com.elnenor.render.RenderTask;
import com.elnenor.render.RenderThread;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.IFilterRes;
import com.elnenor.resource.ThemeFilterResMgr;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.WatermarkItem;
import com.elnenor.setting.WatermarkList;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.AsyncRunner;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.ThreadPoolManager;
import com.tencent.bugly.crashreport.CrashReport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraLayout extends FrameLayout implements CameraCallback, StateCallback, LifecycleCallback, FaceDetectCallback, ScreenShotCallback {
    protected static boolean captureOnShutter;
    protected static int cameraModeIndex;
    protected static int cameraId = 1;
    protected static String flashMode = "off";
    protected static String flashModeFront = "off";
    protected static int filterId;
    protected int bottomHeight;
    private float lastSwipeX;
    protected int previewWidth;
    protected int previewHeight;
    protected RecordController recorder;
    protected int captureDelay;
    protected Timer countdownTimer;
    private FrameLayout cameraPreviewContainer;
    protected int mOrientation;
    protected LayoutHandler handler;
    protected int btnRotation;
    protected int lastBtnRotation;
    protected MyCameraRenderView renderView;
    protected ImageView flashIcon;
    protected int displayRotation;
    protected ImageView bottomIconView;
    protected BrightnessBar brightnessBar;
    protected CameraControllerGroup cameraController;
    protected CameraMaskController maskController;
    protected CameraHeadController headController;
    private int videoWidth;
    protected CameraBottomController bottomController;
    private int videoHeight;
    private float previewRatio;
    protected PositionIndexMap filterAdapter;
    protected ArrayList<FilterAdapter.ItemInfo> filterItems;
    protected FilterRes2 currentFilter;
    protected boolean filterLoaded;
    protected boolean vignetteEnabled;
    private View.OnTouchListener touchListener;
    protected boolean blurEnabled;
    protected int filterPosition;
    long startTime;
    private int focusMode;
    private BeautyState beautyState;
    private ProgressDialog progressDialog;
    private boolean loadingShown;
    protected String cameraSceneName;
    protected boolean isFrontCamera;
    private int recordedMillis;
    protected float zoomRatio;
    private FloatTask brightnessEffect;
    private float lastSwipeY;
    public int cameraType = -1;
    protected boolean autoSave = true;
    protected boolean fastCapture = false;
    protected boolean firstPatch = true;
    protected boolean btnRotateLocked = false;
    protected boolean btnRotateEnabled = true;
    protected int defaultCaptureAngle = 90;
    protected int cameraMode = 2;
    protected int captureAngle = 90;
    protected float brightnessValue = 0.0F;
    protected boolean captureEnabled = false;
    protected boolean isRecording = false;
    protected AtomicBoolean readyFlag = new AtomicBoolean(true);
    protected boolean takingPicture = false;
    protected boolean pictureSaving = false;
    protected int videoRatioType = 1;
    protected int countdownSeconds = -1;
    protected HashMap<String, Object> extraParams = new HashMap<>();
    protected int cameraFacing = -1;
    private boolean isFilterLoading = false;
    private int frameCount = 0;
    private boolean isAutoRotate = false;
    private int videoFrameRate = 25;
    private int recordState = 0;
    boolean recordStarted = false;
    private int lastOrientationAngle = 0;
    private boolean forceRefresh = false;
    private boolean skipRefresh = false;
    private int focusStatus = -1;
    private boolean hasFocusRect = false;
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            CameraPageV3.backPressPending = true;
        }
    };
    @NonNull
    private PageHost<CameraPageSite> pageManager;

    private void dismissLoadingDialog() {
        // The reference is kept when the dialog exists but is not showing.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    private void queuePhotoRender(final BitmapCallback bitmapCallback, final byte[] data) {
        RenderTask<RenderManager> task = new RenderTask<RenderManager>() {
            @Override
            public void run2(RenderThread thread, RenderManager manager) {
                takePhotoBitmap(bitmapCallback, data, thread, manager);
            }
        };
        RenderThread renderThread = getRenderThread();
        // If there is no render thread or task queue, the task is dropped and bitmapCallback is
        // never invoked.
        if (renderThread != null && renderThread.getTaskQueue() != null) {
            renderThread.getTaskQueue().queueTask(task);
        }
    }

    private void showUserContrastTips() {
        this.showTipText(this.getResources().getString(R.string.page_camera_filter_user_contrast_tips));
    }

    private void postRunnable(Runnable action) {
        this.postDelayedOnUi(action, 0L);
    }

    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            this.countdownTimer = null;
            // -1 is the idle marker that handleShutterState and finishPhotoCapture rely on. The
            // label is hidden even when no timer existed.
            this.countdownSeconds = -1;
        }
        if (maskController != null) {
            if (maskController.centerLabel != null) {
                maskController.centerLabel.setVisibility(GONE);
            }
        }
    }

    private void triggerFocusAt(boolean forceFocus, float focusX, float focusY, float exposureX, float exposureY) {
        RenderSource source = getCameraHandler();
        if (source != null) {
            if (source.getCameraDevice() != null) {
                // Focus takes priority. The exposure point is only considered when no usable focus
                // point was given. A coordinate at or below zero counts as not given.
                boolean supportsFocus = focusX > 0.0F && focusY > 0.0F &&
                        source.getCameraDevice().isFocusSupported();

                boolean supportsExposure = !supportsFocus && exposureX > 0.0F && exposureY > 0.0F &&
                        source.getCameraDevice().isExposureSupported();

                if (supportsFocus || supportsExposure) {
                    source.focusAt(focusX, focusY, -1.0f, -1.0f, getRenderHelper().zoomLevel);
                }
            }
        }
    }

    private void postDelayedOnUi(final Runnable runnable, long delay) {
        Handler handler = this.handler;
        // A missing handler or a null runnable is dropped without any error.
        if (handler != null && runnable != null) {
            handler.postDelayed(runnable, delay);
        }
    }

    private void switchFilterBySwipe(float lastX) {
        if (recordState == 5) {
            return;
        }
        if (this.filterItems != null) {
            if (this.filterItems.size() > 1) {
                // The position map is built once from filterItems and reused. It is not rebuilt if
                // filterItems changes later.
                if (this.filterAdapter == null) {
                    this.filterAdapter = new PositionIndexMap();
                    this.filterAdapter.buildFromItems(this.filterItems);
                }

                final int currentPos = this.filterAdapter.findKeyByValue(filterId);
                this.filterPosition = currentPos;
                // A swipe toward larger x moves to the previous filter and a swipe toward smaller
                // x moves to the next one. If x is unchanged, the current filter is applied again.
                if (lastSwipeX - lastX < 0.0F) {
                    this.filterPosition = currentPos - 1;
                } else if (lastSwipeX - lastX > 0.0F) {
                    this.filterPosition = currentPos + 1;
                }

                // Steps past either end wrap around. With 5 entries, position 4 plus one becomes
                // 0, and position 0 minus one becomes 4.
                int adapterSize = this.filterAdapter.size();
                if (filterPosition >= adapterSize) {
                    this.filterPosition = 0;
                } else if (filterPosition < 0) {
                    this.filterPosition = adapterSize - 1;
                }

                if (adapterSize != 0 && filterPosition < adapterSize && filterPosition >= 0) {
                    final int newFilterId = filterAdapter.getMappedValue(filterPosition);

                    FilterRes2 filterRes = FilterBuilder.findFilterRes(
                            this.getContext(),
                            this.filterItems,
                            newFilterId
                    );

                    // 如果没找到，使用兜底逻辑
                    if (filterRes == null) {
                        if (newFilterId == 0) {
                            filterRes = FilterBuilder.createOriginalFilter();
                        }
                        else {
                            filterRes = ThemeFilterResMgr.getInstance().getResById(this.getContext(), newFilterId);
                        }
                    }

                    // UI联动
                    if (this.bottomController.filterView != null) {
                        this.bottomController.filterView.selectFilter(newFilterId, false);

                        if (filterRes != null) {
                            if ((filterRes.getId() == 1000006 || filterRes.getId() == 0) && this.bottomController.filterView.isSeekBarVisible()) {
                                this.bottomController.filterView.animatePanel(false);
                            }
                            CameraFilterView filterView = this.bottomController.filterView;
                            // The new filter takes the blur and vignette toggles from the filter
                            // view, so a swipe keeps the user's current switches.
                            filterRes.m_blur = filterView.blurEnabled;
                            filterRes.m_vignette = filterView.vignetteEnabled;
                            filterView.updateAlpha(filterRes.getAlpha(), filterRes.getDefAlpha());
                        }
                    } else {
                        if (filterRes != null) {
                            filterRes.m_blur = this.blurEnabled;
                            filterRes.m_vignette = this.vignetteEnabled;
                        }
                    }

                    if (filterRes != null) {
                        this.setFilter(filterRes, true);
                    }
                }
            }
        }
    }

    private void finishPhotoCapture(final Bitmap bitmap) {
        countdownSeconds = -1;
        ImageSaveHelper.OnPathSavedListener onPathSavedListener = new ImageSaveHelper.OnPathSavedListener() {
            @Override
            public void onPathSaved(String localPath) {
                AsyncRunner.runAsync(() -> {
                    EventHub.notifyListeners(56);
                });
            }
        };
        // Both branches save with the same watermark rule. Only mode 1 also shrinks the captured
        // frame into the album button.
        if (cameraMode != 1) {
            int watermarkId = SettingStorage.getPictureWatermarkValue();
            WatermarkItem watermarkItem = null;

            // The watermark list is only read when watermarks are enabled. Otherwise the image is
            // saved with a null item.
            if (SettingStorage.getSettings().isWatermarkEnabled()) {
                WatermarkList watermarkList = new WatermarkList();
                watermarkItem = watermarkList.findItemById(watermarkId);
                watermarkList.clearItems();
            }
            ImageSaveHelper.saveImage(this.getContext(), bitmap, null, watermarkItem, false, onPathSavedListener);
            this.pictureSaving = false;
            this.takingPicture = false;
        } else {
            maskController.backgroundImage.setImageBitmap(bitmap);
            int watermarkId = SettingStorage.getPictureWatermarkValue();
            WatermarkItem watermarkItem = null;

            if (SettingStorage.getSettings().isWatermarkEnabled()) {
                WatermarkList watermarkList = new WatermarkList();
                watermarkItem = watermarkList.findItemById(watermarkId);
                watermarkList.clearItems();
            }

            ImageSaveHelper.saveImage(this.getContext(), bitmap, null, watermarkItem, false, onPathSavedListener);

            // Scale that makes the overlay as wide as the album button. For example, a 100 px
            // button and a 1000 px image give 0.1.
            float zoomFactor = (1.0F * bottomController.albumButton.getWidth()) / maskController.backgroundImage.getWidth();
            // Horizontal distance from the overlay's center to the album button's center, used as
            // the animation's end translation.
            float dx = bottomController.albumButton.getWidth() / 2.0F + bottomController.albumButton.getLeft() - maskController.backgroundImage.getWidth() / 2.0F;

            int[] location = new int[2];
            bottomController.albumButton.getLocationInWindow(location);

            float dy = location[1] + bottomController.albumButton.getHeight() / 2.0F -
                    (maskController.backgroundImage.getTop() + maskController.backgroundImage.getHeight() / 2.0F);

            Bitmap scaledBitmap = BitmapScaler.scale(
                    bitmap,
                    bottomController.albumButton.getWidth(),
                    bottomController.albumButton.getHeight(),
                    512,
                    0,
                    Bitmap.Config.ARGB_8888
            );

            // The thumbnail is prepared before the animation starts, so the end callback only has
            // to set it.
            Bitmap circleBitmap = CircleBitmapMaker.createCircle(
                    scaledBitmap,
                    null,
                    (int) (bottomController.albumButton.getWidth() * 0.9F)
            );

            AnimUtils.scaleTranslate(
                    maskController.backgroundImage,
                    450L,
                    1.0f,
                    zoomFactor,
                    0.5f,
                    0.5f,
                    0.0f,
                    0.0f,
                    0.0f,
                    dx,
                    0.0f,
                    dy,
                    1.0f,
                    0.0f,
                    true,
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The mode is checked again because it can change during the 450 ms
                            // animation.
                            if (cameraMode == 1 && circleBitmap != null) {
                                bottomController.albumButton.setImageBitmap(circleBitmap);
                                AnimUtils.bounce(bottomController.albumButton);
                            }
                            maskController.backgroundImage.setImageBitmap(null);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    }
            );

            // The capture flags are cleared right after the save is started, not when the
            // animation ends.
            this.pictureSaving = false;
            this.takingPicture = false;
        }
    }

    private void showUserModeFilters(AppUserMode mode, int indexToSelect, boolean isScrollToIndex) {
        ArrayList<FilterAdapter.ItemInfo> items = FilterBuilder.buildItemList(this.getContext(), mode, true, true, true);
        // The list is built on the calling thread and passed as a Pair in message 20. arg1 holds
        // the index, and arg2 is 1 when the list should scroll to it.
        sendDelayedMessageWithObject(20, indexToSelect, isScrollToIndex ? 1 : 0, new Pair<>(mode, items), 0L);
    }

    private void applyPreviewTransform(RenderThread renderThread, RenderManager renderManager) {
        if (renderManager != null) {
            // previewHeight must not be zero. Float division would then give Infinity or NaN
            // instead of throwing.
            float ratio = previewWidth * 1.0f / previewHeight;
            renderManager.setRatioAndOrientation(ratio, mOrientation, captureDelay);

            // In mode 2 the effect uses the preview ratio. In mode 1 it is set to 0.
            if (cameraMode == 2) {
                renderManager.setEffectRatio(ratio);
            } else if (cameraMode == 1) {
                renderManager.setEffectRatio(0.0f);
            }
        }
    }

    private void queueRenderTask(RenderTask renderTask) {
        CameraSurfaceView view = renderView;
        if (view != null && renderTask != null) {
            view.postTask(renderTask);
        }
    }

    private void switchCamera() {
        this.flashIcon.setVisibility(View.GONE);
        this.bottomIconView.setVisibility(View.GONE);

        RenderSource source = this.getCameraHandler();
        if (source != null) {
            source.switchCamera();
            this.maskController.ratioMaskView.clear();
            // cameraId toggles between 0 and 1, and 1 is treated as the front camera.
            cameraId = (cameraId == 0) ? 1 : 0;
            this.isFrontCamera = (cameraId == 1);
            // Capture stays disabled after a switch until something sets captureEnabled again.
            this.captureEnabled = false;

            if (this.cameraMode != 1 && this.cameraMode == 2) {
                if (this.isFrontCamera) {
                    this.showToastRes(R.string.拍摄页_拍视频主页面_使用前置镜头);
                } else {
                    this.showToastRes(R.string.拍摄页_拍视频主页面_使用后置镜头);
                }
            }
        }

        // These lines run even when there is no camera source, in which case cameraId is sent
        // unchanged.
        cameraController.setCameraId(cameraId);
        headController.setBasicButtonState(true, this.cameraMode);
        this.resetPreviewUi();
        this.clearCameraCache();
    }

    private void setBtnRotateANM(int orientation) {
        if (!btnRotateEnabled) {
            return;
        }
        int previous = btnRotation;
        if (previous != orientation) {
            int last = previous % 360;
            lastBtnRotation = last;
            // Normalizes into 0..359 for any orientation from -360 upward, so -90 becomes 270.
            int next = btnRotation = (orientation + 360) % 360;
            // keep the animation on the short way across 0/360
            if (last == 270 && next == 0) {
                btnRotation = 360;
            }
            if (last == 0 && btnRotation == 270) {
                lastBtnRotation = 360;
            }
            if (!btnRotateLocked) {
                animatePreviewRatio();
            }
        }
    }

    private void setCameraFlashMode(boolean isOn) {
        // Mode 2 reads flashModeFront, mode 1 reads flashMode, and any other mode forces "off".
        final String flash = this.cameraMode == 2 ? flashModeFront : (this.cameraMode == 1 ? flashMode : "off");
        this.prepareFlashState(flash, isOn);
    }

    private void setCameraFlashOnPreviewTaken(boolean isOn) {
        if (isOn) {
            // Only "on" and "torch" turn the torch on. Switching off always forces "off", whatever
            // the stored mode is.
            if (flashMode.equals("on") || flashMode.equals("torch")) {
                prepareFlashState("torch", true);
            }
        } else {
            prepareFlashState("off", true);
        }

    }

    private void setRecordManagerVideoSize(boolean forceUpdate) {
        if (forceUpdate || videoWidth == 0 || videoHeight == 0) {
            int[] dimensions = calcPreviewRect(previewRatio);
            int width = this.videoWidth = dimensions[0];
            int height = this.videoHeight = dimensions[1];
            // With the display at 90 or 270 degrees, width and height swap, so 720x1280 becomes
            // 1280x720. Ratio types 1 and 6 keep their orientation.
            if (videoRatioType != 1 && videoRatioType != 6 && (displayRotation % 180) != 0) {
                videoWidth = height;
                videoHeight = width;
            }
        }

        // The recorder is given the size on every call, even when nothing was recomputed.
        if (recorder != null) {
            recorder.setSize(videoWidth, videoHeight);
        }
    }

    private void setRecordProgress(long progress) {
        // Negative progress is ignored and leaves the shutter view unchanged.
        if (progress >= 0L) {
            // Each 5000 units of progress is one full turn of the shutter ring. For example, 7500
            // gives 1.5: the whole part 1 is odd, so the ring is flipped, and the fill is 0.5.
            float ratioProgress = (float) progress * 1.0F / 5000.0F;
            int fastForward = (int) ratioProgress;
            boolean startAnimation = (fastForward & 1) == 1;
            // For values of 1 and above, x % floor(x) equals the fractional part of x. For
            // example, 12000 gives 2.4 % 2 = 0.4 with no flip. Exactly 5000 stays at 1.0, so the
            // first turn ends full instead of wrapping to 0.
            ratioProgress = ratioProgress > 1.0F ? ratioProgress % (float) fastForward : ratioProgress;
            if (bottomController != null && bottomController.shutterView != null) {
                bottomController.setVlogText(TimeFormat.formatDuration(progress));
                bottomController.shutterView.setFlip(startAnimation);
                bottomController.shutterView.setProgress(ratioProgress);
            }
        }
    }

    private void setScrollTabViewEnable(final boolean enable) {
        SlidingTabLayout tabView = getScrollTabView();
        if (tabView != null) {
            tabView.setClickTab(enable);
        }
    }

    private void setUserModeLayoutClickable(boolean clickable) {
        if (this.headController != null) {
            headController.setUserModeLayoutClickable(clickable);
        }
    }

    private void setVideoRatioType(int type) {
        float ratio;
        // Types other than 2, 3, 4 and 6 use the same ratio as 5. Type 6 takes the current
        // zoomRatio value, so it follows whatever zoomRatio was at the time of this call.
        switch (type) {
            case 2:
                ratio = 0.5625F;
                break;
            case 3:
                ratio = 0.42553192F;
                break;
            case 4:
                ratio = 1.0F;
                break;
            case 5:
            default:
                ratio = 1.7777778F;
                break;
            case 6:
                ratio = zoomRatio;
        }

        // Only the stored fields change here. The recorder size updates on the next
        // setRecordManagerVideoSize call.
        videoRatioType = type;
        previewRatio = ratio;
    }

    private void onVideoStopped(long recordedTime, String tempPath, boolean isReversed) {
        this.recordStarted = false;

        // A clip with no duration or no path is not kept. recordState goes back to 0 so the next
        // press can start again.
        if (recordedTime > 0L && tempPath != null) {
            showFocusAnimation();
            this.addTempVideo(recordedTime, tempPath);
        } else {
            this.recordState = 0;
        }

        this.animateToolbars(false);

        // Converts display rotation to an angle, so 90 becomes 270 and 0 stays 0. The layout is
        // rebuilt only if this angle differs from lastOrientationAngle.
        int newOrientationAngle = (360 - displayRotation) % 360;
        if (newOrientationAngle != lastOrientationAngle) {
            this.updatePreviewLayout2();
        }

    }

    private void startVideoRecording() {
        // Audio focus is requested before the captureEnabled check, so it is taken even when
        // recording does not start.
        this.setupAudioFocus();

        if (!this.captureEnabled) {
            return;
        }

        if (recorder != null) {
            // Recorder exceptions are reported and swallowed. The start toast and the shape update
            // still run afterwards.
            try {
                this.animateToolbars(true);
                this.setRecordManagerVideoSize(false);
                recorder.setUseGpu(this.isRotated90());
                recorder.setFrameRate(this.videoFrameRate);
                recorder.startRecording();
            } catch (Throwable throwable) {
                CrashReport.postCatchedException(throwable);
                throwable.printStackTrace();
            }
        }

        this.showToastRes(R.string.拍摄页_拍视频主页面_开始拍视频);
        this.updateBeautyShape();
    }

    private void onShutterClick() {
        // Nothing happens unless storage passes the check and the camera device is ready to
        // capture.
        if (!FileUtil.hasEnoughStorage(this.getContext(), 20, true)) {
            return;
        }

        RenderSource source = getCameraHandler();
        if (source == null || source.getCameraDevice() == null ||
                !source.getCameraDevice().isCaptureReady()) {
            return;
        }

        isHeadBusy();

        // In video mode, a press starts recording only when nothing is running and both the
        // recorder and the shutter view are ready. Every other press in this mode goes to
        // stopVideoRecording.
        if (cameraMode == 2) {
            if (!recordStarted && recordState == 0) {
                if (recorder != null && recorder.isReadyToRecord() &&
                        bottomController.shutterView.isReadyToCapture()) {
                    isAutoRotate = false;
                    recordStarted = true;
                    prepareVideoRecording();
                    startVideoRecording();
                    return;
                }
            }
            this.stopVideoRecording();
        } else if (cameraMode == 1) {
            takingPicture = true;
            // The capture angle is fixed at the moment of the press, so rotating during capture
            // does not change the saved photo.
            defaultCaptureAngle = captureAngle;

            if (this.isCapturing()) {
                takePhotoNow();
            } else {
                if (autoSave) {
                    if (fastCapture) {
                        takePictureAfterFlash(false);
                    } else {
                        capturePhotoDefault();
                    }
                } else {
                    if (fastCapture) {
                        takePictureAfterFlash(false);
                    } else {
                        takePictureAfterFlash(true);
                    }
                }

                this.updateControlState();
                this.updateCaptureUi();
            }

            this.updateBeautyShape();
        }
    }

    private void showFocusAnimation() {
        maskController.ratioMaskView.flash(-1, 300L, 150L);
    }

    private void bindRecorder(RenderThread renderThread, RenderManager renderManager) {
        if (renderThread != null) {
            renderManager.setFaceRectEnable2(false);
            renderThread.setEffect(recorder);
            renderThread.setDrawMode(0);
            renderThread.setDrawMode(6);
        }

    }

    private void updateBeautyShape() {
        // Applying the shape data runs on the thread pool, off the calling thread.
        Runnable task = () -> {
            BeautyShapeManager mgr = BeautyShapeManager.getInstance();
            mgr.applyShapeData(AppCore.getInstance().getAppContext());
        };

        ThreadPoolManager.getInstance().execute(task);
    }

    private void handleShutterState() {
        flashIcon.setVisibility(View.GONE);
        bottomIconView.setVisibility(View.GONE);
        brightnessBar.applyVisibility(View.GONE);

        // While a countdown is running, a shutter press cancels it instead of capturing. This
        // check must come before the capture conditions.
        if (countdownSeconds != -1) {
            cancelCountdown();
            return;
        }

        if (captureEnabled && isRecording && !bottomController.isMirrored() &&
                !bottomController.isBeautyShapeRunning()) {

            if (cameraMode != 2 && cameraModeIndex != 0) {
                startCountdown();
            } else if (cameraMode == 2 && captureOnShutter && recordState == 0 && !recordStarted) {
                startCountdown();
            } else {
                onShutterClick();
            }
        }
    }

    private void animateHintIcons() {
        if (flashIcon.getVisibility() == View.VISIBLE) {
            AnimUtils.scale(flashIcon, 1.1f, 1.0f, 100L, false, null);
        }

        if (bottomIconView.getVisibility() == View.VISIBLE) {
            // The fade-out of both icons is chained to the end of the bottom icon's scale. If the
            // bottom icon is not visible, the flash icon only scales and stays visible.
            AnimUtils.scale(bottomIconView, 1.1f, 1.0f, 100L, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (CameraLayout.this.flashIcon.getVisibility() == View.VISIBLE) {
                        AnimUtils.fade(
                                CameraLayout.this.flashIcon,
                                300L,
                                1000L,
                                1.0f,
                                0.0f,
                                false,
                                null
                        );
                    }

                    AnimUtils.fade(
                            CameraLayout.this.bottomIconView,
                            300L,
                            1000L,
                            1.0f,
                            0.0f,
                            false,
                            new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Both icons are hidden together when the bottom icon's fade
                                    // ends, even if the flash icon was never faded.
                                    bottomIconView.setVisibility(GONE);
                                    flashIcon.setVisibility(GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationStart(Animation animation) {
                                }
                            }
                    );
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }

    }

    private void putExtra(@NonNull String key, Object value) {
        // The map is created lazily, so putExtra works even after extraParams has been cleared to
        // null.
        if (this.extraParams == null) {
            this.extraParams = new HashMap<>();
        }

        this.extraParams.put(key, value);
    }

    private void openAlbum() {
        this.showToastRes(R.string.拍摄页_拍照页_打开相册);
        HashMap<String, Object> params = new HashMap<>();
        pageManager.getSite().openAlbumPicker(this.getContext(), params);
    }

    /**
     * Never returns null. Any id that is not found resolves to the original filter.
     */
    @NonNull
    private FilterRes2 resolveFilterRes(final int filterId) {
        FilterRes2 filterRes = null;

        if (this.filterItems != null) {
            filterRes = FilterBuilder.findFilterRes(this.getContext(), this.filterItems, filterId);

            if (filterRes == null && filterId == 0) {
                filterRes = FilterBuilder.createOriginalFilter();
            }
        }

        if (filterRes == null) {
            filterRes = FilterBuilder.createOriginalFilter();
        }

        return filterRes;
    }

    private void onBrightnessChanged(int progress, int fromUser) {
        BrightnessBar bar = this.brightnessBar;
        if (bar != null) {
            // Maps the bar position linearly onto 0 to 0.4. For example, progress 50 of 100 gives
            // 0.2.
            this.brightnessValue = (float) progress / bar.getMaxValue() * 0.4F;
            this.applyParamValue(this.brightnessValue);
        }

    }

    private void onUserModeSelected(final AppUserMode mode) {
        SettingStorage.setAppUserMode(mode);
        SettingStorage.initStorage(MyApplication.getApp());
        this.pageManager.getIPageImpl().postUserModeEvent();

        if (mode == AppUserMode.male) {
            this.showToastRes(R.string.拍摄页_拍照页_选择男生模式_首次弹框);
        } else if (mode == AppUserMode.female) {
            this.showToastRes(R.string.拍摄页_拍照页_选择女生模式_首次弹框);
        }

    }


    private static final class BeautyDataApplier extends EffectTask {
        IBeautyData beautyData;

        private BeautyDataApplier() {
            super();
        }

        @Override
        public void run2(RenderThread t, RenderManager mgr) {
            if (mgr != null) {
                mgr.setBeautyData(beautyData);
            }
        }

        /**
         * Each effect task class returns its own distinct type value: 3, 2, 1 and 10.
         */
        public int getFilterType() {
            return 3;
        }

    }

    protected static class IntensityEffect extends EffectTask {
        @IntRange(from = 0, to = 100)
        public int level;

        protected IntensityEffect() {
            super();
        }

        @Override
        public void run2(RenderThread t, RenderManager mgr) {
            if (mgr != null) {
                mgr.setFilterResAlpha(this.level);
            }
        }

        public int getFilterType() {
            return 2;
        }
    }

    private static class ColorFilterEffect extends EffectTask {
        public IColorFilterRes colorFilter;

        private ColorFilterEffect() {
            super();
        }

        @Override
        public void run2(RenderThread t, RenderManager mgr) {
            if (mgr != null) {
                mgr.setColorFilterRes(this.colorFilter);
                IColorFilterRes filter = this.colorFilter;
                // Teeth processing is enabled only when the filter is an IFilterRes with blur set.
                // Any other color filter turns it off.
                mgr.setTeethEnable(filter instanceof IFilterRes && ((IFilterRes) filter).getBlur());
            }
        }

        public int getFilterType() {
            return 1;
        }
    }

    private static class FloatTask extends EffectTask {
        /**
         * volatile, so a value written on another thread is visible when run2 reads it.
         */
        public volatile float strength;

        private FloatTask() {
            super();
        }

        @Override
        public void run2(RenderThread t, RenderManager mgr) {
            if (mgr != null) {
                mgr.setSkinLevel(this.strength);
            }
        }

        public int getFilterType() {
            return 10;
        }
    }

    private interface BitmapCallback {
        @MainThread
        void onBitmap(Bitmap bitmap);

        @MainThread
        void prepare();
    }
}
