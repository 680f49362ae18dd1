package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;

/**
 * Part of the stand-in hospital server: accounts under user/v1 (request types 512-520) and the
 * signed-in user's avatar (2049, 2050). The profile has the keys of the client's PersonalData.
 *
 * There is no SMS to send: a verification code (513 for sign-up or a new phone, 519 for a password
 * reset) is kept in the store's "smsCodes" and printed to the log; StubServer.smsCode(phone) gives
 * it to tests. 512 answers the "phoneVerification" record of the path's hospital (seed_user.json).
 * An uploaded avatar is kept in "avatars" (base64) and served at /img/avatar/{userId}-{version}.png,
 * a link that changes with each upload (the client caches pictures by link).
 */
public class UserRoutes
{
	static final String[] PROFILE_TEXT = {"nickname", "phone", "email", "address", "company"};
	static final String[] PROFILE_INT = {"sex", "married"};

	private static final Random RANDOM = new Random();

	static void register(Router r)
	{
		String base = "/user/v1/hospitals/{hid}";
		r.get(base + "/verify/phone", c -> {
			JsonObject setting = c.store.find("phoneVerification", "hid", c.var("hid"));
			return Json.ok(Json.obj("status", setting == null ? 0 : setting.get("status").getAsInt()));
		});
		r.get(base + "/verify/phone/{phone}", c -> sendCode(c, "verify"));
		r.get(base + "/check/phone/{phone}", c -> Json.ok(Json.obj("status", takeCode(c.store, c.var("phone"), "verify", c.query("v")) ? 1 : 0)));
		r.post(base + "/signup", UserRoutes::signup);
		r.get(base + "/my", c -> Json.ok(profile(c.user())));
		r.post(base + "/my", UserRoutes::updateProfile);
		r.post(base + "/my/password", UserRoutes::changePassword);
		r.get(base + "/password/phone/{phone}", c -> {
			if(c.store.find("users", "username", c.var("phone")) == null)
			{
				return Json.fail("该手机号未注册");
			}
			return sendCode(c, "password");
		});
		r.post(base + "/password", UserRoutes::resetPassword);
		r.post(base + "/my/upload/image", UserRoutes::uploadAvatar);
		r.get(base + "/my/upload/image", UserRoutes::avatar);
		r.get("/img/avatar/{name}", UserRoutes::avatarImage);
	}

	/** 513/519: makes a code for the path's phone, keeps it (replacing an older one) and logs it. */
	static Object sendCode(Call c, String purpose)
	{
		String phone = c.var("phone");
		takeCode(c.store, phone, purpose, null);
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		c.store.add("smsCodes", "S", Json.obj("phone", phone, "purpose", purpose, "code", code));
		System.out.println("[stubserver] SMS to " + phone + ": verification code " + code);
		return Json.ok();
	}

	/** True when code is the kept one for phone and purpose, which is then used up (null drops it). */
	static boolean takeCode(Store store, String phone, String purpose, String code)
	{
		for(JsonObject sms : store.where("smsCodes", "phone", phone))
		{
			if(purpose.equals(Json.str(sms, "purpose")))
			{
				if(code != null && !code.equals(Json.str(sms, "code")))
				{
					return false;
				}
				store.all("smsCodes").remove(sms);
				return code != null;
			}
		}
		return false;
	}

	/** 515: a new patient account whose user name is its phone. */
	static Object signup(Call c)
	{
		String phone = c.str("phone");
		if(phone == null || phone.isEmpty() || c.str("password") == null || c.str("password").isEmpty())
		{
			return Json.fail("请填写手机号码和密码");
		}
		if(c.store.find("users", "username", phone) != null || c.store.find("users", "phone", phone) != null)
		{
			return Json.fail("该手机号已注册");
		}
		JsonObject user = c.store.add("users", "U", Json.obj("username", phone, "password", c.str("password"),
				"nickname", c.str("nickname"), "phone", phone));
		return Json.ok(Json.obj("id", Json.str(user, "id")));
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

	/** 518: the signed-in user's password, when the old one matches. */
	static Object changePassword(Call c)
	{
		JsonObject user = c.user();
		if(!Json.str(user, "password").equals(c.str("password")))
		{
			return Json.fail("原密码错误");
		}
		user.addProperty("password", c.str("newpassword"));
		return Json.ok();
	}

	/** 520: a new password for the account of phone, with the code 519 sent. */
	static Object resetPassword(Call c)
	{
		JsonObject user = c.store.find("users", "username", c.str("phone"));
		if(user == null || !takeCode(c.store, c.str("phone"), "password", c.str("vcode")))
		{
			return Json.fail("验证码错误");
		}
		user.addProperty("password", c.str("newpassword"));
		return Json.ok();
	}

	/** 2049: keeps the multipart part "file" as the signed-in user's avatar. */
	static Object uploadAvatar(Call c)
	{
		String userId = Json.str(c.user(), "id");
		byte[] file = part(c, "file");
		if(file == null || file.length == 0)
		{
			return Json.fail("没有收到图片");
		}
		JsonObject avatar = c.store.byId("avatars", userId);
		if(avatar == null)
		{
			avatar = c.store.add("avatars", "", Json.obj("id", userId, "version", 0));
		}
		avatar.addProperty("version", avatar.get("version").getAsInt() + 1);
		avatar.addProperty("data", Base64.getEncoder().encodeToString(file));
		return avatar(c);
	}

	/** 2050: the link of the signed-in user's avatar; no "image" when there is none. */
	static Object avatar(Call c)
	{
		JsonObject avatar = c.store.byId("avatars", Json.str(c.user(), "id"));
		if(avatar == null)
		{
			return Json.ok();
		}
		String url = "/img/avatar/" + Json.str(avatar, "id") + "-" + Json.str(avatar, "version") + ".png";
		return Json.ok(c.absolute(Json.obj("image", Json.obj("url", url))));
	}

	/** The current avatar picture of a user, by the link 2050 gave. */
	static Object avatarImage(Call c)
	{
		for(JsonObject avatar : c.store.all("avatars"))
		{
			String name = Json.str(avatar, "id") + "-" + Json.str(avatar, "version") + ".png";
			if(name.equals(c.var("name")))
			{
				return new Reply("image/png", Base64.getDecoder().decode(Json.str(avatar, "data")));
			}
		}
		return Json.fail("没有这张图片");
	}

	/** The content of a multipart/form-data part, or null. */
	static byte[] part(Call c, String name)
	{
		int at = c.contentType().indexOf("boundary=");
		if(at < 0)
		{
			return null;
		}
		byte[] boundary = ("--" + c.contentType().substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		byte[] raw = c.rawBody;
		int start = indexOf(raw, boundary, 0);
		while(start >= 0)
		{
			int headersEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(raw, boundary, start + boundary.length);
			if(headersEnd < 0 || next < 0)
			{
				return null;
			}
			String headers = new String(raw, start, headersEnd - start, StandardCharsets.UTF_8);
			if(headers.contains("name=\"" + name + "\""))
			{
				// the content ends with the CRLF before the next boundary
				return Arrays.copyOfRange(raw, headersEnd + 4, next - 2);
			}
			start = next;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] what, int from)
	{
		outer:
		for(int i = from; i <= data.length - what.length; i++)
		{
			for(int j = 0; j < what.length; j++)
			{
				if(data[i + j] != what[j])
				{
					continue outer;
				}
			}
			return i;
		}
		return -1;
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
