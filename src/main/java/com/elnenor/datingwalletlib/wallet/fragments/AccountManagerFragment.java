/*
 * Shows the withdrawal account number and holder name that a caller passes in through
 * setAccountData, because the screen makes no request of its own. onCreateView inflates the
 * layout, and onActivityCreated then runs initViews followed by bindListeners. initViews shows a
 * loading view over the content and, when the network is available, fills the info bar 400 ms
 * later; otherwise it shows an offline view whose retry runs setup again. The change button opens
 * a ConfirmDialog, and confirming it swaps that dialog for an AccountDeleteDialog drawn over a
 * blurred screen capture. setAccountData has to run before the delayed fill, or the info bar stays
 * hidden.
 */
package com.elnenor.datingwalletlib.wallet.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.wallet.resources.LayoutIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.frame.fragment.HallBaseFragment;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.frame.util.stats.EventTracker;
import com.elnenor.datingwalletlib.wallet.WalletActivity;
import com.elnenor.datingwalletlib.wallet.constant.TrackingKeys;
import com.elnenor.datingwalletlib.wallet.dialog.AccountDeleteDialog;
import com.elnenor.datingwalletlib.wallet.dialog.ConfirmDialog;
import com.elnenor.datingwalletlib.wallet.javebeans.walletaccount.WalletAccountResultBean;

public class AccountManagerFragment extends HallBaseFragment implements View.OnClickListener, ConfirmDialog.OnActionListener {

    private View rootView;
    private WalletToolbar toolbar;
    private TextView changeButton;
    private TextView accountText;
    private TextView userNameText;
    private LinearLayout infoLayout;
    private LinearLayout contentLayout;

    /**
     * Created on first use in showConfirmDialog and reused after that; onConfirm and onCancel
     * dereference it, so they depend on the dialog having been shown before it calls back.
     */
    private ConfirmDialog confirmDialog;

    //  需要展示数据
    @Nullable
    WalletAccountResultBean.DataBean accountData;

    /**
     * 提现账号删除弹窗
     */
    private void showWithdrawDialog() {
        // The activity is cast to WalletActivity, so this dialog only works when the fragment is
        // hosted by that activity.
        AccountDeleteDialog withdrawDialog = new AccountDeleteDialog(getActivity());
        withdrawDialog.setBackground(captureBlurredScreen());
        withdrawDialog.setActivity((WalletActivity) getActivity());
        withdrawDialog.show();
    }

    /**
     * 确认删除提现账号
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getContext());
        }
        // The listener is set on every show, so the reused dialog always reports back to this
        // fragment.
        confirmDialog.setListener(this);
        confirmDialog.show();
    }

    // 显示账号和用户名，无数据时隐藏信息栏
    protected void fillAccountInfo() {
        // The loading view comes off first, so both the data and no-data branches end without the
        // spinner.
        removeLoadingView(contentLayout);
        if (accountData != null) {
            infoLayout.setVisibility(View.VISIBLE);
            // An empty account or name leaves the TextView's existing text in place rather than
            // clearing it.
            if (!TextUtils.isEmpty(accountData.getWithdrawAccount())) {
                accountText.setText(accountData.getWithdrawAccount());
            }
            if (!TextUtils.isEmpty(accountData.getWithdrawUserName())) {
                userNameText.setText(accountData.getWithdrawUserName());
            }
        } else {
            // Null data hides the whole info bar instead of showing blank fields.
            infoLayout.setVisibility(View.GONE);
        }
    }

    protected void bindListeners() {
        toolbar.setBackImageClick(this);
        changeButton.setOnClickListener(this);
    }

    protected void initViews() {
        toolbar = rootView.findViewById(ViewIds.walletToolbar);
        toolbar.setTitle("提现账号");
        changeButton = rootView.findViewById(ViewIds.changeAccountButton);
        ThemeApplier.styleTextColorPrimary(changeButton);

        accountText = rootView.findViewById(ViewIds.withdrawAccountText);
        userNameText = rootView.findViewById(ViewIds.withdrawUserNameText);
        infoLayout = rootView.findViewById(ViewIds.accountInfoLayout);

        contentLayout = rootView.findViewById(ViewIds.accountContentLayout);
        showLoadingView(contentLayout);
        // The info bar stays hidden until fillAccountInfo decides whether there is data to show.
        infoLayout.setVisibility(View.GONE);
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            //  没有网络接口，数据来自外面传递，这边延时一下，模拟请求数据过程
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fillAccountInfo();
                }
            }, 400);
        } else {
            showNetOffView(contentLayout);
            // Retry repeats the full setup: it finds the views again, shows loading again and
            // re-registers the listeners.
            setOnNetOffClickListener(new OnNetOffClickListener() {
                @Override
                public void onNetOffClick() {
                    initViews();
                    bindListeners();
                }
            });
        }
    }

    // 设置账号数据
    public void setAccountData(WalletAccountResultBean.DataBean data) {
        // Only stores the reference and does not refresh the views, so the data appears only if it
        // is set before the delayed fillAccountInfo runs.
        this.accountData = data;
    }

    /**
     * 确认解绑提现账号
     */
    @Override
    public void onConfirm() {
        EventTracker.trackEvent(TrackingKeys.level12Feature3Id);
        // The confirm dialog is dismissed before the delete dialog opens, so the two never stack.
        confirmDialog.dismiss();

        showWithdrawDialog();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        bindListeners();
    }

    @Override
    public void onCancel() {
        //  再次确认删除，点击取消
        confirmDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The toolbar's back image reports through this same listener, registered via
        // setBackImageClick, and is told apart from the change button by its view id.
        if (v.getId() == ViewIds.toolbarBack) {

            popBackStackSafely();

        } else if (v.getId() == ViewIds.changeAccountButton) {
            EventTracker.trackEvent(TrackingKeys.level12Feature2Id);

            showConfirmDialog();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate( LayoutIds.fragmentAccountManager, container, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseViews();
    }
}
