package app.theme;

import android.content.Context;
import android.widget.ImageView;

import com.elnenor.utils.BitmapUtils;

/**
 * Getters do not follow field names: panel and border getters return the "2" fields, while
 * panelColor and borderColor are served as muted and hint.
 */
public class ThemeColors {
    private static int panelColor = 0xffb8a5f2;
    private static int borderColor = 0xff8f78da;
    private static int whiteColor = 0xffffffff;
    private static int blackColor = 0xff000000;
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

    /**
     * Tints through BitmapUtils with shadowColor, which holds the same value as blackColor.
     */
    public static void applyShadowColor(Context ctx, ImageView v) {
        BitmapUtils.setTintColor(ctx, v, shadowColor);
    }

    public static void applyMutedColor(Context ctx, ImageView v) {
        BitmapUtils.setTintColor(ctx, v, panelColor);
    }
}
