/*
 * Shows system photos and videos in a RecyclerView grid and works in two modes. In look mode a tap
 * reports the image path and position to the listener; in select mode a tap toggles that item.
 * Selection is kept both as each ImageInfo's selected flag and as membership in mSelectedInfos.
 * The tap handler, cancelSelectPhotos and isSelectAllPhotos update both, then report the selection
 * and whether everything is selected through onWhatClick. Changing the mode or the select-all
 * state calls notifyDataSetChanged so bound rows redraw their check marks.
 */
package com.elnenor.album.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenor.PhotoPicker.ImageStore;
import com.elnenor.album.AlbumUtil;
import com.elnenor.camera21.R;
import com.elnenor.utils.ImageLoaderUtils;
import com.elnenor.utils.OnManTouchListener;
import com.elnenor.utils.PercentUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class SystemPhotoAdapter extends RecyclerView.Adapter<SystemPhotoAdapter.SystemPhotoVH>
{
	public static final int SELECT_MODE_LOOK = 0;
	public static final int SELECT_MODE_SELECT = 1;
	
	/**
	 * The caller's list is held directly, not copied. setList, updatePhotoList and clear replace
	 * it; after clear it is null, which getItemCount and onBindViewHolder treat as empty.
	 */
	private List<ImageStore.ImageInfo> photoList = new ArrayList<>();
	private OnItemClickListener clickListener;
	
	/**
	 * True after a tap only when the selected count equals the list size; isSelectAllPhotos reads
	 * it to choose between selecting everything and clearing.
	 */
	private boolean allSelected = false;
	/**
	 * Starts as 0, which is SELECT_MODE_LOOK, until setMode or startSelectPhotos changes it.
	 */
	private int mode;
	/**
	 * This same list object is passed to onWhatClick, so a listener that keeps it sees later
	 * selection changes.
	 */
	public List<ImageStore.ImageInfo> mSelectedInfos = new ArrayList<>();
	
	public SystemPhotoAdapter(List<ImageStore.ImageInfo> list)
	{
		photoList = list;
	}
	
	public void setList(List<ImageStore.ImageInfo> list)
	{
		photoList = list;
	}
	
	@Override
	public SystemPhotoVH onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_sysphoto_adapter, parent, false);
		// Each cell is forced to a 357-by-357 square sized through PercentUtil.
		view.setLayoutParams(new ViewGroup.LayoutParams(PercentUtil.WidthPxxToPercent(357), PercentUtil.WidthPxxToPercent(357)));
		return new SystemPhotoVH(view);
	}
	
	@Override
	public void onBindViewHolder(final SystemPhotoVH holder, final int position)
	{
		if (photoList != null)
		{
			final ImageStore.ImageInfo info = photoList.get(position);
					  if (AlbumUtil.checkIsGif(info.image))
					  {
						  Glide.with(holder.itemView.getContext())
						       .asBitmap()
						       .load(info.image)
						       .dontAnimate()
						       .thumbnail(0.5f)
						       .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						       .into(holder.photoView);
					  } else
					  {
						  ImageLoaderUtils.displayImage(holder.itemView.getContext(), info.image, holder.photoView);
					  }
			// Both branches reset the check view because rows are recycled: startSelect shows the
			// unselected icon, then setSelect applies this item's own flag.
			if (this.mode == SELECT_MODE_LOOK)
			{
				holder.cancelSelect();
			} else if (this.mode == SELECT_MODE_SELECT)
			{
				holder.startSelect();
				holder.setSelect(info.selected);
			}
			// The duration is hidden for non-video items so that a recycled row does not keep a
			// previous video's time.
			if (info.isVideo)
			{
				holder.showVideoDuration(info.duration);
			}
			else
			{
				holder.clearDuration();
			}
			// The handler fires on touch release and captures this bind's info, position and
			// holder.
			holder.itemView.setOnTouchListener(new OnManTouchListener()
			{
				@Override
				public void onActionUp(View view, MotionEvent event)
				{
					if (SystemPhotoAdapter.this.mode == SELECT_MODE_LOOK)
					{
						if (clickListener != null) clickListener.onItemClick(view, info.image, position);
					} else if (SystemPhotoAdapter.this.mode == SELECT_MODE_SELECT)
					{
						// Membership in mSelectedInfos, not the info.selected flag, decides the
						// toggle; both are then set to match.
						if (mSelectedInfos.contains(info))
						{
							info.selected = false;
							mSelectedInfos.remove(info);
							holder.setSelect(false);
						} else
						{
							info.selected = true;
							holder.setSelect(true);
							mSelectedInfos.add(info);
						}
						// With 5 photos, selecting the fifth makes both sizes 5, so allSelected
						// becomes true; deselecting any one sets it back to false.
						if (mSelectedInfos.size() == photoList.size())
						{
							allSelected = true;
						} else
						{
							allSelected = false;
						}
						if (clickListener != null) clickListener.onWhatClick(mSelectedInfos, allSelected);
					}
				}
				
				@Override
				public void onActionClick(View view, MotionEvent event)
				{
				}

				@Override
				public void onActionDown(View view, MotionEvent event) {

				}

				@Override
				public void onActionMove(View view, MotionEvent event) {

				}

				@Override
				public void onActionOnCancel(View view, MotionEvent event) {

				}
			});
		}
	}
	
	public void startSelectPhotos()
	{
		setMode(SELECT_MODE_SELECT);
	}
	
	/**
	 * Each flag is cleared before the list is emptied, because the flags live on the ImageInfo
	 * objects and would otherwise stay set.
	 */
	public void cancelSelectPhotos()
	{
		for (ImageStore.ImageInfo info : mSelectedInfos)
		{
			info.selected = false;
		}
		mSelectedInfos.clear();
		setMode(SELECT_MODE_LOOK);
		allSelected = false;
		if (clickListener != null) clickListener.onWhatClick(mSelectedInfos, false);
	}
	
	/**
	 * Toggles: if not everything is selected, all photos become selected; otherwise any selection
	 * is cleared. If allSelected is true but nothing is selected, nothing happens and no callback
	 * fires.
	 */
	public void isSelectAllPhotos()
	{
		if (!allSelected)
		{
			mSelectedInfos.clear();
			// photoList must not be null here, since addAll needs a collection.
			mSelectedInfos.addAll(photoList);
			for (ImageStore.ImageInfo info : mSelectedInfos)
			{
				info.selected = true;
			}
			notifyDataSetChanged();
			allSelected = true;
			if (clickListener != null) clickListener.onWhatClick(mSelectedInfos, true);
		} else
		{
			if (mSelectedInfos.size() > 0)
			{
				for (ImageStore.ImageInfo info : mSelectedInfos)
				{
					info.selected = false;
				}
				mSelectedInfos.clear();
				notifyDataSetChanged();
				allSelected = false;
				if (clickListener != null) clickListener.onWhatClick(mSelectedInfos, false);
			}
		}
	}
	
	@Override
	public int getItemCount()
	{
		return photoList == null ? 0 : photoList.size();
	}
	
	
	public void setClickListener(OnItemClickListener listener)
	{
		clickListener = listener;
	}
	
	public void clear()
	{
		this.clickListener = null;
		this.photoList = null;
	}
	
	public void updatePhotoList(List<ImageStore.ImageInfo> list)
	{
		photoList = list;
		notifyDataSetChanged();
	}
	
	public void setMode(int mode)
	{
		this.mode = mode;
		notifyDataSetChanged();
	}
	
	public int getMode()
	{
		return mode;
	}
	
	public static class SystemPhotoVH extends RecyclerView.ViewHolder
	{
		private ImageView photoView, selectView;
		private TextView durationView;
		private boolean selectMode;
		
		public SystemPhotoVH(View itemView)
		{
			super(itemView);
			photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
			selectView = (ImageView) itemView.findViewById(R.id.iv_select);
			durationView = (TextView) itemView.findViewById(R.id.tv_duration);
		}
		
		public void showVideoDuration(long duration)
		{
			durationView.setVisibility(View.VISIBLE);
			// The duration is divided by 1000 to get seconds before formatting; for example,
			// 125000 gives 125, shown as 02:05.
			durationView.setText(DateUtils.formatElapsedTime(duration / 1000));
		}
		
		public void clearDuration()
		{
			durationView.setVisibility(View.GONE);
		}
		
		public void startSelect()
		{
			selectMode = true;
			selectView.setImageResource(R.drawable.ic_album_unselected);
			selectView.setVisibility(View.VISIBLE);
		}
		
		public void cancelSelect()
		{
			selectMode = false;
			selectView.setVisibility(View.GONE);
		}
		
		/**
		 * This does nothing unless startSelect has run on this holder more recently than
		 * cancelSelect, so look-mode rows never get a check mark from it.
		 */
		public void setSelect(boolean select)
		{
			if (selectMode)
			{
				if (select)
				{
					selectView.setImageResource(R.drawable.ic_album_selected);
				} else
				{
					selectView.setImageResource(R.drawable.ic_album_unselected);
				}
				if (selectView.getVisibility() != View.VISIBLE) selectView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public interface OnItemClickListener
	{
		void onItemClick(View view, String path, int position);
		
		void onItemLongClick(View view, String path);
		
		void onWhatClick(List<ImageStore.ImageInfo> infos, boolean isSelectAll);
	}
}
