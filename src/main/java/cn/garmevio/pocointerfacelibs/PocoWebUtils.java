/*
 * Sends a request through PocoProtocol, using the app version, name and key supplied by the IPOCO
 * argument. It then decodes the response text into a new instance of the given AbsBaseInfo
 * subclass. The class needs a no-argument constructor that newInstance can call.
 */
package cn.garmevio.pocointerfacelibs;

import cn.garmevio.protocol.PocoProtocol;
import cn.garmevio.tianutils.NetCore2;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PocoWebUtils
{
	public static <T extends AbsBaseInfo> T Post(Class<T> cls, String url, boolean post, JSONObject json, HashMap<String, String> headers, List<NetCore2.FormData> formDatas, IPOCO mini_boil_protocol_mgr)throws Throwable
	{
		T resolver = cls.newInstance();

		String ret = new String(PocoProtocol.Post(url, mini_boil_protocol_mgr.GetAppVer(), mini_boil_protocol_mgr.GetAppName(), post, mini_boil_protocol_mgr.GetMKey(), json, headers, formDatas));
		// The boolean from DecodeData is dropped, so callers must judge success from the
		// resolver's code fields.
		resolver.DecodeData(ret);
		return resolver;
	}
	/**
	 * Same as Post without form data, and the post flag is passed through unchanged.
	 */
	public static <T extends AbsBaseInfo> T Get(Class<T> cls, String url, boolean post, JSONObject json, HashMap<String, String> headers, IPOCO mini_boil_protocol_mgr)throws Throwable
	{
		T resolver = cls.newInstance();

		String ret = new String(PocoProtocol.Get(url, mini_boil_protocol_mgr.GetAppVer(), mini_boil_protocol_mgr.GetAppName(), post, mini_boil_protocol_mgr.GetMKey(), json, headers));
		resolver.DecodeData(ret);
		return resolver;
	}
}
