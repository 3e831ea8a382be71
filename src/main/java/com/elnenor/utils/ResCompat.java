/*
 * Wraps Android resource and view calls whose signatures differ between API levels, choosing the
 * variant by Build.VERSION.SDK_INT and invoking it by reflection on the runtime class of the
 * Resources, View or TextView. Every reflective call swallows any Throwable, so a failure leaves a
 * fallback: null for drawables, Color.BLACK for colors, and no change for backgrounds and text
 * appearance. The int-based setBackground goes through getDrawable, so a failed drawable load ends
 * with null being passed to the view. setLetterSpacing calls no framework method; it widens text
 * by inserting horizontally scaled spaces.
 */
package com.elnenor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * 按系统版本通过反射调用对应的资源方法
 */
public class ResCompat {
    public static Drawable getDrawable(Context context, int id) {
        return getDrawable(context, id, null);
    }

    /**
     * Level 21 and up use the two-argument getDrawable so the theme can be applied; a null theme,
     * as the shorter overload passes, is handed straight through.
     */
    public static Drawable getDrawable(Context context, int id, Resources.Theme theme) {
        Resources resources = context.getResources();
        Class<? extends Resources> clazz = resources.getClass();
        int sdk = Build.VERSION.SDK_INT;
        Drawable drawable = null;
        try {
            if (sdk >= 21) {
                Method drawMethod = clazz.getMethod("getDrawable", int.class, Resources.Theme.class);
                drawMethod.setAccessible(true);
                drawable = (Drawable) drawMethod.invoke(resources, id, theme);
            } else {
                Method drawMethod = clazz.getMethod("getDrawable", int.class);
                drawMethod.setAccessible(true);
                drawable = (Drawable) drawMethod.invoke(resources, id);
            }
        } catch (Throwable e) {
        }
        // Null when the method is missing or the invoked call threw, for example on an unknown id,
        // so callers must handle null.
        return drawable;
    }

    public static int getColor(Context context, int id) {
        return getColor(context, id, null);
    }

    public static int getColor(Context context, int id, Resources.Theme theme) {
        Resources resources = context.getResources();
        Class<? extends Resources> clazz = resources.getClass();
        int sdk = Build.VERSION.SDK_INT;
        // Returned whenever the lookup or the call fails, so a bad id yields black instead of an
        // exception.
        int color = Color.BLACK;
        try {
            if (sdk >= 23) {
                Method colorMethod = clazz.getMethod("getColor", int.class, Resources.Theme.class);
                colorMethod.setAccessible(true);
                // invoke returns a boxed Integer, which the cast unboxes; the themed overload is
                // used from level 23, a different threshold than getDrawable's.
                color = (int) colorMethod.invoke(resources, id, theme);
            } else {
                Method colorMethod = clazz.getMethod("getColor", int.class);
                colorMethod.setAccessible(true);
                color = (int) colorMethod.invoke(resources, id);
            }
        } catch (Throwable e) {
        }
        return color;
    }

    public static void setBackground(View v, int resId) {
        setBackground(v, getDrawable(v.getContext(), resId));
    }

    /**
     * Level 16 added setBackground and older levels only have setBackgroundDrawable, so the method
     * name is chosen here and resolved by the overload below.
     */
    public static void setBackground(View v, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground("setBackground", v, drawable);
        } else {
            setBackground("setBackgroundDrawable", v, drawable);
        }
    }

    public static void setBackground(String name, View v, Drawable drawable) {
        try {
            // getMethod finds public methods whether declared or inherited, so a View subclass
            // still resolves the framework method.
            Method method = v.getClass().getMethod(name, Drawable.class);
            method.setAccessible(true);
            method.invoke(v, drawable);
        } catch (Throwable e) {
        }
    }

    public static void setTextAppearance(TextView textView, int resId) {
        Class<? extends TextView> clazz = textView.getClass();
        int sdk = Build.VERSION.SDK_INT;
        try {
            // The (Context, int) form is called from level 23; below that only the single-int form
            // is called.
            if (sdk >= 23) {
                Method method = clazz.getMethod("setTextAppearance", Context.class, int.class);
                method.setAccessible(true);
                method.invoke(textView, textView.getContext(), resId);
            } else {
                Method method = clazz.getMethod("setTextAppearance", int.class);
                method.setAccessible(true);
                method.invoke(textView, resId);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 给text添加字间距
     * @param text
     * @param space 间距大小
     */
    public static CharSequence setLetterSpacing(String text, float space) {
        // Null or empty input comes back unchanged as the given String, not as a SpannableString.
        if(TextUtils.isEmpty(text)) {
            return text;
        }
        // Every character is followed by a space, the last one included: "ab" becomes "a b ".
        StringBuilder builder1 = new StringBuilder();
        for(int i = 0; i < text.length(); i ++) {
            builder1.append(text.charAt(i));
            builder1.append(' ');
        }
        // The inserted spaces are drawn at (space + 1) / 10 of their normal width: space 2 gives
        // 0.3, and space 9 gives 1.0, the normal width.
        float scaleX = (space + 1) / 10;
        SpannableString spannableString = new SpannableString(builder1.toString());
        // Odd indices are exactly the inserted spaces; for "a b " the spans cover indices 1 and 3.
        for(int i = 1; i < builder1.length(); i += 2) {
            spannableString.setSpan(new ScaleXSpan(scaleX), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
