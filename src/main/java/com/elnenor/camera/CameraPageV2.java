package com.elnenor.camera;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.support.annotation.IntRange;
import android.support.annotation.MainThread;
import android.support.annotation.Size;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.framework.BaseSite;
import com.elnenor.album.ui.AlbumDialog;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.beautyShape.ShapeDataStore;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterPager;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.widget.BrightnessBar;
import com.elnenor.camera.widget.CameraPermissionTip;
import com.elnenor.camera.widget.LineProgress;
import com.elnenor.camera.widget.MusicScriptView;
import com.elnenor.camera.widget.MusicView;
import com.elnenor.camera21.R;
import com.elnenor.cameralib.callback.CameraErrorCallback;
import com.elnenor.cameralib.callback.CameraOpenCallback;
import com.elnenor.cameralib.render.FaceDetectCallback;
import com.elnenor.cameralib.render.RenderCallback;
import com.elnenor.cameralib.thread.CameraThread;
import com.elnenor.edit.widget.face.FaceDetectHelper;
import com.elnenor.face.IFace;
import com.elnenor.framework.MyApplication;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gldraw.CameraRenderer;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.record.RecordManager;
import com.elnenor.render.BaseRenderer;
import com.elnenor.render.RenderEngine;
import com.elnenor.camera.RenderTask;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.IFilterRes;
import com.elnenor.resource.MusicRes2;
import com.elnenor.resource.TeachLineRes2;
import com.elnenor.resource.ThemeMusicRes;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimationClickListener;
import com.elnenor.video.MediaPlayerHelper;
import com.elnenor.video.VideoController;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.view.RectProgressRemindView;
import com.baidu.mobstat.StatService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lint's ViewConstructor warning is suppressed because this page is only built through the
 * (Context, BaseSite) constructor, not the standard View constructors.
 */
