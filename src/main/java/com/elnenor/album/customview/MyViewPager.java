package com.elnenor.album.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import android.support.v4.view.ViewPager;

/**
 * A ViewPager whose swiping can be switched off (setScroll(false)), e.g. while the album is in
 * select mode; setCurrentItem still works.
 */
public class MyViewPager extends ViewPager
{
	private boolean scroll = true;

	public MyViewPager(Context context)
	{
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setScroll(boolean scroll)
	{
		this.scroll = scroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return scroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return scroll && super.onTouchEvent(ev);
	}
}
