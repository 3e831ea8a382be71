package com.elnenor.socialitylib.photopicker;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid spacing that keeps every column the same width. spanCount must be above zero, or the modulo
 * and divisions throw.
 */
public class GridItemDivider extends RecyclerView.ItemDecoration {

    /**
     * 每个item间隔
     */
    private int spacing;

    /**
     * 每列个数
     */
    private int spanCount;

    /**
     * 是否包括边缘
     */
    private boolean includeEdge;

    public GridItemDivider(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        // With spanCount 3 and spacing 30, the left/right insets are 30/10, 20/20 and 10/30.
        // Neighbours add up to 30, and each item loses 40.
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // With spanCount 3 and spacing 30, the insets are 0/20, 10/10 and 20/0, so outer edges
            // get none.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
