/*
 * Account settings page that slides closed: it builds a SettingBeautyAccountView, shows the saved
 * phone number on entry, and wires the reset-password and log-out rows. How the page leaves
 * depends on isFromSlider. When it is set, leaving goes through sliderBackListener or
 * FrameworkUtils. Otherwise it goes through the SettingBeautyAccountPageSite. A page-start stat is
 * sent in init and a page-end stat in exitPage. Log-out first asks for confirmation in a ManDialog
 * that is built on first use. On confirm it clears the stored account, records the log-out and
 * leaves the page.
 */
package com.elnenor.setting.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.account.SlideClosePage;
import com.elnenor.account.sites.ResetPasswordSite;
import com.elnenor.album.ui.ManDialog;
import com.elnenor.certify.R;
import com.elnenor.framework.FrameworkUtils;
import com.elnenor.setting.NoticeSettings;
import com.elnenor.setting.SettingPage;
import com.elnenor.setting.site.SettingBeautyAccountPageSite;
import com.elnenor.setting.widget.SettingBeautyAccountView;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.TouchListener;
import com.baidu.mobstat.StatService;

import java.util.HashMap;

/**
 * 用途：    账号设置界面
 */

public class SettingBeautyAccountPage extends SlideClosePage implements View.OnClickListener {

    /**
     * Kept separately from getContext() and used for stats, NoticeSettings, the dialog and
     * FrameworkUtils.
     */
    private Context context;
    private SettingBeautyAccountPageSite site;
    private RelativeLayout resetPwdArea;
    private RelativeLayout quitLoginArea;
    private ManDialog quitDialog;
    private TextView phoneNumberText;
    /**
     * Defaults to false. Callers set it with setIsFromSlider after construction. It decides the
     * route taken in exitPage, openSettingPage and the reset-password click.
     */
    private boolean isFromSlider;
    private SettingPage.ResultHandler sliderBackListener;

    /**
     * site stays null with this constructor, so every path that calls site (non-slider exit or logout,
     * reset password, onPageResult) needs the two-argument constructor.
     */
    public SettingBeautyAccountPage(Context context) {
        super(context, null);
        this.context = context;
        init(this.context);
    }

    public SettingBeautyAccountPage(Context context, BaseSite site) {
        super(context, site);
        this.context = context;
        this.site = (SettingBeautyAccountPageSite) site;
        init(this.context);
    }

