package com.elnenor.socialitylib.chat.emotion;

import app.res.DrawableIds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

/**
 * Description : 表情管理: maps emoji codes to their drawables. Chat emoji codes are "[001]" to
 * "[128]" (emoji_001 ... emoji_128); the comment strip (type 1) also uses ten unicode emojis,
 * drawn with the first ten images. emojiPattern finds every known code in a text.
 */
public class EmojiManager {
    private static final String[] COMMENT_EMOJIS = {"❤", "🙋", "😂", "🔥", "👏", "🤔", "😍", "💯", "🍻", "🐂"};
    private static final int EMOJI_COUNT = 128;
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
        StringBuilder pattern = new StringBuilder("\\[\\d{3}\\]");
        for (int i = 1; i <= EMOJI_COUNT; i++) {
            emojiMap.put(String.format("[%03d]", i), drawableOf(i));
        }
        for (int i = 0; i < COMMENT_EMOJIS.length; i++) {
            emojiMap.put(COMMENT_EMOJIS[i], drawableOf(i + 1));
            pattern.append('|').append(Pattern.quote(COMMENT_EMOJIS[i]));
        }
        emojiPattern = Pattern.compile(pattern.toString());
    }

    private static int drawableOf(int index) {
        try {
            return DrawableIds.class.getField(String.format("emoji_%03d", index)).getInt(null);
        } catch (Exception e) {
            return DrawableIds.emojiIcon;
        }
    }

    /** The codes shown in the emoji panel of the given type, in display order. */
    public ArrayList<String> getEmojiCodes(int type) {
        ArrayList<String> codes = new ArrayList<>();
        for (int i = 1; i <= EMOJI_COUNT; i++) {
            codes.add(String.format("[%03d]", i));
        }
        return codes;
    }

    public int getEmojiResId(int type, String code) {
        Integer res = emojiMap.get(code);
        return res != null ? res : DrawableIds.emojiIcon;
    }

    public int getEmotionResId(int type, String name) {
        return getEmojiResId(type, name);
    }
}
