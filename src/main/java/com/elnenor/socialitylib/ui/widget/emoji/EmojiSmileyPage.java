/*
 * Shows the built-in emoji set as a swipeable grid of twenty emojis per page and reports picks and
 * delete taps to a SmileyChooseListener. The constructor loads the emoji array and computes the
 * page count. It then builds the first one or two grid pages into the shared pages list that
 * PageAdapter serves, and posts a message to draw the page-dot indicator. Later pages are built on
 * demand: when the last built page is selected, a short-lived thread posts a message and the
 * main-looper Handler appends the next page. The same Handler redraws the dots whenever a scroll
 * settles.
 */
package com.elnenor.socialitylib.ui.widget.emoji;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.dialog.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class EmojiSmileyPage extends RelativeLayout {
    private ViewPager viewPager;
    private RelativeLayout emojiContainer;
    /**
     * Grid pages built so far, in index order; PageAdapter reads this list directly, so its size
     * is the adapter's count and it grows as addGridPage appends.
     */
    private final List<View> pages = new ArrayList<>();
    private GridView gridView;
    private RelativeLayout indicatorLayout;
    /**
     * 7 columns by 3 rows gives 21 cells, which holds the 20 emojis of a full page plus the
     * trailing delete entry that buildPageEmojis appends.
     */
    private final int columnCount = 7;
    private final int emojiRows = 3;
    /**
     * Only pageCount reads this field; refreshPages and buildPageEmojis use the literal 20, so all
     * of them must stay equal.
     */
    private final int emojisPerPage = 20;

    private PageAdapter pageAdapter;

    /**
     * Shared by the separate delete image that addGridPage places on every grid page.
     */
    private final View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemChooseListener != null) {
                itemChooseListener.onDeleteClick();
            }
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (itemChooseListener != null) {
                // The cell carries its bound SmileyItem, because GridAdapter.getItem returns only
                // the position.
                SmileyCell cell = (SmileyCell) view;
                SmileyItem item = cell.item;
                // The delete placeholder in the last cell is ignored here, so deletion is reported
                // only through the delete image's clickListener.
                if (item != null && !item.text.equals("delEmojiBtn")) {
                    itemChooseListener.onEmojiSelected(item);
                }
            }
        }
    };

    /**
     * Set by setOnItemChooseListener; both click listeners do nothing while it is null.
     */
    private SmileyChooseListener itemChooseListener;
    private SmileyItem[] emojis;
    /**
     * Number of pages needed for all emojis, set by loadEmojis before any page or indicator is
     * built.
     */
    private int pageCount = 0;
    /**
     * Bound to the main looper so messages posted from the thread in onPageSelected still change
     * views on the UI thread. what 1 redraws the indicator with arg1 as the selected page; what 2
     * builds page arg1.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (indicatorLayout != null) {
                        indicatorLayout.removeAllViews();
                        // One dot per total page, not per built page, so the indicator shows the
                        // full count while pages are still being added on demand.
                        for (int i = 0; i < pageCount; i++) {
                            RelativeLayout.LayoutParams params = new LayoutParams(ViewUtils.scaleToScreenWidth(20), LayoutParams.WRAP_CONTENT);
                            ImageView imageView = new ImageView(getContext());
                            // Ids start at 1 so dot i can be placed RIGHT_OF id i, which is the
                            // previous dot; e.g. dot 2 (id 3) sits right of id 2, which is dot 1.
                            imageView.setId(i + 1);
                            if (i != 0) {
                                params.addRule(RelativeLayout.RIGHT_OF, i);
                            }
                            if (i == msg.arg1) {
                                imageView.setImageResource(DrawableIds.indicatorSelected);
                            } else {
                                imageView.setImageResource(DrawableIds.indicatorNormal);
                            }
                            indicatorLayout.addView(imageView, params);
                        }
                    }
                    break;
                case 2:
                    // Stops at pageCount: with 45 emojis pageCount is 3, so a request for page 2
                    // builds it and a later request for page 3 is dropped.
                    if (msg.arg1 < pageCount) {
                        addGridPage(msg.arg1);
                        // The adapter count comes from pages.size(), so it must be notified after
                        // each append for the ViewPager to show the new page.
                        pageAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    /**
     * Last page index read from the pager when a scroll settles.
     */
    private int currentPage = 0;

    public void refreshPages() {
        // More than 20 emojis means a second page exists, so it is built up front so the user can
        // swipe to it right away.
        if (emojis == null || emojis.length > 20) {
            addGridPage(0);
            addGridPage(1);
        } else {
            addGridPage(0);
        }
    }

    /**
     * Grid cell that keeps the SmileyItem it was last bound to, so the item click listener can
     * read it back.
     */
    class SmileyCell extends RelativeLayout {
        private ImageView imageView;
        public SmileyItem item;

        public SmileyCell(Context context) {
            super(context);
            setup(context);
        }

        private void setup(Context context) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewUtils.scaleToScreenWidth(56), ViewUtils.scaleToScreenWidth(56));
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView = new ImageView(context);
            addView(imageView, lp);
        }

        public void bind(SmileyItem smiley) {
            // Stored even when null, in which case the item click listener skips this cell.
            this.item = smiley;
            if (smiley != null && smiley.resId != 0 && smiley.text.equals("delEmojiBtn")) {
                // the delete entry gets no image here
            } else {
                // Items with resId 0 leave the image view as it was.
                if (smiley != null && smiley.resId != 0) {
                    imageView.setImageResource(smiley.resId);
                }
            }
        }

    }

    public EmojiSmileyPage(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(0xfffafafa);

        // Must run before refreshPages, because buildPageEmojis reads emojis and the indicator
        // message depends on pageCount.
        loadEmojis(context);

        LayoutParams rlp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtils.scaleToScreenWidth(350));

        emojiContainer = new RelativeLayout(context);
        emojiContainer.setPadding(0, 0, 0, ViewUtils.scaleToScreenWidth(30));
        addView(emojiContainer);
        // The pager is 360 scaled units tall and starts 30 below the container's top; the
        // container's bottom padding of 30 leaves room for the indicator aligned to its bottom.
        rlp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(360));
        rlp.addRule(CENTER_HORIZONTAL);
        rlp.topMargin = ViewUtils.scaleToScreenWidth(30);
        pageAdapter = new PageAdapter();
        viewPager = new ViewPager(getContext());
        viewPager.setId(IdRes2.emojiViewPager);
        viewPager.setAdapter(pageAdapter);
        emojiContainer.addView(viewPager, rlp);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // Pages are appended after setAdapter, so the notifyDataSetChanged below is what makes the
        // adapter report them.
        refreshPages();
        rlp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(ALIGN_PARENT_BOTTOM);
        rlp.addRule(CENTER_HORIZONTAL);
        indicatorLayout = new RelativeLayout(context);
        indicatorLayout.setId(IdRes2.emojiIndicator);
        emojiContainer.addView(indicatorLayout, rlp);
        pageAdapter.notifyDataSetChanged();
        // The first indicator draw goes through the handler with page 0 selected, like every later
        // redraw.
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.arg1 = 0;
        msg.sendToTarget();
    }

    private void loadEmojis(Context context) {
        SmileyRepository smileyRepository = new SmileyRepository(context);
        emojis = smileyRepository.getSmileys();

        // Ceiling division: 45 emojis give 45/20 = 2, plus 1 for the remainder of 5, so 3 pages;
        // 40 emojis give exactly 2.
        pageCount = emojis.length / emojisPerPage + ((emojis.length % emojisPerPage) == 0 ? 0 : 1);
    }

    /**
     * Builds page index as a grid of that page's emojis with its own delete image pinned
     * bottom-right, then appends it to pages. Calls must come in index order, followed by an
     * adapter notify.
     */
    private void addGridPage(int index) {
        RelativeLayout page = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rlp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // gridView always refers to the grid of the most recently built page.
        gridView = new GridView(getContext());
        GridAdapter adapter = new GridAdapter(getContext(), buildPageEmojis(index));
        gridView.setAdapter(adapter);
        gridView.setNumColumns(columnCount);
        gridView.setVerticalSpacing(ViewUtils.scaleToScreenWidth(38));
        gridView.setGravity(Gravity.CENTER);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setBackgroundColor(Color.TRANSPARENT);
        gridView.setSelector(DrawableIds.gridSelector);
        gridView.setOnItemClickListener(itemClickListener);
        page.addView(gridView, rlp);

        ImageView imageView = new ImageView(getContext());
        rlp = new LayoutParams(ViewUtils.scaleToScreenWidth(56), ViewUtils.scaleToScreenWidth(56));
        rlp.addRule(ALIGN_PARENT_BOTTOM);
        rlp.addRule(ALIGN_PARENT_RIGHT);
        rlp.rightMargin = ViewUtils.scaleToScreenWidth(28);
        rlp.bottomMargin = ViewUtils.scaleToScreenWidth(115);
        imageView.setImageResource(DrawableIds.deleteButton);
        imageView.setOnClickListener(clickListener);
        page.addView(imageView, rlp);
        pages.add(page);
    }

    /**
     * Returns up to 20 emojis for page index plus a delete placeholder at the end. A full page
     * takes 20 entries and the last page takes the remainder; e.g. index 2 of 45 emojis gives
     * emojis 40 to 44 and 6 items in total.
     */
    private ArrayList<SmileyItem> buildPageEmojis(int index) {
        ArrayList<SmileyItem> pageEmojis = new ArrayList<>();
        // (index + 1) * 20 <= length means the whole 20-item slice exists.
        if (emojis != null && (index + 1) * 20 <= emojis.length) {
            for (int i = index * 20; i < (index + 1) * 20; i++) {
                pageEmojis.add(emojis[i]);
            }
            SmileyItem item = new SmileyItem();
            item.resId = DrawableIds.deleteEmojiIcon;
            item.text = "delEmojiBtn";
            pageEmojis.add(item);

            return pageEmojis;
        }
        for (int i = index * 20; i < emojis.length; i++) {
            pageEmojis.add(emojis[i]);
        }
        SmileyItem item = new SmileyItem();
        item.resId = DrawableIds.deleteEmojiIcon;
        item.text = "delEmojiBtn";
        pageEmojis.add(item);
        return pageEmojis;
    }

    public void setOnItemChooseListener(SmileyChooseListener listener) {
        itemChooseListener = listener;
    }

    /**
     * Serves the prebuilt views in pages. Each position maps to one view, which is added on
     * instantiate, removed on destroy, and added again if the page returns.
     */
    class PageAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView(pages.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position), 0);
            // The view itself is the page key, which isViewFromObject matches by identity.
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returns no state, so restoreState has nothing to restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int scrollState) {
            switch (scrollState) {
                // The indicator is redrawn only when a
                // scroll settles, not while dragging.
                case ViewPager.SCROLL_STATE_SETTLING:
                    currentPage = viewPager.getCurrentItem();
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    // arg1 becomes the highlighted dot.
                    msg.arg1 = currentPage;
                    msg.sendToTarget();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Fires only when the last built page is selected and it is not page 0, so at least
            // two pages exist; e.g. with pages 0 and 1 built, selecting 1 requests page 2.
            if (pages.size() == position + 1 && position + 1 > 1) {
                // The thread only posts to the main-looper handler, which does the building; arg1
                // comes from the captured position.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.arg1 = position + 1;
                        msg.sendToTarget();
                    }
                }).start();
            }
        }

    }

    private class GridAdapter extends BaseAdapter {
        ArrayList<SmileyItem> items;

        public GridAdapter(Context context, ArrayList<SmileyItem> list) {
            super();
            items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the SmileyItem; the click listener reads the item from the
            // cell instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled cells are rebound in place, so bind has to set up each cell from its item
            // alone.
            if (null == view) {
                view = new SmileyCell(getContext());
            }
            ((SmileyCell) view).bind(items.get(position));
            return view;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // A null observer is ignored rather than passed to BaseAdapter.
            if (null != observer) {
                super.unregisterDataSetObserver(observer);
            }
        }

    }

}
