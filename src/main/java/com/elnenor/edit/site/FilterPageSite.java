/*
 * Connects the filter screen to navigation: createPage builds a FilterPageV2 bound to this site.
 * onBack returns through MyFramework.SITE_Back with params and 0. EditPageSite opens it as a
 * popup.
 */
package com.elnenor.edit.site;

import com.elnenor.edit.callback.FilterSite;
import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.edit.FilterPageV2;
import com.elnenor.framework.MyFramework;

import java.util.HashMap;

public class FilterPageSite extends FilterSite
{
	public FilterPageSite()
	{
		super();
	}

	@Override
	public IPage createPage(Context context)
	{
		return new FilterPageV2(context, this);
	}
	
	public void onBack(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(context, params, 0);
	}
}
