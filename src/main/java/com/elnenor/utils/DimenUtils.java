/*
 * Converts design pixels to screen pixels with two ratios, screen width over 1080 and screen
 * height over 1920, taken from DisplayUtils on every call, and converts dp by the display density.
 * Every other method is an alias that funnels into scaleWidth, scaleHeight or dpToPx, so a change
 * to rounding or to a ratio in those three changes all the aliases.
 */
package com.elnenor.utils;

import cn.garmevio.tianutils.DisplayUtils;

/**
 * Sizes of the 1080 x 1920 (xxhdpi) design on this screen: widths scale with the screen
 * width, heights with the screen height. dpToPx converts density-independent pixels.
 */
public class DimenUtils {

    public static final float DESIGN_WIDTH = 1080f;
    public static final float DESIGN_HEIGHT = 1920f;

    /**
     * Rounds half away from zero, so 2.5 gives 3 and -2.5 gives -3, where a plain int cast would
     * truncate toward zero.
     */
    private static int round(float v) {
        return (int) (v + (v < 0 ? -0.5f : 0.5f));
    }

    // ---------------------------------------------------------------- by width

    public static float getRealPixelFloat(float size) {
        // The result is unrounded: on a 720-px-wide screen, 30 design px gives 30 * 720 / 1080 =
        // 20.0.
        return size * DisplayUtils.screenWidth / DESIGN_WIDTH;
    }

    public static int scaleWidth(float size) {
        // On a 720-px-wide screen, 50 design px gives 33.33, which rounds to 33.
        return round(getRealPixelFloat(size));
    }

    public static int scaleWidth(int size) {
        return scaleWidth((float) size);
    }

    public static int widthPx(int size) {
        return scaleWidth(size);
    }

    public static int toPx(int size) {
        return scaleWidth(size);
    }

    public static int toPx(float size) {
        return scaleWidth(size);
    }

    /**
     * This rounds like every other width alias; getRealPixelFloat is the only unrounded form.
     */
    public static int toPxExact(int size) {
        return scaleWidth(size);
    }

    public static int dp(int size) {
        return scaleWidth(size);
    }

    public static int dp(float size) {
        return scaleWidth(size);
    }

    public static int px(int size) {
        return scaleWidth(size);
    }

    public static int marginPx(int size) {
        return scaleWidth(size);
    }

    public static int scaleByWidth(int size) {
        return scaleWidth(size);
    }

    public static int getSizeByWidth(int size) {
        return scaleWidth(size);
    }

    public static int getRealPixelWidth(int size) {
        return scaleWidth(size);
    }

    public static int getRealPixel(int size) {
        return scaleWidth(size);
    }

    public static int scaleSize(int size) {
        return scaleWidth(size);
    }

    public static int scale(int size) {
        return scaleWidth(size);
    }

    // ---------------------------------------------------------------- by height

    public static int scaleHeight(float size) {
        // On a 1280-px-tall screen, 100 design px gives 100 * 1280 / 1920 = 66.67, which rounds to
        // 67.
        return round(size * DisplayUtils.screenHeight / DESIGN_HEIGHT);
    }

    public static int scaleHeight(int size) {
        return scaleHeight((float) size);
    }

    public static int heightPx(int size) {
        return scaleHeight(size);
    }

    public static int pxHeight(int size) {
        return scaleHeight(size);
    }

    public static int scaleByHeight(int size) {
        return scaleHeight(size);
    }

    public static int getSizeByHeight(int size) {
        return scaleHeight(size);
    }

    public static int getRealPixelHeight(int size) {
        return scaleHeight(size);
    }

    public static int scaleV(int size) {
        return scaleHeight(size);
    }

    public static int fitHeight(int size) {
        return scaleHeight(size);
    }

    public static int toPxVertical(int size) {
        return scaleHeight(size);
    }

    public static int toPxHeight(int size) {
        return scaleHeight(size);
    }

    public static int toPxByHeight(int size) {
        return scaleHeight(size);
    }

    // ---------------------------------------------------------------- density

    public static int dpToPx(float dp) {
        // This uses the density, not the design size: 16 dp at density 2.625 is 42.0, which gives
        // 42.
        return round(dp * DisplayUtils.density);
    }

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static int scaleByDensity(float dp) {
        return dpToPx(dp);
    }
}
