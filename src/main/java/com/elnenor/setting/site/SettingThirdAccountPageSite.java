/*
 * Site for the account page of a third-party login, which SettingPageSite.toAccountPage opens
 * through SITE_Open for any login type other than APP. It builds a SettingThirdAccountPage bound
 * to itself. Like the app-account site, it routes going back, password setting through
 * ForgetPasswordSite, and the move to the home site after logout.
 */
package com.elnenor.setting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.account.sites.ForgetPasswordSite;
import com.elnenor.framework.MyFramework;
import com.elnenor.home.site.HomePageSite;
import com.elnenor.setting.account.SettingThirdAccountPage;

import java.util.HashMap;

public class SettingThirdAccountPageSite extends BaseSite {

    public SettingThirdAccountPageSite() {
        super(32);
    }

    @Override
    public IPage createPage(Context context) {
        return new SettingThirdAccountPage(context, this);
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
     * 设置密码
     *
     * @param context
     * @param params
     */
    public void toResetPwd(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Open(context, ForgetPasswordSite.class, params, 1);
    }

    /**
     * 退出登录
     *
     * @param context
     */
    public void existSuccess(Context context) {
        // Only key_show_type set to 1 reaches the home site, the same map the app-account site
        // sends.
        HashMap<String, Object> params = new HashMap<>();
        params.put("key_show_type", 1);
        MyFramework.SITE_Open(context, true, HomePageSite.class, params, 0);
    }

}
