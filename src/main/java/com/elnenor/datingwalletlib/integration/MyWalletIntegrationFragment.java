/*
 * Builds the points screen: it inflates the layout, styles the toolbar, tab strip and rank area
 * for either the simple theme or the default one, and places four child list pages in a ViewPager
 * linked to a sliding tab strip. The user id comes from the hosting WalletIntegrationActivity, so
 * this fragment must be attached to that activity before its view is created. That id is passed to
 * MyIntegrationTask, whose callback shows or hides the point count. Clicks, the WalletManager exit
 * callback and tab changes each send tracking events. The back button and the exit callback close
 * the activity, and the rule button swaps in the rule page.
 */
package com.elnenor.datingwalletlib.integration;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.resources.ColorIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.WalletTheme;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.stats.EventTracker;
import com.elnenor.datingwalletlib.integration.adapter.IntegrationPagerAdapter;
import com.elnenor.datingwalletlib.integration.data.MyIntegrationTask;
import com.elnenor.datingwalletlib.integration.displayfragment.WalletDefrayFragment;
import com.elnenor.datingwalletlib.integration.displayfragment.WalletExpireFragment;
import com.elnenor.datingwalletlib.integration.displayfragment.WalletIncomeFragment;
import com.elnenor.datingwalletlib.integration.displayfragment.WalletIntegrationRuleFragment;
import com.elnenor.datingwalletlib.integration.displayfragment.WalletTotalFragment;
import com.elnenor.datingwalletlib.wallet.constant.TrackingKeys;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>描述</b>：我的积分<br/><br/>
 */

