package com.elnenor.utils;

import cn.garmevio.tianutils.DisplayUtils;
import cn.garmevio.tianutils.ShareData;

/**
 * Sizes of the designs on this screen: "Pxx" for the 1080 x 1920 design, "Px" for the
 * 720 x 1280 design; widths scale with the screen width, heights with the screen height
 * (HeightPxxToPercent2 with the real height, bars included).
 */
public class ScreenUtils {

    public static int screenWidth = DisplayUtils.screenWidth;

    private static int round(float v) {
        return (int) (v + (v < 0 ? -0.5f : 0.5f));
    }

    public static int WidthPxxToPercent(int size) {
        return round(size * DisplayUtils.screenWidth / 1080f);
    }

    public static int HeightPxxToPercent(int size) {
        return round(size * DisplayUtils.screenHeight / 1920f);
    }

    public static int HeightPxxToPercent2(int size) {
        return round(size * Math.max(ShareData.m_screenRealHeight, DisplayUtils.screenHeight) / 1920f);
    }

    public static int WidthPxToPercent(int size) {
        return round(size * DisplayUtils.screenWidth / 720f);
    }

    public static int HeightPxToPercent(int size) {
        return round(size * DisplayUtils.screenHeight / 1280f);
    }

    public static int getRealPixel(int size) {
        return WidthPxToPercent(size);
    }

    public static int dp(int size) {
        return WidthPxxToPercent(size);
    }
}
