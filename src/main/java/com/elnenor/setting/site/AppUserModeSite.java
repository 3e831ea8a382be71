/*
 * Site with id 49 that creates SettingAppUserModePage and returns through ActivityProvider.goBack
 * with no params.
 */
package com.elnenor.setting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.framework.ActivityProvider;
import com.elnenor.setting.SettingAppUserModePage;

public class AppUserModeSite extends BaseSite
{

	public AppUserModeSite()
	{
		super(49);
	}
	@Override
	public IPage createPage(Context context)
	{
		return new SettingAppUserModePage(context, this);
	}
	public void goBack(Context context){
		ActivityProvider.goBack(context,null,1);
	}
}
