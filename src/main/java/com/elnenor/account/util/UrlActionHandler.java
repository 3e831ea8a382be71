/*
 * Turns actions decoded by UrlSchemeHandler into RouteHandler calls. openUrl and onShare forward
 * directly, while openPage maps each action number to a site class and a parameter map built from
 * the scheme's key/value args. The router is supplied through the chainable setRouter, and
 * RouterHub assigns its defaultRouter before each handleUrl. With no router set every call is
 * dropped, and action numbers outside 0 to 10 do nothing.
 */
package com.elnenor.account.util;

import android.content.Context;
import android.text.TextUtils;

import com.elnenor.camera.site.CameraPageSite;
import com.elnenor.album.sites.SpecifiedTabSite;
import com.elnenor.content.site.ContentCenterSite;
import com.elnenor.resource.ResType;
import com.elnenor.resourceShop.site.SocialGoAlbumSite;

import java.net.URLDecoder;
import java.util.HashMap;

public class UrlActionHandler implements UrlSchemeHandler.UrlActionCallback {
    private RouteHandler router;
    @Override
    public void openUrl(Context context, String schemeUrl, HashMap<String,Object> params) {
        if (router != null) {
            router.openUrl(context, schemeUrl, params);
        }
    }

    @Override
    public void onShare(Context context, String... args) {
        // Share arguments are passed on unchanged through openWithParams.
        if (router != null) {
            router.openWithParams(context, args);
        }
    }

