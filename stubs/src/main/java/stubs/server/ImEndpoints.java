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
 * The service's own messages (sendCustom: a like's MatchBeLiked) go into the mailboxes the same way.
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

	/**
	 * A message the service itself sends (on the backend's behalf, from the member whose act it tells of): a custom
	 * message of the given type and content, as the app's ChatManager words one, kept in the receiver's mailbox.
	 */
	static void sendCustom(BackendServer server, String from, String to, String type, String content)
	{
		JSONObject message = new JSONObject();
		message.put("type", "custom");
		message.put("sender", from);
		message.put("peer", to);
		message.put("items", new JSONObject().fluentPut("type", type).fluentPut("content", content));
		String data = new JSONObject().fluentPut("params", new JSONObject().fluentPut("message", message)).toJSONString();
		JSONObject m = new JSONObject();
		m.put("from", from);
		m.put("to", to);
		m.put("id", System.nanoTime());
		m.put("time", System.currentTimeMillis() / 1000);
		m.put("elems", new JSONArray().fluentAdd(new JSONObject().fluentPut("data",
				java.util.Base64.getEncoder().encodeToString(data.getBytes(java.nio.charset.StandardCharsets.UTF_8)))));
		List<JSONObject> box = mailbox(server, to);
		synchronized(box)
		{
			m.put("seq", box.size() + 1);
			box.add(m);
		}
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
