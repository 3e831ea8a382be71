/*
 * Turns raw touch events on a RecyclerView into item taps and long presses. Both touch callbacks
 * feed each event into one gesture detector, whose listener finds the child under the touch point
 * and passes its view holder to the abstract callbacks. Interception returns false in every case,
 * so the list keeps scrolling and dispatching as usual.
 */
package com.elnenor.vlog.previewedit.view.videoselecteditview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    /**
     * Kept so the inner gesture listener can map touch coordinates to child views; it needs to be
     * the same list this listener is attached to.
     */
    private RecyclerView recyclerView;
    private GestureDetectorCompat gestureDetector;

    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureListener());
    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Feeding the detector here lets it see the down event and every later event of the
        // gesture; returning false leaves the gesture with the RecyclerView and its children.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh);

    public abstract void onItemLongPress(RecyclerView.ViewHolder vh);


    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            // findChildViewUnder returns null for a press on a gap or past the last item, and then
            // no callback fires.
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(childView);
                OnRecyclerItemClickListener.this.onItemLongPress(vh);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(childView);
                OnRecyclerItemClickListener.this.onItemClick(vh);
            }
            // The tap counts as consumed by the detector even when no item was hit.
            return true;
        }


    }
}
