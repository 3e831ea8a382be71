/*
 * Screen showing the user's withdrawal account or, when none is bound, an entry for binding one.
 * onActivityCreated sets up the views with both panels hidden under a loading view. If the network
 * is up, it sends a signed GET 400 ms later. Code 200 with a non-empty account shows the account
 * panel, while 30003 or an empty account shows the bind entry. Tapping the bind entry asks
 * PhoneApi whether a phone is bound, then opens the account form, the confirmation screen or the
 * phone binding flow. Tapping the account panel opens AccountManagerFragment over a blurred
 * snapshot.
 */
package com.elnenor.datingwalletlib.wallet.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.resources.ResourceIds2;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.stats.EventTracker;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.frame.fragment.HallBaseFragment;
import com.elnenor.datingwalletlib.frame.toast.ToastHelper;
import com.elnenor.datingwalletlib.wallet.WalletActivity;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.constant.SwitchConfig;
import com.elnenor.datingwalletlib.wallet.constant.TrackingKeys;
import com.elnenor.datingwalletlib.wallet.api.account.BindPhoneLauncher;
import com.elnenor.datingwalletlib.wallet.api.home.PhoneApi;
import com.elnenor.datingwalletlib.wallet.javebeans.walletaccount.WalletAccountResultBean;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class AccountFragment extends HallBaseFragment implements View.OnClickListener {
    public static final String TAG = AccountFragment.class.getSimpleName();
    private View rootView;
    private WalletToolbar toolbar;
    private LinearLayout bindLayout;
    private LinearLayout accountInfoLayout;
    private TextView accountText;
    /**
     * Created on the first tap and reused afterwards; its background and data are refreshed before
     * each show.
     */
    private AccountManagerFragment accountManagerFragment;
    private String userId;
    /**
     * Data from the last successful lookup; it stays null until then and is passed on only when
     * set.
     */
    WalletAccountResultBean.DataBean accountData;
    private boolean hasAccount;
    private String withdrawType = "ALIPAY";
    /**
     * Container in which the base class shows the loading and offline views.
     */
    private FrameLayout loadingContainer2;

    protected void initViews() {
        toolbar = (WalletToolbar) rootView.findViewById(ViewIds.walletToolbar);
        toolbar.setTitle("提现账号");
        bindLayout = (LinearLayout) rootView.findViewById(ViewIds.bindAccountLayout);
        accountInfoLayout = (LinearLayout) rootView.findViewById(ViewIds.accountInfoLayout);
        accountText = (TextView) rootView.findViewById(ViewIds.accountText);

        loadingContainer2 = (FrameLayout) rootView.findViewById(ViewIds.loadingContainer);
        showLoadingView(loadingContainer2);

        // Both panels start hidden, so only the loading view is visible until the lookup decides
        // which panel to show.
        bindLayout.setVisibility(View.GONE);
        accountInfoLayout.setVisibility(View.GONE);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        loadAccountData();
        bindListeners();
    }

    private void checkBindPhone(String secondStr) {
        // An empty id does nothing. With a bound phone, SwitchConfig.enabled chooses between the
        // account form and the confirmation screen. Without one, the phone binding flow starts
        // with argument 1 and the shared user id.
        if (!TextUtils.isEmpty(secondStr)) {
            //校验手机号码
            PhoneApi.fetchPhone(secondStr, new PhoneApi.PhoneCallback() {
                @Override
                public void onPhone(boolean isBindPhone, String content) {
                    Logger2.debug(TAG, "isBindPhone: " + isBindPhone + " 电话号码  :" + content);
                    if (isBindPhone) {
                        if (SwitchConfig.enabled) {
                            HallBaseFragment fragment = new AccountEditCreateFragment();
                            // Tagging the form as opened from ConfirmationFragmentV2 makes its
                            // back arrow pop the back stack instead of building a new screen.
                            fragment.setPreviousFragmentName(ConfirmationFragmentV2.class.getSimpleName());
                            replaceFragment(ViewIds.fragmentContainer, fragment, 6661, "accountEditCreateFragment");
                        } else {
                            HallBaseFragment fragment = new ConfirmationFragmentV2();
                            fragment.setPreviousFragmentName(AccountFragment.class.getSimpleName());
                            replaceFragment(ViewIds.fragmentContainer, fragment, 6661, ConfirmationFragmentV2.class.getSimpleName());
                        }
                    } else {
                        new BindPhoneLauncher().startBindPhone(getActivity(), 1, SwitchConfig.userId);
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View view) {
        // One handler serves the bind entry, the toolbar's back image and the account panel,
        // choosing the branch by view id.
        if (view.getId() == bindLayout.getId()) {
            // Both actions need the network; when offline they only show a toast.
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                EventTracker.trackClick(TrackingKeys.level12Feature1Id);
                checkBindPhone(SwitchConfig.userId);
            } else {
                ToastHelper.showToast(getContext(), "当前网络不可用，请稍后再试");

            }
        } else if (view.getId() == ViewIds.walletSettingButton) {
            navigateBackTo(new WalletSettingFragment());
            EventTracker.trackClick(TrackingKeys.level12Feature0Id);
        } else if (view.getId() == accountInfoLayout.getId()) {
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                if (accountManagerFragment == null) {
                    accountManagerFragment = new AccountManagerFragment();
                }
                // The snapshot is taken on every tap, so the manager screen sits over the current
                // state of this view.
                accountManagerFragment.setBackgroundBitmap(captureBlurredScreen());
                if (accountData != null) accountManagerFragment.setAccountData(accountData);
                replaceFragment(ViewIds.fragmentContainer, accountManagerFragment, 6661, getClass().getSimpleName());
            } else {
                ToastHelper.showToast(getContext(), "当前网络不可用，请稍后再试");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read before the views exist; the cast requires the host to be a WalletActivity.
        userId = ((WalletActivity) getActivity()).getWalletUserId();
        rootView = inflater.inflate(ResourceIds2.accountLayout, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.trackPageShow(TrackingKeys.level12Id);
    }

    private void fetchAccount() {
        // Unlike the create request, the signature is added to the same map and sent as a query
        // parameter together with the signed fields.
        String ts = System.currentTimeMillis() + "";
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(userId))
            params.put("userId", userId);
        params.put("withdrawType", withdrawType);
        params.put("timestamp", ts);
        String sign = RequestSigner.sign(params);
        params.put("sign", sign);
        try {
            HttpClient.getInstance().getWithParams(ApiUrls.withdrawAccountFindUrl, params, new JsonCallback<WalletAccountResultBean>() {
                @Override
                public void onSuccess(WalletAccountResultBean model) {
                    // A null model, or any code other than 200 and 30003, leaves the screen
                    // unchanged, so the loading view stays up.
                    if (null == model) return;
                    int code = model.getCode();

                    switch (code) {
                        case 200:
                            showAccount(model);
                            break;
                        case 30003:
                            showUnbound();
                            break;
                        default:
                            break;
                    }

                }

                @Override
                public void onError(Call call, IOException e) {
                    // A transport failure replaces the loading view with the offline view and
                    // hides both panels.
                    showNetOffView(loadingContainer2);
                    accountInfoLayout.setVisibility(View.GONE);
                    bindLayout.setVisibility(View.GONE);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showAccount(WalletAccountResultBean model) {
        // Besides code 200, the data must be present and isSuccess must be true; otherwise nothing
        // changes.
        if (model != null && model.getData() != null && model.isSuccess()) {
            accountData = model.getData();
            String withdrawAccount = model.getData().getWithdrawAccount();
            // An empty account string is treated the same as code 30003 and shows the bind entry.
            if (!TextUtils.isEmpty(withdrawAccount)) {
                accountText.setText(withdrawAccount);
                hasAccount = true;
                removeLoadingView(loadingContainer2);
                bindLayout.setVisibility(View.GONE);
                accountInfoLayout.setVisibility(View.VISIBLE);
            } else {
                showUnbound();
            }
        }
    }

    private void showUnbound() {
        removeLoadingView(loadingContainer2);
        hasAccount = false;
        accountInfoLayout.setVisibility(View.GONE);
        bindLayout.setVisibility(View.VISIBLE);
    }

    /**
     * When offline, the offline view's click runs initViews, which shows the loading view again,
     * and then retries; this repeats on each tap until the network is available.
     */
    protected void loadAccountData() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // new Handler() uses the looper of the calling thread, here the main thread, so
            // fetchAccount starts there 400 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchAccount();
                }
            }, 400);

        } else {
            showNetOffView(loadingContainer2);
            setOnNetOffClickListener(new OnNetOffClickListener() {
                @Override
                public void onNetOffClick() {
                    initViews();
                    loadAccountData();
                }
            });
        }
    }

    protected void bindListeners() {
        // The fragment handles all three clicks through its own onClick.
        bindLayout.setOnClickListener(this);
        toolbar.setBackImageClick(this);
        accountInfoLayout.setOnClickListener(this);
    }
}
