package wallet.app.resources;

import com.elnenor.camera21.R;

/**
 * Aliases for generated layout resource ids, so callers don't reference R directly.
 */
public final class LayoutIds {
    public static final int fragmentCouponExpired = R.layout.fragment_coupon_expired;
}
