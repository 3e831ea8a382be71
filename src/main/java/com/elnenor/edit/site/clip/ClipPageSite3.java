/*
 * Clip variant whose save opens EditPageSite through SITE_OpenAndClosePopup with 0. Back is
 * unchanged, since onBack only calls the parent.
 */
package com.elnenor.edit.site.clip;

import android.content.Context;

import com.elnenor.edit.site.EditPageSite;
import com.elnenor.framework.MyFramework;

import java.util.HashMap;

public class ClipPageSite3 extends ClipPageSite
{
	@Override
	public void onBack(Context context, HashMap<String, Object> params)
	{
		super.onBack(context, params);

	}

	@Override
	public void onSave(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_OpenAndClosePopup(context, EditPageSite.class, params, 0);
	}
}
