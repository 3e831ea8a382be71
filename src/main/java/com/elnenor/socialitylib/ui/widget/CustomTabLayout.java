/*
 * Wraps a material TabLayout, inflated from a layout, in a FrameLayout and gives each tab a custom
 * item view with its own indicator and text. Tabs are built by createTextTab or createCustomTab. A
 * listener added in initView shows the indicator and applies the selected colour on the chosen
 * tab, and hides the indicator and applies the unselected colour on the previous tab. Colours and
 * sizes come from XML attributes and can be changed through the setters. TabViewPagerSync links a
 * ViewPager in both directions; setupWithViewPager should follow the tab additions, since it
 * snapshots customItemMode and selects the first tab.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StyleableAttrs;
import app.dialog.ViewUtils;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CustomTabLayout extends FrameLayout
{

    private TabLayout tabLayout;
    private int selectIndicatorColor;
    private Drawable indicatorDrawable;
    private int selectTextColor;
    private int unselectTextColor;

    /**
     * Indicator width in px for each tab: 40dp unless the tabWidth attribute overrides it. A value
     * of 0 or less keeps the indicator size from the layout.
     */
    private int tabWidth = ViewUtils.dpToPx(40);

    /**
     * Indicator height in px, 4dp by default.
     */
    private int tabHeight = ViewUtils.dpToPx(4);
    //文字Tab的字号
    private int indicatorHeight;
    private int indicatorMode;
    /**
     * Set by addCustomTab and never cleared. It applies to every tab and tells the listeners to
     * colour a TabLayoutBaseItem instead of a TextView.
     */
    private boolean customItemMode = false;
    /**
     * Holds the wrapper views built for each tab, in the order they were added, not the content
     * views passed to addCustomTab.
     */
    private List<View> customViews;

    /**
     * Gap in px between the indicator and the bottom of the tab item.
     */
    private int tabBottomMargin = ViewUtils.dpToPx(4);

    private boolean tabEnabled = true;

    public CustomTabLayout(@NonNull Context context)
    {
        this(context, null);
    }

    public CustomTabLayout(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CustomTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * 创建通用的Tab项（布局）
     */
    public static View createCustomTab(Context context, View contentLayout, int tabIndicatorWidth, int tabIndicatorHeight, int tabBottomMargin)
    {
        // The content view is placed in the item's container after the container is cleared, so
        // the content must not already have a parent. The indicator is sized only when a positive
        // width is given. The last setLayoutParams call replaces the FrameLayout params set a few
        // lines earlier.
        View tabView = LayoutInflater.from(context).inflate(ResourceIds.layoutTabItem, null);
        FrameLayout.LayoutParams tabParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        tabView.setLayoutParams(tabParams);
        RelativeLayout tabContainer = tabView.findViewById(IdRes2.idTabItemContainer);
        tabContainer.removeAllViews();
        tabContainer.addView(contentLayout);

        if (tabIndicatorWidth > 0)
        {
            View tabIndicator = tabView.findViewById(IdRes2.idTabIndicator);
            // The cast requires the indicator to sit directly inside a ConstraintLayout in the tab
            // item layout.
            ConstraintLayout.LayoutParams indicatorParams = (ConstraintLayout.LayoutParams) tabIndicator.getLayoutParams();
            indicatorParams.width = tabIndicatorWidth;
            indicatorParams.height = tabIndicatorHeight;
            indicatorParams.bottomMargin = tabBottomMargin;
            tabIndicator.setLayoutParams(indicatorParams);
        }
        tabView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        return tabView;
    }

    public static View createTextTab(Context context, String text, int tabWidth, int tabHeight, int textSize, int tabBottomMargin)
    {
        // This has the same shape as createCustomTab but fills the item's own TextView. textSize
        // is in pixels, and the final layout-params replacement is not done here.
        View tabView = LayoutInflater.from(context).inflate(ResourceIds.layoutTabItem, null);
        FrameLayout.LayoutParams tabParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        tabView.setLayoutParams(tabParams);
        TextView tabText = tabView.findViewById(IdRes2.idTabText);
        tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tabText.setText(text);

        if (tabWidth > 0)
        {
            View tabIndicator = tabView.findViewById(IdRes2.idTabIndicator);
            ConstraintLayout.LayoutParams indicatorParams = (ConstraintLayout.LayoutParams) tabIndicator.getLayoutParams();
            indicatorParams.width = tabWidth;
            indicatorParams.height = tabHeight;
            indicatorParams.bottomMargin = tabBottomMargin;
            tabIndicator.setLayoutParams(indicatorParams);
        }

        return tabView;
    }

    private void initView(Context context, AttributeSet attrs)
    {
        // Attributes are read first, so the colours and sizes used by the tab factories and the
        // listener are set before any tab exists.
        readAttributes(context, attrs);

        customViews = new ArrayList<>();

        View view = LayoutInflater.from(getContext()).inflate(ResourceIds.layoutTabLayout, null);
        addView(view);
        tabLayout = view.findViewById(IdRes2.idTabLayout);
        // The colour fields are read at event time, so the colour setters affect a tab only at its
        // next selection change. The indicator uses indicatorDrawable when one was given and is
        // tinted with selectIndicatorColor otherwise.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Every tab must carry a custom view built by createTextTab or createCustomTab,
                // because the lookups below depend on that view's ids.
                View tabView = tab.getCustomView();
                //item View
                View tabIndicator = tabView.findViewById(IdRes2.idTabIndicator);
                if (indicatorDrawable != null)
                {
                    tabIndicator.setBackground(indicatorDrawable);
                }
                else
                {
                    ViewUtils.tintBackground(tabIndicator, selectIndicatorColor);
                }
                tabIndicator.setVisibility(View.VISIBLE);

                if (!customItemMode)
                {
                    TextView tabText = tabView.findViewById(IdRes2.idTabText);
                    tabText.setTextColor(selectTextColor);
                }
                else
                {
                    RelativeLayout container = tabView.findViewById(IdRes2.idTabItemContainer);
                    // In custom mode, the first child of the container is the view passed to
                    // addCustomTab, which was checked there to implement TabLayoutBaseItem.
                    TabLayoutBaseItem customItem = (TabLayoutBaseItem) container.getChildAt(0);
                    customItem.setTextColor(selectTextColor);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                //item View
                View tabView = tab.getCustomView();
                View tabIndicator = tabView.findViewById(IdRes2.idTabIndicator);
                // INVISIBLE keeps the indicator's space, so tab heights do not change when the
                // selection moves.
                tabIndicator.setVisibility(View.INVISIBLE);

                if (!customItemMode)
                {
                    TextView tabText = tabView.findViewById(IdRes2.idTabText);
                    tabText.setTextColor(unselectTextColor);
                }
                else
                {
                    RelativeLayout container = tabView.findViewById(IdRes2.idTabItemContainer);
                    TabLayoutBaseItem customItem = (TabLayoutBaseItem) container.getChildAt(0);
                    customItem.setTextColor(unselectTextColor);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
    }

    /**
     * 读取布局中的自定义属性，无值时取默认值
     */
    private void readAttributes(Context context, AttributeSet attrs)
    {
        // Each value falls back to a default: black for the indicator and the selected text, a
        // fixed colour for unselected text, and the field initializers for the sizes and the
        // margin.
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.styleableTabLayout);

        selectIndicatorColor = attributes.getColor(StyleableAttrs.styleableIndicatorColor, Color.BLACK);
        indicatorDrawable = attributes.getDrawable(StyleableAttrs.styleableIndicatorDrawable);
        selectTextColor = attributes.getColor(StyleableAttrs.styleableSelectTextColor, Color.BLACK);
        unselectTextColor = attributes.getColor(StyleableAttrs.styleableUnselectTextColor, 0x66000000);
        tabWidth = attributes.getDimensionPixelSize(StyleableAttrs.styleableTabWidth, tabWidth);
        tabHeight = attributes.getDimensionPixelSize(StyleableAttrs.styleableTabHeight, tabHeight);
        indicatorMode = attributes.getInt(StyleableAttrs.styleableIndicatorMode, 0b010);
        // This value is passed to createTextTab as a pixel text size. The default is a raw 32 px,
        // not scaled by density.
        indicatorHeight = attributes.getDimensionPixelSize(StyleableAttrs.styleableIndicatorHeight, 32);
        tabBottomMargin = attributes.getDimensionPixelSize(StyleableAttrs.styleableTabBottomMargin, tabBottomMargin);

        attributes.recycle();
    }

    public void addOnTabSelectedListener(TabLayout.OnTabSelectedListener onTabSelectedListener)
    {
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
    }

    public void addCustomTab(View customView)
    {
        // Items that cannot take a text colour are rejected here, because the listeners cast the
        // content to TabLayoutBaseItem.
        if (!(customView instanceof TabLayoutBaseItem))
        {
            throw new RuntimeException("Must implements TabLayoutBaseItem");
        }
        customItemMode = true;
        View tabView = createCustomTab(getContext(), customView, tabWidth, tabHeight, tabBottomMargin);
        customViews.add(tabView);
        //后续再添加的TabItem默认激活
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabView), true);
    }

    public void addTextTab(String text)
    {
        // Each new tab is selected when it is added, so after three addTextTab calls the third tab
        // is selected and the earlier ones have received onTabUnselected. indicatorHeight is used
        // as the text size.
        View tabView = createTextTab(getContext(), text, tabWidth, tabHeight, indicatorHeight, tabBottomMargin);
        customViews.add(tabView);
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabView), true);
    }

    public List<View> getCustomViewList()
    {
        // Returns the field itself, not a copy.
        return customViews;
    }

    public TabLayout getTabLayout()
    {
        return tabLayout;
    }

    public void clearTabListeners()
    {
        // Removes every selection listener, including the styling listener from initView and any
        // TabViewPagerSync, so tabs stop changing colour until listeners are added again.
        tabLayout.clearOnTabSelectedListeners();
    }

    /**
     * 设置指示器颜色
     */
    public void setSelectIndicatorColor(int selectIndicatorColor)
    {
        this.selectIndicatorColor = selectIndicatorColor;
        // When a drawable is set, the colour is applied by tinting that drawable, since the select
        // listener prefers the drawable over the colour.
        if (this.indicatorDrawable != null)
        {
            ViewUtils.tintDrawable(indicatorDrawable, selectIndicatorColor);
        }
    }

    public void setSelectPosition(int position)
    {
        // Only positions below the tab count are selected; larger ones are ignored. Selecting
        // fires the listeners, which restyle both the old tab and the new one.
        if (tabLayout.getTabCount() > position)
        {
            tabLayout.getTabAt(position).select();
        }
    }

    /**
     * 设置选中的字体颜色，同时由它算出【未选中字体颜色】
     */
    public void setSelectTextColor(int selectTextColor)
    {
        this.selectTextColor = selectTextColor;
        // This overwrites any unselected colour set earlier, so setUnSelectTextColor must be
        // called after this method for its value to take effect.
        this.unselectTextColor = ViewUtils.applyAlpha(selectTextColor, 0.5f);
        //指示器颜色设置同步
        this.selectIndicatorColor = selectTextColor;
        if (this.indicatorDrawable != null)
        {
            ViewUtils.tintDrawable(indicatorDrawable, selectTextColor);
        }
    }

    /**
     * 【未选中字体颜色】
     */
    public void setUnSelectTextColor(int unSelectTextColor)
    {
        // The new colour reaches a tab only when that tab is next unselected.
        this.unselectTextColor = unSelectTextColor;
    }

    /**
     * Custom tab content must implement this interface so the listeners can recolour it when the
     * selection changes.
     */
    public interface TabLayoutBaseItem
    {
        void setTextColor(int color);
    }

    //TabLayout和ViewPager联动类
    /*1.联动相关
        TabLayout选中，联动ViewPager
        ViewPager滑动，联动TabLayout
      2.TabItem得处理
        选中/未选中的字体颜色，指示器联动
    * */
    public static class TabViewPagerSync implements TabLayout.OnTabSelectedListener
    {
        /**
         * The tab layout is held weakly while the ViewPager is held strongly; selectTab skips its
         * work once the layout is gone.
         */
        private final WeakReference<CustomTabLayout> layoutRef;

        private final ViewPager viewPager;

        /**
         * Copied at construction, so tabs added later with addCustomTab do not change this value.
         */
        private final boolean customItemMode;

        private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // A page change from swiping selects the matching tab, which in turn runs the tab
                // listeners.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        };

        public TabViewPagerSync(ViewPager viewPager, CustomTabLayout tabLayout, boolean customItemMode)
        {
            this.viewPager = viewPager;
            layoutRef = new WeakReference<>(tabLayout);
            this.customItemMode = customItemMode;
            //ViewPager滑动，联动TabLayout
            viewPager.addOnPageChangeListener(pageListener);
        }

        private void selectTab(int position)
        {
            CustomTabLayout layout = layoutRef.get();
            if (layout != null)
            {
                // getTabAt returns null for positions outside the tabs, so a pager with more pages
                // than tabs leaves the selection unchanged.
                TabLayout.Tab tab = layout.getTabLayout().getTabAt(position);
                if (tab != null)
                {
                    tab.select();
                }
            }
        }

        //选中时
        @Override
        public void onTabSelected(TabLayout.Tab tab)
        {
            //ViewPager联动
            viewPager.setCurrentItem(tab.getPosition());

            //TabItem处理
            CustomTabLayout frameLayout = layoutRef.get();
            // This sync only toggles the indicator's visibility and sets the text colour. The
            // colours are read from the layout at each event.
            View tabView = tab.getCustomView();
            View tabIndicator = tabView.findViewById(IdRes2.idTabIndicator);
            tabIndicator.setVisibility(View.VISIBLE);

            if (!customItemMode)
            {
                TextView tabText = tabView.findViewById(IdRes2.idTabText);
                tabText.setTextColor(frameLayout.selectTextColor);
            }
            else
            {
                //自定义Tab项
                RelativeLayout container = tabView.findViewById(IdRes2.idTabItemContainer);
                TabLayoutBaseItem customItem = (TabLayoutBaseItem) container.getChildAt(0);
                customItem.setTextColor(frameLayout.selectTextColor);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab)
        {
            CustomTabLayout frameLayout = layoutRef.get();
            //UnSelectText UnSelect指示器
            View tabView = tab.getCustomView();
            View tabIndicator = tabView.findViewById(IdRes2.idTabIndicator);
            tabIndicator.setVisibility(View.INVISIBLE);

            if (!customItemMode)
            {
                TextView tabTextView = tabView.findViewById(IdRes2.idTabText);
                tabTextView.setTextColor(frameLayout.unselectTextColor);
            }
            else
            {
                RelativeLayout container = tabView.findViewById(IdRes2.idTabItemContainer);
                TabLayoutBaseItem customItem = (TabLayoutBaseItem) container.getChildAt(0);
                customItem.setTextColor(frameLayout.unselectTextColor);
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab)
        {

        }
    }

    public void setupWithViewPager(@Nullable ViewPager viewPager)
    {
        // With a null pager, only the first-tab selection below happens. The sync is added
        // alongside the styling listener, so both run on each change.
        if (viewPager != null)
        {
            tabLayout.addOnTabSelectedListener(new TabViewPagerSync(viewPager, this, customItemMode));
        }
        // Because each tab is selected as it is added, the last tab is selected before this call.
        // This moves the selection to tab 0 and, with a sync attached, moves the pager to page 0.
        setSelectPosition(0);
    }

}
