/*
 * Tab item for CustomTabLayout, made of a centered label 136 scaled units wide and a small dot
 * image at the top-right corner. The dot is hidden when the tab is built and changes only through
 * setDotVisible. setData sets the label, and setTextColor implements the TabLayoutBaseItem method
 * by recoloring only the label.
 */
package com.elnenor.socialitylib.discovery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.ui.widget.CustomTabLayout;

public class NotifyTabView extends FrameLayout implements CustomTabLayout.TabLayoutBaseItem {
    private TextView textView;
    private ImageView dotView;

    public NotifyTabView(@NonNull Context context) {
        this(context, null);
    }

    private void initViews(Context context) {
        // Every instance gets the same fixed id, IdRes2.notifyTab.
        this.setId(IdRes2.notifyTab);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(ViewUtils.scaleToScreenWidth(136), LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        this.addView(textView, layoutParams);

        dotView = new ImageView(context);
        dotView.setImageResource(DrawableIds.tabDot);
        dotView.setVisibility(GONE);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = ViewUtils.scaleToScreenWidth(14);
        // The dot is added after the text, so FrameLayout draws it on top; RIGHT|TOP with the
        // 14-unit margin pins it near the upper-right corner.
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        this.addView(dotView, layoutParams);
    }

    public void setData(String label) {
        textView.setText(label);
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and applies it to the dot as
     * is.
     */
    public void setDotVisible(int visibility) {
        dotView.setVisibility(visibility);
    }

    @Override
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public NotifyTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotifyTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
}
