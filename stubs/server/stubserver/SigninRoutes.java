package stubserver;

import com.google.gson.JsonObject;

import java.util.Objects;

/**
 * Part of the stand-in hospital server: sign-in and sign-out (request types 256-259).
 * POST /signin takes username/password (patients; username is the phone), job_no/password (doctors,
 * with role 1) or appid/openid/access_token (QQ, matched to a user record by its openid).
 */
public class SigninRoutes
{
	static void register(Router r)
	{
		r.get("/signin", SigninRoutes::anonymous);
		r.post("/signin", SigninRoutes::signin);
		r.get("/signout", SigninRoutes::signout);
	}

	/** 256: a fresh anonymous session. */
	static Object anonymous(Call c)
	{
		c.newSession();
		return Json.ok();
	}

	/** 257/258: binds the session to the user the credentials name. */
	static Object signin(Call c)
	{
		JsonObject user;
		if(c.str("openid") != null)
		{
			user = c.store.find("users", "openid", c.str("openid"));
		}
		else
		{
			user = c.str("job_no") != null
					? c.store.find("users", "job_no", c.str("job_no"))
					: c.store.find("users", "username", c.str("username"));
			if(user != null && !Objects.equals(Json.str(user, "password"), c.str("password")))
			{
				user = null;
			}
		}
		if(user == null)
		{
			return Json.fail("用户名或密码错误");
		}

		c.session().userId = Json.str(user, "id");
		JsonObject reply = Json.obj("id", Json.str(user, "id"), "nickname", Json.str(user, "nickname"), "phone", Json.str(user, "phone"));
		if(Json.str(user, "doctorId") != null)
		{
			reply.add("doctor", Json.obj("id", Json.str(user, "doctorId")));
		}
		return Json.ok(reply);
	}

	/** 259: the session stays, without its user. */
	static Object signout(Call c)
	{
		c.session().userId = null;
		return Json.ok();
	}
}
