/*
 * Builds and sends material center HTTP GET requests. init loads this app's identity into the
 * MaterialResourceConfig singleton. GetArticleInfo and GetTemplateList then append a route to
 * reqUrl and build a signed JSON request through buildSignedRequest. They Base64-encode that
 * request into a req query parameter and return the response body only on status 200, or null on
 * any other status or on any exception.
 */
package com.elnenor.resource.req;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

import com.elnenor.system.AppInterface;
import com.elnenor.system.SysConfig;

import org.json.JSONObject;

public class MaterialResourceProtocol {
    public static final String PROJECT_NAME_4COME_FROM = "camera21";
    public static final String APP_NAME_4COME_FROM = "twenty_one_android";

    public static final String CENTER_APP_VER = "3.0.0";

    /**
     * Dev is fixed to false, so requests go to the production endpoint. Debug follows SysConfig,
     * which sets the is_beta value.
     */
    public static void init(Context context) {
        boolean isDebug = SysConfig.IsDebug();
        new MaterialResourceConfig.Builder()
                .setDebug(isDebug)
                .setDev(false)
                .setMaterialCenterAppVer(CENTER_APP_VER)
                .setAppName4ComeFrom(APP_NAME_4COME_FROM)
                .setAppVer4ComeFrom(CommonUtils.GetAppVer(context))
                .setPrjName4ComeFrom(PROJECT_NAME_4COME_FROM)
                .build();
    }

    public static final int RESOURCE_REQ_TYPE_TEACH_LINE_THEME = 4;

    public static byte[] GetArticleInfo(Context ctx, String str, String key) {
        NetCore2 core = null;
        byte[] result = null;

        try {
            StringBuilder sb = new StringBuilder(MaterialResourceConfig.getInstance().reqUrl());
            sb.append("Article/GetArticleInfo");
            String url = sb.toString();
            // reqUrl always ends in "?r=", so '&' is appended, giving for example
            // "...index.php?r=Article/GetArticleInfo&req=<base64>".
            if (url.contains("?")) {
                sb.append('&');
            } else {
                sb.append('?');
            }
            sb.append("req=");
            String req = buildArticleRequest(ctx, str, key);
            // URL_SAFE swaps '+' and '/' for '-' and '_', and NO_WRAP keeps the text on one line,
            // so it fits in a query value.
            sb.append(new String(Base64.encode(req.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE)));

            core = new NetCore2();
            NetCore2.NetMsg msg = core.HttpGet(sb.toString());
            if (msg != null && msg.m_stateCode == 200 && msg.m_data != null) {
                // Any status other than 200, or an empty message, leaves result null.
                result = msg.m_data;
            }
        } catch (Throwable t) {

        }

        // Runs after the try on both success and failure, so the NetCore2 instance is always
        // cleared once created.
        if (core != null) {
            core.ClearAll();
        }

        return result;
    }

    /**
     * Same flow as GetArticleInfo, with the Template/GetTemplateList route and the template
     * parameters.
     */
    public static byte[] GetTemplateList(Context context, int resourceType, int[] groupIds) {
        NetCore2 net_core = null;
        byte[] data = null;
        try {
            StringBuilder sb = new StringBuilder(MaterialResourceConfig.getInstance().reqUrl());
            sb.append("Template/GetTemplateList");
            String url = sb.toString();
            if (url.contains("?")) {
                sb.append('&');
            } else {
                sb.append('?');
            }
            sb.append("req=");
            String post_arg = buildTemplateRequest(context, resourceType, groupIds);
            sb.append(new String(Base64.encode(post_arg.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE)));//用于传递中文

            net_core = new NetCore2();
            NetCore2.NetMsg tMsg = net_core.HttpGet(sb.toString());
            if (tMsg != null && tMsg.m_stateCode == 200 && tMsg.m_data != null) {
                data = tMsg.m_data;
            }
        } catch (Throwable e) {

        }

        if (net_core != null) net_core.ClearAll();

        return data;
    }

