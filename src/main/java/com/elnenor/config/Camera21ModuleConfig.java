/*
 * Supplies the app-specific configuration on top of DefaultConfig. It returns fixed project and
 * app names, and reads the debug flag, version name and device id through the application
 * singleton. The constructor fills two resource tables. The first maps the teach-line and filter
 * page types, each in female and male variants, to a pair of a JSON data file and an asset folder.
 * The second gives five page types the same set of local, recommend and download groups.
 */
package com.elnenor.config;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.ConfigStorage;

import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.framework.MyApplication;

import java.util.EnumSet;
import java.util.HashMap;

public class Camera21ModuleConfig extends DefaultConfig {
    /**
     * Keyed by the page type string; the first element of each pair is the data JSON and the
     * second is the asset folder. getResourceLocalData returns this map itself.
     */
    private volatile HashMap<String, Pair<String, String>> mResourceLocalDataMap = new HashMap<>();
    //类型 所需要最新的服务端资源类型
    private volatile HashMap<PageType, EnumSet<ConfigKey.Page.Group>> mResourcePageTypeMap;

    public Camera21ModuleConfig(@NonNull Context context, @NonNull String appPath) {
        super(context, appPath);

        // The female and male variants use different JSON files but share one asset folder.
        mResourceLocalDataMap.put(ConfigPageType.TeachLine_Female.getType(),
                new Pair<>("file:///android_asset/data_json/teach_line.json", "file:///android_asset/teach_line_data"));
        mResourceLocalDataMap.put(ConfigPageType.TeachLine_Male.getType(),
                new Pair<>("file:///android_asset/data_json/teach_line_male.json", "file:///android_asset/teach_line_data"));

        mResourceLocalDataMap.put(ConfigPageType.Filter_Female.getType(),
                new Pair<>("file:///android_asset/data_json/filter.json", "file:///android_asset/filter_data"));
        mResourceLocalDataMap.put(ConfigPageType.Filter_Male.getType(),
                new Pair<>("file:///android_asset/data_json/filter_male.json", "file:///android_asset/filter_data"));

        mResourcePageTypeMap = new HashMap<>();
        // All five entries share one EnumSet instance, so changing the set for one page type
        // changes it for every page type.
        EnumSet<ConfigKey.Page.Group> groupEnumSet = EnumSet.of(ConfigKey.Page.Group.Local, ConfigKey.Page.Group.Recommend, ConfigKey.Page.Group.Download);
        mResourcePageTypeMap.put(ConfigPageType.TeachLine_Female, groupEnumSet);
        mResourcePageTypeMap.put(ConfigPageType.TeachLine_Male, groupEnumSet);
        mResourcePageTypeMap.put(ConfigPageType.Filter_Female, groupEnumSet);
        mResourcePageTypeMap.put(ConfigPageType.Filter_Male, groupEnumSet);
        // Music gets a group entry here but has no local data pair above.
        mResourcePageTypeMap.put(ConfigPageType.Music, groupEnumSet);
    }

    @Override
    public String getProjectName() {
        // 项目名称
        return "camera21";
    }

    @Override
    public String getAppName() {
        return "twenty_one_android";
    }

    @Override
    public boolean isDebug() {
        return ConfigStorage.isDebug(MyApplication.getApp());
    }

    @Override
    public String getAppVersionName() {
        return FileUtils2.getAppVersionName(MyApplication.getApp());
    }

    @Override
    public String getIMEI() {
        return FileUtils2.getImei(MyApplication.getApp());
    }

    @Override
    public @Nullable HashMap<String, Pair<String, String>> getResourceLocalData() {
        return mResourceLocalDataMap;
    }

    @Override
    public @NonNull HashMap<PageType, EnumSet<ConfigKey.Page.Group>> getResourcePageTypeMap() {
        return mResourcePageTypeMap;
    }

    @Override
    public @Nullable String getUniqueCode() {
        // Returns the same IMEI value as getIMEI.
        return FileUtils2.getImei(MyApplication.getApp());
    }
}
