/*
 * Turns touch events seen by a RecyclerView into item clicks and long clicks. A gesture detector
 * built on this class reads each event during interception. It is created lazily and rebuilt
 * whenever a different RecyclerView sends events. Taps and long presses are mapped to the child
 * view under the touch point.
 */
package com.elnenor.socialitylib.ui.widget.cardswipeview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class OnItemClickListener extends GestureDetector.SimpleOnGestureListener implements RecyclerView.OnItemTouchListener {

    private GestureDetectorCompat gestureDetector;
    private  RecyclerView recyclerView;

    abstract public void onItemClick(RecyclerView.ViewHolder vh, int position);

    abstract public void onItemLongClick(RecyclerView.ViewHolder vh, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (gestureDetector == null || recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetectorCompat(rv.getContext(), this);
        }
        // Interception happens only when the detector's callback returns true, which here means a
        // single tap that landed on a child.
        return gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onLongPress(MotionEvent e) {
        View itemView = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (null != itemView){
            // The adapter position may be RecyclerView.NO_POSITION if the view is not bound to an
            // item.
            this.onItemLongClick(recyclerView.getChildViewHolder(itemView), recyclerView.getChildAdapterPosition(itemView));
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap on empty space returns false, so the event is not intercepted.
        View itemView = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (null != itemView) {
            this.onItemClick(recyclerView.getChildViewHolder(itemView), recyclerView.getChildAdapterPosition(itemView));
            return true;
        }
        return false;
    }
}
