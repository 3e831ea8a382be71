package com.elnenor.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.AudioManager;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import cn.garmevio.framework.EventCenter;
import cn.garmevio.tianutils.MakeBmp;
import com.elnenor.album.tool.AlbumSaveUtils;
import com.elnenor.album.ui.AlbumDialog;
import com.elnenor.camera.beautyShape.recycler.ImageTransformation;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterPager;
import com.elnenor.camera.site.SpecialCameraSite;
import com.elnenor.camera.teachline.LineDataManager;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.widget.BrightnessBar;
import com.elnenor.camera.widget.CameraPermissionTip;
import com.elnenor.camera21.R;
import com.elnenor.cameralib.callback.CameraCallback;
import com.elnenor.cameralib.callback.CameraStateCallback;
import com.elnenor.cameralib.handler.CameraHandler;
import com.elnenor.cameralib.render.FaceDetectCallback;
import com.elnenor.cameralib.render.RenderCallback;
import com.elnenor.config.AppInfo;
import com.elnenor.face.IFace;
import com.elnenor.framework.FrameworkUtils;
import com.elnenor.framework.MyApplication;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gldraw.GLCameraRender;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.image.PictureInfo;
import com.elnenor.render.BaseRender;
import com.elnenor.render.RenderContext;
import com.elnenor.render.RenderJob;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.ResType;
import com.elnenor.resource.TeachLineRes2;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.FileUtils;
import com.elnenor.utils.ThreadUtils;
import com.elnenor.utils.ToastUtils;
import com.elnenor.video.VideoRecordManager;
import com.elnenor.video.bean.VideoBean;
import com.baidu.mobstat.StatService;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 拍照页
 */
