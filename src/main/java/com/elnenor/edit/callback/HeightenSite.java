/*
 * Supplies the heighten tool opened by EditSite.openHeightenSite: createPage builds a
 * HeightenPageV2, startPage passes params to ActivityProvider.back, and openFaceShape opens
 * FaceShapeIntroSite with the same params.
 */
package com.elnenor.edit.callback;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.edit.HeightenPageV2;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class HeightenSite extends BaseSite
{

	public HeightenSite()
	{
		super(10);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new HeightenPageV2(context, this);
	}

	public void startPage(Context context,HashMap<String,Object> params)
	{
		ActivityProvider.back(context, params, 0);
	}

	public void openFaceShape(Context context,HashMap<String,Object> params)
	{
		ActivityProvider.open(context, FaceShapeIntroSite.class, params, 1);
	}

}
