package app.dating.walletres;

import app.R;

/**
 * Aliases for generated layout resource ids, so callers don't reference R directly.
 */
public final class LayoutIds {
    public static final int advertiseActivity = R.layout.advertise_activity;
}
