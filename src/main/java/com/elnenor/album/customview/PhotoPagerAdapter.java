/*
 * Pager adapter over a fixed list of ready views. Each page adds the view at its position to the
 * container and removes it on destroy, so views are reused and none are created here.
 */
package com.elnenor.album.customview;

import android.view.View;
import android.view.ViewGroup;

import android.support.v4.view.PagerAdapter;

import java.util.List;

/**
 * Pages are the given views, one per position; each view is its own key.
 */
public class PhotoPagerAdapter extends PagerAdapter
{
	private List<View> views;

	public PhotoPagerAdapter(List<View> views)
	{
		this.views = views;
	}

	@Override
	public int getCount()
	{
		// A null list counts as zero pages.
		return views == null ? 0 : views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}
