/*
 * Draws a row of nums dots with a 3dp radius and centres three radii apart, and fills the dot at
 * index current with the first colour. setNums re-measures and redraws; setCurrentSelectPos only
 * redraws, since the size does not change.
 */
package com.elnenor.edit.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Row of dots under a pager; the dot of the current page is filled with the accent colour.
 */
public class PagerIndicator extends View
{
	private int nums;
	private int current;
	private final float radius;
	private final float gap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PagerIndicator(Context context)
	{
		this(context, null);
	}

	public PagerIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		gap = radius * 3;
	}

	public void setNums(int nums)
	{
		this.nums = Math.max(0, nums);
		requestLayout();
		invalidate();
	}

	public void setCurrentSelectPos(int pos)
	{
		// Any int is stored; an index outside 0 to nums-1 matches no dot, so every dot draws in
		// the second colour.
		current = pos;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Each space between dots is gap minus one diameter, so the width is (3n-1) radii. With
		// r=6px and nums=4 that is 48+18=66px plus padding, which matches the last dot's right
		// edge in onDraw.
		int w = nums <= 0 ? 0 : (int)(nums * radius * 2 + (nums - 1) * (gap - radius * 2) + getPaddingLeft() + getPaddingRight());
		int h = (int)(radius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cy = getPaddingTop() + radius;
		for(int i = 0; i < nums; i++)
		{
			paint.setColor(i == current ? 0xffff5a87 : 0xffcccccc);
			canvas.drawCircle(getPaddingLeft() + radius + i * gap, cy, radius, paint);
		}
	}
}
