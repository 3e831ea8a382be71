package com.elnenor.camera;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IntRange;
import android.support.annotation.MainThread;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import cn.garmevio.tianutils.ShareData;
import com.elnenor.album.ui.AlbumDialog;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.cameralib.callback.CameraCallback;
import com.elnenor.cameralib.callback.CameraPreviewCallback;
import com.elnenor.cameralib.render.DetectResultListener;
import com.elnenor.cameralib.render.RenderStateListener;
import com.elnenor.face.IFace;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gldraw.CameraDrawer;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.record.RecordManager;
import com.elnenor.render.RenderManager;
import com.elnenor.render.RenderObject;
import com.elnenor.render.RenderRunnable;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.IFilterRes;
import com.elnenor.resource.MusicRes2;
import com.elnenor.resource.TeachLineRes2;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.FileUtils;
import com.elnenor.utils.PathUtils;
import com.elnenor.video.VideoRecorder;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.compose.VideoComposer;
import com.elnenor.video.save.VideoSaveTask;
import com.elnenor.video.view.RectProgressRemindView;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ViewConstructor")
public class CameraPageV2 extends AbsCameraPage implements CameraPageListener, CameraCallback, CameraPreviewCallback, DetectResultListener<IFace>, RenderStateListener {
	
	protected static int selectedMusicId = -1;
	protected static int filterId = 50445;
	protected FrameLayout rootLayout;
	protected MyCameraRenderView renderView;
	protected CameraHeadController headController;
	protected CameraBottomController bottomController;
	protected CameraMaskController maskController;
	protected VideoRecorder videoRecorder;
	protected int pageMode;
    private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
		@Override
		public void onAudioFocusChange(int focusChange) {}
	}
	private interface IndexListener extends CameraEventListener {
		void onIndexChanged(int index);
	}
	private interface BitmapCallback {
		@MainThread
		void onStart();
		@MainThread
		void onBitmapReady(Bitmap bitmap);
	}

	private static abstract class RenderTask implements RenderRunnable<CameraDrawer> {
	}

	private static class AlphaTask extends RenderTask {
		/**
		 * Written by setters outside the task and read when the task runs.
		 */
		public volatile float alpha;

		private AlphaTask() {
			super();
		}

		@Override
		public void run(RenderManager manager, RenderObject renderObject) {
			applyAlpha(manager, (CameraDrawer) renderObject);
		}
		public void applyAlpha(RenderManager manager, CameraDrawer drawer) {
			if (drawer != null) {
				drawer.setAlpha(alpha);
			}
		}
		public int getRenderOrder() {
			return 10;
		}
	}

	protected int pendingIndex = -1;
	private class MainHandler extends Handler {
		public MainHandler() {}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
				case 17: {
					Window window = ShareData.getWindow(getContext());
					// Re-hides the status bar only when the decor visibility no longer matches the
					// saved value. The saved value is then reset to -1.
					if (window != null && window.getDecorView().getSystemUiVisibility() != savedUiVisibility) {
						savedUiVisibility = -1;
						applyStatusBar(View.GONE);
					}
					break;
				}
				// Frame mode 0 in patch mode or while paused, otherwise 1.
				case 18:
					if (getCameraHandler() != null) {
						if (isPatchMode()) {
							getCameraHandler().setFrameMode(0);
						} else {
							if (isPaused) {
								getCameraHandler().setFrameMode(0);
							} else {
								getCameraHandler().setFrameMode(1);
							}
						}
					}
					break;
				// msg.obj overrides cameraIndex only when it is an Integer. Indices 1, 2 and 16
				// switch pages, 4 opens music, and any other value is ignored.
				case 19: {
					int index = cameraIndex;
					if (msg.obj instanceof Integer) {
						index = ((Integer) msg.obj).intValue();
					}
					// Clears the object reference so the recycled message holds nothing.
					msg.obj = null;
					if (index == 1 || index == 2 || index == 16) {
						if (controlListener != null) {
							controlListener.onIndexChanged(index);
						}
					} else if (index == 4) {
						if (controlListener != null) {
							controlListener.openMusicPage();
						}
					}
					break;
				}
				case 20:
					if (msg.obj instanceof ArrayList) {
						// Filter order key passed to queueRenderTask. Intensity uses 2, beauty 3,
						// shape 4 and alpha 10, so keep these keys distinct when adding a task.
						filterItems = (ArrayList<FilterAdapter.ItemInfo>) msg.obj;
						if (msg.arg1 == 1) {
							// Only when arg1 is 1 is the filter reloaded by id. The resolved id is
							// written back so filterId matches what is applied.
							currentFilter = loadFilterRes(filterId);
							if (currentFilter != null) {
								filterId = currentFilter.m_id;
							}
							applyFilterFlags();
							applyFilter();
						}
					}
					msg.obj = null;
					break;
				case 22:
					openShareLink();
					break;
				case 23:
					setCameraFocus(beautyLevel, currentZoomRatio, focusRight, focusBottom);
					break;
				case 32:
					// Ignored unless music is set or a pending mode exists. Null data yields a
					// null preview bitmap, and each accepted frame advances lastPendingMode by
					// one.
					if (hasMusic || lastPendingMode != -1) {
						isTakingPhoto = false;
						byte[] data = (byte[]) msg.obj;
						Bitmap bmp = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
						previewBitmap = bmp;
						lastPendingMode += 1;
						showPatchView(lastPendingMode);
						faceDetected = false;
					}
					break;
				case 33: {
					focusState = 0;
					// Integer division before widening, e.g. a width of 1081 gives 540.0.
					float focusLeft = previewWidth / 2;
					float focusTop = previewHeight / 2;
					setCameraFocus(focusLeft, focusTop, -1, -1);
					break;
				}
				case 34:
					if (!flashOn) {
						setCameraFlashMode(true);
					} else {
						applyHandlerMessage(getCameraHandler(), "off");
					}
					break;
				case 38: {
					focusCount = 0;
					break;
				}
				case 39: {
					RectF rectF = (RectF) msg.obj;
					if (rectF != null) {
						// State 2 uses the whole rect. Otherwise left and top are passed only when
						// focusFlag is set, else -1.
						if (focusState == 2) {
							updateCameraFocus(true, rectF.left, rectF.top, rectF.right, rectF.bottom);
						} else {
							updateCameraFocus(focusFlag, focusFlag ? rectF.left : -1, focusFlag ? rectF.top : -1, rectF.right, rectF.bottom);
						}
					}
					// Every 39 queues another reset; message 40 returns focusState to 0 five
					// seconds later.
					sendEmptyMessageDelayed(40, 5000);
					break;
				}
				case 40: {
					focusState = 0;
					break;
				}
				default:
					break;
			}
		}
	}
	protected Bitmap previewBitmap;
	protected ArrayList<FilterAdapter.ItemInfo> filterItems;
	protected FilterRes2 currentFilter;
	protected int previewWidth, previewHeight;
	protected int defaultOrientation = PatchPrefs.getDefaultOrientation();
	protected int rotationDegrees = 90;
	protected float zoom = 0;
	protected boolean flagFlipped;
	protected boolean cameraPaused = false;
	protected boolean hasCameraPreview = false;
	protected boolean backPending = false;
	protected boolean faceDetected = false;
	protected boolean hasMusic = false;
	protected boolean isTakingPhoto = false;
	protected int lastPendingMode = -1;
	protected int cameraIndex = 0;
	private float[] touchPoints = null;
	private int teachLineId = -1;
	private TeachLineRes2 teachLine;
	private int teachLineIndex = -1;
	private MusicRes2 musicRes;
	private ArrayList<VideoBean> videoBeans = new ArrayList<>();
	private int currentVideoIndex = -1;

	protected int videoSection = 4;

	protected int captureMode = 1;
	private IndexListener controlListener;

	private boolean autoAdvance;
	private int savedUiVisibility = -1;
	protected int backTarget = -1;

    public static boolean dialogDismissed = false;

	private int focusState = -1;
	private boolean focusFlag = false;
	private float beautyLevel;
	private float currentZoomRatio;
	private float focusRight;
	private float focusBottom;
	private int focusCount;

	/**
	 * One task instance is reused and its field overwritten, so a queued task that has not run yet
	 * applies the latest shape. Once renderView is null (after saveVideo), this does nothing.
	 */
	private void setShapeData(ShapeData2 shapeData) {
        if (renderView == null) {
			return;
		}
		if (shapeTask == null) {
			shapeTask = new ShapeRenderTask();
		}
		shapeTask.shapeData = shapeData;
		renderView.queueRenderTask(shapeTask.getRenderOrder(), shapeTask);
	}

	protected static class IntensityRenderTask extends RenderTask {
		@IntRange(from = 0, to = 100)
		public int intensity;

		protected IntensityRenderTask() {
			super();
		}

		@Override
		public void run(RenderManager manager, RenderObject renderObject) {
			applyIntensity(manager, (CameraDrawer) renderObject);
		}

		public void applyIntensity(RenderManager manager, CameraDrawer drawer) {
			if (drawer != null) {
				drawer.setIntensity(intensity);
			}
		}
		public int getRenderOrder() {
			return 2;
		}
	}

	private void setBeautyIntensity(@IntRange(from = 0, to = 100) int intensity) {
        if (renderView == null) {
			return;
		}
		if (intensityTask == null) {
			intensityTask = new IntensityRenderTask();
		}
		intensityTask.intensity = intensity;
		renderView.queueRenderTask(intensityTask.getRenderOrder(), intensityTask);
	}

	/**
	 * Shared by every page in the process, so the last filter a page resolves is the one the next
	 * page starts with.
	 */
	private static final class BeautyRenderTask extends RenderTask {
		IBeautyData beautyData;

		private BeautyRenderTask() {
			super();
		}

		@Override
		public void run(RenderManager manager, RenderObject renderObject) {
			applyBeauty(manager, (CameraDrawer) renderObject);
		}

		public void applyBeauty(RenderManager manager, CameraDrawer drawer) {
			if (drawer != null) {
				drawer.setBeautyData(beautyData);
			}
		}

		public int getRenderOrder() {
			return 3;
		}
	}
	private static final class ShapeRenderTask extends RenderTask {
		IShapeData shapeData;

		private ShapeRenderTask() {
			super();
		}

		@Override
		public void run(RenderManager manager, RenderObject renderObject) {
			applyShape(manager, (CameraDrawer) renderObject);
		}

		public void applyShape(RenderManager manager, CameraDrawer drawer) {
			if (drawer != null) {
				drawer.setShapeData(shapeData);
			}
		}

		public int getRenderOrder() {
			return 4;
		}
	}

	protected IntensityRenderTask intensityTask;
	private FilterRenderTask filterTask;
	private ShapeRenderTask shapeTask;

	private void setFilter(FilterRes2 filterRes2) {
        if (renderView == null) {
			return;
		}
		if (filterTask == null) {
			filterTask = new FilterRenderTask();
		}
		filterTask.colorFilter = filterRes2;
		renderView.queueRenderTask(filterTask.getRenderOrder(), filterTask);
	}

	private static class FilterRenderTask extends RenderTask {
		public IColorFilterRes colorFilter;

		private FilterRenderTask() {
			super();
		}

		@Override
		public void run(RenderManager manager, RenderObject renderObject) {
			applyFilter(manager, (CameraDrawer) renderObject);
		}
		/**
		 * A null filter also turns blur off, since instanceof fails on null. Blur is on only for
		 * an IFilterRes whose getBlur is true.
		 */
		public void applyFilter(RenderManager manager, CameraDrawer drawer) {
			if (drawer != null) {
				drawer.setColorFilter(colorFilter);
				drawer.setBlurEnabled(colorFilter instanceof IFilterRes && ((IFilterRes) colorFilter).getBlur());
			}
		}

		public int getRenderOrder() {
			return 1;
		}
	}

	/**
	 * A null bean is ignored, and the index then still points at the previous newest segment.
	 */
	private void addVideoBean(VideoBean bean) {
		if (videoBeans == null) {
			videoBeans = new ArrayList<>();
		}
		if (bean != null) {
			videoBeans.add(bean);
			currentVideoIndex = videoBeans.size() - 1;
		}
	}

	private boolean isVideoRecording() {
		return true;
	}
	private RectProgressRemindView progressRemindView;

	private int frameCount = 0;
	private int guidelineY = 0;

	/**
	 * Also deletes the temp segment directory, so clear the list only after composing no longer
	 * needs those files.
	 */
	private void clearVideoList() {
		if (videoBeans != null) {
			videoBeans.clear();
		}
		currentVideoIndex = -1;
		autoAdvance = false;
		FileUtils.deleteDir(PathUtils.getVideoTempDir());
	}

	@Override
    public void onFaceDetected(ArrayList<IFace> faces, int orientation, int observation) {}

	@Override
	public void onShutter() {}

	/**
	 * Gives -1 both for a null list and for an empty one.
	 */
	private int getVideoIndexByList() {
		return videoBeans != null ? videoBeans.size() - 1 : -1;
	}
	/**
	 * Bar shares are per segment. In captureMode 2 each segment gets 1/section. Otherwise the
	 * share is duration over videoDuration scaled by 1000, e.g. duration 3000 and videoDuration 15
	 * give 0.2.
	 */
	private void refreshVideoProgress() {
		if (videoBeans.size() != 0 && currentVideoIndex >= 0) {
			ArrayList<Float> list = new ArrayList<>();
			VideoBean videoBean = null;
			int size = videoBeans.size();
			for (int i = 0; i < size; i++) {
				videoBean = videoBeans.get(i);
				float p = 0f;
				if (captureMode == 2) {
					p = (1 / (float)bottomController.videoProgressView.getSection());
				} else {
					p = videoBean.duration * 1.0f / (videoBean.videoDuration * 1000);
				}
				list.add(p);
			}
			bottomController.videoProgressView.setProgress(list);
			if (videoSection == 1) {
				bottomController.singleProgressView.setProgress(list);
			}
			// currentVideoIndex must stay below the list size. addVideoBean keeps it at size - 1
			// and clearVideoList resets it to -1.
			videoRecorder.setLeftDuration(videoBeans.get(currentVideoIndex).leftDuration);
			updateSectionFull();
			if (autoAdvance) {
				setRecordingUi(true);
			} else {
				setRecordingMode(false);
			}
		} else if (musicRes != null) {
			updateMusicTiming();
		}
	}

	private boolean isTeachLineVisible() {
		return bottomController.teachLineView != null && bottomController.teachLineView.getVisibility() == View.VISIBLE;

	}
	/**
	 * 设置开启录制后Ui的变化
	 *
	 * @param isRecording
	 */
	private void setRecordingUi(boolean isRecording) {
		// The delete button is hidden in both states. The subtitle bar is only touched when
		// recording starts.
		if (isRecording) {
			bottomController.setRecordingState(true);
			headController.setVisibility(View.GONE);
			bottomController.setAlbumVisible(false);
			bottomController.setFilterVisible(false);
			bottomController.setBeautyVisible(false);
			bottomController.setDeleteVisible(false);
			bottomController.setTabEnabled(false, 2);
			updateSubtitleBar(false);
		} else {
			bottomController.setRecordingState(false);
			headController.setVisibility(VISIBLE);
			bottomController.setAlbumVisible(true);
			bottomController.setFilterVisible(true);
			bottomController.setBeautyVisible(true);
			bottomController.setDeleteVisible(false);
			bottomController.setTabEnabled(true, 2);
		}
	}

	/**
	 * Adds the overlay only once, so repeated calls do not stack views.
	 */
	private void showSavingProgress() {
		if (progressRemindView == null) {
			progressRemindView = new RectProgressRemindView(getContext());
			progressRemindView.setTexts(getContext().getString(com.elnenor.camera21.R.string.video_saving), getResources().getString(com.elnenor.camera21.R.string.video_donot_destory));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			rootLayout.addView(progressRemindView, params);
		}
	}

	private void hideSavingProgress() {
		if (progressRemindView != null) {
			rootLayout.removeView(progressRemindView);
			progressRemindView = null;
		}
	}

	/**
	 * Player, recorder and render view are released before composing. Nulling renderView makes the
	 * later render-task setters no-ops.
	 */
	private void saveVideo() {
		releaseMediaPlayer();
		releaseRecorder();
		if (renderView != null) {
			renderView.stopPreview();
			renderView.release();
			renderView = null;
		}
		final String savePath = PathUtils.getVideoPath(System.currentTimeMillis() + ".mp4");
		boolean currentSaveFlag = saveFlag;
		VideoComposer.compose(getContext(), videoBeans, savePath, null, new VideoSaveTask.SaveCallback() {
			@Override
			public void onProgress(float progress) {
				if (progressRemindView != null) {
					// Progress arrives on a 0–100 scale, e.g. 45 becomes 0.45. After
					// hideSavingProgress nulls the view, further updates are dropped.
					progressRemindView.setProgress(progress / 100f);
				}
			}

			@Override
			public void onFinish() {
				hideSavingProgress();
			}

			@Override
			public void onSuccess() {
				// The segment list is cleared only on success, so a failed compose keeps the
				// recorded segments.
				clearVideoList();
				selectedMusicId = 0;
				if (layoutMode != null) {
					HashMap<String, Object> params = new HashMap<>();
					params.put("video_save_path", savePath);
					layoutMode.onVideoSaved(getContext(), params);
				}
			}

			@Override
			public void onStart() {}
		});
	}
	private class DismissListener implements DialogInterface.OnDismissListener, AlbumDialog.ConfirmDialogListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			dialogDismissed = true;
			if (shouldSkipWindow()) {
				savedUiVisibility = -1;
				applyStatusBar(View.GONE);
			}
		}

		@Override
		public void onExitChoice(AlbumDialog dialog) {
			// Each target resets the record state before acting. Target 6 also clears segments
			// before leaving.
			backPending = false;
			if (backTarget == 0) {
				RecordManager.reset(getContext());
				onBack();
			} else if (backTarget == 1) {
				RecordManager.reset(getContext());
				openAlbum();
			} else if (backTarget == 2) {
				RecordManager.reset(getContext());
				exitTeachLine();
			} else if (backTarget == 3) {
				RecordManager.reset(getContext());
				exitTeachLine();
				if (controlListener != null) {
					// The bottom index is set before switchPage, and only when a control listener
					// exists.
					if (bottomController != null) {
						bottomController.setCurrentIndex(2);
					}
					controlListener.switchPage(2);
				}
			} else if (backTarget == 4) {
				RecordManager.reset(getContext());
				openFilterPage();
			} else if (backTarget == 5) {
				RecordManager.reset(getContext());
				openThemeArtPage();
			} else if (backTarget == 6) {
				MyBeautyStat.onClick(com.elnenor.camera21.R.string.视频拍摄中页_退出弹框_退出弹框_退出);
				RecordManager.reset(getContext());
				clearSegments();
				onBack();
			}
			// Resetting to -1 makes a repeated choice or cancel do nothing.
			backTarget = -1;
		}

		@Override
		public void onExitCancel(AlbumDialog dialog) {
			// Only target 6 is counted on cancel.
			if (backTarget == 6) {
				MyBeautyStat.onClick(com.elnenor.camera21.R.string.视频拍摄中页_退出弹框_退出弹框_取消);
			}
			backTarget = -1;
		}
	}

}