@SuppressLint("ViewConstructor")
public class CameraPageV2 extends AbsCameraPage implements CameraPageListener,
		CameraCallback, CameraStateCallback
		, FaceDetectCallback<IFace>, RenderCallback {

	public static boolean dialogDismissed;

	protected static int requestCode = 50445;

	/** 当前摄像头，1 为前置 */
	protected static int cameraFacing = 1;

	protected int mViewHeight;

	protected int bottomOffset;

	protected int layoutTop;

	/** 顶部遮罩高度 */
	protected int mPreviewState;

	protected int bottomMaskHeight;

	protected int previewOffsetX;

	protected boolean compositionLineVisible;

	/** 补拍时显示的预览图 */
	protected Bitmap previewBitmap;

	protected VideoRecordManager videoRecorder;

	protected Timer countdownTimer;

	protected AlbumDialog albumDialog;

	protected MainHandler uiHandler;

	protected FrameLayout rootLayout;

	protected MyCameraRenderView renderView;

	protected ImageView focusImage;

	protected ImageView bottomImage;

	protected BrightnessBar brightnessBar;

	protected CameraPermissionTip permissionTip;

	protected CameraBottomHelper cameraBottomHelper;

	protected CameraMaskController maskController;

	protected CameraHeadController headController;

	protected CameraBottomController bottomController;

	// ==================== 渲染任务 对象 ====================
	protected IntensityRenderTask intensityTask;
	protected FilterRenderTask     filterTask;
	protected BeautyRenderTask     beautyTask;
	protected ShapeRenderTask      shapeTask;

	protected FilterPager filterAdapter;
	protected ArrayList<FilterAdapter.ItemInfo> filterItems;
	protected FilterRes2       currentFilter;

	protected boolean filterInitialized;

	private TeachLineRes2 teachLine;

	private SpecialDetailBean.DataBean.ResultBean.DetailBean activityData;
	private SpecialDetailBean.DataBean.ResultBean.ArticleListBean articleBean;

	protected int captureRotation = 90;

	/** 当前拍摄模式，1 为拍照 */
	protected int pageMode = 1;

	private int themeId = -1;

	private int guidelineY = 0;

	/** 画幅比例 */
	protected int aspectMode = 1;

	/**
	 * Always holds exactly two values.
	 */
	@Size(2)
	private int[] patchSize = new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE};

	protected AtomicBoolean capturing2 = new AtomicBoolean(false);

	protected boolean exiting = false;

	protected boolean backPending = false;

	protected boolean faceDetected = false;

	protected boolean dataReady = false;

	protected boolean faceDetectOn = true;

	protected boolean hasMusic = false;

	private boolean isThemeLoaded = false;

	/** 补拍状态，-1 为无补拍 */
	protected int lastPendingMode = -1;

	private int mPreviewPatchDegree = 0;

	private int mPicturePatchDegree = 0;

	private int mErrorCount = 0;

	private int recordState = 0;

	private ArrayList<VideoBean> videoBeans = new ArrayList<>();

	protected int videoRatio = 1;

	protected int maxRecordSeconds = 10;

	protected int videoSection = 4;

	protected int captureMode = 1;

	protected int countdownValue = -1;

	protected int backTarget = -1;

	/** 跳转页面时携带的参数缓存 */
	protected HashMap<String, Object> cachedParams = new HashMap<>();

	/**
	 * 渲染任务基类
	 * <p>用于将GL渲染操作放到渲染线程执行</p>
	 */
	private static abstract class RenderTask implements RenderJob<GLCameraRender> {
	}

	private static final class ShapeRenderTask extends RenderTask {
		IShapeData shapeData;

		@Override
		public void run(RenderContext renderCamera, BaseRender item) {
			applyShape(renderCamera, (GLCameraRender) item);
		}

		public void applyShape(RenderContext renderCamera, GLCameraRender renderHelper) {
			if (renderHelper != null) {
				renderHelper.setShapeData(shapeData);
			}
		}

		public int getRenderOrder() {
			return 4;
		}
	}

	private static final class BeautyRenderTask extends RenderTask {
		IBeautyData beautyData;

		@Override
		public void run(RenderContext renderCamera, BaseRender item) {
			applyBeauty(renderCamera, (GLCameraRender) item);
		}

		public void applyBeauty(RenderContext renderCamera, GLCameraRender renderHelper) {
			if (renderHelper != null) {
				renderHelper.setBeautyData(beautyData);
			}
		}

		public int getRenderOrder() {
			return 3;
		}

	}

	private static class AlphaTask extends RenderTask {
		/**
		 * Written by the page and read on the render thread, so it is volatile for cross-thread
		 * visibility.
		 */
		public volatile float alpha;

		public void applyAlpha(RenderContext renderCamera, GLCameraRender renderHelper) {
			if (renderHelper != null) {
				renderHelper.setFilterAlpha(alpha);
			}

		}

		@Override
		public void run(RenderContext renderCamera, BaseRender item) {
			applyAlpha(renderCamera, (GLCameraRender) item);
		}

		public int getRenderOrder() {
			return 10;
		}
	}

	/**
	 * Both callbacks are expected on the main thread.
	 */
	private interface BitmapCallback {
		@MainThread
		void onBitmapReady(Bitmap bitmap);

		@MainThread
		void onStart();
	}

	private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	}

	private interface IndexListener extends CameraEventListener {
		void onIndexChanged(int index);
	}

	/**
	 * 将GL读出的像素转成Bitmap，并按镜像、画幅和角度处理
	 */
	@Nullable
	private Bitmap createBitmapFromBuffer(IntBuffer buf, int width, int height) {
		Bitmap bitmap = null;
		// Returns null when the buffer is null or either size is zero.
		if (buf != null && width != 0 && height != 0) {
			System.gc();
			// Rewind so the copy starts at position 0. copyPixelsFromBuffer reads from the current
			// position and throws if fewer than width * height ints remain.
			buf.rewind();
			Bitmap temp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			temp.copyPixelsFromBuffer(buf);

			Matrix matrix = new Matrix();
			// Y is always flipped. X is flipped as well only for the front camera (cameraFacing 1)
			// when isMirrored is off.
			if (isMirrored || cameraFacing != 1) {
				matrix.postScale(1f, -1f);
			} else {
				matrix.postScale(-1f, -1f);
			}

			int offsetY = 0;
			int cropHeight = height;
			// In aspect mode 2 the crop is at most a width-by-width square, taken from the part
			// above bottomOffset. For example, with width 1080, height 1920 and bottomOffset 300,
			// 1620 is not below 1080, so cropHeight is 1080 and offsetY is 540. With 1000 left
			// above the offset, cropHeight is 1000 and offsetY is 0.
			if (aspectMode == 2) {
				cropHeight = height - bottomOffset < width ? height - bottomOffset : width;
				int diff = (height - bottomOffset) - cropHeight;
				offsetY = diff < 0 ? 0 : diff;
			}

			// No rotation while a patch mode is pending, and none for captureRotation 90. For the
			// front camera without mirroring, 0 becomes 90 and 180 becomes 270. Every other case
			// uses captureRotation - 90, so 0 becomes -90, 180 becomes 90 and 270 becomes 180.
			if (lastPendingMode == -1) {
				int rotateXResId = captureRotation - 90;
				if (captureRotation == 0 || captureRotation == 180 || captureRotation == 270) {
					matrix.postRotate(isMirrored || cameraFacing != 1 ||
							(captureRotation % 180 != 0) ? rotateXResId : (captureRotation + 90));
				}
			}
			// Only the cropped rows offsetY to offsetY + cropHeight are kept. The matrix is
			// applied with filtering.
			bitmap = Bitmap.createBitmap(temp, 0, offsetY, width, cropHeight, matrix, true);
		}
		return bitmap;
	}

	private void handleBackPressed() {
		// Back does nothing here in patch mode or when music is on.
		if (!isPatchMode() && !hasMusic) {
			if (!isVideoOnly) {
				if (!bottomController.isFilterPanelShown() && !bottomController.isBeautyPanelShown()) {
					cameraBottomHelper.setBottomVisible(false);
				} else {
					headController.setSettingVisible(false);
				}
			}
		}
	}

	private void clearFirstPatchFlag() {
		firstPatch = false;
		PatchPrefs.setValue(getContext(), "cameraIsFirstPatch", firstPatch);
		PatchPrefs.getInstance().Save(getContext());
		headController.hidePatchTip();
	}

	private boolean isBottomPanelShown() {
		return bottomController.isPanelShown();
	}

	/**
	 * 关闭底部Bar
	 *
	 * @return 是否关闭了Bar
	 */
	private boolean closeBottomPanel() {
		boolean shown = bottomController.isMorePanelShown();
		if (shown) {
			bottomController.setMorePanelVisible(false);
		}
		return shown;
	}

	private boolean hideOverlays() {
		// Only one pair is closed per call: filter or beauty first, then shape or music. Because
		// || short-circuits, beauty is not hidden once filter was. Controls are refreshed only
		// when filter or shape closed.
		boolean skinHidden = bottomController.hideFilterPanel();
		if (skinHidden || bottomController.hideBeautyPanel()) {
			if (skinHidden) updateControlsVisibility(false);
			return true;
		}
		skinHidden = bottomController.hideShapePanel();
		if (skinHidden || bottomController.hideMusicPanel()) {
			if (skinHidden) updateControlsVisibility(false);
			return true;
		}
		return false;
	}

	private boolean isBottomBusy() {
		return bottomController.isBeautyPanelShown() || bottomController.isFilterPanelShown();
	}

	private boolean dismissTopLayer() {
		// Overlay panels take priority. The more panel is closed only when no overlay was closed.
		if (hideOverlays()) return true;
		return closeBottomPanel();
	}

	private boolean isHeadPanelShown() {
		if (headController.dismissSettingPanel()) return true;
		return headController.dismissRatioPanel();
	}

	private boolean dismissAnimatedPanel() {
		AnimatorListenerAdapter stopAnimatorListener = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				bottomController.setAnimating(false);
			}

			@Override
			public void onAnimationStart(Animator animation) {}
		};
		// Stops at the first panel that hides. The listener clears the animating flag only when an
		// animated hide ends.
		return bottomController.hideFilterPanelAnimated(stopAnimatorListener) ||
		       bottomController.hideBeautyPanel() || bottomController.hideShapePanelAnimated(stopAnimatorListener)
		       || bottomController.hideMusicPanel();
	}

	private void enterPatchMode() {
		headController.dismissSettingPanel();
		// lastPendingMode must be set before showPatchView reads it.
		lastPendingMode = 0;
		showPatchView(lastPendingMode);
	}

	private PictureInfo buildPictureInfo(int type, byte[] data, @NonNull Point point) {
		PictureInfo info = new PictureInfo();
		info.type = type;
		info.data = data;
		info.width = point.x;
		info.height = point.y;
		info.rotation = getPictureRotate();
		info.flip = getPictureFlip();
		info.ratio = getPictureRatio();
		info.offsetY = getPictureOffsetY();
		info.screenRotation = getPictureScreenRotate();
		info.orientation = previewOffsetX;
		return info;
	}

	private boolean isSpecialPage() {
		return hasActivityData() || isSpecialMode || isThemeMode;
	}

	/** 是否带有活动或PK数据 */
	private boolean hasActivityData() {
		return activityData != null || articleBean != null;
	}

	private boolean canShowFilterTip() {
		// True only for video-only pages without activity data, preview-only or special mode.
		if (!hasActivityData() && !isPreviewOnly && !isSpecialMode) {
			return isVideoOnly;
		}
		return false;
	}

	/**
	 * 保存照片到相册，拍照模式下播放缩略图飞入相册按钮的动画
	 */
	private void saveAndAnimateThumbnail(Bitmap bitmap) {
		countdownValue = -1;
		// Outside photo mode the bitmap is saved with no fly-in animation, but the same flags are
		// still reset.
		if (pageMode != 1) {
			AlbumSaveUtils.saveBitmap(getContext(), bitmap, true, true, path -> notifyAlbumResult(path));
			faceDetected = false;
			exiting = false;
			return;
		}
		maskController.captureView.setImageBitmap(bitmap);
		AlbumSaveUtils.saveBitmap(getContext(), bitmap, true, true, path -> notifySaveResult(path));
		// The shrink factor is thumbnail width over captured view width, e.g. 120 / 1080 ≈ 0.11.
		float scale = bottomController.albumThumb.getWidth() * 1.0F / maskController.captureView.getWidth();
		float toX = bottomController.albumThumb.getWidth() / 2.0F + bottomController.albumThumb.getLeft()
				- maskController.captureView.getWidth() / 2.0F;
		int[] location = new int[2];
		// toX uses getLeft, which is relative to the parent, while toY uses the window location of
		// the thumbnail and the top of captureView. Both give the offset from the centre of
		// captureView to the centre of the thumbnail.
		bottomController.albumThumb.getLocationInWindow(location);
		float toY = bottomController.albumThumb.getHeight() / 2.0F + location[1]
				- (maskController.captureView.getHeight() / 2.0F + maskController.captureView.getTop());
		Bitmap thumbBitmap = ImageTransformation.toRoundBitmap(MakeBmp.CreateFixBitmap(bitmap,
				bottomController.albumThumb.getWidth(), bottomController.albumThumb.getHeight(), 512, 0,
				Bitmap.Config.ARGB_8888), null, (int) (bottomController.albumThumb.getWidth() * 0.9F));
		AnimUtils.scaleTranslate(maskController.captureView, 450L, 1.0F, scale, 0.5F, 0.5F, 0.0F, 0.0F, 0.0F, toX,
				0.0F, toY, 1.0F, 0.0F, true, new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// pageMode is checked again because it can change during the 450 ms animation. The
				// captured view is cleared in every case.
				if (CameraPageV2.this.pageMode == 1 && thumbBitmap != null) {
					CameraPageV2.this.bottomController.albumThumb.setImageBitmap(thumbBitmap);
					AnimUtils.startShowAnim(CameraPageV2.this.bottomController.albumThumb);
				}
				CameraPageV2.this.maskController.captureView.setImageBitmap(null);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}
		});
		faceDetected = false;
		exiting = false;
	}

	private static void notifyAlbumResult(String path) {
		ThreadUtils.runOnUiThread(CameraPageV2::sendAlbumEvent);
	}

	private static void sendAlbumEvent() {
		EventCenter.sendEvent(56);
	}

	private static void notifySaveResult(String uri) {
		ThreadUtils.runOnUiThread(CameraPageV2::sendSaveEvent);
	}

	private static void sendSaveEvent() {
		EventCenter.sendEvent(56);
	}

	private void putCameraPreviewParams() {
		// (4 - previewOffsetX) * 90 % 360 maps offset 0 to 0, 1 to 270, 2 to 180 and 3 to 90.
		putPageParam("camera_preview_orientation", (4 - previewOffsetX) * 90 % 360);
		putPageParam("camera_preview_top_mask_h", mPreviewState);
		putPageParam("camera_preview_bottom_mask_h", mPreviewState);
	}

	private void putPageParam(@NonNull String key, Object value) {
		// The map is recreated lazily, so values put here survive a null map.
		if (cachedParams == null) {
			cachedParams = new HashMap<>();
		}
		cachedParams.put(key, value);
	}

	private void resetCameraState() {
		toggleMusicPlayback();
	}

	private void openFilterPage() {
		if (pageListener == null) return;
		resetCameraState();
		HashMap<String, Object> params = new HashMap<>();
		params.put("key_res_type", ResType.FILTER);
		params.put("is_show_only_type", true);
		pageListener.openResourcePage(getContext(), params);
	}

	private void openThemeArtPage() {
		if (pageListener == null) return;
		// Opens only when a theme art id has been cached.
		if (cachedParams != null && cachedParams.containsKey("key_theme_art_id")) {
			resetCameraState();
			pageListener.openThemeArtPage(getContext(), cachedParams);
		}
	}

	/**
	 * 结束录制：总时长不足2秒时提示，否则保存视频或进入视频预览
	 */
	private void startVideoRecord(boolean isFromBeauty) {
		// Nothing happens in record state 3, with no clip list, or with no listener.
		if (recordState == 3) return;
		if (videoBeans == null) return;
		if (pageListener == null) return;

		// exiting stays true while saving and is reset on the two paths that end here.
		exiting = true;
		long totalDuration = 0;
		// Durations are summed as milliseconds, so the limit below is 2 * 1000. Every clip file is
		// scanned even if the limit check then fails.
		for (int i = 0; i < videoBeans.size(); i++) {
			totalDuration = totalDuration + videoBeans.get(i).duration;
			FileUtils.scanFile(videoBeans.get(i).path);
		}

		// The 2-second minimum applies only in special or theme mode.
		if ((isSpecialMode || isThemeMode) && totalDuration < 2 * 1000) {
			exiting = false;
			ToastUtils.show(getContext(), getResources().getString(R.string.camera_video_limit_time_tip));
			return;
		}

		// Special mode under SpecialCameraSite goes to the preview path, not the save path.
		if ((isSpecialMode && !(pageListener instanceof SpecialCameraSite)) || isThemeMode) {
			updateSubtitleBar(false);
			showSavingProgress();
			saveVideo();
		} else {
			postBeautyStats();
			finishVideoAfterDelay(isFromBeauty);
			exiting = false;
		}
	}

	/** OPPO 机型延迟后再进入视频预览 */
	private void finishVideoAfterDelay(boolean isFromBeauty) {
		if (!TextUtils.isEmpty(deviceBrand) && deviceBrand.contains("OPPO")) {
			// OPPO devices wait 200 ms when coming from beauty, otherwise 500 ms. All other
			// devices open the preview at once with the same clip list.
			int delay = isFromBeauty ? 200 : 500;
			postHandlerTask(this::finishVideoRecord, delay);
		} else {
			if (pageListener != null) {
				HashMap<String, Object> params = new HashMap<>();
				params.put("key_video_bean", videoBeans);
				pageListener.openVideoPreview(getContext(), params);
			}
		}
	}

	private void finishVideoRecord() {
		if (pageListener != null) {
			HashMap<String, Object> params = new HashMap<>();
			params.put("key_video_bean", videoBeans);
			pageListener.openVideoPreview(getContext(), params);
		}
	}

	private void openSinglePictureEdit(String path) {
		// Cached preview params are dropped, since this path does not use them.
		cachedParams.clear();
		HashMap<String, Object> params = new HashMap<>();
		if (activityData != null) {
			params.put("activity_data", activityData);
		}
		if (articleBean != null) {
			params.put("pk_data", articleBean);
		}

		params.put("key_from_preview_page", true);
		params.put("key_picture_list_from", "only_one_picture");
		params.put("key_current_show_picture_path", path);
		pageListener.openPicturePreview(getContext(), params);
	}

	private void navigateToBeautyPage(Object source, boolean isFastGL) {
		dataReady = true;
		// Coming from source 1 leaves dataReady false.
		if (getComeFrom() == 1) dataReady = false;

		int orientation = (4 - previewOffsetX) * 90 % 360;
		// Cached values win over the current fields, and only when they are Integers. They must be
		// read before cachedParams is cleared below.
		Object param = cachedParams.get("camera_preview_orientation");
		if (param instanceof Integer) orientation = (int) param;

		int topMaskHeight = mPreviewState;
		param = cachedParams.get("camera_preview_top_mask_h");
		if (param instanceof Integer) topMaskHeight = (int) param;

		int bottomMaskHeight = this.bottomMaskHeight;
		param = cachedParams.get("camera_preview_bottom_mask_h");
		if (param instanceof Integer) bottomMaskHeight = (int) param;

		cachedParams.clear();
		HashMap<String, Object> hashMap = new HashMap<>();
		hashMap.put("camera_ratio", aspectMode);
		if (source instanceof Bitmap) {
			hashMap.put("final_beauty_bmp", source);
		} else if (source instanceof String) {
			hashMap.put("final_beauty_path", source);
		}

		hashMap.put("is_fast_gl", isFastGL);
		hashMap.put("orientation", orientation);
		hashMap.put("topMask", topMaskHeight);
		hashMap.put("bottomMask", bottomMaskHeight);
		hashMap.put("from_camera", true);
		pageListener.openBeautyPage(getContext(), hashMap);
	}

	private void openShareLink() {
		if (pageListener == null) return;
		onPause();
		HashMap<String, Object> params = new HashMap<>();
		params.put("key_show_url", AppInfo.getInstance(getContext()).getShowUrl());
		pageListener.openWebPage(getContext(), params);
	}

	private void openShapeThemePage() {
		if (pageListener == null) return;
		// Face detection is off and the page paused before leaving, so the camera does not keep
		// working behind the line page.
		faceDetectOn = false;
		String entryName = getResources().getResourceEntryName(R.integer.构线图页);
		StatService.onPageStart(MyApplication.getInstance(), entryName);
		MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_选择构图线);
		MyBeautyStat.onEventByRes(R.string.拍照_拍照页_选择构图);
		onPause();
		HashMap<String, Object> params = new HashMap<>();
		params.put("key_theme_id", themeId);
		params.put("key_is_can_record_screen", canRecordScreen());
		params.put("key_is_can_add_custom", canAddCustom());
		pageListener.openLineThemePage(getContext(), params);
	}

	private void openTeachLinePage() {
		// Needs a teach line, because both its theme id and its position are passed on.
		if (pageListener == null || teachLine == null) return;
		faceDetectOn = false;
		String entryName = getResources().getResourceEntryName(R.integer.构线图页);
		StatService.onPageStart(MyApplication.getInstance(), entryName);
		MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_选择构图线);
		MyBeautyStat.onEventByRes(R.string.拍照_拍照页_选择构图);
		onPause();
		HashMap<String, Object> params = new HashMap<>();
		params.put("key_theme_id", teachLine.getThemeId());
		params.put("key_is_can_record_screen", canRecordScreen());
		int position = LineDataManager.getPosition(teachLine.getThemeId(), teachLine.m_id);
		params.put("key_position", position);
		pageListener.openTeachLinePage(getContext(), params);
	}

	private boolean canRecordScreen() {
		// Screen recording is offered only outside special mode and when not disabled.
		return !isSpecialMode && !recordScreenDisabled;
	}

	/** 是否允许添加自定义构图线 */
	private boolean canAddCustom() {
		// Custom lines are not offered when coming from source 1.
		return getComeFrom() != 1;
	}

	private void openAlbumForVideo() {
		// Face detection is switched off and the page paused even when there is no listener to
		// open the album.
		faceDetectOn = false;
		onPause();
		if (pageListener == null) return;

		boolean isRecording = hasRecordedClips();
		// Stats differ depending on whether clips were already recorded.
		if (isRecording) {
			MyBeautyStat.onClickByRes(R.string.视频拍摄中页_主页面_打开相册);
		} else {
			MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_打开相册);
		}

		HashMap<String, Object> params = new HashMap<>();
		VideoBean videoBean = new VideoBean();
		videoBean.leftDuration = videoRecorder.getLeftDuration();
		videoBean.video_ratio = videoRatio;
		videoBean.videoDuration = maxRecordSeconds;
		videoBean.videoSection = videoSection;
		videoBean.isFromCamera = true;
		params.put("key_camera_page_video_bean", videoBean);
		pageListener.openVideoAlbum(getContext(), params);
	}

	private void openAlbum() {
		// While a back action is pending, the album is not opened. Target 1 is only recorded, and
		// updateBackTarget runs only when the target changes.
		if (backPending) {
			if (backTarget != 1) {
				backTarget = 1;
				updateBackTarget();
			}
			return;
		}
		StatService.onEvent(getContext(),
				String.valueOf(getResources().getInteger(R.integer.拍摄_相册)),
				getResources().getResourceEntryName(R.integer.拍摄_相册));
		MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_打开相册);

		HashMap<String, Object> map = new HashMap<>();
		if (activityData != null) {
			map.put("activity_data", activityData);
		}
		if (articleBean != null) {
			map.put("pk_data", articleBean);
		}
		pageListener.openAlbum(getContext(), map);
	}

	/** 摄像头支持时按给定坐标对焦 */
	private void updateCameraFocus(boolean faceOp, float curFocusX, float curFocusY,
								   float faceX, float faceY) {
		CameraHandler cameraHandler = getCameraHandler();
		// Returns silently when there is no handler or camera.
		if (cameraHandler == null || cameraHandler.getCamera() == null) return;
		// Coordinates at or below zero count as unset. Focus is set only if a point is usable with
		// what the camera supports.
		boolean valid = (curFocusX > 0 && curFocusY > 0 && cameraHandler.getCamera().isFocusAreaSupported())
				|| (faceX > 0 && faceY > 0 && cameraHandler.getCamera().isMeteringAreaSupported());
		if (valid) {
			cameraHandler.setFocusArea(curFocusX, curFocusY, -1.0F, -1.0F, getRenderHelper().previewInfo);
		}
	}

	/** 按补拍状态显示补拍浮层 */
	private void showPatchView(int patchPendingMode) {
		// The camera is exited before the patch overlay is added.
		exitCamera();
		CameraPathView view = CameraPathView.create(getContext(), patchPendingMode, getPatchClickListener());
		if (view != null) {
			if (patchPendingMode == 3) {
				TextView textView = (TextView) view.contentLayout.findViewById(R.id.tv_delete_tip);
				if (cameraFacing == 0) {
					textView.setText(getContext().getString(R.string.camera_patch_tip_front));
				} else {
					textView.setText(getContext().getString(R.string.camera_patch_tip_back));
				}
			}

			view.setClickable(true);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			FrameworkUtils.addPopupView(getContext(), view, lp);

			if (view.contentLayout != null) {
				AnimUtils.translate(view.contentLayout, 200L, 0.0F, 0.0F, 1.0F, 0.0F, false, null);
			}
		}

		// This runs even when no view was created. Modes 2 and 5 show previewBitmap. Modes 1 and 4
		// reset the error count and capture both patch degrees.
		switch (patchPendingMode) {
			case 2:
			case 5:
				if (view != null && view.previewImage != null) {
					view.previewImage.setImageBitmap(previewBitmap);
				}
				break;
			case 1:
			case 4:
				bottomController.patchTip.setVisibility(View.GONE);
				mErrorCount = 0;
				mPreviewPatchDegree = getPreviewPatchDegree();
				mPicturePatchDegree = getPicturePatchDegree();
				break;
		}
	}

	private void resetPatchView() {
		// With music, exitCamera2 runs and the patch state is left as is. Otherwise the patch
		// state returns to -1.
		exitCamera();
		if (hasMusic) {
			exitCamera2();
		} else {
			previewBitmap = null;
			lastPendingMode = -1;
			cameraBottomHelper.setPatchVisible(false);
		}
	}

	private boolean isPatchMode() {
		// Only modes 1 and 4 count as patch mode, not 0, 2, 3 or 5.
		return lastPendingMode == 1 || lastPendingMode == 4;
	}
}
