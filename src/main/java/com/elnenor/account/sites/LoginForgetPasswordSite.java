/*
 * Forgot-password site used inside LoginActivity, which swaps the next pages for their login
 * variants and turns exiting into cancelling the login.
 */
package com.elnenor.account.sites;

import android.app.Activity;
import android.content.Context;

import com.elnenor.account.activity.LoginActivity;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class LoginForgetPasswordSite extends ForgetPasswordSite
{
	/**
	 * Finishes LoginActivity with RESULT_CANCELED; the inherited onBack also comes here, through
	 * onExit.
	 */
	@Override
	public void onExit(Context context, final HashMap<String, Object> params)
	{
		if(context instanceof LoginActivity)
		{
			((LoginActivity)context).getSite().onBack((Activity)context);
		}
	}

	/**
	 * The login variant makes the profile page's callbacks end LoginActivity rather than just
	 * going back a page.
	 */
	@Override
	public void openCompleteUserInfo(Context context, final HashMap<String, Object> params)
	{
		ActivityProvider.switchPage(context, LoginCompleteUserInfoSite.class, params, 1);
	}

	@Override
	public void openResetPassword(Context context, final HashMap<String, Object> params)
	{
		ActivityProvider.switchPage(context, LoginResetPasswordSite.class, params, 1);
	}
}
