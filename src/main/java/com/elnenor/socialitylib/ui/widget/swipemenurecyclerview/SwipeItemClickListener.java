package com.elnenor.socialitylib.ui.widget.swipemenurecyclerview;

import android.view.View;

/**
 * A tap on a row of a SwipeMenuRecyclerView; position is the adapter position without headers.
 */
public interface SwipeItemClickListener {
    void onItemClick(View itemView, int position);
}
