package com.elnenor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The word beside an icon button (its android:labelFor): the two are one control, a tap on the
 * word acts as a tap on the icon, the nearest one of that id, and the word shows, hides and (beside
 * it in one parent) slides as the icon does, before each frame is drawn.
 */
public class IconWord extends AppCompatTextView {
    private final ViewTreeObserver.OnPreDrawListener follow = () -> {
        View icon = icon();
        if (icon == null) return true;
        if (icon.getParent() == getParent()) {
            setTranslationX(icon.getTranslationX());
            setTranslationY(icon.getTranslationY());
        }
        if (getVisibility() == icon.getVisibility()) return true;
        setVisibility(icon.getVisibility());
        return false; // the frame is laid out and drawn again
    };

    public IconWord(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(word -> {
            View icon = icon();
            if (icon != null) icon.performClick();
        });
    }

    private View icon() {
        for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
            View icon = ((View) parent).findViewById(getLabelFor());
            if (icon != null) return icon;
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(follow);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(follow);
        super.onDetachedFromWindow();
    }

    /** The icon's word, not yet laid out; the icon gets an id if it has none. */
    public static IconWord of(View icon, int word) {
        if (icon.getId() == View.NO_ID) icon.setId(View.generateViewId());
        IconWord text = new IconWord(icon.getContext(), null);
        text.setLabelFor(icon.getId());
        text.setText(word);
        return text;
    }

    /** The word laid on the icon in its RelativeLayout, white, centred in the icon's bounds; the icon gets an id if it has none. */
    public static IconWord on(View icon, int word) {
        IconWord text = of(icon, word);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        text.setIncludeFontPadding(false);
        text.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
        for (int edge : new int[]{RelativeLayout.ALIGN_LEFT, RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_RIGHT, RelativeLayout.ALIGN_BOTTOM})
            params.addRule(edge, icon.getId());
        text.setLayoutParams(params);
        return text;
    }

    /** The word right of the icon in its FrameLayout, black, level with it and as high; the icon gets an id if it has none. */
    public static IconWord beside(ImageView icon, int word) {
        IconWord text = of(icon, word);
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) icon.getLayoutParams();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                at.height > 0 ? at.height : icon.getDrawable().getIntrinsicHeight(), (at.gravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.START);
        params.topMargin = at.topMargin;
        params.leftMargin = at.leftMargin + (at.width > 0 ? at.width : icon.getDrawable().getIntrinsicWidth());
        text.setLayoutParams(params);
        return text;
    }
}
