/*
 * Site with id 76 that builds VideoWaterMarkPage; its goBack does not pass on the params argument
 * and hands null to ActivityProvider.goBack.
 */
package com.elnenor.setting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.framework.ActivityProvider;
import com.elnenor.setting.VideoWaterMarkPage;

import java.util.HashMap;

public class VideoWaterMarkSite extends BaseSite
{
	public VideoWaterMarkSite()
	{
		super(76);
	}
	@Override
	public IPage createPage(Context context)
	{
		return new VideoWaterMarkPage(context,this);
	}

	public void goBack(Context context, HashMap<String, Object> params){
		ActivityProvider.goBack(context, null, 1);
	}
}
