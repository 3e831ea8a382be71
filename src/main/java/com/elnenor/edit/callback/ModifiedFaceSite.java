/*
 * Supplies the face page opened by EditSite.openModifiedFaceSite: createPage builds a
 * ModifiedFacePageV2, and both startPage and restartPage pass params to ActivityProvider.back with
 * 0; ModifiedFaceEditSite overrides both.
 */
package com.elnenor.edit.callback;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.edit.ModifiedFacePageV2;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class ModifiedFaceSite extends BaseSite
{

	public ModifiedFaceSite()
	{
		super(8);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new ModifiedFacePageV2(context, this);
	}

	public void startPage(Context context,HashMap<String,Object> params)
	{
		ActivityProvider.back(context, params, 0);
	}

	public void restartPage(Context context,HashMap<String,Object> params)
	{
		ActivityProvider.back(context, params, 0);
	}

}
