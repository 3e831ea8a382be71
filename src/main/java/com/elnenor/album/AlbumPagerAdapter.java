/*
 * Supplies ViewPager pages from an ItemViewSource, which provides both the page count and each
 * page's view. The view itself serves as the page key. With no source set, the pager reports zero
 * pages.
 */
package com.elnenor.album;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

public class AlbumPagerAdapter extends PagerAdapter {
    private ItemViewSource pageSource;

    public void setPageSource(ItemViewSource spo) {
        this.pageSource = spo;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view that instantiateItem returned as the page key.
        container.removeView((View) object);
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public int getCount() {
        if (this.pageSource != null) {
            return this.pageSource.getItemCount();
        }
        return 0;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (this.pageSource != null) {
            View view = this.pageSource.getItemView(position);
            // Each page view is added so that it fills the container in both directions.
            container.addView(view, new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            return view;
        }
        // This placeholder key matches no view in isViewFromObject.
        return new Object();
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
