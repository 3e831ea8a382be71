/*
 * Linear layout that dims its children, not itself, while touched and, if enabled by an attribute,
 * while disabled. Every constructor reads alpha values from the shared alpha-view styleable
 * attributes. Touch handling and setEnabled both go through setChildAlpha. The private enabled
 * flag set by setEnabled decides whether touches dim.
 */
package com.elnenor.datingwalletlib.frame.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.wallet.resources.StyleableIds;

public class AlphaLinearLayout extends LinearLayout {

    private float pressedAlpha, disabledAlpha;
    private boolean alphaOnDisable;
    private boolean enabled = true;

    public AlphaLinearLayout(Context context) {
        super(context);
        initAttributes(context, null);

    }

    public AlphaLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public AlphaLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.styleableAlphaView);

        // The pressed default here is 0.4, lower than the image view's 0.6. The disabled default
        // is 0.2.
        pressedAlpha = ta.getFloat(StyleableIds.attrPressedAlpha, .4f);
        disabledAlpha = ta.getFloat(StyleableIds.attrDisabledAlpha, .2f);
        alphaOnDisable = ta.getBoolean(StyleableIds.attrAlphaOnDisable, true);

        ta.recycle();
    }

    /**
     * Writes the value to each direct child present at the time of the call. Grandchildren are
     * dimmed only through their parent's alpha, and children added later keep their own alpha.
     */
    private void setChildAlpha(float alpha) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(alpha);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }

        // The restore on UP or CANCEL needs the later events of the gesture to reach this method.
        // That happens when super consumes DOWN, as it does for a clickable layout.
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

        if (alphaOnDisable) {
            if (enabled) {
                setChildAlpha(1f);
            } else {
                setChildAlpha(disabledAlpha);
            }
        }
    }
}
