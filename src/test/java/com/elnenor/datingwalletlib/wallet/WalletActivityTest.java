package com.elnenor.datingwalletlib.wallet;

import static com.elnenor.datingwalletlib.WalletScreens.click;
import static com.elnenor.datingwalletlib.WalletScreens.dialogText;
import static com.elnenor.datingwalletlib.WalletScreens.find;
import static com.elnenor.datingwalletlib.WalletScreens.text;
import static com.elnenor.datingwalletlib.WalletScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.datingwalletlib.accountbill.activity.BillDetailActivity;
import com.elnenor.datingwalletlib.accountbill.activity.BillRecordActivity;
import com.elnenor.datingwalletlib.buds.activity.FlowerBudsRechargingActivity;
import com.elnenor.datingwalletlib.buds.customview.FlowerCheckbox;
import com.elnenor.datingwalletlib.coupon.views.CouponRecyclerView;
import com.elnenor.datingwalletlib.password.ConfirmCodeActivity;
import com.elnenor.datingwalletlib.password.customview.keyboard.PassWordKeyBoard;
import com.elnenor.datingwalletlib.password.customview.keyboard.PasswordEditText;
import com.elnenor.certify.Certification;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.socialitylib.SocialTestSupport;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.chat.ChatTest;
import com.elnenor.socialitylib.chat.IMChatActivity;
import com.elnenor.socialitylib.mine.MeTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.res.IdRes2;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;
import stubs.server.WalletEndpoints;

