package app.video.player.util;

import android.text.TextUtils;
import android.view.Surface;

/** Checks the video player makes before it builds its sources. */
public class MediaChecks {
    /** Local files and content URIs are read directly; only web addresses go through the cache. */
    public static boolean skipsCache(String url) {
        if (TextUtils.isEmpty(url)) return true;
        String u = url.toLowerCase();
        return !(u.startsWith("http://") || u.startsWith("https://"));
    }

    public static boolean isValid(Surface surface) {
        return surface != null && surface.isValid();
    }
}
