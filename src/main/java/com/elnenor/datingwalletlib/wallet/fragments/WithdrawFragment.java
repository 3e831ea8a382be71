/*
 * Runs the wallet withdrawal screen: it loads the withdrawal rules from the server, checks the
 * amount the user types against them, asks for confirmation and then posts a signed withdrawal
 * request. findViews shows a loading view and, after a network check and a short delay, fetches
 * the rules. showRules then attaches an ExamineTextWatcher that holds the limits. Each text change
 * re-validates the amount, toggles the submit button and stores the last valid amount in
 * inputAmount, which the local rule checks, the confirmation dialog and the final request all
 * read. The host calls setWithdrawInfo with the account and balance before the rules arrive, and
 * the host activity must be a WalletActivity.
 */
package com.elnenor.datingwalletlib.wallet.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.dating.wallet.Layouts;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.WalletColors;
import com.elnenor.datingwalletlib.frame.WalletTheme;
import com.elnenor.datingwalletlib.frame.util.AmountInputWatcher;
import com.elnenor.datingwalletlib.frame.util.ClickThrottle;
import com.elnenor.datingwalletlib.frame.util.NumberFormatter;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.frame.util.stats.EventTracker;
import app.dialog.ToastUtils;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.frame.fragment.HallBaseFragment;
import com.elnenor.datingwalletlib.wallet.WalletActivity;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.constant.TrackingKeys;
import com.elnenor.datingwalletlib.wallet.dialog.RemainWithdrawDialog;
import com.elnenor.datingwalletlib.wallet.dialog.WithdrawResultDialog2;
import com.elnenor.datingwalletlib.wallet.javebeans.walletResultBean.WithDrawRules;
import com.elnenor.datingwalletlib.wallet.javebeans.walletwidthdraw.WithDrawPostBean;
import com.elnenor.datingwalletlib.wallet.javebeans.walletwidthdraw.WithDrawResultBean;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 提现申请页Fragment
 */
public class WithdrawFragment extends HallBaseFragment implements RemainWithdrawDialog.RemainWithdrawListener {
    /**
     * Available balance passed in through setWithdrawInfo; it is shown as the available amount,
     * copied into the watcher's rules, and used to fill the input when the max button is tapped.
     */
    private double withdrawAmount;
    /**
     * Submit click handler, built on the first non-empty text change and reused for every later
     * change.
     */
    private View.OnClickListener confirmClickListener;
    private ProgressBar progressBar;
    /**
     * Confirmation dialog; onConfirm and onCancel dismiss it only if it is still showing.
     */
    private RemainWithdrawDialog remainDialog;
    private WalletToolbar toolbar;
    private View rootView;
    private EditText amountInput;
    private TextView maxButton;
    private TextView availableAmountText;
    private TextView remainTimesText;
    private TextView tipText;
    private Button submitButton;
    private TextView minAmountText;
    /**
     * The last amount that passed AmountInputWatcher. An edit that fails the check leaves the
     * previous value here.
     */
    private double inputAmount;
    private TextView accountText;
    private String userId;
    private String appName;
    private FrameLayout netOffContainer;
    private LinearLayout rulesLayout;
    /**
     * Payout account label set by setWithdrawInfo; it is shown in the rules view and passed to the
     * confirmation dialog.
     */
    private String withdrawAccount;
    /**
     * Never reassigned in this class, so every withdrawal request sends this type.
     */
    private String withdrawType = "ALIPAY";
    /**
     * Set by enableSubmit and disableSubmit; onTextChanged reads it to decide whether to parse the
     * text into inputAmount.
     */
    private boolean amountValid = false;

