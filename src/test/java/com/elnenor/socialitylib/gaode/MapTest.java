package com.elnenor.socialitylib.gaode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.maplib.MapViewWrapper;
import com.elnenor.socialitylib.SocialTestSupport;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.discovery.view.OpusView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.R;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/** Job 51: the place a post in the discovery feed was made at: tapping it opens the map on that place. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.NumericHosts.class)
public class MapTest {
    @Test
    @SuppressWarnings("unchecked")
    public void postLocationOpensMapOnIt() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AccountEndpoints.User tom = LoginScreen.member(AppTestSupport.backend(), "139900510", null, "Tom", "男");
        SocialTestSupport.signUp("Lena", "女");
        JSONObject post = new JSONObject();
        post.put("art_id", 5101);
        post.put("user_id", String.valueOf(tom.userId));
        post.put("type", 0);
        post.put("content", "Lunch downtown");
        post.put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
        post.put("location_info", JSON.parseObject("{\"latitude\":\"22.5431\",\"longitude\":\"114.0579\","
                + "\"loca_summary\":\"Civic Centre\",\"loca_description\":\"Fuzhong 3rd Rd, Futian\"}"));
        ((List<JSONObject>) server.state().computeIfAbsent("social.articles", k -> new CopyOnWriteArrayList<JSONObject>())).add(post);

        AppointmentActivity home = SocialTestSupport.openSocialHome(com.elnenor.camera21.R.id.social_tab_discovery);
        SocialTestSupport.waitFor(() -> SocialTestSupport.holding(home.getWindow().getDecorView(), OpusView.class, "Lunch downtown") != null);
        OpusView card = SocialTestSupport.holding(home.getWindow().getDecorView(), OpusView.class, "Lunch downtown");
        assertNotNull("the feed shows Tom's post", card);
        TextView place = card.findViewById(com.elnenor.camera21.R.id.location);
        assertEquals("Civic Centre", place.getText().toString());
        place.performClick();
        Intent next = SocialTestSupport.started(GaoDeMap.class);
        assertNotNull("the place opened no map", next);

        GaoDeMap map = AppTestSupport.launch(GaoDeMap.class, next);
        assertEquals("Civic Centre", ((TextView) map.findViewById(R.id.building_name)).getText().toString());
        assertEquals("Fuzhong 3rd Rd, Futian", ((TextView) map.findViewById(R.id.building_address)).getText().toString());
        MapViewWrapper view = map.findViewById(R.id.map_view);
        assertEquals(22.5431, view.getCenterLatitude(), 1e-9);
        assertEquals(114.0579, view.getCenterLongitude(), 1e-9);
    }
}
