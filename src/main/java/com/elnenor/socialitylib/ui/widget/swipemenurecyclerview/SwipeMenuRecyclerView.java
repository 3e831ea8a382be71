/*
 * Puts whatever adapter is set inside a private WrapAdapter that lists, in order, the header
 * views, the inner adapter's rows, the footer views and, if a DefaultLoadMoreView is set, one
 * load-more row, shifting positions by the header count in both directions. With a
 * SwipeMenuCreator, inner rows whose menus get items are wrapped in a SwipeMenuLayout when their
 * holder is created, and closed again at each bind. onScrolled calls the LoadMoreListener when the
 * last inner row shows, then waits for setLoadingState before it calls again.
 */
package com.elnenor.socialitylib.ui.widget.swipemenurecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView whose rows can carry left/right swipe menus (from the SwipeMenuCreator), with
 * header and footer views, row taps (SwipeItemClickListener), menu taps (MenuClickListener) and
 * load-more at the end shown by a DefaultLoadMoreView.
 */
public class SwipeMenuRecyclerView extends RecyclerView {
    /**
     * Called from onScrolled when the last inner row comes into view, at most once until
     * setLoadingState clears the loading flag.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * View-type bases for the fixed rows: header i gets 300000 + i and footer i gets 400000 + i,
     * so two headers get 300000 and 300001. The inner adapter's own view types must lie below
     * 300000 or above 500000, or onCreateViewHolder takes them for header, footer or load-more
     * rows.
     */
    private static final int TYPE_HEADER = 300000;
    private static final int TYPE_FOOTER = 400000;
    private static final int TYPE_LOAD_MORE = 500000;

    /**
     * Live lists that WrapAdapter reads on every count, type and position call, so an added view
     * shows after the refresh that addHeaderView or addFooterView asks for.
     */
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private SwipeMenuCreator swipeMenuCreator;
    private SwipeItemClickListener itemClickListener;
    private MenuClickListener menuClickListener;
    private LoadMoreListener loadMoreListener;
    private DefaultLoadMoreView loadMoreView;
    /**
     * Set when onLoadMore is fired and cleared only by setLoadingState; while it is set,
     * onScrolled fires nothing.
     */
    private boolean loading;
    /**
     * Starts true so the first reach of the end can load; setLoadingState with hasMore false stops
     * further loads until it is called with true.
     */
    private boolean hasMore = true;
    /**
     * The adapter passed to setAdapter, unwrapped; onScrolled checks its count so a list holding
     * only headers and footers does not load.
     */
    private Adapter innerAdapter;

