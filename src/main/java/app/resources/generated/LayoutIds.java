package app.resources.generated;

import app.R;

/**
 * Aliases for generated layout resource ids, so callers don't reference R directly.
 */
public final class LayoutIds {
    public static final int payDemoActivity = R.layout.pay_demo_activity;
    public static final int walletActivity = R.layout.wallet_activity;
}
