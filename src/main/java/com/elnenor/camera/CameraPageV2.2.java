package com.elnenor.camera;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.support.annotation.IntRange;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.beauty.data.BeautyTypeUtils;
import com.elnenor.beauty.data.IBeautyDataImpl;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.style.StyleData;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.beautyShape.BeautyShapeParams;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterPager;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera21.R;
import com.elnenor.cameralib.callback.CameraCallback;
import com.elnenor.cameralib.callback.PreviewCallback;
import com.elnenor.cameralib.render.FaceDetectionListener;
import com.elnenor.cameralib.render.RenderStateListener;
import com.elnenor.face.IFace;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gldraw.CameraDrawer;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.render.BaseDrawer;
import com.elnenor.render.GLContext;
import com.elnenor.render.GLTask;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.IFilterRes;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimUtils;
import com.elnenor.video.bean.VideoBean;
import com.baidu.mobstat.StatService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("ViewConstructor")
public class CameraPageV2 extends AbsCameraPage implements CameraPageListener, CameraCallback, PreviewCallback, FaceDetectionListener<IFace>, RenderStateListener {

	/**
	 * These static fields outlive a single page and are shared by every CameraPageV2 instance, so
	 * the flash, timer, filter and countdown choices carry over to the next page.
	 */
	protected static String flashModeFront = "off";
	protected static int lastSelectedIndex = -1;
	public static boolean beautyAdjusted;
	protected static int filterId = 50445;
	protected static boolean isCameraReady;
	protected static int cameraSetting;
	protected static int previewMode = 1;
	protected static String flashModeBack = "off";

	protected int previewWidth;
	protected int previewHeight;
	protected int viewWidth;
	protected int viewHeight;
	protected int topMargin;
	protected int pageIndex;
	protected int bottomHeight;
	protected int bottomMargin;
	protected boolean compositionLineVisible;
	protected Timer countdownTimer;
	protected CameraHeadListener headListener;
	protected MyCameraRenderView renderView;
	protected int selectedIndex;
	protected float aspectRatio;
	private float mTouchDownX;
	private float mTouchDownY;
	private int touchedViewId;
	protected CameraModeHelper modeHelper;
	protected CameraMaskController maskController;
	protected CameraHeadController headController;
	protected CameraBottomController bottomController;
	protected IntensityRenderTask intensityTask;
	protected BeautyRenderTask beautyTask;
	protected ShapeRenderTask shapeTask;
	protected FilterPager filterAdapter;
	protected ArrayList<FilterAdapter.ItemInfo> filterItems;
	protected FilterRes2 currentFilter;
	protected boolean flagFlipped;
	protected boolean blurEnabled;
	long captureStartTime;
	private CameraHeadListener cameraHelper;
	private IndexListener controlListener;
	private View.OnTouchListener focusTouchListener;
	private View.OnTouchListener rightTouchListener;
	private SpecialDetailBean.DataBean.ResultBean.DetailBean activityData;
	private SpecialDetailBean.DataBean.ResultBean.ArticleListBean articleBean;
	private boolean musicScriptPending;
	private int recordWidth;
	private int recordHeight;
	protected int captureRotation = 90;
	protected int pageMode = 1;
	protected int lastCameraMode = 1;
	protected int defaultLevel = 3;
	protected int beautyStyle = -1;
	protected int beautyShapeType = -1;
	protected int lastShapeIndex = -1;
	private float[] matrixValues = null;
	private int beautyShapeState = -1;
	protected int aspectMode = 1;
	protected int lastRatioIndex = -1;
	protected int cameraId = CameraConfig.getCameraId();
	protected int orientation = 90;
	protected boolean capturing = false;
	protected boolean faceDetected = false;
	protected AtomicBoolean capturing2 = new AtomicBoolean(false);
	protected boolean exiting = false;
	protected boolean backPending = false;
	protected boolean needsRefresh = false;
	protected boolean coverShown = false;
	protected boolean switchingMode = false;
	protected boolean musicPanelPending = false;
	private boolean longPressShutter = false;
	private int recordState = 0;
	private ArrayList<VideoBean> videoBeans = new ArrayList<>();
	private boolean countdownDone = false;
	protected int videoRatio = 1;
	protected int maxRecordSeconds = 10;
	protected int videoSection = 4;
	protected int captureMode = 1;
	protected int countdownValue = -1;
	private int pendingIndex = -1;
	protected int backTarget = -1;
	protected HashMap<String, Object> cachedParams = new HashMap<>();
	protected int filterAlphaValue = -1;

	/**
	 * Base for the GL tasks that push one setting to the CameraDrawer on the render thread. A null
	 * drawer makes every task a no-op.
	 */
	private static abstract class RenderTask implements GLTask<CameraDrawer> {
	}

