package com.elnenor.admaster;

import com.elnenor.admasterlibs.data.AbsBootAdRes;

/**
 * The boot-screen ad: the key under which a video ad's play count is kept.
 */
public class BootAd
{
	/**
	 * One string per ad: id, show window, show time, play limit, click link and creatives, so a
	 * changed ad starts its count anew.
	 */
	public static String BuildBootVideoStr(AbsBootAdRes res)
	{
		StringBuilder str = new StringBuilder();
		if(res != null)
		{
			str.append(res.mAdId);
			str.append("_");
			str.append(res.mBeginTime);
			str.append("_");
			str.append(res.mEndTime);
			str.append("_");
			str.append(res.mShowTime);
			str.append("_");
			str.append(res.mPlayTimes);
			str.append("_");
			str.append(res.mClick);
			if(res.mAdm != null)
			{
				for(String adm : res.mAdm)
				{
					str.append("_");
					str.append(adm);
				}
			}
		}
		return str.toString();
	}
}
