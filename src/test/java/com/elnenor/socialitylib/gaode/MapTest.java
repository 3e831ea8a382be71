package com.elnenor.socialitylib.gaode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.maplib.MapViewWrapper;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.R;
import app.dialog.ViewUtils;

/** Job 51: a post's location (ViewUtils.openLocation, as OpusView's location text calls it) opens GaoDeMap on that place. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    @Test
    public void locationOpensMapOnIt() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        OpusDetailInfo.LocationBean place = new OpusDetailInfo.LocationBean();
        place.latitude = "22.5431";
        place.longitude = "114.0579";
        place.loca_summary = "Civic Centre";
        place.loca_description = "Fuzhong 3rd Rd, Futian";

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ViewUtils.openMap(from, place);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(GaoDeMap.class.getName(), next.getComponent().getClassName());

        GaoDeMap map = AppTestSupport.launch(GaoDeMap.class, next);
        assertEquals("Civic Centre", ((TextView) map.findViewById(R.id.building_name)).getText().toString());
        assertEquals("Fuzhong 3rd Rd, Futian", ((TextView) map.findViewById(R.id.building_address)).getText().toString());
        MapViewWrapper view = map.findViewById(R.id.map_view);
        assertEquals(22.5431, view.getCenterLatitude(), 1e-9);
        assertEquals(114.0579, view.getCenterLongitude(), 1e-9);
    }
}
