/*
 * A CoordinatorLayout with the same on/off touch switch as CustomAppBarLayout. When scrollable is
 * false, dispatch, intercept and touch handling all report the event as consumed without passing
 * it on, so neither the coordinator nor any of its children react to the user's gestures.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class CustomCoordinatorLayout extends CoordinatorLayout
{
    private boolean scrollable = true;

    public CustomCoordinatorLayout(@NonNull Context context)
    {
        super(context);
    }

    public CustomCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Claiming the event here also makes the parent keep routing the rest of the gesture to
        // this view, where it is dropped.
        return scrollable ? super.dispatchTouchEvent(ev) : true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return scrollable ? super.onInterceptTouchEvent(ev) : true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return scrollable ? super.onTouchEvent(ev) : true;
    }

    public void setScrollable(boolean scrollable)
    {
        // This is a plain flag write; no events are replayed when scrolling is turned back on.
        this.scrollable = scrollable;
    }
}
