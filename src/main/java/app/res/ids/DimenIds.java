package app.res.ids;

import app.R;

/**
 * Aliases for generated dimen resource ids, so callers don't reference R directly.
 */
public final class DimenIds {
    public static final int iconSize = R.dimen.iconSize;
    public static final int iconSizeSingle = R.dimen.iconSizeSingle;
    public static final int paddingLeft = R.dimen.paddingLeft;
    public static final int paddingTop = R.dimen.paddingTop;
}
