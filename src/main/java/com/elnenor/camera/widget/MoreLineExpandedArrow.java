/*
 * Draws a stroked chevron as one path from a left base point to an apex at the horizontal center
 * and on to a right base point. progress in 0..1 sets how far the apex rises above the base line,
 * from a flat line at 0 to a shallow peak at 1. onSizeChanged places the base points. The path is
 * rebuilt there and in setProgress, and onDraw strokes it in a color interpolated between
 * startColor and endColor by progress.
 */
package com.elnenor.camera.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.elnenor.utils.DimensionScaler;

public class MoreLineExpandedArrow extends View
{
	private Paint paint;
	private Path  path;

	private Point startPoint;
	private Point endPoint;
	private Point apexPoint;

	private int arrowHeight;
	private int bottomMargin;

	private int startColor;
	private int endColor;


	private ArgbEvaluator colorEvaluator;

	@FloatRange(from = 0, to = 1)
	private float progress = 1f;

	public MoreLineExpandedArrow(Context context)
	{
		super(context);
		initPaint();
	}

	public MoreLineExpandedArrow(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		initPaint();
	}

	public MoreLineExpandedArrow(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	private int evaluateColor(float fraction)
	{
		return (int) colorEvaluator.evaluate(fraction, startColor, endColor);
	}

	private void initPaint()
	{
		// arrowHeight serves as the distance between the two base points and as the length that
		// the tangent of the angle is multiplied by to get the apex rise.
		arrowHeight = DimensionScaler.fitHeight1080(80);
		// bottomMargin is also the stroke width. Half the stroke lies below the base line, so the
		// base line sits a full stroke width above the bottom edge.
		bottomMargin = DimensionScaler.fitHeight1920Ratio(10);
		startColor = Color.WHITE;
		endColor = Color.WHITE;
		colorEvaluator = new ArgbEvaluator();
		paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setColor(startColor);
		paint.setStrokeWidth(bottomMargin);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);

		startPoint = new Point();
		endPoint = new Point();
		apexPoint = new Point();
		path = new Path();
	}

	private void computeApex(Point apexPoint)
	{
		// the arrow tip rises up to 16 degrees as progress goes to 1
		float angle = progress * 16;
		apexPoint.x = getWidth() / 2;
		// Example: with arrowHeight 80 and progress 1, tan(16°) ≈ 0.287 lifts the apex about 23 px
		// above the base line; progress 0.5 gives tan(8°) ≈ 0.141, about 11 px. The result is
		// truncated to an int.
		apexPoint.y = (int) (getHeight() - bottomMargin - (Math.tan(Math.toRadians(angle)) * arrowHeight));
	}

	private void updatePath()
	{
		path.reset();
		computeApex(apexPoint);
		path.moveTo(startPoint.x, startPoint.y);
		path.lineTo(apexPoint.x, apexPoint.y);
		path.lineTo(endPoint.x, endPoint.y);
	}

	public void setColors(int startColor, int endColor)
	{
		this.startColor = startColor;
		// Only stores the colors; they take effect at the next onDraw, which reads them on each
		// draw.
		this.endColor = endColor;
	}

	public void setProgress(@FloatRange(from = 0, to = 1) float progress)
	{
		// Out-of-range values are clamped, e.g. 1.3 becomes 1 and -0.2 becomes 0.
		if (progress < 0)
		{
			progress = 0;
		}
		else if (progress > 1)
		{
			progress = 1;
		}
		this.progress = progress;
		updatePath();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Color is computed on each draw from progress, e.g. at 0.5 it is halfway between the two
		// colors.
		paint.setColor(evaluateColor(progress));
		canvas.drawPath(path, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size computed by super.onMeasure is replaced at once with a fixed scaled size,
		// whatever the parent specs are.
		setMeasuredDimension(DimensionScaler.fitHeight1080(100), DimensionScaler.fitHeight1920Ratio(60));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The base points are centered on the width, e.g. w 100 and arrowHeight 80 give x 10 and x
		// 90.
		startPoint.x = (w - arrowHeight) / 2;
		startPoint.y = h - bottomMargin;
		endPoint.x = (w + arrowHeight) / 2;
		endPoint.y = h - bottomMargin;
		// This apex value is temporary: updatePath calls computeApex, which replaces it with the
		// progress-based height.
		apexPoint.x = w / 2;
		apexPoint.y = h / 2;


		updatePath();
	}
}
