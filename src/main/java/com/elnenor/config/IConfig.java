/*
 * App identity and environment values: names, storage path, version, device id and debug flag.
 */
package com.elnenor.config;

import com.elnenor.resource2.data.IData;

public interface IConfig extends IData {
    String getAppName();

    String getAppPath();

    int getAppVersionCode();

    String getAppVersionName();

    String getIMEI();

    String getProjectName();

    boolean isDebug();
}
