/*
 * Binds menu rows from an ItemProvider into a RecyclerView and routes row touches back to that
 * provider. The provider supplies the count and the items by index. Each bound row is tagged with
 * its position, and one shared touch listener reads that tag, fetches the MenuItem and passes its
 * key to handleAction. Items keyed "on_a_data_item" get a LeftMenuSocialItemView row, and all
 * others get a LeftMenuItemView.
 */
package com.elnenor.menu;

import android.support.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.album.MyHolder;
import com.elnenor.utils.DimenUtils;

public class LeftMenuItemAdapter extends RecyclerView.Adapter
{
	private ItemProvider provider;

	/**
	 * View type for the social row; the default type from the base adapter is 0, so 1 stays
	 * distinct from it.
	 */
	private final int layoutType = 1;
	private OnAnimationClickListener clickListener = new OnAnimationClickListener()
	{
		@Override
		public void onAnimationClick(View v)
		{
			// Touches are ignored when the view has no Integer tag, when no provider is set, or
			// when the index does not resolve to a MenuItem.
			if(v != null)
			{
				Object tag =  v.getTag();
				if(tag instanceof Integer)
				{
					int index = (Integer)tag;
					if(provider != null)
					{
						Object item = provider.getItem(index);
						if(item != null && item instanceof MenuItem)
						{
							MenuItem menuItem = (MenuItem) item;
							provider.handleAction(menuItem.getKey());
						}
					}
				}
			}
		}
	};

	public void setProvider(ItemProvider _provider)
	{
		provider = _provider;
	}

	@Override
	public int getItemViewType(int position)
	{
		if(provider != null)
		{
			Object item = provider.getItem(position);
			if(item != null && item instanceof MenuItem)
			{
				MenuItem menuItem = (MenuItem) item;
				if(menuItem.getKey() != null && menuItem.getKey().equals("on_a_data_item"))
				{
					return 1;
				}
			}
		}
		// The base adapter returns 0 here, which onCreateViewHolder turns into a plain
		// LeftMenuItemView.
		return super.getItemViewType(position);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{

		if(viewType == layoutType)
		{
			LeftMenuSocialItemView view = new LeftMenuSocialItemView(parent.getContext());
			view.setOnTouchListener(clickListener);
			// Both row types use the same fitted height of 210.
			view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DimenUtils.fitHeight(210)));
			return new MyHolder(view);
		}
		else
		{
			LeftMenuItemView view = new LeftMenuItemView(parent.getContext());
			view.setOnTouchListener(clickListener);
			view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DimenUtils.fitHeight(210)));
			return new MyHolder(view);
		}
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		// Dispatches on the view class made in onCreateViewHolder; only the plain row takes
		// isSocialTip, while the social row refreshes its own tips.
		if(holder.itemView instanceof LeftMenuItemView)
		{
			LeftMenuItemView itemView = (LeftMenuItemView)holder.itemView;
			// The click listener uses this position tag to look the item up again, so the tag must
			// be reset on every bind as recycled views change position.
			itemView.setTag(position);
			if(provider != null)
			{
				Object item = provider.getItem(position);
				if(item != null && item instanceof MenuItem)
				{
					MenuItem menuItem = (MenuItem) item;
					itemView.setThumb(menuItem.getThumb());
					itemView.setText(menuItem.getText());
					itemView.setSocialTipVisible(menuItem.isSocialTip());
				}
			}
		}
		else if(holder.itemView instanceof LeftMenuSocialItemView)
		{
			LeftMenuSocialItemView itemView = (LeftMenuSocialItemView)holder.itemView;
			itemView.setTag(position);
			if(provider != null)
			{
				Object item = provider.getItem(position);
				if(item != null && item instanceof MenuItem)
				{
					MenuItem menuItem = (MenuItem) item;
					itemView.setThumb(menuItem.getThumb());
					itemView.setText(menuItem.getText());
					itemView.updateTips();
				}
			}
		}
	}

	@Override
	public int getItemCount()
	{
		// With no provider the list is empty rather than an error.
		return provider != null ? provider.getCount() : 0;
	}

	public interface ItemProvider
	{
		int getCount();
		Object getItem(int index);
		void handleAction(String action);
	}
}
