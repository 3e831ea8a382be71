/*
 * Supplies a ViewPager with one full-screen cell per image, loading the image into the cell's
 * zoomable view and hiding the cell's progress bar once loading succeeds or fails. Each created
 * cell is kept in a map keyed by position, so removePage and isCurrentPicBeingScale can reach the
 * live zoom view. destroyItem drops that entry and detaches the zoom listener before removing the
 * view. getItemPosition always reports POSITION_NONE, so a data change makes the pager rebuild its
 * pages.
 */
package com.elnenor.album.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnenor.PhotoPicker.ImageStore;
import com.elnenor.album.customview.ViewPagerCell;
import com.elnenor.album.customview.ZoomImageView;
import com.elnenor.utils.ImageLoaderUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListPhotoPagerAdapter extends PagerAdapter
{
	private List<ImageStore.ImageInfo> imageInfos;
	
	private ViewPager viewPager;
	
	private Context context;
	
	private ZoomImageView.ZoomListener zoomClickListener;
	
	/**
	 * Holds only pages the pager currently has instantiated: instantiateItem adds to it and
	 * removePage takes from it, so a missing position means no live cell.
	 */
	private Map<Integer, View> pageViews = new HashMap<>();
	
	public ListPhotoPagerAdapter(Context context, List<ImageStore.ImageInfo> imageInfos, ViewPager viewPager, ZoomImageView.ZoomListener listener)
	{
		this.context = context;
		this.imageInfos = imageInfos;
		this.viewPager = viewPager;
		this.zoomClickListener = listener;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		removePage(position);
		container.removeView((View) object);
		container.clearDisappearingChildren();
	}
	
	public void removePage(int position)
	{
		if (pageViews.containsKey(position))
		{
			ViewPagerCell cell = (ViewPagerCell) pageViews.remove(position);
			if (cell.mCurrentActiveView instanceof ZoomImageView)
				((ZoomImageView) cell.mCurrentActiveView).clearZoomViewListener();
		}
	}
	
	/**
	 * Returns false when the page at that position is not instantiated or its active view is not a
	 * ZoomImageView, so any position can be queried.
	 */
	public boolean isCurrentPicBeingScale(int position)
	{
		if (pageViews.containsKey(position))
		{
			ViewPagerCell cell = (ViewPagerCell) pageViews.get(position);
			if (cell.mCurrentActiveView instanceof ZoomImageView)
				return ((ZoomImageView) cell.mCurrentActiveView).isBeingScale();
		}
		return false;
	}
	
	@Override
	public int getItemPosition(Object object)
	{
		// Reporting no kept position makes notifyDataSetChanged destroy and recreate every page
		// instead of reusing existing ones.
		return POSITION_NONE;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		ImageStore.ImageInfo imageInfo = imageInfos.get(position);
		final ViewPagerCell cell = new ViewPagerCell(context);
		View mCurrentActiveView = cell.mCurrentActiveView;
		if (mCurrentActiveView instanceof ZoomImageView)
		{
			ImageLoaderUtils.displayImage(context, imageInfo.image, ((ImageView) mCurrentActiveView), ImageView.ScaleType.FIT_CENTER, new ImageLoaderUtils.LoadImageCallback()
			{
				@Override
				public void imageLoadedSuccesfully()
				{
					cell.mProgressBar.setVisibility(View.GONE);
				}
				
				@Override
				public void failToLoad()
				{
					cell.mProgressBar.setVisibility(View.GONE);
				}
			});
			((ZoomImageView) mCurrentActiveView).setZoomViewOnClickListener(zoomClickListener);
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		container.addView(cell, params);
		// A position instantiated again replaces its earlier map entry.
		pageViews.put(position, cell);
		return cell;
	}
	
	@Override
	public int getCount()
	{
		return imageInfos.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
	
	/**
	 * The constructor keeps the caller's list rather than a copy, so this empties the caller's
	 * list too and getCount drops to zero.
	 */
	public void release()
	{
		imageInfos.clear();
	}
}
