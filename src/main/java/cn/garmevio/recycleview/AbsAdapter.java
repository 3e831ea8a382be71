/*
 * Base RecyclerView adapter that keeps a list of ItemInfo entries and one selected index, and
 * turns touches on item views into selection, press, release and long-press callbacks. Each item
 * view carries its adapter position as an Integer tag, and the touch listeners read that tag, look
 * the item up with getItem and forward to the registered listeners. A scroll listener, added when
 * a RecyclerView is attached, tracks whether scrolling is idle so that taps during a scroll are
 * ignored. Centring and location estimates use the LayoutConfig sizes and assume a
 * LinearLayoutManager that scrolls along x.
 */
package cn.garmevio.recycleview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.touch.PressScaleBase;
import app.ids.touch.ScaleViewBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsAdapter extends RecyclerView.Adapter
{
	/**
	 * Serializable, Cloneable base for one entry: m_uri starts at URI_NONE, and m_scrollToCenter
	 * defaults to true, which shouldScrollToCenter reads when a tap decides whether to centre the
	 * item.
	 */
	public static abstract class ItemInfo implements Serializable, Cloneable
	{
		public static final int URI_NONE = -16;
		public int m_uri = URI_NONE;
		public boolean m_scrollToCenter = true;
	}

	public interface OnItemClickListener<T extends ItemInfo>
	{
		void onItemSelected(T item, int position);

		void onItemPressed(T item, int position);

		void onItemReleased(T item, int position);
	}

	public interface OnItemLongClickListener
	{
		boolean onLongClick(ItemInfo item, int position);
	}

	/**
	 * Backing list: every position argument in this class indexes it, and getItemCount reports its
	 * size.
	 */
	protected ArrayList<ItemInfo> items = new ArrayList<>();

	/**
	 * A value of -1 means nothing is selected; removeItem, insertItem and moves shift it so it
	 * keeps pointing at the same entry.
	 */
	protected int selectedPosition = -1;
	protected OnItemClickListener onItemClickListener;
	protected OnItemLongClickListener onItemLongClickListener;
	protected RecyclerView recyclerView;
	/**
	 * False while the attached RecyclerView is scrolling; both touch listeners drop taps that
	 * arrive then.
	 */
	protected boolean idle = true;
	protected boolean centerOnClick = true;

	public LayoutConfig config;
	private boolean clickEnabled = true;

	/**
	 * config may be null, and init runs only when one is given.
	 */
	public AbsAdapter(LayoutConfig config)
	{
		this.config = config;
		if (this.config != null)
		{
			this.config.init();
		}
	}

	/**
	 * Removing before adding keeps the scroll listener registered once, even if this runs
	 * repeatedly or after onAttachedToRecyclerView.
	 */
	public void attachRecyclerView(RecyclerView recyclerView)
	{
		this.recyclerView = recyclerView;
		recyclerView.removeOnScrollListener(scrollListener);
		this.recyclerView.addOnScrollListener(scrollListener);
	}

	@Deprecated
	protected ScaleViewBase touchListener = new ScaleViewBase()
	{
		@Override
		public void onTap(View view)
		{
			if (idle && clickEnabled)
			{
				AbsAdapter.this.onClick(view);
			}
		}

		@Override
		public void onPress(View v)
		{
			AbsAdapter.this.notifyItemPress(v);
		}

		@Override
		public void onRelease(View v)
		{
			AbsAdapter.this.notifyItemRelease(v);
		}
	};

	/**
	 * Touch listener set on each bound item view: a tap selects, press and release are forwarded,
	 * and a long press goes through handleLongClick.
	 */
	protected PressScaleBase gestureListener = new PressScaleBase()
	{
		@Override
		public void onTap(View view)
		{
			if (idle && clickEnabled)
			{
				AbsAdapter.this.onClick(view);
			}
		}

		@Override
		protected boolean onLongPress(View v)
		{
			return handleLongClick(v);
		}

		@Override
		public void onPress(View v)
		{
			AbsAdapter.this.notifyItemPress(v);
		}

		@Override
		public void onRelease(View v)
		{
			AbsAdapter.this.notifyItemRelease(v);
		}

	};

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
		{
			// State 0 is RecyclerView's idle state; any dragging or settling state marks the list
			// as busy.
			if (newState == 0)
			{
				idle = true;
			}
			else
			{
				idle = false;
			}
			super.onScrollStateChanged(recyclerView, newState);
		}
	};

	public <T extends ItemInfo> void setOnItemClickListener(OnItemClickListener<T> listener)
	{
		onItemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener)
	{
		onItemLongClickListener = listener;
	}

	/**
	 * Out-of-range positions yield false, so only an existing item whose m_scrollToCenter is set
	 * gets centred.
	 */
	protected boolean shouldScrollToCenter(int position)
	{
		ItemInfo itemInfo = getItem(position);
		return itemInfo != null ? itemInfo.m_scrollToCenter : false;
	}

	protected void notifyItemRelease(View v)
	{
		int position = getViewPosition(v);

		ItemInfo data = getItem(position);
		if (data != null)
		{
			if (onItemClickListener != null)
			{
				onItemClickListener.onItemReleased(data, position);
			}
		}
	}

	/**
	 * Returns true only when a long-click listener exists and consumes the event; only then, and
	 * for a BaseItem that does not disable dragging, is drag turned on in the gesture listener.
	 */
	protected boolean handleLongClick(View v)
	{
		boolean consumed = false;
		int position = getViewPosition(v);
		ItemInfo data = getItem(position);
		if (data != null)
		{
			if (onItemLongClickListener != null)
			{
				consumed = onItemLongClickListener.onLongClick(data, position);
			}
			if (consumed && v instanceof BaseItem)
			{
				if (!((BaseItem) v).isDragDisabled())
				{
					gestureListener.enableDrag();
				}
			}
		}

		return consumed;
	}

	protected void notifyItemPress(View v)
	{
		int position = getViewPosition(v);

		ItemInfo data = getItem(position);

		if (data != null)
		{
			if (onItemClickListener != null)
			{
				onItemClickListener.onItemPressed(data, position);
			}
		}
	}

	/**
	 * Example: with the selection at 4, removing 2 moves it to 3, and removing 4 itself clears it.
	 * Returns the removed position, or -1 for an out-of-range index with nothing changed.
	 */
	public int removeItem(int position)
	{
		if (items != null && items.size() > position && position >= 0)
		{
			if (selectedPosition > position)
			{
				selectedPosition--;
			}
			else if (selectedPosition == position)
			{
				selectedPosition = -1;
			}

			items.remove(position);
			notifyItemRemoved(position);
			notifyDataSetChanged();
			return position;
		}
		return -1;
	}

	public int selectItem(int position)
	{
		return selectItemAt(position, true, true);
	}

	/**
	 * clearSelection runs first, so an invalid position still leaves nothing selected and returns
	 * -1. Centring needs an attached RecyclerView with a LinearLayoutManager and a non-null
	 * config.
	 */
	public int selectItemAt(int position, boolean scrollToCenter, boolean notifyCallback)
	{
		clearSelection();

		if (items != null && items.size() > position && position >= 0)
		{
			selectedPosition = position;

			if (scrollToCenter)
			{
				LinearLayoutManager layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
				// Offset of the item's start from the list's start, chosen so the item's centre
				// lands on centerX; e.g. centerX 540, itemWidth 200, spacing 10 and leftPadding 20
				// give 540 - 130 = 410.
				int offset = this.config.centerX - (this.config.itemWidth / 2 + this.config.itemSpacing + this.config.leftPadding);

				layoutManager.scrollToPositionWithOffset(selectedPosition, offset);
			}

			if (notifyCallback)
			{
				if (onItemClickListener != null)
				{
					onItemClickListener.onItemSelected(items.get(selectedPosition), selectedPosition);
				}
			}

			notifyDataSetChanged();
			return position;
		}

		return -1;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it skip the selection bookkeeping
	 * and notifications.
	 */
	public ArrayList<ItemInfo> getItems()
	{
		return items;
	}

	/**
	 * Null items are ignored. A position at or below 0 prepends, and one at or past the end
	 * appends, so with 3 items position 5 becomes 3. The selection moves up by one when the
	 * insertion lands at or before it.
	 */
	public void insertItem(int position, ItemInfo item)
	{
		if (items != null && item != null)
		{
			if (position <= 0)
			{
				position = 0;
				items.add(0, item);
				if (selectedPosition >= 0)
				{
					selectedPosition++;
				}
			}
			else if (position < items.size())
			{
				items.add(position, item);
				if (selectedPosition >= position)
				{
					selectedPosition++;
				}
			}
			else
			{
				items.add(item);
				position = items.size() - 1;
			}
			notifyItemInserted(position);

			// rebind the shifted items
			notifyItemRangeChanged(position, items.size() - position);
		}
	}

	public ItemInfo getItem(int position)
	{
		return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
	}

	public int getSelectedPosition()
	{
		return selectedPosition;
	}

	/**
	 * Replaces the contents in place, sends no change notification and does not reset
	 * selectedPosition, so callers refresh the view themselves.
	 */
	public void setItems(List<? extends ItemInfo> items)
	{
		this.items.clear();
		if (items != null)
		{
			this.items.addAll(items);
		}
	}


	/**
	 * Only the previously selected row is rebound, so it can redraw as deselected.
	 */
	public void clearSelection()
	{
		if (selectedPosition >= 0)
		{
			int clearIdx = selectedPosition;
			selectedPosition = -1;

			notifyItemChanged(clearIdx);
		}
	}

	/**
	 * Also drops the item-click listener and releases the config, so both must be set up again
	 * before reuse; no notification is sent.
	 */
	public void clearItems()
	{
		items.clear();
		onItemClickListener = null;
		if (config != null)
		{
			config.release();
		}
	}


	/**
	 * Reads the position stored as the view's tag, which must be an Integer; a null view or a
	 * missing tag gives -1, which getItem turns into null.
	 */
	protected int getViewPosition(View target)
	{
		if (target != null && target.getTag() != null)
		{
			Object oTag = target.getTag();
			int tag = (int) oTag;

			return tag;
		}
		else
		{
			return -1;
		}
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
	{
		super.onAttachedToRecyclerView(recyclerView);
		recyclerView.removeOnScrollListener(scrollListener);
		recyclerView.addOnScrollListener(scrollListener);
		this.recyclerView = recyclerView;
	}

	/**
	 * Handles a tap that passed the idle and enabled checks: it rebinds the old and new selected
	 * rows, optionally centres the tapped view, then reports onItemSelected even when the item was
	 * already selected.
	 */
	protected void onClick(View target)
	{
		int pos = getViewPosition(target);

		ItemInfo data = getItem(pos);
		if (data != null)
		{
			if (target instanceof BaseItem)
			{
				((BaseItem) target).onPressStart();
			}
			if (selectedPosition != pos)
			{
				int oldPosition = selectedPosition;
				selectedPosition = pos;

				if (oldPosition != -1)
				{
					notifyItemChanged(oldPosition);
				}

				notifyItemChanged(selectedPosition);
			}

			if (centerOnClick && shouldScrollToCenter(pos))
			{
				scrollViewToCenter(target);
			}

			if (onItemClickListener != null)
			{
				onItemClickListener.onItemSelected(getItem(pos), pos);
			}
		}
	}

	/**
	 * Methods that use recyclerView must not be called again until the adapter is attached once
	 * more.
	 */
	@Override
	public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView)
	{
		super.onDetachedFromRecyclerView(recyclerView);
		recyclerView.removeOnScrollListener(scrollListener);
		this.recyclerView = null;
	}

	/**
	 * Scrolls by the distance between the view's on-screen centre and config.centerX; e.g. left
	 * 700, width 200 and centerX 540 scroll 260 px to the right.
	 */
	protected void scrollViewToCenter(View view)
	{
		if (view != null && recyclerView != null)
		{
			int[] loc = new int[2];
			view.getLocationOnScreen(loc);

			float start = loc[0] + view.getWidth() / 2f;
			float targetCenter = config.centerX;
			float deltaX = start - targetCenter;
			recyclerView.smoothScrollBy((int) deltaX, 0);
		}
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	/**
	 * A child that is on screen gives its real screen position. Otherwise x is estimated from
	 * uniform item sizes: index 3 with width 200, spacing 10 and leftPadding 20 adds 650 to the
	 * list's x, minus the scrolled distance, and y stays at the list's top.
	 */
	public int[] getItemLocation(int itemIndex)
	{
		int[] loc = new int[2];
		View itemView = findViewAtPosition(itemIndex);
		if (itemView != null)
		{
			itemView.getLocationOnScreen(loc);
		}
		else
		{
			recyclerView.getLocationOnScreen(loc);
			loc[0] = loc[0] + itemIndex * (config.itemSpacing + config.itemWidth) + config.leftPadding - getFirstVisibleOffset();
		}
		return loc;
	}

	/**
	 * Approximates the scrolled distance as firstPos * width - left of the first visible child;
	 * e.g. position 2, width 200 and left -50 give 450. Returns 0 when no such child is found.
	 */
	public int getFirstVisibleOffset()
	{
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();
		View firstVisibleView = layoutManager.findViewByPosition(firstVisibleItemPos);
		if (firstVisibleView != null)
		{
			return (firstVisibleItemPos * firstVisibleView.getWidth() - firstVisibleView.getLeft());
		}
		return 0;
	}

	/**
	 * Scans only attached children, so an item scrolled out of view returns null.
	 */
	public View findViewAtPosition(int idx)
	{
		LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
		for (int i = 0; i < lm.getChildCount(); i++)
		{
			if (recyclerView.getChildAdapterPosition(lm.getChildAt(i)) == idx)
			{
				return lm.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Applies the value to both listener kinds so either press style scales the same.
	 */
	public void setPressScale(float scale)
	{
		if (touchListener != null)
		{
			touchListener.setScale(scale);
		}

		if (gestureListener != null)
		{
			gestureListener.setScale(scale);
		}
	}

	public void setPressRadius(int radius)
	{
		if (touchListener != null)
		{
			touchListener.setRadius(radius);
		}

		if (gestureListener != null)
		{
			gestureListener.setRadius(radius);
		}
	}
}
