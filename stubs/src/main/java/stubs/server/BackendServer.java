// Stand-in for the app's own backend servers (social API, account API, wallet, resources, ads,
// update/config, stats): one small local HTTP server whose endpoints answer from state built
// from the requests it gets (and from what a test puts into it).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import app.config.BackendConfig;

/**
 * Usage:
 * <pre>
 *   BackendServer server = BackendServer.shared();         // started once per JVM (before the app, by AppTestSupport.BackendFirst), port 18089
 *   // or: new BackendServer(0).start() for a private one on any free port
 *   // the app's base URLs now point here (BackendConfig.baseUrl = server.getBaseUrl())
 *   ...
 *   server.stop();
 * </pre>
 * Endpoints are a map of path → Handler. on("/a/b", h) answers exactly "/a/b"; on("/a/*", h)
 * answers every path under "/a/". Other parts add theirs with on(...) (or in their own
 * XxxEndpoints.register(server) called from registerAll). Any other path gets 404 with
 * {"code":404}. Every request is kept in requests() for tests; state() is a shared map the
 * handlers keep their data in.
 */
public class BackendServer
{
	public interface Handler
	{
		Response handle(Request request) throws Exception;
	}

	public static class Request
	{
		public final String method;
		public final String path;
		public final String rawQuery;
		/** query and form (application/x-www-form-urlencoded) parameters */
		public final Map<String, String> params;
		public final Map<String, String> headers;
		public final String body;
		/** the body's bytes as sent (uploads) */
		public byte[] bytes;

		Request(String method, String path, String rawQuery, Map<String, String> params, Map<String, String> headers, String body)
		{
			this.method = method;
			this.path = path;
			this.rawQuery = rawQuery;
			this.params = params;
			this.headers = headers;
			this.body = body;
		}

		public String param(String name)
		{
			return params.get(name);
		}

		@Override
		public String toString()
		{
			return method + " " + path + (rawQuery != null ? "?" + rawQuery : "");
		}
	}

