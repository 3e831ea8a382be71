package app.dating.wallet;

import app.R;

/**
 * Aliases for generated layout resource ids of the buds earnings bill and the withdraw page.
 */
public final class Layouts {
    public static final int flowerBudsEarningsBill = R.layout.flower_buds_earnings_bill;
    public static final int wallet_fragment_withdraw = R.layout.wallet_fragment_withdraw;
    public static final int wallet_fragment_withdraw_success = R.layout.wallet_fragment_withdraw_success;
}
