package com.elnenor.camera.teacheline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.elnenor.camera.CameraMaskController;
import com.elnenor.camera.LineImageBigPage;
import com.elnenor.camera.widget.MoreLineItemView;
import com.elnenor.camera2.CameraPageV3;
import com.elnenor.camera21.CameraSteps;
import com.elnenor.camera21.R;
import com.elnenor.camera21.SocialGoMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 8: in photo mode the template button opens the composition lines (CameraLineSite →
 * CameraLinePageV2), a line opens big (LineImageBigPage), and "use" puts it over the camera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraLineTest {
    @Test
    public void chosenLineShowsOverCamera() throws Exception {
        SocialGoMainActivity go = CameraSteps.openFromLink();
        CameraSteps.photoMode(go);
        CameraSteps.tap(go.findViewById(R.id.iv_to_albumPage));
        assertTrue(String.valueOf(go.getCurrentPage()), go.getCurrentPage() instanceof CameraLinePageV2);
        // the bundled lines: "Thirds" (a blue cross) and "Centre"
        MoreLineItemView first = CameraSteps.find((View) go.getCurrentPage(), MoreLineItemView.class);
        assertNotNull("lines listed", first);
        // she waits for the lines' pictures, then taps the first line; the page takes input a moment
        // after the lines came, so she taps again until it opens
        com.elnenor.camera21.AppTestSupport.waitFor(() -> first.getImg().getDrawable() instanceof BitmapDrawable
                && shadowOf(first.getImg().getDrawable()).getCreatedFromResId() <= 0);
        com.elnenor.camera21.AppTestSupport.waitFor(() -> {
            if (go.getCurrentPage() instanceof CameraLinePageV2) com.elnenor.camera21.AppTestSupport.tap(first);
            com.elnenor.camera21.AppTestSupport.idle(300);
            return go.getCurrentPage() instanceof LineImageBigPage;
        });
        assertTrue(String.valueOf(go.getCurrentPage()), go.getCurrentPage() instanceof LineImageBigPage);
        com.elnenor.camera21.AppTestSupport.tap(((View) go.getCurrentPage()).findViewById(R.id.ll_use_line));
        com.elnenor.camera21.AppTestSupport.idle(2000);

        assertTrue(String.valueOf(go.getCurrentPage()), go.getCurrentPage() instanceof CameraPageV3);
        CameraMaskController mask = CameraSteps.find(go.getWindow().getDecorView(), CameraMaskController.class);
        assertNotNull("camera shown again", mask);
        assertTrue(String.valueOf(mask.centerImage.getDrawable()), mask.centerImage.getDrawable() instanceof BitmapDrawable);
        Bitmap line = ((BitmapDrawable) mask.centerImage.getDrawable()).getBitmap();
        assertEquals(Color.rgb(40, 90, 200), line.getPixel(line.getWidth() / 2, line.getHeight() / 2) | 0xff000000);
        assertEquals(Color.TRANSPARENT, line.getPixel(2, 2));
    }
}
