/*
 * Receives live swipe progress, with dX holding the clamped ratio, each completed swipe and notice
 * when no cards remain.
 */
package com.elnenor.socialitylib.ui.widget.cardswipeview;

import androidx.recyclerview.widget.RecyclerView;

public interface OnSwipeListener <T>{

    void onSwiping(RecyclerView.ViewHolder viewHolder, float dX, int direction);

    void onSwiped(RecyclerView.ViewHolder viewHolder, T t, int direction);

    void onAllRemoved();
}
