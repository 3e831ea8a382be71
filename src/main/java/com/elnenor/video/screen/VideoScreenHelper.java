package com.elnenor.video.screen;

import android.content.Context;

import cn.garmevio.tianutils.ShareData;

/** Hides the status and navigation bars while a video editor is open and shows them again after. */
public class VideoScreenHelper {
    public static void enterFullScreen(Context context) {
        ShareData.showOrHideStatusAndNavigation(context, false, -1, false, ShareData.m_HasNotch);
    }

    public static void exitFullScreen(Context context) {
        ShareData.showOrHideStatusAndNavigation(context, true, -1, true, ShareData.m_HasNotch);
    }
}
