package app.res;

import app.R;

/**
 * Aliases for generated layout resource ids, so callers don't reference R directly.
 */
public final class LayoutRes2 {
    public static final int burnAfterReaded = R.layout.burn_after_readed;
}
