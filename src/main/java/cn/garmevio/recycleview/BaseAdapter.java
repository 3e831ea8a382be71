/*
 * Single-view-type adapter in which subclasses only build item views, while binding sets each
 * view's position tag, selected state and touch listener before the drag adapter makes it visible.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseAdapter extends AbsDragAdapter
{
	public BaseAdapter(LayoutConfig config)
	{
		super(config);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		int viewType = getItemViewType(position);
		// Only the view type that getItemViewType returns is bound; any other type gets only the
		// visibility reset.
		if (viewType == 268435456)
		{
			BaseItem item = (BaseItem) holder.itemView;
			item.bind(items.get(position), position);

			item.setTag(position);

			if (selectedPosition == position)
			{
				item.select();
			}
			else
			{
				item.deselect();
			}

			item.setOnTouchListener(gestureListener);
		}

		super.onBindViewHolder(holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		if (viewType == 268435456)
		{
			FrameLayout item = createItemView(parent.getContext());
			// Every item is sized from config, so config must be non-null here.
			item.setLayoutParams(new RecyclerView.LayoutParams(config.itemWidth, config.itemHeight));

			return new ViewHolder(item);
		}
		else
		{
			return null;
		}
	}

	protected abstract BaseItem createItemView(Context context);

	@Override
	public int getItemViewType(int position)
	{
		return 268435456;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		public ViewHolder(View itemView)
		{
			super(itemView);
		}
	}

}
