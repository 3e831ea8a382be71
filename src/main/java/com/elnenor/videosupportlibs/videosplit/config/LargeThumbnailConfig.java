/*
 * Thumbnail settings with the base sizes and duration, but a stripWidth of 300.
 */
package com.elnenor.videosupportlibs.videosplit.config;

import android.content.Context;

public class LargeThumbnailConfig extends ThumbnailConfig {

    public LargeThumbnailConfig(Context context) {
        super(context);
        stripWidth = 300;
    }
}
