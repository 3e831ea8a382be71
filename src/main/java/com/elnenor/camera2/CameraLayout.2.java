package com.elnenor.camera2;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.storage2.media.VideoSizeProbe;
import app.storage2.purchase.vip.PurchasePresenter;
import app.storage2.purchase.vip.PurchaseVipView;
import cn.garmevio.tianutils.BitmapScaler;
import cn.garmevio.tianutils.DisplayUtils;
import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.beauty.data.IShapeDataImpl;
import com.elnenor.camera.CameraConfig;
import com.elnenor.camera.CameraControllerGroup;
import com.elnenor.camera.CameraLayoutUtils;
import com.elnenor.camera.CameraMaskController;
import com.elnenor.camera.LifecycleCallback;
import com.elnenor.camera.filter.FilterBuilder;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.site.CameraPageSite;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.widget.BrightnessBar;
import com.elnenor.cameralib.render.FaceDetectCallback;
import com.elnenor.cameralib.render.ScreenShotCallback;
import com.elnenor.framework.PageHost;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.gldraw.RenderManager;
import com.elnenor.render.RenderTask;
import com.elnenor.render.RenderThread;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.resource2.TeachLineRes;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import java.util.ArrayList;
import java.util.Timer;

public class CameraLayout extends FrameLayout implements PurchaseVipView, PurchasePresenter, LifecycleCallback, FaceDetectCallback, ScreenShotCallback {

    // region Constants - 静态常量
    protected static int filterId;
    /**
     * Static, so the facing, flash mode and filter id are shared by every instance and kept
     * between pages.
     */
    protected static int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;  // 前后置摄像头ID
    protected static String flashMode = Camera.Parameters.FLASH_MODE_OFF;  // 闪光灯模式
    // endregion

    private TeachLineRes teachLine;                          // 教学线资源

    private int lastState, cameraState;
    private float dragOffsetY, lastRightY,lastLeftX,lastLeftY;  // 滑动指示器位置
    @NonNull
    private PageHost<CameraPageSite> pageManager;
    protected LayoutHandler handler;                              // 消息处理Handler

    private int lastFocusMode;

    /**
     * Render task that hands shape data to the RenderManager on the render thread, queued at layer
     * 4.
     */
    private static final class ShapeDataOp extends EffectTask {
        IShapeData shapeData;

        @Override
        public void apply(RenderThread th, RenderManager mgr) {
            if (mgr != null) {
                mgr.setShapeData2(shapeData);
            }
        }

        public int getLayer() {
            return 4;
        }
    }

    private void refreshCameraConfig() {
        // 更新摄像头配置
        previewHeight2 = CameraConfig.getMaxVideoBitrate();
        displayMode = CameraConfig.getDefaultFlag();
        CameraLayoutUtils.setMode(cameraMode);

        // 更新旋转角
        CameraLayoutUtils.setRotation(0);

        // 根据模式更新预览布局
        if (cameraMode == 1) {
            updatePreviewLayout();
        } else if (cameraMode == 2) {
            updatePreviewLayout2();
        }
        bindBrightnessListener();
    }



