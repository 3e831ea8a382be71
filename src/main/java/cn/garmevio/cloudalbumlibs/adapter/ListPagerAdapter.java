/*
 * Serves a fixed array of views as ViewPager pages. instantiateItem attaches the view at a
 * position to the container and returns that view as the page key, destroyItem detaches it, and
 * isViewFromObject matches a view to its key by identity.
 */
package cn.garmevio.cloudalbumlibs.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class ListPagerAdapter extends PagerAdapter {

    private View[] mItems;

    public ListPagerAdapter(View[] items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mItems[position]);
        return mItems[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mItems[position]);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
