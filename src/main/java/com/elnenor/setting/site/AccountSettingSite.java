/*
 * Site with id 48 whose page is AccountSettingPage, plus the navigation that page calls: back,
 * login in bind mode, and the reset-password screen.
 */
package com.elnenor.setting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.account.site.activity.LoginActivitySite;
import com.elnenor.account.sites.ForgetPasswordSite;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.setting.AccountSettingPage;
import com.elnenor.sociality.activity.SocialGateActivity;

import java.util.HashMap;

public class AccountSettingSite extends BaseSite
{

	public AccountSettingSite()
	{
		super(48);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new AccountSettingPage(context , this);
	}

	public void goBack(Context context){
		// Does nothing unless the context is a SocialGateActivity, whose own site then handles
		// back.
		if (context instanceof SocialGateActivity){
			((SocialGateActivity) context).getSite().onBack(context);
		}
	}
	public void openLoginForBind(Context context){
		LoginActivitySite.openLoginActivity(context , "bind",null);
	}
	public void openResetPassword(Context context){
		HashMap<String, Object> params = new HashMap<>();
		// Flags the password screen as opened from settings.
		params.put("key_page_reset_pwd_from_setting", true);
		ActivityProvider.openSite(context, ForgetPasswordSite.class, params,
				1);
	}

}
