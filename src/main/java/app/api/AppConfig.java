/*
 * Holds process-wide static settings for requests and builds the shared JSON parameter object from
 * them. init stores the name, channel and version, then builds the common params, and it keeps the
 * current secret key when the given one is empty.
 */
package app.api;

import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    // 请求连接需要的参数放在这个类里面
    public static JSONObject commonParams;
    public static String appName = "twenty_one_android";
    public static String version = "1.0.0";
    public static String channel = "";
    public static String secretKey = "abcd1234";
    /**
     * Read once, when the class is first loaded.
     */
    public static String deviceModel = Build.MODEL;

    public static void init(String appName, String version, String channel, String secretKey) {
        AppConfig.setAppName(appName);
        AppConfig.setChannel(channel);
        AppConfig.setVersion(version);
        // Must come after setAppName, because buildCommonParams reads the appName field but takes
        // the version from its argument.
        AppConfig.buildCommonParams(version);
        if (!TextUtils.isEmpty(secretKey)) {
            AppConfig.setSecretKey(secretKey);
        }
    }

    public static void setAppName(String appName) {
        AppConfig.appName = appName;
    }

    public static void buildCommonParams(String version) {
        try {
            JSONObject params = new JSONObject();
            params.put("version", version);
            params.put("app_name", AppConfig.appName);
            params.put("project_name", "camera21");
            AppConfig.commonParams = params;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setChannel(String channel) {
        AppConfig.channel = channel;
    }

    public static void setSecretKey(String secretKey) {
        AppConfig.secretKey = secretKey;
    }

    public static void setVersion(String version) {
        AppConfig.version = version;
    }

}
