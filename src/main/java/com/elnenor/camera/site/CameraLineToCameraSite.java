/*
 * Camera line variant whose back action goes to CameraPageSite through ActivityProvider.backToSite
 * rather than to the previous site, passing the same parameters along.
 */
package com.elnenor.camera.site;

import android.content.Context;

import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

/**
 * 退出时，跳转到拍照页
 */
public class CameraLineToCameraSite extends CameraLineSite
{
	private void openCameraSite(Context context,  HashMap<String, Object>params)
	{
		ActivityProvider.backToSite(context, CameraPageSite.class, params, 0);
	}


	@Override
	public void returnToPrevious(Context context, HashMap<String, Object> params)
	{
		this.openCameraSite(context, params);
	}
}
