/*
 * An AppBarLayout whose touch handling can be switched off. While scrollable is false, each touch
 * event is swallowed before the AppBarLayout or its children see it, so the user cannot drag it.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.appbar.AppBarLayout;

public class CustomAppBarLayout extends AppBarLayout
{
    private boolean scrollable = true;

    public CustomAppBarLayout(Context context)
    {
        super(context);
    }

    public CustomAppBarLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Returning true without calling super marks the event as handled, so nothing below this
        // view receives it.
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
        // The new value takes effect from the next touch event; a gesture already in progress is
        // not reset.
        this.scrollable = scrollable;
    }
}
