/*
 * Routes launches into the social center module. handleAppLink takes a "cmd_applink" string with
 * scheme camera21 and host page and passes it to UrlSchemeHandler. It supplies a listener that
 * turns page codes into SocialGoMainActivity launches or social center opens; any other input
 * falls back to openSocialCenter with the "social_applink" string. The social center is reached by
 * posting EventMessage objects with code 9002 or 9006 to the SocialCenterManager singleton.
 * Several helpers carry the same three extras ("topic", "moodinfo", "isFromTopic") over from the
 * current activity's intent.
 */
package com.elnenor.booting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dialog.UrlRouter;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework2.BaseActivitySite;

import com.elnenor.account.util.AbstractPageListener;
import com.elnenor.account.util.UrlActionHandler;
import com.elnenor.account.util.UrlSchemeHandler;
import com.elnenor.camera21.MainActivity;
import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.camera21.site.activity.SocialGoMainActivitySite;
import com.elnenor.framework.AppCore;
import com.elnenor.framework.MyApplication;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import com.elnenor.socialitylib.mineedit.RegisterAvatarActivity;
import com.elnenor.socialitylib.socialcenter.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.utils.SerializableHashMap;

import java.util.HashMap;

public class SocialLaunchHelper {

    /**
     * Returns a new mutable map: it is empty when the context is not an Activity or has no intent,
     * and it gets a key only when that extra is present, so a missing extra leaves no entry rather
     * than a null or false value.
     */
    @NonNull
    public static HashMap<String, Object> getIntentExtras(@NonNull Context context) {
        HashMap<String, Object> map = new HashMap<>();
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null) {
                if (intent.hasExtra("topic")) {
                    map.put("topic", intent.getStringExtra("topic"));
                }
                if (intent.hasExtra("moodinfo")) {
                    map.put("moodinfo", intent.getSerializableExtra("moodinfo"));
                }
                if (intent.hasExtra("isFromTopic")) {
                    map.put("isFromTopic", intent.getBooleanExtra("isFromTopic", false));
                }
            }
        }
        return map;
    }

    /**
     * params may be null, and a value that is not a String is ignored for either key. A non-empty
     * cmd_applink that parses with scheme camera21 and host page is handed to the dispatcher, and
     * the method returns without opening the social center itself. Any other case (empty,
     * unparsable, other scheme or host) opens the social center with social_applink, which may be
     * null.
     */
    public static void handleAppLink(final Context context, HashMap<String, Object> params) {
        String socialApplink = null;
        String cmdApplink = null;
        if (params != null) {
            Object obj = params.get("social_applink");
            if (obj instanceof String) {
                socialApplink = (String) obj;
            }
            obj = params.get("cmd_applink");
            if (obj instanceof String) {
                cmdApplink = (String) obj;
            }
        }

        if (!TextUtils.isEmpty(cmdApplink)) {
            UrlSchemeHandler.ParsedUri parsedUri = UrlSchemeHandler.parseUrl(cmdApplink);
            if (parsedUri != null && parsedUri.schemeMatches("camera21") && parsedUri.hostMatches("page")) {
                // Copied into a final local so every intent the listener builds can carry the
                // original link string.
                final String applink = cmdApplink;
                UrlSchemeHandler.dispatchUri(context, parsedUri, new UrlActionHandler().setRouter(new AbstractPageListener() {

                    @Nullable
                    private Bundle toBundle(@Nullable HashMap<String, Object> paramsMap) {
                        HashMap<String, Object> params;
                        if (paramsMap == null) {
                            params = new HashMap<>();
                        } else {
                            params = new HashMap<>(paramsMap);
                        }
                        SerializableHashMap map = new SerializableHashMap();
                        map.setParams(params);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("params", map);
                        return bundle;
                    }

                    // The page code, the original applink, the optional bundle and the optional
                    // site class all travel as intent extras. BaseActivitySite.setClass binds the
                    // intent to SocialGoMainActivitySite, and the current site is finished only
                    // after the activity has been started.
                    private void startSocialGoMain(@NonNull Context context, @NonNull String action, int pageCode, @Nullable Bundle bundle, @Nullable Class<? extends BaseSite> site) {
                        Intent intent = new Intent(context, SocialGoMainActivity.class);
                        intent.setAction(action);
                        intent.putExtra("cmd_applink_open_page_code", pageCode);
                        intent.putExtra("open_cmd_applink_string", applink);
                        if (bundle != null) {
                            intent.putExtra("open_cmd_params_bundle", bundle);
                        }
                        if (site != null) {
                            intent.putExtra("open_cmd_site_clazz", site);
                        }
                        BaseActivitySite.setClass(intent, context, SocialGoMainActivitySite.class);
                        context.startActivity(intent);
                        finishSite(context);
                    }

                    /**
                     * 启动新页面
                     *
                     * @param context      上下文
                     * @param cur_code     页面代码
                     * @param next_site    启动页site
                     * @param page_params  新页面参数
                     */
                    @Override
                    public void openPage(Context context, int cur_code, @Nullable Class<? extends BaseSite> next_site, @Nullable HashMap<String, Object> page_params, @Nullable String... close_params) {
                        Bundle bundle = toBundle(page_params); // 参数
                        // Codes 7, 8 and any unknown code open the social center with no link, 0
                        // uses the normal_camera action, and 1, 3, 6 and 9 use the
                        // open_cmd_applink action. For example, code 3 with page params holding
                        // "topic" starts SocialGoMainActivity with page code 3 and a bundle
                        // wrapping that map. close_params is not read.
                        switch (cur_code) {
                            case 8:
                            case 7:
                                openSocialCenter(context, null);
                                break;
                            case 0: // 普通相机界面
                                startSocialGoMain(context, "com.elnenor.camera21.sociality.action.normal_camera", cur_code, bundle, next_site);
                                break;
                            case 9:
                            case 3:
                            case 1:
                            case 6:
                                startSocialGoMain(context, "com.elnenor.camera21.sociality.action.open_cmd_applink", cur_code, bundle, next_site);
                                break;
                            default:
                                openSocialCenter(context, null);
                                break;
                        }
                    }

                    @Override
                    public void openUrl(Context context, @Nullable String url, @Nullable HashMap<String, Object> params) {
                        // The caller's map is changed in place to add "newtask". The social center
                        // event is posted at once, and the URL is opened 300 ms later. new
                        // Handler() binds to the calling thread's Looper, so this must run on a
                        // thread that has one, such as the main thread.
                        if (params == null) {
                            params = new HashMap<>();
                        }
                        params.put("newtask", true); // 始终在新任务栈启动
                        final HashMap<String, Object> finalParams = params;
                        // 延时一下再启动
                        openSocialCenter(context, null);
                        new Handler().postDelayed(() -> UrlSchemeHandler.openActivity(context, url, finalParams), 300);
                    }

                    @Override
                    public void openWebPage(Context context, @Nullable String url, @Nullable HashMap<String, Object> params) {
                        // A null or empty URL falls back to the social center. Otherwise the URL
                        // is stored under "key_show_url" in the caller's map (created if null),
                        // and SocialGoMainActivity is launched with the fixed page code 4 and no
                        // site class.
                        if (!TextUtils.isEmpty(url)) {
                            if (params == null) {
                                params = new HashMap<>();
                            }
                            params.put("key_show_url", url);
                            startSocialGoMain(context, "com.elnenor.camera21.sociality.action.open_cmd_applink", 4, toBundle(params), null);
                        } else {
                            openSocialCenter(context, null);
                        }
                    }
                }));
                return;
            }
        }
        openSocialCenter(context, socialApplink);
    }

    /**
     * Reads the user id and token from app-level settings. Any Throwable while filling params is
     * printed and swallowed, so the event is still posted, possibly without the token or link. The
     * social center is set up before event 9002 is posted, and the current site is finished last.
     */
    public static void openSocialCenter(Context context, String socialApplink) {
        HashMap<String, Object> params = new HashMap<>();
        try {
            SettingInfo info = SettingStorage.getSettingsCompat(AppCore.getInstance().getContext());
            params.put(SocialCenterExtras.contextKey, context);
            params.put(SocialCenterExtras.userIdKey, info.getUserId(false));
            params.put(SocialCenterExtras.tokenKey, info.getToken(false));
            if (!TextUtils.isEmpty(socialApplink)) {
                // 替换链接中的scheme
                String applink = socialApplink.replace("camera21mrs", UrlRouter.appScheme).replaceFirst("^camera21:", UrlRouter.appScheme + ":");
                params.put(SocialCenterExtras.linkKey, applink);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        MyApplication.initSocialCenter(AppCore.getInstance().getContext());
        SocialCenterManager.getInstance().handleEvent(new EventMessage<>(params, 9002));

        finishSite(context);
    }

    /**
     * The extras map is filled first and putAll comes after it, so caller params override extras
     * with the same key; null params posts only the extras. This posts event 9006 and, unlike
     * openSocialCenter, neither sets up the social center nor finishes the site.
     */
    public static void openSocialCenterWithParams(Context context, HashMap<String, Object> params) {
        HashMap<String, Object> map = getIntentExtras(context);
        if (params != null) {
            map.putAll(params);
        }
        SocialCenterManager.getInstance().handleEvent(new EventMessage<>(map, 9006));
    }

    /**
     * 功能:跳转社区
     */
    public static void openSocialPage(Context context, boolean isVideo, String mediaPath, int fromType) {

        // Builds a publish request: fromType becomes the request code, isVideo chooses the type
        // alias, and the single media path (null included) is wrapped in a one-element array. The
        // same three intent extras as getIntentExtras are added before event 9006 is posted.
        HashMap<String, Object> params = new HashMap<>();
        params.put(SocialCenterExtras.contextKey, context);
        params.put(SocialCenterExtras.requestCodeKey, fromType);
        String type = isVideo ? SocialCenterExtras.videoTypeAlias : SocialCenterExtras.imageTypeAlias;
        params.put(SocialCenterExtras.publishTypeKey, type);
        params.put(SocialCenterExtras.publishMediasKey, new String[]{mediaPath});

        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null) {
                if (intent.hasExtra("topic")) {
                    params.put("topic", intent.getStringExtra("topic"));
                }
                if (intent.hasExtra("moodinfo")) {
                    params.put("moodinfo", intent.getSerializableExtra("moodinfo"));
                }
                if (intent.hasExtra("isFromTopic")) {
                    params.put("isFromTopic", intent.getBooleanExtra("isFromTopic", false));
                }
            }
        }
        SocialCenterManager.getInstance().handleEvent(new EventMessage<>(params, 9006));
    }

    /**
     * Only an Activity can start for result, so any other context does nothing; the result comes
     * back to that activity with request code 1411.
     */
    public static void startRegisterAvatar(@NonNull Context context) {
        if (context instanceof Activity) {
            Intent intent = new Intent(context, RegisterAvatarActivity.class);
            intent.putExtra("page", 5);
            ((Activity) context).startActivityForResult(intent, 1411);
        }
    }

    /**
     * Writes into the given intent, replacing any value it already holds under the same keys; a
     * context that is not an Activity leaves the intent untouched.
     */
    public static void copyIntentExtras(@NonNull Context context, @NonNull Intent intent) {
        if (context instanceof Activity) {
            Intent activityIntent = ((Activity) context).getIntent();
            if (activityIntent != null) {
                if (activityIntent.hasExtra("topic")) {
                    intent.putExtra("topic", activityIntent.getStringExtra("topic"));
                }
                if (activityIntent.hasExtra("moodinfo")) {
                    intent.putExtra("moodinfo", activityIntent.getSerializableExtra("moodinfo"));
                }
                if (activityIntent.hasExtra("isFromTopic")) {
                    intent.putExtra("isFromTopic", activityIntent.getBooleanExtra("isFromTopic", false));
                }
            }
        }
    }

    /**
     * Does nothing unless the context is a MainActivity, so callers on other activities keep their
     * current screen.
     */
    private static void finishSite(Context context) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).getSite().SiteFinish(context);
        }
    }

}
