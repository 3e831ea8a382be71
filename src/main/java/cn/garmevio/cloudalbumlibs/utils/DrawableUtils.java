/*
 * Builds press-state drawables from colors or drawable resources, and sets a view background by
 * calling the method that matches the SDK level.
 */
package cn.garmevio.cloudalbumlibs.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.View;

public class DrawableUtils
{
	public static Drawable pressColorDrawable(@ColorInt int enabledColor,
	                                          @ColorInt int pressedColor)
	{
		StateListDrawable drawable = new StateListDrawable();
		// Pressed is added before enabled because StateListDrawable uses the first entry that
		// matches, and a pressed view is usually also enabled, so reversing them would hide the
		// pressed look.
		drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressedColor));

		// An enabledColor of 0 adds no enabled entry, so the drawable shows nothing while
		// unpressed.
		if(enabledColor != 0x0)
		{
			drawable.addState(new int[] { android.R.attr.state_enabled },
					new ColorDrawable(enabledColor));
		}

		return drawable;
	}

	public static Drawable pressBitmapDrawable(Context context,
	                                           @DrawableRes int enabledResId,
	                                           @DrawableRes int pressedResId)
	{
		// If either resource id is -1, no drawable is built and null is returned.
		if(enabledResId != -1 && pressedResId != -1)
		{
			StateListDrawable drawable = new StateListDrawable();
			Resources resources = context.getResources();
			drawable.addState(new int[] { android.R.attr.state_pressed }, resources.getDrawable(pressedResId));
			drawable.addState(new int[] { android.R.attr.state_enabled}, resources.getDrawable(enabledResId));
			return drawable;
		}

		return null;
	}

	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable drawable)
	{
		// setBackground exists from JELLY_BEAN (API 16); older versions fall back to the
		// deprecated setBackgroundDrawable.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			view.setBackground(drawable);
		} else
		{
			view.setBackgroundDrawable(drawable);
		}
	}
}
