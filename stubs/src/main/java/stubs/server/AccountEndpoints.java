// Stand-in for the account API (beautyaccount.LoginConstant, "<base>/services/member/...") and the
// social API's sidebar user info; part of the local backend stand-in server. Accounts live in the
// server's state, built from the requests: register stores the phone and password hash, sign-in
// answers from them and refuses a wrong password.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * State keys (see BackendServer.state()):
 *   "account.users"          Map<String, User> by "zone:phone" (and "partner:openid" for WeChat)
 *   "account.sms.<type>.<zone>:<phone>"  the last SMS code sent (what the user would receive)
 *   "account.deletions"      Map<String, String> user id -> details of a standing deletion application
 * Codes the app reads: 200 fine, 55003 no such user, 55005 wrong password, 55512 wrong SMS code,
 * 50212 number already registered, 55954 token refused.
 * Phone numbers travel as the app's protocol has them: AES/ECB/PKCS5, key bytes zero-padded to
 * 16, Base64 - requests with key "YOUR_AES_KEY", "data.mobile" of replies with "YOUR_AES_KEY_16B".
 */
public class AccountEndpoints
{
	public static final String PREFIX = "/services/member/product/";

	public static class User
	{
		public long userId;
		public String zone = "";
		public String phone = "";
		public String pwdHash = "";
		public String nickname = "";
		public String userIcon = "";
		public String sex = "";
		public int birthdayYear, birthdayMonth, birthdayDay;
		public String locationId = "";
		public String accessToken;
		public String refreshToken;
		public long expireTime;
		public String regTime;
	}

	private static final AtomicLong nextId = new AtomicLong(100001);
	private static final SecureRandom random = new SecureRandom();

