/*
 * Runs a phone-number sign-up screen. The user picks an area code, requests an SMS verification
 * code, enters it and submits it. Both requests report to one shared callback, which branches on
 * the method string sent with each request. A successful registration writes the returned user id
 * and tokens into the stored setting info, then hands the phone, code, area code and the entry
 * flags from onEnter to the site. Failures map server codes to an error tip that hides itself
 * after three seconds. Navigation goes through the RegisterPageSite cast from the constructor's
 * site, and onPageClose detaches listeners and clears cached login data.
 */
package com.elnenor.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.framework.BaseSite;

import com.elnenor.account.been.RegisterBeen;
import com.elnenor.account.customview.CountDownButton;
import com.elnenor.account.customview.FCClearEditText;
import com.elnenor.account.site.RegisterPageSite;
import com.elnenor.account.util.AccountUtils;
import com.elnenor.account.util.JsonUtils;
import com.elnenor.account.widget.RegisterView;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.camera21.R;
import com.elnenor.framework.MyApplication;
import com.elnenor.setting.NoticeSettings;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingPage;
import com.elnenor.utils.AnimationClickListener;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ToastUtils;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mobstat.StatService;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@Deprecated
public class RegisterPage extends SlideClosePage implements View.OnClickListener {

    private Context context;

    private RegisterPageSite accountSite;

    /**
     * Created on the thread that builds the page; the hide timer posts through it so that view
     * changes leave the Timer thread.
     */
    private Handler handler = new Handler();

    private RegisterView registerView;

    private TextView countryCodeText;

    @SuppressWarnings("FieldCanBeLocal")
    private LinearLayout countryCodeLayout;

    private FCClearEditText phoneNumEdit;

    private EditText verifyCodeEdit;

    private Button getCodeButton;

    private CountDownButton countDownTimer;

    private TextView protocolText;

    private RelativeLayout confirmArea;

    private LinearLayout errorTipLayout;

    private TextView errorTipText;

    /**
     * The current auto-hide timer and its task. Both are null when no hide is pending, and
     * showErrorTip replaces them so only the newest tip's deadline counts.
     */
    private Timer hideTimer;

    private TimerTask hideTimerTask;

    /**
     * Sent with both requests and used for phone validation; onNotify replaces it when the country
     * picker returns.
     */
    private String areaCode = "86";//国别码

    /**
     * Captured by doRegister just before the register request, so the success branch forwards
     * exactly what was submitted.
     */
    private String phone;

    private String verifyCode;

