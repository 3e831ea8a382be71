/*
 * Site for HeightenPage, opened as a popup from EditPageSite. Besides going back with 0, the page
 * can call showIntroduce to pop FacesShapeIntroducedPageSite over itself with 1, forwarding params
 * unchanged.
 */
package com.elnenor.edit.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.edit.HeightenPage;
import com.elnenor.framework.MyFramework;

import java.util.HashMap;

public class HeightenPageSite extends BaseSite
{
	public HeightenPageSite()
	{
		super(10);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new HeightenPage(context, this);
	}
	
	public void onBack(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(context, params, 0);
	}

	public void showIntroduce(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Popup(context, FacesShapeIntroducedPageSite.class, params, 1);
	}
}
