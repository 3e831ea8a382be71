// Stand-in for the Facebook share SDK: initialisation only remembers the context.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context appContext;

    public static void sdkInitialize(Context context) {
        appContext = context;
    }

    public static boolean isInitialized() {
        return appContext != null;
    }
}
