// Stand-in for the LRecyclerView library (com.github.jdsjlzx, not on Maven Central): the header a
// list pulls down to refresh.
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface IRefreshHeader {
    void onReset();

    void onPrepare();

    void onRefreshing();

    /** delta: this move's distance; offset: the distance pulled so far. */
    void onMove(float delta, float offset);

    /** @return true when the pull went far enough to refresh */
    boolean onRelease();

    void refreshComplete();

    View getHeaderView();

    int getVisibleHeight();

    int getVisibleWidth();
}
