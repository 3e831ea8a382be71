/*
 * Edit-site variant whose startPage replaces the caller's params with a fixed album setup and
 * passes it to ActivityProvider.back, with the top camera button, my-album button and both
 * empty-album camera fallbacks switched on.
 */
package com.elnenor.edit.callback;

import android.content.Context;

import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class AlbumCameraSite extends EditSite
{
	@Override
	public void startPage(Context context, HashMap<String, Object> params)
	{
		if (params != null)
		{
			// The caller's own map is emptied and refilled, so no earlier key survives and the
			// caller sees the new contents.
			params.clear();
		}
		else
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
}
