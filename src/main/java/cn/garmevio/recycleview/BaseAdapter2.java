/*
 * Variant of BaseAdapter that starts without a LayoutConfig, binds every holder as a BaseItem and
 * passes the view type and config to the subclass factory.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseAdapter2 extends AbsDragAdapter
{
	protected BaseAdapter2()
	{
		super(null);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		BaseItem item = (BaseItem) holder.itemView;
		item.bind(items.get(position), position);

		// getViewPosition and the drag tag updates read this tag back as the adapter position.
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

		super.onBindViewHolder(holder, position);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		FrameLayout item = createItemView(parent.getContext(), viewType, config);
		// Sizes come from config, which the constructor leaves null, so a subclass must assign
		// config before any view is created.
		item.setLayoutParams(new RecyclerView.LayoutParams(config.itemWidth, config.itemHeight));

		return new ViewHolder(item);
	}

	protected abstract BaseItem createItemView(Context context, int viewType, LayoutConfig config);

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
