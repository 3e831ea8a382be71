package com.elnenor.booting;

import android.content.Context;
import android.content.Intent;

/**
 * Routing of an app start that comes from a push notification: the receiver hands the route URI
 * (null when the notification carries none) to the callback.
 */
public class BootingRouter
{
	public interface RouterCallback
	{
		void onRouterCall(Context context, Intent intent, String routeUri);
	}
}
