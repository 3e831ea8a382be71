/*
 * A vertical pair of an icon above a text label, both centered horizontally, with 10 padding on
 * every side. The setters change the icon size, the gap above the label, and the label's text,
 * colour and size.
 */
package com.elnenor.vlog.previewedit.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.DisplayUtils;

public class IconView extends LinearLayout {

    private ImageView icon;
    private TextView text;
    private LinearLayout.LayoutParams params;

    public IconView(Context context, int iconRes, int textRes) {
        super(context);
        initViews(iconRes, textRes);
        // The padding is set after the children are added and surrounds both of them.
        setPadding(DisplayUtils.toPx(10), DisplayUtils.toPx(10), DisplayUtils.toPx(10), DisplayUtils.toPx(10));
    }

    private void initViews(int iconRes, int textRes) {
        setOrientation(LinearLayout.VERTICAL);
        icon = new ImageView(getContext());
        icon.setImageResource(iconRes);
        // The icon is centered horizontally in this vertical layout, like the label below.
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(icon, params);

        text = new TextView(getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        text.setText(textRes);
        text.setTextColor(0xff333333);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = DisplayUtils.toPx(3);
        addView(text, params);
    }

    public void setIconSize(int width, int height) {
        // The cast holds because initViews added the icon with LinearLayout.LayoutParams. Both
        // sizes go through toPx, and setting the params again triggers a new layout.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) icon.getLayoutParams();
        layoutParams.width = DisplayUtils.toPx(width);
        layoutParams.height = DisplayUtils.toPx(height);
        icon.setLayoutParams(layoutParams);
    }

    public void setIconResource(int res) {
        icon.setImageResource(res);
    }

    /**
     * Replaces the default toPx(3) gap between icon and label.
     */
    public void setInterval(int interval) {
        LinearLayout.LayoutParams layoutParams = (LayoutParams) text.getLayoutParams();
        layoutParams.topMargin = DisplayUtils.toPx(interval);
        text.setLayoutParams(layoutParams);
    }

    public void setText(CharSequence charSequence) {
        text.setText(charSequence);
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
    }

    public void setTextSize(int size) {
        // size is read as dip, the same unit used for the default 13.
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }
}