    /**
     * 加载遮罩图片
     *
     * @param picLocation 遮罩图片路径
     */
    private void loadMaskImage(String picLocation) {
        // An empty path leaves the current mask image in place.
        if (TextUtils.isEmpty(picLocation)) {
            return;
        }
        //是否是assets资源
        if (ResourceUtils.isAssetPath(picLocation)) {
            Uri uri = Uri.parse(picLocation);
            Glide.with(getContext())
                    .asBitmap()
                    .load(uri)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            // For the front camera the mask goes through BitmapScaler.transform
                            // before display.
                            if (isFrontCamera) {
                                bitmap = BitmapScaler.transform(bitmap, 90, 0, -1.0f, -1, -1, Bitmap.Config.ARGB_8888);
                            }
                            // The load may finish after the mask controller or its image is gone,
                            // so both are checked.
                            if (maskController != null && maskController.centerImage != null) {
                                maskController.centerImage.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } else {
            Glide.with(getContext())
                    .asBitmap()
                    .load(picLocation)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            if (isFrontCamera) {
                                bitmap = BitmapScaler.transform(bitmap, 90, 0, -1.0f, -1, -1, Bitmap.Config.ARGB_8888);
                            }
                            if (maskController != null && maskController.centerImage != null) {
                                maskController.centerImage.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }

    }


    private void applyShapeData(IShapeDataImpl shapeData) {
        if (renderView != null) {
            // One task object is reused; each call replaces its data and queues it again. Nothing
            // happens while renderView is null.
            if (shapeFilterItem == null) {
                shapeFilterItem = new ShapeDataOp();
            }
            shapeFilterItem.shapeData = shapeData;
            renderView.addRenderTask(shapeFilterItem.getLayer(), shapeFilterItem);
        }
    }


    /**
     * 加载滤镜，用户模式的滤镜列表在主线程时放到子线程处理
     */
    private void loadFilterAsync(boolean isUpdate, int filterId) {
        // Drops any queued message 20, so an earlier load cannot run after this one.
        removeMessages(20);
        AppUserMode userMode = pageManager.getAppuserMode();
        FilterRes2 filter = FilterBuilder.getFilterById(getContext(), userMode, filterId);

        if (filter == null) {
            filter = FilterBuilder.createOriginalFilter();
        }
        // The filter is applied at once on the calling thread, with the original filter when the
        // id is unknown. Only the list refresh below may move to another thread.
        setFilter(filter, false);

        Runnable runnable = () -> showUserModeFilters(userMode, filterId, isUpdate);
        // On the main thread the list refresh runs on a new thread. On any other thread it runs
        // inline.
        if (FileUtils2.isMainThread()) {
            new Thread(runnable).start();
        } else {
            runnable.run();
        }
    }

    private void initVideoSettings() {
        //初始化数据
        this.cameraFacing = CameraConfig.getInt(getContext(), "previewRatio");
        setVideoRatioType(CameraConfig.getInt(getContext(), "videoRatioType"));
        // Each default is written only when its key is missing, so a filter the user chose is
        // never overwritten. The static filterId is then reassigned below either way.
        if (CameraConfig.isKeyAbsent(getContext(), "male_cameraFilterId")) {
            filterId = 69515;
            CameraConfig.putInt(getContext(), "male_cameraFilterId", filterId);
        }

        if (CameraConfig.isKeyAbsent(getContext(), "cameraFilterId")) {
            filterId = 50445;
            CameraConfig.putInt(getContext(), "cameraFilterId", filterId);
        }

        // When isReady() is true the id comes from the male_cameraFilterId key; otherwise it comes
        // from cameraFilterId.
        if (pageManager.isReady()) {
            filterId = CameraConfig.getInt(getContext(), "male_cameraFilterId");
        } else {
            filterId = CameraConfig.getInt(getContext(), "cameraFilterId");
        }

        this.lastState = CameraConfig.getInt(getContext(), "videoEncoderMaxWidth");
        this.cameraState = CameraConfig.getInt(getContext(), "videoEncoderMaxHeight");
        int sizeVer = CameraConfig.getInt(getContext(), "videoEncoderSizeVer");
        // Probing runs when either stored size is negative or the stored version is below 1. The
        // version is written as 1 before probing, and the sizes are written afterwards on every
        // path, so a failed probe is not retried on the next launch.
        if (lastState < 0 || cameraState < 0 || sizeVer < 1) {
            CameraConfig.putInt(getContext(), "videoEncoderSizeVer", 1);
            VideoSizeProbe videoSizeProbe = new VideoSizeProbe();
            try {
                videoSizeProbe.detect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            VideoSizeProbe.ProbeResult result = videoSizeProbe.getResult();
            if (result != null) {
                int[] videoSize = result.pickSize(result.sizes);
                // The first picked value goes into cameraState (stored as max height) and the
                // second into lastState (stored as max width). A result without exactly two values
                // keeps the stored numbers.
                if (videoSize != null && videoSize.length == 2) {
                    this.cameraState = videoSize[0];
                    this.lastState = videoSize[1];
                }
            }
            // Fallback when probing gives nothing usable: width 1080, height 1920.
            if (lastState <= 0 || cameraState <= 0) {
                lastState = 1080;
                cameraState = 1920;
            }
            CameraConfig.putInt(getContext(), "videoEncoderMaxWidth", lastState);
            CameraConfig.putInt(getContext(), "videoEncoderMaxHeight", cameraState);
        }
    }

    // region Business Logic - 业务逻辑
    private void onUserModeChanged(AppUserMode userMode) {
        if (cameraController != null) {
            cameraController.applyUserMode(userMode);
        }
    }

    private void animateLeftIndicator(float x, float y) {
        // A zero lastLeftX means no earlier position, so the icon jumps straight to the point
        // instead of animating.
        if (lastLeftX != 0 && !isFrontFlash && !dragHandled) {
            final int startLeft = flashIcon.getLeft();
            final int stopTop = flashIcon.getTop();
            AnimUtils.animateFloat(150L, 0.0f, 1.0f, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    FrameLayout.LayoutParams layoutParams = (LayoutParams) flashIcon.getLayoutParams();
                    // Moves from the start position to the touch point, centred on the icon.
                    // Example: x=300, width 40, startLeft 100, value 0.5 gives 100 + (280 - 100) *
                    // 0.5 = 190. The negative right and bottom margins of screen size keep the
                    // icon from being squeezed near those edges.
                    layoutParams.setMargins((int) ((x - flashIcon.getWidth() / 2f - startLeft) * value + startLeft), (int) ((y - flashIcon.getHeight() / 2f - stopTop) * value + stopTop), -DisplayUtils.screenWidth, -DisplayUtils.screenHeight);
                    flashIcon.requestLayout();
                }
            });
        } else {
            FrameLayout.LayoutParams layoutParams = (LayoutParams) flashIcon.getLayoutParams();
            layoutParams.setMargins((int) (x - flashIcon.getWidth() / 2f), (int) (y - flashIcon.getHeight() / 2f), -DisplayUtils.screenWidth, -DisplayUtils.screenHeight);
            flashIcon.setLayoutParams(layoutParams);
        }
        // Stored for the next call. Zero stays the marker for "never placed".
        lastLeftX = x;
        lastLeftY = y;
    }

    private void refreshBrightnessBar() {
        // Only hides the brightness bar while its tip is showing.
        if (isTipShowing()) {
            brightnessBar.startHideAnimation();
        }
    }

    /**
     * 恢复滤镜状态：透明度、模糊、暗角，并重新应用滤镜。
     *
     * @param resetFilter 为 true 时不恢复保存的透明度，而是记录当前滤镜的透明度
     */
    private void restoreFilterState(boolean resetFilter) {

        // A filterAlpha of -1 means nothing is saved. In that case, or when resetFilter is true,
        // the current filter's alpha is recorded instead of restored.
        if (!resetFilter && filterAlpha != -1 && currentFilter != null) {
            currentFilter.setAlpha(filterAlpha);
        } else if (currentFilter != null) {
            filterAlpha = currentFilter.getAlpha();
        }
        if (currentFilter != null) {
            currentFilter.m_blur = blurEnabled;
            currentFilter.m_vignette = vignetteEnabled;
            // The flag is cleared, so the contrast tip shows once per filter object, 300 ms later,
            // and only in mode 1.
            if (currentFilter.m_has_tips && cameraMode == 1) {
                currentFilter.m_has_tips = false;
                postDelayedOnUi(() -> showContrastTip(), 300L);
            }
        }
        // Called even when currentFilter is null.
        applyFilterRes(currentFilter);
    }

    private void animateRightIndicator(float x, float y) {
        if (dragOffsetY != 0 && !dragHandled && !isFrontFlash) {
            final int startLeft = bottomIconView.getLeft();
            final int stopTop = bottomIconView.getTop();
            AnimUtils.animateFloat(150L, 0.0f, 1.0f, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    FrameLayout.LayoutParams layoutParams = (LayoutParams) bottomIconView.getLayoutParams();
                    layoutParams.setMargins((int) ((x - bottomIconView.getWidth() / 2f - startLeft) * value + startLeft), (int) ((y - bottomIconView.getHeight() / 2f - stopTop) * value + stopTop), -DisplayUtils.screenWidth, -DisplayUtils.screenHeight);
                    bottomIconView.requestLayout();
                }
            });
        } else {
            FrameLayout.LayoutParams layoutParams = (LayoutParams) bottomIconView.getLayoutParams();
            layoutParams.setMargins((int) (x - bottomIconView.getWidth() / 2f), (int) (y - bottomIconView.getHeight() / 2f), -DisplayUtils.screenWidth, -DisplayUtils.screenHeight);
            bottomIconView.setLayoutParams(layoutParams);
        }
        // dragOffsetY holds the last x here. Nonzero means the right indicator has been placed
        // before, which enables the animated path.
        dragOffsetY = x;
        lastRightY = y;
    }


    private void resetBottomPanel() {
        bottomController.panel.reset();
        bottomController.updateVlogVisible(false);
    }

    // endregion

    // region Touch Handling - 触摸事件处理
    private void handleTouchDown(float x, float y) {
        // Flags are reset for every new gesture. isAutoRotate marks the touch as consumed.
        isFrontFlash = false;
        dragHandled = false;
        isAutoRotate = false;

        if (countdownTimer != null) {
            isAutoRotate = true;
            cancelCountdown();
        }
        // The two hide calls are not chained, so one tap closes both the menu and an open panel.
        if (headController.hideMenu()) {
            isAutoRotate = true;
        }
        if (headController.hideOpenedPanel()) {
            isAutoRotate = true;
        }
        // A tap that cancelled the countdown or closed a menu or panel does nothing else.
        if (isAutoRotate) {
            return;
        }
        if (flashIcon.getVisibility() == VISIBLE || bottomIconView.getVisibility() == VISIBLE) {
            if (flashIcon.getAnimation() != null) {
                flashIcon.getAnimation().setAnimationListener(null);
                flashIcon.clearAnimation();
            }
            // The flash icon is only shown for the back camera.
            if (cameraId == CameraInfo.CAMERA_FACING_BACK) {
                flashIcon.setVisibility(VISIBLE);
            } else {
                flashIcon.setVisibility(GONE);
            }
            if (bottomIconView.getAnimation() != null) {
                bottomIconView.getAnimation().setAnimationListener(null);
                bottomIconView.clearAnimation();
            }
            bottomIconView.setVisibility(VISIBLE);
            // The bottom icon is tested first and wins when both icons hold the point. The flash
            // icon counts only while visible.
            if (NetworkUtils.isPointInView(bottomIconView, x, y)) {
                isFrontFlash = false;
                dragHandled = true;
            } else if (NetworkUtils.isPointInView(flashIcon, x, y) && flashIcon.getVisibility() == VISIBLE) {
                isFrontFlash = true;
                dragHandled = false;
            }
        }
    }

    private void setupRenderCallback() {
        // bindRenderer runs later on the render thread, while the preview callback is bound right
        // away on the calling thread.
        queueRenderTask((RenderTask<RenderManager>) (renderThread, renderManager) -> {
            bindRenderer(renderThread, renderManager);
        });
        bindPreviewCallback();

    }

    private void updateTeachState() {
        if (hasPendingAction) {
            resetSelectedLine();
        }
    }

    private void updateBottomPanel() {
        if (cameraMode == 1) {
            // In mode 1 a pending action with a teach line switches to line mode. A teach line
            // alone is applied without it. Without a teach line the line button is updated later.
            if (hasPendingAction && teachLine != null) {
                setLineModeUi(true);
            } else if (!hasPendingAction && teachLine != null) {
                applyTeachLine(teachLine, false);
            } else {
                if (bottomController != null) {
                    bottomController.updateLineButtonDelayed(true, 3);
                }
            }
        } else if (cameraMode == 2) {
            // Mode 2 always leaves line mode and turns the line state off.
            if (hasPendingAction) {
                setLineModeUi(false);
            }
            if (bottomController != null) {
                bottomController.updateLineState(false, cameraMode);
            }
        }
    }

    // endregion

    private void handleTouchMove(float x, float y, float dx, float dy) {
        // While an icon is dragged, pending messages 23 and 33 are dropped. Message 23 is posted
        // again with a 300 ms delay, so it fires only 300 ms after the last move.
        if (isFrontFlash || dragHandled) {
            hasMoved = true;
            if (handler != null) {
                removeMessages(23);
                removeMessages(33);
            }
            if (dragHandled) {
                // With the front camera the flash icon is hidden and only the bottom icon follows
                // the finger.
                if (cameraId == CameraInfo.CAMERA_FACING_FRONT) {
                    bottomIconView.setVisibility(VISIBLE);
                    animateRightIndicator(x, y);
                    flashIcon.setVisibility(GONE);
                } else {
                    bottomIconView.setVisibility(VISIBLE);
                    animateRightIndicator(x, y);
                }
            } else if (isFrontFlash) {
                if (cameraId == CameraInfo.CAMERA_FACING_FRONT) {
                    bottomIconView.setVisibility(VISIBLE);
                    animateRightIndicator(x, y);
                    flashIcon.setVisibility(GONE);

                } else if (cameraId == CameraInfo.CAMERA_FACING_BACK) {
                    flashIcon.setVisibility(VISIBLE);
                    animateLeftIndicator(x, y);
                }
            }

            if (handler != null) {
                removeMessages(23);
                sendDelayedMessage(23, 300L);
            }
        } else if (!isFrontFlash && !dragHandled) {
            // A mostly vertical move with no icon grabbed changes brightness. Mostly horizontal
            // moves are ignored.
            if (Math.abs(dy) > Math.abs(dx)) {
                startDragBrightness(dy);
            }
        }
    }
    protected MyCameraRenderView renderView;
    protected ImageView flashIcon;
    protected ImageView bottomIconView;
    protected BrightnessBar brightnessBar;  // 亮度条
    protected Timer countdownTimer;          // 倒计时定时器
    protected CameraControllerGroup cameraController;  // 控制器组
    protected CameraMaskController maskController;
    protected CameraHeadController headController;
    protected CameraBottomController bottomController;
    protected ShapeDataOp shapeFilterItem;                   // 美型滤镜项目
    protected ArrayList<FilterAdapter.ItemInfo> filterItems;  // 滤镜列表数据
    protected FilterRes2 currentFilter;  // 当前滤镜
    private TextView countdownText;          // 倒计时文字
    protected boolean vignetteEnabled;       // 是否启用暗角滤镜
    protected boolean blurEnabled;           // 是否启用模糊滤镜

    protected int cameraMode = 2;  // 相机模式
    protected int cameraFacing = 1;
    protected int displayMode = CameraConfig.getDefaultFlag();   // 显示模式
    protected int previewHeight2 = CameraConfig.getMaxVideoBitrate();
    protected boolean hasMoved = false;            // 是否已移动
    protected boolean hasPendingAction = false;    // 是否有待处理的操作（教学线）
    /**
     * -1 means no alpha has been saved yet.
     */
    protected int filterAlpha = -1;          // 滤镜 Alpha 值
    long startTime;
    private int mTjId = 0;

    private volatile boolean isAppPaused = false;
    private boolean isPaused;
    private boolean isFrontFlash = false;
    // 触摸手势标志
    private boolean dragHandled = false;
    private boolean gestureHandled;
    private boolean isAutoRotate = false;
    private int defaultAlpha    = 25;
    private int recordState     = 0;
    boolean isAnimating = false;
    private boolean isFrontCamera = false;  // 当前是否前置摄像机
}
