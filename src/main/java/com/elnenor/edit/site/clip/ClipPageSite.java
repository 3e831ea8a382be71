/*
 * Clip screen site: createPage builds a ClipPageV2 bound to this site, and both onBack and onSave
 * return through SITE_Back with 0. Subclasses ClipPageSite2 to ClipPageSite5 and ClipPageSite100
 * keep this page and change only where save goes.
 */
package com.elnenor.edit.site.clip;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.edit.ClipPageV2;
import com.elnenor.framework.MyFramework;

import java.util.HashMap;

/**
 * The parent shares this simple name, so it is written fully qualified to keep the two apart.
 */
public class ClipPageSite extends com.elnenor.edit.clip.ClipPageSite implements IClipPageSite
{
	public ClipPageSite()
	{
		super();
	}

	@Override
	public IPage createPage(Context context)
	{
		return new ClipPageV2(context, this);
	}

	@Override
	public void onBack(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(context, params, 0);
	}

	@Override
	public void onSave(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(context, params, 0);
	}
}
