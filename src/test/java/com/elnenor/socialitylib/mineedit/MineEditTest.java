package com.elnenor.socialitylib.mineedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaFormat;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnenor.album.sites.AlbumBrowseTest;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.certify.Certification;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.audiorecord.AudioRecordActivity;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.friendfield.FriendFieldActivity;
import com.elnenor.socialitylib.mine.MeTab;
import com.elnenor.socialitylib.mine.view.MineTopView;
import com.elnenor.socialitylib.photopicker.PhotoPickerActivity;
import com.elnenor.socialitylib.publish.PublishTest;
import com.elnenor.socialitylib.toolspage.ImageClipAvtivity;
import com.elnenor.socialitylib.ui.widget.AvatarViewV3;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Map;

import app.dialog.ViewUtils;
import app.res.IdRes2;
import app.res.StringRes2;
import app.social.common.StringIds;
import social.app.core.ViewIds;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/**
 * Job 40: the me tab's edit button opens the overlay-permission screen for a member whose profile
 * is not complete yet, and my profile editor filled from the social API for a complete one; the
 * nickname row changes the nickname and save stores it, with the school searched twice (its page, left once by its back's
 * word before a change, reads 保存), the job, the
 * pet, the tag and two hot-chat topics picked on their pages and two photos picked in the album's grid; the me tab shows
 * the nickname after signing in again, and its edit her profile with the tag and the topics; the photo menus' 拍照 rows open the camera; the me tab's avatar opens the cartoon avatar page; its voice row records a voice
 * introduction that his profile then carries, and its menu deletes it; the dating-field page opens
 * with the fields he saved chosen.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the nickname first: its sign-up needs no one signed in, and the account settings (SettingStorage) are one per process
public class MineEditTest {
    @Test
    @SuppressWarnings("unchecked")
    public void editNicknameIsSaved() throws Exception {
        BackendServer server = AppTestSupport.backend();
        // Ona, her profile still without a picture and no overlay permission given: edit opens the system's overlay-permission screen
        LoginScreen.signUp("13900000041", "secret123");
        LoginScreen.profileInfo("Ona", "女"); // she leaves the cartoon avatar page that comes next
        LoginScreen.logOut(RuntimeEnvironment.getApplication());
        AppointmentActivity first = MeTab.open("13900000041", "secret123", "Ona");
        Intent[] overlay = new Intent[1];
        for (int attempt = 0; attempt < 3 && overlay[0] == null; attempt++) {
            AppTestSupport.tap(first.findViewById(IdRes2.mine_edit));
            LoginScreen.waitFor(() -> (overlay[0] = shadowOf(first).getNextStartedActivity()) != null);
        }
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay[0].getAction());
        assertEquals("package:" + first.getPackageName(), overlay[0].getDataString());

        AccountEndpoints.User me = LoginScreen.member(server, "13900000040", "secret123", "Mia", "女");
        String uid = String.valueOf(me.userId);
        AppointmentActivity home = MeTab.open("13900000040", "secret123", "Mia");

        MineEditNewActivity edit = AppTestSupport.launch(MineEditNewActivity.class, editPage(home));
        TextView nickname = edit.findViewById(IdRes2.nicknameText);
        assertEquals("Mia", nickname.getText().toString());

        EditNickNameActivity nick = open(edit, edit.findViewById(IdRes2.nicknameRow), EditNickNameActivity.class);
        EditText name = nick.findViewById(IdRes2.nameInput);
        name.setText("Maximiliana"); // eleven letters, one unit each of the eighteen
        assertEquals("a Latin name is not cut at half its length", "Maximiliana", name.getText().toString());
        name.setText("Neo");
        AppTestSupport.tap(nick.findViewById(IdRes2.confirmButton));
        back(edit, nick);
        assertEquals("Neo", nickname.getText().toString());

        // her signature, then her trade and her school, each from its row on the page
        View page = edit.getWindow().getDecorView();
        EditInputActivity signature = open(edit, edit.findViewById(IdRes2.signatureRow), EditInputActivity.class);
        ((EditText) signature.findViewById(IdRes2.input_edit)).setText("Hello there");
        AppTestSupport.tap(signature.findViewById(IdRes2.confirm_btn));
        back(edit, signature);
        assertEquals("Hello there", ((TextView) edit.findViewById(IdRes2.signatureText)).getText().toString());
        EditMutiCheckActivity trade = open(edit, (View) Certification.find(page, edit.getString(R.string.tradeTitle)).getParent(), EditMutiCheckActivity.class);
        LoginScreen.waitFor(() -> Certification.find(trade.getWindow().getDecorView(), "金融") != null);
        Certification.clickText(trade.getWindow().getDecorView(), "金融");
        back(edit, trade);
        assertEquals("金融", ((TextView) edit.findViewById(IdRes2.tv_trade)).getText().toString());
        // the school page before a change: its 保存 reads, not yet on; she leaves it by its back's word and comes again
        EditSchoolActivity look = open(edit, (View) Certification.find(page, edit.getString(R.string.schoolLabel)).getParent(), EditSchoolActivity.class);
        assertEquals(edit.getString(R.string.save), AppTestSupport.read(look.findViewById(IdRes2.tvRight)));
        AppTestSupport.tap(look.findViewById(IdRes2.ivBack));
        assertTrue("back leaves the page", look.isFinishing());
        EditSchoolActivity school = open(edit, (View) Certification.find(page, edit.getString(R.string.schoolLabel)).getParent(), EditSchoolActivity.class);
        View schools = school.getWindow().getDecorView();
        LoginScreen.waitFor(() -> { // she types until the list the page loads shows a school
            ((EditText) school.findViewById(IdRes2.etSearch)).setText("复旦");
            return Certification.find(schools, "复旦大学") != null;
        });
        ((EditText) school.findViewById(IdRes2.etSearch)).setText("浙江"); // then searches again, for her own
        LoginScreen.waitFor(() -> Certification.find(schools, "浙江大学") != null);
        Certification.clickText(schools, "浙江大学");
        AppTestSupport.tap(school.findViewById(IdRes2.tvRight));
        back(edit, school);
        assertEquals("浙江大学", ((TextView) edit.findViewById(IdRes2.tv_school)).getText().toString());
        TextView intendedRow = edit.findViewById(IdRes2.tv_intended_sex);
        assertEquals("no intended use chosen yet", edit.getString(R.string.purpose_suffix), intendedRow.getText().toString());
        EditMutiCheckActivity intended = open(edit, (View) Certification.find(page, edit.getString(R.string.intendedUseTitle)).getParent(), EditMutiCheckActivity.class);
        LoginScreen.waitFor(() -> Certification.find(intended.getWindow().getDecorView(), "交友") != null);
        Certification.clickText(intended.getWindow().getDecorView(), "交友");
        back(edit, intended);
        assertEquals("交友" + edit.getString(R.string.choiceSuffix), ((TextView) edit.findViewById(IdRes2.tv_intended_sex)).getText().toString());

        // her job, from the list the 职业 page loads
        EditMutiCheckActivity job = open(edit, (View) Certification.find(page, edit.getString(R.string.jobsTitle)).getParent(), EditMutiCheckActivity.class);
        LoginScreen.waitFor(() -> Certification.find(job.getWindow().getDecorView(), "设计师") != null);
        Certification.clickText(job.getWindow().getDecorView(), "设计师");
        back(edit, job);
        assertEquals("设计师", AppTestSupport.read(edit.findViewById(IdRes2.tv_jobs)));
        // the pet row, with no pets, asks for them and opens the pet page, which lists the pets: she picks 猫 and goes back
        TextView pets = edit.findViewById(IdRes2.petText);
        assertEquals(edit.getString(R.string.petHint), String.valueOf(pets.getHint()));
        EditHotChatActivity petPage = open(edit, edit.findViewById(IdRes2.petRow), EditHotChatActivity.class);
        assertNotNull("the pet page's title", Certification.find(petPage.getWindow().getDecorView(), edit.getString(R.string.petTitle)));
        LoginScreen.waitFor(() -> Certification.find(petPage.getWindow().getDecorView(), "猫") != null);
        AppTestSupport.tap((View) Certification.find(petPage.getWindow().getDecorView(), "猫").getParent());
        AppTestSupport.tap(petPage.findViewById(IdRes2.iv_back));
        back(edit, petPage);
        assertEquals("猫", AppTestSupport.read(pets));
        // her tags: the first category's row opens the tag page, where she picks 开朗 and saves
        EditTagsActivity tagPage = open(edit, (View) Certification.find(page, "个性").getParent(), EditTagsActivity.class);
        LoginScreen.waitFor(() -> Certification.find(tagPage.getWindow().getDecorView(), "开朗") != null);
        AppTestSupport.tap((View) Certification.find(tagPage.getWindow().getDecorView(), "开朗").getParent());
        AppTestSupport.tap(tagPage.findViewById(IdRes2.tvRight));
        back(edit, tagPage);
        assertEquals("开朗", AppTestSupport.read((TextView) Certification.find(page, "开朗")));
        // her hot-chat topics: the topic list (its word 热聊话题 while she has none) opens the topic page, where she picks two and goes back
        EditHotChatActivity topicPage = open(edit, edit.findViewById(IdRes2.ll_topic_list), EditHotChatActivity.class);
        LoginScreen.waitFor(() -> Certification.find(topicPage.getWindow().getDecorView(), "最近在追的剧") != null);
        for (String topic : TOPICS) AppTestSupport.tap((View) Certification.find(topicPage.getWindow().getDecorView(), topic).getParent());
        AppTestSupport.tap(topicPage.findViewById(IdRes2.iv_back));
        back(edit, topicPage);

        // two photos from her album: an empty slot's menu, its 从相册选择照片, a photo tapped in the album's grid, its crop confirmed
        AlbumBrowseTest.Media.images.clear();
        for (String photo : new String[]{"lake.jpg", "hill.jpg"}) AlbumBrowseTest.Media.images.add(new File(PublishTest.photo(photo, Color.rgb(40, 90, 200)).path));
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new AlbumBrowseTest.Media());
        AvatarViewV3 slots = edit.findViewById(IdRes2.avatarView);
        for (int n = 0; n < 2; n++) {
            AppTestSupport.tap((View) Certification.find(slotMenu(slots, n), edit.getString(R.string.pickImage)).getParent());
            PhotoPickerActivity picker = AppTestSupport.launch(PhotoPickerActivity.class, shadowOf(edit).getNextStartedActivity());
            RecyclerView grid = picker.findViewById(IdRes2.rvPhotos);
            int cell = n;
            LoginScreen.waitFor(() -> grid.getChildCount() == 2 && !(((ImageView) ((ViewGroup) grid.getChildAt(cell).findViewById(IdRes2.photoItem)).getChildAt(0)).getDrawable() instanceof ColorDrawable));
            for (int f = 0; f < 3; f++) AppTestSupport.frame(picker); // the photos fade in (Glide's cross-fade) as the screen draws, and Robolectric draws no frame
            AppTestSupport.tap(grid.getChildAt(n).findViewById(IdRes2.photoItem));
            Intent crop = shadowOf(picker).getNextStartedActivity();
            assertEquals(ImageClipAvtivity.class.getName(), crop.getComponent().getClassName());
            ImageClipAvtivity clip = AppTestSupport.launch(ImageClipAvtivity.class, crop);
            LoginScreen.waitFor(() -> !clip.findViewById(IdRes2.iv_loading).isShown());
            AppTestSupport.tap(clip.findViewById(IdRes2.tv_confirm));
            shadowOf(picker).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
            back(edit, picker);
            LoginScreen.waitFor(() -> slots.getImageList().size() == cell + 1 && slots.allUploaded());
            assertEquals("photos in her slots", n + 1, slots.getImageList().size());
        }
        // the next empty slot's menu: its 拍照 opens the camera
        AppTestSupport.tap((View) Certification.find(slotMenu(slots, 2), edit.getString(R.string.takePhoto)).getParent());
        Intent shot = shadowOf(edit).getNextStartedActivity();
        assertEquals(edit.getPackageName() + ".sociality.action.camera", shot.getAction());
        // the avatar's photo menu: its 拍照 row opens the camera for the avatar (job 14)
        AppTestSupport.tap(edit.findViewById(IdRes2.avatarImage));
        AppTestSupport.idle(500);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AppTestSupport.tap((View) Certification.find(menu, edit.getString(R.string.takePhoto)).getParent());
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(edit.getPackageName() + ".sociality.action.camera", camera.getAction());
        assertEquals("avatar", camera.getStringExtra("camera_entry"));

        AppTestSupport.tap(edit.findViewById(IdRes2.save));
        LoginScreen.waitFor(edit::isFinishing);
        assertTrue("saved and closed", edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JSONObject saved = ((Map<String, JSONObject>) server.state().get("social.profiles")).get(uid);
        assertEquals("Neo", saved.getString("nickname"));
        assertEquals("Hello there", saved.getString("signature"));
        assertEquals("金融", saved.getJSONObject("trade").getString("trade_name"));
        assertEquals("浙江大学", saved.getString("graduate_institutions"));
        assertEquals("交友", saved.getString("intended_use"));
        assertEquals("设计师", saved.getJSONObject("jobs").getString("jobs_name"));
        assertEquals("猫 (pet 1)", "[1]", saved.getJSONObject("userInfo").getJSONObject("pet_info").getString("common_pet_ids"));
        Map<String, byte[]> stored = (Map<String, byte[]>) server.state().get("oss.objects");
        assertEquals("both photos stored", 2, saved.getJSONArray("media").stream().filter(m -> ((JSONObject) m).getIntValue("is_icon") == 0
                && stored.keySet().stream().anyMatch(((JSONObject) m).getString("photo_url")::endsWith)).count());

        // signed in again, she reads her nickname on the me tab (the profile with her pets is read back)
        LoginScreen.logOut(RuntimeEnvironment.getApplication());
        AppointmentActivity again = MeTab.open("13900000040", "secret123", "Neo");
        assertEquals("Neo", AppTestSupport.read(again.findViewById(IdRes2.tv_nickname)));
        // her profile (the me tab's edit) shows the tag and the topics she saved, each on the window as she scrolls to it
        View profile = AppTestSupport.launch(MineEditNewActivity.class, editPage(again)).getWindow().getDecorView();
        for (String word : new String[]{"开朗", TOPICS[0], TOPICS[1]}) {
            LoginScreen.waitFor(() -> Certification.find(profile, word) != null);
            TextView shown = (TextView) Certification.find(profile, word);
            assertNotNull(word + " on her profile", shown);
            assertEquals(word, AppTestSupport.read(shown));
            shown.requestRectangleOnScreen(new Rect(0, 0, shown.getWidth(), shown.getHeight()), true);
            AppTestSupport.idle(300);
            int[] at = new int[2];
            shown.getLocationOnScreen(at);
            assertTrue(word + " lies on the window", at[0] >= 0 && at[1] >= 0 && at[0] + shown.getWidth() <= profile.getWidth() && at[1] + shown.getHeight() <= profile.getHeight());
        }
        assertEquals("标签", AppTestSupport.read(profile.findViewById(IdRes2.tv_tags_title))); // the sections' titles
        assertEquals("热聊话题", AppTestSupport.read(profile.findViewById(IdRes2.tv_topic_title)));
    }

    /** The me tab's edit opens my profile: the first tap has the edit gate load my info ("refreshing user data"); the user taps again. */
    private static Intent editPage(AppointmentActivity home) throws Exception {
        Intent next = null;
        for (int attempt = 0; attempt < 3 && next == null; attempt++) {
            AppTestSupport.tap(home.findViewById(IdRes2.mine_edit));
            Intent[] started = new Intent[1];
            LoginScreen.waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
            next = started[0];
        }
        assertNotNull("edit opens my profile", next);
        assertEquals(MineEditNewActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Two of the hot-chat topics the topic page offers. */
    private static final String[] TOPICS = {"周末去哪儿玩", "最近在追的剧"};

    /** The user touches the slot (its word 添加 under its placeholder): the menu it opens. */
    private static View slotMenu(AvatarViewV3 slots, int slot) {
        View item = slots.getChildAt(slot);
        TextView word = (TextView) Certification.find(item, item.getContext().getString(R.string.add));
        assertEquals(item.getContext().getString(R.string.add), AppTestSupport.read(word));
        item.requestRectangleOnScreen(new Rect(0, 0, item.getWidth(), item.getHeight()), true); // she scrolls the slot whole into sight
        AppTestSupport.idle(300);
        AppTestSupport.tap(item);
        AppTestSupport.idle(500);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The user taps a row of the edit page: the page it opens. */
    private static <T extends Activity> T open(Activity edit, View row, Class<T> page) {
        AppTestSupport.tap(row);
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(page.getName(), next.getComponent().getClassName());
        return AppTestSupport.launch(page, next);
    }

    /** The page closes with its answer, which the edit page takes. */
    private static void back(Activity edit, Activity page) {
        assertTrue(page.isFinishing());
        shadowOf(edit).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        AppTestSupport.idle(200);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void voiceIntroductionAndDatingFields() throws Exception {
        BackendServer server = AppTestSupport.backend();
        Application app = RuntimeEnvironment.getApplication();
        // Leo, made through the app: the dating-field page of his sign-up saved Travel
        AccountEndpoints.User me = LoginScreen.member(server, "13900000043", "secret123", "Leo", "男");
        Map<String, JSONObject> profiles = (Map<String, JSONObject>) server.state().get("social.profiles");
        String uid = String.valueOf(me.userId);
        AppointmentActivity home = MeTab.open("13900000043", "secret123", "Leo");
        View tab = home.getWindow().getDecorView();
        MineTopView top = (MineTopView) find(tab, MineTopView.class);
        while (shadowOf(home).getNextStartedActivity() != null) ; // what the app opened before

        // the avatar at the tab's top (its word 头像 on it) opens the cartoon avatar page
        Intent[] started = new Intent[1];
        AppTestSupport.tap(home.findViewById(IdRes2.mine_cartoon_avatar));
        LoginScreen.waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(RegisterAvatarActivity.class.getName(), started[0].getComponent().getClassName());
        // the voice row opens the recording page
        Certification.clickText(tab, "镇楼音，录一段声音会更吸引人哦");
        LoginScreen.waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(AudioRecordActivity.class.getName(), started[0].getComponent().getClassName());
        // the phone's media framework reads the take the recorder writes and its 44.1 kHz copy; this
        // host's extractor knows no file (README): the test hands it the take's audio track
        String takes = ViewUtils.getStorageRoot() + PathConfig.userRecordPath;
        MediaFormat take = MediaFormat.createAudioFormat("audio/raw", 44100, 1);
        take.setLong(MediaFormat.KEY_DURATION, 15_000_000L);
        for (String file : new String[]{"/recordAudioRecord.m4a", "/audioRecord.m4a"})
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(takes + file), take, new byte[4096]);
        AudioRecordActivity record = AppTestSupport.launch(AudioRecordActivity.class, started[0]);
        View page = record.getWindow().getDecorView();
        LoginScreen.waitFor(() -> Certification.find(page, record.getString(StringIds.holdToRecord)) != null);
        // he holds the record button over the hint, speaks for two seconds and lets go; the phone's
        // microphone gives its sound as it comes, this host's a whole buffer at once (README): the
        // test's microphone gives silence at the pace of speech
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInBytes * 1000L / (44100 * 2));
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInBytes;
            }
        });
        View hint = Certification.find(page, record.getString(StringIds.holdToRecord));
        View button = ((ViewGroup) hint.getParent()).getChildAt(((ViewGroup) hint.getParent()).indexOfChild(hint) - 1);
        AppTestSupport.hold(button, 2600);
        assertNotNull("the recorder counted 2 s", Certification.find(page, "02s/15s"));
        LoginScreen.waitFor(() -> Certification.find(page, record.getString(StringIds.confirm)) != null);
        Certification.clickText(page, record.getString(StringIds.confirm));
        LoginScreen.waitFor(record::isFinishing);
        assertTrue("the voice is saved and the page closes", record.isFinishing());
        shadowOf(home).receiveResult(started[0], shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        AppTestSupport.idle(500);
        JSONObject voice = profiles.get(uid).getJSONObject("voiceIntroduce");
        assertNotNull("his profile carries the voice", voice);
        assertTrue("the uploaded voice", voice.getString("voice_url").length() > 0);
        assertEquals(View.VISIBLE, top.audioLayout.getVisibility());

        // its menu deletes it, once confirmed
        AppTestSupport.tap(top.voiceArrowIcon);
        AppTestSupport.idle(300);
        Certification.clickText(shadowOf(app).getLatestPopupWindow().getContentView(), home.getString(StringRes2.voice_delete));
        AppTestSupport.idle(500);
        Certification.clickText(shadowOf(app).getLatestPopupWindow().getContentView(), home.getString(StringRes2.confirm));
        LoginScreen.waitFor(() -> top.voiceLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, top.voiceLayout.getVisibility());
        assertTrue("his profile no longer carries it", profiles.get(uid).get("voiceIntroduce") == null);

        // the dating-field row opens his fields with Travel chosen; he adds Music and saves
        Certification.clickText(tab, "我的交友引力");
        LoginScreen.waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        long lists = fieldLists(server);
        FriendFieldActivity fields = AppTestSupport.launch(FriendFieldActivity.class, started[0]);
        View list = fields.getWindow().getDecorView();
        // the page shows the list it kept from his sign-up at once, then the list it asks the server for, drawn anew with his fields
        // chosen (a pick made before it came is gone): he waits for that list
        LoginScreen.waitFor(() -> fieldLists(server) > lists && Certification.find(list, "Travel") != null && chosen(list, "Travel"));
        assertTrue("Travel, saved at sign-up, is chosen", chosen(list, "Travel"));
        assertTrue(!chosen(list, "Music"));
        Certification.clickText(list, "Music");
        AppTestSupport.tap(fields.findViewById(ViewIds.friend_field_submit));
        LoginScreen.waitFor(fields::isFinishing);
        assertEquals("[\"Travel\",\"Music\"]", JSON.toJSONString(profiles.get(uid).getJSONArray("dating_field").stream().map(f -> ((JSONObject) f).getString("dating_field_name")).toArray()));
    }

    /** How many times the server has been asked for the dating-field list. */
    private static long fieldLists(BackendServer server) {
        return server.requests().stream().filter(r -> String.valueOf(r.params.get("r")).endsWith("user/dating-field/list")).count();
    }

    /** Whether the field showing this name is marked chosen. */
    private static boolean chosen(View page, String name) {
        View v = Certification.find(page, name);
        while (v != null && v.findViewById(ViewIds.friend_domain_select_layout) == null) v = (View) v.getParent();
        return v != null && v.findViewById(ViewIds.friend_domain_select_layout).isSelected();
    }

    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }
}
