/*
 * Hosts a camera page that has a photo mode (cameraMode 1) and a video mode (cameraMode 2). It
 * builds a render view, a full-screen touch container and a controller group with head, bottom and
 * mask controllers. Listener objects are wired into those controllers so user actions come back
 * here through them, through touch listeners and through a gesture detector. Filter, beauty, shape
 * and brightness changes reach the renderer as small reusable EffectTask objects queued on the
 * render view. Camera, recorder and screenshot events are moved onto the thread that built the
 * layout by a LayoutHandler, whose numbered messages drive focus, recording progress, filter list
 * delivery and the patch (preview correction) steps. State is kept in CameraConfig, in preferences
 * and in page values on the PageHost, so the page can restore filters, beauty data and composition
 * lines when it returns from another page.
 */
package com.elnenor.camera2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.annotation.WorkerThread;
import cn.garmevio.tianutils.DisplayUtils;
import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.beauty.data.IBeautyDataImpl;
import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.camera.CameraMaskController;
import com.elnenor.camera.CameraPathView;
import com.elnenor.camera.CameraConfig;
import com.elnenor.camera.CameraControllerGroup;
import com.elnenor.camera.CameraListener;
import com.elnenor.camera.LifecycleCallback;
import com.elnenor.camera.OrientationSensor;
import com.elnenor.camera.PanelCallback;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.filter.FilterBuilder;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.PositionIndexMap;
import com.elnenor.camera.site.CameraPageSite;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.widget.BrightnessBar;
import com.elnenor.camera.widget.CameraPermissionTip;
import com.elnenor.camera.widget.LineProgress;
import com.elnenor.cameralib.render.FaceDetectCallback;
import com.elnenor.cameralib.render.ScreenShotCallback;
import com.elnenor.framework.PageHost;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.gldraw.RenderManager;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.IFilterRes;
import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.TeachLineRes;
import com.elnenor.render.RenderThread;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.FileUtil;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;
import com.elnenor.videotemplatelibs.template.bean.MusicRhythmData;
import com.elnenor.videotemplatelibs.template.bean.MusicTemplateBean;
import com.elnenor.videotemplatelibs.template.bean.OrderType;
import com.elnenor.vlog.previewedit.data.CartoonAvatarManager;
import com.elnenor.vlog.previewedit.data.MusicSegment;
import com.elnenor.vlog.track.FaceDetectImage;
import com.elnenor.vlog.track.FaceTrackThread;
import com.elnenor.vlog.track.TrackOptions;
import com.elnenor.vlog.widget.LoadMode;
import com.elnenor.vlog.widget.MediaHandleDialog;
import app.media.RecordController;
import app.prefs.PrefsStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.text.TextUtils;
import app.storage2.media.VideoSizeProbe;
import cn.garmevio.tianutils.BitmapScaler;
import cn.garmevio.tianutils.FileUtils2;
import com.elnenor.beauty.data.IShapeDataImpl;
import com.elnenor.camera.CameraLayoutUtils;
import com.elnenor.render.RenderTask;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import androidx.annotation.MainThread;
import app.beauty.shape.ItemData;
import com.elnenor.beauty.data.BeautyUtils;
import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera.beautyShape.BeautyShapeView2;
import com.elnenor.camera.beautyShape.StylePagerInfo;
import com.elnenor.camera.widget.CameraFilterView;
import com.elnenor.camera21.R;
import com.elnenor.utils.ToastUtils;
import com.elnenor.vlog.album.VLogMediaActivity;
import android.graphics.Rect;
import android.os.Build;
import app.camera.callback.CameraCallback;
import app.camera.callback.CameraOpenListener;
import app.camera.engine.CameraThread;
import app.media.RecordListener;
import app.media.encoder.RecordFile;
import com.elnenor.camera.beautyShape.ShapeSPConfig;
import com.elnenor.camera.settings.CameraParams;
import com.elnenor.camera.ui.VLogAlbumView;
import com.elnenor.edit.widget.face.FaceFeatureCache;
import com.elnenor.render.CameraSurfaceView;
import com.elnenor.resource.AbsBaseRes;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.AppDirs;
import com.elnenor.utils.DimensionScaler;
import java.util.Locale;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.ViewGroup;
import androidx.annotation.StringRes;
import app.media.camera.callback.ValueCallback;
import app.camera.engine.RenderSource;
import app.util.time.TimeFormat;
import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.resource.BaseRes;
import com.elnenor.camera.ImageScaler;
import com.elnenor.camera.line.TeachLineCache;
import com.elnenor.camera.site.CameraPageDefaultSite;
import com.elnenor.camera2.widget.SlidingTabLayout;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.render.RenderParams;
import com.elnenor.setting.widget.UserModeDialog;
import com.elnenor.utils.AnimatorHelper;
import com.elnenor.utils.AudioRecordPermissionChecker;
import android.graphics.Point;
import android.view.SurfaceView;
import android.view.animation.Animation;
import com.elnenor.utils.BitmapFileUtils;
import com.elnenor.utils.DrawableUtils;
import com.elnenor.utils.ViewAnimUtils;
import java.nio.IntBuffer;
import android.graphics.BitmapFactory;
import android.os.Handler;
import cn.garmevio.framework.TempFileCache;
import com.elnenor.beauty.data.MakeUpsData2;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.image.CameraDataBuilder;
import com.elnenor.image.ImageEffectParams;
import com.elnenor.image.ImageFrame;
import com.elnenor.resource2.cache.ThemeTeachLineResManager;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.utils.TimeLogger;
import java.util.TimerTask;
import android.util.Pair;
import cn.garmevio.framework.EventHub;
import com.elnenor.album.storage.ImageSaveHelper;
import com.elnenor.camera.beautyShape.recycler.CircleBitmapMaker;
import com.elnenor.framework.AppCore;
import com.elnenor.framework.MyApplication;
import com.elnenor.resource.ThemeFilterResMgr;
import com.elnenor.setting.WatermarkItem;
import com.elnenor.setting.WatermarkList;
import com.elnenor.utils.AsyncRunner;
import com.elnenor.utils.ThreadPoolManager;
import com.tencent.bugly.crashreport.CrashReport;
import android.graphics.Matrix;
import android.view.KeyEvent;
import com.elnenor.resource.ResType;
import com.elnenor.resource.ResourceInitializer;
import com.elnenor.resource2.manager.ResManager;
import java.nio.Buffer;
import java.util.Iterator;
import android.graphics.RectF;
import android.os.Message;
import android.view.Window;
import com.elnenor.framework.IPageImpl;
import com.elnenor.home.share.HomeConfig;
import java.net.URLEncoder;

/**
 * Registers itself with the render thread as frame processor and screenshot callback
 * (bindRenderer) and with the camera thread as camera callback and open listener. Callbacks that
 * touch views forward their work through postDelayedOnUi or the LayoutHandler instead of changing
 * views directly.
 */
public class CameraLayout extends FrameLayout implements LifecycleCallback, FaceDetectCallback, ScreenShotCallback, CameraCallback, CameraOpenListener {

    /**
     * Static, so the value outlives one layout and is shared by every instance in the process. The
     * panel's tryToggle flips it; in video mode a shutter press with it on starts a three-second
     * countdown in handleShutterState instead of recording at once.
     */
    protected static boolean captureOnShutter;
    /**
     * Active camera id, compared against CameraInfo.CAMERA_FACING_BACK (0) and CAMERA_FACING_FRONT
     * (1). switchCamera flips it between 0 and 1, and restorePreviewState reloads it from the
     * stored id of the current mode.
     */
    protected static int cameraId;
    /**
     * Holds the photo ratio type: 0 is 9:16 (or the full screen ratio on long screens), 1 is 4:3
     * and 2 is 1:1, as updatePreviewLayout and applyTeachLine use it. It is stored under the
     * "previewRatio" key and defaults to 1.
     */
    protected static int cameraFacing = 1;
    /**
     * Flash mode used while cameraMode is 1; setCameraFlashMode picks it in photo mode. The values
     * handled in this class are "auto", "on", "off" and "torch".
     */
    protected static String flashMode = "off";
    /**
     * Flash mode sent to the camera while cameraMode is 2; the panel's showMessage writes it when
     * its hasText argument is true.
     */
    protected static String flashModeFront = "off";
    protected static int flashState;
    private float lastRightY;
    protected int surfaceWidth;
    /**
     * Picture shown by the patch flow: message 32 decodes the captured bytes into it and
     * showPatchView steps 2 and 5 put it into the patch image. resetCapture clears it, and
     * resumeCamera only steps the patch back while it is null.
     */
    protected Bitmap cachedBitmap;
    private float dragOffsetY;
    protected int surfaceHeight;
    private float touchStartX;
    /**
     * Read from CameraConfig.getDefaultFlag in refreshCameraConfig and passed as the third
     * argument of renderView.setPreviewSize on resume.
     */
    protected int displayMode;
    private float touchStartY;
    /**
     * Screen height minus the bottom of the preview rect. The touch filter also uses it: with tall
     * ratios a touch below bottomMaskHeight plus three quarters of pageHeight is swallowed.
     */
    protected int bottomMaskHeight;
    protected RecordController recorder;
    /**
     * Id of the view that currently owns a press, 0 when none. The first ACTION_DOWN or focus
     * event claims it and only the same view releases it, so two buttons can never both run their
     * press handling.
     */
    private int activeViewId;
    /**
     * Start value of the animatePreviewRatio interpolation; currentFilterIndex is its target.
     */
    protected int captureMode;
    /**
     * Top of the preview rect minus leftMaskWidth, recomputed by both layout methods. It is passed
     * to the recorder as its video offset, to setRatioAndOrientation, and as a build argument of
     * the captured photo.
     */
    protected int captureDelay;
    /**
     * Non-null only while a countdown runs; handleTouchDown cancels a running countdown and treats
     * that touch as a dismiss, and onBack cancels it before anything else.
     */
    protected Timer countdownTimer;
    private FrameLayout sliderLayout;
    protected int pageHeight;
    private TextView countdownText;
    protected int topMaskHeight;
    /**
     * Tip dialog of type 17, created once by showTipDialog and reused afterwards.
     */
    protected AlbumTipDialog albumPicker;
    protected int leftMaskWidth;
    /**
     * Created in initCameraState on the thread that builds the layout; every posted runnable and
     * numbered message goes through it, and release sets it to null so later posts are dropped.
     */
    protected LayoutHandler handler;
    /**
     * In message 39 decides whether the focus point of the rectangle is passed on or replaced by
     * -1 so that only metering is tried.
     */
    private boolean hasFocusRect;
    protected int bottomBarHeight;
    /**
     * Read and cleared by consumeTouch, so each gesture reports at most once.
     */
    private boolean gestureHandled;
    protected int lastBottomOffset;
    protected FrameLayout mCameraContainer;
    protected MyCameraRenderView renderView;
    protected ImageView flashIcon;
    protected int mOrientation;
    protected ImageView bottomIconView;
    protected BrightnessBar brightnessBar;
    /**
     * Created lazily by ensureAudioManager together with audioFocusListener; releaseAudio drops
     * it, and handleKeyEvent recreates it before changing the volume.
     */
    private AudioManager audioManager;
    protected CameraPermissionTip permissionTip;
    /**
     * True when music was playing and focus was requested; releaseAudioFocus abandons focus only
     * then, so focus is never abandoned that was not requested.
     */
    private boolean isAudioFocusLost;
    protected CameraControllerGroup cameraController;
    private AudioFocusListener audioFocusListener;
    protected CameraMaskController maskController;
    private LineProgress mLineProgress;
    protected CameraHeadController headController;
    private float lastLeftX;
    protected CameraBottomController bottomController;
    private float lastLeftY;
    /**
     * One reusable task per effect: each apply method writes the new value into its field and
     * re-queues the same object. A copy that runs late still reads the newest value because it is
     * the same object.
     */
    protected IntensityEffect levelRenderTask;
    protected String filterTag;
    protected ColorFilterEffect filterRenderTask;
    /**
     * Height over width of the preview, set by applyPreviewRatio. Thresholds elsewhere compare it
     * with 1.34 (taller than 4:3) and 1.78 (taller than 16:9).
     */
    private float aspectRatio;
    protected BeautyDataApplier beautyFilterItem;
    private OrientationSensor orientationSensor;
    protected ShapeDataOp shapeRenderTask;
    private GestureDetector gestureDetector;
    /**
     * Maps filter list positions to filter ids. switchFilterBySwipe builds it lazily from
     * filterItems; handlePageResult rebuilds it when the shop reports a refresh, and a user mode
     * change releases it.
     */
    protected PositionIndexMap filterAdapter;
    /**
     * Filter list shown in the filter panel. It is null until message 20 or handlePageResult
     * delivers it, and while null onPhotoTaken only shows the loading toast.
     */
    protected ArrayList<FilterAdapter.ItemInfo> filterItems;
    private PanelCallback panelCallback;
    protected String beautyTag;
    /**
     * Filter currently applied; setFilter and message 20 replace it and resumeCamera re-applies
     * it.
     */
    protected FilterRes2 currentFilter;
    private BeautyListener beautyListener;
    /**
     * Copied from SettingInfo.isAutoSave in initCameraState. When set, pictures go to
     * finishPhotoCapture and the gallery; when not, the preview is restarted after a capture and
     * the result opens in the editor.
     */
    protected boolean autoSave;
    protected boolean vignetteEnabled;
    private View.OnTouchListener touchListener;
    protected int cameraRotation;
    protected boolean blurEnabled;
    private View.OnTouchListener shutterTouchListener;
    private CameraPathView.OnPathActionListener pathListener;
    /**
     * Height over width of the video frame, derived from videoRatioType by setVideoRatioType;
     * updatePreviewLayout2 sizes the mask from it.
     */
    protected float previewRatio;
    /**
     * Target value of animatePreviewRatio; when it changes during a run the animation starts again
     * toward the new value.
     */
    protected int currentFilterIndex;
    public boolean hideAlbumPicker;
    /**
     * Time of the last shutter release or picture start, taken from System.currentTimeMillis.
     */
    long startTime;
    public boolean hideVideoAdd;
    private int previewWidth;
    public boolean hideFastTaken;
    private int previewHeight;
    public boolean hideRecordScreen;
    private int delayMillis;
    public boolean hideBeautyEntry;
    /**
     * Loader of the recorded clips for the video rhythm editor; created by loadVideoTracks,
     * interrupted and dropped when the loading dialog is cancelled.
     */
    private FaceTrackThread musicTrackLoader;
    private TeachLineRes teachLineRes;
    /**
     * Progress dialog of the clip loading and of user mode changes; showLoadingDialog creates it
     * once and dismissing sets it back to null.
     */
    private MediaHandleDialog vlogWidget;
    private ProgressDialog progressDialog;
    /**
     * Editor parameters kept while the page was paused when clip loading finished;
     * dispatchPendingParams opens the editor with them once and clears both fields.
     */
    @Nullable
    private HashMap<String, Object> pendingParams;
    private boolean hasPendingParams;
    protected String resolutionKey;
    protected String cameraModeTag;
    protected boolean enableOrientation;
    private int focusStatus;
    /**
     * Last skin level sent, in the range 0 to 0.4 (see onBrightnessChanged).
     */
    protected float brightnessValue;
    private FloatTask brightnessEffect;
    /**
     * ACTION_DOWN position of the current touch; on ACTION_UP onPreviewTouch compares it with the
     * release point to tell a horizontal swipe from a tap.
     */
    private float lastSwipeX;
    private float lastTouchY;
    public int selectedTab = 0;
    public boolean lockOrientation = false;
    public boolean isVideoSaved = false;
    public int openTabIndex = -1;
    protected boolean beautyEnabled = false;
    protected boolean isAutoFocus = true;
    protected boolean isPreviewReady = true;
    protected boolean captureEnabled = true;
    protected boolean isTouchEnabled = true;
    protected boolean fastCapture = false;
    protected boolean isCountingDown = false;
    protected boolean isBeautyMode = true;
    protected boolean isRecording = false;
    protected boolean canSwitchCamera = true;
    /**
     * Angle copied from the orientation sensor in onOrientationChanged; onShutterClick also stores
     * captureAngle into it when a photo starts.
     */
    protected int defaultCaptureAngle = 90;
    /**
     * Current mode: 1 photo, 2 video. Many methods branch on exactly these two values and do
     * nothing for others.
     */
    protected int cameraMode = 2;
    /**
     * Maximum encoder height as stored under "videoEncoderMaxHeight"; initVideoSettings fills it
     * and falls back to 1920.
     */
    protected int cameraState = 2;
    protected int cameraType = 3;
    /**
     * Written to CameraConfig as "cameraBeautyState" when the page is released; the panel's
     * onShutterReady resets it to -1.
     */
    protected int beautyState = -1;
    private SimpleCallback onClickBackListener;
    /**
     * Patch (preview correction) step: -1 means idle, other values are the steps of showPatchView.
     * Face detection, capture keys and isFreshState all require -1.
     */
    protected int captureState = -1;
    protected int cameraSceneId = -1;
    /**
     * Screen height over screen width, set once in initCameraState; used as the full-screen ratio,
     * for example 2400 / 1080 ≈ 2.22.
     */
    protected float zoomRatio = 1;
    protected int pictureWidth = CameraConfig.getDefaultPictureWidth();
    protected int pictureHeight = CameraConfig.getDefaultPictureHeight();
    protected int captureAngle = 90;
    protected int displayRotation = 90;
    protected float brightnessOffset = 0.0F;
    protected boolean hasPendingAction = false;
    protected boolean faceTrackPaused = false;
    /**
     * Volatile flag set at the end of the first onStart; until then onStart also schedules the
     * beauty page message 19 and the user mode check 21, so each is sent once.
     */
    protected volatile boolean busy = false;
    /**
     * Claimed with compareAndSet by the first preview frame, which then runs the one-time setup;
     * nothing in this class sets it back to false.
     */
    protected AtomicBoolean frameBusy = new AtomicBoolean(false);
    protected boolean cameraReady = false;
    /**
     * Set by onStart and cleared by the next preview frame, so the focus recenter and the fade of
     * the black overlay run once for each camera start.
     */
    protected AtomicBoolean readyFlag = new AtomicBoolean(true);
    protected boolean hasMoved = false;
    /**
     * When a preview frame finds it true it is cleared and that frame is processed as a picture; a
     * pause clears it so no stale request remains.
     */
    protected AtomicBoolean isFocusing = new AtomicBoolean(false);
    /**
     * Set while a captured picture is on its way to the editor; resumeCamera clears it and
     * re-enables capture on the controllers when it was still set.
     */
    protected AtomicBoolean isFlashPending = new AtomicBoolean(false);
    protected boolean isSwitching = false;
    protected boolean isCapturing = false;
    protected boolean capturing = false;
    protected boolean exiting = false;
    protected boolean isPaused = false;
    protected boolean isTakingPicture = false;
    protected boolean isSaving = false;
    protected int mTjId = -1;
    protected int frameCount = 0;
    protected int videoRatioType = 1;
    protected int bufferIndex = -1;
    /**
     * Extra values handed to the editor: sendCameraParams fills orientation, mask heights and
     * ratio, and setFilterIndex puts the theme id before opening the shop.
     */
    protected HashMap<String, Object> extraParams = new HashMap<>();
    protected int selectedFilterId = -1;
    /**
     * Style slider values restored from page data; passed to the beauty pager builder when the
     * beauty panel is rebuilt.
     */
    private float[] transformMatrix = null;
    /**
     * Frame id passed to the female beauty pager; initBeautyShape sets it to 36 for the default
     * makeup, -1 means none.
     */
    private int beautyShapeValue = -1;
    private int cameraSceneId1 = -1;
    private int cameraSizeFlag = 0;
    private int lastState = 0;
    @Size(2)
    private int[] previewSize = {Integer.MAX_VALUE, Integer.MAX_VALUE};
    private boolean isDestroyed = false;
    /**
     * Volatile because clip loading reads it from a posted runnable; true between pauseCamera and
     * resumeCamera, and it also makes pauseCamera run only once per pause.
     */
    private volatile boolean isAppPaused = false;
    private int bottomHeight = 0;
    private int autoFocusMode = 0;
    private int countdownSeconds = -1;
    private boolean lineMaskShown = false;
    private boolean forceRefresh = false;
    private boolean isTapActive = false;
    private boolean isLongPress = false;
    /**
     * Frame rate passed to the video rhythm editor with the loaded clips.
     */
    private int frameLimit = 25;
    /**
     * Recording state as the recorder callbacks set it: 0 idle, 1 preparing or file created, 3
     * session started, 5 prepared, 7 finished. Panels refuse to open in states 1 and 5.
     */
    private int recordState = 0;
    /**
     * Clips recorded on this page, in order; they are passed to the editors and restored by
     * restoreTempVideos.
     */
    ArrayList<VideoBean> tempVideoList = new ArrayList<>();
    /**
     * Gate read by isTipShowing; the brightness bar is only shown, dragged or hidden while it is
     * true.
     */
    boolean isTipShowingFlag = false;
    /**
     * Set when a touch only dismissed something (countdown, menu or panel); handleTap then skips
     * focus and touch capture for that touch.
     */
    boolean isAutoRotate = false;
    private int recordDuration = 0;
    private boolean handledFirstDetect = false;
    private boolean enablePhotoMask = false;
    private int clickInterval = 500;
    private int pendingRatioType = -1;
    private boolean isFrontFlash = false;
    @NonNull
    private PageHost<CameraPageSite> pageHost;
    private boolean isDestroyedFlag;

    /**
     * Order matters: pageManager must be set before initCameraState reads the user mode, and
     * initCameraState creates the listeners that initViews attaches to the views, so swapping the
     * last two calls would wire null listeners.
     */
    public CameraLayout(@NonNull Context context, @NonNull PageHost<CameraPageSite> pageHost) {
        super(context);
        this.pageHost = pageHost;
        this.pageManager = pageHost;
        isDestroyedFlag = false;
        // Clears the page's static back-press flag so a flag left by an earlier instance does not
        // apply to this one.
        CameraPageV3.backPressPending = false;
        setupAudioFocus();
        initCameraState();
        initViews();
    }

    /**
     * 根据比例解析相机比例类型
     */
    private int resolveRatioType(float ratio) {
        // Exact float comparisons only match because setVideoRatioType writes the same literals.
        // For example videoRatioType 4 writes 1.0F and returns 4, while 0.5625F returns 2 whatever
        // the type.
        if (ratio == 1.0F && videoRatioType == 4) {
            return 4;
        } else if (ratio == 1.3333334F && videoRatioType == 5) {
            return 5;
        } else if (ratio == 0.42553192F && videoRatioType == 3) {
            return 3;
        } else if (ratio == 0.5625F) {
            return 2;
        } else if (ratio == 1.7777778F) {
            return 1;
        } else if (!beautyEnabled) {
            return 1;
        } else {
            // 与屏幕比例一致时视为全屏
            if (ratio == DisplayUtils.screenHeight * 1.0f / DisplayUtils.screenWidth) {
                return 6;
            }
            return 7;
        }
    }

    /**
     * Runs as a render task queued by setupRenderCallback, so it executes with the render thread's
     * arguments; the manager is not used.
     */
    private void bindRenderer(RenderThread renderer, RenderManager manager) {
        if (renderer != null) {
            renderer.setFrameProcessor(this);
            renderer.setScreenShotCallback(this);
        }
    }

    // 隐藏拍摄提示视图，并记下它原先是否可见
    private void hidePatchTip(DialogInterface dialog) {
        if (headController != null) {
            View tipView = headController.getPatchCameraTipView();
            if (tipView != null) {
                // The tag records whether the view was VISIBLE before it is hidden, so the
                // earlier state can be restored later.
                tipView.setTag(Boolean.valueOf(tipView.getVisibility() == View.VISIBLE));
                tipView.setVisibility(View.GONE);
            }
        }
    }

    // 移除权限提示视图
    private void removePermissionTip() {
        if (permissionTip != null) {
            mCameraContainer.removeView(permissionTip);
            permissionTip.setCameraPermissionCallback(null);
            permissionTip = null;
        }
    }

    /**
     * Opens the editor with the picture as a Bitmap or as a file path, chosen by the result's
     * runtime type. Any other type adds neither key.
     */
    private void openBeautyPage(Object result, boolean fast) {
        // exiting makes onInterceptTouchEvent swallow touches while the editor opens; a page
        // opened from source 1 keeps touches enabled.
        exiting = true;
        if (getComeFrom() == 1) {
            exiting = false;
        }
        HashMap<String, Object> params = new HashMap<>();
        // Starts from extraParams, which sendCameraParams filled with orientation, mask heights
        // and ratio in prepare.
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        if (result instanceof Bitmap) {
            params.put("final_beauty_bmp", result);
        } else if (result instanceof String) {
            params.put("final_beauty_path", result);
        }
        params.put("is_fast_gl", fast);
        params.put("from_camera", true);
        // A copy is passed so later clearing of tempVideoList does not change what the editor
        // received.
        params.put("camera_preview_temp_video_list", new ArrayList<>(tempVideoList));
        pageHost.getSite().openEditPreview(getContext(), params);
    }

    private Object getSiteParam(String key) {
        PageHost<CameraPageSite> host = pageHost;
        return host.getPageData(key);
    }

    /**
     * Clip loading is skipped while a recording session is running (state 3). removeMissingVideos
     * returns false for an empty list or when every clip file is gone; in the last case it also
     * shows a dialog.
     */
    private void startVideoTrackLoad() {
        if (recordState == 3) {
            return;
        }
        if (!removeMissingVideos()) {
            return;
        }
        isSwitching = true;
        loadVideoTracks();
        isSwitching = false;
    }

    /**
     * 依据预览尺寸计算预览区域
     */
    private int[] calcPreviewRect(float ratio) {
        // Returns the video frame size for the given ratio; setRecordManagerVideoSize uses its two
        // values as width and height.
        return CameraConfig.computePreviewSize(ratio, previewWidth, previewHeight, isPreviewReady, resolutionKey);
    }

