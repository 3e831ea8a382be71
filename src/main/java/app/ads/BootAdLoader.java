package app.ads;

import android.content.Context;

import com.elnenor.admasterlibs.data.AbsBootAdRes;

/**
 * Loads the boot-screen ad in the background; the next start shows it (loadBootAd).
 */
public class BootAdLoader
{
	public interface Callback
	{
		void onLoaded(AbsBootAdRes res);
	}

	private final Context context;

	public BootAdLoader(Context context)
	{
		this.context = context.getApplicationContext();
	}

	public void load(final Callback callback)
	{
		new Thread(() -> {
			AbsBootAdRes res = AdManager.fetch(context, "boot");
			AdManager.put("boot", res);
			if(callback != null) callback.onLoaded(res);
		}, "boot_ad_loader").start();
	}

	/**
	 * The boot ad loaded so far, or null (the boot page then shows the local splash).
	 */
	public static AbsBootAdRes loadBootAd(Context context)
	{
		return AdManager.get("boot");
	}
}
