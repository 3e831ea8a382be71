/*
 * Shows the wallet settings page with the state of certification, pay password and withdraw
 * account, and sends each row's click to the next screen. Every onResume reads the user id and app
 * name from the hosting WalletActivity, binds the views, shows a loading state and, if the network
 * is up, schedules loadSettingStatus on a main-thread handler 300 ms later, while onPause cancels
 * that pending run. loadSettingStatus fills the status texts from a withdraw-setting query, a
 * preference and a phone lookup. It stores certified, passwordSet and phone in fields that onClick
 * and openConfirmCode read later.
 */
package com.elnenor.datingwalletlib.wallet.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.wallet.resources.LayoutIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.certification.fragment.CertificationFragment;
import com.elnenor.datingwalletlib.certification.fragment.CertificationSuccessFragment;
import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.frame.fragment.HallBaseFragment;
import com.elnenor.datingwalletlib.frame.util.DataMasker;
import com.elnenor.datingwalletlib.frame.util.PrefsUtils;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.frame.util.stats.EventTracker;
import com.elnenor.datingwalletlib.frame.util.statusbar.StatusBarHelper;
import com.elnenor.datingwalletlib.frame.toast.ToastHelper;
import com.elnenor.datingwalletlib.password.ConfirmCodeActivity;
import com.elnenor.datingwalletlib.wallet.WalletActivity;
import com.elnenor.datingwalletlib.wallet.constant.SwitchConfig;
import com.elnenor.datingwalletlib.wallet.constant.TrackingKeys;
import com.elnenor.datingwalletlib.wallet.javebeans.walletsetting.SettingResultBean;
import com.elnenor.datingwalletlib.wallet.api.account.BindPhoneLauncher;
import com.elnenor.datingwalletlib.wallet.api.home.PhoneApi;
import com.elnenor.datingwalletlib.wallet.withdraw.WithdrawSetting;

/**
 * Acts as its own click listener; onClick tells the rows apart by view id.
 */
public class WalletSettingFragment extends HallBaseFragment implements View.OnClickListener {

