package com.elnenor.camera2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.app.prefs.FlagStore;
import cam.core.device.callback.PictureCallback;
import cam.core.device.callback.PreviewFrameCallback;
import app.camera.engine.CameraThread;
import app.camera.engine.RenderSource;
import cn.garmevio.framework.SavePathUtils;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera.CameraConfig;
import com.elnenor.camera.CameraControllerGroup;
import com.elnenor.camera.CameraLayoutUtils;
import com.elnenor.camera.CameraListener;
import com.elnenor.camera.CameraMaskController;
import com.elnenor.camera.CameraPathView;
import com.elnenor.camera.LifecycleCallback;
import com.elnenor.camera.OrientationSensor;
import com.elnenor.camera.site.CameraPageSite;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.widget.CameraPermissionTip;
import com.elnenor.camera.widget.LineProgress;
import com.elnenor.camera2.widget.SlidingTabLayout;
import com.elnenor.cameralib.render.FaceDetectCallback;
import com.elnenor.cameralib.render.ScreenShotCallback;
import com.elnenor.framework.PageHost;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.gldraw.RenderManager;
import com.elnenor.render.CameraSurfaceView;
import com.elnenor.render.RenderParams;
import com.elnenor.render.RenderThread;
import com.elnenor.utils.BitmapFileUtils;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.DrawableUtils;
import com.elnenor.utils.ViewAnimUtils;
import com.elnenor.vlog.track.FaceTrackThread;
import com.elnenor.vlog.widget.LoadMode;
import com.elnenor.vlog.widget.MediaHandleDialog;
import java.nio.IntBuffer;
import java.util.HashMap;

public class CameraLayout extends FrameLayout implements PreviewFrameCallback, PictureCallback, LifecycleCallback, FaceDetectCallback, ScreenShotCallback {
    /**
     * Static, so the chosen camera and flash mode are shared by every instance and outlive a
     * single layout.
     */
    protected static int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    protected static String flashMode = "off";
    protected int previewWidth;
    protected Bitmap patchBitmap;
    protected int previewHeight;
    protected int previewOffsetY;
    private FrameLayout toastLayout;
    private TextView toastText;
    protected int previewTopMargin;
    protected int screenOrientation;
    protected FrameLayout controlLayout;
    protected MyCameraRenderView renderView;
    protected int layoutRotation;
    private AudioManager audioManager;
    protected CameraPermissionTip permissionTip;
    protected CameraControllerGroup controllerGroup;
    protected CameraMaskController maskController;
    private LineProgress volumeProgress;
    protected CameraHeadController headController;
    protected CameraBottomController bottomController;
    private OrientationSensor orientationSensor;
    private BeautyListener beautyListener;
    private CameraPathView.OnActionListener patchClickListener;
    protected float aspectRatio;
    public boolean isTempMode;
    private int pendingOrientation;
    private PatchHelper patchHelper;
    public boolean isSubPage;
    private int cameraOrientation;
    private FaceTrackThread faceTrackThread;
    private MediaHandleDialog mediaHandleDialog;
    private ProgressDialog savingDialog;
    @Nullable
    private HashMap<String, Object> pendingParams;
    private boolean hasPendingParams;
    protected String deviceModel;
    protected String deviceBrand;
    protected boolean isFrontCamera;
    protected float previewScale;
    public boolean returnFilePath = false;
    protected boolean fullScreenPreview = false;
    protected boolean needInitCamera = true;
    protected boolean mirrorFrontCamera = true;
    protected boolean fastTakePicture = false;
    protected int pictureDegree = 90;
    // 1 拍照，2 视频
    protected int shootMode = 2;
    protected int quality = 2;
    /**
     * 0, 1 and 2 select the ratios listed in getPictureRatio.
     */
    protected int ratioType = 1;
    protected int previewSizeLimit = CameraConfig.getPreviewSizeLimit();
    protected int pictureSizeLimit = CameraConfig.getPictureSizeLimit();
    protected int previewDegree = 90;
    protected float offsetValue = 0.0F;
    protected boolean isLocked = false;
    protected volatile boolean isTakingPicture = false;
    protected boolean isExiting = false;
    protected boolean patchDone = false;
    protected int patchStep = -1;
    protected int pageType = 0;
    private boolean needAutoPatch = false;
    private volatile boolean isDestroyed = false;
    private int initialPatchRotation = 0;
    private int savedPatchRotation = 0;
    private int patchRotation = 0;
    private boolean isPreviewStarted = false;
    private boolean isPictureSaving = false;
    private boolean isVideoRecording = false;
    @NonNull
    private PageHost<CameraPageSite> pageHost;

