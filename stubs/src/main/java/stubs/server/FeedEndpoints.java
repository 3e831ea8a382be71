// Stand-in for the social API's feed endpoints (article/*, common/aliyun/*) and for the Aliyun OSS
// bucket the app uploads post media to; part of the local backend stand-in server.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Uploads: get-upload-token answers short-lived credentials for the bucket served here
 * (BUCKET, on the server's own address), get-upload-file-name one object key (under /BUCKET/)
 * and address per file; PUT /BUCKET/key stores the bytes ("oss.objects"), GET serves them.
 * Posts: article/article/create adds the post to "social.articles" (the list every post is kept
 * in); the recommend list, detail, like and comment endpoints answer from it. Likes are kept per
 * post as the likers' ids ("likers"), comments as the post's "comments" list.
 * Topics (topic/topic/*) are the titles the posts were tagged with ("topic_list", the textTag the
 * publish page sends, without its "#[1]…#" marks): searched by title, ranked by their posts, and
 * a topic's page lists its posts. Moods (user/mood/*): "feed.moods" holds each member's chosen
 * mood id and the day he chose it; a mood is answered with its name and the address of its picture
 * (MOOD_PATH + id + ".png", served here), and the feed's list answers with my mood of today, each post with its own.
 */
public class FeedEndpoints
{
	static final String BUCKET = "feed-oss";
	private static final AtomicInteger ids = new AtomicInteger(1000);
	static final double NEAR_KM = 50; // the Nearby page's reach: the member's city
	static final String MOOD_PATH = "/feed/mood/";
	// the moods 10001..10009 by the names the mood page lists (EmotionConstants) and the colours of their animations
	private static final String[] MOOD_NAMES = {"开心", "低落", "兴奋", "满足", "孤单", "平静", "尴尬", "焦虑", "抓狂"};
	private static final int[] MOOD_COLOURS = {0xF6C343, 0x7A8CA8, 0xF0743E, 0x5FBF77, 0x9B8FC7, 0x7FC4D6, 0xE59AA8, 0xC9A35B, 0xD9534F};

	static void register(final BackendServer server, Map<String, SocialEndpoints.Api> apis)
	{
		server.on("/" + BUCKET + "/*", req -> {
			String key = req.path.substring(BUCKET.length() + 2);
			Map<String, byte[]> objects = objects(server);
			if("PUT".equals(req.method))
			{
				objects.put(key, req.bytes != null ? req.bytes : new byte[0]);
				return new BackendServer.Response(200, "text/plain", new byte[0]);
			}
			byte[] data = objects.get(key);
			return data == null ? BackendServer.Response.status(404, "{\"code\":404}")
					: new BackendServer.Response(200, key.endsWith(".mp4") ? "video/mp4" : "image/jpeg", data);
		});
		// a mood's picture (placeholder): a disc in the mood's colour
		server.on(MOOD_PATH + "*", req -> {
			int i = moodIndex(req.path.substring(MOOD_PATH.length()).replace(".png", ""));
			return i < 0 ? BackendServer.Response.status(404, "{\"code\":404}") : new BackendServer.Response(200, "image/png", moodPicture(MOOD_COLOURS[i]));
		});
		apis.put("common/aliyun/get-upload-token", (me, p) -> {
			JSONObject t = new JSONObject();
			t.put("accessKeyId", "local-" + me.userId);
			t.put("accessKeySecret", UUID.randomUUID().toString());
			t.put("securityToken", UUID.randomUUID().toString());
			SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			iso.setTimeZone(TimeZone.getTimeZone("UTC"));
			t.put("expiration", iso.format(new Date(System.currentTimeMillis() + 3600_000L)));
			t.put("bucketName", BUCKET);
			// by name, not by number: the OSS client sends a numeric host only with a Host header the app
			// doesn't set; a host it doesn't know as OSS's own gets the object key as the path
			t.put("endpoint", server.getBaseUrl().replace("127.0.0.1", "localhost"));
			return t;
		});
		apis.put("common/aliyun/get-upload-file-name", (me, p) -> {
			int count = Math.max(1, p.getIntValue("count"));
			String scene = p.getString("scene") != null ? p.getString("scene") : "file";
			JSONArray names = new JSONArray();
			JSONArray urls = new JSONArray();
			for(int i = 0; i < count; i++)
			{
				String key = scene + "/" + me.userId + "/" + UUID.randomUUID().toString().replace("-", "");
				names.add(BUCKET + "/" + key);
				urls.add(server.getBaseUrl() + "/" + BUCKET + "/" + key);
			}
			JSONObject d = new JSONObject();
			d.put("domain", server.getBaseUrl() + "/" + BUCKET + "/");
			d.put("fileNames", names);
			d.put("fileUrls", urls);
			return d;
		});
		apis.put("article/article/create", (me, p) -> {
			JSONObject a = new JSONObject();
			a.put("art_id", ids.incrementAndGet());
			a.put("user_id", String.valueOf(me.userId));
			a.put("user_icon", me.userIcon);
			a.put("type", p.getIntValue("type"));
			a.put("content", p.getString("content") != null ? p.getString("content") : "");
			a.put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
			JSONArray imgs = new JSONArray();
			if(p.getString("cover_img_url") != null) // a photo post's first photo, a video post's cover
			{
				imgs.add(img(p.getString("cover_img_url"), p.getIntValue("cover_width"), p.getIntValue("cover_height")));
				JSONArray more = p.getJSONArray("multi_img");
				if(more != null) for(Object o : more)
				{
					JSONObject m = (JSONObject) o;
					imgs.add(img(m.getString("url"), m.getIntValue("width"), m.getIntValue("height")));
				}
			}
			a.put("img_urls", imgs);
			a.put("video_url", p.getString("video_url"));
			a.put("video_width", p.getIntValue("video_width"));
			a.put("video_height", p.getIntValue("video_height"));
			a.put("voice_url", p.getString("voice_url"));
			a.put("voice_time", p.getIntValue("voice_time"));
			a.put("has_voice", p.getString("voice_url") != null ? 1 : 0);
			a.put("mood_id", p.getIntValue("mood_id"));
			JSONArray topics = new JSONArray();
			if(p.getJSONArray("textTag") != null) for(Object t : p.getJSONArray("textTag"))
			{
				JSONObject topic = new JSONObject();
				topic.put("title", topicTitle(String.valueOf(t)));
				topics.add(topic);
			}
			a.put("topic_list", topics);
			JSONObject loc = new JSONObject();
			for(String k : new String[]{"latitude", "longitude", "loca_description", "loca_summary"}) loc.put(k, p.getString(k));
			a.put("location_info", loc);
			a.put("likers", new JSONArray());
			a.put("comments", new JSONArray());
			SocialEndpoints.articles(server).add(a);
			JSONObject d = new JSONObject();
			d.put("art_id", a.getIntValue("art_id"));
			d.put("type", a.getIntValue("type"));
			d.put("content", a.getString("content"));
			d.put("popupState", false);
			return d;
		});
		// my info as the publish gate reads it (PermissionChecker2 via AliyunApi.fetchMineInfo): profile
		// complete once I have a nickname and a picture, cartoon and dating field as my profile holds them
		final SocialEndpoints.Api info = apis.get("user/user/get-user-info");
		if(info != null) apis.put("user/user/get-user-info", (me, p) -> {
			Object r = info.handle(me, p);
			if(!(r instanceof JSONObject)) return r; // a refusal (no such user)
			JSONObject d = (JSONObject) r;
			JSONObject u = d.getJSONObject("user_info");
			// anyone's, as the profile pages read them (a copy: the same list twice in one answer is written as a reference)
			if(u != null && u.get("dating_field") instanceof JSONArray) d.put("dating_field", JSONArray.parseArray(u.getString("dating_field")));
			if(u == null || !String.valueOf(me.userId).equals(u.getString("user_id"))) return d;
			JSONObject display = new JSONObject();
			display.put("requireComplement", me.nickname == null || me.nickname.isEmpty() || me.userIcon == null || me.userIcon.isEmpty());
			display.put("requireCtIcon", u.getString("cartoon_icon") == null);
			display.put("mainImageIllegal", false);
			display.put("compulsoryCertification", false);
			d.put("displayConfig", display);
			if(u.getString("cartoon_icon") != null)
			{
				JSONObject ct = new JSONObject();
				ct.put("url", u.getString("cartoon_icon"));
				d.put("cartoonIcon", ct);
			}
			return d;
		});
		// newest first; type 1 the men's posts, type 2 the women's (the type picker), auth_status 1 the certified members'
		// (its toggle); type 3 (the Nearby page) the posts placed within NEAR_KM of the place sent, nearest first
		SocialEndpoints.Api list = (me, p) -> {
			int lastId = p.getIntValue("last_id");
			List<JSONObject> all = new ArrayList<>(SocialEndpoints.articles(server));
			all.sort((a, b) -> Integer.compare(b.getIntValue("art_id"), a.getIntValue("art_id")));
			String sex = p.getIntValue("type") == 1 ? "男" : p.getIntValue("type") == 2 ? "女" : null;
			if(sex != null) all.removeIf(a -> {
				AccountEndpoints.User u = SocialEndpoints.byId(server, a.getString("user_id"));
				return u == null || !sex.equals(u.sex);
			});
			Map<String, JSONObject> profiles = SocialEndpoints.map(server, "social.profiles");
			if(p.getIntValue("auth_status") == 1) all.removeIf(a -> !"1".equals(profiles.getOrDefault(a.getString("user_id"), new JSONObject()).getString("authenticate_status")));
			if(p.getIntValue("type") == 3)
			{
				all.removeIf(a -> km(a, p) > NEAR_KM);
				all.sort((a, b) -> Double.compare(km(a, p), km(b, p)));
			}
			JSONArray out = new JSONArray();
			boolean past = lastId <= 0;
			for(JSONObject a : all)
			{
				if(past) out.add(view(server, a, me));
				past |= a.getIntValue("art_id") == lastId; // a page asked after last_id: the posts listed after it
			}
			JSONObject d = new JSONObject();
			d.put("list", out);
			JSONObject mood = mood(server, me);
			d.put("is_set_today", mood.getIntValue("mood_id") != 0);
			d.put("mood", mood);
			d.put("can_auto_match", SocialEndpoints.canAutoMatch(server, me, null)); // the say-hi on the feed's posts (OpusFragment)
			JSONObject quota = SocialEndpoints.quota(server, me, new JSONObject()); // my say-hi of today, which the say-hi tip counts
			d.put("sayhi_total_num", quota.get("sayhi_total_num"));
			d.put("remainder", quota.get("remainder"));
			return d;
		};
		apis.put("article/recommend/get-list", list);
		apis.put("article/article/article-detailed", (me, p) -> {
			JSONObject a = article(server, p);
			return a == null ? null : view(server, a, me);
		});
		SocialEndpoints.Api like = (me, p) -> {
			JSONObject a = article(server, p);
			if(a == null) return null;
			JSONArray likers = list(a, "likers");
			String uid = String.valueOf(me.userId);
			synchronized(likers)
			{
				if(likers.contains(uid)) likers.remove(uid);
				else likers.add(uid);
			}
			JSONObject l = new JSONObject();
			l.put("like_count", likers.size());
			l.put("user_id", uid);
			l.put("is_like", likers.contains(uid) ? 1 : 0);
			return l;
		};
		apis.put("article/like/operate", like);
		apis.put("article/like/click-like", like);
		apis.put("article/like/get-like-list", (me, p) -> {
			JSONObject a = article(server, p);
			JSONArray out = new JSONArray();
			if(a != null) for(Object uid : list(a, "likers")) out.add(liker(server, String.valueOf(uid)));
			return out;
		});
		apis.put("article/comment/create-comment", (me, p) -> {
			JSONObject a = article(server, p);
			if(a == null) return null;
			JSONObject c = new JSONObject();
			c.put("cmt_id", ids.incrementAndGet());
			c.put("art_id", a.getIntValue("art_id"));
			c.put("art_user_id", a.getString("user_id"));
			c.put("content", p.getString("content"));
			c.put("user_id", String.valueOf(me.userId));
			c.put("nickname", me.nickname);
			c.put("user_icon", me.userIcon);
			c.put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
			list(a, "comments").add(c);
			return c;
		});
		// a page of the comments (newest first, older than last_id) and the post's total
		apis.put("article/comment/get-comment-list", (me, p) -> {
			JSONObject a = article(server, p);
			JSONArray all = a != null ? list(a, "comments") : new JSONArray();
			JSONObject d = new JSONObject();
			d.put("models", page(all, p.getIntValue("last_id"), p.getIntValue("page_size")));
			d.put("cmt_count", all.size());
			return d;
		});
		apis.put("user/mood/choose-mood", (me, p) -> {
			moods(server).put(String.valueOf(me.userId), new long[]{p.getIntValue("mood_id"), today()});
			return mood(server, me);
		});
		apis.put("user/mood/user-mood", (me, p) -> mood(server, me));
		apis.put("topic/topic/get-topic-rank-list", (me, p) -> {
			List<String> ranked = new ArrayList<>(topics(server).keySet());
			ranked.sort((a, b) -> Integer.compare(topics(server).get(b).size(), topics(server).get(a).size()));
			JSONObject d = new JSONObject();
			d.put("hot", titles(ranked.subList(0, Math.min(p.getIntValue("hotNum"), ranked.size()))));
			List<String> newest = new ArrayList<>(topics(server).keySet()); // by the newest post tagged with each
			newest.sort((a, b) -> Integer.compare(topics(server).get(b).get(0).getIntValue("art_id"), topics(server).get(a).get(0).getIntValue("art_id")));
			d.put("recommend", titles(newest.subList(0, Math.min(p.getIntValue("recommendNum"), newest.size()))));
			return d;
		});
		apis.put("topic/topic/search-title", (me, p) -> {
			String q = topicTitle(String.valueOf(p.getString("title"))).toLowerCase(Locale.ROOT);
			List<String> found = new ArrayList<>();
			for(String t : topics(server).keySet()) if(t.toLowerCase(Locale.ROOT).contains(q)) found.add(t);
			found.sort((a, b) -> Integer.compare(a.length(), b.length()));
			int size = p.getIntValue("page_size") > 0 ? p.getIntValue("page_size") : 10, from = (Math.max(1, p.getIntValue("page")) - 1) * size;
			return titles(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size())));
		});
		// a topic's posts: type 2 most liked first, else newest first; after last_id when loading more
		apis.put("topic/topic/get-list-by-title", (me, p) -> {
			String title = topicTitle(String.valueOf(p.getString("title")));
			List<JSONObject> posts = topics(server).getOrDefault(title, new ArrayList<>());
			if(p.getIntValue("type") == 2) posts.sort((a, b) -> Integer.compare(list(b, "likers").size(), list(a, "likers").size()));
			int lastId = p.getIntValue("last_id");
			JSONArray out = new JSONArray();
			for(JSONObject a : posts) if(lastId <= 0 || a.getIntValue("art_id") < lastId) out.add(view(server, a, me));
			JSONObject detail = new JSONObject();
			detail.put("title", title);
			detail.put("text", "");
			if(!posts.isEmpty())
			{
				JSONObject first = posts.get(posts.size() - 1); // who started it
				detail.put("topic_id", first.getIntValue("art_id"));
				detail.put("user_id", first.getString("user_id"));
				JSONArray imgs = first.getJSONArray("img_urls");
				if(imgs != null && !imgs.isEmpty()) detail.put("imgUrl", imgs.getJSONObject(0).getString("image_url"));
			}
			JSONObject d = new JSONObject();
			d.put("detail", detail);
			d.put("list", out);
			d.put("relevant_hot", new JSONArray());
			return d;
		});
	}

	/** km from the place the request sends to where the post was placed (a post placed nowhere is far) */
	private static double km(JSONObject a, JSONObject p)
	{
		JSONObject at = a.getJSONObject("location_info");
		if(at == null || at.getString("latitude") == null || p.getString("latitude") == null) return Double.MAX_VALUE;
		double la = Math.toRadians(p.getDoubleValue("latitude")), lb = Math.toRadians(at.getDoubleValue("latitude"));
		double dl = Math.toRadians(at.getDoubleValue("longitude") - p.getDoubleValue("longitude"));
		return 6371 * Math.acos(Math.min(1, Math.sin(la) * Math.sin(lb) + Math.cos(la) * Math.cos(lb) * Math.cos(dl)));
	}

	/** a topic's bare title: the publish page tags a post with "#[1]title#" */
	static String topicTitle(String tag)
	{
		return tag.replaceAll("\\[\\d+]", "").replace("#", "").trim();
	}

	/** every topic the posts were tagged with → its posts, newest first */
	private static Map<String, List<JSONObject>> topics(BackendServer server)
	{
		Map<String, List<JSONObject>> topics = new java.util.LinkedHashMap<>();
		List<JSONObject> all = new ArrayList<>(SocialEndpoints.articles(server));
		all.sort((a, b) -> Integer.compare(b.getIntValue("art_id"), a.getIntValue("art_id")));
		for(JSONObject a : all)
		{
			JSONArray tags = a.getJSONArray("topic_list");
			if(tags != null) for(Object t : tags) topics.computeIfAbsent(((JSONObject) t).getString("title"), k -> new ArrayList<>()).add(a);
		}
		return topics;
	}

	private static JSONArray titles(List<String> titles)
	{
		JSONArray out = new JSONArray();
		for(String t : titles)
		{
			JSONObject o = new JSONObject();
			o.put("title", t);
			out.add(o);
		}
		return out;
	}

	private static Map<String, long[]> moods(BackendServer server)
	{
		return SocialEndpoints.map(server, "feed.moods");
	}

	private static long today()
	{
		return System.currentTimeMillis() / 86_400_000L;
	}

	/** my mood of today (mood_id 0: none chosen) and how many members chose the same today */
	private static JSONObject mood(BackendServer server, AccountEndpoints.User me)
	{
		long[] mine = moods(server).get(String.valueOf(me.userId));
		int id = mine != null && mine[1] == today() ? (int) mine[0] : 0;
		int same = 0;
		for(long[] m : moods(server).values()) if(id != 0 && m[0] == id && m[1] == today()) same++;
		JSONObject d = moodOf(server, id);
		d.put("sameCount", same);
		return d;
	}

	/** a mood by its id: its name and the address of its picture (none for no such mood) */
	private static JSONObject moodOf(BackendServer server, int id)
	{
		JSONObject d = new JSONObject();
		d.put("mood_id", id);
		if(moodIndex(String.valueOf(id)) >= 0)
		{
			d.put("mood_name", MOOD_NAMES[moodIndex(String.valueOf(id))]);
			d.put("mood_url", server.getBaseUrl() + MOOD_PATH + id + ".png");
		}
		return d;
	}

	/** the mood's place in MOOD_NAMES, -1 for no such mood */
	private static int moodIndex(String id)
	{
		int i = id.matches("\\d{5}") ? Integer.parseInt(id) - 10001 : -1;
		return i >= 0 && i < MOOD_NAMES.length ? i : -1;
	}

	private static byte[] moodPicture(int colour) throws java.io.IOException
	{
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new java.awt.Color(colour));
		g.fillOval(4, 4, 56, 56);
		g.dispose();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** the post's list under key (likers, comments), made when the post was kept without one */
	private static JSONArray list(JSONObject a, String key)
	{
		synchronized(a)
		{
			JSONArray l = a.getJSONArray(key);
			if(l == null)
			{
				l = new JSONArray();
				a.put(key, l);
			}
			return l;
		}
	}

	/** newest first, the comments older than lastId (from the newest when 0), at most size (20 when not given), as the app pages them */
	private static JSONArray page(JSONArray comments, int lastId, int size)
	{
		JSONArray out = new JSONArray();
		for(int i = comments.size() - 1; i >= 0 && out.size() < (size > 0 ? size : 20); i--)
		{
			if(lastId <= 0 || comments.getJSONObject(i).getIntValue("cmt_id") < lastId) out.add(comments.get(i));
		}
		return out;
	}

	private static JSONObject img(String url, int width, int height)
	{
		JSONObject i = new JSONObject();
		i.put("image_url", url);
		i.put("image_url_fuzzy", url);
		i.put("width", width);
		i.put("height", height);
		return i;
	}

	private static JSONObject article(BackendServer server, JSONObject p)
	{
		int id = p.getIntValue("art_id");
		for(JSONObject a : SocialEndpoints.articles(server)) if(a.getIntValue("art_id") == id) return a;
		return null;
	}

	private static JSONObject liker(BackendServer server, String uid)
	{
		JSONObject l = new JSONObject();
		l.put("user_id", uid);
		for(AccountEndpoints.User u : AccountEndpoints.users(server).values())
		{
			if(uid.equals(String.valueOf(u.userId))) l.put("user_icon", u.userIcon);
		}
		return l;
	}

	/** A post as the feed shows it to me: its author, counts, and whether I like it. */
	private static JSONObject view(BackendServer server, JSONObject a, AccountEndpoints.User me)
	{
		JSONObject v = new JSONObject(new java.util.LinkedHashMap<>(a));
		v.remove("likers");
		v.remove("comments");
		long now = System.currentTimeMillis() / 1000, added = a.getLongValue("add_time");
		v.put("add_time", String.valueOf(Math.max(0, now - added))); // seconds since it was posted, as OpusView reads it
		Long out = SocialEndpoints.<Long>map(server, "social.offline").get(a.getString("user_id"));
		v.put("offline_time", Boolean.TRUE.equals(SocialEndpoints.<Boolean>map(server, "social.online").get(a.getString("user_id"))) ? 0
				: (int) Math.max(0, now - (out != null ? out : added))); // seconds since the author was last active (online, signed out, or posting)
		JSONArray likers = list(a, "likers");
		JSONArray comments = list(a, "comments");
		JSONObject user = new JSONObject();
		user.put("user_id", a.getString("user_id"));
		for(AccountEndpoints.User u : AccountEndpoints.users(server).values())
		{
			if(a.getString("user_id").equals(String.valueOf(u.userId)))
			{
				user.put("nickname", u.nickname);
				user.put("user_icon", u.userIcon);
				user.put("sexual", "男".equals(u.sex) ? 1 : "女".equals(u.sex) ? 2 : 0);
				user.put("birthday_year", u.birthdayYear);
			}
		}
		v.put("user_info", user);
		if(moodIndex(String.valueOf(a.getString("mood_id"))) >= 0) v.put("mood", moodOf(server, a.getIntValue("mood_id"))); // the post's mood, as choose-mood answers it (OpusView shows its picture)
		JSONObject stats = new JSONObject();
		stats.put("like_count", likers.size());
		stats.put("cmt_count", comments.size());
		v.put("stats", stats);
		JSONObject action = new JSONObject();
		action.put("is_like", likers.contains(String.valueOf(me.userId)) ? 1 : 0);
		action.put("is_del", String.valueOf(me.userId).equals(a.getString("user_id")) ? 1 : 0);
		v.put("action", action);
		v.put("can_auto_match", SocialEndpoints.canAutoMatch(server, me, a.getString("user_id"))); // the say-hi on the post's own page
		JSONObject like = new JSONObject();
		like.put("count", likers.size());
		JSONArray ll = new JSONArray();
		for(Object uid : likers) ll.add(liker(server, String.valueOf(uid)));
		like.put("list", ll);
		v.put("like", like);
		JSONObject cmt = new JSONObject();
		cmt.put("count", comments.size());
		cmt.put("list", page(comments, 0, 0)); // the first page, as get-comment-list answers it
		v.put("cmt", cmt);
		return v;
	}

	static Map<String, byte[]> objects(BackendServer server)
	{
		return SocialEndpoints.map(server, "oss.objects");
	}
}
