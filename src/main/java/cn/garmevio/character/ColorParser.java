package cn.garmevio.character;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import java.io.File;

/**
 * Colours and fonts of the text effects: colours come as hex text ("#RRGGBB", "RRGGBB",
 * "#AARRGGBB"); alphas are 0..255 and scale the colour's own alpha where two meet.
 */
public class ColorParser {

    /** The colour of hex text; 0 (no colour) when the text is empty or not hex. */
    public static int parseColor(String hex) {
        if (hex == null) {
            return 0;
        }
        String h = hex.trim();
        if (h.startsWith("#")) {
            h = h.substring(1);
        } else if (h.startsWith("0x") || h.startsWith("0X")) {
            h = h.substring(2);
        }
        if (h.isEmpty()) {
            return 0;
        }
        try {
            long v = Long.parseLong(h, 16);
            if (h.length() <= 6) {
                v |= 0xFF000000L;
            }
            return (int) v;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The colour of hex text with the given alpha. */
    public static int toArgb(String hex, int alpha) {
        return setAlpha(alpha, parseColor(hex));
    }

    /** The colour with its alpha replaced. */
    public static int setAlpha(int alpha, int color) {
        int a = Math.max(0, Math.min(255, alpha));
        return (color & 0x00FFFFFF) | (a << 24);
    }

    public static int getAlpha(int color) {
        return Color.alpha(color);
    }

    /** The colour with the given alpha (an effect's tint). */
    public static int applyAlpha(int alpha, int color) {
        return setAlpha(alpha, color);
    }

    /** The colour (-1 white) with the given alpha. */
    public static int getColor(int alpha, int color) {
        return setAlpha(alpha, color);
    }

    /** The colour with alpha = alpha * colourAlpha / 255 (an effect's alpha over a shadow colour). */
    public static int mergeAlpha(int alpha, int colorAlpha, int color) {
        return setAlpha(alpha * colorAlpha / 255, color);
    }

    /** The strength of a shadow colour: its alpha. */
    public static int resolveBlur(int shadowColor) {
        return Color.alpha(shadowColor);
    }

    /** The shadow colour at the effect's alpha times its own strength. */
    public static int shadowColor(int alpha, int strength, int color) {
        return mergeAlpha(alpha, strength, color);
    }

    /** The width of a text group for its layout mode (the measured width; no mode changes it). */
    public static int resolveWidth(int mode, int width) {
        return width;
    }

    /** The font file at path, named name (null when missing or unreadable). */
    public static Typeface loadFileTypeface(String path, String name) {
        File f = new File(path);
        if (!f.isFile()) {
            return null;
        }
        try {
            return Typeface.createFromFile(f);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A font from a file path, or from the app's assets for a relative path (null when missing). */
    public static Typeface loadTypeface(Context context, String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("/")) {
            return loadFileTypeface(path, null);
        }
        return loadAssetTypeface(context, path);
    }

    public static Typeface loadAssetTypeface(Context context, String assetPath) {
        if (context == null || assetPath == null) {
            return null;
        }
        try {
            return Typeface.createFromAsset(context.getAssets(), assetPath);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
