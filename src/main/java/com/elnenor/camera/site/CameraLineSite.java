/*
 * Hosts the camera line page (CameraLinePageV2, with 44 passed to BaseSite) and gives it two
 * exits: back to the previous site, or a popup of LineImageSite for the enlarged line image.
 */
package com.elnenor.camera.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.camera.teacheline.CameraLinePageV2;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class CameraLineSite extends BaseSite
{
	public CameraLineSite()
	{
		super(44);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new CameraLinePageV2(context, this);
	}

	/**
	 * Subclasses override this to choose a different exit; CameraLineToCameraSite goes back to the
	 * camera page instead.
	 */
	public void returnToPrevious(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.siteBack(context, params, 0);
	}

	public void openLineImageBig(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.popupSite(context, LineImageSite.class, params, 0);
	}
}
