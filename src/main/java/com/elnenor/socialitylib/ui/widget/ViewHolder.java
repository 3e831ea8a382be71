/*
 * Wraps a RecyclerView item view and keeps its Context and an empty SparseArray of views alongside
 * it; create is a static shortcut for the constructor.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private View itemView;
    private SparseArray<View> views;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        views = new SparseArray<>();
    }

    public static ViewHolder create(Context context, View view) {
        return new ViewHolder(context, view);
    }
}
