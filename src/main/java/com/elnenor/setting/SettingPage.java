/*
 * Builds and runs the app's settings screen in code: a title bar over a scrolling column of
 * grouped rows (account, camera, photo and video watermark, other items), an optional debug
 * section, and a row of share buttons with a version line at the bottom. Switch changes are
 * written straight to NoticeSettings and TagMgr and saved at once, and onEnter reloads the stored
 * values into the switches each time the page is shown. Cache size is computed on a worker thread
 * by CacheTask, which reports back only through EventCenter event 103; the page listens for it
 * from onEnter until onPageClose. Sharing goes through SettingShare, with a one-second guard held
 * in shareType and results returned through pageResultCallback. Navigation to other pages is
 * always delegated to the SettingPageSite passed to the constructor.
 */
package com.elnenor.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.config.ConfigStorage;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.EventCenter;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.FileUtils2;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.account.SlideClosePage;
import com.elnenor.account.util.AccountUtils;
import com.elnenor.album.tool.StatKeys;
import com.elnenor.album.ui.ManDialog;
import com.elnenor.camera.site.CameraParamsUtil;
import com.elnenor.camera.util.ActionGuard;
import com.elnenor.camera21.R;
import com.elnenor.camera21.widget.TitleBar;
import com.elnenor.config.AppFlags;
import com.elnenor.content.cache.CacheManager;
import com.elnenor.framework.MyApplication;
import com.elnenor.framework.AppContext;
import com.elnenor.framework.AppCore;
import com.elnenor.home.share.HomeConfig;
import com.elnenor.matrix.MatrixPanel;
import com.elnenor.setting.CustomView.ChoseModelFragment;
import com.elnenor.setting.CustomView.EasySlideBtn;
import com.elnenor.setting.CustomView.SettingShare;
import com.elnenor.setting.site.SettingPageSite;
import com.elnenor.setting.widget.SettingArrowBtn;
import com.elnenor.setting.widget.SettingGroup;
import com.elnenor.setting.widget.SettingItem;
import com.elnenor.share.ShareHelper;
import com.elnenor.system.AppInterface;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.theme.ThemeColors;
import com.elnenor.utils.ToastUtils;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.FileUtils;
import com.elnenor.utils.PathUtils;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.ColorUtils2;
import com.baidu.mobstat.StatService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Rows and plain text views report taps through onClick, and every EasySlideBtn reports through
 * onSwitchChanged. The share icons and the title bar's back button use the separate animated touch
 * listener held in clickListener.
 */
public class SettingPage extends SlideClosePage implements View.OnClickListener, EasySlideBtn.OnSwitchListener {
    private TitleBar titleBar;
    private SettingItem chooseWaterMarkItem;
    private SettingItem chooseViewWaterMarkItem;
    private SettingItem goodReputationItem;
    private SettingItem feedbackItem;
    private SettingItem userAgreementItem;
    private SettingItem clearCacheItem;
    private SettingItem correctCameraItem;
    private SettingItem accountItem;
    private SettingArrowBtn accountStatusBtn;
    private SettingArrowBtn clearCacheTips;
    private EasySlideBtn selfTimerMirrorSwitch;
    private EasySlideBtn highDefinitionSwitch;
    private EasySlideBtn highViewWaterMarkSwitch;
    private EasySlideBtn waterMarkSwitch;
    private EasySlideBtn onlySaveSwitch;
    private TextView copyrightText;
    private TextView titleText;
    /**
     * Counts taps on the version text, and onClick resets it only when it reaches 5, so five taps
     * spread over any length of time open the hidden model chooser.
     */
    private int copyrightClickCount = 0;
    private int devClickCount = 0;
    /**
     * Both dialogs are created lazily on first use, reused after that, and dismissed and nulled in
     * onPageClose. dialogListener tells them apart by reference.
     */
    private ManDialog clearCacheDialog;
    private ManDialog onlySaveDialog;

    /**
     * Every page change (back, feedback, watermark, camera, login, account, agreement) is routed
     * through this site, so the constructor's cast must succeed.
     */
    private SettingPageSite site;
    public static String LOGIN_FROM_SETTING_KEY = "key_is_login_from_setting"; // 登录注册界面来源，true 代表来自我的设置界面

