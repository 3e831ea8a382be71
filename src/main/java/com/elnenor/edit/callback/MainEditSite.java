/*
 * Edit-site variant for an editor running inside MainActivity: goBack asks the main activity's
 * site to go to the social home, and onPrepare calls its OnSave with this site's extras and the
 * params. Other contexts make both do nothing.
 */
package com.elnenor.edit.callback;

import android.content.Context;

import com.elnenor.camera21.MainActivity;
import com.elnenor.camera21.site.activity.MainActivitySite;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class MainEditSite extends EditSite
{
	@Override
	public void startPage(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.back(context, params, 1);
	}

	@Override
	public void goBack(Context context, HashMap<String, Object> params)
	{
		if (context instanceof MainActivity)
		{
			MainActivitySite site = ((MainActivity) context).getSite();
			if (site != null)
			{
				site.GotoHomeSocial(context);
			}
		}
	}

	@Override
	public void onPrepare(Context context, HashMap<String, Object> params)
	{
		if (context instanceof MainActivity)
		{
			MainActivitySite site = ((MainActivity) context).getSite();
			if (site != null)
			{
				site.OnSave(context, extras, params);
			}
		}
	}

	@Override
	public void onCameraResult(Context context, String localPath)
	{
		// Only delegates; with a MainActivity context the base branch is empty, so only the social
		// activities act on the result.
		super.onCameraResult(context, localPath);
	}
}
