/*
 * Serves a fixed list of fragments to a ViewPager, one per position, with each tab title looked up
 * by the same index.
 */
package com.elnenor.datingwalletlib.integration.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** Pages of the points and mall earnings screens: one fragment per tab title. */
public class IntegrationPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles;
    private final List<Fragment> fragments;

    public IntegrationPagerAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
        // With this behaviour only the current page's fragment reaches RESUMED; the other pages
        // stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing or short titles array gives a null title instead of an index error. For
        // example, position 2 with two titles returns null.
        return titles != null && position < titles.length ? titles[position] : null;
    }
}
