/*
 * Fetches the share position's ads on a worker thread into AdManager's per-position store and
 * reads them back from there: all of them for the share page, and the first one for its show
 * tracking.
 */
package app.ads;

import android.content.Context;

import com.elnenor.admasterlibs.data.AbsAdRes;
import com.elnenor.admasterlibs.data.AbsClickAdRes;

import java.util.ArrayList;

/**
 * Loads the share-page ad in the background; openShareUrls reports it as shown.
 */
public class ShareAdLoader
{
	private final Context context;
	private BootAdLoader.Callback callback;

	public ShareAdLoader(Context context)
	{
		this.context = context.getApplicationContext();
	}

	public void setCallback(BootAdLoader.Callback callback)
	{
		this.callback = callback;
	}

	public void load(final BootAdLoader.Callback cb)
	{
		// A callback passed to load wins over the one from setCallback; it is captured now, so a
		// later setCallback cannot change a load already started.
		final BootAdLoader.Callback c = cb != null ? cb : callback;
		new Thread(() -> {
			AdManager.put("share", AdManager.fetch(context, "share"));
			if(c != null) c.onLoaded(AdManager.get("share"));
		}, "share_ad_loader").start();
	}

	/**
	 * The share-page ads loaded so far (ClickAdRes entries), or null.
	 */
	public ArrayList<AbsAdRes> getShareAds(Context context)
	{
		ArrayList<AbsClickAdRes> list = AdManager.getAll("share");
		return list != null ? new ArrayList<AbsAdRes>(list) : null;
	}

	public static void openShareUrls(Context context)
	{
		AbsClickAdRes res = AdManager.get("share");
		if(res != null)
		{
			AdManager.ping(res.mShowTjs);
		}
	}
}
