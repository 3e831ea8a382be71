package com.elnenor.sociality.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import cn.garmevio.tianutils.BitmapScaler;
import cn.garmevio.tianutils.DisplayUtils;
import com.elnenor.account.customview.FCClearEditText;
import com.elnenor.album.sites.CommonWebSite;
import com.elnenor.framework.IPageImpl;
import com.elnenor.sociality.login.contract.LoginSite;
import com.elnenor.socialitylib.bean.register.RegisterBannerInfo;
import com.elnenor.utils.DimensionScaler;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Login page built entirely in code. loginMainPage, bindPhonePage and directLoginPanel are stacked
 * in one container inside formLayout. overlayContainer, areaCodeBar and findPasswordPage sit over
 * the form in headerLayout. Which page the user sees depends only on which views are VISIBLE.
 */
public class SocialLoginPage extends IPageImpl<LoginSite> {
    private FCClearEditText bindPhoneEdit;
    private TextView findPasswordErrorText;
    private ImageView areaCodeIcon;
    private LoadingButton loginButton;
    private ImageView bindAreaCodeIcon;
    private TextView agreementText;
    private LoadingButton phoneNextButton;
    private FrameLayout findPasswordPage;
    private LoadingButton bindNextButton;
    private ImageView backIconFind;
    private ImageView exitButton;
    private TextView countdownText;
    private FrameLayout bannerLayout;
    private TextView areaCodeText;
    private ViewPager bannerPager;
    private LinearLayout codeRow;
    private MyPagerAdapter bannerAdapter;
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
    private TextView helpLinkA;
    private TextView bindProtocolLinkText;
    private ImageView eyeIcon;
    private LinearLayout wechatLoginRow;
    private EditText inviteCodeField;
    private LinearLayout switchLoginRow;
    private LinearLayout changePasswordPanel;
    private LinearLayout phoneErrorRow;
    private TextView changePasswordFailText;
    private LinearLayout bindErrorRow;
    private LoadingButton changePasswordButton;
    private TextView phoneErrorText;
    private LinearLayout directLoginPanel;
    private TextView bindErrorText;
    private LinearLayout directProtocolRow;
    private ImageView directAgreeIcon;
    private TextView directProtocolLinkText;
    private FrameLayout overlayContainer;
    private ImageView avatarView;
    /**
     * Read once by buildLayout to choose the first image of agreeIcon and bindAgreeIcon.
     */
    private boolean agreedProtocol;
    private TextView hintTextView;
    private TextView errorText;
    private LinearLayout passwordRow;
    private Bitmap selectedDotBitmap;
    private EditText captchaInput;
    private Bitmap normalDotBitmap;
    private EditText phoneCodeInput;
    private EditText emailEdit;
    private EditText captchaEdit;
    protected TextView directLoginButton;
    private EditText oldPasswordEdit;
    protected LinearLayout contentLayout;
    private EditText birthdayEdit;
    private TextView resendRegisterText;
    private ImageView captchaImage;
    private View headerSpacer;
    private EditText codeInputField;
    private FrameLayout headerLayout;
    private LinearLayout registerErrorRow;
    private RoundedRectBackground roundedBackground;
    private TextView registerErrorText;
    private SoftKeyBoardChangeWatcher keyboardHelper;
    private LinearLayout formLayout;
    private LoadingButton registerButton;
    private FrameLayout loginMainPage;
    private FrameLayout areaCodeBar;
    private ArrayList<RegisterBannerInfo> bannerList;
    private FrameLayout bindPhonePage;
    private ImageView backLogin;
    private LinearLayout phoneInputRow;
    private TextView registeredHintText;
    private LinearLayout bindPhoneInputRow;
    private TextView areaCodeLabel;
    private TextView accountCodeText;
    private ImageView backIcon;
    private TextView bindAreaCodeText;
    private EditText codeInput2;
    private EditText phoneEdit;
    private LinearLayout findPasswordErrorRow;
    /**
     * Used only at build time, as the starting height of roundedBackground.
     */
    private int bannerHeight;
    private boolean hideWechatLogin; //是否隐藏微信登录
    /**
     * buildLayout reads these listener fields when it hands them to each view. Assign them before
     * buildLayout runs: assigning them later does not reach views already built, and a null leaves
     * those views without a handler.
     */
    private View.OnKeyListener keyListener;
    private View.OnTouchListener touchListener;
    private View.OnClickListener clickListener;
    private SoftKeyBoardChangeWatcher.OnSoftKeyBoardChangeListener keyboardChangeListener;