    private static String buildArticleRequest(Context ctx, String str, String key) {
        return buildSignedRequest(MaterialResourceConfig.getInstance().getMaterialCenterAppVer(), false, AppInterface.GetInstance(ctx).GetMKey(), GetReqArticleParams(str, key), GetReqComeFrom(ctx));
    }

    private static String buildTemplateRequest(Context context, int resourceType, int[] groups) {
        return buildSignedRequest(MaterialResourceConfig.getInstance().getMaterialCenterAppVer(), false, AppInterface.GetInstance(context).GetMKey(), GetReqTemplateParams(resourceType, groups), GetReqComeFrom(context));
    }

    /**
     * The sign covers only the param JSON: its MD5 over "poco_" + param + "_app", cut by 5 leading
     * and 8 trailing characters. A 32-character digest keeps characters 5 to 23, 19 in all. Both
     * callers pass enc false, so is_enc is 0.
     */
    private static String buildSignedRequest(String img_version, boolean enc, String imei, JSONObject post_arg, JSONObject comeFrom) {
        JSONObject tJson = new JSONObject();
        StringBuilder req = new StringBuilder();
        try {
            if (post_arg == null) {
                post_arg = new JSONObject();
            }
            String param = post_arg.toString();
            if (comeFrom == null) {
                comeFrom = new JSONObject();
            }

            String come_from = "\"come_from\":" + comeFrom.toString() + ",";
            param = "poco_" + param + "_app";
            String sign = CommonUtils.Encrypt("MD5", param);
            sign = sign.substring(5, sign.length() - 8);

            tJson.put("version", img_version);
            tJson.put("os_type", "android");
            tJson.put("ctime", System.currentTimeMillis());
            tJson.put("app_name", MaterialResourceConfig.APP_NAME);
            if (enc) tJson.put("is_enc", 1);
            else tJson.put("is_enc", 0);
            // The imei slot carries AppInterface's GetMKey value and is left out when that is
            // null.
            if (imei != null) tJson.put("imei", imei);
            tJson.put("sign_code", sign);
            tJson.put("param", post_arg);

            req.append(tJson.toString());
            // come_from is spliced in right after the opening brace
            req.insert(1, come_from);
            tJson.put("come_from", comeFrom);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return req.toString();
    }

    public static JSONObject GetReqArticleParams(String artId, String searchKey) {
        JSONObject json = new JSONObject();
        try {
            json.put("art_id", artId);
            json.put("search_key", searchKey);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * group is sent as one comma-separated string, not a JSON array.
     */
    public static JSONObject GetReqTemplateParams(int resourceType, int[] groupList) {
        JSONObject json = new JSONObject();

        try {
            json.put("is_beta", MaterialResourceConfig.getInstance().getDebugInt());
            json.put("page_type", resourceType);
            json.put("group", GetResourceGroup(groupList));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Reads the strings that init stored through the Builder.
     */
    public static JSONObject GetReqComeFrom(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("app_name", MaterialResourceConfig.getInstance().getAppName4ComeFrom());
            json.put("version", MaterialResourceConfig.getInstance().getAppVer4ComeFrom());
            json.put("project_name", MaterialResourceConfig.getInstance().getPrjName4ComeFrom());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return json;
    }


    /**
     * Null or empty input becomes the single group -2. Example: {3, 7} builds "3,7," and then the
     * last comma is cut, giving "3,7".
     */
    public static String GetResourceGroup(int... groupList) {
        if (groupList == null || groupList.length == 0) {
            groupList = new int[]{-2};
        }
        StringBuilder builder = new StringBuilder();
        for (int id : groupList) {
            builder.append(Integer.toString(id)).append(",");
        }

        String res = builder.toString();
        if (!TextUtils.isEmpty(res)) {
            res = res.substring(0, res.length() - 1);
            res = res.trim();
        } else {
            res = "-2";
        }

        return res;
    }

}
