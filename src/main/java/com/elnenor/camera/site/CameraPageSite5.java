/*
 * Overrides only goBack, which steps back through SITE_Back with the given params and 0.
 */
package com.elnenor.camera.site;

import android.content.Context;

import com.elnenor.framework.MyFramework;

import java.util.HashMap;

public class CameraPageSite5 extends CameraPageSite
{
	@Override
	public void goBack(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(context, params, 0);
	}
}
