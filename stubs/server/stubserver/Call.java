package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in hospital server: one request as a handler sees it: path variables, the query
 * (decoded as UTF-8), the JSON body, the store and the session behind the HCSID cookie.
 */
public class Call
{
	public final Store store;
	public final JsonObject body;
	/** The request body as sent (a multipart upload is read from it). */
	public final byte[] rawBody;

	private final StubServer mServer;
	private final HttpExchange mExchange;
	private final Map<String, String> mVars;
	private final Map<String, String> mQuery = new HashMap<>();
	private final String mCookie;
	private Session mSession;

	Call(StubServer server, HttpExchange ex, Map<String, String> vars) throws IOException
	{
		mServer = server;
		mExchange = ex;
		mVars = vars;
		store = server.store();

		String raw = ex.getRequestURI().getRawQuery();
		if(raw != null)
		{
			for(String pair : raw.split("&"))
			{
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				mQuery.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}

		rawBody = ex.getRequestBody().readAllBytes();
		String text = new String(rawBody, StandardCharsets.UTF_8).trim();
		JsonElement parsed = text.isEmpty() || contentType().startsWith("multipart/") ? null : JsonParser.parseString(text);
		body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();

		String cookie = null;
		String header = ex.getRequestHeaders().getFirst("Cookie");
		if(header != null)
		{
			for(String c : header.split(";"))
			{
				String[] kv = c.trim().split("=", 2);
				if(kv.length == 2 && kv[0].equals(StubServer.COOKIE))
				{
					cookie = kv[1];
				}
			}
		}
		mCookie = cookie;
		mSession = server.session(cookie);
	}

	/** A {name} segment of the route's pattern. */
	public String var(String name)
	{
		return mVars.get(name);
	}

	/** The request's Content-Type, or "". */
	public String contentType()
	{
		String type = mExchange.getRequestHeaders().getFirst("Content-Type");
		return type == null ? "" : type;
	}

	/** A query parameter, or null. */
	public String query(String name)
	{
		return mQuery.get(name);
	}

	/** A body field as a string, or null when absent or null. */
	public String str(String key)
	{
		return Json.str(body, key);
	}

	/** "http://host:port/" as the client addressed this server, for absolute URLs in replies. */
	public String baseUrl()
	{
		return "http://" + mExchange.getRequestHeaders().getFirst("Host") + "/";
	}

	/**
	 * A deep copy of a record or reply whose links ("url", "link" and "...Url" members) that seed
	 * data keeps as server paths ("/img/...") are made absolute for this caller.
	 */
	public JsonElement absolute(JsonElement e)
	{
		JsonElement copy = e.deepCopy();
		absolutise(copy);
		return copy;
	}

	public JsonObject absolute(JsonObject o)
	{
		return absolute((JsonElement)o).getAsJsonObject();
	}

	private void absolutise(JsonElement e)
	{
		if(e.isJsonArray())
		{
			e.getAsJsonArray().forEach(this::absolutise);
		}
		else if(e.isJsonObject())
		{
			JsonObject o = e.getAsJsonObject();
			for(String key : o.keySet())
			{
				JsonElement v = o.get(key);
				boolean link = key.equals("link") || key.equalsIgnoreCase("url") || key.endsWith("Url");
				if(link && v.isJsonPrimitive() && v.getAsString().startsWith("/"))
				{
					o.addProperty(key, baseUrl() + v.getAsString().substring(1));
				}
				else
				{
					absolutise(v);
				}
			}
		}
	}

	/** The caller's session; a cookie-less or unknown caller gets a new anonymous one. */
	public Session session()
	{
		if(mSession == null)
		{
			newSession();
		}
		return mSession;
	}

	/** Replaces the caller's session with a fresh anonymous one and sets its cookie. */
	public Session newSession()
	{
		if(mSession != null)
		{
			mServer.dropSession(mSession);
		}
		mSession = mServer.newSession();
		mExchange.getResponseHeaders().add("Set-Cookie", StubServer.COOKIE + "=" + mSession.id + "; Path=/");
		return mSession;
	}

	/**
	 * The signed-in user of this session. Fails with SESSION_TIME_OUT when the cookie is unknown
	 * (e.g. expired), and NO_AUTHORITY when the session has no user.
	 */
	public JsonObject user()
	{
		if(mSession == null && mCookie != null)
		{
			throw new Json.Fail(Json.fail("会话已过期", "SESSION_TIME_OUT"));
		}
		JsonObject user = session().userId == null ? null : store.byId("users", session().userId);
		if(user == null)
		{
			throw new Json.Fail(Json.fail("请先登录", "NO_AUTHORITY"));
		}
		return user;
	}
}
