/*
 * Shows account details for a user signed in through a third-party account, and lets them bind a
 * phone, reset the password or log out. Construction builds the view first and then fills in the
 * login type and phone from NoticeSettings, because the fill step writes into view fields set by
 * the build step. Once a phone is known, the phone row and the reset-password row are shown and
 * the bind row is hidden. That same swap repeats after a page result or after a notify from a
 * returning page. Leaving the page goes to the slider callback or to the site, chosen by
 * fromSlider.
 */
package com.elnenor.setting.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.elnenor.account.site.activity.LoginActivitySite;
import com.elnenor.account.util.AccountUtils;
import com.elnenor.album.ui.ManDialog;
import com.elnenor.certify.R;
import com.elnenor.framework.FrameworkUtils;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingPage;
import com.elnenor.setting.NoticeSettings;
import com.elnenor.setting.site.SettingThirdAccountPageSite;
import com.elnenor.setting.widget.SettingBeautyAccountView;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.TouchListener;
import com.baidu.mobstat.StatService;

import java.util.HashMap;

/**
 * Slide-to-close comes from SlideClosePage; onSlideClosed sends it into the same closePage path as
 * the back image and onBack.
 */
public class SettingThirdAccountPage extends SlideClosePage implements View.OnClickListener {

    private Context context;
    /**
     * Stays null with the one-argument constructor, while closePage, exitAfterLogout, onNotify and
     * the non-slider reset-password path call methods on it.
     */
    private SettingThirdAccountPageSite site;

    private TextView loginTypeText;

    private RelativeLayout phoneArea;
    private TextView phoneText;

    private RelativeLayout quitLoginArea;

    private RelativeLayout bindPhoneArea;
    private RelativeLayout resetPwdArea;

