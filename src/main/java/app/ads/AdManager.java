package app.ads;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import app.config.BackendConfig;

import com.elnenor.admasterlibs.data.AbsBootAdRes;

/**
 * Ads by position ("boot", "share"), fetched from the ad server (BackendConfig base +
 * "/ads/<position>", answer {"ads":[{content_mode, adm[], show_time, click, show_tjs[],
 * click_tjs[]}]}) and kept in memory until reset.
 */
public class AdManager
{
	private static final HashMap<String, AbsBootAdRes> ads = new HashMap<>();

	public static synchronized AbsBootAdRes get(String position)
	{
		return ads.get(position);
	}

	static synchronized void put(String position, AbsBootAdRes res)
	{
		if(res == null) ads.remove(position);
		else ads.put(position, res);
	}

	public static synchronized void reset()
	{
		ads.clear();
	}

	/**
	 * Blocking fetch; null when the server has no ad for the position or cannot be reached.
	 */
	static AbsBootAdRes fetch(Context context, String position)
	{
		HttpURLConnection conn = null;
		try
		{
			String base = BackendConfig.baseUrl;
			if(base.endsWith("/")) base = base.substring(0, base.length() - 1);
			conn = (HttpURLConnection)new URL(base + "/ads/" + position).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if(conn.getResponseCode() != 200) return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while((n = in.read(buf)) > 0) out.write(buf, 0, n);
			in.close();
			JSONArray arr = new JSONObject(out.toString("UTF-8")).optJSONArray("ads");
			if(arr == null || arr.length() == 0) return null;
			return decode(arr.getJSONObject(0));
		}
		catch(Throwable t)
		{
			return null;
		}
		finally
		{
			if(conn != null) conn.disconnect();
		}
	}

	static AbsBootAdRes decode(JSONObject json)
	{
		AbsBootAdRes res = new AbsBootAdRes();
		res.mContentMode = json.optString("content_mode", null);
		res.mAdm = strings(json.optJSONArray("adm"));
		res.mShowTime = json.optInt("show_time", res.mShowTime);
		res.mClick = json.optString("click", null);
		res.mShowTjs = strings(json.optJSONArray("show_tjs"));
		res.mClickTjs = strings(json.optJSONArray("click_tjs"));
		return res;
	}

	private static String[] strings(JSONArray arr)
	{
		if(arr == null) return null;
		String[] out = new String[arr.length()];
		for(int i = 0; i < out.length; i++) out[i] = arr.optString(i);
		return out;
	}

	/**
	 * Hits tracking URLs off the main thread; failures are ignored.
	 */
	static void ping(final String[] urls)
	{
		if(urls == null || urls.length == 0) return;
		new Thread(() -> {
			for(String u : urls)
			{
				if(TextUtils.isEmpty(u)) continue;
				try
				{
					HttpURLConnection c = (HttpURLConnection)new URL(BackendConfig.url(u)).openConnection();
					c.setConnectTimeout(5000);
					c.getResponseCode();
					c.disconnect();
				}
				catch(Throwable ignored)
				{
				}
			}
		}, "ad_ping").start();
	}
}
