/*
 * A transparent, parent-filling view that records in static fields the largest width and height it
 * has been measured at, so the static getters can report the usable area. Until a measurement has
 * happened, the getters fall back to the display helper's screen size, with the status bar height
 * added to the height.
 */
package com.elnenor.vlog.previewedit.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.tianutils.DisplayUtils;

public class WHView extends View
{
	public static float screenWidth = 0;
	public static float screenHeight = 0;

	public static float getViewWidth()
	{
		if(screenWidth == 0)
		{
			return DisplayUtils.screenWidth;
		}
		else
		{
			return screenWidth;
		}
	}

	public static float getViewHeight(Context context)
	{
		if(screenHeight == 0)
		{
			return DisplayUtils.screenHeight + DisplayUtils.getStatusBarHeight(context);
		}
		else
		{
			int sub = 0;
			if(DisplayUtils.hasNavigationBar)
			{
				sub = DisplayUtils.getNavigationBarHeight(context);
			}
			// Once measured, the navigation bar height is subtracted when one is present; e.g. a
			// measured 2340 with a 126 bar gives 2214.
			return screenHeight - sub;
		}
	}

	public WHView(Context context)
	{
		super(context);
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	public void attachTo(ViewGroup parent)
	{
		final int w = ViewGroup.LayoutParams.MATCH_PARENT;
		final int h = ViewGroup.LayoutParams.MATCH_PARENT;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(w, h);
		parent.addView(this, lp);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// The stored values only grow, so a later, smaller measurement never shrinks them.
		if(w > screenWidth) screenWidth = w;
		if(h > screenHeight) screenHeight = h;
	}
}
