/*
 * A RelativeLayout that centres a single-line label with a leading icon. Its content padding, text
 * size (in pixels, default 26), text colour and background come from styled attributes. The
 * background is either a drawable that replaces the default resource, or a colour that tints
 * whichever background is in place. setTextColor changes the text and tints the icon to the same
 * colour.
 */
package com.elnenor.socialitylib.topic.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import app.dialog.ViewUtils;
import app.res.DrawableIds;
import app.res.StyleableAttrs;

public class TopicTagView extends RelativeLayout {
    private TextView label;

    public TopicTagView(Context context) {
        this(context,null);
    }

    public TopicTagView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TopicTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // When built from code, attrs is null, so every value below takes its default.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.ttv_attrs);

        int defaultPadding = 0;
        int contentPL = ta.getDimensionPixelSize(StyleableAttrs.ttv_attrs_contentPaddingLeft, defaultPadding);
        int contentPT = ta.getDimensionPixelSize(StyleableAttrs.ttv_attrs_contentPaddingTop, defaultPadding);
        int contentPR = ta.getDimensionPixelSize(StyleableAttrs.ttv_attrs_contentPaddingRight, defaultPadding);
        int contentPB = ta.getDimensionPixelSize(StyleableAttrs.ttv_attrs_contentPaddingBottom, defaultPadding);
        // This size is applied in pixels (COMPLEX_UNIT_PX), unlike setTextSize, which takes dp.
        int textSize = ta.getDimensionPixelSize(StyleableAttrs.ttv_attrs_textSize,26);
        int textColor = ta.getColor(StyleableAttrs.ttv_attrs_textColor, 0xFFF6F6F6);
        // tagBackgroud is read by its type. A color tints the background, 0 meaning no tint.
        // Anything else is a drawable that replaces the default background.
        int tmpColor = 0;
        Drawable tagBackground = null;
        TypedValue tagBgValue = ta.peekValue(StyleableAttrs.ttv_attrs_tagBackgroud);
        if (tagBgValue != null && tagBgValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && tagBgValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            tmpColor = tagBgValue.data;
        } else {
            // When the attribute is absent, getDrawable returns null and the default background
            // resource is used below.
            tagBackground = ta.getDrawable(StyleableAttrs.ttv_attrs_tagBackgroud);
        }
        ta.recycle();

        if (tagBackground != null) {
            setBackground(tagBackground);
        } else {
            setBackgroundResource(DrawableIds.topic_tag_bg);
        }
        // The tint runs after a background has been set, so it colours whichever one was chosen. A
        // value of 0 means no tint.
        if (tmpColor != 0){
            ViewUtils.tintBackground(this, tmpColor);
        }


        setPadding(contentPL, contentPT, contentPR, contentPB);
        setGravity(Gravity.CENTER);

        label = new TextView(context);
        label.setMaxLines(1);
        label.setTextColor(textColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

        Drawable iconDrawable = getResources().getDrawable(DrawableIds.topic_tag_icon);
        // setCompoundDrawables draws nothing unless bounds are set, so the icon's intrinsic size
        // is given here.
        iconDrawable.setBounds(0,0,iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());

        label.setCompoundDrawables(iconDrawable, null,  null, null);
        label.setCompoundDrawablePadding(ViewUtils.dpToPx(1));
        addView(label);

    }


    public void setContentPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }


    /**
     * A null drawable is ignored and the current background is kept.
     */
    public void setTagBackgroud(Drawable drawable){
        if (drawable != null){
           setBackground(drawable);
        }
    }

    /**
     * A colour of 0 is ignored, the same rule the constructor uses for the attribute.
     */
    public void setTagBackgroudColor(int color){
        if (color != 0){
            ViewUtils.tintBackground(this, color);
        }
    }



    public void setText(String s) {
        label.setText(s);
    }


    /**
     * Passing 0 leaves both the text and the icon unchanged.
     */
    public void setTextColor(int selTextColor) {
        if (selTextColor != 0) {
            label.setTextColor(selTextColor);
            Drawable orignalDrawable = label.getCompoundDrawables()[0];
            if (orignalDrawable != null) {
                // mutate keeps the tint from spreading to other drawables that share state loaded
                // from the same resource.
                orignalDrawable.mutate();
                Drawable wrappedDrawable = DrawableCompat.wrap(orignalDrawable);
                DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(selTextColor));
                // The wrapped drawable can be a new object, so bounds are set again before it
                // replaces the icon.
                wrappedDrawable.setBounds(0, 0, wrappedDrawable.getIntrinsicWidth(), wrappedDrawable.getIntrinsicHeight());
                label.setCompoundDrawables(wrappedDrawable, null, null, null);
            }
        }
    }

    /**
     * The value is applied in dp (COMPLEX_UNIT_DIP), whatever the parameter name suggests.
     */
    public void setTextSize(int sp){
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp);
    }

}
