package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Part of the stand-in hospital server: the signed-in user's patients under hos/v1 (request types
 * 1029 list, 1030 delete, 1041 add, 1042 update). A patient has the keys of the client's
 * PatientData: id, name, phone, ID (identity card), card (hospital card), sex.
 */
public class PatientRoutes
{
	static final String[] KEYS = {"name", "phone", "ID", "card", "sex"};

	static void register(Router r)
	{
		r.get("/hos/v1/hospitals/{hid}/my/patients", PatientRoutes::list);
		r.post("/hos/v1/hospitals/{hid}/my/patients", PatientRoutes::add);
		r.post("/hos/v1/hospitals/{hid}/my/patients/{id}", PatientRoutes::update);
		r.delete("/hos/v1/hospitals/{hid}/my/patients/{id}", PatientRoutes::delete);
	}

	static Object list(Call c)
	{
		JsonArray items = new JsonArray();
		for(JsonObject p : c.store.where("patients", "userId", Json.str(c.user(), "id")))
		{
			items.add(view(p));
		}
		return Json.ok(Json.obj("items", items));
	}

	static Object add(Call c)
	{
		String userId = Json.str(c.user(), "id");
		if(c.str("name") == null || c.str("name").isEmpty())
		{
			return Json.fail("请填写就诊人姓名");
		}
		JsonObject p = Json.obj("userId", userId);
		copy(c.body, p);
		c.store.add("patients", "P", p);
		return Json.ok(Json.obj("id", Json.str(p, "id")));
	}

	static Object update(Call c)
	{
		copy(c.body, own(c));
		return Json.ok();
	}

	static Object delete(Call c)
	{
		c.store.all("patients").remove(own(c));
		return Json.ok();
	}

	/** The path's patient, when it belongs to the signed-in user. */
	static JsonObject own(Call c)
	{
		JsonObject p = c.store.byId("patients", c.var("id"));
		if(p == null || !Json.str(c.user(), "id").equals(Json.str(p, "userId")))
		{
			throw new Json.Fail(Json.fail("没有这位就诊人"));
		}
		return p;
	}

	private static void copy(JsonObject from, JsonObject to)
	{
		for(String key : KEYS)
		{
			if(from.has(key) && !from.get(key).isJsonNull())
			{
				to.add(key, from.get(key));
			}
		}
	}

	private static JsonObject view(JsonObject p)
	{
		JsonObject v = Json.obj("id", Json.str(p, "id"));
		copy(p, v);
		return v;
	}
}
