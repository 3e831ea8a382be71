/*
 * Adds horizontal spacing around RecyclerView items in one of two fixed patterns, chosen by the
 * style passed to the constructor. All sizes go through DimensionScaler.fitHeight1080, and any
 * style other than 1 or 2 leaves the offsets at zero.
 */
package com.elnenor.setting.CustomView;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.utils.DimensionScaler;

public class CommonItemDecoration extends RecyclerView.ItemDecoration {

    private int style;
    public CommonItemDecoration(int style) {
        this.style = style;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Style 1 checks are tested in order: first item left 30, second left 60, last left 60
        // plus right 30, and every other item left 60. With exactly two items the second one
        // matches the position-1 case first, so it gets no right margin.
        switch (style)
        {
            case 1:
                if (parent.getChildPosition(view) == 0) {
                    outRect.left = DimensionScaler.fitHeight1080(30);
                }else if(parent.getChildPosition(view) == 1){
                    outRect.left = DimensionScaler.fitHeight1080(60);
                } else if (parent.getAdapter().getItemCount() - 1 == parent.getChildAdapterPosition(view)) {
                    outRect.right = DimensionScaler.fitHeight1080(30);
                    outRect.left = DimensionScaler.fitHeight1080(60);
                }else{
                    outRect.left = DimensionScaler.fitHeight1080(60);
                }
                break;
            // Style 2 gives the first item left 40, the last item left 30 plus right 40, and the
            // others left 30. With a single item only the first-item branch applies, so it gets
            // left 40 and no right margin.
            case 2:
                if (parent.getChildPosition(view) == 0) {
                    outRect.left = DimensionScaler.fitHeight1080(40);
                } else if (parent.getAdapter().getItemCount() - 1 == parent.getChildAdapterPosition(view)) {
                    outRect.right = DimensionScaler.fitHeight1080(40);
                    outRect.left = DimensionScaler.fitHeight1080(30);
                }else{
                    outRect.left = DimensionScaler.fitHeight1080(30);
                }
                break;
        }

    }
}
