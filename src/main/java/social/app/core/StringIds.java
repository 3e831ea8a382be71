package social.app.core;

import com.elnenor.camera21.R;

/**
 * Aliases for generated string resource ids, so callers don't reference R directly.
 */
public final class StringIds {
    public static final int stat_friend_field_item_click = R.string.stat_friend_field_item_click;
    public static final int stat_friend_field_saved = R.string.stat_friend_field_saved;
}
