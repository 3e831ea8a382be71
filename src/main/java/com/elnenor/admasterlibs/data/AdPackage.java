/*
 * Holds a group of AbsAdRes ads, starting with an empty list, plus monitor strings that stay null
 * until assigned, and finds ads by position or id through the AdUtils filters.
 */
package com.elnenor.admasterlibs.data;

import com.elnenor.admasterlibs.AdUtils;

import java.util.ArrayList;

//一组广告的集合
public class AdPackage
{
	//包内的独立广告
	public ArrayList<AbsAdRes> mAds;
	//某些ad打包可能还需要监控
	public String[] mAdMonitor;
	public AdPackage()
	{
		mAds = new ArrayList<>();
	}

	public ArrayList<AbsAdRes> GetAdByPos(String pos)
	{
		return AdUtils.AdFilterByPos(mAds, pos);
	}

	public AbsAdRes GetAdById(String id)
	{
		return AdUtils.AdFilterById(mAds, id);
	}
}
