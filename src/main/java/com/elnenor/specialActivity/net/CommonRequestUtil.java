package com.elnenor.specialActivity.net;

import android.content.Context;

import com.elnenor.utils.ServerJsonUtil;

import org.json.JSONObject;

/**
 * The campaign requests' GET: the signed request of ServerJsonUtil with the API version, the app
 * name and, as come_from, the app's version.
 */
public class CommonRequestUtil
{
    /** The reply's text, or null when the request failed. */
    public static String get(Context context, String url, String apiVer, String appName, String appVer, JSONObject params)
    {
        return ServerJsonUtil.getJson(url, apiVer, appName, appVer, params);
    }
}
