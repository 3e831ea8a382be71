/*
 * Builds a phone-binding screen entirely in code and drives it through two server requests:
 * sending an SMS code and checking it. Text watchers on the phone and code fields keep the next
 * button enabled only while both are non-empty. The get-code button validates the number and posts
 * the send request, and the next button validates everything and posts the check request. Both
 * requests share one callback that branches on a tag string; a successful check hands the phone,
 * area code and code to `site.onNext`. The country picker and phone-exist dialog are overlays
 * added on top of this page and removed by `onBack` or `onClick`.
 */
package com.elnenor.sociality.bindPhone;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.framework.BaseSite;

import com.elnenor.account.customview.FCClearEditText;
import com.elnenor.account.sites.ForgetPasswordSite;
import com.elnenor.account.util.AccountHelper;
import com.elnenor.account.util.ValidationUtils;
import com.elnenor.album.storage.ScreenshotHelper;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.camera21.R;
import com.elnenor.framework.IPageImpl;
import com.elnenor.image.ImageBlur;
import com.elnenor.account.ChooseCountryAreaCodePage;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ToastUtils;
import cn.garmevio.tianutils.DisplayUtils;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

/**
 * 绑定手机页面
 */
public class SocialBindPhonePage extends IPageImpl<ForgetPasswordSite> implements View.OnClickListener {
    /**
     * Kept alongside `getContext()` for strings, toasts, network checks and keyboard hiding.
     * `showPhoneExistDialog` casts it to `Activity`, so the page must be built with an `Activity`
     * context or that cast throws `ClassCastException`.
     */
    private Context context;
    private ImageView backButton;
    private FCClearEditText phoneEdit;
    private EditText checkCodeEdit;
    private Button getCodeButton;
    /**
     * Created in `initViews` around `getCodeButton`. `requestVerifyCode` calls `onRequestStart()`
     * before posting, success calls `start()`, and any send failure calls `cancel()` then
     * `reset()`.
     */
    private VerifyCodeCountDown countdownTimer;
    private ImageView agreeCheck;
    private ImageView loadingIcon;
    private TextView nextText;
    /**
     * Created lazily on the first `showLoading` and reused after that; `hideLoading` null-checks
     * it, so hiding works before any loading was shown.
     */
    private ObjectAnimator loadingAnimator;
    private ImageView nextButton;
    private FrameLayout phoneExistDialog;
    private FrameLayout knowButton;
    /**
     * Cached pill images for the next button's two states, built on demand and recycled in
     * `onPagePause`; the enable and disable methods rebuild a bitmap when it is null or recycled.
     */
    private Bitmap enabledBitmap;
    private Bitmap disabledBitmap;

    /**
     * The default must agree with the "+86" label set in `initViews`. It is passed to phone
     * validation and to both SMS requests, and it is replaced only through `onCountryChosen`.
     */
    private String areaCode = "86";
    /**
     * Mirrors whether the phone field holds any text, set by its text watcher; together with
     * `hasCode` it decides the next button's state in `updateNextButton`.
     */
    private boolean hasPhone;
    private boolean hasCode;
    /**
     * Set from the trimmed fields in `submitBind` just before the check request, then read back in
     * the success callback. What is forwarded is the value at submit time, not whatever the fields
     * hold when the response arrives.
     */
    private String phone;
    private String checkCode;

    private TextView areaCodeText;
    private ImageView areaCodeArrow;
    /**
     * Non-null only while the country overlay is attached; `onBack` uses this to decide between
     * closing the overlay and leaving the page.
     */
    private ChooseCountryAreaCodePage countryPage;

    private TextView protocolLink;

    /**
     * Starts true to match the "chosen" icon set in `initViews`, and is flipped by taps on
     * `agreeCheck`. Only `submitBind` reads it; requesting a code does not.
     */
    private boolean agreed = true;

    /**
     * Builds the whole view tree before returning, so every view field is non-null by the time any
     * listener or callback can run.
     */
    public SocialBindPhonePage(Context context, BaseSite site) {
        super(context, site);
        this.context = context;
        initViews();
        showToastCentered(R.string.登录注册_登录注册_绑定手机页);
    }

