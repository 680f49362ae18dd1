package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in hospital server: the directory of hospitals by city under hos/v1 (request
 * types 783 cities, 784 and 3328 a city's hospitals, 3329 one hospital). The cities are those that
 * the seeded hospitals' "city" members name, in the order they first appear.
 */
public class CityRoutes
{
	static final String HOS = "/hos/v1/hospitals/{hid}";

	static void register(Router r)
	{
		r.get(HOS + "/city", CityRoutes::cities);
		r.get(HOS + "/hospitals", CityRoutes::hospitals);
		r.get(HOS + "/hospitals/{id}", CityRoutes::hospital);
	}

	/** 783: items [{name}]. */
	static Object cities(Call c)
	{
		List<String> names = new ArrayList<>();
		for(JsonObject h : c.store.all("hospitals"))
		{
			String city = Json.str(h, "city");
			if(city != null && !names.contains(city))
			{
				names.add(city);
			}
		}
		JsonArray items = new JsonArray();
		names.forEach(n -> items.add(Json.obj("name", n)));
		return Json.ok(Json.obj("items", items));
	}

	/** 784 and 3328 (?c=city name): items [{id, name, address, logo, appUrl}]. */
	static Object hospitals(Call c)
	{
		if(c.query("c") == null)
		{
			return Json.fail("请选择城市");
		}
		JsonArray items = new JsonArray();
		for(JsonObject h : c.store.where("hospitals", "city", c.query("c")))
		{
			JsonObject s = new JsonObject();
			for(String key : new String[] {"id", "name", "address", "logo", "appUrl"})
			{
				if(h.has(key))
				{
					s.add(key, h.get(key));
				}
			}
			items.add(s);
		}
		return Json.ok(Json.obj("items", c.absolute(items)));
	}

	/** 3329: the whole hospital record, as 769 answers it for the app's own hospital. */
	static Object hospital(Call c)
	{
		JsonObject h = c.store.byId("hospitals", c.var("id"));
		if(h == null)
		{
			return Json.fail("没有这家医院");
		}
		return Json.ok(c.absolute(h));
	}
}
