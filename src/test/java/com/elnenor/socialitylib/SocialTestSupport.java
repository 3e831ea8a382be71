package com.elnenor.socialitylib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.socialitylib.appointment.AppointmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubs.server.AccountEndpoints;

/**
 * What the social job tests share: a new member who signs up on the app's own login screen, the
 * social home, and finding what the screen shows.
 */
public final class SocialTestSupport {
    private SocialTestSupport() {
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        AppTestSupport.waitFor(done);
    }

    /**
     * A new member on this phone (every permission granted, located in Shanghai): signs up on the
     * login screen with a new number, then names himself on the register-info pages (job 31).
     */
    public static AccountEndpoints.User signUp(String nickname, String sex) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
        AccountEndpoints.User me = LoginScreen.signUp("137" + (10000000 + (int) (Math.random() * 89999999)), "secret123");
        LoginScreen.profile(nickname, sex);
        return me;
    }

    /** A place in Shanghai as the phone's geocoder names it (a test hands its geocoder such addresses). */
    public static Address place(String name, String street, String district, double latitude, double longitude) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAddressLine(0, street);
        a.setSubLocality(district);
        a.setLocality("上海市");
        a.setAdminArea("上海市");
        a.setCountryName("中国");
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        return a;
    }

    /** The social home (event 9002, as the camera's social entry sends it), on the given tab. */
    public static AppointmentActivity openSocialHome(int tabId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SocialLaunchHelper.openSocialCenter(host, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started == null) started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        host.finish(); // the page that sent the event is left beneath, not over the pages opened before
        AppointmentActivity home = AppTestSupport.launch(AppointmentActivity.class, started);
        AppTestSupport.tap(home.findViewById(tabId));
        AppTestSupport.idle(1000);
        return home;
    }

    /** The member signed in buys VIP (the 3-month plan, paid in WeChat) from her me tab, as in VipPurchaseTest. */
    public static void buyVip(stubs.server.BackendServer server) throws Exception {
        AppointmentActivity mineTab = openSocialHome(R.id.social_tab_mine);
        waitFor(() -> text(mineTab.getWindow().getDecorView(), "5项特权升级至8项") != null);
        AppTestSupport.tap((View) text(mineTab.getWindow().getDecorView(), "5项特权升级至8项").getParent());
        com.elnenor.socialitylib.mine.vip.VipPrivilegeActivityV2 privileges = AppTestSupport.launch(com.elnenor.socialitylib.mine.vip.VipPrivilegeActivityV2.class,
                started(com.elnenor.socialitylib.mine.vip.VipPrivilegeActivityV2.class));
        waitFor(() -> text(privileges.getWindow().getDecorView(), "Not a member yet") != null); // the page has loaded: its buy button leads on
        AppTestSupport.tap(privileges.findViewById(app.res.IdRes2.buyLayoutId));
        com.elnenor.socialitylib.mine.vip.PurchaseVipActivity purchase = AppTestSupport.launch(com.elnenor.socialitylib.mine.vip.PurchaseVipActivity.class,
                shadowOf(privileges).getNextStartedActivityForResult().intent);
        waitFor(() -> "￥68.0".contentEquals(((TextView) purchase.findViewById(app.res.IdRes2.plan2Price)).getText()));
        AppTestSupport.tap(purchase.findViewById(app.res.IdRes2.plan2Layout));
        com.elnenor.datingwalletlib.WalletScreens.installWeChat();
        AppTestSupport.tap(purchase.findViewById(app.res.IdRes2.wechatButton));
        com.elnenor.datingwalletlib.WalletScreens.weChatAnswers(server, 0);
        waitFor(() -> stubs.server.WalletEndpoints.materialOrders(server).containsValue("paid"));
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
