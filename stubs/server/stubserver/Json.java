package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** Part of the stand-in hospital server: helpers to build and read the JSON of replies and records. */
public class Json
{
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** A failed reply a handler can throw from any depth. */
	public static class Fail extends RuntimeException
	{
		public final JsonObject reply;

		public Fail(JsonObject reply)
		{
			super(reply.toString());
			this.reply = reply;
		}
	}

	/** {"result": true} followed by the members of data. */
	public static JsonObject ok(JsonObject data)
	{
		JsonObject o = new JsonObject();
		o.addProperty("result", true);
		for(Map.Entry<String, JsonElement> e : data.entrySet())
		{
			o.add(e.getKey(), e.getValue());
		}
		return o;
	}

	public static JsonObject ok()
	{
		return ok(new JsonObject());
	}

	public static JsonObject fail(String msg)
	{
		return fail(msg, null);
	}

	/** {"result": false, "msg": msg} and "kind" when given. */
	public static JsonObject fail(String msg, String kind)
	{
		JsonObject o = new JsonObject();
		o.addProperty("result", false);
		o.addProperty("msg", msg);
		if(kind != null)
		{
			o.addProperty("kind", kind);
		}
		return o;
	}

	/** An object from key, value pairs; values are JsonElements, strings, numbers or booleans. */
	public static JsonObject obj(Object... kv)
	{
		JsonObject o = new JsonObject();
		for(int i = 0; i < kv.length; i += 2)
		{
			o.add((String)kv[i], GSON.toJsonTree(kv[i + 1]));
		}
		return o;
	}

	/** A member as a string, or null when absent or null. */
	public static String str(JsonObject o, String key)
	{
		JsonElement e = o == null ? null : o.get(key);
		if(e == null || e.isJsonNull())
		{
			return null;
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}
}
