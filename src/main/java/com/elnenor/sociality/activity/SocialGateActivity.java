/*
 * Acts as an entry point that reads the launching Intent and forwards it elsewhere. Push payloads
 * and deep-link URIs go to the social center when an AppointmentActivity is alive, or to
 * MainActivity otherwise, and this activity then finishes with no animation. Any other launch
 * either restores saved pages or passes the action from getIntentAction to handleAction, which
 * opens a site page, starts login or logout, or routes a link. Before initialisation, runInit
 * builds a permission list from the same action, and checkPrivacyAndRun continues only once those
 * permissions are granted, finishing with RESULT_CANCELED when they are denied.
 */
package com.elnenor.sociality.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.dialog.RationaleDialog;
import app.ui.dialog.PermissionSettingDialog;
import app.dialog.StatusBarUtil;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework2.BaseFrameworkActivity;
import cn.garmevio.framework2.permission.PermissionCallback;
import cn.garmevio.framework2.permission.PermissionManager;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.account.activity.LoginActivity;
import com.elnenor.account.site.activity.LoginActivitySite;
import com.elnenor.account.util.AccountHelper;
import com.elnenor.account.util.RouteHandler;
import com.elnenor.account.util.RouterHub;
import com.elnenor.account.util.UrlSchemeHandler;
import com.elnenor.album.photocache.AlbumCache;
import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera21.MainActivity;
import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.content.site.ContentCenterSite;
import com.elnenor.framework.AppCore;
import com.elnenor.framework.BaseFwActivity;
import com.elnenor.framework.MyApplication;
import com.elnenor.setting.CustomView.ShareHelper;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.site.AccountSettingSite;
import com.elnenor.setting.site.CameraSettingSite;
import com.elnenor.sociality.site.SocialGateActivitySite;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.configure.ActivityStack;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;
import com.elnenor.utils.Checkable;
import com.elnenor.utils.TimeLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialGateActivity extends BaseFwActivity<SocialGateActivitySite> {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs as the callback once permissions are granted. The application is initialised first, so
     * the framework's init task runs after it; a null task just skips the second step.
     */
    private void runPermissionCallback(BaseFrameworkActivity.InitTask initTask) {
        initApplication();
        if (initTask != null) {
            initTask.execute();
        }
    }

    @Override
    protected void initSite(@Nullable Bundle savedInstanceState) {
        super.initSite(savedInstanceState);
        if (site == null) {
            site = new SocialGateActivitySite();
        }
        if (isNewInstance()) {
            runOncePerClass(this::configureWindow);
        } else {
            DisplayUtils.updateScreenSize(this, true);
        }
    }

    private void configureWindow() {
        DisplayUtils.initScreenSize(this);
    }

    @Override
    protected void initExtras(@Nullable Bundle savedInstanceState) {
        super.initExtras(savedInstanceState);
    }

    @Override
    protected void restorePages(Context ctx, Bundle savedInstanceState, boolean isRestore) {
        Intent intentUri = getIntent();
        if (intentUri != null) {
            String intentAction = intentUri.getAction();
            // An Intent with no action is read as a push payload: its "params" extra must be JSON
            // whose notify_addon object may carry a uri string.
            if (intentAction == null) {
                if (null != intentUri) {
                    Bundle bundle = intentUri.getExtras();
                    if(null != bundle) {
                        Set<String> keys = bundle.keySet();
                        if (null != keys && keys.contains("params")) {
                            String paramsOfBaiDu = bundle.getString("params");
                            if (null != paramsOfBaiDu) {
                                String uriStr = null;
                                try {
                                    JSONObject json = new JSONObject(paramsOfBaiDu);
                                    // getJSONObject throws when notify_addon is missing; the catch
                                    // then lets control fall through to the normal restore or
                                    // handleAction step.
                                    json = json.getJSONObject("notify_addon");
                                    if(json.has("uri")) {
                                        uriStr = json.getString("uri");
                                    }
                                    // A missing or empty uri leaves this launch unhandled here, so
                                    // it continues to the restore or handleAction step below.
                                    if(!TextUtils.isEmpty(uriStr)) {
                                        // With an AppointmentActivity still alive, the link goes
                                        // straight to the social center; otherwise a fresh VIEW
                                        // Intent carrying the uri as its data starts MainActivity.
                                        if (ActivityStack.isAliveOfClass(AppointmentActivity.class)) {
                                            SocialLaunchHelper.openSocialCenter(ctx, uriStr.toString());
                                        } else {
                                            intentUri = new Intent();
                                            intentUri.setAction(Intent.ACTION_VIEW);
                                            intentUri.setData(Uri.parse(uriStr));
                                            intentUri.setClass(this, MainActivity.class);
                                            startActivity(intentUri);
                                        }
                                        // Finishing with a zero transition keeps this gate from
                                        // showing on screen; the return skips handleAction for
                                        // this launch.
                                        finish();
                                        overridePendingTransition(0, 0);
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } else if (intentAction.equals(Intent.ACTION_VIEW)){
                //跳转请求是uri形式, 请求地址是 camera21://goto/地址?参数key=参数值&另外的参数key=另外的参数值
                Uri data = intentUri.getData();
                // Shared content may arrive as an EXTRA_STREAM extra instead of Intent data, and
                // it is used only when that extra really is a Uri.
                if (null == data) {
                    Bundle bundle = intentUri.getExtras();
                    if (null != bundle) {
                        Object extraStream = bundle.get(Intent.EXTRA_STREAM);
                        if (extraStream instanceof Uri) {
                            data = (Uri) extraStream;
                        }
                    }
                }
                if (null != data) {
                    String scheme = data.getScheme();
                    // Only the two custom schemes checked here, with host goto, are redirected.
                    // Any other VIEW URI falls through to handleAction, where the VIEW action
                    // matches no case and nothing happens.
                    if (scheme != null && (scheme.equals("camera21") || scheme.equals("camera21mrs"))) {
                        TimeLogger.logDebug("SocialGateActivity --> onAppMapGate: " + intentAction + ", " + data.toString(), "SocialGateActivity");
                        String host = data.getHost();
                        if (!TextUtils.isEmpty(host) && host.equals("goto")) {
                            if (ActivityStack.isAliveOfClass(AppointmentActivity.class)) {
                                SocialLaunchHelper.openSocialCenter(ctx, data.toString());
                            } else {
                                // The original Intent is re-targeted at MainActivity, so its
                                // action, data and extras travel unchanged.
                                Intent intent = getIntent();
                                intent.setClass(this, MainActivity.class);
                                startActivity(intent);
                            }
                            finish();
                            overridePendingTransition(0, 0);
                            return;
                        }
                    }
                }
            }
        }

        // On restore, saved pages are rebuilt only if the page manager still lists some. An empty
        // list means nothing was saved, so the action is replayed as on a first launch.
        if (isRestore) {
            ArrayList<BaseSite> pages = pageManager.getSiteList();
            if (pages != null && pages.size() > 0) {
                pageManager.restore(ctx, savedInstanceState);
            } else {
                handleAction(getIntentAction());
            }
        } else {
            handleAction(getIntentAction());
        }
    }

    /**
     * Dispatches on the action string. getIntentAction turns a missing action into an empty
     * string, which selects the social home case, so this switch never receives null.
     */
    private void handleAction(String action) {
        switch (action) {
            case "com.elnenor.camera21.sociality.action.open_social_page": {
                String socialPage = "";
                if (getIntent() != null) {
                    socialPage = getIntent().getStringExtra(SocialCenterExtras.linkKey);
                }
                // The chat page opens directly only when an AppointmentActivity exists; otherwise
                // MainActivity receives the same action and link extra and handles them itself.
                if (ActivityStack.isAliveOfClass(AppointmentActivity.class)) {
                    SocialGateActivitySite.GotoSocialChatActivity(this, socialPage);
                } else {
                    Intent mainIntent = new Intent(this, MainActivity.class);
                    mainIntent.setAction("com.elnenor.camera21.sociality.action.open_social_page");
                    mainIntent.putExtra(SocialCenterExtras.linkKey, socialPage);
                    startActivity(mainIntent);
                }
                // topClass.isAssignableFrom(X) is true when the top activity's class is X or a
                // supertype of X, and only then is the top activity finished as well.
                Activity topActivity = AppCore.getInstance().getTopActivity();
                Class<?> topClass = null;
                if (topActivity != null) {
                    topClass = topActivity.getClass();
                }
                // 关闭仍停留在栈顶的中转页或登录页
                if (topClass != null && (topClass.isAssignableFrom(SocialGoMainActivity.class)
                        || topClass.isAssignableFrom(LoginActivity.class))) {
                    topActivity.finish();
                }
                finish();
                overridePendingTransition(0, 0);
                break;
            }
            case "com.elnenor.camera21.sociality.action.strategy":
                // key_come_from is always 1 here. Having the strategy-state extra at all selects
                // the avatar strategy page; a true value in it also adds
                // key_is_enable_content_btn_click false.
                HashMap<String, Object> params = new HashMap<>();
                boolean useStrategyHome = false;
                params.put("key_come_from", 1);
                if (null != getIntent() && null != getIntent().getExtras() && getIntent().getExtras().containsKey(SocialCenterExtras.strategyStateExtra)) {
                    useStrategyHome = true;
                    if (getIntent().getExtras().getBoolean(SocialCenterExtras.strategyStateExtra)) {
                        params.put("key_is_enable_content_btn_click", false);
                    }
                }
                if (useStrategyHome) { //需要从美人首页进的， 给跳转到美人首页中
                    site.gotoAvatarStrategyPage(this, params);
                } else {
                    site.gotoAppStrategyPage(this, params);
                }
                break;
            case "com.elnenor.camera21.sociality.action.camera":
                // Nothing opens when the camera-entry extra is absent. Only an exact
                // avatarEntryKey value opens the avatar camera; any other value, including an
                // empty one, opens the chat camera.
                if (null != getIntent() && null != getIntent().getExtras() && getIntent().getExtras().containsKey(SocialCenterExtras.cameraEntryExtra)) {
                    String entrance = getIntent().getExtras().getString(SocialCenterExtras.cameraEntryExtra);
                    if (!TextUtils.isEmpty(entrance) && entrance.equals(SocialCenterExtras.avatarEntryKey)) {
                        site.gotoCameraPage4Avatar(this, null);
                    } else {
                        site.gotoCameraPage4Chat(this, null);
                    }
                }
                break;
            case "com.elnenor.camera21.sociality.action.logout":
                // A missing loginInvalidExtra counts as a normal logout, with isTokenInvalid left
                // false.
                boolean isTokenInvalid = false;
                Bundle bundle = getIntent().getExtras();
                if (bundle != null && bundle.containsKey(SocialCenterExtras.loginInvalidExtra)) {
                    isTokenInvalid = bundle.getBoolean(SocialCenterExtras.loginInvalidExtra, false);
                }

                HashMap<String, Object> logoutParams = new HashMap<>();
                logoutParams.put("key_is_token_invalid", isTokenInvalid);

                // For an invalid token, the stored settings are cleared and saved before logging
                // out. logout3 runs synchronously and passes null params, so logoutParams is used
                // only on the normal path.
                if (isTokenInvalid) { //如果是因token失效调过来的注销
                    final Context context = MyApplication.getApp();
                    SettingStorage.getSettingsCompat(context).clear();
                    SettingStorage.getInstance().save(MyApplication.getApp());

                    Runnable runnable = () -> logout3();
                    runnable.run();
                } else {
                    // Here site.logout receives key_is_token_invalid set to false.
                    if (AccountHelper.isLoggedIn(this)) {
                        site.logout(this, logoutParams);
                    } else { //未登录状态下直接返回
                        site.onBack(this);
                    }
                }
                break;
            case "com.elnenor.camera21.sociality.action.camerasetting":
                // Both settings pages get a transparent status bar with padding, and
                // shouldUseFullScreen turns full screen off for these two actions.
                StatusBarUtil.setTransparentWithPadding(this);
                site.OpenPage(this, CameraSettingSite.class, null);
                break;
            case "com.elnenor.camera21.sociality.action.usermanager":
                StatusBarUtil.setTransparentWithPadding(this);
                site.OpenPage(this, AccountSettingSite.class, null);
                break;
            case "com.elnenor.camera21.sociality.action.applink":
                // The link extra is handed to RouterHub.launch under the cmd_social_gate_page key,
                // after the handler below has been registered under that same key. The page, web
                // and parameter callbacks unregister it first, so the handler serves a single
                // navigation; openUrl leaves it registered until onDestroy. An empty or missing
                // link does nothing.
                final Intent intent5 = getIntent();
                String linkUrl = null;
                if (intent5 != null) {
                    linkUrl = intent5.getStringExtra(SocialCenterExtras.appLinkExtra);
                }
                if (!TextUtils.isEmpty(linkUrl)) {
                    RouteHandler handler = new RouteHandler() {
                        @Override
                        public void openUrl(Context context, @Nullable String url, @Nullable HashMap<String, Object> params) {
                            UrlSchemeHandler.openActivity(context, url, params);
                        }

                        @Override
                        public void openWithParams(Context context, @Nullable String... params) {
                            clearSocialGatePage();
                        }

                        @Override
                        public void openPage(Context context, int flag, @Nullable Class<? extends BaseSite> pageClass, @Nullable HashMap<String, Object> params, @Nullable String... deArgs) {
                            clearSocialGatePage();

                            // Unregistering happens before this null check, so even a route
                            // without a page class clears the handler.
                            if (null == pageClass) return;

                            if (site != null) {
                                // Null params are replaced with a fresh map so that key_come_from,
                                // always 1, can be added.
                                if (params == null) {
                                    params = new HashMap<>();
                                }
                                params.put("key_come_from", 1);
                                // Flag 3 with a ContentCenterSite class or subclass goes to the
                                // avatar assistant strategy page with the content button hidden.
                                // Every other case opens pageClass directly with the same params.
                                if (flag == 3 && ContentCenterSite.class.isAssignableFrom(pageClass)) {
                                    params.put("key_is_show_content_btn_click", false);
                                    site.gotoAvatar_Assistant_StrategyPage(context, params);
                                } else {
                                    site.OpenPage(context, pageClass, params);
                                }
                            }
                        }

                        @Override
                        public void openWebPage(Context context, @Nullable String url, @Nullable HashMap<String, Object> params) {
                            clearSocialGatePage();
                            if (site != null) {
                                if (params == null) {
                                    params = new HashMap<>();
                                }

                                // The target URL reaches the inner web page under key_show_url,
                                // added to any params the router supplied.
                                params.put("key_show_url", url);
                                site.openInnerWeb(context, params);
                            }
                        }

                        // onDestroy repeats these two calls, so the key is cleared however the
                        // gate ends.
                        public void clearSocialGatePage() {
                            RouterHub.unregister("cmd_social_gate_page");
                            RouterHub.setCurrentModule("");
                        }
                    };
                    RouterHub.register("cmd_social_gate_page", handler);

                    RouterHub.launch(this, "cmd_social_gate_page", linkUrl);
                }
                break;
            // An empty action, which includes an Intent with no action at all, opens the social
            // activity.
            case "":
                SocialGateActivitySite.GotoSocialActivity(this, null);
                break;
            case "com.elnenor.camera21.sociality.action.applogin": {
                // runInit clears the permission list for this action, so login starts without
                // storage permission prompts.
                LoginActivitySite.openLoginActivity(this, "social_login", "social", null);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Logs out through the site with no params; a null site does nothing.
     */
    private void logout3() {
        if (site != null) {
            site.logout(this, null);
        }
    }

    @Override
    protected void onContainerSizeChanged(int w, int h, int oldw, int oldh) {
        View view = ((ViewGroup) getWindow().getDecorView());
        if (view != null) {
            if (((ViewGroup) view).getChildCount() > 1) {
                View frame = ((ViewGroup) view).getChildAt(1);
                if (frame != null) {
                    DisplayUtils.navigationBarVisible = frame.getVisibility() == View.VISIBLE;
                }
            } else {
                DisplayUtils.navigationBarVisible = false;
            }
        }
        super.onContainerSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void runInit(BaseFrameworkActivity.InitTask run) {

        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        String action = getIntentAction();
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("com.elnenor.camera21.sociality.action.applogin")) {
                permissions.clear();
            } else if (action.equals("com.elnenor.camera21.sociality.action.camera")) {
                if (!PermissionManager.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
                    permissions.add(Manifest.permission.CAMERA);
                }
                if (!PermissionManager.hasPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO})) {
                    permissions.add(Manifest.permission.RECORD_AUDIO);
                }
            }
        }

        checkPrivacyAndRun(permissions.toArray(new String[permissions.size()]), new String[]{}, () -> runPermissionCallback(run));
    }

    @Override
    protected void checkPrivacyAndRun(@NonNull String[] permissions, @NonNull String[] permissions2, @NonNull final Runnable callback) {
        if (PermissionManager.hasPermissions(this, permissions) && PermissionManager.hasPermissions(this, permissions2)) {
            callback.run();
        } else {
            PermissionCallback cb = new PermissionCallback() {
                @Override
                public void onResult(@NonNull Activity activity, @NonNull String[] resultPermissions, @NonNull int[] grantResults) {
                    if (PermissionManager.allGranted(resultPermissions, grantResults, permissions)) {
                        callback.run();
                    } else {
                        // On denial the activity is cancelled and finished from a task posted to
                        // the current thread's looper, not inside the permission callback itself.
                        new Handler().post(() -> {
                            activity.setResult(RESULT_CANCELED, null);
                            activity.finish();
                        });
                    }
                }

                @Override
                public void showRationale(@NonNull Activity activity, @NonNull String[] permissions, @NonNull RationaleCallback handler) {
                    // The rationale dialog is given the handler's requestPermissions as its way to
                    // retry the request.
                    new RationaleDialog(activity, permissions, handler::requestPermissions);
                }

                @Override
                public void showDenied(@NonNull Activity activity, @NonNull String[] permissions, @NonNull DeniedCallback handler) {
                    // Confirming the settings dialog asks for the permissions again through the
                    // denied handler, and cancelling it calls onSkip.
                    new PermissionSettingDialog(activity, permissions, new PermissionSettingDialog.SettingListener() {
                        @Override
                        public void onConfirm() {
                            handler.requestPermissions();
                        }

                        @Override
                        public void cancel() {
                            handler.onSkip();
                        }
                    });
                }
            };

            requestPermissions(permissions, cb);

        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        // Only request code 65281 is interpreted by action; every other code goes to the
        // superclass.
        if (reqCode == 65281) {
            String action = getIntentAction();
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case "com.elnenor.camera21.sociality.action.logout":
                        // For logout, RESULT_OK re-initialises the social center and then backs
                        // out, while RESULT_CANCELED calls site.logout again. Other result codes
                        // are ignored.
                        if (resCode == RESULT_OK) {
                            MyApplication.initSocialCenter(this);
                            if (site != null) {
                                site.onBack(this);
                            }
                        } else if (resCode == RESULT_CANCELED) {
                            if (site != null) {
                                site.logout(this, null);
                            }
                        }
                        break;
                    case "com.elnenor.camera21.sociality.action.applogin":
                        // For applogin, RESULT_OK completes login through the site and
                        // RESULT_CANCELED backs out.
                        if (resCode == RESULT_OK) {
                            if (site != null) {
                                site.loginComplete(this);
                            }
                        } else if (resCode == RESULT_CANCELED) {
                            if (site != null) {
                                site.onBack(this);
                            }
                        }
                        break;
                    case "com.elnenor.camera21.sociality.action.usermanager":
                        super.onActivityResult(reqCode, resCode, data);
                        break;
                    default:
                        break;
                }
            } else {
                // With no action, the gate just backs out.
                if (site != null) {
                    site.onBack(this);
                }
            }
        } else {
            super.onActivityResult(reqCode, resCode, data);
        }
    }

    @Override
    public void finish() {
        super.finish();
        ShareHelper.release();
        AlbumCache.release(this);
        String action = getIntentAction();
        if (action.equals("com.elnenor.camera21.sociality.action.logout") || action.equals("com.elnenor.camera21.sociality.action.share")) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removes the gate's route handler in case no route callback already did.
        super.onDestroy();
        RouterHub.unregister("cmd_social_gate_page");
        RouterHub.setCurrentModule("");
    }

    @Override
    public boolean shouldUseFullScreen() {
        String action = getIntentAction();
        switch (action) {
            case "com.elnenor.camera21.sociality.action.usermanager":
            case "com.elnenor.camera21.sociality.action.camerasetting":
                return false;
        }
        return super.shouldUseFullScreen();
    }

    /**
     * Returns the Intent action, or an empty string when there is no Intent or no action.
     * handleAction, finish and shouldUseFullScreen rely on it never returning null.
     */
    public String getIntentAction() {
        return getIntent() != null && getIntent().getAction() != null ? getIntent().getAction() : "";
    }
}
