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
import com.elnenor.album.ui.ManDialog;
import com.elnenor.beauty.data.BeautyData;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.camera.beautyShape.BeautyShapeCallback;
import com.elnenor.camera.beautyShape.BeautyShapeView2;
import app.ui.listener.DismissListener;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterPager;
import com.elnenor.camera.site.CameraPageSite;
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
import com.elnenor.gldraw.RenderManager;
import com.elnenor.render.RenderTask;
import com.elnenor.render.RenderThread;
import com.elnenor.resource.FilterRes2;
import com.elnenor.setting.CustomView.EasySlideBtn;
import com.elnenor.setting.NoticeSettings;
import com.elnenor.setting.SettingInfo;
import com.elnenor.share.UnlockShareView;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimaUtils;
import com.elnenor.utils.AnimationClickAdapter;
import com.baidu.mobstat.StatService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.CommonUtils;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.resItemMrg.FilterResItemMgr;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.home.share.HomeShareConfig;
import com.elnenor.record.ScreenRecordManager;
import com.elnenor.render.RenderHelper;
import com.elnenor.utils.BrightnessController;
import com.elnenor.utils.ScreenUtils;
import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import cn.garmevio.tianutils.ShareData;
import com.elnenor.camera.bean.LineInfoMgr2;
import com.elnenor.cameralib.callback.ResultCallback;
import com.elnenor.cameralib.v2.CameraHandler;
import com.elnenor.edit.widget.face.FaceFeatureCache;
import com.elnenor.resource.FilterResMgr2;
import com.elnenor.utils.TaskExecutor;
import com.bumptech.glide.Glide;
import android.animation.ValueAnimator;
import android.hardware.Camera.CameraInfo;
import android.view.animation.Animation;
import com.elnenor.utils.PhotoUtils;
import com.elnenor.cameralib.v2.CameraThread;
import com.elnenor.utils.AnimUtils;
import android.graphics.Matrix;
import cn.garmevio.framework.EventCenter;
import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.tianutils.MakeBmp;
import com.elnenor.album.tool.AlbumSaveUtils;
import com.elnenor.album.AlbumUtil;
import com.elnenor.beauty.data.BeautyShapeDataUtils;
import com.elnenor.resource.ThemeRes2;
import com.elnenor.utils.PathUtils;
import com.elnenor.utils.UiThreadUtils;
import java.io.File;
import java.nio.IntBuffer;
import java.util.TimerTask;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.widget.Toast;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.utils.AnimatorUtils;
import com.elnenor.utils.SkinColorUtils;
import android.net.Uri;
import android.text.TextUtils;
import cn.garmevio.tianutils.MakeBmpV2;
import com.elnenor.beauty.config.ShapeConfig;
import com.elnenor.camera.beautyShape.BeautyShapeCallbackAdapter;
import com.elnenor.camera.beautyShape.StylePagerInfo;
import com.elnenor.resource.TeachLineRes2;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.PermissionChecker;
import android.support.v4.graphics.ColorUtils;
import android.view.Window;
import com.elnenor.config.IntroduceManager;
import com.elnenor.home.info.AppConfigInfo;
import com.elnenor.utils.ToastUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;
/**
 * The page implements the camera, render, filter, line, permission and beauty callback interfaces
 * itself, so the camera thread, the render thread and the child views all call back into this one
 * object and share its fields.
 */
@SuppressLint("ViewConstructor")

public class CameraPage extends AbsCameraPage<CameraPageSite> implements LifecycleCallback, FilterCallback, CameraFilterUICallback, CameraUICallback, CameraAllCallback, CameraCallback, DetectFaceCallback<PocoFace>, ScreenShotCallback, CameraPageListener {

    // region ==================== MSG_ID ====================

    public static final int MSG_SET_MUSIC = 0x25;

    /**
     * These public ids are not what MessageHandler switches on; the handler below and every
     * sendEmptyMessage call in this class use decimal literals, so read the handler's cases rather
     * than these names when tracing a message.
     */
    public static final int MSG_TO_RECORD_SCREEN = 0x14;
    public static final int MSG_CLOSE_CAMERA_LINE = 0x15;
    public static final int MSG_TO_RECORD_INTRODUCE_WEB = 0x16;
    public static final int MSG_CAPTURE_BEAUTY_GL = 0x18;
    public static final int MSG_PATCH_SAVE_PIC_END = 0x20;
    public static final int MSG_GYROSCOPE_SENSOR_CHANGE = 0x21;

    // endregion ==================== MSG_ID ====================

    public static final String CAMERA_PREVIEW_TEMP_BEAUTYDATA = "camera_preview_temp_beauty_data";
    /**
     * The same key strings are also written as literals in onEnter, saveCameraTags,
     * openPreviewPage, openEditPage and setCameraLineById; renaming a key here without changing
     * those literals would break the hand-off between this page and the preview page.
     */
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
     * Static, so the facing outlives one page instance: a new CameraPage opens on whichever camera
     * was used last in the process. It holds a CameraInfo facing value and toggleCamera flips it
     * between front and back.
     */
    private static int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;     // 默认前置摄像头
    /**
     * Static countdown length in seconds; setTakenTimer is called with 0, 1, 2, 3 or 10, and 0
     * makes onShutterClick take the picture at once instead of starting the timer.
     */
    private static int countdownSeconds;
    /**
     * Static flash mode string; setFlashMode and reportTakePhoto compare it with "on", "auto",
     * "off" and "torch", which are the string values of the Camera.Parameters flash constants.
     */
    private static String flashMode = Camera.Parameters.FLASH_MODE_OFF;          // 默认关闭闪光灯

    private boolean isFirstShow = true;
    private int mPendingCount = 0;
    /**
     * Ratio in force before the latest change; each ratio button stores cameraPreviewRatio here
     * before changing it, so applySizeMode can tell whether the camera preview must be reopened.
     */
    private int initialRatio;
    /**
     * Frame mode used throughout: 0 is full height (9:16 or full screen), 1 is 3:4 and 2 is 1:1,
     * as applySizeMode and reportTakePhoto map them.
     */
    private int cameraPreviewRatio;
    boolean active;
    /**
     * Flipped by the line toggle button to choose between the line's cover image and its plain
     * line image.
     */
    private boolean linePreviewShown;
    /**
     * Its triggerDoFocus callback, set in the constructor, schedules a centre refocus on the back
     * camera.
     */
    private GyroscopeSensor gyroscopeSensor;

    /**
     * Width of the visible preview, set to the screen width by every branch of applySizeMode and
     * used as the numerator of the ratio sent to the renderer.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * Finger-down position from ACTION_DOWN; handleTouch compares it with the up position to
     * decide whether a touch was a horizontal swipe and which way it went.
     */
    private float mDownX;
    private float mDownY;
    /**
     * True while the line picker's slide-out animation runs, so a second hideCameraLine call
     * returns instead of starting another animation.
     */
    private boolean isReady;

    // ========================= 控件引用 =========================
    private RelativeLayout contentLayout;
    private RelativeLayout cameraLayout;
    private RelativeLayout maskLayout;
    /**
     * Scratch field reused for the render view, brightness bar, line view, beauty view, filter
     * view and mask views; it never reliably holds one view's params after the next layout call.
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * The view found by R.id.iv_focus: moveFocusView positions it as the focus indicator, and
     * setFlashMode also swaps its image when the flash mode changes.
     */
    private ImageView flashIcon;
    /**
     * The view found by R.id.iv_metering, moved by moveBrightnessView as the metering indicator;
     * pressing it starts an exposure-point drag.
     */
    private ImageView cameraLineButton;
    /**
     * Shared label for filter names and every short message passed to showToast; it is hidden
     * again when the toast animation ends.
     */
    private TextView filterNameText;

    private int headMaskHeight;
    private int cornerRadius;
    private int bottomMaskHeight;
    // 状态
    private boolean isPreviewing;
    private int bottomSpace;
    /**
     * Height in pixels of the visible preview area for the current ratio (screen height, width ×
     * 4/3 or width); handleTouch uses it for the touch band and updateRenderRatio divides by it.
     */
    private int bottomOffset;
    private AnimatorSet animatorSet;
    private float animProgress;
    /**
     * Infinite spin animator on the shutter icon while a high-quality picture is processed;
     * started by startShutterProgress and cleared by restoreShutterIcon.
     */
    private ObjectAnimator mAnimator;
    private LinearLayout maskContainer;
    private ImageView headMaskView;
    /**
     * Full-screen mask that is black while the camera opens or switches, faded out by
     * hideMaskAnimated after the first frame, and flashed white by takePicture as shutter
     * feedback.
     */
    private ImageView backgroundView;
    /**
     * The view found by R.id.iv_camera_line; it shows the composition line image or its cover, and
     * onScreenOrientationChanged may rotate it.
     */
    private ImageView deleteView;
    private ImageView bottomMaskView;
    /**
     * Overlay that holds the captured frame while it shrinks and flies into the album button;
     * applySizeMode sizes it to the visible preview.
     */
    private ImageView bitmapView;
    /**
     * Shows the remaining seconds while a countdown runs.
     */
    private TextView countdownText;
    /**
     * Part of the preview hidden under the top mask in 1:1 mode (0 in the other modes);
     * onScreenShot crops by it and the render ratio task receives it.
     */
    private int cameraRealHeadMaskH;
    private int cameraRealBottomMaskH;
    private int maskAnimOffset;
    /**
     * Set from "key_setting_to_patch_camera": the page was opened only for patch calibration, so
     * it enters patch mode on the first frame and cancelPatch leaves the page instead of returning
     * to normal shooting.
     */
    private boolean captureEnabled;
    /**
     * Frame captured during the patch flow (states 1 and 4); showPatchView displays it in states 2
     * and 5 and confirming state 3 clears it.
     */
    private Bitmap patchBitmap;
    private boolean patchTaken;
    /**
     * True from the patch OK button until message 32 arrives, so onPageResume can re-send the
     * capture message if the page was paused in between.
     */
    private boolean isCapturing;
    /**
     * Created on the first touch inside the preview band; it turns the raw events into single tap,
     * double tap and scroll callbacks.
     */
    private GestureDetector gestureDetector;
    /**
     * Ordered filter list used for swipe switching and the random pick; it is built lazily from
     * filterItems and rebuilt when a filter is unlocked.
     */
    private FilterPager filterAdapter;
    /**
     * Despite its name, this is the position in filterAdapter of the filter reached by the latest
     * swipe.
     */
    private int cameraLineIndex;
    /**
     * Last focus point; message 23 passes it and the metering point (endX, endY) to
     * setCameraFocus.
     */
    private float startX;
    private float startY;
    /**
     * Last metering point, written by moveBrightnessView.
     */
    private float endX;
    private float endY;
    /**
     * GL preview view; tasks posted to it run on the render thread with its RenderManager.
     */
    private MyCameraRenderView renderView;
    /**
     * Holds previewHeight / previewWidth, the preview aspect; values above 16/9 (1.7777778) make
     * the renderer and the focus mapping treat the preview as a 16:9 frame.
     */
    private float mBrightness;
    /**
     * Exposure slider on the right of the preview; its progress goes straight to the camera
     * handler as the exposure value.
     */
    private BrightnessBar brightnessBar;
    /**
     * True while a captured frame is being turned into a bitmap or animated; onInterceptTouchEvent
     * swallows every touch meanwhile.
     */
    private boolean brightnessVisible;
    /**
     * Non-null while a countdown is scheduled; cancelCountdown nulls it, and prepareTouchDown
     * treats a non-null timer as "this touch only stops the countdown".
     */
    private Timer countdownTimer;
    DismissListener dismissListener;
    /**
     * The four flash-mode buttons in flashPanel; the active one is fully opaque and the rest sit
     * at 0.3 alpha.
     */
    private ImageView flashOnBtn;
    private ImageView flashAutoBtn;
    private ImageView flashOffBtn;
    private ImageView flashTorchBtn;
    /**
     * Row of countdown choices; mTimerLabel0 to mTimerLabel10 below are its labels for 0, 1, 2, 3
     * and 10 seconds.
     */
    private LinearLayout timerPanel;
    private TextView mTimerLabel0;
    private TextView mTimerLabel1;
    private TextView mTimerLabel2;
    private TextView mTimerLabel3;
    private TextView mTimerLabel10;
    /**
     * Row holding the fast-shoot switch; setFastTakenVisible hides it whenever hideFastTakenBtn is
     * set.
     */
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
    /**
     * The view found by R.id.iv_to_patch_camera: it opens the patch flow when shown for the first
     * patch, and setRecordingUi reuses it as the recording indicator.
     */
    private ImageView mIvFlash;
    private ImageView settingIcon;
    private LinearLayout basicSettingPanel;                                  // 基础设置面板
    /**
     * Full-screen container of the head mask, the black mask, the line image, the countdown text
     * and the bottom mask.
     */
    private LinearLayout mLlSettings;
    private LinearLayout timerSettingPanel;
    /**
     * Flash button inside the back-camera settings panel; it opens flashPanel and is tinted while
     * that panel is open.
     */
    private ImageView bottomImage;
    /**
     * The A and B copies of the touch-shoot and timer buttons sit in the back-camera and
     * front-camera settings rows; both copies are always updated together.
     */
    private ImageView mIvTouchShotA;
    private ImageView mIvTouchShotB;
    /**
     * Timer buttons; showTimerPanel tints B when the front camera is active and A otherwise.
     */
    private ImageView mIvTimerBtnA;
    private ImageView mIvTimerBtnB;
    /**
     * Divider in the settings panel, shown while a sub-panel row or the fast-shoot row is in view.
     */
    private View settingDivider;
    private Space flashRemoveSpace;                                          // 闪光灯间距
    private LinearLayout flashPanel;                                         // 闪光灯面板

    // ========================= 美颜 =========================
    private BeautyShapeCallback beautyShapeCallback;
    /**
     * Reused render tasks holding the latest shape and beauty data; queueRenderTasks re-posts them
     * on resume and toShowOrgCamera(false) re-posts them after showing the unprocessed preview.
     */
    private BeautyShapeRenderRunnable mShapeRunnable;
    private BeautyDataRunnable beautyDataTask;

    // ========================= 滤镜 =========================
    private CameraFilterView filterView;
    /**
     * Filter list shared with the filter view, the swipe pager and the random queue; its first
     * item may be a HeadItemInfo that carries the blur and vignette choices.
     */
    private ArrayList<FilterAdapter.ItemInfo> filterItems;
    /**
     * Filter applied to the preview and to saved pictures; several paths write blur, vignette and
     * alpha straight into this resource object.
     */
    private FilterRes2 currentFilter;
    /**
     * Blur and vignette choices kept apart from the filter object; restored from site.values in
     * onEnter and copied into currentFilter by applyFilterSettings.
     */
    private boolean filterDarked;
    private boolean blurEnabled;
    /**
     * Id of currentFilter, 0 meaning the original filter; it is persisted as the "camera_filter"
     * tag on close.
     */
    private int filterId;
    /**
     * Single reused filter and alpha tasks; reposting one object before the render thread runs it
     * means the run reads whatever value was written last.
     */
    private ColorFilterRunnable filterTask;
    private ColorAlphaRunnable alphaTask;

    /**
     * The screen-recording confirmation dialog built by showRecordScreenDialog; onPagePause
     * dismisses it and resets dialogState.
     */
    private ManDialog mRatioHelper;
    /**
     * Marks the current touch as already used to close a panel, stop a countdown or drag the
     * exposure bar, so the tap or swipe handling in handleTouch and handleTouchUp does nothing
     * with it.
     */
    private boolean filterHideRequested;
    private boolean beautyShown;
    /**
     * Beauty and face-shape panel, created on first use by ensureBeautyShapeView and released in
     * onPageClose.
     */
    private BeautyShapeView2 beautyShapeView;

    // ========================= 模特本 =========================
    private UnlockShareView unlockShareView;

