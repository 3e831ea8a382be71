/*
 * Shows photo folders in a RecyclerView, each row with a square cover, the folder name and its
 * image count. The adapter keeps its own copy of the folder list, filled in the constructor and
 * replaced by updateList. Tapping a row records its position in PhotoStore.sLastFolderIndex and
 * passes the shown name and position to the registered PhotoDirListener. It then redraws every
 * row.
 */
package com.elnenor.album.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.album.AlbumUtil;
import com.elnenor.album.customview.FolderInfoNew;
import com.elnenor.album.customview.PhotoStore;
import com.elnenor.camera21.R;
import com.elnenor.utils.ImageLoaderUtils;
import com.elnenor.utils.PercentUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoDirectoryAdapter extends RecyclerView.Adapter<PhotoDirectoryAdapter.PhotoDirectoryVH>
{
	/**
	 * Elements are copied in by the constructor and updateList, so later edits to the caller's
	 * list show only after updateList is called again.
	 */
	private List<FolderInfoNew> folders = new ArrayList<>();
	
	private Context context;
	
	private PhotoDirListener dirListener;
	
	public PhotoDirectoryAdapter(List<FolderInfoNew> list)
	{
		folders.clear();
		folders.addAll(list);
	}
	
	@Override
	public PhotoDirectoryVH onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// The context is stored here because the Glide and ImageLoaderUtils calls in
		// onBindViewHolder need one and that method receives no parent.
		context = parent.getContext();
		View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_directory_picker, parent, false);
		ImageView imageView = (ImageView) inflate.findViewById(R.id.iv_folder);
		
		// Forces the cover to a 225-by-225 square sized through PercentUtil, replacing whatever
		// size the layout gives iv_folder.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(PercentUtil.WidthPxxToPercent(225), PercentUtil.WidthPxxToPercent(225));
		imageView.setLayoutParams(layoutParams);
		return new PhotoDirectoryVH(inflate);
	}
	
	@Override
	public void onBindViewHolder(final PhotoDirectoryVH viewHolder, int position)
	{
		FolderInfoNew folderInfo = folders.get(position);
		// Folders with a count of zero have their cover, text and click listener cleared.
		if (folderInfo.getCount() > 0)
		{
					  // GIF covers are loaded by Glide as a still bitmap, with a half-size
					  // thumbnail shown first; other covers go through ImageLoaderUtils.
					  if (AlbumUtil.checkIsGif(folderInfo.getCover()))
					  {
						  Glide.with(context)
						       .asBitmap()
						       .load(folderInfo.getCover())
						       .dontAnimate()
						       .thumbnail(0.5f)
						       .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						       .into(viewHolder.coverView);
					  } else
					  {
						  ImageLoaderUtils.displayImage(context, folderInfo.getCover(), viewHolder.coverView);
					  }
					  viewHolder.nameView.setTextColor(0xffffffff);
			viewHolder.countView.setTextColor(0xffffffff);
			viewHolder.nameView.setText(folderInfo.getName());
			// The count is followed by the character 张, so a folder with 12 images shows 12张.
			viewHolder.countView.setText(folderInfo.getCount() + "张");
			viewHolder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The position is read at click time rather than captured at bind time, so it
					// stays correct if rows shift after binding.
					PhotoStore.sLastFolderIndex = viewHolder.getAdapterPosition();
					if (dirListener != null)
					{
						dirListener.onChoose(viewHolder.nameView.getText().toString(), viewHolder.getAdapterPosition());
					}
					notifyDataSetChanged();
				}
			});
		} else
		{
			// Cancelling any pending Glide load before clearing the drawable keeps a recycled row
			// from later showing another folder's cover.
			Glide.with(context).clear(viewHolder.coverView);
			viewHolder.coverView.setImageDrawable(null);
			viewHolder.nameView.setText("");
			viewHolder.countView.setText("");
			viewHolder.itemView.setOnClickListener(null);
		}
	}
	
	@Override
	public int getItemCount()
	{
		return folders == null ? 0 : folders.size();
	}
	
	public static class PhotoDirectoryVH extends RecyclerView.ViewHolder
	{
		private ImageView coverView;
		private TextView nameView;
		private TextView countView;
		
		public PhotoDirectoryVH(View itemView)
		{
			super(itemView);
			AutoUtils.autoSize(itemView);
			coverView = (ImageView) itemView.findViewById(R.id.iv_folder);
			nameView = (TextView) itemView.findViewById(R.id.tv_folder_name);
			countView = (TextView) itemView.findViewById(R.id.tv_img_count);
		}
	}
	
	public void updateList(List<FolderInfoNew> list)
	{
		folders.clear();
		folders.addAll(list);
		notifyDataSetChanged();
	}
	
	public void setChooseListener(PhotoDirListener listener)
	{
		dirListener = listener;
	}
	
	public interface PhotoDirListener
	{
		/**
		 * Receives the name text shown in the tapped row and that row's adapter position.
		 */
		void onChoose(String name, int position);
	}
}
