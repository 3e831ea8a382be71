// Stand-in for the material centre (resource shop) server, index.php?r=Template/GetTemplateList
// and r=Article/GetArticleInfo: the filter themes the shop lists; part of the local backend
// stand-in server.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Themes are kept in state "material.themes" (list of theme objects, fields as the app reads
 * them: art_id, name, desc, thumb, icon, group, unlock, ...). GetTemplateList pages them
 * (page, page_size); GetArticleInfo answers one by art_id or search_key. "material.requests"
 * counts list requests by page_type.
 */
public class MaterialEndpoints
{
	public static void register(final BackendServer server)
	{
		List<JSONObject> themes = new ArrayList<>();
		String[][] seed = {{"9001", "Soft light", "free"}, {"9002", "Film grain", "share_weixin"}};
		for(String[] s : seed)
		{
			JSONObject t = new JSONObject();
			t.put("art_id", s[0]);
			t.put("stat_id", s[0]);
			t.put("name", s[1]);
			t.put("desc", s[1] + " filters");
			t.put("theme_type", "filter");
			t.put("group", "");
			t.put("unlock", s[2]);
			t.put("thumb", "/share/invite.png");
			t.put("icon", "/share/invite.png");
			t.put("tag_color", "ff8800");
			themes.add(t);
		}
		server.state().put("material.themes", themes);
		server.state().put("material.requests", new java.util.concurrent.ConcurrentHashMap<String, Integer>());
		server.on("/app_source/*", req -> {
			String r = req.param("r");
			if("Template/GetTemplateList".equals(r))
			{
				@SuppressWarnings("unchecked")
				java.util.Map<String, Integer> counts = (java.util.Map<String, Integer>) server.state().get("material.requests");
				counts.merge(String.valueOf(req.param("page_type")), 1, Integer::sum);
				int page = toInt(req.param("page"), 1);
				int size = toInt(req.param("page_size"), 20);
				JSONArray list = new JSONArray();
				List<JSONObject> all = themes(server);
				for(int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++)
				{
					list.add(absolute(server, all.get(i)));
				}
				JSONObject data = new JSONObject();
				data.put("list", list);
				return ok(data);
			}
			if("Article/GetArticleInfo".equals(r))
			{
				for(JSONObject t : themes(server))
				{
					if(t.getString("art_id").equals(req.param("art_id")) || t.getString("name").equals(req.param("search_key")))
					{
						return ok(absolute(server, t));
					}
				}
				return BackendServer.Response.json("{\"code\":205,\"message\":\"no data\"}");
			}
			return BackendServer.Response.status(404, "{\"code\":404}");
		});
	}

	@SuppressWarnings("unchecked")
	static List<JSONObject> themes(BackendServer server)
	{
		return (List<JSONObject>) server.state().get("material.themes");
	}

	static int toInt(String s, int def)
	{
		try
		{
			return s == null ? def : Integer.parseInt(s);
		}
		catch(NumberFormatException e)
		{
			return def;
		}
	}

	static JSONObject absolute(BackendServer server, JSONObject t)
	{
		JSONObject c = new JSONObject(new java.util.LinkedHashMap<>(t));
		for(String k : new String[]{"thumb", "icon", "share_img", "unlock_img"})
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
}
