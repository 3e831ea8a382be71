/*
 * Application entry point whose onCreate runs early setup in every process: config, the privacy
 * flag, crash logging, a GL texture-size probe, native GL init, the crash reporter, the session
 * tracker, handlers, the social SDK and core services. Only in the main process does it go on to
 * set the temp cache root, push registration, the face tracker, login and statistics, social
 * callbacks and three event-hub listeners. A lifecycle callback counts started activities and
 * reports foreground and background to the server for logged-in users. The static instance and
 * listener fields are shared state, and getApp and getInstance return null until onCreate assigns
 * instance. initAppData can be called later to load data and repeat the first-open report.
 */
package com.elnenor.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import app.core.boot.EarlyInit;
import app.push.callback.PushCallback;
import app.core.config.ConfigInitializer;
import app.config.BackendConfig;
import app.config.ConfigStorage;
import app.config.ResourcePaths;
import app.core.crash.CrashLogPaths;
import app.core.crash.CrashLogSetup;
import app.storage2.page.PageRegistry;
import app.push.PushRegistrar;
import app.core.sdk.SdkManager;
import app.api.ApiConfig;
import app.api.RetrofitClient;
import app.dialog.LoginChecker;
import app.dialog.UserPrefs;

import app.prefs.PrefsStore;
import app.stat.StatHelper;

import cn.garmevio.framework.EventHub;
import cn.garmevio.framework.TempFileCache;
import cn.garmevio.framework2.permission.PermissionManager;
import cn.garmevio.pgles.PGLNativeIpl;
import cn.garmevio.resource.ResItem;
import cn.garmevio.tianutils.BitmapScaler;
import cn.garmevio.tianutils.FileUtils2;
import cn.garmevio.tianutils.NotchUtils;

