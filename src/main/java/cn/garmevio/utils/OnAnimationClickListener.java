/*
 * Turns a view's touch stream into a pressed-scale animation followed by a click. Down marks the
 * view pressed, records its size as the click area and shrinks it toward ss_scaleSmall. An up
 * inside that area runs a bounce back to full size, and the end of the bounce calls
 * onAnimationClick; an up outside the area, or a cancel, only restores the scale. While the bounce
 * or restore animator runs, ss_uiEnabled is false and every touch is refused. Subclasses hook in
 * through OnDown, OnUp, OnCancel and the onTouch(View) and onRelease callbacks.
 */
package cn.garmevio.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public abstract class OnAnimationClickListener implements View.OnTouchListener {

	protected final static int MIN_DURATION = 100;
	protected View ss_view;
	protected float ss_scaleSmall = 0.94f;//按下时放缩比
	protected int ss_clickDuration = 100;//回弹动画时长
	protected int ss_touchDuration = 300;//按压时动画时长
	/**
	 * False from the start to the end of the click or restore animator; onTouch returns false for
	 * that whole time.
	 */
	protected boolean ss_uiEnabled = true;
	protected boolean ss_isDown = false;
	protected ValueAnimator.AnimatorUpdateListener ss_updateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float scale = (float) animation.getAnimatedValue();
			ss_view.setScaleX(scale);
			ss_view.setScaleY(scale);
		}
	};

	/**
	 * Runs from full size down to ss_scaleSmall while the finger is down; setTouchScale resets its
	 * values.
	 */
	protected ValueAnimator ss_touchAnimator = ValueAnimator.ofFloat(1.0f, ss_scaleSmall);
	protected ValueAnimator ss_clickAnimator;
	protected ValueAnimator ss_restoreAnimator;
	protected Rect ss_clickRect;

	public OnAnimationClickListener() {
		ss_touchAnimator.setDuration(ss_touchDuration);
		ss_touchAnimator.addUpdateListener(ss_updateListener);

		ss_clickAnimator = ValueAnimator.ofFloat(ss_scaleSmall, 1.0f);
		ss_clickAnimator.setDuration(ss_touchDuration);
		ss_clickAnimator.addUpdateListener(ss_updateListener);
		ss_clickAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Input is re-enabled before the click callback runs. The click is dropped when
				// isViewEnable reports false, for example after the view has left its window.
				ss_uiEnabled = true;
				if (isViewEnable(ss_view)) {
					onAnimationClick(ss_view);
				}
			}

			@Override
			public void onAnimationStart(Animator animation) {
				ss_uiEnabled = false;
			}
		});
		ss_clickAnimator.setInterpolator(new DecelerateInterpolator());

		ss_restoreAnimator = ValueAnimator.ofFloat(ss_scaleSmall, 1.0f);
		ss_restoreAnimator.setDuration(ss_touchDuration);
		ss_restoreAnimator.addUpdateListener(ss_updateListener);
		ss_restoreAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				ss_uiEnabled = false;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				ss_uiEnabled = true;
			}
		});

		// Uses the view's own coordinates. Left and top stay 0, and OnDown fills right and bottom
		// with the view's size, so the event's getX and getY can be tested directly.
		ss_clickRect = new Rect(0, 0, 0, 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!ss_uiEnabled) return false;
		// One listener can serve several views. It follows whichever view received the current
		// press, consumes its events, and ignores other views until that press ends.
		if (ss_view == v || !ss_isDown) {
			ss_view = v;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					OnDown(event);
					break;
				case MotionEvent.ACTION_MOVE:
					OnMove(event);
					break;
				case MotionEvent.ACTION_UP:
					OnUp(event);
					break;
				case MotionEvent.ACTION_CANCEL:
					OnCancel(event);
					break;
				default:
					break;
			}
			return true;
		}
		return false;
	}

	protected boolean isViewEnable(View view) {
		if (view != null) {
			if (Build.VERSION.SDK_INT >= 19) {
				return ss_view.isAttachedToWindow();
			} else {
				return ss_view.hasWindowFocus();
			}
		}
		return false;
	}

	protected void OnDown(MotionEvent event) {
		ss_view.setPressed(true);
		ss_isDown = true;

		// Refreshed on every press, so a view resized since the last press still gets the right
		// bounds.
		ss_clickRect.right = ss_view.getWidth();
		ss_clickRect.bottom = ss_view.getHeight();

		onTouch(ss_view);

		if (ss_scaleSmall != 1.0f)
			ss_touchAnimator.start();
	}

	protected void OnMove(MotionEvent event) {

	}

	protected void OnUp(MotionEvent event) {
		ss_view.setPressed(false);
		ss_isDown = false;

		onRelease(ss_view);

		if (isInClickArea((int) event.getX(), (int) event.getY())) {
			startClickAnimation(ss_view);
		} else {
			onReStore();
		}
	}

	protected void OnCancel(MotionEvent event) {
		ss_view.setPressed(false);
		ss_isDown = false;

		onRelease(ss_view);

		onReStore();
	}

	protected void startClickAnimation(View view) {
		ss_touchAnimator.cancel();
		if (ss_view.getScaleX() != 1.0f && ss_scaleSmall != 1.0f) {
			ss_clickAnimator.setFloatValues(view.getScaleX(), 1.0f);
			// The bounce time is scaled by how far the view has shrunk. With ss_clickDuration 100
			// and ss_scaleSmall 0.94, a release at scale 0.97 gives 100 * 0.03 / 0.06 = 50 ms.
			ss_clickAnimator.setDuration((int) (ss_clickDuration * (1 - view.getScaleX()) / (1 - ss_scaleSmall)));
			ss_clickAnimator.start();
		} else {
			// There is nothing to animate when the view is already at full size or shrinking is
			// turned off, so the click fires at once.
			onAnimationClick(view);
		}
	}

	protected Boolean isInClickArea(int x, int y) {
		return ss_clickRect.contains(x, y);
	}

	public void setAnimDuration(int duration) {
		// The click duration is capped at 100 ms, while the touch and restore animators take the
		// value as given. For example, 300 gives a 100 ms click and a 300 ms touch.
		if (duration > 100) {
			ss_clickDuration = 100;
		} else {
			ss_clickDuration = duration;
		}
		ss_touchDuration = duration;
		ss_touchAnimator.setDuration(ss_touchDuration);
		ss_restoreAnimator.setDuration(ss_touchDuration);
		ss_clickAnimator.setDuration(ss_clickDuration);
	}

	public void setTouchDuration(int duration) {
		ss_touchDuration = duration;
		ss_touchAnimator.setDuration(duration);
		ss_restoreAnimator.setDuration(duration);
	}

	public void setClickDuration(int duration) {
		if (duration > 100) {
			ss_clickDuration = 100;
		} else {
			ss_clickDuration = duration;
		}
		ss_clickAnimator.setDuration(duration);
	}

	public void setTouchScale(float scale) {
		ss_scaleSmall = scale;
		ss_touchAnimator.setFloatValues(1.0f, ss_scaleSmall);
		ss_restoreAnimator.setFloatValues(ss_scaleSmall, 1.0f);
	}

	public void onReStore() {
		ss_touchAnimator.cancel();
		if (ss_view.getScaleX() != 1.0f && ss_scaleSmall != 1.0f) {
			// Uses the same proportional timing as the bounce, but based on ss_touchDuration. With
			// 300 and 0.94, a view at scale 0.97 restores in 150 ms.
			ss_restoreAnimator.setDuration((int)(ss_touchDuration * (1 - ss_view.getScaleX()) / (1 - ss_scaleSmall)));
			ss_restoreAnimator.setFloatValues(ss_view.getScaleX(), 1.0f);
			ss_restoreAnimator.start();
		} else {
			ss_view.setScaleX(1.0f);
			ss_view.setScaleY(1.0f);
		}
	}

	public abstract void onAnimationClick(View view);

	public void onTouch(View view) {

	}

	public void onRelease(View view) {

	}
}
