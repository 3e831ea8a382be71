package com.elnenor.album;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder of the album lists: the item view is the whole holder.
 */
public class MyHolder extends RecyclerView.ViewHolder
{
	public MyHolder(@NonNull View itemView)
	{
		super(itemView);
	}
}
