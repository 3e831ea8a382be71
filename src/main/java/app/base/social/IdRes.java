package app.base.social;

import app.R;

/**
 * Aliases for generated view id resource ids, so callers don't reference R directly.
 */
public final class IdRes {
    public static final int iv_picture = R.id.iv_picture;
    public static final int iv_topic_icon = R.id.iv_topic_icon;
    public static final int iv_video_play = R.id.iv_video_play;
    public static final int rl_picture_item = R.id.rl_picture_item;
    public static final int tv_address_name = R.id.tv_address_name;
    public static final int tv_topic_title = R.id.tv_topic_title;
}
