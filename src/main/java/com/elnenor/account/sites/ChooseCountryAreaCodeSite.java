/*
 * Site for the country area-code picker page, which passes 26 to BaseSite and builds a
 * ChooseCountryAreaCodePage bound to this site.
 */
package com.elnenor.account.sites;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.account.ChooseCountryAreaCodePage;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class ChooseCountryAreaCodeSite extends BaseSite
{

	public ChooseCountryAreaCodeSite()
	{
		super(26);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new ChooseCountryAreaCodePage(context, this);
	}

	/**
	 * Finishing and cancelling act the same: each goes back one page and passes params to it.
	 */
	public void onChooseFinish(Context context, final HashMap<String, Object> params)
	{
		ActivityProvider.backPage(context, params, 1);
	}

	public void onChooseCancel(Context context, final HashMap<String, Object> params)
	{
		ActivityProvider.backPage(context, params, 1);
	}
}