public class MyWalletIntegrationFragment extends WalletIntegrationBaseFragment implements View.OnClickListener,
        WalletManager.PageExitTouchListener,
        ViewPager.OnPageChangeListener {
    private WalletToolbar toolbar;
    private ImageView ruleButton;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private TextView tvCount;
    private IntegrationPagerAdapter pagerAdapter;
    /**
     * Child pages in tab order; the index of each page matches its entry in titles and the page
     * number handled in onPageSelected.
     */
    private List<androidx.fragment.app.Fragment> fragments;
    private View layoutView;
    /**
     * Tab labels are All, Income, Expense and Expired, in the same order as createFragments adds
     * the pages, so each label sits on its own page.
     */
    private String[] titles = {"全部", "收入", "支出", "过期"};
    private static final String TAG = MyWalletIntegrationFragment.class.getSimpleName();
    /**
     * This stays null when the launching intent carried no "data" bundle, and it is passed on to
     * the count request unchanged.
     */
    private String userId;

    @Override
    protected void onBaseCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the base class returns rootView from onCreateView and the
        // framework attaches it.
        layoutView = inflater.inflate(ResourceIds2.fragmentMyWalletIntegration, container, false);
        // Must be set here, because WalletIntegrationBaseFragment.onCreateView returns this stored
        // view.
        setRootView(layoutView);
        Logger2.e(TAG, "onBaseCreateView: ");
        // The cast throws ClassCastException if any other activity hosts this fragment.
        userId = ((WalletIntegrationActivity) getActivity()).getWalletUserId();
        // initViews runs first because the count callback in loadData writes tvCount, and
        // bindListeners uses toolbar and ruleButton.
        initViews();
        loadData();
        bindListeners();
        EventTracker.onPageStart(TrackingKeys.level8Id);
    }

    private void loadData() {
        fetchIntegrationCount();
    }

    private void bindListeners() {
        toolbar.setBackImageClick(this);
        ruleButton.setOnClickListener(this);
        // Registers on the shared WalletManager instance so that an exit touch reaches
        // onPageExitTouch.
        WalletManager.getInstance().setOnPageExitTouchListener(this);
    }

    private void initViews() {
        toolbar = layoutView.findViewById(ViewIds.toolbar);
        toolbar.setTitle("我的积分");

        ruleButton = layoutView.findViewById(ViewIds.ruleButton);
        ThemeApplier.styleImageIcon(ruleButton);

        tabLayout = layoutView.findViewById(ViewIds.tabLayout);
        tabLayout.setIndicatorColor(WalletTheme.color);
        // 在简洁风格下，选择部分为白色字体，未选择部分为透明白色
        if (ThemeApplier.isJaneTheme()) {
            tabLayout.setTextSelectColor(Color.WHITE);
            tabLayout.setTextUnselectColor(0x3fffffff);
        } else {
            tabLayout.setTextSelectColor(WalletTheme.color);
            tabLayout.setTextUnselectColor(0xFF666666);
        }
        viewPager = layoutView.findViewById(ViewIds.viewPager);
        tvCount = layoutView.findViewById(ViewIds.countText);
        ThemeApplier.styleTextColorSecondary(tvCount);
        ThemeApplier.styleImageBackground((ImageView) layoutView.findViewById(ViewIds.integrationIcon));
        // The rank strip gets a theme-specific drawable in the simple theme and a color resource
        // otherwise.
        LinearLayout llRank = layoutView.findViewById(ViewIds.rankLayout);
        if (ThemeApplier.isJaneTheme()) {
            llRank.setBackgroundResource(ResourceIds.simpleThemeRankBackground);
        } else {
            llRank.setBackgroundResource(ColorIds.rankBackground);
        }
        setupViewPager();
    }


    private void setupViewPager() {
        // The child fragment manager makes the four pages belong to this fragment rather than to
        // the activity.
        pagerAdapter = new IntegrationPagerAdapter(getChildFragmentManager(), titles, createFragments());
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 4 covers the three pages beside any current one, so tab
        // switches keep the pages alive instead of recreating them.
        viewPager.setOffscreenPageLimit(4);
        // Called after setAdapter because the tab strip builds its tabs from the pager's adapter
        // and titles.
        tabLayout.setViewPager(viewPager);
        viewPager.setOnPageChangeListener(this);
    }

    private List<androidx.fragment.app.Fragment> createFragments() {
        // A fresh list is built each time the view is created, replacing the field's previous
        // contents.
        fragments = new ArrayList<>();
        fragments.add(new WalletTotalFragment());
        fragments.add(new WalletIncomeFragment());
        fragments.add(new WalletDefrayFragment());
        fragments.add(new WalletExpireFragment());
        return fragments;
    }

    private void fetchIntegrationCount() {
        // A non-empty count such as "120" is shown. A null or empty count hides the text view,
        // because TextUtils.isEmpty treats null as empty.
        MyIntegrationTask.getIntegration(userId, new MyIntegrationTask.MyIntegrationCount() {
            @Override
            public void count(String count) {
                if (!TextUtils.isEmpty(count)) {
                    Logger2.e(TAG, "count: " + count);
                    tvCount.setVisibility(View.VISIBLE);
                    tvCount.setText(count);
                } else {
                    tvCount.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The toolbar's back image was given this listener in bindListeners, so its click arrives
        // here and is matched by the back button id.
        if (v.getId() == ViewIds.backButton) {
            EventTracker.onEvent(TrackingKeys.level8Feature0Id);
            finishActivity();
        } else if (v.getId() == ViewIds.ruleButton) {
            WalletIntegrationRuleFragment fragment = new WalletIntegrationRuleFragment();
            // Replaces the content of the activity's container and adds the change to the back
            // stack, so pressing back returns to this page.
            replaceFragment(ViewIds.fragmentContainer, fragment, _FRAGMENT_ANIM_LEFT, "WalletIntegrationRuleFragment");
        }
    }

    @Override
    public void onPageExitTouch(boolean exitTouch) {
        // Only true closes the page; false is ignored.
        if (exitTouch) {
            finishActivity();
            EventTracker.onEvent(TrackingKeys.level8Feature0Id);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int page) {
        // Pages 0 to 3 map to the All, Income, Expense and Expired tabs, and any other index sends
        // no event.
        if (page == 0) {
            EventTracker.onEvent(TrackingKeys.level8Feature1Id);
        } else if (page == 1) {
            EventTracker.onEvent(TrackingKeys.level8Feature2Id);
        } else if (page == 2) {
            EventTracker.onEvent(TrackingKeys.level8Feature3Id);
        } else if (page == 3) {
            EventTracker.onEvent(TrackingKeys.level8Feature4Id);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
