/*
 * Stores a per-activity bit mask of system-bar choices and later applies it to the activity's
 * window. A caller must setMode before calling applyStatusBar or applyNavigationBar, because those
 * read the stored mask. The mask map is shared static state, guarded by the class lock.
 */
package app.common.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.WeakHashMap;

/**
 * Status and navigation bar look of an activity. The mode is a set of bits:
 * 1 transparent status bar, 2 transparent navigation bar, 4 content under the status bar,
 * 8 content under the navigation bar. setMode stores it; the apply calls put it on the window.
 */
public class SystemBarHelper
{
	public static final int TRANSPARENT_STATUS = 1;
	public static final int TRANSPARENT_NAVIGATION = 2;
	public static final int LAYOUT_STATUS = 4;
	public static final int LAYOUT_NAVIGATION = 8;

	/**
	 * Weak keys let a destroyed activity be garbage-collected without an explicit clear.
	 */
	private static final WeakHashMap<Activity, Integer> modes = new WeakHashMap<>();

	public static synchronized void setMode(Activity activity, int mode)
	{
		// A null activity is ignored rather than stored.
		if(activity != null) modes.put(activity, mode);
	}

	public static synchronized int getMode(Activity activity)
	{
		Integer m = modes.get(activity);
		// An activity that was never set, or was cleared, reads as 0, so the apply calls add no
		// flags and leave the bar colour unchanged.
		return m != null ? m : 0;
	}

	public static synchronized void clear(Activity activity)
	{
		modes.remove(activity);
	}

	public static void applyStatusBar(Activity activity)
	{
		Window window = activity != null ? activity.getWindow() : null;
		// Below API 21 nothing is done, since the transparent bar colour calls do not exist there.
		if(window == null || Build.VERSION.SDK_INT < 21) return;
		int mode = getMode(activity);
		View decor = window.getDecorView();
		// Flags are added to the existing visibility and never removed, so dropping a bit from the
		// mode and applying again does not undo it.
		int flags = decor.getSystemUiVisibility();
		// Example: mode 5 (TRANSPARENT_STATUS|LAYOUT_STATUS) passes this check and the next, so
		// content is laid out under a transparent status bar.
		if((mode & LAYOUT_STATUS) != 0)
		{
			flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		}
		decor.setSystemUiVisibility(flags);
		if((mode & TRANSPARENT_STATUS) != 0)
		{
			// The platform only honours setStatusBarColor when the translucent flag is cleared and
			// the window draws the bar backgrounds itself, so the order here matters.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}

	public static void applyNavigationBar(Activity activity)
	{
		Window window = activity != null ? activity.getWindow() : null;
		if(window == null || Build.VERSION.SDK_INT < 21) return;
		int mode = getMode(activity);
		View decor = window.getDecorView();
		int flags = decor.getSystemUiVisibility();
		// Example: mode 10 (TRANSPARENT_NAVIGATION|LAYOUT_NAVIGATION) sets both navigation
		// branches, while mode 2 alone makes the bar transparent without extending content beneath
		// it.
		if((mode & LAYOUT_NAVIGATION) != 0)
		{
			flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		}
		decor.setSystemUiVisibility(flags);
		if((mode & TRANSPARENT_NAVIGATION) != 0)
		{
			// Same requirement as for the status bar: without these two flag changes the
			// transparent navigation colour is not applied.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setNavigationBarColor(Color.TRANSPARENT);
		}
	}
}
