package cn.garmevio.framework2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Site of an activity: it names the activity class that shows it. The site class travels in the
 * intent extra "framework2.site.class"; BaseFrameworkActivity.initSite builds the site from it
 * with the public no-arg constructor.
 */
public abstract class BaseActivitySite implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final String EXTRA_SITE_CLASS = "framework2.site.class";

	public abstract Class<? extends Activity> getActivityClass();

	/**
	 * Points the intent at the activity of siteClass and stores siteClass in it. A site that
	 * cannot be built leaves the intent's component as it was.
	 */
	public static void setClass(Intent intent, Context context, Class<? extends BaseActivitySite> siteClass)
	{
		if(intent == null || siteClass == null) return;
		try
		{
			BaseActivitySite site = siteClass.newInstance();
			Class<? extends Activity> activityClass = site.getActivityClass();
			if(activityClass != null && context != null)
			{
				intent.setClass(context, activityClass);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		intent.putExtra(EXTRA_SITE_CLASS, siteClass);
	}
}
