/*
 * Adapts the ViewPager page lifecycle to two hooks. instantiateItem asks createPage for a view,
 * adds it to the container at full size and returns the view itself as the page key, so
 * isViewFromObject is an identity check. destroyItem calls destroyPage before removing that view.
 */
package com.elnenor.vlog.album;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

abstract class BasePagerAdapter extends PagerAdapter {

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		destroyPage(position);
		container.removeView((View) object);
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		View itemView = createPage(position);
		container.addView(itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return itemView;
	}

	public abstract void destroyPage(int position);

	public abstract View createPage(int position);

	public void onPagesChanged(){

	}
}
