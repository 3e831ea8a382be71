/*
 * Site for the nickname editor, which builds a SettingNickNamePage bound to itself and forwards
 * the page's params to MyFramework when the user leaves.
 */
package com.elnenor.setting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.framework.MyFramework;
import com.elnenor.setting.account.SettingNickNamePage;

import java.util.HashMap;

public class SettingNickNamePageSite extends BaseSite {

    public SettingNickNamePageSite() {
        super(27);
    }

    @Override
    public IPage createPage(Context context) {
        return new SettingNickNamePage(context,this);
    }

    /**
     * 返回按钮点击
     *
     * @param context
     */
    public void onBack(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Back(context, params, 1);
    }


    /**
     * 设置昵称完成
     *
     * @param context
     * @param params
     */
    public void onSettingFinish(Context context, HashMap<String, Object> params) {
        // Saving a nickname ends through SITE_ClosePopup rather than the SITE_Back used by onBack,
        // and the params map is handed on as given.
        MyFramework.SITE_ClosePopup(context, params, 1);
    }
}
