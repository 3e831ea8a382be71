/*
 * Builds, entirely in code, an account page where the user sets a nickname, a head icon and a
 * password, either to finish registration or, when entered with the bind-phone flag, to set a
 * password while binding a phone. onEnter reads the navigation params and picks the mode. Text
 * watchers on both fields enable the confirm button only when both fields hold text. A tap on
 * confirm runs submitForm, which checks the input locally and posts one request. The shared
 * requestCallback routes each result by its request tag: success writes to SettingStorage and
 * tells the site, and failure maps server codes to an error tip that hides itself.
 */
package com.elnenor.account;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import app.stat.StatHelper;
import app.theme.ThemeColors;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.DisplayUtils;
import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.account.customview.FCClearEditText;
import com.elnenor.account.sites.CompleteUserInfoSite;
import com.elnenor.account.util.AccountHelper;
import com.elnenor.account.util.ValidationUtils;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.beautyaccount.firstopenapp.FirstOpenAppStaManager;
import com.elnenor.camera21.R;
import com.elnenor.framework.MyApplication;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.DefaultCropConfig;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ToastUtils;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 补全用户信息页面
 */
public class CompleteUsrInfoPage extends SlideClosePage implements View.OnClickListener
{
    private Context context;
    //root部件
    private LinearLayout rootLayout;

    //头像部分
    private FrameLayout headIconLayout;
    private ImageView headIconView;
    private ImageView uploadIconView;
    //昵称部分
    private FCClearEditText nicknameEditText;
    //密码部分
    private EditText passwordEditText;
    private ImageView seePwdView;
    //错误提示部分
    private LinearLayout errorTipArea;
    private TextView errorTipText;
    //确认完成部分
    private RelativeLayout confirmArea;
    private TextView confirmText;

    //加载动画
    private ImageView loadingIcon;
    /**
     * Created on the first showLoading and reused for every later request.
     */
    private ObjectAnimator loadingAnimator;
    /**
     * Despite its name, this is set from the nickname field's text-state callback and is true
     * while the field holds text. Together with passwordFilled it decides whether confirm is
     * enabled, and both watchers evaluate the same AND.
     */
    private boolean nicknameFocused;
    private boolean passwordFilled;

    /**
     * The pending auto-hide for the error tip and its task. Both are non-null only while a tip is
     * waiting to hide, and showErrorTip cancels them before scheduling a new one.
     */
    private Timer errorTipTimer;
    private TimerTask errorTipTask;
    /**
     * Created on the thread that builds the page, so the timer task posts its view changes here
     * instead of touching views from the Timer's own thread.
     */
    private Handler handler = new Handler();

    /**
     * Set only by onEnter, when the params carry key_is_from_bind_phone. It switches submitForm to
     * the bind request, skips the head icon and nickname checks, and adds the flag to the exit
     * params.
     */
    private boolean isFromBindPhone;
    //以下为绑定手机需要信息
    private String areaCode;
    /**
     * phone, verifyCode and areaCode come from the onEnter params. The bind request is sent only
     * when all three are non-empty, and the register success path also stores phone and areaCode.
     */
    private String phone;
    private String verifyCode;

    //以下为用户登录所需数据
    private long userId;
    /**
     * submitForm fills userId and userToken from settings. A zero id or an empty token makes the
     * register success handler skip the login report.
     */
    private String userToken;
    /**
     * The nickname as typed, captured at submit time so the register success handler can store it.
     */
    private String nickname;
    /**
     * The same site object the superclass receives, cast so the page can call its exit, success
     * and clip-page methods.
     */
    private CompleteUserInfoSite site;
    /**
     * Optional type from onEnter. When it is non-empty, registration success goes through
     * onLoginSuccess instead of onCompleteSuccess.
     */
    private String loginForWhatType;

    /**
     * The site must be a CompleteUserInfoSite or the cast throws. initViews runs before
     * loadSavedUserInfo because loadSavedUserInfo writes into headIconView and nicknameEditText.
     */
    public CompleteUsrInfoPage(Context context, BaseSite site)
    {
        super(context, site);
        this.site = (CompleteUserInfoSite) site;
        this.context = context;
        initViews();
        loadSavedUserInfo();
    }

    /**
     * Greys out the confirm area and makes it ignore taps. onClick also checks isEnabled, so a
     * disabled state blocks submission by either route.
     */
    private void disableConfirm()
    {
        confirmArea.setEnabled(false);
        confirmArea.setClickable(false);
        confirmArea.setBackgroundResource(R.drawable.login_area_confirm_disable);
        confirmText.setTextColor(getResources().getColor(R.color.black_30));
    }

    /**
     * The reverse of disableConfirm. Only the two text watchers call it, and only when
     * nicknameFocused and passwordFilled are both true.
     */
    private void enableConfirm()
    {
        confirmArea.setEnabled(true);
        confirmArea.setClickable(true);
        confirmArea.setBackgroundResource(R.drawable.login_area_confirm_selector);
        confirmText.setTextColor(Color.WHITE);
    }