    /**
     * Routes a back request to removeWebViewPage, so going back closes the web view page rather
     * than leaving this page. The params map is not read.
     */
    public class ActionHandler extends CommonWebSite {
        @Override
        public void goBack(Context context, HashMap<String, Object> params) {
            removeWebViewPage();
        }
    }

    /**
     * Builds the whole view tree in code, with every page created up front and switched only by
     * visibility. It needs bannerList non-null (its size is read), getContext() to be an Activity,
     * and the listener fields and bannerHeight set beforehand.
     */
    private void buildLayout() {
        // The context is cast directly, so building from a non-Activity context throws
        // ClassCastException.
        keyboardHelper = new SoftKeyBoardChangeWatcher((Activity) getContext());
        keyboardHelper.setOnSoftKeyBoardChangeListener(keyboardChangeListener);
        // Making the page itself clickable means taps that reach no child are consumed here. Such
        // taps go to clickListener with the page as the view.
        setOnClickListener(clickListener);
        // 主体内容
        LinearLayout bodyLayout = new LinearLayout(getContext());
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams bodyLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Bottom-aligned, so the content is stacked from the bottom of the page upward.
        bodyLayoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        addView(bodyLayout, bodyLayoutParams);

        // 页面容器
        headerLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        headerLayoutParams.gravity = Gravity.START | Gravity.TOP;
        // Weight 1 lets headerLayout fill whatever height the spacer leaves. While the spacer is
        // GONE and 0 tall, headerLayout gets all of it.
        headerLayoutParams.weight = 1;
        bodyLayout.addView(headerLayout, headerLayoutParams);

        // 空白条
        headerSpacer = new View(getContext());
        // Hidden, 0 tall and weight 0, so it takes no space until it is given a height and shown.
        headerSpacer.setVisibility(GONE);
        LinearLayout.LayoutParams headerSwitchLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        headerSwitchLayoutParams.gravity = Gravity.START | Gravity.TOP;
        headerSwitchLayoutParams.weight = 0;
        bodyLayout.addView(headerSpacer, headerSwitchLayoutParams);

        // 圆角背景
        roundedBackground = new RoundedRectBackground(getContext());
        // Sized from bannerHeight once, at build time and without animation. bannerHeight must
        // already hold its value when buildLayout runs.
        roundedBackground.setBackgroundHeightNoAnime(bannerHeight);
        roundedBackground.setVisibility(GONE);
        FrameLayout.LayoutParams bodyPlayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bodyPlayoutParams.gravity = Gravity.START | Gravity.TOP;
        headerLayout.addView(roundedBackground, bodyPlayoutParams);


        // 登录/注册
        formLayout = new LinearLayout(getContext());
        formLayout.setOrientation(LinearLayout.VERTICAL);
        formLayout.setVisibility(GONE);
        // A clickable formLayout keeps taps on its blank area from reaching the page.
        // clickListener tells the two apart by the view it receives.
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

        // 轮播图容器
        bannerLayout = new FrameLayout(getContext());
        // Clickable, so taps on the banner area reach clickListener with bannerLayout as the view.
        bannerLayout.setOnClickListener(clickListener);
        // The banner keeps a 650:1080 ratio to screen width. For example, a 1080 px screen gives
        // 650, and a 720 px screen gives 433 after the cast truncates 433.3.
        int itemViewHeight = (int) (DisplayUtils.screenWidth * 650.0f / 1080.0f);
        LinearLayout.LayoutParams viewPageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemViewHeight);
        viewPageLayoutParams.gravity = Gravity.START | Gravity.TOP;
        formLayout.addView(bannerLayout, viewPageLayoutParams);

