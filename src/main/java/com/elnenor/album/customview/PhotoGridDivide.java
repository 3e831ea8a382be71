package com.elnenor.album.customview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a photo grid of spanCount columns, spacing px wide; with
 * includeEdge the outer edges get a gap too.
 */
public class PhotoGridDivide extends RecyclerView.ItemDecoration
{
	private int spanCount;
	private int spacing;
	private boolean includeEdge;

	public PhotoGridDivide(int spanCount, int spacing, boolean includeEdge)
	{
		this.spanCount = spanCount;
		this.spacing = spacing;
		this.includeEdge = includeEdge;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		int position = parent.getChildAdapterPosition(view);
		int column = position % spanCount;
		if(includeEdge)
		{
			outRect.left = spacing - column * spacing / spanCount;
			outRect.right = (column + 1) * spacing / spanCount;
			if(position < spanCount)
			{
				outRect.top = spacing;
			}
			outRect.bottom = spacing;
		}
		else
		{
			outRect.left = column * spacing / spanCount;
			outRect.right = spacing - (column + 1) * spacing / spanCount;
			if(position >= spanCount)
			{
				outRect.top = spacing;
			}
		}
	}
}
