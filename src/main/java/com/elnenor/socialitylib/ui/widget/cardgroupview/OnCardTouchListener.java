/*
 * Interface for touch-down, touch-up and offset events reported by a card view.
 */
package com.elnenor.socialitylib.ui.widget.cardgroupview;

import android.view.MotionEvent;

public interface OnCardTouchListener {


    public void onDown(MotionEvent e);

    public void onTouchUp(MotionEvent e);

    void onOffset(float offset);
}
