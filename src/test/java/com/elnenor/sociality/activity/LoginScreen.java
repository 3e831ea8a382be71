package com.elnenor.sociality.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenor.account.activity.LoginActivity;
import com.elnenor.account.util.AccountHelper;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.camera21.SocialSignIn;
import com.elnenor.camera21.wxapi.WXEntryActivity;
import com.elnenor.setting.SettingStorage;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import app.dialog.UserPrefs;
import app.res.IdRes2;
import social.app.core.ViewIds;

import com.elnenor.certify.Certification;
import com.elnenor.socialitylib.SocialTestSupport;
import com.elnenor.socialitylib.friendfield.FriendFieldActivity;
import com.elnenor.socialitylib.mineedit.RegisterAvatarActivity;
import com.elnenor.socialitylib.notification.NotificationService;
import com.elnenor.socialitylib.mineedit.RegisterInfoActivity;
import com.elnenor.socialitylib.setting.ContractSettingActivity;
import com.elnenor.socialitylib.setting.SettingActivity;
import com.tencent.imsdk.TIMManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/** The login screen as a user meets it: opened by the social gate's applogin, read by what it shows. */
public final class LoginScreen {
    private LoginScreen() {
    }

    /** The login screen last opened. */
    public static ActivityController<LoginActivity> controller;