    /**
     * Stops the spinner, hides the keyboard and frees both cached button bitmaps. It then rebuilds
     * only the bitmap that matches the current `hasPhone`/`hasCode` state.
     */
    @Override
    public void onPagePause() {
        super.onPagePause();
        hideLoading();
        hideKeyboard();

        // Recycling is guarded so a bitmap already recycled or never built is skipped; nulling the
        // field makes the enable and disable methods build a fresh one next time.
        if (enabledBitmap != null && !enabledBitmap.isRecycled()) {
            enabledBitmap.recycle();
            enabledBitmap = null;
        }

        if (disabledBitmap != null && !disabledBitmap.isRecycled()) {
            disabledBitmap.recycle();
            disabledBitmap = null;
        }

        // The button keeps a live bitmap for the current state so it can still be drawn.
        updateNextButton();

        System.gc();
        showToastLong(R.string.登录注册_登录注册_绑定手机页);
    }

    /**
     * Does nothing when no overlay is open. Otherwise it detaches the page, calls its `release()`
     * and drops the reference, then restores the touch focusability that `showCountryPage` took
     * away from both edit fields.
     */
    private void removeCountryPage() {
        if (countryPage != null) {
            removeView(countryPage);
            countryPage.release();
            countryPage = null;

            phoneEdit.setFocusableInTouchMode(true);
            checkCodeEdit.setFocusableInTouchMode(true);
        }
    }

    private void hidePhoneExistDialog() {
        removeView(phoneExistDialog);
    }

    private void hideKeyboard() {
        AccountHelper.hideKeyboard(context);
    }

    /**
     * Places every block with absolute top margins on this page: a 127-unit title bar, inputs at
     * 170, the agreement row at 460 and the next button at 663, all passed through
     * `DisplayUtils.scaleSize`. Inside the next area, `loadingIcon` is added after `nextText`, so
     * it draws over the text.
     */
    private void initViews() {
        // 根布局 (包含顶部标题栏和输入框)
        setBackgroundColor(Color.rgb(245, 245, 245));

        // 顶部标题栏
        FrameLayout titleBar = new FrameLayout(getContext());
        titleBar.setBackgroundColor(Color.WHITE);
        LayoutParams titleBarLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.scaleSize(127f));
        titleBarLayoutParams.gravity = Gravity.START | Gravity.TOP;
        addView(titleBar, titleBarLayoutParams);

        // 返回按钮
        backButton = new ImageView(getContext());
        backButton.setImageResource(R.drawable.login_dialogfragment_back);
        backButton.setPadding(DisplayUtils.scaleSize(40f), DisplayUtils.scaleSize(20f), 0, DisplayUtils.scaleSize(20f));
        backButton.setOnClickListener(this);
        LayoutParams backButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backButtonLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        titleBar.addView(backButton, backButtonLayoutParams);

        // 页面标题文本
        TextView titleText = new TextView(getContext());
        titleText.setText(getResources().getString(R.string.social_bindphone_verifyphone_title));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        titleText.setTextColor(Color.rgb(51, 51, 51));
        titleText.getPaint().setFakeBoldText(true);
        LayoutParams titleTextLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleTextLayoutParams.gravity = Gravity.CENTER;
        titleBar.addView(titleText, titleTextLayoutParams);

        // 输入框背景
        LinearLayout inputBackground = new LinearLayout(getContext());
        inputBackground.setOrientation(LinearLayout.VERTICAL);
        inputBackground.setBackgroundColor(Color.WHITE);
        LayoutParams inputBackgroundLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        inputBackgroundLayoutParams.gravity = Gravity.START | Gravity.TOP;
        // A 170 margin under a 127-tall title bar leaves a 43-unit strip of the grey page
        // background between them.
        inputBackgroundLayoutParams.topMargin = DisplayUtils.scaleSize(170f);
        addView(inputBackground, inputBackgroundLayoutParams);

