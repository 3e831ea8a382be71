/*
 * Draws a filled circle with a halo that grows outward from it and fades, looping while the
 * animation runs. startAnimation creates the animator, or reuses it, and its update listener
 * recomputes the halo radius and alpha before each redraw. stopAnimation detaches and drops the
 * animator, so a later start builds a new one.
 */
package com.elnenor.edit.widget.portrait;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.theme.ThemeColors;
import com.elnenor.utils.DimensionScaler;

public class FacesTipsView extends View{
	private Paint circlePaint;
	private Paint haloPaint;
	private ValueAnimator animator;
	private int innerRadius = DimensionScaler.fitHeight1080(30);
	private int currentRadius = DimensionScaler.fitHeight1080(30);
	private int diameter = DimensionScaler.fitHeight1080(122);

	int colorA = ThemeColors.getMutedColor();
	int colorB = ThemeColors.getMutedColor();
	public FacesTipsView(Context context,int width,int rSize) {
		super(context);
		// The view is a square twice the width argument on each side, and both circles are centred
		// at its middle.
		this.diameter = width*2;
		this.currentRadius = rSize;
		this.innerRadius = rSize;
		initPaints();
	}

	private void initPaints() {
		circlePaint = new Paint();
		circlePaint.setColor(colorA);
		circlePaint.setAlpha(247);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.FILL);

		haloPaint = new Paint();
		haloPaint.setColor(colorB);
		haloPaint.setAntiAlias(true);
		haloPaint.setStyle(Paint.Style.FILL);
		invalidate();
	}

	/**
	 * 停止动画
	 */
	public void stopAnimation() {
		if (animator != null) {
			animator.removeAllUpdateListeners();
			animator.removeAllListeners();
			animator.cancel();
			animator = null;
		}
	}

	public void release() {
		stopAnimation();
	}

	public void startAnimation() {
		if (animator == null) {
			animator = ValueAnimator.ofFloat(0, 1);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.setDuration(1500);
			animator.addUpdateListener(updateListener);
		}
		if (!animator.isRunning()) {
			animator.start();
		}
	}

	private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float scale = (float) animation.getAnimatedValue();
			// The halo grows from innerRadius out to the view's edge while its alpha falls from
			// 255 to 0. With innerRadius 30 and diameter 122, a value of 0.5 gives radius 45 and
			// alpha 127.
			currentRadius = (int)(innerRadius + ((diameter/2 - innerRadius) * scale));
			haloPaint.setAlpha((int)(255 * (1.0f - scale)));
			invalidate();
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(diameter/2, diameter/2, currentRadius, haloPaint);
		canvas.drawCircle(diameter/2, diameter/2, innerRadius, circlePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size comes from diameter alone and the parent's measure specs are ignored.
		setMeasuredDimension(diameter,diameter);
	}


}
