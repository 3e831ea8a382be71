/*
 * Parses a hex color string and returns it with its alpha replaced by the given value, where -1
 * means opaque.
 */
package com.elnenor.edit.widget.color;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * 解析颜色字符串并替换透明度，alpha 为 -1 时不透明
 */

public class ColorParser
{
	public static int toArgb(String colorStr, int alpha)
	{
		if(TextUtils.isEmpty(colorStr) ||
				colorStr.length() < 6)
		{
			return 0;
		}
		// Lengths other than 7 or 9 get a '#' prefix, after keeping only the last 8 characters;
		// "ff0000" becomes "#ff0000".
		if(colorStr.length() != 7 && colorStr.length() != 9)
		{
			if(colorStr.length() > 8)
				colorStr = colorStr.substring(colorStr.length() - 8, colorStr.length());
			colorStr = "#" + colorStr;
		}
		int color = Color.parseColor(colorStr);
		if(alpha == -1)
		{
			alpha = 0xff;
		}
		color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));

		return color;
	}
}
