/*
 * Going back from the reset-password page finishes the login with RESULT_OK through
 * LoginActivity's site.
 */
package com.elnenor.account.sites;

import android.app.Activity;
import android.content.Context;

import com.elnenor.account.activity.LoginActivity;

import java.util.HashMap;

/**
 * 登录界面的重置密码
 */
public class LoginResetPasswordSite extends ResetPasswordSite
{
	@Override
	public void onBackToPrevious(Context context, final HashMap<String, Object> params)
	{
		if(context instanceof LoginActivity)
		{
			((LoginActivity)context).getSite().onLogin((Activity)context);
		}
	}
}
