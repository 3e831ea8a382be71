/*
 * Loads an image URL into an ImageView with Glide, showing a placeholder drawable while the image
 * loads.
 */
package cn.garmevio.cloudalbumlibs.utils;

import android.content.Context;
import android.widget.ImageView;

import cn.garmevio.cloudalbumlibs.R;

import com.bumptech.glide.Glide;

public class ImageLoader
{
	private static final int sPlaceholder = R.drawable.cloudalbum_default_placeholder;

	/**
	 * Uses the library's default cloud album placeholder.
	 */
	public static void displayImage(Context context, String url, ImageView view)
	{
		displayImage(context, url, sPlaceholder, view);
	}

	public static void displayImage(Context context, String url, int placeholderResId, ImageView view)
	{
		Glide.with(context).load(url)
				.placeholder(placeholderResId).into(view);
	}
}
