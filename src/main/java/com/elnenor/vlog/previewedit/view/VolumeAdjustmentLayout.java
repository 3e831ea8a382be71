/*
 * A vertical panel with a header row (cancel, title, confirm) above two volume seek bars, one for
 * audio and one for music. Drag events from each bar update this view's volume fields and go at
 * once to the VolumeAdjustmentListener, and a PreviewEditState refresh is posted when a drag ends.
 * show() snapshots both volumes before sliding in. Cancel, from the button or from
 * handleBackPress, restores that snapshot and notifies the listener before sliding out, while
 * confirm only closes. The animating and seeking flags make the buttons ignore clicks during a
 * slide or a drag.
 */
package com.elnenor.vlog.previewedit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnenor.beautymusiclibs.imp.ThrottledClickListener;
import com.elnenor.camera21.R;
import com.elnenor.vlog.previewedit.data.PreviewEditState;

import cn.garmevio.tianutils.DisplayUtils;

/**
 * 音量调整面板。
 *
 * <p>
 * 包含音频音量滑动条和音乐音量滑动条，并支持确认、取消和返回时的状态恢复。
 * </p>
 *
 * <p>
 * 初始化时会从 PreviewEditState 读取音量，取消时则恢复打开面板前保存的值。
 * </p>
 */
public class VolumeAdjustmentLayout extends LinearLayout
{
	public VolumeAdjustmentLayout(Context context) {
		this(context, (AttributeSet)null);
	}

