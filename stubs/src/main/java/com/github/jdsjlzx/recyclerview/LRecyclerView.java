// Stand-in for the LRecyclerView library (com.github.jdsjlzx, not on Maven Central): a RecyclerView
// that refreshes when pulled down at its top and asks for more when scrolled to its end.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.ILoadMoreFooter;
import com.github.jdsjlzx.interfaces.IRefreshHeader;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {
    public interface LScrollListener {
        void onScrollUp();

        void onScrollDown();

        void onScrolled(int distanceX, int distanceY);

        void onScrollStateChanged(int state);
    }

    private boolean pullRefreshEnabled = true;
    private boolean refreshing;
    private boolean loading;
    private boolean noMore;
    private IRefreshHeader refreshHeader;
    private ILoadMoreFooter loadMoreFooter;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnNetWorkErrorListener netWorkErrorListener;
    private LScrollListener scrollListener;
    private float lastY = -1;
    private float pulled;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshHeader(IRefreshHeader header) {
        refreshHeader = header;
        if (getAdapter() instanceof LRecyclerViewAdapter) {
            ((LRecyclerViewAdapter) getAdapter()).setRefreshHeader(header.getHeaderView());
        }
    }

    public void setLoadMoreFooter(ILoadMoreFooter footer) {
        loadMoreFooter = footer;
        if (getAdapter() instanceof LRecyclerViewAdapter) {
            ((LRecyclerViewAdapter) getAdapter()).setFooterView(footer.getFootView());
        }
    }

    /**
     * Any adapter is accepted here, while the library's LRecyclerView casts it to
     * LRecyclerViewAdapter, so a plain adapter fails there.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof LRecyclerViewAdapter) {
            if (refreshHeader != null) ((LRecyclerViewAdapter) adapter).setRefreshHeader(refreshHeader.getHeaderView());
            if (loadMoreFooter != null) ((LRecyclerViewAdapter) adapter).setFooterView(loadMoreFooter.getFootView());
        }
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnNetWorkErrorListener(OnNetWorkErrorListener listener) {
        netWorkErrorListener = listener;
    }

    public void setLScrollListener(LScrollListener listener) {
        scrollListener = listener;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loading = false;
        if (loadMoreFooter != null) {
            if (noMore) loadMoreFooter.onNoMore();
            else loadMoreFooter.onComplete();
        }
    }

    /** The footer's texts while loading, when nothing more comes, and without network. */
    public void setFooterViewHint(String loading, String noMore, String noNetWork) {
        // Hints are dropped until a LoadingFooter is set, since this stub installs no default
        // footer, unlike the library, which creates one itself.
        if (loadMoreFooter instanceof com.github.jdsjlzx.view.LoadingFooter) {
            ((com.github.jdsjlzx.view.LoadingFooter) loadMoreFooter).setHints(loading, noMore, noNetWork);
        }
    }

    /** Ends a refresh or a load; pageSize items arrived. */
    public void refreshComplete(int pageSize) {
        if (refreshing) {
            refreshing = false;
            if (refreshHeader != null) refreshHeader.refreshComplete();
        }
        if (loading) {
            loading = false;
            if (loadMoreFooter != null) loadMoreFooter.onComplete();
        }
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Pull-to-refresh needs setRefreshHeader first: this stub creates no default header,
        // unlike the library, which sets one up itself.
        if (refreshHeader != null && pullRefreshEnabled && !refreshing) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = e.getRawY();
                    pulled = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float delta = lastY < 0 ? 0 : e.getRawY() - lastY;
                    lastY = e.getRawY();
                    if (!canScrollVertically(-1) && (delta > 0 || pulled > 0)) {
                        pulled += delta;
                        refreshHeader.onMove(delta, pulled);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastY = -1;
                    if (pulled > 0 && refreshHeader.onRelease()) {
                        refreshing = true;
                        noMore = false;
                        refreshHeader.onRefreshing();
                        if (refreshListener != null) refreshListener.onRefresh();
                    }
                    pulled = 0;
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (scrollListener != null) {
            scrollListener.onScrolled(dx, dy);
            if (dy > 0) scrollListener.onScrollUp();
            else if (dy < 0) scrollListener.onScrollDown();
        }
        if (loadMoreListener != null && !loading && !refreshing && !noMore && !canScrollVertically(1)) {
            loading = true;
            if (loadMoreFooter != null) loadMoreFooter.onLoading();
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (scrollListener != null) scrollListener.onScrollStateChanged(state);
    }
}
