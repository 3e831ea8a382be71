/*
 * Reserves space for and paints grid dividers in a RecyclerView, using one drawable that defaults
 * to the theme's android:listDivider. getItemOffsets reserves a gap to the right of and below each
 * item. It asks isLastRow and isLastColumn, which get the span count from getSpanCount2, which
 * side to drop. onDraw then paints a bottom strip and a right strip for every attached child
 * inside that space. Both paths read the same drawable's intrinsic width and height, which is what
 * keeps the strips in line with the gaps.
 */
package com.elnenor.album.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Its intrinsic width sets the size of the vertical gaps and its intrinsic height sets the
     * size of the horizontal gaps, both for offsets and for drawing.
     */
    private Drawable divider;

    private static final int[] dividerAttrs = {
            android.R.attr.listDivider
    };

    public DividerGridItemDecoration(Context context) {
        // Resolves android:listDivider from the context's theme; the TypedArray is recycled right
        // after the single read because it is a pooled object.
        final TypedArray styledAttributes = context.obtainStyledAttributes(dividerAttrs);
        this.divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontal(c, parent);
        drawVertical(c, parent);

    }

    /**
     * Offsets computed after this call use the new drawable's size; items already laid out keep
     * their old gaps until the next layout pass.
     */
    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    /**
     * Returns the span count for grid and staggered managers and -1 for any other manager; with
     * -1, both isLastRow and isLastColumn fall through to false, so each item gets both gaps.
     */
    private int getSpanCount2(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        return spanCount;
    }

    /**
     * 绘制横向 item 分割线
     */
    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // Extends the strip past the right margin by the divider width, so it also fills the
            // corner where this bottom strip meets the child's right strip.
            final int right = child.getRight() + params.rightMargin
                    + divider.getIntrinsicWidth();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    /**
     * 绘制纵向 item 分割线
     */
    public void drawVertical(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    /**
     * 是否是最后一列
     */
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount,
                                 int childCount) {
        // In a grid, every spanCount-th position ends a row; with spanCount 3 that is positions 2,
        // 5 and 8. A horizontal staggered grid counts the trailing items instead: with 7 items and
        // spanCount 3, childCount becomes 6, so positions 6 and up qualify.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if ((pos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            } else {
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否是最后一行
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount,
                              int childCount) {

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Subtracts the size of the final row from the total; with spanCount 3 and 7 items, 7
            // - (6 % 3 + 1) = 6 marks only position 6, and with 9 items, 9 - 3 = 6 marks positions
            // 6 to 8.
            if (pos >= childCount - ((childCount - 1) % spanCount + 1))
                return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            // StaggeredGridLayoutManager && 纵向滚动
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // Drops the remainder before comparing; 7 items with spanCount 3 give 6, so
                // position 6 qualifies, while 6 items give 6 and match nothing.
                childCount = childCount - childCount % spanCount;
                // 如果是最后一行，则不需要绘制底部
                if (pos >= childCount)
                    return true;
            } else
            // StaggeredGridLayoutManager 且横向滚动
            {
                // 如果是最后一行，则不需要绘制底部
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition,
                               RecyclerView parent) {

        int spanCount = getSpanCount2(parent);
        // Uses the adapter's full item count because itemPosition indexes the whole data set, not
        // just the attached children.
        int childCount = parent.getAdapter().getItemCount();

        // The row test runs first, so an item that is both in the last row and in the last column
        // keeps its right gap and loses its bottom gap.
        if (isLastRow(parent, itemPosition, spanCount, childCount)) {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else if (isLastColumn(parent, itemPosition, spanCount, childCount)) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(),
                    divider.getIntrinsicHeight());
        }
    }

}
