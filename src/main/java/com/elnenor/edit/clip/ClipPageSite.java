/*
 * Builds the clip page bound to this site and hands navigation requests, with their parameter
 * maps, to ActivityProvider.navigate. Both launch methods pass exactly the same arguments, so they
 * currently behave alike.
 */
package com.elnenor.edit.clip;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.edit.ClipPageV2;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class ClipPageSite extends BaseSite
{

	public ClipPageSite()
	{
		super(6);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new ClipPageV2(context, this);
	}

	public void launchClip(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.navigate(context, params, 0);
	}

	public void launchClipFromEdit(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.navigate(context, params, 0);
	}
}
