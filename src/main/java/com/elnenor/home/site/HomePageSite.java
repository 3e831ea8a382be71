/*
 * Handles navigation for the home screen and for the album shown inside it. createPage builds a
 * HomePageMain and passes it this site. The to/goto methods pop up or open settings, content
 * center, user info, ad, activity, camera, web and login pages, mostly through MyFramework. The
 * left panel (page 1) and the album (page 8) go through HomePage4Controller instead, and
 * mIsLeftPageOpen keeps the left panel's open and close calls paired. As the IAlbumPageController,
 * the site also receives the album's callbacks and sends them on to the edit, camera or big-photo
 * pages.
 */
package com.elnenor.home.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.account.site.activity.LoginActivitySite;
import com.elnenor.account.site.UserInfoCenterPageSite;
import com.elnenor.album.site.AlbumViewBigPageSite2;
import com.elnenor.album.site.IAlbumPageController;
import com.elnenor.album.site.WebViewPageSite;
import com.elnenor.camera.site.CameraPageSite;

import com.elnenor.content.site.ContentCenterSite;
import com.elnenor.edit.site.EditPageSite2;
import com.elnenor.framework.MyFramework;
import com.elnenor.home.HomePageMain;
import com.elnenor.setting.HomePage4Controller;
import com.elnenor.setting.site.SettingPageSite;
import com.elnenor.specialActivity.site.ActivitySetPageSite;

import java.util.HashMap;

public class HomePageSite extends BaseSite implements IAlbumPageController {
    /**
     * Both openLeftPage and closeLeftPage check this flag, so repeated calls neither reopen nor
     * re-close page 1.
     */
    public boolean mIsLeftPageOpen = false;

    public HomePageSite() {
        super(1);
    }

    @Override
    public IPage createPage(Context context) {
        return new HomePageMain(context, this);
    }

    public void toSettingPage(Context context) {
        // 弹出设置页面
        MyFramework.SITE_Popup(context, SettingPageSite.class, null, 1);
    }

    public void onBack(Context context) {
        // 返回上一页面
        MyFramework.SITE_Back(context, null, 0);
    }

    public void toCameraPage(Context context, HashMap<String, Object> params) {
        // 跳转页面
        MyFramework.SITE_Open(context, CameraPageSite.class, params, 0);
    }

    public void toContentCenterPage(Context context) {
        // 弹出内容中心页面
        MyFramework.SITE_Popup(context, ContentCenterSite.class, null, 1);
    }

    /**
     * The album is opened as page 8 of HomePage4Controller rather than as a new site. onAlbumBack
     * closes that same page 8.
     */
    public void toAlbumPage(Context context, HashMap<String, Object> _outParams) {
        // 跳转页面
        HomePage4Controller.getInstance(context).openPage(8, _outParams, 300);
    }

    /**
     * Does nothing unless the left page is open. It also empties extras, as onAlbumBack does,
     * so entry parameters do not outlive the panel.
     */
    public void closeLeftPage(Context context) {
        if (mIsLeftPageOpen) {
            HomePage4Controller.getInstance(context).closePage(1, null);
            mIsLeftPageOpen = false;
            if (extras != null) {
                extras.clear();
            }
        }
    }

    public void openLeftPage(Context context) {
        if (!mIsLeftPageOpen) {
            // The flag is set only after the open call, so a second call made before closeLeftPage
            // does nothing.
            HomePage4Controller.getInstance(context).openPage(1, null, 200);
            mIsLeftPageOpen = true;
        }
    }

    public void goToUsrInfoCenter(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Popup(context, UserInfoCenterPageSite.class, params, 0);
    }

    public void gotoLoginPage(Context context, HashMap<String, Object> params) {
        LoginActivitySite.openLoginActivity(context, "login", null);
    }

    public void openInnerWeb(Context context, String webUrl, HashMap<String, Object> params) {
        // Unlike FullScreenAdPageSite.openInnerWeb, params must be non-null here, because put is
        // called on it directly. The caller's map keeps the added URL entry.
        params.put("key_show_url", webUrl);
        MyFramework.SITE_Open(context, WebViewPageSite.class, params, 0);
    }

    public void gotoFullScreenPage(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Popup(context, FullScreenAdPageSite.class, params, 0);
    }

    public void gotoActivitySetPage(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Popup(context, ActivitySetPageSite.class, params, 1);
    }

    @Override
    public void onAlbum2EditPage(Context _context, HashMap<String, Object> _params) {
        MyFramework.SITE_Open(_context, EditPageSite2.class, _params, 0);
    }

    @Override
    public void onAlbumBack(Context _context, HashMap<String, Object> _params) {
        // Extras are cleared before page 8 is closed, so the album's entry parameters are not
        // carried over to its next opening.
        if (extras != null) {
            extras.clear();
        }
        HomePage4Controller.getInstance(_context).closePage(8, null);
    }

    @Override
    public void onAlbum2CameraPage(Context _context, HashMap<String, Object> _params) {
        MyFramework.SITE_Open(_context, CameraPageSite.class, _params, 0);
    }

    @Override
    public void onAlbum2CameraPageWhenEmpty(Context _context, HashMap<String, Object> _params) {
        // 空白相册时打开相机
        MyFramework.SITE_Open(_context, CameraPageSite.class, _params, 0);
    }

    @Override
    public void onAlbum2SeeBigPhoto(Context _context, HashMap<String, Object> _params) {
        MyFramework.SITE_Open(_context, AlbumViewBigPageSite2.class, _params, 0);
    }

    @Override
    public int getAlbumFromWhere() {
        return 3;
    }

    @Override
    public BaseSite getSite() {
        // Returns this site itself, so album code can call navigation on it through the BaseSite
        // type.
        return this;
    }
}
