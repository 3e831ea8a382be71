/*
 * Adds an elastic overscroll effect to a ScrollView: when the user drags past the top or bottom of
 * its content child, the child shifts by part of the drag and slides back on release.
 * dispatchTouchEvent records on ACTION_DOWN whether the content is at an edge, moves the child
 * with layout() on ACTION_MOVE, and on ACTION_UP plays a 300 ms translate animation and restores
 * the rectangle saved by onLayout. onFinishInflate picks the first child as that content; without
 * a child, every event goes straight to ScrollView. After this handling, every event is still
 * passed on to ScrollView.
 */
package com.elnenor.datingwalletlib.wallet.customViews;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 支持Q弹效果的ScrollView
 * <p>
 * 只需要在 {@link #dispatchTouchEvent(MotionEvent)} 中判断Y轴的滑动距离，将有效视图偏移
 *
 */
public class ReboundScrollView extends ScrollView {
    // 控件初始Rect
    private Rect originalRect = new Rect();
    // 是否滑动到顶部
    private boolean atTop = false;
    // 是否滑动到底部
    private boolean atBottom = false;
    // 是否滑动 有效视图
    private boolean moved = false;
    // 滑动起始坐标
    private float startY;
    // 有效视图
    private View contentView;

    public ReboundScrollView(Context context) {
        super(context);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isAtTop() {
        //当手指触摸滑动的时候，ScrollView中的控件的高度+顶部偏移量小于ScrollView的高度
        //说明是滑动到了顶部
        return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY();
    }

    private boolean isAtBottom() {
        //contentView.getHeight() : 控件的高度
        //getHeight() ： 控件整体的高度
        //getScrollY() : 滑动窗口的高度，顶部到实际视图顶部的高度

        //说明是滑动到了底部了
        return contentView.getHeight() <= getHeight() + getScrollY();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (contentView == null) {
            return super.dispatchTouchEvent(e);
        }

        // 获取到事件的类型
        int action = e.getAction();
        switch (action) {
            // 按下
            case MotionEvent.ACTION_DOWN:
                // 获取到是否滑动到顶部和底部的变量值
                atTop = isAtTop();
                atBottom = isAtBottom();
                // 获取到起始位置的坐标
                startY = e.getY();
                break;
            // 移动
            case MotionEvent.ACTION_MOVE:
                // 判断是否滑动到了顶部和底部
                if (atTop || atBottom) {
                    // 滑动的偏移量
                    int offsetY = (int) (e.getY() - startY);

                    boolean shouldMove = false;
                    // 滑动到顶部并且手指是往下拉（Y轴为正方向，则偏移量为正值大于0），说明需要弹动一下
                    if (atTop && offsetY > 0) {
                        shouldMove = true;
                    }
                    // 滑动到底部并且手指是往上推（Y轴为负方向，则偏移量为负值小于0）
                    else if (atBottom && offsetY < 0) {
                        shouldMove = true;
                    }
                    // 如果内容不足一屏，atTop和atBottom都为true，则两个方向都可以弹动
                    else if (atBottom && atTop) {
                        shouldMove = true;
                    }

                    // 需要弹动了
                    if (shouldMove) {
                        // 获取到偏移量，也就是有效视图的偏移距离
                        int newOffsetY = (int) (offsetY * 0.6f);
                        contentView.layout(originalRect.left,
                                originalRect.top + newOffsetY,
                                originalRect.right,
                                originalRect.bottom + newOffsetY);
                        moved = true;
                    }
                } else {
                    // 重新获取触摸点坐标
                    startY = e.getY();
                    atTop = isAtTop();
                    atBottom = isAtBottom();
                    // 当然坐标需要重新刷，否则一直维持起始的坐标
                }
                break;
            case MotionEvent.ACTION_UP:
                // 有偏移量则需要进行动画还原
                if (moved) {
                    // The animation runs from the shifted top toward originalRect.top, while the
                    // layout call below puts the child back at once, so the child is drawn sliding
                    // home over 300 ms.
                    TranslateAnimation transla = new TranslateAnimation(
                            0.0f,
                            0.0f,
                            contentView.getTop(),
                            originalRect.top);
                    transla.setDuration(300);
                    contentView.startAnimation(transla);
                    // 将有效视图的布局还原到初始位置
                    contentView.layout(originalRect.left,
                            originalRect.top,
                            originalRect.right,
                            originalRect.bottom);
                    // The edge flags are cleared so that the next gesture starts from a fresh
                    // check on ACTION_DOWN.
                    atTop = false;
                    atBottom = false;
                    moved = false;
                }
                break;
            default:
                break;
        }
        // Calling super last lets ScrollView keep its own scrolling and click handling for every
        // event, including the ones that shifted the content.
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void fling(int velocityY) {
        // Flings start with five times the measured velocity, so a flick scrolls much further than
        // in a plain ScrollView.
        super.fling(velocityY * 5);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // Only the first child is used, since ScrollView holds a single direct child.
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 可以确定当前页面本身是ScrollView，内部装有一个父布局容器
        if (contentView == null) {
            return;
        }

        // The rectangle is refreshed on every layout pass, so the bounce returns the child to the
        // latest position ScrollView gave it.
        originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
    }
}
