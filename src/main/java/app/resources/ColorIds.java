/*
 * Gives each colour resource an int constant named exactly as its resource. The values are
 * resource ids, not ARGB colours, so a caller must resolve them through Resources or
 * ContextCompat.getColor before painting; passing one straight to setColor paints a meaningless
 * colour. Renaming a colour resource breaks compilation here first.
 */
package app.resources;

import app.R;

/**
 * Aliases for generated colour resource ids, so callers don't reference R directly.
 */
public final class ColorIds {
    /**
     * The several header background colours are separate resources with separate ids; callers
     * choose one by name, so a new header colour needs its own constant here.
     */
    public static final int artCameraHeaderBackground = R.color.artCameraHeaderBackground;
    public static final int beautyHeaderBackground = R.color.beautyHeaderBackground;
    public static final int camhommeDialogBackground = R.color.camhommeDialogBackground;
    public static final int camhommeHeaderBackground = R.color.camhommeHeaderBackground;
    public static final int camhommeTextBackground = R.color.camhommeTextBackground;
    public static final int colorAccent = R.color.colorAccent;
    public static final int colorBackground = R.color.colorBackground;
    public static final int colorBorder = R.color.colorBorder;
    public static final int colorDark = R.color.colorDark;
    public static final int colorFill = R.color.colorFill;
    public static final int colorLight = R.color.colorLight;
    public static final int colorPressed = R.color.colorPressed;
    public static final int colorSurface = R.color.colorSurface;
    public static final int countdownText = R.color.countdownText;
    public static final int creditDecrease = R.color.creditDecrease;
    public static final int defaultBackground = R.color.defaultBackground;
    public static final int defaultPageBackground = R.color.defaultPageBackground;
    public static final int dialogBackgroundColor = R.color.dialogBackgroundColor;
    /**
     * The Alt and Default constants come in name pairs (divider, label, value); each is its own
     * resource, and swapping a pair still compiles because both are plain ints.
     */
    public static final int dividerAlt = R.color.dividerAlt;
    public static final int dividerDefault = R.color.dividerDefault;
    public static final int headerBackgroundDark = R.color.headerBackgroundDark;
    public static final int headerBackgroundDefault = R.color.headerBackgroundDefault;
    public static final int labelAlt = R.color.labelAlt;
    public static final int labelDefault = R.color.labelDefault;
    public static final int rankBackground = R.color.rankBackground;
    public static final int twentyOneHeaderBackground = R.color.twentyOneHeaderBackground;
    public static final int valueAlt = R.color.valueAlt;
    public static final int valueDefault = R.color.valueDefault;
}
