package com.elnenor.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.hardware.Camera;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.garmevio.image.PocoFace;
import cn.garmevio.tianutils.ShareData;
import com.elnenor.camera.widget.CameraPermissionTip;
import com.elnenor.camera21.R;
import com.elnenor.cameralib.callback.CameraAllCallback;
import com.elnenor.cameralib.callback.CameraCallback;
import com.elnenor.cameralib.render.DetectFaceCallback;
import com.elnenor.cameralib.render.ScreenShotCallback;
import com.elnenor.cameralib.v2.CameraHandler;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.gldraw.MyRenderManager;
import com.elnenor.render.RenderHelper;
import com.elnenor.render.RenderRunnable;
import com.elnenor.render.RenderThread;
import com.elnenor.resource.FilterResource;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.utils.AnimaUtils;
import com.elnenor.utils.BrightnessController;
import com.elnenor.utils.ScreenUtils;
import java.util.ArrayList;
import java.util.Timer;

@SuppressLint("ViewConstructor")
public class CameraPage extends AbsCameraPage implements PermissionCallback, CameraUiCallback,
        TeachLineListener, CameraAllCallback,CameraCallback,
        DetectFaceCallback<PocoFace>, ScreenShotCallback{
    /**
     * Static, so the chosen flash mode is shared by every instance and survives recreating the
     * page.
     */
    private static String flashMode = Camera.Parameters.FLASH_MODE_OFF;

    private int headMaskHeight;
    private int bottomMaskHeight;
    private boolean mInitialized;
    private RelativeLayout rootLayout;
    private RelativeLayout cameraLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout.LayoutParams layoutParams;
    private ImageView ivBack;
    private ImageView ivCameraSwitcher;
    private TextView filterNameText;
    private int previewWidth;
    private int previewHeight;
    private int bottomSpace;
    private boolean isPreviewing;
    private int screenOrientation;
    private int lastFilterIndex;
    private AnimatorSet animatorSet;
    private float mAnimProgress;
    //拍照按钮旋转的动画
    private ObjectAnimator mAnimator;
    private LinearLayout mLlSettings;
    private ImageView headMaskView;
    private ImageView backgroundView;
    private ImageView bottomMaskView;
    private ImageView deleteView;
    private ImageView bitmapView;
    //拖动滤镜条后提示倒计时
    private TextView countdownText;
    private int headMaskHeight2;
    private int cameraRealHeadMaskH;
    private int bottomMaskHeight2;
    private boolean captureEnabled;
    private boolean filterHideRequested;
    private MyCameraRenderView renderView;
    private float mBrightness;
    private boolean beautyDismissed;
    //倒计时
    private Timer countdownTimer;
    private ImageView albumBtn;
    //切换参考线
    private ImageView cameraLineIcon;
    //拍照按钮
    private ImageView mIvShutter;
    private ImageView mIvBeautyStyle;
    private ImageView filterBtn;
    private CameraPermissionTip permissionTip;
    private int mLensA;
    private int mPreviewWidth;
    private int bottomOffset;
    private LinearLayout mLlLens;
    private ImageView mIvRatio0;
    private ImageView mIvRatio1;
    private ImageView mIvRatio2;
    //切换相机大小
    private ImageView cameraSizeBtn;
    private ImageView ivFlash;
    private FilterResource currentFilter;
    private boolean isDragging;
    private boolean focusEnabled;
    private SpecialDetailBean.DataBean.ResultBean.DetailBean detailBean;
    private float mScaleValue;
    private MessageHandler uiHandler;
    private boolean canTakePicture = false;
    private int exposureValue = 0;
    private int cameraLineVisibility = VISIBLE;
    private int captureState = -1;
    private int baseDegree = 90;
    public int mCurrentPictureDegree = 90;
    private boolean flagA = true;
    private boolean flagB = true;
    private boolean flagD = true;
    private boolean animating = false;
    private int initialRatio;
    private int cameraPreviewRatio;
    private boolean flagBV;
    boolean mPending;
    private boolean flagBW;
    private BrightnessController mBrightnessController;

    /**
     * Runs on the render thread when queued. alpha is 0..100, and a null manager skips the update.
     */
    private static class ColorAlphaRunnable implements RenderRunnable<MyRenderManager> {

        @IntRange(from = 0, to = 100)
        public int alpha;

        @Override
        public void run(final RenderThread renderThread, MyRenderManager renderManager) {
            if (renderManager != null) {
                renderManager.setColorResAlpha(alpha);
            }
        }
    }

    /**
     * A null filter clears the color resource and turns liquefying off. Otherwise liquefying
     * follows the filter's m_blur.
     */
    private static class ColorFilterRunnable implements RenderRunnable<MyRenderManager> {

        public FilterResource filter;

        @Override
        public void run(final RenderThread renderThread, MyRenderManager renderManager) {
            if (renderManager != null) {
                renderManager.setColorRes(filter);
                renderManager.setLiquefyingEnable(filter != null ? filter.m_blur : false);
            }
        }
    }

    //-----------------------相机 start------------------//
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera){
        isPreviewing = true;
        // flagA only ever goes from true to false here, so the tip is removed on the first preview
        // frame this page receives.
        if (flagA) {
            flagA = false;
            uiHandler.sendEmptyMessage(17);
            //相机成功启动，表示权限正常，不再显示权限提示
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (permissionTip != null) {
                        rootLayout.removeView(permissionTip);
                        permissionTip.setCameraPermissionCallback(null);
                        permissionTip = null;
                    }
                    // Patch mode starts only when capture is enabled and no captureState has been
                    // set yet (-1).
                    if (captureEnabled && captureState == -1) {
                        enterPatchMode();
                    }
                }
            });
        }
        // flagB is set back in onCameraOpen, so focus and the mask fade come back on the first
        // frame after each open.
        if (flagB) {
            flagB = false;
            focusEnabled = true;
            if (uiHandler != null) {
                uiHandler.sendEmptyMessageDelayed(33, 200);
            }
            hideMaskAnimated();
        }
    }

    /**
     * Fades the cover view from 1 to 0 over 600 ms, then clears its color so it stops covering the
     * preview. Nothing happens when uiHandler or backgroundView is null.
     */
    private void hideMaskAnimated() {
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (backgroundView == null) {
                        return;
                    }
                    AnimaUtils.alphaANIM(backgroundView, 600, 0, 1.0f, 0.0f, false, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (backgroundView != null) {
                                backgroundView.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            });
        }
    }


    @Override
    public void resetTracker(int orientation, int mirror){
        PocoFaceTracker.getInstance().resetTracker(orientation, mirror);
    }

    @Override
    public ArrayList<PocoFace> trackFaces(byte[] data, int width, int height, int originX, boolean mirror, int trackMode){
        return PocoFaceTracker.getInstance().trackFaces2(data, width, height, originX, mirror, trackMode);
    }

    @Override
    public void onCameraOpen(){
        CameraHandler cameraHandler = RenderHelper.getCameraHandler();
        if (cameraHandler != null) {
            cameraHandler.setSilenceOnTaken(isSilenceOnTaken);
            cameraHandler.setExposureValue(exposureValue);
            cameraHandler.setAutoFocus(false);
            cameraHandler.setAutoLoopFocus(false);
            // The saved flashMode is only applied to the back camera. The front camera always
            // opens with flash off, and the saved value is kept.
            if(!isFront) {
                applyFlashMode(cameraHandler, flashMode);
            } else{
                applyFlashMode(cameraHandler, Camera.Parameters.FLASH_MODE_OFF);
            }
            if(RenderHelper.sCameraThread != null) {
                RenderHelper.sCameraThread.setCameraAllCallback(this);
            }
        }
        // Re-arms the first-frame work in onPreviewFrame for this open.
        flagB = true;
        setupRenderCallbacks();
        // flagD is true only until the first open finishes. Filter and beauty setup receive it,
        // and the guide-line message and the filter-name toast are scheduled only on that first
        // open.
        applyFilterSettings(flagD);
        applyBeautyDataFromHolder(flagD);
        if (uiHandler != null && flagD) {
            if (cameraLineVisibility != VISIBLE) {
                // Message 19 carries the line visibility and is only needed when the lines start
                // hidden.
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(19, cameraLineVisibility), 300);
            }
            uiHandler.postDelayed(() -> {
                if (null != currentFilter) {
                    showToast(currentFilter.m_name);
                }
            }, 1000);
        }
        flagD = false;
    }

    @Override
    public void onCameraClose(){
        focusEnabled = false;
        isPreviewing = false;
    }

    @Override
    public void onScreenOrientationChanged(final int baseOrientation, final int orientation, float orientationF, float deltaAngle){
        mCurrentPictureDegree = orientation;
        // Maps the orientation to a quarter-turn index from 0 to 3: 90 gives 0, 0 gives 1, 270
        // gives 2 and 180 gives 3.
        screenOrientation = ((90 - orientation + 360) % 360) / 90;
        // Brings the truncated deltaAngle into 0..359, so -90 becomes 270.
        lastFilterIndex = ((int) deltaAngle + 360) % 360;
        if (flagBV && deleteView != null) {
            if (cameraPreviewRatio == 2) { //1：1
                deleteView.setRotation(lastFilterIndex);
            } else if (cameraPreviewRatio == 1) { //3：4
                if (!flagBW && lastFilterIndex % 180 == 0) {
                    deleteView.setRotation(lastFilterIndex);
                } else if (flagBW && lastFilterIndex != 0 && lastFilterIndex % 270 == 0) {
                    deleteView.setRotation(180);
                } else {
                    deleteView.setRotation(0);
                }
            }
        }
        updateRenderRatio();
    }

    private void setViewRotateANM(float orientation) {
        mAnimProgress = orientation % 360;
        // While animating is true, further orientation changes are dropped, not queued.
        if (!animating) {
            // -90 and 270 are the same angle. The start is swapped so the turn takes the short
            // way: -90 to 180 would sweep 270 degrees, but 270 to 180 sweeps only 90. Likewise 270
            // to 0 becomes -90 to 0.
            if (filterBtn.getRotation() == -90 && mAnimProgress != 0) {
                filterBtn.setRotation(270);
                mIvBeautyStyle.setRotation(270);
                albumBtn.setRotation(270);
            } else if (filterBtn.getRotation() == 270 && mAnimProgress == 0) {
                filterBtn.setRotation(-90);
                mIvBeautyStyle.setRotation(-90);
                albumBtn.setRotation(-90);
            }
            animatorSet = new AnimatorSet();
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(filterBtn, "rotation", filterBtn.getRotation(), mAnimProgress);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(mIvBeautyStyle, "rotation", mIvBeautyStyle.getRotation(), mAnimProgress);
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(albumBtn, "rotation", albumBtn.getRotation(), mAnimProgress);
            animatorSet.playTogether(animator1, animator2, animator3);
            animatorSet.addListener(rotateListener);
            animatorSet.setDuration(500);
            animatorSet.start();
            animating = true;
        }
    }

    private void updateRenderRatio() {
        if (renderView != null) {
            // Fields are read when the render thread runs this, not when it is queued, so the
            // latest sizes win. The ratio is width over height: 1080 / 1440 = 0.75 for 3:4, and
            // 1.0 for 1:1.
            renderView.queueEvent(new RenderRunnable<MyRenderManager>() {
                @Override
                public void run(RenderThread thread, MyRenderManager renderManager) {
                    if (renderManager != null) {
                        renderManager.setRatioAndOrientation(mPreviewWidth * 1.0f / bottomOffset, screenOrientation, cameraRealHeadMaskH);
                    }
                }
            });
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera){
        if (success) {
            if (isDragging)
                isDragging = false;
        }
    }

    @Override
    public void onError(int error, Camera camera){
        // Codes 1, 2 and 200 lead to the permission tip and 3 to a toast. Other codes leave the
        // preview state unchanged.
        switch (error) {
            case 1:
            case 2:
            case 200:
                isPreviewing = false;
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showCameraPermissionTip();
                        }
                    });
                }
                break;
            case 3:
                isPreviewing = false;
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "\u6253\u5f00\u9884\u89c8\u5931\u8d25..", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
        beautyDismissed = true;
        int degree = getPictureDegree();
        // Capture and captureStates 1 and 4 rotate and crop here and pass the bytes to the UI
        // handler as message 32. With no uiHandler the picture is dropped.
        if (captureEnabled || captureState == 1 || captureState == 4) {
            // 截屏模式：旋转裁剪后交给界面线程
            if (uiHandler != null) {
                byte[] bytes = PictureUtils.rotateAndCropPicture2byteArr(data, isFront, degree, mBrightness, 0, 1024, 100);
                uiHandler.obtainMessage(32, bytes).sendToTarget();
            }
        } else {
            if (null != renderView && isFastTaken && isQualityHigh) {
                // 重置渲染线程状态
                renderView.runOnRenderHandler(new RenderRunnable<MyRenderManager>() {

                    @Override
                    public void run(RenderThread renderThread, MyRenderManager renderManager) {
                        // The order is kept: state 0, then state 2, then an immediate frame
                        // update.
                        if (renderThread != null) {
                            renderThread.setRenderState(0);
                            renderThread.setRenderState(2);
                            //立即刷新帧
                            renderThread.updateFrame();
                        }
                    }
                });
            }

            // When isQualityHigh is false, this method saves nothing.
            if (isQualityHigh) {
                if (isFastTaken) {
                    postWithDelay(() -> saveCapturedPicture(data), 0);
                    //快拍时手电筒模式先关闭，500毫秒后恢复
                    if (!isFront) {
                        // The torch is switched off and restored 500 ms later from the static
                        // flashMode, read at that moment. A change made in between is what gets
                        // restored.
                        if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                            postWithDelay(() -> {
                                applyFlashMode(RenderHelper.getCameraHandler(), Camera.Parameters.FLASH_MODE_OFF);
                                postWithDelay(() -> applyFlashMode(RenderHelper.getCameraHandler(), flashMode), 500);
                            }, 0);
                        }
                    }
                } else {
                    startShutterWhenIdle();
                    postWithDelay(() -> {
                        canTakePicture = true;
                        // Saving runs on its own thread, using the degree computed when the
                        // picture arrived.
                        new Thread(new CaptureTask(data, degree), "save_image_thread").start();
                    }, 0);
                }
            }
        }
    }

    /**
     * With no uiHandler the runnable is dropped. A delay of 0 or less posts it at once.
     */
    private void postWithDelay(@Nullable Runnable runnable, long delayMillis) {
        if (uiHandler != null) {
            if (delayMillis > 0) {
                uiHandler.postDelayed(runnable, delayMillis);
            } else {
                uiHandler.post(runnable);
            }
        }
    }

    /**
     * The front camera turns the other way. With baseDegree 90 and patch 90, the front gives 270 -
     * 90 = 180 and the back 90 + 90 = 180. With patch 0 they are 270 and 90. The +360 keeps the
     * front result non-negative for a patch of up to 360.
     */
    private int getPictureDegree() {
        int baseDegree = this.baseDegree;
        int patch = getPicturePatchDegree();
        int degree;
        if (isFront) {
            degree = (360 - baseDegree) % 360;
            if (patch != 0) {
                degree -= patch;
                degree = (degree + 360) % 360;
            }
        } else {
            degree = baseDegree;
            if (patch != 0) {
                degree += patch;
                degree = degree % 360;
            }
        }
        return degree;
    }

    private void startShutterProgress(){
        if(mAnimator != null){
            // Listeners are removed before cancel so the old animation's end and cancel callbacks
            // do not run.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        if(mIvShutter != null){
            mIvShutter.setImageResource(R.drawable.ic_shutter_progress);
            mAnimator = ObjectAnimator.ofFloat(mIvShutter, "rotation", 0f, 360f);
            // Spins one full turn every 500 ms until it is cancelled.
            mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimator.setDuration(500);
            mAnimator.start();
        }
    }

    private void restoreShutterIcon(){
        if(mAnimator != null){
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        if(mIvShutter != null){
            mIvShutter.setImageResource(R.drawable.ic_shutter);
        }
    }

    private void startShutterWhenIdle() {
        if (isBeautyShapeVisible() || isFilterVisible()) {
            // 先收起美型或滤镜面板，动画结束后再显示拍照进度
            postWithDelay(() -> {
                if (isBeautyShapeVisible()) {
                    hideBeautyShapeView(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            startShutterProgress();
                        }
                    });
                } else if (isFilterVisible()) {
                    hideFilterView(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            startShutterProgress();
                        }
                    });
                }
            }, 0);
        } else {
            // With no panel open, the spinner starts after 300 ms.
            postWithDelay(() -> startShutterProgress(), 300);
        }
    }

    private void cancelShutterProgress() {
        restoreShutterIcon();
    }

    //-----------------------相机 end------------------//

    private void initMaskViews() {
        mLlSettings = rootLayout.findViewById(R.id.ll_camera_maskSize);
        // The settings layer covers the whole real screen, including the bars.
        mLlSettings.getLayoutParams().width = ShareData.m_screenRealWidth;
        mLlSettings.getLayoutParams().height = ShareData.m_screenRealHeight;

        headMaskView = mLlSettings.findViewById(R.id.iv_camera_headMask);
        backgroundView = mLlSettings.findViewById(R.id.iv_camera_mask);
        deleteView = mLlSettings.findViewById(R.id.iv_camera_line);

        bitmapView = rootLayout.findViewById(R.id.iv_camera_bmp);
        countdownText = mLlSettings.findViewById(R.id.tv_countdown_tip);

        bottomMaskView = mLlSettings.findViewById(R.id.iv_camera_bottomMask);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initSizeButtons() {
        mLlLens = rootLayout.findViewById(R.id.ll_set_camera_size);
        mLlLens.setClickable(true);

        mIvRatio0 = mLlLens.findViewById(R.id.iv_set_camera_size_0);
        if (isFullRatio) {
            mIvRatio0.setImageResource(R.drawable.ic_camerasize_full);
        }
        // All three buttons start dimmed; updateSizeButtonAlpha highlights the current one when
        // the menu opens.
        mIvRatio0.setOnTouchListener(mOnClickListener);
        mIvRatio0.setAlpha(0.3f);

        mIvRatio1 = mLlLens.findViewById(R.id.iv_set_camera_size_1);
        mIvRatio1.setOnTouchListener(mOnClickListener);
        mIvRatio1.setAlpha(0.3f);

        mIvRatio2 = mLlLens.findViewById(R.id.iv_set_camera_size_2);
        mIvRatio2.setOnTouchListener(mOnClickListener);
        mIvRatio2.setAlpha(0.3f);
    }

    private void toggleSizeMenu(){
        if (mLlLens == null) {
            // The size buttons are created on first use.
            initSizeButtons();
        }
        if(mLlLens.getVisibility() == GONE){
            updateSizeButtonAlpha();
            mLlLens.setVisibility(VISIBLE);
            AnimaUtils.alphaANIM(mLlLens, 200, 0, 0, 1f, false, null);
        } else {
            hideSizeMenu();
        }
    }

    // 旧比例按钮变暗，当前比例按钮高亮
    private void updateSizeButtonAlpha() {
        // Dimming runs first, so when initialRatio equals cameraPreviewRatio that button ends up
        // highlighted. Ratios outside 0..2 leave the buttons untouched.
        if (initialRatio == 0) {
            if (mIvRatio0 != null) {
                mIvRatio0.setAlpha(0.3f);
            }
        } else if (initialRatio == 1) {
            if (mIvRatio1 != null) {
                mIvRatio1.setAlpha(0.3f);
            }
        } else if (initialRatio == 2) {
            if (mIvRatio2 != null) {
                mIvRatio2.setAlpha(0.3f);
            }
        }
        if (cameraPreviewRatio == 0) {
            if (mIvRatio0 != null) {
                mIvRatio0.setAlpha(1.0f);
            }
        } else if (cameraPreviewRatio == 1) {
            if (mIvRatio1 != null) {
                mIvRatio1.setAlpha(1.0f);
            }
        } else if (cameraPreviewRatio == 2) {
            if (mIvRatio2 != null) {
                mIvRatio2.setAlpha(1.0f);
            }
        }
    }

    private void hideSizeMenu(){
        if(mLlLens != null && mLlLens.getVisibility() == VISIBLE){
            // filterHideRequested is set as soon as hiding starts, but the menu only goes GONE
            // after the 200 ms fade.
            filterHideRequested = true;
            AnimaUtils.alphaANIM(mLlLens, 200, 0, 1f, 0f, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLlLens.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setSizeToggleEnabled(boolean enabled){
        if(cameraSizeBtn != null) {
            // When disabled, the button is dimmed to 0.4 and its touch listener is removed, so
            // touches are ignored.
            cameraSizeBtn.setAlpha(enabled ? 1.0f : 0.4f);
            cameraSizeBtn.setOnTouchListener(enabled ? mOnClickListener : null);
        }
    }

    private void updateCameraLineIcon(boolean visible) {
        if (cameraLineIcon != null) {
            cameraLineIcon.setImageResource(visible ? R.drawable.ic_to_cameraline_nor :R.drawable.ic_to_cameraline_sel);
        }
    }

    private void applySizeMode(boolean animate) {
        // With a detailBean the full-screen ratio is not used and falls back to 3:4.
        if (detailBean != null) {
            if (cameraPreviewRatio == 0) {
                cameraPreviewRatio = 1;
            }
        }
        updateSizeButtonAlpha();
        int topMargin = 0;
        int headMaskY;
        int bottomPadding;
        if (cameraPreviewRatio == 0) {
            mPreviewWidth = ShareData.m_screenRealWidth;
            bottomOffset = ShareData.m_screenRealHeight;

            previewWidth = mPreviewWidth;
            previewHeight = ShareData.m_screenRealHeight;
            cameraRealHeadMaskH = 0;
            mLensA = 0;

            if (isFullRatio) {
                cameraSizeBtn.setImageResource(R.drawable.ic_camerasize_full);
            } else {
                cameraSizeBtn.setImageResource(R.drawable.ic_camerasize_9_16);
            }
            changeFilterRatio(cameraPreviewRatio);
            headMaskY = 0;
            bottomPadding = 0;
        } else if (cameraPreviewRatio == 1) {
            mPreviewWidth = ShareData.m_screenRealWidth;
            // The 4:3 height is derived from the width. With 1.3333334f, a width of 1080 gives
            // 1440 after truncation.
            bottomOffset = (int) (mPreviewWidth * 1.3333334f);

            previewWidth = mPreviewWidth;
            previewHeight = bottomOffset;
            mLensA = 0;

            // On notched screens the top margin and the bottom padding are both mLensA, which is
            // the status bar height plus a scaled 180.
            if (ShareData.m_HasNotch) {
                mLensA = ShareData.m_realStatusBarHeight + ScreenUtils.HeightPxxToPercent2(180);
            }
            cameraRealHeadMaskH = 0;

            bottomPadding = mLensA;
            topMargin = mLensA;

            cameraSizeBtn.setImageResource(R.drawable.ic_camerasize_3_4);
            changeFilterRatio(cameraPreviewRatio);
            headMaskY = 0;
        } else {
            mPreviewWidth = ShareData.m_screenRealWidth;
            bottomOffset = mPreviewWidth;

            previewWidth = mPreviewWidth;
            previewHeight = (int) (mPreviewWidth * 1.3333334f);
            if (ShareData.m_HasNotch) {
                mLensA = ShareData.m_realStatusBarHeight + ScreenUtils.HeightPxxToPercent2(180);
                // Half the height beyond the square: a width of 1080 gives (1440 - 1080) / 2 =
                // 180.
                int offset = (previewHeight - previewWidth) / 2;
                int statusBarHeight = ShareData.m_realStatusBarHeight;
                // 仅VIVO机型在底部悬浮高度不超过状态栏高度时保留底部留白
                if (!"VIVO".equals(mMenufacturer)
                        || (bottomPadding = ShareData.m_screenRealHeight - ShareData.m_screenHeight) > statusBarHeight) {
                    bottomPadding = 0;
                }
                cameraRealHeadMaskH = offset;
                headMaskY = offset + mLensA;
            } else {
                mLensA = 0;
                headMaskY = ScreenUtils.HeightPxxToPercent(202);
                cameraRealHeadMaskH = headMaskY;
                bottomPadding = 0;
            }

            cameraSizeBtn.setImageResource(R.drawable.ic_camerasize_1_1);
            changeFilterRatio(cameraPreviewRatio);
        }

        layoutParams = (RelativeLayout.LayoutParams) deleteView.getLayoutParams();
        if(layoutParams != null) {
            layoutParams.topMargin = topMargin;
            deleteView.setLayoutParams(layoutParams);
        }

        // Height left below the preview. In full ratio it is screenRealHeight - 0 -
        // screenRealHeight - 0 = 0, so the bottom mask collapses.
        int spareHeight = ShareData.m_screenRealHeight - headMaskY - bottomOffset - bottomPadding;

        // getHeight is the laid-out height and is 0 before the first layout, so the first call
        // always applies these sizes.
        if (bitmapView.getHeight() != bottomOffset) {
            layoutParams = (RelativeLayout.LayoutParams) bitmapView.getLayoutParams();
            layoutParams.width = mPreviewWidth;
            layoutParams.height = bottomOffset;
            layoutParams.topMargin = headMaskY;
            bitmapView.setLayoutParams(layoutParams);
        }

        if (cameraPreviewRatio == 0) {
            headMaskHeight = headMaskY;
            bottomMaskHeight = spareHeight;
        } else if (cameraPreviewRatio == 1) {
            headMaskHeight = ShareData.m_HasNotch ? bottomPadding : headMaskY;
            bottomMaskHeight = spareHeight;
        } else {
            headMaskHeight = ShareData.m_HasNotch ? headMaskY : headMaskY;
            bottomMaskHeight = spareHeight;
        }

        if (animate) {
            animateMaskHeights(headMaskY, spareHeight);
        } else {
            headMaskHeight2 = headMaskY;
            headMaskView.getLayoutParams().height = headMaskHeight2;
            bottomMaskHeight2 = spareHeight;
            bottomMaskView.getLayoutParams().height = bottomMaskHeight2;
            updateRenderRatio();
        }

        // The masks and sizes above are updated even when the ratio is unchanged; only the preview
        // handling below is skipped.
        if (initialRatio == cameraPreviewRatio) {
            return;
        }

        // Leaving or entering full screen (0), or the first setup (-1), restarts the preview.
        // Switching between 3:4 and 1:1 only covers the preview with black and fades it out again.
        if (initialRatio == -1 || initialRatio == 0 || cameraPreviewRatio == 0) {
            setupPreview();
        } else {
            if (animate) {
                backgroundView.setBackgroundColor(getResources().getColor(R.color.black));
                hideMaskAnimated();
            }
        }
    }

    private void animateMaskHeights(int headValue, int bottomValue) {
        AnimaUtils.valueAnimaFloat(100, headMaskHeight2, headValue, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                headMaskView.getLayoutParams().height = (int) value;
                headMaskView.requestLayout();
                // The stored height is only updated when the last frame lands exactly on the
                // target, so the next animation starts from where this one ended.
                if (value == headValue) {
                    headMaskHeight2 = headValue;
                }
            }
        });
        AnimaUtils.valueAnimaFloat(100, bottomMaskHeight2, bottomValue, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                bottomMaskView.getLayoutParams().height = (int) value;
                bottomMaskView.requestLayout();
                // The render ratio is pushed only after the bottom mask reaches its end, so the
                // renderer gets the final sizes once.
                if (value == bottomValue) {
                    bottomMaskHeight2 = bottomValue;
                    updateRenderRatio();
                }
            }
        });
    }

}
