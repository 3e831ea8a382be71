/*
 * Lays out at most four cards as a stack in which position 0 is the front card. Views are added
 * from the deepest position down to 0, so the front card is added last and draws on top. Each card
 * is centred horizontally and placed 60% of the way down the free vertical space. Deeper cards are
 * scaled down, dimmed and pushed lower by one twentieth of their height per step. An empty adapter
 * gives a start index of -1, so nothing is laid out.
 */
package com.elnenor.socialitylib.ui.widget.cardswipeview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CardLayoutManager extends RecyclerView.LayoutManager {
    private View.OnTouchListener touchListener;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int itemCount = getItemCount();
        int startIndex = itemCount>3? 3: itemCount-1;
        for (int i = startIndex; i >= 0; i--) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int widthSpace = getWidth() - getDecoratedMeasuredWidth(view);
            int heightSpace = getHeight() - getDecoratedMeasuredHeight(view);
            int leftOffset = widthSpace / 2;
            int topOffset = (int) (heightSpace * 0.6f);
            layoutDecoratedWithMargins(view, leftOffset, topOffset, leftOffset + getDecoratedMeasuredWidth(view), topOffset + getDecoratedMeasuredHeight(view));
            // Position 3 copies the scale and offset of position 2, so it sits hidden behind
            // position 2 until that card moves up.
            if (i == 3) {
                float scale = (1 - 0.06f * (i - 1));
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setAlpha(1- 2*0.06f*(i-1));
                view.setAlpha(0.3f);
                view.setTranslationY(((i - 1)) * view.getMeasuredHeight() / 20);
            } else if (i > 0) {
                // Position 1 is scaled to 0.94 and position 2 to 0.88. The integer offset for a
                // 400 px card is 20 px per step.
                float scale = (1 - 0.06f * i);
                view.setScaleX(scale);
                view.setScaleY(scale);
                // The computed alpha is replaced just below by a fixed value for each position.
                view.setAlpha(1 - 2 * 0.06f * i);
                view.setTranslationY((i) * view.getMeasuredHeight() / 20);
                if (i == 1) {
                    view.setAlpha(0.5f);
                } else if (i == 2) {
                    view.setAlpha(0.3f);
                } else {
                    view.setAlpha(0);
                }
            } else {
                view.setScaleX(1f);
                view.setScaleY(1f);
                view.setAlpha(1f);
                view.setTranslationY(0f);
                // Only the front card gets the touch listener.
                view.setOnTouchListener(touchListener);
            }
        }


    }
}
