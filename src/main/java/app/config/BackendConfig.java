package app.config;

import android.text.TextUtils;

/**
 * Where the app's backends are. Every base URL the code names (social API, account API, wallet,
 * resources, stats, pay gateway, match server) goes through url(): its scheme, host and port are
 * replaced by baseUrl and its path is kept, so runs and tests talk to the local stand-in server
 * (stubs.server.BackendServer) and never to a fixed host or IP.
 * baseUrl comes from the system property "backend.url" (the same one app.api.ApiConfig reads) (e.g. "http://127.0.0.1:18089"),
 * or is set directly by the Launcher or a test before the app starts.
 */
public class BackendConfig
{
	public static final String PROPERTY = "backend.url";
	public static final String DEFAULT_BASE_URL = "http://127.0.0.1:18089";

	public static volatile String baseUrl = System.getProperty(PROPERTY, DEFAULT_BASE_URL);

	public static void setBaseUrl(String url)
	{
		baseUrl = url;
	}

	/**
	 * "https://cloudapi.example/services" → baseUrl + "/services". A URL without scheme is
	 * returned as it is.
	 */
	public static String url(String fixedUrl)
	{
		if(TextUtils.isEmpty(fixedUrl)) return fixedUrl;
		int schemeEnd = fixedUrl.indexOf("://");
		if(schemeEnd < 0) return fixedUrl;
		int pathStart = -1;
		for(int i = schemeEnd + 3; i < fixedUrl.length(); i++)
		{
			char c = fixedUrl.charAt(i);
			if(c == '/' || c == '?' || c == '#')
			{
				pathStart = i;
				break;
			}
		}
		String path = pathStart < 0 ? "" : fixedUrl.substring(pathStart);
		if(path.startsWith("?") || path.startsWith("#")) path = "/" + path;
		String base = baseUrl;
		if(base.endsWith("/")) base = base.substring(0, base.length() - 1);
		return base + path;
	}
}
