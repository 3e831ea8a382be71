/*
 * Backs the album preview page: createPage builds an AlbumPreviewPage bound to this site. The two
 * actions rewrite the caller's parameter map before navigating. openPictureList hands the picked
 * resource list and index to AlbumRestoreSite, and restoreMedia returns the list to the previous
 * site with a restore flag.
 */
package com.elnenor.album.preview.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.album.preview.AlbumPreviewPage;
import com.elnenor.edit.callback.AlbumRestoreSite;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class AlbumPreviewSite extends BaseSite {
	public AlbumPreviewSite() {
		super(18);
	}

	@Override
	public IPage createPage(Context context) {
		return new AlbumPreviewPage(context, this);
	}

	public void openPictureList(Context context, HashMap<String, Object> params) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("key_picture_list_from", "local_db");
		if (null != params) {
			map.put("key_photo_arr", params.get("key_res_list"));
			map.put("key_current_picture_index", params.get("key_click_index_in_res_arr"));
			// Values are copied into map before clear because the caller's own params object is
			// reused and sent on, so every other key it held is lost.
			params.clear();
		}
		if (params == null) {
			params = new HashMap<>();
		}
		params.putAll(map);
		ActivityProvider.openSite(context, AlbumRestoreSite.class, params, 0);
	}

	public void restoreMedia(Context context, HashMap<String, Object> params) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("album_restore_status", true);
		if (null != params) {
			map.put("key_media_list", params.get("key_res_list"));
			params.clear();
		}
		if (params == null) {
			params = new HashMap<>();
		}
		params.putAll(map);
		ActivityProvider.goBack(context, params, 1);
	}
}
