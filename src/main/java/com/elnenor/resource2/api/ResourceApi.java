/*
 * Builds and sends the signed, Base64-wrapped requests used to fetch resource lists, and turns the
 * JSON answers into beans. buildParams collects page type, group and paging values plus app origin
 * data. RequestBuilder2 then checks its required fields, signs the parameter JSON, splices the
 * parts into one JSON string, encodes it and returns it as the single query value "req".
 * fetchTemplateListRaw turns that map into a GET URL and returns the raw body, while
 * ResourceService declares similar endpoints for Retrofit. parseResponse, parseJson and toJson2
 * convert with Gson and give null instead of throwing.
 */
package com.elnenor.resource2.api;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.elnenor.config.ConfigKey;
import com.elnenor.config.IResourceConfig;
import com.elnenor.resource2.bean.BaseBean;
import com.elnenor.resource2.bean.ListBean;
import com.elnenor.resource2.bean.ResourceResponse;
import com.elnenor.resource2.bean.ThemeMusicBean;
import com.elnenor.resource2.bean.ThemeTeachLineBean;
import com.elnenor.resource2.bean.WeatherBean;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 资源通用接口
 *
 */
public abstract class ResourceApi {

    /**
     * A response counts only when it exists, its code is exactly 0 and it carries data; a code of
     * 0 with null data still fails.
     */
    public static boolean isSuccess(ResourceResponse response) {
        return response != null && response.getCode() == 0 && response.getData() != null;
    }

    public static String getBaseUrl(@androidx.annotation.NonNull IResourceConfig config) {
        // Only the config's debug flag picks the test or production base, and the choice is passed
        // through BackendConfig.url before use.
        return app.config.BackendConfig.url(config.isDebug() ? "http://test.example/" : "http://prod.example/");
    }

    public static String getApiUrl(@NonNull IResourceConfig config) {
        return app.config.BackendConfig.url(config.isDebug() ? "http://test.example/camera21_beta/api/public/" : "http://api.example/");
    }

    @Nullable
    private static String groupsToString(@Nullable EnumSet<ConfigKey.Page.Group> groups) {
        StringBuilder builder = new StringBuilder();
        if (groups != null) {
            for (ConfigKey.Page.Group group : groups) {
                builder.append(group.getValue()).append(",");
            }

            String groupStr = builder.toString();
            if (!TextUtils.isEmpty(groupStr)) {
                // Drops the trailing comma added after the last value.
                groupStr = groupStr.substring(0, groupStr.length() - 1).trim();
            } else {
                groupStr = "-2";
            }

            return groupStr;
        } else {
            return null;
        }
    }

    static Map<String, String> buildParams(@androidx.annotation.NonNull IResourceConfig config, int pageType, @Nullable EnumSet<ConfigKey.Page.Group> groups) {
        return buildParamsWithPage(config, pageType, groups, null);
    }

    static Map<String, String> buildParamsWithPage(@androidx.annotation.NonNull IResourceConfig config, int pageType, @Nullable EnumSet<ConfigKey.Page.Group> groups, @Size(2) @Nullable int[] page) {
        // A page type of -1 is rejected with an exception rather than sent, so callers must
        // resolve the page type before building params.
        if (pageType == -1) {
            throw new IllegalStateException("request material template page type error, please check!!!");
        }

        Map<String, Object> paramsMap = new HashMap<>();
        // Debug builds send is_beta "1", all others "2".
        paramsMap.put("is_beta", config.isDebug() ? "1" : "2");
        paramsMap.put("page_type", pageType);

        final String groupStr = groupsToString(groups);
        if (groupStr != null) {
            paramsMap.put("group", groupStr);
        }

        // Paging is sent only when both page number and page size are given and neither is -1; {2,
        // 20} adds page 2 and page_size 20, while {-1, 20} or a one-element array sends neither.
        if (page != null && page.length == 2 && page[0] != -1 && page[1] != -1) {
            paramsMap.put("page", page[0]);
            paramsMap.put("page_size", page[1]);
        }

        // App name, version and project name go into a nested come_from object that
        // RequestBuilder2 places beside the main params, not inside them.
        Map<String, Object> comeFromMap = new HashMap<>();
        comeFromMap.put("app_name", config.getAppName());
        comeFromMap.put("version", config.getAppVersionName());
        comeFromMap.put("project_name", config.getProjectName());

        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("come_from", comeFromMap);
        // Encryption is always on here, so the returned map's single "req" value is Base64 text.
        return new RequestBuilder2()
                .setEncrypted(true)
                .setAppName(config.getReqServerName())
                .setAppVersion(config.getReqServerVersion())
                .setParams(paramsMap)
                .setExtraParams(extraMap)
                .build();
    }

