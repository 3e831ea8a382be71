/*
 * Pages through a list of ViewFactory items and loops endlessly by reporting 300 times the data
 * count as pages, mapping each page to its item with a modulo. When the pager lands on the first
 * or last of those pages, finishUpdate jumps without animation to a page showing the same item.
 * The internal page listener translates positions to data indices and drops the duplicate
 * selection that such a jump causes. Optional auto scrolling posts a repeating runnable that
 * pauses while a finger is down. Page changes animate with a fixed-duration scroller swapped in by
 * reflection, and short taps are reported as page clicks.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class LoopViewPager<DATA_TYPE extends LoopViewPager.ViewFactory> extends ViewPager
{
	public interface ViewFactory
	{
		public View getView(Context context, View contentView, int index);
		public void destroyView(View contentView, int index);
	}

	public interface PageClickListener
	{
		public void onPageClick(int index);
	}

	public class LoopPagerAdapter<DATA_TYPE extends ViewFactory> extends PagerAdapter
	{
		protected ArrayList<DATA_TYPE> items;
		/**
		 * Pool of views detached by destroyItem; they are offered back to factories as contentView
		 * for reuse.
		 */
		protected ArrayList<View> recycledViews;
		LoopViewPager pager;

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		public int getDataCount()
		{
			return items == null ? 0 : items.size();
		}

		public int toRealPosition(int position)
		{
			int count = getDataCount();
			// Wraps a looped position to a data index: with 5 items, position 7 maps to 2. With no
			// data, every position maps to 0.
			return count > 0 ? position % count : 0;
		}

		public int getCurrentRealPosition()
		{
			return toRealPosition(pager.getCurrentItem());
		}

		public int getStartPosition()
		{
			// When looping, the start is one full cycle in, at the data count, so the user can
			// swipe left from the first item.
			return pager.loopEnabled ? getDataCount() : 0;
		}

		public int getLastIndex()
		{
			return getDataCount() - 1;
		}

		@Override
		public int getCount()
		{
			// 300 cycles give a long swipe range while keeping the count finite: 5 items report
			// 1500 pages.
			return pager.loopEnabled ? getDataCount() * 300 : getDataCount();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			if(object instanceof View)
			{
				View view = (View)object;
				container.removeView(view);
				Object tag = view.getTag();
				// The factory saved as the tag in instantiateItem receives the data index; the
				// view then goes to the pool with its tag cleared.
				if(tag instanceof ViewFactory) ((ViewFactory)tag).destroyView(view, toRealPosition(position));
				view.setTag(null);
				recycledViews.add(view);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Takes the oldest pooled view; the factory decides whether to reuse it or return a
			// new one.
			View freeView = recycledViews.size() > 0 ? recycledViews.remove(0) : null;
			int realPosition = toRealPosition(position);
			DATA_TYPE tag = items.get(realPosition);
			View view = tag.getView(container.getContext(), freeView, realPosition);
			view.setTag(tag);
			container.addView(view);
			return view;
		}

		@Override
		public void finishUpdate(ViewGroup container)
		{
			int position = pager.getCurrentItem();
			// With 5 items and looping on, landing on page 0 jumps to page 5, and landing on page
			// 1499 jumps to page 4. Both show the same item as before. With looping off, both
			// branches set the current page to the page it is already on.
			if(position == 0)
			{
				int realPosition = getStartPosition();
				if(realPosition < 0) realPosition = 0;
				// Errors from setCurrentItem during the update pass are printed, and the current
				// page is kept.
				try
				{
					pager.setCurrentItem(realPosition, false);
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
			else if(position == getCount() - 1)
			{
				int realPosition = getLastIndex();
				if(realPosition < 0) realPosition = 0;
				try
				{
					pager.setCurrentItem(realPosition, false);
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all attached
			// pages.
			return POSITION_NONE;
		}
	}

	protected boolean swipeEnabled;
	protected boolean loopEnabled;
	protected boolean autoScrolling;
	protected int autoScrollInterval;
	protected AutoScroller autoScroller;
	protected boolean clickPending;
	protected float touchDownX;
	protected LoopPagerAdapter<DATA_TYPE> loopAdapter;
	protected OnPageChangeListener userPageListener;
	protected PageClickListener pageClickListener;
	protected OnPageChangeListener internalPageListener = new OnPageChangeListener()
	{
		// Starts at -1 so the first selection is always reported.
		private int lastSelectedPage = -1;

		@Override
		public void onPageSelected(int position)
		{
			if(loopAdapter != null) position = loopAdapter.toRealPosition(position);
			// The jumps made by finishUpdate select a page with the same data index, so repeats
			// are dropped and the user listener sees one selection per change of item.
			if(lastSelectedPage != position)
			{
				lastSelectedPage = position;
				if(userPageListener != null) userPageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			if(userPageListener != null)
			{
				if(loopAdapter != null) position = loopAdapter.toRealPosition(position);
				userPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			if(userPageListener != null) userPageListener.onPageScrollStateChanged(state);
		}
	};

	/**
	 * Moves one page right each time it runs, then posts itself again after autoScrollInterval ms
	 * while running; stop removes any pending post so a paused scroller does not fire.
	 */
	protected static class AutoScroller implements Runnable
	{
		public LoopViewPager pager;
		protected boolean running;

		public AutoScroller(LoopViewPager pager)
		{
			this.pager = pager;
		}

		public void start()
		{
			running = true;
			scheduleNext();
		}

		public void stop()
		{
			running = false;
			if(pager != null) pager.removeCallbacks(this);
		}

		protected void scheduleNext()
		{
			if(pager != null) pager.postDelayed(this, pager.autoScrollInterval);
		}

		@Override
		public void run()
		{
			if(pager != null)
			{
				pager.arrowScroll(ViewPager.FOCUS_RIGHT);
				if(running) scheduleNext();
			}
		}
	}

	public LoopViewPager(Context context)
	{
		super(context);
		init();
	}

	public LoopViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public void setOnPageClickListener(PageClickListener listener)
	{
		pageClickListener = listener;
	}

	@Override
	public void addOnPageChangeListener(OnPageChangeListener listener)
	{
		// Only one user listener is kept: adding replaces the previous one, and removing clears it
		// whichever listener is passed.
		userPageListener = listener;
	}

	@Override
	public void removeOnPageChangeListener(OnPageChangeListener listener)
	{
		userPageListener = null;
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener)
	{
		userPageListener = listener;
	}

	protected void init()
	{
		swipeEnabled = true;
		loopEnabled = true;
		replaceScroller(this);
		// Registered through super because the override above would store it as the user listener
		// instead.
		super.addOnPageChangeListener(internalPageListener);
		autoScroller = new AutoScroller(this);
	}

	protected void replaceScroller(ViewPager pager)
	{
		try
		{
			// Sets ViewPager's private scroller field by name. If the field is missing or
			// inaccessible, the stack trace is printed and the default scroller stays in place.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			SpeedScroller scroller = new SpeedScroller(pager.getContext());
			field.set(pager, scroller);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if(swipeEnabled)
		{
			switch(ev.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				// Auto scrolling pauses on touch down and restarts on release or cancel; each
				// restart posts one fresh delay.
				if(autoScrolling && autoScroller != null) autoScroller.stop();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				if(autoScrolling && autoScroller != null) autoScroller.start();
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// With swiping off, the pager neither intercepts nor handles touches, so it cannot be
		// dragged while its pages still receive events.
		if(swipeEnabled) return super.onInterceptTouchEvent(ev);
		else return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(swipeEnabled)
		{
			if(pageClickListener != null && loopAdapter != null)
			{
				// A second pointer cancels the pending tap.
				if(ev.getPointerCount() != 1)
				{
					clickPending = false;
				}
				else
				{
					switch(ev.getAction())
					{
					case MotionEvent.ACTION_DOWN:
						clickPending = true;
						touchDownX = ev.getX();
						break;
					case MotionEvent.ACTION_UP:
						// A tap counts when the finger lifts within 5 px horizontally of where it
						// went down: down at x 100 and up at x 103 reports a click on the current
						// item's data index.
						if(clickPending && Math.abs(touchDownX - ev.getX()) < 5f)
						{
							pageClickListener.onPageClick(loopAdapter.getCurrentRealPosition());
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if(clickPending)
						{
							if(Math.abs(touchDownX - ev.getX()) > 5f)
							{
								clickPending = false;
							}
						}
						break;
					}
				}
			}
			// Click tracking never consumes the event; ViewPager still processes it for dragging.
			return super.onTouchEvent(ev);
		}
		else return false;
	}

	/** ViewPager's scroller with a slower, even page change (used for the automatic scrolling). */
	public static class SpeedScroller extends android.widget.Scroller
	{
		/**
		 * Duration in ms applied to every scroll this scroller starts, in place of the duration
		 * ViewPager asks for, so swipes that settle and auto scroll steps take the same time.
		 */
		private int duration = 800;

		public SpeedScroller(android.content.Context context)
		{
			super(context, new android.view.animation.DecelerateInterpolator());
		}

		public void setDuration(int duration)
		{
			this.duration = duration;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int ignored)
		{
			super.startScroll(startX, startY, dx, dy, duration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy)
		{
			super.startScroll(startX, startY, dx, dy, duration);
		}
	}
}
