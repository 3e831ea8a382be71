package app.ads;

import android.content.Context;

import com.elnenor.admasterlibs.data.AbsBootAdRes;

/**
 * Loads the share-page ad in the background; openShareUrls reports it as shown.
 */
public class ShareAdLoader
{
	private final Context context;

	public ShareAdLoader(Context context)
	{
		this.context = context.getApplicationContext();
	}

	public void load(final BootAdLoader.Callback callback)
	{
		new Thread(() -> {
			AbsBootAdRes res = AdManager.fetch(context, "share");
			AdManager.put("share", res);
			if(callback != null) callback.onLoaded(res);
		}, "share_ad_loader").start();
	}

	public static void openShareUrls(Context context)
	{
		AbsBootAdRes res = AdManager.get("share");
		if(res != null)
		{
			AdManager.ping(res.mShowTjs);
		}
	}
}
