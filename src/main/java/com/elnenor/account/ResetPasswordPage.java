/*
 * Shows a page where a user sets a new password after phone verification, then either returns to
 * settings or completes a login. onEnter stores the phone, area code, verification code and source
 * flags that submitReset later sends to the reset endpoint. The text watcher enables the confirm
 * button, and onClick starts the request. resultCallback handles the reply. It saves the returned
 * user id and tokens, then either finishes directly (settings flow) or calls fetchUserInfo and
 * onLoginResult to finish the login. showLoading and hideLoading bracket the request, and
 * showWarning displays errors for three seconds.
 */
package com.elnenor.account;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import app.dialog.UserPrefs;
import app.theme.ThemeColors;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.account.been.ForgetPasswordBeen;
import com.elnenor.account.been.GetUsrInfoBeen;
import com.elnenor.account.sites.ResetPasswordSite;
import com.elnenor.account.util.AccountHelper;
import com.elnenor.account.util.ValidationUtils;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.camera21.R;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import com.elnenor.socialitylib.bean.register.AppSideUserInfo;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ToastUtils;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A slide from the left edge closes this page, and that gesture is handled in SlideClosePage. The
 * page itself handles clicks on the eye icon and on the confirm area.
 */
public class ResetPasswordPage extends SlideClosePage implements View.OnClickListener {

    private Context context;
    private ResetPasswordSite navigator;
    private LinearLayout rootLayout, warningBar;
    private RelativeLayout confirmButton;
    private TextView confirmText, warningText;
    private ImageView confirmLoading, seePwdIcon;
    /**
     * Filled only by onEnter from the navigation params. They stay null if the caller leaves them
     * out, and they are sent as-is in the reset request.
     */
    private String phone, areaCode, verifyCode, loginSource;
    private EditText passwordInput;
    /**
     * True when the page was opened from settings. In that case the reset ends the flow without a
     * login step, and the glass background is not loaded.
     */
    private boolean fromSettings;
    private ObjectAnimator loadingAnimator;
    /**
     * The timer and its task are created together by showWarning and cleared together, so a
     * non-null hideTimer means a hide is pending.
     */
    private Timer hideTimer;
    private TimerTask hideTimerTask;
    /**
     * Created on the thread that builds the page, so timer callbacks posted here run where views
     * can be touched.
     */
    private Handler uiHandler = new Handler();

    /**
     * The site must be a ResetPasswordSite, because the cast fails otherwise. Views are built once
     * here, before any onEnter call.
     */
    public ResetPasswordPage(Context context, BaseSite site) {
        super(context, site);
        this.context = context;
        this.navigator = (ResetPasswordSite) site;
        initViews();
    }

    /**
     * The enabled flag doubles as a guard, because onClick only submits while the button is
     * enabled.
     */
    private void disableConfirmButton() {
        confirmButton.setEnabled(false);
        confirmButton.setClickable(false);
        confirmButton.setBackgroundResource(R.drawable.login_area_confirm_disable);
        confirmText.setTextColor(getResources().getColor(R.color.black_30));
    }

    private void enableConfirmButton() {
        confirmButton.setEnabled(true);
        confirmButton.setClickable(true);
        confirmButton.setBackgroundResource(R.drawable.login_area_confirm_selector);
        confirmText.setTextColor(0xffffffff);
    }

    /**
     * A null bitmap leaves the white background set in initViews.
     */
    private void loadBackground() {
        Bitmap bitmap = AccountHelper.getGlassBackground(this.context);
        if (bitmap != null)
            this.rootLayout.setBackground(new BitmapDrawable(bitmap));
    }

