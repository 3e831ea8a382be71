package app.social.res;

import com.elnenor.socialitylib.R;

/** Stat event names (string resources) of the chat page. */
public final class Strings {
    public static final int statSendHeart = R.string.stat_send_heart;
    public static final int statSendSticker = R.string.stat_send_sticker;
}
