/*
 * Draws a horizontal ruler of whole values 0..range that scrolls under a fixed centre mark, and
 * reports the value under the mark while the user drags it. Drags change currentValue through
 * setCurrentValue, which clamps the value and redraws. Only drags notify the listener. onDraw and
 * the touch code share the pixels-per-value from unitWidth.
 */
package com.elnenor.edit.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal ruler for the fine rotation of the clip page: values 0..range, a label every step,
 * the value under the centre mark is the current one. Dragging moves the ruler.
 */
public class ScaleAttached extends View
{
	public interface OnAttachedChangeListener
	{
		/**
		 * @param value the current value, 0..range
		 * @param range the ruler's range, so value - range / 2 is the offset from the centre
		 */
		void onAttachedChange(float value, int range);
	}

	private int range = 90;
	private int step = 10;
	/**
	 * Labels show v minus this value, so with the defaults the middle of 0..90 reads 0 and the
	 * ends read -45 and 45.
	 */
	private float centerValue = 45;
	private float currentValue = 45;
	private int textMargin;
	private float lastX;
	private OnAttachedChangeListener listener;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ScaleAttached(Context context)
	{
		super(context);
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(dp(1));
		markPaint.setColor(0xffff5a87);
		markPaint.setStrokeWidth(dp(2));
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		setTextSize(12);
	}

	private float dp(float v)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	public void setRange(int range)
	{
		this.range = range;
	}

	public void setStep(int step)
	{
		// A step of at least 1 keeps the v % step in onDraw from dividing by zero.
		this.step = Math.max(1, step);
	}

	public void setTextSize(int sp)
	{
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
	}

	public void setCenterValue(float value)
	{
		centerValue = value;
	}

	public void setTextColor(int color)
	{
		textPaint.setColor(color);
	}

	public void setCurrentValue(float value)
	{
		// Both setters and drags pass through here, so currentValue stays within 0..range.
		currentValue = Math.max(0, Math.min(range, value));
		invalidate();
	}

	public float getCurrentValue()
	{
		return currentValue;
	}

	public void setTextMargin(int margin)
	{
		textMargin = margin;
		requestLayout();
	}

	public void SetOnAttachedChangeListener(OnAttachedChangeListener listener)
	{
		this.listener = listener;
	}

	private float unitWidth()
	{
		// The view spans range + step values. With width 1000, range 90 and step 10, one value is
		// 10 px. Before layout the width is 0, and returning 1 keeps the touch code from dividing
		// by zero.
		return getWidth() > 0 ? getWidth() / (float)(range + step) : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Height covers the 12dp major tick plus its 2dp top offset and some slack, textMargin,
		// one line of text and a 4dp bottom gap.
		int h = (int)(dp(16) + textMargin + textPaint.getTextSize() + dp(4));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				// Keeps a scrolling parent from taking the horizontal drag; UP or CANCEL gives it
				// back.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - lastX;
				lastX = event.getX();
				// The value is subtracted so the ruler follows the finger: a 20 px drag to the
				// right at 10 px per value lowers the value by 2.
				setCurrentValue(currentValue - dx / unitWidth());
				if(listener != null)
				{
					// Setting the value in code never reaches the listener; only drags do.
					listener.onAttachedChange(currentValue, range);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float unit = unitWidth();
		float cx = getWidth() / 2f;
		float top = dp(2);
		for(int v = 0; v <= range; v++)
		{
			// currentValue sits at the centre x. With 10 px per value and current 45, v = 40 lands
			// 50 px left of the centre.
			float x = cx + (v - currentValue) * unit;
			if(x < 0 || x > getWidth())
			{
				continue;
			}
			// Every step-th value gets a long tick and a label; the others get a half-height tick.
			boolean major = v % step == 0;
			canvas.drawLine(x, top, x, top + (major ? dp(12) : dp(6)), linePaint);
			if(major)
			{
				// The cast truncates toward zero, which is exact for the whole-number v when
				// centerValue is whole.
				String label = String.valueOf((int)(v - centerValue));
				canvas.drawText(label, x, top + dp(12) + textMargin + textPaint.getTextSize(), textPaint);
			}
		}
		// The mark is drawn last, so it lies over the ticks at the centre.
		canvas.drawLine(cx, 0, cx, top + dp(14), markPaint);
	}
}
