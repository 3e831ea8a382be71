/*
 * Item decoration base that only keeps a Context for subclasses; it adds no offsets or drawing
 * itself.
 */
package com.elnenor.camera.recyclerView;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表间距装饰：子类按位置给出间距(getItemOffsets)，需要时自己画分隔
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    protected final Context context;

    public DividerItemDecoration(Context context) {
        this.context = context;
    }
}
