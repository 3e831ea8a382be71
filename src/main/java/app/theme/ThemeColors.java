/*
 * Holds fixed ARGB colours as static ints and hands them out through getters and through ImageView
 * helpers that pass one of them to BitmapUtils.setTintColor. Getter names do not map one-to-one
 * onto field names: getPanelColor and getBorderColor return the "2" fields, while panelColor and
 * borderColor come back from getMutedColor and getHintColor. Several getters and five tint helpers
 * are aliases for themeColor and textColor.
 */
package app.theme;

import android.content.Context;
import android.widget.ImageView;

import com.elnenor.utils.BitmapUtils;

public class ThemeColors {
    /**
     * Values are written as 0xAARRGGBB with alpha ff, so every colour here is fully opaque.
     */
    private static int panelColor = 0xffb8a5f2;
    private static int borderColor = 0xff8f78da;
    private static int whiteColor = 0xffffffff;
    private static int blackColor = 0xff000000;
    /**
     * Holds the same value as blackColor but is a separate field; only applyShadowColor reads it.
     */
    private static int shadowColor = 0xff000000;
    private static int panelColor2 = 0xfff4f4f4;
    private static int borderColor2 = 0xff4d4d4d;

    public static int getPanelColor() {
        return panelColor2;
    }

    public static int getBorderColor() {
        return borderColor2;
    }

    public static int getWhiteColor() {
        return whiteColor;
    }

    public static int getMutedColor() {
        return panelColor;
    }

    public static int getHintColor() {
        return borderColor;
    }

    public static int getBlackColor() {
        return blackColor;
    }

    public static void applyShadowColor(Context ctx, ImageView v) {
        BitmapUtils.setTintColor(ctx, v, shadowColor);
    }

    public static void applyMutedColor(Context ctx, ImageView v) {
        BitmapUtils.setTintColor(ctx, v, panelColor);
    }

    // Main colour of the app (the pink of camera_21_main_color) and the plain text and page colours.
    private static int themeColor = 0xffff5a7d;
    /**
     * Holds the same value as themeColor but is a separate field, so changing one leaves
     * getAccentColor and the theme getters apart.
     */
    private static int accentColor = 0xffff5a7d;
    private static int textColor = 0xff333333;
    private static int secondaryColor = 0xff999999;
    private static int backgroundColor = 0xffffffff;
    private static int highlightColor = 0xffffe3ea;

    public static int getThemeColor() {
        return themeColor;
    }

    public static int getMainColor() {
        return themeColor;
    }

    public static int getPrimaryColor() {
        return themeColor;
    }

    public static int getAccentColor() {
        return accentColor;
    }

    public static int getHighlightColor() {
        return highlightColor;
    }

    public static int getTextColor() {
        return textColor;
    }

    public static int getNormalTextColor() {
        return textColor;
    }

    public static int getSecondaryColor() {
        return secondaryColor;
    }

    public static int getBackgroundColor() {
        return backgroundColor;
    }

    /** Tints the icon in the theme colour. */
    public static void applyThemeColor(Context ctx, ImageView v) {
        BitmapUtils.setTintColor(ctx, v, themeColor);
    }

    /**
     * This and the four helpers after it only delegate to applyThemeColor, so changing that method
     * changes all five.
     */
    public static void applyTheme(Context ctx, ImageView v) {
        applyThemeColor(ctx, v);
    }

    public static void applyTint(Context ctx, ImageView v) {
        applyThemeColor(ctx, v);
    }

    public static void applyIconTint(Context ctx, ImageView v) {
        applyThemeColor(ctx, v);
    }

    public static void setIconColor(Context ctx, ImageView v) {
        applyThemeColor(ctx, v);
    }

    public static void tintIcon(Context ctx, ImageView v) {
        applyThemeColor(ctx, v);
    }

    /** Tints the icon in the plain text colour. */
    public static void applyNormalColor(Context ctx, ImageView v) {
        // Uses textColor, the same value that getTextColor and getNormalTextColor return.
        BitmapUtils.setTintColor(ctx, v, textColor);
    }
}
