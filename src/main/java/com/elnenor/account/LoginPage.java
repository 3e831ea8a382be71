/*
 * Builds, in code, a phone-and-password login screen with two third-party entry icons, then drives
 * the login requests and routes the user onward once signed in. A password login posts through
 * HttpRequest with loginCallback, which stores the returned tokens and calls fetchUserInfo. A
 * third-party login reaches fetchUserInfo through loginListener. fetchUserInfo hands the profile
 * to onUserInfoResult, and the get_user_info branch of loginCallback applies the same completion
 * steps: save, record the login, pick the next page through the site. The flags loggingIn,
 * thirdPartyLogin, thirdLoginType and closed are shared by these callbacks and the click handlers.
 */
package com.elnenor.account;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.account.been.GetUsrInfoBeen;
import com.elnenor.account.been.LoginBeen;
import com.elnenor.account.customview.FCClearEditText;
import com.elnenor.account.site.LoginSite;
import com.elnenor.account.util.AccountUtils;
import com.elnenor.account.util.JsonUtils;
import com.elnenor.account.util.ThirdLogin;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.certify.R;
import com.elnenor.net.UpdateSwitchMaster;
import com.elnenor.resource.UpdateSwitchRes;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingPage;
import com.elnenor.setting.NoticeSettings;
import com.elnenor.socialitylib.bean.register.AppSideUserInfo;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.ToastUtils;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.DimenUtils;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mobstat.StatService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录页面
 */
@Deprecated
public class LoginPage extends SlideClosePage implements View.OnClickListener {

    /**
     * Static handoff read once in onPageResume. A non-empty value is passed to
     * thirdLoginHelper.weiXinLoginSetCode and the field is then reset to null, so whichever page
     * instance resumes next consumes it.
     */
    public static String pendingAction;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the page; showErrorTip uses it to bring Timer callbacks back to that thread before views are
     * touched.
     */
    private Handler handler = new Handler();

    /**
     * The constructor's BaseSite cast to LoginSite. Every navigation (home, previous page, bind
     * phone, register, country select, forget password) goes through it, so a BaseSite of another
     * type fails the cast at construction.
     */
    private LoginSite site;
    private Context context;
    private ThirdLogin thirdLoginHelper;
    /**
     * onEnter reads the lock_third_login_gate switch from this object to decide whether the
     * third-party icons stay shown, and onPageClose releases it.
     */
    private UpdateSwitchMaster updateSwitchMaster;

    private RelativeLayout rootLayout;
    private LinearLayout errorTipArea;
    private TextView errorTipText;
    private ObjectAnimator loadingAnimator;
    private FCClearEditText phoneEditText;
    private EditText pwdEditText;
    private Button forgetPwdButton;
    private Button createAccountButton;
    private ImageView wechatIcon;
    private ImageView weiboIcon;
    private LinearLayout selectCountryArea;
    private ImageView seePwdIcon;
    private TextView countryCodeText;
    private TextView loginText;
    private ImageView loadingIcon;
    private RelativeLayout loginArea;

    // 是否从设置页进入
    private boolean fromSettingPage;
    // 登录页来源标识
    private String loginForWhatType;
    // 是否来自于H5
    private boolean fromWebOpenApp;
    // 手机号国家码，默认中国
    private String countryCode = "86";
    // 是否已经发起过登录
    private boolean loggingIn;
    /**
     * Trimmed phone text captured by doLogin. It is written to the settings only after a
     * successful non-third-party login, so it must already be set when the profile result arrives.
     */
    private String phone;
    // 是否是第三方登录
    private boolean thirdPartyLogin;
    // 第三方登录类型
    private String thirdLoginType;

    /**
     * Mirrors the phone field's focus and is set by its focus listener. Together with pwdFilled it
     * alone decides whether the login button is enabled; the phone text itself is not looked at.
     */
    private boolean phoneFocused;
    /**
     * True while the password field holds at least one character; kept up to date by the field's
     * afterTextChanged.
     */
    private boolean pwdFilled;
    /**
     * Timer and task behind the error tip's auto-hide. While a hide is pending, both are non-null.
     * A newer showErrorTip call cancels and nulls them, and so does the hide itself.
     */
    private Timer hideTimer;
    private TimerTask hideTask;

    // 页面是否已关闭
    private boolean closed = false;

