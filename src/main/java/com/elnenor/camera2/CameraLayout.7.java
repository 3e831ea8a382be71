package com.elnenor.camera2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import core.app.camera.callback.CaptureCallback;
import core.app.camera.callback.PreviewFrameCallback;
import app.camera.engine.RenderSource;
import app.media.RecordController;
import cn.garmevio.framework.TempFileCache;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.beauty.data.MakeUpsData2;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.camera.CameraConfig;
import com.elnenor.camera.CameraControllerGroup;
import com.elnenor.camera.CameraLayoutUtils;
import com.elnenor.camera.CameraMaskController;
import com.elnenor.camera.LifecycleCallback;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.site.CameraPageSite;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.cameralib.render.FaceDetectCallback;
import com.elnenor.cameralib.render.ScreenShotCallback;
import com.elnenor.framework.PageHost;
import com.elnenor.gldraw.RenderManager;
import com.elnenor.image.CameraDataBuilder;
import com.elnenor.image.ImageEffectParams;
import com.elnenor.image.ImageFrame;
import com.elnenor.render.RenderTask;
import com.elnenor.render.RenderThread;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource2.TeachLineRes;
import com.elnenor.resource2.cache.ThemeTeachLineResManager;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.TimeLogger;
import com.elnenor.vlog.track.FaceTrackThread;
import com.elnenor.vlog.widget.MediaHandleDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Camera page view that receives preview frames, capture results, lifecycle events, face detection
 * and screenshot callbacks.
 */
