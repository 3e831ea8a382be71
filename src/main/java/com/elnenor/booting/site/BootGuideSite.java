/*
 * Backs the boot guide page: it builds a BootGuidePageV2 bound to this site and, when the guide is
 * opened, marks it as shown and forwards any app-link extras to SocialLaunchHelper.
 */
package com.elnenor.booting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.booting.BootGuidePageV2;
import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.home.share.HomeConfig;

import java.util.HashMap;

/**
 * 开屏引导页
 */
public class BootGuideSite extends BaseSite
{
	public BootGuideSite() { super(21); }

	@Override
	public IPage createPage(Context context) { return new BootGuidePageV2(context, this); }

	public void openGuide(Context context)
	{
		HomeConfig.markBootGuideShown();

		HashMap<String, Object> params = new HashMap<>();
		// With no extras the helper still gets a map, but an empty one with neither link key.
		if(extras != null)
		{
			params.put("social_applink", extras.get("social_applink"));
			params.put("cmd_applink", extras.get("cmd_applink"));
		}

		SocialLaunchHelper.handleAppLink(context, params);
	}
}
