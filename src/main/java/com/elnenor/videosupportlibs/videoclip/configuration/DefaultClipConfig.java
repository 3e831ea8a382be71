/*
 * Fills a ClipConfig with default values, converting dp sizes to pixels through DisplayUtils after
 * initialising it with the context.
 */
package com.elnenor.videosupportlibs.videoclip.configuration;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import cn.garmevio.tianutils.DisplayUtils;

public class DefaultClipConfig extends ClipConfig {

	public DefaultClipConfig(Context context) {
		DisplayUtils.init(context);
		threadCount = 5;
		frameCount = 10;
		handleMargin = DisplayUtils.toPixel(72);
		clipGapTop = DisplayUtils.toPixel(10);
		bottomMargin = DisplayUtils.toPixel(10);
		// thumbWidth stays 0 here, so VideoClipView derives it from its width at layout time.
		thumbHeight = DisplayUtils.toPixel(181);
		labelOffset = DisplayUtils.toPixel(28);
		labelTopMargin = DisplayUtils.toPixel(37);
		handleInset = DisplayUtils.toPixel(5);
		indicatorSize = DisplayUtils.toPixel(30);
		frameInterval = -1;

		handleColor = 0xFFFFC433;
		highlightColor = 0xFFFC171C;
		maskColor = 0x7F000000;
		textColor = Color.WHITE;
		typeface = Typeface.DEFAULT_BOLD;

		// With 1000, scaleWidth becomes pixels per 1000 duration units.
		timeScale = 1000;
		timeFormat = TimeDurationFormat.InterPhotoStyle;
	}

}
