package com.elnenor.camera21;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.net.InetAddresses;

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

import java.net.URI;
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
     * A user's tap: the view is shown on the window with a width and a height (a control with no
     * size, hidden, or placed off the window can't be seen or tapped), and it or a view inside it
     * shows a word that stands out from what is behind it or an image (a user can't tell what a
     * blank control does; one of the app's own drawables in one flat colour, as every placeholder
     * is, tells nothing), then clicked. An icon and the word beside it that labels it
     * ({@link com.elnenor.view.IconWord}) are one control: the tap lands on the word.
     */
    public static void tap(android.view.View view) {
        for (int frame = 0; frame < 50 && !(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0); frame++) idle(100); // a view just shown is laid out by the next frames
        if (view.getId() != android.view.View.NO_ID && !showsWordOrImage(view)) {
            android.view.View word = wordOf(view);
            if (word != null) view = word;
        }
        org.junit.Assert.assertTrue("shown with a size: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        if (!onWindow(view)) { // the user scrolls it into sight, where it lies in a list or a scrolling page
            view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
            idle(300);
        }
        org.junit.Assert.assertTrue("lies on the window: " + view, onWindow(view));
        org.junit.Assert.assertTrue("shows a word that stands out or an image: " + view, showsWordOrImage(view));
        view.performClick();
    }

    /** The word beside the icon that labels it, the nearest one shown. */
    private static android.view.View wordOf(android.view.View icon) {
        for (android.view.ViewParent parent = icon.getParent(); parent instanceof android.view.ViewGroup; parent = parent.getParent()) {
            java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>(java.util.Collections.singleton((android.view.View) parent));
            while (!todo.isEmpty()) {
                android.view.View v = todo.pop();
                if (v instanceof com.elnenor.view.IconWord && v.getLabelFor() == icon.getId() && v.isShown()) return v;
                if (v instanceof android.view.ViewGroup) {
                    for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) todo.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }

    /** The word a user reads on the view: shown with a size, standing out from what is behind it. */
    public static String read(android.widget.TextView view) {
        org.junit.Assert.assertTrue("shown with a size: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        org.junit.Assert.assertTrue("stands out (contrast " + contrast(view) + "): " + view.getText(), contrast(view) >= 2);
        return view.getText().toString();
    }

    /** Its rectangle on the screen lies inside its window's. */
    private static boolean onWindow(android.view.View view) {
        android.view.View root = view.getRootView();
        int[] at = new int[2];
        int[] window = new int[2];
        view.getLocationOnScreen(at);
        root.getLocationOnScreen(window);
        return at[0] >= window[0] && at[1] >= window[1]
                && at[0] + view.getWidth() <= window[0] + root.getWidth() && at[1] + view.getHeight() <= window[1] + root.getHeight();
    }

    /** A word that stands out or an image, on a view with a size. */
    private static boolean showsWordOrImage(android.view.View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) return false;
        if (view instanceof android.widget.TextView) {
            android.widget.TextView text = (android.widget.TextView) view;
            boolean word = text.getText().length() > 0 || (text.getHint() != null && text.getHint().length() > 0);
            if (word && contrast(text) >= 2) return true;
        }
        if (view instanceof android.widget.ImageView && isImage(((android.widget.ImageView) view).getDrawable())) return true;
        if (isImage(view.getBackground())) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsWordOrImage(group.getChildAt(i))) return true;
            }
        }
        return false;
    }

    /** WCAG's contrast ratio of the shown word's colour, blended over the colour behind it. */
    private static double contrast(android.widget.TextView text) {
        int back = behind(text);
        int colour = text.getText().length() > 0 ? text.getCurrentTextColor() : text.getCurrentHintTextColor();
        double a = luminance(blend(colour, back));
        double b = luminance(back);
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    /** The first colour behind the view: its own background, a sibling's drawn under it, an ancestor's, else the window's from the theme. */
    private static int behind(android.view.View view) {
        Integer colour = view.getBackground() == null ? null : colourOf(view.getBackground().getCurrent(), view.getDrawableState());
        if (colour != null && android.graphics.Color.alpha(colour) == 255) return colour;
        int under;
        if (view.getParent() instanceof android.view.ViewGroup) {
            under = beneath(view);
        } else {
            android.util.TypedValue window = new android.util.TypedValue();
            boolean found = view.getContext().getTheme().resolveAttribute(android.R.attr.windowBackground, window, true);
            under = found && window.type >= android.util.TypedValue.TYPE_FIRST_COLOR_INT && window.type <= android.util.TypedValue.TYPE_LAST_COLOR_INT
                    && android.graphics.Color.alpha(window.data) == 255 ? window.data : android.graphics.Color.BLACK;
        }
        return colour == null ? under : blend(colour, under);
    }

    /** What its parent draws under the view: a sibling drawn before it with a colour where it covers the view's middle, else the parent's. */
    private static int beneath(android.view.View view) {
        android.view.ViewGroup parent = (android.view.ViewGroup) view.getParent();
        int x = (view.getLeft() + view.getRight()) / 2;
        int y = (view.getTop() + view.getBottom()) / 2;
        for (int i = parent.indexOfChild(view) - 1; i >= 0; i--) {
            android.view.View sibling = parent.getChildAt(i);
            boolean covers = sibling.getVisibility() == android.view.View.VISIBLE && sibling.getBackground() != null
                    && x >= sibling.getLeft() && x < sibling.getRight() && y >= sibling.getTop() && y < sibling.getBottom();
            Integer colour = covers ? colourOf(sibling.getBackground().getCurrent(), sibling.getDrawableState()) : null;
            if (colour != null) return android.graphics.Color.alpha(colour) == 255 ? colour : blend(colour, beneath(sibling));
        }
        return behind(parent);
    }

    private static Integer colourOf(android.graphics.drawable.Drawable drawable, int[] state) {
        if (drawable instanceof android.graphics.drawable.ColorDrawable) return ((android.graphics.drawable.ColorDrawable) drawable).getColor();
        if (drawable instanceof android.graphics.drawable.GradientDrawable) {
            android.content.res.ColorStateList fill = ((android.graphics.drawable.GradientDrawable) drawable).getColor();
            if (fill != null) return fill.getColorForState(state, fill.getDefaultColor());
            int[] colours = ((android.graphics.drawable.GradientDrawable) drawable).getColors();
            if (colours != null && colours.length > 0) return colours[colours.length / 2];
        }
        int id = drawable instanceof android.graphics.drawable.BitmapDrawable ? resourceOf(drawable) : 0;
        java.util.Set<Object> own = id > 0 ? ownColours(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id)) : null;
        return own != null && own.size() == 1 ? 0xff000000 | (Integer) own.iterator().next() : null; // a placeholder picture: its one colour
    }

    private static int blend(int top, int under) {
        float a = android.graphics.Color.alpha(top) / 255f;
        return android.graphics.Color.rgb(Math.round(android.graphics.Color.red(top) * a + android.graphics.Color.red(under) * (1 - a)),
                Math.round(android.graphics.Color.green(top) * a + android.graphics.Color.green(under) * (1 - a)),
                Math.round(android.graphics.Color.blue(top) * a + android.graphics.Color.blue(under) * (1 - a)));
    }

    private static double luminance(int colour) {
        double[] c = {android.graphics.Color.red(colour) / 255.0, android.graphics.Color.green(colour) / 255.0, android.graphics.Color.blue(colour) / 255.0};
        for (int i = 0; i < 3; i++) c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }

    /**
     * A drawable that is not a plain colour, nor one of the app's own drawables (src/main/res, not
     * a photo it shows nor a library's) drawn in one flat colour.
     */
    private static boolean isImage(android.graphics.drawable.Drawable drawable) {
        if (drawable == null || drawable.getCurrent() instanceof android.graphics.drawable.ColorDrawable) return false;
        int id = resourceOf(drawable.getCurrent());
        if (id <= 0 && drawable.getCurrent() != drawable) id = resourceOf(drawable);
        return id <= 0 || !flatOwnArt(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
    }

    /** The resource the drawable was loaded from, 0 if none (a picture without a bitmap has none). */
    private static int resourceOf(android.graphics.drawable.Drawable drawable) {
        boolean bitmap = drawable instanceof android.graphics.drawable.BitmapDrawable;
        return bitmap && ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap() == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** The app's own drawable of that name draws in one flat colour (its PNG's shown pixels, its XML's colours). */
    private static boolean flatOwnArt(String name) {
        java.util.Set<Object> colours = ownColours(name);
        return colours != null && colours.size() <= 1;
    }

    /** The colours of the app's own drawable of that name (its PNG's shown pixels, its XML's colour values), null if it is not the app's own. */
    private static java.util.Set<Object> ownColours(String name) {
        java.io.File[] folders = new java.io.File("src/main/res").listFiles((dir, folder) -> folder.startsWith("drawable") || folder.startsWith("mipmap"));
        for (java.io.File folder : folders == null ? new java.io.File[0] : folders) {
            try {
                java.util.Set<Object> colours = new java.util.HashSet<>();
                java.io.File png = new java.io.File(folder, name + ".png");
                if (png.exists()) {
                    java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(png);
                    for (int x = 0; x < image.getWidth(); x++) {
                        for (int y = 0; y < image.getHeight(); y++) {
                            if ((image.getRGB(x, y) >>> 24) > 0) colours.add(image.getRGB(x, y) & 0xffffff);
                        }
                    }
                    return colours;
                }
                java.io.File xml = new java.io.File(folder, name + ".xml");
                if (xml.exists()) {
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"(#[0-9a-fA-F]+|@(android:)?color/\\w+|@drawable/\\w+)\"")
                            .matcher(new String(java.nio.file.Files.readAllBytes(xml.toPath()), java.nio.charset.StandardCharsets.UTF_8));
                    while (m.find()) colours.add(m.group(1).toLowerCase());
                    return colours;
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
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
