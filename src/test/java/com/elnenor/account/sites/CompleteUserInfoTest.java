/*
 * Drives a full bind-phone flow under Robolectric against the stub backend: a WeChat sign-in
 * completed through the register-info screen, then account settings, the bind-phone screen with
 * number and SMS code, and the complete-profile page where a password is set. State passes between
 * screens only through started intents, activity results and the stub server's state map, so each
 * step waits for the previous screen to finish or change page before reading it. The final checks
 * tie the server's user record and the local settings back to the user id captured after sign-in.
 */
package com.elnenor.account.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import com.elnenor.account.activity.LoginActivity;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.certify.Certification;
import com.elnenor.setting.SettingStorage;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.sociality.activity.SocialGateActivity;
import com.elnenor.socialitylib.mineedit.RegisterInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import app.res.IdRes2;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/** Job 29: a WeChat member binds a phone from account settings: number and SMS code, then the complete-profile page sets the password and binds the number to the account. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginScreen.GenuineWeChat.class)
public class CompleteUserInfoTest {
    @Test
    @SuppressWarnings("unchecked")
    public void bindPhoneFromAccountSettings() throws Exception {
        // Taken first because its state() map later supplies the SMS code and the bound user
        // records.
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, so no runtime prompt interrupts the flow.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // a new WeChat member signs in and fills in the dating profile, which completes the sign-in
        Intent profile = LoginScreen.signInWithWeChat("wx-code-29");
        // The sign-in intent is kept, as it is reused below as the request when feeding the result
        // back to the login activity.
        RegisterInfoActivity info = AppTestSupport.launch(RegisterInfoActivity.class, profile);
        ((EditText) info.findViewById(IdRes2.et_nickname)).setText("Neo");
        LoginScreen.chooseSex(info, "男");
        AppTestSupport.tap(info.findViewById(IdRes2.tv_birthday));
        AppTestSupport.idle(500);
        Certification.clickText(shadowOf(app).getLatestPopupWindow().getContentView(), "完成"); // the date picker's done
        AppTestSupport.tap(info.findViewById(IdRes2.iv_submit));
        // Submit finishes the profile screen asynchronously; waiting avoids reading a result code
        // before it is set.
        LoginScreen.waitFor(info::isFinishing);
        LoginActivity login = LoginScreen.controller.get();
        // Robolectric does not route results between activities by itself, so the profile screen's
        // result is handed to the login activity here; only then can login finish.
        shadowOf(login).receiveResult(profile, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        AppTestSupport.idle(500);
        assertTrue("signed in", login.isFinishing());
        // Captured now to compare with the user id the server records for the bound number at the
        // end.
        String uid = SettingStorage.getSettingsCompat(app).getUserId(true);

        // account settings: the phone row offers to bind a phone
        SocialGateActivity gate = AppTestSupport.launch(SocialGateActivity.class, new Intent("com.elnenor.camera21.sociality.action.usermanager"));
        View page = (View) gate.getCurrentPage();
        // Fails early if the intent action opens a different page.
        assertEquals("AccountSettingPage", page.getClass().getSimpleName());
        AppTestSupport.tap(page.findViewById(R.id.rl_phone_type));
        // The tap only records a start intent, so the bind screen is launched explicitly from it.
        Intent toBind = shadowOf(app).getNextStartedActivity();
        assertNotNull("the bind-phone screen opens", toBind);
        LoginActivity bind = AppTestSupport.launch(LoginActivity.class, toBind);
        // its title 绑定手机 lies below the title bar, whose back reads its word on the glass
        android.widget.TextView title = bind.findViewById(R.id.tv_create_account);
        assertEquals(bind.getString(R.string.bindPhone), AppTestSupport.read(title));
        // Compares laid-out positions, so it relies on launch having run layout.
        assertTrue("the title lies below the back", title.getTop() >= bind.findViewById(R.id.title_bar).getBottom());
        assertEquals(bind.getString(R.string.account_back), AppTestSupport.read((android.widget.TextView) LoginScreen.find(bind, v -> v instanceof com.elnenor.view.IconWord && v.isShown()).get(0)));
        List<EditText> fields = LoginScreen.fields(bind);
        fields.get(0).setText("13900000029");
        AppTestSupport.tap(bind.findViewById(R.id.btn_get_register_code));
        // The stub server's key for the bind-mobile SMS is country code, colon, number; it must
        // match the number typed above or the wait below never sees the code.
        String smsKey = "account.sms.bind_mobile.86:13900000029";
        // The code request completes asynchronously, so the server state is polled until the code
        // appears.
        LoginScreen.waitFor(() -> server.state().get(smsKey) != null);
        fields.get(1).setText(String.valueOf(server.state().get(smsKey))); // the code the SMS brought
        AppTestSupport.tap(bind.findViewById(R.id.rl_confirm_area));

        // the complete-profile page: the password for the phone account
        LoginScreen.waitFor(() -> bind.getCurrentPage().getClass().getSimpleName().equals("CompleteUsrInfoPage"));
        assertEquals("Neo", LoginScreen.fields(bind).get(0).getText().toString()); // the member's nickname, locked
        // its 完成 reads before she has typed a password
        assertEquals(bind.getString(R.string.complete), AppTestSupport.read((android.widget.TextView) LoginScreen.find(bind, v -> v instanceof android.widget.TextView && v.isShown() && bind.getString(R.string.complete).contentEquals(((android.widget.TextView) v).getText())).get(0)));
        // On this page the nickname is the first field and the password the second.
        LoginScreen.fields(bind).get(1).setText("secret129");
        // Looked up on the current page, so the id resolves within the complete-profile page
        // rather than anywhere in the activity.
        AppTestSupport.tap(((View) bind.getCurrentPage()).findViewById(R.id.rl_confirm_area));
        LoginScreen.waitFor(bind::isFinishing);
        assertTrue("bound and closed", bind.isFinishing());
        // Users are keyed in the same country-code:number form as the SMS key.
        AccountEndpoints.User bound = ((Map<String, AccountEndpoints.User>) server.state().get("account.users")).get("86:13900000029");
        assertNotNull("the number is bound on the account API", bound);
        // The record must carry the signed-in member's id, so the bind attached the number to that
        // account instead of creating a new one.
        assertEquals(uid, String.valueOf(bound.userId));
        // The client must also have stored the number locally after the bind succeeded.
        assertEquals("13900000029", SettingStorage.getSettingsCompat(app).getPhoneNumber());
    }
}
