/*
 * Tom signs up, the shadowed geocoder is given two places for his fix, and he publishes a photo
 * post from the discovery tab with one of them picked. Once the backend holds the article, he logs
 * out and Lena signs up. She waits for his card in her discovery feed, reads its place and taps
 * it. The map page is then launched from the captured intent, and its name, address and centre are
 * checked before its back word closes it.
 */
package com.elnenor.socialitylib.gaode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.CameraSteps;
import com.elnenor.maplib.MapViewWrapper;
import com.elnenor.socialitylib.SocialTestSupport;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.discovery.view.OpusView;
import com.elnenor.socialitylib.publish.PublishActivityVer2;
import com.elnenor.socialitylib.publish.PublishTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.R;
import cn.garmevio.albumlibs.model.Media;
import stubs.server.BackendServer;

/** Job 51: the place a post in the discovery feed was published with (picked on the publish page): tapping it opens the map on that place. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.NumericHosts.class)
public class MapTest {
    @Test
    public void postLocationOpensMapOnIt() throws Exception {
        // Tom, at his fix in Shanghai, publishes a photo post with the hotel he picks among the places the phone's geocoder names there
        Application app = RuntimeEnvironment.getApplication();
        SocialTestSupport.signUp("Tom", "男");
        // These two entries are what the publish page's place picker lists, so pickPlace can
        // choose by name; the first entry's coordinates (31.2405, 121.4850) are the ones the map
        // must later centre on.
        shadowOf(AMapLocationClient.geocoder(app)).setFromLocation(Arrays.asList(
                SocialTestSupport.place("和平饭店", "南京东路20号", "黄浦区", 31.2405, 121.4850),
                SocialTestSupport.place("外滩", "中山东一路", "黄浦区", 31.2400, 121.4900)));
        ArrayList<Media> picked = new ArrayList<>();
        picked.add(PublishTest.photo("lunch.jpg", Color.rgb(200, 120, 60)));
        PublishActivityVer2 publish = PublishTest.openFromMoodEntry(SocialTestSupport.openSocialHome(com.elnenor.camera21.R.id.social_tab_discovery), picked);
        PublishTest.pickPlace(publish, "和平饭店");
        PublishTest.publish(publish, "Lunch downtown");
        assertTrue("Tom's post is published", publish.isFinishing());
        BackendServer server = AppTestSupport.backend();
        // The publish page finishes before its upload ends, so without this wait Lena's feed could
        // load before the article exists; getOrDefault covers the key being absent before any
        // post.
        SocialTestSupport.waitFor(() -> !((List<?>) server.state().getOrDefault("social.articles", new ArrayList<>())).isEmpty()); // its upload ends after the page closes
        LoginScreen.logOut(app);
        SocialTestSupport.signUp("Lena", "女");

        AppointmentActivity home = SocialTestSupport.openSocialHome(com.elnenor.camera21.R.id.social_tab_discovery);
        SocialTestSupport.waitFor(() -> SocialTestSupport.holding(home.getWindow().getDecorView(), OpusView.class, "Lunch downtown") != null);
        OpusView card = SocialTestSupport.holding(home.getWindow().getDecorView(), OpusView.class, "Lunch downtown");
        assertNotNull("the feed shows Tom's post", card);
        TextView place = card.findViewById(com.elnenor.camera21.R.id.location);
        // The card's text puts the city in front of the picked place's name.
        assertEquals("上海市和平饭店", place.getText().toString());
        AppTestSupport.tap(place);
        // started yields null when the tap started no GaoDeMap, and the next assert reports that.
        Intent next = SocialTestSupport.started(GaoDeMap.class);
        assertNotNull("the place opened no map", next);

        // The tap only records the intent under Robolectric, so the map page is built from it
        // here.
        GaoDeMap map = AppTestSupport.launch(GaoDeMap.class, next);
        assertEquals("上海市和平饭店", ((TextView) map.findViewById(R.id.building_name)).getText().toString());
        // The address joins city, district and street of the picked place: 上海市 + 黄浦区 + 南京东路20号.
        assertEquals("上海市黄浦区南京东路20号", ((TextView) map.findViewById(R.id.building_address)).getText().toString());
        MapViewWrapper view = map.findViewById(R.id.map_view);
        // With a 1e-9 tolerance, only the picked place's coordinates pass, not the other entry's
        // (31.2400, 121.4900).
        assertEquals(31.2405, view.getCenterLatitude(), 1e-9);
        assertEquals(121.4850, view.getCenterLongitude(), 1e-9);
        // the back button's word stands beside it; the word tapped, the map closes
        android.view.View back = map.findViewById(R.id.map_back);
        // The word is found as a TextView within the back button's parent, so this lookup depends
        // on both sharing that parent.
        TextView word = CameraSteps.find((android.view.View) back.getParent(), TextView.class);
        assertEquals(map.getString(R.string.social_map_back), AppTestSupport.read(word));
        AppTestSupport.tap(word);
        assertTrue("the map closes", map.isFinishing());
    }
}
