/*
 * Handles the Chinese-language location result: it copies the non-empty city, place name and
 * country into the helper, then schedules the English-language request about a second later
 * through LocationRetryTask.
 */
package com.elnenor.vlog.previewedit.utils;

import android.content.Context;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

class LocationCallback implements AMapLocationListener
{
	final LocationHelper helper;
	final Context context;

	LocationCallback(LocationHelper helper, Context context)
	{
		this.helper = helper;
		this.context = context;
	}

	@Override
	public void onLocationChanged(AMapLocation loc)
	{
		// Results with an empty city are ignored entirely, so no English request follows them.
		if (!loc.getCity().isEmpty())
		{
			if (!loc.getCity().isEmpty())
				this.helper.cityChinese = loc.getCity();

			if (!loc.getPoiName().isEmpty())
				this.helper.poiName = loc.getPoiName();

			if (!loc.getCountry().isEmpty())
				this.helper.countryChinese = loc.getCountry();

			// 再发起一次英文定位
			new Handler().postDelayed(new LocationRetryTask(this), 1050);
		}
	}
}
