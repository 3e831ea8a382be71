package com.elnenor.home.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * The round backing of the home page's camera button: a white disc with a light grey ring.
 */
public class CameraButtonDrawable extends GradientDrawable
{
	public CameraButtonDrawable(Context context)
	{
		setShape(OVAL);
		setColor(0xFFFFFFFF);
		float density = context.getResources().getDisplayMetrics().density;
		setStroke(Math.max(1, (int)(3 * density)), 0xFFDDDDDD);
	}
}
