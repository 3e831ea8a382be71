/*
 * Draws divider lines over RecyclerView rows after the items are drawn. The orientation chosen in
 * the constructor selects a horizontal line under each child for vertical lists, or a vertical
 * line right of each child otherwise. A line can come from the theme's listDivider drawable, from
 * a solid Paint set by the four-argument constructor, or from both at the same bounds, with the
 * paint drawn last.
 */
package com.elnenor.datingwalletlib.explain.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.datingwalletlib.frame.util.log.Logger2;

public class LineItemDividerDecoration extends RecyclerView.ItemDecoration {
    private int[] ATTRS = {android.R.attr.listDivider};
    private Drawable divider;
    private int orientation;
    /**
     * Line thickness in pixels across the list direction; 2 unless the four-argument constructor
     * sets it.
     */
    private float dividerSize = 2;
    private Paint dividerPaint;

    /**
     * Any orientation other than LinearLayoutManager VERTICAL or HORIZONTAL throws
     * IllegalArgumentException; the theme's listDivider drawable is read once here and may be
     * null.
     */
    public LineItemDividerDecoration(Context context, int orientation) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数");
        }

        this.orientation = orientation;

        final TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        divider = typedArray.getDrawable(0);
        typedArray.recycle();
    }

    /**
     * Keeps the theme drawable loaded by the other constructor and adds an anti-aliased fill
     * paint, so both may draw in the same place.
     */
    public LineItemDividerDecoration(Context context, int orientation, float size, @ColorInt int color) {
        this(context, orientation);
        this.dividerSize = size;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(color);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        // Despite the method names, a vertical list gets its horizontal lines from drawHorizontal,
        // and any other orientation gets vertical lines.
        if (orientation == RecyclerView.VERTICAL) {
            drawHorizontal(canvas, parent);
        } else {
            drawVertical(canvas, parent);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts at the child's right edge plus its right margin; a child ending at
            // 400 with margin 0 and size 2 gives x from 400 to 402, spanning the padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = (int) (left + dividerSize);

            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }

            if (dividerPaint != null) {
                Rect targetRect = new Rect(left, top, right, bottom);
                canvas.drawRect(targetRect, dividerPaint);
            }
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        Logger2.debug("left",28+"");
        // The left edge is fixed at 28 pixels, ignoring left padding, while the right edge stops
        // at the right padding.
        final int left = 28;
        final int right =parent.getWidth()-parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // A child bottom of 300 with bottom margin 0 and size 2.5 yields a line from y 300 to
            // 302, since the cast truncates 302.5.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = (int) (top + dividerSize);
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            if (dividerPaint != null) {
                Rect targetRect = new Rect(left, top, right, bottom);
                canvas.drawRect(targetRect, dividerPaint);
            }
        }
    }
}
