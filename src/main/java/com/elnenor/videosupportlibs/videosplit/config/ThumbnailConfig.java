/*
 * Holds thumbnail settings: width and height scaled from 181 and 91 through DisplayUtils, a
 * default duration of 1000, and a stripWidth left for subclasses to set.
 */
package com.elnenor.videosupportlibs.videosplit.config;

import android.content.Context;

import cn.garmevio.tianutils.DisplayUtils;

public abstract class ThumbnailConfig {
    public String name;
    public int width;
    public int height;

    public long duration = 1000;

    public int stripWidth;

    public ThumbnailConfig(Context context) {
        DisplayUtils.init(context);
        this.width=DisplayUtils.scaleSize(181.0f);
        this.height=DisplayUtils.scaleSize(91.0f);
    }
}
