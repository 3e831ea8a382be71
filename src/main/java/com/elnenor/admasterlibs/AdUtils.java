/*
 * Static helpers for the ad module: they turn JSONArray values into String, int or float arrays,
 * parse comma-separated integers, fill placeholder macros in ad URLs with device and runtime
 * values, and pick AbsAdRes entries out of a list by position or id. AdDecodeUrl keeps the device
 * values it derives in public static fields, so later calls reuse them and only the IP and
 * timestamp are read anew each time. The conversion and URL helpers catch their own failures and
 * print the stack trace instead of throwing, returning null, a partly filled array or a partly
 * replaced string.
 */
package com.elnenor.admasterlibs;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.RequiresPermission;

import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.admasterlibs.data.AbsAdRes;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;

public class AdUtils
{
	//返回String型数组
	public static String[] JsonArrToStrArr(JSONArray json)
	{
		// Stays null when json is null; if getString throws partway, the array already allocated
		// is returned with the later slots still null.
		String[] arr = null;
		try
		{
			if(json != null)
			{
				int len = json.length();
				arr = new String[len];
				for(int i = 0; i < len; i++)
				{
					arr[i] = json.getString(i);
				}
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		return arr;
	}

	//返回int型数组
	public static int[] JsonArrToIntArr(JSONArray json)
	{
		// Same contract as JsonArrToStrArr: null for null input, and the slots after a failing
		// getInt, such as one on a non-numeric value, stay 0.
		int[] arr = null;
		try
		{
			if(json != null)
			{
				int len = json.length();
				arr = new int[len];
				for(int i = 0; i < len; i++)
				{
					arr[i] = json.getInt(i);
				}
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		return arr;
	}

	//返回float型数组
	public static float[] JsonArrToFloatArr(JSONArray json)
	{
		float[] arr = null;
		try
		{
			if(json != null)
			{
				int len = json.length();
				arr = new float[len];
				for(int i = 0; i < len; i++)
				{
					// getDouble is narrowed to float, so values beyond float precision lose
					// digits.
					arr[i] = (float)json.getDouble(i);
				}
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		return arr;
	}

	//解码宏
	public static String USER_AGENT = "Mozilla/5.0 (Linux; Android 7.0; ZUK Z2131 Build/NRD90M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/55.0.2883.91 Mobile Safari/537.36";
	/**
	 * Device values cached across calls by AdDecodeUrl: AD_MAC and AD_MAC1 hold the Encrypt
	 * results for the MAC without and with colons, AD_IMEI that for the IMEI, AD_AID1 the raw
	 * Android ID and AD_AID its Encrypt result. A null means the value was not found yet, so the
	 * lookup is tried again on the next call.
	 */
	public static String AD_MAC = null;
	public static String AD_IMEI = null;
	public static String AD_AID = null;
	public static String AD_MAC1 = null;
	public static String AD_AID1 = null;
	/**
	 * Replaces each __NAME__ macro in url with a device or runtime value and returns the new
	 * string; a null url comes back as null. A macro whose value cannot be found is left in the
	 * text. Because a Throwable is only printed, a failure midway returns url with only the macros
	 * replaced so far.
	 */
	@RequiresPermission(allOf = "android.permission.READ_PHONE_STATE")
	public static String AdDecodeUrl(Context context, String url)
	{
		if(url != null)
		{
			try
			{
				// __OS__ is always filled with the fixed value "0".
				url = url.replace("__OS__", "0");
				//mac
				if(AD_MAC == null || AD_MAC1 == null)
				{
					String mac = CommonUtils.GetLocalMacAddress(context);
					if(mac != null)
					{
						// Both the plain and the colon-separated forms are encrypted, so one MAC
						// lookup serves both __MAC__ and __MAC1__.
						String macWithColons = CommonUtils.AddColon(mac);
						AD_MAC = CommonUtils.Encrypt("MD5", mac);
						AD_MAC1 = CommonUtils.Encrypt("MD5", macWithColons);
					}
				}
				// Replacing __MAC__ cannot touch __MAC1__, since that text does not contain
				// "__MAC__", so the two replacements work in either order.
				if(AD_MAC != null)
					url = url.replace("__MAC__", AD_MAC);
				if(AD_MAC1 != null)
					url = url.replace("__MAC1__", AD_MAC1);
				//ip
				String ip = CommonUtils.GetLocalIpAddress();
				if(ip != null)
				{
					url = url.replace("__IP__", ip);
				}
				//imei
				if(AD_IMEI == null)
				{
					String imei = CommonUtils.GetIMEI(context);
					if(imei != null)
					{
						AD_IMEI = CommonUtils.Encrypt("MD5", imei);
					}
				}
				if(AD_IMEI != null)
					url = url.replace("__IMEI__", AD_IMEI);
				//aid
				if(AD_AID == null || AD_AID1 == null)
				{
					// The raw Android ID is kept as it is for __ANDROIDID1__; only __ANDROIDID__
					// gets the encrypted form.
					AD_AID1 = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					if(AD_AID1 != null)
					{
						AD_AID = CommonUtils.Encrypt("MD5", AD_AID1);
					}
				}
				if(AD_AID != null)
					url = url.replace("__ANDROIDID__", AD_AID);
				if(AD_AID1 != null)
					url = url.replace("__ANDROIDID1__", AD_AID1);
				//ua
				if(USER_AGENT != null)
				{
					// The user agent is URL-encoded as UTF-8 because it holds characters such as
					// spaces that a URL cannot carry unescaped.
					url = url.replace("__UA__", URLEncoder.encode(USER_AGENT, "UTF-8"));
				}
				//ts
				url = url.replace("__TS__", System.currentTimeMillis() + "");
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		return url;
	}

	//按指定进制解析逗号分隔的整数
	public static int[] ParseIntArr(String text, int radix)
	{
		if(text != null)
		{
			// Tokens are parsed one at a time, and a token that fails, including one with
			// surrounding spaces, is skipped; for example "ff,zz,10" in radix 16 gives [255, 16].
			String[] arr = text.split(",");
			ArrayList<Integer> temp = new ArrayList<Integer>();

			for(String s : arr)
			{
				try
				{
					Integer i = Integer.parseInt(s, radix);
					temp.add(i);
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}

			int len = temp.size();
			// Returns null rather than an empty array when no token parses, so an empty text also
			// gives null.
			if(len > 0)
			{
				int[] out = new int[len];
				for(int i = 0; i < len; i++)
				{
					out[i] = temp.get(i);
				}
				return out;
			}

		}

		return null;
	}

	/**
	 * 根据位置过滤资源
	 * @param arr 数据源
	 * @param pos 筛选条件
	 * @return 返回符合条件的广告数组
	 */
	public static ArrayList<AbsAdRes> AdFilterByPos(ArrayList<? extends AbsAdRes> arr, String pos)
	{
		// The result is never null: null arguments or no match give an empty list. Entries with a
		// null mPos are skipped, but the elements of arr themselves must not be null.
		ArrayList<AbsAdRes> out = new ArrayList<>();
		if(arr != null && pos != null)
		{
			for(AbsAdRes ad : arr)
			{
				if(ad.mPos != null)
				{
					if(ad.mPos.equals(pos))
					{
						out.add(ad);
					}
				}
			}
		}
		return out;
	}

	/**
	 * 根据ID筛选广告 id一般唯一
	 * @param arr 数据源
	 * @param id id
	 * @return 返回筛选到的广告，筛选到第一个符合条件的立刻返回
	 */
	public static AbsAdRes AdFilterById(ArrayList<? extends AbsAdRes> arr, String id)
	{
		// Returns the first ad whose mAdId equals id, or null when none matches or an argument is
		// null; later duplicates are never reached.
		if(arr != null && id != null)
		{
			for(AbsAdRes ad : arr)
			{
				if(ad.mAdId != null)
				{
					if(ad.mAdId.equals(id))
					{
						return ad;
					}
				}
			}
		}
		return null;
	}
}
