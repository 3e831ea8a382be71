package app.resources;

import app.R;

/**
 * Aliases for generated dimen resource ids, so callers don't reference R directly.
 */
public final class DimensionIds {
    public static final int dimenDefaultSpacing = R.dimen.dimenDefaultSpacing;
    public static final int dimenDotRadius = R.dimen.dimenDotRadius;
}
