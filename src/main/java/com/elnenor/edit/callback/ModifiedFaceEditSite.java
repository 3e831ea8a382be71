/*
 * Face-editing variant whose startPage returns to an album with every camera entry point off, and
 * whose restartPage switches to EditSite carrying the picture to show next.
 */
package com.elnenor.edit.callback;

import android.content.Context;

import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class ModifiedFaceEditSite extends ModifiedFaceSite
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

		params.put("is_show_top_camera_click_btn", false);
		params.put("is_show_my_album_select_btn", false);
		params.put("can_open_camera_when_system_album_empty", false);
		params.put("can_open_camera_when_my_album_empty", false);
		params.put("system_media_type", 1);
		params.put("load_data_in_main_thread", false);

		ActivityProvider.back(context, params, 0);
	}

	@Override
	public void restartPage(Context context, HashMap<String, Object> params)
	{
		// A returned edit path wins: it becomes the shown picture and every other caller key is
		// dropped.
		if (params != null && params.containsKey("key_edit_path"))
		{
			Object editPath = params.get("key_edit_path");
			params.clear();
			params.put("key_current_show_picture_path", editPath);
		}
		else if (extras != null && extras.containsKey("key_current_show_picture_path"))
		{
			// With no edit path, the picture this site was opened with is copied from extras,
			// keeping the caller's other keys; a map is created here only when params is null.
			if (params == null)
			{
				params = new HashMap<>();
			}
			params.put("key_current_show_picture_path", extras.get("key_current_show_picture_path"));
		}
		// If neither source has a path, params go through as given, possibly null.
		ActivityProvider.switchTo(context, EditSite.class, params, 0);
	}
}
