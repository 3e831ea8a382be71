package com.elnenor.framework;

import android.content.Context;

import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import java.util.HashMap;

/**
 * Static navigation calls of the older sites (SITE_Open, SITE_Popup, SITE_Back ...). They run on
 * the page host of the given context through ActivityProvider. The last argument was the
 * animation of the old engine; it is handed on where ActivityProvider takes a code.
 */
public class MyFramework
{
	/**
	 * Opens the site over the current page; back returns to it.
	 */
	public static void SITE_Open(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int anim)
	{
		ActivityProvider.openSite(context, site, params, anim);
	}

	/**
	 * newLink: the site takes the place of the current page (the old engine began a new history).
	 */
	public static void SITE_Open(Context context, boolean newLink, Class<? extends BaseSite> site, HashMap<String, Object> params, int anim)
	{
		if(newLink)
		{
			ActivityProvider.openSite(context, true, site, params, anim);
		}
		else
		{
			ActivityProvider.openSite(context, site, params, anim);
		}
	}

	/**
	 * As above, with the transition played by holder.
	 */
	public static void SITE_Open(Context context, boolean newLink, Class<? extends BaseSite> site, HashMap<String, Object> params, AnimatorHolder holder)
	{
		ActivityProvider.openPageWithAnimator(context, newLink, site, params, holder);
	}

	/**
	 * Opens the site as a popup: the page below stays shown.
	 */
	public static void SITE_Popup(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int anim)
	{
		ActivityProvider.popupSite(context, site, params, anim);
	}

	/**
	 * Closes the current page and hands params to the one below.
	 */
	public static void SITE_Back(Context context, HashMap<String, Object> params, int anim)
	{
		ActivityProvider.back(context, params, anim);
	}

	/**
	 * Goes back to the topmost page of that site class, or opens it.
	 */
	public static void SITE_BackTo(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int anim)
	{
		ActivityProvider.backTo(context, site, params, anim);
	}

	/**
	 * Closes the popup on top and hands params to the page below.
	 */
	public static void SITE_ClosePopup(Context context, HashMap<String, Object> params, int anim)
	{
		ActivityProvider.back(context, params, anim);
	}

	/**
	 * Closes the popup on top and opens the site in place of the page below it.
	 */
	public static void SITE_OpenAndClosePopup(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int anim)
	{
		ActivityProvider.back(context, null, anim);
		ActivityProvider.switchPage(context, site, params, anim);
	}

	public static IPage GetTopPage(Context context)
	{
		return ActivityProvider.getTopPage(context);
	}
}
