// Stand-in for AutoLayout's AutoRelativeLayout (com.zhy:autolayout, not on Maven Central): a RelativeLayout whose children's sizes stay as the layout gives them (in dp here).
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AutoRelativeLayout extends RelativeLayout
{
	public AutoRelativeLayout(Context context)
	{
		super(context);
	}

	public AutoRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new LayoutParams(getContext(), attrs);
	}

	public static class LayoutParams extends RelativeLayout.LayoutParams
	{
		public LayoutParams(Context c, AttributeSet attrs)
		{
			super(c, attrs);
		}

		public LayoutParams(int width, int height)
		{
			super(width, height);
		}
	}
}
