package app.resources;

import app.R;

/**
 * Aliases for generated anim resource ids, so callers don't reference R directly.
 */
public final class AnimationIds {
    public static final int slideInFromEnd = R.anim.slide_in_from_end;
    public static final int slideInFromStart = R.anim.slide_in_from_start;
    public static final int slideOutFromEnd = R.anim.slide_out_from_end;
    public static final int slideOutFromStart = R.anim.slide_out_from_start;
}
