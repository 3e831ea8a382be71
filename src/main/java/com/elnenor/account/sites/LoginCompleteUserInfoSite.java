/*
 * Profile-completion site used inside LoginActivity. Success, bind, login and going back all
 * finish the login through its site's onLogin, which returns RESULT_OK with account data. Any
 * other context does nothing.
 */
package com.elnenor.account.sites;

import android.app.Activity;
import android.content.Context;

import com.elnenor.account.activity.LoginActivity;

import java.util.HashMap;

public class LoginCompleteUserInfoSite extends CompleteUserInfoSite
{
	/**
	 * Inherited onComplete also lands here, so it ends the login as well.
	 */
	@Override
	public void onCompleteSuccess(Context context, final HashMap<String, Object> params)
	{
		if(context != null && context instanceof LoginActivity)
		{
			((LoginActivity)context).getSite().onLogin((Activity)context);
		}
	}

	@Override
	public void onBackToPrevious(Context context, final HashMap<String, Object> params)
	{
		if(context != null && context instanceof LoginActivity)
		{
			((LoginActivity)context).getSite().onLogin((Activity)context);
		}
	}

	@Override
	public void onBindSuccess(Context context, final HashMap<String, Object> params)
	{
		if(context != null && context instanceof LoginActivity)
		{
			((LoginActivity)context).getSite().onLogin((Activity)context);
		}
	}

	@Override
	public void onLoginSuccess(Context context, final HashMap<String, Object> params)
	{
		if(context != null && context instanceof LoginActivity)
		{
			((LoginActivity)context).getSite().onLogin((Activity)context);
		}
	}
}
