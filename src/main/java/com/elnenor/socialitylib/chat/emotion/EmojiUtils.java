/*
 * Turns plain chat text into a spannable in which every substring matching the emoji pattern of
 * the EmojiManager singleton is drawn as a square image span, and separately tests text for any
 * such match. The type argument picks which drawable set a matched token resolves to.
 */
package com.elnenor.socialitylib.chat.emotion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.elnenor.socialitylib.ui.widget.emoji.CenteredImageSpan;

import java.util.regex.Matcher;

/**
 * Description : 表情工具类
 */
public class EmojiUtils {
    public static CharSequence toEmojiSpannable(int type, Context context, int size, String text) {
        // Null or empty text yields an empty string, not a spannable.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        SpannableStringBuilder content = new SpannableStringBuilder(text);
        Matcher m = EmojiManager.getInstance().emojiPattern.matcher(text);
        while(m.find()) {
            String temp = m.group();
            int res = EmojiManager.getInstance().getEmojiResId(type, temp);
            Drawable drawable = context.getResources().getDrawable(res);
            // The token's characters stay in the text and the image is drawn over them, so a size
            // of 48 gives a 48 by 48 image.
            drawable.setBounds(0, 0, size, size);
            CenteredImageSpan span = new CenteredImageSpan(drawable);
            // With exclusive-exclusive, characters typed at either edge of the token do not join
            // the image span.
            content.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return content;
    }

    public static boolean containsEmoji(int type,String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        SpannableStringBuilder content = new SpannableStringBuilder(text);
        Matcher m = EmojiManager.getInstance().emojiPattern.matcher(text);
        // Only the first match matters here, and the type argument plays no part in the result.
        if (m.find()) {
            return true;
        }
        return false;
    }
}
