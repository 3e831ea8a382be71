/*
 * Builds a phone-number registration form entirely in code. It stacks a title bar, a heading, a
 * phone row with a country-code picker, a verification-code row with a get-code button, a hidden
 * error tip, a confirm area, a protocol row and a hidden strip of app icons, each placed below the
 * previous by id. Both edit boxes' text watchers write the shared flags phoneHasText and
 * codeHasText, and each watcher enables the confirm area only when both flags are true.
 * showLoading and hideLoading swap the confirm text for a spinning icon, release cancels that
 * spin, and the getters hand the child views to callers to wire up behavior.
 */
package com.elnenor.account.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import app.theme.ThemeColors;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.account.customview.FCClearEditText;
import com.elnenor.utils.DimensionScaler;
import com.github.jdsjlzx.R;

public class RegisterView extends RelativeLayout
{
    /**
     * 返回键（包含返回图标）
     */
    protected ImageView ivBack;
    /**
     * 创建账号标题
     */
    protected TextView tvCreateAccount;
    /**
     * 手机号输入框
     */
    protected FCClearEditText etPhoneNum;
    /**
     * 国家号吗显示文本
     */
    protected TextView tvCountryCode;
    /**
     * 选择国家区域（包含国家号吗文本和类型选择箭头图标）
     */
    protected LinearLayout llCountryCode;
    /**
     * 验证码输入框
     */
    protected EditText etVerifyCode;
    /**
     * 获取验证码按钮
     */
    protected Button btnGetCode;
    /**
     * 错误提示区域（包含警告图标和错误文本）
     */
    protected LinearLayout llErrorTip;
    /**
     * 应用的相关介绍
     */
    protected LinearLayout llAppIntroduce;
    /**
     * 错误文本提示
     */
    protected TextView tvErrorTip;
    /**
     * 确定区域
     */
    protected RelativeLayout rlConfirmArea;
    /**
     * 确定文本
     */
    protected TextView tvConfirm;
    /**
     * 加载View
     */
    protected ImageView loadingView;
    /**
     * 相关协议
     */
    protected LinearLayout protocolLayout;
    /**
     * 相关协议的未勾选和已勾选图标
     */
    protected ImageView agreeProtocol;
    /**
     * 相关协议的连接文本
     */
    protected TextView tvProtocol;
    /**
     * 手机号是否有输入
     */
    protected boolean phoneHasText;
    /**
     * 验证码是否有输入
     */
    protected boolean codeHasText;
    /**
     * loadingView的旋转动画
     */
    protected ObjectAnimator loadingAnimator;

    /**
     * Every constructor calls init once, so the same view tree is built in code whether or not XML
     * attributes are passed.
     */
    public RegisterView(Context context)
    {
        super(context);
        init();
    }

    /**
     * Builds every child and assigns every widget field, so it must finish before any getter or
     * state method is used. Sections are chained vertically with BELOW rules on ids set here, so
     * changing an id breaks the layout below it.
     */
    private void init()
    {
        setClickable(true);//不给点击事件传递到下一层
        setId(R.id.container);
        setBackgroundColor(ThemeColors.getWhiteColor());
        // Fills the parent in both directions, so the white background covers the whole page.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        /*添加标题栏*/
        View view_titleBar = LayoutInflater.from(getContext()).inflate(com.elnenor.camera21.R.layout.common_view_title_bar,null,false);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_TOP);
        // Pushes the title bar below the status bar only when the status bar is translucent; in
        // that case the context must be an Activity or the cast fails.
        layoutParams.topMargin = DisplayUtils.isTranslucentStatusBar ? DisplayUtils.getStatusBarHeight((Activity)getContext()) : 0;
        addView(view_titleBar,layoutParams);

        //返回箭头
        ivBack = view_titleBar.findViewById(com.elnenor.camera21.R.id.ic_back);
        // getChildAt(1) depends on the child order inside the inflated title-bar layout, and the
        // cast requires that layout's root to be a ViewGroup.
        com.elnenor.utils.CommonPage.actsAsIcon(((ViewGroup) view_titleBar).getChildAt(1), ivBack); // its word 返回: the pages take the icon's touches
        //标题文本隐藏
        view_titleBar.findViewById(com.elnenor.camera21.R.id.tv_title).setVisibility(View.GONE);

