package com.elnenor.sociality.login;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.framework.BaseSite;

import com.elnenor.account.been.CheckIsMobileExistBeen;
import com.elnenor.account.been.ForgetPasswordBeen;
import com.elnenor.account.been.GetUsrInfoBeen;
import com.elnenor.account.been.LoginBeen;
import com.elnenor.account.been.RegisterBeen;
import com.elnenor.account.customview.FCClearEditText;
import com.elnenor.account.util.AccountHelper;
import com.elnenor.account.util.ValidationUtils;
import com.elnenor.account.util.ThirdPartyLoginHelper;
import com.elnenor.album.sites.CommonWebSite;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.framework.IPageImpl;
import com.elnenor.home.share.HomeConfig;
import com.elnenor.net.UpdateSwitchMaster;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import com.elnenor.sociality.login.contract.LoginSite;
import com.elnenor.socialitylib.bean.register.RegisterBannerInfo;
import com.elnenor.utils.NetworkUtils;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.HashMap;

public class SocialLoginPage extends IPageImpl<LoginSite> {

    /**
     * The banner list is static, so it is shared by every instance of this page.
     */
    private static ArrayList<RegisterBannerInfo> bannerInfos;

    /**
     * 手机号输入字段
     */
    private FCClearEditText accountEdit;
    private TextView findPasswordErrorText;
    private ImageView backButton;
    private LoadingButton loginButton;

    /**
     * 国家区号选择图标
     */
    private ImageView alternateAreaCodeIcon;

    /**
     * 忘记密码按钮
     */
    private TextView agreementText;

    /**
     * 登录进入按钮
     */
    private LoadingButton phoneNextButton;
    private LoadingButton alternateNextButton;
    private ImageView backIconFind;
    private ImageView avatarImage;
    private FrameLayout bannerContainer;
    private LinearLayout codeRow;
    private MyPagerAdapter pagerAdapter;
    private EditText codeInput;
    private EditText findCode1;
    private EditText codeField;
    private EditText confirmPasswordEdit;
    private ImageView agreeIcon1;
    private EditText addressInput;
    private ImageView agreeIcon2;
    private EditText confirmInput;
    private TextView helpLinkA;
    private TextView resendFindText;
    private TextView alternateProtocolLinkText;
    private ImageView findEyeIcon;

    /**
     * 微信登录区域
     */
    private LinearLayout qqRow;
    private EditText inviteCodeField;
    private LinearLayout switchOneKeyRow;
    private LinearLayout changePasswordPanel;
    private LinearLayout otherLoginRow;
    private TextView changePasswordFailText;
    private LoadingButton changePasswordButton;
    private TextView hintText;
    private TextView tipText;
    private ImageView agreeToggle;
    private TextView directProtocolLinkText;
    private ImageView backIcon;

    /**
     * 协议是否被同意
     */
    private boolean agreedProtocol;
    private LinearLayout passwordRow;

    /**
     * 注册验证码输入框
     */
    private EditText captchaInput;
    private EditText phoneCodeInput;
    private EditText emailEdit;
    private String countryName;
    private EditText captchaEdit;
    /**
     * This holds the joined verification code of the last accepted submit. It is null after a
     * rejected attempt.
     */
    private String lastCode;

    /**
     * 一键登录按钮
     */
    protected TextView directLoginButton;
    private EditText oldPasswordEdit;

    /**
     * 其他登录方式按钮
     */
    protected LinearLayout contentLayout;
    private EditText birthdayEdit;

    /**
     * 第三方登录帮助类
     */
    private ThirdPartyLoginHelper accountSession;
    private TextView resendRegisterText;
    /**
     * This is set only by a successful third-party login, and cleared when the user info request
     * that follows it fails at step 0.
     */
    private boolean autoLoginEnabled;
    private ImageView eyeIcon;
    private String lastAccount;

    /**
     * 键盘根布局
     */
    private View keyboardPanel;
    private EditText codeInputField;
    /**
     * This holds the new password between the code check and the reset request.
     */
    private String newPasswordValue;
    private LinearLayout mainLoginLayout;

    /**
     * 背景
     */
    private RoundedRectBackground roundedBackground;
    private TextView linkText;
    private LoadingButton registerButton;
    /**
     * This is true once keyboardPanel has been sized to a reported keyboard height. The touch
     * listener relies on it to choose between accountField and accountEdit.
     */
    private boolean keyboardHeightKnown;

    /**
     * 手机登录区域
     */
    private FrameLayout bodyContainer;
    private FrameLayout alternateLoginPanel;
    private ImageView backLogin;
    private LinearLayout loginContainer;

    /**
     * 默认的国家代码文本
     */
    private TextView accountCodeText;
    private ImageView captchaImage;

    /**
     * 更改国家区号文本
     */
    private TextView alternateAreaCodeText;
    private EditText codeInput2;
    private EditText accountField;
    private LinearLayout findPasswordErrorRow;
    private final int pageHeight;
    private final int compactPageHeight;
    private final int expandedPageHeight;
    private final boolean layoutEnabled;
    private int bannerHeight;
    private int bannerMarginTop;
    private boolean agreeChecked;
    /**
     * Current step of the flow, as the handlers below use it: 0 is phone entry, 1 is the register
     * code and password step, 2 is password login, 3 is find password, and 4 is one-key login.
     * Callbacks check this value to decide which button to stop and which error row to fill. Any
     * new step must be added to those checks.
     */
    private int currentStep;
    private boolean backgroundLoading;
    /**
     * While true, clickListener ignores every tap. Each path that sets it must reach a callback
     * branch that sets it back to false and stops the loading button it started.
     */
    private boolean inputLocked;
    private boolean isKeyboardShown;
    /**
     * While this is true, both resend texts ignore taps.
     */
    private boolean countdownRunning;
    private int remainingSeconds;
    private String countryCode;
    /**
     * This is set true whenever an inline error row is shown.
     */
    private boolean errorText_flag;
    private boolean findFromHome;
    private boolean hideWechatLogin;
    private View.OnKeyListener keyListener;
    private View.OnTouchListener touchListener;
    private CallbackListener loginCallback;
    private ThirdPartyLoginHelper.LoginListener loginListener;
    private View.OnClickListener clickListener;
    private SoftKeyBoardChangeWatcher.OnSoftKeyBoardChangeListener keyboardListener;
    private Handler uiHandler;
    private UpdateSwitchMaster switchMaster;

    /**
     * 网页返回时关闭网页
     */
    public class ActionHandler extends CommonWebSite {
        @Override
        public void goBack(Context context, HashMap<String, Object> params) {
            // When the web page goes back, the web view page is removed rather than navigating
            // further.
            SocialLoginPage.this.removeWebViewPage();
        }
    }

