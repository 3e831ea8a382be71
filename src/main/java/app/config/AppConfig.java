package app.config;

import android.content.Context;

import com.elnenor.camera21.BuildConfig;

/**
 * Server addresses and app identity used by the update check, the content centre and the
 * competition report. All addresses go through BackendConfig (the local stand-in server).
 */
public class AppConfig
{
	private static AppConfig instance;

	private final Context context;

	public static synchronized AppConfig getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new AppConfig(context.getApplicationContext());
		}
		return instance;
	}

	private AppConfig(Context context)
	{
		this.context = context;
	}

	public String getApiUrl()
	{
		return BackendConfig.url("http://api.example/");
	}

	public String getUpdateUrl()
	{
		return getApiUrl() + "app/update";
	}

	public String getConfigUrl()
	{
		return getApiUrl() + "app/config";
	}

	public String getListUrl()
	{
		return getApiUrl() + "content/list";
	}

	public String getDetailUrl()
	{
		return getApiUrl() + "content/detail";
	}

	public String getReportWapUrl()
	{
		return getApiUrl() + "competition/report";
	}

	public String getChannel()
	{
		return BuildConfig.FLAVOR;
	}

	public String getAppKey()
	{
		return "twenty_one_android";
	}

	public String getAppVersion()
	{
		return ConfigStorage.getFullVersion(context);
	}

	public String getVersionName()
	{
		return getAppVersion();
	}
}
