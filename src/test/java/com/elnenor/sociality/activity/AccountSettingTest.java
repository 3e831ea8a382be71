/*
 * Signs up a new member, opens the social gate's usermanager page and checks that a deletion
 * application reaches the stub backend's state only after it is confirmed. The helpers find
 * visible views by their resource text, and `waitFor` polls a condition before idling the looper.
 * The steps run in a fixed order: wait for the page label, visit the password page and come back,
 * then cancel the dialog and check nothing was stored. After that it confirms and checks the
 * stored entry and the changed label, and finally leaves with back, which finishes the gate.
 */
package com.elnenor.sociality.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.server.BackendServer;

/** Job 26: a member signed up on the login screen applies for account deletion on the account page (social gate action usermanager). */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingTest {
    static List<View> shown(View v, Predicate<View> p, List<View> out) {
        // A hidden view ends the walk for its whole subtree, so views in hidden parents are never
        // collected; matches are added parent first, in depth-first order.
        if (!v.isShown()) return out;
        if (p.test(v)) out.add(v);
        // For a leaf view the instanceof test fails at once, so only groups are descended.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            shown(((ViewGroup) v).getChildAt(i), p, out);
        }
        return out;
    }

    static View first(View root, Predicate<View> p) {
        // Throws IndexOutOfBoundsException when nothing visible matches, which fails the test at
        // that step.
        return shown(root, p, new ArrayList<>()).get(0);
    }

    static Predicate<View> text(int res) {
        // Compares the whole displayed text with the resource string for exact equality, so
        // partial or styled variants do not match.
        return v -> v instanceof TextView && RuntimeEnvironment.getApplication().getString(res).equals(((TextView) v).getText().toString());
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        AppTestSupport.waitFor(done);
        // The extra idle lets work queued after the condition settle before the next assertion.
        AppTestSupport.idle(1000);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void deletionApplicationIsStored() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The deletions map is queried with this String, so the numeric id is turned into text
        // first.
        String userId = String.valueOf(LoginScreen.signUp("13912345678", "secret123").userId);

        SocialGateActivity gate = AppTestSupport.launch(SocialGateActivity.class,
                new Intent("com.elnenor.camera21.sociality.action.usermanager"));
        // Captured once; later checks compare the current page to it by identity.
        View page = (View) gate.getCurrentPage();
        TextView state = page.findViewById(R.id.tv_logout_account);
        // The label first reads logoutAccount, meaning no deletion is pending yet.
        waitFor(() -> gate.getString(R.string.logoutAccount).equals(state.getText().toString()));
        assertEquals(gate.getString(R.string.logoutAccount), state.getText().toString());
        // its rows read in Chinese (账号, 修改密码); 修改密码's page she leaves by its back's 返回
        assertEquals("账号", AppTestSupport.read((TextView) first(page, text(R.string.account))));
        AppTestSupport.tap(first(page, text(R.string.modifyPwd)));
        waitFor(() -> gate.getCurrentPage() instanceof com.elnenor.account.ForgetPasswordPage);
        AppTestSupport.tap(first((View) gate.getCurrentPage(), text(R.string.back)));
        waitFor(() -> gate.getCurrentPage() == page);
        assertEquals("back on 账号管理", page, gate.getCurrentPage());
        // she thinks again first: 我再想想 closes the dialog and applies for nothing
        AppTestSupport.tap(page.findViewById(R.id.rl_logout_account));
        android.app.Dialog asked = ShadowDialog.getLatestDialog();
        AppTestSupport.tap(first(asked.getWindow().getDecorView(), text(R.string.logout_account_think_again)));
        waitFor(() -> !asked.isShowing());
        // The key check comes first so an absent deletions map counts as nothing applied instead
        // of a null dereference.
        assertFalse("no deletion applied for", server.state().containsKey("account.deletions") && ((Map<?, ?>) server.state().get("account.deletions")).containsKey(userId));
        AppTestSupport.tap(page.findViewById(R.id.rl_logout_account));
        // The second tap opens a fresh dialog, so it is fetched again rather than reusing the
        // closed one.
        AppTestSupport.tap(first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text(R.string.logout_account_sure)));
        // The label switching to cancelLogoutAccount shows the page now reflects the pending
        // deletion.
        waitFor(() -> gate.getString(R.string.cancelLogoutAccount).equals(state.getText().toString()));
        assertEquals(gate.getString(R.string.cancelLogoutAccount), state.getText().toString());
        assertTrue("deletion application stored", ((Map<?, ?>) server.state().get("account.deletions")).containsKey(userId));
        // she leaves 账号管理 by its back, the word 返回 beside its icon
        AppTestSupport.tap(first(page, text(R.string.back)));
        // Back on the top page finishes the whole gate activity.
        waitFor(gate::isFinishing);
        assertTrue("账号管理 closed", gate.isFinishing());
    }
}