public class CameraLayout extends FrameLayout implements PreviewFrameCallback, CaptureCallback,
        LifecycleCallback, FaceDetectCallback, ScreenShotCallback {

    protected static int cameraId = 1;
    protected static String flashMode = "off";
    public boolean isCapturing = false;
    public boolean isSaving = false;
    // ========== 成员变量 ==========
    public int cameraType = -1;
    protected boolean beautyEnabled = false;
    protected boolean autoSave = true;
    protected boolean isAutoFocus = true;
    protected boolean isTouchLocked = false;
    protected int captureDelay;
    protected String cameraMode2;
    protected String pageTag;
    protected float zoomRatio;
    protected CameraBottomController bottomController;
    protected int pageHeight;
    protected boolean firstPatch = true;
    protected boolean autoFocusEnabled = false;
    protected CameraControllerGroup cameraController;
    protected CameraMaskController maskController;
    // 预览尺寸
    protected int previewWidth;
    protected int previewHeight;
    protected int previewWidth2;
    protected int captureAngle = 90;
    protected int displayRotation;
    // 记录底部和左侧遮罩的尺寸
    protected int bottomBarHeight;
    protected int leftMaskWidth;
    protected int bottomMaskHeight;
    protected int cameraMode = 2;
    protected int backupCameraMode = 2;
    protected int cameraFeatures = 3;
    protected int currentFilterIndex;
    protected String filterTag;
    protected int beautyShapeType = -1;
    protected int beautyShapeIndex = -1;
    protected int selectedLineId = -1; //主线id
    protected FilterRes2 currentFilter; //当前滤镜
    protected boolean lineMaskShown; //是否显示主线蒙版
    protected int cameraFacing = 1;
    protected AtomicBoolean readyFlag = new AtomicBoolean(true);
    protected AtomicBoolean isFlashPending = new AtomicBoolean(false);
    protected int lastBeautyId = 0;
    protected int captureMode;
    protected int videoRatioType = 1;
    protected int countdownSeconds = -1; // 倒计时秒数
    protected boolean blurEnabled;
    protected int filterAlpha = -1; //滤镜浓度
    protected boolean vignetteEnabled; //暗角
    protected int mSiteId;
    protected static int cameraModeIndex;
    protected static int filterId;
    long startTime;
    protected boolean capturing;
    private float[] transformMatrix = null;
    private float previewRatio;
    protected Timer countdownTimer;
    private int cameraState;
    private BeautyState beautyState;
    private int bufferIndex = 0;
    private int pendingAction;
    private float lastLeftY;
    private boolean hasPendingParams;
    @Nullable
    private HashMap<String, Object> extraParams;
    private AudioManager audioManager;
    private AudioFocusListener audioFocusListener;
    private boolean audioFocusLost;
    private FaceTrackThread musicTrackLoader;
    private MediaHandleDialog vlogWidget;
    private TeachLineRes teachLine;
    protected LayoutHandler handler;
    @Size(2)
    private int[] previewSize = new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE};
    private int frameCount = 0;
    private int defaultAlpha = 25;
    private int recordState = 0;
    boolean isAnimating = false;
    protected RecordController recorder;
    private ProgressDialog progressDialog;
    private int lastOrientationAngle = 0;
    private int delayMillis = 500;
    @NonNull
    private PageHost<CameraPageSite> pageManager;

    // ========== 主线 ==========
    private void restorePreviewState() {
        // Restores state only when the page's values exist and "camera_preview_back" is Boolean
        // true; a missing or non-Boolean value counts as false. Each later value is applied only
        // when it has the expected type, so absent keys leave the current fields unchanged.
        if (pageManager.getSite() != null && pageManager.getSite().values != null) {
            Object isBack = pageManager.getPageValue("camera_preview_back");
            boolean back = (isBack instanceof Boolean) ? (boolean) isBack : false;
            if (back) {
                // 滤镜数据
                Object filterAlphaObj = getSiteParam("camera_preview_back_filter_alpha");
                if (filterAlphaObj instanceof Integer) filterAlpha = (int) filterAlphaObj;
                Object blurObj = getSiteParam("camera_preview_back_filter_isBlur");
                if (blurObj instanceof Boolean) blurEnabled = (boolean) blurObj;
                Object darkObj = getSiteParam("camera_preview_back_filter_isDark");
                if (darkObj instanceof Boolean) vignetteEnabled = (boolean) darkObj;

                // 美型数据
                Object BeautyStyleType = getSiteParam("camera_preview_temp_data_style");
                if (BeautyStyleType instanceof Integer) {
                    BeautyShapeManager.getInstance().setSelectedShapeType((int) BeautyStyleType);
                }
                Object shapeData = getSiteParam("camera_preview_temp_shape_data");
                if (shapeData instanceof ShapeData2) {
                    BeautyShapeManager.getInstance().setTempShapeData((IBeautyShapeDataImpl) shapeData);
                }
                Object shapeBeautyStyle = getSiteParam("camera_preview_temp_beauty_style");
                if (shapeBeautyStyle instanceof Integer)
                    beautyShapeType = (int) shapeBeautyStyle;
                Object shapeData2 = getSiteParam("camera_preview_temp_show_shape_type");
                if (shapeData2 instanceof Integer)
                    beautyShapeIndex = (int) shapeData2;
                Object uiValues = getSiteParam("camera_preview_temp_beauty_style_ui_values");
                if (uiValues instanceof float[]) transformMatrix = (float[]) uiValues;

                // 美妆数据
                Object makeups = getSiteParam("camera_preview_temp_makeups");
                if (makeups instanceof MakeUpsData2) {
                    BeautyShapeManager.getInstance().setTempMakeUpsData( (MakeUpsData2) makeups);
                }
                Object makeupsType = getSiteParam("camera_preview_temp_makeups_shadow_style");
                if (makeupsType instanceof Integer) {
                    BeautyShapeManager.getInstance().setMakeUpsType( (int) makeupsType);
                }

                // 主线数据
                Object lineId = getSiteValue("camera_preview_selected_line_id");
                // Clearing teachLine here lets it be looked up again below from the new
                // selectedLineId.
                if (lineId instanceof Integer) {
                    selectedLineId = (int) lineId;
                    teachLine = null;
                }
                Object siteId = getSiteValue("camera_line_page_result_site_id");
                if (siteId instanceof Integer) {
                    mSiteId = (int) siteId;
                }
                Object isShow = getSiteParam("camera_line_mask_is_show");
                if (isShow instanceof Boolean) {
                    lineMaskShown = (boolean) isShow;
                }
            }
        }
        // Only photo mode (1) and video mode (2) read a stored camera id; any other mode keeps the
        // current cameraId.
        if (cameraMode == 1) { //拍照
            cameraId = CameraConfig.getInt(getContext(), "lastCameraId");
        } else if (cameraMode == 2) { //摄像
            cameraId = CameraConfig.getInt(getContext(), "video_lastCameraId");
        }

        // lastBeautyId 8 forces photo mode. If the feature mask lacks bit 1, it is replaced by 1
        // rather than OR'd with it, so 2 becomes 1, not 3.
        if (lastBeautyId == 8) {
            cameraMode = 1;
            backupCameraMode = 1;
            if ((cameraFeatures & 1) == 0) {
                cameraFeatures = 1;
            }
            cameraId = CameraConfig.getInt(getContext(), "lastCameraId");
        }
        // Runs after the config reads above, so while isCapturing these values override the stored
        // camera id and ratio. Both cameraType values get the same treatment.
        if (isCapturing) {
            if (cameraType == 1) {
                backupCameraMode = cameraMode;
                cameraId = 1;
                setVideoRatioType(1);
            } else if (cameraType == 2) {
                backupCameraMode = cameraMode;
                cameraId = 1;
                setVideoRatioType(1);
            }
        }
        // Only positive ids are looked up; the default -1 leaves teachLine as it is.
        if (selectedLineId > 0) {
            teachLine = ThemeTeachLineResManager.getInstance().findById(getContext(), selectedLineId);
        }
        if (isUserModeSet()) {
            loadFilterAsync(false, filterId);
        }
    }

    /**
     * The key depends on pageManager.isReady(), so the two states keep separate filter ids.
     */
    private void saveFilterId() {
        if (pageManager.isReady()) {
            CameraConfig.putInt(getContext(), "male_cameraFilterId", filterId);
        } else CameraConfig.putInt(getContext(), "cameraFilterId", filterId);
    }

    private void notifyPictureTaken() {
        TimeLogger.logStart("onTakenPicture");
        startTime = System.currentTimeMillis();
        // Set when a picture is taken and cleared in the picture callback once the bitmap arrives.
        isFlashPending.set(true);
        RenderSource cameraHandler = getCameraHandler();
        if (cameraHandler != null) {
            cameraHandler.setState(3);
        }
    }

    /**
     * 显示遮罩提示文字（带缩放渐隐动画）
     *
     * @param text 要显示的提示文字内容
     */
    private void showMaskHint(String text) {
        if (maskController != null && maskController.topLabel != null) {
            maskController.topLabel.setText(text);
            maskController.topLabel.setVisibility(VISIBLE);
            AnimUtils.scaleAndFade(maskController.topLabel, 150, 1.3f, 1f, 250, 1000, 1, 0, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // topLabel is checked again because it can be cleared while the animation
                    // runs.
                    if (maskController.topLabel != null) {
                        maskController.topLabel.setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Works on a private copy of the bytes, because the render tasks queued below read them later
     * on the render thread.
     */
    private void processPicture(@NonNull byte[] data, @NonNull Point size, BitmapCallback callback) {
        int length = data.length;
        byte[] rawData = new byte[length];
        System.arraycopy(data, 0, rawData, 0, length);
        //非自动保存，重置预览
        if (!autoSave) {
            postDelayedOnUi(() -> refreshPreview(), 500);
        }
        // The longer side is capped at CameraConfig.getMaxVideoBitrate(). For example, 4000x3000
        // with a cap of 1920 gives a target size of 1920.
        int maxSize = Math.max(size.x, size.y);
        if (maxSize > CameraConfig.getMaxVideoBitrate()) {
            maxSize = CameraConfig.getMaxVideoBitrate();
        }
        ImageFrame data1 = createCaptureInfo(1, rawData, size);
        data1.targetSize = maxSize;
        // Draw mode 1 is queued on the render thread before the processing task goes to the render
        // worker. If either is null, nothing is rendered and the callback is never called.
        RenderThread thread = getRenderThread();
        if (thread != null) {
            thread.queueTask((RenderTask<RenderManager>) (thread1, renderManager) -> {
                thread1.setDrawMode(1);
            });
        }
        RenderTask<RenderManager> task = (thread1, renderManager) -> {
            processBitmapAndCallback(callback, data1, size, thread1, renderManager);
        };
        RenderThread t = getRenderThread();
        if (t != null && t.getRenderWorker() != null) {
            t.getRenderWorker().queueEvent(task);
        }
    }

    private void saveFirstPatch() {
        // After this, firstPatch is always false, so the stored flag is always false.
        if (firstPatch) {
            firstPatch = false;
        }
        CameraConfig.putBoolean(getContext(), "cameraIsFirstPatch", firstPatch);
    }

    private void processBitmapAndCallback(BitmapCallback callback, ImageFrame info, Point size, RenderThread thread, RenderManager renderManager) {
        // prepare() is posted before any rendering starts, so the UI side runs it ahead of the
        // result bitmap.
        postDelayedOnUi(() -> {
            if (callback != null) callback.prepare();
        }, 0);

        // ========== 1.渲染原图得到bitmap ==========
        ImageFrame data = new ImageFrame();
        long cTime = System.currentTimeMillis();

        // An offsetY of 0 means rawData holds encoded image bytes that must be decoded. Otherwise
        // the bytes are used as they are, with the size passed in. If decoding fails, the method
        // returns after prepare() has already been posted, and onBitmap is never called.
        if (info.offsetY == 0) {
            // 解码图片数据
            Bitmap bitmap = BitmapFactory.decodeByteArray(info.rawData, 0, info.rawData.length);
            if (bitmap == null) return; // 解码失败，退出
            data.data = bitmap;
            data.width = bitmap.getWidth();
            data.height = bitmap.getHeight();
        } else {
            // 直接使用原始数据
            data.data = info.rawData;
            data.width = size.x;
            data.height = size.y;
        }

        long t1 = System.currentTimeMillis();
        data.offsetY = info.offsetY;
        data.format = 0;
        data.offsetX = 0;
        data.rotation = info.rotation;
        data.flipMode = info.flipMode;
        data.targetSize = info.targetSize;

        data.textureIndex = info.textureIndex;

        TimeLogger.logDebug("CameraLayout", "run: maxSize:" + data.targetSize + ", ratio:" + data.scaleX + ", t:" + (t1 - cTime));

        // 原图渲染，拿到bitmap
        Bitmap bitmap = renderManager.renderImageToBitmap(thread.getEglContext(), data, null);

        long t2 = System.currentTimeMillis();
        TimeLogger.logDebug("CameraLayout", "run: process org img finish t:" + (t2 - t1) + ", all:" + (t2 - cTime));
        if (bitmap == null) return;

        //  ========== 2.人脸追踪 ==========
        ImageFrame data2 = new ImageFrame();
        data2.offsetX = 1;
        data2.offsetY = 0;
        data2.data = bitmap;
        data2.width = bitmap.getWidth();
        data2.height = bitmap.getHeight();

        data2.scaleX = info.scaleX;
        data2.scale = info.scale;
        data2.format = info.format;
        data2.textureIndex = info.textureIndex;
        data2.targetSize = info.targetSize;

        // 软件追踪人脸（使用渲染后的 Bitmap）
        int i = (info.format % 360) / 90;
        ArrayList faces = PocoFaceTracker.getInstance().trackFacesToList(bitmap, i);
        long t3 = System.currentTimeMillis();
        TimeLogger.logDebug("CameraLayout", "run: face track t3:" + (t3 - t2) + ", " + data2.width + "x" + data2.height + ", orientation:" + i);

        // ========== 3.滤镜 ==========
        ImageEffectParams effectParams = new ImageEffectParams();
        effectParams.faces = faces;
        effectParams.colorFilter = currentFilter;

        // 对bitmap应用滤镜, 拿到最终bitmap
        Bitmap resultBitmap = renderManager.renderImageToBitmap(thread.getEglContext(), data2, effectParams);
        long t4 = System.currentTimeMillis();
        TimeLogger.logDebug("CameraLayout", "run: process effect img finish,  w:" + resultBitmap.getWidth() + ", h:" + resultBitmap.getHeight() + ", t:" + (t4 - t3) + ", all:" + (t4 - t2) + ", total:" + (t4 - cTime));

        postDelayedOnUi(() -> {
            if (callback != null) callback.onBitmap(resultBitmap);
        }, 0);
    }

    private void takePictureAfterFlash(boolean useEffect) {
        // The 550 ms wait applies only when not capturing and the flash is "on" or "torch". The
        // flash is armed first so that it fires before the effect is applied.
        boolean needDelay = (!capturing) && ((flashMode.equals("on")) || (flashMode.equals("torch")));
        if (needDelay) {
            setCameraFlashOnPreviewTaken(true);
        }
        postDelayedOnUi(() -> applyPreviewEffect(useEffect), needDelay ? 550L : 0L);
    }

    // ========== 图片处理核心 ==========
    private void processPictureWithCallback(@NonNull byte[] data, @NonNull Point size, boolean isUserMode) {
        processPicture(data, size, createPictureCallback(isUserMode));
    }

    private void savePreviewRatio() {
        CameraConfig.putInt(getContext(), "previewRatio", cameraFacing);
    }

    private void applyPreviewEffect(boolean isChange) {

        queueRenderTask((RenderTask<RenderManager>) (thread, renderManager) -> {
            if (thread != null) {
                if (isChange) renderManager.refreshViewport();
                thread.setDrawMode(isChange ? 4 : 2);
            }
        });
    }

    /**
     * 重新计算预览窗口尺寸和位置，并更新遮罩与底部控件布局
     */
    private void updatePreviewLayout2() {
        // 比例超过 16:9 时改用 zoomRatio
        float ratio = 1.7777778F;
        // 1.7777778 is 16:9. Above it, zoomRatio replaces previewRatio, so both arguments below
        // become the same value. Otherwise the first argument stays 16:9.
        if (previewRatio > 1.7777778F) {
            ratio = zoomRatio;
            previewRatio = ratio;
        }
        applyPreviewRatio(ratio, previewRatio);
        Rect rect = CameraLayoutUtils.getPreviewRect(previewRatio);
        previewWidth2 = rect.right - rect.left;
        previewHeight = rect.bottom - rect.top;
        captureDelay = rect.top - leftMaskWidth;

        maskController.ratioMaskView.setRatio(previewRatio);
        bindPreviewCallback();

        bottomBarHeight = rect.top;
        // Space below the preview. For example, a 2340 screen height with rect.bottom at 2000
        // leaves 340.
        bottomMaskHeight = DisplayUtils.screenHeight - rect.bottom;

        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) maskController.maskContainer.getLayoutParams();
        if (params2 != null) {
            params2.width = previewWidth2;
            params2.height = previewHeight;
            params2.setMargins(rect.left, rect.top, rect.right, rect.bottom);
            maskController.maskContainer.requestLayout();
            maskController.centerImage.requestLayout();
        }
        if (bottomController.getPaddingBottom() != 0) {
            bottomController.setPadding(0, 0, 0, 0);
            if (bottomController.hasNewFilterTip()) {
                bottomController.updateFilterButton(true, true);
            }
        }

        if (cameraController != null) {
            cameraController.setPreviewSize(bottomBarHeight, bottomMaskHeight);
            cameraController.applyState(videoRatioType);
        }

        updateBottomBarMode(cameraFacing);

        ((CameraPageV3) pageManager.getIPageImpl()).refreshTabStates();
        resetPageLayout();

    }

    private void restartPreview2() {
        postRunnable(() -> showLoadingDialog());

    }

    /**
     * 复制数据后在主线程交给 queuePhotoRender 处理
     */
    private void copyAndProcess(@NonNull byte[] data,
                                BitmapCallback callback) {
        int length = data.length;
        // 复制数据
        byte[] rawData = new byte[length];
        System.arraycopy(data, 0, rawData, 0, length);
        // The copy is made on the calling thread before posting, so the posted task does not read
        // the caller's array.
        postRunnable(() -> queuePhotoRender(callback, rawData));

    }

    private void saveTakenTouch() {
        CameraConfig.putBoolean(getContext(), "cameraTouchTakenPic", isTouchLocked);
    }

    /**
     * 加载并显示提示图
     */
    private void showLineHint() {
        if (!TextUtils.isEmpty(filterTag) && maskController != null && maskController.centerImage != null) {
            loadMaskImage(filterTag);

            maskController.centerImage.clearAnimation();
            maskController.centerImage.setAlpha(0.6f);
        }
    }

    /**
     * 根据显示方向设置录制旋转角度并准备录制
     */
    private void setCameraRotation() {
        recordState = 1;
        // Inverts the display rotation. For example, 90 becomes 270, and 0 stays 0 because of the
        // modulo. recordState is 1 while preparing, 5 after a successful prepare, and 0 if prepare
        // throws.
        lastOrientationAngle = (360 - displayRotation) % 360;
        try {
            recorder.setRotation(lastOrientationAngle);
            recorder.prepare();
            recordState = 5;
        } catch (Exception e) {
            e.printStackTrace();
            recordState = 0;
        }
    }


    private void releaseAudioFocus() {
        // Focus is abandoned only when audioFocusLost is set.
        if (audioManager != null && audioFocusLost) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    private void saveVideoRatio() {
        // Not saved while capturing, so the ratio 1 forced in restorePreviewState does not
        // overwrite the user's stored ratio.
        if (!isCapturing) CameraConfig.putInt(getContext(), "videoRatioType", videoRatioType);
    }

    private void sendDelayedMessage(int what, long delayMillis) {
        if (handler != null) handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /**
     * Steps the controller size from captureMode to currentFilterIndex with integer truncation.
     * For example, going from 0 to 3 at progress 0.5 gives 1. autoFocusEnabled stays true while
     * the animation runs.
     */
    private void animatePreviewRatio() {
        final int targetRatio = currentFilterIndex;
        final int currentRatio = captureMode;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            int newRatio = (int) (currentRatio + (targetRatio - currentRatio) * progress);
            if (cameraController != null) cameraController.setSize(newRatio, targetRatio);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                autoFocusEnabled = true;
                if (cameraController != null) cameraController.setSize(currentRatio, targetRatio);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 目标值在动画期间变化时继续动画
                if (targetRatio == currentFilterIndex) {
                    autoFocusEnabled = false;
                } else animatePreviewRatio();
            }
        });
        animator.start();
    }

    private void clearCameraCache() {
        CameraConfig.getInstance().clear(getContext());
    }

    private void takePhotoBitmap(
            BitmapCallback callback,
            byte[] rawData,
            RenderThread thread,
            RenderManager renderManager) {
        thread.setDrawMode(1);
        postRunnable(() -> {
            if (callback != null) callback.prepare();
        });

        // facing is 1 only while capturing. isFrontCamera ends up true only when capturing with
        // autofocus off; in that case facing is forced back to 0.
        int facing = capturing ? 1 : 0;
        boolean isFrontCamera = true;
        if (!isAutoFocus && facing != 0) {
            facing = 0;
        } else {
            isFrontCamera = false;
        }

        // Inverts the picture angle. For example, 90 becomes 270, and 0 stays 0.
        int rotation = (360 - getPictureDegree()) % 360;

        // Shifts the capture angle back by 90. Adding 360 keeps the result non-negative. For
        // example, 90 gives 0 and 0 gives 270.
        int newAngle = (captureAngle - 90 + 360) % 360;
        // With autoSave the size is the config cap. Otherwise, facing 0 uses the 16:9 height of
        // the preview width, so a width of 1080 gives 1920; any other facing uses pageHeight.
        int maxSize = autoSave ? CameraConfig.getMaxVideoBitrate() : (cameraFacing == 0 ? (int) (previewWidth * 16.0F / 9.0F) : pageHeight);
        CameraDataBuilder builder = new CameraDataBuilder();
        builder
                .setImageData(rawData)
                .setMirror(capturing)
                .setUseScreenRatio(beautyEnabled)
                .setMaxSize(maxSize)
                .setFacing(facing)
                .setFrontCamera(isFrontCamera)
                .setRotation(rotation)
                .setDisplayRotation(newAngle)
                .build(cameraFacing, captureDelay, pageHeight);
        Bitmap bitmap = renderManager.captureBitmap(builder);
        // Released only after captureBitmap has returned the bitmap.
        builder.release();

        postRunnable(() -> {
            if (callback != null) callback.onBitmap(bitmap);
        });
    }

    private void showConfirmDialog() {
        AlbumTipDialog dialog = AlbumTipDialog.obtain(getContext(), 19);
        dialog.setListener(new AlbumTipDialog.TipDialogListener() {
            @Override
            public void onConfirm(AlbumTipDialog tipDialog) {
                super.onConfirm(tipDialog);
            }
        });
        dialog.show();
    }


    private void sendDelayedMessageWithObject(int what, int arg1, int arg2, Object obj, long delayMillis) {
        if (handler != null) handler.sendMessageDelayed(handler.obtainMessage(what, arg1, arg2, obj), delayMillis);
    }
    // ========== 倒计时 ==========

    @SuppressLint("SetTextI18n")
    private void startCountdown() {
        // Photo mode takes its seconds from cameraModeIndex and video mode always uses 3; other
        // modes keep the current value.
        if (cameraMode == 1) countdownSeconds = cameraModeIndex;
        else if (cameraMode == 2) countdownSeconds = 3; // 录像模式默认3秒
        maskController.centerLabel.setText(Integer.toString(countdownSeconds));
        maskController.centerLabel.setVisibility(VISIBLE);

        // Any earlier timer is cancelled first, so two timers never decrement the same counter.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        TimerTask timerTask = new TimerTask() {
            private void tick() {
                // When it reaches 0, the label is hidden and the count is set to -1 before the
                // shot, so a late tick falls into the negative branch and cancels instead of
                // shooting twice.
                if (countdownSeconds == 0) {
                    maskController.centerLabel.setVisibility(GONE);
                    countdownSeconds = -1;
                    onShutterClick();
                } else if (countdownSeconds > 0) {
                    maskController.centerLabel.setText(Integer.toString(countdownSeconds));
                } else cancelCountdown();
            }

            @Override
            public void run() {
                // Runs on the Timer thread, so it only decrements and cancels the timer; every
                // view change is posted to the UI thread through tick(). Starting at 3, the labels
                // show 2 and 1, and the shutter fires on the third tick, three seconds after the
                // start, because the first run waits 1000 ms.
                --countdownSeconds;
                if (countdownSeconds <= 0) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                }
                postDelayedOnUi(() -> tick(), 0);
            }
        };
        countdownTimer = new Timer();
        countdownTimer.schedule(timerTask, 1000, 1000);
    }

    private BitmapCallback createPictureCallback(boolean isUserMode) {
        return new BitmapCallback() {
            @MainThread
            @Override
            public void onBitmap(Bitmap processedBitmap) {
                // Null or recycled bitmaps are dropped without clearing isFlashPending.
                if (processedBitmap == null || processedBitmap.isRecycled())
                    return;

                boolean isReturnCurrent = !isUserMode;

                // Both branches clear the pending-flash flag. When the settings view is showing
                // and neither isSaving nor isCapturing is set, no page is opened.
                if (isSettingShowing()) {
                    isFlashPending.set(false);
                    if (isSaving) {
                        openBeautyPage(processedBitmap, isReturnCurrent);
                    } else if (isCapturing) {
                        // The bitmap is written at quality 100 to a temp path with ".jpg"
                        // appended, and the page receives that path instead of the bitmap.
                        String finalPath = NetworkUtils.saveBitmap(getContext(), processedBitmap,
                                TempFileCache.obtainActivityPath(getContext()) + ".jpg", 100, false);
                        openBeautyPage(finalPath, isReturnCurrent);
                    }
                } else {
                    isFlashPending.set(false);
                    openBeautyPage(processedBitmap, isReturnCurrent);
                }
            }

            @MainThread
            @Override
            public void prepare() {
                sendCameraParams();
            }
        };
    }

    private void removeMessages(int what) {
        if (handler != null) handler.removeMessages(what);
    }

    // ==========录像 ==========
    private void resetCaptureState() {
        // stopRecording() is always called. isAnimating is cleared only when the recorder was
        // prepared (state 5), is recording and can stop.
        if (recordState == 5 && recorder.isRecording() && recorder.canStopRecording()) {
            isAnimating = false;
        }
        recorder.stopRecording();
    }

    /**
     * Both methods are called on the main thread; prepare() is posted before onBitmap().
     */
    private interface BitmapCallback {
        @MainThread
        void onBitmap(Bitmap bitmap);

        @MainThread
        void prepare();
    }

}
