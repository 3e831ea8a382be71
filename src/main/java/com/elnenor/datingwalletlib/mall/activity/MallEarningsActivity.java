/*
 * Shows a balance passed in through the launching intent above a two-page pager of fragments, and
 * lets the user withdraw the whole balance. onCreate reads the "data" bundle into userId and
 * earnings, finds the views, builds the tabs and pager, shows the formatted balance, then binds
 * clicks. That order matters because showEarnings and bindListeners use views that initViews looks
 * up. Tapping the withdraw area opens a dialog with the amount only when earnings is positive. The
 * dialog's onCancel callback sends the withdrawal request, and a successful reply resets earnings
 * to zero and updates the label.
 */
package com.elnenor.datingwalletlib.mall.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.wallet.lib.LayoutIds;
import app.resources.ViewIds;
import app.mall.api.MallWithdrawApi;

import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.activity.BaseWalletAppCompatActivity;
import com.elnenor.datingwalletlib.frame.util.NumberFormatter;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.statusbar.StatusBarHelper;
import com.elnenor.datingwalletlib.frame.toast.ToastHelper;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.integration.adapter.IntegrationPagerAdapter;
import com.elnenor.datingwalletlib.mall.bean.MallWithdrawBean;
import com.elnenor.datingwalletlib.mall.fragment.EarningsFragment;
import com.elnenor.datingwalletlib.mall.fragment.ExpendFragment;
import com.elnenor.datingwalletlib.wallet.dialog.EarningsWithdrawDialog;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MallEarningsActivity extends BaseWalletAppCompatActivity implements View.OnClickListener, EarningsWithdrawDialog.EarningsWithdrawListener, ViewPager.OnPageChangeListener {

    private WalletToolbar toolbar;
    private LinearLayout withdrawLayout;
    private TextView earningsText;
    private EarningsWithdrawDialog withdrawDialog;
    private String userId;
    /**
     * Balance read from the intent. It decides whether the withdraw tap opens the dialog, and it
     * is set to zero after a successful withdrawal.
     */
    private double earnings;

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private IntegrationPagerAdapter pagerAdapter;
    /**
     * Titles passed to the pager adapter together with the fragment list.
     */
    private String[] tabTitles = {"收益", "支出", "收益", "支出"};

    /**
     * Replaces the fragments field on each call. List order is page order: the earnings page at
     * index 0 and the expend page at index 1.
     */
    private List<Fragment> createFragments() {
        fragments = new ArrayList<>();
        fragments.add(new EarningsFragment());
        fragments.add(new ExpendFragment());
        return fragments;
    }

    /**
     * With a null intent, userId stays null and earnings stays 0, so a withdraw tap shows the
     * zero-balance toast instead of the dialog.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getBundleExtra("data");
            userId = extras.getString("userId");
            earnings = extras.getDouble("earnings");
            Logger2.e("intent", "getIntentParams: " + earnings);
        }
    }

    private void showEarnings() {
        toolbar.setTitle("收益");
        earningsText.setText(NumberFormatter.formatMoney(earnings));
    }

    private void bindListeners() {
        toolbar.setBackImageClick(this);
        withdrawLayout.setOnClickListener(this);
    }

    private void initViews() {
        toolbar =  findViewById(ViewIds.walletToolbar);
        withdrawLayout = findViewById(ViewIds.withdrawLayout);
        earningsText = findViewById(ViewIds.earningsText);
        //tabs
        tabLayout = findViewById(ViewIds.tabLayout);
        // Tab text colours follow the current theme: white and translucent white when dark, dark
        // and light grey otherwise.
        if (ThemeApplier.isDarkTheme()) {
            tabLayout.setTextSelectColor(0xffffffff);
            tabLayout.setTextUnselectColor(0x3fffffff);
        } else {
            tabLayout.setTextSelectColor(0xff333333);
            tabLayout.setTextUnselectColor(0xff999999);
        }
        //viewpager
        viewPager = findViewById(ViewIds.viewPager);
        initViewPager();
    }

    private void initViewPager() {
        pagerAdapter = new IntegrationPagerAdapter(getSupportFragmentManager(), tabTitles, createFragments());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 covers both pages, so neither fragment is torn down when the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setViewPager(viewPager);
        // The page-change callbacks below are empty, so this registration has no effect yet.
        viewPager.setOnPageChangeListener(this);
    }

    private void showWithdrawDialog(double withDrawMoney) {
        String money = NumberFormatter.formatMoney(withDrawMoney);
        Logger2.e("提现", "withDrawMoney: " + money);
        // A new dialog is built on each tap. Its background is a blurred capture of the current
        // screen, and the listener is attached after show().
        withdrawDialog = new EarningsWithdrawDialog(this);
        withdrawDialog.applyBackground(captureBlurredScreen());
        withdrawDialog.setAmount(money);
        withdrawDialog.show();
        withdrawDialog.setOnEarningsWithDrawListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // finish() runs before the back transition is applied.
        if (id == ViewIds.backButton) {//返回
            finish();
            applyBackTransition();
        } else if (id == ViewIds.withdrawLayout) {//提现
            // Zero or negative balances show a toast instead of the dialog.
            if (earnings > 0) {
                showWithdrawDialog(earnings);
            } else {
                ToastHelper.showToast(getApplicationContext(), "可提现余额为0");
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityMallEarnings);
        StatusBarHelper.setStatusBarColor(this, Color.WHITE);
        handleIntent(getIntent());
        initViews();
        showEarnings();
        bindListeners();
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {
        // Requests the whole balance as a string; for example, 12.5 is sent as "12.5". Only a
        // non-null reply with isSuccess true and code 200 counts as success. It then zeroes
        // earnings, so a later tap shows the zero-balance toast. Any other reply leaves the
        // balance unchanged.
        MallWithdrawApi.fetchWithdraw(userId, String.valueOf(earnings), new MallWithdrawApi.WithdrawCallback() {
            @Override
            public void onWithdrawLoaded(MallWithdrawBean withDrawBean) {
                if (withDrawBean != null && withDrawBean.isSuccess() && withDrawBean.getCode() == 200) {
                    Logger2.e("提现", "OnMallWithdrawSuccess: " + withDrawBean.getCode());
                    ToastHelper.showToast(getApplicationContext(), "提现成功");
                    earnings = 0;
                    earningsText.setText(NumberFormatter.formatMoney(earnings));
                } else {
                    ToastHelper.showToast(getApplicationContext(), "提现失败");
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
