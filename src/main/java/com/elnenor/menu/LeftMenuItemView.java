/*
 * Builds one horizontal menu row: a square thumbnail, then a single line of text that ellipsizes
 * at the end, plus a tip icon that is added only the first time it is shown. Sizes come from
 * DimenUtils scaling, so the row follows the screen size.
 */
package com.elnenor.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.FileUtils;
import com.bumptech.glide.Glide;

public class LeftMenuItemView extends LinearLayout
{
	private ImageView thumbView;
	private TextView textView;
	private ImageView socialTipView;
	public LeftMenuItemView(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);
		initViews(context);
	}

	private void initViews(Context context)
	{
		thumbView = new ImageView(context);
		LayoutParams params = new LayoutParams(DimenUtils.scaleWidth(105), DimenUtils.scaleWidth(105));
		params.leftMargin = DimenUtils.scaleWidth(72);
		params.gravity = Gravity.CENTER_VERTICAL;
		addView(thumbView, params);

		textView = new TextView(context);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setSingleLine(true);
		textView.setTextColor(0xff333333);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = DimenUtils.scaleWidth(78);
		params.gravity = Gravity.CENTER_VERTICAL;
		addView(textView, params);
	}

	/**
	 * Accepts a drawable resource id, a Bitmap that is not recycled, or a path string; null or any
	 * other type leaves the current image unchanged.
	 */
	public void setThumb(Object thumb)
	{
		if(thumb != null && thumbView != null)
		{
			if(thumb instanceof Integer)
			{
				thumbView.setImageResource(((Integer)thumb).intValue());
			}
			else if(thumb instanceof Bitmap && !((Bitmap)thumb).isRecycled())
			{
				thumbView.setImageBitmap((Bitmap)thumb);
			}
			else if(thumb instanceof String)
			{
				String path = (String)thumb;
				// A string loads through Glide only if it names an existing file or starts with
				// http; any other string is ignored.
				if(FileUtils.isFileExists(path) || path.startsWith("http"))
				{
					Glide.with(getContext()).asBitmap().load(thumb).into(thumbView);
				}
			}
		}
	}

	public void setText(String text)
	{
		// Empty text leaves the previous text in place, so a recycled row keeps its old label.
		if(!TextUtils.isEmpty(text) && textView != null)
		{
			textView.setText(text);
		}
	}

	/**
	 * Showing the tip creates it on first use; hiding uses GONE so it takes no space, and hiding
	 * before any tip exists does nothing.
	 */
	public void setSocialTipVisible(boolean visible)
	{
		if(visible)
		{
			addSocialTip();
		}
		if(socialTipView != null)
		{
			socialTipView.setVisibility(visible ? VISIBLE : GONE);
		}
	}

	private void addSocialTip()
	{
		// The null check stops repeated calls from adding a second tip view.
		if(socialTipView == null)
		{
			socialTipView = new ImageView(getContext());
			socialTipView.setImageResource(R.drawable.ic_home_social_new_tip);
			LayoutParams params = new LayoutParams(DimenUtils.scaleWidth(59), DimenUtils.scaleHeight(34));
			params.leftMargin = DimenUtils.scaleWidth(36);
			params.gravity = Gravity.CENTER_VERTICAL;
			addView(socialTipView, params);
		}
	}
}
