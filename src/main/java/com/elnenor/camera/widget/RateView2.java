/*
 * Draws a horizontal selector of count circles, each a fixed step larger than the one before,
 * spaced evenly between the paddings. A theme-colored thumb circle of the largest radius is drawn
 * at the selection. setCountAndIndex derives the spacing and the thumb position and runs during
 * construction. Touches are clamped to the row, mapped to a slot, and reported to the listener
 * with a phase code. The thumb follows the finger while pressed and snaps to the chosen slot on
 * release. While setUILock(true) is in effect, touches are consumed without any change.
 */
package com.elnenor.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import app.theme.ThemeColors;

import com.elnenor.utils.DimensionScaler;

public class RateView2 extends View
{

	private Context context;

	private Paint  paint;
	private int    width;
	private int    height;
	/**
	 * Vertical center shared by every circle and the thumb.
	 */
	float centerY;

	/**
	 * 属性R
	 */
	private int    minRadius;
	private int    maxRadius;
	private int    itemGap;
	private int    itemSpacing;
	private int    paddingLeft;
	private int    paddingRight;

	/**
	 * 数据
	 */
	private int    count;
	private int    selectedIndex = 0;

	/**
	 * condition
	 */
	private boolean uiLocked     = false;
	private float   thumbX;
	private int     thumbRadius;

	private OnChangeListener listener;

	public RateView2(Context context, int width, int height, int paddingLeft, int paddingRight,
	                 int count, int selectedIndex)
	{
		super(context);
		this.context = context;
		this.width = width;
		this.height = height;
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.count = count;
		this.selectedIndex = selectedIndex;
		init();

	}

	private int getRadius(int index)
	{
		// Radii grow linearly, e.g. base 11 and step 4 (before scaling) give 11, 15, 19, 23 for
		// indices 0 to 3.
		return minRadius + itemGap * index;
	}

	private void init()
	{
		minRadius = DimensionScaler.fitHeight1080(11);
		itemGap = DimensionScaler.fitHeight1080(4);

		paint = new Paint();
		paint.setAntiAlias(true);
		centerY = height / 2f;

		setCountAndIndex(count, selectedIndex);
	}

	private void updateSelection(float touchX)
	{
		for (int i = 0; i < count; i++)
		{
			// The boundary between slots lies halfway to the next center. The first slot whose
			// boundary lies beyond touchX wins, and if none does, selectedIndex is left unchanged.
			if (touchX < getItemX(i) + itemSpacing / 2f)
			{
				selectedIndex = i;
				break;
			}
		}
	}

	public float getItemX(int index)
	{
		// Offsetting by minRadius puts the first, smallest circle's left edge on paddingLeft.
		return paddingLeft + minRadius + itemSpacing * index;
	}

	public void setCountAndIndex(int count, int selectedIndex)
	{
		this.selectedIndex = selectedIndex;
		this.count = count;
		int lastIndex = count - 1;
		maxRadius = getRadius(lastIndex);
		// count must be at least 2, since lastIndex is the divisor. Example: width 500, paddings
		// 20 and 20, count 5, minRadius 11 give maxRadius 27 and spacing (500 − 40 − 11 − 27) / 4
		// = 105 after integer division.
		itemSpacing = (width - paddingLeft - paddingRight - minRadius - maxRadius) / lastIndex;

		thumbX = getItemX(selectedIndex);
	}


	@Override
	protected void onDraw(Canvas canvas)
	{
		paint.setColor(0xff3b3b3b);
		for (int i = 0; i < count; i++)
		{
			float radius  = getRadius(i);
			canvas.drawCircle(getItemX(i), centerY, radius, paint);
		}


		paint.setColor(ThemeColors.getMutedColor());
		// The thumb always uses the largest radius, whatever slot is selected.
		canvas.drawCircle(thumbX, centerY, maxRadius, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (uiLocked)
		{
			return true;
		}

		float touchX = event.getX();

		// touchX is clamped to the first and last centers plus maxRadius. maxRadius is subtracted
		// again below, so the x that is used lies between those two centers.
		if (touchX < getItemX(0) + maxRadius)
		{
			touchX = getItemX(0) + maxRadius;
		}
		else if (touchX > getItemX(count - 1) + maxRadius)
		{
			touchX = getItemX(count - 1) + maxRadius;
		}

		switch (event.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				updateSelection(touchX - maxRadius);
				// thumbRadius is the selected slot's radius and is only reported to the listener;
				// the thumb is drawn with maxRadius.
				thumbRadius = getRadius(selectedIndex);
				// While moving, the thumb tracks the finger between slots instead of snapping.
				thumbX = touchX - maxRadius;
				invalidate();

				if (listener != null)
				{
					listener.onValueChanged(selectedIndex, thumbRadius,
							2);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				updateSelection(touchX - maxRadius);
				thumbRadius = getRadius(selectedIndex);
				// On release or cancel, the thumb snaps to the chosen slot's center.
				thumbX = getItemX(selectedIndex);
				invalidate();

				if (listener != null)
				{

					listener.onValueChanged(selectedIndex, thumbRadius,
							1);
				}
				break;
			case MotionEvent.ACTION_DOWN:
				updateSelection(touchX - maxRadius);
				thumbRadius = getRadius(selectedIndex);
				thumbX = touchX - maxRadius;
				invalidate();

				if (listener != null)
				{
					listener.onValueChanged(selectedIndex, thumbRadius,
							0);
				}
				break;
		}
		// Every event is consumed, including locked ones, so the rest of the gesture keeps coming
		// to this view.
		return true;
	}

	public void setOnChangeLitener(OnChangeListener listener)
	{
		this.listener = listener;
	}

	public void setUILock(boolean lock)
	{
		this.uiLocked = lock;
	}

	public interface OnChangeListener
	{
		/**
		 * isMove is 0 on down, 2 on move, and 1 on up, cancel or outside.
		 */
		void onValueChanged(int index, int radius, int isMove);
	}
}
