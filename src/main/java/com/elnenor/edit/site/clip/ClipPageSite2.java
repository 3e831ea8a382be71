/*
 * Clip variant whose save goes on to the ConfirmJoinActivityPageSite2 popup with 1, forwarding
 * params. Back returns with 0, as in ClipPageSite.
 */
package com.elnenor.edit.site.clip;

import android.content.Context;

import com.elnenor.framework.MyFramework;
import com.elnenor.specialActivity.site.ConfirmJoinActivityPageSite2;

import java.util.HashMap;

public class ClipPageSite2 extends ClipPageSite
{
	@Override
	public void onBack(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(context, params, 0);
	}

	@Override
	public void onSave(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Popup(context, ConfirmJoinActivityPageSite2.class, params, 1);
	}
}
