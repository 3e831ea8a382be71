/*
 * View holder that looks up child views by id through findViewById once and caches them in a
 * SparseArray keyed by id; instances are made through the static factory.
 */
package com.elnenor.datingwalletlib.frame.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> viewCache;
    private View rootView;

    private CommonViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        viewCache = new SparseArray<>();
    }

    public static CommonViewHolder create(View itemView) {
        return new CommonViewHolder(itemView);
    }

    //如果找的到就取缓存，找不到就加进去,使用SparseArray,避免自动装箱
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View v = viewCache.get(viewId);
        // A missing id caches null, so lookups for it search the tree again each time. Because of
        // the unchecked cast, a wrong target type fails with ClassCastException at the caller's
        // assignment.
        if (v == null) {
            v = rootView.findViewById(viewId);
            viewCache.put(viewId, v);
        }
        return (T) v;
    }
}