        // 轮播图
        bannerPager = new ViewPager(getContext());
        bannerPager.addOnPageChangeListener(new MyPageChangeListener());
        // 2 is View.OVER_SCROLL_NEVER, so no edge effect is drawn at the first or last banner.
        bannerPager.setOverScrollMode(2);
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
        // Both dot bitmaps are the same size. The unselected one is white at alpha 0x66, i.e. 102
        // of 255, about 40 percent; the selected one is opaque white.
        normalDotBitmap = createRoundRectBitmap(cn.garmevio.tianutils.DisplayUtils.toPixels(5.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(36.0F), 0x66ffffff);
        selectedDotBitmap = createRoundRectBitmap(cn.garmevio.tianutils.DisplayUtils.toPixels(5.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(36.0F), 0xffffffff);
        // Dots are built only for two or more banners; one banner or an empty list leaves
        // indicatorLayout empty. Dot 0 starts as the selected one.
        if (bannerList.size() > 1) {
            for (int i = 0; i < bannerList.size(); i++) {
                ImageView indicator = new ImageView(getContext());
                if (i == 0) {
                    indicator.setImageBitmap(selectedDotBitmap);
                } else {
                    indicator.setImageBitmap(normalDotBitmap);
                }
                LinearLayout.LayoutParams mHLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mHLayoutParams.gravity = Gravity.START | Gravity.TOP;
                if (i > 0) {
                    // Only dots after the first get a left margin, so the gaps sit between dots
                    // and the centred row has no leading gap.
                    mHLayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(22.0F);
                }
                indicatorLayout.addView(indicator, mHLayoutParams);
            }
        }
        // The adapter gets the same bannerList that decided the dot count above.
        bannerAdapter = new MyPagerAdapter(getContext(), bannerList);
        bannerPager.setAdapter(bannerAdapter);
        // With more than one banner the pager starts at position 1, while the dot at index 0 is
        // drawn as selected. Keep the two in step if either starting point changes. With a single
        // banner the pager stays at 0 and there are no dots.
        if (bannerList.size() > 1) {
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
        // Clickable for the same reason as formLayout: taps on empty parts of this page stop here.
        loginMainPage.setOnClickListener(clickListener);
        // Fixed height: every control placed inside by top margin must fit within 540. The
        // alternate login row at 403 is the lowest.
        FrameLayout.LayoutParams loginMainPageLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, cn.garmevio.tianutils.DisplayUtils.toPixels(540.0F));
        loginMainPageLayoutParams.gravity = Gravity.START | Gravity.TOP;
        formContainer.addView(loginMainPage, loginMainPageLayoutParams);


        // 手机号输入行
        phoneInputRow = new LinearLayout(getContext());
        phoneInputRow.setOrientation(LinearLayout.HORIZONTAL);
        // BitmapDrawable stretches the bitmap to the row's real bounds, so the 766 width need not
        // match formContentWidth.
        phoneInputRow.setBackground(new BitmapDrawable(getResources(), createRoundRectBitmap(cn.garmevio.tianutils.DisplayUtils.toPixels(70.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(766.0F), 0xfff0f0f0)));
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
        // Inflated without a parent, so layout attributes on the XML root are dropped. The layout
        // params passed to addView below are the ones that apply.
        phoneEdit = (EditText) inflater.inflate(R.layout.app_layout_edittext, null, false);
        phoneEdit.setSingleLine();
        // Removing the background drops the default EditText underline, so the rounded row
        // background shows through.
        phoneEdit.setBackground(null);
        phoneEdit.setCursorVisible(true);
        phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        phoneEdit.setTextColor(0xFF222222);
        phoneEdit.setHint(getContext().getString(R.string.pleaseInputPhone));
        phoneEdit.setHintTextColor(0xFFa4a4a4);
        // Allows at most 11 characters, entered from the numeric keyboard; longer pasted text is
        // cut to 11.
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Padding is set after the background because setBackground can replace padding with that
        // of the new drawable.
        phoneEdit.setPadding(0, 0, 0, 0);
        phoneEdit.setGravity(Gravity.CENTER_VERTICAL);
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
        // Same position as phoneErrorRow below, which starts GONE. The two share the spot, so when
        // one is shown the other should be hidden.
        agreementRowLayoutParams.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(238.0F);
        agreementRowLayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(80.0F);
        loginMainPage.addView(protocolRow, agreementRowLayoutParams);

        // 用户协议复选框
        agreeIcon = new ImageView(getContext());
        // Picked from agreedProtocol at build time only. When the flag changes later, agreeIcon
        // and bindAgreeIcon both need their images updated.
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
        TextView agreementText1 = new TextView(getContext());
        agreementText1.setText(getResources().getString(R.string.login_dialogfragment_protocol_text1));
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
        // Added after protocolRow with the same margins, so when shown it is drawn on top of it in
        // the FrameLayout.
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


        LinearLayout layoutRow6 = new LinearLayout(getContext());
        layoutRow6.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams alternateLoginRowLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        alternateLoginRowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        alternateLoginRowLayoutParams.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(403.0F);
        loginMainPage.addView(layoutRow6, alternateLoginRowLayoutParams);

        wechatLoginRow = new LinearLayout(getContext());
        wechatLoginRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams wechatButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wechatButtonLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        layoutRow6.addView(wechatLoginRow, wechatButtonLayoutParams);
        // Read only here at build time; changing hideWechatLogin afterwards neither hides nor
        // shows the row.
        if (hideWechatLogin) {
            wechatLoginRow.setVisibility(View.GONE);
        }
        wechatLoginRow.setOnClickListener(clickListener);

        ImageView layoutRow6a = new ImageView(getContext());
        layoutRow6a.setImageResource(R.drawable.login_dialogfragment_wechat);
        LinearLayout.LayoutParams alternateIconLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        alternateIconLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        wechatLoginRow.addView(layoutRow6a, alternateIconLayoutParams);

        TextView layoutRow6b = new TextView(getContext());
        layoutRow6b.setText(getResources().getString(R.string.login_dialogfragment_wechat));
        layoutRow6b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        layoutRow6b.setTextColor(0xff41c038);
        layoutRow6b.setGravity(Gravity.CENTER_VERTICAL);
        layoutRow6b.getPaint().setFakeBoldText(true); //设置文字粗体
        LinearLayout.LayoutParams alternateLabelLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        alternateLabelLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        alternateLabelLayoutParams.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(6.0F);
        wechatLoginRow.addView(layoutRow6b, alternateLabelLayoutParams);

        switchLoginRow = new LinearLayout(getContext());
        switchLoginRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams LayoutRowLeftlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // When wechatLoginRow is hidden, switchLoginRow gets no left margin, so it sits alone in
        // the centred row.
        if (!hideWechatLogin) {
            LayoutRowLeftlp.leftMargin = DimensionScaler.fitHeight1080(146);
        }
        layoutRow6.addView(switchLoginRow, LayoutRowLeftlp);
        // Starts GONE, so it takes no space in layoutRow6 until it is shown.
        switchLoginRow.setVisibility(GONE);
        switchLoginRow.setOnClickListener(clickListener);

        ImageView layoutRow6d = new ImageView(getContext());
        layoutRow6d.setImageResource(R.drawable.ic_login_mobile);
        LinearLayout.LayoutParams layoutParamsrow6 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsrow6.gravity = Gravity.CENTER_VERTICAL;
        switchLoginRow.addView(layoutRow6d, layoutParamsrow6);

        TextView layoutRow6c = new TextView(getContext());
        layoutRow6c.setText(R.string.switch_to_other_login);
        layoutRow6c.setTextColor(Color.parseColor("#b8a5f2"));
        layoutRow6c.getPaint().setFakeBoldText(true); //设置文字粗体
        LinearLayout.LayoutParams layoutParams6b = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams6b.setMargins(DimensionScaler.fitHeight1080(18), 0, 0, 0);
        layoutParams6b.gravity = Gravity.CENTER_VERTICAL;
        switchLoginRow.addView(layoutRow6c, layoutParams6b);


        // 第二个第三方直接登录页面
        bindPhonePage = new FrameLayout(getContext());
        bindPhonePage.setBackgroundColor(0xffffffff);
        bindPhonePage.setVisibility(GONE);
        // Clickable like loginMainPage, so taps on its empty area do not fall through.
        bindPhonePage.setOnClickListener(clickListener);
        // Shorter than loginMainPage, 263 against 540, so its protocol and error rows at 190 must
        // stay within that height.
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
        // Same margins as bindErrorRow: the same pairing as on the main page.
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
        // Shares its spot with bindProtocolRow and starts GONE.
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
        // Clickable like the other form pages, so taps on its empty area do not fall through.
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
        // overlayContainer and findPasswordPage (940 tall) and areaCodeBar (747) are
        // bottom-aligned in headerLayout after the form. When shown, they draw over it from the
        // bottom up.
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
        // The background goes on before the zero padding, so the drawable's padding cannot
        // override it.
        captchaInput.setBackground(new BitmapDrawable(getResources(), createPlaceholderBitmap()));
        captchaInput.setCursorVisible(true);
        captchaInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        captchaInput.setTextColor(0xFF222222);
        // Each box holds one digit; the row of boxes together holds the whole code.
        captchaInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        captchaInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        captchaInput.setGravity(Gravity.CENTER);
        captchaInput.setOnTouchListener(touchListener);
        captchaInput.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams captchaInputLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        captchaInputLayoutParams.gravity = Gravity.START | Gravity.TOP;
        passwordRow.addView(captchaInput, captchaInputLayoutParams);

        // Each single-digit box hands focus to the next as soon as it holds a character:
        // captchaInput, phoneCodeInput, emailEdit, captchaEdit, oldPasswordEdit, birthdayEdit. The
        // watcher names boxes that are only built further down. That works because it runs on a
        // text change, after buildLayout has assigned them all.
        captchaInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a non-empty box moves focus on; deleting a digit leaves focus where it is.
                if (s != null && s.length() > 0) {
                    // Focus is cleared before it moves, so only one box holds it during the
                    // hand-off.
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

        // Every box in the row except the first shares keyListener.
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

        // The last box has no watcher, so focus stays in it once the code is complete.
        birthdayEdit.setOnKeyListener(keyListener);

        resendRegisterText = new TextView(getContext());
        resendRegisterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Both resend labels are prepared through updateResendText with 0 at build time, so they
        // start in the same state.
        updateResendText(resendRegisterText, 0);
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
        // Fixed at 766 wide here, while the phone rows use formContentWidth.
        LinearLayout.LayoutParams registerInputRowLayoutParams = new LinearLayout.LayoutParams(cn.garmevio.tianutils.DisplayUtils.toPixels(766.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(140.0F));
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
                // Shows the icon while the field has text and hides it when the field is empty.
                // The visibility checks skip setVisibility calls that would change nothing.
                if (s.length() > 0) {
                    if (captchaImage.getVisibility() != VISIBLE) {
                        captchaImage.setVisibility(VISIBLE);
                    }
                } else if (captchaImage.getVisibility() != GONE) {
                    captchaImage.setVisibility(GONE);
                }
            }
        });
        codeInputField.setOnTouchListener(touchListener);
        codeInputField.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams accountEditTextLayoutParams3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        accountEditTextLayoutParams3.gravity = Gravity.START | Gravity.TOP;
        accountEditTextLayoutParams3.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(74.0F);
        accountEditTextLayoutParams3.weight = 1;
        registerInputRow.addView(codeInputField, accountEditTextLayoutParams3);

        // Its visibility is driven only by the watcher, which runs on text changes, so it keeps
        // the default until the first edit.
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
        // Anchored to the bottom of overlayContainer, below the input row that sits 108 above the
        // bottom edge.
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
        // Shorter than the 940-tall overlay pages; its children are placed by top margins within
        // these 747.
        FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, cn.garmevio.tianutils.DisplayUtils.toPixels(747.0F));
        layoutParams5.gravity = Gravity.START | Gravity.BOTTOM;
        headerLayout.addView(areaCodeBar, layoutParams5);

        //返回按钮
        backLogin = new ImageView(getContext());
        backLogin.setImageResource(R.drawable.login_dialogfragment_back);
        backLogin.setPadding(cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F), 0, 0);
        backLogin.setOnClickListener(clickListener);
        FrameLayout.LayoutParams layoutParams6 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams6.gravity = Gravity.START | Gravity.TOP;
        areaCodeBar.addView(backLogin, layoutParams6);

