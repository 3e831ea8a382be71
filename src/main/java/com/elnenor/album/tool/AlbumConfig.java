package com.elnenor.album.tool;

import android.content.Context;

/**
 * The "new" marks of the legacy home and its left menu: new social data, a new strategy, the
 * social red dot (also shown on the settings button) and which tip icon the home uses. The
 * setters keep the value in the preferences file "album_config" too.
 */
public class AlbumConfig
{
	public static boolean hasNewSocialData;
	public static boolean hasNewStrategy;
	public static boolean showSocialNewTip;
	public static boolean showSocialRedDot;
	public static boolean useNewTipIcon;

	public static void setHasNewSocialData(Context context, boolean value)
	{
		hasNewSocialData = value;
		save(context, "has_new_social_data", value);
	}

	public static void setShowSocialRedDot(Context context, boolean value)
	{
		showSocialRedDot = value;
		save(context, "show_social_red_dot", value);
	}

	public static boolean isShowSettingRedDot()
	{
		return showSocialRedDot;
	}

	private static void save(Context context, String key, boolean value)
	{
		if(context == null) return;
		context.getSharedPreferences("album_config", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
	}
}
