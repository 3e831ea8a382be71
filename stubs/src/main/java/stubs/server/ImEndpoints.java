// Stand-in for the Tencent IM service behind the IM SDK stand-in (com.tencent.imsdk.TIMManager): part of
// the local backend stand-in server; it keeps each user's incoming messages until the user's client pulls them.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * POST /im/send {"from","sig","to","id","time","online","elems":[{"data":base64,"desc"}]} stores the
 * message in the receiver's mailbox ("online" ones only while the receiver is pulling);
 * GET /im/pull?user=&sig=&after= answers the receiver's messages with a server seq above "after".
 * The sig is the TIM user sig common/tim/usersig gave that user ("social.usersig"); another gets 401.
 * State: "im.mailbox" (user id → messages in order), "im.seen" (user id → last pull time).
 */
public class ImEndpoints
{
	private static final long ONLINE_WINDOW_MS = 5000;

	public static void register(final BackendServer server)
	{
		server.on("/im/send", req -> {
			JSONObject m = JSON.parseObject(req.body);
			if(!signed(server, m.getString("from"), m.getString("sig"))) return BackendServer.Response.status(401, "{\"code\":401}");
			String to = m.getString("to");
			m.remove("sig");
			Long seen = SocialEndpoints.<Long>map(server, "im.seen").get(to);
			if(m.getBooleanValue("online") && (seen == null || System.currentTimeMillis() - seen > ONLINE_WINDOW_MS))
				return BackendServer.Response.json("{\"code\":0,\"delivered\":false}");
			List<JSONObject> box = mailbox(server, to);
			synchronized(box)
			{
				m.put("seq", box.size() + 1);
				box.add(m);
			}
			return BackendServer.Response.json("{\"code\":0,\"delivered\":true}");
		});
		server.on("/im/pull", req -> {
			String user = req.param("user");
			if(!signed(server, user, req.param("sig"))) return BackendServer.Response.status(401, "{\"code\":401}");
			SocialEndpoints.<Long>map(server, "im.seen").put(user, System.currentTimeMillis());
			long after = req.param("after") == null ? 0 : Long.parseLong(req.param("after"));
			JSONArray out = new JSONArray();
			List<JSONObject> box = mailbox(server, user);
			synchronized(box)
			{
				for(JSONObject m : box) if(m.getLongValue("seq") > after) out.add(m);
			}
			return BackendServer.Response.json(out.toJSONString());
		});
	}

	/** The messages waiting for a user, in order (what a test reads to see what reached that user). */
	public static List<JSONObject> mailbox(BackendServer server, String userId)
	{
		return SocialEndpoints.<List<JSONObject>>map(server, "im.mailbox").computeIfAbsent(userId, k -> new ArrayList<>());
	}

	private static boolean signed(BackendServer server, String user, String sig)
	{
		String known = user == null ? null : SocialEndpoints.<String>map(server, "social.usersig").get(user);
		return known != null && known.equals(sig);
	}
}
