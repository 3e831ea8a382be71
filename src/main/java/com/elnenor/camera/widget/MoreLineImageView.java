/*
 * Shows a horizontally paged set of line-resource lists inside a ViewPager and relays page changes
 * and item clicks to the enclosing CameraLinePage. The adapter reports whether paging is allowed
 * and forwards item clicks and collect actions back here. A page selection either tells the parent
 * or, after setCurrentPage with notify false, skips that one notification.
 * scrollToPositionWhenReady scrolls the list inside the shown page, deferring until layout when
 * that page's view does not yet exist. Both parent calls cast getParent() to CameraLinePage, so
 * this view must be added directly to one.
 */
package com.elnenor.camera.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.elnenor.camera.CameraLinePage;
import com.elnenor.camera.adapter.MoreLineViewPageAdapter;
import com.elnenor.camera21.R;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.TeachLineRes2;
import com.elnenor.setting.adapter.BaseRecyclerAdapter;
import com.elnenor.statistics.MyBeautyStat;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreLineImageView extends RelativeLayout implements MoreLineViewPageAdapter.OnItemClickListener, LRecyclerView.LScrollListener {
    public MoreLineViewPageAdapter adapter;
    public ViewPager viewPager;
    public boolean scrollable = true;
    private final Context context;
    /**
     * Index of the page last selected or requested; it is also sent to the parent as the theme id.
     */
    private int currentPosition;
    private boolean userScrolling = false;
    /**
     * One-shot flag: setCurrentPage(..., false) clears it so the next onPageSelected skips the
     * parent call and sets it back to true.
     */
    private boolean notifyOnSelect = true;
    public boolean enabled;

    public MoreLineImageView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setClickable(true);
        setBackgroundResource(R.color.bg_f5f5f5);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager = new ViewPager(context);
        // pageChangeListener is a field initializer, so it is already assigned when the
        // constructor body calls initViews.
        viewPager.addOnPageChangeListener(pageChangeListener);
        addView(viewPager, params);

        adapter = new MoreLineViewPageAdapter(context);
        viewPager.setAdapter(adapter);

        adapter.setOnDataChangedListener(new MoreLineViewPageAdapter.OnDataChangedListener() {
            @Override
            public void onDataChanged(boolean scrollable) {
                MoreLineImageView.this.scrollable = scrollable;
            }
        });

        adapter.setOnItemClickListener(this);
    }

    public void setCurrentPage(int position, boolean notify) {
        if (position != currentPosition) {
            notifyOnSelect = notify;
            currentPosition = position;
            viewPager.setCurrentItem(position);
        }
    }


    public void scrollToPositionWhenReady(final int position, final int offset) {
        if (adapter == null || viewPager == null) {
            return;
        }
        // If the adapter already has a view for the current page, scroll at once; otherwise wait
        // for the next global layout, scroll then, and remove the listener so it runs only once.
        if (adapter.getCurrentItemView() != null) {
            scrollToPosition(position, offset);
        } else {
            // Wait for the pager to lay out its pages before scrolling
            final ViewTreeObserver vto = viewPager.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollToPosition(position, offset);
                    viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            MyBeautyStat.onClickByRes(R.string.构图线_更多构图线_更多构图线_左右滑浏览构图线);
            userScrolling = true;
            currentPosition = position;
            if (notifyOnSelect) {
                CameraLinePage p = (CameraLinePage) getParent();
                p.selectThemeSilently(currentPosition);
            } else {
                notifyOnSelect = true;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Clears the flag set in onPageSelected once the pager settles after a selection.
            if (state == ViewPager.SCROLL_STATE_IDLE && userScrolling) {
                userScrolling = false;
                int themeId = currentPosition;
            }
        }
    };

    private void scrollToPosition(int position, int offset) {
        // Only acts when the pager is showing the requested page, so a request for another page
        // does nothing.
        if (viewPager != null && viewPager.getCurrentItem() == position && adapter != null) {
            RecyclerView rv = adapter.getCurrentRecyclerView();
            LRecyclerViewAdapter lRecyclerViewAdapter = (LRecyclerViewAdapter) rv.getAdapter();
            // offset must index an item of the inner adapter, from 0 up to its item count minus
            // one; anything else is ignored.
            if (lRecyclerViewAdapter != null && lRecyclerViewAdapter.getInnerAdapter() != null && offset >= 0 && offset < lRecyclerViewAdapter.getInnerAdapter().getItemCount()) {
                // Skip the header items added by the wrapping adapter
                int adjust = lRecyclerViewAdapter.getItemCount() - lRecyclerViewAdapter.getFooterViewsCount() - lRecyclerViewAdapter.getInnerAdapter().getItemCount();
                // Wrapper count minus footers minus inner items leaves the header count; with 12
                // wrapper items, 1 footer and 10 inner items the adjust is 1, so offset 3 scrolls
                // to position 4.
                rv.scrollToPosition(offset + adjust);
            }
        }
    }

    @Override
    public void onItemClick(ArrayList<TeachLineRes2> list, int position, View v) {
        if (v instanceof MoreLineItemView) {
            MyBeautyStat.onClickByRes(R.string.构图线_更多构图线_构图线点击);
            MoreLineItemView moreLineItemView = (MoreLineItemView) v;
            // With the mark hidden, a click sends the tapped list, its index and the current page
            // index as "key_theme_id" to the parent; with the mark shown, the click only hides it,
            // so a second click is needed to dispatch.
            if (moreLineItemView.getRl_Mark().getVisibility() == View.GONE) {
                TeachLineRes2 s = list.get(position);
                HashMap<String, Object> result = new HashMap<>();
                result.put("key_res_data", list);
                result.put("key_position", position);
                result.put("key_theme_id", currentPosition);
                CameraLinePage p = (CameraLinePage) getParent();
                p.dispatchResult(result);
            } else {
                moreLineItemView.getRl_Mark().setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onItemCollect(BaseRecyclerAdapter.BaseViewHolder holder, MoreLineViewPageAdapter.ItemHolder itemHolder, ArrayList<TeachLineRes2> list, int position) {
        // Cancels the collection in ResourceManager and clears the item's flag in the shared list.
        ResourceManager.getInstance().cancelCollect(context, list.get(position));
        list.get(position).is_collected = false;
    }

    @Override
    public void onScrollDown() {

    }

    @Override
    public void onScrollUp() {

    }

    @Override
    public void onScrolled(int i, int i1) {

    }

    @Override
    public void onScrollStateChanged(int i) {

    }


}
