/*
 * A RelativeLayout that, while intercept is true, takes every touch away from its children and
 * consumes it itself; with intercept false it passes touches on like a plain RelativeLayout.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CardMaskLayout extends RelativeLayout {
    boolean intercept = false;

    public CardMaskLayout(Context context) {
        super(context);
    }

    @Override // android.view.ViewGroup
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return this.intercept;
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // With intercept set, every event is reported as handled, so neither the children nor the
        // parent's own onTouchEvent see the gesture.
        return this.intercept || super.onTouchEvent(motionEvent);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public CardMaskLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CardMaskLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setClickable(true);
    }
}
