package app.social.common;

import app.R;

/**
 * Aliases for generated layout resource ids, so callers don't reference R directly.
 */
public final class LayoutIds {
    public static final int layout_chat_bottom_item = R.layout.layout_chat_bottom_item;
}
