/*
 * Variant whose onSave, instead of popping back, opens EditPageSite with the resulting picture
 * path under key_current_show_picture_path. The path comes from key_edit_path in params, otherwise
 * from this site's extras.
 */
package com.elnenor.edit.site;

import android.content.Context;

import com.elnenor.framework.MyFramework;

import java.util.HashMap;

public class ModifiedFacePageSite2 extends  ModifiedFacePageSite
{
	@Override
	public void onBack(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(context, params, 0);
	}

	@Override
	public void onSave(Context context, HashMap<String, Object> params)
	{
		if(params != null && params.containsKey("key_edit_path"))
		{
			Object editPath = params.get("key_edit_path");

			// Clearing drops every other entry, so {key_edit_path: p, x: 1} reaches the edit page
			// as just {key_current_show_picture_path: p}.
			params.clear();

			params.put("key_current_show_picture_path", editPath);
		}
		else if(extras != null && extras.containsKey("key_current_show_picture_path"))
		{
			// With no key_edit_path, the path falls back to extras. With neither, params goes
			// on unchanged, possibly null.
			if(params == null)
			{
				params = new HashMap<>();
			}

			params.put("key_current_show_picture_path", extras.get("key_current_show_picture_path"));
		}

		// Runs on every branch, including the one where params is still null.
		MyFramework.SITE_OpenAndClosePopup(context, EditPageSite.class, params, 0);
	}
}