	public static class Response
	{
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Response(int status, String contentType, byte[] body)
		{
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Response json(String json)
		{
			return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}

		public static Response html(String html)
		{
			return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}

		public static Response status(int status, String json)
		{
			return new Response(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}
	}

	private final int requestedPort;
	private HttpServer server;
	private final Map<String, Handler> exact = new ConcurrentHashMap<>();
	private final Map<String, Handler> prefixes = new ConcurrentHashMap<>();
	private final Map<String, Object> state = new ConcurrentHashMap<>();
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

	/** the port app.config.BackendConfig points at when nothing else is set */
	public static final int DEFAULT_PORT = 18089;

	private static BackendServer shared;

	/**
	 * The one server of this JVM on DEFAULT_PORT, started on first use (Launcher and tests call
	 * this before the app starts; later calls return the same running server).
	 */
	public static synchronized BackendServer shared() throws IOException
	{
		if(shared == null)
		{
			try
			{
				shared = new BackendServer().start();
			}
			catch(java.net.BindException busy)
			{
				// another test JVM holds DEFAULT_PORT: take a free port (start() points the app there)
				shared = new BackendServer(0).start();
			}
		}
		return shared;
	}

	public BackendServer()
	{
		this(configuredPort());
	}

	/** the port of the backend.url setting (each test JVM may name its own), else DEFAULT_PORT */
	static int configuredPort()
	{
		java.net.URI uri = java.net.URI.create(System.getProperty(BackendConfig.PROPERTY, BackendConfig.DEFAULT_BASE_URL));
		return uri.getPort() > 0 ? uri.getPort() : DEFAULT_PORT;
	}

	public BackendServer(int port)
	{
		this.requestedPort = port;
		registerAll(this);
	}

	/**
	 * The endpoints every run has. Parts add their XxxEndpoints.register(server) here.
	 */
	protected static void registerAll(BackendServer server)
	{
		StartEndpoints.register(server);
		AccountEndpoints.register(server);
		WalletEndpoints.register(server);
		SocialEndpoints.register(server);
		ShareEndpoints.register(server);
		ContentEndpoints.register(server);
		MaterialEndpoints.register(server);
		ImEndpoints.register(server);
	}

	public BackendServer on(String path, Handler handler)
	{
		if(path.endsWith("/*"))
		{
			prefixes.put(path.substring(0, path.length() - 1), handler);
		}
		else
		{
			exact.put(path, handler);
		}
		return this;
	}

	/**
	 * Starts listening on 127.0.0.1 and points the app's base URLs here (also those the app has
	 * already built from the setting, when this server took another port).
	 */
	public synchronized BackendServer start() throws IOException
	{
		if(server != null) return this;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		BackendConfig.setBaseUrl(getBaseUrl());
		System.setProperty(BackendConfig.PROPERTY, getBaseUrl());
		// the account and wallet URLs that the app set from the setting at its start follow too (once it has started:
		// the tests and the Launcher start this server before the app is created, and the app then reads the setting)
		if(com.elnenor.framework.MyApplication.getApp() == null) return this;
		com.elnenor.beautyaccount.LoginConfig.getInstance(null).build();
		com.elnenor.datingwalletlib.wallet.constant.ApiUrls.switchEnvironment(com.elnenor.datingwalletlib.wallet.constant.ApiUrls.testMode);
		return this;
	}

	public synchronized void stop()
	{
		if(server != null)
		{
			server.stop(0);
			server = null;
		}
	}

	public int getPort()
	{
		return server != null ? server.getAddress().getPort() : requestedPort;
	}

	public String getBaseUrl()
	{
		return "http://127.0.0.1:" + getPort();
	}

	public Map<String, Object> state()
	{
		return state;
	}

	public List<Request> requests()
	{
		synchronized(requests)
		{
			return new ArrayList<>(requests);
		}
	}

	/** requests whose path starts with the prefix */
	public List<Request> requests(String pathPrefix)
	{
		List<Request> out = new ArrayList<>();
		for(Request r : requests())
		{
			if(r.path.startsWith(pathPrefix)) out.add(r);
		}
		return out;
	}

	private Handler find(String path)
	{
		Handler h = exact.get(path);
		if(h != null) return h;
		String best = null;
		for(String p : prefixes.keySet())
		{
			if(path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
		}
		return best != null ? prefixes.get(best) : null;
	}

	private void serve(HttpExchange ex) throws IOException
	{
		Response resp;
		try
		{
			byte[] raw = readBytes(ex.getRequestBody());
			String body = new String(raw, StandardCharsets.UTF_8);
			String rawQuery = ex.getRequestURI().getRawQuery();
			Map<String, String> params = new LinkedHashMap<>();
			parseForm(rawQuery, params);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if(ct != null && ct.startsWith("application/x-www-form-urlencoded"))
			{
				parseForm(body, params);
			}
			Map<String, String> headers = new LinkedHashMap<>();
			for(Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet())
			{
				if(!e.getValue().isEmpty()) headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
			}
			Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), rawQuery, params, headers, body);
			req.bytes = raw;
			requests.add(req);
			Handler h = find(req.path);
			resp = h != null ? h.handle(req) : null;
			if(resp == null) resp = Response.status(404, "{\"code\":404,\"message\":\"no such endpoint\"}");
		}
		catch(Throwable t)
		{
			resp = Response.status(500, "{\"code\":500,\"message\":\"" + String.valueOf(t).replace("\"", "'") + "\"}");
		}
		ex.getResponseHeaders().set("Content-Type", resp.contentType);
		ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(resp.body);
		out.close();
	}

	private static byte[] readBytes(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while((n = in.read(buf)) > 0) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while((n = in.read(buf)) > 0) out.write(buf, 0, n);
		return out.toString("UTF-8");
	}

	static void parseForm(String s, Map<String, String> into)
	{
		if(s == null || s.isEmpty()) return;
		for(String pair : s.split("&"))
		{
			if(pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			try
			{
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				into.put(k, v);
			}
			catch(Exception ignored)
			{
			}
		}
	}

	/** The handler registered for exactly this path (null if none), so a later part can wrap it. */
	public Handler handlerFor(String path)
	{
		return exact.get(path);
	}
}
