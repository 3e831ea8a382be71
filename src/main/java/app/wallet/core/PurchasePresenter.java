package app.wallet.core;

import app.R;

/** Aliases for generated dimension resource ids of the buds bill and recharge lists. */
public final class PurchasePresenter {
    public static final int billListTopSpacing = R.dimen.wallet_bill_list_top_spacing;
    public static final int rechargeHeaderTopSpacing = R.dimen.wallet_recharge_header_top_spacing;
    public static final int rechargeItemVerticalSpacing = R.dimen.wallet_recharge_item_vertical_spacing;
}
