/*
 * Site for the profile-completion page, which passes 29 to BaseSite. On success, bind or login it
 * goes back a page with final argument 0. It can also open the clipping page or exit. Subclasses
 * override the success and back callbacks to end a hosting activity instead.
 */
package com.elnenor.account.sites;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.account.CompleteUsrInfoPage;
import com.elnenor.album.sites.ClipViewSite;
import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.setting.SettingStorage;
import com.elnenor.sociality.activity.SocialGateActivity;

import java.util.HashMap;

public class CompleteUserInfoSite extends BaseSite
{

	public CompleteUserInfoSite()
	{
		super(29);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new CompleteUsrInfoPage(context, this);
	}

	public void onCompleteSuccess(Context context, final HashMap<String, Object> params)
	{
		ActivityProvider.backPage(context, params, 0);
	}

	/**
	 * 退出
	 *
	 * @param context
	 * @param params
	 */
	public void onExit(Context context, final HashMap<String, Object> params)
	{
		// When "key_is_from_bind_phone" is present the stored user info is kept; otherwise it is
		// cleared before exiting.
		if(params != null && params.containsKey("key_is_from_bind_phone"))
		{
			ActivityProvider.exitPage(context, params, 1);
		}
		else
		{
			SettingStorage.getSettingsCompat(context).clearUserInfo();
			ActivityProvider.exitPage(context, params, 1);
		}
	}

	public void onBackToPrevious(Context context, final HashMap<String, Object> params)
	{
		// Hands the back action to the hosting activity's site; any other context makes this a
		// no-op.
		if(context instanceof SocialGateActivity)
		{
			((SocialGateActivity)context).getSite().onBack(context);
		}
		else if(context instanceof SocialGoMainActivity)
		{
			((SocialGoMainActivity)context).getSite().SiteBack(context);
		}
	}

	public void onBindSuccess(Context context, final HashMap<String, Object> params)
	{
		ActivityProvider.backPage(context, params, 0);
	}

	public void onLoginSuccess(Context context, final HashMap<String, Object> params)
	{
		ActivityProvider.backPage(context, params, 0);
	}

	public void openClipPage(Context context, final HashMap<String, Object> params)
	{
		// Opens the clipping page and passes params through to it unchanged.
		ActivityProvider.openPage(context, ClipViewSite.class, params, 1);
	}

	/**
	 * The profile is complete (the bind-phone site routes this to its own activity).
	 */
	public void onComplete(Context context, final HashMap<String, Object> params)
	{
		// Routed through onCompleteSuccess, so a subclass that overrides that method also changes
		// this one.
		onCompleteSuccess(context, params);
	}
}
