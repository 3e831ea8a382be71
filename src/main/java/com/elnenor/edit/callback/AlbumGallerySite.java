/*
 * Edit-site variant whose startPage fills an album setup with every camera entry point switched
 * off and routes it to AlbumSite through ActivityProvider.backTo.
 */
package com.elnenor.edit.callback;

import android.content.Context;

import com.elnenor.album.sites.AlbumSite;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class AlbumGallerySite extends EditSite
{
	@Override
	public void startPage(Context context, HashMap<String, Object> params)
	{
		// Unlike the camera and restore variants, caller keys are kept and only the keys below are
		// overwritten, so entries such as the path that OnlyPictureSite adds still reach the
		// album.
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

		ActivityProvider.backTo(context, AlbumSite.class, params, 0);
	}
}
