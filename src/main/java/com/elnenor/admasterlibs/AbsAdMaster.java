/*
 * Base for an ad position manager built on BaseResMgr: it sends one ad position plus a description
 * of the device through PocoProtocol, caches the raw reply bytes in a subclass-chosen file, and
 * decodes the reply into a list of at most one AdPackage. Subclasses give the position name, the
 * cache path and the decoder for a single ad entry. The sdcard and local hooks are empty, so ads
 * come only from the cloud or its cached copy. Static helpers turn screen ratio, screen size,
 * network and carrier into the small codes the request carries.
 */
package com.elnenor.admasterlibs;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.RequiresPermission;
import android.telephony.TelephonyManager;

import cn.garmevio.protocol.PocoProtocol;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.ImageUtils;
import cn.garmevio.tianutils.NetState;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.admasterlibs.data.AbsAdRes;
import com.elnenor.admasterlibs.data.AdPackage;
import com.elnenor.resourcelibs.BaseResMgr;
import com.elnenor.resourcelibs.DataFilter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbsAdMaster extends BaseResMgr<AdPackage, ArrayList<AdPackage>>
{
	/**
	 * Source of the app-level values each request reads: ad url, versions, key, user id, channel
	 * and user agent.
	 */
	protected IAd mIAd;

	@RequiresPermission(allOf = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE})
	public AbsAdMaster(IAd iAd)
	{
		mIAd = iAd;
	}

	/*************************************************************
	 * 抽象方法
	 ************************************************************/
	protected abstract String GetAdPosition();

	protected abstract String GetCloudCachePath(Context context);

	protected abstract AbsAdRes DecodeAdRes(JSONObject json);

	/*************************************************************
	 * BaseResMgr<AdPackage, ArrayList<AdPackage>>
	 ************************************************************/
	@Override
	public int GetResArrSize(ArrayList<AdPackage> res)
	{
		if(res != null)
		{
			return res.size();
		}
		return 0;
	}

	@Override
	public ArrayList<AdPackage> MakeResArrObj()
	{
		return new ArrayList<AdPackage>();
	}

	@Override
	public boolean ResArrAddItem(ArrayList<AdPackage> res, AdPackage item)
	{
		if(res != null && item != null)
		{
			return res.add(item);
		}
		return false;
	}

	/*************************************************************
	 * 静态函数
	 ************************************************************/
	protected static String MakeScale(int w, int h)
	{
		// A zero width or height skips the lookup and keeps 9_16. Otherwise the index
		// ImageUtils.GetScale gives for w/h against the three ratios picks the label: 1 gives 2_3,
		// 2 gives 3_4, any other value 9_16, so the list order must match these cases.
		String out = "9_16";
		if(w != 0 && h != 0)
		{
			ArrayList<Float> defScale = new ArrayList<Float>();
			defScale.add(9f / 16f);
			defScale.add(2f / 3f);
			defScale.add(3f / 4f);
			switch(ImageUtils.GetScale(w / (float)h, defScale))
			{
				case 1:
					out = "2_3";
					break;
				case 2:
					out = "3_4";
					break;
				default:
					out = "9_16";
					break;
			}
		}
		return out;
	}

	public static boolean IsPad(Context context)
	{
		// Only the size bits of screenLayout are compared, so large and xlarge screens count as a
		// pad, normal and small as a phone.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static int GetNetworkType(Context context)
	{
		// Codes are 0 for unknown or no connection, 1 for wifi and 2, 3 or 4 for the mobile
		// generation; a mobile LTE link gives 4, while ethernet or a mobile subtype not listed
		// below stays 0.
		int out = 0;
		{
			NetworkInfo info = NetState.GetConnectNetInfo(context);
			if(info != null)
			{
				switch(info.getType())
				{
					case ConnectivityManager.TYPE_MOBILE:
					{
						switch(info.getSubtype())
						{
							//2G
							case TelephonyManager.NETWORK_TYPE_GPRS:
							case TelephonyManager.NETWORK_TYPE_EDGE:
							case TelephonyManager.NETWORK_TYPE_CDMA:
							case TelephonyManager.NETWORK_TYPE_1xRTT:
							case TelephonyManager.NETWORK_TYPE_IDEN:
							{
								out = 2;
							}
							break;
							//3G
							case TelephonyManager.NETWORK_TYPE_UMTS:
							case TelephonyManager.NETWORK_TYPE_HSDPA:
							case TelephonyManager.NETWORK_TYPE_EVDO_0:
							case TelephonyManager.NETWORK_TYPE_EVDO_A:
							case TelephonyManager.NETWORK_TYPE_HSPA:
							case TelephonyManager.NETWORK_TYPE_EVDO_B:
							case TelephonyManager.NETWORK_TYPE_EHRPD:
							case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
							{
								out = 3;
							}
							break;
							//4G
							case TelephonyManager.NETWORK_TYPE_LTE:
							case TelephonyManager.NETWORK_TYPE_HSPAP:
							{
								out = 4;
							}
							break;
							default:
								break;
						}
					}
					break;
					//wifi
					case ConnectivityManager.TYPE_WIFI:
					{
						out = 1;
					}
					break;
					default:
						break;
				}
			}
		}
		return out;
	}

	@RequiresPermission(allOf = {Manifest.permission.READ_PHONE_STATE})
	public static int GetCarrier(Context context)
	{
		// 0 means unknown: no matching prefix, no operator data, or any exception such as a
		// missing permission.
		int out = 0;
		try
		{
			TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String IMSI = telManager.getSimOperator();
			// The SIM operator code is read first; when it is null or empty the subscriber id is
			// used instead, and its leading digits are matched the same way.
			if(null == IMSI || IMSI.equals(""))
			{
				IMSI = telManager.getSubscriberId();
			}
			if(IMSI != null)
			{
				// 中国移动
				if(IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007"))
				{
					out = 1;//移动
				}
				// 中国联通
				else if(IMSI.startsWith("46001") || IMSI.startsWith("46006"))
				{
					out = 2;//联通
				}
				// 中国电信
				else if(IMSI.startsWith("46003"))
				{
					out = 3;//电信
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return out;
	}

	/*************************************************************
	 * 实现父类接口
	 ************************************************************/
	@RequiresPermission(allOf = Manifest.permission.READ_PHONE_STATE)
	@Override
	protected Object sync_raw_ReadCloudData(Context context, DataFilter df)
	{
		byte[] out = null;
		try
		{
			// The MAC address and Android id are read in their own try blocks, so a failure there
			// drops only that field and the request is still sent.
			JSONObject post = new JSONObject();
			{
				//广告位
				post.put("pos", GetAdPosition());

				//手机分辨率
				ShareData.InitData(context);
				post.put("resolution", "" + ShareData.m_screenRealWidth + "x" + ShareData.m_screenRealHeight);

				//UA
				post.put("ua", mIAd.GetUserAgentString(context));

				//网络类型  （0:未知网络，1：wifi，2：2G, 3:3G, 4:4G）
				post.put("conn", "" + GetNetworkType(context));

				//网络运营商  （1：移动，2:联通，3：电信）
				post.put("carrier", "" + GetCarrier(context));

				//操作系统  （0：Android）
				post.put("os", "0");

				//操作系统版本
				post.put("osv", android.os.Build.VERSION.RELEASE);

				//设备 ip
				post.put("ip", CommonUtils.GetLocalIpAddress());

				//mac地址
				try
				{
					post.put("mac", CommonUtils.GetLocalMacAddressHasColon(context));
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}

				//设备类型  "pad"	"phone"
				post.put("device_type", IsPad(context) ? "pad" : "phone");

				post.put("imeio", mIAd.GetMKey());

				//android id
				try
				{
					post.put("aid", android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}

				//用户登录id
				post.put("user_id", mIAd.GetAdUserId(context));

				//渠道号
				post.put("ch", mIAd.GetAdAppChannel(context));
			}
			String ver = mIAd.GetAdAppVer();
			// A null or empty ad-specific version falls back to the general app version.
			if(ver == null || ver.length() <= 0)
			{
				ver = mIAd.GetAppVer();
			}
			String appName = mIAd.GetAppName();
			// The raw reply is returned unparsed; any failure while building or sending gives
			// null.
			out = PocoProtocol.Get(mIAd.GetAdUrl(context), ver, appName, false, mIAd.GetMKey(), post, null);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return out;
	}

	@Override
	protected Object sync_raw_ReadCloudCacheData(Context context, DataFilter df)
	{
		byte[] out = null;
		try
		{
			String path = GetCloudCachePath(context);
			// Returns the bytes last saved by sync_raw_WriteCloudData, or null when the file can't
			// be read.
			out = CommonUtils.ReadFile(path);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return out;
	}

	@Override
	protected void sync_raw_WriteCloudData(Context context, DataFilter df, Object cloudData)
	{
		try
		{
			String path = GetCloudCachePath(context);
			// cloudData must be the byte array from sync_raw_ReadCloudData; anything else throws
			// inside the try and nothing is written.
			CommonUtils.SaveFile(path, (byte[])cloudData);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected ArrayList<AdPackage> sync_DecodeCloudRes(Context context, DataFilter df, Object cloudData)
	{
		// The result holds one AdPackage or none: bad JSON, a missing ad_monitor array or data
		// that isn't a byte array gives an empty list, while a reply whose code isn't 200 or whose
		// ret_code isn't 0 still yields one package with no ads.
		ArrayList<AdPackage> out = new ArrayList<AdPackage>();
		if(cloudData != null && cloudData instanceof byte[])
		{
			AdPackage ad = new AdPackage();
			try
			{
				JSONObject jobj = new JSONObject(new String((byte[])cloudData));
				if(jobj.getInt("code") == 200)
				{
					JSONObject data = jobj.getJSONObject("data");
					if(data.getInt("ret_code") == 0)
					{
						JSONObject retData = data.getJSONObject("ret_data");
						//广告监控地址
						ad.mAdMonitor = AdUtils.JsonArrToStrArr(retData.getJSONArray("ad_monitor"));

						//广告
						if(retData.has("ads"))
						{
							JSONArray arr = retData.getJSONArray("ads");
							int len = arr.length();
							for(int i = 0; i < len; i++)
							{
								try
								{
									// Each entry is decoded on its own, so one bad entry is
									// skipped without losing the rest; a null from the subclass
									// skips it too.
									AbsAdRes item = DecodeAdRes(arr.getJSONObject(i));
									if(item != null)
									{
										//过滤时间
										long now = System.currentTimeMillis();
										// Both bounds are exclusive and compared with the current
										// time in milliseconds: with mBeginTime 1000 and mEndTime
										// 2000 the ad is kept only while now is 1001 to 1999.
										if(item.mBeginTime < now && now < item.mEndTime)
										{
											ad.mAds.add(item);
										}
									}
								}
								catch(Throwable e)
								{
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
				ad = null;
			}
			if(ad != null)
			{
				out.add(ad);
			}
		}
		return out;
	}

	/*************************************************************
	 * 必须要子类实现的接口
	 ************************************************************/
	@Override
	protected ArrayList<AdPackage> sync_raw_GetLocalRes(Context context, DataFilter df)
	{
		// The local and sdcard hooks give nothing, so this manager has no built-in or
		// sdcard-stored ads.
		return null;
	}

	@Override
	protected Object sync_raw_ReadSdcardData(Context context, DataFilter df)
	{
		return null;
	}

	@Override
	protected ArrayList<AdPackage> sync_DecodeSdcardRes(Context context, DataFilter df, Object sdcardData)
	{
		return null;
	}

	@Override
	protected void sync_raw_SaveSdcardRes(Context context, ArrayList<AdPackage> res)
	{

	}
}
