/*
 * Feeds a ViewPager from a caller-supplied list of fragments: each page position returns the
 * fragment at the same index. The page count is the list size, or zero when the list is null, so
 * getItem is not asked for pages of a null list. The instantiate and destroy overrides only
 * delegate, which leaves fragment creation and detachment to FragmentPagerAdapter.
 */
package com.elnenor.socialitylib.discovery.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elnenor.socialitylib.base.BaseFragment;

import java.util.List;

public class OpusNotifyPagerAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments ;

    public OpusNotifyPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return super.instantiateItem(container, position);

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }
}
