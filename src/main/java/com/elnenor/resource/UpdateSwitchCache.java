/*
 * Keeps one shared cache of switch entries built on ResourceCache. fetchRemoteBytes sends the user
 * id and channel through PocoProtocol.Get, and writeCacheBytes and readCacheBytes store and load
 * the raw bytes in a single file under ResourceManager's m_resourcePath. parseResponse turns those
 * bytes into UpdateSwitchRes entries from the sidebar and other arrays. getExpiryMillis reports
 * five minutes.
 */
package com.elnenor.resource;

import android.content.Context;
import android.text.TextUtils;

import app.cache.CacheQuery;
import app.cache.ResourceCache;
import com.elnenor.system.AppInterface;
import com.elnenor.config.AppFlags;

import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.setting.SettingStorage;

import java.util.ArrayList;

import cn.garmevio.protocol.PocoProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSwitchCache
		extends ResourceCache<UpdateSwitchRes, ArrayList<UpdateSwitchRes>>
{
	private static UpdateSwitchCache m_this;
	/**
	 * Created on the first call and returned unchanged afterwards; the private constructor makes
	 * this the only way to get an instance.
	 */
	public static UpdateSwitchCache getInstance()
	{
		if(m_this == null)
		{
			m_this = new UpdateSwitchCache();
		}
		return m_this;
	}

	private UpdateSwitchCache(){}

	@Override
	protected int getLocalCode()
	{
		return 0;
	}

	@Override
	protected int getRefreshCode()
	{
		return 0;
	}

	@Override
	protected int getRemoteCode()
	{
		return 0;
	}

	@Override
	protected Object getFallbackData(Context context, CacheQuery query)
	{
		return null;
	}

	@Override
	protected Object readCacheBytes(Context context, CacheQuery query)
	{
		byte[] bytes = null;
		try
		{
			// Any read failure is logged and yields null bytes.
			bytes = FileUtils2.readFile(getCacheFilePath(context));
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return bytes;
	}

	@Override
	protected Object fetchRemoteBytes(Context context, CacheQuery query)
	{
		byte[] bytes = null;
		try
		{
			// Request parameters come from the stored user id and the app channel, and either is
			// left out when empty. The switch endpoint, app version and name come from
			// AppInterface. Any failure, including in the request itself, is swallowed and returns
			// null.
			String userId = SettingStorage.getSettingsCompat(context).getUserId(false);
			String channel = AppFlags.getChannel();

			JSONObject json = new JSONObject();
			try
			{
				if(!TextUtils.isEmpty(userId))
				{
					json.put("user_id", userId);
				}
				if(!TextUtils.isEmpty(channel))
				{
					json.put("channel", channel);
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}

			AppInterface apiConfig = AppInterface.GetInstance(context);
			bytes = PocoProtocol.Get(apiConfig.GetSwitchInitData(), apiConfig.GetAppVer(), apiConfig.GetAppName(), false, null, json, null);
		}
		catch(Throwable e)
		{

		}
		return bytes;
	}

	@Override
	protected ArrayList<UpdateSwitchRes> loadDefault(Context context, CacheQuery query)
	{
		return null;
	}

	@Override
	protected void writeCacheBytes(Context context, CacheQuery query, Object data)
	{
		try
		{
			// A value that is not a byte[] makes the cast fail, which is caught and logged like a
			// failed write.
			FileUtils2.writeFile(getCacheFilePath(context), (byte[])data);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	protected String getCacheFilePath(Context context)
	{
		// Every query maps to this one path.
		return ResourceManager.getInstance().m_resourcePath + "/switch" + ".xxxx";
	}

	@Override
	protected ArrayList<UpdateSwitchRes> parseResponse(Context context, CacheQuery query, Object data)
	{
		ArrayList<UpdateSwitchRes> returnList = new ArrayList<>();
		if(data != null && data instanceof byte[])
		{
			try
			{
				// Decodes with the platform default charset and accepts the response only when the
				// top-level code is 200 and data.ret_code is 0; otherwise, or on any parse error,
				// the list is empty rather than null.
				JSONObject json = new JSONObject(new String((byte[]) data));
				int failCode = json.getInt("code");
				if(failCode == 200)
				{
					JSONObject dataJson = json.getJSONObject("data");
					int retCode = dataJson.getInt("ret_code");
					if(retCode == 0)
					{
						JSONObject retDataJson = dataJson.getJSONObject("ret_data");
						if(retDataJson.has("sidebar"))
						{
							JSONArray jsonArray = retDataJson.getJSONArray("sidebar");
							int dataLen = jsonArray.length();
							// An entry that fails to parse is logged and skipped so one bad entry
							// does not drop the rest; sidebar entries come before other entries in
							// the result.
							for (int i = 0; i < dataLen; i++)
							{
								try
								{
									UpdateSwitchRes res = parseUpdateSwitchRes(jsonArray.getJSONObject(i));
									if(res != null)
									{
										// Each kept entry is tagged with m_type 4 and the name of
										// the array it came from.
										res.m_type = 4;
										res.switch_type = "sidebar";
										returnList.add(res);
									}
								}
								catch(Throwable e)
								{
									e.printStackTrace();
								}
							}
						}
						if(retDataJson.has("other"))
						{
							JSONArray jsonArray = retDataJson.getJSONArray("other");
							int dataLen = jsonArray.length();
							for (int i = 0; i < dataLen; i++)
							{
								try
								{
									UpdateSwitchRes res = parseUpdateSwitchRes(jsonArray.getJSONObject(i));
									if(res != null)
									{
										res.m_type = 4;
										res.switch_type = "other";
										returnList.add(res);
									}
								}
								catch(Throwable e)
								{
									e.printStackTrace();
								}
							}
						}
						if(retDataJson.has("red_dot"))
						{

						}
					}
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		return returnList;
	}

	private UpdateSwitchRes parseUpdateSwitchRes(JSONObject jsonObj)
	{
		// Copies only the keys that are present, leaving absent fields at their defaults; a
		// failure in any getString discards the whole entry and returns null.
		UpdateSwitchRes res = null;
		if(jsonObj == null)
		{
			return res;
		}

		try
		{
			res = new UpdateSwitchRes();

			if(jsonObj.has("title"))
			{
				res.title = jsonObj.getString("title");
			}
			if(jsonObj.has("describe"))
			{
				res.describe = jsonObj.getString("describe");
			}
			if(jsonObj.has("id"))
			{
				res.id = jsonObj.getString("id");
			}
			if(jsonObj.has("tips"))
			{
				res.tips = jsonObj.getString("tips");
			}
			if(jsonObj.has("time"))
			{
				res.time = jsonObj.getString("time");
			}
			if(jsonObj.has("unlock"))
			{
				String value = jsonObj.getString("unlock");
				// True only for the exact string "yes"; "YES", "no" or empty give false.
				res.unlock = !android.text.TextUtils.isEmpty(value) && "yes".equals(value);
			}

			if(jsonObj.has("art_ids"))
			{
				int[] art_ids = null;
				try
				{
					// A decimal comma list such as "3,8,12"; a failure here sets art_ids to null
					// but keeps the entry, and an empty string also leaves it null.
					String art_ids_str = jsonObj.getString("art_ids");
					if(!android.text.TextUtils.isEmpty(art_ids_str))
					{
						art_ids = ResourceUtils.parseIntArray(art_ids_str, 10);
					}
				}
				catch(Throwable e)
				{
					art_ids = null;
				}

				res.art_ids = art_ids;
			}
			if(jsonObj.has("pic_url"))
			{
				res.pic_url = jsonObj.getString("pic_url");
			}
			if(jsonObj.has("url"))
			{
				res.url = jsonObj.getString("url");
			}
		}
		catch(Throwable e)
		{
			res = null;
		}

		return res;
	}

	@Override
	protected ArrayList<UpdateSwitchRes> parseCachedResponse(Context context, CacheQuery query, Object data)
	{
		return null;
	}

	@Override
	protected long getExpiryMillis()
	{
		// 1000 * 60 * 5 is 300,000 milliseconds, which is five minutes.
		return 1000 * 60 * 5;
	}

	@Override
	protected void onLoaded(Context context,  ArrayList<UpdateSwitchRes> ret)
	{

	}

}
