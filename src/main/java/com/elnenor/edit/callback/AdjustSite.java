/*
 * Supplies the adjust step: createPage builds an AdjustPageV2 bound to this site, and startPage
 * passes the caller's params unchanged to ActivityProvider.back with 0.
 */
package com.elnenor.edit.callback;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.edit.AdjustPageV2;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class AdjustSite extends BaseSite
{
	public AdjustSite()
	{
		super(7);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new AdjustPageV2(context, this);
	}

	public void startPage(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.back(context, params, 0);
	}
}
