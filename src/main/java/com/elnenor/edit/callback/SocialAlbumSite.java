/*
 * Edit-site variant for the social flow: startPage returns to an album with camera buttons and
 * empty-album camera fallbacks on, keeping the caller's other keys, and goBack sends a
 * SocialGoMainActivity straight to its site's SiteFinishAndBackHome.
 */
package com.elnenor.edit.callback;

import android.content.Context;

import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.camera21.site.activity.SocialGoMainActivitySite;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class SocialAlbumSite extends EditSite
{
	@Override
	public void startPage(Context context, HashMap<String, Object> params)
	{
		if (params == null)
		{
			params = new HashMap<>();
		}
		params.put("album_type", 6);
		params.put("album_can_slide_back", false);
		params.put("album_restore_status", true);
		params.put("exit_save_and_cover_static_info", true);

		params.put("is_show_top_camera_click_btn", true);
		params.put("is_show_my_album_select_btn", true);
		params.put("can_open_camera_when_system_album_empty", true);
		params.put("can_open_camera_when_my_album_empty", true);
		params.put("system_media_type", 1);
		params.put("load_data_in_main_thread", false);

		ActivityProvider.back(context, params, 0);
	}

	@Override
	public void goBack(Context context, HashMap<String, Object> params)
	{
		if (context instanceof SocialGoMainActivity)
		{
			SocialGoMainActivitySite site = ((SocialGoMainActivity) context).getSite();
			site.SiteFinishAndBackHome(context);
		}
		else
		{
			// Other contexts use EditSite.goBack, which handles SocialGateActivity and does
			// nothing for the rest.
			super.goBack(context, params);
		}
	}
}
