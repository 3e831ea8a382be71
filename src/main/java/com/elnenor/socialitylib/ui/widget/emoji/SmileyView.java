/*
 * Combines a pager of smiley pages, a two-dot indicator and a SmileyBottomBar of tabs into one
 * picker inflated from a layout. setData creates one pager page per catalog entry. Page 0 is an
 * EmojiSmileyPage, and later pages are SmileyViewPagerItem views filled only when first selected.
 * Tabs and pages are kept in step by a mapping in which each tab after the first covers two pages:
 * tab t opens page 2t-1, and page p highlights tab (p+1)/2. Picks on page 0 go to the emoji
 * listener and picks on other pages go to the item listener.
 */
package com.elnenor.socialitylib.ui.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SmileyView extends FrameLayout {
    private LayoutInflater inflater;
    private SmileyChooseListener itemChooseListener;
    private SmileyChooseListener emojiChooseListener;
    private final int pageSpan = 4;
    private final int pageStep = 2;
    private final int cacheSize = 8;
    /**
     * A blank SmileyItem followed by every catalog entry's emojis in order; each setData call
     * appends to it again.
     */
    private final List<SmileyItem> allItems = new ArrayList<>();
    private final SmileyCatalog emptyCatalog = new SmileyCatalog();

    private ViewListAdapter pageAdapter;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private SmileyBottomBar bottomBar;

    /**
     * Shared by reference with ViewListAdapter, so pages added here appear after
     * notifyDataSetChanged.
     */
    private final List<View> pageViews = new ArrayList<>();
    private SmileyBitmapLoader cellTemplate;

    /**
     * Catalog read by the page-change listener to fill pages on demand; replaced by setData.
     */
    private SmileyCatalog catalog = new SmileyCatalog();

    public SmileyView(Context context) {
        this(context, null);
    }

    public SmileyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmileyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        cellTemplate = new SmileyBitmapLoader(context);
        setBackgroundColor(0xfffafafa);
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResourceIds.smileyView, null);

        addView(view);

        bottomBar = (SmileyBottomBar) view.findViewById(IdRes2.smileyBottomBar);
        indicatorLayout = (LinearLayout) view.findViewById(IdRes2.smileyIndicator);

        viewPager = (ViewPager) view.findViewById(IdRes2.smileyViewPager);
        pageAdapter = new ViewListAdapter(pageViews);
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        bottomBar.setOnImageClickListener(new SmileyBottomBar.OnImageClickListener() {
            @Override
            public void onImageClick(View v, int position) {
                // Tab t opens page 2t-1, the first of its two pages: tab 1 opens page 1 and tab 2
                // opens page 3.
                viewPager.setCurrentItem(position * 2 - 1);
            }
        });
    }

    /**
     * The two dots show which of a tab's two pages is open: odd positions select dot 1 and even
     * positions dot 2, e.g. page 3 selects dot 1 and page 4 selects dot 2.
     */
    private void updateIndicator(int position) {
        if (indicatorLayout == null) {
            return;
        }
        int now = 2;
        if (position % pageStep == 0) {
            now = 2;
        } else {
            now = 1;
        }
        indicatorLayout.removeAllViews();
        for (int i = 0; i < 2; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(20), LinearLayout.LayoutParams.WRAP_CONTENT);
            ImageView imageView = new ImageView(getContext());
            imageView.setId(i + 1);
            if (i + 1 == now) {
                imageView.setImageResource(DrawableIds.indicatorSelected);
            } else {
                imageView.setImageResource(DrawableIds.indicatorNormal);
            }
            indicatorLayout.addView(imageView, params);
        }
    }

    /**
     * A null catalog is ignored; otherwise catalog.smileys must be non-null, because its size is
     * read directly.
     */
    public void setData(SmileyCatalog catalog) {
        if (catalog == null) {
            return;
        }
        this.catalog = catalog;
        allItems.add(new SmileyItem());
        for (int i = 0; i < catalog.smileys.size(); i++) {
            allItems.addAll(catalog.smileys.get(i).emojis);
        }
        // Every page except page 0 starts empty and is filled by loadPageIfNeeded when first
        // selected.
        addPages(catalog.smileys.size());
        bottomBar.setData(catalog);
        // Dot 1 is preset and the indicator is then hidden, because page 0 is showing and has its
        // own dots.
        updateIndicator(1);
        indicatorLayout.setVisibility(View.GONE);
    }

    /**
     * Fills page position from its catalog entry the first time it is selected, and the entry's
     * expanded flag stops repeats. Page 0 is skipped because its EmojiSmileyPage loads its own
     * emojis. The adapter is notified for any position in range, even when nothing was filled.
     */
    public void loadPageIfNeeded(final SmileyCatalog catalog, int position) {
        if (catalog.smileys != null && catalog.smileys.size() > position) {
            if (position > 0 && !catalog.smileys.get(position).expanded) {
                catalog.smileys.get(position).expanded = true;
                List<SmileyItem> items = catalog.smileys.get(position).emojis;
                ((SmileyViewPagerItem) pageViews.get(position)).setItems(items, cellTemplate);
            }
            pageAdapter.notifyDataSetChanged();
        }
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        /**
         * 此方法是在状态改变的时候调用
         */
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            loadPageIfNeeded(catalog, position);
            if (position == 0) {
                bottomBar.setItemSelect(0);
                indicatorLayout.setVisibility(View.GONE);
            } else {
                indicatorLayout.setVisibility(View.VISIBLE);
                // Rounds half the position up: pages 1 and 2 map to tab 1, and pages 3 and 4 map
                // to tab 2.
                bottomBar.setItemSelect((position + pageStep - 1) / pageStep);
                updateIndicator(position);
            }

        }
    };

    /**
     * Builds count pages in position order. Each page forwards picks to a listener field that is
     * read at click time, so listeners set after setData still receive events.
     */
    private void addPages(int count) {
        for (int i = 0; i < count; i++) {
            {
                if (i == 0) {
                    EmojiSmileyPage viewPagerItem = new EmojiSmileyPage(getContext());
                    pageViews.add(viewPagerItem);
                    viewPagerItem.setOnItemChooseListener(new SmileyChooseListener() {
                        @Override
                        public void onDeleteClick() {
                            if (emojiChooseListener != null) {
                                emojiChooseListener.onDeleteClick();
                            }
                        }

                        @Override
                        public void onEmojiSelected(SmileyItem item) {
                            if (emojiChooseListener != null) {
                                emojiChooseListener.onEmojiSelected(item);
                            }
                        }
                    });
                } else {
                    SmileyViewPagerItem viewPagerItem = new SmileyViewPagerItem(getContext());
                    viewPagerItem.setOnItemChooseListener(new SmileyChooseListener() {
                        @Override
                        public void onDeleteClick() {
                            if (itemChooseListener != null) {
                                itemChooseListener.onDeleteClick();
                            }
                        }

                        @Override
                        public void onEmojiSelected(SmileyItem item) {
                            if (itemChooseListener != null) {
                                itemChooseListener.onEmojiSelected(item);
                            }
                        }
                    });
                    pageViews.add(viewPagerItem);
                }
            }
        }
        pageAdapter.notifyDataSetChanged();
    }

    /**
     * Pager adapter over a live list of prebuilt views. Each view is added when instantiated and
     * removed when destroyed, and the view itself serves as its page key.
     */
    class ViewListAdapter extends PagerAdapter {
        private final List<View> views;

        public ViewListAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            if (views != null) {
                return views.size();
            }

            return 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Receives picks and delete taps from page 0 only.
     */
    public void setOnEmojiChooseListener(SmileyChooseListener listener) {
        emojiChooseListener = listener;
    }

    /**
     * Receives picks and delete taps from every page after page 0.
     */
    public void setOnItemChooseListener(SmileyChooseListener listener) {
        itemChooseListener = listener;
    }
}
