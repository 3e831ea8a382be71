/*
 * Gives the register page its navigation steps by sending a page class and a params map to
 * ActivityProvider. The page calls these on each outcome.
 */
package com.elnenor.account.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.account.RegisterPage;
import com.elnenor.account.sites.ChooseCountryAreaCodeSite;
import com.elnenor.account.sites.CompleteUserInfoSite;
import com.elnenor.album.sites.CommonWebSite;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.framework.SiteID;
import com.elnenor.home.share.HomeConfig;

import java.util.HashMap;

/**
 * Routes of the register page: the area-code list, the user agreement, back, and on to the
 * profile once the phone number is registered.
 */
public class RegisterPageSite extends BaseSite
{
	public RegisterPageSite()
	{
		// SiteID.REGISTER identifies this site in the framework.
		super(SiteID.REGISTER);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new RegisterPage(context, this);
	}

	public void onRegisterSuccess(Context context, HashMap<String, Object> params)
	{
		// Goes to the profile page with switchPage rather than openPage, which the other routes
		// use, passing on the params the register page filled.
		ActivityProvider.switchPage(context, CompleteUserInfoSite.class, params, 1);
	}

	public void onChooseCountry(Context context, HashMap<String, Object> params)
	{
		// The area-code list reports its result back through the framework, not through a
		// listener.
		ActivityProvider.openPage(context, ChooseCountryAreaCodeSite.class, params, 1);
	}

	public void onProtocol(Context context)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The web page reads the address under "key_show_url", taken from HomeConfig.
		map.put("key_show_url", HomeConfig.userAgreementUrl);
		ActivityProvider.openPage(context, CommonWebSite.class, map, 1);
	}

	public void onBack(Context context, HashMap<String, Object> params)
	{
		// Passes params back to the page below.
		ActivityProvider.back(context, params, 1);
	}
}
