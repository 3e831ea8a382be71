/*
 * Wraps an inner RecyclerView adapter between four fixed rows. The refresh header is at position 0
 * and the top layout at 1, the inner rows start at 2, and the bottom layout and the footer are the
 * last two. Types, bindings and the inner adapter's change notifications are all shifted by two to
 * match. The fixed rows take the full width in grid and staggered layouts. With three inner items
 * the count is 7: positions 2 to 4 map to inner 0 to 2, and 5 and 6 are the bottom layout and
 * footer.
 */
package com.elnenor.datingwalletlib.integration.IrecyclerView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The wrapped adapter; the constructor registers an observer on it so its changes reach this
     * wrapper.
     */
    private final RecyclerView.Adapter adapter;
    private final RefreshHeaderLayout headerLayout;
    private final LinearLayout topLayout, bottomLayout;
    private final FrameLayout footerLayout;

    public WrapperAdapter(RecyclerView.Adapter adapter,
                          RefreshHeaderLayout headerLayout,
                          LinearLayout topLayout,
                          LinearLayout bottomLayout,
                          FrameLayout footerLayout) {
        this.adapter = adapter;
        this.headerLayout = headerLayout;
        this.topLayout = topLayout;
        this.bottomLayout = bottomLayout;
        this.footerLayout = footerLayout;
        // dataObserver is set by a field initializer, so it already exists when the constructor
        // body registers it.
        adapter.registerAdapterDataObserver(dataObserver);
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    @Override
    public int getItemViewType(int position) {
        // The four fixed rows use extreme int values as types, so the inner adapter must not
        // return any of them. The inner range is checked before the bottom and footer cases. With
        // an empty inner adapter the count is 4, and positions 2 and 3 fall through to bottom and
        // footer.
        if (position == 0) {
            return Integer.MIN_VALUE;
        } else if (position == 1) {
            return -Integer.MAX_VALUE;
        } else if (1 < position && position < adapter.getItemCount() + 2) {
            return adapter.getItemViewType(position - 2);
        } else if (position == getItemCount() - 2) {
            return Integer.MAX_VALUE - 1;
        } else if (position == getItemCount() - 1) {
            return Integer.MAX_VALUE;
        } else {
            throw new IllegalArgumentException("Wrong type! Position = " + position);
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + 4;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each fixed type wraps the single layout instance given to the constructor; every other
        // type is created by the inner adapter.
        if (viewType == Integer.MIN_VALUE) {
            return new RefreshHeaderViewHolder(headerLayout);
        } else if (viewType == -Integer.MAX_VALUE) {
            return new TopViewHolder(topLayout);
        } else if (viewType == Integer.MAX_VALUE - 1) {
            return new BottomViewHolder(bottomLayout);
        } else if (viewType == Integer.MAX_VALUE) {
            return new FooterViewHolder(footerLayout);
        } else {
            return adapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only inner rows are bound; the fixed rows show their layouts as given.
        if (1 < position && position < adapter.getItemCount() + 2) {
            adapter.onBindViewHolder(holder, position - 2);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        int type = holder.getItemViewType();
        // Staggered grids have no span lookup, so full width is set on each fixed row's layout
        // params as it attaches.
        if (isSpecialViewType(type)) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams)
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
        }
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The lookup is installed only if a GridLayoutManager is already set when the adapter
        // attaches; the previous lookup is kept to size inner rows.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup originalLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Fixed rows span every column. Inner rows ask the old lookup with the inner
                    // position, or take one span if there was none. This relies on the
                    // RecyclerView's adapter still being this wrapper.
                    WrapperAdapter adapter = (WrapperAdapter) recyclerView.getAdapter();
                    return isSpecialViewType(adapter.getItemViewType(position)) ? gridLayoutManager.getSpanCount()
                            : originalLookup != null ? originalLookup.getSpanSize(position - 2) : 1;
                }
            });
        }
    }

    private boolean isSpecialViewType(int type) {
        return type == Integer.MIN_VALUE || type == -Integer.MAX_VALUE
                || type == (Integer.MAX_VALUE - 1) || type == Integer.MAX_VALUE;
    }

    /**
     * Forwards the inner adapter's changes with positions moved past the header and top rows, so
     * an inner insert at 0 becomes an insert at 2.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + 2, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + 2, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + 2, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Moves are sent as a full refresh rather than as a shifted move.
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + 2, itemCount, payload);
        }
    };

    static class RefreshHeaderViewHolder extends RecyclerView.ViewHolder {
        public RefreshHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class TopViewHolder extends RecyclerView.ViewHolder {
        public TopViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class BottomViewHolder extends RecyclerView.ViewHolder {
        public BottomViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
