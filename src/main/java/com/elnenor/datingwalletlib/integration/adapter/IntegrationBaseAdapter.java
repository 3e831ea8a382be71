/*
 * Base adapter that gives every bound row a click handler and a long-click handler. Each handler
 * reports the row's view and the position it was bound at to the listener set for it.
 */
package com.elnenor.datingwalletlib.integration.adapter;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class IntegrationBaseAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    /**
     * Shared by all rows: after one click, clicks on any row are ignored for 400 ms until the
     * posted reset runs.
     */
    private boolean clickEnabled = true;
    public ItemClickListener itemClickListener;
    public ItemLongClickListener itemLongClickListener;

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    @Override
    public void onBindViewHolder(final T holder, final int position) {
        // Handlers are replaced on every bind, so the position they report is the one from the
        // latest bind of that holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (itemClickListener != null) {
                    if (!clickEnabled) {
                        return;
                    }
                    clickEnabled = false;
                    itemClickListener.onItemClick(holder.itemView, position);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickEnabled = true;
                        }
                    }, 400);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long click is consumed even when no listener is set.
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(holder.itemView, position);
                }
                return true;
            }
        });
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener longClickListener) {
        itemLongClickListener = longClickListener;
    }
}
