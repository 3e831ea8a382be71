/*
 * Adds what the resource service needs to the app config: the request service name and version, a
 * device code, local resource data, and the resource groups each page type requests.
 */
package com.elnenor.config;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.EnumSet;
import java.util.HashMap;

public interface IResourceConfig extends IConfig {
    //最新的配置请求中的服务名字
    String getReqServerName();

    //最新的配置请求中的服务版本
    String getReqServerVersion();

    //设备唯一码
    @Nullable
    String getUniqueCode();

    //本地资源所需的数据解析和资源目录
    @Nullable
    HashMap<String, Pair<String, String>> getResourceLocalData();

    //类型 所需要最新的服务端资源类型
    @NonNull
    HashMap<PageType, EnumSet<ConfigKey.Page.Group>> getResourcePageTypeMap();

}
