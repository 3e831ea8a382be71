/*
 * Edit-site variant whose startPage discards the caller's params and returns a fixed album setup
 * through ActivityProvider.back: camera fallbacks and the my-album button on, the top camera
 * button off.
 */
package com.elnenor.edit.callback;

import android.content.Context;

import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class AlbumRestoreSite extends EditSite
{
	@Override
	public void startPage(Context context, HashMap<String, Object> params)
	{
		if (params != null)
		{
			// Reuses and empties the caller's map; album_can_slide_back and system_media_type are
			// left unset here, unlike the other album variants.
			params.clear();
		}
		else
		{
			params = new HashMap<>();
		}
		params.put("album_type", 6);
		params.put("album_restore_status", true);
		params.put("exit_save_and_cover_static_info", true);

		params.put("can_open_camera_when_my_album_empty", true);
		params.put("can_open_camera_when_system_album_empty", true);
		params.put("is_show_my_album_select_btn", true);
		params.put("is_show_top_camera_click_btn", false);
		params.put("load_data_in_main_thread", false);
		ActivityProvider.back(context, params, 0);
	}
}
