package com.elnenor.menu.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.account.site.UserInfoCenterPageSite;
import com.elnenor.account.site.activity.LoginActivitySite;
import com.elnenor.album.site.AlbumPageSite;
import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.content.site.ContentCenterSite;
import com.elnenor.framework.MyFramework;
import com.elnenor.framework.SiteID;
import com.elnenor.menu.LeftMenuPage;
import com.elnenor.setting.site.SettingPageSite;
import com.elnenor.specialActivity.site.ActivitySetPageSite;

import java.util.HashMap;

/**
 * Routes of the side menu page (part of the home, so it keeps the home's page type): the user
 * centre or login, the photo editor's album, the social centre, the tips, the photo challenges,
 * the settings, and closing the menu. The same targets as the home site's menu.
 */
public class MenuHost extends BaseSite
{
	public MenuHost()
	{
		super(SiteID.HOME);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new LeftMenuPage(context, this);
	}

	public void openUserCenter(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Popup(context, UserInfoCenterPageSite.class, params, 0);
	}

	public void openLogin(Context context, HashMap<String, Object> params)
	{
		LoginActivitySite.openLoginActivity(context, "login", null);
	}

	public void openPhotoShop(Context context)
	{
		MyFramework.SITE_Open(context, AlbumPageSite.class, null, 0);
	}

	public void openSocialData(Context context, HashMap<String, Object> params)
	{
		SocialLaunchHelper.openSocialCenterWithParams(context, params);
	}

	public void openStrategy(Context context)
	{
		MyFramework.SITE_Popup(context, ContentCenterSite.class, null, 1);
	}

	public void openChallenge(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Popup(context, ActivitySetPageSite.class, params, 1);
	}

	public void openSettings(Context context)
	{
		MyFramework.SITE_Popup(context, SettingPageSite.class, null, 1);
	}

	public void closeMenu(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(context, params, 1);
	}
}
