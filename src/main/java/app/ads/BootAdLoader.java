package app.ads;

import android.content.Context;

import com.elnenor.admasterlibs.data.AbsBootAdRes;
import com.elnenor.admasterlibs.data.AbsClickAdRes;

/**
 * Loads the boot-screen ad in the background; the next start shows it (loadBootAd).
 */
public class BootAdLoader
{
	public interface Callback
	{
		void onLoaded(AbsClickAdRes res);
	}

	private final Context context;

	public BootAdLoader(Context context)
	{
		this.context = context.getApplicationContext();
	}

	public void load(final Callback callback)
	{
		new Thread(() -> {
			AdManager.put("boot", AdManager.fetch(context, "boot"));
			if(callback != null) callback.onLoaded(AdManager.get("boot"));
		}, "boot_ad_loader").start();
	}

	/**
	 * The boot ad loaded so far, else the one the last fetch kept in the cache, or null (the boot
	 * page then shows the local splash).
	 */
	public static AbsBootAdRes loadBootAd(Context context)
	{
		AbsClickAdRes res = AdManager.get("boot");
		if(res == null) res = AdManager.kept(context, "boot");
		return res instanceof AbsBootAdRes ? (AbsBootAdRes)res : null;
	}
}
