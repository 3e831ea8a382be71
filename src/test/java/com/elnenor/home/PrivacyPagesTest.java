/*
 * Checks two routes to the privacy policy and the user agreement. First, the privacy dialog shown
 * when MainActivity starts must carry two clickable spans. Tapping each span by its text must
 * start the app's WebViewActivity with the matching URL; that page is launched, its loaded URL is
 * checked, and it is closed with its back label. Then the social settings are reached through a
 * camera21 link, and their third and fourth rows must open the social library's WebViewActivity
 * with the same two URLs. On both routes, index 0 is the policy and index 1 is the agreement.
 */
package com.elnenor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.view.View;
import android.widget.TextView;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.FirstRun;
import com.elnenor.camera21.SocialSignIn;
import com.elnenor.camera21.MainActivity;
import com.elnenor.camera21.R;
import com.elnenor.home.share.HomeConfig;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.res.IdRes2;
import stubs.server.BackendServer;

/** Job 2: read the privacy policy and user agreement, from the start dialog and from the social settings. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPagesTest {
    @Test
    public void privacyLinksOpenTheirPages() throws Exception {
        BackendServer server = new BackendServer(0).start();
        AppTestSupport.installSigned();
        MainActivity main = AppTestSupport.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));

        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog", privacy);
        TextView text = privacy.findViewById(R.id.privacy_agreement);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two spans, so the loop's indexes 0 and 1 both exist.
        assertEquals(2, links.length);
        Spanned said = (Spanned) text.getText();

        // the policy link, then the agreement link, each open the app's web page
        String[] urls = {HomeConfig.privacyUrl, HomeConfig.userAgreementUrl};
        for (int i = 0; i < 2; i++) {
            // The link is tapped by the text it covers, cut from the span's start to its end.
            AppTestSupport.tapLink(text, said.subSequence(said.getSpanStart(links[i]), said.getSpanEnd(links[i])).toString());
            Intent page = nextStarted();
            assertEquals(com.elnenor.webview.WebViewActivity.class.getName(), page.getComponent().getClassName());
            // The intent must carry the URL before launch; the next check confirms the WebView was
            // actually told to load it.
            assertEquals(urls[i], page.getStringExtra("loadUrl"));
            Activity web = AppTestSupport.launch(com.elnenor.webview.WebViewActivity.class, page);
            assertEquals(urls[i], loadedUrl(web, R.id.wvMainContent));
            AppTestSupport.tap(SocialSignIn.text(web.getWindow().getDecorView(), web.getString(R.string.back))); // 返回 beside the back chevron: back to the dialog
            assertTrue("返回 closed the page", web.isFinishing());
            AppTestSupport.resumeBeneath(web, main);
        }
        // Ties the policy URL to the stub server's page path, so the pages checked above point at
        // this backend.
        assertEquals(server.getBaseUrl() + "/wap/rss/privacy.html", HomeConfig.privacyUrl);

        // social settings (the app's link to page 1000030): the rows "Privacy policy" and "User agreement" → social web page
        FirstRun.start(new Intent(Intent.ACTION_VIEW, Uri.parse("camera21://goto?type=inner_app&pid=1000030")));
        Intent[] home = {null};
        // Each poll keeps only the last intent drained, and the wait ends when that intent is for
        // AppointmentActivity.
        AppTestSupport.waitFor(() -> { // the user waits for the social home
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) home[0] = next;
            return home[0] != null && AppointmentActivity.class.getName().equals(home[0].getComponent().getClassName());
        });
        AppTestSupport.launch(AppointmentActivity.class, home[0]);
        // The settings page must be the next activity the social home starts.
        SettingActivity setting = AppTestSupport.launch(SettingActivity.class, nextStarted());
        int[] items = {IdRes2.third_item_layout, IdRes2.fourth_item_layout};
        String[] rows = {"Privacy policy", "User agreement"};
        for (int i = 0; i < 2; i++) {
            View row = setting.findViewById(items[i]);
            // A height above zero means the row is laid out, and the text lookup confirms it
            // carries its label.
            assertTrue(rows[i] + " can be seen", row.getHeight() > 0 && SocialSignIn.text(row, rows[i]) != null);
            AppTestSupport.tap(row);
            AppTestSupport.idle(500);
            Intent page = nextStarted();
            assertEquals(com.elnenor.socialitylib.toolspage.WebViewActivity.class.getName(), page.getComponent().getClassName());
            Activity web = AppTestSupport.launch(com.elnenor.socialitylib.toolspage.WebViewActivity.class, page);
            assertEquals(urls[i], loadedUrl(web, IdRes2.webViewId));
            // Stops as soon as the page finishes; the cap of 5 keeps the loop finite if back
            // presses don't close it.
            for (int back = 0; back < 5 && !web.isFinishing(); back++) web.onBackPressed(); // back to the settings
            AppTestSupport.resumeBeneath(web, setting);
            // Clears leftover starts, so the next row's nextStarted sees only its own page.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
    }

    /**
     * Fails the test instead of returning null when nothing was started.
     */
    private static Intent nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no page started", next);
        return next;
    }

    /**
     * The shadow reports the URL last passed to the WebView, not what the page rendered.
     */
    private static String loadedUrl(Activity page, int webViewId) {
        WebView web = page.findViewById(webViewId);
        return shadowOf(web).getLastLoadedUrl();
    }
}