    /**
     * Like the other effects, this does nothing when the manager is null.
     */
    private static final class BeautyDataEffect extends EffectTask {
        IBeautyData beautyData;

        private BeautyDataEffect() {
            super();
        }

        @Override
        public void apply(RenderThread thread, RenderManager manager) {
            if (manager != null) {
                manager.setBeautyData(beautyData);
            }
        }

        public int getFilterType() {
            return 3;
        }
    }

    protected static class IntensityEffect extends EffectTask {
        /**
         * Forwarded unchanged as the filter resource alpha.
         */
        @IntRange(from = 0L, to = 100L)
        public int level;

        protected IntensityEffect() {
            super();
        }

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

    private static class StrengthEffect extends EffectTask {
        /**
         * volatile so a value written on one thread is seen by the thread running apply.
         */
        public volatile float strength;

        private StrengthEffect() {
            super();
        }

        @Override
        public void apply(RenderThread thread, RenderManager manager) {
            if (manager != null) {
                manager.setEffectStrength(strength);
            }
        }

        public int getFilterType() {
            return 10;
        }
    }

    private interface BeautyListener extends CameraListener {
        void onBeautyIndexChanged(int projection);
    }

    /**
     * aspect is height over width, since the height is derived from the screen width. Example:
     * width 1080 and aspect 1.3333334 give height 1440. The view is resized only when the ratio
     * really changes, but ratio, rotation and mode are always pushed to CameraLayoutUtils. Returns
     * true when the camera was reconfigured.
     */
    private boolean applyPreviewRatio(float aspect, float topMask) {
        boolean sizeChanged = false;
        if (this.aspectRatio != aspect) {
            previewWidth = DisplayUtils.screenWidth;
            previewHeight = Math.round(previewWidth * aspect);
            this.aspectRatio = aspect;
            CameraLayoutUtils.setRatio(aspect);
            previewTopMargin = CameraLayoutUtils.computeTopOffsetFor(topMask);
            maskController.ratioMask.update();

            SurfaceView view = renderView;
            if (view != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                layoutParams.width = previewWidth;
                layoutParams.height = previewHeight;
                layoutParams.topMargin = previewTopMargin;
                renderView.setLayoutParams(layoutParams);
                sizeChanged = true;
            }
        }

        // 重新设置预览参数
        CameraLayoutUtils.setRatio(aspect);
        CameraLayoutUtils.setRotation(layoutRotation);
        CameraLayoutUtils.setMode(shootMode);

        // With the size unchanged, a camera id that differs from the running one still forces
        // reconfiguration, so the switch below is reached.
        if (!sizeChanged) {
            RenderSource handler = getCameraHandler();
            if (handler != null && handler.getCameraState().getCameraId() != cameraId) sizeChanged = true;
        }
        if (sizeChanged) {
            int targetW = previewWidth;
            int targetH = previewHeight;
            // 超过 16:9 时按 16:9 取预览尺寸
            if (aspect > 1.7777778F) {
                // Example: width 1080 at aspect 2.0 requests a 1920 tall preview instead of 2160.
                // The view itself keeps its full height.
                targetH = Math.round(targetW * 1.7777778F);
            }
            CameraThread cameraThread = getCameraThread();
            if (cameraThread != null) {
                cameraThread.setPreviewListener(this);
                cameraThread.setPictureCallback(this);
            }
            RenderSource handler = getCameraHandler();
            if (handler != null) {
                // The render params get the limit before the handler picks a picture size.
                getRenderHelper().pictureSizeLimit = pictureSizeLimit;
                handler.setPreviewSize(targetW, targetH, previewSizeLimit);
                handler.setPictureSize(targetW, targetH, pictureSizeLimit);
                // Facing is updated before the switch, so degree and flip computed afterwards
                // already follow the new camera.
                isFrontCamera = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
                if (handler.getCameraState() != null && handler.getCameraState().getCameraId() != cameraId) {
                    // A switch returns here and never calls restartPreview. The preview is only
                    // restarted in place when the camera stays the same.
                    handler.switchCamera(cameraId);
                    return sizeChanged;
                }
                handler.restartPreview();
            }
        }
        return sizeChanged;
    }

