package com.elnenor.setting;

import android.content.Context;

/** The legacy entry to the app's settings: the one {@link SettingInfo} and its saving. */
public class SettingInfoMgr
{
	public static SettingInfo GetSettingInfo(Context context)
	{
		return SettingStorage.getSettings();
	}

	public static void Save(Context context)
	{
		SettingStorage.getInstance().commit(context);
	}
}