    public SocialLoginPage(Context context, BaseSite site) {
        super(context, site);
        pageHeight = 916;
        compactPageHeight = 723;
        expandedPageHeight = 916;
        layoutEnabled = true;
        bannerHeight = 0;
        bannerMarginTop = 0;
        // agreeChecked starts true and belongs to the one-key page's toggle. agreedProtocol is not
        // set here, so it starts false, and phone and third-party login stay blocked until the
        // user ticks it.
        agreeChecked = true;
        currentStep = 0;
        backgroundLoading = false;
        inputLocked = false;
        isKeyboardShown = false;
        this.countdownRunning = false;
        remainingSeconds = 0;
        // countryCode starts as "86" and is sent with every phone-based request.
        countryCode = "86";
        errorText_flag = false;
        findFromHome = false;
        hideWechatLogin = false;

        /*
         * 键盘按键监听: 验证码输入框为空时按删除键, 回到前一个输入框
         */
        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of the delete key is handled, so one press steps back one box
                // rather than two.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The register code boxes form the chain captchaInput, phoneCodeInput,
                    // emailEdit, captchaEdit, oldPasswordEdit, birthdayEdit. An empty box sends
                    // focus back to the one before it and clears that box. captchaInput has no
                    // branch, so delete in the first box does nothing here.
                    if (v == phoneCodeInput) {
                        if (phoneCodeInput.getText().length() == 0) {
                            phoneCodeInput.clearFocus();
                            captchaInput.setText("");
                            captchaInput.requestFocus();
                        }
                    } else if (v == emailEdit) {
                        if (emailEdit.getText().length() == 0) {
                            emailEdit.clearFocus();
                            phoneCodeInput.setText("");
                            phoneCodeInput.requestFocus();
                        }
                    } else if (v == captchaEdit) {
                        if (captchaEdit.getText().length() == 0) {
                            captchaEdit.clearFocus();
                            emailEdit.setText("");
                            emailEdit.requestFocus();
                        }
                    } else if (v == oldPasswordEdit) {
                        if (oldPasswordEdit.getText().length() == 0) {
                            oldPasswordEdit.clearFocus();
                            captchaEdit.setText("");
                            captchaEdit.requestFocus();
                        }
                    } else if (v == birthdayEdit) {
                        if (birthdayEdit.getText().length() == 0) {
                            birthdayEdit.clearFocus();
                            oldPasswordEdit.setText("");
                            oldPasswordEdit.requestFocus();
                        }
                    } else if (v == findCode1) {
                        if (findCode1.getText().length() == 0) {
                            findCode1.clearFocus();
                            codeInput.setText("");
                            codeInput.requestFocus();
                        }
                    } else if (v == codeField) {
                        if (codeField.getText().length() == 0) {
                            codeField.clearFocus();
                            findCode1.setText("");
                            findCode1.requestFocus();
                        }
                    } else if (v == confirmPasswordEdit) {
                        if (confirmPasswordEdit.getText().length() == 0) {
                            confirmPasswordEdit.clearFocus();
                            codeField.setText("");
                            codeField.requestFocus();
                        }
                    } else if (v == addressInput) {
                        if (addressInput.getText().length() == 0) {
                            addressInput.clearFocus();
                            confirmPasswordEdit.setText("");
                            confirmPasswordEdit.requestFocus();
                        }
                    } else if (v == confirmInput && confirmInput.getText().length() == 0) {
                        confirmInput.clearFocus();
                        addressInput.setText("");
                        addressInput.requestFocus();
                    }
                }
                // Returning false leaves the event unconsumed, so a delete press in a box that
                // still has text deletes normally.
                return false;
            }
        };

        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches act only while the keyboard is hidden, on finger up or cancel.
                if (!isKeyboardShown && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    // Once the keyboard height is known, a tap on accountField moves input to
                    // accountEdit in the panel shown above the keyboard.
                    if (v == accountField && keyboardHeightKnown) {
                        bodyContainer.setVisibility(View.GONE);
                        alternateLoginPanel.setVisibility(View.VISIBLE);
                        keyboardPanel.setVisibility(View.VISIBLE);
                        focusAndShowKeyboard(accountEdit);
                        return false;
                    }
                    keyboardPanel.setVisibility(View.VISIBLE);
                    v.requestFocus();
                    // The cast requires that this listener is attached only to EditText views.
                    focusAndShowKeyboard((EditText) v);
                }
                // Returning false lets the view still handle the touch itself.
                return false;
            }
        };

        /*
         * 请求回调, 按请求标记区分:
         * check_mobile_is_exists: 检查手机号是否已经注册
         * get_verify_code_regiser: 获取验证码(注册)
         * register: 注册
         * get_verify_code_find: 获取验证码(找回密码)
         * login: 登录
         * get_user_info: 获取用户信息
         * check_verify_code_find: 检查验证码(找回密码)
         * reset_password: 重置密码
         * china_mobile: 中国移动登录
         */
        loginCallback = new CallbackListener() {
            @Override
            public void success(JSONObject data, String tag) {
                // A null tag is ignored here, and every branch below compares against the tag
                // passed to postRequest.
                if (tag == null) {
                    return;
                }
                if (tag.equals("check_mobile_is_exists")) {
                    try {
                        CheckIsMobileExistBeen info = ValidationUtils.parseJson(data.toJSONString(), CheckIsMobileExistBeen.class);
                        if (info != null && info.getCode() == 200) {
                            // Code 200 with a registered number that has a password goes to
                            // password login at step 2.
                            if (info.isData() && info.getHaspsw()) {
                                // 号码存在并且有密码, 跳到登录页面
                                inputLocked = false;
                                setFieldsFocusable(true);
                                phoneNextButton.stopLoading();
                                alternateNextButton.stopLoading();
                                switchLoginStep(2);
                            } else if (info.isData() && !info.getHaspsw()) {
                                // 号码存在但未设置密码, 发送找回密码验证码
                                String params = RequestParam.sendSmsParam(countryCode, countryName, "find");
                                HttpRequest.getInstance().postRequest(LoginConstant.SEND_SMS_VERIFYCODE, params, loginCallback, "get_verify_code_find");
                            } else {
                                // 新号码, 发送注册验证码
                                String params = RequestParam.sendSmsParam(countryCode, countryName, "register");
                                // The tag string must match the one tested in success and failure
                                // exactly. A mismatch leaves the page locked with no callback
                                // branch to release it.
                                HttpRequest.getInstance().postRequest(LoginConstant.SEND_SMS_VERIFYCODE, params, loginCallback, "get_verify_code_regiser");
                            }
                        } else {
                            inputLocked = false;
                            setFieldsFocusable(true);
                            phoneNextButton.stopLoading();
                            alternateNextButton.stopLoading();
                            showTip(getResources().getString(com.elnenor.camera21.R.string.no_Internet));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        inputLocked = false;
                        setFieldsFocusable(true);
                        phoneNextButton.stopLoading();
                        alternateNextButton.stopLoading();
                        showTip(getResources().getString(com.elnenor.camera21.R.string.no_Internet));
                    }
                } else if (tag.equals("get_verify_code_regiser")) {
                    // The same tag serves the first send at step 0, which moves to step 1 and
                    // starts the countdown, and a resend at step 1, which only restarts the
                    // countdown.
                    if (currentStep == 0) {
                        inputLocked = false;
                        setFieldsFocusable(true);
                        phoneNextButton.stopLoading();
                        alternateNextButton.stopLoading();
                        switchLoginStep(1);
                        startCountdown();
                    } else if (currentStep == 1) {
                        inputLocked = false;
                        setFieldsFocusable(true);
                        registerButton.stopLoading();
                        startCountdown();
                    }
                } else if (tag.equals("register")) {
                    RegisterBeen info = ValidationUtils.parseJson(data.toJSONString(), RegisterBeen.class);
                    if (info != null) {
                        SettingInfo sp_info = SettingStorage.getSettingsCompat(getContext());
                        sp_info.setUserId(info.getUserId());
                        sp_info.setAccessToken(info.getAccessInfo().getAccessToken());
                        sp_info.setExpireTime(info.getAccessInfo().getExpireTime());
                        sp_info.setRefreshToken(info.getAccessInfo().getRefreshToken());
                        // The user id and tokens are committed to storage before the background
                        // login starts.
                        SettingStorage.getInstance().commit(getContext());
                        loginInBackground(info.getAccessInfo().getAccessToken(), info.getUserId());
                    } else {
                        inputLocked = false;
                        setFieldsFocusable(true);
                        registerButton.stopLoading();
                        linkText.setText(getResources().getString(com.elnenor.camera21.R.string.registerFail));
                        mainLoginLayout.setVisibility(View.VISIBLE);
                        fadeInView(mainLoginLayout);
                        errorText_flag = true;
                        // A result that cannot be parsed clears the stored settings, so no partial
                        // login data stays behind.
                        SettingStorage.getSettingsCompat(getContext()).clear();
                    }
                } else if (tag.equals("get_verify_code_find")) {
                    // The find code can be requested from three places. Step 0 covers a registered
                    // number without a password. Step 2 is the forgot-password text. Step 3 is a
                    // resend.
                    if (currentStep == 0) {
                        inputLocked = false;
                        setFieldsFocusable(true);
                        phoneNextButton.stopLoading();
                        alternateNextButton.stopLoading();
                        switchLoginStep(3);
                        startCountdown();
                        // findFromHome records where the find flow began: true when entered from
                        // step 0, false when entered from step 2.
                        findFromHome = true;
                    } else if (currentStep == 2) {
                        inputLocked = false;
                        setFieldsFocusable(true);
                        loginButton.stopLoading();
                        switchLoginStep(3);
                        startCountdown();
                        findFromHome = false;
                    } else if (currentStep == 3) {
                        inputLocked = false;
                        setFieldsFocusable(true);
                        changePasswordButton.stopLoading();
                        startCountdown();
                    }
                } else if (tag.equals("login")) {
                    try {
                        LoginBeen info = ValidationUtils.parseJson(data.toJSONString(), LoginBeen.class);
                        if (info != null) {
                            SettingInfo sp_info = SettingStorage.getSettingsCompat(getContext());
                            // Phone and country code are stored here because the password login
                            // response has neither. countryName holds the trimmed phone text read
                            // at step 0.
                            sp_info.setPhone(countryName);
                            sp_info.setCountryCode(countryCode);
                            sp_info.setUserId(info.getUserId());
                            sp_info.setAccessToken(info.getAccessToken());
                            sp_info.setExpireTime(info.getExpireTime());
                            sp_info.setRefreshToken(info.getRefreshToken());
                            SettingStorage.getInstance().commit(getContext());
                            loginInBackground(info.getAccessToken(), info.getUserId());
                        } else {
                            inputLocked = false;
                            setFieldsFocusable(true);
                            loginButton.stopLoading();
                            findPasswordErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.login_fail));
                            findPasswordErrorRow.setVisibility(View.VISIBLE);
                            fadeInView(findPasswordErrorRow);
                            errorText_flag = true;
                            SettingStorage.getSettingsCompat(getContext()).clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        inputLocked = false;
                        setFieldsFocusable(true);
                        loginButton.stopLoading();
                        findPasswordErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.login_fail));
                        findPasswordErrorRow.setVisibility(View.VISIBLE);
                        fadeInView(findPasswordErrorRow);
                        errorText_flag = true;
                        SettingStorage.getSettingsCompat(getContext()).clear();
                    }
                } else if (tag.equals("get_user_info")) {
                    // User info is applied only at step 4. At other steps a successful reply to
                    // this tag changes nothing.
                    if (currentStep == 4) {
                        try {
                            GetUsrInfoBeen info = ValidationUtils.parseJson(data.toJSONString(), GetUsrInfoBeen.class);
                            if (info != null) {
                                SettingInfo sp_info = SettingStorage.getSettingsCompat(getContext());
                                sp_info.setPhone(info.getMobile());
                                // Zone number and login time are stored as strings. The time is
                                // the current epoch time in milliseconds, for example
                                // "1700000000000".
                                sp_info.setCountryCode("" + info.getZoneNum());
                                sp_info.setLoginType(SettingInfo.LoginType.APP);
                                sp_info.setLoginTime("" + System.currentTimeMillis());
                                SettingStorage.getInstance().commit(getContext());
                                // The token and user id are read back from storage, as committed
                                // by the china_mobile branch before it called requestUserInfo.
                                loginInBackground(sp_info.getAccessToken(true), sp_info.getUserId(true));
                            } else {
                                SettingStorage.getSettingsCompat(getContext()).clear();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SettingStorage.getSettingsCompat(getContext()).clear();
                        }
                    }
                } else if (tag.equals("check_verify_code_find")) {
                    // This chains straight into the reset request, using lastCode and
                    // newPasswordValue as set by the change-password tap. The inputs stay locked
                    // between the two requests, so those fields cannot change in between.
                    String params = RequestParam.resetPwdParam(countryCode, countryName, lastCode, newPasswordValue);
                    HttpRequest.getInstance().postRequest(LoginConstant.FORGET_PWD_URL, params, loginCallback, "reset_password");
                } else if (tag.equals("reset_password")) {
                    try {
                        ForgetPasswordBeen info = ValidationUtils.parseJson(data.toJSONString(), ForgetPasswordBeen.class);
                        if (info != null) {
                            SettingInfo sp_info = SettingStorage.getSettingsCompat(getContext());
                            sp_info.setUserId(info.getUserId());
                            sp_info.setAccessToken(info.getAccessToken());
                            sp_info.setExpireTime(info.getExpireTime());
                            sp_info.setRefreshToken(info.getRefreshToken());
                            SettingStorage.getInstance().commit(getContext());
                            loginInBackground(info.getAccessToken(), info.getUserId());
                        } else {
                            inputLocked = false;
                            setFieldsFocusable(true);
                            changePasswordButton.stopLoading();
                            changePasswordFailText.setText(getResources().getString(com.elnenor.camera21.R.string.login_dialogfragment_change_password_fail));
                            changePasswordPanel.setVisibility(View.VISIBLE);
                            fadeInView(changePasswordPanel);
                            errorText_flag = true;
                            SettingStorage.getSettingsCompat(getContext()).clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        inputLocked = false;
                        setFieldsFocusable(true);
                        changePasswordButton.stopLoading();
                        changePasswordFailText.setText(getResources().getString(com.elnenor.camera21.R.string.login_dialogfragment_change_password_fail));
                        changePasswordPanel.setVisibility(View.VISIBLE);
                        fadeInView(changePasswordPanel);
                        errorText_flag = true;
                        SettingStorage.getSettingsCompat(getContext()).clear();
                    }
                } else if (tag.equals("china_mobile")) {
                    // 中国移动登录
                    if (data != null && data.containsKey("status") && "new_user".equals(data.getString("status"))) {
                        // A "new_user" status carries its tokens inside the access info object,
                        // like the register reply. Any other status is read as a flat login reply.
                        RegisterBeen info = ValidationUtils.parseJson(data.toJSONString(), RegisterBeen.class);
                        if (info != null) {
                            SettingInfo sp_info = SettingStorage.getSettingsCompat(getContext());
                            sp_info.setUserId(info.getUserId());
                            sp_info.setAccessToken(info.getAccessInfo().getAccessToken());
                            sp_info.setExpireTime(info.getAccessInfo().getExpireTime());
                            sp_info.setRefreshToken(info.getAccessInfo().getRefreshToken());
                            SettingStorage.getInstance().commit(getContext());
                            // The user id must parse as a long for requestUserInfo.
                            requestUserInfo(Long.parseLong(info.getUserId()), info.getAccessInfo().getAccessToken());
                        }
                    } else {
                        LoginBeen info = ValidationUtils.parseJson(data.toJSONString(), LoginBeen.class);
                        if (info != null) {
                            SettingInfo sp_info = SettingStorage.getSettingsCompat(getContext());
                            sp_info.setUserId(info.getUserId());
                            sp_info.setAccessToken(info.getAccessToken());
                            sp_info.setExpireTime(info.getExpireTime());
                            sp_info.setRefreshToken(info.getRefreshToken());
                            SettingStorage.getInstance().commit(getContext());
                            requestUserInfo(Long.parseLong(info.getUserId()), info.getAccessToken());
                        }
                    }
                }
            }

            @Override
            public void failure(int code, String msg, String tag) {
                String tip;
                // Failure handling follows one rule. At step 0 errors go to a transient tip via
                // showTip. On later steps they go into that step's inline row and set
                // errorText_flag. Step 1 uses linkText in mainLoginLayout, step 2 uses
                // findPasswordErrorText in findPasswordErrorRow, and step 3 uses
                // changePasswordFailText in changePasswordPanel.
                if (tag.equals("check_mobile_is_exists")) {
                    inputLocked = false;
                    setFieldsFocusable(true);
                    phoneNextButton.stopLoading();
                    alternateNextButton.stopLoading();
                    // Code -2 is handled apart from server codes. The tip then depends on whether
                    // the device currently reports a network connection.
                    if (code == -2) {
                        if (!NetworkUtils.CacheChecker.isConnected(getContext())) {
                            tip = getContext().getResources().getString(com.elnenor.camera21.R.string.networkDisconnected);
                        } else {
                            tip = getContext().getResources().getString(com.elnenor.camera21.R.string.http_error);
                        }
                    } else {
                        tip = msg;
                    }
                    showTip(tip);
                } else if (tag.equals("get_verify_code_regiser")) {
                    if (currentStep == 0) {
                        inputLocked = false;
                        setFieldsFocusable(true);
                        phoneNextButton.stopLoading();
                        alternateNextButton.stopLoading();
                        switch (code) {
                            case -2:
                                if (!NetworkUtils.CacheChecker.isConnected(getContext())) {
                                    showTip(getContext().getResources().getString(com.elnenor.camera21.R.string.networkDisconnected));
                                    break;
                                }
                                showTip(getContext().getResources().getString(com.elnenor.camera21.R.string.http_error));
                                break;
                            case 50217:
                                showTip(getResources().getString(com.elnenor.camera21.R.string.phoneNumFormatError));
                                break;
                            case 55033:
                                // 手机号已注册, 跳到登录页面
                                switchLoginStep(2);
                                break;
                            case 55503:
                                // 发送验证码过于频繁
                                showTip(getResources().getString(com.elnenor.camera21.R.string.checkCodeSendTooMany));
                                break;
                            // For this code the server message is shown as it came.
                            case 55504:
                                showTip(msg);
                                break;
                            case 55506:
                                // 发送验证码失败, 请稍后重试
                                showTip(getResources().getString(com.elnenor.camera21.R.string.sendFailRetryLater));
                                break;
                            case 55507:
                                // 当天发送验证码数量超过限制, 请明天再试
                                showTip(getResources().getString(com.elnenor.camera21.R.string.checkCodeLimitsRetryTomorrow));
                                break;
                            case 55513:
                                showTip(getResources().getString(com.elnenor.camera21.R.string.chooseCountryCode));
                                break;
                            // Codes not listed only unlock the inputs and stop loading, and no
                            // message is shown.
                            default:
                                break;
                        }
                    } else if (currentStep == 1) {
                        inputLocked = false;
                        setFieldsFocusable(true);
                        registerButton.stopLoading();
                        switch (code) {
                            case -2:
                                if (!NetworkUtils.CacheChecker.isConnected(getContext())) {
                                    linkText.setText(getContext().getResources().getString(com.elnenor.camera21.R.string.networkDisconnected));
                                } else {
                                    linkText.setText(getContext().getResources().getString(com.elnenor.camera21.R.string.http_error));
                                }
                                mainLoginLayout.setVisibility(View.VISIBLE);
                                fadeInView(mainLoginLayout);
                                errorText_flag = true;
                                break;
                            case 50217:
                                linkText.setText(getResources().getString(com.elnenor.camera21.R.string.phoneNumFormatError));
                                mainLoginLayout.setVisibility(View.VISIBLE);
                                fadeInView(mainLoginLayout);
                                errorText_flag = true;
                                break;
                            case 55033:
                                // 手机号已注册, 跳到登录页面
                                switchLoginStep(2);
                                break;
                            case 55503:
                                linkText.setText(getResources().getString(com.elnenor.camera21.R.string.checkCodeSendTooMany));
                                mainLoginLayout.setVisibility(View.VISIBLE);
                                fadeInView(mainLoginLayout);
                                errorText_flag = true;
                                break;
                            case 55504:
                                linkText.setText(msg);
                                mainLoginLayout.setVisibility(View.VISIBLE);
                                fadeInView(mainLoginLayout);
                                errorText_flag = true;
                                break;
                            case 55506:
                                linkText.setText(getResources().getString(com.elnenor.camera21.R.string.sendFailRetryLater));
                                mainLoginLayout.setVisibility(View.VISIBLE);
                                fadeInView(mainLoginLayout);
                                errorText_flag = true;
                                break;
                            case 55507:
                                linkText.setText(getResources().getString(com.elnenor.camera21.R.string.checkCodeLimitsRetryTomorrow));
                                mainLoginLayout.setVisibility(View.VISIBLE);
                                fadeInView(mainLoginLayout);
                                errorText_flag = true;
                                break;
                            case 55513:
                                linkText.setText(getResources().getString(com.elnenor.camera21.R.string.chooseCountryCode));
                                mainLoginLayout.setVisibility(View.VISIBLE);
                                fadeInView(mainLoginLayout);
                                errorText_flag = true;
                                break;
                            default:
                                break;
                        }
                    }
                } else if (tag.equals("register")) {
                    inputLocked = false;
                    setFieldsFocusable(true);
                    registerButton.stopLoading();
                    switch (code) {
                        case -2:
                            if (!NetworkUtils.CacheChecker.isConnected(getContext())) {
                                linkText.setText(getContext().getResources().getString(com.elnenor.camera21.R.string.networkDisconnected));
                            } else {
                                linkText.setText(getContext().getResources().getString(com.elnenor.camera21.R.string.http_error));
                            }
                            mainLoginLayout.setVisibility(View.VISIBLE);
                            fadeInView(mainLoginLayout);
                            errorText_flag = true;
                            break;
                        // As in the send-code branches, this code moves to password login at step
                        // 2 without showing a message.
                        case 55033:
                            switchLoginStep(2);
                            break;
                        case 55512:
                            linkText.setText(getResources().getString(com.elnenor.camera21.R.string.checkCodeError));
                            mainLoginLayout.setVisibility(View.VISIBLE);
                            fadeInView(mainLoginLayout);
                            errorText_flag = true;
                            break;
                        case 50212:
                            linkText.setText(getResources().getString(com.elnenor.camera21.R.string.userAlreadyExist));
                            mainLoginLayout.setVisibility(View.VISIBLE);
                            fadeInView(mainLoginLayout);
                            errorText_flag = true;
                            break;
                        // These four codes share one system error message.
                        case 50213:
                        case 50214:
                        case 50215:
                        case 50216:
                            linkText.setText(getResources().getString(com.elnenor.camera21.R.string.systemError));
                            mainLoginLayout.setVisibility(View.VISIBLE);
                            fadeInView(mainLoginLayout);
                            errorText_flag = true;
                            break;
                        case 50217:
                            linkText.setText(getResources().getString(com.elnenor.camera21.R.string.phoneNumFormatError));
                            mainLoginLayout.setVisibility(View.VISIBLE);
                            fadeInView(mainLoginLayout);
                            errorText_flag = true;
                            break;
                        default:
                            break;
                    }
                } else if (tag.equals("get_verify_code_find")) {
                    if (currentStep == 0) {
                        inputLocked = false;
                        setFieldsFocusable(true);
                        phoneNextButton.stopLoading();
                        alternateNextButton.stopLoading();
                        switch (code) {
                            case -2:
                                if (!NetworkUtils.CacheChecker.isConnected(getContext())) {
                                    showTip(getContext().getResources().getString(com.elnenor.camera21.R.string.networkDisconnected));
                                    break;
                                }
                                showTip(getContext().getResources().getString(com.elnenor.camera21.R.string.http_error));
                                break;
                            case 50217:
                                showTip(getResources().getString(com.elnenor.camera21.R.string.phoneNumFormatError));
                                break;
                            case 55503:
                                showTip(getResources().getString(com.elnenor.camera21.R.string.checkCodeSendTooMany));
                                break;
                            case 55504:
                                showTip(msg);
                                break;
                            case 55506:
                                showTip(getResources().getString(com.elnenor.camera21.R.string.sendFailRetryLater));
                                break;
                            case 55507:
                                showTip(getResources().getString(com.elnenor.camera21.R.string.checkCodeLimitsRetryTomorrow));
                                break;
                            case 55513:
                                showTip(getResources().getString(com.elnenor.camera21.R.string.chooseCountryCode));
                                break;
                            default:
                                break;
                        }
                    } else if (currentStep == 2) {
                        inputLocked = false;
                        setFieldsFocusable(true);
                        loginButton.stopLoading();
                        switch (code) {
                            case -2:
                                if (!NetworkUtils.CacheChecker.isConnected(getContext())) {
                                    findPasswordErrorText.setText(getContext().getResources().getString(com.elnenor.camera21.R.string.networkDisconnected));
                                } else {
                                    findPasswordErrorText.setText(getContext().getResources().getString(com.elnenor.camera21.R.string.http_error));
                                }
                                findPasswordErrorRow.setVisibility(View.VISIBLE);
                                fadeInView(findPasswordErrorRow);
                                errorText_flag = true;
                                break;
                            case 50217:
                                findPasswordErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.phoneNumFormatError));
                                findPasswordErrorRow.setVisibility(View.VISIBLE);
                                fadeInView(findPasswordErrorRow);
                                errorText_flag = true;
                                break;
                            case 55503:
                                findPasswordErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.checkCodeSendTooMany));
                                findPasswordErrorRow.setVisibility(View.VISIBLE);
                                fadeInView(findPasswordErrorRow);
                                errorText_flag = true;
                                break;
                            case 55504:
                                findPasswordErrorText.setText(msg);
                                findPasswordErrorRow.setVisibility(View.VISIBLE);
                                fadeInView(findPasswordErrorRow);
                                errorText_flag = true;
                                break;
                            case 55506:
                                findPasswordErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.sendFailRetryLater));
                                findPasswordErrorRow.setVisibility(View.VISIBLE);
                                fadeInView(findPasswordErrorRow);
                                errorText_flag = true;
                                break;
                            case 55507:
                                findPasswordErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.checkCodeLimitsRetryTomorrow));
                                findPasswordErrorRow.setVisibility(View.VISIBLE);
                                fadeInView(findPasswordErrorRow);
                                errorText_flag = true;
                                break;
                            case 55513:
                                findPasswordErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.chooseCountryCode));
                                findPasswordErrorRow.setVisibility(View.VISIBLE);
                                fadeInView(findPasswordErrorRow);
                                errorText_flag = true;
                                break;
                            default:
                                break;
                        }
                    } else if (currentStep == 3) {
                        inputLocked = false;
                        setFieldsFocusable(true);
                        changePasswordButton.stopLoading();
                        switch (code) {
                            case -2:
                                if (!NetworkUtils.CacheChecker.isConnected(getContext())) {
                                    changePasswordFailText.setText(getContext().getResources().getString(com.elnenor.camera21.R.string.networkDisconnected));
                                } else {
                                    changePasswordFailText.setText(getContext().getResources().getString(com.elnenor.camera21.R.string.http_error));
                                }
                                changePasswordPanel.setVisibility(View.VISIBLE);
                                fadeInView(changePasswordPanel);
                                errorText_flag = true;
                                break;
                            case 50217:
                                changePasswordFailText.setText(getResources().getString(com.elnenor.camera21.R.string.phoneNumFormatError));
                                changePasswordPanel.setVisibility(View.VISIBLE);
                                fadeInView(changePasswordPanel);
                                errorText_flag = true;
                                break;
                            case 55503:
                                changePasswordFailText.setText(getResources().getString(com.elnenor.camera21.R.string.checkCodeSendTooMany));
                                changePasswordPanel.setVisibility(View.VISIBLE);
                                fadeInView(changePasswordPanel);
                                errorText_flag = true;
                                break;
                            case 55504:
                                changePasswordFailText.setText(msg);
                                changePasswordPanel.setVisibility(View.VISIBLE);
                                fadeInView(changePasswordPanel);
                                errorText_flag = true;
                                break;
                            case 55506:
                                changePasswordFailText.setText(getResources().getString(com.elnenor.camera21.R.string.sendFailRetryLater));
                                changePasswordPanel.setVisibility(View.VISIBLE);
                                fadeInView(changePasswordPanel);
                                errorText_flag = true;
                                break;
                            case 55507:
                                changePasswordFailText.setText(getResources().getString(com.elnenor.camera21.R.string.checkCodeLimitsRetryTomorrow));
                                changePasswordPanel.setVisibility(View.VISIBLE);
                                fadeInView(changePasswordPanel);
                                errorText_flag = true;
                                break;
                            case 55513:
                                changePasswordFailText.setText(getResources().getString(com.elnenor.camera21.R.string.chooseCountryCode));
                                changePasswordPanel.setVisibility(View.VISIBLE);
                                fadeInView(changePasswordPanel);
                                errorText_flag = true;
                                break;
                            default:
                                break;
                        }
                    }
                } else if (tag.equals("login")) {
                    inputLocked = false;
                    setFieldsFocusable(true);
                    loginButton.stopLoading();
                    switch (code) {
                        case -2:
                            if (!NetworkUtils.CacheChecker.isConnected(getContext())) {
                                findPasswordErrorText.setText(getContext().getResources().getString(com.elnenor.camera21.R.string.networkDisconnected));
                            } else {
                                findPasswordErrorText.setText(getContext().getResources().getString(com.elnenor.camera21.R.string.http_error));
                            }
                            findPasswordErrorRow.setVisibility(View.VISIBLE);
                            fadeInView(findPasswordErrorRow);
                            errorText_flag = true;
                            break;
                        case 55001:
                            findPasswordErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.pleaseInputPhoneNumber));
                            findPasswordErrorRow.setVisibility(View.VISIBLE);
                            fadeInView(findPasswordErrorRow);
                            errorText_flag = true;
                            break;
                        case 55002:
                            findPasswordErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.pleaseInputPwd));
                            findPasswordErrorRow.setVisibility(View.VISIBLE);
                            fadeInView(findPasswordErrorRow);
                            errorText_flag = true;
                            break;
                        case 55003:
                            findPasswordErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.userNotExist));
                            findPasswordErrorRow.setVisibility(View.VISIBLE);
                            fadeInView(findPasswordErrorRow);
                            errorText_flag = true;
                            break;
                        case 55004:
                            findPasswordErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.accountRestrict));
                            findPasswordErrorRow.setVisibility(View.VISIBLE);
                            fadeInView(findPasswordErrorRow);
                            errorText_flag = true;
                            break;
                        case 55005:
                            findPasswordErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.inputErrorRetryAgain));
                            findPasswordErrorRow.setVisibility(View.VISIBLE);
                            fadeInView(findPasswordErrorRow);
                            errorText_flag = true;
                            break;
                        default:
                            // Unlisted login codes append the number directly. For example, code
                            // 55099 shows the system error text followed by "55099".
                            findPasswordErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.systemError) + code);
                            findPasswordErrorRow.setVisibility(View.VISIBLE);
                            fadeInView(findPasswordErrorRow);
                            errorText_flag = true;
                            break;
                    }
                } else if (tag.equals("get_user_info")) {
                    // At step 0 this failure is handled only after a third-party login, which sets
                    // autoLoginEnabled. The flag and lastAccount are reset so a later attempt
                    // starts clean.
                    if (currentStep == 0) {
                        if (autoLoginEnabled) {
                            inputLocked = false;
                            setFieldsFocusable(true);
                            autoLoginEnabled = false;
                            lastAccount = null;
                            accountSession.dismissProgress();
                            if (code == -2) {
                                if (!NetworkUtils.CacheChecker.isConnected(getContext())) {
                                    tip = getContext().getResources().getString(com.elnenor.camera21.R.string.networkDisconnected);
                                    showTip(tip);
                                } else {
                                    tip = getContext().getResources().getString(com.elnenor.camera21.R.string.http_error);
                                    showTip(tip);
                                }
                            } else {
                                showTip(getResources().getString(com.elnenor.camera21.R.string.login_fail));
                            }
                        }
                    } else if (currentStep == 2) {
                        // At step 2 a failed user info request after password login is reported as
                        // a plain login failure.
                        inputLocked = false;
                        setFieldsFocusable(true);
                        loginButton.stopLoading();
                        findPasswordErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.login_fail));
                        findPasswordErrorRow.setVisibility(View.VISIBLE);
                        fadeInView(findPasswordErrorRow);
                        errorText_flag = true;
                    }
                } else if (tag.equals("check_verify_code_find")) {
                    // This switch has no -2 case, so a transport failure lands in default. For
                    // example, it shows the system error text followed by ":-2".
                    inputLocked = false;
                    setFieldsFocusable(true);
                    changePasswordButton.stopLoading();
                    switch (code) {
                        case 55511:
                            changePasswordFailText.setText(getResources().getString(com.elnenor.camera21.R.string.offerLegalType));
                            changePasswordPanel.setVisibility(View.VISIBLE);
                            fadeInView(changePasswordPanel);
                            errorText_flag = true;
                            break;
                        case 55512:
                            changePasswordFailText.setText(getResources().getString(com.elnenor.camera21.R.string.checkCodeError));
                            changePasswordPanel.setVisibility(View.VISIBLE);
                            fadeInView(changePasswordPanel);
                            errorText_flag = true;
                            break;
                        case 55513:
                            changePasswordFailText.setText(getResources().getString(com.elnenor.camera21.R.string.chooseCountryCode));
                            changePasswordPanel.setVisibility(View.VISIBLE);
                            fadeInView(changePasswordPanel);
                            errorText_flag = true;
                            break;
                        default:
                            // Here and in reset_password, a colon separates the text from the
                            // code.
                            changePasswordFailText.setText(getResources().getString(com.elnenor.camera21.R.string.systemError) + ":" + code);
                            changePasswordPanel.setVisibility(View.VISIBLE);
                            fadeInView(changePasswordPanel);
                            errorText_flag = true;
                            break;
                    }
                } else if (tag.equals("reset_password")) {
                    inputLocked = false;
                    setFieldsFocusable(true);
                    changePasswordButton.stopLoading();
                    switch (code) {
                        case -2:
                            if (!NetworkUtils.CacheChecker.isConnected(getContext())) {
                                changePasswordFailText.setText(getContext().getResources().getString(com.elnenor.camera21.R.string.networkDisconnected));
                            } else {
                                changePasswordFailText.setText(getContext().getResources().getString(com.elnenor.camera21.R.string.http_error));
                            }
                            changePasswordPanel.setVisibility(View.VISIBLE);
                            fadeInView(changePasswordPanel);
                            errorText_flag = true;
                            break;
                        case 55003:
                            changePasswordFailText.setText(getResources().getString(com.elnenor.camera21.R.string.userNotExist));
                            changePasswordPanel.setVisibility(View.VISIBLE);
                            fadeInView(changePasswordPanel);
                            errorText_flag = true;
                            break;
                        case 55007:
                            changePasswordFailText.setText(getResources().getString(com.elnenor.camera21.R.string.parameterError));
                            changePasswordPanel.setVisibility(View.VISIBLE);
                            fadeInView(changePasswordPanel);
                            errorText_flag = true;
                            break;
                        case 55024:
                            changePasswordFailText.setText(getResources().getString(com.elnenor.camera21.R.string.pwdRules));
                            changePasswordPanel.setVisibility(View.VISIBLE);
                            fadeInView(changePasswordPanel);
                            errorText_flag = true;
                            break;
                        case 55025:
                            changePasswordFailText.setText(getResources().getString(com.elnenor.camera21.R.string.newPwdFormatError));
                            changePasswordPanel.setVisibility(View.VISIBLE);
                            fadeInView(changePasswordPanel);
                            errorText_flag = true;
                            break;
                        case 55512:
                            changePasswordFailText.setText(getResources().getString(com.elnenor.camera21.R.string.checkCodeError));
                            changePasswordPanel.setVisibility(View.VISIBLE);
                            fadeInView(changePasswordPanel);
                            errorText_flag = true;
                            break;
                        default:
                            changePasswordFailText.setText(getResources().getString(com.elnenor.camera21.R.string.systemError) + ":" + code);
                            changePasswordPanel.setVisibility(View.VISIBLE);
                            fadeInView(changePasswordPanel);
                            errorText_flag = true;
                            break;
                    }
                } else if (tag.equals("china_mobile")) {
                    // A failed mobile one-key login resets the one-key login state.
                    setMobilLoginState(false);
                }
            }
        };

        /*
         * 第三方登录监听器
         */
        loginListener = new ThirdPartyLoginHelper.LoginListener() {
            @Override
            public void onLoginSuccess(long userId, String token, String account) {
                // autoLoginEnabled and lastAccount are set before the background login. This lets
                // the get_user_info failure branch tell a third-party login apart and dismiss its
                // progress.
                autoLoginEnabled = true;
                lastAccount = account;
                loginInBackground(token, "" + userId);
            }

            @Override
            public void onLoginFailure() {
                // A failed third-party login only dismisses the helper's progress, and no tip is
                // shown.
                accountSession.dismissProgress();
            }

            @Override
            public void onLoginStart() {
            }
        };

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No tap is handled while a request or a background login is in progress. This is
                // how the handlers below avoid sending a second request.
                if (!inputLocked && !backgroundLoading) {
                    if (v == backButton || v == alternateAreaCodeIcon || v == accountCodeText || v == alternateAreaCodeText) {
                        // 国家区号选择
                        AccountHelper.hideKeyboard(getContext());
                        addCountryPicker();
                    } else if (v == SocialLoginPage.this) {
                        // A tap on the page itself goes back only at step 0.
                        if (currentStep == 0) {
                            handleBack();
                        }
                    } else if (v == avatarImage || v == bannerContainer) {
                        handleBack();
                    } else if (v == agreeIcon1 || v == agreeIcon2) {
                        // 协议选择框
                        if (agreedProtocol) {
                            // Both protocol icons mirror the single agreedProtocol flag and must
                            // be updated together.
                            agreedProtocol = false;
                            agreeIcon1.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_not_choose);
                            agreeIcon2.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_not_choose);
                        } else {
                            agreedProtocol = true;
                            agreeIcon1.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_chosen);
                            agreeIcon2.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_chosen);
                        }
                    } else if (v == qqRow) {
                        // 微信登录
                        showToast(com.elnenor.camera21.R.string.登录首页_主页面_微信登录);
                        // Protocol agreement is checked before the helper is created, so a refused
                        // tap creates nothing.
                        if (!agreedProtocol) {
                            showTip(getResources().getString(com.elnenor.camera21.R.string.login_dialogfragment_not_agree_protocol));
                            return;
                        }
                        // The helper is created on first use and then reused.
                        if (accountSession == null) {
                            accountSession = new ThirdPartyLoginHelper(getContext());
                        }
                        startBinding();
                    } else if (v == phoneNextButton) {
                        // 提交手机号
                        showToast(com.elnenor.camera21.R.string.登录首页_主页面_提交手机号);
                        if (!agreedProtocol) {
                            showTip(getResources().getString(com.elnenor.camera21.R.string.login_dialogfragment_not_agree_protocol));
                            return;
                        }
                        // 检查手机号输入
                        if (accountField.getText() == null) {
                            return;
                        }
                        // Five characters is the minimum after trimming. For example, " 1234 "
                        // trims to "1234" and is rejected.
                        countryName = accountField.getText().toString().trim();
                        if (countryName.length() < 5) {
                            showTip(getResources().getString(com.elnenor.camera21.R.string.phoneNumFormatError));
                            return;
                        }
                        inputLocked = true;
                        setFieldsFocusable(false);
                        // Both next buttons start loading together because every callback stops
                        // both, whichever one was tapped.
                        phoneNextButton.startLoading();
                        alternateNextButton.startLoading();
                        String checkPhoneParams = RequestParam.checkMobileExistsParams(countryName, countryCode);
                        HttpRequest.getInstance().postRequest(LoginConstant.CHECK_MOBILE_IS_EXISTS, checkPhoneParams, loginCallback, "check_mobile_is_exists");
                    } else if (v == alternateNextButton) {
                        // 提交手机号
                        showToast(com.elnenor.camera21.R.string.登录首页_主页面_提交手机号);
                        // This entry reads the phone from accountEdit, the field shown above the
                        // keyboard. The other button reads accountField, and the keyboard-hidden
                        // handler copies the text back between them.
                        String tips = null;
                        if (!agreedProtocol) {
                            tips = getResources().getString(com.elnenor.camera21.R.string.login_dialogfragment_not_agree_protocol);
                        } else {
                            if (accountEdit.getText() == null) {
                                return;
                            }
                            countryName = accountEdit.getText().toString().trim();
                            if (countryName.length() < 5) {
                                tips = getResources().getString(com.elnenor.camera21.R.string.phoneNumFormatError);
                            }
                        }
                        if (tips != null && tips.length() > 0) {
                            showTip(tips);
                            return;
                        }
                        inputLocked = true;
                        setFieldsFocusable(false);
                        phoneNextButton.startLoading();
                        alternateNextButton.startLoading();
                        // 请求接口判断手机号是否存在
                        String checkPhoneParams = RequestParam.checkMobileExistsParams(countryName, countryCode);
                        HttpRequest.getInstance().postRequest(LoginConstant.CHECK_MOBILE_IS_EXISTS, checkPhoneParams, loginCallback, "check_mobile_is_exists");
                    } else if (v == registerButton) {
                        // 注册按钮
                        showToast(com.elnenor.camera21.R.string.注册验证页_主页面_确认注册);
                        // 检查验证码
                        lastCode = null;
                        // The six boxes are joined in the same order the key listener steps back
                        // through, so reordering one side without the other changes the code that
                        // is sent.
                        StringBuilder captcha = new StringBuilder();
                        if (captchaInput.getText() != null) {
                            captcha.append(captchaInput.getText().toString().trim());
                        }
                        if (phoneCodeInput.getText() != null) {
                            captcha.append(phoneCodeInput.getText().toString().trim());
                        }
                        if (emailEdit.getText() != null) {
                            captcha.append(emailEdit.getText().toString().trim());
                        }
                        if (captchaEdit.getText() != null) {
                            captcha.append(captchaEdit.getText().toString().trim());
                        }
                        if (oldPasswordEdit.getText() != null) {
                            captcha.append(oldPasswordEdit.getText().toString().trim());
                        }
                        if (birthdayEdit.getText() != null) {
                            captcha.append(birthdayEdit.getText().toString().trim());
                        }
                        // The code is checked only by its total trimmed length. Fewer than 6
                        // characters shows passwordRow and sends nothing.
                        if (captcha.length() < 6) {
                            fadeInView(passwordRow);
                            return;
                        }
                        // 检查密码输入
                        if (codeInputField.getText() == null) {
                            return;
                        }
                        String inputPassword = codeInputField.getText().toString().trim();
                        // The password must be 8 to 20 characters after trimming, with no match
                        // against the given CJK ideograph range. For example, 8 characters passes
                        // and 21 fails.
                        if (inputPassword.length() < 8 || inputPassword.length() > 20 || ValidationUtils.matchesRegex("[\u4e00-\u9fa5]", inputPassword)) {
                            linkText.setText(getResources().getString(com.elnenor.camera21.R.string.pwdRules));
                            mainLoginLayout.setVisibility(View.VISIBLE);
                            fadeInView(mainLoginLayout);
                            errorText_flag = true;
                            return;
                        }
                        // lastCode is set only after both checks pass. It was nulled at the start
                        // of this branch.
                        lastCode = captcha.toString();
                        inputLocked = true;
                        registerButton.startLoading();
                        String desEncryptPwd = RequestParam.registerParam(countryCode, countryName, inputPassword, lastCode, true);
                        HttpRequest.getInstance().postRequest(LoginConstant.REGISTER_URL, desEncryptPwd, loginCallback, "register");
                    } else if (v == loginButton) {
                        // 密码登录按钮
                        showToast(com.elnenor.camera21.R.string.确认登录页_主页面_确认登录);
                        // 检查密码输入
                        if (codeInput2.getText() == null) {
                            return;
                        }
                        String inputPassword = codeInput2.getText().toString().trim();
                        // Password login checks only that the trimmed password is not empty.
                        // Length rules apply only when a password is set.
                        if (TextUtils.isEmpty(inputPassword)) {
                            findPasswordErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.pleaseInputPwd));
                            findPasswordErrorRow.setVisibility(View.VISIBLE);
                            fadeInView(findPasswordErrorRow);
                            errorText_flag = true;
                            return;
                        }
                        inputLocked = true;
                        setFieldsFocusable(false);
                        loginButton.startLoading();
                        // countryName is the phone text read when leaving step 0.
                        String params = RequestParam.loginParam(countryCode, countryName, inputPassword);
                        HttpRequest.getInstance().postRequest(LoginConstant.LOGIN_URL, params, loginCallback, "login");
                    } else if (v == changePasswordButton) {
                        // 修改密码按钮
                        showToast(com.elnenor.camera21.R.string.找回密码页_主页面_提交密码修改);
                        // 检查验证码
                        lastCode = null;
                        newPasswordValue = null;
                        // The six find-password boxes are joined in chain order. lastCode and
                        // newPasswordValue were nulled just before this, so a rejected attempt
                        // leaves no stale values behind.
                        StringBuilder captcha = new StringBuilder();
                        if (codeInput.getText() != null) {
                            captcha.append(codeInput.getText().toString().trim());
                        }
                        if (findCode1.getText() != null) {
                            captcha.append(findCode1.getText().toString().trim());
                        }
                        if (codeField.getText() != null) {
                            captcha.append(codeField.getText().toString().trim());
                        }
                        if (confirmPasswordEdit.getText() != null) {
                            captcha.append(confirmPasswordEdit.getText().toString().trim());
                        }
                        if (addressInput.getText() != null) {
                            captcha.append(addressInput.getText().toString().trim());
                        }
                        if (confirmInput.getText() != null) {
                            captcha.append(confirmInput.getText().toString().trim());
                        }
                        if (captcha.length() < 6) {
                            fadeInView(codeRow);
                            return;
                        }
                        // 检查新密码输入
                        if (inviteCodeField.getText() == null) {
                            return;
                        }
                        String inputPassword = inviteCodeField.getText().toString().trim();
                        if (inputPassword.length() < 8 || inputPassword.length() > 20 || ValidationUtils.matchesRegex("[\u4e00-\u9fa5]", inputPassword)) {
                            changePasswordFailText.setText(getResources().getString(com.elnenor.camera21.R.string.pwdRules));
                            changePasswordPanel.setVisibility(View.VISIBLE);
                            fadeInView(changePasswordPanel);
                            errorText_flag = true;
                            return;
                        }
                        // Both values are stored only after validation passes. The
                        // check_verify_code_find success branch reads them later to build the
                        // reset request.
                        newPasswordValue = inputPassword;
                        lastCode = captcha.toString();
                        inputLocked = true;
                        setFieldsFocusable(false);
                        changePasswordButton.startLoading();
                        String checkSmsParam = RequestParam.checkSmsParam(countryCode, countryName, lastCode, "find");
                        HttpRequest.getInstance().postRequest(LoginConstant.CHECK_SMS_VERIFYCODE, checkSmsParam, loginCallback, "check_verify_code_find");
                    } else if (v == agreementText) {
                        // 忘记密码按钮
                        showToast(com.elnenor.camera21.R.string.确认登录页_主页面_忘记密码);
                        // loginButton starts loading because this request is sent from step 2. The
                        // get_verify_code_find callback at step 2 stops that same button.
                        inputLocked = true;
                        setFieldsFocusable(false);
                        loginButton.startLoading();
                        String params = RequestParam.sendSmsParam(countryCode, countryName, "find");
                        HttpRequest.getInstance().postRequest(LoginConstant.SEND_SMS_VERIFYCODE, params, loginCallback, "get_verify_code_find");
                    } else if (v == helpLinkA || v == alternateProtocolLinkText) {
                        // 跳转到用户协议链接
                        AccountHelper.hideKeyboard(getContext());
                        showWebPage(HomeConfig.userAgreementUrl);
                    } else if (v == eyeIcon) {
                        // 密码显示/隐藏按钮
                        if (codeInputField.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                            codeInputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            // The cursor is put back at the end after the transformation is
                            // swapped.
                            codeInputField.setSelection(codeInputField.getText().toString().length());
                            eyeIcon.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_password_hide);
                        } else {
                            codeInputField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            codeInputField.setSelection(codeInputField.getText().toString().length());
                            eyeIcon.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_password_show);
                        }
                    } else if (v == captchaImage) {
                        // 密码显示/隐藏按钮
                        if (codeInput2.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                            codeInput2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            codeInput2.setSelection(codeInput2.getText().toString().length());
                            captchaImage.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_password_hide);
                        } else {
                            codeInput2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            codeInput2.setSelection(codeInput2.getText().toString().length());
                            captchaImage.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_password_show);
                        }
                    } else if (v == findEyeIcon) {
                        // 密码显示/隐藏按钮
                        if (inviteCodeField.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                            inviteCodeField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            inviteCodeField.setSelection(inviteCodeField.getText().toString().length());
                            findEyeIcon.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_password_hide);
                        } else {
                            inviteCodeField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            inviteCodeField.setSelection(inviteCodeField.getText().toString().length());
                            findEyeIcon.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_password_show);
                        }
                    } else if (v == backIcon || v == backLogin || v == backIconFind) {
                        // 返回上一页面
                        if (v == backIcon) {
                            showToast(com.elnenor.camera21.R.string.注册验证页_主页面_返回登录首页);
                        } else if (v == backLogin) {
                            showToast(com.elnenor.camera21.R.string.确认登录页_主页面_返回登录首页);
                        } else {
                            showToast(com.elnenor.camera21.R.string.找回密码页_主页面_返回登录页);
                        }
                        // Every back icon goes through the same step-back handling, whichever step
                        // it sits on.
                        handleBackStep();
                    } else if (v == resendRegisterText) {
                        // 重新发送验证码按钮
                        if (countdownRunning) {
                            // A running countdown swallows the tap, so no resend is sent until it
                            // ends.
                            return;
                        }
                        showToast(com.elnenor.camera21.R.string.注册验证页_主页面_重新发送验证码);
                        inputLocked = true;
                        // The resend reply arrives at step 1, where the callback stops
                        // registerButton.
                        registerButton.startLoading();
                        setFieldsFocusable(false);
                        String params = RequestParam.sendSmsParam(countryCode, countryName, "register");
                        HttpRequest.getInstance().postRequest(LoginConstant.SEND_SMS_VERIFYCODE, params, loginCallback, "get_verify_code_regiser");
                    } else if (v == resendFindText) {
                        // 重新发送验证码按钮
                        if (countdownRunning) {
                            return;
                        }
                        showToast(com.elnenor.camera21.R.string.找回密码页_主页面_获取验证码);
                        inputLocked = true;
                        // The resend reply arrives at step 3, where the callback stops
                        // changePasswordButton.
                        changePasswordButton.startLoading();
                        setFieldsFocusable(false);
                        String params = RequestParam.sendSmsParam(countryCode, countryName, "find");
                        HttpRequest.getInstance().postRequest(LoginConstant.SEND_SMS_VERIFYCODE, params, loginCallback, "get_verify_code_find");
                    } else if (v == switchOneKeyRow) {
                        // 切换一键登录
                        showToast(com.elnenor.camera21.R.string.登录首页_主页面_切换一键登录);
                        // One-key login is step 4, and the get_user_info success branch acts only
                        // there.
                        switchLoginStep(4);
                    } else if (v == contentLayout) {
                        // 切换其他登录方式按钮
                        showToast(com.elnenor.camera21.R.string.登录首页_主页面_其他登录方式);
                        switchLoginStep(0);
                    } else if (v == directLoginButton) {
                        // 一键登录按钮
                        showToast(com.elnenor.camera21.R.string.登录首页_主页面_本机号码一键登录);
                        // The one-key path uses agreeChecked, not agreedProtocol.
                        checkProtocolAgreed();
                    } else if (v == agreeToggle) {
                        // 协议同意/未同意切换按钮
                        if (agreeChecked) {
                            // This toggle changes only agreeChecked and its own icon.
                            // agreedProtocol is left as it is.
                            agreeChecked = false;
                            agreeToggle.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_not_choose);
                        } else {
                            agreeChecked = true;
                            agreeToggle.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_chosen);
                        }
                    } else if (v == directProtocolLinkText) {
                        // 一键登录页面的协议链接, 点击跳转到用户协议网页
                        AccountHelper.hideKeyboard(getContext());
                        showWebPage(HomeConfig.userAgreementUrl);
                    }
                }
            }
        };

        /*
         * 软键盘显示/隐藏监听, 记录键盘高度
         */
        keyboardListener = new SoftKeyBoardChangeWatcher.OnSoftKeyBoardChangeListener() {
            @Override
            public void onKeyboardHidden(int height) {
                // Repeated hide events are ignored until a show event has set isKeyboardShown.
                if (!isKeyboardShown) {
                    return;
                }
                isKeyboardShown = false;
                keyboardPanel.setVisibility(View.GONE);
                if (currentStep == 0) {
                    avatarImage.setVisibility(View.VISIBLE);
                    alternateLoginPanel.setVisibility(View.GONE);
                    bodyContainer.setVisibility(View.VISIBLE);
                    // At step 0 the phone entered in the panel above the keyboard is copied back
                    // into accountField, so both fields hold the same number.
                    accountField.setText(accountEdit.getText());
                }
            }

            @Override
            public void onKeyboardShown(int height) {
                // Repeated show events are ignored until a hide event has cleared isKeyboardShown.
                if (isKeyboardShown) {
                    return;
                }
                isKeyboardShown = true;
                keyboardPanel.setVisibility(View.VISIBLE);
                // The avatar is hidden when the keyboard leaves less than 132dp below
                // bannerMarginTop. For example, on a 1920 px screen at density 3 with no top
                // margin, the limit is 1920 - 0 - 396 = 1524 px.
                if (height > cn.garmevio.tianutils.DisplayUtils.getScreenHeight() - bannerMarginTop - cn.garmevio.tianutils.DisplayUtils.dipToPx(132.0F)) {
                    avatarImage.setVisibility(View.GONE);
                }
                // If the keyboard reports a height different from the stored one, the stored
                // height is dropped so the panel is resized to the new value.
                if (keyboardPanel.getLayoutParams().height > 0 && keyboardPanel.getLayoutParams().height != height) {
                    keyboardHeightKnown = false;
                }
                if (keyboardHeightKnown) {
                    return;
                }
                // keyboardPanel takes the keyboard's height, so the content placed above it clears
                // the keyboard.
                keyboardPanel.getLayoutParams().height = height;
                keyboardHeightKnown = true;
                // Only the first measurement at step 0 swaps bodyContainer for the panel above the
                // keyboard and focuses accountEdit.
                if (currentStep == 0) {
                    bodyContainer.setVisibility(View.GONE);
                    keyboardPanel.setVisibility(View.VISIBLE);
                    alternateLoginPanel.setVisibility(View.VISIBLE);
                    accountEdit.requestFocus();
                } else {
                    keyboardPanel.setVisibility(View.VISIBLE);
                }
            }
        };

        cn.garmevio.tianutils.DisplayUtils.init(context);
        // The no-argument Handler binds to the looper of the thread that runs this constructor.
        uiHandler = new Handler();
        switchMaster = new UpdateSwitchMaster(getContext());
        switchMaster.requestSwitches(null);
        // hideWechatLogin takes the lock state read right after the switch request is issued.
        hideWechatLogin = isSwitchLocked(UpdateSwitchMaster.SwitchType.lock_third_login_gate);
        trackPageShow(com.elnenor.camera21.R.string.登录注册_登录注册_登录首页);
    }
}
