/*
 * SocialCenterManager is a process-wide singleton. handleEvent switches on the event code and
 * reads the payload, a Map or a Context, with asMap and contextOf. Each branch builds an intent
 * with page or gateIntent and launches it with start, or it fans a callback out. Events go to two
 * audiences: the single static listener set by the app, and the listeners list of social pages.
 * Some events reach one audience and some both. init should run before any event, because
 * contextOf falls back to appContext and the notification and account code read appName, channel
 * and the notification resources it fills.
 */
package com.elnenor.socialitylib.socialcenter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.api.AppConfig;
import app.dialog.UserPrefs;
import app.dialog.WalletLauncher;

import cn.garmevio.albumlibs.model.Media;
import cn.garmevio.imagecore.ImageUtils;

import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.base.AccountState;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.notification.IMNotificationPresenter;
import com.elnenor.socialitylib.notification.NotificationResources;
import com.elnenor.socialitylib.notification.NotificationService;

import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The social centre: the app hands it the user and opens its home with events 9001/9002,
 * publish with 9006; the social pages ask the app for camera, login, logout, share, codes ...
 * through 8xxx events, which are turned into gate-activity intents or listener callbacks.
 */
public class SocialCenterManager {
    /**
     * Event names are appended to this prefix, e.g. "logout" becomes ACTION_PREFIX + "logout".
     */
    private static final String ACTION_PREFIX = "com.elnenor.camera21.sociality.action.";

    // The pages the events open, named as the manifest names them: the app's gate and camera
    // activities and the social pages.
    private static final String GATE = "com.elnenor.sociality.activity.SocialGateActivity";
    /**
     * These names are resolved at run time in the caller's package by page(), so nothing here
     * links to those classes at compile time.
     */
    private static final String GATE_SHARE = "com.elnenor.sociality.activity.SocialGateShareActivity";
    private static final String CAMERA = "com.elnenor.camera21.SocialGoMainActivity";
    private static final String PUBLISH = "com.elnenor.socialitylib.publish.PublishActivityVer2";
    private static final String CARTOON_AVATAR = "com.elnenor.socialitylib.mineedit.RegisterAvatarActivity";
    private static final String WEB = "com.elnenor.socialitylib.toolspage.WebViewActivity";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SocialCenterManager instance;
    /**
     * One slot for the app: setListener replaces any earlier listener, and null removes it.
     */
    private static SocialCenterListener listener;

    /**
     * Copy-on-write lets a page add or remove itself while a notification loop iterates, without a
     * ConcurrentModificationException.
     */
    private final List<SocialCenterListener> listeners = new CopyOnWriteArrayList<>();
    private Context appContext;
    private String appName;
    private String channel;
    private String extDir;
    private boolean debug;
    /**
     * Guards the one-time wallet setup; later init calls leave it set.
     */
    private boolean initialized;

    public static SocialCenterManager getInstance() {
        if (instance == null) {
            synchronized (SocialCenterManager.class) {
                if (instance == null) {
                    instance = new SocialCenterManager();
                }
            }
        }
        return instance;
    }

    /**
     * The app's own callbacks (exit, codes, login expiry, profile sync ...).
     */
    public static void setListener(SocialCenterListener l) {
        listener = l;
    }

    public static SocialCenterListener getListener() {
        return listener;
    }

