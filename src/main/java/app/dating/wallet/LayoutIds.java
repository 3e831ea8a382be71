package app.dating.wallet;

import app.R;

/**
 * Aliases for generated layout resource ids, so callers don't reference R directly.
 */
public final class LayoutIds {
    public static final int budsRechargingContent = R.layout.buds_recharging_content;
    public static final int budsRechargingLayout = R.layout.buds_recharging_layout;
    public static final int earningsBillIncomeOnly = R.layout.earnings_bill_income_only;
    public static final int emptyPage = R.layout.empty_page;
    public static final int refreshHeader = R.layout.refresh_header;
}
