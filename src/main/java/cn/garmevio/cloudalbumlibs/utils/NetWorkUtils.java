package cn.garmevio.cloudalbumlibs.utils;

import android.content.Context;

import com.elnenor.utils.NetworkUtils;

/** Network state as the album, share and content code asks for it. */
public final class NetWorkUtils {

    private NetWorkUtils() {
    }

    public static boolean isNetworkConnected(Context context) {
        return context != null && NetworkUtils.isNetworkAvailable(context);
    }
}
