// Stand-in for the material centre (resource shop) server, index.php?r=Template/GetTemplateList
// and r=Article/GetArticleInfo, and for the resource CDN that serves the filter packages and the
// music: the filter themes the shop lists and the vlog editor's music themes; part of the local
// backend stand-in server.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Themes are kept in state "material.themes" (list of theme objects, fields as the app reads
 * them: art_id, name, desc, thumb, icon, group, unlock, ..., and "filters": the theme's filters,
 * {id, title, tone}). GetTemplateList pages them (page, page_size); GetArticleInfo answers one by
 * art_id or search_key as a one-entry list, its filters under content.filter with their
 * download_url ("Original" has no filters of its own: nothing is left to fetch). "material.requests" counts list requests by page_type. /material/filter/ID.zip is
 * the package of filter ID: ID/filter.json and ID/lut.png, a plain colour lookup table (8 x 8
 * tiles of 64 x 64) that turns the picture by the filter's tone. The list's page_type, page and
 * page_size come from the query (the shop's requests) or from the "param" of the app's Base64
 * "req" envelope (the resource caches'). page_type 5 lists the music themes of state
 * "material.music" ({art_id, name, contents: tracks {music_id, name, duration in seconds}}),
 * page_type 1 and 7 (the female and male filter pages) the filter themes, any other an empty list;
 * /material/music/ID.wav is track ID as silent audio of its duration.
 */
public class MaterialEndpoints
{
	public static void register(final BackendServer server)
	{
		List<JSONObject> themes = new ArrayList<>();
		String[][] seed = {{"9001", "Soft light", "free", "warm", "cool"}, {"9002", "Film grain", "share_weixin", "mono"}, {"9003", "Original", "free"}};
		for(String[] s : seed)
		{
			JSONArray filters = new JSONArray();
			for(int i = 3; i < s.length; i++)
			{
				JSONObject f = new JSONObject();
				f.put("id", s[0] + (i - 2));
				f.put("title", s[i]);
				f.put("tone", s[i]);
				filters.add(f);
			}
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
			t.put("filters", filters);
			themes.add(t);
		}
		server.state().put("material.themes", themes);
		server.state().put("material.requests", new java.util.concurrent.ConcurrentHashMap<String, Integer>());
		List<JSONObject> music = new ArrayList<>();
		String[][] songs = {{"7001", "Daily", "7101", "Morning walk", "12", "7102", "City lights", "9"}, {"7002", "Travel", "7201", "Road trip", "10"}};
		for(String[] s : songs)
		{
			JSONArray tracks = new JSONArray();
			for(int i = 2; i < s.length; i += 3)
			{
				JSONObject m = new JSONObject();
				m.put("music_id", s[i]);
				m.put("stat_id", s[i]);
				m.put("search_key", s[i]);
				m.put("name", s[i + 1]);
				m.put("copyright", "Camera21");
				m.put("duration", s[i + 2]);
				m.put("cover", "/share/invite.png");
				m.put("music_url", "/material/music/" + s[i] + ".wav");
				tracks.add(m);
			}
			JSONObject t = new JSONObject();
			t.put("art_id", s[0]);
			t.put("stat_id", s[0]);
			t.put("name", s[1]);
			t.put("contents", tracks);
			music.add(t);
		}
		server.state().put("material.music", music);
		server.on("/app_source/*", req -> {
			String r = req.param("r");
			if("Template/GetTemplateList".equals(r))
			{
				@SuppressWarnings("unchecked")
				java.util.Map<String, Integer> counts = (java.util.Map<String, Integer>) server.state().get("material.requests");
				JSONObject p = ContentEndpoints.param(req);
				String type = req.param("page_type") != null ? req.param("page_type") : p.getString("page_type");
				counts.merge(String.valueOf(type), 1, Integer::sum);
				int page = toInt(req.param("page") != null ? req.param("page") : p.getString("page"), 1);
				int size = toInt(req.param("page_size") != null ? req.param("page_size") : p.getString("page_size"), 20);
				JSONArray list = new JSONArray();
				@SuppressWarnings("unchecked")
				List<JSONObject> all = "5".equals(type) ? (List<JSONObject>) server.state().get("material.music")
						: "1".equals(type) || "7".equals(type) ? themes(server) : new ArrayList<>(); // the filter themes are the female (1) and male (7) filter pages'; no other page's list is held
				for(int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++)
				{
					JSONObject t = absolute(server, all.get(i));
					t.remove("filters");
					if(t.containsKey("contents"))
					{
						JSONArray tracks = new JSONArray();
						for(Object o : t.getJSONArray("contents")) tracks.add(absolute(server, (JSONObject) o));
						t.put("contents", tracks);
					}
					list.add(t);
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
						JSONObject article = absolute(server, t);
						JSONArray filters = new JSONArray();
						for(Object o : t.getJSONArray("filters"))
						{
							JSONObject f = new JSONObject(new java.util.LinkedHashMap<>((JSONObject) o));
							f.put("download_url", server.getBaseUrl() + "/material/filter/" + f.getString("id") + ".zip");
							f.remove("tone");
							filters.add(f);
						}
						JSONObject content = new JSONObject();
						content.put("filter", filters);
						article.remove("filters");
						article.put("content", content);
						JSONObject data = new JSONObject();
						data.put("list", java.util.Collections.singletonList(article));
						return ok(data);
					}
				}
				return BackendServer.Response.json("{\"code\":205,\"message\":\"no data\"}");
			}
			return BackendServer.Response.status(404, "{\"code\":404}");
		});
		server.on("/material/music/*", req -> {
			String id = req.path.substring(req.path.lastIndexOf('/') + 1).replace(".wav", "");
			@SuppressWarnings("unchecked")
			List<JSONObject> all = (List<JSONObject>) server.state().get("material.music");
			for(JSONObject t : all)
			{
				for(Object o : t.getJSONArray("contents"))
				{
					JSONObject m = (JSONObject) o;
					if(m.getString("music_id").equals(id))
					{
						return new BackendServer.Response(200, "audio/wav", silence(toInt(m.getString("duration"), 1)));
					}
				}
			}
			return BackendServer.Response.status(404, "{\"code\":404}");
		});
		server.on("/material/filter/*", req -> {
			String name = req.path.substring(req.path.lastIndexOf('/') + 1).replace(".zip", "");
			for(JSONObject t : themes(server))
			{
				for(Object o : t.getJSONArray("filters"))
				{
					JSONObject f = (JSONObject) o;
					if(f.getString("id").equals(name))
					{
						return new BackendServer.Response(200, "application/zip", filterPackage(f));
					}
				}
			}
			return BackendServer.Response.status(404, "{\"code\":404}");
		});
	}

	/** The filter's package: filter.json naming lut.png, and the lookup table for its tone. */
	static byte[] filterPackage(JSONObject filter)
	{
		try
		{
			String tone = filter.getString("tone");
			java.awt.image.BufferedImage lut = new java.awt.image.BufferedImage(512, 512, java.awt.image.BufferedImage.TYPE_INT_RGB);
			for(int b = 0; b < 64; b++)
				for(int g = 0; g < 64; g++)
					for(int r = 0; r < 64; r++)
					{
						int R = r * 4, G = g * 4, B = b * 4, grey = (R * 30 + G * 59 + B * 11) / 100;
						int rgb = "mono".equals(tone) ? grey << 16 | grey << 8 | grey
								: "cool".equals(tone) ? (R * 3 / 4) << 16 | G << 8 | Math.min(255, B + 48)
								: Math.min(255, R + 48) << 16 | G << 8 | (B * 3 / 4);
						lut.setRGB((b % 8) * 64 + r, (b / 8) * 64 + g, rgb);
					}
			java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(lut, "png", png);
			String id = filter.getString("id");
			JSONObject json = new JSONObject(new java.util.LinkedHashMap<>());
			json.put("id", id);
			json.put("alpha", "100");
			json.put("name", filter.getString("title"));
			json.put("res", JSONArray.parseArray("[{\"img\":\"lut.png\",\"skipFace\":false,\"params\":[0,100]}]"));
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			try(java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out))
			{
				zip.putNextEntry(new java.util.zip.ZipEntry(id + "/filter.json"));
				zip.write(json.toJSONString().getBytes("UTF-8"));
				zip.putNextEntry(new java.util.zip.ZipEntry(id + "/lut.png"));
				zip.write(png.toByteArray());
			}
			return out.toByteArray();
		}
		catch(java.io.IOException e)
		{
			return new byte[0];
		}
	}

	/** Silent audio of the given seconds: a WAV file, 8 kHz, 8-bit mono. */
	static byte[] silence(int seconds)
	{
		int n = 8000 * seconds;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
		while(b.hasRemaining()) b.put((byte) 0x80);
		return b.array();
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
		for(String k : new String[]{"thumb", "icon", "share_img", "unlock_img", "cover", "music_url"})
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
