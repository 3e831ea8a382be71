/*
 * Same as ClipPageSite3 except that saving opens EditPageSite100 in place of EditPageSite.
 */
package com.elnenor.edit.site.clip;

import android.content.Context;

import com.elnenor.edit.site.EditPageSite100;
import com.elnenor.framework.MyFramework;

import java.util.HashMap;

public class ClipPageSite100 extends ClipPageSite3
{
	@Override
	public void onSave(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_OpenAndClosePopup(context, EditPageSite100.class, params, 0);
	}
}
