/*
 * Site for the reset-password page, which passes 25 to BaseSite. Success, login and
 * back-with-result return to the previous page with final argument 0, and exit uses exitPage with
 * final argument 1.
 */
package com.elnenor.account.sites;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.account.ResetPasswordPage;
import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.sociality.activity.SocialGateActivity;

import java.util.HashMap;

public class ResetPasswordSite extends BaseSite
{

	public ResetPasswordSite()
	{
		super(25);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new ResetPasswordPage(context, this);
	}
	
	public void onBackWithResult(Context context,final HashMap<String,Object> params)
	{
		ActivityProvider.backPage(context,params,0);
	}

	/**
	 * 退出
	 *
	 * @param context
	 * @param params
	 */
	public void onExit(Context context, final HashMap<String, Object> params)
	{
		ActivityProvider.exitPage(context, params, 1);
	}
	
	/**
	 * 返回到，重置密码之前的界面（退出）
	 * @param context
	 * @param param
	 */
	public void onBackToPrevious(Context context,final HashMap<String,Object> param)
	{
		// Delegates to the hosting activity's site; for any other context it does nothing.
		if(context instanceof SocialGateActivity)
		{
			((SocialGateActivity)context).getSite().onBack(context);
		}
		else if(context instanceof SocialGoMainActivity)
		{
			((SocialGoMainActivity)context).getSite().SiteBack(context);
		}
	}
	
	/**
	 * 重置密码成功
	 * @param context
	 * @param param
	 */
	public void onResetSuccess(Context context,final HashMap<String,Object> param)
	{
		// Goes back like onBackWithResult and onLoginSuccess.
		ActivityProvider.backPage(context,param,0);
	}

	public void onLoginSuccess(Context context, final HashMap<String, Object> params)
	{
		ActivityProvider.backPage(context, params, 0);
	}
}
