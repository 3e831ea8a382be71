/*
 * Converts design-pixel values to screen pixels. The fit methods multiply by a DisplayUtils screen
 * size over a reference size and round by adding 0.5 before truncating; the scale methods forward
 * to DimenUtils.
 */
package com.elnenor.utils;

import cn.garmevio.tianutils.DisplayUtils;

/**
 * xy 坐标缩放
 */
public class DimensionScaler {

    public static int fitWidth1280(int val) {
        // Uses the screen height: on a 2560 px high screen, 100 becomes 100 * 2560 / 1280 + 0.5 =
        // 200.5, truncated to 200.
        return (int) (val * DisplayUtils.screenHeight * 1.0f / 1280.0f + 0.5f);
    }

    public static int fitHeight1920Ratio(int val) {
        // Derives a 16:9 height from the screen width: a 1080 px wide screen gives 1920, so 100
        // stays 100.
        return (int) (val * DisplayUtils.screenWidth * 16.0f / 9.0f / 1920.0f + 0.5f);
    }

    public static int fitWidth1920(int val) {
        return (int) (val * DisplayUtils.screenHeight / 1920.0f + 0.5f);
    }

    public static int fitHeight720(int val) {
        // On a 1440 px wide screen, 100 becomes 200.
        return (int) (val * DisplayUtils.screenWidth * 1.0f / 720.0f + 0.5f);
    }

    public static int fitHeight1080(int val) {
        return (int) (val * DisplayUtils.screenWidth * 1.0f / 1080.0f + 0.5f);
    }

    // Sizes of the 1080 x 1920 design (see DimenUtils): x and widths by the screen width,
    // y and heights by the screen height.
    public static int scaleWidth(int val) {
        return DimenUtils.scaleWidth(val);
    }

    public static int scaleX(int val) {
        return DimenUtils.scaleWidth(val);
    }

    public static int scaleSize(int val) {
        return DimenUtils.scaleWidth(val);
    }

    public static int scale(int val) {
        return DimenUtils.scaleWidth(val);
    }

    public static int scaleDp(int val) {
        return DimenUtils.scaleWidth(val);
    }

    public static int scaleHeight(int val) {
        return DimenUtils.scaleHeight(val);
    }

    public static int scaleY(int val) {
        return DimenUtils.scaleHeight(val);
    }

    public static int scaleByHeight(int val) {
        return DimenUtils.scaleHeight(val);
    }

    public static int scaleItemHeight(int val) {
        return DimenUtils.scaleHeight(val);
    }
}
