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
     * A user's tap: the view is shown on the screen with a width and a height (a control with no
     * size, or one hidden, can't be seen or tapped), and it or a view inside it shows a word or an
     * image (a user can't tell what a blank control does), then clicked.
     */
    public static void tap(android.view.View view) {
        for (int frame = 0; frame < 50 && !(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0); frame++) idle(100); // a view just shown is laid out by the next frames
        org.junit.Assert.assertTrue("shown with a size: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        org.junit.Assert.assertTrue("shows a word or an image: " + view, showsWordOrImage(view));
        view.performClick();
    }

    /** A text or hint that is not empty, or a drawable that is not a plain colour, on a view with a size. */
    private static boolean showsWordOrImage(android.view.View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) return false;
        if (view instanceof android.widget.TextView) {
            android.widget.TextView text = (android.widget.TextView) view;
            if (text.getText().length() > 0 || (text.getHint() != null && text.getHint().length() > 0)) return true;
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

    private static boolean isImage(android.graphics.drawable.Drawable drawable) {
        return drawable != null && !(drawable.getCurrent() instanceof android.graphics.drawable.ColorDrawable);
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