    @androidx.annotation.Nullable
    public static <T extends ResourceResponse> T parseResponse(byte[] bytes, Type cls) {
        T info = null;
        // Null or zero-length input returns null without calling Gson; a Gson failure is printed
        // and also yields null, so callers cannot tell an empty body from bad JSON.
        if (bytes != null && bytes.length != 0) {
            try {
                // new String(bytes) decodes with the platform default charset.
                info = new Gson().fromJson(new String(bytes), cls);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        return info;
    }

    @androidx.annotation.Nullable
    public static <T> T parseJson(String json, Type cls) {
        T info = null;
        // Same null handling as parseResponse, but for text and for any target type, not only
        // responses.
        if (json != null && !json.isEmpty()) {
            try {
                info = new Gson().fromJson(json, cls);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        return info;
    }

    @Nullable
    public static <T extends ResourceResponse> String toJson2(T response) {
        // Null in gives null out; otherwise the whole response, data included, becomes JSON.
        return response != null ? new Gson().toJson(response) : null;
    }

    /**
     * Collects request pieces through chained setters and turns them into the one-entry map the
     * server expects; build reads every field once, so all setters must run before it.
     */
    protected final static class RequestBuilder2 {
        private Map<String, Object> params;
        private String osType;
        private String device;
        private String appVersion;
        private String appName;
        private boolean encrypted;
        private boolean isEnc;
        /**
         * Each value must be a String or a Map; build rejects any other type with
         * IllegalArgumentException.
         */
        private Map<String, Object> extraParams;

        /**
         * Runs first in build so that a missing version, name or param map fails before any JSON
         * is made; os type and device are filled only when blank.
         */
        private void fillDefaults() {
            if (TextUtils.isEmpty(this.osType)) {
                this.osType = "android";
            }

            if (TextUtils.isEmpty(this.device)) {
                this.device = this.getDeviceModel();
            }

            if (TextUtils.isEmpty(this.appVersion)) {
                throw new IllegalArgumentException("AppVer can't be null or empty");
            }

            if (TextUtils.isEmpty(this.appName)) {
                throw new IllegalArgumentException("AppName can't be null or empty");
            }

            if (this.params == null) {
                throw new IllegalArgumentException("ParamMap can't be null");
            }

        }

        private String getDeviceModel() {
            String m = Build.MODEL;
            // Removes every whitespace character, so " Pixel 7 Pro " becomes "Pixel7Pro"; a null
            // model gives "".
            return m != null ? m.trim().replaceAll("\\s*", "") : "";
        }

        private String signCode(String json) {
            // The parameter JSON is wrapped in fixed text before hashing, and the 32-character hex
            // digest then loses its first 5 and last 8 characters, leaving 19.
            String s = this.md5("YOUR_SIGN_PREFIX" + json + "YOUR_SIGN_SUFFIX");
            return s.substring(5, s.length() - 8);
        }

        private String md5(String str) {
            // An empty input is returned as is, and a failure to get the digest also returns the
            // input unchanged.
            if (!TextUtils.isEmpty(str)) {
                try {
                    MessageDigest sr = MessageDigest.getInstance("MD5");
                    sr.update(str.getBytes(StandardCharsets.UTF_8));
                    byte[] obj = sr.digest();
                    StringBuilder builder = new StringBuilder();

                    for (byte anOut : obj) {
                        // Masking with 255 turns the signed byte into 0..255, and the added
                        // leading zero keeps each byte at two hex digits, so 10 becomes "0a" and a
                        // digest is 32 characters.
                        int temp = anOut & 255;
                        if (Integer.toHexString(temp).length() == 1) {
                            builder.append("0").append(Integer.toHexString(temp));
                        } else {
                            builder.append(Integer.toHexString(temp));
                        }
                    }

                    str = builder.toString();
                } catch (Exception ex) {
                }
            }

            return str;
        }

        Map<String, String> build() {
            this.fillDefaults();

            Map<String, String> requestMap = new LinkedHashMap<>();

            String json;
            try {
                // If params cannot be turned into JSON, an empty string is signed and sent as the
                // param value.
                json = new JSONObject(params).toString();
            } catch (Exception ex) {
                json = "";
                ex.printStackTrace();
            }

            requestMap.put("os_type", osType);
            requestMap.put("version", this.appVersion);
            requestMap.put("app_name", this.appName);
            requestMap.put("sign_code", this.signCode(json));
            requestMap.put("ctime", System.currentTimeMillis() + "");
            requestMap.put("is_enc", ((this.isEnc ? 1 : 0) + ""));
            requestMap.put("device", this.device);
            // The header fields are serialised first, then the closing brace is cut off and the
            // params JSON appended under "param", so {"os_type":"android",...,"device":"X"}
            // becomes {"os_type":"android",...,"device":"X", "param":{...}}.
            String params = new JSONObject(requestMap).toString();
            params = params.substring(0, params.length() - 1) + ", \"param\":" + json + "}";
            if (extraParams != null && !extraParams.isEmpty()) {
                Set<Map.Entry<String, Object>> sets = extraParams.entrySet();
                StringBuilder extraBuilder = new StringBuilder();
                // Each entry is put in front: the current text minus its opening brace is appended
                // after {"key":value, so with come_from the result starts
                // {"come_from":{...},"os_type":... With several entries the last one handled ends
                // up first, and HashMap order decides which that is; empty keys are skipped.
                for (Map.Entry<String, Object> entry : sets) {
                    String key = entry.getKey();
                    if (!TextUtils.isEmpty(key)) {
                        Object value = entry.getValue();
                        if (value instanceof String) {
                            if (extraBuilder.length() > 0) {
                                // reset.
                                extraBuilder.setLength(0);
                            }

                            extraBuilder.append("{\"").append(key).append("\":").append(entry.getValue()).append(",").append(params.substring(1, params.length()));
                            params = extraBuilder.toString();
                        } else if (value instanceof Map) {
                            if (extraBuilder.length() > 0) {
                                // reset.
                                extraBuilder.setLength(0);
                            }
                            extraBuilder.append("{\"").append(key).append("\":").append(new JSONObject((Map) entry.getValue())).append(",").append(params.substring(1, params.length()));
                            params = extraBuilder.toString();
                        } else {
                            throw new IllegalArgumentException("Data type of ExtraMap only support String or Map");
                        }
                    }
                }
            }


            if (this.encrypted) {
                // NO_WRAP keeps the Base64 text on one line so it fits a single query value;
                // getBytes uses the platform default charset.
                params = new String(Base64.encode(params.getBytes(), Base64.NO_WRAP));
            }

            // The header entries were needed only to build the JSON, so the map is cleared and
            // reused with just "req".
            requestMap.clear();
            requestMap.put("req", params);
            return requestMap;
        }

        RequestBuilder2 setAppVersion(String appVer) {
            this.appVersion = appVer;
            return this;
        }

        RequestBuilder2 setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        RequestBuilder2 setParams(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        RequestBuilder2 setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        RequestBuilder2 setExtraParams(Map<String, Object> extraParams) {
            this.extraParams = extraParams;
            return this;
        }
    }

    /**
     * The raw answer (bytes) of the template list for a page type and groups (e.g. -1
     * recommended, -2 downloadable), as the theme stores cache it; null when offline or failed.
     */
    @Nullable
    public static byte[] fetchTemplateListRaw(@NonNull IResourceConfig config, int pageType, @Nullable int[] groups) {
        // Ints with no matching Group are dropped; if none match, the set is empty and is sent as
        // "-2", while a null array sends no group at all.
        EnumSet<ConfigKey.Page.Group> set = null;
        if (groups != null) {
            set = EnumSet.noneOf(ConfigKey.Page.Group.class);
            for (int g : groups) {
                for (ConfigKey.Page.Group group : ConfigKey.Page.Group.values()) {
                    if (group.getValue() == g) {
                        set.add(group);
                    }
                }
            }
        }
        StringBuilder url = new StringBuilder(getBaseUrl(config));
        // The debug flag picks both the base URL and the beta or prod script path, matching the
        // paths declared in ResourceService.
        url.append(config.isDebug() ? "beauty/app/api/app_source/biz/beta/api/public/index.php" : "app_source/biz/prod/api/public/index.php");
        url.append("?r=Template/GetTemplateList");
        try {
            // Every key and value is URL-encoded as UTF-8; the map built here holds only "req".
            for (Map.Entry<String, String> e : buildParams(config, pageType, set).entrySet()) {
                url.append('&').append(java.net.URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(java.net.URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            okhttp3.Request request = new okhttp3.Request.Builder().url(url.toString()).get().build();
            // execute() blocks the calling thread, and try-with-resources closes the response on
            // every path; a non-2xx status falls through to return null, as does any exception.
            try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    return response.body().bytes();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Retrofit declarations of list and weather endpoints, each taking the action in the "r" query
     * plus a parameter map such as one from buildParams; the beta and prod music and teach-line
     * methods differ only in path, so callers must pick the one matching config.isDebug().
     */
    public interface ResourceService {
        /**
         * 创作课模板
         */
        @GET("app_source/biz/prod/api/public/index.php")
        Call<ResourceResponse<ListBean<ThemeTeachLineBean>>> getThemeTeachLines(@Query("r") String actionString, @QueryMap Map<String, String> params);

        /**
         * 获取音乐资源数据 - 测试环境
         */
        @GET("beauty/app/api/app_source/biz/beta/api/public/index.php")
        Call<ResourceResponse<ListBean<ThemeMusicBean>>> getThemeMusics(@Query("r") String actionString, @QueryMap Map<String, String> params);

        /**
         * 创作课模板 - 测试环境
         */
        @GET("beauty/app/api/app_source/biz/beta/api/public/index.php")
        Call<ResourceResponse<ListBean<ThemeTeachLineBean>>> getThemeTeachLinesBeta(@Query("r") String actionString, @QueryMap Map<String, String> params);

        /**
         * 获取天气接口数据
         */
        @GET("index.php")
        Call<BaseBean<WeatherBean>> getWeather(@Query("r") String actionString, @QueryMap Map<String, String> params);

        /**
         * 获取音乐资源数据 - 正式环境
         */
        @GET("app_source/biz/prod/api/public/index.php")
        Call<ResourceResponse<ListBean<ThemeMusicBean>>> getThemeMusicsProd(@Query("r") String actionString, @QueryMap Map<String, String> params);

    }
}