	@SuppressWarnings("unchecked")
	static Map<String, User> users(BackendServer server)
	{
		Object o = server.state().get("account.users");
		if(o == null)
		{
			o = new ConcurrentHashMap<String, User>();
			server.state().put("account.users", o);
		}
		return (Map<String, User>) o;
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> deletions(BackendServer server)
	{
		return (Map<String, String>) server.state().computeIfAbsent("account.deletions", k -> new ConcurrentHashMap<String, String>());
	}

	/** The signed-in user the token belongs to, or null. */
	public static User byToken(BackendServer server, String userId, String token)
	{
		if(token == null) return null;
		for(User u : users(server).values())
		{
			if(token.equals(u.accessToken) && (userId == null || userId.equals(String.valueOf(u.userId)))) return u;
		}
		return null;
	}

	public static void register(final BackendServer server)
	{
		on(server, "checkMobileExists", p -> {
			User u = users(server).get(key(p.getString("zoneNum"), phoneOf(p, "username")));
			// the whole envelope is read here (no "data" object): data = registered, haspsw = has a password
			return "{\"code\":200,\"msg\":\"\",\"data\":" + (u != null) + ",\"haspsw\":" + (u != null && !u.pwdHash.isEmpty()) + "}";
		});

		BackendServer.Handler sendSms = req -> {
			JSONObject p = param(req);
			String zone = p.getString("zoneNum");
			String phone = phoneOf(p, "phone");
			if(phone == null || phone.isEmpty()) return BackendServer.Response.json(fail(55001, "phone missing"));
			String code = String.format("%06d", random.nextInt(1000000));
			server.state().put("account.sms." + p.getString("type") + "." + key(zone, phone), code);
			System.out.println("[backend stand-in] SMS to +" + zone + " " + phone + ": verification code " + code);
			return BackendServer.Response.json(ok("{}"));
		};
		server.on(PREFIX + "sendSmsVerifyCodeEncryption", sendSms);
		server.on(PREFIX + "sendSmsVerifyCode", sendSms);
		server.on(PREFIX + "sendSmsVerifyCodeForBindPhone", sendSms);

		on(server, "checkSmsVerifyCodeEncryption", p -> {
			if(!codeMatches(server, p.getString("type"), p.getString("zoneNum"), phoneOf(p, "phone"), p.getString("verifyCode"), false))
				return fail(55512, "verification code wrong");
			return ok("{}");
		});

		on(server, "doRegisterByPhoneEncryption", p -> {
			String zone = p.getString("zoneNum");
			String phone = phoneOf(p, "phone");
			if(users(server).containsKey(key(zone, phone))) return fail(50212, "number already registered");
			if(!codeMatches(server, "register", zone, phone, p.getString("verifyCode"), true))
				return fail(55512, "verification code wrong");
			User u = new User();
			u.userId = nextId.getAndIncrement();
			u.zone = zone;
			u.phone = phone;
			u.pwdHash = p.getString("pwd") != null ? p.getString("pwd") : "";
			u.regTime = String.valueOf(System.currentTimeMillis() / 1000);
			users(server).put(key(zone, phone), u);
			newTokens(u);
			return ok("{\"userId\":\"" + u.userId + "\",\"accessInfo\":" + tokens(u) + "}");
		});

		on(server, "doLoginByPhoneEncryption", p -> {
			User u = users(server).get(key(p.getString("zoneNum"), phoneOf(p, "phone")));
			if(u == null) return fail(55003, "user does not exist");
			String pwd = p.getString("password");
			if(u.pwdHash.isEmpty() || pwd == null || !pwd.equals(u.pwdHash)) return fail(55005, "password wrong");
			newTokens(u);
			return ok(loginData(u));
		});

		on(server, "forgetPasswordEncryption", p -> {
			String zone = p.getString("zoneNum");
			String phone = phoneOf(p, "phone");
			User u = users(server).get(key(zone, phone));
			if(u == null) return fail(55003, "user does not exist");
			if(!codeMatches(server, "find", zone, phone, p.getString("verifyCode"), true))
				return fail(55512, "verification code wrong");
			String pwd = p.getString("password");
			if(pwd == null || pwd.isEmpty()) return fail(55007, "parameter error");
			u.pwdHash = pwd;
			newTokens(u);
			return ok(loginData(u));
		});

		on(server, "getUserInfoEncryption", p -> {
			User u = byToken(server, p.getString("userId"), p.getString("accessToken"));
			if(u == null) return fail(55954, "token invalid");
			return ok(userInfo(u));
		});

		on(server, "userLoginAction", p -> "{\"code\":200,\"msg\":\"\"}");

		on(server, "checkDefaultUser", p -> "{\"code\":200,\"msg\":\"\",\"data\":false}");

		on(server, "refreshToken", p -> {
			for(User u : users(server).values())
			{
				if(String.valueOf(u.userId).equals(p.getString("userId")) && u.refreshToken != null && u.refreshToken.equals(p.getString("refreshToken")))
				{
					newTokens(u);
					return ok(loginData(u));
				}
			}
			return fail(55954, "token invalid");
		});

		on(server, "updateUserInfoSecurity", p -> {
			User u = byToken(server, p.getString("userId"), p.getString("accessToken"));
			if(u == null) return fail(55954, "token invalid");
			if(p.getString("nickName") != null) u.nickname = p.getString("nickName");
			if(p.getString("userIcon") != null) u.userIcon = p.getString("userIcon");
			if(p.getString("sex") != null) u.sex = p.getString("sex");
			if(p.getString("pwd") != null) u.pwdHash = p.getString("pwd");
			if(p.getInteger("birthdayYear") != null) u.birthdayYear = p.getInteger("birthdayYear");
			if(p.getInteger("birthdayMonth") != null) u.birthdayMonth = p.getInteger("birthdayMonth");
			if(p.getInteger("birthdayDay") != null) u.birthdayDay = p.getInteger("birthdayDay");
			return ok(userInfo(u));
		});

		// completing the profile after sign-up (REGISTER_USERINFO_URL) stores nickname, icon and password alike
		server.on(PREFIX + "registerUserInfoSecurity", server.handlerFor(PREFIX + "updateUserInfoSecurity"));

		// WeChat's OAuth server (api.weixin.qq.com/sns/...): the auth code the WeChat app handed
		// over is exchanged once for an access token; the code names the WeChat user (openid and
		// unionid). "wechat.tokens" access token -> openid.
		server.on("/sns/oauth2/access_token", req -> {
			// Only the code parameter is read here, whereas WeChat's real access_token call also
			// requires appid, secret and grant_type. The openid is built from the code itself
			// ("openid-" plus the code), so every new code gives a new openid and a new
			// partnerDoLogin account. WeChat instead gives the same openid to the same user of one
			// app, whatever code the user signs in with.
			String code = req.param("code");
			if(code == null || code.isEmpty() || server.state().putIfAbsent("wechat.code." + code, Boolean.TRUE) != null)
				return BackendServer.Response.json("{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
			String token = UUID.randomUUID().toString().replace("-", "");
			wechatTokens(server).put(token, "openid-" + code);
			return BackendServer.Response.json("{\"access_token\":\"" + token + "\",\"expires_in\":7200,\"refresh_token\":\"" + UUID.randomUUID()
					+ "\",\"openid\":\"openid-" + code + "\",\"scope\":\"snsapi_userinfo\"}");
		});
		server.on("/sns/userinfo", req -> {
			String openid = wechatTokens(server).get(String.valueOf(req.param("access_token")));
			if(openid == null || !openid.equals(req.param("openid")))
				return BackendServer.Response.json("{\"errcode\":40001,\"errmsg\":\"invalid credential\"}");
			// WeChat's real userinfo answer also carries the user's nickname, picture and other
			// profile fields. This one gives only the openid, a unionid made from it and an empty
			// nickname.
			return BackendServer.Response.json("{\"openid\":\"" + openid + "\",\"unionid\":\"union-" + openid + "\",\"nickname\":\"\"}");
		});

		// WeChat sign-in (THIRD_LOGIN_URL): the partner's openid names the account; the access
		// token must be one WeChat issued for that openid
		on(server, "partnerDoLogin", p -> {
			String openid = p.getString("openid");
			if(openid == null || openid.isEmpty()) return fail(55007, "parameter error");
			if("weixin_open".equals(p.getString("partner")) && !openid.equals(wechatTokens(server).get(String.valueOf(p.getString("accessToken")))))
				return fail(55009, "partner authorization invalid");
			String key = p.getString("partner") + ":" + openid;
			User u = users(server).get(key);
			if(u == null)
			{
				u = new User();
				u.userId = nextId.getAndIncrement();
				u.regTime = String.valueOf(System.currentTimeMillis() / 1000);
				if(p.getString("disPlayName") != null) u.nickname = p.getString("disPlayName");
				users(server).put(key, u);
			}
			newTokens(u);
			JSONObject d = new JSONObject();
			d.put("userId", String.valueOf(u.userId));
			JSONObject info = new JSONObject();
			info.put("nickname", u.nickname);
			info.put("userIcon", u.userIcon);
			d.put("userInfo", info);
			d.put("accessInfo", JSON.parseObject(tokens(u)));
			JSONObject mobile = new JSONObject();
			mobile.put("mobile", u.phone);
			mobile.put("zoneNum", u.zone.isEmpty() ? 0 : Integer.parseInt(u.zone));
			d.put("checkMobile", mobile);
			return ok(d.toJSONString());
		});

		// avatar upload (multipart): the picture is kept ("account.pics" name -> bytes) and served at the address answered
		server.on("/services/member/file/uploadPicLimitOne", req -> {
			byte[] pic = filePart(req);
			if(pic == null || pic.length == 0) return BackendServer.Response.json(fail(55007, "no picture"));
			String name = UUID.randomUUID() + ".jpg";
			pics(server).put(name, pic);
			return BackendServer.Response.json(ok("{\"picUrl\":\"" + server.getBaseUrl() + "/services/member/file/pic/" + name + "\"}"));
		});
		server.on("/services/member/file/pic/*", req -> {
			byte[] pic = pics(server).get(req.path.substring(req.path.lastIndexOf('/') + 1));
			return pic == null ? BackendServer.Response.status(404, "{\"code\":404}") : new BackendServer.Response(200, "image/jpeg", pic);
		});

		// binding a phone to a signed-in (WeChat) account: the SMS code sent for "bind_mobile" and a free number
		on(server, "bindPhoneEncryption", p -> {
			String zone = p.getString("zoneNum");
			String phone = phoneOf(p, "phone");
			User u = null;
			for(User x : users(server).values()) if(String.valueOf(x.userId).equals(p.getString("userId"))) u = x;
			if(u == null) return fail(55003, "user does not exist");
			if(users(server).containsKey(key(zone, phone))) return fail(50212, "number already registered");
			if(!codeMatches(server, "bind_mobile", zone, phone, p.getString("verifyCode"), true))
				return fail(55512, "verification code wrong");
			u.zone = zone;
			u.phone = phone;
			if(p.getString("password") != null) u.pwdHash = p.getString("password");
			users(server).put(key(zone, phone), u);
			return ok(userInfo(u));
		});

		// account deletion (DEL_ACCOUNT_STATUS, DEL_ACCOUNT): status "0" applies, "1" withdraws; the
		// status answer is 0 while an application stands, 1 otherwise
		server.on("/services/member/accountApplicationStatus", req -> {
			JSONObject p = param(req);
			if(byToken(server, p.getString("userId"), p.getString("accessToken")) == null) return BackendServer.Response.json(fail(55954, "token invalid"));
			return BackendServer.Response.json(ok("{\"status\":" + (deletions(server).containsKey(p.getString("userId")) ? 0 : 1) + "}"));
		});
		server.on("/services/member/delAccountApplication", req -> {
			JSONObject p = param(req);
			if(byToken(server, p.getString("userId"), p.getString("accessToken")) == null) return BackendServer.Response.json(fail(55954, "token invalid"));
			if("0".equals(p.getString("status"))) deletions(server).put(p.getString("userId"), p.getString("details") == null ? "" : p.getString("details"));
			else if("1".equals(p.getString("status"))) deletions(server).remove(p.getString("userId"));
			else return BackendServer.Response.json(fail(55007, "parameter error"));
			return BackendServer.Response.json(ok("{}"));
		});

		// the social API's sidebar user info ("?r=1.8.0/user/user/get-sidebar-info", multipart "req"),
		// which sign-in reads right after the account API answered
		final BackendServer.Handler previous = server.handlerFor("/");
		server.on("/", req -> {
			String r = req.param("r");
			if(r != null && r.endsWith("user/user/get-sidebar-info"))
			{
				JSONObject p = socialParam(req);
				User u = p == null ? null : byToken(server, p.getString("user_id"), p.getString("access_token"));
				if(u == null) return BackendServer.Response.json("{\"status\":401,\"code\":401,\"message\":\"token invalid\"}");
				JSONObject d = new JSONObject();
				d.put("user_id", u.userId);
				d.put("sexual", "男".equals(u.sex) ? 1 : "女".equals(u.sex) ? 2 : 0);
				d.put("nickname", u.nickname);
				d.put("user_icon", u.userIcon);
				d.put("birthday_year", u.birthdayYear);
				d.put("birthday_month", u.birthdayMonth);
				d.put("birthday_day", u.birthdayDay);
				d.put("needToEdit", u.nickname.isEmpty());
				JSONObject saved = SocialEndpoints.<JSONObject>map(server, "social.profiles").get(String.valueOf(u.userId));
				JSONArray fields = saved == null ? null : saved.getJSONArray("dating_field"); // her dating fields, once chosen
				d.put("selectedDatingField", fields != null && !fields.isEmpty() ? 1 : 0);
				return BackendServer.Response.json("{\"status\":200,\"code\":0,\"message\":\"\",\"data\":" + d.toJSONString() + "}");
			}
			return previous != null ? previous.handle(req) : null;
		});
		// the app asks the social API at its channel entry (ApiConfig.INDEX_URL "indexdefault.php/"): the sidebar info answers there too
		final BackendServer.Handler sidebar = server.handlerFor("/");
		server.on("/indexdefault.php/", req -> req.param("r") != null && req.param("r").endsWith("user/user/get-sidebar-info") ? sidebar.handle(req) : null);
	}

	@SuppressWarnings("unchecked")
	static Map<String, byte[]> pics(BackendServer server)
	{
		return (Map<String, byte[]>) server.state().computeIfAbsent("account.pics", k -> new ConcurrentHashMap<String, byte[]>());
	}

	/** The bytes of the multipart body's file part (the one with a filename). */
	private static byte[] filePart(BackendServer.Request req)
	{
		byte[] b = req.bytes;
		String type = req.headers.get("content-type") != null ? req.headers.get("content-type") : req.headers.get("Content-Type");
		if(b == null || type == null || !type.contains("boundary=")) return null;
		String text = new String(b, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("filename=");
		if(part < 0) return null;
		int start = text.indexOf("\r\n\r\n", part) + 4;
		int end = text.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), start);
		return start < 4 || end < start ? null : java.util.Arrays.copyOfRange(b, start, end);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> wechatTokens(BackendServer server)
	{
		return (Map<String, String>) server.state().computeIfAbsent("wechat.tokens", k -> new ConcurrentHashMap<String, String>());
	}

	interface ParamHandler
	{
		String handle(JSONObject param) throws Exception;
	}

	private static void on(BackendServer server, String name, ParamHandler h)
	{
		BackendServer.Handler handler = req -> BackendServer.Response.json(h.handle(param(req)));
		server.on(PREFIX + name, handler);
	}

	static JSONObject param(BackendServer.Request req)
	{
		try
		{
			JSONObject body = JSON.parseObject(req.body);
			JSONObject p = body != null ? body.getJSONObject("param") : null;
			return p != null ? p : new JSONObject();
		}
		catch(Exception e)
		{
			return new JSONObject();
		}
	}

	/** The "param" of the social API's multipart part "req". */
	static JSONObject socialParam(BackendServer.Request req)
	{
		String b = req.body;
		if(b == null) return null;
		int start = b.indexOf('{');
		int end = b.lastIndexOf('}');
		if(start < 0 || end < start) return null;
		try
		{
			JSONObject o = JSON.parseObject(b.substring(start, end + 1));
			return o.getJSONObject("param");
		}
		catch(Exception e)
		{
			return null;
		}
	}

	private static String key(String zone, String phone)
	{
		return (zone == null ? "" : zone) + ":" + phone;
	}

	private static String phoneOf(JSONObject p, String field)
	{
		String v = p.getString(field);
		if(v == null || v.isEmpty()) return v;
		String plain = aes(v, "YOUR_AES_KEY", false);
		return plain != null ? plain : v;
	}

	private static boolean codeMatches(BackendServer server, String type, String zone, String phone, String code, boolean consume)
	{
		String k = "account.sms." + type + "." + key(zone, phone);
		Object sent = server.state().get(k);
		boolean ok = sent != null && sent.equals(code);
		if(ok && consume) server.state().remove(k);
		return ok;
	}

	private static void newTokens(User u)
	{
		u.accessToken = UUID.randomUUID().toString().replace("-", "");
		u.refreshToken = UUID.randomUUID().toString().replace("-", "");
		u.expireTime = System.currentTimeMillis() / 1000 + 30L * 24 * 3600;
	}

	private static String tokens(User u)
	{
		return "{\"accessToken\":\"" + u.accessToken + "\",\"refreshToken\":\"" + u.refreshToken + "\",\"expireTime\":\"" + u.expireTime + "\"}";
	}

	private static String loginData(User u)
	{
		JSONObject d = JSON.parseObject(tokens(u));
		d.put("userId", String.valueOf(u.userId));
		return d.toJSONString();
	}

	private static String userInfo(User u)
	{
		JSONObject d = new JSONObject();
		d.put("userId", String.valueOf(u.userId));
		d.put("nickname", u.nickname);
		d.put("userIcon", u.userIcon);
		d.put("sex", u.sex);
		d.put("mobile", u.phone.isEmpty() ? "" : aes(u.phone, "YOUR_AES_KEY_16B", true));
		d.put("zoneNum", u.zone.isEmpty() ? 0 : Integer.parseInt(u.zone));
		d.put("birthdayYear", u.birthdayYear);
		d.put("birthdayMonth", u.birthdayMonth);
		d.put("birthdayDay", u.birthdayDay);
		d.put("locationId", u.locationId);
		d.put("regTime", u.regTime);
		d.put("lastLoginTime", String.valueOf(System.currentTimeMillis() / 1000));
		return d.toJSONString();
	}

	static String ok(String data)
	{
		return "{\"code\":200,\"msg\":\"\",\"data\":" + data + "}";
	}

	static String fail(int code, String msg)
	{
		return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}";
	}

	/** The account API's phone encryption (see com.elnenor.beautyaccount.AES). */
	static String aes(String s, String key, boolean encrypt)
	{
		try
		{
			byte[] k = new byte[16];
			byte[] src = key.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(src, 0, k, 0, Math.min(16, src.length));
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"));
			if(encrypt) return Base64.getEncoder().encodeToString(c.doFinal(s.getBytes(StandardCharsets.UTF_8)));
			return new String(c.doFinal(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
		}
		catch(Exception e)
		{
			return null;
		}
	}
}