    public void addListener(SocialCenterListener l) {
        // Null and duplicate registrations are ignored, so a page added twice still gets each
        // callback once.
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(SocialCenterListener l) {
        if (l != null) {
            listeners.remove(l);
        }
    }

    /**
     * Called on every start of the social centre; the first call configures the API, the wallet
     * and the account state, later calls only refresh the channel and directory.
     */
    public void init(Context context, String appName, String channel, String extDir, boolean debug) {
        // The application context is stored so the long-lived singleton does not hold on to the
        // passed activity.
        this.appContext = context.getApplicationContext();
        this.appName = appName;
        this.channel = channel == null ? "" : channel;
        this.extDir = extDir;
        this.debug = debug;
        // The version comes from the package manager and falls back to AppConfig.version when the
        // lookup throws.
        String version = getVersionName(appContext);
        if (!TextUtils.isEmpty(extDir)) {
            // the social centre keeps its files (chat media, voice, caches) under the app's dir
            PathConfig.setRootDir(extDir);
        }
        // Re-run on every init, so a changed channel reaches the API config each time.
        AppConfig.init(appName, version, this.channel, null);
        UserPrefs.setAppName(appContext, appName);
        if (!initialized) {
            initialized = true;
            WalletLauncher.configure(appContext, appName, version, debug);
        }
        NotificationResources res = IMNotificationPresenter.resourceIds;
        res.titleRes = appContext.getApplicationInfo().labelRes;
        res.smallIconRes = appContext.getApplicationInfo().icon;
        res.largeIconRes = appContext.getApplicationInfo().icon;
        res.ticker = appContext.getPackageName() + ".socialnotice";
        // Marks the social centre as set up for this process.
        AccountState.getInstance().setState(1);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isBeta() {
        return debug;
    }

    public String getAppName() {
        return appName;
    }

    public String getChannel() {
        return channel;
    }

    public String getExtDir() {
        return extDir;
    }

    public Context getContext() {
        return appContext;
    }

    public void handleEvent(EventMessage<?> message) {
        // A null message, or any code not listed below, does nothing.
        if (message == null) {
            return;
        }
        Object data = message.getData();
        switch (message.getCode()) {
            case 9001:
            case 9002:
                // 9001 and 9002 take the same path and open the home.
                openSocialHome(asMap(data));
                break;
            case 9006:
                openPublish(asMap(data));
                break;
            case 8000:
                // 8000 is a plain logout; 8004 and 8005 also mark the token invalid, which first
                // fires onLoginExpired.
                logout(contextOf(data), false);
                break;
            case 8004:
            case 8005:
                logout(contextOf(data), true);
                break;
            case 8001:
                share(asMap(data));
                break;
            case 8002:
                openCamera(asMap(data));
                break;
            case 8003:
                openStrategy(asMap(data));
                break;
            case 8006:
                openWeb(asMap(data));
                break;
            case 8007:
                openLogin(contextOf(data));
                break;
            case 8008:
                // Only a MineInfo payload is forwarded, first to the app listener and then to
                // every page listener; other payload types are dropped.
                if (data instanceof MineInfo) {
                    if (listener != null) listener.onMineInfoUpdated((MineInfo) data);
                    for (SocialCenterListener l : listeners) l.onMineInfoUpdated((MineInfo) data);
                }
                break;
            case 8010:
                openMoodCamera(data);
                break;
            case 8012:
                openCartoonAvatar(contextOf(data));
                break;
            case 8015:
                if (listener != null) listener.onLogin();
                for (SocialCenterListener l : listeners) l.onLogin();
                break;
            case 8019:
                // Only an Integer payload reaches the app listener; page listeners are not told.
                if (data instanceof Integer && listener != null) {
                    listener.onCodeReceived((Integer) data);
                }
                break;
            case 8020: {
                Context ctx = contextOf(data);
                // The earnings page gets the user id stored under the same context the payload
                // supplied.
                WalletLauncher.openEarnings(ctx, UserPrefs.getUserId(ctx));
                break;
            }
            case 8021:
                openMessageSettings(contextOf(data));
                break;
            case 8022:
                if (listener != null) listener.onGetCacheSize();
                break;
            case 8023:
                // Unlike contextOf, this accepts only a bare Context payload; a map holding one is
                // ignored.
                if (listener != null && data instanceof Context) listener.onPrepare((Context) data);
                break;
            default:
                break;
        }
    }

    /**
     * The app reports a change of the unread index (messages) through this.
     */
    public void notifyIndexChanged(int index) {
        if (listener != null) listener.onIndexChanged(index);
    }

    public void notifyStatusChanged(int status) {
        // Only page listeners hear status changes; the app listener is not called.
        for (SocialCenterListener l : listeners) l.onStatusChanged(status);
    }

    /**
     * The home has its data: the app runs its update, expiry and user-info checks.
     */
    public void notifyDataReceived(Object data) {
        if (listener != null) listener.onDataReceived(data);
    }

    /**
     * With no app listener, an Activity context is just finished, and any other context leads to
     * no action.
     */
    public void exitApp(Context context) {
        if (listener != null) {
            listener.onExitApp(context);
        } else if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    // ---- 9001 / 9002 -----------------------------------------------------------------------

    private void openSocialHome(Map<String, Object> params) {
        Context context = contextOf(params);
        // The account is synced before the intent is built, so the home opens with the user the
        // app just passed.
        syncAccount(context, params);
        Intent intent = new Intent(context, AppointmentActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing home in the task forward, clearing what
        // lies above it, instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (params != null) {
            Object link = params.get(SocialCenterExtras.linkKey);
            // The link is forwarded only as a non-empty String.
            if (link instanceof String && !TextUtils.isEmpty((String) link)) {
                intent.putExtra(SocialCenterExtras.linkKey, (String) link);
            }
        }
        start(context, intent, -1);
    }

    /**
     * The app passes its user with each opening: a new user id is stored for the social API,
     * an empty one (after logout) clears it.
     */
    private void syncAccount(Context context, Map<String, Object> params) {
        // Without a userId key the stored account is left untouched; a key present with a null
        // value counts as an empty id and signs out.
        if (params == null || !params.containsKey(SocialCenterExtras.userIdKey)) {
            return;
        }
        Object uid = params.get(SocialCenterExtras.userIdKey);
        Object token = params.get(SocialCenterExtras.tokenKey);
        // String.valueOf accepts non-string ids, e.g. a Long 42 becomes "42".
        String newId = uid == null ? "" : String.valueOf(uid);
        String newToken = token == null ? "" : String.valueOf(token);
        String oldId = UserPrefs.getUserId(context);
        if (oldId == null) oldId = "";
        // Both id and token are needed to store the account. An id with an empty token is neither
        // stored nor cleared, because the else branch needs an empty id.
        if (!TextUtils.isEmpty(newId) && !TextUtils.isEmpty(newToken)) {
            UserPrefs.setUserId(context, newId);
            UserPrefs.setToken(context, newToken);
            startNotifications(context, newId, newToken);
            // onAccountChanged fires only when a different non-empty id was stored before; a first
            // login from an empty id fires nothing here. The notification start runs on every
            // opening with valid credentials.
            if (!TextUtils.isEmpty(oldId) && !oldId.equals(newId)) {
                for (SocialCenterListener l : listeners) l.onAccountChanged();
            }
        } else if (TextUtils.isEmpty(newId) && !TextUtils.isEmpty(oldId)) {
            clearAccount(context);
        }
    }

    private void clearAccount(Context context) {
        // Empty strings mark the signed-out state, and then the notification service is told to
        // close before pages hear onLogout.
        UserPrefs.setUserId(context, "");
        UserPrefs.setToken(context, "");
        stopNotifications(context);
        for (SocialCenterListener l : listeners) l.onLogout();
    }

    /**
     * The notification service reads the signed-in user from NotificationProvider, then
     * connects to the IM service and posts new messages.
     */
    private void startNotifications(Context context, String userId, String token) {
        try {
            // These settings travel to the notification service as one JSON string in the provider
            // row's "extra" column.
            JSONObject extra = new JSONObject();
            extra.put("app_name", appName);
            extra.put("app_version", AppConfig.version);
            extra.put("app_enviroment", channel);
            extra.put("imei", AppConfig.secretKey);
            extra.put("app_notice_state", UserPrefs.isAppNoticeState(context));
            extra.put("sound_state", UserPrefs.isSoundState(context));
            extra.put("vibrate_state", UserPrefs.isVibrateState(context));
            ContentValues values = new ContentValues();
            // Every insert uses row id 1, the one row that holds the signed-in user.
            values.put("_id", 1);
            values.put("userid", userId);
            values.put("accesstoken", token);
            values.put("extra", extra.toString());
            Uri uri = Uri.parse("content://" + IMNotificationPresenter.resourceIds.ticker + "/notice_ser");
            context.getContentResolver().insert(uri, values);
            // The service is started after the row is inserted.
            context.startService(new Intent(context, NotificationService.class));
        } catch (Exception e) {
            // a background start can be refused; the service starts with the next opening
            e.printStackTrace();
        }
    }

    private void stopNotifications(Context context) {
        try {
            Intent intent = new Intent(context, NotificationService.class);
            // Stopping is requested by starting the service with start_service "close", so it can
            // shut itself down.
            intent.putExtra("start_service", "close");
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- 9006 publish ----------------------------------------------------------------------

    private void openPublish(Map<String, Object> params) {
        Context context = contextOf(params);
        Intent intent = page(context, PUBLISH);
        // Marks the publish page as opened by the app rather than from inside the social pages.
        intent.putExtra("isPublishByApp", true);
        // The page opens with a plain start unless the map holds an Integer request_code.
        int requestCode = -1;
        if (params != null) {
            Object type = params.get(SocialCenterExtras.publishTypeKey);
            String[] paths = pathsOf(params.get(SocialCenterExtras.publishMediasKey));
            // A video needs at least one path and only the first is used. Type "video" with no
            // paths matches neither branch, so no media extras are sent.
            if (SocialCenterExtras.videoTypeAlias.equals(type) && paths.length > 0) {
                intent.putExtra("isVideo", true);
                intent.putExtra("videoUrl", paths[0]);
                intent.putExtra("firstFramePath", firstFrameOf(context, paths[0]));
            } else if (SocialCenterExtras.imageTypeAlias.equals(type)) {
                ArrayList<Media> medias = new ArrayList<>();
                for (String p : paths) {
                    if (TextUtils.isEmpty(p)) continue;
                    // Each non-empty path becomes an image/jpeg Media whose size is the file
                    // length; a missing file gives 0.
                    medias.add(new Media(0, "image/jpeg", p, new File(p).length(), 0, null, 0));
                }
                intent.putExtra("isVideo", false);
                intent.putExtra("checkPictureInfos", medias);
            }
            // These pass-through extras are copied only when they have the expected type; others
            // are skipped silently.
            Object topic = params.get("topic");
            if (topic instanceof String) intent.putExtra("topic", (String) topic);
            Object mood = params.get("moodinfo");
            if (mood instanceof Serializable) intent.putExtra("moodinfo", (Serializable) mood);
            Object fromTopic = params.get("isFromTopic");
            if (fromTopic instanceof Boolean) intent.putExtra("isFromTopic", (Boolean) fromTopic);
            Object code = params.get(SocialCenterExtras.requestCodeKey);
            if (code instanceof Integer) requestCode = (Integer) code;
        }
        start(context, intent, requestCode);
    }

    private static String[] pathsOf(Object medias) {
        // Example: List["a.jpg", Media(b.jpg), 5] gives ["a.jpg", "b.jpg"]; any other type, null
        // included, gives an empty array.
        if (medias instanceof String[]) {
            return (String[]) medias;
        }
        if (medias instanceof String) {
            return new String[]{(String) medias};
        }
        if (medias instanceof List) {
            List<?> list = (List<?>) medias;
            ArrayList<String> out = new ArrayList<>();
            for (Object o : list) {
                if (o instanceof String) out.add((String) o);
                else if (o instanceof Media) out.add(((Media) o).getPath());
            }
            return out.toArray(new String[0]);
        }
        return new String[0];
    }

    /**
     * The publish page shows a video by its first frame; it is written beside the app's cache.
     */
    private static String firstFrameOf(Context context, String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // The frame is taken near time 0 microseconds; a video without a decodable frame
            // yields null.
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) return null;
            // The millisecond timestamp gives each publish its own file name.
            File out = new File(context.getCacheDir(), "publish_frame_" + System.currentTimeMillis() + ".jpg");
            // The path is returned only when WriteJpg returns 0, written at quality 90; any other
            // return gives null.
            return ImageUtils.WriteJpg(frame, 90, out.getPath()) == 0 ? out.getAbsolutePath() : null;
        } catch (Throwable t) {
            // Any failure, such as an unreadable path, gives null, so the publish page gets a null
            // firstFramePath.
            return null;
        } finally {
            try {
                // Release is in finally so the retriever is freed on every path, and an error from
                // release itself is swallowed.
                retriever.release();
            } catch (Throwable ignore) {
            }
        }
    }

    // ---- 8xxx: requests from the social pages to the app ----------------------------------

    private void logout(Context context, boolean tokenInvalid) {
        // The app hears of the expiry before the account is cleared and the gate is opened.
        if (tokenInvalid && listener != null) {
            listener.onLoginExpired();
        }
        clearAccount(context);
        Intent intent = gateIntent(context, "logout");
        // The gate learns whether this logout came from an invalid token (8004/8005) or a plain
        // request (8000).
        intent.putExtra(SocialCenterExtras.loginInvalidExtra, tokenInvalid);
        start(context, intent, -1);
    }

    private void share(Map<String, Object> params) {
        if (params == null) return;
        Object info = params.get(SocialCenterExtras.shareInfoExtra);
        // Nothing opens without Serializable share info, since it must fit into an intent extra.
        if (!(info instanceof Serializable)) return;
        Context context = contextOf(params);
        Intent intent = page(context, GATE_SHARE);
        intent.setAction(ACTION_PREFIX + "share");
        intent.putExtra(SocialCenterExtras.shareInfoExtra, (Serializable) info);
        start(context, intent, 8001);
    }

    /**
     * The photo or video comes back to the asking page as result 8002 (media_path, media_type).
     */
    private void openCamera(Map<String, Object> params) {
        Context context = contextOf(params);
        Intent intent = gateIntent(context, "camera");
        Object entry = params == null ? null : params.get(SocialCenterExtras.cameraEntryExtra);
        intent.putExtra(SocialCenterExtras.cameraEntryExtra,
                entry instanceof String ? (String) entry : SocialCenterExtras.chatEntryKey);
        start(context, intent, 8002);
    }

    private void openStrategy(Map<String, Object> params) {
        Context context = contextOf(params);
        Intent intent = gateIntent(context, "strategy");
        Object state = params == null ? null : params.get(SocialCenterExtras.strategyStateExtra);
        // The strategy state is forwarded only when it is a Boolean.
        if (state instanceof Boolean) {
            intent.putExtra(SocialCenterExtras.strategyStateExtra, (Boolean) state);
        }
        start(context, intent, 8003);
    }

    private void openWeb(Map<String, Object> params) {
        if (params == null) return;
        Object url = params.get(SocialCenterKeys.URL);
        // Only a non-empty String url opens the web page; anything else is ignored.
        if (!(url instanceof String) || TextUtils.isEmpty((String) url)) return;
        Context context = contextOf(params);
        Intent intent = page(context, WEB);
        intent.putExtra("loadUrl", (String) url);
        // loadtitle is always true here.
        intent.putExtra("loadtitle", true);
        start(context, intent, -1);
    }

    private void openLogin(Context context) {
        start(context, gateIntent(context, "applogin"), 8007);
    }

    /**
     * A mood (and topic) post starts in the app's camera; the shot comes back to publish with
     * these extras (SocialLaunchHelper.getIntentExtras). Media picked there come back to the asking
     * page as result 100 (check_imgs, or isVideo with videoUrl and firstFramePath), the code the
     * pages that send 8010 (DiscoveryFragment, MoodActivity, NotifyFragment) publish from.
     */
    private void openMoodCamera(Object data) {
        Context context = contextOf(data);
        Intent intent = page(context, CAMERA);
        intent.setAction(ACTION_PREFIX + "normal_camera");
        if (data instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) data;
            Object topic = map.get("topic");
            if (topic instanceof String) intent.putExtra("topic", (String) topic);
            Object mood = map.get("moodinfo");
            if (mood instanceof Serializable) intent.putExtra("moodinfo", (Serializable) mood);
            Object fromTopic = map.get("isFromTopic");
            if (fromTopic instanceof Boolean) intent.putExtra("isFromTopic", (Boolean) fromTopic);
        }
        start(context, intent, 100);
    }

    private void openCartoonAvatar(Context context) {
        start(context, page(context, CARTOON_AVATAR), 8012);
    }

    private void openMessageSettings(Context context) {
        Intent intent;
        // From Android O the app's own notification settings screen exists; older versions open
        // the app details screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // A device without that settings screen throws ActivityNotFoundException, which is only
        // logged.
        try {
            start(context, intent, -1);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // ---- helpers -------------------------------------------------------------------------

    private static Intent page(Context context, String className) {
        // Naming the class by string resolves it within the calling context's package.
        return new Intent().setClassName(context.getPackageName(), className);
    }

    private Intent gateIntent(Context context, String action) {
        Intent intent = page(context, GATE);
        intent.setAction(ACTION_PREFIX + action);
        return intent;
    }

    private void start(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            // Results come back only when an Activity starts the intent with a non-negative code;
            // -1 means no result is wanted.
            if (requestCode >= 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } else {
            // A non-Activity context, such as the application context, cannot start an activity
            // without NEW_TASK, and any request code is ignored.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object data) {
        // Map keys are assumed to be Strings; anything that is not a Map gives null, which the
        // branches treat as no parameters.
        return data instanceof Map ? (Map<String, Object>) data : null;
    }

    /**
     * The payload is either the Context itself or a map holding it under "context"; without one
     * the application context is used.
     */
    private Context contextOf(Object data) {
        // A bare Context payload wins; otherwise the map's "context" entry is used; failing both,
        // appContext is used, which stays null before init.
        if (data instanceof Context) {
            return (Context) data;
        }
        if (data instanceof Map) {
            Object ctx = ((Map<?, ?>) data).get(SocialCenterExtras.contextKey);
            if (ctx instanceof Context) {
                return (Context) ctx;
            }
        }
        return appContext;
    }

    private static String getVersionName(Context context) {
        try {
            // versionName of this package; any lookup failure falls back to the configured
            // version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable t) {
            return AppConfig.version;
        }
    }
}