    /**
     * Builds a vertical stack of views: title bar, large page title, a password row with an eye
     * toggle and divider, a warning bar and the confirm button holding both its label and a
     * spinner.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        this.rootLayout = new LinearLayout(this.getContext());
        this.rootLayout.setClickable(true); // 拦截点击事件
        this.rootLayout.setBackgroundColor(ThemeColors.getWhiteColor());
        this.rootLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.addView(this.rootLayout, rootParams);
        View title = LayoutInflater.from(this.getContext()).inflate(R.layout.common_view_title_bar, null, false);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Pushes the title bar below the status bar only when the display reports a status-bar
        // offset. This needs the context to be an Activity.
        titleParams.topMargin = DisplayUtils.hasStatusBarOffset ? DisplayUtils.getStatusBarHeight((Activity) this.getContext()) : 0;
        this.rootLayout.addView(title, titleParams);
        title.findViewById(R.id.ic_back).setOnClickListener(v -> onBackClicked(v));
        title.findViewById(R.id.tv_title).setVisibility(GONE);
        TextView tvPage = new TextView(this.getContext());
        tvPage.setText(this.getContext().getString(R.string.resetPwd));
        tvPage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        tvPage.setTextColor(ThemeColors.getBlackColor());
        LinearLayout.LayoutParams pageTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(150));
        pageTitleParams.leftMargin = DimensionScaler.fitHeight1080(40);
        this.rootLayout.addView(tvPage, pageTitleParams);
        RelativeLayout container = new RelativeLayout(this.getContext());
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(195));
        containerParams.setMargins(DimensionScaler.fitHeight1080(60), DimensionScaler.fitHeight1920Ratio(139),
                DimensionScaler.fitHeight1080(60), 0);
        this.rootLayout.addView(container, containerParams);
        RelativeLayout editContainer = new RelativeLayout(this.getContext());
        RelativeLayout.LayoutParams editContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        editContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        container.addView(editContainer, editContainerParams);
        this.passwordInput = this.getInputPwdEditText();
        RelativeLayout.LayoutParams passwordParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        passwordParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        passwordParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The right margin keeps typed text from running under the eye icon aligned to the right.
        passwordParams.rightMargin = DimensionScaler.fitHeight1080(132);
        editContainer.addView(this.passwordInput, passwordParams);
        this.seePwdIcon = new ImageView(this.getContext());
        ThemeColors.applyShadowColor(getContext(),seePwdIcon);
        this.seePwdIcon.setId(R.id.iv_see_pwd);
        // The eye icon stays hidden until the field has text, and afterTextChanged toggles it.
        this.seePwdIcon.setVisibility(GONE);
        this.seePwdIcon.setOnClickListener(this);
        this.seePwdIcon.setImageResource(R.drawable.ic_pwd_hidden);
        RelativeLayout.LayoutParams seePwdParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        seePwdParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        seePwdParams.addRule(RelativeLayout.CENTER_VERTICAL);
        editContainer.addView(this.seePwdIcon, seePwdParams);
        View divider = new View(this.getContext());
        divider.setBackgroundColor(ColorUtils.setAlphaComponent(ThemeColors.getBlackColor(), (int) (255 * .1f)));
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DimensionScaler.fitHeight1920Ratio(2));
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(divider, dividerParams);
        this.warningBar = new LinearLayout(this.getContext());
        this.warningBar.setOrientation(LinearLayout.HORIZONTAL);
        this.warningBar.setGravity(Gravity.CENTER_VERTICAL);
        // INVISIBLE rather than GONE keeps the bar's space reserved, so the confirm button does
        // not jump when a warning appears.
        this.warningBar.setVisibility(INVISIBLE);
        LinearLayout.LayoutParams warningBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        warningBarParams.setMargins(DimensionScaler.fitHeight1080(60), DimensionScaler.fitHeight1920Ratio(36),
                DimensionScaler.fitHeight1080(60), 0);
        this.rootLayout.addView(this.warningBar, warningBarParams);
        ImageView iv = new ImageView(this.getContext());
        iv.setImageResource(R.drawable.ic_login_warming);
        LinearLayout.LayoutParams warningIconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        warningIconParams.setMargins(DimensionScaler.fitHeight1080(14), 0, DimensionScaler.fitHeight1080(18), 0);
        this.warningBar.addView(iv, warningIconParams);
        this.warningText = new TextView(this.getContext());
        this.warningText.setText(this.getContext().getString(R.string.inputErrorRetryAgain));
        this.warningText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        this.warningText.setTextColor(this.getResources()
                .getColor(R.color.setting_nickname_bfbfbf));
        LinearLayout.LayoutParams warningTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.warningBar.addView(this.warningText, warningTextParams);
        this.confirmButton = new RelativeLayout(this.getContext());
        this.confirmButton.setId(R.id.rl_confirm_area);
        this.confirmButton.setOnClickListener(this);
        this.confirmButton.setBackgroundResource(R.drawable.login_area_confirm_disable);
        LinearLayout.LayoutParams confirmButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DimensionScaler.fitHeight1920Ratio(165));
        confirmButtonParams.setMargins(DimensionScaler.fitHeight1080(60), DimensionScaler.fitHeight1920Ratio(18),
                DimensionScaler.fitHeight1080(60), 0);
        this.rootLayout.addView(this.confirmButton, confirmButtonParams);
        this.confirmText = new TextView(this.getContext());
        this.confirmText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        this.confirmText.setText(this.getContext().getString(R.string.complete));
        this.confirmText.setTextColor(this.getResources().getColor(R.color.black_30));
        RelativeLayout.LayoutParams confirmTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        confirmTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.confirmButton.addView(this.confirmText, confirmTextParams);
        this.confirmLoading = new ImageView(this.getContext());
        // The spinner sits centred over the label, and showLoading and hideLoading swap which of
        // the two is visible.
        this.confirmLoading.setVisibility(GONE);
        this.confirmLoading.setImageResource(R.drawable.login_loading_icon);
        RelativeLayout.LayoutParams confirmLoadingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        confirmLoadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.confirmButton.addView(this.confirmLoading, confirmLoadingParams);
    }

    private void onBackClicked(View btn) {
        goBack();
    }

    /**
     * Finishes the login after user info is fetched. A null info means failure: stored login info
     * is cleared and the spinner is hidden. On success the spinner is left running while
     * navigation takes over.
     */
    private void onLoginResult(AppSideUserInfo info) {
        if (info != null) {
            AccountHelper.saveSideUserInfo(this.getContext(), info);
            SettingInfo setting = SettingStorage.getSettingsCompat(this.context);
            setting.setPhone(this.phone);
            setting.setAreaCode(this.areaCode);
            setting.setLoginType(SettingInfo.LoginType.APP);
            SettingStorage.getInstance().save(context);
            HashMap<String, Object> param = new HashMap<>();
            // When a login source is given, the params carry a success flag. Navigation happens
            // for "take_activity", "thumbs_up" or an empty source, but not for any other source
            // value.
            if (!TextUtils.isEmpty(this.loginSource)) {
                param.put("key_login_for_activity_success", true);
                if (this.loginSource.equals("take_activity"))
                    this.navigator.onLoginSuccess(this.getContext(), param);
                else if (this.loginSource.equals("thumbs_up"))
                    this.navigator.onLoginSuccess(this.getContext(), param);
            }
            else
                this.navigator.onLoginSuccess(this.getContext(), param);
            ToastUtils.showToast(this.context, this.context.getString(R.string.login_success));
        }
        else {
            SettingStorage.getSettingsCompat(this.context).clearLoginInfo();
            ToastUtils.showToast(this.context, this.context.getString(R.string.login_fail));
            hideLoading();
        }
    }

