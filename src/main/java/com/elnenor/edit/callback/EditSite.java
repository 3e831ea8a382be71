/*
 * Navigation callbacks for the edit page, which createPage builds as an EditPageV2 around this
 * site. Each open method passes params untouched to ActivityProvider.open with a tool site class
 * (adjust, clip, filter, heighten, face) and 0. goBack and onCameraResult choose their action by
 * testing which activity the context is. The album, social and main-activity subclasses override
 * startPage, goBack and onPrepare to change where the user lands.
 */
package com.elnenor.edit.callback;

import android.content.Context;

import androidx.annotation.Nullable;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.camera21.MainActivity;
import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.camera21.site.activity.SocialGoMainActivitySite;
import com.elnenor.edit.EditPageV2;
import com.elnenor.edit.clip.ClipPageSite;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.sociality.activity.SocialGateActivity;
import com.elnenor.utils.FileUtil;

import java.util.HashMap;

public class EditSite extends BaseSite
{
	public EditSite()
	{
		super(5);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new EditPageV2(context, this);
	}

	public void startPage(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.back(context, params, 1);
	}

	public void openAdjustSite(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.open(context, AdjustSite.class, params, 0);
	}

	public void openNestedSite(Context context, HashMap<String, Object> params)
	{
		// The nested entry opens ClipPageSite rather than another edit site.
		ActivityProvider.open(context, ClipPageSite.class, params, 0);
	}

	public void openFilterSite(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.open(context, FilterSite.class, params, 0);
	}

	public void openHeightenSite(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.open(context, HeightenSite.class, params, 0);
	}

	public void goBack(Context context, HashMap<String, Object> params)
	{
		// Only the two social activities are handled; with any other context, including
		// MainActivity, this does nothing, which MainEditSite overrides.
		if (context instanceof SocialGateActivity)
		{
			((SocialGateActivity) context).getSite().onBack(context);
		}
		else if (context instanceof SocialGoMainActivity)
		{
			SocialGoMainActivitySite site = ((SocialGoMainActivity) context).getSite();
			// A null site skips the return-home call instead of throwing.
			if (site != null)
			{
				site.SiteFinishAndBackHome(context);
			}
		}
	}

	public void openModifiedFaceSite(Context context, HashMap<String, Object> params)
	{
		ActivityProvider.open(context, ModifiedFaceSite.class, params, 0);
	}

	/**
	 * Empty by default; MainEditSite overrides it to call the main activity site's OnSave.
	 */
	public void onPrepare(Context context, @Nullable HashMap<String, Object> params)
	{

	}

	/**
	 * Hook with no default behaviour: the edit page reports its paging state (list size, current
	 * index and path) here, or null params when the album it was opened on no longer exists.
	 */
	public void onNotify(Context context, @Nullable HashMap<String, Object> params)
	{

	}

	public void onCameraResult(Context context, String localPath)
	{
		// A path that does not name an existing file stops here, so neither social site receives
		// it.
		if (!FileUtil.isExistingFile(localPath))
			return;
		if (context instanceof SocialGoMainActivity)
		{
			((SocialGoMainActivity) context).getSite().OnCameraResultOpenPublishOpus(context, false, localPath);
		}
		else if (context instanceof SocialGateActivity)
		{
			((SocialGateActivity) context).getSite().OnCameraResultOpenPublishOpus(context, false, localPath);
		}
		else if (context instanceof MainActivity)
		{
			// nothing is opened from the main activity
		}
	}
}
