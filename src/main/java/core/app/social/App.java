package core.app.social;

import com.elnenor.socialitylib.R;

/** Stat event names (string resources) of the social pages. */
public final class App {
    public static final int choose_date_mode = R.string.stat_choose_date_mode;
    public static final int choose_friend_mode = R.string.stat_choose_friend_mode;
    public static final int leave_choose_match_model = R.string.stat_leave_choose_match_model;
}
