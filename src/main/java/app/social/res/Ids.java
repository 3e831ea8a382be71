package app.social.res;

import com.elnenor.socialitylib.R;

/** View ids of the chat page's own layouts. */
public final class Ids {
    public static final int chatExplainText = R.id.chat_explain_text;
}
