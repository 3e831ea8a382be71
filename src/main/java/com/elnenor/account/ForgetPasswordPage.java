/*
 * Drives a phone-number verification screen in two modes: the forgot/modify-password flow and the
 * bind-phone flow, chosen by the keys passed to onEnter. Tapping the code button runs
 * requestVerifyCode, which checks the input and posts a send request. Tapping confirm runs
 * submitCheckCode, which checks the input, shows loading and posts a check request. Both requests
 * report to requestCallback, which tells them apart by their request tag. On a successful check it
 * opens the reset-password or complete-user-info page with the phone, area code and code held in
 * fields. Every input or server error goes through showErrorTip, whose three-second timer hides
 * the tip again.
 */
package com.elnenor.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.stat.StatHelper;

import cn.garmevio.framework.BaseSite;

import com.elnenor.account.customview.CountDownButton;
import com.elnenor.account.customview.FCClearEditText;
import com.elnenor.account.sites.ForgetPasswordSite;
import com.elnenor.account.util.AccountHelper;
import com.elnenor.account.widget.RegisterView;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.camera21.R;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.DefaultCropConfig;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ToastUtils;
import com.alibaba.fastjson.JSONObject;

import app.theme.ThemeColors;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends SlideClosePage so a slide gesture ends in onSlideClosed, and implements OnClickListener
 * so the single onClick switch handles the views that initView registers with this.
 */
public class ForgetPasswordPage extends SlideClosePage implements View.OnClickListener {

    private Context context;
    private ForgetPasswordSite pageSite;
    /**
     * Created with the page, so it posts to the looper of the thread that built the page;
     * showErrorTip uses it to move the hide step off the Timer thread.
     */
    private Handler handler = new Handler();
    private RegisterView registerView;
    private TextView tvTitle, tvCountryCode;
    private FCClearEditText phoneNumInput;
    private EditText verifyCodeInput;
    private Button btnGetCode;
    /**
     * Wraps btnGetCode: setSending is called before a send request, start after it succeeds, and
     * cancel plus reset after it fails, so the button becomes usable again.
     */
    private CountDownButton codeTimer;
    private LinearLayout errorTipLayout;
    private TextView tvErrorTip;
    private RelativeLayout rlConfirmArea;
    /**
     * Set only by onEnter; it changes the title, enables prefill and the saved-number match check,
     * and is forwarded to the reset-password page.
     */
    private boolean resetPwdFromSetting;
    /**
     * submitCheckCode writes phoneNumber and verifyCode and the success callback reads them, so
     * they must survive until the response arrives; areaCode starts as "86" and is replaced by the
     * saved value or the country picker result.
     */
    private String phoneNumber, areaCode = "86", verifyCode;
    /**
     * timer and hideErrorTask are always created together and cleared together, in showErrorTip
     * and in its hide step.
     */
    private Timer timer;
    private TimerTask hideErrorTask;
    //是否是绑定手机页面
    private boolean bindPhoneMode;
    //登录用途类型
    private String loginForWhatType;
    private LinearLayout protocolLayout;
    private TextView tvProtocol;
    private ImageView ivAgreeProtocol;
    private LinearLayout appIntroduceLayout;
    /**
     * Starts as true and is flipped by the agree icon; both the confirm and get-code taps are
     * refused while it is false.
     */
    private boolean isProtocolAgreed = true;
    /**
     * Mirrors the third-bind flag written to SettingStorage in onEnter, so exitPage knows it must
     * clear that stored flag.
     */
    private boolean thirdBindPhone;

    /**
     * The site must be a ForgetPasswordSite, because the cast throws a ClassCastException
     * otherwise.
     */
    public ForgetPasswordPage(Context context, BaseSite site) {
        super(context, site);
        this.context = context;
        this.pageSite = (ForgetPasswordSite) site;

        initView();
    }

    private void resetRegisterView() {
        if (registerView != null) {
            registerView.hideLoading();
        }
    }

    /**
     * The saved number is used only if it has at least 5 characters, the same minimum the submit
     * checks use, so a saved "1234" leaves the field empty; the cursor is then placed at its end.
     */
    private void fillSavedAccount() {
        String phoneNum = SettingStorage.getSettingsCompat(context).getPhoneNumber();
        if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() >= 5) {
            phoneNumInput.setText(phoneNum);
            phoneNumInput.setSelection(phoneNum.length());
        }

