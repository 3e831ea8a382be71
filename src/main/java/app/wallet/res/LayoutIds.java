package app.wallet.res;

import app.R;

/**
 * Aliases for generated layout resource ids, so callers don't reference R directly.
 */
public final class LayoutIds {
    public static final int item_coupon_used = R.layout.item_coupon_used;
}
