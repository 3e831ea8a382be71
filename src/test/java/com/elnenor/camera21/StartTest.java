package com.elnenor.camera21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.amap.api.location.AMapLocationClient;
import com.elnenor.admasterlibs.BootView;
import com.elnenor.booting.customview.SkipBtn;
import com.elnenor.resource.ResourceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 1: start the app, accept the privacy terms, pass the boot pages and land on the social home; the next start shows the boot ad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void acceptPrivacyThenLandOnSocialHome() throws Exception {
        stubs.server.BackendServer server = AppTestSupport.backend();
        // the app's creation sent the first-open stat of this device (its mark: the MD5 of the package's signature as installed then)
        String mark = cn.garmevio.tianutils.FileUtils2.digest("MD5", cn.garmevio.tianutils.FileUtils2.getSignature(RuntimeEnvironment.getApplication()));
        for (int i = 0; i < 200 && server.state().get("firstOpen.device:" + mark) == null; i++) Thread.sleep(50);
        assertNotNull("the first-open stat arrived", server.state().get("firstOpen.device:" + mark));
        assertEquals(mark, new org.json.JSONObject(server.state().get("firstOpen.device:" + mark).toString()).getString("deviceMark"));
        // an advertiser's boot ad is on the ad server: its picture, blue over orange
        Bitmap picture = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff1e88e5);
        Canvas lower = new Canvas(picture);
        lower.clipRect(0, 80, 90, 160);
        lower.drawColor(0xfffb8c00);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.state().put("ads.pictures.spring.png", png.toByteArray());
        server.state().put("ads.boot", "{\"id\":\"spring\",\"type\":\"img\",\"adm\":[\"" + server.getBaseUrl() + "/ads/pictures/spring.png\"],\"show_time\":3000}");
        AppTestSupport.installSigned();
        MainActivity main = AppTestSupport.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // the user turns the phone while the terms show: the system recreates the start screen (a configuration change), lays it out
        // at once (Robolectric's recreate wants that) and closes the windows the old one left (Robolectric leaves them); still the first run
        Dialog left = ShadowDialog.getLatestDialog();
        main = (MainActivity) AppTestSupport.turn(main, left::dismiss);

        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog", privacy);
        View agree = privacy.findViewById(R.id.privacy_authorize);
        assertNotNull(agree);
        List<Object> played = new CopyOnWriteArrayList<>(); // what the app hands the device's player
        ShadowMediaPlayer.setMediaInfoProvider(source -> { played.add(source); return null; });
        AppTestSupport.tap(agree);
        AppTestSupport.idle(2000);
        // the phone knows where it is (its last GPS fix, which Robolectric's location service lacks)
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
        // and its geocoder names the place there (the host's part)
        Address place = new Address(Locale.CHINA);
        place.setAdminArea("上海市");
        place.setLocality("上海市");
        place.setSubLocality("黄浦区");
        shadowOf(AMapLocationClient.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(place));
        // the user grants what the start asks for
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull("permission request", asked);
        int[] granted = new int[asked.requestedPermissions.length];
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        AppTestSupport.idle(10000);
        // first run: the guide page, whose button goes on
        View next = main.findViewById(R.id.boot_guide_next_bn);
        assertNotNull("first-run guide (after the start screen was recreated)", next);
        assertFalse("the guide's music plays", played.isEmpty());
        AppTestSupport.tap(next);
        AppTestSupport.idle(5000);

        // the newest started activity: the social home; the boot activity is done
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String landed = started.getComponent() == null ? started.getAction() : started.getComponent().getClassName();
        assertTrue(main.isFinishing());
        assertEquals("com.elnenor.socialitylib.appointment.AppointmentActivity", landed);
        // the switches the start asked the server for (init_data) are kept for the login pages
        File switches = new File(ResourceManager.getInstance().m_resourcePath, "switch.xxxx");
        for (int i = 0; i < 200 && !switches.exists(); i++) Thread.sleep(50);
        assertTrue("switches kept", switches.exists());
        // the start asked the weather where the phone is, Shanghai; the vlog text templates read the answer the stand-in keeps for that city
        for (int i = 0; i < 200 && server.state().get("weather.上海市") == null; i++) Thread.sleep(50);
        AppTestSupport.idle(1000);
        cn.garmevio.character.special_effect.info.WeatherInfo weather = com.elnenor.resource2.api.WeatherApi.getInstance().getWeatherInfo();
        assertEquals("上海市", weather.mCity);
        Object kept = server.state().get("weather.上海市");
        assertNotNull("the weather of Shanghai answered", kept);
        assertEquals(new org.json.JSONObject(kept.toString()).getString("weather_cn"), weather.mWeatherCn);

        // the user leaves: the system ends the finished boot activity (Robolectric leaves it), every screen has closed and the ads reset
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnStop(main);
        system.callActivityOnDestroy(main);
        // the next start shows the boot ad: its picture, as served, over the skip bar
        MainActivity again = AppTestSupport.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        BootView ad = CameraSteps.find(again.getWindow().getDecorView(), BootView.class);
        assertNotNull("the boot ad", ad);
        ImageView image = CameraSteps.find(ad, ImageView.class);
        assertTrue("the ad's picture shown", image.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(90, shown.getWidth());
        assertEquals(160, shown.getHeight());
        assertEquals(0xff1e88e5, shown.getPixel(45, 40));
        assertEquals(0xfffb8c00, shown.getPixel(45, 120));
        SkipBtn skip = CameraSteps.find(ad, SkipBtn.class);
        assertNotNull("the skip bar", skip);
        // a tap on the skip bar goes on to the social home before the ad's time is up
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppTestSupport.tap(skip);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the social home opened", home);
        assertEquals("com.elnenor.socialitylib.appointment.AppointmentActivity", home.getComponent().getClassName());

        // the next start shows the ad again; the user leaves during it and the system ends the start screen:
        // once the ad's time is up nothing opens
        system.callActivityOnPause(again);
        system.callActivityOnStop(again);
        system.callActivityOnDestroy(again);
        MainActivity third = AppTestSupport.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        assertNotNull("the boot ad again", CameraSteps.find(third.getWindow().getDecorView(), BootView.class));
        system.callActivityOnPause(third);
        system.callActivityOnStop(third);
        system.callActivityOnDestroy(third);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppTestSupport.idle(4000);
        assertNull("nothing opens after the user left", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
