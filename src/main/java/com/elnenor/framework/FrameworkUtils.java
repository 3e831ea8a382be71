package com.elnenor.framework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import java.util.HashMap;

/**
 * Page queries and overlay views of the page host of the given context, through ActivityProvider.
 */
public class FrameworkUtils
{
	public static IPage getCurrentPage(Context context)
	{
		return ActivityProvider.getCurrentPage(context);
	}

	public static IPage getTopPage(Context context)
	{
		return ActivityProvider.getTopPage(context);
	}

	public static void openPage(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int requestCode)
	{
		ActivityProvider.openSite(context, site, params, requestCode);
	}

	/**
	 * Shows the view over the pages of the host.
	 */
	public static void showView(Context context, View view, ViewGroup.LayoutParams lp)
	{
		ActivityProvider.attachView(context, view, lp);
	}

	public static void addPopupView(Context context, View view, ViewGroup.LayoutParams lp)
	{
		ActivityProvider.attachView(context, view, lp);
	}

	/**
	 * Removes the views shown by showView/addPopupView.
	 */
	public static void closeView(Context context)
	{
		ActivityProvider.dismissDialogs(context);
	}
}
