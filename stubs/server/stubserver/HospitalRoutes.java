package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Part of the stand-in hospital server: the hospital and its departments under hos/v1 (request
 * types 769, 770).
 */
public class HospitalRoutes
{
	static void register(Router r)
	{
		r.get("/hos/v1/hospitals/{hid}", c -> Json.ok(c.absolute(hospital(c))));
		r.get("/hos/v1/hospitals/{hid}/departments", HospitalRoutes::departments);
	}

	/** The hospital of the path's {hid}; an unknown one is refused. */
	static JsonObject hospital(Call c)
	{
		JsonObject h = c.store.byId("hospitals", c.var("hid"));
		if(h == null)
		{
			throw new Json.Fail(Json.fail("没有这家医院"));
		}
		return h;
	}

	/** 770: {hid, items: the hospital's departments}. */
	static Object departments(Call c)
	{
		JsonArray items = new JsonArray();
		c.store.where("departments", "hid", Json.str(hospital(c), "id")).forEach(items::add);
		return Json.ok(Json.obj("hid", c.var("hid"), "items", c.absolute(items)));
	}
}
