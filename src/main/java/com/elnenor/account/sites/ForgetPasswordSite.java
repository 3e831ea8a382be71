package com.elnenor.account.sites;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.account.ForgetPasswordPage;
import com.elnenor.album.sites.CommonWebSite;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.home.share.HomeConfig;

import java.util.HashMap;

/**
 * LoginForgetPasswordSite overrides onExit and the open methods to keep the flow inside
 * LoginActivity.
 */
public class ForgetPasswordSite extends BaseSite
{

	public ForgetPasswordSite()
	{
		super(24);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new ForgetPasswordPage(context, this);
	}

	/**
	 * 退出
	 * @param context
	 * @param params
	 */
	public void onExit(Context context, final HashMap<String, Object> params)
	{
		ActivityProvider.exitPage(context, params, 1);
	}

	/**
	 * 选择国家区号
	 *
	 * @param context
	 * @param params
	 */
	public void openChooseCountryAreaCode(Context context, final HashMap<String, Object> params)
	{
		ActivityProvider.openPage(context, ChooseCountryAreaCodeSite.class, params, 1);
	}

	/**
	 * 跳转到补充用户信息界面
	 *
	 * @param context
	 * @param params
	 */
	public void openCompleteUserInfo(Context context, final HashMap<String, Object> params)
	{
		// The next steps use switchPage, while the area-code and agreement pages use openPage.
		ActivityProvider.switchPage(context, CompleteUserInfoSite.class, params, 1);
	}

	/**
	 * 重置密码
	 *
	 * @param context
	 * @param params
	 */
	public void openResetPassword(Context context, final HashMap<String, Object> params)
	{
		ActivityProvider.switchPage(context, ResetPasswordSite.class, params, 1);
	}

	/**
	 * 注册用户协议
	 *
	 * @param context
	 */
	public void openUserAgreement(Context context)
	{
		// A fresh map is built, so the web page receives only the agreement URL under key_show_url
		// and nothing from the caller.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key_show_url", HomeConfig.userAgreementUrl);
		ActivityProvider.openPage(context, CommonWebSite.class, map, 1);
	}

	/**
	 * Back out of the phone page (the bind-phone site routes this to its own activity).
	 */
	public void onBack(Context context, final HashMap<String, Object> params)
	{
		onExit(context, params);
	}

	/**
	 * The code was accepted: go on to the profile.
	 */
	public void onNext(Context context, final HashMap<String, Object> params)
	{
		openCompleteUserInfo(context, params);
	}
}
