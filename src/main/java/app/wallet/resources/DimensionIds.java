package app.wallet.resources;

import app.R;

/**
 * Aliases for generated dimen resource ids, so callers don't reference R directly.
 */
public final class DimensionIds {
    public static final int textSizeMax = R.dimen.textSizeMax;
}
