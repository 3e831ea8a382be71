/*
 * A ViewHolder that caches findViewById results per id in a SparseArray, so repeated binds of the
 * same row search the view tree once per id. All the typed finders go through the same generic
 * lookup and differ only in their return type.
 */
package com.elnenor.beautymusiclibs.imp;

import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 自定义基础ViewHolder
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * 根View
     */
    private View rootView;

    /**
     * View缓存
     */
    private SparseArray<View> viewCache;

    /**
     * 构造方法
     */
    public BaseViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;

        // The cache lasts as long as the holder and is never cleared; itemView stays the same for
        // that whole time.
        viewCache = new SparseArray<View>();
    }

    /**
     * 获取缓存View
     */
    private <T extends View> T findCachedView(@IdRes int id) {
        View v = viewCache.get(id);
        // A null result from findViewById is stored too, but get returns null for it, so the tree
        // is searched again on the next call.
        if (null == v) {
            v = rootView.findViewById(id);
            viewCache.put(id, v);
        }
        // The cast is unchecked, so an id paired with the wrong type fails with ClassCastException
        // at the caller's assignment, not here.
        return (T) v;
    }

    /**
     * 获取FrameLayout
     */
    public FrameLayout findFrameLayout(@IdRes int id) {
        return findCachedView(id);
    }

    /**
     * 获取HorizontalScrollView
     */
    public HorizontalScrollView findHorizontalScrollView(@IdRes int id) {
        return findCachedView(id);
    }

    /**
     * 获取ImageView
     */
    public ImageView findImageView(@IdRes int id) {
        return findCachedView(id);
    }

    /**
     * 获取LinearLayout
     */
    public LinearLayout findLinearLayout(@IdRes int id) {
        return findCachedView(id);
    }

    /**
     * 获取RelativeLayout
     */
    public RelativeLayout findRelativeLayout(@IdRes int id) {
        return findCachedView(id);
    }

    /**
     * 获取TextView
     */
    public TextView findTextView(@IdRes int id) {
        return findCachedView(id);
    }

    /**
     * 获取View
     */
    public View findView(@IdRes int id) {
        return findCachedView(id);
    }
}
