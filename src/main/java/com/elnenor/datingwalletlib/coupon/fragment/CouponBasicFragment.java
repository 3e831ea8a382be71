package com.elnenor.datingwalletlib.coupon.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elnenor.datingwalletlib.coupon.CouponPagerAdapter;
import com.elnenor.datingwalletlib.coupon.callback.CouponEventManager;
import com.elnenor.datingwalletlib.frame.fragment.HallBaseFragment;
import com.elnenor.datingwalletlib.wallet.WalletActivity;
import com.flyco.tablayout.SlidingTabLayout;

/**
 * The coupon page: tabs for unused, used and expired coupons (CouponPagerAdapter). When a tab
 * reports it is ready, it gets the wallet's user id; the tab titles carry the counts the tabs
 * report.
 */
public class CouponBasicFragment extends HallBaseFragment {

    private static final String[] TITLES = {"未使用", "已使用", "已过期"};

    private ViewPager viewPager;
    private CouponPagerAdapter pagerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        SlidingTabLayout tabs = new SlidingTabLayout(inflater.getContext());
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * getResources().getDisplayMetrics().density)));
        viewPager = new ViewPager(inflater.getContext());
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        pagerAdapter = new CouponPagerAdapter(getChildFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        };
        viewPager.setAdapter(pagerAdapter);
        tabs.setTextSelectColor(0xFF333333);
        tabs.setTextUnselectColor(0xFF999999);
        tabs.setViewPager(viewPager);
        listenToTabs();
        return root;
    }

    private String userId() {
        return getActivity() instanceof WalletActivity ? ((WalletActivity) getActivity()).getWalletUserId() : null;
    }

    private void giveUserId(int position) {
        Fragment f = pagerAdapter.getCachedFragment(position);
        if (f instanceof CouponUnusedFragment) ((CouponUnusedFragment) f).setUserId(userId());
        if (f instanceof CouponUsedFragment) ((CouponUsedFragment) f).setUserId(userId());
    }

    private void listenToTabs() {
        CouponEventManager.getInstance().setStateListener(new CouponEventManager.StateListener() {
            @Override
            public void onFirstStateChanged(boolean ready) {
                giveUserId(0);
            }

            @Override
            public void onSecondStateChanged(boolean ready) {
                giveUserId(1);
            }

            @Override
            public void onThirdStateChanged(boolean ready) {
                giveUserId(2);
            }
        });
    }

    @Override
    public void onDestroyView() {
        CouponEventManager.getInstance().setStateListener(null);
        super.onDestroyView();
    }
}
