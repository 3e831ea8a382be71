/*
 * Copies each generated anim id into a named constant so callers use these names, and a renamed or
 * removed animation fails to compile here first. Several names appear in two spelling styles.
 */
package app.res;

import app.R;

/**
 * Aliases for generated anim resource ids, so callers don't reference R directly.
 */
public final class AnimRes2 {
    public static final int activityExit = R.anim.activity_exit;
    public static final int activity_close_enter = R.anim.activity_close_enter;
    public static final int activity_close_exit = R.anim.activity_close_exit;
    public static final int alphaEnterAnim = R.anim.alpha_enter_anim;
    public static final int alphaExitAnim = R.anim.alpha_exit_anim;
    public static final int anim_enter = R.anim.anim_enter;
    public static final int anim_exit = R.anim.anim_exit;
    public static final int backEnter = R.anim.back_enter;
    public static final int backExit = R.anim.back_exit;
    public static final int bottomEnterAnim = R.anim.bottom_enter_anim;
    public static final int bottomExitAnim = R.anim.bottom_exit_anim;
    public static final int call_enter = R.anim.call_enter;
    public static final int card_exit = R.anim.card_exit;
    /**
     * closeEnter and close_enter hold the same resource id, as do closeExit and close_exit, so the
     * two names of a pair compare equal and load the same animation.
     */
    public static final int closeEnter = R.anim.close_enter;
    public static final int closeExit = R.anim.close_exit;
    public static final int close_enter = R.anim.close_enter;
    public static final int close_exit = R.anim.close_exit;
    public static final int enterAnim = R.anim.enter_anim;
    public static final int exitAnim = R.anim.exit_anim;
    public static final int match_close_enter = R.anim.match_close_enter;
    public static final int match_close_exit = R.anim.match_close_exit;
    /**
     * noneAnim is still a real resource id, not 0, so passing it runs whatever that resource
     * defines.
     */
    public static final int noneAnim = R.anim.none_anim;
    public static final int normalEnterAnim = R.anim.normal_enter_anim;
    public static final int normalExitAnim = R.anim.normal_exit_anim;
    /**
     * shake and shakeAnim point to different resources, as do anim_enter and enterAnim, despite
     * their similar names.
     */
    public static final int shake = R.anim.shake;
    public static final int shakeAnim = R.anim.shake_anim;
    public static final int slide_in_bottom = R.anim.slide_in_bottom;
    public static final int slide_out_bottom = R.anim.slide_out_bottom;
    public static final int topEnterAnim = R.anim.top_enter_anim;
    public static final int topExitAnim = R.anim.top_exit_anim;
}
