/*
 * Base configuration that reads the version name and code from the package manager and stores the
 * app path. It also returns a fixed request service name and version. If reading package info
 * fails, the error is logged and the values fall back to version 1.0 and code 1. Subclasses supply
 * the rest of IConfig and IResourceConfig.
 */
package com.elnenor.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

public abstract class DefaultConfig implements IConfig, IResourceConfig {
    private String versionName;
    private int versionCode;
    private String appPath;

    public DefaultConfig(@NonNull Context context, @NonNull String appPath) {
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            if (packageManager != null) {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(),
                        0);
                if (packageInfo != null) {
                    versionName = packageInfo.versionName;
                    versionCode = packageInfo.versionCode;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (versionName == null) {
            versionName = "1.0";
        }
        // A reported version code of 0 is treated as missing and replaced with 1.
        if (versionCode == 0) {
            versionCode = 1;
        }
        this.appPath = appPath;
    }

    @Override
    public String getAppPath() {
        return appPath;
    }

    @Override
    public int getAppVersionCode() {
        return versionCode;
    }

    /**
     * Not reachable from subclasses, which must use the public constructor.
     */
    private DefaultConfig() {}

    @Override
    public String getReqServerName() {
        return "material_platform_android";
    }

    @Override
    public String getReqServerVersion() {
        return "3.0.0";
    }

    @Override
    @Nullable
    public HashMap<String, Pair<String, String>> getResourceLocalData() {
        return null;
    }
}
