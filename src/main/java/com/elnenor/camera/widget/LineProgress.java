/*
 * Draws a horizontal progress bar as two round-capped lines along the vertical middle of a view
 * whose size is fixed by the constructor. The first line is a translucent track across the full
 * width, and the second is a theme-colored segment from the left edge to progressX. setProgress
 * maps a value in 0..maxValue onto that x position. It applies the value either at once or through
 * a 100 ms ValueAnimator that starts from currentProgress, so a new animated call continues from
 * wherever the previous one was cancelled.
 */
package com.elnenor.camera.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.theme.ThemeColors;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;

public class LineProgress extends View
{
	private int width;
	private int height;
	private float startX;
	private float startY;
	private float progressX;
	private float endY;
	private int strokeWidth;

	private Paint paint;

	private float maxValue = 100f;

	/**
	 * Last value written to progressX, whether jumped to or animated. It is the start value of the
	 * next animation.
	 */
	private float currentProgress;

	private float targetProgress;

	private ValueAnimator animator;

	public LineProgress(Context context, int width, int height)
	{
		super(context);
		this.width = width;
		this.height = height;
		initPaint();
	}

	private void drawTrack(Canvas canvas)
	{
		paint.setColor(getContext().getResources().getColor(R.color.black_25));
		canvas.drawLine(this.startX, this.startY, this.width, this.endY, paint);
	}

	private void drawProgress(Canvas canvas)
	{
		paint.setColor(ThemeColors.getMutedColor());
		canvas.drawLine(this.startX, this.startY, this.progressX, this.endY, paint);
	}

	private void initPaint()
	{
		strokeWidth = DimensionScaler.fitHeight1920Ratio(4);
		this.startX = 0.0F;
		this.progressX = 0.0F;
		// Both line ends share the same y, half the height, so the lines are horizontal; for
		// example, height 20 puts them at y 10.
		this.endY = height * 1.0F / 2.0F;
		this.startY = height * 1.0F / 2.0F;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(this.strokeWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setProgress(float progress, boolean withAnim)
	{
		if (withAnim)
		{
			targetProgress = progress;
			// The old animation is cancelled before the new one starts, so its later updates
			// cannot overwrite progressX.
			if (animator != null)
				animator.cancel();

			animator = ValueAnimator.ofFloat(currentProgress , targetProgress);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					float value = (float) animation.getAnimatedValue();
					// Maps the value onto pixels, e.g. value 50 with maxValue 100 and width 300
					// gives progressX 150.
					progressX = value / maxValue * width;
					currentProgress = value;
					invalidate();
				}
			});
			animator.setDuration(100);
			animator.start();
		}
		else
		{
			// A running animation is cancelled so it does not move the bar away from the value set
			// directly here.
			if (animator != null)
				animator.cancel();
			currentProgress = progress;
			progressX = progress / maxValue * width;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The track is drawn first so the progress segment paints over it.
		drawTrack(canvas);
		drawProgress(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The measure specs are ignored; the view always asks for the size given to the
		// constructor.
		setMeasuredDimension(width, height);
	}

	public void setMax(float maxValue)
	{
		// Only later setProgress calls use the new maximum; the current progressX is not
		// recomputed.
		this.maxValue = maxValue;
	}

	public void setSize(int strokeWidth)
	{
		this.strokeWidth = strokeWidth;
		// There is no invalidate here, so the new stroke width shows on the next redraw.
		paint.setStrokeWidth(strokeWidth);
	}
}
