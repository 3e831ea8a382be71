/*
 * Variant of CameraPageSite2 that overrides all three of its navigation methods. Back goes
 * straight through SITE_Back, the edit preview opens EditPageSite100, and the album picker pops up
 * AlbumPageSite100 with 0 as the last argument instead of 1.
 */
package com.elnenor.camera.site;

import android.content.Context;

import com.elnenor.album.site.AlbumPageSite100;
import com.elnenor.edit.site.EditPageSite100;
import com.elnenor.framework.MyFramework;

import java.util.HashMap;

public class CameraPageSite100 extends CameraPageSite2
{
	@Override
	public void goBack(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(context, params, 0);
	}

	@Override
	public void openEditPreview(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Open(context, EditPageSite100.class, params, 1);
	}

	@Override
	public void openAlbumPicker(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Popup(context, AlbumPageSite100.class, params, 0);
	}
}