    // 快门按钮长按处理
    private boolean onShutterLongPress(View v) {
        // Long press counts only in video mode and only when the shutter owns the press
        // (activeViewId was set by its ACTION_DOWN).
        if (cameraMode == 2 && activeViewId == com.elnenor.camera21.R.id.iv_shutter) {
            if (isTabScrolling()) {
                return false;
            }
            // The flag makes the following ACTION_UP call finishLongPress, which stops the take,
            // instead of a normal click.
            isLongPress = true;
            handleShutterState();
        }
        // Returns false so the long click is not marked as consumed.
        return false;
    }

    // 初始化音频焦点监听
    private void setupAudioFocus() {
        // The manager and listener must exist before the music check; transient focus is requested
        // only when music is already playing, and that fact is stored for releaseAudioFocus.
        ensureAudioManager();
        isAudioFocusLost = audioManager.isMusicActive();
        if (isAudioFocusLost) {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * 加载视频轨道信息
     */
    private void loadVideoTracks() {
        // Works on a copy of the clip list so later changes to tempVideoList do not affect the
        // running load.
        ArrayList<VideoBean> videoList = new ArrayList<>(tempVideoList);
        TrackOptions options = new TrackOptions();
        // Stored theme and resource ids default to -1 when their keys were never written.
        int count = PrefsStore.isAbsent(getContext(), "saved_music_theme_id") ? -1 : PrefsStore.getInt(getContext(), "saved_music_theme_id");
        int index = PrefsStore.isAbsent(getContext(), "saved_music_res_id") ? -1 : PrefsStore.getInt(getContext(), "saved_music_res_id");
        options.count = count;
        options.index = index;
        musicTrackLoader = new FaceTrackThread(getContext(), options);
        // Listener callbacks are marked as worker thread callbacks; progress and completion are
        // posted to the UI through postLoadMode before touching the dialog.
        musicTrackLoader.setListener(new FaceTrackThread.TrackListener() {
            @Override
            public void onProgress3(FaceTrackThread loader, LoadMode mode, int progress) {
                postLoadMode(mode, progress);
            }

            @Override
            @WorkerThread
            public void onStart(FaceTrackThread loader) {
                // Shows the loading dialog on the UI thread; the avatar resources are prepared on
                // the calling thread.
                restartPreview2();
                CartoonAvatarManager.getInstance().prepareResources(getContext());
            }

            @Override
            @WorkerThread
            public void onComplete(FaceTrackThread loader, ArrayList<FaceDetectImage> images, MusicSegment music) {
                postLoadMode(LoadMode.process, 1);
            }
        });
        // Face checks are turned off for this load.
        musicTrackLoader.setCheckFaces(false);
        musicTrackLoader.startWithVideos(videoList);
    }

    /**
     * 关闭亮度调节
     */
    private void hideBrightnessBar() {
        // The bar is only hidden while the tip gate is open, matching the paths that show it.
        if (brightnessBar != null && isTipShowing()) {
            brightnessBar.applyVisibility(View.GONE);
        }
    }

    /**
     * Cancel button of the loading dialog; the dialog's own listener then tears down the loader.
     */
    private void onLoadingCancel(View v) {
        if (vlogWidget != null) {
            vlogWidget.cancelHandle();
        }
    }

    /**
     * The level is the filter strength; the annotation limits it to 0 to 100 but no clamping
     * happens here.
     */
    private void applyBeautyLevel(@IntRange(from = 0, to = 100) int level) {
        if (renderView != null) {
            if (levelRenderTask == null) {
                levelRenderTask = new IntensityEffect();
            }
            levelRenderTask.level = level;
            // Queued under filter type 2, the type IntensityEffect reports.
            renderView.queueRenderTask(levelRenderTask.getFilterType(), levelRenderTask);
        }
    }

    /**
     * true releases isLocked and hides the bottom bar through setBottomVisible(false); false locks
     * it and calls setBottomVisible(true). The mode parts update the line button in photo mode
     * when paused and the vlog button in video mode.
     */
    private void setControlsEnabled(boolean enabled) {
        if (enabled) {
            if (bottomController != null) {
                setBottomLocked(false);
                bottomController.setBottomVisible(false);
            }
            if (cameraMode == 1) {
                if (isPaused) {
                    setBottomBarEnabled(false);
                }
            } else if (cameraMode == 2) {
                if (bottomController != null) {
                    bottomController.updateVlogVisible(false);
                }
            }
        } else {
            if (bottomController != null) {
                setBottomLocked(true);
                bottomController.setBottomVisible(true);
            }
            if (cameraMode == 1) {
                if (isPaused) {
                    setBottomBarEnabled(true);
                }
            } else if (cameraMode == 2) {
                if (bottomController != null) {
                    bottomController.updateVlogVisible(true);
                }
            }
        }
    }

    /**
     * Created together so setupAudioFocus and releaseAudioFocus always pass a non-null listener.
     */
    private void ensureAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioFocusListener = new AudioFocusListener();
        }
    }

    /**
     * Releases both bottom panels so they are rebuilt on next open.
     */
    private void resetBottomController() {
        if (bottomController != null) {
            bottomController.releaseBeauty();
            bottomController.releaseFilter();
        }
    }

    /**
     * A null filter is still queued; ColorFilterEffect then passes null and turns teeth off.
     */
    private void applyFilterRes(FilterRes2 res) {
        if (renderView != null) {
            if (filterRenderTask == null) {
                filterRenderTask = new ColorFilterEffect();
            }
            filterRenderTask.colorFilter = res;
            renderView.queueRenderTask(filterRenderTask.getFilterType(), filterRenderTask);
        }
    }

    /**
     * Id -13 selects the head item of the filter list; its blur and dark flags are set from the
     * current toggles so the list head matches the applied filter.
     */
    private void updateHeadFilterState() {
        if (filterItems != null && filterItems.size() > 0) {
            FilterAdapter.ItemInfo item = FilterBuilder.findItemByResId(getContext(), filterItems, -13);
            if (item instanceof FilterAdapter.HeadItemInfo) {
                FilterAdapter.HeadItemInfo headItem = (FilterAdapter.HeadItemInfo) item;
                headItem.isSelectBlur = blurEnabled;
                headItem.isSelectDark = vignetteEnabled;
            }
        }
    }

    /**
     * 初始化美形与美妆数据
     */
    private void initBeautyShape() {
        // The makeup defaults run only while the host reports isReady false. On the first run
        // (preference flag absent) makeup type 35 is set, makeups are reset and frame 36 chosen;
        // afterwards frame 36 is chosen only while the default makeup is active.
        if (!pageHost.isReady()) {
            boolean flag = PrefsStore.isAbsent(getContext(), "camera_makeups_init_click");
            if (flag) {
                beautyShapeValue = 36;
                BeautyShapeManager.getInstance().setMakeUpsType(35);
                BeautyShapeManager.getInstance().resetMakeUpsToDefault();
            } else if (BeautyShapeManager.getInstance().isDefaultMakeUps()) {
                beautyShapeValue = 36;
            }
            // Storing the flag makes the first-run branch above happen once per install.
            PrefsStore.putFlag(getContext(), "camera_makeups_init_click");
        }
        // The same temporary data is sent both as shape data and as beauty data.
        IBeautyShapeDataImpl shape = BeautyShapeManager.getInstance().getTempShapeData();
        applyShapeData(shape);
        applyBeautyData(shape);
    }

    /**
     * The dialog is built once; it is not cancelable, so only its cancel button ends a load.
     */
    private void showLoadingDialog() {
        if (vlogWidget == null) {
            vlogWidget = new MediaHandleDialog(getContext());
            vlogWidget.setCancelListener(v -> onLoadingCancel(v));
            vlogWidget.setListener(musicRhythmListener);
            vlogWidget.setOnDismissListener(dismissListener);
            vlogWidget.setCancelable(false);
        }
        if (!vlogWidget.isShowing()) {
            vlogWidget.show();
        }
    }

    /**
     * Temporary makeups are merged into the shape data before it is queued, so the render side
     * receives beauty and makeups together.
     */
    private void applyBeautyData(IBeautyDataImpl shape) {
        if (renderView != null) {
            if (beautyFilterItem == null) {
                beautyFilterItem = new BeautyDataApplier();
            }
            if (shape != null) {
                BeautyShapeManager.getInstance().applyMakeUpsToShapeData(BeautyShapeManager.getInstance().getTempMakeUpsData(), shape);
            }
            beautyFilterItem.beautyData = shape;
            renderView.queueRenderTask(beautyFilterItem.getFilterType(), beautyFilterItem);
        }
    }

    /**
     * Marks on the page that a dialog closed, as the other dismiss listeners in this class do.
     */
    private DialogInterface.OnDismissListener dismissListener = dialog -> CameraPageV3.backPressPending = true;

    private MediaHandleDialog.HandleListener musicRhythmListener = new MediaHandleDialog.HandleListener() {
        @Override
        public void onStart(MediaHandleDialog dialog) {
        }

        // Tears down both the dialog and the loader so a later load starts fresh.
        @Override
        public void onCancel(MediaHandleDialog dialog) {
            if (vlogWidget != null) {
                vlogWidget.dismiss();
                vlogWidget = null;
            }
            if (musicTrackLoader != null) {
                musicTrackLoader.interrupt();
                musicTrackLoader.reset();
                musicTrackLoader = null;
            }
        }

        @Override
        public void onComplete(MediaHandleDialog dialog) {
            postRunnable(() -> submitRhythmData());
        }

        private void submitRhythmData() {
            // Returns quietly when the loader was cancelled or produced no images.
            if (musicTrackLoader == null) {
                return;
            }
            if (musicTrackLoader.getDetectImages() == null) {
                return;
            }
            ArrayList<FaceDetectImage> detectImages = musicTrackLoader.getDetectImages();
            ArrayList<Image> images = new ArrayList<>();
            int duration = 0;
            int count = detectImages.size();
            for (int i = 0; i < count; i++) {
                FaceDetectImage dot = detectImages.get(i);
                Image item = dot.getEx();
                // A trimmed clip (end > 0) counts its clip duration, otherwise duration minus
                // start. For clips (end 0, duration 4000, start 500) and (end > 0, clip duration
                // 2000) the total is 3500 + 2000 = 5500.
                duration += item.getEnd() > 0 ? item.getClipDuration() : item.getDuration() - item.getStart();
                images.add(item);
            }
            MusicRhythmData data = new MusicRhythmData();
            data.orderType = OrderType.ORDER;
            data.images = images;
            data.templateData = new MusicTemplateBean();
            HashMap<String, Object> params = new HashMap<>();
            params.put("preview_edit_video_data", data);
            params.put("preview_video_frame_rate", frameLimit);
            params.put("is_from_camera", true);
            MusicSegment music = musicTrackLoader.getMusicData();
            // Music is attached only when the file exists on disk.
            if (music != null && music.getRes() != null && FileUtil.isExistingFile(music.getRes().getMusicRes())) {
                MusicRes musicRes = music.getRes();
                data.templateData.music = musicRes.getMusicRes();
                int pos = music.getPosition();
                data.templateData.duration = pos;
                data.musicStartTime = 0;
                // Music length is the music position when it is positive and shorter than the
                // clips; with position 3000 and total 5500 it is 3000, with position 0 it is 5500.
                data.musicDuration = pos > 0 && duration > pos ? pos : duration;
            }
            if (music != null) {
                params.put("random_music_theme_id", music.getStartSecond());
                params.put("random_music_res_id", music.getSelectDuration());
            }
            if (vlogWidget != null) {
                vlogWidget.dismiss();
                vlogWidget = null;
            }
            // Any older pending parameters are dropped before this result is stored or opened.
            pendingParams = null;
            hasPendingParams = false;
            // 页面暂停时先保存参数，稍后再跳转
            if (isAppPaused) {
                hasPendingParams = true;
                pendingParams = params;
            } else {
                if (pageHost.getSite() != null) {
                    pageHost.getSite().openVlogPreviewEdit(getContext(), params);
                }
            }
            isSwitching = false;
        }
    };

    private void closeOpenPanel() {
        // Only acts when no video, picture or countdown is running; with a beauty or filter panel
        // open it hides the head tip instead of the controllers.
        if (!isRecordingVideo() && !isTakingPicture && !isCountingDown) {
            if (!bottomController.isBeautyShowing() && !bottomController.isFilterShowing()) {
                cameraController.setVisible(false);
            } else {
                headController.setTipVisible(false);
            }
        }
    }

    /**
     * Records one finished clip; onVideoStopped calls it only for a positive duration and a path.
     */
    private void addTempVideo(long duration, String path) {
        VideoBean bean = new VideoBean();
        bean.path = path;
        bean.duration = duration;
        if (tempVideoList != null) {
            tempVideoList.add(bean);
        }
    }

    /**
     * Brightness bar changes are turned into skin level through onBrightnessChanged.
     */
    private void initBrightnessBar() {
        if (brightnessBar != null) {
            brightnessBar.setOnProgressListener((progress, max) -> onBrightnessChanged(progress, max));
        }
    }

    /**
     * Runs on the render side: the manager switches first, then the controller group through
     * onUserModeChanged.
     */
    private void applyUserMode(AppUserMode mode, RenderThread renderer, RenderManager manager) {
        manager.onUserModeChanged(mode);
        onUserModeChanged(mode);
    }

    /**
     * Queued under filter type 10; FloatTask passes the value to setSkinLevel.
     */
    private void applyParamValue(float strength) {
        if (renderView != null) {
            if (brightnessEffect == null) {
                brightnessEffect = new FloatTask();
            }
            brightnessEffect.strength = strength;
            renderView.queueRenderTask(brightnessEffect.getFilterType(), brightnessEffect);
        }
    }

    /**
     * Both modes clear the tab strip margins.
     */
    private void resetPageLayout() {
        if (cameraMode == 2) {
            getIPageImpl().setTabStripMargins(0, 0, 0, 0);
        } else if (cameraMode == 1) {
            getIPageImpl().setTabStripMargins(0, 0, 0, 0);
        }
    }

    // 开始拖拽亮度调节
    private void startDragBrightness(float yParam) {
        // Dragging is only possible while the tip gate is open.
        if (!isTipShowing()) {
            return;
        }
        // Reads the exposure range once and makes the bar visible before the drag value is
        // applied.
        initBrightnessRange();
        brightnessBar.cancelHideAnimation();
        // The scroll distance is passed negated to the bar.
        brightnessBar.setDy(-yParam);
        flashIcon.setVisibility(GONE);
        bottomIconView.setVisibility(GONE);
        // Focus and metering icons are hidden while the bar is dragged.
        isTapActive = true;
    }

    /**
     * Sends shape data; its layer 4 is used by applyShapeData and applyFiltersToRenderView.
     */
    private static final class ShapeDataOp extends EffectTask {
        IShapeData shapeData;

        @Override
        public void apply(RenderThread renderer, RenderManager manager) {
            if (manager != null) {
                manager.setShapeData2(shapeData);
            }
        }

        public int getFilterType() {
            return 4;
        }

        public int getLayer() {
            return 4;
        }

        private ShapeDataOp() {
            super();
        }
}

    /**
     * Sends beauty data under filter type 3 and layer 3; run2 does the same work as apply.
     */
    private static final class BeautyDataApplier extends EffectTask {
        IBeautyData beautyData;

        @Override
        public void apply(RenderThread renderer, RenderManager manager) {
            if (manager != null) {
                manager.setBeautyData(beautyData);
            }
        }

        public int getFilterType() {
            return 3;
        }

        private BeautyDataApplier() {
            super();
        }

        public int getLayer() {
            return 3;
        }

        @Override
        public void run2(RenderThread t, RenderManager mgr) {
            if (mgr != null) {
                mgr.setBeautyData(beautyData);
            }
        }
}

    /**
     * Sends the filter strength (0 to 100) under filter type 2.
     */
    protected static class IntensityEffect extends EffectTask {
        /**
         * 滤镜的强度 0~100
         */
        @IntRange(from = 0, to = 100)
        public int level;

        @Override
        public void apply(RenderThread renderer, RenderManager manager) {
            if (manager != null) {
                manager.setFilterResAlpha(level);
            }
        }

        public int getFilterType() {
            return 2;
        }

        protected IntensityEffect() {
            super();
        }

        public int getLayer() {
            return 2;
        }

        @Override
        public void run2(RenderThread t, RenderManager mgr) {
            if (mgr != null) {
                mgr.setFilterResAlpha(this.level);
            }
        }
}

    /**
     * Sends the color filter and turns teeth on only when the filter is an IFilterRes with blur
     * set; a null filter turns teeth off.
     */
    private static class ColorFilterEffect extends EffectTask {

        public IColorFilterRes colorFilter;

        @Override
        public void apply(RenderThread renderer, RenderManager manager) {
            if (manager != null) {
                manager.setColorFilterRes(colorFilter);
                manager.setTeethEnable(colorFilter instanceof IFilterRes && ((IFilterRes) colorFilter).getBlur());
            }
        }

        public int getFilterType() {
            return 1;
        }

        private ColorFilterEffect() {
            super();
        }

        public int getEffectType() { return 1; }

        @Override
        public void run2(RenderThread t, RenderManager mgr) {
            if (mgr != null) {
                mgr.setColorFilterRes(this.colorFilter);
                IColorFilterRes filter = this.colorFilter;
                mgr.setTeethEnable(filter instanceof IFilterRes && ((IFilterRes) filter).getBlur());
            }
        }
}

    /**
     * Skin level task; strength is volatile so a value written on the UI thread is seen by the
     * thread that runs the task.
     */
    private static class FloatTask extends EffectTask {
        public volatile float strength;

        @Override
        public void apply(RenderThread renderer, RenderManager manager) {
            if (manager != null) {
                manager.setSkinLevel(strength);
            }
        }

        public int getFilterType() {
            return 10;
        }

        private FloatTask() {
            super();
        }

        @Override
        public void run2(RenderThread t, RenderManager mgr) {
            if (mgr != null) {
                mgr.setSkinLevel(this.strength);
            }
        }
}

