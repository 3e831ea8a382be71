/*
 * Shows theme teaching lines as a horizontal RecyclerView strip of fixed scaled height, backed by
 * CameraLineRecyclerViewAdapter. Item taps go to the LineListener unless it reports busy, and each
 * time scrolling settles the first and last visible positions are reported to it. setTheme hands
 * both the selection and the centring of an item to the adapter.
 */
package com.elnenor.camera.teacheline.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.camera.adapter.CameraLineRecyclerViewAdapter;
import com.elnenor.camera.adapter.base.ItemClickListener;
import com.elnenor.camera.recyclerView.DividerItemDecoration;
import com.elnenor.camera.teacheline.LineListener;
import com.elnenor.resource2.ThemeTeachLineRes;
import com.elnenor.utils.DimensionScaler;

import java.util.ArrayList;

public class ThemeLineView extends FrameLayout {

    private CameraLineRecyclerViewAdapter adapter;

    private LineListener callback;

    private RecyclerView recyclerView;
    private ItemClickListener itemClickListener;
    private RecyclerView.OnScrollListener scrollListener;

    public ThemeLineView(@NonNull Context context) {
        super(context);
        initListeners();
        initRecyclerView();
    }

    private void initListeners() {
        if (itemClickListener == null) {
            itemClickListener = new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Taps are dropped while the callback reports busy, or when no callback has
                    // been set.
                    if (callback != null && !callback.isBusy()) {
                        callback.onThemeItemClicked(view, position);
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            };
        }

        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // Only a settled list is reported, not each step of a drag or fling.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                            // Checking that the attached adapter is this view's own skips the
                            // report when a different adapter is on the list.
                            if (recyclerView.getAdapter() != null && recyclerView.getAdapter() == adapter) {
                                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                                int startIndex = llm.findFirstVisibleItemPosition();
                                int endIndex = llm.findLastVisibleItemPosition();
                                // -1 means no visible item. Requiring end > start also skips a
                                // state with exactly one item in view; with items 3 to 6 in view,
                                // the listener reports (3, 6).
                                if (startIndex != -1 && endIndex != -1 && endIndex > startIndex) {
                                    if (callback != null) {
                                        callback.onScrolled(startIndex, endIndex);
                                    }
                                }
                            }
                        }
                    }
                }
            };
        }
    }

    private void initRecyclerView() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()) {
            @Override
            public void getItemOffsets(Rect outRect, int childAdapterPosition, RecyclerView parent) {
                // With no adapter, lastItem stays -1, which matches no position, so no item gets a
                // right margin.
                int lastItem = -1;
                if (parent.getAdapter() != null) {
                    lastItem = parent.getAdapter().getItemCount() - 1;
                }
                int marginLeft = DimensionScaler.fitHeight1080(68);
                int marginRight = 0;
                // The first item gets half the usual left gap, and the last item gets a right gap
                // of that same half. In a one-item list, position 0 is also lastItem, but the
                // first branch wins, so that item gets no right margin.
                if (childAdapterPosition == 0) {
                    marginLeft = DimensionScaler.fitHeight1080(34);
                } else if (childAdapterPosition == lastItem) {
                    marginRight = DimensionScaler.fitHeight1080(34);
                }
                outRect.set(marginLeft, 0, marginRight, 0);
            }

            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            }
        });
        // The item animator can be null if it was removed; when present, change animations are
        // shortened to 120 ms.
        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(120L);
        }
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new CameraLineRecyclerViewAdapter(getContext());
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        LayoutParams recyclerViewLP = new LayoutParams(LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(176));
        addView(recyclerView, recyclerViewLP);
    }

    /**
     * Removes every scroll listener, including the settle reporter, so onScrolled is no longer
     * called after this.
     */
    public void clearScrollListeners() {
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
        }
    }

    public void setCallback(LineListener callback) {
        this.callback = callback;
    }

    public void setData(ArrayList<ThemeTeachLineRes> list) {
        if (adapter != null) {
            adapter.setItems(list);
        }
    }

    /**
     * Selection and centring both go through the adapter; this view does not scroll the list
     * itself.
     */
    public void setTheme(int position) {
        if (adapter != null) {
            adapter.setSelectedPosition(position);
            adapter.centerItemWhenReady(position);
        }
    }
}
