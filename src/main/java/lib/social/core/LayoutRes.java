package lib.social.core;

import com.elnenor.camera21.R;

/**
 * Aliases for generated layout resource ids, so callers don't reference R directly.
 */
public final class LayoutRes {
    public static final int activity_topic_search_x2 = R.layout.activity_topic_search_x2;
}
