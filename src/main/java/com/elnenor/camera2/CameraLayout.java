package com.elnenor.camera2;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.AudioManager;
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

import core.app.camera.api.CameraStateListener;
import core.app.camera.api.CameraPreviewListener;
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

/**
 * Camera page root view. It acts as the frame processor and screenshot callback for the render
 * thread, and it queues one reusable render task per effect kind.
 */
public class CameraLayout extends FrameLayout implements CameraStateListener, CameraPreviewListener, LifecycleCallback, FaceDetectCallback, ScreenShotCallback {

    protected static boolean captureOnShutter;
    protected static int cameraId;
    protected static int cameraFacing = 1;
    protected static String flashMode = "off";
    protected static String flashModeFront = "off";
    protected static int flashState;
    private float lastRightY;
    protected int surfaceWidth;
    protected Bitmap cachedBitmap;
    private float dragOffsetY;
    protected int surfaceHeight;
    private float touchStartX;
    protected int displayMode;
    private float touchStartY;
    protected int bottomMaskHeight;
    protected RecordController recorder;
    private int activeViewId;
    protected int captureMode;
    protected int captureDelay;
    protected Timer countdownTimer;
    private FrameLayout sliderLayout;
    protected int pageHeight;
    private TextView countdownText;
    protected int topMaskHeight;
    protected AlbumTipDialog albumPicker;
    protected int leftMaskWidth;
    protected LayoutHandler handler;
    private boolean hasFocusRect;
    protected int bottomBarHeight;
    private boolean gestureHandled;
    protected int lastBottomOffset;
    protected FrameLayout mCameraContainer;
    protected MyCameraRenderView renderView;
    protected ImageView flashIcon;
    protected int mOrientation;
    protected ImageView bottomIconView;
    protected BrightnessBar brightnessBar;
    private AudioManager audioManager;
    protected CameraPermissionTip permissionTip;
    private boolean isAudioFocusLost;
    protected CameraControllerGroup cameraController;
    private AudioFocusListener audioFocusListener;
    protected CameraMaskController maskController;
    private LineProgress mLineProgress;
    protected CameraHeadController headController;
    private int lastLeftX;
    protected CameraBottomController bottomController;
    private int lastLeftY;
    protected IntensityEffect levelRenderTask;
    protected String filterTag;
    protected ColorFilterEffect filterRenderTask;
    private float aspectRatio;
    protected BeautyDataApplier beautyFilterItem;
    private OrientationSensor orientationSensor;
    protected ShapeDataOp shapeRenderTask;
    private GestureDetector gestureDetector;
    protected PositionIndexMap filterAdapter;
    protected ArrayList<FilterAdapter.ItemInfo> filterItems;
    private PanelCallback panelCallback;
    protected String beautyTag;
    protected FilterRes2 currentFilter;
    private BeautyListener beautyListener;
    protected boolean autoSave;
    protected boolean vignetteEnabled;
    private View.OnTouchListener touchListener;
    protected int cameraRotation;
    protected boolean blurEnabled;
    private View.OnTouchListener shutterTouchListener;
    private CameraPathView.PathListener pathListener;
    protected float previewRatio;
    protected int currentFilterIndex;
    public boolean hideAlbumPicker;
    long startTime;
    public boolean hideVideoAdd;
    private int previewWidth;
    public boolean hideFastTaken;
    private int previewHeight;
    private CameraLayoutHelper layoutHelper;
    public boolean hideRecordScreen;
    private int delayMillis;
    public boolean hideBeautyEntry;
    private FaceTrackThread musicTrackLoader;
    private TeachLineRes teachLineRes;
    private MediaHandleDialog vlogWidget;
    private ProgressDialog progressDialog;
    @Nullable
    private HashMap<String, Object> pendingParams;
    private boolean hasPendingParams;
    protected String resolutionKey;
    protected String cameraModeTag;
    protected boolean enableOrientation;
    private int focusStatus;
    protected float brightnessValue;
    private FloatTask brightnessEffect;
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
    protected int defaultCaptureAngle = 90;
    protected int cameraMode = 2;
    protected int cameraState = 2;
    protected int cameraType = 3;
    protected int beautyState = -1;
    protected int captureState = -1;
    protected int cameraSceneId = -1;
    protected int zoomRatio = 1;
    protected int pictureWidth = CameraConfig.getDefaultPictureWidth();
    protected int pictureHeight = CameraConfig.getDefaultPictureHeight();
    protected int captureAngle = 90;
    protected int displayRotation = 90;
    protected float brightnessOffset = 0.0F;
    protected boolean hasPendingAction = false;
    protected boolean faceTrackPaused = false;
    protected volatile boolean busy = false;
    protected AtomicBoolean frameBusy = new AtomicBoolean(false);
    protected boolean cameraReady = false;
    protected AtomicBoolean readyFlag = new AtomicBoolean(true);
    protected boolean hasMoved = false;
    protected AtomicBoolean isFocusing = new AtomicBoolean(false);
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
    protected HashMap<String, Object> extraParams = new HashMap<>();
    protected int selectedFilterId = -1;
    private float[] transformMatrix = null;
    private int beautyShapeValue = -1;
    private int cameraSceneId1 = -1;
    private int cameraSizeFlag = 0;
    private int lastState = 0;
    @Size(2)
    private int[] previewSize = {Integer.MAX_VALUE, Integer.MAX_VALUE};
    private boolean isDestroyed = false;
    private volatile boolean isAppPaused = false;
    private int bottomHeight = 0;
    private int autoFocusMode = 0;
    private int countdownSeconds = 0;
    private boolean lineMaskShown = false;
    private boolean forceRefresh = false;
    private boolean isTapActive = false;
    private boolean isLongPress = false;
    private int frameLimit = 25;
    private int recordState = 0;
    ArrayList<VideoBean> tempVideoList = new ArrayList<>();
    boolean isTipShowingFlag = false;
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

