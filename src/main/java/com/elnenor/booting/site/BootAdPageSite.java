/*
 * Routes the user on from the boot ad page. The page built by createPage calls back into this
 * site. On a first install it opens the guide; otherwise it opens the camera or home page
 * according to the saved setting. It can also open any given site, or an inner web popup, on
 * request.
 */
package com.elnenor.booting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.system.TagMgr;

import com.elnenor.album.site.WebViewPageSite;
import com.elnenor.booting.BootAdPage;
import com.elnenor.camera.site.CameraPageSite4;
import com.elnenor.framework.MyFramework;
import com.elnenor.framework.AppCore;
import com.elnenor.home.site.HomePageSite;
import com.elnenor.setting.SettingInfoMgr;

import java.util.HashMap;

public class BootAdPageSite extends BaseSite
{
	public BootAdPageSite()
	{
		super(35);
	}
	
	@Override
	public IPage createPage(Context context)
	{
		return new BootAdPage(context, this);
	}
	
	/**
	 * The first-install check takes priority over the camera setting. The tag reset and save run
	 * only on an upgraded install that is not the first, and they happen before the next page
	 * opens.
	 */
	public void OnHome(Context context, boolean animate)
	{
		if(AppCore.getInstance().isFirstInstall())
		{
			MyFramework.SITE_Open(context, true, BootGuidePageSite.class, null, 0);
		}
		else
		{
			if(AppCore.getInstance().isUpgraded())
			{
				TagMgr.ResetTag(context, "ULSeeSdkOutOfDate");
				TagMgr.Save(context);
			}
			if (SettingInfoMgr.GetSettingInfo(context).GetOpenCameraState())
			{
				//相机作为首页设置
				MyFramework.SITE_Open(context, true, CameraPageSite4.class, null, 0);
			}
			else
			{
				MyFramework.SITE_Open(context, true, HomePageSite.class, null, 0);
			}
		}
	}
	
	public void toAnyWhere(Context context, Class<? extends BaseSite> Site_Class, HashMap<String, Object> params)
	{
		MyFramework.SITE_Open(context, Site_Class, params, 0);
	}
	
	public void openInnerWeb(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Popup(context, WebViewPageSite.class, params, 0);
	}
}
