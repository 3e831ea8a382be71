/*
 * Reports whether the active network is connected, returning false for a null context or a missing
 * ConnectivityManager; isNetworkConnected and isAvailable are plain aliases.
 */
package com.elnenor.datingwalletlib.frame.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        // With no active network the info is null, which gives false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isAvailable(Context context) {
        return isNetworkAvailable(context);
    }
}
