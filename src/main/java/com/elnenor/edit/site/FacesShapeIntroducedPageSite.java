/*
 * Site for FacesShapeIntroducedPage, which HeightenPageSite.showIntroduce opens as a popup.
 * createPage binds the page to this site, and onBack leaves it through SITE_Back with 1.
 */
package com.elnenor.edit.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.edit.widget.face.FacesShapeIntroducedPage;
import com.elnenor.framework.MyFramework;

import java.util.HashMap;

public class FacesShapeIntroducedPageSite extends BaseSite
{
	public FacesShapeIntroducedPageSite()
	{
		super(12);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new FacesShapeIntroducedPage(context, this);
	}

	public void onBack(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(context, params, 1);
	}
}
