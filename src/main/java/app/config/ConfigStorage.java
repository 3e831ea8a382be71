package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;

import cn.garmevio.framework2.AbsPropertyStorage;

/**
 * App configuration kept in the "app_config_sp" preferences: debug switch, last version code,
 * and the app's external directory.
 */
public class ConfigStorage extends AbsPropertyStorage
{
	private static final String KEY_DEBUG = "config_debug";
	private static final String KEY_VERSION_CODE = "config_version_code";

	private static ConfigStorage instance;
	private SharedPreferences prefs;

	public static synchronized ConfigStorage getInstance()
	{
		if(instance == null)
		{
			instance = new ConfigStorage();
		}
		return instance;
	}

	private ConfigStorage()
	{
	}

	@Override
	protected SharedPreferences getPreferences(Context context)
	{
		if(prefs == null)
		{
			prefs = context.getApplicationContext().getSharedPreferences("app_config_sp", Context.MODE_PRIVATE);
		}
		return prefs;
	}

	public static boolean isDebug(Context context)
	{
		return context != null && getInstance().getBoolean(context, KEY_DEBUG, false);
	}

	public static void setDebug(Context context, boolean debug)
	{
		getInstance().putBoolean(context, KEY_DEBUG, debug);
	}

	/**
	 * The app's own external files directory (the internal files directory when there is no
	 * external storage), with a trailing separator.
	 */
	public static String getExternalDir(Context context)
	{
		File dir = context.getExternalFilesDir(null);
		if(dir == null)
		{
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	public static String getFullVersion(Context context)
	{
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if(info.versionName != null) return info.versionName;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return com.elnenor.camera21.BuildConfig.VERSION_NAME;
	}

	public static int getVersionCode(Context context)
	{
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return Build.VERSION.SDK_INT >= 28 ? (int)info.getLongVersionCode() : info.versionCode;
		}
		catch(Throwable e)
		{
			return com.elnenor.camera21.BuildConfig.VERSION_CODE;
		}
	}

	/**
	 * Stores the running version code; getSavedVersionCode gives the one of the previous run
	 * until this is called.
	 */
	public static void saveVersionCode(Context context)
	{
		getInstance().putInt(context, KEY_VERSION_CODE, getVersionCode(context));
		getInstance().commit(context);
	}

	public static int getSavedVersionCode(Context context)
	{
		return getInstance().getPreferences(context).getInt(KEY_VERSION_CODE, 0);
	}
}
