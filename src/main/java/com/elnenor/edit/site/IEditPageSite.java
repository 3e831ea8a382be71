/*
 * Lists every route the edit screen can ask its site for, one method per destination. Each method
 * takes the current Context and a params map to forward. EditPageSite implements them all, and its
 * subclasses replace individual routes.
 */
package com.elnenor.edit.site;

import android.content.Context;

import java.util.HashMap;

public interface IEditPageSite
{
	void onOpenHomePage(Context context, HashMap<String, Object> params);
	void onOpenClipPage(Context context, HashMap<String, Object> params);
	void onOpenClipPageB4JoinActivity(Context context, HashMap<String, Object> params);
	void onOpenModifiedFacePage(Context context, HashMap<String, Object> params);
	void onOpenAdjustPage(Context context, HashMap<String, Object> params);
	void onOpenFilterPage(Context context, HashMap<String, Object> params);
	void onOpenHeightenPage(Context context, HashMap<String, Object> params);
	void onOpenWaterMarkPage(Context context, HashMap<String, Object> params);
	void onOpenAcConfirmPage(Context context, HashMap<String, Object> params);
	/**
	 * EditPageSite's version ignores params.
	 */
	void onOpenLoginPage(Context context, HashMap<String, Object> params);

}
