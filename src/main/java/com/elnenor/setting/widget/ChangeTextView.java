/*
 * A text view that behaves as AppCompatTextView while also keeping a spacing value and the most
 * recent text passed through setText.
 */
package com.elnenor.setting.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ChangeTextView extends AppCompatTextView
{
	// 仅保存间距与文字，绘制时不使用
	private float spacing = 0f;
	private CharSequence text = "";

	public ChangeTextView(Context context)
	{
		super(context);
	}

	public ChangeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ChangeTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public float getSpacing()
	{
		return spacing;
	}

	public void setSpacing(float spacing)
	{
		this.spacing = spacing;
	}

	@Override
	public void setText(CharSequence text, BufferType type)
	{
		// Stored before delegating, so the field holds the same text the view was given.
		this.text = text;
		super.setText(text, type);
	}
}
