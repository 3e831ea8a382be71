/*
 * Changes two routes of EditPageSite: the confirm popup opens ConfirmJoinActivityPageSite100, and
 * onBack passes 0 to SITE_Back instead of 1.
 */
package com.elnenor.edit.site;

import android.content.Context;

import com.elnenor.framework.MyFramework;
import com.elnenor.specialActivity.site.ConfirmJoinActivityPageSite100;

import java.util.HashMap;

public class EditPageSite100 extends EditPageSite
{
	@Override
	public void onOpenAcConfirmPage(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Popup(context, ConfirmJoinActivityPageSite100.class, params, 1);
	}

	@Override
	public void onBack(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(context, params, 0);
	}
}
