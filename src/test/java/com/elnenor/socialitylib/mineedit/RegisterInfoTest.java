package com.elnenor.socialitylib.mineedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.elnenor.account.activity.LoginActivity;
import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.certify.Certification;
import com.elnenor.resource.ResourceManager;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import com.elnenor.socialitylib.SocialTestSupport;
import com.elnenor.socialitylib.friendfield.FriendFieldActivity;
import com.elnenor.socialitylib.setting.ContractSettingActivity;
import com.google.android.material.tabs.TabLayout;
import com.elnenor.sociality.activity.LoginScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;

import app.dialog.UserPrefs;
import app.res.IdRes2;
import social.app.core.ViewIds;
import cn.garmevio.resource.AbsDownloadMgr;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/**
 * Job 31: an account without a dating profile signs in; the login screen opens the profile page
 * (nickname, birthday, sex: an empty submit says which are missing, the first sex choice shows its
 * tip), takes its answer and completes the sign-in with it; the cartoon avatar made next, with the
 * head, body and colour picked from its lists, is stored (its picture shows the body and colour),
 * and the next opening of the social centre downloads it to the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.NumericHosts.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatar is drawn
public class RegisterInfoTest {
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi") // a phone-size screen
    @SuppressWarnings("unchecked")
    public void registerProfileThenCartoonAvatar() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AccountEndpoints.User u = LoginScreen.signUp("13900000031", "secret123");
        LoginActivity login = LoginScreen.controller.get();
        Intent[] started = new Intent[1];
        LoginScreen.waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertNotNull("the profile page opens", started[0]);
        assertEquals(RegisterInfoActivity.class.getName(), started[0].getComponent().getClassName());

        RegisterInfoActivity info = LoginScreen.profilePage(started[0]);
        // she submits the empty form: the page tells her that her birthday and sex are missing
        AppTestSupport.tap(info.findViewById(IdRes2.iv_submit));
        AppTestSupport.idle(300);
        for (int[] hint : new int[][]{{IdRes2.tv_birthday_hint, R.string.birthdayHint}, {IdRes2.tv_sex_hint, R.string.register_sex_hint}}) {
            assertEquals(info.getString(hint[1]), AppTestSupport.read(info.findViewById(hint[0])));
        }
        TextView birthday = info.findViewById(IdRes2.tv_birthday);
        AppTestSupport.tap(birthday);
        AppTestSupport.idle(500);
        Certification.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "完成"); // the date picker's done
        assertEquals("1996-1-1", birthday.getText().toString());
        ((EditText) info.findViewById(IdRes2.et_nickname)).setText("Mia");
        // her first sex choice shows the tip on choosing it, which she closes
        AppTestSupport.tap(info.findViewById(IdRes2.rb_female));
        AppTestSupport.idle(300);
        View tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertNotNull("the sex tip", Certification.find(tip, info.getString(R.string.simple_custom_message)));
        Certification.clickText(tip, info.getString(R.string.ok));
        AppTestSupport.tap(info.findViewById(IdRes2.iv_submit));
        LoginScreen.waitFor(info::isFinishing);
        JSONObject saved = ((Map<String, JSONObject>) server.state().get("social.profiles")).get(String.valueOf(u.userId));
        assertEquals("Mia", saved.getJSONObject("userInfo").getString("nickname"));
        assertEquals(2, saved.getJSONObject("userInfo").getIntValue("sexual"));

        // the login screen gets the profile page's answer and completes the sign-in with it
        Intent avatarIntent = shadowOf(info).getNextStartedActivity();
        shadowOf(login).receiveResult(started[0], shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        AppTestSupport.idle(500);
        assertTrue("signed in", login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("finishEdit", false));
        SettingInfo settings = SettingStorage.getSettingsCompat(login);
        assertEquals("Mia", settings.getNickname());
        assertEquals("女", settings.getSex());

        // the cartoon avatar is made next
        assertEquals(RegisterAvatarActivity.class.getName(), avatarIntent.getComponent().getClassName());
        RegisterAvatarActivity avatar = AppTestSupport.launch(RegisterAvatarActivity.class, avatarIntent);
        // she picks a head part the random pick did not choose by what its cell shows, then on the 身体 page a body, on the 背景 page a colour
        int head = pickPart(avatar.findViewById(IdRes2.recycler_view), IdRes2.selectedMark, "头部");
        int body = pickPart(page(avatar, 1, IdRes2.recycler_view), IdRes2.selectedMark, "身体");
        int colour = pickPart(page(avatar, 4, IdRes2.color_recycler), IdRes2.container, "背景");
        AppTestSupport.idle(500);
        AppTestSupport.tap(avatar.findViewById(IdRes2.iv_submit));
        LoginScreen.waitFor(avatar::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(avatar).getResultCode());
        String url = ((Map<String, JSONObject>) server.state().get("social.cartoon")).get(String.valueOf(u.userId)).getString("url");
        Map<String, byte[]> objects = (Map<String, byte[]>) server.state().get("oss.objects");
        String stored = objects.keySet().stream().filter(url::endsWith).findFirst().orElse(null);
        assertTrue("avatar image " + url + " stored in the OSS bucket", stored != null && objects.get(stored).length > 0);
        assertEquals(url, UserPrefs.getCartoonIcon(avatar));
        JSONObject config = ((Map<String, JSONObject>) server.state().get("social.cartoon")).get(String.valueOf(u.userId)).getJSONObject("config");
        assertEquals("the head she picked", 1004 + head, config.getIntValue("head")); // her heads: 1004-1006
        assertEquals("the body she picked", 2004 + body, config.getIntValue("body")); // her bodies: 2004-2006
        int[] bgs = {R.color.avatar_bg_1, R.color.avatar_bg_2, R.color.avatar_bg_3, R.color.avatar_bg_4};
        assertEquals("the colour she picked", Integer.toHexString(avatar.getColor(bgs[colour])).substring(2), config.getString("bg"));
        // the stored picture shows her body, drawn in its part's colour, and her colour around it
        Bitmap picture = BitmapFactory.decodeByteArray(objects.get(stored), 0, objects.get(stored).length);
        Bitmap part = BitmapFactory.decodeResource(avatar.getResources(), new int[]{R.drawable.avatar_body_4, R.drawable.avatar_body_5, R.drawable.avatar_body_6}[body]);
        assertTrue("her body in the picture", shows(picture, part.getPixel(part.getWidth() / 2, part.getHeight() - 1)));
        assertTrue("her colour in the picture", shows(picture, avatar.getColor(bgs[colour])));

        // her dating field, then the contacts page: its title and each switch's word read on its card; she turns on 屏蔽通讯录好友 and saves
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        // on the dating-fields page each tile's picture shows (its spinner gone), and the tile she taps, Music, is drawn chosen
        FriendFieldActivity fields = AppTestSupport.launch(FriendFieldActivity.class, SocialTestSupport.started(FriendFieldActivity.class));
        ViewGroup tiles = fields.findViewById(ViewIds.friend_field_list);
        AppTestSupport.waitFor(() -> picturesShown(tiles));
        assertTrue("each field's picture shows, its spinner gone", picturesShown(tiles));
        Bitmap unchosen = drawnTile(tiles, "Music");
        AppTestSupport.tap(Certification.find(tiles, "Music"));
        AppTestSupport.waitFor(() -> picturesShown(tiles) && changed(unchosen, drawnTile(tiles, "Music")) > 0);
        int changed = changed(unchosen, drawnTile(tiles, "Music"));
        assertTrue("Music drawn chosen: " + changed + " px of its tile changed", changed > unchosen.getWidth() * unchosen.getHeight() / 10);
        ContractSettingActivity contacts = LoginScreen.datingField(fields);
        View card = contacts.findViewById(IdRes2.content_panel);
        AppTestSupport.waitFor(() -> card.getTranslationY() == 0); // the card has slid up
        assertEquals(contacts.getString(R.string.contacts_setting_title), AppTestSupport.read(contacts.findViewById(IdRes2.title_text)));
        for (int word : new int[]{R.string.contacts_setting_shield, R.string.contacts_setting_common}) {
            assertEquals(contacts.getString(word), AppTestSupport.read((TextView) Certification.find(card, contacts.getString(word))));
        }
        AppTestSupport.tap(contacts.findViewById(IdRes2.shield_address_switch));
        LoginScreen.waitFor(() -> UserPrefs.isContactState(contacts));
        AppTestSupport.tap(Certification.find(contacts.findViewById(IdRes2.save_button), contacts.getString(R.string.save)));
        LoginScreen.waitFor(() -> ((Map<String, JSONObject>) server.state().getOrDefault("social.intercalate", new java.util.HashMap<>())).containsKey(String.valueOf(u.userId))
                && ((Map<String, JSONObject>) server.state().get("social.intercalate")).get(String.valueOf(u.userId)).getBooleanValue("shield_address"));
        assertTrue("屏蔽通讯录好友 saved", ((Map<String, JSONObject>) server.state().get("social.intercalate")).get(String.valueOf(u.userId)).getBooleanValue("shield_address"));
        LoginScreen.waitFor(contacts::isFinishing);

        // opening the social centre brings the cartoon avatar down to the device
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SocialLaunchHelper.openSocialCenter(host, null);
        File local = new File(ResourceManager.getInstance().cartoonAvatarPath, AbsDownloadMgr.GetFileName(url));
        LoginScreen.waitFor(() -> local.length() == objects.get(stored).length);
        assertEquals("cartoon avatar downloaded", objects.get(stored).length, local.length());
    }

    /** She taps the tab: its page slides in as the screen draws (README); the list of that id on it. */
    private static ViewGroup page(Activity avatar, int tab, int list) {
        AppTestSupport.tap(((ViewGroup) ((TabLayout) avatar.findViewById(IdRes2.tab_layout)).getChildAt(0)).getChildAt(tab));
        ViewPager pager = avatar.findViewById(IdRes2.view_pager);
        for (int i = 0; i < 30 && pager.getScrollX() != tab * pager.getWidth(); i++) AppTestSupport.frame(avatar);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i).findViewById(list);
        }
        throw new AssertionError("page " + tab + " not shown");
    }

    /** The field's tiles show their pictures: no spinner shows on any. */
    private static boolean picturesShown(ViewGroup tiles) {
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (tiles.getChildAt(i).findViewById(ViewIds.friend_domain_progress).isShown()) return false;
        }
        return tiles.getChildCount() > 0;
    }

    /** The picture box of the field's tile (found by its word), as the screen shows it. */
    private static Bitmap drawnTile(ViewGroup tiles, String field) {
        View tile = ((View) Certification.find(tiles, field).getParent()).findViewById(ViewIds.friend_domain_select_layout);
        int[] at = new int[2];
        tile.getLocationOnScreen(at);
        return Bitmap.createBitmap(AppTestSupport.screen(), at[0], at[1], tile.getWidth(), tile.getHeight());
    }

    /** The pixels that differ clearly between two drawings of the same box. */
    private static int changed(Bitmap a, Bitmap b) {
        int n = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q)) > 60) n++;
            }
        }
        return n;
    }

    /** Some of the picture's pixels are of that colour (as its JPEG keeps it). */
    private static boolean shows(Bitmap picture, int colour) {
        int n = 0;
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                int p = picture.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour)) + Math.abs(Color.blue(p) - Color.blue(colour)) < 24) n++;
            }
        }
        return n > picture.getWidth() * picture.getHeight() / 50;
    }

    /** She taps the first cell whose mark doesn't show it chosen, by its word (the part or 背景 and its place, 头部2): its place in the list. */
    private static int pickPart(ViewGroup list, int mark, String part) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (item.findViewById(mark) != null && !item.findViewById(mark).isShown()) {
                String word = AppTestSupport.read(item.findViewById(IdRes2.avatar_part_word));
                assertTrue(word + " is a " + part, word.startsWith(part));
                AppTestSupport.tap(item.findViewById(IdRes2.avatar_part_word));
                return Integer.parseInt(word.substring(part.length())) - 1;
            }
        }
        throw new AssertionError("no " + part + " to choose in " + list);
    }
}