    public SettingPage(Context context, BaseSite site) {
        super(context, site);
        // Paired with StatService.onPageEnd in onPageClose, using the same resource entry name, so
        // that page time is measured from construction to close.
        StatService.onPageStart(MyApplication.getInstance(), this.getResources().getResourceEntryName(R.integer.设置页));
        MyBeautyStat.trackPageView(R.string.主页_设置_主页面);
        // Throws ClassCastException if the caller passes any BaseSite that is not a
        // SettingPageSite.
        this.site = (SettingPageSite) site;
        setBackgroundColor(ThemeColors.getBackgroundColor());
        setClickable(true); // 防止点透
        // Views are built once here. Switch states and cache size are not read until onEnter calls
        // refreshSwitches.
        initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        SettingArrowBtn feedbackArrow = new SettingArrowBtn(getContext());

        SettingArrowBtn userAgreementArrow = new SettingArrowBtn(getContext());

        SettingArrowBtn goodReputationArrow = new SettingArrowBtn(getContext());
        goodReputationArrow.setmTipsImageResource(R.drawable.ic_perfect);

        SettingArrowBtn chooseWaterMarkArrow = new SettingArrowBtn(getContext());
        SettingArrowBtn chooseViewWaterMarkArrow = new SettingArrowBtn(getContext());

        SettingArrowBtn correctCameraArrow = new SettingArrowBtn(getContext());
        accountStatusBtn = new SettingArrowBtn(getContext());

        clearCacheTips = new SettingArrowBtn(getContext());
        // A zero-byte placeholder shown until the first CacheTask result arrives through event 103
        // and onEventReceived replaces it.
        String cacheSize = FileUtils.formatSize(getContext(), 0L);
        clearCacheTips.setText(cacheSize);

        selfTimerMirrorSwitch = new EasySlideBtn(getContext());
        selfTimerMirrorSwitch.setOnSwitchListener(this);

        onlySaveSwitch = new EasySlideBtn(getContext());
        onlySaveSwitch.setOnSwitchListener(this);

        highDefinitionSwitch = new EasySlideBtn(getContext());
        highDefinitionSwitch.setOnSwitchListener(this);

        highViewWaterMarkSwitch = new EasySlideBtn(getContext());
        highViewWaterMarkSwitch.setOnSwitchListener(this);

        waterMarkSwitch = new EasySlideBtn(getContext());
        waterMarkSwitch.setOnSwitchListener(this);

        RelativeLayout pageGroup = new RelativeLayout(getContext());

        // On notched screens the whole page is pushed down by the status bar height, so the title
        // bar is not drawn under the cutout.
        if (ShareData.m_HasNotch) {
            int paddingTop = ShareData.GetStatusBarHeight2((Activity) getContext());
            pageGroup.setPadding(0, paddingTop, 0, 0);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(pageGroup, layoutParams);

        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.toPx(132));
        titleBar = new TitleBar(getContext());
        titleBar.setId(R.id.title_bar);
        // The back button is wired to the animated touch listener rather than onClick, so going
        // back is handled at the end of clickListener.onAnimationClick.
        titleBar.backButton.setOnTouchListener(clickListener);
        pageGroup.addView(titleBar, titleLayoutParams);
        {

            RelativeLayout.LayoutParams contentScrollParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            contentScrollParams.addRule(RelativeLayout.BELOW, R.id.title_tv);
            contentScrollParams.topMargin = DimenUtils.toPx(132);
            ScrollView contentScrollView = new ScrollView(getContext());
            // Inserting the scroll view at index 0 places it before the title bar in drawing
            // order, so the bar stays on top of content that scrolls beneath it.
            pageGroup.addView(contentScrollView, 0, contentScrollParams);
            {
                RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                RelativeLayout contentGroup = new RelativeLayout(getContext());
                contentScrollView.addView(contentGroup, contentLayoutParams);

                RelativeLayout.LayoutParams settingTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                settingTextParams.setMargins(DimenUtils.toPx(40), DimenUtils.toPxVertical(30), 0, DimenUtils.toPx(166));
                settingTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                titleText = new TextView(getContext());
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
                titleText.setId(R.id.title_tv);
                titleText.setText(getContext().getString(R.string.setting));
                titleText.setTextColor(ThemeColors.getTextColor());
                // The title is clickable so that onClick can count five taps in debug builds and
                // show the push token.
                titleText.setOnClickListener(this);
                contentGroup.addView(titleText, settingTextParams);


                RelativeLayout.LayoutParams accountTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                accountTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                accountTextParams.addRule(RelativeLayout.BELOW, R.id.title_tv);
                accountTextParams.setMargins(ShareData.PxToDpi_xxhdpi(40), 0, 0, ShareData.PxToDpi_xxhdpi(20));
                TextView accountText = new TextView(getContext());
                accountText.setText(getContext().getString(R.string.account));
                accountText.setTextColor(0xff949494);
                accountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                accountText.setId(R.id.settingpage_text_account);
                contentGroup.addView(accountText, accountTextParams);
                RelativeLayout.LayoutParams accountGroupParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                accountGroupParams.addRule(RelativeLayout.BELOW, R.id.settingpage_text_account);
                accountGroupParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                SettingGroup accountSettingGroup = new SettingGroup(getContext());
                accountSettingGroup.setId(R.id.settingpage_accountsetting);
                // The row starts as the login/register entry with an empty accessory. The block
                // below switches it to account management with the user name; onPageResult and
                // onNotify repeat the same four calls, so all three must be kept alike.
                accountItem = accountSettingGroup.addItemWithPress(getContext().getString(R.string.loginAndRegister), accountStatusBtn);
                accountItem.setOnClickListener(this);

                if (AccountUtils.isLoggedIn(getContext())) {
                    accountItem.setText(getContext().getString(R.string.accountManager));
                    accountStatusBtn.setTextColor(0xff666666);
                    accountStatusBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    accountStatusBtn.setText(NoticeSettings.getInstance(getContext()).getUserName());
                }
                contentGroup.addView(accountSettingGroup, accountGroupParams);


                // From here on, each section header and group is anchored BELOW the id of the view
                // before it, and each id is set before the next view refers to it. Moving or
                // removing a section means re-pointing the following BELOW rule, or views will
                // overlap at the top.
                RelativeLayout.LayoutParams CameraTxtParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                CameraTxtParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                CameraTxtParams.addRule(RelativeLayout.BELOW, R.id.settingpage_accountsetting);
                TextView CameraText = new TextView(getContext());
                CameraText.setPadding(ShareData.PxToDpi_xxhdpi(40), ShareData.PxToDpi_xxhdpi(120), 0, ShareData.PxToDpi_xxhdpi(20));
                CameraText.setText(getContext().getString(R.string.jintou));
                CameraText.setTextColor(0xff949494);
                CameraText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                CameraText.setId(R.id.settingpage_text_camera);
                contentGroup.addView(CameraText, CameraTxtParams);

                RelativeLayout.LayoutParams camerasGourpParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                camerasGourpParams.addRule(RelativeLayout.BELOW, R.id.settingpage_text_camera);
                camerasGourpParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                SettingGroup cameraSettingGroup = new SettingGroup(getContext());
                cameraSettingGroup.setId(R.id.settingpage_camerasetting);
                // These three switch rows have no click handler of their own. Changes arrive in
                // onSwitchChanged, and their stored values are applied later by refreshSwitches.
                cameraSettingGroup.addItem(getContext().getString(R.string.onLySaveToMyAlbum), onlySaveSwitch);
                cameraSettingGroup.addItem(getContext().getString(R.string.selfTimerMirror), selfTimerMirrorSwitch);
                cameraSettingGroup.addItem(getContext().getString(R.string.highDefinition), highDefinitionSwitch);
                correctCameraItem = cameraSettingGroup.addItemWithPress(getContext().getString(R.string.correctCamera), correctCameraArrow);
                correctCameraItem.setOnClickListener(this);
                contentGroup.addView(cameraSettingGroup, camerasGourpParams);

                TextView photoText = new TextView(getContext());
                photoText.setPadding(ShareData.PxToDpi_xxhdpi(40), ShareData.PxToDpi_xxhdpi(120), 0, ShareData.PxToDpi_xxhdpi(20));
                photoText.setText(getContext().getString(R.string.photo));
                photoText.setTextColor(0xff949494);
                photoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                photoText.setId(R.id.settingpage_text_photo);
                RelativeLayout.LayoutParams photoTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                photoTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                photoTextParams.addRule(RelativeLayout.BELOW, R.id.settingpage_camerasetting);
                contentGroup.addView(photoText, photoTextParams);

                RelativeLayout.LayoutParams waterParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                waterParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                waterParams.addRule(RelativeLayout.BELOW, R.id.settingpage_text_photo);
                SettingGroup waterMarkGroup = new SettingGroup(getContext());
                waterMarkGroup.setId(R.id.settingpage_picture_water_mark);
                // Toggling this switch also enables or disables chooseWaterMarkItem, both in
                // onSwitchChanged and in refreshSwitches.
                waterMarkGroup.addItem(getContext().getString(R.string.isOpenWaterMark), waterMarkSwitch);
                contentGroup.addView(waterMarkGroup, waterParams);

                RelativeLayout.LayoutParams photoGroupParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                photoGroupParams.addRule(RelativeLayout.BELOW, R.id.settingpage_picture_water_mark);
                photoGroupParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                SettingGroup photoSettingGroup = new SettingGroup(getContext());
                photoSettingGroup.setId(R.id.settingpage_photosetting);
                // Whether this row can be clicked follows the watermark switch, through
                // setClickAble in refreshSwitches and onSwitchChanged.
                chooseWaterMarkItem = photoSettingGroup.addItemWithPress(getContext().getString(R.string.chooseWaterMark), chooseWaterMarkArrow);
                chooseWaterMarkItem.setOnClickListener(this);
                contentGroup.addView(photoSettingGroup, photoGroupParams);

                TextView videoText = new TextView(getContext());
                videoText.setPadding(ShareData.PxToDpi_xxhdpi(40), ShareData.PxToDpi_xxhdpi(120), 0, ShareData.PxToDpi_xxhdpi(20));
                videoText.setText(getContext().getString(R.string.viewWaterMark));
                videoText.setTextColor(0xff949494);
                videoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                videoText.setId(R.id.settingpage_videosetting);
                RelativeLayout.LayoutParams videoTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                videoTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                videoTextParams.addRule(RelativeLayout.BELOW, R.id.settingpage_photosetting);
                contentGroup.addView(videoText, videoTextParams);

                RelativeLayout.LayoutParams VideoWaterMarkParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                VideoWaterMarkParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                VideoWaterMarkParams.addRule(RelativeLayout.BELOW, R.id.settingpage_videosetting);
                SettingGroup videoWaterMarkSettingGroup = new SettingGroup(getContext());
                videoWaterMarkSettingGroup.setId(R.id.settingpage_video_water_mark);
                videoWaterMarkSettingGroup.addItem(getContext().getString(R.string.highViewWaterMark), highViewWaterMarkSwitch);
                contentGroup.addView(videoWaterMarkSettingGroup, VideoWaterMarkParams);

                SettingGroup videoWaterSettingGroup = new SettingGroup(getContext());
                videoWaterSettingGroup.setId(R.id.settingpage_videowatersetting);
                RelativeLayout.LayoutParams videoWGroupParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                videoWGroupParams.addRule(RelativeLayout.BELOW, R.id.settingpage_video_water_mark);
                videoWGroupParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                chooseViewWaterMarkItem = videoWaterSettingGroup.addItemWithPress(getResources().getString(R.string.chooseViewWaterMark), chooseViewWaterMarkArrow);
                chooseViewWaterMarkItem.setOnClickListener(this);
                contentGroup.addView(videoWaterSettingGroup, videoWGroupParams);

                RelativeLayout.LayoutParams otherTxtparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                otherTxtparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                otherTxtparams.addRule(RelativeLayout.BELOW, R.id.settingpage_videowatersetting);
                TextView otherText = new TextView(getContext());
                otherText.setPadding(ShareData.PxToDpi_xxhdpi(40), ShareData.PxToDpi_xxhdpi(120), 0, ShareData.PxToDpi_xxhdpi(20));
                otherText.setText(getContext().getString(R.string.others));
                otherText.setTextColor(0xff949494);
                otherText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                otherText.setId(R.id.settingpage_text_other);
                contentGroup.addView(otherText, otherTxtparams);

                SettingGroup otherSettingGroup = new SettingGroup(getContext());
                otherSettingGroup.setId(R.id.settingpage_othersetting);
                goodReputationItem = otherSettingGroup.addItemWithPress(getContext().getString(R.string.goodReputation), goodReputationArrow);
                goodReputationItem.setOnClickListener(this);

                feedbackItem = otherSettingGroup.addItemWithPress(getContext().getString(R.string.suggestionFeedBack), feedbackArrow);
                feedbackItem.setOnClickListener(this);

                // clearCacheTips is the accessory on the clear-cache row, so the size text from
                // CacheTask appears beside it.
                clearCacheItem = otherSettingGroup.addItemWithPress(getContext().getString(R.string.clearCache), clearCacheTips);
                clearCacheTips.setTextColor(0xff6c6c6c);
                clearCacheTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                clearCacheItem.setOnClickListener(this);
                userAgreementItem = otherSettingGroup.addItemWithPress(getContext().getString(R.string.userAgreement), userAgreementArrow);
                userAgreementItem.setOnClickListener(this);

                RelativeLayout.LayoutParams otherSettingparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                otherSettingparams.addRule(RelativeLayout.BELOW, R.id.settingpage_text_other);
                otherSettingparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                contentGroup.addView(otherSettingGroup, otherSettingparams);

                // lastId tracks the bottom-most group so the share block can be anchored under it.
                // It stays on the "other" group unless the debug section below is added.
                int lastId = R.id.settingpage_othersetting;
                // The developer section needs both the compile-time flag and the runtime debug
                // config. openMatrixPanel checks the debug config again when clicked.
                if (AppFlags.devOptionsEnabled && ConfigStorage.isDebug(AppContext.getInstance().getApplicationContext())) {
                    TextView devText = new TextView(getContext());
                    devText.setPadding(ShareData.PxToDpi_xxhdpi(40), ShareData.PxToDpi_xxhdpi(120), 0, ShareData.PxToDpi_xxhdpi(20));
                    devText.setText("开发者选项");
                    devText.setTextColor(Color.RED);
                    devText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    devText.setId(R.id.settingpage_devsetting);
                    RelativeLayout.LayoutParams devTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    devTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    devTextParams.addRule(RelativeLayout.BELOW, R.id.settingpage_othersetting);
                    contentGroup.addView(devText, devTextParams);

                    SettingGroup matrixSettingGroup = new SettingGroup(getContext());
                    matrixSettingGroup.setId(View.generateViewId());
                    lastId = matrixSettingGroup.getId();
                    // The Matrix row is only added when MatrixPanel reports it is available. The
                    // face-point switch below is added either way, so the group is never empty.
                    if (MatrixPanel.isAvailable()) {
                        SettingItem item = matrixSettingGroup.addItemWithPress("Matrix(APM)", new SettingArrowBtn(getContext()));
                        item.setOnClickListener(clicked -> openMatrixPanel(clicked));
                    }

                    EasySlideBtn faceDrawSwitch = new EasySlideBtn(getContext());
                    // The switch starts from the current static AppFlags value. setFaceDrawEnabled
                    // writes it back, and nothing here saves it to storage.
                    faceDrawSwitch.setSwitchStatus(AppFlags.showFacePoints);
                    faceDrawSwitch.setOnSwitchListener((switchView, isSwitchOn) -> setFaceDrawEnabled(switchView, isSwitchOn));
                    matrixSettingGroup.addItem("显示人脸绘制点", faceDrawSwitch);

                    RelativeLayout.LayoutParams matrixSettingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    matrixSettingParams.addRule(RelativeLayout.BELOW, R.id.settingpage_devsetting);
                    matrixSettingParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    contentGroup.addView(matrixSettingGroup, matrixSettingParams);
                }

                RelativeLayout shareLayout = new RelativeLayout(getContext());

                TextView shareTextView = new TextView(getContext());
                shareTextView.setId(R.id.share_title);
                shareTextView.setText(getContext().getString(R.string.tellFriends));
                shareTextView.setTextColor(0xff666666);
                shareTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                RelativeLayout.LayoutParams shareTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                shareTextParams.setMargins(0, ShareData.PxToDpi_xxhdpi(225), 0, 0);
                shareTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                shareLayout.addView(shareTextView, shareTextParams);

                ImageView shareWeixincircle = new ImageView(getContext());
                shareWeixincircle.setId(R.id.share_weixincircle);
                shareWeixincircle.setScaleType(ImageView.ScaleType.CENTER);
                shareWeixincircle.setImageResource(R.drawable.ic_share_weixincircle);
                shareWeixincircle.setOnTouchListener(clickListener);

                ImageView shareWeixinfriend = new ImageView(getContext());
                shareWeixinfriend.setId(R.id.share_weixinfriend);
                shareWeixinfriend.setScaleType(ImageView.ScaleType.CENTER);
                shareWeixinfriend.setImageResource(R.drawable.ic_share_weixinfriend);
                shareWeixinfriend.setOnTouchListener(clickListener);

                ImageView shareSina = new ImageView(getContext());
                shareSina.setId(R.id.share_sina);
                shareSina.setScaleType(ImageView.ScaleType.CENTER);
                shareSina.setImageResource(R.drawable.ic_share_sina);
                shareSina.setOnTouchListener(clickListener);

                ImageView shareQQZone = new ImageView(getContext());
                shareQQZone.setId(R.id.share_qqzone);
                shareQQZone.setScaleType(ImageView.ScaleType.CENTER);
                shareQQZone.setImageResource(R.drawable.ic_share_qqzone);
                shareQQZone.setOnTouchListener(clickListener);

                ImageView shareQQ = new ImageView(getContext());
                shareQQ.setId(R.id.share_qq);
                shareQQ.setScaleType(ImageView.ScaleType.CENTER);
                shareQQ.setImageResource(R.drawable.ic_share_qq);
                shareQQ.setOnTouchListener(clickListener);

                LinearLayout shareLinear = new LinearLayout(getContext());
                shareLinear.setPadding(DimenUtils.toPx(84), 0, DimenUtils.toPx(84), 0);
                shareLinear.setId(R.id.share_linear_btns);
                // Five buttons of weight 1 fill a weight sum of 5, so each takes one fifth of the
                // width left after 84 px of padding on each side.
                shareLinear.setWeightSum(5);

                // One LayoutParams instance is shared by all five buttons, which is fine here
                // because each has the same size and weight.
                LinearLayout.LayoutParams shareBtnsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                shareBtnsParams.weight = 1;
                shareLinear.setOrientation(LinearLayout.HORIZONTAL);
                shareLinear.addView(shareWeixincircle, shareBtnsParams);
                shareLinear.addView(shareWeixinfriend, shareBtnsParams);
                shareLinear.addView(shareSina, shareBtnsParams);
                shareLinear.addView(shareQQZone, shareBtnsParams);
                shareLinear.addView(shareQQ, shareBtnsParams);
                RelativeLayout.LayoutParams shareLinearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xxhdpi(180));
                shareLinearParams.setMargins(0, ShareData.PxToDpi_xxhdpi(135), 0, 0);
                shareLinearParams.addRule(RelativeLayout.BELOW, R.id.share_title);
                shareLinearParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                shareLayout.addView(shareLinear, shareLinearParams);
                // Debug builds get the build number and suffix added in brackets, e.g. version
                // "1.2.0", app version "120" and an empty suffix give "1.2.0(120)".
                String sw = FileUtils2.getVersionName(getContext());
                if (ConfigStorage.isDebug(getContext()))
                    sw = sw + "(" + CommonUtils.GetAppVer(getContext()) + AppFlags.getBuildSuffix() + ")";

                copyrightText = new TextView(getContext());
                copyrightText.setId(R.id.share_copyright);
                copyrightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                copyrightText.setTextColor(0xff6a6a6a);
                copyrightText.setGravity(Gravity.CENTER_HORIZONTAL);
                copyrightText.setLineSpacing(6, 1);
                //兼容5.0以上字间距
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    copyrightText.setText(getContext().getString(R.string.setting_copyright1, sw));
                    copyrightText.setLetterSpacing(0.2f);
                } else {
                    copyrightText.setText(ColorUtils2.applyLetterSpacing(getContext().getString(R.string.setting_copyright1, sw), 0.2f));
                }
                copyrightText.setOnClickListener(this);
                RelativeLayout.LayoutParams copyRightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                copyRightParams.setMargins(0, ShareData.PxToDpi_xxhdpi(255), 0, ShareData.PxToDpi_xxhdpi(14));
                copyRightParams.addRule(RelativeLayout.BELOW, R.id.share_linear_btns);
                copyRightParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                shareLayout.addView(copyrightText, copyRightParams);

                ImageView shareCopyRightImg = new ImageView(getContext());
                shareCopyRightImg.setImageResource(R.drawable.ic_copyright);
                RelativeLayout.LayoutParams shareCopyRightImgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                shareCopyRightImgParams.setMargins(0, 0, 0, ShareData.PxToDpi_xxhdpi(120));
                shareCopyRightImgParams.addRule(RelativeLayout.BELOW, R.id.share_copyright);
                shareCopyRightImgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                shareLayout.addView(shareCopyRightImg, shareCopyRightImgParams);

                RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // lastId is either the "other" group or the debug group, so the share block always
                // sits under whichever section is last.
                contentParams.addRule(RelativeLayout.BELOW, lastId);
                contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                contentGroup.addView(shareLayout, contentParams);
            }
        }

        // Share results for this page come back under "key_setting_page". onPageClose removes the
        // listener under the same key.
        SettingShare.addCompleteListener("key_setting_page", pageResultCallback);
    }

    /**
     * Debug config is checked again at click time, and nothing happens if there is no current
     * activity to host the panel.
     */
    private static void openMatrixPanel(View clicked) {

        if (!ConfigStorage.isDebug(AppContext.getInstance().getApplicationContext())) {
            return;
        }

        Activity activity = AppCore.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }

        MatrixPanel.open(activity);
    }

    /**
     * Only changes the in-memory static flag. The value lasts until the process ends and is not
     * persisted by this page.
     */
    private static void setFaceDrawEnabled(View switchView, boolean isSwitchOn) {
        AppFlags.showFacePoints = isSwitchOn;
    }

    @Override
    public void onEnter(HashMap<String, Object> params) {
        // The event listener is added and the switches are reloaded on every entry, so values
        // changed on other pages show up when returning here. The matching removeListener is in
        // onPageClose.
        EventCenter.addListener(eventListener);
        refreshSwitches();
    }

    /**
     * Kept in a field because EventCenter.removeListener in onPageClose needs the same instance
     * that onEnter registered.
     */
    private EventCenter.OnEventListener eventListener = (eventId, args) -> onEventReceived(eventId, args);

    private void onEventReceived(int eventId, Object[] args) {
        // 103：缓存大小已更新
        if (eventId == 103) {
            // onPageClose nulls clearCacheTips, so a size event that arrives after close is
            // dropped. A non-String or missing first argument is ignored too, leaving the old
            // text.
            if (clearCacheTips != null) {
                String sizeStr = null;
                if (args != null && args.length > 0 && args[0] instanceof String) {
                    sizeStr = (String) args[0];
                }
                if (sizeStr != null) {
                    clearCacheTips.setText(sizeStr);
                }
            }
        }
    }

    @Override
    protected void onSlideClosed() {
        // Closing by slide gesture leaves through the same site.onBack path as the back button and
        // onBack.
        goBack();
    }

    //判断分享结果
    private int shareType = -1;
    /**
     * Registered with SettingShare in initViews. It reads shareType when the result arrives, not
     * when the share started.
     */
    private ShareHelper.ShareCallback pageResultCallback = result -> onShareResult(result);

    private void onShareResult(int result) {
        // Only a result of 0 shows the toast and records the share stat, keyed by the shareType
        // value in effect at that moment. Other results are ignored.
        if (result == 0) {
            ToastUtils.show(getContext(), getContext().getString(R.string.sendSuccess));
            MyBeautyStat.trackShare(StatKeys.getShareKey(shareType), R.string.主页_设置_主页面);
        }
    }

    private OnAnimationClickListener clickListener = new OnAnimationClickListener() {
        @Override
        public void onAnimationClick(View view) {
            // Maps each share icon to the type number that share() passes on: circle 1, friend 2,
            // sina 3, qqzone 4, qq 5.
            switch (view.getId()) {
                case R.id.share_qq:
                    share(5);
                    break;
                case R.id.share_qqzone:
                    share(4);
                    break;
                case R.id.share_sina:
                    share(3);
                    break;
                case R.id.share_weixincircle:
                    share(1);
                    break;
                case R.id.share_weixinfriend:
                    share(2);
                    break;
                default:
                    break;
            }
            // The back button is matched by reference after the switch, because it has none of the
            // share ids above.
            if (view == titleBar.backButton) {
                goBack();
            }
        }
    };

    //点击分享
    private void share(int type) {
        //防止分享过于频繁
        if (shareType != -1) return;
        // The reset is scheduled before the network check. Example: a tap at 0 ms sets shareType
        // and schedules the reset for 1000 ms, a second tap at 500 ms returns at the guard, and a
        // tap at 1200 ms goes through. If the network check fails, shareType stays -1 and the
        // reset changes nothing.
        new Handler().postDelayed(() -> resetShareState(), 1000);
        // With no network, only a tip is shown. No stats are sent and shareType is left at -1.
        if (!NetworkUtils.LoginStatus.isAvailable(getContext())) {
            AccountUtils.showUnavailableTip(getContext());
            return;
        }

        MyBeautyStat.trackEvent(R.string.设置页_设置页_分享);
        // shareType is both the busy flag for the guard above and the key onShareResult passes to
        // StatKeys.getShareKey. That is why it is set before SettingShare.beginToShareAPPInfo starts.
        shareType = type;
        // Each type number sends its own StatService event, using the integer resource value as
        // the event id and its entry name as the label. A type outside 1–5 sends no StatService
        // event but still shares.
        if (type == 1) {
            StatService.onEvent(getContext(), String.valueOf(getContext().getResources().getInteger(R.integer.设置_分享_朋友圈)), getContext().getResources().getResourceEntryName(R.integer.设置_分享_朋友圈));
        } else if (type == 2) {
            StatService.onEvent(getContext(), String.valueOf(getContext().getResources().getInteger(R.integer.设置_分享_微信好友)), getContext().getResources().getResourceEntryName(R.integer.设置_分享_微信好友));
        } else if (type == 3) {
            StatService.onEvent(getContext(), String.valueOf(getContext().getResources().getInteger(R.integer.设置_分享_微博)), getContext().getResources().getResourceEntryName(R.integer.设置_分享_微博));
        } else if (type == 4) {
            StatService.onEvent(getContext(), String.valueOf(getContext().getResources().getInteger(R.integer.设置_分享_QQ空间)), getContext().getResources().getResourceEntryName(R.integer.设置_分享_QQ空间));
        } else if (type == 5) {
            StatService.onEvent(getContext(), String.valueOf(getContext().getResources().getInteger(R.integer.设置_分享_QQ好友)), getContext().getResources().getResourceEntryName(R.integer.设置_分享_QQ好友));
        }
        // init runs before every share. The matching SettingShare.clear runs only in
        // onClose.
        SettingShare.init(getContext());
        SettingShare.beginToShareAPPInfo(shareType);
    }

    //防止分享过于频繁
    private void resetShareState() {
        // Runs from the Handler posted in share, one second after each accepted or
        // network-rejected tap.
        shareType = -1;
    }

    @Override
    public void onBack() {
        goBack();
    }

    private void goBack() {
        // All exits from this page (slide, back key, title bar back) end here.
        site.onBack(getContext());
    }

    /**
     * 清除缓存和只保存至我的相册对话框的回调
     */
    private ManDialog.OnDialogItemClick dialogListener = new ManDialog.OnDialogItemClick() {

        @Override
        public void onConfirm(ManDialog dialog) {
            // Confirming the cache dialog starts a CacheTask that clears first and then reports
            // the new size through event 103.
            if (dialog == clearCacheDialog) {//清理缓存
                new CacheTask(true).execute();
                MyBeautyStat.trackEvent(R.string.设置页_清除缓存页_清除缓存);
            } else if (dialog == onlySaveDialog) {//只保存至我的相册
                // The tag is written and saved only after the user confirms, so turning the switch
                // on without confirming leaves the stored value unchanged.
                TagMgr.SetTagValue(AppContext.getInstance().getApplicationContext(), "cmr_only_save_to_my_album", "1");
                TagMgr.getInstance().Save(AppContext.getInstance().getApplicationContext());
                if (null != onlySaveSwitch) {
                    onlySaveSwitch.setSwitchStatus(true);
                }
            }
        }

        @Override
        public void onCancel(ManDialog dialog) {
            // Cancelling the only-save dialog turns the switch back off, so the switch does not
            // show on while the stored tag is not "1".
            if (dialog == onlySaveDialog) {// 只保存至我的相册
                onlySaveSwitch.setSwitchStatus(false);

            } else if (dialog == clearCacheDialog) {//清理缓存
                MyBeautyStat.trackEvent(R.string.设置页_清除缓存页_退出清除缓存页);
            }
        }
    };

    @Override
    public void onPageClose() {
        super.onPageClose();
        // Nulling the tips view makes any CacheTask still running harmless, since onEventReceived
        // checks for null before writing.
        clearCacheTips = null;
        if (null != clearCacheDialog) {
            clearCacheDialog.dismiss();
            clearCacheDialog = null;
        }

        if (null != onlySaveDialog) {
            onlySaveDialog.dismiss();
            onlySaveDialog = null;
        }
        // These removals undo the registrations made in onEnter and initViews.
        EventCenter.removeListener(eventListener);
        SettingShare.removeCompleteListener("key_setting_page");
        // Pairs with SettingShare.init, which every share call makes, so any share state is
        // released once, when the page closes.
        SettingShare.clear();
        StatService.onPageEnd(MyApplication.getInstance(), this.getResources().getResourceEntryName(R.integer.设置页));
        MyBeautyStat.trackEvent(R.string.设置页_设置页_退出设置页);
        // Temp files under PathUtils.getTempPath are deleted every time the settings page closes.
        FileUtils.delete(PathUtils.getTempPath(), false);
    }

    @Override
    public boolean onPageResult(int requestCode, int result, Intent data) {
        // For request code 65281, the login state is checked again and the account row is updated
        // only if logged in. A failed or cancelled login leaves the row unchanged.
        if (requestCode == 65281) {
            //登录成功
            if (AccountUtils.isLoggedIn(getContext())) {
                accountItem.setText(getContext().getString(R.string.accountManager));
                accountStatusBtn.setTextColor(0xff666666);
                accountStatusBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                accountStatusBtn.setText(NoticeSettings.getInstance(getContext()).getUserName());
            }
        }
        // The base class result is returned either way, so handling here does not consume the
        // result.
        return super.onPageResult(requestCode, result, data);

    }

    @Override
    public void onNotify(int requestCode, HashMap<String, Object> params) {
        super.onNotify(requestCode, params);
        // Codes 22 and 29 refresh the account row the same way as initViews.
        if (requestCode == 22 ||
                requestCode == 29) {
            if (AccountUtils.isLoggedIn(getContext())) {
                accountItem.setText(getContext().getString(R.string.accountManager));
                accountStatusBtn.setTextColor(0xff666666);
                accountStatusBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                accountStatusBtn.setText(NoticeSettings.getInstance(getContext()).getUserName());
            }
        }
        // Runs for every notify code, so any notification also starts a fresh size computation.
        loadCacheSize();
    }

    @Override
    public void onClick(View view) {
        // Feedback gathers app and device details into query parameters added to the feedback URL.
        // Any exception in this block is swallowed and no feedback page is opened.
        if (view == feedbackItem) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.设置_意见反馈)), this.getResources().getResourceEntryName(R.integer.设置_意见反馈));
            MyBeautyStat.trackEvent(R.string.设置页_设置页_问题反馈留言);
            try {
                LinkedHashMap<String, Object> params = new LinkedHashMap<>();
                AppInterface info = AppInterface.GetInstance(getContext());

                //参数
                boolean isDev = ConfigStorage.isDebug(getContext());
                // Debug builds report the fixed version "88.8.8" instead of the real app version.
                String version = isDev ? "88.8.8" : info.GetAppVer();
                String os_ver = Build.VERSION.RELEASE;
                String os_type = "android";
                String phone_type = getPhoneType();
                // maxMemory is in bytes and is divided twice by 1024, e.g. 268435456 bytes gives
                // 256 and the string "256MB".
                long heapSizeMax = Runtime.getRuntime().maxMemory() / 1024L / 1024L;
                String memory = heapSizeMax + "MB";
                String appname = info.GetAppName();
                int uid = 0;
                // A missing or non-numeric user id fails to parse and is swallowed, so uid stays
                // 0.
                try {
                    uid = Integer.parseInt(NoticeSettings.getInstance(getContext()).getUserId(false));
                } catch (Throwable e) {
                }

                params.put("client_ver", version);
                params.put("os_ver", os_ver);
                params.put("os_type", os_type);
                params.put("phone_type", phone_type);
                params.put("memory", memory);
                params.put("appname", appname);
                params.put("user_id", uid);

                // LinkedHashMap keeps insertion order, and each entry gets a leading "&", giving
                // base + "&client_ver=…&os_ver=…&user_id=0". Only phone_type is URL-encoded (in
                // getPhoneType), and the other values are added as they are.
                StringBuilder urlParams = new StringBuilder();
                Set<Map.Entry<String, Object>> set = params.entrySet();
                for (Map.Entry<String, Object> entry : set) {
                    urlParams.append("&");
                    urlParams.append(entry.getKey());
                    urlParams.append("=");
                    urlParams.append(entry.getValue());
                }
                String url = info.getFeedbackUrl() + urlParams.toString();

                site.openFeedback(getContext(), url);
            } catch (Throwable e) {

            }
        }

        if (view == chooseWaterMarkItem) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.设置_水印)), this.getResources().getResourceEntryName(R.integer.设置_水印));
            MyBeautyStat.trackEvent(R.string.设置页_设置页_选择水印);
            site.toWaterMarkPage(getContext(), null);
        }
        if (view == chooseViewWaterMarkItem) {
            MyBeautyStat.trackEvent(R.string.设置页_设置页_视频_视频水印);
            site.openVideoWaterMark(getContext(), null);

        }
        if (view == goodReputationItem) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.设置_点赞)), this.getResources().getResourceEntryName(R.integer.设置_点赞));
            MyBeautyStat.trackEvent(R.string.设置页_设置页_商店点赞);
            try {
                String marketUrl = "market://details?id=" + getContext().getApplicationContext().getPackageName();
                Uri uri = Uri.parse(marketUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Throwable e) {
                ToastUtils.showWithDuration(getContext(), getContext().getString(R.string.installAppStore), Toast.LENGTH_LONG);
                e.printStackTrace();
            }
        }
        if (view == userAgreementItem) { //用户协议
            MyBeautyStat.trackEvent(R.string.设置页_设置页_用户协议);
            // The agreement page receives the URL under "key_show_url" from
            // HomeConfig.userAgreementUrl.
            HashMap<String, Object> map = new HashMap<>();
            map.put("key_show_url", HomeConfig.userAgreementUrl);
            site.toUsrProtocolPage(getContext(), map);
        }
        if (view == copyrightText) {
            //隐藏的选择界面，需要5连点版权信息
            copyrightClickCount++;
            // The counter goes back to 0 on the fifth tap, so every further five taps open the
            // chooser again. getContext must be an Activity for the fragment manager cast.
            if (copyrightClickCount == 5) {
                copyrightClickCount = 0;

                Activity activity = (Activity) getContext();
                ChoseModelFragment dialog = new ChoseModelFragment();
                dialog.show(activity.getFragmentManager(), "chose_model");
            }
        }
        if (view == clearCacheItem) {
            if (null == clearCacheDialog) {
                // Created once with dialog type 3. Dismissing it by cancel and pressing its cancel
                // button both log the same exit event (here and in dialogListener.onCancel).
                clearCacheDialog = ManDialog.getInstance(getContext(), 3);
                clearCacheDialog.setTitleTip(getContext().getString(R.string.ensureToClearCache));
                clearCacheDialog.setOnCancelListener(dialog -> {
                    MyBeautyStat.trackEvent(R.string.设置页_清除缓存页_退出清除缓存页);
                });
                clearCacheDialog.setDialogItemClickListener(dialogListener);
            }
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.设置_清理缓存)), this.getResources().getResourceEntryName(R.integer.设置_清理缓存));
            MyBeautyStat.trackEvent(R.string.设置页_设置页_清理缓存);
            MyBeautyStat.trackPageView(R.string.主页_设置_清除缓存页);
            clearCacheDialog.show();
        }

        if (view == correctCameraItem) {
            // Opening the camera page for calibration goes through ActionGuard. The page is opened
            // only in onGranted, and onDenied does nothing except return false.
            ActionGuard.check(getContext(), new ActionGuard.ActionCallback() {
                @Override
                public boolean onGranted() {
                    if (site != null) {
                        site.toCameraPage(getContext(), CameraParamsUtil.buildTabParamsSettingPatch());
                    }
                    return true;
                }

                @Override
                public boolean onDenied() {
                    return false;
                }
            });
        }
        if (view == accountItem) {
            // Logged-in users go to account management. Otherwise the login page opens with
            // LOGIN_FROM_SETTING_KEY set to true, so it can tell it was opened from settings.
            if (AccountUtils.isLoggedIn(getContext())) {
                site.toAccountPage(getContext(), null);
                MyBeautyStat.trackEvent(R.string.设置页_设置页_账号管理);
            } else {
                HashMap<String, Object> params = new HashMap<>();
                params.put(LOGIN_FROM_SETTING_KEY, true);
                site.toLoginPage(getContext(), params);
            }
        }

        // The tap is counted only in debug builds, so release builds never reach the token dialog.
        if(view == titleText && ConfigStorage.isDebug(getContext())) {
            devClickCount++;
            if (devClickCount == 5) {
                devClickCount = 0;

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("设备推送token：");
                // The token is read once when the dialog is built, and the copy button copies that
                // same string.
                String token = NoticeSettings.getInstance(AppContext.getInstance().getApplicationContext()).getPushToken();
                builder.setMessage(token);
                builder.setPositiveButton("复制到剪切板", (dialog, which) -> {
                    copyToClipboard(token, dialog, which);
                });
                builder.show();
            }
        }
    }
    private void copyToClipboard(String text, DialogInterface dialog, int which) {
        // The dialog and which parameters come from the button callback and are not read here.
        ClipboardManager clipboard=(ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip= ClipData.newPlainText("Label", text); //创建一个剪切数据
        // The confirmation toast is shown only when the clipboard service exists and the clip was
        // set.
        if(clipboard != null) {
            clipboard.setPrimaryClip(clip);//把剪切数据放到粘贴版里
            Toast.makeText(getContext(),"已经保存到剪切板",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onSwitchChanged(View view, boolean isOn) {
        // Turning on needs confirmation through onlySaveDialog, and the tag is written in
        // dialogListener. Turning off writes "0" right away, and the save at the end of this
        // method stores it.
        if (view == onlySaveSwitch) {//只保存至我的相册
            if (isOn) {
                if (null == onlySaveDialog) {
                    // Type 10 is created once with outside-touch and back cancel turned off, so
                    // the user has to choose one of the two buttons.
                    onlySaveDialog = ManDialog.getInstance(getContext(), 10);
                    onlySaveDialog.setTitleTip(getContext().getString(R.string.onlySaveToMyAlbumTip));
                    onlySaveDialog.setDialogItemClickListener(dialogListener);
                    onlySaveDialog.setCanceledOnTouchOutside(false);
                    onlySaveDialog.setCancelable(false);
                    onlySaveDialog.setOnCancelListener(dialog -> {
                        if (dialog == onlySaveDialog) {// 只保存至我的相册
                            onlySaveSwitch.setSwitchStatus(false);
                        }
                    });
                    onlySaveDialog.setLeftTextTip(getContext().getString(R.string.cancel));
                    onlySaveDialog.setRightTextTip(getContext().getString(R.string.turnOn));
                }
                onlySaveDialog.show();
            } else { //关闭只保存至我的相册
                TagMgr.SetTagValue(getContext(), "cmr_only_save_to_my_album", "0");
            }
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.设置_只保存至我的相册)), this.getResources().getResourceEntryName(R.integer.设置_只保存至我的相册));
            MyBeautyStat.trackEvent(R.string.设置页_设置页_只保存至我的相册);

        } else if (view == highDefinitionSwitch) {
            if (isOn) { // 高清
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.设置_高清_开)), this.getResources().getResourceEntryName(R.integer.设置_高清_开));
            } else {
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.设置_高清_关)), this.getResources().getResourceEntryName(R.integer.设置_高清_关));
            }
            MyBeautyStat.trackEvent(R.string.设置页_设置页_画质选择);
            // Each switch writes its own NoticeSettings field. All of them are then saved together
            // by the two Save calls at the end.
            NoticeSettings.getInstance(getContext()).setHighDefinition(isOn);

        } else if (view == selfTimerMirrorSwitch) {   // 自拍镜像
            NoticeSettings.getInstance(getContext()).setSelfieMirror(isOn);
            MyBeautyStat.trackEvent(R.string.设置页_设置页_自拍镜像);
        } else if (view == highViewWaterMarkSwitch) {  // 视频高清开关
            MyBeautyStat.trackEvent(R.string.设置页_设置页_视频_输出高清视频);
            NoticeSettings.getInstance(getContext()).setVideoHighDefinition(isOn);
        } else if (view == waterMarkSwitch) { //拍摄水印开关
            MyBeautyStat.trackEvent(R.string.设置页_设置页_照片_水印开关);
            // Turning the photo watermark off also makes the watermark chooser row unclickable.
            // Turning it on enables the row again.
            if (isOn) {
                chooseWaterMarkItem.setClickAble(true);
                MyBeautyStat.trackEvent(R.string.设置页_设置页_照片_水印开关_开);
            } else {
                chooseWaterMarkItem.setClickAble(false);
                MyBeautyStat.trackEvent(R.string.设置页_设置页_照片_水印开关_关);
            }
            NoticeSettings.getInstance(getContext()).setWaterMarkEnabled(isOn);
        }
        // Both stores are saved after every switch change, including the only-save case where the
        // tag may be unchanged until the dialog is confirmed.
        NoticeSettings.getCurrent().Save(getContext());
        TagMgr.getInstance().Save(getContext());
    }

    private void refreshSwitches() {
        loadCacheSize();
        // The only-save switch is turned on only when the tag is exactly "1". An empty, missing or
        // other value leaves the switch as it already is.
        String onlysaveTagValue = TagMgr.GetTagValue(getContext(), "cmr_only_save_to_my_album");
        if (!TextUtils.isEmpty(onlysaveTagValue) && onlysaveTagValue.equals("1")) {
            onlySaveSwitch.setSwitchStatusWithoutCB(true);
        }

        // The remaining switches are set straight from NoticeSettings each time the page is
        // entered.
        selfTimerMirrorSwitch.setSwitchStatusWithoutCB(NoticeSettings.getInstance(getContext()).isSelfieMirror());  //自拍镜像
        highDefinitionSwitch.setSwitchStatusWithoutCB(NoticeSettings.getInstance(getContext()).isHighDefinition());  //高清

        highViewWaterMarkSwitch.setSwitchStatusWithoutCB(NoticeSettings.getInstance(getContext()).isVideoHighDefinition());
        waterMarkSwitch.setSwitchStatusWithoutCB(NoticeSettings.getInstance(getContext()).isWaterMarkEnabled());   //水印
        // Keeps the chooser row's clickability matching the stored watermark flag, the same rule
        // onSwitchChanged applies on toggle.
        chooseWaterMarkItem.setClickAble(NoticeSettings.getInstance(getContext()).isWaterMarkEnabled());
    }

    private void loadCacheSize() {
        // Computes the size without clearing, and the result reaches clearCacheTips only through
        // EventCenter event 103.
        new CacheTask(false).execute();
    }

    /**
     * Static, so it holds no reference to the page. The two flows differ only by
     * clearBeforeCompute: true from the clear confirm dialog, false from loadCacheSize.
     */
    private static class CacheTask extends AsyncTask<Void, Integer, String> {
        private boolean clearBeforeCompute;

        CacheTask(boolean clearBeforeCompute) {
            this.clearBeforeCompute = clearBeforeCompute;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Sends the size string as event 103, which onEventReceived on the page turns into the row
         * text.
         */
        protected void postResult(String result) {
            EventCenter.sendEvent(103, result);
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on the AsyncTask worker thread, so clearing and measuring the cache stay off
            // the main thread.
            return computeCacheSize(voids);
        }

        protected String computeCacheSize(Void... params) {
            // When clearing is requested it always runs before the size is measured, so the size
            // reported afterwards is the size after clearing.
            if (clearBeforeCompute) {
                CacheManager.clearCache(MyApplication.getInstance());
            }
            return CacheManager.getCacheSize(MyApplication.getInstance());
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute runs on the main thread, so the event is sent from there and the
            // listener can update the view directly.
            postResult(s);
        }
    }

    @Override
    public void onEvent(int requestCode, HashMap<String, Object> params) {
        super.onEvent(requestCode, params);
        // Code 16 must carry a Boolean under "water_mark". It updates the switch through the same
        // non-callback setter that refreshSwitches uses, but leaves chooseWaterMarkItem's
        // clickability unchanged.
        if (requestCode == 16) {
            waterMarkSwitch.setSwitchStatusWithoutCB((Boolean) params.get("water_mark"));
        }
    }

    /**
     * Returns the plain Build.MODEL when the normalized fingerprint is empty or null. Otherwise it
     * returns "model, fingerprint" URL-encoded, e.g. model "Pixel" and "abc_def_1_x:11" give
     * "Pixel%2C+abc_def_1_x%3A11".
     */
    private static String getPhoneType() {
        String typeString = Build.MODEL; // 手机型号
        String fgp = normalizeFingerprint(Build.FINGERPRINT);
        if (!TextUtils.isEmpty(fgp)) {
            try {
                // If UTF-8 encoding threw, typeString would keep the unencoded Build.MODEL set
                // above.
                typeString = URLEncoder.encode(Build.MODEL + ", " + fgp, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return typeString;
    }

    /**
     * Trims, turns each "-", space and "/" into "_", then lowercases. For example "Abc/Def-1 x:11"
     * becomes "abc_def_1_x:11", with colons kept. Null or empty input returns null.
     */
    private static String normalizeFingerprint(String fingerprint) {
        if (!TextUtils.isEmpty(fingerprint)) {
            fingerprint = fingerprint.trim();
            fingerprint = fingerprint.replace("-", "_");
            fingerprint = fingerprint.replace(" ", "_");
            fingerprint = fingerprint.replace("/", "_");
            fingerprint = fingerprint.toLowerCase();
            return fingerprint;
        } else {
            return null;
        }
    }

    /**
     * A callback shape that receives a result as a string-keyed map through handleResult.
     */
    public interface ResultHandler {
        void handleResult(HashMap<String, Object> result);
    }
}