        //您已注册
        registeredHintText = new TextView(getContext());
        registeredHintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        registeredHintText.setTextColor(0xff999999);
        registeredHintText.setText(getResources().getString(R.string.login_dialogfragment_registered));
        FrameLayout.LayoutParams layoutParams7 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams7.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layoutParams7.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(126.0F);
        areaCodeBar.addView(registeredHintText, layoutParams7);

        areaCodeLabel = new TextView(getContext());
        areaCodeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        areaCodeLabel.setTextColor(0xff222222);
        FrameLayout.LayoutParams layoutParams8 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams8.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layoutParams8.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(212.0F);
        areaCodeBar.addView(areaCodeLabel, layoutParams8);


        LinearLayout layoutRow10 = new LinearLayout(getContext());
        layoutRow10.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams LayoutParams2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutParams2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        LayoutParams2.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(340.0F);
        areaCodeBar.addView(layoutRow10, LayoutParams2);

        //密码
        LinearLayout codeInputLayout = new LinearLayout(getContext());
        codeInputLayout.setOrientation(LinearLayout.HORIZONTAL);
        codeInputLayout.setBackground(new BitmapDrawable(getResources(), createRoundRectBitmap(cn.garmevio.tianutils.DisplayUtils.toPixels(70.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(766.0F), 0xfff0f0f0)));
        LinearLayout.LayoutParams LayoutParams4 = new LinearLayout.LayoutParams(cn.garmevio.tianutils.DisplayUtils.toPixels(766.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(140.0F));
        LayoutParams4.gravity = Gravity.START | Gravity.TOP;
        layoutRow10.addView(codeInputLayout, LayoutParams4);


        // Same ordering rule as codeInputField: backIcon is created after this watcher and must
        // exist before any text reaches codeInput2.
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
        LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams9.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        layoutParams9.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(28.0F);
        layoutRow10.addView(loginButton, layoutParams9);

        findPasswordErrorRow = new LinearLayout(getContext());
        findPasswordErrorRow.setOrientation(LinearLayout.HORIZONTAL);
        findPasswordErrorRow.setVisibility(GONE);
        FrameLayout.LayoutParams layoutParams10 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams10.gravity = Gravity.START | Gravity.TOP;
        layoutParams10.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(97.0F);
        layoutParams10.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(510.0F);
        areaCodeBar.addView(findPasswordErrorRow, layoutParams10);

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
        agreementText.setText(getResources().getString(R.string.login_dialogfragment_find_password));
        agreementText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        agreementText.setTextColor(getResources().getColor(R.color.camera_21_main_color_login));
        agreementText.getPaint().setFakeBoldText(true); //设置文字粗体
        FrameLayout.LayoutParams layoutParams11 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams11.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layoutParams11.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(614.0F);
        areaCodeBar.addView(agreementText, layoutParams11);
        agreementText.setOnClickListener(clickListener);
        //忘记密码页面
        findPasswordPage = new FrameLayout(getContext());
        findPasswordPage.setVisibility(GONE);

        FrameLayout.LayoutParams layoutParams12 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, cn.garmevio.tianutils.DisplayUtils.toPixels(940.0F));
        layoutParams12.gravity = Gravity.START | Gravity.BOTTOM;
        headerLayout.addView(findPasswordPage, layoutParams12);

        //返回按钮
        backIconFind = new ImageView(getContext());
        backIconFind.setImageResource(R.drawable.login_dialogfragment_back);
        backIconFind.setPadding(cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F), 0, 0);
        backIconFind.setOnClickListener(clickListener);
        FrameLayout.LayoutParams layoutParams13 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams13.gravity = Gravity.START | Gravity.TOP;
        findPasswordPage.addView(backIconFind, layoutParams13);