    // 请求验证码、注册结果回调
    private CallbackListener requestCallback = new CallbackListener() {
        @Override
        public void success(JSONObject json, String method) {

            if (method.equals("get_verify_code_regiser")) {

                ToastUtils.showToast(context, context.getString(R.string.checkCodeSended));
                // The countdown starts only after the server confirms the send; sendVerifyCode
                // only calls onRequestStart beforehand.
                countDownTimer.start();
            }
            else if (method.equals("register")) {
                //注册
                registerView.hideLoading();
                // Loading was already hidden, so a response that parses to null leaves the page
                // idle with no message.
                RegisterBeen registerBeen = JsonUtils.parseObject(json.toJSONString(), RegisterBeen.class);
                if (registerBeen != null) {
                    SettingInfo info = NoticeSettings.getSettingInfo(context);
                    info.setUserId(registerBeen.getUserId());
                    info.setAccessToken(registerBeen.getAccessInfo().getAccessToken());
                    info.setExpireTime(registerBeen.getAccessInfo().getExpireTime());
                    info.setRefreshToken(registerBeen.getAccessInfo().getRefreshToken());

                    // The map carries the submitted phone, code and area code plus the flags
                    // recorded in onEnter, so the next step knows how the flow was entered.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("phone", phone);
                    map.put("verify_code", verifyCode);
                    map.put("area_code", areaCode);

                    AccountUtils.clearCachedLogin(context);

                    if (fromSettingPage) {
                        map.put(SettingPage.LOGIN_FROM_SETTING_KEY, true);
                    }
                    if (!TextUtils.isEmpty(loginType)) {
                        map.put("key_login_for_what_type", loginType);
                    }

                    accountSite.onRegisterSuccess(getContext(), map);
                }
            }
        }

        @Override
        public void failure(int code, String msg, String method) {

            if (method.equals("get_verify_code_regiser")) {
                //验证码
                //停止倒计时
                countDownTimer.cancel();
                // Cancel plus reset returns the button to its idle state after every failure,
                // including codes not listed below, so the user can ask again.
                countDownTimer.reset();
                switch (code) {
                    case 55513:
                        //没有选择地区
                        showErrorTip(context.getString(R.string.chooseCountryCode));
                        break;
                    case 50217:
                        //手机号为空或格式错误
                        showErrorTip(context.getString(R.string.phoneNumFormatError));
                        break;
                    case 55033:
                        //已经注册过
                        showErrorTip(context.getString(R.string.phoneNumAlreadyRegistered));
                        break;
                    // Shows the generic request-failure tip only while navigating is false, so a
                    // request that fails as the page closes stays silent.
                    case -2:
                        if (!navigating) {
                            AccountUtils.showRequestFailedTip(context);
                        }
                        break;
                    case 55504:
                        // The only case that shows the server's own message text.
                        showErrorTip(msg);
                        break;
                    case 55503:
                        //超过每天次数
                        showErrorTip(context.getString(R.string.checkCodeSendTooMany));
                        break;
                    case 55507:
                        showErrorTip(context.getString(R.string.checkCodeLimitsRetryTomorrow));
                        break;
                    case 55506:
                        //短信发送失败 请稍后再试
                        showErrorTip(context.getString(R.string.sendFailRetryLater));
                        break;
                    // Any other code gets no tip.
                    default:
                        break;
                }
            }
            else if (method.equals("register")) {
                // Only the loading view is reset here; the countdown keeps running.
                registerView.hideLoading();
                //注册
                switch (code) {
                    case 55512:
                        //验证码错误
                        showErrorTip(context.getString(R.string.checkCodeError));
                        break;
                    case 50217:
                        //手机号为空或格式错误
                        showErrorTip(context.getString(R.string.phoneNumFormatError));
                        break;
                    case 55033:
                        //手机号码已存在
                        showErrorTip(context.getString(R.string.phoneNumAlreadyRegistered));
                        break;
                    case 50212:
                        //用户名或手机号已存在
                        showErrorTip(context.getString(R.string.userAlreadyExist));
                        break;
                    case 50216:
                    case 50215:
                    case 50213:
                    case 50214:
                        //系统错误
                        showErrorTip(context.getString(R.string.systemError));
                        break;
                    case -2:
                        if (!navigating) {
                            AccountUtils.showRequestFailedTip(context);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Set from the onEnter params and forwarded unchanged on success; they stay null and false
     * when the params don't carry them.
     */
    private String loginType;

    private boolean fromSettingPage;


    public RegisterPage(Context context, BaseSite site) {
        super(context, site);
        this.context = context;
        accountSite = (RegisterPageSite) site;

        // initViews must run first, because initBackground sets the background on registerView,
        // which initViews creates.
        initViews();
        initPage();

        StatService.onPageStart(MyApplication.getInstance(), getResources().getResourceEntryName(R.integer.创建账号页));
    }

    @Override
    public void onEnter(HashMap<String, Object> params) {
        // Clears any loading overlay left from an earlier visit before the entry params are read.
        resetRegisterView();

        if (params != null) {
            if (params.containsKey(SettingPage.LOGIN_FROM_SETTING_KEY)) {
                // The value must be a Boolean; a null value would throw when unboxed.
                this.fromSettingPage = (Boolean) params.get(SettingPage.LOGIN_FROM_SETTING_KEY);
            }
            if (params.containsKey("key_login_for_what_type")) {
                this.loginType = (String) params.get("key_login_for_what_type");
            }
        }
    }

    @Override
    protected void onSlideClosed() {
        closePage();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        registerView = new RegisterView(getContext());
        registerView.getIvBack().setOnTouchListener(new AnimationClickListener() {
            @Override
            public void onAnimationClick(View view) {
                closePage();
            }
        });
        // 手机号输入框
        this.phoneNumEdit = registerView.getEtPhoneNum();
        this.phoneNumEdit.setFocusStatusChangeListenr((edit, f) -> onPhoneFocusChange(edit, f));
        this.verifyCodeEdit = registerView.getEtVerifyCode();
        this.verifyCodeEdit.setOnFocusChangeListener((v, f) -> onEditFocusChange(v, f));
        this.countryCodeText = registerView.getTvCountryCode();
        this.getCodeButton = registerView.getBtnGetCode();
        this.getCodeButton.setOnClickListener(this);
        // The countdown drives getCodeButton; the request callback starts, cancels and resets it.
        this.countDownTimer = new CountDownButton(getCodeButton);
        this.errorTipLayout = registerView.getLLErrorTip();
        this.errorTipText = registerView.getTvErrorTip();
        this.protocolText = registerView.getTvProtocol();
        this.protocolText.setOnClickListener(this);
        this.confirmArea = registerView.getRlConfirmArea();
        this.confirmArea.setOnClickListener(this);
        this.countryCodeLayout = registerView.getLLCountryCode();
        this.countryCodeLayout.setOnClickListener(this);

        addView(registerView);
    }

    @Override
    public void onNotify(int id, HashMap<String, Object> params) {
        super.onNotify(id, params);

        if (params != null) {
            if (params.containsKey("key_country_code")) {
                // areaCode is replaced even by an empty or null value, but the label only changes
                // for a non-empty one, e.g. "852" shows as "+852".
                this.areaCode = (String) params.get("key_country_code");
                if (!TextUtils.isEmpty(areaCode)) countryCodeText.setText("+" + areaCode);
            }
            if (params.containsKey("key_back_from_complete_info")) {
                SettingInfo info = NoticeSettings.getSettingInfo(context);
                // Resets the login info held in the stored setting info, such as the ids and
                // tokens written by the register success branch.
                info.resetLoginInfo();
            }
        }
    }

    private void initPage() {
        //初始化背景
        initBackground();
    }

    /**
     * 加载背景图
     */
    private void initBackground() {
        //注册页面背景
        Bitmap bitmap = AccountUtils.getBackgroundBitmap(context);
        // When the helper returns null, no background is set and the view keeps its own.
        if (bitmap != null) {
            registerView.setBackground(new BitmapDrawable(bitmap));
        }
    }

    /**
     * 重置注册页面
     */
    private void resetRegisterView() {
        if (registerView != null) {
            registerView.hideLoading();
        }
    }

    private static void onPhoneFocusChange(FCClearEditText edit, boolean f) {
    }

    private static void onEditFocusChange(View v, boolean f) {
    }

    // 3秒后隐藏错误提示
    private void showErrorTip(String tip) {
        // Each call restarts a three-second window: a tip shown at 0 ms and another at 2000 ms
        // hides at 5000 ms, because the earlier timer is cancelled below.
        long HIDE_DELAY = 3000;
        long expireTime = System.currentTimeMillis() + HIDE_DELAY;
        if (this.errorTipLayout.getVisibility() != View.VISIBLE) {
            this.errorTipLayout.setVisibility(View.VISIBLE);
        }

        this.errorTipText.setText(tip);

        // Cancelling the old timer and task stops the earlier deadline from hiding the newer tip.
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
            this.hideTimerTask.cancel();
            hideTimerTask = null;
        }

        // Always true after the block above, so every tip gets a fresh Timer.
        if (hideTimer == null) {
            hideTimer = new Timer();
            hideTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's own thread, so the view change is posted
                    // to the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // INVISIBLE rather than GONE keeps the tip's space, so the layout
                            // below does not shift.
                            if (errorTipLayout.getVisibility() != View.INVISIBLE) {
                                errorTipLayout.setVisibility(View.INVISIBLE);
                            }
                            // Clearing the fields after firing lets the next showErrorTip skip the
                            // cancel step.
                            hideTimer.cancel();
                            hideTimer = null;
                            hideTimerTask.cancel();
                            hideTimerTask = null;
                        }
                    });
                }
            };
            // Scheduled for an absolute time computed when the call began.
            hideTimer.schedule(hideTimerTask, new Date(expireTime));
        }
    }

    /**
     * 校验信息，发起注册请求
     */
    private void doRegister() {
        // Checks run in order (network, phone, code); the first failure shows one tip and sends no
        // request.
        if (!NetworkUtils.LoginStatus.isNetworkAvailable(context)) {
            AccountUtils.showNoNetworkTip(context);
            return;
        }

        this.phone = phoneNumEdit.getText().toString().trim();
        if (!JsonUtils.isPhoneValid(areaCode, phone)) {
            showErrorTip(context.getString(R.string.phoneNumFormatError));
            return;
        }

        this.verifyCode = verifyCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            showErrorTip(context.getString(R.string.pleaseInputCheckCode));
            return;
        }

        //统计，点击注册
        StatService.onEvent(context, String.valueOf(getResources().getInteger(R.integer.创建账号页_注册)), getResources().getResourceEntryName(R.integer.创建账号页_注册));
        String params = RequestParam.registerParam(areaCode, phone, null, verifyCode);
        HttpRequest.getInstance().postRequest(LoginConstant.REGISTER_URL, params, requestCallback, "register");
        // Shown after the request is posted; both the success and failure branches of the callback
        // hide it again.
        registerView.showLoading();
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        if (!NetworkUtils.LoginStatus.isNetworkAvailable(context)) {
            AccountUtils.showNoNetworkTip(context);
            return;
        }

        // This number is kept in a local only; the phone field is set from the edit text by
        // doRegister.
        String phoneNum = phoneNumEdit.getText().toString().trim();
        if (!JsonUtils.isPhoneValid(areaCode, phoneNum)) {
            showErrorTip(context.getString(R.string.phoneNumFormatError));
            return;
        }

        //统计，给手机发送验证码
        StatService.onEvent(context, String.valueOf(getResources().getInteger(R.integer.创建账号页_获取验证码)), getResources().getResourceEntryName(R.integer.创建账号页_获取验证码));
        // Puts the countdown button into its requesting state; a failure resets it and a success
        // starts the countdown.
        countDownTimer.onRequestStart();
        String params = RequestParam.sendSmsParam(areaCode, phoneNum, "register");
        HttpRequest.getInstance().postRequest(LoginConstant.SEND_SMS_VERIFYCODE, params, requestCallback, "get_verify_code_regiser");
    }

    @Override
    public void onBack() {
        closePage();
    }

    /**
     * 关闭当前页面
     */
    private void closePage() {
        // Posted so closing runs after the current click or touch has been handled. markNavigating
        // runs before the site navigates back.
        post(new Runnable() {
            @Override
            public void run() {
                markNavigating();
                accountSite.onBack(getContext(), null);
            }
        });
    }

    @Override
    public void onPageClose() {
        super.onPageClose();
        // Detached before the view is released, so the edits no longer call back into this page.
        if (phoneNumEdit != null) phoneNumEdit.setFocusStatusChangeListenr(null);
        if (verifyCodeEdit != null) verifyCodeEdit.setOnFocusChangeListener(null);

        // 清除已经保留的登录的数据
        clearCachedLogin();
        this.registerView.release();

        StatService.onPageEnd(MyApplication.getInstance(), getResources().getResourceEntryName(R.integer.创建账号页));
    }

    /**
     * 清除已经保留的登录的数据
     */
    private void clearCachedLogin() {
        AccountUtils.clearCachedLogin(context);
    }

    @Override
    public void onClick(View v) {
        // The country and protocol branches clear cached login data before the site navigates
        // away.
        switch (v.getId()) {
            case R.id.ll_country:
                //跳转到地区界面
                clearCachedLogin();
                accountSite.onChooseCountry(getContext(), null);
                break;
            case R.id.btn_get_register_code:
                //获取验证码
                if (!TextUtils.isEmpty(phoneNumEdit.getText().toString().trim())) {
                    sendVerifyCode();
                }
                else {
                    showErrorTip(context.getString(R.string.phoneNumFormatError));
                }
                break;
            case R.id.rl_confirm_area:
                // Clicks are ignored while the confirm area is disabled.
                if (confirmArea.isEnabled())
                    doRegister();
                break;
            case R.id.tv_protocol:
                //跳协议
                clearCachedLogin();
                accountSite.onProtocol(getContext());
                break;
            default:
                break;
        }
    }

}
