/*
 * Wraps the caller's adapter in WrapperAdapter alongside four rows built here: a zero-height
 * refresh header, top and bottom vertical containers, and a footer that holds the load-more view.
 * The constructor's scroll listener and setRefreshing share the refreshing flag, which blocks
 * load-more requests while it is true.
 */
package com.elnenor.datingwalletlib.integration.IrecyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with a refresh header row and a load-more footer (see WrapperAdapter). Reaching
 * the last row asks the LoadMoreListener for more; setRefreshing(true) asks the refresh listener.
 */
public class IRecyclerView extends RecyclerView {

    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;
    /**
     * Set by setRefreshing before any listener is called, so it blocks load-more even when no
     * refresh listener is set.
     */
    private boolean refreshing;
    private final RefreshHeaderLayout headerLayout;
    private final LinearLayout topLayout;
    private final LinearLayout bottomLayout;
    private final FrameLayout footerLayout;
    private final IntegrationLoadMoreView loadMoreView;

    public IRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public IRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        headerLayout = new RefreshHeaderLayout(context);
        // Starts at zero height, so the header row takes no space in the list.
        headerLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        topLayout = new LinearLayout(context);
        topLayout.setOrientation(LinearLayout.VERTICAL);
        topLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bottomLayout = new LinearLayout(context);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerLayout = new FrameLayout(context);
        footerLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadMoreView = new IntegrationLoadMoreView(context);
        footerLayout.addView(loadMoreView);
        addOnScrollListener(new OnScrollListener() {
            // The replayed call passes dy = 1, so it clears the dy check and then meets the same
            // listener, refreshing and position checks as a real scroll.
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // a swipe that ends at the very end (the failed footer in sight, nothing left to scroll) asks too
                if (newState == SCROLL_STATE_IDLE && !canScrollVertically(1)) onScrolled(recyclerView, 0, 1);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) go on; upward or purely horizontal moves, a
                // missing listener or an ongoing refresh stop here.
                if (dy <= 0 || loadMoreListener == null || refreshing) return;
                LayoutManager lm = getLayoutManager();
                // Only a LinearLayoutManager is checked, so other layout managers never trigger
                // load-more. With 10 inner rows the wrapped count is 14, and the listener fires
                // once position 11 is visible. It fires again on every further downward scroll
                // while that row stays in view.
                if (lm instanceof LinearLayoutManager && getAdapter() != null
                        && ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= getAdapter().getItemCount() - 3) { // the last inner row (bottom and footer follow it, 0 px when unused)
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setIAdapter(Adapter adapter) {
        // Each call builds a new wrapper around the same four rows made in the constructor.
        setAdapter(new WrapperAdapter(adapter, headerLayout, topLayout, bottomLayout, footerLayout));
    }

    public Adapter getIAdapter() {
        // Returns the inner adapter when it was set through setIAdapter, otherwise whatever plain
        // setAdapter installed, or null.
        return getAdapter() instanceof WrapperAdapter ? ((WrapperAdapter) getAdapter()).getAdapter() : getAdapter();
    }

    public IntegrationLoadMoreView getLoadMoreFooterView() {
        return loadMoreView;
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        // start is true only on a change from false to true, so a second setRefreshing(true) fires
        // nothing. Every setRefreshing(false), even when the flag is already false, fires
        // onComplete and then onReset.
        boolean start = refreshing && !this.refreshing;
        this.refreshing = refreshing;
        if (refreshListener == null) return;
        if (start) {
            refreshListener.onRefresh();
        } else if (!refreshing) {
            refreshListener.onComplete();
            refreshListener.onReset();
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }
}
