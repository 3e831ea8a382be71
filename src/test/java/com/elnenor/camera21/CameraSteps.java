package com.elnenor.camera21;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.elnenor.camera2.CameraLayout;
import com.elnenor.cameralib.render.ScreenShotCallback;

import org.robolectric.RuntimeEnvironment;

import java.nio.IntBuffer;
import java.util.Arrays;

/**
 * The camera as a user reaches and works it: the app link, the mode tabs, the buttons, the
 * shutter. This host has no GL and no preview surface, so a shot stops at the renderer's GL
 * read-back; its result (a frame of one colour) is handed to the camera as the renderer hands it.
 */
public final class CameraSteps {
    private CameraSteps() {
    }

    /** A new user opens camera21://page?open=0: first run, then the camera activity it starts. */
    public static SocialGoMainActivity openFromLink() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        FirstRun.start(new Intent(Intent.ACTION_VIEW, Uri.parse("camera21://page?open=0")));
        Intent[] camera = {null};
        AppTestSupport.waitFor(() -> { // the boot pages pass first
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(SocialGoMainActivity.class.getName())) camera[0] = next;
            }
            return camera[0] != null;
        });
        assertNotNull("the link starts the camera activity", camera[0]);
        SocialGoMainActivity go = AppTestSupport.launch(SocialGoMainActivity.class, camera[0]);
        AppTestSupport.idle(2000);
        return go;
    }

    /** The first shown view of that class under root. */
    @SuppressWarnings("unchecked")
    public static <T> T find(View root, Class<T> cls) {
        if (cls.isInstance(root) && root.getVisibility() == View.VISIBLE) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Her finger on the control where it shows (AppTestSupport.tap: the window hands the touch to what lies there), then the camera's answer. */
    public static void tap(View v) {
        AppTestSupport.tap(v);
        AppTestSupport.idle(1000);
    }

    /** As tap. */
    public static void finger(View v) {
        tap(v);
    }

    /** The user taps the word of the mode tab "拍照" (photo). */
    public static void photoMode(Activity a) {
        AppTestSupport.tap(a.findViewById(R.id.tab_picture).findViewById(R.id.tab_textview));
        AppTestSupport.idle(2000);
    }

    /**
     * The user taps the shutter; the host stops at the GL read-back, whose frame (w x h of one
     * colour, with equal red and blue so byte order does not matter) reaches the camera as the
     * renderer's screenshot callback.
     */
    public static void shoot(Activity a, int color, int w, int h) {
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, color);
        shoot(a, pixels, w, h);
    }

    /** The shutter, and the renderer's read-back of the frame (w x h pixels) it hands to the page. */
    public static void shoot(Activity a, int[] pixels, int w, int h) {
        tap(a.findViewById(R.id.iv_shutter));
        CameraLayout layout = find(a.getWindow().getDecorView(), CameraLayout.class);
        assertNotNull("camera shown", layout);
        ((ScreenShotCallback) layout).onScreenShot(IntBuffer.wrap(pixels), w, h);
        AppTestSupport.idle(3000);
    }

    /** The colour at the centre of what the view draws. */
    public static int centre(View v) {
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        return bmp.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }
}
