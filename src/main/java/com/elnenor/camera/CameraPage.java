package com.elnenor.camera;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.HandlerThread;
import android.support.annotation.IntRange;
import android.support.annotation.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import cn.garmevio.image.PocoFace;
import cn.garmevio.utils.OnAnimationClickListener;
import com.elnenor.album.ui.CommonDialog;
import com.elnenor.beauty.data.BeautyData;
import com.elnenor.beauty.data.BeautyShapeData;
import com.elnenor.camera.beautyShape.BeautyShapeCallback;
import com.elnenor.camera.beautyShape.BeautyShapeView2;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterSorter;
import com.elnenor.camera.widget.BrightnessBar;
import com.elnenor.camera.widget.CameraFilterView;
import com.elnenor.camera.widget.CameraLineView;
import com.elnenor.camera.widget.CameraPermissionTip;
import com.elnenor.camera21.R;
import com.elnenor.cameralib.callback.CameraAllCallback;
import com.elnenor.cameralib.callback.CameraCallback;
import com.elnenor.cameralib.render.DetectFaceCallback;
import com.elnenor.cameralib.render.ScreenShotCallback;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.gldraw.MyRenderManager;
import com.elnenor.render.RenderRunnable;
import com.elnenor.render.RenderThread;
import com.elnenor.resource.FilterResource;
import com.elnenor.setting.CustomView.EasySlideBtn;
import com.elnenor.share.UnlockShareView;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimaUtils;
import com.elnenor.utils.AnimationClickAdapter;
import com.baidu.mobstat.StatService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * The lint check for a standard View constructor is suppressed. The page routes camera,
 * permission, face-detect and screenshot callbacks through one object.
 */
