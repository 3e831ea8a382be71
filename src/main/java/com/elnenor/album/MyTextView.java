/*
 * A TextView that stores whether it may trigger a click, with setCanTriggerClickEvent saving the
 * flag and switching the text to the active or inactive color, and canTriggerClickEvent reporting
 * the saved flag.
 */
package com.elnenor.album;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.widget.TextView;

/**
 * 自定义TextView
 */
public class MyTextView extends TextView
{
	//是否允许触发点击事件
	private boolean canTriggerClick;
	//可用的状态
	private int activeColor = Color.WHITE;
	//不可用时候的状态
	private int inactiveColor = Color.WHITE;

	/**
	 * Both colors stay at their white defaults with this constructor, so toggling the flag changes
	 * nothing visible.
	 */
	public MyTextView(Context context)
	{
		super(context);
	}

	public MyTextView(Context context, @ColorInt int activeColor, @ColorInt int inactiveColor)
	{
		super(context);
		this.activeColor = activeColor;
		this.inactiveColor = inactiveColor;
	}

	/**
	 * The color is applied only when this is called; until then the flag is false and the text
	 * keeps its default color.
	 */
	public void setCanTriggerClickEvent(boolean canTriggerClick)
	{
		this.canTriggerClick = canTriggerClick;
		if(this.canTriggerClick)
		{
			this.setTextColor(activeColor);
		}
		else
		{
			this.setTextColor(inactiveColor);
		}
	}

	public boolean canTriggerClickEvent()
	{
		return canTriggerClick;
	}
}