    /**
     * Posting defers navigation until the current event finishes. markNavigating runs first so a
     * late -2 failure callback no longer shows a network toast.
     */
    private void goBack() {
        this.post(new Runnable() {
            @Override
            public void run() {
                markNavigating();
                navigator.onBackToPrevious(getContext(), null);
            }
        });
    }

    /**
     * Called only after a successful reset outside settings, so the spinner is still showing. Each
     * early exit must hide it.
     */
    private void fetchUserInfo(long userId, String token) {
        if (!NetworkUtils.CacheChecker.isNetworkAvailable(this.context)) {
            AccountHelper.showNetworkError(this.context);
            hideLoading();
            return;
        }
        // A zero id or an empty token skips the request and goes straight to the failure branch of
        // onLoginResult.
        if (userId != 0 && !TextUtils.isEmpty(token))
            AccountHelper.fetchUserInfo(this.getContext(), token, "" + userId,
                    info -> onLoginResult(info));
        else
            onLoginResult(null);
    }

    /**
     * Checks connectivity and the password rules locally before posting. The request tag
     * "reset_password" is what resultCallback matches on.
     */
    private void submitReset() {
        if (!NetworkUtils.CacheChecker.isNetworkAvailable(this.context)) {
            AccountHelper.showNetworkError(this.context);
            return;
        }
        String pwd = this.passwordInput.getText().toString().trim();
        // The trimmed length must be 8 to 20, so "abc1234" (7) is rejected and "abc12345" (8)
        // passes. A password that contains a character in the CJK ideograph range is also
        // rejected.
        if (pwd.length() < 8 || pwd.length() > 20 || ValidationUtils.matchesRegex("[\u4e00-\u9fa5]", pwd)) {
            showWarning(this.context.getString(R.string.pwdRules));
            return;
        }
        // Showing the spinner here also blocks resubmits, because onClick refuses while the
        // spinner is visible.
        showLoading();
        String json=RequestParam.resetPwdParam(areaCode, phone, verifyCode, pwd);
        HttpRequest.getInstance().postRequest(LoginConstant.FORGET_PWD_URL,json,resultCallback,"reset_password");
    }