    private void init(Context context) {
        buildContentView();
        //统计曝光
        StatService.onPageStart(this.context, getResources().getResourceEntryName(com.elnenor.camera21.R.integer.账号管理页));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void buildContentView() {
        SettingBeautyAccountView accountView = new SettingBeautyAccountView(getContext());
        // Only devices with a notch get top padding equal to the status bar height. The cast
        // requires the page's context to be an Activity.
        if (ShareData.m_HasNotch) {
            accountView.setPadding(0, ShareData.GetStatusBarHeight2((Activity) getContext()), 0, 0);
        }
        ImageView ivBack = accountView.getBackImageView();
        if (ivBack != null) {
            ivBack.setOnTouchListener(touchListener);
        }
        TextView tvAccount = accountView.getCurrentLoginType();
        if (tvAccount != null) {
            tvAccount.setText(getContext().getString(com.elnenor.camera21.R.string.loginWithBeautyAccount));
        }

        RelativeLayout phoneRl = accountView.getPhoneArea();
        if (phoneRl != null) {
            // phoneNumberText is assigned only when the phone area exists, yet onEnter writes to
            // it whenever a number is stored.
            phoneNumberText = phoneRl.findViewById(com.elnenor.camera21.R.id.tv_item_content);
        }

        RelativeLayout bindPhoneRl = accountView.getBindPhoneArea();
        if (bindPhoneRl != null) {
            // The bind-phone row is always hidden on this page.
            bindPhoneRl.setVisibility(View.GONE);
        }

        RelativeLayout resetPwdRl = accountView.getResetPwdArea();
        if (resetPwdRl != null) {
            resetPwdArea = resetPwdRl;
            // onClick tells rows apart by identity with these fields, so they must hold the exact
            // views from accountView.
            resetPwdArea.setOnClickListener(this);
        }
        RelativeLayout quitRl = accountView.getQuitLoginArea();
        if (quitRl != null) {
            quitLoginArea = quitRl;
            quitLoginArea.setOnClickListener(this);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(accountView, layoutParams);
    }

    @Override
    public void onEnter(HashMap<String, Object> params) {
        // TextUtils.isEmpty is true for both null and "". In either case the row keeps whatever
        // text the view already had.
        String phoneNumberStr = NoticeSettings.getInstance(context).getPhoneNumber();
        if (!TextUtils.isEmpty(phoneNumberStr)) {
            phoneNumberText.setText(phoneNumberStr);
        }
    }

    @Override
    protected void onSlideClosed() {
        // Sliding the page closed leaves by the same route as the back key, so the page-end stat
        // is sent either way.
        exitPage();
    }

    public void setSliderBackListener(SettingPage.ResultHandler sliderBackListener) {
        this.sliderBackListener = sliderBackListener;
    }

    public void setIsFromSlider(boolean isFromSlider) {
        this.isFromSlider = isFromSlider;
    }

    @Override
    public void onBack() {
        exitPage();
    }

    /**
     * The page-end stat is sent before routing. In slider mode with no listener set, nothing else
     * happens. In non-slider mode site must be non-null.
     */
    private void exitPage() {
        //统计退出
        StatService.onPageEnd(context, getResources().getResourceEntryName(com.elnenor.camera21.R.integer.账号管理页));
        if (isFromSlider) {
            if (sliderBackListener != null) {
                sliderBackListener.handleResult(null);
            }
        } else {
            site.onBack(getContext(), null);
        }
    }

    /**
     * Called after log-out is confirmed. Only the slider branch goes through exitPage and its
     * page-end stat. The other branch hands control to site.existSuccess.
     */
    private void openSettingPage() {
        if (isFromSlider) {
            exitPage();
        } else {
            site.existSuccess(getContext());
        }
    }

    @Override
    public void onNotify(int siteID, HashMap<String, Object> params) {
        super.onNotify(siteID, params);
        // After the superclass has handled the notification, id 25 sends the page back through
        // site whatever isFromSlider says.
        if (siteID == 25) {
            site.onBack(getContext(), null);
        }
    }

    private TouchListener touchListener = new TouchListener() {
        @Override
        public void onTouchDown(View v, MotionEvent event) {

        }

        @Override
        public void onTouchUp(View v, MotionEvent event) {
            // Only a touch-up on the view with id iv_back leaves the page. Down, move and cancel
            // are ignored.
            if (v.getId() == R.id.iv_back) {
                exitPage();
            }
        }

        @Override
        public void onTouchMove(View v, MotionEvent event) {

        }

        @Override
        public void onTouchCancel(View v, MotionEvent event) {

        }
    };

    /**
     * Confirm runs three steps in order: clear the account, log the log-out, then leave through
     * openSettingPage. Cancel does nothing here.
     */
    private ManDialog.OnDialogItemClick quitDialogListener = new ManDialog.OnDialogItemClick() {
        @Override
        public void onConfirm(ManDialog dialog) {
            //删除账号信息
            NoticeSettings.getInstance(context).clearAccountInfo();
            //退出登录统计
            MyBeautyStat.onLogout(context);
            openSettingPage();

        }

        @Override
        public void onCancel(ManDialog dialog) {

        }
    };

    @Override
    public void onClick(View v) {
        if (v == resetPwdArea) {
            //统计修改密码
            StatService.onEvent(context, String.valueOf(getResources().getInteger(com.elnenor.camera21.R.integer.账号管理页_修改密码))
                    , getResources().getResourceEntryName(com.elnenor.camera21.R.integer.账号管理页_修改密码));
            HashMap<String, Object> params = new HashMap<>();
            // Both branches below pass this same map, so the reset-password target receives
            // key_page_reset_pwd_from_setting = true either way.
            params.put("key_page_reset_pwd_from_setting", true);
            // Like exitPage, slider mode goes through FrameworkUtils with ResetPasswordSite, and
            // otherwise through site.
            if (isFromSlider) {
                FrameworkUtils.openPage(context, ResetPasswordSite.class, params, 1);
            } else {
                site.toResetPwdPage(getContext(), params);
            }
        } else if (v == quitLoginArea) {
            //统计退出登录
            StatService.onEvent(context, String.valueOf(getResources().getInteger(com.elnenor.camera21.R.integer.账号管理页_退出登陆))
                    , getResources().getResourceEntryName(com.elnenor.camera21.R.integer.账号管理页_退出登陆));
            // The dialog is created and given its title and listener only on the first tap. Later
            // taps show the same instance again.
            if (quitDialog == null) {
                quitDialog = ManDialog.getInstance(context, 8);
                quitDialog.setTitleTip(context.getString(com.elnenor.camera21.R.string.ensureToQuit));
                quitDialog.setDialogItemClickListener(quitDialogListener);
            }
            quitDialog.show();
        }
    }
}