    /** The social side asks for a login (event 8007 → gate action applogin); the gate opens the login screen. */
    public static LoginActivity open() {
        AppTestSupport.installSigned();
        AppTestSupport.launch(SocialGateActivity.class, new Intent("com.elnenor.camera21.sociality.action.applogin"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("login screen started", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(LoginActivity.class, next).setup();
        AppTestSupport.idle(1000);
        return controller.get();
    }

    /** Ticks the box beside "I have read and agree ..." through its sentence (unless it is ticked). */
    public static void agree(LoginActivity login) {
        View text = find(login, v -> v instanceof TextView && v.isShown()
                && login.getString(R.string.login_dialogfragment_protocol_text1).contentEquals(((TextView) v).getText())).get(0);
        ImageView box = (ImageView) ((ViewGroup) text.getParent()).getChildAt(0);
        if (shadowOf(box.getDrawable()).getCreatedFromResId() != R.drawable.login_dialogfragment_chosen) AppTestSupport.tap(text);
        assertEquals("ticked", R.drawable.login_dialogfragment_chosen, shadowOf(box.getDrawable()).getCreatedFromResId());
    }

    public static void clickText(LoginActivity login, int text) {
        View label = find(login, v -> v instanceof TextView && v.isShown() && login.getString(text).contentEquals(((TextView) v).getText())).get(0);
        AppTestSupport.tap((View) label.getParent());
    }

    /** The text fields now on screen, top to bottom as the page holds them. */
    public static List<EditText> fields(LoginActivity login) {
        List<EditText> out = new ArrayList<>();
        for (View v : find(login, v -> v instanceof EditText && v.isShown())) out.add((EditText) v);
        return out;
    }

    /** The one arrow button now on screen. */
    public static void next(LoginActivity login) {
        AppTestSupport.tap(find(login, v -> v.getClass().getSimpleName().equals("LoadingButton") && v.isShown()).get(0));
    }

    /** Taps the arrow until done: the page takes no tap while it still moves in, so the user taps again. */
    static void submit(LoginActivity login, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            next(login);
            for (int j = 0; j < 30 && !done.getAsBoolean(); j++) {
                Thread.sleep(20);
                AppTestSupport.idle(100);
            }
        }
        AppTestSupport.idle(500);
    }

    /**
     * A member made earlier, as a user makes one on this login screen: signed up, the profile page
     * (job 31) and the cartoon avatar filled in (the parts named picked by their cells' words), then logged out (password null: one not typed again).
     */
    public static AccountEndpoints.User member(BackendServer server, String phone, String password, String nickname, String sex, String... parts) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (AccountHelper.isLoggedIn(app) && !TextUtils.isEmpty(UserPrefs.getToken(app))) logOut(app); // a member signed in on this phone
        AccountEndpoints.User u = signUp(phone, password == null ? "pass" + phone.substring(phone.length() - 4) : password);
        profile(nickname, sex, parts);
        logOut(app);
        return u;
    }

    /**
     * Logs out as the user does (job 30): the social settings' "Log out", confirmed; the social centre
     * signs the member out and hands the gate its logout (the user has allowed the storage and location
     * that the pages asked for); the app's service gets the commands as the system hands them, and the IM signs out.
     */
    public static void logOut(Application app) throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        SettingActivity settings = AppTestSupport.launch(SettingActivity.class, new Intent(app, SettingActivity.class));
        AppTestSupport.tap(settings.findViewById(IdRes2.account_layout));
        AppTestSupport.idle(500);
        AppTestSupport.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(IdRes2.buttonLayout));
        AppTestSupport.idle(500);
        Intent gate = null; // the gate's logout, among what the member's screens opened before
        for (Intent i; (i = shadowOf(settings).getNextStartedActivity()) != null; ) if ((app.getPackageName() + ".sociality.action.logout").equals(i.getAction())) gate = i;
        assertNotNull("the gate's logout", gate);
        AppTestSupport.launch(SocialGateActivity.class, gate);
        assertTrue("logged out", !AccountHelper.isLoggedIn(app));
        SocialSignIn.bindServices(app);
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            if (NotificationService.class.getName().equals(s.getComponent().getClassName())) Robolectric.buildService(NotificationService.class, s).create().startCommand(0, 2);
        }
        SocialSignIn.await("the IM signed out", () -> TextUtils.isEmpty(TIMManager.getInstance().getLoginUser()));
        while (shadowOf(app).getNextStartedActivity() != null) ; // what the member's screens opened stays behind
    }

    /**
     * The profile page that a sign-up opens (job 31), then the cartoon avatar and the dating fields
     * that come next.
     */
    public static void profile(String nickname, String sex, String... parts) throws Exception {
        Intent avatar = profileInfo(nickname, sex);
        RegisterAvatarActivity cartoon = AppTestSupport.launch(RegisterAvatarActivity.class, avatar);
        for (String part : parts) { // a part he picks by its cell's word (头部1 on the first tab, 身体2 on the second) once its page has slid in
            int tab = part.startsWith("身体") ? 1 : 0;
            AppTestSupport.tap(((ViewGroup) ((ViewGroup) cartoon.findViewById(IdRes2.tab_layout)).getChildAt(0)).getChildAt(tab));
            View pager = cartoon.findViewById(IdRes2.view_pager);
            waitFor(() -> { AppTestSupport.frame(cartoon); return pager.getScrollX() == tab * pager.getWidth(); });
            AppTestSupport.tap(SocialTestSupport.text(pager, part));
        }
        AppTestSupport.tap(cartoon.findViewById(IdRes2.iv_submit));
        waitFor(cartoon::isFinishing);
        // the contacts page the dating fields open next, which the user closes
        ContractSettingActivity contacts = datingField();
        AppTestSupport.tap(contacts.findViewById(IdRes2.close_button));
        waitFor(contacts::isFinishing);
    }

    /** The dating-fields page that the cartoon avatar opens: the first field offered; returns the contacts page it opens next. */
    public static ContractSettingActivity datingField() throws Exception {
        Intent fieldsPage = SocialTestSupport.started(FriendFieldActivity.class); // past what other pages started before
        assertNotNull("the dating-fields page opens", fieldsPage);
        return datingField(AppTestSupport.launch(FriendFieldActivity.class, fieldsPage));
    }

    /** On the dating-fields page she picks the first field offered too; returns the contacts page it opens next. */
    public static ContractSettingActivity datingField(FriendFieldActivity fields) throws Exception {
        View page = fields.getWindow().getDecorView();
        waitFor(() -> Certification.find(page, "Travel") != null);
        for (int pick = 0; pick < 5 && !fields.isFinishing(); pick++) { // the list, come from the network after her pick, clears it: told to choose one, she picks again
            Certification.clickText(page, "Travel");
            int told = org.robolectric.shadows.ShadowToast.shownToastCount();
            AppTestSupport.tap(fields.findViewById(ViewIds.friend_field_submit));
            waitFor(() -> fields.isFinishing() || org.robolectric.shadows.ShadowToast.shownToastCount() > told);
        }
        assertTrue("her dating field saved", fields.isFinishing());
        return AppTestSupport.launch(ContractSettingActivity.class, SocialTestSupport.started(ContractSettingActivity.class));
    }

    /**
     * The profile page that a sign-up opens: nickname, sex and the birthday picker's date; the login
     * screen completes the sign-in with its answer. Returns the cartoon avatar page it opens next.
     */
    public static Intent profileInfo(String nickname, String sex) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = controller.get();
        Intent[] next = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && RegisterInfoActivity.class.getName().equals(i.getComponent().getClassName())) next[0] = i;
            }
            return next[0] != null;
        });
        Intent started = next[0];
        assertNotNull("the profile page opens", started);
        RegisterInfoActivity info = profilePage(started);
        ((EditText) info.findViewById(IdRes2.et_nickname)).setText(nickname);
        chooseSex(info, sex);
        AppTestSupport.tap(info.findViewById(IdRes2.tv_birthday));
        AppTestSupport.idle(300);
        Certification.clickText(shadowOf(app).getLatestPopupWindow().getContentView(), "完成"); // the date picker's done
        AppTestSupport.tap(info.findViewById(IdRes2.iv_submit));
        waitFor(info::isFinishing);
        assertTrue("profile saved", info.isFinishing());
        Intent avatar = shadowOf(info).getNextStartedActivity();
        shadowOf(login).receiveResult(started, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        waitFor(login::isFinishing); // signed in
        ended(login);
        return avatar;
    }

    /** Picks the sex on the profile page: her first choice shows the tip that it can't be changed, which she closes (确定). */
    public static void chooseSex(RegisterInfoActivity info, String sex) {
        AppTestSupport.tap(info.findViewById("男".equals(sex) ? IdRes2.rb_male : IdRes2.rb_female));
        AppTestSupport.idle(300);
        AppTestSupport.tap(SocialSignIn.text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), info.getString(R.string.ok)));
    }

    /** Signs in on the login screen with phone and password, as the user types them (installed as a signed install has it). */
    public static LoginActivity signIn(String phone, String password) throws InterruptedException {
        LoginActivity login = passwordStep(phone);
        fields(login).get(0).setText(password);
        // signed in, the screen closes, or opens the register-info page first (job 31)
        BooleanSupplier done = () -> login.isFinishing() || shadowOf(login).peekNextStartedActivity() != null;
        submit(login, done);
        assertTrue("signed in", done.getAsBoolean());
        ended(login);
        return login;
    }

    /** The system ends the login screen once it has closed (Robolectric leaves its window up, whose layout passes would go on reaching the sign-in page's keyboard watcher). */
    private static void ended(LoginActivity login) {
        if (login.isFinishing()) controller.pause().stop().destroy();
    }

    /** The login screen's password step for a registered number: the phone typed, the arrow tapped. */
    public static LoginActivity passwordStep(String phone) throws InterruptedException {
        LoginActivity login = open();
        agree(login);
        fields(login).get(0).setText(phone);
        next(login);
        // the password field slides in, and takes input once its panel has settled (focusable again)
        waitFor(() -> fields(login).size() == 1 && fields(login).get(0).getText().length() == 0 && !fields(login).get(0).getHint().toString().equals(login.getString(R.string.pleaseInputPhone))
                && fields(login).get(0).isFocusable());
        return login;
    }

    /** Signs up a new number on the login screen: the SMS code the account API sent, one digit a box, and a password. */
    @SuppressWarnings("unchecked")
    public static AccountEndpoints.User signUp(String phone, String password) throws Exception {
        BackendServer server = AppTestSupport.backend();
        LoginActivity login = open();
        agree(login);
        fields(login).get(0).setText(phone);
        next(login);
        String key = "account.sms.register.86:" + phone;
        String hint = login.getString(R.string.login_dialogfragment_set_password);
        waitFor(() -> server.state().get(key) != null && fields(login).stream().anyMatch(f -> hint.contentEquals(f.getHint() == null ? "" : f.getHint())));
        String code = (String) server.state().get(key);
        assertNotNull("SMS code sent", code);
        typeCode(login, code);
        for (EditText f : fields(login)) if (f.getHint() != null) f.setText(password);
        BooleanSupplier signedUp = () -> AccountHelper.isLoggedIn(login) && phone.equals(SettingStorage.getSettingsCompat(login).getPhoneNumber());
        submit(login, signedUp);
        assertTrue("signed up", signedUp.getAsBoolean());
        return ((Map<String, AccountEndpoints.User>) server.state().get("account.users")).get("86:" + phone);
    }

    /**
     * Types the SMS code into the row of one-digit boxes as a keyboard does: the first box tapped once the
     * step has put the cursor there, then each digit into the box that has the focus (the page moves it on),
     * which the user sees: shown, with a size.
     */
    public static void typeCode(LoginActivity login, String code) throws InterruptedException {
        EditText first = fields(login).stream().filter(f -> f.getHint() == null).findFirst().get();
        waitFor(first::isFocused);
        AppTestSupport.tap(first);
        for (char digit : code.toCharArray()) {
            View box = first.getRootView().findFocus();
            assertTrue("the box that takes " + digit + " shows with a size: " + box, box instanceof EditText && box.isShown() && box.getWidth() > 0 && box.getHeight() > 0);
            box.onCreateInputConnection(new EditorInfo()).commitText(String.valueOf(digit), 1);
        }
    }

    /** The WeChat installed on this device is the genuine one (the sandbox package carries no real certificate). */
    @Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplComm")
    public static class GenuineWeChat {
        @Implementation
        protected static boolean validateAppSignature(Context context, Signature[] signatures, boolean check) {
            return signatures != null && signatures.length > 0;
        }
    }

    /**
     * Signs in with WeChat on the login screen (tests using it add {@link GenuineWeChat}): the WeChat
     * row asks WeChat, which comes to the front and answers WXEntryActivity with the auth code the
     * user approved; back at the front the login screen goes on. Returns the next screen started.
     */
    public static Intent signInWithWeChat(String code) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x02})};
        shadowOf(app.getPackageManager()).installPackage(wechat);

        LoginActivity login = open();
        agree(login);
        clickText(login, R.string.login_dialogfragment_wechat);
        AppTestSupport.idle(500);
        Intent toWechat = shadowOf(app).getNextStartedActivity();
        assertNotNull("WeChat asked to sign in", toWechat);
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        controller.pause().stop(); // WeChat comes to the front

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "pcamera";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=";
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        assertEquals(WXEntryActivity.class.getName(), app.getPackageManager().resolveActivity(answer, 0).activityInfo.name);
        WXEntryActivity entry = AppTestSupport.launch(WXEntryActivity.class, answer);
        assertTrue(entry.isFinishing());
        controller.restart().start().resume(); // back at the front, the login page goes on with the code

        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The profile page, once it has shown the info it asked for (which replaces what the user would type before). */
    public static RegisterInfoActivity profilePage(Intent started) throws Exception {
        BackendServer server = AppTestSupport.backend();
        Predicate<BackendServer.Request> asked = r -> r.param("r") != null && r.param("r").endsWith("get-user-info");
        long before = server.requests().stream().filter(asked).count();
        RegisterInfoActivity info = AppTestSupport.launch(RegisterInfoActivity.class, started);
        waitFor(() -> server.requests().stream().filter(asked).count() > before);
        Thread.sleep(200); // its answer
        AppTestSupport.idle(500);
        return info;
    }

    public static List<View> find(LoginActivity login, Predicate<View> which) {
        List<View> out = new ArrayList<>();
        collect(login.getWindow().getDecorView(), which, out);
        return out;
    }

    private static void collect(View v, Predicate<View> which, List<View> out) {
        if (which.test(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), which, out);
        }
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        AppTestSupport.waitFor(done);
        AppTestSupport.idle(500);
    }
}
