package com.elnenor.socialitylib;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnenor.account.activity.LoginActivity;
import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.sociality.activity.SocialGateActivity;
import com.elnenor.sociality.login.SocialLoginPage;
import com.elnenor.socialitylib.appointment.AppointmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/**
 * What the social job tests share: other members the backend already knows, a new member who
 * signs up on the app's own login page, the social home, and finding what the screen shows.
 */
public final class SocialTestSupport {
    private SocialTestSupport() {
    }

    /** Another member, signed up earlier on another phone; his dating profile (cartoon avatar, one dating field) made. */
    @SuppressWarnings("unchecked")
    public static AccountEndpoints.User member(long id, String nickname, String sex) throws Exception {
        BackendServer server = AppTestSupport.backend();
        AccountEndpoints.User u = new AccountEndpoints.User();
        u.userId = id;
        u.nickname = nickname;
        u.sex = sex;
        u.accessToken = "tok-" + id;
        u.userIcon = server.getBaseUrl() + "/feed-oss/icon/" + id + ".jpg";
        ((Map<String, AccountEndpoints.User>) server.state().computeIfAbsent("account.users",
                k -> new ConcurrentHashMap<String, AccountEndpoints.User>())).put("86:139" + id, u);
        datingProfile(u, "Travel");
        return u;
    }

    /** The dating profile the register-info pages leave (job 31): a cartoon avatar and one dating field. */
    @SuppressWarnings("unchecked")
    static void datingProfile(AccountEndpoints.User u, String field) throws Exception {
        BackendServer server = AppTestSupport.backend();
        JSONObject profile = new JSONObject();
        profile.put("cartoon_icon", server.getBaseUrl() + "/feed-oss/cartoon/" + u.userId + ".png");
        profile.put("dating_field", JSON.parseArray("[{\"dating_field_id\":1,\"dating_field_name\":\"" + field + "\"}]"));
        ((Map<String, JSONObject>) server.state().computeIfAbsent("social.profiles",
                k -> new ConcurrentHashMap<String, JSONObject>())).put(String.valueOf(u.userId), profile);
    }

    static Object field(Object o, String name) throws Exception {
        Field f = SocialLoginPage.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            AppTestSupport.idle(100);
        }
    }

    /**
     * A new member on this phone (every permission granted, located in Shanghai): signs up on the
     * app's login page with a new phone number, the SMS code the backend sent and a password, then
     * names himself and picks his picture and dating profile as the register-info pages do.
     */
    @SuppressWarnings("unchecked")
    public static AccountEndpoints.User signUp(String nickname) throws Exception {
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);

        AppTestSupport.launch(SocialGateActivity.class, new Intent("com.elnenor.camera21.sociality.action.applogin"));
        LoginActivity login = AppTestSupport.launch(LoginActivity.class, shadowOf(app).getNextStartedActivity());
        SocialLoginPage page = find(login.getWindow().getDecorView(), SocialLoginPage.class);
        assertNotNull("login page shown", page);
        if (!(Boolean) field(page, "agreedProtocol")) ((View) field(page, "agreeIcon")).performClick();
        String phone = "137" + (10000000 + (int) (Math.random() * 89999999));
        ((EditText) field(page, "phoneEdit")).setText(phone);
        ((View) field(page, "phoneNextButton")).performClick();
        String key = "account.sms.register.86:" + phone;
        waitFor(() -> server.state().get(key) != null);
        String code = (String) server.state().get(key);
        assertNotNull("SMS code sent", code);
        waitFor(() -> { try { return (Integer) field(page, "currentStep") == 1; } catch (Exception e) { return false; } });
        String[] boxes = {"captchaInput", "phoneCodeInput", "emailEdit", "captchaEdit", "oldPasswordEdit", "birthdayEdit"};
        for (int i = 0; i < 6; i++) ((EditText) field(page, boxes[i])).setText(code.substring(i, i + 1));
        ((EditText) field(page, "codeInputField")).setText("secret123");
        ((View) field(page, "registerButton")).performClick();
        AccountEndpoints.User[] me = new AccountEndpoints.User[1];
        waitFor(() -> (me[0] = ((Map<String, AccountEndpoints.User>) server.state().get("account.users")).get("86:" + phone)) != null && me[0].accessToken != null
                && String.valueOf(me[0].userId).equals(com.elnenor.setting.SettingStorage.getSettingsCompat(login).getUserId(true)));
        assertNotNull("signed up", me[0]);
        me[0].nickname = nickname;
        me[0].userIcon = server.getBaseUrl() + "/feed-oss/icon/" + me[0].userId + ".jpg";
        datingProfile(me[0], "Music");
        return me[0];
    }

    /** The social home (event 9002, as the camera's social entry sends it), on the given tab. */
    public static AppointmentActivity openSocialHome(int tabId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SocialLaunchHelper.openSocialCenter(host, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started == null) started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AppointmentActivity home = AppTestSupport.launch(AppointmentActivity.class, started);
        home.findViewById(tabId).performClick();
        AppTestSupport.idle(1000);
        return home;
    }

    /** The next activity started (by any page) of the given class, skipping others. */
    public static Intent started(Class<?> cls) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) return next;
        }
        return null;
    }

    public static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown view of the given class that holds the given text (a post card, a row), or null. */
    public static <T extends View> T holding(View v, Class<T> cls, String text) {
        if (cls.isInstance(v) && v.isShown() && text(v, text) != null) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = holding(((ViewGroup) v).getChildAt(i), cls, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown text view whose text contains the given text, or null. */
    public static TextView text(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = text(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
