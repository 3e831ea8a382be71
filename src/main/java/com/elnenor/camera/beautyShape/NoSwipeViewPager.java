/*
 * A ViewPager that ignores every touch event unless its owner's swipeEnabled is true, so pages
 * then change only through calls such as setCurrentItem.
 */
package com.elnenor.camera.beautyShape;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

class NoSwipeViewPager extends ViewPager {

    final BeautyShapeView2 owner;

    NoSwipeViewPager(BeautyShapeView2 o, Context context) {
        super(context);
        this.owner = o;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.owner.swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.owner.swipeEnabled && super.onTouchEvent(ev);
    }
}
