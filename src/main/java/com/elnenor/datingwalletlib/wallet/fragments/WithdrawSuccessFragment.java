/*
 * Shows the outcome of a submitted withdrawal: the amount, the apply time and a payout account
 * line built from a WithDrawResultBean, with a button back to the wallet home page. onCreateView
 * inflates the layout into rootView. onActivityCreated then runs initViews, initData and
 * initListeners in that order, because the later two steps write to views that the first step
 * looks up.
 */
package com.elnenor.datingwalletlib.wallet.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.dating.wallet.Layouts;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.WalletColors;
import com.elnenor.datingwalletlib.frame.WalletTheme;
import com.elnenor.datingwalletlib.frame.util.NumberFormatter;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.frame.fragment.HallBaseFragment;
import com.elnenor.datingwalletlib.wallet.javebeans.walletwidthdraw.WithDrawResultBean;

/**
 * 提现申请成功页Fragment
 */
@Deprecated
public class WithdrawSuccessFragment extends HallBaseFragment {
    /**
     * Also used as the log tag in initData.
     */
    public static final String TAG = WithdrawSuccessFragment.class.getSimpleName();
    private Button backButton;
    private ImageView successIcon;
    private TextView accountText;
    private TextView amountText;
    private TextView timeText;
    private TextView tipText;
    /**
     * When this is null, or its data is null, initData leaves every text view as the layout
     * defines it.
     */
    private WithDrawResultBean resultBean;
    private View dividerView;
    private WalletToolbar toolbar;
    private View rootView;

    protected void initData() {
        WithDrawResultBean bean = this.resultBean;
        if (bean != null && bean.getData() != null) {
            WithDrawResultBean.DataBean data = this.resultBean.getData();
            // The formatted amount with the 元 suffix appended.
            String amount = NumberFormatter.formatMoney(data.getWithdrawCount()) + "元";
            String tag = WithdrawSuccessFragment.TAG;
            Logger2.e(tag, "initData1: " + data.getWithdrawCount());
            Logger2.e(tag, "initData2: " + amount);
            amountText.setText(amount);
            timeText.setText(data.getApplyDateTime());
            String withdrawType = data.getWithdrawType();
            String withdrawUserName = data.getWithdrawUserName();
            String withdrawAccount = data.getWithdrawAccount();
            // Only the type ALIPAY is turned into the label 支付宝; any other value is shown
            // unchanged.
            String typeName = !TextUtils.isEmpty(withdrawType) && TextUtils.equals(withdrawType, "ALIPAY")
                    ? "支付宝" : withdrawType;
            // For example, type ALIPAY, name N and account A give 支付宝 N(A).
            accountText.setText(typeName + " " + withdrawUserName + "(" + withdrawAccount + ")");
        }
    }

    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the wallet home page rather than to the withdrawal form.
                navigateBackTo(new WalletHomepageFragment());
            }
        });
    }

    protected void initViews() {
        toolbar = rootView.findViewById(ViewIds.wallet_toolbar);
        toolbar.setTitle("申请提现成功");
        // The toolbar's back icon is hidden, so the back button below is the on-screen way out.
        toolbar.setmIvBackVisiable(false);
        backButton = rootView.findViewById(ViewIds.success_back_button);
        WalletTheme.applyEnabledButtonStyle(backButton);
        accountText = rootView.findViewById(ViewIds.success_account);
        amountText = rootView.findViewById(ViewIds.success_amount);
        timeText = rootView.findViewById(ViewIds.success_time);
        successIcon = rootView.findViewById(ViewIds.success_icon);
        WalletTheme.applyIconStyle(successIcon);
        tipText = rootView.findViewById(ViewIds.success_tip);
        tipText.setTextColor(WalletColors.themeColor);
        dividerView = rootView.findViewById(ViewIds.success_divider);
        WalletTheme.applyLineStyle(dividerView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views must be found before initData fills them and before initListeners binds the
        // button.
        initViews();
        initData();
        initListeners();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(Layouts.wallet_fragment_withdraw_success, container, false);
        return rootView;
    }
}
