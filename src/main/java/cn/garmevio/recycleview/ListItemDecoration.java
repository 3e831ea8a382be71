/*
 * Adds a fixed gap after each list item except the last, decided per view whenever RecyclerView
 * lays that view out.
 */
package cn.garmevio.recycleview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表条目间距：orientation 0 为纵向(条目下方留空)，其余为横向(条目右侧留空)，最后一项不留
 */
public class ListItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int orientation;

    public ListItemDecoration(int spacing, int orientation) {
        this.spacing = spacing;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Only the view at position count-1 gets no gap, and with a null adapter every view gets
        // one. Example: 5 items give positions 0-3 a spacing-sized gap and position 4 none.
        boolean last = adapter != null && position == adapter.getItemCount() - 1;
        if (last) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == 0) {
            outRect.set(0, 0, 0, spacing);
        } else {
            outRect.set(0, 0, spacing, 0);
        }
    }
}
