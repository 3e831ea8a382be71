package com.elnenor.socialitylib.engagementlist.load;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull down to refresh (RefreshListener.onRefresh); the load-more callback (OnLoadListener) is
 * kept for callers that set it, and is not fired while loadMoreDisabled is true.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {
    public interface RefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    public boolean loadMoreDisabled;
    private OnLoadListener onLoadListener;
    private boolean loading;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final RefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null : new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading && !loadMoreDisabled && onLoadListener != null) onLoadListener.onLoad();
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean getIsRefreshing() {
        return isRefreshing();
    }

    public void release() {
        setRefreshing(false);
    }

    public void destroy() {
        super.setOnRefreshListener(null);
        onLoadListener = null;
    }
}