    /**
     * Returns true when a panel consumes the back press, checking the beauty panel before the
     * filter panel. Controls are disabled only when a close actually happened, not when a panel is
     * showing but was not closed.
     */
    private boolean handleBackPressed() {
        boolean beautyClosed = bottomController.closeBeautyPanel();
        if (!beautyClosed && !bottomController.isBeautyPanelShowing()) {
            boolean filterClosed = bottomController.closeFilterPanel();
            if (!filterClosed && !bottomController.isFilterPanelShowing()) {
                return false;
            }
            if (filterClosed) {
                setControlsEnabled(false);
            }
            return true;
        }
        if (beautyClosed) {
            setControlsEnabled(false);
        }
        return true;
    }

    private void updateMediaProgress(LoadMode type, int newProgress) {
        MediaHandleDialog dialog = this.mediaHandleDialog;
        if (dialog != null) {
            dialog.updateProgress(type, newProgress);
        }
    }

    private void ensurePermissionTip() {
        if (permissionTip == null) {
            permissionTip = new CameraPermissionTip(getContext());
            permissionTip.setCameraPermissionCallback(this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            controlLayout.addView(permissionTip, lp);
        }
    }

    /**
     * This starts the close animations, it does not only query them. Because of short-circuiting,
     * the filter panel is only closed when the beauty panel was neither closed nor showing. The
     * listener hides the scroll tab when a close animation ends.
     */
    private boolean isBottomAnimating() {
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                CameraLayout.this.setScrollTabVisible(false);
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        };
        return bottomController.closeBeautyPanelAnimated(listener) || bottomController.isBeautyPanelShowing()
                || bottomController.closeFilterPanelAnimated(listener) || bottomController.isFilterPanelShowing();
    }

    private void clearFlashOnPreview() {
        setCameraFlashOnPreviewTaken(false);
    }

    private void backToPrevious() {
        // Set before onBack so it is already true while the site handles leaving.
        isExiting = true;
        pageHost.getSite().onBack(getContext(), null);
    }

    /**
     * Created once and reused. Back and outside touches cannot dismiss it, and show is skipped
     * while it is already showing.
     */
    private void showSavingDialog() {
        if (savingDialog == null) {
            savingDialog = new ProgressDialog(getContext());
            savingDialog.setMessage("\u4fdd\u5b58\u4e2d...");
            savingDialog.setCancelable(false);
            savingDialog.setCanceledOnTouchOutside(false);
        }
        if (!savingDialog.isShowing()) {
            savingDialog.show();
        }
    }

    private void resetControllers() {
        resetBottomState();
        headController.resetUi();
    }

    /**
     * Params are consumed once. Flag and field are cleared before forwarding, so they are dropped,
     * not kept, when the page is destroyed or inactive.
     */
    private void dispatchPendingParams() {
        boolean active = isPageActive();
        if (hasPendingParams) {
            HashMap<String, Object> params = this.pendingParams;
            if (params != null) {
                hasPendingParams = false;
                this.pendingParams = null;
                if (!isDestroyed && active && pageHost.getSite() != null) {
                    pageHost.getSite().onForward(getContext(), params);
                }
            }
        }
    }

