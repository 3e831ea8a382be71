/*
 * Feeds paged Media items into a RecyclerView grid of MediaCell views and turns cell callbacks
 * into item callbacks. Each bound cell stores its adapter position as its tag. When a cell reports
 * a touch or a zoom, the tag is read back to look up the Media, which is passed to the
 * OnItemActionListener. A zoom also passes a copy of the whole current list for previewing.
 */
package com.elnenor.vlog.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.camera21.R;
import com.elnenor.mediastore.AbsMediaAdapter;
import com.elnenor.mediastore.model.Media;

import cn.garmevio.tianutils.DisplayUtils;

import java.util.ArrayList;

class MediaCellAdapter extends AbsMediaAdapter<Media, MediaCellAdapter.MediaViewHolder> implements MediaCell.OnCellActionListener {

	private OnItemActionListener listener;

	public MediaCellAdapter(Context context) {
	}

	interface OnItemActionListener {
		void onCellSelected(MediaCell view, int position, Media media);

		void onCellPreview(MediaCell view, ArrayList<Media> list, int position, Media current);
	}

	/**
	 * Copies the current PagedList into a new ArrayList and returns an empty list when no list has
	 * been submitted.
	 */
	private ArrayList<Media> snapshotList() {
		ArrayList<Media> result = new ArrayList<>();
		PagedList<Media> list = getCurrentList();
		if (list != null) {
			result.addAll(list);
		}
		return result;
	}

	@Override
	public void onZoomClick(MediaCell view) {
		if (listener != null) {
			// Relies on the position tag set in onBindViewHolder; the same position selects the
			// item and its index in the snapshot.
			int tag = (int) view.getTag();
			listener.onCellPreview(view, snapshotList(), tag, getItem(tag));
		}
	}

	@Override
	public void onCellTouched(MediaCell view) {
		if (listener != null) {
			int position = (int) view.getTag();
			listener.onCellSelected(view, position, getItem(position));
		}
	}

	static class MediaViewHolder extends RecyclerView.ViewHolder {
		private MediaCell cell;

		MediaViewHolder(View itemView) {
			super(itemView);
			cell = itemView.findViewById(R.id.media_cell);
		}

		void reset() {
			cell.reset();
		}

		void bind(@NonNull Media media) {
			cell.setData(media);
		}
	}

	@Override
	public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
		MediaCell cell = holder.cell;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cell.getLayoutParams();
		// Each cell is sized to a quarter of the screen width to fit the four-column grid; a
		// 1080px-wide screen gives 270px per side. The cast requires the cell's parent in the item
		// layout to be a RelativeLayout.
		params.width = DisplayUtils.screenWidth / 4;
		params.height = DisplayUtils.screenWidth / 4;

		cell.setOnItemClickListener(this);
		// The tag is refreshed on every bind, so a recycled cell reports its new position.
		cell.setTag(position);
		Media media = getItem(position);
		// A null item skips binding, and the cell keeps whatever image it showed before.
		if (media != null) {
			holder.bind(media);
		}
	}

	@NonNull
	@Override
	public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Inflated with no parent, so the root's XML layout attributes are not applied and
		// RecyclerView supplies default params.
		View itemView = inflater.inflate(R.layout.layout_21_vlog_media_album_cell, null);
		return new MediaViewHolder(itemView);
	}

	@Override
	public void onViewRecycled(@NonNull MediaViewHolder holder) {
		// The cell is reset before the base class handles recycling.
		holder.reset();
		super.onViewRecycled(holder);
	}

	void setOnClickListener(OnItemActionListener listener) {
		this.listener = listener;
	}
}
