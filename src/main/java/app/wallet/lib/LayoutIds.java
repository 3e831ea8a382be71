/*
 * Each constant holds the value of one R.layout field, read when the class initializes, and is
 * named after its layout file in camel case.
 */
package app.wallet.lib;

import app.R;

/**
 * Aliases for generated layout resource ids, so callers don't reference R directly.
 */
public final class LayoutIds {
    public static final int activityMallEarnings = R.layout.activity_mall_earnings;
    public static final int earningsFragment = R.layout.earnings_fragment;
    /**
     * These empty, loading and net-off views are different layouts from the page status ones in
     * app.wallet.resources.
     */
    public static final int emptyView = R.layout.empty_view;
    public static final int expendFragment = R.layout.expend_fragment;
    public static final int itemMallEarnings = R.layout.item_mall_earnings;
    public static final int itemMallWithdraw = R.layout.item_mall_withdraw;
    public static final int loadingView = R.layout.loading_view;
    public static final int netOffView = R.layout.net_off_view;
    /**
     * The resId-prefixed names keep that prefix from their layout files.
     */
    public static final int resIdAgreementItem = R.layout.res_id_agreement_item;
    public static final int resIdBalanceItem = R.layout.res_id_balance_item;
    public static final int resIdBillItem = R.layout.res_id_bill_item;
    public static final int resIdEmptyFooter = R.layout.res_id_empty_footer;
    public static final int resIdHeaderItem = R.layout.res_id_header_item;
    public static final int resIdLoading = R.layout.res_id_loading;
    public static final int resIdProductItem = R.layout.res_id_product_item;
}
