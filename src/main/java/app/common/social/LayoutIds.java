package app.common.social;

import app.R;

/**
 * Aliases for generated layout resource ids, so callers don't reference R directly.
 */
public final class LayoutIds {
    public static final int layout_engagement_head = R.layout.layout_engagement_head;
    public static final int layout_wait_engagement_title = R.layout.layout_wait_engagement_title;
    public static final int small_layout_chat_list = R.layout.small_layout_chat_list;
}
