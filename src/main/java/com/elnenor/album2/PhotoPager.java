/*
 * FrameLayout that hosts a 4-column RecyclerView grid backed by PhotoAdapter. It forwards the
 * adapter's preview, camera and selection events to a PickCallback. When scrolling comes to rest,
 * it reports the last visible position together with this pager's type. loadMedia replaces or
 * appends items and then refreshes the whole grid. release() nulls the callback, clears the
 * adapter and removes the views; after that, loadMedia and setCheckedMedia do nothing, and the
 * count and selection getters return empty results.
 */
package com.elnenor.album2;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ViewUtils;

import cn.garmevio.albumlibs.model.Media;

import com.elnenor.socialitylib.photopicker.GridItemDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoPager extends FrameLayout implements MediaPager<PhotoPager> {
    private RecyclerView recyclerView;
    private PhotoAdapter adapter;
    private PickCallback callback;
    private final int type;

    /**
     * The context must be an Activity, because initView casts it.
     */
    public PhotoPager(@NonNull Context context, int type, @NonNull PickCallback callback) {
        super(context);
        this.callback = callback;
        this.type = type;
        initView(getContext());
    }

    private void initView(Context context) {
        // Initializes screen metrics before scaleToScreenWidth and the adapter's screenWidth
        // sizing use them.
        ViewUtils.initScreenMetrics((Activity) context);
        recyclerView = new RecyclerView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(recyclerView, params);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
        // Divider for 4 columns, spaced by the screen-scaled value of 4.
        GridItemDivider itemDecoration = new GridItemDivider(4, ViewUtils.scaleToScreenWidth(4), false);
        recyclerView.addItemDecoration(itemDecoration);
        // The adapter shares this layout manager to find visible positions for partial refreshes.
        adapter = new PhotoAdapter(context, type, layoutManager);
        // Each relay checks for null because release() clears the callback.
        adapter.setOnPickListener(new PhotoAdapter.PickListener() {
            @Override
            void onPreview(@NonNull HashMap<String, Object> map, int index) {
                if (callback != null) {
                    callback.onPreview(map, index);
                }
            }

            @Override
            void onCameraClick(int index) {
                if (callback != null) {
                    callback.onCameraClick(index);
                }
            }

            @Override
            void onSelectionChanged(int count) {
                if (callback != null) {
                    callback.onSelectionChanged(count);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView,
                                             int newState) {
                // Reports only when scrolling settles, once per stop, using the last visible
                // position. The boolean from onScrolled is ignored.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        GridLayoutManager gridLayoutManager = ((GridLayoutManager) layoutManager);
                        int lastItem = gridLayoutManager.findLastVisibleItemPosition();
                        if (callback != null) {
                            callback.onScrolled(getType(), lastItem);
                        }
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public void loadMedia(List mediaList, boolean isReplace) {
        if (adapter != null) {
            if (isReplace) {
                adapter.replaceItems(mediaList);
            } else {
                adapter.appendItems(mediaList);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void release() {
        callback = null;
        if (adapter != null) {
            adapter.clear();
        }
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
        }
        adapter = null;
        recyclerView = null;
        removeAllViews();
    }

    public void setCheckedMedia(@NonNull ArrayList<Media> list) {
        if (adapter != null) {
            adapter.setCheckedItems(list);
        }
    }

    /**
     * Returns the adapter's copy, or an empty list after release.
     */
    public ArrayList<Media> getCheckInfo() {
        if (adapter != null) {
            return adapter.getCheckedItems();
        } else {
            return new ArrayList<Media>(0);
        }
    }

    @Override
    public int getMediaCount() {
        return adapter != null ? adapter.getItemCount() : 0;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public int getType() {
        return type;
    }

    @Override
    public PhotoPager getPager() {
        return this;
    }
}
