/*
 * Shows the wallet balance and sends a tap on the withdraw row either to the withdraw screen or to
 * a phone-binding dialog. Each onResume reads the user ID from the hosting WalletActivity.
 * initViews then finds the views, hides the balance block, shows a loading view and, after a
 * network check, calls loadData. loadData starts two requests, one for the balance and one for the
 * bound withdraw account. Their results land in balance, withdrawAccount and hasWithdrawAccount,
 * which onClick and openWithdraw read later. With no network, a net-off view is shown, and tapping
 * it reruns initViews and bindListeners.
 */
package com.elnenor.datingwalletlib.wallet.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.WalletTheme;
import com.elnenor.datingwalletlib.frame.WalletType;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.frame.fragment.HallBaseFragment;
import com.elnenor.datingwalletlib.frame.util.ClickThrottle;
import com.elnenor.datingwalletlib.frame.util.NumberFormatter;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.frame.util.stats.EventTracker;
import com.elnenor.datingwalletlib.frame.util.statusbar.StatusBarHelper;
import com.elnenor.datingwalletlib.wallet.WalletActivity;
import com.elnenor.datingwalletlib.wallet.dialog.BindPhoneDialog;
import com.elnenor.datingwalletlib.wallet.javebeans.walletaccount.WalletAccountResultBean;
import com.elnenor.datingwalletlib.wallet.api.account.Withdraw;
import com.elnenor.datingwalletlib.wallet.api.home.BalanceApi;
import com.elnenor.datingwalletlib.wallet.constant.TrackingKeys;
import com.elnenor.datingwalletlib.wallet.constant.TrackingPages;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

/**
 * 钱包余额页
 */
public class RemainingFragment extends HallBaseFragment implements View.OnClickListener {

    // region 常量与变量

    /** 支付渠道 */
    private static String payChannel = "ALIPAY";

    // 控件
    private WalletToolbar toolbar;
    private RelativeLayout withdrawLayout;
    private TextView unitView;
    private TextView amountView;
    private LinearLayout bottomLayout;
    private LinearLayout balanceLayout;
    private RelativeLayout contentLayout;
    private View rootView;

    // 数据
    /** 用户ID */
    private String userId;
    /** 余额 */
    private double balance;
    /**
     * appName and appVersion are filled from WalletActivity in onActivityCreated.
     */
    private String appName;
    private String appVersion;
    /** 是否绑定提现 */
    private boolean hasWithdrawAccount = false;
    /**
     * Set only from a code-200 account result that carries data. When non-empty, it is handed to
     * WithdrawFragment together with the current balance.
     */
    private String withdrawAccount;

    // endregion

    // region 数据加载
    private void loadBalance() {
        // The balance callback and the account callback both remove the loading view and show the
        // balance block, so whichever arrives first reveals it.
        BalanceApi.queryRemainBalance(userId, new BalanceApi.BalanceCallback() {
            @Override
            public void onBalanceLoaded(double balanceValue) {
                removeLoadingView(contentLayout);
                balanceLayout.setVisibility(View.VISIBLE);
                // 更新余额
                balance = balanceValue;
                amountView.setText(NumberFormatter.formatMoney(balanceValue));
            }
        });
    }

    /** 跳转到提现页面 */
    private void openWithdraw() {
        EventTracker.trackEvent(TrackingPages.alipayWithdrawKey,TrackingPages.alipayWithdrawId);
        EventTracker.trackClick(TrackingKeys.level2Feature1Id);
        WithdrawFragment walletWithdrawFragment = new WithdrawFragment();
        // When the account string is null or empty, WithdrawFragment is opened without
        // setWithdrawInfo being called.
        if (!TextUtils.isEmpty(withdrawAccount)) {
            walletWithdrawFragment.setWithdrawInfo(withdrawAccount, balance);
        }
        replaceFragment(ViewIds.fragmentContainer, walletWithdrawFragment, 6661, "WithdrawFragment");
    }

    /**
     * 查询是否绑定提现账户
     */
    private void loadWithdrawAccount() {
        Withdraw.withdraw(userId, payChannel, new Withdraw.WithdrawCallback() {
            @Override
            public void onWithdrawResult(WalletAccountResultBean walletAccountResultBean) {
                // A null result returns before the loading view is removed, so the view stays
                // unless the balance callback removes it.
                if (walletAccountResultBean == null)
                    return;
                removeLoadingView(contentLayout);
                balanceLayout.setVisibility(View.VISIBLE);
                // Only codes 200 and 30003 change the flag; any other code leaves
                // hasWithdrawAccount as it was. Under 200, the flag becomes true only for a
                // non-empty account. An empty account keeps whatever value the flag held before.
                switch (walletAccountResultBean.getCode()) {
                    case 200:
                        if (walletAccountResultBean.getData() != null) {
                            withdrawAccount = walletAccountResultBean.getData().getWithdrawAccount();
                        }
                        if (!TextUtils.isEmpty(withdrawAccount)) {
                            hasWithdrawAccount = true;
                        }
                        break;
                    case 30003:
                        hasWithdrawAccount = false;
                        break;
                }
            }
        });
    }

