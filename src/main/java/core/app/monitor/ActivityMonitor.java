package core.app.monitor;

import android.app.Activity;

import app.common.ui.SystemBarHelper;

/**
 * System-bar handling of an activity for its lifetime: register stores the bar mode
 * (SystemBarHelper bits), attachListener puts the status bar look on the window, bind the
 * navigation bar look; the reverse calls drop the activity again.
 */
public class ActivityMonitor
{
	public static void register(Activity activity, int mode)
	{
		SystemBarHelper.setMode(activity, mode);
	}

	public static void attachListener(Activity activity)
	{
		SystemBarHelper.applyStatusBar(activity);
	}

	public static void bind(Activity activity)
	{
		SystemBarHelper.applyNavigationBar(activity);
	}

	public static void unregister(Activity activity)
	{
		SystemBarHelper.clear(activity);
	}

	public static void detachListener(Activity activity)
	{
	}

	public static void unbind(Activity activity)
	{
	}
}
