/*
 * Draws divider bars between grid cells of a RecyclerView whose backing list holds WalletEnterItem
 * entries. onDraw runs two passes over the visible children: one draws a horizontal bar under each
 * cell, and the other draws a vertical bar to the right of cells at odd adapter positions. Both
 * passes map each child to its adapter position, skip position 0, and stop at the first child
 * whose item is not a WalletEnterItem. Bars are filled with a paint in the given colour, plus the
 * divider drawable when one is set.
 */
package com.elnenor.datingwalletlib.wallet.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.wallet.data.home.WalletEnterItem;

import java.util.List;

public class GridItemDividerDecoration extends RecyclerView.ItemDecoration {
    private static final int[] dividerAttrs = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    private Paint paint;
    private int dividerSize;
    private int spanCount;
    /**
     * Indexed by adapter position, so this list must stay in step with the adapter's data; a
     * position beyond its size makes items.get throw IndexOutOfBoundsException.
     */
    private List<Object> items;

    public GridItemDividerDecoration(Context context, int dividerSize, int color, int spanCount, List<Object> items) {
        this.dividerSize = dividerSize;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(dividerSize);

        this.spanCount = spanCount;
        this.items = items;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        if (spanCount <= 0) {
            return;
        }
        // With one visible child or none, nothing is drawn, so a lone cell gets no bars.
        if (childCount > 1) {
            for (int i = 0; i < childCount; i++) {
                // Each child is looked up by its adapter position in items. The item at position
                // 0 is skipped.
                final View child = parent.getChildAt(i);
                final int position = parent.getChildAdapterPosition(child);
                // The check also skips RecyclerView.NO_POSITION (-1), which
                // getChildAdapterPosition returns when a child has no current adapter position.
                if (position <= 0) {
                    continue;
                }
                if (!(items.get(position) instanceof WalletEnterItem)) {
                    break;
                }
                // Horizontal bars appear only with more than two columns; a two-column grid gets
                // only the vertical bars from drawVertical.
                if (spanCount > 2) {
                    Logger2.e("count", "drawHorizontal: " + (items.get(position) instanceof WalletEnterItem));
                    Logger2.e("count", "drawHorizontal: " + spanCount);
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    final int left = child.getLeft() - params.leftMargin;
                    // The bar spans the cell plus its side margins and runs dividerSize past the
                    // right edge so that it meets the vertical bar there. For example, bottom 200,
                    // bottomMargin 4 and dividerSize 2 give a bar from y 204 to y 206.
                    final int right = child.getRight() + params.rightMargin + dividerSize;
                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top + dividerSize;
                    // The drawable and the paint fill the same rectangle; each one is skipped when
                    // null.
                    if (divider != null) {
                        divider.setBounds(new Rect(left, top, right, bottom));
                        divider.draw(c);
                    }

                    if (paint != null) {
                        c.drawRect(new RectF(left, top, right, bottom), paint);
                    }
                }
            }
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        Logger2.e("drawVertical", "drawVertical:   childCount   :" + childCount);
        if (spanCount <= 0) {
            return;
        }
        if (childCount > 1) {
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final int position = parent.getChildAdapterPosition(child);
                if (position <= 0) {
                    continue;
                }
                if (!(items.get(position) instanceof WalletEnterItem)) {
                    break;
                }
                // Only odd positions (1, 3, 5, …) get a vertical line on their right edge, which
                // matches a two-column pattern.
                if ((position + 1) % 2 == 0) {
                    if (spanCount > 0) {
                        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                        final int top = child.getTop() - params.topMargin;
                        // Bottom is extended by dividerSize so the vertical bar reaches through
                        // the horizontal bar below the cell. With right 300, rightMargin 0 and
                        // dividerSize 2, the bar covers x 300 to x 302.
                        final int bottom = child.getBottom() + params.bottomMargin + dividerSize;
                        Logger2.e("drawVertical", "drawVertical: " + (i / 2 + 1));
                        final int left = child.getRight() + params.rightMargin;
                        final int right = left + dividerSize;
                        if (divider != null) {
                            divider.setBounds(new Rect(left, top, right, bottom));
                            divider.draw(c);
                        }

                        if (paint != null) {
                            c.drawRect(new RectF(left, top, right, bottom), paint);
                        }
                    }
                }
            }
        }

    }
}
