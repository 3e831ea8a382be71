/*
 * Serves three fixed coupon pages to a fragment pager, with position 0 unused, 1 used and 2
 * expired. Each fragment that getItem creates is also stored by position in a table of weak
 * references. getCachedFragment can later hand back the live fragment without keeping it in
 * memory.
 */
package com.elnenor.datingwalletlib.coupon;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elnenor.datingwalletlib.coupon.fragment.CouponExpiredFragment;
import com.elnenor.datingwalletlib.coupon.fragment.CouponUnusedFragment;
import com.elnenor.datingwalletlib.coupon.fragment.CouponUsedFragment;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class CouponPagerAdapter extends FragmentPagerAdapter {

    /**
     * The count is static and not final, so one value is shared by every adapter instance and
     * getCount reports it.
     */
    private static int pageCount = 3;
    /**
     * Keys are page positions, and each getItem call for a position replaces that position's
     * entry.
     */
    protected Hashtable<Integer, WeakReference<Fragment>> fragments = new Hashtable<Integer, WeakReference<Fragment>>();

    public CouponPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Returns null if getItem has never run for this position or if the fragment has since been
     * garbage collected.
     */
    public Fragment getCachedFragment(int position)
    {
        WeakReference<Fragment> ref = fragments.get(position);
        if (ref == null)
        {
            return null;
        }

        Fragment fragment = ref.get();
        if (fragment == null)
        {
            return null;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions outside 0 to 2 match no case, so null is returned and nothing is cached.
        switch (position) {
            case 0:
                fragment = CouponUnusedFragment.newInstance(0, "Page # 1");
                fragments.put(position, new WeakReference<>(fragment));
                break;
            case 1:
                fragment = CouponUsedFragment.newInstance(1, "Page # 2");
                fragments.put(position, new WeakReference<>(fragment));
                break;
            case 2:
                fragment = CouponExpiredFragment.newInstance(2, "Page # 3");
                fragments.put(position, new WeakReference<>(fragment));
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are zero-based, so position 2 gives "Page 2", while the labels passed to
        // newInstance above are one-based.
        return "Page " + position;
    }

}
