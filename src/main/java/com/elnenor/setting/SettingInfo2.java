package com.elnenor.setting;

import android.content.Context;

/** The legacy entry to the app's settings under a second name: the one {@link SettingInfo}. */
public class SettingInfo2
{
	public static SettingInfo GetSettingInfo(Context context)
	{
		return SettingStorage.getSettings();
	}
}
