/*
 * ViewPager adapter that hands page creation, counting and removal to a PageProvider. Each page
 * object is the View itself, so isViewFromObject compares by identity.
 */
package com.elnenor.album2;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

public class PhotoAlbumPageAdapter extends PagerAdapter {
    @NonNull
    private PageProvider pageProvider;

    PhotoAlbumPageAdapter(@NonNull PageProvider pageProvider) {
        super();
        this.pageProvider = pageProvider;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The provider is told first, then the view leaves the container.
        pageProvider.removePage(position);
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageProvider.getPageCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = pageProvider.createPage(position);
        // Each page fills the whole container.
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
