package com.elnenor.socialitylib.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.elnenor.certify.Certification;
import com.elnenor.datingwalletlib.WalletScreens;
import com.elnenor.datingwalletlib.buds.activity.FlowerBudsRechargingActivity;
import com.elnenor.datingwalletlib.buds.customview.FlowerCheckbox;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.camera21.SocialSignIn;
import com.elnenor.socialitylib.SocialTestSupport;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.appointment.ChooseMatchModelActivity;
import com.elnenor.socialitylib.mineedit.EditEmotionDialogView;
import com.elnenor.socialitylib.mineedit.EditMutiCheckActivity;
import com.elnenor.socialitylib.mineedit.MineEditNewActivity;
import com.elnenor.socialitylib.ui.widget.DialogIdentifyView;
import com.elnenor.socialitylib.ui.widget.SayHiDialogView;
import com.elnenor.socialitylib.ui.widget.cardgroupview.CardItemView;
import com.elnenor.socialitylib.chat.friendscall.FriendsCallTest;
import com.elnenor.socialitylib.photopicker.PhotoPickerActivity;
import com.elnenor.socialitylib.ui.widget.ContinueView;
import com.elnenor.album.sites.AlbumBrowseTest;
import com.elnenor.socialitylib.mqttchat.ChatMessageFactory;
import com.imsdk.mqtt.entity.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.dialog.UserPrefs;
import app.im.chat.ChatManager;
import app.res.IdRes2;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;
import stubs.server.ImEndpoints;
import stubs.server.WalletEndpoints;

