package com.elnenor.config;

import android.content.Context;
import android.text.TextUtils;

import app.config.AppConfig;

import com.elnenor.home.info.AppConfigInfo;
import com.elnenor.utils.ServerJsonUtil;

/**
 * Fetches the app config (home screens, share texts, unlocks, face-SDK expiry) from the config
 * server. Blocking: call it off the main thread.
 */
public class AppConfigProvider
{
	/**
	 * null when the server cannot be reached or answers with nothing readable.
	 */
	public static AppConfigInfo getAppConfigInfo(Context context)
	{
		AppConfig appConfig = AppConfig.getInstance(context);
		String json = ServerJsonUtil.getJsonSimple(appConfig.getConfigUrl(), appConfig.getChannel(), appConfig.getAppVersion(), null);
		if(TextUtils.isEmpty(json))
		{
			return null;
		}
		return AppConfigInfo.decodeAppConfigInfo(context, json);
	}
}