    /**
     * Handles the back arrow and both third-party icons, which register it as a touch listener
     * rather than routing through onClick. Back still works after the page closes. The third-party
     * cases return early once closed is set, so no login starts on a closed page.
     */
    private OnAnimationClickListener clickListener = new OnAnimationClickListener() {
        @Override
        public void onAnimationClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    goBack();
                    break;
                case com.elnenor.camera21.R.id.iv_login_wechat:
                    if (closed) {
                        return;
                    }
                    loginWithWechat();
                    break;
                case com.elnenor.camera21.R.id.iv_login_weibo:
                    if (closed) {
                        return;
                    }
                    loginWithWeibo();
                    break;
            }
        }
    };


    public LoginPage(Context context, BaseSite baseSite) {
        super(context, baseSite);
        site = (LoginSite) baseSite;
        this.context = context;
        buildLayout();
        // Must follow buildLayout, because the background is set on rootLayout, which buildLayout
        // creates.
        initBackground();
        thirdLoginHelper = new ThirdLogin(context);
        updateSwitchMaster = new UpdateSwitchMaster(getContext());
        // The null listener means nothing here reacts to the reply; onEnter only sees whatever
        // switches getSwitches returns when it runs.
        updateSwitchMaster.requestSwitches(null);
        StatService.onPageStart(this.context, getResources().getResourceEntryName(com.elnenor.camera21.R.integer.登陆页));
    }

    @Override
    public void onEnter(HashMap<String, Object> params) {
        // Disabled first so the page opens with the button off; only later input from the two
        // field listeners can enable it.
        disableLoginButton();
        // Each value is read only when its key is present, so absent keys keep the field defaults
        // (false or null). A key present with a null value makes the boolean casts below throw
        // while unboxing.
        if (params != null) {
            if (params.containsKey(SettingPage.LOGIN_FROM_SETTING_KEY)) {
                fromSettingPage = (boolean) params.get(SettingPage.LOGIN_FROM_SETTING_KEY);
            }
            if (params.containsKey("key_login_for_what_type")) {
                loginForWhatType = (String) params.get("key_login_for_what_type");
            }
            if (params.containsKey("key_from_web_open_app")) {
                fromWebOpenApp = (boolean) params.get("key_from_web_open_app");
            }
        }
        if (updateSwitchMaster != null) {
            // Only the first entry of the switch list is consulted. If its unlock is false, both
            // icons are removed and the bottom row collapses. A null or empty list leaves them
            // visible.
            ArrayList<UpdateSwitchRes> lockInfoList = updateSwitchMaster.getSwitches(getContext(), UpdateSwitchMaster.SwitchType.lock_third_login_gate);
            if (lockInfoList != null && lockInfoList.size() > 0) {
                UpdateSwitchRes lockInfo = lockInfoList.get(0);
                if (lockInfo != null) {
                    if (!lockInfo.unlock) {
                        wechatIcon.setVisibility(GONE);
                        weiboIcon.setVisibility(GONE);
                    }
                }
            }
        }
    }

    @Override
    protected void onSlideClosed() {
        // Slide-close and back both go through goBack, so the statistic and the navigation rule
        // are the same for either gesture.
        goBack();
    }

    @Override
    public void onBack() {
        goBack();
    }

    /**
     * markNavigating runs before navigation. A page entered from H5 returns to home instead of the
     * previous page.
     */
    private void goBack() {
        // Counts the back event, using the integer resource's value as the event id and its entry
        // name as the label; the other StatService calls here use the same pattern.
        StatService.onEvent(context, String.valueOf(getResources().getInteger(com.elnenor.camera21.R.integer.登陆页_返回)),
                getResources().getResourceEntryName(com.elnenor.camera21.R.integer.登陆页_返回));
        markNavigating();
        if (fromWebOpenApp) {
            site.openHome(getContext(), null);
        } else {
            site.openPreviousPage(getContext(), null);
        }
    }

    private void loginWithWechat() {
        // The dialog goes up before authorization starts. onLoginFailed dismisses it,
        // onUserInfoResult dismisses it, or onPageResume dismisses it when no pendingAction has
        // arrived.
        thirdLoginHelper.showProgressDialog(context, context.getString(com.elnenor.camera21.R.string.inBinding));
        // The listener must be in place before weiXinLoginGetCode so that the outcome reaches
        // loginListener.
        thirdLoginHelper.setLoginListener(loginListener);
        thirdLoginHelper.weiXinLoginGetCode();
        StatService.onEvent(context, String.valueOf(getResources().getInteger(com.elnenor.camera21.R.integer.登陆页_微信登陆)), getResources().getResourceEntryName(com.elnenor.camera21.R.integer.登陆页_微信登陆));
    }

    private void loginWithWeibo() {
        thirdLoginHelper.showProgressDialog(context, context.getString(com.elnenor.camera21.R.string.inBinding));
        // Same order as loginWithWechat: listener first, then sinaLogin. onPageResult forwards
        // activity results to the helper's getSinaBlog object when it exists.
        thirdLoginHelper.setLoginListener(loginListener);
        thirdLoginHelper.sinaLogin();
        StatService.onEvent(context, String.valueOf(getResources().getInteger(com.elnenor.camera21.R.integer.登陆页_微博登陆)), getResources().getResourceEntryName(com.elnenor.camera21.R.integer.登陆页_微博登陆));
    }

    /**
     * Builds the whole view tree in code. Rows are stacked with RelativeLayout.BELOW rules that
     * name the id of the row above, so each setId must stay in place for the row anchored to it.
     * The order is: top bar, logo area, phone row, password row, error tip, login button,
     * forget/create row. The third-party row is pinned to the parent bottom instead. Sizes come
     * from DimenUtils; for example, each input row is heightPx(195) tall, with its underline
     * heightPx(3).
     */
    @SuppressLint("ClickableViewAccessibility")
    private void buildLayout() {
        RelativeLayout.LayoutParams topBarParams = null;
        RelativeLayout.LayoutParams relativeParams = null;
        LinearLayout.LayoutParams linearParams = null;

        rootLayout = new RelativeLayout(getContext());
        rootLayout.setId(com.github.jdsjlzx.R.id.container);
        rootLayout.setClickable(true);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.black));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(rootLayout, params);

        RelativeLayout topBar = new RelativeLayout(getContext());
        topBar.setId(com.elnenor.camera21.R.id.rl_top_bar);
        topBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.heightPx(132));
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // On devices with a notch, the top bar is pushed down by the status bar height so the back
        // arrow does not sit under it; otherwise there is no offset.
        topBarParams.topMargin = ShareData.m_HasNotch ? ShareData.GetStatusBarHeight2((Activity) getContext()) : 0;
        rootLayout.addView(topBar, topBarParams);

        ImageView backButton = new ImageView(getContext());
        backButton.setId(R.id.iv_back);
        backButton.setImageResource(com.elnenor.camera21.R.drawable.ic_back);
        backButton.setOnTouchListener(clickListener);
        relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        topBar.addView(backButton, relativeParams);

        LinearLayout passCheckArea = new LinearLayout(getContext());
        passCheckArea.setId(com.elnenor.camera21.R.id.ll_pass_check);
        passCheckArea.setOrientation(LinearLayout.VERTICAL);
        passCheckArea.setGravity(Gravity.CENTER_HORIZONTAL);
        // The logo area carries the ll_pass_check id that the phone row anchors BELOW.
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.heightPx(289));
        relativeParams.addRule(RelativeLayout.BELOW, com.elnenor.camera21.R.id.rl_top_bar);
        rootLayout.addView(passCheckArea, relativeParams);
        ImageView passCheckLogoView = new ImageView(getContext());
        passCheckLogoView.setImageResource(com.elnenor.camera21.R.drawable.ic_pass_check_logo);
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        passCheckArea.addView(passCheckLogoView, linearParams);

        RelativeLayout phoneArea = new RelativeLayout(getContext());
        phoneArea.setId(com.elnenor.camera21.R.id.rl_phone_area);
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.heightPx(195));
        relativeParams.setMargins(DimenUtils.widthPx(60), 0, DimenUtils.widthPx(60), 0);
        relativeParams.addRule(RelativeLayout.BELOW, com.elnenor.camera21.R.id.ll_pass_check);
        rootLayout.addView(phoneArea, relativeParams);

        LinearLayout phoneInputRow = new LinearLayout(getContext());
        phoneInputRow.setOrientation(LinearLayout.HORIZONTAL);
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        phoneArea.addView(phoneInputRow, relativeParams);
        {
            selectCountryArea = new LinearLayout(getContext());
            selectCountryArea.setId(com.elnenor.camera21.R.id.ll_select_country_area);
            selectCountryArea.setOrientation(LinearLayout.HORIZONTAL);
            selectCountryArea.setGravity(Gravity.CENTER_VERTICAL);
            // The country picker opens through onClick. The chosen code comes back to onNotify
            // under key_country_code.
            selectCountryArea.setOnClickListener(this);
            linearParams = new LinearLayout.LayoutParams(DimenUtils.widthPx(240), RelativeLayout.LayoutParams.WRAP_CONTENT);
            linearParams.gravity = Gravity.CENTER_VERTICAL;
            phoneInputRow.addView(selectCountryArea, linearParams);
            {
                countryCodeText = new TextView(getContext());
                // Matches countryCode's initial "86"; onNotify replaces both together.
                countryCodeText.setText("+86");
                countryCodeText.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.white_20));
                linearParams = new LinearLayout.LayoutParams(DimenUtils.widthPx(135), RelativeLayout.LayoutParams.WRAP_CONTENT);
                selectCountryArea.addView(countryCodeText, linearParams);

                ImageView arrowHead = new ImageView(getContext());
                arrowHead.setImageResource(com.elnenor.camera21.R.drawable.ic_login_to_select_country);
                linearParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                selectCountryArea.addView(arrowHead, linearParams);
            }

            // The field's width is MATCH_PARENT after the fixed 240-pixel country block, so it
            // takes the remaining width of the row.
            phoneEditText = getPhoneEditText();
            linearParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            phoneInputRow.addView(phoneEditText, linearParams);
        }
        View phoneBottomLine = new View(getContext());
        phoneBottomLine.setBackgroundResource(com.elnenor.camera21.R.color.white_5);
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.heightPx(3));
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        phoneArea.addView(phoneBottomLine, relativeParams);

        RelativeLayout pwdArea = new RelativeLayout(getContext());
        pwdArea.setId(com.elnenor.camera21.R.id.rl_pwd_area);
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.heightPx(195));
        relativeParams.setMargins(DimenUtils.widthPx(60), 0, DimenUtils.widthPx(60), 0);
        relativeParams.addRule(RelativeLayout.BELOW, com.elnenor.camera21.R.id.rl_phone_area);
        rootLayout.addView(pwdArea, relativeParams);

        RelativeLayout pwdInputRow = new RelativeLayout(getContext());
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        pwdArea.addView(pwdInputRow, relativeParams);
        {
            pwdEditText = getPwdEditText();
            relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
            pwdInputRow.addView(pwdEditText, relativeParams);

            seePwdIcon = new ImageView(getContext());
            seePwdIcon.setId(com.elnenor.camera21.R.id.iv_see_pwd);
            seePwdIcon.setVisibility(View.GONE);
            seePwdIcon.setOnClickListener(this);
            seePwdIcon.setImageResource(com.elnenor.camera21.R.drawable.ic_pwd_hidden);
            relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
            pwdInputRow.addView(seePwdIcon, relativeParams);
        }
        View pwdBottomLine = new View(getContext());
        pwdBottomLine.setBackgroundResource(com.elnenor.camera21.R.color.white_5);
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.heightPx(3));
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pwdArea.addView(pwdBottomLine, relativeParams);

        errorTipArea = new LinearLayout(getContext());
        errorTipArea.setId(com.elnenor.camera21.R.id.ll_error_tip_area);
        errorTipArea.setOrientation(LinearLayout.HORIZONTAL);
        errorTipArea.setGravity(Gravity.CENTER_VERTICAL);
        // INVISIBLE rather than GONE keeps the tip's height reserved. The login button, anchored
        // BELOW this area, therefore does not move when showErrorTip reveals the tip.
        errorTipArea.setVisibility(INVISIBLE);
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.setMargins(DimenUtils.widthPx(60), DimenUtils.heightPx(36), DimenUtils.widthPx(60), 0);
        relativeParams.addRule(RelativeLayout.BELOW, com.elnenor.camera21.R.id.rl_pwd_area);
        rootLayout.addView(errorTipArea, relativeParams);
        {
            ImageView warmingIcon = new ImageView(getContext());
            warmingIcon.setImageResource(com.elnenor.camera21.R.drawable.ic_login_warming);
            linearParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            linearParams.setMargins(DimenUtils.widthPx(14), 0, DimenUtils.widthPx(18), 0);
            errorTipArea.addView(warmingIcon, linearParams);

            errorTipText = new TextView(getContext());
            errorTipText.setText(getContext().getString(com.elnenor.camera21.R.string.inputErrorRetryAgain));
            errorTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            errorTipText.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.setting_nickname_bfbfbf));
            linearParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            errorTipArea.addView(errorTipText, linearParams);
        }

        loginArea = new RelativeLayout(getContext());
        loginArea.setId(com.elnenor.camera21.R.id.rl_login_area);
        loginArea.setBackgroundResource(com.elnenor.camera21.R.color.page_login_474747);
        // Clicks reach onClick, which calls doLogin only while the area is enabled.
        // enableLoginButton and disableLoginButton switch enabled and clickable together.
        loginArea.setOnClickListener(this);
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.heightPx(165));
        relativeParams.setMargins(DimenUtils.widthPx(60), DimenUtils.heightPx(18), DimenUtils.widthPx(60), 0);
        relativeParams.addRule(RelativeLayout.BELOW, com.elnenor.camera21.R.id.ll_error_tip_area);
        rootLayout.addView(loginArea, relativeParams);
        {
            loginText = new TextView(getContext());
            loginText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            loginText.setText(getContext().getString(com.elnenor.camera21.R.string.login));
            loginText.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.page_login_666666));
            relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loginArea.addView(loginText, relativeParams);

            // Shares the centre of loginArea with loginText; showLoadingAnimation and
            // hideLoadingAnimation swap which of the two is visible.
            loadingIcon = new ImageView(getContext());
            loadingIcon.setVisibility(View.GONE);
            loadingIcon.setImageResource(com.elnenor.camera21.R.drawable.login_loading_icon);
            relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loginArea.addView(loadingIcon, relativeParams);
        }

        RelativeLayout forgetPwdArea = new RelativeLayout(getContext());
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.heightPx(120));
        relativeParams.setMargins(DimenUtils.widthPx(60), DimenUtils.heightPx(24), DimenUtils.widthPx(60), 0);
        relativeParams.addRule(RelativeLayout.BELOW, com.elnenor.camera21.R.id.rl_login_area);
        rootLayout.addView(forgetPwdArea, relativeParams);
        {
            forgetPwdButton = new Button(getContext());
            forgetPwdButton.setId(com.elnenor.camera21.R.id.btn_forget_pwd);
            forgetPwdButton.setBackground(null);
            forgetPwdButton.setText(getContext().getString(com.elnenor.camera21.R.string.forgetPwd));
            forgetPwdButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            forgetPwdButton.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.login_forget_pwd));
            forgetPwdButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            forgetPwdButton.setOnClickListener(this);
            relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            forgetPwdArea.addView(forgetPwdButton, relativeParams);

            createAccountButton = new Button(getContext());
            createAccountButton.setId(com.elnenor.camera21.R.id.btn_create_account);
            createAccountButton.setBackground(null);
            createAccountButton.setText(getContext().getString(com.elnenor.camera21.R.string.createAccount));
            createAccountButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            createAccountButton.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.camera_21_main_color));
            createAccountButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            createAccountButton.setOnClickListener(this);
            relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            forgetPwdArea.addView(createAccountButton, relativeParams);
        }

        LinearLayout loginWayArea = new LinearLayout(getContext());
        loginWayArea.setGravity(Gravity.CENTER);
        loginWayArea.setOrientation(LinearLayout.HORIZONTAL);
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeParams.setMargins(DimenUtils.widthPx(60), 0, DimenUtils.widthPx(60), DimenUtils.heightPx(66));
        rootLayout.addView(loginWayArea, relativeParams);
        {
            wechatIcon = new ImageView(getContext());
            wechatIcon.setId(com.elnenor.camera21.R.id.iv_login_wechat);
            wechatIcon.setImageResource(com.elnenor.camera21.R.drawable.ic_login_wechat);
            wechatIcon.setOnTouchListener(clickListener);
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            loginWayArea.addView(wechatIcon, linearParams);

            weiboIcon = new ImageView(getContext());
            weiboIcon.setId(com.elnenor.camera21.R.id.iv_login_weibo);
            weiboIcon.setImageResource(com.elnenor.camera21.R.drawable.ic_login_weibo);
            weiboIcon.setOnTouchListener(clickListener);
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Gap between the two icons.
            linearParams.leftMargin = DimenUtils.widthPx(126);
            loginWayArea.addView(weiboIcon, linearParams);
        }
    }

    /**
     * Phone field: digits only, at most 11 characters. TextView's private cursor field is set by
     * reflection so the cursor uses cursor_style. If the field is missing or not writable, the
     * exception is swallowed and the default cursor stays. Focus raises the text size from 17 to
     * 20 dip, and each focus change re-evaluates the login button.
     */
    private FCClearEditText getPhoneEditText() {
        FCClearEditText editText = new FCClearEditText(getContext());
        editText.setSingleLine();
        editText.setBackground(null);
        editText.setCursorVisible(true);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        editText.setTextColor(getResources().getColor(R.color.white));
        editText.setHint(getContext().getString(com.elnenor.camera21.R.string.pleaseInputPhone));
        editText.setHintTextColor(getResources().getColor(com.elnenor.camera21.R.color.white_20));
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        try {
            Field cursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorDrawableRes.setAccessible(true);
            cursorDrawableRes.set(editText, com.elnenor.camera21.R.drawable.cursor_style);
        } catch (Exception e) {
            // ignore
        }
        editText.setFocusStatusChangeListenr(new FCClearEditText.FocusStatusListener() {
            @Override
            public void onFocusStatusChanged(FCClearEditText view, boolean focused) {
                // Stored before the button check below, which reads this field rather than the
                // parameter.
                phoneFocused = focused;
                if (focused) {
                    phoneEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                } else {
                    phoneEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                }
                if (phoneFocused && pwdFilled) {
                    enableLoginButton();
                } else {
                    disableLoginButton();
                }
            }
        });
        return editText;
    }

    /**
     * Password field: masked by the password input type and limited to 20 characters. Its key
     * listener accepts only the characters found in the rule_password string. afterTextChanged
     * keeps pwdFilled, the eye icon and the text size in step with whether any text is present,
     * then re-evaluates the login button the same way the phone focus listener does.
     */
    private EditText getPwdEditText() {
        EditText editText = new EditText(getContext());
        editText.setSingleLine();
        editText.setBackground(null);
        editText.setCursorVisible(true);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        editText.setTextColor(getResources().getColor(R.color.white));
        editText.setHint(getContext().getString(com.elnenor.camera21.R.string.pleaseInputPwd));
        editText.setHintTextColor(getResources().getColor(com.elnenor.camera21.R.color.white_20));
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        try {
            Field cursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorDrawableRes.setAccessible(true);
            cursorDrawableRes.set(editText, com.elnenor.camera21.R.drawable.cursor_style);
        } catch (Exception e) {
            // ignore
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing the first character gives length 1, which shows the eye icon and
                // enlarges the text to 20 dip. Deleting back to length 0 hides the icon, returns
                // to 17 dip and disables the button.
                if (s.length() > 0) {
                    pwdFilled = true;
                    if (seePwdIcon.getVisibility() != VISIBLE) {
                        seePwdIcon.setVisibility(VISIBLE);
                    }
                    pwdEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                } else {
                    pwdFilled = false;
                    if (seePwdIcon.getVisibility() != GONE) {
                        seePwdIcon.setVisibility(GONE);
                    }
                    pwdEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                }
                if (phoneFocused && pwdFilled) {
                    enableLoginButton();
                } else {
                    disableLoginButton();
                }
            }
        });
        editText.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                // Looked up on each call, so every character of the resource string counts as
                // accepted input.
                return getContext().getString(com.elnenor.camera21.R.string.rule_password).toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        });
        return editText;
    }

    private void initBackground() {
        loadBackground();
    }

    /**
     * A null bitmap keeps the black colour set in buildLayout.
     */
    private void loadBackground() {
        Bitmap bitmap = AccountUtils.loadBackgroundBitmap(context);
        if (bitmap != null) {
            rootLayout.setBackground(new BitmapDrawable(bitmap));
        }
    }

    /**
     * Shows the tip for 3000 ms from this call. Any pending hide from an earlier call is cancelled
     * first, so repeated errors restart the window: a tip at t=0 followed by another at t=2000
     * stays until about t=5000. The Timer fires on its own thread, so the hide is posted through
     * handler, and the posted code clears the timer fields so the next call starts fresh.
     */
    private void showErrorTip(String tip) {
        long end = System.currentTimeMillis() + 3000;
        if (errorTipArea.getVisibility() != View.VISIBLE) {
            errorTipArea.setVisibility(View.VISIBLE);
        }
        errorTipText.setText(tip);
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
            hideTask.cancel();
            hideTask = null;
        }
        // Always true after the cancel block above, so each call creates a new Timer and task.
        if (hideTimer == null) {
            hideTimer = new Timer();
            hideTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (errorTipArea.getVisibility() != View.INVISIBLE) {
                                errorTipArea.setVisibility(View.INVISIBLE);
                            }
                            hideTimer.cancel();
                            hideTimer = null;
                            hideTask.cancel();
                            hideTask = null;
                        }
                    });
                }
            };
            // Scheduled for the absolute time computed on entry rather than a delay.
            hideTimer.schedule(hideTask, new Date(end));
        }
    }

    /**
     * Enabled look: gradient background and white text. isEnabled, set here, is what onClick
     * checks before calling doLogin.
     */
    private void enableLoginButton() {
        loginArea.setEnabled(true);
        loginArea.setClickable(true);
        loginArea.setBackgroundResource(com.elnenor.camera21.R.drawable.dialog_round_confirm_btn_gradient);
        loginText.setTextColor(0xFFFFFFFF);
    }

    private void disableLoginButton() {
        loginArea.setEnabled(false);
        loginArea.setClickable(false);
        loginArea.setBackgroundResource(com.elnenor.camera21.R.color.page_login_474747);
        loginText.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.page_login_666666));
    }

    /**
     * The animator is created once and reused for later logins.
     */
    private void showLoadingAnimation() {
        if (loadingAnimator == null) {
            // With the values 0, 0 and 360, the keyframes sit at fractions 0, 0.5 and 1. In each
            // 500 ms cycle, the icon therefore holds still for 250 ms and then turns a full circle
            // in 250 ms. This repeats until hideLoadingAnimation cancels it.
            loadingAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0, 0, 360);
            loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            loadingAnimator.setDuration(500);
            loadingAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        if (loginText.getVisibility() != GONE) {
            loginText.setVisibility(GONE);
        }
        if (loadingIcon.getVisibility() != VISIBLE) {
            loadingIcon.setVisibility(VISIBLE);
        }
        loadingAnimator.start();
    }

    /**
     * Reverses showLoadingAnimation. A null animator is skipped, so this can run before any login
     * has started.
     */
    private void hideLoadingAnimation() {
        loadingIcon.clearAnimation();
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
        // cancel leaves the icon at whatever angle it reached, so the rotation is reset to 0 for
        // the next start.
        loadingIcon.setRotation(0);
        if (loadingIcon.getVisibility() != GONE) {
            loadingIcon.setVisibility(GONE);
        }
        if (loginText.getVisibility() != VISIBLE) {
            loginText.setVisibility(VISIBLE);
        }
    }

    /**
     * 请求用户信息
     *
     * @param userId      用户ID
     * @param accessToken 用户token
     */
    private void fetchUserInfo(long userId, String accessToken) {
        // A zero id or an empty token returns without a request, so onUserInfoResult is not
        // reached for that login.
        if (userId == 0 || TextUtils.isEmpty(accessToken)) {
            return;
        }
        // The id is sent as its decimal string; for example, 1024 becomes "1024".
        AccountUtils.queryThirdUserInfo(getContext(), accessToken, userId + "", new AccountUtils.UserInfoListener() {
            @Override
            public void userInfo(AppSideUserInfo info) {
                onUserInfoResult(info);
            }
        });
    }

    /**
     * 用户信息回调处理
     */
    private void onUserInfoResult(AppSideUserInfo info) {
        // A non-null profile ends the login. It is saved, loading stops, and loggingIn is cleared
        // so another login can start. Third-party logins record SINA or WX from thirdLoginType.
        // Other logins record APP together with the phone and country code kept by doLogin.
        if (info != null) {
            AccountUtils.saveUserInfo(getContext(), info);
            hideLoadingAnimation();
            loggingIn = false;
            if (thirdPartyLogin) {
                if (!TextUtils.isEmpty(thirdLoginType) && thirdLoginType.equals("third_login_sina")) {
                    NoticeSettings.from(context).setLoginType(SettingInfo.LoginType.SINA);
                } else if (!TextUtils.isEmpty(thirdLoginType) && thirdLoginType.equals("third_login_weixin")) {
                    NoticeSettings.from(context).setLoginType(SettingInfo.LoginType.WX);
                }
                thirdLoginType = null;
            } else {
                SettingInfo settingInfo = NoticeSettings.from(context);
                settingInfo.setPhone(phone);
                settingInfo.setCountryCode(countryCode);
                settingInfo.setLoginType(SettingInfo.LoginType.APP);
            }
            // Saved before the lines below read the user id and token back from the settings for
            // recordLoginAction.
            NoticeSettings.getInstance().Save(context);

            SettingInfo settingInfo = NoticeSettings.from(context);
            recordLoginAction(settingInfo.getUserId(true), settingInfo.getAccessToken(true));

            // A third-party user without a bound phone goes back if the page was opened for
            // bind_phone; otherwise they go to the bind-phone page with both bind flags. Everyone
            // else returns to settings if they came from there, goes to the activity page if any
            // loginForWhatType was given, or goes to home with show_type 1.
            if (thirdPartyLogin && !AccountUtils.isPhoneBound(getContext())) {
                if (loginForWhatType != null && loginForWhatType.equals("bind_phone")) {
                    goBack();
                } else {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("key_page_bind_phone", true);
                    params.put("key_third_bind_phone", true);
                    site.openBindPhone(getContext(), params);
                }
            } else {
                HashMap<String, Object> params = new HashMap<>();
                params.put("show_type", 1);
                if (fromSettingPage) {
                    site.backToSetting(getContext(), null);
                } else if (!TextUtils.isEmpty(loginForWhatType)) {
                    // The activity page receives only the success flag; show_type is dropped.
                    params.clear();
                    // 活动页面登录成功
                    params.put("key_login_for_activity_success", true);
                    site.openActivityPage(getContext(), params);
                } else {
                    site.openHome(getContext(), params);
                }
            }
            thirdLoginHelper.dismissProgressDialog();
            MyBeautyStat.recordLogin(context);
        } else {
            // A null profile stops loading, clears loggingIn, dismisses the dialog, clears any
            // stored user and shows the failure toast. A third-party attempt also resets its two
            // flags so the next password login is not treated as third-party.
            hideLoadingAnimation();
            loggingIn = false;
            if (thirdPartyLogin) {
                thirdPartyLogin = false;
                thirdLoginType = null;
                thirdLoginHelper.dismissProgressDialog();
                NoticeSettings.from(context).clearUser();
                ToastUtils.show(context, context.getString(com.elnenor.camera21.R.string.login_fail));
            } else {
                thirdLoginHelper.dismissProgressDialog();
                NoticeSettings.from(context).clearUser();
                ToastUtils.show(context, context.getString(com.elnenor.camera21.R.string.login_fail));
            }
        }
    }

    /**
     * Receives results from pages opened through the site. A key_country_code value replaces the
     * code that doLogin sends. Only a non-empty value updates the label; for example, "852" shows
     * "+852".
     */
    @Override
    public void onNotify(int siteId, HashMap<String, Object> params) {
        super.onNotify(siteId, params);
        if (params != null) {
            if (params.containsKey("key_country_code")) {
                countryCode = (String) params.get("key_country_code");
                if (!TextUtils.isEmpty(countryCode)) {
                    countryCodeText.setText("+" + countryCode);
                }
            }
        }
    }

    /**
     * 登录成功后记录登录行为
     */
    private void recordLoginAction(String userId, String accessToken) {
        // parseLong throws on a null or non-numeric stored id. The Throwable catch then drops the
        // record without affecting the finished login. The "user_login_action" tag routes the
        // reply to loginCallback, whose success branch stores the time.
        try {
            String json = RequestParam.openAppRecord(Long.parseLong(userId), accessToken, "false");
            HttpRequest.getInstance().postRequest(LoginConstant.USER_LOGIN_ACTION, json, loginCallback, "user_login_action");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 登录方法
     */
    private void doLogin() {
        // Checks run in this order: network, then empty password, then loggingIn. The error tip
        // can therefore still appear while a request is in flight, but no second request is sent.
        // The phone is not checked here; the server reports a missing number through code 55001.
        // Both values are trimmed, so a password made only of spaces counts as empty.
        if (!NetworkUtils.LoginStatus.isOnline(context)) {
            AccountUtils.showOfflineTip(context);
            return;
        }
        phone = phoneEditText.getText().toString().trim();
        String pwd = pwdEditText.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showErrorTip(context.getString(com.elnenor.camera21.R.string.pleaseInputPwd));
            return;
        }
        if (loggingIn) {
            return;
        }
        StatService.onEvent(context, String.valueOf(getResources().getInteger(com.elnenor.camera21.R.integer.登陆页_登陆)),
                getResources().getResourceEntryName(com.elnenor.camera21.R.integer.登陆页_登陆));
        // Loading starts and loggingIn is set before the post, so a quick second tap already finds
        // loggingIn true. The "login" tag selects the matching branches in loginCallback.
        showLoadingAnimation();
        loggingIn = true;
        String json = RequestParam.loginParam(countryCode, phone, pwd);
        HttpRequest.getInstance().postRequest(LoginConstant.LOGIN_URL, json, loginCallback, "login");
    }


    /**
     * Consumes pendingAction at most once. If there is a value, it is handed to thirdLoginHelper
     * to continue the third-party flow. If there is none, a progress dialog still showing from an
     * unfinished attempt, such as one that ended in onCancel, is dismissed. The field is cleared
     * in both cases.
     */
    @Override
    public void onPageResume() {
        super.onPageResume();
        boolean handled = false;
        if (pendingAction != null && pendingAction.length() > 0) {
            thirdLoginHelper.weiXinLoginSetCode(pendingAction);
            handled = true;
        }
        if (!handled) {
            if (thirdLoginHelper != null && thirdLoginHelper.isProgressDlgShowing()) {
                thirdLoginHelper.dismissProgressDialog();
            }
        }
        pendingAction = null;
    }


    @Override
    public void onPageClose() {
        // closed is set early so that onClick and the third-party touch cases ignore input from
        // this point on.
        super.onPageClose();
        closed = true;
        hideKeyboard();
        rootLayout.setBackground(null);
        AccountUtils.release();
        // Uses the page's context to ask the server whether the stored login is still valid.
        refreshLoginState(LoginPage.this.getContext());
        if (updateSwitchMaster != null) {
            updateSwitchMaster.release();
        }
        StatService.onPageEnd(context, getResources().getResourceEntryName(com.elnenor.camera21.R.integer.登陆页));
    }

    /**
     * 刷新登录状态，服务端返回失效时清除本地用户信息。
     */
    public static void refreshLoginState(final Context context) {
        // Returns without a request for a null context or when needsRefresh reports nothing to do.
        if (context == null) {
            return;
        }

        if (!AccountUtils.needsRefresh(context)) {
            return;
        }

        AccountUtils.requestLoginStatus(context, new CallbackListener() {
            @Override
            public void success(JSONObject json, String action) {
                // 检查请求数据
                if (json == null) {
                    return;
                }
                try {
                    // Only code 200 with a data value of true clears the stored user. Any other
                    // code, a null or false data, a failure callback, or a RuntimeException while
                    // reading the JSON leaves it as is. A missing code makes intValue throw, and
                    // the catch below absorbs that.
                    int code = json.getInteger("code").intValue();
                    if (code != 200) {
                        return;
                    }
                    Boolean forceLogout = json.getBoolean("data");
                    // 服务端返回true时清除本地登录信息
                    if (forceLogout != null && forceLogout == true) {
                        NoticeSettings.from(context).clearUser();
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int error, String errorMsg, String action) {
            }
        });
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        AccountUtils.hideKeyboard(context);
    }

    @Override
    public boolean onPageResult(int requestCode, int resultCode, Intent data) {
        // Forwards each activity result to the Sina helper when one exists, with a fixed extra
        // argument, and still lets the base class handle it.
        if (thirdLoginHelper.getSinaBlog() != null) {
            thirdLoginHelper.getSinaBlog().onActivityResult(requestCode, resultCode, data, 328961);
        }
        return super.onPageResult(requestCode, resultCode, data);
    }

    /**
     * Receives third-party login outcomes. onLoginFailed only dismisses the dialog. onCancel does
     * nothing, leaving the dialog for onPageResume to dismiss.
     */
    private ThirdLogin.LoginListener loginListener = new ThirdLogin.LoginListener() {
        @Override
        public void onLoginSuccess(long userId, String accessToken, String loginType) {
            if (!TextUtils.isEmpty(loginType) && !"third_login_sina".equals(loginType)) {
                "third_login_weixin".equals(loginType);
            }
            // Both fields are set before fetchUserInfo, because the profile handlers read them to
            // choose the login type and the next page.
            thirdPartyLogin = true;
            thirdLoginType = loginType;
            fetchUserInfo(userId, accessToken);
        }

        @Override
        public void onLoginFailed() {
            thirdLoginHelper.dismissProgressDialog();
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Shared callback for three request tags. "login" stores the returned id, tokens and expiry,
     * saves them, and then fetches the profile. "get_user_info" applies the same completion steps
     * as onUserInfoResult to a GetUsrInfoBeen. "user_login_action" stores the current time.
     */
    private CallbackListener loginCallback = new CallbackListener() {
        @Override
        public void success(JSONObject json, String action) {
            // 登录结果回调
            if (action.equals("login")) {
                LoginBeen beenData = JsonUtils.fromJson(json.toJSONString(), LoginBeen.class);
                // A null parse result ends this branch with no further call; loading and loggingIn
                // stay as doLogin left them.
                if (null != beenData) {
                    SettingInfo settingInfo = NoticeSettings.from(context);
                    settingInfo.setUserId(beenData.getUserId());
                    settingInfo.setAccessToken(beenData.getAccessToken());
                    settingInfo.setExpireTime(beenData.getExpireTime());
                    settingInfo.setRefreshToken(beenData.getRefreshToken());
                    settingInfo.setRefreshToken(beenData.getRefreshToken());
                    NoticeSettings.getInstance().Save(context);
                    // parseLong throws on a null or non-numeric id, and nothing in this branch
                    // catches it.
                    long uid = Long.parseLong(beenData.getUserId());
                    fetchUserInfo(uid, beenData.getAccessToken());
                }
            } else if (action.equals("get_user_info")) {
                try {
                    GetUsrInfoBeen beenData = JsonUtils.fromJson(json.toJSONString(), GetUsrInfoBeen.class);
                    if (null != beenData) {
                        AccountUtils.saveUserInfo(context, beenData);
                        hideLoadingAnimation();
                        loggingIn = false;
                        if (thirdPartyLogin) {
                            if (!TextUtils.isEmpty(thirdLoginType) && thirdLoginType.equals("third_login_sina")) {
                                NoticeSettings.from(context).setLoginType(SettingInfo.LoginType.SINA);
                            } else if (!TextUtils.isEmpty(thirdLoginType) && thirdLoginType.equals("third_login_weixin")) {
                                NoticeSettings.from(context).setLoginType(SettingInfo.LoginType.WX);
                            }
                            thirdLoginType = null;
                        } else {
                            SettingInfo settingInfo = NoticeSettings.from(context);
                            settingInfo.setPhone(phone);
                            settingInfo.setCountryCode(countryCode);
                            settingInfo.setLoginType(SettingInfo.LoginType.APP);
                        }
                        NoticeSettings.getInstance().Save(context);

                        SettingInfo settingInfo = NoticeSettings.from(context);
                        recordLoginAction(settingInfo.getUserId(true), settingInfo.getAccessToken(true));
                        if (thirdPartyLogin && !AccountUtils.isPhoneBound(getContext())) {
                            if (loginForWhatType != null && loginForWhatType.equals("bind_phone")) {
                                goBack();
                            } else {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("key_page_bind_phone", true);
                                params.put("key_third_bind_phone", true);
                                site.openBindPhone(getContext(), params);
                            }
                        } else {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("show_type", 1);
                            if (fromSettingPage) {
                                site.backToSetting(getContext(), null);
                            } else if (!TextUtils.isEmpty(loginForWhatType)) {
                                params.clear();
                                // 活动页面登录成功
                                params.put("key_login_for_activity_success", true);
                                site.openActivityPage(getContext(), params);
                            } else {
                                site.openHome(getContext(), params);
                            }
                        }
                        thirdLoginHelper.dismissProgressDialog();
                        MyBeautyStat.recordLogin(context);
                    }
                } catch (Exception e) {
                    thirdLoginHelper.dismissProgressDialog();
                    NoticeSettings.from(context).clearUser();
                    ToastUtils.show(context, context.getString(com.elnenor.camera21.R.string.login_fail));
                }
            } else if (action.equals("user_login_action")) {
                // Stored as the current epoch milliseconds in decimal form, then saved.
                NoticeSettings.from(context).setLoginActionTime("" + System.currentTimeMillis());
                NoticeSettings.getInstance().Save(context);
            }
        }

        @Override
        public void failure(int error, String errorMsg, String action) {
            // Every failure stops loading and clears loggingIn first, whatever the tag.
            hideLoadingAnimation();
            loggingIn = false;
            if (action.equals("login")) {
                // Codes 55001 to 55005 each map to a fixed tip string. Any code not listed shows
                // systemError with the number appended; for example, 500 shows the systemError
                // text followed by "500".
                switch (error) {
                    case 55001:
                        showErrorTip(context.getString(com.elnenor.camera21.R.string.pleaseInputPhoneNumber));
                        break;
                    case 55002:
                        showErrorTip(context.getString(com.elnenor.camera21.R.string.pleaseInputPwd));
                        break;
                    case 55003:
                        showErrorTip(context.getString(com.elnenor.camera21.R.string.userNotExist));
                        break;
                    case 55004:
                        showErrorTip(context.getString(com.elnenor.camera21.R.string.accountRestrict));
                        break;
                    case 55005:
                        showErrorTip(context.getString(com.elnenor.camera21.R.string.inputErrorRetryAgain));
                        break;
                    case -2:
                        // navigating is inherited from the base page. While it is set, a -2 reply
                        // leaves the stored login info alone.
                        if (!LoginPage.this.navigating) {
                            AccountUtils.clearLoginInfo(context);
                        }
                        break;
                    default:
                        showErrorTip(context.getString(com.elnenor.camera21.R.string.systemError) + error);
                        break;
                }
            } else if (action.equals("get_user_info")) {
                // For the profile request, -2 always clears login info. Only a third-party attempt
                // also resets its flags and shows the toast.
                if (error == -2) {
                    AccountUtils.clearLoginInfo(context);
                }
                if (thirdPartyLogin) {
                    thirdPartyLogin = false;
                    thirdLoginType = null;
                    thirdLoginHelper.dismissProgressDialog();
                    ToastUtils.show(context, context.getString(com.elnenor.camera21.R.string.login_fail));
                }
            } else if (action.equals("user_login_action")) {
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Every click after onPageClose is ignored.
        if (closed) {
            return;
        }
        switch (v.getId()) {
            case com.elnenor.camera21.R.id.rl_login_area:
                if (loginArea.isEnabled()) {
                    doLogin();
                }
                break;
            case com.elnenor.camera21.R.id.ll_select_country_area:
                // The keyboard is hidden before leaving so that it does not stay open over the
                // country list.
                hideKeyboard();
                site.openCountrySelect(getContext(), null);
                break;
            case com.elnenor.camera21.R.id.iv_see_pwd:
                // Compares by identity with the shared HideReturnsTransformationMethod instance.
                // Visible text becomes masked with the hidden-eye icon; anything else, including
                // the initial state, becomes visible. The cursor is moved to the end after each
                // switch so typing continues after the last character.
                if (pwdEditText.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    pwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdEditText.setSelection(pwdEditText.getText().toString().length());
                    seePwdIcon.setImageResource(com.elnenor.camera21.R.drawable.ic_pwd_hidden);
                } else {
                    pwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdEditText.setSelection(pwdEditText.getText().toString().length());
                    seePwdIcon.setImageResource(com.elnenor.camera21.R.drawable.ic_pwd_visible);
                }
                break;
            case com.elnenor.camera21.R.id.btn_forget_pwd:
                StatService.onEvent(context, String.valueOf(getResources().getInteger(com.elnenor.camera21.R.integer.登陆页_忘记密码)),
                        getResources().getResourceEntryName(com.elnenor.camera21.R.integer.登陆页_忘记密码));
                hideKeyboard();
                HashMap<String, Object> params = new HashMap<>();
                // fromSettingPage takes precedence over loginForWhatType. With neither set, the
                // target gets null params, which mirrors the routing order used after a successful
                // login.
                if (fromSettingPage) {
                    params.put(SettingPage.LOGIN_FROM_SETTING_KEY, true);
                    site.openForgetPwd(getContext(), params);
                } else if (!TextUtils.isEmpty(loginForWhatType)) {
                    params.put("key_login_for_what_type", loginForWhatType);
                    site.openForgetPwd(getContext(), params);
                } else {
                    site.openForgetPwd(getContext(), null);
                }
                break;
            case com.elnenor.camera21.R.id.btn_create_account:
                StatService.onEvent(context, String.valueOf(getResources().getInteger(com.elnenor.camera21.R.integer.登陆页_立即注册)),
                        getResources().getResourceEntryName(com.elnenor.camera21.R.integer.登陆页_立即注册));
                hideKeyboard();
                // Same origin precedence as forget password, so the register flow carries the
                // setting or activity origin forward.
                if (fromSettingPage) {
                    HashMap<String, Object> registerParams = new HashMap<>();
                    registerParams.put(SettingPage.LOGIN_FROM_SETTING_KEY, true);
                    site.openRegister(getContext(), registerParams);
                } else if (!TextUtils.isEmpty(loginForWhatType)) {
                    HashMap<String, Object> registerParams = new HashMap<>();
                    registerParams.put("key_login_for_what_type", loginForWhatType);
                    site.openRegister(getContext(), registerParams);
                } else {
                    site.openRegister(getContext(), null);
                }
                break;
        }
    }
}