    /**
     * Passed to request and abandon focus; focus changes are ignored.
     */
    private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int i) {
            // 不需要处理
        }
}

    /**
     * Listener given to the controller group; onBeautyIndexChanged opens the beauty panel on a
     * tab, and message 19 calls it for page ids 1, 2 and 16.
     */
    private interface BeautyListener extends CameraListener {

        void onBeautyIndexChanged(int index);
}

    // region Constants - 静态常量
    protected static int filterId;  // 闪光灯模式
    // endregion

    private TeachLineRes teachLine;  // 滑动指示器位置
    @NonNull
    private PageHost<CameraPageSite> pageManager;                              // 消息处理Handler

    private int lastFocusMode;

    /**
     * Reads the video bitrate limit and display flag, sets the mode for the layout utilities,
     * resets the rotation to 0, and relays the preview out for the current mode before reattaching
     * the brightness listener.
     */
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
        initBrightnessBar();
    }



    /**
     * 加载遮罩图片
     *
     * @param picLocation 遮罩图片路径
     */
    private void loadMaskImage(String picLocation) {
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
                            // Front camera images are transformed by BitmapScaler.transform before
                            // display.
                            if (isFrontCamera) {
                                bitmap = BitmapScaler.transform(bitmap, 90, 0, -1.0f, -1, -1, Bitmap.Config.ARGB_8888);
                            }
                            // The load may finish after the mask was released, so the target is
                            // checked again.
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


    /**
     * Added at the shape task's own layer (4) rather than queued by filter type.
     */
    private void applyShapeData(IShapeDataImpl shapeData) {
        if (renderView != null) {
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
        // Removes a pending message 20 so a list from an earlier request cannot replace the one
        // this call will deliver.
        removeMessages(20);
        AppUserMode userMode = pageManager.getAppuserMode();
        FilterRes2 filter = FilterBuilder.getFilterById(getContext(), userMode, filterId);

        // An unknown id falls back to the original filter, which is applied at once without a name
        // hint.
        if (filter == null) {
            filter = FilterBuilder.createOriginalFilter();
        }
        setFilter(filter, false);

        // The list is built off the main thread and delivered back through message 20 carrying the
        // id and the scroll flag.
        Runnable runnable = () -> showUserModeFilters(userMode, filterId, isUpdate);
        if (FileUtils2.isMainThread()) {
            new Thread(runnable).start();
        } else {
            runnable.run();
        }
    }

    /**
     * Reads the stored photo ratio type into cameraFacing and the video ratio type into
     * videoRatioType and previewRatio.
     */
    private void initVideoSettings() {
        //初始化数据
        this.cameraFacing = CameraConfig.getInt(getContext(), "previewRatio");
        setVideoRatioType(CameraConfig.getInt(getContext(), "videoRatioType"));
        // Seeds default filter ids for both user modes when their keys were never written.
        if (CameraConfig.isKeyAbsent(getContext(), "male_cameraFilterId")) {
            filterId = 69515;
            CameraConfig.getInstance().putInt(getContext(), (Object) "male_cameraFilterId", filterId);
        }

        if (CameraConfig.isKeyAbsent(getContext(), "cameraFilterId")) {
            filterId = 50445;
            CameraConfig.getInstance().putInt(getContext(), (Object) "cameraFilterId", filterId);
        }

        // isReady selects the male key here, as saveFilterId does when writing it.
        if (pageManager.isReady()) {
            filterId = CameraConfig.getInt(getContext(), "male_cameraFilterId");
        } else {
            filterId = CameraConfig.getInt(getContext(), "cameraFilterId");
        }

        this.lastState = CameraConfig.getInt(getContext(), "videoEncoderMaxWidth");
        this.cameraState = CameraConfig.getInt(getContext(), "videoEncoderMaxHeight");
        int sizeVer = CameraConfig.getInt(getContext(), "videoEncoderSizeVer");
        // Probes encoder sizes when a stored size is missing (negative) or the size version is
        // below 1; the version is written before the probe so an exception does not make the probe
        // run again.
        if (lastState < 0 || cameraState < 0 || sizeVer < 1) {
            CameraConfig.getInstance().putInt(getContext(), (Object) "videoEncoderSizeVer", 1);
            VideoSizeProbe videoSizeProbe = new VideoSizeProbe();
            try {
                videoSizeProbe.detect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            VideoSizeProbe.ProbeResult result = videoSizeProbe.getResult();
            if (result != null) {
                int[] videoSize = result.pickSize(result.sizes);
                if (videoSize != null && videoSize.length == 2) {
                    // The probe's first value becomes cameraState and its second lastState.
                    this.cameraState = videoSize[0];
                    this.lastState = videoSize[1];
                }
            }
            // With no usable probe result the defaults are 1080 for lastState and 1920 for
            // cameraState.
            if (lastState <= 0 || cameraState <= 0) {
                lastState = 1080;
                cameraState = 1920;
            }
            CameraConfig.getInstance().putInt(getContext(), (Object) "videoEncoderMaxWidth", lastState);
            CameraConfig.getInstance().putInt(getContext(), (Object) "videoEncoderMaxHeight", cameraState);
        }
    }

    // region Business Logic - 业务逻辑
    private void onUserModeChanged(AppUserMode userMode) {
        if (cameraController != null) {
            cameraController.applyUserMode(userMode);
        }
    }

    /**
     * Moves the focus icon (flashIcon) to centre on the touch. With a previous point and no drag
     * it animates over 150 ms, otherwise it jumps.
     */
    private void animateLeftIndicator(float x, float y) {
        if (lastLeftX != 0 && !isFrontFlash && !dragHandled) {
            final int startLeft = flashIcon.getLeft();
            final int stopTop = flashIcon.getTop();
            AnimUtils.animateFloat(150L, 0.0f, 1.0f, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    FrameLayout.LayoutParams layoutParams = (LayoutParams) flashIcon.getLayoutParams();
                    // Margin interpolation: with x 500, icon width 100 and startLeft 200, value
                    // 0.5 gives (450 - 200) * 0.5 + 200 = 325. Negative right and bottom margins
                    // keep the icon full size near the screen edges.
                    layoutParams.setMargins((int) ((x - flashIcon.getWidth() / 2f - startLeft) * value + startLeft), (int) ((y - flashIcon.getHeight() / 2f - stopTop) * value + stopTop), -DisplayUtils.screenWidth, -DisplayUtils.screenHeight);
                    flashIcon.requestLayout();
                }
            });
        } else {
            FrameLayout.LayoutParams layoutParams = (LayoutParams) flashIcon.getLayoutParams();
            layoutParams.setMargins((int) (x - flashIcon.getWidth() / 2f), (int) (y - flashIcon.getHeight() / 2f), -DisplayUtils.screenWidth, -DisplayUtils.screenHeight);
            flashIcon.setLayoutParams(layoutParams);
        }
        // The last point is kept for message 23, which sends it to sendFocusCoordinate.
        lastLeftX = x;
        lastLeftY = y;
    }

    /**
     * Starts the bar's hide animation only while the tip gate is open.
     */
    private void refreshBrightnessBar() {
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

        if (!resetFilter && filterAlpha != -1 && currentFilter != null) {
            currentFilter.setAlpha(filterAlpha);
        } else if (currentFilter != null) {
            filterAlpha = currentFilter.getAlpha();
        }
        if (currentFilter != null) {
            currentFilter.m_blur = blurEnabled;
            currentFilter.m_vignette = vignetteEnabled;
            // A filter with a tip shows it once in photo mode: the flag is cleared and the tip
            // posted after 300 ms.
            if (currentFilter.m_has_tips && cameraMode == 1) {
                currentFilter.m_has_tips = false;
                postDelayedOnUi(() -> showContrastTip(), 300L);
            }
        }
        applyFilterRes(currentFilter);
    }

    /**
     * Same as animateLeftIndicator for the metering icon (bottomIconView); the last x is kept in
     * dragOffsetY and the last y in lastRightY, which message 23 reads.
     */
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
        dragOffsetY = x;
        lastRightY = y;
    }


    /**
     * Refreshes the bottom mode and hides the vlog button.
     */
    private void resetBottomPanel() {
        bottomController.refreshCurrentMode();
        bottomController.updateVlogVisible(false);
    }

    // endregion

    // region Touch Handling - 触摸事件处理
    private void handleTouchDown(float x, float y) {
        isFrontFlash = false;
        dragHandled = false;
        isAutoRotate = false;

        // A touch that cancels a countdown or closes a menu or panel sets isAutoRotate and stops
        // here; handleTap then ignores that touch.
        if (countdownTimer != null) {
            isAutoRotate = true;
            cancelCountdown();
        }
        if (headController.hideMenu()) {
            isAutoRotate = true;
        }
        if (headController.hideOpenedPanel()) {
            isAutoRotate = true;
        }
        if (isAutoRotate) {
            return;
        }
        // With the icons still showing, their fade is stopped and they are shown again; the focus
        // icon only on the back camera.
        if (flashIcon.getVisibility() == VISIBLE || bottomIconView.getVisibility() == VISIBLE) {
            if (flashIcon.getAnimation() != null) {
                flashIcon.getAnimation().setAnimationListener(null);
                flashIcon.clearAnimation();
            }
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
            // Touching the metering icon starts a metering drag (dragHandled); touching the
            // visible focus icon starts a focus drag (isFrontFlash). handleTouchMove reads these
            // flags.
            if (NetworkUtils.isPointInView(bottomIconView, x, y)) {
                isFrontFlash = false;
                dragHandled = true;
            } else if (NetworkUtils.isPointInView(flashIcon, x, y) && flashIcon.getVisibility() == VISIBLE) {
                isFrontFlash = true;
                dragHandled = false;
            }
        }
    }

    /**
     * Queues bindRenderer on the render side, then the preview transform.
     */
    private void setupRenderCallback() {
        queueRenderTask((RenderTask<RenderManager>) (renderThread, renderManager) -> {
            bindRenderer(renderThread, renderManager);
        });
        bindPreviewCallback();

    }

    /**
     * Clears a pending composition line.
     */
    private void updateTeachState() {
        if (hasPendingAction) {
            resetSelectedLine();
        }
    }

    /**
     * Photo mode: a pending line shows the line UI, an unapplied line is applied, no line resets
     * the line button. Video mode always leaves line mode and updates the line state.
     */
    private void updateBottomPanel() {
        if (cameraMode == 1) {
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
        // While an icon is dragged, pending focus (23) and recenter (33) messages are removed so
        // they cannot fire mid-drag.
        if (isFrontFlash || dragHandled) {
            hasMoved = true;
            if (handler != null) {
                removeMessages(23);
                removeMessages(33);
            }
            if (dragHandled) {
                // On the front camera both drags move the metering icon and hide the focus icon;
                // on the back camera the focus drag moves the focus icon.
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

            // Focus is sent 300 ms after the last move, so it applies once the drag settles.
            if (handler != null) {
                removeMessages(23);
                sendDelayedMessage(23, 300L);
            }
        } else if (!isFrontFlash && !dragHandled) {
            // Without an icon drag, a mostly vertical scroll drags the brightness bar.
            if (Math.abs(dy) > Math.abs(dx)) {
                startDragBrightness(dy);
            }
        }
    }
    /**
     * Shape task reused by applyShapeData; null until first use.
     */
    protected ShapeDataOp shapeFilterItem;   // 显示模式
    protected int previewHeight2 = CameraConfig.getMaxVideoBitrate();    // 是否有待处理的操作（教学线）
    /**
     * Saved filter strength; -1 means none saved, and restoreFilterState then records the filter's
     * own alpha.
     */
    protected int filterAlpha = -1;
    // 触摸手势标志
    private boolean dragHandled = false;
    /**
     * Reset from the GPU level on the first preview frame: 25 below level 2, 18 at level 2 and 15
     * above.
     */
    private int defaultAlpha    = 25;
    /**
     * True while a video take is running; double tap, the done button and the vlog button check
     * it, and the recorder callbacks clear it.
     */
    boolean isAnimating = false;
    /**
     * True on the front camera; set by switchCamera and applyPreviewRatio, it selects mirror,
     * rotation and mask image transforms.
     */
    private boolean isFrontCamera = false;
    /**
     * Countdown length in seconds for photo mode, set by the panel's setIndex; 0 means no
     * countdown.
     */
    protected static int cameraModeIndex;
    protected int cameraFeatures;
    private boolean fullscreenDisabled;
    protected boolean flashLightOn;
    private OnTouchListener gridTouchListener;
    protected int beautyLevel;
    protected String cameraTag;
    protected String cameraSceneName;
    protected boolean isTouchLocked = false;
    protected boolean firstPatch = true;
    protected boolean autoFocusEnabled = false;
    protected boolean flashEnabled = true;
    protected int lastCameraMode = 2;
    protected int captureQuality = 3;
    protected int beautyShapeType = -1;
    protected int beautyShapeIndex = -1;
    protected int selectedLineId = -1;
    protected boolean isRecordPending = false;
    private int filterValue = -1;
    private boolean isFilterLoading = false;
    private int frameHeight = 0;

    /**
     * Filter strength task at layer 2.
     */
    protected static class FilterAlphaOp extends EffectTask {
        @IntRange(from = 0L, to = 100L)
        public int alpha;

        protected FilterAlphaOp() {
            super();
        }

        @Override
        public void apply(RenderThread thread, RenderManager manager) {
            if (manager != null) {
                manager.setFilterResAlpha(alpha);
            }
        }

        public int getLayer() {
            return 2;
        }
    }

    private interface PreviewCaptureCallback {
        @MainThread
        void onCaptured(Bitmap bitmap);

        @MainThread
        void prepare();
    }

    /**
     * Each listener is built once; the null checks keep repeated calls from replacing objects
     * already attached to views.
     */
    private void initListeners() {
            if(panelCallback == null){
                panelCallback = new PanelCallback() {
                    @Override
                    public boolean tryToggle(boolean b) {
                        hideTipViews();
                        // Flips the static countdown-on-shutter flag and shows its state;
                        // returning false leaves the caller's own toggle handling in place.
                        captureOnShutter = !captureOnShutter;
                        showMaskHint(getResources().getString(captureOnShutter ?
                                R.string.camera_record_countDown_on : R.string.camera_record_countDown_off));
                        return false;
                    }

                    @Override
                    public void setIndex(int index) {
                        hideTipViews();
                        // The index is stored as the countdown length in seconds; 0, 1, 2, 3 and
                        // 10 show a hint, other values are stored without one.
                        cameraModeIndex = index;
                        switch (index) {
                            case 0:
                                showMaskHint(getContext().getString(R.string.camera_time_off_tip));
                                break;
                            case 1:
                                showMaskHint(getContext().getString(R.string.camera_time_1_tip));
                                break;
                            case 2:
                                showMaskHint(getContext().getString(R.string.camera_time_2_tip));
                                break;
                            case 3:
                                showMaskHint(getContext().getString(R.string.camera_time_3_tip));
                                break;
                            case 10:
                                showMaskHint(getContext().getString(R.string.camera_time_10_tip));
                                break;
                        }
                    }

                    @Override
                    public boolean isCountdownOn() {
                        return captureOnShutter;
                    }

                    @Override
                    public void setRecording(boolean b) {

                        // Photo and video mode use different resources; true shows it centered,
                        // false as a long toast.
                        if (cameraMode == 1) {
                            if (b) {
                                showErrorRes(R.string.拍照_拍照页_镜头设置);
                            } else {
                                showPageTitle(R.string.拍照_拍照页_镜头设置);
                            }

                        } else {
                            if (cameraMode == 2) {
                                if (b) {
                                    showErrorRes(R.string.拍照_视频页_镜头设置);
                                } else {
                                    showPageTitle(R.string.拍照_视频页_镜头设置);
                                }
                            }
                        }

                    }

                    @Override
                    public void onCancel() {
                        hideTipViews();
                        showMoreSettings();

                    }

                    @Override
                    public void onSelect(int id) {
                        hideTipViews();
                        // The id is the photo ratio type; the preview is relaid out, the mask
                        // animates and the settings are saved.
                        cameraFacing = id;
                        updatePreviewLayout();
                        onCameraFacingChanged();
                        saveCameraSettings();
                    }

                    @Override
                    public void onReset() {

                    }

                    @Override
                    public void showMessage(String text, boolean hasText) {
                        // hasText false sets the photo flash mode, true the video one. needFlush
                        // is true only when the mode actually changed.
                        if (!hasText) {
                            boolean needFlush = !flashMode.equals(text);
                            flashMode = text;
                            // The mode is stored even when empty, but only a non-empty mode shows
                            // a hint and reaches the camera.
                            if (!TextUtils.isEmpty(text)) {
                                if ("auto".equals(flashMode)) {
                                    showMaskHint(getContext().getString(R.string.camera_flash_auto));
                                } else if ("on".equals(flashMode)) {
                                    showMaskHint(getContext().getString(R.string.camera_flash_on));
                                } else if ("off".equals(flashMode)) {
                                    showMaskHint(getContext().getString(R.string.camera_flash_off));
                                } else if ("torch".equals(flashMode)) {
                                    showMaskHint(getContext().getString(R.string.camera_flash_torch));
                                }
                                setCameraFlashMode(needFlush);
                            }
                        } else {
                            boolean needFlush = !flashModeFront.equals(text);
                            flashModeFront = text;
                            setCameraFlashMode(needFlush);

                        }
                    }

                    @Override
                    public boolean isReady() {
                        // Capture is allowed once a preview frame has arrived (onPreviewData sets
                        // captureEnabled).
                        return captureEnabled;
                    }

                    @Override
                    public int getCount() {
                        return cameraFacing;
                    }

                    @Override
                    public int getCurrentIndex() {
                        return videoRatioType;
                    }

                    @Override
                    public void onShutterReady() {
                        beautyState = -1;
                    }

                    @Override
                    public boolean isPanelOpen() {
                        hideTipViews();
                        // A panel may open only while the tab strip is still and no patch, music
                        // or exit is in progress.
                        return !isTabScrolling() && isFreshState();
                    }

                    @Override
                    public void onPanelReset() {
                        // A gesture still in progress is ended and nothing else happens.
                        if (checkTouchRelease()) {
                            return;
                        }
                        if (hasPendingAction) {
                            resetSelectedLine();
                        }
                        resetPatchState();
                    }

                    @Override
                    public void onPanelShow() {
                        onSettingPanelShown();
                    }

                    @Override
                    public boolean isLocked() {
                        return !checkTouchRelease();
                    }

                    @Override
                    public void setPanelHeight(int h) {
                        // The argument is the video ratio type; the preview is relaid out in both
                        // layouts, the recorder size recomputed, and the ratio saved.
                        setVideoRatioType(h);
                        relayoutPreview();
                        updateRecordFrame();
                        setRecordManagerVideoSize(true);
                        onVideoRatioChanged();
                        saveCameraSettings();
                    }

                    @Override
                    public void onFocusChanged(View v, boolean hasFocus) {
                        // Same ownership rule as activeViewId: the first view to gain focus claims
                        // it and only that view releases it.
                        if (hasFocus && activeViewId == 0) {
                            activeViewId = v.getId();
                        } else if (!hasFocus && v.getId() == activeViewId) {
                            activeViewId = 0;
                        }

                    }

                    @Override
                    public void setLocked(boolean lock) {
                        // Fast capture skips the effect pass when a picture is taken.
                        fastCapture = lock;
                        refreshState();
                        saveCameraSettings();
                    }

                    @Override
                    public boolean isEnabled() {
                        return !checkTouchRelease();
                    }

                    @Override
                    public void onUserModeChanged(@NonNull AppUserMode mode) {
                        hideTipViews();
                        getIPageImpl().onUserModeChanged(mode);
                    }

                    @Override
                    public void setMirror(boolean locked) {
                        // Touch capture: a tap on the preview takes a photo (see handleTap).
                        isTouchLocked = locked;
                        showMaskHint(getContext().getString(isTouchLocked ?
                                R.string.camera_touch_take_on : R.string.camera_touch_take_off));
                        onTouchCaptureChanged();
                        saveCameraSettings();
                    }

                    // The size button (画幅), once the settings panel is closed: its sizes' menu.
                    @Override
                    public void onClose() {
                        headController.showOrHideOptions();
                    }

                    @Override
                    public void onBack() {
                        if (onClickBackListener != null) {
                            // Forwards to the listener set by setOnClickBackListener, if any.
                            onClickBackListener.onCallback();
                        }
                    }

                    @Override
                    public void onPanelHide() {
                        hideTipViews();
                    }

                    @Override
                    public boolean hasNext() {
                        return captureOnShutter;
                    }

                    @Override
                    public void showView(View v, boolean visible) {
                        onFocusChanged(v, visible);
                    }

                    @Override
                    public View getContentView() {
                        return getScrollTabView();
                    }
                };
            }

        if (beautyListener == null) {
            beautyListener = new BeautyListener() {
                @Override
                public void setFilterVisible(boolean b) {
                    hideTipViews();
                }

                // Opens the beauty panel at a tab index; ignored while recording is preparing or
                // prepared (states 1 and 5).
                @Override
                public void onBeautyIndexChanged(int index) {
                    hideTipViews();
                    if ((recordState == 5) || (recordState == 1)) {
                        return;
                    }
                    if (bottomController != null) {
                        if (cameraMode == 2) {
                            showToastRes(R.string.拍摄页_拍视频主页面_打开美颜风格);
                        } else if (cameraMode == 1) {
                            showToastRes(R.string.拍摄页_拍照页_打开美颜风格);
                        }
                        // Closes any head menu or panel first.
                        isHeadBusy();
                        BeautyShapeView2 beautyShapeView = bottomController.beautyShapeView;
                        // The panel is rebuilt when missing or built for another user mode.
                        if (beautyShapeView == null ||
                                beautyShapeView.getTabUIConfig().getUserMode() != pageManager.getAppuserMode()) {

                            bottomController.releaseBeauty();

                            AppUserMode appuserMode = pageManager.getAppuserMode();
                            StylePagerInfo.PagerBuilder builder = new StylePagerInfo.PagerBuilder();
                            // Male mode shows tabs 1 and 2; otherwise tabs 1, 4 and 2 are shown.
                            if (appuserMode == AppUserMode.male) {
                                builder.addTabFlag(1);
                                builder.addTabFlag(2);
                            } else {
                                builder.addTabFlag(1);
                                builder.addTabFlag(4);
                                builder.addTabFlag(2);

                            }
                            // a stored shape type makes the pager open on tab 2
                            if (beautyShapeType != -1) {
                                index = 2;
                            }
                            builder.setIndex(beautyShapeType);
                            if (transformMatrix != null) {
                                builder.setValues(transformMatrix);
                            }
                            builder.setCount(beautyShapeIndex);


                            StylePagerInfo info;
                            if (appuserMode == AppUserMode.female) {
                                int makeUpsType = BeautyShapeManager.getInstance().getMakeUpsType();
                                builder.setStyleId(makeUpsType);
                                if (beautyShapeValue != -1) {
                                    builder.setFrameId(beautyShapeValue);
                                }
                            }
                            // Index to selection: 1 selects 1, 16 selects 4 in female mode, 2
                            // selects 2; other indexes leave the builder's default.
                            if (index == 1) {
                                builder.setSelection(1);
                            } else if (index == 16 && appuserMode == AppUserMode.female) {
                                builder.setSelection(4);
                            } else if (index == 2) {
                                builder.setSelection(2);
                            }
                            info = builder.build(getContext(), pageManager.getAppuserMode());
                            bottomController.initBeautyView(info);
                        }

                        if (bottomController.beautyShapeView != null) {
                            bottomController.showBeauty();
                        }
                    }

                    // Marks the bottom panel open through isLocked.
                    setBottomPanelOpen(true);

                }

                @Override
                public void onResetState() {
                    hideTipViews();
                    resetSelectedLine();
                }

                @Override
                public void onReady() {
                    // Opening the template panel is blocked while recording is preparing or
                    // prepared.
                    if (recordState != 5 && recordState != 1) {
                        isHeadBusy();
                        openTemplatePanel();
                    }
                }

                @Override
                public void onRandomClick() {
                    if (bottomController != null) {
                        CameraFilterView filterView = bottomController.filterView;
                        if (filterView != null) {
                            // Picks a random filter in the filter view when it exists.
                            filterView.selectRandomFilter();
                        }
                    }
                }

                @Override
                public void onSeekChanged(ItemData.Item item, float progress, boolean fromUser, boolean isZip) {
                    hideTipViews();
                }

                @Override
                public void onSeekValueChanged(ItemData.Item item, float value, boolean fromUser, boolean isZip) {

                }

                @Override
                public void onItemSelected(ItemData.Item item, int groupIndex, int itemIndex) {
                    if (item != null) {
                        int index = item.index;
                    }
                }

                @Override
                public void onItemChanged(ItemData.Item item, int position) {
                    hideTipViews();
                }

                @Override
                public boolean isBusy() {
                    return !isTabScrolling() && isFreshState();
                }

                @Override
                public void onReset() {
                    showMaskHint(getResources().getString(R.string.camera_page_reset_beauty_shape_data));
                }

                @Override
                public void onPrepare() {
                    CameraPageV3.beautyTouched = true;
                    hideTipViews();
                    // Touching beauty hides the page guide if it is showing.
                    if (getIPageImpl().isGuideShowing()) {
                        getIPageImpl().hideGuide();
                        getIPageImpl().setGuideVisibility(View.GONE);
                    }
                }

                @Override
                public void setEnabledState(boolean enabled) {
                    beautyEnabled = enabled;
                    hideTipViews();
                    if (renderView != null) {
                        // Enabling posts new tasks whose data fields are left null. Disabling
                        // re-posts the stored beautyFilterItem and shapeFilterItem at their own
                        // layers, when they exist.
                        if (enabled) {
                            renderView.postTask(new BeautyDataApplier());
                            renderView.postTask(new ShapeDataOp());
                        } else {
                            applyFiltersToRenderView();
                        }
                    }
                }

                @Override
                public void onItemSelected(int alpha) {
                    // The filter strength is kept so restoreFilterState can restore it, written
                    // into the current filter, and sent to the renderer.
                    filterAlpha = alpha;
                    if (currentFilter != null) {
                        currentFilter.setAlpha(alpha);
                    }
                    applyBeautyLevel(alpha);
                }

                // Opens the filter panel, rebuilding it when missing or built for another user
                // mode.
                @Override
                public void onPhotoTaken() {
                    hideTipViews();
                    if ((recordState == 5) || (recordState == 1)) {
                        return;
                    }
                    // Without a filter list the panel cannot be built; a loading toast is shown
                    // instead.
                    if (bottomController == null || filterItems == null) {
                        ToastUtils.show(getContext(), R.string.page_camera_loading_filter_resource);
                        return;
                    }

                    if (cameraMode == 2) {
                        showToastRes(R.string.拍摄页_拍视频主页面_打开滤镜选择);
                    } else if (cameraMode == 1) {
                        showToastRes(R.string.拍摄页_拍照页_打开滤镜选择);
                    }
                    if (headController != null) {
                        headController.hideOpenedPanel();
                    }

                    if (bottomController != null) {
                        bottomController.setBottomVisible(false);
                    }
                    CameraFilterView filterView = bottomController.filterView;
                    if (filterView == null || (filterView.mAdapter != null
                            && ((com.elnenor.camera.recyclerView.FilterLayoutConfig) filterView.mAdapter.config).getUserMode() != pageManager.getAppuserMode())) {
                        bottomController.releaseFilter();
                        bottomController.initFilterView(pageManager.getAppuserMode());
                        bottomController.setFilterData(filterItems, blurEnabled, lineMaskShown);
                        // The rebuilt panel selects the current filter id and gets the mask type
                        // of the current ratio.
                        bottomController.filterView.restoreSelection(filterId);
                        updateBottomBarMode(cameraFacing);
                    }
                    if (bottomController.filterView != null) {
                        bottomController.showFilter();
                    }

                    setBottomPanelOpen(true);
                }

                @Override
                public void onUserModeChanged(@NonNull AppUserMode mode) {
                    getIPageImpl().onUserModeChanged(mode);
                }

                @Override
                public void onInit() {
                    CameraPageV3.beautyTouched = true;
                    hideTipViews();
                }

                @Override
                public void setFilterIndex(int id) {
                    hideTipViews();
                    // Replaces all extra values with the theme id so openThemeSite opens the shop
                    // on it.
                    if (extraParams != null) {
                        extraParams.clear();
                        extraParams.put("key_theme_art_id", id);
                    }
                    openThemeSite();
                }

                @Override
                public void setSoundEnabled(boolean isOn) {
                    hideTipViews();

                }

                @Override
                public void onCaptureStart() {
                    // The done button works only when no take is running; it loads the recorded
                    // clips for the editor.
                    if (!isAnimating) {
                        hideTipViews();
                        completeRecording();
                        showToastRes(R.string.拍摄页_拍视频主页面_拍好了);
                    }

                }

                @Override
                public int getTabType() {
                    // Reports the number of recorded clips, 0 when the list is null.
                    return tempVideoList != null ? tempVideoList.size() : 0;
                }

                @Override
                public void onDestroyView() {
                    // Ignored while recording is prepared; otherwise closes menus and panels and
                    // shows the tip dialog.
                    if (recordState == 5) {
                        return;
                    }
                    isHeadBusy();
                    if (bottomController != null) {
                        bottomController.hideAllPanels();
                    }
                    hideTipViews();
                    showTipDialog();
                }

                @Override
                public void onFilterReset() {
                }

                @Override
                public void onFilterApply() {
                }

                @Override
                public void onSpecialItemClick() {
                    hideTipViews();
                    openFilterSite();
                }

                @Override
                public void onStyleItemClicked(ItemData.Info styleGroup, int src, int dest) {

                }

                @Override
                public void onStyleValueChanged(ItemData.Info styleGroup, float value, boolean fromUser) {

                }

                @Override
                public void showView(View v, boolean hasFocus) {

                    // Same claim and release rule as the panel's onFocusChanged.
                    if (hasFocus && activeViewId == 0) {
                        activeViewId = v.getId();
                    } else if (!hasFocus && v.getId() == activeViewId) {
                        activeViewId = 0;
                    }
                }

                @Override
                public Object queryData(int path, String arg1, String arg2, boolean pathState) {
                    return null;
                }


                @Override
                public void onSwitchCamera() {
                    // Opens the beauty panel with index 0, which keeps the builder's default
                    // selection.
                    onBeautyIndexChanged(0);
                }

                @Override
                public void applyFilter(FilterRes2 res, boolean capture) {

                    hideTipViews();
                    setFilter(res, capture);
                }

                @Override
                @Nullable
                public View getContentView() {
                    return getScrollTabView();
                }

                @Override
                public void setFlashEnabled(boolean close) {
                    // Only photo mode uses the preview torch: true lights it when the photo flash
                    // is "on" or "torch", false turns it off.
                    if (cameraMode == 1) {
                        flashLightOn = close;
                        if (close) {
                            setCameraFlashOnPreviewTaken(true);
                        } else {
                            setCameraFlashOnPreviewTaken(false);
                        }
                    }
                }

                @Override
                public void onBackPressed() {
                    if (!isAnimating) {
                        hideTipViews();
                        isHeadBusy();
                        Context context = getContext();
                        // The media library is an activity, so a non-activity context opens
                        // nothing.
                        if (context instanceof Activity) {
                            Intent intent = new Intent(context, VLogMediaActivity.class);
                            SocialLaunchHelper.copyIntentExtras(context, intent);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.animated_slide_bottom_in, 0);
                            showToastRes(R.string.拍摄页_拍视频主页面_Vlog素材库);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    showTipDialog();
                    showToastRes(R.string.拍摄页_拍视频主页面_问号提醒);
                }

                @Override
                public void onSelectionChanged(int selection) {
                    hideTipViews();
                }

                @Override
                public void onDataLoaded(int type, @Nullable IBeautyShapeDataImpl data) {
                    // Type -1 sends both beauty and shape data. Special features and makeup styles
                    // send beauty data, plus shape data when the host is ready and the type is a
                    // makeup style; every other type sends only shape data.
                    if (type == -1) {
                        applyBeautyData(data);
                        applyShapeData(data);
                    } else {
                        if (BeautyUtils.isSpecialFeature(type) || BeautyUtils.isMakeUpStyle(type)) {
                            if (pageManager.isReady() && BeautyUtils.isMakeUpStyle(type)) {
                                applyShapeData(data);
                            }
                            applyBeautyData(data);
                        } else {
                            applyShapeData(data);
                        }
                    }
                }


            };
        }

        if (gridTouchListener == null) {
            gridTouchListener = new OnTouchListener() {

                // Blocks or allows tab clicks and both bars' buttons while the shutter is held.
                private void setTouchState(boolean canMove) {
                    setScrollTabViewEnable(canMove);
                    bottomController.setBtnIsClick(canMove);
                    headController.setBtnIsClick(canMove);
                }

                private void touchCloseState(boolean isDelayed) {
                    if (isDelayed) {
                        // Delayed re-enable after a release gives the click handling 300 ms to run
                        // first.
                        postDelayedOnUi(() -> setTouchState(true), 300L);
                    } else {
                        setTouchState(true);
                    }
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While the bottom bar is mirrored or the tabs scroll, the press is ignored
                    // and the shutter's animation cleared.
                    if (bottomController.isMirrored() || isTabScrolling()) {
                        if (v == bottomController.shutterView) {
                            v.clearAnimation();
                        }
                        return false;
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Returning true while capture is off or the page is exiting consumes
                            // the press so no click or long press follows.
                            if (!captureEnabled || exiting) {
                                return true;
                            }
                            // Only the first view to press claims activeViewId; in photo mode it
                            // shrinks to 0.85 over 80 ms as press feedback.
                            if (activeViewId == 0) {
                                activeViewId = v.getId();
                                if (cameraMode == 1) {
                                    v.clearAnimation();
                                    AnimUtils.scale(v, 1f, 0.85f, v.getWidth() / 2f, v.getHeight() / 2f + v.getTranslationY(), 80, true, null);
                                }
                                setTouchState(false);
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            startTime = System.currentTimeMillis();
                            v.clearAnimation();
                            if (v.getId() == activeViewId) {
                                if (cameraMode == 1) {
                                    showToastRes(R.string.拍摄页_拍照页_点击拍照按钮);
                                }
                                // A long press that started a take ends it; otherwise the release
                                // counts as a shutter click.
                                if (isLongPress) {
                                    isLongPress = false;
                                    finishLongPress();
                                } else {
                                    onShutterClick();
                                }

                                activeViewId = 0;
                                touchCloseState(true);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:

                            break;
                        // A cancelled press releases ownership and re-enables the buttons at once.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:

                            v.clearAnimation();
                            if (v.getId() == activeViewId) {
                                activeViewId = 0;
                            }
                            touchCloseState(false);
                            break;
                    }
                    // Returning false lets the view's own touch handling run, which the long click
                    // listener needs.
                    return false;

                }
            };
        }

        if (touchListener == null) {
            touchListener = new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    final float x = motionEvent.getX();
                    final float y = motionEvent.getY();

                    // With a preview taller than 4:3, touches below the bottom mask plus three
                    // quarters of pageHeight are swallowed.
                    if (aspectRatio > 1.34f && y > bottomMaskHeight + (pageHeight) * 0.75f) {
                        return true;
                    }
                    // With a preview taller than 16:9, a top band of 120 scaled px, plus the
                    // status bar when there is an offset, is swallowed too.
                    if (aspectRatio > 1.78f) {
                        float h = DisplayUtils.scaledPx(120);
                        if (DisplayUtils.hasStatusBarOffset) {
                            h += DisplayUtils.statusBarHeight;
                        }
                        if (y < h) {

                            return true;
                        }
                    } else if (y > bottomMaskHeight + (pageHeight) * 0.75f && aspectRatio > 1.34f) {
                        return true;
                    }
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            lastSwipeX = x;
                            lastTouchY = y;
                            onPreviewTouch(motionEvent, x, y);
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_OUTSIDE:
                        case MotionEvent.ACTION_CANCEL: {
                            onPreviewTouch(motionEvent, x, y);
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {

                            onPreviewTouch(motionEvent, x, y);
                            break;
                        }
                    }

                    // Every event is consumed so the container keeps receiving the gesture.
                    return true;
                }
            };
        }
    }
    protected int previewWidth2;
    private int audioState;
    protected String selectedLineName;
    /**
     * Orientation sensor; release sets it to null, and pause and resume forward to it.
     */
    private OrientationSensor backgroundTask;
    protected String selectedLineInfo;
    private int pendingAction;
    protected String deviceModel;
    protected String deviceManufacturer;
    protected boolean longScreen = false;
    protected int supportedModes = 3;
    protected boolean switchCameraDisabled = false;
    protected boolean animating = false;
    protected boolean hideNewLine = false;
    boolean isBusyFlag = false;
    /**
     * Shortest recording, passed to the recorder; message 41 also enables the shutter only after
     * 500 ms.
     */
    private int minRecordDuration = 500;
    private int selectedIndex = -1;
    /**
     * Marks on the page that the loading dialog was dismissed.
     */
    private DialogInterface.OnDismissListener loadingDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            CameraPageV3.loadingDialogDismissed = true;
        }
    };

    /**
     * Re-posts the stored beauty and shape tasks at their own layers when they exist.
     */
    private void applyFiltersToRenderView() {
        if (beautyFilterItem != null && renderView != null)
            renderView.postTaskAt(beautyFilterItem.getLayer(), beautyFilterItem);
        if (shapeFilterItem != null && renderView != null)
            renderView.postTaskAt(shapeFilterItem.getLayer(), shapeFilterItem);
    }

    private void handleTap(float touchX, float touchY) {
        // Taps are ignored while a saved video is still being handed over or the touch only
        // dismissed something.
        boolean busy = isBusy();
        if (!isAutoRotate && !busy) {
            // Touch capture works only outside video mode and ignores taps within 25 scaled px of
            // the left and right edges.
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
                // A plain tap marks that the user touched, which stops the sensor's recenter, and
                // removes pending focus and recenter messages.
                hasMoved = true;
                if (handler != null) {
                    removeMessages(23);
                    removeMessages(33);
                }
                // On the back camera (0) the focus icon moves to the tap; the metering icon always
                // does.
                if (!isFrontFlash && !dragHandled) {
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
                // Focus is sent 250 ms after the tap through message 23.
                sendDelayedMessage(23, 250L);
            }
        }
        // Every tap ends with the bar hide animation, the icon fade and cleared touch flags.
        refreshBrightnessBar();
        animateHintIcons();
        isFrontFlash = false;
        dragHandled = false;
        isAutoRotate = false;
    }

    private void initCameraState() {
        deviceManufacturer = Build.MANUFACTURER.toUpperCase(Locale.ENGLISH);
        deviceModel = Build.MODEL.toUpperCase(Locale.ENGLISH);
        // Long screen means taller than 16:9; 2400 × 1080 gives 2.22 > 1.78.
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

        // A user mode saved in page data (set before opening the editor) overrides the host's
        // mode.
        AppUserMode userMode = pageManager.getAppuserMode();
        Object tmpUserMode = pageManager.getPageValue("camera_preview_temp_app_user_mode");
        if (tmpUserMode instanceof AppUserMode) userMode = (AppUserMode) tmpUserMode;


        BeautyShapeManager.getInstance().init(getContext(), userMode);
        // In female mode the stored makeup shadow id selects the makeup type.
        if (userMode == AppUserMode.female) {
            BeautyShapeManager.getInstance().setMakeUpsType(ShapeSPConfig.getInstance(getContext()).getMakeupShadowId());
        }
        initGestureDetector();
        // Listeners are created before the handler and the sensor, and before initViews attaches
        // them.
        initListeners();
        handler = new LayoutHandler();
        backgroundTask = new OrientationSensor(getContext()) {
            @Override
            public void onAngleChanged() {
                // Recenters focus 1.5 s after the angle changes, only on camera 0, once the camera
                // is ready and the user has not touched the preview.
                if (cameraReady && !hasMoved) {
                    CameraThread camera = getCameraThread();
                    if (camera != null && camera.getCameraId() == 0) {
                        removeMessages(33);
                        sendDelayedMessage(33, 1500L);
                    }
                }
            }
        };
        // Reads the stored ratios, filter ids and encoder size last.
        initVideoSettings();
    }

    /**
     * Stops the controllers and clears the recording flag that gates the shutter.
     */
    private void stopPreview() {
        if (cameraController != null) {
            cameraController.stopAll();
        }
        updateRecordState(false);
    }

    private void savePatchState() {
        // frameCount holds the preview patch degree and frameHeight the picture patch degree,
        // stored per camera id; other ids only save.
        if (cameraId == 0) {
            CameraConfig.getInstance().putInt(getContext(), (Object) "previewPatch_0", frameCount);
            CameraConfig.getInstance().putInt(getContext(), (Object) "picturePatch_0", frameHeight);
        } else if (cameraId == 1) {
            CameraConfig.getInstance().putInt(getContext(), (Object) "previewPatch_1", frameCount);
            CameraConfig.getInstance().putInt(getContext(), (Object) "picturePatch_1", frameHeight);
        }
        CameraConfig.getInstance().save(getContext());
    }

    /**
     * Clears the chosen composition line, hides the line UI, and zeroes the line and site page
     * values so a return does not restore it.
     */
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
        // Empty paths are ignored; isBusyFlag blocks taps until the file is handed over.
        if (TextUtils.isEmpty(path)) return;
        isBusyFlag = true;
        // When the page serves a capture request or saving, a loading dialog shows for 2 s and the
        // video then opens in the editor.
        if (isSettingBlocking()) {
            showLoadingDialog();
            postDelayedOnUi(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    NetworkUtils.handleSavedFile(getContext(), path);
                    isBusyFlag = false;
                    if (pageManager.getSite() != null) {
                        HashMap<String, Object> obj = new HashMap<>();
                        obj.put("video_save_path", path);
                        obj.put("is_from_camera", true);
                        pageManager.getSite().openVlogPreviewEdit(getContext(), obj);
                    }
                }
            }, 2000L);
        } else {
            // Otherwise the album view shows a loading item and the file is handed over after 2 s.
            if (bottomController != null && bottomController.vlogAlbumView != null) {
                bottomController.vlogAlbumView.addLoadingItem(path);
            }

            postDelayedOnUi(() -> { NetworkUtils.handleSavedFile(getContext(), path); isBusyFlag = false; }, 2000L);
        }
    }

    /**
     * Clears the per-touch flags so the next touch starts fresh.
     */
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
                    // Photo mode switches unless switching is disabled; video mode switches only
                    // when no take runs.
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
                    // distanceX and distanceY are the detector's scroll deltas, passed on as dx
                    // and dy.
                    CameraLayout.this.handleTouchMove(moveEvent.getX(), moveEvent.getY(), distanceX, distanceY);
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    // Single taps arrive only after the double tap window passes, so a double tap
                    // never also focuses.
                    CameraLayout.this.handleTap(event.getX(), event.getY());
                    return true;
                }
            });
        }
    }

    private void applyMirrorSetting(RenderThread renderThread, RenderManager renderManager) {
        if (renderManager != null) {
            // Recording is mirrored only on camera 1 with isAutoFocus false; smoothing follows
            // capturing.
            if (!isAutoFocus && cameraId == 1) {
                renderManager.setRecordMirror2(1);
            } else {
                renderManager.setRecordMirror2(0);
            }
            renderManager.setSmoothEnabled(capturing);
        }
    }

    /**
     * Everything goes to CameraConfig on release; the cache is then cleared.
     */
    private void saveCameraState() {
        saveFilterId();
        saveFirstPatch();
        saveBeautyState();
        saveTakenTouch();
        savePreviewRatio();
        saveVideoRatio();
        saveCameraSettings();
        clearCameraCache();
        // When animating is set, the filter, beauty, makeup, user mode and line state are also
        // saved as page values for restorePreviewState.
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
                // Style -1 means no style is selected; otherwise the style id and its slider
                // values are saved.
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

    /**
     * Resets a take left in progress: any state other than 7 resets the recorder and reports a
     * stop with no file.
     */
    private void resetRecordState() {
        isAnimating = false;
        int state = recordState;
        if (state != 0) {
            if (recorder != null) {
                if (state != 7) {
                    recorder.reset();
                    onVideoStopped(0L, null, true);
                }
                recordState = 0;
            }
        }
    }

    private void initRecorder() {
        // The recorder is built once; later calls only refresh the audio flag.
        if (recorder == null) {
            recorder = new RecordController(getContext());
            recorder.setSaveDir(AppDirs.getVideoDir());
            recorder.setFilePrefix("Camera21_");
            recorder.setMinDuration(minRecordDuration);
            recorder.setHandler(handler);
            recorder.setOnRecordListener(new RecordListener() {
                private void handlePrepared() {
                    CameraLayout.this.startVideoRecording();
                }

                // Finish sets state 7 first; onVideoStopped then keeps the clip or resets the
                // state when there is no file.
                @Override
                public void onRecordFinished(boolean hasFile, long duration, String path) {
                    CameraLayout.this.recordState = 7;
                    if (hasFile) {
                        CameraLayout.this.onVideoStopped(duration, path, false);
                    } else {
                        CameraLayout.this.onVideoStopped(0L, null, false);
                    }
                    CameraLayout.this.isAnimating = false;
                    CameraLayout.this.removeMessages(41);
                }

                @Override
                public void onSessionCreated(RecordFile file) {
                    CameraLayout.this.onRecordFileReady();
                }

                @Override
                public void onRecordSaved(long duration, String path) {
                    CameraLayout.this.recordState = 0;
                    CameraLayout.this.isAnimating = false;
                    CameraLayout.this.handleVideoSaved(path);
                    CameraLayout.this.removeMessages(41);
                }

                // A started session gets the preview offset and transition 3; message 41 with arg1
                // 1 starts the 30 ms progress loop.
                @Override
                public void onSessionStarted(RecordFile file) {
                    CameraLayout.this.recordState = 3;
                    RecordController controller = CameraLayout.this.recorder;
                    if (controller != null) {
                        controller.setVideoOffset(CameraLayout.this.captureDelay);
                        CameraLayout.this.recorder.transition(3);
                    }
                    CameraLayout.this.removeMessages(41);
                    CameraLayout.this.sendDelayedMessageWithObject(41, 1, 0, null, 0L);
                }

                @Override
                public void onError() {
                    CameraLayout.this.recordState = 0;
                    CameraLayout.this.onVideoStopped(0L, null, false);
                    CameraLayout.this.removeMessages(41);
                }

                // Preparation completes off the UI thread; starting is posted to the handler.
                @Override
                public void onPrepared() {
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
        // Passes the cached audio permission result.
        recorder.setMirrored(checkCameraPermission());
    }

    /**
     * Posts the shape commit through postReset.
     */
    private void restartPreview() {
        postReset();
    }

    private void setFilter(FilterRes2 filter, boolean updateTag) {
        if (filter != null) {
            // The previous filter's theme id decides whether the contrast tip is new: switching
            // within one theme shows no tip.
            AbsBaseRes previous = currentFilter;
            int previousClassId = previous != null ? previous.getThemeId() : 0;
            currentFilter = filter;
            // Alpha, blur, vignette and id are taken from the new filter, and the id stored under
            // the current user mode key.
            filterAlpha = filter.getAlpha();
            blurEnabled = filter.m_blur;
            vignetteEnabled = filter.m_vignette;
            filterId = filter.m_id;
            saveFilterId();
            clearCameraCache();
            // updateTag shows the filter's name; in photo mode a filter with a tip from another
            // theme also shows the contrast tip after 300 ms.
            if (updateTag) {
                if (!TextUtils.isEmpty(filter.m_name)) {
                    showMaskHint(filter.m_name);
                    if (cameraMode == 1 && filter.m_has_tips && previousClassId != filter.getThemeId()) {
                        postDelayedOnUi(() -> showUserContrastTips(), 300L);
                    }
                }
            }
            applyFilterRes(filter);
        }
    }

    /**
     * In photo mode the argument is the mask type. In video mode it is derived: ratio types 1, 6
     * and 2 give 0, 4 gives 2, others give 1. For example videoRatioType 4 with ratio 1.0 resolves
     * to 4 and gives 2.
     */
    private void updateBottomBarMode(int ratioType) {
        if (bottomController != null) {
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
        // Hiding fast capture also turns it off; capture requests hide and turn it off.
        if (hideFastTaken) {
            fastCapture = false;
        }
        if (isCapturing) {
            hideFastTaken = true;
            fastCapture = false;
        }
        CameraParams params = new CameraParams(getContext());
        // 只保留 1（拍照）和 2（视频）两个模式位
        int supported = supportedModes;
        // Only bits 1 (photo) and 2 (video) are kept. With supportedModes 2 and cameraMode 1,
        // modes is 2, so cameraMode becomes 2.
        if ((supported & 1) != 0) {
            modes = 1;
        }
        if ((supported & 2) != 0) {
            modes |= 2;
        }
        int mode = cameraMode;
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
        // Capture requests also hide the album and video add buttons.
        if (isCapturing) {
            hideAlbumPicker = true;
            hideVideoAdd = true;
        }
        params.setShowAlbum(!hideAlbumPicker);
        params.setShowVideoAdd(!hideVideoAdd);
        params.setVideoRatioType(videoRatioType);
        params.setCapturing(isCapturing);
        params.setCameraType(cameraType);
        // The built parameters go to the controller group, which is then started and redrawn.
        CameraParams builtParams = params.build(getContext());
        cameraController.applyFullRatio(longScreen);
        cameraController.applyCameraId(cameraId);
        cameraController.applyTabType(cameraMode);
        cameraController.applyUiConfig(builtParams);
        cameraController.startAll();
        cameraController.refreshCameraUi();
        if (cameraMode == 1) {
            showErrorRes(com.elnenor.camera21.R.string.拍照_拍照页_主页面);
        } else if (cameraMode == 2) {
            showErrorRes(com.elnenor.camera21.R.string.拍照_视频页_主页面);
        }
    }

    private void showPreviewFailToast() {
        ToastUtils.show(getContext(), getResources().getString(com.elnenor.camera21.R.string.camera_open_preview_fail), 1);
    }

    /**
     * Photo layout. Ratio type 0 uses the screen ratio on long screens or 16:9, type 2 a 1:1 mask
     * on a 4:3 preview, and type 1 4:3.
     */
    private void updatePreviewLayout() {
        if (!isSupported()) {
            cameraFacing = 1;
        }

        float ratio = 4f / 3f;
        int ratioType = cameraFacing;
        if (ratioType == 0) {
            ratio = longScreen ? zoomRatio : 16f / 9f;
        }
        float targetRatio;
        if (ratioType == 2) {
            targetRatio = 1f;
        } else {
            targetRatio = ratio;
        }
        applyPreviewRatio(ratio, targetRatio);

        // The rect of the mask ratio sets the mask container, the top bar height and the bottom
        // mask height; on a 1080 × 2400 screen a rect bottom of 1800 gives a bottom mask of 600.
        Rect previewRect = CameraLayoutUtils.getPreviewRect(targetRatio);
        previewWidth2 = previewRect.right - previewRect.left;
        previewHeight = previewRect.bottom - previewRect.top;
        captureDelay = previewRect.top - leftMaskWidth;
        maskController.ratioMaskView.animateToRatio(targetRatio);
        bindPreviewCallback();
        bottomBarHeight = previewRect.top;
        bottomMaskHeight = DisplayUtils.screenHeight - previewRect.bottom;
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) maskController.maskContainer.getLayoutParams();
        if (containerParams != null) {
            containerParams.width = previewWidth2;
            containerParams.height = previewHeight;
            containerParams.setMargins(previewRect.left, previewRect.top, previewRect.right, previewRect.bottom);
            maskController.maskContainer.requestLayout();
            maskController.centerImage.requestLayout();
        }
        // Any bottom padding is cleared.
        if (bottomController.getPaddingBottom() != 0) {
            bottomController.setPadding(0, 0, 0, 0);
        }

        if (cameraController != null) {
            cameraController.setPreviewSize(bottomBarHeight, bottomMaskHeight);
            cameraController.applyState(cameraFacing);
        }

        updateBottomBarMode(cameraFacing);
        ((CameraPageV3) pageManager.getIPageImpl()).refreshTabStates();
        resetPageLayout();
    }

    private void turnOffFlash() {
        setCameraFlashMode(false);
    }

    /**
     * true shows the line button only in photo mode with a pending line; false always hides it.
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
    protected static boolean sStateFlag;
    private FrameLayout cameraPreviewContainer;
    private boolean hasAudioPermission;
    private boolean audioPermissionChecked;
    protected boolean filterTipDismissed;
    protected int mSiteId;
    private CameraPathView.OnPathActionListener mPatchClickListener;
    private int pendingIndex;
    private int lastOrientationAngle = 0;

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // The render view is added first so it lies under everything else.
        renderView = new MyCameraRenderView(getContext());
        CameraThread cam = getCameraThread();
        if (cam != null) {
            // Registers this layout as the camera callback when the camera thread exists.
            cam.setCameraCallback(this);
            cam.setCameraCallback(this);
        }
        LayoutParams rvParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(renderView, rvParams);
        mCameraContainer = new FrameLayout(getContext());
        mCameraContainer.setId(R.id.rl_camera);
        // The container covers the whole page and receives all preview touches through
        // touchListener.
        mCameraContainer.setOnTouchListener(touchListener);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(mCameraContainer, lp);
        // Focus icon; it stays invisible until a touch places it.
        flashIcon = new ImageView(getContext());
        flashIcon.setImageResource(R.drawable.ic_focus);
        flashIcon.setVisibility(INVISIBLE);
        FrameLayout.LayoutParams flashP = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCameraContainer.addView(flashIcon, flashP);
        bottomIconView = new ImageView(getContext());
        bottomIconView.setImageResource(R.drawable.ic_metering);
        bottomIconView.setVisibility(INVISIBLE);
        FrameLayout.LayoutParams botP = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCameraContainer.addView(bottomIconView, botP);
        // The controller group builds head, bottom and mask controllers inside the container; the
        // listeners must exist by now.
        cameraController = new CameraControllerGroup(getContext());
        cameraController.attachControllers(getContext(), mCameraContainer);
        cameraController.setPanelCallback(panelCallback);
        cameraController.setListener(beautyListener);
        maskController = cameraController.maskController;
        headController = cameraController.headController;
        bottomController = cameraController.bottomController;
        // The shutter gets the press listener and the long press listener.
        bottomController.shutterView.setOnTouchListener(gridTouchListener);
        bottomController.shutterView.setOnLongClickListener(v -> onShutterLongPress(v));
        int brightW = DimensionScaler.fitHeight1080(350);
        int brightH = DimensionScaler.fitHeight1920Ratio(550);
        brightnessBar = new BrightnessBar(getContext(), brightW, brightH);
        brightnessBar.setVisibility(View.GONE);
        FrameLayout.LayoutParams bbParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bbParams.gravity = Gravity.END | Gravity.TOP;
        float ratio44 = 4.0f / 3.0f;
        // The bar is centred vertically on a 4:3 preview area: with screen width 1080 that area is
        // 1440, so a 550 px bar starts at 445 plus the 4:3 top offset.
        int barTopOffset = (int)((DisplayUtils.screenWidth * ratio44 - brightH) / 2.0f
                + CameraLayoutUtils.computeTopOffsetFor(ratio44));
        bbParams.topMargin = barTopOffset;
        addView(brightnessBar, bbParams);
    }

    /**
     * Touches outside the mask rect are not preview touches.
     */
    private void onPreviewTouch(MotionEvent event, float x, float y) {
        Rect maskRect = maskController.ratioMaskView.getMask();
        int left = maskRect.left;
        int top = maskRect.top;
        int right = maskRect.right;
        int bottom = maskRect.bottom;
        int margin = CameraHeadController.getStatusBarHeight(getContext());
        // A mask top inside the status bar is moved below it, and below the notch when there is
        // one.
        if (top < margin) {
            top = DisplayUtils.hasNotch ? margin + DisplayUtils.notchHeight : margin;
        }
        // With a full-height preview the bottom 480 scaled px are left to the controls.
        int bottomCrop = previewHeight >= DisplayUtils.screenHeight ?
                bottom - DimensionScaler.fitHeight1920Ratio(480) : bottom;
        if (x < left || x > right || y < top || y > bottomCrop) {
            // A release outside the preview but below the status bar ends any touch gesture still
            // open.
            if (y > margin) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    consumeTouch();
                }
            }
            resetTouchFlags();
            return;
        }
        if (gestureDetector == null) {
            initGestureDetector();
        }
        // When the detector handles the event, as with a scroll, nothing else runs.
        if (gestureDetector.onTouchEvent(event)) return;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handleTouchDown(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            resetTouchFlags();
            // A horizontal swipe must move more across than down and over 30 scaled px: down at x
            // 600, up at x 400 with 50 px vertical gives 200 > 50 and > 30.
            boolean scroll = !isAutoRotate
                    && Math.abs(lastSwipeX - x) > Math.abs(lastTouchY - y)
                    && Math.abs(lastSwipeX - x) > DimensionScaler.fitHeight1080(30)
                    && !isFrontFlash && !dragHandled;
            if (scroll) {
                if (flashIcon.getVisibility() == VISIBLE || bottomIconView.getVisibility() == VISIBLE) {
                    flashIcon.setVisibility(GONE);
                    bottomIconView.setVisibility(GONE);
                }
                hideBrightnessBar();
                switchFilterBySwipe(x);
            } else {
                // A tap with a panel open leaves the icons and bar alone.
                boolean skip = isBottomBusy();
                if (!skip) {
                    refreshBrightnessBar();
                    animateHintIcons();
                }
            }
        }
    }

    /**
     * Empty text and a missing handler are ignored.
     */
    private void dispatchHandlerText(@Nullable RenderSource handler, String text) {
        if (handler == null || TextUtils.isEmpty(text)) return;
        handler.sendText(text);
    }
    /**
     * true only acts in photo mode with a pending line and stores the shown state; false always
     * hides the line button.
     */
    private void updateBottomControls(boolean enabled, boolean shown) {
        if (enabled) {
            if (cameraMode == 1 && hasPendingAction && bottomController != null) {
                lineMaskShown = shown;
                bottomController.updateLineShowButton(true);
                bottomController.setLineShowState(shown);
            }
        } else if (bottomController != null) {
            bottomController.updateLineShowButton(false);
            bottomController.setLineShowState(shown);
        }
    }
    /**
     * Blocking means a capture request not served by the default site, or a saving request.
     */
    private boolean isSettingBlocking() {
        return (isCapturing && !(pageManager.getSite() instanceof CameraPageDefaultSite)) || isSaving;
    }
    /**
     * Clears the selection and expands the filter at the given index.
     */
    private void refreshFilterItem(int filterIndex) {
        CameraFilterView cf = bottomController.filterView;
        if (cf == null) return;
        BaseExAdapter adapter = cf.mAdapter;
        if (adapter != null) {
            adapter.clearSelection();
            bottomController.filterView.mAdapter.expandItemByUriAt(filterIndex, 1);
        }
    }
    private void showToastRes(@StringRes int errorResId) {
        pageManager.getIPageImpl().showToast(errorResId);
    }
    /**
     * Sets a named flag on the camera handler when it exists.
     */
    private void setCameraHandlerFlag(String tag, boolean enable) {
        RenderSource handler = getCameraHandler();
        if (handler != null) {
            handler.setFlag(tag, enable);
        }
    }
    /**
     * Line mode disables the ratio button and shows either the hint image or the mask animation,
     * depending on lineMaskShown.
     */
    private void setLineModeUi(boolean enable) {
        if (enable) {
            if (headController != null) {
                headController.setBtnCameraSizeClickable(false);
            }
            if (bottomController != null) {
                bottomController.updateLineButtonDelayed(true, 11);
            }
            if (lineMaskShown) {
                showLineHint();
            } else {
                showMaskAnimation();
            }
            updateBottomControls(true, lineMaskShown);
        } else {
            if (headController != null) {
                headController.setBtnCameraSizeClickable(true);
            }
            if (bottomController != null) {
                if (cameraMode == 1) {
                    bottomController.updateLineButtonDelayed(true, 3);
                } else {
                    bottomController.updateLineState(false, cameraMode);
                }
            }
            if (maskController != null && maskController.centerImage != null) {
                maskController.centerImage.clearAnimation();
                maskController.centerImage.setImageDrawable(null);
            }
            updateBottomControls(false, false);
        }
    }
    private boolean isUserModeSet() {
        return SettingStorage.hasUserMode();
    }
    /**
     * Starts the patch flow at step 0.
     */
    private void resetPatchState() {
        headController.hideMenu();
        captureState = 0;
        showPatchView(0);
    }
    /**
     * Photo mode only; a null line is ignored.
     */
    private void applyTeachLine(TeachLineRes line, boolean auto) {
        if (line == null || cameraMode != 1) return;
        teachLine = line;
        hasPendingAction = true;
        selectedLineId = line.m_id;
        filterValue = line.getThemeId();
        mTjId = line.m_tjId;
        BaseRes theme = TeachLineCache.getThemeById(filterValue);
        bufferIndex = theme != null ? theme.m_tjId : 0;
        beautyTag = line.getSource();
        filterTag = line.getCover();
        String ratio = line.getRatio();
        // The line's ratio sets the photo ratio type: "1:1" to 2, "9:16" to 0, anything else to 1.
        switch (ratio) {
            case "1:1":
                cameraFacing = 2;
                break;
            case "9:16":
                cameraFacing = 0;
                break;
            case "3:4":
            default:
                cameraFacing = 1;
                break;
        }
        updatePreviewLayout();
        setLineModeUi(true);
        // A non-zero line id and the site id are saved so a return to this page can restore them.
        if (selectedLineId != 0) {
            pageManager.setPageValue("camera_preview_selected_line_id", selectedLineId);
            pageManager.setPageValue("camera_line_page_result_site_id", mSiteId);
        }
    }
    /**
     * true (a take starts) fades visible bars out over 200 ms and hides them at the end; false
     * fades hidden bars in, showing them at the start.
     */
    private void animateToolbars(boolean show) {
        if (show) {
            bottomController.shutterView.startProgress();
            ArrayList<View> animList = new ArrayList<>();
            if (headController.getVisibility() == View.VISIBLE) {
                animList.add(headController);
            }
            if (bottomController.bottomLayout.getVisibility() == View.VISIBLE) {
                animList.add(bottomController.bottomLayout);
            }
            FrameLayout tab = getScrollTabView();
            if (tab != null && tab.getVisibility() == View.VISIBLE) {
                animList.add(tab);
            }
            AnimatorSet set = AnimatorHelper.createAlphaAnimator(
                    animList.toArray(new View[0]), new float[]{1.0f, 0.0f});
            if (set != null) {
                set.setDuration(200L);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        for (View v : animList) {
                            if (v != null) v.setVisibility(View.GONE);
                        }
                    }
                });
                set.start();
            }
            bottomController.updateVlogVisible(false);
            String dur = TimeFormat.formatDuration(0L);
            bottomController.setVlogText(dur);
        } else {
            bottomController.shutterView.stopProgress();
            ArrayList<View> animList = new ArrayList<>();
            if (headController.getVisibility() != View.VISIBLE) {
                animList.add(headController);
            }
            if (bottomController.bottomLayout.getVisibility() != View.VISIBLE) {
                animList.add(bottomController.bottomLayout);
            }
            AnimatorSet set = AnimatorHelper.createAlphaAnimator(
                    animList.toArray(new View[0]), new float[]{0.0f, 1.0f});
            if (set != null) {
                set.setDuration(200L);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        for (View v : animList) {
                            if (v != null) v.setVisibility(View.VISIBLE);
                        }
                    }
                });
                set.start();
            }
            bottomController.setVlogText(null);
            bottomController.updateVlogVisible(true);
            updateHeadVisibility(true);
            if (bottomController.hasNewFilterTip()) {
                bottomController.setBottomVisibleNow(true);
            }
        }
    }
    /**
     * Idle means no patch step, no patch request and no exit.
     */
    private boolean isFreshState() {
        return captureState == -1 && !faceTrackPaused && !exiting;
    }

    /**
     * Runs on the thread started in onPictureData; the encoded picture returns through message 32.
     */
    private void handlePictureBytes(byte[] raw) {
        int rotFlag = getPictureDegree();
        Object payload = ImageScaler.encodeScaledJpg(raw, capturing, rotFlag,
                aspectRatio, 0.0f, 1024, 100);
        sendDelayedMessageWithObject(32, 0, 0, payload, 0L);
    }
    /**
     * Applies ratio, orientation and offset on the render side.
     */
    private void bindPreviewCallback() {
        queueRenderTask((RenderTask<RenderManager>) (thread, manager) -> applyPreviewTransform(thread, manager));
    }
    /**
     * true shows the recording view in the head; false hides it and shows the top bar.
     */
    private void setHeadControllerState(boolean active) {
        if (active) {
            if (headController != null) {
                headController.setRecordingVisible(true, 11);
            }
        } else if (headController != null) {
            headController.setRecordingVisible(false, 11);
            headController.topBarLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * True for 90 and 270.
     */
    private boolean isRotated90() {
        return displayRotation % 180 != 0;
    }
    private void sendFocusCoordinate(float rx, float ry, float fw, float fh) {
        RenderSource handler = getCameraHandler();
        if (handler == null) return;
        float x = rx;
        float y = ry;
        // On previews taller than 16:9 x is scaled toward the 16:9 frame: aspect 2.0 gives scale
        // 0.8889, and x 540 on width 1080 becomes 480 + 60 = 540, so the centre stays put.
        if (aspectRatio > 1.7777778f) {
            float scale = 1.7777778f / aspectRatio;
            x = x * scale + previewWidth * (1.0f - scale) / 2.0f;
        } else if (beautyEnabled || DisplayUtils.hasNotch) {
            y -= leftMaskWidth;
        }
        RenderParams rp = getRenderHelper();
        if (rp != null) {
            handler.focusAt(x, y, -1.0f, -1.0f, rp.scale);
        }
    }

    // The result is looked up once and then cached, also when the check failed.
    private boolean checkCameraPermission() {
        if (!audioPermissionChecked) {
            try {
                hasAudioPermission = AudioRecordPermissionChecker.hasRecordAudioPermission(getContext());
            } catch (Throwable t) {
                t.printStackTrace();
                hasAudioPermission = false;
            } finally {
                audioPermissionChecked = true;
            }
        }
        return hasAudioPermission;
    }
    /**
     * Clears the manager, reinitialises it for the mode and commits the shape changes.
     */
    private void initBeautyShape(AppUserMode mode) {
        BeautyShapeManager mgr = BeautyShapeManager.getInstance();
        mgr.clearAll();
        mgr.init(getContext(), mode);
        updateBeautyShape();
    }
    private void sendCameraParams() {
        clearParams();
        // Orientation in degrees: mOrientation 1 gives (4 - 1) × 90 = 270, and 0 gives 360 % 360 =
        // 0.
        int rot = 4 - mOrientation;
        rot *= 90;
        rot %= 360;
        putExtra("orientation", rot);
        putExtra("topMask", bottomBarHeight);
        putExtra("bottomMask", bottomMaskHeight);
        putExtra("camera_ratio", cameraFacing);
    }
    /**
     * Dismisses the dialogs attached to the activity, such as the patch views.
     */
    private void dismissDialog() {
        ActivityProvider.dismissDialogs(getContext());
    }
    /**
     * True for capture and saving requests.
     */
    private boolean isSettingShowing() {
        return isCapturing || isSaving;
    }
    private void showErrorRes(@StringRes int errorResId) {
        pageManager.getIPageImpl().showToastCentered(errorResId);
    }
    private void updateSoundState() {
        if (recorder != null) {
            recorder.setMirrored(checkCameraPermission());
        }
    }
    /**
     * Removes the line view and drops the countdown text reference.
     */
    private void removeTeachLineView() {
        if (maskController != null && maskController.maskContainer != null) {
            maskController.maskContainer.removeView(cameraPreviewContainer);
        }
        countdownText = null;
    }
    /**
     * Reads the tab strip of the page; absent tabs count as still.
     */
    private boolean isTabScrolling() {
        CameraPageV3 pg = (CameraPageV3) pageManager.getIPageImpl();
        SlidingTabLayout tab = pg.getSlidingTabLayout();
        return tab != null && tab.isScrolling();
    }
    private void applyFilterName() {
        if (currentFilter != null) {
            showMaskHint(currentFilter.m_name);
        }
    }

    /**
     * The preview degree reported by the handler becomes frameCount.
     */
    private void listenPreviewDegree() {
        RenderSource handler = getCameraHandler();
        if (handler == null) return;
        handler.setDegreeListener(new ValueCallback<Integer>() {
            @Override
            public void onValue(Integer deg) {
                frameCount = deg;
            }
        });
    }
    /**
     * Binds the recorder on the render side.
     */
    private void bindRenderPass() {
        CameraSurfaceView view = renderView;
        if (view == null) return;
        view.postTask((RenderTask<RenderManager>) (thread, manager) -> bindRecorder(thread, manager));
    }
    private void clearParams() {
        if (extraParams != null) extraParams.clear();
    }
    private void putPageParam(String key, Object value) {
        pageManager.setPageValue(key, value);
    }
    private boolean checkTouchRelease() {
        if (consumeTouch()) return true;
        return false;
    }
    /**
     * True when either bottom panel is open.
     */
    final boolean isBottomBusy() {
        return bottomController.isFilterShowing() || bottomController.isBeautyShowing();
    }
    private void markNeedRefresh() {
        isRecording = true;
    }
    private void postReset() {
        postDelayedOnUi(this::updateBeautyShape, 0L);
    }
    /**
     * Shown when no user mode is stored; forceRefresh makes the later onUserModeChanged reload
     * even if the mode equals the old one.
     */
    private void showUserModeDialog() {
        if (!isUserModeSet()) {
            forceRefresh = true;
            Activity act = (Activity) getContext();
            // The activity context is required for the dialog.
            UserModeDialog dialog = new UserModeDialog(act, mode -> onUserModeSelected(mode));
            dialog.setOnDismissListener(d -> onTipDismissed(d));
            dialog.setOnShowListener(d -> hidePatchTip(d));
            dialog.setOnCancelListener(d -> CameraPageV3.backPressPending = true);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            forceRefresh = false;
        }
    }
    /**
     * During a patch request, face tracking resumes; otherwise the patch bitmap and step are
     * cleared and the controllers hidden.
     */
    private void resetCapture() {
        dismissDialog();
        if (faceTrackPaused) {
            resumeFaceTrack();
        } else {
            cachedBitmap = null;
            captureState = -1;
            cameraController.setVisible(false);
        }
    }
    /**
     * Fast capture is off whenever it is hidden or a capture request is active.
     */
    private boolean canTakePhoto() {
        if (hideFastTaken || isCapturing) return false;
        return fastCapture;
    }
    private void postBeautyInit(@NonNull AppUserMode mode) {
        postRunnable(() -> initBeautyShape(mode));
    }
    /**
     * The range is read once, when it is still Integer.MAX_VALUE, and the bar is made visible on
     * every call.
     */
    private void initBrightnessRange() {
        if (previewSize[0] == Integer.MAX_VALUE || previewSize[1] == Integer.MAX_VALUE) {
            RenderSource handler = getCameraHandler();
            if (handler != null) {
                CameraThread th = (CameraThread) handler.getCamera();
                if (th != null) {
                    previewSize[0] = th.getMinExposureCompensation();
                    previewSize[1] = th.getMaxExposureCompensation();
                    brightnessBar.setMin(previewSize[0]);
                    brightnessBar.setMax(previewSize[1]);
                }
            }
        }
        brightnessBar.applyVisibility(0);
    }
    /**
     * Closes a menu first; only when none was open is a panel closed. True if either closed.
     */
    private boolean isHeadBusy() {
        if (headController.hideMenu()) return true;
        if (headController.hideOpenedPanel()) return true;
        return false;
    }
    /**
     * Runs on the first preview frame: the permission tip goes away, and a requested patch starts
     * while idle.
     */
    private void checkPatchReset() {
        removePermissionTip();
        if ((isFilterLoading || faceTrackPaused) && captureState == -1) {
            isFilterLoading = false;
            resetPatchState();
        }
    }
    private void postLoadMode(LoadMode mode, int idx) {
        postRunnable(() -> updateMediaProgress(mode, idx));
    }
    /**
     * Steps: 0 intro, 1 and 4 preview rotation, 2 and 5 picture check, 3 tip text chosen by
     * camera. The view is attached to the activity and its panel slides in over 200 ms.
     */
    private void showPatchView(int stateType) {
        dismissDialog();
        CameraPathView holder = CameraPathView.create(
                getContext(), stateType, getPatchClickListener());
        if (holder != null) {
            TextView hint;
            if (stateType == 3) {
                hint = (TextView) holder.panelView.findViewById(R.id.tv_delete_tip);
                if (cameraId == 0) {
                    hint.setText(getContext().getString(R.string.camera_patch_tip_front));
                } else {
                    hint.setText(getContext().getString(R.string.camera_patch_tip_back));
                }
            }
            holder.setClickable(true);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ActivityProvider.attachView(getContext(), holder, lp);
            if (holder.panelView != null) {
                AnimUtils.translateAnim(holder.panelView, 200L, 0.0f, 0.0f, 1.0f, 0.0f, false, null);
            }
        }
        switch (stateType) {
            case 0:
                break;
            case 1:
            // Preview rotation steps hide the shutter and load both stored patch degrees.
            case 4:
                bottomController.shutterView.setVisibility(View.GONE);
                lastBottomOffset = 0;
                frameCount = getPreviewPatchDegree();
                frameHeight = getPicturePatchDegree();
                break;
            case 2:
            case 5:
                if (holder != null && holder.patchImage != null) {
                    holder.patchImage.setImageBitmap(cachedBitmap);
                }
                break;
        }
    }
    /**
     * Loads the line's image and fades it from 0.6 to 1 over 300 ms.
     */
    private void showMaskAnimation() {
        if (!TextUtils.isEmpty(filterTag)
                && maskController != null && maskController.centerImage != null) {
            loadMaskImage(beautyTag);
            maskController.centerImage.setAlpha(1.0f);
            maskController.centerImage.clearAnimation();
            AnimUtils.alphaAnim(maskController.centerImage, 300L, 0L, 0.6f, 1.0f, false, null);
        }
    }
    /**
     * Cleared by the patch steps that move on.
     */
    protected Bitmap patchBitmap;
    /**
     * Offset read by getPictureOffsetY.
     */
    protected int previewOffsetY;
    private FrameLayout toastLayout;
    private TextView toastText;
    protected int previewTopMargin;
    protected int screenOrientation;
    protected FrameLayout controlLayout;
    protected int layoutRotation;
    protected CameraControllerGroup controllerGroup;
    private LineProgress volumeProgress;
    private CameraPathView.OnPathActionListener patchClickListener;
    public boolean isTempMode;
    private int pendingOrientation;
    public boolean isSubPage;
    private int cameraOrientation;
    private FaceTrackThread faceTrackThread;
    private MediaHandleDialog mediaHandleDialog;
    private ProgressDialog savingDialog;
    protected String deviceBrand;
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
    protected int ratioType = 1;
    protected int previewSizeLimit = CameraConfig.getPreviewSizeLimit();
    protected int pictureSizeLimit = CameraConfig.getPictureSizeLimit();
    protected int previewDegree = 90;
    protected float offsetValue = 0.0F;
    protected boolean isLocked = false;
    protected boolean isExiting = false;
    protected boolean patchDone = false;
    protected int patchStep = -1;
    protected int pageType = 0;
    private boolean needAutoPatch = false;
    private int initialPatchRotation = 0;
    private int savedPatchRotation = 0;
    private int patchRotation = 0;
    private boolean isPreviewStarted = false;
    private boolean isPictureSaving = false;
    private boolean isVideoRecording = false;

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

    private static class StrengthEffect extends EffectTask {
        public volatile float strength;

        private StrengthEffect() {
            super();
        }

        @Override
        public void apply(RenderThread thread, RenderManager manager) {
            if (manager != null) {
                manager.setEffectRatio(strength);
            }
        }

        public int getFilterType() {
            return 10;
        }
    }

    /**
     * aspect is height over width. Width 1080 with aspect 4:3 gives height 1440.
     */
    private boolean applyPreviewRatio(float aspect, float topMask) {
        boolean sizeChanged = false;
        if (this.aspectRatio != aspect) {
            previewWidth = DisplayUtils.screenWidth;
            previewHeight = Math.round(previewWidth * aspect);
            this.aspectRatio = aspect;
            CameraLayoutUtils.setRatio(aspect);
            // The top offset comes from the mask ratio.
            previewTopMargin = CameraLayoutUtils.computeTopOffsetFor(topMask);
            maskController.ratioMaskView.animateToRatio(aspect);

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
        // Ratio, rotation and mode are set on each call, also when nothing changed.
        CameraLayoutUtils.setRotation(layoutRotation);
        CameraLayoutUtils.setMode(shootMode);

        // A camera id that differs from the open device also counts as a change.
        if (!sizeChanged) {
            RenderSource handler = getCameraHandler();
            if (handler != null && handler.getCameraDevice() != null && handler.getCameraDevice().getCameraId() != cameraId) sizeChanged = true;
        }
        if (sizeChanged) {
            int targetW = previewWidth;
            int targetH = previewHeight;
            // 超过 16:9 时按 16:9 取预览尺寸
            if (aspect > 1.7777778F) {
                targetH = Math.round(targetW * 1.7777778F);
            }
            CameraThread cameraThread = getCameraThread();
            if (cameraThread != null) {
                cameraThread.setCameraCallback(this);
                cameraThread.setCameraCallback(this);
            }
            RenderSource handler = getCameraHandler();
            if (handler != null) {
                getRenderHelper().pictureSizeLimit = pictureSizeLimit;
                handler.setPreviewSize(targetW, targetH, previewSizeLimit);
                handler.setPictureSize(targetW, targetH, pictureSizeLimit);
                isFrontCamera = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
                // A different camera is opened with the new sizes instead of restarting the
                // preview.
                if (handler.getCameraDevice() != null && handler.getCameraDevice().getCameraId() != cameraId) {
                    handler.switchCamera(cameraId);
                    return sizeChanged;
                }
                handler.restartPreview();
            }
        }
        return sizeChanged;
    }

    /**
     * Closes the beauty panel, then the filter panel. Returns true when a panel was closed or is
     * still showing; after an actual close the controls are reset.
     */
    private boolean handleBackPressed() {
        boolean beautyClosed = bottomController.hideBeauty();
        if (!beautyClosed && !bottomController.isBeautyShowing()) {
            boolean filterClosed = bottomController.hideFilter();
            if (!filterClosed && !bottomController.isFilterShowing()) {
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

    /**
     * Forwards progress while the dialog exists.
     */
    private void updateMediaProgress(LoadMode type, int newProgress) {
        MediaHandleDialog dialog = this.vlogWidget;
        if (dialog != null) {
            dialog.updateProgress(type, newProgress);
        }
    }

    /**
     * The tip is built once and added to controlLayout.
     */
    private void ensurePermissionTip() {
        if (permissionTip == null) {
            permissionTip = new CameraPermissionTip(getContext());
            permissionTip.setCameraPermissionCallback(this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            controlLayout.addView(permissionTip, lp);
        }
    }

    /**
     * Each hide runs in order; when one succeeds or a panel shows, the later ones are skipped.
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
        return bottomController.hideBeautyAnimated(listener) || bottomController.isBeautyShowing()
                || bottomController.hideFilterAnimated(listener) || bottomController.isFilterShowing();
    }

    private void clearFlashOnPreview() {
        setCameraFlashOnPreviewTaken(false);
    }

    /**
     * Marks the page as exiting and goes back through the site.
     */
    private void backToPrevious() {
        isExiting = true;
        pageHost.getSite().goBack(getContext(), null);
    }

    /**
     * Built once and reused, not cancelable.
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

    /**
     * Releases both panels and restores all head settings.
     */
    private void resetControllers() {
        resetBottomController();
        headController.restoreSettingsAll();
    }

    /**
     * Pending parameters open the editor once, only when the page is active and not destroyed;
     * both fields are cleared either way.
     */
    private void dispatchPendingParams() {
        boolean active = isPageActive();
        if (hasPendingParams) {
            HashMap<String, Object> params = this.pendingParams;
            if (params != null) {
                hasPendingParams = false;
                this.pendingParams = null;
                if (!isDestroyed && active && pageHost.getSite() != null) {
                    pageHost.getSite().openVlogPreviewEdit(getContext(), params);
                }
            }
        }
    }

    /**
     * cameraMode 2 prepares video and 1 handles photo. Any other value does nothing.
     */
    private void onShootModeApplied() {
        // Video mode builds the recorder and sizes it.
        int mode = cameraMode;
        if (mode == 2) {
            prepareVideoMode();
            setRecordManagerVideoSize(false);
        } else if (mode == 1) {
            // 该机型首次进入拍照时自动进入画面校正
            if (!TextUtils.isEmpty(deviceModel) && deviceModel.equals("NEXUS 6P") && PrefsStore.isAbsent(getContext(), "camera_page_auto_patch_flag")
                    && pageType != 8) {
                needAutoPatch = true;
                PrefsStore.putFlag(getContext(), "camera_page_auto_patch_flag");
                PrefsStore.getInstance().save(getContext());
            }
            // Page type 8 opens the patch guide.
            if (pageType == 8) {
                showPatchGuide();
            }
        }
    }

    /**
     * Shows or hides the tab strip when it exists.
     */
    private void setScrollTabVisible(boolean visible) {
        FrameLayout scrollTabView = getScrollTabView();
        if (scrollTabView != null) {
            scrollTabView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each accessor goes through the render view's helper and returns null while any link is
     * missing.
     */
    @Nullable
    private RenderSource getCameraHandler() {
        RenderParams renderHelper = getRenderHelper();
        if (renderHelper != null) {
            return renderHelper.getCameraHandler();
        }
        return null;
    }

    /**
     * Falls back to the layout's preview size when the camera has no parameters.
     */
    @NonNull
    private Point getCameraPreviewSize() {
        CameraThread cameraThread = getCameraThread();
        Point point = null;
        if (cameraThread != null) {
            Camera.Parameters parameters = cameraThread.refreshParameters();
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
     * Built once; routes the patch panel buttons by step.
     */
    private CameraPathView.OnPathActionListener getPatchClickListener() {
        if (patchClickListener == null) {
            patchClickListener = new CameraPathView.OnPathActionListener() {
                @Override
                public void onAction(CameraPathView pathView, View clicked, int step) {
                    // Step 0: cancel leaves, confirm turns patch mode on and moves to step 1.
                    if (step == 0) {
                        if (clicked.getId() == com.elnenor.camera21.R.id.tv_cancel_delete) {
                            CameraLayout.this.cancelPatch();
                        } else if (clicked.getId() == com.elnenor.camera21.R.id.tv_confirm_delete) {
                            CameraLayout.this.cameraController.setPatchMode(true);
                            CameraLayout layout = CameraLayout.this;
                            layout.patchStep = 1;
                            layout.showPatchView(1);
                        }
                    } else if (step != 1 && step != 4) {
                        if (step != 2 && step != 5) {
                            // Step 3 moves on when confirmed; step 6 leaves.
                            if (step == 3) {
                                if (clicked.getId() == com.elnenor.camera21.R.id.tv_cancel_delete) {
                                    CameraLayout.this.cancelPatch();
                                } else if (clicked.getId() == com.elnenor.camera21.R.id.tv_confirm_delete) {
                                    CameraLayout layout = CameraLayout.this;
                                    layout.patchBitmap = null;
                                    layout.showPatchView(++layout.patchStep);
                                }
                            } else if (step == 6) {
                                CameraLayout.this.cancelPatch();
                            }
                        } else if (clicked.getId() == com.elnenor.camera21.R.id.tv_cancel_delete) {
                            // 每次点击旋转 90 度
                            if (pathView.patchImage != null) {
                                CameraLayout layout = CameraLayout.this;
                                layout.patchRotation = (layout.patchRotation + 90) % 360;
                                pathView.patchImage.setRotation(CameraLayout.this.patchRotation);
                            }
                        } else if (clicked.getId() == com.elnenor.camera21.R.id.tv_confirm_delete) {
                            // Step 2 also restarts the preview before moving on.
                            if (step == 2) {
                                CameraLayout layout = CameraLayout.this;
                                layout.patchRotation = (layout.patchRotation + CameraLayout.this.getPicturePatchDegree()) % 360;
                                CameraLayout layout1 = CameraLayout.this;
                                layout1.savedPatchRotation = layout1.patchRotation;
                                CameraLayout.this.applyPatchDegree();
                                CameraLayout.this.dismissDialog();
                                CameraLayout.this.restartPreview();
                                CameraLayout layout2 = CameraLayout.this;
                                layout2.showPatchView(++layout2.patchStep);
                            } else {
                                CameraLayout layout = CameraLayout.this;
                                layout.patchRotation = (layout.patchRotation + CameraLayout.this.getPicturePatchDegree()) % 360;
                                CameraLayout layout1 = CameraLayout.this;
                                layout1.savedPatchRotation = layout1.patchRotation;
                                CameraLayout.this.applyPatchDegree();
                                CameraLayout layout2 = CameraLayout.this;
                                layout2.showPatchView(++layout2.patchStep);
                            }
                        }
                    } else if (clicked.getId() == com.elnenor.camera21.R.id.tv_patch_rotate) {
                        CameraLayout.this.rotatePatch();
                    } else if (clicked.getId() == com.elnenor.camera21.R.id.tv_patch_ok) {
                        CameraLayout.this.dismissDialog();
                        CameraLayout.this.bottomController.bottomLayout.setVisibility(View.VISIBLE);
                        CameraLayout layout = CameraLayout.this;
                        layout.patchDone = true;
                        layout.sendDelayedMessage(18, 0L);
                    }
                }
            };
        }
        return patchClickListener;
    }

    /**
     * Front camera: (360 - (degree + orientation) % 360) % 360, then minus the patch. Degree 90
     * and orientation 270 give 0, and a patch of 90 gives 270. Back camera adds the patch: 90 + 90
     * = 180.
     */
    private int getPictureDegree() {
        int degree = pictureDegree;
        int picturePatchDegree = getPicturePatchDegree();
        if (isFrontCamera) {
            // 前置摄像头方向取反
            degree = (360 - (degree + cameraOrientation) % 360) % 360;
            if (picturePatchDegree != 0) {
                degree = (degree - picturePatchDegree + 360) % 360;
            }
        } else if (picturePatchDegree != 0) {
            degree = (degree + picturePatchDegree) % 360;
        }
        return degree;
    }

    /**
     * 1 mirrors the front camera when mirrorFrontCamera is set.
     */
    private int getPictureFlip() {
        return mirrorFrontCamera && isFrontCamera ? 1 : 0;
    }

    /**
     * Fraction of the preview height taken by the offset.
     */
    private float getPictureOffsetY() {
        return previewOffsetY * 1.0F / previewHeight;
    }

    /**
     * Type 2 is 1:1, 1 is 4:3, 0 is 16:9 or the screen ratio with fullScreenPreview; other types
     * give 0.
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

    /**
     * Front camera: (patch + 90) % 360; back camera: (270 - patch + 360) % 360. With no patch
     * these are 90 and 270.
     */
    private int getPictureRotate() {
        if (isFrontCamera) {
            return (getPicturePatchDegree() + 90) % 360;
        }
        return (270 - getPicturePatchDegree() + 360) % 360;
    }

    /**
     * screenOrientation 1 gives (360 - 90) % 360 = 270; on an unmirrored front camera odd angles
     * turn 180 more, giving 90.
     */
    private int getPictureScreenRotate() {
        int rotate = (360 - screenOrientation * 90 % 360) % 360;
        if (isFrontCamera && !mirrorFrontCamera && rotate % 180 != 0) {
            rotate += 180;
            rotate %= 360;
        }
        return rotate;
    }

    /**
     * Unknown camera ids default to 90.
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

    @Nullable
    private SlidingTabLayout getScrollTabView() {
        return ((CameraPageV3) pageHost.getIPageImpl()).getSlidingTabLayout();
    }

    /**
     * Stores the camera id under the key of the current shoot mode.
     */
    private void saveCameraId() {
        int mode = shootMode;
        if (mode == 1) {
            CameraConfig.getInstance().putInt(getContext(), (Object) "lastCameraId", cameraId);
        } else if (mode == 2) {
            CameraConfig.getInstance().putInt(getContext(), (Object) "video_lastCameraId", cameraId);
        }
    }

    /**
     * Built once; later calls bring it back to the top of the children before showing the volume.
     */
    private void showVolumeProgress() {
        if (volumeProgress == null) {
            volumeProgress = new LineProgress(getContext(), DimensionScaler.scaleWidth(1036), DimensionScaler.scaleHeight(4));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = DimensionScaler.scaleHeight(14) + (DisplayUtils.statusBarTranslucent ? DisplayUtils.statusBarHeight : 0);
            addView(volumeProgress, params);
            volumeProgress.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeProgress.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), false);
        } else {
            // 保证音量条在最上层
            if (!(getChildAt(getChildCount() - 1) instanceof LineProgress)) {
                removeView(volumeProgress);
                addView(volumeProgress);
            }
            volumeProgress.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), true);
        }
        // Hidden when the fade ends.
        ViewAnimUtils.fadeOut(volumeProgress, 500L, 1500L, 1.0F, 0.0F, false, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                CameraLayout.this.volumeProgress.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Temporary mode does not store its choice.
     */
    private void saveFastTakenConfig() {
        if (!isTempMode) {
            CameraConfig.getInstance().putBoolean(getContext(), (Object) "cameraFastTaken", fastTakePicture);
        }
    }

    /**
     * The screenshot becomes a bitmap; with autoSave it is saved with flash reset, with
     * returnFilePath it is saved to a temp file and its path opened, otherwise the bitmap opens.
     */
    private void onScreenShotReady(IntBuffer buffer, int width, int height) {
        Bitmap bitmap = createBitmapFromBuffer(buffer, width, height);
        if (bitmap != null && !bitmap.isRecycled()) {
            onPictureCaptured();
            if (needPostProcess()) {
                setFlashMode(flashMode, true);
                handlePreviewBitmap(bitmap);
            } else if (returnFilePath) {
                String path = TempFileCache.obtainPath() + ".jpg";
                openBeautyPage(BitmapFileUtils.saveBitmap(getContext(), bitmap, path, 100, false), true);
            } else {
                openBeautyPage(bitmap, true);
            }
        }
    }

    private void resetZoom() {
        RenderSource handler = getCameraHandler();
        if (handler != null) {
            handler.setZoom(0);
        }
    }

    /**
     * The toast is built once and added to the mask container only when not already there; it is
     * removed when the fade ends.
     */
    private void showCenterToast(@NonNull String text) {
        CameraMaskController controller = maskController;
        if (controller != null && controller.maskContainer != null) {
            if (toastLayout == null) {
                toastLayout = new FrameLayout(getContext());
                toastLayout.setId(View.generateViewId());
                toastLayout.setBackground(DrawableUtils.roundRect(getResources()
                        .getColor(com.elnenor.camera21.R.color.black_36), DimensionScaler.scaleWidth(16)));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DimensionScaler.scaleWidth(526), DimensionScaler.scaleByHeight(168));
                params.gravity = Gravity.CENTER;
                toastLayout.setLayoutParams(params);
                toastText = new TextView(getContext());
                toastText.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.white));
                toastText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
                toastText.getPaint().setFakeBoldText(true);
                toastText.setLineSpacing(DimensionScaler.scaleWidth(10), 1.0F);
                toastText.setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                textParams.gravity = Gravity.CENTER;
                toastLayout.addView(toastText, textParams);
            }
            TextView view = toastText;
            if (view != null) {
                view.setText(text);
            }
            if (maskController.maskContainer.findViewById(toastLayout.getId()) == null) {
                maskController.maskContainer.addView(toastLayout);
            }
            ViewAnimUtils.fadeOut(toastLayout, 500L, 2500L, 1.0F, 0.0F, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    CameraLayout layout = CameraLayout.this;
                    CameraMaskController controller = layout.maskController;
                    if (controller != null && controller.maskContainer != null && layout.toastLayout != null) {
                        CameraLayout layout1 = CameraLayout.this;
                        layout1.maskController.maskContainer.removeView(layout1.toastLayout);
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
    protected String cameraMode2;
    protected String pageTag;
    protected int backupCameraMode = 2;
    protected int lastBeautyId = 0;

    // ========== 主线 ==========
    private void restorePreviewState() {
        // Restores state saved by saveCameraState only when the page returned with
        // "camera_preview_back" true.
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
                Object shapeIndex = getSiteParam("camera_preview_temp_show_shape_type");
                if (shapeIndex instanceof Integer)
                    beautyShapeIndex = (int) shapeIndex;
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
                Object lineId = pageManager.getPageValue("camera_preview_selected_line_id");
                if (lineId instanceof Integer) {
                    selectedLineId = (int) lineId;
                    teachLine = null;
                }
                Object siteId = pageManager.getPageValue("camera_line_page_result_site_id");
                if (siteId instanceof Integer) {
                    mSiteId = (int) siteId;
                }
                Object isShow = getSiteParam("camera_line_mask_is_show");
                if (isShow instanceof Boolean) {
                    lineMaskShown = (boolean) isShow;
                }
            }
        }
        // The camera id is read from the stored id of the current mode.
        if (cameraMode == 1) { //拍照
            cameraId = CameraConfig.getInt(getContext(), "lastCameraId");
        } else if (cameraMode == 2) { //摄像
            cameraId = CameraConfig.getInt(getContext(), "video_lastCameraId");
        }

        // Page id 8 forces photo mode and the photo camera id.
        if (lastBeautyId == 8) {
            cameraMode = 1;
            backupCameraMode = 1;
            if ((cameraFeatures & 1) == 0) {
                cameraFeatures = 1;
            }
            cameraId = CameraConfig.getInt(getContext(), "lastCameraId");
        }
        // Capture requests of types 1 and 2 use camera 1 and ratio type 1.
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
        if (selectedLineId > 0) {
            teachLine = ThemeTeachLineResManager.getInstance().findById(getContext(), selectedLineId);
        }
        // The filter is loaded only when a user mode exists; otherwise message 21 shows the mode
        // dialog first.
        if (isUserModeSet()) {
            loadFilterAsync(false, filterId);
        }
    }

    /**
     * Writes the filter id under the key of the host's current mode.
     */
    private void saveFilterId() {
        if (pageManager.isReady()) {
            CameraConfig.getInstance().putInt(getContext(), (Object) "male_cameraFilterId", filterId);
        } else CameraConfig.getInstance().putInt(getContext(), (Object) "cameraFilterId", filterId);
    }

    /**
     * Logs the start, marks the picture as pending and moves the handler to state 3.
     */
    private void notifyPictureTaken() {
        TimeLogger.logStart("onTakenPicture");
        startTime = System.currentTimeMillis();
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
        // The label scales from 1.3 to 1 and fades, then hides.
        if (maskController != null && maskController.topLabel != null) {
            maskController.topLabel.setText(text);
            maskController.topLabel.setVisibility(VISIBLE);
            AnimUtils.scaleAndFade(maskController.topLabel, 150, 1.3f, 1f, 250, 1000, 1, 0, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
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
     * The bytes are copied so the caller's array can be reused without changing the queued work.
     */
    private void processPicture(@NonNull byte[] data, @NonNull Point size, BitmapCallback callback) {
        int length = data.length;
        byte[] rawData = new byte[length];
        System.arraycopy(data, 0, rawData, 0, length);
        //非自动保存，重置预览
        if (!autoSave) {
            postDelayedOnUi(() -> restartPreview(), 500);
        }
        // The longest side is capped by the bitrate limit.
        int maxSize = Math.max(size.x, size.y);
        if (maxSize > CameraConfig.getMaxVideoBitrate()) {
            maxSize = CameraConfig.getMaxVideoBitrate();
        }
        ImageFrame data1 = buildImageFrame(1, rawData, size);
        data1.targetSize = maxSize;
        // Draw mode 1 is queued before the processing task.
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
            t.getRenderWorker().postTask(task);
        }
    }

    private void saveFirstPatch() {
        if (firstPatch) {
            firstPatch = false;
        }
        CameraConfig.getInstance().putBoolean(getContext(), (Object) "cameraIsFirstPatch", firstPatch);
    }

    /**
     * Decodes or takes the raw frame, renders it, tracks faces on the result, then renders it
     * again with the current filter.
     */
    private void processBitmapAndCallback(BitmapCallback callback, ImageFrame info, Point size, RenderThread thread, RenderManager renderManager) {
        postDelayedOnUi(() -> {
            if (callback != null) callback.prepare();
        }, 0);

        // ========== 1.渲染原图得到bitmap ==========
        ImageFrame data = new ImageFrame();
        long cTime = System.currentTimeMillis();

        // offsetY 0 means encoded data; a decode failure stops here.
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
        // A failed filter pass sends nothing to the callback.
        if (resultBitmap == null) return;
        long t4 = System.currentTimeMillis();
        TimeLogger.logDebug("CameraLayout", "run: process effect img finish,  w:" + resultBitmap.getWidth() + ", h:" + resultBitmap.getHeight() + ", t:" + (t4 - t3) + ", all:" + (t4 - t2) + ", total:" + (t4 - cTime));

        postDelayedOnUi(() -> {
            if (callback != null) callback.onBitmap(resultBitmap);
        }, 0);
    }

    private void takePictureAfterFlash(boolean useEffect) {
        // In preview with flash "on" or "torch", the torch is lit and the picture waits 550 ms.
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
        CameraConfig.getInstance().putInt(getContext(), (Object) "previewRatio", cameraFacing);
    }

    /**
     * true refreshes the viewport and uses draw mode 4; false uses draw mode 2.
     */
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
        // The render area stays 16:9 unless the chosen ratio is taller; the mask follows
        // previewRatio. Type 4 keeps a 16:9 preview with a square mask.
        if (previewRatio > 1.7777778F) {
            ratio = zoomRatio;
            previewRatio = ratio;
        }
        applyPreviewRatio(ratio, previewRatio);
        Rect rect = CameraLayoutUtils.getPreviewRect(previewRatio);
        previewWidth2 = rect.right - rect.left;
        previewHeight = rect.bottom - rect.top;
        captureDelay = rect.top - leftMaskWidth;

        maskController.ratioMaskView.animateToRatio(previewRatio);
        bindPreviewCallback();

        bottomBarHeight = rect.top;
        bottomMaskHeight = DisplayUtils.screenHeight - rect.bottom;

        FrameLayout.LayoutParams maskContainerParams = (FrameLayout.LayoutParams) maskController.maskContainer.getLayoutParams();
        if (maskContainerParams != null) {
            maskContainerParams.width = previewWidth2;
            maskContainerParams.height = previewHeight;
            maskContainerParams.setMargins(rect.left, rect.top, rect.right, rect.bottom);
            maskController.maskContainer.requestLayout();
            maskController.centerImage.requestLayout();
        }
        // Clearing the padding also updates the filter button when a new filter tip is pending.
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

    /**
     * Shows the loading dialog on the handler's thread.
     */
    private void restartPreview2() {
        postRunnable(() -> showLoadingDialog());

    }

    /**
     * 复制数据后在主线程交给 queuePhotoRender 处理
     */
    private void copyAndProcess(@NonNull byte[] data,
                                BitmapCallback callback) {
        // The copy keeps the caller's array free while the photo is rendered.
        int length = data.length;
        // 复制数据
        byte[] rawData = new byte[length];
        System.arraycopy(data, 0, rawData, 0, length);
        postRunnable(() -> queuePhotoRender(callback, rawData));

    }

    private void saveTakenTouch() {
        CameraConfig.getInstance().putBoolean(getContext(), (Object) "cameraTouchTakenPic", isTouchLocked);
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
        // State 1 while preparing, 5 when ready, 0 on failure. Display rotation 90 gives an angle
        // of 270.
        recordState = 1;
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
        // Focus is abandoned only when isAudioFocusLost is set.
        if (audioManager != null && isAudioFocusLost) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Capture requests force ratio 1 in restorePreviewState; skipping them keeps that forced value
     * out of storage.
     */
    private void saveVideoRatio() {
        if (!isCapturing) CameraConfig.getInstance().putInt(getContext(), (Object) "videoRatioType", videoRatioType);
    }

    private void sendDelayedMessage(int what, long delayMillis) {
        if (handler != null) handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /**
     * Interpolates from captureMode to currentFilterIndex: from 0 to 90, halfway gives 45.
     * autoFocusEnabled stays set while it runs.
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

    /**
     * Runs on the render thread: draw mode 1, the callback's prepare posted, then the photo built
     * from the raw data.
     */
    private void takePhotoBitmap(
            BitmapCallback callback,
            byte[] rawData,
            RenderThread thread,
            RenderManager renderManager) {
        thread.setDrawMode(1);
        postRunnable(() -> {
            if (callback != null) callback.prepare();
        });

        // Facing becomes 0 with isAutoFocus set or no capture; isFrontCamera is the local opposite
        // of that.
        int facing = capturing ? 1 : 0;
        boolean isFrontCamera = true;
        if (!isAutoFocus && facing != 0) {
            facing = 0;
        } else {
            isFrontCamera = false;
        }

        int rotation = (360 - getPictureDegree()) % 360;

        // Capture angle 90 gives display rotation 0.
        int newAngle = (captureAngle - 90 + 360) % 360;
        // Max size: the bitrate limit with autoSave, 16:9 of the width for ratio 0 (1080 gives
        // 1920), otherwise pageHeight.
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
        builder.release();

        postRunnable(() -> {
            if (callback != null) callback.onBitmap(bitmap);
        });
    }

    /**
     * Tip dialog 19, shown when every recorded clip is gone.
     */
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


    /**
     * Sends a message with both arguments and an object; dropped when the handler is gone.
     */
    private void sendDelayedMessageWithObject(int what, int arg1, int arg2, Object obj, long delayMillis) {
        if (handler != null) handler.sendMessageDelayed(handler.obtainMessage(what, arg1, arg2, obj), delayMillis);
    }
    // ========== 倒计时 ==========

    @SuppressLint("SetTextI18n")
    private void startCountdown() {
        // Photo mode counts cameraModeIndex seconds, video mode 3.
        if (cameraMode == 1) countdownSeconds = cameraModeIndex;
        else if (cameraMode == 2) countdownSeconds = 3; // 录像模式默认3秒
        maskController.centerLabel.setText(Integer.toString(countdownSeconds));
        maskController.centerLabel.setVisibility(VISIBLE);

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // Ticks every second after one second. With 3 the label shows 2, then 1, and at 0 the
        // shutter fires three seconds after the start.
        TimerTask timerTask = new TimerTask() {
            private void tick() {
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
                --countdownSeconds;
                // The timer stops at 0 or below so no tick runs after the shot.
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

    /**
     * The bitmap goes to the editor: as a saved path for capture requests, directly otherwise.
     */
    private BitmapCallback createPictureCallback(boolean isUserMode) {
        return new BitmapCallback() {
            @MainThread
            @Override
            public void onBitmap(Bitmap processedBitmap) {
                if (processedBitmap == null || processedBitmap.isRecycled())
                    return;

                boolean isReturnCurrent = !isUserMode;

                if (isSettingShowing()) {
                    isFlashPending.set(false);
                    if (isSaving) {
                        openBeautyPage(processedBitmap, isReturnCurrent);
                    } else if (isCapturing) {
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
        if (recordState == 5 && recorder.isRecording() && recorder.canStopRecording()) {
            isAnimating = false;
        }
        recorder.stopRecording();
    }

    private interface BitmapCallback {
        @MainThread
        void onBitmap(Bitmap bitmap);

        @MainThread
        void prepare();
}
    protected int btnRotation;
    protected int lastBtnRotation;
    private int videoWidth;
    private int videoHeight;
    protected boolean filterLoaded;
    protected int filterPosition;
    private int focusMode;
    private boolean loadingShown;
    private int recordedMillis;
    private float lastSwipeY;
    protected boolean btnRotateLocked = false;
    protected boolean btnRotateEnabled = true;
    protected boolean takingPicture = false;
    protected boolean pictureSaving = false;
    private int videoFrameRate = 25;
    boolean recordStarted = false;
    private boolean skipRefresh = false;

    /**
     * Dismisses and drops the dialog only while it shows.
     */
    private void dismissLoadingDialog() {
        if (this.vlogWidget != null && this.vlogWidget.isShowing()) {
            this.vlogWidget.dismiss();
            this.vlogWidget = null;
        }
    }

    /**
     * Runs the photo build on the render thread when it exists.
     */
    private void queuePhotoRender(final BitmapCallback bitmapCallback, final byte[] data) {
        RenderTask<RenderManager> task = new RenderTask<RenderManager>() {
            @Override
            public void run(RenderThread thread, RenderManager manager) {
                takePhotoBitmap(bitmapCallback, data, thread, manager);
            }
        };
        RenderThread renderThread = getRenderThread();
        if (renderThread != null) {
            renderThread.queueTask(task);
        }
    }

    private void showUserContrastTips() {
        this.showMaskHint(this.getResources().getString(R.string.page_camera_filter_user_contrast_tips));
    }

    /**
     * Runs on the handler's thread with no delay.
     */
    private void postRunnable(Runnable action) {
        this.postDelayedOnUi(action, 0L);
    }

    /**
     * Clears the timer and hides the countdown label.
     */
    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            this.countdownTimer = null;
            this.countdownSeconds = -1;
        }
        if (maskController != null) {
            if (maskController.centerLabel != null) {
                maskController.centerLabel.setVisibility(GONE);
            }
        }
    }

    /**
     * Focus is used when the point is positive and focus areas are supported; metering otherwise,
     * when supported.
     */
    private void triggerFocusAt(boolean forceFocus, float focusX, float focusY, float exposureX, float exposureY) {
        RenderSource source = getCameraHandler();
        if (source != null) {
            if (source.getCameraDevice() != null) {
                boolean supportsFocus = focusX > 0.0F && focusY > 0.0F &&
                        source.getCameraDevice().isFocusAreaSupported();

                boolean supportsExposure = !supportsFocus && exposureX > 0.0F && exposureY > 0.0F &&
                        source.getCameraDevice().isMeteringSupported();

                if (supportsFocus || supportsExposure) {
                    source.focusAt(focusX, focusY, -1.0f, -1.0f, getRenderHelper().scale);
                }
            }
        }
    }

    /**
     * Posts nothing when the handler is gone, which is the case after release.
     */
    private void postDelayedOnUi(final Runnable runnable, long delay) {
        Handler handler = this.handler;
        if (handler != null && runnable != null) {
            handler.postDelayed(runnable, delay);
        }
    }

    /**
     * Swipes are ignored while recording is prepared and when the list has one filter or none.
     */
    private void switchFilterBySwipe(float lastX) {
        if (recordState == 5) {
            return;
        }
        if (this.filterItems != null) {
            if (this.filterItems.size() > 1) {
                if (this.filterAdapter == null) {
                    this.filterAdapter = new PositionIndexMap();
                    this.filterAdapter.buildFromItems(this.filterItems);
                }

                final int currentPos = this.filterAdapter.findKeyByValue(filterId);
                this.filterPosition = currentPos;
                // A swipe to the right (release x greater) picks the previous filter, to the left
                // the next.
                if (lastSwipeX - lastX < 0.0F) {
                    this.filterPosition = currentPos - 1;
                } else if (lastSwipeX - lastX > 0.0F) {
                    this.filterPosition = currentPos + 1;
                }

                int adapterSize = this.filterAdapter.size();
                // Positions wrap: with 10 filters, -1 becomes 9 and 10 becomes 0.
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
                            // Filters 1000006 and 0 close the strength slider when it is open.
                            if ((filterRes.getId() == 1000006 || filterRes.getId() == 0) && this.bottomController.filterView.isSelectSeekbar()) {
                                this.bottomController.filterView.animParent(false);
                            }
                            CameraFilterView filterView = this.bottomController.filterView;
                            filterRes.m_blur = filterView.mBlur;
                            filterRes.m_vignette = filterView.mDark;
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

    /**
     * Outside photo mode the picture is saved directly. In photo mode it is also shown and
     * animated into the album button.
     */
    private void finishPhotoCapture(final Bitmap bitmap) {
        countdownSeconds = -1;
        ImageSaveHelper.OnPathSavedListener onPathSavedListener = new ImageSaveHelper.OnPathSavedListener() {
            @Override
            public void onPathReady(String localPath) {
                AsyncRunner.runAsync(() -> {
                    EventHub.notifyListeners(56);
                });
            }
        };
        if (cameraMode != 1) {
            int watermarkId = SettingStorage.getPictureWatermarkValue();
            WatermarkItem watermarkItem = null;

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

            // The shown picture shrinks to the button width: a 120 px button and 1080 px picture
            // give 0.111.
            float zoomFactor = (1.0F * bottomController.albumButton.getWidth()) / maskController.backgroundImage.getWidth();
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
                            // The button gets the round thumbnail only when still in photo mode.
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

            this.pictureSaving = false;
            this.takingPicture = false;
        }
    }

    /**
     * The list is built here and delivered by message 20.
     */
    private void showUserModeFilters(AppUserMode mode, int indexToSelect, boolean isScrollToIndex) {
        ArrayList<FilterAdapter.ItemInfo> items = FilterBuilder.buildItemList(this.getContext(), mode, true, true, true);
        sendDelayedMessageWithObject(20, indexToSelect, isScrollToIndex ? 1 : 0, new Pair<>(mode, items), 0L);
    }

    /**
     * Ratio is width over height. Video mode passes it as the effect ratio; photo mode passes 0.
     */
    private void applyPreviewTransform(RenderThread renderThread, RenderManager renderManager) {
        if (renderManager != null) {
            float ratio = previewWidth * 1.0f / previewHeight;
            renderManager.setRatioAndOrientation(ratio, mOrientation, captureDelay);

            if (cameraMode == 2) {
                renderManager.setEffectRatio(ratio);
            } else if (cameraMode == 1) {
                renderManager.setEffectRatio(0.0f);
            }
        }
    }

    /**
     * Posts to the render view; null tasks are ignored.
     */
    private void queueRenderTask(RenderTask renderTask) {
        CameraSurfaceView view = renderView;
        if (view != null && renderTask != null) {
            view.postTask(renderTask);
        }
    }

    /**
     * Icons hide and capture stops until the next preview frame; the black overlay covers the
     * switch.
     */
    private void switchCamera() {
        this.flashIcon.setVisibility(View.GONE);
        this.bottomIconView.setVisibility(View.GONE);

        RenderSource source = this.getCameraHandler();
        if (source != null) {
            source.switchCamera();
            this.maskController.ratioMaskView.showBlackOverlay();
            cameraId = (cameraId == 0) ? 1 : 0;
            this.isFrontCamera = (cameraId == 1);
            this.captureEnabled = false;

            if (this.cameraMode != 1 && this.cameraMode == 2) {
                if (this.isFrontCamera) {
                    this.showToastRes(R.string.拍摄页_拍视频主页面_使用前置镜头);
                } else {
                    this.showToastRes(R.string.拍摄页_拍视频主页面_使用后置镜头);
                }
            }
        }

        cameraController.applyCameraId(cameraId);
        headController.setBasicButtonState(true, this.cameraMode);
        this.resetPreviewUi();
        this.clearCameraCache();
    }

    /**
     * Button rotation. 270 to 0 becomes 270 to 360 and 0 to 270 becomes 360 to 270, so the turn is
     * 90 degrees.
     */
    private void setBtnRotateANM(int orientation) {
        if (!btnRotateEnabled) {
            return;
        }
        int previous = btnRotation;
        if (previous != orientation) {
            int last = previous % 360;
            lastBtnRotation = last;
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

    /**
     * Video mode sends flashModeFront, photo mode flashMode, other modes "off".
     */
    private void setCameraFlashMode(boolean isOn) {
        final String flash = this.cameraMode == 2 ? flashModeFront : (this.cameraMode == 1 ? flashMode : "off");
        this.prepareFlashState(flash, isOn);
    }

    /**
     * The torch is used for "on" and "torch"; turning it off always sends "off".
     */
    private void setCameraFlashOnPreviewTaken(boolean isOn) {
        if (isOn) {
            if (flashMode.equals("on") || flashMode.equals("torch")) {
                prepareFlashState("torch", true);
            }
        } else {
            prepareFlashState("off", true);
        }

    }

    /**
     * Size is recomputed on demand or when missing; rotated frames of ratio types other than 1 and
     * 6 swap width and height.
     */
    private void setRecordManagerVideoSize(boolean forceUpdate) {
        if (forceUpdate || videoWidth == 0 || videoHeight == 0) {
            int[] dimensions = calcPreviewRect(previewRatio);
            int width = this.videoWidth = dimensions[0];
            int height = this.videoHeight = dimensions[1];
            if (videoRatioType != 1 && videoRatioType != 6 && (displayRotation % 180) != 0) {
                videoWidth = height;
                videoHeight = width;
            }
        }

        if (recorder != null) {
            recorder.setSize(videoWidth, videoHeight);
        }
    }

    /**
     * The progress ring cycles every 5000 ms: 7500 gives 1.5, flip true and progress 0.5; 12000
     * gives 2.4, flip false and 0.4.
     */
    private void setRecordProgress(long progress) {
        if (progress >= 0L) {
            float ratioProgress = (float) progress * 1.0F / 5000.0F;
            int fastForward = (int) ratioProgress;
            boolean startAnimation = (fastForward & 1) == 1;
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

    /**
     * Type 2 is 9:16, 3 is 0.4255, 4 is square, 6 is the screen ratio, and 5 or any other is 16:9.
     */
    private void setVideoRatioType(int type) {
        float ratio;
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

        videoRatioType = type;
        previewRatio = ratio;
    }

    /**
     * A clip with time and path is kept and flashed; otherwise the state resets.
     */
    private void onVideoStopped(long recordedTime, String tempPath, boolean isReversed) {
        this.recordStarted = false;

        if (recordedTime > 0L && tempPath != null) {
            showFocusAnimation();
            this.addTempVideo(recordedTime, tempPath);
        } else {
            this.recordState = 0;
        }

        this.animateToolbars(false);

        // A rotation change during the take relays the video preview out.
        int newOrientationAngle = (360 - displayRotation) % 360;
        if (newOrientationAngle != lastOrientationAngle) {
            this.updatePreviewLayout2();
        }

    }

    /**
     * Audio focus is taken first; recording needs a preview frame.
     */
    private void startVideoRecording() {
        this.setupAudioFocus();

        if (!this.captureEnabled) {
            return;
        }

        if (recorder != null) {
            // Recorder exceptions are reported, the toolbars are restored and the method returns
            // without the start toast or the shape update.
            try {
                this.animateToolbars(true);
                this.setRecordManagerVideoSize(false);
                recorder.setUseGpu(this.isRotated90());
                recorder.setFrameRate(this.videoFrameRate);
                recorder.startRecording();
            } catch (Throwable throwable) {
                CrashReport.postCatchedException(throwable);
                throwable.printStackTrace();
                this.recordStarted = false;
                this.animateToolbars(false);
                return;
            }
        }

        this.showToastRes(R.string.拍摄页_拍视频主页面_开始拍视频);
        this.updateBeautyShape();
    }

    /**
     * Storage and a ready camera are checked first.
     */
    private void onShutterClick() {
        if (!FileUtil.hasEnoughStorage(this.getContext(), 20, true)) {
            return;
        }

        RenderSource source = getCameraHandler();
        if (source == null || source.getCameraDevice() == null ||
                !source.getCameraDevice().isReady()) {
            return;
        }

        isHeadBusy();

        // Video mode starts a take when idle and ready, otherwise stops it.
        if (cameraMode == 2) {
            if (!recordStarted && recordState == 0) {
                if (recorder != null && recorder.isReadyToRecord() &&
                        bottomController.shutterView.isClickEnabled()) {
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
            defaultCaptureAngle = captureAngle;

            // Capture requests take the picture at once; otherwise fast capture skips the effect
            // pass.
            if (this.isCapturing()) {
                takePhotoNow();
            } else {
                if (autoSave) {
                    if (fastCapture) {
                        takePictureAfterFlash(false);
                    } else {
                        takePictureAfterFlash(true);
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

    /**
     * Flashes the mask overlay as the clip is kept.
     */
    private void showFocusAnimation() {
        maskController.ratioMaskView.flashOverlay(-1, 300L, 150L);
    }

    /**
     * The recorder becomes the render effect; draw mode 0 then 6.
     */
    private void bindRecorder(RenderThread renderThread, RenderManager renderManager) {
        if (renderThread != null) {
            renderManager.setFaceRectEnable2(false);
            renderThread.setEffect(recorder);
            renderThread.setDrawMode(0);
            renderThread.setDrawMode(6);
        }

    }

    /**
     * Commits shape changes on the thread pool.
     */
    private void updateBeautyShape() {
        Runnable task = () -> {
            BeautyShapeManager mgr = BeautyShapeManager.getInstance();
            mgr.commitShapeChanges();
        };

        ThreadPoolManager.getInstance().execute(task);
    }

    /**
     * A press during a countdown cancels it.
     */
    private void handleShutterState() {
        flashIcon.setVisibility(View.GONE);
        bottomIconView.setVisibility(View.GONE);
        brightnessBar.applyVisibility(View.GONE);

        if (countdownSeconds != -1) {
            cancelCountdown();
            return;
        }

        // The shutter works only after the first frame's delay set isRecording, and with no panel
        // running.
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

    /**
     * Icons pulse, then fade out after a second and hide.
     */
    private void animateHintIcons() {
        if (flashIcon.getVisibility() == View.VISIBLE) {
            AnimUtils.scale(flashIcon, 1.1f, 1.0f, 100L, false, null);
        }

        if (bottomIconView.getVisibility() == View.VISIBLE) {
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

    /**
     * Creates the map when missing.
     */
    private void putExtra(@NonNull String key, Object value) {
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
     * Never returns null: unknown ids give the original filter.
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

    /**
     * Progress maps to 0 to 0.4: 50 of 100 gives 0.2.
     */
    private void onBrightnessChanged(int progress, int fromUser) {
        BrightnessBar bar = this.brightnessBar;
        if (bar != null) {
            this.brightnessValue = (float) progress / bar.getMaxValue() * 0.4F;
            this.applyParamValue(this.brightnessValue);
        }

    }

    /**
     * Stores the mode, reinitialises storage and notifies the page.
     */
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
    protected static int sCameraFp = 1;
    protected static String sFlashMode = "off";
    protected int previewTopOffset;
    protected int pictureMode;
    protected MyCameraRenderView mPreviewSurface;
    private GestureDetector m_GestureDetector;
    protected boolean keepFrontMirror = true;
    protected int previousCameraMode = 2;
    protected int pictureRatioType = 1;
    protected boolean pictureTaken = false;
    protected boolean isMusicReady = false;
    private boolean isAnimation = false;
    private boolean needReloadResources = false;
    private int defaultDelay = 500;

    /**
     * Removes clips whose files are gone. True when some remain; false when the list is empty or
     * all are gone.
     */
    private boolean removeMissingVideos() {
        if (tempVideoList != null && !tempVideoList.isEmpty()) {
            int videoListSize = tempVideoList.size();
            Iterator<VideoBean> iterator = tempVideoList.iterator();
            int deleteSize = 0;
            while (iterator.hasNext()) {
                VideoBean next = iterator.next();
                if (!(FileUtil.isExistingFile(next.path))) {
                    deleteSize++;
                    iterator.remove();
                }
            }
            if (videoListSize == deleteSize) {
                post(this::showConfirmDialog);
                //清除临时数据
                clearTempVideos();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Pauses and opens the line page when a line exists.
     */
    private void openLineSite() {
        if (pageManager.getSite() != null && teachLine != null) {
            getIPageImpl().restoreUiOnResume = false;
            showToastRes(com.elnenor.camera21.R.string.拍摄页_拍照页_选择构图线);
            pauseCamera();
            HashMap<String, Object> params = new HashMap<>();
            pageManager.getSite().openLineImage(getContext(), params);
        }
    }

    private ImageFrame buildImageFrame(int dataType, byte[] data, @NonNull Point size) {
        ImageFrame frame = new ImageFrame();
        // ImageFrame's names: offsetY is the data kind (0 encoded, 1 raw), format the screen
        // rotation that face tracking reads, scaleX the ratio and scaleY the offset.
        frame.offsetY = dataType;
        frame.rawData = data;
        frame.width = size.x;
        frame.height = size.y;
        frame.rotation = getPictureRotate();
        frame.flipMode = getPictureFlip();
        frame.scaleX = getPictureRatio();
        frame.scaleY = getPictureOffsetY();
        frame.format = getPictureScreenRotate();
        frame.offsetX = pictureMode;
        return frame;
    }

    private void releaseAudio() {
        releaseAudioFocus();
        if (audioManager != null) {
            audioManager = null;
        }
    }

    /**
     * Pauses and opens the composition page.
     */
    private void openCompositionSite() {
        if (pageManager.getSite() != null) {
            getIPageImpl().restoreUiOnResume = false;
            showToastRes(com.elnenor.camera21.R.string.拍摄页_拍照页_选择构图线);
            showErrorRes(com.elnenor.camera21.R.string.拍照_拍照页_选择构图);
            pauseCamera();
            HashMap<String, Object> params = new HashMap<>();
            pageManager.getSite().openCameraLine(getContext(), params);
        }
    }

    /**
     * Flips vertically, and also horizontally when front unmirrored.
     */
    @Nullable
    private Bitmap createBitmapFromBuffer(IntBuffer buffer, int width, int height) {
        Bitmap bitmap;
        if (buffer != null && width != 0 && height != 0) {
            System.gc();
            ((Buffer) buffer).rewind();
            Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            source.copyPixelsFromBuffer(buffer);
            Matrix matrix = new Matrix();
            // 垂直翻转，条件满足时同时水平翻转
            if (!keepFrontMirror && sCameraFp == 1) {
                matrix.postScale(-1.0F, -1.0F);
            } else {
                matrix.postScale(1.0F, -1.0F);
            }
            int cropY = 0;
            int cropHeight;
            // Square pictures crop below the offset: height 1920, width 1080, offset 200 give crop
            // 1080 starting at y 640.
            if (pictureRatioType == 2) {
                // 扣除顶部偏移后，裁成不高于宽度的区域
                int offset = previewTopOffset;
                if (height - offset < width) {
                    cropHeight = height - offset;
                } else {
                    cropHeight = width;
                }
                int y = height - offset - cropHeight;
                if (y >= 0) {
                    cropY = y;
                }
            } else {
                cropHeight = height;
            }
            // Idle pictures turn by the capture angle for 0, 180 and 270.
            if (captureState == -1) {
                int angle = captureAngle;
                if (angle == 0 || angle == 180 || angle == 270) {
                    matrix.postRotate(!keepFrontMirror && sCameraFp == 1 && angle % 180 == 0 ? angle + 90 : angle - 90);
                }
            }
            bitmap = Bitmap.createBitmap(source, 0, cropY, width, cropHeight, matrix, true);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    private void showContrastTip() {
        String txt = getResources().getString(com.elnenor.camera21.R.string.page_camera_filter_user_contrast_tips);
        showCenterToast(txt);
    }

    /**
     * Restores the tip's visibility saved by hidePatchTip.
     */
    private void onTipDismissed(DialogInterface dialogInterface) {
        if (headController != null && headController.getPatchCameraTipView() != null) {
            View view = headController.getPatchCameraTipView();
            Object tag = view.getTag();
            if (tag instanceof Boolean) {
                view.setVisibility((boolean) tag ? View.VISIBLE : View.GONE);
            }
        }
        CameraPageV3.backPressPending = true;
    }

    /**
     * Drops the list and releases the map.
     */
    private void clearFilterList() {
        filterItems = null;
        if (filterAdapter != null) {
            filterAdapter.release();
        }
    }

    /**
     * Opens the shop only when a theme id is set.
     */
    private void openThemeSite() {
        if (pageManager.getSite() != null) {
            if (extraParams != null && extraParams.containsKey("key_theme_art_id")) {
                pageManager.getSite().openResourceShop(getContext(), extraParams);
            }
        }
    }

    @Nullable
    private Object getPageParam(String key) {
        return pageManager.getPageData(key);
    }

    /**
     * Stops, detaches and releases the recorder.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            recorder.stopRecording();
            recorder.setOnRecordListener(null);
            recorder.setOnRecordListener(null);
            recorder.release();
            recorder = null;
        }
    }

    private void openFilterSite() {
        if (pageManager.getSite() != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("key_res_type", ResType.FILTER);
            pageManager.getSite().openResourceShopLite(getContext(), params);
        }
    }

    /**
     * Tracks faces only while idle and no music load is ready; otherwise null.
     */
    @Override
    public ArrayList detectFaces(byte[] yuvData, int width, int height, int rotation, boolean mirror, int screenW, int screenH) {
        if (!faceTrackPaused && !isMusicReady && captureState == -1) {
            return PocoFaceTracker.getInstance().trackFaces2(yuvData, width, height, rotation, mirror, screenW, screenH);
        }
        return null;
    }

    /**
     * 返回true表示切换成功
     */
    public boolean setCameraMode(int mode) {
        headController.hideMenu();
        cancelCountdown();
        if (cameraMode == mode) return false;
        if (mode == 2) {
            if (isMusicReady || captureState != -1) {
                ((CameraPageV3) pageManager.getIPageImpl()).setTabStripTab(cameraMode);
                //不能切换到拍视频
                return false;
            }
            showMaskHint(getResources().getString(com.elnenor.camera21.R.string.camera_page_tab_tape_video));
        } else if (mode == 1) {
            showMaskHint(getResources().getString(com.elnenor.camera21.R.string.camera_page_tab_tape_photo));
        }
        // A capture request leaving its own mode later uses camera 1.
        boolean iCloseFromCapture = false;
        if (isCapturing && previousCameraMode == cameraMode) {
            iCloseFromCapture = true;
        }

        previousCameraMode = cameraMode;
        cameraMode = mode;

        //保存上次的摄像头id
        if (previousCameraMode == 2) {
            CameraConfig.getInstance().putInt(getContext(), (Object) "video_lastCameraId", cameraId);
        } else if (previousCameraMode == 1) {
            CameraConfig.getInstance().putInt(getContext(), (Object) "lastCameraId", cameraId);
        }

        if (cameraMode == 2) {
            sCameraFp = CameraConfig.getInt(getContext(), "video_lastCameraId");

            if (iCloseFromCapture) {
                sCameraFp = 1;
            }
        } else if (cameraMode == 1) {
            sCameraFp = CameraConfig.getInt(getContext(), "lastCameraId");

            if (iCloseFromCapture) {
                sCameraFp = 1;
            }
        }

        return true;
    }

    /**
     * Clears clips and refreshes the bottom panel.
     */
    public void clearTempVideos() {
        if (tempVideoList != null) {
            tempVideoList.clear();
        }
        resetBottomPanel();
    }

    @Override
    public void onPreviewSizeChanged(int previewWidth, int previewHeight) {
        PocoFaceTracker.getInstance().resetTracker(previewWidth, previewHeight);
    }

    /**
     * Back is consumed during a patch unless the permission tip shows.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (captureState != -1 && permissionTip == null) {
                return true;
            }

            return false;
        }

        // Camera and volume keys work as the shutter outside video mode; in video mode they change
        // the music volume.
        if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (captureEnabled && renderView != null && !exiting && captureState == -1 && cameraMode != 2) {
                headController.hideMenu();
                handleShutterState();
                return true;
            }
            if (cameraMode == 2) {
                ensureAudioManager();
                final int direction = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
                final int flags = AudioManager.FLAG_PLAY_SOUND;
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, flags);
                showVolumeProgress();
                return true;
            }
        }

        return false;
    }

    /**
     * Reloads only when the mode changed or the dialog forced it: resources, filters and render
     * mode are switched, and the dialog closes after 600 ms.
     */
    public void onUserModeChanged(@Nullable AppUserMode oldMode, @NonNull AppUserMode newMode) {
        if (oldMode != newMode || forceRefresh) {
            forceRefresh = false;
            showLoadingDialog();
            if (cameraController != null) {
                cameraController.refreshAll();
            }
            ResourceInitializer.refreshResources(MyApplication.getInstance().getApplicationContext(), newMode);
            ResManager.switchUserMode(MyApplication.getInstance(), newMode);
            if (filterItems != null) {
                filterItems.clear();
                filterItems = null;
            }
            if (filterAdapter != null) {
                filterAdapter.release();
                filterAdapter = null;
            }
            postRunnable(() -> reloadFilterList());
            if (newMode == AppUserMode.female) {
                filterId = CameraConfig.getInt(getContext(), "cameraFilterId");
            } else {
                filterId = CameraConfig.getInt(getContext(), "male_cameraFilterId");
            }
            loadFilterAsync(true, filterId);
            RenderThread renderThread = getRenderThread();
            if (renderThread != null) {
                renderThread.queueTask((RenderTask<RenderManager>) (thread, manager) -> applyUserMode(newMode, thread, manager));
            }
            postRunnable(() -> updateUiForUserMode(newMode));
            postRunnable(() -> refreshAfterUserModeChange());
            postDelayedOnUi(() -> finishUserModeChange(), 600L);
        }
    }

    /**
     * Posts the screenshot to the handler's thread.
     */
    @Override
    public void onScreenShot(IntBuffer buffer, int width, int height) {
        if (buffer != null && width != 0 && height != 0) {
            postDelayedOnUi(() -> onScreenShotReady(buffer, width, height), 0L);
        }
    }

    /** True while a picture or video is being taken. */
    public boolean isCapturing() {
        return isCapturing;
    }

    /**
     * Returns true only when the page may close; each earlier step keeps the page open.
     */
    public boolean onBack() {
        if (handleBackPressed()) {
            return false;
        }
        if (removeMissingVideos()) {
            return false;
        }
        if (recordState != 0) {
            return false;
        }
        // A pending line sends back to its site, 44 composition or 45 line.
        if (hasPendingAction) {
            if (cameraMode == 1) {
                int siteId = mSiteId;
                if (siteId == 44) {
                    openCompositionSite();
                    clearPendingAction();
                    return false;
                }
                if (siteId == 45) {
                    openLineSite();
                    clearPendingAction();
                    return false;
                }
            }
            clearPendingAction();
        }
        if (countdownTimer != null && countdownSeconds != -1) {
            cancelCountdown();
            return false;
        }
        if (cameraMode == 1) {
            showToastRes(com.elnenor.camera21.R.string.拍摄页_拍照页_退出拍照页);
        } else if (cameraMode == 2) {
            showToastRes(com.elnenor.camera21.R.string.拍摄页_拍视频主页面_退出拍视频页);
        }
        exiting = true;
        return true;
    }

    /**
     * Restores clips passed back by the editor.
     */
    public void restoreTempVideos(int siteId, HashMap<String, Object> params) {
        if (params != null) {
            Object object = params.remove("camera_preview_temp_video_list");
            if (object instanceof ArrayList) {
                ArrayList<VideoBean> list = (ArrayList<VideoBean>) object;
                tempVideoList.addAll(list);
            }
        }

        if (!tempVideoList.isEmpty()) {
            VLogAlbumView vlogAlbumView = bottomController.vlogAlbumView;
            if (vlogAlbumView != null) {
                vlogAlbumView.setNum(tempVideoList.size());
            }
        }
    }

    /**
     * Runs once; saves state, releases audio, recorder and sensors, and clears the handler.
     */
    public void release() {
        if (isDestroyed) return;
        isDestroyed = true;
        isAppPaused = false;
        updateBeautyShape();
        if (cameraMode == 1) {
            showPageTitle(com.elnenor.camera21.R.string.拍照_拍照页_主页面);
        } else if (cameraMode == 2) {
            showPageTitle(com.elnenor.camera21.R.string.拍照_视频页_主页面);
        }
        cancelCountdown();
        releaseAudio();
        releaseRecorder();
        saveCameraState();
        clearFilterList();

        TimeFormat.reset();

        if (backgroundTask != null) {
            backgroundTask.release();
            backgroundTask = null;
        }
        if (permissionTip != null) {
            permissionTip.setCameraPermissionCallback(null);
            permissionTip = null;
        }

        if (mPreviewSurface != null) {
            mPreviewSurface.pause();
            mPreviewSurface.stopRendering();
            mPreviewSurface = null;
        }

        if (cameraController != null) {
            cameraController.startAll();
            cameraController = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void showPageTitle(@StringRes int resId) {
        pageManager.getIPageImpl().showToastLong(resId);
    }

    /**
     * Steps 1 and 4 lock capture.
     */
    protected boolean isCaptureLocked() {
        return captureState == 1 || captureState == 4;
    }

    /**
     * Handles returns from the line pages (44, 45) and the shop (73, 74).
     */
    public void handlePageResult(int siteId, HashMap<String, Object> params) {
        if (siteId == 44 || siteId == 45 || siteId == 20) {
            getIPageImpl().resetUiVisibility();
        }
        resumeCamera();
        animating = false;
        if (siteId == 44 || siteId == 45) {
            if (siteId == 44) {

                showPageTitle(com.elnenor.camera21.R.string.拍照_拍照页_选择构图);
            }
            mSiteId = siteId;
            restoreLineUi();
            if (params != null) {
                int lineTo = 0;
                TeachLineRes select = null;
                Object key_line_to = params.get("key_line_to");
                if (key_line_to instanceof Integer) {
                    lineTo = (int) key_line_to;
                }
                Object key_line_style = params.get("key_select_line");
                if (key_line_style instanceof TeachLineRes) {
                    select = (TeachLineRes) key_line_style;
                }
                // lineTo 1 applies the line, 2 also shows the recording view, 0 only keeps its
                // theme id.
                if (lineTo == 1) {
                    applyTeachLine(select, true);
                } else if (lineTo == 2) {
                    setHeadControllerState(true);
                    applyTeachLine(select, true);
                } else if (lineTo == 0) {
                    if (select != null) {
                        filterValue = select.getThemeId();
                    }
                }
            }
        } else if (siteId == 73 || siteId == 74) {
            boolean needRefresh = false;
            int select = -1;
            if (params != null) {
                Object obj = params.get("need_refresh");
                if (obj instanceof Boolean) {
                    needRefresh = (boolean) obj;
                }
                Object selectObj = params.get("key_theme_art_id");
                if (selectObj instanceof Integer) {
                    select = (int) selectObj;
                }
            }
            // The shop refresh rebuilds the filter list, the position map and the head item flags.
            if (needRefresh) {
                filterItems = FilterBuilder.buildItemList(getContext(), pageManager.getAppuserMode(), false, true, true);
                if (filterAdapter == null) {
                    filterAdapter = new PositionIndexMap();
                    filterAdapter.buildFromItems(filterItems);
                } else {
                    filterAdapter.reset();
                    filterAdapter.buildFromItems(filterItems);
                }
                beautyLevel = filterAdapter.findKeyByValue(filterId);
                if (filterItems != null && filterItems.size() > 0) {
                    FilterAdapter.ItemInfo head = filterItems.get(0);
                    if (head instanceof FilterAdapter.HeadItemInfo) {
                        ((FilterAdapter.HeadItemInfo) head).isSelectBlur = blurEnabled;
                        ((FilterAdapter.HeadItemInfo) head).isSelectDark = vignetteEnabled;
                    }
                }
                if (bottomController != null) {
                    CameraFilterView filterView = bottomController.filterView;
                    if (filterView != null) {
                        filterView.mAdapter.clearItems();
                        bottomController.filterView.setData(filterItems);
                        if (select != -1) {
                            int selectId = select;
                            postDelayed(() -> refreshFilterItem(selectId), 200L);
                        } else {
                            bottomController.filterView.selectFilter(filterId, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * True while the bar shows.
     */
    public boolean isBrightnessBarVisible() {
        View view = brightnessBar;
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Runs once per pause; capture stops until the next preview frame.
     */
    public void pauseCamera() {
        if (isAppPaused) return;
        isAppPaused = true;
        cancelCountdown();
        resetStateOnPause();
        captureEnabled = false;
        isAnimating = false;
        if (backgroundTask != null) {
            removeHandlerMessage(33);
            cameraReady = false;
            backgroundTask.pause();
        }
        CameraSurfaceView view = mPreviewSurface;
        if (view != null) {
            view.pause();
        }
        RenderSource cameraHandler = getCameraHandler();
        if (cameraHandler != null) {
            CameraThread camera = (CameraThread) cameraHandler.getCamera();
            if (camera != null) {
                camera.setFrameListener(null);
            }
        }
        if (cameraController != null) {
            cameraController.pauseAll();
        }
        releaseAudioFocus();
        onCameraPaused();
        updateBeautyShape();
    }

    /**
     * Photos go to processing only with autoSave; patch frames are encoded on a new thread.
     */
    @Override
    public void onPictureData(byte[] data, int rotation, int cameraId) {
        pictureTaken = true;
        if (!faceTrackPaused && !isCaptureLocked()) {
            TimeLogger.logElapsed("onTakenPicture");
            if (autoSave) {
                processPicture(data, new Point(pictureWidth, pictureHeight), createPictureCallback(true));
            }
            return;
        }
        new Thread(() -> handlePictureBytes(data)).start();
    }

    /**
     * Codes 1, 2 and 200 are open errors, 3 a service error, others are ignored.
     */
    @Override
    public void onCameraError(int code) {
        if (code != 1 && code != 2) {
            if (code == 3) {
                captureEnabled = false;
                postDelayedOnUi(() -> onCameraServiceError(), 0L);
                return;
            }
            if (code != 200) {
                return;
            }
        }
        captureEnabled = false;
        postDelayedOnUi(() -> onCameraOpenError(), 0L);
    }

    public void onCaptureReset() {
        captureEnabled = false;
        cameraReady = false;
    }

    /**
     * Each frame enables capture.
     */
    @Override
    public void onPreviewData(byte[] data) {
        captureEnabled = true;

        // The first frame sets the alpha from the GPU level and schedules filter name, shutter
        // readiness and patch checks.
        if (frameBusy.compareAndSet(false, true)) {
            RenderThread renderThread = getRenderThread();
            if (renderThread != null) {
                int gpuLevel = renderThread.getGpuLevel();
                if (gpuLevel < 2) {
                    defaultAlpha = 25;
                } else if (gpuLevel < 3) {
                    defaultAlpha = 18;
                } else {
                    defaultAlpha = 15;
                }
            }
            restartPreview();
            postDelayedOnUi(this::applyFilterName, 1000L);
            postDelayedOnUi(this::markNeedRefresh, 1000L);
            sendDelayedMessage(17, 0L);
            postDelayedOnUi(this::checkPatchReset, 0L);
        }

        // 首次预览帧
        if (readyFlag.compareAndSet(true, false)) {
            cameraReady = true;
            sendDelayedMessage(33, 200L);
            postDelayedOnUi(new Runnable() {
                @Override
                public void run() {
                    maskController.ratioMaskView.fadeOutOverlay();
                }
            }, 0L);
        }
        // A pending focus request turns this frame into a picture.
        if (isFocusing.compareAndSet(true, false)) {
            isFlashPending.set(true);
            Point previewSize = getCameraPreviewSize();
            if (autoSave) {
                processPictureWithCallback(data, previewSize, true);
            } else {
                processPictureWithCallback(data, previewSize, false);
            }
        }
    }
    protected int screenHeight;
    long lastClickTime;
    private boolean previewStarted;
    protected String videoPath;
    public int cameraStatus = 0;
    protected boolean isStopped = false;
    protected float zoomLevel = 0.0F;
    protected boolean isZooming = false;
    protected boolean isRecordingVideo = false;
    protected boolean isCapturing2 = false;
    protected int lastFilterIndex = -1;
    private float[] facePoints = null;
    private int offsetX = 0;
    private int offsetY = 0;
    @Size(2L)
    private int[] touchPoint = {Integer.MAX_VALUE, Integer.MAX_VALUE};
    private int retryCount = 0;

    /**
     * Opens the album select page with the encoded fingerprint appended to the guidance URL.
     */
    @Override
    public void onAttach() {
        if (pageManager.getSite() != null) {
            HashMap<String, Object> map = new HashMap<>();
            String showUrl = HomeConfig.guidanceUrl;
            try {
                String encodedFingerprint = URLEncoder.encode(android.os.Build.FINGERPRINT, "UTF-8");
                showUrl += encodedFingerprint;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            map.put("key_show_url", showUrl);
            pageManager.getSite().openAlbumSelect(getContext(), map);
        }

    }

    /**
     * Resume re-enables audio, sensors and preview, re-applies filters and restores camera state
     * after 200 ms.
     */
    public void resumeCamera() {
        isAppPaused = false;
        hideBrightnessBar();
        setupAudioFocus();
        if (backgroundTask != null) backgroundTask.resume();
        if (isFlashPending.compareAndSet(true, false)) {
            cameraController.setCaptureEnabled(true);
        }

        // 补丁拍摄中断时，回退到上一步
        if (permissionTip == null && faceTrackPaused && cachedBitmap == null) {
            if (isMusicReady && isCapturing()) {
                removeMessages(18);
                sendDelayedMessage(18, 1000);
            } else if (captureState == 2 || captureState == 5) {
                captureState -= 2;
                showPatchView(captureState);
            }
        }

        if (renderView != null) {
            int w = previewWidth;
            int h = pageHeight;
            // Previews taller than 16:9 use a 16:9 height.
            if (aspectRatio > 1.7777778f) {
                h = Math.round(w * 1.7777778f);
            }
            renderView.setPreviewSize(w, h, displayMode);
            renderView.startPreview();
            CameraThread thread = getCameraThread();
            if (thread != null) {
                thread.setCameraCallback(this);
                thread.setOpenListener(this);
            }
        }

        RenderSource handler = getCameraHandler();
        if (handler != null) {
            CameraThread thread = (CameraThread) handler.getThread();
            if (thread != null) {
                thread.setCameraCallback(this);
                thread.setCameraCallback(this);
            }
        }

        if (cameraController != null) cameraController.pauseAll();

        applyFiltersToRenderView();
        setFilter(currentFilter, true);
        exiting = false;
        postDelayedOnUi(() -> restoreCameraState(), 200);
    }

    /**
     * Quarter index: degree 0 gives 1, 90 gives 0, 180 gives 3.
     */
    @Override
    public void onOrientationChanged(int rawAngle, int degree, float gravityX, float rotation) {
        defaultCaptureAngle = degree;
        int modePatch = ((360 - degree + 90) % 360) / 90;
        mOrientation = modePatch;
        int angle = (int) rotation;
        // Rotation is normalised: -90 gives 270.
        displayRotation = angle + 360;
        displayRotation = displayRotation % 360;
        CameraLayoutUtils.setRotation(displayRotation);
        setBtnRotateANM(angle);
        // A pending line turns its image with the screen.
        if (hasPendingAction && maskController.centerImage != null) {
            if (cameraFacing == 2) {
                maskController.centerImage.setRotation(displayRotation);
            } else if (cameraFacing == 1) {
                if (isFrontCamera || isRotated90()) {
                    if (isFrontCamera) {
                        if (displayRotation == 0 || displayRotation % 270 != 0) {
                            maskController.centerImage.setRotation(0);
                        } else {
                            maskController.centerImage.setRotation(180);
                        }
                    } else {
                        maskController.centerImage.setRotation(0);
                    }
                } else {
                    maskController.centerImage.setRotation(displayRotation);
                }
            }
        }
        if (cameraMode == 2) {
            if (!isAnimating) {
                updatePreviewLayout2();
                setRecordManagerVideoSize(true);
            }
        } else {
            bindPreviewCallback();
        }
    }

    /**
     * 获取拍照补丁旋转角度
     */
    public int getPicturePatchDegree() {
        if (cameraId == 0) {
            return CameraConfig.getInt(getContext(), "picturePatch_0");
        } else if (cameraId == 1) {
            return CameraConfig.getInt(getContext(), "picturePatch_1");
        }
        return 0;
    }

    /**
     * 取得底部按钮栏高度
     */
    public int getBottomMaskHeight() {
        return bottomMaskHeight;
    }

    /**
     * 取得顶部按钮栏高度
     */
    public int getTopMaskHeight() {
        return topMaskHeight;
    }

    /**
     * 获取来源页面
     */
    public int getComeFrom() {
        return cameraStatus;
    }

    /**
     * Showing the display clears the touched flag so recentering can resume.
     */
    public void onDisplayChanged(boolean displayShow) {
        this.focusStatus = 0;
        if (displayShow) {
            this.hasMoved = false;
        }

    }


    /** The camera thread opened the camera: the page starts on the UI thread. */
    @Override
    public void onCameraOpened() {
        postDelayedOnUi(() -> onStart(), 0L);
    }

    @Override
    public void onCameraClosed() {
    }

    /**
     * Applies the mirror, orientation and flash settings, binds the renderer and marks the camera
     * ready.
     */
    public void onStart() {
        cameraRotation = getPreviewPatchDegree();
        // 提交任务到渲染线程（可以直接访问 OpenGL 对象）
        if (renderView != null) {
            renderView.postTask((RenderTask<RenderManager>) this::applyMirrorSetting);
        }

        RenderSource handler = getCameraHandler();
        if (handler != null) {
            CameraThread thread = getCameraThread();
            if (thread != null) {
                pendingAction = thread.getPictureRotation();
                thread.setCameraCallback(this);
            }
            handler.setOrientationEnabled(enableOrientation);
            handler.setMirrorEnabled(false);
            handler.setFlipEnabled(false);
            sendDelayedMessage(34, 1500);
        }
        setupRenderCallback();
        readyFlag.set(true);
        // The first start schedules the beauty page and user mode check.
        if (!busy) {
            if (lastBeautyId != 0) {
                sendDelayedMessageWithObject(19, 0, 0, lastBeautyId, 300);
            }
            sendDelayedMessage(21, 400);
        }
        busy = true;
    }


    /**
     * Modes 1 and 2 switch; other values pause the camera.
     */
    public void setCameraMode2(int cameraMode2) {
        if (cameraMode2 == 2 || cameraMode2 == 1) {
            if (isAppPaused) resumeCamera();
            if (setCameraMode(cameraMode2)) {
                CameraLayoutUtils.setMode(cameraMode2);
                if (cameraController != null) {
                    cameraController.applyCameraId(cameraId);
                    cameraController.applyTabTypeAll(cameraMode2);
                }
                updateBottomPanel();
                if (lastCameraMode != cameraMode) {
                    if (cameraMode == 2) {
                        updatePreviewLayout2();
                        turnOffFlash();
                    } else if (cameraMode == 1) {
                        updatePreviewLayout();
                        turnOffFlash();
                    }
                }

                if (cameraMode == 2) {
                    initRecorder();
                    updateSoundState();
                    setRecordManagerVideoSize(false);
                }
                if (lastCameraMode == 1) {
                    showPageTitle(R.string.拍照_拍照页_主页面);
                } else if (lastCameraMode == 2) {
                    showPageTitle(R.string.拍照_视频页_主页面);
                }
                if (cameraMode == 1) {
                    showErrorRes(R.string.拍照_拍照页_主页面);
                } else if (cameraMode == 2) {
                    showErrorRes(R.string.拍照_视频页_主页面);
                }
                lastCameraMode = cameraMode;
            } else {
                resetPageLayout();
            }
        } else {
            pauseCamera();
        }
    }

    @Override
    public void onDetach() {
        getIPageImpl().onBack();
    }
    /**
     * 弹出提示框
     */
    protected void showTipDialog() {
        if (albumPicker == null) {
            albumPicker = AlbumTipDialog.obtain(getContext(), 17);
            albumPicker.setListener(new AlbumTipDialog.TipDialogListener() {
                @Override
                public void onConfirm(AlbumTipDialog dialog) {
                    super.onConfirm(dialog);
                    if (bottomController != null) bottomController.dismissVlogTip();
                }
            });
            albumPicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    CameraPageV3.backPressPending = true;
                    if (bottomController != null) bottomController.dismissVlogTip();
                }
            });
        }
        if (!albumPicker.isShowing()) {
            albumPicker.show();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return exiting || isCapturing2 || super.onInterceptTouchEvent(ev);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Reads the page options, then restores, configures and applies the layout in order.
     */
    public void setData(HashMap<String, Object> map) {
        animating = false;

        if (map != null) {
            this.cameraStatus = IPageImpl.getMapValue(map, "key_come_from", cameraStatus, Integer.class);
            this.cameraType = IPageImpl.getMapValue(map, "key_social_camera_mode", cameraType, Integer.class);
            hideAlbumPicker = IPageImpl.getMapValue(map, "key_hide_btn_album_picker", hideAlbumPicker, Boolean.class);
            hideVideoAdd = IPageImpl.getMapValue(map, "key_hide_btn_video_add", hideVideoAdd, Boolean.class);
            hideFastTaken = IPageImpl.getMapValue(map, "key_hide_btn_fast_taken", hideFastTaken, Boolean.class);
            hideRecordScreen = IPageImpl.getMapValue(map, "key_hide_btn_record_screen", hideRecordScreen, Boolean.class);
            this.isSaving = IPageImpl.getMapValue(map, "key_is_third_extend", isSaving, Boolean.class);
            isCapturing = getComeFrom() == 1;
            Object obj = map.get("key_camera_show_page");
            if (obj instanceof Integer) {
                lastBeautyId = (int) obj;
                map.remove("key_camera_show_page");
            }
            obj = map.get("key_camera_filter_id");
            if (obj instanceof Integer) {
                filterId = (int) obj;
                map.remove("key_camera_filter_id");
            }
            obj = map.get("key_camera_style_type");
            if (obj instanceof Integer) {
                if (lastBeautyId == 0)
                    lastBeautyId = 2;
                map.remove("key_camera_style_type");
            }

            obj = map.get("key_camera_layout_id");
            if (obj instanceof Integer) {
                selectedLineId = (int) obj;
                map.remove("key_camera_layout_id");
            }
            obj = map.get("key_setting_to_patch_camera");
            if (obj instanceof Boolean) {
                faceTrackPaused = (boolean) obj;
            }
            obj = map.get("camera_tab_type_arr");
            if (obj instanceof Integer) {
                cameraFeatures = (int) obj;
            }
            obj = map.get("camera_tab_type_show");
            if (obj instanceof Integer) {
                cameraMode = (int) obj;
                map.remove("camera_tab_type_show");
                lastCameraMode = cameraMode;
            }
        }
        isCapturing = getComeFrom() == 1;
        restorePreviewState();
        applyCameraConfig();
        refreshCameraConfig();
        applyPageData();
        onShootModeApplied();
    }

    /**
     * 设置外部传入的监听
     *
     * @param OnClickBackListener 返回监听
     */
    public void setOnClickBackListener(SimpleCallback OnClickBackListener) {
        this.onClickBackListener = OnClickBackListener;
    }


    private boolean isSupported() {
        return true;
    }

    private void setPanelVisible(boolean visible) {}

    @Override
    public void onFaceDetected(ArrayList faces, int width, int height) {}

    /** The focus ring runs its own animation; the result changes nothing here. */
    @Override
    public void onFocusResult(boolean success) {}

    @Override
    public void onShutter() {}


    /**
     * Runs on the layout's thread; each code is a step.
     */
    private class LayoutHandler extends Handler {

        public LayoutHandler() {
        }

        /**
         * 刷新底部按钮状态
         */
        private void refreshBottomControls() {
            if (cameraMode == 1) {
                bottomController.updateLineButton(bottomController.hasHotLine());
            }
            bottomController.setBottomVisibleNow(bottomController.hasNewFilterTip());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 17 resets the system UI once the window differs.
                case 17: {
                    Window window = DisplayUtils.getActivityWindow(getContext());
                    if (window != null && (window.getDecorView().getSystemUiVisibility() != getIPageImpl().uiVisibilityState)) {
                        getIPageImpl().resetUiVisibility();
                        getIPageImpl().applyUiVisibility(View.GONE);
                        postDelayedOnUi(() -> refreshBottomControls(), 200);
                    }
                    break;
                }
                // 19 opens the beauty page or the filter page.
                case 19: {
                    int beautyId = lastBeautyId;
                    if (msg.obj instanceof Integer) beautyId = (int) msg.obj;
                    msg.obj = null;
                    if (beautyId != 0) {
                        if (beautyId == 1 || beautyId == 2 || beautyId == 16) {
                            if (beautyListener != null) beautyListener.onBeautyIndexChanged(beautyId);
                        } else if (beautyId == 4) {
                            if (beautyListener != null) beautyListener.onPhotoTaken();
                        }
                    }
                    break;
                }
                // 20 delivers a filter list for the current user mode.
                case 20: {
                    if (msg.obj instanceof Pair) {
                        Pair<AppUserMode, ArrayList<FilterAdapter.ItemInfo>> pair = (Pair<AppUserMode, ArrayList<FilterAdapter.ItemInfo>>) msg.obj;
                        filterItems = pair.second;
                        if (pair.first == pageManager.getAppuserMode()) {
                            int filterId = msg.arg1;
                            boolean isMatch = msg.arg2 == 1;
                            currentFilter = resolveFilterRes(filterId);
                            CameraLayout.filterId = currentFilter.m_id;
                            updateHeadFilterState();
                            restoreFilterState(isMatch);
                        }
                    }
                    msg.obj = null;
                    break;
                }
                case 23:
                    sendFocusCoordinate(lastLeftX, lastLeftY, dragOffsetY, lastRightY);
                    break;
                // 32 shows the next patch step with the captured picture.
                case 32:
                    if (faceTrackPaused || captureState != -1) {
                        isMusicReady = false;
                        Bitmap temp = null;
                        byte[] bytes = (byte[]) msg.obj;
                        if (bytes != null) {
                            temp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        }
                        cachedBitmap = temp;
                        captureState++;
                        showPatchView(captureState);
                        isCapturing2 = false;
                    }
                    break;
                // 33 recenters focus.
                case 33:
                    focusStatus = 0;
                    sendFocusCoordinate(previewWidth * 1f / 2, pageHeight * 1f / 2, -1f, -1f);
                    break;
                // 34 sends the flash mode.
                case 34:
                    if (!capturing) {
                        setCameraFlashMode(true);
                    } else {
                        dispatchHandlerText(getCameraHandler(), "off");
                    }
                    break;
                case 38:
                    focusMode = 0;
                    break;
                case 40:
                    focusStatus = 0;
                    break;
                // 39 focuses on a rectangle; 40 clears the status after 5 s.
                case 39:
                    RectF rec = (RectF) msg.obj;
                    if (rec != null) {
                        if (focusStatus == 2) {
                            triggerFocusAt(true, rec.left, rec.top, rec.right, rec.bottom);
                        } else {
                            triggerFocusAt(hasFocusRect, hasFocusRect ? rec.left : -1f, hasFocusRect ? rec.top : -1f, rec.right, rec.bottom);
                        }
                    }
                    sendEmptyMessageDelayed(40, 5000);
                    break;
                // 41 updates progress every 30 ms while recording.
                case 41:
                    if (msg.arg1 == 1 && recorder != null) {
                        long duration = recorder.getDuration();
                        if (duration > 500 && bottomController != null && bottomController.shutterView != null) {
                            bottomController.shutterView.setClickEnable(true);
                        }
                        setRecordProgress(duration);
                        sendDelayedMessageWithObject(41, 1, 0, null, 30);
                    }
                    break;
                // 18 sets the patch mode.
                case 18:
                    if (getCameraHandler() != null) {
                        if (isCapturing()) {
                            getCameraHandler().setPatchMode(0);
                        } else {
                            if (fastCapture) {
                                getCameraHandler().setPatchMode(0);
                            } else {
                                getCameraHandler().setPatchMode(1);
                            }
                        }
                    }
                    break;
                // 21 asks for a user mode when none is stored.
                case 21:
                    if (!isUserModeSet()) {
                        showUserModeDialog();
                    }
                    break;
            }
        }
    }

    /**
     * run calls run2, which calls apply unless a subclass overrides it.
     */
    private static abstract class EffectTask implements RenderTask<RenderManager> {

        public abstract void apply(RenderThread renderer, RenderManager manager);

        /** Same as apply; tasks that override it keep their own copy. */
        public void run2(RenderThread t, RenderManager mgr) {
            apply(t, mgr);
        }

        @Override
        public void run(RenderThread renderThread, RenderManager renderer) {
            run2(renderThread, renderer);
        }
    }

    // region Steps the listeners call

    /** Hides the floating tips (the patch-camera tip on the head bar). */
    private void hideTipViews() {
        if (headController != null) {
            headController.setTipVisible(false);
        }
    }

    /** The head bar's switch button: switches the camera as a double tap on the page does. */
    private void showMoreSettings() {
        if (!switchCameraDisabled) {
            switchCamera();
        }
    }

    /** The preview ratio (kept in cameraFacing) changed: the mask follows it. */
    private void onCameraFacingChanged() {
        animatePreviewRatio();
    }

    private void onSettingPanelShown() {
        hideTipViews();
    }

    /**
     * Relays the video preview out.
     */
    private void relayoutPreview() {
        updatePreviewLayout2();
    }

    /**
     * Relays the photo preview out.
     */
    private void updateRecordFrame() {
        updatePreviewLayout();
    }

    /**
     * Stores the video ratio.
     */
    private void onVideoRatioChanged() {
        saveVideoRatio();
    }

    /** Fast capture changed: the head and bottom bars show the new state. */
    private void refreshState() {
        refreshCameraConfig();
    }

    /**
     * Stores the touch capture setting.
     */
    private void onTouchCaptureChanged() {
        saveTakenTouch();
    }

    /**
     * Marks the bottom panel open.
     */
    private void setBottomPanelOpen(boolean open) {
        isLocked = open;
    }

    /** The template panel: the composition (teach) line templates. */
    private void openTemplatePanel() {
        openCompositionSite();
    }

    /** The "done" button of video mode: stops a running take. */
    private void completeRecording() {
        startVideoTrackLoad();
    }

    /** Releasing a long press ends the take it started. */
    private void finishLongPress() {
        stopVideoRecording();
    }

    /**
     * Stores the beauty state.
     */
    private void saveBeautyState() {
        CameraConfig.getInstance().putInt(getContext(), (Object) "cameraBeautyState", beautyState);
    }

    /** The recorder made the file of a new take; the take is being prepared. */
    private void onRecordFileReady() {
        recordState = 1;
    }

    /**
     * Builds the recorder.
     */
    private void prepareVideoMode() {
        initRecorder();
    }

    /** The patch (lens calibration) guide of page type 8. */
    private void showPatchGuide() {
        showPatchView(patchStep);
    }

    /** The chosen patch rotation becomes the preview patch degree and is stored. */
    private void applyPatchDegree() {
        frameCount = patchRotation;
        savePatchState();
    }

    /**
     * Turns the patch 90 degrees and restarts the preview.
     */
    private void rotatePatch() {
        patchRotation = (patchRotation + 90) % 360;
        applyPatchDegree();
        restartPreview();
    }

    /**
     * Marks the picture pending.
     */
    private void onPictureCaptured() {
        notifyPictureTaken();
    }

    /** A screenshot is saved here (autoSave) instead of being opened in the editor. */
    private boolean needPostProcess() {
        return autoSave;
    }

    /**
     * Saves the picture.
     */
    private void handlePreviewBitmap(Bitmap bitmap) {
        finishPhotoCapture(bitmap);
    }

    /** Sends the flash mode to the camera thread. */
    private void setFlashMode(final String mode, final boolean manual) {
        RenderSource source = getCameraHandler();
        if (source != null) {
            source.post(() -> {
                CameraThread camera = source.getCameraDevice();
                if (camera != null) {
                    camera.setFlashMode(mode, manual);
                }
            });
        }
    }

    /**
     * Sends the flash mode.
     */
    private void prepareFlashState(String mode, boolean manual) {
        setFlashMode(mode, manual);
    }

    /**
     * Resets the capture state.
     */
    private void resetPreviewUi() {
        resetCapture();
    }

    /**
     * Builds the recorder.
     */
    private void prepareVideoRecording() {
        initRecorder();
    }

    /**
     * Stops a take that can stop.
     */
    private void stopVideoRecording() {
        if (recorder != null && recorder.canStopRecording()) {
            recorder.stopRecording();
        }
    }

    /** Capture requests take the picture at once, without the flash step. */
    private void takePhotoNow() {
        takePictureAfterFlash(false);
    }

    /** After the shutter: tips go away. */
    private void updateControlState() {
        hideTipViews();
    }

    /** After the shutter: an open head panel closes. */
    private void updateCaptureUi() {
        if (headController != null) {
            headController.hideOpenedPanel();
        }
    }

    /**
     * Reloads the filter list.
     */
    private void reloadFilterList() {
        showUserModeFilters(pageManager.getAppuserMode(), filterId, true);
    }

    /**
     * Updates the controllers for the mode.
     */
    private void updateUiForUserMode(AppUserMode mode) {
        if (cameraController != null) {
            cameraController.applyUserMode(mode);
        }
    }

    /**
     * Refreshes the configuration.
     */
    private void refreshAfterUserModeChange() {
        refreshCameraConfig();
    }

    /**
     * Re-enables the mode layout and closes the dialog.
     */
    private void finishUserModeChange() {
        setUserModeLayoutClickable(true);
        dismissLoadingDialog();
    }

    /** Back from the composition (teach line) page: the line button shows the chosen line. */
    private void restoreLineUi() {
        if (bottomController != null) {
            bottomController.updateLineButton(teachLine != null);
        }
    }

    /**
     * Shows the open failure.
     */
    private void onCameraOpenError() {
        showErrorRes(com.elnenor.camera21.R.string.camera_open_preview_fail);
    }

    /**
     * Shows the service failure.
     */
    private void onCameraServiceError() {
        showErrorRes(com.elnenor.camera21.R.string.camera_open_preview_fail);
    }

    private void restoreCameraState() {
        // the preview was restarted on resume; restartPreview2 shows the vlog rhythm's loading dialog, no camera state
    }

    /**
     * Opens pending editor parameters.
     */
    private void applyPageData() {
        dispatchPendingParams();
    }

    // endregion

    // region State helpers

    private boolean isTipShowing() {
        return isTipShowingFlag;
    }

    /**
     * Reads the busy flag.
     */
    private boolean isBusy() {
        return isBusyFlag;
    }

    /**
     * Reads the recording flag.
     */
    private boolean isRecordingVideo() {
        return isRecordingVideo;
    }

    /** The page is shown and not paused or destroyed. */
    private boolean isPageActive() {
        return !isDestroyed && !isAppPaused;
    }

    /**
     * Locks the bottom panel.
     */
    private void setBottomLocked(boolean locked) {
        isLocked = locked;
    }

    /** A pending site jump is handled once. */
    private void clearPendingAction() {
        hasPendingAction = false;
    }

    /**
     * Removes a message.
     */
    private void removeHandlerMessage(int what) {
        if (handler != null) handler.removeMessages(what);
    }

    /** Camera settings live in CameraConfig; this writes them to storage. */
    private void saveCameraSettings() {
        CameraConfig.getInstance().save(getContext());
    }

    /**
     * Shows or hides the top bar.
     */
    private void updateHeadVisibility(boolean visible) {
        if (headController != null) {
            headController.showTopBar(visible);
        }
    }

    /**
     * Sets the shutter readiness flag.
     */
    private void updateRecordState(boolean recording) {
        isRecording = recording;
    }

    /**
     * Marks the preview not ready.
     */
    private void onCameraPaused() {
        isPreviewReady = false;
        cameraReady = false;
    }

    /** A pause ends any photo in progress. */
    private void resetStateOnPause() {
        isTakingPicture = false;
        isCountingDown = false;
        isFocusing.set(false);
    }

    /** True when a touch gesture was still in progress; it is ended here. */
    private boolean consumeTouch() {
        boolean handled = gestureHandled;
        gestureHandled = false;
        return handled;
    }


    /**
     * Resumes face tracking.
     */
    private void resumeFaceTrack() {
        faceTrackPaused = false;
    }

    /** Leaves the preview correction: its panel goes and the shutter comes back. */
    private void cancelPatch() {
        dismissDialog();
        patchStep = 0;
        patchBitmap = null;
        patchRotation = savedPatchRotation;
        if (bottomController != null && bottomController.shutterView != null) {
            bottomController.shutterView.setVisibility(View.VISIBLE);
        }
    }
    // endregion
}
