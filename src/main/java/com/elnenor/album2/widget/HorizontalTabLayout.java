/*
 * Tab strip that scrolls horizontally and is bound to a ViewPager. configureTabs stores a layout
 * resource and one view id per page, and setViewPager inflates that layout into a single
 * horizontal container, collects the tab views in page order and installs a relay listener on the
 * pager. The relay forwards pager events to the OnLayoutPageChangeListener and scrolls the strip
 * to follow paging. Clicks on tabs are reported by index through onTabClick. configureTabs must
 * come before setViewPager, and the pager's adapter count must equal the number of ids.
 */
package com.elnenor.album2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Another Tab layout
 */
public class HorizontalTabLayout extends HorizontalScrollView {
	/**
	 * The only child of the scroll view; scrolling and click lookup index its direct children by
	 * page position.
	 */
	private final LinearLayout tabContainer;
	private ViewPager viewPager;
	/**
	 * 24dp in pixels; at density 3 it is 72 px.
	 */
	private int scrollOffset;
	private int layoutRes;
	private int[] tabIds;
	private OnLayoutPageChangeListener pageListener;
	/**
	 * Filled by populateTabs, with entry i holding the view for page i.
	 */
	private View[] tabViews;

	public HorizontalTabLayout(Context context) {
		this(context, null);
	}

	private class PageChangeRelay implements ViewPager.OnPageChangeListener {
		/**
		 * Last reported scroll state; during a drag or settle, onPageScrolled already moves the
		 * strip, so onPageSelected jumps only when idle.
		 */
		private int scrollState;

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;
			if (pageListener != null) {
				pageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (pageListener != null) {
				pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
			int tabCount = tabContainer.getChildCount();
			if (tabCount == 0) {
				return;
			}
			if (position >= 0 && position < tabCount) {
				View selected = tabContainer.getChildAt(position);
				int selectedWidth;
				if (selected != null) {
					// Follows the swipe fraction; for example, an offset of 0.5 on a 200 px tab
					// gives 100 px past that tab's left edge.
					selectedWidth = (int) (positionOffset * selected.getWidth());
				} else {
					selectedWidth = 0;
				}
				scrollToTab(position, selectedWidth);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				scrollToTab(position, 0);
			}
			if (pageListener != null) {
				pageListener.onPageSelected(position);
			}
		}
	}

	private class TabClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			// Linear search for the clicked view among the container's direct children; when
			// nothing matches, nothing is reported.
			for(int i = 0; i < tabContainer.getChildCount(); i++) {
				if (view == tabContainer.getChildAt(i)) {
					if (pageListener != null) {
						pageListener.onTabClick(view, i);
					}
					return;
				}
			}
		}
	}

	private void populateTabs() {
		if (tabIds == null) return;
		// Throws IllegalStateException if the pager has no adapter or its count differs from the
		// number of ids; null ids mean configureTabs was never called, and nothing is built.
		final PagerAdapter adapter = viewPager.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException("viewpager adapter is null");
		}
		int itemSize = adapter.getCount();
		if (itemSize != tabIds.length) {
			throw new IllegalStateException("tab layout count is error");
		}
		OnClickListener tabClickListener = new TabClickListener();
		tabViews = new View[itemSize];
		// With a layoutRes of 0, tabViews stays an array of nulls of the right length.
		if (layoutRes != 0) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// With attachToRoot true, the content is added to tabContainer and the returned view
			// is tabContainer itself.
			View panel = inflater.inflate(layoutRes, tabContainer, true);
			for(int i = 0; i < itemSize; i++) {
				View vItem = panel.findViewById(tabIds[i]);
				// Each tab is made visible here, so the layout may declare tabs hidden.
				vItem.setVisibility(VISIBLE);
				tabViews[i] = vItem;
				vItem.setOnClickListener(tabClickListener);
			}
		}
	}

	private void scrollToTab(int tabIndex, int selectedWidth) {
		final int tabCount = tabContainer.getChildCount();
		if (tabCount == 0) {
			return;
		}
		if (tabIndex >= 0 && tabIndex < tabCount) {
			View selected = tabContainer.getChildAt(tabIndex);
			if (selected != null) {
				int newScrollX = selected.getLeft() + selectedWidth;
				// The first tab at rest keeps no offset and sits at the left edge; otherwise the
				// strip stops scrollOffset short. For example, a left of 300 with an offset of 72
				// gives scrollTo(228).
				if (tabIndex > 0 || selectedWidth > 0) {
					newScrollX -= scrollOffset;
				}
				scrollTo(newScrollX, 0);
			}
		}
	}

	@Nullable
	public View getTabView(int index) {
		// Returns null until tabs have been populated.
		return tabViews != null && tabViews.length != 0 ? tabViews[index] : null;
	}

	@Nullable
	public View findViewInTabs(@IdRes int id) {
		View result;
		if (tabViews != null && tabViews.length != 0) {
			for(View v : tabViews) {
				result = v != null ? v.findViewById(id) : null;
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	@Nullable
	public View[] getTabLayout() {
		return tabViews;
	}

	public int getTabLayoutSize(){
		return (tabViews != null)?(tabViews.length):(0);
	}

	public void configureTabs(int layoutRes, int... tabIds) {
		this.layoutRes = layoutRes;
		// Only stores the values; the tabs are built on the next setViewPager call.
		this.tabIds = tabIds;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (viewPager != null) {
			// Restores the strip to the pager's current page whenever the view is attached.
			scrollToTab(viewPager.getCurrentItem(), 0);
		}
	}

	public void setOnPageChangeListener(OnLayoutPageChangeListener listener) {
		this.pageListener = listener;
	}

	public void setViewPager(ViewPager pager) {
		// Previous tabs are removed first; a null pager leaves the strip empty.
		tabContainer.removeAllViews();
		this.viewPager = pager;
		if (pager != null) {
			// Uses the pager's single legacy listener slot, replacing any listener set earlier
			// through that method.
			pager.setOnPageChangeListener(new PageChangeRelay());
			populateTabs();
		}
	}

	public HorizontalTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalTabLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setHorizontalScrollBarEnabled(false);
		// Fill viewport stretches the container to full width when the tabs are narrower than the
		// strip.
		setFillViewport(true);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		scrollOffset = (int) (24.F * metrics.density);
		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		// Width MATCH_PARENT (-1) and height WRAP_CONTENT (-2).
		addView(tabContainer, -1, -2);
	}

	public interface OnLayoutPageChangeListener extends ViewPager.OnPageChangeListener {
		/**
		 * Adds tab clicks to the standard page change callbacks.
		 */
		void onTabClick(@NonNull View v, int tabIndex);
	}
}