    /**
     * Activity data from "activity_data": while set, 9:16 is not offered, the size button flips
     * between 3:4 and 1:1, and a capture goes to the edit page.
     */
    private SpecialDetailBean.DataBean.ResultBean.DetailBean detailBean;
    /**
     * PK article from "pk_data"; its composition line can become the page's line, and while set
     * flash is not applied and the flash and fast-shoot options are hidden.
     */
    private SpecialDetailBean.DataBean.ResultBean.ArticleListBean pkArticle;
    /**
     * Upward shift of the shutter when the beauty panel opens, in design-height pixels (330);
     * bottomPercent is the shift used for the filter panel.
     */
    private float mScaleX;
    private float bottomPercent;
    // ========================= 线程&Handler =========================
    private MessageHandler uiHandler;
    /**
     * Background thread for BeautyHandler, started on the first high-quality capture by
     * CaptureTask and quit in onPageClose.
     */
    private HandlerThread handlerThread;
    private BeautyHandler beautyHandler;
    // ========================= 公共成员 =========================
    private HashMap<String, Object> extras = new HashMap<>();
    /**
     * True from the shutter press until the capture has been handled; while true, clicks, touches,
     * the back key and the shutter keys are ignored.
     */
    private boolean canTakePicture = false;
    /**
     * Mode returned by the first hide of the status and navigation bars; every later call to
     * showOrHideStatusAndNavigation receives it.
     */
    private int lastRatioMode = -1;
    private boolean hasShown = false;
    /**
     * Minimum and maximum exposure values; Integer.MAX_VALUE marks "not yet read", and
     * showBrightnessBar queries the camera and sets the bar's range once.
     */
    @Size(2)
    private int[] exposureRange = new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE};
    /**
     * Last exposure chosen on the bar; onCameraOpen reapplies it after each open or camera switch.
     */
    private int exposureValue = 0;
    /**
     * Line id to preselect in the line picker; toggleCameraLine applies it when it first creates
     * the picker and then resets it to -1.
     */
    private int layoutId = -1;
    /**
     * True while the user drags or taps a focus or metering point; gyroscope refocus is skipped
     * meanwhile, and a successful onAutoFocus clears it.
     */
    private boolean isDragging = false;
    /**
     * Device rotation as quarter turns from 0 to 3, computed in onScreenOrientationChanged and
     * passed to the renderer and into saved capture data.
     */
    private int screenOrientation = 0;                                       // 屏幕方向
    /**
     * One-shot flag: isFirstShowPending consumes it to re-hide the status bar after a dialog, a
     * capture or leaving the page.
     */
    private boolean beautyDismissed = false;
    /**
     * Id of the view that owns the current press, 0 when none; a press on a second view is ignored
     * until the first one is released.
     */
    public int mCurrentTouchViewId = 0;

    // ============================================================
    // =============== UI 交互 ===============
    // ============================================================
    private OnAnimationClickListener mOnClickListener = new AnimationClickAdapter() {
        // Taps on every control except the shutter and the preview area arrive here; the chain of
        // view checks picks the action after the capture-state guards.
        @Override
        public void onAnimationClick(View view) {
            // Ignores taps while the patch flow is running (captureState not -1), when the page is
            // patch-only, or while a capture is being processed.
            if (captureState != -1) return;
            if (captureEnabled) return;
            if(canTakePicture)return;
            // Any tap other than the shutter cancels a running countdown, so changing a setting
            // mid-countdown stops the timer.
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
                if(hideAlbumPickerBtn) return;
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

                // isPreviewing is false from a camera switch until the next preview frame, which
                // blocks a second switch while the camera reopens.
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
                // With activity data the size button toggles without a menu: 1 becomes 2 and
                // anything else becomes 1, so 9:16 is never chosen.
                if (detailBean != null) {
                    // 切换画幅
                    initialRatio = cameraPreviewRatio;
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
                // The timer label sets the static countdown length; the next shutter press starts
                // a countdown of that many seconds.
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
    /**
     * Handles raw touches on the preview area, the shutter and the settings panel; every event is
     * consumed.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Swallows all touches during the patch flow and in patch-only mode so nothing else
            // runs beneath the patch views.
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
                    // The preview area passes every action to handleTouch and returns before the
                    // press tracking below.
                    if (v.getId() == R.id.rl_camera) {
                        handleTouch(event, currentX, currentY);
                        return true;
                    } else if (v.getId() == R.id.iv_shutter) {
                        // 快门按下时不关倒计时
                    } else {
                        cancelCountdown();
                    }
                    // Only the first pressed view is tracked; further presses are consumed without
                    // feedback until that view is released.
                    if (mCurrentTouchViewId == 0) {
                        mCurrentTouchViewId = v.getId();
                    } else {
                        return true;
                    }
                    // Press feedback scales the view to 0.85 around its centre, shifted by its
                    // translationY because the shutter may be moved up; the settings panel is
                    // excluded.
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
                // ACTION_OUTSIDE is treated like a release so the press tracking is reset.
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    // A release on a view other than the pressed one is ignored, except for the
                    // preview area which always gets its up event.
                    if (v.getId() == mCurrentTouchViewId || v.getId() == R.id.rl_camera) {
                        v.clearAnimation();
                        switch (v.getId()) {
                            case R.id.iv_shutter:
                                // The shutter does nothing before the first preview frame or while
                                // a capture is still being handled.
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
                        // Frees the press slot so the next view can be pressed.
                        mCurrentTouchViewId = 0;
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    /**
     * Last visibility passed to setStatusBarVisibility; -1 forces the next call through even if
     * the value repeats.
     */
    private int lastVisibility = -1;
    private int lastFilterPosition = -1;
    /**
     * Patch-flow step, -1 outside the flow. Steps 0 to 6 are handed to CameraPathView.create;
     * steps 1 and 4 capture a frame, 2 and 5 show it, 3 sits between the two cameras and 6 ends
     * the flow.
     */
    private int captureState = -1;
    /**
     * Preview rotation used during the patch flow; it is sent to the renderer with
     * setPreviewDegree and saved as the preview patch tag.
     */
    private int flashIndex = 0;
    private int timerCount = 0;
    private int tipShowCount = 0;

    /**
     * Render-thread task that sets the filter strength; alpha is 0 to 100 and the task does
     * nothing if the manager is null.
     */
    private static class ColorAlphaRunnable implements RenderTask<RenderManager> {
        @IntRange(from = 0, to = 100)
        public int alpha;

        @Override
        public void run(RenderThread thread, RenderManager manager) {
            if (manager != null) {
                manager.setFilterResAlpha(alpha);
            }
        }
}

    /**
     * 滤镜渲染
     */
    private static class ColorFilterRunnable implements RenderTask<RenderManager> {
        /**
         * May be null; the render manager then receives a null filter and liquefy is turned off.
         */
        public FilterRes2 filter;

        @Override
        public void run(RenderThread thread, RenderManager manager) {
            if (manager != null) {
                manager.setColorFilterRes(filter);
                // Liquefy follows the filter's blur flag, so toggling blur means changing m_blur
                // and reposting this task.
                manager.setLiquefyingEnable(filter != null && filter.m_blur);
            }
        }
}

    /**
     * Render-thread task that applies face-shape data; a fresh instance with null data is posted
     * to show the unprocessed preview.
     */
    private static final class BeautyShapeRenderRunnable implements RenderTask<RenderManager> {

        IShapeData beautyShapeData;

        @Override
        public void run(RenderThread thread, RenderManager manager) {
            if (manager != null) {
                manager.setShapeData2(beautyShapeData);
            }
        }
}

    /**
     * Render-thread task that applies beauty data; like the shape task, null data is passed on
     * unchanged.
     */
    private static final class BeautyDataRunnable implements RenderTask<RenderManager> {

        BeautyData beautyData;

        @Override
        public void run(RenderThread thread, RenderManager manager) {
            if (manager != null) {
                manager.setBeautyData(beautyData);
            }
        }
}

    /**
     * The fields below are declared among the methods; only those read by the shown code carry
     * meaning here.
     */
    private int previewMode;
    private boolean requestDialogDismissed;
    private int previewWidth;
    private int previewHeight;
    private AnimatorSet rotateAnimatorSet;
    private float targetRotation;
    private RelativeLayout menuLayout;
    private ImageView actionButton;
    private ImageView rotateIcon;

    /**
     * Beauty style chosen on entry or restored from the preview page: -1 means default
     * (ensureBeautyShapeView turns it into 288) and -2 means no style selected.
     */
    private int beautyStyleId = -1;
    /**
     * Page type from "key_camera_show_page"; 8 opens the line picker right after the layout is
     * built.
     */
    private int pageType = 0;
    private int lastOrientation = -1;
    private int currentOrientation = -1;
    /**
     * Which action the recording dialog guards: 0 back, 1 album, 2 line; -1 when no dialog is
     * pending. Each caller checks it so one dialog is not shown twice for the same action.
     */
    private int dialogState = -1;

    /**
     * Drives the patch flow from the buttons of the current CameraPathView; index is the step the
     * view was created for.
     */
    private CameraPathView.OnPathActionListener pathListener = new CameraPathView.OnPathActionListener() {

        @Override
        public void onAction(CameraPathView view, View child, int index) {
            // Step 0 is the intro: cancel leaves the flow, confirm dims the bars, hides the line
            // image and moves to step 1.
            if (index == 0) {
                if (child.getId() == R.id.tv_cancel_delete) {
                    cancelPatch();
                } else if (child.getId() == R.id.tv_confirm_delete) {
                    bottomBar.setClickable(false);
                    bottomBar.setAlpha(0.3f);
                    menuLayout.setClickable(false);
                    menuLayout.setAlpha(0.3f);
                    actionButton.setClickable(false);
                    actionButton.setAlpha(0.3f);
                    deleteView.setVisibility(View.GONE);
                    captureState = 1;
                    showPatchView(captureState);
                }
            } else if (index == 1 || index == 4) {
                // Steps 1 and 4 show the live preview: the rotate button asks the camera for the
                // next preview angle, and OK removes the overlay and sends message 18, which takes
                // the picture.
                if (child.getId() == R.id.tv_patch_rotate) {
                    requestPatchDegree();
                } else if (child.getId() == R.id.tv_patch_ok) {
                    clearTopViews();
                    actionButton.setVisibility(View.VISIBLE);
                    isCapturing = true;
                    uiHandler.sendEmptyMessage(18);
                }
            } else if (index == 2 || index == 5) {
                // Steps 2 and 5 show the captured frame: the left button turns the preview image
                // another quarter turn, for example 0 to 90 to 180 to 270 and back to 0.
                if (child.getId() == R.id.tv_cancel_delete) {
                    if (view.patchImage != null) {
                        patchRotation = (patchRotation + 90) % 360;
                        view.patchImage.setRotation(patchRotation);
                    }
                } else if (child.getId() == R.id.tv_confirm_delete) {
                    // Confirming step 2 adds the stored picture patch angle, saves both angles for
                    // this camera, switches to the other camera and moves on to step 3; confirming
                    // step 5 saves and moves to step 6.
                    if (index == 2) {
                        // Example: a shown rotation of 90 and a stored picture patch of 270 give
                        // (90 + 270) % 360 = 0 as the new picture angle.
                        patchRotation = (patchRotation + getPicturePatchDegree()) % 360;
                        savedPatchDegree = patchRotation;
                        savePatchDegrees();
                        clearTopViews();
                        toggleCamera(cameraFacing);
                        captureState += 1;
                        showPatchView(captureState);
                    } else {
                        patchRotation = (patchRotation + getPicturePatchDegree()) % 360;
                        savedPatchDegree = patchRotation;
                        savePatchDegrees();
                        captureState += 1;
                        showPatchView(captureState);
                    }
                }

            } else if (index == 3) {
                // Step 3 sits between the two cameras: confirming drops the first camera's frame
                // and starts capturing again at step 4.
                if (child.getId() == R.id.tv_cancel_delete) {
                    cancelPatch();
                } else if (child.getId() == R.id.tv_confirm_delete) {
                    patchBitmap = null;
                    captureState += 1;
                    showPatchView(captureState);
                }
            } else if (index == 6) {
                // Step 6 is the last view; any button there ends the flow through cancelPatch.
                cancelPatch();
            }
        }
    };
    private boolean lineViewShown = false;
    private boolean lineViewAnimating = false;
    private int baseDegree = 90;
    /**
     * Seconds left in the running countdown, or -1 when none runs; onShutterClick treats any other
     * value as "this press cancels the countdown".
     */
    private int countdownRemaining = -1;

    /* 拍摄完成后图片旋转角度 */
    public int mCurrentPictureDegree = 90;
    /**
     * Picture angle confirmed in the patch flow and written to the picture patch tag;
     * patchRotation is the preview image's turn while the user adjusts it. mCurrentPictureDegree
     * above holds the latest device orientation and takePicture copies it into baseDegree.
     */
    private int savedPatchDegree = 0;
    private int patchRotation = 0;

    /**
     * Preview angle read from the preview patch tag in setupPreview and sent to both the camera
     * handler and the renderer.
     */
    private int defaultRotation = 90;
    /**
     * True after the first preview frame; gyroscope refocus runs only while it is true, and pause
     * and camera close clear it.
     */
    private boolean focusEnabled;

    /**
     * Height of the beauty panel in pixels, from 678 design-height pixels; it is also the distance
     * the panel slides.
     */
    private int heightPercent;
    private BrightnessController brightnessController;//屏幕亮度控制

    /**
     * firstResume, firstFrame and clickEnabled are not read by the shown methods.
     */
    private boolean firstResume = true;
    private boolean firstFrame = true;
    private boolean clickEnabled = true;
    /**
     * Cleared when the rotation animation ends or is cancelled.
     */
    private boolean isRotateAnimating = false;

    /**
     * Listener for the bottom-button rotation set; when an animation ends it checks targetRotation
     * against the rotate icon.
     */
    private Animator.AnimatorListener rotateAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animator) {
            isRotateAnimating = false;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            isRotateAnimating = false;
            // 动画结束时若目标角度已变化，再转一次
            if (targetRotation != rotateIcon.getRotation()
                    && targetRotation + 360.0f != rotateIcon.getRotation()) {
                setViewRotateANM(targetRotation);
            }
        }
    };

    private final int captureModeOne = 1;
    private final int captureModeTwo = 2;
    private final int captureModeThree = 3;

    /**
     * lineId is -1 when no line is chosen and 0 for a line built from a PK article.
     */
    private boolean lineModeChanged = false;
    private boolean lineTipShown = false;
    private int lineId = -1;
    /**
     * Paths or asset names of the chosen line's plain image and its cover image; the toggle button
     * switches deleteView between them.
     */
    private String lineSource = "";
    private String lineCover = "";
    private boolean lineDownloaded = false;
    /**
     * "on" until the user first opens the line picker; then it becomes "off", hides the tip dot
     * and is stored in the "camera_line_tip" tag.
     */
    private String cameraLineTipState = "on";
    /**
     * Filter strength chosen by the user or restored from the preview page, -1 when none;
     * applySizeMode does not touch it, applyFilterSettings copies it into currentFilter.
     */
    private int filterAlpha = -1;
    private boolean filterListLoaded = false;
    private ArrayList<Integer> selectedLineIds = new ArrayList<>();
    /**
     * True while a screen recording is running; back, album and line actions then ask for
     * confirmation through showRecordScreenDialog first.
     */
    private boolean isLineMode = false;
    /**
     * Listener registered with ScreenRecordManager in the constructor and removed in onPageClose.
     */
    private ScreenRecordManager.PageRecordListener recordListener;
    // Camera state and settings; initCameraData reads the settings and the saved tags.
    private boolean isFront;
    /**
     * True when the real screen is taller than 16:9, tested as height × 9 > width × 16: 1080×2340
     * gives 21060 > 17280 (true), 1080×1920 gives 17280 > 17280 (false).
     */
    private boolean isFullRatio;
    /**
     * Fast shoot: the picture is saved in the background and flies into the album thumbnail
     * instead of opening the preview page.
     */
    private boolean isFastTaken;
    private boolean isTouchToTaken;
    /**
     * Set from the "camera_isfirst_patch" tag check; while true the patch button and its tip are
     * shown.
     */
    private boolean isFirstPatch;
    /**
     * High-quality setting: the picture comes from the camera hardware (onPictureTaken) instead of
     * a screenshot of the rendered preview.
     */
    private boolean isQualityHigh;
    private boolean isSelfMirror;
    private boolean isSilenceOnTaken;
    /**
     * Device manufacturer, compared with "VIVO" when applySizeMode sizes the 1:1 bottom padding.
     */
    private final String mMenufacturer = Build.MANUFACTURER;

    /**
     * Builds the page: registers the recording listener, maxes the screen brightness, resets the
     * saved filter on a version check, loads settings through initCameraData and sets up gyroscope
     * refocus. The layout itself is built later in onEnter.
     */
    public CameraPage(Context context, BaseSite site) {
        super(context, site);
        // Each recording callback keeps the page in step with ScreenRecordManager: stopping leaves
        // line mode, the show animation hides the head bar, the hide animation restores the normal
        // UI, and the request dialog cancels any countdown.
        recordListener = new ScreenRecordManager.PageRecordListener() {
            @Override
            public void onStopRecord() {
                isLineMode = false;
            }

            @Override
            public void onBeforeShowAnim() {
                closeHeadView();
            }

            @Override
            public void onAfterHideAnim() {
                setRecordingUi(false);
            }

            @Override
            public void onShowRequestDialog() {
                cancelCountdown();
            }

            @Override
            public void onDismissRequestDialog() {
                requestDialogDismissed = true;
            }

            @Override
            public void onStartRecord() {}
        };
        StatService.onPageStart(getContext(), getResources().getResourceEntryName(R.integer.拍摄页));//百度统计
        // Hides the status bar before any layout exists; setStatusBarVisibility records the mode
        // for later calls.
        setStatusBarVisibility(View.GONE);
        MyBeautyStat.onPageStartByRes(R.string.拍照_拍照页_主页面);

        // Brightness stays at maximum while the page is open; onPageClose restores the default and
        // unregisters the observer.
        brightnessController = BrightnessController.getInstance(getContext());
        if (brightnessController != null) {
            brightnessController.registerBrightnessObserver();
            brightnessController.setBrightnessToMax();
        }

        // If the version tag check passes or the stored version is below 2, the saved filter is
        // reset; the current version code is then written so the check reflects this build.
        boolean isVersion = TagMgr.CheckTag(getContext(), "camera_page_version");
        if (isVersion || TagMgr.GetTagIntValue(getContext(), "camera_page_version") < 2) {
            TagMgr.ResetTag(getContext(), "camera_filter");
        }
        TagMgr.SetTagValue(getContext(), "camera_page_version", Integer.toString(CommonUtils.GetAppVerCode(getContext())));

        // Beauty panel height converted from design-height pixels to real pixels.
        heightPercent = ScreenUtils.HeightPxxToPercent(678);
        initCameraData();
        ScreenRecordManager.addPageRecordListener(recordListener);
        // triggerDoFocus may fire often; removing message 33 before re-sending it delays the
        // centre refocus until 1.5 s after the last trigger.
        gyroscopeSensor = new GyroscopeSensor(context) {
            @Override
            public void triggerDoFocus() {
                // Skipped before the first frame, after a pause, and while the user places a focus
                // point.
                if (focusEnabled && !isDragging) {
                    if (RenderHelper.sCameraThread != null) {
                        // 仅后置摄像头
                        if (RenderHelper.sCameraThread.getCurrentCameraId() == 0) {
                            uiHandler.removeMessages(33);
                            uiHandler.sendEmptyMessageDelayed(33, 1500L);
                        }
                    }
                }
            }
        };
    }

    /**
     * Reads the entry parameters, removing most keys after use, then restores filter, beauty and
     * line state left in site.values by a previous visit, and finally builds the layout, which
     * depends on all of these fields.
     */
    @Override
    public void onEnter(HashMap<String, Object> params) {
        super.onEnter(params);
        HomeShareConfig.mNeedToShowShareDialog = true;
        if (params != null) {
            Object pageIdObj = params.get("key_camera_show_page");
            if (pageIdObj != null && pageIdObj instanceof Integer) {
                // A page type of 8 makes the end of this method open the line picker.
                pageType = (int) pageIdObj;
                params.remove("key_camera_show_page");
            }
            Object filterObj = params.get("key_camera_filter_id");
            if (filterObj != null && filterObj instanceof Integer) {
                filterId = (int) filterObj;
                // resolveFilterRes returns null when filterItems is null, so this fallback to the
                // original filter and id 0 also covers a missing list.
                currentFilter = resolveFilterRes(filterId);
                if (currentFilter == null) {
                    currentFilter = FilterResItemMgr.GetOriginalFilterRes();
                    filterId = 0;
                } else {
                    filterId = currentFilter.m_id;
                }
                params.remove("key_camera_filter_id");
            }
            Object styleObj = params.get("key_camera_style_type");
            if (styleObj != null && styleObj instanceof Integer) {
                int type = (int) styleObj;
                // Maps the style type bit passed by the caller to a beauty style id, for example 8
                // becomes 3 and 256 becomes 8; an unlisted type leaves beautyStyleId unchanged.
                switch (type) {
                    case 1:
                        beautyStyleId = 288;
                        break;
                    case 2:
                        beautyStyleId = 1;
                        break;
                    case 4:
                        beautyStyleId = 2;
                        break;
                    case 8:
                        beautyStyleId = 3;
                        break;
                    case 32:
                        beautyStyleId = 4;
                        break;
                    case 256:
                        beautyStyleId = 8;
                        break;
                    case 128:
                        beautyStyleId = 5;
                        break;
                    case 64:
                        beautyStyleId = 6;
                        break;
                    case 16:
                        beautyStyleId = 7;
                        break;
                }
                params.remove("key_camera_style_type");
            }
            Object lineObj = params.get("key_camera_layout_id");
            if (lineObj != null && lineObj instanceof Integer) {
                lineId = (int) lineObj;
                // layoutId is set too so the line picker preselects this line when it is first
                // created.
                layoutId = lineId;
                params.remove("key_camera_layout_id");
            }
            Object captureObj = params.get("key_setting_to_patch_camera");
            if (captureObj != null && captureObj instanceof Boolean) {
                captureEnabled = (boolean) captureObj;
                params.remove("key_setting_to_patch_camera");
            }
            // A struct_id that is not a number keeps the previous lineId; this key is not removed
            // from params.
            Object takeFlagObj = params.get("struct_id");
            if (takeFlagObj != null && takeFlagObj instanceof String) {
                String lineIdStr = (String) takeFlagObj;
                try {
                    lineId = Integer.parseInt(lineIdStr);
                    layoutId = lineId;
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
            Object structFlagObj = params.get("is_struct");
            if (structFlagObj != null && structFlagObj instanceof String) {
                params.remove("is_struct");
            }
            // A filter_id that fails to parse keeps the previous filterId, which is still resolved
            // below, so the filter falls back to the original only when resolution fails.
            Object filterIdObj = params.get("filter_id");
            if (filterIdObj != null && filterIdObj instanceof String) {
                String id = (String) filterIdObj;
                try {
                    filterId = Integer.parseInt(id);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                currentFilter = resolveFilterRes(filterId);
                if (currentFilter == null) {
                    currentFilter = FilterResItemMgr.GetOriginalFilterRes();
                    filterId = 0;
                } else {
                    filterId = currentFilter.m_id;
                }
            }
            Object specialBeanObj = params.get("activity_data");
            if (specialBeanObj != null && specialBeanObj instanceof SpecialDetailBean.DataBean.ResultBean.DetailBean) {
                detailBean = (SpecialDetailBean.DataBean.ResultBean.DetailBean) specialBeanObj;
            }
            Object specialArticleObj = params.get("pk_data");
            if (specialArticleObj != null && specialArticleObj instanceof SpecialDetailBean.DataBean.ResultBean.ArticleListBean) {
                pkArticle = (SpecialDetailBean.DataBean.ResultBean.ArticleListBean) specialArticleObj;
            }
        }
        // Values are restored only when "camera_preview_back" is true, which saveCameraTags
        // writes; each restored key except the back flag and the line id is removed once read.
        if (site != null && site.values != null) {
            Object flagBackObj = site.values.get("camera_preview_back");
            boolean flagBack = false;
            if (flagBackObj != null && flagBackObj instanceof Boolean) {
                flagBack = (boolean) flagBackObj;
            }
            Object alphaObj = site.values.get("camera_preview_back_filter_alpha");
            if (flagBack && alphaObj != null && alphaObj instanceof Integer) {
                site.values.remove("camera_preview_back_filter_alpha");
                filterAlpha = (int) alphaObj;
            }
            Object blurObj = site.values.get("camera_preview_back_filter_isBlur");
            if (flagBack && blurObj != null && blurObj instanceof Boolean) {
                blurEnabled = (boolean) blurObj;
                site.values.remove("camera_preview_back_filter_isBlur");
            }
            Object darkObj = site.values.get("camera_preview_back_filter_isDark");
            if (flagBack && darkObj != null && darkObj instanceof Boolean) {
                filterDarked = (boolean) darkObj;
                site.values.remove("camera_preview_back_filter_isDark");
            }
            Object shapeStyleObj = site.values.get("camera_preview_temp_data_style");
            if (flagBack && shapeStyleObj != null && shapeStyleObj instanceof Integer) {
                BeautyShapeManager.getInstance().setSelectedShapeType((int) shapeStyleObj);
                site.values.remove("camera_preview_temp_data_style");
            }
            Object shapeDataObj = site.values.get("camera_preview_temp_shape_data");
            if (flagBack && shapeDataObj != null && shapeDataObj instanceof IBeautyShapeDataImpl) {
                BeautyShapeManager.getInstance().setTempShapeData((IBeautyShapeDataImpl) shapeDataObj);
                site.values.remove("camera_preview_temp_shape_data");
            }
            Object beautyDataObj = site.values.get("camera_preview_temp_beauty_data");
            if (flagBack && beautyDataObj != null && beautyDataObj instanceof BeautyData) {
                BeautyShapeManager.getInstance().setCurrentTempBeautyData((BeautyData) beautyDataObj);
                site.values.remove("camera_preview_temp_beauty_data");
            }
            Object nonBeautyDataObj = site.values.get("camera_preview_temp_beauty_data_non");
            if (flagBack && nonBeautyDataObj != null && nonBeautyDataObj instanceof BeautyData) {
                BeautyShapeManager.getInstance().setCurrentTempNonBeautyData((BeautyData) nonBeautyDataObj);
                site.values.remove("camera_preview_temp_beauty_data_non");
            }
            Object beautyStyleObj = site.values.get("camera_preview_temp_beauty_style");
            if (flagBack && beautyStyleObj != null && beautyStyleObj instanceof Integer) {
                beautyStyleId = (int) beautyStyleObj;
                site.values.remove("camera_preview_temp_beauty_style");
            }
            // A stored line id of 0 or less, including the -1 written when a line is cleared,
            // leaves the current line choice alone.
            Object lineObj = site.values.get("camera_preview_selected_line_id");
            if (flagBack && lineObj != null && lineObj instanceof Integer) {
                int id = (int) lineObj;
                if (id > 0) {
                    lineId = id;
                    layoutId = id;
                }
            }
        }
        //滤镜列表首项 当前选中的情况处理
        if (filterItems != null && filterItems.size() > 0) {
            // The header item of the filter list shows the blur and vignette toggles, so it takes
            // the restored choices.
            FilterAdapter.ItemInfo item = filterItems.get(0);
            if (item != null && item instanceof FilterAdapter.HeadItemInfo) {
                FilterAdapter.HeadItemInfo originalItem = (FilterAdapter.HeadItemInfo) item;
                originalItem.isSelectBlur = blurEnabled;
                originalItem.isSelectDark = filterDarked;
            }
        }
        // When the fast-shoot switch is hidden, fast shoot is forced off for this visit;
        // saveCameraTags then does not overwrite the stored setting.
        if (hideFastTakenBtn) {
            isFastTaken = false;
        }
        // initLayout runs only after the ratio, line and filter fields above are set, because
        // applySizeMode and setupPreview read them.
        initLayout();
        // A PK article without a composition line gets a toast, and initCameraViews falls back to
        // plain sizing.
        if (pkArticle != null && pkArticle.getComposition_line() == null) {
            showToast("TA的照片未识别到构图线");
        }
        if (pageType == 8) {
            toggleCameraLine();
        }
    }

    /**
     * Back closes things in order: the share prompt, then an open panel, then the recording
     * dialog; only when none of these applies is the exit recorded and the page left.
     */
    @Override
    public void onBack() {
        super.onBack();
        if (unlockShareView != null && unlockShareView.isShowing()) {
            onDismissUnlockShareView();
            return;
        }
        if (collapseOverlays()) {
            return;
        }
        if (isLineMode) {
            // While recording, back shows the confirmation once; its confirm button calls onBack
            // again after line mode is off.
            if (dialogState != 0) {
                dialogState = 0;
                showRecordScreenDialog();
            }
            return;
        }
        StatService.onEvent(getContext(),
                String.valueOf(getResources().getInteger(R.integer.拍摄_返回)),
                getResources().getResourceEntryName(R.integer.拍摄_返回));
        MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_退出拍照页);
        exitPage();
    }

    /**
     * Marks the page as left before goBack so a later window-focus change re-hides the status bar.
     */
    private void exitPage() {
        beautyDismissed = true;
        site.goBack(getContext(), null);
    }

    /**
     * Stops everything tied to the visible page: countdown, screen-on, gyroscope refocus,
     * rendering and the beauty panel. The mask is made black so the resumed preview starts
     * covered.
     */
    @Override
    public void onPagePause() {
        super.onPagePause();
        cancelCountdown();
        setKeepScreenOn(false);
        // Blocks shutter and switch taps until onPreviewFrame reports a frame after resume.
        isPreviewing = false;
        if (gyroscopeSensor != null) {
            focusEnabled = false;
            if (uiHandler != null) {
                uiHandler.removeMessages(33);
            }
            gyroscopeSensor.onPause();
        }
        if (renderView != null) {
            renderView.pause();
        }
        if (beautyShapeView != null) {
            beautyShapeView.pauseAll();
        }
        // The recording dialog is dismissed and its pending action forgotten, so no action runs
        // after a pause.
        if (mRatioHelper != null && mRatioHelper.isShowing()) {
            mRatioHelper.dismiss();
            dialogState = -1;
        }
        // hideMaskAnimated fades this black mask away once the first frame after reopening
        // arrives.
        backgroundView.setBackgroundColor(getResources().getColor(R.color.black));
        setStatusBarVisibility(View.VISIBLE);
        super.onPagePause();
    }

    /**
     * Restarts rendering and reapplies beauty and filter state, unless the line picker is open;
     * hideCameraLine calls this method again when it closes the picker.
     */
    @Override
    public void onPageResume() {
        super.onPageResume();
        if (isCameraLineShowing()) {
            return;
        }
        super.onPageResume();
        setKeepScreenOn(true);
        if (gyroscopeSensor != null) {
            gyroscopeSensor.onResume();
        }
        hideBrightnessBar();
        // The status bar is hidden only outside the patch flow and only when this page is on top.
        if (captureState == -1) {
            if (SiteNavigator.GetTopPage(getContext()) instanceof CameraPage) {
                setStatusBarVisibility(View.GONE);
            }
        }
        // In patch-only mode without a captured frame: a capture pending in step 1 or 4 is retried
        // by message 18 after one second, and a frame that was being shown (step 2 or 5) is
        // discarded by going back two steps, for example 5 to 3.
        if (permissionTip == null) {
            if (captureEnabled && patchBitmap == null) {
                if (isCapturing && (captureState == 1 || captureState == 4)) {
                    uiHandler.removeMessages(18);
                    uiHandler.sendEmptyMessageDelayed(18, 1000);
                } else if (captureState == 2 || captureState == 5) {
                    captureState -= 2;
                    showPatchView(captureState);
                }
            }
        }
        // Example: a 1080×2340 preview has an aspect of about 2.17, so the renderer gets 1080 ×
        // 1920 instead of the full height.
        if (renderView != null) {
            // 比例超过16:9时按16:9设置预览高度
            if (mBrightness > 1.7777778f) {
                renderView.setPreviewSize(previewWidth, (int) (previewWidth * 1.7777778f), bottomSpace);
            } else {
                renderView.setPreviewSize(previewWidth, previewHeight, bottomSpace);
            }
            renderView.resume();
            // The camera thread may be shared, so the page registers itself again as its camera
            // callback on every resume.
            if (RenderHelper.sCameraThread != null) {
                RenderHelper.sCameraThread.setCameraCallback(this);
            }
        }
        if (beautyShapeView != null) {
            beautyShapeView.resumeAll();
        }
        // Render state may be lost while paused, so the last beauty, shape and filter tasks are
        // posted again and the album thumbnail is reloaded.
        queueRenderTasks();
        applyFilterSettings(true);
        loadAlbumThumb();
        beautyDismissed = false;
    }
    /**
     * rootLayout holds the inflated page; the line picker, the filter and beauty panels and the
     * permission tip are added to it.
     */
    private RelativeLayout rootLayout;
    private FilterPager filterSorter;
    private int modeIndex = 0;
    private int selectedPosition = -1;
    /**
     * True while the beauty panel shows the unprocessed preview; the volume and camera keys do not
     * shoot meanwhile.
     */
    private boolean capturing = false;
    /**
     * Starts at 0 (View.VISIBLE) and is not assigned in the shown code; its values 1, 2 and 4
     * would choose which panel message 19 opens and which tab the beauty panel starts on.
     */
    private int cameraLineVisibility = 0;
    /**
     * Set when a capture opens the preview page, so onPageClose leaves the status bar hidden for
     * it.
     */
    private boolean isOpeningPreview = false;
    private int picturePatchDegree = 0;
    private int patchDegreeOffset = 0;
    private boolean isLineShown;

    /**
     * Tears the page down: gyroscope, screen-on, status bar, statistics, shutter spinner,
     * countdown, then saves tags, restores brightness, stops rendering, detaches callbacks and
     * frees the beauty thread and caches.
     */
    @Override
    public void onPageClose() {
        super.onPageClose();
        if (gyroscopeSensor != null) {
            gyroscopeSensor.onDestroy();
            gyroscopeSensor = null;
        }
        setKeepScreenOn(false);
        // When the preview page is opening, the status bar and system UI are left hidden;
        // otherwise they are restored for the next page.
        if (!isOpeningPreview) {
            setStatusBarVisibility(View.VISIBLE);
            ((Activity) getContext()).getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            ShareData.setStatusBarColor(getContext(), 0);
        }
        StatService.onPageEnd(getContext(), getResources().getResourceEntryName(R.integer.拍摄页));
        cancelShutterProgress();
        cancelCountdown();
        // saveCameraTags reads BeautyShapeManager and the beauty panel, so it must run before
        // release() and clearAll() below.
        saveCameraTags();

        if (brightnessController != null) {
            brightnessController.resetToDefault();
            brightnessController.unregisterBrightnessObserver();
            brightnessController.destroy();
        }
        if (renderView != null) {
            renderView.pause();
            renderView.stopRendering();
        }
        if (permissionTip != null) {
            permissionTip.setCameraPermissionCallback(null);
        }
        if (cameraLineView != null) {
            cameraLineView.setCameraUICallback(null);
        }
        if (filterView != null) {
            filterView.setCameraUICallback(null);
        }
        if (beautyShapeView != null) {
            beautyShapeView.release();
        }
        // quit stops the beauty looper; interrupt and clearing the field let a later capture build
        // a new thread.
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread.interrupt();
            handlerThread = null;
        }
        if (beautyHandler != null) {
            beautyHandler.clear();
            beautyHandler = null;
        }
        // Clears the singleton's temporary beauty and shape data after saveCameraTags has copied
        // it into site.values.
        BeautyShapeManager.getInstance().clearAll();

        // Drops Glide's memory cache of thumbnails and line images.
        Glide.get(getContext()).clearMemory();
        ScreenRecordManager.removePageRecordListener(recordListener);


    }

    /**
     * Persists settings as tags and leaves the current filter, beauty and line state in
     * site.values, where onEnter restores it when the camera is reopened from the preview page.
     */
    private void saveCameraTags() {
        TagMgr.SetTagValue(getContext(), "camera_filter", Integer.toString(filterId));
        // isFirstPatch is set false before the ternary runs, so the tag is always written as "1"
        // and the patch tip is not shown again.
        if (isFirstPatch) {
            isFirstPatch = false;
            TagMgr.SetTagValue(getContext(), "camera_isfirst_patch", isFirstPatch ? "0" : "1");
        }
        // Fast shoot is stored only when its switch is shown, so a visit that forced it off keeps
        // the user's setting.
        if (!hideFastTakenBtn) {
            TagMgr.SetTagValue(getContext(), "camera_fastaken", Integer.toString(isFastTaken ? 1 : 0));
        }
        TagMgr.SetTagValue(getContext(), "camera_visibleratio", Integer.toString(cameraPreviewRatio));
        TagMgr.SetTagValue(getContext(), "camera_touch_takepic", Integer.toString(isTouchToTaken ? 1 : 0));

        if (this.site != null && this.site.values != null) {
            this.site.values.put("camera_preview_back", true);//从拍摄返回预览
            // Prefers the filter object's own values; the separate fields are fallbacks when
            // currentFilter is null.
            this.site.values.put("camera_preview_back_filter_alpha", currentFilter != null ? currentFilter.m_alpha : filterAlpha);//滤镜透明度
            this.site.values.put("camera_preview_back_filter_isDark", currentFilter != null && currentFilter.m_vignette);//暗角的效果
            this.site.values.put("camera_preview_back_filter_isBlur", currentFilter != null && currentFilter.m_blur);//模糊的效果
            this.site.values.put("camera_preview_temp_data_style", BeautyShapeManager.getInstance().getSelectedShapeType());
            this.site.values.put("camera_preview_temp_shape_data", BeautyShapeManager.getInstance().getTempShapeData());//保存美型数据
            this.site.values.put("camera_preview_temp_beauty_data", BeautyShapeManager.getInstance().getCurrentTempBeautyData());//保存美颜数据
            this.site.values.put("camera_preview_temp_beauty_data_non", BeautyShapeManager.getInstance().getCurrentTempNonBeautyData());
            if (beautyShapeView != null) {
                // A panel without a selection stores -2, which ensureBeautyShapeView later turns
                // into "no style"; without the panel the style chosen on entry is kept.
                if (beautyShapeView.getCurrentStyleSel() == -1) {
                    this.site.values.put("camera_preview_temp_beauty_style", -2);
                } else {
                    this.site.values.put("camera_preview_temp_beauty_style", beautyShapeView.getCurrentStyleId());
                }
            } else {
                this.site.values.put("camera_preview_temp_beauty_style", beautyStyleId);
            }
        }

        // Every tag change above is written out once here.
        TagMgr.getInstance().Save(getContext());
    }

    /**
     * 保存照片
     **/
    private void saveCapturedPicture(byte[] imgBytes) {
        // Used for a high-quality fast shot: packs the JPEG bytes with the preview geometry,
        // orientation and camera flags, adds beauty, shape and filter settings, and queues a
        // PictureSaveTask that saves it with a watermark.
        CameraCaptureData data = new CameraCaptureData();
        data.setImgData(imgBytes);
        data.setCameraViewWH(new int[]{previewWidth, previewHeight});
        data.setCameraRealHeadMaskH(cameraRealHeadMaskH);
        // getPictureDegree combines baseDegree, snapshotted in takePicture, with the stored
        // picture patch angle.
        data.setDegree(getPictureDegree());
        data.setScreenOrientation(screenOrientation);
        data.setFront(isFront);
        data.setFullRatio(isFullRatio);
        data.setSelfMirror(isSelfMirror);
        data.setCameraPreviewRatio(cameraPreviewRatio);

        BeautyMsg captureResult = new BeautyMsg();

        captureResult.cameraCaptureData = data;
        captureResult.beautyData = BeautyShapeManager.getInstance().getCurrentShowTempBeautyData();
        captureResult.shapeData = BeautyShapeManager.getInstance().getTempShapeData();
        captureResult.filterRes = currentFilter;
        // Without a filter the save uses a strength of 80.
        captureResult.filterAlpha = currentFilter != null ? currentFilter.m_alpha : 80;
        captureResult.isBlur = currentFilter != null && currentFilter.m_blur;
        captureResult.isDark = currentFilter != null && currentFilter.m_vignette;
        captureResult.isCacheOrgImg = false;
        captureResult.isCacheBeautyImg = false;
        captureResult.isDealSave = true;
        captureResult.isDrawWaterMark = true;
        PictureSaveTask saveTask = new PictureSaveTask(getContext());
        saveTask.setBeautyMsg(captureResult);
        TaskExecutor.getInstance().addExecuteTask(saveTask);
    }


    /**
     * When the page was opened from source 1, the beauty image is cached to a path and message 24
     * opens the preview with that path instead of a bitmap.
     */
    private boolean getSaveBeautyGLImgPath() {
        return this.getComeFrom() == 1;
    }


    /**
     * 打开预览页面
     **/
    private void openPreviewPage(Object publicPhoto) {
        this.isOpeningPreview = true;
        // For source 1 the status bar is restored on close as usual.
        if (this.getComeFrom() == 1) {
            this.isOpeningPreview = false;
        }
        // A line chosen in this visit is passed back through site.values so the camera can
        // reselect it after the preview page.
        Object selectedLineId = extras.get("camera_preview_selected_line_id");
        if (selectedLineId != null && selectedLineId instanceof Integer && site != null && site.values != null) {
            site.values.put("camera_preview_selected_line_id", selectedLineId);
        }
        // Example: screenOrientation 1 gives (4 − 1) × 90 % 360 = 270; 0 gives 360 % 360 = 0.
        int orientation = (4 - screenOrientation) * 90 % 360;
        Object orientRoot = extras.get("camera_preview_orientation");
        if (orientRoot != null && orientRoot instanceof Integer) {
            orientation = (Integer) orientRoot;
        }
        // The top mask height sent to the preview page is mPreviewWidth, both here and in
        // savePreviewParams.
        int topMaskH = mPreviewWidth;
        Object topMaskRoot = extras.get("camera_preview_top_mask_h");
        if (topMaskRoot != null && topMaskRoot instanceof Integer) {
            topMaskH = (Integer) topMaskRoot;
        }
        int bottomMaskH = bottomMaskHeight;
        Object bottomMaskRoot = extras.get("camera_preview_bottom_mask_h");
        if (bottomMaskRoot != null && bottomMaskRoot instanceof Integer) {
            bottomMaskH = (Integer) bottomMaskRoot;
        }
        extras.clear();
        HashMap<String, Object> params = new HashMap<>();
        params.put("camera_ratio", cameraPreviewRatio);

        //待处理图片只有一个
        if (publicPhoto != null) {
            // A bitmap comes from a screenshot or from message 24, a path from message 24 for
            // source 1; any other object type adds no image.
            if (publicPhoto instanceof Bitmap) {
                params.put("final_beauty_bmp", publicPhoto);
            } else if (publicPhoto instanceof String) {
                params.put("final_beauty_path", publicPhoto);//待编辑的图
            }
        }
        params.put("orientation", orientation);
        params.put("topMask", topMaskH);//顶部蒙层
        params.put("bottomMask", bottomMaskH);//底部蒙层

        params.put("from_camera", true);//来源

        site.onOpenPreviewPage(getContext(), params);
    }

    /**
     * 备份预览页面参数
     **/
    private void savePreviewParams() {
        // Records the geometry at the moment of capture; CaptureTask calls it from the save
        // thread, onScreenShot from the UI thread.
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put("camera_preview_orientation", (4 - screenOrientation) * 90 % 360);
        extras.put("camera_preview_top_mask_h", mPreviewWidth);
        extras.put("camera_preview_bottom_mask_h", bottomMaskHeight);
    }

    /**
     * Activity and PK captures go to the edit page with the saved file; the activity and PK data
     * travel along so the edit page keeps the context.
     */
    private void openEditPage(String picturePath) {
        Object selectedLineId = extras.get("camera_preview_selected_line_id");
        if (selectedLineId != null && selectedLineId instanceof Integer && site != null && site.values != null) {
            site.values.put("camera_preview_selected_line_id", selectedLineId);
        }
        extras.clear();
        HashMap<String, Object> params = new HashMap<>();
        if (detailBean != null) {
            params.put("activity_data", detailBean);
        }
        if (pkArticle != null) {
            params.put("pk_data", pkArticle);
        }
        params.put("key_from_preview_page", true);
        params.put("key_picture_list_from", "only_one_picture");
        params.put("key_current_show_picture_path", picturePath);
        site.onOpenEditPage(getContext(), params);
    }

    /**
     * Blocks every child touch while a capture is being handled or a screenshot is processed.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canTakePicture || brightnessVisible) {

            return true;
        }
        return super.onInterceptTouchEvent(ev);

    }


    /**
     * Results meant for another page on top are passed straight to the superclass.
     */
    @Override
    public boolean onPageResult(int requestCode, int resultCode, Intent data) {
        if (!(SiteNavigator.GetTopPage(getContext()) instanceof CameraPage)) {
            return super.onPageResult(requestCode, resultCode, data);
        }
        // 录屏授权请求的返回
        if (requestCode == 65285) {
            // Granted: the recording data is handed over, the line view starts its countdown to
            // the camera and the recording UI is shown; a failure undoes all of this.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    ScreenRecordManager.setData(resultCode, data);
                    if (cameraLineView != null) {
                        // The line view's countdown ends in a capture, so shooting input is
                        // blocked from here.
                        canTakePicture = true;
                        cameraLineView.countDownToCamera();
                    }
                    setRecordingUi(true);
                } catch (Throwable e) {
                    e.printStackTrace();
                    setRecordingUi(false);
                    ScreenRecordManager.clearRecordElement();
                }
            } else {
                setRecordingUi(false);
                if (cameraLineView != null) {
                    cameraLineView.toUseLine();
                }
            }
        }
        // Share results (for unlocking filters) are forwarded to the share prompt.
        if (unlockShareView != null) {

            unlockShareView.onActivityResult(requestCode, resultCode, data);
        }
        return super.onPageResult(requestCode, resultCode, data);
    }


    /**
     * Back and the volume and camera keys are handled here; volume and camera keys act as the
     * shutter only when the preview is ready and no overlay blocks it.
     */
    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // During the patch flow back is swallowed unless the permission tip is shown.
                if (captureState != -1 && permissionTip == null) {
                    return true;
                }
                // An open line picker closes first; during a capture back is consumed without
                // leaving.
                if (cameraLineView != null && cameraLineView.getVisibility() == View.VISIBLE) {
                    hideCameraLine();
                } else if (!canTakePicture) {
                    onBack();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_CAMERA:
                // Shooting by key requires a live preview, no unprocessed-preview view, no open
                // line picker or share prompt, no capture in progress and no patch flow.
                if (!capturing && isPreviewing && (cameraLineView == null || cameraLineView.getVisibility() != View.VISIBLE)
                        && (unlockShareView == null || !unlockShareView.isShowing()) && renderView != null
                        && !canTakePicture && captureState == -1) {
                    hideBasicSettings();
                    onShutterClick();
                    return true;
                }
                break;
        }
        // Keys not used here, including volume keys that did not shoot, keep their default
        // behaviour.
        return super.onPageKeyDown(keyCode, event);
    }


    /**
     * A notification from another page is treated as a resume, and the filter view reloads its
     * list so newly available filters appear.
     */
    @Override
    public void onNotify(int siteId, HashMap<String, Object> params) {
        super.onNotify(siteId, params);

        onPageResume();

        // setData(null) makes the view rebuild its own list, which then becomes filterItems.
        if (filterView != null) {
            filterView.setData(null);
            filterItems = filterView.mItemList;
        }
    }



    /**
     * Reads every setting the layout needs before it is built: beauty manager state, design-pixel
     * distances, the UI handler, user settings, saved tags, the filter list, line data and the
     * saved ratio and filter.
     */
    private void initCameraData() {
        // Cached face features from an earlier visit are dropped before the beauty manager starts.
        FaceFeatureCache.release();
        BeautyShapeManager.getInstance().init(getContext(), getAppuserMode());

        mScaleX = ScreenUtils.HeightPxxToPercent(330);
        bottomPercent = ScreenUtils.HeightPxxToPercent(170);
        // Devices with a notch move the shutter 20 design pixels more when the filter panel opens.
        if (ShareData.m_HasNotch) {
            bottomPercent += ScreenUtils.HeightPxxToPercent(20);//带刘海的手机, 多加上刘海的高度
        }

        // The handler binds to the thread running the constructor, which must be the UI thread for
        // the posts and delayed messages of this class.
        uiHandler = new MessageHandler();
        setKeepScreenOn(true);
        // Photo quality and mirror choices come from the settings screen and are read once per
        // page.
        SettingInfo settings = NoticeSettings.getInstance(getContext());
        isQualityHigh = settings.isPhotoQuality();
        isSelfMirror = settings.isSelfMirror();
        isFullRatio = ShareData.m_screenRealHeight * 9 > ShareData.m_screenRealWidth * 16;
        // Tags that were never stored compare unequal to 1, so fast shoot and touch shoot start
        // off.
        isFastTaken = TagMgr.GetTagIntValue(getContext(), "camera_fastaken") == 1;
        isTouchToTaken = TagMgr.GetTagIntValue(getContext(), "camera_touch_takepic") == 1;
        // The check's result is what decides whether the first-patch button and tip are shown.
        isFirstPatch = TagMgr.CheckTag(getContext(), "camera_isfirst_patch");

        // The list is kept when already loaded.
        if (filterItems == null) {
            filterItems = FilterResItemMgr.GetFilterRes(getContext(), true, true);
        }
        // Line data is refreshed so line ids from params and site.values can be resolved.
        LineInfoMgr2.RefreshData(getContext());

        // When the ratio tag check passes the page uses 3:4 (1); otherwise it uses the stored
        // ratio.
        if (TagMgr.CheckTag(getContext(), "camera_visibleratio")) {
            cameraPreviewRatio = 1;
        } else {
            cameraPreviewRatio = TagMgr.GetTagIntValue(getContext(), "camera_visibleratio");
        }
        initialRatio = cameraPreviewRatio;
        // Same pattern for the filter: the check passing means the original filter, id 0.
        if (TagMgr.CheckTag(getContext(), "camera_filter")) {
            filterId = 0;
        } else {
            filterId = TagMgr.GetTagIntValue(getContext(), "camera_filter");
        }

        // Fallback chain: the loaded list, then the original filter when the id is 0, then the
        // filter manager; if all fail the id is reset to 0 with the original filter.
        currentFilter = FilterResItemMgr.GetFilterResById(getContext(), filterItems, filterId);
        if (currentFilter == null) {
            if (filterId == 0) {
                currentFilter = FilterResItemMgr.GetOriginalFilterRes();
            } else {
                currentFilter = FilterResMgr2.getInstance().GetFilter(getContext(), filterId);
            }
        }
        if (currentFilter == null) {
            filterId = 0;
            currentFilter = FilterResItemMgr.GetOriginalFilterRes();
        }

        // A missing tag means the tip has not been dismissed yet.
        cameraLineTipState = TagMgr.GetTagValue(getContext(), "camera_line_tip");
        if (cameraLineTipState == null) {
            cameraLineTipState = "on";
        }
    }

    /**
     * True during a patch capture step, or once after beautyDismissed was set; reading it clears
     * beautyDismissed.
     */
    private boolean isFirstShowPending() {
        if (captureState == 1 || captureState == 4) {
            return true;
        }
        // The flag is consumed here, so the status bar is re-hidden once per dialog or capture.
        if (beautyDismissed) {
            beautyDismissed = false;
            return true;
        }
        return false;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // When the page window goes away the status bar is shown for the next screen; when it
        // returns the bar is hidden again.
        if (isFirstShowPending()) {
            setStatusBarVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Resetting lastVisibility forces the hide through even though GONE was the last recorded
        // value.
        if (hasWindowFocus && isFirstShowPending()) {
            lastVisibility = -1;
            setStatusBarVisibility(View.GONE);
        }
    }

    /**
     * Skips repeated requests for the same visibility; the mode returned by the first hide is kept
     * and passed to later calls.
     */
    private void setStatusBarVisibility(int visibility) {
        if (visibility == lastVisibility) {
            return;
        }
        int mode = ShareData.showOrHideStatusAndNavigation(getContext(), visibility == View.VISIBLE, lastRatioMode, visibility == View.VISIBLE, ShareData.m_HasNotch);
        if (lastRatioMode == -1 && visibility == View.GONE) {
            lastRatioMode = mode;
        }
        lastVisibility = visibility;
    }

    /**
     * The preview container is added first and the inflated controls on top, so the render view
     * added later in setupPreview draws under the buttons and masks.
     */
    private void initLayout() {
        contentLayout = new RelativeLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;

        addView(contentLayout, params);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.page_camera, null);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_camera_page);
        addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Head and bottom views must exist first: applySizeMode, called from initCameraViews, sets
        // cameraSizeBtn's image and sizes bitmapView.
        initHeadViews();
        initBottomViews();
        initCameraViews();
        // Recording may already run when the page is built, so the recording UI is shown at once.
        if (ScreenRecordManager.isRecording()) {
            setRecordingUi(true);
        }
    }

    /**
     * Sizes the camera area to the full real screen, builds the masks, chooses the frame (plain
     * ratio, a saved line or a PK article's line), starts the preview and wires the focus
     * indicators and exposure bar.
     */
    private void initCameraViews() {
        cameraLayout = (RelativeLayout) rootLayout.findViewById(R.id.rl_camera);
        cameraLayout.getLayoutParams().width = ShareData.m_screenRealWidth;
        cameraLayout.getLayoutParams().height = ShareData.m_screenRealHeight;
        // applySizeMode uses the mask views, so they must exist first.
        initMaskViews();
        //初始化拍摄模板
        if (lineId <= 0 && pkArticle == null) {
            // No line and no PK article: the saved ratio is applied as is.
            applySizeMode(false);
        } else if (lineId > 0) {
            // A positive line id is applied unless cameraLineVisibility is GONE; setCameraLineById
            // falls back to plain sizing if the id is unknown.
            if (cameraLineVisibility != View.GONE) {
                setCameraLineById(lineId);
            } else {
                applySizeMode(false);
            }
        } else {
            // A PK article without a line id builds its line from the article.
            setCameraLineById(lineId);
        }
        // Front-facing is CameraInfo value 1.
        isFront = cameraFacing == 1;
        setupPreview();
        cameraLayout.setOnTouchListener(mOnTouchListener);
        flashIcon = (ImageView) cameraLayout.findViewById(R.id.iv_focus);
        cameraLineButton = (ImageView) cameraLayout.findViewById(R.id.iv_metering);
        initBrightnessBar();
        filterNameText = (TextView) rootLayout.findViewById(R.id.tv_filter_name);//滤镜的名字
    }

    /**
     * Replaces the top overlay with the view for this patch step and prepares the preview or the
     * captured frame for that step.
     */
    private void showPatchView(int state) {
        clearTopViews();
        CameraPathView patchView = CameraPathView.create(getContext(), state, pathListener);
        if (patchView != null) {
            // The step-3 tip text depends on which camera is active, since the next pass uses the
            // other one.
            if (state == 3) {
                TextView tv = (TextView) patchView.panelView.findViewById(R.id.tv_delete_tip);
                if (cameraFacing == 0) {
                    tv.setText(getContext().getString(R.string.camera_patch_tip_front));
                } else {
                    tv.setText(getContext().getString(R.string.camera_patch_tip_back));
                }
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            SiteNavigator.AddTopView(getContext(), patchView, params);
            if (patchView.panelView != null) {
                // Slides the step's panel up from below over 200 ms.
                AnimaUtils.translateANIM(patchView.panelView, 200L, 0.0f, 0.0f, 1.0f, 0.0f, false, null);
            }
        }
        switch (state) {
            case 1:
            case 4:
                // While a patch frame is captured the shutter is hidden; the OK button sends the
                // capture message instead.
                mIvShutter.setVisibility(View.GONE);
                patchDegreeOffset = 0;
                // Starts from the stored preview angle for this camera and sends it to the
                // renderer so the user adjusts from the saved value.
                flashIndex = getPreviewPatchDegree();
                picturePatchDegree = getPicturePatchDegree();
                if (renderView != null) {
                    renderView.postTask(new RenderTask<RenderManager>() {
                        @Override
                        public void run(RenderThread thread, RenderManager manager) {
                            if (manager != null) {
                                manager.setPreviewDegree(flashIndex, isFront);
                            }
                        }
                    });
                }
                break;
            case 2:
            case 5:
                if (patchView != null && patchView.patchImage != null) {
                    patchView.patchImage.setImageBitmap(patchBitmap);
                }
                break;
            default:
                break;
        }
    }

    /**
     * In patch-only mode cancelling leaves the page; otherwise it drops the frame, leaves the flow
     * and restores the bars and the shutter.
     */
    private void cancelPatch() {
        clearTopViews();
        if (captureEnabled) {

            exitPage();
        } else {
            patchBitmap = null;
            captureState = -1;
            headPanel.setClickable(true);
            headPanel.setAlpha(1);
            bottomBar.setClickable(true);
            bottomBar.setAlpha(1);
            mIvShutter.setClickable(true);
            mIvShutter.setAlpha(1);
            deleteView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes every top view added through SiteNavigator, which includes the patch views.
     */
    private void clearTopViews() {
        SiteNavigator.ClearTopView(getContext());
    }

    /**
     * Starts the patch flow at step 0 after closing the line picker, the patch tip and the
     * settings panel.
     */
    private void enterPatchMode() {
        if (isLineShown) {
            toggleCameraLine();
        }
        hidePatchTip();
        hideBasicSettings();
        captureState = 0;
        showPatchView(captureState);
    }

    /**
     * Asks the camera handler for a new preview angle; the callback stores it and posts it to the
     * renderer so the preview turns right away.
     */
    private void requestPatchDegree() {
        CameraHandler handler = RenderHelper.getCameraHandler();
        if (handler != null) {
            handler.patchPreviewDegree(new ResultCallback<Integer>() {
                @Override
                public void onCallback(Integer data) {
                    flashIndex = data;
                    if (renderView != null) {
                        renderView.postTask(new RenderTask<RenderManager>() {
                            @Override
                            public void run(RenderThread thread, RenderManager manager) {
                                if (manager != null) {
                                    manager.setPreviewDegree(flashIndex, isFront);
                                }
                            }
                        });
                    }
                }
            });
        }
    }
    private static final int CAMERA_PREVIEW_DEGREE = 90;
    private int lastModeIndex = -1;
    /**
     * Top offset of the preview in pixels (status bar plus design margin on notched screens in 3:4
     * and 1:1, otherwise 0), set by applySizeMode.
     */
    private int mLensA;
    /**
     * Which indicator the current press started on; set in prepareTouchDown and reset on up.
     */
    private boolean isFocusTouched = false;
    private boolean isExposureTouched = false;

    /**
     * True until the first onCameraOpen, which then applies the restored filter and beauty data
     * and schedules the opening panel and the filter name toast.
     */
    private boolean flagD = true;
    private int mCountAd = 0;

    /**
     * Reads the stored preview angle for the active camera from "camera_previewpatch_1" (front) or
     * "camera_previewpatch_0" (back), 90 when no tag is stored; a stored text that is not a number
     * throws NumberFormatException.
     */
    private int getPreviewPatchDegree() {
        int degrees = 90;
        if (cameraFacing == CameraInfo.CAMERA_FACING_FRONT) {
            String str = TagMgr.GetTagValue(this.getContext(),
                    "camera_previewpatch_1");
            if (str != null) {
                degrees = Integer.parseInt(str);
            }
            return degrees;
        } else if (cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
            String str = TagMgr.GetTagValue(this.getContext(),
                    "camera_previewpatch_0");
            if (str != null) {
                degrees = Integer.parseInt(str);
            }
            return degrees;
        }

        return 90;
    }

    /**
     * Same lookup for the picture angle tags, defaulting to 0.
     */
    public int getPicturePatchDegree() {
        int degrees = 0;
        if (cameraFacing == CameraInfo.CAMERA_FACING_FRONT) {
            String str = TagMgr.GetTagValue(this.getContext(),
                    "camera_picturepatch_1");
            if (str != null) {
                degrees = Integer.parseInt(str);
            }
            return degrees;
        } else if (cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
            String str = TagMgr.GetTagValue(this.getContext(),
                    "camera_picturepatch_0");
            if (str != null) {
                degrees = Integer.parseInt(str);
            }
            return degrees;
        }

        return 0;
    }

    /**
     * Saves both angles under the suffix of the active camera (0 back, 1 front), matching the two
     * getters above, and writes the tags out at once.
     */
    private void savePatchDegrees() {
        if (cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
            TagMgr.SetTagValue(getContext(), "camera_previewpatch_0", "" + flashIndex);
            TagMgr.SetTagValue(getContext(), "camera_picturepatch_0", "" + savedPatchDegree);
        } else if (cameraFacing == CameraInfo.CAMERA_FACING_FRONT) {
            TagMgr.SetTagValue(getContext(), "camera_previewpatch_1", "" + flashIndex);
            TagMgr.SetTagValue(getContext(), "camera_picturepatch_1", "" + savedPatchDegree);
        }
        TagMgr.getInstance().Save(getContext());
    }


    /**
     * Copies the user's strength, blur and vignette choices into the current filter object and
     * posts it; false does nothing, which is how onCameraOpen skips it after the first open.
     */
    private void applyFilterSettings(boolean keepAlpha) {
        if (!keepAlpha) {
            return;
        }

        // filterAlpha -1 means no choice was made, so the filter keeps its own strength.
        if (filterAlpha != -1 && currentFilter != null) {
            currentFilter.m_alpha = filterAlpha;
        }
        if (currentFilter != null) {
            currentFilter.m_blur = blurEnabled;
            currentFilter.m_vignette = filterDarked;
        }
        applyFilterToRender(currentFilter);
    }

    /**
     * Registers this page for face detection and screenshots on the render thread, turns stickers
     * off, then sends the current frame ratio.
     */
    private void setupRenderCallbacks() {
        if (renderView != null) {
            renderView.postTask(new RenderTask<RenderManager>() {
                @Override
                public void run(RenderThread thread, RenderManager renderManager) {
                    if (thread != null) {
                        thread.setDetectFaceCallback(CameraPage.this);
                        thread.setScreenShotCallback(CameraPage.this);
                    }
                    if (renderManager != null) {
                        renderManager.setStickerEnable(false);
                    }
                }
            });
            updateRenderRatio();
        }
    }

    /**
     * Decides what a preview touch means: inside the preview band it becomes a gesture, a focus
     * drag, a filter swipe or a tap; outside it only ends the indicator animations and resets the
     * touch flags.
     */
    private void handleTouch(MotionEvent event, float x, float y) {
        // Only touches between the top and bottom limits of the preview are handled
        int top = mLensA + cameraRealHeadMaskH;
        // The band starts no higher than 132 design pixels (plus the status bar on notched
        // screens), leaving room for the head controls.
        if (top < ScreenUtils.HeightPxxToPercent(132)) {
            top = ScreenUtils.HeightPxxToPercent(132);
            if (ShareData.m_HasNotch) {
                top += ShareData.m_realStatusBarHeight;
            }
        }
        // Example for 3:4 on a 1080-wide screen without a notch: top is 0, raised to the 132-pixel
        // minimum, and bottom is 0 + 0 + 1440.
        int bottom = mLensA + cameraRealHeadMaskH + bottomOffset;
        // In full-height mode the visible area reaches the screen bottom, so 480 design pixels are
        // taken off to keep touches on the bottom controls out.
        int bottomLimit = bottomOffset >= ShareData.m_screenRealHeight
                ? bottom - ScreenUtils.HeightPxxToPercent(480) : bottom;
        if (!(y < top) && !(y > bottomLimit)) {
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        handleTouchUp(e.getX(), e.getY());
                        return true;
                    }

                    // A double tap switches cameras.
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        toggleCamera(cameraFacing);
                        return true;
                    }

                    // Returns false so the scroll does not count as handled.
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        handleScroll(e2.getX(), e2.getY(), distanceX, distanceY);
                        return false;
                    }
                });
            }
            // When the detector reports the event as handled (a confirmed tap, double tap or
            // scroll), the manual down and up handling below is skipped.
            if (gestureDetector.onTouchEvent(event)) {
                return;
            }
            // On down the indicators are prepared and a drag target is chosen.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                prepareTouchDown(x, y);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // A horizontal move longer than 30 design pixels, larger than the vertical move,
                // not started on an indicator and not already used to close something, counts as a
                // filter swipe.
                if (!filterHideRequested && Math.abs(mDownX - x) > Math.abs(mDownY - y)
                        && Math.abs(mDownX - x) > ScreenUtils.WidthPxxToPercent(30)
                        && !isFocusTouched && !isExposureTouched) {
                    // Indicators and the exposure bar are hidden so they do not stay on screen
                    // over the new filter.
                    if (flashIcon.getVisibility() == View.VISIBLE || cameraLineButton.getVisibility() == View.VISIBLE) {
                        flashIcon.setVisibility(View.GONE);
                        cameraLineButton.setVisibility(View.GONE);
                    }
                    if (brightnessBar != null && brightnessBar.getVisibility() == View.VISIBLE) {
                        brightnessBar.applyVisibility(View.GONE);
                    }
                    switchFilterBySwipe(x);
                } else {
                    // Any other release tries to close the filter panel.
                    hideFilterView();
                }
                // Every release ends with the exposure bar fading and the indicator pulse.
                startBrightnessAnim();
                playIndicatorAnimation();
                MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_点击镜头对焦);
            }
            return;
        }
        // Outside the band the touch is dropped and all touch flags are cleared.
        startBrightnessAnim();
        playIndicatorAnimation();
        isFocusTouched = false;
        isExposureTouched = false;
        filterHideRequested = false;
    }

    /**
     * Prepares a press on the preview: stops a running countdown, closes the settings panel or the
     * beauty panel, and checks whether the press lands on an indicator so it can be dragged.
     */
    private void prepareTouchDown(float x, float y) {
        isFocusTouched = false;
        isExposureTouched = false;
        filterHideRequested = false;
        // A press during a countdown only stops it.
        if (countdownTimer != null) {
            filterHideRequested = true;
            cancelCountdown();
        }
        hideBasicSettings();
        // Stopping the countdown or closing a panel uses up the press.
        if (filterHideRequested) {
            return;
        }
        if (hideBeautyShapeView()) {
            return;
        }

        // The indicators are moved only while they are on screen; their fade-out is cancelled and
        // they are shown fully again.
        if (flashIcon.getVisibility() == View.VISIBLE || cameraLineButton.getVisibility() == View.VISIBLE) {
            if (flashIcon.getAnimation() != null) {
                flashIcon.getAnimation().setAnimationListener(null);
                flashIcon.clearAnimation();
            }
            // The focus indicator is shown only for the back camera.
            if (cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
                flashIcon.setVisibility(View.VISIBLE);
            } else {
                flashIcon.setVisibility(View.GONE);
            }
            if (cameraLineButton.getAnimation() != null) {
                cameraLineButton.getAnimation().setAnimationListener(null);
                cameraLineButton.clearAnimation();
            }
            cameraLineButton.setVisibility(View.VISIBLE);
            // The metering indicator is tested first, so a press where both overlap drags the
            // exposure point.
            if (PhotoUtils.inRangeOfView(cameraLineButton, x, y)) {
                isFocusTouched = false;
                isExposureTouched = true;
            } else if (PhotoUtils.inRangeOfView(flashIcon, x, y) && flashIcon.getVisibility() == View.VISIBLE) {
                isFocusTouched = true;
                isExposureTouched = false;
            }
        }
    }

    /**
     * While an indicator is being dragged it follows the finger and the focus request is debounced
     * to 250 ms after the last move; otherwise a mostly vertical scroll moves the exposure bar.
     */
    private void handleScroll(float currentX, float currentY, float distanceX, float distanceY) {
        if (isFocusTouched || isExposureTouched) {
            isDragging = true;
            // Cancels the pending focus and the gyroscope refocus so only the final position is
            // sent.
            if (uiHandler != null) {
                uiHandler.removeMessages(23);
                uiHandler.removeMessages(33);
            }
            if (isExposureTouched) {
                // The front camera shows only the metering indicator, so either drag moves that
                // one and hides focus.
                if (cameraFacing == CameraInfo.CAMERA_FACING_FRONT) {
                    cameraLineButton.setVisibility(View.VISIBLE);
                    moveBrightnessView(currentX, currentY);
                    flashIcon.setVisibility(View.GONE);
                } else {
                    cameraLineButton.setVisibility(View.VISIBLE);
                    moveBrightnessView(currentX, currentY);
                }
            } else if (isFocusTouched) {
                if (cameraFacing == CameraInfo.CAMERA_FACING_FRONT) {
                    cameraLineButton.setVisibility(View.VISIBLE);
                    moveBrightnessView(currentX, currentY);
                    flashIcon.setVisibility(View.GONE);
                } else if (cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
                    flashIcon.setVisibility(View.VISIBLE);
                    moveFocusView(currentX, currentY);
                }
            }
            // Message 23 sends startX/startY and endX/endY to setCameraFocus.
            if (uiHandler != null) {
                uiHandler.sendEmptyMessageDelayed(23, 250);
            }
        } else if (Math.abs(distanceY) > Math.abs(distanceX)) {
            // Vertical scroll adjusts exposure only while the bar is shown.
            dragBrightnessBar(distanceY);
        }
    }

    /**
     * Handles a confirmed single tap: without touch shoot it places focus and metering at the tap
     * and shows the exposure bar; with touch shoot it takes a picture if the tap is inside the
     * side margins.
     */
    private void handleTouchUp(float x, float y) {
        // A tap already used to close something is ignored.
        if (!filterHideRequested) {
            if (!isTouchToTaken) {
                isDragging = true;
                if (uiHandler != null) {
                    uiHandler.removeMessages(23);
                    uiHandler.removeMessages(33);
                }
                // A tap that began on an indicator leaves the indicators where they are.
                if (!isFocusTouched && !isExposureTouched) {
                    // Only the back camera shows and moves the focus indicator.
                    if (cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
                        flashIcon.setVisibility(View.VISIBLE);
                        moveFocusView(x, y);
                    } else {
                        flashIcon.setVisibility(View.GONE);
                    }
                    cameraLineButton.setVisibility(View.VISIBLE);
                    moveBrightnessView(x, y);
                }
                // Focus is sent 250 ms later by message 23.
                showBrightnessBar();
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessageDelayed(23, 250);
                }
            } else if (x > ScreenUtils.WidthPxxToPercent(25)
                    && x < ShareData.m_screenRealWidth - ScreenUtils.WidthPxxToPercent(25)) {
                // Taps within 25 design pixels of either edge are ignored; inside them touch shoot
                // behaves like the shutter.
                if (!isPreviewing || canTakePicture) {
                    return;
                }
                onShutterClick();
            }
        }
        startBrightnessAnim();
        playIndicatorAnimation();
        isFocusTouched = false;
        isExposureTouched = false;
        filterHideRequested = false;
    }

    /**
     * Maps view coordinates to the camera's frame and sends focus and metering points with the
     * shared focus ratio; a metering point of −1, −1 is passed through unchanged.
     */
    private void setCameraFocus(float focusX, float focusY,
                                float exposureX, float exposureY) {
        CameraHandler handler = RenderHelper.getCameraHandler();
        if (handler != null) {
            // A preview taller than 16:9 is shown as a 16:9 frame, so x is scaled into its centre.
            // Example with aspect 2.17: width_ratio ≈ 0.82, x = 0 on a 1080-wide view becomes
            // about 97, and x = 540 stays 540.
            if (mBrightness > 1.7777778f) {
                float width_ratio = 1.7777778f / mBrightness;
                focusX = focusX * width_ratio + previewWidth * (1f - width_ratio) / 2f;
                exposureX = exposureX * width_ratio + previewWidth * (1f - width_ratio) / 2f;
            } else if (ShareData.m_HasNotch) {
                // On notched screens the preview starts mLensA below the top, so that offset is
                // removed from y.
                focusY -= mLensA;
                exposureY -= mLensA;
            }
            handler.setFocusAndMeteringArea(focusX, focusY, exposureX, exposureY,
                    RenderHelper.sCameraFocusRatio);
        }
    }

    /**
     * Moves to the previous or next filter in the pager on a swipe, wrapping at the ends, and
     * applies it with its name toast. Nothing happens with fewer than two filters.
     */
    private void switchFilterBySwipe(float currentX) {
        if (filterItems != null && filterItems.size() > 1) {
            // Built once from filterItems; an unlock rebuilds it.
            if (filterAdapter == null) {
                filterAdapter = new FilterPager();
                filterAdapter.addItems(filterItems);
            }
            cameraLineIndex = filterAdapter.getPositionByFilterId(filterId);
            // A finger moving right (down x smaller than up x) goes back one filter, moving left
            // goes forward.
            if (mDownX - currentX < 0) {
                cameraLineIndex = cameraLineIndex - 1;
            } else if (mDownX - currentX > 0) {
                cameraLineIndex = cameraLineIndex + 1;
            }
            int size = filterAdapter.getSize();
            // Wraps around: with 5 filters, −1 becomes 4 and 5 becomes 0.
            if (cameraLineIndex >= size) {
                cameraLineIndex = 0;
            } else if (cameraLineIndex < 0) {
                cameraLineIndex = size - 1;
            }
            // Guards an empty pager, where the wrap gives −1.
            if (size == 0 || cameraLineIndex >= size || cameraLineIndex < 0) {
                return;
            }
            filterId = filterAdapter.getFilterIdByIndex(cameraLineIndex);
            currentFilter = FilterResItemMgr.GetFilterResById(getContext(), filterItems, filterId);
            // Same fallback chain as initCameraData; this one leaves currentFilter null if the
            // manager finds nothing.
            if (currentFilter == null) {
                if (filterId == 0) {
                    currentFilter = FilterResItemMgr.GetOriginalFilterRes();
                } else {
                    currentFilter = FilterResMgr2.getInstance().GetFilter(getContext(), filterId);
                }
            }
            // The filter view's toggles win over the saved flags when the view exists, and its
            // strength bar is updated to the new filter.
            if (filterView != null) {
                filterView.selectFilter(filterId, false);
                if (currentFilter != null) {
                    currentFilter.m_blur = filterView.mBlur;
                    currentFilter.m_vignette = filterView.mDark;
                    filterView.updateAlpha(currentFilter.m_alpha, currentFilter.getDefAlpha());
                }
            } else if (currentFilter != null) {
                currentFilter.m_blur = blurEnabled;
                currentFilter.m_vignette = filterDarked;
            }
            // setCurrentFilter records the new filter's values and posts it to the renderer.
            if (currentFilter != null) {
                setCurrentFilter(currentFilter, true);
            }
            MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_左右划切换滤镜);
        }
    }

    /**
     * Reuses the filter-name label for short messages: it pops in, stays about a second and fades,
     * then is hidden.
     */
    private void showToast(String msg) {
        filterNameText.setText(msg);
        filterNameText.setVisibility(View.VISIBLE);
        AnimaUtils.showToast(filterNameText, 150, 1.3f, 1.0f, 250, 1000,
                1.0f, 0.0f, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        filterNameText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        filterNameText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
    }

    /**
     * Pulses each visible indicator, then fades both out after a delay and hides them at the end.
     */
    private void playIndicatorAnimation() {
        if (flashIcon.getVisibility() == View.VISIBLE) {
            AnimaUtils.scaleANIM(flashIcon, 1.1f, 1.0f, 100, false, null);
        }
        if (cameraLineButton.getVisibility() == View.VISIBLE) {
            AnimaUtils.scaleANIM(cameraLineButton, 1.1f, 1.0f, 100, false,
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (flashIcon.getVisibility() == View.VISIBLE) {
                                AnimaUtils.alphaANIM(flashIcon, 300, 1000,
                                        1.0f, 0.0f, false, null);
                            }
                            // The metering fade's end hides both indicators, so the focus
                            // indicator disappears with it.
                            AnimaUtils.alphaANIM(cameraLineButton, 300, 1000,
                                    1.0f, 0.0f, false,
                                    new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(
                                                Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(
                                                Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(
                                                Animation animation) {
                                            cameraLineButton
                                                    .setVisibility(View.GONE);
                                            flashIcon
                                                    .setVisibility(View.GONE);
                                        }
                                    });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
        }
    }

    /**
     * Puts the focus indicator's centre at the point: it jumps there on first use or while
     * dragging, and otherwise slides there over 150 ms from its current position.
     */
    private void moveFocusView(float currentX, float currentY) {
        if (startX == 0 || isFocusTouched || isExposureTouched) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flashIcon
                    .getLayoutParams();
            // The right and bottom margins are set to minus the screen size while left and top
            // centre the view on the point.
            layoutParams.setMargins((int) (currentX - flashIcon.getWidth() / 2f),
                    (int) (currentY - flashIcon.getHeight() / 2f),
                    -ShareData.m_screenRealWidth, -ShareData.m_screenRealHeight);
            flashIcon.setLayoutParams(layoutParams);
        } else {
            final int x0 = flashIcon.getLeft();
            final int y0 = flashIcon.getTop();
            final float x1 = currentX;
            final float y1 = currentY;
            AnimaUtils
                    .valueAnimaFloat(150, 0, 1,
                            new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(
                                        ValueAnimator animation) {
                                    float f = (float) animation
                                            .getAnimatedValue();
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flashIcon
                                            .getLayoutParams();
                                    layoutParams.setMargins((int) (x0 + f
                                            * (x1 - flashIcon.getWidth() / 2f - x0)),
                                            (int) (y0 + f
                                                    * (y1 - flashIcon.getHeight()
                                                    / 2f - y0)),
                                            -ShareData.m_screenRealWidth,
                                            -ShareData.m_screenRealHeight);
                                    flashIcon.requestLayout();
                                }
                            });
        }
        // Stored for message 23 and for the next call's jump test.
        startX = currentX;
        startY = currentY;
    }

    /**
     * Same as moveFocusView for the metering indicator; endX and endY become the exposure point.
     */
    private void moveBrightnessView(float currentX, float currentY) {
        if (endX == 0 || isExposureTouched || isFocusTouched) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cameraLineButton
                    .getLayoutParams();
            layoutParams.setMargins((int) (currentX - cameraLineButton
                            .getWidth() / 2f),
                    (int) (currentY - cameraLineButton.getHeight() / 2f),
                    -ShareData.m_screenRealWidth, -ShareData.m_screenRealHeight);
            cameraLineButton.setLayoutParams(layoutParams);
        } else {
            final int x0 = cameraLineButton.getLeft();
            final int y0 = cameraLineButton.getTop();
            final float x1 = currentX;
            final float y1 = currentY;
            AnimaUtils
                    .valueAnimaFloat(150, 0, 1,
                            new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(
                                        ValueAnimator animation) {
                                    float f = (float) animation
                                            .getAnimatedValue();
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cameraLineButton
                                            .getLayoutParams();
                                    layoutParams
                                            .setMargins(
                                                    (int) (x0 + f
                                                            * (x1
                                                            - cameraLineButton
                                                            .getWidth()
                                                            / 2f - x0)),
                                                    (int) (y0 + f
                                                            * (y1
                                                            - cameraLineButton
                                                            .getHeight()
                                                            / 2f - y0)),
                                                    -ShareData.m_screenRealWidth,
                                                    -ShareData.m_screenRealHeight);
                                    cameraLineButton
                                            .requestLayout();
                                }
                            });
        }
        endX = currentX;
        endY = currentY;
    }

    /**
     * Sizes the render view for the current ratio, sets the camera's preview and picture sizes,
     * opens or reopens the camera on the active facing and sends the stored preview angle to both
     * camera and renderer. applySizeMode must have set previewWidth, previewHeight, mLensA and
     * cameraPreviewRatio first.
     */
    private void setupPreview() {
        // Aspect used to cap the renderer at 16:9 and to map focus points.
        mBrightness = previewHeight * 1.0f / previewWidth;
        // The black mask covers the reopen until the first frame fades it.
        backgroundView.setBackgroundColor(getResources().getColor(R.color.black));
        RenderHelper.sCameraPictureSizeType = 3400;
        // Created once; later calls only resize it and move it down by mLensA.
        if (renderView == null) {
            renderView = new MyCameraRenderView(getContext());
            layoutParams = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
            layoutParams.topMargin = mLensA;
            contentLayout.addView(renderView, layoutParams);
        } else {
            layoutParams = (RelativeLayout.LayoutParams) renderView.getLayoutParams();
            layoutParams.width = previewWidth;
            layoutParams.height = previewHeight;
            layoutParams.topMargin = mLensA;
            renderView.setLayoutParams(layoutParams);
        }
        // Example: a 1080×2340 preview gives the renderer 1080 × 1920.
        if (mBrightness > 1.7777778f) {
            renderView.setPreviewSize(previewWidth, (int) (previewWidth * 1.7777778f), bottomSpace);
        } else {
            renderView.setPreviewSize(previewWidth, previewHeight, bottomSpace);
        }
        // Receives preview frames, open and close events and errors for this page.
        if (RenderHelper.sCameraThread != null) {
            RenderHelper.sCameraThread.setCameraCallback(this);
            RenderHelper.sCameraThread.setCameraAllCallback(this);
        }
        // Without a camera handler only the view is prepared.
        CameraHandler handler = RenderHelper.getCameraHandler();
        if (handler == null) {
            return;
        }
        int height = previewHeight;
        // Full-height mode asks the camera for a 16:9 frame of the view width; 3:4 and 1:1 both
        // use width × 4/3.
        if (cameraPreviewRatio == 0) {
            height = (int) (previewWidth * 1.7777778f);
        }
        handler.setPreviewSize(previewWidth, height, bottomSpace);
        handler.setPictureSize(previewWidth, height, RenderHelper.sCameraPictureSizeType);
        // A camera with another id is opened fresh on the chosen facing; the same camera is
        // reopened so the new sizes apply.
        if (handler.getCamera() != null && handler.getCamera().getCurrentCameraId() != cameraFacing) {
            handler.openCamera(cameraFacing);
        } else {
            handler.reopenCamera();
        }
        // The stored preview patch angle for this camera is applied on every setup.
        defaultRotation = getPreviewPatchDegree();
        handler.setPreviewOrientation(defaultRotation);
        if (renderView != null) {
            renderView.postTask(new RenderTask<RenderManager>() {
                @Override
                public void run(RenderThread thread, RenderManager renderManager) {
                    if (renderManager != null) {
                        renderManager.setPreviewDegree(defaultRotation, isFront);
                    }
                }
            });
        }
    }

    /**
     * Spins the switch icon half a turn over 250 ms as immediate feedback.
     */
    private void rotateCameraIcon() {
        if (mIvSwitchCamera != null) {
            ObjectAnimator oa = ObjectAnimator.ofFloat(mIvSwitchCamera, "rotation", new float[]{0, -180});
            oa.setDuration(250);
            oa.start();
        }
    }

    /**
     * Hides the indicators, covers the preview with black and switches camera; the facing is
     * flipped from the passed value and isPreviewing stays false until the next frame.
     */
    private void toggleCamera(int facing) {
        flashIcon.setVisibility(View.GONE);
        cameraLineButton.setVisibility(View.GONE);
        final CameraHandler handler = RenderHelper.getCameraHandler();
        if (handler != null) {
            backgroundView.setBackgroundColor(getResources().getColor(R.color.black));
            handler.switchCamera();
            // The facing is flipped only when a camera handler exists; the statistics event below
            // is sent either way.
            cameraFacing = (facing == CameraInfo.CAMERA_FACING_BACK) ? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK;
            isFront = (cameraFacing == CameraInfo.CAMERA_FACING_FRONT);
            isPreviewing = false;
            if (isFront) {
                MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_切换至前置);
            }
        }
        StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头切换)),
                getResources().getResourceEntryName(R.integer.拍摄_镜头切换));
    }
    private ImageView extraButton;

    private int ratioIndex;
    private int selectedIndex = -1;


    /**
     * Stores the mode, applies it to the camera (unless activity or PK rules block it) and moves
     * the button highlight from the old mode to the new one; an unknown mode string changes no
     * button.
     */
    private void setFlashMode(String mode) {
        String pre = flashMode;
        flashMode = mode;
        if (RenderHelper.getCameraHandler() != null) {
            applyFlashMode(RenderHelper.getCameraHandler(), mode);
        }
        // The old mode's button is dimmed first, so when old and new are equal the same button
        // ends up highlighted.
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
     * Stores the countdown length, greys the old label and highlights the new one along with both
     * timer icons; values other than 0, 1, 2, 3 and 10 change nothing visible.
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

    /**
     * Both touch-shoot buttons always show the same on or off icon.
     */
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

    /**
     * Adds the exposure bar at the right edge, 553 design pixels down, hidden at first; each
     * progress change becomes the camera's exposure value and is kept for the next camera open.
     */
    private void initBrightnessBar() {
        int brightness_width = ScreenUtils.WidthPxxToPercent(350);
        int brightness_height = ScreenUtils.HeightPxxToPercent(550);
        brightnessBar = new BrightnessBar(getContext(), brightness_width, brightness_height);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.topMargin = ScreenUtils.HeightPxxToPercent(553);
        cameraLayout.addView(brightnessBar, layoutParams);
        brightnessBar.applyVisibility(View.GONE);
        brightnessBar.setOnProgressListener((progress, from_user) -> {
            CameraHandler cameraHandler = RenderHelper.getCameraHandler();
            if (cameraHandler != null) {
                exposureValue = progress;
                cameraHandler.setExposureValue(progress);
            }
        });
    }

    /**
     * Reads the exposure range from the camera the first time the bar is shown, then shows the
     * bar; if no camera is available the range is tried again next time.
     */
    private void showBrightnessBar() {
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
        brightnessBar.applyVisibility(View.VISIBLE);
    }

    /**
     * Called on resume so the bar is not left open.
     */
    private void hideBrightnessBar() {
        if (brightnessBar != null && isShowBrightnessBar()) {
            brightnessBar.applyVisibility(View.GONE);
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
            brightnessBar.startHideAnimation();
        }
    }

    /**
     * 照度条拖动
     *
     * @param dy
     */
    private void dragBrightnessBar(float dy) {
        // Moves the exposure bar by a vertical drag, but only when it is already shown.
        if (!isShowBrightnessBar()) {
            return;
        }
        showBrightnessBar();
        brightnessBar.cancelHideAnimation();
        // GestureDetector's distanceY is the last position minus the current one, so it is negated
        // before being passed to the bar.
        brightnessBar.setDy(-dy);
        cameraLineButton.setVisibility(View.GONE);
        flashIcon.setVisibility(View.GONE);
        // The drag uses up the touch so its release does not also switch filter or hide panels.
        filterHideRequested = true;
    }

    /**
     * Clears the indicators and the exposure bar, then a press during a countdown cancels it, a
     * set timer starts one, and otherwise the picture is taken at once.
     */
    private void onShutterClick() {
        cameraLineButton.setVisibility(View.GONE);
        flashIcon.setVisibility(View.GONE);

        brightnessBar.applyVisibility(View.GONE);

        if (countdownRemaining != -1) {

            cancelCountdown();}

        else {
            if (countdownSeconds != 0) {
                startCountdown();}

            else {
                takePicture();
        }
    }}


    /**
     * Starts a capture when the camera is ready. The source depends on the mode: a rendered
     * screenshot for activity shots and normal quality, the camera hardware for patch steps and
     * high quality. A white flash plays as feedback.
     */
    private void takePicture() {
        // Returns quietly when the camera is missing or not ready, leaving canTakePicture false.
        if (RenderHelper.getCameraHandler() == null ||
                RenderHelper.getCameraHandler().getCamera() == null ||
                !RenderHelper.getCameraHandler().getCamera().canTakePicture()) {
            return;
        }
        // Blocks input until the capture path resets it.
        canTakePicture = true;
        // The orientation at the shutter press is frozen here for getPictureDegree and
        // onScreenShot.
        baseDegree = mCurrentPictureDegree;
        // Activity shots turn off the face rectangle and ask the render thread for draw mode 4;
        // the frame comes back through onScreenShot.
        if (detailBean!=null){
            if (renderView != null) {
                renderView.postTask(new RenderTask<RenderManager>() {
                    @Override
                    public void run(RenderThread renderThread, RenderManager renderManager) {
                        // 禁用人脸识别
                        if (renderManager != null) {
                            renderManager.setFaceRectEnable2(false);
                        }
                        if (renderThread != null) {
                            renderThread.setDrawMode(4);
                        }
                    }
                });}
        }

        else if (captureState==1 || captureState==4){
            // Patch steps take a hardware picture of type 0; onPictureTaken sends it to the UI as
            // message 32.
            if (RenderHelper.getCameraHandler()!=null){
                RenderHelper.getCameraHandler().takePictureByType(0);
            }
        }


        else if (isQualityHigh) {
            // High quality uses a hardware picture, type 0 for fast shoot and 1 otherwise.
            if (isFastTaken){
                RenderHelper.getCameraHandler().takePictureByType(0);
            }
            else{
                RenderHelper.getCameraHandler().takePictureByType(1);
            }
        }
        else {
            // Normal quality asks the render thread for a screenshot draw mode; onScreenShot then
            // either saves and animates (fast) or opens the preview.
            if (renderView != null) {
                renderView.postTask((renderThread, renderManager) -> {
                    if (isFastTaken) {
                        renderThread.setDrawMode(2);
                    }else {
                        renderThread.setDrawMode(0);
                        renderThread.setDrawMode(4);
                    }});
    }
        }


        // The flash fades the mask from 0 to 0.7 alpha over 150 ms, white while it plays and
        // transparent at the end.
        ObjectAnimator anm = AnimUtils.AlphaANIM(backgroundView, new float[]{0.0f, 0.7f});
        if (anm != null) {
            // A slow high-quality capture delays the flash by 300 ms.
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
                    backgroundView.setBackgroundColor(0x00000000);
                }
            });
            anm.start();
        }
        // Capture statistics are sent for every path that reached this point.
        reportTakePhoto();
    }
    /**
     * flagBV and flagCB select the guideline statistics and the line rotation in
     * onScreenOrientationChanged; they are not set in the shown code.
     */
    private boolean flagBV;
    boolean stateFlag;
    private boolean flagCB;

    /**
     * 设置颜色资源透明度
     */
    private static class ColorAlphaTask implements RenderTask<RenderManager> {
        /**
         * This task sets the filter strength the same way as ColorAlphaRunnable; setColorResAlpha
         * posts the ColorAlphaRunnable one.
         */
        @IntRange(from = 0L, to = 100L)
        public int alpha;

        @Override
        public void run(RenderThread thread, RenderManager manager) {
            if (manager != null) {
                manager.setFilterResAlpha(alpha);
            }
        }
    }

    /**
     * Collects the settings used for this shot for the statistics event: beauty and shape values,
     * face style, filter, guideline, flash, countdown, touch shoot, camera and ratio.
     */
    private void reportTakePhoto() {
        MyBeautyStat.TakePhotoStat b = new MyBeautyStat.TakePhotoStat();

        //美颜
        IShapeData temp = BeautyShapeManager.getInstance().getTempShapeData();
        BeautyData data = BeautyShapeManager.getInstance().getCurrentShowTempBeautyData();
        if (data != null) {
            // Each value is converted to its UI rate by item index and multiplied by 10; the int
            // cast truncates, so 4.37 becomes 43.
            b.smooth = (int) (BeautyShapeDataUtils.GetUIRate4Real(data.getSmoothSkin(), 15) * 10);
            b.skinColour = (int) (BeautyShapeDataUtils.GetUIRate4Real(data.getSkinWhitening(), 17) * 10);
            b.toothBeauty = (int) (BeautyShapeDataUtils.GetUIRate4Real(data.getTeethWhitening(), 16) * 10);
            b.clear = (int) (BeautyShapeDataUtils.GetUIRate4Real(data.getClarityAlpha(), 18) * 10);
            b.liangyan = (int) (BeautyShapeDataUtils.GetUIRate4Real(data.getEyeBright(), 19) * 10);
            b.quyandai = (int) (BeautyShapeDataUtils.GetUIRate4Real(data.getEyeBags(), 20) * 10);
            b.liti = (int) (BeautyShapeDataUtils.GetUIRate4Real(data.getFaceShadow(), 22) * 10);
        }
        if (temp != null) {
            b.faceLift = (int) (BeautyShapeDataUtils.GetUIRate4Real(temp.getThinFace(), 0) * 10);
            b.smallFace = (int) (BeautyShapeDataUtils.GetUIRate4Real(temp.getLittleFace(), 1) * 10);
            b.cutFace = (int) (BeautyShapeDataUtils.GetUIRate4Real(temp.getShaveFace(), 2) * 10);
            b.forehead = (int) (BeautyShapeDataUtils.GetUIRate4Real(temp.getForehead(), 7) * 10);
            b.jawbone = (int) (BeautyShapeDataUtils.GetUIRate4Real(temp.getCheekBones(), 8) * 10);
            b.bigEye = (int) (BeautyShapeDataUtils.GetUIRate4Real(temp.getBigEye(), 3) * 10);
            b.cants = (int) (BeautyShapeDataUtils.GetUIRate4Real(temp.getCanthus(), 9) * 10);
            b.eyeDistance = (int) (BeautyShapeDataUtils.GetUIRate4Real(temp.getEyeSpan(), 10) * 10);
            b.thinNose = (int) (BeautyShapeDataUtils.GetUIRate4Real(temp.getShrinkNose(), 4) * 10);
            b.nosewing = (int) (BeautyShapeDataUtils.GetUIRate4Real(temp.getNoseWing(), 11) * 10);
            b.nasalHeight = (int) (BeautyShapeDataUtils.GetUIRate4Real(temp.getNoseHeight(), 12) * 10);
            b.jaw = (int) (BeautyShapeDataUtils.GetUIRate4Real(temp.getChin(), 5) * 10);
            b.mouthShape = (int) (BeautyShapeDataUtils.GetUIRate4Real(temp.getMouth(), 6) * 10);
            b.mouthPosition = (int) (BeautyShapeDataUtils.GetUIRate4Real(temp.getMouthHeight(), 13) * 10);

            b.biliang = (int) (BeautyShapeDataUtils.GetUIRate4Real(temp.getNoseRidge(), 25) * 10);
            b.bijian = (int) (BeautyShapeDataUtils.GetUIRate4Real(temp.getNoseTip(), 21) * 10);
            b.fengchun = (int) (BeautyShapeDataUtils.GetUIRate4Real(temp.getMouthThickness(), 23) * 10);
            b.zuikuan = (int) (BeautyShapeDataUtils.GetUIRate4Real(temp.getMouthWidth(), 24) * 10);
        }
        //脸型
        int selStyleId = BeautyShapeManager.getInstance().getSelectedShapeType();
        // The beauty panel's current style wins; a panel without a selection leaves faceType
        // unset, and without the panel the manager's shape type is used.
        int id = selStyleId;
        boolean flag = true;
        if (beautyShapeView != null) {
            id = beautyShapeView.getCurrentStyleId();
            if (id == -1) {
                flag = false;
                id = selStyleId;
            }
        }
        // Styles 16, 288, 1, 2 and 3 map to named face types; any other id is recorded as null.
        if (flag) {
            if (id == 16) {
                b.faceType = MyBeautyStat.FaceType.无;
            } else if (id == 288) {
                b.faceType = MyBeautyStat.FaceType.我的;
            } else if (id == 1) {
                b.faceType = MyBeautyStat.FaceType.预设脸型1;
            } else if (id == 2) {
                b.faceType = MyBeautyStat.FaceType.预设脸型2;
            } else if (id == 3) {
                b.faceType = MyBeautyStat.FaceType.预设脸型3;
            } else {
                b.faceType = null;
            }
        }
        //滤镜
        if (currentFilter != null) {
            // The filter's own statistics id and name are sent as an event along with the vignette
            // and blur events.
            StatService.onEvent(getContext(), String.valueOf(currentFilter.m_tjId), currentFilter.m_name);
            b.vignettePic = currentFilter != null && currentFilter.m_vignette;
            if (b.vignettePic) {
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_滤镜_暗角)), getResources().getResourceEntryName(R.integer.拍摄_滤镜_暗角));
            }
            b.blurPic = currentFilter != null && currentFilter.m_blur;
            if (b.blurPic) {
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_滤镜_液化)), getResources().getResourceEntryName(R.integer.拍摄_滤镜_液化));
            }
            //滤镜主题id
            b.filterThemeId = Integer.toString(currentFilter != null ? FilterResItemMgr.GetFilterThemeIdByResId(getContext(), filterItems, currentFilter.m_id) : 0);
            //滤镜id
            b.filterId = currentFilter != null ? Integer.toString(currentFilter.m_id) : "0";
            b.filterAlpha = currentFilter != null ? currentFilter.m_alpha : 0;
        }
        //引导线
        if (flagBV) {
            // Guideline data is filled only while flagBV is set.
            b.guidelineMode = flagCB ? MyBeautyStat.GuidelineMode.蒙层 : MyBeautyStat.GuidelineMode.线框;
            int tmpLineId = lineId != -1 ? lineId : 0;
            b.guidelineId = Integer.toString(tmpLineId);
            ThemeRes2 res = LineInfoMgr2.getTeachLineTheme(lineId);
            b.guidelineThemeId = Integer.toString(res != null ? res.m_id : 0);

        }
        //闪光灯
        MyBeautyStat.FlashlightType t = MyBeautyStat.FlashlightType.关;
        // Flash is recorded when activity data or the PK article is missing.
        if (detailBean == null || pkArticle == null) {
            if (flashMode.equals("on")) {
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_闪关灯开启)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_闪关灯开启));
                t = MyBeautyStat.FlashlightType.开;
            } else if (flashMode.equals("auto")) {
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_闪光灯自动)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_闪光灯自动));
                t = MyBeautyStat.FlashlightType.自动;
            } else if (flashMode.equals("torch")) {
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_手电筒)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_手电筒));
                t = MyBeautyStat.FlashlightType.手电筒;
            } else if (flashMode.equals("off")) {
                t = MyBeautyStat.FlashlightType.关;
            }
            b.flashlight = t;
        }
        //定时
        MyBeautyStat.CountdownType ty = null;
        // Countdown lengths outside 0, 1, 2, 3 and 10 leave the countdown field null.
        if (countdownSeconds == 1) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_定时拍照_1s)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_定时拍照_1s));
            ty = MyBeautyStat.CountdownType._1s;
        } else if (countdownSeconds == 2) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_定时拍照_2s)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_定时拍照_2s));
            ty = MyBeautyStat.CountdownType._2s;
        } else if (countdownSeconds == 3) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_定时拍照_3s)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_定时拍照_3s));
            ty = MyBeautyStat.CountdownType._3s;
        } else if (countdownSeconds == 10) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_定时拍照_10s)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_定时拍照_10s));
            ty = MyBeautyStat.CountdownType._10s;
        } else if (countdownSeconds == 0) {
            ty = MyBeautyStat.CountdownType.关;
        }
        b.countdown = ty;
        //轻触拍照
        if (isTouchToTaken) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_轻触拍照)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_轻触拍照));
        }
        b.tapToShoot = isTouchToTaken;
        //摄像头方向
        b.cameraSwitch = cameraFacing == 1 ? MyBeautyStat.CameraType.前置 : MyBeautyStat.CameraType.后置;
        //图片比例
        MyBeautyStat.PicRatioType tt = null;
        // 9:16 is recorded as "full" on screens taller than 16:9.
        if (cameraPreviewRatio == 0) {
            tt = MyBeautyStat.PicRatioType._9_16;//9:16
            if (isFullRatio) {
                tt = MyBeautyStat.PicRatioType.full;
            }
        } else if (cameraPreviewRatio == 1) {
            tt = MyBeautyStat.PicRatioType._3_4;
        } else if (cameraPreviewRatio == 2) {
            tt = MyBeautyStat.PicRatioType._1_1;
        }
        b.ratio = tt;
        MyBeautyStat.onTakePhoto(b);
    }

    /**
     * Shows the countdown and ticks once a second on a Timer thread, posting each tick to the UI
     * thread. Example with 3 seconds: 3 is shown, 2 after one second, 1 after two, and at three
     * seconds the text hides and the picture is taken.
     */
    @SuppressLint("SetTextI18n")
    private void startCountdown() {
        // Setting countdownRemaining marks the countdown as running for onShutterClick.
        countdownRemaining = countdownSeconds;
        countdownText.setText(Integer.toString(countdownRemaining));
        countdownText.setVisibility(VISIBLE);
        // A new Timer each time; cancelCountdown cancels and drops it.
        countdownTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                postWithDelay(() -> {
                    // A tick that arrives after cancelCountdown finds no timer and is dropped.
                    if (countdownTimer == null) {
                        return;
                    }
                    // Ticks run on the UI thread, so this decrement never races with
                    // cancelCountdown.
                    countdownRemaining--;
                    // The timer is cancelled at zero but the field keeps it; the next press on the
                    // preview then clears it through prepareTouchDown.
                    if (countdownRemaining <= 0) {
                        countdownTimer.cancel();
                    }
                    // countdownRemaining goes back to −1 before takePicture so a later shutter
                    // press starts a new countdown.
                    if (countdownRemaining == 0) {
                        countdownText.setVisibility(GONE);
                        countdownRemaining = -1;
                        takePicture();
                    } else {
                        if (countdownRemaining <= 0) {
                            cancelCountdown();
                        } else {
                            countdownText.setText(Integer.toString(countdownRemaining));
                        }
                    }
                }, 0);
            }
        };
        // First tick after one second, then every second.
        countdownTimer.schedule(task, 1000, 1000);
    }

    /**
     * Safe to call repeatedly: it does nothing when no countdown runs.
     */
    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            countdownText.setVisibility(GONE);
            countdownRemaining = -1;
        }
    }

    /**
     * Receives the rendered frame from the render thread. An empty buffer ends the capture;
     * otherwise the bitmap is built, flipped, cropped and rotated on the UI thread and then used
     * by the patch flow, the edit page, fast save or the preview page.
     */
    @Override
    public void onScreenShot(IntBuffer pixelBuffer, int width, int height) {
        // Clearing canTakePicture lets the user shoot again after a failed screenshot.
        if (pixelBuffer == null || width == 0 || height == 0) {
            canTakePicture = false;
            return;
        }
        uiHandler.post(() -> {
            // Blocks touches until the frame has been handled.
            brightnessVisible = true;
            backgroundView.clearAnimation();
            backgroundView.setBackgroundColor(0);

            // The buffer may have been read to its end, so it is rewound before copying.
            pixelBuffer.rewind();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(pixelBuffer);

            // GL pixel rows start at the bottom, so every frame is flipped vertically; an
            // unmirrored front capture is also flipped horizontally.
            Matrix matrix = new Matrix();
            if (!isSelfMirror && cameraFacing == 1) {
                matrix.postScale(-1, -1);
            } else {
                matrix.postScale(1, -1);
            }

            int newHeight = height;
            int y = 0;
            // In 1:1 the square is cut out above the top mask. Example: height 1440, head mask
            // 180, width 1080 give newHeight = min(1260, 1080) = 1080 and y = 1260 − 1080 = 180.
            if (cameraPreviewRatio == 2) {
                newHeight = height - cameraRealHeadMaskH < width ? height - cameraRealHeadMaskH : width;
                y = height - cameraRealHeadMaskH - newHeight;
                y = y < 0 ? 0 : y;
            }

            // Outside the patch flow the frame is turned for landscape or upside-down shots; 90 is
            // the upright angle and needs no turn.
            if (captureState == -1 && (baseDegree == 0 || baseDegree == 180 || baseDegree == 270)) {
                // Example: baseDegree 270 turns by 180, 0 turns by −90; an unmirrored front shot
                // at 0 turns by 90 and at 180 by 270.
                int degree = baseDegree - 90;
                if (!isSelfMirror && cameraFacing == 1 && baseDegree % 180 == 0) {
                    degree = 90 + baseDegree;
                }
                matrix.postRotate(degree);
            }
            // The source rows y to y + newHeight are taken before the matrix flips and turns them.
            bitmap = Bitmap.createBitmap(bitmap, 0, y, width, newHeight, matrix, true);

            // In a patch capture step the frame becomes the patch bitmap and the flow shows it in
            // the next step.
            if (captureState == 1 || captureState == 4) {
                patchBitmap = bitmap;
                captureState++;
                showPatchView(captureState);
                brightnessVisible = false;
            } else {
                // Snapshots the geometry that openPreviewPage will read.
                savePreviewParams();
                // Activity shots are written as a full-quality JPEG into the edit folder and
                // opened on the edit page.
                if (detailBean != null) {
                    String path = PathUtils.getEditFolderPath() + File.separator
                            + "camera_21_" + System.currentTimeMillis() + ".jpg";
                    ImageUtils.WriteJpg(bitmap, 100, path);
                    openEditPage(path);
                } else {
                    // A high-quality fast shot was already saved from onPictureTaken, so only the
                    // animation runs here.
                    if (isQualityHigh) {//高质量
                        if (isFastTaken) {//快速拍摄模式
                            animateShotToThumb(bitmap);
                        }
                    } else {
                        if (isFastTaken) {//快速拍摄模式
                            saveAndAnimateToThumb(bitmap);
                        } else {
                            // A normal-quality shot without fast shoot opens the preview page with
                            // the bitmap.
                            openPreviewPage(bitmap);
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads the latest album image into the button, but only while the button is shown.
     */
    private void loadAlbumThumb() {
        if (albumBtn != null && albumBtn.getVisibility() == VISIBLE && getContext() != null) {
            Glide.with(getContext()).asBitmap().load(AlbumUtil.getAlbumThumb(getContext())).placeholder(R.drawable.ic_album)
                    .centerCrop().into(albumBtn);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the bottom bar.
     */
    private void setThumbVisible(boolean visible) {
        if (albumBtn != null) {
            albumBtn.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Shrinks the captured frame into the album button and shows it there, without saving; the
     * capture state is cleared right away so the next shot can start during the animation.
     */
    private void animateShotToThumb(Bitmap bitmap) {
        countdownRemaining = -1;

        bitmapView.setImageBitmap(bitmap);
        // Example: a 108-pixel button and a 1080-pixel overlay give a scale of 0.1.
        float scale = albumBtn.getWidth() * 1f / bitmapView.getWidth();

        float deltaX = albumBtn.getWidth() / 2.0f + albumBtn.getLeft() - bitmapView.getWidth() / 2.0f;
        int[] pos = new int[2];
        albumBtn.getLocationInWindow(pos);
        // The vertical target uses the button's window position, the horizontal one its left edge
        // in its parent.
        float deltaY = albumBtn.getHeight() / 2.0f + pos[1] - (bitmapView.getHeight() / 2.0f + bitmapView.getTop());

        AnimaUtils.showANIM(bitmapView, 450, 1, scale, 0.5f, 0.5f, 0, 0, 0, deltaX, 0,
                deltaY, 1, 0, true, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        albumBtn.setImageBitmap(bitmap);
                        bitmapView.setImageBitmap(null);
                        AnimaUtils.jumpANIM(albumBtn);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
        brightnessVisible = false;
        canTakePicture = false;
    }

    /**
     * Saves the full frame into the album in the background, then plays the same fly-in animation
     * and leaves a button-sized thumbnail in the album button.
     */
    private void saveAndAnimateToThumb(Bitmap bitmap) {
        countdownRemaining = -1;

        bitmapView.setImageBitmap(bitmap);
        // The save callback sends event 56 from the UI thread once the album has the picture.
        AlbumSaveUtils.saveInAlbum(getContext(), bitmap, true, true, b -> UiThreadUtils.runOnUiThread(() -> {
            EventCenter.sendEvent(56);
        }));

        float scale = albumBtn.getWidth() * 1f / bitmapView.getWidth();

        float deltaX = albumBtn.getWidth() / 2.0f + albumBtn.getLeft() - bitmapView.getWidth() / 2.0f;
        int[] pos = new int[2];
        albumBtn.getLocationInWindow(pos);
        float deltaY = albumBtn.getHeight() / 2.0f + pos[1] - (bitmapView.getHeight() / 2.0f + bitmapView.getTop());

        // The thumbnail is scaled to the button size so the button does not hold the full frame.
        Bitmap thumb = MakeBmp.CreateFixBitmap(bitmap, albumBtn.getWidth(), albumBtn.getHeight(),
                2, 0, Bitmap.Config.ARGB_8888);
        AnimaUtils.showANIM(bitmapView, 450, 1, scale, 0.5f, 0.5f, 0, 0, 0, deltaX, 0,
                deltaY, 1, 0, true, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        albumBtn.setImageBitmap(thumb);
                        bitmapView.setImageBitmap(null);
                        AnimaUtils.jumpANIM(albumBtn);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
        brightnessVisible = false;
        canTakePicture = false;
    }
    private boolean mInitialized;
    private ImageView ivBack;
    private ImageView ivCameraSwitcher;
    /**
     * Device rotation from onScreenOrientationChanged, normalised to 0 to 359 and used to turn the
     * line image.
     */
    private int lastFilterIndex;
    /**
     * Target angle of the bottom-button rotation, normalised to 0 to 359.
     */
    private float mAnimProgress;
    /**
     * Current heights of the head and bottom masks; animateMaskHeights starts from them and stores
     * the targets when finished.
     */
    private int headMaskHeight2;
    private int bottomMaskHeight2;
    private LinearLayout mLlLens;
    private ImageView ivFlash;
    private float mScaleValue;
    /**
     * One-shot: reset only when the page is built, so the permission-tip removal and patch start
     * happen on the first frame of the visit.
     */
    private boolean flagA = true;
    /**
     * Set again on each onCameraOpen, so each reopened camera fades the mask once.
     */
    private boolean flagB = true;
    /**
     * Set when a rotation of the bottom buttons starts; setViewRotateANM starts no new one while
     * it is true.
     */
    private boolean animating = false;
    boolean mPending;
    /**
     * Chooses how the 3:4 line image turns in onScreenOrientationChanged.
     */
    private boolean flagBW;
    private BrightnessController mBrightnessController;

    //-----------------------相机 start------------------//
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera){
        // Called on the camera thread for every frame; the flag blocks below run once each, and
        // their UI work is posted to uiHandler.
        isPreviewing = true;
        // The first frame proves the camera is allowed, so the permission tip is removed; a
        // patch-only page enters the patch flow now that a preview exists.
        if (flagA) {
            flagA = false;
            // Message 17 re-hides the status bar if the window's system UI flags differ from the
            // recorded value.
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
                    if (captureEnabled && captureState == -1) {
                        enterPatchMode();
                    }
                }
            });
        }
        // The first frame after each open enables gyroscope refocus, asks for a centre focus after
        // 200 ms and fades the black mask.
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
     * Fades the black mask out over 600 ms on the UI thread, then makes it transparent; it does
     * nothing once the mask view is gone.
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


    /**
     * Face-tracker calls from the render thread are forwarded to the shared tracker.
     */
    @Override
    public void resetTracker(int orientation, int mirror){
        PocoFaceTracker.getInstance().resetTracker(orientation, mirror);
    }

    /**
     * The arguments are reordered for trackFaces2: width goes in the fourth position and originX
     * after mirror.
     */
    @Override
    public ArrayList<PocoFace> trackFaces(byte[] data, int width, int height, int originX, boolean mirror, int trackMode){
        return PocoFaceTracker.getInstance().trackFaces2(data, width, height, width, mirror, originX, trackMode);
    }

    /**
     * Runs after each camera open or switch: reapplies silence, exposure and flash (flash off for
     * the front camera), turns off automatic focus and restores render callbacks. The first open
     * also applies the restored filter and beauty data and schedules the opening panel and the
     * filter-name toast.
     */
    @Override
    public void onCameraOpen(){
        CameraHandler cameraHandler = RenderHelper.getCameraHandler();
        if (cameraHandler != null) {
            cameraHandler.setSilenceOnTaken(isSilenceOnTaken);
            cameraHandler.setExposureValue(exposureValue);
            // Focus is driven by the page through setCameraFocus and message 33, not by the
            // camera's own loop.
            cameraHandler.setAutoFocus(false);
            cameraHandler.setAutoLoopFocus(false);
            if(!isFront) {
                applyFlashMode(cameraHandler, flashMode);
            } else{
                applyFlashMode(cameraHandler, Camera.Parameters.FLASH_MODE_OFF);
            }
            if(RenderHelper.sCameraThread != null) {
                RenderHelper.sCameraThread.setCameraAllCallback(this);
            }
        }
        // The next preview frame fades the black mask.
        flagB = true;
        setupRenderCallbacks();
        // flagD is true only on the first open, so the restored settings are applied once.
        applyFilterSettings(flagD);
        applyBeautyDataFromHolder(flagD);
        if (uiHandler != null && flagD) {
            // A cameraLineVisibility other than 0 opens the matching panel through message 19
            // after 300 ms.
            if (cameraLineVisibility != VISIBLE) {
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(19, cameraLineVisibility), 300);
            }
            // The filter name appears one second after the first open.
            uiHandler.postDelayed(() -> {
                if (null != currentFilter) {
                    showToast(currentFilter.m_name);
                }
            }, 1000);
        }
        flagD = false;
    }

    /**
     * The camera is closed, so refocus and shooting stay off until the next frame.
     */
    @Override
    public void onCameraClose(){
        focusEnabled = false;
        isPreviewing = false;
    }

    /**
     * Called when the device rotation changes: keeps the angle for the next capture, derives
     * quarter turns and the line image's turn, and sends the new orientation to the renderer.
     */
    @Override
    public void onScreenOrientationChanged(final int baseOrientation, final int orientation, float orientationF, float deltaAngle){
        mCurrentPictureDegree = orientation;
        // Examples: orientation 90 gives 0, 0 gives 1, 270 gives 2, 180 gives 3.
        screenOrientation = ((90 - orientation + 360) % 360) / 90;
        // The int cast drops the fraction, and adding 360 keeps the result positive: −90 becomes
        // 270.
        lastFilterIndex = ((int) deltaAngle + 360) % 360;
        if (flagBV && deleteView != null) {
            // In 1:1 the line image follows every turn; in 3:4 it turns only to the angles chosen
            // by flagBW and otherwise stays upright.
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

    /**
     * Rotates the filter, beauty and album buttons together to the given angle over 500 ms; −90
     * and 270 are swapped first so the buttons turn the short way.
     */
    private void setViewRotateANM(float orientation) {
        mAnimProgress = orientation % 360;
        if (!animating) {
            // Swapping −90 and 270 shows no change on screen but alters the path the animation
            // takes.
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
            animatorSet.addListener(rotateAnimListener);
            animatorSet.setDuration(500);
            animatorSet.start();
            animating = true;
        }
    }

    /**
     * Sends the visible frame ratio (width over visible height), the quarter-turn orientation and
     * the head mask to the render thread. Example: 3:4 on a 1080-wide screen sends 1080 / 1440 =
     * 0.75.
     */
    private void updateRenderRatio() {
        if (renderView != null) {
            renderView.postTask(new RenderTask<RenderManager>() {
                @Override
                public void run(RenderThread thread, RenderManager renderManager) {
                    if (renderManager != null) {
                        // The division is done in float, so a bottomOffset of 0 gives infinity
                        // rather than an exception.
                        renderManager.setRatioAndOrientation(mPreviewWidth * 1.0f / bottomOffset, screenOrientation, cameraRealHeadMaskH);
                    }
                }
            });
        }
    }

    /**
     * A successful focus ends the drag state, letting gyroscope refocus run again.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera){
        if (success) {
            if (isDragging)
                isDragging = false;
        }
    }

    /**
     * Camera errors arrive off the UI thread, so the reactions are posted to uiHandler.
     */
    @Override
    public void onError(int error, Camera camera){
        switch (error) {
            // Codes 1, 2 and 200 show the permission tip with its back and help buttons.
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
            // Code 3 stops previewing and shows a long toast.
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

    /**
     * Receives a hardware picture. Patch captures are scaled, encoded and sent to the UI as
     * message 32; high-quality shots are saved in the background (fast) or processed on a new
     * thread with the spinner shown.
     */
    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
        // The page will be left or re-shown after this capture, so the status bar is re-hidden on
        // the next focus change.
        beautyDismissed = true;
        // Computed now, before the orientation can change again.
        int degree = getPictureDegree();
        if (captureEnabled || captureState == 1 || captureState == 4) {
            // 截屏模式：旋转裁剪后交给界面线程
            if (uiHandler != null) {
                // Encoded here on the callback's thread so the UI thread only decodes the result.
                byte[] bytes = ImageScaler.encodeScaledJpg(data, isFront, degree, mBrightness, 0, 1024, 100);
                uiHandler.obtainMessage(32, bytes).sendToTarget();
            }
        } else {
            // After a fast high-quality shot the render thread returns to preview drawing and
            // refreshes the frame at once.
            if (null != renderView && isFastTaken && isQualityHigh) {
                // 重置渲染线程状态
                renderView.postTask(new RenderTask<RenderManager>() {

                    @Override
                    public void run(RenderThread renderThread, RenderManager renderManager) {
                        if (renderThread != null) {
                            renderThread.setDrawMode(0);
                            renderThread.setDrawMode(2);
                            //立即刷新帧
                            renderThread.updateFrameTexture();
                        }
                    }
                });
            }

            if (isQualityHigh) {
                if (isFastTaken) {
                    // The save is queued from the UI thread, where saveCapturedPicture reads page
                    // fields.
                    postWithDelay(() -> saveCapturedPicture(data), 0);
                    //快拍时手电筒模式先关闭，500毫秒后恢复
                    if (!isFront) {
                        // With torch on the light is turned off right after a fast shot and back
                        // on 500 ms later, using the stored mode.
                        if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                            postWithDelay(() -> {
                                applyFlashMode(RenderHelper.getCameraHandler(), Camera.Parameters.FLASH_MODE_OFF);
                                postWithDelay(() -> applyFlashMode(RenderHelper.getCameraHandler(), flashMode), 500);
                            }, 0);
                        }
                    }
                } else {
                    // Panels close before the spinner appears.
                    startShutterWhenIdle();
                    // The capture stays blocked while CaptureTask builds the beauty message on its
                    // own thread.
                    postWithDelay(() -> {
                        canTakePicture = true;
                        new Thread(new CaptureTask(data, degree), "save_image_thread").start();
                    }, 0);
                }
            }
        }
    }

    /**
     * Posts to the UI handler, delayed only for a positive delay; nothing runs if the handler is
     * gone.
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
     * Combines the orientation frozen at the shutter press with the stored picture patch angle,
     * mirrored for the front camera.
     */
    private int getPictureDegree() {
        int baseDegree = this.baseDegree;
        int patch = getPicturePatchDegree();
        int degree;
        if (isFront) {
            // Front examples: base 90 and patch 0 give 270; base 90 and patch 90 give 270 − 90 =
            // 180.
            degree = (360 - baseDegree) % 360;
            if (patch != 0) {
                degree -= patch;
                degree = (degree + 360) % 360;
            }
        } else {
            // Back example: base 270 and patch 180 give 450 % 360 = 90.
            degree = baseDegree;
            if (patch != 0) {
                degree += patch;
                degree = degree % 360;
            }
        }
        return degree;
    }

    /**
     * Shows the progress icon on the shutter and spins it one turn every 500 ms until
     * restoreShutterIcon; an older spinner is removed first so two never run.
     */
    private void startShutterProgress(){
        if(mAnimator != null){
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        if(mIvShutter != null){
            mIvShutter.setImageResource(R.drawable.ic_shutter_progress);
            mAnimator = ObjectAnimator.ofFloat(mIvShutter, "rotation", 0f, 360f);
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

    /**
     * Shows the spinner only after any open beauty or filter panel has closed, using the panel's
     * hide animation end; with no panel open it starts after 300 ms.
     */
    private void startShutterWhenIdle() {
        // Both panel checks are repeated inside the post because the panels can change before it
        // runs.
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
            postWithDelay(() -> startShutterProgress(), 300);
        }
    }

    /**
     * Called when the beauty message reaches the UI and when the page closes.
     */
    private void cancelShutterProgress() {
        restoreShutterIcon();
    }

    //-----------------------相机 end------------------//

    private void initMaskViews() {
        // Sizes the mask container to the full real screen and finds the masks, the line image,
        // the capture overlay and the countdown text.
        mLlSettings = rootLayout.findViewById(R.id.ll_camera_maskSize);
        mLlSettings.getLayoutParams().width = ShareData.m_screenRealWidth;
        mLlSettings.getLayoutParams().height = ShareData.m_screenRealHeight;

        headMaskView = mLlSettings.findViewById(R.id.iv_camera_headMask);
        backgroundView = mLlSettings.findViewById(R.id.iv_camera_mask);
        deleteView = mLlSettings.findViewById(R.id.iv_camera_line);

        bitmapView = rootLayout.findViewById(R.id.iv_camera_bmp);
        countdownText = mLlSettings.findViewById(R.id.tv_countdown_tip);

        bottomMaskView = mLlSettings.findViewById(R.id.iv_camera_bottomMask);
    }

    /**
     * Size buttons are built on the first open of the size menu; each uses the click listener
     * through setOnTouchListener and starts dimmed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initSizeButtons() {
        mLlLens = rootLayout.findViewById(R.id.ll_set_camera_size);
        mLlLens.setClickable(true);

        mIvRatio0 = mLlLens.findViewById(R.id.iv_set_camera_size_0);
        // On screens taller than 16:9 the first button shows the full-screen icon.
        if (isFullRatio) {
            mIvRatio0.setImageResource(R.drawable.ic_camerasize_full);
        }
        mIvRatio0.setOnTouchListener(mOnClickListener);
        mIvRatio0.setAlpha(0.3f);

        mIvRatio1 = mLlLens.findViewById(R.id.iv_set_camera_size_1);
        mIvRatio1.setOnTouchListener(mOnClickListener);
        mIvRatio1.setAlpha(0.3f);

        mIvRatio2 = mLlLens.findViewById(R.id.iv_set_camera_size_2);
        mIvRatio2.setOnTouchListener(mOnClickListener);
        mIvRatio2.setAlpha(0.3f);
    }

    /**
     * Opens the size menu with a 200 ms fade, highlighting the current ratio, or closes it if
     * open.
     */
    private void toggleSizeMenu(){
        if (mLlLens == null) {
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
        // Only the old and current buttons are changed; a third button keeps its last alpha.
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

    /**
     * Fades the size menu out and hides it at the end; closing it uses up the current touch.
     */
    private void hideSizeMenu(){
        if(mLlLens != null && mLlLens.getVisibility() == VISIBLE){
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

    /**
     * While a line fixes the ratio the size button is dimmed and gets no listener, so taps do
     * nothing.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setSizeToggleEnabled(boolean enabled){
        if(cameraSizeBtn != null) {
            cameraSizeBtn.setAlpha(enabled ? 1.0f : 0.4f);
            cameraSizeBtn.setOnTouchListener(enabled ? mOnClickListener : null);
        }
    }

    /**
     * true shows the "no line" icon, false the "line chosen" icon.
     */
    private void updateCameraLineIcon(boolean visible) {
        if (cameraLineIcon != null) {
            cameraLineIcon.setImageResource(visible ? R.drawable.ic_to_cameraline_nor :R.drawable.ic_to_cameraline_sel);
        }
    }

    /**
     * Computes the preview geometry for cameraPreviewRatio, updates the masks, the line image and
     * the capture overlay, and reopens the camera if the change needs a new preview size. animate
     * chooses a 100 ms mask animation over setting heights at once.
     */
    private void applySizeMode(boolean animate) {
        // Activity shots never use full height, so a saved 9:16 becomes 3:4.
        if (detailBean != null) {
            if (cameraPreviewRatio == 0) {
                cameraPreviewRatio = 1;
            }
        }
        updateSizeButtonAlpha();
        int topMargin = 0;
        int headMaskY;
        int bottomPadding;
        // Full height: the preview fills the screen and there are no masks.
        if (cameraPreviewRatio == 0) {
            // Example on 1080×1920: all sizes are the screen's, offsets 0, and the bottom mask is
            // 1920 − 0 − 1920 − 0 = 0.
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
            // 3:4: the visible area is width × 4/3, for example 1080 × 1440, and the camera view
            // has the same size.
            mPreviewWidth = ShareData.m_screenRealWidth;
            bottomOffset = (int) (mPreviewWidth * 1.3333334f);

            previewWidth = mPreviewWidth;
            previewHeight = bottomOffset;
            mLensA = 0;

            // On notched screens the preview starts below the status bar and a 180 design-pixel
            // margin, which also becomes the line image's top margin and the padding used in the
            // bottom mask sum.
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
            // 1:1: the visible square is width × width while the camera view stays width × 4/3;
            // masks hide the rest.
            mPreviewWidth = ShareData.m_screenRealWidth;
            bottomOffset = mPreviewWidth;

            previewWidth = mPreviewWidth;
            previewHeight = (int) (mPreviewWidth * 1.3333334f);
            // On notched screens half the extra height sits under the top mask. Example: (1440 −
            // 1080) / 2 = 180, so headMaskY is 180 + mLensA.
            if (ShareData.m_HasNotch) {
                mLensA = ShareData.m_realStatusBarHeight + ScreenUtils.HeightPxxToPercent2(180);
                int offset = (previewHeight - previewWidth) / 2;
                int statusBarHeight = ShareData.m_realStatusBarHeight;
                // 仅VIVO机型在底部悬浮高度不超过状态栏高度时保留底部留白
                if (!"VIVO".equals(mMenufacturer)
                        || (bottomPadding = ShareData.m_screenRealHeight - ShareData.m_screenHeight) > statusBarHeight) {
                    // VIVO keeps the measured gap below the screen when it is no taller than the
                    // status bar; every other device uses no padding. Example: a gap of 80 with a
                    // 90-pixel status bar is kept.
                    bottomPadding = 0;
                }
                cameraRealHeadMaskH = offset;
                headMaskY = offset + mLensA;
            } else {
                // Without a notch the top mask is 202 design pixels and the same part of the
                // preview counts as hidden.
                mLensA = 0;
                headMaskY = ScreenUtils.HeightPxxToPercent(202);
                cameraRealHeadMaskH = headMaskY;
                bottomPadding = 0;
            }

            cameraSizeBtn.setImageResource(R.drawable.ic_camerasize_1_1);
            changeFilterRatio(cameraPreviewRatio);
        }

        // The line image is pushed down only in notched 3:4, the one case that sets topMargin.
        layoutParams = (RelativeLayout.LayoutParams) deleteView.getLayoutParams();
        if(layoutParams != null) {
            layoutParams.topMargin = topMargin;
            deleteView.setLayoutParams(layoutParams);
        }

        // What remains below the visible area becomes the bottom mask. Example: non-notched 3:4 on
        // 1920 gives 1920 − 0 − 1440 − 0 = 480.
        int spareHeight = ShareData.m_screenRealHeight - headMaskY - bottomOffset - bottomPadding;

        // The capture overlay is resized only when its height is wrong.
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

        // Without animation the heights are set at once and the ratio goes to the renderer; with
        // it animateMaskHeights sends the ratio when the bottom mask finishes.
        if (animate) {
            animateMaskHeights(headMaskY, spareHeight);
        } else {
            headMaskHeight2 = headMaskY;
            headMaskView.getLayoutParams().height = headMaskHeight2;
            bottomMaskHeight2 = spareHeight;
            bottomMaskView.getLayoutParams().height = bottomMaskHeight2;
            updateRenderRatio();
        }

        // Same ratio as before: masks are set, nothing is reopened.
        if (initialRatio == cameraPreviewRatio) {
            return;
        }

        // Leaving or entering full height (or the first setup, −1) changes the camera's preview
        // size, so the camera is reopened; 3:4 and 1:1 share a width × 4/3 preview and only the
        // masks move, with a brief black cover.
        if (initialRatio == -1 || initialRatio == 0 || cameraPreviewRatio == 0) {
            setupPreview();
        } else {
            if (animate) {
                backgroundView.setBackgroundColor(getResources().getColor(R.color.black));
                hideMaskAnimated();
            }
        }
    }

    /**
     * Animates both masks from their current heights over 100 ms and stores each target when
     * reached; the ratio goes to the renderer when the bottom mask finishes.
     */
    private void animateMaskHeights(int headValue, int bottomValue) {
        AnimaUtils.valueAnimaFloat(100, headMaskHeight2, headValue, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                headMaskView.getLayoutParams().height = (int) value;
                headMaskView.requestLayout();
                // The final animated value equals the end value, so this stores the target once
                // the animation ends.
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
                if (value == bottomValue) {
                    bottomMaskHeight2 = bottomValue;
                    updateRenderRatio();
                }
            }
        });
    }
    //复用的布局参数
    private RelativeLayout.LayoutParams lp;
    /**
     * Tip dot on the line button, hidden once the line picker has been opened.
     */
    private ImageView cameraLineTipView;
    /**
     * Settings rows for the back (cameraId0Panel) and front (cameraId1Panel) camera, and the
     * countdown choices row.
     */
    private LinearLayout cameraId0Panel, cameraId1Panel, mLlTimer;
    private ImageView mIvTimer;
    private View dividerView;
    /**
     * isAnimating, mStateCount and mExtraCount are not read by the shown methods.
     */
    private boolean isAnimating;
    private int mStateCount = 0, mExtraCount = 0;
    private int mPreviewState;

    //在渲染线程中设置美形数据
    private static final class BeautyShapeRunnable implements RenderTask<RenderManager> {
        /**
         * Same behaviour as BeautyShapeRenderRunnable; the page's shape updates go through that
         * one.
         */
        IShapeData shapeData;

        @Override
        public void run(RenderThread thread, RenderManager manager) {
            if (manager != null) {
                manager.setShapeData2(shapeData);
            }
        }
    }

    //初始化顶部按钮的布局
    private void initHeadViews() {
        //顶部
        headPanel = (LinearLayout) rootLayout.findViewById(R.id.ll_head);
        // Pushes the head bar below the status bar on notched screens.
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
        // The lens button opens the settings panel.
        mIvLens = (ImageView) headPanel.findViewById(R.id.iv_set_basic);
        mIvLens.setOnTouchListener(mOnClickListener);
        // The patch tip image, shown next to the patch button on the first patch and hidden by the
        // first touch.
        mIvTimer = (ImageView) rootLayout.findViewById(R.id.iv_camera_patch_tip);

        // The settings panel is built with the head so its buttons reflect saved values from the
        // start.
        initBasicSettingViews();
        //第一次拼图时显示拼图按钮和提示
        if (isFirstPatch) {
            // The patch button gets its listener only when it is shown.
            headSpace.setVisibility(View.VISIBLE);
            mIvFlash.setOnTouchListener(mOnClickListener);
            mIvFlash.setVisibility(View.VISIBLE);
            // Places the tip 200 by 106 design pixels from the top left, below the status bar on
            // notched screens.
            lp = (RelativeLayout.LayoutParams) mIvTimer.getLayoutParams();
            lp.leftMargin = ScreenUtils.WidthPxxToPercent(200);
            lp.topMargin = ScreenUtils.HeightPxxToPercent(106);
            if(ShareData.m_HasNotch){
                lp.topMargin += ShareData.m_realStatusBarHeight;
            }
            mIvTimer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the patch tip once it has been seen.
     */
    private void hidePatchTip() {
        if (mIvFlash != null && mIvTimer.getVisibility() == View.VISIBLE) {
            mIvTimer.setVisibility(View.GONE);
        }
    }

    //初始化拍照设置面板的布局
    private void initBasicSettingViews() {
        // Builds the settings panel and its rows: flash, touch shoot, timer, divider, the flash
        // and timer sub-panels and the fast-shoot switch, all reflecting current values.
        basicSettingPanel = (LinearLayout) rootLayout.findViewById(R.id.ll_set_basic);
        // The raw touch listener on the panel itself consumes touches so they do not reach the
        // preview.
        basicSettingPanel.setOnTouchListener(mOnTouchListener);
        cameraId0Panel = (LinearLayout) basicSettingPanel.findViewById(R.id.ll_cameraid_0);
        cameraId1Panel = (LinearLayout) basicSettingPanel.findViewById(R.id.ll_cameraid_1);
        //拍照设置场景一，闪光灯是否点亮
        flashRemoveSpace = (Space) cameraId0Panel.findViewById(R.id.iv_set_flash_remove_space);
        // The flash spacer is shown only when the flash button is hidden for activity or PK shots.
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
        // The sub-panel builders read the buttons found above, so they run last.
        dividerView = basicSettingPanel.findViewById(R.id.view_line);
        initTimerViews();
        initFlashViews();
        initFastTaken();
        updateTouchTakeIcons();
    }

    //显示或隐藏拍照设置面板，显示时关闭闪光灯选择面板
    private void toggleBasicSettings() {
        // Shows the row for the active camera (front gets cameraId1Panel) with a 200 ms fade and
        // closes flash, size menu and, for activity or PK shots, the fast-shoot row and divider;
        // if the panel is open it is closed instead.
        if (basicSettingPanel == null) {
            initBasicSettingViews();
        }

        // The panel's visibility decides between opening and closing.
        int visibility = basicSettingPanel.getVisibility();
        if (visibility != View.VISIBLE) {
            hideSizeMenu();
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
                    // Activity and PK shots hide the flash button and show the spacer in its
                    // place.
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
        // Fades the settings panel out and, at the end, hides both rows, the sub-panels and the
        // divider; the size menu is closed in every case.
        if (basicSettingPanel != null
                && basicSettingPanel.getVisibility() == View.VISIBLE) {
            // Closing the panel uses up the current touch.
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
        hideSizeMenu();
    }

    //判断是前置摄像头
    public boolean isFrontCamera() {
        return cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    //初始化闪光灯相关布局
    private void initFlashViews() {
        // Builds the flash buttons dimmed, then setFlashMode highlights the stored mode and sets
        // its icon.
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
        // The row height is fixed at 224 design pixels.
        flashPanel.getLayoutParams().height = ScreenUtils.HeightPxxToPercent(224);
        setFlashMode(flashMode);
    }

    //显示或隐藏闪光灯设置布局
    private void toggleFlashPanel() {
        // Flash and timer rows are exclusive: opening flash closes the timer and hides fast shoot,
        // closing flash brings fast shoot back unless activity or PK rules hide it.
        if (flashPanel == null) {
            initFlashViews();
        }
        if ((detailBean != null) || (pkArticle != null)) {
            setFastTakenVisible(false);
            // For activity and PK shots an open timer row is swapped for the flash row in one tap.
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
        // The flash button is tinted with the main colour while its row is open.
        SkinColorUtils.AddSkinColor(getContext(), bottomImage, getResources().getColor(R.color.camera_21_main_color));
        flashPanel.setVisibility(View.VISIBLE);
        // The height is set again in case the row was laid out at another height.
        if (flashPanel.getHeight() != ScreenUtils.HeightPxxToPercent(224)) {
            flashPanel.getLayoutParams().height = ScreenUtils.HeightPxxToPercent(224);
        }
    }

    //再次点击隐藏闪光灯布局，隐藏闪光灯按钮颜色
    private void hideFlashPanel() {
        // Hides the row and removes the tint.
        flashPanel.setVisibility(View.GONE);
        bottomImage.setColorFilter(null);
    }

    //初始化倒计时相关的布局
    private void initTimerViews() {
        // Builds the countdown choices row and highlights the stored length.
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
        setTakenTimer(countdownSeconds);
    }

    //切换触屏拍照
    private void toggleTouchTaken() {
        // Closes the sub-panels and flips touch shoot with a toast; the new value is stored by
        // saveCameraTags.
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
        isTouchToTaken = !isTouchToTaken;
        if (isTouchToTaken) {
            showToast(getContext().getString(R.string.camera_touch_take_on));
        } else {
            showToast(getContext().getString(R.string.camera_touch_take_off));
        }
        updateTouchTakeIcons();
    }

    /**
     * Opens or closes the countdown choices, closing flash and hiding fast shoot while they are
     * open; for activity and PK shots an open flash row is swapped for the timer row.
     */
    private void toggleTimerPanel() {
        if (mLlTimer == null) {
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

    /**
     * Tints the timer button of the active row, B for the front camera and A for the back.
     */
    private void showTimerPanel(boolean isC1) {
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

    /**
     * Hides the row and removes the tint from both timer buttons.
     */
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

    /**
     * Finds the fast-shoot switch once and sets it from the stored value before attaching the
     * listener that updates isFastTaken.
     */
    private void initFastTaken() {
        if (fastTakenContainer == null) {
            fastTakenContainer = (FrameLayout) rootLayout.findViewById(R.id.fl_set_fast_taken);
        }
        if (fastTakenBtn == null) {
            fastTakenBtn = (EasySlideBtn) fastTakenContainer.findViewById(R.id.set_fast_taken);
            //初始化时不要发生回调
            fastTakenBtn.setSwitchStatusWithoutCB(isFastTaken);
            fastTakenBtn.setOnSwitchListener((easySlideBtn, isOpen) -> isFastTaken = isOpen);
        }
    }

    /**
     * hideFastTakenBtn overrides any request to show the row.
     */
    private void setFastTakenVisible(boolean visible) {
        if (fastTakenContainer != null) {
            if (hideFastTakenBtn) {
                visible = false;
            }
            fastTakenContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void initBottomViews() {
        // Builds the bottom bar: album button and thumbnail, line button and tip dot, the shutter
        // and the beauty and filter buttons.
        bottomBar = (RelativeLayout) rootLayout.findViewById(R.id.rl_bottom);
        //底部
        albumBtn = (ImageView) bottomBar.findViewById(R.id.iv_to_albumPage);
        // The album button is 108 by 108 width-based design pixels.
        lp = (RelativeLayout.LayoutParams) albumBtn.getLayoutParams();
        if (lp != null) {
            lp.width = ScreenUtils.WidthPxxToPercent(108);
            lp.height = ScreenUtils.WidthPxxToPercent(108);
            albumBtn.setLayoutParams(lp);
        }
        albumBtn.setOnTouchListener(mOnClickListener);
        // The album button is kept invisible rather than removed when album picking is hidden.
        setThumbVisible(!hideAlbumPickerBtn);
        loadAlbumThumb();
        //参考线按钮
        cameraLineIcon = (ImageView) bottomBar.findViewById(R.id.iv_to_cameraLine);
        cameraLineIcon.setOnTouchListener(mOnClickListener);

        cameraLineTipView = (ImageView) bottomBar.findViewById(R.id.iv_line_tip);
        // The tip dot is hidden once the line picker has been opened.
        if (cameraLineTipState.equals("off")) {
            cameraLineTipView.setVisibility(View.GONE);
        }

        mIvShutter = (ImageView) rootLayout.findViewById(R.id.iv_shutter);
        lp = (RelativeLayout.LayoutParams) mIvShutter.getLayoutParams();
        // The shutter sits at a different bottom margin on screens taller than 16:9.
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
        // The tip is added once and removed on the first preview frame.
        if (permissionTip == null) {
            permissionTip = new CameraPermissionTip(getContext());
            permissionTip.setCameraPermissionCallback(this);
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(permissionTip, lp);
        }
    }

    //底部栏动画执行的操作
    private void animateBottomBar(boolean isShow, boolean isTopBar) {
        // Shows or hides the bottom bar with the shutter animation; the bar becomes visible when
        // showing starts and gone when hiding ends.
        if (isShow) {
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
                    if (bottomBar != null) {
                        bottomBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    //底部栏透明度动画与拍照按钮的移动、缩放动画一起执行
    private void animateBottomBarWithListener(boolean isShow, boolean isTopBar, AnimatorListenerAdapter listener) {
        // Fades the bar while the shutter moves and scales between 0.66 and 1, all over 200 ms
        // with one listener.
        if (isShow) {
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

        // The distance is computed the same way for both directions: showing brings the shutter
        // back from −distance to 0, hiding lifts it from 0 to −distance. The filter panel
        // (isTopBar) uses bottomPercent, the beauty panel mScaleX.
        if (isShow) {
            if (isTopBar) {
                // With the filter panel in 3:4 or 1:1 the shutter moves 72% of the distance, 30
                // design pixels less on notched screens.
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
                // With the beauty panel in 1:1 the shutter moves 85% of the distance; in the other
                // modes a fixed design amount is taken off, larger on notched or tall screens.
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
        // Negative values move the shutter up.
        return AnimatorUtils.TranslationY(mIvShutter, isShow ? new float[]{-distanceTranslate, 0} : new float[]{0, -distanceTranslate});
    }

    //跳转到本地相册页面
    private void openAlbumPage() {
        // While recording, the confirmation dialog is shown once; its confirm stops recording and
        // calls this method again.
        if (isLineMode) {
            if (dialogState != 1) {
                dialogState = 1;
                showRecordScreenDialog();
            }
            return;
        }

        // The camera is paused before the album opens.
        onPagePause();
        // A line chosen in this visit goes back through site.values for the next camera page.
        Object lineId = extras.get("camera_preview_selected_line_id");
        if (lineId != null) {
            if (lineId instanceof Integer && site != null && site.values != null) {
                site.values.put("camera_preview_selected_line_id", lineId);
            }
        }

        extras.clear();
        HashMap<String, Object> params = new HashMap<>();
        if (detailBean != null) {
            params.put("activity_data", detailBean);
        }
        if (pkArticle != null) {
            params.put("pk_data", pkArticle);
        }
        site.onOpenAlbumPage(getContext(), params);
    }

    private boolean isClosed = false;
    /**
     * True while the filter panel slides; it blocks hiding and is reported to collapseOverlays.
     */
    private boolean filterAnimating;
    private boolean lineCoverShown;
    private boolean firstShow = true;
    private int pendingRatio = -1;
    private boolean isTouching = false;
    private boolean isScaling = false;
    /**
     * True while a composition line is in use; the line button then clears it instead of opening
     * the picker.
     */
    private boolean lineSelected;
    /**
     * Set for PK lines whose ratio is not 1:1, 3:4 or 9:16; their images are turned a quarter
     * turn.
     */
    private boolean rotateLineImage;
    private boolean firstFocus = true;
    private float touchDownX;
    private float touchDownY;
    private float lastTouchX;
    private float lastTouchY;
    private float touchDistance;
    private Timer timer;
    /**
     * Not assigned in the shown code; applyFlashMode and getIsCanRecordScreen read it.
     */
    private SpecialDetailBean.DataBean.ResultBean.DetailBean specialDetail;

    // endregion

    // region 构线图
    private void toggleCameraLine() {
        // The first use turns the tip off for good.
        if (cameraLineTipState.equals("on")) {
            cameraLineTipState = "off";
            cameraLineTipView.setVisibility(GONE);
            TagMgr.SetTagValue(getContext(), "camera_line_tip", cameraLineTipState);
            TagMgr.getInstance().Save(getContext());
        }
        // With a line chosen the button clears it: recording asks first; otherwise the image, ids
        // and the saved line id in site.values are reset and the size button works again.
        if (lineSelected) {
            if (isLineMode) {
                if (dialogState != 2) {
                    dialogState = 2;
                    showRecordScreenDialog();
                }
            } else {
                MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_取消构图线);
                updateCameraLineIcon(true);
                deleteView.setImageBitmap(null);
                lineId = -1;
                lineSource = "";
                lineCover = "";
                rotateLineImage = false;
                deleteView.setRotation(0);

                setSizeToggleEnabled(true);
                lineToggleView.setVisibility(GONE);
                lineToggleView.setImageResource(R.drawable.ic_line_show_nor);
                lineCoverShown = false;
                lineSelected = false;
                if (site.values != null) {
                    site.values.put("camera_preview_selected_line_id", -1);
                }
            }
        } else {
            // While the recording tip is showing the picker does not open.
            if (ScreenRecordManager.isRecodingTipShow()) return;
            // The camera is paused while the picker is open; onPageResume returns early until
            // hideCameraLine resumes it.
            onPagePause();
            MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_选择构图线);
            MyBeautyStat.onPageStartByRes(R.string.拍照_拍照页_选择构图);
            if (cameraLineView == null) {
                ensureCameraLineView();
                // The entry line is preselected only when the picker is first created.
                if (layoutId != -1) {
                    cameraLineView.changeSel(layoutId);
                    layoutId = -1;
                }
                cameraLineView.setIsCanRecordScreen(getIsCanRecordScreen());
            } else {
                cameraLineView.setVisibility(VISIBLE);
            }
            if (cameraLineView != null) {
                cameraLineView.refreshData();
            }
            StatService.onPageStart(getContext(), getResources().getResourceEntryName(R.integer.构线图页));
            // Slides the picker in from the right over 200 ms.
            AnimaUtils.translateANIM(cameraLineView, 200, 1, 0, 0, 0, false, null);
        }
    }

    /**
     * Creates the line picker once, handing it the UI handler and this page as its callback.
     */
    private void ensureCameraLineView() {
        if (cameraLineView == null) {
            cameraLineView = new CameraLineView(getContext(), uiHandler);
            cameraLineView.setCameraUICallback(this);
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            rootLayout.addView(cameraLineView, layoutParams);
        }
    }

    private boolean isCameraLineShowing() {
        return cameraLineView != null && cameraLineView.getVisibility() == VISIBLE;
    }

    /**
     * Slides the picker out and, at the end, closes it, hides it and resumes the camera; calls
     * during the slide return at once.
     */
    private void hideCameraLine() {
        if (cameraLineView != null && cameraLineView.getVisibility() == VISIBLE) {
            StatService.onPageEnd(getContext(), getResources().getResourceEntryName(R.integer.构线图页));
            MyBeautyStat.onClickByRes(R.string.拍照页_构图线_退出选择构图);
            MyBeautyStat.onPageEndByRes(R.string.拍照_拍照页_选择构图);
            cameraLineView.isOpen = false;
            // isReady is set by the slide itself, so a second call during it only repeats the
            // statistics.
            if (isReady) {
                return;
            }
            AnimaUtils.translateANIM(cameraLineView, 200, 0, 1, 0, 0, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isReady = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isReady = false;
                    cameraLineView.close();
                    cameraLineView.setVisibility(GONE);
                    onPageResume();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Finds the line for the given id and applies it; PK shots use a line id saved in site.values
     * (once) or build one from the article. Without a line the ratio is applied plainly.
     */
    public void setCameraLineById(int lineIndex){
        TeachLineRes2 res = null;
        if (pkArticle != null) {
            // The saved id is removed as it is read, so it applies once.
            Object lineId = site.values.get("camera_preview_selected_line_id");
            if (lineId != null && lineId instanceof Integer) {
                site.values.remove("camera_preview_selected_line_id");
                layoutId = (Integer) lineId;
                if (layoutId != -1) {
                    res = LineInfoMgr2.getLineRes(layoutId);
                }
            } else {
                res = buildSpecialLineRes();
            }
        } else {
            res = LineInfoMgr2.getLineRes(lineIndex);
        }
        if (res != null) {
            setCameraLine(res);
        } else {
            applySizeMode(false);
        }
    }

    /**
     * Makes a line resource with id 0 from the PK article's ratio and images, or null when the
     * article has none.
     */
    private TeachLineRes2 buildSpecialLineRes() {
        if (pkArticle.getComposition_line() != null) {
            TeachLineRes2 res = new TeachLineRes2();
            res.m_id = 0;
            res.m_ratio = pkArticle.getComposition_line().getScale();
            // Any ratio other than the three known strings turns the images a quarter turn;
            // setCameraLine then uses 3:4 for it.
            if (!res.m_ratio.equals("1:1") && !res.m_ratio.equals("3:4") && !res.m_ratio.equals("9:16")) {
                rotateLineImage = true;
            }
            res.m_source = pkArticle.getComposition_line().getMaterialImg();
            res.m_cover = pkArticle.getComposition_line().getComposeImg();
            return res;
        }
        return null;
    }

    /**
     * Applies a line: locks the size button, maps the line ratio to the preview ratio (unknown
     * ratios to 3:4), loads its image, resizes the preview and shows the toggle button.
     */
    private void setCameraLine(TeachLineRes2 res) {
        if (res == null) {
            return;
        }
        lineId = res.m_id;
        setSizeToggleEnabled(false);
        updateCameraLineIcon(false);
        // The picker is closed before the preview is resized.
        hideCameraLine();
        lineSelected = true;
        switch (res.m_ratio) {
            case "1:1":
                cameraPreviewRatio = 2;
                break;
            case "3:4":
                cameraPreviewRatio = 1;
                break;
            case "9:16":
                cameraPreviewRatio = 0;
                break;
            default:
                cameraPreviewRatio = 1;
                break;
        }
        lineSource = (String) res.m_source;
        lineCover = (String) res.m_cover;
        loadLineImage(lineSource);
        // initialRatio, set by onSelectTeachLine, decides whether applySizeMode reopens the
        // camera.
        applySizeMode(false);
        setupLineToggle();
        lineToggleView.setVisibility(VISIBLE);
    }

    /**
     * Finds the toggle once and attaches the click listener.
     */
    private void setupLineToggle() {
        if (lineToggleView == null) {
            lineToggleView = (ImageView) rootLayout.findViewById(R.id.iv_line_show);
        }

        lineToggleView.setOnTouchListener(mOnClickListener);
    }

    /**
     * Shows the cover image at 60% alpha; a line without a cover does nothing.
     */
    private void showLinePreview() {
        if (lineCover == null || lineCover.equals("")) {
            return;
        }
        lineToggleView.setImageResource(R.drawable.ic_line_show_sel);
        deleteView.clearAnimation();
        deleteView.setAlpha(0.6f);
        loadLineImage(lineCover);
        MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_切换构图线模式);
    }

    /**
     * Goes back to the plain line image, fading it from 60% to full.
     */
    private void hideLinePreview() {
        if (lineCover == null || lineCover.equals("")) {
            return;
        }
        lineToggleView.setImageResource(R.drawable.ic_line_show_nor);
        loadLineImage(lineSource);
        deleteView.setAlpha(1f);
        deleteView.clearAnimation();
        AnimaUtils.alphaANIM(deleteView, 300, 0, 0.6f, 1f, false, null);
    }

    /**
     * Shows the toggle again after the beauty panel closes, but only while a line is chosen.
     */
    private void showLineToggle() {
        if (!lineSelected || lineToggleView == null) {
            return;
        }
        lineToggleView.setVisibility(VISIBLE);
    }

    private void hideLineToggle() {
        if (!lineSelected || lineToggleView == null) {
            return;
        }
        lineToggleView.setVisibility(GONE);
    }

    /**
     * Loads a line image into deleteView; names starting with "teach_line_data/" are app assets
     * read through the android_asset file URL, anything else is loaded as given. An empty source
     * does nothing.
     */
    private void loadLineImage(String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        if (source.startsWith("teach_line_data/")) {
            Uri uri = Uri.parse("file:///android_asset/" + source);
            Glide.with(getContext()).asBitmap().load(uri).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                    // Lines that need it are turned a quarter turn before display.
                    if (rotateLineImage) {
                        Bitmap bitmap1 = MakeBmpV2.CreateBitmapV2(resource, 90, 0, -1, -1, -1, Bitmap.Config.ARGB_8888);
                        deleteView.setImageBitmap(bitmap1);
                    } else {
                        deleteView.setImageBitmap(resource);
                    }
                }
            });

        } else {
            Glide.with(getContext()).asBitmap().load(source).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                    if (rotateLineImage) {
                        Bitmap bitmap1 = MakeBmpV2.CreateBitmapV2(resource, 90, 0, -1, -1, -1, Bitmap.Config.ARGB_8888);
                        deleteView.setImageBitmap(bitmap1);
                    } else {
                        deleteView.setImageBitmap(resource);
                    }
                }
            });

        }
    }

    // endregion

    // region 美型

    private void ensureBeautyShapeView() {
        // Builds the beauty panel once with tabs 1 and 2, the entry style and a start tab from
        // cameraLineVisibility, then adds it hidden at the bottom with height heightPercent.
        if (beautyShapeView == null) {
            //美型配置
            final StylePagerInfo mBeautyShapeConfig;
            StylePagerInfo.PagerBuilder builder = new StylePagerInfo.PagerBuilder();
            builder.addTabFlag(1);
            builder.addTabFlag(2);
            // view type 0 (the camera's dark panel) is the built info's tab 0, set below
            // -1 falls back to shape 288, -2 starts with no shape selected
            builder.setStyleId(beautyStyleId == -1 ? 288 : beautyStyleId == -2 ? -1 : beautyStyleId);
            if (cameraLineVisibility == 1) {
                builder.setSelection(1);
            } else if (cameraLineVisibility == 2) {
                builder.setSelection(2);
            }
            // The panel configuration uses the same user mode as the beauty manager.
            mBeautyShapeConfig = builder.build(getContext(), getAppuserMode());
            mBeautyShapeConfig.setTab(0);
            beautyShapeView = new BeautyShapeView2(getContext(), mBeautyShapeConfig);
            beautyShapeView.setCallBack(getBeautyShapeCallback());
            beautyShapeView.setVisibility(GONE);
            // The panel is sized by heightPercent, which is also the distance it slides.
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    heightPercent
            );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(beautyShapeView, layoutParams);
        }
    }

    /**
     * Shows the beauty panel sliding up over 200 ms and hides the bottom bar; hasShown is true
     * while it slides.
     */
    private void showBeautyShapeView() {
        // The line toggle would sit over the panel, so it is hidden.
        hideLineToggle();
        ensureBeautyShapeView();
        beautyShapeView.setVisibility(VISIBLE);
        // No new slide starts while one is running.
        if (!hasShown) {
            ObjectAnimator translation = AnimatorUtils.TranslationY(beautyShapeView, new float[]{heightPercent, 0.0F});
            if (null != translation) {
                translation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hasShown = false;
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        hasShown = true;
                    }
                });
                translation.setDuration(200).start();
                // false selects the beauty-panel shutter distance.
                animateBottomBar(false, false);
            }
        }
    }

    /**
     * Returns true when the panel was open and its slide-down started.
     */
    private boolean hideBeautyShapeView() {
        return hideBeautyShapeView(null);
    }

    private boolean hideBeautyShapeView(AnimatorListenerAdapter adapter) {
        // Nothing happens when there is no panel, it is hidden, or it is still sliding.
        if (beautyShapeView == null || beautyShapeView.getVisibility() != VISIBLE || hasShown) {
            return false;
        }
        ObjectAnimator translation = AnimatorUtils.TranslationY(beautyShapeView, new float[]{0.0F, heightPercent});
        if (null != translation) {
            translation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    hasShown = false;
                    // The line toggle returns and the panel is hidden when the slide ends.
                    showLineToggle();
                    if (beautyShapeView != null) {
                        beautyShapeView.setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    hasShown = true;
                }
            });
            translation.setDuration(200).start();
            // A caller's listener replaces the default one that makes the bottom bar visible, so
            // it runs when the bar animation ends.
            if (adapter == null) {
                animateBottomBar(true, false);
            } else {
                animateBottomBarWithListener(true, false, adapter);
            }
            return true;
        }
        return false;
    }

    /**
     * True while the panel is shown, including during its slides.
     */
    private boolean isBeautyShapeVisible() {
        return this.beautyShapeView != null && beautyShapeView.getVisibility() == VISIBLE;
    }


    /**
     * True while the beauty panel slides in or out.
     */
    public boolean isAnimationBeautyShapeView() {
        return hasShown;
    }

    /**
     * Applies the beauty and shape data held by the manager; false skips it, which onCameraOpen
     * uses after the first open.
     */
    private void applyBeautyDataFromHolder(boolean restored) {
        if (!restored) {
            return;
        }
        applyBeautyData(BeautyShapeManager.getInstance().getCurrentShowTempBeautyData());
        applyBeautyShape(BeautyShapeManager.getInstance().getTempShapeData());
    }

    /**
     * Re-posts the last beauty and shape tasks so the render thread has them again after a resume.
     */
    private void queueRenderTasks() {
        if (beautyDataTask != null && renderView != null) {
            renderView.postTask(beautyDataTask);
        }
        if (mShapeRunnable != null && renderView != null) {
            renderView.postTask(mShapeRunnable);
        }
    }

    /**
     * Created once; besides forwarding beauty and shape updates, most callbacks cancel a running
     * countdown because the user is changing settings.
     */
    private BeautyShapeCallback getBeautyShapeCallback() {
        if (beautyShapeCallback == null) {
            beautyShapeCallback = new BeautyShapeCallbackAdapter() {
                @Override
                public void onDialogDismiss() {
                    super.onDialogDismiss();
                    beautyDismissed = true;
                    cancelCountdown();
                }

                @Override
                public void onDialogShow() {
                    super.onDialogShow();
                    cancelCountdown();
                }

                @Override
                public void toShowOrgCamera(boolean show) {
                    // true shows the unprocessed preview with empty tasks; false re-posts the
                    // stored tasks.
                    capturing = show;
                    cancelCountdown();
                    if (renderView != null) {
                        if (show) {
                            renderView.postTask(new BeautyDataRunnable());
                            renderView.postTask(new BeautyShapeRenderRunnable());
                        } else {
                            // If no update has happened yet these tasks are null.
                            renderView.postTask(beautyDataTask);
                            renderView.postTask(mShapeRunnable);
                        }
                    }
                }

                @Override
                public void onBeautyUpdate(int oldId, BeautyData beautyData) {
                    applyBeautyData(beautyData);
                }

                @Override
                public void onShapeUpdate(int oldId, @Nullable IShapeData shapeData) {
                    applyBeautyShape(shapeData);
                }

                @Override
                public void onResetDataCallback() {
                    showToast("已恢复默认参数");
                }

                @Override
                public void onShapeItemClick(ShapeConfig.BeautyItemInfo info, int position) {
                    super.onShapeItemClick(info, position);
                    cancelCountdown();
                }

                @Override
                public void onTabClick(int index) {
                    super.onTabClick(index);
                    cancelCountdown();
                }
            };

        }
        return beautyShapeCallback;
    }

    /**
     * Stores shape data in the one reused task and posts it; with no render view the data is not
     * kept.
     */
    private void applyBeautyShape(IShapeData shapeData) {
        cancelCountdown();
        if (renderView != null) {
            if (mShapeRunnable == null) {
                mShapeRunnable = new BeautyShapeRenderRunnable();
            }
            mShapeRunnable.beautyShapeData = shapeData;
            renderView.postTask(mShapeRunnable);
        }
    }

    /**
     * Same for beauty data.
     */
    private void applyBeautyData(BeautyData beautyData) {
        cancelCountdown();
        if (renderView != null) {
            if (beautyDataTask == null) {
                beautyDataTask = new BeautyDataRunnable();
            }
            beautyDataTask.beautyData = beautyData;
            renderView.postTask(beautyDataTask);
        }
    }

    // endregion

    private void applyFlashMode(@Nullable CameraHandler cameraHandler, String flashMode) {
        // Flash is left unchanged in activity and PK shots, without a camera handler, and for an
        // empty mode.
        if (specialDetail == null && pkArticle == null && cameraHandler != null && !TextUtils.isEmpty(flashMode)) {
            cameraHandler.setFlashMode(flashMode);
        }
    }

    /**
     * Returns true when the beauty panel was closed or is sliding, or else when the filter panel
     * was closed or is sliding; callers then use the tap only for closing.
     */
    private boolean collapseOverlays() {
        if (!hideBeautyShapeView() && !isAnimationBeautyShapeView()) {
            return hideFilterView() || isAnimationCameraFilterView();
        }
        return true;
    }

    /**
     * Builds the filter panel once, 540 design pixels tall at the bottom, with the current ratio,
     * toggles, list and selected filter.
     */
    private void ensureFilterView() {
        if (null == filterView) {
            filterView = new CameraFilterView(getContext(), getAppuserMode());
            filterView.setCameraUICallback(this);
            filterView.updateRandomButton(0, cameraPreviewRatio);
            filterView.mBlur = blurEnabled;
            filterView.mDark = filterDarked;
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    ScreenUtils.HeightPxxToPercent(540));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(filterView, layoutParams);
            filterView.setData(filterItems);
            filterView.restoreSelection(filterId);
        }
    }

    /**
     * Finds a filter by id in the list, then the original for id 0 or the filter manager, then the
     * original; returns null only when the list is null.
     */
    private
    @Nullable
    FilterRes2 resolveFilterRes(int filterId) {
        FilterRes2 res = null;
        if (filterItems != null) {
            res = FilterResItemMgr.GetFilterResById(getContext(), filterItems, filterId);
            if (res == null) {
                res = filterId == 0 ? FilterResItemMgr.GetOriginalFilterRes() :
                        FilterResMgr2.getInstance().GetFilter(getContext(), filterId);
                if (res == null) res = FilterResItemMgr.GetOriginalFilterRes();
            }
        }
        return res;
    }

    // endregion

    private void changeFilterRatio(int mode) {
        // Tells the filter panel about the new ratio.
        if (filterView != null) {
            filterView.updateRandomButton(0, mode);
        }
    }

    /**
     * Shows the filter panel sliding up over 200 ms and hides the bottom bar; the slide is skipped
     * while the beauty panel is sliding.
     */
    private void showFilterView() {
        ensureFilterView();
        filterView.setVisibility(VISIBLE);
        if (!hasShown) {
            // filterAnimating blocks hiding until the slide ends.
            AnimaUtils.translateANIM(filterView, 200, 0, 0, 1, 0, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    filterAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    filterAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animateBottomBar(false, true);
        }
    }

    /**
     * True while the filter panel slides in or out.
     */
    public boolean isAnimationCameraFilterView() {
        return filterAnimating;
    }

    /**
     * Returns true when the panel was open and its slide-down started.
     */
    private boolean hideFilterView() {
        return hideFilterView(null);
    }

    private boolean hideFilterView(AnimatorListenerAdapter adapter) {
        // Nothing happens when there is no panel, it is hidden, or it is sliding.
        if (filterView == null || filterView.getVisibility() != VISIBLE || filterAnimating) {
            return false;
        }
        MyBeautyStat.onClickByRes(R.string.拍照页_滤镜列表页_收起滤镜列表);
        // Closing the panel uses up the current touch.
        filterHideRequested = true;
        AnimaUtils.translateANIM(filterView, 200, 0, 0, 0, 1, false, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                filterAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterAnimating = false;
                filterView.setVisibility(GONE);
                filterView.animParent(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // A caller's listener replaces the default bottom-bar listener.
        if (adapter == null) {
            animateBottomBar(true, true);
        } else {
            animateBottomBarWithListener(true, true, adapter);
        }
        return true;
    }
    private GyroscopeSensor mGyroscopeSensor;
    RecordDialogListener mCaptureCallbackHolder;
    boolean isActive;
    private int filterIdRes;
    /**
     * Filter ids not yet drawn by the random button.
     */
    private ArrayList<Integer> filterIdQueue;


    /**
     * True while the filter panel is shown.
     */
    private boolean isFilterVisible() {
        return filterView != null && filterView.getVisibility() == VISIBLE;
    }


    /**
     * Records a new filter's id, strength, blur and vignette, and shows its name when asked; a
     * null filter keeps the old fields but is still posted, turning the render filter off.
     */
    private synchronized void setCurrentFilter(FilterRes2 filterRes, boolean showText) {
        if (filterRes != null) {
            currentFilter = filterRes;
            filterId = currentFilter.m_id;
            filterAlpha = currentFilter.m_alpha;
            filterDarked = currentFilter.m_vignette;
            blurEnabled = currentFilter.m_blur;

            // Without the toast the label text is cleared.
            if (showText && currentFilter.m_name != null)
                showToast(currentFilter.m_name);
            else
                filterNameText.setText("");
        }
        applyFilterToRender(filterRes);
    }

    /**
     * Posts the filter through the one reused task; reposting before it runs makes both runs apply
     * the latest filter.
     */
    private void applyFilterToRender(FilterRes2 filter) {
        if (filterTask == null) {
            filterTask = new ColorFilterRunnable();
        }
        filterTask.filter = filter;
        if (renderView != null) {
            renderView.postTask(filterTask);
        }
    }

    /**
     * Ids are drawn without replacement, so every filter comes up once before any repeats.
     * A null filterIdQueue is filled the same way as an empty one.
     */
    private void pickRandomFilter() {
        // An empty or null queue is refilled from the pager, which is built from filterItems if
        // needed.
        if (filterIdQueue == null || filterIdQueue.size() == 0) {
            if (filterAdapter == null) {
                filterAdapter = new FilterPager();
                filterAdapter.addItems(filterItems);
            }
            filterIdQueue = filterAdapter.fillUris(filterIdQueue);
        }
        // Nothing is drawn without the filter panel, even though the queue was filled.
        if (filterIdQueue != null && filterView != null) {
            int size = filterIdQueue.size();
            if (size > 0) {
                Random rand = new Random();
                int i = rand.nextInt(size);
                // remove is called with an int, so it removes by index and returns the id.
                Integer filterId = filterIdQueue.remove(i);
                // The panel selects the filter and calls back into the page, which applies it.
                filterView.animParent(false);
                filterView.selectFilter(filterId, true);
            }
        }
    }

    /**
     * The filter panel's callbacks below forward to the page's filter methods; most of these only
     * cancel a running countdown.
     */
    @Override
    public void setSoundEnabled(boolean enabled) {
        isShowFilterAlphaSeekBar(enabled);
    }

    @Override
    public void setFilterVisible(boolean b) {
        onSlideUpdateAlpha(b);
    }

    @Override
    public void onItemSelected(int position) {
        // The position reported by the view is passed as the new strength of the current filter.
        onUpdateFilterAlpha(currentFilter, position);
    }

    @Override
    public void applyFilter(FilterRes2 m, boolean needRecord) {
        onSelectFilter(m, needRecord);
    }

    @Override
    public void onRandomClick() {
        onClickFilterRandom();
    }

    // The old page opens no filter theme or shop page, and its filter is applied as it is chosen.
    @Override
    public void setFilterIndex(int i) {
    }

    @Override
    public void onFilterReset() {
    }

    @Override
    public void onFilterApply() {
    }

    @Override
    public void onSpecialItemClick() {
    }

    /**
     * The permission tip's detach and attach map to back and help.
     */
    @Override
    public void onDetach() {
        onPermissionBack();
    }

    @Override
    public void onAttach() {
        onPermissionHelp();
    }

    @Override
    public void onPermissionBack() {
        onBack();
    }

    @Override
    public void onPermissionHelp() {
        // Nothing happens without site. The help URL is the base URL with the URL-encoded build
        // fingerprint appended. If encoding throws, the base URL is used unchanged.
        if (site != null) {
            HashMap<String, Object> params = new HashMap<>();
            String url = AppConfigInfo.mPermission_course;
            try {
                url = url + URLEncoder.encode(Build.FINGERPRINT, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("key_show_url", url);
            site.onOpenPermissionHelper(getContext(), params);
        }
    }

    /**
     * Called by the line picker when it wants to close.
     */
    @Override
    public void closeTeachLine() {
        hideCameraLine();
    }

    @Override
    public void onSelectTeachLine(TeachLineRes2 res) {
        // Stores the ratio before the line changes it, so applySizeMode can decide whether to
        // reopen the camera.
        initialRatio = cameraPreviewRatio;

        // The id is kept in extras and handed to the next page so the line can be restored.
        if (res != null) {
            extras.put("camera_preview_selected_line_id", res.m_id);
        }
        hidePatchTip();
        setCameraLine(res);
    }

    /**
     * Stops any countdown and applies the filter chosen in the panel.
     */
    @Override
    public void onSelectFilter(FilterRes2 res, boolean showText) {
        cancelCountdown();
        setCurrentFilter(res, showText);
    }

    @Override
    public void onSlideUpdateAlpha(boolean showText) {
        cancelCountdown();
    }

    @Override
    public void onClickFilterRandom() {
        MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.拍照页_滤镜列表页_随机滤镜);
        pickRandomFilter();
    }

    @Override
    public void isShowFilterAlphaSeekBar(boolean visibility) {
        cancelCountdown();
    }

    /**
     * Posts the new strength and keeps it so applyFilterSettings reapplies it after a resume.
     */
    @Override
    public void onUpdateFilterAlpha(@Nullable FilterRes2 filter, @IntRange(from = 0, to = 100) int alpha) {
        setColorResAlpha(alpha);
        filterAlpha = alpha;
        if (filter != null) {
            filter.m_alpha = alpha;
        }
    }


    /**
     * Face detection results are not used here.
     */
    @Override
    public void onDetectFinish(ArrayList<PocoFace> faces, int width, int height) {
    }


    /**
     * Shows the share prompt that unlocks a filter; tag holds the filter's id. The prompt is built
     * once with a dark overlay at 204 of 255 alpha.
     */
    @Override
    public void onShowUnlockShareView(int tag) {
        if (unlockShareView == null) {
            unlockShareView = new UnlockShareView(getContext(), UnlockShareView.Type.unlock_type);
            unlockShareView.setOverlay(ColorUtils.setAlphaComponent(Color.BLACK, 204), new UnlockShareView.ShareActionListener() {
                @Override
                public void onFirstChoice() {
                    Toast.makeText(getContext(), cn.garmevio.bloglibs.R.string.share_success, Toast.LENGTH_SHORT).show();
                    onDismissUnlockShareView();
                    if (unlockShareView != null) {
                        // The tag set by this method is read back as the unlocked filter id.
                        int id = (int) unlockShareView.getTag();
                        // Marks the filter as unlocked, reloads the list, rebuilds the swipe pager
                        // and random queue and updates the panel.
                        TagMgr.SetTag(getContext(), "adv_res_filter_" + id);
                        TagMgr.getInstance().Save(getContext());

                        filterItems = FilterResItemMgr.GetFilterRes(getContext(), false, true);
                        if (filterAdapter == null) {
                            filterAdapter = new FilterPager();
                            filterAdapter.addItems(filterItems);
                        } else {
                            filterAdapter.clear();
                            filterAdapter.addItems(filterItems);
                        }
                        filterIdQueue = filterAdapter.fillUris(filterIdQueue);
                        // The swipe position is recomputed for the current filter in the new list.
                        cameraLineIndex = filterAdapter.getPositionByFilterId(filterId);

                        // The new header item takes the current blur and vignette choices.
                        if (filterItems != null && filterItems.size() > 1) {
                            FilterAdapter.ItemInfo res = filterItems.get(0);
                            if (res instanceof FilterAdapter.HeadItemInfo) {
                                FilterAdapter.HeadItemInfo inverted = (FilterAdapter.HeadItemInfo) res;
                                inverted.isSelectBlur = blurEnabled;
                                inverted.isSelectDark = filterDarked;
                            }
                        }
                        if (filterView != null) {
                            filterView.setData(filterItems);
                        }
                    }
                }

                @Override
                public void onSecondChoice() {
                    Toast.makeText(getContext(), com.elnenor.camera21.R.string.share_cancel, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onThirdChoice() {
                    Toast.makeText(getContext(), com.elnenor.camera21.R.string.share_fail, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onDismissed() {

                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            addView(unlockShareView, params);
        }
        // The id is stored on the prompt each time it is shown.
        unlockShareView.setTag(tag);
        unlockShareView.show();
    }

    @Override
    public void onDismissUnlockShareView() {
        if (unlockShareView != null) {
            unlockShareView.dismiss();
        }
    }

    /**
     * Stores the strength in the one reused alpha task and posts it.
     */
    private synchronized void setColorResAlpha(@IntRange(from = 0, to = 100) int alpha) {
        if (alphaTask == null) {
            alphaTask = new ColorAlphaRunnable();
        }
        alphaTask.alpha = alpha;
        renderView.postTask(alphaTask);
    }

    /**
     * Recording is allowed unless special activity data is set.
     */
    private boolean getIsCanRecordScreen() {
        return specialDetail == null;
    }

    @Override
    public void onShutter() {

    }

    /**
     * Shows the recording confirmation with the title for dialogState (back, album or line).
     */
    private void showRecordScreenDialog() {
        mRatioHelper = ManDialog.getInstance(getContext(), 1);
        if (dialogState == 0) {
            mRatioHelper.setTitleTip(getContext().getString(com.elnenor.camera21.R.string.camera_recordScreen_home_tip));
        } else if (dialogState == 1) {
            mRatioHelper.setTitleTip(getContext().getString(com.elnenor.camera21.R.string.camera_recordScreen_album_tip));
        } else if (dialogState == 2) {
            mRatioHelper.setTitleTip(getContext().getString(com.elnenor.camera21.R.string.camera_recordScreen_line_tip));
        }
        mRatioHelper.setDialogItemClickListener(getRecordScreenDialogListener());
        mRatioHelper.show();
    }

    /**
     * One listener is created and reused for every dialog.
     */
    private RecordDialogListener getRecordScreenDialogListener() {
        if (mCaptureCallbackHolder == null)
            mCaptureCallbackHolder = new RecordDialogListener();
        return mCaptureCallbackHolder;
    }

    /**
     * On confirm, recording stops and the action that asked for confirmation runs again, now past
     * the line-mode check.
     */
    private class RecordDialogListener implements DialogInterface.OnDismissListener, ManDialog.OnDialogItemClick {

        @Override
        public void onDismiss(DialogInterface dialog) {
            beautyDismissed = true;
        }

        // dialogState: 0 home, 1 album, 2 line
        @Override
        public void onConfirm(ManDialog dialog) {
            if (dialogState == 0) {
                ScreenRecordManager.stopScreenRecord(getContext());
                isLineMode = false;
                onBack();
            } else if (dialogState == 1) {
                ScreenRecordManager.stopScreenRecord(getContext());
                isLineMode = false;
                openAlbumPage();
            } else if (dialogState == 2) {
                ScreenRecordManager.stopScreenRecord(getContext());
                isLineMode = false;
                toggleCameraLine();
            }
            // Every confirm or cancel clears the pending action.
            dialogState = -1;
        }

        @Override
        public void onCancel(ManDialog dialog) {
            dialogState = -1;
        }
    }

    /**
     * Hidden while recording starts; setRecordingUi shows it again.
     */
    public void closeHeadView() {
        headPanel.setVisibility(GONE);
    }

    /**
     * Pauses the camera and opens the recording introduction page.
     */
    private void openRecordIntroduce() {
        if (site != null) {
            onPagePause();
            HashMap<String, Object> map = new HashMap<>();
            map.put("key_show_url", IntroduceManager.GetInstance(getContext()).GetRecordIntroduce());
            site.onOpenRecordIntroduceWeb(getContext(), map);
        }
    }

    /**
     * Recording needs audio (including ScreenRecordManager's audio check), camera and storage
     * permissions; with all three it enters line mode and asks to record with request code 65285,
     * which onPageResult handles.
     */
    private void checkRecordPermissions() {
        boolean morePermission = PermissionChecker.checkSelfPermission(getContext(), "android.permission.RECORD_AUDIO") == PermissionChecker.PERMISSION_GRANTED && ScreenRecordManager.queryAudioRecordPermission();
        boolean morePermission1 = PermissionChecker.checkSelfPermission(getContext(), "android.permission.CAMERA") == PermissionChecker.PERMISSION_GRANTED;
        boolean morePermission2 = PermissionChecker.checkSelfPermission(getContext(), "android.permission.READ_EXTERNAL_STORAGE") == PermissionChecker.PERMISSION_GRANTED;
        if (morePermission && morePermission1 && morePermission2) {
            isLineMode = true;
            if (!ScreenRecordManager.isRecording()) {
                ScreenRecordManager.startScreenRecord((Activity) (getContext()), 65285);
            }
        } else {
            // Otherwise each missing permission's name is added to tip, separated after the first,
            // and shown in a toast, and the line picker returns to plain line use.
            String tip = "";
            if (!morePermission)
                tip = "录音";
            if (!morePermission1)
                if (TextUtils.isEmpty(tip))
                    tip += "镜头";
                else
                    tip += "、镜头";
            if (!morePermission2)
                if (TextUtils.isEmpty(tip))
                    tip += "存储";
                else
                    tip += "、存储";
            ToastUtils.show(getContext(), getContext().getString(com.elnenor.camera21.R.string.record_lack_permission1, tip));
            if (cameraLineView != null) {
                cameraLineView.toUseLine();
            }
        }
    }

    /**
     * Switches the head bar between recording (recording icon in the patch button's place, line
     * mode on) and normal (patch button and space gone, head bar shown, line mode off, line picker
     * countdown stopped).
     */
    private void setRecordingUi(boolean isRecording) {
        if (isRecording) {
            isLineMode = true;
            headSpace.setVisibility(VISIBLE);
            mIvFlash.setImageResource(com.elnenor.camera21.R.drawable.ic_recording_bg);
            mIvFlash.setVisibility(INVISIBLE);
        } else {
            isLineMode = false;
            headSpace.setVisibility(GONE);
            mIvFlash.setVisibility(GONE);
            headPanel.setVisibility(VISIBLE);

            if (cameraLineView != null && cameraLineView.mCountDownTimer != null) {
                cameraLineView.mCountDownTimer.cancel();
                cameraLineView.changeUiForRecordScreen();
            }
        }
    }

    @Override
    public void onTabTypeChange(int tabType) {

    }


    /**
     * Runs on the UI thread: camera, render and save threads send these ids to get work done
     * there.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 17 re-hides the status bar when the window's system UI flags differ from the
                // recorded visibility.
                case 17: {
                    Window window = ShareData.getWindow(getContext());
                    if (window != null && window.getDecorView().getSystemUiVisibility() != lastVisibility) {
                        lastVisibility = -1;
                        setStatusBarVisibility(GONE);
                    }
                    break;
                }
                // 18 takes a hardware picture: type 0 in patch steps and for fast shoot, type 1
                // otherwise.
                case 18: {
                    if (RenderHelper.getCameraHandler() != null) {
                        if (captureState == 1 || captureState == 4)
                            RenderHelper.getCameraHandler().takePictureByType(0);
                        else {
                            if (isFastTaken) {
                                RenderHelper.getCameraHandler().takePictureByType(0);
                            } else {
                                RenderHelper.getCameraHandler().takePictureByType(1);
                            }
                        }
                    }
                    break;
                }
                // 19 opens the beauty panel for 1 or 2 and the filter panel for 4.
                case 19:
                    if (cameraLineVisibility != 0) {
                        if (cameraLineVisibility == 1 || cameraLineVisibility == 2) {
                            showBeautyShapeView();
                        } else if (cameraLineVisibility == 4) {
                            showFilterView();
                        }
                    }
                    break;
                // 20 to 22 check recording permissions, close the line picker and open the
                // recording introduction; cameraLineView is built with this handler.
                case 20:
                    checkRecordPermissions();
                    break;
                case 21:
                    hideCameraLine();
                    break;
                case 22:
                    openRecordIntroduce();
                    break;
                // 23 sends the stored focus and metering points after a tap or drag.
                case 23:
                    setCameraFocus(startX, startY, endX, endY);
                    break;
                // 24 carries the finished beauty result: the spinner stops and the preview opens
                // with the path (source 1) or the bitmap.
                case 24:
                    cancelShutterProgress();
                    if (msg.obj != null && msg.obj instanceof BeautyMsg) {
                        BeautyMsg result = (BeautyMsg) msg.obj;
                        // The message and the result drop their references before the preview
                        // opens, which keeps only the bitmap or path.
                        msg.obj = null;
                        Bitmap finalBitmap = result.mFinalBmp;
                        String beautyImgPath = result.mBeautyImgPath;
                        result.clearAll();

                        if (getComeFrom() == 1) {
                            openPreviewPage(beautyImgPath);
                        } else {
                            openPreviewPage(finalBitmap);
                        }
                    }
                    break;
                // 32 carries the encoded patch frame; it is ignored outside patch mode and the
                // patch flow.
                case 32: {
                    if (!captureEnabled && captureState == -1) {
                        return;
                    }
                    isCapturing = false;
                    Bitmap patchBmp = null;
                    byte[] data = (byte[]) msg.obj;
                    // A null payload stores a null patch bitmap but still moves to the next step.
                    patchBmp = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : patchBmp;
                    patchBitmap = patchBmp;
                    captureState++;
                    showPatchView(captureState);
                    brightnessVisible = false;
                    break;
                }
                case 33:
                    // focus on the center of the preview
                    setCameraFocus(previewWidth / 2, previewHeight / 2, -1.0f, -1.0f);
                    break;
            }
        }
    }

    /**
     * Runs on its own thread for a slow high-quality shot: it packs the picture and the current
     * settings into a beauty message and hands it to the beauty thread.
     */
    private class CaptureTask implements Runnable {

        private byte[] cameraData;
        private int degreeLast;

        /**
         * The degree is fixed when the task is built, in onPictureTaken.
         */
        CaptureTask(byte[] imgData, int degree) {
            cameraData = imgData;
            degreeLast = degree;
        }

        @Override
        public void run() {
            // The geometry is snapshotted here, so openPreviewPage later uses values from the
            // capture.
            savePreviewParams();
            CameraCaptureData pathData = new CameraCaptureData();
            pathData.setImgData(cameraData);
            pathData.setCameraViewWH(new int[]{previewWidth, previewHeight});
            pathData.setCameraRealHeadMaskH(cameraRealHeadMaskH);
            pathData.setDegree(degreeLast);
            pathData.setScreenOrientation(screenOrientation);
            pathData.setFront(isFront);
            pathData.setFullRatio(isFullRatio);
            pathData.setSelfMirror(isSelfMirror);
            pathData.setCameraPreviewRatio(cameraPreviewRatio);
            BeautyMsg result = new BeautyMsg();
            result.cameraCaptureData = pathData;
            result.beautyData = BeautyShapeManager.getInstance().getCurrentShowTempBeautyData();
            result.shapeData = BeautyShapeManager.getInstance().getTempShapeData();
            result.filterRes = currentFilter;
            // Without a filter the strength is 80 and blur and vignette are off.
            result.filterAlpha = currentFilter == null ? 80 : currentFilter.m_alpha;
            result.isBlur = currentFilter == null ? false : currentFilter.m_blur;
            result.isDark = currentFilter == null ? false : currentFilter.m_vignette;
            result.isCacheOrgImg = false;
            // The beauty image is cached to a path only for source 1, matching message 24's path
            // branch.
            result.isCacheBeautyImg = getSaveBeautyGLImgPath();
            // This path neither saves the picture nor draws a watermark; the preview page receives
            // the processed image.
            result.isDealSave = false;
            result.isDrawWaterMark = false;
            // The beauty thread is started on the first such capture and reused until onPageClose
            // quits it.
            if (handlerThread == null) {
                handlerThread = new HandlerThread("beauty_thread");
                handlerThread.start();
                beautyHandler = new BeautyHandler(handlerThread.getLooper(), getContext(), uiHandler);
            }
            // Message 24 carries the BeautyMsg. MessageHandler handles 24 by opening the
            // preview.
            beautyHandler.obtainMessage(24, result).sendToTarget();
        }
    }
}
