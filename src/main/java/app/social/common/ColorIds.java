package app.social.common;

import app.R;

/**
 * Aliases for generated colour resource ids, so callers don't reference R directly.
 */
public final class ColorIds {
    public static final int accent = R.color.accent;
    public static final int colorNormalText = R.color.colorNormalText;
    public static final int colorVipText = R.color.colorVipText;
}
