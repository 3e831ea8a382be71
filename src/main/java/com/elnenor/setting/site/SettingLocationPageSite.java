/*
 * Site for the region picker, which builds a SettingLocationPage bound to itself and passes the
 * page's params to MyFramework when the user leaves.
 */
package com.elnenor.setting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.framework.MyFramework;
import com.elnenor.setting.account.SettingLocationPage;

import java.util.HashMap;

public class SettingLocationPageSite extends BaseSite {

    public SettingLocationPageSite() {
        super(28);
    }

    @Override
    public IPage createPage(Context context) {
        return new SettingLocationPage(context,this);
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
     * 选择所在地区结束
     *
     * @param context
     * @param params
     */
    public void onSelectFinish(Context context, HashMap<String, Object> params) {
        // Finishing a selection goes through SITE_ClosePopup, while the back button in onBack goes
        // through SITE_Back; both hand params on unchanged.
        MyFramework.SITE_ClosePopup(context, params, 1);
    }
}
