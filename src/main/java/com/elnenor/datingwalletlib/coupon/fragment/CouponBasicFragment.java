/*
 * Builds the coupon screen in code: a tab strip over a ViewPager of three tabs. A listener on the
 * shared CouponEventManager maps each tab's state event to its page position. giveUserId passes
 * the cached tab the host activity's user id and, for a CouponView, posts a signed request whose
 * answer goes back to that tab. The listener is set in onCreateView and cleared in onDestroyView.
 */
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
import com.elnenor.datingwalletlib.coupon.callback.CouponView;
import com.elnenor.datingwalletlib.coupon.javabean.request.JBCouponsJson;
import com.elnenor.datingwalletlib.coupon.javabean.response.JBCoupons;
import com.elnenor.datingwalletlib.frame.WalletTheme;
import com.elnenor.datingwalletlib.frame.fragment.HallBaseFragment;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.wallet.WalletActivity;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

/**
 * The coupon page: tabs for unused, used and expired coupons (CouponPagerAdapter). When a tab
 * reports it is ready, it gets the wallet's user id and the page asks for the coupons, which that
 * tab shows; the tab titles carry the counts the tabs report.
 */
public class CouponBasicFragment extends HallBaseFragment {

    /**
     * Indexed by pager position; getPageTitle has entries for positions 0 to 2 only.
     */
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
        // A 44dp tab strip, converted to pixels by screen density.
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * getResources().getDisplayMetrics().density)));
        viewPager = new ViewPager(inflater.getContext());
        // The pager's fragment adapter adds pages into a container found by id, so the pager needs
        // an id that is unique in the layout.
        viewPager.setId(View.generateViewId());
        // Zero height with weight 1 gives the pager all the space below the tabs.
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
        // The tabs read their titles from the pager, so the adapter must be set before this call.
        tabs.setViewPager(viewPager);
        listenToTabs();
        return root;
    }

    /**
     * Null when the host isn't a WalletActivity.
     */
    private String userId() {
        return getActivity() instanceof WalletActivity ? ((WalletActivity) getActivity()).getWalletUserId() : null;
    }

    private void giveUserId(int position) {
        // If no fragment comes back, or it matches none of these types, nothing is set or
        // requested.
        Fragment f = pagerAdapter.getCachedFragment(position);
        if (f instanceof CouponUnusedFragment) ((CouponUnusedFragment) f).setUserId(userId());
        if (f instanceof CouponUsedFragment) ((CouponUsedFragment) f).setUserId(userId());
        // The expired tab takes the same user id through setFilterKey.
        if (f instanceof CouponExpiredFragment) ((CouponExpiredFragment) f).setFilterKey(userId());
        if (f instanceof CouponView) askForCoupons((CouponView) f);
    }

    /** Asks for the user's coupons, signed as the unused tab signs its refresh, and hands the answer to the tab. */
    private void askForCoupons(final CouponView tab) {
        HashMap<String, String> map = new HashMap<>();
        // One timestamp goes into both the signed map and the bean, so the two agree.
        String timestamp = String.valueOf(System.currentTimeMillis());
        map.put("timestamp", timestamp);
        map.put("userId", userId());
        map.put("appChannel", WalletTheme.skinName);
        try {
            // Long.valueOf throws when the user id is null or not a number. The catch below then
            // prints the trace, no request is made, and the tab gets no answer.
            String jsonString = JSON.toJSONString(new JBCouponsJson(RequestSigner.sign(map), timestamp, WalletTheme.skinName, Long.valueOf(userId()).longValue()));
            HttpClient.getInstance().post(ApiUrls.findCouponListInCashUrl, jsonString, new JsonCallback<JBCoupons>() {
                @Override
                public void onSuccess(JBCoupons result) {
                    tab.showCoupons(result);
                }

                @Override
                public void onError(Call request, IOException e) {
                    // On a network failure the tab shows its no-more state instead of coupons.
                    tab.showNoMore();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void listenToTabs() {
        // Replaced on each onCreateView. The ready value is not consulted; every event starts a
        // fetch for its position.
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
        // Clears the shared manager's listener, so later tab events no longer reach this
        // fragment's pager.
        CouponEventManager.getInstance().setStateListener(null);
        super.onDestroyView();
    }
}
