/*
 * Draws a horizontal row of equal bars, one per carousel page, with the current page in solid
 * white and the rest in a resource color. Nothing is drawn for one page or fewer.
 */
package com.elnenor.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimenUtils;

public class IndicatorView extends View
{
	private int indicatorCount; //数目
	private int currentPosition; //当前位置
	private boolean roundRectEnabled; //是否为圆角
	private Paint paint;
	private int itemWidth;
	private int itemHeight;
	private int itemSpacing;
	private RectF itemRect;
	private int cornerRadius;
	
	public IndicatorView(Context context)
	{
		this(context, null);
	}
	
	public IndicatorView(Context context, @Nullable AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public IndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initPaint();
	}
	
	private void initPaint()
	{
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(getResources().getColor(R.color.white_30));
		
		itemRect = new RectF();
		itemWidth = DimenUtils.scaleWidth(35);
		itemHeight = DimenUtils.scaleWidth(6);
		itemSpacing = DimenUtils.scaleWidth(10);
	}
	
	public void setIsNeedDrawRoundRect(boolean isNeedDrawRoundRect)
	{
		this.roundRectEnabled = isNeedDrawRoundRect;
	}
	
	public void setIndicatorNums(int indicatorNums)
	{
		// The count changes the measured width, so a new layout is requested; a position change
		// only needs a redraw.
		this.indicatorCount = indicatorNums;
		requestLayout();
	}
	
	public void setCurrentPosition(int currentPosition)
	{
		this.currentPosition = currentPosition;
		invalidate();
	}
	
	public int getIndicatorSize()
	{
		return indicatorCount;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Width is n bars plus n - 1 gaps. For example, with scaled sizes of 35 and 10 and n = 3,
		// the width is 3*35 + 2*10 = 125; n = 0 gives -10, which is clamped to 0. The measure
		// specs are ignored.
		int width = itemWidth * indicatorCount + (indicatorCount - 1) * itemSpacing;
		itemRect.set(0, 0, itemWidth, itemHeight);
		setMeasuredDimension(Math.max(width, 0), itemHeight);
		
		cornerRadius = DimenUtils.scaleWidth(5);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(indicatorCount <= 1)
		{
			return;
		}
		
		for(int i = 0; i < indicatorCount; i++)
		{
			canvas.save();
			// Each bar is shifted by one bar width plus one gap per index; save and restore keep
			// the shifts from stacking.
			canvas.translate((itemWidth + itemSpacing) * i, 0);
			if(i == currentPosition)
			{
				paint.setColor(Color.WHITE);
			}
			else
			{
				paint.setColor(getResources().getColor(R.color.white_30));
			}
			if(roundRectEnabled)
			{
				canvas.drawRoundRect(itemRect, cornerRadius, cornerRadius, paint);
			}
			else
			{
				canvas.drawRect(itemRect, paint);
			}
			canvas.restore();
		}
	}
}
