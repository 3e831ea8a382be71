/*
 * Form screen where the user types a withdrawal account and a name and submits them to create a
 * withdrawal account binding. onActivityCreated finds the views, reads the user id and the tag of
 * the screen that opened this one, then attaches listeners. The text watchers style the submit
 * button according to whether both fields have text. A tap validates the input, shows a spinner
 * and posts a signed JSON request. The response code picks a success, specific error or generic
 * failure dialog, and every outcome turns the spinner off again. The back arrow chooses where to
 * return from the stored tag.
 */
package com.elnenor.datingwalletlib.wallet.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.resources.ResourceIds2;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.stats.EventTracker;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.frame.fragment.HallBaseFragment;
import com.elnenor.datingwalletlib.frame.util.InputValidator;
import com.elnenor.datingwalletlib.wallet.WalletActivity;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.constant.SwitchConfig;
import com.elnenor.datingwalletlib.wallet.constant.TrackingKeys;
import com.elnenor.datingwalletlib.wallet.dialog.AnimatedDialog;
import com.elnenor.datingwalletlib.wallet.dialog.WalletDialog;
import com.elnenor.datingwalletlib.wallet.dialog.WithdrawResultDialog;
import com.elnenor.datingwalletlib.wallet.javebeans.walletaccount.CreateAccountPostBean;
import com.elnenor.datingwalletlib.wallet.javebeans.walletverificationcode.resultBean.VerificationCodeResultBean;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class AccountEditCreateFragment extends HallBaseFragment {
    public static final String TAG = AccountEditCreateFragment.class.getSimpleName();

    private WalletToolbar toolbar;
    private EditText accountInput;
    private TextView accountHint;
    private EditText nameInput;
    private TextView nameHint;
    private TextView submitButton;
    private ProgressBar progressBar;
    private String userId;
    private View rootView;

    /**
     * Used both as a signed parameter and in the posted body; nothing in this screen changes it.
     */
    private String withdrawType = "ALIPAY";

    /**
     * Name of the screen that opened this one; the back arrow routes on it and the success dialog
     * receives it.
     */
    private String sourceTag;

    /**
     * Must run after onCreateView, since every lookup goes through rootView.
     */
    protected void initViews() {
        accountInput = rootView.findViewById(ViewIds.accountInput);
        accountHint = rootView.findViewById(ViewIds.accountHint);
        ThemeApplier.styleCursor(accountInput);
        nameInput = rootView.findViewById(ViewIds.nameInput);
        nameHint = rootView.findViewById(ViewIds.nameHint);
        ThemeApplier.styleCursor(nameInput);
        submitButton = rootView.findViewById(ViewIds.submitButton);
        // The button starts in the first background style; the text watchers switch it between the
        // two styles as the fields fill or empty.
        ThemeApplier.styleTextBackground(submitButton);
        progressBar = rootView.findViewById(ViewIds.submitProgress);

        toolbar = rootView.findViewById(ViewIds.walletToolbar);
        toolbar.setTitle("绑定资料填写");


    }

    /**
     * Disabling the button while a request is pending stops repeated taps from posting again; the
     * progress bar takes the place of the label, and false restores the label.
     */
    private void setSubmitting(boolean isSubmitting) {

        submitButton.setEnabled(!isSubmitting);
        if (isSubmitting) {
            submitButton.setText("");
            progressBar.setVisibility(View.VISIBLE);
        } else {
            submitButton.setText("提交");
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The signature covers userId (only when non-empty), account, name, type and timestamp; the
     * posted bean carries the same values plus that signature.
     */
    private void submitAccountBinding() {
        // The same timestamp string is both signed and sent in the body.
        String ts = String.valueOf(System.currentTimeMillis());

        // Values are trimmed here, while validateAndSubmit checks the text as typed.
        String name = nameInput.getText().toString().trim();
        String account = accountInput.getText().toString().trim();

        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(userId))
            params.put("userId", userId);
        params.put("withdrawAccount", account);
        params.put("withdrawUserName", name);
        params.put("withdrawType", withdrawType);
        params.put("timestamp", ts);
        String sign = RequestSigner.sign(params);

        CreateAccountPostBean accountPost = new CreateAccountPostBean(userId, account, name, withdrawType, sign, ts);
        Logger2.info(TAG, "createAccountJson = " + accountPost.toString());
        String jsonStr = JSON.toJSONString(accountPost);

        try {
            HttpClient.getInstance().postJson(ApiUrls.withdrawAccountCreateUrl, jsonStr, new JsonCallback<VerificationCodeResultBean>() {
                @Override
                public void onError(Call call, IOException e) {
                    // A transport failure shows the generic failure dialog, which also clears the
                    // spinner.
                    showNetworkErrorDialog();
                }

                @Override
                public void onSuccess(VerificationCodeResultBean model) {
                    // The spinner is cleared before the switch, so every response code leaves the
                    // button usable again.
                    setSubmitting(false);
                    int code = model.getCode();
                    // 200 shows the success dialog, 30030 shows error dialog 410, and any other
                    // code, for example 500, falls to the generic failure dialog.
                    switch (code) {
                        case 200:
                            showSuccessDialog();
                            break;
                        case 30030:
                            showErrorDialog(410);
                            break;
                        default:
                            showNetworkErrorDialog();
                            break;
                    }
                }
            });
        } catch (IOException e) {
            // On this path no dialog is shown; only the button is restored.
            e.printStackTrace();
            setSubmitting(false);
        }

    }

    /**
     * Codes passed in are 408 for a rejected account, 409 for a rejected name and 410 for server
     * code 30030; the dialog is drawn over a blurred capture of the current screen.
     */
    private void showErrorDialog(int errorCode) {
        WithdrawResultDialog withdrawResultDialog = new WithdrawResultDialog(getActivity());
        withdrawResultDialog.setErrorCode(errorCode);
        withdrawResultDialog.setBackground(captureBlurredScreen());
        withdrawResultDialog.show();
    }

    /**
     * Clears the spinner itself, so both the onError path and unknown response codes can call it
     * directly.
     */
    private void showNetworkErrorDialog() {
        setSubmitting(false);
        AnimatedDialog dialog = new AnimatedDialog(getActivity());
        dialog.setBackground(captureBlurredScreen());
        dialog.show();
    }

    /**
     * The cast requires the hosting activity to be a WalletActivity; the dialog also receives the
     * originating screen's tag.
     */
    private void showSuccessDialog() {
        setSubmitting(false);

        WalletDialog walletDialog = new WalletDialog(getActivity());
        walletDialog.setBackground(captureBlurredScreen());
        walletDialog.setActivity((WalletActivity) getActivity());
        walletDialog.setPreFragmentTag(sourceTag);
        walletDialog.show();
    }

    protected void bindListeners() {

        // Both watchers run the same check, so typing in either field re-evaluates the button.
        accountInput.addTextChangedListener(new AccountTextWatcher());
        nameInput.addTextChangedListener(new NameTextWatcher());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackClick(TrackingKeys.level4Feature1Id);
                validateAndSubmit();
            }
        });

        toolbar.setBackImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackClick(TrackingKeys.level4Feature0Id);
                // Clears the shared switch before leaving; AccountFragment reads it to choose
                // between opening this form directly and opening the confirmation screen.
                SwitchConfig.enabled = false;
                // From ConfirmationFragmentV2 the back stack is popped; from RemainingFragment a
                // new RemainingFragment is shown; any other tag, including null, leads to a new
                // AccountFragment.
                if (TextUtils.equals(sourceTag, ConfirmationFragmentV2.class.getSimpleName())) {
                    popBackStackSafely();
                } else if (TextUtils.equals(sourceTag, RemainingFragment.class.getSimpleName())) {
                    navigateBackTo(new RemainingFragment());
                } else {
                    navigateBackTo(new AccountFragment());
                }
            }
        });
    }


    /**
     * The account must match a phone number or an email, and the name must be Chinese or letters.
     * The first check that fails shows its dialog and returns, so nothing is sent and the spinner
     * never starts.
     */
    private void validateAndSubmit() {
        String account = accountInput.getText().toString();
        String id = nameInput.getText().toString();
        if (!InputValidator.isPhoneNumber(account) && !InputValidator.isEmail(account)) {
            showErrorDialog(408);
            return;
        }

        if (!InputValidator.isChineseName(id) && !InputValidator.isLetterName(id)) {
            showErrorDialog(409);
            return;
        }

        // The spinner is turned on before the request is queued. The callbacks turn it off again.
        setSubmitting(true);
        submitAccountBinding();
    }


    /**
     * Runs from both onActivityCreated and onResume, so the user id and source tag are read again
     * whenever the screen comes back; the host must be a WalletActivity.
     */
    protected void initData() {
        userId = ((WalletActivity) getActivity()).getWalletUserId();
        accountInput.requestFocus();
        sourceTag = getPreviousFragmentName();
        Logger2.debug(TAG, "initData: " + sourceTag);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Order matters: the views must exist before initData requests focus and before
        // bindListeners attaches listeners to them.
        super.onActivityCreated(savedInstanceState);
        initViews();
        initData();
        bindListeners();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds2.accountEditCreateLayout, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        shouldHideKeyboard = false;
        // accountInput is null only if onResume runs before initViews has found the views.
        if (accountInput != null)
            accountInput.requestFocus();
        super.onResume();
        EventTracker.trackPageShow(TrackingKeys.level4Id);
        initData();
    }

    /**
     * 输入监听
     */
    public class AccountTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The hint label shows only while the account field is empty, acting as a placeholder.
            if (TextUtils.isEmpty(s)) {
                accountHint.setVisibility(View.VISIBLE);
            } else {
                accountHint.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Both fields are checked, not just this one; for example, an account with an empty
            // name keeps the button disabled in the first style.
            if (accountInput.getText().length() <= 0 || nameInput.getText().length() <= 0) {
                ThemeApplier.styleTextBackground(submitButton);
                submitButton.setEnabled(false);
            } else {
                ThemeApplier.styleTextBackgroundAlt(submitButton);
                submitButton.setEnabled(true);
            }
        }


    }

    /**
     * 输入监听
     */
    public class NameTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The name hint is visible only while the name field is empty.
            if (TextUtils.isEmpty(s)) {
                nameHint.setVisibility(View.VISIBLE);
            } else {
                nameHint.setVisibility(View.GONE);

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same rule as in AccountTextWatcher, so the button state does not depend on which
            // field changed last.
            if (accountInput.getText().length() <= 0 || nameInput.getText().length() <= 0) {
                ThemeApplier.styleTextBackground(submitButton);
                submitButton.setEnabled(false);
            } else {
                ThemeApplier.styleTextBackgroundAlt(submitButton);
                submitButton.setEnabled(true);
            }
        }


    }


}
