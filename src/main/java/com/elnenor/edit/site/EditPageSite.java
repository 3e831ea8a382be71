/*
 * Routes every navigation request from the edit screen to another site. createPage builds an
 * EditPageV2 bound to this site, and the page calls the IEditPageSite methods here. Most tools
 * (clip, face, adjust, filter, heighten) open through MyFramework.SITE_Popup with 0. The watermark
 * and confirm pages pass 1, and the home page opens through SITE_Open. Subclasses such as
 * EditPageSite2 and EditPageSite100 override single routes and inherit the rest.
 */
package com.elnenor.edit.site;

import com.elnenor.edit.callback.EditSite;
import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.account.site.activity.LoginActivitySite;
import com.elnenor.edit.EditPageV2;
import com.elnenor.edit.site.clip.ClipPageSite;
import com.elnenor.edit.site.clip.ClipPageSite5;
import com.elnenor.framework.MyFramework;
import com.elnenor.home.site.HomePageSite;
import com.elnenor.setting.site.SettingWaterMarkPageSite;
import com.elnenor.specialActivity.site.ConfirmJoinActivityPageSite;

import java.util.HashMap;

public class EditPageSite extends EditSite implements  IEditPageSite
{
	public EditPageSite()
	{
		super();
	}

	@Override
	public IPage createPage(Context context)
	{
		return new EditPageV2(context, this);
	}

	public void onBack(Context context, HashMap<String, Object> params)
	{
		// This class passes 1 here, while EditPageSite100 overrides onBack to pass 0.
		MyFramework.SITE_Back(context, params, 1);
	}

	@Override
	public void onOpenHomePage(Context context, HashMap<String, Object> params)
	{
		// Unlike the tool pages, home opens through SITE_Open rather than as a popup, with true
		// and 1 passed along with params.
		MyFramework.SITE_Open(context, true, HomePageSite.class, params, 1);
	}

	@Override
	public void onOpenClipPage(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Popup(context, ClipPageSite.class, params, 0);
	}

	@Override
	public void onOpenClipPageB4JoinActivity(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Popup(context, ClipPageSite5.class, params, 0);
	}

	@Override
	public void onOpenModifiedFacePage(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Popup(context, ModifiedFacePageSite.class, params, 0);
	}

	@Override
	public void onOpenAdjustPage(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Popup(context, AdjustPageSite.class, params, 0);
	}


	@Override
	public void onOpenFilterPage(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Popup(context, FilterPageSite.class, params, 0);
	}

	@Override
	public void onOpenHeightenPage(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Popup(context, HeightenPageSite.class, params, 0);
	}

	@Override
	public void onOpenWaterMarkPage(Context context, HashMap<String, Object> params)
	{
		// The watermark and confirm pages pass 1 where the edit tools pass 0.
		MyFramework.SITE_Popup(context, SettingWaterMarkPageSite.class, params, 1);
	}

	@Override
	public void onOpenAcConfirmPage(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Popup(context, ConfirmJoinActivityPageSite.class, params, 1);
	}

	@Override
	public void onOpenLoginPage(Context context, HashMap<String, Object> params)
	{
		// params is ignored; the login activity always gets "login" and a null third argument.
		LoginActivitySite.openLoginActivity(context, "login", null);
	}
}
