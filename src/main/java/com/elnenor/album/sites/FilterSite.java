/*
 * Opens OnlyPictureSite on the chosen picture and adds the filter id taken from this site's
 * extras. Back calls backSite with 0, and preview does nothing.
 */
package com.elnenor.album.sites;

import android.content.Context;

import com.elnenor.edit.callback.OnlyPictureSite;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

/**
 * 打开滤镜
 */

public class FilterSite extends AlbumSite {

	@Override
	public void openEditor(Context context, HashMap<String, Object> params) {
		final HashMap<String, Object> dstArr = new HashMap<>();
		if (params != null) {
			// The filter id is copied only when params is non-null and extras exist.
			if (null != extras) {
				dstArr.put("key_show_filter_id", extras.get("key_params_theme_sub_id"));
			}
			dstArr.put("key_current_show_picture_path", params.get("key_media_path"));
			params.clear();
		}

		// A null params map still opens the editor, with an empty map.
		if (params == null) {
			params = new HashMap<>();
		}
		params.putAll(dstArr);
		ActivityProvider.openSite(context, OnlyPictureSite.class, params, 0);
	}

	@Override
	public void goBack(Context context, HashMap<String, Object> params) {
		ActivityProvider.backSite(context, params, 0);
	}

	@Override
	public void openPreview(Context context, HashMap<String, Object> params) {

	}

}
