/*
 * Site for the face editing screen: createPage builds a ModifiedFacePageV2 bound to this site.
 * Both onBack and onSave return through SITE_Back with 0, so here saving and cancelling navigate
 * the same way. ModifiedFacePageSite2 changes onSave.
 */
package com.elnenor.edit.site;

import com.elnenor.edit.callback.ModifiedFaceSite;
import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.edit.ModifiedFacePageV2;
import com.elnenor.framework.MyFramework;

import java.util.HashMap;

public class ModifiedFacePageSite extends ModifiedFaceSite
{
	public ModifiedFacePageSite()
	{
		super();
	}

	@Override
	public IPage createPage(Context context)
	{
		return new ModifiedFacePageV2(context, this);
	}

	public void onBack(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(context, params, 0);
	}

	public void onSave(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(context, params, 0);
	}
}
