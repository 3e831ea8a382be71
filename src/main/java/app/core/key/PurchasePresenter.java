/*
 * Registers pages for home, recent-apps and power-menu key events, and keeps one shared
 * KeyBroadCastReceiver registered while at least one page listens. register wraps each page in a
 * filtering KeyListener that KeyBroadCastReceiver calls, and stores that wrapper under the page so
 * unregister can remove the same object; the last unregister drops the receiver. All state is
 * static and guarded by the class lock.
 */
package app.core.key;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elnenor.framework.AppCore;
import com.elnenor.framework.KeyBroadCastReceiver;

import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Hands the system keys (KeyBroadCastReceiver: ACTION_CLOSE_SYSTEM_DIALOGS reasons) to the pages
 * registered here, each only for the keys it names ("homekey", "recentapps", "globalactions";
 * null = all of them). The receiver is registered on the application while any page listens.
 */
public class PurchasePresenter
{
	/**
	 * Keyed by identity, so two distinct listener objects that are equal each get their own
	 * filter.
	 */
	private static final Map<ScreenKeyListener, KeyBroadCastReceiver.KeyListener> listeners = new IdentityHashMap<>();
	private static KeyBroadCastReceiver receiver;
	private static Context receiverContext;

	public static synchronized void register(final ScreenKeyListener listener, String[] keys)
	{
		// A listener that is already registered is ignored and keeps its first key set.
		if(listener == null || listeners.containsKey(listener)) return;
		final Set<String> wanted = keys != null ? new HashSet<>(Arrays.asList(keys)) : null;
		KeyBroadCastReceiver.KeyListener filter = new KeyBroadCastReceiver.KeyListener()
		{
			@Override
			public void onHomeKey()
			{
				if(wanted == null || wanted.contains(ScreenKeyListener.KEY_HOME)) listener.onHomeKey();
			}

			@Override
			public void onRecentApps()
			{
				if(wanted == null || wanted.contains(ScreenKeyListener.KEY_RECENT_APPS)) listener.onRecentApps();
			}

			@Override
			public void onGlobalActions()
			{
				if(wanted == null || wanted.contains(ScreenKeyListener.KEY_GLOBAL_ACTIONS)) listener.onGlobalActions();
			}
		};
		listeners.put(listener, filter);
		KeyBroadCastReceiver.registerListener(filter);
		if(receiver == null)
		{
			// Without an AppCore context no receiver is registered now; the listener stays stored,
			// and a later register call tries again.
			Context context = AppCore.getInstance() != null ? AppCore.getInstance().getContext() : null;
			if(context != null)
			{
				receiver = new KeyBroadCastReceiver();
				receiverContext = context;
				context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			}
		}
	}

	public static synchronized void unregister(ScreenKeyListener listener)
	{
		KeyBroadCastReceiver.KeyListener filter = listeners.remove(listener);
		if(filter != null)
		{
			KeyBroadCastReceiver.unregisterListener(filter);
		}
		if(listeners.isEmpty() && receiver != null)
		{
			try
			{
				// Errors here are swallowed, so the static fields below are still cleared.
				receiverContext.unregisterReceiver(receiver);
			}
			catch(Throwable ignored)
			{
			}
			receiver = null;
			receiverContext = null;
		}
	}
}