    /**
     * 上报提现成功事件
     */
    private void reportWithdrawSuccess(WithDrawResultBean bean) {
        // When the response is not a full success the map stays empty, but the event below is
        // still tracked.
        Map<String, Object> map = new HashMap<>();
        if (bean.isSuccess() && bean.getCode() == 200 && bean.getData() != null) {
            // The amount, the optional apply time and the first-withdraw flag are all stored as
            // strings.
            map.put("withdraw_amount", String.valueOf(NumberFormatter.formatDecimal(bean.getData().getWithdrawCount())));
            if (!TextUtils.isEmpty(bean.getData().getApplyDateTime())) {
                map.put("withdraw_time", bean.getData().getApplyDateTime());
            }
            map.put("first_withdraw", String.valueOf(bean.getData().isFirstFlag()));
        }

        EventTracker.trackEvent(TrackingKeys.withdrawEvent, map);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        try {
            // getContext() or getView() can be null once the fragment is detached; the catch keeps
            // that from crashing the click handler that calls this.
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 申请提现
     */
    private void applyWithdraw(String count) {
        // The callbacks below turn loading off again on failure, on success and on a network
        // error.
        setLoading(true);
        // The same timestamp string is both signed and sent, so the two values match.
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signature is computed over these five fields. The map itself is not sent; only the
        // bean built from the same values plus the signature is posted.
        Map<String, String> params = new HashMap<>();
        params.put("appName", appName);
        params.put("count", "" + count);
        params.put("userId", userId);
        params.put("withdrawType", withdrawType);
        params.put("timestamp", timestamp);
        String sign = RequestSigner.sign(params);
        WithDrawPostBean statisticTimeBean = new WithDrawPostBean(count, appName, userId, withdrawType, sign, timestamp);
        String json = JSON.toJSONString(statisticTimeBean);
        Logger2.e("WithdrawFragment", "applyWithDraw: " + json);
        try {
            HttpClient.getInstance().postJson(ApiUrls.withdrawUrl, json, new JsonCallback<WithDrawResultBean>() {
                @Override
                public void onSuccess(WithDrawResultBean response) {
                    if (response == null) return;
                    // Each failed response maps a server code to a dialog code. The cases that
                    // clear the input make the user type a new amount, which runs validation
                    // again. Unlisted codes fall through to the default dialog.
                    if (!response.isSuccess() || response.getCode() != 200 || response.getData() == null) {
                        switch (response.getCode()) {
                            case 30042:
                                showErrorDialog(412);
                                break;
                            case 30013:
                                showErrorDialog(407);
                                amountInput.setText("");
                                break;
                            case 30009:
                                showErrorDialog(409);
                                amountInput.setText("");
                                break;
                            case 30012:
                                showErrorDialog(408);
                                amountInput.setText("");
                                break;
                            case 30010:
                                showErrorDialog(410);
                                amountInput.setText("");
                                break;
                            case 30011:
                                showErrorDialog(411);
                                amountInput.setText("");
                                break;
                            default:
                                showErrorDialog(406);
                                break;
                        }
                        setLoading(false);
                        return;
                    }
                    // On success the event is tracked and the screen returns to the wallet home
                    // page.
                    reportWithdrawSuccess(response);
                    navigateBackTo(new WalletHomepageFragment());
                    setLoading(false);
                }

                @Override
                public void onError(Call call, IOException e) {
                    // A network failure only hides the spinner; no dialog is shown.
                    setLoading(false);
                    e.printStackTrace();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取提现规则
     */
    private void fetchWithdrawRules() {
        // Signed over the timestamp and, when present, the userId. The signature is then added to
        // the same map, so it is sent alongside those values.
        HashMap<String, String> params = new HashMap<>();
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        if (!TextUtils.isEmpty(userId)) params.put("userId", userId);
        params.put("sign", RequestSigner.sign(params));
        try {
            HttpClient.getInstance().get(ApiUrls.withdrawRuleUrl, params, new JsonCallback<WithDrawRules>() {
                @Override
                public void onSuccess(WithDrawRules response) {
                    if (response == null) return;
                    // Replaces the loading view before the rules are shown.
                    removeLoadingView(netOffContainer);
                    showRules(response);
                }

                @Override
                public void onError(Call call, IOException e) {
                    // Swaps the loading view for the offline view, which has a retry action.
                    showNetOffWithRetry();
                    e.printStackTrace();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置提交按钮的加载状态
     */
    private void setLoading(boolean loading) {
        // While loading, the button text is cleared so that only the progress bar shows. Passing
        // false restores the label.
        if (loading) {
            submitButton.setText("");
            progressBar.setVisibility(View.VISIBLE);
        } else {
            submitButton.setText("提现");
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Checks connectivity first. When online, loading is posted on a Handler bound to the calling
     * thread's looper and delayed by 400 ms. When offline, the offline view appears at once.
     */
    private void loadRulesOrShowNetOff() {
        if (NetworkUtils.isAvailable(getContext())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }, 400L);
        } else {
            showNetOffWithRetry();
        }
    }

    private void showNetOffWithRetry() {
        showNetOffView(netOffContainer);
        setOnNetOffClickListener(new OnNetOffClickListener() {
            @Override
            public void onNetOffClick() {
                // Retrying re-runs findViews, which shows the loading view and calls
                // loadRulesOrShowNetOff again to re-check the network.
                findViews();
                bindClickListeners();
            }
        });
    }

    /**
     * The rules panel becomes visible even when the response is not a success. The fields, limits
     * and watcher are filled only when the code is 200, success is true and data is present.
     */
    private void showRules(WithDrawRules withDrawRules) {
        rulesLayout.setVisibility(View.VISIBLE);
        if (withDrawRules.getCode() == 200 && withDrawRules.isSuccess() && withDrawRules.getData() != null) {
            double maxValue = withDrawRules.getData().getMaxValue();
            double minValue = withDrawRules.getData().getMinValue();
            Logger2.e("WithdrawFragment", "setViewData: " + minValue + " maxValue    :" + maxValue);
            List<Integer> withdrawDays = withDrawRules.getData().getWithdrawDays();
            int remainingTime = withDrawRules.getData().getRemainingTime();
            // Relies on setWithdrawInfo having run before the rules arrive; otherwise the account
            // and balance shown are the field defaults.
            if (!TextUtils.isEmpty(withdrawAccount))
                accountText.setText(withdrawAccount);
            availableAmountText.setText(NumberFormatter.formatMoney(withdrawAmount));
            Logger2.e("WithdrawFragment", "setViewData: " + withdrawAmount);
            // The watcher copies the limits and the current withdrawAmount, so a later
            // setWithdrawInfo call does not reach it.
            ExamineTextWatcher amountInputWatcher = new ExamineTextWatcher(2, amountInput);
            amountInputWatcher.setRules(minValue, maxValue, withdrawAmount, remainingTime, withdrawDays);
            amountInput.addTextChangedListener(amountInputWatcher);
            // A zero or negative count is shown as 0.
            if (remainingTime <= 0) remainTimesText.setText("您今天还有0次提现机会");
            else
                remainTimesText.setText("您今天还有" + remainingTime + "次提现机会");
            minAmountText.setText("单笔金额不低于" + NumberFormatter.formatMoney(minValue) + "元");
        }
    }

    /**
     * Clears loading first because both callers run with loading on: the request callback and the
     * delayed rule check.
     */
    private void showErrorDialog(int errorCode) {
        setLoading(false);
        WithdrawResultDialog2 dialog = new WithdrawResultDialog2(getActivity());
        // The dialog gets a blurred capture of the current screen as its backdrop.
        dialog.applyBackground(captureBlurredScreen());
        dialog.setErrorCode(errorCode);
        dialog.show();
    }

    /**
     * Works like showErrorDialog but also passes the limit and the amount it was compared against,
     * which checkAndWithdraw chooses case by case.
     */
    private void showLimitDialog(int errorCode, double limitAmount, double compareAmount) {
        setLoading(false);
        WithdrawResultDialog2 dialog = new WithdrawResultDialog2(getActivity());
        dialog.applyBackground(captureBlurredScreen());
        dialog.setErrorCode(errorCode);
        dialog.setEarnings(limitAmount);
        dialog.setBalance(compareAmount);
        dialog.show();
    }

    /**
     * 校验输入金额，并据此切换提交按钮状态
     */
    private void checkInput(CharSequence sequence, EditText editText) {
        // A new AmountInputWatcher is created for each change. Its validity callback flips the
        // submit button and amountValid, which onTextChanged reads right after this call.
        new AmountInputWatcher().onAmountChanged(sequence, editText, new AmountInputWatcher.OnValidityListener() {
            @Override
            public void onValidityChanged(boolean valid) {
                if (valid) {
                    enableSubmit();
                } else {
                    disableSubmit();
                }
            }
        });
    }

    private void showConfirmDialog() {
        // Shows the last valid amount, formatted, together with the payout account.
        String amount = NumberFormatter.formatMoney(inputAmount);
        Logger2.e("WithdrawFragment", "withDrawMoney: " + amount);
        remainDialog = new RemainWithdrawDialog(getActivity());
        remainDialog.applyBackground(captureBlurredScreen());
        remainDialog.setWithdrawInfo(amount, withdrawAccount);
        remainDialog.show();
        // This fragment is the listener, so the dialog's buttons call back into onConfirm or
        // onCancel.
        remainDialog.setOnRemainWithDrawListener(this);
    }

    @Override
    public void onCancel() {
        Dialog dialog = remainDialog;
        if (dialog != null && dialog.isShowing()) {
            remainDialog.dismiss();
        }
        // Loading is turned off because checkAndWithdraw switched it on before the confirmation
        // dialog opened.
        setLoading(false);
    }

    /**
     * The flag, the style and the enabled state change together, so amountValid matches what the
     * button shows.
     */
    public void enableSubmit() {
        amountValid = true;
        WalletTheme.applyEnabledButtonStyle(submitButton);
        submitButton.setEnabled(true);
    }

    public void disableSubmit() {
        amountValid = false;
        submitButton.setEnabled(false);
        WalletTheme.applyDisabledButtonStyle(submitButton);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so that findViews can look the views up again on retry.
        rootView = inflater.inflate(Layouts.wallet_fragment_withdraw, container, false);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        EventTracker.trackPage(BaseEvent.Action.END, "提现页", getContext(), BaseEvent.PagerProperty.FRAGMENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        EditText input = this.amountInput;
        if (input != null) {
            // Clearing the input on each resume fires the amount watcher, if one is attached, so
            // the hint and the button state are checked again.
            input.setText("");
        }
        EventTracker.trackPageView(TrackingKeys.withdrawPageShow);
        EventTracker.trackPage(BaseEvent.Action.START, "提现页", getContext(), BaseEvent.PagerProperty.FRAGMENT);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast fails unless the host activity is a WalletActivity.
        userId = ((WalletActivity) getActivity()).getWalletUserId();
        appName = ((WalletActivity) getActivity()).getAppName();
        // findViews sets the toolbar and max button that bindClickListeners uses, and it also
        // starts loading the rules.
        findViews();
        bindClickListeners();
    }

    protected void loadData() {
        fetchWithdrawRules();
    }

    protected void bindClickListeners() {
        toolbar.setBackImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackClick(TrackingKeys.withdrawBackClick);
                onBackPressed();
            }
        });
        maxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackClick(TrackingKeys.withdrawAllClick);
                // Fills in the whole balance. Setting the text runs the watcher, so the button
                // state follows.
                amountInput.setText(NumberFormatter.formatDecimal(withdrawAmount));
                // Moves the cursor to the end of the inserted amount.
                amountInput.setSelection(amountInput.getText().length());
            }
        });
    }

    protected void findViews() {
        toolbar = rootView.findViewById(ViewIds.wallet_toolbar);
        toolbar.setTitle("提现");
        amountInput = rootView.findViewById(ViewIds.input_money);
        WalletTheme.applyInputStyle(amountInput);
        minAmountText = rootView.findViewById(ViewIds.withdraw_min);
        progressBar = rootView.findViewById(ViewIds.withdraw_progress_bar);
        tipText = rootView.findViewById(ViewIds.withdraw_money_tip);
        remainTimesText = rootView.findViewById(ViewIds.withdraw_num);
        accountText = rootView.findViewById(ViewIds.alipay);
        maxButton = rootView.findViewById(ViewIds.withdraw_all);
        maxButton.setTextColor(WalletColors.themeColor);
        availableAmountText = rootView.findViewById(ViewIds.all_money_text);
        submitButton = rootView.findViewById(ViewIds.withdraw_tv);
        // The button starts with the disabled look until the watcher reports a valid amount.
        WalletTheme.applyDisabledButtonStyle(submitButton);
        netOffContainer = rootView.findViewById(ViewIds.net_off);
        rulesLayout = rootView.findViewById(ViewIds.withdraw_rules);
        // The loading view covers netOffContainer until fetchWithdrawRules succeeds or the offline
        // view replaces it.
        showLoadingView(netOffContainer);
        loadRulesOrShowNetOff();
    }

    /**
     * Must be called before the rules arrive, because showRules reads both values once.
     */
    public void setWithdrawInfo(String withdrawAccount, double withdrawAmount) {
        this.withdrawAccount = withdrawAccount;
        this.withdrawAmount = withdrawAmount;
    }

    @Override
    public void onConfirm() {
        Dialog dialog = remainDialog;
        if (dialog != null && dialog.isShowing()) {
            remainDialog.dismiss();
        }
        // String.valueOf on the double gives text such as 100.0 for 100 or 12.5 for 12.5. That
        // string is both signed and posted as the count.
        applyWithdraw(String.valueOf(inputAmount));
    }

    /**
     * 监听金额输入，并在点击提现时按提现规则校验
     */
    public class ExamineTextWatcher implements TextWatcher {
        /**
         * These limits are filled by setRules from the rules response.
         */
        private double maxValue;
        private double minValue;
        private double availableAmount;
        private int remainTimes;
        private List<Integer> withdrawDays;
        private int precision;
        private EditText editText;

        public ExamineTextWatcher(int precision, EditText editText) {
            this.precision = precision;
            this.editText = editText;
        }

        /**
         * Runs the local rule checks in order and stops at the first one that fails. The
         * confirmation dialog opens only when all of them pass.
         */
        private void checkAndWithdraw() {
            // When offline, a toast is shown and loading is never entered.
            if (NetworkUtils.isAvailable(getContext())) {
                setLoading(true);
                // The checks run 100 ms later on the calling thread's looper, with loading already
                // showing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Day of the month, 1 to 31, taken from the device clock and the default
                        // time zone. For example, on the 15th the list must contain 15.
                        int today = Integer.parseInt(new SimpleDateFormat("d")
                                .format(new Date(System.currentTimeMillis())));
                        if (!withdrawDays.contains(today)) {
                            showErrorDialog(404);
                            return;
                        }
                        if (remainTimes <= 0) {
                            showErrorDialog(400);
                            return;
                        }
                        // An amount below the minimum fails here only when the balance covers it.
                        // For example, with min 10, input 5 and balance 3, this check is skipped,
                        // and with max 500 the input later reaches the 405 case because 5 > 3.
                        if (inputAmount < minValue && inputAmount <= availableAmount) {
                            showErrorDialog(401);
                            amountInput.setText("");
                            return;
                        }
                        // An amount over the maximum, with a balance that reaches the maximum. For
                        // example, max 500, balance 1000 and input 600 give 402 with 500 and 1000.
                        if (inputAmount > maxValue && availableAmount >= maxValue) {
                            showLimitDialog(402, maxValue, availableAmount);
                            amountInput.setText("");
                            return;
                        }
                        // An amount over the balance, when the balance is under the maximum. For
                        // example, with max 500 and balance 300, input 600 gives 402 with 500 and
                        // 600, while input 400 gives 405 with 500 and 300.
                        if (inputAmount > availableAmount && availableAmount < maxValue) {
                            if (inputAmount > maxValue) {
                                showLimitDialog(402, maxValue, inputAmount);
                                amountInput.setText("");
                            } else {
                                showLimitDialog(405, maxValue, availableAmount);
                                amountInput.setText("");
                            }
                            return;
                        }
                        showConfirmDialog();
                    }
                }, 100L);
            } else {
                ToastUtils.show(getContext(), "当前网络不可用，请稍后再试");
            }
        }

        /**
         * Called from showRules before the watcher is attached. withdrawDays must be non-null for
         * the day check in checkAndWithdraw.
         */
        public void setRules(double minValue, double maxValue, double availableAmount, int remainTimes, List<Integer> withdrawDays) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.availableAmount = availableAmount;
            this.remainTimes = remainTimes;
            this.withdrawDays = withdrawDays;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The minimum-amount hint is hidden while any text is present.
            if (s.toString().length() > 0) {
                minAmountText.setVisibility(View.GONE);
            } else {
                minAmountText.setVisibility(View.VISIBLE);
            }
            checkInput(s, editText);
            // Parses only text the validity check accepted; otherwise inputAmount keeps its
            // previous value.
            if (amountValid && !TextUtils.isEmpty(editText.getText().toString())) {
                inputAmount = Double.parseDouble(editText.getText().toString());
                Logger2.e("ExamineTextWatcher", "onTextChanged: " + inputAmount);
            }
            // The submit button gets its handler only after the first non-empty text; the same
            // listener instance is reused on later changes.
            if (!TextUtils.isEmpty(s.toString())) {
                if (confirmClickListener == null) {
                    confirmClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ClickThrottle drops rapid repeat taps before tracking and checking.
                            if (ClickThrottle.allowClick()) {
                                EventTracker.trackSensorEvent(TrackingKeys.confirmWithdrawId,
                                        TrackingKeys.confirmWithdrawName);
                                EventTracker.trackClick(TrackingKeys.withdrawConfirmClick);
                                checkAndWithdraw();
                                // The keyboard is hidden right after the checks are scheduled; the
                                // checks themselves run after the 100 ms delay.
                                hideKeyboard();
                            }
                        }
                    };
                }
                submitButton.setOnClickListener(confirmClickListener);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }
}
