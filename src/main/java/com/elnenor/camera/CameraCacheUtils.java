package com.elnenor.camera;

import com.elnenor.statistics.MyBeautyStat;

/**
 * The camera's settings (beauty, shape, filter and makeup levels) kept while a campaign entry is
 * published: a saved copy, and the settings in use once it is restored.
 */
public class CameraCacheUtils
{
	private static MyBeautyStat.CameraStatInfo cacheInfo;
	private static MyBeautyStat.CameraStatInfo currentInfo;

	/** current false gives the saved copy, true the settings in use. */
	public static MyBeautyStat.CameraStatInfo getCacheInfo(boolean current)
	{
		return current ? currentInfo : cacheInfo;
	}

	/** Puts the saved copy in use; keep false drops the saved copy. */
	public static void restoreCacheInfo(boolean keep)
	{
		currentInfo = cacheInfo;
		if(!keep)
		{
			cacheInfo = null;
		}
	}

	public static void setCacheInfo(MyBeautyStat.CameraStatInfo info)
	{
		cacheInfo = info;
	}

	public static void clearCache()
	{
		cacheInfo = null;
	}
}
