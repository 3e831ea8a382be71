/*
 * Sets up the login screen's pages and handles the return from request code 65286. On first
 * creation it either restores the page manager's saved pages or, based on the intent's "type"
 * extra, opens a third-party login page with a background bitmap decoded from the intent's bytes,
 * or a phone-binding page. The result handler reads the stored settings. It closes the social
 * login through the site when the user id or token is missing. Otherwise it copies any returned
 * profile fields into the settings, saves them, and finishes the social login with that id and
 * token.
 */
package com.elnenor.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.BitmapScaler;

import com.elnenor.account.site.activity.LoginActivitySite;
import com.elnenor.account.sites.LoginForgetPasswordSite;
import com.elnenor.framework.BaseFwActivity;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import com.elnenor.sociality.login.contract.LoginSite;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginActivity extends BaseFwActivity<LoginActivitySite> {

    // 登陆界面打开标识
    public static boolean isShowing = false;

    @Override
    protected void initSite(@Nullable Bundle savedInstanceState) {
        super.initSite(savedInstanceState);
        // super.initSite may already have provided a site, so a new one is only created when none
        // exists.
        if (site == null) {
            site = new LoginActivitySite();
        }
    }

    /**
     * 关闭当前Activity，标识也改成false
     */
    @Override
    public void finish() {
        super.finish();
        isShowing = false;
    }

    @Override
    protected void restorePages(Context context, Bundle savedInstanceState, boolean isFirst) {
        Intent intent = getIntent();
        String type = null;
        Bitmap bitmap = null;
        if (intent != null) {
            type = intent.getStringExtra("type");
            // A missing extra becomes an empty string so the equals checks below cannot throw; any
            // unmatched value opens no page.
            if (type == null) {
                type = "";
            }
            if (type.equals("social_login")) {
                // The background bytes are only read and decoded for the social_login type; for
                // other types the bitmap stays null.
                byte[] bmpData = intent.getByteArrayExtra("background");
                bitmap = BitmapScaler.createBitmap(bmpData, 0, 0, -1.0f, 0.0f, 0.0f, 0, false, -1, -1, Bitmap.Config.ARGB_8888);
            }
        }

        // On first restore, pages already held by the page manager take priority over building a
        // fresh page from the intent.
        if (isFirst) {
            ArrayList<BaseSite> pages = pageManager.getPages();
            if (pages != null && pages.size() > 0) {
                pageManager.restoreState(context, savedInstanceState);
            } else if (type != null) {
                if (type.equals("social_login")) {    // 第三方登录
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("background", bitmap);
                    replacePage(context, true, LoginSite.class, params, 0);
                } else if (type.equals("bind")) {    // 绑定手机号码
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("key_page_bind_phone", true);
                    replacePage(context, true, LoginForgetPasswordSite.class, params, 0);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 65286) {//完善用户资料返回
            SettingInfo info = SettingStorage.getSettingsCompat(this);
            // Each early return below skips super.onActivityResult at the end of this method.
            if (null == info) {
                site.closeSocialLogin(this, null);
                return;
            }
            String userID = info.getUserId(true);
            String token = info.getToken(true);
            if (null == userID || null == token) {
                site.closeSocialLogin(this, null);//登录失败
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                // A successful result without data, extras or a MineInfo still finishes the login,
                // but passes no result intent, so no finishEdit flag is sent.
                if (null == data) {
                    site.finishSocialLogin(this, null, token, userID);
                    return;
                }
                if (null == data.getExtras()) {
                    site.finishSocialLogin(this, null, token, userID);
                    return;
                }
                MineInfo mineInfo = (MineInfo) data.getExtras().get(SocialCenterExtras.completeUserInfoExtra);
                if (null == mineInfo) {
                    site.finishSocialLogin(this, null, token, userID);
                    return;
                }
                info.setNickname(mineInfo.user_info.nickname);
                // The icon URL comes from the first entry of the returned media images.
                info.setUserIcon(mineInfo.media_images.get(0).photo_url);
                // Sex value 1 maps to 男; every other value maps to 女.
                info.setSex(mineInfo.user_info.sex == 1 ? "男" : "女");
                info.setBirthdayYear(mineInfo.user_info.birthday_year);
                info.setBirthdayMonth(mineInfo.user_info.birthday_month);
                info.setBirthdayDay(mineInfo.user_info.birthday_day);
                info.setLocationId(mineInfo.user_info.location_id);
                SettingStorage.getInstance().save(this);

            }
            // Runs for both OK and other result codes; only RESULT_OK adds finishEdit=true, and
            // nothing is sent once the activity is already finishing.
            if (!isFinishing()) {
                Intent intentResult = new Intent();
                if (resultCode == Activity.RESULT_OK) {
                    intentResult.putExtra("finishEdit", true);
                }
                site.finishSocialLogin(this, intentResult, token, userID);
            }
        }
        // Reached for other request codes, or after the normal path for 65286.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
