package com.elnenor.home;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Follows one drag of the home's panels from its down point. The first move fixes the direction
 * for the whole drag (1 right, 2 left, 3 down, 4 up) and every move reports the signed distance
 * from the down point along that axis. The release reports the direction again with how the drag
 * ended: 1 a fling along the direction, or a drag that covered that direction's threshold; 2 a
 * fling against it; 0 neither.
 */
public class TouchHelper
{
	public interface SizeProvider
	{
		int getLeftThreshold();

		int getRightThreshold();

		int getTopThreshold();

		int getBottomThreshold();
	}

	public interface SlideListener
	{
		void onSlide(float moveDis, int slideDirection);

		void onSlideEnd(int flingSlideDirection, int slidedDirection);
	}

	private final int minFlingVelocity;
	private SizeProvider sizeProvider;
	private SlideListener slideListener;
	private VelocityTracker velocityTracker;
	private float downX, downY;
	private int direction;

	public TouchHelper(Context context)
	{
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setSizeProvider(SizeProvider sizeProvider)
	{
		this.sizeProvider = sizeProvider;
	}

	public void setSlideListener(SlideListener slideListener)
	{
		this.slideListener = slideListener;
	}

	public void onTouchDown(MotionEvent ev)
	{
		downX = ev.getX();
		downY = ev.getY();
		direction = 0;
		if(velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.clear();
		velocityTracker.addMovement(ev);
	}

	public void handleTouch(MotionEvent ev)
	{
		if(velocityTracker != null)
		{
			velocityTracker.addMovement(ev);
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		switch(ev.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_MOVE:
				if(direction == 0)
				{
					direction = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 1 : 2) : (dy > 0 ? 3 : 4);
				}
				if(slideListener != null)
				{
					slideListener.onSlide(direction <= 2 ? dx : dy, direction);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				if(direction != 0 && slideListener != null)
				{
					slideListener.onSlideEnd(getEndType(direction <= 2 ? dx : dy), direction);
				}
				direction = 0;
				break;
		}
	}

	private int getEndType(float moveDis)
	{
		// Right and down are the positive directions of the axes.
		float sign = (direction == 1 || direction == 3) ? 1 : -1;
		float velocity = 0;
		if(velocityTracker != null)
		{
			velocityTracker.computeCurrentVelocity(1000);
			velocity = direction <= 2 ? velocityTracker.getXVelocity() : velocityTracker.getYVelocity();
		}
		if(velocity * sign <= -minFlingVelocity)
		{
			return 2;
		}
		if(velocity * sign >= minFlingVelocity || (sizeProvider != null && moveDis * sign >= getThreshold()))
		{
			return 1;
		}
		return 0;
	}

	private int getThreshold()
	{
		switch(direction)
		{
			case 1:
				return sizeProvider.getRightThreshold();
			case 2:
				return sizeProvider.getLeftThreshold();
			case 3:
				return sizeProvider.getBottomThreshold();
			default:
				return sizeProvider.getTopThreshold();
		}
	}
}