/**
 * Job 37: Bob, a match of Alice's, writes to her; Alice opens the chat from her chat list and reads
 * his text, answers, and the answer reaches Bob's IM mailbox; so do a sticker from the sticker page (drawn as its picture in
 * both their rows), her voice, her photo and her
 * gifts (bought with buds she recharges from the chat), and his photo shows in her chat; the chat opened
 * again lists hers with his. A say-hi from the date cards opens a chat under the date-mode member's card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Certification.JpegCamera.class, LoginScreen.GenuineWeChat.class})
public class ChatTest {
    /**
     * Two members match on their cards: b signs in and likes a on the match tab, logs out; a signs in and likes b, which
     * opens the match page; a logs out.
     */
    public static void matched(BackendServer server, AccountEndpoints.User a, String aPassword, AccountEndpoints.User b, String bPassword) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginScreen.signIn(b.phone, bPassword);
        assertNull("a like alone makes no match", FriendsCallTest.likeOnCards(server, b, a));
        LoginScreen.logOut(app);
        LoginScreen.signIn(a.phone, aPassword);
        assertNotNull("the mutual like opens the match page", FriendsCallTest.likeOnCards(server, a, b));
        LoginScreen.logOut(app);
    }

    /** The other user's phone sends a message through the IM service, as his app's ChatManager words it. */
    @SuppressWarnings("unchecked")
    public static void send(BackendServer server, AccountEndpoints.User from, AccountEndpoints.User to, ChatMessage msg) throws Exception {
        msg.timestamp = System.currentTimeMillis() / 1000;
        String sig = ((Map<String, String>) server.state().computeIfAbsent("social.usersig",
                k -> new ConcurrentHashMap<String, String>())).computeIfAbsent("" + from.userId, k -> "sig-" + from.userId);
        JSONObject elem = new JSONObject();
        elem.put("data", Base64.getEncoder().encodeToString(ChatManager.buildMessageJson(msg).getBytes(StandardCharsets.UTF_8)));
        JSONObject body = new JSONObject();
        body.put("from", "" + from.userId);
        body.put("sig", sig);
        body.put("to", "" + to.userId);
        body.put("id", System.nanoTime());
        body.put("time", msg.timestamp);
        body.put("elems", new JSONArray().fluentAdd(elem));
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/im/send").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** The texts of the messages in a user's mailbox at the backend. */
    public static List<String> mailbox(BackendServer server, String userId) {
        List<String> out = new ArrayList<>();
        List<JSONObject> box = ImEndpoints.mailbox(server, userId);
        synchronized (box) { // the stand-in adds under this lock while the test reads
            for (JSONObject m : box) {
                for (Object e : m.getJSONArray("elems")) {
                    out.add(new String(Base64.getDecoder().decode(((JSONObject) e).getString("data")), StandardCharsets.UTF_8));
                }
            }
        }
        return out;
    }

    /** The chat list's row (below its header) that shows the text. */
    static View row(RecyclerView list, String text) {
        for (int i = 1; i < list.getChildCount(); i++) {
            if (SocialSignIn.text(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    /** The page's own view of the id (the message list's info header repeats some ids). */
    public static View own(View v, int id) {
        if (v.getId() == id) return v;
        if (!(v instanceof ViewGroup) || v.getId() == IdRes2.message_list) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = own(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** On the social home the user opens the chats tab and taps the row of the named match. */
    public static Intent openChatWith(AppointmentActivity home, String name) throws Exception {
        AppTestSupport.tap(home.findViewById(R.id.social_tab_chats));
        AppTestSupport.idle(500);
        RecyclerView matches = home.getSupportFragmentManager().findFragmentByTag("tab_match_list").getView().findViewById(R.id.message_delete_list);
        Intent chat = null;
        for (int tap = 0; tap < 3 && chat == null; tap++) { // a tap as the list is refreshed finds its row unplaced and is lost: the user taps again
            SocialSignIn.await(name + " in the chat list", () -> {
                if (row(matches, name) != null) return true;
                matches.scrollBy(0, 100); // the user scrolls down to the row
                return false;
            });
            AppTestSupport.tap(SocialSignIn.text(row(matches, name), name)); // the finger on his name, in the row's swipe frame
            chat = SocialSignIn.lastStarted(home);
        }
        assertNotNull("no chat opened", chat);
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        return chat;
    }

    @Test
    public void readAndAnswerAMatch() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AccountEndpoints.User alice = LoginScreen.member(server, "13900370037", "secret37", "Alice", "女");
        AccountEndpoints.User bob = LoginScreen.member(server, "13900370038", null, "Bob", "男");
        matched(server, alice, "secret37", bob, "pass0038");
        // Bob recorded his voice introduction on his phone (as in MineEditTest): his profile carries it
        @SuppressWarnings("unchecked") JSONObject bobs = ((Map<String, JSONObject>) server.state().get("social.profiles")).get("" + bob.userId);
        bobs.put("voiceIntroduce", new JSONObject().fluentPut("voice_id", 1).fluentPut("voice_url", server.getBaseUrl().replaceAll("/+$", "") + "/ambient/1.wav"));
        AccountEndpoints.User carol = LoginScreen.member(server, "13900370039", null, "Carol", "女");
        // Carol's cards show Bob's atop Alice's, and a pass there leaves no card of Alice's: her match with Alice stays written into the stand-in
        @SuppressWarnings("unchecked")
        Map<String, java.util.Set<String>> matches = (Map<String, java.util.Set<String>>) server.state().get("social.matches");
        matches.computeIfAbsent("" + alice.userId, k -> ConcurrentHashMap.newKeySet()).add("" + carol.userId);
        matches.computeIfAbsent("" + carol.userId, k -> ConcurrentHashMap.newKeySet()).add("" + alice.userId);
        LoginScreen.signIn("13900370037", "secret37");
        AppointmentActivity home = SocialSignIn.startApp(new Intent(Intent.ACTION_MAIN));
        SocialSignIn.await("Alice's IM is connected", () -> !server.requests("/im/pull").isEmpty());

        send(server, bob, alice, ChatMessageFactory.createTextMessage("" + bob.userId, "" + alice.userId, "hi Alice", false, 0));
        IMChatActivity chat = AppTestSupport.launch(IMChatActivity.class, openChatWith(home, "Bob"));
        View screen = chat.getWindow().getDecorView();
        SocialSignIn.await("Bob's text in the chat", () -> SocialSignIn.text(screen, "hi Alice") != null);
        // his card atop the chat (a match of the friend cards) shows the dating field he saved on his profile screen
        SocialSignIn.await("Bob's dating field on his card", () -> {
            if (SocialSignIn.text(own(screen, IdRes2.message_list), "Travel") != null) return true;
            own(screen, IdRes2.message_list).scrollBy(0, -100); // the user scrolls up to the card
            return false;
        });
        // his voice introduction: the play under his avatar (its word 播放) opens its wave; a second tap closes it
        View his = own(screen, IdRes2.message_list).findViewById(IdRes2.iv_voice_play), wave = own(screen, IdRes2.message_list).findViewById(IdRes2.wave_play_view);
        AppTestSupport.tap(his);
        SocialSignIn.await("his voice's wave", wave::isShown);
        AppTestSupport.tap(his);
        SocialSignIn.await("the wave closed", () -> !wave.isShown());
        // she has not recharged yet: the chat offers the first recharge at the products' best discount
        SocialSignIn.await("the first-recharge offer", () -> "首次充值9折优惠，节省10%".equals(((android.widget.TextView) chat.findViewById(IdRes2.countdown_text)).getText().toString()));

        // the header's help (帮助) explains the chat in a popup; a tap on the popup closes it
        AppTestSupport.tap(own(screen, IdRes2.emoji_button));
        PopupWindow[] help = new PopupWindow[1];
        SocialSignIn.await("the chat's help", () -> (help[0] = shadowOf(chat.getApplication()).getLatestPopupWindow()) != null && help[0].isShowing()
                && help[0].getContentView().findViewById(R.id.chat_explain_text) != null);
        AppTestSupport.tap(help[0].getContentView());
        SocialSignIn.await("the help closed", () -> !help[0].isShowing());

        EditText input = (EditText) own(screen, IdRes2.input_edit_text);
        input.setText("hello Bob");
        View send = own(screen, IdRes2.count_text);
        for (int i = 0; i < 20 && mailbox(server, "" + bob.userId).stream().noneMatch(s -> s.contains("hello Bob")); i++) {
            if (input.getText().length() > 0) AppTestSupport.tap(send); // a first tap may only load the user's data: the user taps again
            Thread.sleep(100);
            AppTestSupport.idle(300);
        }
        SocialSignIn.await("Bob's mailbox holds the answer", () -> mailbox(server, "" + bob.userId).stream().anyMatch(s -> s.contains("hello Bob")));
        SocialSignIn.await("the answer in the chat", () -> SocialSignIn.text(screen, "hello Bob") != null);

        // a sticker: the sticker entry opens the sticker page, whose first sticker goes into her text as its picture; sent, it
        // reaches Bob, and the chat rows draw it as that picture, hers and his when he sends the same back
        AppTestSupport.tap(openStickers(screen));
        String code = input.getText().toString();
        assertEquals("the sticker's picture in her text", 1, input.getText().getSpans(0, code.length(), android.text.style.ImageSpan.class).length);
        AppTestSupport.tap(send);
        SocialSignIn.await("Bob's mailbox holds the sticker", () -> mailbox(server, "" + bob.userId).stream().anyMatch(s -> s.contains(code)));
        chat.onBackPressed(); // the phone's back key closes the sticker page: she reads her chat
        assertTrue("the sticker page closed", !own(screen, IdRes2.emotion_panel).isShown());
        RecyclerView list = (RecyclerView) own(screen, IdRes2.message_list);
        SocialSignIn.await("the sticker's picture in her chat", () -> {
            list.scrollBy(0, list.computeVerticalScrollRange()); // the user scrolls down to the newest
            return pictures(list, code) == 1;
        });
        send(server, bob, alice, ChatMessageFactory.createTextMessage("" + bob.userId, "" + alice.userId, sent(server, bob, "text").getJSONObject("items").getString("txt_content"), false, 0));
        SocialSignIn.await("his sticker's picture in her chat", () -> {
            list.scrollBy(0, list.computeVerticalScrollRange());
            return pictures(list, code) == 2;
        });

        // a voice message: she switches to voice, reads the record key's word, holds it a while and lets go; it is uploaded and reaches Bob
        shadowOf(chat.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        AppTestSupport.tap(own(screen, IdRes2.emoji_button2));
        AppTestSupport.idle(300);
        View hold = own(screen, IdRes2.audio_button);
        assertEquals("the record key's word", chat.getString(R.string.audioIdle), ((TextView) hold).getText().toString());
        long pressed = System.currentTimeMillis();
        AppTestSupport.hold(hold, 2500);
        long held = (System.currentTimeMillis() - pressed) / 1000;
        JSONObject voice = sent(server, bob, "sound");
        String soundUrl = voice.getJSONObject("items").getString("sound_url");
        assertTrue(soundUrl, soundUrl.startsWith("http"));
        // her row (the chat's own rows use the list's "received" layouts) reads what she recorded: the seconds she held
        SocialSignIn.await("her voice row", () -> rowText(list, R.id.rec_sound_duration) != null);
        String recorded = rowText(list, R.id.rec_sound_duration);
        int seconds = Integer.parseInt(recorded.substring(0, 2));
        assertTrue(recorded + " for a hold of " + held + " s", seconds >= 2 && seconds <= held);
        // the keyboard key, by its word, takes her back to typing: the text box again where the record key was
        AppTestSupport.tap(own(screen, IdRes2.add_more_icon));
        assertTrue("typing again", input.isShown() && !hold.isShown());
        // Bob answers with a voice (the one now uploaded): her chat shows it and fetches it as it arrives, and his row reads its length
        String soundPath = new URL(soundUrl).getPath();
        int fetched = server.requests(soundPath).size();
        send(server, bob, alice, ChatMessageFactory.createSoundMessage("" + bob.userId, "" + alice.userId, soundUrl, false, 0));
        SocialSignIn.await("Bob's voice row", () -> rowText(list, R.id.im_send_sound_text) != null);
        SocialSignIn.await("the voice fetched from the address Bob sent", () -> server.requests(soundPath).size() > fetched);
        SocialSignIn.await("Bob's voice row reads its length", () -> recorded.equals(rowText(list, R.id.im_send_sound_text)));
        // her tap plays the fetched file, with no fetch again (once the chat has scrolled down to the newest, as it does for each message)
        SocialSignIn.await("the chat down at the newest", () -> !list.canScrollVertically(1));
        View play = null;
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.im_send_sound_text) != null) play = list.getChildAt(i).findViewById(R.id.ll_send_sound_root);
        java.util.List<org.robolectric.shadows.util.DataSource> played = new java.util.concurrent.CopyOnWriteArrayList<>();
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> { played.add(source); return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0); });
        int fetchedOnce = server.requests(soundPath).size();
        AppTestSupport.tap(play);
        AppTestSupport.idle(500);
        assertTrue("her tap plays Bob's voice", !played.isEmpty());
        assertEquals("no fetch again", fetchedOnce, server.requests(soundPath).size());

        // her clip alone in her album (3 s; its frame here is the photo its file holds): chosen, its circle reads 已选; she closes the picker
        AlbumBrowseTest.Media.images.clear();
        File clip = new File(chat.getFilesDir(), "walk.mp4");
        java.nio.file.Files.write(clip.toPath(), com.elnenor.camera21.EditToolsTest.photo());
        android.media.MediaFormat format = android.media.MediaFormat.createVideoFormat("video/avc", 576, 1024);
        format.setLong(android.media.MediaFormat.KEY_DURATION, 3_000_000L);
        org.robolectric.shadows.ShadowMediaExtractor.addTrack(org.robolectric.shadows.util.DataSource.toDataSource(clip.getAbsolutePath()), format, new byte[0]);
        AlbumBrowseTest.Media.images.add(clip);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new AlbumBrowseTest.Media());
        AppTestSupport.tap(own(screen, IdRes2.photo_layout));
        AppTestSupport.idle(300);
        PhotoPickerActivity clips = AppTestSupport.launch(PhotoPickerActivity.class, shadowOf(chat).getNextStartedActivity());
        RecyclerView clipGrid = clips.findViewById(IdRes2.rvPhotos);
        SocialSignIn.await("her clip in the grid", () -> clipGrid.getChildCount() == 1
                && !(((ImageView) ((ViewGroup) clipGrid.getChildAt(0).findViewById(IdRes2.photoItem)).getChildAt(0)).getDrawable() instanceof ColorDrawable));
        ContinueView circle = SocialTestSupport.find(clipGrid.getChildAt(0), ContinueView.class);
        AppTestSupport.tap(circle);
        AppTestSupport.idle(300);
        AppTestSupport.read(circle.getTextView());
        assertEquals(chat.getString(R.string.picked), circle.getTextView().getHint().toString());
        AppTestSupport.tap(clips.findViewById(IdRes2.ivClose));
        assertTrue("the picker closed", clips.isFinishing());
        // a photo picked in her album with burn-after-reading on: the photo entry opens the picker, where she taps her photo's select
        // circle (its word 选 until it is chosen, then her pick's number), turns on 原图 and sends: it shows in her chat, reaches Bob burning
        AlbumBrowseTest.Media.images.clear();
        File burn = new File(chat.getFilesDir(), "burn.png");
        java.nio.file.Files.write(burn.toPath(), com.elnenor.camera21.EditToolsTest.photo()); // red and blue halves: each strip of it shows both
        AlbumBrowseTest.Media.images.add(burn);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new AlbumBrowseTest.Media());
        AppTestSupport.tap(own(screen, IdRes2.photo_layout));
        AppTestSupport.idle(300);
        Intent picker = shadowOf(chat).getNextStartedActivity();
        PhotoPickerActivity album = AppTestSupport.launch(PhotoPickerActivity.class, picker);
        RecyclerView grid = album.findViewById(IdRes2.rvPhotos);
        SocialSignIn.await("her photo in the grid", () -> grid.getChildCount() == 1
                && !(((ImageView) ((ViewGroup) grid.getChildAt(0).findViewById(IdRes2.photoItem)).getChildAt(0)).getDrawable() instanceof ColorDrawable));
        AppTestSupport.tap(SocialTestSupport.find(grid.getChildAt(0), ContinueView.class));
        AppTestSupport.idle(300);
        assertEquals("her pick's number in the circle", "1", SocialTestSupport.find(grid.getChildAt(0), ContinueView.class).getTextView().getText().toString());
        AppTestSupport.tap(album.findViewById(IdRes2.llOriginal));
        assertEquals("发送(1)", AppTestSupport.read(album.findViewById(IdRes2.tvSend)));
        AppTestSupport.tap(album.findViewById(IdRes2.tvSend));
        assertTrue("the picker closes", album.isFinishing());
        shadowOf(chat).receiveResult(picker, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        JSONObject photo = sent(server, bob, "image");
        assertTrue(photo.getString("extra"), JSONObject.parseObject(photo.getString("extra")).getBooleanValue("read_destroy"));
        // Bob answers with a photo (the one now uploaded): her chat takes it into a photo row
        ChatMessage back = ChatMessageFactory.createImageMessage("" + bob.userId, "" + alice.userId, null, null, false, false, 0);
        back.imgUrl = back.imgThumb = photo.getJSONObject("items").getString("img_url");
        send(server, bob, alice, back);
        List<android.widget.ImageView> covers = new ArrayList<>();
        // both show: hers from her file, Bob's fetched from the address he sent
        SocialSignIn.await("her photo shown in the chat", () -> !covers(list, covers).isEmpty() && covers.get(0).getDrawable() != null);
        // Bob's below it: the user scrolls down to the newest
        SocialSignIn.await("Bob's photo shown in the chat", () -> {
            list.scrollBy(0, list.computeVerticalScrollRange());
            return list.getChildAdapterPosition(list.getChildAt(list.getChildCount() - 1)) == list.getAdapter().getItemCount() - 1
                    && !covers(list, covers).isEmpty() && covers.get(covers.size() - 1).getDrawable() != null;
        });
        assertNull("no loading words under the drawn photos", SocialSignIn.text(list, "加载中"));

        // a gift: she opens the gift page, picks the Rose and sends it; with no buds the chat offers a recharge, where she buys 300
        AppTestSupport.tap(SocialSignIn.text(screen, "Gift"));
        // the shelf opened the first time: once the covers have come, the long-press tip shows over the second gift
        SocialSignIn.await("the gift shelf and its tip", () -> SocialSignIn.text(screen, "Rose") != null && shadowOf(chat.getApplication()).getLatestPopupWindow() != null
                && shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView().findViewById(IdRes2.giftsRecyclerView) != null);
        View shelfHeader = own(screen, IdRes2.gift_panel_layout2);
        SocialSignIn.await("the shelf's header slid in", () -> shelfHeader.getTranslationX() == 0 && shelfHeader.getAlpha() == 1);
        AppTestSupport.tap(SocialSignIn.text(screen, "Rose"));
        AppTestSupport.tap(SocialSignIn.text(screen, "Send"));
        PopupWindow[] ask = new PopupWindow[1];
        SocialSignIn.await("a recharge offered", () -> (ask[0] = shadowOf(chat.getApplication()).getLatestPopupWindow()) != null && SocialSignIn.text(ask[0].getContentView(), "立即充值") != null);
        AppTestSupport.tap(SocialSignIn.text(ask[0].getContentView(), "立即充值"));
        FlowerBudsRechargingActivity recharge = AppTestSupport.launch(FlowerBudsRechargingActivity.class, SocialSignIn.lastStarted(chat));
        WalletScreens.waitFor(() -> WalletScreens.text(recharge, "300 buds") != null);
        FlowerCheckbox box = WalletScreens.find((View) WalletScreens.text(recharge, "300 buds").getParent(), FlowerCheckbox.class);
        if (WalletScreens.text(recharge, "¥28.00元") == null) AppTestSupport.tap(box);
        WalletScreens.click(WalletScreens.text(recharge, "立即支付"));
        PayTask.setNextResult("9000", null, "paid");
        WalletScreens.click(WalletScreens.dialogText("支付宝支付"));
        SocialSignIn.await("buds bought", () -> WalletEndpoints.account(server, "" + alice.userId).buds == 300);
        recharge.finish();
        // back on the chat she sends the Rose: it reaches Bob (his chat's row reads the gift from extra) and costs her 10 buds
        SocialSignIn.await("her balance in the chat", () -> "300".equals(((android.widget.TextView) own(screen, IdRes2.badge_text_view)).getText().toString()));
        AppTestSupport.tap(SocialSignIn.text(screen, "Send"));
        JSONObject gift = sent(server, bob, "gift");
        assertEquals("Rose", JSONObject.parseObject(gift.getString("extra")).getString("gift_title"));
        assertEquals(290, WalletEndpoints.account(server, "" + alice.userId).buds);
        AppTestSupport.tap(SocialSignIn.text(screen, "Send")); // and another
        SocialSignIn.await("a second Rose costs 10 more", () -> WalletEndpoints.account(server, "" + alice.userId).buds == 280);
        SocialSignIn.await("her gift in the chat above the open shelf", () -> inList(chat, "送了Rose"));
        chat.onBackPressed(); // the phone's back key closes the shelf: she reads her chat
        replayGift(chat, "送了Rose"); // her Rose's picture shows in its row: her tap plays it again
        // her list keeps every message in the order it came: Bob's first text stays on top
        String order = "[text:hi Alice, text:hello Bob, text:" + code + ", text:" + code + ", sound, sound, image, image, gift, gift]";
        SocialSignIn.await("her list in order: " + order, () -> order.equals(order(chat)));
        SocialSignIn.await("Bob's first text at the top", () -> {
            if (SocialSignIn.text(screen, "hi Alice") != null) return true;
            list.scrollBy(0, -100); // the user scrolls up to her first row (a scroll lays the rows out itself)
            return false;
        });

        // she leaves the chat and opens it again: her messages, kept as she sent them, are listed with his in order
        chat.finish();
        IMChatActivity again = AppTestSupport.launch(IMChatActivity.class, openChatWith(home, "Bob"));
        SocialSignIn.await("her list again in order: " + order, () -> order.equals(order(again)));
        SocialSignIn.await("her answer shown again", () -> {
            if (SocialSignIn.text(again.getWindow().getDecorView(), "hello Bob") != null) return true;
            ((RecyclerView) own(again.getWindow().getDecorView(), IdRes2.message_list)).scrollBy(0, -100); // the user scrolls up to it
            return false;
        });
        assertEquals("her list again in order", order, order(again));
        // and after she signs in again
        again.finish();
        LoginScreen.logOut(RuntimeEnvironment.getApplication());
        LoginScreen.signIn("13900370037", "secret37");
        home = SocialSignIn.startApp(new Intent(Intent.ACTION_MAIN));
        IMChatActivity signedIn = AppTestSupport.launch(IMChatActivity.class, openChatWith(home, "Bob"));
        SocialSignIn.await("her list after signing in again: " + order, () -> order.equals(order(signedIn)));

        // her new match, Carol: the first message of that chat is a Rose
        signedIn.finish();
        IMChatActivity first = AppTestSupport.launch(IMChatActivity.class, openChatWith(home, "Carol"));
        View firstScreen = first.getWindow().getDecorView();
        RecyclerView firstList = (RecyclerView) own(firstScreen, IdRes2.message_list);
        SocialSignIn.await("Carol's card atop the chat", () -> firstList.findViewById(IdRes2.iv_avatar) != null); // she sees the page before she taps
        AppTestSupport.idle(1000); // the card slides down into place for a second
        AppTestSupport.tap(SocialSignIn.text(firstScreen, "Gift"));
        SocialSignIn.await("the gift shelf in a new chat", () -> SocialSignIn.text(firstScreen, "Rose") != null);
        AppTestSupport.tap(SocialSignIn.text(firstScreen, "Rose"));
        AppTestSupport.tap(SocialSignIn.text(firstScreen, "Send"));
        assertEquals("Rose", JSONObject.parseObject(sent(server, carol, "gift").getString("extra")).getString("gift_title"));
        SocialSignIn.await("the Rose costs 10", () -> WalletEndpoints.account(server, "" + alice.userId).buds == 270);
    }

    /**
     * Dan picks date mode and his emotion on his match-mode page, and his trade on his profile's trade page; Eve, VIP and in
     * date mode too, finds his card with his trade and says hi from her cards to him: the chat the say-hi opens shows his
     * date-mode card, with his emotion.
     */
    @Test
    public void sayHiOpensTheChatUnderHisDateCard() throws Exception {
        BackendServer server = AppTestSupport.backend();
        Application app = RuntimeEnvironment.getApplication();
        AccountEndpoints.User dan = LoginScreen.member(server, "13900370040", null, "Dan", "男");
        AccountEndpoints.User eve = LoginScreen.member(server, "13900370041", null, "Eve", "女");
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER); // the phone is in Shanghai
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
        LoginScreen.signIn(dan.phone, "pass0040");
        dateMode("恋爱中");
        // on his profile page (the me tab's edit) Dan picks his trade on the trade page, and saves
        AppointmentActivity mine = SocialTestSupport.openSocialHome(R.id.social_tab_mine);
        Intent[] edit = new Intent[1];
        for (int i = 0; i < 3 && edit[0] == null; i++) { // the first tap has the edit gate load his info: he taps again
            AppTestSupport.tap(mine.findViewById(IdRes2.mine_edit));
            SocialTestSupport.waitFor(() -> (edit[0] = SocialTestSupport.started(MineEditNewActivity.class)) != null);
        }
        MineEditNewActivity profile = AppTestSupport.launch(MineEditNewActivity.class, edit[0]);
        ViewGroup rows = (ViewGroup) ((ViewGroup) profile.findViewById(IdRes2.mineInfoView)).getChildAt(0); // his info's rows (its topic list holds rows of its own)
        for (int i = 0; i < rows.getChildCount(); i++) if (rows.getChildAt(i).getId() == IdRes2.rl_edit_jobs) AppTestSupport.tap(rows.getChildAt(i)); // the trade row
        ShadowActivity.IntentForResult tradePage = shadowOf(profile).getNextStartedActivityForResult();
        while (tradePage != null && !EditMutiCheckActivity.class.getName().equals(tradePage.intent.getComponent().getClassName())) tradePage = shadowOf(profile).getNextStartedActivityForResult();
        EditMutiCheckActivity trades = AppTestSupport.launch(EditMutiCheckActivity.class, tradePage.intent);
        SocialTestSupport.waitFor(() -> Certification.find(trades.getWindow().getDecorView(), "互联网") != null);
        Certification.clickText(trades.getWindow().getDecorView(), "互联网");
        shadowOf(profile).receiveResult(tradePage.intent, shadowOf(trades).getResultCode(), shadowOf(trades).getResultIntent());
        AppTestSupport.tap(profile.findViewById(IdRes2.save));
        SocialTestSupport.waitFor(profile::isFinishing);
        LoginScreen.logOut(app);
        LoginScreen.signIn(eve.phone, "pass0041");
        // Eve buys VIP (the 3-month plan, paid in WeChat) from her me tab, as in VipPurchaseTest: her say-hi shows on the cards
        SocialTestSupport.buyVip(server);
        dateMode("单身");

        // on her date cards she says hi to Dan (certifying when asked, going on past the first say-hi's tip): the chat opens
        Intent[] chat = new Intent[1];
        for (int i = 0; i < 8 && chat[0] == null; i++) {
            AppointmentActivity cards = SocialTestSupport.openSocialHome(R.id.social_tab_match);
            SocialTestSupport.waitFor(() -> SocialTestSupport.holding(cards.findViewById(R.id.card_group), CardItemView.class, "Dan") != null
                    && SocialTestSupport.holding(cards.findViewById(R.id.card_group), CardItemView.class, "Dan").findViewById(R.id.say_hi_button).isShown());
            assertNotNull("his trade on his card", SocialTestSupport.text(SocialTestSupport.holding(cards.findViewById(R.id.card_group), CardItemView.class, "Dan"), "互联网"));
            AppTestSupport.tap(SocialTestSupport.holding(cards.findViewById(R.id.card_group), CardItemView.class, "Dan").findViewById(R.id.say_hi_button));
            View[] shown = new View[1];
            SocialTestSupport.waitFor(() -> {
                PopupWindow popup = shadowOf(app).getLatestPopupWindow();
                shown[0] = popup != null && popup.isShowing() ? popup.getContentView() : null;
                if (shown[0] != null && SocialTestSupport.find(shown[0], SayHiDialogView.class) != null && SocialTestSupport.text(shown[0], "You can say hi") != null
                        && SocialTestSupport.text(shown[0], app.getString(R.string.ok)).getWidth() > 0) // once it is drawn
                    AppTestSupport.tap(SocialTestSupport.text(shown[0], app.getString(R.string.ok)));
                return shown[0] instanceof DialogIdentifyView || (chat[0] = SocialTestSupport.started(IMChatActivity.class)) != null;
            });
            if (shown[0] instanceof DialogIdentifyView) Certification.passFromDialog(cards);
        }
        assertNotNull("the say-hi opens the chat", chat[0]);
        View screen = AppTestSupport.launch(IMChatActivity.class, chat[0]).getWindow().getDecorView();
        SocialSignIn.await("Dan's emotion on his card atop the chat", () -> {
            if (SocialSignIn.text(own(screen, IdRes2.message_list), "恋爱中") != null) return true;
            own(screen, IdRes2.message_list).scrollBy(0, -100); // the user scrolls up to the card
            return false;
        });
    }

    /** The member signed in picks date mode on his match-mode page, and his emotion in the dialog it asks first; the home, which keeps date mode. */
    public static AppointmentActivity dateMode(String emotion) throws Exception {
        AppointmentActivity home = SocialTestSupport.openSocialHome(R.id.social_tab_match);
        SocialTestSupport.waitFor(() -> SocialTestSupport.holding(home.findViewById(R.id.card_group), CardItemView.class, "") != null); // the user waits for the cards
        AppTestSupport.tap(home.findViewById(R.id.match_entry));
        AppTestSupport.idle(300);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        while (pick != null && !ChooseMatchModelActivity.class.getName().equals(pick.intent.getComponent().getClassName())) pick = shadowOf(home).getNextStartedActivityForResult();
        ChooseMatchModelActivity modePage = AppTestSupport.launch(ChooseMatchModelActivity.class, pick.intent);
        AppTestSupport.tap(com.elnenor.socialitylib.appointment.MatchCardsTest.dateModeButton(modePage));
        PopupWindow[] asked = new PopupWindow[1];
        SocialTestSupport.waitFor(() -> (asked[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && asked[0].isShowing()
                && SocialTestSupport.find(asked[0].getContentView(), EditEmotionDialogView.class) != null && SocialTestSupport.text(asked[0].getContentView(), emotion) != null
                && SocialTestSupport.text(asked[0].getContentView(), emotion).getWidth() > 0); // the user waits for the dialog to draw
        View dialog = SocialTestSupport.find(asked[0].getContentView(), EditEmotionDialogView.class);
        AppTestSupport.tap(SocialTestSupport.text(dialog, emotion));
        AppTestSupport.tap(dialog.findViewById(R.id.tv_opposite_sex));
        AppTestSupport.tap(dialog.findViewById(R.id.btn_submit));
        SocialTestSupport.waitFor(modePage::isFinishing);
        shadowOf(home).receiveResult(pick.intent, shadowOf(modePage).getResultCode(), shadowOf(modePage).getResultIntent());
        SocialTestSupport.waitFor(() -> UserPrefs.getMatchMode(home) == 1);
        assertEquals("the home keeps date mode", 1, UserPrefs.getMatchMode(home));
        return home;
    }

    /**
     * The chat's message list shows the text whole within its bounds (above the gift shelf, where it is open); until it does,
     * the user scrolls: down to the newest, then up through the row that holds it.
     */
    public static boolean inList(IMChatActivity chat, String text) {
        RecyclerView list = (RecyclerView) own(chat.getWindow().getDecorView(), IdRes2.message_list);
        TextView shown = SocialSignIn.text(list, text);
        android.graphics.Rect seen = new android.graphics.Rect();
        if (shown != null && shown.getGlobalVisibleRect(seen) && seen.height() == shown.getHeight()) return true;
        if (shown == null) {
            list.scrollBy(0, list.computeVerticalScrollRange());
            return false;
        }
        int[] at = new int[2];
        int[] top = new int[2];
        shown.getLocationOnScreen(at);
        list.getLocationOnScreen(top);
        list.scrollBy(0, at[1] > top[1] ? list.getHeight() / 3 : -list.getHeight() / 3);
        return false;
    }

    /**
     * The user taps the picture of the gift row that reads the text, once it has come (judged as drawn) and no gift plays: the
     * gift plays again over the chat, on its dimmed layer, to its end; the chat still works after it (its sticker page opens).
     */
    public static void replayGift(IMChatActivity chat, String text) throws Exception {
        View screen = chat.getWindow().getDecorView();
        RecyclerView list = (RecyclerView) own(screen, IdRes2.message_list);
        SocialSignIn.await(text + " in the chat", () -> {
            if (SocialSignIn.text(list, text) != null) return inList(chat, text);
            list.scrollBy(0, -100); // the user scrolls up to it
            return false;
        });
        View picture = ((View) SocialSignIn.text(list, text).getParent()).findViewById(R.id.rl_item_root);
        SocialSignIn.await("its picture", () -> ((ImageView) picture.findViewById(R.id.gift_icon)).getDrawable() != null);
        View layer = chat.findViewById(IdRes2.camera_container);
        SocialSignIn.await("no gift playing", () -> !layer.isShown());
        AppTestSupport.tap(picture);
        SocialSignIn.await("the gift plays over the chat", () -> layer.isShown() && layer.getHeight() > 0 && layer.getBackground() instanceof android.graphics.drawable.ColorDrawable
                && ((android.graphics.drawable.ColorDrawable) layer.getBackground()).getColor() == 0x66000000);
        SocialSignIn.await("the gift played to its end", () -> !layer.isShown());
        openStickers(screen);
        chat.onBackPressed(); // the phone's back key closes it
        SocialSignIn.await("the sticker page closed", () -> !own(screen, IdRes2.emotion_panel).isShown());
    }

    /** The user taps the chat's sticker entry: the sticker page opens; returns its first sticker, once drawn. */
    static View openStickers(View screen) throws Exception {
        AppTestSupport.tap(own(screen, IdRes2.gift_icon));
        View[] sticker = new View[1];
        SocialSignIn.await("the sticker page", () -> (sticker[0] = own(screen, IdRes2.vp_emotionview_layout).findViewById(R.id.iv_emotion)) != null && sticker[0].isShown() && sticker[0].getWidth() > 0);
        return sticker[0];
    }

    /** The chat's messages, their types (and texts) top to bottom, the chat's own tips left out. */
    static String order(IMChatActivity chat) {
        List<String> out = new ArrayList<>();
        for (ChatMessage m : new ArrayList<>(chat.messages)) if (!"tips".equals(m.type)) out.add(m.type + ("text".equals(m.type) ? ":" + m.text : ""));
        return out.toString();
    }

    /** How many rows of the message list show the text drawn as a picture (an image span over it). */
    static int pictures(View v, String text) {
        int n = v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()) && ((TextView) v).getText() instanceof android.text.Spanned
                && ((android.text.Spanned) ((TextView) v).getText()).getSpans(0, text.length(), android.text.style.ImageSpan.class).length > 0 ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) n += pictures(((ViewGroup) v).getChildAt(i), text);
        return n;
    }

    /** The text of the first row view of the id in the message list, or null. */
    static String rowText(RecyclerView list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null && v.isShown()) return ((android.widget.TextView) v).getText().toString();
        }
        return null;
    }

    /** The message of the type that Bob's mailbox holds last, as the sender worded it (params.message). */
    static JSONObject sent(BackendServer server, AccountEndpoints.User to, String type) throws Exception {
        JSONObject[] found = new JSONObject[1];
        SocialSignIn.await("a " + type + " message in the mailbox", () -> {
            for (String m : mailbox(server, "" + to.userId)) {
                JSONObject msg = JSONObject.parseObject(m).getJSONObject("params").getJSONObject("message");
                if (type.equals(msg.getString("type"))) found[0] = msg;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The photo views of the message list's rows, top to bottom (cleared first). */
    public static List<android.widget.ImageView> covers(View v, List<android.widget.ImageView> out) {
        if (v instanceof RecyclerView) out.clear();
        if (v.getId() == R.id.image_cover) out.add((android.widget.ImageView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) covers(((ViewGroup) v).getChildAt(i), out);
        return out;
    }
}