        //验证码...
        countdownText = new TextView(getContext());
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        countdownText.setTextColor(0xff999999);
        countdownText.setText(getResources().getString(R.string.login_dialogfragment_vc_sended));
        FrameLayout.LayoutParams layoutParams14 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams14.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layoutParams14.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(134.0F);
        findPasswordPage.addView(countdownText, layoutParams14);

        areaCodeText = new TextView(getContext());
        areaCodeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        areaCodeText.setTextColor(0xff222222);
        FrameLayout.LayoutParams layoutParams15 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams15.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layoutParams15.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(220.0F);
        findPasswordPage.addView(areaCodeText, layoutParams15);


        codeRow = new LinearLayout(getContext());
        codeRow.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams layoutParams20 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams20.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layoutParams20.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(332.0F);
        findPasswordPage.addView(codeRow, layoutParams20);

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
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.START | Gravity.TOP;
        codeRow.addView(findCode1, lp1);
        // Same focus chain as passwordRow, here for the find-password code: findCode1, codeInput,
        // codeField, confirmPasswordEdit, addressInput, confirmInput. Only confirmInput lacks a
        // watcher, and only findCode1 lacks keyListener.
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
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.START | Gravity.TOP;
        lp2.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F);
        codeRow.addView(codeInput, lp2);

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
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp3.gravity = Gravity.START | Gravity.TOP;
        lp3.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F);
        codeRow.addView(codeField, lp3);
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
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp4.gravity = Gravity.START | Gravity.TOP;
        lp4.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F);
        codeRow.addView(confirmPasswordEdit, lp4);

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
        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp5.gravity = Gravity.START | Gravity.TOP;
        lp5.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F);
        codeRow.addView(addressInput, lp5);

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
        LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp6.gravity = Gravity.START | Gravity.TOP;
        lp6.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(40.0F);
        codeRow.addView(confirmInput, lp6);

        confirmInput.setOnKeyListener(keyListener);

        helpLinkA = new TextView(getContext());
        helpLinkA.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Prepared the same way as resendRegisterText.
        updateResendText(helpLinkA, 0);
        helpLinkA.setOnClickListener(clickListener);
        FrameLayout.LayoutParams layoutParams23 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams23.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layoutParams23.topMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(514.0F);
        findPasswordPage.addView(helpLinkA, layoutParams23);


        LinearLayout registerRow2 = new LinearLayout(getContext());
        registerRow2.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams registerBarLayoutParams2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        registerBarLayoutParams2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        registerBarLayoutParams2.bottomMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(108.0F);
        findPasswordPage.addView(registerRow2, registerBarLayoutParams2);

        LinearLayout registerInputRow2 = new LinearLayout(getContext());
        registerInputRow2.setOrientation(LinearLayout.HORIZONTAL);
        registerInputRow2.setBackground(new BitmapDrawable(getResources(), createRoundRectBitmap(cn.garmevio.tianutils.DisplayUtils.toPixels(70.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(766.0F), 0xfff0f0f0)));
        LinearLayout.LayoutParams LayoutParams5 = new LinearLayout.LayoutParams(cn.garmevio.tianutils.DisplayUtils.toPixels(766.0F), cn.garmevio.tianutils.DisplayUtils.toPixels(140.0F));
        LayoutParams5.gravity = Gravity.START | Gravity.TOP;
        registerRow2.addView(registerInputRow2, LayoutParams5);

        // Same ordering rule: eyeIcon is created after this watcher and must exist before any text
        // reaches inviteCodeField.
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
        FrameLayout.LayoutParams layoutParams30 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Anchored to the bottom-left like registerErrorRow on the overlay page, and starts GONE.
        layoutParams30.gravity = Gravity.START | Gravity.BOTTOM;
        layoutParams30.leftMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(95.0F);
        layoutParams30.bottomMargin = cn.garmevio.tianutils.DisplayUtils.toPixels(22.0F);
        findPasswordPage.addView(changePasswordPanel, layoutParams30);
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

        // Removes itself before returning, so it runs on the first pre-draw only. Returning false
        // cancels that one drawing pass of the tree; later passes draw normally.
        loginMainPage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                loginMainPage.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });


    }
}
