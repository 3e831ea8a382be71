package com.elnenor.mediastore;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the paged media grids: a PagedListAdapter whose items are told apart by equals, so a
 * media item (path and album) that stays in the list keeps its cell.
 */
public abstract class AbsMediaAdapter<T, VH extends RecyclerView.ViewHolder> extends PagedListAdapter<T, VH> {

	protected AbsMediaAdapter() {
		super(new DiffUtil.ItemCallback<T>() {
			@Override
			public boolean areItemsTheSame(@NonNull T oldItem, @NonNull T newItem) {
				return oldItem.equals(newItem);
			}

			@SuppressLint("DiffUtilEquals")
			@Override
			public boolean areContentsTheSame(@NonNull T oldItem, @NonNull T newItem) {
				return oldItem.equals(newItem);
			}
		});
	}
}
