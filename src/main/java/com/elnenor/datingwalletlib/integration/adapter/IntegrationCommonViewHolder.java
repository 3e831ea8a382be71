/*
 * View holder that looks up child views by id and caches them per holder.
 */
package com.elnenor.datingwalletlib.integration.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class IntegrationCommonViewHolder extends RecyclerView.ViewHolder {

    private View itemRoot;
    private SparseArray<View> views;

    private IntegrationCommonViewHolder(View itemRoot) {
        super(itemRoot);
        this.itemRoot = itemRoot;
        views = new SparseArray<>();
    }

    public static IntegrationCommonViewHolder create(View itemView) {
        return new IntegrationCommonViewHolder(itemView);
    }

    public <T extends View> T findView(int id) {
        View view = views.get(id);
        // Found views are cached. A missing id is searched again on each call, because a stored
        // null reads the same as absent. The result is cast to whatever view type the caller
        // expects.
        if (view == null) {
            view = itemRoot.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
