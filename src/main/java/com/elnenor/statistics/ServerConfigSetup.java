/*
 * Builds the analytics Config for the app and hands it to the inherited init. The app name is
 * fixed and the version comes from the installed package. The init, report and upload endpoints
 * point at production, or at the test server when ConfigStorage reports debug mode. Any failure is
 * printed and posted to the crash reporter, so setup problems never propagate to the caller.
 */
package com.elnenor.statistics;

import android.content.Context;

import androidx.annotation.NonNull;

import app.stat.Analytics;

import app.config.ConfigStorage;

import cn.garmevio.tianutils.FileUtils2;

import com.tencent.bugly.crashreport.CrashReport;

public class ServerConfigSetup extends Analytics {

    public static void initConfig(@NonNull Context context) {
        try {
            // Only the application context is kept, so no Activity is held by the analytics
            // module.
            context = context.getApplicationContext();
            Config config = new Config();
            config.appName = "twenty_one_android";
            config.appVersion = FileUtils2.getAppVersionName(context);

            config.apiUrl = "http://api.statistics.example/index.php?r=picture/index/init";
            config.reportUrl = "http://api.statistics.example/index.php?r=picture/index/save";
            config.uploadUrl = "http://api.statistics.example/index.php?r=picture/index/aliyunOSSToken";

            // Debug mode replaces all three endpoints together, so a build never mixes production
            // and test servers.
            if (ConfigStorage.isDebug(context)) {
                config.apiUrl = "http://test.statistics.example/app_beta/api/public/index.php?r=picture/index/init";
                config.reportUrl = "http://test.statistics.example/app_beta/api/public/index.php?r=picture/index/save";
                config.uploadUrl = "http://test.statistics.example/app_beta/api/public/index.php?r=picture/index/aliyunOSSToken";
            }
            init(context, config);

        } catch (Throwable t) {
            t.printStackTrace();
            CrashReport.postCatchedException(t);
        }
    }
}
