package com.elnenor.account.site.activity;

import android.app.Activity;

import cn.garmevio.framework2.BaseActivitySite;

/**
 * The site of the login activity: how it leaves when the user backs out and when the login
 * succeeded.
 */
public abstract class AbsLoginActivitySite extends BaseActivitySite
{
	private static final long serialVersionUID = 1L;

	public abstract void onBack(Activity activity);

	public abstract void onLogin(Activity activity);
}
