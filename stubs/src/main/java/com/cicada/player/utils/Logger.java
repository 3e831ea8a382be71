// Stand-in for the Cicada player log switch (com.cicada.player, shipped with the Aliyun player).
package com.cicada.player.utils;

import android.content.Context;

public class Logger {
    private static Logger instance;
    private boolean console = true;

    public static synchronized Logger getInstance(Context context) {
        if (instance == null) instance = new Logger();
        return instance;
    }

    public void enableConsoleLog(boolean enable) {
        console = enable;
    }
}