    /**
     * One listener serves the three requests this page sends, told apart by the tag passed to
     * postRequest: register_user_info, bind_phone and user_login_action. Both callbacks hide the
     * spinner first, whatever the tag.
     */
    private CallbackListener requestCallback = new CallbackListener()
    {
        @Override
        public void success(JSONObject object, String requestType)
        {
            hideLoading();
            if (requestType.equals("register_user_info"))
            {
                ToastUtils.showToast(context, context.getString(R.string.registerSuccess));
                // An empty nickname does not overwrite the stored one. Phone, area code and login
                // type are always written, then saved together in one call.
                if (!TextUtils.isEmpty(nickname))
                    SettingStorage.getSettingsCompat(context).setNickname(nickname);
                SettingStorage.getSettingsCompat(context).setPhone(phone);
                SettingStorage.getSettingsCompat(context).setAreaCode(areaCode);
                SettingStorage.getSettingsCompat(context).setLoginType(SettingInfo.LoginType.APP);
                SettingStorage.getInstance().save(context);

                // The map starts empty. It stays empty for onCompleteSuccess and gets only the
                // success flag when a login type was passed in.
                HashMap<String, Object> loginResult = new HashMap<>();
                // The login report and the first-login record both need a non-zero id and a token.
                // reportUserLogin sends a third request, whose success is handled in the
                // user_login_action branch below.
                if (userId != 0 && !TextUtils.isEmpty(userToken))
                {
                    reportUserLogin(userId, userToken);
                    // Records the first login with the app key, the version name, an MD5 digest of
                    // the device ID and the user id.
                    FirstOpenAppStaManager.firstLogin(getContext().getApplicationContext(), MyApplication.appKey,
                            FileUtils2.getVersionName(getContext()), "0", FileUtils2.digest("MD5", FileUtils2
                                    .getDeviceId(getContext())), userId, null);
                }

                // Both recognised types call onLoginSuccess the same way. Any other non-empty type
                // calls neither site method, while an empty or absent type calls
                // onCompleteSuccess.
                if (!TextUtils.isEmpty(loginForWhatType))
                {
                    loginResult.clear();
                    loginResult.put("key_login_for_activity_success", true);
                    if (loginForWhatType.equals("take_activity"))
                    site.onLoginSuccess(getContext(), loginResult);
                    else if (loginForWhatType.equals("thumbs_up"))
                    site.onLoginSuccess(getContext(), loginResult);
                }else
                {
                    site.onCompleteSuccess(getContext(), loginResult);
                }

                // Logged after the site has been told, for every successful registration in either
                // branch.
                MyBeautyStat.onRegisterSuccess(context);
            }else if (requestType.equals("bind_phone"))
            {
                ToastUtils.showToast(context, context.getString(R.string.bindSuccess));
                // Settings and the site are updated only in bind mode; otherwise only the toast
                // appears.
                if (isFromBindPhone)
                {
                    SettingStorage.getSettingsCompat(context).setPhone(phone);
                    SettingStorage.getSettingsCompat(context).setAreaCode(areaCode);
                    SettingStorage.getInstance().save(context);
                    HashMap<String, Object> params = new HashMap<>();
                    site.onBindSuccess(getContext(), params);
                    hideKeyboard();
                }
            }else if (requestType.equals("user_login_action"))
            {
                // Stores the time of this report as milliseconds since the epoch, in string form.
                SettingStorage.getSettingsCompat(context)
                        .setLoginActionTime(Long.toString(System.currentTimeMillis()));
                SettingStorage.getInstance().save(context);
            }
        }

        // A failure of user_login_action matches neither branch, so it only hides the spinner and
        // shows no tip.
        @Override
        public void failure(int code, String msg, String requestType)
        {
            hideLoading();
            if (requestType.equals("register_user_info"))
            {
                // Known server codes map to specific messages. An unknown code shows the generic
                // system-error text with the numeric code appended after a colon.
                switch (code)
                {
                    case 55020:
                        showErrorTip(context.getString(R.string.pleaseUploadHeadIcon));
                        break;
                    case 55022:
                        showErrorTip(context.getString(R.string.pwdFormattError));
                        break;
                    case 55023:
                        showErrorTip(context.getString(R.string.accountRegistered));
                        break;
                    case 55021:
                        showErrorTip(context.getString(R.string.pleaseSettingNickName));
                        break;
                    case 55010:
                        showErrorTip(context.getString(R.string.registerFail));
                        break;
                    case 55951:
                        showErrorTip(context.getString(R.string.lackTokenMsg));
                        break;
                    // -2 shows the network notice only while navigating is false. goBack calls
                    // markNavigating before leaving the page.
                    case -2 :
                        if (!navigating)
                        AccountHelper.notifyNetworkError(context);
                        break;
                    default:
                        showErrorTip(context.getString(R.string.systemError) + ": " + code);
                        break;
                }
            }else if (requestType.equals("bind_phone"))
            {
                // The bind request uses the same scheme with its own code table. 55022 maps to the
                // same password-format message as in registration.
                switch (code)
                {
                    case 50217:
                        showErrorTip(context.getString(R.string.phoneNumFormatError));
                        break;
                    case 55512:
                        showErrorTip(context.getString(R.string.checkCodeError));
                        break;
                    case 50219:
                        showErrorTip(context.getString(R.string.userPhoneNumAlreadyBinded));
                        break;
                    case 55007:
                        showErrorTip(context.getString(R.string.parameterError));
                        break;
                    case 55022:
                        showErrorTip(context.getString(R.string.pwdFormattError));
                        break;
                    case 55003:
                        showErrorTip(context.getString(R.string.userNotExist));
                        break;
                    case 50218:
                        showErrorTip(context.getString(R.string.phoneNumBinded));
                        break;
                    case 55026:
                        showErrorTip(context.getString(R.string.systemError));
                        break;
                    case -2 :
                        if (!navigating)
                        AccountHelper.notifyNetworkError(context);
                        break;
                    default:
                        showErrorTip(context.getString(R.string.systemError) + ": " + code);
                        break;
                }
            }
        }
    };

