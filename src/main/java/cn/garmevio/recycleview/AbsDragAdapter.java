/*
 * Adds drag-and-drop reordering on top of the selection adapter. A long press that no long-click
 * listener consumes starts a drag for items whose canDrag is true, provided the list is a
 * DragRecycleView. onItemMove then reorders the list, keeps the visible children's position tags
 * and the selected index in step, and reports through DragListener. endDrag reports the end and
 * takes the dragged item out of the list.
 */
package cn.garmevio.recycleview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Incorporate drag and drop.
 */
public abstract class AbsDragAdapter extends AbsAdapter
{
	/**
	 * Drag flags default to false; subclasses may override canDrag and canDrop, and only canDrag
	 * is read here.
	 */
	public static abstract class ItemInfo extends AbsAdapter.ItemInfo
	{
		@Deprecated
		public boolean m_canDrag = false;
		@Deprecated
		public boolean m_canDrop = false;

		public boolean canDrag()
		{
			return m_canDrag;
		}

		public boolean canDrop()
		{
			return m_canDrop;
		}

		public void setCanDrag(boolean canDrag)
		{
			m_canDrag = canDrag;
		}

		public void setCanDrop(boolean canDrop)
		{
			m_canDrop = canDrop;
		}
	}

	public interface DragListener<T extends ItemInfo>
	{
		void onDragStart(T item, int position);

		void onItemMoved(T item, int from, int to);

		void onDragEnd(T item, int position);

		void onDragCancel(T item, int position);
	}

	protected DragListener dragListener;

	public AbsDragAdapter(LayoutConfig config)
	{
		super(config);
	}

	public boolean isDragEnabled()
	{
		return gestureListener.isDragEnabled();
	}

	/**
	 * Only reports the start to the listener; unlike beginDrag, it does not start the drag on the
	 * RecyclerView.
	 */
	public void onStartDrag(RecyclerView.ViewHolder target)
	{
		int itemIndex = target.getAdapterPosition();
		if (dragListener != null && itemIndex >= 0 && itemIndex < this.items.size())
		{
			dragListener.onDragStart((ItemInfo) items.get(itemIndex), itemIndex);
		}
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		// Every bound view is made visible, whatever visibility a recycled view carried before.
		holder.itemView.setVisibility(View.VISIBLE);
	}

	@Override
	protected boolean handleLongClick(View v)
	{
		boolean handled = super.handleLongClick(v);

		if (!handled)
		{
			int index = getViewPosition(v);
			AbsAdapter.ItemInfo item = getItem(index);

			// A drag starts only for items of this subclass whose canDrag is true, and only when
			// the list is a DragRecycleView, the type beginDrag casts to.
			if (item instanceof ItemInfo && ((ItemInfo) item).canDrag() && recyclerView instanceof DragRecycleView)
			{
				handled = beginDrag(recyclerView.getChildViewHolder(v));
			}
		}
		return handled;
	}

	/**
	 * Out-of-range adapter positions, including NO_POSITION (-1), return false without notifying
	 * anyone.
	 */
	public boolean beginDrag(RecyclerView.ViewHolder target)
	{
		int index = target.getAdapterPosition();
		if (index >= 0 && index < this.items.size())
		{
			if (dragListener != null)
			{
				dragListener.onDragStart((ItemInfo) items.get(index), index);
			}

			((DragRecycleView) recyclerView).startDrag(target);
			return true;
		}
		return false;
	}

	/**
	 * An invalid position skips the callback, and removeItem then returns -1 without changing
	 * anything.
	 */
	public void endDrag(RecyclerView.ViewHolder target)
	{
		int fromIdx = target.getAdapterPosition();
		if (fromIdx >= 0 && fromIdx < this.items.size())
		{
			if (dragListener != null)
			{
				dragListener.onDragEnd((ItemInfo) items.get(fromIdx), fromIdx);
			}
		}

		// the dropped item is taken out of the list
		removeItem(fromIdx);
	}

	/**
	 * Shifts the tags of visible children between the moved item and its target by one. Example
	 * with visible tags 0 to 5, moving 1 to 4: children 2, 3 and 4 become 1, 2 and 3, and
	 * onItemMove then tags the source 4. When the source child is off screen, the range starts at
	 * the first child or past the last one.
	 */
	private void updateTagsForMove(int idxFrom, int idxTo)
	{
		LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();

		int iFirstChild = -1;
		int iLastChild = -1;
		for (int i = 0; i < lm.getChildCount(); i++)
		{
			int p = (int) lm.getChildAt(i).getTag();
			if (p == idxTo)
			{
				iLastChild = i;
			}
			else if (p == idxFrom)
			{
				iFirstChild = i;
			}
		}

		int start = iFirstChild >= 0 ? iFirstChild : idxFrom >= idxTo ? lm.getChildCount() : -1;
		int end = iLastChild;

		if (idxFrom < idxTo)
		{
			// item swaps downward
			for (int i = start + 1; i <= end; i++)
			{
				View v = lm.getChildAt(i);
				int p = (int) v.getTag();
				v.setTag(p - 1);
			}
		}
		else
		{
			// item swaps upward
			for (int i = end; i < start; i++)
			{
				View v = lm.getChildAt(i);
				int p = (int) v.getTag();
				v.setTag(p + 1);
			}
		}
	}

	public boolean onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target)
	{
		int fromIdx = source.getAdapterPosition();
		int toIdx = target.getAdapterPosition();

		// keep the position tags of the visible children in step with the move
		if (Math.abs(fromIdx - toIdx) <= 1)
		{
			// swap two items
			source.itemView.setTag(toIdx);
			target.itemView.setTag(fromIdx);
		}
		else
		{
			// Larger jumps shift every tag in between before the source takes its new position.
			updateTagsForMove(fromIdx, toIdx);
			source.itemView.setTag(toIdx);
		}

		if (dragListener != null)
		{
			dragListener.onItemMoved((ItemInfo) items.get(fromIdx), fromIdx, toIdx);
		}

		// Removing and then inserting shifts the entries between from and to by one, matching the
		// tag updates above.
		AbsAdapter.ItemInfo item = items.remove(fromIdx);
		items.add(toIdx, item);

		// Example moving 1 to 4: a selection at 1 becomes 4 and one at 3 becomes 2; moving 4 to 1
		// turns a selection at 2 into 3.
		if (selectedPosition == fromIdx)
		{
			selectedPosition = toIdx;
		}
		else if (selectedPosition > fromIdx && selectedPosition <= toIdx)
		{
			selectedPosition--;
		}
		else if (selectedPosition < fromIdx && selectedPosition >= toIdx)
		{
			selectedPosition++;
		}
		notifyItemMoved(fromIdx, toIdx);
		return true;
	}

	public void setDragListener(DragListener listener)
	{
		dragListener = listener;
	}
}
