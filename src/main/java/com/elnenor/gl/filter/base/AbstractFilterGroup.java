/*
 * Keeps a lazily built cache of filters keyed by id, with one of them as the current filter.
 * changeFilterById selects the current filter, and filterIsChange reports each switch once to the
 * drawing loop. The scale and view size are stored here and pushed to every cached filter.
 * Later-built filters receive them at creation. release empties the cache.
 */
package com.elnenor.gl.filter.base;

import android.content.Context;
import android.util.SparseArray;

/**
 * 滤镜组：按 id 创建并缓存滤镜，changeFilterById 切换当前滤镜，filterIsChange 报告一次切换
 */
public abstract class AbstractFilterGroup implements IFilterGroup {

    protected Context mContext;
    private final SparseArray<AbstractFilter> filters = new SparseArray<>();
    private AbstractFilter currentFilter;
    /**
     * -1 means that no filter has been selected yet.
     */
    private int currentId = -1;
    private boolean changed;
    protected float renderScale = 1.0f;
    protected int viewWidth, viewHeight;
    protected int cameraWidth, cameraHeight;

    public AbstractFilterGroup(Context context) {
        mContext = context;
    }

    /** Builds the filter for an id; null when the group has none for it. */
    protected abstract AbstractFilter createFilter(int id);

    public AbstractFilter getFilter(int id) {
        // Example: the first getFilter(5) calls createFilter(5), applies the current scale and
        // size, and caches the result. Later calls return the same object. A null result is not
        // cached, so it is retried on the next call.
        AbstractFilter filter = filters.get(id);
        if (filter == null) {
            filter = createFilter(id);
            if (filter != null) {
                filter.setRenderScale(renderScale);
                filter.setViewSize(viewWidth, viewHeight);
                filters.put(id, filter);
            }
        }
        return filter;
    }

    public void changeFilterById(int id) {
        // Choosing the same id again does nothing. The exception is a null current filter from a
        // failed creation, which is retried. Example: changeFilterById(3) called twice makes
        // filterIsChange true once, then false.
        if (id == currentId && currentFilter != null) {
            return;
        }
        currentId = id;
        currentFilter = getFilter(id);
        changed = true;
    }

    public int getCurrentFilterId() {
        return currentId;
    }

    public AbstractFilter getFilter() {
        return currentFilter;
    }

    /** True once after each switch. */
    public boolean filterIsChange() {
        boolean result = changed;
        changed = false;
        return result;
    }

    @Override
    public void setRenderScale(float scale) {
        renderScale = scale;
        for (int i = 0; i < filters.size(); i++) {
            filters.valueAt(i).setRenderScale(scale);
        }
    }

    @Override
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        for (int i = 0; i < filters.size(); i++) {
            filters.valueAt(i).setViewSize(width, height);
        }
    }

    public void setCameraSize(int width, int height) {
        // The camera size is only stored; unlike the view size, it is not pushed to the cached
        // filters.
        cameraWidth = width;
        cameraHeight = height;
    }

    /** Frees every filter; with fullRelease the group starts empty again. */
    public void release(boolean fullRelease) {
        // Each cached filter's program is deleted and the cache emptied, so the next getFilter
        // builds anew through createFilter on the GL thread.
        for (int i = 0; i < filters.size(); i++) {
            filters.valueAt(i).releaseProgram();
        }
        filters.clear();
        currentFilter = null;
        currentId = -1;
    }

    @Override
    public void releaseFilter() {
        release(true);
    }
}
