package app.stat;

import android.content.Context;

/**
 * Called by the boot page: makes sure the statistics are set up before the first page events.
 */
public class Preloader
{
	public static void preload(Context context)
	{
		if(!StatHelper.isInitialized())
		{
			StatHelper.init(context);
		}
	}
}
