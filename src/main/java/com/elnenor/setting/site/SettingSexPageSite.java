/*
 * Site for the gender picker, which builds a SettingSexPage bound to itself and forwards the
 * page's params to MyFramework when the user leaves.
 */
package com.elnenor.setting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.framework.MyFramework;
import com.elnenor.setting.account.SettingSexPage;

import java.util.HashMap;

public class SettingSexPageSite extends BaseSite {

    public SettingSexPageSite() {
        super(33);
    }

    @Override
    public IPage createPage(Context context) {
        return new SettingSexPage(context, this);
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
     * 选择性别结束
     *
     * @param context
     * @param params
     */
    public void onSelectSexFinish(Context context, HashMap<String, Object> params) {
        // A finished selection closes through SITE_ClosePopup, while onBack uses SITE_Back; in
        // both cases params pass through as given.
        MyFramework.SITE_ClosePopup(context, params, 1);
    }
}