	/**
	 * initListeners must run before initViews, because initButtons and initSeekBars attach the
	 * listener fields; reversed, the buttons and bars would get null listeners. The bars then
	 * start from the volumes in PreviewEditState.
	 */
	public VolumeAdjustmentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0xFFFFFFFF);
		initListeners();
		initViews();

		// These saved values are only what cancel restores if the panel was made visible without
		// show(), since show() overwrites them with the current volumes.
		savedMusicVolume = 1.0f;
		savedAudioVolume = 0.4f;
		musicVolume = PreviewEditState.getMusicVolume();
		audioVolume = PreviewEditState.getEffectVolume();
		setSeekBarProgress(musicVolume, audioVolume);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		return false;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	/**
	 * Volume callbacks receive the values from the seek bars, passed on unchanged. onClose is
	 * called as soon as the slide-out starts, not when it ends.
	 */
	public interface VolumeAdjustmentListener
	{
		void onAudioVolumeChanged(float volume);
		void onMusicVolumeChanged(float volume);
		void onClose();
	}

	/**
	 * Set and cleared by the slide animation listeners; while true, clicks are ignored, animated
	 * show/hide requests return early and back presses are consumed.
	 */
	private boolean animating = false;
	/**
	 * The two seeking flags are true from onStartTracking to onStopTracking of their bar, so a
	 * confirm or cancel tap during a drag is dropped.
	 */
	private boolean audioSeeking = false;
	private boolean musicSeeking = false;
	/**
	 * Snapshot taken by saveVolumes in show(); restoreVolumes copies it back on cancel.
	 */
	private float savedMusicVolume;
	private float savedAudioVolume;
	private float musicVolume;
	private float audioVolume;

	private VolumeAdjustSeekBar musicSeekBar;
	private VolumeAdjustSeekBar audioSeekBar;
	private TextView cancelButton;
	private TextView confirmButton;
	private View.OnTouchListener touchListener;
	private ThrottledClickListener clickListener;
	private VolumeAdjustmentListener volumeListener;
	private VolumeAdjustSeekBar.OnVolumeChangeListener audioVolumeListener;
	private VolumeAdjustSeekBar.OnVolumeChangeListener musicVolumeListener;

	/**
	 * Each listener is created only if its field is still null, so calling this again keeps the
	 * existing instances.
	 */
	private void initListeners() {
		if (this.touchListener == null) {
			this.touchListener = (v, event) -> onButtonTouch(v, event);
		}
		if (this.clickListener == null) {
			this.clickListener = new ThrottledClickListener() {
				@Override
				public void onSingleClick(View v) {
					// Throttled single clicks pass here only when no slide or drag is in progress.
					if (animating || audioSeeking || musicSeeking)
						return;

					if (v == confirmButton) {
						close();
					} else if (v == cancelButton) {
						cancel();
					}
				}
			};
		}
		if (this.audioVolumeListener == null) {
			this.audioVolumeListener = new VolumeAdjustSeekBar.OnVolumeChangeListener() {
				@Override
				public void onProgressChanged(float progress) {
					setAudioVolume(progress);
				}
				@Override
				public void onStopTracking(float progress) {
					setAudioVolume(progress);
					audioSeeking = false;
					// The refresh is posted only when a drag ends, while the listener hears every
					// progress step in between.
					PreviewEditState.postRefresh();
				}
				@Override
				public void onStartTracking(float progress) {
					// The flag is raised before the volume is forwarded, so clicks are already
					// blocked when the listener reacts.
					audioSeeking = true;
					setAudioVolume(progress);
				}
			};
		}
		if (this.musicVolumeListener == null) {
			this.musicVolumeListener = new VolumeAdjustSeekBar.OnVolumeChangeListener() {
				@Override
				public void onProgressChanged(float progress) {
					setMusicVolume(progress);
				}
				@Override
				public void onStopTracking(float progress) {
					setMusicVolume(progress);
					musicSeeking = false;
					PreviewEditState.postRefresh();
				}
				@Override
				public void onStartTracking(float progress) {
					musicSeeking = true;
					setMusicVolume(progress);
				}
			};
		}
	}

	/**
	 * Builds the header row, toPx(100) minus PreviewEditBaseLayout.marginSmall tall: cancel at the
	 * start, the title centred, bold confirm at the end and a 1 px divider along the bottom.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initButtons()
	{
		final int padding = DisplayUtils.toPx(30);
		FrameLayout.LayoutParams lp;

		FrameLayout frameLayout = new FrameLayout(getContext());
		addView(frameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.toPx(100) - PreviewEditBaseLayout.marginSmall));

		cancelButton = new TextView(getContext());
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setText("取消");
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		cancelButton.setTextColor(0xFF333333);
		cancelButton.setOnClickListener(clickListener);
		// The touch listener only scales the button and returns false, so the throttled click
		// listener still receives the click.
		cancelButton.setOnTouchListener(touchListener);
		cancelButton.setPadding(padding, 0, padding, 0);
		lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
		frameLayout.addView(cancelButton, lp);

		TextView titleView = new TextView(getContext());
		titleView.setText(R.string.music_adjust_volume);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		titleView.setTextColor(getResources().getColor(R.color.black_999999));
		lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		frameLayout.addView(titleView, lp);

		confirmButton = new TextView(getContext());
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.getPaint().setFakeBoldText(true);
		confirmButton.setText("确定");
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		confirmButton.setTextColor(0xFF8F78DA);
		confirmButton.setOnClickListener(clickListener);
		confirmButton.setOnTouchListener(touchListener);
		confirmButton.setPadding(padding, 0, padding, 0);
		lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
		frameLayout.addView(confirmButton, lp);

		View divider = new View(getContext());
		divider.setBackgroundColor(0xFFF0F0F0);
		lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.toPx(1));
		lp.gravity = Gravity.BOTTOM;
		frameLayout.addView(divider, lp);
	}

	private void initViews()
	{
		initButtons();
		initSeekBars();
	}

	/**
	 * Adds two frames, each toPx(162) tall. The audio bar is inset 30 dp from the top of its frame
	 * and the music bar 30 dp from the bottom of its frame, both with 28 dp side margins.
	 */
	private void initSeekBars()
	{
		FrameLayout frameLayout;
		FrameLayout.LayoutParams lp2;

		frameLayout = new FrameLayout(getContext());
		addView(frameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.toPx(162)));
		audioSeekBar = new VolumeAdjustSeekBar(getContext(), R.string.music_adjust_audio, R.drawable.volume_music_adjust);
		audioSeekBar.setVolumeAdjustSeekBarListener(audioVolumeListener);
		lp2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp2.gravity = Gravity.CENTER;
		lp2.topMargin = DisplayUtils.toPx(30);
		lp2.leftMargin = DisplayUtils.toPx(28);
		lp2.rightMargin = DisplayUtils.toPx(28);
    	frameLayout.addView(audioSeekBar, lp2);

		frameLayout = new FrameLayout(getContext());
		addView(frameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.toPx(162)));
		musicSeekBar = new VolumeAdjustSeekBar(getContext(), R.string.music_adjust_music, R.drawable.volume_audio_adjust);
		musicSeekBar.setVolumeAdjustSeekBarListener(musicVolumeListener);
		lp2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp2.gravity = Gravity.CENTER;
		lp2.bottomMargin = DisplayUtils.toPx(30);
		lp2.leftMargin = DisplayUtils.toPx(28);
		lp2.rightMargin = DisplayUtils.toPx(28);
		frameLayout.addView(musicSeekBar, lp2);
	}

	/**
	 * Shrinks the pressed button to 85% on ACTION_DOWN and restores full size on ACTION_UP or
	 * ACTION_CANCEL; ACTION_UP also calls performClick on this layout. It always returns false so
	 * the event keeps going to the click listener.
	 */
	private boolean onButtonTouch(View view, MotionEvent event)
	{
		if (view == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.setScaleX(0.85f);
			view.setScaleY(0.85f);
			break;

		case MotionEvent.ACTION_UP:
			view.setScaleX(1f);
			view.setScaleY(1f);
			performClick();
			break;

		case MotionEvent.ACTION_CANCEL:
			view.setScaleX(1f);
			view.setScaleY(1f);
			break;
		}
		return false;
	}

	/**
	 * Stores the value and forwards it with no clamping; the bar does not get the value back here.
	 */
	private void setAudioVolume(float volume)
	{
		audioVolume = volume;
		if (volumeListener != null) {
			volumeListener.onAudioVolumeChanged(audioVolume);
		}
	}

	private void setMusicVolume(float volume)
	{
		musicVolume = volume;
		if (volumeListener != null) {
			volumeListener.onMusicVolumeChanged(musicVolume);
		}
	}

	/** A value of -1 leaves the corresponding seek bar unchanged. */
	private void setSeekBarProgress(float musicVolume, float audioVolume)
	{
		if (musicVolume != -1) {
			musicSeekBar.setProgress(musicVolume);
		}
		if (audioVolume != -1) {
			audioSeekBar.setProgress(audioVolume);
		}
	}

	/**
	 * Copies the current volumes as the values cancel will return to.
	 */
	private void saveVolumes()
	{
		savedAudioVolume = audioVolume;
		savedMusicVolume = musicVolume;
	}

	/**
	 * Puts the snapshot back into the fields and both bars, then notifies the listener of the
	 * audio volume first and the music volume second.
	 */
	private void restoreVolumes()
	{
		audioVolume = savedAudioVolume;
		musicVolume = savedMusicVolume;
		if (musicSeekBar != null) {
			musicSeekBar.setProgress(musicVolume);
		}
		if (audioSeekBar != null) {
			audioSeekBar.setProgress(audioVolume);
		}
		if (volumeListener != null) {
			volumeListener.onAudioVolumeChanged(audioVolume);
		}
		if (volumeListener != null) {
			volumeListener.onMusicVolumeChanged(musicVolume);
		}
	}

	/**
	 * A disabled bar shows 0, but the stored volume is kept. For example, with musicVolume 0.7,
	 * disabling music shows 0 and enabling it again shows 0.7. Both bars must already exist.
	 */
	public void setSeekBarsEnabled(boolean musicEnable, boolean audioEnable)
	{
		musicSeekBar.setEnabled(musicEnable);
		musicSeekBar.setProgress(musicEnable ? musicVolume : 0);
		audioSeekBar.setEnabled(audioEnable);
		audioSeekBar.setProgress(audioEnable ? audioVolume : 0);
	}

	/**
	 * Showing slides the panel up from one full own height below (fromY 1 to 0) over 360 ms.
	 * Hiding slides it down by its height and sets GONE only when the animation ends. An animated
	 * request made while animating is dropped, but a non-animated one applies at once.
	 */
	public void animateVisibility(boolean show, boolean animation)
	{
		TranslateAnimation translateAnimation;

		if (show) {
			if (animation) {
				if (animating) {
					return;
				}
				// The panel stays INVISIBLE until onAnimationStart makes it VISIBLE, so it does
				// not appear at its final position before the slide begins.
				setVisibility(View.INVISIBLE);
				translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
				translateAnimation.setDuration(360);
				translateAnimation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation) {
						animating = true;
						setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						animating = false;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						animating = false;
					}
				});
				startAnimation(translateAnimation);
			} else {
				setVisibility(View.VISIBLE);
			}
		} else {
			if (animation) {
				if (animating) {
					return;
				}
				// While sliding out, the panel stays VISIBLE and animating is true, so
				// handleBackPress consumes presses instead of cancelling a second time.
				translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
				translateAnimation.setDuration(360);
				translateAnimation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation) {
						animating = true;
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						animating = false;
						setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						animating = false;
					}
				});
				startAnimation(translateAnimation);
			} else {
				setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The snapshot is taken before the slide, so cancel returns to the volumes as they were when
	 * the panel opened.
	 */
	public void show() {
		saveVolumes();
		animateVisibility(true, true);
	}

	/**
	 * The listener receives the two restored volumes before onClose.
	 */
	private void cancel()
	{
		restoreVolumes();
		close();
	}

	/**
	 * onClose fires even when the slide-out was skipped because another animation was running.
	 */
	public void close() {
		animateVisibility(false, true);
		if (volumeListener != null) {
			volumeListener.onClose();
		}
	}

	public void setVolumeAdjustmentListener(VolumeAdjustmentListener listener)
	{
		volumeListener = listener;
	}

	/**
	 * Returns true to consume the press while animating, or after cancelling a visible panel. It
	 * returns false when the panel is INVISIBLE or GONE.
	 */
	public boolean handleBackPress() {
		if (animating) {
			return true;
		}
		if (getVisibility() == View.VISIBLE) {
			cancel();
			return true;
		}
		return false;
	}
}