    public SwipeMenuRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        this.swipeMenuCreator = creator;
    }

    public void setSwipeItemClickListener(SwipeItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSwipeMenuItemClickListener(MenuClickListener listener) {
        this.menuClickListener = listener;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setDefaultLoadMoreView(DefaultLoadMoreView view) {
        this.loadMoreView = view;
        // The load-more row changes the wrapper's count by one, so the whole list is refreshed.
        notifyWrapper();
    }

    public void setTvMessageTextSize(int sp) {
        if (loadMoreView != null) loadMoreView.setMessageTextSize(sp);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        // getAdapter returns the wrapper, so notifyWrapper refreshes every row to shift positions
        // past the new header.
        notifyWrapper();
    }

    public void addFooterView(View view) {
        footers.add(view);
        notifyWrapper();
    }

    public int getHeaderItemCount() {
        return headers.size();
    }

    public int getFooterItemCount() {
        return footers.size() + (loadMoreView != null ? 1 : 0);
    }

    /**
     * dataEmpty: the last page came back empty; hasMore: another page may follow.
     */
    public void setLoadingState(boolean dataEmpty, boolean hasMore) {
        // Clearing loading lets the next scroll to the end fire onLoadMore again, provided hasMore
        // is true; the view gets the reverse of hasMore as its second argument.
        this.loading = false;
        this.hasMore = hasMore;
        if (loadMoreView != null) loadMoreView.showLoadState(dataEmpty, !hasMore);
    }

    public void closeMenu() {
        // Only attached children are checked; recycled rows have their menus closed at their next
        // bind instead.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).isMenuOpen()) {
                ((SwipeMenuLayout) child).smoothCloseMenu();
            }
        }
    }

    private void notifyWrapper() {
        Adapter a = getAdapter();
        if (a != null) a.notifyDataSetChanged();
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // setAdapter hands the RecyclerView the wrapper, so getAdapter returns the WrapAdapter and
        // not the adapter passed in.
        innerAdapter = adapter;
        super.setAdapter(adapter == null ? null : new WrapAdapter(adapter));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Adapter a = getAdapter();
        // observe returns true only when it registers again, so the inner adapter may have changed
        // unseen while detached, and a full refresh catches up.
        if (a instanceof WrapAdapter && ((WrapAdapter) a).observe(true)) a.notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Adapter a = getAdapter();
        if (a instanceof WrapAdapter) ((WrapAdapter) a).observe(false);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Skips while a load is pending, when no further page is expected, without a listener, and
        // on upward scrolls (negative dy).
        if (loading || !hasMore || loadMoreListener == null || dy < 0) return;
        LayoutManager lm = getLayoutManager();
        Adapter a = getAdapter();
        // The last visible position below needs a LinearLayoutManager; an empty inner adapter does
        // not load.
        if (!(lm instanceof LinearLayoutManager) || a == null || innerAdapter == null || innerAdapter.getItemCount() == 0) return;
        // Fires once the last visible position reaches the last inner row. Example: 2 headers, 10
        // rows, 1 footer and a load-more view make 14 items, so the threshold is 14 - 1 - 1 - 1 =
        // 11, which is position 2 + 10 - 1, the tenth row.
        if (((LinearLayoutManager) lm).findLastVisibleItemPosition() >= a.getItemCount() - 1 - footers.size() - (loadMoreView != null ? 1 : 0)) {
            loading = true;
            if (loadMoreView != null) loadMoreView.showLoading();
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * itemView is final on ViewHolder and set in its constructor, so it is replaced by reflection,
     * letting the RecyclerView lay out the SwipeMenuLayout instead of the inner row; any
     * reflection failure is rethrown unchecked.
     */
    private static void setItemView(ViewHolder holder, View view) {
        try {
            Field f = ViewHolder.class.getDeclaredField("itemView");
            f.setAccessible(true);
            f.set(holder, view);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Holder for header, footer and load-more rows; both bind methods see this type and bind
     * nothing.
     */
    static class FixedHolder extends ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;
        private final AdapterDataObserver observer;
        private boolean observing;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            // Forwards the inner adapter's events to the wrapper, shifting each start by the
            // current header count: an insert at inner position 0 with 2 headers is reported at
            // position 2. A move is reported as a full refresh.
            observer = new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + headers.size(), count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start + headers.size(), count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + headers.size(), count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + headers.size(), count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            };
        }

        @SuppressWarnings("unchecked")
        boolean observe(boolean on) {
            // Returns false when already in the requested state, so the observer is not registered
            // twice, which would make the inner adapter throw.
            if (on == observing) return false;
            observing = on;
            if (on) inner.registerAdapterDataObserver(observer);
            else inner.unregisterAdapterDataObserver(observer);
            return true;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            observe(true);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            observe(false);
        }

        @Override
        public int getItemCount() {
            // Example: 1 header, 5 rows, no footers and a load-more view give 1 + 5 + 0 + 1 = 7.
            return headers.size() + inner.getItemCount() + footers.size() + (loadMoreView != null ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // Maps positions in order: headers, then inner rows at position minus header count,
            // then footers; anything after is the load-more row, which getItemCount counts only
            // when a load-more view is set.
            if (position < headers.size()) return TYPE_HEADER + position;
            int p = position - headers.size();
            if (p < inner.getItemCount()) return inner.getItemViewType(p);
            p -= inner.getItemCount();
            if (p < footers.size()) return TYPE_FOOTER + p;
            return TYPE_LOAD_MORE;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Header, footer and load-more holders reuse the one View the caller gave; detach
            // first removes it from any earlier parent, since a View can have only one.
            if (viewType == TYPE_LOAD_MORE) return new FixedHolder(detach(loadMoreView));
            if (viewType >= TYPE_FOOTER && viewType < TYPE_LOAD_MORE) return new FixedHolder(detach(footers.get(viewType - TYPE_FOOTER)));
            if (viewType >= TYPE_HEADER && viewType < TYPE_FOOTER) return new FixedHolder(detach(headers.get(viewType - TYPE_HEADER)));
            final ViewHolder holder = inner.onCreateViewHolder(parent, viewType);
            final View content = holder.itemView;
            View row = content;
            if (swipeMenuCreator != null) {
                SwipeMenu left = new SwipeMenu(SwipeMenu.LEFT_DIRECTION);
                SwipeMenu right = new SwipeMenu(SwipeMenu.RIGHT_DIRECTION);
                // The creator fills the menus once per new holder, for its view type, not per
                // position.
                swipeMenuCreator.onCreateMenu(left, right, viewType);
                if (left.hasMenuItems() || right.hasMenuItems()) {
                    SwipeMenuView leftView = new SwipeMenuView(getContext());
                    SwipeMenuView rightView = new SwipeMenuView(getContext());
                    ViewGroup.LayoutParams lp = row.getLayoutParams();
                    SwipeMenuLayout layout = new SwipeMenuLayout(getContext(), row, leftView, rightView);
                    // The wrapper takes the row's own width and height as RecyclerView params,
                    // falling back to full width and wrap content.
                    layout.setLayoutParams(lp != null ? new RecyclerView.LayoutParams(lp.width, lp.height)
                            : new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The inner row fills the wrapper's width and keeps its height, except that a
                    // match-parent height becomes wrap content.
                    row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            lp != null && lp.height != ViewGroup.LayoutParams.MATCH_PARENT ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
                    leftView.setViewHolder(holder);
                    rightView.setViewHolder(holder);
                    leftView.buildMenu(left, layout.checker, menuClickListener, SwipeMenu.LEFT_DIRECTION);
                    rightView.buildMenu(right, layout.checker, menuClickListener, SwipeMenu.RIGHT_DIRECTION);
                    // From here holder.itemView is the wrapper, while content still names the
                    // inner row.
                    setItemView(holder, layout);
                    row = layout;
                }
            }
            final View rowView = row;
            // The listener goes on the inner content view but reports rowView, which is the
            // wrapper when menus exist.
            if (itemClickListener != null) {
                // on the row itself, where the tap lands (the menu wrapper gets no tap of its own)
                content.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition gives -1 while the position is pending, and -1 minus
                        // the header count is negative, so such taps are dropped.
                        int p = holder.getAdapterPosition() - headers.size();
                        if (p >= 0) itemClickListener.onItemClick(rowView, p);
                    }
                });
            }
            return holder;
        }

        private View detach(View v) {
            if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
            return v;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (holder instanceof FixedHolder) return;
            // A recycled holder may come from a row whose menu was open, so it is closed at once,
            // without animation, before new data goes in.
            if (holder.itemView instanceof SwipeMenuLayout) ((SwipeMenuLayout) holder.itemView).closeMenuNow();
            inner.onBindViewHolder(holder, position - headers.size());
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (holder instanceof FixedHolder) return;
            if (holder.itemView instanceof SwipeMenuLayout) ((SwipeMenuLayout) holder.itemView).closeMenuNow();
            // Same closing and header shift as the plain bind, with the payloads passed on.
            inner.onBindViewHolder(holder, position - headers.size(), payloads);
        }
    }
}
