package com.elnenor.edit.customView.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base of the drawn seek bars: holds the config, the current and last value and the listener,
 * turns touch events into onTouchDown/Move/Up and leaves the drawing to drawContent.
 *
 * @param <C> the config type the subclass draws from
 * @param <L> the listener type told about value changes
 */
public abstract class SemiFinishedSeekBar<C extends SeekBarConfigBase, L extends ValueChangeListener> extends View
{
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	protected final Matrix matrix = new Matrix();
	protected float currentValue;
	protected float lastValue;
	private C config;
	private L listener;
	private boolean eventLock;
	private float touchMaxValue = Float.NaN;
	private float touchMinValue = Float.NaN;

	public SemiFinishedSeekBar(Context context)
	{
		super(context);
	}

	public void setConfig(C config)
	{
		this.config = config;
	}

	public C getConfig()
	{
		return config;
	}

	public boolean hasConfig()
	{
		return config != null;
	}

	public void setValueChangeListener(L listener)
	{
		this.listener = listener;
	}

	public L getValueChangeListener()
	{
		return listener;
	}

	public boolean hasValueChangeListener()
	{
		return listener != null;
	}

	public float getCurrentValue()
	{
		return currentValue;
	}

	public float getLastValue()
	{
		return lastValue;
	}

	public void setSelectedValue(float value)
	{
		lastValue = currentValue;
		currentValue = value;
	}

	/** While locked (another view is being touched) the bar ignores touches. */
	public void setEventLock(boolean lock)
	{
		eventLock = lock;
	}

	/** Touch cannot move the value above this until clearTouchLimits. */
	public void setCanTouchMaxValue(float value)
	{
		touchMaxValue = value;
	}

	/** Touch cannot move the value below this until clearTouchLimits. */
	public void setCanTouchMinValue(float value)
	{
		touchMinValue = value;
	}

	public void clearTouchLimits()
	{
		touchMaxValue = Float.NaN;
		touchMinValue = Float.NaN;
	}

	/** A value computed from a touch, kept inside the touch limits. */
	protected float clampTouchValue(float value)
	{
		if(!Float.isNaN(touchMaxValue) && value > touchMaxValue)
		{
			value = touchMaxValue;
		}
		if(!Float.isNaN(touchMinValue) && value < touchMinValue)
		{
			value = touchMinValue;
		}
		return value;
	}

	/** Redraws with the current value. */
	public void refresh()
	{
		invalidate();
	}

	/** Drops decoded bitmaps; the base holds none. */
	public void releaseBitmaps()
	{
	}

	protected abstract void drawContent(Canvas canvas);

	protected void onTouchDown(MotionEvent event)
	{
	}

	protected void onTouchMove(MotionEvent event)
	{
	}

	protected void onTouchUp(MotionEvent event)
	{
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(!isEnabled() || eventLock)
		{
			return false;
		}
		switch(event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				if(getParent() != null)
				{
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				onTouchDown(event);
				return true;
			case MotionEvent.ACTION_MOVE:
				onTouchMove(event);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(getParent() != null)
				{
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				onTouchUp(event);
				return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		drawContent(canvas);
	}
}