    private View rootView;
    private WalletToolbar      toolbar;
    private RelativeLayout     loadingLayout;
    //certification
    private RelativeLayout     certificationLayout;
    private TextView           certificationStatusText;
    //phone
    private RelativeLayout     phoneLayout;
    private TextView passwordStatusText;
    //账户
    private RelativeLayout     accountLayout;
    private TextView           withdrawStatusText;
    /**
     * Starts false and is refreshed from preferences only when the delayed load runs, so a click
     * before that opens the certification form.
     */
    private boolean            certified;
    /**
     * Updated only when the withdraw-setting response carries data; it is passed on to
     * ConfirmCodeActivity.
     */
    private boolean            passwordSet;
    private boolean            withDrawSet;
    private String             phone;
    private String             userId;
    private String             appName;
    /**
     * Bound to the main looper so the delayed load touches views on the UI thread; onPause drops
     * every pending message on it.
     */
    private final Handler      loadHandler = new Handler(Looper.getMainLooper());

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragmentWalletSetting, container,false);
        // The status bar color is changed only when the Interphoto theme check returns false.
        if (!ThemeApplier.isInterphotoTheme())
        {
            StatusBarHelper.setStatusBarColor(this.getActivity(), -1);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        loadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be a WalletActivity; any other host throws
        // ClassCastException here.
        userId = ((WalletActivity) getActivity()).getWalletUserId();
        appName = ((WalletActivity) getActivity()).getAppName();
        // Views are looked up again and the loading view shown on every resume, so coming back
        // from another screen reloads all statuses.
        initViews();
        setClickListeners();
        EventTracker.trackPageStart(TrackingKeys.walletSettingPage);
        // Must follow initViews, because the offline branch and the delayed load both use
        // loadingLayout.
        loadData();
    }

    protected void loadData() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // If the fragment pauses within the 300 ms, onPause removes this runnable and no
            // request is sent.
            loadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSettingStatus();
                    setClickListeners();
                }
            }, 300);
        } else {
            // Offline, nothing is scheduled and the loading area switches to the net-off view.
            showNetOffView(loadingLayout);
        }
    }

    protected void setClickListeners() {
        toolbar.setBackImageClick(this);
        certificationLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
    }

    protected void initViews() {
        toolbar = (WalletToolbar) rootView.findViewById(ViewIds.settingToolbar);
        toolbar.setTitle("钱包设置");

        loadingLayout = (RelativeLayout) rootView.findViewById(ViewIds.settingContainer);

        certificationLayout = (RelativeLayout) rootView.findViewById(ViewIds.certificationLayout);
        certificationStatusText = (TextView) rootView.findViewById(ViewIds.certificationStatus);

        phoneLayout = (RelativeLayout) rootView.findViewById(ViewIds.payPasswordLayout);
        passwordStatusText = (TextView) rootView.findViewById(ViewIds.payPasswordStatus);

        accountLayout = (RelativeLayout) rootView.findViewById(ViewIds.accountLayout);
        withdrawStatusText = (TextView) rootView.findViewById(ViewIds.withdrawStatus);

        // This loading view stays until the withdraw-setting callback removes it.
        showLoadingView(loadingLayout);
    }

    /**
     * 设置支付密码：已绑定手机号则进入验证码页面，否则先绑定手机号
     */
    private void checkPhoneBinding(String secretKey) {
        // The caller passes SwitchConfig.userId, not the userId field; an empty id does nothing,
        // with no lookup and no screen opened.
        if (!TextUtils.isEmpty(secretKey)) {
             PhoneApi.fetchPhone(secretKey, new PhoneApi.PhoneCallback()
             {
                 @Override
                 public void onPhone(boolean isBindPhone, String telPhone) {
                     Logger2.e("phone", "isBindPhone: " + isBindPhone + " 电话号码  :" + telPhone);
                     // Bound opens the code screen; not bound starts phone binding with the static
                     // SwitchConfig.userId instead, and the code screen is not opened.
                     if (isBindPhone) {
                         if (!TextUtils.isEmpty(telPhone)) phone = DataMasker.maskAccount(telPhone); // the number this lookup answered, if the page's own one has not come yet
                         openConfirmCode();
                     } else {
                         new BindPhoneLauncher().startBindPhone(getActivity(),2, SwitchConfig.userId);
                     }
                 }
             });
        }
    }

    private void openConfirmCode() {
        Bundle bundle = new Bundle();
        // Carries the passwordSet value from the last successful settings load, false if none has
        // arrived yet.
        bundle.putBoolean("DateWalletPassWord", passwordSet);
        // phone holds the masked number of the last lookup that returned a bound, non-empty one.
        bundle.putString("phone", phone);
        bundle.putString("userId", userId);
        bundle.putString("appName", appName);
        openActivityWithData(
                ConfirmCodeActivity.class,
                bundle
        );
    }

    public void loadSettingStatus() {
        // Results come back through callbacks, so the certification text set below can appear
        // before the password and withdraw texts.
        WithdrawSetting.checkWithdrawSetting(userId, "ALIPAY", new WithdrawSetting.JudgeCallback()
        {
            @Override
            public void onResult(SettingResultBean settingResultBean) {
                // The loading view is removed whatever the response; a null bean or null data
                // shows the empty view and leaves passwordSet and withDrawSet unchanged.
                removeLoadingView(loadingLayout);
                if (settingResultBean != null && settingResultBean.getData() != null) {
                    passwordSet = settingResultBean.getData().isPwdCheck();
                    // Example: isPwdCheck() true sets passwordSet true and shows 已设置, false shows
                    // 未设置; the withdraw row follows the same rule below.
                    if (passwordSet) {
                        passwordStatusText.setText("已设置");
                    } else {
                        passwordStatusText.setText("未设置");
                    }
                    withDrawSet = settingResultBean.getData().isWithDrawCheck();
                    if (withDrawSet) {
                        withdrawStatusText.setText("已设置");
                    } else {
                        withdrawStatusText.setText("未设置");
                    }
                } else {
                    showEmptyView(loadingLayout);
                }
            }
        });

        // The certification text comes from the "DateWalletName" preference that a passed
        // certification sets, not from the withdraw-setting response, and is set before that
        // response arrives.
        certified = (Boolean) PrefsUtils.get(getContext(), "DateWalletName", false);
        if (certified) {
            certificationStatusText.setText("已认证");
        } else {
            certificationStatusText.setText("未认证");
        }

        // Looks up the userId field from the activity, while a pay-password click looks up
        // SwitchConfig.userId; whichever answer comes last overwrites phone.
        PhoneApi.fetchPhone(userId, new PhoneApi.PhoneCallback()
        {
            @Override
            public void onPhone(boolean isBindPhone, String telPhone) {
                // A bound account with an empty number, or no binding, leaves phone as it was,
                // possibly null.
                if(isBindPhone && !TextUtils.isEmpty(telPhone))
                    phone = DataMasker.maskAccount(telPhone);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.toolbarBack) {
            EventTracker.trackEvent(TrackingKeys.walletSettingBack);
            navigateBackTo(new WalletHomepageFragment());
        } else if (v.getId() == ViewIds.certificationLayout) {
            // True opens the success screen, false opens the certification form marked as coming
            // from this fragment; both replace fragmentContainer with the same 6661 argument and a
            // tag equal to the class name.
            if (certified) {
                CertificationSuccessFragment fragment = new CertificationSuccessFragment();
                replaceFragment(ViewIds.fragmentContainer, fragment, 6661, "CertificationSuccessFragment");
            } else {
                CertificationFragment fragment = new CertificationFragment();
                fragment.setPreviousFragmentName("WalletSettingFragment");
                replaceFragment(ViewIds.fragmentContainer, fragment, 6661, "CertificationFragment");
            }
        } else if (v.getId() == ViewIds.payPasswordLayout) {
            // Offline, only a toast is shown and no tracking event is sent.
            if(NetworkUtils.isNetworkAvailable(getContext()))
            {
                checkPhoneBinding(SwitchConfig.userId);
                EventTracker.trackEvent(TrackingKeys.walletSettingPayPassword);
            }
            else
            {
                ToastHelper.showToast(getContext(),"当前网络不可用，请稍后再试");
            }
        } else if (v.getId() == ViewIds.accountLayout) {
            EventTracker.trackEvent(TrackingKeys.walletSettingAccount);
            // The account row always opens AccountFragment, whatever withDrawSet holds.
            AccountFragment fragment = new AccountFragment();
            replaceFragment(ViewIds.fragmentContainer, fragment, 6661, "AccountFragment");
        }
    }

}
