package com.elnenor.camera21;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnenor.account.activity.LoginActivity;
import com.elnenor.sociality.activity.SocialGateActivity;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnenor.beautyaccount.UrlEncryption;
import com.elnenor.socialitylib.mqttchat.VideoCompService;
import com.elnenor.socialitylib.notification.NotificationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/**
 * What a user does before a social job: signs in on the app's own login screen (the social gate's
 * applogin action) with the phone number and password of an account made earlier, then starts the
 * app, which lands on the social home.
 */
public final class SocialSignIn {
    private SocialSignIn() {
    }

    public static void await(String what, BooleanSupplier ok) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !ok.getAsBoolean(); ) {
            Thread.sleep(20);
            AppTestSupport.idle(100);
        }
        assertTrue(what, ok.getAsBoolean());
    }

    /** The views of a kind that the page shows, in screen order (the test screen is narrow: some have no width). */
    public static <T extends View> List<T> shown(View v, Class<T> kind) {
        List<T> out = new ArrayList<>();
        if (!v.isShown() || v.getHeight() == 0) return out;
        if (kind.isInstance(v)) out.add(kind.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(shown(((ViewGroup) v).getChildAt(i), kind));
        }
        return out;
    }

    /** The shown view that reads the text. */
    public static TextView text(View root, String text) {
        for (TextView t : shown(root, TextView.class)) {
            if (text.contentEquals(t.getText())) return t;
        }
        return null;
    }

    private static View button(View root) {
        for (View v : shown(root, ViewGroup.class)) {
            if (v.getClass().getSimpleName().equals("LoadingButton")) return v;
        }
        return null;
    }

    /**
     * An account made earlier (on another phone): its number and password, its dating profile
     * filled and a cartoon avatar made. The backend keeps the password as the app sends it.
     */
    @SuppressWarnings("unchecked")
    public static AccountEndpoints.User account(BackendServer server, String phone, String password, String nickname) {
        Map<String, AccountEndpoints.User> users = (Map<String, AccountEndpoints.User>) server.state()
                .computeIfAbsent("account.users", k -> new ConcurrentHashMap<String, AccountEndpoints.User>());
        AccountEndpoints.User u = new AccountEndpoints.User();
        u.userId = Long.parseLong("9" + phone.substring(phone.length() - 5));
        u.zone = "86";
        u.phone = phone;
        u.pwdHash = password == null ? "" : UrlEncryption.Encrypt(password);
        u.nickname = nickname;
        u.sex = "女";
        u.birthdayYear = 1996;
        u.birthdayMonth = 1;
        u.birthdayDay = 1;
        u.userIcon = server.getBaseUrl() + "/avatar/" + u.userId + ".png";
        u.accessToken = "tok-" + u.userId;
        users.put("86:" + phone, u);
        JSONObject profile = new JSONObject();
        profile.put("userInfo", JSON.parseObject("{\"nickname\":\"" + nickname + "\",\"sexual\":2}"));
        ((Map<String, JSONObject>) server.state().computeIfAbsent("social.profiles", k -> new ConcurrentHashMap<String, JSONObject>()))
                .put(String.valueOf(u.userId), profile);
        ((Map<String, JSONObject>) server.state().computeIfAbsent("social.cartoon", k -> new ConcurrentHashMap<String, JSONObject>()))
                .put(String.valueOf(u.userId), JSON.parseObject("{\"url\":\"" + server.getBaseUrl() + "/share/invite.png\"}"));
        return u;
    }

    /** Signs in on the app's login screen with the number and its password; returns the user id the app keeps. */
    public static String signIn(String phone, String password) throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.launch(SocialGateActivity.class, new Intent(app.getPackageName() + ".sociality.action.applogin"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no login screen", next);
        LoginActivity login = AppTestSupport.launch(LoginActivity.class, next);
        View root = login.getWindow().getDecorView();

        shown(root, EditText.class).get(0).setText(phone);
        TextView terms = text(root, login.getString(R.string.login_dialogfragment_protocol_text1));
        View agree = ((ViewGroup) terms.getParent()).getChildAt(0);
        if (shadowOf(((android.widget.ImageView) agree).getDrawable()).getCreatedFromResId() != R.drawable.login_dialogfragment_chosen) {
            agree.performClick();
        }
        button(root).performClick();
        String registered = login.getString(R.string.login_dialogfragment_registered);
        await("the password page", () -> text(root, registered) != null);
        View page = (View) text(root, registered).getParent();
        shown(page, EditText.class).get(0).setText(password);
        // the page takes no tap while it still moves in: the user taps again
        for (int i = 0; i < 20 && !login.isFinishing(); i++) {
            button(page).performClick();
            for (int j = 0; j < 10 && !login.isFinishing(); j++) {
                Thread.sleep(20);
                AppTestSupport.idle(100);
            }
        }
        await("signed in", login::isFinishing);
        return userId();
    }

    public static String userId() {
        String id = com.elnenor.setting.SettingStorage.getSettingsCompat(RuntimeEnvironment.getApplication()).getUserId(true);
        return id == null ? "" : id;
    }

    /**
     * The signed-in user starts the app (from the launcher, or by a link): the boot pages pass and
     * the social home opens; its IM service is started as the system starts it.
     */
    public static AppointmentActivity startApp(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the system binds the app's own services: the chat's video compressor
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoCompService.class),
                Robolectric.buildService(VideoCompService.class).create().get().onBind(new Intent()));
        FirstRun.start(intent);
        Intent[] home = new Intent[1];
        await("the app opens the social home", () -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && AppointmentActivity.class.getName().equals(i.getComponent().getClassName())) home[0] = i;
            }
            return home[0] != null;
        });
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            if (s.getComponent() != null && NotificationService.class.getName().equals(s.getComponent().getClassName())) {
                Robolectric.buildService(NotificationService.class, s).create().startCommand(0, 1);
            }
        }
        return AppTestSupport.launch(AppointmentActivity.class, home[0]);
    }

    /** The activity the page started last (null when none). */
    public static Intent lastStarted(Activity from) {
        Intent last = null;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) last = i;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
        return last;
    }
}
