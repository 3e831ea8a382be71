package app.ads;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import app.config.BackendConfig;

import com.elnenor.admaster.data.ClickAdRes;
import com.elnenor.admasterlibs.data.AbsBootAdRes;
import com.elnenor.admasterlibs.data.AbsClickAdRes;

/**
 * Ads by position ("boot", "share"), fetched from the ad server (BackendConfig base +
 * "/ads/<position>", answer {"ads":[{id, type, title, content_mode, adm[], show_time, click,
 * show_tjs[], click_tjs[]}]}) and kept in memory until reset; each ad's pictures are saved
 * into the cache and adm holds their local paths. The boot answer, with those paths, is kept in
 * the cache too (ads_boot), so a start whose memory holds none shows the last one fetched.
 */
public class AdManager
{
	private static final HashMap<String, ArrayList<AbsClickAdRes>> ads = new HashMap<>();

	/** the first ad of the position, or null */
	public static synchronized AbsClickAdRes get(String position)
	{
		ArrayList<AbsClickAdRes> list = ads.get(position);
		return list != null && !list.isEmpty() ? list.get(0) : null;
	}

	public static synchronized ArrayList<AbsClickAdRes> getAll(String position)
	{
		ArrayList<AbsClickAdRes> list = ads.get(position);
		return list != null ? new ArrayList<>(list) : null;
	}

	static synchronized void put(String position, ArrayList<AbsClickAdRes> list)
	{
		if(list == null || list.isEmpty()) ads.remove(position);
		else ads.put(position, list);
	}

	/**
	 * Blocking: fetches the ads of the position again and keeps them.
	 */
	public static void refresh(Context context, String position)
	{
		put(position, fetch(context, position));
	}

	public static synchronized void reset()
	{
		ads.clear();
	}

	/**
	 * Blocking fetch; null when the server has no ad for the position or cannot be reached.
	 */
	static ArrayList<AbsClickAdRes> fetch(Context context, String position)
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
			JSONObject answer = new JSONObject(text(conn.getInputStream()));
			JSONArray arr = answer.optJSONArray("ads");
			ArrayList<AbsClickAdRes> list = new ArrayList<>();
			for(int i = 0; arr != null && i < arr.length(); i++)
			{
				AbsClickAdRes res = decode(arr.getJSONObject(i), "boot".equals(position));
				res.mPos = position;
				if(res.mAdm != null) for(int k = 0; k < res.mAdm.length; k++) arr.getJSONObject(i).getJSONArray("adm").put(k, res.mAdm[k] = download(context, res.mAdm[k]));
				list.add(res);
			}
			if("boot".equals(position)) save(new ByteArrayInputStream(answer.toString().getBytes("UTF-8")), new File(context.getCacheDir(), "ads_" + position));
			return list.isEmpty() ? null : list;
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

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException
	{
		byte[] buf = new byte[4096];
		int n;
		while((n = in.read(buf)) > 0) out.write(buf, 0, n);
	}

	/** The whole stream as UTF-8 text; the stream is closed. */
	private static String text(InputStream in) throws java.io.IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * Writes into a temporary file beside the target, then renames it: a reader of the target
	 * sees the old file or the whole new one, never half a file.
	 */
	private static void save(InputStream in, File file) throws java.io.IOException
	{
		File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
		try
		{
			FileOutputStream out = new FileOutputStream(part);
			try
			{
				copy(in, out);
			}
			finally
			{
				out.close();
			}
			if(!part.renameTo(file)) throw new java.io.IOException("cannot rename " + part);
		}
		finally
		{
			part.delete();
		}
	}

	/**
	 * The first ad of the position as its last answer was kept in the cache (with the pictures'
	 * local paths), or null.
	 */
	static AbsClickAdRes kept(Context context, String position)
	{
		try
		{
			JSONArray arr = new JSONObject(text(new FileInputStream(new File(context.getCacheDir(), "ads_" + position)))).optJSONArray("ads");
			if(arr == null || arr.length() == 0) return null;
			AbsClickAdRes res = decode(arr.getJSONObject(0), "boot".equals(position));
			res.mPos = position;
			return res;
		}
		catch(Throwable t)
		{
			return null;
		}
	}

	/**
	 * Blocking: saves the ad's picture into the cache; its local path (BootView shows local
	 * files only), or the URL when it cannot be had.
	 */
	private static String download(Context context, String url)
	{
		try
		{
			HttpURLConnection c = (HttpURLConnection)new URL(BackendConfig.url(url)).openConnection();
			try
			{
				c.setConnectTimeout(5000);
				c.setReadTimeout(5000);
				File file = new File(context.getCacheDir(), "ad_" + Integer.toHexString(url.hashCode()));
				InputStream in = c.getInputStream();
				try
				{
					save(in, file);
				}
				finally
				{
					in.close();
				}
				return file.getPath();
			}
			finally
			{
				c.disconnect();
			}
		}
		catch(Throwable t)
		{
			return url;
		}
	}

	/**
	 * Boot ads become AbsBootAdRes (with content mode and show time), the others ClickAdRes.
	 */
	static AbsClickAdRes decode(JSONObject json, boolean boot)
	{
		AbsClickAdRes res = boot ? new AbsBootAdRes() : new ClickAdRes();
		res.mAdId = json.optString("id", null);
		res.mAdType = json.optString("type", "img");
		res.mTitle = json.optString("title", null);
		if(boot)
		{
			AbsBootAdRes bootRes = (AbsBootAdRes)res;
			bootRes.mContentMode = json.optString("content_mode", null);
			bootRes.mShowTime = json.optInt("show_time", bootRes.mShowTime);
		}
		res.mAdm = strings(json.optJSONArray("adm"));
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