    /**
     * shootMode 2 prepares video and 1 handles photo. Any other value does nothing.
     */
    private void onShootModeApplied() {
        int mode = shootMode;
        if (mode == 2) {
            prepareVideoMode();
            setRecordManagerVideoSize(false);
        } else if (mode == 1) {
            // 该机型首次进入拍照时自动进入画面校正
            if (!TextUtils.isEmpty(deviceModel) && deviceModel.equals("NEXUS 6P") && FlagStore.check(getContext(), "camera_page_auto_patch_flag")
                    && pageType != 8) {
                // The flag is marked and saved straight after the check. pageType 8 is excluded
                // because that page shows the patch guide instead.
                needAutoPatch = true;
                FlagStore.mark(getContext(), "camera_page_auto_patch_flag");
                FlagStore.getInstance().save(getContext());
            }
            if (pageType == 8) {
                showPatchGuide();
            }
        }
    }

    private void setScrollTabVisible(boolean visible) {
        FrameLayout scrollTabView = getScrollTabView();
        if (scrollTabView != null) {
            scrollTabView.setVisibility(visible ? 0 : 8);
        }
    }

    @Nullable
    private RenderSource getCameraHandler() {
        RenderParams renderHelper = getRenderHelper();
        if (renderHelper != null) {
            return renderHelper.getCameraHandler();
        }
        return null;
    }

    /**
     * Falls back to the layout size when there is no camera thread, no parameters or no preview
     * size, so the result is never null.
     */
    @NonNull
    private Point getCameraPreviewSize() {
        CameraThread cameraThread = getCameraThread();
        Point point = null;
        if (cameraThread != null) {
            Camera.Parameters parameters = cameraThread.getCameraParameters();
            Camera.Size previewSize;
            if (parameters != null) {
                previewSize = parameters.getPreviewSize();
            } else {
                previewSize = null;
            }
            if (previewSize != null) {
                point = new Point(previewSize.width, previewSize.height);
            }
        }
        return point == null ? new Point(previewWidth, previewHeight) : point;
    }

    @Nullable
    private CameraThread getCameraThread() {
        RenderParams renderHelper = getRenderHelper();
        if (renderHelper != null) {
            return renderHelper.getCameraThread();
        }
        return null;
    }

    private CameraPageV3 getIPageImpl() {
        return (CameraPageV3) pageHost.getIPageImpl();
    }

