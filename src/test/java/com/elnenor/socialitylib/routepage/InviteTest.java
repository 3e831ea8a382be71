package com.elnenor.socialitylib.routepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.sociality.activity.SocialGateShareActivity;
import com.elnenor.socialitylib.SocialTestSupport;
import com.elnenor.socialitylib.bean.levelinfo.ShareInfo;
import com.elnenor.socialitylib.configure.PathConfig;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.elnenor.camera21.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import app.dialog.UrlRouter;
import app.dialog.ViewUtils;
import cn.garmevio.shareActivity.SinaRequestActivity;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/**
 * Job 47: a link to the invite page (pid 1000036) shows my invite count; copy link puts my invite
 * link on the clipboard, the WeChat button sends it to a WeChat chat, Moments to the WeChat
 * timeline and Weibo to Weibo; sharing my invite link to
 * QQ, which answers that it was shared, shows "分享成功", is reported to the backend and counts as
 * an invite, so the invite page then shows one more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginScreen.GenuineWeChat.class)
public class InviteTest {
    static InviteActivity openInvite() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UrlRouter.getInstance().handleUrl(from, "mrs://app?type=inner_app&pid=1000036");
        Intent next = SocialTestSupport.started(InviteActivity.class);
        assertNotNull("the link opened no invite page", next);
        InviteActivity invite = AppTestSupport.launch(InviteActivity.class, next);
        TextView count = invite.findViewById(R.id.invite_count);
        SocialTestSupport.waitFor(() -> count.getText().length() > 0);
        return invite;
    }

    @Test
    public void aSharedInviteIsReportedAndCounted() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AccountEndpoints.User me = SocialTestSupport.signUp("Dina", "女");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq"; // QQ is on this phone
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);

        InviteActivity invite = openInvite();
        assertEquals("0", ((TextView) invite.findViewById(R.id.invite_count)).getText().toString());
        String link = server.getBaseUrl() + "/share/invite?uid=" + me.userId;

        // copy link puts my invite link on the clipboard; the WeChat button sends it to a WeChat chat
        AppTestSupport.tap(invite.findViewById(R.id.invite_copy_link));
        AppTestSupport.launch(SocialGateShareActivity.class, shadowOf(invite).getNextStartedActivityForResult().intent);
        assertEquals("copied", link, String.valueOf(((ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE)).getText()));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x02})};
        wechat.applicationInfo = new ApplicationInfo(); // a WeChat that shares to Moments (its open SDK version)
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.TIMELINE_SUPPORTED_SDK_INT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        AppTestSupport.tap(invite.findViewById(R.id.invite_share_wechat));
        Intent toWeChat = viaWeChat(invite);
        assertNotNull("WeChat asked to share", toWeChat);
        assertEquals("my link to a WeChat chat", link + " " + SendMessageToWX.Req.WXSceneSession,
                toWeChat.getStringExtra("_wxwebpageobject_webpageUrl") + " " + toWeChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        // Moments sends my link to the WeChat timeline; Weibo, on the phone too, gets my link with the page's title
        AppTestSupport.tap(invite.findViewById(R.id.invite_share_moments));
        Intent toMoments = viaWeChat(invite);
        assertNotNull("WeChat asked to share to Moments", toMoments);
        assertEquals("my link to Moments", link + " " + SendMessageToWX.Req.WXSceneTimeline,
                toMoments.getStringExtra("_wxwebpageobject_webpageUrl") + " " + toMoments.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        AppTestSupport.tap(invite.findViewById(R.id.invite_share_weibo));
        Intent toGate = shadowOf(invite).getNextStartedActivityForResult().intent;
        SocialGateShareActivity weiboGate = AppTestSupport.launch(SocialGateShareActivity.class, toGate);
        ShadowActivity.IntentForResult toWeibo = shadowOf(weiboGate).getNextStartedActivityForResult();
        assertNotNull("Weibo asked to share", toWeibo);
        assertEquals(SinaRequestActivity.class.getName(), toWeibo.intent.getComponent().getClassName());
        assertEquals("my link to Weibo", link + " " + ((ShareInfo) toGate.getSerializableExtra("shareinfo")).share_title,
                toWeibo.intent.getStringExtra("link") + " " + toWeibo.intent.getStringExtra("link_title"));
        // this Weibo is too old to take shares (as if none were on the phone): the blog says so and the share page closes
        SinaRequestActivity noWeibo = AppTestSupport.launch(SinaRequestActivity.class, toWeibo.intent);
        assertEquals("还没有安装新浪微博客户端", ShadowToast.getTextOfLatestToast());
        shadowOf(weiboGate).receiveResult(toWeibo.intent, shadowOf(noWeibo).getResultCode(), shadowOf(noWeibo).getResultIntent());
        SocialTestSupport.waitFor(weiboGate::isFinishing);
        assertTrue("the share page closes when Weibo takes no share", weiboGate.isFinishing());

        AppTestSupport.tap(invite.findViewById(R.id.invite_share_qq));
        ShadowActivity.IntentForResult share = shadowOf(invite).getNextStartedActivityForResult();
        assertNotNull("share page started", share);
        assertEquals(SocialGateShareActivity.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(8001, share.requestCode);
        ShareInfo info = (ShareInfo) share.intent.getSerializableExtra("shareinfo");
        assertEquals(link, info.invite_page_url);
        // QQ takes the link and answers that it was shared
        Tencent.setNextShareAnswer(true);
        SocialGateShareActivity gate = AppTestSupport.launch(SocialGateShareActivity.class, share.intent);
        SocialTestSupport.waitFor(gate::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
        shadowOf(invite).receiveResult(share.intent, shadowOf(gate).getResultCode(), shadowOf(gate).getResultIntent());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        String mine = String.valueOf(me.userId);
        SocialTestSupport.waitFor(() -> invited(server, mine) != null);
        assertEquals("the backend counts the reported share", Integer.valueOf(1), invited(server, mine));

        SocialTestSupport.waitFor(invite::isFinishing);
        assertTrue("the invite page closes once the share is reported", invite.isFinishing());
        assertEquals("1", ((TextView) openInvite().findViewById(R.id.invite_count)).getText().toString());
    }

    /**
     * Weibo, on the phone, gets my invite link with the page's title and picture; a share that Weibo
     * answers as not sent or failed is not counted, one sent is.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWeiboShareCountsOnceSent() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AccountEndpoints.User me = SocialTestSupport.signUp("Erin", "女");
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        weibo.versionCode = 4000; // a Weibo that takes shares
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        File cache = new File(ViewUtils.getStorageRoot() + PathConfig.cachePath);
        int kept = cache.list().length;
        InviteActivity invite = openInvite();
        String mine = String.valueOf(me.userId);
        // the page keeps its picture for sharing as it shows; a user taps Weibo a moment later
        SocialTestSupport.waitFor(() -> cache.list().length > kept);
        int before = WbShareHandler.messages().size();
        assertEquals("not sent", Activity.RESULT_CANCELED, shareToWeibo(invite));
        WeiboMultiMessage got = WbShareHandler.messages().get(before);
        WebpageObject page = (WebpageObject) got.mediaObject;
        assertEquals("my link and the page's title", server.getBaseUrl() + "/share/invite?uid=" + mine + " Join me on the camera",
                page.actionUrl + " " + page.title);
        Bitmap thumb = BitmapFactory.decodeByteArray(page.thumbData, 0, page.thumbData.length);
        Bitmap picture = BitmapFactory.decodeByteArray(got.imageObject.imageData, 0, got.imageObject.imageData.length);
        assertEquals("a thumbnail 150 wide", 150, thumb.getWidth());
        assertTrue("the invite picture and its thumbnail", green(thumb) && green(picture));
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        assertNull("a share not sent is not counted", invited(server, mine));

        // Weibo fails to send the next one: the share page closes and the invite page says so
        WbShareHandler.setNextShareFailed();
        int toasts = ShadowToast.shownToastCount();
        assertEquals("failed", Activity.RESULT_CANCELED, shareToWeibo(invite));
        assertEquals("a tip", toasts + 1, ShadowToast.shownToastCount());
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        assertNull("a failed share is not counted", invited(server, mine));

        WbShareHandler.setNextShareAnswer(true);
        assertEquals("sent", Activity.RESULT_OK, shareToWeibo(invite));
        SocialTestSupport.waitFor(() -> invited(server, mine) != null);
        assertEquals("the sent share counts", Integer.valueOf(1), invited(server, mine));
    }

    /**
     * The share page, as the invite page starts it, asks WeChat, which comes to the front and, sent, answers the app's
     * WXEntryActivity; back from WeChat, the share page closes. Returns what WeChat was asked.
     */
    private static Intent viaWeChat(InviteActivity invite) {
        ActivityController<SocialGateShareActivity> gate = Robolectric.buildActivity(SocialGateShareActivity.class, shadowOf(invite).getNextStartedActivityForResult().intent).setup();
        AppTestSupport.idle(1000);
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        gate.pause().stop();
        SendMessageToWX.Resp sent = new SendMessageToWX.Resp();
        Bundle bundle = new Bundle();
        sent.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = invite.getPackageName();
        args.targetClassName = invite.getPackageName() + ".wxapi.WXEntryActivity";
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=";
        MMessageActV2.send(invite, args);
        AppTestSupport.launch(WXEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token"));
        gate.restart().start().resume();
        AppTestSupport.idle(500);
        assertTrue("back from WeChat, the share page closes", gate.get().isFinishing());
        return asked;
    }

    /** The invite picture's green (0x2E7D32) at the centre, give or take JPEG's rounding. */
    private static boolean green(Bitmap b) {
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Math.abs(Color.red(c) - 0x2E) < 8 && Math.abs(Color.green(c) - 0x7D) < 8 && Math.abs(Color.blue(c) - 0x32) < 8;
    }

    @SuppressWarnings("unchecked")
    private static Integer invited(BackendServer server, String uid) {
        Map<String, Integer> invited = (Map<String, Integer>) server.state().get("share.invited");
        return invited == null ? null : invited.get(uid);
    }

    /**
     * Taps Weibo on the invite page; its share page hands the share to the Weibo page, which waits for Weibo to come
     * back with its answer (a new intent, handed over as the host does), then answers the share page, and that the invite page.
     */
    private static int shareToWeibo(InviteActivity invite) throws Exception {
        AppTestSupport.tap(invite.findViewById(R.id.invite_share_weibo));
        Intent toGate = shadowOf(invite).getNextStartedActivityForResult().intent;
        SocialGateShareActivity gate = AppTestSupport.launch(SocialGateShareActivity.class, toGate);
        Intent toWeibo = shadowOf(gate).getNextStartedActivityForResult().intent;
        ActivityController<SinaRequestActivity> page = Robolectric.buildActivity(SinaRequestActivity.class, toWeibo).setup();
        SinaRequestActivity weibo = page.get();
        assertFalse("the Weibo page waits for Weibo's answer", weibo.isFinishing());
        page.newIntent(shadowOf(weibo).getNextStartedActivity());
        shadowOf(gate).receiveResult(toWeibo, shadowOf(weibo).getResultCode(), shadowOf(weibo).getResultIntent());
        SocialTestSupport.waitFor(gate::isFinishing);
        assertTrue("the share page hears Weibo's answer and closes", gate.isFinishing());
        shadowOf(invite).receiveResult(toGate, shadowOf(gate).getResultCode(), shadowOf(gate).getResultIntent());
        return shadowOf(gate).getResultCode();
    }
}
