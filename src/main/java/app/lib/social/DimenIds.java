package app.lib.social;

import app.R;

/**
 * Aliases for generated dimen resource ids, so callers don't reference R directly.
 */
public final class DimenIds {
    public static final int swipeMenuWidth = R.dimen.swipeMenuWidth;
}
