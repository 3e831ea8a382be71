/*
 * Site for the watermark settings that SettingPageSite.toWaterMarkPage opens through SITE_Popup;
 * it builds a WaterMarkPageV2, and the no-argument super call leaves setup to WaterMarkSite.
 */
package com.elnenor.setting.site;

import com.elnenor.setting.site.WaterMarkSite;
import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.framework.MyFramework;
import com.elnenor.setting.WaterMarkPageV2;

import java.util.HashMap;

public class SettingWaterMarkPageSite extends WaterMarkSite {
    public SettingWaterMarkPageSite() {
        super();
    }

    @Override
    public IPage createPage(Context context) {
        return new WaterMarkPageV2(context,this);
    }

    public void onBack(Context context, HashMap<String, Object> params) {
        // Closes the popup and passes the page's params on.
        MyFramework.SITE_ClosePopup(context, params, 1);
    }
}