    /**
     * action is also passed as the type argument of router.openPage, so the receiver sees the same
     * number. Actions 2, 5 and 7 to 10 pass no site and no params, leaving all handling to the
     * router.
     */
    @Override
    public void openPage(Context context, int action, String... args) {
        switch (action) {
            case 0:
                //打开使用相机页面
                HashMap<String, Object> cameraParams = new HashMap<>();
                // getIntParam results of 0 count as absent here and for style and filter, so no
                // key is added for them.
                int layout = UrlSchemeHandler.getIntParam(args,"layout");
                if (layout != 0) {
                    cameraParams.put("key_camera_layout_id", layout);
                }
                int style = UrlSchemeHandler.getIntParam(args,"style");
                if (style != 0) {
                    // Styles 1 to 9 map to single bits: 1 and 2 stay as they are, 3 becomes 4, and
                    // each later style doubles, up to 9 becoming 256. Any other non-zero style
                    // stores 0. For example, style=5 stores 1 << 4, which is 16.
                    int styleType;
                    if (style == 1) {
                        styleType = 1;
                    } else if (style == 2) {
                        styleType = 2;
                    } else if (style == 3) {
                        styleType = 1 << 2;
                    } else if (style == 4) {
                        styleType = 1 << 3;
                    } else if (style == 5) {
                        styleType = 1 << 4;
                    } else if (style == 6) {
                        styleType = 1 << 5;
                    } else if (style == 7) {
                        styleType = 1 << 6;
                    } else if (style == 8) {
                        styleType = 1 << 7;
                    } else if (style == 9) {
                        styleType = 1 << 8;
                    } else {
                        styleType = 0;
                    }
                    cameraParams.put("key_camera_style_type", styleType);
                }
                int filter = UrlSchemeHandler.getIntParam(args,"filter");
                if (filter != 0) {
                    cameraParams.put("key_camera_filter_id", filter);
                }
                String showPage = UrlSchemeHandler.getStringParam(args,"show");
                if (!TextUtils.isEmpty(showPage)) {
                    // Each known tab name becomes one bit: beauty 1, style 2, filter 4, layout 8,
                    // makeup 16. An unknown name still adds the key, with value 0.
                    int showPageType;
                    switch (showPage) {
                        case "beauty":
                            showPageType = 0x1;
                            break;

                        case "style":
                            showPageType = 0x1 << 1;
                            break;

                        case "filter":
                            showPageType = 0x1 << 2;
                            break;

                        case "layout":
                            showPageType = 0x1 << 3;
                            break;

                        case "makeup":
                            showPageType = 0x1 << 4;
                            break;

                        default:
                            showPageType = 0;
                            break;
                    }
                    cameraParams.put("key_camera_show_page", showPageType);
                }
                String cameraShowType = UrlSchemeHandler.getStringParam(args,"type");
                if (!TextUtils.isEmpty(cameraShowType)) {
                    // Unlike show, an unknown type adds no key: -1 marks it and the check below
                    // skips the put. video maps to 2, photo to 1 and album to 4.
                    int showType;
                    switch (cameraShowType) {
                        case "video":
                            showType = 0x1 << 1;
                            break;

                        case "photo":
                            showType = 0x1;
                            break;

                        case "album":
                            showType = 0x1 << 2;
                            break;

                        default:
                            showType = -1;
                            break;
                    }
                    if (showType != -1) {
                        cameraParams.put("camera_tab_type_show", showType);
                    }
                }
                if (router != null) {
                    router.openPage(context, action, CameraPageSite.class, cameraParams, args);
                }
                break;

            case 1:
                //打开修改脸型页面
                HashMap<String, Object> assembleParams = new HashMap<>();
                String pageShow = UrlSchemeHandler.getStringParam(args,"show");
                int pageType;
                // Any name other than eye, slim, color or acne, including beauty, maps to tab 0,
                // and both the tab index and the raw name are stored. Without a show value neither
                // key is added, but the fixed album options below are always set.
                if (!TextUtils.isEmpty(pageShow)) {
                    switch (pageShow) {
                        case "beauty":
                        default:
                            pageType = 0;
                            break;

                        case "eye":
                            pageType = 4;
                            break;

                        case "slim":
                            pageType = 3;
                            break;

                        case "color":
                            pageType = 1;
                            break;

                        case "acne":
                            pageType = 2;
                            break;

                    }
                    assembleParams.put("specified_tab", pageType);
                    assembleParams.put("key_face_show_page", pageShow);
                }

                assembleParams.put("album_type", 6);
                assembleParams.put("album_restore_status", Boolean.FALSE);
                assembleParams.put("is_show_top_camera_click_btn", Boolean.FALSE);
                assembleParams.put("is_show_my_album_select_btn", Boolean.FALSE);
                assembleParams.put("album_can_slide_back", Boolean.FALSE);
                assembleParams.put("exit_save_and_cover_static_info", Boolean.TRUE);
                assembleParams.put("system_media_type", 0x1);
                if (router != null) {
                    router.openPage(context, action, SpecifiedTabSite.class, assembleParams, args);
                }
                break;

            case 2:
                if (router != null) {
                    router.openPage(context, action, null, null, args);
                }
                break;

            case 3:
                //打开内容中心页面
                HashMap<String,Object> params = new HashMap<>();
                // A missing or zero id omits the strategy id, so AccountRouter.openPage forwards
                // to its listener instead of requesting detail first.
                int id = UrlSchemeHandler.getIntParam(args,"id");
                if (id != 0) {
                    params.put("key_content_center_strategy_id", id);
                }

                if (router != null) {
                    router.openPage(context, action, ContentCenterSite.class, params, args);
                }
                break;

            case 4:
                //打开通用外链页面的参数
                try {
                    HashMap<String, Object> webParams = new HashMap<>();
                    String out = UrlSchemeHandler.getStringParam(args, "outside");
                    boolean bOut = false;
                    if (!TextUtils.isEmpty(out)) {
                        // Only a case-insensitive "true" sets the flag; any other or missing value
                        // leaves it false, and the flag is stored either way.
                        out = out.toLowerCase();
                        if (out.equals("true")) {
                            bOut = true;
                        }
                    }
                    webParams.put("outside", bOut);

                    String url = UrlSchemeHandler.getStringParam(args, "url");
                    if (!TextUtils.isEmpty(url)) {
                        // url and sharelink are percent-decoded once. sharetxt, sharetitle and
                        // shareimg are stored exactly as getStringParam returns them.
                        url = URLDecoder.decode(url, "UTF-8");
                    }
                    webParams.put("url", url);

                    String sharelink = UrlSchemeHandler.getStringParam(args, "sharelink");
                    if (!TextUtils.isEmpty(sharelink)) {
                        sharelink = URLDecoder.decode(sharelink, "UTF-8");
                    }
                    webParams.put("sharelink", sharelink);

                    String sharetxt = UrlSchemeHandler.getStringParam(args, "sharetxt");
                    webParams.put("sharetxt", sharetxt);
                    String sharetitle = UrlSchemeHandler.getStringParam(args, "sharetitle");
                    webParams.put("sharetitle", sharetitle);
                    String shareimg = UrlSchemeHandler.getStringParam(args, "shareimg");
                    webParams.put("shareimg", shareimg);

                    // Outside links go through openUrl and others through openWebPage. Both
                    // receive the decoded url and the same map, and both check for a router.
                    if (bOut) {
                        openUrl(context, url, webParams);
                    } else {
                        openWebPage(context, url, webParams);
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;

            case 5:
                if (router != null) {
                    router.openPage(context, action, null, null, args);
                }
                break;

            case 6:
                HashMap<String,Object> paramsMap = new HashMap<>();
                // The resource type is fixed to ResType.FILTER, and no args are read for this
                // action.
                paramsMap.put("key_res_type", ResType.FILTER);
                if (router != null) {
                    router.openPage(context, action, SocialGoAlbumSite.class, paramsMap, args);
                }
                break;

            case 7:
                if (router != null) {
                    router.openPage(context, action, null, null, args);
                }
                break;

            case 8:
                if (router != null) {
                    router.openPage(context, action, null, null, args);
                }
                break;

            case 9:
                if (router != null) {
                    router.openPage(context, action, null, null, args);
                }
                break;

            case 10:
                if (router != null) {
                    router.openPage(context, action, null, null, args);
                }
                break;
        }
    }

    /**
     * Forwards to the router; case 4 uses it for links not marked outside.
     */
    public void openWebPage(Context context, String url, HashMap<String, Object> params) {
        if (router != null) {
            router.openWebPage(context, url, params);
        }
    }

    /**
     * Returns this so the call can be chained, as RouterHub does not rely on; passing null stops
     * all forwarding.
     */
    public UrlActionHandler setRouter(RouteHandler router) {
        this.router = router;
        return this;
    }
}
