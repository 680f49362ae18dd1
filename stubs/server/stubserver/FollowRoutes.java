package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Part of the stand-in hospital server: the doctors the signed-in user follows, under hos/v1
 * (request types 1033 list, 1034 status, 1035 follow, 1036 unfollow). A follow is a record
 * {userId, doctorId} in "doctorFollows".
 */
public class FollowRoutes
{
	static void register(Router r)
	{
		r.get("/hos/v1/hospitals/{hid}/my/stores/doctors", FollowRoutes::list);
		r.get("/hos/v1/hospitals/{hid}/my/stores/doctors/{id}", FollowRoutes::status);
		r.post("/hos/v1/hospitals/{hid}/my/stores/doctors/{id}", FollowRoutes::follow);
		r.delete("/hos/v1/hospitals/{hid}/my/stores/doctors/{id}", FollowRoutes::unfollow);
	}

	static boolean follows(Store store, String userId, String doctorId)
	{
		return find(store, userId, doctorId) != null;
	}

	private static JsonObject find(Store store, String userId, String doctorId)
	{
		for(JsonObject f : store.where("doctorFollows", "userId", userId))
		{
			if(Json.str(f, "doctorId").equals(doctorId))
			{
				return f;
			}
		}
		return null;
	}

	static Object list(Call c)
	{
		JsonArray items = new JsonArray();
		for(JsonObject f : c.store.where("doctorFollows", "userId", Json.str(c.user(), "id")))
		{
			items.add(HospitalRoutes.doctorView(c, HospitalRoutes.doctor(c, Json.str(f, "doctorId"))));
		}
		return Json.ok(Json.obj("items", items));
	}

	static Object status(Call c)
	{
		return Json.ok(Json.obj("status", follows(c.store, Json.str(c.user(), "id"), c.var("id")) ? 1 : 0));
	}

	static Object follow(Call c)
	{
		String userId = Json.str(c.user(), "id");
		String doctorId = Json.str(HospitalRoutes.doctor(c, c.var("id")), "id");
		if(!follows(c.store, userId, doctorId))
		{
			c.store.all("doctorFollows").add(Json.obj("userId", userId, "doctorId", doctorId));
		}
		return Json.ok();
	}

	static Object unfollow(Call c)
	{
		c.store.all("doctorFollows").remove(find(c.store, Json.str(c.user(), "id"), c.var("id")));
		return Json.ok();
	}
}
