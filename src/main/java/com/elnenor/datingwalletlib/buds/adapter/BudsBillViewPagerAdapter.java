/*
 * Supplies a ViewPager with prebuilt ViewGroup pages, where each page's key object is the view
 * itself. instantiateItem adds that view to the container, and isViewFromObject matches by
 * identity.
 */
package com.elnenor.datingwalletlib.buds.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class BudsBillViewPagerAdapter extends PagerAdapter {
    private ArrayList<ViewGroup> pages;

    public void setPages(ArrayList<ViewGroup> pages) {
        this.pages = pages;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages no longer in the list report POSITION_NONE, so after notifyDataSetChanged the
        // pager removes them; the rest report their current index.
        int index = pages == null ? -1 : pages.indexOf(object);
        return index == -1 ? POSITION_NONE : index;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        View view = (View) object;
        if (container.indexOfChild(view) != -1)
            container.removeView(view);
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
