package app.modules.wallet;

import app.R;

/** Aliases for generated integer resource ids of the buds bill pages. */
public final class Integers {
    public static final int refreshCollapseDelay = R.integer.wallet_refresh_collapse_delay;
}