	private static final class ShapeRenderTask extends RenderTask {

		IShapeData shapeData;

		private ShapeRenderTask() {
		}

		@Override
		public void run(GLContext gl, BaseDrawer drawer) {
			applyShape(gl, (CameraDrawer) drawer);
		}

		public void applyShape(GLContext gl, CameraDrawer drawer) {
			if (drawer != null) {
				drawer.setShapeData(shapeData);
			}
		}

		/**
		 * Render order is the slot key used by setTask: filter 1, intensity 2, beauty 3, shape 4.
		 * Each order value must stay unique, or one task replaces another.
		 */
		public int getRenderOrder() {
			return 4;
		}
	}

	private static final class BeautyRenderTask extends RenderTask {

		IBeautyData beautyData;

		private BeautyRenderTask() {
		}

		@Override
		public void run(GLContext gl, BaseDrawer drawer) {
			applyBeauty(gl, (CameraDrawer) drawer);
		}

		public void applyBeauty(GLContext gl, CameraDrawer drawer) {
			if (drawer != null) {
				drawer.setBeautyData(beautyData);
			}
		}

		public int getRenderOrder() {
			return 3;
		}
	}

	protected static class IntensityRenderTask extends RenderTask {

		@IntRange(from = 0L, to = 100L)
		public int intensity;

		protected IntensityRenderTask() {
		}

		@Override
		public void run(GLContext gl, BaseDrawer drawer) {
			applyIntensity(gl, (CameraDrawer) drawer);
		}

		public void applyIntensity(GLContext gl, CameraDrawer drawer) {
			if (drawer != null) {
				drawer.setIntensity(intensity);
			}
		}

		public int getRenderOrder() {
			return 2;
		}
	}

	private static class FilterRenderTask extends RenderTask {

		public IColorFilterRes colorFilter;

		private FilterRenderTask() {
		}

		@Override
		public void run(GLContext gl, BaseDrawer drawer) {
			applyFilter(gl, (CameraDrawer) drawer);
		}

		public void applyFilter(GLContext gl, CameraDrawer drawer) {
			if (drawer != null) {
				drawer.setColorFilter(colorFilter);
				// Blur is turned on only for filters that are IFilterRes and report getBlur(). A
				// null or plain IColorFilterRes always switches blur off.
				boolean blur = colorFilter instanceof IFilterRes && ((IFilterRes) colorFilter).getBlur();
				drawer.setBlurEnabled(blur);
			}
		}

		public int getRenderOrder() {
			return 1;
		}
	}

	private interface CaptureCallback {
		@MainThread
		void onCaptureFailed();

		@MainThread
		void onCaptured(Bitmap bitmap);
	}