    /**
     * The deadline is fixed at entry, so each warning stays up for 3000 ms from the call that
     * showed it.
     */
    private void showWarning(String message) {
        long deadline = System.currentTimeMillis() + 3000;

        if (this.warningBar.getVisibility() != View.VISIBLE)
            this.warningBar.setVisibility(View.VISIBLE);
        this.warningText.setText(message);

        // Any pending hide is cancelled, so a new message gets its full three seconds instead of
        // vanishing with the old timer.
        if (this.hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
            hideTimerTask.cancel();
            hideTimerTask = null;
        }

        if (this.hideTimer == null) {
            this.hideTimer = new Timer();
            this.hideTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the hide and the cleanup are
                    // posted to the UI handler.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (warningBar.getVisibility() != INVISIBLE)
                                warningBar.setVisibility(INVISIBLE);
                            hideTimer.cancel();
                            hideTimer = null;
                            hideTimerTask.cancel();
                            hideTimerTask = null;
                        }
                    });
                }
            };
            hideTimer.schedule(hideTimerTask, new Date(deadline));
        }
    }

    /**
     * The animator is created once and reused: a full 360-degree turn every 500 ms, repeating
     * until hideLoading cancels it.
     */
    private void showLoading() {
        if (this.loadingAnimator == null) {
            this.loadingAnimator = ObjectAnimator.ofFloat(this.confirmLoading, "rotation", 0f, 0f,
                    360f);
            this.loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            this.loadingAnimator.setDuration(500);
            this.loadingAnimator.addListener(new Animator.AnimatorListener() {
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
        if (this.confirmText.getVisibility() != GONE)
            this.confirmText.setVisibility(GONE);
        if (this.confirmLoading.getVisibility() != VISIBLE)
            this.confirmLoading.setVisibility(VISIBLE);
        this.loadingAnimator.start();
    }

    /**
     * Safe to call before showLoading has ever run, because the animator is null-checked.
     */
    private void hideLoading() {
        if (this.loadingAnimator != null)
            this.loadingAnimator.cancel();
        this.confirmLoading.clearAnimation();
        // Resetting the rotation leaves the icon upright for the next spin, since cancel stops at
        // whatever angle was reached.
        this.confirmLoading.setRotation(0f);
        if (this.confirmLoading.getVisibility() != GONE)
            this.confirmLoading.setVisibility(GONE);
        if (this.confirmText.getVisibility() != VISIBLE)
            this.confirmText.setVisibility(VISIBLE);
    }

    /**
     * Builds the password field. Its text watcher keeps the eye icon, the confirm button and the
     * text size in step with whether the field is empty.
     */
    private EditText getInputPwdEditText() {
        EditText view = (EditText) LayoutInflater.from(this.getContext())
                .inflate(R.layout.app_layout_edittext, null, false);
        view.setSingleLine();
        view.setBackground(null);
        view.setCursorVisible(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        view.setTextColor(ThemeColors.getBlackColor());
        view.setHint(this.getContext().getString(R.string.pleaseInputPwd));
        view.setHintTextColor(ColorUtils.setAlphaComponent(ThemeColors.getBlackColor(), (int) (255 * .4f)));
        // The 20-character cap matches the upper bound that submitReset checks.
        InputFilter[] inputFilters = { new InputFilter.LengthFilter(20) };
        view.setFilters(inputFilters);
        view.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables confirm. Length and content rules are checked only on
                // submit.
                if (s.length() > 0) {
                    if (seePwdIcon.getVisibility() != VISIBLE)
                        seePwdIcon.setVisibility(VISIBLE);
                    enableConfirmButton();
                    passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                } else {
                    if (seePwdIcon.getVisibility() != GONE)
                        seePwdIcon.setVisibility(GONE);
                    disableConfirmButton();
                    passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                }
            }
        });
        // Only characters listed in the rule_password string resource can be typed. The input type
        // keeps the password variation.
        view.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                String chars = getContext().getString(R.string.rule_password);
                return chars.toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        });
        return view;
    }

    /**
     * Hides the keyboard and drops the background drawable while paused. onEnter reloads the
     * background (outside the settings flow).
     */
    @Override
    public void onPagePause() {
        super.onPagePause();
        AccountHelper.hideKeyboard(this.context);
        this.rootLayout.setBackground(null);
    }

    /**
     * Keys missing from the params leave earlier values in place. A null map skips all of them.
     */
    @Override
    public void onEnter(HashMap<String, Object> param) {
        if (param != null) {
            if (param.containsKey("phone"))
                this.phone = (String) param.get("phone");
            if (param.containsKey("area_code"))
                this.areaCode = (String) param.get("area_code");
            if (param.containsKey("verify_code"))
                this.verifyCode = (String) param.get("verify_code");
            if (param.containsKey("key_page_reset_pwd_from_setting")) {
                Object obj = param.get("key_page_reset_pwd_from_setting");
                // The value must be a Boolean, because the unboxing cast fails on other types or
                // null.
                this.fromSettings = (boolean) obj;
            }
            if (param.containsKey("key_login_for_what_type"))
                this.loginSource = (String) param.get("key_login_for_what_type");
        }
        if (!this.fromSettings)
            loadBackground();
        // Each entry starts with confirm disabled, whatever text the field holds.
        disableConfirmButton();
    }

    @Override
    public void onBack() {
        goBack();
    }

    @Override
    protected void onSlideClosed() {
        goBack();
    }

    /**
     * Handles two view ids: the eye icon toggles plain and masked text, and the confirm area
     * submits.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_see_pwd) {
            // Any transformation other than HideReturns counts as masked, so the first tap reveals
            // the text.
            if (this.passwordInput.getTransformationMethod() == HideReturnsTransformationMethod
                    .getInstance()) {
                this.passwordInput
                        .setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Moves the caret back to the end after the transformation swap.
                this.passwordInput.setSelection(passwordInput.getText().length());
                this.seePwdIcon.setImageResource(R.drawable.ic_pwd_hidden);
            } else {
                this.passwordInput
                        .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                this.passwordInput.setSelection(passwordInput.getText().length());
                this.seePwdIcon.setImageResource(R.drawable.ic_pwd_visible);
            }
        }
        else if (id == R.id.rl_confirm_area) {
            // Both checks prevent a second request while one is in flight.
            if (this.confirmButton.isEnabled() && this.confirmLoading.getVisibility() != VISIBLE)
                submitReset();
        }
    }

    /**
     * Every failure hides the spinner first. Successes hide it only once their path is finished or
     * has failed.
     */
    private CallbackListener resultCallback = new CallbackListener() {
        @Override
        public void failure(int code, String str, String tag) {
            hideLoading();
            // Replies with other tags are ignored here.
            if(tag.equals("reset_password")){
                switch (code) {
                    // A -2 code shows a network error unless the page is already navigating away.
                    case -2:
                        if (!navigating)
                            AccountHelper.notifyNetworkError(context);
                        break;
                    case 55025:
                        showWarning(context.getString(R.string.newPwdFormatError));
                        break;
                    case 55024:
                        showWarning(context.getString(R.string.pwdRules));
                        break;
                    case 55003:
                        showWarning(context.getString(R.string.userNotExist));
                        break;
                    case 55512:
                        //验证码错误
                        showWarning(context.getString(R.string.checkCodeError));
                        break;
                    case 55007:
                        showWarning(context.getString(R.string.parameterError));
                        break;
                    // Unlisted codes show a generic system error with the numeric code appended,
                    // so the code is visible to the user.
                    default:
                        showWarning(context.getString(R.string.systemError) + ": " + code);
                        break;
                }
            }
        }

        @Override
        public void success(JSONObject resultObj, String tag) {
            if(tag.equals("reset_password")){
                // Credentials are stored in SettingStorage and in UserPrefs before branching. A
                // reply that cannot be parsed shows a system error.
                ForgetPasswordBeen responseBeen= ValidationUtils.parseJson(resultObj.toJSONString(), ForgetPasswordBeen.class);
                if(responseBeen!=null){
                    SettingInfo setting=SettingStorage.getSettingsCompat(context);
                    setting.setUserId(responseBeen.getUserId());
                    setting.setAccessToken(responseBeen.getAccessToken());
                    setting.setExpireTime(responseBeen.getExpireTime());
                    setting.setRefreshToken(responseBeen.getRefreshToken());
                    SettingStorage.getInstance().save(context);
                    UserPrefs.setUserId(context,responseBeen.getUserId());
                    UserPrefs.setToken(context,responseBeen.getAccessToken());
                    // The settings flow stops here. Otherwise the user id string is parsed as a
                    // long and used with the new token to fetch the profile and finish the login.
                    if (fromSettings) {
                        hideLoading();
                        ToastUtils.showToast(context,context.getString(R.string.modiyfComplete));
                        navigator.onResetSuccess(getContext(), null);
                    } else {
                        fetchUserInfo(Long.parseLong(responseBeen.getUserId()), responseBeen.getAccessToken());
                    }
                } else {
                    hideLoading();
                    showWarning(context.getString(R.string.systemError));
                }
            }
            else if(tag.equals("get_user_info")){
                hideLoading();
                try {
                    GetUsrInfoBeen userInfo= ValidationUtils.parseJson(resultObj.toJSONString(),GetUsrInfoBeen.class);
                    if (userInfo != null) {
                        AccountHelper.saveUserInfo(context,userInfo);
                        SettingInfo setting=SettingStorage.getSettingsCompat(context);
                        setting.setPhone(phone);
                        setting.setAreaCode(areaCode);
                        setting.setLoginType(SettingInfo.LoginType.APP);
                        SettingStorage.getInstance().save(context);
                        HashMap<String,Object> param=new HashMap<>();
                        if (!TextUtils.isEmpty(loginSource)) {
                            param.put("key_login_for_activity_success", true);
                            if (loginSource.equals("take_activity"))
                                navigator.onLoginSuccess(getContext(), param);
                            else if (loginSource.equals("thumbs_up"))
                                navigator.onLoginSuccess(getContext(), param);
                        }
                        else
                            navigator.onLoginSuccess(getContext(), param);
                        ToastUtils.showToast(context,context.getString(R.string.login_success));
                    }
                } catch (Exception e) {
                    SettingStorage.getSettingsCompat(context).clearLoginInfo();
                    ToastUtils.showToast(context, context.getString(R.string.systemError));
                    hideLoading();
                }
            }
        }
    };
}
