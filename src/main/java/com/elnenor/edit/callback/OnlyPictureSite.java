/*
 * Filter-site variant whose startPage picks one picture, the edited file or the one currently
 * shown, and jumps to AlbumGallerySite with it as a one-picture list.
 */
package com.elnenor.edit.callback;

import android.content.Context;

import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class OnlyPictureSite extends FilterSite
{

	@Override
	public void startPage(Context context, HashMap<String, Object> params)
	{
		if (params == null)
		{
			params = new HashMap<>();
		}
		Object obj = params.get("key_is_edited");
		boolean isEdited = false;
		// A missing or non-Boolean flag counts as not edited, and a non-String path becomes null;
		// e.g. key_is_edited true with key_edit_path "/a.jpg" shows /a.jpg.
		if (obj != null && obj instanceof Boolean)
		{
			isEdited = (boolean) obj;
		}
		if (isEdited)
		{
			obj = params.get("key_edit_path");
		}
		else
		{
			obj = params.get("key_current_show_picture_path");
		}
		String path = null;
		if (obj != null && obj instanceof String)
		{
			path = (String) obj;
		}
		params.put("key_picture_list_from", "only_one_picture");
		params.put("key_current_show_picture_path", path);
		ActivityProvider.jumpTo(context, AlbumGallerySite.class, params, 0);
	}
}
