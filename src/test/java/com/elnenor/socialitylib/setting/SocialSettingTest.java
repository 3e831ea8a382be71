package com.elnenor.socialitylib.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.SocialSignIn;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.ui.widget.SwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.res.IdRes2;
import stubs.server.BackendServer;

/**
 * Job 49: a signed-in user opens the social settings (the app's link to page 1000030), turns the
 * message sound off and leaves; the setting is kept by the server and shown again on the next
 * visit. Turning the contact filter on and refusing the contacts permission explains the refusal
 * and leaves the filter off.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSettingTest {
    static SettingActivity openSettings() throws Exception {
        AppointmentActivity home = SocialSignIn.startApp(new Intent(Intent.ACTION_VIEW, Uri.parse("camera21://goto?type=inner_app&pid=1000030")));
        Intent next = SocialSignIn.lastStarted(home);
        assertNotNull("the link opened nothing", next);
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        return AppTestSupport.launch(SettingActivity.class, next);
    }

    static void tap(SettingActivity page, int switchId) {
        AppTestSupport.tap(page.findViewById(switchId));
        AppTestSupport.idle(500);
    }

    /** The switch as the screen draws it: its thumb's colour, and its track's at the end away from the thumb. */
    static int[] drawn(SettingActivity page, int switchId) {
        ViewGroup view = page.findViewById(switchId);
        android.graphics.Bitmap screen = AppTestSupport.screen();
        int[] track = new int[2];
        int[] thumb = new int[2];
        view.getChildAt(0).getLocationOnScreen(track);
        view.getChildAt(1).getLocationOnScreen(thumb);
        int x = thumb[0] + view.getChildAt(1).getWidth() / 2;
        int free = x < track[0] + view.getChildAt(0).getWidth() / 2 ? track[0] + view.getChildAt(0).getWidth() - 3 : track[0] + 3;
        return new int[]{screen.getPixel(x, thumb[1] + view.getChildAt(1).getHeight() / 2), screen.getPixel(free, track[1] + view.getChildAt(0).getHeight() / 2)};
    }

    @Test
    @SuppressWarnings("unchecked")
    public void soundOffIsKeptAndContactRefusalLeavesFilterOff() throws Exception {
        BackendServer server = AppTestSupport.backend();
        String me = String.valueOf(LoginScreen.member(server, "13900490049", "secret49", "Ivy", "女").userId);
        LoginScreen.signIn("13900490049", "secret49");
        java.io.File cached = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "kept.tmp"); // what the app left in its cache
        java.nio.file.Files.write(cached.toPath(), new byte[4096]);
        SettingActivity page = openSettings();
        // the user waits for the settings to come (the buds row shows its count with them)
        SocialSignIn.await("the settings loaded", () -> ((TextView) page.findViewById(IdRes2.buds_count_text)).length() > 0);
        assertTrue("the sound switch starts on", ((SwitchView) page.findViewById(IdRes2.sound_switch)).getSwitchState());
        tap(page, IdRes2.sound_switch);
        AppTestSupport.tap(page.findViewById(IdRes2.back_button));
        SocialSignIn.await("the settings reach the server", () -> {
            JSONObject saved = ((Map<String, JSONObject>) server.state().getOrDefault("social.intercalate", java.util.Collections.emptyMap())).get(me);
            return saved != null && Boolean.FALSE.equals(saved.getBoolean("sound"));
        });
        assertTrue(page.isFinishing());

        SettingActivity again = openSettings();
        // the user waits for the settings to come (the buds row shows its count with them)
        SocialSignIn.await("the settings loaded", () -> ((TextView) again.findViewById(IdRes2.buds_count_text)).length() > 0);
        AppTestSupport.idle(1000);
        assertFalse("the kept setting shown", ((SwitchView) again.findViewById(IdRes2.sound_switch)).getSwitchState());
        // drawn, the switch that is off shows its thumb apart from its track, and turned on again its track is drawn otherwise
        int[] off = drawn(again, IdRes2.sound_switch);
        assertTrue("the thumb stands out from the track", androidx.core.graphics.ColorUtils.calculateContrast(off[0], off[1]) >= 2);
        tap(again, IdRes2.sound_switch);
        assertTrue("turned on", ((SwitchView) again.findViewById(IdRes2.sound_switch)).getSwitchState());
        assertNotEquals("on and off drawn apart", off[1], drawn(again, IdRes2.sound_switch)[1]);

        // the contact filter asks for the contacts; the user refuses
        tap(again, IdRes2.shield_address_switch);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(again).getLastRequestedPermission();
        assertNotNull("no permission asked", asked);
        again.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AppTestSupport.idle(500);
        PopupWindow tips = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the refusal is not explained", tips);
        View card = tips.getContentView();
        assertNotNull("no title", SocialSignIn.text(card, "无法获取权限"));
        AppTestSupport.tap(card.findViewById(IdRes2.cancelLayout));
        AppTestSupport.idle(500);
        assertFalse("the filter stays off", ((SwitchView) again.findViewById(IdRes2.shield_address_switch)).getSwitchState());

        // Clear cache, and the confirm's 确定: the cache is emptied and its row says so
        SocialSignIn.await("the popup's dim lifted", () -> again.getWindow().getAttributes().alpha == 1f);
        AppTestSupport.tap(again.findViewById(IdRes2.help_layout));
        View[] confirm = new View[1];
        SocialSignIn.await("the confirm shows", () -> {
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return shown != tips && shown.isShowing() && (confirm[0] = SocialSignIn.text(shown.getContentView(), "确定")) != null;
        });
        AppTestSupport.tap(confirm[0]);
        SocialSignIn.await("the cache cleared", () -> !cached.exists() && "0B".equals(((TextView) again.findViewById(IdRes2.cache_size_text)).getText().toString()));
    }
}
