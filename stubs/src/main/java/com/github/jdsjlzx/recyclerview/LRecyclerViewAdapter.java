// Stand-in for the LRecyclerView library (com.github.jdsjlzx, not on Maven Central): wraps a list
// adapter with the refresh header, header views and the load-more footer.
package com.github.jdsjlzx.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Header and footer rows take a single span like any item here, because this stub sets no
 * full-width span for them under GridLayoutManager or StaggeredGridLayoutManager, unlike the
 * library's adapter.
 */
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int TYPE_HEADER_BASE = 10002;

    private final RecyclerView.Adapter innerAdapter;
    private final List<View> headerViews = new ArrayList<>();
    private View refreshHeader;
    private View footer;

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    void setRefreshHeader(View view) {
        refreshHeader = view;
        notifyDataSetChanged();
    }

    void setFooterView(View view) {
        footer = view;
        notifyDataSetChanged();
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyDataSetChanged();
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    public int getFooterViewsCount() {
        return footer == null ? 0 : 1;
    }

    private int refreshCount() {
        return refreshHeader == null ? 0 : 1;
    }

    /**
     * The adapter position of the inner item at position; with isCallback the position came from
     * the wrapper (a click) and the inner one is returned instead.
     */
    public int getAdapterPosition(boolean isCallback, int position) {
        int offset = refreshCount() + headerViews.size();
        return isCallback ? position - offset : position + offset;
    }

    @Override
    public int getItemCount() {
        return refreshCount() + headerViews.size() + innerAdapter.getItemCount() + getFooterViewsCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < refreshCount()) return TYPE_REFRESH_HEADER;
        position -= refreshCount();
        if (position < headerViews.size()) return TYPE_HEADER_BASE + position;
        position -= headerViews.size();
        if (position < innerAdapter.getItemCount()) return innerAdapter.getItemViewType(position);
        return TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_REFRESH_HEADER) return new Holder(refreshHeader);
        if (viewType == TYPE_FOOTER) return new Holder(footer);
        if (viewType >= TYPE_HEADER_BASE && viewType - TYPE_HEADER_BASE < headerViews.size()) {
            return new Holder(headerViews.get(viewType - TYPE_HEADER_BASE));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int inner = getAdapterPosition(true, position);
        if (inner >= 0 && inner < innerAdapter.getItemCount()) {
            innerAdapter.onBindViewHolder(holder, inner);
        }
    }

    private static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
