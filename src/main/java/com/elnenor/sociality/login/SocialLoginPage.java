/*
 * Runs a login and registration screen built entirely in code. Step 0 takes a phone number or a
 * third-party login, step 1 registers with an SMS code and a password, step 2 logs in by password,
 * step 3 resets the password by code, and step 4 shows a one-tap panel. Clicks go through
 * clickListener, which checks input, locks the UI and posts tagged requests; loginCallback
 * dispatches the replies by tag. Successful replies store tokens and call loginInBackground, which
 * loads the profile off the UI thread and posts handleLoginResult. onEnter must run first: it
 * posts showBannerPage, whose buildLayout creates the views.
 */
package com.elnenor.sociality.login;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import app.api.AliyunApi;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.BitmapScaler;
import cn.garmevio.tianutils.DisplayUtils;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.elnenor.account.been.CheckIsMobileExistBeen;
import com.elnenor.account.been.ForgetPasswordBeen;
import com.elnenor.account.been.GetUsrInfoBeen;
import com.elnenor.account.been.LoginBeen;
import com.elnenor.account.been.RegisterBeen;
import com.elnenor.account.ChooseCountryAreaCodePage;
import com.elnenor.account.customview.FCClearEditText;
import com.elnenor.account.util.AccountHelper;
import com.elnenor.account.util.ThirdPartyLoginHelper;
import com.elnenor.account.util.ValidationUtils;
import com.elnenor.album.CommonWebViewPage;
import com.elnenor.album.sites.CommonWebSite;
import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.camera21.R;
import com.elnenor.framework.IPageImpl;
import com.elnenor.home.share.HomeConfig;
import com.elnenor.net.UpdateSwitchMaster;
import com.elnenor.resource.UpdateSwitchRes;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import com.elnenor.sociality.login.contract.LoginSite;
import com.elnenor.socialitylib.bean.register.AppSideUserInfo;
import com.elnenor.socialitylib.bean.register.RegisterBannerInfo;
import com.elnenor.socialitylib.socialcenter.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ToastUtils;
import app.dialog.AppCache;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Login and registration page bound to LoginSite through IPageImpl. currentStep selects the
 * visible flow (0 to 4), and switchLoginStep moves between flows with height and slide animations.
 * Apart from the static fields, all state here belongs to one page instance.
 */
public class SocialLoginPage extends IPageImpl<LoginSite> {
    /**
     * Set from outside this class before the page resumes. A non-empty value makes onPageResume
     * call onPageShow, which passes it to accountSession.loginWithAuthCode when a helper exists.
     * onPageShow sets it back to null each time it runs, so one value is acted on at most once.
     */
    public static String entrySource;
    /**
     * Static, so this flag and bannerList are shared by every instance of this page in the
     * process. A banner load started by one instance is still marked as started when a later
     * instance opens. showBannerPage copies bannerList into bannerList2, so later changes to this
     * list do not alter a carousel already on screen.
     */
    private static boolean bannerLoadStarted;
    /**
     * Written by the worker thread that preloadBanners starts and read on the UI thread by
     * showBannerPage. It stays null until that load returns. If the page opens before then,
     * showBannerPage falls back to the single bundled banner, and a later load does not change the
     * carousel already built.
     */
    private static ArrayList<RegisterBannerInfo> bannerList;

    /**
     * Phone field of bindPhonePage, the step 0 panel shown while the keyboard is up.
     * bindNextButton reads it. At step 0, onKeyboardHidden copies its text back into phoneEdit so
     * both panels show the same number.
     */
    private FCClearEditText bindPhoneEdit;
    private TextView findPasswordErrorText;
    private ImageView areaCodeIcon;
    /**
     * Step 2's submit button. Its spinner also runs while the forgot-password link asks for a
     * code, so a login reply and a get_verify_code_find reply at step 2 both stop it.
     */
    private LoadingButton loginButton;
    private ImageView bindAreaCodeIcon;
    private TextView agreementText;
    /**
     * Starts and stops loading together with bindNextButton in every request path, so whichever
     * step 0 panel is visible shows the same state while the number check or code request runs.
     */
    private LoadingButton phoneNextButton;
    private FrameLayout findPasswordPage;
    private LoadingButton bindNextButton;
    private ImageView backIconFind;
    private ImageView exitButton;
    private TextView countdownText;
    /**
     * Tapping the banner area closes the page through handleBack, the same as exitButton, whenever
     * input is not locked.
     */
    private FrameLayout bannerLayout;
    private TextView areaCodeText;
    private ViewPager bannerPager;
    private LinearLayout codeRow;
    private MyPagerAdapter bannerAdapter;
    /**
     * First of step 3's six one-digit boxes. The change-password click joins findCode1, codeInput,
     * codeField, confirmPasswordEdit, addressInput and confirmInput in that order into the code it
     * sends.
     */
    private EditText findCode1;
    private LinearLayout indicatorLayout;
    private EditText codeInput;
    private LinearLayout protocolRow;
    private EditText codeField;
    private LinearLayout bindProtocolRow;
    private EditText confirmPasswordEdit;
    private ImageView agreeIcon;
    private EditText addressInput;
    private ImageView bindAgreeIcon;
    private EditText confirmInput;
    private TextView protocolLinkText;
    /**
     * Step 3's resend link. runCountdown rewrites its text each second through updateCountdownText
     * while currentStep is 3, and clickListener ignores taps on it while backgroundLoading is set.
     */
    private TextView helpLinkA;
    private TextView bindProtocolLinkText;
    private ImageView eyeIcon;
    /**
     * Third-party login entry on step 0. buildLayout hides it when isSwitchLocked reported the
     * third-party gate as locked. A tap needs agreedProtocol and then starts the authorization
     * through startBinding.
     */
    private LinearLayout wechatLoginRow;
    private EditText inviteCodeField;
    private LinearLayout switchLoginRow;
    /**
     * Step 3's inline error row, holding changePasswordFailText. Each step 3 error shows and
     * shakes it and sets errorText_flag, so runHideTimer hides it about three seconds later.
     */
    private LinearLayout changePasswordPanel;
    /**
     * Step 0 error row on loginMainPage. It sits at the same place as protocolRow; showTip swaps
     * the agreement row out for it, and showQrPanels swaps it back three seconds later.
     */
    private LinearLayout phoneErrorRow;
    private TextView changePasswordFailText;
    private LinearLayout bindErrorRow;
    private LoadingButton changePasswordButton;
    private TextView phoneErrorText;
    /**
     * Step 4's panel. It replaces loginMainPage inside the same container by plain visibility
     * changes, with no height animation and no delayed show method.
     */
    private LinearLayout directLoginPanel;
    private TextView bindErrorText;
    private LinearLayout directProtocolRow;
    private ImageView directAgreeIcon;
    private TextView directProtocolLinkText;
    /**
     * Step 1's page, holding the back button, the number label, six code boxes, the resend link,
     * the password field and registerButton. It is bottom-aligned in headerLayout at a fixed
     * height, and switchLoginStep shows it when leaving step 0 for step 1.
     */
    private FrameLayout overlayContainer;
    /**
     * Back button of step 1's page. It shows the back drawable and runs handleBackStep like the
     * other two back buttons, which at step 1 opens the exit dialog.
     */
    private ImageView avatarView;
    /**
     * Shared by agreeIcon and bindAgreeIcon, whose images the click handler changes together. It
     * starts false, so submitting a number or starting a third-party login is refused with a tip
     * until either box is ticked.
     */
    private boolean agreedProtocol;
    private TextView hintTextView;
    /**
     * Shows "+code number" at the top of step 1's page. switchLoginStep fills it from countryCode
     * and countryName when going from step 0 to step 1; it is not an error row.
     */
    private TextView errorText;
    /**
     * Row of step 1's six digit boxes. The register click shakes it through fadeInView when the
     * joined code has fewer than six characters.
     */
    private LinearLayout passwordRow;
    /**
     * Pill bitmaps for the banner indicator dots. buildLayout creates both, onPageSelected swaps
     * them between dots, and onPagePause recycles them.
     */
    private Bitmap selectedDotBitmap;
    /**
     * First of step 1's six one-digit boxes. The register click joins captchaInput,
     * phoneCodeInput, emailEdit, captchaEdit, oldPasswordEdit and birthdayEdit in that order into
     * the code it sends.
     */
    private EditText captchaInput;
    private Bitmap normalDotBitmap;
    private EditText phoneCodeInput;
    private EditText emailEdit;
    private EditText captchaEdit;
    /**
     * Step 4's one-tap button. A click runs checkProtocolAgreed and nothing else in this class.
     */
    protected TextView directLoginButton;
    private EditText oldPasswordEdit;
    /**
     * Step 4's row that leads back to other login methods. A click switches to step 0, which swaps
     * the panels at once.
     */
    protected LinearLayout contentLayout;
    private EditText birthdayEdit;
    private TextView resendRegisterText;
    private ImageView captchaImage;
    /**
     * Sits under headerLayout in bodyLayout with zero weight. onKeyboardShown sets its height to
     * the keyboard's, so showing it pushes the bottom-aligned form above the keyboard, and hiding
     * it lets the form drop back.
     */
    private View headerSpacer;
    /**
     * Step 1's password field, made by createPasswordEditText. The register click reads it after
     * the code check and applies the 8 to 20 character rule.
     */
    private EditText codeInputField;
    private FrameLayout headerLayout;
    private LinearLayout registerErrorRow;
    /**
     * White backdrop for steps 1 to 3. switchLoginStep sets its start height without animation,
     * animates it toward a target over 200 ms, and can attach a listener that runs once the height
     * change completes.
     */
    private RoundedRectBackground roundedBackground;
    private TextView registerErrorText;
    /**
     * Created by buildLayout on the host Activity and released in onPagePause. It reports keyboard
     * show and hide events, with the keyboard height, to keyboardChangeListener.
     */
    private SoftKeyBoardChangeWatcher keyboardHelper;
    /**
     * Holds the exit button, the banner and the step 0 and step 4 panels. switchLoginStep hides it
     * while steps 1 to 3 are shown and slides it back in when returning to step 0.
     */
    private LinearLayout formLayout;
    private LoadingButton registerButton;
    private FrameLayout loginMainPage;
    /**
     * Step 2's page, holding the back button, the number label, the password field with its show
     * toggle, loginButton, an error row and the forgot-password link.
     */
    private FrameLayout areaCodeBar;
    /**
     * Per-instance banner list. MyPagerAdapter pads this same list in place, so once buildLayout
     * has run, its size is the real banner count plus two whenever there is more than one banner.
     * The page-change listener and refreshBannerOrNext read that padded size.
     */
    private ArrayList<RegisterBannerInfo> bannerList2;
    /**
     * Step 0 panel shown while the keyboard is up. It is shorter than loginMainPage and has its
     * own phone field, next button, agreement row and error row.
     */
    private FrameLayout bindPhonePage;
    private ImageView backLogin;
    private LinearLayout phoneInputRow;
    private TextView registeredHintText;
    private LinearLayout bindPhoneInputRow;
    private TextView areaCodeLabel;
    private TextView accountCodeText;
    /**
     * Show/hide toggle of step 2's codeInput2, not a back button. The field's text watcher shows
     * it once there is text and hides it when the field empties.
     */
    private ImageView backIcon;
    private TextView bindAreaCodeText;
    /**
     * Step 2's password field. The login click rejects it when it is empty after trimming and
     * otherwise sends it with countryCode and countryName.
     */
    private EditText codeInput2;
    /**
     * Step 0's phone field on loginMainPage, numeric and capped at 11 characters. phoneNextButton
     * reads it. Once the keyboard height is known, touchListener moves input from here to
     * bindPhoneEdit.
     */
    private EditText phoneEdit;
    /**
     * Step 2's inline error row. It is used for login failures, for forgot-password failures at
     * step 2 and for a failed profile load at step 2.
     */
    private LinearLayout findPasswordErrorRow;
    /**
     * Set by MyPagerAdapter to the banner height plus DisplayUtils.scaleSize(540), the same design
     * number as loginMainPage's height. switchLoginStep uses it in the start offset when the form
     * slides back to step 0 with the keyboard hidden.
     */
    private int bannerHeight;
    private boolean hideWechatLogin; //是否隐藏微信登录
    /**
     * The four listeners are created in the constructor, before any view exists; buildLayout
     * attaches them to the views it makes.
     */
    private View.OnKeyListener keyListener;
    private View.OnTouchListener touchListener;
    private View.OnClickListener clickListener;
    private SoftKeyBoardChangeWatcher.OnSoftKeyBoardChangeListener keyboardChangeListener;

    /**
     * 第三方登录帮助类
     */
    private ThirdPartyLoginHelper accountSession;
    /**
     * Non-null while the country picker is laid over the page. onBack closes it before anything
     * else, and a selection in it closes it too.
     */
    private ChooseCountryAreaCodePage countryCodePage;
    /**
     * Non-null while the agreement web page is laid over the page. onBack and ActionHandler.goBack
     * both remove it.
     */
    private CommonWebViewPage webPage;
    /**
     * Created on the first back press at step 1, by either onBack or handleBackStep, with the same
     * texts and listener, and reused afterwards. onPagePause dismisses it and drops it.
     */
    private AlbumTipDialog exitDialog;
    @Nullable
    protected SocialLoginBase dialog;
    /**
     * The page itself: the country picker and the web page are laid over it.
     */
    private FrameLayout rootContainer;
    /** The blurred background handed in by onEnter. */
    private Bitmap avatarBitmap3;
    /**
     * Holds the trimmed phone number submitted at step 0. Every later request and the "+code
     * number" labels read it. clearFieldsForStep(0) writes it back into both phone fields and then
     * sets it to null.
     */
    private String countryName;
    /**
     * Code joined from the digit boxes by the register or change-password click. The
     * change-password path keeps it for the reset_password request that follows a successful code
     * check.
     */
    private String lastCode;
    /**
     * New password saved by the change-password click. It is only sent in the reset_password
     * request, after check_verify_code_find has succeeded.
     */
    private String newPasswordValue;
    /**
     * True while a third-party login is finishing. handleLoginResult then takes the login type
     * from lastAccount, and a get_user_info failure at step 0 resets this flag and lastAccount and
     * dismisses the helper's progress.
     */
    private boolean autoLoginEnabled;
    /**
     * Account string from the third-party listener. handleLoginResult compares it with
     * "third_login_sina" and "third_login_weixin" to choose the stored login type.
     */
    private String lastAccount;
    /**
     * This is true once headerSpacer has been sized to a reported keyboard height. The touch
     * listener relies on it to choose between phoneEdit and bindPhoneEdit.
     */
    private boolean keyboardHeightKnown;
    private final int pageHeight;
    private final int compactPageHeight;
    private final int expandedPageHeight;
    private final boolean layoutEnabled;
    /**
     * Set by MyPagerAdapter to the banner height plus DisplayUtils.scaleSize(263), the design
     * number of bindPhonePage's height. It is the slide offset base when returning to step 0 with
     * the keyboard up, and part of onKeyboardShown's threshold for hiding exitButton.
     */
    private int bannerMarginTop;
    /**
     * Agreement state for step 4 only. It starts true, matching the chosen image buildLayout gives
     * directAgreeIcon.
     */
    private boolean agreeChecked;
    /**
     * 0 phone entry, 1 registration code and password, 2 password login, 3 reset by code, 4
     * one-tap panel. In animated switches it changes only when the delayed show method runs 300 or
     * 600 ms later, so during a transition it still holds the old step.
     */
    private int currentStep;
    /**
     * While true, runCountdown keeps ticking and both resend texts ignore taps.
     */
    private boolean backgroundLoading;
    /** The thread running the current countdown; an older countdown thread stops on seeing another. */
    private volatile Thread countdownThread;
    /**
     * Set while a request or transition is in flight, and for 500 ms after each shake from
     * fadeInView. While it is set, clicks do nothing, switchLoginStep returns at once and onBack
     * stops early.
     */
    private boolean inputLocked;
    /**
     * Set while the banner page is about to be shown or a login result is pending; taps and step
     * switches are ignored meanwhile.
     */
    private boolean bannerRequested;
    /**
     * Set and cleared by keyboardChangeListener. touchListener, focusAndShowKeyboard, showTip and
     * the step 0 return animations choose their path by it, and onBack clears it.
     */
    private boolean isKeyboardShown;
    /**
     * Guards onBack for 800 ms after each press.
     */
    private boolean isPrivacyAccepted;
    private int remainingSeconds;
    /**
     * Dialling code without the plus sign, sent with every request and shown in the labels. Only
     * the country picker changes it, and only at step 0.
     */
    private String countryCode;
    /**
     * This is set true whenever an inline error row is shown; runHideTimer hides the rows about
     * 3 seconds later.
     */
    private boolean errorText_flag;
    /**
     * Code entry reached through the find flow returns to the main step, otherwise to the password
     * step.
     */
    private boolean fromFindFlow;
    /**
     * Pager position of the selected page, counting the padding pages. refreshBannerOrNext and the
     * scroll-state handler read it to decide whether to advance or jump.
     */
    private int bannerIndex;
    /**
     * Last scroll state reported by the pager. Auto-advance only moves while it is 0, the idle
     * state.
     */
    private int bannerState;
    /** The index of the highlighted banner indicator dot. */
    private int selectedDotIndex;
    /**
     * Receives every HttpRequest reply of this page and dispatches on the tag string passed with
     * the request.
     */
    private CallbackListener loginCallback;
    private ThirdPartyLoginHelper.LoginListener loginListener;
    /**
     * Bound to the looper of the constructing thread; worker threads post UI work through it.
     * onPagePause sets it to null, which stops the hide timer loop, the countdown and banner
     * auto-advance, and makes later posts skip.
     */
    private Handler uiHandler;
    /**
     * Asked for feature switches in the constructor; isSwitchLocked reads its answer right after.
     */
    private UpdateSwitchMaster switchMaster;

    /**
     * Handler object given to CommonWebViewPage. Its goBack closes the web page overlay and leaves
     * the login page open.
     */
    public class ActionHandler extends CommonWebSite {
        @Override
        public void goBack(Context context, HashMap<String, Object> params) {
            removeWebViewPage();
        }
    }


