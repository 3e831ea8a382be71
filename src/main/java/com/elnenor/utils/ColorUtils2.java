package com.elnenor.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ScaleXSpan;

import androidx.core.content.ContextCompat;

/** Colours and drawables of resources, and letter spacing of plain text. */
public class ColorUtils2 {

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * The text with extra space after each character: a no-break space scaled to the spacing
     * (in ems) between characters.
     */
    public static CharSequence applyLetterSpacing(CharSequence text, float spacing) {
        if (text == null || text.length() < 2 || spacing <= 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(text.charAt(i));
            if (i + 1 < text.length()) {
                sb.append('\u00A0');
            }
        }
        SpannableString s = new SpannableString(sb);
        for (int i = 1; i < sb.length(); i += 2) {
            s.setSpan(new ScaleXSpan(spacing), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
