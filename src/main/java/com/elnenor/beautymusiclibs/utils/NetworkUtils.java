/*
 * Reports whether the device has an active network that is connected, answering false for a null
 * context, a missing connectivity service or no active network.
 */
package com.elnenor.beautymusiclibs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network state for music downloads. */
public class NetworkUtils {
    public static boolean isConnected(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
