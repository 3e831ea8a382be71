/*
 * Relative layout with the same dimming scheme as the linear variant. Its children, not the
 * layout, get the pressed alpha on touch-down and the disabled alpha when disabled, with values
 * read from the alpha-view styleable attributes. setEnabled keeps a private enabled flag that
 * turns touch dimming off while disabled.
 */
package com.elnenor.datingwalletlib.frame.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.wallet.resources.StyleableIds;

public class AlphaRelativeLayout extends RelativeLayout {

    private float pressedAlpha, disabledAlpha;
    private boolean alphaOnDisable;
    private boolean enabled = true;

    public AlphaRelativeLayout(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public AlphaRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public AlphaRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.styleableAlphaView);

        // With no attribute set, pressing dims children to 0.4 and disabling dims them to 0.2. A
        // null attrs yields these defaults too.
        pressedAlpha = ta.getFloat(StyleableIds.attrPressedAlpha, .4f);
        disabledAlpha = ta.getFloat(StyleableIds.attrDisabledAlpha, .2f);
        alphaOnDisable = ta.getBoolean(StyleableIds.attrAlphaOnDisable, true);

        ta.recycle();
    }

    /**
     * Only direct children change, and any alpha a child had set is replaced. A child added after
     * a press or disable keeps its own alpha until the next call.
     */
    private void setChildAlpha(float alpha) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(alpha);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) return super.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setChildAlpha(pressedAlpha);
                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setChildAlpha(1f);
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;

        // When alphaOnDisable is false, this method changes only the enabled state. When it is
        // true, enabling sets the children back to 1 regardless of any earlier press.
        if (alphaOnDisable) {
            if (enabled) {
                setChildAlpha(1f);
            } else {
                setChildAlpha(disabledAlpha);
            }
        }
    }
}
