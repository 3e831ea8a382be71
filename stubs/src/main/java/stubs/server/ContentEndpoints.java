// Stand-in for the content centre server (AppConfig list/detail URLs): the photo-tip ("strategy")
// articles and their pages; part of the local backend stand-in server.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * content/list answers a page of the articles of a type (1 camera, 2 social); content/detail
 * answers one by id. The request's "req" value is the app's JSON envelope (Base64 on GET, URL
 * encoded on POST) whose "param" holds page/page_size/type or id. State key: "content.items"
 * (list of article objects; tests may add theirs), article pages are served under /content/page.
 */
public class ContentEndpoints
{
	static final String PAGE_PATH = "/content/page";
	static final String[] LOOKS = {"beauty", "filter", "makeup"};

	public static void register(final BackendServer server)
	{
		List<JSONObject> items = new ArrayList<>();
		for(int i = 1; i <= 3; i++)
		{
			for(int type = 1; type <= 2; type++)
			{
				JSONObject a = new JSONObject();
				a.put("id", String.valueOf(type * 100 + i));
				a.put("order_id", String.valueOf(i));
				a.put("type", type);
				a.put("title", "Photo tip " + i);
				a.put("cover_url", "/share/invite.png");
				a.put("content_url", PAGE_PATH + "?id=" + (type * 100 + i));
				a.put("share_url", PAGE_PATH + "?id=" + (type * 100 + i));
				a.put("material", "[]");
				a.put("tj", "");
				// "try the look": the camera (app link open=0) with the tip's panel shown
				a.put("button", "{\"show_button\":\"1\",\"text\":\"Try it\",\"click_url\":\"camera21://page?open=0&type=photo&show=" + LOOKS[i - 1] + "\"}");
				items.add(a);
			}
		}
		server.state().put("content.items", items);
		server.on(PAGE_PATH, req -> BackendServer.Response.html("<html><body><h1>Photo tip " + req.param("id") + "</h1></body></html>"));
		server.on("/content/list", req -> {
			JSONObject p = param(req);
			int page = Math.max(1, p.getIntValue("page"));
			int size = p.getIntValue("page_size") > 0 ? p.getIntValue("page_size") : 10;
			int type = p.getIntValue("type");
			JSONArray list = new JSONArray();
			int n = 0;
			for(JSONObject a : items(server))
			{
				if(a.getIntValue("type") != type) continue;
				if(n >= (page - 1) * size && n < page * size) list.add(absolute(server, a));
				n++;
			}
			JSONObject data = new JSONObject();
			data.put("list", list);
			data.put("max_id", list.isEmpty() ? "0" : list.getJSONObject(list.size() - 1).getString("id"));
			return ok(data);
		});
		server.on("/content/detail", req -> {
			String id = param(req).getString("id");
			for(JSONObject a : items(server))
			{
				if(a.getString("id").equals(id)) return ok(absolute(server, a));
			}
			return BackendServer.Response.json("{\"code\":201,\"data\":{\"ret_code\":1}}");
		});
	}

	@SuppressWarnings("unchecked")
	static List<JSONObject> items(BackendServer server)
	{
		return (List<JSONObject>) server.state().get("content.items");
	}

	/** A copy whose server-relative URLs ("/...") carry this server's base URL. */
	static JSONObject absolute(BackendServer server, JSONObject a)
	{
		JSONObject c = new JSONObject(new java.util.LinkedHashMap<>(a));
		for(String k : new String[]{"cover_url", "content_url", "share_url"})
		{
			String v = c.getString(k);
			if(v != null && v.startsWith("/")) c.put(k, server.getBaseUrl() + v);
		}
		return c;
	}

	static BackendServer.Response ok(Object retData)
	{
		JSONObject data = new JSONObject();
		data.put("ret_code", 0);
		data.put("ret_data", retData);
		JSONObject body = new JSONObject();
		body.put("code", 200);
		body.put("data", data);
		return BackendServer.Response.json(body.toJSONString());
	}

	/** The "param" object of the envelope in "req" (never null). */
	static JSONObject param(BackendServer.Request req) throws Exception
	{
		String r = req.param("req");
		if(r == null) return new JSONObject();
		r = r.trim();
		while(r.startsWith("%")) r = URLDecoder.decode(r, "UTF-8");
		if(!r.startsWith("{"))
		{
			r = new String(Base64.getDecoder().decode(r.replace(' ', '+')), StandardCharsets.UTF_8);
		}
		JSONObject p = JSON.parseObject(r).getJSONObject("param");
		return p == null ? new JSONObject() : p;
	}
}
