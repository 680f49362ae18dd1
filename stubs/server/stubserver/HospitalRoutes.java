package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Part of the stand-in hospital server: the hospital, its departments and doctors under hos/v1
 * (request types 769, 770, 771 department, 773 doctor, 774 a department's doctors and 780 its
 * experts, 778 the booking mode and phone line from the hospital's regMode).
 */
public class HospitalRoutes
{
	static void register(Router r)
	{
		r.get("/hos/v1/hospitals/{hid}", c -> Json.ok(c.absolute(hospital(c))));
		r.get("/hos/v1/hospitals/{hid}/departments", HospitalRoutes::departments);
		r.get("/hos/v1/hospitals/{hid}/departments/{id}", c -> Json.ok(c.absolute(department(c, c.var("id")))));
		r.get("/hos/v1/hospitals/{hid}/departments/{id}/doctors", HospitalRoutes::doctors);
		r.get("/hos/v1/hospitals/{hid}/doctors/{id}", c -> Json.ok(doctorView(c, doctor(c, c.var("id")))));
		r.get("/hos/v1/hospitals/{hid}/reg", c -> Json.ok(hospital(c).getAsJsonObject("regMode")));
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

	static JsonObject department(Call c, String id)
	{
		JsonObject d = c.store.byId("departments", id);
		if(d == null)
		{
			throw new Json.Fail(Json.fail("没有这个科室"));
		}
		return d;
	}

	static JsonObject doctor(Call c, String id)
	{
		JsonObject d = c.store.byId("doctors", id);
		if(d == null)
		{
			throw new Json.Fail(Json.fail("没有这位医生"));
		}
		return d;
	}

	/** 774: the department's doctors; 780 (query e=1): its experts only. */
	static Object doctors(Call c)
	{
		boolean experts = "1".equals(c.query("e"));
		JsonArray items = new JsonArray();
		for(JsonObject d : c.store.where("doctors", "depId", Json.str(department(c, c.var("id")), "id")))
		{
			if(!experts || "1".equals(Json.str(d, "expert")))
			{
				items.add(doctorView(c, d));
			}
		}
		return Json.ok(Json.obj("items", items));
	}

	/** A doctor as the client's DoctorData reads it; stored is 1 when the session's user follows him. */
	static JsonObject doctorView(Call c, JsonObject d)
	{
		JsonObject v = c.absolute(d);
		JsonObject dep = c.store.byId("departments", Json.str(d, "depId"));
		JsonObject hos = c.store.byId("hospitals", Json.str(d, "hid"));
		v.add("department", Json.obj("id", Json.str(dep, "id"), "name", Json.str(dep, "name")));
		v.add("hospital", Json.obj("id", Json.str(hos, "id"), "name", Json.str(hos, "name")));
		v.addProperty("stored", FollowRoutes.follows(c.store, c.session().userId, Json.str(d, "id")) ? 1 : 0);
		return v;
	}
}