/**
 * Job 45: in the wallet (as the gift panel of her match's chat opens it) the user certifies with her real name, sets a
 * trade password with the SMS code the phone she signed up with gets, binds an Alipay account, withdraws part
 * of her balance and finds the withdrawal in her bills, whose row opens its detail; the withdraw
 * page then counts it among today's withdrawals; a coupon code she was given issues its coupon,
 * which the unused tab then lists; after a second code and her first paid recharge the coupon page
 * opened afresh lists all three, and sixteen days on counts their days down; she deletes the first-recharge
 * coupon from the unused tab, and the 15-day one from the expired tab; a member with none sees its
 * empty view, and the used and expired tabs' empty words.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Certification.JpegCamera.class)
public class WalletActivityTest {

    private static IMChatActivity chat;

    /** She goes back out of the pages (the back key), to the one beneath them. */
    private static void leave(Activity... pages) {
        for (Activity page : pages) page.finish();
        AppTestSupport.idle(500);
    }

    /** From her chat list she opens her match Li's chat, once it shows taps its gift entry, and taps the gift panel's header (her buds). */
    private static WalletActivity openWallet(AppointmentActivity home) throws Exception {
        chat = AppTestSupport.launch(IMChatActivity.class, ChatTest.openChatWith(home, "Li"));
        waitFor(() -> ChatTest.own(chat.getWindow().getDecorView(), IdRes2.message_list).findViewById(IdRes2.iv_avatar) != null); // his card atop the chat
        AppTestSupport.idle(1000); // the card slides down into place for a second
        AppTestSupport.tap((View) text(chat, "Gift").getParent());
        View header = chat.findViewById(IdRes2.action_bar_layout);
        waitFor(() -> header.isShown() && header.isEnabled());
        AppTestSupport.tap(header);
        Intent started = SocialTestSupport.started(WalletActivity.class);
        assertNotNull("the gift panel's header opens the wallet", started);
        return AppTestSupport.launch(WalletActivity.class, started);
    }


    /** Taps the digits on the password keyboard, the screen drawing after each: the box shows a dot for each digit typed. */
    private static void typePassword(PassWordKeyBoard keyBoard, String digits) {
        GridView grid = keyBoard.getGridView();
        View box = find(keyBoard.getRootView(), PasswordEditText.class);
        for (int typed = 1; typed <= digits.length(); typed++) {
            for (int i = 0; i < keyBoard.getValueList().size(); i++) {
                if (String.valueOf(digits.charAt(typed - 1)).equals(keyBoard.getValueList().get(i).get("keyName"))) AppTestSupport.tap(grid.getChildAt(i - grid.getFirstVisiblePosition()));
            }
            AppTestSupport.idle(200); // the key's click comes a moment after the finger lifts
            Bitmap screen = AppTestSupport.screen();
            if (typed < 6) assertEquals("dots seen after " + typed + " digits", typed, dots(screen, box)); // six make the entry, and the box empties
        }
    }

    /** The dots the box shows on the screen: the runs of pixels along its middle that stand out from its fill (its last cell's middle, empty until the sixth digit). */
    private static int dots(Bitmap screen, View box) {
        int[] at = new int[2];
        box.getLocationOnScreen(at);
        int y = at[1] + box.getHeight() / 2, fill = screen.getPixel(at[0] + box.getWidth() * 11 / 12, y), runs = 0;
        boolean in = false;
        for (int x = at[0]; x < at[0] + box.getWidth(); x++) {
            int c = screen.getPixel(x, y);
            boolean dot = Math.abs(Color.red(c) - Color.red(fill)) + Math.abs(Color.green(c) - Color.green(fill)) + Math.abs(Color.blue(c) - Color.blue(fill)) > 150;
            if (dot && !in) runs++;
            in = dot;
        }
        return runs;
    }

    /** She taps the coupon code box (its hint says what it takes), which puts the cursor there, and types the code as a keyboard does. */
    private static void typeCouponCode(Activity page, String code) {
        EditText box = page.findViewById(app.resources.ViewIds.couponCodeEdit);
        assertEquals("Enter a coupon code", String.valueOf(box.getHint()));
        AppTestSupport.tap(box);
        assertTrue("the tap puts the cursor in the box", box.isFocused());
        box.onCreateInputConnection(new EditorInfo()).commitText(code, 1);
    }

    @Test
    public void certifyPasswordAccountWithdrawAndBills() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AccountEndpoints.User zhang = LoginScreen.member(server, "13900003003", "secret45", "Zhang", "女");
        String userId = String.valueOf(zhang.userId);
        ChatTest.matched(server, zhang, "secret45", LoginScreen.member(server, "13900003004", null, "Li", "男"), "pass3004");
        // what the user's wallet already holds: earnings moved to her balance
        WalletEndpoints.Account account = WalletEndpoints.account(server, userId);
        account.balance = 50;

        AppointmentActivity home = MeTab.open("13900003003", "secret45", "Zhang");
        WalletActivity wallet = openWallet(home);
        waitFor(() -> text(wallet, "50.00") != null);
        assertNotNull("the balance shown", text(wallet, "50.00"));

        // settings: real-name certification
        AppTestSupport.tap(wallet.findViewById(app.resources.ViewIds.homeMenuLayout));
        AppTestSupport.idle(500);
        AppTestSupport.tap(dialogText("钱包设置"));
        waitFor(() -> text(wallet, "未认证") != null && wallet.findViewById(app.resources.ViewIds.loadingContainer) == null);
        click(text(wallet, "实名认证"));
        ((EditText) wallet.findViewById(app.resources.ViewIds.nameInput)).setText("张三");
        ((EditText) wallet.findViewById(app.resources.ViewIds.idNumberInput)).setText("11010519491231002X");
        click(text(wallet, "提交"));
        waitFor(() -> text(wallet, "已完成实名认证") != null);
        AppTestSupport.tap(wallet.findViewById(app.resources.ViewIds.backButton));
        // the settings page shows its answer (its loading view gone)
        waitFor(() -> text(wallet, "已认证") != null && wallet.findViewById(app.resources.ViewIds.loadingContainer) == null);
        assertNotNull("certified", text(wallet, "已认证"));

        // trade password: the SMS code to the bound phone, then six digits twice
        click(text(wallet, "支付密码"));
        waitFor(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        Intent codeIntent = shadowOf(wallet).getNextStartedActivity();
        assertEquals(ConfirmCodeActivity.class.getName(), codeIntent.getComponent().getClassName());
        ConfirmCodeActivity code = AppTestSupport.launch(ConfirmCodeActivity.class, codeIntent);
        assertNotNull("the code goes to the phone she signed up with", text(code, "Code to 139****3003"));
        click(text(code, "Send code"));
        waitFor(() -> account.smsCode != null);
        find(code.getWindow().getDecorView(), EditText.class).setText(account.smsCode);
        click(text(code, "Next"));
        waitFor(() -> find(code.getWindow().getDecorView(), PassWordKeyBoard.class) != null);
        PassWordKeyBoard keyBoard = find(code.getWindow().getDecorView(), PassWordKeyBoard.class);
        AppTestSupport.frame(code);
        typePassword(keyBoard, "135790");
        assertNotNull("asked again", text(code, "Enter it again"));
        // a slip the second time: the dialog says the two differ, and its Confirm starts the password over
        typePassword(keyBoard, "135780");
        waitFor(() -> dialogText("Confirm") != null && dialogText("Confirm").getHeight() > 0);
        assertEquals("您两次输入的密码不一致\n请重新设置", AppTestSupport.read(dialogText("您两次输入的密码不一致")));
        AppTestSupport.tap(dialogText("Confirm"));
        waitFor(() -> AppTestSupport.screen() != null && dialogText("Confirm") == null && text(code, "Set a trade password") != null);
        keyBoard = find(code.getWindow().getDecorView(), PassWordKeyBoard.class);
        typePassword(keyBoard, "135790");
        assertNotNull("asked again", text(code, "Enter it again"));
        typePassword(keyBoard, "135790");
        waitFor(() -> account.tradePassword != null);
        assertEquals("135790", account.tradePassword);

        // withdraw account: withdrawing with none, she is asked to bind one; the SMS code again, then the Alipay account and name
        AppTestSupport.tap(wallet.findViewById(app.resources.ViewIds.toolbarBack));
        waitFor(() -> wallet.findViewById(app.resources.ViewIds.homeMenuLayout) != null && text(wallet, "提现") != null); // back on the wallet home
        click(text(wallet, "提现"));
        waitFor(() -> wallet.findViewById(app.resources.ViewIds.withdrawLayout) != null && wallet.findViewById(app.resources.ViewIds.withdrawLayout).getWidth() > 0);
        Thread.sleep(1000); // the page takes one tap a second
        AppTestSupport.tap(wallet.findViewById(app.resources.ViewIds.withdrawLayout));
        waitFor(() -> dialogText("去绑定") != null && dialogText("去绑定").getHeight() > 0);
        AppTestSupport.tap(dialogText("去绑定"));
        waitFor(() -> AppTestSupport.screen() != null && dialogText("去绑定") == null); // the dialog slides away as the screen draws
        waitFor(() -> text(wallet, "获取验证码") != null);
        click(text(wallet, "获取验证码"));
        waitFor(() -> account.smsCode != null);
        ((EditText) wallet.findViewById(app.resources.ViewIds.codeInput)).setText(account.smsCode);
        click(text(wallet, "下一步"));
        waitFor(() -> wallet.findViewById(app.resources.ViewIds.accountInput) != null);
        ((EditText) wallet.findViewById(app.resources.ViewIds.accountInput)).setText("zhangsan@example.org");
        ((EditText) wallet.findViewById(app.resources.ViewIds.nameInput)).setText("张三");
        click(text(wallet, "提交"));
        waitFor(() -> account.withdrawAccount != null);
        assertEquals("zhangsan@example.org", account.withdrawAccount);

        // withdraw 20 from the balance, then the bills
        leave(wallet, chat);
        WalletActivity again = openWallet(home);
        waitFor(() -> text(again, "50.00") != null);
        int asked = server.requests("/services/wallet/withdrawAccount/find").size();
        click(text(again, "提现"));
        // the balance page looks up her withdraw account before its withdraw button leads on
        waitFor(() -> server.requests("/services/wallet/withdrawAccount/find").size() > asked && text(again, "50.00") != null);
        Thread.sleep(1000); // the page takes one tap a second
        AppTestSupport.idle(1000); // the account's answer, come meanwhile, is handled before she taps (the request counted above had arrived, not been answered)
        AppTestSupport.tap(again.findViewById(app.resources.ViewIds.withdrawLayout));
        waitFor(() -> text(again, "次提现机会") != null);
        // 80 is more than her balance: the notice says what she can withdraw, and its 我知道了 closes it
        ((EditText) again.findViewById(app.resources.ViewIds.input_money)).setText("80");
        Thread.sleep(1000); // the page takes one tap a second
        AppTestSupport.tap(again.findViewById(app.resources.ViewIds.withdraw_tv));
        waitFor(() -> dialogText("我知道了") != null && dialogText("我知道了").getHeight() > 0);
        assertEquals("当前可提现金额为50.00元\n请重新输入", AppTestSupport.read(dialogText("当前可提现金额")));
        AppTestSupport.tap(dialogText("我知道了"));
        waitFor(() -> AppTestSupport.screen() != null && dialogText("我知道了") == null);
        ((EditText) again.findViewById(app.resources.ViewIds.input_money)).setText("20");
        Thread.sleep(1000); // the page takes one tap a second
        AppTestSupport.tap(again.findViewById(app.resources.ViewIds.withdraw_tv));
        waitFor(() -> dialogText("确认") != null);
        click(dialogText("确认"));
        waitFor(() -> account.balance < 50);
        assertEquals(30, account.balance, 0.001);

        waitFor(() -> again.findViewById(app.resources.ViewIds.homeMenuLayout) != null && again.findViewById(app.resources.ViewIds.homeMenuLayout).getWidth() > 0); // back on the wallet home, laid out
        AppTestSupport.tap(again.findViewById(app.resources.ViewIds.homeMenuLayout));
        AppTestSupport.idle(500);
        AppTestSupport.tap(dialogText("账单"));
        Intent billIntent = shadowOf(again).getNextStartedActivity();
        assertEquals(BillRecordActivity.class.getName(), billIntent.getComponent().getClassName());
        BillRecordActivity bills = AppTestSupport.launch(BillRecordActivity.class, billIntent);
        waitFor(() -> text(bills, "提现到支付宝") != null);
        assertNotNull("the withdrawal in the bills", text(bills, "提现到支付宝"));
        assertNotNull("its amount", text(bills, "-20.00"));
        click(text(bills, "提现到支付宝"));
        Intent detailIntent = shadowOf(bills).getNextStartedActivity();
        assertEquals(BillDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        BillDetailActivity detail = AppTestSupport.launch(BillDetailActivity.class, detailIntent);
        waitFor(() -> text(detail, "提现成功") != null);
        assertNotNull("the row's detail", text(detail, "余额提现"));
        assertNotNull("its account", text(detail, "zhangsan@example.org"));

        // the withdraw page counts today's withdrawal
        int seen = server.requests("/services/wallet/withdrawAccount/find").size();
        leave(detail, bills);
        waitFor(() -> text(again, "提现") != null); // back on the wallet home
        click(text(again, "提现"));
        waitFor(() -> server.requests("/services/wallet/withdrawAccount/find").size() > seen);
        for (int tap = 0; tap < 10 && text(again, "次提现机会") == null; tap++) { // once the balance page shows, she taps until it leads on
            Thread.sleep(1000); // the page takes one tap a second
            if (again.findViewById(app.resources.ViewIds.withdrawLayout) != null) AppTestSupport.tap(again.findViewById(app.resources.ViewIds.withdrawLayout));
            AppTestSupport.idle(1000);
        }
        assertEquals("您今天还有2次提现机会", text(again, "次提现机会").getText().toString());

        // a coupon code she was given: the coupon page takes it and shows the coupon it issues
        leave(again, chat);
        WalletActivity coupons = openWallet(home);
        waitFor(() -> text(coupons, "优惠券") != null);
        click(text(coupons, "优惠券"));
        waitFor(() -> coupons.findViewById(app.resources.ViewIds.couponCodeEdit) != null);
        typeCouponCode(coupons, "WELCOME10");
        AppTestSupport.tap(coupons.findViewById(app.resources.ViewIds.convertButton));
        waitFor(() -> dialogText("恭喜您获得新人礼券优惠券") != null);
        assertNotNull("the code's coupon", dialogText("恭喜您获得新人礼券优惠券"));
        assertEquals("满50可用", dialogText("满50可用").getText().toString());
        // closed with its 确定, the unused tab lists the coupon with its name and amount off
        AppTestSupport.tap(dialogText("确定"));
        waitFor(() -> AppTestSupport.screen() != null && dialogText("确定") == null);
        waitFor(() -> text(coupons, "新人礼券") != null);
        TextView listed = text(coupons, "新人礼券");
        assertNotNull("the code's coupon on the unused tab", listed);
        assertEquals("10", ((TextView) ((View) listed.getParent()).findViewById(app.resources.ViewIds.valueText)).getText().toString());

        // a second code, then her first paid recharge (60 buds from her balance), which issues the first-recharge coupon
        typeCouponCode(coupons, "SPRING5");
        AppTestSupport.tap(coupons.findViewById(app.resources.ViewIds.convertButton));
        waitFor(() -> dialogText("恭喜您获得春季礼券优惠券") != null);
        AppTestSupport.tap(dialogText("确定"));
        waitFor(() -> AppTestSupport.screen() != null && dialogText("确定") == null);
        leave(coupons, chat);
        WalletActivity budsHome = openWallet(home);
        waitFor(() -> text(budsHome, "花蕾") != null);
        click(text(budsHome, "花蕾"));
        FlowerBudsRechargingActivity recharge = AppTestSupport.launch(FlowerBudsRechargingActivity.class, SocialTestSupport.started(FlowerBudsRechargingActivity.class));
        waitFor(() -> text(recharge, "60 buds") != null);
        assertEquals("the page's title shows", "购买花蕾", AppTestSupport.read(text(recharge, "购买花蕾")));
        AppTestSupport.tap(find((View) text(recharge, "60 buds").getParent(), FlowerCheckbox.class));
        AppTestSupport.idle(500);
        click(text(recharge, "立即支付"));
        waitFor(() -> dialogText("支付成功") != null);
        leave(recharge);
        AppTestSupport.tap(budsHome.findViewById(app.resources.ViewIds.homeBackButton)); // back on the wallet home, its 返回 leaves it
        assertTrue("the wallet closed", budsHome.isFinishing());

        // the coupon page opened afresh lists the three she holds
        leave(chat);
        WalletActivity fresh = openWallet(home);
        waitFor(() -> text(fresh, "优惠券") != null);
        click(text(fresh, "优惠券"));
        waitFor(() -> text(fresh, "新人礼券") != null);
        assertNotNull("the page opened afresh lists her coupons", text(fresh, "新人礼券"));
        assertListed(fresh, 0, "新人礼券", "10", "剩余30天");
        assertListed(fresh, 1, "春季礼券", "5", "剩余15天");
        assertListed(fresh, 2, "首充礼券", "5", "剩余30天");

        // sixteen days on, the coupon page opened afresh counts their days down; the spring coupon's 15 have run out
        WalletEndpoints.daysPass(server, userId, 16);
        leave(fresh, chat);
        WalletActivity later = openWallet(home);
        waitFor(() -> text(later, "优惠券") != null);
        click(text(later, "优惠券"));
        waitFor(() -> text(later, "新人礼券") != null);
        assertListed(later, 0, "新人礼券", "10", "剩余14天");
        assertListed(later, 1, "首充礼券", "5", "剩余14天");
        // she deletes the first-recharge coupon with its row's 删除 and the dialog's confirm: it leaves the unused tab and her coupons
        View firstRecharge = text(later, "首充礼券");
        while (!(firstRecharge.getParent() instanceof CouponRecyclerView)) firstRecharge = (View) firstRecharge.getParent();
        AppTestSupport.tap(firstRecharge.findViewById(app.resources.ViewIds.deleteButton));
        waitFor(() -> dialogText("取消") != null && dialogText("取消").getHeight() > 0);
        click(dialogText("取消")); // she thinks again: the coupon stays
        waitFor(() -> dialogText("取消") == null);
        assertNotNull("the coupon stays", text(later, "首充礼券"));
        AppTestSupport.tap(firstRecharge.findViewById(app.resources.ViewIds.deleteButton));
        waitFor(() -> dialogText("确定删除") != null && dialogText("确定删除").getHeight() > 0);
        AppTestSupport.tap(dialogText("确定删除"));
        waitFor(() -> text(later, "首充礼券") == null);
        assertNull("gone from the unused tab", text(later, "首充礼券"));
        assertListed(later, 0, "新人礼券", "10", "剩余14天");
        assertTrue("gone from her coupons", WalletEndpoints.account(server, userId).coupons.stream().noneMatch(c -> "首充礼券".equals(c.getString("couponName"))));
        assertTrue("the spring coupon on the expired tab", seenOnTab(later, "已过期", "春季礼券"));
        // she deletes it with its row's 删除 and the dialog's confirm: it leaves the expired tab and her coupons
        View expired = text(later, "春季礼券");
        while (!(expired.getParent() instanceof CouponRecyclerView)) expired = (View) expired.getParent();
        AppTestSupport.tap(expired.findViewById(app.resources.ViewIds.deleteButton));
        waitFor(() -> dialogText("确定删除") != null && dialogText("确定删除").getHeight() > 0);
        AppTestSupport.tap(dialogText("确定删除"));
        waitFor(() -> text(later, "您没有已过期的优惠券哦") != null);
        assertNotNull("the expired tab's empty words", text(later, "您没有已过期的优惠券哦"));
        assertNull("gone from the list", text(later, "春季礼券"));
        assertTrue("gone from her coupons", WalletEndpoints.account(server, userId).coupons.stream().noneMatch(c -> "春季礼券".equals(c.getString("couponName"))));
        assertEquals(1, WalletEndpoints.account(server, userId).coupons.size());
    }

    /** She scrolls the unused tab to the coupon at the position, whose row shows the name, amount off and days left. */
    private static void assertListed(Activity a, int position, String name, String amount, String daysLeft) {
        find(a.getWindow().getDecorView(), CouponRecyclerView.class).scrollToPosition(position);
        AppTestSupport.idle(500);
        assertNotNull(name + " listed", text(a, name));
        View row = (View) text(a, name).getParent();
        assertEquals(amount, ((TextView) row.findViewById(app.resources.ViewIds.valueText)).getText().toString());
        assertEquals(daysLeft, ((TextView) row.findViewById(app.resources.ViewIds.expiryText)).getText().toString());
    }

    @Test
    public void memberWithNoCouponSeesTheEmptyView() throws Exception {
        BackendServer server = AppTestSupport.backend();
        ChatTest.matched(server, LoginScreen.member(server, "13900003005", "secret45", "Wang", "女"), "secret45", LoginScreen.member(server, "13900003006", null, "Li", "男"), "pass3006");
        WalletActivity wallet = openWallet(MeTab.open("13900003005", "secret45", "Wang"));
        waitFor(() -> text(wallet, "优惠券") != null);
        click(text(wallet, "优惠券"));
        waitFor(() -> text(wallet, "您没有未使用的优惠券哦") != null);
        assertNotNull("the unused tab's empty view", text(wallet, "您没有未使用的优惠券哦"));
        // the used and expired tabs, each tapped, show their empty words on the screen
        assertTrue("the used tab's empty words", seenOnTab(wallet, "已使用", "您没有已使用的优惠券哦"));
        assertTrue("the expired tab's empty words", seenOnTab(wallet, "已过期", "您没有已过期的优惠券哦"));
    }

    /** She taps the tab and, as the pager slides to it (the screen drawing), waits for the words; true once seen on the screen, with a height. */
    private static boolean seenOnTab(Activity a, String tab, String words) throws Exception {
        click(text(a, tab));
        waitFor(() -> {
            AppTestSupport.frame(a);
            return text(a, words) != null && text(a, words).getGlobalVisibleRect(new Rect());
        });
        return text(a, words) != null && text(a, words).getHeight() > 0 && text(a, words).getGlobalVisibleRect(new Rect());
    }
}
