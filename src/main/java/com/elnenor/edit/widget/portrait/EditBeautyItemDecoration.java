/*
 * Adds horizontal spacing between items in a RecyclerView that uses an EditRecyclerViewAdapter:
 * every item gets a left gap, the first gets a smaller one and the last gets a matching right gap.
 */
package com.elnenor.edit.widget.portrait;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.edit.adapter.EditRecyclerViewAdapter;
import com.elnenor.utils.DimensionScaler;

public class EditBeautyItemDecoration extends RecyclerView.ItemDecoration{
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		RecyclerView.Adapter adapter = parent.getAdapter();
		if(adapter != null && adapter instanceof EditRecyclerViewAdapter){
			int figure = DimensionScaler.fitHeight1080(60);
			int count = adapter.getItemCount();
			int position = parent.getChildAdapterPosition(view);
			int itemLeft = DimensionScaler.fitHeight1080(90);
			int itemRight = 0;
			// The checks are else-if, so a single item gets the smaller left gap and no right gap.
			// Position -1, for a view not bound to the adapter, gets the default left gap.
			if(position == 0){
				itemLeft = figure;
			}else if(position == count-1){
				itemRight = figure;
			}
			outRect.set(itemLeft,0,itemRight,0);
		}
	}
}
