package com.elnenor.sociality.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnenor.account.ForgetPasswordPage;
import com.elnenor.account.ResetPasswordPage;
import com.elnenor.account.activity.LoginActivity;
import com.elnenor.account.util.AccountHelper;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.FirstRun;
import com.elnenor.camera21.R;
import com.elnenor.setting.SettingStorage;
import com.elnenor.sociality.login.ChooseCountryAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dialog.UserPrefs;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/**
 * Job 27: reset a forgotten password and sign in with phone and the new password on the login screen; the sign-in
 * holds when the app starts again and opens the social home. A member who signs up with Hong Kong's +852 has her zone kept,
 * and changes her password from 账号管理's 修改密码 (job 26).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    @Test
    @SuppressWarnings("unchecked")
    public void signInHoldsAcrossTheNextStart() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AccountEndpoints.User me = LoginScreen.member(server, "13900000027", "secret123", "Mia", "女");
        AppTestSupport.installSigned();
        // on the password step she changes her mind: the word 返回 takes her back to her number, the word 关闭 closes the screen
        LoginActivity closed = LoginScreen.passwordStep("13900000027");
        TextView back = (TextView) word(closed, R.string.login_dialogfragment_back_word);
        assertEquals("返回", AppTestSupport.read(back));
        assertTrue("the word 返回 shows whole", back.getHeight() >= back.getLayout().getHeight() + back.getTotalPaddingTop() + back.getTotalPaddingBottom());
        AppTestSupport.tap(back);
        LoginScreen.waitFor(() -> LoginScreen.fields(closed).size() == 1 && closed.getString(R.string.pleaseInputPhone).contentEquals(String.valueOf(LoginScreen.fields(closed).get(0).getHint())));
        assertEquals("13900000027", LoginScreen.fields(closed).get(0).getText().toString());
        AppTestSupport.tap(word(closed, R.string.login_dialogfragment_exit_word));
        LoginScreen.waitFor(closed::isFinishing);
        assertTrue("the login screen closed", closed.isFinishing());
        // she has forgotten it: "Forgot password" on the password step, the SMS code one digit a box and a new
        // password; the arrow beside it signs her in, and the new password is the one that signs in from then on
        LoginActivity reset = LoginScreen.passwordStep("13900000027");
        AppTestSupport.tap(word(reset, R.string.login_dialogfragment_find_password));
        String hint = reset.getString(R.string.login_dialogfragment_reset_password);
        LoginScreen.waitFor(() -> server.state().get("account.sms.find.86:13900000027") != null
                && LoginScreen.fields(reset).stream().anyMatch(f -> hint.contentEquals(f.getHint() == null ? "" : f.getHint())));
        String code = (String) server.state().get("account.sms.find.86:13900000027");
        LoginScreen.typeCode(reset, code);
        for (EditText f : LoginScreen.fields(reset)) if (f.getHint() != null) f.setText("newpass456");
        LoginScreen.submit(reset, () -> reset.isFinishing() || shadowOf(reset).peekNextStartedActivity() != null);
        assertTrue("signed in with the new password", AccountHelper.isLoggedIn(reset));
        LoginScreen.logOut(RuntimeEnvironment.getApplication());
        LoginActivity login = LoginScreen.signIn("13900000027", "newpass456");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        String uid = String.valueOf(me.userId);

        // the next start of the app lands on the social home with the same user
        FirstRun.start(new Intent(Intent.ACTION_MAIN));
        Intent[] last = new Intent[1];
        // the user waits while the boot pages pass and the app opens its next screen
        LoginScreen.waitFor(() -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last[0] = next;
            return last[0] != null && last[0].getComponent().getClassName().endsWith(".AppointmentActivity");
        });
        assertEquals("com.elnenor.socialitylib.appointment.AppointmentActivity", last[0].getComponent().getClassName());
        assertEquals(uid, SettingStorage.getSettingsCompat(login).getUserId(true));
        assertEquals(uid, UserPrefs.getUserId(login));
        assertEquals(me.accessToken, UserPrefs.getToken(login));

        // Nia signs up from Hong Kong: she taps +86 and picks Hong Kong's +852 from the country list; the app keeps her zone
        LoginScreen.logOut(RuntimeEnvironment.getApplication());
        LoginActivity hk = LoginScreen.open();
        LoginScreen.agree(hk);
        AppTestSupport.tap(LoginScreen.find(hk, v -> v instanceof TextView && v.isShown() && "+86".contentEquals(((TextView) v).getText())).get(0));
        java.util.function.Predicate<View> countries = v -> v instanceof androidx.recyclerview.widget.RecyclerView && v.isShown()
                && ((androidx.recyclerview.widget.RecyclerView) v).getAdapter() instanceof ChooseCountryAdapter;
        LoginScreen.waitFor(() -> !LoginScreen.find(hk, countries).isEmpty());
        LoginScreen.waitFor(() -> { // the user scrolls the country list down to it
            if (!LoginScreen.find(hk, v -> v instanceof TextView && v.isShown() && "Hong Kong".contentEquals(((TextView) v).getText())).isEmpty()) return true;
            LoginScreen.find(hk, countries).get(0).scrollBy(0, 100);
            return false;
        });
        AppTestSupport.tap((View) LoginScreen.find(hk, v -> v instanceof TextView && v.isShown() && "Hong Kong".contentEquals(((TextView) v).getText())).get(0).getParent());
        LoginScreen.waitFor(() -> !LoginScreen.find(hk, v -> v instanceof TextView && v.isShown() && "+852".contentEquals(((TextView) v).getText())).isEmpty());
        LoginScreen.fields(hk).get(0).setText("51230027");
        LoginScreen.next(hk);
        String hint2 = hk.getString(R.string.login_dialogfragment_set_password);
        LoginScreen.waitFor(() -> server.state().get("account.sms.register.852:51230027") != null
                && LoginScreen.fields(hk).stream().anyMatch(f -> hint2.contentEquals(f.getHint() == null ? "" : f.getHint())));
        LoginScreen.typeCode(hk, (String) server.state().get("account.sms.register.852:51230027"));
        for (EditText f : LoginScreen.fields(hk)) if (f.getHint() != null) f.setText("secret852");
        LoginScreen.submit(hk, () -> AccountHelper.isLoggedIn(hk));
        LoginScreen.profileInfo("Nia", "女"); // the profile page the sign-up opens
        assertTrue("signed up from Hong Kong", AccountHelper.isLoggedIn(hk));
        assertEquals("her zone kept", "852", SettingStorage.getSettingsCompat(hk).getAreaCode());

        // 账号管理 shows her number; its 修改密码 page reads her zone and number, and sends no code to another number
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        SocialGateActivity gate = AppTestSupport.launch(SocialGateActivity.class, new Intent("com.elnenor.camera21.sociality.action.usermanager"));
        View account = (View) gate.getCurrentPage();
        LoginScreen.waitFor(() -> "51230027".contentEquals(((TextView) account.findViewById(R.id.tv_phone_number)).getText()));
        assertEquals("her number", "51230027", AppTestSupport.read(account.findViewById(R.id.tv_phone_number)));
        AppTestSupport.tap(account.findViewById(R.id.rl_modify_pwd));
        LoginScreen.waitFor(() -> gate.getCurrentPage() instanceof ForgetPasswordPage);
        View page = (View) gate.getCurrentPage();
        assertEquals("修改密码", AppTestSupport.read((TextView) AccountSettingTest.first(page, AccountSettingTest.text(R.string.modifyPwd))));
        assertEquals("+852", AppTestSupport.read((TextView) AccountSettingTest.first(page, v -> v instanceof TextView && "+852".contentEquals(((TextView) v).getText()))));
        EditText number = (EditText) AccountSettingTest.first(page, v -> v instanceof EditText && "51230027".contentEquals(((TextView) v).getText()));
        assertEquals("51230027", AppTestSupport.read(number));
        number.setText("51269999");
        AppTestSupport.tap(AccountSettingTest.first(page, AccountSettingTest.text(R.string.getVerifyCode)));
        LoginScreen.waitFor(() -> !AccountSettingTest.shown(page, AccountSettingTest.text(R.string.bindingPhoneInputError), new java.util.ArrayList<>()).isEmpty());
        assertEquals(gate.getString(R.string.bindingPhoneInputError), AppTestSupport.read((TextView) AccountSettingTest.first(page, AccountSettingTest.text(R.string.bindingPhoneInputError))));
        assertNull("no code for another number", server.state().get("account.sms.find.852:51269999"));
        // with her own number and its code she sets a new password on the next page: its 完成 reads while she has typed none
        String oldPassword = ((java.util.Map<String, AccountEndpoints.User>) server.state().get("account.users")).get("852:51230027").pwdHash;
        number.setText("51230027");
        AppTestSupport.tap(AccountSettingTest.first(page, AccountSettingTest.text(R.string.getVerifyCode)));
        LoginScreen.waitFor(() -> server.state().get("account.sms.find.852:51230027") != null);
        ((EditText) AccountSettingTest.first(page, v -> v instanceof EditText && gate.getString(R.string.verifyCode).contentEquals(((EditText) v).getHint()))).setText((String) server.state().get("account.sms.find.852:51230027"));
        AppTestSupport.tap(page.findViewById(R.id.rl_confirm_area));
        LoginScreen.waitFor(() -> gate.getCurrentPage() instanceof ResetPasswordPage);
        View newPassword = (View) gate.getCurrentPage();
        assertEquals("完成", AppTestSupport.read((TextView) AccountSettingTest.first(newPassword, AccountSettingTest.text(R.string.complete))));
        ((EditText) AccountSettingTest.first(newPassword, v -> v instanceof EditText)).setText("changed852");
        AppTestSupport.tap(newPassword.findViewById(R.id.rl_confirm_area));
        LoginScreen.waitFor(() -> gate.getString(R.string.modiyfComplete).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue("her password changed", !oldPassword.equals(((java.util.Map<String, AccountEndpoints.User>) server.state().get("account.users")).get("852:51230027").pwdHash));
    }

    /** The word shown on the login screen. */
    private static View word(LoginActivity login, int text) {
        return LoginScreen.find(login, v -> v instanceof TextView && v.isShown() && login.getString(text).contentEquals(((TextView) v).getText())).get(0);
    }
}
