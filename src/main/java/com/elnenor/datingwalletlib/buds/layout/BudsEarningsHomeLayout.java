/*
 * Shows the user's earnings screen: a toolbar header and a page-state switcher that shows loading
 * until a signed form POST returns the home figures, then swaps in the content view with
 * withdrawable, un-withdrawn after-tax and total income. The withdrawable amount from that
 * response is kept in withdrawAmount and drives both click actions. The withdraw row hands the
 * formatted amount to the PairCallback with tag 0, and the exchange row with tag 1, each behind a
 * network check and a minimum. onSecondary posts the signed JSON withdrawal for that same amount,
 * and on a 200 result reloads the figures and notifies the RefreshListener.
 */
package com.elnenor.datingwalletlib.buds.layout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.ColorIds;
import app.resources.ResourceIds2;
import app.resources.ViewIds;
import app.callbacks.IndexCallback;
import app.callbacks.dialog.ActionListener;
import app.callbacks.dialog.PairCallback;
import app.callbacks.dialog.RefreshListener;
import app.params.ParamKeys;

import com.elnenor.datingwalletlib.buds.customview.PageStatesSwitchLayout;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_earnings_bill.BudsEarningsHome;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_earnings_bill.BudsEarningsWithdraw;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_earnings_bill.BudsEarningsWithdrawReq;
import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.frame.util.NumberFormatter;
import com.elnenor.datingwalletlib.frame.util.json.JsonUtils;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.frame.toast.ToastHelper;
import com.elnenor.datingwalletlib.frame.util.stats.EventTracker;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.constant.SwitchConfig;
import com.elnenor.datingwalletlib.wallet.constant.TrackingKeys;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class BudsEarningsHomeLayout extends LinearLayout implements View.OnClickListener, ActionListener {
    private WalletToolbar toolbar;
    private View contentView;
    private ImageView helpIcon;
    /**
     * Receives the formatted amount plus an action tag: 0 for withdraw, 1 for exchange.
     */
    private PairCallback withdrawListener;
    private TextView withdrawAmountText;
    private TextView unwithdrawnText;
    private TextView totalIncomeText;
    /**
     * Withdrawable balance from the last shown home response. It is 0.0 until then, so both
     * withdraw and exchange refuse before data arrives.
     */
    private double withdrawAmount;
    private PageStatesSwitchLayout pageSwitcher;
    private TextView withdrawText;
    private IndexCallback viewClickListener;
    private RefreshListener withdrawSuccessListener;
    private TextView titleText;
    private RelativeLayout withdrawLayout;
    private RelativeLayout exchangeLayout;

    public BudsEarningsHomeLayout(@NonNull Context context) {
        this(context, null);
    }

    public BudsEarningsHomeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Inflates the header layout into this view, then appends the state switcher below it, which
     * shows animated loading until data arrives. initViews runs last because it looks up the
     * toolbar that the inflate just added.
     */
    public BudsEarningsHomeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.inflate(context, ResourceIds2.earningsHomeLayout, this);
        pageSwitcher = new PageStatesSwitchLayout(getContext());
        addView(pageSwitcher, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        pageSwitcher.showAnimatedLoading();
        initViews();
    }

    /**
     * The bound is inclusive: 1.00 passes with formatExchange formatting and tag 1, while 0.99
     * shows a toast instead.
     */
    private void exchangeFlowers() {
        if (withdrawAmount >= 1.00) {
            if (withdrawListener != null) {
                withdrawListener.onPairChanged(NumberFormatter.formatExchange(withdrawAmount), 1);
            }
        } else {
            ToastHelper.showToast(getContext(), "花瓣收益需大于1才可兑换哦~");
        }
    }

    /**
     * contentView must be inflated before findViews, which reads most views from it. It is not
     * attached here, only later through pageSwitcher.showContent.
     */
    private void initViews() {
        contentView = LayoutInflater.from(getContext()).inflate(ResourceIds2.earningsContentLayout, this, false);
        findViews();
        bindClickListeners();
        checkNetworkAndLoad();
    }

    /**
     * A null response or null data only toasts and leaves the switcher on loading. Otherwise the
     * content replaces the loading view and withdrawAmount is refreshed, so a reload after a
     * withdrawal updates the amount the next click uses.
     */
    private void showHomeData(BudsEarningsHome home) {
        if (home != null && home.getData() != null) {
            pageSwitcher.showContent(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            BudsEarningsHome.DataBean data = home.getData();
            withdrawAmount = data.getWithrawAmount();
            double totalAmount = data.getTotalIncome();
            double unWithdrawAmount = data.getUnWithrawAmountAfterTax();
            String withdraw = NumberFormatter.format(withdrawAmount);
            withdrawAmountText.setText(withdraw);
            unwithdrawnText.setText(NumberFormatter.format(unWithdrawAmount));
            totalIncomeText.setText(NumberFormatter.format(totalAmount));
        } else {
            Toast.makeText(getContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offline, it shows the switcher's showLoading(0) state and sends no request; nothing here
     * retries when the network comes back.
     */
    private void checkNetworkAndLoad() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            requestHome();
        } else {
            pageSwitcher.showLoading(0);
        }
    }

    /**
     * The back icon, withdraw text, withdraw row, exchange row and help icon all report to
     * onClick.
     */
    private void bindClickListeners() {
        toolbar.setBackImageClick(this);
        withdrawText.setOnClickListener(this);
        withdrawLayout.setOnClickListener(this);
        exchangeLayout.setOnClickListener(this);
        helpIcon.setOnClickListener(this);
    }

    /**
     * toolbar and withdrawText are looked up on this view; the rest come from the detached
     * contentView.
     */
    private void findViews() {
        toolbar = (WalletToolbar) findViewById(ViewIds.toolbar);
        toolbar.setTitle("收益");
        withdrawText = (TextView) findViewById(ViewIds.withdrawText);
        ThemeApplier.styleTextColorPrimary(withdrawText);
        LinearLayout earningsLayout = (LinearLayout) contentView.findViewById(ViewIds.earningsLayout);
        ThemeApplier.styleLinearLayoutAlt(earningsLayout);
        titleText = contentView.findViewById(ViewIds.titleText);
        ThemeApplier.styleTextColorPrimary(titleText);
        withdrawAmountText = (TextView) contentView.findViewById(ViewIds.withdrawAmountText);
        ThemeApplier.styleTextColorSecondary(withdrawAmountText);

        View centerLine = contentView.findViewById(ViewIds.centerLine);
        unwithdrawnText = (TextView) contentView.findViewById(ViewIds.unwithdrawnText);
        TextView unwithdrawTitle = (TextView) contentView.findViewById(ViewIds.unwithdrawTitle);
        View vertLine = contentView.findViewById(ViewIds.vertLine);
        totalIncomeText = (TextView) contentView.findViewById(ViewIds.totalIncomeText);
        TextView unwithdrawAmountTitle = (TextView) contentView.findViewById(ViewIds.totalIncomeTitle);

        // Both branches color the same six views; only the color resources differ.
        if (ThemeApplier.isAlternateTheme()) {
            centerLine.setBackgroundResource(ColorIds.dividerAlt);
            vertLine.setBackgroundResource(ColorIds.dividerAlt);
            unwithdrawTitle.setTextColor(getResources().getColor(ColorIds.labelAlt));
            unwithdrawAmountTitle.setTextColor(getResources().getColor(ColorIds.labelAlt));
            unwithdrawnText.setTextColor(getResources().getColor(ColorIds.valueAlt));
            totalIncomeText.setTextColor(getResources().getColor(ColorIds.valueAlt));
        } else {
            centerLine.setBackgroundResource(ColorIds.dividerDefault);
            vertLine.setBackgroundResource(ColorIds.dividerDefault);
            unwithdrawTitle.setTextColor(getResources().getColor(ColorIds.labelDefault));
            unwithdrawAmountTitle.setTextColor(getResources().getColor(ColorIds.labelDefault));
            unwithdrawnText.setTextColor(getResources().getColor(ColorIds.valueDefault));
            totalIncomeText.setTextColor(getResources().getColor(ColorIds.valueDefault));
        }

        withdrawLayout = (RelativeLayout) contentView.findViewById(ViewIds.withdrawLayout);
        exchangeLayout = (RelativeLayout) contentView.findViewById(ViewIds.exchangeLayout);
        helpIcon = (ImageView) contentView.findViewById(ViewIds.helpIcon);

    }

    /**
     * The sign is computed over timestamp and userId and then added to the same map, so the posted
     * form carries three fields. A response whose isSuccess is false is ignored, which leaves the
     * page on loading.
     */
    private void requestHome() {
        HashMap<String, String> paramsMap = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("userId", ParamKeys.userId);
        String sign = RequestSigner.sign(paramsMap);
        paramsMap.put("sign", sign);
        try {
            HttpClient.getInstance().postForm(ApiUrls.earningsUrl, paramsMap, new JsonCallback<BudsEarningsHome>() {
                @Override
                public void onSuccess(BudsEarningsHome findHome) {
                    if (findHome != null && findHome.isSuccess()) {
                        showHomeData(findHome);
                    }
                }

                // A transport failure only toasts; the switcher state is not changed.
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(getContext(), "数据请求失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Any positive balance passes: 0.01 reaches the listener with tag 0, while 0.0 shows a toast.
     */
    private void withdraw() {
        if (withdrawAmount > 0) {
            if (withdrawListener != null) {
                withdrawListener.onPairChanged(NumberFormatter.format(withdrawAmount), 0);
            }
        } else {
            ToastHelper.showToast(getContext(), "提现余额不足");
        }
    }

    @Override
    public void onPrimary() {

    }

    /**
     * The signature covers five string fields, with withdrawMoney as
     * String.valueOf(withdrawAmount), so 12.5 becomes "12.5". The same timestamp and values are
     * then copied into the JSON body together with that sign.
     */
    @Override
    public void onSecondary() {
        HashMap<String, String> paramsMap = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        paramsMap.put("appSystem", "2");
        paramsMap.put("appChannel", SwitchConfig.appName);
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("userId", ParamKeys.userId);
        paramsMap.put("withdrawMoney", String.valueOf(withdrawAmount));
        String sign = RequestSigner.sign(paramsMap);
        BudsEarningsWithdrawReq budsEarningsWithdrawReq = new BudsEarningsWithdrawReq();
        budsEarningsWithdrawReq.setAppSystem(Integer.valueOf("2"));
        budsEarningsWithdrawReq.setAppChannel(SwitchConfig.appName);
        budsEarningsWithdrawReq.setTimestamp(timestamp);
        budsEarningsWithdrawReq.setUserId(ParamKeys.userId);
        budsEarningsWithdrawReq.setWithdrawMoney(withdrawAmount);
        budsEarningsWithdrawReq.setSign(sign);
        String reqJson = JsonUtils.toJson(budsEarningsWithdrawReq);
        Logger2.logError("BudsToRMBEarningsHomeLa", "onWithdrawConfirmed: reqJson = " + reqJson);
        Logger2.logError("BudsToRMBEarningsHomeLa", "onWithdrawConfirmed: api = " + ApiUrls.socialWithdrawUrl);
        try {
            HttpClient.getInstance().postJson(ApiUrls.socialWithdrawUrl, reqJson, new JsonCallback<BudsEarningsWithdraw>() {
                @Override
                public void onSuccess(BudsEarningsWithdraw earningsWithdraw) {
                    // A reload and notification happen only when isSuccess is true and the code is
                    // 200. A failed result toasts only for code 30036, and any other code passes
                    // silently.
                    if (earningsWithdraw != null) {
                        if (earningsWithdraw.isSuccess()) {
                            if (earningsWithdraw.getCode() == 200) {
                                // 重新获取收益信息
                                requestHome();

                                // 提现成功，通知更新收益页面
                                if (withdrawSuccessListener != null) {
                                    withdrawSuccessListener.onRefresh();
                                }
                            }
                        } else {
                            if (earningsWithdraw.getCode() == 30036) {
                                ToastHelper.showToast(getContext(), "提现失败，用户已提现");
                            }
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    // A transport failure only toasts; neither the figures nor the listener are
                    // touched.
                    Toast.makeText(getContext(), "提现失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back, withdraw-text and help-icon clicks take no branch action here and only reach the index
     * callback below.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.backIcon || id == ViewIds.withdrawText) {

        } else if (id == ViewIds.withdrawLayout) {
            EventTracker.trackEvent(TrackingKeys.level7Feature2Id);
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                withdraw();
            } else {
                ToastHelper.showToast(getContext(), "当前网络不可用，请稍后再试");
            }
        } else if (id == ViewIds.helpIcon) {

        } else if (id == ViewIds.exchangeLayout) {
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                exchangeFlowers();
            } else {
                ToastHelper.showToast(getContext(), "当前网络不可用，请稍后再试");
            }
        }

        // Runs after the branch for every click, so the listener also sees withdraw and exchange
        // clicks.
        if (viewClickListener != null) {
            viewClickListener.onIndexChanged(id);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setIBudsEarningsWithdrawListener(PairCallback listener) {
        this.withdrawListener = listener;
    }

    /**
     * Notified after a withdrawal succeeds, right after the home figures are requested again.
     */
    public void setIBudsWithDrawSuccessListener(RefreshListener listener) {
        this.withdrawSuccessListener = listener;
    }

    public void setIViewOnClickListener(IndexCallback viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    /**
     * Reads userId and appVersion from the "data" bundle extra only to log them. ParamKeys.userId,
     * which the requests use, is not changed here.
     */
    public void setIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("data");
            if (bundle != null) {
                String userId = bundle.getString("userId");
                String appVersion = bundle.getString("appVersion");
                Logger2.logError("BudsToRMBEarningsHomeLa", "setIntent: " + "userId = " + userId + " ; " + "appVersion = " + appVersion);
            }
        }

    }
}
