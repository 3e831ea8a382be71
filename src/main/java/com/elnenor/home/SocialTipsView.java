/*
 * Draws a pink rounded pill with centred text, used as a count badge. setTipsText sizes the pill
 * to fit the text, and empty text leaves the view blank.
 */
package com.elnenor.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.elnenor.utils.DimenUtils;

public class SocialTipsView extends View
{
	private int textSize = 10;
	private int textColor = Color.WHITE;
	private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private int tipsHeight = DimenUtils.scaleSize(42);
	private int textWidth;
	private RectF bgRect = new RectF();
	private Rect textBounds = new Rect();
	private String tipsText;
	
	public SocialTipsView(Context context)
	{
		super(context);
	}
	
	public void updateTextStyle()
	{
		// Text size is in dp; call this before setTipsText, which measures text with this paint.
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.textSize, getContext().getResources().getDisplayMetrics()));
		textPaint.setColor(this.textColor);
	}
	
	public void setTipsText(String tips)
	{
		if(!TextUtils.isEmpty(tips) && textPaint != null)
		{
			tipsText = tips;
			// Width is the text width plus scaled padding of 16, with a minimum of scaled 42,
			// which equals the height, so short text produces a circle.
			textWidth = (int)(textPaint.measureText(tips) + DimenUtils.scaleWidth(16));
			if(textWidth <= DimenUtils.scaleWidth(42))
			{
				textWidth = DimenUtils.scaleWidth(42);
			}
			requestLayout();
		}
		else
		{
			// Empty text only triggers a redraw and keeps the previous width.
			tipsText = "";
			invalidate();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The specs are ignored, and the width stays 0 until text is set.
		setMeasuredDimension(textWidth, tipsHeight);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if(bgRect != null)
		{
			bgRect.set(0, 0, w, h);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(!TextUtils.isEmpty(tipsText) && bgRect != null)
		{
			int saveCanvas = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
			
			//背景矩形
			bgPaint.reset();
			bgPaint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
			bgPaint.setStyle(Paint.Style.FILL);
			bgPaint.setColor(0xffff4595);
			canvas.drawRoundRect(bgRect, DimenUtils.scaleWidth(21), DimenUtils.scaleWidth(21), bgPaint);
			
			float textX = (getMeasuredWidth() - textPaint.measureText(tipsText)) / 2;
			textPaint.getTextBounds(tipsText, 0, tipsText.length(), textBounds);
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			// The baseline centres the span from ascent to descent. With a height of 42, ascent
			// -10 and descent 3, it is (42 - 13) / 2 + 10 = 24.5.
			float textY = (getMeasuredHeight() - (fontMetrics.descent - fontMetrics.ascent)) / 2 - fontMetrics.ascent;
			canvas.drawText(tipsText, textX, textY, textPaint);
			
			canvas.restoreToCount(saveCanvas);
		}
		else if(tipsText == null || tipsText.equals(""))
		{
			canvas.drawColor(Color.TRANSPARENT);
		}
	}
}
