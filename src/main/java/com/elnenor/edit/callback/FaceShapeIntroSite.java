/*
 * Supplies the face-shape introduction page that HeightenSite.openFaceShape opens: createPage
 * builds a FacesShapeIntroducedPage, and startPage passes params to ActivityProvider.back with 1,
 * as EditSite does.
 */
package com.elnenor.edit.callback;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.edit.widget.face.FacesShapeIntroducedPage;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class FaceShapeIntroSite extends BaseSite
{
	public FaceShapeIntroSite()
	{
		super(12);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new FacesShapeIntroducedPage(context, this);
	}

	public void startPage(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.back(context, params, 1);
	}
}
