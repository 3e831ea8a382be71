/*
 * Controls how a stacked card list reacts to a swipe driven through ItemTouchHelper, with no
 * reordering by drag. While a swipe is in progress, onChildDraw turns the offset into a ratio
 * clamped to -1..1. It then transforms the front card, re-scales the cards beneath it and reports
 * the ratio to the listener. clearView undoes those transforms. onSwiped refreshes the list
 * through the adapter that getMovementFlags cached, so getMovementFlags must have run before any
 * swipe completes.
 */
package com.elnenor.socialitylib.ui.widget.cardswipeview;

import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CardItemTouchHelperCallback<T> extends ItemTouchHelper.Callback {

    private RecyclerView.Adapter adapter;
    /**
     * Flips the sign of the horizontal offset passed to super and the direction of the front
     * card's rotation.
     */
    boolean mirrored;
    private OnSwipeListener<T> swipeListener;


    /**
     * With this false, the helper never starts a swipe from its own gesture detection, so
     * ItemTouchHelper.startSwipe must be called from outside.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Reset every property onChildDraw changes, including the pivot it moves near the top, so
        // a recycled view comes back upright and centred.
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setRotation(0);
        viewHolder.itemView.setScaleX(1f);
        viewHolder.itemView.setScaleY(1f);
        viewHolder.itemView.setRotationX(0);
        viewHolder.itemView.setAlpha(1f);
        viewHolder.itemView.setPivotY(viewHolder.itemView.getHeight() / 2f);

    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        int swipeFlags = 0;
        // The adapter is cached here for use in onSwiped.
        adapter = recyclerView.getAdapter();
        // Only a CardLayoutManager gets a swipe direction, and only DOWN; other layouts get no
        // movement at all.
        if (recyclerView.getLayoutManager() instanceof CardLayoutManager) {
            swipeFlags = ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, swipeFlags);

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The horizontal offset is damped to 80% and negated unless mirrored before super applies
        // it as a translation.
        super.onChildDraw(c, recyclerView, viewHolder, dX * (mirrored ? 0.8f : -0.8f), dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The horizontal offset is used unless it is exactly zero, then the vertical one; both
            // are divided by the RecyclerView height.
            float ratio = (dX == 0f ? dY : dX) / getSwipeRange(recyclerView, viewHolder);
            if (ratio > 1f) {
                ratio = 1f;
            } else if (ratio < -1f) {
                ratio = -1f;
            }
            int childCount = recyclerView.getChildCount();
            // A positive ratio shrinks the card to at least 0.75 and tilts it back by up to 36
            // degrees. Alpha follows 1 - 6r³ - r/2, so at r = 0.5 it is 1 - 0.75 - 0.25 = 0.
            if (ratio > 0) {
                float scaleX = 1 - Math.abs(ratio) * 0.5f;
                float scaleY = 1 - Math.abs(ratio) * 0.5f;
                itemView.setScaleX(scaleX >= 0.75f ? scaleX : 0.75f);
                itemView.setScaleY(scaleY >= 0.75f ? scaleY : 0.75f);
                float alpha = 1 - 6*ratio*ratio*ratio-ratio*0.5f;
                itemView.setAlpha(alpha);
                itemView.setPivotY(0.1f);
                itemView.setRotationX(-1*360*ratio*0.1F);
            } else {
                // A negative ratio lifts the card by up to 40% of its height and rotates it by up
                // to 30 degrees.
                itemView.setTranslationY(-(Math.abs(ratio) * (itemView.getMeasuredHeight() * 0.4f)));
                if (mirrored) {
                    itemView.setRotation(30*ratio);
                } else {
                    itemView.setRotation(-30*ratio);
                }
            }

            Log.i("alpha", "childCount:"+childCount);
            // the card below the front card moves up and grows as the front one is swiped
            for (int i = childCount > 3 ? 1 : 0; i < childCount - 1; i++) {
                int index = childCount - i - 1;
                View view = recyclerView.getChildAt(i);
                // At full ratio each card takes the scale of the one above it; for example index 1
                // at ratio 0.5 gives 0.94 + 0.03 = 0.97.
                float scale = 1 - 0.06f * index;
                view.setScaleX(scale + 0.06f * Math.abs(ratio));
                view.setScaleY(scale + 0.06f * Math.abs(ratio));
                Log.i("alpha", "index:"+index+"--"+"ratio:"+ratio);
                if (index == 2) {
                    float alpha = 0.5f / index + Math.abs(ratio);
                    view.setAlpha(alpha > 0.5F ? 0.5F : alpha);
                } else if (index == 1) {
                    view.setAlpha(0.5f / index + Math.abs(ratio));
                }
                // The offset uses the front card's height: index 1 of a 400 px card moves from 20
                // px to 0 as the ratio goes from 0 to 1.
                view.setTranslationY(((index - Math.abs(ratio)) * itemView.getMeasuredHeight()) / 20);
            }

            if (swipeListener != null) {
                // The listener gets the clamped ratio, not pixels, with START for negative, END
                // for positive and UP for zero.
                if (ratio != 0) {
                    swipeListener.onSwiping(viewHolder, ratio, ratio < 0 ? ItemTouchHelper.START : ItemTouchHelper.END);
                } else {
                    swipeListener.onSwiping(viewHolder, ratio, ItemTouchHelper.UP);
                }

            }
        }

    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        viewHolder.getLayoutPosition();
        // Redraws the whole list so the layout manager restacks the remaining cards.
        adapter.notifyDataSetChanged();
        if (swipeListener != null) {
            T removedBean = null;
            // An UP swipe is reported as RIGHT and any other direction as START.
            swipeListener.onSwiped(viewHolder, removedBean, direction == ItemTouchHelper.UP ? ItemTouchHelper.RIGHT : ItemTouchHelper.START);
        }
        if (adapter.getItemCount() == 0) {
            if (swipeListener != null) {
                swipeListener.onAllRemoved();
            }
        }
    }


    /**
     * The range is the RecyclerView height regardless of the holder.
     */
    private float getSwipeRange(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return recyclerView.getHeight();
    }

    public void setOnSwipedListener(OnSwipeListener<T> swipedListener) {
        this.swipeListener = swipedListener;
    }

}