    /**
     * Back acts on touch release rather than on click, and the id check limits closing to the back
     * image; press, move and cancel do nothing.
     */
    private TouchListener backTouchListener = new TouchListener() {
        @Override
        public void onRelease(View v, MotionEvent event) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                closePage();
            }
        }

        @Override
        public void onPress(View v, MotionEvent event) {

        }

        @Override
        public void onMove(View v, MotionEvent event) {

        }

        @Override
        public void onCancel(View v, MotionEvent event) {

        }
    };

    /**
     * Set through setIsFromSlider; when true, closing goes to sliderBackListener and reset
     * password opens through FrameworkUtils instead of the site.
     */
    private boolean fromSlider;
    /**
     * Called with null when the page closes in slider mode; if it was never set, closing in that
     * mode does nothing.
     */
    private SettingPage.ResultHandler sliderBackListener;

    public SettingThirdAccountPage(Context context) {
        super(context, null);
        this.context = context;
        initLayout(context);
    }

    public SettingThirdAccountPage(Context context, BaseSite site) {
        super(context, site);
        this.context = context;
        this.site = (SettingThirdAccountPageSite) site;
        initLayout(context);
    }

    /**
     * refreshLoginState writes into views that buildView stores in fields, so this order must be
     * kept.
     */
    private void initLayout(Context context) {
        buildView();
        refreshLoginState();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void buildView() {
        SettingBeautyAccountView comRootView = new SettingBeautyAccountView(getContext());
        // On notched screens, top padding equal to the status-bar height keeps the content below
        // the cutout; the cast requires the context to be an Activity.
        if (ShareData.m_HasNotch) {
            comRootView.setPadding(0, ShareData.GetStatusBarHeight2((Activity) getContext()), 0, 0);
        }

        ImageView backImageView = comRootView.getBackImageView();
        if (backImageView != null) {
            backImageView.setOnTouchListener(backTouchListener);
        }

        // Each area is wired only when the root view provides it; otherwise its field stays null.
        TextView currentLoginType = comRootView.getCurrentLoginType();
        if (currentLoginType != null) {
            loginTypeText = currentLoginType;
        }

        RelativeLayout phoneArea = comRootView.getPhoneArea();
        if (phoneArea != null) {
            this.phoneArea = phoneArea;
            // The row stays hidden until a phone is known; the content text is shown and the arrow
            // hidden, and with no click listener the row only displays the number.
            this.phoneArea.setVisibility(GONE);
            this.phoneText = (TextView) phoneArea.findViewById(com.elnenor.camera21.R.id.tv_item_content);
            this.phoneText.setVisibility(VISIBLE);
            phoneArea.findViewById(com.elnenor.camera21.R.id.iv_item_arrow).setVisibility(GONE);
        }

        RelativeLayout bindPhoneArea = comRootView.getBindPhoneArea();
        if (bindPhoneArea != null) {
            this.bindPhoneArea = bindPhoneArea;
            this.bindPhoneArea.setOnClickListener(this);
        }

        RelativeLayout resetPwdArea = comRootView.getResetPwdArea();
        if (resetPwdArea != null) {
            this.resetPwdArea = resetPwdArea;
            // Starts hidden and is revealed together with the phone row once a phone is known.
            this.resetPwdArea.setVisibility(GONE);
            this.resetPwdArea.setOnClickListener(this);
        }

        RelativeLayout quitLoginArea = comRootView.getQuitLoginArea();
        if (quitLoginArea != null) {
            this.quitLoginArea = quitLoginArea;
            this.quitLoginArea.setOnClickListener(this);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(comRootView, lp);
    }

    @Override
    protected void onSlideClosed() {
        closePage();
    }

    public void setSliderBackListener(SettingPage.ResultHandler sliderBackListener) {
        this.sliderBackListener = sliderBackListener;
    }

    public void setIsFromSlider(boolean fromSlider) {
        this.fromSlider = fromSlider;
    }

    @Override
    public void onBack() {
        closePage();
    }

    /**
     * Single exit used by the back image, onBack and slide close.
     */
    private void closePage() {
        if (fromSlider) {
            if (sliderBackListener != null) {
                sliderBackListener.handleResult(null);
            }
        } else {
            site.onBack(getContext(), null);
        }
    }

    /**
     * Created on the first logout tap and reused afterwards, keeping the same title and listener.
     */
    private ManDialog quitDialog;

    @Override
    public boolean onPageResult(int requestCode, int resultCode, Intent data) {
        // After a result with request code 65281 the stored phone is read again; an empty value or
        // "0" leaves all rows unchanged.
        if (requestCode == 65281) {
            String phone = NoticeSettings.getInstance(context).getPhone();
            if (!TextUtils.isEmpty(phone) && !phone.equals("0")) {
                phoneArea.setVisibility(VISIBLE);
                phoneText.setText(phone);
                bindPhoneArea.setVisibility(GONE);
                resetPwdArea.setVisibility(VISIBLE);
            }
        }
        return super.onPageResult(requestCode, resultCode, data);
    }

    @Override
    public void onNotify(int siteID, HashMap<String, Object> params) {
        // The parent handles the notify first; then siteID 29 reads the phone again, 22 leaves
        // through the site after a successful login, and 25 leaves through the site
        // unconditionally. The flags are read with a primitive cast, so a non-null map must
        // contain the key.
        super.onNotify(siteID, params);
        if (siteID == 29) {
            // 从完善三方账号信息页，返回到当前页
            if (params != null) {
                Boolean isSuccess = (boolean) params.get("key_complete_third_account_info");
                if (!isSuccess) {
                    // 取消绑定手机号码
                } else {
                    // 绑定手机号码成功
                    String phone = NoticeSettings.getInstance(context).getPhone();
                    // Unlike onPageResult and refreshLoginState, this branch shows any non-empty
                    // value, including "0".
                    if (!TextUtils.isEmpty(phone)) {
                        phoneArea.setVisibility(VISIBLE);
                        phoneText.setText(phone);
                        bindPhoneArea.setVisibility(GONE);
                        resetPwdArea.setVisibility(VISIBLE);
                    }
                }
            }
        } else if (siteID == 22) {
            // 从登录页跳转过来的
            if (params != null) {
                Boolean isSuccess = (boolean) params.get("key_login_for_activity_success");
                if (!isSuccess) {
                    // 取消登录
                } else {
                    // 登录成功
                    site.onBack(getContext(), null);
                }
            }
        } else if (siteID == 25) {
            site.onBack(getContext(), null);
        }
    }

    /**
     * Does nothing for a logged-out user; only WX and SINA set a login-type label, and other types
     * keep the view's own text.
     */
    private void refreshLoginState() {
        if (AccountUtils.isUserLogin(context)) {
            SettingInfo.LoginType loginType = NoticeSettings.getInstance(context).getLoginType();

            if (loginType != null) {
                switch (loginType) {
                    case WX:
                        loginTypeText.setText(context.getString(com.elnenor.camera21.R.string.loginType, context.getString(com.elnenor.camera21.R.string.Wechat2)));
                        break;
                    case SINA:
                        loginTypeText.setText(context.getString(com.elnenor.camera21.R.string.loginType, context.getString(com.elnenor.camera21.R.string.Sina)));
                        break;
                }
            }

            String phone = NoticeSettings.getInstance(context).getPhone();
            if (!TextUtils.isEmpty(phone)) {
                // A length above 1 rejects single-character values such as "0", in line with the
                // "0" check in onPageResult.
                if (phone.length() > 1) {
                    phoneArea.setVisibility(VISIBLE);
                    phoneText.setText(phone);
                    bindPhoneArea.setVisibility(GONE);
                    resetPwdArea.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Slider mode closes the same way as back; otherwise the site's existSuccess is called instead
     * of onBack.
     */
    private void exitAfterLogout() {
        if (fromSlider) {
            closePage();
        } else {
            site.existSuccess(getContext());
        }
    }

    private ManDialog.OnDialogItemClick quitDialogListener = new ManDialog.OnDialogItemClick() {
        @Override
        public void onConfirm(ManDialog dlg) {// 退出
            // Login info is cleared before the logout stat and the exit, so both run with the user
            // already signed out.
            NoticeSettings.getInstance(context).clearLoginInfo();
            MyBeautyStat.onLogout(context);
            exitAfterLogout();
        }

        @Override
        public void onCancel(ManDialog dlg) {

        }
    };

    @Override
    public void onEnter(HashMap<String, Object> params) {

    }

    @Override
    public void onClick(View v) {
        // Each branch first sends a StatService event whose id is the integer resource's value as
        // text and whose label is that resource's entry name.
        if (v == bindPhoneArea) {
            // 绑定手机
            StatService.onEvent(context, String.valueOf(getResources().getInteger(com.elnenor.camera21.R.integer.账号管理页_绑定手机)), getResources().getResourceEntryName(com.elnenor.camera21.R.integer.账号管理页_绑定手机));
            HashMap<String, Object> params = new HashMap<>();
            params.put("key_page_bind_phone", true);
            // Opens the login activity with the mode string "bind".
            LoginActivitySite.openLoginActivity(getContext(), "bind", null);
        } else if (v == resetPwdArea) {
            // 修改密码
            StatService.onEvent(context, String.valueOf(getResources().getInteger(com.elnenor.camera21.R.integer.账号管理页_修改密码)), getResources().getResourceEntryName(com.elnenor.camera21.R.integer.账号管理页_修改密码));
            HashMap<String, Object> params = new HashMap<>();
            params.put("key_page_reset_pwd_from_setting", true);
            // Both paths pass the key_page_reset_pwd_from_setting flag; slider mode opens
            // ResetPasswordSite directly with page id 1, while the other mode hands off to the
            // site.
            if (fromSlider) {
                int pageID = 1;
                FrameworkUtils.openPage(context, ResetPasswordSite.class, params, pageID);
            } else {
                site.toResetPwd(getContext(), params);
            }
        } else if (v == quitLoginArea) {
            // 退出登录
            StatService.onEvent(context,
                    String.valueOf(getResources().getInteger(com.elnenor.camera21.R.integer.账号管理页_退出登陆)),
                    getResources().getResourceEntryName(com.elnenor.camera21.R.integer.账号管理页_退出登陆)
            );
            if (quitDialog == null) {
                quitDialog = ManDialog.getInstance(context, 8);
                quitDialog.setTitleTip(context.getString(com.elnenor.camera21.R.string.ensureToQuit));
                quitDialog.setDialogItemClickListener(quitDialogListener);
            }
            quitDialog.show();
        }
    }
}