    /**
     * Created once and reused. Steps 0 and 3 offer cancel or confirm. Steps 1 and 4 offer rotate
     * and ok. Steps 2 and 5 rotate on cancel and save on confirm, and any click at step 6 cancels.
     * Only step 2 also removes the patch view and restarts the preview.
     */
    private CameraPathView.OnActionListener getPatchClickListener() {
        if (patchClickListener == null) {
            patchClickListener = new CameraPathView.OnActionListener() {
                @Override
                public void onAction(CameraPathView pathView, View clicked, int step) {
                    if (step == 0) {
                        if (clicked.getId() == com.elnenor.camera21.R.id.tv_cancel_delete) {
                            CameraLayout.this.cancelPatch();
                        } else if (clicked.getId() == com.elnenor.camera21.R.id.tv_confirm_delete) {
                            CameraLayout.this.controllerGroup.setPatchMode(true);
                            CameraLayout layout = CameraLayout.this;
                            layout.patchStep = 1;
                            layout.showPatchStep(1);
                        }
                    } else if (step != 1 && step != 4) {
                        if (step != 2 && step != 5) {
                            if (step == 3) {
                                if (clicked.getId() == com.elnenor.camera21.R.id.tv_cancel_delete) {
                                    CameraLayout.this.cancelPatch();
                                } else if (clicked.getId() == com.elnenor.camera21.R.id.tv_confirm_delete) {
                                    CameraLayout layout = CameraLayout.this;
                                    layout.patchBitmap = null;
                                    layout.showPatchStep(++layout.patchStep);
                                }
                            } else if (step == 6) {
                                CameraLayout.this.cancelPatch();
                            }
                        } else if (clicked.getId() == com.elnenor.camera21.R.id.tv_cancel_delete) {
                            // 每次点击旋转 90 度
                            if (pathView.patchImage != null) {
                                CameraLayout layout = CameraLayout.this;
                                // Example: 270 + 90 wraps to 0.
                                layout.patchRotation = (layout.patchRotation + 90) % 360;
                                pathView.patchImage.setRotation(CameraLayout.this.patchRotation);
                            }
                        } else if (clicked.getId() == com.elnenor.camera21.R.id.tv_confirm_delete) {
                            if (step == 2) {
                                CameraLayout layout = CameraLayout.this;
                                // Example: a rotation of 90 plus a picture patch of 270 wraps to
                                // 0. The result also becomes the saved rotation before it is
                                // applied.
                                layout.patchRotation = (layout.patchRotation + CameraLayout.this.getPicturePatchDegree()) % 360;
                                CameraLayout layout1 = CameraLayout.this;
                                layout1.savedPatchRotation = layout1.patchRotation;
                                CameraLayout.this.applyPatchDegree();
                                CameraLayout.this.removePatchView();
                                CameraLayout.this.restartPreviewAfterPatch();
                                CameraLayout layout2 = CameraLayout.this;
                                layout2.showPatchStep(++layout2.patchStep);
                            } else {
                                CameraLayout layout = CameraLayout.this;
                                layout.patchRotation = (layout.patchRotation + CameraLayout.this.getPicturePatchDegree()) % 360;
                                CameraLayout layout1 = CameraLayout.this;
                                layout1.savedPatchRotation = layout1.patchRotation;
                                CameraLayout.this.applyPatchDegree();
                                CameraLayout layout2 = CameraLayout.this;
                                layout2.showPatchStep(++layout2.patchStep);
                            }
                        }
                    } else if (clicked.getId() == com.elnenor.camera21.R.id.tv_patch_rotate) {
                        CameraLayout.this.rotatePatch();
                    } else if (clicked.getId() == com.elnenor.camera21.R.id.tv_patch_ok) {
                        CameraLayout.this.removePatchView();
                        CameraLayout.this.bottomController.bottomBar.setVisibility(0);
                        CameraLayout layout = CameraLayout.this;
                        layout.patchDone = true;
                        layout.sendHandlerMessage(18, 0L);
                    }
                }
            };
        }
        return patchClickListener;
    }

    /**
     * Front camera images are mirrored, so the sensor angle is negated and the patch angle is
     * subtracted instead of added. Example: pictureDegree 90 and cameraOrientation 270 give (90 +
     * 270) % 360 = 0, then (360 - 0) % 360 = 0, and a patch of 90 gives (0 - 90 + 360) % 360 =
     * 270. A back camera with the same patch gives (90 + 90) % 360 = 180.
     */
    private int getPictureDegree() {
        int degree = pictureDegree;
        int picturePatchDegree = getPicturePatchDegree();
        if (isFrontCamera) {
            // 前置摄像头方向取反
            degree = (360 - (degree + cameraOrientation) % 360) % 360;
            if (picturePatchDegree != 0) {
                // The + 360 keeps the result non-negative while both angles stay in 0..359.
                degree = (degree - picturePatchDegree + 360) % 360;
            }
        } else if (picturePatchDegree != 0) {
            degree = (degree + picturePatchDegree) % 360;
        }
        return degree;
    }

    private int getPictureFlip() {
        return mirrorFrontCamera && isFrontCamera ? 1 : 0;
    }