    /**
     * Only sets defaults and creates the listeners. No view exists until onEnter leads to
     * buildLayout, so every listener refers to view fields that are still null here.
     */
    public SocialLoginPage(Context context, BaseSite site) {
        super(context, site);
        pageHeight = 916;
        compactPageHeight = 723;
        expandedPageHeight = 916;
        layoutEnabled = true;
        bannerHeight = 0;
        bannerMarginTop = 0;
        agreeChecked = true;
        currentStep = 0;
        bannerRequested = false;
        inputLocked = false;
        isKeyboardShown = false;
        this.backgroundLoading = false;
        remainingSeconds = 0;
        // Matches the "+86" text that buildLayout puts on both area code labels.
        countryCode = "86";
        errorText_flag = false;
        fromFindFlow = false;
        hideWechatLogin = false;

        /*
         * 键盘按键监听: 验证码输入框为空时按删除键, 回到前一个输入框
         */
        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Backspace on an empty one-digit box clears the previous box and moves focus to
                // it. Step 1's chain runs birthdayEdit, oldPasswordEdit, captchaEdit, emailEdit,
                // phoneCodeInput, captchaInput; step 3's runs confirmInput, addressInput,
                // confirmPasswordEdit, codeField, codeInput, findCode1. The two first boxes have
                // no key listener. Example: boxes hold 4 and 7 and focus is on the empty third;
                // backspace empties the second box and focuses it.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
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
                    } else if (v == codeInput) {
                        if (codeInput.getText().length() == 0) {
                            codeInput.clearFocus();
                            findCode1.setText("");
                            findCode1.requestFocus();
                        }
                    } else if (v == codeField) {
                        if (codeField.getText().length() == 0) {
                            codeField.clearFocus();
                            codeInput.setText("");
                            codeInput.requestFocus();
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
                // Returning false leaves the key to the EditText, so backspace in a box that still
                // holds a digit deletes that digit as usual.
                return false;
            }
        };

        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only when a touch ends while the keyboard is hidden; once the keyboard is
                // up, taps are left entirely to the EditText.
                if (!isKeyboardShown && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    // Once the keyboard height is known, a tap on phoneEdit moves input to
                    // bindPhoneEdit in the panel shown above the keyboard.
                    if (v == phoneEdit && keyboardHeightKnown) {
                        loginMainPage.setVisibility(View.GONE);
                        bindPhonePage.setVisibility(View.VISIBLE);
                        headerSpacer.setVisibility(View.VISIBLE);
                        focusAndShowKeyboard(bindPhoneEdit);
                        return false;
                    }
                    // Each view given this listener is an EditText, so the cast holds. Showing the
                    // spacer before the keyboard opens reserves its last measured height.
                    headerSpacer.setVisibility(View.VISIBLE);
                    v.requestFocus();
                    focusAndShowKeyboard((EditText) v);
                }
                // Returning false keeps the EditText's own touch handling, so the cursor still
                // moves to where the user tapped.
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
                // A reply without a tag is dropped here.
                if (tag == null) {
                    return;
                }
                if (tag.equals("check_mobile_is_exists")) {
                    try {
                        CheckIsMobileExistBeen info = ValidationUtils.parseJson(data.toJSONString(), CheckIsMobileExistBeen.class);
                        // Any other code, a null parse or an exception counts as failure: the step
                        // 0 controls are unlocked and the no_Internet tip is shown.
                        if (info != null && info.getCode() == 200) {
                            if (info.isData() && info.getHaspsw()) {
                                // 号码存在并且有密码, 跳到登录页面
                                inputLocked = false;
                                // inputLocked is cleared before switchLoginStep because that
                                // method returns at once while it is set.
                                setFieldsFocusable(true);
                                phoneNextButton.stopLoading();
                                bindNextButton.stopLoading();
                                switchLoginStep(2);
                            } else if (info.isData() && !info.getHaspsw()) {
                                // 号码存在但未设置密码, 发送找回密码验证码
                                String params = RequestParam.sendSmsParam(countryCode, countryName, "find");
                                // The UI stays locked and both next buttons keep spinning. The
                                // get_verify_code_find reply at step 0 unlocks them and opens step
                                // 3 with fromFindFlow set.
                                HttpRequest.getInstance().postRequest(LoginConstant.SEND_SMS_VERIFYCODE, params, loginCallback, "get_verify_code_find");
                            } else {
                                // 新号码, 发送注册验证码
                                String params = RequestParam.sendSmsParam(countryCode, countryName, "register");
                                // Same as the branch above for a new number: the
                                // get_verify_code_regiser reply at step 0 unlocks the UI and opens
                                // step 1.
                                HttpRequest.getInstance().postRequest(LoginConstant.SEND_SMS_VERIFYCODE, params, loginCallback, "get_verify_code_regiser");
                            }
                        } else {
                            inputLocked = false;
                            setFieldsFocusable(true);
                            phoneNextButton.stopLoading();
                            bindNextButton.stopLoading();
                            showTip(getResources().getString(com.elnenor.camera21.R.string.no_Internet));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        inputLocked = false;
                        setFieldsFocusable(true);
                        phoneNextButton.stopLoading();
                        bindNextButton.stopLoading();
                        showTip(getResources().getString(com.elnenor.camera21.R.string.no_Internet));
                    }
                } else if (tag.equals("get_verify_code_regiser")) {
                    // The effect depends on the sender. Step 0's number check opens step 1; step
                    // 1's resend link only unlocks and restarts the countdown.
                    if (currentStep == 0) {
                        inputLocked = false;
                        setFieldsFocusable(true);
                        phoneNextButton.stopLoading();
                        bindNextButton.stopLoading();
                        switchLoginStep(1);
                        // startBackgroundLoad2 does nothing while a countdown is already running,
                        // so an early reply never starts a second timer.
                        startBackgroundLoad2();
                    } else if (currentStep == 1) {
                        inputLocked = false;
                        setFieldsFocusable(true);
                        registerButton.stopLoading();
                        startBackgroundLoad2();
                    }
                } else if (tag.equals("register")) {
                    // The registration reply nests its tokens under getAccessInfo, unlike the
                    // login reply that carries them directly.
                    RegisterBeen info = ValidationUtils.parseJson(data.toJSONString(), RegisterBeen.class);
                    if (info != null) {
                        SettingInfo sp_info = SettingStorage.getSettingsCompat(getContext());
                        sp_info.setUserId(info.getUserId());
                        sp_info.setAccessToken(info.getAccessInfo().getAccessToken());
                        sp_info.setExpireTime(info.getAccessInfo().getExpireTime());
                        sp_info.setRefreshToken(info.getAccessInfo().getRefreshToken());
                        // Settings are committed before loginInBackground starts the profile load
                        // on another thread.
                        SettingStorage.getInstance().commit(getContext());
                        // Arguments go access token first, user id second; loginInBackground
                        // forwards them in reversed order.
                        loginInBackground(info.getAccessInfo().getAccessToken(), info.getUserId());
                    } else {
                        inputLocked = false;
                        setFieldsFocusable(true);
                        registerButton.stopLoading();
                        registerErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.registerFail));
                        registerErrorRow.setVisibility(View.VISIBLE);
                        fadeInView(registerErrorRow);
                        errorText_flag = true;
                        // Clearing the settings on a failed parse leaves no half-written session.
                        SettingStorage.getSettingsCompat(getContext()).clear();
                    }
                } else if (tag.equals("get_verify_code_find")) {
                    // Three senders share this tag: step 0 after finding a number without a
                    // password, step 2's forgot-password link, and step 3's resend link.
                    // currentStep tells them apart.
                    if (currentStep == 0) {
                        inputLocked = false;
                        setFieldsFocusable(true);
                        phoneNextButton.stopLoading();
                        bindNextButton.stopLoading();
                        switchLoginStep(3);
                        startBackgroundLoad2();
                        // fromFindFlow records where the find flow began: true when entered from
                        // step 0, false when entered from step 2.
                        fromFindFlow = true;
                    } else if (currentStep == 2) {
                        inputLocked = false;
                        setFieldsFocusable(true);
                        loginButton.stopLoading();
                        switchLoginStep(3);
                        startBackgroundLoad2();
                        fromFindFlow = false;
                    } else if (currentStep == 3) {
                        inputLocked = false;
                        setFieldsFocusable(true);
                        changePasswordButton.stopLoading();
                        startBackgroundLoad2();
                    }
                } else if (tag.equals("login")) {
                    try {
                        LoginBeen info = ValidationUtils.parseJson(data.toJSONString(), LoginBeen.class);
                        if (info != null) {
                            SettingInfo sp_info = SettingStorage.getSettingsCompat(getContext());
                            // countryName holds the submitted number here and is stored as the
                            // account phone.
                            sp_info.setPhone(countryName);
                            sp_info.setCountryCode(countryCode);
                            sp_info.setUserId(info.getUserId());
                            sp_info.setAccessToken(info.getAccessToken());
                            sp_info.setExpireTime(info.getExpireTime());
                            sp_info.setRefreshToken(info.getRefreshToken());
                            SettingStorage.getInstance().commit(getContext());
                            // Same order as the register path: token first, user id second.
                            loginInBackground(info.getAccessToken(), info.getUserId());
                        } else {
                            inputLocked = false;
                            setFieldsFocusable(true);
                            loginButton.stopLoading();
                            findPasswordErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.login_fail));
                            findPasswordErrorRow.setVisibility(View.VISIBLE);
                            fadeInView(findPasswordErrorRow);
                            errorText_flag = true;
                            // Clearing the settings removes any token written earlier in this
                            // attempt.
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
                    // Only the step 4 path acts on a successful profile reply; replies arriving at
                    // other steps are ignored.
                    if (currentStep == 4) {
                        try {
                            GetUsrInfoBeen info = ValidationUtils.parseJson(data.toJSONString(), GetUsrInfoBeen.class);
                            if (info != null) {
                                SettingInfo sp_info = SettingStorage.getSettingsCompat(getContext());
                                sp_info.setPhone(info.getMobile());
                                // Concatenating with an empty string turns the numeric zone into
                                // text.
                                sp_info.setCountryCode("" + info.getZoneNum());
                                sp_info.setLoginType(SettingInfo.LoginType.APP);
                                sp_info.setLoginTime("" + System.currentTimeMillis());
                                SettingStorage.getInstance().commit(getContext());
                                // The token and user id come back from settings stored earlier by
                                // the china_mobile branch, not from the profile reply.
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
                    // A verified code leads straight to the reset request, using lastCode and
                    // newPasswordValue saved by the change-password click.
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
                        // A new_user reply carries its tokens like a registration reply; any other
                        // reply is read as a login reply.
                        RegisterBeen info = ValidationUtils.parseJson(data.toJSONString(), RegisterBeen.class);
                        if (info != null) {
                            SettingInfo sp_info = SettingStorage.getSettingsCompat(getContext());
                            sp_info.setUserId(info.getUserId());
                            sp_info.setAccessToken(info.getAccessInfo().getAccessToken());
                            sp_info.setExpireTime(info.getAccessInfo().getExpireTime());
                            sp_info.setRefreshToken(info.getAccessInfo().getRefreshToken());
                            SettingStorage.getInstance().commit(getContext());
                            // Both branches end by asking for the profile; its get_user_info reply
                            // at step 4 completes the login.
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
                // Filled only by the branches that build a tip before showing it.
                String tip;
                // Failure handling follows one rule. At step 0 errors go to a transient tip via
                // showTip. On later steps they go into that step's inline row and set
                // errorText_flag. Step 1 uses registerErrorText in registerErrorRow, step 2 uses
                // findPasswordErrorText in findPasswordErrorRow, and step 3 uses
                // changePasswordFailText in changePasswordPanel.
                if (tag.equals("check_mobile_is_exists")) {
                    // Unlocks first, so the user can retry whatever the code was.
                    inputLocked = false;
                    setFieldsFocusable(true);
                    phoneNextButton.stopLoading();
                    bindNextButton.stopLoading();
                    // Code -2 is split by the device's connection state: disconnected gives
                    // networkDisconnected, connected gives http_error.
                    if (code == -2) {
                        if (!NetworkUtils.CacheChecker.isConnected(getContext())) {
                            tip = getContext().getResources().getString(com.elnenor.camera21.R.string.networkDisconnected);
                        } else {
                            tip = getContext().getResources().getString(com.elnenor.camera21.R.string.http_error);
                        }
                    } else {
                        // Any other code shows the server's message unchanged.
                        tip = msg;
                    }
                    showTip(tip);
                } else if (tag.equals("get_verify_code_regiser")) {
                    if (currentStep == 0) {
                        inputLocked = false;
                        setFieldsFocusable(true);
                        phoneNextButton.stopLoading();
                        bindNextButton.stopLoading();
                        // Codes not listed fall to default, which leaves the controls unlocked
                        // without any message.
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
                            case 55504:
                                // 55504 shows the server's own message rather than a local string,
                                // in every branch that handles it.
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
                                    registerErrorText.setText(getContext().getResources().getString(com.elnenor.camera21.R.string.networkDisconnected));
                                } else {
                                    registerErrorText.setText(getContext().getResources().getString(com.elnenor.camera21.R.string.http_error));
                                }
                                registerErrorRow.setVisibility(View.VISIBLE);
                                fadeInView(registerErrorRow);
                                errorText_flag = true;
                                break;
                            case 50217:
                                registerErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.phoneNumFormatError));
                                registerErrorRow.setVisibility(View.VISIBLE);
                                fadeInView(registerErrorRow);
                                errorText_flag = true;
                                break;
                            case 55033:
                                // 手机号已注册, 跳到登录页面
                                switchLoginStep(2);
                                break;
                            case 55503:
                                registerErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.checkCodeSendTooMany));
                                registerErrorRow.setVisibility(View.VISIBLE);
                                fadeInView(registerErrorRow);
                                errorText_flag = true;
                                break;
                            case 55504:
                                registerErrorText.setText(msg);
                                registerErrorRow.setVisibility(View.VISIBLE);
                                fadeInView(registerErrorRow);
                                errorText_flag = true;
                                break;
                            case 55506:
                                registerErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.sendFailRetryLater));
                                registerErrorRow.setVisibility(View.VISIBLE);
                                fadeInView(registerErrorRow);
                                errorText_flag = true;
                                break;
                            case 55507:
                                registerErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.checkCodeLimitsRetryTomorrow));
                                registerErrorRow.setVisibility(View.VISIBLE);
                                fadeInView(registerErrorRow);
                                errorText_flag = true;
                                break;
                            case 55513:
                                registerErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.chooseCountryCode));
                                registerErrorRow.setVisibility(View.VISIBLE);
                                fadeInView(registerErrorRow);
                                errorText_flag = true;
                                break;
                            default:
                                break;
                        }
                    }
                } else if (tag.equals("register")) {
                    // Registration failures keep the user on step 1 with an inline message, except
                    // 55033, which moves to the password login step.
                    inputLocked = false;
                    setFieldsFocusable(true);
                    registerButton.stopLoading();
                    switch (code) {
                        case -2:
                            if (!NetworkUtils.CacheChecker.isConnected(getContext())) {
                                registerErrorText.setText(getContext().getResources().getString(com.elnenor.camera21.R.string.networkDisconnected));
                            } else {
                                registerErrorText.setText(getContext().getResources().getString(com.elnenor.camera21.R.string.http_error));
                            }
                            registerErrorRow.setVisibility(View.VISIBLE);
                            fadeInView(registerErrorRow);
                            errorText_flag = true;
                            break;
                        case 55033:
                            // switchLoginStep can run here because inputLocked was cleared at the
                            // top of this branch.
                            switchLoginStep(2);
                            break;
                        case 55512:
                            registerErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.checkCodeError));
                            registerErrorRow.setVisibility(View.VISIBLE);
                            fadeInView(registerErrorRow);
                            errorText_flag = true;
                            break;
                        case 50212:
                            registerErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.userAlreadyExist));
                            registerErrorRow.setVisibility(View.VISIBLE);
                            fadeInView(registerErrorRow);
                            errorText_flag = true;
                            break;
                        // These four codes share one systemError message.
                        case 50213:
                        case 50214:
                        case 50215:
                        case 50216:
                            registerErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.systemError));
                            registerErrorRow.setVisibility(View.VISIBLE);
                            fadeInView(registerErrorRow);
                            errorText_flag = true;
                            break;
                        case 50217:
                            registerErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.phoneNumFormatError));
                            registerErrorRow.setVisibility(View.VISIBLE);
                            fadeInView(registerErrorRow);
                            errorText_flag = true;
                            break;
                        // Unlisted codes show nothing, but the controls are already unlocked.
                        default:
                            break;
                    }
                } else if (tag.equals("get_verify_code_find")) {
                    // Step 0 reports through tips, step 2 and step 3 through their own inline
                    // rows. The codes match the register-code branch, except that 55033 is not
                    // handled here.
                    if (currentStep == 0) {
                        inputLocked = false;
                        setFieldsFocusable(true);
                        phoneNextButton.stopLoading();
                        bindNextButton.stopLoading();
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
                    // Login failures always show a message. Listed codes get their own text; any
                    // other code shows systemError followed by the code.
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
                            // Example: code 99 shows the systemError text immediately followed by
                            // "99", with no separator.
                            findPasswordErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.systemError) + code);
                            findPasswordErrorRow.setVisibility(View.VISIBLE);
                            fadeInView(findPasswordErrorRow);
                            errorText_flag = true;
                            break;
                    }
                } else if (tag.equals("get_user_info")) {
                    // At step 0 only the third-party path reacts; without autoLoginEnabled the
                    // reply is dropped.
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
                        // At step 2 the failure goes into findPasswordErrorRow; replies at other
                        // steps are ignored.
                        inputLocked = false;
                        setFieldsFocusable(true);
                        loginButton.stopLoading();
                        findPasswordErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.login_fail));
                        findPasswordErrorRow.setVisibility(View.VISIBLE);
                        fadeInView(findPasswordErrorRow);
                        errorText_flag = true;
                    }
                } else if (tag.equals("check_verify_code_find")) {
                    // The code check failed, so reset_password is not sent and the new password
                    // stays unused.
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
                            // Example: code 7 gives the systemError text, a colon, then 7.
                            changePasswordFailText.setText(getResources().getString(com.elnenor.camera21.R.string.systemError) + ":" + code);
                            changePasswordPanel.setVisibility(View.VISIBLE);
                            fadeInView(changePasswordPanel);
                            errorText_flag = true;
                            break;
                    }
                } else if (tag.equals("reset_password")) {
                    // Reset failures stay on step 3 and report in changePasswordPanel; unlisted
                    // codes are shown with their number after a colon.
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
                    // The step 4 hook receives false; no other state is touched here.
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
                // Marks the login as third-party, so handleLoginResult takes the type from
                // lastAccount and a profile failure resets this state.
                autoLoginEnabled = true;
                lastAccount = account;
                // Token first, user id second, as in the other success paths.
                loginInBackground(token, "" + userId);
            }

            @Override
            public void onLoginFailure() {
                // Only the progress is dismissed; the lock flags are left as they are.
                accountSession.dismissProgress();
            }

            @Override
            public void onLoginStart() {
            }
        };

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags gate every tap: inputLocked covers requests and transitions,
                // bannerRequested covers the wait before the banner page is built.
                if (!inputLocked && !bannerRequested) {
                    // All four area code views open the same picker; its result only applies at
                    // step 0.
                    if (v == areaCodeIcon || v == bindAreaCodeIcon || v == accountCodeText || v == bindAreaCodeText) {
                        // 国家区号选择
                        AccountHelper.hideKeyboard(getContext());
                        addCountryPicker();
                    } else if (v == SocialLoginPage.this) {
                        if (currentStep == 0) {
                            handleBack();
                        }
                    } else if (v == exitButton || v == bannerLayout) {
                        // The exit button and the banner close the page at any step; handleBack
                        // animates only at step 0.
                        handleBack();
                    } else if (v == agreeIcon || v == bindAgreeIcon) {
                        // 协议选择框
                        if (agreedProtocol) {
                            // Both icons change together, so the two step 0 panels always show the
                            // same agreement state.
                            agreedProtocol = false;
                            agreeIcon.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_not_choose);
                            bindAgreeIcon.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_not_choose);
                        } else {
                            agreedProtocol = true;
                            agreeIcon.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_chosen);
                            bindAgreeIcon.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_chosen);
                        }
                    } else if (v == wechatLoginRow) {
                        // 微信登录
                        showToast(com.elnenor.camera21.R.string.登录首页_主页面_微信登录);
                        // The agreement check runs before the helper is created, so no helper
                        // exists until a permitted attempt.
                        if (!agreedProtocol) {
                            showTip(getResources().getString(com.elnenor.camera21.R.string.login_dialogfragment_not_agree_protocol));
                            return;
                        }
                        // Created lazily and kept until onPagePause releases it; onPageShow needs
                        // it to finish a third-party login returning with entrySource.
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
                        if (phoneEdit.getText() == null) {
                            return;
                        }
                        // countryName now holds the number, used by this request and by every
                        // later step.
                        countryName = phoneEdit.getText().toString().trim();
                        // Length is the only local check. Example: "1234" shows
                        // phoneNumFormatError, "12345" is sent; the field's filter caps input at
                        // 11 characters.
                        if (countryName.length() < 5) {
                            showTip(getResources().getString(com.elnenor.camera21.R.string.phoneNumFormatError));
                            return;
                        }
                        // Locks input, makes the fields unfocusable and spins both buttons until
                        // the check_mobile_is_exists reply arrives.
                        inputLocked = true;
                        setFieldsFocusable(false);
                        phoneNextButton.startLoading();
                        bindNextButton.startLoading();
                        String checkPhoneParams = RequestParam.checkMobileExistsParams(countryName, countryCode);
                        HttpRequest.getInstance().postRequest(LoginConstant.CHECK_MOBILE_IS_EXISTS, checkPhoneParams, loginCallback, "check_mobile_is_exists");
                    } else if (v == bindNextButton) {
                        // 提交手机号
                        showToast(com.elnenor.camera21.R.string.登录首页_主页面_提交手机号);
                        // This entry reads the phone from bindPhoneEdit, the field shown above the
                        // keyboard. The other button reads phoneEdit, and the keyboard-hidden
                        // handler copies the text back between them.
                        String tips = null;
                        // Same checks as phoneNextButton, collected into one tip so a single
                        // showTip call reports either problem.
                        if (!agreedProtocol) {
                            tips = getResources().getString(com.elnenor.camera21.R.string.login_dialogfragment_not_agree_protocol);
                        } else {
                            if (bindPhoneEdit.getText() == null) {
                                return;
                            }
                            countryName = bindPhoneEdit.getText().toString().trim();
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
                        bindNextButton.startLoading();
                        // 请求接口判断手机号是否存在
                        String checkPhoneParams = RequestParam.checkMobileExistsParams(countryName, countryCode);
                        HttpRequest.getInstance().postRequest(LoginConstant.CHECK_MOBILE_IS_EXISTS, checkPhoneParams, loginCallback, "check_mobile_is_exists");
                    } else if (v == registerButton) {
                        // 注册按钮
                        showToast(com.elnenor.camera21.R.string.注册验证页_主页面_确认注册);
                        // 检查验证码
                        lastCode = null;
                        // Each filled box adds one character and an empty box adds nothing, so a
                        // missing digit anywhere shortens the result.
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
                        // Example: five filled boxes give 5 characters and the row shakes; six
                        // give the code.
                        if (captcha.length() < 6) {
                            fadeInView(passwordRow);
                            return;
                        }
                        // 检查密码输入
                        if (codeInputField.getText() == null) {
                            return;
                        }
                        String inputPassword = codeInputField.getText().toString().trim();
                        // Accepts 8 to 20 characters after trimming, and rejects text for which
                        // ValidationUtils.matchesRegex reports a match in the CJK range. Example:
                        // a 7-character password shows pwdRules and sends nothing.
                        if (inputPassword.length() < 8 || inputPassword.length() > 20 || ValidationUtils.matchesRegex("[\u4e00-\u9fa5]", inputPassword)) {
                            registerErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.pwdRules));
                            registerErrorRow.setVisibility(View.VISIBLE);
                            fadeInView(registerErrorRow);
                            errorText_flag = true;
                            return;
                        }
                        // lastCode is set only after both checks pass, so a rejected attempt
                        // leaves it null.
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
                        // An empty password after trimming shows the inline message and sends
                        // nothing.
                        if (TextUtils.isEmpty(inputPassword)) {
                            findPasswordErrorText.setText(getResources().getString(com.elnenor.camera21.R.string.pleaseInputPwd));
                            findPasswordErrorRow.setVisibility(View.VISIBLE);
                            fadeInView(findPasswordErrorRow);
                            errorText_flag = true;
                            return;
                        }
                        // The reply arrives tagged "login"; on success the session is stored and
                        // loginInBackground continues.
                        inputLocked = true;
                        setFieldsFocusable(false);
                        loginButton.startLoading();
                        String params = RequestParam.loginParam(countryCode, countryName, inputPassword);
                        HttpRequest.getInstance().postRequest(LoginConstant.LOGIN_URL, params, loginCallback, "login");
                    } else if (v == changePasswordButton) {
                        // 修改密码按钮
                        showToast(com.elnenor.camera21.R.string.找回密码页_主页面_提交密码修改);
                        // 检查验证码
                        lastCode = null;
                        // Both values are reset first, so a rejected attempt cannot reuse an older
                        // code or password.
                        newPasswordValue = null;
                        StringBuilder captcha = new StringBuilder();
                        if (findCode1.getText() != null) {
                            captcha.append(findCode1.getText().toString().trim());
                        }
                        if (codeInput.getText() != null) {
                            captcha.append(codeInput.getText().toString().trim());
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
                        // Shakes the digit row when fewer than six characters were joined.
                        if (captcha.length() < 6) {
                            fadeInView(codeRow);
                            return;
                        }
                        // 检查新密码输入
                        if (inviteCodeField.getText() == null) {
                            return;
                        }
                        String inputPassword = inviteCodeField.getText().toString().trim();
                        // Same 8 to 20 character rule as registration, reported in step 3's panel.
                        if (inputPassword.length() < 8 || inputPassword.length() > 20 || ValidationUtils.matchesRegex("[\u4e00-\u9fa5]", inputPassword)) {
                            changePasswordFailText.setText(getResources().getString(com.elnenor.camera21.R.string.pwdRules));
                            changePasswordPanel.setVisibility(View.VISIBLE);
                            fadeInView(changePasswordPanel);
                            errorText_flag = true;
                            return;
                        }
                        newPasswordValue = inputPassword;
                        lastCode = captcha.toString();
                        inputLocked = true;
                        setFieldsFocusable(false);
                        changePasswordButton.startLoading();
                        // This request only verifies the code; the password goes in the chained
                        // reset_password request after the check succeeds.
                        String checkSmsParam = RequestParam.checkSmsParam(countryCode, countryName, lastCode, "find");
                        HttpRequest.getInstance().postRequest(LoginConstant.CHECK_SMS_VERIFYCODE, checkSmsParam, loginCallback, "check_verify_code_find");
                    } else if (v == agreementText) {
                        // 忘记密码按钮
                        showToast(com.elnenor.camera21.R.string.确认登录页_主页面_忘记密码);
                        // The forgot-password link keeps step 2's loginButton spinning; the reply
                        // at step 2 opens step 3 with fromFindFlow false.
                        inputLocked = true;
                        setFieldsFocusable(false);
                        loginButton.startLoading();
                        String params = RequestParam.sendSmsParam(countryCode, countryName, "find");
                        HttpRequest.getInstance().postRequest(LoginConstant.SEND_SMS_VERIFYCODE, params, loginCallback, "get_verify_code_find");
                    } else if (v == protocolLinkText || v == bindProtocolLinkText) {
                        // 跳转到用户协议链接
                        AccountHelper.hideKeyboard(getContext());
                        // The agreement URL comes from HomeConfig and opens in an overlay that
                        // back or the web page's goBack removes.
                        showWebPage(HomeConfig.userAgreementUrl);
                    } else if (v == captchaImage) {
                        // 密码显示/隐藏按钮
                        if (codeInputField.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                            // The current transformation is compared by identity with the shared
                            // HideReturns instance; anything else counts as hidden, so the first
                            // tap reveals the text.
                            codeInputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            // Changing the transformation resets the cursor, so the selection is
                            // put back at the end of the text.
                            codeInputField.setSelection(codeInputField.getText().toString().length());
                            captchaImage.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_password_hide);
                        } else {
                            codeInputField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            codeInputField.setSelection(codeInputField.getText().toString().length());
                            captchaImage.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_password_show);
                        }
                    } else if (v == backIcon) {
                        // 密码显示/隐藏按钮
                        if (codeInput2.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                            // Same toggle as above for step 2's password field.
                            codeInput2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            codeInput2.setSelection(codeInput2.getText().toString().length());
                            backIcon.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_password_hide);
                        } else {
                            codeInput2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            codeInput2.setSelection(codeInput2.getText().toString().length());
                            backIcon.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_password_show);
                        }
                    } else if (v == eyeIcon) {
                        // 密码显示/隐藏按钮
                        if (inviteCodeField.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                            // Same toggle for step 3's new-password field.
                            inviteCodeField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            inviteCodeField.setSelection(inviteCodeField.getText().toString().length());
                            eyeIcon.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_password_hide);
                        } else {
                            inviteCodeField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            inviteCodeField.setSelection(inviteCodeField.getText().toString().length());
                            eyeIcon.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_password_show);
                        }
                    } else if (v == avatarView || v == backLogin || v == backIconFind) {
                        // 返回上一页面
                        if (v == avatarView) {
                            showToast(com.elnenor.camera21.R.string.注册验证页_主页面_返回登录首页);
                        } else if (v == backLogin) {
                            showToast(com.elnenor.camera21.R.string.确认登录页_主页面_返回登录首页);
                        } else {
                            showToast(com.elnenor.camera21.R.string.找回密码页_主页面_返回登录页);
                        }
                        // All three back buttons share handleBackStep, which picks the target from
                        // currentStep.
                        handleBackStep();
                    } else if (v == resendRegisterText) {
                        // 重新发送验证码按钮
                        if (backgroundLoading) {
                            // Taps are ignored while the countdown runs, so a new code can only be
                            // requested after it ends.
                            return;
                        }
                        showToast(com.elnenor.camera21.R.string.注册验证页_主页面_重新发送验证码);
                        inputLocked = true;
                        registerButton.startLoading();
                        setFieldsFocusable(false);
                        // The reply at step 1 stops registerButton and restarts the countdown.
                        String params = RequestParam.sendSmsParam(countryCode, countryName, "register");
                        HttpRequest.getInstance().postRequest(LoginConstant.SEND_SMS_VERIFYCODE, params, loginCallback, "get_verify_code_regiser");
                    } else if (v == helpLinkA) {
                        // 重新发送验证码按钮
                        if (backgroundLoading) {
                            return;
                        }
                        showToast(com.elnenor.camera21.R.string.找回密码页_主页面_获取验证码);
                        inputLocked = true;
                        changePasswordButton.startLoading();
                        setFieldsFocusable(false);
                        // The reply at step 3 stops changePasswordButton and restarts the
                        // countdown.
                        String params = RequestParam.sendSmsParam(countryCode, countryName, "find");
                        HttpRequest.getInstance().postRequest(LoginConstant.SEND_SMS_VERIFYCODE, params, loginCallback, "get_verify_code_find");
                    } else if (v == switchLoginRow) {
                        // 切换一键登录
                        showToast(com.elnenor.camera21.R.string.登录首页_主页面_切换一键登录);
                        // The step 4 swap is immediate; currentStep becomes 4 inside
                        // switchLoginStep.
                        switchLoginStep(4);
                    } else if (v == contentLayout) {
                        // 切换其他登录方式按钮
                        showToast(com.elnenor.camera21.R.string.登录首页_主页面_其他登录方式);
                        // From step 4 this swap back is immediate too.
                        switchLoginStep(0);
                    } else if (v == directLoginButton) {
                        // 一键登录按钮
                        showToast(com.elnenor.camera21.R.string.登录首页_主页面_本机号码一键登录);
                        // Only the agreement check runs for this button.
                        checkProtocolAgreed();
                    } else if (v == directAgreeIcon) {
                        // 协议同意/未同意切换按钮
                        if (agreeChecked) {
                            agreeChecked = false;
                            directAgreeIcon.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_not_choose);
                        } else {
                            agreeChecked = true;
                            directAgreeIcon.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_chosen);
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
        keyboardChangeListener = new SoftKeyBoardChangeWatcher.OnSoftKeyBoardChangeListener() {
            @Override
            public void onKeyboardHidden(int height) {
                // Duplicate hide events are ignored.
                if (!isKeyboardShown) {
                    return;
                }
                isKeyboardShown = false;
                // Hiding the spacer lets the form drop back to its resting place.
                headerSpacer.setVisibility(View.GONE);
                if (currentStep == 0) {
                    exitButton.setVisibility(View.VISIBLE);
                    bindPhonePage.setVisibility(View.GONE);
                    loginMainPage.setVisibility(View.VISIBLE);
                    // At step 0 the phone entered in the panel above the keyboard is copied back
                    // into phoneEdit, so both fields hold the same number.
                    phoneEdit.setText(bindPhoneEdit.getText());
                }
            }

            @Override
            public void onKeyboardShown(int height) {
                // Duplicate show events are ignored.
                if (isKeyboardShown) {
                    return;
                }
                isKeyboardShown = true;
                headerSpacer.setVisibility(View.VISIBLE);
                // Example: a 2400 px screen, bannerMarginTop of 1000 px and 132 dp as 396 px leave
                // 1004 px; a 1100 px keyboard hides exitButton, an 800 px one keeps it.
                if (height > cn.garmevio.tianutils.DisplayUtils.getScreenHeight() - bannerMarginTop - cn.garmevio.tianutils.DisplayUtils.dpToPx(132.0F)) {
                    exitButton.setVisibility(View.GONE);
                }
                // A height different from the one stored in the spacer means the keyboard changed,
                // so it is measured again.
                if (headerSpacer.getLayoutParams().height > 0 && headerSpacer.getLayoutParams().height != height) {
                    keyboardHeightKnown = false;
                }
                // Already measured at this height: nothing more to do.
                if (keyboardHeightKnown) {
                    return;
                }
                // headerSpacer takes the keyboard's height, so the content placed above it clears
                // the keyboard.
                headerSpacer.getLayoutParams().height = height;
                keyboardHeightKnown = true;
                // Only the first measurement at step 0 swaps loginMainPage for the panel above the
                // keyboard and focuses bindPhoneEdit.
                if (currentStep == 0) {
                    loginMainPage.setVisibility(View.GONE);
                    headerSpacer.setVisibility(View.VISIBLE);
                    bindPhonePage.setVisibility(View.VISIBLE);
                    bindPhoneEdit.requestFocus();
                } else {
                    headerSpacer.setVisibility(View.VISIBLE);
                }
            }
        };

        // DisplayUtils is initialised before anything here reads screen sizes from it.
        cn.garmevio.tianutils.DisplayUtils.init(context);
        // Created on the constructing thread, so later posts from worker threads run there.
        uiHandler = new Handler();
        switchMaster = new UpdateSwitchMaster(getContext());
        switchMaster.requestSwitches(null);
        // Read straight after the request; it reflects whatever getSwitches returns now.
        // buildLayout uses it later to hide the third-party row.
        hideWechatLogin = isSwitchLocked(UpdateSwitchMaster.SwitchType.lock_third_login_gate);
        showToastCentered(com.elnenor.camera21.R.string.登录注册_登录注册_登录首页);
    }

	/**
	 * Called 200 ms after getBannerList. It copies the static banners, builds the views, slides
	 * the form up from the bottom edge over 200 ms and starts auto-advance.
	 */
	private void showBannerPage()
	{
		// Taps and step switches stay blocked until this point.
		bannerRequested = false;
		if (bannerList != null)
		{
			// A copy, because MyPagerAdapter inserts padding entries into the list it receives;
			// padding the static list would grow it on every open.
			bannerList2 = new ArrayList<>();
			bannerList2.addAll(bannerList);
		}
		// With no banners loaded yet, or an empty result, one entry with carousel_image "res1" is
		// used; MyPagerAdapter maps it to the bundled banner drawable.
		if (bannerList2 == null || bannerList2.size() <= 0)
		{
			bannerList2 = new ArrayList<>();
			RegisterBannerInfo info = new RegisterBannerInfo();
			info.carousel_image = "res1";
			bannerList2.add(info);
		}
		buildLayout();
		formLayout.setVisibility(View.VISIBLE);
		// Slides from DisplayUtils.screenHeight to 0 in 200 ms.
		ViewAnimHelper.slideIn(formLayout, false, DisplayUtils.screenHeight, 0, 200, 0);
		if (bannerList2 != null && bannerList2.size() > 0)
		{
			scheduleBannerSlide();
		}
	}

	/**
	 * Runs on the UI thread with the profile from loadUserInfoAndFinish. Through
	 * loginInBackground, the parameter phone receives the user id and code the access token. With
	 * a profile, settings are filled, the login is reported, caches are cleared, and the site
	 * opens the profile editor or finishes the login. A null profile undoes the attempt according
	 * to currentStep.
	 */
	private void handleLoginResult(AppSideUserInfo userInfo, String phone, String code)
	{
		if (userInfo != null)
		{
			SettingInfo settings = SettingStorage.getSettingsCompat(getContext());
			if (settings != null)
			{
				// The login type depends on the path: third-party at step 0 uses lastAccount, step
				// 4 calls the mobile hook, and the phone steps record APP with the number and
				// country code.
				if (currentStep == 0 && autoLoginEnabled)
				{
					// Any other lastAccount value leaves the stored login type unchanged.
					if (!TextUtils.isEmpty(lastAccount) && lastAccount.equals("third_login_sina"))
						settings.setLoginType(SettingInfo.LoginType.SINA);
					else if (!TextUtils.isEmpty(lastAccount) && lastAccount.equals("third_login_weixin"))
						settings.setLoginType(SettingInfo.LoginType.WX);
				}
				else if (currentStep == 4)
				{
					setMobilLoginState(true);
				}
				else
				{
					settings.setCountryName(countryName);
					settings.setCountryCode(countryCode);
					settings.setLoginType(SettingInfo.LoginType.APP);
				}
				settings.setLoginTime(System.currentTimeMillis() + "");
				settings.setNickname(userInfo.nickname);
				settings.setUserIcon(userInfo.user_icon);
				// sexual 1 stores "男", any other positive value stores "女", and 0 or below leaves
				// sex untouched.
				if (userInfo.sexual > 0)
					settings.setSex(userInfo.sexual == 1 ? "男" : "女");
				settings.setBirthdayYear(userInfo.birthday_year + "");
				settings.setBirthdayMonth(userInfo.birthday_month + "");
				settings.setBirthdayDay(userInfo.birthday_day + "");
				settings.setLocationId(userInfo.location_id + "");
				SettingStorage.getInstance().commit(getContext());
				MyBeautyStat.recordLogin(getContext());
			}
			// Called with the user id and the token, in that order.
			requestLoginAction(phone, code);
			AppCache.clearMineCaches(getContext());
			// Announces the login through SocialCenterManager with event id 8015.
			SocialCenterManager.getInstance().handleEvent(new EventMessage<>(null, 8015));
			// needToEdit sends the user to the profile editor with the background bitmap;
			// otherwise bindSocialAccount finishes the login.
			if (userInfo.needToEdit)
			{
				if (site != null)
					site.openUserInfo(getContext(), avatarBitmap3, code, phone);
			}
			else
			{
				bindSocialAccount(code, phone);
			}
		}
		else
		{
			// Each case undoes its step's pending state and clears the stored session. At step 0
			// the third-party listener is the caller, so that case also dismisses the helper's
			// progress.
			switch (currentStep)
			{
			case 0:
				bannerRequested = false;
				setFieldsFocusable(true);
				showTip(getResources().getString(R.string.login_fail));
				SettingStorage.getSettingsCompat(getContext()).clear();
				accountSession.dismissProgress();
				break;
			case 2:
				bannerRequested = false;
				setFieldsFocusable(true);
				loginButton.stopLoading();
				findPasswordErrorText.setText(getResources().getString(R.string.login_fail));
				findPasswordErrorRow.setVisibility(View.VISIBLE);
				fadeInView(findPasswordErrorRow);
				errorText_flag = true;
				SettingStorage.getSettingsCompat(getContext()).clear();
				break;
			case 1:
				bannerRequested = false;
				setFieldsFocusable(true);
				registerButton.stopLoading();
				registerErrorText.setText(getResources().getString(R.string.registerFail));
				registerErrorRow.setVisibility(View.VISIBLE);
				fadeInView(registerErrorRow);
				errorText_flag = true;
				SettingStorage.getSettingsCompat(getContext()).clear();
				break;
			case 4:
				// Step 4 reports the failure through the hook and clears the session.
				setMobilLoginState(false);
				SettingStorage.getSettingsCompat(getContext()).clear();
				break;
			case 3:
				bannerRequested = false;
				setFieldsFocusable(true);
				changePasswordButton.stopLoading();
				changePasswordFailText.setText(getResources().getString(R.string.login_dialogfragment_change_password_fail));
				changePasswordPanel.setVisibility(View.VISIBLE);
				fadeInView(changePasswordPanel);
				errorText_flag = true;
				SettingStorage.getSettingsCompat(getContext()).clear();
				break;
			}
		}
	}

	/**
	 * Auto-advance runs every 4000 ms; each run schedules the next, and the chain ends once
	 * uiHandler is null.
	 */
	private void scheduleBannerSlide()
	{
		if (uiHandler == null)
			return;
		uiHandler.postDelayed(() -> refreshBannerOrNext(), 4000);
	}

	/**
	 * Runs on the worker thread from loginInBackground, and the fetch blocks it. The result goes
	 * to the UI thread, or is dropped when the page has already paused.
	 */
	private void loadUserInfoAndFinish(String code, String phone)
	{
		AppSideUserInfo userInfo = AliyunApi.fetchAppSideUserInfo(getContext(), code, phone);
		if (uiHandler != null)
			uiHandler.post(() -> handleLoginResult(userInfo, code, phone));
	}

	/**
	 * Moves between steps. It refuses while locked, while the banner is pending, at the target
	 * already or after pause. Animated switches lock input, resize roundedBackground, slide the
	 * new page in, and 300 or 600 ms later call a show method that unlocks, commits currentStep
	 * and focuses the first field. Switches between 0 and 4 are immediate; pairs not listed do
	 * nothing.
	 */
	private void switchLoginStep(final int targetStep)
	{
		if (inputLocked || bannerRequested || currentStep == targetStep || uiHandler == null)
			return;
		// Drops a completion listener left by an earlier switch, so it cannot fire during this
		// one.
		roundedBackground.setHeightChangeCompleteListener(null);
		// Clears the target step's inputs before it appears; for step 0 this restores the last
		// number into both phone fields.
		clearFieldsForStep(targetStep);
		switch (currentStep)
		{
		case 0:
			showToastLong(R.string.登录注册_登录注册_登录首页);
			if (targetStep == 1)
			{
				showToastCentered(R.string.登录注册_登录注册_注册验证页);
				// The backdrop starts at the form's height minus scaled 132 and 24, then animates
				// to scaled 916 over 200 ms. Example: if scaleSize returned its input and the form
				// were 1400 high, it would start at 1244 and end at 916.
				roundedBackground.setBackgroundHeightNoAnime(formLayout.getHeight() - DisplayUtils.scaleSize(132) - DisplayUtils.scaleSize(24));
				roundedBackground.setVisibility(View.VISIBLE);
				formLayout.setVisibility(View.GONE);
				overlayContainer.setVisibility(View.VISIBLE);
				registerErrorRow.setVisibility(View.GONE);
				// Shows for example "+86 12345" above the code boxes.
				errorText.setText("+" + countryCode + " " + countryName);
				inputLocked = true;
				roundedBackground.setTargetHeight(DisplayUtils.scaleSize(916), 200, 0);
				ViewAnimHelper.slideInWithFade(overlayContainer, true, DisplayUtils.scaleSize(50), 0, 200, 0);
				setFieldsFocusable(false);
				// currentStep becomes 1 only when showPhoneInput runs 600 ms later.
				uiHandler.postDelayed(() -> showPhoneInput(), 300 * 2);
			}
			else if (targetStep == 2)
			{
				showToastLong(R.string.登录注册_登录注册_确认登录页);
				roundedBackground.setBackgroundHeightNoAnime(formLayout.getHeight() - DisplayUtils.scaleSize(132) - DisplayUtils.scaleSize(24));
				roundedBackground.setVisibility(View.VISIBLE);
				formLayout.setVisibility(View.GONE);
				areaCodeBar.setVisibility(View.VISIBLE);
				findPasswordErrorRow.setVisibility(View.GONE);
				areaCodeLabel.setText("+" + countryCode + " " + countryName);
				inputLocked = true;
				// Step 2 uses the smaller target, scaled 723, for its shorter page.
				roundedBackground.setTargetHeight(DisplayUtils.scaleSize(723), 200, 0);
				ViewAnimHelper.slideInWithFade(areaCodeBar, true, DisplayUtils.scaleSize(50), 0, 200, 0);
				setFieldsFocusable(false);
				uiHandler.postDelayed(() -> showPasswordInputThird(), 300 * 2);
			}
			else if (targetStep == 4)
			{
				loginMainPage.setVisibility(View.GONE);
				directLoginPanel.setVisibility(View.VISIBLE);
				// The step 4 swap needs no animation, so currentStep is set here.
				currentStep = 4;
			}
			else if (targetStep == 3)
			{
				showToastCentered(R.string.登录注册_登录注册_找回密码页);
				roundedBackground.setBackgroundHeightNoAnime(formLayout.getHeight() - DisplayUtils.scaleSize(132) - DisplayUtils.scaleSize(24));
				roundedBackground.setVisibility(View.VISIBLE);
				formLayout.setVisibility(View.GONE);
				inputLocked = true;
				roundedBackground.setTargetHeight(DisplayUtils.scaleSize(916), 200, 0);
				// For step 3 the page only appears once the height animation completes.
				roundedBackground.setHeightChangeCompleteListener(() -> showAreaCodeBarWithAnimAgain());
				setFieldsFocusable(false);
				uiHandler.postDelayed(() -> showVerifyCodeInput(), 300 * 2);
			}
			break;
		case 1:
			showToastLong(R.string.登录注册_登录注册_注册验证页);
			// Leaving step 1 stops its countdown at the next check.
			backgroundLoading = false;
			if (targetStep == 0)
			{
				showToastCentered(R.string.登录注册_登录注册_登录首页);
				roundedBackground.setVisibility(View.GONE);
				overlayContainer.setVisibility(View.GONE);
				formLayout.setVisibility(View.VISIBLE);
				phoneErrorRow.setVisibility(View.GONE);
				// With the keyboard up, the keyboard-side panel is shown and the slide starts from
				// bannerMarginTop instead of bannerHeight, minus scaled 940, the design height of
				// step 1's page.
				if (isKeyboardShown)
				{
					loginMainPage.setVisibility(View.GONE);
					bindPhonePage.setVisibility(View.VISIBLE);
					inputLocked = true;
					ViewAnimHelper.slideIn(formLayout, false, bannerMarginTop - DisplayUtils.scaleSize(940), 0, 200, 0);
				}
				else
				{
					bindPhonePage.setVisibility(View.GONE);
					loginMainPage.setVisibility(View.VISIBLE);
					inputLocked = true;
					ViewAnimHelper.slideIn(formLayout, false, bannerHeight - DisplayUtils.scaleSize(940), 0, 200, 0);
				}
				setFieldsFocusable(false);
				// The return to step 0 waits 300 ms, half the delay of the forward switches.
				uiHandler.postDelayed(() -> showMainInput(), 300);
			}
			else if (targetStep == 2)
			{
				showToastCentered(R.string.登录注册_登录注册_确认登录页);
				overlayContainer.setVisibility(View.GONE);
				inputLocked = true;
				roundedBackground.setTargetHeight(DisplayUtils.scaleSize(723), 200, 0);
				// For step 2 the page appears only when the height animation completes.
				roundedBackground.setHeightChangeCompleteListener(() -> showAreaCodeBar());
				setFieldsFocusable(false);
				uiHandler.postDelayed(() -> showPasswordInput(), 300 * 2);
			}
			break;
		case 2:
			showToastCentered(R.string.登录注册_登录注册_确认登录页);
			if (targetStep == 0)
			{
				showToastCentered(R.string.登录注册_登录注册_登录首页);
				roundedBackground.setVisibility(View.GONE);
				areaCodeBar.setVisibility(View.GONE);
				formLayout.setVisibility(View.VISIBLE);
				phoneErrorRow.setVisibility(View.GONE);
				if (isKeyboardShown)
				{
					loginMainPage.setVisibility(View.GONE);
					bindPhonePage.setVisibility(View.VISIBLE);
					inputLocked = true;
					// 747 is the design height of step 2's page, so the slide starts from a
					// different offset than when leaving step 1 or step 3.
					ViewAnimHelper.slideIn(formLayout, false, bannerMarginTop - DisplayUtils.scaleSize(747), 0, 200, 0);
				}
				else
				{
					bindPhonePage.setVisibility(View.GONE);
					loginMainPage.setVisibility(View.VISIBLE);
					inputLocked = true;
					ViewAnimHelper.slideIn(formLayout, false, bannerHeight - DisplayUtils.scaleSize(747), 0, 200, 0);
				}
				setFieldsFocusable(false);
				uiHandler.postDelayed(() -> resetInputState(), 300);
			}
			else if (targetStep == 3)
			{
				showToastCentered(R.string.登录注册_登录注册_找回密码页);
				areaCodeBar.setVisibility(View.GONE);
				inputLocked = true;
				roundedBackground.setTargetHeight(DisplayUtils.scaleSize(916), 200, 0);
				// For step 3 the page appears only when the height animation completes.
				roundedBackground.setHeightChangeCompleteListener(() -> showAreaCodeBarWithAnim());
				setFieldsFocusable(false);
				uiHandler.postDelayed(() -> showVerifyCodeInputAgain(), 300 * 2);
			}
			break;
		case 4:
			if (targetStep == 0)
			{
				loginMainPage.setVisibility(View.VISIBLE);
				directLoginPanel.setVisibility(View.GONE);
				// The return from step 4 is immediate.
				currentStep = 0;
			}
			break;
		case 3:
			showToastLong(R.string.登录注册_登录注册_找回密码页);
			// Leaving step 3 stops its countdown at the next check.
			backgroundLoading = false;
			if (targetStep == 0)
			{
				showToastCentered(R.string.登录注册_登录注册_登录首页);
				roundedBackground.setVisibility(View.GONE);
				findPasswordPage.setVisibility(View.GONE);
				formLayout.setVisibility(View.VISIBLE);
				phoneErrorRow.setVisibility(View.GONE);
				if (isKeyboardShown)
				{
					loginMainPage.setVisibility(View.GONE);
					bindPhonePage.setVisibility(View.VISIBLE);
					inputLocked = true;
					ViewAnimHelper.slideIn(formLayout, false, bannerMarginTop - DisplayUtils.scaleSize(940), 0, 200, 0);
				}
				else
				{
					bindPhonePage.setVisibility(View.GONE);
					loginMainPage.setVisibility(View.VISIBLE);
					inputLocked = true;
					ViewAnimHelper.slideIn(formLayout, false, bannerHeight - DisplayUtils.scaleSize(940), 0, 200, 0);
				}
				setFieldsFocusable(false);
				uiHandler.postDelayed(() -> resetInputStateAgain(), 300);
			}
			else if (targetStep == 2)
			{
				showToastCentered(R.string.登录注册_登录注册_确认登录页);
				findPasswordPage.setVisibility(View.GONE);
				inputLocked = true;
				roundedBackground.setTargetHeight(DisplayUtils.scaleSize(723), 200, 0);
				// Step 2 appears when the height animation completes, sliding in from the other
				// side.
				roundedBackground.setHeightChangeCompleteListener(() -> hideAreaCodeBar());
				setFieldsFocusable(false);
				uiHandler.postDelayed(() -> showPasswordInputAgain(), 300 * 2);
			}
			break;
		}
	}

	/**
	 * Starts the worker that hides inline error rows; it loops until uiHandler is null. onEnter
	 * starts one for each entry.
	 */
	private void startBackgroundLoad()
	{
		new Thread(() -> runHideTimer()).start();
	}

	/**
	 * Ends the 800 ms guard on onBack.
	 */
	private void clearLoadingFlag()
	{
		isPrivacyAccepted = false;
	}

	/**
	 * Resets the inputs of the step about to appear. Step 0 copies the number back and nulls
	 * countryName; steps 1 and 3 clear their boxes, password and saved code; step 2 clears its
	 * password; step 4 touches nothing.
	 */
	private void clearFieldsForStep(int step)
	{
		switch (step)
		{
		case 0:
			if (this.countryName != null)
			{
				// Both fields receive the number, so either step 0 panel shows it.
				phoneEdit.setText(this.countryName);
				bindPhoneEdit.setText(this.countryName);
			}
			this.countryName = null;
			break;
		case 1:
			captchaInput.setText("");
			phoneCodeInput.setText("");
			emailEdit.setText("");
			captchaEdit.setText("");
			oldPasswordEdit.setText("");
			birthdayEdit.setText("");
			codeInputField.setText("");
			lastCode = null;
			break;
		case 2:
			codeInput2.setText("");
			break;
		case 3:
			findCode1.setText("");
			codeInput.setText("");
			codeField.setText("");
			confirmPasswordEdit.setText("");
			addressInput.setText("");
			confirmInput.setText("");
			inviteCodeField.setText("");
			newPasswordValue = null;
			lastCode = null;
			break;
		}
	}

	/**
	 * Removes the picker overlay when one is present and forgets it.
	 */
	private void removeChooseCountryPage()
	{
		if (rootContainer != null && countryCodePage != null)
		{
			rootContainer.removeView(countryCodePage);
			countryCodePage = null;
		}
	}

	/**
	 * Only steps 1 and 3 have a resend link; ticks that arrive at other steps are dropped.
	 */
	private void updateCountdownText(int seconds)
	{
		switch (currentStep)
		{
		case 0:
			break;
		case 1:
			updateResendText(resendRegisterText, seconds);
			break;
		case 2:
			break;
		case 3:
			updateResendText(helpLinkA, seconds);
			break;
		case 4:
			break;
		}
	}

	/**
	 * At step 0 the form slides down off screen for 200 ms before the site closes the login; at
	 * other steps, or after pause, it closes at once.
	 */
	private void handleBack()
	{
		showToastLong(R.string.登录首页_主页面_退出登录注册);
		if (currentStep == 0)
		{
			if (uiHandler != null)
			{
				// Locked so nothing else starts during the exit slide.
				inputLocked = true;
				ViewAnimHelper.slideIn(formLayout, false, 0, DisplayUtils.screenHeight, 200, 0);
				uiHandler.postDelayed(() -> finishPage(), 200);
			}
			else
			{
				if (site != null)
					site.closeLogin(getContext());
			}
		}
		else
		{
			if (site != null)
				site.closeLogin(getContext());
		}
	}

	/**
	 * Removes the web page overlay when one is present and forgets it.
	 */
	private void removeWebViewPage()
	{
		if (rootContainer != null && webPage != null)
		{
			rootContainer.removeView(webPage);
			webPage = null;
		}
	}

	// Ticks the 60-second resend countdown once per second while it is active.
	private void runCountdown()
	{
		// Each tick posts the remaining count: 59 after the first second, down to 0, which
		// updateResendText shows as the plain resend text.
		int remaining = 60;
		Thread self = Thread.currentThread();
		while (backgroundLoading && remaining > 0 && countdownThread == self)
		{
			try
			{
				Thread.sleep(1000);
				remaining--;
				// A newer countdown took over during the sleep, so this one stops without posting.
				if (countdownThread != self)
					break;
				if (uiHandler != null)
				{
					int tick = remaining;
					uiHandler.post(() -> updateCountdownText(tick));
				}
				else
				{
					// After pause there is no handler to post to, so the countdown ends.
					break;
				}
			}
			catch (InterruptedException e)
			{
				// An interrupted sleep does not count down; the loop checks its conditions and
				// sleeps again.
				e.printStackTrace();
			}
		}
		// The flag ends false on every exit path of the current countdown.
		if (countdownThread == self)
			backgroundLoading = false;
	}

	/**
	 * Despite its name, this shakes the view for 400 ms and locks input until clearLockState runs
	 * 500 ms later. Callers that unlock just before calling it are locked again for that half
	 * second.
	 */
	private void fadeInView(View view)
	{
		if (view == null)
			return;
		inputLocked = true;
		ViewAnimHelper.shakeHorizontally(view, 400, 0);
		if (uiHandler != null)
			uiHandler.postDelayed(() -> clearLockState(), 500);
	}

	/**
	 * Builds a password field: single line, a 20-character cap matching the 8 to 20 rule, and a
	 * key listener that accepts only the characters listed in the rule_password string resource.
	 */
	private EditText createPasswordEditText(String hint, TextWatcher watcher)
	{
		EditText editText = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.app_layout_edittext, null, false);
		editText.setSingleLine();
		editText.setBackground(null);
		editText.setCursorVisible(true);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		editText.setTextColor(0xff222222);
		editText.setHint(hint);
		editText.setHintTextColor(0x66717171);
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		// The masking itself is controlled by the transformation method that the show/hide toggles
		// set.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		editText.addTextChangedListener(watcher);
		editText.setKeyListener(new NumberKeyListener()
		{
			@Override
			protected char[] getAcceptedChars()
			{
				// The accepted set is read from resources each time the listener asks for it.
				return getContext().getString(R.string.rule_password).toCharArray();
			}

			@Override
			public int getInputType()
			{
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			}
		});
		return editText;
	}

	/**
	 * Reverses showTip: hides both step 0 error rows and shows the agreement rows again.
	 */
	private void showQrPanels()
	{
		phoneErrorRow.setVisibility(View.GONE);
		bindErrorRow.setVisibility(View.GONE);
		protocolRow.setVisibility(View.VISIBLE);
		bindProtocolRow.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts a worker thread for the profile load. Callers pass the access token first and the
	 * user id second, and both are forwarded in swapped order.
	 */
	private void loginInBackground(String phone, String code)
	{
		new Thread(() -> loadUserInfoAndFinish(code, phone)).start();
	}

	// True when the first switch entry for the given type exists and is still locked.
	private boolean isSwitchLocked(UpdateSwitchMaster.SwitchType type)
	{
		// With no master or no type, the switch counts as unlocked.
		if (switchMaster == null || type == null)
			return false;
		ArrayList<UpdateSwitchRes> switches = switchMaster.getSwitches(getContext(), type);
		// Only the first entry of the returned list is checked.
		return switches != null && switches.size() > 0 && switches.get(0) != null && !switches.get(0).unlock;
	}

    /**
     * Builds the whole view tree in code, with every page created up front and switched only by
     * visibility. It needs bannerList2 non-null (its size is read), getContext() to be an Activity,
     * and the listener fields and bannerHeight set beforehand.
     */
    private void buildLayout() {
        // The page is its own root, so the picker and web page overlays are added on top of it.
        rootContainer = this;
        // The cast requires the page to be created with an Activity context.
        keyboardHelper = new SoftKeyBoardChangeWatcher((Activity) getContext());
        keyboardHelper.setOnSoftKeyBoardChangeListener(keyboardChangeListener);
        // A tap on the page outside any child reaches clickListener with the page as the view.
        setOnClickListener(clickListener);
        // 主体内容
        LinearLayout bodyLayout = new LinearLayout(getContext());
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams bodyLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bodyLayoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        addView(bodyLayout, bodyLayoutParams);

        // 页面容器
        headerLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        headerLayoutParams.gravity = Gravity.START | Gravity.TOP;
        headerLayoutParams.weight = 1;
        // headerLayout takes all leftover height, so when headerSpacer gains height, the
        // bottom-aligned content inside headerLayout moves up.
        bodyLayout.addView(headerLayout, headerLayoutParams);

        // 空白条
        headerSpacer = new View(getContext());
        headerSpacer.setVisibility(GONE);
        LinearLayout.LayoutParams headerSwitchLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        headerSwitchLayoutParams.gravity = Gravity.START | Gravity.TOP;
        headerSwitchLayoutParams.weight = 0;
        bodyLayout.addView(headerSpacer, headerSwitchLayoutParams);

        // 圆角背景
        roundedBackground = new RoundedRectBackground(getContext());
        // Starts at bannerHeight, whatever value it holds at this point.
        roundedBackground.setBackgroundHeightNoAnime(bannerHeight);
        roundedBackground.setVisibility(GONE);
        FrameLayout.LayoutParams bodyPlayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bodyPlayoutParams.gravity = Gravity.START | Gravity.TOP;
        headerLayout.addView(roundedBackground, bodyPlayoutParams);


        // 登录/注册
        formLayout = new LinearLayout(getContext());
        formLayout.setOrientation(LinearLayout.VERTICAL);
        formLayout.setVisibility(GONE);
        // Clickable so a tap on the form's background is consumed here, matching no branch,
        // instead of reaching the page and closing it.
        formLayout.setOnClickListener(clickListener);
        FrameLayout.LayoutParams formLayoutParams1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        formLayoutParams1.gravity = Gravity.START | Gravity.BOTTOM;
        headerLayout.addView(formLayout, formLayoutParams1);

        // 关闭按钮
        exitButton = new ImageView(getContext());
        exitButton.setImageResource(R.drawable.login_dialogfragment_exit);
        LinearLayout.LayoutParams formExitLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        formExitLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        formLayout.addView(exitButton, formExitLayoutParams);
        exitButton.setOnClickListener(clickListener);
        // its word under it, shown and hidden with it
        TextView exitWord = com.elnenor.view.IconWord.of(exitButton, R.string.login_dialogfragment_exit_word); // a tap on it acts as on the button
        exitWord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        exitWord.setTextColor(0xffffffff);
        exitWord.setBackgroundColor(0x80000000); // readable over any blurred backdrop
        formLayout.addView(exitWord, formExitLayoutParams);

        // 轮播图容器
        bannerLayout = new FrameLayout(getContext());
        bannerLayout.setOnClickListener(clickListener);
        // Keeps the banner at 650:1080 of the screen width: 650 px on a 1080 px screen, 433 px on
        // a 720 px one.
        int itemViewHeight = (int) (DisplayUtils.screenWidth * 650.0f / 1080.0f);
        LinearLayout.LayoutParams viewPageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemViewHeight);
        viewPageLayoutParams.gravity = Gravity.START | Gravity.TOP;
        formLayout.addView(bannerLayout, viewPageLayoutParams);

        // 轮播图
        bannerPager = new ViewPager(getContext());
        bannerPager.addOnPageChangeListener(new MyPageChangeListener());
        // No edge effect is drawn at the first or last banner.
        bannerPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        FrameLayout.LayoutParams viewPageLayoutParams2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        viewPageLayoutParams2.gravity = Gravity.START | Gravity.TOP;
        bannerLayout.addView(bannerPager, viewPageLayoutParams2);

        // 轮播图指示器
        indicatorLayout = new LinearLayout(getContext());
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams indicatorLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        indicatorLayoutParams.bottomMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F);
        bannerLayout.addView(indicatorLayout, indicatorLayoutParams);
        // Each dot is a pill toPixels(36) wide and twice toPixels(5) high; the selected one is
        // opaque white, the others translucent.
        normalDotBitmap = createRoundRectBitmap(cn.garmevio.tianutils.DisplayUtils.toPixels(5.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(36.0F), 0x66ffffff);
        selectedDotBitmap = createRoundRectBitmap(cn.garmevio.tianutils.DisplayUtils.toPixels(5.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(36.0F), 0xffffffff);
        // With one banner no dots are drawn. The loop sees the unpadded size because the adapter,
        // which pads the list, is created afterwards.
        if (bannerList2.size() > 1) {
            for (int i = 0; i < bannerList2.size(); i++) {
                ImageView indicator = new ImageView(getContext());
                // The first dot starts selected, matching selectedDotIndex at 0.
                if (i == 0) {
                    indicator.setImageBitmap(selectedDotBitmap);
                } else {
                    indicator.setImageBitmap(normalDotBitmap);
                }
                LinearLayout.LayoutParams mHLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mHLayoutParams.gravity = Gravity.START | Gravity.TOP;
                if (i > 0) {
                    mHLayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(22.0F);
                }
                indicatorLayout.addView(indicator, mHLayoutParams);
            }
        }
        // The adapter gets the same bannerList2 that decided the dot count above.
        bannerAdapter = new MyPagerAdapter(getContext(), bannerList2);
        bannerPager.setAdapter(bannerAdapter);
        if (bannerList2.size() > 1) {
            // After padding, index 1 is the first real banner and index 0 a copy of the last.
            bannerPager.setCurrentItem(1);
        }

        // 登录页面容器
        FrameLayout formContainer = new FrameLayout(getContext());
        LinearLayout.LayoutParams formContainerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        formContainerLayoutParams.gravity = Gravity.START | Gravity.TOP;
        formLayout.addView(formContainer, formContainerLayoutParams);

        // 手机号输入行宽度
        int formContentWidth = DisplayUtils.getScreenWidth() - cn.garmevio.tianutils.DisplayUtils.toPixels(342.0F);

        // 第一个页面
        loginMainPage = new FrameLayout(getContext());
        loginMainPage.setBackgroundColor(0xffffffff);
        // Clickable for the same reason as formLayout: taps on its background do not close the
        // page.
        loginMainPage.setOnClickListener(clickListener);
        FrameLayout.LayoutParams loginMainPageLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, cn.garmevio.tianutils.DisplayUtils.toPixels(540.0F));
        loginMainPageLayoutParams.gravity = Gravity.START | Gravity.TOP;
        formContainer.addView(loginMainPage, loginMainPageLayoutParams);


        // 手机号输入行
        phoneInputRow = new LinearLayout(getContext());
        phoneInputRow.setOrientation(LinearLayout.HORIZONTAL);
        // The field background is a grey pill toPixels(766) wide.
        phoneInputRow.setBackground(new BitmapDrawable(getResources(), createRoundRectBitmap(cn.garmevio.tianutils.DisplayUtils.toPixels(70.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(766.0F), 0xfff0f0f0)));
        // formContentWidth leaves toPixels(342) of the screen width for the margins and the next
        // button.
        FrameLayout.LayoutParams phoneInputRowLayoutParams = new FrameLayout.LayoutParams(formContentWidth, DisplayUtils.toPixels(140.0F));
        phoneInputRowLayoutParams.gravity = Gravity.START | Gravity.TOP;
        phoneInputRowLayoutParams.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(74.0F);
        phoneInputRowLayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F);
        loginMainPage.addView(phoneInputRow, phoneInputRowLayoutParams);

        //区号+86
        accountCodeText = new TextView(getContext());
        accountCodeText.setText("+86");
        accountCodeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        accountCodeText.setTextColor(0xFF333333);
        accountCodeText.setOnClickListener(clickListener);
        accountCodeText.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams areaCodeTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        areaCodeTextLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        areaCodeTextLayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(64.0F);
        areaCodeTextLayoutParams.weight = 0;
        phoneInputRow.addView(accountCodeText, areaCodeTextLayoutParams);

        //区号+86的下拉图标
        areaCodeIcon = new ImageView(getContext());
        areaCodeIcon.setImageResource(R.drawable.login_dialogfragment_areacode);
        areaCodeIcon.setOnClickListener(clickListener);
        LinearLayout.LayoutParams areaCodeIconLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        areaCodeIconLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        areaCodeIconLayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(2.0F);
        areaCodeIconLayoutParams.weight = 0;
        phoneInputRow.addView(areaCodeIcon, areaCodeIconLayoutParams);

        // 手机号输入框
        LayoutInflater inflater = LayoutInflater.from(getContext());
        phoneEdit = (EditText) inflater.inflate(R.layout.app_layout_edittext, null, false);
        phoneEdit.setSingleLine();
        phoneEdit.setBackground(null);
        phoneEdit.setCursorVisible(true);
        phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        phoneEdit.setTextColor(0xFF222222);
        phoneEdit.setHint(getContext().getString(R.string.pleaseInputPhone));
        phoneEdit.setHintTextColor(0xFFa4a4a4);
        // Capped at 11 characters; the submit check requires at least 5.
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setPadding(0, 0, 0, 0);
        phoneEdit.setGravity(Gravity.CENTER_VERTICAL);
        // touchListener switches input to bindPhoneEdit once the keyboard height is known.
        phoneEdit.setOnTouchListener(touchListener);
        LinearLayout.LayoutParams accountEditTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        accountEditTextLayoutParams.gravity = Gravity.START | Gravity.TOP;
        accountEditTextLayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(18.0F);
        accountEditTextLayoutParams.weight = 1;
        phoneInputRow.addView(phoneEdit, accountEditTextLayoutParams);

        //下一步按钮
        phoneNextButton = new LoadingButton(getContext());
        phoneNextButton.setImages(
                createRoundRectBitmap(cn.garmevio.tianutils.DisplayUtils.toPixels(66.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(206.0F), 0xffB8A5F2),
                BitmapScaler.decodeScaled(getContext(), R.drawable.login_dialogfragment_next, 0, -1.0F, -1, -1, Bitmap.Config.ARGB_8888),
                BitmapScaler.decodeScaled(getContext(), R.drawable.login_dialogfragment_loading, 0, -1.0F, -1, -1, Bitmap.Config.ARGB_8888)
        );
        phoneNextButton.setOnClickListener(clickListener);
        FrameLayout.LayoutParams confirmButtonPhoneLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        confirmButtonPhoneLayoutParams.gravity = Gravity.END | Gravity.TOP;
        confirmButtonPhoneLayoutParams.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(78.0F);
        confirmButtonPhoneLayoutParams.rightMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F);
        loginMainPage.addView(phoneNextButton, confirmButtonPhoneLayoutParams);

        // 用户协议行
        protocolRow = new LinearLayout(getContext());
        protocolRow.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams agreementRowLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        agreementRowLayoutParams.gravity = Gravity.START | Gravity.TOP;
        // protocolRow and phoneErrorRow share this position; showTip and showQrPanels keep only
        // one visible.
        agreementRowLayoutParams.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(238.0F);
        agreementRowLayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(80.0F);
        loginMainPage.addView(protocolRow, agreementRowLayoutParams);

        // 用户协议复选框
        agreeIcon = new ImageView(getContext());
        // agreedProtocol is false on a fresh page, so the box starts unticked.
        if (agreedProtocol) {
            agreeIcon.setImageResource(R.drawable.login_dialogfragment_chosen);
        } else {
            agreeIcon.setImageResource(R.drawable.login_dialogfragment_not_choose);
        }
        agreeIcon.setOnClickListener(clickListener);
        LinearLayout.LayoutParams agreeIconLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        agreeIconLayoutParams.gravity = Gravity.START | Gravity.TOP;
        protocolRow.addView(agreeIcon, agreeIconLayoutParams);

        // 用户协议文字
        TextView agreementText1 = com.elnenor.view.IconWord.of(agreeIcon, R.string.login_dialogfragment_protocol_text1); // the box's sentence ticks it too
        agreementText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        agreementText1.setTextColor(0xff808080);
        LinearLayout.LayoutParams agreementTextLayoutParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        agreementTextLayoutParams1.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        protocolRow.addView(agreementText1, agreementTextLayoutParams1);
        protocolLinkText = new TextView(getContext());
        protocolLinkText.setText(getResources().getString(R.string.login_dialogfragment_protocol_text2));
        protocolLinkText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        protocolLinkText.setTextColor(0xffB8A5F2);
        protocolLinkText.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams agreementLinkLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        agreementLinkLayoutParams2.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        protocolRow.addView(protocolLinkText, agreementLinkLayoutParams2);
        protocolLinkText.setOnClickListener(clickListener);
        // 错误提示行
        phoneErrorRow = new LinearLayout(getContext());
        phoneErrorRow.setOrientation(LinearLayout.HORIZONTAL);
        phoneErrorRow.setVisibility(GONE);
        FrameLayout.LayoutParams phoneErrorRowLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        phoneErrorRowLayoutParams.gravity = Gravity.START | Gravity.TOP;
        phoneErrorRowLayoutParams.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(238.0F);
        phoneErrorRowLayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(80.0F);
        loginMainPage.addView(phoneErrorRow, phoneErrorRowLayoutParams);
        // 内嵌一个ImageView
        ImageView phoneErrorIcon1 = new ImageView(getContext());
        phoneErrorIcon1.setImageResource(R.drawable.login_dialogfragment_error);
        LinearLayout.LayoutParams layoutParams5a = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams5a.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        phoneErrorRow.addView(phoneErrorIcon1, layoutParams5a);
        phoneErrorText = new TextView(getContext());
        phoneErrorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        phoneErrorText.setTextColor(0xff999797);
        phoneErrorText.setText(getResources().getString(R.string.phoneNumAlreadyRegistered));
        layoutParams5a = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams5a.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        layoutParams5a.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(4.0F);
        phoneErrorRow.addView(phoneErrorText, layoutParams5a);


        LinearLayout alternateLoginRow = new LinearLayout(getContext());
        alternateLoginRow.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams alternateLoginRowLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        alternateLoginRowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        alternateLoginRowLayoutParams.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(403.0F);
        loginMainPage.addView(alternateLoginRow, alternateLoginRowLayoutParams);

        wechatLoginRow = new LinearLayout(getContext());
        wechatLoginRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams wechatButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wechatButtonLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        alternateLoginRow.addView(wechatLoginRow, wechatButtonLayoutParams);
        // Hidden when the third-party gate is locked; switchLoginRow then gets no left margin.
        if (hideWechatLogin) {
            wechatLoginRow.setVisibility(View.GONE);
        }
        wechatLoginRow.setOnClickListener(clickListener);

        ImageView wechatIcon = new ImageView(getContext());
        wechatIcon.setImageResource(R.drawable.login_dialogfragment_wechat);
        LinearLayout.LayoutParams alternateIconLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        alternateIconLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        wechatLoginRow.addView(wechatIcon, alternateIconLayoutParams);

        TextView wechatLabel = new TextView(getContext());
        wechatLabel.setText(getResources().getString(R.string.login_dialogfragment_wechat));
        wechatLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        wechatLabel.setTextColor(0xff41c038);
        wechatLabel.setGravity(Gravity.CENTER_VERTICAL);
        wechatLabel.getPaint().setFakeBoldText(true); //设置文字粗体
        LinearLayout.LayoutParams alternateLabelLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        alternateLabelLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        alternateLabelLayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(6.0F);
        wechatLoginRow.addView(wechatLabel, alternateLabelLayoutParams);

        switchLoginRow = new LinearLayout(getContext());
        switchLoginRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams switchLoginRowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (!hideWechatLogin) {
            switchLoginRowLayoutParams.leftMargin = DimensionScaler.fitHeight1080(146);
        }
        alternateLoginRow.addView(switchLoginRow, switchLoginRowLayoutParams);
        // Starts GONE, so it takes no space in alternateLoginRow until it is shown.
        switchLoginRow.setVisibility(GONE);
        // A click switches to step 4, but the row starts GONE.
        switchLoginRow.setOnClickListener(clickListener);

        ImageView switchLoginIcon = new ImageView(getContext());
        switchLoginIcon.setImageResource(R.drawable.ic_login_mobile);
        LinearLayout.LayoutParams switchLoginIconLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchLoginIconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        switchLoginRow.addView(switchLoginIcon, switchLoginIconLayoutParams);

        TextView switchLoginLabel = new TextView(getContext());
        switchLoginLabel.setText(R.string.switch_to_other_login);
        switchLoginLabel.setTextColor(Color.parseColor("#b8a5f2"));
        switchLoginLabel.getPaint().setFakeBoldText(true); //设置文字粗体
        LinearLayout.LayoutParams switchLoginLabelLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchLoginLabelLayoutParams.setMargins(DimensionScaler.fitHeight1080(18), 0, 0, 0);
        switchLoginLabelLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        switchLoginRow.addView(switchLoginLabel, switchLoginLabelLayoutParams);


        // 第二个第三方直接登录页面
        bindPhonePage = new FrameLayout(getContext());
        bindPhonePage.setBackgroundColor(0xffffffff);
        bindPhonePage.setVisibility(GONE);
        // Clickable so taps on its background are consumed here.
        bindPhonePage.setOnClickListener(clickListener);
        // toPixels(263) high, the design number that bannerMarginTop adds to the banner height.
        FrameLayout.LayoutParams loginDirectPageLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.toPixels(263.0F));
        loginDirectPageLayoutParams.gravity = Gravity.START | Gravity.TOP;
        formContainer.addView(bindPhonePage, loginDirectPageLayoutParams);


        // 手机号输入行
        bindPhoneInputRow = new LinearLayout(getContext());
        bindPhoneInputRow.setOrientation(LinearLayout.HORIZONTAL);
        bindPhoneInputRow.setBackground(new BitmapDrawable(getResources(), createRoundRectBitmap(cn.garmevio.tianutils.DisplayUtils.toPixels(70.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(766.0F), 0xfff0f0f0)));
        FrameLayout.LayoutParams phoneInputRowLayoutParams2 = new FrameLayout.LayoutParams(formContentWidth, DisplayUtils.toPixels(140.0F));
        phoneInputRowLayoutParams2.gravity = Gravity.START | Gravity.TOP;
        phoneInputRowLayoutParams2.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(34.0F);
        phoneInputRowLayoutParams2.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F);
        bindPhonePage.addView(bindPhoneInputRow, phoneInputRowLayoutParams2);

        //区号+86
        bindAreaCodeText = new TextView(getContext());
        bindAreaCodeText.setText("+86");
        bindAreaCodeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        bindAreaCodeText.setTextColor(0xFF333333);
        bindAreaCodeText.setOnClickListener(clickListener);
        bindAreaCodeText.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams areaCodeTextLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        areaCodeTextLayoutParams2.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        areaCodeTextLayoutParams2.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(64.0F);
        areaCodeTextLayoutParams2.weight = 0;
        bindPhoneInputRow.addView(bindAreaCodeText, areaCodeTextLayoutParams2);

        //区号+86的下拉图标
        bindAreaCodeIcon = new ImageView(getContext());
        bindAreaCodeIcon.setImageResource(R.drawable.login_dialogfragment_areacode);
        bindAreaCodeIcon.setOnClickListener(clickListener);
        LinearLayout.LayoutParams areaCodeIconLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        areaCodeIconLayoutParams2.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        areaCodeIconLayoutParams2.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(2.0F);
        areaCodeIconLayoutParams2.weight = 0;
        bindPhoneInputRow.addView(bindAreaCodeIcon, areaCodeIconLayoutParams2);

        // 手机号输入框
        LayoutInflater inflater2 = LayoutInflater.from(getContext());
        bindPhoneEdit = (FCClearEditText) inflater2.inflate(R.layout.app_layout_fcclear_edittext, null, false);

        bindPhoneEdit = new FCClearEditText(getContext());
        bindPhoneEdit.setDrawableResource(R.drawable.login_dialogfragment_phone_clear);
        bindPhoneEdit.setSingleLine();
        bindPhoneEdit.setBackground(null);
        bindPhoneEdit.setCursorVisible(true);
        bindPhoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        bindPhoneEdit.setTextColor(0xFF222222);
        bindPhoneEdit.setHint(getContext().getString(R.string.pleaseInputPhone));
        bindPhoneEdit.setHintTextColor(0xFFa4a4a4);
        bindPhoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        bindPhoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        bindPhoneEdit.setGravity(Gravity.CENTER_VERTICAL);
        // Right padding keeps the text clear of the clear icon.
        bindPhoneEdit.setPadding(0, 0, DisplayUtils.toPixels(23.0F), 0);
        LinearLayout.LayoutParams accountEditTextLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        accountEditTextLayoutParams2.gravity = Gravity.START | Gravity.TOP;
        accountEditTextLayoutParams2.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(18.0F);
        accountEditTextLayoutParams2.weight = 1;
        bindPhoneInputRow.addView(bindPhoneEdit, accountEditTextLayoutParams2);

        //下一步按钮
        bindNextButton = new LoadingButton(getContext());
        bindNextButton.setImages(
                createRoundRectBitmap(cn.garmevio.tianutils.DisplayUtils.toPixels(66.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(206.0F), 0xffB8A5F2),
                BitmapScaler.decodeScaled(getContext(), R.drawable.login_dialogfragment_next, 0, -1.0F, -1, -1, Bitmap.Config.ARGB_8888),
                BitmapScaler.decodeScaled(getContext(), R.drawable.login_dialogfragment_loading, 0, -1.0F, -1, -1, Bitmap.Config.ARGB_8888)
        );
        bindNextButton.setOnClickListener(clickListener);
        FrameLayout.LayoutParams buttonConfirmPhoneLayoutParams2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonConfirmPhoneLayoutParams2.gravity = Gravity.END | Gravity.TOP;
        buttonConfirmPhoneLayoutParams2.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(38.0F);
        buttonConfirmPhoneLayoutParams2.rightMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F);
        bindPhonePage.addView(bindNextButton, buttonConfirmPhoneLayoutParams2);

        // 用户协议行
        bindProtocolRow = new LinearLayout(getContext());
        bindProtocolRow.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams agreementLayoutParams2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        agreementLayoutParams2.gravity = Gravity.START | Gravity.TOP;
        agreementLayoutParams2.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(190.0F);
        agreementLayoutParams2.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(86.0F);
        bindPhonePage.addView(bindProtocolRow, agreementLayoutParams2);

        // 用户协议复选框
        bindAgreeIcon = new ImageView(getContext());
        if (agreedProtocol) {
            bindAgreeIcon.setImageResource(R.drawable.login_dialogfragment_chosen);
        } else {
            bindAgreeIcon.setImageResource(R.drawable.login_dialogfragment_not_choose);
        }
        bindAgreeIcon.setOnClickListener(clickListener);
        LinearLayout.LayoutParams agreeIconLayoutParams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        agreeIconLayoutParams3.gravity = Gravity.START | Gravity.TOP;
        bindProtocolRow.addView(bindAgreeIcon, agreeIconLayoutParams3);

        // 用户协议文字
        TextView agreementText2 = new TextView(getContext());
        agreementText2.setText(getResources().getString(R.string.login_dialogfragment_protocol_text1));
        agreementText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        agreementText2.setTextColor(0xff808080);
        LinearLayout.LayoutParams agreementTextLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        agreementTextLayoutParams2.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        bindProtocolRow.addView(agreementText2, agreementTextLayoutParams2);
        // Tapping the sentence performs the box's click, which goes through clickListener and its
        // locks.
        agreementText2.setOnClickListener(v -> bindAgreeIcon.performClick());

        // 用户协议链接
        bindProtocolLinkText = new TextView(getContext());
        bindProtocolLinkText.setText(getResources().getString(R.string.login_dialogfragment_protocol_text2));
        bindProtocolLinkText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        bindProtocolLinkText.setTextColor(0xffB8A5F2);
        bindProtocolLinkText.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams agreementLink2LayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        agreementLink2LayoutParams2.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        bindProtocolRow.addView(bindProtocolLinkText, agreementLink2LayoutParams2);
        bindProtocolLinkText.setOnClickListener(clickListener);

        bindErrorRow = new LinearLayout(getContext());
        bindErrorRow.setOrientation(LinearLayout.HORIZONTAL);
        bindErrorRow.setVisibility(GONE);
        FrameLayout.LayoutParams phoneErrorRowLayoutParams2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        phoneErrorRowLayoutParams2.gravity = Gravity.START | Gravity.TOP;
        phoneErrorRowLayoutParams2.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(190.0F);
        phoneErrorRowLayoutParams2.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(86.0F);
        bindPhonePage.addView(bindErrorRow, phoneErrorRowLayoutParams2);
        // 内嵌一个ImageView
        ImageView bindErrorIcon = new ImageView(getContext());
        bindErrorIcon.setImageResource(R.drawable.login_dialogfragment_error);
        LinearLayout.LayoutParams layoutParams5b = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams5b.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        bindErrorRow.addView(bindErrorIcon, layoutParams5b);
        bindErrorText = new TextView(getContext());
        bindErrorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        bindErrorText.setTextColor(0xff999797);
        bindErrorText.setText(getResources().getString(R.string.phoneNumAlreadyRegistered));
        layoutParams5b = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams5b.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        layoutParams5b.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(4.0F);
        bindErrorRow.addView(bindErrorText, layoutParams5b);


        directLoginPanel = new LinearLayout(getContext());
        directLoginPanel.setVisibility(GONE);
        directLoginPanel.setOrientation(LinearLayout.VERTICAL);
        directLoginPanel.setBackgroundColor(0xffffffff);
        // Clickable so taps on its background are consumed here.
        directLoginPanel.setOnClickListener(clickListener);
        FrameLayout.LayoutParams loginDirectLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.toPixels(540.0F));
        loginDirectLayoutParams.gravity = Gravity.START | Gravity.TOP;
        formContainer.addView(directLoginPanel, loginDirectLayoutParams);

        directLoginButton = new TextView(getContext());
        directLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        directLoginButton.setTextColor(0xffffffff);
        directLoginButton.getPaint().setFakeBoldText(true);
        directLoginButton.setGravity(Gravity.CENTER);
        directLoginButton.setText(R.string.login_direct);
        directLoginButton.setBackgroundResource(R.drawable.shape_b8a5f2);
        LinearLayout.LayoutParams confirmButtonLayoutParams = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(756), DimensionScaler.fitHeight1080(128));
        confirmButtonLayoutParams.topMargin = DimensionScaler.fitHeight1920Ratio(110);
        confirmButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        directLoginPanel.addView(directLoginButton, confirmButtonLayoutParams);
        directLoginButton.setOnClickListener(clickListener);

        directProtocolRow = new LinearLayout(getContext());
        directProtocolRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams protocolRowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        protocolRowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        protocolRowLayoutParams.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(24.0F);
        directLoginPanel.addView(directProtocolRow, protocolRowLayoutParams);

        directAgreeIcon = new ImageView(getContext());
        // Chosen from the start, matching agreeChecked true.
        directAgreeIcon.setImageResource(R.drawable.login_dialogfragment_chosen);
        LinearLayout.LayoutParams protocolIconLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        protocolIconLayoutParams.gravity = Gravity.START | Gravity.TOP;
        directProtocolRow.addView(directAgreeIcon, protocolIconLayoutParams);
        directAgreeIcon.setOnClickListener(clickListener);
        TextView protocolAgreeText = new TextView(getContext());
        protocolAgreeText.setText(getResources().getString(R.string.login_dialogfragment_protocol_text1));
        protocolAgreeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        protocolAgreeText.setTextColor(0xff808080);
        LinearLayout.LayoutParams protocolAgreeTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        protocolAgreeTextLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        directProtocolRow.addView(protocolAgreeText, protocolAgreeTextLayoutParams);
        // The sentence ticks the step 4 box through its click, like the other agreement rows.
        protocolAgreeText.setOnClickListener(v -> directAgreeIcon.performClick());
        directProtocolLinkText = new TextView(getContext());
        directProtocolLinkText.setText(getResources().getString(R.string.login_dialogfragment_protocol_text2));
        directProtocolLinkText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        directProtocolLinkText.setTextColor(0xffB8A5F2);
        directProtocolLinkText.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams protocolLinkTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        protocolLinkTextLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        directProtocolRow.addView(directProtocolLinkText, protocolLinkTextLayoutParams);
        directProtocolLinkText.setOnClickListener(clickListener);


        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.setOnClickListener(clickListener);
        LinearLayout.LayoutParams switchTipLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchTipLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        switchTipLayoutParams.topMargin = DimensionScaler.fitHeight1920Ratio(88);
        directLoginPanel.addView(contentLayout, switchTipLayoutParams);

        ImageView ivOtherWay = new ImageView(getContext());
        ivOtherWay.setImageResource(R.drawable.ic_login_mobile);
        LinearLayout.LayoutParams layoutParamsOtherWay = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsOtherWay.gravity = Gravity.CENTER_VERTICAL;
        contentLayout.addView(ivOtherWay, layoutParamsOtherWay);

        TextView tvOtherWay = new TextView(getContext());
        tvOtherWay.setText(R.string.other_login_way);
        tvOtherWay.setTextColor(Color.parseColor("#b8a5f2"));
        tvOtherWay.getPaint().setFakeBoldText(true); //设置文字粗体
        LinearLayout.LayoutParams layoutParamsTvOtherWay = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsTvOtherWay.setMargins(DimensionScaler.fitHeight1080(18), 0, 0, 0);
        layoutParamsTvOtherWay.gravity = Gravity.CENTER_VERTICAL;
        contentLayout.addView(tvOtherWay, layoutParamsTvOtherWay);

        overlayContainer = new FrameLayout(getContext());
        overlayContainer.setVisibility(GONE);
        // Step 1's page is toPixels(940) high and bottom-aligned in headerLayout; switchLoginStep
        // uses 940 in its return slide.
        FrameLayout.LayoutParams overlayLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, cn.garmevio.tianutils.DisplayUtils.toPixels(940.0F));
        overlayLayoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        headerLayout.addView(overlayContainer, overlayLayoutParams);

        //返回按钮
        avatarView = new ImageView(getContext());
        avatarView.setImageResource(R.drawable.login_dialogfragment_back);
        avatarView.setPadding(cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F), 0, 0);
        avatarView.setOnClickListener(clickListener);
        FrameLayout.LayoutParams avatarLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        avatarLayoutParams.gravity = Gravity.START | Gravity.TOP;
        overlayContainer.addView(avatarView, avatarLayoutParams);
        // Adds the word beside the back icon; a tap on the word acts as on the icon.
        addBackWord(overlayContainer, avatarView);

        hintTextView = new TextView(getContext());
        hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        hintTextView.setTextColor(0xff999999);
        hintTextView.setText(getResources().getString(R.string.login_dialogfragment_vc_sended));
        FrameLayout.LayoutParams hintLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        hintLayoutParams.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(134.0F);
        overlayContainer.addView(hintTextView, hintLayoutParams);

        errorText = new TextView(getContext());
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        errorText.setTextColor(0xff222222);
        FrameLayout.LayoutParams errorTextLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        errorTextLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        errorTextLayoutParams.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(220.0F);
        overlayContainer.addView(errorText, errorTextLayoutParams);

        passwordRow = new LinearLayout(getContext());
        passwordRow.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams passwordRowLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        passwordRowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        passwordRowLayoutParams.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(332.0F);
        overlayContainer.addView(passwordRow, passwordRowLayoutParams);

        captchaInput = (EditText) inflater.inflate(R.layout.app_layout_edittext, null, false);
        captchaInput.setSingleLine();
        // Each box background is the grey square from createPlaceholderBitmap.
        captchaInput.setBackground(new BitmapDrawable(getResources(), createPlaceholderBitmap()));
        captchaInput.setCursorVisible(true);
        captchaInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        captchaInput.setTextColor(0xFF222222);
        // One digit per box; the watchers then move focus on.
        captchaInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        captchaInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        captchaInput.setGravity(Gravity.CENTER);
        captchaInput.setOnTouchListener(touchListener);
        captchaInput.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams captchaInputLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        captchaInputLayoutParams.gravity = Gravity.START | Gravity.TOP;
        passwordRow.addView(captchaInput, captchaInputLayoutParams);

        captchaInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A digit moves focus to the next box. The last box, birthdayEdit, has no watcher,
                // so focus stays there after the sixth digit.
                if (s != null && s.length() > 0) {
                    captchaInput.clearFocus();
                    phoneCodeInput.requestFocus();
                }
            }
        });

        phoneCodeInput = (EditText) inflater.inflate(R.layout.app_layout_edittext, null, false);
        phoneCodeInput.setSingleLine();
        phoneCodeInput.setBackground(new BitmapDrawable(getResources(), createPlaceholderBitmap()));
        phoneCodeInput.setCursorVisible(true);
        phoneCodeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        phoneCodeInput.setTextColor(0xFF222222);
        phoneCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        phoneCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneCodeInput.setGravity(Gravity.CENTER);
        phoneCodeInput.setOnTouchListener(touchListener);
        phoneCodeInput.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams phoneCodeInputLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        phoneCodeInputLayoutParams.gravity = Gravity.START | Gravity.TOP;
        phoneCodeInputLayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F);
        passwordRow.addView(phoneCodeInput, phoneCodeInputLayoutParams);

        // Backspace on this box when empty returns to captchaInput through keyListener.
        phoneCodeInput.setOnKeyListener(keyListener);
        phoneCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    phoneCodeInput.clearFocus();
                    emailEdit.requestFocus();
                }
            }
        });


        emailEdit = (EditText) inflater.inflate(R.layout.app_layout_edittext, null, false);
        emailEdit.setSingleLine();
        emailEdit.setBackground(new BitmapDrawable(getResources(), createPlaceholderBitmap()));
        emailEdit.setCursorVisible(true);
        emailEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        emailEdit.setTextColor(0xFF222222);
        emailEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        emailEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        emailEdit.setGravity(Gravity.CENTER);
        emailEdit.setOnTouchListener(touchListener);
        emailEdit.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams phoneCodeInputLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        phoneCodeInputLayoutParams2.gravity = Gravity.START | Gravity.TOP;
        phoneCodeInputLayoutParams2.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F);
        passwordRow.addView(emailEdit, phoneCodeInputLayoutParams2);

        emailEdit.setOnKeyListener(keyListener);
        emailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    emailEdit.clearFocus();
                    captchaEdit.requestFocus();
                }
            }
        });

        captchaEdit = (EditText) inflater.inflate(R.layout.app_layout_edittext, null, false);
        captchaEdit.setSingleLine();
        captchaEdit.setBackground(new BitmapDrawable(getResources(), createPlaceholderBitmap()));
        captchaEdit.setCursorVisible(true);
        captchaEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        captchaEdit.setTextColor(0xFF222222);
        captchaEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        captchaEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        captchaEdit.setGravity(Gravity.CENTER);
        captchaEdit.setOnTouchListener(touchListener);
        captchaEdit.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams phoneCodeInputLayoutParams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        phoneCodeInputLayoutParams3.gravity = Gravity.START | Gravity.TOP;
        phoneCodeInputLayoutParams3.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F);
        passwordRow.addView(captchaEdit, phoneCodeInputLayoutParams3);

        captchaEdit.setOnKeyListener(keyListener);
        captchaEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    captchaEdit.clearFocus();
                    oldPasswordEdit.requestFocus();
                }
            }
        });

        oldPasswordEdit = (EditText) inflater.inflate(R.layout.app_layout_edittext, null, false);
        oldPasswordEdit.setSingleLine();
        oldPasswordEdit.setBackground(new BitmapDrawable(getResources(), createPlaceholderBitmap()));
        oldPasswordEdit.setCursorVisible(true);
        oldPasswordEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        oldPasswordEdit.setTextColor(0xFF222222);
        oldPasswordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        oldPasswordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        oldPasswordEdit.setGravity(Gravity.CENTER);
        oldPasswordEdit.setOnTouchListener(touchListener);
        oldPasswordEdit.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams phoneCodeInputLayoutParams4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        phoneCodeInputLayoutParams4.gravity = Gravity.START | Gravity.TOP;
        phoneCodeInputLayoutParams4.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F);
        passwordRow.addView(oldPasswordEdit, phoneCodeInputLayoutParams4);

        oldPasswordEdit.setOnKeyListener(keyListener);
        oldPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    oldPasswordEdit.clearFocus();
                    birthdayEdit.requestFocus();
                }
            }
        });

        birthdayEdit = (EditText) inflater.inflate(R.layout.app_layout_edittext, null, false);
        birthdayEdit.setSingleLine();
        birthdayEdit.setBackground(new BitmapDrawable(getResources(), createPlaceholderBitmap()));
        birthdayEdit.setCursorVisible(true);
        birthdayEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        birthdayEdit.setTextColor(0xFF222222);
        birthdayEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        birthdayEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        birthdayEdit.setGravity(Gravity.CENTER);
        birthdayEdit.setOnTouchListener(touchListener);
        birthdayEdit.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams phoneCodeInputLayoutParams5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        phoneCodeInputLayoutParams5.gravity = Gravity.START | Gravity.TOP;
        phoneCodeInputLayoutParams5.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F);
        passwordRow.addView(birthdayEdit, phoneCodeInputLayoutParams5);

        birthdayEdit.setOnKeyListener(keyListener);

        resendRegisterText = new TextView(getContext());
        resendRegisterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Starts with the plain resend text, before any countdown runs.
        updateResendText(resendRegisterText, 0);
        // its countdown "重新发送 (59s)" is its longest text: the box holds it from the start, the word centred in it
        resendRegisterText.setMinWidth((int) Math.ceil(resendRegisterText.getPaint().measureText(getResources().getString(R.string.login_dialogfragment_vc_resend) + " (59s)")));
        // Centred so the shorter plain text sits in the middle of the reserved width.
        resendRegisterText.setGravity(Gravity.CENTER_HORIZONTAL);
        resendRegisterText.setOnClickListener(clickListener);
        FrameLayout.LayoutParams resendTextLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        resendTextLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        resendTextLayoutParams.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(514.0F);
        overlayContainer.addView(resendRegisterText, resendTextLayoutParams);

        LinearLayout registerRow = new LinearLayout(getContext());
        registerRow.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams registerBarLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        registerBarLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        registerBarLayoutParams.bottomMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(108.0F);
        overlayContainer.addView(registerRow, registerBarLayoutParams);

        LinearLayout registerInputRow = new LinearLayout(getContext());
        registerInputRow.setOrientation(LinearLayout.HORIZONTAL);
        registerInputRow.setBackground(new BitmapDrawable(getResources(), createRoundRectBitmap(cn.garmevio.tianutils.DisplayUtils.toPixels(70.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(766.0F), 0xfff0f0f0)));
        LinearLayout.LayoutParams registerInputRowLayoutParams = new LinearLayout.LayoutParams(formContentWidth, cn.garmevio.tianutils.DisplayUtils.toPixels(140.0F));
        registerInputRowLayoutParams.gravity = Gravity.START | Gravity.TOP;
        registerRow.addView(registerInputRow, registerInputRowLayoutParams);

        //密码
        codeInputField = createPasswordEditText(getContext().getResources().getString(R.string.login_dialogfragment_set_password), new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The show/hide toggle appears only once there is text to reveal.
                if (s.length() > 0) {
                    if (captchaImage.getVisibility() != VISIBLE) {
                        captchaImage.setVisibility(VISIBLE);
                    }
                } else if (captchaImage.getVisibility() != GONE) {
                    captchaImage.setVisibility(GONE);
                }
            }
        });
        // Focus and keyboard on tap go through touchListener, like the digit boxes.
        codeInputField.setOnTouchListener(touchListener);
        codeInputField.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams accountEditTextLayoutParams3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        accountEditTextLayoutParams3.gravity = Gravity.START | Gravity.TOP;
        accountEditTextLayoutParams3.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(74.0F);
        accountEditTextLayoutParams3.weight = 1;
        registerInputRow.addView(codeInputField, accountEditTextLayoutParams3);

        captchaImage = new ImageView(getContext());
        captchaImage.setImageResource(R.drawable.login_dialogfragment_password_show);

        captchaImage.setOnClickListener(clickListener);
        LinearLayout.LayoutParams captchaImageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        captchaImageLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        captchaImageLayoutParams.rightMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(62.0F);
        captchaImageLayoutParams.weight = 0;
        registerInputRow.addView(captchaImage, captchaImageLayoutParams);

        registerButton = new LoadingButton(getContext());
        registerButton.setImages(
                createRoundRectBitmap(cn.garmevio.tianutils.DisplayUtils.toPixels(66.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(206.0F), 0xffB8A5F2),
                BitmapScaler.decodeScaled(getContext(), R.drawable.login_dialogfragment_next, 0, -1.0F, -1, -1, Bitmap.Config.ARGB_8888),
                BitmapScaler.decodeScaled(getContext(), R.drawable.login_dialogfragment_loading, 0, -1.0F, -1, -1, Bitmap.Config.ARGB_8888)
        );
        registerButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams registerButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        registerButtonLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        registerButtonLayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(28.0F);
        registerRow.addView(registerButton, registerButtonLayoutParams);

        registerErrorRow = new LinearLayout(getContext());
        registerErrorRow.setOrientation(LinearLayout.HORIZONTAL);
        registerErrorRow.setVisibility(GONE);
        FrameLayout.LayoutParams codeErrorRowLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        codeErrorRowLayoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        codeErrorRowLayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(95.0F);
        codeErrorRowLayoutParams.bottomMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(22.0F);
        overlayContainer.addView(registerErrorRow, codeErrorRowLayoutParams);
        // 内嵌一个ImageView
        ImageView phoneErrorIcon2 = new ImageView(getContext());
        phoneErrorIcon2.setImageResource(R.drawable.login_dialogfragment_error);
        LinearLayout.LayoutParams phoneErrorIconLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        phoneErrorIconLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        registerErrorRow.addView(phoneErrorIcon2, phoneErrorIconLayoutParams);
        registerErrorText = new TextView(getContext());
        registerErrorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        registerErrorText.setTextColor(0xff999797);
        registerErrorText.setText(getResources().getString(R.string.phoneNumAlreadyRegistered));
        phoneErrorIconLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        phoneErrorIconLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        phoneErrorIconLayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(4.0F);
        registerErrorRow.addView(registerErrorText, phoneErrorIconLayoutParams);


        // 输入密码登录页面
        areaCodeBar = new FrameLayout(getContext());
        areaCodeBar.setVisibility(GONE);
        // Step 2's page is toPixels(747) high, the number used in the slide back from step 2.
        FrameLayout.LayoutParams areaCodeBarLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, cn.garmevio.tianutils.DisplayUtils.toPixels(747.0F));
        areaCodeBarLayoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        headerLayout.addView(areaCodeBar, areaCodeBarLayoutParams);

        //返回按钮
        backLogin = new ImageView(getContext());
        backLogin.setImageResource(R.drawable.login_dialogfragment_back);
        backLogin.setPadding(cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F), 0, 0);
        backLogin.setOnClickListener(clickListener);
        FrameLayout.LayoutParams backLoginLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backLoginLayoutParams.gravity = Gravity.START | Gravity.TOP;
        areaCodeBar.addView(backLogin, backLoginLayoutParams);
        addBackWord(areaCodeBar, backLogin);

        //您已注册
        registeredHintText = new TextView(getContext());
        registeredHintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        registeredHintText.setTextColor(0xff999999);
        registeredHintText.setText(getResources().getString(R.string.login_dialogfragment_registered));
        FrameLayout.LayoutParams registeredHintTextLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        registeredHintTextLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        registeredHintTextLayoutParams.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(126.0F);
        areaCodeBar.addView(registeredHintText, registeredHintTextLayoutParams);

        areaCodeLabel = new TextView(getContext());
        areaCodeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        areaCodeLabel.setTextColor(0xff222222);
        FrameLayout.LayoutParams areaCodeLabelLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        areaCodeLabelLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        areaCodeLabelLayoutParams.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(212.0F);
        areaCodeBar.addView(areaCodeLabel, areaCodeLabelLayoutParams);


        LinearLayout passwordLoginRow = new LinearLayout(getContext());
        passwordLoginRow.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams passwordLoginRowLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        passwordLoginRowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        passwordLoginRowLayoutParams.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(340.0F);
        areaCodeBar.addView(passwordLoginRow, passwordLoginRowLayoutParams);

        //密码
        LinearLayout codeInputLayout = new LinearLayout(getContext());
        codeInputLayout.setOrientation(LinearLayout.HORIZONTAL);
        codeInputLayout.setBackground(new BitmapDrawable(getResources(), createRoundRectBitmap(cn.garmevio.tianutils.DisplayUtils.toPixels(70.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(766.0F), 0xfff0f0f0)));
        LinearLayout.LayoutParams codeInputLayoutParams = new LinearLayout.LayoutParams(formContentWidth, cn.garmevio.tianutils.DisplayUtils.toPixels(140.0F));
        codeInputLayoutParams.gravity = Gravity.START | Gravity.TOP;
        passwordLoginRow.addView(codeInputLayout, codeInputLayoutParams);


        codeInput2 = createPasswordEditText(getContext().getResources().getString(R.string.login_dialogfragment_input_password), new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    if (backIcon.getVisibility() != VISIBLE) {
                        backIcon.setVisibility(VISIBLE);
                    }
                } else if (backIcon.getVisibility() != GONE) {
                    backIcon.setVisibility(GONE);
                }
            }
        });
        codeInput2.setOnTouchListener(touchListener);
        codeInput2.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams accountEditTextLayoutParams4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        accountEditTextLayoutParams4.gravity = Gravity.START | Gravity.TOP;
        accountEditTextLayoutParams4.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(74.0F);
        accountEditTextLayoutParams4.weight = 1;
        codeInputLayout.addView(codeInput2, accountEditTextLayoutParams4);

        backIcon = new ImageView(getContext());
        backIcon.setImageResource(R.drawable.login_dialogfragment_password_show);

        backIcon.setOnClickListener(clickListener);
        LinearLayout.LayoutParams captchaImageLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        captchaImageLayoutParams2.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        captchaImageLayoutParams2.rightMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(62.0F);
        captchaImageLayoutParams2.weight = 0;
        codeInputLayout.addView(backIcon, captchaImageLayoutParams2);


        // 按钮-登录
        loginButton = new LoadingButton(getContext());
        loginButton.setImages(
                createRoundRectBitmap(cn.garmevio.tianutils.DisplayUtils.toPixels(66.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(206.0F), 0xffB8A5F2),
                BitmapScaler.decodeScaled(getContext(), R.drawable.login_dialogfragment_next, 0, -1.0F, -1, -1, Bitmap.Config.ARGB_8888),
                BitmapScaler.decodeScaled(getContext(), R.drawable.login_dialogfragment_loading, 0, -1.0F, -1, -1, Bitmap.Config.ARGB_8888)

        );
        loginButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams loginButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loginButtonLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        loginButtonLayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(28.0F);
        passwordLoginRow.addView(loginButton, loginButtonLayoutParams);

        findPasswordErrorRow = new LinearLayout(getContext());
        findPasswordErrorRow.setOrientation(LinearLayout.HORIZONTAL);
        findPasswordErrorRow.setVisibility(GONE);
        FrameLayout.LayoutParams findPasswordErrorRowLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        findPasswordErrorRowLayoutParams.gravity = Gravity.START | Gravity.TOP;
        // Placed under the password row of step 2's page.
        findPasswordErrorRowLayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(97.0F);
        findPasswordErrorRowLayoutParams.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(510.0F);
        areaCodeBar.addView(findPasswordErrorRow, findPasswordErrorRowLayoutParams);

        // 内嵌一个ImageView
        ImageView phoneErrorIcon = new ImageView(getContext());
        phoneErrorIcon.setImageResource(R.drawable.login_dialogfragment_error);
        LinearLayout.LayoutParams codeErrorTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        codeErrorTextLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        findPasswordErrorRow.addView(phoneErrorIcon, codeErrorTextLayoutParams);
        findPasswordErrorText = new TextView(getContext());
        findPasswordErrorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        findPasswordErrorText.setTextColor(0xff999797);
        findPasswordErrorText.setText(getResources().getString(R.string.phoneNumAlreadyRegistered));
        LinearLayout.LayoutParams errorTextLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        errorTextLayoutParams2.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        errorTextLayoutParams2.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(4.0F);
        findPasswordErrorRow.addView(findPasswordErrorText, errorTextLayoutParams2);


        //忘记密码？
        agreementText = new TextView(getContext());
        // This agreementText is step 2's forgot-password link.
        agreementText.setText(getResources().getString(R.string.login_dialogfragment_find_password));
        agreementText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        agreementText.setTextColor(getResources().getColor(R.color.camera_21_main_color_login));
        agreementText.getPaint().setFakeBoldText(true); //设置文字粗体
        FrameLayout.LayoutParams agreementTextLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        agreementTextLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        agreementTextLayoutParams.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(614.0F);
        areaCodeBar.addView(agreementText, agreementTextLayoutParams);
        // A click asks for a find code, and the reply at step 2 opens step 3.
        agreementText.setOnClickListener(clickListener);
        //忘记密码页面
        findPasswordPage = new FrameLayout(getContext());
        findPasswordPage.setVisibility(GONE);

        // Step 3's page uses the same toPixels(940) height as step 1's page.
        FrameLayout.LayoutParams findPasswordPageLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, cn.garmevio.tianutils.DisplayUtils.toPixels(940.0F));
        findPasswordPageLayoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        headerLayout.addView(findPasswordPage, findPasswordPageLayoutParams);

        //返回按钮
        backIconFind = new ImageView(getContext());
        backIconFind.setImageResource(R.drawable.login_dialogfragment_back);
        backIconFind.setPadding(cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F), 0, 0);
        backIconFind.setOnClickListener(clickListener);
        FrameLayout.LayoutParams backIconFindLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backIconFindLayoutParams.gravity = Gravity.START | Gravity.TOP;
        findPasswordPage.addView(backIconFind, backIconFindLayoutParams);
        addBackWord(findPasswordPage, backIconFind);

        //验证码...
        countdownText = new TextView(getContext());
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        countdownText.setTextColor(0xff999999);
        countdownText.setText(getResources().getString(R.string.login_dialogfragment_vc_sended));
        FrameLayout.LayoutParams countdownTextLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countdownTextLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        countdownTextLayoutParams.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(134.0F);
        findPasswordPage.addView(countdownText, countdownTextLayoutParams);

        areaCodeText = new TextView(getContext());
        areaCodeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        areaCodeText.setTextColor(0xff222222);
        FrameLayout.LayoutParams findAreaCodeTextLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        findAreaCodeTextLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        findAreaCodeTextLayoutParams.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(220.0F);
        findPasswordPage.addView(areaCodeText, findAreaCodeTextLayoutParams);


        codeRow = new LinearLayout(getContext());
        codeRow.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams codeRowLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        codeRowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        codeRowLayoutParams.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(332.0F);
        findPasswordPage.addView(codeRow, codeRowLayoutParams);

        // First of step 3's boxes; backspace never leaves it, since it has no key listener.
        findCode1 = (EditText) inflater.inflate(R.layout.app_layout_edittext, null, false);
        findCode1.setSingleLine();
        findCode1.setBackground(new BitmapDrawable(getResources(), createPlaceholderBitmap()));
        findCode1.setCursorVisible(true);
        findCode1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        findCode1.setTextColor(0xFF222222);
        findCode1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        findCode1.setInputType(InputType.TYPE_CLASS_NUMBER);
        findCode1.setGravity(Gravity.CENTER);
        findCode1.setOnTouchListener(touchListener);
        findCode1.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams digit1LayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        digit1LayoutParams.gravity = Gravity.START | Gravity.TOP;
        codeRow.addView(findCode1, digit1LayoutParams);
        // Each step 3 watcher moves focus forward in the order the change-password click joins the
        // digits.
        findCode1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    findCode1.clearFocus();
                    codeInput.requestFocus();
                }
            }
        });

        codeInput = (EditText) inflater.inflate(R.layout.app_layout_edittext, null, false);
        codeInput.setSingleLine();
        codeInput.setBackground(new BitmapDrawable(getResources(), createPlaceholderBitmap()));
        codeInput.setCursorVisible(true);
        codeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        codeInput.setTextColor(0xFF222222);
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setGravity(Gravity.CENTER);
        codeInput.setOnTouchListener(touchListener);
        codeInput.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams digit2LayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        digit2LayoutParams.gravity = Gravity.START | Gravity.TOP;
        digit2LayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F);
        codeRow.addView(codeInput, digit2LayoutParams);

        codeInput.setOnKeyListener(keyListener);
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    codeInput.clearFocus();
                    codeField.requestFocus();
                }
            }
        });

        codeField = (EditText) inflater.inflate(R.layout.app_layout_edittext, null, false);
        codeField.setSingleLine();
        codeField.setBackground(new BitmapDrawable(getResources(), createPlaceholderBitmap()));
        codeField.setCursorVisible(true);
        codeField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        codeField.setTextColor(0xFF222222);
        codeField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        codeField.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeField.setGravity(Gravity.CENTER);
        codeField.setOnTouchListener(touchListener);
        codeField.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams digit3LayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        digit3LayoutParams.gravity = Gravity.START | Gravity.TOP;
        digit3LayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F);
        codeRow.addView(codeField, digit3LayoutParams);
        codeField.setOnKeyListener(keyListener);
        codeField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    codeField.clearFocus();
                    confirmPasswordEdit.requestFocus();
                }
            }
        });

        confirmPasswordEdit = (EditText) inflater.inflate(R.layout.app_layout_edittext, null, false);
        confirmPasswordEdit.setSingleLine();
        confirmPasswordEdit.setBackground(new BitmapDrawable(getResources(), createPlaceholderBitmap()));
        confirmPasswordEdit.setCursorVisible(true);
        confirmPasswordEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        confirmPasswordEdit.setTextColor(0xFF222222);
        confirmPasswordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        confirmPasswordEdit.setGravity(Gravity.CENTER);
        confirmPasswordEdit.setOnTouchListener(touchListener);
        confirmPasswordEdit.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams digit4LayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        digit4LayoutParams.gravity = Gravity.START | Gravity.TOP;
        digit4LayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F);
        codeRow.addView(confirmPasswordEdit, digit4LayoutParams);

        confirmPasswordEdit.setOnKeyListener(keyListener);
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    confirmPasswordEdit.clearFocus();
                    addressInput.requestFocus();
                }
            }
        });

        addressInput = (EditText) inflater.inflate(R.layout.app_layout_edittext, null, false);
        addressInput.setSingleLine();
        addressInput.setBackground(new BitmapDrawable(getResources(), createPlaceholderBitmap()));
        addressInput.setCursorVisible(true);
        addressInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        addressInput.setTextColor(0xFF222222);
        addressInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        addressInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        addressInput.setGravity(Gravity.CENTER);
        addressInput.setOnTouchListener(touchListener);
        addressInput.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams digit5LayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        digit5LayoutParams.gravity = Gravity.START | Gravity.TOP;
        digit5LayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F);
        codeRow.addView(addressInput, digit5LayoutParams);

        addressInput.setOnKeyListener(keyListener);
        addressInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    addressInput.clearFocus();
                    confirmInput.requestFocus();
                }
            }
        });

        confirmInput = (EditText) inflater.inflate(R.layout.app_layout_edittext, null, false);
        confirmInput.setSingleLine();
        confirmInput.setBackground(new BitmapDrawable(getResources(), createPlaceholderBitmap()));
        confirmInput.setCursorVisible(true);
        confirmInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        confirmInput.setTextColor(0xFF222222);
        confirmInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        confirmInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        confirmInput.setGravity(Gravity.CENTER);
        confirmInput.setOnTouchListener(touchListener);
        confirmInput.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams digit6LayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        digit6LayoutParams.gravity = Gravity.START | Gravity.TOP;
        digit6LayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F);
        codeRow.addView(confirmInput, digit6LayoutParams);

        // The last step 3 box has a key listener but no watcher, so focus stays there after the
        // sixth digit.
        confirmInput.setOnKeyListener(keyListener);

        helpLinkA = new TextView(getContext());
        helpLinkA.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Starts with the plain resend text and reserves the width of the longest countdown text.
        updateResendText(helpLinkA, 0);
        helpLinkA.setMinWidth((int) Math.ceil(helpLinkA.getPaint().measureText(getResources().getString(R.string.login_dialogfragment_vc_resend) + " (59s)")));
        helpLinkA.setGravity(Gravity.CENTER_HORIZONTAL);
        helpLinkA.setOnClickListener(clickListener);
        FrameLayout.LayoutParams helpLinkALayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        helpLinkALayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        helpLinkALayoutParams.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(514.0F);
        findPasswordPage.addView(helpLinkA, helpLinkALayoutParams);


        LinearLayout registerRow2 = new LinearLayout(getContext());
        registerRow2.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams registerBarLayoutParams2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        registerBarLayoutParams2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        registerBarLayoutParams2.bottomMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(108.0F);
        findPasswordPage.addView(registerRow2, registerBarLayoutParams2);

        LinearLayout registerInputRow2 = new LinearLayout(getContext());
        registerInputRow2.setOrientation(LinearLayout.HORIZONTAL);
        registerInputRow2.setBackground(new BitmapDrawable(getResources(), createRoundRectBitmap(cn.garmevio.tianutils.DisplayUtils.toPixels(70.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(766.0F), 0xfff0f0f0)));
        LinearLayout.LayoutParams registerInputRow2LayoutParams = new LinearLayout.LayoutParams(formContentWidth, cn.garmevio.tianutils.DisplayUtils.toPixels(140.0F));
        registerInputRow2LayoutParams.gravity = Gravity.START | Gravity.TOP;
        registerRow2.addView(registerInputRow2, registerInputRow2LayoutParams);

        inviteCodeField = createPasswordEditText(getContext().getResources().getString(R.string.login_dialogfragment_reset_password), new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    if (eyeIcon.getVisibility() != VISIBLE) {
                        eyeIcon.setVisibility(VISIBLE);
                    }
                } else if (eyeIcon.getVisibility() != GONE) {
                    eyeIcon.setVisibility(GONE);
                }
            }
        });
        inviteCodeField.setOnTouchListener(touchListener);
        inviteCodeField.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams accountEditTextLayoutParams5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        accountEditTextLayoutParams5.gravity = Gravity.START | Gravity.TOP;
        accountEditTextLayoutParams5.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(74.0F);
        accountEditTextLayoutParams5.weight = 1;
        registerInputRow2.addView(inviteCodeField, accountEditTextLayoutParams5);

        eyeIcon = new ImageView(getContext());
        eyeIcon.setImageResource(R.drawable.login_dialogfragment_password_show);

        eyeIcon.setOnClickListener(clickListener);
        LinearLayout.LayoutParams captchaImageLayoutParams7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        captchaImageLayoutParams7.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        captchaImageLayoutParams7.rightMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(62.0F);
        captchaImageLayoutParams7.weight = 0;
        registerInputRow2.addView(eyeIcon, captchaImageLayoutParams7);

        changePasswordButton = new LoadingButton(getContext());
        changePasswordButton.setImages(
                createRoundRectBitmap(cn.garmevio.tianutils.DisplayUtils.toPixels(66.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(206.0F), 0xffB8A5F2),
                BitmapScaler.decodeScaled(getContext(), R.drawable.login_dialogfragment_next, 0, -1.0F, -1, -1, Bitmap.Config.ARGB_8888),
                BitmapScaler.decodeScaled(getContext(), R.drawable.login_dialogfragment_loading, 0, -1.0F, -1, -1, Bitmap.Config.ARGB_8888)
        );
        changePasswordButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams registerButtonLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        registerButtonLayoutParams2.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        registerButtonLayoutParams2.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(28.0F);
        registerRow2.addView(changePasswordButton, registerButtonLayoutParams2);

        changePasswordPanel = new LinearLayout(getContext());
        changePasswordPanel.setOrientation(LinearLayout.HORIZONTAL);
        changePasswordPanel.setVisibility(GONE);
        FrameLayout.LayoutParams changePasswordPanelLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        changePasswordPanelLayoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        changePasswordPanelLayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(95.0F);
        changePasswordPanelLayoutParams.bottomMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(22.0F);
        findPasswordPage.addView(changePasswordPanel, changePasswordPanelLayoutParams);
        // 内嵌一个ImageView
        ImageView phoneErrorIcon4 = new ImageView(getContext());
        phoneErrorIcon4.setImageResource(R.drawable.login_dialogfragment_error);
        LinearLayout.LayoutParams phoneErrorIconLayoutParams4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        phoneErrorIconLayoutParams4.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        changePasswordPanel.addView(phoneErrorIcon4, phoneErrorIconLayoutParams4);
        changePasswordFailText = new TextView(getContext());
        changePasswordFailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        changePasswordFailText.setTextColor(0xff999797);
        changePasswordFailText.setText(getResources().getString(R.string.phoneNumAlreadyRegistered));
        LinearLayout.LayoutParams phoneErrorIconLayoutParams5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        phoneErrorIconLayoutParams5.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        phoneErrorIconLayoutParams5.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(4.0F);
        changePasswordPanel.addView(changePasswordFailText, phoneErrorIconLayoutParams5);

        // Cancels one drawing pass: returning false skips the current frame, and the listener
        // removes itself first, so later frames draw normally.
        loginMainPage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                loginMainPage.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });


    }

    // 辅助方法：设置所有输入框的可聚焦状态
    private void setFieldsFocusable(boolean focusable) {
        // Blocks typing and focus in the code, password and keyboard-side phone fields while
        // requests and transitions run.
        bindPhoneEdit.setFocusable(focusable); bindPhoneEdit.setFocusableInTouchMode(focusable);
        captchaInput.setFocusable(focusable); captchaInput.setFocusableInTouchMode(focusable);
        phoneCodeInput.setFocusable(focusable); phoneCodeInput.setFocusableInTouchMode(focusable);
        emailEdit.setFocusable(focusable); emailEdit.setFocusableInTouchMode(focusable);
        captchaEdit.setFocusable(focusable); captchaEdit.setFocusableInTouchMode(focusable);
        oldPasswordEdit.setFocusable(focusable); oldPasswordEdit.setFocusableInTouchMode(focusable);
        birthdayEdit.setFocusable(focusable); birthdayEdit.setFocusableInTouchMode(focusable);
        codeInputField.setFocusable(focusable); codeInputField.setFocusableInTouchMode(focusable);


        codeInput2.setFocusable(focusable); codeInput2.setFocusableInTouchMode(focusable);
        findCode1.setFocusable(focusable); findCode1.setFocusableInTouchMode(focusable);
        codeInput.setFocusable(focusable); codeInput.setFocusableInTouchMode(focusable);
        codeField.setFocusable(focusable); codeField.setFocusableInTouchMode(focusable);
        addressInput.setFocusable(focusable); addressInput.setFocusableInTouchMode(focusable);
        confirmInput.setFocusable(focusable); confirmInput.setFocusableInTouchMode(focusable);
        inviteCodeField.setFocusable(focusable); inviteCodeField.setFocusableInTouchMode(focusable);
        confirmPasswordEdit.setFocusable(focusable); confirmPasswordEdit.setFocusableInTouchMode(focusable);
    }

    /**
     * Called every 4 s. It advances one page only when idle and on a page from index 1 to size
     * minus 2; a padding page is handled by the scroll-state listener. Example: three banners
     * padded to five advance from 1, 2 and 3, and index 4 jumps back to 1 when idle.
     */
    private void refreshBannerOrNext() {
        // 引导页未到最后一页时先翻到下一页
        if (bannerPager != null && bannerList2 != null && bannerState == 0) {
            if (bannerIndex > 0 && bannerIndex < bannerList2.size() - 1) {
                bannerPager.setCurrentItem(bannerIndex + 1, true);
            }
        }
        scheduleBannerSlide();
    }

    /**
     * Finishes through the site with the two values, which in the loginInBackground flow are the
     * access token and then the user id. Either value null closes the page instead.
     */
    private void bindSocialAccount(final String unionId, final String openId) {
        if (unionId == null || openId == null) {
            handleBack();
            return;
        }
        Context context = getContext();
        if (site != null) {
            site.finishLogin(context, unionId, openId);
        }
    }

    /**
     * Needs accountSession, which the click handler creates just before. Shows the binding
     * progress, registers loginListener and starts the authorization; onPageShow can finish it
     * later through entrySource.
     */
    private void startBinding() {
        Resources resources = getResources();
        String hint = resources.getString(com.elnenor.camera21.R.string.inBinding);
        accountSession.showProgress(hint);
        accountSession.setLoginListener(loginListener);
        accountSession.authorizeWechat();
    }

    /**
     * Completion of the switch from 0 to 3: unlocks, commits step 3 and focuses the first code
     * box.
     */
    private void showVerifyCodeInput() {
        inputLocked = false; setFieldsFocusable(true); currentStep = 3;
        focusAndShowKeyboard(findCode1);
    }

    /**
     * Scales the bitmap to the screen width, keeping its aspect ratio, and returns a new bitmap
     * with its top corners rounded by 24 dp and a square bottom. Returns null for a null or
     * recycled input or a failed scale. Static so RoundTransform can call it.
     */
    private static Bitmap cropTopRoundedBitmap(Bitmap src) {
        if (src == null || src.isRecycled()) return null;
        // 图片等比缩放为宽度与屏幕宽相同
        int height = (int) ((float) src.getHeight() * DisplayUtils.screenWidth / src.getWidth());
        // Example: 1080×650 on a 720 px wide screen gives 720×433.
        Bitmap scaled = BitmapScaler.createScaledBitmap(src, 0, 0, 256, DisplayUtils.screenWidth, height,
                Bitmap.Config.ARGB_8888);
        if(scaled == null || scaled.isRecycled()) return null;

        // 创建圆角矩形用于创建圆角裁剪 mask
        Bitmap rounded = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the rounded rectangle as a mask, then draws the image with SRC_IN, so only pixels
        // inside the mask remain.
        Canvas c = new Canvas(rounded);
        c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, scaled.getWidth(), scaled.getHeight());
        c.drawRoundRect(rect, DisplayUtils.dpToPx(24), DisplayUtils.dpToPx(24), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(scaled, null, rect, paint);
        // 切出图片下半部分（不带圆角）
        Bitmap bottomHalf = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight()/2, Bitmap.Config.ARGB_8888);
        // Drawing at half the height minus the full height shifts the image up, so its bottom half
        // lands in this bitmap. For height 433 the half is 216 and the offset −217.
        Canvas bc = new Canvas(bottomHalf);
        bc.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        bc.drawBitmap(scaled, 0, bottomHalf.getHeight()-scaled.getHeight(), null);
        // 用不带圆角的下半部分盖住圆角图的下半部分，只保留顶部圆角
        Bitmap cropped = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cc = new Canvas(cropped);
        cc.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The square-cornered bottom half covers the rounded one, leaving rounding only at the
        // top.
        cc.drawBitmap(rounded, 0, 0, null);
        cc.drawBitmap(bottomHalf, 0, cropped.getHeight()-bottomHalf.getHeight(), null);
        // The two intermediate bitmaps are recycled once copied into the result.
        rounded.recycle(); bottomHalf.recycle(); return cropped;
    }

    // 高度为圆角半径两倍的圆角矩形
    private Bitmap createRoundRectBitmap(int radius, int width, int color) {
        // A zero radius or width returns null.
        if (radius == 0 || width == 0) return null;
        // A height of twice the radius makes the ends full semicircles: radius 33 and width 206
        // give a 206×66 pill.
        int height = radius * 2;
        float r = radius;
        float[] radii = new float[]{r, r, r, r, r, r, r, r};

        Bitmap bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bg);

        Path pathTarget = new Path();
        pathTarget.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);

        paint.setColor(color);
        canvas.drawPath(pathTarget, paint);
        return bg;
    }

    /**
     * Completion of the switch from 1 to 0: unlocks and commits step 0 without focusing a field.
     */
    private void showMainInput() {
        inputLocked = false; setFieldsFocusable(true); currentStep = 0;
    }

    /** The word beside a page's back button, at its top left: a tap on it acts as on the button. */
    private void addBackWord(FrameLayout page, ImageView back) {
        TextView word = com.elnenor.view.IconWord.of(back, R.string.login_dialogfragment_back_word);
        word.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        word.setTextColor(0xff222222);
        word.setBackgroundColor(0xffffffff); // the page's white panel
        word.setGravity(Gravity.CENTER_VERTICAL);
        word.setMinHeight(back.getDrawable().getIntrinsicHeight()); // beside the icon, as tall as its text needs
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.START | Gravity.TOP;
        // Aligned with the top of the icon, which starts after the button's top padding.
        lp.topMargin = back.getPaddingTop();
        // The word starts toPixels(12) right of the icon: left padding plus icon width plus that
        // gap.
        lp.leftMargin = back.getPaddingLeft() + back.getDrawable().getIntrinsicWidth() + cn.garmevio.tianutils.DisplayUtils.toPixels(12.0F);
        page.addView(word, lp);
    }

    private Bitmap createPlaceholderBitmap() {
        // A square 126 units wide in the 1080 design, one per digit box.
        int size = DimensionScaler.fitHeight1080(126);
        Bitmap placeholder = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        placeholder.eraseColor(0xFFE1E1E1);
        Canvas canvas = new Canvas(placeholder);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint iconPaint = new Paint();
        iconPaint.setColor(0xFFF0F0F0);
        iconPaint.setStyle(Paint.Style.FILL);
        // Centres a 122 square in the 126 bitmap, both of the 1080 px wide design as the page's
        // direct-login button, so six boxes and their five gaps fit across the screen. On a
        // 1080 px screen that leaves a 2px border of the outer colour on each side.
        int padding = (placeholder.getWidth() - DimensionScaler.fitHeight1080(122)) / 2;
        Rect iconRect = new Rect(padding, padding, padding + DimensionScaler.fitHeight1080(122), padding + DimensionScaler.fitHeight1080(122));
        canvas.drawRect(iconRect, iconPaint);
        return placeholder;
    }

    /**
     * Each call lays a new full-screen picker over the page. A chosen code replaces countryCode
     * and both area code labels only at step 0; a null code or another step just closes the
     * picker.
     */
    private void addCountryPicker() {
        if (rootContainer != null) {
            countryCodePage = new ChooseCountryAreaCodePage(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.START | Gravity.TOP;
            rootContainer.addView(countryCodePage, params);

            countryCodePage.setCountryAreaCodeListener(new ChooseCountryAreaCodePage.CountryAreaCodeListener() {
                @Override
                public void onCountrySelected(String countryName, String areaCode) {
                    removeChooseCountryPage();
                    if (areaCode == null) {
                        return;
                    }
                    if (currentStep != 0) {
                        return;
                    }
                    countryCode = areaCode;
                    accountCodeText.setText("+" + areaCode);
                    bindAreaCodeText.setText("+" + areaCode);
                }
            });
        }
    }

    /**
     * Completion of the switch from 1 to 2: shows step 2 with the current number, hides its error
     * row and slides it in by 50 dp with a fade.
     */
    private void showAreaCodeBar() {
        areaCodeBar.setVisibility(VISIBLE);
        findPasswordErrorRow.setVisibility(GONE);
        areaCodeLabel.setText("+" + countryCode + " " + countryName);
        ViewAnimHelper.slideInWithFade(areaCodeBar, true, DisplayUtils.dpToPx(50), 0, 200, 0);

    }

    /**
     * Opens the URL in a CommonWebViewPage laid over the page, passing it under "key_show_url".
     */
    private void showWebPage(String url) {
        if (rootContainer != null) {
            webPage = new CommonWebViewPage(getContext(), new ActionHandler());

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.START | Gravity.TOP;
            rootContainer.addView(webPage, params);

            HashMap<String, Object> pageParams = new HashMap<>();
            pageParams.put("key_show_url", url);
            webPage.onEnter(pageParams);
        }
    }

    /**
     * Step 4's check: warns with a toast while agreeChecked is false.
     */
    private void checkProtocolAgreed() {
        if(!agreeChecked){
            String tip = getContext().getString(R.string.login_dialogfragment_not_agree_protocol);
            ToastUtils.show(getContext(), tip);
        }
    }

    private void showPasswordInput() {
        inputLocked = false; setFieldsFocusable(true); currentStep = 2;
        focusAndShowKeyboard(codeInput2);
    }

    /*request userinfo*/
    private void requestUserInfo(long uid,String token) {
        // A zero id or an empty token sends nothing.
        if (uid == 0 || TextUtils.isEmpty(token)) {
            return;
        }
        String param = RequestParam.getUserInfoParam(uid, token);
        HttpRequest.getInstance().postRequest(LoginConstant.GET_USER_INFO_URL, param, loginCallback,
                "get_user_info");
    }

    /**
     * Reports the login to the server. Its reply tag matches no branch of loginCallback, so the
     * outcome is not acted on. A non-numeric id throws inside the try and is only logged.
     */
    private void requestLoginAction(String userId, String repeatToken) {
        try {
            String param = RequestParam.openAppRecord(Long.parseLong(userId), repeatToken, "false");
            HttpRequest.getInstance().postRequest(LoginConstant.USER_LOGIN_ACTION, param, loginCallback,
                    "user_login_action");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Completion of the switch from 2 to 0: unlocks and commits step 0.
     */
    private void resetInputState() {
        inputLocked = false; setFieldsFocusable(true); currentStep = 0;
    }

    /**
     * 0 or below shows the plain bold resend text in the accent colour; a positive count shows
     * grey text with the seconds, for example 42 gives the resend text followed by " (42s)".
     */
    private void updateResendText(TextView targetView, int seconds) {
        if (targetView == null) return;
        if (seconds <= 0) {
            targetView.setText(R.string.login_dialogfragment_vc_resend);
            targetView.setTextColor(0xFFB8A5F2);
            targetView.getPaint().setFakeBoldText(true);
        } else {
            String resendText = getResources().getString(R.string.login_dialogfragment_vc_resend) + " (" + seconds + "s)";
            targetView.setText(resendText);
            // 灰色字体
            int grayColor = 0xff999999;
            targetView.setTextColor(grayColor);
            targetView.getPaint().setFakeBoldText(false);
        }
    }

    /**
     * Focuses the field. If the keyboard is hidden, it also shows the spacer, moves the cursor to
     * the end and toggles the soft input. Toggling flips the keyboard's state, so this relies on
     * isKeyboardShown being true while the keyboard is up.
     */
    private void focusAndShowKeyboard(EditText field) {
        if (field == null) return;
        field.requestFocus();

        if (isKeyboardShown) {
            return;
        }

        headerSpacer.setVisibility(View.VISIBLE);
        field.setSelection(field.getText().length());
        InputMethodManager imm = (InputMethodManager) field.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Completion of the switch from 2 to 3: hides step 3's error row, fills the number and slides
     * the page in by 50 dp.
     */
    private void showAreaCodeBarWithAnim() {
        changePasswordPanel.setVisibility(GONE);
        areaCodeText.setText("+" + countryCode + " " + countryName);
        findPasswordPage.setVisibility(VISIBLE);
        ViewAnimHelper.slideInWithFade(findPasswordPage, true, DisplayUtils.dpToPx(50), 0, 200, 0);
    }

    /**
     * Starts the 60-second resend countdown unless one is running. countdownThread is assigned
     * before start, so runCountdown sees itself as the current thread.
     */
    private void startBackgroundLoad2() {
        if (backgroundLoading){return;}
        backgroundLoading = true;
        countdownThread = new Thread(this::runCountdown);
        countdownThread.start();
    }

    /**
     * Shows the same text in both step 0 error rows in place of the agreement rows, shakes the row
     * on the visible panel, and restores the agreement rows 3 s later. Null or empty text does
     * nothing.
     */
    private void showTip(String tipText) {
        if (tipText != null && tipText.length() > 0) {
            protocolRow.setVisibility(GONE);
            bindProtocolRow.setVisibility(GONE);
            phoneErrorText.setText(tipText);
            bindErrorText.setText(tipText);
            phoneErrorRow.setVisibility(VISIBLE);
            bindErrorRow.setVisibility(VISIBLE);
            if(isKeyboardShown){
                fadeInView(bindErrorRow);
            }else {
                fadeInView(phoneErrorRow);
            }
            if(uiHandler != null){
                uiHandler.postDelayed(this::showQrPanels,3000);
            }
        }
    }

    /**
     * Completion of the switch from 2 to 3: unlocks, commits step 3 and focuses the first code
     * box.
     */
    private void showVerifyCodeInputAgain() {
        inputLocked = false; setFieldsFocusable(true); currentStep = 3;
        focusAndShowKeyboard(findCode1);
    }

    /**
     * Back navigation for the back buttons and onBack. Step 0 closes the page, step 1 asks in a
     * dialog, steps 2 and 4 go to step 0, and step 3 returns to where the find flow started.
     */
    private void handleBackStep() {
        switch (currentStep) {
            case 0:
                showToastLong(R.string.登录注册_登录注册_登录首页);
                handleBack();
                break;
            case 1:
                if (exitDialog == null) {
                    exitDialog = AlbumTipDialog.obtain(getContext(), 8);
                    exitDialog.setTipText(getContext().getString(R.string.login_dialogfragment_exit_register_title));
                    exitDialog.setTipTextSize(14);
                    exitDialog.setCancelText(getContext().getString(R.string.login_dialogfragment_exit_register_cancel));
                    exitDialog.setCancelTextSize(12);
                    exitDialog.setConfirmText(getContext().getString(R.string.login_dialogfragment_exit_register_ok));
                    exitDialog.setConfirmTextSize(12);
                    exitDialog.setListener(new AlbumTipDialog.TipDialogListener() {
                        @Override
                        public void onCancel(AlbumTipDialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // The dialog's cancel action leaves registration for step 0; confirm
                            // only dismisses it and stays at step 1.
                            switchLoginStep(0);
                        }

                        @Override
                        public void onConfirm(AlbumTipDialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
                exitDialog.show();
                break;
            case 2:
                switchLoginStep(0);
                break;
            case 3:
                if (fromFindFlow) {
                    switchLoginStep(0);
                } else {
                    switchLoginStep(2);
                }
                break;
            case 4:
                switchLoginStep(0);
                break;
        }
    }

    /*banner cache*/
    public static void preloadBanners(final Context context) {
        // Starts at most one banner load per process while bannerList is null. A null result
        // leaves bannerLoadStarted set, so no further load starts.
        if (context == null) return;
        if (bannerList != null) return;
        if (bannerLoadStarted) return;
        bannerLoadStarted = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                bannerList = AliyunApi.getRegisterBanners(context);
            }
        }).start();
    }

    /**
     * Completion of the switch from 3 to 2: shows step 2, hides its error row and slides it in
     * with the negated 50 dp offset.
     */
    private void hideAreaCodeBar() {
        findPasswordErrorRow.setVisibility(GONE);
        areaCodeBar.setVisibility(VISIBLE);
        ViewAnimHelper.slideInWithFade(areaCodeBar, true, -DisplayUtils.dpToPx(50), 0, 200, 0);
    }

    /**
     * Blocks taps and step switches, then builds the banner page 200 ms later.
     */
    private void getBannerList() {
        bannerRequested = true;
        if(uiHandler != null){
            uiHandler.postDelayed(this::showBannerPage, 200);
        }
    }

    private void showPasswordInputAgain() {
        inputLocked = false; setFieldsFocusable(true); currentStep = 2;
        focusAndShowKeyboard(codeInput2);
    }

    private void resetInputStateAgain() {
        inputLocked = false; setFieldsFocusable(true); currentStep = 0;
    }

    private void showPhoneInput() {
        inputLocked = false; setFieldsFocusable(true); currentStep = 1;
        focusAndShowKeyboard(captchaInput);
    }

    private void showPasswordInputThird() {
        inputLocked = false; setFieldsFocusable(true); currentStep = 2;
        focusAndShowKeyboard(codeInput2);
    }

    private void showAreaCodeBarWithAnimAgain() {
        changePasswordPanel.setVisibility(GONE);
        areaCodeText.setText("+" + countryCode + " " + countryName);
        findPasswordPage.setVisibility(VISIBLE);
        ViewAnimHelper.slideInWithFade(findPasswordPage, true, DisplayUtils.dpToPx(50), 0, 200, 0);
    }

    /**
     * Hides the inline error rows of steps 1, 2 and 3. The null checks let the timer call it
     * before buildLayout has run.
     */
    private void hideAllLayouts() {
        if (registerErrorRow != null) {
            registerErrorRow.setVisibility(GONE);
        }
        if (findPasswordErrorRow != null) {
            findPasswordErrorRow.setVisibility(GONE);
        }
        if (changePasswordPanel != null) {
            changePasswordPanel.setVisibility(GONE);
        }
    }

    private void clearLockState() {
        inputLocked = false;
    }

    // errorText_flag 置位后约 3 秒隐藏所有布局
    private void runHideTimer() {
        // −1 means idle; a positive value is the time left in milliseconds.
        int remaining = -1;
        while (uiHandler != null) {
            // Each new error restarts the 3000 ms wait, so the rows hide 3 s after the last error.
            // Example: errors at 0 s and 2 s hide the rows at about 5 s.
            if (errorText_flag) {
                errorText_flag = false;
                remaining = 3000;
            }

            // After 30 sleeps of 100 ms the count reaches 0 and the hide is posted once.
            if (remaining == 0) {
                if (uiHandler != null) {
                    uiHandler.post(this::hideAllLayouts);
                }
                remaining = -1;
            }

            try {
                Thread.sleep(100);
                if (remaining > 0) {
                    remaining -= 100;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                if (remaining > 0) {
                    remaining -= 100;
                }
            }
        }
    }

    private void finishPage() {
        // Closes the login through the site after handleBack's exit slide.
        if (site != null) {
            site.closeLogin(getContext());
        }
    }

    /**
     * Keeps the looped pager and its dots in step. Each selection maps the padded position to a
     * dot, and reaching idle on a padding page jumps silently to the matching real page.
     */
    protected class MyPageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrollStateChanged(int state)
        {
            // The jump waits for the idle state so that a swipe still in
            // motion is not interrupted.
            bannerState = state;
            // Jump from the padding pages at both ends back to the real ones
            if (bannerList2 != null && bannerPager != null && bannerList2.size() > 1 && state == ViewPager.SCROLL_STATE_IDLE)
            {
                if (bannerIndex == 0)
                {
                    // Index 0 holds a copy of the last real banner, found at size minus 2.
                    bannerPager.setCurrentItem(bannerList2.size() - 2, false);
                }
                else if (bannerIndex == bannerList2.size() - 1)
                {
                    // The last index holds a copy of the first real banner, found at 1.
                    bannerPager.setCurrentItem(1, false);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            bannerIndex = position;
            if (indicatorLayout != null && indicatorLayout.getChildCount() > 1)
            {
                if (bannerList2 != null && bannerList2.size() > 1)
                {
                    // Example with three banners padded to five: position 0 maps to dot 2,
                    // position 4 to dot 0, and positions 1 to 3 to dots 0 to 2.
                    if (position == 0)
                    {
                        position = indicatorLayout.getChildCount() - 1;
                    }
                    else if (position == bannerList2.size() - 1)
                    {
                        position = 0;
                    }
                    else
                    {
                        position = position - 1;
                    }
                }
                // selectedDotIndex holds the index of the highlighted indicator here. selectedDotBitmap
                // marks the selected dot and normalDotBitmap the others.
                if(position==selectedDotIndex) return;
                ((ImageView) indicatorLayout.getChildAt(selectedDotIndex)).setImageBitmap(normalDotBitmap);
                ((ImageView) indicatorLayout.getChildAt(position)).setImageBitmap(selectedDotBitmap);
                selectedDotIndex = position;
            }
        }
    }

    /**
     * Adapter holding one prebuilt ImageView per padded page; instantiateItem only attaches the
     * existing view.
     */
    protected class MyPagerAdapter extends PagerAdapter
    {
        private ArrayList<RegisterBannerInfo> banners;
        private ImageView[] pageViews;

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            if (object instanceof View)
            {
                ((ViewPager) container).removeView((View) object);
            }
        }

        @Override
        public int getCount()
        {
            // The page count is the padded count: the real banners plus two when there is more
            // than one.
            return pageViews.length;
        }

        @Override
        public int getItemPosition(Object object)
        {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Positions outside the array return null without adding a view.
            if(pageViews!=null&&pageViews.length>position) {
                container.addView(pageViews[position]);
                return pageViews[position];
            }
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        private MyPagerAdapter(Context context, ArrayList<RegisterBannerInfo> banners)
        {
            // Keeps the caller's list, not a copy, so the padding below is seen through
            // bannerList2.
            this.banners = banners;
            if (this.banners != null && this.banners.size() > 0)
            {
                int count = this.banners.size();
                // Pad both ends with the opposite banner so paging loops
                if (count > 1)
                {
                    // Example: [A, B, C] becomes [C, A, B, C] and then [C, A, B, C, A]; after the
                    // first insert, index 1 is A.
                    this.banners.add(0, this.banners.get(count - 1));
                    this.banners.add(this.banners.get(1));
                    count += 2;
                }
                pageViews = new ImageView[count];
                // Grey placeholder, cropped like the banners, shown while remote images load.
                Bitmap defBmp = Bitmap.createBitmap(1080, 650, Bitmap.Config.ARGB_8888);
                defBmp.eraseColor(0xffcacaca);
                defBmp = cropTopRoundedBitmap(defBmp);
                // Both heights are the banner's 650:1080 height plus a panel's design height: 540
                // for loginMainPage and 263 for bindPhonePage.
                bannerHeight = (int) (DisplayUtils.screenWidth * 650.0F / 1080.0F + DisplayUtils.scaleSize(540.0F));
                bannerMarginTop = (int) (DisplayUtils.screenWidth * 650.0F / 1080.0F + DisplayUtils.scaleSize(263.0F));
                for (int i = 0; i < count; i++)
                {
                    final ImageView imageView = new ImageView(context);
                    FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    fl.gravity = Gravity.TOP | Gravity.START;
                    imageView.setLayoutParams(fl);
                    pageViews[i] = imageView;
                    // "res1" is the fallback entry from showBannerPage.
                    if (this.banners.get(i).carousel_image != null && this.banners.get(i).carousel_image.equals("res1"))
                    {
                        Bitmap bmp = BitmapScaler.decodeBitmap(getResources(), R.drawable.login_dialogfragment_banner1, null);
                        imageView.setImageBitmap(cropTopRoundedBitmap(bmp));
                    }
                    else
                    {
                        // Remote images are cached on disk as their original data, show the grey
                        // placeholder, skip the fade and are cropped by RoundTransform.
                        Glide.with(getContext())
                                .load(this.banners.get(i).carousel_image)

                                .diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(new BitmapDrawable(getContext().getResources(), defBmp)).dontAnimate().transform(new RoundTransform()).into(imageView);
                    }
                }
            }
        }
    }

    /**
     * Glide transformation that gives remote banners the same top-rounded shape as the bundled
     * one.
     */
    public static class RoundTransform extends BitmapTransformation
    {
        private final String cacheKey = "com.elnenor.sociality.login.GlideRoundTransform";
        /**
         * Fixed bytes fed into Glide's disk cache key, so cached results are tied to this
         * transformation.
         */
        private final byte[] cacheKeyBytes = cacheKey.getBytes(Key.CHARSET);
        RoundTransform(){}
        private Bitmap roundBitmap(BitmapPool pool, Bitmap source)
        {
            if (source == null)
            {
                return null;
            }
            // Draws the source into a pooled or new bitmap of the same size, then crops it; the
            // result is scaled to the screen width, whatever outWidth and outHeight say.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null)
            {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(source, 0, 0, null);
            return cropTopRoundedBitmap(result);
        }
        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight)
        {
            return roundBitmap(pool, toTransform);
        }
        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest)
        {
            messageDigest.update(cacheKeyBytes);
        }
        @Override
        public boolean equals(@Nullable Object obj)
        {
            // All instances compare equal and share one constant hash, consistent with the shared
            // cache key.
            return obj instanceof RoundTransform;
        }
        @Override
        public int hashCode()
        {
            return 121886978;
        }
    }

    /**
     * Tears the page down: hides the keyboard, stops the countdown, releases the keyboard watcher,
     * removes every view, detaches the adapter, recycles the dot bitmaps, releases the third-party
     * helper, dismisses the exit dialog and drops uiHandler. Only onEnter builds the page again.
     */
    @Override
    public void onPagePause()
    {
        AccountHelper.hideKeyboard(getContext());
        // The countdown loop ends at its next check.
        backgroundLoading = false;
        if (keyboardHelper != null)
        {
            keyboardHelper.release();
            keyboardHelper = null;
        }
        if (rootContainer != null)
        {
            // Removes the overlays as well, since they are children of the same root.
            rootContainer.removeAllViews();
        }
        if (bannerPager != null)
        {
            bannerPager.setAdapter(null);
            bannerPager.addOnPageChangeListener(null);

            bannerAdapter = null;
        }
        if (selectedDotBitmap != null && !selectedDotBitmap.isRecycled())
        {

            selectedDotBitmap.recycle();

            selectedDotBitmap = null;
        }
        if (normalDotBitmap != null && !normalDotBitmap.isRecycled())
        {

            normalDotBitmap.recycle();

            normalDotBitmap = null;
        }

        if (roundedBackground != null)
        {
            roundedBackground.setHeightChangeCompleteListener(null);
        }
        if (accountSession != null)
        {
            if (accountSession.isProgressShowing())
            {
                accountSession.dismissProgress();
            }
            accountSession.release();
            accountSession = null;
        }
        if (exitDialog != null)
        {
            if (exitDialog.isShowing())
            {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
        // A set dialog is not expected here
        if(dialog!=null){
            throw null;
        }
        // Nulling the handler stops the hide timer and banner auto-advance and makes later posts
        // skip.
        uiHandler = null;
        avatarBitmap3=null;
        System.gc();
        super.onPagePause();
    }

    /** Back from WeChat (WXEntryActivity left the auth code): the sign-in goes on as on a show. */
    @Override
    public void onPageResume()
    {
        if (entrySource != null && entrySource.length() > 0)
            onPageShow();
        super.onPageResume();
    }

    @Override
    public void onPageShow()
    {
        // True when this show continues a third-party login with an auth code.
        boolean isThirdPartyLogin = false;
        if (accountSession != null && entrySource != null && entrySource
                .length() > 0)
        {
            accountSession.loginWithAuthCode(entrySource);
            isThirdPartyLogin = true;
        }
        if (!isThirdPartyLogin)
        {
            // Without an auth code, a progress left by an abandoned third-party attempt is
            // dismissed.
            if (accountSession != null && accountSession.isProgressShowing())
            {
                accountSession.dismissProgress();
            }
        }
        // The code is used at most once.
        entrySource = null;
        super.onPageShow();
    }

    @Override
    public void onEnter(HashMap<String, Object> params)
    {

        // A valid background bitmap becomes the page background and is kept for the profile
        // editor; otherwise the default blurred resource is used.
        if (params != null && params.containsKey("background")){
            avatarBitmap3=(Bitmap) params.get("background");
            if(avatarBitmap3 != null&&!avatarBitmap3.isRecycled()) {
                setBackground(new BitmapDrawable(getResources(), avatarBitmap3));
                // Both paths then schedule the banner page and start the hide timer.
                getBannerList();
                startBackgroundLoad();
                return;
            }
        }
        setBackgroundResource(R.drawable.gaosi_default_bgk);
        getBannerList();
        startBackgroundLoad();
    }

    @Override
    public void onBack()
    {
        // Presses within 800 ms of the last one are ignored.
        if (this.isPrivacyAccepted)
        {
            return;
        }
        isPrivacyAccepted = true;
        if (uiHandler != null)
        {
            uiHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    clearLoadingFlag();
                }
            }, 800);
        }
        // Cleared before anything else, so the next focusAndShowKeyboard toggles the keyboard
        // again.
        isKeyboardShown = false;
        // Back does nothing while a request, transition or banner build is pending.
        if (inputLocked || bannerRequested)
        {
            return;
        }
        // Overlays close first, the picker before the web page.
        if (countryCodePage != null)
        {
            removeChooseCountryPage();
            return;
        }
        if (webPage != null)
        {
            removeWebViewPage();
            return;
        }
        // Step 1 asks before leaving, with the same dialog as handleBackStep; other steps go
        // straight to handleBackStep.
        if (currentStep == 1)
        {
            if (exitDialog == null)
            {
                exitDialog = AlbumTipDialog.obtain(getContext(), 8);
                exitDialog.setTipText(getContext().getString(R.string.login_dialogfragment_exit_register_title));
                exitDialog.setTipTextSize(14);
                exitDialog.setCancelText(getContext().getString(R.string.login_dialogfragment_exit_register_cancel));
                exitDialog.setCancelTextSize(12);
                exitDialog.setConfirmText(getContext().getString(R.string.login_dialogfragment_exit_register_ok));
                exitDialog.setConfirmTextSize(12);
                exitDialog.setListener(new AlbumTipDialog.TipDialogListener()
                {
                    @Override
                    public void onCancel(AlbumTipDialog tipDlg)
                    {
                        if (tipDlg != null && tipDlg.isShowing())
                        {
                            tipDlg.dismiss();
                        }
                        switchLoginStep(0);
                    }

                    @Override
                    public void onConfirm(AlbumTipDialog dialog)
                    {
                        if (dialog != null && dialog.isShowing())
                        {
                            dialog.dismiss();
                        }
                    }
                });
            }
            exitDialog.show();
            return;
        }
        handleBackStep();
    }
    /**
     * Protected hook for the step 4 outcome: handleLoginResult passes true on success, and the
     * failure paths pass false.
     */
    protected void setMobilLoginState(boolean bSuccess){
        // A set dialog is not expected here
        if(dialog!=null) throw null;
    }

    /**
     * Button with a pill background, a centred icon and a word at the bottom; while loading, the
     * icon changes to the spinner bitmap and rotates. setImages must run before startLoading or
     * stopLoading, since it creates the icon view.
     */
    public class LoadingButton extends FrameLayout
    {
        private Bitmap normalBitmap;
        private Bitmap loadingBitmap;
        private ImageView imageView;
        private boolean loading = false;

        public LoadingButton(@NonNull Context context)
        {
            super(context);
        }

        public void setImages(Bitmap bg, Bitmap normalBitmap, Bitmap loadingBitmap)
        {
            this.setBackground(new BitmapDrawable(getResources(), bg));
            this.normalBitmap = normalBitmap;
            this.loadingBitmap = loadingBitmap;
            imageView = new ImageView(getContext());
            imageView.setImageBitmap(normalBitmap);
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            fl.gravity = Gravity.CENTER;
            addView(imageView, fl);
            TextView word = new TextView(getContext()); // the arrow's word, inside the button
            word.setText(R.string.login_dialogfragment_next_word);
            word.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            word.setTextColor(0xff222222);
            FrameLayout.LayoutParams wl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            wl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            addView(word, wl);
        }

        public void startLoading()
        {
            // Repeated starts are ignored, so the animation is not restarted mid-turn.
            if (loading)
            {
                return;
            }
            loading = true;
            imageView.setImageBitmap(loadingBitmap);
            // Rotates about the icon's own centre once per second and repeats until stopLoading
            // clears the animation.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            imageView.startAnimation(rotateAnimation);
        }

        public void stopLoading()
        {
            // Stopping a button that is not loading does nothing.
            if (!loading)
            {
                return;
            }
            loading = false;
            imageView.clearAnimation();
            imageView.setImageBitmap(normalBitmap);
        }
    }
}
