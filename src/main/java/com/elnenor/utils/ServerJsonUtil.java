/*
 * Builds a JSON envelope around a param object and sends it to a server, returning the response
 * body as a String or null. The envelope holds version, os_type, ctime, app_name, is_enc,
 * sign_code, an optional come_from and param. For GET the envelope is Base64-encoded, URL-encoded
 * and appended to the URL as the req query parameter. For POST it is URL-encoded and sent as the
 * req form field. The short overloads pass a null comeFrom, which leaves come_from out.
 */
package com.elnenor.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import app.config.ConfigStorage;

import cn.garmevio.tianutils.FileUtils2;
import cn.garmevio.tianutils.FileUtils3;

import com.elnenor.framework.MyApplication;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ServerJsonUtil
{

    /**
     * Only chooses the shape buildRequest returns: the bare envelope for POST, or the full URL for
     * GET.
     */
    public enum HttpMethod
    {
        GET,
        POST
    }


    /**
     * 服务端json请求模板
     * version：版本 String
     * os_type：系统类型 String
     * ctime：请求时间
     * app_name: 应用名
     * is_enc：是否加密
     * sign_code: 签名，由param计算 String
     * come_from: 来源版本
     * param: 具体模块JSONObject
     */

    /**
     * 获取json string
     *
     * @param url      服务端的url
     * @param version  版本
     * @param appName  构建json必要的字段
     * @param comeFrom 构建json必要的字段
     * @param param    具体param
     */
    public static String getJson(String url, String version, String appName, String comeFrom, JSONObject param) {
        String str_json;
        String _url;

        String req = buildRequest(HttpMethod.GET, url, version, appName, comeFrom, param);


        _url = req;
        // Request and response are logged only in debug builds, and only on the GET path.
        if (ConfigStorage.isDebug(MyApplication.getApp())) {
            Log.d("ServerJson", "req:" + req);
        }

        FileUtils3.DownloadResult data = new FileUtils3().doGet(_url);
        // null when the download fails or has no body. The bytes are decoded with the platform
        // charset, which is UTF-8 on Android.
        str_json = (data != null && data.data != null) ? new String(data.data) : null;


        if (ConfigStorage.isDebug(MyApplication.getApp())) {
            Log.d("ServerJson", "resp::" + str_json);
        }
        return str_json;
    }

    //默认comeFrom
    public static String getJsonSimple(String url, String version, String appName, JSONObject param) {
        return getJson(url, version, appName, null, param);
    }

    /**
     * @param method GET/POST
     */
    public static String buildRequest(HttpMethod method, String url, String version, String appName, String comeFrom, JSONObject param) {
        JSONObject json;

        String req = null;


        json = new JSONObject();

        try {
            if (param == null) {
                param = new JSONObject();
            }
            // The signature covers only param, serialised exactly as it is later embedded in the
            // envelope.
            String str = "poco_" + param.toString() + "_app";
            str = FileUtils2.digest("MD5", str);
            // If the digest string is 32 characters long, this keeps the 19 characters from index
            // 5 to index 23.
            String sign_code = str.substring(5, str.length() - 8);
            json.put("version", version);
            json.put("os_type", "android");
            // The current time in milliseconds, so two envelopes differ even when param is the
            // same.
            json.put("ctime", System.currentTimeMillis());
            json.put("app_name", appName);
            json.put("is_enc", 0);
            json.put("sign_code", sign_code);

            if (!TextUtils.isEmpty(comeFrom)) {
                JSONObject json_come = new JSONObject();
                json_come.put("version", comeFrom);
                // come_from is stored as a JSON string that contains a JSON object, not as a
                // nested object.
                json.put("come_from", json_come.toString());
            }

            json.put("param", param);

            req = json.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (HttpMethod.POST == method) {
            return req;
        } else {
            ArrayList<Pair<String, String>> list = new ArrayList<>();
            list.add(new Pair<String, String>("req", req));
            // true selects Base64 followed by URL encoding for the req value.
            return appendParams(url, list, true);
        }
    }

    //默认comeFrom
    public static String buildRequestDefault(HttpMethod method, String url, String version, String appName, JSONObject param) {
        return buildRequest(method, url, version, appName, null, param);
    }


    private static String appendParams(String url, ArrayList<Pair<String, String>> params, boolean encode) {
        if (params != null) {
            // Example: "a" becomes "a?req=…" and "a?x=1" becomes "a?x=1&req=…". A URL that already
            // ends in "&" gets no extra separator.
            if (!url.contains("?")) {
                url += "?";
            } else {
                if (!"&".equals(url.substring(url.length() - 1))) {
                    url += "&";
                }
            }
            try {
                for (int i = 0; i < params.size(); i++) {
                    Pair<String, String> item = params.get(i);
                    if (i != 0) {
                        url += "&";
                    }
                    if (encode == true) {
                        // NO_WRAP keeps line breaks out of the Base64 text. URL encoding is still
                        // needed because Base64 may contain '+', '/' and '='.
                        url += item.first + "=" + URLEncoder.encode(new String(Base64.encode((item.second).getBytes(), Base64.NO_WRAP)), "UTF-8");
                    } else {
                        url += item.first + "=" + item.second;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }


    public static String postJson(String url, String version, String appName, String comeFrom, JSONObject param) {
        String str_json;

        // POST gets a single URL encoding here, with no Base64.
        String req = URLEncoder.encode(buildRequest(HttpMethod.POST, url, version, appName, comeFrom, param));

        HashMap<String, String> p_map = new HashMap<String, String>();
        p_map.put("req", req);

        FileUtils3.DownloadResult data = new FileUtils3().doPost(url, p_map, null);

        str_json = (data != null && data.data != null) ? new String(data.data) : null;
        return str_json;
    }

    //默认comeFrom
    public static String postJsonSimple(String url, String version, String appName, JSONObject param) {
        return postJson(url, version, appName, null, param);
    }

    /** The short names callers use for getJsonSimple / postJsonSimple. */
    public static String get(String url, String version, String appName, JSONObject param) {
        return getJsonSimple(url, version, appName, param);
    }

    public static String post(String url, String version, String appName, JSONObject param) {
        return postJsonSimple(url, version, appName, param);
    }
}
