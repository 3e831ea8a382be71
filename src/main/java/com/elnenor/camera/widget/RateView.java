package com.elnenor.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal rate bar of `count` points whose zero point is `zeroIndex`; the selector follows the
 * finger. The listener gets the selector's offset from the zero point as a share of the way to the
 * bar's end (-1..1) and why: 0 a drag started, 2 it moved (only with setIsMoveCallback(true)), 1
 * it was released, 3 cancelled. In mode 0 the selector snaps to the nearest point on release, in
 * mode 1 it stays where it was let go. setMinX/setMaxX mark a reached limit at such an offset;
 * -110, far off the bar, marks none.
 */
public class RateView extends View
{
	private final int viewWidth;
	private final int viewHeight;
	private final int paddingLeft;
	private final int paddingRight;
	private final int count;
	private final int zeroIndex;
	private final int selectorSize;

	private float selectorX;//选中点中心
	private float minX = -110;
	private float maxX = -110;
	private int mode;
	private boolean uiLocked;
	private boolean moveCallback;
	private OnRateChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RateView(Context context, int width, int height, int paddingLeft, int paddingRight, int count, int zeroIndex, int currentIndex, int selectorSize)
	{
		super(context);
		this.viewWidth = width;
		this.viewHeight = height;
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.count = count;
		this.zeroIndex = zeroIndex;
		this.selectorSize = selectorSize;
		restRateView(currentIndex);
	}

	private float getPointX(int index)
	{
		return paddingLeft + (viewWidth - paddingLeft - paddingRight) * index / (float)(count - 1);
	}

	/** The selector's offset from the zero point as a share of the way to that side's end. */
	private float getPercent()
	{
		float zero = getPointX(zeroIndex);
		float end = selectorX >= zero ? getPointX(count - 1) : getPointX(0);
		return end == zero ? 0 : (selectorX - zero) / Math.abs(end - zero);
	}

	private float getXOfPercent(float percent)
	{
		float zero = getPointX(zeroIndex);
		return zero + percent * Math.abs((percent >= 0 ? getPointX(count - 1) : getPointX(0)) - zero);
	}

	public void restRateView(int index)
	{
		selectorX = getPointX(index);
		invalidate();
	}

	public void setUILock(boolean lock)
	{
		uiLocked = lock;
	}

	public void setIsMoveCallback(boolean isCall)
	{
		moveCallback = isCall;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setOnLineListener(OnRateChangeListener listener)
	{
		this.listener = listener;
	}

	public void setMinX(float percent)
	{
		minX = percent;
	}

	public void setMaxX(float percent)
	{
		maxX = percent;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cy = viewHeight / 2f;
		paint.setColor(0x80FFFFFF);
		paint.setStrokeWidth(2);
		canvas.drawLine(getPointX(0), cy, getPointX(count - 1), cy, paint);
		for(int i = 0; i < count; i++)
		{
			paint.setColor(i == zeroIndex ? Color.WHITE : 0xB0FFFFFF);
			canvas.drawCircle(getPointX(i), cy, i == zeroIndex ? selectorSize / 6f : selectorSize / 10f, paint);
		}
		// 到达最小/最大值的位置
		paint.setColor(0xFFFF4D4D);
		if(minX > -100)
		{
			float x = getXOfPercent(minX);
			canvas.drawLine(x, cy - selectorSize / 2f, x, cy + selectorSize / 2f, paint);
		}
		if(maxX > -100)
		{
			float x = getXOfPercent(maxX);
			canvas.drawLine(x, cy - selectorSize / 2f, x, cy + selectorSize / 2f, paint);
		}
		paint.setColor(0xFF32BEA0);
		canvas.drawCircle(selectorX, cy, selectorSize / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(uiLocked)
		{
			return true;
		}
		float x = Math.max(getPointX(0), Math.min(getPointX(count - 1), event.getX()));
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				selectorX = x;
				invalidate();
				if(listener != null) listener.onChange(this, getPercent(), 0);
				break;
			case MotionEvent.ACTION_MOVE:
				selectorX = x;
				invalidate();
				if(listener != null && moveCallback) listener.onChange(this, getPercent(), 2);
				break;
			case MotionEvent.ACTION_UP:
				selectorX = x;
				if(mode == 0)
				{
					int index = Math.round((x - paddingLeft) / (viewWidth - paddingLeft - paddingRight) * (count - 1));
					selectorX = getPointX(index);
				}
				invalidate();
				if(listener != null) listener.onChange(this, getPercent(), 1);
				break;
			case MotionEvent.ACTION_CANCEL:
				if(listener != null) listener.onChange(this, getPercent(), 3);
				break;
		}
		return true;
	}

	public interface OnRateChangeListener
	{
		/**
		 * @param percent 选中点离零点的偏移, -1..1
		 * @param why     0 开始, 2 移动中, 1 松开, 3 取消
		 */
		default void onChange(RateView view, float percent, int why) {}

		/** The old video editor's form (BottomView's skin bar: a rate and its level); this bar calls onChange only. */
		default void onRateChanged(RateView view, int rate, int level) {}

		default void onRateSelected(RateView view, int rate) {}
	}
}
