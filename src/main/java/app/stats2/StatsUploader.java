package app.stats2;

import android.content.Context;
import android.text.TextUtils;

import app.config.ConfigStorage;

import com.elnenor.camera21.BuildConfig;

/**
 * Fills the placeholders that server-sent links (ads, web pages) carry:
 * {app_name}, {app_ver}, {channel}, {os}, {timestamp}. Unknown placeholders stay as they are.
 */
public class StatsUploader
{
	public static String replacePlaceholders(Context context, String url)
	{
		if(TextUtils.isEmpty(url) || url.indexOf('{') < 0) return url;
		String ver = context != null ? ConfigStorage.getFullVersion(context) : BuildConfig.VERSION_NAME;
		return url.replace("{app_name}", "twenty_one_android")
				.replace("{app_ver}", ver)
				.replace("{channel}", BuildConfig.FLAVOR)
				.replace("{os}", "android")
				.replace("{timestamp}", String.valueOf(System.currentTimeMillis() / 1000));
	}
}