    /**
     * The root gets the theme white only when a glass background bitmap is available; the bitmap
     * itself is never drawn. onPagePause clears the root background and the bitmap cache again.
     */
    private void refreshBackground()
    {
        Bitmap bitmap = AccountHelper.getGlassBackground(context);
        if (bitmap != null)
        {
            rootLayout.setBackgroundColor(ThemeColors.getWhiteColor());
        }
    }

    private void hideKeyboard()
    {
        AccountHelper.hideKeyboard(context);
    }

    /**
     * For a logged-in user, pre-fills the page from stored settings. A stored head icon URL is
     * loaded circle-cropped by Glide, and a non-empty stored nickname is put into the field.
     */
    private void loadSavedUserInfo()
    {
        if (AccountHelper.isLoggedIn(context))
        {
            String headIconUrl = SettingStorage.getSettingsCompat(context).getHeadIconUrl();
            if (!TextUtils.isEmpty(headIconUrl))
                Glide.with(context).asBitmap().load(headIconUrl).apply(RequestOptions.circleCropTransform()).into(headIconView);
            String name = SettingStorage.getSettingsCompat(context).getNickname();
            if (!TextUtils.isEmpty(name))
            {
                nicknameEditText.setText(name);
            }
        }
    }

    /**
     * Builds the whole view tree in code, from top to bottom: title bar with back, head icon,
     * nickname row, password row, error tip, then confirm button with its spinner. Sizes go
     * through DimensionScaler helpers and are not set in raw pixels.
     */
    @SuppressLint("ClickableViewAccessibility") private void initViews()
    {
        rootLayout = new LinearLayout(getContext());
        rootLayout.setId(com.github.jdsjlzx.R.id.container);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(ThemeColors.getWhiteColor());
        ViewGroup.LayoutParams rootLayoutLyPams = new
                ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootLayout, rootLayoutLyPams);

