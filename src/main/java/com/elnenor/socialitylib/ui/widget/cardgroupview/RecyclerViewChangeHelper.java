/*
 * Pager snap helper that tells an optional listener when a snap target already sits at its snapped
 * position. With no listener set, snapping behaves as in PagerSnapHelper.
 */
package com.elnenor.socialitylib.ui.widget.cardgroupview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewChangeHelper extends PagerSnapHelper {

    OnSelectListener selectListener;


    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = super.calculateDistanceToFinalSnap(layoutManager, targetView);
        // A zero distance on both axes means the target needs no further scroll, so only then does
        // the settle count as a selection.
        if (selectListener != null && out[0] == 0 && out[1]==0) {
            selectListener.onSelect();
        }
        return out;
    }


    public void setOnSelectListener(OnSelectListener onSelectListener){
        this.selectListener = onSelectListener;
    }

    public interface OnSelectListener{
        void onSelect();
    }

}