    /** 如果网络可用则延迟get，否则展示断网 */
    private void loadDataWithRetry() {
        // With a network, loadData runs 400 ms later on a Handler bound to the calling thread's
        // looper. Without one, the net-off view covers the content.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }, 400);
        } else {
            showNetOffView(contentLayout);
            setOnNetOffClickListener(new OnNetOffClickListener() {
                @Override
                public void onNetOffClick() {
                    // Rerunning initViews shows the loading view and calls loadDataWithRetry
                    // again, so each tap checks the network again before retrying.
                    initViews();
                    bindListeners();
                }
            });
        }
    }

    /** 展示bindphone dialog */
    private void showVerifyDialog() {
        EventTracker.trackClick(TrackingKeys.level2Feature2Id);
        // The dialog gets a blurred screen capture as its background and this class's simple name
        // as its withdraw type. The host is cast to WalletActivity, so it must be one.
        BindPhoneDialog verifyDialog = new BindPhoneDialog(getActivity());
        verifyDialog.setBackground(captureBlurredScreen());
        verifyDialog.setWithdrawType(RemainingFragment.class.getSimpleName());
        verifyDialog.setActivity((WalletActivity) getActivity());
        verifyDialog.show();
    }

    // endregion

    // region 初始化

    protected void loadData() {
        // Both requests start back to back, and nothing orders their callbacks relative to each
        // other.
        loadBalance();
        loadWithdrawAccount();
    }

    protected void bindListeners() {
        // The toolbar back image and the withdraw row share this fragment's onClick, which tells
        // them apart by view ID.
        toolbar.setBackImageClick(this);
        withdrawLayout.setOnClickListener(this);
    }

    /** 初始化布局以及控件 */
    protected void initViews() {
        toolbar = rootView.findViewById(ViewIds.remainingToolbar);
        toolbar.setTitle("");
        withdrawLayout = rootView.findViewById(ViewIds.withdrawLayout);
        unitView = rootView.findViewById(ViewIds.balanceUnitText);
        amountView = rootView.findViewById(ViewIds.balanceAmountText);
        // This wallet type gets white text on both labels; every other type takes primary and
        // secondary text colors from ThemeApplier.
        if (WalletTheme.currentType == WalletType.CAMHOMME) {
            unitView.setTextColor(Color.WHITE);
            amountView.setTextColor(Color.WHITE);
        } else {
            ThemeApplier.styleTextColorPrimary(unitView);
            ThemeApplier.styleTextColorSecondary(amountView);
        }
        balanceLayout = rootView.findViewById(ViewIds.balanceLayout);
        contentLayout = rootView.findViewById(ViewIds.remainingContentLayout);
        bottomLayout = rootView.findViewById(ViewIds.remainingBottomLayout);
        ThemeApplier.styleLinearBackground(bottomLayout);
        // The balance block stays hidden until a load callback makes it visible.
        balanceLayout.setVisibility(View.GONE);
        showLoadingView(contentLayout);
        loadDataWithRetry();

    }

    /** 获取Activity携带的数据 */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both casts throw ClassCastException if the host is not a WalletActivity.
        appName = ((WalletActivity) getActivity()).getAppName();
        appVersion = ((WalletActivity) getActivity()).getAppVersion();
    }

    // endregion

    // region 事件

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        if (clickId == ViewIds.toolbarBackImage) {
            EventTracker.trackClick(TrackingKeys.level2Feature0Id);
            WalletHomepageFragment walletHomepageFragment = new WalletHomepageFragment();
            // A new WalletHomepageFragment instance is passed to navigateBackTo on each back tap.
            navigateBackTo(walletHomepageFragment);
        } else if (clickId ==ViewIds.withdrawLayout) {

            // ClickThrottle.allowClick drops rapid repeat taps. A tap that passes opens the
            // withdraw screen if an account is bound, and the phone-binding dialog otherwise.
            if (ClickThrottle.allowClick()) {
                if (hasWithdrawAccount) {
                    openWithdraw();
                } else {
                    showVerifyDialog();
                }
            }
        }
    }

    // endregion

    // region 生命周期

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated afresh on every call without being attached to the container. The
        // status bar is set to white unless isInterphotoTheme is true.
        rootView = inflater.inflate(LayoutIds.fragmentRemaining, container, false);
        if (!ThemeApplier.isInterphotoTheme()) {
            StatusBarHelper.setStatusBarColor(getActivity(), Color.WHITE);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The END event here pairs with the START event in onResume and brackets the time the page
        // is visible.
        EventTracker.trackFragment(BaseEvent.Action.END,"", getContext(), BaseEvent.PagerProperty.FRAGMENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user ID is read before initViews because the loads it starts need it. Since
        // initViews runs on every resume, returning to this page repeats both requests.
        userId = ((WalletActivity) getActivity()).getWalletUserId();
        initViews();
        bindListeners();
        EventTracker.trackAppear(TrackingKeys.level2Id);
        EventTracker.trackFragment(BaseEvent.Action.START,"",getContext(), BaseEvent.PagerProperty.FRAGMENT);
    }
    // endregion
}
