package com.elnenor.camera21;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.InetAddresses;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.internal.ObjectURLPresigner;
import com.alibaba.sdk.android.oss.model.GeneratePresignedUrlRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import stubs.server.BackendServer;

/**
 * What every job test starts from: the backend stand-in running, and the app installed the way a
 * real install is (its package carries a signing certificate), so tests begin behind the app's
 * integrity check.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * As on a device, a host name is not a numeric address (the sandbox answers true for any name),
     * so the OSS client uploads to the stand-in by name.
     */
    @Implements(InetAddresses.class)
    public static class NumericHosts {
        @Implementation
        protected static boolean isNumericAddress(String address) {
            return address.matches("[0-9.]+") || address.contains(":");
        }
    }

    /**
     * As on a device, the player takes the media file it is handed (Robolectric's knows none),
     * unless a test said what the device plays. It lasts a day: Robolectric's player doubles its
     * pending events each time looping media comes round.
     */
    @Implements(MediaPlayer.class)
    public static class DevicePlayer extends ShadowMediaPlayer {
        @Override
        public void doSetDataSource(DataSource source) {
            if (getMediaInfo(source) == null) addMediaInfo(source, new MediaInfo(24 * 3600 * 1000, 0));
            super.doSetDataSource(source);
        }
    }

    /**
     * The served OSS client builds a signed link from its endpoint's scheme and host alone, dropping
     * the port (OSS answers on the scheme's own port); the stand-in answers on its test port, which
     * the link keeps here, so the chat fetches a received photo from it.
     */
    @Implements(ObjectURLPresigner.class)
    public static class SignedLinkPort {
        @RealObject
        private ObjectURLPresigner real;
        private URI endpoint;

        @Implementation
        protected void __constructor__(URI endpoint, OSSCredentialProvider provider, ClientConfiguration conf) {
            this.endpoint = endpoint;
            Shadow.invokeConstructor(ObjectURLPresigner.class, real, ClassParameter.from(URI.class, endpoint),
                    ClassParameter.from(OSSCredentialProvider.class, provider), ClassParameter.from(ClientConfiguration.class, conf));
        }

        @Implementation
        protected String presignConstrainedURL(GeneratePresignedUrlRequest request) throws ClientException {
            String url = reflector(Presigner.class, real).presignConstrainedURL(request);
            return endpoint.getPort() == -1 ? url : url.replaceFirst("^(\\w+://[^/:]+)/", "$1:" + endpoint.getPort() + "/");
        }

        @ForType(ObjectURLPresigner.class)
        interface Presigner {
            @Direct
            String presignConstrainedURL(GeneratePresignedUrlRequest request) throws ClientException;
        }
    }

    /**
     * As on a device, the app's servers are up before the app is created: its onCreate sends the
     * first-open stat, so the stand-in starts here, before it, in every run (the Launcher's and the
     * tests'), and the app's base URLs point at it from the start.
     */
    @Implements(com.elnenor.framework.MyApplication.class)
    public static class BackendFirst extends org.robolectric.shadows.ShadowApplication {
        @RealObject
        private com.elnenor.framework.MyApplication real;

        @Implementation
        protected void onCreate() throws Exception {
            BackendServer.shared();
            reflector(Created.class, real).onCreate();
        }

        @ForType(com.elnenor.framework.MyApplication.class)
        interface Created {
            @Direct
            void onCreate();
        }
    }

    public static BackendServer backend() throws Exception {
        return BackendServer.shared();
    }

    /** The app's package as a signed install has it. */
    public static void installSigned() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02, 0x03})};
    }

    /**
     * A user's tap, judged on the screen as it is drawn (every shown window composed as the device
     * composes it: a dialog or popup over the window beneath and its dim). The control is shown on
     * its window with a size (a control in a list or a scrolling page is first scrolled into
     * sight); each word on it stands out from the pixels drawn behind it (WCAG contrast of at
     * least 2) and shows whole, not cut by its parent or the window's edge; a control with no word
     * (but an empty box to type in) draws more than one flat colour (a placeholder is one solid shape, whatever its source). An
     * icon and the word beside it that labels it ({@link com.elnenor.view.IconWord}) are one
     * control: where the icon tells nothing, the tap lands on the word. A fade or slide still on
     * its way is judged once it has ended. The tap is a finger on the screen at the control's
     * centre: the window there hands it to the view under it, which is the control, a view inside
     * it or one that holds it.
     */
    public static void tap(View view) {
        touch(view, 0);
    }

    /** A user's long press, judged as a tap is. */
    public static void longPress(View view) {
        touch(view, ViewConfiguration.getLongPressTimeout() + 200);
    }

    /** A user's finger held on the control for that long, as time passes (a voice take), judged as a tap is. */
    public static void hold(View view, long millis) {
        touch(view, millis);
    }

    private static void touch(View view, long hold) {
        for (int frame = 0; frame < 50 && !sized(view); frame++) idle(100); // a view just shown is laid out by the next frames
        String fault = judged(view, true);
        View word = fault != null && view.getId() != View.NO_ID ? wordOf(view) : null;
        if (word != null) {
            view = word;
            fault = judged(view, true);
        }
        dumpScreen(view);
        org.junit.Assert.assertNull(fault + ": " + view, fault);
        finger(view, hold);
    }

    /** The word beside the icon that labels it, the nearest one shown. */
    private static View wordOf(View icon) {
        for (ViewParent parent = icon.getParent(); parent instanceof ViewGroup; parent = parent.getParent()) {
            ArrayDeque<View> todo = new ArrayDeque<>(Collections.singleton((View) parent));
            while (!todo.isEmpty()) {
                View v = todo.pop();
                if (v instanceof com.elnenor.view.IconWord && v.getLabelFor() == icon.getId() && v.isShown()) return v;
                if (v instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) todo.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }

    /** The word a user reads on the view, judged on the screen as a tap judges it. */
    public static String read(TextView view) {
        for (int frame = 0; frame < 50 && !sized(view); frame++) idle(100);
        String fault = judged(view, true);
        dumpScreen(view);
        org.junit.Assert.assertNull(fault + ": " + view, fault);
        return view.getText().toString();
    }

    /**
     * A word whose colour and what is drawn behind it are both the first commit's design: read as
     * shown, on the window and whole, without the contrast check.
     */
    public static String readAsDesigned(TextView view) {
        for (int frame = 0; frame < 50 && !sized(view); frame++) idle(100);
        String fault = judged(view, false);
        dumpScreen(view);
        org.junit.Assert.assertNull(fault + ": " + view, fault);
        return view.getText().toString();
    }

    private static int dumps;

    /** With -Dtap.png=<folder> (in the tests' JVM: mvn ... "-Dtest.xmx=4g -Dtap.png=/tmp/taps"), each judged screen is written there, the control framed in red. */
    private static void dumpScreen(View view) {
        if (System.getProperty("tap.png") == null) return;
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(System.getProperty("tap.png") + "/" + (++dumps) + ".png")) {
            Bitmap b = screen();
            Rect r = onScreen(view);
            android.graphics.Paint p = new android.graphics.Paint();
            p.setStyle(android.graphics.Paint.Style.STROKE);
            p.setColor(Color.RED);
            new Canvas(b).drawRect(r, p);
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("DUMP " + dumps + " " + view);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean sized(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /** What keeps a user from seeing the control as it is drawn, null when nothing does. */
    private static String judged(View view, boolean contrast) {
        if (!sized(view)) return "not shown with a size";
        for (int look = 0; look < 10 && !onWindow(view); look++) { // the user scrolls it into sight, where it lies in a list or a scrolling page (again, where a load moved the page back)
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            idle(300);
        }
        settle(view);
        if (!sized(view)) return "not shown with a size";
        if (!onWindow(view)) return "does not lie on the window";
        List<TextView> words = new ArrayList<>();
        wordsIn(view, words);
        if (words.isEmpty()) { // an empty box to type in needs no word: the user taps it to type
            return flat(view) && !(view instanceof android.widget.EditText) ? "shows no word, and what it draws is one flat colour" : null;
        }
        Bitmap shown = screen();
        ColorStateList[] colours = new ColorStateList[words.size()];
        ColorStateList[] hints = new ColorStateList[words.size()];
        Bitmap bare;
        try { // the same screen without the words: what is drawn behind them
            for (int i = 0; i < words.size(); i++) {
                colours[i] = words.get(i).getTextColors();
                hints[i] = words.get(i).getHintTextColors();
                words.get(i).setTextColor(Color.TRANSPARENT);
                if (hints[i] != null) words.get(i).setHintTextColor(Color.TRANSPARENT);
            }
            bare = screen();
        } finally {
            for (int i = 0; i < words.size(); i++) {
                words.get(i).setTextColor(colours[i]);
                if (hints[i] != null) words.get(i).setHintTextColor(hints[i]);
            }
        }
        for (TextView word : words) {
            String says = "its word \"" + (word.getText().length() > 0 ? word.getText() : word.getHint()) + "\" ";
            String cut = cut(word);
            if (cut != null) return says + "is cut by " + cut;
            int[] at = new int[2];
            word.getLocationOnScreen(at);
            List<Double> ratios = new ArrayList<>();
            for (int x = Math.max(0, at[0]); x < Math.min(shown.getWidth(), at[0] + word.getWidth()); x++) {
                for (int y = Math.max(0, at[1]); y < Math.min(shown.getHeight(), at[1] + word.getHeight()); y++) {
                    if (shown.getPixel(x, y) != bare.getPixel(x, y)) ratios.add(contrast(shown.getPixel(x, y), bare.getPixel(x, y)));
                }
            }
            if (ratios.isEmpty()) return says + "does not show (covered, or drawn in the colour behind it)";
            ratios.sort(Collections.reverseOrder());
            double ratio = ratios.get(Math.min(ratios.size() - 1, Math.max(2, ratios.size() / 10))); // its glyphs' inner pixels, not their soft edges
            if (contrast && ratio < 2) return says + String.format(Locale.ROOT, "does not stand out from what is drawn behind it (contrast %.2f)", ratio);
        }
        return null;
    }

    /** The words shown on the view: its own text or hint, or those of the views inside it. */
    private static void wordsIn(View view, List<TextView> words) {
        if (!sized(view)) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0 || (text.getHint() != null && text.getHint().length() > 0)) words.add(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) wordsIn(((ViewGroup) view).getChildAt(i), words);
        }
    }

    /**
     * What cuts the word's glyphs: the view's own text box, an ancestor that clips what it holds to
     * its bounds, the window or the screen; null when it shows whole. Lines past the view's
     * maxLines and text scrolled in an editor are meant to be out of sight.
     */
    private static String cut(TextView word) {
        android.text.Layout layout = word.getLayout();
        if (layout == null || word.getText().length() == 0 || word instanceof android.widget.EditText) return null;
        int lines = word.getMaxLines() > 0 ? Math.min(layout.getLineCount(), word.getMaxLines()) : layout.getLineCount();
        int dx = word.getCompoundPaddingLeft() - word.getScrollX();
        int dy = word.getBaseline() - layout.getLineBaseline(0) - word.getScrollY();
        Rect glyphs = null;
        for (int i = 0; i < lines; i++) {
            Rect ink = new Rect();
            word.getPaint().getTextBounds(layout.getText(), layout.getLineStart(i), layout.getLineVisibleEnd(i), ink);
            if (ink.isEmpty()) continue;
            Rect line = new Rect(Math.round(layout.getLineLeft(i)) + dx, layout.getLineBaseline(i) + ink.top + dy,
                    Math.round(layout.getLineRight(i)) + dx, layout.getLineBaseline(i) + ink.bottom + dy);
            if (glyphs == null) glyphs = line; else glyphs.union(line);
        }
        if (glyphs == null) return null;
        if (!inside(glyphs, new Rect(word.getCompoundPaddingLeft(), 0, word.getWidth() - word.getCompoundPaddingRight(), word.getHeight()))) {
            return "its own box (" + word.getWidth() + "x" + word.getHeight() + ")";
        }
        int[] at = new int[2];
        word.getLocationOnScreen(at);
        glyphs.offset(at[0], at[1]);
        for (ViewParent parent = word.getParent(); parent instanceof ViewGroup; parent = parent.getParent()) {
            ViewGroup group = (ViewGroup) parent;
            if (group.getClipChildren() && !inside(glyphs, onScreen(group))) return "its parent " + group;
        }
        if (!inside(glyphs, onScreen(word.getRootView()))) return "the window's edge";
        Point size = new Point();
        word.getDisplay().getRealSize(size);
        return inside(glyphs, new Rect(0, 0, size.x, size.y)) ? null : "the screen's edge";
    }

    private static boolean inside(Rect glyphs, Rect box) {
        return glyphs.left >= box.left - 1 && glyphs.top >= box.top - 1 && glyphs.right <= box.right + 1 && glyphs.bottom <= box.bottom + 1;
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** What the view draws, on its own, is one flat colour (or nothing): a solid shape tells the user nothing. */
    private static boolean flat(View view) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        Integer first = null;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                int pixel = drawn.getPixel(x, y);
                if (Color.alpha(pixel) < 128) continue; // a shape's soft edge or nothing
                if (first == null) first = pixel;
                else if (Math.abs(Color.red(pixel) - Color.red(first)) > 24 || Math.abs(Color.green(pixel) - Color.green(first)) > 24
                        || Math.abs(Color.blue(pixel) - Color.blue(first)) > 24) return false;
            }
        }
        return true;
    }

    /** Lets a fade or slide that is moving the view, or a window or parent holding it, come to its end (up to five seconds). */
    private static void settle(View view) {
        String before = null;
        for (int i = 0; i < 50; i++) {
            screen(); // a view animation moves as the screen is drawn
            StringBuilder now = new StringBuilder();
            boolean moving = false;
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                int[] at = new int[2];
                v.getLocationOnScreen(at);
                now.append(at[0]).append(',').append(at[1]).append(',').append(v.getWidth()).append('x').append(v.getHeight())
                        .append(':').append(v.getAlpha()).append(v.getScaleX()).append(v.getScaleY()).append(';');
                moving |= v.getAnimation() != null && !v.getAnimation().hasEnded();
            }
            for (View root : windows()) now.append(paramsOf(root).alpha).append(paramsOf(root).dimAmount); // a window fading in or out, or its dim
            if (!moving && now.toString().equals(before)) return;
            before = now.toString();
            idle(100);
        }
    }

    /** Its rectangle on the screen lies inside its window's. */
    private static boolean onWindow(View view) {
        return onScreen(view.getRootView()).contains(onScreen(view));
    }

    /** WCAG's contrast ratio of two colours. */
    private static double contrast(int one, int other) {
        double a = luminance(one);
        double b = luminance(other);
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    private static double luminance(int colour) {
        double[] c = {Color.red(colour) / 255.0, Color.green(colour) / 255.0, Color.blue(colour) / 255.0};
        for (int i = 0; i < 3; i++) c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }

    /**
     * The windows the device shows, from the lowest to the top: an activity's window while the
     * activity is started and not finishing (Robolectric leaves a finished activity's window), in
     * the order the activities came, each with its dialogs and popups over it, in the order of their
     * type and adding; a window of no activity (a toast) over them all.
     */
    private static List<View> windows() {
        Object manager = WindowManagerGlobal.getInstance();
        List<ViewRootImpl> roots = new ArrayList<>(ReflectionHelpers.<List<ViewRootImpl>>getField(manager, "mRoots"));
        List<WindowManager.LayoutParams> params = new ArrayList<>(ReflectionHelpers.<List<WindowManager.LayoutParams>>getField(manager, "mParams"));
        java.util.Set<android.os.IBinder> started = new java.util.HashSet<>();
        androidx.test.runner.lifecycle.ActivityLifecycleMonitor monitor = androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance();
        for (androidx.test.runner.lifecycle.Stage stage : new androidx.test.runner.lifecycle.Stage[]{androidx.test.runner.lifecycle.Stage.STARTED,
                androidx.test.runner.lifecycle.Stage.RESUMED, androidx.test.runner.lifecycle.Stage.PAUSED}) {
            for (Activity a : monitor.getActivitiesInStage(stage)) {
                if (!a.isFinishing()) started.add(a.getWindow().getAttributes().token);
            }
        }
        int[] owner = new int[roots.size()];
        for (int i = 0; i < roots.size(); i++) owner[i] = ownerOf(i, roots, params, started, 0);
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < roots.size(); i++) {
            View root = roots.get(i).getView();
            if (owner[i] >= 0 && root != null && root.isShown() && root.getWindowVisibility() == View.VISIBLE && root.getWidth() > 0 && root.getHeight() > 0) order.add(i);
        }
        order.sort(java.util.Comparator.<Integer>comparingInt(i -> owner[i]).thenComparingInt(i -> params.get(i).type).thenComparingInt(i -> i));
        List<View> shown = new ArrayList<>();
        for (int i : order) shown.add(roots.get(i).getView());
        return shown;
    }

    /** The index of the activity window the window belongs to (a toast's is past them all), -1 when that activity is not shown. */
    private static int ownerOf(int i, List<ViewRootImpl> roots, List<WindowManager.LayoutParams> params, java.util.Set<android.os.IBinder> started, int depth) {
        if (params.get(i).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) return started.contains(params.get(i).token) ? i : -1;
        for (int j = 0; j < roots.size() && depth < 5; j++) {
            boolean parent = params.get(j).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION && params.get(j).token == params.get(i).token
                    || j != i && roots.get(j).getView() != null && roots.get(j).getView().getWindowToken() == params.get(i).token;
            if (parent) return ownerOf(j, roots, params, started, depth + 1);
        }
        return Integer.MAX_VALUE;
    }

    private static WindowManager.LayoutParams paramsOf(View root) {
        return (WindowManager.LayoutParams) root.getLayoutParams();
    }

    /** The screen as the device composes it: each shown window, at its alpha, over those beneath; a window that dims what is behind it dims them. */
    public static Bitmap screen() {
        Point size = new Point();
        ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        Bitmap screen = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.BLACK);
        Canvas canvas = new Canvas(screen);
        for (View root : windows()) {
            WindowManager.LayoutParams params = paramsOf(root);
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            int saved = canvas.save();
            canvas.translate(at[0], at[1]);
            canvas.clipRect(0, 0, root.getWidth(), root.getHeight());
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis()); // a view's animation draws as of now
            if (params.alpha < 1) canvas.saveLayerAlpha(0, 0, root.getWidth(), root.getHeight(), Math.round(params.alpha * 255)); // a window made see-through
            root.draw(canvas);
            canvas.restoreToCount(saved);
        }
        return screen;
    }

    /**
     * A finger down on the screen at the control's centre, held as long as asked, and up: the top
     * window there (or a window that takes every touch) hands it to the view under it, which must
     * be the control, a view inside it or one holding it.
     */
    private static void finger(View view, long hold) {
        Rect at = onScreen(view);
        long t = SystemClock.uptimeMillis();
        View under = inject(MotionEvent.ACTION_DOWN, t, at.exactCenterX(), at.exactCenterY());
        boolean same = under != null && (under == view || holds(view, under) || holds(under, view));
        org.junit.Assert.assertTrue("the finger on " + view + " lands on " + (under == null ? "nothing that takes it" : under), same);
        for (long held = 0; held < hold; held += 100) { // the looper's clock and the real one run while the finger stays
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle(100);
        }
        inject(MotionEvent.ACTION_UP, t, at.exactCenterX(), at.exactCenterY());
        idle(100);
    }

    private static boolean holds(View outer, View inner) {
        for (ViewParent p = inner.getParent(); p != null; p = p.getParent()) {
            if (p == outer) return true;
        }
        return false;
    }

    /** Delivers the touch as the window manager does, and answers the view that took it (the innermost touch target). */
    private static View inject(int action, long downTime, float x, float y) {
        List<View> shown = windows();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View root = shown.get(i);
            int flags = paramsOf(root).flags;
            if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) continue;
            boolean modal = (flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
            Rect frame = onScreen(root);
            if (i == 0 || modal || frame.contains((int) x, (int) y)) {
                MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x - frame.left, y - frame.top, 0);
                event.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
                boolean taken = root.dispatchTouchEvent(event);
                event.recycle();
                View target = root;
                for (Object next; target instanceof ViewGroup && (next = ReflectionHelpers.getField(target, "mFirstTouchTarget")) != null; ) {
                    target = ReflectionHelpers.getField(next, "child");
                }
                return taken && target != root ? target : null;
            }
            if (action == MotionEvent.ACTION_DOWN && (flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
                MotionEvent outside = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_OUTSIDE, x - frame.left, y - frame.top, 0);
                root.dispatchTouchEvent(outside);
                outside.recycle();
            }
        }
        return null;
    }

    /** The screen draws a frame (Robolectric lays windows out but draws none by itself). */
    public static void frame(android.app.Activity a) {
        android.view.View decor = a.getWindow().getDecorView();
        decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        idle(200);
    }

    /**
     * The user waits until the screen shows what she waits for: the looper runs while real time
     * passes (the app's answers come from the stand-in in real time), up to a minute, for a loaded
     * machine; it ends as soon as it shows. Whether it came is the caller's check.
     */
    public static void waitFor(java.util.function.BooleanSupplier shown) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && !shown.getAsBoolean(); ) {
            Thread.sleep(20);
            idle(100);
        }
    }

    /** Runs the main looper for the given time, in steps, so posted and delayed work happens. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * What the system does when a page finishes: it ends it and resumes the activity beneath
     * (Robolectric leaves both as they are).
     */
    public static void resumeBeneath(Activity finished, Activity beneath) {
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(finished);
        system.callActivityOnStop(finished);
        system.callActivityOnDestroy(finished);
        system.callActivityOnResume(beneath);
        idle(500);
    }

    /**
     * Frames come only as the looper's clock is advanced (an endless animation, such as a looping
     * Lottie, would otherwise keep the paused looper busy for ever).
     */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ShadowChoreographer.setPaused(true);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(1000);
        return activity;
    }
}
