package stubserver;

import com.google.gson.JsonObject;

/**
 * Part of the stand-in hospital server: the signed-in user's pregnancy record under hos/v1
 * (request types 1031 read, 1032 save). A record: userId, lmp (last menstrual period) and expect
 * (due date), both "yyyy-MM-dd", and remind (1 on, 0 off). The read also carries the hospital's
 * description of the pregnancy helper (seed collection "pregnancyGuides": hid, description HTML).
 */
public class PregnancyRoutes
{
	static void register(Router r)
	{
		r.get("/hos/v1/hospitals/{hid}/my/pregnancy", PregnancyRoutes::read);
		r.post("/hos/v1/hospitals/{hid}/my/pregnancy", PregnancyRoutes::save);
	}

	/** 1031: {description, remind, lmp, expect}; lmp and expect are left out until saved. */
	static Object read(Call c)
	{
		JsonObject guide = c.store.find("pregnancyGuides", "hid", Json.str(HospitalRoutes.hospital(c), "id"));
		JsonObject rec = c.store.find("pregnancies", "userId", Json.str(c.user(), "id"));
		JsonObject reply = Json.obj("description", Json.str(guide, "description"), "remind", 0);
		if(rec != null)
		{
			for(String key : new String[] {"lmp", "expect", "remind"})
			{
				if(rec.has(key))
				{
					reply.add(key, rec.get(key));
				}
			}
		}
		return Json.ok(reply);
	}

	/** 1032 {lmp, expect, remind}: keeps the fields sent (the reminder switch may send remind alone). */
	static Object save(Call c)
	{
		String userId = Json.str(c.user(), "id");
		JsonObject rec = c.store.find("pregnancies", "userId", userId);
		if(rec == null)
		{
			rec = c.store.add("pregnancies", "G", Json.obj("userId", userId));
		}
		for(String key : new String[] {"lmp", "expect", "remind"})
		{
			if(c.body.has(key) && !c.body.get(key).isJsonNull())
			{
				rec.add(key, c.body.get(key));
			}
		}
		return Json.ok();
	}
}
