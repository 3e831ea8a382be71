/*
 * Site for the icon-clipping page, which passes 30 to BaseSite and builds a ClipIconViewPage bound
 * to this site.
 */
package com.elnenor.account.sites;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.account.ClipIconViewPage;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class ClipIconViewSite extends BaseSite
{

	public ClipIconViewSite()
	{
		super(30);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new ClipIconViewPage(context, this);
	}

	/**
	 * Finish and cancel both go back, but they pass different final arguments (4 and 1) to
	 * backPage.
	 */
	public void onClipFinish(Context context, final HashMap<String, Object> params)
	{
		ActivityProvider.backPage(context, params, 4);
	}

	public void onClipCancel(Context context, final HashMap<String, Object> params)
	{
		ActivityProvider.backPage(context, params, 1);
	}
}
