/*
 * Reports whether the device has an active, connected network, using ConnectivityManager's active
 * network info.
 */
package com.elnenor.beautypaylibrary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * 判断网络是否连接
     *
     * @return true表示网络已经连接
     */
    public static Boolean isNetworkAvailable(Context context) {
        // A null context, a missing ConnectivityManager or no active network all fall through to
        // false.
        if (context != null) {
            //获取连接管理器对象
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                //获取当前活动网络的信息
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    //判断网络连接状态
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED
                            || networkInfo.getState() == NetworkInfo.State.CONNECTING) {
                        // The boxed Boolean returned is never null: true only for an active
                        // network in the CONNECTED or CONNECTING state.
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
