/*
 * Supplies the filter tool opened by EditSite.openFilterSite: createPage builds a FilterPageV2,
 * startPage returns through ActivityProvider.back, and two methods open the theme intro and theme
 * page sites.
 */
package com.elnenor.edit.callback;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.edit.FilterPageV2;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.resourceShop.site.ThemeIntroDefaultSite;
import com.elnenor.resourceShop.site.ThemePageDefaultSite;

import java.util.HashMap;

public class FilterSite extends BaseSite
{
	public FilterSite()
	{
		super(9);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new FilterPageV2(context, this);
	}

	public void startPage(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.back(context, params, 0);
	}

	/**
	 * Both theme openers pass 1 as the last argument, where EditSite's tool openers pass 0.
	 */
	public void openThemeIntroSite(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.open(context, ThemeIntroDefaultSite.class, params, 1);
	}

	public void openThemePageSite(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.open(context, ThemePageDefaultSite.class, params, 1);
	}
}
