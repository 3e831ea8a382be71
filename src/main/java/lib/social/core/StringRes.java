/*
 * Re-exports string resource ids named as statistics entries, as int constants, so callers in this
 * package need not import R.
 */
package lib.social.core;

import com.elnenor.camera21.R;

/**
 * Aliases for generated string resource ids, so callers don't reference R directly.
 */
public final class StringRes {
    /**
     * The publish_topic trio and the topic_search trio below each cover the same three sections,
     * history, hot and suggest, so a caller picks the trio by context and the entry by section.
     */
    public static final int stat_publish_topic_history = R.string.stat_publish_topic_history;
    public static final int stat_publish_topic_hot = R.string.stat_publish_topic_hot;
    public static final int stat_publish_topic_suggest = R.string.stat_publish_topic_suggest;
    public static final int stat_topic_search_history = R.string.stat_topic_search_history;
    public static final int stat_topic_search_hot = R.string.stat_topic_search_hot;
    public static final int stat_topic_search_suggest = R.string.stat_topic_search_suggest;
}
