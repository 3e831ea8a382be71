package com.elnenor.setting.CustomView;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal spacing where the first item gets its own left gap and the last item also gets a
 * right gap.
 */
public class RecyclerSpacesItem extends RecyclerView.ItemDecoration {
    private int firstSpacing = 0;
    private int spacing = 0;

    private int pad = 0;

    /**
     * @param firstSpacing left spacing of the first item
     * @param spacing left spacing of the other items, also right spacing of the last item
     */
    public RecyclerSpacesItem(int firstSpacing, int spacing) {
        this.firstSpacing = firstSpacing;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //第一个格子用首个左间距，其余格子用普通左间距
        if (parent.getChildPosition(view) == 0) {
            outRect.left = firstSpacing;
        } else {
            outRect.left = spacing;
        }

        //最后一个格子加右间距
        if(parent.getChildPosition(view) == parent.getAdapter().getItemCount()-1){
            outRect.right = spacing;
        }

    }

}
