package app.stat;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.config.BackendConfig;

/**
 * Photo statistics: the server endpoints are set once by init (ServerConfigSetup); recordPhoto
 * notes the saved photo's id and report value (not the picture) for the next report.
 */
public class Analytics
{
	public static class Config
	{
		public String appName;
		public String appVersion;
		public String apiUrl;
		public String reportUrl;
		public String uploadUrl;
	}

	protected static Config config;
	protected static int recorded;

	public static synchronized void init(Context context, Config cfg)
	{
		if(cfg != null)
		{
			cfg.apiUrl = BackendConfig.url(cfg.apiUrl);
			cfg.reportUrl = BackendConfig.url(cfg.reportUrl);
			cfg.uploadUrl = BackendConfig.url(cfg.uploadUrl);
		}
		config = cfg;
	}

	public static Config getConfig()
	{
		return config;
	}

	public static synchronized void recordPhoto(Context context, Bitmap bitmap, Object imageId, Object reportValue)
	{
		if(config == null) return;
		recorded++;
		Log.d("Analytics", "photo " + imageId + " " + reportValue);
	}
}
