/*
 * Navigation site for the account page of an app-owned login, opened by
 * SettingPageSite.toAccountPage through MyFramework.SITE_Open. It builds a
 * SettingBeautyAccountPage bound to itself. The page calls back into it to go back, to open
 * ForgetPasswordSite for a password reset, or to move to the home site after logout.
 */
package com.elnenor.setting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.account.sites.ForgetPasswordSite;
import com.elnenor.framework.MyFramework;
import com.elnenor.home.site.HomePageSite;
import com.elnenor.setting.account.SettingBeautyAccountPage;

import java.util.HashMap;

public class SettingBeautyAccountPageSite extends BaseSite {

    public SettingBeautyAccountPageSite() {
        super(31);
    }

    @Override
    public IPage createPage(Context context) {
        return new SettingBeautyAccountPage(context, this);
    }

    /**
     * 返回
     *
     * @param context
     */
    public void onBack(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Back(context, params, 1);
    }

    /**
     * 重置密码
     *
     * @param context
     * @param params
     */
    public void toResetPwdPage(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Open(context, ForgetPasswordSite.class, params, 1);
    }

    /**
     * 登出
     */
    public void existSuccess(Context context) {
        // The method takes no params, so the home site gets only key_show_type set to 1.
        HashMap<String, Object> params = new HashMap<>();
        params.put("key_show_type", 1);
        MyFramework.SITE_Open(context, true, HomePageSite.class, params, 0);
    }
}
