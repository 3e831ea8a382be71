package com.elnenor.album.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 滑出菜单容器：菜单视图在底层(贴顶边)，内容视图盖在上面，打开时内容下移菜单的高度露出菜单。
 * 监听器收到打开程度 0(关)~1(全开)。
 */
public class SliderView extends RelativeLayout {

    public interface SliderListener {
        void onSlide(float position);
    }

    private SliderListener listener;
    private View menuView;
    private View sliderView;
    private float position;
    private ValueAnimator animator;
    private boolean canSlide = true;

    public SliderView(Context context) {
        super(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the sliding view lies above the menu in the drawing order. */
    public void setIsSliderInTop(boolean inTop) {
        if (inTop && sliderView != null) {
            sliderView.bringToFront();
        }
    }

    public void setSliderListener(SliderListener listener) {
        this.listener = listener;
    }

    /** Adds the menu under the content; side 0 is the top edge, the only side used. */
    public void addMenuView(View menu, int index, LayoutParams params, int side) {
        menuView = menu;
        addView(menu, Math.min(index, getChildCount()), params);
    }

    /** The view that slides to uncover the menu. */
    public void setSliderView(View view) {
        sliderView = view;
    }

    public void slideTo(boolean open, int duration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(position, open ? 1f : 0f);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> setPosition((Float) a.getAnimatedValue()));
        animator.start();
    }

    /** Adds the menu under the content with the given height. */
    public void addViewToLayout(View menu, int index, ViewGroup.LayoutParams params, int height) {
        params.height = height;
        menuView = menu;
        addView(menu, Math.min(index, getChildCount()), params);
    }

    public void setSliderOpenOrNot(boolean open, int duration) {
        slideTo(open, duration);
    }

    public void setSliderOpenOrNot(boolean open) {
        slideTo(open, 300);
    }

    /** True while the menu is fully uncovered. */
    public boolean getSliderStatus() {
        return position == 1f;
    }

    /**
     * Whether a tap on the uncovered menu reaches it (false while, e.g., a zoomed picture owns
     * the gestures); the slider itself moves only through setSliderOpenOrNot.
     */
    public void setUIEnable(boolean enable) {
        if (menuView != null) {
            menuView.setEnabled(enable);
        }
    }

    /** Whether a touch on the slid-down content closes the open menu. */
    public void setIsCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canSlide && position == 1f && sliderView != null && ev.getAction() == MotionEvent.ACTION_DOWN
                && ev.getY() >= sliderView.getTranslationY()) {
            slideTo(false, 300);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** Re-applies the offset after the menu changed its height. */
    public void refreshLayout() {
        requestLayout();
        post(() -> setPosition(position));
    }

    private void setPosition(float value) {
        position = value;
        if (sliderView != null && menuView != null) {
            sliderView.setTranslationY(menuView.getHeight() * value);
        }
        if (listener != null) {
            listener.onSlide(value);
        }
    }
}
