package app.res;

import app.R;

/**
 * Aliases for generated array resource ids, so callers don't reference R directly.
 */
public final class ArrayIds {
    public static final int loadingFrames = R.array.loadingFrames;
    public static final int smiley_alt = R.array.smiley_alt;
    public static final int smiley_desc = R.array.smiley_desc;
    public static final int smiley_extra = R.array.smiley_extra;
    public static final int smiley_id = R.array.smiley_id;
    public static final int smiley_pinyin = R.array.smiley_pinyin;
    public static final int smiley_text = R.array.smiley_text;
}
