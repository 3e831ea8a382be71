/*
 * Turns a numbered command and its string parameters into a target page class plus a map of
 * extras, and passes them to one ICmdProtocolCallback. Command 0 opens the camera page, 1 the
 * album page, 2 an activity page, 3 the content center, 5 a join-activity confirmation, and 4 a
 * web page in either the system or the in-app browser. Any other command number matches no case
 * and does nothing. Every outward call first checks the callback for null, so until setCB supplies
 * one, commands are dropped without error. CmdProtocolUtil drives this class and sets a proxy as
 * its callback.
 */
package com.elnenor.account.util;

import android.content.Context;
import android.text.TextUtils;

import com.elnenor.album.site.AlbumPageSite5;
import com.elnenor.album.tool.AlbumDBManager;
import com.elnenor.camera.site.CameraPageSite;
import com.elnenor.content.site.ContentCenterSite;
import com.elnenor.specialActivity.bean.ActivitySetInfoBeen;
import com.elnenor.specialActivity.site.ActivitySetPageSite;
import com.elnenor.specialActivity.site.ConfirmJoinActivityPageSite;
import com.elnenor.specialActivity.site.MaleSolicitationOrderPageSite;

import cn.garmevio.framework.BaseSite;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLDecoder;
import java.util.HashMap;

public class CmdProtocol implements UrlSchemeHandler.UrlActionCallback {
    /**
     * Accepted values of the "show" parameter for command 0. Source retention drops the annotation
     * after compiling, but the constants stay compile-time strings, so the switch in case 0 can
     * use them as labels.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CmdCameraShow {
        String beauty = "beauty";      //美妆页面
        String filter = "filter";      //滤镜页面
        String layout = "layout";      //相纸页面
        String style = "style";        //样式页面
    }

    /**
     * Accepted values of the "show" parameter for command 1; case 1 maps them to tab indexes 0 to
     * 4.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CmdFaceShow {
        String beauty = "beauty";      //美颜tab页
        String color = "color";        //美妆tab页
        String acne = "acne";          //祛痘tab页
        String slim = "slim";          //瘦脸瘦身tab页
        String eye = "eye";            //大眼tab页
    }

    /**
     * Null until setCB is called, and every forwarding method checks it for null.
     */
    private ICmdProtocolCallback callback;

    /**
     * Replaces any earlier callback and returns this, so a call can be chained onto the
     * constructor.
     */
    public CmdProtocol setCB(ICmdProtocolCallback callback) {
        this.callback = callback;
        return this;
    }

    public CmdProtocol() {

    }

