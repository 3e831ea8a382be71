/*
 * Gives each anim resource an int constant; the values are resource ids to hand to animation
 * loading calls, not loaded animations.
 */
package app.resources;

import app.R;

/**
 * Aliases for generated anim resource ids, so callers don't reference R directly.
 */
public final class AnimRes {
    public static final int back_enter = R.anim.back_enter;
    public static final int back_exit = R.anim.back_exit;
    public static final int enter = R.anim.enter;
    /**
     * enterAnim, exitAnim, popEnter and popExit drop their resource names' underscores while the
     * other fields keep them, so search both spellings when renaming.
     */
    public static final int enterAnim = R.anim.enter_anim;
    public static final int exit = R.anim.exit;
    public static final int exitAnim = R.anim.exit_anim;
    public static final int forward_enter = R.anim.forward_enter;
    public static final int forward_exit = R.anim.forward_exit;
    public static final int popEnter = R.anim.pop_enter;
    public static final int popExit = R.anim.pop_exit;
}
