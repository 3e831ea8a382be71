package com.elnenor.camera21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenor.edit.EditPageV2;
import com.elnenor.utils.AppDirs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.function.Predicate;

/** Jobs 19, 21, 22: the editor's crop, heighten and portrait tools on a photo opened with the app (job 16's entry). */
@RunWith(RobolectricTestRunner.class)
public class EditToolsTest {
    /** The finger drags the slider from its middle to its end. */
    static void slide(View bar) {
        float y = bar.getHeight() / 2f;
        swipe(bar, bar.getWidth() / 2f, y, bar.getWidth() - 2, y);
    }

    /** A finger on the window that takes the view at (x0, y0) in it and lets go at (x1, y1), in ten steps. */
    public static void swipe(View v, float x0, float y0, float x1, float y1) {
        int[] at = new int[2], window = new int[2];
        v.getLocationOnScreen(at);
        v.getRootView().getLocationOnScreen(window);
        float dx = at[0] - window[0], dy = at[1] - window[1];
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 + dx, y0 + dy, 0));
        for (int i = 1; i <= 10; i++)
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10 + dx, y0 + (y1 - y0) * i / 10 + dy, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x1 + dx, y1 + dy, 0));
    }

    /** Lets the page animations run and the image workers answer, the screen drawing its frames. */
    public static void settle(Activity a) throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            frames();
            Thread.sleep(200);
        }
    }

    /** The screen draws its frames for a second (a view animation steps as it is drawn). */
    public static void frames() {
        for (int i = 0; i < 5; i++) {
            AppTestSupport.screen();
            AppTestSupport.idle(200);
        }
    }

    /** A 240 x 180 photo, red on its left half and blue on its right. */
    public static byte[] photo() {
        Bitmap bmp = Bitmap.createBitmap(240, 180, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++)
            for (int y = 0; y < 180; y++)
                bmp.setPixel(x, y, x < 120 ? Color.RED : Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Job 16's entry: an image "opened with" the app (ACTION_EDIT). */
    static MainActivity openEditor(Application app, byte[] png) {
        Uri uri = Uri.parse("content://com.example.gallery/images/2");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
        return editor(AppTestSupport.launch(MainActivity.class, new Intent(Intent.ACTION_EDIT).setDataAndType(uri, "image/png")));
    }

    /** The phone has room for the pictures the tools write. */
    public static void freeStorage() {
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    static MainActivity editor(MainActivity main) {
        freeStorage();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing() && privacy.findViewById(R.id.privacy_authorize) != null) {
            AppTestSupport.tap(privacy.findViewById(R.id.privacy_authorize));
        }
        AppTestSupport.idle(3000);
        chooseMode();
        assertTrue(String.valueOf(main.getCurrentPage()), main.getCurrentPage() instanceof EditPageV2);
        return main;
    }

    /** A first run asks her mode over the editor: she picks Female. */
    public static void chooseMode() {
        Dialog mode = ShadowDialog.getLatestDialog();
        if (mode instanceof com.elnenor.setting.widget.UserModeDialog && mode.isShowing()) {
            AppTestSupport.tap(mode.findViewById(R.id.fr_user_mode_female));
            AppTestSupport.idle(1000);
        }
    }

    /** The shown view that matches, on the activity's screen laid out at the display's size. */
    static View find(Activity a, Predicate<View> match) {
        View root = a.getWindow().getDecorView();
        int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        View v = find(root, match);
        // a row further along a list is brought in by swiping the shown lists along
        for (int i = 0; v == null && i < 16; i++) {
            View list = find(root, x -> x instanceof androidx.recyclerview.widget.RecyclerView && x.canScrollHorizontally(1));
            if (list == null) break;
            list.scrollBy(list.getWidth() / 2, 0);
            v = find(root, match);
        }
        return v;
    }

    private static View find(View v, Predicate<View> match) {
        if (!v.isShown()) return null;
        if (match.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), match);
                if (f != null) return f;
            }
        return null;
    }

    public static View text(Activity a, int string) {
        return text(a, a.getString(string));
    }

    public static View text(Activity a, String s) {
        View v = find(a, x -> x instanceof TextView && s.contentEquals(((TextView) x).getText()));
        assertNotNull(s, v);
        return v;
    }

    /** The word, once it shows (she waits for it, as for a download's end). */
    public static View waitText(Activity a, int string) throws InterruptedException {
        AppTestSupport.waitFor(() -> find(a, x -> x instanceof TextView && a.getString(string).contentEquals(((TextView) x).getText())) != null);
        return text(a, string);
    }

    public static View icon(Activity a, int drawable) {
        View v = find(a, x -> x instanceof ImageView && ((ImageView) x).getDrawable() != null
                && shadowOf(((ImageView) x).getDrawable()).getCreatedFromResId() == drawable);
        assertNotNull(a.getResources().getResourceEntryName(drawable), v);
        return v;
    }

    /** A finger's tap on the control (or the word in it), then the page settles. */
    public static void tap(Activity main, View v) throws InterruptedException {
        AppTestSupport.tap(v);
        settle(main);
    }

    /** The tool's name as a user reads it, whole: none of its text cut off, by its own height or by the row it stands in. */
    static void readWhole(Activity main, int word) {
        TextView name = (TextView) text(main, word);
        assertEquals(main.getString(word), AppTestSupport.read(name));
        View row = name;
        while (!(row instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        int[] at = new int[2], in = new int[2];
        name.getLocationOnScreen(at);
        row.getLocationOnScreen(in);
        assertTrue(main.getString(word) + " is " + name.getHeight() + " px high at " + at[1] + " for its text's " + name.getLayout().getHeight() + ", in a row " + in[1] + " to " + (in[1] + row.getHeight()),
                name.getHeight() >= name.getLayout().getHeight() && at[1] >= in[1] && at[1] + name.getHeight() <= in[1] + row.getHeight());
    }

    /** A finger on the word the user reads (it acts as the control it names). */
    public static void word(Activity main, int word) throws InterruptedException {
        word(main, main.getString(word));
    }

    public static void word(Activity main, String word) throws InterruptedException {
        AppTestSupport.tap(text(main, word));
        settle(main);
        AppTestSupport.frame(main); // the screen draws its next frames, in which the picture's turns and flips play out
        AppTestSupport.frame(main);
    }

    /** The newest picture the editor's tools wrote. */
    public static Bitmap lastEdit() {
        File newest = null;
        File[] files = new File(AppDirs.getEditDir()).listFiles();
        for (File f : files != null ? files : new File[0])
            if (newest == null || f.lastModified() >= newest.lastModified()) newest = f;
        assertNotNull("a picture written", newest);
        return BitmapFactory.decodeFile(newest.getAbsolutePath());
    }

    @Before
    public void start() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /**
     * Job 19: crop, flip both ways, turn a quarter, reset, turn a quarter again, pick 1:1 and confirm: the picture written is the
     * photo turned once and flipped, cut square. Each button is worked by its word.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void cropTurnsThePhoto() throws Exception {
        MainActivity main = openEditor(RuntimeEnvironment.getApplication(), photo());
        assertEquals("Save and post", AppTestSupport.read((TextView) text(main, R.string.page_preview_save_and_publish)));
        tap(main, text(main, R.string.edit_clip));
        // the tabs' words show under their icons; she leaves by the word Back and comes again
        for (int w : new int[]{R.string.edit_rotate, R.string.edit_flip})
            assertEquals(main.getString(w), AppTestSupport.read((TextView) text(main, w)));
        word(main, R.string.album2_back);
        assertTrue(String.valueOf(main.getCurrentPage()), main.getCurrentPage() instanceof EditPageV2);
        tap(main, text(main, R.string.edit_clip));
        // the flip panel's two buttons say which way they flip
        tap(main, text(main, R.string.edit_flip));
        word(main, R.string.crop_flip_h);
        word(main, R.string.crop_flip_v);
        tap(main, text(main, R.string.edit_rotate));
        word(main, R.string.crop_turn);
        word(main, R.string.crop_reset);
        word(main, R.string.crop_turn);
        tap(main, find(main, x -> x instanceof TextView && x.getParent().getParent() instanceof com.elnenor.content.widget.MyButtons
                && main.getString(R.string.edit_clip).contentEquals(((TextView) x).getText()))); // the Crop tab's ratios, each by its word: 1:1 cuts the turned photo square
        word(main, "1:1");
        word(main, R.string.finish);
        assertTrue(main.getCurrentPage() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), main.getCurrentPage() instanceof EditPageV2);
        Bitmap out = lastEdit();
        assertEquals(out.getWidth() + "x" + out.getHeight(), out.getWidth(), out.getHeight(), 1); // square, from the 180 x 240 of the quarter turn
        // flipped both ways: the photo's red left half, turned to the top, is at the bottom
        int top = out.getPixel(out.getWidth() / 2, out.getHeight() / 4), bottom = out.getPixel(out.getWidth() / 2, out.getHeight() * 3 / 4);
        assertTrue(Integer.toHexString(top) + " over " + Integer.toHexString(bottom), Color.blue(top) > 200 && Color.red(top) < 60 && Color.red(bottom) > 200 && Color.blue(bottom) < 60);
    }

    /** Job 21: heighten shows its face-shape intro; stretched and confirmed, the picture written is the photo's width and taller. */
    @Test
    public void heightenStretchesThePhoto() throws Exception {
        MainActivity main = openEditor(RuntimeEnvironment.getApplication(), photo());
        tap(main, text(main, R.string.edit_heighten));
        Object heighten = main.getCurrentPage();
        tap(main, text(main, R.string.edit_heighten));
        assertEquals("FacesShapeIntroducedPage", main.getCurrentPage().getClass().getSimpleName());
        tap(main, icon(main, R.drawable.ic_return)); // the intro left by its back
        assertTrue(String.valueOf(main.getCurrentPage()), main.getCurrentPage() == heighten);
        View bar = find(main, v -> v instanceof com.elnenor.edit.customView.seekbar.HorLineSeekBar);
        assertNotNull("heighten bar", bar);
        slide(bar);
        settle(main);
        // held, its Compare shows the photo as it was: the picture drawn otherwise than stretched
        View view = find(main, v -> v instanceof com.elnenor.edit.widget.heighten.HeightenViewV2);
        Bitmap stretched = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(stretched));
        Bitmap held = stretched.copy(Bitmap.Config.ARGB_8888, true);
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> view.draw(new android.graphics.Canvas(held)), 300);
        AppTestSupport.hold(text(main, R.string.heighten_compare), 600);
        assertTrue("held, the photo as it was", !stretched.sameAs(held));
        word(main, R.string.finish);
        assertTrue(String.valueOf(main.getCurrentPage()), main.getCurrentPage() instanceof EditPageV2);
        Bitmap out = lastEdit();
        assertTrue(out.getWidth() + "x" + out.getHeight(), out.getWidth() == 240 && out.getHeight() > 180);
    }

    /** A 240 x 180 photo in narrow stripes over a gradient, so that any warp of it shows in its pixels. */
    static byte[] stripes() {
        Bitmap bmp = Bitmap.createBitmap(240, 180, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++)
            for (int y = 0; y < 180; y++)
                bmp.setPixel(x, y, (x / 4 + y / 4) % 2 == 0 ? Color.rgb(255, y, 0) : Color.rgb(0, y, 255));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** The pixels that differ between two pictures of one size, as a bounding box (empty when none). */
    static android.graphics.Rect changed(Bitmap before, Bitmap after) {
        assertEquals(before.getWidth() + "x" + before.getHeight(), before.getWidth() * 10000 + before.getHeight(), after.getWidth() * 10000 + after.getHeight());
        android.graphics.Rect box = new android.graphics.Rect();
        for (int x = 0; x < before.getWidth(); x++)
            for (int y = 0; y < before.getHeight(); y++)
                if (before.getPixel(x, y) != after.getPixel(x, y)) box.union(x, y, x + 1, y + 1);
        return box;
    }

    /** One finger drawn across the view, from its middle a quarter of its width to the right. */
    static void stroke(Activity main, View v) throws InterruptedException {
        drag(main, v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() * 3 / 4f, v.getHeight() / 2f);
    }

    /**
     * Job 22: the slim brush takes a one-finger stroke and warps the picture along it; with the face-detection
     * licence refused no face is found, so the page offers its manual face points on a default face; confirmed,
     * big eyes acts on that face: the picture changes around its eyes, in the middle of the photo, and nowhere else.
     * The slim stroke's Undo brings the picture back and Redo warps it again.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void portraitFindsNoFaceWithoutLicence() throws Exception {
        MainActivity main = openEditor(RuntimeEnvironment.getApplication(), stripes());
        tap(main, text(main, R.string.edit_face));
        com.elnenor.edit.widget.portrait.BeautyMixViewV2 view = (com.elnenor.edit.widget.portrait.BeautyMixViewV2)
                find(main, v -> v instanceof com.elnenor.edit.widget.portrait.BeautyMixViewV2);
        assertNotNull("portrait view", view);
        // the tools' names show whole under their icons
        for (int word : new int[]{R.string.edit_adjust_beauty, R.string.edit_adjust_skin_white, R.string.edit_adjust_acne, R.string.edit_adjust_slim, R.string.edit_adjust_bigeye})
            readWhole(main, word);

        tap(main, text(main, R.string.edit_adjust_slim));
        Bitmap before = view.getImage().copy(Bitmap.Config.ARGB_8888, false);
        stroke(main, view);
        android.graphics.Rect slim = changed(before, view.getImage());
        assertTrue("the slim stroke warps the picture", !slim.isEmpty());
        int w = before.getWidth(), h = before.getHeight();
        assertTrue("along the stroke, from the middle of the photo: " + slim + " of " + w + "x" + h,
                slim.contains(w / 2, h / 2) && slim.left > w / 4 && slim.right < w * 3 / 4 && slim.top > h / 4 && slim.bottom < h * 3 / 4);
        // Undo, by its word on its icon, brings the picture back; Redo warps it again
        Bitmap original = before;
        Thread.sleep(600); // the page takes one tap in half a second, as a person's taps come
        tap(main, text(main, R.string.edit_undo));
        AppTestSupport.waitFor(() -> changed(original, view.getImage()).isEmpty());
        assertTrue("undo brings the picture back", changed(original, view.getImage()).isEmpty());
        Thread.sleep(600);
        tap(main, text(main, R.string.edit_redo));
        AppTestSupport.waitFor(() -> changed(original, view.getImage()).equals(slim));
        assertEquals("redo warps it again", slim, changed(original, view.getImage()));
        Thread.sleep(600); // the page takes one tap in half a second, as a person's taps come
        tap(main, text(main, R.string.beauty_inside_page_confirm));

        Thread.sleep(600);
        tap(main, text(main, R.string.edit_adjust_bigeye));
        // no face: the page offers its manual face points with the tip it shows for that state
        assertNotNull(text(main, R.string.beauty_multi_face_tips));
        Thread.sleep(600);
        word(main, R.string.edit_fix_point); // the face-point entry, by the word under its icon
        assertNotNull(text(main, R.string.beauty_face_point_tips));
        Thread.sleep(600);
        tap(main, text(main, R.string.beauty_inside_page_confirm));
        assertTrue(String.valueOf(main.getCurrentPage()), main.getCurrentPage() instanceof com.elnenor.edit.ModifiedFacePageV2);
        Thread.sleep(600); // the picture zooms back out (the page takes no touch until it has): she slides once it shows ready
        settle(main);

        before = view.getImage().copy(Bitmap.Config.ARGB_8888, false);
        View bar = find(main, v -> v instanceof com.elnenor.edit.customView.seekbar.HorLineSeekBar);
        assertNotNull("big-eye bar", bar);
        Bitmap unchanged = before;
        for (int tries = 0; tries < 3 && changed(unchanged, view.getImage()).isEmpty(); tries++) { // she slides again where the page took no touch yet
            slide(bar);
            settle(main);
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && changed(unchanged, view.getImage()).isEmpty(); ) { // the picture changes once the effect is worked out
                Thread.sleep(20);
                AppTestSupport.idle(100);
            }
        }
        android.graphics.Rect eyes = changed(before, view.getImage());
        assertTrue("big eyes changes the picture", !eyes.isEmpty());
        // both eyes, one each side of the face's middle, in its upper half, and nothing else
        assertTrue("around the face's eyes, in the middle of the photo: " + eyes + " of " + w + "x" + h,
                eyes.left > w / 4 && eyes.left < w / 2 && eyes.right > w / 2 && eyes.right < w * 3 / 4 && eyes.top > h / 4 && eyes.bottom < h * 3 / 5);
    }

    /** A finger that takes the view at (x0, y0) and drops it at (x1, y1). */
    static void drag(Activity main, View v, float x0, float y0, float x1, float y1) throws InterruptedException {
        swipe(v, x0, y0, x1, y1);
        settle(main);
    }

    /** The editor's portrait page opened from its tab: its picture view. */
    static com.elnenor.edit.widget.portrait.BeautyMixViewV2 portrait(MainActivity main) throws InterruptedException {
        tap(main, text(main, R.string.edit_face));
        return (com.elnenor.edit.widget.portrait.BeautyMixViewV2) find(main, v -> v instanceof com.elnenor.edit.widget.portrait.BeautyMixViewV2);
    }

    /** Where the view shows a point of the picture given in fractions of its width and height. */
    static float[] shown(com.elnenor.edit.widget.portrait.BeautyViewExV3 view, float x, float y) {
        float[] p = {x, y};
        view.normToLogicPoints(p, p);
        return p;
    }

    /**
     * Job 22: on the manual face points the left eye's point is taken from where it shows and dropped further
     * left: it stays where it was dropped and the other points stay; confirmed, big eyes acts around the moved eye.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi") // on a phone, where the picture is fitted at a large scale
    public void facePointMovedByHand() throws Exception {
        MainActivity main = openEditor(RuntimeEnvironment.getApplication(), stripes());
        com.elnenor.edit.widget.portrait.BeautyMixViewV2 view = portrait(main);
        tap(main, text(main, R.string.edit_adjust_bigeye));
        Thread.sleep(600);
        word(main, R.string.edit_fix_point);
        assertNotNull(text(main, R.string.beauty_face_point_tips));
        Thread.sleep(600); // the picture zooms to the face
        settle(main);
        CameraSteps.centre(view); // the screen draws the points where the zoomed picture shows them
        float[] face = com.elnenor.edit.widget.face.FaceFeatureCache.faceRects[0].clone();
        float[] eye = shown(view, face[0], face[1]), drop = shown(view, face[0] - 0.04f, face[1] + 0.02f);
        drag(main, view, eye[0], eye[1], drop[0], drop[1]);
        float[] moved = com.elnenor.edit.widget.face.FaceFeatureCache.faceRects[0];
        float[] at = shown(view, moved[0], moved[1]);
        assertEquals("dropped x", drop[0], at[0], 1);
        assertEquals("dropped y", drop[1], at[1], 1);
        for (int i = 2; i < 6; i++) assertEquals("point " + i, face[i], moved[i], 0.002f);
        Thread.sleep(600);
        tap(main, text(main, R.string.beauty_inside_page_confirm));
        Bitmap before = view.getImage().copy(Bitmap.Config.ARGB_8888, false);
        Thread.sleep(600); // the picture zooms back out (the page takes no touch until it has)
        settle(main);
        slide(find(main, v -> v instanceof com.elnenor.edit.customView.seekbar.HorLineSeekBar));
        AppTestSupport.waitFor(() -> !changed(before, view.getImage()).isEmpty()); // she waits for the picture to change
        android.graphics.Rect eyes = changed(before, view.getImage());
        int w = before.getWidth();
        assertTrue("around the moved eye and the other: " + eyes, eyes.left < moved[0] * w && Math.abs(eyes.centerX() - (moved[0] + moved[2]) / 2 * w) <= 3);
    }

    /** Job 22: on a freshly opened portrait page the acne brush's dab heals the picture under it, and only there. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void acneDabOnFreshPage() throws Exception {
        MainActivity main = openEditor(RuntimeEnvironment.getApplication(), stripes());
        com.elnenor.edit.widget.portrait.BeautyMixViewV2 view = portrait(main);
        tap(main, text(main, R.string.edit_adjust_acne));
        Bitmap before = view.getImage().copy(Bitmap.Config.ARGB_8888, false);
        float[] spot = shown(view, 0.25f, 0.25f);
        drag(main, view, spot[0] - 8, spot[1], spot[0], spot[1]); // a dab: a short slide onto the spot
        android.graphics.Rect healed = changed(before, view.getImage());
        assertTrue("the dab heals around its spot: " + healed, healed.contains(before.getWidth() / 4, before.getHeight() / 4) && healed.width() < before.getWidth() / 2);
    }

    /** Job 22: skin tone, slid up, reaches its filter with its table: the picture's red corner is lifted toward white. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void skinToneLightens() throws Exception {
        MainActivity main = openEditor(RuntimeEnvironment.getApplication(), stripes());
        com.elnenor.edit.widget.portrait.BeautyMixViewV2 view = portrait(main);
        tap(main, text(main, R.string.edit_adjust_skin_white));
        int before = view.getImage().getPixel(0, 0);
        slide(find(main, v -> v instanceof com.elnenor.edit.customView.seekbar.HorLineSeekBar));
        settle(main);
        int after = view.getImage().getPixel(0, 0);
        assertTrue(Integer.toHexString(before) + " to " + Integer.toHexString(after), Color.red(after) == 255 && Color.green(after) > Color.green(before) && Color.blue(after) > Color.blue(before));
    }
}
