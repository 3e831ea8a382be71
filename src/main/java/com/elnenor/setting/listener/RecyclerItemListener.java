package com.elnenor.setting.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Callback for list rows: a tap reports view, position and ViewHolder, a long press only view and
 * position.
 */
public interface RecyclerItemListener
{
	void onItemClick(View view, int position, RecyclerView.ViewHolder vh);
	void onItemLongClick(View view , int position);
}
