package app.core.config;

import android.content.Context;

import app.config.ResourcePaths;

/**
 * Creates the resource directories (ResourcePaths) at start, before anything stores a file.
 */
public class ConfigInitializer
{
	public static void init(Context context)
	{
		try
		{
			ResourcePaths.getInstance(context);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
}
