package com.elnenor.account.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.account.LoginPage;
import com.elnenor.account.sites.ChooseCountryAreaCodeSite;
import com.elnenor.account.sites.LoginForgetPasswordSite;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.framework.MyFramework;
import com.elnenor.framework.SiteID;
import com.elnenor.home.site.HomePageSite;
import com.elnenor.setting.site.SettingPageSite;

import java.util.HashMap;

/**
 * Routes of the phone login page: back, home, the settings it came from, the campaign page that
 * asked for the login, phone binding, forgotten password, the area-code list and register.
 */
public class LoginSite extends BaseSite
{
	public LoginSite()
	{
		super(SiteID.LOGIN);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new LoginPage(context, this);
	}

	public void openHome(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_BackTo(context, HomePageSite.class, params, 1);
	}

	public void openPreviousPage(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(context, params, 1);
	}

	public void backToSetting(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_BackTo(context, SettingPageSite.class, params, 1);
	}

	/** Back to the campaign page, which reloads for the new account (key_login_for_activity_success). */
	public void openActivityPage(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(context, params, 1);
	}

	/** key_page_bind_phone: the forgotten-password page binds the phone number. */
	public void openBindPhone(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.openPage(context, LoginForgetPasswordSite.class, params, 1);
	}

	public void openForgetPwd(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.openPage(context, LoginForgetPasswordSite.class, params, 1);
	}

	public void openCountrySelect(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.openPage(context, ChooseCountryAreaCodeSite.class, params, 1);
	}

	public void openRegister(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.openPage(context, RegisterPageSite.class, params, 1);
	}
}
