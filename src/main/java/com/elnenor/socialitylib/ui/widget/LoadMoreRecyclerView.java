/*
 * On each scroll that is not upward, finds the last visible position from a linear or staggered
 * layout manager. When that position is the adapter's last item, it sets loading and calls the
 * listener. loading blocks further calls until finishLoading, one of its other names, or
 * setHasMore clears it. The footer text and its visibility are only stored here for others to
 * read.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * A RecyclerView that asks its listener for the next page when the last item scrolls into view,
 * once per page: finishLoading (or its other names) lets it ask again, setHasMore(false) stops
 * it. The footer text and its visibility are kept for the adapter that draws a footer.
 */
public class LoadMoreRecyclerView extends RecyclerView {
    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface OnLoadMoreListener extends LoadMoreListener {
    }

    private LoadMoreListener loadMoreListener;
    /**
     * Stays true from the trigger until the caller ends the load; if it is never cleared, no
     * further page is asked for.
     */
    private boolean loading;
    private boolean hasMore = true;
    private boolean loadTextVisible = true;
    private String footerText;

    public LoadMoreRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // Also clears loading, so setHasMore(true) after a page allows the next trigger.
        this.loading = false;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void finishLoading() {
        loading = false;
    }

    public void finishLoadMore() {
        finishLoading();
    }

    public void loadMoreComplete() {
        finishLoading();
    }

    public void loadComplete() {
        finishLoading();
    }

    public void stopLoadMore() {
        finishLoading();
    }

    public void setLoadTexVISI(boolean visible) {
        this.loadTextVisible = visible;
    }

    /** Load-more follows the scroll from the start; kept for callers that ask for it. */
    public void setupLoadMore() {
        // Only sets hasMore; a pending loading flag is left as it is.
        hasMore = true;
    }

    public void setFooterVisible(boolean visible) {
        setLoadTexVISI(visible);
    }

    public boolean isLoadTextVisible() {
        return loadTextVisible;
    }

    public void setFooterText(String text) {
        this.footerText = text;
    }

    public String getFooterText() {
        return footerText;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Upward scrolls are skipped; RecyclerView also reports dx and dy as 0 after a layout, so
        // a list shorter than the screen can trigger here without any scroll.
        if (loading || !hasMore || loadMoreListener == null || dy < 0) return;
        Adapter adapter = getAdapter();
        LayoutManager lm = getLayoutManager();
        if (adapter == null || lm == null || adapter.getItemCount() == 0) return;
        int last = -1;
        if (lm instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            // Each span reports its own last visible item and the highest wins, e.g. [17, 19]
            // gives 19.
            for (int p : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null)) last = Math.max(last, p);
        }
        // With 20 items, last 19 triggers; any other layout manager leaves last at -1 and never
        // triggers.
        if (last >= adapter.getItemCount() - 1) {
            // Set before the callback, so scroll events during the load do not ask again.
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }
}
