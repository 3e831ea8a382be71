/*
 * ViewHolder that caches child-view lookups by id in a SparseArray, so repeated binds skip
 * findViewById, and offers chainable setters for text, text colour and visibility.
 */
package com.elnenor.camera.adapter.base;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder{
    private View rootView;
    private SparseArray<View> views;
    public ViewHolder(@NonNull View itemView) {
        super(itemView);
        this.rootView = itemView;
        this.views = new SparseArray<>();
    }

    public ViewHolder(@NonNull ViewGroup parent, int resId, boolean attachToRoot) {
        this(LayoutInflater.from(parent.getContext()).inflate(resId, parent, attachToRoot));
    }

    /**
     * Checks the cache first, then searches the root view and stores the result; a failed search
     * stores null, so the next call searches again. The cast to T is unchecked, so a wrong type
     * fails with ClassCastException where the caller uses the result.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = findView(viewId);
        // Null or empty text sets "" so a recycled view does not keep the previous item's text.
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        } else {
            view.setText("");
        }
        return this;
    }

    public ViewHolder setTextColor2(int viewId,int color){
        TextView view = findView(viewId);
        view.setTextColor(color);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        // false uses GONE, so a hidden view also gives up its space in the layout.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
