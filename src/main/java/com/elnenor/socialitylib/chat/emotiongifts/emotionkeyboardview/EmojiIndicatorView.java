/*
 * An indicator view for the emotion keyboard, built on LinearLayout. Each constructor ends in the
 * three-argument one, which keeps the context and converts the two dot sizes from dp to pixels
 * once.
 */
package com.elnenor.socialitylib.chat.emotiongifts.emotionkeyboardview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.dialog.ViewUtils;

/**
 * 表情键盘的指示器
 */
public class EmojiIndicatorView extends LinearLayout
{
	private int smallPx, largePx;
	/**
	 * Sizes are in dp. The constructor turns them into smallPx and largePx, so changing them later
	 * has no effect on the pixel values.
	 */
	private int smallSize = 6;
	private int largeSize = 15;
	private Context context;

	
	public EmojiIndicatorView(Context context)
	{
		this(context, null);
	}
	
	public EmojiIndicatorView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public EmojiIndicatorView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.context = context;
		
		smallPx = ViewUtils.dpToPx(context, smallSize);
		largePx = ViewUtils.dpToPx(context, largeSize);
	}
}
