package app.base.social;

import app.R;

/**
 * Aliases for generated string resource ids, so callers don't reference R directly.
 */
public final class StringRes {
    public static final int publish_recommend_topic_header = R.string.publish_recommend_topic_header;
}
