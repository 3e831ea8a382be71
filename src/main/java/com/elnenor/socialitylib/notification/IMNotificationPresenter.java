/*
 * Runs the background IM session for the notification service and turns incoming messages into
 * system notifications or an incoming-call screen. connect builds a NotificationConfig from the
 * stored user id, token and JSON extras and initialises AppConfig. startPresenter then connects
 * through the ChatConnectionManager and registers a background message listener; without connect
 * first, it does nothing. Ask-call messages open the call page unless the device is locked.
 * release, also run when the account is kicked offline, detaches the listener and disconnects on a
 * new thread. showNotification limits alerting to once per 30 seconds and hands the result to the
 * attached view, and drainRunnable feeds it queued messages three seconds apart.
 */
package com.elnenor.socialitylib.notification;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import app.im.chat.ChatManager;
import app.im.chat.JsonPathReader;
import app.res.StringRes2;
import app.api.AppConfig;
import app.router.ActivityRoutes;
import app.dialog.UrlRouter;
import com.elnenor.socialitylib.mqttchat.ChatConnectionManager;
import com.elnenor.socialitylib.mqttchat.ImClient;
import app.dialog.UserPrefs;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;
import com.imsdk.mqtt.entity.ChatMessage;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class IMNotificationPresenter extends NotificationPresenter {
    NotificationConfig config;
    /**
     * This field is static, so every presenter shares the resource ids and the ticker that
     * NotificationService uses as the provider authority.
     */
    public static NotificationResources resourceIds = new NotificationResources();
    public class NotificationConfig {
        public String userId;
        public String accessToken;
        public String appName;
        public String appVersion;
        public String environment;
        public String imei;
        public boolean noticeEnabled;
        public boolean soundEnabled;
        public boolean vibrateEnabled;

        /**
         * Reads the app settings from jsonExtra by key. The environment is read under the key
         * app_enviroment, so whatever writes the extras must use that exact spelling. With an
         * empty or null jsonExtra, the strings stay null and the three flags stay false, which
         * makes showNotification pick the silent channel.
         */
        NotificationConfig(String userId, String accessToken, String jsonExtra) {
            this.userId = userId;
            this.accessToken = accessToken;
            if (!TextUtils.isEmpty(jsonExtra)) {
                JsonPathReader jsonPathReader = new JsonPathReader(jsonExtra);
                appName = jsonPathReader.getString("app_name");
                appVersion = jsonPathReader.getString("app_version");
                environment = jsonPathReader.getString("app_enviroment");
                imei = jsonPathReader.getString("imei");
                noticeEnabled = jsonPathReader.getBoolean("app_notice_state");
                soundEnabled = jsonPathReader.getBoolean("sound_state");
                vibrateEnabled = jsonPathReader.getBoolean("vibrate_state");
            }
        }
    }

    public class SocialImServiceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                boolean logout = "logout".equals(action);
                if (logout) {
                }
            }
        }
    }

    SocialImServiceBroadcastReceiver receiver = new SocialImServiceBroadcastReceiver();

    Context context;

    /**
     * NotificationService passes itself as the context, which is used for system services, strings
     * and starting activities.
     */
    public IMNotificationPresenter(Context context) {
        super(context);
        this.context = context;
    }


    void startPresenter(){
        this.onStart();
    }

    /**
     * Must run before startPresenter. AppConfig receives null app name, version, environment and
     * imei when jsonExtra was empty.
     */
    public void connect(String userId, String accessToken, String jsonExtra) {
        config = new NotificationConfig(userId, accessToken, jsonExtra);
        AppConfig.init(config.appName, config.appVersion, config.environment, config.imei);
    }

    boolean isProcessing = false;

    /**
     * This starts at 0, so the first notification always counts as more than 30 seconds after the
     * last one.
     */
    long lastNotifyTime;

    /**
     * Connects the IM as the signed-in user; messages no open chat takes raise notifications
     * (ChatConnectionManager's background listener), and call invitations open the social page.
     */
    private void onStart() {
        // Without a config, a user id or a token, nothing is connected and no listener is added.
        if (config == null || TextUtils.isEmpty(config.userId) || TextUtils.isEmpty(config.accessToken))
            return;
        connection.connect();
        // release removes this same listener instance, which is why it is kept in a field.
        ImClient.getInstance().addBackgroundMsgReceiveListener(messageListener);
    }

    private final ChatConnectionManager connection = new ChatConnectionManager() {
        @Override
        protected boolean isConnectable() {
            // The connection is allowed only while the configured user is still the one UserPrefs
            // holds as signed in. A missing config, or a different stored user, refuses it.
            return config != null && !TextUtils.isEmpty(config.userId) && config.userId.equals(UserPrefs.getUserId(context));
        }

        @Override
        protected void onKickedOffline() {
            // Being kicked offline releases everything, including the IM connection.
            release();
        }

        @Override
        protected com.elnenor.socialitylib.notification.NotificationConfig getNotificationConfig() {
            return null;
        }

        @Override
        protected Context getContext() {
            // Hands the connection the application context rather than the service itself.
            return context.getApplicationContext();
        }
    };

    private Timer timer;


    /**
     * True only when a message comes from a client, has contentType custom, and its contentJson
     * parses to an object whose command is ask_call. Malformed JSON is logged and counts as false.
     */
    private boolean isAskCallMessage(ChatMessage msg) {
        if (msg != null &&
                "client".equals(msg.senderType) && msg.contentType.equals("custom")) {
            if (msg.contentJson != null) {
                try {
                    JSONObject json;
                    json = new JSONObject(msg.contentJson);
                    if (json.has("command")) {
                        String command = json.getString("command");
                        if ("ask_call".equals(command)) {
                            return true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private ChatManager.MessageListener messageListener = new ChatManager.MessageListener() {
        @Override
        public void onMessage(ChatMessage message) {
            // Background messages other than call invitations are ignored here.
            if (isAskCallMessage(message)) {
                launchSocialPage(message);
            }
        }
    };

    // 如果锁屏返回false，其他情况默认true
    private boolean launchSocialPage(ChatMessage message) {
        KeyguardManager mKeyguardManager = (KeyguardManager)
                context.getSystemService(Context.KEYGUARD_SERVICE);

        //判断停留的是锁屏界面还是用户界面
        boolean flag = true;
        // This is true while the lock screen is up, and in that case no activity is started.
        if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
            flag = false;
        }
        if(!flag){
            return false;
        }
        try {
            Intent intent = new Intent();
            // The target package and action are fixed here, unlike in showNotification, which
            // builds them from this app's package name.
            intent.setPackage("com.elnenor.camera21");
            intent.setAction("com.elnenor.camera21.sociality.action.open_social_page");
            // Throws NullPointerException when the router has no instance. The catch below logs
            // that, and the method still returns true.
            Objects.requireNonNull(UrlRouter.getInstance());
            intent.putExtra(SocialCenterExtras.linkKey,
                    "mrs://goto?type=inner_app&pid=" + ActivityRoutes.callPagePid);
            // NEW_TASK is needed because an activity is started from a non-activity context, here
            // the service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Cancels the timer, removes the background listener, then disconnects the IM client on a new
     * thread, so release returns before the disconnect has finished. It is called by
     * NotificationService's close command and on being kicked offline.
     */
    void  release(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (messageListener != null) {
            ImClient.getInstance().removeBackgroundMsgReceiveListener(messageListener);
        }
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        ImClient.getInstance().disconnect();
                    }
                }
        ).start();

    }


    /**
     * Reads config's sound and vibrate flags, so it needs connect to have run first. The text
     * shown is message.notifyText, and the title comes from resourceIds.
     */
    private void showNotification(ChatMessage message){
        String text = message.notifyText;
        Intent bringToTopIntent = new Intent();
        String packageName = context.getApplicationInfo().packageName;
        bringToTopIntent.setPackage(packageName);
        // The action is built from the running app's package, so package p gives action
        // p.sociality.action.open_social_page.
        bringToTopIntent.setAction(packageName + ".sociality.action.open_social_page");
        Objects.requireNonNull(UrlRouter.getInstance());
        bringToTopIntent.putExtra(SocialCenterExtras.linkKey,
                "mrs://goto?type=inner_app&pid=" + ActivityRoutes.chatPagePid + "&chatID=" + message.sender);
        Notification.Builder builder = createBuilder();
        builder.setContentTitle(context.getString(resourceIds.titleRes)).setContentText(text).setTicker(text);
        builder.setShowWhen(true).setWhen(System.currentTimeMillis());
        // FLAG_CANCEL_CURRENT with the fixed request code 0 cancels the earlier pending intent, so
        // only the newest chat link stays live. FLAG_IMMUTABLE is added from M on; Android 12 and
        // later require a mutability flag.
        builder.setAutoCancel(true)
                .setOngoing(false)
                .setContentIntent(PendingIntent.getActivity(context, 0, bringToTopIntent,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                                : PendingIntent.FLAG_CANCEL_CURRENT));


        builder.setSmallIcon(resourceIds.smallIconRes)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), resourceIds.largeIconRes));
        long currentTime = System.currentTimeMillis();
        // 距上次提醒超过30秒才带提醒效果
        boolean showWithSound = false;
        // With notifications at 0 s, 10 s and 31 s, the first and third alert and the one at 10 s
        // is quiet. lastNotifyTime moves only when a notification alerts.
        if (currentTime - lastNotifyTime > 30 * 1000) {
            showWithSound = true;
            lastNotifyTime = currentTime;

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An alerting notification picks its channel from both flags: sound and vibrate, sound
            // only, vibrate only, or silent.
            if (showWithSound) {
                String channId = context.getString(StringRes2.channelSilent);
                if (config.soundEnabled && config.vibrateEnabled) {
                    channId = context.getString(StringRes2.channelSoundVibrate);
                }
                if (config.soundEnabled && !config.vibrateEnabled) {
                    channId = context.getString(StringRes2.channelSound);
                }
                if (!config.soundEnabled && config.vibrateEnabled) {
                    channId = context.getString(StringRes2.channelVibrate);
                }
                if (!config.soundEnabled && !config.vibrateEnabled) {
                    channId = context.getString(StringRes2.channelSilent);
                }
                builder.setChannelId(channId);
            } else {
                // Inside the 30-second window vibration is dropped. The sound channel is still
                // used when sound is on; otherwise the silent channel is used.
                String channId = context.getString(StringRes2.channelSilent);
                if (config.soundEnabled) {
                    channId = context.getString(StringRes2.channelSound);
                }
                if (!config.soundEnabled) {
                    channId = context.getString(StringRes2.channelSilent);
                }
                builder.setChannelId(channId);
            }
        } else {
            // Before O, sound follows soundEnabled on every notification. Vibration needs both an
            // alerting notification and vibrateEnabled.
            int defaults = 0;
            defaults |= config.soundEnabled ? Notification.DEFAULT_SOUND : 0;
            defaults |= (showWithSound && config.vibrateEnabled) ? Notification.DEFAULT_VIBRATE : 0;
            builder.setDefaults(defaults);
        }


        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.bigText(text);
        builder.setStyle(
                style
        );
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        // The attached view displays it; NotificationService posts every notification under one
        // fixed id.
        this.getView().displayNotification(notification);
    }

    private Notification.Builder createBuilder() {
        return new Notification.Builder(context);
    }



    /**
     * Messages waiting for showNotification. drainRunnable takes this list's lock while removing
     * from it.
     */
    private ArrayList<ChatMessage> pendingNotifications = new ArrayList<>();
    private boolean isDraining = false;

    // 逐条弹出排队的通知，每条间隔3秒
    private Runnable drainRunnable = new Runnable() {
        @Override
        public void run() {
            // Each round takes the head of the list, shows it and sleeps 3 s, so n queued messages
            // take about 3n seconds and block the running thread the whole time. An interrupt is
            // logged and the loop goes on. isDraining turns false only once the list is found
            // empty.
            while (pendingNotifications.size() > 0) {
                ChatMessage msg = null;
                synchronized (pendingNotifications) {
                    msg = pendingNotifications.get(0);
                    pendingNotifications.remove(0);
                }
                showNotification(msg);
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            isDraining = false;
        }
    };

}
