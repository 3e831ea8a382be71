package app.resources;

import app.R;

/**
 * Aliases for generated layout resource ids, so callers don't reference R directly.
 */
public final class LayoutIds {
    public static final int activityBillDetail = R.layout.activity_bill_detail;
    public static final int activityBillRecord = R.layout.activity_bill_record;
    public static final int fragmentRemaining = R.layout.fragment_remaining;
    public static final int fragmentWalletHomepage = R.layout.fragment_wallet_homepage;
    public static final int walletMoreMenu = R.layout.wallet_more_menu;
}
