package app.core.boot;

import android.app.Application;
import android.content.Context;

import app.config.ConfigStorage;

/**
 * First step of MyApplication.onCreate: keeps the application context and loads the app
 * configuration store before anything reads it.
 */
public class EarlyInit
{
	private static Context appContext;

	public static void init(Application app)
	{
		appContext = app.getApplicationContext();
		try
		{
			ConfigStorage.isDebug(appContext);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}

	public static Context getContext()
	{
		return appContext;
	}
}
