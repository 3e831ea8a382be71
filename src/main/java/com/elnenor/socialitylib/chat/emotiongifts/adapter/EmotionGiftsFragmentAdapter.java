/*
 * Backs a pager with the fragment list given at construction, returning the fragments by index and
 * using the list size as the page count.
 */
package com.elnenor.socialitylib.chat.emotiongifts.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class EmotionGiftsFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = null;

    public EmotionGiftsFragmentAdapter(@NonNull FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.fragments = list;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
