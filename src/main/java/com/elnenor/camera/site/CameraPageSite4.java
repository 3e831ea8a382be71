/*
 * Overrides only goBack, which opens HomePageSite through SITE_Open with true and 16 instead of
 * stepping back.
 */
package com.elnenor.camera.site;

import android.content.Context;

import com.elnenor.framework.MyFramework;
import com.elnenor.home.site.HomePageSite;

import java.util.HashMap;

public class CameraPageSite4 extends CameraPageSite
{
	@Override
	public void goBack(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Open(context, true, HomePageSite.class, params, 16);
	}
}
