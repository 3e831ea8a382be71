/*
 * Builds one JSON envelope per call and sends it as req, either base64 in the query string (Get)
 * or as a form field (Post). The envelope carries a sign over the param object, made by
 * CommonUtils.Encrypt with "MD5" on param wrapped in fixed text and then trimmed at both ends, and
 * stamps the current time, so two calls with the same param still differ in ctime. Each call makes
 * its own NetCore2 and clears it before returning.
 */
package cn.garmevio.protocol;

import android.util.Base64;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The app's signed request envelope ("req" = {version, os_type, ctime, app_name, is_enc, imei,
 * sign_code, param}), the same one resource/req/MaterialResourceProtocol builds, and the GET and
 * POST calls that carry it. Get and Post return the response body, or null when the request fails.
 */
public class PocoProtocol
{
	public static String MakeProtocolJson(String appVer, String appName, boolean enc, String mkey, JSONObject param)
	{
		JSONObject json = new JSONObject();
		try
		{
			// A null param becomes an empty object, so sign_code and param are always present.
			if(param == null)
			{
				param = new JSONObject();
			}
			String sign = CommonUtils.Encrypt("MD5", "poco_" + param.toString() + "_app");
			// Keeps characters 5 up to length minus 8; a 32-character digest leaves 19.
			sign = sign.substring(5, sign.length() - 8);
			json.put("version", appVer);
			json.put("os_type", "android");
			json.put("ctime", System.currentTimeMillis());
			json.put("app_name", appName);
			json.put("is_enc", enc ? 1 : 0);
			if(mkey != null)
			{
				// The key goes out under imei, and the field is left out entirely when mkey is
				// null.
				json.put("imei", mkey);
			}
			json.put("sign_code", sign);
			json.put("param", param);
		}
		catch(Throwable e)
		{
			// After a failure the fields put so far are still returned as the request.
			e.printStackTrace();
		}
		return json.toString();
	}

	public static byte[] Get(String url, String appVer, String appName, boolean enc, String mkey, JSONObject param, HashMap<String, String> headers)
	{
		String req = MakeProtocolJson(appVer, appName, enc, mkey, param);
		StringBuilder sb = new StringBuilder(url);
		sb.append(url.contains("?") ? '&' : '?').append("req=");
		// URL_SAFE with NO_WRAP gives one line without + or /, so it can sit in the query without
		// escaping.
		sb.append(new String(Base64.encode(req.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE)));
		NetCore2 core = new NetCore2();
		try
		{
			NetCore2.NetMsg msg = core.HttpGet(sb.toString(), headers);
			// Any status other than 200, or no message at all, gives null.
			return msg != null && msg.m_stateCode == 200 ? msg.m_data : null;
		}
		finally
		{
			// ClearAll runs on every exit, including when HttpGet throws.
			core.ClearAll();
		}
	}

	public static byte[] Post(String url, String appVer, String appName, boolean enc, String mkey, JSONObject param, HashMap<String, String> headers, List<NetCore2.FormData> formDatas)
	{
		HashMap<String, String> data = new HashMap<>();
		// Post sends the envelope JSON as plain text, not base64.
		data.put("req", MakeProtocolJson(appVer, appName, enc, mkey, param));
		NetCore2 core = new NetCore2();
		try
		{
			NetCore2.NetMsg msg = core.HttpPost(url, headers, data, formDatas);
			return msg != null && msg.m_stateCode == 200 ? msg.m_data : null;
		}
		finally
		{
			core.ClearAll();
		}
	}
}
