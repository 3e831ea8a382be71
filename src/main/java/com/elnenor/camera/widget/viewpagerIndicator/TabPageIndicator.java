package com.elnenor.camera.widget.viewpagerIndicator;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 页签条：每页一个标题(带图标)，随 ViewPager 切换；颜色取自适配器的 IndicatorAdapter
 * (未选中/选中两色)，applyTheme 在主题变化后重新着色。
 */
public class TabPageIndicator extends HorizontalScrollView {

    /** The pager's page events, passed on. */
    public interface OnPageChangeListenerEx extends ViewPager.OnPageChangeListener {
    }

    public interface OnTabSelectListener {
        /** The selected tab changed from previous to selected. */
        void onTabSelected(int previous, int selected);

        /** A tab was tapped (also the one already selected). */
        void onTabClicked(int position);
    }

    private final IcsLinearLayout tabLayout;
    private ViewPager viewPager;
    private OnPageChangeListenerEx pageChangeListener;
    private OnTabSelectListener tabSelectListener;
    private int selectedTabIndex;

    public TabPageIndicator(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true); // the tabs share the bar's width (weight 1 each)
        tabLayout = new IcsLinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPageChangeExListener(OnPageChangeListenerEx listener) {
        pageChangeListener = listener;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        tabSelectListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pagerListener);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pagerListener);
        }
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title != null ? title : "");
            if (adapter instanceof IndicatorAdapter) {
                int icon = ((IndicatorAdapter) adapter).getIconRes(i);
                if (icon > 0) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
                }
            }
            tab.setOnClickListener(v -> {
                if (tabSelectListener != null) {
                    tabSelectListener.onTabClicked(index);
                }
                setCurrentItem(index);
            });
            tabLayout.addView(tab, new IcsLinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (selectedTabIndex >= count) {
            selectedTabIndex = Math.max(0, count - 1);
        }
        setCurrentItem(selectedTabIndex);
        requestLayout();
    }

    /** Selects a tab before or after the pager is bound. */
    public void setSelectedTabIndex(int index) {
        if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0) {
            setCurrentItem(index);
            return;
        }
        selectedTabIndex = index;
        applyTheme();
    }

    public void setCurrentItem(int item) {
        if (viewPager != null && viewPager.getAdapter() != null && item >= 0 && item < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(item);
        }
        select(item);
    }

    private void select(int item) {
        int previous = selectedTabIndex;
        selectedTabIndex = item;
        applyTheme();
        View tab = tabLayout.getChildAt(item);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        if (previous != item && tabSelectListener != null) {
            tabSelectListener.onTabSelected(previous, item);
        }
    }

    /** Colours every tab again: selected and unselected colours from the adapter. */
    public void applyTheme() {
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View child = tabLayout.getChildAt(i);
            if (!(child instanceof TextView)) {
                continue;
            }
            boolean selected = i == selectedTabIndex;
            child.setSelected(selected);
            if (adapter instanceof IndicatorAdapter) {
                int[] colors = ((IndicatorAdapter) adapter).getIndicatorColors(i);
                if (colors != null && colors.length >= 2) {
                    ((TextView) child).setTextColor(selected ? colors[1] : colors[0]);
                }
            }
        }
    }

    private final ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (position != selectedTabIndex) {
                select(position);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };
}
