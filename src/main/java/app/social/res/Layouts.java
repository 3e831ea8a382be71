package app.social.res;

import com.elnenor.socialitylib.R;

/** Layouts of the chat page. */
public final class Layouts {
    public static final int chatExplainPopup = R.layout.chat_explain_popup;
}
