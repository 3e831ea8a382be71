package app.wallet.lib;

import app.R;

/**
 * Aliases for generated anim resource ids, so callers don't reference R directly.
 */
public final class AnimIds {
    public static final int bottomDialogEnter = R.anim.bottom_dialog_enter;
    public static final int bottomDialogExit = R.anim.bottom_dialog_exit;
    public static final int payFailEnter = R.anim.pay_fail_enter;
    public static final int payFailExit = R.anim.pay_fail_exit;
    public static final int popupEnter = R.anim.popup_enter;
    public static final int popupExit = R.anim.popup_exit;
}
