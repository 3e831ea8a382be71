/*
 * Each constant holds one R.layout value read at class initialization and is named after its
 * layout file in camel case.
 */
package app.wallet.resources;

import app.R;

/**
 * Aliases for generated layout resource ids, so callers don't reference R directly.
 */
public final class LayoutIds {
    /**
     * Coupon rows come in available, expired and unavailable variants, and each variant has its
     * own layout.
     */
    public static final int availableCouponItem = R.layout.available_coupon_item;
    public static final int couponItemExpired = R.layout.coupon_item_expired;
    public static final int fragmentAccountManager = R.layout.fragment_account_manager;
    public static final int fragmentConfirmationV2 = R.layout.fragment_confirmation_v2;
    public static final int fragmentWalletSetting = R.layout.fragment_wallet_setting;
    public static final int integrationDetailHeader = R.layout.integration_detail_header;
    public static final int integrationDetailItem = R.layout.integration_detail_item;
    /**
     * There are two toast layouts, one single-line and one multi-line, and the caller chooses
     * which one to inflate.
     */
    public static final int layoutToastMultiLine = R.layout.layout_toast_multi_line;
    public static final int layoutToastSingleLine = R.layout.layout_toast_single_line;
    public static final int layoutToolbar = R.layout.layout_toolbar;
    public static final int layoutToolbarInterphoto = R.layout.layout_toolbar_interphoto;
    /**
     * The four page status layouts cover the empty, error, loading and net-off states.
     */
    public static final int pageStatusEmpty = R.layout.page_status_empty;
    public static final int pageStatusError = R.layout.page_status_error;
    public static final int pageStatusLoading = R.layout.page_status_loading;
    public static final int pageStatusNetOff = R.layout.page_status_net_off;
    public static final int unavailableCouponItem = R.layout.unavailable_coupon_item;
}
