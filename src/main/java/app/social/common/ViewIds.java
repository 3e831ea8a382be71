package app.social.common;

import app.R;

/**
 * Aliases for generated view id resource ids, so callers don't reference R directly.
 */
public final class ViewIds {
    public static final int tv_chat_find_one = R.id.tv_chat_find_one;
    public static final int tv_chat_find_title = R.id.tv_chat_find_title;
    public static final int tv_chat_find_two = R.id.tv_chat_find_two;
}