	private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	}

	private interface IndexListener extends CameraEventListener {
		void onIndexChanged(int tabIndex);
	}

	/**
	 * Creates the head, bottom-control, shutter and preview touch listeners once.
	 */
	private void initListeners() {

		if (cameraHelper == null) {
			cameraHelper = new CameraHeadListener() {
				@Override
				public void onButtonPressed(View v, boolean hasFocus) {
					// Same ownership rule as the shutter: focus claims the touch only when none is
					// held, and losing focus frees it only for the owner.
					if (hasFocus && touchedViewId == 0) {
						touchedViewId = v.getId();
					} else if (!hasFocus && v.getId() == touchedViewId) {
						touchedViewId = 0;
					}
				}

				@Override
				public void onSwitchCamera() {
					stopCountdown();
					switchCamera();
				}

				@Override
				public int getLastRatio() {
					return lastRatioIndex;
				}

				@Override
				public int getRatio() {
					return aspectMode;
				}

				@Override
				public int getVideoRatio() {
					return videoRatio;
				}

				@Override
				public void onMenuClick() {
					// A tap that closes a top layer does nothing else.
					if (dismissTopLayer()) {
						return;
					}
					if (musicPanelPending) {
						showMusicPanel();
					}
					showMenuPanel();
				}

				@Override
				public void onSettingClick() {
					showSettingPanel();
				}

				@Override
				public boolean canCapture() {
					// This check stops a running countdown before deciding; the bottom listener's
					// canCapture does not.
					stopCountdown();
					return !bottomController.isAnimating() && isShutterAvailable();
				}

				@Override
				public void onSettingOpened(boolean isOpened) {
					settingOpened = isOpened;
				}

				@Override
				public boolean isCapturing() {
					if (!capturing) {
						return false;
					}
					return true;
				}

				@Override
				public boolean canSwitchCamera() {
					// Calling this dismisses any top layer as a side effect. It reports false when
					// something was dismissed, so that tap only closes the layer.
					return !dismissTopLayer();
				}

				@Override
				public boolean canOpenSetting() {
					return !dismissTopLayer();
				}

				@Override
				public void onLensSettingToggle(boolean isOpened) {
					if (pageMode == 1) {
						if (isOpened) {
							StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置));

							MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_打开镜头设置);
							MyBeautyStat.onPageStartByRes(R.string.拍照_拍照页_镜头设置);
						}
					} else if (pageMode == 2) {
						if (isOpened) {
							if (hasRecordedClips()) {
								MyBeautyStat.onClickByRes(R.string.视频拍摄中页_主页面_点击镜头设置);

							} else {
								MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_点击镜头设置);
							}
							// An open lens-setting panel in the bottom controller is closed when
							// the head's lens setting opens in mode 2.
							if (bottomController != null && bottomController.isLensSettingShowing()) {
								bottomController.setLensSettingVisible(false, false);
								if (videoBeans != null && videoBeans.size() > 0) {
									MyBeautyStat.onPageStartByRes(R.string.拍照_视频拍摄中页_镜头设置);
								} else {
									MyBeautyStat.onPageStartByRes(R.string.拍照_视频页_镜头设置);
								}

							}

						}
						// In mode 2 the subtitle bar is shown again when the lens setting closes.
						updateSubtitleBar(!isOpened);
					}
				}

				@Override
				public void onTimerClick() {
					MyBeautyStat.onClickByRes(R.string.拍照页_镜头设置_定时拍摄);
				}

				@Override
				public void onRatioClick() {
					StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_画幅调整)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_画幅调整));

					MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_打开画幅尺寸设置);
					// With activity or article data present, the ratio button flips between modes
					// 1 and 2 instead of opening the menu. The previous mode is saved first so
					// lastRatioIndex always holds the prior value.
					if (activityData != null || articleBean != null) {
						lastRatioIndex = aspectMode;
						aspectMode = aspectMode == 1 ? 2 : 1;
						layoutPreview();
					} else {
						headController.showRatioMenu();
					}
				}

				@Override
				public void onFlashModeChanged(String text, boolean frontCamera) {
					if (!frontCamera) {
						// requested is computed before the field is overwritten, so it is true
						// only when the back-camera mode actually changed.
						boolean requested = !flashModeBack.equals(text);
						flashModeBack = text;
						// An empty mode is stored but never applied. Texts other than auto, on,
						// off and torch are applied without a toast.
						if (!TextUtils.isEmpty(text)) {
							if ("auto".equals(text)) {
								showToast(getContext().getString(R.string.camera_flash_auto));
							} else if ("on".equals(text)) {
								showToast(getContext().getString(R.string.camera_flash_on));
							} else if ("off".equals(text)) {
								showToast(getContext().getString(R.string.camera_flash_off));
							} else if ("torch".equals(text)) {
								showToast(getContext().getString(R.string.camera_flash_torch));
							}

							setCameraFlashMode(requested);
						}
					} else {
						// The front camera applies its mode even when text is empty, unlike the
						// back camera.
						boolean requested = !flashModeFront.equals(text);
						flashModeFront = text;
						setCameraFlashMode(requested);

						if ("torch".equals(text)) {
							if (hasRecordedClips()) {
								MyBeautyStat.onClickByRes(R.string.视频拍摄中页_镜头设置_开启灯光);
							} else {
								MyBeautyStat.onClickByRes(R.string.拍视频页_视频镜头设置_开启灯光);
							}
						} else if ("off".equals(text)) {
							if (hasRecordedClips()) {
								MyBeautyStat.onClickByRes(R.string.视频拍摄中页_镜头设置_关闭灯光);
							} else {
								MyBeautyStat.onClickByRes(R.string.拍视频页_视频镜头设置_关闭灯光);
							}
						}
					}
				}

				@Override
				public void onTimerChanged(int seconds) {
					stopCountdown();
					// Any seconds value is stored, but only 0, 1, 2, 3 and 10 show a toast.
					cameraSetting = seconds;
					switch (seconds) {
						case 0:
							showToast(getContext().getString(R.string.camera_time_off_tip));
							break;
						case 1:
							showToast(getContext().getString(R.string.camera_time_1_tip));
							break;
						case 2:
							showToast(getContext().getString(R.string.camera_time_2_tip));
							break;
						case 3:
							showToast(getContext().getString(R.string.camera_time_3_tip));
							break;
						case 10:
							showToast(getContext().getString(R.string.camera_time_10_tip));
							break;
					}
				}

				@Override
				public void onTouchTakeChanged(boolean enabled) {
					MyBeautyStat.onClickByRes(R.string.拍照页_镜头设置_触屏拍照);
					touchTakeEnabled = enabled;
					showToast(touchTakeEnabled ? getContext().getString(R.string.camera_touch_take_on) : getContext().getString(R.string.camera_touch_take_off));
				}

				@Override
				public void onRatioChanged(int ratioMode) {
					stopCountdown();
					lastRatioIndex = aspectMode;
					aspectMode = ratioMode;
					layoutPreview();
				}

				@Override
				public void onBackClick() {
					onBack();
				}

				@Override
				public boolean isRecordCountdownOn() {
					return isCameraReady;
				}

				@Override
				public boolean onRecordCountdownClick() {
					stopCountdown();
					// isCameraReady is the static record-countdown switch and is toggled here. The
					// method always returns false.
					isCameraReady = !isCameraReady;
					showToast(getResources().getString(isCameraReady ? R.string.camera_record_countDown_on : R.string.camera_record_countDown_off));
					headController.refreshCountdownIcon(true, pageMode);
					if (pageMode == 2) {
						if (hasRecordedClips()) {
							if(isCameraReady){
								MyBeautyStat.onClickByRes(R.string.视频拍摄中页_主页面_倒计时_开);
							}else {
								MyBeautyStat.onClickByRes(R.string.视频拍摄中页_主页面_倒计时_关);
							}
						} else {
						    if (isCameraReady) {
								MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_倒计时_开);
							}else {
								MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_倒计时_关);
							}

						}
					}
					return false;
				}
			};
		}

		if (controlListener == null) {
			controlListener = new IndexListener() {
				@Override
				public void onButtonPressed(View v, boolean hasFocus) {
					if (hasFocus && touchedViewId == 0) {
						touchedViewId = v.getId();
					} else if (!hasFocus && v.getId() == touchedViewId) {
						touchedViewId = 0;
					}
				}

				@Override
				public void onStyleItemClick(StyleData.StyleInfo item, int tabIndex, int position) {
					if (item != null) {
						int id = item.id;
					}
				}

				@Override
				public boolean canCapture() {
					return !bottomController.isAnimating() && isShutterAvailable();
				}

				@Override
				public void onInteraction() {
					stopCountdown();
				}

				@Override
				public int getVideoCount() {
					return videoBeans != null ? videoBeans.size() : 0;
				}

				@Override
				public void onCompositionLineChanged(boolean visible) {
					if (pageMode == 1) {
						MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_切换构图线模式);

						compositionLineVisible = visible;
						if (visible) {
							StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.构线图_查看示例)), getResources().getResourceEntryName(R.integer.构线图_查看示例));

							showCoverPreview();
						} else {
							showSourcePreview();
						}
					}
				}

				@Override
				public void onModeSelected(int mode) {
					// All of this runs only when changeMode accepts the mode.
					if (changeMode(mode)) {
						modeHelper.setPreviewMode(previewMode);
						modeHelper.setMode(mode);
						bottomController.setVideoParams(videoRatio, (long) maxRecordSeconds, videoSection);
						int bottomPadding;
						if (pageMode == 2) {
							// Mode 2 forces a 16:9 layout (1.7777778 ≈ 16/9) and pads the bottom
							// controls to match. Other modes reset the padding to 0.
							layoutHelper.applyRatio(1.7777778F);
							bottomPadding = layoutHelper.getBottomPadding(1.7777778F);
						} else {
							bottomPadding = 0;
						}
						bottomController.setPadding(0, 0, 0, bottomPadding);
						updateModeLayout();
						// Preview layout and render mode are rebuilt only on a real change of
						// mode. The mode 2 recorder setup below runs on every accepted selection.
						if (lastCameraMode != pageMode) {
							if (pageMode == 2) {
								applyVideoRatio();
								updateSpeedLabel();
								refreshRenderMode();
							} else if (pageMode == 1) {
								layoutPreview();
								refreshRenderMode();
								onPhotoMode();
							}
						}
						if (pageMode == 2) {
							onVideoMode();
							updateRecordProgress();
							updateRecorderSupport();
							// Recorder duration is in milliseconds: 10 seconds gives 10000.
							setRecordManagerDuration(maxRecordSeconds * 1000);
							prepareVideoSize();
						}
						// The previous page's stat ends before the new one starts, so the two page
						// timings do not overlap.
						if (lastCameraMode == 1) {
							MyBeautyStat.onPageEndByRes(R.string.拍照_拍照页_主页面);
						} else if (lastCameraMode == 2) {
							MyBeautyStat.onPageEndByRes(R.string.拍照_视频页_主页面);
						}
						if (pageMode == 1) {
							MyBeautyStat.onPageStartByRes(R.string.拍照_拍照页_主页面);
						} else if (pageMode == 2) {
							MyBeautyStat.onPageStartByRes(R.string.拍照_视频页_主页面);
						}
						if (pageMode == 2) {
							MyBeautyStat.onClickByRes(R.string.拍摄页_选择拍摄模式_打开视频模式);
						} else if (pageMode == 1) {
							MyBeautyStat.onClickByRes(R.string.拍摄页_选择拍摄模式_打开拍照模式);
						}
					}
				}

				@Override
				public void onScriptToggle(boolean visible) {
					if (visible) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_点击显示剧本);
					} else {
						MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_点击隐藏剧本);
					}
					musicScriptPending = visible;
					animateSubtitleLayout(visible);
				}

				@Override
				public void onAlbumClick() {
					// Album, settings, beauty and filter entries are blocked while recordState is
					// 5 or 1.
					if (recordState == 5 || recordState == 1) {
						return;
					}

					if (site != null) {
						headController.hideSettingPanel();
						openAlbum();
					}
				}

				@Override
				public void onLineShapeClick() {
					if (recordState == 5) {
						return;
					}
					StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_构线图)), getResources().getResourceEntryName(R.integer.拍摄_构线图));

					if (headController != null) {
						headController.setLineShapeTipVisible(false);
						headController.setSettingTipVisible(false);
					}

					if (bottomController != null) {
						bottomController.onLineShapeOpen();
					}
					stopCountdown();
					openShapeThemePage();
				}

				@Override
				public void onMusicClick() {
					stopCountdown();
					// While a back action is pending, the music target (2) is recorded and the
					// pending action runs, but only when that target is not already set. Filter
					// page uses 4 and theme art uses 5.
					if (backPending) {
						if (backTarget != 2) {
							backTarget = 2;
							runPendingAction();
						}
					} else {
						showMusicPanel();
					}
				}


				@Override
				public void onVideoAlbumClick() {
					stopCountdown();
					closeBottomPanel();
					if (recordState == 5) {
						return;
					}
					openAlbumForVideo();
				}


				@Override
				public void onSecondaryClick() {
					stopCountdown();
					closeBottomPanel();
					if (recordState == 5 || recordState == 1) {
						return;
					}
					if (headController != null) {
						headController.hideSettingPanel();
					}
					if (bottomController != null) {
						bottomController.onSecondaryOpen();
					}
					showSecondaryPanel();
				}

				@Override
				public void onDeleteClick() {
					stopCountdown();
					// A segment cannot be deleted once countdownDone is set.
					if (!countdownDone) {
						deleteLastSegment();
					}
				}

				@Override
				public void onRecordClick() {
					stopCountdown();
					startVideoRecord(true);
				}

				@Override
				public void onPauseClick() {
					// Pause applies only for recordState 1 through 6.
					if (recordState >= 1 && recordState < 7) pauseRecording();
				}

				@Override
				public void onBeautyClick() {
					onIndexChanged(0);
				}

				@Override
				public void onIndexChanged(int tabIndex) {
					stopCountdown();
					if (recordState == 5 || recordState == 1) {
						return;
					}
					if (bottomController != null) {
						StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_人像修饰)), getResources().getResourceEntryName(R.integer.拍摄_人像修饰));

						if (pageMode == 2) {
							if (hasRecordedClips()) {
								MyBeautyStat.onClickByRes(R.string.视频拍摄中页_主页面_打开美颜风格);
							} else {
								MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_打开美颜风格);
							}

						} else if (pageMode == 1) {
							MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_打开美颜风格);
						}
						if (headController != null) {
							headController.hideSettingPanel();
						}
						// The beauty panel is built once, on first open, with pages 1, 4 and 2.
						// Later opens reuse it and ignore tabIndex.
						if (bottomController.beautyPanel == null) {

							BeautyShapeParams.Builder builder = new BeautyShapeParams.Builder();
							builder.addPage(1);
							builder.addPage(4);
							builder.addPage(2);
							int styleIndex;
							if (beautyStyle == -1) {
								styleIndex = -1;
							} else {
								styleIndex = beautyStyle;
								// a chosen style always opens the style page
								tabIndex = 2;
							}
							builder.setStyleIndex(styleIndex);
							if (matrixValues != null) {
								builder.setMatrix(matrixValues);
							}
							builder.setDefaultShape(lastShapeIndex);
							builder.setShapeData(BeautyShapeManager.getInstance().getShapeData());
							// A value of -1 means no saved state, so the builder keeps its
							// default. The same applies to a null matrix.
							if (beautyShapeState != -1) {
								builder.setShapeState(beautyShapeState);
							}
							// Tab 16 maps to page 4. Any tab other than 1, 2 or 16 leaves the
							// builder's default page.
							if (tabIndex == 1) {
								builder.setSelectedPage(1);
							} else if (tabIndex == 16) {
								builder.setSelectedPage(4);
							} else if (tabIndex == 2) {
								builder.setSelectedPage(2);
							}
							BeautyShapeParams shapeParams = builder.build(getContext());
							bottomController.initBeautyPanel(shapeParams);
						}
						// Any open bottom panel is closed before the beauty panel is shown.
						closeBottomPanel();
						if (bottomController.beautyPanel != null) {
							bottomController.showBeautyPanel();
						}
					}
					updateControlsVisibility(true);
				}

				@Override
				public void onFilterClick() {
					stopCountdown();
					if (recordState == 5 || recordState == 1) {
						return;
					}

					// Nothing opens until filterItems is loaded.
					if (bottomController != null && filterItems != null) {
						StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_滤镜)), getResources().getResourceEntryName(R.integer.拍摄_滤镜));


						if (pageMode == 1) {
							MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_打开滤镜选择);

						} else if (pageMode == 2) {
							if (hasRecordedClips()) {
								MyBeautyStat.onClickByRes(R.string.视频拍摄中页_主页面_打开滤镜选择);

							} else {
								MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_打开滤镜选择);
							}

						}
						MyBeautyStat.onPageStartByRes(R.string.拍照_拍照页_滤镜列表页);

						if (headController != null) {
							headController.hideSettingPanel();
						}
						if (bottomController != null) {
							bottomController.onFilterOpen();
						}
						// The filter panel is likewise created lazily. It selects the static
						// filterId so the last choice survives page changes.
						if (bottomController.filterPanel == null) {

							bottomController.initFilterPanel();
							bottomController.setFilterData(filterItems, blurEnabled, flagFlipped);
							bottomController.filterPanel.selectFilter(filterId);
							updateBottomTabIndex(aspectMode);
						}
						closeBottomPanel();
						if (bottomController.filterPanel != null) {
							bottomController.showFilterPanel();
						}
						updateControlsVisibility(true);
					}
				}

				@Override
				public void onFilterAlphaChanged(int alpha) {
					filterAlphaValue = alpha;
					// The alpha is kept even when no filter is current, then passed on to
					// setBeautyIntensity.
					if (currentFilter != null) {
						currentFilter.setAlpha(alpha);
					}
					setBeautyIntensity(alpha);
				}

				@Override
				public void onBeautyPanelToggle(boolean visible) {
					stopCountdown();
				}

				@Override
				public void onFilterPanelToggle(boolean visible) {
					stopCountdown();
				}

				@Override
				public void onRandomFilter() {
					MyBeautyStat.onClickByRes(R.string.拍照页_滤镜列表页_随机滤镜);

					if (bottomController != null && bottomController.filterPanel != null) {
						bottomController.filterPanel.selectRandomFilter();
					}
				}

				@Override
				public void onFilterSelected(FilterRes2 filter, boolean isNewDownload) {
					stopCountdown();

					applyFilter(filter, isNewDownload);
				}

				@Override
				public void onFilterPageClick() {
					stopCountdown();
					if (backPending) {
						if (backTarget != 4) {
							backTarget = 4;
							runPendingAction();
						}
					} else {
						openFilterPage();
					}
				}

				@Override
				public void onThemeArtClick(int themeId) {
					stopCountdown();
					if (cachedParams != null) {
						// The cached parameters are cleared so that only the theme id is passed
						// on.
						cachedParams.clear();
						cachedParams.put("key_theme_art_id", themeId);
					}
					if (backPending) {
						if (backTarget != 5) {
							backTarget = 5;
							runPendingAction();
						}
					} else {
						openThemeArtPage();
					}
				}

				@Override
				public void onVideoRatioChanged(int ratio) {
					videoRatio = ratio;
					applyVideoRatio();
					setRecordManagerDuration(maxRecordSeconds * 1000);
					updateRecorderSupport();
					// The record size is zeroed so prepareVideoSize recomputes it for the new
					// ratio. Going by the stat names, ratios 4, 1, 2 and 3 stand for 1:1, 9:16,
					// 16:9 and 3:2.
					recordWidth = 0;
					recordHeight = 0;
					prepareVideoSize();
					if (ratio == 4) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_画幅_点击1_1);
					} else if (ratio == 1) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_画幅_点击9_16);
					} else if (ratio == 2) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_画幅_点击16_9);
					} else if (ratio == 3) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_画幅_点击3_2);
					}
				}

				@Override
				public void onDurationChanged(long duration) {
					// duration arrives in seconds and is narrowed to int. A duration of 15 sets a
					// recorder limit of 15000 ms.
					maxRecordSeconds = (int) duration;
					setSavedDuration(maxRecordSeconds);
					setRecordManagerDuration(maxRecordSeconds * 1000);
					if (duration == 5) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_总时长_点击5s);
					} else if (duration == 10) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_总时长_点击10s);
					} else if (duration == 15) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_总时长_点击15s);
					} else if (duration == 30) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_总时长_点击30s);
					}
				}

				@Override
				public void onSectionChanged(int section) {
					videoSection = section;
					updateSpeedLabel();
					setSavedSectionType(videoSection);
					// A section change resets the recorder duration, since the segment split
					// depends on both values.
					setRecordManagerDuration(maxRecordSeconds * 1000);
					bottomController.setSectionCount(videoSection);
					if (section == 2) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_分段数_2段);
					} else if (section == 4) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_分段数_4段);
					} else if (section == 6) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_分段数_6段);
					} else if (section == 1) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_分段数_自由);
					}
				}

				@Override
				public void onVideoSettingToggle(boolean visible) {
					stopCountdown();
					if (bottomController != null) {
						// The subtitle bar is hidden while video settings show, only when both
						// pageMode and captureMode are 2.
						if (pageMode == 2 && captureMode == 2) {
							updateSubtitleBar(!visible);
						}
					}
					if (visible) {
						if (headController != null) {
							headController.hideSettingPanel();
						}
						showVideoSettingPanel();
					}
				}

				@Override
				public void onCompare(boolean visible) {
					// needsRefresh mirrors whether compare is currently showing.
					needsRefresh = visible;
					stopCountdown();
					if (renderView != null) {
					    if (visible) {
					    	// empty tasks render the preview without beauty and shape
					    	renderView.queueTask(new BeautyRenderTask());
					    	renderView.queueTask(new ShapeRenderTask());
						}else {
							// Leaving compare puts the stored tasks back under their own
							// render-order slots (beauty 3, shape 4), restoring the effects the
							// empty tasks cleared.
							renderView.setTask(beautyTask.getRenderOrder(),beautyTask);
							renderView.setTask(shapeTask.getRenderOrder(),shapeTask);
						}
					}
				}

				@Override
				public void onShapeDataChanged(int tabIndex, @Nullable ShapeData2 shapeData) {
					// Tab -1 updates both beauty and shape. Skin and makeup tabs update beauty
					// only, and all other tabs update shape only. The cast requires shapeData to
					// be an IBeautyDataImpl.
					if (tabIndex == -1) {
						applyBeautyData((IBeautyDataImpl) shapeData);
						setShapeData(shapeData);
					} else if (BeautyTypeUtils.isSkinType(tabIndex) || BeautyTypeUtils.isMakeupType(tabIndex)) {
						applyBeautyData((IBeautyDataImpl) shapeData);
					} else {
						setShapeData(shapeData);
					}
				}

				@Override
				public void onResetShape() {
					String hint = getResources().getString(R.string.camera_page_reset_beauty_shape_data);
					showToast(hint);
				}

				@Override
				public void onStyleProgressChanged(StyleData.StyleInfo style, float value, boolean visible, boolean isNewDownload) {
					stopCountdown();
				}

				@Override
				public void onStyleChanged(StyleData.StyleInfo style, int position) {
					stopCountdown();
				}

				@Override
				public void onAdjustStart() {
					beautyAdjusted = true;
					stopCountdown();
					// beautyAdjusted is static, so once set it stays true for every later page.
					if (shouldSkipWindow()) {
						pendingIndex = -1;
						applyStatusBar(8);
					}
				}

				@Override
				public void onAdjustEnd() {
					beautyAdjusted = true;
					stopCountdown();
				}

				@Override
				public void onTabChanged(int tabIndex) {
					stopCountdown();
				}

				@Override
				public Object loadStyle(int tabIndex, String categoryJsonKey, String styleName, boolean forceRefresh) {
					return null;
				}

				@Override
				public void onStyleProgress(StyleData.StyleInfo item, float value, boolean visible, boolean isNewDownload) {

				}

				@Override
				public void onItemProgress(StyleData.StyleItem item, float value, boolean isProgress) {

				}

				@Override
				public void onItemClick(StyleData.StyleItem item, int tabIndex, int position) {

				}
			};
		}
		if (rightTouchListener == null) {
			rightTouchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// While the controller is locked or animating, the shutter's press animation
					// is cleared and the event is handed on untouched.
					if (bottomController.isTouchLocked() || bottomController.isAnimating()) {
						if (v == bottomController.shutterView) {
							v.clearAnimation();
						}
						return false;
					}

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Pressing the shutter only proceeds while capturing is set and the
							// page is not exiting. Otherwise the DOWN is consumed and nothing is
							// locked.
							if (!capturing || exiting) {
								return true;
							}

						    resetPatchState();

							// Only one control may own a touch at a time. A touchedViewId of 0
							// means no control holds it, and a second finger on another view is
							// ignored.
							if (touchedViewId != 0) {
								break;
							}
							touchedViewId = v.getId();

							if (pageMode == 1) {
								v.clearAnimation();
								// The press shrinks the button from 1.0 to 0.85 over 80 ms, only
								// in mode 1. The vertical pivot adds translationY so the scale
								// stays centred on a shifted view.
								AnimUtils.scale(v, 1.0f, 0.85f, v.getWidth() / 2.0f, v.getHeight() / 2.0f + v.getTranslationY(), 80L, true, null);
							}

							// Tab scrolling and all head and bottom buttons stay disabled from
							// DOWN until this gesture ends with UP, CANCEL or OUTSIDE.
							lockButtons();

							break;
						case MotionEvent.ACTION_UP:
							// captureStartTime is stamped on every UP, even when the lifted view
							// did not own the touch.
							captureStartTime = System.currentTimeMillis();
							v.clearAnimation();
							// An UP on a view other than the one that took the DOWN does nothing
							// further, so the shutter fires only for the same view.
							if (v.getId() != touchedViewId) {
								break;
							}

							if (headController.hideSettingPanel()) {
								updateSubtitleBar(true);
							}
							bottomController.setTipsVisible(false);
							if (pageMode == 1) {
								StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_快门)), getResources().getResourceEntryName(R.integer.拍摄_快门));

								MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_点击拍照按钮);

							}
							// A long press ends by pausing recording instead of taking a shot. A
							// section count of 1 uses pauseVideoRecording; every other count uses
							// pauseRecording.
							if (longPressShutter) {
								longPressShutter = false;


								if (videoSection == 1) {
									pauseVideoRecording();
								} else {
									pauseRecording();
								}
							} else {
								updateBottomState();
							}
							touchedViewId = 0;
							// After UP the buttons come back only after 300 ms, which keeps a
							// quick second tap from reaching another control. CANCEL re-enables
							// them at once.
							releaseButtons(true);
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							v.clearAnimation();
							if (v.getId() == touchedViewId) touchedViewId = 0;
							releaseButtons(false);
							break;
					}
					// Returning false leaves the event to the view's own touch handling, so its
					// click and pressed state still work.
					return false;
				}

				private void lockButtons() {
					bottomController.setScrollTabViewEnable(false);
					bottomController.setBtnIsClick(false);
					headController.setBtnIsClick(false);
				}

				private void releaseButtons(boolean needDelay) {
					if (needDelay) {
						CameraPageV2.this.postHandlerTask(() -> enableButtons(), 300L);
					} else {
						bottomController.setScrollTabViewEnable(true);
						bottomController.setBtnIsClick(true);
						headController.setBtnIsClick(true);
					}
				}

				private void enableButtons() {
					bottomController.setScrollTabViewEnable(true);
					bottomController.setBtnIsClick(true);
					headController.setBtnIsClick(true);
				}
			};

		}
		if (focusTouchListener == null) {
			focusTouchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float x = event.getX();
					float y = event.getY();

					// Touches in the lower quarter of a tall preview are consumed and ignored, so
					// they never reach focus handling. With pageIndex 0 and previewHeight 1600,
					// any y above 1200 is dropped when aspectRatio exceeds 1.34.
					if (aspectRatio > 1.34f && y > pageIndex + previewHeight * 0.75f) {
						return true;
					}

					// On previews taller than 1.78, a top band 120 xhdpi pixels high is also
					// ignored. On notched devices the real status bar height is added to that
					// band.
					if (aspectRatio > 1.78f) {
						float toolHeight = ShareData.PxToDpi_xhdpi(120);
						if (y < (ShareData.m_HasNotch ? toolHeight + ShareData.m_realStatusBarHeight : toolHeight)) {
							return true;
						}
					}

					if (y > pageIndex + previewHeight * 0.75f) {
						if (aspectRatio > 1.34f) {
							return true;
						}
					}

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// The DOWN position is kept so later moves can be measured against it.
							mTouchDownX = x;
							mTouchDownY = y;
							onPreviewTouch(event, x, y);
							break;
						case MotionEvent.ACTION_MOVE:
							onPreviewTouch(event, x, y);
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
						case MotionEvent.ACTION_UP:
							onPreviewTouch(event, x, y);
							break;
					}
					// Every touch that passes the region checks is consumed, so the view never
					// sees it as a click.
					return true;
				}
			};
		}
	}
}
