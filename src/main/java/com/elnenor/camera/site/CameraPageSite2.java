/*
 * Camera page site whose back action depends on the static MaleSolicitationOrderPage.mode. The
 * edit preview opens EditPageSite, and the album picker pops up AlbumPageSite3.
 */
package com.elnenor.camera.site;

import android.content.Context;

import com.elnenor.album.site.AlbumPageSite3;
import com.elnenor.edit.site.EditPageSite;
import com.elnenor.framework.MyFramework;
import com.elnenor.specialActivity.page.MaleSolicitationOrderPage;

import java.util.HashMap;

public class CameraPageSite2 extends CameraPageSite
{
	@Override
	public void goBack(Context context, HashMap<String, Object> params)
	{
		// Modes 0 through 3 all make the same SITE_Back call, and any other mode value returns
		// from goBack without navigating.
		if (MaleSolicitationOrderPage.mode == 0 || MaleSolicitationOrderPage.mode == 3)
		{
			MyFramework.SITE_Back(context, params, 0);
		}
		else if (MaleSolicitationOrderPage.mode == 1)
		{
			MyFramework.SITE_Back(context, params, 0);
		}
		else if (MaleSolicitationOrderPage.mode == 2)
		{
			MyFramework.SITE_Back(context, params, 0);
		}
	}

	@Override
	public void openEditPreview(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Open(context, EditPageSite.class, params, 1);
	}

	@Override
	public void openAlbumPicker(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Popup(context, AlbumPageSite3.class, params, 1);
	}
}
