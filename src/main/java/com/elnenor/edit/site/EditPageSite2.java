/*
 * Changes two routes of EditPageSite: back opens the home page instead of popping back, and the
 * pre-activity clip route opens ClipPageSite4 instead of ClipPageSite5.
 */
package com.elnenor.edit.site;

import android.content.Context;

import com.elnenor.edit.site.clip.ClipPageSite4;
import com.elnenor.framework.MyFramework;
import com.elnenor.home.site.HomePageSite;

import java.util.HashMap;

public class EditPageSite2 extends  EditPageSite
{
	@Override
	public void onBack(Context context, HashMap<String, Object> params)
	{
		// A null params is replaced so the put below cannot throw; a non-null map from the caller
		// is changed in place.
		if (params == null)
		{
			params = new HashMap<>();
		}
		// key_show_type goes to HomePageSite as 8, replacing any earlier value under that key.
		params.put("key_show_type", 8);
		MyFramework.SITE_Open(context, true, HomePageSite.class, params, 0);
	}

	@Override
	public void onOpenClipPageB4JoinActivity(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Popup(context, ClipPageSite4.class, params, 0);
	}
}
