/*
 * Routes links. handleUrl parses a URL, and if its scheme equals appScheme it stores the host and
 * query parameters in instance fields and calls dispatch. Any other scheme is wrapped with the
 * Context in a map and sent to SocialCenterManager as an event. dispatch uses the "type" parameter
 * to choose between an in-app web view, an external browser, or an activity picked by "pid". There
 * is one shared instance from getInstance, and its fields are overwritten by every handleUrl call,
 * so dispatch acts on whatever the latest call stored.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.router.ActivityRoutes;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.socialcenter.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterKeys;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.toolspage.WebViewActivity;

import java.util.HashMap;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class UrlRouter {

    private static UrlRouter instance;
    /**
     * URLs with any other scheme, including a null scheme, bypass dispatch and go to
     * SocialCenterManager.
     */
    public static String appScheme = "mrs";

    String scheme;
    String host;
    HashMap<String, String> params;

    /**
     * These are the accepted values of the "type" parameter. They must stay final with constant
     * initializers because dispatch uses them as switch case labels.
     */
    public final String innerWebType = "inner_web";
    public final String outsideWebType = "outside_web";
    public final String innerAppType = "inner_app";
    public final String outsideAppType = "outside_app";

    String type;

    private UrlRouter() {
    }

    /**
     * Returns true when LoginChecker.checkLoginAndPrompt passes. Otherwise it shows a short toast
     * and returns false.
     */
    private boolean checkLoggedIn(Context context) {
        boolean ret = true;
        if (!LoginChecker.checkLoginAndPrompt(context, false)) {
            ToastUtils.show(context, "尚未登录，不能进入该页面", Toast.LENGTH_SHORT);
            ret = false;
        }

        return ret;
    }

    private void dispatch(final Context context) {
        // An unknown type leaves -1, which no case handles, so nothing opens. A null type makes
        // the string switch throw NullPointerException, and handleUrl catches it.
        int type = -1;

        switch (this.type) {
            case innerWebType:
                type = 0;
                break;
            case outsideWebType:
                type = 1;
                break;
            case innerAppType:
                type = 2;
                break;
            case outsideAppType:
                type = 3;
                break;
        }

        switch (type) {

            case 0:
                // Opens WebViewActivity with the "title" and "request" parameters; either is null
                // when absent from the URL.
                String title = params.get("title");
                String webPageUrl = params.get("request");
                openWebPage(context, title, webPageUrl);

                break;

            case 1:
                String url = params.get("request");
                ViewUtils.openBrowser(context, url);
                break;

            case 2:
                String pid = params.get("pid");
                // Trimming lets values with surrounding spaces match the route constants. A null
                // pid matches none of them.
                if (!TextUtils.isEmpty(pid)) {
                    pid = pid.trim();
                }

                if (ActivityRoutes.routeRecharge.equals(pid)) {
                    WalletLauncher.openRecharging(context, UserPrefs.getUserId(context));
                } else if (ActivityRoutes.routeSocialCenter.equals(pid)) {
                    SocialCenterManager.getInstance().handleEvent(new EventMessage<>(1, 8019));
                } else {
                    int isNeedLogin = 0;
                    if (params.containsKey("isNeedLogin")) {
                        // A non-numeric value throws NumberFormatException, which ends dispatch in
                        // handleUrl's catch. An absent value or any value other than 1 skips the
                        // login check.
                        isNeedLogin = Integer.valueOf(params.get("isNeedLogin"));
                    }

                    if (isNeedLogin == 1) {
                        if (checkLoggedIn(context)) {
                            ActivityRouter.openActivity(context, pid, params, 0x1122);
                        }
                    } else {
                        if (ActivityRoutes.routeChat.equals(pid)) {
                            // Copied into finals so the Runnable can capture them. The chat opens
                            // one second later on the main thread with FLAG_ACTIVITY_CLEAR_TOP.
                            final String route = pid;
                            final String chatId = params.get("chatID");
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // This local map hides the params field, so only chatID is
                                    // passed, in a Bundle under "user_id" stored at "key".
                                    HashMap params = new HashMap<>();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("user_id", chatId);
                                    params.put("key", bundle);
                                    ActivityRouter.openActivityWithFlags(context, route, params,
                                            0x1122, 0, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                }
                            }, 1000);

                        } else if (ActivityRoutes.routeToMainPage.equals(pid)
                                || ActivityRoutes.routeToMainPageTab.equals(pid)
                                || ActivityRoutes.routeToMainPageIndex.equals(pid)) {
                            final String eventPid = pid;
                            // A missing index defaults to 0. A non-numeric one throws before
                            // anything is posted.
                            final int index = params.containsKey("index") ?
                                    Integer.valueOf(params.get("index")) : 0;
                            Handler handler = new Handler(Looper.getMainLooper());
                            // After 500 ms on the main thread, posts an EventBus TO_MAIN_PAGE
                            // event carrying the pid and the index.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(
                                            new com.elnenor.socialitylib.eventbus.EventMessage(EventId.TO_MAIN_PAGE, eventPid,
                                                    index));
                                }
                            }, 500);

                        } else {
                            ActivityRouter.openActivity(context, pid, params, 0x1122);
                        }
                    }
                }
                break;

            // outside_app is recognized, but this case does nothing.
            case 3:
                break;
        }
    }

    /**
     * Creates the router on the first call and returns the same object afterwards.
     */
    public static UrlRouter getInstance() {
        if (instance == null) {
            instance = new UrlRouter();
        }
        return instance;
    }

    private void openWebPage(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("loadUrl", url);
        context.startActivity(intent);
    }

    public void handleUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (uri != null) {
            try {
                scheme = uri.getScheme();
                if (appScheme.equals(scheme)) {
                    host = uri.getHost();
                    Set<String> names = uri.getQueryParameterNames();
                    // A new map replaces the previous URL's parameters. For a repeated name,
                    // getQueryParameter keeps only the first value.
                    params = new HashMap<>();
                    for (String item : names) {
                        params.put(item, uri.getQueryParameter(item));
                    }
                    if (!params.isEmpty()) {
                        type = params.get("type");
                    } else {
                        // With no query parameters, type is null, and dispatch's string switch
                        // then throws.
                        type = null;
                    }

                    dispatch(context);
                } else {
                    // The original URL string and the Context are passed under SocialCenterKeys
                    // entries with event code 8006.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put(SocialCenterKeys.URL, url);
                    map.put(SocialCenterKeys.CONTEXT, context);
                    EventMessage<HashMap<String, Object>> message = new EventMessage<>(map, 8006);
                    SocialCenterManager.getInstance().handleEvent(message);
                }
            } catch (Exception e) {
                // Exceptions thrown during parsing or dispatch are printed and swallowed. Failures
                // inside the delayed Runnables happen later and are not caught here.
                e.printStackTrace();
            }
        }
    }
}
