/*
 * Site for the suggestion page that SettingPageSite.toSuggestPage opens through SITE_Popup; it
 * builds a SettingSuggestPage bound to itself.
 */
package com.elnenor.setting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.framework.MyFramework;
import com.elnenor.setting.SettingSuggestPage;

import java.util.HashMap;

public class SettingSuggestPageSite extends BaseSite {

    public SettingSuggestPageSite() {
        super(17);
    }

    @Override
    public IPage createPage(Context context) {
        return new SettingSuggestPage(context,this);
    }

    public void onBack(Context context, HashMap<String, Object> params) {
        // Going back closes the popup instead of calling SITE_Back, which matches how the page was
        // opened.
        MyFramework.SITE_ClosePopup(context, params, 1);
    }
}
