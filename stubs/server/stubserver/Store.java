package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in hospital server: its data, as named collections of JSON records. Each
 * top-level array of seed.json becomes a collection ("hospitals", "users", ...); collections the
 * app fills (patients, bookings, ...) start empty on first use. Records are live objects: change them
 * in place. Handlers run under the store's lock; tests may read through the same methods.
 */
public class Store
{
	private final Map<String, List<JsonObject>> mCollections = new HashMap<>();
	private final Map<String, Integer> mCounters = new HashMap<>();

	/** A store holding the records of every seed file, in order (a later file adds to a collection). */
	static Store load(String... resources)
	{
		Store store = new Store();
		for(String resource : resources)
		{
			store.seed(resource);
		}
		return store;
	}

	private void seed(String resource)
	{
		try(InputStream in = Store.class.getResourceAsStream(resource))
		{
			if(in == null)
			{
				throw new IllegalStateException("stubserver/" + resource + " is not on the classpath");
			}
			JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			for(Map.Entry<String, JsonElement> e : seed.entrySet())
			{
				if(e.getValue().isJsonArray())
				{
					List<JsonObject> list = all(e.getKey());
					e.getValue().getAsJsonArray().forEach(r -> list.add(r.getAsJsonObject()));
				}
			}
		}
		catch(IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The records of a collection (empty, and then kept, when it is new). */
	public synchronized List<JsonObject> all(String collection)
	{
		return mCollections.computeIfAbsent(collection, k -> new ArrayList<>());
	}

	/** The records whose string member key equals value. */
	public synchronized List<JsonObject> where(String collection, String key, String value)
	{
		List<JsonObject> out = new ArrayList<>();
		for(JsonObject r : all(collection))
		{
			if(value != null && value.equals(Json.str(r, key)))
			{
				out.add(r);
			}
		}
		return out;
	}

	/** The first record whose string member key equals value, or null. */
	public synchronized JsonObject find(String collection, String key, String value)
	{
		List<JsonObject> found = where(collection, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	public synchronized JsonObject byId(String collection, String id)
	{
		return find(collection, "id", id);
	}

	/** Adds a record, giving it the next free id prefix+n when it has none; returns the record. */
	public synchronized JsonObject add(String collection, String prefix, JsonObject record)
	{
		if(Json.str(record, "id") == null)
		{
			String id;
			do
			{
				int n = mCounters.merge(prefix, 1, Integer::sum);
				id = prefix + n;
			}
			while(byId(collection, id) != null);
			record.addProperty("id", id);
		}
		all(collection).add(record);
		return record;
	}
}
