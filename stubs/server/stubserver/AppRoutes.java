package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in hospital server: the app's own services. 260 upgrade check (the upgrade
 * server, /upgrade/check): a newer version is offered only while the seed's upgrade record says
 * "offered" and its curUpVersion is above the app's; the download link serves a placeholder file.
 * 261 (barcode/inviteFriend, signed in) and 263 (the share server, /share/invite, by hosId)
 * invitation: the hospital's share link with the inviter's id, a QR image and the WeChat app id.
 * 779 feedback (opinion), kept with the sender.
 */
public class AppRoutes
{
	static void register(Router r)
	{
		r.get("/upgrade/check", AppRoutes::upgrade);
		r.get("/download/{name}", c -> new Reply("application/vnd.android.package-archive",
				("placeholder package " + c.var("name")).getBytes(StandardCharsets.UTF_8)));
		r.get("/barcode/inviteFriend", c -> invitation(c, c.store.all("invitations").get(0), Json.str(c.user(), "id")));
		r.get("/share/invite", AppRoutes::share);
		r.post("/hos/v1/hospitals/{hid}/opinion", AppRoutes::feedback);
	}

	static Object upgrade(Call c)
	{
		JsonObject offer = c.store.find("upgrades", "os", c.query("os"));
		int current = Integer.parseInt(c.query("curUpVersion"));
		if(offer != null && offer.get("offered").getAsBoolean() && offer.get("curUpVersion").getAsInt() > current)
		{
			return Json.ok(c.absolute(Json.obj("curUpVersion", offer.get("curUpVersion"), "url", Json.str(offer, "url"),
					"remark", Json.str(offer, "remark"), "isUp", offer.get("isUp"))));
		}
		return Json.ok(Json.obj("curUpVersion", current, "url", "", "remark", "已经是最新版本", "isUp", 0));
	}

	static Object share(Call c)
	{
		JsonObject invitation = c.store.find("invitations", "hosId", c.query("hosId"));
		if(invitation == null)
		{
			return Json.fail("没有这家医院的邀请");
		}
		String usId = c.query("usId") == null ? "" : c.query("usId").trim();
		return invitation(c, invitation, usId);
	}

	/** {image:{url}, url, appId}; the link names the inviter when there is one. */
	static JsonObject invitation(Call c, JsonObject invitation, String usId)
	{
		String link = Json.str(invitation, "url") + (usId.isEmpty() ? "" : "?usId=" + usId);
		return Json.ok(c.absolute(Json.obj("image", Json.obj("url", Json.str(invitation, "qr")), "url", link,
				"appId", Json.str(invitation, "appId"))));
	}

	static Object feedback(Call c)
	{
		String content = c.str("content");
		if(content == null || content.trim().isEmpty())
		{
			return Json.fail("请填写您的意见");
		}
		JsonObject kept = c.body.deepCopy();
		kept.addProperty("hid", c.var("hid"));
		kept.addProperty("userId", c.session().userId);
		c.store.add("feedback", "F", kept);
		return Json.ok();
	}
}
