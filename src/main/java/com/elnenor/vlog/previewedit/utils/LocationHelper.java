/*
 * Keeps a single lazily created holder of city, country and place name, which hold fixed defaults
 * until a fix arrives. locate runs a one-shot high-accuracy request in Chinese; its callback fills
 * the Chinese fields and then triggers locateInEnglish, which updates only city. Every request
 * goes through startLocation, which creates a fresh client, forwards only error-free results, and
 * destroys the client after its first callback.
 */
package com.elnenor.vlog.previewedit.utils;

import android.content.Context;

import com.elnenor.maplib.LocationClient;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import cn.garmevio.tianutils.FileUtils2;

public class LocationHelper
{
	/**
	 * These fields are package-private so LocationCallback can write the Chinese results directly,
	 * while city is private and set only by the English request.
	 */
	String cityChinese   = "北京";
	private String city  = "BEIJING";
	String countryChinese= "中国";
	String poiName       = "天安门";

	public String getPoiName()
	{
		return poiName;
	}

	public String getChineseCity()
	{
		return cityChinese;
	}

	public String getCity()
	{
		return city;
	}

	public String getChineseCountry()
	{
		return countryChinese;
	}

	/**
	 * volatile together with the double-checked lock in getInstance, so no thread sees a partly
	 * built instance.
	 */
	private static volatile LocationHelper instance;

	public static LocationHelper getInstance()
	{
		if (instance == null)
		{
			synchronized (LocationHelper.class)
			{
				if (instance == null)
				{
					instance = new LocationHelper();
				}
			}
		}
		return instance;
	}

	public void locate(Context context)
	{
		locateInChinese(context);
	}

	private void locateInChinese(Context context)
	{
		startLocation(context, true, new LocationCallback(this, context));
	}

	final void locateInEnglish(Context context)
	{
		startLocation(context, false, new AMapLocationListener()
		{
			@Override
			public void onLocationChanged(AMapLocation aMapLocation)
			{
				if (!aMapLocation.getCity().isEmpty())
					city = aMapLocation.getCity();
			}
		});
	}

	private void startLocation(Context context, boolean chinese, final AMapLocationListener listener)
	{
		// The privacy-consent state is passed to the location library before each client is
		// created.
		LocationClient.updateClientPrivacy(context, FileUtils2.isPrivacyAgreed());

		AMapLocationClient client = null;
		try
		{
			client = new AMapLocationClient(context);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// If construction threw, no request is made and the stored values stay as they were.
		if (client != null)
		{
			final AMapLocationClient locClient = client;
			AMapLocationClientOption option = new AMapLocationClientOption();
			if (chinese)
			{
				option.setGeoLanguage(AMapLocationClientOption.GeoLanguage.ZH);
			}
			else
			{
				option.setGeoLanguage(AMapLocationClientOption.GeoLanguage.EN);
			}
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			option.setOnceLocation(true);
			option.setLocationCacheEnable(false);
			client.setLocationOption(option);
			client.setLocationListener(new AMapLocationListener()
			{
				@Override
				public void onLocationChanged(AMapLocation aMapLocation)
				{
					if (listener != null && aMapLocation != null
							&& aMapLocation.getErrorCode() == 0)
					{
						listener.onLocationChanged(aMapLocation);
					}
					// The client is destroyed after its first callback, whether or not the result
					// was usable, matching the once-only option.
					locClient.onDestroy();
				}
			});
			client.startLocation();
		}
	}
}