        /*添加标题文本（创建账号）*/
        tvCreateAccount = new TextView(getContext());
        // This id is the anchor the phone area uses in its BELOW rule.
        tvCreateAccount.setId(com.elnenor.camera21.R.id.tv_create_account);
        tvCreateAccount.setGravity(Gravity.CENTER_VERTICAL);
        tvCreateAccount.setText(getContext().getString(com.elnenor.camera21.R.string.createAccount));
        tvCreateAccount.setTextSize(TypedValue.COMPLEX_UNIT_DIP,28);
        tvCreateAccount.setTextColor(ThemeColors.getBlackColor());
        // The heading has a fixed height and text centered vertically within it, so its text size
        // and this height must fit together.
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DimensionScaler.fitHeight1920Ratio(150));
        layoutParams.addRule(BELOW,view_titleBar.getId());
        layoutParams.leftMargin = DimensionScaler.fitHeight1080(40);
        addView(tvCreateAccount,layoutParams);

        /*添加手机号输入云区域*/
        RelativeLayout rl_phoneArea = new RelativeLayout(getContext());
        // The check-code area is anchored below this id, so it has to stay set.
        rl_phoneArea.setId(com.elnenor.camera21.R.id.rl_phone_area);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DimensionScaler.fitHeight1920Ratio(195));
        layoutParams.addRule(BELOW,com.elnenor.camera21.R.id.tv_create_account);
        // Left and right margins of 60 units inset the row, and the 139-unit top margin opens the
        // gap under the heading.
        layoutParams.setMargins(DimensionScaler.fitHeight1080(60),DimensionScaler.fitHeight1920Ratio(139),DimensionScaler.fitHeight1080(60),0);
        addView(rl_phoneArea,layoutParams);
        //内部分为两层：国家码区域和手机号输入区域
        LinearLayout containerIn = new LinearLayout(getContext());
        containerIn.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        //居中
        layoutParams.addRule(CENTER_IN_PARENT);
        rl_phoneArea.addView(containerIn,layoutParams);
        //国家码区域
        llCountryCode = new LinearLayout(getContext());
        llCountryCode.setId(com.elnenor.camera21.R.id.ll_country);
        llCountryCode.setOrientation(LinearLayout.HORIZONTAL);
        llCountryCode.setGravity(Gravity.CENTER_VERTICAL);
        // The country block has a fixed width of 240 units, and its code text takes 135 of those;
        // the arrow icon sits in the space left over.
        LinearLayout.LayoutParams phoneRowParams = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(240),ViewGroup.LayoutParams.WRAP_CONTENT);
        phoneRowParams.gravity = Gravity.CENTER_VERTICAL;
        containerIn.addView(llCountryCode,phoneRowParams);
            //国家号吗文本显示
            tvCountryCode = new TextView(getContext());
            // Starts with a default country code; callers can change it through getTvCountryCode.
            tvCountryCode.setText("+86");
            tvCountryCode.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.black_60));
            LinearLayout.LayoutParams countryCodeParams = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(135),ViewGroup.LayoutParams.WRAP_CONTENT);
            llCountryCode.addView(tvCountryCode,countryCodeParams);
            //国家号吗类型选择箭头
            ImageView ivTypeSelect = new ImageView(getContext());
            ThemeColors.applyShadowColor(getContext(),ivTypeSelect);
            ivTypeSelect.setImageResource(com.elnenor.camera21.R.drawable.ic_login_to_select_country);
            countryCodeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            llCountryCode.addView(ivTypeSelect,countryCodeParams);
        //手机号输入文本
        etPhoneNum = getPhoneEditText();
        phoneRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT in a horizontal LinearLayout lets the phone box take whatever width remains
        // after the fixed-width country block.
        containerIn.addView(etPhoneNum,phoneRowParams);
        //底线
        View view = new View(getContext());
        // Alpha 12 of 255, about 4.7 percent, turns the theme black into a faint divider line.
        view.setBackgroundColor(ColorUtils.setAlphaComponent(ThemeColors.getBlackColor(),12));
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DimensionScaler.fitHeight1920Ratio(3));
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        // ALIGN_PARENT_BOTTOM pins the underline to the bottom of the fixed-height phone area,
        // whatever the row's height.
        rl_phoneArea.addView(view,layoutParams);

        /*添加验证码输入区域*/
        RelativeLayout rl_checkCodeArea = new RelativeLayout(getContext());
        // The error tip is anchored below this id.
        rl_checkCodeArea.setId(com.elnenor.camera21.R.id.rl_check_code_are);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DimensionScaler.fitHeight1920Ratio(195));
        layoutParams.addRule(BELOW,com.elnenor.camera21.R.id.rl_phone_area);
        layoutParams.setMargins(DimensionScaler.fitHeight1080(60),0,DimensionScaler.fitHeight1080(60),0);
        addView(rl_checkCodeArea,layoutParams);
        //内部分为两层：验证码输入和获取验证码按钮，获取验证码按钮在右侧
        RelativeLayout containerIn_code = new RelativeLayout(getContext());
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        //垂直居中
        layoutParams.addRule(CENTER_VERTICAL);
        rl_checkCodeArea.addView(containerIn_code,layoutParams);
        //验证码输入文本
        etVerifyCode = getVerifyCodeEditText();
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        layoutParams.addRule(CENTER_VERTICAL);//上下居中
        // The 270-unit right margin keeps typed digits from running under the get-code button,
        // which sits on the right in the same container.
        layoutParams.rightMargin = DimensionScaler.fitHeight1080(270);
        containerIn_code.addView(etVerifyCode,layoutParams);
        //获取验证码按钮
        btnGetCode = new Button(getContext());
        btnGetCode.setId(com.elnenor.camera21.R.id.btn_get_register_code);
        // Removing the default button background leaves only the text, so the button reads as a
        // link beside the field.
        btnGetCode.setBackground(null);
        btnGetCode.setText(getContext().getString(com.elnenor.camera21.R.string.getVerifyCode));
        btnGetCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        btnGetCode.setTextColor(ThemeColors.getMutedColor());
        // Centers the text vertically and pushes it to the end edge, so it lines up against the
        // divider on its left.
        btnGetCode.setGravity(Gravity.CENTER | Gravity.END);//垂直居中，靠右
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(CENTER_VERTICAL);
        containerIn_code.addView(btnGetCode,layoutParams);
        //分隔线(在获取验证码按钮的左边)
        view = new View(getContext());
        view.setBackgroundColor(ColorUtils.setAlphaComponent(ThemeColors.getBlackColor(),12));
        RelativeLayout.LayoutParams lp_divider = new LayoutParams(DimensionScaler.fitHeight1080(2),ViewGroup.LayoutParams.MATCH_PARENT);
        // The divider finds its place through the button's id, so the id set on the button must
        // stay.
        lp_divider.addRule(LEFT_OF,com.elnenor.camera21.R.id.btn_get_register_code);
        // Margins of 49 units top and bottom shorten the full-height divider so it does not touch
        // the row edges.
        lp_divider.setMargins(0,DimensionScaler.fitHeight1920Ratio(49),0,DimensionScaler.fitHeight1920Ratio(49));
        containerIn_code.addView(view,lp_divider);
        //底线
        view = new View(getContext());
        view.setBackgroundColor(ColorUtils.setAlphaComponent(ThemeColors.getBlackColor(),12));
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DimensionScaler.fitHeight1920Ratio(3));
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        rl_checkCodeArea.addView(view,layoutParams);

        /*错误提示区域*/
        llErrorTip = new LinearLayout(getContext());
        // The confirm area is anchored below this id.
        llErrorTip.setId(com.elnenor.camera21.R.id.ll_error_tip_area);
        llErrorTip.setOrientation(LinearLayout.HORIZONTAL);
        llErrorTip.setGravity(Gravity.CENTER_VERTICAL);
        // INVISIBLE rather than GONE keeps the tip's space reserved, so the confirm area below
        // does not shift when a caller shows the tip.
        llErrorTip.setVisibility(INVISIBLE);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(BELOW,com.elnenor.camera21.R.id.rl_check_code_are);
        layoutParams.setMargins(DimensionScaler.fitHeight1080(60),DimensionScaler.fitHeight1920Ratio(36),DimensionScaler.fitHeight1080(60),0);
        addView(llErrorTip,layoutParams);
        //警告图标
        ImageView ivWarm = new ImageView(getContext());
        ivWarm.setImageResource(com.elnenor.camera21.R.drawable.ic_login_warming);
        LinearLayout.LayoutParams lp_llError = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Puts 14 units before the warning icon and 18 between the icon and the text.
        lp_llError.setMargins(DimensionScaler.fitHeight1080(14),0,DimensionScaler.fitHeight1080(18),0);
        llErrorTip.addView(ivWarm,lp_llError);
        //错误提示文本
        tvErrorTip = new TextView(getContext());
        tvErrorTip.setText(getContext().getString(com.elnenor.camera21.R.string.inputErrorRetryAgain));
        tvErrorTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
        tvErrorTip.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.setting_nickname_bfbfbf));
        lp_llError = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        llErrorTip.addView(tvErrorTip,lp_llError);

        /*确定区域*/
        rlConfirmArea = new RelativeLayout(getContext());
        // The protocol row is anchored below this id.
        rlConfirmArea.setId(com.elnenor.camera21.R.id.rl_confirm_area);
        // Starts with the disabled background; the text watchers switch it through enableConfirm
        // and disableConfirm.
        rlConfirmArea.setBackgroundResource(com.elnenor.camera21.R.drawable.registerview_determine_disable);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DimensionScaler.fitHeight1920Ratio(111));
        layoutParams.addRule(BELOW,com.elnenor.camera21.R.id.ll_error_tip_area);
        layoutParams.setMargins(DimensionScaler.fitHeight1080(60),DimensionScaler.fitHeight1920Ratio(56),DimensionScaler.fitHeight1080(60),0);
        addView(rlConfirmArea,layoutParams);
        //确定文本
        tvConfirm = new TextView(getContext());
        tvConfirm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tvConfirm.setText(getContext().getString(com.elnenor.camera21.R.string.ok));
        // 0x4D000000 is black at alpha 77 of 255, about 30 percent, the same dimmed color
        // disableConfirm restores.
        tvConfirm.setTextColor(0x4D000000);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        rlConfirmArea.addView(tvConfirm,layoutParams);
        //加载View
        loadingView = new ImageView(getContext());
        // The spinner shares the center of the confirm area with the confirm text and stays hidden
        // until showLoading swaps the two.
        loadingView.setVisibility(GONE);
        loadingView.setImageResource(com.elnenor.camera21.R.drawable.login_loading_icon);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        rlConfirmArea.addView(loadingView,layoutParams);

        /*添加底部协议选项*/
        protocolLayout = new LinearLayout(getContext());
        protocolLayout.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(BELOW,com.elnenor.camera21.R.id.rl_confirm_area);
        // The row wraps its content and is centered horizontally under the confirm area.
        layoutParams.addRule(CENTER_HORIZONTAL);
        layoutParams.setMargins(0,DimensionScaler.fitHeight1920Ratio(64),0,0);
        addView(protocolLayout,layoutParams);
        //勾选图标
        agreeProtocol = new ImageView(getContext());
        // This is the initial checkbox image; callers reach the icon through getAgreeProtocol.
        agreeProtocol.setImageResource(com.elnenor.camera21.R.drawable.login_dialogfragment_chosen);
        agreeProtocol.setId(com.elnenor.camera21.R.id.agree_protocol);
        LinearLayout.LayoutParams lp_agree = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Top-start gravity keeps the checkbox at the top when the prefix text wraps onto more
        // lines.
        lp_agree.gravity = Gravity.TOP | Gravity.START;
        protocolLayout.addView(agreeProtocol,lp_agree);
        //协议文本
        TextView tvProtocolPrefix = com.elnenor.view.IconWord.of(agreeProtocol, com.elnenor.camera21.R.string.login_dialogfragment_protocol_text1); // a tap on it ticks the box
        tvProtocolPrefix.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        // An opaque mid gray sets the plain prefix apart from the muted link text that follows.
        tvProtocolPrefix.setTextColor(0xff808080);
        lp_agree = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp_agree.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        protocolLayout.addView(tvProtocolPrefix,lp_agree);
        //协议连接文本
        tvProtocol = new TextView(getContext());
        tvProtocol.setId(com.elnenor.camera21.R.id.tv_protocol);
        tvProtocol.setText(getResources().getString(com.elnenor.camera21.R.string.login_dialogfragment_protocol_text2));
        tvProtocol.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        tvProtocol.setTextColor(ThemeColors.getMutedColor());
        // setFakeBoldText bolds the link by drawing through the paint, with no bold typeface
        // needed.
        tvProtocol.getPaint().setFakeBoldText(true);//加粗
        lp_agree = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp_agree.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        protocolLayout.addView(tvProtocol,lp_agree);

        /*APP相关介绍（在最底部，默认隐藏）*/
        llAppIntroduce = new LinearLayout(getContext());
        llAppIntroduce.setGravity(Gravity.CENTER);
        llAppIntroduce.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom of the page, unlike the other sections, which chain downward from
        // the top.
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        // Starts GONE; callers show it through getLLAppIntroduce.
        llAppIntroduce.setVisibility(GONE);
        addView(llAppIntroduce,layoutParams);
        TextView tv = new TextView(getContext());
        tv.setText(getContext().getString(com.elnenor.camera21.R.string.beautyAllAppsTips));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
        tv.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.black_40));
        LinearLayout.LayoutParams introParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        llAppIntroduce.addView(tv,introParams);
        //布局图标容器
        LinearLayout llApps = new LinearLayout(getContext());
        llApps.setId(com.elnenor.camera21.R.id.ll_beauty_all_apps);
        llApps.setGravity(Gravity.CENTER_HORIZONTAL);
        llApps.setOrientation(LinearLayout.HORIZONTAL);
        introParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        introParams.topMargin = DimensionScaler.fitHeight1920Ratio(24);
        // The 85-unit bottom margin keeps the icon row clear of the screen's bottom edge.
        introParams.bottomMargin = DimensionScaler.fitHeight1920Ratio(85);
        llAppIntroduce.addView(llApps,introParams);
        ImageView ivManApp = new ImageView(getContext());
        ivManApp.setImageResource(com.elnenor.camera21.R.drawable.ic_register_man);
        // Each of the nine icons gets layout weight 1, so the row's width is shared equally among
        // them; every icon after this first one adds a 14-unit left gap.
        llApps.addView(ivManApp,new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(0),LayoutParams.WRAP_CONTENT,1));
        ImageView ivBeautyApp = new ImageView(getContext());
        ivBeautyApp.setImageResource(com.elnenor.camera21.R.drawable.ic_register_beauty);
        introParams = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(0),LayoutParams.WRAP_CONTENT,1);
        introParams.leftMargin = DimensionScaler.fitHeight1080(14);
        llApps.addView(ivBeautyApp,introParams);
        ImageView ivJaneApp = new ImageView(getContext());
        ivJaneApp.setImageResource(com.elnenor.camera21.R.drawable.ic_register_jane);
        introParams = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(0),LayoutParams.WRAP_CONTENT,1);
        introParams.leftMargin = DimensionScaler.fitHeight1080(14);
        llApps.addView(ivJaneApp,introParams);
        ImageView ivJanePlusApp = new ImageView(getContext());
        ivJanePlusApp.setImageResource(com.elnenor.camera21.R.drawable.ic_register_jane_plus);
        introParams = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(0),LayoutParams.WRAP_CONTENT,1);
        introParams.leftMargin = DimensionScaler.fitHeight1080(14);
        llApps.addView(ivJanePlusApp,introParams);
        ImageView ivInterphotoApp = new ImageView(getContext());
        ivInterphotoApp.setImageResource(com.elnenor.camera21.R.drawable.ic_register_interphoto);
        introParams = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(0),LayoutParams.WRAP_CONTENT,1);
        introParams.leftMargin = DimensionScaler.fitHeight1080(14);
        llApps.addView(ivInterphotoApp,introParams);
        ImageView ivBabyApp = new ImageView(getContext());
        ivBabyApp.setImageResource(com.elnenor.camera21.R.drawable.ic_register_baby);
        introParams = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(0),LayoutParams.WRAP_CONTENT,1);
        introParams.leftMargin = DimensionScaler.fitHeight1080(14);
        llApps.addView(ivBabyApp,introParams);
        ImageView ivCircleApp = new ImageView(getContext());
        ivCircleApp.setImageResource(com.elnenor.camera21.R.drawable.ic_register_circle);
        introParams = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(0),LayoutParams.WRAP_CONTENT,1);
        introParams.leftMargin = DimensionScaler.fitHeight1080(14);
        llApps.addView(ivCircleApp,introParams);
        ImageView ivHcqApp = new ImageView(getContext());
        ivHcqApp.setImageResource(com.elnenor.camera21.R.drawable.ic_register_hcq);
        introParams = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(0),LayoutParams.WRAP_CONTENT,1);
        introParams.leftMargin = DimensionScaler.fitHeight1080(14);
        llApps.addView(ivHcqApp,introParams);
        ImageView ivPocoApp = new ImageView(getContext());
        ivPocoApp.setImageResource(com.elnenor.camera21.R.drawable.ic_register_poco);
        introParams = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(0),LayoutParams.WRAP_CONTENT,1);
        introParams.leftMargin = DimensionScaler.fitHeight1080(14);
        llApps.addView(ivPocoApp,introParams);

    }

    /**
     * 获取手机号编辑框
     */
    private FCClearEditText getPhoneEditText() {
        // The cast requires the inflated layout's root to be an FCClearEditText.
        final FCClearEditText et = (FCClearEditText) LayoutInflater.from(getContext()).inflate(com.elnenor.camera21.R.layout.app_layout_fcclear_edittext,null,false);
        et.setSingleLine();
        et.setBackground(null);
        et.setCursorVisible(true);//显示光标
        // Empty text is shown at 17sp; the watcher switches to 20sp once anything is typed.
        et.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);//文本未编辑状态为17sp
        et.setTextColor(ThemeColors.getBlackColor());
        et.setHint(getContext().getString(com.elnenor.camera21.R.string.pleaseInputPhone));
        // The hint is the theme black at alpha 102/255, 40%.
        et.setHintTextColor(ColorUtils.setAlphaComponent(ThemeColors.getBlackColor(),102));
        // setFilters replaces any filters the inflated layout had, so the 11-character cap is the
        // only one left.
        InputFilter[] filters = new InputFilter[1] ;
        // Input beyond 11 characters is cut off, and that includes pasted text.
        filters[0] = new InputFilter.LengthFilter(11);
        et.setFilters(filters);
        // Asks the input method for a numeric keyboard.
        et.setInputType(InputType.TYPE_CLASS_NUMBER);

        //文本变化监听
        et.addTextChangedListener(new TextWatcher()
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
            public void afterTextChanged(Editable editable)
            {
                // Recomputed after every edit, so the flag matches the current text. For example,
                // deleting the last digit gives length 0, the text drops back to 17sp and the
                // confirm area is disabled even if a code is already entered.
                phoneHasText = editable.length() > 0;
                if (phoneHasText)
                {
                    et.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);//有编辑文本则字体大小为20sp
                }
                else
                {
                    et.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
                }

                //手机号和验证码有任意一个没有输入文本，确定按钮都为不可点击状态
                if (phoneHasText && codeHasText)
                    enableConfirm();
                else
                    disableConfirm();
            }
        });

        return et;
    }

    /**
     * 获取验证码编辑框
     */
    private EditText getVerifyCodeEditText()
    {
        // The cast requires the inflated layout's root to be an EditText.
        final EditText et = (EditText) LayoutInflater.from(getContext()).inflate(com.elnenor.camera21.R.layout.app_layout_edittext,null,false);
        et.setSingleLine();
        et.setBackground(null);
        et.setCursorVisible(true);//显示光标
        et.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);//文本未编辑状态为17sp
        et.setTextColor(ThemeColors.getBlackColor());
        et.setHint(getContext().getString(com.elnenor.camera21.R.string.verifyCode));
        et.setHintTextColor(ColorUtils.setAlphaComponent(ThemeColors.getBlackColor(),102));
        InputFilter[] filters = new InputFilter[1] ;
        // The code field takes at most 6 characters.
        filters[0] = new InputFilter.LengthFilter(6);
        et.setFilters(filters);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);

        //文本变化监听
        et.addTextChangedListener(new TextWatcher()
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
            public void afterTextChanged(Editable editable)
            {
                // Written only here, and read by both watchers to decide the confirm state.
                codeHasText = editable.length() > 0;
                if (codeHasText)
                {
                    et.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);//有编辑文本则字体大小为20sp
                }
                else
                {
                    et.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
                }

                //手机号和验证码有任意一个没有输入文本，确定按钮都为不可点击状态
                if (phoneHasText && codeHasText)
                    enableConfirm();
                else
                    disableConfirm();
            }
        });

        return et;
    }


    //确定按钮可点击状态
    public void enableConfirm()
    {
        // Sets both enabled and clickable, so the confirm area takes taps; the background and the
        // opaque white text show that it is active.
        rlConfirmArea.setEnabled(true);
        rlConfirmArea.setClickable(true);
        rlConfirmArea.setBackgroundResource(com.elnenor.camera21.R.drawable.registerview_determine_able);
        tvConfirm.setTextColor(0xFFFFFFFF);
    }

    //确定按钮不可点击状态
    public void disableConfirm()
    {
        // Reverses every change enableConfirm makes, including the 30 percent black text, so the
        // two methods can be called in either order any number of times.
        rlConfirmArea.setEnabled(false);
        rlConfirmArea.setClickable(false);
        rlConfirmArea.setBackgroundResource(com.elnenor.camera21.R.drawable.registerview_determine_disable);
        tvConfirm.setTextColor(0x4D000000);
    }

    //展示加载View
    public void showLoading()
    {
        // The animator is created only on the first call and reused afterwards.
        if (loadingAnimator == null)
        {
            // Three values spread evenly over 500 ms: the icon holds at 0 degrees for the first
            // 250 ms, then turns a full 360 degrees in the last 250 ms, and this repeats.
            loadingAnimator = ObjectAnimator.ofFloat(loadingView,"rotation",0,0,360);
            // -1 is ValueAnimator.INFINITE, so the spin runs until the animator is cancelled.
            loadingAnimator.setRepeatCount(-1);//无限循环执行动画
            loadingAnimator.setDuration(500);//设置动画时间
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

        // The confirm text and the spinner share the same center, so the text is hidden before the
        // spinner appears in its place.
        if (tvConfirm.getVisibility() != GONE)
        {
            tvConfirm.setVisibility(GONE);
        }
        if (loadingView.getVisibility() != VISIBLE)
        {
            loadingView.setVisibility(VISIBLE);
        }
        loadingAnimator.start();
    }

    //隐藏加载View
    public void hideLoading()
    {
        // clearAnimation removes any view Animation attached to the icon, and setRotation(0)
        // returns it upright for the next showLoading.
        loadingView.clearAnimation();
        loadingView.setRotation(0);
        if (loadingView.getVisibility() != GONE)
        {
            loadingView.setVisibility(GONE);
        }
        // Shows the confirm text again in the space the spinner used.
        if (tvConfirm.getVisibility() != VISIBLE)
        {
            tvConfirm.setVisibility(VISIBLE);
        }
    }

    //释放：停止加载动画，去掉背景图
    public void release()
    {
        // The animator exists only after showLoading has run, hence the null check; cancel stops
        // the endless repeat.
        if (loadingAnimator != null)
        {
            loadingAnimator.cancel();
        }
        // Drops the white background set in init.
        setBackground(null);
    }

    /**
     * Each getter returns a view created in init. Callers use these to attach listeners and to
     * change text or visibility.
     */
    public ImageView getAgreeProtocol()
    {
        return agreeProtocol;
    }

    public Button getBtnGetCode() {
        return btnGetCode;
    }

    public FCClearEditText getEtPhoneNum()
    {
        return etPhoneNum;
    }

    public EditText getEtVerifyCode() {
        return etVerifyCode;
    }

    public ImageView getIvBack() {
        return ivBack;
    }

    public LinearLayout getLLAppIntroduce()
    {
        return llAppIntroduce;
    }

    public LinearLayout getLLCountryCode()
    {
        return llCountryCode;
    }

    public LinearLayout getLLErrorTip() {
        return llErrorTip;
    }

    public ImageView getLoadingView() {
        return loadingView;
    }

    public LinearLayout getProtocolLayout() {
        return protocolLayout;
    }

    public RelativeLayout getRlConfirmArea() {
        return rlConfirmArea;
    }

    public TextView getTvConfirm() {
        return tvConfirm;
    }

    public TextView getTvCountryCode() {
        return tvCountryCode;
    }

    public TextView getTvCreateAccount() {
        return tvCreateAccount;
    }

    public TextView getTvErrorTip() {
        return tvErrorTip;
    }

    public TextView getTvProtocol() {
        return tvProtocol;
    }

    /**
     * This inflation constructor passes attrs to RelativeLayout, but init still builds all the
     * content in code.
     */
    public RegisterView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * Builds the same view tree as the other constructors and passes defStyleAttr through to the
     * superclass.
     */
    public RegisterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }
}
