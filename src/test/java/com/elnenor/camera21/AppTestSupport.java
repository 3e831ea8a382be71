package com.elnenor.camera21;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.net.InetAddresses;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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

    public static BackendServer backend() throws Exception {
        return BackendServer.shared();
    }

    /** The app's package as a signed install has it. */
    public static void installSigned() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02, 0x03})};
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
