package com.elnenor.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.HandlerThread;
import android.support.annotation.IntRange;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import cn.garmevio.image.PocoFace;
import cn.garmevio.tianutils.ShareData;
import com.elnenor.beauty.data.BeautyShapeData;
import com.elnenor.camera.widget.CameraPermissionTip;
import com.elnenor.camera21.R;
import com.elnenor.cameralib.callback.CameraAllCallback;
import com.elnenor.cameralib.callback.CameraCallback;
import com.elnenor.cameralib.render.DetectFaceCallback;
import com.elnenor.cameralib.render.ScreenShotCallback;
import com.elnenor.gldraw.MyRenderManager;
import com.elnenor.render.RenderRunnable;
import com.elnenor.render.RenderThread;
import com.elnenor.resource.FilterResource;
import com.elnenor.setting.CustomView.EasySlideBtn;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.utils.AnimaUtils;
import com.elnenor.utils.AnimatorUtils;
import com.elnenor.utils.BrightnessController;
import com.elnenor.utils.ScreenUtils;
import com.elnenor.utils.SkinColorUtils;
import java.util.HashMap;

@SuppressLint("ViewConstructor")
public class CameraPage extends AbsCameraPage implements PermissionCallback, TeachLineListener, CameraPageListener,
        CameraAllCallback, CameraCallback, DetectFaceCallback<PocoFace>, ScreenShotCallback {
    private RelativeLayout rootLayout;
    //复用的布局参数
    private RelativeLayout.LayoutParams lp;
    private HashMap<String, Object> extras = new HashMap<>();
    private ImageView albumBtn, closeBtn;
    private ImageView cameraLineIcon, cameraLineTipView;
    private ImageView mIvShutter, mIvBeautyStyle, filterBtn;
    private EasySlideBtn fastTakenBtn;
    private FrameLayout fastTakenContainer;
    private CameraPermissionTip permissionTip;
    private ImageView flashOnBtn, flashAutoBtn, flashOffBtn, flashTorchBtn;
    private LinearLayout headPanel, basicSettingPanel, cameraId0Panel, cameraId1Panel, flashPanel, mLlTimer;
    private RelativeLayout bottomBar;
    private Space headSpace, flashRemoveSpace;
    private AnimatorSet animatorSet;
    private ImageView mIvLens, mIvFlash, bottomImage, cameraSizeBtn, mIvSwitchCamera,
            mIvTouchShotA, mIvTouchShotB, mIvTimerBtnA, mIvTimerBtnB, mIvTimer;
    private TextView mTimerLabel0, mTimerLabel1, mTimerLabel2, mTimerLabel3, mTimerLabel10;
    private View dividerView;
    private boolean canTakePicture = false, filterHideRequested, isCapturing, isAnimating;
    private int lastVisibility = -1, captureState = -1, flashIndex = 0, mStateCount = 0, mExtraCount = 0;
    private int mPreviewState;
    //拍照倒计时时间
    private static int countdownSeconds = 0;
    /**
     * Like flashMode and countdownSeconds this is static, so the chosen camera survives a new
     * CameraPage instance. It starts as the front camera.
     */
    private static int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private static String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    private int cameraPreviewRatio;
    private GestureDetector gestureDetector;
    private Bitmap patchBitmap;
    private SpecialDetailBean.DataBean.ResultBean.DetailBean detailBean;
    private SpecialDetailBean.DataBean.ResultBean.ArticleListBean pkArticle;
    private float bottomPercent;
    private float mScaleX ;
    boolean isReady;
    private HandlerThread handlerThread;
    private String cameraLineTipState;
    private int dialogState;
    private boolean isLineMode;
    private BrightnessController brightnessController;
    private GyroscopeSensor gyroscopeSensor;

    //在渲染线程中设置滤镜透明度
    private static class ColorAlphaRunnable implements RenderRunnable<MyRenderManager> {
        /**
         * Filter strength, from 0 to 100.
         */
        @IntRange(from = 0L, to = 100L)
        public int alpha;

        @Override
        public void run(RenderThread thread, MyRenderManager manager) {
            // The render manager may be null, in which case the change is dropped.
            if (manager != null) {
                manager.setColorResAlpha(alpha);
            }
        }
    }

    //在渲染线程中设置滤镜资源
    private static class ColorFilterRunnable implements RenderRunnable<MyRenderManager> {
        public FilterResource filter;

        @Override
        public void run(RenderThread thread, MyRenderManager manager) {
            if (manager != null) {
                manager.setColorRes(filter);
                // A null filter also turns liquefying off. It is on only for a filter whose m_blur
                // is set.
                manager.setLiquefyingEnable(filter != null && filter.m_blur);
            }
        }
    }

    //在渲染线程中设置美形数据
    private static final class BeautyShapeRunnable implements RenderRunnable<MyRenderManager> {
        BeautyShapeData shapeData;

        @Override
        public void run(RenderThread thread, MyRenderManager manager) {
            if (manager != null) {
                manager.setBeautyShapeData(shapeData);
            }
        }
    }

    //初始化顶部按钮的布局
    private void initHeadViews() {
        //顶部
        headPanel = (LinearLayout) rootLayout.findViewById(R.id.ll_head);
        // Only on notched screens is the head panel pushed down by the real status bar height.
        int notchHeight = ShareData.m_HasNotch ? ShareData.m_realStatusBarHeight : 0;//刘海屏幕适配
        if (ShareData.m_HasNotch && notchHeight > 0) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) headPanel.getLayoutParams();
            if (param != null) {
                param.topMargin = notchHeight;
                headPanel.setLayoutParams(param);
            }
        }
        closeBtn = (ImageView) headPanel.findViewById(R.id.iv_close);
        closeBtn.setOnTouchListener(mOnClickListener);
        headSpace = (Space) headPanel.findViewById(R.id.space);
        mIvFlash = (ImageView) headPanel.findViewById(R.id.iv_to_patch_camera);
        mIvSwitchCamera = (ImageView) headPanel.findViewById(R.id.iv_switch_camera);
        mIvSwitchCamera.setOnTouchListener(mOnClickListener);
        cameraSizeBtn = (ImageView) headPanel.findViewById(R.id.iv_set_cameraSize);
        if (isFullRatio) {
            cameraSizeBtn.setImageResource(R.drawable.ic_camerasize_full);
        }
        cameraSizeBtn.setOnTouchListener(mOnClickListener);
        mIvLens = (ImageView) headPanel.findViewById(R.id.iv_set_basic);
        mIvLens.setOnTouchListener(mOnClickListener);
        mIvTimer = (ImageView) rootLayout.findViewById(R.id.iv_camera_patch_tip);

        initBasicSettingViews();
        //第一次拼图时显示拼图按钮和提示
        if (isFirstPatch) {
            headSpace.setVisibility(View.VISIBLE);
            mIvFlash.setOnTouchListener(mOnClickListener);
            mIvFlash.setVisibility(View.VISIBLE);
            // Reuses the shared lp field, replacing any earlier value.
            lp = (RelativeLayout.LayoutParams) mIvTimer.getLayoutParams();
            lp.leftMargin = ScreenUtils.WidthPxxToPercent(200);
            lp.topMargin = ScreenUtils.HeightPxxToPercent(106);
            if(ShareData.m_HasNotch){
                lp.topMargin += ShareData.m_realStatusBarHeight;
            }
            mIvTimer.setVisibility(View.VISIBLE);
        }
    }

    private void hidePatchTip() {
        // Hides the patch tip only if it is showing.
        if (mIvFlash != null && mIvTimer.getVisibility() == View.VISIBLE) {
            mIvTimer.setVisibility(View.GONE);
        }
    }

    //初始化拍照设置面板的布局
    private void initBasicSettingViews() {
        basicSettingPanel = (LinearLayout) rootLayout.findViewById(R.id.ll_set_basic);
        basicSettingPanel.setOnTouchListener(mOnTouchListener);
        cameraId0Panel = (LinearLayout) basicSettingPanel.findViewById(R.id.ll_cameraid_0);
        cameraId1Panel = (LinearLayout) basicSettingPanel.findViewById(R.id.ll_cameraid_1);
        //拍照设置场景一，闪光灯是否点亮
        flashRemoveSpace = (Space) cameraId0Panel.findViewById(R.id.iv_set_flash_remove_space);
        flashRemoveSpace.setVisibility(View.GONE);
        bottomImage = (ImageView) basicSettingPanel.findViewById(R.id.iv_set_flash);
        bottomImage.setOnTouchListener(mOnClickListener);
        //拍照设置场景二，是否开启触屏拍照
        mIvTouchShotA = (ImageView) basicSettingPanel.findViewById(R.id.iv_set_touch_takePic);
        mIvTouchShotA.setOnTouchListener(mOnClickListener);
        mIvTouchShotB = (ImageView) basicSettingPanel.findViewById(R.id.iv_set_touch_takePic_id1);
        mIvTouchShotB.setOnTouchListener(mOnClickListener);
        //拍照设置场景三，定时的时间
        mIvTimerBtnA = (ImageView) basicSettingPanel.findViewById(R.id.iv_set_timeIng_takePic);
        mIvTimerBtnA.setOnTouchListener(mOnClickListener);
        mIvTimerBtnB = (ImageView) basicSettingPanel.findViewById(R.id.iv_set_timeIng_takePic_id1);
        mIvTimerBtnB.setOnTouchListener(mOnClickListener);
        dividerView = basicSettingPanel.findViewById(R.id.view_line);
        // Order matters. The timer views must exist before the flash and fast-taken code can
        // toggle them, and updateTouchTakeIcons needs the touch-shot buttons found above.
        initTimerViews();
        initFlashViews();
        initFastTaken();
        updateTouchTakeIcons();
    }

    //显示或隐藏拍照设置面板，显示时关闭闪光灯选择面板
    private void toggleBasicSettings() {
        // Built lazily on the first toggle.
        if (basicSettingPanel == null) {
            initBasicSettingViews();
        }

        int visibility = basicSettingPanel.getVisibility();
        if (visibility != View.VISIBLE) {
            hideSizeMenu();
            // The front camera shows the id1 panel and the rear camera the id0 panel. The flash
            // panel starts closed either way.
            if (isFrontCamera()) {
                if (cameraId1Panel != null) {
                    cameraId1Panel.setVisibility(View.VISIBLE);
                }
                setFastTakenVisible(true);
                if (cameraId0Panel != null) {
                    cameraId0Panel.setVisibility(View.GONE);
                }
                if (flashPanel != null) {
                    flashPanel.setVisibility(View.GONE);
                }
            } else {
                if (cameraId0Panel != null) {
                    cameraId0Panel.setVisibility(View.VISIBLE);
                    // In activity or PK mode the flash button is replaced by a spacer.
                    if ((detailBean != null) || (pkArticle != null)) {
                        //活动或PK拍照时隐藏闪光灯按钮
                        bottomImage.setVisibility(View.GONE);
                        flashRemoveSpace.setVisibility(View.VISIBLE);
                    }
                }
                setFastTakenVisible(true);
                if (cameraId1Panel != null) {
                    cameraId1Panel.setVisibility(View.GONE);
                }
                if (flashPanel != null) {
                    flashPanel.setVisibility(View.GONE);
                }
            }

            // This runs after the camera-specific branch on purpose. In activity or PK mode it
            // overrides the setFastTakenVisible(true) above and hides the divider.
            if ((detailBean != null) || (pkArticle != null)) {
                setFastTakenVisible(false);
                setDividerVisible(false);
            } else {
                setDividerVisible(true);
            }

            basicSettingPanel.setVisibility(View.VISIBLE);
            AnimaUtils.alphaANIM(basicSettingPanel, 200, 0, 0.0f, 1.0f, false, null);
        } else {
            hideBasicSettings();
        }
    }

    //隐藏拍照设置面板
    private void hideBasicSettings() {
        if (basicSettingPanel != null
                && basicSettingPanel.getVisibility() == View.VISIBLE) {
            // The flag is set as soon as hiding starts, not when the 200 ms fade ends.
            filterHideRequested = true;

            Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Views are only set GONE once the fade has finished, because hiding them
                    // earlier would cut the fade short. The sub-panels, flash panel and timer
                    // panel are reset here so the next toggle starts from a closed state.
                    basicSettingPanel.setVisibility(View.GONE);
                    cameraId1Panel.setVisibility(View.GONE);
                    cameraId0Panel.setVisibility(View.GONE);
                    hideFlashPanel();
                    hideTimerPanel();
                    setDividerVisible(false);
                }
            };
            AnimaUtils.alphaANIM(basicSettingPanel, 200, 0, 1.0f, 0.0f, false, listener);
        }
        // This runs whether or not the panel was visible, so the size menu is closed on every
        // call.
        hideSizeMenu();
    }

    //判断是前置摄像头
    public boolean isFrontCamera() {
        return cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    //初始化闪光灯相关布局
    private void initFlashViews() {
        flashPanel = (LinearLayout) rootLayout.findViewById(R.id.ll_select_flash);
        //四个闪光灯模式按钮，默认半透明
        flashOnBtn = (ImageView) flashPanel.findViewById(R.id.iv_flash_on);
        flashOnBtn.setOnTouchListener(mOnClickListener);
        flashOnBtn.setAlpha(0.3f);

        flashAutoBtn = (ImageView) flashPanel.findViewById(R.id.iv_flash_auto);
        flashAutoBtn.setOnTouchListener(mOnClickListener);
        flashAutoBtn.setAlpha(0.3f);

        flashOffBtn = (ImageView) flashPanel.findViewById(R.id.iv_flash_off);
        flashOffBtn.setOnTouchListener(mOnClickListener);
        flashOffBtn.setAlpha(0.3f);

        flashTorchBtn = (ImageView) flashPanel.findViewById(R.id.iv_flash_torch);
        flashTorchBtn.setOnTouchListener(mOnClickListener);
        flashTorchBtn.setAlpha(0.3f);
        flashPanel.getLayoutParams().height = ScreenUtils.HeightPxxToPercent(224);
        // This is applied after all four buttons are dimmed to 0.3, so any change it makes to them
        // is not undone. flashMode is static and carries over to later instances of the page.
        setFlashMode(flashMode);
    }

    //显示或隐藏闪光灯设置布局
    private void toggleFlashPanel() {
        if (flashPanel == null) {
            initFlashViews();
        }
        if ((detailBean != null) || (pkArticle != null)) {
            setFastTakenVisible(false);
            // mLlTimer must already exist. It is created by initTimerViews, which
            // initBasicSettingViews runs before initFlashViews. In activity or PK mode an open
            // timer panel is swapped for the flash panel rather than closing the flash panel.
            if (mLlTimer.getVisibility() == View.VISIBLE) {
                setDividerVisible(true);
                setFastTakenVisible(false);
                hideTimerPanel();
                showFlashPanel();
            } else {
                if (flashPanel.getVisibility() == View.VISIBLE) {
                    hideFlashPanel();
                } else {
                    showFlashPanel();
                }
            }

        } else {
            if (flashPanel.getVisibility() != View.VISIBLE) {
                setFastTakenVisible(false);
                hideTimerPanel();
                setDividerVisible(true);
                showFlashPanel();
            } else {
                hideFlashPanel();
                hideTimerPanel();
                setFastTakenVisible(true);
                setDividerVisible(true);
            }
        }
    }

    //显示闪光灯按钮对应的颜色
    private void showFlashPanel() {
        SkinColorUtils.AddSkinColor(getContext(), bottomImage, getResources().getColor(R.color.camera_21_main_color));
        flashPanel.setVisibility(View.VISIBLE);
        // Before the first layout getHeight() is 0, so the fixed height is written back on the
        // first show. Later shows skip it while the measured height matches.
        if (flashPanel.getHeight() != ScreenUtils.HeightPxxToPercent(224)) {
            flashPanel.getLayoutParams().height = ScreenUtils.HeightPxxToPercent(224);
        }
    }

    //再次点击隐藏闪光灯布局，隐藏闪光灯按钮颜色
    private void hideFlashPanel() {
        flashPanel.setVisibility(View.GONE);
        bottomImage.setColorFilter(null);
    }

    //初始化倒计时相关的布局
    private void initTimerViews() {
        mLlTimer = (LinearLayout) basicSettingPanel.findViewById(R.id.ll_select_timeIng_takePic);
        mTimerLabel0 = (TextView) mLlTimer.findViewById(R.id.tv_timeIng_takePic_0);
        mTimerLabel0.setOnTouchListener(mOnClickListener);
        mTimerLabel1 = (TextView) mLlTimer.findViewById(R.id.tv_timeIng_takePic_1);
        mTimerLabel1.setOnTouchListener(mOnClickListener);
        mTimerLabel2 = (TextView) mLlTimer.findViewById(R.id.tv_timeIng_takePic_2);
        mTimerLabel2.setOnTouchListener(mOnClickListener);
        mTimerLabel3 = (TextView) mLlTimer.findViewById(R.id.tv_timeIng_takePic_3);
        mTimerLabel3.setOnTouchListener(mOnClickListener);
        mTimerLabel10 = (TextView) mLlTimer.findViewById(R.id.tv_timeIng_takePic_10);
        mTimerLabel10.setOnTouchListener(mOnClickListener);
        mLlTimer.getLayoutParams().height = ScreenUtils.HeightPxxToPercent(224);
        // countdownSeconds is static, so the last chosen countdown is reapplied to a newly built
        // panel.
        setTakenTimer(countdownSeconds);
    }

    //切换触屏拍照
    private void toggleTouchTaken() {
        if ((this.detailBean != null) || (pkArticle != null)) {
            hideFlashPanel();
            hideTimerPanel();
            setDividerVisible(false);
            setFastTakenVisible(false);
        } else {
            hideFlashPanel();
            hideTimerPanel();
            setDividerVisible(true);
            setFastTakenVisible(true);
        }
        // Panels are reset before the flip; the toast and icons reflect the new value.
        isTouchToTaken = !isTouchToTaken;
        if (isTouchToTaken) {
            showToast(getContext().getString(R.string.camera_touch_take_on));
        } else {
            showToast(getContext().getString(R.string.camera_touch_take_off));
        }
        updateTouchTakeIcons();
    }

    private void toggleTimerPanel() {
        if (mLlTimer == null) {
            // initTimerViews looks inside basicSettingPanel, so the settings panel must be
            // initialised first. flashPanel is also read below without a null check.
            initTimerViews();
        }
        if ((this.detailBean != null) || (pkArticle != null)) {
            if (flashPanel.getVisibility() == View.VISIBLE) {
                hideFlashPanel();
                setDividerVisible(true);
                if (isFrontCamera()) {
                    showTimerPanel(true);
                } else {
                    showTimerPanel(false);
                }
            } else {
                if (mLlTimer.getVisibility() == View.VISIBLE) {
                    hideTimerPanel();
                } else {
                    setDividerVisible(true);
                    if (isFrontCamera()) {
                        showTimerPanel(true);
                    } else {
                        showTimerPanel(false);
                    }
                }
            }
        } else {
            if (mLlTimer.getVisibility() != View.VISIBLE) {
                showTimerPanel(isFrontCamera());
                setFastTakenVisible(false);
                hideFlashPanel();
                setDividerVisible(true);
            } else {
                hideTimerPanel();
                hideFlashPanel();
                setFastTakenVisible(true);
                setDividerVisible(true);
            }
        }
    }

    private void showTimerPanel(boolean isC1) {
        // true tints the timer button in the front-camera panel (id1), and false tints the one in
        // the rear-camera panel. hideTimerPanel clears both.
        if (isC1) {
            SkinColorUtils.AddSkinColor(getContext(), mIvTimerBtnB, getResources().getColor(R.color.camera_21_main_color));
        } else {
            SkinColorUtils.AddSkinColor(getContext(), mIvTimerBtnA, getResources().getColor(R.color.camera_21_main_color));
        }
        mLlTimer.setVisibility(View.VISIBLE);
        if (mLlTimer.getHeight() != ScreenUtils.HeightPxxToPercent(224)) {
            mLlTimer.getLayoutParams().height = ScreenUtils.HeightPxxToPercent(224);
        }
    }

    private void hideTimerPanel() {
        mLlTimer.setVisibility(View.GONE);
        mIvTimerBtnB.setColorFilter(null);
        mIvTimerBtnA.setColorFilter(null);
    }

    private void setDividerVisible(boolean visible) {
        if (dividerView != null) {
            dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void initFastTaken() {
        if (fastTakenContainer == null) {
            fastTakenContainer = (FrameLayout) rootLayout.findViewById(R.id.fl_set_fast_taken);
        }
        if (fastTakenBtn == null) {
            fastTakenBtn = (EasySlideBtn) fastTakenContainer.findViewById(R.id.set_fast_taken);
            //初始化时不要发生回调
            fastTakenBtn.setSwitchStatusWithoutCB(isFastTaken);
            // Switching writes straight into isFastTaken. The initial state is set without a
            // callback so this listener does not fire during setup.
            fastTakenBtn.setOnSwitchListener((easySlideBtn, isOpen) -> isFastTaken = isOpen);
        }
    }

    private void setFastTakenVisible(boolean visible) {
        if (fastTakenContainer != null) {
            // The hide flag wins over the caller's request. Nothing happens until initFastTaken
            // has found the container.
            if (isHideBtnFastTaken) {
                visible = false;
            }
            fastTakenContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void initBottomViews() {
        bottomBar = (RelativeLayout) rootLayout.findViewById(R.id.rl_bottom);
        //底部
        albumBtn = (ImageView) bottomBar.findViewById(R.id.iv_to_albumPage);
        lp = (RelativeLayout.LayoutParams) albumBtn.getLayoutParams();
        if (lp != null) {
            // Both sides use the width-based conversion so the thumbnail stays square.
            lp.width = ScreenUtils.WidthPxxToPercent(108);
            lp.height = ScreenUtils.WidthPxxToPercent(108);
            albumBtn.setLayoutParams(lp);
        }
        albumBtn.setOnTouchListener(mOnClickListener);
        setThumbVisible(!isHideBtnAlbumPicker);
        loadAlbumThumb();
        //参考线按钮
        cameraLineIcon = (ImageView) bottomBar.findViewById(R.id.iv_to_cameraLine);
        cameraLineIcon.setOnTouchListener(mOnClickListener);

        cameraLineTipView = (ImageView) bottomBar.findViewById(R.id.iv_line_tip);
        // cameraLineTipState must be non-null here. Only the exact value "off" hides the tip.
        if (cameraLineTipState.equals("off")) {
            cameraLineTipView.setVisibility(View.GONE);
        }

        mIvShutter = (ImageView) rootLayout.findViewById(R.id.iv_shutter);
        lp = (RelativeLayout.LayoutParams) mIvShutter.getLayoutParams();
        if (isFullRatio) {
            lp.bottomMargin = ScreenUtils.HeightPxxToPercent2(168);
        } else {
            lp.bottomMargin = ScreenUtils.HeightPxxToPercent(156);
        }
        mIvShutter.setLayoutParams(lp);
        mIvShutter.setOnTouchListener(mOnTouchListener); //这里的按钮按下的监听不为Click

        mIvBeautyStyle = (ImageView) bottomBar.findViewById(R.id.iv_modified_face);
        mIvBeautyStyle.setOnTouchListener(mOnClickListener);

        filterBtn = (ImageView) bottomBar.findViewById(R.id.iv_set_filter);
        filterBtn.setOnTouchListener(mOnClickListener);
    }

    //显示相机权限提示
    private void showCameraPermissionTip() {
        if (permissionTip == null) {
            permissionTip = new CameraPermissionTip(getContext());
            permissionTip.setCameraPermissionCallback(this);
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(permissionTip, lp);
        }
    }

    //底部栏动画执行的操作
    private void animateBottomBar(boolean isShow, boolean isTopBar) {
        if (isShow) {
            // Made visible at the start so the fade-in can be seen.
            animateBottomBarWithListener(true, isTopBar, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (bottomBar != null) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            animateBottomBarWithListener(false, isTopBar, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Set GONE only at the end so the fade-out is not cut off.
                    if (bottomBar != null) {
                        bottomBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    //底部栏透明度动画与拍照按钮的移动、缩放动画一起执行
    private void animateBottomBarWithListener(boolean isShow, boolean isTopBar, AnimatorListenerAdapter listener) {
        if (isShow) {
            // The bar fade and the shutter move and scale share one 200 ms set. The shutter
            // shrinks to 0.66 of its size while the bar is hidden and grows back to 1.0 when it is
            // shown.
            ObjectAnimator alpha = AnimatorUtils.AlphaANIM(bottomBar, new float[]{0, 1});
            ObjectAnimator translateY = createShutterTranslateAnimator(true, isTopBar);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(mIvShutter, "scaleX", 0.66f, 1.0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(mIvShutter, "scaleY", 0.66f, 1.0f);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(200);

            set.playTogether(alpha, translateY, scaleX, scaleY);
            set.addListener(listener);
            set.start();
        } else {
            ObjectAnimator alpha = AnimatorUtils.AlphaANIM(bottomBar, new float[]{1, 0});
            ObjectAnimator translateY = createShutterTranslateAnimator(false, isTopBar);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(mIvShutter, "scaleX", 1.0f, 0.66f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(mIvShutter, "scaleY", 1.0f, 0.66f);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(200);
            set.playTogether(alpha, translateY, scaleX, scaleY);
            set.addListener(listener);
            set.start();
        }
    }

    //拍照按钮移动动画
    private ObjectAnimator createShutterTranslateAnimator(boolean isShow, boolean isTopBar) {
        // 根据isTopBar选择对应的移动距离
        float distanceTranslate = isTopBar ? bottomPercent : mScaleX;

        // The show and hide branches below compute the same distance, so the shutter returns
        // exactly to where it started; change both together. Example: not a top bar, ratio 2,
        // mScaleX 500 gives 500 × 0.85 = 425. In the bottom-bar case a ratio other than 0, 1 or 2
        // leaves the base distance unchanged.
        if (isShow) {
            if (isTopBar) {
                if (cameraPreviewRatio == 1 || cameraPreviewRatio == 2) {
                    distanceTranslate *= 0.72f;
                    if (ShareData.m_HasNotch) {
                        distanceTranslate -= ScreenUtils.HeightPxxToPercent(30);
                    }
                } else {
                    if (ShareData.m_HasNotch) {
                        distanceTranslate -= ScreenUtils.HeightPxxToPercent(50);
                    }
                }
            } else {
                if (cameraPreviewRatio == 2) {
                    distanceTranslate *= 0.85f;
                } else {
                    if (cameraPreviewRatio == 0) {
                        if (ShareData.m_HasNotch || isFullRatio) {
                            distanceTranslate -= ScreenUtils.HeightPxxToPercent(48);
                        } else {
                            distanceTranslate -= ScreenUtils.HeightPxxToPercent(20);
                        }
                    } else if (cameraPreviewRatio == 1) {
                        if (ShareData.m_HasNotch) {
                            distanceTranslate -= ScreenUtils.HeightPxxToPercent(45);
                        } else {
                            distanceTranslate -= ScreenUtils.HeightPxxToPercent(20);
                        }
                    }
                }
            }
        } else {
            if (isTopBar) {
                if (cameraPreviewRatio == 1 || cameraPreviewRatio == 2) {
                    distanceTranslate *= 0.72f;
                    if (ShareData.m_HasNotch) {
                        distanceTranslate -= ScreenUtils.HeightPxxToPercent(30);
                    }
                } else {
                    if (ShareData.m_HasNotch) {
                        distanceTranslate -= ScreenUtils.HeightPxxToPercent(50);
                    }
                }
            } else {
                if (cameraPreviewRatio == 2) {
                    distanceTranslate *= 0.85f;
                } else {
                    if (cameraPreviewRatio == 0) {
                        if (ShareData.m_HasNotch || isFullRatio) {
                            distanceTranslate -= ScreenUtils.HeightPxxToPercent(48);
                        } else {
                            distanceTranslate -= ScreenUtils.HeightPxxToPercent(20);
                        }
                    } else if (cameraPreviewRatio == 1) {
                        if (ShareData.m_HasNotch) {
                            distanceTranslate -= ScreenUtils.HeightPxxToPercent(45);
                        } else {
                            distanceTranslate -= ScreenUtils.HeightPxxToPercent(20);
                        }
                    }
                }
            }
        }
        // A negative translationY moves the shutter up. Showing slides it from -425 back to 0;
        // hiding slides it from 0 to -425.
        return AnimatorUtils.TranslationY(mIvShutter, isShow ? new float[]{-distanceTranslate, 0} : new float[]{0, -distanceTranslate});
    }

    //跳转到本地相册页面
    private void openAlbumPage() {
        if (isLineMode) {
            // In line mode the album is not opened. The dialog is shown once, and dialogState
            // keeps it from showing again while it stays 1.
            if (dialogState != 1) {
                dialogState = 1;
                showRecordScreenDialog();
            }
            return;
        }

        // Pause before leaving the page.
        onPause();
        Object lineId = extras.get("camera_preview_selected_line_id");
        if (lineId != null) {
            // Only an Integer line id is carried over to the site params; other types are dropped.
            if (lineId instanceof Integer && mSite != null && mSite.m_myParams != null) {
                mSite.m_myParams.put("camera_preview_selected_line_id", lineId);
            }
        }

        // Cleared after the line id has been copied, so the next visit starts empty.
        extras.clear();
        HashMap<String, Object> params = new HashMap<>();
        // Only the activity and PK data that are present are passed on; otherwise params is empty.
        if (detailBean != null) {
            params.put("activity_data", detailBean);
        }
        if (pkArticle != null) {
            params.put("pk_data", pkArticle);
        }
        mSite.onOpenAlbumPage(getContext(), params);
    }
}
