package com.elnenor.camera21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocationClient;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.WatermarkType;

import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.album.ui.ScreenShareDialog;
import com.elnenor.camera.ui.VLogAlbumView;
import com.elnenor.vlog.album.VLogMediaActivity;
import com.elnenor.camera.CameraMaskController;
import com.elnenor.camera.ui.AbsCameraControllerUI;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.beautyShape.BeautyShapeView2;
import com.elnenor.camera.beautyShape.recycler.makeup.MakeupItem;
import com.elnenor.camera.beautyShape.recycler.shapeframe.ShapeItem;
import com.elnenor.camera.recyclerView.FilterHead;
import com.elnenor.camera.recyclerView.FilterItem;
import com.elnenor.camera.widget.CameraFilterView;
import com.elnenor.camera2.CameraLayout;
import com.elnenor.certify.Certification;
import com.elnenor.setting.widget.UserModeDialog;
import com.elnenor.camera.site.CameraPageSite;
import com.elnenor.camera2.CameraPageV3;
import com.elnenor.edit.preview.PreviewPageV4;
import com.elnenor.edit.customView.PreviewViewV2;
import com.elnenor.tracker.STLicenseCheck;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Locale;

/**
 * Jobs 5, 6 and 48 from the app link camera21://page?open=0 (SocialGoMainActivity normal_camera →
 * CameraPageV3): a photo-mode shot reaches the review page, is saved to the gallery, and a
 * screenshot over the camera offers to share it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLinkCameraTest {
    /** The frame the camera sees (red equal to blue). */
    static final int SHOT = Color.rgb(0x30, 0xa0, 0x30);

    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    /**
     * Job 5: the camera opens and asks a new user's mode; the photo tab switches to photo mode; the
     * switch button turns to the front camera; the beauty panel shows the face-shape list; a filter
     * chosen from the filter panel is named over the preview; the shot opens on the review page.
     */
    @Test
    public void photoModeShotOpensReview() throws Exception {
        SocialGoMainActivity go = CameraSteps.openFromLink();
        assertTrue(String.valueOf(go.getCurrentPage()), go.getCurrentPage() instanceof CameraPageV3);
        assertTrue(((CameraPageV3) go.getCurrentPage()).getSite() instanceof CameraPageSite);
        // the page opens on the vlog tab, whose preview runs to the window's bottom: the tabs' words
        // stand out on it
        assertEquals("拍Vlog", AppTestSupport.read(go.findViewById(R.id.tab_video).findViewById(R.id.tab_textview)));
        // the vlog tab's bar: the help tip shows its question mark and opens its tip; the
        // materials button shows its word 素材 beside the shutter, and her finger on the word opens the vlog materials
        View help = CameraSteps.find(go.getWindow().getDecorView(), AbsCameraControllerUI.MTextView.class);
        CameraSteps.tap(help);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(tip), tip instanceof AlbumTipDialog && tip.isShowing());
        tip.dismiss();
        AppTestSupport.idle(500);
        TextView materials = CameraSteps.find(CameraSteps.find(go.getWindow().getDecorView(), VLogAlbumView.class), TextView.class);
        assertEquals(go.getString(R.string.camera_vlog_material), AppTestSupport.read(materials));
        CameraSteps.tap(materials);
        assertEquals(VLogMediaActivity.class.getName(), shadowOf(go).getNextStartedActivity().getComponent().getClassName());
        // the host opens no camera (no preview surface): the camera thread's "opened" reaches the camera
        CameraSteps.find(go.getWindow().getDecorView(), CameraLayout.class).onCameraOpened();
        AppTestSupport.idle(1000);
        Dialog mode = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(mode), mode instanceof UserModeDialog && mode.isShowing());
        CameraSteps.tap(mode.findViewById(R.id.fr_user_mode_female));
        AppTestSupport.idle(1000);
        // the loading shown while the mode's resources switch is gone
        assertFalse(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog().isShowing());
        // the vlog tab's filter panel: its toggles' words are white on the preview, which runs past
        // the window's bottom (no bottom mask), and stand out there
        CameraSteps.tap(go.findViewById(R.id.iv_to_filter));
        FilterHead vlogToggles = CameraSteps.find(CameraSteps.find(go.getWindow().getDecorView(), CameraFilterView.class), FilterHead.class);
        assertEquals(Color.WHITE, vlogToggles.blurWord.getCurrentTextColor());
        assertEquals(go.getString(R.string.camera_filter_blur), AppTestSupport.read(vlogToggles.blurWord));
        go.onBackPressed();
        AppTestSupport.idle(1000);
        // she taps the 拍照 tab, which lies whole on the window beside the centred 拍Vlog
        CameraSteps.tap(go.findViewById(R.id.tab_picture));
        AppTestSupport.idle(1000);
        // the tab of the mode shown reads as the selected one (dark, on the white mask the camera
        // draws under the tabs), 拍Vlog as not (grey)
        TextView photoTab = go.findViewById(R.id.tab_picture).findViewById(R.id.tab_textview);
        assertTrue("拍照 shown", photoTab.isShown() && photoTab.getWidth() > 0 && "拍照".contentEquals(photoTab.getText()));
        assertEquals(0xff222222, photoTab.getCurrentTextColor());
        assertEquals(0xffaeaeae, ((TextView) go.findViewById(R.id.tab_video).findViewById(R.id.tab_textview)).getCurrentTextColor());
        // the tab lies in its strip, on the window: it ends at the window's bottom
        int[] tabAt = new int[2];
        go.findViewById(R.id.tab_picture).getLocationOnScreen(tabAt);
        assertEquals(go.getWindow().getDecorView().getHeight(), tabAt[1] + go.findViewById(R.id.tab_picture).getHeight());
        // the top bar's buttons show their words under their icons: switch turns its icon and the
        // camera to the front one; settings opens the front camera's photo options (no flash),
        // whose buttons show their words too: the timer opens its delays (the buttons act on a
        // finger's touch)
        AbsCameraControllerUI.BtnView switchCamera = go.findViewById(R.id.head_switch_camera);
        CameraSteps.tap(switchCamera);
        assertEquals(180f, switchCamera.icon.getRotation(), 0f);
        CameraHeadController head = CameraSteps.find(go.getWindow().getDecorView(), CameraHeadController.class);
        assertEquals(android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT, head.getCameraId());
        View settings = go.findViewById(R.id.head_set_basic);
        CameraSteps.tap(settings);
        assertFalse("the front camera has no flash", go.findViewById(R.id.head_flash).isShown());
        View timer = go.findViewById(R.id.head_delay_take_photo_front);
        AppTestSupport.waitFor(() -> ((View) timer.getParent().getParent()).getAnimation() == null); // the options fade in
        CameraSteps.tap(timer);
        assertTrue("the timer's delays show", go.findViewById(R.id.head_delay_3s).isShown());
        // the size button (画幅) opens its sizes, which show their words
        View size = go.findViewById(R.id.head_set_camera_size);
        CameraSteps.tap(size);
        TextView square = ((AbsCameraControllerUI.BtnView) go.findViewById(R.id.head_camerasize_1_1)).label;
        assertEquals(go.getString(R.string.照片裁剪_剪裁_1_1), AppTestSupport.read(square));

        // the bottom bar's buttons show their words on the camera's black window
        CameraSteps.tap(go.findViewById(R.id.iv_to_beauty_shape));
        BeautyShapeView2 beauty = CameraSteps.find(go.getWindow().getDecorView(), BeautyShapeView2.class);
        assertNotNull("beauty panel", beauty);
        View shape = CameraSteps.find(beauty, ShapeItem.class);
        assertTrue(shape.getWidth() > 0 && shape.getHeight() > 0);
        // the panel's tabs lie at its foot, where the mode tabs were: her finger on 美妆 opens the makeups
        TextView makeups = (TextView) Certification.find(beauty, go.getString(R.string.beauty_selector_view_tab_makeups));
        assertEquals(go.getString(R.string.beauty_selector_view_tab_makeups), AppTestSupport.read(makeups));
        CameraSteps.tap(makeups);
        View makeup = CameraSteps.find(beauty, MakeupItem.class);
        assertTrue("makeup list shown", makeup != null && makeup.getWidth() > 0 && makeup.getHeight() > 0);
        go.onBackPressed();
        AppTestSupport.idle(1000);

        CameraSteps.tap(go.findViewById(R.id.iv_to_filter));
        CameraFilterView filters = CameraSteps.find(go.getWindow().getDecorView(), CameraFilterView.class);
        assertNotNull("filter panel", filters);
        // the two toggles at the panel's left show their words: blur (模糊) and dark corners (暗角)
        // turn on for the filters, their icons tinted
        FilterItem group = CameraSteps.find(filters, FilterItem.class);
        FilterHead toggles = CameraSteps.find(filters, FilterHead.class);
        AppTestSupport.tap(toggles.blurView);
        assertTrue("blur on", filters.mBlur && !filters.mDark && toggles.blurView.getColorFilter() != null);
        AppTestSupport.tap(toggles.darkView);
        assertTrue("dark corners on", filters.mBlur && filters.mDark && toggles.darkView.getColorFilter() != null);
        CameraSteps.tap(group.group);
        TextView chosen = CameraSteps.find(group.items.get(1), TextView.class);
        CameraSteps.tap(group.items.get(1));
        CameraMaskController mask = CameraSteps.find(go.getWindow().getDecorView(), CameraMaskController.class);
        assertEquals(chosen.getText().toString(), mask.topLabel.getText().toString());
        go.onBackPressed();
        AppTestSupport.idle(1000);
        // photo mode: the composition line entry shows beside the shutter
        assertEquals(View.VISIBLE, go.findViewById(R.id.iv_to_cameraLine).getVisibility());
        // the shutter shows its word on it; her finger on it takes the shot
        assertEquals(go.getString(R.string.camera_shutter), AppTestSupport.read(go.findViewById(R.id.iv_shutter)));
        CameraSteps.shoot(go, SHOT, 48, 64);
        assertTrue(String.valueOf(go.getCurrentPage()), go.getCurrentPage() instanceof PreviewPageV4);
        PreviewViewV2 shown = CameraSteps.find((View) go.getCurrentPage(), PreviewViewV2.class);
        assertNotNull(shown);
        int centre = CameraSteps.centre(shown);
        assertTrue(Integer.toHexString(centre), near(SHOT, centre));
        // the face SDK licence stand-in refuses; the check stays in force
        assertFalse(STLicenseCheck.checkLicense(RuntimeEnvironment.getApplication()));
    }

    /**
     * The pixels, inside the photo the view draws, that are not the shot (the watermark's) as
     * [count, mean x, mean y, how many of them are whitish (its text), the topmost's y].
     */
    static float[] watermarkOn(View photo) {
        Bitmap bmp = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        photo.draw(new Canvas(bmp));
        int left = bmp.getWidth(), top = bmp.getHeight(), right = -1, bottom = -1;
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                if (near(SHOT, bmp.getPixel(x, y))) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        float n = 0, sx = 0, sy = 0, white = 0, high = bottom;
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                if (!near(SHOT, bmp.getPixel(x, y))) {
                    n++;
                    sx += x;
                    sy += y;
                    high = Math.min(high, y);
                    int c = bmp.getPixel(x, y);
                    if (Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c))) > 160) white++;
                }
            }
        }
        return new float[]{n, sx / n, sy / n, white, high};
    }

    /**
     * Job 6: tapping the watermark on the review page opens the watermark list, where the location
     * watermark is picked; the next shot's review fetches the phone's place and its watermark shows
     * it; "save" writes the shot to the phone's gallery.
     */
    @Test
    public void reviewedShotIsSavedToGallery() throws Exception {
        // the phone has a GPS fix in Shenzhen, and its geocoder names the place there (the host's part)
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5431);
        here.setLongitude(114.0579);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Address place = new Address(Locale.CHINA);
        place.setAdminArea("广东省");
        place.setLocality("深圳市");
        place.setSubLocality("福田区");
        place.setFeatureName("市民中心");
        shadowOf(AMapLocationClient.geocoder(app)).setFromLocation(Collections.singletonList(place));

        SocialGoMainActivity go = CameraSteps.openFromLink();
        CameraSteps.photoMode(go);
        CameraSteps.shoot(go, SHOT, 48, 64);
        PreviewPageV4 preview = (PreviewPageV4) go.getCurrentPage();
        PreviewViewV2 shown = CameraSteps.find((View) preview, PreviewViewV2.class);
        // the first review shows its tip (保存并发布); her first touch, on the photo, takes it away
        View tip = preview.findViewById(R.id.rl_cameraview_bubble);
        assertTrue("the publish tip shows", tip.isShown());
        CameraSteps.tap(shown);
        assertFalse("the tip is gone", tip.isShown());
        // she taps the watermark on the photo (a mark drawn in it, no view of its own): the watermark list opens; she picks the location watermark
        float[] mark = watermarkOn(shown);
        AppTestSupport.tapAt(shown, mark[1], mark[4] + 3); // its top: on this squat window the bottom bar's panel (it takes taps) lies over the rest
        AppTestSupport.idle(1000);
        View panel = preview.findViewById(R.id.ll_water_mark);
        assertTrue("the watermark list opened", panel.isShown());
        RecyclerView list = CameraSteps.find(panel, RecyclerView.class);
        // each mark shows its name under its picture: she swipes along the list to the place's
        String location = go.getString(R.string.watermark_location);
        View picked = null;
        for (int i = 0; picked == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppTestSupport.idle(300);
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (location.equals(AppTestSupport.read(CameraSteps.find(item, TextView.class)))) picked = item;
        }
        assertNotNull(location, picked);
        AppTestSupport.tap(picked);
        AppTestSupport.idle(500);
        assertEquals(WatermarkType.location, shown.getWaterMarkType());
        // she closes the list by the word on its close bar; nothing asked for the place yet, so the
        // watermark has no text
        TextView close = (TextView) EditToolsTest.text(go, R.string.fold);
        assertEquals(go.getString(R.string.fold), AppTestSupport.read(close));
        CameraSteps.tap(close);
        assertTrue("the save buttons show again", preview.findViewById(R.id.iv_only_save).isShown());
        assertEquals("no text beside the watermark", 0f, watermarkOn(shown)[3], 0f);
        // back to the camera, she shoots again: the review asks for the place of the fix, and its watermark shows it
        go.onBackPressed();
        AppTestSupport.idle(2000);
        CameraSteps.shoot(go, SHOT, 48, 64);
        preview = (PreviewPageV4) go.getCurrentPage();
        PreviewViewV2 second = CameraSteps.find((View) preview, PreviewViewV2.class);
        AppTestSupport.waitFor(() -> SettingStorage.getPictureWatermarkLocationInfo() != null);
        assertEquals("广东省深圳市", SettingStorage.getPictureWatermarkLocationInfo());
        assertEquals(WatermarkType.location, second.getWaterMarkType());
        assertTrue("the place is written beside the location watermark", watermarkOn(second)[3] > 20);

        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        CameraSteps.tap(preview.findViewById(R.id.iv_only_save));
        File[][] saved = {null};
        AppTestSupport.waitFor(() -> (saved[0] = gallery.listFiles((d, n) -> n.endsWith(".jpg"))) != null && saved[0].length > 0);
        assertTrue("a photo in " + gallery, saved[0] != null && saved[0].length == 1);
        Bitmap photo = BitmapFactory.decodeFile(saved[0][0].getPath());
        assertNotNull(photo);
        int centre = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        assertTrue(Integer.toHexString(centre), near(SHOT, centre));
    }

    /** Job 48, on a phone-size screen: a screenshot taken while the camera shows offers to share it; the share's outcome is told. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void screenshotOverCameraOffersShare() throws Exception {
        SocialGoMainActivity go = CameraSteps.openFromLink();
        // the phone saves a screenshot; its detector reports the new file
        File screenshot = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "Screenshot_1.png");
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            Bitmap shot = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
            shot.eraseColor(SHOT);
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        go.onScreenshotTaken(null, screenshot.getAbsolutePath());
        AppTestSupport.idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof ScreenShareDialog);
        assertTrue("share dialog shown", dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sh_weixin_friend).getVisibility());
        // each share button shows its place's word under its picture, inside the button
        int[][] words = {{R.id.sh_weixin_friend, R.string.Wechat2}, {R.id.sh_weixin_circle, R.string.Moments}, {R.id.sh_qq, R.string.QQFriend}, {R.id.sh_sina, R.string.Sina}};
        for (int[] w : words) {
            TextView word = CameraSteps.find(dialog.findViewById(w[0]), TextView.class);
            assertNotNull(go.getString(w[1]), word);
            assertEquals(go.getString(w[1]), AppTestSupport.read(word));
        }
        // the user shares the poster of it to WeChat, which this phone lacks: the user is told it failed
        CameraSteps.tap(dialog.findViewById(R.id.sh_weixin_friend));
        assertEquals(go.getString(R.string.shareFail), ShadowToast.getTextOfLatestToast());
        // then to QQ, on this phone, which takes it (the sheet's buttons act on a finger's touch, CameraSteps.tap)
        android.content.pm.PackageInfo qq = new android.content.pm.PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(go.getPackageManager()).installPackage(qq);
        Tencent.setNextShareAnswer(true);
        CameraSteps.tap(dialog.findViewById(R.id.sh_qq));
        assertEquals(go.getString(R.string.shareSuccess), ShadowToast.getTextOfLatestToast());
        // the sheet leaves by itself after five seconds; in photo mode the shutter shows its word whole on its disc
        AppTestSupport.waitFor(() -> !dialog.isShowing());
        // another screenshot, whose sheet she closes with the back key; a third one soon after: its
        // sheet stays its own five seconds, past when the closed one would have left
        File second = new File(screenshot.getParentFile(), "Screenshot_2.png"), third = new File(screenshot.getParentFile(), "Screenshot_3.png");
        java.nio.file.Files.copy(screenshot.toPath(), second.toPath());
        java.nio.file.Files.copy(screenshot.toPath(), third.toPath());
        go.onScreenshotTaken(null, second.getAbsolutePath());
        AppTestSupport.idle(300);
        long opened = System.currentTimeMillis();
        assertTrue("share dialog shown again", dialog.isShowing());
        dialog.onBackPressed();
        assertFalse("the back key closes the sheet", dialog.isShowing());
        AppTestSupport.waitFor(() -> System.currentTimeMillis() >= opened + 2500);
        go.onScreenshotTaken(null, third.getAbsolutePath());
        AppTestSupport.idle(300);
        assertTrue("share dialog shown for the third screenshot", dialog.isShowing() && System.currentTimeMillis() < opened + 4500);
        AppTestSupport.waitFor(() -> System.currentTimeMillis() >= opened + 7000); // 2 s past the closed sheet's five seconds
        assertTrue("the third screenshot's sheet left before its five seconds", dialog.isShowing());
        AppTestSupport.waitFor(() -> !dialog.isShowing());
        CameraSteps.photoMode(go);
        assertEquals(go.getString(R.string.camera_shutter), AppTestSupport.read(go.findViewById(R.id.iv_shutter)));
    }
}
