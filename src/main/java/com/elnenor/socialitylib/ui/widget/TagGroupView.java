/*
 * A flow layout that places children from left to right and starts a new row when the next child
 * would pass the view's measured width. onMeasure measures all children, adds their widths plus
 * horizontal margins row by row, and reports the widest row and the sum of row heights unless a
 * dimension is EXACTLY. onLayout walks the children again with the same rule to position each one.
 * Both passes cast every child's params to MarginLayoutParams, so children added in code must
 * carry that type. Children that are GONE count as zero size, and their margins are then ignored.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TagGroupView extends ViewGroup {


    public TagGroupView(Context context) {
        this(context, null);
    }

    public TagGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Gives children inflated from XML MarginLayoutParams, which the casts in onMeasure and
        // onLayout depend on.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //当前子View定位的左上角
        int boudLeft, boudTop;
        // boudLeft is the x where the next child's slot starts; boudTop is the top of the current
        // row.
        boudLeft = boudTop = 0;
        //当前行的高度
        int lineBottom = 0;
        //父View的宽度
        int parentWidth = getMeasuredWidth();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            //子View的宽度
            int chlidewWidth = child.getVisibility() == GONE ? 0 : child.getMeasuredWidth();
            //子View的高度
            int childHeight = child.getVisibility() == GONE ? 0 : child.getMeasuredHeight();
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            int realChildWidth, realChildHeight;
            // Margins are only added when the size is non-zero, so a GONE child takes no room at
            // all.
            if (chlidewWidth == 0) {
                realChildWidth = 0;
            } else {
                realChildWidth = chlidewWidth + layoutParams.leftMargin + layoutParams.rightMargin;
            }
            if (childHeight == 0) {
                realChildHeight = 0;
            } else {
                realChildHeight = childHeight + layoutParams.topMargin + layoutParams.bottomMargin;
            }
            // The child's width is added first to test whether it fits. If it overflows, x
            // restarts at 0 and the top moves down by the row height so far. Otherwise the
            // addition is undone, the child is placed at the current x, and the row height grows
            // to the tallest child.
            boudLeft += realChildWidth;
            if (boudLeft > parentWidth) {
                boudLeft = realChildWidth - realChildWidth;
                boudTop += lineBottom;
                if (i != count - 1) {
                    lineBottom = realChildHeight;
                }
            } else {
                boudLeft -= realChildWidth;
                lineBottom = Math.max(lineBottom, realChildHeight);
            }
            // Margins shift the child inside its slot, and the bounds passed to layout exclude
            // them. For example, with width 300 and children 120 wide with 10 on each side (140
            // per slot), the first child is laid out at 10, the second at 150, and the third
            // overflows (420 > 300) and goes to the next row at 10.
            int left = layoutParams.leftMargin + boudLeft;
            int top = layoutParams.topMargin + boudTop;
            int right = left + chlidewWidth;
            int bottom = top + childHeight;
            //定位子View 的位置
            child.layout(left, top, right, bottom);
            // Moves x past this child and its margins for the next one.
            boudLeft += realChildWidth;

        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call only sets a provisional size; setMeasuredDimension at the end replaces
        // it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        //先测量子View，否则子View的测量宽高为0
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int parentRealWidth = parentWidth;
        int parentRealHeight = parentHeight;
        int chlidCount = getChildCount();
        int boundWidth = 0;
        int boundHeight = 0;
        //当前行的高度
        int lineHeight = 0;
        int maxLineWidth = 0;
        for (int i = 0; i < chlidCount; i++) {
            View child = getChildAt(i);
            int measureWidth = child.getVisibility() == GONE ? 0 : child.getMeasuredWidth();
            int measureHeight = child.getVisibility() == GONE ? 0 : child.getMeasuredHeight();
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            //childView的实际占用的宽度值要考虑 margin
            int realChildHeight, realChildWidth;
            if (measureWidth == 0) {
                realChildWidth = 0;
            } else {
                realChildWidth = measureWidth + layoutParams.leftMargin + layoutParams.rightMargin;
            }
            if (measureHeight == 0) {
                realChildHeight = 0;
            } else {
                realChildHeight = measureHeight + layoutParams.topMargin + layoutParams.bottomMargin;
            }

            // Same fit test as in onLayout. When a row wraps, the new row starts with this child's
            // full width and height.
            boundWidth += realChildWidth;
            //进行换行
            if (boundWidth > parentWidth) {
                //换行之后对当前行中的空间重新初始化
                boundWidth = realChildWidth;
                //记录出换行之后的最高度
                boundHeight += lineHeight;

                lineHeight = realChildHeight;
            } else {
                //证明当前childView 与之前的View是在同一行
                lineHeight = Math.max(lineHeight, realChildHeight);
            }
            // Records the widest row so far; this becomes the width when the spec is not EXACTLY.
            maxLineWidth = Math.max(maxLineWidth, boundWidth);
        }
        int measureReSultWidth;
        // AT_MOST and UNSPECIFIED both take the content width.
        if (widthMode != MeasureSpec.EXACTLY) {
            measureReSultWidth = maxLineWidth;
        } else {
            measureReSultWidth = parentRealWidth;
        }
        int measureReSultHeight;
        if (heightMode != MeasureSpec.EXACTLY) {
            // Completed rows plus the current last row: rows 40 and 50 high give 90.
            measureReSultHeight = boundHeight + lineHeight;
        } else {
            measureReSultHeight = parentRealHeight;
        }

        //设置测量结果。
        setMeasuredDimension(measureReSultWidth, measureReSultHeight);

    }
}
