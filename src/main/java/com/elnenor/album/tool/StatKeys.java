package com.elnenor.album.tool;

import android.graphics.Bitmap;
import android.view.View;

import com.elnenor.album.storage.ScreenshotHelper;
import com.elnenor.statistics.MyBeautyStat;

/**
 * Pictures kept for a page (the source): its picture as it shows now.
 */
public class StatKeys
{
	/** The source page's picture, or null when the source is no view. */
	public static Bitmap getBitmap(Object source)
	{
		return source instanceof View ? ScreenshotHelper.captureView((View) source) : null;
	}

	/**
	 * The statistics key of a share target: 1 WeChat moments, 2 WeChat friend, 3 Weibo, 4 QQ zone,
	 * 5 QQ friend; null for any other.
	 */
	public static MyBeautyStat.BlogType getShareKey(int shareType)
	{
		switch(shareType)
		{
			case 1: return MyBeautyStat.BlogType.朋友圈;
			case 2: return MyBeautyStat.BlogType.微信好友;
			case 3: return MyBeautyStat.BlogType.微博;
			case 4: return MyBeautyStat.BlogType.QQ空间;
			case 5: return MyBeautyStat.BlogType.QQ好友;
			default: return null;
		}
	}
}
