/*
 * Builds a vertical button with an icon above a centred, black 11sp label, spaced by labelMargin
 * pixels. The icon swaps between the two drawables given at construction, and the setters restyle
 * the label's text, size, colour and weight.
 */
package com.elnenor.edit.customView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Share target button: an icon over a label. The icon switches between a normal and a highlighted
 * drawable; labelMargin is the gap between icon and label in px.
 */
public class SharePageButton extends LinearLayout
{
	private final ImageView icon;
	private final TextView label;
	private final int normalRes;
	private final int highlightRes;

	public SharePageButton(Context context, int normalRes, int highlightRes, int labelMargin)
	{
		super(context);
		this.normalRes = normalRes;
		this.highlightRes = highlightRes;
		setOrientation(VERTICAL);
		// Centres both children across the button's width.
		setGravity(Gravity.CENTER_HORIZONTAL);

		icon = new ImageView(context);
		icon.setImageResource(normalRes);
		addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		label = new TextView(context);
		label.setTextColor(Color.BLACK);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		label.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The gap lives on the label's top margin, so the icon sits flush at the top.
		lp.topMargin = labelMargin;
		addView(label, lp);
	}

	public void setLabel(String text)
	{
		label.setText(text);
	}

	public void setLabelSize(int sp)
	{
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
	}

	public void setLabelColor(int color)
	{
		label.setTextColor(color);
	}

	public void setLabelBold(boolean bold)
	{
		label.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
	}

	public void setHighlighted(boolean highlighted)
	{
		// This swaps back to one of the two constructor drawables, replacing any icon set through
		// setImageResource.
		icon.setImageResource(highlighted ? highlightRes : normalRes);
	}

	public void setImageResource(int res)
	{
		// Sets an icon outside the normal/highlight pair; the next setHighlighted call overrides
		// it.
		icon.setImageResource(res);
	}

	public void setScaleType(ImageView.ScaleType scaleType)
	{
		icon.setScaleType(scaleType);
	}
}