    private float getPictureOffsetY() {
        // This is a float division, so a previewHeight of 0 yields NaN or Infinity rather than an
        // exception.
        return previewOffsetY * 1.0F / previewHeight;
    }

    /**
     * ratioType 2 is 1:1, 1 is 4:3 and 0 is 16:9, or screen height over width when full screen
     * (2340 / 1080 = 2.1666667). Any other type returns 0.
     */
    private float getPictureRatio() {
        int type = ratioType;
        if (type == 2) {
            return 1.0F;
        }
        if (type == 1) {
            return 1.3333334F;
        }
        if (type == 0) {
            if (fullScreenPreview) {
                return DisplayUtils.screenHeight * 1.0F / DisplayUtils.screenWidth;
            }
            return 1.7777778F;
        }
        return 0.0F;
    }

    private int getPictureRotate() {
        if (isFrontCamera) {
            // Example: a patch of 0 gives 90 for front and 270 for back, and a patch of 90 gives
            // 180 for both.
            return (getPicturePatchDegree() + 90) % 360;
        }
        return (270 - getPicturePatchDegree() + 360) % 360;
    }

    private int getPictureScreenRotate() {
        // The multiplication binds before %, so this is (screenOrientation * 90) % 360 negated.
        // Example: orientation 1 gives 90, so rotate is 270. An unmirrored front camera then turns
        // a sideways result by another 180, so 270 becomes 90.
        int rotate = (360 - screenOrientation * 90 % 360) % 360;
        if (isFrontCamera && !mirrorFrontCamera && rotate % 180 != 0) {
            rotate += 180;
            rotate %= 360;
        }
        return rotate;
    }

    /**
     * Each camera id reads its own stored patch. Ids other than 0 and 1 fall back to 90.
     */
    private int getPreviewPatchDegree() {
        int id = CameraLayout.cameraId;
        if (id == 0) {
            return CameraConfig.getInt(getContext(), "previewPatch_0");
        }
        if (id == 1) {
            return CameraConfig.getInt(getContext(), "previewPatch_1");
        }
        return 90;
    }

    @Nullable
    private RenderParams getRenderHelper() {
        CameraSurfaceView view = renderView;
        if (view != null) {
            return view.getRenderHelper();
        }
        return null;
    }

    @Nullable
    private RenderThread getRenderThread() {
        RenderParams renderHelper = getRenderHelper();
        if (renderHelper != null) {
            return renderHelper.getRenderThread();
        }
        return null;
    }

    /**
     * This cast throws ClassCastException if the page implementation is not a CameraPageV3.
     */
    @Nullable
    private SlidingTabLayout getScrollTabView() {
        return ((CameraPageV3) pageHost.getIPageImpl()).getSlidingTabLayout();
    }

    /**
     * Photo and video remember their last camera under separate keys. Other modes store nothing.
     */
    private void saveCameraId() {
        int mode = shootMode;
        if (mode == 1) {
            CameraConfig.setInt(getContext(), "lastCameraId", cameraId);
        } else if (mode == 2) {
            CameraConfig.setInt(getContext(), "video_lastCameraId", cameraId);
        }
    }