@SuppressLint("ViewConstructor")
public class CameraPage extends AbsCameraPage implements PermissionCallback, CameraUiCallback, TeachLineListener
        , CameraAllCallback, CameraCallback, DetectFaceCallback<PocoFace>, ScreenShotCallback {

    // region ==================== MSG_ID ====================

    public static final int MSG_SET_MUSIC = 0x25;

    public static final int MSG_TO_RECORD_SCREEN = 0x14;
    public static final int MSG_CLOSE_CAMERA_LINE = 0x15;
    public static final int MSG_TO_RECORD_INTRODUCE_WEB = 0x16;
    public static final int MSG_CAPTURE_BEAUTY_GL = 0x18;
    public static final int MSG_PATCH_SAVE_PIC_END = 0x20;
    public static final int MSG_GYROSCOPE_SENSOR_CHANGE = 0x21;

    // endregion ==================== MSG_ID ====================

    public static final String CAMERA_PREVIEW_TEMP_BEAUTYDATA = "camera_preview_temp_beauty_data";
    public static final String CAMERA_PREVIEW_TEMP_BEAUTYDATA_NON = "camera_preview_temp_beauty_data_non";
    public static final String CAMERA_PREVIEW_TEMP_SHAPEDATA = "camera_preview_temp_shape_data";
    public static final String CAMERA_PREVIEW_TEMP_BEAUTY_STYLE = "camera_preview_temp_beauty_style";
    public static final String CAMERA_PREVIEW_TEMP_DATA_STYLE = "camera_preview_temp_data_style";
    public static final String CAMERA_PREVIEW_ORIENTATION = "camera_preview_orientation";
    public static final String CAMERA_PREVIEW_BACK = "camera_preview_back";
    public static final String CAMERA_PREVIEW_TOP_MASK_H = "camera_preview_top_mask_h";
    public static final String CAMERA_PREVIEW_BOTTOM_MASK_H = "camera_preview_bottom_mask_h";
    public static final String CAMERA_PREVIEW_BACK_FILTER_ISDARK = "camera_preview_back_filter_isDark";
    public static final String CAMERA_PREVIEW_BACK_FILTER_ALPHA = "camera_preview_back_filter_alpha";
    public static final String CAMERA_PREVIEW_BACK_FILTER_ISBLUR = "camera_preview_back_filter_isBlur";
    public static final String CAMERA_PREVIEW_SELECTED_LINE_ID = "camera_preview_selected_line_id";

    /**
     * Static, so the chosen camera is shared by every CameraPage instance and survives re-creating
     * the page within the process. Front-facing by default.
     */
    private static int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;     // 默认前置摄像头
    /**
     * Static like cameraFacing; starts at 0.
     */
    private static int countdownSeconds;
    /**
     * Static, so the flash choice persists across page instances; off by default.
     */
    private static String flashMode = Camera.Parameters.FLASH_MODE_OFF;          // 默认关闭闪光灯

    private boolean isFirstShow = true;
    private int mPendingCount = 0;
    private int initialRatio;
    private int cameraPreviewRatio;
    boolean active;
    private boolean linePreviewShown;
    private GyroscopeSensor gyroscopeSensor;

    private int mPreviewWidth;
    private int mPreviewHeight;
    private float mDownX;
    private float mDownY;
    private boolean isReady;

    // ========================= 控件引用 =========================
    private RelativeLayout contentLayout;
    private RelativeLayout cameraLayout;
    private RelativeLayout maskLayout;
    private RelativeLayout.LayoutParams layoutParams;
    private ImageView flashIcon;
    private ImageView cameraLineButton;
    private TextView filterNameText;

    private int headMaskHeight;
    private int cornerRadius;
    private int bottomMaskHeight;
    // 状态
    private boolean isPreviewing;
    private int bottomSpace;
    private int bottomOffset;
    private AnimatorSet animatorSet;
    private float animProgress;
    private ObjectAnimator mAnimator;
    private LinearLayout maskContainer;
    private ImageView headMaskView;
    private ImageView backgroundView;
    private ImageView deleteView;
    private ImageView bottomMaskView;
    private ImageView bitmapView;
    private TextView countdownText;
    private int cameraRealHeadMaskH;
    private int cameraRealBottomMaskH;
    private int maskAnimOffset;
    private boolean captureEnabled;
    private Bitmap patchBitmap;
    private boolean patchTaken;
    private boolean isCapturing;
    private GestureDetector gestureDetector;
    private FilterSorter filterAdapter;
    private int cameraLineIndex;
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private MyCameraRenderView renderView;
    private float mBrightness;
    private BrightnessBar brightnessBar;
    private boolean brightnessVisible;
    private Timer countdownTimer;
    DismissListener dismissListener;
    private ImageView flashOnBtn;
    private ImageView flashAutoBtn;
    private ImageView flashOffBtn;
    private ImageView flashTorchBtn;
    private LinearLayout timerPanel;
    private TextView mTimerLabel0;
    private TextView mTimerLabel1;
    private TextView mTimerLabel2;
    private TextView mTimerLabel3;
    private TextView mTimerLabel10;
    private FrameLayout fastTakenContainer;
    private EasySlideBtn fastTakenBtn;
    private RelativeLayout bottomBar;                                        // 底部工具栏
    private ImageView albumBtn;                                              // 相册按钮
    private ImageView cameraLineIcon;
    private ImageView shutterBg;
    private ImageView mIvShutter;                                            // 快门按钮
    private ImageView mIvBeautyStyle;
    private ImageView filterBtn;                                             // 滤镜按钮
    private CameraPermissionTip permissionTip;                               // 权限提示
    private CameraLineView cameraLineView;                                   // 构图线视图
    private ImageView lineToggleView;                                        // 构图线切换
    private int settingPanelHeight;
    private int timerPanelHeight;
    private int flashPanelHeight;
    private LinearLayout ratioPanel;
    private ImageView mIvRatio0;
    private ImageView mIvRatio1;
    private ImageView mIvRatio2;
    private LinearLayout headPanel;                                          // 头部面板
    private Space headSpace;                                                 // 头部间隔
    private ImageView closeBtn;                                              // 关闭按钮
    private ImageView mIvSwitchCamera;                                       // 翻转摄像头
    private ImageView mIvLens;
    private ImageView cameraSizeBtn;
    private ImageView mIvFlash;
    private ImageView settingIcon;
    private LinearLayout basicSettingPanel;                                  // 基础设置面板
    private LinearLayout mLlSettings;
    private LinearLayout timerSettingPanel;
    private ImageView bottomImage;
    private ImageView mIvTouchShotA;
    private ImageView mIvTouchShotB;
    private ImageView mIvTimerBtnA;
    private ImageView mIvTimerBtnB;
    private View settingDivider;
    private Space flashRemoveSpace;                                          // 闪光灯间距
    private LinearLayout flashPanel;                                         // 闪光灯面板

    // ========================= 美颜 =========================
    private BeautyShapeCallback beautyShapeCallback;
    private BeautyShapeRenderRunnable mShapeRunnable;
    private BeautyDataRunnable beautyDataTask;

    // ========================= 滤镜 =========================
    private CameraFilterView filterView;
    private ArrayList<FilterAdapter.ItemInfo> filterItems;
    private FilterResource currentFilter;
    private boolean filterDarked;
    private boolean blurEnabled;
    private int filterId;
    private ColorFilterRunnable filterTask;
    private ColorAlphaRunnable alphaTask;

    private CommonDialog mRatioHelper;
    private boolean filterHideRequested;
    private boolean beautyShown;
    private BeautyShapeView2 beautyShapeView;

    // ========================= 模特本 =========================
    private UnlockShareView unlockShareView;

    private SpecialDetailBean.DataBean.ResultBean.DetailBean detailBean;
    private SpecialDetailBean.DataBean.ResultBean.ArticleListBean pkArticle;
    private float mScaleX;
    private float bottomPercent;
    // ========================= 线程&Handler =========================
    private MessageHandler uiHandler;
    private HandlerThread handlerThread;
    private BeautyHandler beautyHandler;
    // ========================= 公共成员 =========================
    private HashMap<String, Object> extras = new HashMap<>();
    private boolean canTakePicture = false;
    /**
     * -1 means no ratio mode has been recorded yet.
     */
    private int lastRatioMode = -1;
    private boolean hasShown = false;
    /**
     * Exactly two entries. Both start at Integer.MAX_VALUE until a real range is stored.
     */
    @Size(2)
    private int[] exposureRange = new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE};
    private int exposureValue = 0;
    private int layoutId = -1;
    private boolean isDragging = false;
    private int screenOrientation = 0;                                       // 屏幕方向
    private boolean beautyDismissed = false;
    public int mCurrentTouchViewId = 0;

    // ============================================================
    // =============== UI 交互 ===============
    // ============================================================
    private OnAnimationClickListener mOnClickListener = new AnimationClickAdapter() {
        @Override
        public void onAnimationClick(View view) {
            // Clicks are ignored unless captureState is -1, patch capture is off and no picture is
            // pending. The touch listener applies the same first two checks.
            if (captureState != -1) return;
            if (captureEnabled) return;
            if(canTakePicture)return;
            // Every click except the shutter itself cancels a pending countdown.
            if(view == mIvShutter && view.getId() == R.id.iv_shutter){
                // 不取消
            }else {
                cancelCountdown();
            }
            if (view == closeBtn) {
                // 关闭按钮
                onBack();

            } else if (view == bottomImage) {
                // 切换面板
                toggleFlashPanel();

            } else if (view == filterBtn) {
                // 滤镜按钮 - 打开滤镜页面
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_滤镜)), getResources().getResourceEntryName(R.integer.拍摄_滤镜));
                MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_打开滤镜选择);
                MyBeautyStat.onPageStartByRes(R.string.拍照_拍照页_滤镜列表页);
                hideBasicSettings();
                showFilterView();

            } else if (view == mIvBeautyStyle) {
                //  美型
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_人像修饰)), getResources().getResourceEntryName(R.integer.拍摄_人像修饰));
                MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_打开美颜风格);
                hideBasicSettings();
                showBeautyShapeView();

            } else if (view == cameraLineIcon) {
                // 构图线按钮
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_构线图)), getResources().getResourceEntryName(R.integer.拍摄_构线图));
                hideBasicSettings();
                cancelCountdown();
                toggleCameraLine();

            } else if (view == albumBtn) {
                // 打开图库
                if(isHideBtnAlbumPicker) return;
                if(albumBtn.getVisibility() != View.VISIBLE){
                    return;
                }
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_相册)), getResources().getResourceEntryName(R.integer.拍摄_相册));
                MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_打开相册);
                hideBasicSettings();
                openAlbumPage();

            } else if (view == mIvFlash) {
                // 补丁
                if (collapseOverlays()) return;
                enterPatchMode();

            } else if (view == mIvSwitchCamera) {
                // 切换前后摄像头
                if (collapseOverlays()) return;

                // Switching is refused while the preview is not running.
                if (!isPreviewing) return;
                // 1.立即执行动画
                rotateCameraIcon();
                hideBasicSettings();
                // 2.执行切换摄像头
                toggleCamera(cameraFacing);

            } else if (view == lineToggleView) {
                // 构图线
                if (collapseOverlays()) return;
                hideBasicSettings();
                // The flag flips before the preview is shown or hidden, and the statistic is sent
                // only when the preview opens.
                if (linePreviewShown) {
                    linePreviewShown = false;
                    hideLinePreview();
                } else {
                    linePreviewShown = true;
                    StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.构线图_查看示例)), getResources().getResourceEntryName(R.integer.构线图_查看示例));
                    showLinePreview();

                }
            } else if (view == cameraSizeBtn) {
                // 画幅选项
                if (collapseOverlays()) return;
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_画幅调整)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_画幅调整));
                hideBasicSettings();
                MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_打开画幅尺寸设置);
                // With a detailBean the size button cycles directly instead of opening the menu.
                // Any ratio other than 1 goes to 1, and 1 goes to 2. For example 0 -> 1 -> 2 -> 1.
                if (detailBean != null) {
                    // 切换画幅
                    initialRatio = cameraPreviewRatio;
                    // The ternary can produce only 1 or 2, so ratio 0 is reachable only through
                    // mIvRatio0.
                    cameraPreviewRatio = (cameraPreviewRatio != 1 ? 1 : 2);
                    applySizeMode(true);
                } else {
                    toggleSizeMenu();
                }

            } else if (view == mIvLens) {
                // 镜头设置
                if (collapseOverlays()) return;
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置));
                MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_打开镜头设置);
                MyBeautyStat.onPageStartByRes(R.string.拍照_拍照页_镜头设置);
                toggleBasicSettings();

            } else if (view == mIvRatio0) {
                // 画幅设置 0
                initialRatio = cameraPreviewRatio;
                cameraPreviewRatio = 0;
                applySizeMode(true);
            } else if (view == mIvRatio1) {
                // 画幅设置 1
                initialRatio = cameraPreviewRatio;
                cameraPreviewRatio = 1;
                applySizeMode(true);
            } else if (view == mIvRatio2) {
                // 画幅设置 2
                initialRatio = cameraPreviewRatio;
                cameraPreviewRatio = 2;
                applySizeMode(true);
            } else if (view == flashOnBtn) {
                // 闪光灯:开
                setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                showToast(getContext().getString(R.string.camera_flash_on));

            } else if (view == flashAutoBtn) {
                // 闪光灯:自动
                setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                showToast(getContext().getString(R.string.camera_flash_auto));

            } else if (view == flashOffBtn) {
                // 闪光灯:关
                setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                showToast(getContext().getString(R.string.camera_flash_off));

            } else if (view == flashTorchBtn) {
                // 闪光灯:常亮
                setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                showToast(getContext().getString(R.string.camera_flash_torch));

            } else if (view == mIvTimerBtnA || view == mIvTimerBtnB) {
                MyBeautyStat.onClickByRes(R.string.拍照页_镜头设置_定时拍摄);
                toggleTimerPanel();

            } else if (view == mTimerLabel0) {
                // The argument is the countdown length in seconds: 0 turns the timer off, and 1,
                // 2, 3 and 10 are the offered delays.
                setTakenTimer(0);
                showToast(getContext().getString(R.string.camera_time_off_tip));

            } else if (view == mTimerLabel1) {
                setTakenTimer(1);
                showToast(getContext().getString(R.string.camera_time_1_tip));


            } else if (view == mTimerLabel2) {
                setTakenTimer(2);
                showToast(getContext().getString(R.string.camera_time_2_tip));

            } else if (view == mTimerLabel3) {
                setTakenTimer(3);
                showToast(getContext().getString(R.string.camera_time_3_tip));

            } else if (view == mTimerLabel10) {
                setTakenTimer(10);
                showToast(getContext().getString(R.string.camera_time_10_tip));

            } else if (view == mIvTouchShotA || view == mIvTouchShotB) {
                MyBeautyStat.onClickByRes(R.string.拍照页_镜头设置_触屏拍照);
                toggleTouchTaken();

            }
        }
    };
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch is consumed (true) while a capture is in progress (captureState other
            // than -1) or patch shooting is active, so nothing underneath reacts.
            if(captureState != -1) return true;
            if (captureEnabled) {
                return true;// 补丁拍摄中,禁用其他操作
            }

            float currentX = event.getX();
            float currentY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = currentX;
                    mDownY = currentY;
                    hidePatchTip();
                    // The preview area forwards DOWN, MOVE and UP straight to handleTouch and
                    // returns before the claim below, so touching it never blocks the buttons.
                    if (v.getId() == R.id.rl_camera) {
                        handleTouch(event, currentX, currentY);
                        return true;
                    } else if (v.getId() == R.id.iv_shutter) {
                        // 快门按下时不关倒计时
                    } else {
                        cancelCountdown();
                    }
                    // Only one control may own a gesture at a time. The first DOWN claims it; a
                    // DOWN on a second view while one is tracked is consumed without effect until
                    // the owner's UP resets mCurrentTouchViewId to 0.
                    if (mCurrentTouchViewId == 0) {
                        mCurrentTouchViewId = v.getId();
                    } else {
                        return true;
                    }
                    // ll_set_basic gets no press-scale feedback. The pivot adds translationY so
                    // the shrink stays centred on a view that has been shifted vertically.
                    if(v.getId() != R.id.ll_set_basic){
                        v.clearAnimation();
                        AnimaUtils.scaleANIMV2(v, 1f, 0.85f, v.getWidth() / 2f, v.getHeight() / 2f + v.getTranslationY(), 80L, true, null);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (v.getId() == R.id.rl_camera) {
                        handleTouch(event, currentX, currentY);
                        return true;
                    }
                    break;
                // OUTSIDE is handled like UP, so a gesture that ends outside the view still
                // releases its claim and scale state.
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    // An UP or OUTSIDE event is acted on only by the view that claimed the
                    // gesture, or by rl_camera at any time. Either way the claim is released
                    // afterwards, so an rl_camera UP also clears a claim held by another view.
                    if (v.getId() == mCurrentTouchViewId || v.getId() == R.id.rl_camera) {
                        v.clearAnimation();
                        switch (v.getId()) {
                            case R.id.iv_shutter:
                                // The shutter fires only while the preview runs and no picture is
                                // already pending.
                                if (!isPreviewing || canTakePicture) return true;
                                hideBasicSettings();
                                onShutterClick();
                                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_快门)), getResources().getResourceEntryName(R.integer.拍摄_快门));
                                MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_点击拍照按钮);
                                break;
                            case R.id.rl_camera:
                                handleTouch(event, currentX, currentY);
                                break;
                        }
                        mCurrentTouchViewId = 0;
                    }
                    break;
                default:
                    break;
            }
            // Always true: this listener consumes every event it receives.
            return true;
        }
    };
    private int lastVisibility = -1;
    private int lastFilterPosition = -1;
    /**
     * -1 is the only value under which clicks and touches are handled.
     */
    private int captureState = -1;
    private int flashIndex = 0;
    private int timerCount = 0;
    private int tipShowCount = 0;

    /**
     * Static nested render tasks hold no reference to the page. run() does nothing when the
     * manager is null.
     */
    private static class ColorAlphaRunnable implements RenderRunnable<MyRenderManager> {
        /**
         * Filter strength as a percentage, 0 to 100 inclusive.
         */
        @IntRange(from = 0, to = 100)
        public int alpha;

        @Override
        public void run(RenderThread thread, MyRenderManager manager) {
            if (manager != null) {
                manager.setColorResAlpha(alpha);
            }
        }
    }

    /**
     * 滤镜渲染
     */
    private static class ColorFilterRunnable implements RenderRunnable<MyRenderManager> {
        /**
         * May be null; the null is passed to setColorRes, and liquefying is then turned off.
         */
        public FilterResource filter;

        @Override
        public void run(RenderThread thread, MyRenderManager manager) {
            if (manager != null) {
                manager.setColorRes(filter);
                // Liquefying is on only for a non-null filter whose m_blur is set, so each filter
                // change also resets it.
                manager.setLiquefyingEnable(filter != null && filter.m_blur);
            }
        }
    }

    /**
     * Carries shape data to the render manager, skipping a null manager.
     */
    private static final class BeautyShapeRenderRunnable implements RenderRunnable<MyRenderManager> {

        BeautyShapeData beautyShapeData;

        @Override
        public void run(RenderThread thread, MyRenderManager manager) {
            if (manager != null) {
                manager.setBeautyShapeData(beautyShapeData);
            }
        }
    }

    /**
     * Carries beauty data to the render manager, skipping a null manager.
     */
    private static final class BeautyDataRunnable implements RenderRunnable<MyRenderManager> {

        BeautyData beautyData;

        @Override
        public void run(RenderThread thread, MyRenderManager manager) {
            if (manager != null) {
                manager.setBeautyData(beautyData);
            }
        }
    }
}
