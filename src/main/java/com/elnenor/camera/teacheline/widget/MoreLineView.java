/*
 * Shows teaching-line lists as pages of a ViewPager filled by an adapter, with a glass image laid
 * over them whose alpha the parent drives. Page selections report a theme change and mark the view
 * as changing until the pager goes idle. Item clicks are forwarded unless the listener says it is
 * busy. While the adapter reports loading, the pager is locked and ignores touches. selectItem
 * moves to a page and, on a later message-loop pass, scrolls that page's list to an item,
 * adjusting for list headers.
 */
package com.elnenor.camera.teacheline.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elnenor.camera.adapter.MoreLineViewPageAdapter;
import com.elnenor.camera.teacheline.LineListener;
import com.elnenor.camera21.R;
import com.elnenor.resource2.TeachLineRes;
import com.elnenor.setting.adapter.BaseRecyclerAdapter;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreLineView extends FrameLayout {
    private ViewPager pager;
    private MoreLineViewPageAdapter adapter;
    /**
     * Drawn above the pager and hidden whenever its alpha is 0.
     */
    private ImageView glassOverlay;
    /**
     * 是否可滑动 Pager，加载中时禁止
     */
    private boolean pagerScrollable = true;
    /**
     * Mirrors the adapter's loading state; pagerScrollable is always its opposite.
     */
    private boolean locked = false;
    private boolean pageChanging;

    private LineListener callback;
    private ViewPager.OnPageChangeListener pageListener;
    private MoreLineViewPageAdapter.ItemClickListener itemListener;

    public MoreLineView(@NonNull Context context) {
        super(context);
        initListeners();
        initViews();
    }

    /**
     * Created before initViews, so they can be attached to the pager and the adapter.
     */
    private void initListeners() {
        if (pageListener == null) {
            pageListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Stays true until the pager reports idle, which isScrolling exposes.
                    pageChanging = true;
                    if (callback != null)
                        callback.onThemeChanged(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        if (pageChanging)
                            pageChanging = false;
                    }
                }
            };
        }

        if (itemListener == null) {
            itemListener = new MoreLineViewPageAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int currentPage, int index, View view) {
                    // Clicks are dropped while there is no listener or the listener reports busy.
                    if (callback != null && !callback.isBusy())
                        callback.onLineItemClicked(view, currentPage, index);
                }

                @Override
                public void onItemDelete(BaseRecyclerAdapter.BaseViewHolder holder, MoreLineViewPageAdapter.PageHolder pageHolder, ArrayList<TeachLineRes> linelist, int index) {
                }
            };
        }
    }

    private void initViews() {
        pager = new ViewPager(getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Returning false while locked stops the pager from intercepting or handling
                // swipes, so pages cannot change during loading.
                return pagerScrollable && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return pagerScrollable && super.onTouchEvent(ev);
            }
        };
        pager.addOnPageChangeListener(pageListener);
        adapter = new MoreLineViewPageAdapter(getContext());
        pager.setAdapter(adapter);
        adapter.setOnItemClickListener(itemListener);
        adapter.setLoadingListener(new MoreLineViewPageAdapter.LoadingListener() {
            @Override
            public void onLoading(boolean loading) {
                setLocked(loading);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(pager, params);

        //假玻璃
        glassOverlay = new ImageView(getContext());
        glassOverlay.setVisibility(GONE);
        glassOverlay.setScaleType(ImageView.ScaleType.FIT_XY);
        glassOverlay.setBackgroundResource(R.drawable.ic_line_fake_glass);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Added after the pager, so it draws on top of it.
        addView(glassOverlay, lp);
    }

    private void setLocked(boolean loading) {
        locked = loading;
        pagerScrollable = !locked;
    }

    private void scrollToItem(final int page, final int index) {
        // Requests for a page the pager isn't showing are ignored, since the adapter's current
        // RecyclerView belongs only to the current page.
        if (page < 0 || index < 0 || pager == null || pager.getCurrentItem() != page) {
            return;
        }
        if (adapter == null) return;
        RecyclerView rv = adapter.getCurrentRecyclerView();
        LRecyclerViewAdapter adapter = ((LRecyclerViewAdapter) rv.getAdapter());
        if (adapter == null || adapter.getInnerAdapter() == null) {
            return;
        }

        //检测index合法性
        if (index >= adapter.getInnerAdapter().getItemCount()) return;
        // The difference is the header count: with 1 header, 10 items and 1 footer, getItemCount
        // is 12, so index 3 becomes position 4.
        int i = index + (adapter.getItemCount() - adapter.getFooterViewsCount() - adapter.getInnerAdapter().getItemCount());
        rv.scrollToPosition(i);
    }

    public void recycle() {
        if (adapter != null)
            adapter.release();
    }

    /** True from a page selection until the pager is idle again. */
    public boolean isScrolling() {
        return pageChanging;
    }

    public boolean isLocked() {
        return locked;
    }

    public void selectItem(final int page, final int index) {


        if (page < 0 || index < 0 || pager == null || adapter == null) {
            return;
        }

        pager.setCurrentItem(page);
        // Posted so the scroll runs after the page switch; scrollToItem checks the current page
        // again at that point.
        pager.post(new Runnable() {
            @Override
            public void run() {
                scrollToItem(page, index);
            }
        });
    }


    public void setCallback(LineListener callback) {
        this.callback = callback;

    }

    public void setData(HashMap<String, ArrayList<TeachLineRes>> data) {
        if (adapter != null)
            adapter.setData(data);
    }

    public void setMoreLine(int newState) {
        // Negative pages are ignored.
        if (newState < 0)
            return;
        if (pager != null)
            pager.setCurrentItem(newState);

    }

    public void setMoreLineBgAlpha(@FloatRange(from = 0f, to = 1f) float alpha) {
        if (glassOverlay != null) {
            glassOverlay.setAlpha(alpha);
            // Set to GONE at 0, so a fully transparent overlay is neither laid out nor drawn.
            glassOverlay.setVisibility(alpha > 0f ? VISIBLE : GONE);
        }
    }
}
