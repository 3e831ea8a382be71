/*
 * Verifies the user by SMS code before moving on to AccountEditCreateFragment. onViewCreated runs
 * initViews, initTextWatcher and bindListeners in that order. When the network is up, initViews
 * calls initData, which reads the user id and app channel from WalletActivity, looks up the bound
 * phone through PhoneApi, and saves previousFragmentName in preferences. The get-code button
 * starts a 120-second countdown and posts a signed send request. The next button, which is enabled
 * only while the input has text, posts the signed code for validation; a 200 result opens the edit
 * fragment, and any other result shows an error dialog and clears the input. onResume reads the
 * saved tag back, and back navigation uses it to choose between AccountFragment and
 * RemainingFragment.
 */
package com.elnenor.datingwalletlib.wallet.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.resources.ColorIds;
import app.wallet.resources.LayoutIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.WalletTheme;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.frame.fragment.HallBaseFragment;
import com.elnenor.datingwalletlib.frame.util.PrefsUtils;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.frame.util.stats.EventTracker;
import com.elnenor.datingwalletlib.wallet.WalletActivity;
import com.elnenor.datingwalletlib.wallet.api.home.PhoneApi;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.constant.TrackingKeys;
import com.elnenor.datingwalletlib.wallet.dialog.WithdrawResultDialog2;
import com.elnenor.datingwalletlib.wallet.dialog.WithdrawResultDialog;
import com.elnenor.datingwalletlib.wallet.javebeans.walletverificationcode.postBean.ConfirmVerificationPostBean;
import com.elnenor.datingwalletlib.wallet.javebeans.walletverificationcode.postBean.VerificationPostBean;
import com.elnenor.datingwalletlib.wallet.javebeans.walletverificationcode.resultBean.VerificationCodeResultBean;
import com.elnenor.datingwalletlib.wallet.javebeans.walletverificationcode.resultBean.VerificationConfirmResultBean;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class ConfirmationFragmentV2 extends HallBaseFragment implements View.OnClickListener {

    /**
     * Log tag, taken from the simple class name.
     */
    public static final String TAG = ConfirmationFragmentV2.class.getSimpleName();

    //数据相关
    private String userId;
    private String appChannel;
    private String boundPhone;//绑定的电话号码
    /**
     * Filled in onResume from preferences, defaulting to "RemainingFragment", and compared against
     * AccountFragment's simple name when the user goes back.
     */
    private String preFragmentTag;

    private View rootView;
    private TextView phoneText;
    private TextView codeHintText;
    private EditText codeInput;
    private Button nextButton;
    /**
     * Built once, lazily, inside the text watcher and then reused on every enable.
     */
    private View.OnClickListener nextClickListener;
    private TextView resendButton;
    private TextWatcher inputWatcher;
    private ProgressBar loadingBar;
    private WalletToolbar toolbar;
    private Resources resources;

    /**
     * Runs for 120000 ms and ticks every 1000 ms. Integer division turns the remaining
     * milliseconds into whole seconds, so 119400 ms shows as 119. onFinish passes 0, which makes
     * updateCountdown re-enable the button.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(120000L, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            updateCountdown((int) (millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            updateCountdown(0);
        }
    };
    private RelativeLayout phoneLayout;

    /**
     * 校验输入的验证码
     */
    private void submitCode() {
        // Loading is switched on before the empty check; the empty branch turns it off again
        // through showVerifyErrorDialog.
        setLoading(true);
        String code = codeInput.getText().toString().trim();
        if (!TextUtils.isEmpty(code)) {
            //生成签名
            String timestamp = String.valueOf(System.currentTimeMillis());
            HashMap<String, String> map = new HashMap<>();
            map.put("appChannel", appChannel);
            map.put("verifyCode", code);
            map.put("userId", userId);
            map.put("timestamp", timestamp);
            // The signature covers appChannel, verifyCode, userId and timestamp.
            String sign = RequestSigner.sign(map);
            String json = JSON.toJSONString(new ConfirmVerificationPostBean(userId, code, appChannel, sign, timestamp));
            Logger2.e(TAG, "confirmIsCorrect: " + json);
            try {
                HttpClient.getInstance().postJson(ApiUrls.validateVerifyCodeUrl, json, new JsonCallback<VerificationConfirmResultBean>() {
                    @Override
                    public void onError(Call call, IOException e) {
                        Logger2.e(TAG, e.toString());
                        // On a network error the button label comes back and a toast is shown; the
                        // typed code is kept.
                        setLoading(false);
                        Toast.makeText(getContext(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(VerificationConfirmResultBean bean) {
                        if (bean == null) {
                            return;
                        }
                        int resultCode = bean.getCode();
                        // Each known result code is passed as a different number to one of the two
                        // error dialogs; any code not listed is handled the same way as 50125.
                        switch (resultCode) {
                            case 200:
                                //验证验证码成功，跳转
                                goToAccountEdit();
                                break;
                            case 50124://没有点击获取验证码，输入的无效验证码，请先点击获取验证码
                                showVerifyErrorDialog(604);
                                Logger2.e(TAG, "onSuccess: 没有点击获取验证码，输入的无效验证码，请先点击获取验证码");

                                break;
                            case 50125://验证码错误，请重新输入正确的验证码
                                showVerifyErrorDialog(606);
                                Logger2.e(TAG, "onSuccess: 验证码错误，请重新输入正确的验证码");
                                break;
                            case 50127://短信验证码已过期\n请重新获取
                                showLimitErrorDialog(417);
                                Logger2.e(TAG, "onSuccess: 短信验证码已过期\n请重新获取");
                                break;
                            default://验证码错误，请重新输入正确的验证码
                                showVerifyErrorDialog(606);
                                Logger2.e(TAG, "onSuccess: 验证码错误，请重新输入正确的验证码");
                                break;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();


            }
        } else {
            // For empty input, error dialog 605 is shown and the field is cleared, which also
            // re-disables the next button through the watcher.
            showVerifyErrorDialog(605);
            codeInput.setText("");
        }
    }

    /**
     * 取消倒计时，重新设置请求验证码的按钮为可用
     */
    private void resetResendButton() {

        // Cancelling the timer first stops any later onTick from overwriting the restored label.
        // This runs on back, on view destruction and on each send failure.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (resendButton != null) {
            resendButton.setEnabled(true);
            // This assigns the field, unlike the local variable of the same name in
            // updateCountdown.
            resources = getResources();
            if (resources != null) {
                resendButton.setTextColor(WalletTheme.color);
                resendButton.setText("获取验证码");
            }
        }

    }

    /**
     * 验证用户是否绑定手机号
     *
     * @param id 用户id
     */
    private void checkBindPhone(String id) {
        // An empty id shows a toast and stops, so PhoneApi is never asked.
        if (TextUtils.isEmpty(id)) {
            Toast.makeText(getContext(), "数据获取异常...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(id)) {
            PhoneApi.fetchPhone(id, new PhoneApi.PhoneCallback() {
                @Override
                public void onPhone(boolean isBindPhone, String phoneNum) {
                    Logger2.e(TAG, "isBindPhone: " + isBindPhone + " 电话号码  :" + phoneNum);
                    // Only a bound phone with a non-empty number replaces the loading view with
                    // the number; a phone that is not bound only clears boundPhone.
                    if (isBindPhone) {
                        if (!TextUtils.isEmpty(phoneNum)) {
                            boundPhone = phoneNum;
                            showBoundPhone();
                        }
                    } else {
                        boundPhone = "";
                    }
                }
            });
        }
    }

    private void initTextWatcher() {
        inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The hint text shows only while the field is empty.
                if (TextUtils.isEmpty(s)) {
                    codeHintText.setVisibility(View.VISIBLE);
                } else {
                    codeHintText.setVisibility(View.GONE);
                }
                // Non-empty input enables the next button with the alternate background and
                // attaches the shared listener; empty input disables it and restores the default
                // background.
                if (codeInput.getText().length() > 0) {
                    ThemeApplier.styleButtonBackgroundAlt(nextButton);
                    nextButton.setEnabled(true);
                    if (nextClickListener == null) {
                        nextClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Network availability is checked at click time, so going offline
                                // after typing gives a toast instead of a request.
                                if (NetworkUtils.isNetworkAvailable(getContext())) {
                                    EventTracker.trackEvent(TrackingKeys.level3Feature2Id);
                                    submitCode();
                                } else {
                                    Toast.makeText(ConfirmationFragmentV2.this.getActivity(), "当前网络不可用，请稍后再试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                    }
                    nextButton.setOnClickListener(nextClickListener);
                } else {
                    nextButton.setEnabled(false);
                    ThemeApplier.styleButtonBackground(nextButton);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    //切换下一步按钮的加载状态
    private void setLoading(boolean isLoading) {
        // The button label is cleared while the progress bar shows, and "下一步" is restored when
        // loading ends.
        if (isLoading) {
            nextButton.setText("");
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            nextButton.setText("下一步");
            loadingBar.setVisibility(View.GONE);
        }
    }

    //根据倒计时更新当前界面
    private void updateCountdown(int time) {
        // Every call shows "Ns" in the countdown colour and disables the button; for time 0, the
        // block below then overrides this with an enabled button, the theme colour and "重新获取".
        if (resendButton != null) {
            resendButton.setText(time + "s");

            Resources resources = getResources();
            if (resources != null) {
                resendButton.setTextColor(resources.getColor(ColorIds.countdownText));
            }
            resendButton.setEnabled(false);
        }
        if (time == 0) {
            if (resendButton != null) {
                resendButton.setEnabled(true);
                if (getResources() != null) {
                    resendButton.setTextColor(WalletTheme.color);
                }
                resendButton.setText("重新获取");
            }
        }
    }

    private void showBoundPhone() {
        removeLoadingView(phoneLayout);
        // A null or empty number both produce an empty field.
        if (!TextUtils.isEmpty(boundPhone)) {
            phoneText.setText(boundPhone);
        } else {
            phoneText.setText("");
        }
    }

    /**
     * Both error dialogs end loading and clear the input first; they differ only in the dialog
     * class and in how the blurred background is applied.
     */
    private void showVerifyErrorDialog(int code) {
        setLoading(false);
        codeInput.setText("");
        WithdrawResultDialog dialog = new WithdrawResultDialog(getActivity());
        dialog.setErrorCode(code);
        dialog.setBackground(captureBlurredScreen());
        dialog.show();
    }

    private void showLimitErrorDialog(int code) {
        setLoading(false);
        codeInput.setText("");
        WithdrawResultDialog2 dialog = new WithdrawResultDialog2(getActivity());
        dialog.setErrorCode(code);
        dialog.applyBackground(captureBlurredScreen());
        dialog.show();
    }

    private void goToAccountEdit() {
        AccountEditCreateFragment fragment = new AccountEditCreateFragment();
        // This class's simple name is handed to the next fragment as its predecessor.
        fragment.setPreviousFragmentName(ConfirmationFragmentV2.class.getSimpleName());

        replaceFragment(ViewIds.fragmentContainer, fragment, 6661,
                "accountEditCreateFragment");
    }


    protected void initData() {
        // The host activity must be a WalletActivity, because both values are read through this
        // cast.
        userId = ((WalletActivity) getActivity()).getWalletUserId();
        appChannel = ((WalletActivity) getActivity()).getAppName();
        if (!TextUtils.isEmpty(userId)) {
            checkBindPhone(userId);//根据userid 获取绑定的手机号码
        }
        // previousFragmentName is inherited. It is saved under "preFragmentTag" so that onResume
        // can restore it into preFragmentTag.
        if (!TextUtils.isEmpty(previousFragmentName)) {
            PrefsUtils.putString(getContext(), "preFragmentTag", previousFragmentName);
            Logger2.e(TAG, "initData: " + previousFragmentName);
        }

    }


    protected void bindListeners() {
        resendButton.setOnClickListener(this);
        toolbar.setBackImageClick(this);

        // inputWatcher must already exist here; onViewCreated guarantees this by calling
        // initTextWatcher just before bindListeners.
        codeInput.addTextChangedListener(inputWatcher);
    }


    protected void initViews() {
        phoneLayout = rootView.findViewById(ViewIds.phoneLayout);
        phoneText = rootView.findViewById(ViewIds.phoneText);
        codeInput = rootView.findViewById(ViewIds.codeInput);

        codeHintText = rootView.findViewById(ViewIds.codeHintText);
        ThemeApplier.styleCursor(codeInput);
        codeInput.setTextColor(0xff333333);
        resendButton = rootView.findViewById(ViewIds.getCodeButton);
        resendButton.setTextColor(WalletTheme.color);

        nextButton = rootView.findViewById(ViewIds.nextButton);
        ThemeApplier.styleButtonBackground(nextButton);
        loadingBar = rootView.findViewById(ViewIds.loadingProgress);
        showLoadingView(phoneLayout);
        toolbar = rootView.findViewById(ViewIds.walletToolbar);
        toolbar.setTitle("验证手机");

        // The watcher only reacts to later changes, so the initial disabled state has to be set
        // explicitly here.
        if (codeInput.getText().length() == 0) {
            nextButton.setEnabled(false);

            ThemeApplier.styleButtonBackground(nextButton);
        }
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            initData();
        } else {
            showNetOffView(phoneLayout);
            // Retry reruns initViews only; the listeners attached earlier stay on the same view
            // instances.
            setOnNetOffClickListener(new OnNetOffClickListener() {
                @Override
                public void onNetOffClick() {
                    initViews();
                }
            });
        }
    }




    @Override
    public void onClick(final View v) {

        if (v.getId() == ViewIds.getCodeButton) {
            EventTracker.trackEvent(TrackingKeys.level3Feature1Id);
            // The countdown starts before the network check, and the offline branch undoes it
            // through resetResendButton.
            countDownTimer.start();
            updateCountdown(120);
            resendButton.setTextColor(getResources().getColor(ColorIds.countdownText));
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), "当前网络不可用，请稍后再试", Toast.LENGTH_SHORT).show();
                resetResendButton();
            } else {
                //发送验证码
                //生成签名
                String timestamp = String.valueOf(System.currentTimeMillis());
                HashMap<String, String> map = new HashMap<>();
                map.put("userId", userId);
                map.put("userId", userId);
                map.put("appChannel", appChannel);
                map.put("timestamp", timestamp);
                // The signature covers userId, appChannel and timestamp.
                String sign = RequestSigner.sign(map);
                Logger2.debug("AccountEditCreateFragment", "sign = " + sign);
                String json = JSON.toJSONString(new VerificationPostBean(userId, appChannel, sign, timestamp));
                try {
                    HttpClient.getInstance().postJson(ApiUrls.sendVerifyCodeUrl, json, new JsonCallback<VerificationCodeResultBean>() {
                        @Override
                        public void onError(Call call, IOException e) {
                            Toast.makeText(getContext(), "网络异常，验证码获取失败", Toast.LENGTH_SHORT).show();
                            resetResendButton();
                        }

                        @Override
                        public void onSuccess(VerificationCodeResultBean bean) {
                            if (bean == null) {
                                return;
                            }
                            int code = bean.getCode();
                            Logger2.e(TAG, "verificationCode1" + "    :" + code);
                            switch (code) {
                                // 100008 shows limit dialog 415 and frees the button. A 200 result
                                // leaves the countdown running, and in test mode it shows the
                                // returned code in a toast. Any other code shows a toast and frees
                                // the button.
                                case 100008:
                                    showLimitErrorDialog(415);
                                    resetResendButton();
                                    Logger2.e(TAG, "onSuccess: 今天验证码发送数量已满，请明日再试！");
                                    break;
                                case 200:
                                    String verificationCode = bean.getData();
                                    if (ApiUrls.testMode) {
                                        Toast.makeText(ConfirmationFragmentV2.this.getActivity(), "验证码" + verificationCode, Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                default:
                                    Toast.makeText(getContext(), "验证码获取失败，请稍后再试", Toast.LENGTH_SHORT).show();
                                    resetResendButton();
                                    break;
                            }

                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    resetResendButton();
                }

            }
        } else if (v.getId() == ViewIds.toolbarBack) {//返回
            // The countdown is cancelled before leaving so the timer does not keep updating this
            // screen.
            resetResendButton();
            EventTracker.trackEvent(TrackingKeys.level3Feature0Id);
            // Only a saved tag equal to AccountFragment's simple name goes back there; any other
            // value, including the "RemainingFragment" default, goes back to RemainingFragment.
            if (TextUtils.equals(preFragmentTag, AccountFragment.class.getSimpleName())) {
                Logger2.e(TAG, "onClick1: " + previousFragmentName);
                Logger2.e(TAG, "onClick2: " + preFragmentTag);
                navigateBackTo(new AccountFragment());
            } else {
                navigateBackTo(new RemainingFragment());
            }

        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate( LayoutIds.fragmentConfirmationV2, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is cancelled before the views are released, so no tick touches them
        // afterwards.
        resetResendButton();
        releaseViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The input is cleared on every resume, and the watcher then disables the next button
        // again.
        if (codeInput != null) {
            codeInput.setText("");
        }
        // The tag is read back from preferences and also copied into previousFragmentName for the
        // back-navigation logs.
        preFragmentTag = PrefsUtils.getString(getContext(), "preFragmentTag", "RemainingFragment");//从文件缓存中将上一个界面的名字取出来
        previousFragmentName = preFragmentTag;
        EventTracker.trackPage(TrackingKeys.level3Id);//埋点统计
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initTextWatcher must run before bindListeners, which registers the watcher it creates.
        initViews();
        initTextWatcher();
        bindListeners();
    }
}
