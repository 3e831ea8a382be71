package com.elnenor.album.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.FirstRun;
import com.elnenor.camera21.R;
import com.elnenor.camera21.SocialGoMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dialog.UrlRouter;
import app.res.IdRes2;
import stubs.server.BackendServer;

/** Job 24: an in-app web page, from an app link (open=4) and from a server link (mrs:// inner_web), left by its 返回. */
@RunWith(RobolectricTestRunner.class)
public class InAppWebTest {
    @Test
    public void webLinksOpenInAppPages() throws Exception {
        // The page URL is built from the server's own base URL.
        BackendServer server = new BackendServer(0).start();
        AppTestSupport.installSigned();
        String page = server.getBaseUrl() + "/index.php?r=Index/Share";

        // The page URL is encoded so its own ? and = stay inside the url parameter and do not
        // split the link's query.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("camera21://page?open=4&url=" + Uri.encode(page)));
        FirstRun.start(view);
        Intent go = lastStarted(SocialGoMainActivity.class);
        assertEquals(SocialGoMainActivity.class.getName(), go.getComponent().getClassName());
        // The link's open code 4 must reach SocialGoMainActivity as the applink extra.
        assertEquals(4, go.getIntExtra("cmd_applink_open_page_code", -1));
        SocialGoMainActivity host = AppTestSupport.launch(SocialGoMainActivity.class, go);
        WebView web = find(host.getWindow().getDecorView());
        assertNotNull("no web page shown", web);
        // The shadow records the last URL the WebView was asked to load, with no network needed.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // server-sent link: mrs://goto?type=inner_web → social web page
        UrlRouter.getInstance().handleUrl(host, "mrs://goto?type=inner_web&title=Share&request=" + Uri.encode(page));
        // Waits until the last start is the social web page.
        Intent inner = lastStarted(com.elnenor.socialitylib.toolspage.WebViewActivity.class);
        assertEquals(com.elnenor.socialitylib.toolspage.WebViewActivity.class.getName(), inner.getComponent().getClassName());
        Activity webPage = AppTestSupport.launch(com.elnenor.socialitylib.toolspage.WebViewActivity.class, inner);
        assertEquals(page, shadowOf(find(webPage.getWindow().getDecorView())).getLastLoadedUrl());
        // the page's area fills the window under its bar (the host's WebView itself measures to nothing), which shows the page's title
        WebView shown = find(webPage.getWindow().getDecorView());
        // The area is the WebView's parent, compared with the title bar and the window's content
        // view.
        View area = (View) shown.getParent(), bar = webPage.findViewById(IdRes2.titleBarId), content = webPage.findViewById(android.R.id.content);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, shown.getLayoutParams().height);
        int[] barAt = new int[2], areaAt = new int[2], contentAt = new int[2];
        bar.getLocationOnScreen(barAt);
        area.getLocationOnScreen(areaAt);
        content.getLocationOnScreen(contentAt);
        assertEquals(content.getWidth(), area.getWidth());
        // The area's top sits on the bar's bottom: a bar at y=50, 100 high, puts the area's top at
        // 150.
        assertEquals("from the bar's foot", barAt[1] + bar.getHeight(), areaAt[1]);
        // The area's bottom must equal the content view's bottom.
        assertEquals("to the window's", contentAt[1] + content.getHeight(), areaAt[1] + area.getHeight());
        assertEquals("Share", AppTestSupport.read(webPage.findViewById(IdRes2.titleViewId)));
        // she leaves the page by 返回, the word beside its back
        AppTestSupport.tap(word(webPage.getWindow().getDecorView(), "返回"));
        assertTrue("the page closed", webPage.isFinishing());
        // a server link with no type after it opens no page (not a blank web page again)
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        UrlRouter.getInstance().handleUrl(host, "mrs://goto");
        // One second of idle lets any start from the bare link be queued.
        AppTestSupport.idle(1000);
        Intent bare = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNull("a link with no type opened " + (bare == null ? "" : bare.getComponent().getClassName()), bare);
        // and the link's page by its 返回, on its back
        AppTestSupport.tap(host.findViewById(R.id.ic_back));
        AppTestSupport.idle(1000);
        // The link's page closes by its own back icon.
        assertTrue("the link's page closed", host.isFinishing());
    }

    /**
     * Returns the first WebView found depth-first, shown or not; null when there is none.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /**
     * Finds a shown TextView whose whole text equals the given word, depth-first.
     */
    private static android.widget.TextView word(View v, String text) {
        if (v instanceof android.widget.TextView && v.isShown() && text.contentEquals(((android.widget.TextView) v).getText())) return (android.widget.TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.TextView w = word(((ViewGroup) v).getChildAt(i), text);
            if (w != null) return w;
        }
        return null;
    }

    /** The page started last, once the page awaited has been started (the user waits for it). */
    private static Intent lastStarted(Class<?> awaited) throws InterruptedException {
        Intent[] last = {null};
        AppTestSupport.waitFor(() -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last[0] = next;
            return last[0] != null && awaited.getName().equals(last[0].getComponent().getClassName());
        });
        assertNotNull("nothing started", last[0]);
        return last[0];
    }
}
