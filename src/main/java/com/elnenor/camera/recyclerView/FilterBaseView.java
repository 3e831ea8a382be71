/*
 * Hosts a horizontal RecyclerView that shows the given drag adapter's items, with spacing and
 * padding taken from the adapter's LayoutConfig, and can lock touches away from it. The
 * constructor stores the adapter before building the list, because initRecyclerView reads
 * adapter.config and hands the new RecyclerView back to the adapter. While setUILock(true) is in
 * effect, onInterceptTouchEvent claims every touch event, so none reaches the list or its items.
 */
package com.elnenor.camera.recyclerView;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.recycleview.AbsDragAdapter;
import cn.garmevio.recycleview.LayoutConfig;
import cn.garmevio.recycleview.ListItemDecoration;

public class FilterBaseView extends FrameLayout {
    /**
     * When true, every touch event is intercepted by this view. It starts false, so the list
     * scrolls until a caller locks it.
     */
    private boolean uiLocked;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected AbsDragAdapter adapter;

    public FilterBaseView(@NonNull Context context, @NonNull AbsDragAdapter adapter) {
        super(context);
        uiLocked = false;
        this.adapter = adapter;
        initRecyclerView(context);
    }

    private void initRecyclerView(Context context) {
        LayoutConfig config = adapter.config;
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListItemDecoration(config.itemSpacing, 1));
        recyclerView.setPadding(config.paddingLeft, config.paddingTop, config.paddingRight, config.paddingBottom);
        // Clipping is turned off, so items scroll into the padded edges instead of being cut off
        // at the padding line.
        recyclerView.setClipToPadding(false);
        recyclerView.setAdapter(adapter);
        adapter.attachRecyclerView(recyclerView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(recyclerView, params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (uiLocked) {
            // Returning true keeps this event, and the rest of its gesture, from reaching the
            // RecyclerView.
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    public void setUILock(boolean uiLocked) {
        this.uiLocked = uiLocked;
    }

}
