// Stand-in endpoints of the backends the app's start calls (ads, update, config, privacy and
// agreement pages, photo stats); part of the local backend stand-in server.
package stubs.server;

/**
 * State keys a test may set (JSON text):
 *   "ads.<position>"         ("boot", "share", "carousel", ...) the ad objects, comma-separated:
 *                            {id, type, title, content_mode, adm[], show_time, click, show_tjs[], click_tjs[]}
 *                            (none by default: the ad server answers with no ad)
 *   "ads.pictures.<name>"    the bytes of an ad's picture (byte[]), served at /ads/pictures/<name>
 *   "app.update.ret_data"    the update offer (UpdateAppInfo ret_data; none by default), e.g.
 *                            {"update_type":1,"version":{"val":"2.0.0","is_show":1},
 *                             "title":{"val":"New version","is_show":1},"details":{"val":["Faster start"],"is_show":1}}
 *                            (update_type 2 = forced, 1 = suggested)
 *   "app.config.ret_data"    the config (HomeConfig ret_data: share_app_url, unlock, ...; no
 *                            face-SDK expiry is ever sent unless a test sets it)
 *   "switch.<channel>"       the switches of the channel that the app's init_data request names
 *                            (ret_data {"sidebar":[...],"other":[{id, title, unlock, ...}]}; none by default)
 */
public class StartEndpoints
{
	public static void register(final BackendServer server)
	{
		// ad server: GET /ads/<position>
		server.on("/ads/*", req -> {
			String position = req.path.substring("/ads/".length());
			Object ad = server.state().get("ads." + position);
			return BackendServer.Response.json("{\"ads\":[" + (ad != null ? ad : "") + "]}");
		});
		// the ads' pictures (adm): GET /ads/pictures/<name>, the bytes the advertiser put there
		server.on("/ads/pictures/*", req -> {
			Object picture = server.state().get("ads.pictures." + req.path.substring("/ads/pictures/".length()));
			return picture instanceof byte[] ? new BackendServer.Response(200, "image/png", (byte[])picture) : null;
		});

		// update check and app config (com.elnenor.net.UpdateChecker, GET ?req={...})
		server.on("/app/update", req -> BackendServer.Response.json(envelope(server.state().get("app.update.ret_data"))));
		server.on("/app/config", req -> BackendServer.Response.json(envelope(server.state().get("app.config.ret_data"))));

		// the switches (AppInterface.GetSwitchInitData, GET ?req=<URL-safe Base64 envelope>) of the
		// channel in the envelope's param
		server.on("/services/switch/init_data", req -> {
			String q = req.param("req");
			org.json.JSONObject p = q == null ? null : new org.json.JSONObject(new String(java.util.Base64.getUrlDecoder().decode(q),
					java.nio.charset.StandardCharsets.UTF_8)).optJSONObject("param");
			Object switches = server.state().get("switch." + (p == null ? "" : p.optString("channel")));
			return BackendServer.Response.json(envelope(switches != null ? switches : "{\"sidebar\":[],\"other\":[]}"));
		});

		// privacy policy page (HomeConfig.privacyUrl)
		server.on("/wap/rss/privacy.html", req -> BackendServer.Response.html(page("Privacy policy",
				"This app stores your photos and account data on your device and on its own servers only to provide its services.")));

		// the vendor's index.php pages and the stats API, told apart by r=
		BackendServer.Handler vendorPages = req -> {
			String r = req.param("r");
			if(r == null) r = "";
			switch(r)
			{
				case "Index/UserAgreement":
					return BackendServer.Response.html(page("User agreement", "By using this app you agree to use it lawfully and respectfully."));
				case "Index/Share":
					return BackendServer.Response.html(page("Share", "Get the app and meet people near you."));
				case "Softtext/Guidance":
					return BackendServer.Response.html(page("Permissions", "How to allow camera, storage and location in the system settings."));
				case "Weather/GetWeather": // the weather of the city the request names (WeatherApi, Base64 "req"): "weather.<city>"
					// holds it (WeatherBean's fields); a city not asked before gets a day of the kinds below, kept for the run
					String city = ContentEndpoints.param(req).getString("city");
					Object weather = server.state().computeIfAbsent("weather." + city, k -> {
						int n = Math.floorMod(String.valueOf(city).hashCode(), WEATHER.length);
						int t = 12 + Math.floorMod(String.valueOf(city).hashCode() / WEATHER.length, 15);
						try
						{
							return new org.json.JSONObject().put("date", java.time.LocalDate.now().toString()).put("city", city)
									.put("weather_cn", WEATHER[n][0]).put("weather_en", WEATHER[n][1]).put("weather_complex", WEATHER[n][0])
									.put("temperature_now", String.valueOf(t)).put("temperature_min", String.valueOf(t - 5))
									.put("temperature_max", String.valueOf(t + 4)).put("temperature", String.valueOf(t)).toString();
						}
						catch(org.json.JSONException e)
						{
							throw new IllegalStateException(e);
						}
					});
					return BackendServer.Response.json(envelope(weather));
				default:
					if(r.startsWith("picture/index/"))
					{
						return BackendServer.Response.json("{\"code\":200,\"message\":\"ok\",\"data\":{}}");
					}
					return null;
			}
		};
		server.on("/index.php", vendorPages);
		server.on("/", vendorPages);

		// first-open statistics of the account server (FirstOpenAppStaManager): the first open
		// time is kept per device mark (and per user once known)
		server.on("/services/member/addOrUpdateFirstTimeInfo", req -> {
			org.json.JSONObject body = new org.json.JSONObject(req.body.isEmpty() ? "{}" : req.body);
			String key = body.has("userId") ? "user:" + body.opt("userId") : "device:" + body.optString("deviceMark");
			long now = System.currentTimeMillis();
			org.json.JSONObject rec;
			synchronized(server.state())
			{
				Object old = server.state().get("firstOpen." + key);
				rec = old != null ? new org.json.JSONObject(old.toString()) : new org.json.JSONObject()
						.put("id", server.requests("/services/member/addOrUpdateFirstTimeInfo").size())
						.put("firstTime", now);
				rec.put("deviceMark", body.optString("deviceMark"))
						.put("appName", body.optString("appName"))
						.put("projectName", body.optString("appName"))
						.put("userId", body.optLong("userId"))
						.put("updateTime", now);
				server.state().put("firstOpen." + key, rec.toString());
			}
			return BackendServer.Response.json("{\"code\":200,\"message\":\"ok\",\"data\":" + rec + "}");
		});
		server.on("/services/member/getFirstTimeInfo", req -> {
			Object rec = server.state().get("firstOpen.user:" + req.param("userId"));
			return BackendServer.Response.json(rec != null
					? "{\"code\":200,\"message\":\"ok\",\"data\":" + rec + "}"
					: "{\"code\":404,\"message\":\"no record\"}");
		});
	}

	/** the kinds of weather a city's day is made of (Chinese, English as the vlog text templates show them) */
	static final String[][] WEATHER = {{"晴天", "SUNNY"}, {"多云", "CLOUDY"}, {"阴天", "OVERCAST"}, {"小雨", "RAIN"}};

	static String envelope(Object retData)
	{
		return "{\"code\":200,\"message\":\"ok\",\"data\":{\"ret_code\":0,\"ret_msg\":\"\""
				+ (retData != null ? ",\"ret_data\":" + retData : "") + "}}";
	}

	static String page(String title, String text)
	{
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><p>" + text + "</p></body></html>";
	}
}