    @Override
    public void openPage(Context context, int cmd, String... params) {
        switch (cmd) {
            case 0: { //拍摄页
                HashMap<String, Object> map = new HashMap<>();
                // A value of 0 is treated as not given, so the key is left out of the map rather
                // than stored as 0.
                int layout_id = UrlSchemeHandler.getIntParam(params, "layout");
                if (layout_id != 0) {
                    map.put("key_camera_layout_id", layout_id);
                }
                int style_id = UrlSchemeHandler.getIntParam(params, "style");
                if (style_id != 0) {
                    // Style ids 1, 2, 3 and 4 become the single-bit values 1, 2, 4 and 8; for
                    // example, style=3 stores 4. Any other non-zero id still stores 0.
                    int style_type = 0;
                    if (style_id == 1) style_type = 1;
                    else if (style_id == 2) style_type = 2;
                    else if (style_id == 3) style_type = 4;
                    else if (style_id == 4) style_type = 8;
                    map.put("key_camera_style_type", style_type);
                }
                int filter_id = UrlSchemeHandler.getIntParam(params, "filter");
                if (filter_id != 0) {
                    map.put("key_camera_filter_id", filter_id);
                }
                String show_page = UrlSchemeHandler.getStringParam(params, "show");
                if (!TextUtils.isEmpty(show_page)) {
                    // beauty maps to 1, style to 2, filter to 4 and layout to 8. A non-empty value
                    // matching none of them still stores page 0.
                    int page = 0;
                    switch (show_page) {
                        case CmdCameraShow.beauty:
                            page = 1;
                            break;
                        case CmdCameraShow.filter:
                            page = 4;
                            break;
                        case CmdCameraShow.layout:
                            page = 8;
                            break;
                        case CmdCameraShow.style:
                            page = 2;
                            break;
                    }
                    map.put("key_camera_show_page",page);
                }
                if (callback != null) callback.OpenPage(context, cmd, CameraPageSite.class, map, params);
                break;
            }

            case 1: { //编辑页
                HashMap<String, Object> map = new HashMap<>();
                String show_page = UrlSchemeHandler.getStringParam(params, "show");
                if (!TextUtils.isEmpty(show_page)) {
                    // Tabs go beauty 0, color 1, acne 2, slim 3, eye 4. An unknown value also
                    // gives 0, which makes it look like beauty, but the raw string is stored
                    // alongside under key_face_show_page.
                    int page = 0;
                    switch (show_page) {
                        case CmdFaceShow.beauty:
                            page = 0;
                            break;
                        case CmdFaceShow.color:
                            page = 1;
                            break;
                        case CmdFaceShow.acne:
                            page = 2;
                            break;
                        case CmdFaceShow.slim:
                            page = 3;
                            break;
                        case CmdFaceShow.eye:
                            page = 4;
                            break;
                    }
                    map.put("specified_tab", page);
                    map.put("key_face_show_page", show_page);
                }
                if (callback != null)
                    callback.OpenPage(context, cmd, AlbumPageSite5.class, map, params);
                break;
            }

            case 2: { //活动页
                HashMap<String, Object> map = new HashMap<>();
                // Without a non-zero id the default page is used. With one, the target becomes
                // MaleSolicitationOrderPageSite, and the stored record for that id is looked up by
                // its decimal string; the record goes into the map only when it is found.
                Class<? extends BaseSite> pageSite = ActivitySetPageSite.class;
                int topic_id = UrlSchemeHandler.getIntParam(params, "id");
                if (topic_id != 0) {
                    map.put("key_topic_id", topic_id);
                    ActivitySetInfoBeen beens = AlbumDBManager.getActivityByTopicID(context, Integer.toString(topic_id));
                    if(beens != null) {
                        map.put("key_topic_BEEN", beens);
                    }
                    pageSite = MaleSolicitationOrderPageSite.class;
                }
                if (callback != null) callback.OpenPage(context, cmd, pageSite, map, params);
                break;
            }
            case 3://内容中心页面
            {
                HashMap<String, Object> map = new HashMap<>();
                int id = UrlSchemeHandler.getIntParam(params, "id");
                if (id != 0) map.put("key_content_center_strategy_id", id);
                if (callback != null)
                    callback.OpenPage(context, cmd, ContentCenterSite.class, map, params);
                break;
            }
            case 5: { //确认参加活动
                HashMap<String, Object> map = new HashMap<>();
                // Unlike the other cases, the topic is stored even when it is 0.
                int topic_id = UrlSchemeHandler.getIntParam(params, "topic");
                map.put("key_join_activity_topic_id", topic_id);
                if (callback != null) callback.OpenPage(context, cmd, ConfirmJoinActivityPageSite.class, map, params);
                break;
            }
            case 4: { //网页
                // The whole case runs inside one catch. A decoding failure, such as a malformed
                // percent escape, only prints the stack trace, and no page is opened.
                try {
                    HashMap<String, Object> map = new HashMap<>();
                    String outside = UrlSchemeHandler.getStringParam(params, "outside");
                    // Only the text "true", in any letter case, selects the outside browser; an
                    // absent or any other value gives false.
                    boolean is_outside = !TextUtils.isEmpty(outside) && outside.toLowerCase().equals("true");
                    map.put("outside", is_outside);
                    String url = UrlSchemeHandler.getStringParam(params, "url");
                    // The URL is percent-decoded once as UTF-8, and an empty or null value passes
                    // through undecoded. The share link below is handled the same way.
                    if (!TextUtils.isEmpty(url)) url = URLDecoder.decode(url, "UTF-8");
                    map.put("url", url);
                    String sharelink = UrlSchemeHandler.getStringParam(params, "sharelink");
                    if (!TextUtils.isEmpty(sharelink)) sharelink = URLDecoder.decode(sharelink, "UTF-8");
                    map.put("sharelink", sharelink);
                    // The share text, title and image are stored exactly as received, with no
                    // decoding.
                    map.put("sharetxt", UrlSchemeHandler.getStringParam(params, "sharetxt"));
                    map.put("sharetitle", UrlSchemeHandler.getStringParam(params, "sharetitle"));
                    map.put("shareimg", UrlSchemeHandler.getStringParam(params, "shareimg"));
                    // The outside route goes through openUrl to OpenSystemWeb, and the other route
                    // goes to OpenInnerWeb. Both receive the decoded URL and the same map.
                    if (is_outside) openUrl(context, url, map);
                    else OpenInnerWeb(context, url, map);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public void onShare(Context context, String... params) {
        if (callback != null) callback.GoToShare(context, params);
    }

    @Override
    public void openUrl(Context context, String url, HashMap<String, Object> params) {
        if (callback != null) callback.OpenSystemWeb(context, url, params);
    }

    public void OpenInnerWeb(Context context, String url, HashMap<String, Object> params) {
        if (callback != null) callback.OpenInnerWeb(context, url, params);
    }

    /**
     * Forwards Release to the callback but keeps the reference, so later commands still reach the
     * same callback.
     */
    public void release() {
        if (callback != null) callback.Release();
    }
}
