package com.elnenor.camera.teacheline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.elnenor.camera.CameraMaskController;
import com.elnenor.camera.LineImageBigPage;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.widget.MoreLineItemView;
import com.elnenor.camera2.CameraLayout;
import com.elnenor.camera2.CameraPageV3;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.CameraSteps;
import com.elnenor.camera21.R;
import com.elnenor.camera21.SocialGoMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 8: in photo mode the template button opens the composition lines (CameraLineSite →
 * CameraLinePageV2), in female and male mode, a line picked by its name opens big
 * (LineImageBigPage), and "use" puts it over the camera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraLineTest {
    /** The listed line of that name, as she reads it under its picture (null until the lines come). */
    static MoreLineItemView named(View v, String name) {
        if (v instanceof MoreLineItemView && v.isShown() && name.contentEquals(((MoreLineItemView) v).getName().getText())) return (MoreLineItemView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            MoreLineItemView found = named(((ViewGroup) v).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }

    /** She opens the lines from the camera's template button (高级) and waits for the line of that name. */
    static MoreLineItemView openLines(SocialGoMainActivity go, String name) throws Exception {
        CameraSteps.tap(go.findViewById(R.id.iv_to_albumPage));
        assertTrue(String.valueOf(go.getCurrentPage()), go.getCurrentPage() instanceof CameraLinePageV2);
        MoreLineItemView[] line = {null};
        AppTestSupport.waitFor(() -> (line[0] = named((View) go.getCurrentPage(), name)) != null);
        assertNotNull(name + " listed", line[0]);
        assertEquals(name, AppTestSupport.read(line[0].getName()));
        return line[0];
    }

    @Test
    public void chosenLineShowsOverCamera() throws Exception {
        SocialGoMainActivity go = CameraSteps.openFromLink();
        CameraSteps.photoMode(go);
        // the bundled lines, each named under its picture; the line page's back shows its word and
        // leads back to the camera
        openLines(go, "Thirds");
        CameraSteps.tap(CameraSteps.find((View) go.getCurrentPage(), com.elnenor.view.IconWord.class));
        assertTrue(String.valueOf(go.getCurrentPage()), go.getCurrentPage() instanceof CameraPageV3);
        // male mode: he picks 男 when the camera asks (the host opens no camera: the camera
        // thread's "opened" reaches it); his lines list "Centre" too
        CameraSteps.find(go.getWindow().getDecorView(), CameraLayout.class).onCameraOpened();
        AppTestSupport.idle(1000);
        CameraSteps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.fr_user_mode_male));
        AppTestSupport.idle(1000);
        openLines(go, "Centre");
        // he picks "Thirds" (a blue cross) by its name once its picture came; the page takes input
        // a moment after the lines came, so he taps again until it opens
        MoreLineItemView thirds = named((View) go.getCurrentPage(), "Thirds");
        AppTestSupport.waitFor(() -> thirds.getImg().getDrawable() instanceof BitmapDrawable
                && shadowOf(thirds.getImg().getDrawable()).getCreatedFromResId() <= 0);
        AppTestSupport.waitFor(() -> {
            if (go.getCurrentPage() instanceof CameraLinePageV2) AppTestSupport.tap(thirds);
            AppTestSupport.idle(300);
            return go.getCurrentPage() instanceof LineImageBigPage;
        });
        assertTrue(String.valueOf(go.getCurrentPage()), go.getCurrentPage() instanceof LineImageBigPage);
        AppTestSupport.tap(((View) go.getCurrentPage()).findViewById(R.id.ll_use_line));
        AppTestSupport.idle(2000);

        assertTrue(String.valueOf(go.getCurrentPage()), go.getCurrentPage() instanceof CameraPageV3);
        CameraMaskController mask = CameraSteps.find(go.getWindow().getDecorView(), CameraMaskController.class);
        assertNotNull("camera shown again", mask);
        assertTrue(String.valueOf(mask.centerImage.getDrawable()), mask.centerImage.getDrawable() instanceof BitmapDrawable);
        Bitmap line = ((BitmapDrawable) mask.centerImage.getDrawable()).getBitmap();
        assertEquals(Color.rgb(40, 90, 200), line.getPixel(line.getWidth() / 2, line.getHeight() / 2) | 0xff000000);
        assertEquals(Color.TRANSPARENT, line.getPixel(2, 2));
        // the line's show/hide toggle, its word on it, turns pink when on and grey again when off
        CameraBottomController bottom = CameraSteps.find(go.getWindow().getDecorView(), CameraBottomController.class);
        View lineWord = com.elnenor.certify.Certification.find(bottom, go.getString(R.string.camera_line_show)); // her finger on its word, laid on the toggle
        AppTestSupport.tap(lineWord);
        AppTestSupport.idle(500);
        assertEquals(R.drawable.ic_line_show_sel, shadowOf(bottom.lineShowButton.getDrawable()).getCreatedFromResId());
        AppTestSupport.tap(lineWord);
        AppTestSupport.idle(500);
        assertEquals(R.drawable.ic_line_show_nor_3_4, shadowOf(bottom.lineShowButton.getDrawable()).getCreatedFromResId());
    }
}
