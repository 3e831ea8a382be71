/*
 * Gives the navigation calls under the SiteNavigator name, with the view-overlay calls that go
 * with them. SITE_Open goes through MyFramework's newLink branch. The other methods call
 * ActivityProvider directly, so they follow its host lookup and do nothing when no host is found.
 */
package com.elnenor.framework;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import java.util.HashMap;

/**
 * Navigation calls written against the page host of the given context; they run through
 * ActivityProvider.
 */
public class SiteNavigator
{
	public static IPage GetTopPage(Context context)
	{
		return ActivityProvider.getTopPage(context);
	}

	/**
	 * newLink true replaces the current page through the fromRight overload of openSite. newLink
	 * false pushes the site. anim is handed on as the request code.
	 */
	public static void SITE_Open(Context context, boolean newLink, Class<? extends BaseSite> site, HashMap<String, Object> params, int anim)
	{
		MyFramework.SITE_Open(context, newLink, site, params, anim);
	}

	public static void SITE_Popup(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int anim)
	{
		ActivityProvider.popupSite(context, site, params, anim);
	}

	public static void SITE_Finish(Context context, int resultCode, Intent data)
	{
		// Finishes the host activity, or a plain Activity context, with resultCode and data.
		ActivityProvider.finishWithResult(context, resultCode, data);
	}

	/**
	 * Shows the view over the pages of the host.
	 */
	public static void AddTopView(Context context, View view, ViewGroup.LayoutParams params)
	{
		ActivityProvider.attachView(context, view, params);
	}

	public static void ClearTopView(Context context)
	{
		// Removes every overlay of a BaseFrameworkActivity host, not only the views added through
		// AddTopView.
		ActivityProvider.dismissDialogs(context);
	}
}
