// Stand-in for the OPPO push SDK (com.coloros.mcssdk): no OPPO push service here.
package com.coloros.mcssdk;

import android.content.Context;

public class PushManager {
    public static boolean isSupportPush(Context context) {
        return false;
    }
}
