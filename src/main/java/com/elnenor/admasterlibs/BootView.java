/*
 * Builds a vertical stack where the creative image takes all height left over, through weight 1,
 * and the callback's bottom view sits under it. Each showAd rebuilds the stack and keeps the
 * callback that image taps and release report to. release reports the end once, then drops the
 * callback.
 */
package com.elnenor.admasterlibs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Shows one boot ad creative (a local image file path) above the bottom bar the callback builds;
 * a tap on the creative reports onAdClick.
 */
public class BootView extends LinearLayout
{
	public interface Callback
	{
		View createBottomView(Context context);

		void onAdClick();

		void onAdEnd(int cause);
	}

	protected ImageView adImage;
	protected Callback callback;

	public BootView(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
	}

	public void showAd(String adm, boolean fullBottom, boolean dspMode, Callback cb)
	{
		callback = cb;
		removeAllViews();
		adImage = new ImageView(getContext());
		adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// A missing or undecodable file leaves the image empty, but it is still laid out and
		// clickable.
		if(adm != null && new File(adm).exists())
		{
			Bitmap bmp = BitmapFactory.decodeFile(adm);
			if(bmp != null) adImage.setImageBitmap(bmp);
		}
		adImage.setOnClickListener(v -> {
			if(callback != null) callback.onAdClick();
		});
		addView(adImage, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		View bottom = cb != null ? cb.createBottomView(getContext()) : null;
		if(bottom != null)
		{
			// Detaches the bottom view from a FrameLayout parent first, because addView throws
			// when the child already has a parent.
			if(bottom.getParent() instanceof FrameLayout) ((FrameLayout)bottom.getParent()).removeView(bottom);
			// With fullBottom the bar is a sixth of the screen height (2400 px gives 400 px);
			// otherwise it wraps its content.
			addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, fullBottom ? getResources().getDisplayMetrics().heightPixels / 6 : LayoutParams.WRAP_CONTENT));
		}
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void release()
	{
		if(callback != null)
		{
			callback.onAdEnd(0);
			callback = null;
		}
		removeAllViews();
	}
}