    public CameraLayout(@NonNull Context context, @NonNull PageHost<CameraPageSite> pageHost) {
        super(context);
        this.pageHost = pageHost;
        isDestroyedFlag = false;
        // Resets the static flag that the loading dialog's dismiss listener sets to true, so each
        // new layout starts with it false.
        CameraPageV3.backPressPending = false;
        // The audio manager and focus listener are set up before the camera state and views are
        // initialised.
        setupAudioFocus();
        initCameraState();
        initViews();
    }

    /**
     * 根据比例解析相机比例类型
     */
    private int resolveRatioType(float ratio) {
        // All checks use exact float equality, so the ratio must be computed the same way as these
        // constants (9f / 16f gives exactly 0.5625). The first three types match only when
        // videoRatioType already holds that type. Otherwise the checks fall through to the general
        // ones.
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

    private void bindRenderer(RenderThread renderer, RenderManager manager) {
        // A null renderer is skipped. The manager argument is never used here.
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
                // The tag records whether the view was VISIBLE (0) before it is hidden, so the
                // earlier state can be restored later.
                tipView.setTag(Boolean.valueOf(tipView.getVisibility() == 0));
                tipView.setVisibility(View.GONE);
            }
        }
    }

    // 移除权限提示视图
    private void removePermissionTip() {
        if (permissionTip != null) {
            // Assumes the container exists whenever the tip does. Clearing the callback and the
            // field makes a second call do nothing.
            mCameraContainer.removeView(permissionTip);
            permissionTip.setCameraPermissionCallback(null);
            permissionTip = null;
        }
    }

    private void openBeautyPage(Object result, boolean fast) {
        // Marks the page as exiting, except when getComeFrom() is 1.
        exiting = true;
        if (getComeFrom() == 1) {
            exiting = false;
        }
        HashMap<String, Object> params = new HashMap<>();
        if (extraParams != null) {
            // Extra params are copied first, so the keys put below override any entries with the
            // same name. A result that is neither a Bitmap nor a String adds no result key.
            params.putAll(extraParams);
        }
        if (result instanceof Bitmap) {
            params.put("final_beauty_bmp", result);
        } else if (result instanceof String) {
            params.put("final_beauty_path", result);
        }
        params.put("is_fast_gl", fast);
        params.put("from_camera", true);
        // Passes a copy, so later changes to tempVideoList do not reach the opened page.
        params.put("camera_preview_temp_video_list", new ArrayList<>(tempVideoList));
        pageHost.getSite().openEditPreview(getContext(), params);
    }

    private Object getSiteParam(String key) {
        PageHost<CameraPageSite> host = pageHost;
        return host.getPageData(key);
    }

    private void startVideoTrackLoad() {
        // Nothing loads while recordState is 3, or when removeMissingVideos() reports false.
        if (recordState == 3) {
            return;
        }
        if (!removeMissingVideos()) {
            return;
        }
        // isSwitching is true only while loadVideoTracks() runs. That call only starts the loader
        // thread.
        isSwitching = true;
        loadVideoTracks();
        isSwitching = false;
    }

    /**
     * 依据预览尺寸计算预览区域
     */
    private int[] calcPreviewRect(float ratio) {
        return CameraConfig.computePreviewSize(ratio, previewWidth, previewHeight, isPreviewReady, resolutionKey);
    }

    // 快门按钮长按处理
    private boolean onShutterLongPress(View v) {
        // Only acts in mode 2 on the shutter view, and not while tabs are scrolling. It returns
        // false in every case, so the long press is never reported as consumed.
        if (cameraMode == 2 && activeViewId == com.elnenor.camera21.R.id.iv_shutter) {
            if (isTabScrolling()) {
                return false;
            }
            isLongPress = true;
            handleShutterState();
        }
        return false;
    }

    // 初始化音频焦点监听
    private void setupAudioFocus() {
        // Must run before the request below, because it creates the focus listener the request
        // passes in.
        ensureAudioManager();
        // Transient focus is requested only when music is already playing. The flag keeps that
        // result.
        isAudioFocusLost = audioManager.isMusicActive();
        if (isAudioFocusLost) {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * 加载视频轨道信息
     */
    private void loadVideoTracks() {
        // The loader works on a snapshot, so videos added later are not part of this run.
        ArrayList<VideoBean> videoList = new ArrayList<>(tempVideoList);
        TrackOptions options = new TrackOptions();
        // A missing preference becomes -1 for both the count and the index.
        int count = PrefsStore.isAbsent(getContext(), "saved_music_theme_id") ? -1 : PrefsStore.getInt(getContext(), "saved_music_theme_id");
        int index = PrefsStore.isAbsent(getContext(), "saved_music_res_id") ? -1 : PrefsStore.getInt(getContext(), "saved_music_res_id");
        options.count = count;
        options.index = index;
        musicTrackLoader = new FaceTrackThread(getContext(), options);
        musicTrackLoader.setListener(new FaceTrackThread.TrackListener() {
            @Override
            public void onProgress3(FaceTrackThread loader, LoadMode mode, int progress) {
                postLoadMode(mode, progress);
            }

            @Override
            @WorkerThread
            public void onStart(FaceTrackThread loader) {
                // Runs on the loader's worker thread, as the annotation states.
                restartPreview2();
                CartoonAvatarManager.getInstance().prepareResources(getContext());
            }

            @Override
            @WorkerThread
            public void onComplete(FaceTrackThread loader, ArrayList<FaceDetectImage> images, MusicSegment music) {
                postLoadMode(LoadMode.process, 1);
            }
        });
        // Face checking is switched off before the loader starts.
        musicTrackLoader.setCheckFaces(false);
        musicTrackLoader.startWithVideos(videoList);
    }

    /**
     * 关闭亮度调节
     */
    private void hideBrightnessBar() {
        // The bar is hidden only while isTipShowing() is true.
        if (brightnessBar != null && isTipShowing()) {
            brightnessBar.applyVisibility(View.GONE);
        }
    }

    private void onLoadingCancel(View v) {
        if (vlogWidget != null) {
            vlogWidget.cancelHandle();
        }
    }

    /**
     * Level must be in 0..100. The single task object is changed in place and queued again under
     * its filter type.
     */
    private void applyBeautyLevel(@IntRange(from = 0, to = 100) int level) {
        if (renderView != null) {
            if (levelRenderTask == null) {
                levelRenderTask = new IntensityEffect();
            }
            levelRenderTask.level = level;
            renderView.queueRenderTask(levelRenderTask.getFilterType(), levelRenderTask);
        }
    }

    /**
     * The enabled and disabled branches mirror each other with inverted arguments. Mode 1 touches
     * the bottom bar only while paused.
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

    private void ensureAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioFocusListener = new AudioFocusListener();
        }
    }

    private void resetBottomController() {
        if (bottomController != null) {
            bottomController.releaseBeauty();
            bottomController.releaseFilter();
        }
    }

    private void applyFilterRes(FilterRes2 res) {
        if (renderView != null) {
            if (filterRenderTask == null) {
                filterRenderTask = new ColorFilterEffect();
            }
            filterRenderTask.colorFilter = res;
            renderView.queueRenderTask(filterRenderTask.getFilterType(), filterRenderTask);
        }
    }

    private void updateHeadFilterState() {
        // A null or empty list is skipped. Only a HeadItemInfo found under resId -13 receives the
        // blur and dark flags.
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
        // Runs only when the page host is not ready. The first time the preference is absent, the
        // makeup type is set to 35 and makeups are reset to default. Writing the flag afterwards
        // means that branch runs once.
        if (!pageHost.isReady()) {
            boolean flag = PrefsStore.isAbsent(getContext(), "camera_makeups_init_click");
            if (flag) {
                beautyShapeValue = 36;
                BeautyShapeManager.getInstance().setMakeUpsType(35);
                BeautyShapeManager.getInstance().resetMakeUpsToDefault();
            } else if (BeautyShapeManager.getInstance().isDefaultMakeUps()) {
                beautyShapeValue = 36;
            }
            PrefsStore.putFlag(getContext(), "camera_makeups_init_click");
        }
        IBeautyShapeDataImpl shape = BeautyShapeManager.getInstance().getTempShapeData();
        // The same shape object is queued both as shape data and as beauty data.
        applyShapeData(shape);
        applyBeautyData(shape);
    }

    private void showLoadingDialog() {
        // The dialog is built once and reused. It is not cancelable, so it closes only through its
        // cancel button or the listener below. show() is skipped while it is already showing.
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

    private void applyBeautyData(IBeautyDataImpl shape) {
        if (renderView != null) {
            if (beautyFilterItem == null) {
                beautyFilterItem = new BeautyDataApplier();
            }
            // Makeups are merged into the shape before it is queued. A null shape is still queued
            // and clears the beauty data.
            if (shape != null) {
                BeautyShapeManager.getInstance().applyMakeUpsToShapeData(BeautyShapeManager.getInstance().getTempMakeUps(), shape);
            }
            beautyFilterItem.beautyData = shape;
            renderView.queueRenderTask(beautyFilterItem.getFilterType(), beautyFilterItem);
        }
    }

    /**
     * Sets the static flag that the constructor clears.
     */
    private DialogInterface.OnDismissListener dismissListener = dialog -> CameraPageV3.backPressPending = true;

    private MediaHandleDialog.HandleListener musicRhythmListener = new MediaHandleDialog.HandleListener() {
        @Override
        public void onStart(MediaHandleDialog dialog) {
        }

        @Override
        public void onCancel(MediaHandleDialog dialog) {
            // Dismisses and drops the dialog, then interrupts and resets the loader. Nulling the
            // loader makes a later submitRhythmData() return early.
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
            // Submission is deferred through postRunnable instead of running inside this callback.
            postRunnable(() -> submitRhythmData());
        }

        private void submitRhythmData() {
            // Returns without dismissing the dialog when the loader or its images are gone.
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
                // With end > 0 the clip duration counts. Otherwise duration minus start counts:
                // duration 5000 with start 1000 and end 0 adds 4000.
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
            // Music fields are filled only when the music file exists.
            if (music != null && music.getRes() != null && FileUtil.isExistingFile(music.getRes().getMusicRes())) {
                MusicRes musicRes = music.getRes();
                data.templateData.music = musicRes.getMusicRes();
                int pos = music.getPosition();
                data.templateData.duration = pos;
                data.musicStartTime = 0;
                // Capped at the music position: position 15000 with a total of 20000 gives 15000.
                // A position of 0, or a total of 12000, gives the total.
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
            // Pending state is cleared first, so a stale pending set is never kept.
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
        // Nothing changes while recording, taking a picture or counting down. bottomController,
        // cameraController and headController must already exist.
        if (!isRecordingVideo() && !isTakingPicture && !isCountingDown) {
            // With no beauty or filter panel open the whole panel is hidden. Otherwise only the
            // head tip is hidden.
            if (!bottomController.isBeautyPanelShowing() && !bottomController.isFilterPanelShowing()) {
                cameraController.setPanelVisible(false);
            } else {
                headController.setTipVisible(false);
            }
        }
    }

    private void addTempVideo(long duration, String path) {
        VideoBean bean = new VideoBean();
        bean.path = path;
        bean.duration = duration;
        // Beans are added in call order. A null list drops the video silently.
        if (tempVideoList != null) {
            tempVideoList.add(bean);
        }
    }

    private void initBrightnessBar() {
        if (brightnessBar != null) {
            brightnessBar.setOnProgressListener((progress, max) -> onBrightnessProgress(progress, max));
        }
    }

    private void applyUserMode(AppUserMode mode, RenderThread renderer, RenderManager manager) {
        manager.setUserMode(mode);
        onUserModeChanged(mode);
    }

    private void applyParamValue(float strength) {
        if (renderView != null) {
            if (brightnessEffect == null) {
                brightnessEffect = new FloatTask();
            }
            brightnessEffect.strength = strength;
            renderView.queueRenderTask(brightnessEffect.getFilterType(), brightnessEffect);
        }
    }

    private void resetPageLayout() {
        // Modes other than 1 and 2 leave the margins as they are.
        if (cameraMode == 2) {
            getIPageImpl().setTabStripMargins(0, 0, 0, 0);
        } else if (cameraMode == 1) {
            getIPageImpl().setTabStripMargins(0, 0, 0, 0);
        }
    }

    // 开始拖拽亮度调节
    private void startDragBrightness(float yParam) {
        // Does nothing unless isTipShowing() is true. The bar receives the negated value, so -30
        // becomes 30.
        if (!isTipShowing()) {
            return;
        }
        initBrightnessRange();
        brightnessBar.cancelHideAnimation();
        brightnessBar.setDy(-yParam);
        // The flash and bottom icons stay hidden while dragging. isTapActive marks the drag as
        // started.
        flashIcon.setVisibility(GONE);
        bottomIconView.setVisibility(GONE);
        isTapActive = true;
    }

    /**
     * Each task kind returns a distinct filter type (1, 2, 3, 4 and 10), which keys its queued
     * entry. A null manager makes every apply() do nothing.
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
    }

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
    }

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
    }

    private static class ColorFilterEffect extends EffectTask {

        public IColorFilterRes colorFilter;

        @Override
        public void apply(RenderThread renderer, RenderManager manager) {
            if (manager != null) {
                manager.setColorFilterRes(colorFilter);
                // Teeth stay enabled only for an IFilterRes whose getBlur() is true. A null filter
                // turns them off.
                manager.setTeethEnable(colorFilter instanceof IFilterRes && ((IFilterRes) colorFilter).getBlur());
            }
        }

        public int getFilterType() {
            return 1;
        }
    }

    private static class FloatTask extends EffectTask {
        /**
         * Written from the view and read in apply(). volatile makes the latest write visible
         * across threads.
         */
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
    }

    /**
     * Focus changes are deliberately ignored. The listener exists only so the focus request has
     * one to pass.
     */
    private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int i) {
            // 不需要处理
        }
    }

    private interface BeautyListener extends CameraListener {

        void onBeautyIndexChanged(int index);
    }
}
