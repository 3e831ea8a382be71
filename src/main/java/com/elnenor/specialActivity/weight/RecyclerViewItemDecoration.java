package com.elnenor.specialActivity.weight;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Gaps of the campaign's article grid: space below each card and between the two columns; rows
 * that span the grid (the head view, the footer) get none.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration
{
    private final int space;

    public RecyclerViewItemDecoration(int space)
    {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)
        {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            if (params.isFullSpan())
            {
                return;
            }
            if (params.getSpanIndex() == 0)
            {
                outRect.left = space;
                outRect.right = space / 2;
            }
            else
            {
                outRect.left = space / 2;
                outRect.right = space;
            }
        }
        outRect.bottom = space;
    }
}
