/*
 * Clip-editor settings for recordings, applied on top of DefaultClipConfig: a scaled 120 thumbnail
 * height, 20 frames, white handles, seconds-style time format with the label hidden, a timeScale
 * of 2000 and a maxDuration of 180000.
 */
package com.elnenor.socialitylib.publish.widget;

import android.content.Context;

import app.dialog.ViewUtils;

import com.elnenor.videosupportlibs.videoclip.configuration.DefaultClipConfig;
import com.elnenor.videosupportlibs.videoclip.configuration.TimeDurationFormat;

public class RecordConfig extends DefaultClipConfig {
    public RecordConfig(Context context) {
        super(context);
        thumbHeight = ViewUtils.scaledHeightPx(120);
        frameCount = 20;
        handleColor = 0xFFFFFFFF;
        timeFormat = TimeDurationFormat.SecondsStyle;
        timeScale = 2000L;
        maxDuration = 180000L;
        showTimeLabel = false;

        frameInterval = 0xFF000000;
    }
}
