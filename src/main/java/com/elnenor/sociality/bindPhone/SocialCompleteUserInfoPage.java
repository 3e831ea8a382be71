/*
 * A page that shows a phone number and asks for a password, then posts a bind-phone request built
 * from area code, phone, verify code, the stored user id and the password. onEnter supplies phone,
 * area code and verify code. Typing in the password field toggles the show-password icon and the
 * next button, and tapping next validates and sends the request through HttpRequest with
 * callbackListener. On success, callbackListener stores phone and area code in settings and hands
 * off to site.onBindSuccess. Back, whether the on-screen button or the system key, posts a
 * site.onExit call; the two button images are cached pill bitmaps that onPagePause recycles and
 * redraws.
 */
package com.elnenor.sociality.bindPhone;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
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
import android.widget.TextView;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.account.sites.CompleteUserInfoSite;
import com.elnenor.account.util.AccountHelper;
import com.elnenor.account.util.ValidationUtils;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.camera21.R;
import com.elnenor.framework.IPageImpl;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ToastUtils;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

/**
 * 绑定手机Page => 修改密码
 */

public class SocialCompleteUserInfoPage extends IPageImpl<CompleteUserInfoSite> implements View.OnClickListener {
    /**
     * Used for strings, toasts, settings storage and hiding the keyboard, while getContext() is
     * used to build the views.
     */
    private Context hostContext;
    /**
     * phone, areaCode and verifyCode are set only from onEnter params, and submitPassword sends
     * nothing unless all three are non-empty.
     */
    private String phone;
    private String areaCode;
    /**
     * True while the password field has any text; afterTextChanged keeps it current and
     * onPagePause uses it to choose which button bitmap to rebuild.
     */
    private boolean hasPassword;
    /**
     * Created on the first showLoading and reused after that; it spins loadingIcon with no end,
     * 500 ms per cycle.
     */
    private ObjectAnimator rotateAnimator;
    private String verifyCode;

    public SocialCompleteUserInfoPage(Context context, BaseSite baseSite) {
        super(context, baseSite);
        hostContext = context;
        initViews();

        showToastCentered(R.string.登录注册_登录注册_绑定手机填写密码);
    }

    /**
     * Called after a successful bind; it only hides the keyboard.
     */
    private void clearAccountInfo() {
        AccountHelper.hideKeyboard(hostContext);
    }

    private ImageView backButton;
    private TextView phoneText;
    private EditText passwordEdit;
    private ImageView hidePasswordIcon;
    private ImageView nextButton;
    private TextView nextText;
    private ImageView loadingIcon;

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Children are placed by top offsets in DisplayUtils.scale units: a header 127 high, guide
        // text at 212, a password row at 420 that is 128 high, and the button at 663.
        setBackgroundColor(0xfff5f5f5);

