/*
 * Gives each raw resource, animations and sounds, an int id constant; open one with
 * openRawResource or a player taking a raw id.
 */
package app.social.lib;

import app.R;

/**
 * Aliases for generated raw resource ids, so callers don't reference R directly.
 */
public final class RawIds {
    public static final int rawAvatarAnim = R.raw.raw_avatar_anim;
    public static final int rawButtonAnim = R.raw.raw_button_anim;
    public static final int rawEndAnim = R.raw.raw_end_anim;
    public static final int rawFoundAnim = R.raw.raw_found_anim;
    public static final int rawLoopAnim = R.raw.raw_loop_anim;
    /**
     * rawMatchSound1 and rawMatchSound2 are separate resources; their id values imply no order.
     */
    public static final int rawMatchSound1 = R.raw.raw_match_sound1;
    public static final int rawMatchSound2 = R.raw.raw_match_sound2;
    public static final int rawResultSound = R.raw.raw_result_sound;
}
