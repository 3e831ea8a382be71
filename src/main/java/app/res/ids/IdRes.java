package app.res.ids;

import app.R;

/**
 * Aliases for generated view id resource ids, so callers don't reference R directly.
 */
public final class IdRes {
    public static final int bootMainAnimation = R.id.bootMainAnimation;
    public static final int bootSecondaryAnimation = R.id.bootSecondaryAnimation;
    public static final int bootSkip = R.id.bootSkip;
}