@SuppressLint("ViewConstructor")
public class CameraPageV2 extends AbsCameraPage implements CameraPageListener,
		CameraOpenCallback,
		CameraErrorCallback,
		FaceDetectCallback<IFace>,
		RenderCallback {

	/**
	 * Common base for the render tasks below; each subclass stores one setting and hands it to a
	 * CameraRenderer when run.
	 */
	private abstract static class CameraRenderTask implements RenderTask<CameraRenderer> {
	}

	private static final class ShapeRenderTask extends CameraRenderTask {
		IShapeData shapeData;

		private ShapeRenderTask() {
			super();
		}

		@Override
		public void run(RenderEngine engine, BaseRenderer renderer) {
			// The cast assumes the engine passes a CameraRenderer; any other renderer type throws
			// ClassCastException, while null passes the cast and is handled in apply.
			apply(engine, (CameraRenderer) renderer);
		}

		public void apply(RenderEngine engine, CameraRenderer renderer) {
			// With no renderer the stored value is simply not applied.
			if (renderer != null) {
				renderer.setShapeData(shapeData);
			}
		}

		public int getTaskId() {
			// Fixed id for this task type; the other tasks here use 1 for the colour filter, 2 for
			// intensity, 3 for beauty and 10 for level.
			return 4;
		}
	}

	private static final class BeautyRenderTask extends CameraRenderTask {
		IBeautyData beautyData;

		private BeautyRenderTask() {
			super();
		}

		@Override
		public void run(RenderEngine engine, BaseRenderer renderer) {
			apply(engine, (CameraRenderer) renderer);
		}

		public void apply(RenderEngine engine, CameraRenderer renderer) {
			if (renderer != null) {
				renderer.setBeautyData(beautyData);
			}
		}

		public int getTaskId() {
			return 3;
		}
	}

	protected static class IntensityRenderTask extends CameraRenderTask {
		/**
		 * Expected range is 0 to 100; apply passes the value to the renderer unchanged.
		 */
		@IntRange(from = 0L, to = 100L)
		public int intensity;

		protected IntensityRenderTask() {
			super();
		}

		@Override
		public void run(RenderEngine engine, BaseRenderer renderer) {
			apply(engine, (CameraRenderer) renderer);
		}

		public void apply(RenderEngine engine, CameraRenderer renderer) {
			if (renderer != null) {
				renderer.setFilterIntensity(intensity);
			}
		}

		public int getTaskId() {
			return 2;
		}
	}

	private static class FilterRenderTask extends CameraRenderTask {
		public IColorFilterRes colorFilter;

		private FilterRenderTask() {
			super();
		}

		@Override
		public void run(RenderEngine engine, BaseRenderer renderer) {
			apply(engine, (CameraRenderer) renderer);
		}

		public void apply(RenderEngine engine, CameraRenderer renderer) {
			if (renderer != null) {
				// A null colour filter also fails the instanceof test below, so clearing the
				// filter turns blur off too.
				renderer.setColorFilter(colorFilter);
				//只有IFilterRes才带虚化设置
				renderer.setBlurEnabled(colorFilter instanceof IFilterRes && ((IFilterRes) colorFilter).getBlur());
			}
		}

		public int getTaskId() {
			return 1;
		}
	}

	private static class LevelRenderTask extends CameraRenderTask {
		/**
		 * Volatile so a value written on another thread is visible to the render thread without
		 * locking.
		 */
		public volatile float level;

		private LevelRenderTask() {
			super();
		}

		@Override
		public void run(RenderEngine engine, BaseRenderer renderer) {
			apply(engine, (CameraRenderer) renderer);
		}

		public void apply(RenderEngine engine, CameraRenderer renderer) {
			if (renderer != null) {
				renderer.setLevel(level);
			}
		}

		public int getTaskId() {
			return 10;
		}
	}

	/**
	 * Both callbacks are meant to run on the main thread.
	 */
	private interface CaptureCallback {
		@MainThread
		void onCaptureStart();

		@MainThread
		void onCaptureResult(Bitmap bitmap);
	}

	private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	}

	private interface MusicScriptCallback extends CameraCallback {
		void onProgressChanged(int progress);
	}

	/**
	 * Static fields like this are shared by every page instance and keep their value when the page
	 * is rebuilt in the same process.
	 */
	protected static String flashMode = "off";
	protected static int selectedMusicId = -1;
	public static boolean dialogDismissed;
	protected static int REQUEST_CODE_ALBUM = 0xC50D;
	protected static boolean firstEnter;
	protected static int countdownMode;
	/**
	 * Default used when loadSettings reads no stored lens for the current tab type.
	 */
	protected static int cameraId = 1;
	protected static String lastFlashMode = "off";
	protected int previewWidth;
	protected int previewHeight;
	protected int previewWidth2;
	protected int mViewHeight;
	protected int bottomOffset;
	protected int layoutTop;
	protected int layoutBottom;
	protected int pageIndex;
	protected int bottomOffset1;
	protected int bottomOffset2;
	protected int leftMaskWidth;
	protected String recordPath;
	protected String coverUrl;
	protected boolean countDownEnabled;
	protected Bitmap previewBitmap;
	protected VideoController videoController;
	protected int countdownValue;
	protected int captureMode;
	protected Timer countdownTimer;
	protected AlbumDialog albumDialog;
	protected MainHandler uiHandler;
	protected FrameLayout rootLayout;
	protected MyCameraRenderView renderView;
	protected ImageView focusImage;
	protected ImageView bottomImage;
	protected BrightnessBar brightnessBar;
	protected CameraPermissionTip permissionTip;
	protected int aspectMode;
	protected float aspectRatio;
	private int faceTrackRotation;
	private float mTouchDownX;
	private float mTouchDownY;
	private float beautyLevel;
	private float currentZoomRatio;
	private float focusBottom;
	private float lastTouchDistance;
	private int activeTouchIndex;
	private AnimationClickListener clickListener;
	private CameraSessionListener cameraListener;
	private CameraSettingHelper settingHelper;
	private MediaPlayerHelper mediaPlayerHelper;
	private MusicScriptView musicScriptView;
	private MusicView musicView;
	private MusicRes2 musicRes;
	private ThemeMusicRes themeMusic;
	private int musicOffset;
	private int musicDuration;
	private String musicScriptText;
	private boolean hasSubtitle;
	protected CameraBottomHelper cameraBottomHelper;
	protected CameraMaskController maskController;
	protected CameraHeadController headController;
	protected CameraBottomController bottomController;
	protected IntensityRenderTask intensityTask;
	protected FilterRenderTask filterTask;
	protected BeautyRenderTask beautyTask;
	protected ShapeRenderTask shapeTask;
	protected FilterPager filterPager;
	protected ArrayList<FilterAdapter.ItemInfo> filterItems;
	protected FilterRes2 currentFilter;
	protected boolean blurEnabled;
	protected boolean flagFlipped;
	protected int filterIndex;
	long captureStartTime;
	private TeachLineRes2 teachLineRes;
	private DismissListener dismissListener;
	private RecordManager.PageRecordListener pageRecordListener;
	private CameraHelper cameraHelper;
	private MusicScriptCallback cameraCallback;
	private View.OnTouchListener focusTouchListener;
	private View.OnTouchListener rightTouchListener;
	private CameraPathView.PathViewListener mPatchClickListener;
	private SpecialDetailBean.DataBean.ResultBean.DetailBean activityData;
	private SpecialDetailBean.DataBean.ResultBean.ArticleListBean articleBean;
	private boolean musicScriptPending;
	private int focusRight;
	private LevelRenderTask levelTask;
	private boolean musicUnlocked;
	private LinearLayout leftBar;
	private LinearLayout scriptButton;
	private TextView countdownText;
	private boolean musicPanelShown;
	private FrameLayout countdownContainer;
	private TextView hintText;
	private boolean supportChecked;
	private boolean supportFlag;
	private boolean autoAdvance;
	private AudioManager audioManager;
	private boolean hasAudioFocus;
	private AudioFocusListener audioFocusListener;
	private LineProgress lineProgress;
	private int recordWidth;
	private int recordHeight;
	private int rotation;
	private RectProgressRemindView progressRemindView;
	private CameraStateWatcher cameraCore;
	private GestureDetector gestureDetector;
	protected int previewDegree = 90;
	protected int cameraTabType = 1;
	protected int lastCameraTabType = 1;
	protected int photoMode = 3;
	protected int selectedFilterId = -1;
	protected int selectedBeautyId = -1;
	protected int selectedShapeId = -1;
	private float[] matrixValues = null;
	private int previewFilterId = -1;
	protected int lineSiteId = -1;
	private int patchId = -1;
	private int mPreviewPatchDegree = 0;
	private int mPicturePatchDegree = 0;
	protected int previewRatio = 1;
	protected int lastPreviewRatio = -1;
	protected int screenWidth = CameraConfig.getScreenWidth();
	protected int screenHeight = CameraConfig.getScreenHeight();
	protected int previewRotation = 90;
	protected int pictureRotation = 90;
	protected float zoomRatio = 0.0F;
	@Size(2L)
	private int[] touchPoint = {Integer.MAX_VALUE, Integer.MAX_VALUE};
	protected boolean isCameraReady = false;
	protected boolean previewStarted = false;
	protected volatile boolean isCapturing = false;
	protected AtomicBoolean busyFlag = new AtomicBoolean(false);
	protected boolean cameraStarted = false;
	protected AtomicBoolean canRecord = new AtomicBoolean(true);
	protected boolean pagePaused = false;
	protected AtomicBoolean isTakingPicture = new AtomicBoolean(false);
	protected AtomicBoolean isFinishing = new AtomicBoolean(false);
	protected boolean isMusicShowing = false;
	protected boolean exiting = false;
	protected boolean backPending = false;
	protected boolean needsRefresh = false;
	protected boolean faceDetected = false;
	protected boolean dataReady = false;
	protected boolean faceDetectOn = true;
	protected boolean hasTeachLine = false;
	protected boolean hasMusic = false;
	protected boolean isTakingPhoto = false;
	private boolean isThemeLoaded = false;
	protected int lastPendingMode = -1;
	private int focusCount = 0;
	private int statusBarState = 0;
	private int mErrorCount = 0;
	private boolean mFlashEnabled = false;
	private boolean mIsFront = false;
	private boolean beautyShapeInited = false;
	private boolean longPressShutter = false;
	protected int cameraIndex = 0;
	private int recordState = 0;
	private ArrayList<VideoBean> videoBeans = new ArrayList<>();
	private int currentVideoIndex = -1;
	private boolean countdownDone = false;
	private volatile boolean isUpdatingList = false;
	protected int videoRatio = 1;
	private int lastRotation = -1;
	protected int maxRecordSeconds = 10;
	protected int videoSection = 4;
	protected int takeMode = 1;
	protected int backTarget = -1;
	private int captureRotation = -1;
	private int statusBarVisibility = -1;
	protected int selectedTabIndex = -1;
	protected HashMap<String, Object> cachedParams = new HashMap<>();
	protected int filterAlphaValue = -1;
	private boolean layoutReady = false;
	private int animDuration = 500;
	private int focusState = -1;
	private boolean focusFlag = false;
	private boolean closed;

	public CameraPageV2(Context context, BaseSite site) {
		super(context, site);
		// getResourceEntryName returns the resource's name, not its integer value, so the page is
		// logged under the name "拍摄页".
		StatService.onPageStart(MyApplication.getInstance(),
				getResources().getResourceEntryName(R.integer.拍摄页));
		//初始化成员变量
		closed = false;
		// Reset for each new page; the record listener's onFinish sets it back to true.
		dialogDismissed = false;
		setStatusBarVisibility(8);
		// initModules creates uiHandler and loads the saved settings, so anything initPreviewViews
		// reads from them is already set.
		initModules();
		initPreviewViews();
	}

	private void initModules() {
		videoBeans = new ArrayList<VideoBean>();
		setCameraUiEnabled(true);
		// Face detection is initialised before the rest of the camera modules are set up.
		FaceDetectHelper.init();//初始化检测算法类
		//初始化动态微整形类
		BeautyShapeManager.getInstance().init(getContext());
		// The manager is initialised first, then given the stored shape data.
		BeautyShapeManager.getInstance().setShapeData(ShapeDataStore.getInstance(
				getContext())
				.getShapeData());
		initCameraData();
		//添加录像监听器
		initRecordListener();
		initBottomViews();
		//初始化UI控件的点击监听器
		initClickListener();
		//初始化事件处理器
		uiHandler = new MainHandler();
		cameraCore = new CameraStateWatcher(getContext()) {
			@Override
			public void onCameraCheck() {
				// Checks only while the camera is started and the page is not paused, so no retry
				// is queued in the background.
				if (cameraStarted && !pagePaused) {
					CameraThread thread = getCameraThread();
					//相机线程仍处于初始状态时，1.5秒后再检查
					if (thread != null && thread.getCameraState() == 0) {
						// Removing any queued message 33 before sending a new one keeps at most
						// one delayed check pending.
						removeHandlerMessage(33);
						sendHandlerMessage(33, 1500L);
					}
				}
			}
		};
		loadSettings();
	}

	/**
	 * 加载用户设置（拍视频模式、镜头等）
	 */
	private void loadSettings() {
		cameraTabType = CameraConfig.getInt(getContext(), "cameraTabType");
		// Both "last" copies start equal to the loaded values, so they only differ once the
		// current value changes after loading.
		lastCameraTabType = cameraTabType;
		previewRatio = CameraConfig.getInt(getContext(), "previewRatio");
		lastPreviewRatio = previewRatio;
		//按拍摄类型读取上次使用的前后置镜头
		if (cameraTabType == 1) {
			cameraId = CameraConfig.getInt(getContext(), "lastCameraId");
		} else if (cameraTabType == 2) {
			cameraId = CameraConfig.getInt(getContext(), "video_lastCameraId");
		}
		videoRatio = CameraConfig.getInt(getContext(), "videoRatioType");
		videoSection = CameraConfig.getInt(getContext(), "videoSectionType");
		maxRecordSeconds = CameraConfig.getInt(getContext(), "videoDurationType");
	}

	private void initClickListener() {
		// Only one listener is created, however often this runs.
		if (clickListener == null) {
			clickListener = new AnimationClickListener() {
				@Override
				public void onAnimationClick(View v) {
					if (v == scriptButton) {
						// The countdown is stopped before the script panel opens, so it does not
						// carry on while the script is shown.
						stopCountdown();
						MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_点击显示剧本提示);
						showMusicScript(musicRes);
					}
				}
			};
		}
	}

	private void initRecordListener() {
		// The null check prevents a second registration with RecordManager for the same page.
		if (pageRecordListener == null) {
			pageRecordListener = new RecordManager.PageRecordListener() {
				@Override
				public void onPrepare() {
				}

				@Override
				public void onResume() {
					// A resumed recording clears any pending back action.
					backPending = false;
				}

				@Override
				public void onStart() {
					// topBar is hidden only when the head controller already exists.
					if (headController != null)
						headController.topBar.setVisibility(View.GONE);
				}

				@Override
				public void onPause() {
					setTeachLineShown(false);
				}

				@Override
				public void onStop() {
					stopCountdown();
				}

				@Override
				public void onFinish() {
					dialogDismissed = true;
				}
			};
			RecordManager.addPageRecordListener(pageRecordListener);
		}
	}
}
