/*
 * Line image variant whose finish action pops up CameraLineToCameraSite, whose own back leads to
 * the camera page, instead of returning to the previous site; the same params are passed through.
 */
package com.elnenor.camera.site;

import android.content.Context;

import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class LineImageSwitchSite extends LineImageSite
{
	/**
	 * 跳转到相机线条页
	 */
	private void openCameraLineSite(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.popupSite(context, CameraLineToCameraSite.class, params, 0);
	}

	@Override
	public void finishPage(Context context, HashMap<String, Object> params)
	{
		this.openCameraLineSite(context, params);
	}
}
