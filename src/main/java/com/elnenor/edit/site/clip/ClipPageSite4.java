/*
 * Clip variant, opened by EditPageSite2. Save pops ConfirmJoinActivityPageSite3 with 1, forwarding
 * params, and back returns with 0.
 */
package com.elnenor.edit.site.clip;

import android.content.Context;

import com.elnenor.framework.MyFramework;
import com.elnenor.specialActivity.site.ConfirmJoinActivityPageSite3;

import java.util.HashMap;

public class ClipPageSite4 extends ClipPageSite
{
	@Override
	public void onBack(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(context, params, 0);
	}

	@Override
	public void onSave(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Popup(context, ConfirmJoinActivityPageSite3.class, params, 1);
	}
}
