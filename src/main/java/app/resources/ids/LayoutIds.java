/*
 * Gives int ids to twelve dialog layouts: bind phone, delete account and withdraw result, each in
 * a plain form and three suffixed forms. A caller choosing among the forms must pick one constant
 * of the matching group.
 */
package app.resources.ids;

import app.R;

/**
 * Aliases for generated layout resource ids, so callers don't reference R directly.
 */
public final class LayoutIds {
    /**
     * First of four bind-phone layouts; any view id looked up after inflating one must exist in
     * all four.
     */
    public static final int dialogBindPhone = R.layout.dialog_bind_phone;
    public static final int dialogBindPhoneCamhomme = R.layout.dialog_bind_phone_camhomme;
    public static final int dialogBindPhoneInterphoto = R.layout.dialog_bind_phone_interphoto;
    public static final int dialogBindPhoneJane = R.layout.dialog_bind_phone_jane;
    /**
     * Four delete-account layouts follow, the plain one and three suffixed; keep their view ids in
     * step.
     */
    public static final int dialogDeleteAccount = R.layout.dialog_delete_account;
    public static final int dialogDeleteAccountCamhomme = R.layout.dialog_delete_account_camhomme;
    public static final int dialogDeleteAccountInterphoto = R.layout.dialog_delete_account_interphoto;
    public static final int dialogDeleteAccountJane = R.layout.dialog_delete_account_jane;
    /**
     * Four withdraw-result layouts, same pattern; a new form needs a constant in each group.
     */
    public static final int dialogWithdrawResult = R.layout.dialog_withdraw_result;
    public static final int dialogWithdrawResultCamhomme = R.layout.dialog_withdraw_result_camhomme;
    public static final int dialogWithdrawResultInterphoto = R.layout.dialog_withdraw_result_interphoto;
    public static final int dialogWithdrawResultJane = R.layout.dialog_withdraw_result_jane;
}
