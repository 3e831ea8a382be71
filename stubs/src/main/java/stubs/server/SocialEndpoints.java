// Stand-in for the social API (app/api ApiService, "<base>/index.php/?r=1.8.0/..."): the endpoints the
// social home and its jobs call at start; part of the local backend stand-in server. Everything
// answers from state built from the requests: accounts (AccountEndpoints), the profile a user saved,
// likes and the mutual matches they made, match settings and coordinates.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Requests carry "req": Base64 of the signed JSON for GET, the JSON itself as a multipart part for
 * POST; its "param" holds user_id, access_token and the call's fields. Replies are the app's
 * BaseModel: {"status":200,"code":0,"message":"","data":...}; an unknown token gets status 401
 * (HTTP 401 for the TIM usersig, as ChatConnectionManager reads it).
 * State keys: "social.profiles" (user id → saved profile fields), "social.likes" (user id → ids
 * liked; each like sends the liked member the IM's MatchBeLiked), "social.like.from" (liker:liked → the cards' mode),
 * "social.passed" (user id → ids passed), "social.matches" (user id → matched ids),
 * "social.settings" (user id → last match setting), "social.deck" (user id → the settings of his last cards),
 * "social.dealt" (user id → ids dealt on that deck), "social.coordinates" (user id → lat/lng),
 * "social.usersig" (user id → TIM user sig), "social.intercalate" (user id → saved settings),
 * "social.daily" (user id → today's likes, say-hi and counted shares), "social.sayhi" (user id → ids greeted).
 */
public class SocialEndpoints
{
	interface Api
	{
		Object handle(AccountEndpoints.User me, JSONObject param) throws Exception;
	}

	public static void register(final BackendServer server)
	{
		final Map<String, Api> apis = new ConcurrentHashMap<>();
		api(apis, "matching/index/get-recommend-opp-sex", (me, p) -> cards(server, me, p, "opp-sex"));
		api(apis, "matching/index/get-recommend-friends", (me, p) -> cards(server, me, p, "friends"));
		api(apis, "matching/index/switch-sex", (me, p) -> { SocialEndpoints.<Object>map(server, "social.settings").put(id(me), p); return cards(server, me, p, "switch-sex"); });
		api(apis, "matching/index/save-setting", (me, p) -> { SocialEndpoints.<Object>map(server, "social.settings").put(id(me), p); return cards(server, me, p, "save-setting"); });
		api(apis, "matching/index/select", (me, p) -> select(server, me, p));
		api(apis, "matching/index/handle-user", (me, p) -> select(server, me, p));
		// say hi (SayHiTask: choice, type 1 date / 2 friend): one of today's say-hi (a VIP's, and one for each counted share) pairs the two
		// at once; with none left, code 16022 with my counts (16031 for no such member)
		api(apis, "matching/index/auto-match", (me, p) -> {
			JSONObject data = quota(server, me, new JSONObject());
			String other = p.getString("choice");
			AccountEndpoints.User u = byId(server, other);
			if(u == null) return refusal(16031, "没有这个用户", data);
			if(data.getIntValue("remainder") <= 0) return refusal(16022, "今日打招呼次数已用完", data);
			today(server, id(me)).merge("sayhi", 1, (a, b) -> (Integer) a + (Integer) b);
			set(server, "social.sayhi", id(me)).add(other);
			set(server, "social.matches", id(me)).add(other);
			set(server, "social.matches", other).add(id(me));
			SocialEndpoints.<Integer>map(server, "social.match.from").put(id(me) + ":" + other, p.getIntValue("type")); // the say-hi's mode (1 date, 2 friend), as select keeps the cards'
			SocialEndpoints.<Integer>map(server, "social.match.from").put(other + ":" + id(me), p.getIntValue("type"));
			data.put("userInfo", JSON.parseObject("{\"user_id\":" + me.userId + ",\"sexual\":" + sexual(me) + "}"));
			data.put("choiceInfo", JSON.parseObject("{\"user_id\":" + u.userId + ",\"sexual\":" + sexual(u) + "}"));
			data.put("is_friend", p.getIntValue("type") == 2);
			return quota(server, me, data);
		});
		api(apis, "matching/index/cancel-matched", (me, p) -> {
			String other = first(p, "friend_id", "user_id_to", "choice", "drop_user_id");
			if(other != null)
			{
				set(server, "social.matches", id(me)).remove(other);
				set(server, "social.matches", other).remove(id(me));
			}
			return new JSONObject();
		});
		api(apis, "matching/index/get-drop-reasons", (me, p) -> new JSONArray());
		api(apis, "matching/index/post-coordinates", (me, p) -> { SocialEndpoints.<Object>map(server, "social.coordinates").put(id(me), p); SocialEndpoints.<String>map(server, "social.deck").remove(id(me)); return new JSONObject(); }); // and his next cards start a new deck
		api(apis, "matching/index/get-ad-list", (me, p) -> new JSONArray());
		// who liked me ("social.likes" of the others) and is not yet answered; a row is free (is_free 1) only for a VIP viewer,
		// is_vip tells whether the liker is a VIP (both as the pay gateway marked their orders paid)
		api(apis, "matching/index/get-be-liked-list", (me, p) -> {
			int lastId = p.getIntValue("last_id");
			JSONArray list = new JSONArray();
			int n = 0;
			for(AccountEndpoints.User u : likers(server, me))
			{
				if(++n <= lastId || list.size() >= 20) continue;
				JSONObject row = shortInfo(u);
				row.put("user_icon", u.userIcon);
				row.put("sexual", sexual(u));
				row.put("id", n);
				row.put("add_time", (int) (System.currentTimeMillis() / 1000));
				row.put("is_free", isVip(server, me) ? 1 : 0);
				row.put("is_vip", isVip(server, u) ? 1 : 0);
				list.add(row);
			}
			JSONObject data = new JSONObject();
			data.put("total", n);
			data.put("list", list);
			return data;
		});
		api(apis, "user/user-facility/add-facility-info", (me, p) -> new JSONObject());
		// the user's settings (user/intercalate/*): "social.intercalate" user id → the fields last saved; a new user has his
		// notices on and no contact filter; with them his buds (the wallet's) and his invite link for sharing the app
		api(apis, "user/intercalate/add-or-up-date-info", (me, p) -> {
			JSONObject saved = intercalate(server, me);
			for(String k : p.keySet()) if(!"user_id".equals(k) && !"access_token".equals(k)) saved.put(k, p.get(k));
			return new JSONObject();
		});
		api(apis, "user/intercalate/get-user-intercalate", (me, p) -> {
			JSONObject info = new JSONObject(new java.util.LinkedHashMap<>(intercalate(server, me)));
			info.put("user_id", me.userId);
			info.put("user_bud", WalletEndpoints.account(server, id(me)).buds);
			JSONObject share = new JSONObject();
			share.put("share_title", "Join me on the camera");
			share.put("share_content", "Take photos and meet friends with me.");
			share.put("share_img", server.getBaseUrl() + ShareEndpoints.PICTURE_PATH);
			share.put("invite_page_url", server.getBaseUrl() + ShareEndpoints.PAGE_PATH + "?uid=" + id(me));
			info.put("share", share);
			return info;
		});
		// real-person certification: the photo's url is stored; the profile then reads "2" (under review, as MineTopView reads 1 certified, 2 under review, 3 refused): no reviewer runs here
		api(apis, "user/user-authentication/add-user-authentication-info", (me, p) -> {
			JSONObject saved = profile(server, me);
			saved.put("authentication_photo_url", p.getString("authentication_photo_url"));
			saved.put("authenticate_status", "2");
			return new JSONObject();
		});
		api(apis, "user/user/save-user-datum", (me, p) -> {
			JSONObject saved = profile(server, me);
			for(String k : p.keySet()) if(!"user_id".equals(k) && !"access_token".equals(k)) saved.put(k, p.get(k));
			if(p.get("userInfo") instanceof JSONObject) saved.putAll(p.getJSONObject("userInfo")); // nickname, sexual, birthday...: shown back in user_info
			if(saved.get("emotion_id") != null && saved.getIntValue("emotion_id") > 0 && saved.getIntValue("emotion_id") <= EMOTIONS.length) saved.put("emotion_name", EMOTIONS[saved.getIntValue("emotion_id") - 1]);
			if(saved.get("sex_orientation") != null) saved.put("favorite_object", saved.getIntValue("sex_orientation")); // whom the member likes, as the emotion dialog sends it
			if(saved.getIntValue("intended_use_id") > 0 && saved.getIntValue("intended_use_id") <= INTENDED_USES.length) saved.put("intended_use", INTENDED_USES[saved.getIntValue("intended_use_id") - 1]);
			if(saved.get("pet_info") instanceof JSONObject) saved.put("pet_info", pets(saved.getJSONObject("pet_info"))); // kept as the list user_info answers (MineBaseInfo.pet_info)
			JSONObject info = p.getJSONObject("userInfo");
			if(info != null) // the account's own record too, which the sidebar and the cards read
			{
				if(info.getString("nickname") != null) me.nickname = info.getString("nickname");
				if(info.get("sexual") != null) me.sex = info.getIntValue("sexual") == 1 ? "男" : "女";
				if(info.get("birthday_year") != null) { me.birthdayYear = info.getIntValue("birthday_year"); me.birthdayMonth = info.getIntValue("birthday_month"); me.birthdayDay = info.getIntValue("birthday_day"); }
			}
			return new JSONObject();
		});
		Api userInfo = (me, p) -> {
			String who = p.getString("his_user_id") != null ? p.getString("his_user_id") : p.getString("user_id");
			AccountEndpoints.User u = byId(server, who);
			if(u == null && p.getString("his_user_id") != null) return BackendServer.Response.json("{\"status\":200,\"code\":10004,\"message\":\"该用户不存在\"}"); // no such user
			if(u == null) u = me;
			JSONObject info = new JSONObject();
			info.put("user_info", baseInfo(server, u));
			info.put("relation", set(server, "social.matches", id(me)).contains(id(u)) ? 1 : 0);
			info.put("is_vip", isVip(server, u) ? 1 : 0);
			info.put("vip_expire_time", vipExpireTime(server, u)); // seconds, as MineTopView reads it
			JSONObject counts = quota(server, me, new JSONObject()); // my say-hi: a VIP's (autoMatch shows it on cards and profiles)
			info.put("match", new JSONObject().fluentPut("remainder", counts.get("remainder")).fluentPut("sayhi_total_num", counts.get("sayhi_total_num")).fluentPut("autoMatch", isVip(server, me)));
			info.put("displayConfig", JSON.parseObject("{\"requireComplement\":" + (profile(server, u).get("userInfo") == null) + "}")); // the dating profile is still to be filled until save-user-datum sent userInfo
			info.put("media_images", mediaImages(server, u));
			return p.get("info_attr") instanceof JSONArray ? attributes(server, me, info, p.getJSONArray("info_attr")) : info;
		};
		api(apis, "user/user/get-user-info", userInfo);
		api(apis, "user/user/get-his-info", userInfo);
		// the me tab's refresh: my info with the attributes asked for, as get-user-info answers them
		api(apis, "user/user/update-info-attr", userInfo);
		// cartoon avatar (user/cartoon-icon/*): no extra parts beyond the app's built-in ones; "social.cartoon" user id → {url, without_bg, config}
		api(apis, "user/cartoon-icon/material", (me, p) -> JSON.parseObject("{\"head\":[],\"body\":[],\"hat\":[],\"glasses\":[],\"bg\":[]}"));
		api(apis, "user/cartoon-icon/save", (me, p) -> {
			JSONObject c = SocialEndpoints.<JSONObject>map(server, "social.cartoon").computeIfAbsent(id(me), k -> new JSONObject());
			for(String k : new String[]{"url", "without_bg", "config"}) if(p.get(k) != null) c.put(k, p.get(k));
			if(p.get("photo_url") != null) profile(server, me).put("user_icon", p.getString("photo_url")); // RealAvatarNewActivity sends its uploaded photo here: the real avatar
			if(p.get("photo_url") != null || me.userIcon.isEmpty()) me.userIcon = p.get("photo_url") != null ? p.getString("photo_url") : c.getString("url"); // the member's picture: the real avatar, else the cartoon
			return new JSONObject();
		});
		api(apis, "user/cartoon-icon/info", (me, p) -> cartoon(server, me));
		// dating fields (the page after the cartoon avatar): the catalogue, and the member's choice ("dating_field_ids") kept in the profile
		api(apis, "user/dating-field/list", (me, p) -> p.get("info_attr") != null // asked with info_attr: my own fields
				? new JSONObject().fluentPut("dating_field", profile(server, me).get("dating_field") != null ? profile(server, me).get("dating_field") : new JSONArray()) : datingFields(server, null));
		api(apis, "user/dating-field/add-user-dating-field", (me, p) -> { profile(server, me).put("dating_field", datingFields(server, p.getJSONArray("dating_field_ids"))); return new JSONObject(); });
		server.on(FIELD_PATH + "*", req -> new BackendServer.Response(200, "image/png", fieldPicture())); // each field's picture (placeholder), FIELD_PATH + id + ".png"
		// the voice introduction: the ambient sounds to record over (AMBIENT_SOUNDS, each silent audio at AMBIENT_PATH + id + ".wav"); add-voice-introduce
		// keeps the voice it is sent (voice_url, with a new voice_id) in the profile as voiceIntroduce, del-voice-introduce removes the one of its voice_id
		api(apis, "user/ambient-sound/index", (me, p) -> {
			JSONArray out = new JSONArray();
			for(int i = 0; i < AMBIENT_SOUNDS.length; i++) out.add(new JSONObject().fluentPut("ambient_sound_id", "" + (i + 1)).fluentPut("name", AMBIENT_SOUNDS[i]).fluentPut("cover_img", "")
					.fluentPut("ambient_sound_url", server.getBaseUrl().replaceAll("/+$", "") + AMBIENT_PATH + (i + 1) + ".wav"));
			return out;
		});
		server.on(AMBIENT_PATH + "*", req -> new BackendServer.Response(200, "audio/wav", MaterialEndpoints.silence(15)));
		api(apis, "user/user/add-voice-introduce", (me, p) -> {
			JSONObject voice = new JSONObject().fluentPut("voice_id", VOICE_IDS.incrementAndGet()).fluentPut("voice_url", p.getString("voice_url")).fluentPut("user_id", me.userId)
					.fluentPut("add_time", (int) (System.currentTimeMillis() / 1000));
			profile(server, me).put("voiceIntroduce", voice);
			return voice;
		});
		api(apis, "user/user/del-voice-introduce", (me, p) -> {
			JSONObject voice = profile(server, me).getJSONObject("voiceIntroduce");
			if(voice != null && voice.getIntValue("voice_id") == p.getIntValue("voice_id")) profile(server, me).remove("voiceIntroduce");
			return new JSONObject();
		});
		// emotions (the match-mode page's emotion dialog): the catalogue; the member's choice comes back in save-user-datum's userInfo
		// (emotion_id, sex_orientation), kept in the profile with its name and as favorite_object
		api(apis, "user/user/get-emotion", (me, p) -> {
			JSONArray out = new JSONArray();
			for(int i = 0; i < EMOTIONS.length; i++) out.add(new JSONObject().fluentPut("emotion_id", i + 1).fluentPut("emotion_name", EMOTIONS[i]));
			return out;
		});
		// trades and schools (the profile page's trade and school pickers): the catalogues TRADES and SCHOOLS, the schools as the version the app
		// asks for; the member's choice comes back in save-user-datum's userInfo (trade, graduate_institutions)
		api(apis, "user/user-work/get-work-industry-list", (me, p) -> {
			JSONArray out = new JSONArray();
			for(int i = 0; i < TRADES.length; i++) out.add(new JSONObject().fluentPut("trade_id", "" + (i + 1)).fluentPut("trade_name", TRADES[i]));
			return out;
		});
		// intended uses (the profile page's intended-use row): the catalogue INTENDED_USES; the member's choice comes back in save-user-datum
		// (intended_use_id), kept in the profile with its name
		api(apis, "user/user/get-intended-use", (me, p) -> {
			JSONArray out = new JSONArray();
			for(int i = 0; i < INTENDED_USES.length; i++) out.add(new JSONObject().fluentPut("intended_use_id", i + 1).fluentPut("intended_use", INTENDED_USES[i]));
			return out;
		});
		// pets, jobs and tags (the profile page's pet, job and tag pages): the catalogues PETS, JOBS and TAGS; the member's choice comes back
		// in save-user-datum (userInfo's pet_info and jobs, tags), answered in user_info and as user_tags
		api(apis, "user/user-pet/get-pet-list", (me, p) -> pets(null));
		api(apis, "user/user-work/get-work-jobs-list", (me, p) -> {
			JSONArray out = new JSONArray();
			for(int i = 0; i < JOBS.length; i++) out.add(new JSONObject().fluentPut("jobs_id", "" + (i + 1)).fluentPut("jobs_name", JOBS[i]).fluentPut("is_private", "0"));
			return out;
		});
		api(apis, "tags/tag/get-tag-list", (me, p) -> tags(null));
		api(apis, "user/school/school-list", (me, p) -> new JSONObject().fluentPut("school_version", p.getString("school_version")).fluentPut("school_name", SCHOOLS));
		// hot chat topics: asked with his_user_id (the chat, without a login) the ones that member chose on his profile page (save-user-datum's
		// hotTopic: common_topic_ids of HOT_TOPICS, and his own private_topic_list); asked without it (the topic picker) the catalogue HOT_TOPICS
		api(apis, "user/user-hot-chat-topic/get-hot-topic", (me, p) -> {
			AccountEndpoints.User his = byId(server, p.getString("his_user_id"));
			JSONObject chosen = his == null ? null : profile(server, his).getJSONObject("hotTopic");
			if(p.getString("his_user_id") != null && chosen == null) return new JSONArray(); // he chose none
			return topics(chosen);
		});
		// the greeting a member sends first (the profile page's greeting, add-or-update-greet-info), kept in his profile
		api(apis, "user/user-greet/add-or-update-greet-info", (me, p) -> { profile(server, me).put("greeting_content", p.getString("greeting_content")); return new JSONObject(); });
		api(apis, "user/user-greet/get-greet-by-user-id", (me, p) -> new JSONObject().fluentPut("greeting_content", profile(server, me).getString("greeting_content")));
		// the login page's carousel (asked without a user): the banners "social.carousel" holds (a JSON array of
		// {carousel_id, carousel_title, carousel_image, order_num ...}); none until one is put there
		api(apis, "common/carousel/get-carousel-list", (me, p) -> server.state().getOrDefault("social.carousel", new JSONArray()));
		api(apis, "friend/friend/get-friend-list", (me, p) -> engagements(server, me));
		api(apis, "friend/friend/get-stranger-list", (me, p) -> engagements(server, me));
		api(apis, "friend/friend/set-stranger-readed", (me, p) -> new JSONObject());
		api(apis, "friend/friend/set-friend-readed", (me, p) -> new JSONObject());
		// "social.friends" user id → friend ids (add-friend makes two users friends); a ship of type 1 is a friendship, 0 a match
		api(apis, "friend/friend/add-friend", (me, p) -> { set(server, "social.friends", id(me)).add(p.getString("friend_id")); set(server, "social.friends", p.getString("friend_id")).add(id(me)); return new JSONObject(); });
		// a friend request (friend_id) is kept: "social.friend.requests" user id → the ids who asked him
		api(apis, "friend/friend/request-friend", (me, p) -> { set(server, "social.friend.requests", p.getString("friend_id")).add(id(me)); return new JSONObject(); });
		api(apis, "friend/friend/get-friend-ship", (me, p) -> {
			AccountEndpoints.User u = byId(server, p.getString("friend_id"));
			JSONObject r = new JSONObject();
			r.put("user", JSON.parseObject("{\"sex\":" + sexual(me) + "}").fluentPut("nickname", me.nickname).fluentPut("user_icon", me.userIcon));
			JSONObject saved = profile(server, u);
			Long out = SocialEndpoints.<Long>map(server, "social.offline").get(id(u));
			r.put("friend", JSON.parseObject("{\"sex\":" + sexual(u) + ",\"voiceIntroduce\":{\"voice_url\":\"\"}}") // no voice introduction unless one is saved
					.fluentPut("nickname", u.nickname).fluentPut("user_icon", u.userIcon).fluentPut("dating_field", saved.get("dating_field") != null ? saved.get("dating_field") : new JSONArray())
					.fluentPut("offline_time", Boolean.TRUE.equals(SocialEndpoints.<Boolean>map(server, "social.online").get(id(u))) ? "0" : out != null ? "" + Math.max(1, System.currentTimeMillis() / 1000 - out) : "")); // seconds since he left; unknown if never seen
			if(saved.get("voiceIntroduce") != null) r.getJSONObject("friend").put("voiceIntroduce", saved.get("voiceIntroduce"));
			// the date-mode card: his emotion and trade as saved, the certification mark once certified ("1")
			r.getJSONObject("friend").fluentPut("emotion_name", saved.get("emotion_name")).fluentPut("icon_cert", "1".equals(saved.getString("authenticate_status")) ? 1 : 0)
					.put("trade", saved.get("trade") instanceof JSONObject ? saved.getJSONObject("trade").getString("trade_name") : null);
			r.put("ship", JSON.parseObject("{\"type\":" + (set(server, "social.friends", id(me)).contains(id(u)) ? 1 : 0) + ",\"match_from\":" + SocialEndpoints.<Integer>map(server, "social.match.from").getOrDefault(id(me) + ":" + id(u), 0) + "}"));
			return r;
		});
		// gifts: the server's gift shelf; sending one (gift/gift/gradual, peer and gift_id) takes its price in buds from the sender's
		// wallet and gives the receiver the same in petal earnings (10 buds a yuan), 1 intimacy a bud
		api(apis, "gift/gift/gifts", (me, p) -> {
			JSONArray items = new JSONArray();
			for(Object[] g : GIFTS) items.add(JSON.parseObject("{\"id\":\"" + g[0] + "\",\"title\":\"" + g[1] + "\",\"price\":\"" + g[2] + "\",\"desc\":\"\",\"theme\":\"\",\"scene\":\"\"}")
					.fluentPut("cover_img_url", server.getBaseUrl().replaceAll("/+$", "") + GIFT_PATH + g[0] + ".png").fluentPut("zip_url", server.getBaseUrl().replaceAll("/+$", "") + GIFT_PATH + g[0] + ".zip")); // its art, served below
			JSONArray shelves = new JSONArray();
			shelves.add(JSON.parseObject("{\"id\":\"1\",\"icon\":\"\"}").fluentPut("items", items));
			return shelves;
		});
		api(apis, "gift/gift/gradual", (me, p) -> {
			Object[] gift = null;
			for(Object[] g : GIFTS) if(g[0].equals(p.getString("gift_id"))) gift = g;
			AccountEndpoints.User to = byId(server, p.getString("peer"));
			if(gift == null || to == null) return null; // no such gift or member: nothing sent
			int price = (Integer) gift[2];
			if(!WalletEndpoints.giveBuds(server, id(me), id(to), price, (String) gift[1])) return null; // too few buds: nothing sent
			JSONObject r = new JSONObject();
			r.put("incr_intimacy", price);
			r.put("incr_intimacy_tips", "亲密度+" + price);
			r.put("gift_reply_tips", "");
			return r;
		});
		// a gift's art (placeholder): GIFT_PATH + id + ".png" its cover, + ".zip" the folder the gift player reads (id/MRSGift<id>.json naming its one image
		// as each of 25 frames, a second at the chat's 5 frames a step)
		server.on(GIFT_PATH + "*", req -> {
			String name = req.path.substring(GIFT_PATH.length());
			String id = name.replaceAll("\\.(png|zip)$", "");
			int i = 0;
			while(i < GIFTS.length && !GIFTS[i][0].equals(id)) i++;
			if(i == GIFTS.length) return BackendServer.Response.status(404, "{\"code\":404}");
			byte[] png = giftPicture(i);
			if(name.endsWith(".png")) return new BackendServer.Response(200, "image/png", png);
			java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
			try(java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip))
			{
				out.putNextEntry(new java.util.zip.ZipEntry(id + "/MRSGift" + id + ".json"));
				String frames = String.join(",", java.util.Collections.nCopies(25, "\"images/1.png\""));
				out.write(("{\"sequenceImage\":{\"imageArray\":[" + frames + "]}}").getBytes(StandardCharsets.UTF_8));
				out.putNextEntry(new java.util.zip.ZipEntry(id + "/images/1.png"));
				out.write(png);
			}
			return new BackendServer.Response(200, "application/zip", zip.toByteArray());
		});
		api(apis, "common/agora/config", (me, p) -> JSON.parseObject("{\"app_id\":\"local\"}")); // the voice SDK stand-in's one app
		api(apis, "common/agora/token", (me, p) -> {
			JSONObject t = new JSONObject();
			t.put("channelName", p.getString("channel") != null ? p.getString("channel") : p.getString("channel_name") != null ? p.getString("channel_name")
					: "friend_" + id(me) + "_" + p.getString("to_user_id")); // a friend call (scene "friend") gets a new channel for the two
			t.put("token", UUID.randomUUID().toString());
			return t;
		});
		api(apis, "voicecall/voice-call-record/get-match-info", (me, p) -> voiceInfo(server, me));
		api(apis, "voicecall/voice-call-record/deduct-use-times", (me, p) -> {
			if("free_times".equals(p.getString("deduct_type")))
			{
				SocialEndpoints.<Integer>map(server, "social.voice.free").merge(id(me), FREE_VOICE_MATCHES - 1, (a, b) -> Math.max(0, a - 1));
			}
			else if("user_bud".equals(p.getString("deduct_type"))) // a paid match: its price (voiceInfo's bud_price) from the wallet's buds
			{
				WalletEndpoints.Account a = WalletEndpoints.account(server, id(me));
				synchronized(WalletEndpoints.class)
				{
					if(a.buds < VOICE_MATCH_BUDS) return refusal(16010, "花蕾余额不足", voiceInfo(server, me));
					a.buds -= VOICE_MATCH_BUDS;
					a.budsSpent.add(0, new JSONObject().fluentPut("desc", "语音匹配").fluentPut("createTime", System.currentTimeMillis()).fluentPut("amount", VOICE_MATCH_BUDS));
				}
			}
			return voiceInfo(server, me);
		});
		api(apis, "voicecall/voice-call-record/quit-match", (me, p) -> { leavePool(server, id(me)); return new JSONObject(); });
		api(apis, "voicecall/voice-call-record/cancel-match", (me, p) -> { leavePool(server, id(me)); return new JSONObject(); });
		// a call record (duration, hang-up, evaluation_type 1 like / 2 dislike / 0 none, is_report) is kept: "social.voice.records" holds {user, and the request's fields}
		api(apis, "voicecall/voice-call-record/add", (me, p) -> keep(server, "social.voice.records", "user", me, p));
		// an answer to a match invitation (from_user, type 0 timed out / 2 refused) is kept: "social.voice.invitations" holds {user, and the request's fields}
		api(apis, "voicecall/invitation/action", (me, p) -> keep(server, "social.voice.invitations", "user", me, p));
		// report reasons (ReportData: type, content) for the request's channel (1 chat ... 5 call; none asked: every reason); asked without a login
		api(apis, "friend/report/types", (me, p) -> {
			JSONArray reasons = new JSONArray();
			for(String[] r : REPORT_REASONS) if(p.getString("channel") == null || r[2].contains(p.getString("channel"))) reasons.add(new JSONObject().fluentPut("type", r[0]).fluentPut("content", r[1]));
			return reasons;
		});
		// a report (of a user, a post or a comment) is kept for review: "social.reports" holds {reporter, and the request's fields}
		api(apis, "friend/report/create", (me, p) -> keep(server, "social.reports", "reporter", me, p));
		FeedEndpoints.register(server, apis); // posts, likes, comments, post media uploads (article/*, common/aliyun/*)
		// online state (MyApplication reports foreground/background): "social.online" user id → true/false, "social.offline" user id → when he left (s)
		api(apis, "user/alive/keep", (me, p) -> { SocialEndpoints.<Boolean>map(server, "social.online").put(id(me), true); return new JSONObject(); });
		api(apis, "user/alive/out", (me, p) -> { SocialEndpoints.<Boolean>map(server, "social.online").put(id(me), false); SocialEndpoints.<Long>map(server, "social.offline").put(id(me), System.currentTimeMillis() / 1000); return new JSONObject(); });
		// a user's posts, newest first, page_size after last_id: "social.articles" holds every post (art_id, user_id, ...)
		api(apis, "article/article/personage-article", (me, p) -> {
			String who = p.getString("art_user_id") != null ? p.getString("art_user_id") : id(me);
			int lastId = p.getIntValue("last_id");
			int size = p.getIntValue("page_size") > 0 ? p.getIntValue("page_size") : 20;
			java.util.List<JSONObject> mine = new java.util.ArrayList<>();
			for(JSONObject a : articles(server))
			{
				if(who.equals(a.getString("user_id")) && (lastId <= 0 || a.getIntValue("art_id") < lastId)) mine.add(a);
			}
			mine.sort((a, b) -> Integer.compare(b.getIntValue("art_id"), a.getIntValue("art_id")));
			JSONArray page = new JSONArray();
			for(JSONObject a : mine.subList(0, Math.min(size, mine.size())))
			{
				// as the viewer sees it (posts keep their likers' ids and comments, as FeedEndpoints stores them)
				JSONObject post = new JSONObject(new java.util.LinkedHashMap<>(a));
				JSONArray likers = post.remove("likers") instanceof JSONArray ? a.getJSONArray("likers") : new JSONArray();
				JSONArray comments = post.remove("comments") instanceof JSONArray ? a.getJSONArray("comments") : new JSONArray();
				JSONObject action = new JSONObject();
				action.put("is_like", likers.contains(id(me)) ? 1 : 0);
				action.put("is_del", id(me).equals(a.getString("user_id")) ? 1 : 0);
				post.put("action", action);
				JSONObject stats = new JSONObject();
				stats.put("like_count", likers.size());
				stats.put("cmt_count", comments.size());
				post.put("stats", stats);
				page.add(post);
			}
			return page;
		});
		// member level (user/grade/get-vip-and-grade): from the member's likes and matches (grade), with its explanation page
		// VIP membership: the server's plans and privileges; create-order keeps the order ("social.vip.orders": order no → user id),
		// and a member is VIP only once the pay gateway has marked one of his orders paid (WalletEndpoints.materialOrders)
		api(apis, "user/vip-member/get-vip-member-page-info", (me, p) -> {
			JSONObject page = new JSONObject();
			JSONArray privileges = new JSONArray();
			for(Object[] v : VIP_PRIVILEGES) privileges.add(JSON.parseObject("{\"sort\":" + v[0] + ",\"title\":\"" + v[1] + "\",\"sentence\":\"" + v[2] + "\"}"));
			page.put("member_privilege_list", privileges);
			boolean vip = isVip(server, me);
			page.put("member_card", JSON.parseObject("{\"status\":" + (vip ? 1 : 0) + ",\"sentence\":\"" + (vip ? "VIP member" : "Not a member yet") + "\"}"));
			page.getJSONObject("member_card").put("nickname", me.nickname);
			page.getJSONObject("member_card").put("avatar", me.userIcon);
			page.put("member_button", JSON.parseObject("{\"title\":\"" + (vip ? "Renew VIP" : "Become VIP") + "\"}"));
			return page;
		});
		api(apis, "user/vip-member/get-vip-member-plans", (me, p) -> {
			JSONObject info = new JSONObject();
			info.put("is_first", !isVip(server, me));
			JSONArray plans = new JSONArray();
			for(int[] v : VIP_PLANS)
			{
				JSONObject plan = new JSONObject();
				plan.put("goods_id", v[0]);
				plan.put("mouth", v[1]);
				plan.put("show_amount", v[2]);
				plan.put("actual_amount", v[2]);
				plan.put("monthly_payment", Math.round(v[2] * 100f / v[1]) / 100f);
				plan.put("daily_payment", Math.round(v[2] * 100f / (v[1] * 30)) / 100f);
				plans.add(plan);
			}
			info.put("plans", plans);
			JSONArray carousel = new JSONArray();
			for(Object[] v : VIP_PRIVILEGES) carousel.add(JSON.parseObject("{\"sort\":" + v[0] + ",\"title\":\"" + v[1] + "\",\"sentence\":\"" + v[2] + "\"}"));
			info.put("carousel", carousel);
			return info;
		});
		api(apis, "user/vip-member/create-order", (me, p) -> {
			String orderNo = "VIP" + System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 6);
			SocialEndpoints.<String>map(server, "social.vip.orders").put(orderNo, id(me));
			// with the plan bought and the pay way ("social.vip.orderInfo": goods_id, pay_way, amount, months; paid_at once paid in full)
			JSONObject kept = new JSONObject();
			kept.put("goods_id", p.getIntValue("goods_id"));
			kept.put("pay_way", p.getIntValue("pay_way"));
			for(int[] v : VIP_PLANS) if(v[0] == p.getIntValue("goods_id")) kept.fluentPut("months", v[1]).put("amount", v[2]);
			SocialEndpoints.<JSONObject>map(server, "social.vip.orderInfo").put(orderNo, kept);
			JSONObject order = new JSONObject();
			order.put("order_no", orderNo);
			return order;
		});
		api(apis, "user/grade/get-vip-and-grade", (me, p) -> JSON.parseObject("{\"vipInfo\":{\"vip_grade\":" + (isVip(server, me) ? 1 : 0) + ",\"vipPrivilege\":[]}}").fluentPut("gradeInfo", grade(server, me)));
		server.on(GRADE_EXPLAIN_PATH, req -> BackendServer.Response.html("<html><head><title>Member levels</title></head><body><h1>Member levels</h1>"
				+ "<p>Each level needs 5 more likes given, 5 more likes received and 10 more intimacy (10 for each mutual match) than the one before.</p></body></html>"));
		api(apis, "common/tim/usersig", (me, p) -> {
			JSONObject sig = new JSONObject();
			sig.put("sdkAppId", "1400000000");
			sig.put("userSig", SocialEndpoints.<String>map(server, "social.usersig").computeIfAbsent(id(me), k -> UUID.randomUUID().toString()));
			return sig;
		});

		BackendServer.Handler handler = req -> {
			String r = req.param("r");
			Api api = r == null ? null : apis.get(r.substring(r.indexOf('/') + 1));
			if(api == null) return null;
			JSONObject p = param(req);
			AccountEndpoints.User me = p == null ? null : AccountEndpoints.byToken(server, p.getString("user_id"), p.getString("access_token"));
			// the card preview asks without a user (AppointmentPresenter2.loadMineInfo): answered as for a guest
			if(me == null && p != null && p.getString("access_token") == null && (r.endsWith("matching/index/get-recommend-opp-sex") || r.endsWith("friend/report/types") || r.endsWith("common/carousel/get-carousel-list") || r.endsWith("user/user-hot-chat-topic/get-hot-topic"))) me = new AccountEndpoints.User(); // and the report reasons, which every caller asks without one, and a chat's hot topics
			if(me == null)
			{
				String refused = "{\"status\":401,\"code\":401,\"message\":\"token invalid\"}";
				return r.endsWith("common/tim/usersig") ? BackendServer.Response.status(401, refused) : BackendServer.Response.json(refused);
			}
			Object data = api.handle(me, p);
			if(data instanceof BackendServer.Response) return (BackendServer.Response) data; // an answer of its own (a refusal)
			// a saved field that stands twice (in user_info and as an attribute) is written out twice: the app's Gson reads no "$ref"
			return BackendServer.Response.json("{\"status\":200,\"code\":0,\"message\":\"\",\"data\":" + JSON.toJSONString(data, SerializerFeature.DisableCircularReferenceDetect) + "}");
		};
		server.on(POOL_PATH, req -> pool(server, JSON.parseObject(req.body)));
		// the app names its entry after its channel (ApiConfig.INDEX_URL = "index" + channel + ".php/"; the channel is "default")
		for(String path : new String[]{"/", "/index.php", "/index.php/", "/indexdefault.php/"})
		{
			final BackendServer.Handler previous = server.handlerFor(path);
			server.on(path, req -> {
				JSONObject rpc = req.param("r") == null ? rpcOf(req) : null;
				if(rpc != null) return pool(server, rpc);
				BackendServer.Response res = handler.handle(req);
				if(res != null) return res;
				return previous != null ? previous.handle(req) : BackendServer.Response.status(404, "{\"code\":404}");
			});
		}
	}

	/** the voice-match queue (VoiceMatchInfo.match_address); the match server address MatchDialogActivity names also lands on "/" */
	static final String POOL_PATH = "/voicecall/pool";
	static final int FREE_VOICE_MATCHES = 3, VOICE_MATCH_BUDS = 10;
	private static final long POOL_WAIT_MS = 15000;

	private static JSONObject voiceInfo(BackendServer server, AccountEndpoints.User me)
	{
		JSONObject v = new JSONObject();
		v.put("is_banned", 0);
		v.put("match_score", 0);
		v.put("match_times", 0);
		v.put("match_address", server.getBaseUrl().replaceAll("/+$", "") + POOL_PATH);
		v.put("bud_price", VOICE_MATCH_BUDS);
		v.put("free_times", SocialEndpoints.<Integer>map(server, "social.voice.free").getOrDefault(id(me), FREE_VOICE_MATCHES));
		v.put("user_bud", WalletEndpoints.account(server, id(me)).buds); // the buds the wallet holds
		v.put("is_show_share", 0);
		return v;
	}

	/** A JSON-RPC request sent as the form field "req" (Base64), or null. */
	private static JSONObject rpcOf(BackendServer.Request req)
	{
		String q = req.param("req");
		if(q == null) return null;
		try
		{
			JSONObject o = JSON.parseObject(new String(Base64.getMimeDecoder().decode(q), StandardCharsets.UTF_8));
			return o != null && o.containsKey("jsonrpc") ? o : null;
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * "ChatRadio.join": the caller waits (up to POOL_WAIT_MS) in the pool until another user
	 * joins whom the caller's match_gender takes and whose match_gender takes the caller; both get
	 * the other as result.user_id and one shared channel and token. "from_user" asks for that user
	 * only. No partner in time: error 1001.
	 */
	private static BackendServer.Response pool(BackendServer server, JSONObject rpc) throws InterruptedException
	{
		JSONObject params = rpc == null ? null : rpc.getJSONObject("params");
		JSONObject reply = new JSONObject();
		reply.put("jsonrpc", "2.0");
		reply.put("id", rpc == null ? null : rpc.get("id"));
		if(params == null || params.getString("user_id") == null)
		{
			reply.put("error", error(400, "bad request"));
			return BackendServer.Response.json(reply.toJSONString());
		}
		String me = params.getString("user_id");
		String wanted = params.getString("from_user");
		Map<String, JSONObject> waiting = map(server, "social.voice.pool");
		Map<String, JSONObject> paired = map(server, "social.voice.paired");
		JSONObject result = null;
		synchronized(waiting)
		{
			paired.remove(me);
			for(String other : waiting.keySet())
			{
				if(other.equals(me) || (wanted != null && !wanted.isEmpty() && !wanted.equals(other))) continue;
				if((wanted == null || wanted.isEmpty()) && (!takes(params, waiting.get(other)) || !takes(waiting.get(other), params))) continue;
				JSONObject otherJoin = waiting.remove(other);
				String channel = "match_" + other + "_" + me;
				String token = UUID.randomUUID().toString();
				paired.put(other, pairResult(me, channel, token, params));
				result = pairResult(other, channel, token, otherJoin);
				waiting.notifyAll();
				break;
			}
			if(result == null)
			{
				waiting.put(me, params);
				long end = System.currentTimeMillis() + POOL_WAIT_MS;
				while(!paired.containsKey(me) && waiting.containsKey(me) && System.currentTimeMillis() < end)
				{
					waiting.wait(Math.max(1, end - System.currentTimeMillis()));
				}
				waiting.remove(me);
				result = paired.remove(me);
			}
		}
		if(result != null) reply.put("result", result);
		else reply.put("error", error(1001, "No one is free to match right now"));
		return BackendServer.Response.json(reply.toJSONString());
	}

	/** Whether one who joined with these params takes the other: match_gender 0 takes anyone, 1 men, 2 women (the other's user_gender). */
	private static boolean takes(JSONObject join, JSONObject other)
	{
		int wanted = join.getIntValue("match_gender");
		return wanted == 0 || other != null && wanted == other.getIntValue("user_gender");
	}

	/** the partner, with what the partner joined with (avatar, nickname, gender...) as match_user_info */
	private static JSONObject pairResult(String partner, String channel, String token, JSONObject partnerJoin)
	{
		JSONObject r = new JSONObject();
		if(partnerJoin != null) r.put("match_user_info", partnerJoin);
		r.put("user_id", partner);
		r.put("app_id", "local");
		r.put("relation", 0);
		r.put("channel", channel);
		r.put("token", token);
		return r;
	}

	private static JSONObject error(int code, String message)
	{
		JSONObject e = new JSONObject();
		e.put("code", code);
		e.put("message", message);
		return e;
	}

	private static void leavePool(BackendServer server, String userId)
	{
		Map<String, JSONObject> waiting = map(server, "social.voice.pool");
		synchronized(waiting)
		{
			waiting.remove(userId);
			waiting.notifyAll();
		}
	}

	private static void api(Map<String, Api> apis, String name, Api api)
	{
		apis.put(name, api);
	}

	static final String[] DATING_FIELDS = {"Travel", "Music", "Food", "Sports", "Movies", "Reading"};
	/** the ambient sounds by id (1 ...) to record a voice introduction over, and where their audio is served */
	static final String[] AMBIENT_SOUNDS = {"Rain", "Sea", "Forest"};
	static final String AMBIENT_PATH = "/ambient/";
	private static final java.util.concurrent.atomic.AtomicInteger VOICE_IDS = new java.util.concurrent.atomic.AtomicInteger();
	/** the emotions by id (1 single ... 3 married, which date mode refuses) */
	static final String[] EMOTIONS = {"单身", "恋爱中", "已婚", "保密"};
	/** the trades by id (1 ...) and the schools a member may choose for his profile */
	static final String[] TRADES = {"互联网", "金融", "教育", "医疗"};
	static final String[] SCHOOLS = {"北京大学", "清华大学", "复旦大学", "浙江大学"};
	/** the intended uses by id (1 ...) that a member may choose for his profile */
	static final String[] INTENDED_USES = {"恋爱", "交友", "结婚"};
	/** the hot chat topics by id (1 ...) that a member may choose for his profile */
	static final String[] HOT_TOPICS = {"周末去哪儿玩", "最近在追的剧", "喜欢的音乐", "难忘的旅行"};

	/** the pets and jobs (by id 1 ...) and the tag categories (by id 1 ..., a name then its tags, tag n of category c by id 10c + n) a member may choose */
	static final String[] PETS = {"猫", "狗", "兔子", "仓鼠"};
	static final String[] JOBS = {"工程师", "设计师", "教师", "医生"};
	static final String[][] TAGS = {{"个性", "开朗", "安静", "幽默"}, {"生活", "早起", "夜猫子", "爱做饭"}, {"运动", "跑步", "游泳", "羽毛球"}, {"音乐", "流行", "摇滚", "古典"}};
	static final String[] TAG_COLOURS = {"#D6336C", "#1C6FD1", "#2B8A3E", "#7048E8"};

	/** the pets chosen ({common_pet_ids, private_pet_list}; null: all of PETS), as EditPetList reads them */
	private static JSONArray pets(JSONObject chosen)
	{
		JSONArray out = new JSONArray();
		for(int i = 0; i < PETS.length; i++) if(chosen == null || chosen.getJSONArray("common_pet_ids").contains(i + 1))
			out.add(new JSONObject().fluentPut("pet_id", i + 1).fluentPut("pet_name", PETS[i]).fluentPut("is_private", "0"));
		if(chosen != null) for(Object n : chosen.getJSONArray("private_pet_list")) out.add(new JSONObject().fluentPut("pet_id", 0).fluentPut("pet_name", n).fluentPut("is_private", "1"));
		return out;
	}

	/** the hot chat topics chosen ({common_topic_ids, private_topic_list}; null: all of HOT_TOPICS), as HotChatTopic reads them */
	private static JSONArray topics(JSONObject chosen)
	{
		JSONArray out = new JSONArray();
		for(int i = 0; i < HOT_TOPICS.length; i++) if(chosen == null || chosen.getJSONArray("common_topic_ids").contains(i + 1))
			out.add(new JSONObject().fluentPut("topic_id", "" + (i + 1)).fluentPut("topic_content", HOT_TOPICS[i]).fluentPut("is_private", "0"));
		if(chosen != null) for(Object t : chosen.getJSONArray("private_topic_list")) out.add(new JSONObject().fluentPut("topic_id", "0").fluentPut("topic_content", t).fluentPut("is_private", "1"));
		return out;
	}

	/**
	 * The tag categories of TAGS, as MineCatInfo reads them: with all their tags (chosen null), or
	 * with the tags chosen in each ([{cat_id, common_tag_ids, private_tag_name}], as the profile saves them).
	 */
	private static JSONArray tags(JSONArray chosen)
	{
		JSONArray out = new JSONArray();
		for(int c = 0; c < TAGS.length; c++)
		{
			JSONObject mine = null;
			for(int k = 0; chosen != null && k < chosen.size(); k++) if(String.valueOf(c + 1).equals(chosen.getJSONObject(k).getString("cat_id"))) mine = chosen.getJSONObject(k);
			JSONArray list = new JSONArray();
			for(int t = 1; t < TAGS[c].length; t++)
			{
				int id = (c + 1) * 10 + t;
				if(chosen == null || mine != null && (mine.getJSONArray("common_tag_ids").contains(id) || mine.getJSONArray("common_tag_ids").contains("" + id)))
					list.add(new JSONObject().fluentPut("cat_id", "" + (c + 1)).fluentPut("tag_id", "" + id).fluentPut("tag_name", TAGS[c][t]).fluentPut("is_private", 0));
			}
			if(mine != null) for(Object n : mine.getJSONArray("private_tag_name")) list.add(new JSONObject().fluentPut("cat_id", "" + (c + 1)).fluentPut("tag_id", "0").fluentPut("tag_name", n).fluentPut("is_private", 1));
			out.add(new JSONObject().fluentPut("cat_id", "" + (c + 1)).fluentPut("cat_name", TAGS[c][0]).fluentPut("hint_text", TAGS[c][0]).fluentPut("font_color", TAG_COLOURS[c])
					.fluentPut("background_color", TAG_COLOURS[c]).fluentPut("sub_tag_list", list));
		}
		return out;
	}

	/** the dating fields of the given ids (null: all), as {dating_field_id, dating_field_name, dating_field_img} */
	private static JSONArray datingFields(BackendServer server, JSONArray ids)
	{
		JSONArray out = new JSONArray();
		for(int i = 0; i < DATING_FIELDS.length; i++)
		{
			if(ids == null || ids.contains(String.valueOf(i + 1)) || ids.contains(i + 1))
				out.add(new JSONObject().fluentPut("dating_field_id", i + 1).fluentPut("dating_field_name", DATING_FIELDS[i])
						.fluentPut("dating_field_img", server.getBaseUrl().replaceAll("/+$", "") + FIELD_PATH + (i + 1) + ".png"));
		}
		return out;
	}

	/** The "param" of the request's "req" (Base64 query for GET, JSON part for POST). */
	static JSONObject param(BackendServer.Request req)
	{
		String q = req.param("req");
		if(q != null)
		{
			try
			{
				String text = q.trim().startsWith("{") ? q : new String(Base64.getMimeDecoder().decode(q), StandardCharsets.UTF_8);
				JSONObject o = JSON.parseObject(text);
				return o.containsKey("param") ? o.getJSONObject("param") : o;
			}
			catch(Exception e)
			{
				return null;
			}
		}
		return AccountEndpoints.socialParam(req);
	}

	private static String id(AccountEndpoints.User u)
	{
		return String.valueOf(u.userId);
	}

	static AccountEndpoints.User byId(BackendServer server, String userId)
	{
		if(userId == null) return null;
		for(AccountEndpoints.User u : AccountEndpoints.users(server).values())
		{
			if(userId.equals(String.valueOf(u.userId))) return u;
		}
		return null;
	}

	private static int sexual(AccountEndpoints.User u)
	{
		return "男".equals(u.sex) ? 1 : "女".equals(u.sex) ? 2 : 0;
	}

	/**
	 * The cards for me: every other account I have neither liked, passed nor matched (of the asked "sex" 1/2, if given, else of
	 * the sex I saved that I like, favorite_object; of an
	 * age from its birthday within "min_age".."max_age", no upper bound for 0; only certified members for "auth_status" 1, as
	 * the feed's list; only members placed within the feed's NEAR_KM of my place for "location_limit" 1, one with no place
	 * being far), each with its age, its trade and job by name and its certification mark; online members first for "mode" 1.
	 * A member's cards are dealt from a deck: each member once, as the match tab appends each answer to the cards it holds. His
	 * ask with other settings than his last (the route, the sex, the filters), and his place posted, which the match tab does
	 * before its first cards on each start, begin a new one. With no member left, code 16004, which the match tab reads as
	 * "no one left".
	 */
	private static Object cards(BackendServer server, AccountEndpoints.User me, JSONObject p, String route)
	{
		int wanted = p.containsKey("select_sex") ? p.getIntValue("select_sex") : p.containsKey("sex") ? p.getIntValue("sex")
				: profile(server, me).getIntValue("favorite_object"); // a guest's cards (type 2) ask by select_sex; date mode's save-setting by none: whom I like, as I saved it
		String settings = route + ":" + wanted + ":" + p.getIntValue("mode") + ":" + p.getIntValue("min_age") + ":" + p.getIntValue("max_age") + ":" + p.getIntValue("auth_status") + ":" + p.getIntValue("location_limit");
		Set<String> dealt = me.userId > 0 ? set(server, "social.dealt", id(me)) : ConcurrentHashMap.<String>newKeySet(); // a guest keeps no deck
		if(me.userId > 0 && !settings.equals(SocialEndpoints.<String>map(server, "social.deck").put(id(me), settings))) dealt.clear();
		Map<String, JSONObject> places = SocialEndpoints.map(server, "social.coordinates");
		JSONArray list = new JSONArray();
		Set<String> liked = set(server, "social.likes", id(me));
		Set<String> passed = set(server, "social.passed", id(me));
		Set<String> matched = set(server, "social.matches", id(me));
		for(AccountEndpoints.User u : AccountEndpoints.users(server).values())
		{
			String uid = id(u);
			if(u.userId == me.userId || liked.contains(uid) || passed.contains(uid) || matched.contains(uid) || dealt.contains(uid)) continue;
			if((wanted == 1 || wanted == 2) && sexual(u) != 0 && sexual(u) != wanted) continue;
			int age = age(u);
			if(age > 0 && (age < p.getIntValue("min_age") || p.getIntValue("max_age") > 0 && age > p.getIntValue("max_age"))) continue;
			if(p.getIntValue("auth_status") == 1 && !"1".equals(profile(server, u).getString("authenticate_status"))) continue;
			if(p.getIntValue("location_limit") == 1 && km(places.get(id(me)), places.get(uid)) > FeedEndpoints.NEAR_KM) continue;
			JSONObject card = new JSONObject();
			card.put("user_id", uid);
			card.put("nickname", u.nickname);
			card.put("icon_url", u.userIcon);
			card.put("sex", String.valueOf(sexual(u)));
			card.put("location_id", u.locationId);
			JSONObject saved = profile(server, u);
			card.putAll(saved);
			card.put("user_id", uid);
			card.put("age", age);
			card.put("trade", saved.get("trade") instanceof JSONObject ? saved.getJSONObject("trade").getString("trade_name") : null);
			card.put("jobs", saved.get("jobs") instanceof JSONObject ? saved.getJSONObject("jobs").getString("jobs_name") : null);
			card.put("icon_cert", "1".equals(saved.getString("authenticate_status")) ? 1 : 0); // as get-friend-ship's
			list.add(card);
			dealt.add(uid);
		}
		if(p.getIntValue("mode") == 1) list.sort((a, b) -> Boolean.compare(online(server, ((JSONObject) b).getString("user_id")), online(server, ((JSONObject) a).getString("user_id"))));
		JSONObject data = new JSONObject();
		data.put("data", list);
		quota(server, me, data);
		data.put("empty_msg", list.isEmpty() ? "No one new around yet" : "");
		return list.isEmpty() ? refusal(16004, "No one new around yet", data) : data;
	}

	/** Whether the member is online (his app last reported it in the foreground, user/alive/keep). */
	private static boolean online(BackendServer server, String userId)
	{
		return Boolean.TRUE.equals(SocialEndpoints.<Boolean>map(server, "social.online").get(userId));
	}

	/** km between two places the apps posted (post-coordinates: latitude, longitude); a missing place is far. */
	private static double km(JSONObject a, JSONObject b)
	{
		if(a == null || b == null || a.getString("latitude") == null || b.getString("latitude") == null) return Double.MAX_VALUE;
		double la = Math.toRadians(a.getDoubleValue("latitude")), lb = Math.toRadians(b.getDoubleValue("latitude"));
		double dl = Math.toRadians(b.getDoubleValue("longitude") - a.getDoubleValue("longitude"));
		return 6371 * Math.acos(Math.min(1, Math.sin(la) * Math.sin(lb) + Math.cos(la) * Math.cos(lb) * Math.cos(dl)));
	}

	/** The member's age in whole years from the birthday he saved; 0 when he saved none. */
	private static int age(AccountEndpoints.User u)
	{
		if(u.birthdayYear <= 0) return 0;
		return java.time.Period.between(java.time.LocalDate.of(u.birthdayYear, Math.max(1, u.birthdayMonth), Math.max(1, u.birthdayDay)), java.time.LocalDate.now()).getYears();
	}

	/**
	 * A like ("like" 0) or pass ("like" 1); a like answered by the other's earlier like is a mutual match. A new like past
	 * today's likes is refused with code 16009 and extra.limit, the seconds until the likes start again (midnight).
	 */
	private static Object select(BackendServer server, AccountEndpoints.User me, JSONObject p)
	{
		String other = first(p, "choice", "user_id_to", "opp_user_id");
		String likeValue = String.valueOf(p.get("like"));
		boolean like = "0".equals(likeValue); // AppointmentFragment: a right swipe (the like branch, stat_*_like, gated by the certification check) sends "like" 0, a left one (pass) 1
		boolean matched = false;
		if(other != null && like && !set(server, "social.likes", id(me)).contains(other) && quota(server, me, new JSONObject()).getIntValue("today_surplus") <= 0)
		{
			long midnight = java.time.LocalDate.now().plusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
			return refusal(16009, "今日喜欢次数已用完", quota(server, me, new JSONObject()).fluentPut("extra", new JSONObject().fluentPut("limit", midnight - System.currentTimeMillis() / 1000)));
		}
		if(other != null)
		{
			if(set(server, like ? "social.likes" : "social.passed", id(me)).add(other) && like)
			{
				today(server, id(me)).merge("likes", 1, (a, b) -> (Integer) a + (Integer) b);
				SocialEndpoints.<Integer>map(server, "social.like.from").put(id(me) + ":" + other, p.getIntValue("type")); // the cards' mode (1 date, 2 friend) of the like
				if(byId(server, other) != null) sendBeLiked(server, me, byId(server, other));
			}
			if(like && set(server, "social.likes", other).contains(id(me)))
			{
				matched = true;
				set(server, "social.matches", id(me)).add(other);
				set(server, "social.matches", other).add(id(me));
				SocialEndpoints.<Integer>map(server, "social.match.from").put(id(me) + ":" + other, p.getIntValue("type")); // the cards' mode (1 date, 2 friend) that made the match
				SocialEndpoints.<Integer>map(server, "social.match.from").put(other + ":" + id(me), p.getIntValue("type"));
			}
		}
		JSONObject data = new JSONObject();
		data.put("matched", matched);
		data.put("userInfo", shortInfo(me));
		AccountEndpoints.User u = byId(server, other);
		if(u != null) data.put("choiceInfo", shortInfo(u));
		return quota(server, me, data);
	}

	/** likes a day, more likes for each counted share, shares a day that count, a VIP's say-hi a day (and one more for each counted share) */
	static final int LIKES_A_DAY = 3, LIKES_A_SHARE = 3, SHARES_A_DAY = 2, VIP_SAYHI_A_DAY = 3;

	/** A member's counts of today ("social.daily": day, likes, sayhi, shares); a new day starts them again. */
	static JSONObject today(BackendServer server, String userId)
	{
		String day = java.time.LocalDate.now().toString();
		return SocialEndpoints.<JSONObject>map(server, "social.daily").compute(userId,
				(k, d) -> d != null && day.equals(d.getString("day")) ? d : JSON.parseObject("{\"likes\":0,\"sayhi\":0,\"shares\":0}").fluentPut("day", day));
	}

	/** A share the member reported (common/share-invite/callback): the first SHARES_A_DAY of a day count. */
	static void shared(BackendServer server, String userId)
	{
		today(server, userId).merge("shares", 1, (a, b) -> Math.min(SHARES_A_DAY, (Integer) a + (Integer) b));
	}

	/**
	 * My likes and say-hi left today, into data: today_surplus (likes left), surplus (with the likes the shares still to
	 * count would add), share_num (shares still to count), sayhi_total_num (today's say-hi) and remainder (say-hi left).
	 */
	static JSONObject quota(BackendServer server, AccountEndpoints.User me, JSONObject data)
	{
		JSONObject d = today(server, id(me));
		int shares = d.getIntValue("shares");
		int likes = Math.max(0, LIKES_A_DAY + LIKES_A_SHARE * shares - d.getIntValue("likes"));
		int sayHi = (isVip(server, me) ? VIP_SAYHI_A_DAY : 0) + shares;
		data.put("today_surplus", likes);
		data.put("surplus", likes + LIKES_A_SHARE * (SHARES_A_DAY - shares));
		data.put("share_num", SHARES_A_DAY - shares);
		data.put("sayhi_total_num", sayHi);
		data.put("remainder", Math.max(0, sayHi - d.getIntValue("sayhi")));
		return data;
	}

	/** Whether my say-hi to the member (null: to anyone) would pair us now, as auto-match decides: he is a member, and I have a say-hi left today. */
	static boolean canAutoMatch(BackendServer server, AccountEndpoints.User me, String other)
	{
		return (other == null || byId(server, other) != null) && quota(server, me, new JSONObject()).getIntValue("remainder") > 0;
	}

	/** An answer of code (a refusal the app reads), with data. */
	private static BackendServer.Response refusal(int code, String message, JSONObject data)
	{
		return BackendServer.Response.json("{\"status\":200,\"code\":" + code + ",\"message\":" + JSON.toJSONString(message) + ",\"data\":" + JSON.toJSONString(data) + "}");
	}

	/** My cartoon avatar as saved; the saved config holds part ids, answered as each part's item (the stand-in serves no part images). */
	private static JSONObject cartoon(BackendServer server, AccountEndpoints.User me)
	{
		JSONObject c = new JSONObject(new java.util.LinkedHashMap<>(SocialEndpoints.<JSONObject>map(server, "social.cartoon").getOrDefault(id(me), new JSONObject()))); // a copy: the answer's parts leave the saved config as it was sent
		if(c.get("config") instanceof JSONObject)
		{
			JSONObject parts = new JSONObject();
			for(Map.Entry<String, Object> e : c.getJSONObject("config").entrySet()) parts.put(e.getKey(), e.getValue() instanceof Number ? new JSONObject().fluentPut("id", e.getValue()) : e.getValue());
			c.put("config", parts);
		}
		return c;
	}

	private static JSONObject shortInfo(AccountEndpoints.User u)
	{
		JSONObject o = new JSONObject();
		o.put("user_id", String.valueOf(u.userId));
		o.put("icon_url", u.userIcon);
		o.put("nickname", u.nickname);
		return o;
	}

	/** My matches, as the chat list reads them. */
	private static JSONObject engagements(BackendServer server, AccountEndpoints.User me)
	{
		JSONArray models = new JSONArray();
		for(String uid : set(server, "social.matches", id(me)))
		{
			AccountEndpoints.User u = byId(server, uid);
			if(u == null) continue;
			JSONObject m = new JSONObject();
			m.put("user_id", uid);
			m.put("nick_name", u.nickname);
			m.put("user_icon", u.userIcon);
			m.put("sex", sexual(u));
			m.put("type", 1);
			m.put("is_new", set(server, "social.friends", id(me)).contains(uid) ? 0 : 1); // a match not yet a friend: opening the chat adds the friend
			models.add(m);
		}
		JSONObject data = new JSONObject();
		data.put("total", models.size());
		data.put("models", models);
		data.put("chat_radio", chatRadio(server, me));
		return data;
	}

	/**
	 * The chats tab's voice-match entry, from the match pool: its title, how many others wait in the pool now,
	 * my free matches (as voiceInfo gives them, also in its sentence) and the avatars the waiting members joined with.
	 */
	private static JSONObject chatRadio(BackendServer server, AccountEndpoints.User me)
	{
		JSONArray avatars = new JSONArray();
		int waiting = 0;
		for(Map.Entry<String, JSONObject> e : SocialEndpoints.<JSONObject>map(server, "social.voice.pool").entrySet())
		{
			if(e.getKey().equals(id(me))) continue;
			waiting++;
			String avatar = e.getValue().getString("user_avatar");
			if(avatar != null && !avatar.isEmpty()) avatars.add(avatar);
		}
		int free = voiceInfo(server, me).getIntValue("free_times");
		JSONObject radio = new JSONObject();
		radio.put("title", "语音匹配");
		radio.put("sub_title", waiting > 0 ? waiting + " 人正在等你匹配" : "随机语音聊天");
		radio.put("sentences", "今日还可免费匹配 " + free + " 次");
		radio.put("free_times", free);
		radio.put("carousels", avatars);
		return radio;
	}

	/** Who liked the member ("social.likes" of the others) and is not yet answered, by user id. */
	private static java.util.List<AccountEndpoints.User> likers(BackendServer server, AccountEndpoints.User me)
	{
		java.util.List<AccountEndpoints.User> out = new java.util.ArrayList<>();
		java.util.List<AccountEndpoints.User> all = new java.util.ArrayList<>(AccountEndpoints.users(server).values());
		all.sort((a, b) -> Long.compare(a.userId, b.userId));
		for(AccountEndpoints.User u : all)
		{
			String uid = id(u);
			if(u.userId == me.userId || !set(server, "social.likes", uid).contains(id(me))) continue;
			if(set(server, "social.likes", id(me)).contains(uid) || set(server, "social.passed", id(me)).contains(uid)) continue;
			out.add(u);
		}
		return out;
	}

	/**
	 * The IM's MatchBeLiked to a member just liked on the cards (BeLikeInfo, as the who-liked-me entry reads it): who
	 * liked him and is not yet answered, the latest liker first, and how many liked him on the date cards and on the
	 * friend cards ("social.like.from", the cards' mode of each like). A like that answers his (a match) or one he
	 * passed earlier adds no one to that list: none is sent.
	 */
	private static void sendBeLiked(BackendServer server, AccountEndpoints.User liker, AccountEndpoints.User liked)
	{
		if(set(server, "social.likes", id(liked)).contains(id(liker)) || set(server, "social.passed", id(liked)).contains(id(liker))) return;
		JSONArray list = new JSONArray();
		int date = 0, friend = 0;
		for(AccountEndpoints.User u : likers(server, liked))
		{
			JSONObject row = new JSONObject().fluentPut("user_id", u.userId).fluentPut("nickname", u.nickname).fluentPut("user_icon", u.userIcon);
			list.add(u.userId == liker.userId ? 0 : list.size(), row);
			if(Integer.valueOf(2).equals(SocialEndpoints.<Integer>map(server, "social.like.from").get(id(u) + ":" + id(liked)))) friend++;
			else date++;
		}
		JSONObject info = new JSONObject();
		info.put("total_num", list.size());
		info.put("date_num", date);
		info.put("friend_num", friend);
		info.put("list", list);
		ImEndpoints.sendCustom(server, id(liker), id(liked), "MatchBeLiked", info.toJSONString());
	}

	private static JSONObject baseInfo(BackendServer server, AccountEndpoints.User u)
	{
		JSONObject b = new JSONObject();
		b.put("user_id", String.valueOf(u.userId));
		b.put("nickname", u.nickname);
		b.put("user_icon", u.userIcon);
		b.put("sexual", sexual(u));
		b.put("birthday_year", String.valueOf(u.birthdayYear));
		b.put("birthday_month", String.valueOf(u.birthdayMonth));
		b.put("birthday_day", String.valueOf(u.birthdayDay));
		b.put("location_id", u.locationId);
		b.put("authenticate_status", "3"); // real-person certification: not certified (MineFragmentV2 offers it for "3")
		b.put("intended_use", ""); // the intended use as save-user-datum saved it (intended_use_id), empty when none
		b.putAll(profile(server, u));
		return b;
	}

	/**
	 * The attributes of info_attr (names as the app asks them: datingField is answered as
	 * dating_field, login_time_difference as offline_time); user_info and media_images, the
	 * profile's core, come with every answer.
	 */
	private static JSONObject attributes(BackendServer server, AccountEndpoints.User me, JSONObject info, JSONArray asked)
	{
		JSONObject saved = profile(server, me);
		JSONObject out = new JSONObject();
		out.put("user_info", info.get("user_info"));
		out.put("media_images", info.get("media_images"));
		for(Object o : asked)
		{
			String a = String.valueOf(o);
			switch(a)
			{
				case "match":
				case "displayConfig":
					out.put(a, info.get(a));
					break;
				case "intercalate": // the member's display settings (user/intercalate/*), show_age 1 until changed
					JSONObject intercalate = JSON.parseObject("{\"show_ct_icon\":0,\"show_age\":1}");
					if(saved.get("intercalate") instanceof JSONObject) intercalate.putAll(saved.getJSONObject("intercalate"));
					if(saved.get("show_age") != null) intercalate.put("show_age", saved.get("show_age"));
					out.put(a, intercalate);
					break;
				case "vip":
					out.put("vip", isVip(server, me) ? 1 : 0);
					out.put("is_vip", isVip(server, me) ? 1 : 0);
					out.put("vip_expire_time", info.get("vip_expire_time"));
					break;
				case "grade":
					out.put("grade", grade(server, me).getIntValue("grade"));
					break;
				case "popularity": // who liked me, and how many I liked
					int likedMe = 0;
					for(AccountEndpoints.User u : AccountEndpoints.users(server).values()) if(u.userId != me.userId && set(server, "social.likes", id(u)).contains(id(me))) likedMe++;
					out.put(a, JSON.parseObject("{\"friend_like\":" + likedMe + ",\"object_likes\":" + set(server, "social.likes", id(me)).size() + "}"));
					break;
				case "login_time_difference":
					out.put("offline_time", "0");
					break;
				case "datingField":
					out.put("dating_field", saved.get("dating_field") != null ? saved.get("dating_field") : new JSONArray());
					break;
				case "cartoonIcon":
					out.put(a, SocialEndpoints.<JSONObject>map(server, "social.cartoon").containsKey(id(me)) ? cartoon(server, me) : null);
					break;
				case "ban_talk":
					out.put(a, JSON.parseObject("{\"is_ban\":false}"));
					break;
				case "remainder":
					out.put(a, quota(server, me, new JSONObject()).get("remainder"));
					break;
				case "user_tags": // the tags as save-user-datum's tags chose them, in every category of TAGS: the first two his own, the others his interests
					JSONArray cats = tags(saved.get("tags") != null ? saved.getJSONArray("tags") : new JSONArray());
					out.put(a, new JSONObject().fluentPut("common_tag_count", 0).fluentPut("my", new JSONArray(cats.subList(0, 2))).fluentPut("my_interests", new JSONArray(cats.subList(2, cats.size()))));
					break;
				case "topic": // the topics save-user-datum's hotTopic chose
					out.put(a, saved.get("hotTopic") != null ? topics(saved.getJSONObject("hotTopic")) : new JSONArray());
					break;
				default: // voiceIntroduce ...: as saved
					if(saved.get(a) != null) out.put(a, saved.get(a));
			}
		}
		return out;
	}

	/** the profile's photos as saved (save-user-datum "media"); without any, the avatar alone (is_icon 1) */
	private static JSONArray mediaImages(BackendServer server, AccountEndpoints.User u)
	{
		JSONObject saved = profile(server, u);
		if(saved.get("media") instanceof JSONArray && !saved.getJSONArray("media").isEmpty()) return saved.getJSONArray("media");
		String icon = saved.getString("user_icon") != null ? saved.getString("user_icon") : u.userIcon;
		JSONArray media = new JSONArray();
		media.add(JSON.parseObject("{\"type\":1,\"is_icon\":1}").fluentPut("photo_url", icon));
		return media;
	}

	/**
	 * The member level from what the member did: each level needs 5 more likes given, 5 more
	 * likes received and 10 more intimacy (10 for each mutual match).
	 */
	private static JSONObject grade(BackendServer server, AccountEndpoints.User me)
	{
		int like = set(server, "social.likes", id(me)).size();
		int liked = 0;
		for(AccountEndpoints.User u : AccountEndpoints.users(server).values()) if(u.userId != me.userId && set(server, "social.likes", id(u)).contains(id(me))) liked++;
		int intimacy = 10 * set(server, "social.matches", id(me)).size();
		int grade = 1 + Math.min(like / 5, Math.min(liked / 5, intimacy / 10));
		JSONObject g = new JSONObject();
		g.put("grade", grade);
		g.put("still_like", Math.max(0, 5 * grade - like));
		g.put("still_liked", Math.max(0, 5 * grade - liked));
		g.put("still_intimacy", Math.max(0, 10 * grade - intimacy));
		g.put("grade_explain_url", server.getBaseUrl().replaceAll("/+$", "") + GRADE_EXPLAIN_PATH);
		return g;
	}

	static final String GRADE_EXPLAIN_PATH = "/pages/grade-explain.html";

	/** the VIP privileges the app names by sort (2 who liked me, 4 say hi, 5 matches, 6 voice matches) */
	private static final Object[][] VIP_PRIVILEGES = {
		{2, "See who liked you", "Everyone who liked you, unblurred"},
		{4, "More say-hi chances", "Say hi to more people each day"},
		{5, "More matches", "More match chances each month"},
		{6, "More voice matches", "Extra voice match time"},
	};
	/** id, title, price in buds */
	/** report reason type, its words, the channels it is offered on */
	private static final String[][] REPORT_REASONS = {{"1", "Spam or ads", "12345"}, {"2", "Porn or vulgar", "12345"}, {"3", "Harassment or abuse", "135"}, {"4", "Fraud", "15"}};
	static final String GIFT_PATH = "/gift-art/";

	/** the gift's placeholder art: a disc in the gift's own colour (each at contrast 4 or more on the white chat and shelf), with a white shine */
	private static byte[] giftPicture(int index) throws java.io.IOException
	{
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new java.awt.Color(new int[]{0xD81B60, 0xE53935, 0x9A7B00}[index % 3]));
		g.fillOval(4, 4, 56, 56);
		g.setColor(java.awt.Color.WHITE);
		g.fillOval(18, 14, 14, 14);
		g.dispose();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static final String FIELD_PATH = "/dating-field-art/";

	/** a dating field's placeholder picture: a pale cyan disc in a dark ring, standing out on its tile's brown, its orange when chosen, and a white page */
	private static byte[] fieldPicture() throws java.io.IOException
	{
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new java.awt.Color(0x0E4C57));
		g.fillOval(4, 4, 56, 56);
		g.setColor(new java.awt.Color(0xB2EBF2));
		g.fillOval(8, 8, 48, 48);
		g.dispose();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static final Object[][] GIFTS = {{"1", "Rose", 10}, {"2", "Heart", 52}, {"3", "Crown", 520}};
	/** goods id, months, price (yuan) */
	private static final int[][] VIP_PLANS = {{1, 1, 30}, {2, 3, 68}, {3, 12, 198}};

	private static boolean isVip(BackendServer server, AccountEndpoints.User me)
	{
		for(Map.Entry<String, String> o : SocialEndpoints.<String>map(server, "social.vip.orders").entrySet())
		{
			if(o.getValue().equals(id(me)) && "paid".equals(WalletEndpoints.materialOrders(server).get(o.getKey()))) return true;
		}
		return false;
	}

	/** When a member's VIP runs out (s): each paid order adds its plan's months (30 days each) from its payment or the end of the last; 0 if never VIP. */
	private static long vipExpireTime(BackendServer server, AccountEndpoints.User me)
	{
		java.util.List<JSONObject> paid = new java.util.ArrayList<>();
		for(Map.Entry<String, String> o : SocialEndpoints.<String>map(server, "social.vip.orders").entrySet())
		{
			JSONObject info = SocialEndpoints.<JSONObject>map(server, "social.vip.orderInfo").get(o.getKey());
			if(o.getValue().equals(id(me)) && info != null && info.get("paid_at") != null) paid.add(info);
		}
		paid.sort((a, b) -> Long.compare(a.getLongValue("paid_at"), b.getLongValue("paid_at")));
		long end = 0;
		for(JSONObject info : paid) end = Math.max(end, info.getLongValue("paid_at")) + info.getIntValue("months") * 30L * 24 * 3600;
		return end;
	}

	/** every post ("social.articles"; a test or a publish endpoint adds to it) */
	static java.util.List<JSONObject> articles(BackendServer server)
	{
		return list(server, "social.articles");
	}

	@SuppressWarnings("unchecked")
	private static java.util.List<JSONObject> list(BackendServer server, String key)
	{
		return (java.util.List<JSONObject>) server.state().computeIfAbsent(key, k -> new java.util.concurrent.CopyOnWriteArrayList<JSONObject>());
	}

	/** Keeps the request's fields (without the token) in the list under key, with its sender under ownerKey. */
	private static JSONObject keep(BackendServer server, String key, String ownerKey, AccountEndpoints.User me, JSONObject p)
	{
		JSONObject kept = new JSONObject(new java.util.LinkedHashMap<>(p));
		kept.remove("access_token");
		kept.put(ownerKey, id(me));
		list(server, key).add(kept);
		return new JSONObject();
	}

	private static JSONObject profile(BackendServer server, AccountEndpoints.User u)
	{
		return SocialEndpoints.<JSONObject>map(server, "social.profiles").computeIfAbsent(id(u), k -> new JSONObject());
	}

	private static JSONObject intercalate(BackendServer server, AccountEndpoints.User u)
	{
		return SocialEndpoints.<JSONObject>map(server, "social.intercalate").computeIfAbsent(id(u),
				k -> JSON.parseObject("{\"app_notification\":true,\"sound\":true,\"vibrate\":true,\"shield_address\":false,\"common_contact_warn\":false}"));
	}

	private static String first(JSONObject p, String... keys)
	{
		for(String k : keys) if(p.get(k) != null) return String.valueOf(p.get(k));
		return null;
	}

	@SuppressWarnings("unchecked")
	static <V> Map<String, V> map(BackendServer server, String key)
	{
		return (Map<String, V>) server.state().computeIfAbsent(key, k -> new ConcurrentHashMap<String, V>());
	}

	private static Set<String> set(BackendServer server, String key, String userId)
	{
		Map<String, Set<String>> m = map(server, key);
		return m.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet());
	}
}
