package app.storage;

import app.R;

/**
 * Aliases for generated string resource ids, so callers don't reference R directly.
 */
public final class ResIds {
    public static final int cancelRes = R.string.cancelRes;
    public static final int confirmRes = R.string.confirmRes;
    public static final int messageRes = R.string.messageRes;
    public static final int titleRes = R.string.titleRes;
}
