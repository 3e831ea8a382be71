/*
 * Forms one page of the album pager. It inflates a layout holding a four-column RecyclerView grid
 * with 4dp dividers, backed by its own MediaCellAdapter. The adapter's cell callbacks go straight
 * to the listener given at construction, and the position field records the page index. showEmpty
 * swaps the grid for a lazily inflated empty-state text. release drops the grid and adapter
 * references and removes all child views, after which getAdapter and getRecyclerView return null.
 */
package com.elnenor.vlog.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.camera21.R;
import com.elnenor.socialitylib.photopicker.GridItemDivider;

import cn.garmevio.tianutils.DisplayUtils;

class MediaPageLayout extends FrameLayout {

	/**
	 * Adds no methods; it is handed to the adapter as its OnItemActionListener.
	 */
	public interface MediaPageListener extends MediaCellAdapter.OnItemActionListener {

	}

	RecyclerView recyclerView;
	int position;
	MediaPageListener listener;
	MediaCellAdapter adapter;
	TextView emptyView;

	public MediaPageLayout(@NonNull Context context, int position, @NonNull MediaPageListener listener) {
		super(context);
		this.listener = listener;
		this.position = position;
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaching to this frame makes the returned root this layout itself, so findViewById
		// searches the inflated children.
		View rootView = inflater.inflate(R.layout.layout_21_vlog_media_pager, this, true);
		recyclerView = rootView.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
		GridItemDivider divider = new GridItemDivider(4, DisplayUtils.toPx(4), false);
		recyclerView.addItemDecoration(divider);
		adapter = new MediaCellAdapter(getContext());
		adapter.setOnClickListener(listener);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * showEmpty must not be called after this, because it uses recyclerView.
	 */
	public void release() {
		if (recyclerView != null) {
			recyclerView.clearOnScrollListeners();
		}
		if (adapter != null) {
			adapter = null;
		}
		recyclerView = null;
		removeAllViews();
	}

	@Nullable
	public MediaCellAdapter getAdapter() {
		return adapter;
	}

	@Nullable
	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	/**
	 * The ViewStub is inflated only the first time empty is true, and later calls reuse emptyView.
	 * If no empty view was ever inflated, false only makes sure the grid is visible.
	 */
	public void showEmpty(boolean empty){
		if (empty) {
			if (emptyView == null) {
				View root = ((ViewStub) findViewById(R.id.view_stub_empty_layout)).inflate();
				emptyView = root.findViewById(R.id.text_view);
			}
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText("\u65e0\u76f8\u518c\u6570\u636e");
			recyclerView.setVisibility(View.GONE);
		} else if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
		}
	}
}
