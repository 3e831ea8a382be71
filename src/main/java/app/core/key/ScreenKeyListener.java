package app.core.key;

import com.elnenor.framework.KeyBroadCastReceiver;

/**
 * A page that wants the system keys the app cannot intercept (home, recent apps, the power
 * menu). Each callback does nothing unless the page overrides it.
 */
public interface ScreenKeyListener extends KeyBroadCastReceiver.KeyListener
{
	String KEY_HOME = "homekey";
	String KEY_RECENT_APPS = "recentapps";
	String KEY_GLOBAL_ACTIONS = "globalactions";

	@Override
	default void onHomeKey()
	{
	}

	@Override
	default void onRecentApps()
	{
	}

	@Override
	default void onGlobalActions()
	{
	}
}
