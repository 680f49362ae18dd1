package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the stand-in hospital server: the signed-in user's own data under user/v1 (request types
 * 516, 517). The profile has the keys of the client's PersonalData.
 */
public class UserRoutes
{
	static final String[] PROFILE_TEXT = {"nickname", "phone", "email", "address", "company"};
	static final String[] PROFILE_INT = {"sex", "married"};

	static void register(Router r)
	{
		r.get("/user/v1/hospitals/{hid}/my", c -> Json.ok(profile(c.user())));
		r.post("/user/v1/hospitals/{hid}/my", UserRoutes::updateProfile);
	}

	/** 517: merges the profile keys present in the body (full profile or just {"phone"}). */
	static Object updateProfile(Call c)
	{
		JsonObject user = c.user();
		for(String[] keys : new String[][] {PROFILE_TEXT, PROFILE_INT})
		{
			for(String key : keys)
			{
				JsonElement v = c.body.get(key);
				if(v != null && !v.isJsonNull())
				{
					user.add(key, v);
				}
			}
		}
		return Json.ok(profile(user));
	}

	/** id, nickname, sex, phone, email, address, company, married; absent ones as "" or 0. */
	static JsonObject profile(JsonObject user)
	{
		JsonObject p = Json.obj("id", Json.str(user, "id"));
		for(String key : PROFILE_TEXT)
		{
			String v = Json.str(user, key);
			p.addProperty(key, v == null ? "" : v);
		}
		for(String key : PROFILE_INT)
		{
			String v = Json.str(user, key);
			p.addProperty(key, v == null ? 0 : Integer.parseInt(v));
		}
		return p;
	}
}
