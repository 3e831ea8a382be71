package com.elnenor.utils;

/** Sizes of the 1080 x 1920 design (see {@link DimenUtils}): widths by width, heights by height. */
public class PixelUtils {

    public static int getPx(int size) {
        return DimenUtils.scaleWidth(size);
    }

    public static int getWidthPx(int size) {
        return DimenUtils.scaleWidth(size);
    }

    public static int getHeightPx(int size) {
        return DimenUtils.scaleHeight(size);
    }
}
