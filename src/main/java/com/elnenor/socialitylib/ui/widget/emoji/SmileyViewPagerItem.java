/*
 * Shows a page of smileys as a four-column GridView and reports taps to a SmileyChooseListener.
 * Items appended through setItems or addItems go into a list the adapter shares by reference, so
 * notifyDataSetChanged makes the grid show them. Each cell binds one SmileyItem, drawing a delete
 * icon for the delEmojiBtn entry and otherwise a bitmap from the adapter's loader; the click
 * listener reads the bound item back from the cell to choose which callback to fire.
 */
package com.elnenor.socialitylib.ui.widget.emoji;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.res.DrawableIds;
import app.dialog.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SmileyViewPagerItem extends FrameLayout {
	
	private GridView gridView;
	private SmileyAdapter adapter;
	private SmileyBitmapLoader bitmapLoader;
	private SmileyChooseListener chooseListener;
	
	private final int columnCount = 4;
	private final int rowCount = 2;
	/**
	 * Eight cells per page, from four columns by two rows.
	 */
	private final int pageSize = columnCount * rowCount;
	
	/**
	 * Shared by reference with the adapter, which casts it to ArrayList; changes reach the grid
	 * after notifyDataSetChanged.
	 */
	private final List<SmileyItem> items = new ArrayList<SmileyItem>();
	
	public SmileyViewPagerItem(Context context) {
		this(context, null);
	}
	
	public SmileyViewPagerItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SmileyViewPagerItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		setBackgroundColor(-328966);

		final int top = ViewUtils.scaleToScreenWidth(30);
		final int bottom = 0;
		setPadding(0, top, 0, bottom);
		
		LayoutParams gridParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		gridView = new GridView(getContext());
		adapter = new SmileyAdapter(getContext(), items);
		gridView.setAdapter(adapter);
		gridView.setNumColumns(4);
		gridView.setHorizontalSpacing(ViewUtils.scaleToScreenWidth(38));
		gridView.setVerticalSpacing(ViewUtils.scaleToScreenWidth(48));
		gridView.setGravity(Gravity.CENTER);
		gridView.setBackgroundColor(Color.TRANSPARENT);
		gridView.setSelector(DrawableIds.smiley_grid_selector);
		gridView.setOnItemClickListener(onItemClickListener);
		addView(gridView, gridParams);
	} 
	
	public void addItems(List<SmileyItem> items){
		// Appends rather than replaces; an empty list returns without notifying the adapter, and a
		// null list throws here.
		if(items.size() <= 0 ){
			return;
		}
		this.items.addAll(items);
		adapter.notifyDataSetChanged();
	}
	
	public void setItems(List<SmileyItem> items, SmileyBitmapLoader bitmapLoader){
		// A null list leaves both the items and the stored loader unchanged.
		if(items == null){
			return;
		}
		this.bitmapLoader = bitmapLoader;
		addItems(items);
	}
	
	public void setOnItemChooseListener(SmileyChooseListener listener){
		this.chooseListener = listener;
	}
	
	/**
	 * GridView cell showing one smiley.
	 */
	class SmileyCell extends RelativeLayout{
		
		private ImageView imageView;
		private final Handler handler = new Handler();
		
		public SmileyItem item;
		
		public SmileyCell(Context context) {
			super(context);
			initView(context);
		}
		
		private void initView(Context context){
			setBackgroundColor(-328966);
			imageView = new ImageView(context);
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ViewUtils.scaleToScreenWidth(120), ViewUtils.scaleToScreenWidth(120));
			imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			addView(imageView, imgParams);
		}
		
		public void bind(SmileyItem item, final SmileyBitmapLoader bitmapLoader){
			this.item = item;
			// Clears both image and background first, since getView reuses cells that would
			// otherwise show the previous smiley.
			imageView.setImageBitmap(null);
			imageView.setBackgroundResource(0);
			// The delEmojiBtn text marks the delete cell, which uses the delete drawable as its
			// background; a null item or one with ID 0 stays blank.
			if(item != null && item.resId != 0 && item.text.equals("delEmojiBtn")){
				imageView.setBackgroundResource(DrawableIds.emoji_delete);
			}else if(item != null && item.resId != 0){
				final int resId = item.resId;
				Bitmap bitmap = bitmapLoader.getBitmap(resId, 140);
				imageView.setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * Adapter feeding smiley cells to the grid.
	 */
	private class SmileyAdapter extends BaseAdapter{
		ArrayList<SmileyItem> items;
		SmileyBitmapLoader loader = null;
		
		public SmileyAdapter(Context context, List<SmileyItem> list){
			// Keeps the caller's list instead of a copy, so items appended by the outer view show
			// up on the next refresh.
			this.items = (ArrayList<SmileyItem>) list;
			loader = new SmileyBitmapLoader(context);
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the SmileyItem; clicks read the item from the cell
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A cell is created only when none is recycled; bind resets reused cells.
			if (convertView == null){
				convertView = new SmileyCell(getContext());
			}
			((SmileyCell) convertView).bind(this.items.get(position), loader);
			return convertView;
		}
		
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
	}
	
	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
			// Clicks are ignored when no listener is set or the cell is blank (null item or ID 0);
			// the delete cell fires onDeleteClick and any other cell fires onEmojiSelected.
			if(chooseListener != null){
				SmileyCell cell = ((SmileyCell) view);
				SmileyItem item = cell.item;
				if(item != null && item.resId != 0){
					if(item.text.equals("delEmojiBtn")){
						chooseListener.onDeleteClick();
					}else{
						chooseListener.onEmojiSelected(item);
					}
				}
			}
		}
	};
	
}
