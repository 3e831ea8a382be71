package com.elnenor.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * How capable the device is: 0 high (4 GB memory and 8 cores or more), 1 middle (2 GB or more),
 * 2 low. Heavy work (face tracking sizes) is scaled down from level 2.
 */
public class DeviceLevel {

    private final Context context;
    private int level = 1;

    public DeviceLevel(Context context) {
        this.context = context;
    }

    public void init() {
        long mem = 0;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            if (am != null) {
                am.getMemoryInfo(mi);
                mem = mi.totalMem;
            }
        } catch (Throwable ignored) {
        }
        int cores = Runtime.getRuntime().availableProcessors();
        long gb = 1024L * 1024L * 1024L;
        if (mem >= 4 * gb && cores >= 8) {
            level = 0;
        } else if (mem >= 2 * gb || mem == 0) {
            level = 1;
        } else {
            level = 2;
        }
    }

    public int getLevel() {
        return level;
    }
}
