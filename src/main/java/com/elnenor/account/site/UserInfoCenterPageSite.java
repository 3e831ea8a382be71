/*
 * Routes navigation for the user info center: createPage builds UserInfoCenterPage with this site,
 * and each public method hands its context and params unchanged to MyFramework. onBack goes back
 * through SITE_Back, while the nickname, sex, location and album methods open their own sites with
 * SITE_Popup.
 */
package com.elnenor.account.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.account.UserInfoCenterPage;
import com.elnenor.album.site.AlbumPageSite4;
import com.elnenor.framework.MyFramework;
import com.elnenor.setting.site.SettingLocationPageSite;
import com.elnenor.setting.site.SettingNickNamePageSite;
import com.elnenor.setting.site.SettingSexPageSite;

import java.util.HashMap;

public class UserInfoCenterPageSite extends BaseSite {
    public UserInfoCenterPageSite()
    {
        super(34);
    }

    @Override
    public IPage createPage(Context context)
    {
        // The page receives this site so it can reach the navigation methods below.
        return new UserInfoCenterPage(context, this);
    }


    public void onBack(Context context, HashMap<String, Object> params)
    {
        MyFramework.SITE_Back(context, params, 1);
    }

    public void toResetNickname(Context context, HashMap<String, Object> params){
        MyFramework.SITE_Popup(context, SettingNickNamePageSite.class,params,1);
    }

    public void toResetSex(Context context, HashMap<String, Object> params){
        MyFramework.SITE_Popup(context, SettingSexPageSite.class,params,1);
    }

    public void toSelectLocation(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Popup(context, SettingLocationPageSite.class,params,1);
    }

    public void toAlbumPage(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Popup(context, AlbumPageSite4.class,params,1);
    }
}
