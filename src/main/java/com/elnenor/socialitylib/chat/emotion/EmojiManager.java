package com.elnenor.socialitylib.chat.emotion;

import app.core.boot.EarlyInit;
import app.res.DrawableIds;

import com.elnenor.socialitylib.ui.widget.emoji.SmileyItem;
import com.elnenor.socialitylib.ui.widget.emoji.SmileyRepository;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

/**
 * Description : 表情管理: maps emoji codes to their drawables. The codes are SmileyRepository's 128
 * unicode emoji with its pictures (emoji_001 ... emoji_128), so what the panels insert is what the
 * chat rows and comments draw; the comment strip's ten are among them. emojiPattern finds every
 * known code in a text.
 */
public class EmojiManager {
    private static EmojiManager instance;

    private final LinkedHashMap<String, Integer> emojiMap = new LinkedHashMap<>();
    public final Pattern emojiPattern;

    public static synchronized EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    private EmojiManager() {
        StringBuilder pattern = new StringBuilder();
        for (SmileyItem smiley : new SmileyRepository(EarlyInit.getContext()).getSmileys()) {
            emojiMap.put(smiley.text, smiley.resId);
            pattern.append(pattern.length() > 0 ? "|" : "").append(Pattern.quote(smiley.text));
        }
        emojiPattern = Pattern.compile(pattern.toString());
    }

    /** The codes shown in the emoji panel of the given type, in display order. */
    public ArrayList<String> getEmojiCodes(int type) {
        return new ArrayList<>(emojiMap.keySet());
    }

    public int getEmojiResId(int type, String code) {
        Integer res = emojiMap.get(code);
        return res != null ? res : DrawableIds.emojiIcon;
    }

    public int getEmotionResId(int type, String name) {
        return getEmojiResId(type, name);
    }
}
