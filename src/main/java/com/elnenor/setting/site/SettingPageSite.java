/*
 * Navigation hub of the settings screen: it builds a SettingPage bound to itself, and the page
 * calls its methods to reach other screens. Feedback, watermark, web and camera targets open
 * through SITE_Popup, account pages through SITE_Open, and login through LoginActivitySite.
 */
package com.elnenor.setting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.account.site.activity.LoginActivitySite;
import com.elnenor.account.util.AccountConstant;
import com.elnenor.album.site.WebViewPageSite;
import com.elnenor.camera.site.CameraPageSite5;
import com.elnenor.framework.MyFramework;
import com.elnenor.home.site.FullScreenAdPageSite;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingPage;

import java.util.HashMap;

public class SettingPageSite extends BaseSite {
    public SettingPageSite() {
        super(3);
    }

    @Override
    public IPage createPage(Context context) {
        return new SettingPage(context,this);
    }



    /**
     * 点击返回
     *
     * @param context
     */
    public void onBack(Context context) {
        // No params go back to the previous site, because the map is null here, unlike the onBack
        // methods of the sub-page sites.
        MyFramework.SITE_Back(context, null, 1);
    }

    /**
     * 点击意见反馈
     *
     * @param context
     * @param params
     */
    public void toSuggestPage(Context context, HashMap<String, Object> params) {
        // The suggestion site is opened as a popup, which matches its own onBack closing with
        // SITE_ClosePopup.
        MyFramework.SITE_Popup(context, SettingSuggestPageSite.class, params, 1);
    }

    /**
     * 点击我的水印
     *
     * @param context
     * @param params
     */
    public void toWaterMarkPage(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Popup(context, SettingWaterMarkPageSite.class, null, 1);
    }

    /**
     * 点击用户许可协议
     *
     * @param context
     * @param params
     */
    public void toUsrProtocolPage(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Popup(context, WebViewPageSite.class, params, 1);
    }

    /**
     * 点击问题反馈：the feedback web page at url
     */
    public void openFeedback(Context context, String url) {
        // Wraps the single url under WebViewPageSite.KEY_SHOW_URL, so a caller with only a url
        // needs no map of its own; toUsrProtocolPage passes the caller's map unchanged instead.
        HashMap<String, Object> params = new HashMap<>();
        params.put(WebViewPageSite.KEY_SHOW_URL, url);
        MyFramework.SITE_Popup(context, WebViewPageSite.class, params, 1);
    }

    /**
     * 点击视频水印
     */
    public void openVideoWaterMark(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Popup(context, VideoWaterMarkSite.class, params, 1);
    }

    public void toTest(Context context) {
        MyFramework.SITE_Popup(context, FullScreenAdPageSite.class, null, 0);
    }

    /**
     * 去登录页
     * @param context
     * @param params
     */
    public void toLoginPage(Context context, HashMap<String, Object> params){
        // Login runs as an activity through LoginActivitySite rather than as a site opened by
        // MyFramework.
        LoginActivitySite.openLoginActivity(context, "login", null);
    }

    /**
     * 进入我的账号页
     * @param context
     * @param params
     */
    public void toAccountPage(Context context,HashMap<String,Object> params){
        // Chooses the account page by login type: APP opens SettingBeautyAccountPageSite, every
        // other type opens SettingThirdAccountPageSite, and a null type opens nothing and the
        // method just returns.
        SettingInfo.LoginType loginType = AccountConstant.getCurLoginType(context);
        if(null != loginType){
            switch (loginType){
                case APP:// 应用自有账号
                    MyFramework.SITE_Open(context, SettingBeautyAccountPageSite.class, params, 1);
                    break;
                default:// 第三方账号
                    MyFramework.SITE_Open(context,SettingThirdAccountPageSite.class,params, 1);
                    break;
            }
        }
    }

    /**
     * 去相机页
     * @param context
     * @param params
     */
    public void toCameraPage(Context context,HashMap<String, Object> params){
        // Passes the caller's params to CameraPageSite5 unchanged, with 0 as the last argument, as
        // toTest does.
        MyFramework.SITE_Popup(context, CameraPageSite5.class, params, 0);
    }
}