        // 手机号相关的布局
        LinearLayout phoneLayout = new LinearLayout(getContext());
        phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Each input row is 128 scaled units tall, so the white input block is 128 + 1 pixel
        // divider + 128.
        LinearLayout.LayoutParams phoneLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.scaleSize(128f));
        phoneLayoutParams.gravity = Gravity.START | Gravity.TOP;
        inputBackground.addView(phoneLayout, phoneLayoutParams);

        // 国家区号
        areaCodeText = new TextView(getContext());
        areaCodeText.setText("+86");
        areaCodeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        areaCodeText.setTextColor(Color.rgb(91, 91, 91));
        LinearLayout.LayoutParams areaCodeTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        areaCodeTextParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        areaCodeTextParams.leftMargin = DisplayUtils.scaleSize(44f);
        areaCodeTextParams.weight = 0f;
        phoneLayout.addView(areaCodeText, areaCodeTextParams);

        areaCodeArrow = new ImageView(getContext());
        areaCodeArrow.setImageResource(R.drawable.login_dialogfragment_areacode);
        areaCodeArrow.setOnClickListener(this);
        LinearLayout.LayoutParams areaCodeArrowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        areaCodeArrowParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        areaCodeArrowParams.weight = 0f;
        phoneLayout.addView(areaCodeArrow, areaCodeArrowParams);

        // 手机号输入框
        phoneEdit = (FCClearEditText) LayoutInflater.from(getContext()).inflate(R.layout.app_layout_fcclear_edittext, null,
                false);
        phoneEdit.setDrawableResource(R.drawable.login_dialogfragment_phone_clear);
        phoneEdit.setSingleLine();
        phoneEdit.setBackground(null);
        phoneEdit.setCursorVisible(true);
        phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        phoneEdit.setTextColor(Color.rgb(51, 51, 51));
        phoneEdit.setHint(getContext().getString(R.string.pleaseInputPhone));
        phoneEdit.setHintTextColor(Color.rgb(178, 178, 178));
        // Caps input at 11 characters whatever area code is chosen; whether the number suits that
        // area code is decided later by `ValidationUtils.isValidPhone`.
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams phoneEditParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        phoneEditParams.gravity = Gravity.START | Gravity.TOP;
        phoneEditParams.leftMargin = DisplayUtils.scaleSize(14f);
        phoneEditParams.weight = 1f;
        phoneLayout.addView(phoneEdit, phoneEditParams);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness is tracked here, so a single digit in each field enables the next
                // button; the real checks happen in `submitBind`.
                hasPhone = s.length() > 0;
                updateNextButton();
            }
        });

        // 分割线
        View divider = new View(getContext());
        divider.setBackgroundColor(Color.argb(20, 0, 0, 0));
        // The divider is 1036 scaled units wide and aligned to the end, so it starts indented from
        // the left edge. Its height is a raw 1 pixel, not scaled.
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(DisplayUtils.scaleSize(1036), 1);
        dividerLayoutParams.gravity = Gravity.END | Gravity.TOP;
        inputBackground.addView(divider, dividerLayoutParams);

        // 验证码相关的布局
        LinearLayout checkCodeLayout = new LinearLayout(getContext());
        checkCodeLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams checkCodeLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.scaleSize(128f));
        checkCodeLayoutParams.gravity = Gravity.START | Gravity.TOP;
        inputBackground.addView(checkCodeLayout, checkCodeLayoutParams);

        // 验证码输入框
        checkCodeEdit = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.app_layout_edittext, null,
                false);
        checkCodeEdit.setSingleLine();
        checkCodeEdit.setBackground(null);
        checkCodeEdit.setCursorVisible(true);
        checkCodeEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        checkCodeEdit.setTextColor(Color.rgb(51, 51, 51));
        checkCodeEdit.setHint(getContext().getString(R.string.pleaseInputCheckCode));
        checkCodeEdit.setHintTextColor(Color.rgb(178, 178, 178));
        // Limits the code field to 6 characters; `submitBind` only checks that it is non-empty.
        checkCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        checkCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        LinearLayout.LayoutParams checkCodeEditParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        checkCodeEditParams.gravity = Gravity.START | Gravity.TOP;
        checkCodeEditParams.leftMargin = DisplayUtils.scaleSize(33f);
        checkCodeEditParams.weight = 1f;
        checkCodeLayout.addView(checkCodeEdit, checkCodeEditParams);
        checkCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hasCode = s.length() > 0;
                updateNextButton();
            }
        });

        // 第二条分割线
        View divider1 = new View(getContext());
        divider1.setBackgroundColor(Color.rgb(204, 204, 204));
        // A short 4×44 vertical bar separating the code field from the get-code button area.
        LinearLayout.LayoutParams dividerLayoutParams1 = new LinearLayout.LayoutParams(DisplayUtils.scaleSize(4f), DisplayUtils.scaleSize(44f));
        dividerLayoutParams1.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        dividerLayoutParams1.weight = 0f;
        checkCodeLayout.addView(divider1, dividerLayoutParams1);

        // 获取验证码按钮
        FrameLayout getCodeButtonLayout = new FrameLayout(getContext());
        // A fixed 400-unit width with weight 0; the code field's weight of 1 lets it take whatever
        // width remains in the row.
        LinearLayout.LayoutParams getCodeButtonLayoutParams = new LinearLayout.LayoutParams(DisplayUtils.scaleSize(400f), LayoutParams.MATCH_PARENT);
        getCodeButtonLayoutParams.gravity =  Gravity.START | Gravity.TOP;
        getCodeButtonLayoutParams.weight = 0f;
        checkCodeLayout.addView(getCodeButtonLayout, getCodeButtonLayoutParams);

        getCodeButton = new Button(getContext());
        getCodeButton.setBackground(null);
        getCodeButton.setText(getContext().getString(R.string.getVerifyCode));
        getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        getCodeButton.setTextColor(Color.rgb(255, 136, 162));
        getCodeButton.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams getCodeButtonParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        getCodeButtonParams.gravity = Gravity.CENTER;
        getCodeButtonLayout.addView(getCodeButton, getCodeButtonParams);
        getCodeButton.setOnClickListener(this);

        // Must follow the creation of `getCodeButton`, since the timer is given that button.
        countdownTimer = new VerifyCodeCountDown(getCodeButton);

        // 同意协议布局
        LinearLayout agreeLayout = new LinearLayout(getContext());
        agreeLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams agreeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        agreeLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        agreeLayoutParams.topMargin = DisplayUtils.scaleSize(460f);
        addView(agreeLayout, agreeLayoutParams);

        // 选择图标
        agreeCheck = new ImageView(getContext());
        agreeCheck.setImageResource(R.drawable.login_dialogfragment_chosen);
        LinearLayout.LayoutParams agreeCheckParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        agreeCheckParams.gravity = Gravity.START | Gravity.TOP;
        agreeLayout.addView(agreeCheck, agreeCheckParams);
        agreeCheck.setOnClickListener(this);

        TextView agreeText1 = new TextView(getContext());
        agreeText1.setText(getResources().getString(R.string.login_dialogfragment_protocol_text1));
        agreeText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        agreeText1.setTextColor(Color.rgb(180, 180, 180));
        LinearLayout.LayoutParams agreeText1Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        agreeText1Params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        agreeLayout.addView(agreeText1, agreeText1Params);

        protocolLink = new TextView(getContext());
        protocolLink.setText(getResources().getString(R.string.login_dialogfragment_protocol_text2));
        protocolLink.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        protocolLink.setTextColor(Color.rgb(255, 136, 162));
        protocolLink.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams protocolLinkParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        protocolLinkParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        agreeLayout.addView(protocolLink, protocolLinkParams);
        protocolLink.setOnClickListener(this);

        // 下一步按钮
        FrameLayout nextLayout = new FrameLayout(getContext());
        LayoutParams nextLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nextLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // `nextLayout` wraps its content, so the button area's size is the size of the bitmap set
        // on `nextButton`, with the text and spinner centred over it.
        nextLayoutParams.topMargin = DisplayUtils.scaleSize(663f);
        addView(nextLayout, nextLayoutParams);

        // No image is set here; `disableNextButton` at the end of `initViews` supplies the first
        // bitmap, which also fixes the button's size.
        nextButton = new ImageView(getContext());
        FrameLayout.LayoutParams nextButtonParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nextButtonParams.gravity = Gravity.START | Gravity.TOP;
        nextLayout.addView(nextButton, nextButtonParams);
        nextButton.setOnClickListener(this);

        nextText = new TextView(getContext());
        nextText.setText(getResources().getString(R.string.next_step));
        nextText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        nextText.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams nextTextParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nextTextParams.gravity = Gravity.CENTER;
        nextLayout.addView(nextText, nextTextParams);

        // Starts hidden; `showLoading` and `hideLoading` swap it with `nextText`, and `onClick`
        // treats its visibility as "a check request is pending".
        loadingIcon = new ImageView(getContext());
        loadingIcon.setVisibility(View.GONE);
        loadingIcon.setImageResource(R.drawable.login_loading_icon);
        FrameLayout.LayoutParams loadingIconParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingIconParams.gravity = Gravity.CENTER;
        nextLayout.addView(loadingIcon, loadingIconParams);

        // Both flags are still false here, so the page always opens with the next button disabled
        // and grey.
        disableNextButton();
    }

    @Override
    public void onEnter(HashMap<String, Object> params) {
        
    }

    /**
     * Back first closes the country overlay if one is open. Only when none is open is the page
     * exit posted, so one back press never does both.
     */
    @Override
    public void onBack() {
        if (countryPage != null) {
            removeCountryPage();
        } else {
            postExitPage();
        }
    }

    /**
     * Run through `postExitPage`, so leaving happens after the current click or back handling has
     * returned.
     */
    private void exitPage() {
        site.onBack(getContext(), null);
    }

    /**
     * Closes the overlay before taking the new code. The label gets a "+" prefix, so "44" shows as
     * "+44"; an empty code leaves the old label text in place.
     */
    private void onCountryChosen(String countryName, String areaCode) {
        removeCountryPage();
        this.areaCode = areaCode;
        if (!TextUtils.isEmpty(this.areaCode)) {
            areaCodeText.setText("+" + this.areaCode);
        }
    }

    /**
     * Clears both enabled and clickable, and reuses the cached grey bitmap unless `onPagePause`
     * has freed it.
     */
    public void disableNextButton() {
        nextButton.setEnabled(false);
        nextButton.setClickable(false);
        if (disabledBitmap == null || disabledBitmap.isRecycled()) {
            // Arguments are radius then width: with a scale of 1 this builds a 648×112 pill, since
            // `createButtonBitmap` makes the height twice the radius.
            disabledBitmap = createButtonBitmap(DisplayUtils.scaleSize(56), DisplayUtils.scaleSize(648), Color.rgb(230, 230, 230));
        }
        nextButton.setImageBitmap(disabledBitmap);
    }

    /**
     * The single place that maps the two non-empty flags to a button state; both text watchers and
     * `onPagePause` call it.
     */
    private void updateNextButton() {
        if (hasPhone && hasCode) {
            enableNextButton();
        } else {
            disableNextButton();
        }
    }

    public void enableNextButton() {
        nextButton.setEnabled(true);
        nextButton.setClickable(true);
        if (enabledBitmap == null || enabledBitmap.isRecycled()) {
            enabledBitmap = createButtonBitmap(DisplayUtils.scaleSize(56), DisplayUtils.scaleSize(648), Color.rgb(255, 136, 162));
        }
        nextButton.setImageBitmap(enabledBitmap);
    }

    /**
     * Returns null if any of radius, width or height is 0. Otherwise it returns an ARGB_8888
     * bitmap of exactly width×height holding one filled rounded rectangle, with the area outside
     * the corners left transparent.
     */
    private Bitmap createRoundRectBitmap(int radius, int width, int height, int color) {
        if (radius != 0 && width != 0 && height != 0) {
            // `Path.addRoundRect` takes eight values as x/y radius pairs for the four corners, so
            // filling all eight with one radius gives identical circular corners.
            float[] radiusArr = new float[8];
            radiusArr[0] = radius;
            radiusArr[1] = radius;
            radiusArr[2] = radius;
            radiusArr[3] = radius;
            radiusArr[4] = radius;
            radiusArr[5] = radius;
            radiusArr[6] = radius;
            radiusArr[7] = radius;
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Path path = new Path();
            path.addRoundRect(new RectF(0, 0, width, height), radiusArr, Path.Direction.CW);
            // setAntiAlias below repeats the flag.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setColor(color);
            canvas.drawPath(path, paint);
            return result;
        } else {
            return null;
        }
    }

    /**
     * Like `createRoundRectBitmap`, but the height is fixed at twice the radius, so both ends are
     * full semicircles. For example, radius 39 and width 418 give a 418×78 pill, and a radius or
     * width of 0 gives null.
     */
    private Bitmap createButtonBitmap(int radius, int width, int color) {
        if (radius != 0 && width != 0) {
            int height = radius * 2;
            float[] radiusArr = new float[8];
            radiusArr[0] = radius;
            radiusArr[1] = radius;
            radiusArr[2] = radius;
            radiusArr[3] = radius;
            radiusArr[4] = radius;
            radiusArr[5] = radius;
            radiusArr[6] = radius;
            radiusArr[7] = radius;
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Path path = new Path();
            path.addRoundRect(new RectF(0, 0, width, height), radiusArr, Path.Direction.CW);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setColor(color);
            canvas.drawPath(path, paint);
            return result;
        } else {
            return null;
        }
    }

    /**
     * Posting to the view's queue defers the exit until the click or back event that asked for it
     * has finished.
     */
    private void postExitPage() {
        post(() -> exitPage());
    }

    /**
     * Edit fields lose touch focusability and current focus so that touches on the full-screen
     * overlay cannot focus fields hidden underneath; `removeCountryPage` restores this.
     */
    private void showCountryPage() {
        phoneEdit.setFocusableInTouchMode(false);
        phoneEdit.clearFocus();
        checkCodeEdit.setFocusableInTouchMode(false);
        checkCodeEdit.clearFocus();

        // A new picker is built on each call. Adding it last puts it above every other child,
        // filling the page.
        countryPage = new ChooseCountryAreaCodePage(getContext());

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.START | Gravity.TOP;
        addView(countryPage, params);

        // The chosen country name is passed along but `onCountryChosen` uses only the area code.
        countryPage.setCountryAreaCodeListener((country, areaCode) -> onCountryChosen(country, areaCode));
    }

    /**
     * Checks run in a fixed order: agreement, connectivity, non-empty phone, phone format for the
     * current area code, then non-empty code. Each failure toasts and returns before
     * `showLoading`, so the spinner appears only when a request is actually posted.
     */
    private void submitBind() {
        if (!agreed) {
            ToastUtils.show(getContext(), getResources().getString(R.string.login_dialogfragment_not_agree_protocol));
            return;
        }

        boolean isConnected = NetworkUtils.CacheChecker.isConnected(context);
        if (!isConnected) {
            AccountHelper.showNetworkError(context);
            return;
        }
        // Stored in fields rather than locals because the success callback needs these exact
        // values for `site.onNext`.
        phone = phoneEdit.getText().toString().trim();
        checkCode = checkCodeEdit.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getContext(), context.getString(R.string.pleaseInputPhoneNumber));
            return;
        }

        if (!ValidationUtils.isValidPhone(areaCode, phone)) {
            ToastUtils.show(getContext(), context.getString(R.string.phoneNumFormatError));
            return;
        }

        if (TextUtils.isEmpty(checkCode)) {
            ToastUtils.show(getContext(), context.getString(R.string.pleaseInputCheckCode));
            return;
        }

        showLoading();
        // Uses the same "bind_mobile" type string as the send request in `requestVerifyCode`.
        String checkParam = RequestParam.checkSmsParam(areaCode, phone, checkCode, "bind_mobile");
        // The tag is what the shared callback compares against to route this response to its check
        // branch.
        HttpRequest.getInstance().postRequest(LoginConstant.CHECK_SMS_VERIFYCODE, checkParam, callback, "check_verify_code_bind");
    }

    /**
     * One listener serves both requests. Each method compares the tag with "get_verify_code_bind"
     * and "check_verify_code_bind", and responses with any other tag are ignored.
     */
    private CallbackListener callback = new CallbackListener() {
        @Override
        public void failure(int code, String msg, String tag) {
            // Every send failure stops and resets the countdown first, whatever the code. Codes
            // not listed in this switch have no default, so they show no message.
            if (tag.equals("get_verify_code_bind")) {
                countdownTimer.cancel();
                countdownTimer.reset();
                switch (code) {
                    case 50217:
                        ToastUtils.show(getContext(), context.getString(R.string.phoneNumFormatError));
                        break;
                    case 55033:
                        showPhoneExistDialog();
                        break;
                    case 55034:
                        ToastUtils.show(getContext(), context.getString(R.string.phoneNumNotRegistered));
                        break;
                    case 55503:
                        ToastUtils.show(getContext(), context.getString(R.string.checkCodeSendTooMany));
                        break;
                    // Code -2 goes to `AccountHelper.notifyNetworkError` instead of a toast.
                    case -2:
                        AccountHelper.notifyNetworkError(context);
                        break;
                    case 55506:
                        ToastUtils.show(getContext(), context.getString(R.string.sendFailRetryLater));
                        break;
                    case 55507:
                        ToastUtils.show(getContext(), context.getString(R.string.checkCodeLimitsRetryTomorrow));
                        break;
                    // 未选择国家或地区代码
                    case 55513:
                        ToastUtils.show(getContext(), context.getString(R.string.chooseCountryCode));
                        break;
                    // 直接显示服务端返回的信息
                    case 55504:
                        ToastUtils.show(getContext(), msg);
                        break;
                }
            } else if (tag.equals("check_verify_code_bind")) {
                hideLoading();
                switch (code) {
                    case 55511:
                        ToastUtils.show(getContext(), getContext().getString(R.string.offerLegalType));
                        break;
                    case 55512:
                        ToastUtils.show(getContext(), context.getString(R.string.checkCodeError));
                        break;
                    case 55513:
                        ToastUtils.show(getContext(), context.getString(R.string.chooseCountryCode));
                        break;
                    // Unlisted codes show the systemError text with the code appended; for
                    // example, code 123 shows that text followed by "123".
                    default:
                        ToastUtils.show(getContext(), context.getString(R.string.systemError) + code);
                        break;
                }
            }
        }

        @Override
        public void success(JSONObject data, String tag) {
            // Only a successful send starts the countdown; the send request never touches the
            // loading spinner.
            if (tag.equals("get_verify_code_bind")) {
                ToastUtils.show(context, context.getString(R.string.checkCodeSended));
                countdownTimer.start();
            } else if (tag.equals("check_verify_code_bind")) {
                hideLoading();
                HashMap<String, Object> params = new HashMap<>();
                params.put("phone", phone);
                params.put("area_code", areaCode);
                params.put("verify_code", checkCode);
                AccountHelper.hideKeyboard(context);
                site.onNext(getContext(), params);
            }
        }
    };

    /**
     * Validates like `submitBind` but skips the agreement check and keeps the number in a local
     * variable, so it never overwrites the `phone` field used by the check step.
     */
    private void requestVerifyCode() {
        boolean isConnected = NetworkUtils.CacheChecker.isConnected(context);
        if (!isConnected) {
            AccountHelper.showNetworkError(context);
            return;
        }

        String phoneStr = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phoneStr)) {
            ToastUtils.show(getContext(), context.getString(R.string.pleaseInputPhoneNumber));
            return;
        }

        if (!ValidationUtils.isValidPhone(areaCode, phoneStr)) {
            ToastUtils.show(getContext(), context.getString(R.string.phoneNumFormatError));
            return;
        }

        // Called only after every check passes, so an early return leaves the countdown untouched;
        // the callback later pairs it with `start()` or `cancel()`/`reset()`.
        countdownTimer.onRequestStart();
        String sendParam = RequestParam.sendSmsParam(areaCode, phoneStr, "bind_mobile");
        HttpRequest.getInstance().postRequest(LoginConstant.SEND_SMS_VERIFYCODE, sendParam, callback, "get_verify_code_bind");
    }

    /**
     * Built once and kept in `phoneExistDialog`; later calls reuse the same views, including the
     * blurred background taken on the first build.
     */
    private void showPhoneExistDialog() {
        hideKeyboard();
        if (phoneExistDialog == null) {
            phoneExistDialog = new FrameLayout(getContext());
            // The background is a blur of a screenshot of the current window, taken only when the
            // dialog is first built, with a translucent black value passed to the blur.
            phoneExistDialog.setBackground(new BitmapDrawable(getResources(),
                    ImageBlur.blur(ScreenshotHelper.captureWindow((Activity) context), Color.argb(51, 0, 0, 0))));
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.START | Gravity.TOP;
            phoneExistDialog.setLayoutParams(params);

            FrameLayout existContent = new FrameLayout(getContext());
            // A white 568×296 card with 30-unit corners; the two text lines sit at 52 and 100 from
            // its top.
            Bitmap contentBitmap = createRoundRectBitmap(DisplayUtils.scaleSizeInt(30), DisplayUtils.scaleSizeInt(568), DisplayUtils.scaleSizeInt(296), Color.WHITE);
            existContent.setBackground(new BitmapDrawable(getResources(), contentBitmap));
            LayoutParams existContentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            existContentParams.gravity = Gravity.CENTER;
            phoneExistDialog.addView(existContent, existContentParams);

            // 该手机号码已注册
            TextView phoneExistText1 = new TextView(getContext());
            phoneExistText1.setText(getResources().getString(R.string.social_bindphone_phoneexist_text));
            phoneExistText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            phoneExistText1.setTextColor(Color.BLACK);
            phoneExistText1.getPaint().setFakeBoldText(true);
            FrameLayout.LayoutParams phoneExistText1Params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            phoneExistText1Params.gravity = Gravity.CENTER | Gravity.TOP;
            phoneExistText1Params.topMargin = DisplayUtils.scaleSizeInt(52);
            existContent.addView(phoneExistText1, phoneExistText1Params);

            TextView phoneExistText2 = new TextView(getContext());
            phoneExistText2.setText(getResources().getString(R.string.social_bindphone_phoneexist_text2));
            phoneExistText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            phoneExistText2.setTextColor(Color.BLACK);
            phoneExistText2.getPaint().setFakeBoldText(true);
            FrameLayout.LayoutParams phoneExistText2Params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            phoneExistText2Params.gravity = Gravity.CENTER | Gravity.TOP;
            phoneExistText2Params.topMargin = DisplayUtils.scaleSizeInt(100);
            existContent.addView(phoneExistText2, phoneExistText2Params);

            // 我知道了
            knowButton = new FrameLayout(getContext());
            // The button is 418×78 (height twice the 39 radius), and its 184 top margin puts its
            // bottom edge at 262, inside the 296-tall card.
            Bitmap buttonBitmap = createButtonBitmap(DisplayUtils.scaleSizeInt(39), DisplayUtils.scaleSizeInt(418), Color.rgb(255, 136, 162));
            knowButton.setBackground(new BitmapDrawable(getResources(), buttonBitmap));
            FrameLayout.LayoutParams knowButtonParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            knowButtonParams.gravity = Gravity.CENTER | Gravity.TOP;
            knowButtonParams.topMargin = DisplayUtils.scaleSizeInt(184);
            existContent.addView(knowButton, knowButtonParams);
            knowButton.setOnClickListener(this);

            TextView knowButtonText = new TextView(getContext());
            knowButtonText.setText(getResources().getString(R.string.Isee));
            knowButtonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            knowButtonText.setTextColor(Color.WHITE);
            FrameLayout.LayoutParams knowButtonTextParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            knowButtonTextParams.gravity = Gravity.CENTER;
            knowButton.addView(knowButtonText, knowButtonTextParams);
        }
        // Adding a view that has a parent throws IllegalStateException, so it is added only when
        // not already attached.
        if (phoneExistDialog.getParent() == null) {
            addView(phoneExistDialog);
        }
    }

    /**
     * The animator is built once, and the text is swapped for the spinner before it starts. The
     * visibility checks skip redundant `setVisibility` calls.
     */
    public void showLoading() {
        if (loadingAnimator == null) {
            // With three values the keyframes sit at fractions 0, 0.5 and 1. The first half of
            // each 500 ms cycle holds at 0 degrees and the second half turns a full circle,
            // repeating without end.
            loadingAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0, 0, 360);
            loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            loadingAnimator.setDuration(500);
        }

        if (nextText.getVisibility() != View.GONE) {
            nextText.setVisibility(View.GONE);
        }

        if (loadingIcon.getVisibility() != View.VISIBLE) {
            loadingIcon.setVisibility(View.VISIBLE);
        }
        loadingAnimator.start();
    }

    /**
     * Called from both check responses and `onPagePause`. It cancels the animator, sets rotation
     * back to 0 so the next spin starts upright, and restores the "next step" text.
     */
    public void hideLoading() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
        loadingIcon.clearAnimation();
        loadingIcon.setRotation(0);
        if (loadingIcon.getVisibility() != View.GONE) {
            loadingIcon.setVisibility(View.GONE);
        }

        if (nextText.getVisibility() != View.VISIBLE) {
            nextText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clicks are matched by view identity against the stored fields, so each listener set in
     * `initViews` or the dialog needs a matching branch here.
     */
    @Override
    public void onClick(View v) {
        // The title-bar back button posts the exit directly, unlike `onBack`, which closes an open
        // country overlay first.
        if (v == backButton) {
            showToast(R.string.绑定手机页_主页面_退出手机绑定页);
            postExitPage();
        } else if (v == areaCodeArrow) {
            // The keyboard is hidden before the picker overlay is shown.
            hideKeyboard();
            showCountryPage();
        } else if (v == getCodeButton) {
            showToast(R.string.绑定手机页_主页面_获取验证码);
            requestVerifyCode();
        } else if (v == agreeCheck) {
            // Swaps both the flag and the icon, keeping the image in step with `agreed`.
            if (agreed) {
                agreed = false;
                agreeCheck.setImageResource(R.drawable.login_dialogfragment_not_choose);
            } else {
                agreed = true;
                agreeCheck.setImageResource(R.drawable.login_dialogfragment_chosen);
            }
        } else if (v == protocolLink) {
            hideKeyboard();
            site.openUserAgreement(getContext());
        } else if (v == nextButton) {
            // Guard so a click while the button is disabled or a check is pending never submits.
            if (nextButton.isEnabled() && loadingIcon.getVisibility() != View.VISIBLE) {
                showToast(R.string.绑定手机页_主页面_下一步);
                submitBind();
            }
        } else if (v == knowButton) {
            // Only detaches the dialog; the views and their bitmaps stay cached for the next time
            // the phone-exist code arrives.
            hidePhoneExistDialog();
        }
    }
}
