/*
 * Connects the adjust screen to navigation: createPage builds an AdjustPageV2 bound to this site,
 * and onBack returns through MyFramework.SITE_Back, passing params along with 0.
 */
package com.elnenor.edit.site;

import com.elnenor.edit.callback.AdjustSite;
import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.edit.AdjustPageV2;
import com.elnenor.framework.MyFramework;

import java.util.HashMap;

public class AdjustPageSite extends AdjustSite
{
	public AdjustPageSite()
	{
		super();
	}

	@Override
	public IPage createPage(Context context)
	{
		return new AdjustPageV2(context, this);
	}
	
	public void onBack(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(context, params, 0);
	}
}
