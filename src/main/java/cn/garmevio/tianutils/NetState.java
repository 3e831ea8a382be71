/*
 * Looks up the active network through the system connectivity service. IsConnectNet is true only
 * when such a network exists and reports itself connected.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The active network connection. */
public class NetState {

    public static NetworkInfo GetConnectNetInfo(Context context) {
        if (context == null) {
            return null;
        }
        // A null context or a missing service gives null.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean IsConnectNet(Context context) {
        NetworkInfo info = GetConnectNetInfo(context);
        return info != null && info.isConnected();
    }
}
