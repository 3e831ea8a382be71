/*
 * Site with id 16 that builds WaterMarkPageV2; its goBack hands the caller's params on to
 * ActivityProvider.goBack unchanged.
 */
package com.elnenor.setting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.framework.ActivityProvider;
import com.elnenor.setting.WaterMarkPageV2;

import java.util.HashMap;

public class WaterMarkSite extends BaseSite
{
	public WaterMarkSite()
	{
		super(16);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new WaterMarkPageV2(context, this);
	}
	public void goBack(Context context, HashMap<String, Object> params){
		ActivityProvider.goBack(context, params, 1);
	}
}
