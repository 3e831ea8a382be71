package com.elnenor.init;

import android.content.Context;

import cn.garmevio.tianutils.FileUtils2;

/**
 * The page framework's start hook (AppSessionTracker on the first activity, BaseFrameworkActivity
 * after the integrity check). It runs the app's initializer (ads, update switches, resource
 * caches: com.elnenor.booting.AppInitializer) once per process, and not before the user has
 * agreed to the privacy policy.
 */
public class AppInitializer
{
	private static boolean done;

	public static synchronized void init(Context context)
	{
		if(done || context == null || !FileUtils2.isPrivacyAgreed())
		{
			return;
		}
		done = true;
		com.elnenor.booting.AppInitializer.init(context.getApplicationContext());
	}
}
