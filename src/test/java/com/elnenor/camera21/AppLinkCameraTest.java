package com.elnenor.camera21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import android.widget.TextView;

import com.elnenor.album.ui.ScreenShareDialog;
import com.elnenor.camera.CameraMaskController;
import com.elnenor.camera.beautyShape.BeautyShapeView2;
import com.elnenor.camera.beautyShape.recycler.makeup.MakeupItem;
import com.elnenor.camera.beautyShape.recycler.shapeframe.ShapeItem;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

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
     * beauty panel shows the face-shape list; a filter chosen from the filter panel is named over
     * the preview; the shot opens on the review page.
     */
    @Test
    public void photoModeShotOpensReview() throws Exception {
        SocialGoMainActivity go = CameraSteps.openFromLink();
        assertTrue(String.valueOf(go.getCurrentPage()), go.getCurrentPage() instanceof CameraPageV3);
        assertTrue(((CameraPageV3) go.getCurrentPage()).getSite() instanceof CameraPageSite);
        CameraSteps.photoMode(go);
        // the host opens no camera (no preview surface): the camera thread's "opened" reaches the camera
        CameraSteps.find(go.getWindow().getDecorView(), CameraLayout.class).onCameraOpened();
        AppTestSupport.idle(1000);
        Dialog mode = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(mode), mode instanceof UserModeDialog && mode.isShowing());
        mode.findViewById(R.id.fr_user_mode_female).performClick();
        AppTestSupport.idle(2000);
        // the loading shown while the mode's resources switch is gone
        assertFalse(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog().isShowing());

        CameraSteps.tap(go.findViewById(R.id.iv_to_beauty_shape));
        BeautyShapeView2 beauty = CameraSteps.find(go.getWindow().getDecorView(), BeautyShapeView2.class);
        assertNotNull("beauty panel", beauty);
        View shape = CameraSteps.find(beauty, ShapeItem.class);
        assertTrue(shape.getWidth() > 0 && shape.getHeight() > 0);
        Certification.clickText(beauty, go.getString(R.string.beauty_selector_view_tab_makeups));
        AppTestSupport.idle(1000);
        View makeup = CameraSteps.find(beauty, MakeupItem.class);
        assertTrue("makeup list shown", makeup != null && makeup.getWidth() > 0 && makeup.getHeight() > 0);
        go.onBackPressed();
        AppTestSupport.idle(1000);

        CameraSteps.tap(go.findViewById(R.id.iv_to_filter));
        CameraFilterView filters = CameraSteps.find(go.getWindow().getDecorView(), CameraFilterView.class);
        assertNotNull("filter panel", filters);
        FilterItem group = CameraSteps.find(filters, FilterItem.class);
        CameraSteps.tap(group.group);
        TextView chosen = CameraSteps.find(group.items.get(1), TextView.class);
        CameraSteps.tap(group.items.get(1));
        CameraMaskController mask = CameraSteps.find(go.getWindow().getDecorView(), CameraMaskController.class);
        assertEquals(chosen.getText().toString(), mask.topLabel.getText().toString());
        go.onBackPressed();
        AppTestSupport.idle(1000);
        // photo mode: the composition line entry shows beside the shutter
        assertEquals(View.VISIBLE, go.findViewById(R.id.iv_to_cameraLine).getVisibility());
        CameraSteps.shoot(go, SHOT, 48, 64);
        assertTrue(String.valueOf(go.getCurrentPage()), go.getCurrentPage() instanceof PreviewPageV4);
        PreviewViewV2 shown = CameraSteps.find((View) go.getCurrentPage(), PreviewViewV2.class);
        assertNotNull(shown);
        int centre = CameraSteps.centre(shown);
        assertTrue(Integer.toHexString(centre), near(SHOT, centre));
        // the face SDK licence stand-in refuses; the check stays in force
        assertFalse(STLicenseCheck.checkLicense(RuntimeEnvironment.getApplication()));
    }

    /** Job 6: "save" on the review page writes the shot to the phone's gallery. */
    @Test
    public void reviewedShotIsSavedToGallery() throws Exception {
        SocialGoMainActivity go = CameraSteps.openFromLink();
        CameraSteps.photoMode(go);
        CameraSteps.shoot(go, SHOT, 48, 64);
        PreviewPageV4 preview = (PreviewPageV4) go.getCurrentPage();
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        CameraSteps.tap(preview.findViewById(R.id.iv_only_save));
        File[] saved = null;
        for (int i = 0; i < 50 && (saved == null || saved.length == 0); i++) {
            AppTestSupport.idle(100);
            Thread.sleep(20);
            saved = gallery.listFiles((d, n) -> n.endsWith(".jpg"));
        }
        assertTrue("a photo in " + gallery, saved != null && saved.length == 1);
        Bitmap photo = BitmapFactory.decodeFile(saved[0].getPath());
        assertNotNull(photo);
        int centre = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        assertTrue(Integer.toHexString(centre), near(SHOT, centre));
    }

    /** Job 48: a screenshot taken while the camera shows offers to share it; the share's outcome is told. */
    @Test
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
        // the user shares the poster of it to WeChat, which this phone lacks: the user is told it failed
        CameraSteps.tap(dialog.findViewById(R.id.sh_weixin_friend));
        assertEquals(go.getString(R.string.shareFail), ShadowToast.getTextOfLatestToast());
    }
}
