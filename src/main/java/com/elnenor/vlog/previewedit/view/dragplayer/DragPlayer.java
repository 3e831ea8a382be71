/*
 * A white FrameLayout that plays video with a DragMediaPlayer on a TextureView, with a play/pause
 * button at the bottom and a full-size white cover view on top. The TextureView's surface goes to
 * the player when it becomes available and is released when it is destroyed. Player callbacks set
 * the button icon and the playing flag that the button's toggle reads. They also hide the cover
 * 300 ms after playback starts, unless reset set keepCover, and apply a transform that fits the
 * video inside the view. After reset, only setVideoSource clears keepCover, so only then can the
 * cover hide again.
 */
package com.elnenor.vlog.previewedit.view.dragplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.ids.touch.ScaleViewBase;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;

/**
 * 预览编辑中使用的拖拽播放器。
 *
 * <p>
 * 由一个 TextureView、底部的播放/暂停按钮和一层白色遮罩组成，
 * 播放开始后遮罩才会隐藏。
 * </p>
 */
public class DragPlayer extends FrameLayout
{
	/**
	 * Listeners are built first because initViews attaches surfaceListener and clickListener.
	 */
	public DragPlayer(@NonNull Context context) {
		super(context);
		initListeners();
		initViews();
	}

	public void pausePlayback() {
		if (videoPlayer != null) {
			videoPlayer.beginDrag();
		}
	}

	public void releasePlayer() {
		if (videoPlayer != null) {
			videoPlayer.release();
		}
	}

	/**
	 * Shows the cover and sets keepCover, so a pending or later onStart does not hide it until
	 * setVideoSource clears the flag.
	 */
	public void reset() {
		if (videoPlayer != null) {
			videoPlayer.reset();
		}
		coverView.setVisibility(View.VISIBLE);
		keepCover = true;
	}

	public void stopPlayback() {
		if (videoPlayer != null) {
			videoPlayer.endDrag();
		}
	}

	private TextureView textureView;

	private DragMediaPlayer videoPlayer = new DragMediaPlayer();
	private ImageView playButton;
	private View coverView;
	private boolean keepCover = false;
	private boolean playing = false;
	private ScaleViewBase clickListener;
	private DragPlayerCallback playerListener;
	private TextureView.SurfaceTextureListener surfaceListener;

	private FrameLayout.LayoutParams layoutParams;

	private void initListeners() {
		surfaceListener = new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				// A new Surface wraps the SurfaceTexture each time it becomes available, for
				// example after the view is reattached.
				videoPlayer.setSurface(new Surface(surface));
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				videoPlayer.releaseSurface();
				// Returning true lets TextureView release the SurfaceTexture after the player has
				// released its surface.
				return true;
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}
		};

		playerListener = new DragPlayerCallback() {
			@Override
			public void onStart() {
				// keepCover is checked when the delayed task runs, so a reset within those 300 ms
				// keeps the cover up.
				postDelayed(new Runnable()
				{
					@Override
					public void run() {
						if (!keepCover) {
							coverView.setVisibility(GONE);
						}
					}
				}, 300L);
				playButton.setImageResource(R.drawable.ic_21_preview_edit_pause_editmode);
				playing = true;
			}

			@Override
			public void onPause() {
				playButton.setImageResource(R.drawable.ic_21_preview_edit_play_editmode);
				playing = false;
			}

			@Override
			public void onVideoSizeChanged(int width, int height) {
				fitVideoToView(width, height);
			}
		};

		videoPlayer.setCallback(playerListener);

		clickListener = new ScaleViewBase() {

			@Override
			public void onClick(View v) {
				// The toggle goes by the playing flag that onStart and onPause maintain, not by
				// asking the player.
				if (playing) {
					videoPlayer.pauseIfPlaying();
				} else {
					videoPlayer.resume();
				}
			}
		};
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initViews()
	{
		setClickable(true);
		setBackgroundColor(0xffffffff);

		textureView = new TextureView(getContext());
		textureView.setSurfaceTextureListener(surfaceListener);
		layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(textureView, layoutParams);

		playButton = new ImageView(getContext());
		playButton.setOnTouchListener(clickListener);
		playButton.setImageResource(R.drawable.ic_21_preview_edit_play_editmode);
		layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		{
			layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			layoutParams.bottomMargin = DisplayUtils.toPx(13);
		}
		addView(playButton, layoutParams);

		// Added last, so it draws above the texture and the button until it is set to GONE.
		coverView = new View(getContext());
		coverView.setBackgroundColor(0xffffffff);
		layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(coverView, layoutParams);
	}

	/**
	 * TextureView stretches the frame to the view size. preScale undoes that stretch to the
	 * video's own size, the translation centres it, and postScale about the centre applies the
	 * smaller of the two fit scales. Example: with a 1080x1920 view and 1920x1080 video,
	 * scaleLandscape is 0.5625 and scalePortrait is about 1.78, so 0.5625 is used and the video
	 * shows as 1080x607.5, centred.
	 */
	private void fitVideoToView(float videoWidth, float videoHeight) {
		//获取正确的宽高比
		float scaleLandscape = getWidth() / videoWidth;
		float scalePortrait = getHeight() / videoHeight;
		Matrix t = new Matrix();
		float offsetX = (getWidth() - videoWidth) / 2.0f;
		float offsetY = (getHeight() - videoHeight) / 2.0f;

		t.preTranslate(offsetX, offsetY);
		t.preScale(videoWidth / getWidth(), videoHeight / getHeight());

		if (scaleLandscape >= scalePortrait) {
			t.postScale(scalePortrait, scalePortrait, getWidth() / 2.0f, getHeight() / 2.0f);
		} else {
			t.postScale(scaleLandscape, scaleLandscape, getWidth() / 2.0f, getHeight() / 2.0f);
		}

		textureView.setTransform(t);
		textureView.postInvalidate();

	}

	/**
	 * Clearing keepCover lets the next onStart hide the cover again after a reset.
	 */
	public void setVideoSource(String url, float startTime, float endTime)
	{
		videoPlayer.setDataSource(url, startTime, endTime);
		keepCover = false;
	}

	public void setTrimRange(float startTime, float endTime)
	{
		videoPlayer.seekTo(startTime, endTime);
	}

	public void seekTo(float position)
	{
		videoPlayer.scrub(position);
	}

	public boolean isReady()
	{
		return videoPlayer.pause();
	}
}
