/*
 * Lets the user choose a time window and a crop rectangle from one video, previews that window,
 * and runs a clip job on it. setVideoUrl reads duration, size and rotation, sets a default range
 * of up to 15 seconds, sizes the TextureView to cover the mask, and fills a horizontal list with
 * one-second thumbnail slots. Seek bar drags and list scrolls turn pixel positions into whole
 * seconds, then replay from startSecond while a centre mark slides from startX to endX. Dragging
 * the texture pans it within ±maxOffset and records crop fractions. Confirm runs a VideoClipper on
 * a new thread, and its listener crops the first frame and reports the paths.
 */
package com.elnenor.socialitylib.ui.widget.cutvideoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.clip.VideoClipper;
import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ViewUtils;
import app.video.player.VideoPlayer;
import app.video.player.listener.PlayStateListener;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.toolspage.VideoClipActivity;
import com.elnenor.socialitylib.ui.widget.ClipLoadView;
import com.elnenor.socialitylib.ui.widget.ClipMaskView;

import java.io.File;
import java.util.ArrayList;

/**
 * Handles the cancel, play and confirm clicks and the texture's surface lifecycle itself, so no
 * separate listener objects are kept.
 */
public class CutVideoView extends RelativeLayout implements
		View.OnClickListener, TextureView.SurfaceTextureListener {
	LinearLayout contentView;
	String videoPath = "";
	VideoClipper clipTask;


	VideoSeekBar seekBar;
	RecyclerView recyclerView;
	LinearLayoutManager layoutManager;
	ImageAdapter imageAdapter;
	ArrayList<BitmapHolder> bitmapHolders;
	ImageView playButton;
	TextView confirmText, cancelText;
	TextView durationText;
	int thumbWidth, thumbHeight;
	int videoWidth, videoHeight;
	float durationMs;
	int durationSeconds;
	int frameIntervalMs;
	final int maxSeconds = 15;
	final int minSeconds = 2;
	/**
	 * Created during construction, so its posts run on the thread that built the view.
	 */
	Handler handler = new Handler();
	TextureView textureView;
	VideoPlayer player;
	Surface surface;
	boolean clipping = false;
	boolean surfaceReady = false;
	ValueAnimator translateAnimator;
	int videoRotation;
	OnClipCompleteListener completeListener;

	int maskHeight, maskWidth;
	ClipMaskView maskView;

	/**
	 * touchDown holds the raw pointer position at ACTION_DOWN, lastTranslate holds the translation
	 * committed at the last ACTION_UP, and maxOffset is half of how far the texture overflows the
	 * mask, bounding the pan in both directions.
	 */
	float touchDownX, lastTranslateX, maxOffsetX, deltaX;
	float touchDownY, lastTranslateY, maxOffsetY, deltaY;
	OnClipStateListener clipStateListener;
	LayoutInflater inflater;
	RelativeLayout.LayoutParams layoutParams;

	/**
	 * Runs from the player's onPlay. The duration covers the inclusive second range but is cut at
	 * the video end: a 9600 ms video rounds to 10 s, so endSecond is 9, and (9+1)*1000 exceeds
	 * 9600, giving 9600 - 0 = 9600 ms; a 40 s video with range 0..14 gets 15000 ms.
	 */
	private void startPlayAnimation() {
		seekBar.centerMark.clearAnimation();
		seekBar.centerMark.setVisibility(View.VISIBLE);
		playButton.setImageResource(DrawableIds.pauseIcon);
		// 计算时间     (截取结束秒数+1) - 开始秒数 * 1000  （毫秒）
		if (translateAnimator != null) translateAnimator.cancel();
		translateAnimator = ObjectAnimator.ofFloat(seekBar.centerMark, "translationX", startX, endX);
		if ((endSecond + 1) * 1000 > durationMs) translateAnimator.setDuration((int) durationMs - startSecond * 1000);
		else
			translateAnimator.setDuration((endSecond + 1 - startSecond) * 1000);
		translateAnimator.setInterpolator(new LinearInterpolator());
		translateAnimator.start();
		translateAnimator.removeAllListeners();
		// When the mark reaches endX the player is sent back to startSecond and played again,
		// which loops the chosen range.
		translateAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				try {
					player.seekTo(startSecond * 1000);
					player.play();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Mutes as well as pauses; playFromStart restores volume 1 when playback restarts.
	 */
	private void pausePlayer() {
		try {
			if (player != null) {
				player.pause();
				player.setVolume(0.f);
			}
			hideCenterMark();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports true when a clip starts and false when the clip fails.
	 */
	public interface OnClipStateListener {
		/**
		 * 裁剪状态的接口
		 */
		void onClipStateChanged(boolean state);
	}

	public interface OnClipCompleteListener {
		/**
		 * 裁剪完成之后的回调
		 * videoPath:将要传递到下一个界面的裁剪后的文件位置
		 * framePath:当前界面的帧图
		 * bitmapPath:裁剪之后的图片
		 * frameRatioX：裁剪位置x横坐标与图片宽度的比率
		 * frameRatioY：裁剪位置y纵坐标与图片高度的比率
		 */
		void onComplete(String videoPath, String framePath, String bitmapPath, float frameRatioX, float frameRatioY);

		/**
		 * 取消裁剪的操作
		 */
		void onCancel();
	}

	/**
	 * 获取存放目录
	 */
	private String getCacheDirs() {
		// Runs through the outputPath field initializer, which executes before each constructor
		// body, so the directory exists before any clip is built.
		File file = new File(PathConfig.videoDirPath);
		if (!file.exists()) file.mkdirs();
		return file.getPath();
	}

	/**
	 * Example: 9.6 s rounds to durationSeconds 10, so endSecond becomes 9 and the label shows 10;
	 * any length of 15 s or more keeps 0..14 and shows 15. An exception prints a trace and skips
	 * the remaining steps.
	 */
	private void loadVideoInfo() {
		try {
			thumbHeight = ViewUtils.dpToPx(84);
			//通过media工具那到视频的一些信息，固定方法
			AVInfo info = new AVInfo();
			AVUtils.avInfo(videoPath, info, false);
			durationMs = info.duration;
			videoWidth = info.width;
			videoHeight = info.height;
			videoRotation = info.videoRotation;
			//开始时间为零秒
			startSecond = 0;
			//视频的结束时间为14秒
			endSecond = 14;
			//将毫秒转换为秒
			durationSeconds = Math.round(durationMs / 1e3f);
			//如果视频时长小于15，将结束时间改为比时长小一秒的整数
			if (durationSeconds < maxSeconds) endSecond = durationSeconds - 1;
			//设置当前的时长
			setCurDuration(1 + endSecond - startSecond);
			//将截图框重新设置大小
			adjustTextureSize();
			// Registers the surface listener. createPlayer returns early when a player exists, so
			// this delayed call and onSurfaceTextureAvailable can both run without creating two
			// players.
			initTexture();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (surfaceReady) {
						createPlayer();
					}
				}
			}, 100);
			//计算缩略图的宽度
			thumbWidth = (ViewUtils.screenWidth - ViewUtils.scaleToScreenWidth(104)
					- ViewUtils.scaleToScreenWidth(40)) / maxSeconds;
			//设置缩略图时间条的位置
			seekBar.initPositions(thumbWidth * (durationSeconds <= maxSeconds ? durationSeconds : maxSeconds));
			//计算缩略图的真实宽度
			seekBar.setThumbWid(thumbWidth);
			//在时间间隔专门找缩略图的开始结束时间是一秒
			frameIntervalMs = 1000;
			//将加载好的缩略图集合更新，（缩略图缓存）
			for (int i = 0; i < durationSeconds + 2; i++) {
				BitmapHolder item = new BitmapHolder();
				item.bitmap = null;
				bitmapHolders.add(item);
			}
			//生成适配器，将上面的值传入到适配器中
			imageAdapter = new ImageAdapter(context, bitmapHolders,
					frameIntervalMs, thumbWidth, thumbHeight, videoPath,
					videoRotation);
			recyclerView.setAdapter(imageAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 根据拖动按钮的位置，更新裁剪的起始、结束时间
	 */

	int startX = 0, endX = 0;
	/**
	 * A width of -1 leaves that side unchanged. The left edge of the first visible thumbnail
	 * anchors the pixel-to-second mapping. If no thumbnail holder is found, only startX and endX
	 * are set and the seconds stay as they were.
	 */
	private void updateClipRange(int leftTagWidth,int rightTagWidth) {
		int first;
		int left;
		try {
			first = layoutManager.findFirstVisibleItemPosition();
			if (first == 0) first = first + 1;
			RecyclerView.ViewHolder holder = recyclerView.findViewHolderForPosition(first);
			if (!(holder instanceof ImageAdapter.ItemViewHolder)) {
				startX = leftTagWidth + ViewUtils.scaleToScreenWidth(20) * 2 + 3;//左侧拖动条宽度+两边间距+左侧白线
				endX = ViewUtils.screenWidth - (ViewUtils.dpToPx(20) * 2) - rightTagWidth - 3;//总屏幕宽度-两边间距-右侧拖动条宽度-右侧白线
				return;
			}
			left = holder.itemView.getLeft();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (leftTagWidth != -1) {
			//拖动条宽度+两边间距，位置
			startX = leftTagWidth + (ViewUtils.scaleToScreenWidth(20) * 2);
			// Also updates moveStartSecond so onMove can tell when the dragged tag crosses into
			// another second.
			moveStartSecond = startSecond = secondAt(startX , left, first);
		}
		if (rightTagWidth != -1) {
			endX = ViewUtils.screenWidth - (ViewUtils.dpToPx(20) * 2) - rightTagWidth - 3;//右侧拖动条宽度+两边间距+右侧白线，位置
			moveEndSecond = endSecond = secondAt(endX , left, first);
		}
		setCurDuration(1 + endSecond - startSecond);
		Log.i("distanceToPosition", "startS:" + startSecond);
		Log.i("distanceToPosition", "endS:" + endSecond);
	}

	/**
	 * Removes the list's side margin and the scroll offset, divides by thumbnail width and adds
	 * the first visible position less the leading slot. Example: screen 1080, list 1000 (margin
	 * 40), viewLeft -20, firstPos 3, thumbWidth 60, x 160 gives (160-40+20)/60 = 2, then 2+3-1 =
	 * 4. Integer division truncates.
	 */
	private int secondAt(int x, int viewLeft, int firstPos) {
		return (x - (ViewUtils.screenWidth - recyclerView.getWidth()) / 2 - viewLeft) / thumbWidth + firstPos - 1;
	}

	private void initRecycler() {
		layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView = (RecyclerView) contentView.findViewById(IdRes2.recyclerId);
		recyclerView.setLayoutManager(layoutManager);
		// Any scroll pauses playback. At idle the range is recomputed from the last tag widths the
		// seek bar reported, and playback restarts from the new start.
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					//更新左边拖动块的位置，更新起始时间
					updateClipRange(seekLeft, seekRight);
					playFromStart();
				} else pausePlayer();
			}
		});
	}

	/**
	 * Re-registers the surface listener only while no surface is held.
	 */
	public void restoreTexture() {
		if (!surfaceReady) {
			initTexture();
		}
	}

	/**
	 * Needs the surface from onSurfaceTextureAvailable. The onPlay callback drives the centre mark
	 * animation.
	 */
	private void createPlayer() {
		try {
			if (player != null) return;

			player = new VideoPlayer(getContext(), videoPath);
			player.setSurface(surface);
			player.prepare();

			player.setOnPlayStateListener(new PlayStateListener() {
				@Override
				public void onPlay() {
					startPlayAnimation();
				}

				@Override
				public void onStop() {
				}

				@Override
				public void onLoading() {
				}

				@Override
				public void onPrepare() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Frees only the player and keeps the surface, so onResume can create a new player later.
	 */
	public void releasePlayer() {
		try {
			if (player != null) {
				player.release();
				player = null;
			}
			hideCenterMark();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void hideCenterMark() {
		seekBar.centerMark.clearAnimation();
		seekBar.centerMark.setVisibility(INVISIBLE);
	}


	/**
	 * 动态设置surface的尺寸，适应裁剪范围
	 */
	private void adjustTextureSize() {
		//应为视屏是竖着的，所以将视频的宽高反转过来
		if (videoRotation == 90 || videoRotation == 270) {
			// Rotated videos swap width and height here, so later sizing uses the displayed
			// orientation.
			int temp = videoWidth;
			videoWidth = videoHeight;
			videoHeight = temp;
		}
		//视频宽高比
		float videoRatio = videoWidth * 1.f / videoHeight;

		//设置截图框的大小
		maskHeight = maskView.getvRectH();
		maskWidth = maskView.getvRectW();
		//获取视屏控件的布局参数
		FrameLayout.LayoutParams vlp = (FrameLayout.LayoutParams) textureView.getLayoutParams();
		//比较截图框和视频哪个宽高更大
		//视频相对截图比较小
		if (videoHeight < maskHeight && videoWidth > maskWidth) {
			vlp.height = maskHeight;
			vlp.width = (int) (maskHeight * videoRatio);
		} else if (videoHeight > maskHeight && videoWidth < maskWidth) {
			//视频的高相对于截图框比较大，以截图框宽度为准
			vlp.height = (int) (maskWidth / videoRatio);
			vlp.width = maskWidth;
		} else {
			if (maskWidth / videoRatio < maskHeight) {
				//以截图框高度为准填满
				vlp.height = maskHeight;
				vlp.width = (int) (maskHeight * videoRatio);
			}
			if (maskHeight * videoRatio < maskWidth) {
				//以截图框宽度为准填满
				vlp.height = (int) (maskWidth / videoRatio);
				vlp.width = maskWidth;
			}
		}
		textureView.setLayoutParams(vlp);
		Log.i("videoinfo", "videoWidth:" + videoWidth);
		Log.i("videoinfo", "flp.width:" + vlp.width);
		// With the example size this gives maxOffsetX ≈ 233 and maxOffsetY 0. The start
		// translation is +maxOffset and is saved as the base for the first drag.
		maxOffsetX = (vlp.width - maskWidth) / 2.f;
		maxOffsetY = (vlp.height - maskHeight) / 2.f;
		//滑动位移
		textureView.setTranslationX(maxOffsetX);
		textureView.setTranslationY(maxOffsetY);

		lastTranslateX = textureView.getTranslationX();
		lastTranslateY = textureView.getTranslationY();
	}

	/**
	 * While a clip runs, the player only seeks so the frame follows the range without audio or
	 * playback.
	 */
	private void playFromStart() {
		try {
			if (clipping) {
				player.seekTo(startSecond * 1000);
				return;
			}
			if (player != null) {
				player.setVolume(1.f);
				player.seekTo(startSecond * 1000);
				player.play();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CutVideoView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public CutVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public CutVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews();
	}

	/**
	 * Assigned in each constructor and cleared by release.
	 */
	Context context;

	private void initSeekBar() {
		seekBar = (VideoSeekBar) contentView.findViewById(IdRes2.seekBarId);

		seekBar.setOnFinishMoveTagListener(new VideoSeekBar.OnFinishMoveTagListener() {
			@Override
			public void onFinishMove(int seekLeft, int seekRight) {
				CutVideoView.this.seekLeft = seekLeft;
				CutVideoView.this.seekRight = seekRight;
				updateClipRange(seekLeft, seekRight);
				playFromStart();
			}
		});
		seekBar.setOnMoveTagListener(new VideoSeekBar.OnMoveTagListener() {
			@Override
			public void onMove(int distance, int moveTag) {
				hideCenterMark();
				if (player != null) {
					if (moveTag == 0) {
						int temp = moveStartSecond;
						updateClipRange(distance, -1);

						if (temp != moveStartSecond) {
							player.seekTo(moveStartSecond * 1000);
							Log.i("moveStart", "moveStart:" + moveStartSecond);
						}
					} else {
						int temp = moveEndSecond;
						updateClipRange(-1, distance);
						if (temp != moveEndSecond) {
							player.seekTo(moveEndSecond * 1000);
						}
					}
					if (player.isPlaying()) pausePlayer();
				}
			}
		});
	}


	/**
	 * From API 19 (KITKAT) the player and the mark animation pause in place. On older versions the
	 * player pauses and mutes and the mark is hidden instead.
	 */
	private void pausePlayback() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (player != null) player.pause();
			if (translateAnimator != null) translateAnimator.pause();
		} else {
			pausePlayer();
		}
		playButton.setImageResource(DrawableIds.playIcon);
	}

	private void resumePlayback() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Callers check that player is non-null before calling this. On older versions
			// playback restarts from startSecond instead of resuming.
			player.play();
			if (translateAnimator != null) translateAnimator.resume();
		} else {
			playFromStart();
		}
		playButton.setImageResource(DrawableIds.pauseIcon);
	}

	private void initTexture() {
		textureView.setSurfaceTextureListener(this);//监听
		textureView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Pans the texture by finger movement, clamped to ±maxOffset. Example:
				// lastTranslateX 233, maxOffsetX 233, dragging +50 gives toX 283, which is set to
				// 233*283/283 = 233; dragging -600 gives -367, set to -233.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchDownX = event.getRawX();
						touchDownY = event.getRawY();
						if (player != null && player.isPlaying()) pausePlayback();
						break;
					case MotionEvent.ACTION_MOVE:
						deltaX = event.getRawX() - touchDownX;
						deltaY = event.getRawY() - touchDownY;
						//偏移位置=之前位置+变化量
						float toX = lastTranslateX + deltaX;
						float toY = lastTranslateY + deltaY;
						if (Math.abs(toX) <= maxOffsetX) view.setTranslationX(toX);
						else view.setTranslationX(maxOffsetX * toX / Math.abs(toX));
						if (Math.abs(toY) <= maxOffsetY) view.setTranslationY(toY);
						else view.setTranslationY(maxOffsetY * toY / Math.abs(toY));
						break;
					case MotionEvent.ACTION_UP:
						//记录当前视频滑动的位置
						lastTranslateX = view.getTranslationX();
						lastTranslateY = view.getTranslationY();
						if (player != null) resumePlayback();
						//计算裁剪比例
						cropFractionX = (maxOffsetX - lastTranslateX) * 1.f / view.getWidth();
						cropFractionY = (maxOffsetY - lastTranslateY) * 1.f / view.getHeight();
						break;
				}
				return true;
			}
		});
	}

	private void initViews() {
		inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the root's XML layout params are not applied; MATCH_PARENT
		// params are given when adding it.
		contentView = (LinearLayout) inflater.inflate(ResourceIds.cutVideoLayout, null);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(contentView, layoutParams);

		// Added after the content so it draws on top. It stays hidden until the clip's onStart.
		loadView = new ClipLoadView(context);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		loadView.setVisibility(GONE);
		addView(loadView, layoutParams);

		durationText = (TextView) contentView.findViewById(IdRes2.durationId);
		cancelText = (TextView) contentView.findViewById(IdRes2.cancelId);
		cancelText.setOnClickListener(this);
		cancelText.setOnTouchListener(ViewUtils.createDefaultPressListener());
		cancelText.getPaint().setFakeBoldText(true);
		playButton = (ImageView) contentView.findViewById(IdRes2.playId);
		playButton.setOnClickListener(this);
		playButton.setOnTouchListener(ViewUtils.createDefaultPressListener());
		confirmText = (TextView) contentView.findViewById(IdRes2.confirmId);
		confirmText.setOnClickListener(this);
		confirmText.setOnTouchListener(ViewUtils.createDefaultPressListener());
		confirmText.getPaint().setFakeBoldText(true);
		initSeekBar();
		initRecycler();
		textureView = (TextureView) contentView.findViewById(IdRes2.textureId);
		maskView = (ClipMaskView) contentView.findViewById(IdRes2.maskId);
	}

	int seekLeft = 0, seekRight = 0;

	@Override
	public void onClick(View v) {
		if (v == confirmText) startClip();
		else if (v == playButton) {
			// The else binds to the inner if, so a non-null player toggles between pause and
			// resume, and a null player does nothing.
			if (player != null) if (player.isPlaying()) pausePlayback();
			else resumePlayback();
		} else if (v == cancelText) {
			if (completeListener != null) completeListener.onCancel();
		}
	}

	/**
	 * Clamps only the shown value to 2..15 and uses the minimum colour at 2; a start and end on
	 * the same second (1) shows 2. The suffix is the double prime sign.
	 */
	private void setCurDuration(int duration) {
		if (duration > 15) duration = 15;
		else if (duration < 2) duration = 2;
		if (duration == 2)
			durationText.setTextColor(getContext().getResources().getColor(ColorRes2.minDurationColor));
		else durationText.setTextColor(0xff707070);
		durationText.setText(duration + "\u2033");
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
										  int width, int height) {
		// surfaceReady is set before createPlayer so the delayed retries also see the surface.
		surface = new Surface(surfaceTexture);
		surfaceReady = true;
		createPlayer();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
											int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets TextureView release the SurfaceTexture itself; the wrapping Surface
		// is released here.
		surfaceReady = false;
		try {
			if (player != null) {
				player.release();
				player = null;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		if (this.surface != null) {
			this.surface.release();
			this.surface = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	/**
	 * Sets clipping first, so scrolls and drags during the job only seek. The end second is
	 * inclusive: start 2 and end 9 ask for 2000..10000 ms. The clipper runs on its own thread.
	 */
	public void startClip() {
		clipping = true;
		VideoClipActivity.isActive = true;
		pausePlayback();
		if (clipStateListener != null) clipStateListener.onClipStateChanged(true);
		clipTask =
				new VideoClipper.ClipBuilder(context)
						.setSource(videoPath)
						.setOutput(outputPath)
						.setRange(startSecond * 1000, (endSecond + 1) * 1000)
						.setListener(clipProgressListener)
						.build();
		new Thread(clipTask).start();
	}

	public void setOnCompAndClipListener(OnClipStateListener listener) {
		clipStateListener = listener;
	}

	public void setOnCompleteListener(OnClipCompleteListener completeListener) {
		this.completeListener = completeListener;
	}

	/**
	 * Each call starts a new thumbnail list before loading video info.
	 */
	public void setVideoUrl(String url) {
		videoPath = url;
		bitmapHolders = new ArrayList<>();
		loadVideoInfo();
	}

	/**
	 * Recreates a player after releasePlayer; the 100 ms delay gives the surface time to become
	 * available.
	 */
	public void onResume() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (surfaceReady) {
					Log.i("wwee", "onResume");
					createPlayer();
				}
			}
		}, 100);
	}

	/**
	 * Inclusive whole-second bounds. The defaults match loadVideoInfo's 0..14.
	 */
	int startSecond = 0, endSecond = 14;//当前截取的起始和结束时间
	/**
	 * Follow the drag so onMove can detect a change of second before seeking.
	 */
	int moveStartSecond = 0, moveEndSecond = 14;

	/**
	 * 裁剪文件保存的位置
	 */
	String outputPath = getCacheDirs() + "/" + System.currentTimeMillis() + ".mp4";

	/**
	 * 裁剪位置x横坐标与图片宽度的比率
	 */
	float cropFractionX;
	/**
	 * 裁剪位置Y纵坐标与图片高度的比率
	 */
	float cropFractionY;

	/**
	 * onFinish takes the clipped file's first frame and maps the mask onto it. Example: frame
	 * 1920x1080 and texture 1066x600 give a ratio of 1.8, so a 600 px mask becomes 1080 px;
	 * cropFractionX 0.437 gives px 839, and 839+1080 = 1919 fits within 1920.
	 */
	private final VideoClipper.ClipListener clipProgressListener = new VideoClipper.ClipListener() {
		@Override
		public void onStart() {
			loadView.setVisibility(VISIBLE);
		}

		@Override
		public void onProgress(int percent) {
			loadView.setProgress(percent);
			Log.d("comit", "onProgress: " + percent);
		}

		@Override
		public void onFinish(String path) {
			// After release, late clip callbacks are ignored.
			if (!active) return;
			String frameFile = ViewUtils.saveVideoFirstFrame(path);
			Bitmap frame = BitmapFactory.decodeFile(frameFile);
			int px = (int) (cropFractionX * frame.getWidth()),
					py = (int) (cropFractionY * frame.getHeight());
			float horizontalRatio = 1.f * frame.getWidth() / textureView.getWidth(),
					verticalRatio = 1.f * frame.getHeight() / textureView.getHeight();
			Bitmap rect = Bitmap.createBitmap(frame, px, py,
					(int) (maskView.getvRectW() * horizontalRatio),
					(int) (maskView.getvRectH() * verticalRatio));
			String bitmapPath = ViewUtils.saveBitmapWithTimestamp(rect);
			rect.recycle();
			loadView.setProgress(100);
			if (completeListener != null)
				completeListener.onComplete(path, frameFile, bitmapPath, Math.abs(cropFractionX), Math.abs(cropFractionY));
		}

		@Override
		public void onError() {
			if (!active) return;
			// Moves the UI reset onto the handler's thread before clearing clipping and hiding the
			// progress view.
			handler.post(new Runnable() {
				@Override
				public void run() {
					clipping = false;
					loadView.setVisibility(GONE);
					if (clipStateListener != null)
						clipStateListener.onClipStateChanged(false);
				}
			});
		}
	};

	ClipLoadView loadView;

	boolean active = true;

	/**
	 * Stops every resource the view owns. Clearing the handler drops pending delayed createPlayer
	 * runs, and active false makes late clip callbacks return early.
	 */
	public void release() {
		active = false;
		try {
			// The catch also covers a player that is already null, and player ends as null either
			// way.
			player.release();
			player = null;
		} catch (Exception e) {
			player = null;
			e.printStackTrace();
		}
		if (imageAdapter != null) {
			imageAdapter.release();
			imageAdapter = null;
		}
		if (translateAnimator != null) {
			translateAnimator.cancel();
			translateAnimator = null;
		}
		if (clipTask != null) {
			clipTask.cancel();
			clipTask = null;
		}
		handler.removeCallbacksAndMessages(null);
		context = null;
	}
}
