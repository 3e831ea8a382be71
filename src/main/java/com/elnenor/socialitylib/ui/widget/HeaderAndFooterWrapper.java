/*
 * Puts header views before another adapter's rows and footer views after them, in one list.
 * Headers get view types from 100000 plus their index and footers from 200000 plus theirs.
 * onCreateViewHolder maps these types back to the stored views in a plain Holder and passes every
 * other type to the inner adapter. An observer on the inner adapter shifts its change notices by
 * the header count, so RecyclerView updates the right positions. The inner adapter's own view
 * types must stay out of these ranges, or they would be taken for a header or footer.
 */
package com.elnenor.socialitylib.ui.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter with header views before its rows and footer views after them. Position 0..
 * headers-1 are the headers; the inner adapter's rows follow, shifted by the header count.
 */
public class HeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each header and footer has its own type, so RecyclerView never reuses one header's holder
     * for another.
     */
    private static final int TYPE_HEADER_BASE = 100000;
    private static final int TYPE_FOOTER_BASE = 200000;

    private final RecyclerView.Adapter innerAdapter;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Inner positions become outer ones by adding the header count, e.g. with 2
                // headers, inner row 0 is position 2.
                notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is not shifted position by position; the whole list is refreshed instead.
                notifyDataSetChanged();
            }
        });
    }

    public void addHeaderView(View view) {
        headers.add(view);
        // A new header's index is its adapter position, since headers come first.
        notifyItemInserted(headers.size() - 1); // a header added once the data came (a post's page) shows without waiting for rows
    }

    public void addFooterView(View view) {
        footers.add(view);
        // After the add, the new footer is the last item.
        notifyItemInserted(getItemCount() - 1);
    }

    public int getHeadersCount() {
        return headers.size();
    }

    public int getFootersCount() {
        return footers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    private int getRealItemCount() {
        return innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeadersCount()) return TYPE_HEADER_BASE + position;
        int inner = position - getHeadersCount();
        // Trace: 2 headers and 5 rows, position 8 gives inner 6, which is 1 past the rows, so type
        // 200001, the second footer.
        if (inner >= getRealItemCount()) return TYPE_FOOTER_BASE + inner - getRealItemCount();
        return innerAdapter.getItemViewType(inner);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType >= TYPE_FOOTER_BASE && viewType - TYPE_FOOTER_BASE < footers.size()) {
            return new Holder(footers.get(viewType - TYPE_FOOTER_BASE));
        }
        // The upper bound keeps footer types out of the header check; a type beyond the list size
        // goes to the inner adapter.
        if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_FOOTER_BASE && viewType - TYPE_HEADER_BASE < headers.size()) {
            return new Holder(headers.get(viewType - TYPE_HEADER_BASE));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int inner = position - getHeadersCount();
        // Headers and footers have nothing to bind; the range check keeps the inner adapter from
        // getting a position outside its rows.
        if (holder instanceof Holder || inner < 0 || inner >= getRealItemCount()) return;
        innerAdapter.onBindViewHolder(holder, inner);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        int inner = position - getHeadersCount();
        if (holder instanceof Holder || inner < 0 || inner >= getRealItemCount()) return;
        // Same guard as the bind without payloads.
        innerAdapter.onBindViewHolder(holder, inner, payloads);
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + getRealItemCount() + getFootersCount();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
