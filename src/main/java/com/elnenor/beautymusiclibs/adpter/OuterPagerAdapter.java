/*
 * Supplies ViewPager pages, one per category name, each showing the music list that musicMap holds
 * under that name. A page is either a vertical RecyclerView backed by an InnerListAdapter or, for
 * the "本地" and "全部" categories when their list is empty, a static empty-state layout. Destroyed
 * pages go into a pool, and instantiateItem reuses the oldest one when it still fits the requested
 * position, rebinding its data; otherwise it builds a fresh page. Each page is tagged with its
 * category name, which both the reuse check and refreshCurrentPage read back. The listener setters
 * should run before pages are created, because each new list adapter is handed the listeners
 * current at that moment.
 */
package com.elnenor.beautymusiclibs.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import app.ids.touch.ScaleViewBase;

import com.elnenor.beautymusiclibs.DrawableIds;
import com.elnenor.beautymusiclibs.ColorIds;
import com.elnenor.beautymusiclibs.StringIds;
import com.elnenor.beautymusiclibs.bean.MusicAdapter;
import com.elnenor.beautymusiclibs.bean.RestoreBean;
import com.elnenor.beautymusiclibs.j.BaseListener;
import com.elnenor.beautymusiclibs.j.DataCallback;
import com.elnenor.beautymusiclibs.j.InfoCallback;
import com.elnenor.beautymusiclibs.j.LifecycleCallback;
import com.elnenor.utils.DimenUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class OuterPagerAdapter extends PagerAdapter {
    private ArrayList<String> categoryNames;
    private LinkedHashMap<String, ArrayList<MusicAdapter>> musicMap;
    private RestoreBean playbackHelper;
    private InfoCallback actionClickListener;
    private LifecycleCallback itemActionListener;
    private DataCallback innerCallback;
    private BaseListener musicEventsListener;
    /**
     * Pages handed back by destroyItem, taken back out first-in first-out by instantiateItem; a
     * pooled page that does not fit is dropped rather than returned to the pool.
     */
    private LinkedList<View> recycledViews = new LinkedList<>();
    /**
     * Last page the pager reported as primary, which may be an empty-state layout rather than a
     * list; it stays null until setPrimaryItem first runs.
     */
    private View primaryView;
    private final Handler handler;

    public OuterPagerAdapter(ArrayList<String> categoryNames, LinkedHashMap<String, ArrayList<MusicAdapter>> musicMap, RestoreBean playbackHelper, Handler handler) {
        this.playbackHelper = playbackHelper;
        this.categoryNames = categoryNames;
        this.musicMap = musicMap;
        this.handler = handler;
    }

    // region Core Adapter Methods

    @SuppressLint("WrongConstant")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page;
        // Only the head of the pool is tried. For example, with two pooled pages where the first
        // is an empty view for another category, a new page is built even if the second would have
        // fitted.
        if (recycledViews.size() == 0) {
            page = createPageView(container.getContext(), position);
        } else {
            page = recycledViews.removeFirst();
            if (isPageValid(page, position)) {
                refreshPage(page, position);
            } else {
                page = createPageView(container.getContext(), position);
            }
        }
        // The tag is set after either branch so that getViewTag and isPageValid can later match
        // this page to its category.
        page.setTag(getCategoryName(position));
        container.addView(page);
        return page;
    }

    // A recycled empty-state page only fits the same category while that category still has no music.
    private boolean isPageValid(View page, int position) {
        // A recycled RecyclerView is accepted for any category that currently has music, because
        // refreshPage rebinds its data. A "全部" empty view offered back to "全部" after a song was
        // added there is rejected, and a list page is built instead.
        boolean hasData = hasMusic(position);
        boolean isRecyclerView = page instanceof RecyclerView;

        if (!isRecyclerView) {
            String currentName = getCategoryName(position);
            String viewName = getViewTag(page);
            hasData = (currentName != null && currentName.equals(viewName)) && !hasData;
        }
        return hasData;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page is pooled before it is detached, so a later instantiateItem can hand the same
        // view back.
        recycledViews.add((View) object);
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // A null name list yields zero pages, so the pager shows nothing.
        return categoryNames != null ? categoryNames.size() : 0;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // Recorded so that refreshCurrentPage can reach the visible page's adapter.
        primaryView = (View) object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and re-instantiate all
        // pages, which is how a category can switch between its empty view and its list.
        return POSITION_NONE;
    }

    // endregion

    // region Page View Creation

    private View createPageView(Context context, int position) {
        String categoryName = getCategoryName(position);
        // The list page is always built first and is only discarded when one of the two named
        // categories has no music; any other category with an empty or missing list still gets a
        // RecyclerView, possibly with a null list.
        View pageView = createRecyclerPage(context, position);

        if ("本地".equals(categoryName)) {
            if (!hasMusic(position)) {
                pageView = createLocalEmptyView(context);
            }
        } else if ("全部".equals(categoryName)) {
            if (!hasMusic(position)) {
                pageView = createAllEmptyView(context);
            }
        }
        return pageView;
    }

    private View createRecyclerPage(Context context, int position) {
        String categoryName = getCategoryName(position);
        ArrayList<MusicAdapter> musicList = getMusicList(categoryName);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // Prefetch is off, the view cache size is zero and the item animator is set to null, so
        // the following animator check is false for this new view and the change-duration line is
        // not reached.
        layoutManager.setItemPrefetchEnabled(false);

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setItemAnimator(null);
        recyclerView.setTag(categoryName);
        recyclerView.setLayoutManager(layoutManager);

        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(0);
        }

        // The anonymous subclass forwards getSelectDuration to actionClickListener, read when the
        // call happens, so that listener must be set before rows ask for a duration.
        AbsInnerListAdapterV2 adapter = new InnerListAdapter(context, categoryName, musicList, playbackHelper, true, handler) {
            @Override
            public long getSelectDuration(MusicAdapter musicAdapter) {
                return actionClickListener.getSelectDuration(musicAdapter);
            }
        };

        // These four references are passed to the adapter now. Later calls to
        // setOnMusicEventsListener, setItemActionListener or setInnerCallback do not reach pages
        // already built or pooled, and refreshPage does not reapply them.
        adapter.setMusicSource(actionClickListener);
        adapter.setStateRecorder(innerCallback);
        adapter.setOnMusicEventsListener(musicEventsListener);
        adapter.setActionListener(itemActionListener);

        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    private View createLocalEmptyView(Context context) {
        FrameLayout emptyLayout = new FrameLayout(context);
        ImageView emptyImage = new ImageView(context);

        emptyImage.setImageResource(DrawableIds.localEmptyImage);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        imageParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Both views are anchored to the bottom and placed by their bottom margins, so the image
        // sits DimenUtils.toPx(426) up and the text DimenUtils.toPx(369) up, placing the text
        // below the image.
        imageParams.bottomMargin = DimenUtils.toPx(426);
        emptyLayout.addView(emptyImage, imageParams);

        TextView emptyText = new TextView(context);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setText(context.getString(StringIds.localEmptyText));
        emptyText.setTextColor(0xFF4D4D4D);
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        textParams.bottomMargin = DimenUtils.toPx(369);
        emptyLayout.addView(emptyText, textParams);

        return emptyLayout;
    }

    @SuppressLint("ClickableViewAccessibility")
    private View createAllEmptyView(Context context) {
        FrameLayout emptyLayout = new FrameLayout(context);
        ImageView emptyIcon = new ImageView(context);

        emptyIcon.setImageResource(DrawableIds.allEmptyImage);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        iconParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Same bottom-anchored stacking as the local empty view: icon at toPx(443), hint text at
        // toPx(386) and button at toPx(265), from top to bottom.
        iconParams.bottomMargin = DimenUtils.toPx(443);
        emptyLayout.addView(emptyIcon, iconParams);

        TextView noRecordingText = new TextView(context);
        noRecordingText.setText(StringIds.allEmptyText);
        noRecordingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        noRecordingText.setTextColor(context.getResources().getColor(ColorIds.hintTextColor));
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        textParams.bottomMargin = DimenUtils.toPx(386);
        emptyLayout.addView(noRecordingText, textParams);

        TextView recordingButton = new TextView(context);
        recordingButton.setGravity(Gravity.CENTER);
        recordingButton.setText(StringIds.buttonText);
        recordingButton.setTextColor(0xFF4D4D4D);
        recordingButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        recordingButton.setBackgroundResource(DrawableIds.buttonBackground);

        // ScaleViewBase receives the raw touches and calls onViewClick for a click. The tap is
        // passed to actionClickListener.onError, and it is ignored while no listener is set.
        recordingButton.setOnTouchListener(new ScaleViewBase() {
            @Override
            public void onViewClick(View target) {
                if (actionClickListener != null) {
                    actionClickListener.onError();
                }
            }
        });

        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                DimenUtils.toPx(150),
                DimenUtils.toPx(58)
        );
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        buttonParams.bottomMargin = DimenUtils.toPx(265);
        emptyLayout.addView(recordingButton, buttonParams);

        return emptyLayout;
    }
    // endregion

    // region Helper Methods
    private String getCategoryName(int index) {
        // Negative or out-of-range positions give null instead of throwing, which getMusicList and
        // hasMusic then treat as no data.
        if (categoryNames != null && index >= 0 && index < categoryNames.size()) {
            return categoryNames.get(index);
        }
        return null;
    }

    private ArrayList<MusicAdapter> getMusicList(String categoryName) {
        // Returns null for a null map, a null name or a name missing from the map; a key mapped to
        // null also yields null.
        if (musicMap != null && categoryName != null && musicMap.containsKey(categoryName)) {
            return musicMap.get(categoryName);
        }
        return null;
    }

    private boolean hasMusic(int position) {
        ArrayList<MusicAdapter> list = getMusicList(getCategoryName(position));
        // A missing list and an empty list both count as no music.
        return list != null && list.size() > 0;
    }

    public View getPrimaryView() {
        return primaryView;
    }

    public String getViewTag(View view) {
        // Only String tags count; any other tag type, or no tag at all, gives null.
        if (view != null && view.getTag() != null && view.getTag() instanceof String) {
            return (String) view.getTag();
        }
        return null;
    }

    private void refreshPage(View page, int position) {
        // Empty-state layouts need no refresh, since isPageValid only lets one through for its own
        // still-empty category.
        if (page instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) page;
            String categoryName = getCategoryName(position);
            ArrayList<MusicAdapter> musicList = getMusicList(categoryName);

            // When the category has no list in the map, the recycled adapter keeps its old rows,
            // although instantiateItem still retags the page with the new name.
            if (categoryName != null && musicList != null && recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof InnerListAdapter) {
                InnerListAdapter adapter = (InnerListAdapter) recyclerView.getAdapter();
                // setData swaps in this category's list, helper and handler, and setPageKey points
                // the adapter at the new category.
                adapter.setData(categoryName, musicList, playbackHelper, true, handler);
                adapter.setPageKey(categoryName);
            }
        }
    }

    // endregion

    // region Listener Management

    public void setPlaybackHelper(RestoreBean playbackHelper) {
        // Only pages created or refreshed afterwards use the new helper; adapters not refreshed
        // keep the one they were given.
        this.playbackHelper = playbackHelper;
    }

    public void setOnMusicEventsListener(BaseListener listener) {
        musicEventsListener = listener;
    }

    public void setItemActionListener(LifecycleCallback listener) {
        itemActionListener = listener;
    }

    public void refreshCurrentPage() {
        // Returns early while the primary page is an empty-state layout or no page has been made
        // primary, since instanceof is false for null.
        if (!(getPrimaryView() instanceof RecyclerView)) {
            return;
        }

        RecyclerView currentPage = (RecyclerView) getPrimaryView();
        if (currentPage == null) {
            Log.i("下载波纹数据", "vvvvdddd: ");
            return;
        }

        String pageKey = getViewTag(currentPage);
        InnerListAdapter adapter = (InnerListAdapter) currentPage.getAdapter();
        if (adapter == null) {
            Log.i("下载波纹数据", "sssxxx: ");
            return;
        }

        // Sends the visible page's own category tag back to its adapter; a null tag is passed
        // through unchanged.
        adapter.setPageKey(pageKey);
    }

    public void setInnerCallback(DataCallback callback) {
        innerCallback = callback;
    }

    /**
     * getSelectDuration overrides and the empty-view button read this field when they run, so
     * replacing it affects those on existing pages as well. The reference already passed through
     * setMusicSource keeps the old value.
     */
    public void setActionClickListener(InfoCallback listener) {
        actionClickListener = listener;
    }

    // endregion

}
