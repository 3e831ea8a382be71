/*
 * Paints bands in maskColor over every part of the view outside a rectangle, the mask, and can
 * tint the rectangle itself with a fading overlay. animateToRatio moves the rectangle linearly
 * over 250 ms to CameraLayoutUtils.getPreviewRect for the new ratio, then tells the listener.
 * overlayAlpha -1 means no overlay: flashOverlay, fadeOutOverlay and showBlackOverlay set or
 * animate it, and onDraw returns it to -1 after drawing it at 0.
 */
package com.elnenor.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import cn.garmevio.tianutils.DisplayUtils;

public class RatioMaskViewV2 extends View {
	private Paint paint;
	private int maskColor;
	/**
	 * Starts as the DisplayUtils screen size; getMask hands out this same object, which the
	 * animation changes in place.
	 */
	private Rect mask;
	private Rect startMask;
	/**
	 * Zero until onSizeChanged runs, so getBottomMaskHeight is negative before layout.
	 */
	private int viewHeight;
	private int viewWidth;
	private float ratio;
	/**
	 * -1 means no overlay; 0–255 is the alpha drawn over the mask.
	 */
	private int overlayAlpha;
	private int overlayColor;

	private RatioChangeListener ratioChangeListener;

	public RatioMaskViewV2(Context context) {
		this(context, null);
	}

	public RatioMaskViewV2(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RatioMaskViewV2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initFields();
	}

	private void initFields() {
		paint = new Paint();
		maskColor = 0xFFFFFFFF;
		overlayColor = -1;
		overlayAlpha = -1;
		mask = new Rect(0, 0, DisplayUtils.screenWidth, DisplayUtils.screenHeight);
		startMask = new Rect();
	}

	public void animateToRatio(float ratio) {
		this.ratio = ratio;
		// Snapshot so each frame interpolates from a fixed start, e.g. top 0 to 200 gives 100 at
		// process 0.5.
		this.startMask = new Rect(this.mask);
		final Rect targetRect = CameraLayoutUtils.getPreviewRect(ratio);

		ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float process = (float) animation.getAnimatedValue();
				int left = (int) (startMask.left + (targetRect.left - startMask.left) * process);
				int top = (int) (startMask.top + (targetRect.top - startMask.top) * process);
				int right = (int) (startMask.right + (targetRect.right - startMask.right) * process);
				int bottom = (int) (startMask.bottom + (targetRect.bottom - startMask.bottom) * process);
				mask.left = left;
				mask.top = top;
				mask.right = right;
				mask.bottom = bottom;
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Any overlay still showing is removed once the move ends.
				if (overlayAlpha >= 0) {
					overlayAlpha = -1;
					invalidate();
				}
				if (ratioChangeListener != null)
					ratioChangeListener.onRatioChanged(RatioMaskViewV2.this.ratio);
			}
		});
		animator.setInterpolator(new LinearInterpolator());
		animator.setDuration(250);
		animator.start();
	}

	public int getBottomMaskHeight() {
		return viewHeight - mask.bottom;
	}

	public int getBottomMaskTop() {
		return mask.bottom;
	}

	public Rect getMask() {
		return mask;
	}

	public int getTopMaskBottom() {
		return mask.top;
	}

	public int getTopMaskHeight() {
		return mask.top;
	}

	/**
	 * Setting alpha before start shows the overlay at full strength through the delay, then it
	 * fades to 0 over duration.
	 */
	public void flashOverlay(int color, long delay, long duration) {
		this.overlayColor = color;
		this.overlayAlpha = 255;
		ValueAnimator animator = ValueAnimator.ofInt(255, 0);
		animator.setInterpolator(new LinearInterpolator());
		animator.setStartDelay(delay);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				overlayAlpha = (int) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	/**
	 * Does nothing without an overlay, and otherwise always fades from 255, even when the overlay
	 * is already partly faded.
	 */
	public void fadeOutOverlay() {
		if (overlayAlpha < 0)
			return;
		ValueAnimator animator = ValueAnimator.ofInt(255, 0);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				overlayAlpha = (int) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.setDuration(200);
		animator.start();
	}

	public void showBlackOverlay() {
		overlayColor = Color.BLACK;
		overlayAlpha = 255;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Each band is drawn only where the mask lies inside the view; bands overlap at the
		// corners.
		if (mask.left > 0) {
			paint.reset();
			paint.setColor(maskColor);
			canvas.drawRect(0, 0, mask.left, viewHeight, paint);

		}
		if (mask.top > 0) {
			paint.reset();
			paint.setColor(maskColor);
			canvas.drawRect(0, 0, viewWidth, mask.top, paint);
		}

		if (mask.right < viewWidth) {
			paint.reset();
			paint.setColor(maskColor);
			canvas.drawRect(mask.right, 0, viewWidth, viewHeight, paint);
		}

		if (mask.bottom < viewHeight) {
			paint.reset();
			paint.setColor(maskColor);
			canvas.drawRect(0, mask.bottom, viewWidth, viewHeight, paint);
		}

		if (overlayAlpha >= 0) {
			paint.reset();
			paint.setColor(overlayColor);
			// setAlpha replaces the alpha part of overlayColor, so only its RGB is used.
			paint.setAlpha(overlayAlpha);
			canvas.drawRect(mask, paint);
			// Reaching 0 hides the overlay, so later draws skip it until a method sets it again.
			if (overlayAlpha == 0)
				overlayAlpha = -1;
		}
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	public void setOnRatioChangeListener(RatioChangeListener listener) {
		this.ratioChangeListener = listener;
	}

	public interface RatioChangeListener {
		void onRatioChanged(float ratio);
	}
}