import com.elnenor.account.util.AccountHelper;
import com.elnenor.beautyaccount.LoginConfig;
import com.elnenor.beautyaccount.firstopenapp.FirstOpenAppStaManager;
import com.elnenor.booting.BootLogoUtils;
import com.elnenor.camera21.R;
import com.elnenor.config.Camera21ModuleConfig;
import com.elnenor.config.ConfigPaths;
import com.elnenor.config.DefaultConfig;
import com.elnenor.gl.filter.base.GlUtil;
import com.elnenor.home.GradeDialog;
import com.elnenor.home.share.HomeConfig;
import com.elnenor.maplib.LocationBean;
import com.elnenor.net.ResultCallback;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.resource2.api.WeatherApi;
import com.elnenor.setting.CustomView.ChoseModelFragment;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.configure.ActivityStack;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterListenerAdapter;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.toolspage.WebViewActivity;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.statistics.ServerConfigSetup;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.utils.AppStoreUtils;
import com.elnenor.utils.GlInfoStore;
import com.elnenor.utils.HandlerUtils;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.TimeLogger;
import com.elnenor.utils.ToastUtils;
import com.elnenor.vlog.previewedit.data.CartoonAvatarManager;
import com.elnenor.vlog.previewedit.data.EndVideoManager;
import com.elnenor.vlog.previewedit.data.TextDataManager;
import com.elnenor.vlog.previewedit.utils.LocationHelper;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends MultiDexApplication {

    /**
     * Passed as the app name to the login config and to both first-open reports.
     */
    public static String appKey = "twenty_one_android";
    public static String channelName = "twenty_one";

    /**
     * True from a reported foreground until the next reported background, so foreground is sent
     * once per session rather than once per activity start.
     */
    private boolean sessionStarted;
    /**
     * Number of activities between onStart and onStop; onActivityStopped treats a return to zero
     * as the app going to the background.
     */
    private int startedActivityCount = 0;

    /**
     * Cleared by the first back-home event handled and never set back in this class, so the rating
     * flow is evaluated at most once per process.
     */
    public static boolean backHomeEnabled = true;
    /**
     * Set when the back-home counter works out to 3; either grade-dialog button clears it again.
     */
    public static boolean backHomeShown;

    /**
     * Null when the stored counter is not below 3, and after either grade-dialog button removes it
     * from the hub.
     */
    private static BackHomeListener backHomeListener;
    private static HomePageListener homePageListener;
    private static CartoonIconListener cartoonIconListener;

    /**
     * Assigned first thing in onCreate; until then the static accessors return null.
     */
    protected static MyApplication instance;

    public static void initSocialCenter(Context context) {
        initSocialSdk(context);
    }

    /**
     * Takes the channel, external directory and debug flag from the application context and
     * initialises the social SDK with the fixed app key; any Throwable is sent to the crash
     * reporter and swallowed so startup continues.
     */
    private static void initSocialSdk(Context context) {
        try {
            String channel = FileUtils2.getChannel(context.getApplicationContext());
            String extDir = ConfigStorage.getExternalDir(context.getApplicationContext());
            boolean debug = ConfigStorage.isDebug(context.getApplicationContext());
            SocialCenterManager.getInstance().init(context.getApplicationContext(),
                    "twenty_one_android", channel, extDir, debug);
        } catch (Throwable t) {
            CrashReport.postCatchedException(t);
            t.printStackTrace();
        }
    }

    private static void initCoreServices() {
        SdkManager.getInstance().init();
    }

    /**
     * Errors are reported and swallowed; the only caller is flushSdkCacheSafe, used by the social
     * data callback.
     */
    private static void flushSdkCache() {
        try {
            SdkManager.getInstance().flush();
        } catch (Throwable t) {
            CrashReport.postCatchedException(t);
            t.printStackTrace();
        }
    }

    /**
     * Loads resources, sets the temp-file root with true as in the main process, initialises the
     * social SDK, sends the first-open report, then starts text, avatar, end-video, weather and
     * location loading and push registration. Weather, location and push use the static instance
     * instead of the argument, so onCreate must already have run.
     */
    public static void initAppData(Context context) {
        Context appCtx = context.getApplicationContext();
        ResourceManager.init(appCtx);
        try {
            ResourcePaths paths = ResourcePaths.getInstance(appCtx);
            TempFileCache.setRootDir(paths.rcacheDir, true);
        } catch (Throwable t) {
            CrashReport.postCatchedException(t);
            t.printStackTrace();
        }
        initSocialCenter(appCtx);

        // The parsed user id is sent only when logged in; otherwise null is passed in its place.
        boolean loggedIn = AccountHelper.isLoggedIn(appCtx);
        long userId = ResourceUtils.parseLongOrZero(
                SettingStorage.getSettingsCompat(appCtx).getUserIdText(false));
        FirstOpenAppStaManager.firstOpenApp(appCtx, appKey,
                ConfigStorage.getFullVersion(appCtx),
                "0",
                FileUtils2.digest("MD5", FileUtils2.getSignature(appCtx)),
                loggedIn ? Long.valueOf(userId) : null,
                null);

        TextDataManager.getInstance().init(context);
        CartoonAvatarManager.getInstance().loadAsync();
        EndVideoManager.prepareEndVideo(context);
        WeatherApi.getInstance().requestWeather(getApp());
        LocationHelper.getInstance().locate(getApp());
        initOfflineToken(instance);
    }

    public static MyApplication getApp() {
        return instance;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    private static boolean isMainProcess(@NonNull Context context) {
        String processName = FileUtils2.getProcessName(context);
        String packageName = context.getPackageName();
        return processName != null && processName.equals(packageName);
    }

    /**
     * An inner class so it can call handleBackHomeEvent on the owning application; it forwards
     * only event 102, wrapped in an EventInfo.
     */
    private class BackHomeListener implements EventHub.HubListener {
        @Override
        public void onHubEvent(int event, Object[] params) {
            if (event == 102) {
                MyApplication.this.handleBackHomeEvent(new EventInfo(event, params));
            }
        }
    }

    /**
     * Acts on event 400 once per process, because bootFlag is set at the end and checked on entry.
     * The activity is the first parameter when that is an Activity, and otherwise the tracker's
     * top activity.
     */
    private static class HomePageListener implements EventHub.HubListener {
        @Override
        public void onHubEvent(int code, Object[] params) {
            if (code == 400 && !HomeConfig.bootFlag) {
                Activity activity = null;
                if (params != null && params.length > 0 && params[0] instanceof Activity) {
                    activity = (Activity) params[0];
                }
                if (activity == null) {
                    activity = AppCore.getInstance().getTopActivity();
                }

                HomeConfig.checkAppUpdate(activity);
                HomeConfig.checkSdkExpire(activity);

                // showBootGuide is read and then cleared, so only this one start-up check sees it
                // as true.
                boolean showBootGuide = HomeConfig.showBootGuide;
                HomeConfig.showBootGuide = false;
                HomeConfig.checkUserInfoOnStart(activity, showBootGuide);
                HomeConfig.bootFlag = true;
            }
        }
    }

    /**
     * Reloads the cartoon avatar when the cartoon-icon event arrives; all four load callbacks are
     * empty, so nothing here reacts to the result.
     */
    private class CartoonIconListener implements EventHub.HubListener,
            AccountHelper.AvatarLoadCallback {

        @Override
        public void onHubEvent(int code, Object[] params) {
            if (code == EventId.UPDATE_CARTOON_ICON.hashCode()) {
                AccountHelper.loadCartoonAvatar(getApp(), this);
            }
        }

        @Override
        public void onComplete(int index, ResItem resItem) {
        }

        @Override
        public void onFail(int index, ResItem resItem) {
        }

        @Override
        public void onNoData() {
        }

        @Override
        public void onProgress(int index, ResItem resItem, int progress) {
        }
    }

    /**
     * Clears sessionStarted before the login check, so the next activity start reports foreground
     * again even if this request is skipped or fails. When LoginChecker accepts the login state,
     * the user id and token are posted as a multipart body on the io scheduler; the result is
     * ignored and errors are only printed.
     */
    private void reportAppBackground(Activity activityResumed) {
        sessionStarted = false;
        if (LoginChecker.checkLoginAndPrompt(this, false)) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("user_id", UserPrefs.getUserId(this));
                obj.put("access_token", UserPrefs.getToken(this));
                RetrofitClient.getInstance2(this).getApi().reportBackground(
                                ApiConfig.buildMultipartBody(obj))
                        .subscribeOn(Schedulers.io())
                        .subscribe(result -> {
                        }, Throwable::printStackTrace);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of reportAppBackground: sessionStarted is set before the login check, so later
     * activity starts in the same session do not report again.
     */
    private void reportAppForeground(Activity activity) {
        sessionStarted = true;
        if (LoginChecker.checkLoginAndPrompt(this, false)) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("user_id", UserPrefs.getUserId(this));
                obj.put("access_token", UserPrefs.getToken(this));
                RetrofitClient.getInstance2(this).getApi().reportForeground(
                                ApiConfig.buildMultipartBody(obj))
                        .subscribeOn(Schedulers.io())
                        .subscribe(result -> {
                        }, Throwable::printStackTrace);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only for event 102 while backHomeEnabled is set, and clears that flag at once, so only
     * the first event in a process gets further. The top activity must be an AppointmentActivity
     * that is still alive in the stack. An unset counter (-1) becomes 3; any other stored value is
     * incremented and written back. Example: with nothing stored, time is 3, backHomeShown becomes
     * true and the grade dialog opens; with 3 stored, time is 4 and backHomeShown keeps its
     * earlier value.
     */
    private void handleBackHomeEvent(EventInfo event) {
        if (event != null && event.getEventId() == 102) {
            if (backHomeEnabled) {
                backHomeEnabled = false;
                Activity activity = AppCore.getInstance().getTopActivity();
                boolean appointmentActivity = activity instanceof AppointmentActivity;
                if (appointmentActivity) {
                    boolean rateAvailable = false;
                    if (ActivityStack.isAliveOfClass(AppointmentActivity.class)) {
                        rateAvailable = true;
                    }
                    if (rateAvailable) {
                        int schoosBackToHomePageTime = PrefsStore.getIntWithDefault(this,
                                "specified_page_back_to_home_page_time", -1);
                        int time = -1;
                        if (schoosBackToHomePageTime == -1) {
                            time = 3;
                            // The preference write and commit run on a new thread, so the calling
                            // thread does not wait for the commit.
                            new Thread(() -> {
                                PrefsStore.putString(getApp(), "specified_page_back_to_home_page_time", String.valueOf(3));
                                PrefsStore.getInstance().commit(getApp());
                            }).start();
                        } else {
                            time = schoosBackToHomePageTime + 1;
                            // Copied into an effectively final local so the lambda can capture it.
                            int finalTime = time;
                            new Thread(() -> {
                                PrefsStore.putString(getApp(), "specified_page_back_to_home_page_time", String.valueOf(finalTime));
                                PrefsStore.getInstance().commit(getApp());
                            }).start();
                        }

                        if (time == 3) {
                            backHomeShown = true;
                        }
                        // The dialog opens only when backHomeShown is true, which on this path
                        // needs time to be 3 or the flag to have been left set earlier.
                        if (backHomeShown && appointmentActivity && ActivityStack.isAliveOfClass(AppointmentActivity.class)) {
                            try {
                                // Both buttons remove and null the back-home listener and clear
                                // backHomeShown; confirm then also opens the store page for this
                                // package, printing any error.
                                GradeDialog gradeDialog = new GradeDialog(activity, new GradeDialog.GradeDialogListener() {
                                    @Override
                                    public void onCancel(GradeDialog dialog) {
                                        if (backHomeListener != null) {
                                            EventHub.removeListener(backHomeListener);
                                            backHomeListener = null;
                                        }
                                        backHomeShown = false;
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onConfirm(GradeDialog dialog) {
                                        backHomeShown = false;
                                        if (backHomeListener != null) {
                                            EventHub.removeListener(backHomeListener);
                                            backHomeListener = null;
                                        }
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        try {
                                            AppStoreUtils.openAppStore(activity, getApp().getPackageName());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                gradeDialog.show();
                            } catch (Throwable e) {
                                CrashReport.postCatchedException(e);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The single static listener is created once and removed before it is added, so each call
     * registers that same object rather than a new one.
     */
    private void registerHomePageListener() {
        if (homePageListener == null) {
            homePageListener = new HomePageListener();
        }
        EventHub.removeListener(homePageListener);
        EventHub.addListener(homePageListener);
    }

    /**
     * Builds the module config on the external directory, publishes it, sets up paths under its
     * app path and clears the temp directories. It is called at the end of initLoginAndStats
     * outside that try block, so a failure here is not swallowed there.
     */
    private static void initConfig(Context context) {
        String externalDir = ConfigStorage.getExternalDir(context);
        DefaultConfig cfg = new Camera21ModuleConfig(context, externalDir);
        ConfigPaths.setConfig(cfg);
        ConfigPaths.setup(context.getApplicationContext(), cfg.getAppPath());
        ConfigPaths.clearTempDirs(context);
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                startedActivityCount++;
                // Only the first start after launch or after a background report sends foreground.
                if (!sessionStarted) {
                    reportAppForeground(activity);
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                startedActivityCount--;
                // Count zero means no activity is started; an activity recreated on a
                // configuration change stops before its replacement starts, so the count passes
                // through zero and sends a background and then a foreground report.
                if (startedActivityCount == 0) {
                    reportAppBackground(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }

    /**
     * Sets the bitmap scale, gives the login config the app key, version, debug flag and both base
     * URLs, and repeats the first-open report. Any Throwable is printed and skipped, and
     * initConfig runs either way.
     */
    private void initLoginAndStats() {
        try {
            BitmapScaler.scale = 0.1f;
            boolean isDebug = ConfigStorage.isDebug(this);

            LoginConfig.getInstance(this)
                    .setAppName(appKey)
                    .setVersionName(ConfigStorage.getFullVersion(this))
                    .setDebugModel(isDebug)
                    .setBaseUrl(BackendConfig.url("https://cloudapi.example/services"))//配置正式服务器
                    .setDebugBaseUrl(BackendConfig.url("http://member-dev.example/services"))//配置测试服务器
                    .build();

            boolean loggedIn = AccountHelper.isLoggedIn(this);
            long userId = ResourceUtils.parseLongOrZero(
                    SettingStorage.getSettingsCompat(this).getUserIdText(false));

            FirstOpenAppStaManager.firstOpenApp(this, appKey,
                    ConfigStorage.getFullVersion(this),
                    "0",
                    FileUtils2.digest("MD5", FileUtils2.getSignature(this)),
                    loggedIn ? Long.valueOf(userId) : null, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        initConfig(this);
    }

    /**
     * Same create-once, remove-then-add pattern as registerHomePageListener.
     */
    private void registerCartoonIconListener() {
        if (cartoonIconListener == null) {
            cartoonIconListener = new CartoonIconListener();
        }
        EventHub.removeListener(cartoonIconListener);
        EventHub.addListener(cartoonIconListener);
    }

    /**
     * Drops any existing listener, then registers a fresh one only while the stored counter is
     * below 3, the -1 default included. Once the counter reaches 3, back-home events are no longer
     * handled in later launches.
     */
    private void registerBackHomeListener() {
        if (backHomeListener != null) {
            EventHub.removeListener(backHomeListener);
            backHomeListener = null;
        }
        int time = PrefsStore.getIntWithDefault(this, "specified_page_back_to_home_page_time", -1);
        if (time < 3) {
            backHomeListener = new BackHomeListener();
            EventHub.addListener(backHomeListener);
        }
    }

    /**
     * Installs the listener the social SDK calls back into; work that touches activities or exits
     * is posted through HandlerUtils.
     */
    private void initSocialCallbacks() {
        SocialCenterManager.setListener(new SocialCenterListenerAdapter() {
            @Override
            public void onExitApp(Context context) {
                EventBus.clearCaches();
                HandlerUtils.post(() -> {
                    AppCore.getInstance().finishAll();
                    try {
                        StatHelper.release(getApp());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    System.exit(0);
                });
            }

            @Override
            public void onDataReceived(Object data) {
                HandlerUtils.post(() -> {
                    MyApplication.flushSdkCacheSafe();
                    EventHub.notifyListeners(400);
                });

                SettingStorage.fetchDatingField(getApp(), new ResultCallback<FriendFieldInfo>() {
                    @Override
                    public void onSuccess(FriendFieldInfo data) {

                    }

                    @Override
                    public void onFailure() {

                    }
                });
                SettingStorage.fetchLocation(getApp(), new ResultCallback<LocationBean>() {
                    @Override
                    public void onSuccess(LocationBean data) {
                        SettingStorage.setPictureWatermarkLocation(data);
                        SettingStorage.initStorage(getApp().getApplicationContext());
                    }

                    @Override
                    public void onFailure() {

                    }
                }, false);
                AccountHelper.refreshCartoonAvatar(getApp(), null);
            }

            @Override
            public void onLoginExpired() {
                // Waits 1000 ms and then reloads the SDK with both flags false.
                HandlerUtils.postDelayed(() -> {
                    SdkManager.reload(false, false);
                }, 1000L);
            }

            @Override
            public void onLogin() {
                //初始化设置设置
                SettingStorage.getSettingsCompat(getApp()).clear();
                // The settings are cleared and committed, so the newly logged-in account starts
                // from empty settings.
                SettingStorage.getStorage().commit(getApp());
            }

            @Override
            public void onCodeReceived(int code) {
                // Codes 0 to 4 open the store page, open network settings, clear the cache, show
                // the privacy page and show the user agreement page; any other code does nothing.
                // Each case that uses an activity first checks that the top activity is not
                // finished.
                switch (code) {
                    case 0: {
                        Activity activity = AppCore.getInstance().getTopActivity();
                        if (!NetworkUtils.isActivityFinished(activity)) {
                            try {
                                AppStoreUtils.openAppStore(activity, getApp().getApplicationContext().getPackageName());
                            } catch (Throwable t) {
                                // If the store cannot be opened, a long toast with the
                                // installAppStore text is shown instead.
                                ToastUtils.show(activity, activity.getString(R.string.installAppStore), Toast.LENGTH_LONG);
                                t.printStackTrace();
                            }
                        }
                        break;
                    }
                    case 1: {
                        Activity activity = AppCore.getInstance().getTopActivity();
                        if (!NetworkUtils.isActivityFinished(activity)) {
                            NetworkUtils.openNetworkSettings(activity);
                        }
                        break;
                    }
                    case 2:
                        // The callback's first argument is the new cache size as a string, posted
                        // as a GET_CACHE_SIZE event just as onGetCacheSize does.
                        NetworkUtils.ClearCache((i, objects) -> EventBus.getDefault().post(new EventMessage(EventId.GET_CACHE_SIZE, (String) objects[0])));
                        break;
                    case 3: {
                        Activity activity = AppCore.getInstance().getTopActivity();
                        if (!NetworkUtils.isActivityFinished(activity)) {
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("loadUrl", HomeConfig.privacyUrl);
                            intent.putExtra("loadtitle", true);
                            activity.startActivity(intent);
                        }
                        break;
                    }
                    case 4: {
                        Activity activity = AppCore.getInstance().getTopActivity();
                        if (!NetworkUtils.isActivityFinished(activity)) {
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("loadUrl", HomeConfig.userAgreementUrl);
                            intent.putExtra("loadtitle", true);
                            activity.startActivity(intent);
                        }
                        break;
                    }
                }
            }

            @Override
            public void onGetCacheSize() {
                NetworkUtils.GetCacheSize((i, objects) -> EventBus.getDefault().post(new EventMessage(EventId.GET_CACHE_SIZE, (String) objects[0])));
            }

            @Override
            public void onIndexChanged(int i) {
                //同步消息未读数量
                UserPrefs.setMessageNewsCount(getApp(), i);
                //保存设置
                SettingStorage.getSettingsCompat(getApp()).setIndex(i);
                SettingStorage.getStorage().commit(getApp());
                // Listeners are notified only after the count and index are committed.
                EventHub.notifyListeners(8);
            }

            @Override
            public void onPrepare(Context c) {
                // The cast needs an Activity as the context; the model chooser commits settings
                // only when confirmed.
                Activity activity = (Activity) c;
                ChoseModelFragment fragment = new ChoseModelFragment();
                fragment.setOnConfirm(() -> {
                    SettingStorage.getSettings().commit();
                });
                fragment.show(activity.getFragmentManager(), "chose_model");
            }

            @Override
            public void onMineInfoUpdated(MineInfo info) {
                // A null info, or no settings object, leaves everything unchanged.
                if (info == null) {
                    return;
                }
                SettingInfo settings = SettingStorage.getSettings();
                if (settings != null) {
                    String nick = settings.getNickname();
                    String oldNick = nick == null ? "" : nick;
                    String newNick = info.user_info.nickname;
                    // Null is compared as an empty string, so a change from null to empty does not
                    // count as a change.
                    boolean nickChanged = !oldNick.equals(newNick != null ? newNick : "");
                    settings.setNickname(info.user_info.nickname);
                    // Sex code 1 maps to one label and every other code to the other.
                    settings.setSex(info.user_info.sex == 1 ? "男" : "女");
                    settings.setBirthdayYear(info.user_info.birthday_year);
                    settings.setBirthdayMonth(info.user_info.birthday_month);
                    settings.setBirthdayDay(info.user_info.birthday_day);
                    settings.setLocationId(info.user_info.location_id);
                    if (nickChanged) {
                        // The video watermark tag takes the new nickname only when the nickname
                        // changed and the tag is currently empty.
                        if (SettingStorage.isVideoWatermarkTagEmpty()) {
                            SettingStorage.setVideoWatermarkTag(info.user_info.nickname);
                        }
                    }
                    SettingStorage.getStorage().commit(getApp());
                }
            }
        });
    }

    /**
     * Delegates to flushSdkCache, whose errors are already swallowed.
     */
    static void flushSdkCacheSafe() {
        flushSdkCache();
    }

    /**
     * Registers for a push token. A non-empty token is passed to statistics, saved into settings
     * when they exist and reported to the SDK; errors and empty tokens are ignored. Called from
     * onCreate when storage permissions are held, and from initAppData.
     */
    private static void initOfflineToken(Application application) {
        PushRegistrar.getInstance().register(application, new PushCallback() {
            @Override
            public void onSuccess(String token) {
                if(!TextUtils.isEmpty(token)) {
                    Log.d("PushToken", "获取离线token成功");
                    MyBeautyStat.setPushToken(token);
                    SettingInfo info = SettingStorage.getSettings();
                    if(info != null) {
                        info.setOfflineToken(token);
                        SettingStorage.getStorage().commit(getApp());
                    }
                    SdkManager.getInstance().reportToken(token);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other init, so getApp and getInstance work inside the calls that follow.
        instance = this;

        EarlyInit.init(this);

        ConfigStorage.saveVersionCode(this);
        ConfigInitializer.init(this);

        // The preferences name has to be set before the PrefsStore reads below.
        PrefsStore.setPrefsName("other_config_sp");
        try {
            NotchUtils.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //获取一次隐私权限同意的标记
        FileUtils2.setPrivacyAgreed(PrefsStore.contains(this, "user_privacy_agreement_flag2"));
        // Agreement is taken from whether the preference key exists at all, not from its value;
        // privacy is required exactly when it is not agreed.
        FileUtils2.setPrivacyRequired(!FileUtils2.isPrivacyAgreed());

        new CrashLogSetup().install(getApplicationContext());

        // If the store cannot be built, info stays null, which forces the probe below and skips
        // saving its result.
        GlInfoStore info = null;
        try {
            info = new GlInfoStore(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int maxTexSize = info != null ? info.getMaxTextureSize() : 0;
        // With no store, or a stored size of 0 or less, the probe runs and its runnable writes the
        // renderer and maximum texture size back into the store.
        if (maxTexSize <= 0) {
            try {
                final GlInfoStore infoHolder = info;
                GlUtil.initGLMaxTextureSize(new Runnable() {
                    @Override
                    public void run() {
                        String renderer = GlUtil.getGlRenderer();
                        int texSize = GlUtil.getMaxTextureSize();
                        if (infoHolder != null) {
                            infoHolder.setGlInfo(renderer, texSize);
                            infoHolder.save();
                        }
                    }
                }, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            PGLNativeIpl.PGLNativeInit(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(getApplicationContext());
        // On each crash, adds the crash-log path as extra data; returning null on error keeps this
        // handler from throwing while a crash is being handled.
        userStrategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                       String errorMessage, String errorStack) {
                try {
                    LinkedHashMap<String, String> map = new LinkedHashMap<>();
                    map.put("path", CrashLogPaths.getLogPath(MyApplication.this));
                    return map;
                } catch (Throwable e) {
                    return null;
                }
            }
        });
        String versionSuffix = BootLogoUtils.getVersionSuffix();
        // A non-null version suffix is used as the crash reporter's channel.
        if (versionSuffix != null) {
            userStrategy.setAppChannel(versionSuffix);
        }
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, userStrategy);

        // The session tracker is initialised before the lifecycle callbacks and the listeners that
        // ask it for the top activity.
        AppCore.getInstance().init(this);
        HandlerUtils.init();
        PageRegistry.init();
        registerLifecycleCallbacks();
        // The social SDK, core services and resources are set up in every process; initAppData
        // repeats the social and resource setup when it is called later.
        initSocialCenter(this);
        initCoreServices();
        ResourceManager.init(this);

        try {
            // On API N and later, installs a VM policy with no detections enabled, in place of the
            // existing one.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            }
        } catch (Throwable t) {
            CrashReport.postCatchedException(t);
            t.printStackTrace();
        }
        boolean isMainProcess = isMainProcess(this);
        if (isMainProcess) {
            try {
                ResourcePaths paths = ResourcePaths.getInstance(this);
                TempFileCache.setRootDir(paths.rcacheDir, true);
            } catch (Throwable t) {
                CrashReport.postCatchedException(t);
                t.printStackTrace();
            }

            // Push registers here only when both storage permissions are granted; otherwise only
            // initAppData's call registers it.
            if (PermissionManager.hasPermissions(this, new String[]{
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"
            })) {
                initOfflineToken(this);
            }

            try {
                PocoFaceTracker.getInstance().initTracker(this, 5);
            } catch (Throwable t) {//防止ta初始化失败导致app不能启动
                t.printStackTrace();
            }

            initLoginAndStats();

            try {
                StatHelper.init(this);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            try {
                ServerConfigSetup.initConfig(this);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // The social callbacks are installed after the social SDK init above and before the
            // hub listeners that receive the events those callbacks send.
            initSocialCallbacks();

            registerBackHomeListener();
            registerCartoonIconListener();
            registerHomePageListener();
        } else {
            ResourcePaths paths = ResourcePaths.getInstance(this);
            // Other processes use the same cache root, with false instead of true as the second
            // argument.
            TempFileCache.setRootDir(paths.rcacheDir, false);
        }

        TimeLogger.logElapsed("init MyApplication");
    }
}
