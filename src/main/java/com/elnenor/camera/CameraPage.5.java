package com.elnenor.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.HandlerThread;
import android.support.annotation.IntRange;
import android.support.annotation.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.garmevio.image.PocoFace;
import com.elnenor.camera.widget.BrightnessBar;
import com.elnenor.cameralib.callback.CameraAllCallback;
import com.elnenor.cameralib.callback.CameraCallback;
import com.elnenor.cameralib.render.DetectFaceCallback;
import com.elnenor.cameralib.render.ScreenShotCallback;
import com.elnenor.cameralib.v2.CameraHandler;
import com.elnenor.cameralib.v2.CameraThread;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.gldraw.MyRenderManager;
import com.elnenor.render.RenderHelper;
import com.elnenor.render.RenderRunnable;
import com.elnenor.render.RenderThread;
import com.elnenor.resource.FilterResource;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.ScreenUtils;

@SuppressLint("ViewConstructor")
public class CameraPage extends AbsCameraPage implements PermissionCallback, CameraUiCallback, TeachLineListener,
        CameraAllCallback, CameraCallback, DetectFaceCallback<PocoFace>, ScreenShotCallback {
    private RelativeLayout cameraLayout;
    private RelativeLayout.LayoutParams layoutParams;
    private ImageView cameraLineButton;
    private ImageView extraButton;
    private ImageView flashIcon;

    private MyCameraRenderView renderView;

    //闪光灯状态
    private static String flashMode = "off";

    //曝光控制
    private BrightnessBar brightnessBar;
    private boolean filterHideRequested;
    private float mDownX, mDownY;

    private int ratioIndex;
    private int bottomMaskHeight;
    private int mPreviewWidth;

    private SpecialDetailBean.DataBean.ResultBean.DetailBean detailBean;

    private ImageView backgroundView;

    private ImageView flashOnBtn;
    private ImageView flashAutoBtn;
    private ImageView flashOffBtn;
    private ImageView flashTorchBtn;

    /**
     * Static, so the timer choice is shared across page instances. Only 0, 1, 2, 3 and 10 have a
     * label and icon in setTakenTimer; 0 means shoot at once.
     */
    private static int countdownSeconds = 0; //定时拍照时间

    private HandlerThread handlerThread;

    boolean isReady;

    private TextView mTimerLabel0, mTimerLabel1, mTimerLabel2, mTimerLabel3, mTimerLabel10;
    private ImageView mIvTouchShotA, mIvTouchShotB, mIvTimerBtnA, mIvTimerBtnB;

    private boolean canTakePicture = false;
    /**
     * Integer.MAX_VALUE in either slot means the camera's exposure range has not been read yet.
     * showBrightnessBar fills it the first time a camera is available.
     */
    @Size(2)
    private int[] exposureRange = new int[]{
            Integer.MAX_VALUE,
            Integer.MAX_VALUE,
    };
    private int exposureValue = 0;
    private int selectedIndex = -1;
    private int captureState = -1;
    private int baseDegree = 90;
    // -1 while no countdown is running
    private int countdownRemaining = -1;
    public int mCurrentPictureDegree = 90;


    /**
     * 设置滤镜
     */
    private static class ColorFilterRunnable implements RenderRunnable<MyRenderManager> {
        public FilterResource filter;

        @Override
        public void run(RenderThread thread, MyRenderManager renderManager) {
            // Runs on the render thread and does nothing if the manager is gone. A null filter
            // clears the colour resource, and liquefying is on only for a non-null filter with
            // m_blur set.
            if (renderManager != null) {
                renderManager.setColorRes(filter);
                renderManager.setLiquefyingEnable(filter != null && filter.m_blur);
            }
        }
    }

    private static class ColorAlphaRunnable implements RenderRunnable<MyRenderManager> {
        /**
         * Filter strength as a percentage.
         */
        @IntRange(from = 0, to = 100)
        public int alpha;

        @Override
        public void run(RenderThread thread, MyRenderManager renderManager) {
            if (renderManager != null) {
                renderManager.setColorResAlpha(alpha);
            }
        }
    }


    /**
     * Records the new mode before touching the camera, so it is kept even when no camera handler
     * exists yet. flashMode is static, so the choice carries over to later instances of this page.
     * The previous mode is read first so its button can be dimmed to 0.3 and the new one raised to
     * 1. An unknown mode string dims the old button, highlights nothing and leaves the icon
     * unchanged.
     */
    private void setFlashMode(String mode) {
        String pre = flashMode;
        flashMode = mode;
        if (RenderHelper.getCameraHandler() != null) {
            applyFlashMode(RenderHelper.getCameraHandler(), mode);
        }
        switch (pre) {
            case "on":
                flashOnBtn.setAlpha(0.3f);
                break;
            case "auto":
                flashAutoBtn.setAlpha(0.3f);
                break;
            case "off":
                flashOffBtn.setAlpha(0.3f);
                break;
            case "torch":
                flashTorchBtn.setAlpha(0.3f);
                break;
        }
        switch (flashMode) {
            case "on":
                flashIcon.setImageResource(com.elnenor.camera21.R.drawable.ic_flash_on);
                flashOnBtn.setAlpha(1f);
                break;
            case "auto":
                flashIcon.setImageResource(com.elnenor.camera21.R.drawable.ic_flash_auto);
                flashAutoBtn.setAlpha(1f);
                break;
            case "off":
                flashIcon.setImageResource(com.elnenor.camera21.R.drawable.ic_flash_off);
                flashOffBtn.setAlpha(1f);
                break;
            case "torch":
                flashIcon.setImageResource(com.elnenor.camera21.R.drawable.ic_flash_torch);
                flashTorchBtn.setAlpha(1f);
                break;
        }
    }

    /**
     * Dims the old label before lighting the new one; if both are the same value, the label ends
     * up white. A value outside 0, 1, 2, 3, 10 leaves every label dimmed and the timer icons
     * unchanged.
     */
    private void setTakenTimer(int second) {
        int pre = countdownSeconds;
        countdownSeconds = second;
        if(pre==0){
            mTimerLabel0.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.white_32));
        }else if(pre==1){
            mTimerLabel1.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.white_32));
        }else if(pre==2){
            mTimerLabel2.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.white_32));
        }else if(pre==3){
            mTimerLabel3.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.white_32));
        }else if(pre==10){
            mTimerLabel10.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.white_32));
        }
        if(countdownSeconds==0){
            mTimerLabel0.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.white));
            mIvTimerBtnA.setImageResource(com.elnenor.camera21.R.drawable.ic_timeing_takepic_0);
            mIvTimerBtnB.setImageResource(com.elnenor.camera21.R.drawable.ic_timeing_takepic_0);
        }else if(countdownSeconds==1){
            mTimerLabel1.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.white));
            mIvTimerBtnA.setImageResource(com.elnenor.camera21.R.drawable.ic_timeing_takepic_1);
            mIvTimerBtnB.setImageResource(com.elnenor.camera21.R.drawable.ic_timeing_takepic_1);
        }else if(countdownSeconds==2){
            mTimerLabel2.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.white));
            mIvTimerBtnA.setImageResource(com.elnenor.camera21.R.drawable.ic_timeing_takepic_2);
            mIvTimerBtnB.setImageResource(com.elnenor.camera21.R.drawable.ic_timeing_takepic_2);
        }else if(countdownSeconds==3){
            mTimerLabel3.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.white));
            mIvTimerBtnA.setImageResource(com.elnenor.camera21.R.drawable.ic_timeing_takepic_3);
            mIvTimerBtnB.setImageResource(com.elnenor.camera21.R.drawable.ic_timeing_takepic_3);
        }else if(countdownSeconds==10){
            mTimerLabel10.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.white));
            mIvTimerBtnA.setImageResource(com.elnenor.camera21.R.drawable.ic_timeing_takepic_10);
            mIvTimerBtnB.setImageResource(com.elnenor.camera21.R.drawable.ic_timeing_takepic_10);
        }
    }

    private void updateTouchTakeIcons(){
        if (isTouchToTaken){
            mIvTouchShotA.setImageResource(com.elnenor.camera21.R.drawable.ic_touch_takepic_on);
            mIvTouchShotB.setImageResource(com.elnenor.camera21.R.drawable.ic_touch_takepic_on);
        }
        else{
            mIvTouchShotA.setImageResource(com.elnenor.camera21.R.drawable.ic_touch_takepic_off);
            mIvTouchShotB.setImageResource(com.elnenor.camera21.R.drawable.ic_touch_takepic_off);
        }
    }

    private void initBrightnessBar() {
        int brightness_width = ScreenUtils.WidthPxxToPercent(350);
        int brightness_height = ScreenUtils.HeightPxxToPercent(550);
        brightnessBar = new BrightnessBar(getContext(), brightness_width, brightness_height);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.topMargin = ScreenUtils.HeightPxxToPercent(553);
        cameraLayout.addView(brightnessBar, layoutParams);
        brightnessBar.SetVisibility(View.GONE);
        // exposureValue changes only when a camera handler exists, so it stays in step with what
        // was actually sent to the camera.
        brightnessBar.setOnProgressListener((progress, from_user) -> {
            CameraHandler cameraHandler = RenderHelper.getCameraHandler();
            if (cameraHandler != null) {
                exposureValue = progress;
                cameraHandler.setExposureValue(progress);
            }
        });
    }

    private void showBrightnessBar() {
        // The range is read once and cached. If no camera is open, the sentinel stays and the bar
        // is shown with whatever min and max it already had; the next call tries again.
        if (exposureRange[0] == Integer.MAX_VALUE || exposureRange[1] == Integer.MAX_VALUE) {
            CameraHandler cameraHandler = RenderHelper.getCameraHandler();
            if (cameraHandler != null) {
                CameraThread camera = cameraHandler.getCamera();
                if (camera != null) {
                    exposureRange[0] = camera.getMinExposureValue();
                    exposureRange[1] = camera.getMaxExposureValue();
                    brightnessBar.setMin(exposureRange[0]);
                    brightnessBar.setMax(exposureRange[1]);
                }
            }
        }
        MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.拍照页_拍照页_调整镜头亮度);
        brightnessBar.SetVisibility(View.VISIBLE);
    }

    private void hideBrightnessBar() {
        if (brightnessBar != null && isShowBrightnessBar()) {
            brightnessBar.SetVisibility(View.GONE);
        }
    }

    /**
     * 亮度条是否显示
     */
    public boolean isShowBrightnessBar() {
        return brightnessBar != null && brightnessBar.getVisibility() == View.VISIBLE;
    }

    /**
     * 亮度条动画
     */
    private void startBrightnessAnim() {
        if (isShowBrightnessBar()) {
            brightnessBar.brightnessANM();
        }
    }

    /**
     * 照度条拖动
     *
     * @param dy
     */
    private void dragBrightnessBar(float dy) {
        // A drag adjusts exposure only while the bar is already visible; it never opens the bar.
        if (!isShowBrightnessBar()) {
            return;
        }
        showBrightnessBar();
        brightnessBar.stopANM();
        // Screen y grows downward, so the sign is flipped: dragging up gives a positive change.
        brightnessBar.setDy(-dy);
        cameraLineButton.setVisibility(View.GONE);
        extraButton.setVisibility(View.GONE);
        filterHideRequested = true;
    }

    private void onShutterClick() {
        cameraLineButton.setVisibility(View.GONE);
        extraButton.setVisibility(View.GONE);

        brightnessBar.SetVisibility(View.GONE);

        // countdownRemaining is -1 while idle. A shutter press during a countdown cancels it
        // instead of taking a photo.
        if (countdownRemaining != -1) {

            cancelCountdown();}

        else {
            if (countdownSeconds != 0) {
                startCountdown();}

            else {
                takePicture();
        }
    }}


    private void takePicture() {
        // Returns before any state changes if the camera is missing or not ready, so no flash
        // animation or stat is produced for a refused shot.
        if (RenderHelper.getCameraHandler() == null ||
                RenderHelper.getCameraHandler().getCamera() == null ||
                !RenderHelper.getCameraHandler().getCamera().canTakePicture()) {
            return;
        }
        canTakePicture = true;
        // Keeps the orientation at the moment of the press, so later rotation does not affect this
        // photo.
        baseDegree = mCurrentPictureDegree;
        // Branch order sets priority: a detail bean wins over captureState, which wins over the
        // quality setting.
        if (detailBean!=null){
            if (renderView != null) {
                renderView.queueEvent(new RenderRunnable<MyRenderManager>() {
                    @Override
                    public void run(RenderThread renderThread, MyRenderManager renderManager) {
                        // 禁用人脸识别
                        if (renderManager != null) {
                            renderManager.setFaceRectEnable(false);
                        }
                        if (renderThread != null) {
                            // On the render thread, with face rectangles turned off first.
                            renderThread.setRenderState(4);
                        }
                    }
                });}
        }

        else if (captureState==1 || captureState==4){
            if (RenderHelper.getCameraHandler()!=null){
                RenderHelper.getCameraHandler().takePictureByType(0);
            }
        }


        else if (isQualityHigh) {
            if (isFastTaken){
                // High quality uses camera capture: type 0 when fast, type 1 otherwise.
                RenderHelper.getCameraHandler().takePictureByType(0);
            }
            else{
                RenderHelper.getCameraHandler().takePictureByType(1);
            }
        }
        else {
            if (renderView != null) {
                // Other shots are taken from the render output on the render thread. The non-fast
                // path sets state 0 and then 4, in that order.
                renderView.queueEvent((renderThread, renderManager) -> {
                    if (isFastTaken) {
                        renderThread.setRenderState(2);
                    }else {
                        renderThread.setRenderState(0);
                        renderThread.setRenderState(4);
                    }});
    }
        }


        // Screen flash from alpha 0 to 0.7 over 150 ms. It is delayed 300 ms only for
        // high-quality, non-fast capture. If no animator is returned, there is no flash, but the
        // photo is still reported.
        ObjectAnimator anm = AnimUtils.AlphaANIM(backgroundView, new float[]{0.0f, 0.7f});
        if (anm != null) {
            if (isQualityHigh&&!isFastTaken){
                anm.setStartDelay(300);
            }
            anm.setDuration(150);
            anm.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    backgroundView.setBackgroundColor(getResources().getColor(com.elnenor.camera21.R.color.white));
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Set back to transparent so the white layer does not stay over the preview
                    // after the flash.
                    backgroundView.setBackgroundColor(0x00000000);
                }
            });
            anm.start();
        }
        reportTakePhoto();
    }

    }
