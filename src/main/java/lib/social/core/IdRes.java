/*
 * Re-exports view ids of a search screen (search bar, input and its clear button, history, hot and
 * suggestion sections with their titles, result list, empty view and back) as int constants, so
 * code in this package can call findViewById without importing R.
 */
package lib.social.core;

import com.elnenor.camera21.R;

/**
 * Aliases for generated view id resource ids, so callers don't reference R directly.
 */
public final class IdRes {
    /**
     * Each value equals the matching R.id field and only finds a view in a layout that declares
     * that id.
     */
    public static final int cl_search_bar = R.id.cl_search_bar;
    public static final int empty_view = R.id.empty_view;
    public static final int et_input = R.id.et_input;
    public static final int fl_history = R.id.fl_history;
    public static final int fl_hot = R.id.fl_hot;
    public static final int fl_suggest = R.id.fl_suggest;
    public static final int iv_clear_history = R.id.iv_clear_history;
    public static final int iv_clear_input = R.id.iv_clear_input;
    public static final int rv_result = R.id.rv_result;
    public static final int tv_back = R.id.tv_back;
    public static final int tv_history_title = R.id.tv_history_title;
    public static final int tv_hot_title = R.id.tv_hot_title;
    public static final int tv_suggest_title = R.id.tv_suggest_title;
}