        // A saved area code replaces the "86" default both on screen, shown with a "+" prefix, and
        // in the areaCode field that the requests send.
        String area = SettingStorage.getSettingsCompat(context).getAreaCode();
        if (!TextUtils.isEmpty(area)) {
            tvCountryCode.setText("+" + area);
            areaCode = area;
        }
    }

    private void updateBackground() {
        // The background is set only when a glass bitmap exists; onPagePause removes it again, and
        // onEnter calls this again to restore it.
        if (AccountHelper.getGlassBackground(context) != null) {
            registerView.setBackground(new android.graphics.drawable.BitmapDrawable(getResources(), AccountHelper.getGlassBackground(context)));
        }
    }

    private void hideKeyboard() {
        AccountHelper.hideKeyboard(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        registerView = new RegisterView(getContext());
        // The back arrow logs a stat event and leaves through postExitPage, the same path as
        // onBack and the slide gesture.
        registerView.getIvBack().setOnTouchListener(new DefaultCropConfig() {
            @Override
            public void onBackTouched(View v) {
                StatHelper.onEventRes(getContext(), R.string.绑定手机页_主页面_退出手机绑定页);
                postExitPage();
            }
        });
        tvTitle = registerView.getTvCreateAccount();
        tvTitle.setText(getContext().getString(R.string.forgetPwd));
        registerView.getLLCountryCode().setOnClickListener(this);
        tvCountryCode = registerView.getTvCountryCode();

        phoneNumInput = registerView.getEtPhoneNum();
        verifyCodeInput = registerView.getEtVerifyCode();

        btnGetCode = registerView.getBtnGetCode();
        btnGetCode.setOnClickListener(this);
        // The countdown button is created around the real button after the click listener is set,
        // so taps still reach onClick.
        codeTimer = new CountDownButton(btnGetCode);

        errorTipLayout = registerView.getLLErrorTip();
        tvErrorTip = registerView.getTvErrorTip();

        rlConfirmArea = registerView.getRlConfirmArea();
        rlConfirmArea.setOnClickListener(this);

        appIntroduceLayout = registerView.getLLAppIntroduce();

        protocolLayout = registerView.getProtocolLayout();
        tvProtocol = registerView.getTvProtocol();
        tvProtocol.setOnClickListener(this);

        ivAgreeProtocol = registerView.getAgreeProtocol();
        ivAgreeProtocol.setOnClickListener(this);

        addView(registerView);
    }

    /**
     * markNavigating runs before the site exits, and the stored third-bind flag is cleared only
     * when onEnter set it for this page.
     */
    private void exitPage() {
        markNavigating();
        pageSite.onExit(getContext(), null);
        if (thirdBindPhone) {
            SettingStorage.getSettingsCompat(getContext()).clearThirdBindPhone();
        }
    }

    private void postExitPage() {
        // post defers the exit to a later UI-thread message, so it runs after the current touch or
        // callback has returned.
        post(() -> exitPage());
    }

    /**
     * Each check shows a tip and returns before loading is shown, so a failed check never leaves
     * the loading view up.
     */
    private void submitCheckCode() {
        if (!NetworkUtils.CacheChecker.isAvailable(context)) {
            AccountHelper.showNetworkError(context);
        } else {
            // Kept in fields rather than locals because the success callback builds the next
            // page's parameters from them.
            phoneNumber = phoneNumInput.getText().toString().trim();
            verifyCode = verifyCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNumber)) {
                showErrorTip(context.getString(R.string.pleaseInputPhoneNumber));
                return;
            }
            //手机号长度过短也提示出错，接口不用再请求
            if (phoneNumber.length() < 5) {
                showErrorTip(context.getString(R.string.phoneNumFormatError));
                return;
            }
            if (TextUtils.isEmpty(verifyCode)) {
                showErrorTip(context.getString(R.string.pleaseInputCheckCode));
                return;
            }

            // While loading is visible, onClick ignores confirm taps; both check branches of the
            // callback hide it again.
            registerView.showLoading();

            // The purpose string ("find" or "bind_mobile") picks the server flow, and the matching
            // tag tells requestCallback which branch to run.
            if (!bindPhoneMode) { //忘记密码->校验验证码
                String checkParam = RequestParam.checkSmsParam(areaCode, phoneNumber, verifyCode, "find");
                HttpRequest.getInstance().postRequest(LoginConstant.CHECK_SMS_VERIFYCODE, checkParam, requestCallback, "check_verify_code_find");
            } else { //绑定手机->校验验证码
                String checkParam = RequestParam.checkSmsParam(areaCode, phoneNumber, verifyCode, "bind_mobile");
                HttpRequest.getInstance().postRequest(LoginConstant.CHECK_SMS_VERIFYCODE, checkParam, requestCallback, "check_verify_code_bind");
            }

        }
    }

    private void requestVerifyCode() {
        if (!NetworkUtils.CacheChecker.isAvailable(context)) {
            AccountHelper.showNetworkError(context);
        } else {
            String phoneNum = phoneNumInput.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNum)) {
                showErrorTip(context.getString(R.string.pleaseInputPhoneNumber));
                return;
            }
            //手机号长度过短也提示出错，接口不用再请求
            if (phoneNum.length() < 5) {
                showErrorTip(context.getString(R.string.phoneNumFormatError));
                return;
            }

            // When a logged-in user resets from settings, the typed number and the current
            // areaCode must both match the saved pair. For example, saved 13800000000 with area 86
            // but typed with 852 is rejected. If either saved value is empty, the check is
            // skipped.
            if (AccountHelper.isLoggedIn(context) && resetPwdFromSetting) {
                String phoneNumOld = SettingStorage.getSettingsCompat(context).getPhoneNumber();
                String areaOld = SettingStorage.getSettingsCompat(context).getAreaCode();
                if (!TextUtils.isEmpty(phoneNumOld) && !TextUtils.isEmpty(areaOld)) {
                    if (!(phoneNum.equals(phoneNumOld) && areaOld.equals(areaCode))) {
                        showErrorTip(context.getString(R.string.bindingPhoneInputError));
                        return;
                    }
                }
            }

            // Puts the button into its sending state before the request; the failure callback
            // undoes it with cancel and reset.
            codeTimer.setSending();

            if (!bindPhoneMode) { //忘记密码需要为用户发验证码
                String paramJson = RequestParam.sendSmsParam(areaCode, phoneNum, "find");
                HttpRequest.getInstance().postRequest(LoginConstant.SEND_SMS_VERIFYCODE, paramJson, requestCallback, "get_verify_code_find");
            } else { //绑定手机需要为用户绑定
                String paramJson = RequestParam.sendSmsParam(areaCode, phoneNum, "bind_mobile");
                HttpRequest.getInstance().postRequest(LoginConstant.SEND_SMS_VERIFYCODE, paramJson, requestCallback, "get_verify_code_bind");
            }
        }
    }

    /**
     * Each call shows the tip and restarts a three-second hide timer. If called at 0 s and again
     * at 2 s, the first timer is cancelled and the tip hides at 5 s.
     */
    private void showErrorTip(String content) {
        long timeBegin = System.currentTimeMillis();
        long timeEnd = timeBegin + 1000 * 3;
        if (errorTipLayout.getVisibility() != View.VISIBLE) {
            errorTipLayout.setVisibility(View.VISIBLE);
        }

        tvErrorTip.setText(content);

        //已有定时器则先取消
        if (timer != null) {
            timer.cancel();
            timer = null;
            hideErrorTask.cancel();
            hideErrorTask = null;
        }

        // After the block above, timer is null here, so each call schedules a fresh Timer.
        if (timer == null) {
            timer = new Timer();
            hideErrorTask = new TimerTask() {
                // Runs on the UI thread through handler. It hides the tip with INVISIBLE, which
                // keeps its layout space, and clears both fields so the next showErrorTip starts
                // without a stale timer.
                private void hideError() {
                    if (errorTipLayout.getVisibility() != View.INVISIBLE) {
                        errorTipLayout.setVisibility(View.INVISIBLE);
                    }

                    //取消掉计时器和定时器任务
                    timer.cancel();
                    timer = null;

                    hideErrorTask.cancel();
                    hideErrorTask = null;
                }

                @Override
                public void run() { //需要到UI线程中处理事件
                    // TimerTask.run executes on the Timer's own thread, and views may only be
                    // changed on the UI thread, so the work is posted through handler.
                    handler.post(() -> hideError());
                }
            };

            // Scheduled at an absolute Date, timeEnd, which is three seconds after the call began.
            timer.schedule(hideErrorTask, new Date(timeEnd));
        }
    }

    /**
     * Drops the background bitmap while paused; the page-end stat is sent only in bind mode,
     * matching the page-start stat sent in onEnter.
     */
    @Override
    public void onPagePause() {
        super.onPagePause();

        hideKeyboard();
        registerView.setBackground(null);
        if (bindPhoneMode) {
            StatHelper.onPageEndRes(getContext(), R.string.登录注册_登录注册_绑定手机页);
        }
    }

    @Override
    public void onEnter(HashMap<String, Object> params) {
        if (params != null) {
            if (params.containsKey("key_page_reset_pwd_from_setting")) {
                resetPwdFromSetting = true;
                tvTitle.setText(context.getString(R.string.modifyPwd));
            }

            if (params.containsKey("key_page_bind_phone")) {
                bindPhoneMode = true;
                StatHelper.onPageStartRes(getContext(), R.string.登录注册_登录注册_绑定手机页);
                tvTitle.setText(context.getString(R.string.bindPhone));
                // The third-bind flag is honoured only together with the bind-phone key, and it is
                // stored in SettingStorage as well as in this page.
                if (params.containsKey("key_third_bind_phone")) {
                    thirdBindPhone = true;
                    SettingStorage.getSettingsCompat(context).setThirdBindPhone(true);
                }
            }

            // Read here but forwarded only on the find path of the success callback.
            if (params.containsKey("key_login_for_what_type")) {
                loginForWhatType = (String) params.get("key_login_for_what_type");
            }
        }

        // The protocol and app-introduction rows are shown only in bind mode.
        if (!bindPhoneMode) {
            protocolLayout.setVisibility(GONE);
            appIntroduceLayout.setVisibility(GONE);
        }

        updateBackground();

        // Prefill happens only when the user is logged in and came from settings; otherwise any
        // leftover loading view is hidden.
        if (resetPwdFromSetting && AccountHelper.isLoggedIn(context)) {
            fillSavedAccount();
        } else {
            resetRegisterView();
        }
    }

    @Override
    public void onBack() {
        postExitPage();
    }

    @Override
    public void onNotify(int event, HashMap<String, Object> params) {
        super.onNotify(event, params);

        if (params != null && params.containsKey("key_country_code")) {
            areaCode = (String) params.get("key_country_code");
            if (!TextUtils.isEmpty(areaCode)) {
                tvCountryCode.setText(String.format("+%s", areaCode));
            }
        }

        // verifyCode holds what submitCheckCode last read from the field, so focus returns to the
        // code input only after a submit attempt that had a code typed.
        if (!TextUtils.isEmpty(verifyCode)) {
            verifyCodeInput.requestFocus();
            verifyCodeInput.setSelection(verifyCodeInput.getText().toString().length());
        }
    }

    @Override
    protected void onSlideClosed() {
        postExitPage();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.rl_confirm_area: //点击按钮
            StatHelper.onEventRes(getContext(), R.string.绑定手机页_主页面_下一步);
            // Clicks are ignored while the confirm area is disabled or a check is pending.
            if (rlConfirmArea.isEnabled() && registerView.getLoadingView().getVisibility() != View.VISIBLE) {
                if (!isProtocolAgreed) {
                    showErrorTip(getResources().getString(R.string.login_dialogfragment_not_agree_protocol));
                    return;
                }
                submitCheckCode();
            }
            break;
        // Unlike confirm, this tap is not blocked by the loading view; only the protocol flag
        // gates it.
        case R.id.btn_get_register_code:
            StatHelper.onEventRes(getContext(), R.string.绑定手机页_主页面_获取验证码);
            if (!isProtocolAgreed) {
                showErrorTip(getResources().getString(R.string.login_dialogfragment_not_agree_protocol));
                return;
            }
            requestVerifyCode();
            break;
        case R.id.ll_country: //选择国家区号
            hideKeyboard();
            pageSite.openChooseCountryAreaCode(getContext(), null);
            break;
        case R.id.tv_protocol://相机用户协议
            hideKeyboard();
            pageSite.openUserAgreement(getContext());
            break;
        case R.id.agree_protocol://是否同意用户协议
            // Toggles the agreement flag and swaps the icon to match, so the flag and the image
            // stay in step.
            if (isProtocolAgreed) {
                isProtocolAgreed = false;
                ivAgreeProtocol.setImageResource(R.drawable.login_dialogfragment_not_choose);
            } else {
                isProtocolAgreed = true;
                ivAgreeProtocol.setImageResource(R.drawable.login_dialogfragment_chosen);
            }
            break;
        }
    }

    /**
     * Shared by both request methods; the request tag string, not the URL, decides which branch
     * runs.
     */
    private CallbackListener requestCallback = new CallbackListener() {
        @Override
        public void success(JSONObject info, String requestType) {
            // The countdown starts only once the server accepts the send, so a failed send never
            // locks the button.
            if (requestType.equals("get_verify_code_find") || requestType.equals("get_verify_code_bind")) {
                ToastUtils.showToast(context, context.getString(R.string.checkCodeSended));
                codeTimer.start();
            } else if (requestType.equals("check_verify_code_find")) {
                registerView.hideLoading();
                HashMap<String, Object> params = new HashMap<>();
                params.put("phone", phoneNumber);
                params.put("area_code", areaCode);
                params.put("verify_code", verifyCode);
                params.put("key_page_reset_pwd_from_setting", resetPwdFromSetting);
                AccountHelper.hideKeyboard(context);
                if (!TextUtils.isEmpty(loginForWhatType)) {
                    params.put("key_login_for_what_type", loginForWhatType);
                }
                pageSite.openResetPassword(getContext(), params);
            } else if (requestType.equals("check_verify_code_bind")) {
                registerView.hideLoading();
                HashMap<String, Object> params = new HashMap<>();
                params.put("phone", phoneNumber);
                params.put("area_code", areaCode);
                params.put("verify_code", verifyCode);
                params.put("key_is_from_bind_phone", true);
                AccountHelper.hideKeyboard(context);
                pageSite.openCompleteUserInfo(getContext(), params);
            }
        }

        @Override
        public void failure(int code, String msg, String requestType) {
            // A failed send cancels and resets the countdown first. Listed codes then map to tip
            // strings, while codes that are not listed reset the button without showing a tip.
            if (requestType.equals("get_verify_code_find") || requestType.equals("get_verify_code_bind")) {
                codeTimer.cancel();
                codeTimer.reset();
                switch (code) {
                case 55506: //验证码消息发送失败，请稍候重试
                    showErrorTip(context.getString(R.string.sendFailRetryLater));
                    break;
                case 55034: //该手机号码没有被注册
                    showErrorTip(context.getString(R.string.phoneNumNotRegistered));
                    break;
                case 55033: //用户输入的手机号码已经被注册了
                    showErrorTip(context.getString(R.string.phoneNumAlreadyRegistered));
                    break;
                case 55507: //该手机号码今天已达上限，请明天再试
                    showErrorTip(context.getString(R.string.checkCodeLimitsRetryTomorrow));
                    break;
                case 55503: //验证码获取次数过多，请稍后重试
                    showErrorTip(context.getString(R.string.checkCodeSendTooMany));
                    break;
                case 50217: //无效的手机号
                    showErrorTip(context.getString(R.string.phoneNumFormatError));
                    break;
                case 55513: //无效的国家区号
                    showErrorTip(context.getString(R.string.chooseCountryCode));
                    break;
                case 55504:
                    // For this code the server's own message is shown unchanged instead of a local
                    // string.
                    showErrorTip(msg);
                    break;
                case -2:
                    // Code -2 shows a network notice only while navigating is false.
                    if (!navigating) {
                        AccountHelper.notifyNetworkError(context);
                    }
                    break;
                }
            } else if (requestType.equals("check_verify_code_find") || requestType.equals("check_verify_code_bind")) {
                // Loading is hidden first for every check failure. Unlisted codes show the system
                // error text with the code appended; for example, code 500 shows that text
                // followed by "500".
                registerView.hideLoading();
                switch (code) {
                case 55511: //提交的业务数据不合法
                    showErrorTip(getContext().getString(R.string.offerLegalType));
                    break;
                case 55513: //无效的国家区号
                    showErrorTip(context.getString(R.string.chooseCountryCode));
                    break;
                case 55512: //验证码错误
                    showErrorTip(context.getString(R.string.checkCodeError));
                    break;
                default:
                    showErrorTip(context.getString(R.string.systemError) + code);
                    break;
                }
            }
        }
    };
}