        FrameLayout topFrameLayout = new FrameLayout(getContext());
        topFrameLayout.setBackgroundColor(0xffffffff);
        FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.scale(127));
        topParams.gravity = Gravity.TOP | Gravity.START;
        addView(topFrameLayout, topParams);

        backButton = new ImageView(getContext());
        backButton.setImageResource(R.drawable.login_dialogfragment_back);
        backButton.setPadding(DisplayUtils.scale(40), DisplayUtils.scale(20), 0, DisplayUtils.scale(20));
        backButton.setOnClickListener(this);

        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        backParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        topFrameLayout.addView(backButton, backParams);

        TextView titleText = new TextView(getContext());
        titleText.setText(getResources().getString(R.string.social_bindphone_setpassword_title));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleText.setTextColor(0xff333333);
        titleText.getPaint().setFakeBoldText(true);

        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        topFrameLayout.addView(titleText, titleParams);

        LinearLayout detailLayout = new LinearLayout(getContext());
        detailLayout.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams detailParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        detailParams.gravity = Gravity.TOP | Gravity.START;
        detailParams.topMargin = DisplayUtils.scale(212);
        addView(detailLayout, detailParams);

        TextView guideText = new TextView(getContext());
        guideText.setText(getResources().getString(R.string.social_bindphone_setpassword_text));
        guideText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        guideText.setTextColor(0xff949494);

        LinearLayout.LayoutParams guideParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        guideParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        detailLayout.addView(guideText, guideParams);

        phoneText = new TextView(getContext());
        phoneText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        phoneText.setTextColor(0xff333333);

        LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        phoneParams.topMargin = DisplayUtils.scale(12);
        detailLayout.addView(phoneText, phoneParams);

        //密码输入框
        FrameLayout passwordFrameLayout = new FrameLayout(getContext());
        passwordFrameLayout.setBackgroundColor(0xFFFFFFFF);

        FrameLayout.LayoutParams editParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.scale(128));
        editParams.gravity = Gravity.TOP | Gravity.START;
        editParams.topMargin = DisplayUtils.scale(420);
        addView(passwordFrameLayout, editParams);

        passwordEdit = getPwdEditText();

        // The field is screen width minus scale(130), so the show-password icon, inset scale(55)
        // from the right, stays clear of the text.
        FrameLayout.LayoutParams pwdParams = new FrameLayout.LayoutParams(DisplayUtils.screenWidth - DisplayUtils.scale(130),
                FrameLayout.LayoutParams.MATCH_PARENT);
        pwdParams.gravity = Gravity.TOP | Gravity.START;
        pwdParams.leftMargin = DisplayUtils.scale(40);
        passwordFrameLayout.addView(passwordEdit, pwdParams);

        hidePasswordIcon = new ImageView(getContext());
        // Hidden until the field has text; afterTextChanged shows and hides it.
        hidePasswordIcon.setVisibility(View.GONE);
        hidePasswordIcon.setOnClickListener(this);
        hidePasswordIcon.setImageResource(R.drawable.login_dialogfragment_password_hide);

        FrameLayout.LayoutParams hideParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        hideParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        hideParams.rightMargin = DisplayUtils.scale(55);
        passwordFrameLayout.addView(hidePasswordIcon, hideParams);

        FrameLayout buttonLayout = new FrameLayout(getContext());

        FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        buttonLayoutParams.topMargin = DisplayUtils.scale(663);
        addView(buttonLayout, buttonLayoutParams);

        nextButton = new ImageView(getContext());
        FrameLayout.LayoutParams nextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        nextParams.gravity = Gravity.TOP | Gravity.START;
        // nextButton only draws the pill bitmap; nextText and loadingIcon are stacked centered on
        // top of it in the same wrap-content frame.
        buttonLayout.addView(nextButton, nextParams);
        nextButton.setOnClickListener(this);

        nextText = new TextView(getContext());
        nextText.setText(getResources().getString(R.string.next_step));
        nextText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nextText.setTextColor(0xffffffff);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;
        buttonLayout.addView(nextText, textParams);

        loadingIcon = new ImageView(getContext());
        loadingIcon.setVisibility(View.GONE);
        loadingIcon.setImageResource(R.drawable.login_loading_icon);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER;
        buttonLayout.addView(loadingIcon, iconParams);

        // Starts disabled because the password field is empty.
        disableNextButton();
    }

    /**
     * Acts only on results tagged bind_phone, although failure always hides the spinner first
     * whatever the tag.
     */
    private CallbackListener callbackListener = new CallbackListener() {
        @Override
        public void failure(int code, String msg, String requestTag) {
            hideLoading();
            if (requestTag.equals("bind_phone")) {
                // -2 gets the network-error notice and each listed server code gets its own
                // message resource. Any other code shows the system-error text with the code
                // appended; for example, 12345 yields that text followed by ": 12345".
                switch (code) {
                    case -2:
                        AccountHelper.notifyNetworkError(hostContext);
                        break;
                    case 50217:
                        ToastUtils.show(getContext(), hostContext.getString(R.string.phoneNumFormatError));
                        break;
                    case 50218:
                        ToastUtils.show(getContext(), hostContext.getString(R.string.phoneNumBinded));
                        break;
                    case 55022:
                        ToastUtils.show(getContext(), hostContext.getString(R.string.pwdFormattError));
                        break;
                    case 55007:
                        ToastUtils.show(getContext(), hostContext.getString(R.string.parameterError));
                        break;
                    case 55026:
                        ToastUtils.show(getContext(), hostContext.getString(R.string.systemError));
                        break;
                    case 55003:
                        ToastUtils.show(getContext(), hostContext.getString(R.string.userNotExist));
                        break;
                    case 55512:
                        ToastUtils.show(getContext(), hostContext.getString(R.string.checkCodeError));
                        break;
                    case 50219:
                        ToastUtils.show(getContext(), hostContext.getString(R.string.userPhoneNumAlreadyBinded));
                        break;
                    default:
                        ToastUtils.show(getContext(), hostContext.getString(R.string.systemError) + ": " + code);
                        break;
                }
            }
        }

        @Override
        public void success(JSONObject result, String requestTag) {
            if (requestTag.equals("bind_phone")) {
                ToastUtils.show(hostContext, hostContext.getString(R.string.bindSuccess));
                // Phone and area code are written to settings before the save. An empty param map
                // then goes to site.onBindSuccess.
                SettingStorage.getSettingsCompat(hostContext).setPhoneNum(phone);
                SettingStorage.getSettingsCompat(hostContext).setAreaCode(areaCode);
                SettingStorage.getInstance().save(hostContext);

                HashMap<String, Object> params = new HashMap<>();
                site.onBindSuccess(getContext(), params);
                clearAccountInfo();
            }
        }
    };

    /**
     * Sends no request; it asks the site to exit this page with null params.
     */
    private void requestBindPhone() {
        site.onExit(getContext(), null);
    }

    /**
     * Draws a filled pill: the bitmap is width by 2*radius, so each end's radius is half the
     * height and forms a semicircle. For example, radius 56 and width 648 give a 648 by 112
     * bitmap. A zero radius or width returns null, because createBitmap would throw on a zero
     * size.
     */
    private Bitmap createRoundRect(int radius, int width, int color) {
        if (radius == 0 || width == 0) {
            return null;
        }
        int height = 2 * radius;
        float[] roundArray = {radius, radius, radius, radius, radius, radius, radius, radius};
        Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(outBitmap);
        Path p = new Path();
        RectF r = new RectF(0, 0, width, height);
        p.addRoundRect(r, roundArray, Path.Direction.CW);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(color);
        c.drawPath(p, paint);

        return outBitmap;
    }

    private void postBindRequest() {
        // Posting defers the exit until the current click or back handling has returned.
        post(new Runnable() {
            @Override
            public void run() {
                requestBindPhone();
            }
        });
    }

    /**
     * Checks run in order: empty password, no connection, then the length and character rule. Only
     * the first check that fails shows its message.
     */
    private void submitPassword() {
        String password = passwordEdit.getText().toString().trim();
        if (password.length() == 0) {
            ToastUtils.show(getContext(), hostContext.getString(R.string.pleaseInputPwd));
        } else if (!NetworkUtils.CacheChecker.isConnected(hostContext)) {
            AccountHelper.showNetworkError(hostContext);
        } else {
            // Length is measured after trimming, so it must be 8 to 20 characters. Input is
            // rejected when ValidationUtils.matchesRegex reports a CJK ideograph.
            if (password.length() >= 8 && password.length() <= 20 && !ValidationUtils.matchesRegex("[\u4e00-\u9fa5]", password)) {
                // If the area code, phone or verify code is empty, nothing is shown and no request
                // is sent.
                if (!TextUtils.isEmpty(areaCode) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(verifyCode)) {
                    showLoading();
                    // The user id comes from settings via getUserId(true). The bind_phone tag is
                    // what callbackListener checks before acting on the result.
                    String params = RequestParam.bindPhoneParam(areaCode, phone, verifyCode, SettingStorage.getSettingsCompat(hostContext).getUserId(true), password);
                    HttpRequest.getInstance().postRequest(LoginConstant.BIND_PHONE_URL, params, callbackListener, "bind_phone");
                }
            } else {
                ToastUtils.show(getContext(), hostContext.getString(R.string.pwdRules));
            }
        }
    }

    private void showLoading() {
        if (rotateAnimator == null) {
            // The keyframes 0, 0, 360 are spread evenly over each 500 ms cycle. Rotation therefore
            // holds at zero for about the first half, then turns a full circle.
            rotateAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0, 0, 360);
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.setDuration(500);
        }

        // The label is swapped for the spinner in the same centered slot on the button.
        if (nextText.getVisibility() != View.GONE) {
            nextText.setVisibility(View.GONE);
        }

        if (loadingIcon.getVisibility() != View.VISIBLE) {
            loadingIcon.setVisibility(View.VISIBLE);
        }

        rotateAnimator.start();
    }

    private void hideLoading() {
        // Rotation is reset to 0 so the icon starts upright next time, and then the label returns.
        loadingIcon.clearAnimation();
        loadingIcon.setRotation(0);
        if (loadingIcon.getVisibility() != View.GONE) {
            loadingIcon.setVisibility(View.GONE);
        }

        if (nextText.getVisibility() != View.VISIBLE) {
            nextText.setVisibility(View.VISIBLE);
        }
    }

    private EditText getPwdEditText() {
        // Inflated without a parent, so its layout params come from the addView call in initViews.
        EditText pwdEdit = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.app_layout_edittext, null, false);
        pwdEdit.setSingleLine();
        pwdEdit.setBackground(null);
        pwdEdit.setCursorVisible(true);
        pwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        pwdEdit.setTextColor(0xff333333);
        pwdEdit.setHint(getContext().getString(R.string.login_dialogfragment_set_password));
        pwdEdit.setHintTextColor(0xffb2b2b2);
        // Caps typed input at 20 characters, the same upper bound submitPassword checks.
        pwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text size becomes 20 dip while there is content and 17 dip when the field is
                // empty. The initial 16 dip applies only until the first edit.
                hasPassword = s.length() > 0;
                if (hasPassword) {
                    if (hidePasswordIcon.getVisibility() != View.VISIBLE) {
                        hidePasswordIcon.setVisibility(View.VISIBLE);
                    }
                    passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                } else {
                    if (hidePasswordIcon.getVisibility() != View.GONE) {
                        hidePasswordIcon.setVisibility(View.GONE);
                    }
                    passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                }

                if (hasPassword) {
                    enableNextButton();
                } else {
                    disableNextButton();
                }
            }
        });
        // Only characters found in the rule_password string resource can be typed; getInputType
        // reports the password variation.
        pwdEdit.setKeyListener(new NumberKeyListener() {

            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                return getContext().getString(R.string.rule_password).toCharArray();
            }
        });
        return pwdEdit;
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        if (passwordEdit != null) {
            passwordEdit.setOnFocusChangeListener(null);
        }

        AccountHelper.hideKeyboard(hostContext);

        // Both cached pill bitmaps are recycled and cleared here, before the current one is
        // redrawn.
        if (enabledBitmap != null && !enabledBitmap.isRecycled()) {
            enabledBitmap.recycle();
            enabledBitmap = null;
        }

        if (disabledBitmap != null && !disabledBitmap.isRecycled()) {
            disabledBitmap.recycle();
            disabledBitmap = null;
        }

        // The button keeps a live bitmap for the current state so it can still be drawn.
        if (hasPassword) {
            enableNextButton();
        } else {
            disableNextButton();
        }

        System.gc();
        showToastLong(R.string.登录注册_登录注册_绑定手机填写密码);
    }

    /**
     * Cached images for the two button states; each is drawn lazily when it is null or recycled.
     */
    private Bitmap enabledBitmap;
    private Bitmap disabledBitmap;

    /**
     * Clears enabled and clickable and shows the grey pill, drawing it only when the cache is
     * empty or recycled.
     */
    public void disableNextButton() {
        nextButton.setEnabled(false);
        nextButton.setClickable(false);
        if (disabledBitmap == null || disabledBitmap.isRecycled()) {
            disabledBitmap = createRoundRect(DisplayUtils.scale(56), DisplayUtils.scale(648), 0xffe6e6e6);
        }
        nextButton.setImageBitmap(disabledBitmap);
    }

    /**
     * Mirror of disableNextButton: it turns clicks back on and shows the pink pill, drawn on
     * demand the same way.
     */
    public void enableNextButton() {
        nextButton.setEnabled(true);
        nextButton.setClickable(true);
        if (enabledBitmap == null || enabledBitmap.isRecycled()) {
            enabledBitmap = createRoundRect(DisplayUtils.scale(56), DisplayUtils.scale(648), 0xffff88a2);
        }
        nextButton.setImageBitmap(enabledBitmap);
    }

    @Override
    public void onEnter(HashMap<String, Object> params) {
        // Each key is read only when present, so a later call without a key keeps the earlier
        // value. The label needs both phone and area code; for example, area code 1 and phone
        // 5550100 show "+1 5550100".
        if (null != params) {
            if (params.containsKey("phone")) {
                // The values must be Strings; a value of any other type throws ClassCastException
                // at the cast.
                phone = (String) params.get("phone");
            }

            if (params.containsKey("area_code")) {
                areaCode = (String) params.get("area_code");
            }

            if (params.containsKey("verify_code")) {
                verifyCode = (String) params.get("verify_code");
            }

            if (phone != null && areaCode != null) {
                phoneText.setText("+" + areaCode + " " + phone);
            }
        }
    }

    @Override
    public void onBack() {
        // System back exits the same way as the on-screen back button, through a posted
        // site.onExit.
        postBindRequest();
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            showToastLong(R.string.绑定手机填写密码_主页面_退出设置密码);
            postBindRequest();
        } else if (view == hidePasswordIcon) {
            // 显示密码
            if (passwordEdit.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // The cursor is put back at the end of the text after the transformation swap.
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
                hidePasswordIcon.setImageResource(R.drawable.login_dialogfragment_password_hide);
            } else {
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
                hidePasswordIcon.setImageResource(R.drawable.login_dialogfragment_password_show);
            }
        } else if (view == nextButton && nextButton.isEnabled()) {
            showToastLong(R.string.绑定手机填写密码_主页面_下一步);
            submitPassword();
        }
    }
}
