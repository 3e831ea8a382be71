/*
 * Decides where to go after the boot image page. A first install sets the watermark tag to "1",
 * saves it and opens the guide with the incoming params; any later launch opens the camera or home
 * page according to the saved setting.
 */
package com.elnenor.booting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.system.TagMgr;

import com.elnenor.booting.BootImgPage;
import com.elnenor.camera.site.CameraPageSite4;
import com.elnenor.framework.MyFramework;
import com.elnenor.framework.AppCore;
import com.elnenor.home.site.HomePageSite;
import com.elnenor.setting.SettingInfoMgr;

import java.util.HashMap;

public class BootImgPageSite extends BaseSite
{
	public BootImgPageSite()
	{
		super(4);
	}
	
	@Override
	public IPage createPage(Context context)
	{
		return new BootImgPage(context, this);
	}
	
	/**
	 * params reach only the guide page; on later launches the camera or home page opens with null
	 * params, and an upgrade resets a stored tag first.
	 */
	public void OnHome(Context context, boolean animate, HashMap<String, Object> params)
	{
		if(AppCore.getInstance().isFirstInstall())
		{
			TagMgr.SetTagValue(context, "cmr_watermark", String.valueOf(1));
			TagMgr.Save(context);
			MyFramework.SITE_Open(context, true, BootGuidePageSite.class, params, 0);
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
}
