/*
 * Shows a list of items in a ViewPager through BannerAdapter. setPages copies the items and
 * installs a new adapter; when looping, it starts in the middle of a virtual range of pages.size()
 * * LOOP_FACTOR positions so the user can swipe far in both directions. realPosition maps every
 * virtual position back to an item index, both for binding views and for the callbacks handed to
 * addPageChangeLisnter. Each page created gets a fresh holder from the factory and a click
 * listener that reports the item index.
 */
package com.elnenor.home.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnenor.home.holder.ItemViewHolder;
import com.elnenor.home.holder.ViewHolderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of pages (ads): a ViewPager whose pages come from a ViewHolderFactory, one holder per
 * page. Looping only repeats the pages when setCanLoop(true) and there is more than one.
 */
public class MZBannerView<T> extends FrameLayout
{
	public interface OnBannerPageClickListener
	{
		void onPageClick(View view, int position);
	}

	/**
	 * Number of copies of the list in the adapter while looping; for example, 3 items give 1500
	 * positions and a start at 750, which is item 0.
	 */
	private static final int LOOP_FACTOR = 500;

	private final ViewPager viewPager;
	private final List<T> pages = new ArrayList<>();
	private ViewHolderFactory factory;
	private boolean canLoop = true;
	private OnBannerPageClickListener clickListener;

	public MZBannerView(@NonNull Context context)
	{
		this(context, null);
	}

	public MZBannerView(@NonNull Context context, AttributeSet attrs)
	{
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setCanLoop(boolean canLoop)
	{
		this.canLoop = canLoop;
	}

	public void setBannerPageClickListener(OnBannerPageClickListener listener)
	{
		clickListener = listener;
	}

	public void addPageChangeLisnter(final ViewPager.OnPageChangeListener listener)
	{
		if(listener == null)
		{
			return;
		}
		// positions are reported as page indexes, also while looping
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels)
			{
				listener.onPageScrolled(realPosition(position), offset, offsetPixels);
			}

			@Override
			public void onPageSelected(int position)
			{
				listener.onPageSelected(realPosition(position));
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				listener.onPageScrollStateChanged(state);
			}
		});
	}

	public void setPages(List<T> data, ViewHolderFactory factory)
	{
		// The items are copied, so later changes to data reach the banner only through another
		// setPages.
		pages.clear();
		if(data != null)
		{
			pages.addAll(data);
		}
		this.factory = factory;
		// A fresh adapter makes the ViewPager rebuild its pages from the new list and factory.
		viewPager.setAdapter(new BannerAdapter());
		if(isLooping())
		{
			// size * 250 is always a multiple of size, so the first page shown is item 0, with
			// about as many positions behind it as ahead.
			viewPager.setCurrentItem(pages.size() * LOOP_FACTOR / 2, false);
		}
	}

	public ViewPager getViewPager()
	{
		return viewPager;
	}

	private boolean isLooping()
	{
		// A single page never loops, even with canLoop true.
		return canLoop && pages.size() > 1;
	}

	private int realPosition(int position)
	{
		// An empty list returns 0 instead of dividing by zero; otherwise, for example, position
		// 751 with 3 items is item 1.
		return pages.isEmpty() ? 0 : position % pages.size();
	}

	private class BannerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return isLooping() ? pages.size() * LOOP_FACTOR : pages.size();
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
		{
			return view == object;
		}

		@NonNull
		@Override
		@SuppressWarnings("unchecked")
		public Object instantiateItem(@NonNull ViewGroup container, int position)
		{
			final int real = realPosition(position);
			// Without a factory, or when the factory returns no holder, the page is a blank View
			// that still reports clicks.
			ItemViewHolder<T> holder = factory != null ? (ItemViewHolder<T>)factory.createHolder() : null;
			View view = holder != null ? holder.createView(container.getContext()) : new View(container.getContext());
			// The bounds check skips binding when the list is empty and real is 0.
			if(holder != null && real < pages.size())
			{
				holder.bind(container.getContext(), real, pages.get(real));
			}
			// The click reports the item index captured when the page was created, not the virtual
			// position.
			view.setOnClickListener(v -> {
				if(clickListener != null)
				{
					clickListener.onPageClick(v, real);
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
		{
			// Pages are plain Views, matching isViewFromObject, so removing the view is all the
			// cleanup needed.
			container.removeView((View)object);
		}
	}
}
