/*
 * Connects a RecyclerView to a MediaPlaybackSelector through a scroll listener. Whenever scrolling
 * settles, the selector gets the number of visible rows and picks one row to play. During
 * scrolling, the playing row is stopped once too little of it remains visible. scheduleRefresh
 * runs the same selection once, 100 ms later, without a scroll.
 */
package com.elnenor.socialitylib.listmediacontrol;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表媒体控制器
 * 管理RecyclerView中媒体的播放
 */
public class ListMediaController {

    private RecyclerView recyclerView;
    private MediaPlaybackSelector selector;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * 获取可见item数量
     */
    private int getVisibleItemCount() {
        if (recyclerView == null) {
            return 0;
        }
        // This requires a LinearLayoutManager. The count comes from adapter positions, so with
        // first 3 and last 5 it is 3. The selector treats it as the number of children to inspect
        // from index 0.
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() -
               ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() + 1;
    }

    /**
     * 附加到RecyclerView
     */
    public void attach(RecyclerView recyclerView) {
        // Detaching first keeps a repeated attach from stacking listeners. The fresh selector also
        // forgets any previously playing view.
        detach();
        this.recyclerView = recyclerView;
        this.selector = new MediaPlaybackSelector();

        if (this.recyclerView != null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                    super.onScrollStateChanged(view, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int visibleCount = getVisibleItemCount();
                        selector.updatePlayback(view, visibleCount);
                        selector.releaseIfHidden();
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    // During motion only the release check runs. Choosing a new row waits for the
                    // idle state.
                    selector.releaseIfHidden();
                }
            };
            this.recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * 从RecyclerView分离
     */
    public void detach() {
        if (recyclerView != null && scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = null;
        // Clearing the selector is why the delayed refresh checks it for null: it may run after
        // detach.
        this.selector = null;
        this.recyclerView = null;
    }

    /**
     * 安排延迟刷新播放
     */
    public void scheduleRefresh() {
        if (recyclerView != null) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int visibleCount = getVisibleItemCount();
                    if (selector != null) {
                        selector.updatePlayback(recyclerView, visibleCount);
                    }
                }
            }, 100);
        }
    }
}
