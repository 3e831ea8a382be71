/*
 * ViewPager whose swiping can be switched off: when disabled, it never intercepts touches, so its
 * children receive them. Swiping is enabled by the two-argument constructor, which the
 * one-argument constructor also reaches.
 */
package com.elnenor.album2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class SlidingViewPager extends ViewPager {
	private boolean scrollEnabled;

	public SlidingViewPager(@NonNull Context context) {
		this(context, null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, super is not called at all; only interception is gated, and onTouchEvent
		// is left to ViewPager.
		return scrollEnabled && super.onInterceptTouchEvent(ev);
	}

	public void setScrollEnable(boolean isScrollEnable) {
		this.scrollEnabled = isScrollEnable;
	}

	public SlidingViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		setScrollEnable(true);
	}
}