    private void showVolumeProgress() {
        if (volumeProgress == null) {
            volumeProgress = new LineProgress(getContext(), DimensionScaler.scaleWidth(1036), DimensionScaler.scaleHeight(4));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
            params.gravity = 1;
            // The status bar height is added when the bar is translucent, so the progress bar sits
            // below it.
            params.topMargin = DimensionScaler.scaleHeight(14) + (DisplayUtils.statusBarTranslucent ? DisplayUtils.statusBarHeight : 0);
            addView(volumeProgress, params);
            // Stream 3 is AudioManager.STREAM_MUSIC.
            volumeProgress.setMax(audioManager.getStreamMaxVolume(3));
            volumeProgress.setProgress(audioManager.getStreamVolume(3), false);
        } else {
            // 保证音量条在最上层
            if (!(getChildAt(getChildCount() - 1) instanceof LineProgress)) {
                removeView(volumeProgress);
                // Re-adding moves the bar to the end of the child list so it draws last. It keeps
                // its existing layout params.
                addView(volumeProgress);
            }
            // Only updates animate. The first display sets the value without animation.
            volumeProgress.setProgress(audioManager.getStreamVolume(3), true);
        }
        ViewAnimUtils.fadeOut(volumeProgress, 500L, 1500L, 1.0F, 0.0F, false, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                CameraLayout.this.volumeProgress.setVisibility(8);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    private void saveFastTakenConfig() {
        // Temporary mode does not persist the setting.
        if (!isTempMode) {
            CameraConfig.setBoolean(getContext(), "cameraFastTaken", fastTakePicture);
        }
    }

    /**
     * A null or recycled bitmap is ignored without any callback. Otherwise the result is
     * post-processed, saved as a quality-100 JPEG when a file path is wanted, or returned as a
     * bitmap.
     */
    private void onScreenShotReady(IntBuffer buffer, int width, int height) {
        Bitmap bitmap = createBitmapFromBuffer(buffer, width, height);
        if (bitmap != null && !bitmap.isRecycled()) {
            onPictureCaptured();
            if (needPostProcess()) {
                // Flash mode is reapplied before post-processing starts.
                setFlashMode(flashMode, true);
                handlePreviewBitmap(bitmap);
            } else if (returnFilePath) {
                String path = SavePathUtils.makeFilePathPrefix(getContext()) + ".jpg";
                onPictureResult(BitmapFileUtils.saveBitmap(getContext(), bitmap, path, 100, false), true);
            } else {
                onPictureResult(bitmap, true);
            }
        }
    }

    private void resetZoom() {
        RenderSource handler = getCameraHandler();
        if (handler != null) {
            // 0 is the lowest zoom index.
            handler.setZoom(0);
        }
    }

    /**
     * Does nothing without a mask controller and toast container. The toast views are built once
     * and reused for later texts.
     */
    private void showCenterToast(@NonNull String text) {
        CameraMaskController controller = maskController;
        if (controller != null && controller.toastContainer != null) {
            if (toastLayout == null) {
                toastLayout = new FrameLayout(getContext());
                toastLayout.setId(View.generateViewId());
                toastLayout.setBackground(DrawableUtils.roundRect(getResources()
                        .getColor(com.elnenor.camera21.R.color.black_36), DimensionScaler.scaleWidth(16)));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DimensionScaler.scaleWidth(526), DimensionScaler.scaleByHeight(168));
                params.gravity = 17;
                toastLayout.setLayoutParams(params);
                toastText = new TextView(getContext());
                toastText.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.white));
                toastText.setTextSize(1, 14.0F);
                toastText.getPaint().setFakeBoldText(true);
                toastText.setLineSpacing(DimensionScaler.scaleWidth(10), 1.0F);
                toastText.setGravity(17);
                FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(-2, -2);
                textParams.gravity = 17;
                toastLayout.addView(toastText, textParams);
            }
            TextView view = toastText;
            if (view != null) {
                view.setText(text);
            }
            // The generated id stops the layout being added twice, because adding a view that
            // already has a parent throws.
            if (maskController.toastContainer.findViewById(toastLayout.getId()) == null) {
                maskController.toastContainer.addView(toastLayout);
            }
            ViewAnimUtils.fadeOut(toastLayout, 500L, 2500L, 1.0F, 0.0F, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    CameraLayout layout = CameraLayout.this;
                    CameraMaskController controller = layout.maskController;
                    // Rechecked because the controller or toast may be gone by the time the fade
                    // ends.
                    if (controller != null && controller.toastContainer != null && layout.toastLayout != null) {
                        CameraLayout layout1 = CameraLayout.this;
                        layout1.maskController.toastContainer.removeView(layout1.toastLayout);
                    }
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
}
