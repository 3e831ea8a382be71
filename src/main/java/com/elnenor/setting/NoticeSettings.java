package com.elnenor.setting;

import android.content.Context;

/** The settings older pages reach under this name: the one {@link SettingInfo} of the app. */
public class NoticeSettings
{
	public static SettingInfo getInstance(Context context)
	{
		return SettingStorage.getSettings();
	}

	public static SettingInfo getInstance()
	{
		return SettingStorage.getSettings();
	}

	public static SettingInfo from(Context context)
	{
		return SettingStorage.getSettings();
	}

	public static SettingInfo getSettingInfo(Context context)
	{
		return SettingStorage.getSettings();
	}

	public static SettingInfo getCachedSettingInfo()
	{
		return SettingStorage.getSettings();
	}

	public static SettingInfo getCurrent()
	{
		return SettingStorage.getSettings();
	}
}