        RelativeLayout titleArea = new RelativeLayout(getContext());
        titleArea.setId(R.id.rl_top_bar);
        LinearLayout.LayoutParams titleAreaLyPams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DimensionScaler.fitHeight1920Ratio(132));
        // With a translucent status bar, the title bar is pushed down by the status bar height.
        // This path casts the context to Activity, so the page must then be built with an Activity
        // context.
        int statusBarHeight = DisplayUtils.isTranslucentStatus ? DisplayUtils.getStatusBarHeight((Activity) getContext()) : 0;
        titleAreaLyPams.topMargin = statusBarHeight;
        rootLayout.addView(titleArea, titleAreaLyPams);

        ImageView backIcon = new ImageView(getContext());
        backIcon.setId(R.id.iv_back);
        backIcon.setImageResource(R.drawable.ic_back);
        // The back icon's touch listener has an onClicked that logs a stat event and calls goBack.
        // goBack is the same exit used by system back and by slide close.
        backIcon.setOnTouchListener(new DefaultCropConfig()
        {
            @Override
            public void onClicked(View v)
            {
                StatHelper.onEventRes(getContext(), R.string.绑定手机填写密码_主页面_退出设置密码);
                goBack();
            }
        });
        RelativeLayout.LayoutParams backIconLyPams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backIconLyPams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backIconLyPams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleArea.addView(backIcon, backIconLyPams);
        View backWord = com.elnenor.view.IconWord.on(backIcon, R.string.back);
        backWord.setOnTouchListener((word, event) -> backIcon.dispatchTouchEvent(event)); // the back takes touches, not clicks: a finger on its word is one on it
        titleArea.addView(backWord);

        headIconLayout = new FrameLayout(getContext());
        headIconLayout.setId(R.id.fr_head_icon);
        // The head icon frame is the click target for picking a picture; onEnter disables it in
        // bind mode.
        headIconLayout.setOnClickListener(this);
        LinearLayout.LayoutParams headIconLytPams = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(270),
                DimensionScaler.fitHeight1080(270));
        headIconLytPams.gravity = Gravity.CENTER_HORIZONTAL;
        rootLayout.addView(headIconLayout, headIconLytPams);

        headIconView = new ImageView(getContext());
        headIconView.setImageResource(R.drawable.ic_register_icon_default);
        FrameLayout.LayoutParams headIconViewLyPams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        headIconLayout.addView(headIconView, headIconViewLyPams);

        uploadIconView = new ImageView(getContext());
        uploadIconView.setImageResource(R.drawable.ic_register_upload_pic);
        FrameLayout.LayoutParams uploadIconLyPams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The upload badge sits in the bottom-end corner over the avatar; onEnter hides it in bind
        // mode.
        uploadIconLyPams.gravity = Gravity.BOTTOM | Gravity.END;
        uploadIconLyPams.rightMargin = DimensionScaler.fitHeight1080(10);
        headIconLayout.addView(uploadIconView, uploadIconLyPams);

        RelativeLayout nicknameArea = new RelativeLayout(getContext());
        LinearLayout.LayoutParams nicknameAreaLyPams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DimensionScaler.fitHeight1920Ratio(195));
        nicknameAreaLyPams.setMargins(DimensionScaler.fitHeight1080(60),
                DimensionScaler.fitHeight1920Ratio(19),
                DimensionScaler.fitHeight1080(60),
                0);
        rootLayout.addView(nicknameArea, nicknameAreaLyPams);

        nicknameEditText = getNicknameEditTxt();
        // Both focus listeners on this page are empty, and onPagePause detaches them.
        nicknameEditText.setFocusStatusChangeListenr(new FCClearEditText.FocusStatusListener()
        {
            @Override
            public void onFocusStatusChanged(FCClearEditText editText, boolean hasFocus)
            {

            }
        });
        RelativeLayout.LayoutParams nicknameEditTextLyPams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nicknameEditTextLyPams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        nicknameEditTextLyPams.addRule(RelativeLayout.CENTER_VERTICAL);
        nicknameArea.addView(nicknameEditText, nicknameEditTextLyPams);

        View nicknameUnderline = new View(getContext());
        // The underline is the theme black at an alpha of 12 out of 255, so it draws as a faint
        // line.
        nicknameUnderline.setBackgroundColor(ColorUtils.setAlphaComponent(ThemeColors.getBlackColor(), 12));
        RelativeLayout.LayoutParams nicknameUnderlineLyPams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(3));
        nicknameUnderlineLyPams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        nicknameArea.addView(nicknameUnderline, nicknameUnderlineLyPams);

        RelativeLayout pwdArea = new RelativeLayout(getContext());
        LinearLayout.LayoutParams pwdAreActualBounds = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DimensionScaler.fitHeight1920Ratio(195));
        pwdAreActualBounds.setMargins(DimensionScaler.fitHeight1080(60), 0, DimensionScaler.fitHeight1080(60), 0);
        rootLayout.addView(pwdArea, pwdAreActualBounds);

        passwordEditText = getPwdEditText();
        passwordEditText.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {

            }
        });
        RelativeLayout.LayoutParams pwdEditTextLyPams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        pwdEditTextLyPams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        pwdEditTextLyPams.addRule(RelativeLayout.CENTER_VERTICAL);
        // A right margin of 2 × 66 scaled units keeps the text clear of the eye icon, which is
        // aligned to the right edge of the row.
        pwdEditTextLyPams.rightMargin = DimensionScaler.fitHeight1080(2 * 66);
        pwdArea.addView(passwordEditText, pwdEditTextLyPams);

        seePwdView = new ImageView(getContext());
        ThemeColors.applyShadowColor(getContext(), seePwdView);
        seePwdView.setId(R.id.iv_see_pwd);
        // Hidden until the password has text; the password watcher shows and hides it.
        seePwdView.setVisibility(View.GONE);
        seePwdView.setOnClickListener(this);
        seePwdView.setImageResource(R.drawable.ic_pwd_hidden);

        RelativeLayout.LayoutParams seePwdViewLyPams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        seePwdViewLyPams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        seePwdViewLyPams.addRule(RelativeLayout.CENTER_VERTICAL);
        pwdArea.addView(seePwdView, seePwdViewLyPams);


        View pwdUnderline = new View(getContext());
        pwdUnderline.setBackgroundResource(R.color.white_5);
        RelativeLayout.LayoutParams pwdUnderlineLyPams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(3));
        pwdUnderlineLyPams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pwdArea.addView(pwdUnderline, pwdUnderlineLyPams);

        errorTipArea = new LinearLayout(getContext());
        errorTipArea.setId(R.id.ll_error_tip_area);
        errorTipArea.setOrientation(LinearLayout.HORIZONTAL);
        errorTipArea.setGravity(Gravity.CENTER_VERTICAL);
        // INVISIBLE rather than GONE keeps the tip's height reserved, so showing or hiding a tip
        // does not shift the confirm button.
        errorTipArea.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams errorTipAreaLyPams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        errorTipAreaLyPams.setMargins(DimensionScaler.fitHeight1080(60), DimensionScaler.fitHeight1920Ratio(36),
                DimensionScaler.fitHeight1080(60), 0);
        rootLayout.addView(errorTipArea, errorTipAreaLyPams);

        ImageView ivWarming = new ImageView(getContext());
        ivWarming.setImageResource(R.drawable.ic_login_warming);
        LinearLayout.LayoutParams ivWarmingLyPams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Integer division: 28 / 2 and 36 / 2 give 14 and 18 before scaling.
        ivWarmingLyPams.setMargins(DimensionScaler.fitHeight1080(28 / 2), 0,
                DimensionScaler.fitHeight1080(36 / 2), 0);
        errorTipArea.addView(ivWarming, ivWarmingLyPams);


        errorTipText = new TextView(getContext());
        errorTipText.setText(getContext().getString(R.string.inputErrorRetryAgain));
        errorTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
        errorTipText.setTextColor(getResources().getColor(R.color.setting_nickname_bfbfbf));
        LinearLayout.LayoutParams errorTipTextLyPams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        errorTipArea.addView(errorTipText, errorTipTextLyPams);

        confirmArea = new RelativeLayout(getContext());
        confirmArea.setId(R.id.rl_confirm_area);
        // Starts with the disabled look; onEnter then calls disableConfirm to set the full
        // disabled state.
        confirmArea.setBackgroundResource(R.drawable.login_area_confirm_disable);
        confirmArea.setOnClickListener(this);
        LinearLayout.LayoutParams confirmAreaLyPams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DimensionScaler.fitHeight1920Ratio(165));
        confirmAreaLyPams.setMargins(DimensionScaler.fitHeight1080(60),
                DimensionScaler.fitHeight1920Ratio(18),
                DimensionScaler.fitHeight1080(60),
                0);
        rootLayout.addView(confirmArea, confirmAreaLyPams);

        confirmText = new TextView(getContext());
        confirmText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        confirmText.setText(getContext().getString(R.string.complete));
        confirmText.setTextColor(getResources().getColor(R.color.black_30));
        RelativeLayout.LayoutParams confirmTextLyPams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        confirmTextLyPams.addRule(RelativeLayout.CENTER_IN_PARENT);
        confirmArea.addView(confirmText, confirmTextLyPams);

        // The spinner shares the confirm area with the label, and showLoading and hideLoading swap
        // which of the two is visible.
        loadingIcon = new ImageView(getContext());
        loadingIcon.setVisibility(GONE);
        loadingIcon.setImageResource(R.drawable.login_loading_icon);
        RelativeLayout.LayoutParams loadingIconLyPams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingIconLyPams.addRule(RelativeLayout.CENTER_IN_PARENT);
        confirmArea.addView(loadingIcon, loadingIconLyPams);
    }

    /**
     * The exit is posted, so it runs after the current touch or key dispatch returns.
     * markNavigating comes first. The params always carry key_back_from_complete_info, plus the
     * bind flag in bind mode.
     */
    private void goBack()
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                markNavigating();
                HashMap<String, Object> params = new HashMap<>();
                params.put("key_back_from_complete_info", true);
                if (isFromBindPhone)
                {
                    params.put("key_is_from_bind_phone", isFromBindPhone);
                }
                site.onExit(getContext(), params);
            }
        });
    }

    /**
     * Checks stop at the first failure, and each failure shows its own tip. The order is: empty
     * nickname, empty trimmed password, no network, then (register mode only) missing head icon,
     * nickname over 32 chars and any space, then the password rule. Only when all pass is the
     * spinner shown and one request posted.
     */
    private void submitForm()
    {
        nickname = nicknameEditText.getText().toString();
        // The password is trimmed, so leading or trailing spaces neither count toward its length
        // nor reach the server. The nickname is not trimmed.
        String pwd = passwordEditText.getText().toString().trim();
        if (nickname.length() == 0)
        {
            showErrorTip(context.getString(R.string.pleaseSettingNickName));
            return;
        }
        if (pwd.length() == 0)
        {
            showErrorTip(context.getString(R.string.pleaseInputPwd));
            return;
        }
        SettingInfo info = SettingStorage.getSettingsCompat(context);
        // A missing or non-numeric stored id throws, and the exception is caught and printed.
        // userId then keeps its previous value (0 on the first submit), and the token line is
        // skipped.
        try
        {
            userId = Long.parseLong(info.getUserId(true));
            userToken = info.getUserToken(true);
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
        String headIconUrl = info.getHeadIconUrl();
        if (!NetworkUtils.CacheChecker.isNetworkAvailable(context))
        {
            AccountHelper.showNetworkError(context);
            return;
        }
        if (!isFromBindPhone)
        {
            if (TextUtils.isEmpty(headIconUrl))
            {
                showErrorTip(context.getString(R.string.pleaseUploadHeadIcon));
                return;
            }
            if (nickname.length() > 32)
            {
                showErrorTip(context.getString(R.string.characterLimits));
                return;
            }
            if (nickname.contains(" "))
            {
                showErrorTip(context.getString(R.string.nickNameSpace));
                return;
            }
        }
        //密码校验
        if (pwd.length() < 8 || pwd.length() > 20 || ValidationUtils.matchesRegex("[\u4e00-\u9fa5]", pwd))
        {
            // Reached when the trimmed length is outside 8 to 20 (7 chars fails, 8 passes). It is
            // also reached when ValidationUtils reports a match for the CJK Unified Ideographs
            // range.
            showErrorTip(context.getString(R.string.pwdRules));
            return;
        }
        showLoading();
        String body;
        // Register mode sends the id, token, stored head icon URL, nickname and password. Bind
        // mode sends the onEnter phone data with the stored user id and the password, but only
        // when all three phone fields are non-empty.
        if (!isFromBindPhone)
        {
            body = RequestParam.userInfoParam(userId,
                    userToken, headIconUrl, nickname, pwd);
            HttpRequest.getInstance()
                    .postRequest(LoginConstant.REGISTER_USERINFO_URL, body,
                            requestCallback, "register_user_info");
        } else if (!TextUtils.isEmpty(areaCode) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(verifyCode))
        {
            body = RequestParam.bindPhoneParam(areaCode, phone, verifyCode,
                    SettingStorage.getSettingsCompat(context).getUserId(true), pwd);
            HttpRequest.getInstance().postRequest(LoginConstant.BIND_PHONE_URL, body, requestCallback, "bind_phone");
        }
    }

    /**
     * Sent after a successful registration. Its success stores the login action time; its failure
     * only hides the spinner.
     */
    private void reportUserLogin(long userId, String userToken)
    {
        String body = RequestParam.openAppRecord(userId, userToken, "false");
        HttpRequest.getInstance().postRequest(LoginConstant.USER_LOGIN_ACTION, body, requestCallback, "user_login_action");
    }

    /**
     * Shows the text at once and schedules hiding 3 s later. Any earlier pending hide is cancelled
     * first, so each new tip restarts the full 3 s: a tip at t=0 s followed by another at t=2 s
     * stays visible until t=5 s.
     */
    private void showErrorTip(String errorTips)
    {
        final long autoDismissTime = System.currentTimeMillis() + 3 * 1000;
        if (errorTipArea.getVisibility() != View.VISIBLE)
            errorTipArea.setVisibility(View.VISIBLE);
        errorTipText.setText(errorTips);
        if (errorTipTimer != null)
        {
            errorTipTimer.cancel();
            errorTipTimer = null;
            errorTipTask.cancel();
            errorTipTask = null;
        }
        if (errorTipTimer == null)
        {
            errorTipTimer = new Timer();
            errorTipTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    // The TimerTask runs on the Timer's background thread, so the view change is
                    // posted to handler. The cleanup nulls both fields, so the next showErrorTip
                    // starts fresh.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (errorTipArea.getVisibility() != View.INVISIBLE)
                                errorTipArea.setVisibility(INVISIBLE);
                            errorTipTimer.cancel();
                            errorTipTimer = null;
                            errorTipTask.cancel();
                            errorTipTask = null;
                        }
                    });
                }
            };
            // Scheduled for an absolute time computed on entry, the current time plus 3000 ms.
            errorTipTimer.schedule(errorTipTask, new Date(autoDismissTime));
        }
    }

    /**
     * The animator is created once and then reused: a 500 ms rotation that repeats indefinitely
     * (repeat count -1). The label is hidden and the spinner is shown in its place.
     */
    private void showLoading()
    {
        if (loadingAnimator == null)
        {
            // The keyframes are 0, 0 and 360, so the icon stays at 0 for about the first half of
            // each cycle and turns a full circle in the second half.
            loadingAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0f, 0F, 360f);
            loadingAnimator.setRepeatCount(-1);
            loadingAnimator.setDuration(500);
            loadingAnimator.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {

                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });
        }
        if (confirmText.getVisibility() != GONE)
            confirmText.setVisibility(GONE);
        if (loadingIcon.getVisibility() != VISIBLE)
            loadingIcon.setVisibility(VISIBLE);
        loadingAnimator.start();
    }

    /**
     * Resets the icon's rotation to 0, hides it and brings the confirm label back.
     */
    private void hideLoading()
    {
        loadingIcon.clearAnimation();
        loadingIcon.setRotation(0F);
        if (loadingIcon.getVisibility() != GONE)
            loadingIcon.setVisibility(GONE);
        if (confirmText.getVisibility() != VISIBLE)
            confirmText.setVisibility(VISIBLE);
    }

    /**
     * Inflates the clearable field from a layout, styles it, and installs the text-state listener
     * and a custom length filter.
     */
    private FCClearEditText getNicknameEditTxt()
    {
        FCClearEditText nicknameEditText = (FCClearEditText) LayoutInflater.from(getContext())
                .inflate(R.layout.app_layout_fcclear_edittext, null, false);
        nicknameEditText.setBackground(null);
        nicknameEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        nicknameEditText.setTextColor(ThemeColors.getBlackColor());
        nicknameEditText.setHintTextColor(ColorUtils.setAlphaComponent(ThemeColors.getBlackColor(),
                102 / 2));
        nicknameEditText.setHint(getContext().getString(R.string.pleaseSettingNickName));
        nicknameEditText.setSingleLine();
        nicknameEditText.setCursorVisible(true);
        nicknameEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        nicknameEditText.setTextChangeListener(new FCClearEditText.TextChangeListener()
        {
            @Override
            public void onTextStateChanged(FCClearEditText editText, boolean hasText)
            {
                // Called with whether the field has text. The font grows from 17 to 20 dip while
                // it does, and the confirm state is recomputed from both flags.
                nicknameFocused = hasText;
                if (nicknameFocused)
                    CompleteUsrInfoPage.this.nicknameEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
                else CompleteUsrInfoPage.this.nicknameEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
                if (nicknameFocused && passwordFilled)
                {
                    enableConfirm();
                } else
                {
                    disableConfirm();
                }
            }
        });
        // Replaces the plain 32-char limit with a weighted one. Each char whose default-charset
        // encoding takes 2 or more bytes counts 2, and every other char counts 1, against a budget
        // of 32. The loop walks the existing text plus the whole insertion, and it stops at the
        // char that reaches the budget, which still counts.
        nicknameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend)
            {
                // An insertion that equals a single space is refused and shows the no-space tip.
                if (source.equals(" "))
                {
                    showErrorTip(context.getString(R.string.nickNameSpace));
                    return "";
                }
                int dindex = 0;
                int count = 0;
                int length = 32;
                StringBuilder sb = new StringBuilder();
                sb.append(dest);
                sb.append(source);
                int calLength = sb.length();
                //遍历sb获取单个字符进行字节累加
                for (int i = 0; i < calLength; i++)
                {
                    String tmp = sb.charAt(i) + "";
                    //统计字节数
                    if (tmp.getBytes().length >= 2)
                        dindex += 2;
                    else dindex++;
                    count = count + 1;
                    //当累加大于你设置的最大值时 就截取（然后返回）
                    if (length - dindex <= 0)
                    {
                        break;
                    }
                }
                // keep is the number of inserted chars that fit. Example: with 30 ASCII chars
                // present, typing "xyz" at the end makes i=31 bring the weight to 32, so count is
                // 32 and keep = 32 − 30 + 0 = 2, and "xy" is inserted. With 32 chars already
                // present, keep is 0, so the tip shows and nothing is inserted.
                int keep = count - dest.length() + (dend - dstart);
                if (keep <= 0 && calLength > 0)
                {
                    showErrorTip(context.getString(R.string.characterLimits));
                    return "";
                } else if (keep >= end - start)
                {
                    return null; // keep original
                } else
                {
                    keep += start;
                    // Cutting right after a high surrogate would split a pair, so the cut moves
                    // back one char. If that leaves nothing to insert, the insertion is dropped.
                    if (Character.isHighSurrogate(source.charAt(keep - 1)))
                    {
                        --keep;
                        if (keep == start)
                        {
                            return "";
                        }
                    }
                    return source.subSequence(start, keep);
                }
            }
        }});
        return nicknameEditText;
    }

    /**
     * Inflates a plain field and caps it at 20 characters, which matches the upper bound that
     * submitForm checks.
     */
    private EditText getPwdEditText()
    {
        EditText pwdEditText = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.app_layout_edittext, null, false);
        pwdEditText.setSingleLine();
        pwdEditText.setBackground(null);
        pwdEditText.setCursorVisible(true);
        pwdEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        pwdEditText.setTextColor(ThemeColors.getBlackColor());
        pwdEditText.setHint(getContext().getString(R.string.pleaseInputPwd));
        pwdEditText.setHintTextColor(ColorUtils.setAlphaComponent(ThemeColors.getBlackColor(), 102));
        pwdEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // The field starts masked, and the first tap on the eye reveals the text.
        pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Tracks only whether the field is empty. While it has text, the eye icon shows
                // and the font grows to 20 dip; then confirm is recomputed together with the
                // nickname flag.
                passwordFilled = s.length() > 0;
                if (passwordFilled)
                {
                    if (seePwdView.getVisibility() != VISIBLE)
                        seePwdView.setVisibility(VISIBLE);
                    passwordEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
                } else
                {
                    if (seePwdView.getVisibility() != GONE)
                        seePwdView.setVisibility(GONE);
                    passwordEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
                }
                if (nicknameFocused && passwordFilled)
                {
                    enableConfirm();
                } else
                {
                    disableConfirm();
                }
            }
        });
        // Limits typed characters to those in the rule_password string resource; getInputType
        // reports the password variation.
        pwdEditText.setKeyListener(new NumberKeyListener()
        {
            @Override
            protected char[] getAcceptedChars()
            {
                return getContext().getString(R.string.rule_password).toCharArray();
            }

            @Override
            public int getInputType()
            {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        });
        return pwdEditText;
    }

    /**
     * Detaches both focus listeners, hides the keyboard, drops the root background and clears
     * AccountHelper's bitmap cache. In bind mode it also ends the page-time stat that onEnter
     * started.
     */
    @Override
    public void onPagePause()
    {
        super.onPagePause();
        if (this.nicknameEditText !=  null)
            nicknameEditText.setFocusStatusChangeListenr(null);
        if (this.passwordEditText != null)
            passwordEditText.setOnFocusChangeListener(null);
        AccountHelper.hideKeyboard(context);
        rootLayout.setBackground(null);
        AccountHelper.clearBitmapCache();
        if (isFromBindPhone)
            StatHelper.onPageEndRes(getContext(), R.string.登录注册_登录注册_绑定手机填写密码);
    }

    /**
     * Reads the navigation params. The bind flag locks the head icon and the nickname so that only
     * the password is entered. phone, area_code, verify_code and the login type are copied when
     * present. Confirm is then forced off, whatever the fields hold, until the next text change
     * re-evaluates both flags.
     */
    @Override
    public void onEnter(HashMap<String, Object> params)
    {
        if (params != null)
        {
            if (params.containsKey("key_is_from_bind_phone"))
            {
                StatHelper.onPageStartRes(getContext(), R.string.登录注册_登录注册_绑定手机填写密码);
                isFromBindPhone = true;
                uploadIconView.setVisibility(GONE);
                headIconLayout.setClickable(false);
                headIconLayout.setEnabled(false);
                nicknameEditText.setEnabled(false);
                nicknameEditText.setClickable(false);
                nicknameEditText.setIsCanClear(false);
                nicknameEditText.setClearIconVal(false);
            }
            // Each value is cast to String, so a present key holding another type would throw
            // here.
            if (params.containsKey("phone"))
            {
                phone = (String) params.get("phone");
            }
            if (params.containsKey("area_code"))
            {
                areaCode = (String) params.get("area_code");
            }
            if (params.containsKey("verify_code"))
            {
                verifyCode = (String) params.get("verify_code");
            }
            if (params.containsKey("key_login_for_what_type"))
            {
                loginForWhatType = (String) params.get("key_login_for_what_type");
            }
        }
        refreshBackground();
        disableConfirm();
    }

    @Override
    public void onBack()
    {
        goBack();
    }


    /**
     * Whatever the notify ID, reloads the head icon from settings, circle-cropped, when a URL is
     * stored.
     */
    @Override
    public void onNotify(int notifyID, HashMap<String, Object> params)
    {
        super.onNotify(notifyID, params);
        String headIconUrl = SettingStorage.getSettingsCompat(context).getHeadIconUrl();
        if (!TextUtils.isEmpty(headIconUrl))
            Glide.with(context).asBitmap().apply(RequestOptions.circleCropTransform()).load(headIconUrl).into(headIconView);
    }

    /**
     * Slide close, system back and the back icon all leave the page through goBack.
     */
    @Override
    protected void onSlideClosed()
    {
        goBack();
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Hides the keyboard and hands a fixed set of album options to the site's clip page.
            // onNotify and submitForm later read the head icon URL from settings.
            case R.id.fr_head_icon:
                hideKeyboard();
                HashMap<String, Object> params = new HashMap<>();
                params.put("album_type", 6);
                params.put("album_restore_status", false);
                params.put("exit_save_and_cover_static_info", false);
                params.put("is_show_top_camera_click_btn", false);
                params.put("is_show_my_album_select_btn", false);
                params.put("album_can_slide_back", false);
                params.put("can_open_camera_when_system_album_empty", false);
                params.put("can_open_camera_when_my_album_empty", false);
                params.put("system_media_type", 1);
                site.openClipPage(getContext(), params);
                break;
            case R.id.iv_see_pwd:
                // Switches between masked and plain text based on the current transformation. The
                // cursor is put back at the end because swapping the transformation can move it,
                // and the icon is changed to match.
                if (passwordEditText.getTransformationMethod() == HideReturnsTransformationMethod.getInstance())
                {
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordEditText.setSelection(passwordEditText.getText().toString().length());
                    seePwdView.setImageResource(R.drawable.login_dialogfragment_password_hide);
                } else
                {
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordEditText.setSelection(passwordEditText.getText().toString().length());
                    seePwdView.setImageResource(R.drawable.login_dialogfragment_password_show);
                }
                break;
            case R.id.rl_confirm_area:
                // This repeats the guard set by disableConfirm. A stat event is logged before the
                // form is submitted.
                if (confirmArea.isEnabled())
                {
                    StatHelper.onEventRes(getContext(), R.string.绑定手机填写密码_主页面_下一步);
                    submitForm();
                }
                break;
        }
    }
}
