package app.common.social;

import app.R;

/**
 * Aliases for generated dimen resource ids, so callers don't reference R directly.
 */
public final class DimenIds {
    public static final int swipe_menu_width = R.dimen.swipe_menu_width;
}
