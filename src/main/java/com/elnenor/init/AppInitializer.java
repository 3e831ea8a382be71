package com.elnenor.init;

import android.content.Context;

import cn.garmevio.tianutils.DisplayUtils;

/**
 * The page framework's start hook: AppSessionTracker calls it with the first activity of the
 * process, BaseFrameworkActivity with each framework activity after the integrity check. It
 * reads that activity's screen metrics (DisplayUtils), which every page lays itself out by,
 * whichever activity the app is entered through. The app's own initializer (ads, update
 * switches, resource caches: com.elnenor.booting.AppInitializer) is run by MainActivity once
 * the privacy policy is agreed, not from here.
 */
public class AppInitializer
{
	public static void init(Context context)
	{
		if(context == null)
		{
			return;
		}
		DisplayUtils.init(context);
	}
}
