package app.wallet.resources;

import app.R;

/**
 * Aliases for generated anim resource ids, so callers don't reference R directly.
 */
public final class AnimIds {
    public static final int animEnter = R.anim.anim_enter;
    public static final int animExit = R.anim.anim_exit;
}
