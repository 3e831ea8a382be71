package app.api;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.BackendConfig;
import app.dialog.Base64Codec;

/**
 * des: APi配置文件
 */
public class ApiConfig {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static String HTTP_SCHEME = "http";
    public static String HTTPS_SCHEME = "https";
    public static String BASE_URL = HTTPS_SCHEME + "://api" + AppConfig.channel + "-app.service.example/";
    public static String INDEX_URL = BASE_URL + "index" + AppConfig.channel + ".php/";

    /**
     * The social API goes to the backend the setting names (app.config.BackendConfig, system
     * property "backend.url", e.g. the local backend stand-in); the path of the channel's
     * address is kept.
     */
    public static final String BACKEND_PROPERTY = BackendConfig.PROPERTY;

    /** Host the scheme check looks at. */
    public static String serverUrl = BackendConfig.url(BASE_URL);
    /** Base URL the social API requests (ApiService "?r=..." paths) resolve against. */
    public static String baseUrl = BackendConfig.url(INDEX_URL);

    /**
     * Re-reads the channel and the backend setting; RetrofitClient calls it before building its
     * client.
     */
    public static void init() {
        refreshBaseUrls();
        serverUrl = BackendConfig.url(BASE_URL);
        baseUrl = BackendConfig.url(INDEX_URL);
    }

    /**
     * The voice-match pool address goes to the configured backend too.
     */
    public static String matchUrl(String defaultUrl) {
        return BackendConfig.url(defaultUrl);
    }

    /**
     * post 请求，封装公共参数后编码
     */
    public static String sign(JSONObject param) {
        JSONObject newParam = buildRequestParams(param);
        return Base64Codec.encode(newParam.toString().getBytes());
    }

    /**
     * post 请求， 设置公共参数
     */
    public static JSONObject buildRequestParams(JSONObject param) {
        JSONObject object = new JSONObject();
        String signCode = "poco_" + param.toString() + "_app";
        signCode = md5(signCode);
        signCode = signCode.substring(5, signCode.length() - 8);
        try {
            object.put("version", "1.8.0");
            object.put("os_type", "android");
            object.put("device", AppConfig.deviceModel);
            object.put("ctime", System.currentTimeMillis());
            object.put("app_name", AppConfig.appName);
            object.put("is_enc", 0);
            object.put("sign_code", signCode);
            object.put("imei", AppConfig.secretKey);
            object.put("come_from", AppConfig.commonParams);
            object.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 获得Upload请求的 Multipart BODY
     */
    public static Map<String, RequestBody> buildMultipartBody(JSONObject param) {
        JSONObject object = buildRequestParams(param);
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, object.toString());
        Map<String, RequestBody> m = new HashMap<>();
        m.put("req", requestBody);
        return m;
    }

    /**
     * 获取编码后的Form表单参数
     */
    public static Map<String, String> buildFormFields(JSONObject param) {
        String newParam = Base64Codec.encode(param.toString().getBytes());
        Map<String, String> m = new HashMap<>();
        m.put("req", newParam);
        return m;
    }

    /**
     * 字节数组转十六进制字符串
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[bytes[i] & 0xf]);
        }
        return sb.toString();
    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * md5
     */
    public static String md5(String s) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            return toHex(digest.digest());
        } catch (Exception ignore) {
        }
        return "";
    }

    /**
     * refresh api base url
     */
    public static void refreshBaseUrls() {
        BASE_URL = HTTPS_SCHEME + "://api" + AppConfig.channel + "-app.service.example/";
        INDEX_URL = BASE_URL + "index" + AppConfig.channel + ".php/";
    }


    // ---- The request builders under the names their callers use. A query-string endpoint
    // takes the signed "req" string (sign), a multipart endpoint the signed "req" part
    // (buildMultipartBody).

    /**
     * A JSON-RPC call (voice-match queue) sends its JSON as it is.
     */
    public static RequestBody buildRpcBody(JSONObject param) {
        return RequestBody.create(JSON_MEDIA_TYPE, param.toString());
    }
}
